// Replacement for brigadier's SuggestionsBuilder: collects suggestions for the word that starts at `start`.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> result = new ArrayList<>();
    private final java.util.Map<String, com.mojang.brigadier.Message> tooltips = new java.util.LinkedHashMap<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() {
        return input;
    }

    public int getStart() {
        return start;
    }

    /** The part of the word typed so far. */
    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(java.util.Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining()) && !result.contains(text)) result.add(text);
        return this;
    }

    /** With a tooltip (kept in tooltips(), not shown here). */
    public SuggestionsBuilder suggest(String text, com.mojang.brigadier.Message tooltip) {
        suggest(text);
        // The tooltip is stored even when the text equals the typed remainder and was not added,
        // unlike brigadier, which skips that text along with its tooltip.
        if (tooltip != null) tooltips.put(text, tooltip);
        return this;
    }

    public java.util.Map<String, com.mojang.brigadier.Message> tooltips() {
        return tooltips;
    }

    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}

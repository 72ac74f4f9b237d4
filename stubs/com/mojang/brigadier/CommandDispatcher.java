// Replacement for brigadier's CommandDispatcher: holds the command tree, parses a command line against it
// (literals, typed arguments, requirements) and runs the command of the node where the input ends;
// also lists completions for a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = CommandNode.root();

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Parses the line and runs the command of the node where it ends; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(input, source);
        return context.getCommand().run(context);
    }

    /** Parses the whole line into a context whose command is the last node's; throws if no complete parse exists. */
    public CommandContext<S> parse(String input, S source) throws CommandSyntaxException {
        // Unlike brigadier, whose parse returns a ParseResults and leaves errors to execute, this
        // one returns the finished context or throws the recorded error with the furthest cursor.
        List<CommandSyntaxException> errors = new ArrayList<>();
        CommandContext<S> ctx = parseFrom(root, input, 0, source, new LinkedHashMap<>(), errors);
        if (ctx != null) return ctx;
        CommandSyntaxException best = null;
        for (CommandSyntaxException e : errors) {
            if (best == null || e.getCursor() > best.getCursor()) best = e;
        }
        throw best != null ? best : new CommandSyntaxException("Unknown or incomplete command", input, input.length());
    }

    private CommandContext<S> parseFrom(CommandNode<S> node, String input, int cursor, S source,
                                        Map<String, Object> args, List<CommandSyntaxException> errors) {
        if (cursor >= input.length()) {
            if (node.getCommand() != null && node != root) return new CommandContext<>(source, input, args, node.getCommand());
            errors.add(new CommandSyntaxException("Unknown or incomplete command", input, cursor));
            return null;
        }
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.canUse(source) && literalMatches(child.getName(), input, cursor)) candidates.add(child);
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.isLiteral() && child.canUse(source)) candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            errors.add(new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, cursor));
            return null;
        }
        for (CommandNode<S> child : candidates) {
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Object value;
            try {
                value = child.parse(reader);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            } catch (RuntimeException e) {
                errors.add(new CommandSyntaxException(String.valueOf(e.getMessage()), input, cursor));
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                errors.add(new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor()));
                continue;
            }
            Map<String, Object> nextArgs = args;
            if (!child.isLiteral()) {
                nextArgs = new LinkedHashMap<>(args);
                nextArgs.put(child.getName(), value);
            }
            int next = reader.getCursor();
            if (reader.canRead()) {
                next++;
                if (next >= input.length()) {
                    errors.add(new CommandSyntaxException("Unknown or incomplete command", input, next));
                    continue;
                }
            }
            CommandContext<S> result = parseFrom(child, input, next, source, nextArgs, errors);
            if (result != null) return result;
        }
        return null;
    }

    private static boolean literalMatches(String literal, String input, int cursor) {
        int end = cursor + literal.length();
        return input.startsWith(literal, cursor) && (end == input.length() || input.charAt(end) == ' ');
    }

    /** Completions for the last (partly typed) word of the line, as the client would offer them. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier takes a ParseResults and a cursor here; this takes the raw line and source and
        // completes only the text after the last space.
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        List<Object[]> reached = new ArrayList<>();
        reach(root, input, 0, start, source, new LinkedHashMap<>(), reached);
        for (Object[] r : reached) {
            @SuppressWarnings("unchecked") CommandNode<S> node = (CommandNode<S>) r[0];
            @SuppressWarnings("unchecked") Map<String, Object> args = (Map<String, Object>) r[1];
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.isLiteral()) {
                    if (child.getName().toLowerCase(Locale.ROOT).startsWith(partial) && !out.contains(child.getName())) out.add(child.getName());
                } else if (child.getCustomSuggestions() != null) {
                    try {
                        Suggestions s = child.getCustomSuggestions()
                                .getSuggestions(new CommandContext<>(source, input, args, child.getCommand()), new SuggestionsBuilder(input, start)).join();
                        for (String text : s.getList()) {
                            // Provider results are filtered here by a case-insensitive prefix of
                            // the last word, whereas brigadier passes them through and leaves
                            // matching to the provider's builder.
                            if (text.toLowerCase(Locale.ROOT).startsWith(partial) && !out.contains(text)) out.add(text);
                        }
                    } catch (CommandSyntaxException | RuntimeException ignored) {
                        // a provider that fails offers nothing
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(out));
    }

    private void reach(CommandNode<S> node, String input, int cursor, int target, S source, Map<String, Object> args, List<Object[]> reached) {
        if (cursor == target) {
            reached.add(new Object[]{node, args});
            return;
        }
        if (cursor > target) return;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            try {
                Object value = child.parse(reader);
                if (!reader.canRead() || reader.peek() != ' ') continue;
                Map<String, Object> nextArgs = args;
                if (!child.isLiteral()) {
                    nextArgs = new LinkedHashMap<>(args);
                    nextArgs.put(child.getName(), value);
                }
                reach(child, input, reader.getCursor() + 1, target, source, nextArgs, reached);
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // this branch does not match the typed words
            }
        }
    }
}

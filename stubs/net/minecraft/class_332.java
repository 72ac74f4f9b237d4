// Stand-in for Minecraft's DrawContext (class_332): records what a HUD or screen draws (texts, textures, fills,
// borders, items) with its screen position, so it can be read back. Positions go through the matrix stack.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    /** One drawn thing. kind is "text", "texture", "fill", "border" or "item"; unused fields are null or 0. */
    public record Drawn(String kind, String text, class_2960 texture, class_1799 item,
            int x, int y, int width, int height, int color, boolean shadow) {
    }

    private final int width;
    private final int height;
    private final class_4587 matrices = new class_4587();
    private final List<Drawn> drawn = new ArrayList<>();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /** Flushes pending drawing; nothing is pending here. */
    public void method_51452() {
    }

    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Drawn d : drawn) if (d.kind().equals("text")) texts.add(d.text());
        return texts;
    }

    public List<class_2960> textures() {
        List<class_2960> textures = new ArrayList<>();
        for (Drawn d : drawn) if (d.kind().equals("texture")) textures.add(d.texture());
        return textures;
    }

    public void clear() {
        drawn.clear();
    }

    private void record(String kind, String text, class_2960 texture, class_1799 item, int x, int y, int w, int h, int color, boolean shadow) {
        Vector3f p = matrices.transform(x, y, 0.0F);
        drawn.add(new Drawn(kind, text, texture, item, Math.round(p.x), Math.round(p.y), w, h, color, shadow));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        record("fill", null, null, null, left, top, Math.abs(x2 - x1), Math.abs(y2 - y1), color, false);
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        // A border is recorded as one entry here, while Minecraft's DrawContext draws it as four
        // fills along its edges.
        record("border", null, null, null, x, y, width, height, color, false);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // The u, v and texture sizes are ignored here, while Minecraft's DrawContext uses them to
        // pick the region of the texture it draws.
        record("texture", null, texture, null, x, y, width, height, -1, false);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("texture", null, texture, null, x, y, width, height, -1, false);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        record("item", null, null, stack, x, y, 16, 16, -1, false);
    }

    /** Draws a string; returns the x after it. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        // A null string returns x here, while Minecraft's DrawContext returns 0 for it.
        if (text == null) return x;
        int w = textRenderer.method_1727(text);
        record("text", text, null, null, x, y, w, 9, color, shadow);
        return x + w;
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }
}

// Stand-in for Minecraft's TextRenderer (class_327): measures text, a fixed 6 pixels per shown character
// (formatting codes such as §c take no room).
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00A7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += 6;
        }
        return width;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }
}

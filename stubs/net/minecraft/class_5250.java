// Stand-in for Minecraft's MutableText (class_5250): content (literal text or translation key with arguments), style, siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final boolean translatable;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String content, boolean translatable, Object[] args) {
        this.content = content;
        this.translatable = translatable;
        this.args = args;
    }

    @Override
    public String contentString() {
        // A translatable text shows its key with the arguments in brackets, as key "a.b" with args
        // "x" and 1 giving "a.b[x, 1]", where the game looks the key up in the language and fills
        // in the arguments.
        if (!translatable || args.length == 0) return content;
        StringBuilder sb = new StringBuilder(content).append('[');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            Object a = args[i];
            sb.append(a instanceof class_2561 t ? t.getString() : String.valueOf(a));
        }
        return sb.append(']').toString();
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public boolean isTranslatable() {
        return translatable;
    }

    @Override
    public Object[] translationArgs() {
        return args.clone();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    /** append(Text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append(String) */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** styled: replaces the style by the operator's result. */
    public class_5250 method_27694(UnaryOperator<class_2583> op) {
        return method_10862(op.apply(style));
    }

    /** fillStyle: values unset in this style are taken from the given one. */
    public class_5250 method_27696(class_2583 parent) {
        return method_10862(style.withParent(parent));
    }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_10977(formatting));
    }

    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... formattings) {
        class_2583 s = style;
        for (class_124 f : formattings) s = s.method_10977(f);
        return method_10862(s);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_5250 t)) return false;
        return translatable == t.translatable && content.equals(t.content)
                && java.util.Arrays.equals(args, t.args) && style.equals(t.style) && siblings.equals(t.siblings);
    }

    @Override
    public int hashCode() {
        return content.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        // Plain text here; the game's toString gives a debug form listing content, style and
        // siblings.
        return getString();
    }
}

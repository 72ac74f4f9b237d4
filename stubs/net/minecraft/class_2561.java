// Stand-in for Minecraft's Text (class_2561): a chat component; literal or translatable, styled, with siblings.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message {
    /** Plain text: the content followed by the siblings' text (a translatable shows its key and arguments). */
    @Override
    String getString();

    class_2583 method_10866();

    java.util.List<class_2561> method_10855();

    /** copy(): a mutable copy with the same content, style and siblings. */
    default class_5250 method_27661() {
        class_5250 copy = new class_5250(getContent(), isTranslatable(), translationArgs());
        copy.method_10862(method_10866());
        for (class_2561 sibling : method_10855()) copy.method_10852(sibling);
        return copy;
    }

    /** The text of this component alone, without siblings. */
    String contentString();

    /** The literal text or the translation key, without arguments. */
    String getContent();

    boolean isTranslatable();

    Object[] translationArgs();

    static class_5250 method_43470(String text) {
        return new class_5250(text == null ? "null" : text, false, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(key, true, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(key, true, args == null ? new Object[0] : args.clone());
    }

    /** translatableWithFallback: no lang file here, so the key is kept as for method_43471. */
    static class_5250 method_48321(String key, String fallback) {
        return new class_5250(key, true, new Object[0]);
    }

    static class_5250 method_43473() {
        return new class_5250("", false, new Object[0]);
    }
}

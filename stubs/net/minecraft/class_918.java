// Stand-in for Minecraft's ItemRenderer (class_918): item drawing; hands out vertex consumers and draws nothing.
package net.minecraft;

public class class_918 {
    /** The consumer for an armor layer; glint is a visual and is dropped. */
    public static class_4588 method_27952(class_4597 provider, class_1921 layer, boolean glint) {
        return provider.getBuffer(layer);
    }
}

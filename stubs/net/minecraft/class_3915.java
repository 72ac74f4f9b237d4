// Stand-in for Minecraft's Property (class_3915): an int a screen handler syncs (e.g. the anvil's level cost).
package net.minecraft;

public class class_3915 {
    private int value;

    /** create */
    public static class_3915 method_17403() {
        return new class_3915();
    }

    /** get */
    public int method_17407() {
        return value;
    }

    /** set */
    public void method_17404(int value) {
        this.value = value;
    }
}

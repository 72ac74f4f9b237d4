// Stand-in for Minecraft's NbtInt (class_2497): an NBT int value.
package net.minecraft;

public class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    /**
     * New object on each call; Minecraft caches instances for -128 to 1024.
     */
    public static class_2497 method_23247(int value) {
        return new class_2497(value);
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 3;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        return value + "";
    }
}

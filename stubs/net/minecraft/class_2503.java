// Stand-in for Minecraft's NbtLong (class_2503): an NBT long value.
package net.minecraft;

public class class_2503 extends class_2514 {
    private final long value;

    private class_2503(long value) {
        this.value = value;
    }

    /**
     * New object on each call; Minecraft caches instances for -128 to 1024.
     */
    public static class_2503 method_23251(long value) {
        return new class_2503(value);
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 4;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        return value + "L";
    }
}

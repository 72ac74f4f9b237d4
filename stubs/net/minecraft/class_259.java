// Stand-in for Minecraft's VoxelShapes (class_259): the empty shape and the full block.
package net.minecraft;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(null);
    private static final class_265 FULL_CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private class_259() {
    }

    public static class_265 method_1073() {
        return EMPTY;
    }

    public static class_265 method_1077() {
        return FULL_CUBE;
    }
}

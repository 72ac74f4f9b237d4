// Stand-in for Minecraft's ItemFrameEntity (class_1533): an item frame hung on a block face, with its item and rotation.
package net.minecraft;

public class class_1533 extends class_1297 {
    private class_2338 attachedPos = new class_2338(0, 0, 0);
    private class_2350 facing = class_2350.field_11035;
    private class_1799 heldStack = class_1799.field_8037;
    private int rotation;

    public class_1533(class_1299<? extends class_1533> type, class_1937 world) {
        super(type, world);
    }

    public class_1533(class_1937 world, class_2338 pos, class_2350 facing) {
        this(class_1299.field_6043, world);
        this.attachedPos = pos;
        this.facing = facing;
        this.method_5814(pos.method_10263() + 0.5 - facing.method_10148() * 0.46875,
                pos.method_10264() + 0.5 - facing.method_10164() * 0.46875,
                pos.method_10260() + 0.5 - facing.method_10165() * 0.46875);
    }

    /** The block the frame hangs on. */
    public class_2338 method_59940() {
        return this.attachedPos;
    }

    public class_2350 method_5735() {
        return this.facing;
    }

    public class_1799 method_6940() {
        return this.heldStack;
    }

    public void method_6935(class_1799 stack) {
        this.method_6933(stack, true);
    }

    public void method_6933(class_1799 stack, boolean update) {
        // This stub keeps the whole count and ignores update, unlike Minecraft, which stores a
        // one-item copy and, with update, refreshes nearby comparators.
        this.heldStack = stack == null ? class_1799.field_8037 : stack.method_7972();
    }

    public int method_6934() {
        return this.rotation;
    }

    public void method_6939(int rotation) {
        this.rotation = Math.floorMod(rotation, 8);
    }
}

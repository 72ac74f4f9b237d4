// Stand-in for Minecraft's StructurePiece (class_3443): one piece of a structure, its box, and the helpers that place its blocks.
package net.minecraft;

public abstract class class_3443 {
    protected class_3341 field_15315;
    private final class_3773 type;
    private final int chainLength;
    private class_2350 orientation;

    protected class_3443(class_3773 type, int chainLength, class_3341 boundingBox) {
        this.type = type;
        this.chainLength = chainLength;
        this.field_15315 = boundingBox;
    }

    protected class_3443(class_3773 type, class_2487 nbt) {
        this(type, nbt.method_10550("GD"), new class_3341(0, 0, 0, 0, 0, 0));
    }

    public class_3773 getType() {
        return type;
    }

    public int getChainLength() {
        return chainLength;
    }

    public class_3341 method_14935() {
        return field_15315;
    }

    public void method_14926(class_2350 orientation) {
        this.orientation = orientation;
    }

    protected abstract void method_14943(class_6625 context, class_2487 nbt);

    public abstract void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
            class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot);

    // Places the state at (x, y, z) when that position lies in the clip box.
    protected void method_14917(class_5281 world, class_2680 state, int x, int y, int z, class_3341 box) {
        class_2338 pos = new class_2338(x, y, z);
        if (box.method_14662(pos)) {
            world.method_8652(pos, state, 2);
        }
    }

    // Places a chest state at pos when it lies in the box (the loot table is not rolled here).
    protected boolean method_14921(class_5281 world, class_3341 box, class_5819 random, class_2338 pos,
            class_5321<class_52> lootTable, class_2680 state) {
        if (!box.method_14662(pos) || world.method_8320(pos).method_27852(state.method_26204())) {
            return false;
        }
        world.method_8652(pos, state, 2);
        return true;
    }
}

// Stand-in for Minecraft's BlockEntity (class_2586): data attached to one block position, saved as NBT.
package net.minecraft;

public abstract class class_2586 {
    protected final class_2338 field_11867;
    protected class_2680 cachedState;
    protected class_1937 field_11863;

    protected class_2586(class_2338 pos, class_2680 state) {
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public class_2680 method_11010() {
        return cachedState;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    /**
     * Empty here, while Minecraft's markDirty marks the chunk for saving and updates comparators
     * when a world is set.
     */
    public void method_5431() {
    }

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        method_11014(nbt, registries);
    }

    // Saves the block entity with its block id and position.
    public final class_2487 method_38242(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        class_2960 id = class_7923.field_41175.method_10221(cachedState.method_26204());
        if (id != null) nbt.method_10582("id", id.toString());
        nbt.method_10569("x", field_11867.method_10263());
        nbt.method_10569("y", field_11867.method_10264());
        nbt.method_10569("z", field_11867.method_10260());
        return nbt;
    }

    public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
        class_2586 be = state.method_26204().method_10123(pos, state);
        if (be != null) be.method_11014(nbt, registries);
        return be;
    }
}

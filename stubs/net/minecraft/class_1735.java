// Stand-in for Minecraft's Slot (class_1735): one slot of a screen, showing a slot of an inventory.
package net.minecraft;

public class class_1735 {
    /** inventory */
    public final class_1263 field_7871;
    private final int index;
    /** id: the slot's number in its screen handler */
    public int field_7874;
    public final int field_7873;
    public final int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getIndex: the slot in the inventory */
    public int method_34266() {
        return index;
    }

    /** getStack */
    public class_1799 method_7677() {
        return field_7871.method_5438(index);
    }

    /** hasStack */
    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    /** setStack */
    public void method_7673(class_1799 stack) {
        field_7871.method_5447(index, stack);
        method_7668();
    }

    /** markDirty */
    public void method_7668() {
        field_7871.method_5431();
    }

    /** canInsert */
    public boolean method_7680(class_1799 stack) {
        return true;
    }

    /** canTakeItems */
    public boolean method_7674(class_1657 player) {
        return true;
    }

    /** getMaxItemCount */
    public int method_7675() {
        return field_7871.method_5444();
    }

    /** getMaxItemCount(stack) */
    public int method_7676(class_1799 stack) {
        return Math.min(method_7675(), stack.method_7914());
    }

    /** takeStack */
    public class_1799 method_7671(int amount) {
        return field_7871.method_5434(index, amount);
    }

    /** onTakeItem */
    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    @Override
    public String toString() {
        return "Slot[" + field_7874 + " -> " + index + ": " + method_7677() + "]";
    }
}

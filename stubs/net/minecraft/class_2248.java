// Stand-in for Minecraft's Block (class_2248): a block kind with its settings and default state.
package net.minecraft;

import java.util.HashMap;

public class class_2248 extends class_4970 implements class_1935 {
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        this.defaultState = new class_2680(this, new HashMap<>());
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    // The block's item (C's BlockItem registry makes it on first use).
    @Override
    public class_1792 method_8389() {
        return class_1747.forBlock(this);
    }

    public float method_36555() {
        return settings.hardness;
    }

    // The block entity a newly placed state of this block gets (null: none).
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return null;
    }

    boolean hasBlockEntity() {
        return false;
    }

    public static int method_9507(class_2680 state) {
        return state == null ? 0 : state.hashCode() & 0x7FFFFFFF;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "Block{" + (id == null ? "?" : id) + "}";
    }
}

// Stand-in for Minecraft's BlockItem (class_1747): the item that places a block.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_1747 extends class_1792 {
    private static final Map<class_2248, class_1747> BY_BLOCK = new IdentityHashMap<>();

    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        synchronized (BY_BLOCK) {
            BY_BLOCK.putIfAbsent(block, this);
        }
    }

    public class_2248 method_7711() {
        return block;
    }

    @Override
    public String method_7876() {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id == null ? super.method_7876() : "block." + id.method_12836() + "." + id.method_12832();
    }

    /** The item of a block: its block item, made and registered under the block's id the first time. */
    public static class_1792 forBlock(class_2248 block) {
        synchronized (BY_BLOCK) {
            class_1747 item = BY_BLOCK.get(block);
            if (item != null) return item;
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (id != null && id.method_12832().equals("air")) return class_1802.field_8162;
            item = new class_1747(block, new class_1792.class_1793());
            if (id != null && !class_7923.field_41178.method_10250(id)) class_2378.method_10230(class_7923.field_41178, id, item);
            return item;
        }
    }
}

// Stand-in for Minecraft's ArmorMaterial (class_1741): defense per armor piece, enchantability, equip sound,
// repair ingredient, texture layers, toughness and knockback resistance.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public record class_1741(Map<class_1738.class_8051, Integer> comp_2298, int comp_2299, class_6880<class_3414> comp_2300,
        Supplier<class_1856> comp_2301, List<class_9196> comp_2302, float comp_2303, float comp_2304) {

    public int method_48403(class_1738.class_8051 type) {
        return comp_2298.getOrDefault(type, 0);
    }

    /** Layer: one texture layer of the worn armor. */
    public record class_9196(class_2960 comp_2305, String comp_2306, boolean comp_2307) {
        public class_9196(class_2960 id) {
            this(id, "", false);
        }
    }
}

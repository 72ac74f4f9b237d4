/*
 * Gives the Smelter's Pickaxe its two behaviours as stateless helpers. The first is a fixed lookup
 * table that turns certain input items into their output item at the same count. The second writes
 * an enchantment component onto the pickaxe stack. Callers decide when to apply each one to drops
 * and to the tool.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.ModItems;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/** Cuốc của thợ luyện: tự nung vật phẩm và cường hoá Efficiency. */
public class SmeltersPickaxeHandler {

    /**
     * Logic Auto-smelt thủ công: trả về sản phẩm nung của {@code input},
     * hoặc chính {@code input} nếu không có công thức tương ứng.
     */
    public static class_1799 autoSmelt(class_1799 input) {
        // Each rule tests only the item type and builds a fresh stack with the input's count, so 4
        // matching inputs give 4 outputs and the input's components are not carried over. The
        // first three rules each accept three inputs, the rest match one item apiece, and the
        // first matching rule wins.
        if (input.method_31574(class_1802.field_33400) || input.method_31574(class_1802.field_8599) || input.method_31574(class_1802.field_29020)) return new class_1799(class_1802.field_8620, input.method_7947());
        if (input.method_31574(class_1802.field_33402) || input.method_31574(class_1802.field_8775) || input.method_31574(class_1802.field_29019)) return new class_1799(class_1802.field_8695, input.method_7947());
        if (input.method_31574(class_1802.field_33401) || input.method_31574(class_1802.field_27018) || input.method_31574(class_1802.field_29211)) return new class_1799(class_1802.field_27022, input.method_7947());
        if (input.method_31574(class_1802.field_33505)) return new class_1799(class_1802.field_8773, input.method_7947());
        if (input.method_31574(class_1802.field_33507)) return new class_1799(class_1802.field_8494, input.method_7947());
        if (input.method_31574(class_1802.field_33506)) return new class_1799(class_1802.field_27071, input.method_7947());
        if (input.method_31574(class_1802.field_20412)) return new class_1799(class_1802.field_20391, input.method_7947());
        if (input.method_31574(class_1802.field_29025)) return new class_1799(class_1802.field_28866, input.method_7947());
        if (input.method_31574(class_1802.field_8389)) return new class_1799(class_1802.field_8261, input.method_7947());
        if (input.method_31574(class_1802.field_8046)) return new class_1799(class_1802.field_8176, input.method_7947());
        if (input.method_31574(class_1802.field_8726)) return new class_1799(class_1802.field_8544, input.method_7947());
        if (input.method_31574(class_1802.field_8748)) return new class_1799(class_1802.field_8347, input.method_7947());
        if (input.method_31574(class_1802.field_8504)) return new class_1799(class_1802.field_8752, input.method_7947());
        if (input.method_31574(class_1802.field_8429)) return new class_1799(class_1802.field_8373, input.method_7947());
        if (input.method_31574(class_1802.field_8209)) return new class_1799(class_1802.field_8509, input.method_7947());
        if (input.method_31574(class_1802.field_8567)) return new class_1799(class_1802.field_8512, input.method_7947());
        if (input.method_31574(class_1802.field_17532)) return new class_1799(class_1802.field_8551, input.method_7947());
        // When nothing matches, the same instance comes back rather than a copy, so a caller that
        // changes the result changes the input.
        return input;
    }

    public static void applyEfficiency(class_1799 stack, class_5455 registryManager) {
        // Any other item is left untouched.
        if (stack.method_31574(ModItems.SMELTERS_PICKAXE)) {
            // Build the enchantments component with Efficiency III,
            // then set the component on the stack.
            class_9304.class_9305 enchants =
                    new class_9304.class_9305(
                            class_9304.field_49385);
            // The enchantment entry is looked up in the dynamic registry provided by
            // registryManager and added to the builder at level 3.
            enchants.method_57550((class_6880) registryManager.method_30530(class_7924.field_41265)
                    .method_40264(class_1893.field_9131).get(), 3);
            // The builder started from the empty component, so setting it replaces every
            // enchantment already on the stack with this single one. Calling again gives the same
            // result.
            stack.method_57379(class_9334.field_49633, enchants.method_57549());
        }
    }
}

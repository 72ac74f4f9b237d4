/*
 * Gives a pickaxe one level-3 enchantment the first time method_7888 runs for a stack under the
 * conditions below. Afterwards it writes a boolean key into the stack's custom data, and later
 * calls check that key and skip the enchantment. The tooltip is two fixed translated lines.
 */
package net.dallavio.weapontu.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1832;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class SmeltersPickaxeItem extends class_1810 {

    public SmeltersPickaxeItem(class_1832 material, class_1792.class_1793 settings) {
        super(material, settings);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        // This only runs when world.method_8608() and stack.method_7942() are both false; if
        // either is true, the whole check is skipped for this call.
        if (!world.method_8608() && !stack.method_7942()) {
            // The enchantment is applied only once, tracked through custom data
            class_9279 nbtComponent = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            // This key is the only once-only guard. The enchantment is added first and the flag is
            // written after it, so if the key or the custom data is later removed, the next
            // qualifying call enchants again.
            if (!nbtComponent.method_57450("weapontu_enchant_applied")) {
                // If not applied, add the enchantment at level 3
                class_5455 registryManager = world.method_30349();
                // Gets the registry for class_7924.field_41265 from the world's registry manager,
                // so the class_1893.field_9131 key can be turned into the entry type that
                // method_7978 accepts.
                class_7225.class_7226<class_1887> registryEntryLookup = registryManager.method_46762(class_7924.field_41265);
                
                class_6880.class_6883<class_1887> efficiencyEntry = registryEntryLookup.method_46747(class_1893.field_9131);
                stack.method_7978(efficiencyEntry, 3);
                
                // Write custom NBT indicating it is applied
                class_2487 nbt = nbtComponent.method_57461();
                nbt.method_10556("weapontu_enchant_applied", true);
                // Stores the edited compound back as the component value; if this write is
                // skipped, the check above keeps finding no key.
                stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            }
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // The base method is not called, so these two lines are all this override adds.
        tooltip.add(class_2561.method_43471("item.weapontu.smelters_pickaxe.desc1").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item.weapontu.smelters_pickaxe.desc2").method_27692(class_124.field_1080));
    }
}

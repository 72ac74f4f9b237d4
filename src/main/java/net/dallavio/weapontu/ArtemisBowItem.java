/*
 * Extends class_1753. On the server, each arrow a class_3222 player's release leaves near them is
 * found, tagged once and handed to ArtemisBowHandler.onArrowFired. The arrow gets an extra tag
 * when the stack's field_49637 component holds 1. On the server, method_7888 raises the stack's
 * field_9103 enchantment to level 3 once, and marks its custom data so this happens only once. The
 * tooltip uses numbered translation keys.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.ArtemisBowHandler;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class ArtemisBowItem extends class_1753 {

    public ArtemisBowItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Non-class_3222 users, and every call where method_8608 is true, only run the parent.
     */
    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (!world.method_8608() && user instanceof class_3222 player) {

            // Arrows of this player already near them before the release are not from this shot
            List<class_1665> existing = world.method_8390(
                class_1665.class,
                player.method_5829().method_1014(4.0),
                e -> e.method_24921() == player
            );

            // Let the vanilla bow spawn the arrow first
            super.method_7840(stack, world, user, remainingUseTicks);
            
            // Check Valentine status
            boolean isValentine = false;
            // A missing component and any value other than 1 both leave isValentine false.
            class_9280 cmd = stack.method_57824(class_9334.field_49637);
            if (cmd != null && cmd.comp_2382() == 1) {
                isValentine = true;
            }
            
            // Scan for the newly spawned arrow
            class_238 searchBox = player.method_5829().method_1014(4.0);
            List<class_1665> entities = world.method_8390(
                class_1665.class,
                searchBox,
                e -> e.method_24921() == player && !e.method_5752().contains("artemis_bow_processed") && !existing.contains(e)
            );
            
            for (class_1665 arrow : entities) {
                // Both tags are added before the handler call, so the handler already sees the
                // arrow tagged.
                arrow.method_5780("artemis_bow_processed");
                if (isValentine) {
                    arrow.method_5780("artemis_valentine_arrow");
                }
                ArtemisBowHandler.onArrowFired(arrow, player);
            }

        } else {
            super.method_7840(stack, world, user, remainingUseTicks);
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Same numbered-key scan: K.desc1, K.desc2 and so on until one has no translation. The
        // plain K.desc is used only when K.desc1 is missing.
        String baseKey = method_7876() + ".desc";
        int index = 1;
        while (true) {
            String subKey = baseKey + index;
            class_2561 trans = class_2561.method_43471(subKey);
            if (!trans.getString().equals(subKey)) {
                tooltip.add(trans);
                index++;
            } else {
                if (index == 1) {
                    class_2561 singleTrans = class_2561.method_43471(baseKey);
                    if (!singleTrans.getString().equals(baseKey)) {
                        tooltip.add(singleTrans);
                    }
                }
                break;
            }
        }
        super.method_7851(stack, context, tooltip, type);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (!world.method_8608()) {
            class_7225.class_7874 registries = world.method_30349();
            // A stack without custom data reads as the empty field_49302 default, so a fresh stack
            // always lacks the flag.
            class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            
            if (!customData.method_57450("weapontu_enchant_applied")) {
                class_7225.class_7226<class_1887> enchantRegistry = registries.method_46762(class_7924.field_41265);
                class_6880.class_6883<class_1887> power = enchantRegistry.method_46747(class_1893.field_9103);
                
                class_9304 current = stack.method_57824(class_9334.field_49633);
                // The level is only ever raised. A level of 3 or more is left as is, so a level 5
                // stays 5, while level 1 or no enchantment becomes 3.
                if (current == null || current.method_57536(power) < 3) {
                    // Starting from the current component keeps the stack's other enchantments;
                    // field_49385 is used when the stack has none.
                    class_9304.class_9305 builder = new class_9304.class_9305(current != null ? current : class_9304.field_49385);
                    builder.method_57547(power, 3);
                    stack.method_57379(class_9334.field_49633, builder.method_57549());
                }
                
                // The flag is written even when no enchantment change was needed. The check never
                // runs again for this stack, so a later removal of the enchantment is not undone.
                class_2487 nbt = customData.method_57461();
                nbt.method_10556("weapontu_enchant_applied", true);
                stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            }
        }
        // The parent always runs, on both sides.
        super.method_7888(stack, world, entity, slot, selected);
    }
}

/*
 * A bow that can use a skill in place of its normal shot, tags the arrows it fires, and enchants
 * itself once on the server. When the player sneaks as the draw is released,
 * TempestBowHandler.tryUseSkill runs first, and a true result skips the normal shot. Otherwise the
 * parent bow fires, and the arrows the player owns near them are tagged as processed. While the
 * bow sits in an inventory, it raises its own enchantment levels once and records that in its
 * custom data.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.TempestBowHandler;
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
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class TempestBowItem extends class_1753 {
    public TempestBowItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        // The skill is tried only on the server, and only while the player is sneaking. Returning
        // early skips the parent release, so no arrow is fired and the draw is used for the skill.
        if (!world.method_8608() && user instanceof class_3222 player) {
            if (player.method_5715()) {
                if (TempestBowHandler.tryUseSkill(player, stack)) {
                    return;
                }
            }
        }

        super.method_7840(stack, world, user, remainingUseTicks);

        if (!world.method_8608() && user instanceof class_3222 player) {
            // Tag the newly released arrows as processed
            class_238 box = player.method_5829().method_1014(4.0);
            for (class_1665 arrow : world.method_8390(class_1665.class, box, e -> {
                return e.method_24921() == player && e.field_6012 == 0 && !e.method_5752().contains("tempest_bow_processed");
            })) {
                arrow.method_5780("tempest_bow_processed");
            }
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        String baseKey = "tooltip.weapontu.tempest_bow.desc";
        class_2561 singleTrans = class_2561.method_43471(baseKey);
        if (!singleTrans.getString().equals(baseKey)) {
            // One translation holds the whole description. It is split on newlines, and each piece
            // is added as its own literal line. If the key has no translation, no description
            // lines are added.
            String[] lines = singleTrans.getString().split("\n");
            for (String line : lines) {
                tooltip.add(class_2561.method_43470(line));
            }
        }
        super.method_7851(stack, context, tooltip, type);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (!world.method_8608()) {
            class_7225.class_7874 registryManager = world.method_30349();
            class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            
            // The flag in the custom data makes this run once per stack. Once it is set,
            // enchantments removed later are not restored.
            if (!customData.method_57450("weapontu_enchant_applied")) {
                class_7225.class_7226<class_1887> enchantReg = registryManager.method_46762(class_7924.field_41265);
                class_6880.class_6883<class_1887> power = enchantReg.method_46747(class_1893.field_9103);
                class_6880.class_6883<class_1887> infinity = enchantReg.method_46747(class_1893.field_9125);
                
                class_9304 current = stack.method_57824(class_9334.field_49633);
                int powerLevel = current == null ? 0 : current.method_57536(power);
                int infLevel = current == null ? 0 : current.method_57536(infinity);
                
                // Levels only go up: power is raised to 3 if it is lower, and infinity to 1 if it
                // is missing. A stack that already has power 4 keeps it.
                if (powerLevel < 3 || infLevel < 1) {
                    // The builder starts from the stack's current enchantments, or from the empty
                    // default, so other enchantments are kept.
                    class_9304.class_9305 builder = new class_9304.class_9305(current != null ? current : class_9304.field_49385);
                    if (powerLevel < 3) builder.method_57547(power, 3);
                    if (infLevel < 1) builder.method_57547(infinity, 1);
                    stack.method_57379(class_9334.field_49633, builder.method_57549());
                }
                
                class_2487 nbt = customData.method_57461();
                // The flag is written even when no levels changed, so this check is not repeated
                // on later ticks.
                nbt.method_10556("weapontu_enchant_applied", true);
                stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            }
        }
        super.method_7888(stack, world, entity, slot, selected);
    }
}

/*
 * Elytra item that the Fabric FabricElytraItem hook lets glide through useCustomElytra. Its
 * tooltip is built from numbered translation keys. From method_54465 it records its registry id in
 * WeaponTuSavedData.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.FabricElytraItem;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1770;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

public class ReinforcedElytraItem extends class_1770 implements FabricElytraItem {

    public ReinforcedElytraItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Keys probed are <key>.desc1, <key>.desc2 and so on, in order.
        String base = method_7876() + ".desc";
        int i = 1;
        while (true) {
            String key = base + i;
            class_2561 line = class_2561.method_43471(key);
            // The loop ends at the first key whose text reads back as the key itself, so a gap in
            // the numbering hides later lines.
            if (line.getString().equals(key)) break;
            tooltip.add(line);
            i++;
        }
        // i is still 1 only when .desc1 had no text. Then the bare .desc key is tried alone and
        // added, styled with field_1080, only if it reads as something other than its key.
        if (i == 1) {
            class_5250 fallback = class_2561.method_43471(base);
            if (!fallback.getString().equals(base)) {
                tooltip.add(fallback.method_27692(class_124.field_1080));
            }
        }
        // Lines from super come after the custom ones.
        super.method_7851(stack, context, tooltip, type);
    }

    /**
     * Returns true only while the stack is usable. The tick step runs only when tickElytra is set.
     */
    public boolean useCustomElytra(class_1309 entity, class_1799 stack, boolean tickElytra) {
        // An unusable stack returns false before any tick step runs.
        if (!class_1770.method_7804(stack)) {
            return false;
        }
        if (tickElytra) {
            doVanillaElytraTick(entity, stack);
        }
        return true;
    }

    @Override
    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        super.method_54465(stack, world, player);
        // Nothing is recorded when field_9236 is true or there is no server. The id is the item's
        // class_7923.field_41178 key as a string.
        if (!world.field_9236 && world.method_8503() != null) {
            WeaponTuSavedData.getServerState(world.method_8503()).addCraftedWeapon(class_7923.field_41178.method_10221(this).toString());
        }
    }
}

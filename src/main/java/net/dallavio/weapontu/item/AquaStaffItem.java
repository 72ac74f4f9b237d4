/*
 * Right-click handler for the Aqua staff that sends server-side use to AquaStaffHandler based on
 * the player's stored data. With the buff active it tries the active skill; otherwise, while
 * sneaking, it tries to activate the buff.
 */
package net.dallavio.weapontu.item;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuSwordItem;
import net.dallavio.weapontu.handler.AquaStaffHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1832;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class AquaStaffItem extends WeaponTuSwordItem {

    public AquaStaffItem(class_1832 toolMaterial, class_1792.class_1793 settings) {
        super(WeaponKind.AQUA_STAFF, toolMaterial, settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // Chỉ xử lý server-side
        if (world.method_8608()) {
            // The client side returns method_22427 at once, without reading or changing handler
            // data.
            return class_1271.method_22427(stack);
        }

        // Users that are not class_3222, and players who are neither buffed nor sneaking, fall
        // through to method_22430.
        if (user instanceof class_3222 player) {
            AquaStaffHandler.PlayerAquaData data = AquaStaffHandler.getOrCreateData(player.method_5667());

            if (data.buffActive) {
                // Mode 2: Dùng active skill
                boolean cast = AquaStaffHandler.tryUseActiveSkill(player);
                if (cast) {
                    return class_1271.method_22427(stack);
                }
                return class_1271.method_22430(stack);
            } else if (player.method_5715()) {
                // Kích hoạt buff khi đang ngồi
                boolean activated = AquaStaffHandler.tryActivateBuff(player);
                if (activated) {
                    return class_1271.method_22427(stack);
                }
                // A failed activation returns method_22431, while a failed skill cast returns
                // method_22430.
                return class_1271.method_22431(stack);
            }
        }

        return class_1271.method_22430(stack);
    }
}

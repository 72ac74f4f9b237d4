/*
 * Gives a caster a short-range blink along its look direction, guarded by a per-caster cooldown in
 * WeaponTuState. Players and other class_1309 callers share one path, since use just forwards to
 * useByMob, which checks the cooldown, moves the entity and then starts the cooldown.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class DragonKatanaHandler {

    private static final double TELEPORT_RANGE = 15.0;

    private DragonKatanaHandler() {
    }

    public static void use(class_3222 player, long now) {
        useByMob(player, now);
    }

    public static void useByMob(class_1309 player, long now) {
        if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.DRAGON_KATANA, now)) return;
        teleport(player);
        // The cooldown starts even when teleport returns early outside a class_3218 world.
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.DRAGON_KATANA, now);
    }

    private static void teleport(class_1309 player) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        class_243 eyePos = player.method_33571();
        class_243 dir = player.method_5828(1.0f);
        class_243 targetPos = player.method_19538();
        
        // Farthest air position along the look direction
        for (double d = TELEPORT_RANGE; d >= 1.0; d -= 1.0) {
            class_243 testPos = eyePos.method_1019(dir.method_1021(d));
            // Only the single sampled block is tested; if none of the 15 steps is air, targetPos
            // keeps the caster's current position set above. Example: solid at 15, 14 and 13 but air at 12
            // gives a landing 12 blocks out.
            if (sw.method_8320(class_2338.method_49638(testPos)).method_26215()) {
                targetPos = testPos;
                break;
            }
        }
        
        player.method_5859(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350);
        // The sound and particles read the position after the move, so they play at the arrival
        // point.
        sw.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15248, 1f, 1f);
        sw.method_14199(class_2398.field_11214, player.method_23317(), player.method_23318() + 1, player.method_23321(), 30, 0.3, 0.5, 0.3, 0.1);
        
        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43471("message.weapontu.dragonkatanahandler.43"), true);
        }
    }
}

/*
 * Grants escalating Resistance as an entity's health fraction falls, at most once per
 * AMETHYST_PHASE cooldown. The lowest threshold the fraction reaches picks the amplifier; above
 * 49% nothing happens and no cooldown starts, so the check can run every tick.
 */
package net.dallavio.weapontu.handler;

import java.util.UUID;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class AmethystHandler {
    private AmethystHandler() {}

    public static void checkPhaseEscalation(class_1309 player, long now) {
        UUID uid = player.method_5667();
        if (WeaponTuState.isOnCooldown(uid, WeaponKind.AMETHYST_PHASE, now)) return;

        float hp = player.method_6032();
        float maxHp = player.method_6063();
        // For example 7 of 20 HP gives 0.35, which misses 0.19 but meets 0.39, so the amplifier is
        // 2.
        float pct = hp / maxHp;

        int resistanceAmp = -1;
        String phaseName = "";

        if (pct <= 0.19f) {
            resistanceAmp = 3; // Level 4
            phaseName = "Phase 3 (HP ≤ 19%)";
        } else if (pct <= 0.39f) {
            resistanceAmp = 2; // Level 3
            phaseName = "Phase 2 (HP ≤ 39%)";
        } else if (pct <= 0.49f) {
            resistanceAmp = 1; // Level 2
            phaseName = "Phase 1 (HP ≤ 49%)";
        }

        if (resistanceAmp != -1) {
            // 300 ticks, not ambient, with particles and icon shown.
            player.method_6092(new class_1293(class_1294.field_5907, 300, resistanceAmp, false, true, true));
            
            if (player.method_37908() instanceof class_3218 sw) {
                sw.method_14199(class_2398.field_11208,
                        player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                        30, 0.4, 0.8, 0.4, 0.1);
                sw.method_8396(null, player.method_24515(),
                        class_3417.field_26980,
                        class_3419.field_15248, 1.2f, 1.2f);
            }
            // Only players get the action-bar message, with the phase text as its argument.
            if (player instanceof class_3222 sp)
                sp.method_7353(class_2561.method_43469("message.weapontu.amethyst.activate", phaseName), true);
            WeaponTuState.setCooldown(uid, WeaponKind.AMETHYST_PHASE, now);
        }
    }
}

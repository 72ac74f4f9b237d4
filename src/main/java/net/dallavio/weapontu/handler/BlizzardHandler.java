/*
 * Implements a frost weapon in two steps. use fires a fast snowball from the caster, records it in
 * WeaponTuState.BLIZZARD_PROJECTILES, gives the caster two 10-second effects, and plays a sound.
 * explode hits every living entity in a box around a point with three 5-second effects, an upward
 * knock and 12 damage, sparing the owner and the owner's scoreboard teammates.
 */
package net.dallavio.weapontu.handler;

import java.util.List;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1680;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class BlizzardHandler {
    private BlizzardHandler() {}

    /**
     * Does nothing unless the caster is in a server world. Only a server player gets the
     * action-bar message.
     */
    public static void use(class_1309 player) {
        if (player.method_37908() instanceof class_3218 serverWorld) {
            class_1680 snowball = new class_1680(class_1299.field_6068, serverWorld);
            // The snowball's owner is set to the caster, which explode later receives as owner.
            snowball.method_7432(player);
            
            // Start slightly below eye level to avoid immediate collision with player
            snowball.method_5814(player.method_23317(), player.method_23320() - 0.1, player.method_23321());
            
            // Launch with higher speed (2.5f)
            snowball.method_24919(player, player.method_36455(), player.method_36454(), 0.0f, 2.5f * 1.0f, 1.0f);
            // The projectile is spawned before it is added to the shared projectile collection.
            serverWorld.method_8649(snowball);

            WeaponTuState.BLIZZARD_PROJECTILES.add(snowball);
            
            // Player buffs for 10s
            player.method_6092(new class_1293(class_1294.field_5898, 200, 0, false, true));
            player.method_6092(new class_1293(class_1294.field_5907, 200, 1, false, true));
            
            serverWorld.method_8396(null, player.method_24515(), class_3417.field_14873, class_3419.field_15248, 1.0f, 0.4f);
            if (player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7353(class_2561.method_43471("message.weapontu.blizzardhandler.18"), true);
            }
        }
    }

    /**
     * Particles and sounds come first, then the damage pass. Owner may be null, and only then is
     * the owner-UUID exclusion skipped.
     */
    public static void explode(class_3218 sw, class_243 pos, class_1297 owner) {
        // --- Particle Effects ---
        sw.method_14199(class_2398.field_28013, pos.field_1352, pos.field_1351, pos.field_1350, 150, 4.0, 2.0, 4.0, 0.2);
        sw.method_14199(class_2398.field_11236, pos.field_1352, pos.field_1351, pos.field_1350, 2, 1.0, 1.0, 1.0, 0.1);
        
        // --- Sounds ---
        sw.method_8396(null, class_2338.method_49638(pos), class_3417.field_14946, class_3419.field_15248, 2.0f, 1.5f);
        sw.method_8396(null, class_2338.method_49638(pos), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0f, 1.5f);

        // --- Damage & Debuffs ---
        class_238 area = new class_238(pos.field_1352 - 5, pos.field_1351 - 3, pos.field_1350 - 5, pos.field_1352 + 5, pos.field_1351 + 3, pos.field_1350 + 5);
        List<class_1309> targets = sw.method_8390(class_1309.class, area, e -> {
            if (owner != null && e.method_5667().equals(owner.method_5667())) return false;
            if (owner instanceof class_1657 playerOwner) {
                // Teammates are spared only for a player owner, and only when both names belong to
                // scoreboard teams that compare equal. Non-player owners hit everyone but
                // themselves.
                class_268 ownerTeam = sw.method_14170().method_1164(playerOwner.method_5820());
                class_268 targetTeam = sw.method_14170().method_1164(e.method_5820());
                if (ownerTeam != null && targetTeam != null && ownerTeam.method_1206(targetTeam)) return false;
            }
            return true;
        });

        for (class_1309 e : targets) {
            // Frost effects for 5s
            e.method_6092(new class_1293(class_1294.field_5909, 100, 3, false, false));
            // Amplifiers 3, 2 and 1 give levels IV, III and II over 100 ticks.
            e.method_6092(new class_1293(class_1294.field_5901, 100, 2, false, false));
            e.method_6092(new class_1293(class_1294.field_5911, 100, 1, false, false));
            
            e.method_5762(0, 1.2, 0); // Knock them upward to show impact
            // The flag marks the velocity as changed so the upward push is sent to clients.
            e.field_6037 = true;

            // Player is tested before living because players are living entities too; a missing or
            // non-living owner falls back to a generic damage source.
            if (owner instanceof class_1657 playerOwner) {
                e.method_5643(sw.method_48963().method_48802(playerOwner), 12.0f);
            } else if (owner instanceof class_1309 livingOwner) {
                e.method_5643(sw.method_48963().method_48812(livingOwner), 12.0f);
            } else {
                e.method_5643(sw.method_48963().method_48830(), 12.0f);
            }
        }
    }
}

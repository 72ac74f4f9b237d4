/*
 * On a hit, takes a quarter of the target's current health as damage, restores the same amount to
 * the wielder, and moves every effect in the beneficial category from the target to the wielder. It
 * runs only in a server world. Afterwards it sets the scythe cooldown, shows particles, plays a
 * sound if anything was taken, and tells a player wielder the amount and the count. onCooldownHit
 * is the weaker path and deals a fixed 1 point.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;

/** Drain life and steal beneficial effects from the target onto the wielder. */
public final class ReaperScytheHandler {
    private ReaperScytheHandler() {}

    public static void onHit(net.minecraft.class_1309 player, net.minecraft.class_1309 target, long now) {
        if (!(player.method_37908() instanceof net.minecraft.class_3218 serverWorld)) return;

        // Computed before any damage is dealt: a target at 20 gives 5, and that same 5 is both
        // dealt and restored below.
        float drain = target.method_6032() * 0.25F;
        // Steal beneficial effects from target
        List<net.minecraft.class_1293> stolen = new ArrayList<>();
        // Effects are first gathered into a separate list, so the collection being looped over is
        // not changed by the removals that follow.
        for (net.minecraft.class_1293 effect : target.method_6026()) {
            if (effect.method_5579().comp_349().method_18792() == net.minecraft.class_4081.field_18271) {
                stolen.add(effect);
            }
        }
        // Remove from target and apply to player
        for (net.minecraft.class_1293 effect : stolen) {
            target.method_6016(effect.method_5579());
            // The wielder gets a new instance built from the same fields, not the target's own
            // object.
            player.method_6092(new net.minecraft.class_1293(effect.method_5579(),
                effect.method_5584(), effect.method_5578(), effect.method_5591(), effect.method_5581(), effect.method_5592()));
        }
        target.method_5643(serverWorld.method_48963().method_48812(player), drain);
        player.method_6025(drain);

        serverWorld.method_14199(net.minecraft.class_2398.field_38002,
            player.method_23317(), player.method_23318() + 1.5, player.method_23321(),
            10, 0.3, 0.3, 0.3, 0.05);
        serverWorld.method_14199(net.minecraft.class_2398.field_11209,
            target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
            10, 0.2, 0.2, 0.2, 0.1);
        // The cooldown is set whether or not any effect was taken.
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.REAPER_SCYTHE, now);

        if (!stolen.isEmpty()) {
            serverWorld.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                net.minecraft.class_3417.field_38060, net.minecraft.class_3419.field_15248, 1.2F, 1.0F);
        }
        if (player instanceof net.minecraft.class_3222 serverPlayer) {
            if (!stolen.isEmpty()) {
                serverPlayer.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.reaper_scythe.drain_buffs", drain, stolen.size()), true);
            } else {
                serverPlayer.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.reaper_scythe.drain", drain), true);
            }
        }
    }

    /**
     * Deals a fixed 1.0 damage, with no drain, no effect transfer and no cooldown change.
     */
    public static void onCooldownHit(net.minecraft.class_1309 player, net.minecraft.class_1309 target) {
        if (!(player.method_37908() instanceof net.minecraft.class_3218 serverWorld)) return;
        target.method_5643(serverWorld.method_48963().method_48812(player), 1.0F);
        if (player instanceof net.minecraft.class_3222 serverPlayer) {
            serverPlayer.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.reaperscythehandler.119"), true);
        }
    }
}

/*
 * Runs a timed ability for a player. When health is at or below 60% of max, or a strong enough
 * Strength effect is present, an axolotl is spawned, attached to the player and tracked in
 * ACTIVE_HELMS for 300 counts. checkTrigger is called repeatedly per player. While a helm is
 * active, each call counts down, pulses Weakness at nearby enemies every 40 counts, and calls end
 * at zero. Otherwise it consults the shared cooldown in WeaponTuState before triggering. end
 * discards the tracked axolotl and can also be called from outside to stop early.
 */
package net.dallavio.weapontu.handler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4140;
import net.minecraft.class_5762;
import net.minecraft.class_7260;

public final class AxolotHelmHandler {
    private AxolotHelmHandler() {}

    /**
     * Per-player state: the spawned axolotl's UUID, which is resolved again when the helm ends,
     * and a countdown decremented once per checkTrigger call.
     */
    public static class ActiveHelm {
        public final UUID axolotlId;
        public int ticksLeft;
        public ActiveHelm(UUID axolotlId, int ticksLeft) {
            this.axolotlId = axolotlId;
            this.ticksLeft = ticksLeft;
        }
    }
    /**
     * Keyed by player UUID. While an entry exists the trigger path is skipped entirely, so the
     * cooldown is only consulted after the helm ends.
     */
    public static final Map<UUID, ActiveHelm> ACTIVE_HELMS = new ConcurrentHashMap<>();

    public static void checkTrigger(class_3222 player, long now) {
        UUID uid = player.method_5667();

        ActiveHelm active = ACTIVE_HELMS.get(uid);
        if (active != null) {
            // Starting from 300, pulses fire when the count reaches 280, 240, 200, 160, 120, 80
            // and 40, seven in total. At 0, end runs instead of a pulse.
            active.ticksLeft--;
            if (active.ticksLeft <= 0) {
                end(player);
            } else if (active.ticksLeft % 40 == 0) { // every 2 seconds
                pulseWeakness(player);
            }
            return;
        }

        if (WeaponTuState.isOnCooldown(uid, WeaponKind.AXOLOT_HELM_ACTIVE, now)) return;

        float hp = player.method_6032();
        float maxHp = player.method_6063();
        
        boolean hasStr3 = false;
        class_1293 strEffect = player.method_6112(class_1294.field_5910);
        // The effect sets hasStr3 only with a method_5578 value of at least 2 and a method_5584
        // value above 25, and never while the player's UUID is in WeaponTuState.SHADOW_ACTIVE.
        if (strEffect != null && strEffect.method_5578() >= 2 && strEffect.method_5584() > 25) {
            if (!WeaponTuState.SHADOW_ACTIVE.contains(uid)) {
                hasStr3 = true;
            }
        }

        // For example, 12 of 20 health gives 0.60, which triggers. A zero max health makes the
        // ratio infinite or NaN, which fails the test.
        if (hp / maxHp <= 0.60f || hasStr3) {
            trigger(player, now);
        }
    }

    private static void trigger(class_3222 player, long now) {
        UUID uid = player.method_5667();
        if (!(player.method_37908() instanceof class_3218 sw)) return;

        // The axolotl is placed 2 blocks above the player with the player's yaw, added to the
        // world, and only then attached through method_5873(player, true).
        class_5762 axolotl = new class_5762(class_1299.field_28315, sw);
        axolotl.method_5977(true);
        axolotl.method_5808(player.method_23317(), player.method_23318() + 2.0, player.method_23321(), player.method_36454(), 0);
        sw.method_8649(axolotl);
        axolotl.method_5873(player, true);

        // 300 is the 15 second duration that checkTrigger counts down.
        ACTIVE_HELMS.put(uid, new ActiveHelm(axolotl.method_5667(), 300)); // 15 seconds

        sw.method_14199(class_2398.field_28479, player.method_23317(), player.method_23318() + 2.0, player.method_23321(),
                          30, 0.3, 0.3, 0.3, 0.05);
        sw.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15248, 1.0f, 1.4f);
        player.method_7353(class_2561.method_43471("message.weapontu.axolothelmhandler.12"), false);

        // The cooldown starts at trigger time, so it runs during the 15 second duration rather
        // than after it.
        WeaponTuState.setCooldown(uid, WeaponKind.AXOLOT_HELM_ACTIVE, now);
    }

    private static void pulseWeakness(class_3222 player) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        float hp = player.method_6032();
        float maxHp = player.method_6063();
        // At 9 of 20 health (0.45) amp is 1, at 7 of 20 (0.35) it is 2, and at 4 of 20 (0.20) it
        // is 3. Above half health the pulse still applies amplifier 0.
        int amp = 0; // amplifier 0 -> 3 as health drops
        if (hp / maxHp <= 0.20f) {
            amp = 3;
        } else if (hp / maxHp <= 0.40f) {
            amp = 2;
        } else if (hp / maxHp <= 0.50f) {
            amp = 1;
        }
        
        class_238 box = player.method_5829().method_1014(20.0);
        
        
        // Every player in the world is checked against the box, which reaches 20 blocks past the
        // user's box on each side. The user and allies are skipped.
        for (class_3222 p : sw.method_18456()) {
            if (p == player) continue;
            if (TeamHandler.areAllies(player.method_5667(), p.method_5667())) continue;
            if (!box.method_1006(p.method_19538())) continue;
            p.method_6092(new class_1293(class_1294.field_5911, 60, amp, false, true));
        }
        
        // Mobs tagged necro_minion and mobs for which method_5722(player) holds are excluded. The
        // 60 tick effects outlast the 40 tick pulse interval, so successive pulses overlap.
        for (class_1308 mob : sw.method_8390(class_1308.class, box,
            m -> m.method_5805() && !m.method_5752().contains("necro_minion"))) {
            if (mob.method_5722(player)) continue;
            mob.method_6092(new class_1293(class_1294.field_5911, 60, amp, false, false));
        }
        
        sw.method_14199(class_2398.field_11249, player.method_23317(), player.method_23318() + 2.0, player.method_23321(),
                          10, 0.2, 0.2, 0.2, 0.01);

        // On every pulse, mobs in the same box that target the player lose that target. Wardens
        // also have two values cleared through method_18868().
        for (class_1308 mob : sw.method_8390(class_1308.class, box,
            m -> m.method_5968() == player && !m.method_5752().contains("necro_minion"))) {
            mob.method_5980(null);
            if (mob instanceof class_7260 warden) {
                warden.method_18868().method_18875(class_4140.field_22355);
                warden.method_18868().method_18875(class_4140.field_38108);
            }
        }
    }

    /**
     * Does nothing and sends no message when no helm is active. The axolotl is looked up only in
     * the player's current world.
     */
    public static void end(class_3222 player) {
        UUID uid = player.method_5667();
        ActiveHelm active = ACTIVE_HELMS.remove(uid);
        if (active != null) {
            if (player.method_37908() instanceof class_3218 sw) {
                class_1297 entity = sw.method_14190(active.axolotlId);
                if (entity != null) {
                    entity.method_31472();
                }
            }
            player.method_7353(class_2561.method_43471("message.weapontu.axolothelmhandler.14"), true);
        }
    }
}

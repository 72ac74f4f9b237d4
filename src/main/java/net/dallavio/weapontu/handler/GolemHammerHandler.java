/*
 * Implements a leap attack for a hammer weapon, driven by two entry points: use starts a jump, and
 * tick, called every server tick, watches for the landing. use checks and sets the per-entity
 * cooldown, launches the wielder along its look direction, and records the UUID in JUMP_ACTIVE
 * together with the start tick, the starting Y and whether the resonant variant was held. tick
 * finds each tracked entity, raises its recorded peak Y, and after a grace period fires
 * doShockwave once it is on the ground. The shockwave damages, slows and knocks back nearby living
 * entities and queues delayed sounds that tick plays later.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Golem Hammer is a leap-attack weapon:
 * <ul>
 *   <li>On use, throws player upward + forward arc.</li>
 *   <li>On landing (onGround flip), deals AOE damage in a radius,
 *       launches all nearby entities upward and outward.</li>
 * </ul>
 *
 * <p>Implementation uses a simple tracking map: players who just jumped
 * (tick counter since jump) so the next ticks can detect landing.</p>
 */
public final class GolemHammerHandler {

    private GolemHammerHandler() {}

    /** Per-player pending "landing check" — acts on the next ticks after jump. */
    public static final Set<UUID> JUMP_ACTIVE = ConcurrentHashMap.newKeySet();
    /**
     * Server tick at which each tracked jump began; compared with LANDING_GRACE in tick.
     */
    private static final Map<UUID, Long> JUMP_START_TICK = new ConcurrentHashMap<>();
    /**
     * Highest Y seen during the jump, seeded with the take-off Y and only ever raised by tick;
     * peak minus landing Y is the fall distance.
     */
    private static final Map<UUID, Double> JUMP_MAX_Y = new ConcurrentHashMap<>();
    /**
     * Without this wait the entity, still on the ground at take-off, would count as landed on the
     * very next tick.
     */
    private static final int LANDING_GRACE = 10; // ticks before checking landing (arc rise time)

    public static void use(class_1309 player, long now) {
        // ─── One-active-per-player cooldown guard for normal mode ─────────
        if (player instanceof class_3222 sp) {
            // Returning here skips the launch and all tracking, so a use during cooldown has no
            // effect at all.
            if (WeaponTuState.isOnCooldown(sp, WeaponKind.GOLEM_HAMMER, now)) return;
            WeaponTuState.setCooldown(sp.method_5667(), WeaponKind.GOLEM_HAMMER, now);
        } else {
            // NPC / mob fallback
            if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.GOLEM_HAMMER, now)) return;
            // Non-player users are checked and stamped by UUID alone, so mobs share the same
            // cooldown rules as players.
            WeaponTuState.setCooldown(player.method_5667(), WeaponKind.GOLEM_HAMMER, now);
        }

        // Resonant variant: hammer in either hand with custom model data 1
        class_1799 stack = player.method_6047();
        // The main hand is checked first and the off hand only when the main hand is not the
        // hammer; the variant flag then follows whichever hand holds it.
        if (!stack.method_31574(ModItems.GOLEM_HAMMER)) {
            stack = player.method_6079();
        }
        boolean isResonant = false;
        if (stack.method_31574(ModItems.GOLEM_HAMMER)) {
            // The component may be absent, so the null check keeps a plain hammer from counting as
            // resonant.
            class_9280 cmd = stack.method_57824(class_9334.field_49637);
            if (cmd != null && cmd.comp_2382() == 1) {
                isResonant = true;
            }
        }
        if (isResonant) {
            JUMP_RESONANT.add(player.method_5667());
        } else {
            // The flag is cleared as well as set so that a stale resonant flag from an earlier
            // jump cannot carry over.
            JUMP_RESONANT.remove(player.method_5667());
        }

        // Jump arc: launch upward + forward by current look direction
        class_243 look = player.method_5828(1.0f);
        double forward = 1.5;
        double upward = 1.4;
        // Only the horizontal look components are scaled; upward is fixed. For example, looking
        // straight along +x gives a push of (1.5, 1.4, 0).
        player.method_5762(look.field_1352 * forward, upward, look.field_1350 * forward);
        player.field_6037 = true;
        JUMP_ACTIVE.add(player.method_5667());
        JUMP_START_TICK.put(player.method_5667(), now);
        // All three maps are filled together; tick reads them by the same UUID and removes them
        // together.
        JUMP_MAX_Y.put(player.method_5667(), player.method_23318());

        // Jump SFX
        player.method_37908().method_8396(null, player.method_24515(),
                class_3417.field_14610, class_3419.field_15248, 1.0f, 0.8f);
    }

    /** Called every tick to detect landings and trigger shockwave. */
    public static void tick(MinecraftServer server) {
        long now = server.method_3780();
        // The loop runs over a snapshot copy because entries are removed from JUMP_ACTIVE inside
        // the loop.
        for (UUID uid : List.copyOf(JUMP_ACTIVE)) {
            // Players are looked up first; if that fails, every world is searched by UUID so that
            // a mob wielder is found too.
            class_1309 player = (class_1309) server.method_3760().method_14602(uid);
            if (player == null) {
                for (class_3218 w : server.method_3738()) {
                    class_1297 e = w.method_14190(uid);
                    if (e instanceof class_1309 le) { player = le; break; }
                }
            }
            // An entity found nowhere is dropped from all four collections, so its jump never
            // fires a shockwave.
            if (player == null) {
                JUMP_ACTIVE.remove(uid);
                JUMP_START_TICK.remove(uid);
                JUMP_MAX_Y.remove(uid);
                JUMP_RESONANT.remove(uid);
                continue;
            }
            double currentY = player.method_23318();
            // getOrDefault with currentY makes a missing entry compare equal and skip the update
            // rather than fail.
            if (currentY > JUMP_MAX_Y.getOrDefault(uid, currentY)) {
                JUMP_MAX_Y.put(uid, currentY);
            }
            long startTick = JUMP_START_TICK.getOrDefault(uid, now);
            // Grace period — allow the arc to rise before checking landing
            if (now - startTick < LANDING_GRACE) continue;
            // Landing is tested only after the grace period. For a jump started at tick 100, ticks
            // 100 to 109 are skipped and tick 110 is the first that can trigger.
            if (!player.method_24828()) continue;

            // Landed — shockwave!
            JUMP_ACTIVE.remove(uid);
            JUMP_START_TICK.remove(uid);
            double maxY = JUMP_MAX_Y.remove(uid);
            boolean isResonant = JUMP_RESONANT.remove(uid);
            // Clamped at zero so landing higher than the peak cannot give negative damage. For
            // example, take-off at Y 64, peak at 70 and landing at 61 give 9.
            double fallDist = Math.max(0.0, maxY - player.method_23318());
            doShockwave(player, fallDist, isResonant);
        }

        // Timed Anvil Sounds
        for (ScheduledAnvilTing ting : SCHEDULED_TINGS) {
            // Each queued sound counts down one per tick; a delay of 5 plays on the fifth tick
            // after it was queued.
            ting.delayTicks--;
            if (ting.delayTicks <= 0) {
                class_3218 w = ting.world;
                w.method_8396(null, ting.pos, class_3417.field_14785, class_3419.field_15245, 1.5f, ting.pitch);
                // Secondary heavy thud
                w.method_8396(null, ting.pos, class_3417.field_14833, class_3419.field_15245, 0.9f, ting.pitch + 0.1f);
                // Removing inside the for-each loop is allowed because the list is a
                // CopyOnWriteArrayList, whose iterator walks a snapshot.
                SCHEDULED_TINGS.remove(ting);
            }
        }
    }

    /** Internal handler for timed anvil sound. */
    private static class ScheduledAnvilTing {
        final class_3218 world;
        final class_2338 pos;
        final float pitch;
        /**
         * The only mutable field; it is counted down by tick until it reaches zero.
         */
        int delayTicks;

        ScheduledAnvilTing(class_3218 world, class_2338 pos, float pitch, int delay) {
            this.world = world;
            this.pos = pos;
            this.pitch = pitch;
            this.delayTicks = delay;
        }
    }

    private static final List<ScheduledAnvilTing> SCHEDULED_TINGS = new CopyOnWriteArrayList<>();
    /**
     * Holds the UUIDs whose current jump started with the resonant variant; read and cleared on
     * landing.
     */
    private static final Set<UUID> JUMP_RESONANT = ConcurrentHashMap.newKeySet();

    /**
     * Runs once per landing: effects first, then damage and knockback for every non-allied living
     * entity in the box, and finally a short effect on the wielder itself.
     */
    private static void doShockwave(class_1309 player, double fallDist, boolean resonant) {
        class_3218 world = (class_3218) player.method_37908();
        double px = player.method_23317(), py = player.method_23318(), pz = player.method_23321();

        // Landing SFX & VFX
        if (resonant) {
            // EPIC SLEDGEHAMMER SMASH!
            world.method_8396(null, player.method_24515(), class_3417.field_37364, class_3419.field_15245, 2.0f, 1.0f);
            world.method_8396(null, player.method_24515(), class_3417.field_38830, class_3419.field_15251, 1.2f, 1.2f);
            world.method_8396(null, player.method_24515(), class_3417.field_38064, class_3419.field_15251, 1.5f, 0.8f);
            world.method_14199(class_2398.field_38004, px, py + 0.5, pz, 80, 2.5, 0.8, 2.5, 0.08);
            world.method_14199(class_2398.field_38002, px, py + 0.5, pz, 40, 2.0, 0.6, 2.0, 0.05);
            world.method_14199(class_2398.field_38908, px, py + 0.2, pz, 1, 0, 0, 0, 0);
        } else {
            // Normal landing
            world.method_8396(null, player.method_24515(), class_3417.field_14785, class_3419.field_15245, 1.5f, 1.3f);
            world.method_8396(null, player.method_24515(), class_3417.field_14833, class_3419.field_15245, 0.9f, 1.4f);
            world.method_8396(null, player.method_24515(), class_3417.field_15055, class_3419.field_15251, 1.0f, 1.0f);
            // Delayed "Ting!" sounds to simulate hammer taps
            SCHEDULED_TINGS.add(new ScheduledAnvilTing(world, player.method_24515(), 1.5f, 5));  // 0.25s later
            // These two sounds are queued only for the normal landing; the resonant branch queues
            // none.
            SCHEDULED_TINGS.add(new ScheduledAnvilTing(world, player.method_24515(), 1.7f, 10)); // 0.50s later

            world.method_14199(class_2398.field_49140, px, py + 1.0, pz, 1, 0, 0, 0, 0);
            world.method_14199(class_2398.field_47494, px, py + 0.5, pz, 30, 2.0, 0.5, 2.0, 0.1);
        }

        // Falling higher = more damage (1 dmg per 3 blocks fallen).
        float extraDamage = (float) (fallDist / 3.0);

        // The box spans 14 blocks in x and z around the landing point and runs from 2 below to 4
        // above, so it is not centred vertically.
        class_238 aoe = new class_238(px - 7, py - 2, pz - 7, px + 7, py + 4, pz + 7);
        List<class_1309> nearby = world.method_8390(class_1309.class, aoe,
                e -> e != player && e.method_5805() && !isAllyOfCaster(player, e));

        // Stays null for non-player wielders; damageWithNotify then receives no player attacker.
        class_3222 attacker = player instanceof class_3222 sp ? sp : null;
        for (class_1309 e : nearby) {
            // 8-damage shockwave hit; falling from height adds extra
            WeaponTuState.damageWithNotify(e,
                    world.method_48963().method_48815(player, player), 8.0f, attacker);
            if (extraDamage > 0) {
                // Cleared only when a second damage call follows, and placed between the two calls
                // so the order is fixed.
                e.field_6008 = 0;
                if (player instanceof class_3222 plrSource) {
                    WeaponTuState.damageWithNotify(e,
                            world.method_48963().method_48802(plrSource), extraDamage, plrSource);
                } else {
                    // Non-player wielders deal the extra damage directly through method_5643
                    // instead of damageWithNotify.
                    e.method_5643(world.method_48963().method_48812(player), extraDamage);
                }
            }
            // Short Slowness so they do not skate across the ground
            e.method_6092(new class_1293(class_1294.field_5909, 100, 1));
            // Launch up + outward
            double dx = e.method_23317() - px, dz = e.method_23321() - pz;
            // Only the horizontal distance is used. For example, dx 3 and dz 4 give d 5 and a push
            // of (0.48, 1.35, 0.64).
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > 0) {
                e.method_5762(dx / d * 0.8, 1.35, dz / d * 0.8);
            } else {
                // An entity exactly at the centre has no direction, so it gets the vertical push
                // alone and no division by zero.
                e.method_5762(0, 1.35, 0);
            }
            // Set after the velocity change on every hit entity, matching what use does for the
            // wielder.
            e.field_6037 = true;
        }

        // Hammer wielder keeps Resistance for 2 ticks (smooth landing)
        player.method_6092(new class_1293(
                class_1294.field_5907, 2, 255, false, false));
    }

    /**
     * Returns true when method_5722 holds for the pair or when both are players that TeamHandler
     * reports as allies; mobs are excluded only by the first test.
     */
    private static boolean isAllyOfCaster(class_1309 caster, class_1309 entity) {
        if (entity.method_5722(caster)) return true;
        if (caster instanceof class_3222 cp && entity instanceof class_3222 ep)
            return TeamHandler.areAllies(cp.method_5667(), ep.method_5667());
        return false;
    }
}

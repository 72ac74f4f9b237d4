/*
 * Gives some fired arrows a homing lock and marks struck targets with a red glow outline.
 * onArrowFired rolls a chance and records arrow UUID to target UUID in LOCKED_ARROWS. tick must
 * run every server tick: it first steers each locked arrow and fires the landing effect, then
 * clears expired glow team memberships recorded in GLOWING_UNTIL. onArrowHitEntity applies the
 * glow directly and may spawn a lightning bolt with extra damage. Both maps are shared static
 * state holding only UUIDs, so entities are looked up again in every world on each tick instead of
 * being held by reference.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1538;
import net.minecraft.class_1665;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class ArtemisBowHandler {
    private ArtemisBowHandler() {}

    /**
     * Probability that a fired arrow locks on. The roll passes only when the random float in [0,1)
     * is below it, so 0.25 means about one arrow in four.
     */
    private static final float LOCK_CHANCE = 0.25f;
    private static final float THUNDER_CHANCE = 0.30f;
    /**
     * Blocks added on every side of the arrow's bounding box when scanning for a target. The
     * search area is a cube, not a sphere, so a target near a corner can be more than 24 blocks
     * away.
     */
    private static final double LOCK_RANGE = 24.0;
    private static final double HOMING_STRENGTH = 0.28;
    /** Squared distance threshold to consider the arrow as hit. */
    private static final double HIT_RADIUS_SQ = 1.5;
    /** Glow duration in ticks. */
    private static final int GLOW_DURATION_TICKS = 200;
    /** Name of the scoreboard team used to apply the glow. */
    private static final String GLOW_TEAM = "wt_artemis_glow";

    /** Tracks arrows that are locked onto a target. */
    private record Lock(UUID targetId) {}
    /** Arrow UUID → Lock data. */
    private static final Map<UUID, Lock> LOCKED_ARROWS = new ConcurrentHashMap<>();
    /** Entity UUID → server tick when the red glow should expire. */
    private static final Map<UUID, Long> GLOWING_UNTIL = new ConcurrentHashMap<>();

    // ── Arrow launch hook ─────────────────────────────────────────────────────

    public static void onArrowFired(class_1665 arrow, class_1309 shooter) {
        // Locks are only recorded for arrows in a server world. Any other world returns early and
        // no lock is stored.
        if (!(arrow.method_37908() instanceof class_3218 world)) return;
        if (world.field_9229.method_43057() >= LOCK_CHANCE) return;
        // The lock "scanner" finds the closest valid target: any living entity the shooter may attack.
        class_1309 target = findLockTarget(world, arrow, shooter);
        if (target == null) return;

        // Only UUIDs are stored, so the map never holds entity references. tickLockedArrows
        // resolves both ids again on each tick.
        LOCKED_ARROWS.put(arrow.method_5667(), new Lock(target.method_5667()));
    }

    /**
     * Returns the valid candidate with the smallest squared distance to the arrow, or null when
     * the box holds none. Ties keep the first one found because the comparison is strict.
     */
    private static class_1309 findLockTarget(class_3218 world, class_1297 arrow, class_1309 shooter) {
        class_238 box = arrow.method_5829().method_1014(LOCK_RANGE);
        class_1309 best = null;
        double bestDist = Double.MAX_VALUE;

        for (class_1309 e : world.method_8390(class_1309.class, box,
                le -> isValidTarget(le, shooter))) {
            double d = e.method_5858(arrow);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Rejects dead candidates, the shooter itself, any candidate for which method_5722(shooter)
     * holds, and allies. The player check compares UUIDs through one TeamHandler.areAllies
     * overload, and the final check uses the entity overload for every candidate.
     */
    private static boolean isValidTarget(class_1309 candidate, class_1309 shooter) {
        if (!candidate.method_5805() || candidate == shooter) return false;
        if (candidate.method_5722(shooter)) return false;
        if (candidate instanceof class_3222 otherPlayer
                && TeamHandler.areAllies(shooter.method_5667(), otherPlayer.method_5667())) return false;
        if (TeamHandler.areAllies(shooter, candidate)) return false;
        return true;
    }

    // ── Server tick ───────────────────────────────────────────────────
    public static void tick(MinecraftServer server) {
        // A lock that lands this tick calls applyRedGlow, which stores an expiry 200 ticks ahead.
        // tickGlowExpiry running afterwards on the same tick therefore never clears that new glow.
        tickLockedArrows(server);
        tickGlowExpiry(server);
    }

    // Steers locked arrows toward their target and triggers the landing effect.
    private static void tickLockedArrows(MinecraftServer server) {
        if (LOCKED_ARROWS.isEmpty()) return;

        // Iterates a snapshot of the keys, so entries can be removed inside the loop, and locks
        // added by onArrowFired meanwhile do not disturb this pass.
        for (UUID arrowId : List.copyOf(LOCKED_ARROWS.keySet())) {
            class_1665 arrow = null;
            class_3218 world = null;

            // The arrow's world is not stored, so every loaded world is searched by UUID and the
            // first match wins. The target is then looked up only in that same world, so a target
            // in another world counts as lost and the lock is dropped.
            for (class_3218 sw : server.method_3738()) {
                if (sw.method_14190(arrowId) instanceof class_1665 a) {
                    arrow = a;
                    world = sw;
                    break;
                }
            }
            // Remove lost arrows.
            if (arrow == null || arrow.method_31481()) {
                LOCKED_ARROWS.remove(arrowId);
                continue;
            }

            Lock lock = LOCKED_ARROWS.get(arrowId);
            class_1297 targetEntity = world.method_14190(lock.targetId());
            if (!(targetEntity instanceof class_1309 target) || !target.method_5805()) {
                LOCKED_ARROWS.remove(arrowId);
                continue;
            }

            // When the arrow lands → red glow + impact particles + sound.
            boolean stuck = arrow.method_24828() || arrow.method_18798().method_1027() < 0.0025;
            // Squared distance below HIT_RADIUS_SQ means about 1.22 blocks. Either this or the
            // slow-speed test above ends the lock; speed under 0.05 per tick gives the 0.0025
            // squared threshold.
            boolean reachedTarget = arrow.method_5858(target) < HIT_RADIUS_SQ;

            // The lock entry is removed before the effect runs, so each arrow triggers the landing
            // effect at most once. A stuck arrow is then discarded; one near its target flies on to hit.
            if (stuck || reachedTarget) {
                LOCKED_ARROWS.remove(arrowId);
                onLockedArrowLanded(world, target);
                if (stuck && !arrow.method_31481()) arrow.method_31472();
                continue;
            }

            steerTowardsTarget(arrow, target);
        }
    }

    /**
     * Replaces the velocity outright instead of blending it, so the arrow turns fully toward the
     * target's mid-height every tick. Speed is kept but never drops below 1.5: an arrow moving at
     * 0.8 per tick is pushed to 1.5, and one at 2.4 keeps 2.4.
     */
    private static void steerTowardsTarget(class_1665 arrow, class_1309 target) {
        // current motion
        class_243 currentMotion = arrow.method_18798();
        // speed
        double speed = Math.max(currentMotion.method_1033(), 1.5);
        // Aim at the middle of the target's body
        class_243 targetCenter = target.method_19538().method_1031(0, target.method_17682() / 2.0, 0);
        // New normalized direction towards the target
        class_243 toTarget = targetCenter.method_1020(arrow.method_19538()).method_1029();
        // we set the new vector forward into the target, multiplying with the keeping speed.
        class_243 newMotion = toTarget.method_1021(speed);
        arrow.method_18799(newMotion);
        arrow.field_6037 = true;
        // Update pitch/yaw so the arrow sprite remains correct visually
        float yaw = (float) Math.toDegrees(Math.atan2(newMotion.field_1352, newMotion.field_1350));
        // Yaw is atan2(x, z), so motion (1, 0, 0) gives 90 degrees. Pitch is the angle above the
        // horizontal plane, so motion (0, 1, 1) gives 45.
        float pitch = (float) (Math.toDegrees(
                Math.atan2(newMotion.field_1351, Math.sqrt(newMotion.field_1352 * newMotion.field_1352 + newMotion.field_1350 * newMotion.field_1350))));
        arrow.method_36456(yaw);
        arrow.method_36457(pitch);
        arrow.field_5982 = yaw;
        arrow.field_6004 = pitch;
    }

    /**
     * Landing effect for a lock: glow, then 20 particles at half the target's height and a sound
     * at its block position, all in the arrow's world.
     */
    private static void onLockedArrowLanded(class_3218 world, class_1309 target) {
        applyRedGlow(world, target);
        world.method_14199(class_2398.field_11205,
            target.method_23317(), target.method_23323(0.5), target.method_23321(),
            20, 0.3, 0.3, 0.3, 0.05);

        world.method_8396(null, target.method_24515(),
                class_3417.field_15224, class_3419.field_15248,
                1.0f, 1.2f);
    }

    /**
     * Allied targets get nothing. Otherwise the glow is always applied, and a 30% roll places a
     * bolt at the target's position. The 6 damage goes through WeaponTuState.damageWithNotify with
     * the shooter as source, but only when the bolt entity was actually created.
     */
    public static void onArrowHitEntity(class_3218 world, class_3222 shooter, class_1309 target) {
        if (TeamHandler.areAllies(shooter, target)) return;
        applyRedGlow(world, target);

        if (world.field_9229.method_43057() < THUNDER_CHANCE) {
            class_1538 bolt = class_1299.field_6112.method_5883(world);
            if (bolt != null) {
                bolt.method_29495(target.method_19538());
                bolt.method_29498(true);
                world.method_8649(bolt);
                 WeaponTuState.damageWithNotify(target,
                         world.method_48963().method_48809(), 6.0f, shooter);
            }
        }
    }

    // Apply a 10s glow effect

    private static void applyRedGlow(class_3218 world, class_1309 target) {
        // Apply the vanilla glowing effect for the outline.
        target.method_6092(new class_1293(
                class_1294.field_5912, GLOW_DURATION_TICKS, 0, false, false));

        // Entities that already have a scoreboard team keep it; only teamless targets get the red glow team.
        if (target.method_5781() != null) return;

        // The team color turns the glow outline red.
        class_269 scoreboard = world.method_14170();
        // The team is looked up by name on every call and created once per scoreboard. Its color
        // and the two flags are set only at creation, so editing them here does not change a team
        // that already exists.
        class_268 team = scoreboard.method_1153(GLOW_TEAM);
        if (team == null) {
            team = scoreboard.method_1171(GLOW_TEAM);
            team.method_1141(class_124.field_1061);
            team.method_1135(true);
            team.method_1143(true);
        }

        // Assign the target to the team.
        scoreboard.method_1172(target.method_5820(), team);
        // Only teamless targets reach this line. A second hit while the target is still on the
        // glow team refreshes the effect but not this expiry, so membership ends 200 ticks after
        // the hit that joined it.
        GLOWING_UNTIL.put(target.method_5667(), (long) world.method_8503().method_3780() + GLOW_DURATION_TICKS);
    }

    // Removes scoreboard-team assignments whose 10s timer has expired.

    private static void tickGlowExpiry(MinecraftServer server) {
        // An entry is processed once the server tick reaches its stored value. The entry is
        // dropped before the worlds are searched, so an entity found in no world is not retried
        // later.
        if (GLOWING_UNTIL.isEmpty()) return;
        long now = server.method_3780();

        for (UUID entityId : List.copyOf(GLOWING_UNTIL.keySet())) {
            Long expireTick = GLOWING_UNTIL.get(entityId);
            // A null value covers a key removed between the snapshot and this read.
            if (expireTick == null || now < expireTick) continue;

            GLOWING_UNTIL.remove(entityId);

    for (class_3218 sw : server.method_3738()) {
                class_1297 entity = sw.method_14190(entityId);
                if (entity == null) continue;

                class_269 scoreboard = sw.method_14170();
                String scoreHolder = entity.method_5820(); // holder name used when joining the team
                class_268 currentTeam = scoreboard.method_1164(scoreHolder);

                // Only a membership in the glow team is removed. If the entity has since joined
                // another team, that team is left untouched.
                if (currentTeam != null && GLOW_TEAM.equals(currentTeam.method_1197())) {
                    scoreboard.method_1157(scoreHolder, currentTeam);
                }
                break; // entity lives in this world only
            }
        }
    }
}

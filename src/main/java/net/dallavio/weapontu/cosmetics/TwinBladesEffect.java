/*
 * Runs a scripted kill animation on the server, one tick at a time. play queues an Instance in a
 * shared list, and tick() advances every queued instance and drops each one once it reports it is
 * done. Each Instance keeps the victim clone pinned and spawns a second clone as the killer. Every
 * tick it moves that killer along a fixed timeline of phases: approach, a 16-hit flurry, retreat,
 * charge, thrust, hold and pull. It also spawns short-lived slash display entities and fires
 * particles and sounds at set ages. restoreAll tears down every running instance at once.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Twin Blades kill effect: the killer appears, performs a VERY FAST slash
 * flurry around the mob, backs off, then charges in and stabs it through the
 * chest, pulls the blade back out and vanishes as the mob falls.
 */
public final class TwinBladesEffect {
    /**
     * Only static members are used; instances are never created.
     */
    private TwinBladesEffect() {}

    /**
     * Must equal SEQUENCE.length and GAPS.length + 1, because hitT, spots and SEQUENCE are all
     * indexed up to HITS - 1, and computeKillerPos reads spots[15] directly.
     */
    private static final int HITS = 16;
    /** Gaps between consecutive hits (in ticks): a short blistering flurry. */
    private static final int[] GAPS = {9, 9, 8, 8, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5, 4};
    /**
     * Age of the first hit; ages 2 to 9 before it are the approach run.
     */
    private static final int FIRST_HIT = 10;

    /**
     * Also reused in hit() as the height of each impact above the base, so changing it moves the
     * flashes vertically too.
     */
    private static final double HIT_RADIUS = 1.15;   // radius of the strike-point spiral
    /**
     * Height of the stab, the drips and the bursts above origin.
     */
    private static final double CHEST = 1.15;        // chest height above the base

    /**
     * Slash type for each hit index; any value other than 0, 1 or 2 takes the default branch in
     * hit().
     */
    private static final int[] SEQUENCE = {0, 1, 2, 3, 1, 0, 2, 3, 1, 2, 0, 3, 2, 1, 0, 1};
    // types: 0 vertical (top -> down), 1 horizontal stab, 2 diagonal, 3 drop upward

    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    /**
     * Shared by all instances for strike spiral phase, impact jitter and particle spread.
     */
    private static final Random RNG = new Random();

    /**
     * Same as the four-argument form with no killer, so the slasher falls back to the victim
     * clone's skin.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        play(world, pos, clone, null);
    }

    /** Starts the effect. {@code killer} made the kill — used to skin the slasher; may be null. */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone,
            class_1309 killer) {
        // Nothing happens until the next tick() call, which advances the new instance to age 1.
        ACTIVE.add(new Instance(world, pos, clone, killer));
    }

    /**
     * Each call advances every running instance by exactly one step of its timeline.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            // Removing during the loop is allowed because CopyOnWriteArrayList iterates over a
            // snapshot.
            if (in.tick()) ACTIVE.remove(in);
        }
    }

    /** Finalises every running instance so nothing is left. */
    public static void restoreAll() {
        // cleanup discards whatever entities each instance still holds, so instances stopped
        // mid-animation leave nothing behind.
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /** One impact flash. {@code age} counts up; the entity steps through the slash
     *  animation frames, then is discarded. */
    private static final class Slash {
        /**
         * Not final; stepSlashes and cleanup both act on it.
         */
        class_8113.class_8122 entity;
        int age = 0;
        final float roll;
        Slash(class_8113.class_8122 entity, float roll) {
            this.entity = entity; this.roll = roll;
        }
    }

    /**
     * One running effect. All timing is measured in age, which counts ticks from 1 on the first
     * tick().
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_1309 killer;
        final Vector3f origin;        // mob base, floor level
        final Vector3f forward;       // horizontal direction the mob faces
        final float yawRad;
        final class_2680 groundState;
        /**
         * Ages at which each hit fires; with the current GAPS they run 10, 19, 28, 36 … 104, 108.
         */
        final int[] hitT = new int[HITS];
        final Vector3f[] spots = new Vector3f[HITS];
        /**
         * Phase boundaries, all offsets from lastHit. With lastHit = 108 they are 119, 125, 128,
         * 142, 146, 146, 168 and 176.
         */
        final int lastHit, RETREAT_END, CHARGE_END, THRUST_END, HOLD_END, PULL_END,
                FALL, VANISH, END;
        final Vector3f retreatPos, stabPos, pullPos;
        /** A clone of the killer that does the whole dance. */
        CompanionEntity killerClone;
        final List<Slash> slashes = new ArrayList<>();
        /** Killer rig position. */
        final Vector3f killerPos = new Vector3f();
        /**
         * Position from the previous tick, used only to measure movement speed for the afterimage
         * trail.
         */
        final Vector3f lastKillerPos = new Vector3f();
        /** Nudge given to the mob on each landing slash (it staggers under blows). */
        Vector3f jitter = new Vector3f();
        /**
         * Starts at 99 so no shake offset applies until the first hit resets it to 0.
         */
        int jitterAge = 99;
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone, class_1309 killer) {
            this.world = world;
            this.clone = clone;
            this.killer = killer;

            // Snap the base onto solid ground near the death spot.
            double groundY = pos.field_1351;
            // The 0.2 lift keeps a position sitting just under a block top from rounding into the
            // block below.
            var base = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            // Fallback ground block when no position in the loop passes the method_26206 test;
            // groundY then stays at the death height.
            var gs = world.method_8320(base.method_10074());
            for (int i = 0; i <= 2; i++) {
                var p = base.method_10087(i);
                // Stops probing once below the world's minimum height.
                if (p.method_10264() < world.method_31607()) break;
                var s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) {
                    // +1 places the base on top of the qualifying block rather than inside it.
                    groundY = p.method_10264() + 1;
                    gs = s;
                    break;
                }
            }
            this.groundState = gs;
            this.origin = new Vector3f((float) pos.field_1352, (float) groundY, (float) pos.field_1350);

            // Without a victim clone the facing is random, so forward and the retreat, stab and
            // pull positions change from run to run.
            double yawDeg = clone != null ? clone.method_36454() : RNG.nextDouble() * 360.0;
            this.yawRad = (float) Math.toRadians(yawDeg);
            // Turns yaw into a horizontal unit vector: yaw 0 gives (0, 0, 1) and yaw 90 degrees
            // gives (-1, 0, 0).
            this.forward = new Vector3f(-(float) Math.sin(yawRad), 0, (float) Math.cos(yawRad));

            if (clone != null) {
                // The victim is moved onto the snapped groundY so it stands at origin.
                clone.method_5808(pos.field_1352, groundY, pos.field_1350, (float) yawDeg, 0);
                clone.method_5875(true);   // pin it during the beatdown
            }

            // Strike points: an evenly-spread spiral around the torso.
            int t = FIRST_HIT;
            // Random starting angle, so the spiral's orientation differs every run.
            double phi = RNG.nextDouble() * Math.PI * 2.0;
            for (int i = 0; i < HITS; i++) {
                hitT[i] = t;
                // GAPS has only 15 entries, so the final hit adds no gap. t ends as 10 + 98 = 108.
                if (i < GAPS.length) t += GAPS[i];
                double a = phi + i * 2.39996;  // golden angle -> even spread
                spots[i] = new Vector3f(origin).add(
                        (float) (Math.cos(a) * HIT_RADIUS), 0f,
                        (float) (Math.sin(a) * HIT_RADIUS));
            }
            // With the current GAPS this is 108, and every later phase is offset from it.
            lastHit = hitT[HITS - 1];
            // Retreat fast, charge almost instantly, hold the stab for a heartbeat,
            // then pull the blade out.
            RETREAT_END = lastHit + 11;
            // Ages 120 to 125 are the wind-up, where the killer waits at retreatPos.
            CHARGE_END = lastHit + 17;
            // The thrust covers ages 126 to 128, so it lands in three ticks.
            THRUST_END = lastHit + 20;
            HOLD_END = lastHit + 34;
            PULL_END = lastHit + 38;
            // The collapse status is sent on the same tick the pull ends.
            FALL = lastHit + 38;
            VANISH = lastHit + 60;
            END = lastHit + 68;

            // All three points lie on the mob's forward axis, so the finisher comes straight in
            // from the front.
            retreatPos = new Vector3f(origin).add(new Vector3f(forward).mul(4.0f));
            stabPos = new Vector3f(origin).add(new Vector3f(forward).mul(1.0f));
            pullPos = new Vector3f(origin).add(new Vector3f(forward).mul(1.7f));   // yanking the blade out

            // Starts 7 blocks beyond the first strike point, on the line running out from origin
            // through spots[0]. spots[0] is HIT_RADIUS from origin horizontally, so normalize
            // never sees a zero vector.
            killerPos.set(spots[0]).add(new Vector3f(spots[0]).sub(origin).normalize().mul(7.0f));
            lastKillerPos.set(killerPos);
        }

        /** @return true when this effect is finished. */
        boolean tick() {
            // Position is computed before spawning, so the killer appears at the current approach
            // point with a matching facing.
            age++;
            computeKillerPos();

            // The killer spawns at age 2, when the approach fraction is still 0, so it stands the
            // full 7 blocks out.
            if (age >= 2 && killerClone == null) spawnKiller();
            if (killerClone != null) poseKiller();

            stepHits();
            stepSlashes();
            stepVictim();
            stepFinal();

            // At END (176 with current values) cleanup discards anything still alive, and the
            // caller removes this instance.
            if (age >= END) {
                cleanup();
                return true;
            }
            return false;
        }

        void computeKillerPos() {
            lastKillerPos.set(killerPos);
            // Approach: p = (age - 2) / 7, so age 2 stays 7 blocks out, age 5 eases to about 2.3
            // blocks out (1 - ease(3/7) ≈ 0.33), and age 9 arrives at spots[0]. Age 1 clamps to 0.
            if (age <= hitT[0] - 1) {
                // Approach: close in from 7 blocks out to the first strike point.
                double p = clamp((age - 2) / 7.0);
                killerPos.set(new Vector3f(spots[0]).add(
                        new Vector3f(spots[0]).sub(origin).normalize().mul(
                                7.0f * (float) (1.0 - ease(p)))));
                return;
            }
            // Through age lastHit + 1 (109), the killer hops between strike points.
            if (age <= lastHit + 1) {  // a very fast flurry between the strike points
                int i = 0;
                while (i < HITS - 1 && age >= hitT[i + 1] + 1) i++;
                if (i < HITS - 1 && age > hitT[i] + 1) {
                    // The killer waits at spots[i] for two ticks, then dashes over the gap minus
                    // three ticks. For hits at 10 and 19, dash = 6, so it moves during ages 12 to
                    // 17 and rests on spots[1] at 18 and 19. A 4-tick gap gives dash = 1.
                    double dash = Math.max(1, hitT[i + 1] - 2 - (hitT[i] + 1));
                    double u = (age - (hitT[i] + 1)) / dash;
                    killerPos.set(new Vector3f(spots[i]).lerp(spots[i + 1], (float) smooth(u)));
                } else {
                    killerPos.set(spots[i]);
                }
                return;
            }
            // Retreat: the fraction is (age - 111) / 8, so ages 110 and 111 stay on the last
            // strike point, and age 119 reaches retreatPos.
            if (age <= RETREAT_END) {
                double u = ease(clamp((age - (lastHit + 3)) / (double) (RETREAT_END - (lastHit + 3))));
                // Hard-coded to the last strike point, which is only correct while HITS is 16.
                killerPos.set(new Vector3f(spots[15]).lerp(retreatPos, (float) u));
                return;
            }
            if (age <= CHARGE_END) { killerPos.set(retreatPos); return; }
            if (age <= THRUST_END) {   // the thrust
                // u squared accelerates into the target: about 1/9, 4/9 and 1 of the way at ages
                // 126, 127 and 128.
                double u = clamp((age - CHARGE_END) / (double) (THRUST_END - CHARGE_END));
                killerPos.set(new Vector3f(retreatPos).lerp(stabPos, (float) (u * u)));
                return;
            }
            if (age <= HOLD_END) { killerPos.set(stabPos); return; }
            // Pull-out: eased over ages 143 to 146, after which the killer rests at pullPos until
            // it vanishes.
            double u = ease(clamp((age - HOLD_END) / (double) (PULL_END - HOLD_END)));
            killerPos.set(new Vector3f(stabPos).lerp(pullPos, (float) u));
        }

        /** Spawn the dagger wielder — a clone wearing twin blades. */
        void spawnKiller() {
            killerClone = new CompanionEntity(ModEntities.COMPANION, world);
            killerClone.method_5875(true);
            killerClone.method_5977(true);
            killerClone.method_5684(true);
            killerClone.method_5803(true);
            killerClone.method_5880(false);
            killerClone.method_5780("killeffect_twin_blades_killer");

            // Skin source order: the player killer, then a companion killer, then the victim
            // clone. With none of these the skin is left unset.
            if (killer instanceof class_3222 sp) {
                // Killed by a player: the slasher wears their skin and armour.
                killerClone.setSkinUuid(sp.method_5667());
                killerClone.method_5673(class_1304.field_6169,
                        sp.method_6118(class_1304.field_6169).method_7972());
                killerClone.method_5673(class_1304.field_6174,
                        sp.method_6118(class_1304.field_6174).method_7972());
                killerClone.method_5673(class_1304.field_6172,
                        sp.method_6118(class_1304.field_6172).method_7972());
                killerClone.method_5673(class_1304.field_6166,
                        sp.method_6118(class_1304.field_6166).method_7972());
            } else if (killer instanceof CompanionEntity bot) {
                // Killed by a companion: copy its skin and armour.
                killerClone.setSkinUuid(bot.getSkinUuid().orElse(bot.method_5667()));
                killerClone.method_5673(class_1304.field_6169,
                        bot.method_6118(class_1304.field_6169).method_7972());
                killerClone.method_5673(class_1304.field_6174,
                        bot.method_6118(class_1304.field_6174).method_7972());
                killerClone.method_5673(class_1304.field_6172,
                        bot.method_6118(class_1304.field_6172).method_7972());
                killerClone.method_5673(class_1304.field_6166,
                        bot.method_6118(class_1304.field_6166).method_7972());
            } else if (clone != null) {
                // Otherwise fall back to the victim clone's skin.
                killerClone.setSkinUuid(clone.getSkinUuid().orElse(clone.method_5667()));
            }
            // Both equipment slots field_6173 and field_6171 get their own fresh TWIN_BLADES
            // stack.
            killerClone.method_5673(class_1304.field_6173,
                    new class_1799(ModItems.TWIN_BLADES));
            killerClone.method_5673(class_1304.field_6171,
                    new class_1799(ModItems.TWIN_BLADES));
            var look = new Vector3f(origin).sub(killerPos);
            // Inverse of the forward formula, so the yaw points from killerPos toward origin.
            float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
            killerClone.method_5808(killerPos.x, killerPos.y, killerPos.z, yaw, 0);
            killerClone.method_5847(yaw);
            killerClone.method_5636(yaw);
            world.method_8649(killerClone);
            world.method_14199(class_2398.field_11204,
                    killerPos.x, killerPos.y + 0.3, killerPos.z, 20, 0.5, 0.2, 0.5, 0.1);
        }

        /** Drive the clone's position and facing by hand every tick. */
        void poseKiller() {
            // Once the killer has vanished this returns early every tick, so the vanish burst can
            // fire only once.
            if (killerClone == null || !killerClone.method_5805()) return;
            Vector3f toOrigin = new Vector3f(origin).sub(killerPos);
            float yaw = (float) Math.toDegrees(Math.atan2(-toOrigin.x, toOrigin.z));
            float pitch = 0f;
            // Pitch 10 applies from the wind-up through the hold, ages 120 to 142.
            if (age > RETREAT_END && age <= HOLD_END) pitch = 10f;  // chin down, facing the mob
            killerClone.method_5808(killerPos.x, killerPos.y, killerPos.z, yaw, pitch);
            killerClone.method_5847(yaw);
            killerClone.method_5636(yaw);
            // Velocity is zeroed every tick so only the hand-set position moves the clone.
            killerClone.method_18800(0, 0, 0);

            // Afterimage trail while it moves.
            float speed = new Vector3f(killerPos).sub(lastKillerPos).length();
            // More than 0.25 blocks moved since last tick, on even ages only, so slow approach
            // ticks leave no trail.
            if (speed > 0.25f && age % 2 == 0) {
                world.method_14199(class_2398.field_11207,
                        killerPos.x, killerPos.y + 1.0, killerPos.z,
                        2, 0.15, 0.4, 0.15, 0.01);
            }
            if (age >= VANISH) {
                if (age == VANISH) {
                    world.method_14199(class_2398.field_11207,
                            killerPos.x, killerPos.y + 1.0, killerPos.z, 40, 0.4, 0.8, 0.4, 0.15);
                }
                if (killerClone != null) { killerClone.method_31472(); killerClone = null; }
            }
        }

        void stepHits() {
            for (int i = 0; i < HITS; i++) {
                // hitT is strictly increasing, so at most one hit fires per tick.
                if (age == hitT[i]) hit(i);
            }
        }

        void hit(int i) {
            // The impact point ignores spots[i]: it sits within ±0.175 of origin horizontally and
            // 0.9 to 1.4 above it.
            var where = new Vector3f(origin).add(
                    (float) (RNG.nextDouble() - 0.5) * 0.35f,
                    (float) (HIT_RADIUS + (RNG.nextDouble() - 0.5) * 0.5),
                    (float) (RNG.nextDouble() - 0.5) * 0.35f);

            // Jittered slash direction per type — each hit looks unique.
            double degrees;
            switch (SEQUENCE[i]) {
                case 0 -> degrees = 90 + (RNG.nextDouble() - 0.5) * 20;      // vertical
                // For types 1 to 3 the parity of i mirrors the angle. For example, hit 2 is type
                // 2, so it centres on -42 degrees, and hit 7 is type 3 with odd i, so it centres
                // on -130 degrees.
                case 1 -> degrees = (i % 2 == 0 ? 8 : -8)
                        + (RNG.nextDouble() - 0.5) * 16;                      // horizontal stab
                case 2 -> degrees = (i % 2 == 0 ? -42 : 42)
                        + (RNG.nextDouble() - 0.5) * 16;                      // diagonal
                default -> degrees = (i % 2 == 0 ? 130 : -130)
                        + (RNG.nextDouble() - 0.5) * 16;                      // uppercut
            }
            float roll = (float) Math.toRadians(degrees);

            // Each hit spawns its own display entity, which stepSlashes animates and discards
            // after six ticks.
            var slash = new class_8113.class_8122(class_1299.field_42456, world);
            slash.method_48897(slashStack(0));
            slash.method_5814(where.x, where.y, where.z);
            slash.method_48847(class_8113.class_8114.field_42409);
            slash.method_48849(slashXf(roll, 0.9f));
            slash.method_5780("killeffect_twin_blades");
            world.method_8649(slash);
            slashes.add(new Slash(slash, roll));

            world.method_14199(class_2398.field_11205,
                    where.x, where.y, where.z, 14, 0.25, 0.3, 0.25, 0.35);
            world.method_14199(class_2398.field_11208,
                    where.x, where.y, where.z, 8, 0.25, 0.3, 0.25, 0.3);
            world.method_14199(class_2398.field_11209,
                    where.x, where.y, where.z, 2, 0.2, 0.2, 0.2, 0.1);
            world.method_14199(new class_2388(class_2398.field_11217,
                            class_2246.field_10002.method_9564()),
                    where.x, where.y, where.z, 6, 0.2, 0.25, 0.2, 0.12);

            class_2338 bp = class_2338.method_49637(where.x, where.y, where.z);
            // Pitch rises with each hit, from 0.9 on the first hit to 1.575 on the sixteenth.
            float pitch = 0.9f + i * 0.045f;
            // Three sounds rotate by i % 3.
            world.method_8396(null, bp, i % 3 == 0
                            ? class_3417.field_14840
                            : (i % 3 == 1 ? class_3417.field_14706
                                          : class_3417.field_15016),
                    class_3419.field_15248, 1.2f, pitch);

            if (killerClone != null && killerClone.method_5805()) {
                // Even hits use field_5808 and odd hits use field_5810, so the two hands
                // alternate.
                killerClone.method_6104(i % 2 == 0
                        ? class_1268.field_5808
                        : class_1268.field_5810);
            }
            if (clone != null && clone.method_5805()) world.method_8421(clone, (byte) 2);

            // The push points from the strike point through origin, so the victim staggers away
            // from the killer.
            Vector3f away = new Vector3f(origin).sub(spots[i]);
            away.y = 0;
            // The guard prevents normalizing a zero vector into NaN.
            if (away.lengthSquared() > 0) away.normalize();
            jitter = away.mul(0.14f);
            jitterAge = 0;
        }

        void stepSlashes() {
            // Iterating backwards keeps the indices valid while entries are removed.
            for (int i = slashes.size() - 1; i >= 0; i--) {
                Slash s = slashes.get(i);
                s.age++;
                // Also drops flashes whose entity is no longer alive.
                if (s.age >= 6 || !s.entity.method_5805()) {
                    s.entity.method_31472();
                    slashes.remove(i);
                    continue;
                }
                // Advance the animation: swap the frame on the same entity.
                s.entity.method_48897(slashStack(Math.min(7, s.age * 8 / 6)));
                // The scale grows by 0.06 per tick, from 0.96 at age 1 to 1.2 at age 5.
                s.entity.method_48849(slashXf(s.roll, 0.9f + s.age * 0.06f));
                s.entity.method_52524(1);
                s.entity.method_52525(0);
            }
        }

        class_1799 slashStack(int frame) {
            var st = new class_1799(ModItems.TWIN_BLADES_SLASH);
            // Stores frame + 1, so frame 0 is written as 1.
            st.method_57379(class_9334.field_49637, new class_9280(frame + 1));
            return st;
        }

        class_4590 slashXf(float roll, float scale) {
            // Zero translation, a rotation of roll about Z, a uniform scale and an identity second
            // rotation.
            return new class_4590(
                    new Vector3f(), new Quaternionf().rotationZ(roll),
                    new Vector3f(scale, scale, scale), new Quaternionf());
        }

        void stepVictim() {
            if (clone == null || !clone.method_5805()) return;
            // From FALL on, the victim is no longer re-pinned.
            if (age >= FALL) return;
            // The mob shivers under the blades — a short rattle after each hit.
            jitterAge++;
            Vector3f off = jitterAge < 3 ? new Vector3f(jitter).mul(1.0f - jitterAge / 3.0f)
                    : new Vector3f();
            // The victim is re-placed at origin every tick, keeping its current yaw with pitch 0.
            clone.method_5808(origin.x + off.x, origin.y, origin.z + off.z,
                    clone.method_36454(), 0);
            clone.method_18800(0, 0, 0);
        }

        void stepFinal() {
            // --- Wind-up: faint spirals around the killer. ---
            if (age > RETREAT_END && age <= CHARGE_END && age % 2 == 0) {
                // An angle in radians that advances 1.8 per even tick, scattering the spiral
                // points around a 0.7-block circle.
                double a = age * 0.9;
                world.method_14199(class_2398.field_11207,
                        killerPos.x + Math.cos(a) * 0.7, killerPos.y + 1.2, killerPos.z + Math.sin(a) * 0.7,
                        1, 0.05, 0.05, 0.05, 0.01);
                world.method_14199(class_2398.field_11208, killerPos.x, killerPos.y + 1.2, killerPos.z,
                        3, 0.5, 0.4, 0.5, 0.1);
            }
            // --- The finisher: wind-up and thrust. ---
            if (age == RETREAT_END + 2) {
                world.method_8396(null, class_2338.method_49637(killerPos.x, killerPos.y, killerPos.z),
                        class_3417.field_14703, class_3419.field_15248, 1.5f, 1.6f);
            }
            if (age == CHARGE_END) {
                world.method_8396(null, class_2338.method_49637(killerPos.x, killerPos.y, killerPos.z),
                        class_3417.field_14706, class_3419.field_15248, 1.6f, 0.5f);
            }
            // Streaming trail during the thrust.
            if (age > CHARGE_END && age <= THRUST_END) {
                world.method_14199(class_2398.field_11205,
                        killerPos.x, killerPos.y + 1.2, killerPos.z, 6, 0.1, 0.1, 0.1, 0.1);
            }
            if (age == THRUST_END) {
                // The stab lands: burst, crits and impact sounds.
                stab();
                if (killerClone != null && killerClone.method_5805()) killerClone.method_6104(class_1268.field_5808);
            }
            // Runs on ages that are multiples of 3 from 129 to 144. Count is 0, so the offset
            // arguments carry the downward direction.
            if (age > THRUST_END && age < PULL_END && age % 3 == 0) {
                // Drips from the wound on both sides of the blade.
                class_2388 block =
                        new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564());
                // These drips sit 0.3 behind origin, on the far side from the killer.
                world.method_14199(block, origin.x - forward.x * 0.3, origin.y + CHEST - 0.1,
                        origin.z - forward.z * 0.3, 0, 0, -0.25, 0, 0.5);
                world.method_14199(block, origin.x + forward.x * 0.2, origin.y + CHEST - 0.1,
                        origin.z + forward.z * 0.2, 0, 0, -0.25, 0, 0.5);
            }
            if (age == HOLD_END) {
                // The blade is pulled out.
                burst(0.7);
            }

            // --- The victim collapses and vanishes. ---
            if (clone != null && clone.method_5805()) {
                // Runs at ages 132, 136 and 140.
                if (age > THRUST_END && age < HOLD_END && age % 4 == 0) {
                    world.method_8421(clone, (byte) 2);  // recoil flinch from the blows
                }
                if (age == FALL) world.method_8421(clone, (byte) 3);
                if (age == FALL + 12) {
                    // The dust offset uses (cos yaw, sin yaw), not the forward vector.
                    double bx = Math.cos(yawRad), bz = Math.sin(yawRad);
                    world.method_14199(new class_2388(class_2398.field_11217, groundState),
                            origin.x + bx * 0.9, origin.y + 0.1, origin.z + bz * 0.9, 20, 0.5, 0.05, 0.5, 0.08);
                    world.method_8396(null, class_2338.method_49637(origin.x, origin.y, origin.z),
                            class_3417.field_15156, class_3419.field_15248, 1.5f, 0.6f);
                }
                // The victim is discarded at age 174, two ticks before END.
                if (age == VANISH + 6) {
                    world.method_14199(class_2398.field_23114, origin.x, origin.y + 0.4, origin.z,
                            18, 0.4, 0.2, 0.4, 0.05);
                    clone.method_31472();
                }
            }
        }

        /** The stab lands: a burst of particles, impact sounds and a flinch. */
        void stab() {
            // With power 1.0, the burst emits 70 particles; the pull at HOLD_END uses 0.7, which
            // gives 49.
            burst(1.0);
            world.method_14199(class_2398.field_11236,
                    origin.x, origin.y + CHEST, origin.z, 1, 0, 0, 0, 0);
            // Crits bursting out the back of the victim.
            world.method_14199(class_2398.field_11205, origin.x - forward.x * 0.6,
                    origin.y + CHEST, origin.z - forward.z * 0.6, 30, 0.2, 0.3, 0.2, 0.5);
            class_2338 bp = class_2338.method_49637(origin.x, origin.y + CHEST, origin.z);
            world.method_8396(null, bp, class_3417.field_15016,
                    class_3419.field_15248, 2.0f, 0.55f);
            world.method_8396(null, bp, class_3417.field_14840,
                    class_3419.field_15248, 1.8f, 0.5f);
            world.method_8396(null, bp, class_3417.field_14833,
                    class_3419.field_15248, 1.0f, 1.5f);
            if (clone != null && clone.method_5805()) world.method_8421(clone, (byte) 2);
        }

        /** A spray of block particles from the chest. */
        void burst(double power) {
            class_2388 block =
                    new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564());
            for (int k = 0; k < 70 * power; k++) {
                // With forward pointing toward the killer's side, -1 throws particles away from
                // the killer three times out of four.
                double d = RNG.nextDouble() < 0.75 ? -1.0 : 1.0;  // mostly out the back
                double spd = RNG.nextDouble() * 0.55;
                // Count is 0, so each call emits one particle. The offset fields hold a jittered
                // direction and spd scales it.
                world.method_14199(block, origin.x, origin.y + CHEST, origin.z,
                        0, forward.x * d + (RNG.nextDouble() - 0.5) * 0.8,
                        (RNG.nextDouble() - 0.3) * 0.7,
                        forward.z * d + (RNG.nextDouble() - 0.5) * 0.8, spd);
            }
        }

        /**
         * Each entity is checked before discard, so an entity already removed earlier in the
         * timeline is skipped.
         */
        void cleanup() {
            if (killerClone != null && killerClone.method_5805()) {
                killerClone.method_31472();
                killerClone = null;
            }
            for (Slash s : slashes) if (s.entity != null && s.entity.method_5805()) s.entity.method_31472();
            slashes.clear();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }

    /**
     * Clamps v into 0 to 1; every easing helper calls this first, so out-of-range phase fractions
     * are safe.
     */
    private static double clamp(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    private static double smooth(double u) {
        u = clamp(u);
        // Smoothstep, 3u² - 2u³: 0.25 gives 0.15625 and 0.5 gives 0.5, with zero slope at both
        // ends.
        return u * u * (3 - 2 * u);
    }

    /** Quick out, slow settle. */
    private static double ease(double u) {
        u = clamp(u);
        // 1 - (1 - u)², so 0.5 gives 0.75 and 0.25 gives 0.4375.
        return 1 - (1 - u) * (1 - u);
    }
}

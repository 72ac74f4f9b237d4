/*
 * Plays a kill effect in which the victim clone shrinks while bats spawn at a point above it and
 * fly away. play queues an Instance, which plays a sound at once; the static tick then advances
 * every instance. Each tick first increments the age, then runs the split phase (ages 1 to 34),
 * the release at 35 and the per-bat flight update. The flight loop places every bat directly along
 * its precomputed curve each tick. An instance ends when all bats are gone after age 34, or at age
 * 110 at the latest; cleanupAll removes all bats and clones at once.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1324;
import net.minecraft.class_1420;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * Bat swarm kill FX.
 *
 * ── Split phase (t1..34) ──────────────────────────────────────────────────
 *  • Bats are born gradually from t8 on at the center and fly outward,
 *    each with its own randomised heading, speed, rise rate and swirl.
 *  • The clone shrinks (scale attribute) as bats leave it, and particles
 *    pulse around the center.
 *
 * ── Release (t35) ────────────────────────────────────────────────────────
 *  • The clone despawns with a particle burst and a sound.
 *
 * ── Flight ───────────────────────────────────────────────────────────────
 *  • Each bat wanders for 40..70 ticks and despawns with a little smoke
 *    puff. The instance finishes when no bat is left, or after t109.
 */
public final class BatSwarmEffect {

    /**
     * Bats are spread over the 27 ticks from SPLIT_START to SPLIT_END inclusive.
     */
    private static final int TOTAL_BATS      = 36;
    private static final int SPLIT_START     = 8;
    private static final int SPLIT_END       = 34;
    private static final int MIN_LIFE        = 40;     // ticks each bat wanders for
    /**
     * Lifetimes are drawn inclusively: 40 + nextInt(31) gives 40 to 70.
     */
    private static final int MAX_LIFE        = 70;

    /**
     * Copy-on-write, so finished instances can be removed during the iteration in tick.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    private BatSwarmEffect() {}

    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    public static void tick() {
        for (var h : ACTIVE) if (h.tick()) ACTIVE.remove(h);
    }

    public static void cleanupAll() {
        for (var h : ACTIVE) h.cleanup();
        ACTIVE.clear();
    }

    /** A single bat's flight plan. Heading, speed, rise rate and curve are
     *  randomised in spawnBat so every bat moves differently from its
     *  neighbours. */
    private static final class Bat {
        class_1420 entity;
        double ang;       // radians, base heading
        double speed;     // horizontal blocks/tick
        double rise;      // base Y drift per tick
        double swirl;     // radians/tick curve
        double phase;     // sin-wave phase offset for vertical bob
        int    spawnAge;  // age at which this bat was born
        int    life;      // ticks the bat wanders before despawning
        /**
         * Horizontal position from the previous tick, used only to derive the facing yaw.
         */
        double lastX, lastZ;
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 center;
        final List<Bat> bats = new ArrayList<>();
        /**
         * Count of bats spawned so far; it drives both the spawn target and the clone's shrink.
         */
        int spawned = 0;
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world  = world;
            this.clone  = clone;
            // Bats start one block above the given position.
            this.center = new class_243(pos.field_1352, pos.field_1351 + 1.0, pos.field_1350);
            world.method_8396(null, class_2338.method_49638(center),
                class_3417.field_14813, class_3419.field_15248, 2.0F, 0.7F);
        }

        /** Returns true when the instance has fully finished (cleanup whole). */
        boolean tick() {
            // Incremented first, so the first tick is age 1 and every phase check below compares
            // against the new age.
            age++;
            var blockPos = class_2338.method_49638(center);

            // ── 1) SPLIT PHASE: slowly birth bats ──────────────────────────
            if (age <= SPLIT_END) {
                if (clone != null && clone.method_5805() && (age % 3) == 0) {
                    world.method_8421(clone, (byte) 2);
                }

                // Spawn bats gradually so they come out on different ticks.
                if (age >= SPLIT_START) {
                    // Cumulative target: round(36 * (age - 7) / 27). Age 8 gives 1, age 9 gives 3
                    // and age 34 gives 36, so one or two bats appear per tick and exactly 36 exist
                    // by the end.
                    int target = (int) Math.round(TOTAL_BATS *
                        (double)(age - SPLIT_START + 1) / (SPLIT_END - SPLIT_START + 1));
                    int prevSpawned = spawned;
                    while (spawned < target) { spawnBat(); spawned++; }
                    // The sound plays only on ticks that spawned a bat and are multiples of 3,
                    // with a random pitch from 0.8 to 1.3.
                    if (spawned > prevSpawned && (age % 3) == 0) {
                        world.method_8396(null, blockPos,
                            class_3417.field_14610, class_3419.field_15248, 1.2F,
                            0.8F + RNG.nextFloat() * 0.5F);
                    }
                }

                // Shrink the clone as bats leave it.
                if (clone != null && clone.method_5805()) {
                    var atkAttr = clone.method_5996(class_5134.field_47760);
                    // Scale falls linearly with bats spawned, floored at 0.05. With 18 bats it is
                    // 1 - 0.95 * 0.5 = 0.525, and with all 36 it is 0.05.
                    if (atkAttr != null) atkAttr.method_6192(Math.max(0.05, 1.0 - 0.95 * spawned / (double) TOTAL_BATS));
                }

                // Particles around the center.
                world.method_14199(class_2398.field_11233,
                    center.field_1352, center.field_1351, center.field_1350,
                    2, 0.3, 0.5, 0.3, 0.02);
                if ((age % 4) == 0) {
                    world.method_14199(class_2398.field_11251,
                        center.field_1352, center.field_1351, center.field_1350,
                        3, 0.4, 0.6, 0.4, 0.02);
                }
            }

            // ── 2) RELEASE: clone despawns with a burst ─────────────────────
            if (age == SPLIT_END + 1) {
                // Runs once at age 35, when the clone is already at its minimum scale.
                if (clone != null && clone.method_5805()) clone.method_31472();
                world.method_14199(class_2398.field_11237,
                    center.field_1352, center.field_1351 - 0.3, center.field_1350,
                    25, 0.4, 0.6, 0.4, 0.04);
                world.method_8396(null, blockPos,
                    class_3417.field_14812, class_3419.field_15248, 1.6F, 0.5F);
            }

            // ── 3) BAT FLIGHT: each wanders off along its own plan ──────────
            boolean anyAlive = false;
            for (var b : bats) {
                if (b.entity == null) continue;
                // Ticks since birth. A bat spawned this tick is placed with alive 0, at the center
                // plus its bob offset.
                int alive = age - b.spawnAge;
                // Despawn when this bat's wander is done.
                if (alive >= b.life) {
                    world.method_14199(class_2398.field_11251,
                        b.entity.method_23317(), b.entity.method_23318(), b.entity.method_23321(),
                        6, 0.15, 0.15, 0.15, 0.02);
                    world.method_14199(class_2398.field_11203,
                        b.entity.method_23317(), b.entity.method_23318(), b.entity.method_23321(),
                        2, 0.1, 0.1, 0.1, 0.01);
                    b.entity.method_31472();
                    b.entity = null;
                    continue;
                }
                // Set only by bats still flying; a bat that despawned this tick does not count.
                anyAlive = true;
                // Wandering kinematics — bat-specific heading + subtle curve.
                double a = b.ang + b.swirl * alive;
                double r = b.speed * alive;
                double x = center.field_1352 + Math.cos(a) * r;
                // Height climbs by rise per tick, plus a ±0.4 sine bob whose period is about 15.7
                // ticks (2π / 0.4).
                double y = center.field_1351 + 0.2 + b.rise * alive + Math.sin(alive * 0.4 + b.phase) * 0.4;
                double z = center.field_1350 + Math.sin(a) * r;
                // Yaw points along the step taken since the previous tick, using the game's
                // convention where yaw 0 faces +Z. The first step is measured from the center.
                float yaw = (float) Math.toDegrees(Math.atan2(-(x - b.lastX), z - b.lastZ));
                b.lastX = x; b.lastZ = z;
                b.entity.method_5808(x, y, z, yaw, 0.0F);
                b.entity.method_5847(yaw);
            }

            // ── 4) END-OF-LIFE: nothing left and the spawn/release beat done ─
            if (age > SPLIT_END && !anyAlive) {
                cleanup();
                return true;
            }
            // Safety net: force-clear after a fixed time rather than leaving
            // residue forever.
            if (age > SPLIT_END + 75) { cleanup(); return true; }
            return false;
        }

        void spawnBat() {
            var b = new Bat();
            // Each bat picks its own direction, speed, vertical rate and
            // curve, so though they all burst outward, they don't share
            // the same trajectory.
            b.ang        = RNG.nextDouble() * Math.PI * 2;
            // Speed is 0.12 to 0.30 blocks per tick, rise is 0.02 to 0.09, and the swirl's sign is
            // chosen at random.
            b.speed      = 0.12 + RNG.nextDouble() * 0.18;
            b.rise       = 0.02 + RNG.nextDouble() * 0.07;
            b.swirl      = (RNG.nextBoolean() ? 1 : -1) * (0.015 + RNG.nextDouble() * 0.03);
            b.phase      = RNG.nextDouble() * Math.PI * 2;
            // Flight time is measured from this tick, so alive is 0 on the birth tick.
            b.spawnAge   = age;
            b.life       = MIN_LIFE + RNG.nextInt(MAX_LIFE - MIN_LIFE + 1);
            b.lastX      = center.field_1352;
            b.lastZ      = center.field_1350;

            // Spawned at the center and tagged. From then on its position comes from the flight
            // loop's direct placement each tick.
            var bat = new class_1420(class_1299.field_6108, world);
            bat.method_5977(true);
            bat.method_5875(true);
            bat.method_5803(true);
            bat.method_5684(true);
            bat.method_5780("killeffect_bat_swarm");
            bat.method_5814(center.field_1352, center.field_1351, center.field_1350);
            world.method_8649(bat);
            b.entity = bat;
            bats.add(b);
        }

        /**
         * Discards every remaining bat, and the clone if it is alive, and returns true in every
         * case.
         */
        boolean cleanup() {
            for (var b : bats) {
                if (b.entity != null) { b.entity.method_31472(); b.entity = null; }
            }
            if (clone != null && clone.method_5805()) clone.method_31472();
            return true;
        }
    }
}

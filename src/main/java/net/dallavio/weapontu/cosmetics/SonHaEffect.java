/*
 * Plays a timed, keyframed visual effect of several dozen spawned entities around a ground point.
 * It also plays sounds, and it removes the given companion clone a few ticks in. play queues an
 * Instance, and an external caller must invoke tick once per game tick to advance every queued
 * instance. Each Instance builds a fixed list of EntityPlans. On each tick it spawns, retransforms
 * and kills those entities at hard-coded ages. It then discards everything left at TOTAL_TICKS.
 * restoreAll force-ends all running effects, so the queue is the only shared state.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SonHaEffect {

    /**
     * Length of one effect in ticks; the latest kill tick in any plan is 79, so every plan has
     * finished its own kill step before the final cleanup at 82.
     */
    private static final int TOTAL_TICKS = 82;

    /**
     * CopyOnWriteArrayList lets tick remove finished instances while iterating, because the loop
     * walks a snapshot; a play call made during tick is only seen on the next tick.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private SonHaEffect() {}

    /**
     * Only queues the effect; nothing is spawned until the first tick call, where age becomes 1
     * and the earliest plan (t0 = 2) waits one more tick.
     */
    public static void play(class_3218 world, class_243 groundPos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, groundPos, clone));
    }

    /**
     * Advances every running instance by one tick and drops those that report completion.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            try {
                if (in.tick()) ACTIVE.remove(in);
            } catch (Exception e) {
                in.cleanup();
                ACTIVE.remove(in);
            }
        }
    }

    /**
     * Immediately discards every live entity and clone of every running effect, regardless of age,
     * then empties the queue.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /**
     * Model numbers stored on each spawned stack through class_9280; PETAL and SPARKLE also change
     * spin and the class_8114 mode chosen in EntityPlan.
     */
    private static final int MOUNTAIN = 1;
    private static final int WATER = 2;
    private static final int WAVE_L = 3;
    private static final int WAVE_R = 4;
    private static final int SPLASH = 5;
    private static final int DROP = 6;
    private static final int PETAL = 7;
    private static final int SPARKLE = 8;
    private static final int SEAL = 9;

    /**
     * A keyframe: at age tick, the entity is given state s with the two calls taking 0 and dur, so
     * dur is how long the change from the previous state lasts.
     */
    private record Key(int tick, int dur, float[] s) {}

    /**
     * Packs one state as translation x, y, z, then horizontal scale (used for both x and z),
     * vertical scale, then rotation in degrees.
     */
    private static float[] S(float tx, float ty, float tz, float sx, float sy, float rot) {
        return new float[]{tx, ty, tz, sx, sy, rot};
    }

    private static Key k(int tick, int dur, float[] s) {
        return new Key(tick, dur, s);
    }

    /**
     * Timeline for a single spawned entity: spawned at age t0 with state s0, updated at each key's
     * tick, and killed at age kill; entity stays null until spawn.
     */
    private static final class EntityPlan {
        final String tag;
        final int model;
        final int t0, kill;
        final float[] s0;
        final Key[] keys;
        final float spin;
        final boolean isSparkle;
        class_8113.class_8122 entity;

        EntityPlan(String tag, int model, int t0, int kill, float[] s0, Key... keys) {
            this.tag = tag;
            this.model = model;
            this.t0 = t0;
            this.kill = kill;
            this.s0 = s0;
            this.keys = keys;
            // Only petals spin: their yaw is 0.8 times their roll, so a petal at 300 degrees also
            // turns 240 degrees about the vertical axis.
            this.spin = (model == PETAL) ? 0.8f : 0f;
            this.isSparkle = (model == SPARKLE);
        }

        // Rotation combines a roll of s[5] degrees with a yaw of s[5] * spin degrees.
        class_4590 buildTransform(float[] s) {
            // Half-angles because a unit quaternion stores sin and cos of half the rotation angle.
            double a = Math.toRadians(s[5]) / 2.0;
            double b = Math.toRadians(s[5] * spin) / 2.0;
            float sz = (float) Math.sin(a), cz = (float) Math.cos(a);
            float sy = (float) Math.sin(b), cy = (float) Math.cos(b);
            // Product of a yaw quaternion (0, sy, 0, cy) and a roll quaternion (0, 0, sz, cz).
            // With spin 0, sy is 0 and cy is 1, leaving a pure roll. For example, a wave at 30
            // degrees gives z ≈ 0.259 and w ≈ 0.966.
            Quaternionf leftRot = new Quaternionf(sy * sz, sy * cz, cy * sz, cy * cz);
            Vector3f translation = new Vector3f(s[0], s[1], s[2]);
            // Keys that shrink to 0 become 0.001, so the scale is never exactly zero; z reuses the
            // horizontal scale s[3].
            Vector3f scale = new Vector3f(Math.max(0.001f, s[3]), Math.max(0.001f, s[4]), Math.max(0.001f, s[3]));
            // The rotation goes in the left-rotation slot, with an identity quaternion as the
            // right rotation.
            return new class_4590(translation, leftRot, scale, new Quaternionf());
        }
    }

    /**
     * One running effect. It owns every entity it spawns, through spawned, and the clone passed to
     * play.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        /**
         * Captured at construction because the clone is removed at age 4, yet later plans keep
         * spawning with this yaw; it is 0 when no clone is given.
         */
        final float yaw;

        final List<EntityPlan> plans = new ArrayList<>();
        final List<class_8113.class_8122> spawned = new ArrayList<>();

        /**
         * Incremented before any checks, so the first tick runs as age 1 and age equals the number
         * of tick calls made.
         */
        int age = 0;

        Instance(class_3218 world, class_243 groundPos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            this.base = groundPos;
            this.yaw = clone != null ? clone.method_36454() : 0f;
            initPlans();
        }

        /**
         * Ticks in these plans are absolute ages of the instance. Each key's tick should be after
         * t0, or the key never fires, because keys are only applied to a live entity. A key's tick
         * plus its dur should reach the kill age for the change to complete.
         */
        private void initPlans() {

            // Traced: spawned at age 2 flat (vertical scale 0.1). At 3 it starts growing to 3.4 ×
            // 2.6 at height 1.3 over 16 ticks, finishing at 19. At 34 it swells slightly over 6
            // ticks. At 64 it flattens again over 8 ticks, ending at 72, one tick before its kill
            // at 73.
            plans.add(new EntityPlan("m", MOUNTAIN, 2, 73,
                S(0f, 0.05f, -1f, 0.7f, 0.1f, 0),
                k(3, 16, S(0f, 1.3f, -1f, 3.4f, 2.6f, 0)),
                k(34, 6, S(0f, 1.5f, -1f, 3.7f, 3.0f, 0)),
                k(64, 8, S(0f, 0.05f, -1f, 3.7f, 0.1f, 0))));

            // Rises behind nothing but the mountain's depth offset (z -0.30 versus -1), then sinks
            // over ticks 34–46 and is killed at 50.
            plans.add(new EntityPlan("v", WATER, 16, 50,
                S(0f, 0.05f, -0.30f, 3.4f, 0.1f, 0),
                k(17, 14, S(0f, 1.3f, -0.30f, 3.4f, 2.6f, 0)),
                k(34, 12, S(0f, 0.25f, -0.30f, 3.7f, 0.5f, 0)),
                k(46, 3, S(0f, 0.01f, -0.30f, 3.7f, 0.02f, 0))));

            // Slides inward from x -3.2 to -1.2, then rises, rolls 30 degrees and shrinks to zero
            // by age 28; the right side mirrors it with negated x and roll.
            plans.add(new EntityPlan("wl", WAVE_L, 6, 30,
                S(-3.2f, 0.7f, 0.35f, 0.9f, 0.9f, 0),
                k(7, 8, S(-1.2f, 0.7f, 0.35f, 1.4f, 1.4f, 0)),
                k(15, 8, S(-0.6f, 1.7f, 0.35f, 0.6f, 0.6f, 30)),
                k(23, 5, S(-0.5f, 2.0f, 0.35f, 0, 0, 30))));

            plans.add(new EntityPlan("sl", SPLASH, 14, 30,
                S(-1.35f, 0.35f, 0.40f, 0.5f, 0.5f, 0),
                k(15, 8, S(-1.35f, 0.55f, 0.40f, 1.5f, 1.5f, 0)),
                k(23, 6, S(-1.35f, 0.6f, 0.40f, 0, 0, 0))));

            // Five drops share one start point and timing; they differ only in arc peak and
            // landing point, each higher one landing closer to the centre.
            plans.add(new EntityPlan("dl0", DROP, 15, 35,
                S(-1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(-0.9f, 1.40f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(-0.81f, 0.50f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(-0.81f, 0.30f, 0.35f, 0, 0, 0))));
            plans.add(new EntityPlan("dl1", DROP, 15, 35,
                S(-1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(-0.78f, 1.75f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(-0.70f, 0.85f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(-0.70f, 0.65f, 0.35f, 0, 0, 0))));
            plans.add(new EntityPlan("dl2", DROP, 15, 35,
                S(-1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(-0.66f, 2.10f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(-0.59f, 1.20f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(-0.59f, 1.00f, 0.35f, 0, 0, 0))));
            plans.add(new EntityPlan("dl3", DROP, 15, 35,
                S(-1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(-0.54f, 2.45f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(-0.49f, 1.55f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(-0.49f, 1.35f, 0.35f, 0, 0, 0))));
            plans.add(new EntityPlan("dl4", DROP, 15, 35,
                S(-1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(-0.42f, 2.80f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(-0.38f, 1.90f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(-0.38f, 1.70f, 0.35f, 0, 0, 0))));

            plans.add(new EntityPlan("wr", WAVE_R, 6, 30,
                S(3.2f, 0.7f, 0.35f, 0.9f, 0.9f, 0),
                k(7, 8, S(1.2f, 0.7f, 0.35f, 1.4f, 1.4f, 0)),
                k(15, 8, S(0.6f, 1.7f, 0.35f, 0.6f, 0.6f, -30)),
                k(23, 5, S(0.5f, 2.0f, 0.35f, 0, 0, -30))));
            plans.add(new EntityPlan("sr", SPLASH, 14, 30,
                S(1.35f, 0.35f, 0.40f, 0.5f, 0.5f, 0),
                k(15, 8, S(1.35f, 0.55f, 0.40f, 1.5f, 1.5f, 0)),
                k(23, 6, S(1.35f, 0.6f, 0.40f, 0, 0, 0))));
            plans.add(new EntityPlan("dr0", DROP, 15, 35,
                S(1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(0.9f, 1.40f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(0.81f, 0.50f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(0.81f, 0.30f, 0.35f, 0, 0, 0))));
            plans.add(new EntityPlan("dr1", DROP, 15, 35,
                S(1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(0.78f, 1.75f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(0.70f, 0.85f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(0.70f, 0.65f, 0.35f, 0, 0, 0))));
            plans.add(new EntityPlan("dr2", DROP, 15, 35,
                S(1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(0.66f, 2.10f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(0.59f, 1.20f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(0.59f, 1.00f, 0.35f, 0, 0, 0))));
            plans.add(new EntityPlan("dr3", DROP, 15, 35,
                S(1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(0.54f, 2.45f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(0.49f, 1.55f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(0.49f, 1.35f, 0.35f, 0, 0, 0))));
            plans.add(new EntityPlan("dr4", DROP, 15, 35,
                S(1.3f, 0.50f, 0.35f, 0.28f, 0.28f, 0),
                k(16, 6, S(0.42f, 2.80f, 0.35f, 0.28f, 0.28f, 0)),
                k(22, 8, S(0.38f, 1.90f, 0.35f, 0.2f, 0.2f, 0)),
                k(30, 4, S(0.38f, 1.70f, 0.35f, 0, 0, 0))));

            // Petals fall from about y 3 to y 0.6–1.6 while rolling 110 more degrees, then shrink
            // over 5 ticks; spawn times step by one tick from 38 to 47.
            plans.add(new EntityPlan("p0", PETAL, 38, 72,
                S(-0.09f, 3.24f, 0.50f, 0.45f, 0.45f, 300),
                k(39, 26, S(0.59f, 1.07f, 0.50f, 0.40f, 0.40f, 410)),
                k(65, 5, S(0.59f, 0.97f, 0.50f, 0, 0, 420))));
            plans.add(new EntityPlan("p1", PETAL, 39, 67,
                S(-0.56f, 3.38f, 0.50f, 0.45f, 0.45f, 48),
                k(40, 20, S(-0.60f, 1.21f, 0.50f, 0.40f, 0.40f, 158)),
                k(60, 5, S(-0.60f, 1.11f, 0.50f, 0, 0, 168))));
            plans.add(new EntityPlan("p2", PETAL, 40, 66,
                S(-0.10f, 2.99f, 0.50f, 0.45f, 0.45f, 202),
                k(41, 18, S(-0.03f, 1.49f, 0.50f, 0.40f, 0.40f, 312)),
                k(59, 5, S(-0.03f, 1.39f, 0.50f, 0, 0, 322))));
            plans.add(new EntityPlan("p3", PETAL, 41, 67,
                S(0.84f, 3.29f, 0.50f, 0.45f, 0.45f, 270),
                k(42, 18, S(1.02f, 0.76f, 0.50f, 0.40f, 0.40f, 380)),
                k(60, 5, S(1.02f, 0.66f, 0.50f, 0, 0, 390))));
            plans.add(new EntityPlan("p4", PETAL, 42, 75,
                S(-0.79f, 2.92f, 0.50f, 0.45f, 0.45f, 167),
                k(43, 25, S(-0.18f, 1.20f, 0.50f, 0.40f, 0.40f, 277)),
                k(68, 5, S(-0.18f, 1.10f, 0.50f, 0, 0, 287))));
            plans.add(new EntityPlan("p5", PETAL, 43, 76,
                S(-0.11f, 3.41f, 0.50f, 0.45f, 0.45f, 2),
                k(44, 25, S(-0.08f, 1.24f, 0.50f, 0.40f, 0.40f, 112)),
                k(69, 5, S(-0.08f, 1.14f, 0.50f, 0, 0, 122))));
            plans.add(new EntityPlan("p6", PETAL, 44, 71,
                S(0.29f, 3.17f, 0.50f, 0.45f, 0.45f, 130),
                k(45, 19, S(-0.06f, 1.60f, 0.50f, 0.40f, 0.40f, 240)),
                k(64, 5, S(-0.06f, 1.50f, 0.50f, 0, 0, 250))));
            plans.add(new EntityPlan("p7", PETAL, 45, 72,
                S(-0.33f, 3.04f, 0.50f, 0.45f, 0.45f, 205),
                k(46, 19, S(-0.67f, 0.67f, 0.50f, 0.40f, 0.40f, 315)),
                k(65, 5, S(-0.67f, 0.57f, 0.50f, 0, 0, 325))));
            plans.add(new EntityPlan("p8", PETAL, 46, 72,
                S(-0.71f, 3.07f, 0.50f, 0.45f, 0.45f, 109),
                k(47, 18, S(-1.40f, 0.62f, 0.50f, 0.40f, 0.40f, 219)),
                k(65, 5, S(-1.40f, 0.52f, 0.50f, 0, 0, 229))));
            plans.add(new EntityPlan("p9", PETAL, 47, 79,
                S(-0.52f, 3.45f, 0.50f, 0.45f, 0.45f, 214),
                k(48, 24, S(-0.57f, 1.58f, 0.50f, 0.40f, 0.40f, 324)),
                k(72, 5, S(-0.57f, 1.48f, 0.50f, 0, 0, 334))));

            // Sparkles spawn every two ticks from 40. Each one grows and rises by 0.3 over 8
            // ticks, then collapses over 4 ticks, ending one tick before its kill.
            plans.add(new EntityPlan("k0", SPARKLE, 40, 52,
                S(0.39f, 2.63f, 0.50f, 0.3f, 0.3f, 0),
                k(41, 8, S(0.39f, 2.93f, 0.50f, 0.6f, 0.6f, 0)),
                k(47, 4, S(0.39f, 2.98f, 0.50f, 0, 0, 0))));
            plans.add(new EntityPlan("k1", SPARKLE, 42, 54,
                S(0.94f, 3.07f, 0.50f, 0.3f, 0.3f, 0),
                k(43, 8, S(0.94f, 3.37f, 0.50f, 0.6f, 0.6f, 0)),
                k(49, 4, S(0.94f, 3.42f, 0.50f, 0, 0, 0))));
            plans.add(new EntityPlan("k2", SPARKLE, 44, 56,
                S(0.77f, 3.03f, 0.50f, 0.3f, 0.3f, 0),
                k(45, 8, S(0.77f, 3.33f, 0.50f, 0.6f, 0.6f, 0)),
                k(51, 4, S(0.77f, 3.38f, 0.50f, 0, 0, 0))));
            plans.add(new EntityPlan("k3", SPARKLE, 46, 58,
                S(-1.51f, 2.02f, 0.50f, 0.3f, 0.3f, 0),
                k(47, 8, S(-1.51f, 2.32f, 0.50f, 0.6f, 0.6f, 0)),
                k(53, 4, S(-1.51f, 2.37f, 0.50f, 0, 0, 0))));
            plans.add(new EntityPlan("k4", SPARKLE, 48, 60,
                S(1.42f, 2.43f, 0.50f, 0.3f, 0.3f, 0),
                k(49, 8, S(1.42f, 2.73f, 0.50f, 0.6f, 0.6f, 0)),
                k(55, 4, S(1.42f, 2.78f, 0.50f, 0, 0, 0))));
            plans.add(new EntityPlan("k5", SPARKLE, 50, 62,
                S(1.28f, 1.25f, 0.50f, 0.3f, 0.3f, 0),
                k(51, 8, S(1.28f, 1.55f, 0.50f, 0.6f, 0.6f, 0)),
                k(57, 4, S(1.28f, 1.60f, 0.50f, 0, 0, 0))));
            plans.add(new EntityPlan("k6", SPARKLE, 52, 64,
                S(-0.10f, 1.54f, 0.50f, 0.3f, 0.3f, 0),
                k(53, 8, S(-0.10f, 1.84f, 0.50f, 0.6f, 0.6f, 0)),
                k(59, 4, S(-0.10f, 1.89f, 0.50f, 0, 0, 0))));
            plans.add(new EntityPlan("k7", SPARKLE, 54, 66,
                S(0.14f, 2.26f, 0.50f, 0.3f, 0.3f, 0),
                k(55, 8, S(0.14f, 2.56f, 0.50f, 0.6f, 0.6f, 0)),
                k(61, 4, S(0.14f, 2.61f, 0.50f, 0, 0, 0))));

            // Starts at scale 1.5 and snaps down to 0.62 over 3 ticks. It holds until 60, then
            // shrinks to nothing by 66 and is killed at 67.
            plans.add(new EntityPlan("z", SEAL, 48, 67,
                S(1.50f, 2.55f, 0.50f, 1.5f, 1.5f, -8),
                k(49, 3, S(1.50f, 2.55f, 0.50f, 0.62f, 0.62f, -8)),
                k(60, 6, S(1.50f, 2.55f, 0.50f, 0, 0, -8))));
        }

        /**
         * Runs one step of the timeline and returns true once the effect has finished and cleaned
         * up, telling the caller to drop this instance.
         */
        boolean tick() {
            age++;

            // At age 4 a live clone gets a burst of 15 particles at half a block above its feet
            // and is then removed; a clone already gone is skipped.
            if (age == 4 && clone != null && clone.method_5805()) {
                world.method_14199(class_2398.field_11204,
                    clone.method_23317(), clone.method_23318() + 0.5, clone.method_23321(), 15, 0.3, 0.4, 0.3, 0.05);
                clone.method_31472();
            }

            // Sounds are tied to fixed ages (2, 6, 14, 40, 48) and all play at the ground point
            // with a null first argument.
            if (age == 2) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                    class_3417.field_14574, class_3419.field_15248, 1.5f, 0.6f);
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                    class_3417.field_14609, class_3419.field_15248, 1.0f, 0.5f);
            } else if (age == 6) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                    class_3417.field_15126, class_3419.field_15248, 1.2f, 0.8f);
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                    class_3417.field_14737, class_3419.field_15248, 1.0f, 0.9f);
            } else if (age == 14) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                    class_3417.field_14876, class_3419.field_15248, 1.4f, 1.0f);
            } else if (age == 40) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                    class_3417.field_26980, class_3419.field_15248, 1.5f, 1.2f);
            } else if (age == 48) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                    class_3417.field_14833, class_3419.field_15248, 0.8f, 1.8f);
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                    class_3417.field_14627, class_3419.field_15248, 1.0f, 0.8f);
            }

            // Within one plan the order is spawn, then keys, then kill. A key on the same tick as
            // t0 would still be applied to the just-spawned entity.
            for (EntityPlan p : plans) {
                if (age == p.t0) {
                    class_8113.class_8122 d =
                        new class_8113.class_8122(class_1299.field_42456, world);
                    // Every element uses the same FX_SONHA item; only the model number stored on
                    // the stack tells the elements apart.
                    class_1799 stack = new class_1799(ModItems.FX_SONHA);
                    stack.method_57379(class_9334.field_49637,
                        new class_9280(p.model));
                    d.method_48897(stack);
                    // All entities sit exactly at the ground point with the captured yaw; their
                    // layout comes only from the translation in each transform.
                    d.method_5814(base.field_1352, base.field_1351, base.field_1350);
                    d.method_36456(yaw);
                    d.method_36457(0);
                    d.method_48849(p.buildTransform(p.s0));
                    // Sparkles get a different class_8114 mode from every other model.
                    d.method_48847(p.isSparkle ? class_8113.class_8114.field_42409
                                               : class_8113.class_8114.field_42406);
                    // Both tags go on every spawned entity.
                    d.method_5780("killfx");
                    d.method_5780("killeffect_son_ha");
                    applyBrightness(d);
                    world.method_8649(d);
                    p.entity = d;
                    spawned.add(d);
                }

                // Keys run only while the entity exists and is alive, so an entity removed early
                // simply stops receiving keys.
                if (p.entity != null && p.entity.method_5805()) {
                    for (Key k : p.keys) {
                        if (age == k.tick()) {
                            // The entity receives 0 and then the key's duration before the new
                            // transform is set, so the change lasts dur ticks starting from this
                            // tick.
                            p.entity.method_52525(0);
                            p.entity.method_52524(k.dur());
                            p.entity.method_48849(p.buildTransform(k.s()));
                        }
                    }
                }

                // Removes the entity at its own kill age; cleanup later skips it because it is no
                // longer alive.
                if (age == p.kill && p.entity != null && p.entity.method_5805()) {
                    p.entity.method_31472();
                }
            }

            // At 82 all plans are past their kill age, so cleanup mainly catches entities that
            // survived for other reasons, plus the clone.
            if (age >= TOTAL_TICKS) {
                cleanup();
                return true;
            }
            return false;
        }

        // Sets full brightness and a larger render box by round-tripping the entity's NBT.
        void applyBrightness(class_8113.class_8122 d) {
            // Any failure is swallowed, leaving the entity with its default brightness and size
            // rather than aborting the spawn.
            try {
                class_2487 tag = new class_2487();
                // Writes the entity's current data into tag, so the later read keeps all other
                // fields and only brightness, width and height change.
                d.method_5647(tag);
                class_2487 b = new class_2487();
                b.method_10569("block", 15);
                b.method_10569("sky", 15);
                tag.method_10566("brightness", b);
                tag.method_10548("width", 8f);
                tag.method_10548("height", 5f);
                d.method_5651(tag);
            } catch (Throwable ignored) {}
        }

        /**
         * Safe to call repeatedly: it only removes entities and the clone that are non-null and
         * still alive. It is used on normal completion, on error and by restoreAll.
         */
        void cleanup() {
            for (class_8113.class_8122 d : spawned) {
                if (d != null && d.method_5805()) d.method_31472();
            }
            if (clone != null && clone.method_5805()) {
                clone.method_31472();
            }
        }
    }
}

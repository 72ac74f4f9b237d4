/*
 * Plays a timed, nether-themed kill animation at a ground position. Each call to play queues an
 * Instance, and each call to the static tick advances every queued instance by one age step. An
 * Instance owns a fixed list of EntityPlans. At a plan's start age it spawns a display entity
 * holding an FX_NETHER stack tagged with the plan's model number, applies the plan's keyframe
 * transforms at their ages, and discards the entity at its kill age. Sounds and particle bursts
 * fire on hard-coded ages alongside. When age reaches TOTAL_TICKS, or when tick throws, the
 * instance discards everything it spawned plus the companion clone and leaves ACTIVE.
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
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Nether kill effect: keyframed item display animation with sounds and particles.
 */
public final class NetherEffect {

    /**
     * The latest kill age of any plan is the skull's 88, so plan entities are normally gone before
     * the final cleanup at age 92; cleanup still sweeps up anything left alive.
     */
    private static final int TOTAL_TICKS = 92;
    /**
     * A copy-on-write list iterates over a snapshot, so tick and restoreAll can remove entries,
     * and play can add one, while a loop is running without a ConcurrentModificationException; an
     * instance added mid-loop is first aged on the next call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * These numbers are passed into class_9280 on the stack, so each plan picks its look from the
     * FX_NETHER item by number; SPARK's value 8 also picks the display mode through isSpark.
     */
    private static final int LAVA = 1;
    private static final int PORTAL = 2;
    private static final int GHAST = 3;
    private static final int FIREBALL = 4;
    private static final int EMBER = 5;
    private static final int SOUL = 6;
    private static final int SKULL = 7;
    private static final int SPARK = 8;

    private NetherEffect() {}

    /**
     * Only queues the effect; nothing appears until later tick calls reach each plan's t0, the
     * earliest being age 2. The instance takes over the clone, which is discarded at cleanup, and
     * groundPos serves unchanged as the base for every sound, particle and entity.
     */
    public static void play(class_3218 world, class_243 groundPos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, groundPos, clone));
    }

    /**
     * When an instance returns true it is removed. On any Exception it is cleaned up and removed
     * as well, so a failing instance does not throw again on every later call or leave its
     * entities behind.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            try { if (in.tick()) ACTIVE.remove(in); } catch (Exception e) { in.cleanup(); ACTIVE.remove(in); }
        }
    }

    /**
     * Ends every running effect at once, whatever its age, then empties the list; entities that
     * are already gone are skipped by cleanup's method_5805 checks.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /**
     * At age tick, the entity of its plan receives the transform built from s along with dur; S
     * builds a fresh array on every call, so no two keys share one.
     */
    private record Key(int tick, int dur, float[] s) {}
    // State layout: translation x/y/z, scale xz/y, rotation z/y in degrees
    private static float[] S(float tx, float ty, float tz, float sx, float sy, float rz, float ry) {
        // buildTransform reads index 3 for both the x and the z scale, so every model scales
        // uniformly in the horizontal plane.
        return new float[]{tx, ty, tz, sx, sy, rz, ry};
    }
    private static float[] S(float tx, float ty, float tz, float sx, float sy) { return S(tx, ty, tz, sx, sy, 0, 0); }
    private static Key k(int tick, int dur, float[] s) { return new Key(tick, dur, s); }

    /**
     * Describes one model's whole life: spawn at age t0 with state s0, the keys in array order,
     * then removal at age kill. entity stays null until the spawn age and afterwards points at the
     * live display entity.
     */
    private static final class EntityPlan {
        /**
         * t0, kill and every key tick are compared with Instance.age by equality, so a value
         * outside 1..TOTAL_TICKS never fires; a kill earlier than t0 would leave the entity alive
         * until cleanup.
         */
        final String tag; final int model; final int t0; final int kill; final float[] s0; final Key[] keys;
        final boolean isSpark;
        class_8113.class_8122 entity;
        EntityPlan(String tag, int model, int t0, int kill, float[] s0, Key... keys) {
            this.tag = tag; this.model = model; this.t0 = t0; this.kill = kill; this.s0 = s0; this.keys = keys;
            // Compares against the literal 8, which is the same value as SPARK.
            this.isSpark = model == 8;
        }
        /**
         * Turns a seven-value state into a transform: translation from indices 0-2, a rotation
         * built from the two degree angles, a clamped scale, and an identity quaternion in the
         * last slot.
         */
        class_4590 buildTransform(float[] s) {
            // Half angles are used because a quaternion for a turn of θ about an axis uses
            // sin(θ/2) and cos(θ/2).
            double a = Math.toRadians(s[5]) / 2d;
            double b = Math.toRadians(s[6]) / 2d;
            float sz = (float) Math.sin(a); float cz = (float) Math.cos(a);
            float sy = (float) Math.sin(b); float cy = (float) Math.cos(b);
            // These components equal the Y quaternion multiplied by the Z quaternion, so the z
            // rotation is applied first and the y rotation after it. Example: rz 0 and ry -90 give
            // a=0, b=-π/4, so the quaternion is (0, -0.707, 0, 0.707), a quarter turn about Y.
            Quaternionf leftRot = new Quaternionf(sy * sz, sy * cz, cy * sz, cy * cz);
            Vector3f translation = new Vector3f(s[0], s[1], s[2]);
            // Keys that end at scale 0 become 0.001 here, so a vanishing model still gets a
            // non-zero scale on all three axes.
            Vector3f scale = new Vector3f(Math.max(0.001f, s[3]), Math.max(0.001f, s[4]), Math.max(0.001f, s[3]));
            return new class_4590(translation, leftRot, scale, new Quaternionf());
        }
    }

    /**
     * One playback of the effect. The plans are built fresh for each instance because
     * EntityPlan.entity is mutable, so effects playing at the same time never share entities.
     */
    private static final class Instance {
        final class_3218 world; final CompanionEntity clone; final class_243 base; final float yaw;
        final List<EntityPlan> plans = new ArrayList<>();
        /**
         * Every entity this instance created, kept for cleanup; each plan spawns at most once,
         * because age equals t0 on one call only.
         */
        final List<class_8113.class_8122> spawned = new ArrayList<>();
        /**
         * Counts tick calls. It is incremented before any check, so the ages handled run from 1 to
         * 92.
         */
        int age = 0;

        Instance(class_3218 world, class_243 groundPos, CompanionEntity clone) {
            // The yaw is read once here, so later turns of the clone do not move the effect;
            // without a clone it is 0.
            this.world = world; this.clone = clone; this.base = groundPos; this.yaw = clone != null ? clone.method_36454() : 0f;
            initPlans();
        }

        /**
         * Timeline by age: portal 2-66, lava 6-56, ghast 16-56, embers starting every 4 ages from
         * 8, fireballs every 4 from 22, souls one age apart from 30 until 74, skull 50-88, sparks
         * every 2 from 58. List order only matters for the spawn order within a single age.
         */
        private void initPlans() {
            // The portal grows from 0.2×0.3 to 1.5×2 over 12 ticks from age 3. The age-54 key
            // arrives while the 10-tick span started at 52 is still running and takes over,
            // shrinking the portal to 0.1 over 8 ticks before its kill at 66.
            plans.add(new EntityPlan("o", PORTAL, 2, 66, S(0f, 1.05f, -0.9f, 0.2f, 0.3f, 0f, 0f),
                k(3, 12, S(0f, 1.1f, -0.9f, 1.5f, 2f, 0f, 0f)),
                k(52, 10, S(0f, 1.1f, -0.9f, 1.5f, 2f, 0f, 0f)),
                k(54, 8, S(0f, 1f, -0.9f, 0.1f, 0.1f, 0f, 0f))));
            // The lava column rises from y 0.05 to 1.3 and stretches to 2.6 tall, swells slightly
            // at 40, then sinks back over ages 46-54; it is killed at 56.
            plans.add(new EntityPlan("l", LAVA, 6, 56, S(0f, 0.05f, 0.1f, 0.5f, 0.1f, 0f, 0f),
                k(7, 10, S(0f, 1.3f, 0.1f, 1f, 2.6f, 0f, 0f)),
                k(40, 6, S(0f, 1.4f, 0.1f, 1.05f, 2.8f, 0f, 0f)),
                k(46, 8, S(0f, 0.05f, 0.1f, 0.6f, 0.1f, 0f, 0f))));
            // The ghast drifts up and toward +x and +z while its y rotation turns to -25 degrees.
            // Its last key shrinks it to 0 by age 54, and it is killed at 56.
            plans.add(new EntityPlan("g", GHAST, 16, 56, S(0f, 1.2f, -0.8f, 0.1f, 0.1f, 0f, 0f),
                k(17, 12, S(0.2f, 1.5f, -0.1f, 1.1f, 1.1f, -6f, 0f)),
                k(29, 10, S(1f, 2.2f, 0.7f, 1.4f, 1.4f, 8f, -15f)),
                k(39, 8, S(1.7f, 2.9f, 1f, 1.4f, 1.4f, -5f, -25f)),
                k(48, 6, S(2f, 3.3f, 1f, 0f, 0f, 0f, -25f))));
            // f0 to f4 share one shape, with t0 at 22, 26, 30, 34 and 38 and kill at t0+16. Each
            // drops from y 4.4 to 0.45 over 8 ticks while shifting x by +0.4 and spinning -360
            // degrees about z, swells to 1.5, then shrinks to 0 by t0+15. For f0 that is 23+8=31,
            // 31+3=34, 34+3=37, one age before the kill at 38.
            plans.add(new EntityPlan("f0", FIREBALL, 22, 38, S(-0.53f, 4.4f, 0.5f, 0.7f, 0.7f, 0f, 0f),
                k(23, 8, S(-0.13f, 0.45f, 0.5f, 0.7f, 0.7f, -360f, 0f)),
                k(31, 3, S(-0.13f, 0.5f, 0.5f, 1.5f, 1.5f, -380f, 0f)),
                k(34, 3, S(-0.13f, 0.5f, 0.5f, 0f, 0f, -400f, 0f))));
            plans.add(new EntityPlan("f1", FIREBALL, 26, 42, S(0.79f, 4.4f, 0.42f, 0.7f, 0.7f, 0f, 0f),
                k(27, 8, S(1.19f, 0.45f, 0.42f, 0.7f, 0.7f, -360f, 0f)),
                k(35, 3, S(1.19f, 0.5f, 0.42f, 1.5f, 1.5f, -380f, 0f)),
                k(38, 3, S(1.19f, 0.5f, 0.42f, 0f, 0f, -400f, 0f))));
            plans.add(new EntityPlan("f2", FIREBALL, 30, 46, S(-0.38f, 4.4f, 0.53f, 0.7f, 0.7f, 0f, 0f),
                k(31, 8, S(0.02f, 0.45f, 0.53f, 0.7f, 0.7f, -360f, 0f)),
                k(39, 3, S(0.02f, 0.5f, 0.53f, 1.5f, 1.5f, -380f, 0f)),
                k(42, 3, S(0.02f, 0.5f, 0.53f, 0f, 0f, -400f, 0f))));
            plans.add(new EntityPlan("f3", FIREBALL, 34, 50, S(-1.28f, 4.4f, 0.46f, 0.7f, 0.7f, 0f, 0f),
                k(35, 8, S(-0.88f, 0.45f, 0.46f, 0.7f, 0.7f, -360f, 0f)),
                k(43, 3, S(-0.88f, 0.5f, 0.46f, 1.5f, 1.5f, -380f, 0f)),
                k(46, 3, S(-0.88f, 0.5f, 0.46f, 0f, 0f, -400f, 0f))));
            plans.add(new EntityPlan("f4", FIREBALL, 38, 54, S(-0.04f, 4.4f, 0.71f, 0.7f, 0.7f, 0f, 0f),
                k(39, 8, S(0.36f, 0.45f, 0.71f, 0.7f, 0.7f, -360f, 0f)),
                k(47, 3, S(0.36f, 0.5f, 0.71f, 1.5f, 1.5f, -380f, 0f)),
                k(50, 3, S(0.36f, 0.5f, 0.71f, 0f, 0f, -400f, 0f))));
            // e0 to e11 start every 4 ages from 8, at y 0.2 and scale 0. Each rises in two legs,
            // first shifting x by +0.25 and then by -0.45, shrinks a little on the second leg, and
            // a final 2-tick key takes it to scale 0 before its kill.
            plans.add(new EntityPlan("e0", EMBER, 8, 33, S(-0.73f, 0.2f, 0.03f, 0f, 0f, 0f, 0f),
                k(9, 10, S(-0.48f, 1.48f, 0.03f, 0.34f, 0.34f, 0f, 0f)),
                k(19, 10, S(-0.93f, 2.53f, 0.03f, 0.27f, 0.27f, 0f, 0f)),
                k(30, 2, S(-0.93f, 2.58f, 0.03f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e1", EMBER, 12, 39, S(-0.19f, 0.2f, 0.2f, 0f, 0f, 0f, 0f),
                k(13, 11, S(0.06f, 1.98f, 0.2f, 0.34f, 0.34f, 0f, 0f)),
                k(24, 11, S(-0.39f, 3.43f, 0.2f, 0.27f, 0.27f, 0f, 0f)),
                k(36, 2, S(-0.39f, 3.48f, 0.2f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e2", EMBER, 16, 44, S(0.6f, 0.2f, -0.23f, 0f, 0f, 0f, 0f),
                k(17, 11, S(0.85f, 1.44f, -0.23f, 0.34f, 0.34f, 0f, 0f)),
                k(28, 11, S(0.4f, 2.45f, -0.23f, 0.27f, 0.27f, 0f, 0f)),
                k(41, 2, S(0.4f, 2.5f, -0.23f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e3", EMBER, 20, 48, S(0.5f, 0.2f, 0.06f, 0f, 0f, 0f, 0f),
                k(21, 11, S(0.75f, 1.87f, 0.06f, 0.33f, 0.33f, 0f, 0f)),
                k(32, 11, S(0.3f, 3.23f, 0.06f, 0.26f, 0.26f, 0f, 0f)),
                k(45, 2, S(0.3f, 3.28f, 0.06f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e4", EMBER, 24, 56, S(0.25f, 0.2f, 0.25f, 0f, 0f, 0f, 0f),
                k(25, 13, S(0.5f, 1.92f, 0.25f, 0.35f, 0.35f, 0f, 0f)),
                k(38, 13, S(0.05f, 3.33f, 0.25f, 0.28f, 0.28f, 0f, 0f)),
                k(53, 2, S(0.05f, 3.38f, 0.25f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e5", EMBER, 28, 54, S(-0.17f, 0.2f, 0.31f, 0f, 0f, 0f, 0f),
                k(29, 10, S(0.08f, 2.13f, 0.31f, 0.36f, 0.36f, 0f, 0f)),
                k(39, 10, S(-0.37f, 3.7f, 0.31f, 0.28f, 0.28f, 0f, 0f)),
                k(51, 2, S(-0.37f, 3.75f, 0.31f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e6", EMBER, 32, 58, S(-0.33f, 0.2f, -0.05f, 0f, 0f, 0f, 0f),
                k(33, 10, S(-0.08f, 1.63f, -0.05f, 0.33f, 0.33f, 0f, 0f)),
                k(43, 10, S(-0.53f, 2.8f, -0.05f, 0.27f, 0.27f, 0f, 0f)),
                k(55, 2, S(-0.53f, 2.85f, -0.05f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e7", EMBER, 36, 62, S(-0.71f, 0.2f, -0.18f, 0f, 0f, 0f, 0f),
                k(37, 10, S(-0.46f, 1.63f, -0.18f, 0.39f, 0.39f, 0f, 0f)),
                k(47, 10, S(-0.91f, 2.81f, -0.18f, 0.31f, 0.31f, 0f, 0f)),
                k(59, 2, S(-0.91f, 2.86f, -0.18f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e8", EMBER, 40, 65, S(0.63f, 0.2f, -0.3f, 0f, 0f, 0f, 0f),
                k(41, 10, S(0.88f, 1.57f, -0.3f, 0.32f, 0.32f, 0f, 0f)),
                k(51, 10, S(0.43f, 2.69f, -0.3f, 0.26f, 0.26f, 0f, 0f)),
                k(62, 2, S(0.43f, 2.74f, -0.3f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e9", EMBER, 44, 72, S(0.86f, 0.2f, 0.14f, 0f, 0f, 0f, 0f),
                k(45, 11, S(1.11f, 1.47f, 0.14f, 0.37f, 0.37f, 0f, 0f)),
                k(56, 11, S(0.66f, 2.5f, 0.14f, 0.29f, 0.29f, 0f, 0f)),
                k(69, 2, S(0.66f, 2.55f, 0.14f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e10", EMBER, 48, 79, S(-0.41f, 0.2f, -0.2f, 0f, 0f, 0f, 0f),
                k(49, 13, S(-0.16f, 1.67f, -0.2f, 0.36f, 0.36f, 0f, 0f)),
                k(62, 13, S(-0.61f, 2.87f, -0.2f, 0.29f, 0.29f, 0f, 0f)),
                k(76, 2, S(-0.61f, 2.92f, -0.2f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("e11", EMBER, 52, 77, S(-0.69f, 0.2f, -0.03f, 0f, 0f, 0f, 0f),
                k(53, 10, S(-0.44f, 1.49f, -0.03f, 0.32f, 0.32f, 0f, 0f)),
                k(63, 10, S(-0.89f, 2.54f, -0.03f, 0.26f, 0.26f, 0f, 0f)),
                k(74, 2, S(-0.89f, 2.59f, -0.03f, 0f, 0f, 0f, 0f))));
            // s0 to s4 start one age apart and all die at 74. Every 4 ticks each steps around a
            // circle of radius about 1.3 while rising, and its y rotation changes by about 42.35
            // degrees per key so it follows its heading; for example, (0.78, 1.04) lies 1.3 from
            // the centre. The last key at 71 shrinks the soul to 0 over 3 ticks, ending exactly at
            // the kill age.
            plans.add(new EntityPlan("s0", SOUL, 30, 74, S(1.3f, 0.3f, 0f, 0f, 0f, 0f, -90f),
                k(31, 4, S(0.78f, 0.59f, 1.04f, 0.6f, 0.6f, 0f, -142.94f)),
                k(35, 4, S(-0.12f, 0.61f, 1.29f, 0.6f, 0.6f, 0f, 174.71f)),
                k(39, 4, S(-0.96f, 0.6f, 0.88f, 0.6f, 0.6f, 0f, 132.35f)),
                k(43, 4, S(-1.3f, 0.81f, 0f, 0.6f, 0.6f, 0f, 90f)),
                k(47, 4, S(-0.96f, 1.02f, -0.88f, 0.6f, 0.6f, 0f, 47.65f)),
                k(51, 4, S(-0.12f, 1.03f, -1.29f, 0.6f, 0.6f, 0f, 5.29f)),
                k(55, 4, S(0.78f, 1.04f, -1.04f, 0.6f, 0.6f, 0f, -37.06f)),
                k(59, 4, S(1.28f, 1.26f, -0.24f, 0.6f, 0.6f, 0f, -79.41f)),
                k(63, 4, S(1.11f, 1.46f, 0.68f, 0.6f, 0.6f, 0f, -121.76f)),
                k(67, 4, S(0.36f, 1.46f, 1.25f, 0.6f, 0.6f, 0f, -164.12f)),
                k(71, 3, S(-0.12f, 1.44f, 1.29f, 0f, 0f, 0f, 174.71f))));
            plans.add(new EntityPlan("s1", SOUL, 31, 74, S(0.4f, 0.42f, 1.24f, 0f, 0f, 0f, -162f),
                k(32, 4, S(-0.74f, 0.52f, 1.07f, 0.6f, 0.6f, 0f, 145.06f)),
                k(36, 4, S(-1.27f, 0.51f, 0.29f, 0.6f, 0.6f, 0f, 102.71f)),
                k(40, 4, S(-1.13f, 0.69f, -0.64f, 0.6f, 0.6f, 0f, 60.35f)),
                k(44, 4, S(-0.4f, 0.92f, -1.24f, 0.6f, 0.6f, 0f, 18f)),
                k(48, 4, S(0.54f, 0.96f, -1.18f, 0.6f, 0.6f, 0f, -24.35f)),
                k(52, 4, S(1.19f, 0.95f, -0.51f, 0.6f, 0.6f, 0f, -66.71f)),
                k(56, 4, S(1.23f, 1.15f, 0.42f, 0.6f, 0.6f, 0f, -109.06f)),
                k(60, 4, S(0.62f, 1.37f, 1.14f, 0.6f, 0.6f, 0f, -151.41f)),
                k(64, 4, S(-0.31f, 1.39f, 1.26f, 0.6f, 0.6f, 0f, 166.24f)),
                k(68, 4, S(-1.08f, 1.39f, 0.72f, 0.6f, 0.6f, 0f, 123.88f)),
                k(71, 3, S(-1.19f, 1.43f, 0.51f, 0f, 0f, 0f, 113.29f))));
            plans.add(new EntityPlan("s2", SOUL, 32, 74, S(-1.05f, 0.43f, 0.76f, 0f, 0f, 0f, 126f),
                k(33, 4, S(-1.24f, 0.4f, -0.38f, 0.6f, 0.6f, 0f, 73.06f)),
                k(37, 4, S(-0.66f, 0.56f, -1.12f, 0.6f, 0.6f, 0f, 30.71f)),
                k(41, 4, S(0.26f, 0.81f, -1.27f, 0.6f, 0.6f, 0f, -11.65f)),
                k(45, 4, S(1.05f, 0.87f, -0.76f, 0.6f, 0.6f, 0f, -54f)),
                k(49, 4, S(1.29f, 0.86f, 0.14f, 0.6f, 0.6f, 0f, -96.35f)),
                k(53, 4, S(0.86f, 1.03f, 0.98f, 0.6f, 0.6f, 0f, -138.71f)),
                k(57, 4, S(-0.02f, 1.27f, 1.3f, 0.6f, 0.6f, 0f, 178.94f)),
                k(61, 4, S(-0.89f, 1.32f, 0.94f, 0.6f, 0.6f, 0f, 136.59f)),
                k(65, 4, S(-1.3f, 1.31f, 0.1f, 0.6f, 0.6f, 0f, 94.24f)),
                k(69, 4, S(-1.02f, 1.5f, -0.8f, 0.6f, 0.6f, 0f, 51.88f)),
                k(71, 3, S(-1.02f, 1.5f, -0.8f, 0f, 0f, 0f, 51.88f))));
            plans.add(new EntityPlan("s3", SOUL, 33, 74, S(-1.05f, 0.3f, -0.76f, 0f, 0f, 0f, 54f),
                k(34, 4, S(-0.02f, 0.44f, -1.3f, 0.6f, 0.6f, 0f, 1.06f)),
                k(38, 4, S(0.86f, 0.69f, -0.98f, 0.6f, 0.6f, 0f, -41.29f)),
                k(42, 4, S(1.29f, 0.79f, -0.14f, 0.6f, 0.6f, 0f, -83.65f)),
                k(46, 4, S(1.05f, 0.76f, 0.76f, 0.6f, 0.6f, 0f, -126f)),
                k(50, 4, S(0.26f, 0.91f, 1.27f, 0.6f, 0.6f, 0f, -168.35f)),
                k(54, 4, S(-0.66f, 1.17f, 1.12f, 0.6f, 0.6f, 0f, 149.29f)),
                k(58, 4, S(-1.24f, 1.24f, 0.38f, 0.6f, 0.6f, 0f, 106.94f)),
                k(62, 4, S(-1.17f, 1.23f, -0.56f, 0.6f, 0.6f, 0f, 64.59f)),
                k(66, 4, S(-0.49f, 1.39f, -1.2f, 0.6f, 0.6f, 0f, 22.24f)),
                k(70, 4, S(0.45f, 1.64f, -1.22f, 0.6f, 0.6f, 0f, -20.12f)),
                k(71, 3, S(0.22f, 1.59f, -1.28f, 0f, 0f, 0f, -9.53f))));
            plans.add(new EntityPlan("s4", SOUL, 34, 74, S(0.4f, 0.26f, -1.24f, 0f, 0f, 0f, -18f),
                k(35, 4, S(1.23f, 0.57f, -0.42f, 0.6f, 0.6f, 0f, -70.94f)),
                k(39, 4, S(1.19f, 0.69f, 0.51f, 0.6f, 0.6f, 0f, -113.29f)),
                k(43, 4, S(0.54f, 0.67f, 1.18f, 0.6f, 0.6f, 0f, -155.65f)),
                k(47, 4, S(-0.4f, 0.79f, 1.24f, 0.6f, 0.6f, 0f, 162f)),
                k(51, 4, S(-1.13f, 1.06f, 0.64f, 0.6f, 0.6f, 0f, 119.65f)),
                k(55, 4, S(-1.27f, 1.16f, -0.29f, 0.6f, 0.6f, 0f, 77.29f)),
                k(59, 4, S(-0.74f, 1.14f, -1.07f, 0.6f, 0.6f, 0f, 34.94f)),
                k(63, 4, S(0.17f, 1.28f, -1.29f, 0.6f, 0.6f, 0f, -7.41f)),
                k(67, 4, S(0.99f, 1.54f, -0.84f, 0.6f, 0.6f, 0f, -49.76f)),
                k(71, 3, S(1.23f, 1.62f, -0.42f, 0f, 0f, 0f, -70.94f))));
            // The skull grows from scale 0 at age 50 to about 0.85, rocks its y rotation from -25
            // to 25 to -15 degrees, then sinks back to scale 0 over ages 79-86 and is removed at
            // 88.
            plans.add(new EntityPlan("w", SKULL, 50, 88, S(0f, 0.2f, 0.6f, 0f, 0f, 0f, 0f),
                k(51, 10, S(0f, 1.2f, 0.6f, 0.85f, 0.85f, 0f, -25f)),
                k(61, 10, S(0f, 1.3f, 0.6f, 0.9f, 0.9f, 0f, 25f)),
                k(71, 8, S(0f, 1.35f, 0.6f, 0.85f, 0.85f, 0f, -15f)),
                k(79, 7, S(0f, 0.2f, 0.6f, 0f, 0f, 0f, 0f))));
            // q0 to q5 start every 2 ages from 58 at (about 0, 1.35, 0.8), each burst outward in a
            // different direction while growing to 0.55, then shrink to 0; every kill is at t0+12.
            // Only these plans get the other display mode.
            plans.add(new EntityPlan("q0", SPARK, 58, 70, S(0.16f, 1.35f, 0.8f, 0.2f, 0.2f, 0f, 0f),
                k(59, 7, S(0.78f, 1.62f, 0.8f, 0.55f, 0.55f, 0f, 0f)),
                k(66, 4, S(0.82f, 1.67f, 0.8f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("q1", SPARK, 60, 72, S(0.02f, 1.35f, 0.8f, 0.2f, 0.2f, 0f, 0f),
                k(61, 7, S(0.1f, 2.04f, 0.8f, 0.55f, 0.55f, 0f, 0f)),
                k(68, 4, S(0.11f, 2.09f, 0.8f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("q2", SPARK, 62, 74, S(-0.14f, 1.35f, 0.8f, 0.2f, 0.2f, 0f, 0f),
                k(63, 7, S(-0.68f, 1.77f, 0.8f, 0.55f, 0.55f, 0f, 0f)),
                k(70, 4, S(-0.71f, 1.82f, 0.8f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("q3", SPARK, 64, 76, S(-0.16f, 1.35f, 0.8f, 0.2f, 0.2f, 0f, 0f),
                k(65, 7, S(-0.78f, 1.08f, 0.8f, 0.55f, 0.55f, 0f, 0f)),
                k(72, 4, S(-0.82f, 1.13f, 0.8f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("q4", SPARK, 66, 78, S(-0.02f, 1.35f, 0.8f, 0.2f, 0.2f, 0f, 0f),
                k(67, 7, S(-0.1f, 0.66f, 0.8f, 0.55f, 0.55f, 0f, 0f)),
                k(74, 4, S(-0.11f, 0.71f, 0.8f, 0f, 0f, 0f, 0f))));
            plans.add(new EntityPlan("q5", SPARK, 68, 80, S(0.14f, 1.35f, 0.8f, 0.2f, 0.2f, 0f, 0f),
                k(69, 7, S(0.68f, 0.93f, 0.8f, 0.55f, 0.55f, 0f, 0f)),
                k(76, 4, S(0.71f, 0.98f, 0.8f, 0f, 0f, 0f, 0f))));
        }

        /**
         * Advances this instance by one age and returns true once it has finished and cleaned up.
         */
        boolean tick() {
            age++;
            // Sounds
            if (age == 2) { world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_14669, class_3419.field_15248, 1.5f, 0.9f); world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_15021, class_3419.field_15248, 1.8f, 0.8f); }
            // Age 16 is the ghast plan's t0, just as age 2 in the pair above matches the portal's.
            if (age == 16) { world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_15130, class_3419.field_15248, 1.8f, 0.95f); world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_15231, class_3419.field_15248, 1.5f, 1.0f); }
            // The five repeated plays fall on the first key ages of s0 (31, 35, 39, 43, 47).
            if (age == 31 || age == 35 || age == 39 || age == 43 || age == 47) {
                // This sound and the one at age 30 are read through comp_349 and cast to
                // class_3414 to fit method_43128's parameter.
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_15152.comp_349(), class_3419.field_15248, 0.8f, 1.3f);
            }
            // Age 30 is s0's spawn age.
            if (age == 30) world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_23060.comp_349(), class_3419.field_15248, 1.6f, 0.85f);
            // Age 50 is the skull's spawn age.
            if (age == 50) { world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_14792, class_3419.field_15248, 1.5f, 1.1f); world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_14588, class_3419.field_15248, 1.4f, 0.9f); }

            // Ambient particles
            if (age >= 6 && age <= 50 && age % 4 == 0) {
                // Only multiples of 4 within 6..50 qualify, so this gives 11 bursts at ages 8, 12
                // and so on up to 48; age 6 itself is skipped.
                world.method_14199(class_2398.field_11240, base.field_1352, base.field_1351 + 0.5, base.field_1350, 6, 0.5, 0.6, 0.5, 0.05);
                world.method_14199(class_2398.field_11239, base.field_1352, base.field_1351 + 0.3, base.field_1350, 3, 0.3, 0.3, 0.3, 0.0);
            }
            // Multiples of 5 within 30..70 give 9 bursts, at 30, 35 and so on up to 70.
            if (age >= 30 && age <= 70 && age % 5 == 0)
                world.method_14199(class_2398.field_23114, base.field_1352, base.field_1351 + 1.2, base.field_1350, 4, 0.6, 0.8, 0.6, 0.03);

            // For each plan, spawn, keys and kill are checked in that order within the same age. A
            // key at t0 would therefore replace s0 at once, and a kill at a key's age removes the
            // entity right after that key is applied.
            for (EntityPlan p : plans) {
                if (age == p.t0) {
                    class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
                    class_1799 stack = new class_1799(ModItems.FX_NETHER);
                    stack.method_57379(class_9334.field_49637, new class_9280(p.model));
                    d.method_48897(stack);
                    // Every entity sits at the base with the clone's yaw and a pitch of 0; the
                    // offsets between plans exist only in their transforms.
                    d.method_5814(base.field_1352, base.field_1351, base.field_1350);
                    d.method_36456(yaw);
                    d.method_36457(0f);
                    // s0 is set before spawning, so the entity enters the world already in its
                    // starting state.
                    d.method_48849(p.buildTransform(p.s0));
                    // isSpark picks the constant used for sparks; every other model gets the other
                    // one.
                    d.method_48847(p.isSpark ? class_8113.class_8114.field_42409 : class_8113.class_8114.field_42406);
                    d.method_5780("killfx");
                    d.method_5780("killeffect_nether");
                    // This is called before method_8649, so the values read back from the tag are
                    // already on the entity when it is added.
                    applyBrightness(d);
                    world.method_8649(d);
                    // Kept so later ages can apply keys and the kill; spawned also holds it for
                    // cleanup.
                    p.entity = d;
                    spawned.add(d);
                }
                // Keys apply only while the entity passes method_5805, so keys at or after the
                // kill age are dropped. Two keys with the same tick would both run, and the later
                // one in the array would win.
                if (p.entity != null && p.entity.method_5805()) {
                    for (Key k : p.keys) {
                        if (age == k.tick()) {
                            // Each key passes 0 and its dur before the target transform. Keys are
                            // chained end to start: the ghast key at 17 has dur 12, and the next
                            // key comes at 29.
                            p.entity.method_52525(0);
                            p.entity.method_52524(k.dur());
                            p.entity.method_48849(p.buildTransform(k.s()));
                        }
                    }
                }
                // The removed entity stays in spawned; cleanup's method_5805 check skips it.
                if (age == p.kill && p.entity != null && p.entity.method_5805()) p.entity.method_31472();
            }
            // Returning true makes the static tick remove this instance.
            if (age >= TOTAL_TICKS) { cleanup(); return true; }
            return false;
        }

        // Writes full brightness and display settings through an NBT round-trip
        void applyBrightness(class_8113.class_8122 d) {
            // Any failure here is ignored, so the entity still spawns, just without these
            // settings.
            try {
                class_2487 tag = new class_2487();
                // The tag is first filled from the entity, so reading it back changes only the
                // keys added below.
                d.method_5647(tag);
                class_2487 b = new class_2487();
                // 15 for both block and sky light is the top of the light range.
                b.method_10569("block", 15); b.method_10569("sky", 15);
                tag.method_10566("brightness", b);
                tag.method_10548("width", 8f); tag.method_10548("height", 5f);
                tag.method_10582("item_display", "fixed");
                // Reads the amended tag back into the entity.
                d.method_5651(tag);
            } catch (Throwable ignored) {}
        }

        /**
         * Discards every plan entity that is still alive, then the clone. Repeated calls, such as
         * from restoreAll after an exception path, skip whatever is already gone.
         */
        void cleanup() {
            for (class_8113.class_8122 d : spawned) if (d != null && d.method_5805()) d.method_31472();
            // The clone lives exactly as long as the effect and is removed together with it.
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }
}

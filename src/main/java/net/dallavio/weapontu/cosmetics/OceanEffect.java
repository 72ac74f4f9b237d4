/*
 * Runs a timed cosmetic sequence at a ground position. Each call to play queues an Instance, and
 * the static tick advances every queued Instance by one age per call. An Instance holds a fixed
 * table of EntityPlan timelines. At exact ages it spawns one class_8113.class_8122 per plan,
 * carrying ModItems.FX_OCEAN with that plan's model number, then pushes keyframed transforms onto
 * it and calls method_31472 on it at the plan's kill age, while also playing a sound schedule. The
 * clone passed in is handled at age 4, and cleanup sweeps every recorded display and the clone
 * when a run ends, fails or restoreAll is called.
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

public final class OceanEffect {

    /**
     * Age at which an Instance ends and sweeps its entities. It is above the largest kill age in
     * the plans (84), so every plan reaches its own kill step before the sweep. Example: a run
     * queued now ends on the 88th tick() call after it.
     */
    private static final int TOTAL_TICKS = 88;
    /**
     * Queue of running Instances shared by play, tick and restoreAll. CopyOnWriteArrayList
     * iterates over a snapshot, so tick and restoreAll can remove entries mid-loop without a
     * ConcurrentModificationException. An Instance added by play during a loop is first advanced
     * on the next tick call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private OceanEffect() {}

    /**
     * Only queues the run; nothing spawns here. The Instance's age starts at 0, and the first
     * spawn happens when tick brings it to age 2. clone may be null, in which case yaw is 0 and
     * every clone step is skipped.
     */
    public static void play(class_3218 world, class_243 groundPos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, groundPos, clone));
    }

    /**
     * Drops an Instance once its tick returns true. An exception from one Instance triggers its
     * cleanup and removal, so a broken run does not throw again on every later call and does not
     * stop the others in the same pass.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            try {
                if (in.tick()) {
                    ACTIVE.remove(in);
                }
            } catch (Exception e) {
                in.cleanup();
                ACTIVE.remove(in);
            }
        }
    }

    /**
     * Ends every running Instance at once regardless of age: each one's cleanup runs first, then
     * the queue is emptied, so no later tick call advances any of them.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) {
            in.cleanup();
        }
        ACTIVE.clear();
    }

    /**
     * Model numbers handed to class_9280 for the spawned stack; each plan picks one. SPARKLE also
     * selects a different class_8113.class_8114 constant at spawn.
     */
    private static final int PILLAR = 1;
    private static final int WHALE  = 2;
    private static final int FISH   = 3;
    private static final int JELLY  = 4;
    private static final int BUBBLE = 5;
    private static final int SHELL  = 6;
    private static final int PEARL  = 7;
    private static final int SPARKLE = 8;

    /**
     * One keyframe: at age tick, dur is passed to method_52524 and s, a seven-float state laid out
     * as S builds it, becomes the new transform.
     */
    private record Key(int tick, int dur, float[] s) {}

    /**
     * Packs a state in the fixed order translation x, y, z, then scale sx, sy, then roll rz and
     * yaw ry in degrees. buildTransform reads it by these indexes, so the order must not change.
     */
    private static float[] S(float tx, float ty, float tz, float sx, float sy, float rz, float ry) {
        return new float[]{tx, ty, tz, sx, sy, rz, ry};
    }
    /**
     * Overload for states with no rotation; rz and ry become 0, which buildTransform turns into
     * the identity quaternion (0, 0, 0, 1).
     */
    private static float[] S(float tx, float ty, float tz, float sx, float sy) {
        return S(tx, ty, tz, sx, sy, 0f, 0f);
    }
    /**
     * Short factory that keeps the keyframe tables in initPlans compact.
     */
    private static Key k(int tick, int dur, float[] s) { return new Key(tick, dur, s); }

    /**
     * Timeline for one spawned display: created at age t0 with state s0, given a new state at each
     * Key's tick, and sent method_31472 at age kill. Keys are matched by exact age, so a Key whose
     * tick is below t0 would never apply.
     */
    private static final class EntityPlan {
        final String tag;
        final int model, t0, kill;
        final float[] s0;
        final Key[] keys;
        final boolean isSparkle;
        /**
         * Null until tick spawns the display at t0. It is read on later ages for the key and kill
         * steps, and never reset.
         */
        class_8113.class_8122 entity;

        EntityPlan(String tag, int model, int t0, int kill, float[] s0, Key... keys) {
            this.tag = tag;
            this.model = model;
            this.t0 = t0;
            this.kill = kill;
            this.s0 = s0;
            this.keys = keys;
            this.isSparkle = model == SPARKLE;
        }

        /**
         * Builds a class_4590 from a state array. It uses translation from indexes 0 to 2, a left
         * rotation combining yaw then roll, a scale whose z copies x, and an identity right
         * rotation.
         */
        class_4590 buildTransform(float[] s) {
            // Half angles, because a unit quaternion for a turn of θ about an axis uses sin(θ/2)
            // and cos(θ/2). Example: ry = 90 and rz = 0 give sy = cy ≈ 0.7071, sz = 0, cz = 1.
            double a = Math.toRadians(s[5]) / 2.0; // roll (about Z)
            double b = Math.toRadians(s[6]) / 2.0; // yaw  (about Y)
            // Multiplying qYaw (0, sy, 0, cy) by qRoll (0, 0, sz, cz) expands to x = sy·sz, y =
            // sy·cz, z = cy·sz, w = cy·cz. These are the four values passed below in (x, y, z, w)
            // order. With the example above that is (0, 0.7071, 0, 0.7071), a 90 degree turn about
            // Y.
            float sz = (float) Math.sin(a), cz = (float) Math.cos(a);
            float sy = (float) Math.sin(b), cy = (float) Math.cos(b);
            // q = qYaw * qRoll
            Quaternionf leftRot = new Quaternionf(
                    sy * sz, sy * cz, cy * sz, cy * cz);
            Vector3f translation = new Vector3f(s[0], s[1], s[2]);
            // Scale z reuses s[3], so every model is scaled equally in x and z and only sy changes
            // height. Each axis is clamped to at least 0.001, so a state with scale 0 yields
            // (0.001, 0.001, 0.001) rather than an all-zero scale.
            Vector3f scale = new Vector3f(
                    Math.max(0.001f, s[3]), Math.max(0.001f, s[4]), Math.max(0.001f, s[3]));
            // Only the left rotation carries the state's angles; the right rotation is always
            // identity here.
            return new class_4590(translation, leftRot, scale, new Quaternionf());
        }
    }

    /**
     * One run of the sequence. age counts tick calls, and every schedule in tick compares it with
     * exact values. Each age from 1 to TOTAL_TICKS is therefore visited once, so each spawn, key,
     * kill and sound fires at most once.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        /**
         * Taken once at construction from clone.method_36454(), or 0 when clone is null. It is
         * given to every display through method_36456, so all displays of one run share the same
         * yaw.
         */
        final float yaw;
        final List<EntityPlan> plans = new ArrayList<>();
        /**
         * Every display this run spawned, including ones already past their kill age. cleanup
         * walks this list, and nothing ever removes entries from it.
         */
        final List<class_8113.class_8122> spawned = new ArrayList<>();
        int age = 0;

        Instance(class_3218 world, class_243 groundPos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            this.base = groundPos;
            this.yaw = clone != null ? clone.method_36454() : 0f;
            // Plans are built per Instance rather than shared, because each EntityPlan stores its
            // own spawned display in entity. Two runs sharing plans would overwrite each other's
            // references.
            initPlans();
        }

        /**
         * All offsets are in blocks from base, and all ticks are Instance ages. A plan whose s0
         * has scale 0 starts collapsed to 0.001 and grows through its first key; a last key with
         * scale 0 shrinks it before kill. Example, first fish: spawned at age 8, key at 9 with dur
         * 4 reaches scale 0.55, and the key at 57 with dur 3 ends at 60, its kill age.
         */
        private void initPlans() {
            // ===== Water pillar =====
            plans.add(new EntityPlan("c", PILLAR, 2, 60,
                S(0,0.05f,0, 0.5f,0.1f, 0,0),
                k(3,16,  S(0,1.4f,0, 1.1f,2.8f, 0,0)),
                k(40,6,  S(0,1.5f,0, 1.15f,3.0f, 0,0)),
                k(48,10, S(0,0.05f,0, 0.7f,0.1f, 0,0))
            ));

            // ===== Fish orbit f0..f6 =====
            plans.add(new EntityPlan("f0", FISH, 8, 60,
                S(1.42f,0.44f,0.0f, 0,0, 0f,-90f),
                k(9,4,  S(0.87f,0.4f,0.94f, 0.55f,0.55f, 0f,-137.37f)),
                k(13,4, S(0.1f,0.68f,1.25f, 0.55f,0.55f, 0f,-175.26f)),
                k(17,4, S(-0.74f,0.8f,1.13f, 0.55f,0.55f, 0f,146.84f)),
                k(21,4, S(-1.37f,0.66f,0.47f, 0.55f,0.55f, 0f,108.95f)),
                k(25,4, S(-1.34f,0.69f,-0.46f, 0.55f,0.55f, 0f,71.05f)),
                k(29,4, S(-0.71f,0.97f,-1.09f, 0.55f,0.55f, 0f,33.16f)),
                k(33,4, S(0.1f,1.07f,-1.25f, 0.55f,0.55f, 0f,-4.74f)),
                k(37,4, S(0.9f,0.93f,-0.97f, 0.55f,0.55f, 0f,-42.63f)),
                k(41,4, S(1.41f,0.98f,-0.24f, 0.55f,0.55f, 0f,-80.53f)),
                k(45,4, S(1.26f,1.26f,0.68f, 0.55f,0.55f, 0f,-118.42f)),
                k(49,4, S(0.53f,1.34f,1.22f, 0.55f,0.55f, 0f,-156.32f)),
                k(53,4, S(-0.31f,1.19f,1.21f, 0.55f,0.55f, 0f,165.79f)),
                k(57,3, S(-0.69f,1.18f,1.05f, 0,0, 0f,146.84f)) // fade out
            ));
            // Fish plans share one pattern: each starts one age after the previous (8 to 14) and
            // takes a new position and yaw every 4 ages. All end with a scale-0 key at 57 and kill
            // at 60. Consecutive ry values step by about 37.9 degrees and wrap across ±180.
            // Example: -137.37 - 37.89 = -175.26, and -175.26 - 37.89 = -213.15, written as
            // 146.84.
            plans.add(new EntityPlan("f1", FISH, 9, 60,
                S(0.81f,0.36f,1.01f, 0,0, 0f,-141.43f),
                k(10,4, S(-0.19f,0.68f,1.25f, 0.55f,0.55f, 0f,171.2f)),
                k(14,4, S(-0.99f,0.64f,0.93f, 0.55f,0.55f, 0f,133.31f)),
                k(18,4, S(-1.44f,0.53f,0.14f, 0.55f,0.55f, 0f,95.41f)),
                k(22,4, S(-1.19f,0.73f,-0.76f, 0.55f,0.55f, 0f,57.52f)),
                k(26,4, S(-0.44f,0.97f,-1.22f, 0.55f,0.55f, 0f,19.62f)),
                k(30,4, S(0.39f,0.91f,-1.19f, 0.55f,0.55f, 0f,-18.27f)),
                k(34,4, S(1.11f,0.81f,-0.74f, 0.55f,0.55f, 0f,-56.17f)),
                k(38,4, S(1.43f,1.02f,0.1f, 0.55f,0.55f, 0f,-94.06f)),
                k(42,4, S(1.06f,1.25f,0.96f, 0.55f,0.55f, 0f,-131.95f)),
                k(46,4, S(0.23f,1.17f,1.3f, 0.55f,0.55f, 0f,-169.85f)),
                k(50,4, S(-0.58f,1.09f,1.11f, 0.55f,0.55f, 0f,152.26f)),
                k(54,4, S(-1.19f,1.32f,0.54f, 0.55f,0.55f, 0f,114.36f)),
                k(57,3, S(-1.29f,1.4f,0.34f, 0,0, 0f,104.89f))
            ));
            plans.add(new EntityPlan("f2", FISH, 10, 60,
                S(-0.28f,0.6f,1.22f, 0,0, 0f,167.14f),
                k(11,4, S(-1.19f,0.46f,0.68f, 0.55f,0.55f, 0f,119.77f)),
                k(15,4, S(-1.43f,0.49f,-0.2f, 0.55f,0.55f, 0f,81.88f)),
                k(19,4, S(-0.97f,0.77f,-1.01f, 0.55f,0.55f, 0f,43.98f)),
                k(23,4, S(-0.14f,0.87f,-1.28f, 0.55f,0.55f, 0f,6.09f)),
                k(27,4, S(0.66f,0.73f,-1.07f, 0.55f,0.55f, 0f,-31.8f)),
                k(31,4, S(1.26f,0.79f,-0.47f, 0.55f,0.55f, 0f,-69.7f)),
                k(35,4, S(1.37f,1.07f,0.44f, 0.55f,0.55f, 0f,-107.59f)),
                k(39,4, S(0.81f,1.15f,1.17f, 0.55f,0.55f, 0f,-145.49f)),
                k(43,4, S(-0.08f,1.01f,1.31f, 0.55f,0.55f, 0f,176.62f)),
                k(47,4, S(-0.82f,1.09f,0.94f, 0.55f,0.55f, 0f,138.72f)),
                k(51,4, S(-1.29f,1.37f,0.25f, 0.55f,0.55f, 0f,100.83f)),
                k(55,4, S(-1.27f,1.43f,-0.65f, 0.55f,0.55f, 0f,62.93f)),
                k(57,3, S(-1.27f,1.43f,-0.65f, 0,0, 0f,62.93f))
            ));
            plans.add(new EntityPlan("f3", FISH, 11, 60,
                S(-1.22f,0.33f,0.59f, 0,0, 0f,115.71f),
                k(12,4, S(-1.35f,0.52f,-0.54f, 0.55f,0.55f, 0f,68.35f)),
                k(16,4, S(-0.71f,0.76f,-1.2f, 0.55f,0.55f, 0f,30.45f)),
                k(20,4, S(0.17f,0.7f,-1.27f, 0.55f,0.55f, 0f,-7.44f)),
                k(24,4, S(0.89f,0.61f,-0.88f, 0.55f,0.55f, 0f,-45.34f)),
                k(28,4, S(1.34f,0.83f,-0.16f, 0.55f,0.55f, 0f,-83.23f)),
                k(32,4, S(1.24f,1.06f,0.75f, 0.55f,0.55f, 0f,-121.13f)),
                k(36,4, S(0.51f,0.98f,1.32f, 0.55f,0.55f, 0f,-159.02f)),
                k(40,4, S(-0.38f,0.91f,1.25f, 0.55f,0.55f, 0f,163.08f)),
                k(44,4, S(-1.02f,1.14f,0.72f, 0.55f,0.55f, 0f,125.19f)),
                k(48,4, S(-1.32f,1.35f,-0.06f, 0.55f,0.55f, 0f,87.29f)),
                k(52,4, S(-1.09f,1.26f,-0.93f, 0.55f,0.55f, 0f,49.4f)),
                k(56,4, S(-0.29f,1.2f,-1.4f, 0.55f,0.55f, 0f,11.5f)),
                k(57,3, S(-0.52f,1.19f,-1.35f, 0,0, 0f,20.98f))
            ));
            plans.add(new EntityPlan("f4", FISH, 12, 60,
                S(-1.3f,0.48f,-0.63f, 0,0, 0f,64.29f),
                k(13,4, S(-0.4f,0.66f,-1.32f, 0.55f,0.55f, 0f,16.92f)),
                k(17,4, S(0.46f,0.52f,-1.19f, 0.55f,0.55f, 0f,-20.98f)),
                k(21,4, S(1.08f,0.58f,-0.65f, 0.55f,0.55f, 0f,-58.87f)),
                k(25,4, S(1.35f,0.87f,0.16f, 0.55f,0.55f, 0f,-96.77f)),
                k(29,4, S(1.03f,0.95f,1.02f, 0.55f,0.55f, 0f,-134.66f)),
                k(33,4, S(0.18f,0.81f,1.4f, 0.55f,0.55f, 0f,-172.56f)),
                k(37,4, S(-0.66f,0.89f,1.12f, 0.55f,0.55f, 0f,149.55f)),
                k(41,4, S(-1.16f,1.18f,0.46f, 0.55f,0.55f, 0f,111.65f)),
                k(45,4, S(-1.28f,1.24f,-0.37f, 0.55f,0.55f, 0f,73.76f)),
                k(49,4, S(-0.84f,1.1f,-1.16f, 0.55f,0.55f, 0f,35.86f)),
                k(53,4, S(0.05f,1.21f,-1.43f, 0.55f,0.55f, 0f,-2.03f)),
                k(57,3, S(0.49f,1.36f,-1.29f, 0,0, 0f,-20.98f))
            ));
            plans.add(new EntityPlan("f5", FISH, 13, 60,
                S(-0.31f,0.52f,-1.36f, 0,0, 0f,12.86f),
                k(14,4, S(0.72f,0.4f,-1.04f, 0.55f,0.55f, 0f,-34.51f)),
                k(18,4, S(1.21f,0.61f,-0.38f, 0.55f,0.55f, 0f,-72.41f)),
                k(22,4, S(1.29f,0.85f,0.48f, 0.55f,0.55f, 0f,-110.3f)),
                k(26,4, S(0.76f,0.77f,1.23f, 0.55f,0.55f, 0f,-148.2f)),
                k(30,4, S(-0.15f,0.7f,1.39f, 0.55f,0.55f, 0f,173.91f)),
                k(34,4, S(-0.89f,0.94f,0.93f, 0.55f,0.55f, 0f,136.02f)),
                k(38,4, S(-1.24f,1.15f,0.18f, 0.55f,0.55f, 0f,98.12f)),
                k(42,4, S(-1.17f,1.06f,-0.67f, 0.55f,0.55f, 0f,60.23f)),
                k(46,4, S(-0.55f,1.01f,-1.33f, 0.55f,0.55f, 0f,22.33f)),
                k(50,4, S(0.38f,1.26f,-1.37f, 0.55f,0.55f, 0f,-15.56f)),
                k(54,4, S(1.05f,1.46f,-0.78f, 0.55f,0.55f, 0f,-53.46f)),
                k(57,3, S(1.14f,1.45f,-0.58f, 0,0, 0f,-62.93f))
            ));
            plans.add(new EntityPlan("f6", FISH, 14, 60,
                S(0.8f,0.31f,-1.0f, 0,0, 0f,-38.57f),
                k(15,4, S(1.27f,0.65f,-0.09f, 0.55f,0.55f, 0f,-85.94f)),
                k(19,4, S(1.15f,0.73f,0.77f, 0.55f,0.55f, 0f,-123.83f)),
                k(23,4, S(0.45f,0.6f,1.38f, 0.55f,0.55f, 0f,-161.73f)),
                k(27,4, S(-0.47f,0.68f,1.31f, 0.55f,0.55f, 0f,160.38f)),
                k(31,4, S(-1.08f,0.98f,0.69f, 0.55f,0.55f, 0f,122.48f)),
                k(35,4, S(-1.25f,1.03f,-0.12f, 0.55f,0.55f, 0f,84.59f)),
                k(39,4, S(-0.99f,0.9f,-0.93f, 0.55f,0.55f, 0f,46.69f)),
                k(43,4, S(-0.22f,1.01f,-1.43f, 0.55f,0.55f, 0f,8.8f)),
                k(47,4, S(0.69f,1.3f,-1.24f, 0.55f,0.55f, 0f,-29.1f)),
                k(51,4, S(1.2f,1.33f,-0.51f, 0.55f,0.55f, 0f,-66.99f)),
                k(55,4, S(1.21f,1.2f,0.32f, 0.55f,0.55f, 0f,-104.89f)),
                k(57,3, S(1.21f,1.2f,0.32f, 0,0, 0f,-104.89f))
            ));

            // ===== Orca =====
            plans.add(new EntityPlan("w", WHALE, 20, 50,
                S(-1.9000f,0.3000f,0.1500f, 0.4000f,0.2000f, 72.96f, 0f),
                k(21,3, S(-1.3600f,1.8200f,0.1500f, 2.1000f,1.0500f, 66.78f, 0f)),
                k(24,3, S(-0.9500f,2.6200f,0.1500f, 2.1000f,1.0500f, 58.50f, 0f)),
                k(27,3, S(-0.5400f,3.1500f,0.1500f, 2.1000f,1.0500f, 42.99f, 0f)),
                k(30,3, S(-0.1400f,3.3800f,0.1500f, 2.1000f,1.0500f, 13.12f, 0f)),
                k(33,3, S(0.2700f,3.3400f,0.1500f, 2.1000f,1.0500f, -24.99f, 0f)),
                k(36,3, S(0.6800f,3.0000f,0.1500f, 2.1000f,1.0500f, -49.37f, 0f)),
                k(39,3, S(1.0900f,2.3900f,0.1500f, 2.1000f,1.0500f, -61.80f, 0f)),
                k(42,3, S(1.4900f,1.4900f,0.1500f, 2.1000f,1.0500f, -68.69f, 0f)),
                k(45,3, S(1.9000f,0.3000f,0.1500f, 2.1000f,1.0500f, -72.96f, 0f)),
                k(46,3, S(1.9000f,0.3000f,0.1500f, 0,0, -72.96f, 0f))
            ));

            // ===== Jellyfish j0..j2 =====
            plans.add(new EntityPlan("j0", JELLY, 24, 65,
                S(-1.0000f,0.2000f,0.5000f, 0,0, 0f,0f),
                k(25,5, S(-0.8400f,0.6300f,0.5000f, 0.8500f,0.8500f, 4.54f,0f)),
                k(30,5, S(-0.7500f,0.9600f,0.5000f, 0.8500f,0.8500f, 5.94f,0f)),
                k(35,5, S(-0.7900f,1.2900f,0.5000f, 0.8500f,0.8500f, 3.24f,0f)),
                k(40,5, S(-0.9300f,1.6100f,0.5000f, 0.8500f,0.8500f, -1.70f,0f)),
                k(45,5, S(-1.1000f,1.9400f,0.5000f, 0.8500f,0.8500f, -5.46f,0f)),
                k(50,5, S(-1.2300f,2.2700f,0.5000f, 0.8500f,0.8500f, -5.45f,0f)),
                k(55,5, S(-1.2400f,2.6000f,0.5000f, 0.8500f,0.8500f, -1.68f,0f)),
                k(60,4, S(-1.0000f,2.7000f,0.5000f, 0,0, 0f,0f))
            ));
            // Jellies start 4 ages apart (24, 28, 32). Each rises about 0.33 per 5-age key while
            // rz swings within about ±6 degrees. A 4-age scale-0 key then ends one age before
            // kill, e.g. 60 + 4 = 64 against kill 65.
            plans.add(new EntityPlan("j1", JELLY, 28, 69,
                S(0.9500f,0.2000f,-0.3000f, 0,0, 0f,0f),
                k(29,5, S(1.2000f,0.6300f,-0.3000f, 0.8500f,0.8500f, 5.76f,0f)),
                k(34,5, S(1.1100f,0.9600f,-0.3000f, 0.8500f,0.8500f, 2.49f,0f)),
                k(39,5, S(0.9500f,1.2900f,-0.3000f, 0.8500f,0.8500f, -2.50f,0f)),
                k(44,5, S(0.7900f,1.6100f,-0.3000f, 0.8500f,0.8500f, -5.76f,0f)),
                k(49,5, S(0.7000f,1.9400f,-0.3000f, 0.8500f,0.8500f, -5.04f,0f)),
                k(54,5, S(0.7400f,2.2700f,-0.3000f, 0.8500f,0.8500f, -0.84f,0f)),
                k(59,5, S(0.8800f,2.6000f,-0.3000f, 0.8500f,0.8500f, 3.94f,0f)),
                k(64,4, S(0.9500f,2.7000f,-0.3000f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("j2", JELLY, 32, 73,
                S(0.0500f,0.2000f,0.8000f, 0,0, 0f,0f),
                k(33,5, S(0.1500f,0.6300f,0.8000f, 0.8500f,0.8500f, 1.68f,0f)),
                k(38,5, S(-0.0200f,0.9600f,0.8000f, 0.8500f,0.8500f, -3.25f,0f)),
                k(43,5, S(-0.1600f,1.2900f,0.8000f, 0.8500f,0.8500f, -5.94f,0f)),
                k(48,5, S(-0.2000f,1.6100f,0.8000f, 0.8500f,0.8500f, -4.53f,0f)),
                k(53,5, S(-0.1100f,1.9400f,0.8000f, 0.8500f,0.8500f, 0.02f,0f)),
                k(58,5, S(0.0500f,2.2700f,0.8000f, 0.8500f,0.8500f, 4.55f,0f)),
                k(63,5, S(0.2100f,2.6000f,0.8000f, 0.8500f,0.8500f, 5.94f,0f)),
                k(68,4, S(0.0500f,2.7000f,0.8000f, 0,0, 0f,0f))
            ));

            // ===== Bubbles b0..b9 =====
            plans.add(new EntityPlan("b0", BUBBLE, 14, 47,
                S(-0.3200f,0.2000f,-0.4000f, 0,0, 0f,0f),
                k(15,14, S(-0.1700f,1.3400f,-0.4000f, 0.4200f,0.4200f, 0f,0f)),
                k(29,14, S(-0.4200f,2.4700f,-0.4000f, 0.5500f,0.5500f, 0f,0f)),
                k(44,2,  S(-0.4200f,2.5700f,-0.4000f, 0,0, 0f,0f))
            ));
            // Bubbles start every 3 ages from 14 to 41. Each has two rising keys whose dur equals
            // the gap to the next key (b1: 18 + 10 = 28), then a 2-age scale-0 key ending just
            // before kill (b1: 40 + 2 = 42, kill 43).
            plans.add(new EntityPlan("b1", BUBBLE, 17, 43,
                S(-0.7300f,0.2000f,0.1600f, 0,0, 0f,0f),
                k(18,10, S(-0.5800f,1.4100f,0.1600f, 0.4800f,0.4800f, 0f,0f)),
                k(28,10, S(-0.8300f,2.6100f,0.1600f, 0.6200f,0.6200f, 0f,0f)),
                k(40,2,  S(-0.8300f,2.7100f,0.1600f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("b2", BUBBLE, 20, 46,
                S(-0.1200f,0.2000f,-0.5100f, 0,0, 0f,0f),
                k(21,10, S(0.0300f,1.5100f,-0.5100f, 0.3000f,0.3000f, 0f,0f)),
                k(31,10, S(-0.2200f,2.8200f,-0.5100f, 0.3900f,0.3900f, 0f,0f)),
                k(43,2,  S(-0.2200f,2.9200f,-0.5100f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("b3", BUBBLE, 23, 54,
                S(0.8100f,0.2000f,0.2200f, 0,0, 0f,0f),
                k(24,13, S(0.9600f,1.3300f,0.2200f, 0.4100f,0.4100f, 0f,0f)),
                k(37,13, S(0.7100f,2.4600f,0.2200f, 0.5300f,0.5300f, 0f,0f)),
                k(51,2,  S(0.7100f,2.5600f,0.2200f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("b4", BUBBLE, 26, 57,
                S(-0.8100f,0.2000f,-0.3100f, 0,0, 0f,0f),
                k(27,13, S(-0.6600f,1.3700f,-0.3100f, 0.4000f,0.4000f, 0f,0f)),
                k(40,13, S(-0.9100f,2.5300f,-0.3100f, 0.5200f,0.5200f, 0f,0f)),
                k(54,2,  S(-0.9100f,2.6300f,-0.3100f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("b5", BUBBLE, 29, 56,
                S(-0.6400f,0.2000f,-0.4500f, 0,0, 0f,0f),
                k(30,11, S(-0.4900f,1.7100f,-0.4500f, 0.3500f,0.3500f, 0f,0f)),
                k(41,11, S(-0.7400f,3.2200f,-0.4500f, 0.4500f,0.4500f, 0f,0f)),
                k(53,2,  S(-0.7400f,3.3200f,-0.4500f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("b6", BUBBLE, 32, 58,
                S(-0.7100f,0.2000f,0.1400f, 0,0, 0f,0f),
                k(33,10, S(-0.5600f,1.3500f,0.1400f, 0.3200f,0.3200f, 0f,0f)),
                k(43,10, S(-0.8100f,2.5000f,0.1400f, 0.4200f,0.4200f, 0f,0f)),
                k(55,2,  S(-0.8100f,2.6000f,0.1400f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("b7", BUBBLE, 35, 65,
                S(0.1200f,0.2000f,0.2000f, 0,0, 0f,0f),
                k(36,12, S(0.2700f,1.5700f,0.2000f, 0.3900f,0.3900f, 0f,0f)),
                k(48,12, S(0.0200f,2.9300f,0.2000f, 0.5100f,0.5100f, 0f,0f)),
                k(62,2,  S(0.0200f,3.0300f,0.2000f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("b8", BUBBLE, 38, 65,
                S(-0.0600f,0.2000f,0.6000f, 0,0, 0f,0f),
                k(39,11, S(0.0900f,1.4200f,0.6000f, 0.3600f,0.3600f, 0f,0f)),
                k(50,11, S(-0.1600f,2.6500f,0.6000f, 0.4700f,0.4700f, 0f,0f)),
                k(62,2,  S(-0.1600f,2.7500f,0.6000f, 0,0, 0f,0f))
            ));
            plans.add(new EntityPlan("b9", BUBBLE, 41, 71,
                S(0.3600f,0.2000f,-0.2800f, 0,0, 0f,0f),
                k(42,12, S(0.5100f,1.5600f,-0.2800f, 0.4100f,0.4100f, 0f,0f)),
                k(54,12, S(0.2600f,2.9300f,-0.2800f, 0.5300f,0.5300f, 0f,0f)),
                k(68,2,  S(0.2600f,3.0300f,-0.2800f, 0,0, 0f,0f))
            ));

            // ===== Seashell (tick 46, kill 84) =====
            plans.add(new EntityPlan("h", SHELL, 46, 84,
                S(0f,0f,0.55f, 0,0, 0f,0f),
                k(47,10, S(0f,0.75f,0.55f, 1f,1f, 0f,0f)),
                k(60,18, S(0f,0.85f,0.55f, 1f,1f, 0f,0f)),
                k(76,6,  S(0f,0f,0.55f, 0,0, 0f,0f))
            ));

            // ===== Pearl =====
            plans.add(new EntityPlan("r", PEARL, 54, 84,
                S(0f,0.90f,0.55f, 0,0, 0f,0f),
                k(55,8,  S(0f,1.45f,0.55f, 0.4f,0.4f, 0f,0f)),
                k(64,12, S(0f,1.55f,0.55f, 0.4f,0.4f, 0f,0f)),
                k(76,6,  S(0f,0.80f,0.55f, 0,0, 0f,0f))
            ));

            // ===== 6 sparkles q0..q5 =====
            plans.add(new EntityPlan("q0", SPARKLE, 58, 70,
                S(0.1500f,1.5000f,0.7000f, 0.2000f,0.2000f, 0,0),
                k(59,7, S(0.7600f,1.7100f,0.7000f, 0.5500f,0.5500f, 0,0)),
                k(66,4, S(0.8000f,1.7600f,0.7000f, 0,0, 0,0))
            ));
            // Sparkles start every 2 ages from 58 to 68 from nearly the same point at y 1.5. Each
            // moves off in its own direction over 7 ages and shrinks over 4, with kill always 12
            // ages after t0 (q0: 58 to 70).
            plans.add(new EntityPlan("q1", SPARKLE, 60, 72,
                S(0.0400f,1.5000f,0.7000f, 0.2000f,0.2000f, 0,0),
                k(61,7, S(0.1800f,2.1800f,0.7000f, 0.5500f,0.5500f, 0,0)),
                k(68,4, S(0.1900f,2.2300f,0.7000f, 0,0, 0,0))
            ));
            plans.add(new EntityPlan("q2", SPARKLE, 62, 74,
                S(-0.1200f,1.5000f,0.7000f, 0.2000f,0.2000f, 0,0),
                k(63,7, S(-0.5900f,1.9800f,0.7000f, 0.5500f,0.5500f, 0,0)),
                k(70,4, S(-0.6200f,2.0300f,0.7000f, 0,0, 0,0))
            ));
            plans.add(new EntityPlan("q3", SPARKLE, 64, 76,
                S(-0.1500f,1.5000f,0.7000f, 0.2000f,0.2000f, 0,0),
                k(65,7, S(-0.7600f,1.2900f,0.7000f, 0.5500f,0.5500f, 0,0)),
                k(72,4, S(-0.8000f,1.3400f,0.7000f, 0,0, 0,0))
            ));
            plans.add(new EntityPlan("q4", SPARKLE, 66, 78,
                S(-0.0400f,1.5000f,0.7000f, 0.2000f,0.2000f, 0,0),
                k(67,7, S(-0.1800f,0.8200f,0.7000f, 0.5500f,0.5500f, 0,0)),
                k(74,4, S(-0.1900f,0.8700f,0.7000f, 0,0, 0,0))
            ));
            plans.add(new EntityPlan("q5", SPARKLE, 68, 80,
                S(0.1200f,1.5000f,0.7000f, 0.2000f,0.2000f, 0,0),
                k(69,7, S(0.5900f,1.0200f,0.7000f, 0.5500f,0.5500f, 0,0)),
                k(76,4, S(0.6200f,1.0700f,0.7000f, 0,0, 0,0))
            ));
        }

        /**
         * Advances the run by one age and returns true once it has ended. Order within one call:
         * the clone step, at most one sound branch, then for each plan in list order its spawn,
         * any key for this age and its kill step, and finally the end check.
         */
        boolean tick() {
            age++;

            // Happens only at age 4 and only if the clone exists and passes method_5805. The
            // world's method_14199 is called with class_2398.field_11202 at the clone's position
            // raised by 0.6, and then method_31472 is called on the clone.
            if (age == 4 && clone != null && clone.method_5805()) {
                world.method_14199(class_2398.field_11202,
                        clone.method_23317(), clone.method_23318() + 0.6, clone.method_23321(),
                        25, 0.3, 0.4, 0.3, 0.1);
                clone.method_31472();
            }

            // SFX schedule
            if (age == 2) {
                // Sounds form an else-if chain on exact ages, and each matches a t0 in initPlans:
                // 2 pillar, 8 first fish, 20 w, 24 j0, 46 h, 54 r, 58 q0. Ages 2 and 20 play two
                // sounds. Every call is placed at base rather than at the clone, so the schedule
                // still runs when clone is null.
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_14876, class_3419.field_15248, 1.5f, 1.0f);
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_15237, class_3419.field_15248, 1.2f, 0.9f);
            } else if (age == 8) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_14591, class_3419.field_15248, 1.2f, 1.1f);
            } else if (age == 20) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_14707, class_3419.field_15248, 1.6f, 0.9f);
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_14881, class_3419.field_15248, 1.3f, 0.8f);
            } else if (age == 24) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_15121, class_3419.field_15248, 1.0f, 1.6f);
            } else if (age == 46) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_19195, class_3419.field_15248, 1.3f, 1.0f);
            } else if (age == 54) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_26980, class_3419.field_15248, 1.5f, 1.4f);
            } else if (age == 58) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350,
                        class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
            }

            // spawn + keyframes
            for (EntityPlan p : plans) {
                // Spawn step. The display gets everything before method_8649 receives it: the
                // stack, position at base, the run's yaw, zero pitch, the s0 transform and the
                // class_8114 constant. It also gets the strings "killfx" and "killeffect_ocean"
                // through method_5780, and the applyBrightness changes.
                if (age == p.t0) {
                    class_8113.class_8122 display = new class_8113.class_8122(
                            class_1299.field_42456, world);
                    class_1799 stack = new class_1799(ModItems.FX_OCEAN);
                    // The model number set through class_9280 is the only thing that differs
                    // between the ModItems.FX_OCEAN stacks of different plans.
                    stack.method_57379(class_9334.field_49637, new class_9280(p.model));
                    display.method_48897(stack);
                    display.method_5814(base.field_1352, base.field_1351, base.field_1350);
                    display.method_36456(yaw);
                    display.method_36457(0f);
                    // Starts at s0 with no key dur passed yet. In every plan the first Key comes
                    // one age after t0.
                    display.method_48849(p.buildTransform(p.s0));
                    display.method_48847(p.isSparkle
                            ? class_8113.class_8114.field_42409
                            : class_8113.class_8114.field_42406);
                    display.method_5780("killfx");
                    display.method_5780("killeffect_ocean");
                    applyBrightness(display);
                    world.method_8649(display);
                    // Stored on the plan for the key and kill steps, and on spawned for cleanup.
                    // If an earlier step in this call throws, the static tick's cleanup sees only
                    // the displays already added to spawned.
                    p.entity = display;
                    spawned.add(display);
                }

                // interpolated keyframes (translation + scale + rotation)
                if (p.entity != null && p.entity.method_5805()) {
                    // Keys are applied only while the display exists and passes method_5805, so a
                    // display that stops passing it receives no further keys. The two calls pass 0
                    // and the key's dur before method_48849, so both values are in place when the
                    // new transform is set.
                    for (Key k : p.keys) {
                        if (age == k.tick()) {
                            p.entity.method_52525(0);
                            p.entity.method_52524(k.dur());
                            p.entity.method_48849(p.buildTransform(k.s()));
                        }
                    }
                }

                // despawn
                if (age == p.kill && p.entity != null && p.entity.method_5805()) {
                    // The kill step comes after the key step in the same call, so a key sharing
                    // its plan's kill age would be set and then ended at once. In the tables every
                    // last key is earlier than kill.
                    p.entity.method_31472();
                }
            }

            // The end check runs after all plan steps for this age. cleanup then catches any
            // display, or the clone, that still passes method_5805, and the true return makes the
            // static tick remove this Instance.
            if (age >= TOTAL_TICKS) {
                cleanup();
                return true;
            }
            return false;
        }

        /**
         * Passes a fresh class_2487 to method_5647, then writes into it: "brightness" as a
         * compound with "block" and "sky" both 15, "width" 8.0, "height" 5.0 and "item_display"
         * "fixed". It then hands the compound to method_5651. Any Throwable is swallowed, so a
         * failure leaves the display as it was and the spawn goes on.
         */
        void applyBrightness(class_8113.class_8122 display) {
            try {
                class_2487 tag = new class_2487();
                display.method_5647(tag);
                class_2487 brightness = new class_2487();
                brightness.method_10569("block", 15);
                brightness.method_10569("sky", 15);
                tag.method_10566("brightness", brightness);
                tag.method_10548("width", 8.0f);
                tag.method_10548("height", 5.0f);
                tag.method_10582("item_display", "fixed");
                display.method_5651(tag);
            } catch (Throwable ignored) {
            }
        }

        /**
         * Calls method_31472 on each recorded display and on the clone, each guarded by a null
         * check and method_5805. It runs from three places: the end of Instance.tick, the static
         * tick's exception path and restoreAll.
         */
        void cleanup() {
            for (class_8113.class_8122 display : spawned) {
                if (display != null && display.method_5805()) display.method_31472();
            }
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }
}

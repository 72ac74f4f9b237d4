/*
 * Runs a 100-tick cosmetic animation around a ground point. play queues an Instance, and every
 * call to the static tick advances each queued Instance by one age step until it reports it is
 * done. An Instance settles its base on a nearby block top. Then, keyed purely on its age counter,
 * it issues sound and particle calls, sends method_8421 events to the clone before removing it,
 * and spawns class_8113.class_8122 entities whose transforms follow keyframes from its EntityPlan
 * list. Each Instance owns the entities it spawns plus the clone, and cleanup removes whatever is
 * still alive when the timeline ends, when its tick throws, or when restoreAll runs.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Static holder only; all per-effect state lives in Instance objects kept in ACTIVE.
 */
public final class VoidDragonEffect {
    private VoidDragonEffect() {}

    /**
     * Age at which an Instance ends and cleans up. It is above every plan's kill age (the largest,
     * g's, is 98), so every plan's own kill step has already run by this point.
     */
    private static final int TOTAL_TICKS = 100;
    /**
     * Copy-on-write so tick and restoreAll iterate a snapshot. Removing the current Instance
     * inside the loop does not disturb iteration, and an Instance added by play during a pass is
     * first advanced on the next call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * Model numbers placed in each spawned entity's class_9280 component; SPARK also selects the
     * alternate mode passed to method_48847.
     */
    private static final int BEAM = 1;
    private static final int CRYSTAL = 2;
    private static final int DRAGON = 3;
    private static final int EYE = 4;
    private static final int ENDER = 5;
    private static final int BREATH = 6;
    private static final int EGG = 7;
    private static final int SPARK = 8;

    /**
     * The Instance constructor already settles the base and moves the clone; sounds, particles and
     * entities only start from later tick calls. clone may be null, in which case every clone step
     * is skipped.
     */
    public static void play(class_3218 world, class_243 groundPos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, groundPos, clone));
    }

    /**
     * Advances every active Instance once; an Instance returning true has already run cleanup
     * itself and is simply dropped.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            // An exception from one Instance cleans up that Instance's entities and clone and
            // removes only it, so the others still advance on the same pass.
            try { if (in.tick()) ACTIVE.remove(in); }
            catch (Exception e) { in.cleanup(); ACTIVE.remove(in); }
        }
    }

    /**
     * Removes every spawned entity and clone of all running effects at once, whatever their age;
     * clearing after the loop drops the Instances without advancing them further.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /**
     * One running effect: its settled base and yaw, the plan list built once in the constructor,
     * every entity spawned so far, and an age counter that tick increments before anything else,
     * so the first tick sees age 1.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        /**
         * Copied from the clone at construction (0 without one) and given to every spawned entity
         * through method_36456.
         */
        final float yaw;
        final List<EntityPlan> plans = new ArrayList<>();
        /**
         * Every entity this Instance spawned, including ones its plans have already removed;
         * cleanup walks it and removes the survivors.
         */
        final List<class_8113.class_8122> spawned = new ArrayList<>();
        int age = 0;

        Instance(class_3218 world, class_243 groundPos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            // Falls back to the given height when none of the tested positions qualifies.
            double y = groundPos.field_1351;
            // Search origin is the block position built from the point raised by 0.2; offsets 0, 1
            // and 2 from it are then tested in that order.
            class_2338 start = class_2338.method_49637(groundPos.field_1352, groundPos.field_1351 + 0.2, groundPos.field_1350);
            // Tìm mặt đất vững trong vòng 2 khối phía dưới
            for (int i = 0; i <= 2; i++) {
                class_2338 p = start.method_10087(i);
                // Stops before testing a position whose method_10264 is below world.method_31607,
                // so the search never reads under that limit.
                if (p.method_10264() < world.method_31607()) break;
                class_2680 s = world.method_8320(p);
                // The first position whose state passes method_26206 toward class_2350.field_11036
                // wins. The base height becomes one above its method_10264, so a match at 64 gives
                // 65.0. The two other coordinates keep the original point's values.
                if (s.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1.0;
                    break;
                }
            }
            this.base = new class_243(groundPos.field_1352, y, groundPos.field_1350);
            this.yaw = clone != null ? clone.method_36454() : 0f;
            if (clone != null) {
                // The clone is snapped to base with its own yaw and zero pitch before any tick, so
                // the particles and entities later placed at base line up with it.
                clone.method_5808(base.field_1352, base.field_1351, base.field_1350, yaw, 0f);
            }
            // Plans must exist before the first tick, which reads them from age 1.
            initPlans();
        }

        /**
         * One keyframe: at age tick, method_52524 receives dur and the entity's transform is
         * replaced by the one built from s.
         */
        private static final class Key {
            final int tick, dur; final float[] s;
            Key(int tick, int dur, float[] s) { this.tick = tick; this.dur = dur; this.s = s; }
        }

        // Trạng thái: {tx, ty, tz, sx, sy, rz, ry}
        private static float[] s(float tx, float ty, float tz, float sx, float sy, float rz, float ry) {
            return new float[]{tx, ty, tz, sx, sy, rz, ry};
        }
        /**
         * Shorthand for states without rotation; sx later scales both x and z.
         */
        private static float[] s(float tx, float ty, float tz, float sx, float sy) { return s(tx, ty, tz, sx, sy, 0f, 0f); }
        private static Key k(int tick, int dur, float[] s) { return new Key(tick, dur, s); }

        /**
         * Timeline for one spawned entity: created at age t0 with transform s0, retransformed at
         * each key's tick while it is alive, and removed at age kill. Plans run independently, and
         * entity stays null until the spawn step sets it.
         */
        private static final class EntityPlan {
            final String tag;
            /**
             * Model number placed in the spawned stack's class_9280 component.
             */
            final int model;
            final int t0, kill;
            final float[] s0;
            final Key[] keys;
            /**
             * Derived from model in the constructor; picks field_42409 instead of field_42406 for
             * method_48847 at spawn.
             */
            boolean isSpark;
            class_8113.class_8122 entity;

            EntityPlan(String tag, int model, int t0, int kill, float[] s0, Key... keys) {
                this.tag = tag; this.model = model; this.t0 = t0; this.kill = kill; this.s0 = s0; this.keys = keys;
                this.isSpark = (model == SPARK);
            }

            /**
             * Builds the class_4590 for one state array. The translation comes from s[0..2], a
             * rotation comes from s[5] and s[6], and the scale puts s[3] on x and z and s[4] on y.
             * The right rotation is identity.
             */
            class_4590 buildTransform(float[] s) {
                // Half-angles in radians, because quaternion components use the sine and cosine of
                // half the turn.
                double a = Math.toRadians(s[5]) / 2.0, b = Math.toRadians(s[6]) / 2.0;
                float sz = (float) Math.sin(a), cz = (float) Math.cos(a);
                float sy = (float) Math.sin(b), cy = (float) Math.cos(b);
                // Components in x, y, z, w order equal a rotation of s[6] degrees about y times
                // one of s[5] about z, so z is applied first. Example: s[6]=90 and s[5]=0 give
                // sy=cy≈0.7071, sz=0 and cz=1, hence (0, 0.7071, 0, 0.7071), a quarter turn about
                // y. Angles past 360, such as 990, still give valid rotations.
                Quaternionf leftRot = new Quaternionf(sy * sz, sy * cz, cy * sz, cy * cz);
                Vector3f translation = new Vector3f(s[0], s[1], s[2]);
                // Clamps each axis to at least 0.001, so the many keys with scale 0 shrink an
                // entity to a speck instead of producing a zero scale.
                Vector3f scale = new Vector3f(Math.max(0.001f, s[3]), Math.max(0.001f, s[4]), Math.max(0.001f, s[3]));
                return new class_4590(translation, leftRot, scale, new Quaternionf());
            }
        }

        /**
         * Builds every plan's timeline in age units. Each plan's first key comes at least one age
         * after its t0, so the entity shows s0 for one tick before the first key overrides it.
         * Each last key's tick plus dur ends no later than kill: c0's final key at 51 with dur 3
         * ends at 54, its kill age.
         */
        private void initPlans() {
            // ---- b: cột sáng ----
            plans.add(new EntityPlan("b", BEAM, 2, 64, s(0, 0.05f, 0, 0.30f, 0.10f, 0, 0),
                    k(3, 10, s(0, 2.0f, 0, 0.95f, 4.0f, 0, 0)),
                    k(46, 6, s(0, 2.05f, 0, 1.05f, 4.1f, 0, 0)),
                    k(52, 10, s(0, 0.05f, 0, 0.20f, 0.10f, 0, 0))));

            // ---- c0..c2: tinh thể bay vòng ----
            plans.add(new EntityPlan("c0", CRYSTAL, 6, 54, s(0, 0.68f, 1.2f, 0, 0, 0, 0),
                    k(7, 4, s(-0.33f, 0.93f, 1.17f, 0.75f, 0.75f, 0, 90)),
                    k(11, 4, s(-0.59f, 1.14f, 1.10f, 0.75f, 0.75f, 0, 180)),
                    k(15, 4, s(-0.83f, 1.45f, 1.00f, 0.75f, 0.75f, 0, 270)),
                    k(19, 4, s(-1.04f, 1.75f, 0.87f, 0.75f, 0.75f, 0, 360)),
                    k(23, 4, s(-1.22f, 1.78f, 0.70f, 0.75f, 0.75f, 0, 450)),
                    k(27, 4, s(-1.35f, 1.71f, 0.52f, 0.75f, 0.75f, 0, 540)),
                    k(31, 4, s(-1.45f, 1.63f, 0.32f, 0.75f, 0.75f, 0, 630)),
                    k(35, 4, s(-1.49f, 1.64f, 0.10f, 0.75f, 0.75f, 0, 720)),
                    k(39, 4, s(-1.49f, 1.73f, -0.11f, 0.75f, 0.75f, 0, 810)),
                    k(43, 4, s(-1.44f, 1.78f, -0.32f, 0.75f, 0.75f, 0, 900)),
                    k(47, 4, s(-1.35f, 1.73f, -0.53f, 0.75f, 0.75f, 0, 990)),
                    k(51, 3, s(-1.28f, 1.68f, -0.62f, 0, 0, 0, 360))));

            // c1 and c2 start one and two ages after c0 and use the same 4-age steps, so the three
            // crystals trail one another; all three share a final key at 51 and kill at 54.
            plans.add(new EntityPlan("c1", CRYSTAL, 7, 54, s(-1.3f, 0.6f, -0.6f, 0, 0, 0, 0),
                    k(8, 4, s(-1.1f, 0.86f, -0.82f, 0.75f, 0.75f, 0, 90)),
                    k(12, 4, s(-0.9f, 1.18f, -0.96f, 0.75f, 0.75f, 0, 180)),
                    k(16, 4, s(-0.67f, 1.55f, -1.07f, 0.75f, 0.75f, 0, 270)),
                    k(20, 4, s(-0.42f, 1.78f, -1.15f, 0.75f, 0.75f, 0, 360)),
                    k(24, 4, s(-0.15f, 1.70f, -1.19f, 0.75f, 0.75f, 0, 450)),
                    k(28, 4, s(0.12f, 1.63f, -1.20f, 0.75f, 0.75f, 0, 540)),
                    k(32, 4, s(0.38f, 1.64f, -1.16f, 0.75f, 0.75f, 0, 630)),
                    k(36, 4, s(0.64f, 1.73f, -1.09f, 0.75f, 0.75f, 0, 720)),
                    k(40, 4, s(0.87f, 1.78f, -0.98f, 0.75f, 0.75f, 0, 810)),
                    k(44, 4, s(1.07f, 1.72f, -0.84f, 0.75f, 0.75f, 0, 900)),
                    k(48, 4, s(1.24f, 1.64f, -0.67f, 0.75f, 0.75f, 0, 990)),
                    k(51, 3, s(1.28f, 1.63f, -0.63f, 0, 0, 0, 360))));

            // c2's final key repeats the previous key's position, so only scale and rotation
            // change over its last three ages.
            plans.add(new EntityPlan("c2", CRYSTAL, 8, 54, s(1.3f, 0.52f, -0.6f, 0, 0, 0, 0),
                    k(9, 4, s(1.43f, 0.91f, -0.35f, 0.75f, 0.75f, 0, 90)),
                    k(13, 4, s(1.49f, 1.28f, -0.14f, 0.75f, 0.75f, 0, 180)),
                    k(17, 4, s(1.50f, 1.57f, 0.07f, 0.75f, 0.75f, 0, 270)),
                    k(21, 4, s(1.46f, 1.69f, 0.29f, 0.75f, 0.75f, 0, 360)),
                    k(25, 4, s(1.37f, 1.62f, 0.49f, 0.75f, 0.75f, 0, 450)),
                    k(29, 4, s(1.24f, 1.65f, 0.68f, 0.75f, 0.75f, 0, 540)),
                    k(33, 4, s(1.06f, 1.74f, 0.85f, 0.75f, 0.75f, 0, 630)),
                    k(37, 4, s(0.86f, 1.78f, 0.98f, 0.75f, 0.75f, 0, 720)),
                    k(41, 4, s(0.62f, 1.72f, 1.09f, 0.75f, 0.75f, 0, 810)),
                    k(45, 4, s(0.37f, 1.63f, 1.16f, 0.75f, 0.75f, 0, 900)),
                    k(49, 4, s(0.10f, 1.63f, 1.20f, 0.75f, 0.75f, 0, 990)),
                    k(51, 3, s(0.10f, 1.63f, 1.20f, 0, 0, 0, 360))));

            // ---- d: rồng bay ngang ----
            plans.add(new EntityPlan("d", DRAGON, 14, 56, s(-4.2f, 3.5f, -2.6f, 0.50f, 0.25f, 0, 0),
                    k(18, 4, s(-3.27f, 3.82f, -1.98f, 3.40f, 1.70f, 12.47f, -32.30f)),
                    k(22, 4, s(-2.33f, 3.99f, -1.44f, 3.40f, 1.70f, 8.75f, -27.26f)),
                    k(26, 4, s(-1.40f, 3.93f, -1.04f, 3.40f, 1.70f, 0.78f, -18.59f)),
                    k(30, 4, s(-0.47f, 3.67f, -0.83f, 3.40f, 1.70f, -7.26f, -6.66f)),
                    k(34, 4, s(0.47f, 3.33f, -0.83f, 3.40f, 1.70f, -12.05f, 6.66f)),
                    k(38, 4, s(1.40f, 3.07f, -1.04f, 3.40f, 1.70f, -11.34f, 18.59f)),
                    k(42, 4, s(2.33f, 3.01f, -1.44f, 3.40f, 1.70f, -5.04f, 27.26f)),
                    k(46, 4, s(3.27f, 3.18f, -1.98f, 3.40f, 1.70f, 3.47f, 32.30f)),
                    k(50, 4, s(4.20f, 3.50f, -2.60f, 3.40f, 1.70f, 10.23f, 33.93f)),
                    k(51, 3, s(4.20f, 3.50f, -2.60f, 0, 0, 0, 0))));

            // ---- m: ender xuất hiện lần lượt ở ba chỗ ----
            plans.add(new EntityPlan("m", ENDER, 22, 76, s(-1.3f, 0.95f, 0.7f, 0, 0, 0, 20),
                    k(23, 3, s(-1.3f, 0.95f, 0.7f, 0.60f, 1.90f, 0, 20)),
                    k(33, 2, s(-1.3f, 0.95f, 0.7f, 0, 0, 0, 20)),
                    k(35, 1, s(1.3f, 0.95f, 0.55f, 0, 0, 0, -20)),
                    k(36, 3, s(1.3f, 0.95f, 0.55f, 0.60f, 1.90f, 0, -20)),
                    k(46, 2, s(1.3f, 0.95f, 0.55f, 0, 0, 0, -20)),
                    k(48, 1, s(0, 0.95f, 0.95f, 0, 0, 0, 0)),
                    k(49, 3, s(0, 0.95f, 0.95f, 0.60f, 1.90f, 0, 0)),
                    k(70, 4, s(0, 0.95f, 0.95f, 0, 0, 0, 0))));

            // ---- e0..e5: mắt ender bay vòng ----
            plans.add(new EntityPlan("e0", EYE, 30, 78, s(1.15f, 0.45f, 0, 0, 0, 0, 0),
                    k(31, 4, s(0.74f, 0.73f, 0.88f, 0.5f, 0.5f, 0, 50)),
                    k(35, 4, s(0, 0.75f, 1.15f, 0.5f, 0.5f, 0, 90)),
                    k(39, 4, s(-0.74f, 0.75f, 0.88f, 0.5f, 0.5f, 0, 130)),
                    k(43, 4, s(-1.13f, 0.96f, 0.20f, 0.5f, 0.5f, 0, 170)),
                    k(47, 4, s(-1.0f, 1.17f, -0.58f, 0.5f, 0.5f, 0, 210)),
                    k(51, 4, s(-0.39f, 1.18f, -1.08f, 0.5f, 0.5f, 0, 250)),
                    k(55, 4, s(0.39f, 1.19f, -1.08f, 0.5f, 0.5f, 0, 290)),
                    k(59, 4, s(1.0f, 1.40f, -0.57f, 0.5f, 0.5f, 0, 330)),
                    k(63, 4, s(1.13f, 1.60f, 0.20f, 0.5f, 0.5f, 0, 370)),
                    k(67, 4, s(0.74f, 1.60f, 0.88f, 0.5f, 0.5f, 0, 410)),
                    k(71, 4, s(0, 1.62f, 1.15f, 0.5f, 0.5f, 0, 450)),
                    k(75, 3, s(-0.39f, 1.72f, 1.08f, 0, 0, 0, 470))));

            // Eyes e0 to e5 start one age apart, from 30 to 35, and step every 4 ages. All of them
            // end with a 3-age key at 75, so they shrink together and are removed at 78.
            plans.add(new EntityPlan("e1", EYE, 31, 78, s(0.58f, 0.57f, 1.0f, 0, 0, 0, 0),
                    k(32, 4, s(-0.39f, 0.67f, 1.08f, 0.5f, 0.5f, 0, 50)),
                    k(36, 4, s(-1.0f, 0.65f, 0.58f, 0.5f, 0.5f, 0, 90)),
                    k(40, 4, s(-1.13f, 0.83f, -0.20f, 0.5f, 0.5f, 0, 130)),
                    k(44, 4, s(-0.74f, 1.07f, -0.88f, 0.5f, 0.5f, 0, 170)),
                    k(48, 4, s(-0.0f, 1.10f, -1.15f, 0.5f, 0.5f, 0, 210)),
                    k(52, 4, s(0.74f, 1.09f, -0.88f, 0.5f, 0.5f, 0, 250)),
                    k(56, 4, s(1.13f, 1.29f, -0.20f, 0.5f, 0.5f, 0, 290)),
                    k(60, 4, s(1.0f, 1.51f, 0.57f, 0.5f, 0.5f, 0, 330)),
                    k(64, 4, s(0.39f, 1.53f, 1.08f, 0.5f, 0.5f, 0, 370)),
                    k(68, 4, s(-0.39f, 1.53f, 1.08f, 0.5f, 0.5f, 0, 410)),
                    k(72, 4, s(-1.0f, 1.74f, 0.57f, 0.5f, 0.5f, 0, 450)),
                    k(75, 3, s(-1.08f, 1.81f, 0.39f, 0, 0, 0, 460))));

            plans.add(new EntityPlan("e2", EYE, 32, 78, s(-0.57f, 0.58f, 1.0f, 0, 0, 0, 0),
                    k(33, 4, s(-1.13f, 0.55f, 0.20f, 0.5f, 0.5f, 0, 50)),
                    k(37, 4, s(-1.0f, 0.71f, -0.57f, 0.5f, 0.5f, 0, 90)),
                    k(41, 4, s(-0.39f, 0.96f, -1.08f, 0.5f, 0.5f, 0, 130)),
                    k(45, 4, s(0.39f, 1.02f, -1.08f, 0.5f, 0.5f, 0, 170)),
                    k(49, 4, s(1.0f, 1.0f, -0.57f, 0.5f, 0.5f, 0, 210)),
                    k(53, 4, s(1.13f, 1.17f, 0.20f, 0.5f, 0.5f, 0, 250)),
                    k(57, 4, s(0.74f, 1.41f, 0.88f, 0.5f, 0.5f, 0, 290)),
                    k(61, 4, s(0, 1.46f, 1.15f, 0.5f, 0.5f, 0, 330)),
                    k(65, 4, s(-0.74f, 1.45f, 0.88f, 0.5f, 0.5f, 0, 370)),
                    k(69, 4, s(-1.13f, 1.64f, 0.20f, 0.5f, 0.5f, 0, 410)),
                    k(73, 4, s(-1.0f, 1.87f, -0.57f, 0.5f, 0.5f, 0, 450)),
                    k(75, 3, s(-1.0f, 1.87f, -0.57f, 0, 0, 0, 450))));

            plans.add(new EntityPlan("e3", EYE, 33, 78, s(-1.15f, 0.45f, 0, 0, 0, 0, 0),
                    k(34, 4, s(-0.74f, 0.58f, -0.88f, 0.5f, 0.5f, 0, 50)),
                    k(38, 4, s(-0.0f, 0.84f, -1.15f, 0.5f, 0.5f, 0, 90)),
                    k(42, 4, s(0.74f, 0.93f, -0.88f, 0.5f, 0.5f, 0, 130)),
                    k(46, 4, s(1.13f, 0.91f, -0.20f, 0.5f, 0.5f, 0, 170)),
                    k(50, 4, s(1.0f, 1.06f, 0.57f, 0.5f, 0.5f, 0, 210)),
                    k(54, 4, s(0.39f, 1.31f, 1.08f, 0.5f, 0.5f, 0, 250)),
                    k(58, 4, s(-0.39f, 1.38f, 1.08f, 0.5f, 0.5f, 0, 290)),
                    k(62, 4, s(-1.0f, 1.36f, 0.57f, 0.5f, 0.5f, 0, 330)),
                    k(66, 4, s(-1.13f, 1.53f, -0.20f, 0.5f, 0.5f, 0, 370)),
                    k(70, 4, s(-0.74f, 1.78f, -0.88f, 0.5f, 0.5f, 0, 410)),
                    k(74, 4, s(-0.0f, 1.83f, -1.15f, 0.5f, 0.5f, 0, 450)),
                    k(75, 3, s(-0.20f, 1.84f, -1.13f, 0, 0, 0, 440))));

            plans.add(new EntityPlan("e4", EYE, 34, 78, s(-0.58f, 0.41f, -1.0f, 0, 0, 0, 0),
                    k(35, 4, s(0.39f, 0.72f, -1.08f, 0.5f, 0.5f, 0, 50)),
                    k(39, 4, s(1.0f, 0.84f, -0.58f, 0.5f, 0.5f, 0, 90)),
                    k(43, 4, s(1.13f, 0.81f, 0.20f, 0.5f, 0.5f, 0, 130)),
                    k(47, 4, s(0.74f, 0.94f, 0.88f, 0.5f, 0.5f, 0, 170)),
                    k(51, 4, s(0, 1.20f, 1.15f, 0.5f, 0.5f, 0, 210)),
                    k(55, 4, s(-0.74f, 1.30f, 0.88f, 0.5f, 0.5f, 0, 250)),
                    k(59, 4, s(-1.13f, 1.28f, 0.20f, 0.5f, 0.5f, 0, 290)),
                    k(63, 4, s(-1.0f, 1.42f, -0.57f, 0.5f, 0.5f, 0, 330)),
                    k(67, 4, s(-0.39f, 1.68f, -1.08f, 0.5f, 0.5f, 0, 370)),
                    k(71, 4, s(0.39f, 1.76f, -1.08f, 0.5f, 0.5f, 0, 410)),
                    k(75, 3, s(0.74f, 1.75f, -0.88f, 0, 0, 0, 430))));

            plans.add(new EntityPlan("e5", EYE, 35, 78, s(0.58f, 0.51f, -1.0f, 0, 0, 0, 0),
                    k(36, 4, s(1.13f, 0.73f, -0.20f, 0.5f, 0.5f, 0, 50)),
                    k(40, 4, s(1.0f, 0.71f, 0.57f, 0.5f, 0.5f, 0, 90)),
                    k(44, 4, s(0.39f, 0.81f, 1.08f, 0.5f, 0.5f, 0, 130)),
                    k(48, 4, s(-0.39f, 1.08f, 1.08f, 0.5f, 0.5f, 0, 170)),
                    k(52, 4, s(-1.0f, 1.21f, 0.57f, 0.5f, 0.5f, 0, 210)),
                    k(56, 4, s(-1.13f, 1.19f, -0.20f, 0.5f, 0.5f, 0, 250)),
                    k(60, 4, s(-0.74f, 1.30f, -0.88f, 0.5f, 0.5f, 0, 290)),
                    k(64, 4, s(0, 1.57f, -1.15f, 0.5f, 0.5f, 0, 330)),
                    k(68, 4, s(0.74f, 1.69f, -0.88f, 0.5f, 0.5f, 0, 370)),
                    k(72, 4, s(1.13f, 1.66f, -0.20f, 0.5f, 0.5f, 0, 410)),
                    k(75, 3, s(1.15f, 1.68f, -0.0f, 0, 0, 0, 420))));

            // ---- h0..h5: hơi thở rồng (mỗi đám xoay 20->-20) ----
            Key[] hk0 = {
                k(19, 8, s(0.88f, 0.50f, 0.64f, 0.90f, 0.90f, 20, 0)),
                k(27, 14, s(1.05f, 1.00f, 0.64f, 1.50f, 1.50f, -20, 0)),
                k(41, 6, s(1.14f, 1.40f, 0.64f, 0, 0, -40, 0))};
            // Breath puffs: each of the six starts 5 ages after the previous one (18 to 43) and is
            // removed 30 ages after its start. Its keys grow it, swing rz from 20 to -20 over 14
            // ages, then shrink it to 0 while turning to -40; for h0 that ends at 47, one age
            // before kill 48.
            plans.add(new EntityPlan("h0", BREATH, 18, 48, s(0.88f, 0.25f, 0.64f, 0.30f, 0.30f, 0, 0), hk0));

            Key[] hk1 = {
                k(24, 8, s(0.02f, 0.50f, 0.90f, 0.90f, 0.90f, 20, 0)),
                k(32, 14, s(0.03f, 1.00f, 0.90f, 1.50f, 1.50f, -20, 0)),
                k(46, 6, s(0.03f, 1.40f, 0.90f, 0, 0, -40, 0))};
            plans.add(new EntityPlan("h1", BREATH, 23, 53, s(0.02f, 0.25f, 0.90f, 0.30f, 0.30f, 0, 0), hk1));

            Key[] hk2 = {
                k(29, 8, s(-0.85f, 0.50f, 0.66f, 0.90f, 0.90f, 20, 0)),
                k(37, 14, s(-1.02f, 1.00f, 0.66f, 1.50f, 1.50f, -20, 0)),
                k(51, 6, s(-1.11f, 1.40f, 0.66f, 0, 0, -40, 0))};
            plans.add(new EntityPlan("h2", BREATH, 28, 58, s(-0.85f, 0.25f, 0.66f, 0.30f, 0.30f, 0, 0), hk2));

            Key[] hk3 = {
                k(34, 8, s(-0.88f, 0.50f, 0.16f, 0.90f, 0.90f, 20, 0)),
                k(42, 14, s(-1.05f, 1.00f, 0.16f, 1.50f, 1.50f, -20, 0)),
                k(56, 6, s(-1.14f, 1.40f, 0.16f, 0, 0, -40, 0))};
            plans.add(new EntityPlan("h3", BREATH, 33, 63, s(-0.88f, 0.25f, 0.16f, 0.30f, 0.30f, 0, 0), hk3));

            Key[] hk4 = {
                k(39, 8, s(-0.02f, 0.50f, -0.10f, 0.90f, 0.90f, 20, 0)),
                k(47, 14, s(-0.03f, 1.00f, -0.10f, 1.50f, 1.50f, -20, 0)),
                k(61, 6, s(-0.03f, 1.40f, -0.10f, 0, 0, -40, 0))};
            plans.add(new EntityPlan("h4", BREATH, 38, 68, s(-0.02f, 0.25f, -0.10f, 0.30f, 0.30f, 0, 0), hk4));

            Key[] hk5 = {
                k(44, 8, s(0.85f, 0.50f, 0.14f, 0.90f, 0.90f, 20, 0)),
                k(52, 14, s(1.02f, 1.00f, 0.14f, 1.50f, 1.50f, -20, 0)),
                k(66, 6, s(1.11f, 1.40f, 0.14f, 0, 0, -40, 0))};
            plans.add(new EntityPlan("h5", BREATH, 43, 73, s(0.85f, 0.25f, 0.14f, 0.30f, 0.30f, 0, 0), hk5));

            // ---- p0..p5: tia sáng bay lên ----
            Key[] pk0 = {
                k(37, 8, s(0.80f, 0.50f, 0.60f, 0.50f, 0.50f, 0, 0)),
                k(45, 4, s(0.56f, 1.20f, 0.60f, 0, 0, 0, 0))};
            // Rising sparks: each p plan lives 14 ages. Its two keys grow it over 8 ages, then
            // shrink it to 0 over 4 while it climbs 0.7. Each starts 4 ages after the previous one
            // and at a higher point.
            plans.add(new EntityPlan("p0", SPARK, 36, 50, s(0.24f, 0.30f, 0.60f, 0.20f, 0.20f, 0, 0), pk0));

            Key[] pk1 = {
                k(41, 8, s(0.40f, 0.95f, 0.95f, 0.50f, 0.50f, 0, 0)),
                k(49, 4, s(0.28f, 1.65f, 0.95f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("p1", SPARK, 40, 54, s(0.12f, 0.30f, 0.95f, 0.20f, 0.20f, 0, 0), pk1));

            Key[] pk2 = {
                k(45, 8, s(-0.40f, 1.40f, 0.95f, 0.50f, 0.50f, 0, 0)),
                k(53, 4, s(-0.28f, 2.10f, 0.95f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("p2", SPARK, 44, 58, s(-0.12f, 0.30f, 0.95f, 0.20f, 0.20f, 0, 0), pk2));

            Key[] pk3 = {
                k(49, 8, s(-0.80f, 1.85f, 0.60f, 0.50f, 0.50f, 0, 0)),
                k(57, 4, s(-0.56f, 2.55f, 0.60f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("p3", SPARK, 48, 62, s(-0.24f, 0.30f, 0.60f, 0.20f, 0.20f, 0, 0), pk3));

            Key[] pk4 = {
                k(53, 8, s(-0.40f, 2.30f, 0.25f, 0.50f, 0.50f, 0, 0)),
                k(61, 4, s(-0.28f, 3.00f, 0.25f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("p4", SPARK, 52, 66, s(-0.12f, 0.30f, 0.25f, 0.20f, 0.20f, 0, 0), pk4));

            Key[] pk5 = {
                k(57, 8, s(0.40f, 2.75f, 0.25f, 0.50f, 0.50f, 0, 0)),
                k(65, 4, s(0.28f, 3.45f, 0.25f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("p5", SPARK, 56, 70, s(0.12f, 0.30f, 0.25f, 0.20f, 0.20f, 0, 0), pk5));

            // ---- q0..q5: tia sáng tỏa ra từ tâm ----
            Key[] qk0 = {
                k(67, 7, s(0.81f, 1.44f, 0.80f, 0.55f, 0.55f, 0, 0)),
                k(74, 4, s(0.85f, 1.49f, 0.80f, 0, 0, 0, 0))};
            // Radial sparks start at height 1.25 and move outward over 7 ages, then drift slightly
            // while shrinking over 4. Each lives 12 ages and starts 2 ages after the previous one,
            // from 66 to 76.
            plans.add(new EntityPlan("q0", SPARK, 66, 78, s(0.16f, 1.25f, 0.80f, 0.20f, 0.20f, 0, 0), qk0));

            Key[] qk1 = {
                k(69, 7, s(0.19f, 1.88f, 0.80f, 0.55f, 0.55f, 0, 0)),
                k(76, 4, s(0.20f, 1.93f, 0.80f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("q1", SPARK, 68, 80, s(0.04f, 1.25f, 0.80f, 0.20f, 0.20f, 0, 0), qk1));

            Key[] qk2 = {
                k(71, 7, s(-0.62f, 1.69f, 0.80f, 0.55f, 0.55f, 0, 0)),
                k(78, 4, s(-0.65f, 1.74f, 0.80f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("q2", SPARK, 70, 82, s(-0.12f, 1.25f, 0.80f, 0.20f, 0.20f, 0, 0), qk2));

            Key[] qk3 = {
                k(73, 7, s(-0.81f, 1.06f, 0.80f, 0.55f, 0.55f, 0, 0)),
                k(80, 4, s(-0.85f, 1.11f, 0.80f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("q3", SPARK, 72, 84, s(-0.16f, 1.25f, 0.80f, 0.20f, 0.20f, 0, 0), qk3));

            Key[] qk4 = {
                k(75, 7, s(-0.19f, 0.62f, 0.80f, 0.55f, 0.55f, 0, 0)),
                k(82, 4, s(-0.20f, 0.67f, 0.80f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("q4", SPARK, 74, 86, s(-0.04f, 1.25f, 0.80f, 0.20f, 0.20f, 0, 0), qk4));

            Key[] qk5 = {
                k(77, 7, s(0.62f, 0.81f, 0.80f, 0.55f, 0.55f, 0, 0)),
                k(84, 4, s(0.65f, 0.86f, 0.80f, 0, 0, 0, 0))};
            plans.add(new EntityPlan("q5", SPARK, 76, 88, s(0.12f, 1.25f, 0.80f, 0.20f, 0.20f, 0, 0), qk5));

            // ---- g: trứng rồng ở trung tâm ----
            Key[] gk = {
                k(59, 12, s(0, 1.20f, 0.60f, 0.85f, 0.85f, 0, -30)),
                k(71, 10, s(0, 1.30f, 0.60f, 0.90f, 0.90f, 0, 30)),
                k(81, 8, s(0, 1.25f, 0.60f, 0.88f, 0.88f, 0, -15)),
                k(90, 6, s(0, 0.20f, 0.60f, 0, 0, 0, 0))};
            // The egg spawns at 58 with zero scale, grows while swinging ry through -30, 30 and
            // -15, and sinks back to 0.20 with zero scale by age 96. It is removed at 98, the last
            // kill of any plan.
            plans.add(new EntityPlan("g", EGG, 58, 98, s(0, 0.20f, 0.60f, 0, 0, 0, 0), gk));
        }

        /**
         * Advances one age and returns true once age reaches TOTAL_TICKS, after running cleanup.
         * Every step compares against the current age exactly, so each call moves the whole
         * timeline forward by one.
         */
        boolean tick() {
            age++;
            // One-shot method_43128 calls at fixed ages, all issued at base with null as the first
            // argument.
            if (age == 2) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_14703, class_3419.field_15248, 2.0f, 0.70f);
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_14981, class_3419.field_15248, 1.6f, 1.20f);
            } else if (age == 6) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_26980, class_3419.field_15248, 1.8f, 1.20f);
            } else if (age == 14) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_14671, class_3419.field_15248, 2.2f, 0.90f);
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_14550, class_3419.field_15248, 1.8f, 0.80f);
            } else if (age == 22 || age == 35 || age == 48) {
                // Shared branch for ages 22, 35 and 48, each one age before the m plan's grow keys
                // at 23, 36 and 49. The last argument rises by 0.01 per age past 22, giving 1.0,
                // 1.13 and 1.26.
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_14879, class_3419.field_15248, 1.6f, 1.0f + (age - 22) * 0.01f);
            } else if (age == 30) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_15210, class_3419.field_15248, 1.5f, 1.40f);
            } else if (age == 58) {
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_23117.comp_349(), class_3419.field_15248, 2.0f, 1.10f);
                world.method_43128(null, base.field_1352, base.field_1351, base.field_1350, class_3417.field_15119, class_3419.field_15248, 1.6f, 1.30f);
            }

            // Every third age from 3 to 60, twenty times in all, two method_14199 bursts are
            // issued above base.
            if (age >= 2 && age <= 60 && age % 3 == 0) {
                world.method_14199(class_2398.field_11214, base.field_1352, base.field_1351 + 1.2, base.field_1350, 8, 0.6, 1.2, 0.6, 0.20);
                world.method_14199(class_2398.field_11207, base.field_1352, base.field_1351 + 0.5, base.field_1350, 3, 0.4, 0.8, 0.4, 0.05);
            }
            // Ages 20, 24, … 72: fourteen bursts, inside the breath plans' span of 18 to 73.
            if (age >= 18 && age <= 75 && age % 4 == 0) {
                world.method_14199(class_2398.field_11216, base.field_1352, base.field_1351 + 0.8, base.field_1350, 6, 0.7, 0.5, 0.7, 0.02);
            }
            // Ages 60, 63, … 93: twelve bursts, within the egg plan's lifetime of 58 to 98.
            if (age >= 58 && age <= 95 && age % 3 == 0) {
                world.method_14199(class_2398.field_23190, base.field_1352, base.field_1351 + 1.3, base.field_1350, 5, 0.4, 0.4, 0.4, 0.05);
            }

            // Clone steps run only while the clone exists and passes method_5805, so a clone
            // removed elsewhere stops receiving them.
            if (clone != null && clone.method_5805()) {
                // Byte 2 goes out at 16 and 32, and byte 3 at 54, through world.method_8421 with
                // the clone as target.
                if (age == 16 || age == 32) world.method_8421(clone, (byte) 2);
                if (age == 54) world.method_8421(clone, (byte) 3);
                // At 62 the clone is removed right after two bursts at base, before the later
                // spark and egg stages.
                if (age == 62) {
                    world.method_14199(class_2398.field_11216, base.field_1352, base.field_1351 + 0.5, base.field_1350, 20, 0.4, 0.4, 0.4, 0.08);
                    world.method_14199(class_2398.field_11203, base.field_1352, base.field_1351 + 0.5, base.field_1350, 15, 0.3, 0.3, 0.3, 0.04);
                    clone.method_31472();
                }
            }

            // Per plan, in this order: spawn at t0, apply any key for this age, then remove at
            // kill. A key landing on the kill age is therefore applied and then immediately
            // followed by removal.
            for (EntityPlan p : plans) {
                if (age == p.t0) {
                    // A new entity and stack are built for each spawn; nothing is shared between
                    // plans.
                    class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
                    class_1799 stack = new class_1799(ModItems.FX_VOID);
                    // The only per-plan difference in the stack is this model number.
                    stack.method_57379(class_9334.field_49637, new class_9280(p.model));
                    d.method_48897(stack);
                    // Every entity sits exactly at base; all placement comes from the translations
                    // in the state arrays.
                    d.method_5814(base.field_1352, base.field_1351, base.field_1350);
                    d.method_36456(yaw);
                    d.method_36457(0f);
                    d.method_48849(p.buildTransform(p.s0));
                    d.method_48847(p.isSpark ? class_8113.class_8114.field_42409 : class_8113.class_8114.field_42406);
                    d.method_5780("killfx");
                    d.method_5780("killeffect_void_dragon");
                    // Runs before method_8649, so the tag changes are made before the entity is
                    // added to the world.
                    applyBrightness(d);
                    world.method_8649(d);
                    // Recorded both in the plan, for its own key and kill steps, and in spawned,
                    // for cleanup.
                    p.entity = d;
                    spawned.add(d);
                }
                // Keys only touch an entity that was spawned and still passes method_5805.
                if (p.entity != null && p.entity.method_5805()) {
                    for (Key k : p.keys) {
                        if (age == k.tick) {
                            // method_52525 gets 0 and method_52524 gets the key's dur before the
                            // new transform is set. For example, c0's key at 7 passes 4, the gap
                            // to its next key at 11.
                            p.entity.method_52525(0);
                            p.entity.method_52524(k.dur);
                            p.entity.method_48849(p.buildTransform(k.s));
                        }
                    }
                }
                // Guarded like the key step, so a plan whose entity is already gone is skipped.
                if (age == p.kill && p.entity != null && p.entity.method_5805()) {
                    p.entity.method_31472();
                }
            }

            // Checked after all plan steps, so age 100 still runs them; since every kill age is
            // below 100, the plans have finished by then.
            if (age >= TOTAL_TICKS) {
                cleanup();
                return true;
            }
            return false;
        }

        void applyBrightness(class_8113.class_8122 d) {
            // Ghi lại NBT của entity kèm độ sáng tối đa; bỏ qua nếu lỗi
            try {
                // The entity's data is written into this compound with method_5647. A brightness
                // compound with block and sky set to 15, width 12.0, height 7.0 and item_display
                // "fixed" is laid over it, and the result is read back with method_5651.
                class_2487 tag = new class_2487();
                d.method_5647(tag);
                class_2487 b = new class_2487();
                b.method_10569("block", 15);
                b.method_10569("sky", 15);
                tag.method_10566("brightness", b);
                tag.method_10548("width", 12.0f);
                tag.method_10548("height", 7.0f);
                tag.method_10582("item_display", "fixed");
                d.method_5651(tag);
            } catch (Throwable ignored) {}
        }

        /**
         * spawned is emptied after the walk, so a second call walks no entities. Each removal is
         * guarded by method_5805, so calls after a normal end, after an exception, or from
         * restoreAll only act on what is still alive.
         */
        void cleanup() {
            // Null entries are skipped, and entities already removed by their own kill step are
            // passed over by the method_5805 check.
            for (class_8113.class_8122 d : spawned) if (d != null && d.method_5805()) d.method_31472();
            spawned.clear();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }
}

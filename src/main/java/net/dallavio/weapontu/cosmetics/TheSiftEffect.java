/*
 * Plays a timed death effect made of spawned display entities, sounds and particles around a
 * position. play builds an Instance and queues it in the shared ACTIVE list; an outside driver
 * must call tick once per game tick. On each call an Instance raises its age by one, spawns each
 * definition's entity on its start tick, applies keyframe transforms on their ticks, and removes
 * the entity on its kill tick. It also swaps the blub item and plays stage sounds and particles at
 * fixed ticks, and reports it is done at age 74. restoreAll and cleanup remove whatever is still
 * alive.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class TheSiftEffect {
    /**
     * A copy-on-write list, so tick can remove an instance while looping over a snapshot without a
     * ConcurrentModificationException, and play can add during a tick. An instance added mid-loop
     * is first ticked on the next call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * Nothing is spawned here: the constructor only finds the ground and builds the definitions,
     * and the first spawn happens on a later tick call.
     */
    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone, float yaw) {
        ACTIVE.add(new Instance(world, deathPos, victimClone, yaw));
    }

    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        // Without a clone the effect faces yaw 0.
        float yaw = victimClone != null ? victimClone.method_36454() : 0f;
        play(world, deathPos, victimClone, yaw);
    }

    /**
     * Each instance is advanced once per call and dropped when it reports completion. If its tick
     * throws, its live entities and clone are removed first, so a failing instance does not leave
     * displays standing.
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

    public static void restoreAll() {
        // Every live entity and clone is removed before the list is emptied; after this, tick has
        // nothing left to advance.
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /**
     * Translation offsets, then per-axis scale, then Euler angles in degrees; toTransform converts
     * the angles to radians.
     */
    public record St(float tx, float ty, float tz, float sx, float sy, float sz, float yaw, float pitch, float roll) {}
    /**
     * Takes exactly the nine St components in declaration order; fewer than nine throws
     * ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    public static St S(float... v) { return new St(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]); }

    /**
     * At instance age tick, the state s is pushed to the entity with dur passed as the
     * interpolation length, e.g. k(2, 5, ...) fires on age 2 with dur 5.
     */
    public record Key(int tick, int dur, St s) {}
    public static Key k(int tick, int dur, St s) { return new Key(tick, dur, s); }

    /**
     * One timed element of the effect. The item is shown from tick t0 until tick kill, starting in
     * state s0 and changing at each key.
     */
    private static class FxEntityDef {
        final class_1792 item;
        final int t0;
        final int kill;
        final St s0;
        final Key[] keys;
        final boolean isBlub;
        /**
         * Set on tick t0 and cleared on the kill tick or in cleanup, so it is non-null only while
         * this element is spawned. Each Instance builds its own defs, so this is never shared
         * between instances.
         */
        class_8113.class_8122 entity;

        FxEntityDef(class_1792 item, int t0, int kill, St s0, boolean isBlub, Key... keys) {
            this.item = item; this.t0 = t0; this.kill = kill; this.s0 = s0; this.isBlub = isBlub; this.keys = keys;
        }
    }

    // ==========================================================
    // INSTANCE
    // ==========================================================
    private static final class Instance {
        final class_3218 world;
        final class_243 basePos;
        final CompanionEntity clone;
        final float yaw;
        /**
         * Processing order in tick follows insertion order here.
         */
        final List<FxEntityDef> defs = new ArrayList<>();
        /**
         * The same object is also in defs; this extra reference lets tick swap its item without
         * searching the list.
         */
        FxEntityDef blubDef = null;
        /**
         * Starts at -1 so the first tick call handles age 0, and every t0, key and stage tick is
         * compared against this counter.
         */
        int age = -1;

        Instance(class_3218 world, class_243 deathPos, CompanionEntity clone, float yaw) {
            this.world = world; this.clone = clone; this.yaw = yaw;

            // findGround gives the block position resting on the first non-empty block below. For
            // a death at y 64.0 on ground whose top block is at 63, it returns y 64 and gy becomes
            // 65.0.
            class_2338 p = findGround(world, deathPos);
            double gy = p != null ? p.method_10264() + 1.0 : deathPos.field_1351;
            // Horizontal placement follows the clone's current position when there is one; the
            // height always comes from the ground search.
            double vx = clone != null ? clone.method_23317() : deathPos.field_1352;
            double vz = clone != null ? clone.method_23321() : deathPos.field_1350;
            this.basePos = new class_243(vx, gy, vz);

            // Must run before the first tick, which only spawns elements found in defs.
            buildDefinitions();
        }

        /**
         * tick fires keys only when age equals key.tick exactly, so every key must sit after t0
         * and before kill. Each key's dur should end by the next key or kill tick. Example: the
         * rift spawns at age 1 as a thin slit (x scale 0.05). It opens to 1.90 over 5 ticks at age
         * 2, swells at 30 and settles at 34, narrows back over ages 52–60, and is removed at 62.
         */
        private void buildDefinitions() {
            defs.add(new FxEntityDef(ModItems.SIFT_RIFT, 1, 62,
                    S(0f, 1.75f, -1.0f, 0.05f, 0.30f, 1.90f, 0f, 0f, 0f), false,
                    k(2, 5, S(0f, 1.75f, -1.0f, 1.90f, 1.90f, 1.90f, 0f, 0f, 0f)),
                    k(30, 4, S(0f, 1.75f, -1.0f, 2.10f, 2.00f, 1.90f, 0f, 0f, 0f)),
                    k(34, 4, S(0f, 1.75f, -1.0f, 1.90f, 1.90f, 1.90f, 0f, 0f, 0f)),
                    k(52, 8, S(0f, 1.75f, -1.0f, 0.05f, 0.40f, 1.90f, 0f, 0f, 0f))));

            // Starts at the base and circles toward the rift point (0, 1.75, -1.0), yaw stepping
            // 120 degrees every 4 ticks. It shrinks to 0.15 by age 15 and is removed at 16.
            defs.add(new FxEntityDef(ModItems.SIFT_SOUL_B, 2, 16,
                    S(0f, 1.0f, 0f, 1.3f, 1.3f, 1.3f, 0f, 0f, 0f), false,
                    k(3, 4, S(0.4f, 1.30f, -0.4f, 1.15f, 1.15f, 1.15f, 120.0f, 0f, 0f)),
                    k(7, 4, S(0.6f, 1.60f, -0.8f, 0.80f, 0.80f, 0.80f, 240.0f, 0f, 0f)),
                    k(11, 4, S(0f, 1.75f, -1.0f, 0.15f, 0.15f, 0.15f, 360.0f, 0f, 0f))));

            // Six orbs start 2 ticks apart at ages 12–22, alternating items and the sign of the
            // yaw. Each grows out of the rift, drifts upward, and scales to zero over its last key
            // at t0+19, ending by t0+24. Each is removed at t0+26.
            defs.add(new FxEntityDef(ModItems.SIFT_SOUL_B, 12, 38,
                    S(0f, 1.75f, -0.95f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f), false,
                    k(13, 8, S(1.1f, 2.30f, -0.40f, 1.10f, 1.10f, 1.10f, 40.0f, 0f, 0f)),
                    k(21, 10, S(1.06f, 2.90f, 0.93f, 1.00f, 1.00f, 1.00f, 80.0f, 0f, 0f)),
                    k(31, 5, S(1.06f, 3.30f, 0.93f, 0.0f, 0.0f, 0.0f, 80.0f, 0f, 0f))));

            defs.add(new FxEntityDef(ModItems.SIFT_SOUL_P, 14, 40,
                    S(0f, 1.75f, -0.95f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f), false,
                    k(15, 8, S(0.55f, 2.42f, 0.21f, 1.10f, 1.10f, 1.10f, -40.0f, 0f, 0f)),
                    k(23, 10, S(-0.63f, 3.05f, 1.04f, 1.00f, 1.00f, 1.00f, -80.0f, 0f, 0f)),
                    k(33, 5, S(-0.63f, 3.45f, 1.04f, 0.0f, 0.0f, 0.0f, -80.0f, 0f, 0f))));

            defs.add(new FxEntityDef(ModItems.SIFT_SOUL_B, 16, 42,
                    S(0f, 1.75f, -0.95f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f), false,
                    k(17, 8, S(-0.56f, 2.54f, 0.20f, 1.10f, 1.10f, 1.10f, 40.0f, 0f, 0f)),
                    k(25, 10, S(-1.68f, 3.20f, 0.41f, 1.00f, 1.00f, 1.00f, 80.0f, 0f, 0f)),
                    k(35, 5, S(-1.68f, 3.60f, 0.41f, 0.0f, 0.0f, 0.0f, 80.0f, 0f, 0f))));

            defs.add(new FxEntityDef(ModItems.SIFT_SOUL_P, 18, 44,
                    S(0f, 1.75f, -0.95f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f), false,
                    k(19, 8, S(-1.10f, 2.66f, -0.41f, 1.10f, 1.10f, 1.10f, -40.0f, 0f, 0f)),
                    k(27, 10, S(-1.05f, 3.35f, -0.33f, 1.00f, 1.00f, 1.00f, -80.0f, 0f, 0f)),
                    k(37, 5, S(-1.05f, 3.75f, -0.33f, 0.0f, 0.0f, 0.0f, -80.0f, 0f, 0f))));

            defs.add(new FxEntityDef(ModItems.SIFT_SOUL_B, 20, 46,
                    S(0f, 1.75f, -0.95f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f), false,
                    k(21, 8, S(-0.54f, 2.78f, -1.01f, 1.10f, 1.10f, 1.10f, 40.0f, 0f, 0f)),
                    k(29, 10, S(0.64f, 3.50f, -0.44f, 1.00f, 1.00f, 1.00f, 80.0f, 0f, 0f)),
                    k(39, 5, S(0.64f, 3.90f, -0.44f, 0.0f, 0.0f, 0.0f, 80.0f, 0f, 0f))));

            defs.add(new FxEntityDef(ModItems.SIFT_SOUL_P, 22, 48,
                    S(0f, 1.75f, -0.95f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f), false,
                    k(23, 8, S(0.56f, 2.90f, -1.00f, 1.10f, 1.10f, 1.10f, -40.0f, 0f, 0f)),
                    k(31, 10, S(1.68f, 3.65f, 0.19f, 1.00f, 1.00f, 1.00f, -80.0f, 0f, 0f)),
                    k(41, 5, S(1.68f, 4.05f, 0.19f, 0.0f, 0.0f, 0.0f, -80.0f, 0f, 0f))));

            // Five pieces start flat (y scale 0.10) at ages 6–14 and pop up over 7 ticks. They all
            // flatten together from age 58 over 8 ticks, finishing at 66, just before the shared
            // kill tick 68.
            defs.add(new FxEntityDef(ModItems.SIFT_BONE, 6, 68,
                    S(-1.7f, 0.05f, -0.5f, 1.26f, 0.10f, 1.26f, 0f, 0f, 0f), false,
                    k(7, 7, S(-1.7f, 0.70f, -0.5f, 1.40f, 1.40f, 1.40f, 0f, 0f, 0f)),
                    k(58, 8, S(-1.7f, 0.03f, -0.5f, 1.40f, 0.05f, 1.40f, 0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_BONE, 8, 68,
                    S(-0.9f, 0.05f, -1.4f, 1.53f, 0.10f, 1.53f, 25.0f, 0f, 0f), false,
                    k(9, 7, S(-0.9f, 0.85f, -1.4f, 1.70f, 1.70f, 1.70f, 25.0f, 0f, 0f)),
                    k(58, 8, S(-0.9f, 0.03f, -1.4f, 1.70f, 0.05f, 1.70f, 25.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_BONE, 10, 68,
                    S(0.1f, 0.05f, -1.8f, 1.71f, 0.10f, 1.71f, -90.0f, 0f, 0f), false,
                    k(11, 7, S(0.1f, 0.95f, -1.8f, 1.9f, 1.9f, 1.9f, -90.0f, 0f, 0f)),
                    k(58, 8, S(0.1f, 0.03f, -1.8f, 1.9f, 0.05f, 1.9f, -90.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_BONE, 12, 68,
                    S(1.1f, 0.05f, -1.3f, 1.44f, 0.10f, 1.44f, 155.0f, 0f, 0f), false,
                    k(13, 7, S(1.1f, 0.80f, -1.3f, 1.60f, 1.60f, 1.60f, 155.0f, 0f, 0f)),
                    k(58, 8, S(1.1f, 0.03f, -1.3f, 1.60f, 0.05f, 1.60f, 155.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_BONE, 14, 68,
                    S(1.8f, 0.05f, -0.4f, 1.22f, 0.10f, 1.22f, 180.0f, 0f, 0f), false,
                    k(15, 7, S(1.8f, 0.68f, -0.4f, 1.35f, 1.35f, 1.35f, 180.0f, 0f, 0f)),
                    k(58, 8, S(1.8f, 0.03f, -0.4f, 1.35f, 0.05f, 1.35f, 180.0f, 0f, 0f))));

            // Slides from x -4.2 to 4.2 over ages 9–31, then flattens and drifts to 4.5 over 5
            // ticks before removal at 38. The second sweep mirrors it at z 2.4 with yaw 180,
            // running from age 26 to 56.
            defs.add(new FxEntityDef(ModItems.SIFT_TIDE, 8, 38,
                    S(-4.2f, 1.0f, 1.7f, 2.0f, 2.0f, 2.0f, 0f, 0f, 0f), false,
                    k(9, 22, S(4.2f, 1.0f, 1.7f, 2.0f, 2.0f, 2.0f, 0f, 0f, 0f)),
                    k(31, 5, S(4.5f, 0.05f, 1.7f, 2.0f, 0.05f, 2.0f, 0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_TIDE, 26, 56,
                    S(4.2f, 1.0f, 2.4f, 2.0f, 2.0f, 2.0f, 180.0f, 0f, 0f), false,
                    k(27, 22, S(-4.2f, 1.0f, 2.4f, 2.0f, 2.0f, 2.0f, 180.0f, 0f, 0f)),
                    k(49, 5, S(-4.5f, 0.05f, 2.4f, 2.0f, 0.05f, 2.0f, 180.0f, 0f, 0f))));

            // Kept in blubDef as well, because tick changes this element's item at ages 32–42.
            // Those ages fall inside its life from 14 to 56.
            this.blubDef = new FxEntityDef(ModItems.SIFT_BLUB, 14, 56,
                    S(0f, 0.12f, -1.0f, 0.25f, 0.25f, 0.25f, 0f, 0f, 0f), true,
                    k(15, 6, S(0f, 1.17f, -0.5f, 1.3f, 1.3f, 1.3f, 0f, 0f, 0f)),
                    k(21, 5, S(0f, 0.62f, 0.1f, 1.3f, 1.3f, 1.3f, 0f, 0f, 0f)),
                    k(26, 5, S(-0.35f, 1.02f, 0.6f, 1.3f, 1.3f, 1.3f, 15.0f, 0f, 0f)),
                    k(31, 4, S(-0.35f, 0.62f, 0.9f, 1.3f, 1.3f, 1.3f, 10.0f, 0f, 0f)),
                    k(38, 3, S(-0.35f, 0.97f, 0.9f, 1.3f, 1.3f, 1.3f, 0f, 0f, 0f)),
                    k(41, 3, S(-0.35f, 0.62f, 0.9f, 1.3f, 1.3f, 1.3f, 0f, 0f, 0f)),
                    k(44, 5, S(-0.2f, 1.32f, 0.2f, 1.2f, 1.2f, 1.2f, -10.0f, 0f, 0f)),
                    k(49, 5, S(0f, 1.35f, -0.9f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f))
            );
            // Added to defs as well, so it spawns, follows its keys and is removed through the
            // same loop as every other element.
            defs.add(blubDef);

            // Six shards start one tick apart at ages 18–23, alternating items and roll sign. Each
            // rises, tumbles down over 10 ticks, shrinks to zero, and is removed at t0+27.
            defs.add(new FxEntityDef(ModItems.SIFT_SHARD_B, 18, 45,
                    S(0f, 1.75f, -0.9f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(19, 9, S(-1.13f, 2.20f, 0.70f, 0.95f, 0.95f, 0.95f, 90.0f, 40.0f, 50.0f)),
                    k(28, 10, S(-1.82f, 1.20f, 1.20f, 0.90f, 0.90f, 0.90f, 200.0f, 90.00f, 100.0f)),
                    k(38, 5, S(-1.82f, 0.90f, 1.20f, 0.0f, 0.0f, 0.0f, 200.0f, 90.00f, 100.0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SHARD_P, 19, 46,
                    S(0f, 1.75f, -0.9f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(20, 9, S(-0.76f, 2.40f, 0.82f, 0.95f, 0.95f, 0.95f, 90.0f, 40.0f, -50.0f)),
                    k(29, 10, S(-1.23f, 1.50f, 1.20f, 0.90f, 0.90f, 0.90f, 200.0f, 90.00f, -100.0f)),
                    k(39, 5, S(-1.23f, 1.20f, 1.20f, 0.0f, 0.0f, 0.0f, 200.0f, 90.00f, -100.0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SHARD_B, 20, 47,
                    S(0f, 1.75f, -0.9f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(21, 9, S(-0.27f, 2.60f, 0.89f, 0.95f, 0.95f, 0.95f, 90.0f, 40.0f, 50.0f)),
                    k(30, 10, S(-0.44f, 1.80f, 1.20f, 0.90f, 0.90f, 0.90f, 200.0f, 90.00f, 100.0f)),
                    k(40, 5, S(-0.44f, 1.50f, 1.20f, 0.0f, 0.0f, 0.0f, 200.0f, 90.00f, 100.0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SHARD_P, 21, 48,
                    S(0f, 1.75f, -0.9f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(22, 9, S(0.27f, 2.20f, 0.89f, 0.95f, 0.95f, 0.95f, 90.0f, 40.0f, -50.0f)),
                    k(31, 10, S(0.44f, 1.20f, 1.20f, 0.90f, 0.90f, 0.90f, 200.0f, 90.00f, -100.0f)),
                    k(41, 5, S(0.44f, 0.90f, 1.20f, 0.0f, 0.0f, 0.0f, 200.0f, 90.00f, -100.0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SHARD_B, 22, 49,
                    S(0f, 1.75f, -0.9f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(23, 9, S(0.76f, 2.40f, 0.82f, 0.95f, 0.95f, 0.95f, 90.0f, 40.0f, 50.0f)),
                    k(32, 10, S(1.23f, 1.50f, 1.20f, 0.90f, 0.90f, 0.90f, 200.0f, 90.00f, 100.0f)),
                    k(42, 5, S(1.23f, 1.20f, 1.20f, 0.0f, 0.0f, 0.0f, 200.0f, 90.00f, 100.0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SHARD_P, 23, 50,
                    S(0f, 1.75f, -0.9f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(24, 9, S(1.13f, 2.60f, 0.70f, 0.95f, 0.95f, 0.95f, 90.0f, 40.0f, -50.0f)),
                    k(33, 10, S(1.82f, 1.80f, 1.20f, 0.90f, 0.90f, 0.90f, 200.0f, 90.00f, -100.0f)),
                    k(43, 5, S(1.82f, 1.50f, 1.20f, 0.0f, 0.0f, 0.0f, 200.0f, 90.00f, -100.0f))));

            // Each sparkle lives 13 ticks: it grows for 6 ticks while turning to 90 degrees, then
            // shrinks to zero over 4 while turning to 180. Starts are spaced 4 ticks apart from
            // age 10 to 38.
            defs.add(new FxEntityDef(ModItems.SIFT_SPARKLE, 10, 23, S(1.17f, 2.55f, 0.12f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(11, 6, S(1.17f, 2.75f, 0.12f, 0.9f, 0.9f, 0.9f, 90.0f, 0f, 0f)),
                    k(17, 4, S(1.17f, 2.85f, 0.12f, 0.0f, 0.0f, 0.0f, 180.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SPARKLE, 14, 27, S(-1.26f, 2.51f, -0.85f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(15, 6, S(-1.26f, 2.71f, -0.85f, 0.9f, 0.9f, 0.9f, 90.0f, 0f, 0f)),
                    k(21, 4, S(-1.26f, 2.81f, -0.85f, 0.0f, 0.0f, 0.0f, 180.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SPARKLE, 18, 31, S(-1.31f, 1.05f, -0.54f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(19, 6, S(-1.31f, 1.25f, -0.54f, 0.9f, 0.9f, 0.9f, 90.0f, 0f, 0f)),
                    k(25, 4, S(-1.31f, 1.35f, -0.54f, 0.0f, 0.0f, 0.0f, 180.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SPARKLE, 22, 35, S(-0.84f, 1.02f, -0.85f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(23, 6, S(-0.84f, 1.22f, -0.85f, 0.9f, 0.9f, 0.9f, 90.0f, 0f, 0f)),
                    k(29, 4, S(-0.84f, 1.32f, -0.85f, 0.0f, 0.0f, 0.0f, 180.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SPARKLE, 26, 39, S(-0.87f, 1.20f, 0.01f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(27, 6, S(-0.87f, 1.40f, 0.01f, 0.9f, 0.9f, 0.9f, 90.0f, 0f, 0f)),
                    k(33, 4, S(-0.87f, 1.50f, 0.01f, 0.0f, 0.0f, 0.0f, 180.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SPARKLE, 30, 43, S(0.64f, 2.55f, -1.01f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(31, 6, S(0.64f, 2.75f, -1.01f, 0.9f, 0.9f, 0.9f, 90.0f, 0f, 0f)),
                    k(37, 4, S(0.64f, 2.85f, -1.01f, 0.0f, 0.0f, 0.0f, 180.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SPARKLE, 34, 47, S(0.61f, 0.80f, 0.02f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(35, 6, S(0.61f, 1.00f, 0.02f, 0.9f, 0.9f, 0.9f, 90.0f, 0f, 0f)),
                    k(41, 4, S(0.61f, 1.10f, 0.02f, 0.0f, 0.0f, 0.0f, 180.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_SPARKLE, 38, 51, S(-1.20f, 2.91f, -0.97f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f), false,
                    k(39, 6, S(-1.20f, 3.11f, -0.97f, 0.9f, 0.9f, 0.9f, 90.0f, 0f, 0f)),
                    k(45, 4, S(-1.20f, 3.21f, -0.97f, 0.0f, 0.0f, 0.0f, 180.0f, 0f, 0f))));

            // Six plants start flat on the ground 3 ticks apart. Each rises over 7 ticks, flattens
            // from t0+32 over 6 ticks, and is removed at t0+42. The last one, removed at 73, sets
            // the end of the effect.
            defs.add(new FxEntityDef(ModItems.SIFT_FLORA_P, 16, 58, S(-1.9f, 0.05f, 1.1f, 1.5f, 0.05f, 1.5f, -180.0f, 0f, 0f), false,
                    k(17, 7, S(-1.9f, 0.75f, 1.1f, 1.5f, 1.5f, 1.5f, -180.0f, 0f, 0f)),
                    k(48, 6, S(-1.9f, 0.03f, 1.1f, 1.5f, 0.05f, 1.5f, -180.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_FLORA_C, 19, 61, S(-1.0f, 0.05f, 1.8f, 1.5f, 0.05f, 1.5f, -110.0f, 0f, 0f), false,
                    k(20, 7, S(-1.0f, 0.75f, 1.8f, 1.5f, 1.5f, 1.5f, -110.0f, 0f, 0f)),
                    k(51, 6, S(-1.0f, 0.03f, 1.8f, 1.5f, 0.05f, 1.5f, -110.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_FLORA_P, 22, 64, S(0.1f, 0.05f, 1.4f, 1.5f, 0.05f, 1.5f, -40.0f, 0f, 0f), false,
                    k(23, 7, S(0.1f, 0.75f, 1.4f, 1.5f, 1.5f, 1.5f, -40.0f, 0f, 0f)),
                    k(54, 6, S(0.1f, 0.03f, 1.4f, 1.5f, 0.05f, 1.5f, -40.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_FLORA_C, 25, 67, S(1.0f, 0.05f, 2.0f, 1.5f, 0.05f, 1.5f, 30.0f, 0f, 0f), false,
                    k(26, 7, S(1.0f, 0.75f, 2.0f, 1.5f, 1.5f, 1.5f, 30.0f, 0f, 0f)),
                    k(57, 6, S(1.0f, 0.03f, 2.0f, 1.5f, 0.05f, 1.5f, 30.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_FLORA_P, 28, 70, S(1.9f, 0.05f, 1.2f, 1.5f, 0.05f, 1.5f, 100.0f, 0f, 0f), false,
                    k(29, 7, S(1.9f, 0.75f, 1.2f, 1.5f, 1.5f, 1.5f, 100.0f, 0f, 0f)),
                    k(60, 6, S(1.9f, 0.03f, 1.2f, 1.5f, 0.05f, 1.5f, 100.0f, 0f, 0f))));
            defs.add(new FxEntityDef(ModItems.SIFT_FLORA_C, 31, 73, S(-0.4f, 0.05f, 0.6f, 1.5f, 0.05f, 1.5f, 170.0f, 0f, 0f), false,
                    k(32, 7, S(-0.4f, 0.75f, 0.6f, 1.5f, 1.5f, 1.5f, 170.0f, 0f, 0f)),
                    k(63, 6, S(-0.4f, 0.03f, 0.6f, 1.5f, 0.05f, 1.5f, 170.0f, 0f, 0f))));
        }

        /**
         * Returns true once the timeline is over; the static tick then drops this instance from
         * ACTIVE.
         */
        boolean tick() {
            age++;

            for (FxEntityDef def : defs) {
                // A spawn in the same pass as a key would be overwritten at once; every first key
                // is at t0+1, so the entity first shows s0 and then interpolates away from it.
                if (def.t0 == age) {
                    def.entity = spawnDisplay(def.item, basePos, yaw, toTransform(def.s0));
                }
                // An entity that is no longer alive gets no keys and no kill handling, but its
                // reference is left in place.
                if (def.entity != null && def.entity.method_5805()) {
                    for (Key k : def.keys) {
                        if (k.tick == age) {
                            upd(def.entity, toTransform(k.s), k.dur);
                        }
                    }
                    if (def.kill == age) {
                        def.entity.method_31472();
                        def.entity = null;
                    }
                }
            }

            // Xử lý update đổi Model và Texture riêng cho Blub
            if (blubDef != null && blubDef.entity != null && blubDef.entity.method_5805()) {
                // The four swaps alternate the wave item and the plain item; after age 42 it stays
                // plain until it is removed at 56. Ages 32 and 38 also play a matching sound in
                // playStageEffects.
                if (age == 32) blubDef.entity.method_48897(new class_1799(ModItems.SIFT_BLUB_WAVE));
                if (age == 36) blubDef.entity.method_48897(new class_1799(ModItems.SIFT_BLUB));
                if (age == 38) blubDef.entity.method_48897(new class_1799(ModItems.SIFT_BLUB_WAVE));
                if (age == 42) blubDef.entity.method_48897(new class_1799(ModItems.SIFT_BLUB));
            }

            // Particles burst from the clone at age 2, and the clone is removed at age 14. A clone
            // that is already gone is skipped, and cleanup removes it if the effect ends before
            // 14.
            if (clone != null && clone.method_5805()) {
                if (age == 2) {
                    world.method_14199(class_2398.field_23114, clone.method_23317(), clone.method_23318() + 1.0,
                            clone.method_23321(), 15, 0.2, 0.4, 0.2, 0.03);
                    world.method_14199(class_2398.field_28478, clone.method_23317(), clone.method_23318() + 1.0,
                            clone.method_23321(), 10, 0.2, 0.3, 0.2, 0.02);
                }
                if (age == 14) {
                    clone.method_31472();
                }
            }

            // Runs on every tick; ages with no matching case do nothing.
            playStageEffects(age);

            // 74 comes after the last kill tick (73) and after the clone removal at 14. So a
            // normal finish has already removed everything it spawned, and cleanup is not needed.
            return age >= 74;
        }

        private void playStageEffects(int tick) {
            // Sounds play at the block holding basePos; particles use the exact basePos
            // coordinates plus a height offset.
            class_2338 bp = class_2338.method_49638(basePos);
            switch (tick) {
                case 1 -> {
                    // Unlike the other cases, this sound is read with comp_349() and cast to
                    // class_3414 before it is passed on.
                    world.method_8396(null, bp, class_3417.field_23117.comp_349(), class_3419.field_15248, 2.0F, 1.8F);
                    world.method_8396(null, bp, class_3417.field_26980, class_3419.field_15248, 1.8F, 0.8F);
                    world.method_14199(class_2398.field_11214, basePos.field_1352, basePos.field_1351 + 1.5, basePos.field_1350, 25, 0.4, 0.8, 0.4, 0.1);
                    world.method_14199(class_2398.field_28479, basePos.field_1352, basePos.field_1351 + 1.5, basePos.field_1350, 15, 0.3, 0.6, 0.3, 0.05);
                }
                case 2 -> world.method_8396(null, bp, class_3417.field_38366, class_3419.field_15248, 1.8F, 1.2F);
                case 6 -> {
                    world.method_8396(null, bp, class_3417.field_21875, class_3419.field_15248, 2.0F, 0.8F);
                    world.method_8396(null, bp, class_3417.field_14692, class_3419.field_15248, 1.4F, 1.2F);
                }
                case 8 -> {
                    world.method_8396(null, bp, class_3417.field_15126, class_3419.field_15248, 2.0F, 0.6F);
                    world.method_8396(null, bp, class_3417.field_14876, class_3419.field_15248, 1.6F, 1.4F);
                    world.method_14199(class_2398.field_11202, basePos.field_1352, basePos.field_1351 + 0.3, basePos.field_1350, 20, 1.2, 0.1, 1.2, 0.1);
                }
                case 12 -> world.method_8396(null, bp, class_3417.field_14627, class_3419.field_15248, 1.5F, 1.6F);
                case 14 -> {
                    world.method_8396(null, bp, class_3417.field_14919, class_3419.field_15248, 1.8F, 1.6F);
                    world.method_14199(class_2398.field_28478, basePos.field_1352, basePos.field_1351 + 0.5, basePos.field_1350, 12, 0.3, 0.3, 0.3, 0.02);
                }
                case 16 -> {
                    world.method_8396(null, bp, class_3417.field_42554, class_3419.field_15248, 1.5F, 1.2F);
                    world.method_8396(null, bp, class_3417.field_26982, class_3419.field_15248, 1.2F, 1.5F);
                    world.method_14199(class_2398.field_43379, basePos.field_1352, basePos.field_1351 + 0.5, basePos.field_1350, 15, 1.0, 0.2, 1.0, 0.02);
                }
                case 18 -> {
                    world.method_8396(null, bp, class_3417.field_26942, class_3419.field_15248, 1.8F, 1.4F);
                    world.method_8396(null, bp, class_3417.field_15081, class_3419.field_15248, 1.2F, 1.8F);
                    world.method_14199(class_2398.field_11207, basePos.field_1352, basePos.field_1351 + 1.2, basePos.field_1350, 15, 0.5, 0.5, 0.5, 0.05);
                }
                case 26 -> {
                    world.method_8396(null, bp, class_3417.field_15126, class_3419.field_15248, 1.8F, 0.8F);
                    world.method_8396(null, bp, class_3417.field_14810, class_3419.field_15248, 1.4F, 1.2F);
                }
                // Matches the first two blub item swaps in tick at ages 32 and 38.
                case 32, 38 -> {
                    world.method_8396(null, bp, class_3417.field_15095, class_3419.field_15248, 1.5F, 1.8F);
                    world.method_14199(class_2398.field_28479, basePos.field_1352, basePos.field_1351 + 1.0, basePos.field_1350, 8, 0.2, 0.2, 0.2, 0.02);
                }
                case 44 -> world.method_8396(null, bp, class_3417.field_14919, class_3419.field_15248, 1.5F, 1.4F);
                case 52 -> {
                    world.method_8396(null, bp, class_3417.field_14716, class_3419.field_15248, 1.4F, 1.8F);
                    world.method_8396(null, bp, class_3417.field_19344, class_3419.field_15248, 1.4F, 1.5F);
                }
            }
        }

        class_8113.class_8122 spawnDisplay(class_1792 item, class_243 pos, float yaw, class_4590 t) {
            // The item, position, yaw with pitch 0, mode, two float settings and the starting
            // transform are all set before the entity is added to the world. The entity therefore
            // appears in its s0 state.
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0f);
            d.method_48847(class_8113.class_8114.field_42406);
            d.method_48873(8.0F);
            d.method_48875(5.0F);
            d.method_48849(t);

            // Lõi ép Minecraft coi ánh sáng toàn khối là 15
            try {
                // The entity is written to a compound, block and sky brightness of 15 are added,
                // and the compound is read back. Doing this after the setters means the read-back
                // carries their values instead of resetting them. Any failure is swallowed, and
                // the entity spawns with its default lighting.
                class_2487 tag = new class_2487();
                d.method_5647(tag);
                class_2487 br = new class_2487();
                br.method_10569("block", 15);
                br.method_10569("sky", 15);
                tag.method_10566("brightness", br);
                d.method_5651(tag);
            } catch (Throwable ignored) {}

            // Gives every spawned display the same string label.
            d.method_5780("killeffect_the_sift");
            world.method_8649(d);
            return d;
        }

        /**
         * Removes every element that is still alive, plus the clone. It is used when an instance
         * fails or when restoreAll runs, and can be called again without effect on already removed
         * entities.
         */
        void cleanup() {
            for (FxEntityDef def : defs) {
                if (def.entity != null && def.entity.method_5805()) {
                    def.entity.method_31472();
                    def.entity = null;
                }
            }
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }

    /**
     * Does nothing for a null or no-longer-alive entity. Otherwise it sets the key's transform,
     * then passes dur, then 0 to the entity's two timing setters.
     */
    private static void upd(class_8113.class_8122 d, class_4590 t, int dur) {
        if (d == null || !d.method_5805()) return;
        d.method_48849(t);
        d.method_52524(dur);
        d.method_52525(0);
    }

    /**
     * Converts the degrees in St to radians and builds the rotation in Y, X, Z order: yaw about Y,
     * pitch about X, roll about Z. Yaw 90 becomes a quarter turn about Y. The second rotation is
     * always the identity.
     */
    private static class_4590 toTransform(St s) {
        Vector3f translation = new Vector3f(s.tx, s.ty, s.tz);
        Quaternionf rotation = new Quaternionf().rotationYXZ((float) Math.toRadians(s.yaw), (float) Math.toRadians(s.pitch), (float) Math.toRadians(s.roll));
        Vector3f scale = new Vector3f(s.sx, s.sy, s.sz);
        return new class_4590(translation, rotation, scale, new Quaternionf());
    }

    /**
     * Scans down at most 10 blocks for a position whose block below is not empty. Example: a death
     * at y 70.5 over a top block at 63 checks from 70 down and returns y 64 on the seventh step.
     * If nothing is found within 10 steps, it returns the block containing pos.
     */
    private static class_2338 findGround(class_3218 world, class_243 pos) {
        class_2338 bp = class_2338.method_49638(pos);
        for (int i = 0; i < 10; i++) {
            if (!world.method_8320(bp.method_10074()).method_26215()) return bp;
            bp = bp.method_10074();
        }
        return class_2338.method_49638(pos);
    }
}

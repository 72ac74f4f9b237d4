/*
 * Runs the sakura kill effect as independent instances advanced by an external per-tick call.
 * play() adds an Instance to a shared static list, and tick() walks that list, advances each
 * instance one step and drops those that report completion. Each Instance snaps its origin to the
 * ground and moves the optional clone there. It spawns the circle display at construction and the
 * tree display at tick 40, then drives both through scale and rotation updates. At tick 140
 * cleanup() discards everything it spawned.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * SAKURA FAREWELL kill effect.
 *
 * A purely cosmetic sequence advanced by {@link #tick()}. It uses two item display
 * entities, the {@code SAKURA_FAREWELL_CIRCLE} and the {@code SAKURA_FAREWELL_TREE},
 * each tagged {@code killeffect_sakura_farewell}, plus an optional {@link CompanionEntity} clone.
 *
 * Timeline (ticks): {@code 0-40}: the circle grows in and spins while the clone is
 * lifted in a spiral surrounded by cherry leaves. {@code 40}: the clone vanishes in a
 * burst and the tree spawns. {@code 40-60}: the tree grows with an overshoot.
 * {@code 60-120}: the tree stands and sways while leaves fall. {@code 120-140}: tree
 * and circle shrink away, then everything is removed.
 */
public final class SakuraFarewellEffect {

    private SakuraFarewellEffect() {}

    // ---- timing (world ticks, 20/s; effect lasts ~7s) ----
    private static final int LIFT_END = 40;
    /**
     * Tree growth runs from tick 41 up to GROW_END, so the spring pop lasts 20 ticks.
     */
    private static final int GROW_END = 60;
    // the tree holds at full size from tick 60 to 120; the final second shrinks it away
    // so the despawn isn't a pop
    private static final int STAND_END = 120;
    /**
     * END is STAND_END + 20. That 20 is the divisor of both the circle and tree shrink ramps, so
     * both reach their floors on the final tick.
     */
    private static final int END = 140;

    // ---- visuals ----
    private static final float TREE_SCALE = 1.4f;
    private static final float CIRCLE_SCALE = 1.7f;

    /**
     * Copy-on-write lets tick() remove finished instances while looping, because the loop runs
     * over a snapshot. The list is shared by every concurrent play.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    /** Starts the sequence at {@code pos}; {@code clone} may be null. */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        // The Instance constructor spawns the circle and plays the summon sound right away;
        // nothing moves until the next tick() call.
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /**
     * Must run once per world tick, since every timing constant counts calls of this method.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            // Instance does not override equals, so remove(in) removes exactly this object.
            if (in.tick()) ACTIVE.remove(in);
        }
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        final float yaw0;
        class_8113.class_8122 circle;
        /**
         * Stays null until tick 40, which the tree step checks before touching it.
         */
        class_8113.class_8122 tree;
        /**
         * Incremented at the start of tick(), so the first tick sees 1 and a tick 0 never runs.
         */
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            // face the way the clone faces, or 0 without a clone
            this.yaw0 = clone != null ? clone.method_36454() : 0;
            // snap to the top of the first solid block up to two blocks below
            double y = pos.field_1351;
            // The search starts at y + 0.2. E.g. with y 64.0 the blocks at 64, 63 and 62 are
            // tested in turn, and a solid top at 63 puts the base at 64.0.
            class_2338 above = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 2; i++) {
                class_2338 bp = above.method_10087(i);
                class_2680 state = world.method_8320(bp);
                if (state.method_26206(world, bp, class_2350.field_11036)) {
                    y = bp.method_10264() + 1.0;
                    break;
                }
            }
            // With no qualifying block, y keeps the original height; x and z are never changed.
            this.base = new class_243(pos.field_1352, y, pos.field_1350);
            // Move the clone onto the ground.
            if (clone != null) clone.method_5808(this.base.field_1352, this.base.field_1351, this.base.field_1350, yaw0, 0);
            // The circle starts narrow (0.3 on X and Z) and sits 0.03 above the base; the first
            // tick replaces this transform.
            this.circle = spawn(ModItems.SAKURA_FAREWELL_CIRCLE, this.base.field_1351 + 0.03,
                    xf(new Vector3f(), new Quaternionf(), new Vector3f(0.3f, 1, 0.3f)));
            // summon sound
            world.method_8396(null, class_2338.method_49638(this.base),
                    class_3417.field_26980,
                    class_3419.field_15248, 1.6f, 1.2f);
        }

        // ease helpers
        static double easeOutBack(double u) {
            // At u 0 this gives 0 and at u 1 it gives 1. At u 0.5 it gives about 1.088, which is
            // the overshoot past full size.
            double c1 = 1.70158, c3 = c1 + 1;
            return 1 + c3 * Math.pow(u - 1, 3) + c1 * Math.pow(u - 1, 2);
        }

        /** @return true when the sequence is finished and this can be removed */
        boolean tick() {
            int a = ++age;
            class_2338 bp = class_2338.method_49638(base);

            // ---- circle: grow in, spin, shrink away ----
            if (circle != null && circle.method_5805()) {
                float s = CIRCLE_SCALE;
                // E.g. a 1 gives 1.7 * 0.2 = 0.34 and a 6 gives 0.85; from 12 to 120 the scale
                // stays at the full 1.7.
                if (a < 12) {
                    // grow in over the first 12 ticks
                    s = CIRCLE_SCALE * Math.max(0.2f, a / 12.0f);
                } else if (a > STAND_END) {
                    // E.g. a 130 gives 0.85, and a 140 hits the 0.05 floor for 0.085.
                    s = CIRCLE_SCALE * Math.max(0.05f, 1.0f - (a - STAND_END) / 20.0f);
                }
                // Spins 0.04 rad per tick about Y, about one turn every 157 ticks.
                upd(circle, xf(new Vector3f(), new Quaternionf().rotationY(a * 0.04f),
                        new Vector3f(s, 1, s)), 2);
            }

            // ---- clone lift: ticks 0-40 lift+spin with cherry leaf spirals ----
            if (a <= LIFT_END) {
                double u = a / (double) LIFT_END;
                // Smoothstep of u: e.g. a 20 gives u 0.5, ease 0.5 and a lift of 0.65, and a 40
                // reaches the full 1.3.
                double ease = u * u * (3 - 2 * u);
                double lift = 1.3 * ease;
                if (clone != null && clone.method_5805()) {
                    // Yaw gains 9 degrees per tick, so the 40 lift ticks make exactly one full
                    // turn; all three calls get the same angle.
                    clone.method_5808(base.field_1352, base.field_1351 + lift, base.field_1350, yaw0 + (float) (a * 9.0), 0);
                    clone.method_5847(yaw0 + (float) (a * 9.0));
                    clone.method_5636(yaw0 + (float) (a * 9.0));
                }
                // three spiral arms of cherry leaves around the clone
                for (int arm = 0; arm < 3; arm++) {
                    // The arms are 120 degrees apart and turn 0.35 rad per tick.
                    double ang = a * 0.35 + arm * Math.PI * 2 / 3;
                    double rr = 1.5 - 0.6 * u; // tighten as they rise
                    // Height wraps at 2.6, so each arm climbs and then restarts at the base; e.g.
                    // at a 20, arm 2 gives 1.8 + 1.6 = 3.4, which wraps to 0.8.
                    double yy = (a * 0.09 + arm * 0.8) % 2.6;
                    world.method_14199(class_2398.field_43379,
                            base.field_1352 + Math.cos(ang) * rr, base.field_1351 + yy, base.field_1350 + Math.sin(ang) * rr, 1, 0.02, 0.02, 0.02, 0.0);
                }
                if (a % 10 == 0) {
                    world.method_8396(null, bp, class_3417.field_42559, class_3419.field_15248, 1.2f, 0.9f);
                }
            }

            // ---- bloom: clone dissolves, tree erupts ----
            if (a == LIFT_END) {
                // Tick 40 also ran the lift block above, so the clone is moved to full height just
                // before it is discarded.
                if (clone != null && clone.method_5805()) clone.method_31472();
                world.method_14199(class_2398.field_43379, base.field_1352, base.field_1351 + 1.6, base.field_1350, 90,
                        0.7, 0.9, 0.7, 0.15);
                world.method_14199(class_2398.field_11207, base.field_1352, base.field_1351 + 1.6, base.field_1350, 20,
                        0.4, 0.6, 0.4, 0.06);
                world.method_8396(null, bp, class_3417.field_26980, class_3419.field_15248, 2.0f, 1.6f);
                world.method_8396(null, bp, class_3417.field_42556, class_3419.field_15248, 2.0f, 0.8f);
                // Spawned at 5% scale. Its first update comes on tick 41, because the tree step
                // requires a > LIFT_END.
                tree = spawn(ModItems.SAKURA_FAREWELL_TREE, base.field_1351,
                        treeXf(0.05f, 0));
            }

            // ---- tree: grow, sway, fall, wither ----
            if (tree != null && tree.method_5805() && a > LIFT_END) {
                // Runs only while the tree entity is alive, so a removed tree stops both its
                // updates and its particles.
                stepTree(bp);
            }

            if (a >= END) {
                // All spawned entities are discarded, and returning true tells tick() to drop this
                // instance.
                cleanup();
                return true;
            }
            return false;
        }

        void stepTree(class_2338 bp) {
            float s;
            if (age <= GROW_END) {
                // E.g. age 41 gives u 0.05 and age 60 gives u 1, settling at TREE_SCALE 1.4. The
                // 0.05 floor only matters near the start, where easeOutBack is close to zero.
                double u = (age - LIFT_END) / (double) (GROW_END - LIFT_END);
                // spring pop: overshoot, then settle at TREE_SCALE
                s = TREE_SCALE * (float) Math.max(0.05, easeOutBack(u));
            } else if (age <= STAND_END) {
                s = TREE_SCALE;
            } else {
                // E.g. age 130 gives 0.7, and age 140 reaches the 0.02 floor for 0.028.
                double u = (age - STAND_END) / 20.0;
                s = TREE_SCALE * (float) Math.max(0.02, 1 - u);
            }
            // Sway starts only after growth, with 0.035 rad amplitude and a period of about 52
            // ticks.
            float sway = age > GROW_END ? (float) Math.sin(age * 0.12) * 0.035f : 0;
            upd(tree, treeXf(s, sway), 2);

            // falling cherry particles from the canopy
            if (age > LIFT_END + 12) {
                // Falling leaves start at age 53, rising from 2 to 5 per tick during the shrink.
                // Their height band, 2.2 to 4.2 above the base at full size, scales with s and
                // briefly widens during the overshoot.
                int n = age > STAND_END ? 5 : 2;
                for (int i = 0; i < n; i++) {
                    world.method_14199(class_2398.field_43379,
                            base.field_1352 + (RNG.nextDouble() - 0.5) * 4.0, base.field_1351 + 2.2 + RNG.nextDouble() * 2.0 * (s / TREE_SCALE),
                            base.field_1350 + (RNG.nextDouble() - 0.5) * 4.0, 1, 0, 0, 0, 0);
                }
            }
            // leaf burst as the tree starts to fade
            if (age == STAND_END) {
                world.method_8396(null, bp, class_3417.field_26980, class_3419.field_15248, 1.5f, 0.9f);
                world.method_14199(class_2398.field_43379, base.field_1352, base.field_1351 + 3.0, base.field_1350, 80,
                        1.8, 1.2, 1.8, 0.1);
            }
            // Fires on tick 139, one tick before cleanup.
            if (age == END - 1) {
                world.method_14199(class_2398.field_43379, base.field_1352, base.field_1351 + 1, base.field_1350, 60,
                        1.0, 1.0, 1.0, 0.2);
            }
        }

        void cleanup() {
            // The circle and tree are discarded unconditionally. The clone is normally already
            // gone from tick 40, so its alive check usually skips it.
            if (circle != null) circle.method_31472();
            if (tree != null) tree.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }

        class_4590 treeXf(float s, float sway) {
            Quaternionf q = new Quaternionf().rotationZ(sway).rotateX(sway * 0.6f);
            // With sway 0 the rotation is the identity and the offset is simply 1.5 * s straight
            // up, e.g. 2.1 at full scale.
            Vector3f t = new Vector3f(0, 1.5f * s, 0).rotate(q); // sway pivots from the roots
            return xf(t, q, new Vector3f(s, s, s));
        }

        class_8113.class_8122 spawn(class_1792 item, double y, class_4590 t) {
            // Builds a display of entity type field_42456 at the base's x and z. It sets the item
            // and starting transform, tags it, adds it to the world and returns it for later
            // updates.
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(base.field_1352, y, base.field_1350);
            d.method_48849(t);
            d.method_5780("killeffect_sakura_farewell");
            world.method_8649(d);
            return d;
        }
    }

    private static class_4590 xf(Vector3f t, Quaternionf r, Vector3f s) {
        // The fourth argument is always a fresh identity quaternion, so only t, r and s vary.
        return new class_4590(t, r, s, new Quaternionf());
    }

    /**
     * Every circle and tree update goes through here, which sets the new transform and passes dur,
     * always 2 in this class, with a start value of 0.
     */
    private static void upd(class_8113.class_8122 d, class_4590 t, int dur) {
        d.method_48849(t);
        d.method_52524(dur);
        d.method_52525(0);
    }
}

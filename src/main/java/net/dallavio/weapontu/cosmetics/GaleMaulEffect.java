/*
 * Plays a mace-slam finishing animation. A single mace display spawns behind the target on a
 * random horizontal heading, lifts up, holds, then swings down through the target. A ground burst
 * and an expanding wind sphere follow before the mace shrinks away. play queues an Instance in
 * ACTIVE, and the static tick, called every tick, advances each Instance and removes it once its
 * tick returns true at END. All mace motion comes from age alone, as a rotation about a pivot
 * behind the target; the clone is removed at the impact tick.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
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
 * Kill effect for Gale Maul.
 * Flow:
 * 1. Raise: the mace appears behind the clone and is lifted up.
 * 2. Strike: the mace swings down and crushes the clone on the ground.
 * 3. Shockwave: a sphere of wind particles expands outward.
 */
public final class GaleMaulEffect {
    private GaleMaulEffect() {}

    /**
     * The milestones must stay ascending (8, 28, 34, 40, 52, 62) because tick selects its phase
     * with chained comparisons.
     */
    private static final int RAISE_START = 8;
    private static final int RAISE_END = 28;
    private static final int HOLD_END = 34;
    private static final int IMPACT = 40;
    private static final int VANISH_START = 52;
    private static final int END = 62;

    private static final float SCALE = 1.0f;
    /**
     * The pivot sits 0.9 behind the target along the heading and 2.2 above the ground; WIND_RADIUS
     * is the final radius of the shockwave.
     */
    private static final double PIVOT_BACK = 0.90;
    private static final double PIVOT_Y = 2.2;
    private static final double WIND_RADIUS = 5.5;

    /**
     * Swing angles about the horizontal axis: negative values tip the mace back, positive values
     * tip it toward the target. Going from raised to hit sweeps 234°.
     */
    private static final double PHI_REST = Math.toRadians(-35);
    private static final double PHI_RAISED = Math.toRadians(-80);
    private static final double PHI_HIT = Math.toRadians(154);

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        final class_2680 groundState;
        final class_8113.class_8122 mace;

        /**
         * The heading is random and independent of the clone, which keeps its own yaw when moved.
         */
        final double fx, fz;
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;

            // Same ground scan as the sword effect: the start block and two below, the first block
            // passing method_26206 sets y to its top, otherwise pos.y and the default state are
            // kept.
            double y = pos.field_1351;
            class_2680 gs = class_2246.field_10340.method_9564();
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 2; i++) {
                class_2338 p = start.method_10087(i);
                class_2680 s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1.0;
                    gs = s;
                    break;
                }
            }
            this.base = new class_243(pos.field_1352, y, pos.field_1350);

            if (clone != null) {
                clone.method_5808(base.field_1352, base.field_1351, base.field_1350, clone.method_36454(), 0f);
            }
            this.groundState = gs;

            double a = RNG.nextDouble() * Math.PI * 2;
            this.fx = Math.cos(a);
            this.fz = Math.sin(a);

            this.mace = new class_8113.class_8122(class_1299.field_42456, world);
            mace.method_48897(new class_1799(ModItems.GALE_MAUL_MACE));
            mace.method_5814(base.field_1352, base.field_1351, base.field_1350);
            // The mace starts at scale 0.01.
            mace.method_48849(transform(PHI_REST, PIVOT_Y, 0.01f));
            mace.method_5780("killeffect_gale_maul");
            world.method_8649(mace);
        }

        class_4590 transform(double phi, double pivotY, float s) {
            // The axis (fz, 0, -fx) is horizontal and perpendicular to the heading, so the swing
            // stays in the vertical plane through the pivot and the target. For fx = 1 the axis is
            // -z, and PHI_HIT turns up into (sin 154°, cos 154°) ≈ (0.44, -0.90), pointing forward
            // and down.
            Quaternionf rot = new Quaternionf().rotationAxis((float) phi, (float) fz, 0f, (float) -fx);
            Vector3f pivot = new Vector3f((float) (-fx * PIVOT_BACK), (float) pivotY, (float) (-fz * PIVOT_BACK));
            // The display origin sits 0.75·s from the pivot along the rotated axis, so the mace
            // turns about the pivot rather than its own origin.
            Vector3f grip = new Vector3f(0f, 0.75f * s, 0f).rotate(rot);
            Vector3f t = pivot.add(grip);
            return new class_4590(t, rot, new Vector3f(s, s, s), new Quaternionf());
        }

        boolean tick() {
            age++;

            double phi;
            double py;
            float s;

            if (age <= RAISE_START) {
                // The mace grows by 0.125 per tick until RAISE_START, with a floor of 0.05.
                s = SCALE * Math.max(0.05f, age / (float) RAISE_START);
                phi = PHI_REST;
                py = PIVOT_Y;
            } else if (age <= RAISE_END) {
                double u = (age - RAISE_START) / (double) (RAISE_END - RAISE_START);
                // Ease-out lift: u = 0.5 gives e = 0.75, phi = -35° - 45° · 0.75 = -68.75° and a
                // pivot height of 2.575.
                double e = 1 - (1 - u) * (1 - u);
                phi = PHI_REST + (PHI_RAISED - PHI_REST) * e;
                py = PIVOT_Y + 0.50 * e;
                s = SCALE;
            } else if (age <= HOLD_END) {
                phi = PHI_RAISED + Math.sin(age * 2.5) * 0.03;
                py = PIVOT_Y + 0.50;
                s = SCALE;
            } else if (age <= IMPACT) {
                double u = (age - HOLD_END) / (double) (IMPACT - HOLD_END);
                // Ease-in swing over ages 35–40: age 37 gives u = 0.5, e = 0.25 and phi = -80° +
                // 234° · 0.25 = -21.5°.
                double e = u * u;
                phi = PHI_RAISED + (PHI_HIT - PHI_RAISED) * e;
                py = PIVOT_Y + 0.50 * (1 - e);
                s = SCALE;
            } else {
                phi = PHI_HIT;
                py = PIVOT_Y;
                s = SCALE;
                if (age > VANISH_START) {
                    // The mace shrinks over ages 53–62 (age 57 gives half size) and reaches its
                    // 0.03 floor at END.
                    s = SCALE * Math.max(0.03f, 1f - (age - VANISH_START) / (float) (END - VANISH_START));
                }
            }

            mace.method_48849(transform(phi, py, s));
            // The swing-down ticks use an interpolation of 1 so the fast motion is not smoothed
            // away.
            mace.method_52524(age > HOLD_END && age <= IMPACT ? 1 : 2);
            mace.method_52525(0);

            class_2338 bp = class_2338.method_49638(base);
            if (age == RAISE_START + 2) {
                world.method_8396(null, bp, class_3417.field_14550, class_3419.field_15248, 1.4f, 0.6f);
            }
            if (age == HOLD_END) {
                world.method_8396(null, bp, class_3417.field_15238, class_3419.field_15248, 1.6f, 0.5f);
            }
            // Every third tick during the lift and hold, particles appear 1.5 above the pivot.
            if (age > RAISE_START && age < HOLD_END && age % 3 == 0) {
                world.method_14199(class_2398.field_11204,
                        base.field_1352 - fx * PIVOT_BACK, base.field_1351 + PIVOT_Y + 1.5, base.field_1350 - fz * PIVOT_BACK,
                        2, 0.4, 0.4, 0.4, 0.02);
            }

            if (age == IMPACT) impact(bp);
            // The shockwave runs for ten ticks after impact with u from 0.1 to 1.0.
            if (age > IMPACT && age <= IMPACT + 10) {
                windSphere((age - IMPACT) / 10.0);
            }
            if (age > VANISH_START && age % 2 == 0) {
                world.method_14199(class_2398.field_11204,
                        base.field_1352 + fx * PIVOT_BACK, base.field_1351 + 1.0, base.field_1350 + fz * PIVOT_BACK,
                        6, 0.5, 0.6, 0.5, 0.05);
            }

            if (age >= END) {
                mace.method_31472();
                if (clone != null && clone.method_5805()) clone.method_31472();
                return true;
            }
            return false;
        }

        void impact(class_2338 bp) {
            // The clone is removed with a particle puff only if it still exists and passes
            // method_5805.
            if (clone != null && clone.method_5805()) {
                world.method_14199(class_2398.field_11203, base.field_1352, base.field_1351 + 0.5, base.field_1350, 30, 0.4, 0.5, 0.4, 0.06);
                clone.method_31472();
            }

            world.method_14199(class_2398.field_49140, base.field_1352, base.field_1351 + 0.3, base.field_1350, 1, 0, 0, 0, 0);
            world.method_14199(class_2398.field_11236, base.field_1352, base.field_1351 + 0.4, base.field_1350, 2, 0.4, 0.1, 0.4, 0);
            world.method_14199(new class_2388(class_2398.field_11217, groundState),
                    base.field_1352, base.field_1351 + 0.2, base.field_1350, 80, 1.3, 0.2, 1.3, 0.3);

            world.method_8396(null, bp, class_3417.field_14833, class_3419.field_15248, 1.8f, 0.5f);
            world.method_8396(null, bp, class_3417.field_15152.comp_349(), class_3419.field_15248, 1.6f, 0.9f);
            world.method_8396(null, bp, class_3417.field_38064, class_3419.field_15248, 1.8f, 1.2f);
            world.method_8396(null, bp, class_3417.field_14550, class_3419.field_15248, 2.0f, 0.4f);
        }

        void windSphere(double u) {
            // The radius eases out: u = 0.5 gives 5.5 · 0.75 = 4.125. Taking acos(2x - 1) spreads
            // the directions evenly over a sphere, and scaling dy by 0.6 flattens it.
            double r = WIND_RADIUS * (1.0 - Math.pow(1.0 - u, 2));
            double cy = base.field_1351 + 0.8;
            for (int i = 0; i < 40; i++) {
                double th = RNG.nextDouble() * Math.PI * 2;
                double ph = Math.acos(2.0 * RNG.nextDouble() - 1.0);
                double dx = Math.sin(ph) * Math.cos(th);
                double dy = Math.cos(ph) * 0.6;
                double dz = Math.sin(ph) * Math.sin(th);
                world.method_14199(class_2398.field_11204, base.field_1352 + dx * r, cy + dy * r, base.field_1350 + dz * r,
                        0, dx, dy * 0.5, dz, 0.25);
            }
            // This single extra particle fires only for u = 0.2, 0.3 and 0.4, that is ages 42–44.
            if (u > 0.15 && u < 0.5) {
                world.method_14199(class_2398.field_49139, base.field_1352, cy, base.field_1350, 1, 0.5, 0.2, 0.5, 0);
            }
        }
    }

    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /**
     * Removal inside the loop works because CopyOnWriteArrayList iterates a snapshot.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            if (in.tick()) ACTIVE.remove(in);
        }
    }
}

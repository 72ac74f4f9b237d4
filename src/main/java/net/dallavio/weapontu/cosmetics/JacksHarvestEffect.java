/*
 * Plays a 100-tick scripted scene at a position. A magic circle grows on the ground, and a large
 * pumpkin prop falls from 12 blocks, bounces twice and swallows the companion clone. At tick 62 it
 * bursts into particles, bats and a ghost that spirals upward and fades. play queues an Instance
 * in a shared list, and tick, called once per game tick, advances every instance and drops each
 * one that reports it is finished. Each instance counts its own age and chooses its actions by
 * comparing that age against the fixed tick constants.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1420;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class JacksHarvestEffect {
    /**
     * Timeline in ticks of age: pumpkin appears at 10 and lands at 30, the first bounce ends at 40
     * and the second at 46, the burst happens at 62, and everything ends at 100.
     */
    private static final int PUMPKIN_SPAWN = 10;
    private static final int LAND = PUMPKIN_SPAWN + 20; // 30

    private static final int BOUNCE2_END  = LAND + 16; // 46
    private static final int BURST        = 62;
    private static final int END          = 100;
    private static final float PUMPKIN_SIZE = 3.0f;
    private static final double DROP_HEIGHT  = 12.0;
    private static final int BATS = 8;

    /**
     * Iteration works on a snapshot, so tick can remove finished instances inside its for-each
     * loop without a ConcurrentModificationException.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    private JacksHarvestEffect() {}

    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    public static void tick() {
        for (Instance in : ACTIVE) if (in.tick()) ACTIVE.remove(in);
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        /**
         * The yaw is drawn once per instance, so the pumpkin keeps the same facing through every
         * transform update.
         */
        final float yaw = (float) (RNG.nextDouble() * Math.PI * 2);

        final List<class_1420> bats = new ArrayList<>();
        class_8113.class_8122 circle, pumpkin, ghost;
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world; this.clone = clone;
            // Find the block surface up to two blocks beneath the position
            // and ground the effect on it.
            double y = pos.field_1351;
            // Example: pos y 64.0 gives col y 64; dy 0 checks 64, dy 1 checks 63, and if 63 passes
            // the upward-face test, y becomes 64.0. If none of the three blocks passes, y keeps
            // pos's own value.
            class_2338 col = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int dy = 0; dy <= 2; dy++) {
                class_2338 check = col.method_10087(dy);
                class_2680 bs = world.method_8320(check);
                if (bs.method_26206(world, check, class_2350.field_11036)) {
                    y = check.method_10264() + 1.0; break;
                }
            }
            this.base = new class_243(pos.field_1352, y, pos.field_1350);
            // Keep the clone standing on the same surface.
            if (clone != null) clone.method_5808(base.field_1352, base.field_1351, base.field_1350, clone.method_36454(), 0f);

            // The circle starts at 0.3 scale. Age 1 then tweens it out to 1.6.
            circle = spawn(ModItems.JACKS_HARVEST_CIRCLE, base.field_1351 + 0.03,
                    xf(new Vector3f(), new Quaternionf(), new Vector3f(0.30f, 1f, 0.30f)));

            world.method_8396(null, class_2338.method_49638(base), class_3417.field_14736,
                    class_3419.field_15248, 2.0f, 0.6f);
        }

        boolean tick() {
            age++;
            class_2338 bp = class_2338.method_49638(base);

            // ---- magic circle: grow, hold, then shrink away ----
            if (circle != null && circle.method_5805()) {
                // The circle grows over 12 ticks from age 1, shrinks over 12 ticks from 62 and is
                // removed at 76, two ticks after the shrink ends.
                if (age == 1) upd(circle, xf(new Vector3f(), new Quaternionf(), new Vector3f(1.6f, 1, 1.6f)), 12);
                if (age == BURST) upd(circle, xf(new Vector3f(), new Quaternionf(), new Vector3f(0.2f, 1, 0.2f)), 12);
                if (age == BURST + 14) circle.method_31472();
                // magic sparkles
                if (age < BURST && age % 2 == 0) {
                    // Sparkles appear every second tick before the burst, at a random angle on a
                    // ring of radius 0.5 to 2.8 around the base.
                    double a = RNG.nextDouble() * Math.PI * 2, r = 0.5 + RNG.nextDouble() * 2.3;
                    world.method_14199(RNG.nextBoolean() ? class_2398.field_11249 : class_2398.field_11240,
                            base.field_1352 + Math.cos(a) * r, base.field_1351 + 0.15, base.field_1350 + Math.sin(a) * r,
                            1, 0.05, 0.15, 0.05, 0.01);
                }
            }

            // ---- pumpkin drop ----
            if (age == PUMPKIN_SPAWN) {
                // The pumpkin is placed at the surface y. Its visible height comes only from the
                // transform's translation, so pumpkinXf(DROP_HEIGHT) puts its bottom 12 blocks up.
                pumpkin = spawn(ModItems.JACKS_HARVEST_PUMPKIN, base.field_1351,
                        pumpkinXf(DROP_HEIGHT, 1, 1, 1));
                world.method_8396(null, bp, class_3417.field_15238, class_3419.field_15248, 1.8f, 0.5f);
            }
            // Animation stops at BURST because burst kills the pumpkin on that tick.
            if (pumpkin != null && pumpkin.method_5805() && age < BURST) stepPumpkin(bp);

            // ---- bat burst ----
            if (age == BURST) burst(bp);

            // ---- ghost ----
            if (ghost != null && ghost.method_5805()) stepGhost();

            // Props, bats and the clone are removed, and true tells tick to drop this instance.
            if (age >= END) { cleanup(); return true; }
            return false;
        }

        void stepPumpkin(class_2338 bp) {
            double h; float sx = 1, sy = 1, sz = 1;
            if (age < LAND) {                       // smooth ease-in fall
                // Example: age 20 gives t 0.5 and h = 12 × 0.75 = 9. Age 29 gives t 0.95 and h ≈
                // 1.17, nearly landed.
                double t = (age - PUMPKIN_SPAWN) / 20.0; h = DROP_HEIGHT * (1 - t * t);
            } else if (age < LAND + 10) {           // big body bounce off the ground
                // A parabola that is 0 at t 0 and t 1 and peaks at 1.6 when t is 0.5, which is age
                // 35.
                double t = (age - LAND) / 10.0; h = 1.6 * (1 - (2 * t - 1) * (2 * t - 1));
            } else if (age < BOUNCE2_END) {         // smaller second bounce
                // The same parabola shape, peaking at 0.5 at age 43.
                double t = (age - LAND - 10) / 6.0; h = 0.5 * (1 - (2 * t - 1) * (2 * t - 1));
            } else {                                // rest on the ground with a slight wobble
                h = 0;
                float b = (float) Math.sin((age) * 2.3);
                // x and z swell while y shrinks, and the reverse, by up to 7%.
                sx = sz = 1 + 0.07f * b; sy = 1 - 0.07f * b;
            }
            // squash while touching the ground between bounces
            if (age >= LAND && h < 0.12 && age < BOUNCE2_END) { sx = sz = 1.18f; sy = 0.75f; }
            // A one-tick interpolation lets each per-tick pose blend smoothly into the next.
            upd(pumpkin, pumpkinXf(h, sx, sy, sz), 1);

            if (age == LAND) {
                // the pumpkin swallows the clone on landing
                if (clone != null && clone.method_5805()) clone.method_31472();
                world.method_14199(class_2398.field_11203, base.field_1352, base.field_1351 + 0.5, base.field_1350, 40, 1.0, 0.4, 1.0, 0.06);
                world.method_14199(class_2398.field_11240, base.field_1352, base.field_1351 + 0.4, base.field_1350, 40, 1.2, 0.2, 1.2, 0.08);
                world.method_8396(null, bp, class_3417.field_15152.comp_349(),
                        class_3419.field_15248, 1.4f, 0.7f);
                world.method_8396(null, bp, class_3417.field_14833, class_3419.field_15248, 1.5f, 0.6f);
            }
            if (age == LAND + 10 || age == BOUNCE2_END)
                world.method_8396(null, bp, class_3417.field_14833, class_3419.field_15248, 1.0f, 0.9f);
            if (age == BOUNCE2_END || age == BOUNCE2_END + 8)   // both thumps
                world.method_8396(null, bp, class_3417.field_14736,
                        class_3419.field_15248, 2.0f, 0.5f);
            // From age 46 until the burst, particles rise from about the top of the resting
            // pumpkin every third tick.
            if (age >= BOUNCE2_END && age % 3 == 0)
                world.method_14199(class_2398.field_22246, base.field_1352, base.field_1351 + 2.6, base.field_1350, 2, 0.5, 0.2, 0.5, 0.02);
        }

        void burst(class_2338 bp) {
            // pumpkin pop at the centre
            if (pumpkin != null) pumpkin.method_31472();

            // All burst effects are centred 1.5 above the surface.
            double cy = base.field_1351 + 1.5;
            world.method_14199(class_2398.field_11236, base.field_1352, cy, base.field_1350, 3, 0.8, 0.5, 0.8, 0);
            world.method_14199(class_2398.field_11240, base.field_1352, cy, base.field_1350, 80, 0.8, 0.8, 0.8, 0.18);
            world.method_14199(class_2398.field_11249, base.field_1352, cy, base.field_1350, 60, 1, 1, 1, 0.2);
            world.method_14199(new class_2392(
                    class_2398.field_11218, new class_1799(class_1802.field_8741)), base.field_1352, cy, base.field_1350, 50, 0.6, 0.6, 0.6, 0.25);
            world.method_14199(new class_2392(
                    class_2398.field_11218, new class_1799(class_1802.field_8423)), base.field_1352, cy, base.field_1350, 40, 0.6, 0.6, 0.6, 0.25);

            world.method_8396(null, bp, class_3417.field_15152.comp_349(),
                    class_3419.field_15248, 1.6f, 1.1f);
            world.method_8396(null, bp, class_3417.field_14812, class_3419.field_15248, 2.0f, 0.6f);
            world.method_8396(null, bp, class_3417.field_14610, class_3419.field_15248, 2.0f, 0.8f);

            // bat swarm
            for (int i = 0; i < BATS; i++) {
                // Bats are real entities kept in the list, so cleanup can remove them at END, 38
                // ticks after they appear.
                class_1420 bat = new class_1420(class_1299.field_6108, world);
                bat.method_5814(base.field_1352 + RNG.nextDouble() - 0.5, cy, base.field_1350 + RNG.nextDouble() - 0.5);
                bat.method_18800((RNG.nextDouble() - 0.5) * 0.8, 0.4 + RNG.nextDouble() * 0.3, (RNG.nextDouble() - 0.5) * 0.8);
                world.method_8649(bat);
                bats.add(bat);
            }

            // the ghost, big and fading
            ghost = spawn(ModItems.JACKS_HARVEST_GHOST, base.field_1351,
                    xf(new Vector3f(0, 1.5f, 0), new Quaternionf(), new Vector3f(0.1f, 0.1f, 0.1f)));
        }

        void stepGhost() {
            // t runs from 0 at the burst to 1 at END. Example: at age 95, t ≈ 0.868, fade ≈ 0.526
            // and scale ≈ 0.95.
            double t = (double) (age - BURST) / (END - BURST);
            // The ghost reaches full size 5 ticks after the burst. Fading starts only in the last
            // quarter and never goes below 0.02.
            float grow = (float) Math.min(1.0, (age - BURST) / 5.0);      // swell up
            float fade = (float) (t > 0.75 ? Math.max(0.02, 1 - (t - 0.75) / 0.25) : 1); // fade out
            float scale = 1.8f * grow * fade;
            double h = 1.5 + t * 6.5;                                      // drift upward ("into the sky")
            // The ghost circles the base at radius 0.8, advancing 0.25 radians per tick.
            float ox = (float) (Math.sin(age * 0.25) * 0.8), oz = (float) (Math.cos(age * 0.25) * 0.8);
            Quaternionf rot = new Quaternionf().rotationY((float) (age * 0.25 + Math.PI)).rotateZ((float) (Math.sin(age * 0.4) * 0.15));
            // A two-tick interpolation smooths the spiral between updates.
            upd(ghost, xf(new Vector3f(ox, (float) h, oz), rot, new Vector3f(scale, scale, scale)), 2);
            if (age % 3 == 0) world.method_14199(class_2398.field_23114, base.field_1352 + ox, base.field_1351 + h, base.field_1350 + oz, 1, 0.2, 0.2, 0.2, 0.01);
            // This sound plays once, 8 ticks after the burst.
            if (age == BURST + 8) world.method_8396(null, class_2338.method_49638(base), class_3417.field_14812, class_3419.field_15248, 2.0f, 1.4f);
        }

        /**
         * Every prop that was ever spawned is killed, even one already removed earlier. The clone
         * is removed here if it survived the landing.
         */
        void cleanup() {
            for (class_8113.class_8122 d : new class_8113.class_8122[]{circle, pumpkin, ghost})
                if (d != null) d.method_31472();
            for (class_1420 bat : bats) bat.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }

        // ---- helpers ----
        class_4590 pumpkinXf(double h, float sx, float sy, float sz) {
            // lift by half the scaled height so the bottom of the prop stays at h
            float S = PUMPKIN_SIZE;
            // Example: with h 0 and sy 0.75, the centre is lifted 0.5 × 0.75 × 3 = 1.125, so the
            // squashed bottom stays on the ground.
            return xf(new Vector3f(0, (float) (h + 0.5 * sy * S), 0),
                    new Quaternionf().rotationY(yaw), new Vector3f(S * sx, S * sy, S * sz));
        }
        class_8113.class_8122 spawn(class_1792 item, double y, class_4590 transform) {
            // Every prop sits at the base x and z. Only y and the transform vary.
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(base.field_1352, y, base.field_1350);
            d.method_48849(transform);
            // The shared tag marks every prop spawned by this effect.
            d.method_5780("killeffect_jacks_harvest");
            world.method_8649(d);
            return d;
        }
    }

    private static class_4590 xf(Vector3f t, Quaternionf r, Vector3f s) {
        // The trailing rotation is always the identity.
        return new class_4590(t, r, s, new Quaternionf());
    }

    // apply a transform and let the client interpolate to it over the given ticks
    private static void upd(class_8113.class_8122 d, class_4590 transform, int duration) {
        d.method_48849(transform);
        d.method_52524(duration);
        d.method_52525(0);
    }
}

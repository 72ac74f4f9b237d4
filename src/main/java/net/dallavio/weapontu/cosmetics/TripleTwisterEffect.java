/*
 * Runs a timed vortex cosmetic. play registers an Instance, which spawns three display entities
 * around a base point snapped to nearby ground, and the static tick advances every active Instance
 * by one step. For 60 steps the funnels spiral inward and speed up while the optional clone spins
 * and rises. At step 60 a burst fires and the clone is removed, then the funnels shrink for 10
 * steps and are discarded.
 */
package net.dallavio.weapontu.cosmetics;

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
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class TripleTwisterEffect {
    private static final int COUNT = 3;
    private static final int CLOSE_TICKS = 60;
    private static final int FADE_TICKS = 10;
    private static final double START_RADIUS = 6.5D;
    private static final float SCALE = 1.6F;
    /**
     * Copy-on-write lets tick remove finished instances while iterating, because each loop walks a
     * snapshot.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList();

    private TripleTwisterEffect() {
    }

    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    public static void tick() {
        for (Instance in : ACTIVE) {
            if (in.tick()) ACTIVE.remove(in);
        }
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        final class_8113.class_8122[] tw = new class_8113.class_8122[COUNT];
        /**
         * Counts tick calls, starting at 1 on the first call; every timing below is measured
         * against it.
         */
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            double y = pos.field_1351;
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2D, pos.field_1350);
            // Probes up to three positions from just above pos, and the first that passes
            // method_26206 moves the base to that block's top; otherwise y keeps pos's height.
            for (int i = 0; i <= 2; i++) {
                class_2338 p = start.method_10087(i);
                class_2680 s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1.0D;
                    break;
                }
            }
            this.base = new class_243(pos.field_1352, y, pos.field_1350);

            if (clone != null) clone.method_5808(base.field_1352, base.field_1351, base.field_1350, clone.method_36454(), 0f);

            // Spawn 3 triple-twister display entities.
            for (int i = 0; i < COUNT; i++) {
                class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
                d.method_48897(new class_1799(ModItems.TRIPLE_TWISTER_FUNNEL));
                d.method_5814(base.field_1352, base.field_1351, base.field_1350);
                // The 0.01 scale keeps funnels nearly invisible until the first tick sets a real
                // transformation.
                d.method_48849(new class_4590(new Vector3f(), new Quaternionf(), new Vector3f(0.01F, 0.01F, 0.01F), new Quaternionf()));
                d.method_5780("killeffect_triple_twister");
                world.method_8649(d);
                tw[i] = d;
            }
            class_2338 bp = class_2338.method_49638(base);
            world.method_8396(null, bp, class_3417.field_14717.comp_349(), class_3419.field_15248, 1.6F, 0.6F);
        }

        boolean tick() {
            age++;
            double u = Math.min(1.0D, age / (double) CLOSE_TICKS);
            // The 1.3 exponent shapes the closing curve, e.g. at age 30, u = 0.5 and radius ≈ 6.5
            // × 0.406 ≈ 2.64; from age 60 it is clamped to 0.15.
            double radius = Math.max(0.15D, START_RADIUS * Math.pow(1.0D - u, 1.30D));
            // Grows over the first 6 ticks: age 3 gives 0.8 and age 6 onward gives the full 1.6.
            float scale = SCALE * Math.min(1.0F, age / 6.0F);
            // Age 65 gives 1.6 × 0.5 = 0.8, and age 70 hits the 0.02 floor in the same call that
            // discards the funnels.
            if (age > CLOSE_TICKS) {
                // Fade out while they are already close to the body.
                scale = SCALE * Math.max(0.02F, 1.0F - ((age - CLOSE_TICKS) / (float) FADE_TICKS));
            }

            for (int i = 0; i < COUNT; i++) {
                class_8113.class_8122 d = tw[i];
                // A funnel that is null or fails method_5805 is simply no longer updated.
                if (d == null || !d.method_5805()) continue;
                // Funnels sit 2π/3 apart, and angular speed climbs from 0.12 to 0.34 radians per
                // tick as u reaches 1.
                double theta = i * Math.PI * 2.0D / COUNT + age * (0.12D + 0.22D * u);
                double r = age > CLOSE_TICKS ? 0.15D : radius;
                // The vertical offset follows scale, so fading funnels also sink toward the base.
                Vector3f t = new Vector3f((float) (Math.cos(theta) * r), 1.5F * scale, (float) (Math.sin(theta) * r));
                // Even and odd funnels spin in opposite directions.
                Quaternionf rot = new Quaternionf().rotationY((float) (age * 0.7D * (i % 2 == 0 ? 1 : -1)));
                d.method_48849(new class_4590(t, rot, new Vector3f(scale, scale, scale), new Quaternionf()));
                d.method_52524(2);
                d.method_52525(0);

                // Vortex particles for each twister.
                double cx = base.field_1352 + t.x;
                double cz = base.field_1350 + t.z;
                for (int h = 0; h < 5; h++) {
                    double a = age * 0.9D + h * 1.3D + i;
                    // At full scale ring radius runs from 0.48 for h = 0 to 2.4 for h = 4, and
                    // both radius and ring height shrink with the fade.
                    double rr = (0.30D + h * 0.30D) * scale / SCALE * 1.6D;
                    world.method_14199(class_2398.field_11204, cx + Math.cos(a) * rr, base.field_1351 + h * 0.90D * scale / SCALE, cz + Math.sin(a) * rr, 1, 0.05D, 0.05D, 0.05D, 0.01D);
                }
            }

            if (clone != null && clone.method_5805() && age < CLOSE_TICKS) {
                // The clone stays level for 20 ticks, then rises 0.035 per tick, so lift is 0.7 at
                // age 40 and about 1.37 at age 59.
                double lift = age > CLOSE_TICKS / 3 ? (age - CLOSE_TICKS / 3) * 0.035D : 0.0D;
                clone.method_5808(base.field_1352, base.field_1351 + lift, base.field_1350, age * 25.0f, 0.0f);
            }

            class_2338 bp = class_2338.method_49638(base);
            // Plays at ages 1, 9, …, 57, with pitch rising from 0.5 toward 1.0.
            if (age % 8 == 1 && age < CLOSE_TICKS) {
                world.method_8396(null, bp, class_3417.field_14550, class_3419.field_15248, 1.2F, 0.5F + ((float) u * 0.5F));
            }

            // Runs exactly once, when the orbit reaches its minimum.
            if (age == CLOSE_TICKS) {
                if (clone != null && clone.method_5805()) clone.method_31472();
                world.method_14199(class_2398.field_11203, base.field_1352, base.field_1351 + 1.0D, base.field_1350, 60, 0.8D, 0.9D, 0.8D, 0.15D);
                world.method_14199(class_2398.field_11204, base.field_1352, base.field_1351 + 1.0D, base.field_1350, 80, 0.6D, 1.2D, 0.6D, 0.35D);
                world.method_14199(class_2398.field_11227, base.field_1352, base.field_1351 + 0.8D, base.field_1350, 6, 0.8D, 0.4D, 0.8D, 0.0D);
                world.method_8396(null, bp, class_3417.field_15152.comp_349(), class_3419.field_15248, 1.2F, 1.4F);
                world.method_8396(null, bp, class_3417.field_14865, class_3419.field_15248, 1.0F, 1.6F);
            }
            // After 70 steps everything left is discarded, and true tells the static tick to drop
            // this instance.
            if (age >= CLOSE_TICKS + FADE_TICKS) {
                for (class_8113.class_8122 d : tw) if (d != null) d.method_31472();
                if (clone != null && clone.method_5805()) clone.method_31472();
                return true;
            }
            return false;
        }
    }
}

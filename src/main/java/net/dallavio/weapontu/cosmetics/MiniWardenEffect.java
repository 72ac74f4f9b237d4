/*
 * Plays a scripted kill effect made only of item display entities that hold the MINI_WARDEN item
 * with different custom model data. Each play call queues an Instance in a shared list, and the
 * static tick, which must be called once per server tick, advances every instance. An instance
 * fires fixed warden steps at set ages and runs particle plans that were all built in its
 * constructor. An instance removes itself after TOTAL_TICKS. On an exception or restoreAll, every
 * display it spawned is discarded, and so is the victim clone.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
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

/**
 * Killing effect mini warden: mỗi phần là 1 Display Entity cầm item
 * MINI_WARDEN với custom_model_data khác nhau. Warden hiện ra ở chỗ mob,
 * chạy tới gần người chơi rồi thu nhỏ về 0 và biến mất; các hạt (bụi,
 * mắt giận, tim, lấp lánh) cũng là display riêng.
 */
public final class MiniWardenEffect {
    private MiniWardenEffect() {}

    private static final int FADE = 6;
    /**
     * Ages run from 0 to 65: the warden is discarded at age 65, and the last particle (sparkle
     * delay 52, life 10) is discarded at 52 + 10 + 2 = 64, so everything ends before cleanup at
     * 66.
     */
    private static final int TOTAL_TICKS = 66;
    /** mob dừng cách người nạn nhân chừng này. */
    private static final double STOP_DIST = 1.6;

    // custom_model_data của item MINI_WARDEN
    private static final int HISS = 1, RUN = 2, HAPPY = 3, HEART = 4,
            ANGER = 5, DUST = 6, SPARKLE = 7;

    /**
     * The copy-on-write list lets tick remove finished instances while iterating, because each
     * loop walks a snapshot and a removal cannot break it.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * Builds a rotation about Z from degrees; the two anger marks use +15 and -15 so they tilt in
     * opposite directions.
     */
    private static Quaternionf rz(double deg) {
        return new Quaternionf().rotateZ((float) Math.toRadians(deg));
    }

    /** không có vị trí người chơi => đích lệch 3 khối theo trục Z. */
    public static void play(class_3218 world, class_243 mobFeet, CompanionEntity victimClone) {
        // With a clone the target sits 3 blocks along +Z from the clone, otherwise from the mob
        // feet; when the two coincide, dist is 3 and run is 3 - 1.6 = 1.4.
        class_243 target = victimClone != null ? victimClone.method_19538().method_1031(0, 0, 3) : mobFeet.method_1031(0, 0, 3);
        ACTIVE.add(new Instance(world, mobFeet, target, victimClone));
    }

    /** chạy thẳng về tọa độ người chơi. */
    public static void play(class_3218 world, class_243 mobFeet, class_243 playerPos, CompanionEntity victimClone) {
        ACTIVE.add(new Instance(world, mobFeet, playerPos, victimClone));
    }

    /**
     * Each instance's tick returns true once it has cleaned up; a throwing instance is cleaned up
     * here instead, so its displays and clone are not left behind.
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
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /** 1 particle riêng: hiện ở scale s0, bay tới `to` với scale s1,
     * rồi thu nhỏ về 0 và bị xóa. */
    private static final class ParticlePlan {
        /**
         * Timeline of a plan: spawn at age delay, start moving at delay+1 over move ticks, start a
         * 6-tick shrink at delay+1+life-6, and discard at delay+life+2. For example, a first dust
         * poof (delay 0, life 12) spawns at 0, moves at 1, shrinks at 7 and is gone at 14.
         */
        final int model, delay, move, life;
        final float s0, s1;
        final Quaternionf rot;
        /**
         * Offset used as the transformation translation, so it is relative to spawnPos, which
         * never changes.
         */
        final Vector3f to;
        final class_243 spawnPos;
        /**
         * Set when the display spawns and cleared when it is discarded, so later steps skip a plan
         * whose entity is gone.
         */
        class_8113.class_8122 entity;

        ParticlePlan(class_243 pos, int model, int delay, float s0, Quaternionf rot,
                     Vector3f to, float s1, int move, int life) {
            this.spawnPos = pos; this.model = model; this.delay = delay; this.s0 = s0;
            this.rot = rot; this.to = to; this.s1 = s1; this.move = move; this.life = life;
        }
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base, dest;
        /**
         * ux and uz form the horizontal unit direction from mob to player, and run is how far the
         * warden travels along it.
         */
        final double ux, uz, run;
        final float dy;
        final Vector3f runTo;
        class_8113.class_8122 warden;
        final List<ParticlePlan> plans = new ArrayList<>();
        final List<class_8113.class_8122> allDisplays = new ArrayList<>();
        int age = 0;

        Instance(class_3218 world, class_243 mobFeet, class_243 playerFeet, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            this.base = mobFeet.method_1031(0, 0.5, 0);
            double dx = playerFeet.field_1352 - mobFeet.field_1352;
            double dz = playerFeet.field_1350 - mobFeet.field_1350;
            double dist = Math.hypot(dx, dz);
            // When the player is straight above or below (horizontal distance at most 0.0001), the
            // direction is zero and the warden only changes height by dy.
            this.ux = dist > 0.0001 ? dx / dist : 0;
            this.uz = dist > 0.0001 ? dz / dist : 0;
            // The warden stops STOP_DIST short: a player 5 blocks away gives run 3.4, and anyone
            // closer than 1.6 gives run 0.
            this.run = Math.max(0, dist - STOP_DIST);
            this.dy = (float) (playerFeet.field_1351 - mobFeet.field_1351);
            // dest is the world point where the run ends; runTo is the same offset as a
            // translation, because the warden's entity position stays at base and only its
            // transformation moves.
            this.dest = base.method_1031(ux * run, dy, uz * run);
            this.runTo = new Vector3f((float) (ux * run), dy, (float) (uz * run));

            // === 3 cú bụi ngay chân mob ===
            float[][] poofTo = {{-0.5f, 0.1f, 0}, {0.5f, 0.1f, 0}, {0f, 0.4f, 0}};
            // The upward poof starts one tick after the two side poofs.
            int[] poofDelay = {0, 0, 1};
            for (int i = 0; i < 3; i++) {
                plans.add(new ParticlePlan(base, DUST, poofDelay[i],
                        0.6f, new Quaternionf(), new Vector3f(poofTo[i][0], poofTo[i][1], poofTo[i][2]), 1.5f, 6, 12));
            }

            // === 2 dấu giận hai bên đầu ===
            plans.add(new ParticlePlan(base.method_1031(-0.55, 0.65, 0), ANGER, 5,
                    0.3f, rz(15), new Vector3f(0f, 0.2f, 0), 0.6f, 3, 8));
            plans.add(new ParticlePlan(base.method_1031(0.55, 0.65, 0), ANGER, 8,
                    0.3f, rz(-15), new Vector3f(0f, 0.2f, 0), 0.6f, 3, 8));

            // === 4 cú bụi dọc đường chạy ===
            for (int i = 0; i < 4; i++) {
                int d = 18 + i * 4;
                // The run starts at age 16 and lasts 24 ticks, so dust at ages 18, 22, 26 and 30
                // sits at about 0.08, 0.25, 0.42 and 0.58 of the path, 0.3 below it.
                double k = (d - 16) / 24.0; // tỉ lệ quãng đường đã chạy lúc spawn
                class_243 p = base.method_1031(ux * run * k, dy * k - 0.3, uz * run * k);
                plans.add(new ParticlePlan(p, DUST, d, 0.4f, new Quaternionf(),
                        new Vector3f(0f, 0.05f, 0), 0.8f, 8, 10));
            }

            // === tim ở đích: 1 tim to + 4 tim nhỏ bung ra ===
            plans.add(new ParticlePlan(dest.method_1031(0, 0.8, 0), HEART, 41, 0.3f, new Quaternionf(),
                    new Vector3f(0f, 0.4f, 0), 0.7f, 10, 18));
            // The hearts spawn at ages 41 and 42, right after the warden arrives at age 40.
            float[][] miniTo = {{-0.8f, 0.3f, 0}, {0.8f, 0.3f, 0}, {-0.5f, 0.8f, 0}, {0.5f, 0.8f, 0}};
            for (float[] v : miniTo) {
                plans.add(new ParticlePlan(dest.method_1031(0, 0.6, 0), HEART, 42, 0.2f, new Quaternionf(),
                        new Vector3f(v[0], v[1], v[2]), 0.3f, 14, 18));
            }

            // === 6 hạt lấp lánh ngẫu nhiên quanh đích ===
            Random rnd = new Random();
            for (int i = 0; i < 6; i++) {
                // The angle is uniform around dest and the radius runs from 0.4 to 1.0, with the
                // height between -0.3 and 0.8; the six sparkles spawn every 2 ticks from age 42 to
                // 52.
                double a = rnd.nextDouble() * Math.PI * 2, r = 0.4 + rnd.nextDouble() * 0.6;
                class_243 at = dest.method_1031(Math.cos(a) * r, -0.3 + rnd.nextDouble() * 1.1, Math.sin(a) * r);
                plans.add(new ParticlePlan(at, SPARKLE, 42 + i * 2, 0.3f, new Quaternionf(),
                        new Vector3f(0, 0.3f, 0), 0.6f, 8, 10));
            }
        }

        /** đổi model của warden nếu nó còn sống. */
        private void setWardenModel(int model) {
            // Swaps in a fresh stack carrying the new model number; it does nothing once the
            // warden is gone or nulled.
            if (warden == null || !warden.method_5805()) return;
            class_1799 stack = new class_1799(ModItems.MINI_WARDEN);
            stack.method_57379(class_9334.field_49637, new class_9280(model));
            warden.method_48897(stack);
        }

        /** true khi xong. */
        boolean tick() {
            // warden hiện ra ở chỗ mob với scale 0.5
            if (age == 2) {
                // Spawns the warden at base at half scale with the HISS model; it gets the same
                // tags and brightness as every particle display.
                warden = new class_8113.class_8122(class_1299.field_42456, world);
                class_1799 stack = new class_1799(ModItems.MINI_WARDEN);
                stack.method_57379(class_9334.field_49637, new class_9280(HISS));
                warden.method_48897(stack);
                warden.method_5814(base.field_1352, base.field_1351, base.field_1350);
                warden.method_48849(new class_4590(new Vector3f(0, 0, 0), new Quaternionf(),
                        new Vector3f(0.5f, 0.5f, 0.5f), new Quaternionf()));
                warden.method_48847(class_8113.class_8114.field_42409);
                warden.method_5780("killfx");
                warden.method_5780("killeffect_mini_warden");
                applyBrightness(warden);
                world.method_8649(warden);
                allDisplays.add(warden);
                world.method_8396(null, class_2338.method_49638(base), class_3417.field_38076,
                        class_3419.field_15248, 1.2f, 1.8f);
            }
            // phình lên scale 1 trong 4 tick
            if (age == 3 && warden != null && warden.method_5805()) {
                // Runs one tick after spawning, so the half scale is the starting point and the
                // growth to full scale plays over 4 ticks.
                warden.method_52525(0);
                warden.method_52524(4);
                warden.method_48849(new class_4590(new Vector3f(0, 0, 0), new Quaternionf(),
                        new Vector3f(1f, 1f, 1f), new Quaternionf()));
            }
            // The clone gets a burst of 12 particles at about body height and is removed, two
            // ticks after the warden appears.
            if (age == 4 && clone != null && clone.method_5805()) {
                world.method_14199(class_2398.field_17430, clone.method_23317(),
                        clone.method_23318() + 0.8, clone.method_23321(), 12, 0.3, 0.4, 0.3, 0.05);
                clone.method_31472();
            }
            // chạy tới đích trong 24 tick
            if (age == 16 && warden != null && warden.method_5805()) {
                setWardenModel(RUN);
                warden.method_52525(0);
                warden.method_52524(24);
                // Only the translation changes, to runTo over 24 ticks, so the warden appears to
                // run until age 40, when HAPPY is set and the sounds play at dest.
                warden.method_48849(new class_4590(runTo, new Quaternionf(),
                        new Vector3f(1f, 1f, 1f), new Quaternionf()));
                world.method_8396(null, class_2338.method_49638(base), class_3417.field_38077,
                        class_3419.field_15248, 1.0f, 1.6f);
            }
            if (age == 40 && warden != null && warden.method_5805()) {
                setWardenModel(HAPPY);
                world.method_8396(null, class_2338.method_49638(dest), class_3417.field_38068,
                        class_3419.field_15248, 1.5f, 1.5f);
                world.method_8396(null, class_2338.method_49638(dest), class_3417.field_14709,
                        class_3419.field_15248, 0.8f, 1.8f);
            }
            // thu nhỏ về 0 rồi xóa
            if (age == 58 && warden != null && warden.method_5805()) {
                warden.method_52525(0);
                warden.method_52524(6);
                // Keeps runTo while the scale goes to zero over 6 ticks, so the warden shrinks
                // where it stopped and is discarded at age 65.
                warden.method_48849(new class_4590(runTo, new Quaternionf(),
                        new Vector3f(0, 0, 0), new Quaternionf()));
            }
            if (age == 65 && warden != null && warden.method_5805()) {
                warden.method_31472();
                warden = null;
            }
            for (ParticlePlan plan : plans) {
                // Each step compares age for equality, so it fires exactly once per plan.
                if (age == plan.delay) {
                    class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
                    class_1799 st = new class_1799(ModItems.MINI_WARDEN);
                    st.method_57379(class_9334.field_49637, new class_9280(plan.model));
                    d.method_48897(st);
                    d.method_5814(plan.spawnPos.field_1352, plan.spawnPos.field_1351, plan.spawnPos.field_1350);
                    d.method_48849(new class_4590(new Vector3f(0, 0, 0), plan.rot,
                            new Vector3f(plan.s0, plan.s0, plan.s0), new Quaternionf()));
                    d.method_48847(class_8113.class_8114.field_42409);
                    d.method_5780("killfx");
                    d.method_5780("killeffect_mini_warden");
                    applyBrightness(d);
                    world.method_8649(d);
                    plan.entity = d;
                    allDisplays.add(d);
                }
                if (age == plan.delay + 1 && plan.entity != null && plan.entity.method_5805()) {
                    plan.entity.method_52525(0);
                    plan.entity.method_52524(plan.move);
                    plan.entity.method_48849(new class_4590(plan.to, plan.rot,
                            new Vector3f(plan.s1, plan.s1, plan.s1), new Quaternionf()));
                }
                // thu nhỏ về 0 trong 6 tick cuối đời
                if (age == plan.delay + 1 + plan.life - 6 && plan.entity != null && plan.entity.method_5805()) {
                    plan.entity.method_52525(0);
                    plan.entity.method_52524(6);
                    plan.entity.method_48849(new class_4590(plan.to, plan.rot,
                            new Vector3f(0, 0, 0), new Quaternionf()));
                }
                if (age == plan.delay + plan.life + 2 && plan.entity != null && plan.entity.method_5805()) {
                    plan.entity.method_31472();
                    plan.entity = null;
                }
            }

            // Age advances after the steps, so a step for age N runs on the (N+1)-th call.
            age++;
            if (age >= TOTAL_TICKS) { cleanup(); return true; }
            return false;
        }

        /** full-bright qua NBT brightness. */
        void applyBrightness(class_8113.class_8122 d) {
            // Reads the entity's NBT, adds block and sky brightness 15, and writes it back before
            // the display is added to the world; any failure is swallowed and leaves the default
            // lighting.
            try {
                class_2487 tag = new class_2487();
                d.method_5647(tag);
                class_2487 b = new class_2487();
                b.method_10569("block", 15);
                b.method_10569("sky", 15);
                tag.method_10566("brightness", b);
                d.method_5651(tag);
            } catch (Throwable ignored) {
            }
        }

        void cleanup() {
            // Discards every display this instance spawned that is still alive, then empties the
            // list; the clone is discarded too if the age 4 step never ran.
            for (class_8113.class_8122 d : allDisplays) {
                if (d != null && d.method_5805()) d.method_31472();
            }
            allDisplays.clear();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }
}

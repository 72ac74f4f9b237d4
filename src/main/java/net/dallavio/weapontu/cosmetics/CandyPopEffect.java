/*
 * Plays a timed kill effect built from item displays. play queues an Instance in the shared ACTIVE
 * list, and each call to tick advances every instance by one tick, spawning, animating, shrinking
 * and removing displays on schedules fixed when the instance is built. An instance ends after
 * TOTAL_TICKS ticks or on any exception; it is then cleaned up and dropped from the list, and
 * restoreAll does the same for every instance at once. Each instance owns its victim clone, which
 * is removed at tick 4 or during cleanup.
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
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Killfx "Candy Pop" — burst of sweets built from ItemDisplays. At tick 4 the
 * victim clone is removed with a small particle burst; every display follows
 * its own explicit delay inside one Instance, and everything is cleaned up
 * once the effect has run for TOTAL_TICKS.
 */
public final class CandyPopEffect {
    /**
     * The number of ticks at the end of each display's life spent shrinking to zero scale; the
     * shrink step starts this many ticks before the life runs out.
     */
    private static final int FADE = 6;
    /**
     * The latest display, the mochi with delay 6 and life 40, is removed at tick 48, so every
     * scheduled step runs before this cap.
     */
    private static final int TOTAL_TICKS = 52; // safety cap; clone removed at tick 4
    /**
     * Copy-on-write, so tick can remove a finished instance while iterating; the loop walks a
     * snapshot taken when it starts.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    /**
     * Each value becomes the custom model data number on a display's item stack.
     */
    private static final int HEART = 1, STAR = 2, SPARKLE = 3, PUFF = 4, MOCHI = 5, CANDY = 6;

    private CandyPopEffect() {}

    /**
     * Nothing spawns here; the first later call to tick runs age 0 of the new instance.
     */
    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    /** Advances all active effects by one tick. */
    public static void tick() {
        for (Instance in : ACTIVE) {
            // An exception from one instance removes that instance's displays and clone and drops
            // it, while the other instances keep running.
            try { if (in.tick()) ACTIVE.remove(in); }
            catch (Exception e) { in.cleanup(); ACTIVE.remove(in); }
        }
    }

    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /** Rotation about the Z axis, in degrees. */
    private static Quaternionf rz(double deg) {
        return new Quaternionf().rotateZ((float) Math.toRadians(deg));
    }

    /** One ItemDisplay: spawns at its origin after its delay, moves and scales
     *  to a target, then shrinks and is removed. */
    private static final class ParticlePlan {
        /**
         * s0 is the spawn scale, s1 the target scale, move the number of ticks the move takes, and
         * life the span used to time the shrink and the removal.
         */
        final int model, delay, life;
        final float s0, s1;
        final Quaternionf rot;
        final Vector3f to;
        final int move;
        final class_243 spawnPos;
        /**
         * Null before spawning and after removal; the later steps test it so they skip a display
         * that is gone.
         */
        class_8113.class_8122 e;
        ParticlePlan(class_243 spawnPos, int model, int delay, float s0, Quaternionf rot, Vector3f to, float s1, int move, int life) {
            this.spawnPos = spawnPos; this.model = model; this.delay = delay; this.s0 = s0;
            this.rot = rot; this.to = to; this.s1 = s1; this.move = move; this.life = life;
        }
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 center;
        final List<ParticlePlan> plans = new ArrayList<>();
        final List<class_8113.class_8122> allDisplays = new ArrayList<>();
        int age = 0;

        Instance(class_3218 world, class_243 deathPos, CompanionEntity clone) {
            this.world = world; this.clone = clone;
            // 0.9 above the death position; every wave except the sparkles spawns here, and each
            // target is an offset from the display's own position.
            this.center = deathPos.method_1031(0, 0.9, 0);
            initPlans();
        }

        /** Wave choreography (explicit delays). */
        private void initPlans() {
            // wave 1 — sugar puff: 5 clouds from the center.
            float[][] puffTo = {{-0.5f, 0.1f, 0}, {0.5f, 0.1f, 0}, {0, 0.4f, 0}, {-0.25f, -0.3f, 0}, {0.3f, -0.3f, 0}};
            // Example: a puff with delay 0 and life 14 spawns at tick 0, starts moving at tick 1,
            // starts shrinking at tick 9 and is removed at tick 16.
            int[] puffDelay = {0, 0, 1, 1, 2};
            for (int i = 0; i < 5; i++)
                plans.add(new ParticlePlan(center, PUFF, puffDelay[i], 0.5f, new Quaternionf(), new Vector3f(puffTo[i][0], puffTo[i][1], puffTo[i][2]), 1.6f, 8, 14));
            // wave 2 — bursting wrapped candies from the center.
            float[][] candyTo = {{-1.3f, 0.3f, 0}, {-0.85f, -0.4f, 0}, {0.85f, -0.4f, 0}, {1.3f, 0.3f, 0}};
            double[] candyRot = {30, -25, 25, -30};
            for (int i = 0; i < 4; i++)
                plans.add(new ParticlePlan(center, CANDY, 4, 0.3f, rz(candyRot[i]), new Vector3f(candyTo[i][0], candyTo[i][1], candyTo[i][2]), 0.4f, 14, 24));
            // wave 3 — hearts fanning out upward from the center.
            for (int n = 0; n < 6; n++) {
                // Six angles from 30 to 150 degrees in steps of 24; n=0 gives a target of about
                // (1.04, 0.95).
                double a = Math.toRadians(30 + n * 24);
                Vector3f to = new Vector3f((float) Math.cos(a) * 1.2f, (float) Math.sin(a) * 0.9f + 0.5f, 0);
                plans.add(new ParticlePlan(center, HEART, 3, 0.3f, new Quaternionf(), to, 0.45f, 16, 26));
            }
            // wave 4 — stars in a ring around the center.
            for (int n = 0; n < 5; n++) {
                // Angles 18, 90, 162, 234 and 306 degrees, five points 72 degrees apart; n=1 lands
                // at (0, 1.1).
                double a = Math.toRadians(n * 72 + 18);
                Vector3f to = new Vector3f((float) Math.cos(a) * 1.3f, (float) Math.sin(a) * 1.0f + 0.1f, 0);
                plans.add(new ParticlePlan(center, STAR, 4, 0.25f, new Quaternionf(), to, 0.6f == 0.6f ? 0.4f : 0.4f, 12, 22));
            }
            // wave 5 — sparkles scattered randomly around the center, staggered in time.
            Random rnd = new Random();
            for (int i = 0; i < 6; i++) {
                // Radius lies in [0.4, 1.0) and the height offset in [-0.3, 0.8), so sparkles
                // spread in 3D, unlike the flat targets of the other waves.
                double a = rnd.nextDouble() * Math.PI * 2, r = 0.4 + rnd.nextDouble() * 0.6;
                class_243 at = center.method_1031(Math.cos(a) * r, -0.3 + rnd.nextDouble() * 1.1, Math.sin(a) * r);
                // Delays 6, 8, … 16 stagger the six sparkles two ticks apart.
                plans.add(new ParticlePlan(at, SPARKLE, 6 + i * 2, 0.3f, new Quaternionf(), new Vector3f(0, 0.3f, 0), 0.6f, 8, 10));
            }
            // wave 6 — one large mochi rising above the center.
            plans.add(new ParticlePlan(center, MOCHI, 6, 0.8f, new Quaternionf(), new Vector3f(0, 1.8f, 0), 1.3f, 36, 40));
        }

        boolean tick() {
            // tick 4: particle burst at the clone, then the clone is removed.
            if (age == 4 && clone != null && clone.method_5805()) {
                world.method_14199(class_2398.field_11204, clone.method_23317(), clone.method_23318() + 0.8, clone.method_23321(), 12, 0.3, 0.4, 0.3, 0.05);
                clone.method_31472();
            }
            for (ParticlePlan p : plans) {
                // Each display spawns at its start scale and rotation with no offset.
                if (age == p.delay) {
                    class_8113.class_8122 e = new class_8113.class_8122(class_1299.field_42456, world);
                    class_1799 stack = new class_1799(ModItems.CANDY_POP);
                    stack.method_57379(class_9334.field_49637, new class_9280(p.model));
                    e.method_48897(stack);
                    e.method_5814(p.spawnPos.field_1352, p.spawnPos.field_1351, p.spawnPos.field_1350);
                    e.method_48849(new class_4590(new Vector3f(0, 0, 0), p.rot, new Vector3f(p.s0, p.s0, p.s0), new Quaternionf()));
                    e.method_48847(class_8113.class_8114.field_42409);
                    e.method_5780("killfx");
                    e.method_5780("killeffect_candy_pop");
                    applyBrightness(e);
                    world.method_8649(e);
                    p.e = e;
                    allDisplays.add(e);
                }
                // One tick after spawning, the interpolation is reset with p.move ticks and the
                // target transformation is set, so the display animates from its spawn state
                // toward its offset and scale.
                if (age == p.delay + 1 && p.e != null && p.e.method_5805()) {
                    p.e.method_52525(0);
                    p.e.method_52524(p.move);
                    p.e.method_48849(new class_4590(p.to, p.rot, new Vector3f(p.s1, p.s1, p.s1), new Quaternionf()));
                }
                // shrink the last FADE ticks → the sweet/cloud vanishes mid-flight
                if (age == p.delay + 1 + p.life - FADE && p.e != null && p.e.method_5805()) {
                    // Example: a heart with delay 3 and life 26 begins shrinking at tick 24 and
                    // reaches zero scale by tick 30.
                    p.e.method_52525(0);
                    p.e.method_52524(FADE);
                    p.e.method_48849(new class_4590(p.to, p.rot, new Vector3f(0, 0, 0), new Quaternionf()));
                }
                // Removed one tick after the shrink ends; e is cleared so cleanup and the checks
                // above ignore it.
                if (age == p.delay + p.life + 2 && p.e != null && p.e.method_5805()) {
                    p.e.method_31472();
                    p.e = null;
                }
            }
            age++;
            // age is incremented before this test, so the last pass over the plans runs with age
            // 51.
            if (age >= TOTAL_TICKS) { cleanup(); return true; }
            return false;
        }

        /** Full-bright lighting for the display. */
        void applyBrightness(class_8113.class_8122 d) {
            // The display is written into a tag, a brightness compound with block and sky set to
            // 15 is added, and the tag is loaded back; any failure leaves the display's default
            // lighting.
            try {
                class_2487 tag = new class_2487();
                d.method_5647(tag);
                class_2487 b = new class_2487();
                b.method_10569("block", 15); b.method_10569("sky", 15);
                tag.method_10566("brightness", b);
                d.method_5651(tag);
            } catch (Throwable ignored) {}
        }

        /**
         * Removes every display still present and the clone if it was not removed at tick 4, so an
         * early exit or restoreAll leaves nothing behind.
         */
        void cleanup() {
            for (class_8113.class_8122 d : allDisplays)
                if (d != null && d.method_5805()) d.method_31472();
            allDisplays.clear();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }
}

/*
 * Plays a timed kill effect at a death spot. Each call to play queues an Instance, which
 * precomputes a list of ParticlePlan keyframes, and the shared static tick advances every queued
 * instance once per call. Each plan spawns one item display at its delay. Display interpolation
 * then moves and scales it to its end transform, shrinks it to zero and despawns it. The victim
 * clone is removed at age 4, and after 52 ticks the instance cleans up whatever it still holds,
 * while restoreAll tears down every instance at once.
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
 * Axolotl splash kill effect.
 *
 * Each piece is an item display of {@code ModItems.AXOLOTL_SPLASH} with its own custom model data.
 * A piece spawns at its start scale, interpolates to its end transform, then shrinks to nothing
 * (interpolation duration 6) and despawns. The victim's clone vanishes in a particle burst at
 * tick 4, and the whole effect ends after 52 ticks.
 *
 * Models per relative id: 1=bubble, 2=shell, 3=axolotl, 4=splash, 5=sparkle, 6=heart.
 * Spawned as {@link class_8113.class_8122} display entities, killfx-tagged.
 */
public final class AxolotlSplashEffect {

    /**
     * Custom model data values put on each display's item stack to select the model for each
     * piece.
     */
    private static final int BUBBLE = 1, SHELL = 2, AXOLOTL = 3, SPLASH = 4, SPARKLE = 5, HEART = 6;
    /**
     * The instance ends once age reaches 52. The longest plan (bubble n=8: delay 11, life 36)
     * despawns at 49, so cleanup normally finds only the list to clear.
     */
    private static final int TOTAL_TICKS = 52;
    /**
     * Length of the final shrink. Each plan's fade starts FADE ticks before delay + 1 + life.
     */
    private static final int FADE = 6;
    /**
     * Copy-on-write, so tick can remove instances while iterating a snapshot and play can add
     * during a tick without a ConcurrentModificationException.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private AxolotlSplashEffect() {}

    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    public static void tick() {
        for (Instance inst : ACTIVE) {
            // An instance that throws is cleaned up and dropped, so its displays are not left in
            // the world and it does not fail again on every tick.
            try { if (inst.tick()) ACTIVE.remove(inst); }
            catch (final Exception e) { inst.cleanup(); ACTIVE.remove(inst); }
        }
    }

    /** Despawns any live displays and the clone immediately. */
    public static void restoreAll() {
        for (Instance i : ACTIVE) i.cleanup();
        ACTIVE.clear();
    }

    /**
     * Rotation about Z only, given in degrees; used to tilt the shell fragments by 20, -20 and 10
     * degrees.
     */
    private static Quaternionf rz(double deg) {
        return new Quaternionf().rotateZ((float) Math.toRadians(deg));
    }

    /** Per-model start→end interpolation keyframes (delay from base). */
    private static final class ParticlePlan {
        /**
         * s0 and s1 are the uniform start and end scales, to is the end translation relative to
         * spawnPos, move is the grow interpolation length, and life counts ticks from the grow
         * start to the fade.
         */
        final int model; final int delay; final float s0; final Quaternionf rot;
        final Vector3f to; final float s1; final int move; final int life;
        final class_243 spawnPos; // world position the display is summoned at
        /**
         * Set when the display spawns and nulled when it despawns; the later keyframe checks skip
         * a null entity.
         */
        class_8113.class_8122 entity;
        ParticlePlan(class_243 sp, int model, int delay, float s0, Quaternionf rot, Vector3f to, float s1, int move, int life) {
            this.spawnPos = sp; this.model = model; this.delay = delay; this.s0 = s0;
            this.rot = rot; this.to = to; this.s1 = s1; this.move = move; this.life = life;
        }
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 center;
        final List<ParticlePlan> plans = new ArrayList<>();
        /**
         * Every display ever spawned, kept so cleanup can reach the ones still alive even after a
         * plan has nulled its own handle.
         */
        final List<class_8113.class_8122> allDisplays = new ArrayList<>();
        int age = 0;

        Instance(class_3218 world, class_243 deathPos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            this.center = deathPos.method_1031(0, 0.9, 0);
            initPlans();
        }

        /** Builds the keyframes for every piece of the effect. */
        private void initPlans() {
            // Splash burst flying outward from the center
            final float[][] sBurst = {
                {-0.50F, 0.10F, 0}, {0.50F, 0.10F, 0}, { 0.00F, 0.40F, 0}, {-0.25F, -0.30F, 0}, {0.30F, -0.30F, 0}
            };
            // Start delays stagger the five splashes in pairs over ticks 0 to 2.
            final int[] sat = {0, 0, 1, 1, 2};
            for (int i = 0; i < 5; i++)
                plans.add(new ParticlePlan(center, SPLASH, sat[i], 0.50F, new Quaternionf(), new Vector3f(sBurst[i][0], sBurst[i][1], sBurst[i][2]), 1.7F, 8, 14));
            // shell fragments fly outward too
            final float[][] shl = {{-1.3F, 0.2F, 0}, {1.3F, 0.2F, 0}, {0, 1.5F, 0}};
            final double[] shRot = {20, -20, 10};
            for (int i = 0; i < 3; i++)
                plans.add(new ParticlePlan(center, SHELL, 5, 0.30F, rz(shRot[i]), new Vector3f(shl[i][0], shl[i][1], shl[i][2]), 0.45F, 14, 24));

            // hearts fanned out in an arc above the center
            for (int n = 0; n < 5; n++) {
                // Angles run from 36° to 144° in 27° steps. n=2 gives 90° and ends at (0, 1.4)
                // above the center, while n=0 ends near (0.97, 1.03).
                double ar = Math.toRadians(36 + n * 27);
                Vector3f to = new Vector3f((float) Math.cos(ar) * 1.2F, (float) Math.sin(ar) * 0.9F + 0.5F, 0);
                plans.add(new ParticlePlan(center, HEART, 4, 0.3F, new Quaternionf(), to, 0.42F, 16, 26));
            }

            // staggered bubbles rising higher one after another
            for (int n = 0; n < 9; n++) {
                // Each bubble ends 0.2 higher than the one before (0.6 up to 2.2) and spawns one
                // tick later. n % 3 cycles its end scale through 0.4/0.55/0.7, its move through
                // 20/24/28 and its life through 28/32/36.
                Vector3f to = new Vector3f((float) Math.cos(n * 2.1) * 0.9F, 0.6F + n * 0.2F, 0);
                plans.add(new ParticlePlan(center, BUBBLE, 3 + n, 0.2F, new Quaternionf(), to, 0.4F + n % 3 * 0.15F,
                        20 + n % 3 * 4, 28 + n % 3 * 4));
            }

            // ── sparkle specks at random spots around the center ──
            Random rnd = new Random();
            for (int i = 0; i < 6; i++) {
                double a = rnd.nextDouble() * Math.PI * 2;
                double r = 0.4 + rnd.nextDouble() * 0.6;
                // Unlike the other pieces, sparkles spawn at their own random point, on a ring of
                // radius 0.4 to 1.0 at a height offset of -0.3 to 0.8. Each then rises 0.3, and
                // they start two ticks apart from tick 6.
                class_243 sp = center.method_1031(Math.cos(a) * r, -0.3 + rnd.nextDouble() * 1.1, Math.sin(a) * r);
                plans.add(new ParticlePlan(sp, SPARKLE, 6 + i * 2, 0.3F, new Quaternionf(), new Vector3f(0, 0.3F, 0), 0.6F, 8, 10));
            }

            // big axolotl rising and growing above the center
            plans.add(new ParticlePlan(center, AXOLOTL, 6, 0.8F, new Quaternionf(), new Vector3f(0, 1.8F, 0), 1.4F, 36, 40));
        }

        /**
         * Runs one frame at the current age and then increments it. A true result means the
         * instance has finished and has already cleaned up.
         */
        boolean tick() {
            // The victim's clone is destroyed at t=4 with a particle burst.
            if (age == 4 && clone != null && clone.method_5805()) {
                world.method_14199(class_2398.field_11202, clone.method_23317(), clone.method_23318() + 0.8, clone.method_23321(), 20, 0.3, 0.4, 0.3, 0.1);
                clone.method_31472();
            }
            // Animate plans (spawn +1 tick → grow interp; pop near end; despawn)
            for (ParticlePlan p : plans) {
                // Each keyframe check tests age for exact equality, so every step fires once; a
                // plan spawns only if its delay is below TOTAL_TICKS.
                if (age == p.delay) {
                    var e = new class_8113.class_8122(class_1299.field_42456, world);
                    var st = new class_1799(ModItems.AXOLOTL_SPLASH);
                    st.method_57379(class_9334.field_49637, new class_9280(p.model));
                    e.method_48897(st);
                    e.method_5814(p.spawnPos.field_1352, p.spawnPos.field_1351, p.spawnPos.field_1350);
                    // Spawned with no translation at its start scale. The grow transform is set
                    // one tick later, so the display has an initial state to interpolate from.
                    e.method_48849(new class_4590(new Vector3f(0, 0, 0), p.rot, new Vector3f(p.s0, p.s0, p.s0), new Quaternionf()));
                    e.method_48847(class_8113.class_8114.field_42409);
                    e.method_5780("killfx"); e.method_5780("killeffect_axolotl_splash"); applyBrightness(e);
                    world.method_8649(e);
                    p.entity = e;
                    allDisplays.add(e);
                }
                // Example for a splash with delay 0, move 8 and life 14: it spawns at 0, grows
                // from 1 to 9, fades at 9 (1 + 14 - 6) through 15, and despawns at 16.
                if (age == p.delay + 1 && p.entity != null && p.entity.method_5805()) {
                    p.entity.method_52525(0);
                    p.entity.method_52524(p.move);
                    p.entity.method_48849(new class_4590(p.to, p.rot, new Vector3f(p.s1, p.s1, p.s1), new Quaternionf()));
                }
                // Shrinks to zero scale at the end translation over FADE ticks. For the axolotl
                // (delay 6, move 36, life 40) this starts at tick 41, before its 36-tick grow from
                // tick 7 would reach 43, and the despawn follows at 48.
                if (age == p.delay + 1 + p.life - FADE && p.entity != null && p.entity.method_5805()) {
                    p.entity.method_52525(0);
                    p.entity.method_52524(FADE);
                    p.entity.method_48849(new class_4590(p.to, p.rot, new Vector3f(0, 0, 0), new Quaternionf()));
                }
                // The despawn lands one tick after the fade completes, since delay + 1 + life - 6
                // + 6 = delay + life + 1.
                if (age == p.delay + p.life + 2 && p.entity != null && p.entity.method_5805()) {
                    p.entity.method_31472();
                    p.entity = null;
                }
            }
            age++;
            if (age >= TOTAL_TICKS) { cleanup(); return true; }
            return false;
        }

        /**
         * Round-trips the display through its NBT to set block and sky light to 15, the maximum,
         * so pieces render fully lit. Any failure is ignored, and the display keeps its default
         * lighting.
         */
        void applyBrightness(class_8113.class_8122 disp) {
            try {
                var tag = new class_2487();
                disp.method_5647(tag);
                var b = new class_2487();
                b.method_10569("block", 15);
                b.method_10569("sky", 15);
                tag.method_10566("brightness", b);
                disp.method_5651(tag);
            } catch (Throwable ignored) {}
        }

        void cleanup() {
            // Displays that are already gone are skipped, so running this after a normal finish or
            // twice only repeats the liveness checks.
            for (class_8113.class_8122 e : allDisplays) if (e != null && e.method_5805()) e.method_31472();
            allDisplays.clear();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }
}

/*
 * Plays a timed kill effect at a death point. play queues an Instance, and the shared ACTIVE list
 * holds every running one. An outside caller must call tick once per game tick to advance them
 * all. On creation each Instance builds a fixed list of ParticlePlans. Its tick then spawns,
 * animates, fades and removes one item display per plan at set ages, and it removes the victim
 * clone at age 4. cleanup, reached on finish, on error or through restoreAll, removes anything
 * still alive.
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
 * The Bubble Duck finisher.
 *
 * On kill: the victim clone stays for 4 ticks, then vanishes in a splash of
 * particles while foam, starfish, droplets, bubbles and sparkles burst out of
 * the death point as item displays, and the duck rises from it. Then
 * everything is removed. ~2.6 seconds total.
 */
public final class BubbleDuckEffect {

    /**
     * Copy-on-write, so tick can remove finished instances while looping over the list without a
     * concurrent-modification failure, because each loop walks a snapshot.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    /**
     * An instance ends on the tick its age reaches 52, which is after every plan's own removal
     * age. The latest is a bubble that is removed at 49.
     */
    private static final int TOTAL_TICKS = 52;
    /**
     * The number of ticks each display spends shrinking to zero scale before it is removed.
     */
    private static final int FADE = 6;

    /**
     * Model numbers set as a component on each display's item stack; each plan picks one.
     */
    private static final int BUBBLE = 1;
    private static final int DROPLET = 2;
    private static final int DUCK = 3;
    private static final int FOAM = 4;
    private static final int SPARKLE = 5;
    private static final int STARFISH = 6;

    private BubbleDuckEffect() {}

    /**
     * Runs nothing yet; the new instance's first tick, at age 0, spawns the plans whose delay is
     * 0.
     */
    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    /** Advances every running effect by one tick. */
    public static void tick() {
        for (Instance instance : ACTIVE) {
            try {
                if (instance.tick()) {
                    ACTIVE.remove(instance);
                }
            } catch (Exception ignored) {
                // A failing instance is cleaned up and dropped, so its displays are removed and it
                // does not throw again on every later tick.
                instance.cleanup();
                ACTIVE.remove(instance);
            }
        }
    }

    /** Removes all displays and clones of every running effect. */
    public static void restoreAll() {
        // Every display and clone is removed before the list is emptied; clearing alone would
        // leave them in the world.
        for (Instance instance : ACTIVE) {
            instance.cleanup();
        }
        ACTIVE.clear();
    }

    /**
     * Returns a rotation about the Z axis, given in degrees.
     */
    private static Quaternionf rz(double deg) {
        return new Quaternionf().rotateZ((float) Math.toRadians(deg));
    }

    /**
     * Holds one display's timeline. s0 is the scale at spawn, and to, rot and s1 are the target it
     * moves to over move ticks. life counts the ticks from that move until the fade.
     */
    private static final class ParticlePlan {
        final class_243 spawnPos;
        final int model;
        final int delay;
        final float s0;
        final Quaternionf rot;
        final Vector3f to;
        final float s1;
        final int move;
        final int life;
        /**
         * Stays null until the display spawns at age == delay, and is set back to null once the
         * display is removed.
         */
        class_8113.class_8122 entity;

        ParticlePlan(class_243 spawnPos, int model, int delay, float s0,
                     Quaternionf rot, Vector3f to, float s1, int move, int life) {
            this.spawnPos = spawnPos;
            this.model = model;
            this.delay = delay;
            this.s0 = s0;
            this.rot = rot;
            this.to = to;
            this.s1 = s1;
            this.move = move;
            this.life = life;
        }
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 center;
        final List<ParticlePlan> plans = new ArrayList<>();
        /**
         * Keeps every display ever spawned, including any whose plan entity was already cleared,
         * so cleanup can sweep them all.
         */
        final List<class_8113.class_8122> allDisplays = new ArrayList<>();
        /**
         * Counts calls to tick; all plan timings are compared against it before it is incremented.
         */
        int age = 0;

        Instance(class_3218 world, class_243 deathPos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            // Plans start 0.9 above the death point rather than at the feet.
            this.center = deathPos.method_1031(0.0, 0.9, 0.0);
            initPlans();
        }

        private void initPlans() {
            // Foam burst
            float[][] foamTo = {
                    {-0.50f, 0.10f, 0}, {0.50f, 0.10f, 0}, {0.0f, 0.40f, 0},
                    {-0.25f, -0.30f, 0}, {0.30f, -0.30f, 0}
            };
            // Foam starts at scale 0.5 and grows to 1.7. The pieces appear over the first three
            // ticks.
            int[] foamDelay = {0, 0, 1, 1, 2};
            for (int i = 0; i < 5; i++) {
                plans.add(new ParticlePlan(center, FOAM, foamDelay[i], 0.5f, new Quaternionf(),
                        new Vector3f(foamTo[i][0], foamTo[i][1], foamTo[i][2]), 1.7f, 8, 14));
            }
            // Starfish splash
            float[][] starTo = {{-1.3f, 0.2f, 0}, {1.3f, 0.2f, 0}, {0.0f, 1.5f, 0}};
            double[] starRot = {20, -20, 10};
            for (int i = 0; i < 3; i++) {
                plans.add(new ParticlePlan(center, STARFISH, 5, 0.30f, rz(starRot[i]),
                        new Vector3f(starTo[i][0], starTo[i][1], starTo[i][2]), 0.45f, 14, 24));
            }
            // Droplet burst
            for (int n = 0; n < 6; n++) {
                // Six droplets are fanned over 20° to 160°. For n=0 the angle is 20°, giving a
                // target of about (1.13, 0.71) and a tilt of -70°.
                double angle = 20 + n * 28;
                double rad = Math.toRadians(angle);
                Vector3f to = new Vector3f((float) Math.cos(rad) * 1.2f, (float) Math.sin(rad) * 0.9f + 0.4f, 0);
                plans.add(new ParticlePlan(center, DROPLET, 4, 0.30f, rz(angle - 90),
                        to, 0.42f, 16, 26));
            }
            // Bubble column rising
            for (int n = 0; n < 10; n++) {
                // Ten bubbles spawn one per tick, from delay 3 to delay 12. They end 0.6 to 2.4
                // higher, and cos(n*2.1) spreads them sideways. n%3 cycles each bubble through
                // three sizes and timings.
                Vector3f to = new Vector3f((float) Math.cos(n * 2.1) * 0.9f, 0.6f + n * 0.2f, 0);
                plans.add(new ParticlePlan(center, BUBBLE, 3 + n, 0.20f, new Quaternionf(),
                        to, 0.35f + (n % 3) * 0.15f, 20 + (n % 3) * 4, 28 + (n % 3) * 4));
            }
            // Sparkles
            Random rnd = new Random();
            for (int i = 0; i < 6; i++) {
                // Sparkles are placed in a ring 0.4 to 1.0 around the centre, at random heights
                // from -0.3 to +0.8. The positions differ for each instance.
                double angle = rnd.nextDouble() * Math.PI * 2;
                double radius = 0.4 + rnd.nextDouble() * 0.6;
                class_243 spawnPos = center.method_1031(Math.cos(angle) * radius,
                        -0.3 + rnd.nextDouble() * 1.1, Math.sin(angle) * radius);
                plans.add(new ParticlePlan(spawnPos, SPARKLE, 6 + i * 2, 0.30f, new Quaternionf(),
                        new Vector3f(0.0f, 0.3f, 0.0f), 0.6f, 8, 10));
            }
            // The duck rises from the death point and grows
            plans.add(new ParticlePlan(center, DUCK, 6, 0.80f, new Quaternionf(),
                    new Vector3f(0.0f, 1.8f, 0.0f), 1.3f, 36, 40));
        }

        boolean tick() {
            // Runs only at age 4, and only if the clone is still alive. A clone already gone is
            // skipped.
            if (age == 4 && clone != null && clone.method_5805()) {
                // After a few ticks the clone disappears in a splash of particles.
                world.method_14199(class_2398.field_11202, clone.method_23317(),
                        clone.method_23318() + 0.8, clone.method_23321(), 20, 0.3, 0.4, 0.3, 0.1);
                clone.method_31472();
            }

            for (ParticlePlan plan : plans) {
                // Each plan spawns exactly once, because age passes each value only once.
                if (age == plan.delay) {
                    class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
                    class_1799 stack = new class_1799(ModItems.BUBBLE_DUCK);
                    // The plan's model number on the stack selects which shape the display shows.
                    stack.method_57379(class_9334.field_49637, new class_9280(plan.model));
                    display.method_48897(stack);
                    display.method_5814(plan.spawnPos.field_1352, plan.spawnPos.field_1351, plan.spawnPos.field_1350);
                    display.method_48849(new class_4590(new Vector3f(0, 0, 0), plan.rot,
                            new Vector3f(plan.s0, plan.s0, plan.s0), new Quaternionf()));
                    display.method_48847(class_8113.class_8114.field_42409);
                    display.method_5780("killfx");
                    display.method_5780("killeffect_bubble_duck");
                    applyBrightness(display);
                    world.method_8649(display);
                    plan.entity = display;
                    allDisplays.add(display);
                }

                // The target transform is set one tick after spawning. This way it is applied on a
                // later tick than the starting transform set at spawn.
                if (age == plan.delay + 1 && plan.entity != null && plan.entity.method_5805()) {
                    plan.entity.method_52525(0);
                    plan.entity.method_52524(plan.move);
                    plan.entity.method_48849(new class_4590(plan.to, plan.rot,
                            new Vector3f(plan.s1, plan.s1, plan.s1), new Quaternionf()));
                }

                // For a foam piece with delay 0 and life 14, the fade starts at 0+1+14-6 = 9 and
                // the piece is removed at 16.
                int fadeStart = plan.delay + 1 + plan.life - FADE;
                if (age == fadeStart && plan.entity != null && plan.entity.method_5805()) {
                    plan.entity.method_52525(0);
                    plan.entity.method_52524(FADE);
                    plan.entity.method_48849(new class_4590(plan.to, plan.rot,
                            new Vector3f(0, 0, 0), new Quaternionf()));
                }

                // For the duck, with delay 6 and life 40, removal is at 48, two ticks after its
                // six-tick fade, which starts at 41.
                int remove = plan.delay + plan.life + 2;
                if (age == remove && plan.entity != null && plan.entity.method_5805()) {
                    plan.entity.method_31472();
                    plan.entity = null;
                }
            }

            // Incremented after the plans are checked, so delay 0 matches on the very first call.
            age++;
            if (age >= TOTAL_TICKS) {
                cleanup();
                return true;
            }
            return false;
        }

        /**
         * The display's data is written out, given a "brightness" entry with block and sky set to
         * 15, and read back in before it is spawned. Any failure is swallowed, so the display
         * still spawns without it.
         */
        void applyBrightness(class_8113.class_8122 display) {
            try {
                class_2487 nbt = new class_2487();
                display.method_5647(nbt);
                class_2487 brightness = new class_2487();
                brightness.method_10569("block", 15);
                brightness.method_10569("sky", 15);
                nbt.method_10566("brightness", brightness);
                display.method_5651(nbt);
            } catch (Throwable ignored) {
            }
        }

        /**
         * Only live entities are removed, so calling this twice, or after a normal finish, removes
         * nothing extra.
         */
        void cleanup() {
            for (class_8113.class_8122 display : allDisplays) {
                if (display != null && display.method_5805()) display.method_31472();
            }
            allDisplays.clear();
            // If the clone is still alive, remove it
            if (clone != null && clone.method_5805()) {
                clone.method_31472();
            }
        }
    }
}

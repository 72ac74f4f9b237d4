/*
 * Plays a scripted kill effect: each call to play queues an Instance, and the static tick advances
 * every queued Instance by one step until it reports itself finished. An Instance spawns a set of
 * display parts at the victim's feet and shows items on them. It then changes their items and
 * transformations at fixed ages, emits sounds and particles over set age ranges, and holds the
 * victim clone still. At age 45 it removes the parts and the clone. Offsets are local to the
 * victim's facing and are turned into world coordinates through the fwd and left vectors computed
 * once from the yaw.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.sound.ModSounds;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_5743;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * King Crimson IV kill effect.
 * Item display parts are posed at fixed ticks, with particles played alongside.
 */
public final class KingCrimson4Effect {

    /**
     * A copy-on-write list lets tick and restoreAll remove entries while iterating over it, and
     * lets play add entries during a pass, without a ConcurrentModificationException. The loop
     * walks a snapshot, so an Instance added mid-pass first advances on the next pass.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();
    private KingCrimson4Effect() {}

    /**
     * The Instance constructor spawns all parts at once, so every display entity exists from this
     * call on. The timeline starts on the next tick pass.
     */
    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    /**
     * Must be called once per game tick. Each call advances every active Instance by exactly one
     * age step, so all the tick numbers in the timeline count calls to this method.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            try {
                // A true return means the Instance has already cleaned up after itself, so
                // removing it is the only step left here.
                if (in.tick()) ACTIVE.remove(in);
            } catch (Exception e) {
                // An exception from one Instance removes that Instance's parts and clone and drops
                // it. The loop then goes on with the rest, so one failing effect cannot leave
                // entities behind or stop the others.
                in.cleanup();
                ACTIVE.remove(in);
            }
        }
    }

    /**
     * Ends every running effect at once, whatever its age: each Instance removes its own parts and
     * clone before the list is emptied.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    // =====================================================================

    private static final class Instance {
        /**
         * Every part is spawned into this world, and each particle and sound call goes through it.
         */
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 basePos;
        /**
         * The clone's yaw, or 0 without a clone. It orients the spawned parts and the local frame,
         * and it is reapplied to the clone each tick.
         */
        final float yaw;
        final double yr;
        /**
         * Unit vectors in the horizontal plane derived from yr. The forward offset lz is scaled by
         * fwd and the sideways offset lx by left inside localToWorld.
         */
        final Vector3f fwd, left;
        /**
         * Starts at -1 because tick increments before reading. The first tick therefore sees age
         * 0, which is the tick that plays the start sound.
         */
        int age = -1;

        /**
         * Keyed by the names used in the timeline. A name missing from the map makes setItem and
         * setXform do nothing, and that is the state after cleanup clears it.
         */
        final Map<String, class_8113.class_8122> parts = new HashMap<>();

        /**
         * Spawning needs basePos and yaw, so both are fixed before the first part is created.
         */
        Instance(class_3218 world, class_243 deathPos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;

            // May be null when none of the three checked blocks qualifies. The fallback then keeps
            // the death height.
            class_2338 ground = findGround(world, deathPos);
            // Standing on the found block's top face: with ground at y 63, gy is 64.0.
            double gy = (ground != null) ? ground.method_10264() + 1.0 : deathPos.field_1351;
            // Horizontal position comes from the clone when present, so the effect centres on
            // where the clone stands rather than on deathPos.
            double vx = clone != null ? clone.method_23317() : deathPos.field_1352;
            double vz = clone != null ? clone.method_23321() : deathPos.field_1350;
            this.basePos = new class_243(vx, gy, vz);
            this.yaw = clone != null ? clone.method_36454() : 0;
            // Moves the clone onto the computed ground height with the same yaw and zero pitch, so
            // it lines up with the parts spawned next.
            if (clone != null) clone.method_5808(basePos.field_1352, basePos.field_1351, basePos.field_1350, yaw, 0);

            yr = Math.toRadians(yaw);
            // Example: yaw 0 gives fwd (0,0,1) and left (1,0,0), and yaw 90 gives fwd (-1,0,0) and
            // left (0,0,1).
            fwd = new Vector3f((float) -Math.sin(yr), 0, (float) Math.cos(yr));
            left = new Vector3f((float) Math.cos(yr), 0, (float) Math.sin(yr));

            // The three body parts start at scale 0.7 with the G1 items. Case 38 returns them to
            // exactly these values, and case 40 restores the G1 items.
            parts.put("body",     spawn(ModItems.KC4_BODY_G1,   "fixed", new Vector3f(0.375f, 0.7f, -1.3200f), new Quaternionf(0, 0, 0, 1), new Vector3f(0.7f, 0.7f, 0.7f)));
            parts.put("upper",    spawn(ModItems.KC4_UPPER_G1,  "fixed", new Vector3f(0.1125f, 1.0062f, -1.3200f), new Quaternionf(-0.0436f, 0, 0, 0.9990f), new Vector3f(0.7f, 0.7f, 0.7f)));
            parts.put("fore",     spawn(ModItems.KC4_FORE_G1,   "fixed", new Vector3f(0.1125f, 0.7447f, -1.2971f), new Quaternionf(-0.2588f, 0, 0, 0.9659f), new Vector3f(0.7f, 0.7f, 0.7f)));
            parts.put("field",    spawn(ModItems.KC4_FIELD,     "fixed",  new Vector3f(0f, 1.5f, 0f), new Quaternionf(0, 0, 0, 1), new Vector3f(0.25f, 0.25f, 0.25f)));
            parts.put("streak",   spawn(ModItems.KC4_STREAK,    "fixed",  new Vector3f(0f, 1.5f, 0f), new Quaternionf(0, 0, 0, 1), new Vector3f(0.25f, 0.25f, 0.25f)));
            parts.put("circle_f", spawn(ModItems.KC4_CIRCLE,    "fixed",  new Vector3f(0f, 0.03f, 0f), new Quaternionf(0, 0, 0, 1), new Vector3f(0.30f, 0.30f, 0.30f)));
            parts.put("circle_c", spawn(ModItems.KC4_CIRCLE,    "fixed",  new Vector3f(0f, 2.97f, 0), new Quaternionf(0, 0, 0, 1), new Vector3f(0.30f, 0.30f, 0.30f)));
            // Parts spawned with zero scale stay invisible until a timeline step gives them a
            // non-zero scale. The two flash parts use the "center" billboard string, while all
            // others use "fixed".
            parts.put("flash_a",  spawn(ModItems.KC4_FLASH,     "center", new Vector3f(0f, 1.5f, 0f), new Quaternionf(0,0,0,1), new Vector3f(0,0,0)));
            parts.put("flash_b",  spawn(ModItems.KC4_FLASH,     "center", new Vector3f(0f, 1.0547f, 0.45f), new Quaternionf(0, 0, 0, 1), new Vector3f(0,0,0)));
            // hole_f and hole_b are created with identical settings. They are scaled up together
            // at age 5 and back to zero at age 42.
            parts.put("hole_f",   spawn(ModItems.KC4_HOLE,      "fixed", new Vector3f(0f, 1.0547f, 0f), new Quaternionf(0, 0, 0, 1), new Vector3f(0,0,0)));
            parts.put("hole_b",   spawn(ModItems.KC4_HOLE,      "fixed", new Vector3f(0f, 1.0547f, 0f), new Quaternionf(0, 0, 0, 1), new Vector3f(0,0,0)));
            parts.put("drip_f",   spawn(ModItems.KC4_DRIP,      "fixed", new Vector3f(0f, 0.9347f, 0.16f), new Quaternionf(0, 0, 0, 1), new Vector3f(0,0,0)));
            parts.put("drip_b",   spawn(ModItems.KC4_DRIP,      "fixed",  new Vector3f(0f, 0.9347f, -0.16f), new Quaternionf(0, 0, 0, 1), new Vector3f(0,0,0)));
            // Reserved slots (hidden until needed)
            parts.put("spray",    spawn(ModItems.KC4_SPRAY,     "fixed", new Vector3f(0f, 1.0547f, 0.30f), new Quaternionf(-0.515f, 0, 0, 0.8572f), new Vector3f(0,0,0)));
            // puddle grows at age 10 over a given duration of 25 and shrinks at age 41.
            parts.put("puddle",   spawn(ModItems.KC4_PUDDLE,    "fixed", new Vector3f(0f, 0.02f, 0.15f), new Quaternionf(0, 0.1736f, 0, 0.9848f), new Vector3f(0,0,0)));
        }

        /**
         * Returns true once the effect is finished and its entities are removed, and false while
         * it should keep running. The pose switch runs before the particle and clone steps within
         * the same tick.
         */
        boolean tick() {
            this.age++;
            // When the check on world.method_8503() fails, everything is removed right away and
            // the effect ends, whatever its age.
            if (!world.method_8503().method_3806()) { cleanup(); return true; }

            // ────────────── EVENT-DRIVEN POSE CHANGES ──────────────
            switch (age) {
                // Ages missing from the switch leave every part as it is, so each pose holds until
                // the next listed age touches that part.
                case 1 -> {
                    // Tile opening pose
                    setXform("body",  2, new Vector3f(0.375f, 0.9969f, -0.4591f), new Quaternionf(-0.0785f, 0, 0, 0.9969f), new Vector3f(1,1,1));
                    setXform("upper", 2, new Vector3f(0.0f, 1.4290f, -0.5275f),   new Quaternionf(0.3420f, 0, 0, 0.9397f), new Vector3f(1,1,1));
                    setXform("fore",  2, new Vector3f(0.0f, 1.1418f, -0.7686f),   new Quaternionf(-0.6088f, 0, 0, 0.7934f), new Vector3f(1,1,1));
                    // Aura/streak in tile pose
                    setXform("field",    2, new Vector3f(0f, 1.5f, 0f), new Quaternionf(0,0,0,1), new Vector3f(1,1,1));
                    setXform("streak",   2, new Vector3f(0f, 1.5f, 0f), new Quaternionf(0, 0.3827f, 0, 0.9239f), new Vector3f(1,1,1));
                    setXform("circle_f", 2, new Vector3f(0f, 0.03f, 0f), new Quaternionf(0, 0.5373f, 0, 0.8434f), new Vector3f(1,1,1));
                    setXform("circle_c", 2, new Vector3f(0f, 2.97f, 0), new Quaternionf(0, -0.5373f, 0, 0.8434f), new Vector3f(1,1,1));
                    setXform("flash_a",  2, new Vector3f(0f, 1.5f, 0f), new Quaternionf(0,0,0,1), new Vector3f(2.6f, 2.6f, 2.6f));
                }
                // Swaps the body items on the tick after the pose change at age 1, without
                // touching their transformations.
                case 2 -> {
                    // Glove fully equipped — item swap
                    setItem("body",  ModItems.KC4_BODY);
                    setItem("upper", ModItems.KC4_UPPER);
                    setItem("fore",  ModItems.KC4_FORE);
                }
                // Starting at age 3, the two circles and the streak are given duration 4 rather
                // than 2.
                case 3 -> {
                    // Flash fades, aura begins blending to streak
                    setXform("flash_a",  2, new Vector3f(0f, 1.5f, 0f), new Quaternionf(0,0,0,1), new Vector3f(0,0,0));
                    setXform("circle_f", 4, new Vector3f(0f, 0.03f, 0f), new Quaternionf(0, 0.9063f, 0, 0.4226f), new Vector3f(1,1,1));
                    setXform("circle_c", 4, new Vector3f(0f, 2.97f, 0), new Quaternionf(0, -0.9063f, 0, 0.4226f), new Vector3f(1,1,1));
                    setXform("streak",   4, new Vector3f(0f, 1.5f, 0f), new Quaternionf(0, 0.4772f, 0, 0.8788f), new Vector3f(1,1,1));
                }
                case 4 -> {
                    // Snapping love pose
                    setXform("body",  1, new Vector3f(0.375f, 0.9926f, -0.3595f), new Quaternionf(0.1219f, 0, 0, 0.9925f), new Vector3f(1,1,1));
                    setXform("upper", 1, new Vector3f(0.0f, 1.4171f, -0.2537f),   new Quaternionf(-0.4827f, 0, 0, 0.8758f), new Vector3f(1,1,1));
                    setXform("fore",  1, new Vector3f(0.0f, 1.2168f, 0.0634f),    new Quaternionf(-0.4827f, 0, 0, 0.8758f), new Vector3f(1,1,1));
                }
                // Besides showing the holes and flashes, this step hides field and streak by
                // setting their scale to 0.
                case 5 -> {
                    // Holes erupt from chest, flash below, aura gone
                    setXform("hole_f",  2, new Vector3f(0f, 1.0547f, 0f),   new Quaternionf(0,0,0,1), new Vector3f(1,1,1));
                    setXform("hole_b",  2, new Vector3f(0f, 1.0547f, 0f),   new Quaternionf(0,0,0,1), new Vector3f(1,1,1));
                    setXform("flash_b", 2, new Vector3f(0f, 1.0547f, 0.45f), new Quaternionf(0,0,0,1), new Vector3f(1.5f,1.5f,1.5f));
                    setXform("spray",   3, new Vector3f(0f, 1.0547f, 0.30f),new Quaternionf(-0.515f,0,0,0.8572f), new Vector3f(1.5f,1.5f,1.5f));
                    setXform("field",   2, new Vector3f(0f,1.5f,0f),        new Quaternionf(0,0,0,1), new Vector3f(0,0,0));
                    setXform("streak",  2, new Vector3f(0f,1.5f,0f),        new Quaternionf(0,0.5664f,0,0.8241f), new Vector3f(0,0,0));
                }
                // The two circles always turn in opposite directions: each rotation here mirrors
                // the other's y component.
                case 6 -> {
                    // Big love strike
                    setXform("circle_f", 10, new Vector3f(0f,0.03f,0f), new Quaternionf(0,0.9914f,0,-0.1305f), new Vector3f(1,1,1));
                    setXform("circle_c", 10, new Vector3f(0f,2.97f,0),  new Quaternionf(0,-0.9914f,0,-0.1305f), new Vector3f(1,1,1));
                }
                // The x scale of 0.6 narrows the drips compared with their full y and z scale of
                // 1.
                case 7 -> {
                    // Blood splashes spread
                    setXform("drip_f", 14,  new Vector3f(0f, 0.9347f, 0.16f),  new Quaternionf(0,0,0,1), new Vector3f(0.6f,1,1));
                    setXform("drip_b", 14,  new Vector3f(0f, 0.9347f, -0.16f), new Quaternionf(0,0,0,1), new Vector3f(0.6f,1,1));
                }
                case 8 -> {
                    // Impact flash gone
                    setXform("flash_b", 2, new Vector3f(0f, 1.0547f, 0.45f), new Quaternionf(0,0,0,1), new Vector3f(0,0,0));
                }
                case 10 -> {
                    // Puddle appears at feet
                    setXform("puddle", 25, new Vector3f(0f, 0.02f, 0.15f), new Quaternionf(0, 0.1736f, 0, 0.9848f), new Vector3f(1.5f, 1.5f, 1.5f));
                }
                case 15 -> {
                    // Holding pose
                    setXform("body",  6, new Vector3f(0.375f, 0.9903f, -0.3511f), new Quaternionf(0.1392f, 0, 0, 0.9903f), new Vector3f(1,1,1));
                    setXform("upper", 6, new Vector3f(0.0f, 1.4109f, -0.2305f),   new Quaternionf(-0.4750f, 0, 0, 0.8800f), new Vector3f(1,1,1));
                    setXform("fore",  6, new Vector3f(0.0f, 1.2051f, 0.0830f),    new Quaternionf(-0.4750f, 0, 0, 0.8800f), new Vector3f(1,1,1));
                }
                case 16 -> {
                    // Big love strike #2
                    setXform("circle_f", 10, new Vector3f(0f,0.03f,0f), new Quaternionf(0, 0.7660f, 0, -0.6428f), new Vector3f(1,1,1));
                    setXform("circle_c", 10, new Vector3f(0f,2.97f,0),  new Quaternionf(0, -0.7660f, 0, -0.6428f), new Vector3f(1,1,1));
                }
                case 20 -> {
                    // Blood spray fades out
                    setXform("spray", 6, new Vector3f(0f, 1.0547f, 0.30f), new Quaternionf(-0.515f,0,0,0.8572f), new Vector3f(0,0,0));
                }
                case 23 -> {
                    // Continue strike pose
                    setXform("body",  6, new Vector3f(0.375f, 0.9926f, -0.3595f), new Quaternionf(0.1219f, 0, 0, 0.9925f), new Vector3f(1,1,1));
                    setXform("upper", 6, new Vector3f(0.0f, 1.4171f, -0.2537f),   new Quaternionf(-0.4827f, 0, 0, 0.8758f), new Vector3f(1,1,1));
                    setXform("fore",  6, new Vector3f(0.0f, 1.2168f, 0.0634f),    new Quaternionf(-0.4827f, 0, 0, 0.8758f), new Vector3f(1,1,1));
                }
                case 26 -> {
                    // Big love strike #3
                    setXform("circle_f", 10, new Vector3f(0f,0.03f,0f), new Quaternionf(0, 0.3007f, 0, -0.9537f), new Vector3f(1,1,1));
                    setXform("circle_c", 10, new Vector3f(0f,2.97f,0),  new Quaternionf(0, -0.3007f, 0, -0.9537f), new Vector3f(1,1,1));
                }
                case 30 -> {
                    // Slight return to formal
                    setXform("body",  7, new Vector3f(0.375f, 1.0000f, -0.4200f), new Quaternionf(0,0,0,1), new Vector3f(1,1,1));
                    setXform("upper", 7, new Vector3f(0.0f, 1.4375f, -0.4200f),   new Quaternionf(-0.0436f, 0, 0, 0.9990f), new Vector3f(1,1,1));
                    setXform("fore",  7, new Vector3f(0.0f, 1.0639f, -0.3873f),   new Quaternionf(-0.2588f, 0, 0, 0.9659f), new Vector3f(1,1,1));
                }
                case 36 -> {
                    // Final love strike
                    setXform("circle_f", 10, new Vector3f(0f,0.03f,0f), new Quaternionf(0, -0.2588f, 0, -0.9659f), new Vector3f(1,1,1));
                    setXform("circle_c", 10, new Vector3f(0f,2.97f,0),  new Quaternionf(0, 0.2588f, 0, -0.9659f), new Vector3f(1,1,1));
                }
                // Items change here one tick before the pose reset at 38 starts to move the parts.
                case 37 -> {
                    // KC punching idle — formal stance
                    setItem("body",  ModItems.KC4_BODY_G2);
                    setItem("upper", ModItems.KC4_UPPER_G2);
                    setItem("fore",  ModItems.KC4_FORE_G2);
                }
                // Same translation, rotation and scale as the constructor gave these parts, so
                // they go back to their spawn state over a duration of 6.
                case 38 -> {
                    // Back to the starting pose
                    setXform("body",  6, new Vector3f(0.375f, 0.7f, -1.32f),       new Quaternionf(0,0,0,1), new Vector3f(0.7f,0.7f,0.7f));
                    setXform("upper", 6, new Vector3f(0.1125f, 1.0062f, -1.3200f), new Quaternionf(-0.0436f,0,0,0.9990f), new Vector3f(0.7f,0.7f,0.7f));
                    setXform("fore",  6, new Vector3f(0.1125f, 0.7447f, -1.2971f), new Quaternionf(-0.2588f,0,0,0.9659f), new Vector3f(0.7f,0.7f,0.7f));
                    setXform("flash_a", 3, new Vector3f(0f,1.5f,0f), new Quaternionf(0,0,0,1), new Vector3f(2.2f, 2.2f, 2.2f));
                }
                case 39 -> {
                    // Circles shrink
                    setXform("circle_f", 6, new Vector3f(0f,0.03f,0f), new Quaternionf(0, -0.7373f, 0, -0.6756f), new Vector3f(0.2f,0.2f,0.2f));
                    setXform("circle_c", 6, new Vector3f(0f,2.97f,0),  new Quaternionf(0, 0.7373f, 0, -0.6756f), new Vector3f(0.2f,0.2f,0.2f));
                }
                case 40 -> {
                    // Return to bent
                    setItem("body",  ModItems.KC4_BODY_G1);
                    setItem("upper", ModItems.KC4_UPPER_G1);
                    setItem("fore",  ModItems.KC4_FORE_G1);
                }
                case 41 -> {
                    // Flash and puddle fade
                    setXform("flash_a", 3, new Vector3f(0f, 1.5f, 0f), new Quaternionf(0,0,0,1), new Vector3f(0,0,0));
                    setXform("puddle", 4, new Vector3f(0f, 0.02f, 0.15f), new Quaternionf(0, 0.1736f, 0, 0.9848f), new Vector3f(0,0,0));
                }
                case 42 -> {
                    // Holes/drips vanish
                    setXform("hole_f", 3, new Vector3f(0f,1.0547f,0f),  new Quaternionf(0,0,0,1), new Vector3f(0,0,0));
                    setXform("hole_b", 3, new Vector3f(0f,1.0547f,0f),  new Quaternionf(0,0,0,1), new Vector3f(0,0,0));
                    // Drip scale goes to (0,1,0) rather than all zeros, which still flattens them
                    // to nothing visible along x and z.
                    setXform("drip_f", 3, new Vector3f(0f,0.9347f,0.16f), new Quaternionf(0,0,0,1), new Vector3f(0,1,0));
                    setXform("drip_b", 3, new Vector3f(0f,0.9347f,-0.16f), new Quaternionf(0,0,0,1), new Vector3f(0,1,0));
                }
                // Every other age makes no pose change, including 0 and everything past 42.
                default -> {
                }
            }

            // ────────────── CONTINUOUS PARTICLES ──────────────
            if (age == 0) {
                // Plays once, on the first tick, 1.5 above basePos.
                world.method_43128(null, basePos.field_1352, basePos.field_1351 + 1.5, basePos.field_1350,
                    ModSounds.KING_CRIMSON_4_START, class_3419.field_15248, 3.0f, 1.0f);
            }
            // Particle windows by age: fxOpen at 1 only, fxPink on ages 1 to 5, fxBurst at 5, and
            // fxBlood on every tick from 6 to 42. That makes 37 blood bursts in all.
            if (age == 1) fxOpen();
            if (age >= 1 && age <= 5) fxPink();
            if (age == 5) fxBurst();
            if (age >= 6 && age <= 42) fxBlood();

            // ────────────── HOLD COSMETIC VICTIM IN PLACE ──────────────
            if (clone != null && clone.method_5805()) {
                // Zero velocity and all three yaw setters are reapplied every tick while the clone
                // is alive, so it keeps the pose it was given at spawn for the whole effect.
                clone.method_18799(class_243.field_1353);
                clone.method_36456(yaw);
                clone.method_5636(yaw);
                clone.method_5847(yaw);

                // From age 38 on, these particles appear around the clone's torso every tick until
                // the clone is removed.
                if (age >= 38) {
                    world.method_14199(
                        new class_2390(new Vector3f(0.55f, 0.02f, 0.04f), 1.2f),
                        basePos.field_1352, basePos.field_1351 + 0.9, basePos.field_1350, 4, 0.2, 0.4, 0.2, 0.02);
                }
                // The clone is removed at 43, two ticks before the parts. Later ticks skip this
                // block because the liveness check fails.
                if (age >= 43) {
                    clone.method_31472();
                }
            }

            // Ends at age 45, so tick returns false for ages 0 through 44. That is 45 calls in
            // all, and the 46th call finishes the effect.
            if (age >= 45) { cleanup(); return true; }
            return false;
        }

        // ────── helpers ──────

        void setItem(String part, class_1792 item) {
            // Missing or no longer live parts are skipped quietly.
            class_8113.class_8122 d = parts.get(part);
            if (d != null && d.method_5805()) {
                d.method_48897(new class_1799(item));
            }
        }

        /**
         * Overwrites the part's whole transformation with t, r and s and an identity fourth
         * quaternion. dur goes to method_52524 as given, and method_52525 is set to 0 on every
         * call. Earlier values are not blended in by this code.
         */
        void setXform(String part, int dur, Vector3f t, Quaternionf r, Vector3f s) {
            class_8113.class_8122 d = parts.get(part);
            if (d == null || !d.method_5805()) return;
            d.method_48849(new class_4590(t, r, s, new Quaternionf()));
            d.method_52524(dur);
            d.method_52525(0);
        }

        /**
         * Converts an offset in the victim's frame to world coordinates. With yaw 0 and base
         * (10,64,10), localToWorld(0,1.12,0.6) gives (10,65.12,10.6).
         */
        class_243 localToWorld(double lx, double ly, double lz) {
            return new class_243(
                basePos.field_1352 + left.x * lx + fwd.x * lz,
                basePos.field_1351 + ly,
                basePos.field_1350 + left.z * lx + fwd.z * lz);
        }

        /**
         * Centred 1.5 above the base, the same height as the field, streak and flash_a parts.
         */
        void fxOpen() {
            class_243 c = localToWorld(0, 1.5, 0);
            world.method_14199(
                new class_2390(new Vector3f(1f, 0.45f, 0.75f), 2.5f),
                c.field_1352, c.field_1351, c.field_1350, 60, 1.5, 1.5, 1.5, 0);
            world.method_14199(
                class_2398.field_11207, c.field_1352, c.field_1351, c.field_1350, 25, 1.4, 1.4, 1.4, 0.15);
        }

        /**
         * Runs on five consecutive ticks, so each call adds only a few particles at about chest
         * height and one near the feet.
         */
        void fxPink() {
            class_243 c = localToWorld(0, 1.4, 0);
            world.method_14199(
                new class_2390(new Vector3f(1f, 0.35f, 0.65f), 1.2f),
                c.field_1352, c.field_1351, c.field_1350, 3, 1.3, 1.4, 1.3, 0);
            world.method_14199(
                new class_5743(new Vector3f(1f,0.5f,0.75f), new Vector3f(0.8f,0.05f,0.25f), 1f),
                c.field_1352, c.field_1351 + 0.1, c.field_1350, 2, 1.4, 1.5, 1.4, 0);
            world.method_14199(
                class_2398.field_11207, basePos.field_1352, basePos.field_1351 + 0.1, basePos.field_1350, 1, 1.3, 0.1, 1.3, 0.04);
        }

        /**
         * Two emission points in front of the chest: h at 0.6 forward and h2 at 0.4 forward, both
         * 1.12 up. They move with the victim's facing through localToWorld.
         */
        void fxBurst() {
            class_243 h = localToWorld(0, 1.12, 0.6);
            world.method_14199(
                new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                h.field_1352, h.field_1351, h.field_1350, 80, 0.2, 0.2, 0.2, 0.5);
            world.method_14199(
                new class_2390(new Vector3f(0.7f,0,0.03f), 2f),
                h.field_1352, h.field_1351, h.field_1350, 40, 0.3, 0.3, 0.3, 0);
            class_243 h2 = localToWorld(0, 1.12, 0.4);
            world.method_14199(
                new class_2390(new Vector3f(1f,0.4f,0.7f), 2.5f),
                h2.field_1352, h2.field_1351, h2.field_1350, 30, 0.4, 0.4, 0.4, 0);
        }

        /**
         * Emits from three points on each of ages 6 to 42: the chest at 0.3 forward, slightly
         * lower at 0.4 forward, and a lower point at 0.5 up.
         */
        void fxBlood() {
            class_243 h = localToWorld(0, 1.12, 0.3);
            world.method_14199(
                new class_2390(new Vector3f(0.55f,0,0.02f), 1.4f),
                h.field_1352, h.field_1351, h.field_1350, 5, 0.1, 0.1, 0.1, 0);
            class_243 d = localToWorld(0, 1.07, 0.4);
            world.method_14199(
                new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                d.field_1352, d.field_1351, d.field_1350, 2, 0.12, 0.12, 0.12, 0.12);
            class_243 l = localToWorld(0, 0.5, 0.2);
            world.method_14199(
                new class_2390(new Vector3f(0.5f,0,0.02f), 1.2f),
                l.field_1352, l.field_1351, l.field_1350, 3, 0.15, 0.4, 0.15, 0);
        }

        // ────── spawn helper ──────

        class_8113.class_8122 spawn(class_1792 item, String billboard,
                                    Vector3f t, Quaternionf r, Vector3f s) {
            // Every part shares basePos and the victim's yaw. Only the transformation passed in
            // sets where each part appears and how large it is.
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(basePos.field_1352, basePos.field_1351, basePos.field_1350);
            d.method_36456(yaw);
            d.method_36457(0);
            d.method_48849(new class_4590(t, r, s, new Quaternionf()));
            // Labels each part with the string killeffect_kc4.
            d.method_5780("killeffect_kc4");
            // Must run before the entity is added to the world so the billboard and brightness
            // settings are in place from its first appearance.
            applyNbt(d, billboard);
            // The returned reference is kept in parts. This is the only handle cleanup uses to
            // remove the entity later.
            world.method_8649(d);
            return d;
        }

        /**
         * Writes the entity into a fresh tag, sets billboard to the given string and brightness to
         * a compound with block 15 and sky 15, then reads the tag back into the entity. Any
         * failure is swallowed, and the part keeps its default settings.
         */
        void applyNbt(class_8113.class_8122 d, String billboard) {
            try {
                class_2487 tag = new class_2487();
                d.method_5647(tag);
                tag.method_10582("billboard", billboard);
                class_2487 b = new class_2487();
                b.method_10569("block", 15); b.method_10569("sky", 15);
                tag.method_10566("brightness", b);
                d.method_5651(tag);
            } catch (Throwable ignored) {}
        }

        /**
         * Can run more than once for the same Instance, for example from tick at age 45 or on an
         * exception. Parts are removed only while alive, the map is emptied, and the clone is
         * removed only while alive, so a second call changes nothing.
         */
        void cleanup() {
            for (class_8113.class_8122 d : parts.values()) {
                if (d != null && d.method_5805()) d.method_31472();
            }
            // After clearing, setItem and setXform find no parts and return without acting.
            parts.clear();
            if (clone != null && clone.method_5805()) {
                clone.method_31472();
            }
        }
    }

    /**
     * Searches downward for a supporting block: it checks the block containing pos lifted by 0.2,
     * then up to two blocks below. It returns the first block whose state passes method_26206 for
     * direction field_11036, or null.
     */
    private static class_2338 findGround(class_3218 world, class_243 pos) {
        // The 0.2 lift keeps a position at exactly 64.0 in block 64. A position slightly below a
        // floor, such as 63.9, is pushed up to 64.1 and also lands in block 64.
        class_2338 s = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
        // At most three blocks are checked. With a start at y 64, the loop tests 64, 63 and 62.
        for (int i = 0; i <= 2; i++) {
            class_2338 p = s.method_10087(i);
            // Stops before reading any block below the world's lowest y, and the method then
            // returns null.
            if (p.method_10264() < world.method_31607()) break;
            class_2680 st = world.method_8320(p);
            if (st.method_26206(world, p, class_2350.field_11036)) return p;
        }
        return null;
    }
}

/*
 * Spins, pulses and bobs a clone companion on one spot for a fixed number of ticks, then removes
 * it from the world. play queues an Instance in a static list that all callers share. Each call to
 * tick advances every queued Instance by one step and drops those that report they are finished.
 * Each step works out yaw, scale and bob from the instance's age alone and pins the clone at the
 * stored position. After the spin phase a short shrink runs, and the last step plays a burst and
 * calls method_31472 on the clone.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1324;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * Kill cosmetic: the clone companion is spun in place for a few seconds while
 * it grows, shrinks and bobs, then vanishes with a burst of particles.
 */
public final class WinefriendEffect {

    private static final int TOTAL_TICKS  = 60;  // lifespan
    private static final int VANISH_TICKS = 8;   // shrink + sparkle near the end
    /**
     * 60 − 8 = 52, so ages 1–52 spin and pulse, and ages 53–60 shrink away.
     */
    private static final int SPIN_TICKS   = TOTAL_TICKS - VANISH_TICKS;
    private static final float DEGREES_PER_TICK = 360f / 5f; // one full turn every five ticks
    private static final double PULSES = 3.0;    // grow/shrink cycles running through the spin
    private static final double MIN_SCALE = 0.3; // deepest shrink
    private static final double MAX_SCALE = 1.9; // biggest bloom
    private static final double BOB = 0.25;      // vertical bob amplitude

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so tick can remove an instance in the middle
     * of its own loop without disturbing the iteration.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private WinefriendEffect() {}

    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        // A null clone queues nothing, so Instance never has to check for null.
        if (clone == null) return;
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /** Drive all active effects one tick. */
    public static void tick() {
        for (Instance in : ACTIVE) if (in.tick()) ACTIVE.remove(in);
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 pos;
        int age = 0;
        /** Starting yaw so the spin begins from wherever the clone faces. */
        final float yaw0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.pos = pos;
            this.clone = clone;
            this.yaw0 = clone.method_36454();
        }

        /** @return {@code true} once the effect has finished and cleaned up. */
        boolean tick() {
            // When clone.method_5805() returns false the instance ends at once and skips both the
            // vanish burst and the final method_31472 call.
            if (!clone.method_5805()) return true;
            age++;

            // Spin: a new yaw each tick so it whips around fast and visibly.
            float yaw = yaw0 + age * DEGREES_PER_TICK;

            // Grow & shrink + a bob, both easing in over the first part of the spin.
            double progress = Math.min(1.0, age / (double) SPIN_TICKS);
            // PULSES = 3 gives three full sine cycles across the 52 spin ticks.
            double wave = Math.sin(progress * Math.PI * 2 * PULSES);
            // Positive half-waves grow by up to MAX_SCALE − 1 = 0.9 and negative ones shrink by up
            // to 1 − MIN_SCALE = 0.7, so the scale spans 0.3 to 1.9.
            double amp = wave >= 0 ? MAX_SCALE - 1 : 1 - MIN_SCALE;
            // The min(1, progress × 2.5) ramp reaches full strength at progress 0.4, about age 21.
            // At age 13 progress is 0.25, wave = sin(1.5π) = −1 and the ramp is 0.625, so scale =
            // 1 − 0.7 × 0.625 ≈ 0.56.
            double scale = 1.0 + amp * wave * Math.min(1.0, progress * 2.5);
            // Doubling the pulse frequency under abs gives twelve bob peaks of up to 0.25, eased
            // in by the same ramp.
            double bob = Math.abs(Math.sin(progress * Math.PI * 2 * PULSES * 2)) * BOB
                    * Math.min(1.0, progress * 2.5);

            // Vanish phase: shrink to nothing + a little launch upward.
            if (age > SPIN_TICKS) {
                // v runs from 0.125 to 1 over ages 53–60, and progress is capped at 1, so the
                // pulse has settled near scale 1. At age 56, v = 0.5 gives scale 0.5 and bob 0.15,
                // and at age 60 the scale reaches the 0.01 floor.
                double v = (age - SPIN_TICKS) / (double) VANISH_TICKS;
                scale = Math.max(0.01, (1 - v) * Math.max(0.5, scale));
                bob = 0.3 * v;
            }

            // Apply scale through the scale attribute, then place and turn the clone.
            class_1324 sc = clone.method_5996(class_5134.field_47760);
            if (sc != null) sc.method_6192(Math.max(0.01, scale));
            // The stored pos is applied again every tick, so the clone stays on that spot and only
            // bob moves it vertically.
            clone.method_5808(pos.field_1352, pos.field_1351 + bob, pos.field_1350, yaw, 0);
            clone.method_36456(yaw);
            clone.method_5847(yaw);
            clone.method_5636(yaw);

            class_2338 bp = class_2338.method_49638(pos);
            if (age <= SPIN_TICKS) {
                // Every third tick one particle appears at 1 + scale above pos, following the
                // clone's height as it grows.
                if (age % 3 == 0) world.method_14199(class_2398.field_11224,
                        pos.field_1352, pos.field_1351 + 1.0 + scale * 1.0, pos.field_1350, 1, 0.4, 0.2, 0.4, 1.0);
                // The pitch 0.6 + 1.2 × (1.9 − scale) / 1.6 runs from 0.6 at the largest scale to
                // 1.8 at the smallest, so the sound rises as the clone shrinks.
                if (age % 4 == 0) world.method_8396(null, bp, class_3417.field_14627,
                        class_3419.field_15248, 0.8f, (float) (0.6 + 1.2 * (MAX_SCALE - scale) / (MAX_SCALE - MIN_SCALE)));
                // The horizontal spread 0.5 × scale widens with the clone's size.
                world.method_14199(class_2398.field_11204, pos.field_1352, pos.field_1351 + 0.05, pos.field_1350,
                        1, 0.5 * scale, 0.0, 0.5 * scale, 0.02);
            }

            // This is reached at age 60, the last vanish tick, and returning true makes tick()
            // drop the instance.
            if (age >= TOTAL_TICKS) {
                // Vanish: particles + a sound, then despawn the clone.
                world.method_14199(class_2398.field_11203, pos.field_1352, pos.field_1351 + 0.6, pos.field_1350,
                        40, 0.4, 0.5, 0.4, 0.08);
                world.method_14199(class_2398.field_11207, pos.field_1352, pos.field_1351 + 0.8, pos.field_1350,
                        25, 0.3, 0.6, 0.3, 0.12);
                world.method_8396(null, bp, class_3417.field_14879, class_3419.field_15248, 1.0f, 1.5f);
                clone.method_31472();
                return true;
            }
            return false;
        }
    }
}

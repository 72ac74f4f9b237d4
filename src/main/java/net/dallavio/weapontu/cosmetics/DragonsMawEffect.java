/*
 * Plays a scripted kill animation built only from item display entities. play() queues an
 * Instance, tick() advances every queued Instance by one step and drops those that report
 * completion, and restoreAll() removes everything still on screen. Each Instance has one age
 * counter that all its step methods read. tick() runs the rift, dragon, victim, scorch and ambient
 * steps in that order, so the victim step sees the head pose computed earlier in the same tick.
 * The geometry is fixed in the constructor from the victim's ground point and one random
 * horizontal direction. The helpers at the bottom build look rotations, cubic Bezier points and
 * uniform-scale transforms.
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
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Dragon's Maw kill effect.
 * <ol>
 *   <li>A rift opens high above and to the side of the target.</li>
 *   <li>A serpent-dragon head and neck emerge from the rift and hover.</li>
 *   <li>The maw opens, lunges, bites the clone and shakes it;</li>
 *   <li>the serpent dives back into the rift, which then implodes, leaving
 *       a scorch mark on the ground.</li>
 * </ol>
 * Every piece is an item display entity.
 */
public final class DragonsMawEffect {
    /**
     * Phase boundaries in ticks of age, which is 1 on the first tick: the rift grows until 10, the
     * head emerges from 9 to 26, hovers until 34, lunges until 42 and shakes the clone until 45.
     * It then rests, dives from 47 to 66, loses its parts after 72, and the instance ends at 84.
     * The values must stay ascending, because computeHead divides by their differences.
     */
    private static final int RIFT_OPEN = 10;
    private static final int EMERGE_END = 26;
    private static final int HOVER_END = 34;
    private static final int LUNGE_END = 42;
    private static final int BITE_END = 45;
    private static final int LIFT_START = 47;
    private static final int LIFT_END = 66;
    private static final int VANISH_END = 72;
    private static final int END = 84;

    // Segment scales
    private static final float HEAD_S = 1.9f;
    private static final float NECK_S = 1.5f;
    private static final float RIFT_S = 1.5f;
    private static final float SCORCH_S = 1.8f;

    /**
     * The rift sits 3 blocks out along dir and 7 up. The hover point is 1.8 out and 3.8 up, so the
     * head travels down and inward toward the victim.
     */
    private static final double RIFT_HEIGHT = 7.0;
    private static final double RIFT_SIDE = 3.0;
    /**
     * Exactly this many neck entities are spawned; stepNeck shows only as many as the current
     * curve length needs.
     */
    private static final int NECK_MAX = 10;
    /**
     * The jaw's widest opening, applied as a negative X rotation in the head's own frame.
     */
    private static final double JAW_OPEN = Math.toRadians(52.0);

    /**
     * Copy-on-write, so tick() can remove finished instances while iterating: each loop walks a
     * snapshot, and an instance added by play() during a loop is first stepped on the next call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    private DragonsMawEffect() {}

    /**
     * clone may be null, in which case only the visuals play. The constructor spawns the rift and
     * its burst immediately.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /**
     * An instance that returns true has already removed its own entities, so it is only dropped
     * from the list here.
     */
    public static void tick() {
        for (Instance inst : ACTIVE) {
            if (inst.tick()) {
                ACTIVE.remove(inst);
            }
        }
    }

    /**
     * Removes the entities of every running instance without finishing its animation, then forgets
     * all instances.
     */
    public static void restoreAll() {
        for (Instance inst : ACTIVE) {
            inst.cleanup();
        }
        ACTIVE.clear();
    }

    /**
     * One running effect. Every change is keyed to age, so calling tick() more than once per game
     * tick speeds up the whole sequence.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final Vector3f base;    // ground point under the victim
        final Vector3f dir;     // horizontal direction from the victim toward the gate
        final Vector3f riftPos;
        final Vector3f hoverPos;
        final Vector3f hoverDir;
        final Vector3f biteHeadPos;
        final Vector3f biteDir;

        // Mouth and jaw hinge offsets in the head model's local space (forward = -Z).
        final Vector3f mouthLocal = new Vector3f(0f, -0.35625f, -1.1875f);
        final Vector3f hingeLocal = new Vector3f(0f, -0.35625f, 0.2375f);

        /**
         * Display entities owned by this instance. They are null until spawned and set back to
         * null when removed, which the step methods use as their "not present" test.
         */
        class_8113.class_8122 rift;
        class_8113.class_8122 head;
        class_8113.class_8122 jaw;
        class_8113.class_8122 scorch;
        final class_8113.class_8122[] neck = new class_8113.class_8122[NECK_MAX];

        final Vector3f headPos = new Vector3f();
        final Vector3f headDir = new Vector3f(0f, -1f, 0f);
        /**
         * Multiplies the head and jaw size, the mouth and hinge offsets and the neck thickness; 1
         * is full size.
         */
        float headScale = 0.05f;
        double jawAngle = 0.0;
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;

            // Snap to a solid floor up to two blocks below the victim.
            double y = pos.field_1351;
            // The start block is taken 0.2 above the feet. A victim at y=64.0 starts at block 64;
            // if block 63 has a sturdy up face, y becomes 64.0. At most three blocks are checked,
            // and the search stops below the world's method_31607 height. If none qualifies, y
            // keeps the victim's own height.
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 2; i++) {
                class_2338 p = start.method_10087(i);
                if (p.method_10264() < world.method_31607()) break;
                class_2680 state = world.method_8320(p);
                if (state.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1.0;
                    break;
                }
            }
            this.base = new Vector3f((float) pos.field_1352, (float) y, (float) pos.field_1350);
            // Moves the clone onto the snapped floor, keeping its yaw and zeroing its pitch, so
            // the bite point at base+1.1 lines up with its body.
            if (clone != null) {
                clone.method_5808(pos.field_1352, y, pos.field_1350, clone.method_36454(), 0f);
            }

            double angle = RNG.nextDouble() * Math.PI * 2.0;
            this.dir = new Vector3f((float) Math.cos(angle), 0f, (float) Math.sin(angle));
            this.riftPos = new Vector3f(base).add(new Vector3f(dir).mul((float) RIFT_SIDE))
                .add(0f, (float) RIFT_HEIGHT, 0f);
            this.hoverPos = new Vector3f(base).add(new Vector3f(dir).mul(1.8f)).add(0f, 3.8f, 0f);
            // hoverDir, built from -0.6·dir and -0.8 vertically, is already unit length
            // (0.36+0.64=1). biteDir, built from -0.8·dir and -0.55 vertically, has length about
            // 0.97 before normalizing and gives a flatter, more horizontal strike.
            this.hoverDir = new Vector3f(dir).mul(-0.60f).add(0f, -0.80f, 0f).normalize();
            this.biteDir = new Vector3f(dir).mul(-0.80f).add(0f, -0.55f, 0f).normalize();
            // Solve for the head position that puts the mouth right over the clone.
            Vector3f chest = new Vector3f(base).add(0f, 1.1f, 0f);
            // headScale is 1 during the bite, so the mouth lands at biteHeadPos plus the rotated
            // mouthLocal. Subtracting that offset from the chest point puts the mouth exactly at
            // base+1.1, the same point bite() uses.
            this.biteHeadPos = new Vector3f(chest).sub(new Vector3f(mouthLocal).rotate(lookRotation(biteDir)));

            // The gate: a billboard ring (its orientation spins in stepRift).
            this.rift = spawn(ModItems.DRAGONS_MAW_RIFT, riftPos,
                transform(new Vector3f(), new Quaternionf(), 0.05f), true);

            world.method_8396(null, class_2338.method_49637(riftPos.x, riftPos.y, riftPos.z),
                class_3417.field_14981, class_3419.field_15248, 3.0f, 0.6f);
            world.method_14199(class_2398.field_11214, riftPos.x, riftPos.y, riftPos.z,
                70, 1.2, 1.2, 1.2, 0.8);
        }

        /**
         * The order matters: stepDragon updates headPos before stepVictim pins the clone to the
         * mouth.
         */
        boolean tick() {
            age++;
            stepRift();
            stepDragon();
            stepVictim();
            stepScorch();
            stepAmbient();
            // At age 84 any remaining entities are removed, and true tells the static tick() to
            // drop this instance.
            if (age >= END) {
                cleanup();
                return true;
            }
            return false;
        }

        void stepRift() {
            if (rift == null || !rift.method_5805()) return;
            // Linear growth that is clamped to 1. For example, age 5 gives 0.58, and age 10 onward
            // gives 1.
            float glow = Math.min(1f, 0.08f + age / (float) RIFT_OPEN);
            // After the dive the rift shrinks over 8 ticks: age 70 gives 0.5, and age 74 reaches
            // 0, which is clamped to 0.05.
            if (age > LIFT_END) {
                // The gate implodes after the serpent vanishes back into it.
                glow *= Math.max(0.05f, 1f - (age - LIFT_END) / 8f);
            }
            // Flares at ages 66 to 68. At age 67 the value is 0.875×1.25≈1.09, so the scale
            // briefly exceeds RIFT_S.
            if (age >= LIFT_END && age < LIFT_END + 3) {
                glow *= 1.25f; // a brief flare as the serpent dives back in
            }
            // gentle spin
            updateTransform(rift, transform(new Vector3f(),
                new Quaternionf().rotationZ(age * 0.04f), RIFT_S * glow), 2);

            // Wisps churn around the rim of the gate.
            if (age <= EMERGE_END + 4 && age % 2 == 0) {
                // Wisps appear on even ages up to 30, on a 2.2-block circle in the world X–Y plane
                // that does not turn with dir.
                double angle = RNG.nextDouble() * Math.PI * 2.0;
                world.method_14199(class_2398.field_23190,
                    riftPos.x + Math.cos(angle) * 2.2,
                    riftPos.y + Math.sin(angle) * 2.2,
                    riftPos.z + (RNG.nextDouble() - 0.5),
                    2, 0.1, 0.1, 0.1, 0.05);
            }
            if (age % 5 == 0 && age < LIFT_END) {
                world.method_14199(class_2398.field_29644, riftPos.x, riftPos.y, riftPos.z,
                    4, 1.6, 1.6, 0.4, 0.2);
            }
            // Implosion at age 74. With a count of 0, the three offsets act as a direction and 0.5
            // as the speed, so the 60 entries fly outward in a flattened ring.
            if (age == VANISH_END + 2) {
                world.method_8396(null, class_2338.method_49637(riftPos.x, riftPos.y, riftPos.z),
                    class_3417.field_19197, class_3419.field_15248, 3.0f, 0.5f);
                for (int i = 0; i < 60; i++) {
                    double theta = RNG.nextDouble() * Math.PI * 2;
                    world.method_14199(class_2398.field_11207, riftPos.x, riftPos.y, riftPos.z, 0,
                        Math.cos(theta), Math.sin(theta) * 0.8, (RNG.nextDouble() - 0.5) * 0.6, 0.5);
                }
            }
            // Removed at age 78. The null then stops every later call at the first check.
            if (age >= VANISH_END + 6) {
                rift.method_31472();
                rift = null;
            }
        }

        void stepDragon() {
            // The dragon first spawns at age 9, when computeHead gives u=1/18 and a head scale of
            // about 0.36.
            if (age <= RIFT_OPEN - 2) return; // nothing emerges before the gate opens
            computeHead();

            if (head == null && age <= VANISH_END) {
                // The neck pieces start at the rift at scale 0.01. stepNeck moves and resizes them
                // later in this same call.
                head = spawn(ModItems.DRAGONS_MAW_HEAD, headPos,
                    transform(new Vector3f(), lookRotation(headDir), 0.05f), false);
                jaw = spawn(ModItems.DRAGONS_MAW_JAW, headPos,
                    transform(new Vector3f(), lookRotation(headDir), 0.05f), false);
                for (int i = 0; i < NECK_MAX; i++) {
                    neck[i] = spawn(ModItems.DRAGONS_MAW_NECK, riftPos,
                        transform(new Vector3f(), new Quaternionf(), 0.01f), false);
                }
                world.method_8396(null, class_2338.method_49637(riftPos.x, riftPos.y, riftPos.z),
                    class_3417.field_14671, class_3419.field_15248, 3.0f, 0.9f);
            }
            // From age 73 the parts are removed and the pose code is skipped; computeHead has
            // still run this tick.
            if (age > VANISH_END) {
                discardDragon();
                return;
            }

            Quaternionf qh = lookRotation(headDir);
            // Move the head and jaw to the head position.
            head.method_5814(headPos.x, headPos.y, headPos.z);
            jaw.method_5814(headPos.x, headPos.y, headPos.z);
            updateTransform(head, transform(new Vector3f(), qh, HEAD_S * headScale), 1);
            // The jaw hinges at the back of the skull, so it rotates about the
            // hinge rather than about the model origin.
            Quaternionf qj = new Quaternionf(qh).rotateX((float) -jawAngle);
            Vector3f hinge = new Vector3f(hingeLocal).mul(headScale);
            // This is the difference between where the hinge lands under the head rotation and
            // under the jaw rotation. Adding it as the translation makes the jaw pivot about that
            // point instead of the model origin.
            Vector3f jawOffset = new Vector3f(hinge).rotate(qh).sub(new Vector3f(hinge).rotate(qj));
            updateTransform(jaw, transform(jawOffset, qj, HEAD_S * headScale), 1);

            // The neck is built after the head pose, so its end tracks the skull's current
            // position and scale.
            stepNeck(qh);

            // The mouth's world position, computed the same way stepVictim pins the clone.
            Vector3f mouth = new Vector3f(mouthLocal).mul(headScale).rotate(qh).add(headPos);

            // breath: coloured fire energy pours out of the open maw
            if (age >= EMERGE_END && age < LUNGE_END) {
                if (age % 1 == 0) {
                    // Ages 26 to 41 each add four violet puffs, jittered by up to ±0.25
                    // horizontally and ±0.2 vertically.
                    class_2390 breath = new class_2390(
                        new Vector3f(0.65f, 0.20f, 1.0f), 2.0f);
                    for (int i = 0; i < 4; i++) {
                        world.method_14199(breath,
                            mouth.x + (RNG.nextDouble() - 0.5) * 0.5,
                            mouth.y + (RNG.nextDouble() - 0.5) * 0.4,
                            mouth.z + (RNG.nextDouble() - 0.5) * 0.5,
                            1, 0.1, 0.1, 0.1, 0.0);
                    }
                    // A count of 0 makes headDir the direction of travel at speed 0.35, so this
                    // jet follows the maw's aim.
                    world.method_14199(class_2398.field_11249, mouth.x, mouth.y, mouth.z,
                        0, headDir.x, headDir.y, headDir.z, 0.35);
                }
            }
            // sparks trail the maw as it dives back into the rift
            if (age >= LIFT_START && age < LIFT_END) {
                // Sparks trail the mouth on every tick of the dive, from age 47 to 65.
                world.method_14199(class_2398.field_11214, mouth.x, mouth.y, mouth.z,
                    6, 0.4, 0.4, 0.4, 0.4);
            }

            // Sound cues come at age 18, midway through emergence, and at age 28, once hovering.
            if (age == RIFT_OPEN + 8) {
                world.method_8396(null, class_2338.method_49637(headPos.x, headPos.y, headPos.z),
                    class_3417.field_14550, class_3419.field_15248, 3.0f, 0.7f);
            }
            if (age == EMERGE_END + 2) {
                world.method_8396(null, class_2338.method_49637(headPos.x, headPos.y, headPos.z),
                    class_3417.field_14671, class_3419.field_15248, 3.0f, 0.6f);
            }
            // Fires at age 43, the first bite tick, when the mouth sits on the chest point.
            if (age == LUNGE_END + 1) bite(mouth);
            if (age == LIFT_END) {
                world.method_14199(class_2398.field_11214, riftPos.x, riftPos.y, riftPos.z,
                    80, 1.0, 1.0, 1.0, 0.9);
                world.method_8396(null, class_2338.method_49637(riftPos.x, riftPos.y, riftPos.z),
                    class_3417.field_14879, class_3419.field_15248, 3.0f, 0.5f);
            }
        }

        /** Drive head position/orientation/scale/jaw for the current age. */
        void computeHead() {
            // Emergence uses an ease-out. At age 9, u=1/18 and e≈0.108, so the head is about 11%
            // of the way from the rift. The scale is 0.25+2u, reaching 1 by age 15, and the
            // direction turns from the rift-to-hover line toward hoverDir.
            if (age <= EMERGE_END) {
                // coil out of the gate: easeOutQuad toward the hover point
                double u = Math.min(1.0, (age - 8) / 18.0);
                double e = 1.0 - (1.0 - u) * (1.0 - u);
                headPos.set(new Vector3f(riftPos).lerp(hoverPos, (float) e));
                Vector3f startDir = new Vector3f(hoverPos).sub(riftPos).normalize();
                headDir.set(new Vector3f(startDir).lerp(hoverDir, (float) e).normalize());
                headScale = (float) Math.max(0.05, Math.min(1.0, 0.25 + u * 2.0));
                jawAngle = 0.0;
            } else if (age <= HOVER_END) {
                // Hovering bobs ±0.08 vertically. At age 30, u=0.5, so the jaw is 0.8×52°≈41.6°;
                // it is fully open from age 31.
                double u = (age - EMERGE_END) / (double) (HOVER_END - EMERGE_END);
                headPos.set(hoverPos).add(0f, (float) Math.sin(age * 0.5) * 0.08f, 0f);
                headDir.set(hoverDir);
                headScale = 1f;
                jawAngle = JAW_OPEN * Math.min(1.0, u * 1.6); // jaw creaking open
            } else if (age <= LUNGE_END) {
                // lunge at the target
                double u = (age - HOVER_END) / (double) (LUNGE_END - HOVER_END);
                // The lunge uses an ease-in, accelerating into the bite: at age 38, u=0.5 and
                // e=0.25.
                double e = u * u;
                headPos.set(new Vector3f(hoverPos).lerp(biteHeadPos, (float) e));
                headDir.set(new Vector3f(hoverDir).lerp(biteDir, (float) e).normalize());
                headScale = 1f;
                jawAngle = JAW_OPEN;
            } else if (age <= BITE_END) {
                // shake the clone in the jaws
                double u = (age - LUNGE_END) / (double) (BITE_END - LUNGE_END);
                // A fresh ±0.03 jitter on each axis every tick gives the shake.
                headPos.set(biteHeadPos).add((float) (RNG.nextDouble() - 0.5) * 0.06f,
                    (float) (RNG.nextDouble() - 0.5) * 0.06f, (float) (RNG.nextDouble() - 0.5) * 0.06f);
                headDir.set(biteDir);
                headScale = 1f;
                // The jaw closes over three ticks: at age 43 it is about 27.7°, and at age 45 the
                // negative value is clamped to 0.
                jawAngle = JAW_OPEN * Math.max(0.0, 1.0 - u * 1.4); // jaws clamp shut
            } else if (age < LIFT_START) {
                headPos.set(biteHeadPos);
                headDir.set(biteDir);
                headScale = 1f;
                // A rest tick at age 46, with only a ±0.03-radian jaw tremor.
                jawAngle = Math.sin(age * 3) * 0.03;
            } else {
                // dive back into the rift
                double u = Math.min(1.0, (age - LIFT_START) / (double) (LIFT_END - LIFT_START));
                // The dive heads for a point 0.8 below the rift center, ease-in again. After age
                // 66, u stays 1 and the head scale drops by 1/6 per tick: 0.5 at age 69, clamped
                // to 0.1 by age 72.
                double e = u * u;
                Vector3f target = new Vector3f(riftPos).add(0f, -0.8f, 0f);
                headPos.set(new Vector3f(biteHeadPos).lerp(target, (float) e));
                // Smoothstep blends the direction from biteDir toward the rift as seen from the
                // current head position, so the head ends up facing into the gate.
                float smooth = (float) (u * u * (3.0 - 2.0 * u));
                headDir.set(new Vector3f(biteDir).lerp(
                    new Vector3f(riftPos).sub(headPos).normalize(), smooth).normalize());
                // shrink into the portal near the end of the dive
                headScale = age > LIFT_END ? (float) Math.max(0.1, 1.0 - (age - LIFT_END) / 6.0) : 1f;
                jawAngle = 0.05;
            }
        }

        /** Stretch the 10-segment neck along a bezier from the gate to the skull. */
        void stepNeck(Quaternionf qh) {
            // The neck ends 1.1 units (times the head scale) behind the head, along the reverse of
            // headDir.
            Vector3f neckEnd = new Vector3f(headDir).mul(-1.1f * headScale).add(headPos);
            // The first control point sits 2.2 below the rift, so the neck drops out of the gate.
            // The second sits 2.4 back along headDir, so the neck meets the skull in line with it.
            Vector3f ctrl1 = new Vector3f(riftPos).add(0f, -2.2f, 0f);
            Vector3f ctrl2 = new Vector3f(neckEnd).sub(new Vector3f(headDir).mul(2.4f));
            // Sums the ten chords of the curve as an estimate of its length.
            float len = 0f;
            Vector3f prev = new Vector3f(riftPos);
            for (int i = 1; i <= NECK_MAX; i++) {
                Vector3f p = bezier(riftPos, ctrl1, ctrl2, neckEnd, i / (float) NECK_MAX);
                len += p.distance(prev);
                prev = p;
            }
            // One segment is used per 0.85 units, clamped to 1–10. For example, a length of 5.1
            // gives 6 segments, and pieces 6 to 9 are collapsed.
            int segments = Math.max(1, Math.min(NECK_MAX, (int) (len / 0.85f)));
            for (int i = 0; i < NECK_MAX; i++) {
                class_8113.class_8122 seg = neck[i];
                if (seg == null || !seg.method_5805()) continue;
                if (i >= segments) {
                    // collapse unused segments instead of leaving them floating
                    updateTransform(seg, transform(new Vector3f(), new Quaternionf(), 0.001f), 1);
                    continue;
                }
                // Each visible piece sits at the middle of its share of the curve: for 6 segments,
                // piece 0 is at u≈0.083.
                float u = (i + 0.5f) / segments;
                Vector3f p = bezier(riftPos, ctrl1, ctrl2, neckEnd, u);
                // A central difference of ±0.02, clamped at the curve ends, gives each piece's
                // direction. If the curve is degenerate, headDir is used instead.
                Vector3f tangent = bezier(riftPos, ctrl1, ctrl2, neckEnd, Math.min(1f, u + 0.02f))
                    .sub(bezier(riftPos, ctrl1, ctrl2, neckEnd, Math.max(0f, u - 0.02f)));
                if (tangent.lengthSquared() < 1.0e-6f) tangent.set(headDir);
                seg.method_5814(p.x, p.y, p.z);
                // tapers from the rift mouth to the skull, shrinks with the head
                float scale = NECK_S * (1.25f - 0.35f * u) * Math.min(1f, headScale * 1.3f);
                updateTransform(seg,
                    transform(new Vector3f(), lookRotation(tangent.normalize()), scale), 1);
            }
        }

        /**
         * Effects and three sounds fire at base+1.1. Status byte 2 is sent to the clone only if it
         * is still alive.
         */
        void bite(Vector3f mouth) {
            Vector3f c = new Vector3f(base).add(0f, 1.1f, 0f);
            world.method_14199(class_2398.field_11214, c.x, c.y, c.z, 90, 0.5, 0.7, 0.5, 0.9);
            world.method_14199(class_2398.field_11236, c.x, c.y, c.z, 1, 0, 0, 0, 0);
            world.method_14199(new class_2390(new Vector3f(0.70f, 0.25f, 1.0f), 2.2f),
                c.x, c.y, c.z, 40, 0.6, 0.8, 0.6, 0.1);
            class_2338 bp = class_2338.method_49637(c.x, c.y, c.z);
            world.method_8396(null, bp, class_3417.field_15016, class_3419.field_15248, 2.0f, 0.5f);
            world.method_8396(null, bp, class_3417.field_14879, class_3419.field_15248, 2.0f, 0.4f);
            world.method_8396(null, bp, class_3417.field_15152.comp_349(), class_3419.field_15248, 1.2f, 1.2f);
            if (clone != null && clone.method_5805()) {
                world.method_8421(clone, (byte) 2);
            }
        }

        /**
         * Each part is removed and nulled only if present, so repeated calls do nothing further.
         */
        void discardDragon() {
            if (head != null) { head.method_31472(); head = null; }
            if (jaw != null) { jaw.method_31472(); jaw = null; }
            for (int i = 0; i < NECK_MAX; i++) {
                if (neck[i] != null) { neck[i].method_31472(); neck[i] = null; }
            }
        }

        /** Keep the clone locked into the rendered jaw, then remove it. */
        void stepVictim() {
            // Does nothing without a live clone or before the head exists. That also ends the
            // pinning once the dragon parts are removed after age 72.
            if (clone == null || !clone.method_5805() || head == null) return;
            if (age > LUNGE_END) {
                // From age 43 the clone is placed 1 block below the mouth every tick, with pitch 0
                // and method_18800 called with zeros, so it follows the shake and the dive.
                Vector3f m = new Vector3f(mouthLocal).mul(headScale)
                    .rotate(lookRotation(headDir)).add(headPos);
                clone.method_5808(m.x, m.y - 1.0, m.z, clone.method_36454(), 0f);
                clone.method_18800(0, 0, 0);
                // Status byte 2 repeats at ages 44, 48, …, 64.
                if (age % 4 == 0 && age < LIFT_END) {
                    world.method_8421(clone, (byte) 2);
                }
            }
            // At age 66 the clone is removed with a burst at its body, before the rift flare
            // starts.
            if (age == LIFT_END) {
                world.method_14199(class_2398.field_23190, clone.method_23317(), clone.method_23318() + 0.8,
                    clone.method_23321(), 40, 0.3, 0.5, 0.3, 0.3);
                clone.method_31472();
            }
        }

        /** Scorch mark under the victim that grows, then fades out at the end. */
        void stepScorch() {
            // Spawned at age 20, 0.03 above the floor point.
            if (age == EMERGE_END - 6) {
                scorch = spawn(ModItems.DRAGONS_MAW_SCORCH,
                    new Vector3f(base).add(0f, 0.03f, 0f),
                    transform(new Vector3f(), new Quaternionf(), 0.1f), false);
            }
            if (scorch == null || !scorch.method_5805()) return;
            // Grows from 0.3 to 1.8 over 24 ticks: at age 32 the scale is 1.05, and from age 44 it
            // is 1.8.
            float scale = 0.3f + 1.5f * Math.min(1f, (age - (EMERGE_END - 6)) / 24f);
            if (age > END - 14) {
                // Fades over the last 14 ticks: at age 77 the scale is halved to 0.9, with a floor
                // factor of 0.03.
                scale *= Math.max(0.03f, 1f - (age - (END - 14)) / 14f);
            }
            updateTransform(scorch,
                transform(new Vector3f(), new Quaternionf().rotationY(age * 0.01f), scale), 2);
            // Removed at age 83, one tick before the final cleanup.
            if (age >= END - 1) {
                scorch.method_31472();
                scorch = null;
            }
        }

        void stepAmbient() {
            // Embers rise on even ages from 20 to 76, at random points within 1.6 blocks of the
            // floor point.
            if (age >= EMERGE_END - 6 && age < VANISH_END + 6 && age % 2 == 0) {
                double angle = RNG.nextDouble() * Math.PI * 2.0;
                double r = RNG.nextDouble() * 1.6;
                world.method_14199(class_2398.field_11214,
                    base.x + Math.cos(angle) * r, base.y + 0.2, base.z + Math.sin(angle) * r,
                    2, 0.05, 0.3, 0.05, 0.3);
            }
            // From age 70, a violet haze appears every third tick over the floor point.
            if (age >= END - 14) {
                if (age % 3 == 0) {
                    world.method_14199(new class_2390(new Vector3f(0.5f, 0.15f, 0.85f), 1.8f),
                        base.x, base.y + 0.3, base.z, 3, 1.0, 0.1, 1.0, 0.0);
                }
            }
        }

        /**
         * Runs at END and from restoreAll. The clone is removed only if still alive, since
         * stepVictim may already have removed it at age 66.
         */
        void cleanup() {
            discardDragon();
            for (class_8113.class_8122 d : new class_8113.class_8122[]{rift, scorch}) {
                if (d != null) d.method_31472();
            }
            if (clone != null && clone.method_5805()) {
                clone.method_31472();
            }
        }

        class_8113.class_8122 spawn(class_1792 item, Vector3f at,
                                    class_4590 xform, boolean billboard) {
            // Every piece is this display entity type showing one item. The transform set here
            // replaces any default, and the entity is added to the world at once.
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(at.x, at.y, at.z);
            if (billboard) {
                d.method_48847(class_8113.class_8114.field_42409);
            }
            d.method_48849(xform);
            // Every piece carries the same command tag string.
            d.method_5780("killeffect_dragons_maw");
            world.method_8649(d);
            return d;
        }
    }

    /** Rotation whose local -Z axis points along {@code dir}. */
    private static Quaternionf lookRotation(Vector3f dir) {
        // z is the reverse of dir, so the rotated local -Z axis points along dir.
        Vector3f z = new Vector3f(dir).negate().normalize();
        // When dir is within about 14° of vertical, world up would be nearly parallel to z and the
        // cross product would collapse, so -Z is used as the reference instead. The straight-down
        // start and the steep dive both reach this case.
        Vector3f up = Math.abs(z.y) > 0.97f ? new Vector3f(0f, 0f, -1f) : new Vector3f(0f, 1f, 0f);
        Vector3f x = new Vector3f(up).cross(z).normalize();
        Vector3f y = new Vector3f(z).cross(x);
        // Sets x, y and z as the columns of an orthonormal basis, which setFromNormalized turns
        // into a quaternion.
        Matrix3f m = new Matrix3f().set(x, y, z);
        return new Quaternionf().setFromNormalized(m);
    }

    /**
     * A cubic Bezier in Bernstein form: t=0 returns a, t=1 returns d, and b and c pull the curve
     * toward themselves.
     */
    private static Vector3f bezier(Vector3f a, Vector3f b, Vector3f c, Vector3f d, float t) {
        float u = 1f - t;
        return new Vector3f(a).mul(u * u * u)
            .add(new Vector3f(b).mul(3f * u * u * t))
            .add(new Vector3f(c).mul(3f * u * t * t))
            .add(new Vector3f(d).mul(t * t * t));
    }

    /**
     * Uniform scale s with no right rotation; t is the offset applied after rotation.
     */
    private static class_4590 transform(Vector3f t, Quaternionf q, float s) {
        return new class_4590(t, q, new Vector3f(s, s, s), new Quaternionf());
    }

    /**
     * Sets the new transform and passes dur and 0 to the entity. Callers use 1 for parts that move
     * every tick, and 2 for the rift and the scorch.
     */
    private static void updateTransform(class_8113.class_8122 d, class_4590 t, int dur) {
        d.method_48849(t);
        d.method_52524(dur);
        d.method_52525(0);
    }
}

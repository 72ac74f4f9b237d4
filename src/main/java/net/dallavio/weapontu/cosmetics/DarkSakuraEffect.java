/*
 * Plays a timed kill animation around a death spot, built from display entities whose transforms
 * are blended between poses and from particles. A caller starts it with play, which queues an
 * Instance in the shared ACTIVE list; tick must then run once per game tick and advances every
 * instance by one age step, removing those that finish or throw. Each Instance runs fixed step
 * methods in order every tick, each acting only at certain ages of the timeline below, and all of
 * them place parts through loc relative to the victim's facing. restoreAll tears down everything
 * still running.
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
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4590;
import net.minecraft.class_5743;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Kill effect: the Dark Sakura Tree.
 *
 * A blight pool opens under the victim and a shadow mage rises from it just
 * behind the victim, raising its arms while a dark orb gathers at its palms.
 * Tendrils breach from the ground in a ring around the pool and from behind
 * the mage, bind the victim clone, lift it, then drag it down into the pool
 * where it is swallowed in a burst of particles. The tendrils retract, the
 * mage sinks back down and the pool closes.
 *
 * Built from item display entities plus particles, stepped once per tick
 * for {@link #TOTAL} ticks.
 */
public final class DarkSakuraEffect {
    private DarkSakuraEffect() {}
    /**
     * Number of ages an instance is stepped through, from 0 up to and including this value; it
     * equals T_POOL_GONE, so the pool outlives everything else.
     */
    private static final int TOTAL = 84;
    /**
     * How far behind the victim, along its facing, the mage and its back tendrils stand.
     */
    private static final double BACK = 1.15;

    // ---- mage scale ----
    private static final float S = 1.0f;

    // ---- the pool ----
    private static final float POOL_SIZE = 1.9f;

    // ---- tendril counts ----
    private static final int TENDRILS_BACK = 4;     // reach for the victim from behind the mage
    private static final int TENDRILS_GROUND = 6;   // ring around the pool

    private static final boolean FULLBRIGHT = true;
    /**
     * Timeline in ticks of instance age. Each step method compares age against these, either with
     * == for one-off events or with ranges for repeated motion, so they must stay in this order.
     */
    private static final int T_POOL = 0;
    private static final int T_RISE = 6;
    private static final int T_RAISE = 18;
    private static final int T_ORB = 24;
    private static final int T_GROUND = 26;
    private static final int T_LASH = 30;
    private static final int T_BIND = 36;
    private static final int T_PULL = 46;
    private static final int T_SWALLOW = 60;
    private static final int T_RETRACT = 62;
    private static final int T_SINK = 66;
    private static final int T_GONE = 74;
    private static final int T_POOL_GONE = 84;
    /**
     * Pitch pairs in degrees: index 0 is the upper arm, index 1 the forearm, both fed to rotArm.
     */
    private static final double[] POSE_IDLE = {-86, -80};
    private static final double[] POSE_CAST = {12, 6};
    private static final double[] POSE_CLENCH = {-4, -50};
    private static final double SH_X = 13.5, SH_Y = 6.0;
    private static final double UPPER_LEN = 0.375;
    private static final double HAND_LEN = 0.40625;

    public enum Sfx { POOL_OPEN, SAKURA_RISE, CAST, TENDRILS, BIND, PULL, SWALLOW, SAKURA_SINK }

    private static void sfx(class_3218 w, class_243 at, Sfx s) {
        // no sounds wired yet
    }

    private static final Random RNG = new Random();
    /**
     * Copy-on-write, so tick can remove finished instances while it iterates over the list.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
    /**
     * Smoothstep on an input already clamped to 0..1, for example ease(0.25) = 0.15625 and
     * ease(0.5) = 0.5, giving soft starts and stops to every growth and pull below.
     */
    private static float ease(float x) { return x * x * (3f - 2f * x); }

    /**
     * One running effect. It owns every entity it spawns and clears them in cleanup, whether the
     * run ends normally, fails, or is torn down by restoreAll.
     */
    private static final class Instance {
        final class_3218 world; final CompanionEntity clone; final class_243 origin;
        final Vector3f forward, right; final float theta;
        class_8113.class_8122 pool, body, upper, fore, orb;
        final class_8113.class_8122[] back = new class_8113.class_8122[TENDRILS_BACK];
        final class_8113.class_8122[] ground = new class_8113.class_8122[TENDRILS_GROUND];
        final float[] gAng = new float[TENDRILS_GROUND];
        final float[] gLen = new float[TENDRILS_GROUND];
        final float[] gRoll = new float[TENDRILS_GROUND];
        final float[] bRoll = new float[TENDRILS_BACK];
        /**
         * Target heights above the origin, one per back tendril, from 1.75 down to 0.40.
         */
        final double[] bTargetY = {1.75, 1.25, 0.85, 0.40};
        /**
         * Starts at -1 because tick increments before stepping, so the first step sees age 0.
         */
        int age = -1;
        double puDeg = POSE_IDLE[0], pfDeg = POSE_IDLE[1];
        /**
         * dy sinks the mage below ground: -2.4 while hidden, 0 once risen. vLift is the victim's
         * current lift, which the back tendrils also read to follow the clone.
         */
        double dy = -2.4; boolean vis = false; double vLift = 0;

        Instance(class_3218 world, class_243 death, CompanionEntity clone) {
            this.world = world; this.clone = clone;
            // The ground height comes from the death spot, but the horizontal position comes from
            // the clone when one exists.
            class_2338 g = findGround(world, death);
            double gy = (g != null ? g.method_10264() + 1 : death.field_1351);
            double vx = clone != null ? clone.method_23317() : death.field_1352, vz = clone != null ? clone.method_23321() : death.field_1350;
            this.origin = new class_243(vx, gy, vz);
            // Facing vectors from the clone's yaw. At yaw 0, forward is (0,0,1) and right is
            // (-1,0,0). theta works out to 2π minus the yaw in radians, which is the Y rotation
            // given to the mage parts.
            double yr = Math.toRadians(clone != null ? clone.method_36454() : 0);
            this.forward = new Vector3f((float) -Math.sin(yr), 0f, (float) Math.cos(yr));
            this.right = new Vector3f(-forward.z, 0f, forward.x);
            this.theta = (float) (Math.PI - yr + Math.PI);
            Vector3f tiny = new Vector3f(0.001f, 0.001f, 0.001f);
            // The pool starts at a width of 0.1 with a random spin; stepPool widens it at age 0.
            pool = spawn(ModItems.DS_POOL, origin.method_1031(0, 0.03, 0), xf(new Vector3f(), new Quaternionf().rotationY((float)(RNG.nextDouble()*6.28)), new Vector3f(0.1f, 1f, 0.1f)), true, false);
            // The mage parts start at a scale of 0.001 and 2.4 below their final height, so
            // nothing shows until stepSakura raises them at T_RISE.
            body = spawn(ModItems.DS_BODY, origin, xf(loc(-0.34375, 1.5 + dy, -BACK), rotY(), tiny), false, false);
            upper = spawn(ModItems.DS_UPPER, origin, xf(loc(0, 1.375 + dy, -BACK), rotY(), tiny), false, false);
            fore = spawn(ModItems.DS_FORE, origin, xf(loc(0, 1.0 + dy, -BACK), rotY(), tiny), false, false);
            orb = spawn(ModItems.DS_ORB, origin, xf(new Vector3f(), new Quaternionf(), tiny), true, true);
            for (int i = 0; i < TENDRILS_BACK; i++) { back[i] = spawn(i % 2 == 0 ? ModItems.DS_TENDRIL_A : ModItems.DS_TENDRIL_B, origin, xf(new Vector3f(), new Quaternionf(), tiny), true, false); bRoll[i] = RNG.nextFloat() * 6.28f; }
            // Ground tendrils sit 60° apart plus up to 0.4 rad of jitter, and have lengths from
            // 1.7 to 2.5.
            for (int i = 0; i < TENDRILS_GROUND; i++) { ground[i] = spawn(i % 2 == 0 ? ModItems.DS_TENDRIL_B : ModItems.DS_TENDRIL_A, origin, xf(new Vector3f(), new Quaternionf(), tiny), true, false); gAng[i] = (float) (i * Math.PI * 2 / TENDRILS_GROUND + RNG.nextDouble() * 0.4); gLen[i] = 1.7f + RNG.nextFloat() * 0.8f; gRoll[i] = RNG.nextFloat() * 6.28f; }
        }

        boolean tick() {
            age++;
            // If the method_8503().method_3806() check fails, the effect is torn down at once.
            if (!world.method_8503().method_3806()) { cleanup(); return true; }
            // Order matters: stepTendrils reads vLift before stepVictim updates it, so the back
            // tendrils trail the clone by one tick.
            stepPool(); stepSakura(); stepOrb(); stepTendrils(); stepVictim(); stepAmbient();
            if (age >= TOTAL) { cleanup(); return true; }
            return false;
        }

        // ================= pool opening / closing =================
        void stepPool() {
            if (age == T_POOL) { sfx(world, origin, Sfx.POOL_OPEN); setPool(POOL_SIZE, 10); }
            // Widening to 1.18 × 1.9 ≈ 2.24 over 2 ticks, then shrinking back 3 ticks later.
            if (age == T_SWALLOW) setPool(POOL_SIZE * 1.18f, 2);   // surge at the swallow
            if (age == T_SWALLOW + 3) setPool(POOL_SIZE, 6);
            if (age == T_SINK + 4) setPool(POOL_SIZE * 0.55f, 12); // collapse
            // True on every tick from 83 on. Repeat calls are harmless because update skips
            // entities that fail method_5805.
            if (age >= T_POOL_GONE - 1) pool.method_31472();
            if (age == T_POOL) world.method_14199(class_2398.field_11233, origin.field_1352, origin.field_1351 + 0.1, origin.field_1350, 20, 0.8, 0.05, 0.8, 0.02);
        }
        void setPool(float s, int dur) { update(pool, xf(new Vector3f(), new Quaternionf().rotationY(age * 0.02f), new Vector3f(s, 1f, s)), dur); }

        // ================= sakura mage rising =================
        void stepSakura() {
            // Switching vis and zeroing dy in one call blends the mage from hidden and sunk to
            // full size and height over 12 ticks.
            if (age == T_RISE) { vis = true; dy = 0; applySakura(12); sfx(world, origin, Sfx.SAKURA_RISE); }
            if (age == T_RISE + 4) ring(MIASMA, loc(0, 0.2, -BACK), 1.0, 40);
            if (age == T_RAISE) { puDeg = POSE_CAST[0]; pfDeg = POSE_CAST[1]; applySakura(8); sfx(world, origin, Sfx.CAST); }
            // From age 37 to 45, both joints shake by the same random offset within ±1.5°, with
            // 1-tick blends.
            if (age > T_BIND && age < T_PULL) { double k = (RNG.nextDouble() - 0.5) * 3.0; puDeg = POSE_CAST[0] + k; pfDeg = POSE_CAST[1] + k; applySakura(1); }
            if (age == T_PULL) { puDeg = POSE_CLENCH[0]; pfDeg = POSE_CLENCH[1]; applySakura(4); sfx(world, origin, Sfx.PULL); }
            if (age == T_RETRACT + 2) { puDeg = POSE_IDLE[0]; pfDeg = POSE_IDLE[1]; applySakura(8); }
            // vis stays true here, so the mage keeps full scale and slides 2.6 down into the
            // ground over 8 ticks.
            if (age == T_SINK) { dy = -2.6; applySakura(8); sfx(world, origin, Sfx.SAKURA_SINK); }
            if (age == T_GONE) { body.method_31472(); upper.method_31472(); fore.method_31472(); }
        }

        /**
         * Rebuilds all three mage parts from puDeg, pfDeg, dy and vis. The forearm is placed at an
         * elbow computed by moving UPPER_LEN along the upper arm's pitch direction from the
         * shoulder, so the two arm parts stay joined at every pose.
         */
        void applySakura(int dur) {
            if (body == null || !body.method_5805()) return;
            float s = vis ? S : 0.001f; Vector3f sc = new Vector3f(s, s, s); double lat = -0.34375, shY = 1.375 + dy;
            update(body, xf(loc(lat, 1.5 + dy, -BACK), rotY(), sc), dur);
            Vector3f shoulder = loc(0, shY, -BACK); update(upper, xf(shoulder, rotArm(puDeg), sc), dur);
            double pu = Math.toRadians(puDeg);
            Vector3f elbow = new Vector3f(shoulder).add(dir(pu).mul((float) UPPER_LEN));
            update(fore, xf(elbow, rotArm(pfDeg), sc), dur);
        }

        /**
         * Unit direction in the victim's vertical plane: forward scaled by the cosine of the
         * pitch, plus the sine of the pitch upward.
         */
        Vector3f dir(double pitchRad) { return new Vector3f(forward).mul((float) Math.cos(pitchRad)).add(0, (float) Math.sin(pitchRad), 0); }
        /**
         * Fixed palm position for the cast pose, ignoring dy and the current pose. It works out to
         * about 1.05 forward of the shoulder and 1.525 high, so the orb floats roughly 0.1 behind
         * the victim's position.
         */
        Vector3f handPos() {
            double pu = Math.toRadians(POSE_CAST[0]), pf = Math.toRadians(POSE_CAST[1]);
            Vector3f shoulder = loc(0, 1.375, -BACK);
            Vector3f elbow = new Vector3f(shoulder).add(dir(pu).mul((float) UPPER_LEN));
            return new Vector3f(elbow).add(dir(pf).mul(0.68625f));
        }

        // ================= the dark orb (at the palms) =================
        void stepOrb() {
            Vector3f hand = handPos();
            // The pattern used throughout is a snap with duration 0 to a small size, then on the
            // next tick a blend outward.
            if (age == T_ORB) update(orb, xf(hand, new Quaternionf(), new Vector3f(0.2f, 0.2f, 0.2f)), 0);
            if (age == T_ORB + 1) update(orb, xf(hand, new Quaternionf().rotationZ(1f), new Vector3f(1.5f, 1.5f, 1.5f)), 10);
            if (age > T_BIND && age < T_PULL && age % 2 == 0) {
                // Pulses between 1.3 and 1.7 on even ticks from 38 to 44.
                float p = 1.5f + 0.2f * (float) Math.sin(age * 0.9);
                update(orb, xf(hand, new Quaternionf().rotationZ(age * 0.3f), new Vector3f(p, p, p)), 2);
            }
            if (age == T_PULL) update(orb, xf(hand, new Quaternionf(), new Vector3f(0.001f, 0.001f, 0.001f)), 4);
            // At age 58 the orb jumps to the victim's centre and then bursts to 4.2, timed one
            // tick ahead of the swallow.
            if (age == T_SWALLOW - 2) update(orb, xf(loc(0, 1.2, 0), new Quaternionf(), new Vector3f(0.3f, 0.3f, 0.3f)), 0);
            if (age == T_SWALLOW - 1) update(orb, xf(loc(0, 1.2, 0), new Quaternionf().rotationZ(0.6f), new Vector3f(4.2f, 4.2f, 4.2f)), 3);
            if (age == T_SWALLOW + 3) update(orb, xf(loc(0, 1.2, 0), new Quaternionf(), new Vector3f(0.001f, 0.001f, 0.001f)), 4);
            // With a count of 0, the offset arguments act as this particle's velocity: a mostly
            // upward drift from the palm.
            if (age >= T_ORB && age < T_PULL && age % 2 == 0) { class_243 w = origin.method_1031(hand.x, hand.y, hand.z); world.method_14199(MIASMA, w.field_1352, w.field_1351, w.field_1350, 0, (RNG.nextDouble() - 0.5) * 0.4, 0.2, (RNG.nextDouble() - 0.5) * 0.4, 0.2); }
        }

        // ================= ground tendrils (ring around pool) =================
        void stepTendrils() {
            if (age == T_GROUND) sfx(world, origin, Sfx.TENDRILS);
            // Runs on even ticks from 26 to 64. Each pose blends over 2 ticks, covering the gap to
            // the next update.
            if (age >= T_GROUND && age < T_GONE - 8 && age % 2 == 0) {
                for (int i = 0; i < TENDRILS_GROUND; i++) {
                    float grow = ease(clamp((age - T_GROUND) / 8f));
                    // After T_PULL, the length falls to 8% over 15 ticks. At age 61 shrink is 1 -
                    // 0.92 = 0.08.
                    float shrink = (age >= T_PULL) ? (1f - ease(clamp((age - T_PULL) / 15f)) * 0.92f) : 1f;
                    // Kept at 0.05 or more, so a tendril never collapses to zero size.
                    float len = gLen[i] * grow * shrink; if (len < 0.05f) len = 0.05f;
                    // The ring turns 0.03 rad per tick and tightens from a radius of 1.0 to 0.75
                    // between ages 36 and 42, then to 0.5 by age 61. clamp zeroes the terms before
                    // they start.
                    double a = gAng[i] + age * 0.03, rad = 1.0 - 0.25 * ease(clamp((age - 36) / 6f)) - ((age >= T_PULL) ? 0.25 * ease(clamp((age - 46) / 15f)) : 0);
                    Vector3f root = new Vector3f((float)(Math.cos(a) * rad), 0f, (float)(Math.sin(a) * rad));
                    // convergent lean toward the pool + wander
                    Vector3f d = new Vector3f((float)(-Math.cos(a) * 0.55 + Math.sin(age * 0.35 + i) * 0.10), 1f, (float)(-Math.sin(a) * 0.55 + Math.cos(age * 0.31 + i) * 0.10)).normalize();
                    poseTendril(ground[i], root, d, len, gRoll[i] + age * 0.15f, 2);
                }
            }
            // BACK TENDRILS: reach for the victim, pull it down, retract after the swallow
            if (age >= T_LASH && age < T_GONE - 8 && age % 2 == 0) {
                for (int i = 0; i < TENDRILS_BACK; i++) {
                    // Alternating sides with a growing spread: -0.22, +0.22, -0.32 and +0.32 for i
                    // = 0 to 3.
                    double lat = (i % 2 == 0 ? -1 : 1) * (0.22 + 0.1 * (i / 2));
                    Vector3f root = loc(lat, 1.25 + 0.15 * i + dy, -BACK - 0.18);
                    double pullY = (age >= T_PULL) ? -0.9 * ease(clamp((age - T_PULL) / 14f)) : 0;
                    double tgtY = bTargetY[i] + vLift + pullY;
                    // Each target sits on the opposite side at 0.4 of the root's offset, plus a
                    // ±0.1 sway, so the tendrils cross over the victim.
                    Vector3f tgt = loc(Math.sin(age * 0.3 + i) * 0.1 - lat * 0.4, tgtY, 0.05);
                    Vector3f d = new Vector3f(tgt).sub(root); float dist = d.length(); d.normalize();
                    float grow = ease(clamp((age - T_LASH) / 6f));
                    float retr = (age >= T_RETRACT) ? 1f - ease(clamp((age - T_RETRACT) / 4f)) : 1f;
                    // Overshoots the target by 0.35 so the tip wraps past it. retr reaches 0.5 at
                    // age 64, the last posed tick before removal at T_SINK.
                    float len = Math.max(0.05f, (dist + 0.35f) * grow * retr);
                    poseTendril(back[i], root, d, len, bRoll[i] + age * 0.2f, 2);
                }
            }
            if (age == T_SINK) { for (class_8113.class_8122 t : ground) t.method_31472(); for (class_8113.class_8122 t : back) t.method_31472(); }
        }

        /**
         * Maps a unit-length model onto the segment from root along d. It rotates +Y onto d, rolls
         * it about its own axis, and offsets the centre by half the scaled length (1.5 × sy).
         * Width grows from 0.55 to 0.9, reaching 0.9 once len is 2.
         */
        void poseTendril(class_8113.class_8122 e, Vector3f root, Vector3f d, float len, float roll, int dur) {
            // model is ~3 long along y; width tapers with length
            float sy = len / 3f; float sw = 0.55f + 0.35f * Math.min(1f, len / 2f);
            Quaternionf q = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), d).rotateY(roll);
            Vector3f t = new Vector3f(root).add(new Vector3f(d).mul(1.5f * sy));
            update(e, xf(t, q, new Vector3f(sw, sy, sw)), dur);
        }

        // ================= the victim clone =================
        void stepVictim() {
            if (clone == null || !clone.method_5805()) return;
            // Pins the clone onto the origin once, so the lift below is measured from ground
            // level.
            if (age == 0) clone.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
            if (age >= T_BIND && age < T_PULL) {            // lifted + held by the tendrils
                // vLift rises to 0.55 over 8 ticks, while the jitter grows from 0.02 to 0.038 by
                // age 45.
                vLift = 0.55 * ease(clamp((age - T_BIND) / 8f));
                double j = 0.02 + 0.02 * (age - T_BIND) / 10.0;
                clone.method_5814(origin.field_1352 + (RNG.nextDouble() - 0.5) * j, origin.field_1351 + vLift, origin.field_1350 + (RNG.nextDouble() - 0.5) * j);
            }
            if (age >= T_PULL && age < T_SWALLOW) {         // dragged down into the pool
                double eased = ease(clamp((age - T_PULL) / 14f));
                // vLift falls from 0.55 toward -2.35, taking the clone below the ground.
                vLift = 0.55 - 2.9 * eased;
                clone.method_5814(origin.field_1352 + (RNG.nextDouble() - 0.5) * 0.015, origin.field_1351 + vLift, origin.field_1350 + (RNG.nextDouble() - 0.5) * 0.015);
            }
            // hurt animation on each tug
            if (age == T_BIND + 2 || age == T_BIND + 6 || age == T_PULL + 2 || age == T_PULL + 8)
                world.method_8421(clone, (byte) 2);
            if (age == T_SWALLOW) {                        // swallowed: flash, burst, gone
                sfx(world, origin, Sfx.SWALLOW);
                class_243 c = origin.method_1031(0, 0.3, 0);
                world.method_14199(class_2398.field_11233, c.field_1352, c.field_1351, c.field_1350, 60, 0.6, 0.3, 0.6, 0.12);
                world.method_14199(SHADOW, c.field_1352, c.field_1351, c.field_1350, 90, 0.6, 0.5, 0.6, 0.25);
                world.method_14199(BLOOD, c.field_1352, c.field_1351, c.field_1350, 70, 0.6, 0.6, 0.6, 0.3);
                world.method_14199(MIASMA, c.field_1352, c.field_1351, c.field_1350, 70, 0.8, 0.7, 0.8, 0.3);
                world.method_14199(class_2398.field_22248, c.field_1352, c.field_1351 + 0.5, c.field_1350, 50, 1.0, 0.8, 1.0, 0.1);
                world.method_14199(class_2398.field_11237, c.field_1352, c.field_1351, c.field_1350, 22, 0.7, 0.4, 0.7, 0.07);
                world.method_14199(class_2398.field_17909, c.field_1352, c.field_1351 + 0.8, c.field_1350, 1, 0, 0, 0, 0);
                ring(SHADOW, origin, 1.0, 50); ring(BLOOD, origin, 1.5, 40);
                if (clone.method_5805()) clone.method_31472();
            }
        }

        // ================= ambient miasma/mood =================
        void stepAmbient() {
            // Every third tick up to 46, five particles rise with count 0 from random points
            // within 1.7 of the origin.
            if (age <= T_PULL && age % 3 == 0) for (int i = 0; i < 5; i++) {
                double an = RNG.nextDouble() * Math.PI * 2, rd = RNG.nextDouble() * 1.7;
                class_2394 fx = i % 2 == 0 ? MIASMA : SHADOW;
                world.method_14199(fx, origin.field_1352 + Math.cos(an) * rd, origin.field_1351 + 0.1, origin.field_1350 + Math.sin(an) * rd, 0, 0, 0.3 + RNG.nextDouble() * 0.6, 0, 0.1);
            }
            if (age % 4 == 0 && age < T_GONE - 2) world.method_14199(class_2398.field_22446, origin.field_1352 + (RNG.nextDouble() - 0.5) * 2.2, origin.field_1351 + 0.9 + RNG.nextDouble(), origin.field_1350 + (RNG.nextDouble() - 0.5) * 2.2, 1, 0, 0, 0, 0);
            if (age >= T_PULL && age < T_SWALLOW && age % 2 == 0) world.method_14199(SHADOW, origin.field_1352, origin.field_1351 + 0.15, origin.field_1350, 6, 0.7, 0.05, 0.7, 0.05);
            if (age >= T_RISE && age <= T_RAISE && age % 2 == 0) world.method_14199(class_2398.field_11233, origin.field_1352 - forward.x * BACK, origin.field_1351 + 0.6, origin.field_1350 - forward.z * BACK, 6, 0.3, 0.5, 0.3, 0.03);
        }

        void ring(class_2394 fx, class_243 at, double speed, int n) {
            // n particles evenly spaced in angle and pushed outward at speed, with a small random
            // upward push.
            for (int i = 0; i < n; i++) { double an = i * Math.PI * 2 / n; world.method_14199(fx, at.field_1352, at.field_1351 + 0.15, at.field_1350, 0, Math.cos(an) * speed, 0.05 + RNG.nextDouble() * 0.1, Math.sin(an) * speed, 0.4); }
        }
        void ring(class_2394 fx, Vector3f at, double speed, int n) { ring(fx, origin.method_1031(at.x, at.y, at.z), speed, n); }

        /**
         * Converts a local offset (lateral, up, along facing) into a world offset. At yaw 0,
         * loc(0, 1.375, -1.15) is (0, 1.375, -1.15).
         */
        Vector3f loc(double lx, double ly, double lz) {
            return new Vector3f((float) (right.x * lx + forward.x * lz), (float) ly, (float) (right.z * lx + forward.z * lz));
        }
        Quaternionf rotY() { return new Quaternionf().rotationY(theta); }
        Quaternionf rotArm(double pitchDeg) { return new Quaternionf().rotationY(theta).rotateX((float) Math.toRadians(pitchDeg)); }

        /**
         * Creates one display entity with its item, position, transform, an optional billboard
         * mode (used only by the orb), a name tag and an optional brightness override, then adds it to the
         * world.
         */
        class_8113.class_8122 spawn(class_1792 item, class_243 pos, class_4590 st, boolean bright, boolean billboard) {
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(pos.field_1352, pos.field_1351, pos.field_1350); d.method_48849(st);
            if (billboard) d.method_48847(class_8113.class_8114.field_42409);
            d.method_5780("killeffect_dark_sakura");
            if (bright) fullbright(d);
            world.method_8649(d); return d;
        }
        void cleanup() {
            if (pool != null) pool.method_31472(); if (body != null) body.method_31472(); if (upper != null) upper.method_31472();
            if (fore != null) fore.method_31472(); if (orb != null) orb.method_31472();
            for (class_8113.class_8122 d : back) if (d != null) d.method_31472();
            for (class_8113.class_8122 d : ground) if (d != null) d.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }

    /**
     * Dust colours and sizes shared by all instances.
     */
    private static final class_2390 SHADOW = new class_2390(new Vector3f(0.04f, 0.0f, 0.06f), 1.8f);
    private static final class_2390 BLOOD = new class_2390(new Vector3f(0.80f, 0.04f, 0.18f), 1.2f);
    private static final class_5743 MIASMA = new class_5743(new Vector3f(0.06f, 0.0f, 0.10f), new Vector3f(0.7f, 0.03f, 0.2f), 1.6f);

    // ================= plumbing =================
    private static class_4590 xf(Vector3f t, Quaternionf rot, Vector3f scale) {
        return new class_4590(t, rot, scale, new Quaternionf());
    }
    /**
     * Skips null or failed method_5805 entities, so late calls after removal do nothing. dur is
     * the blend length in ticks, and 0 gives a jump.
     */
    private static void update(class_8113.class_8122 e, class_4590 st, int dur) {
        if (e == null || !e.method_5805()) return;
        e.method_48849(st); e.method_52524(dur); e.method_52525(0);
    }
    private static void fullbright(class_8113.class_8122 d) {
        try {
            class_2487 n = new class_2487();
            // Writes the entity out, adds the brightness compound and reads it back, so the other
            // saved fields are kept. This runs before the entity is added to the world.
            d.method_5647(n);                               // "brightness":{block,sky} overrides item/world light
            class_2487 b = new class_2487();
            b.method_10569("block", 15); b.method_10569("sky", 15);
            n.method_10566("brightness", b);
            d.method_5651(n);
        } catch (Throwable ignored) {}
    }
    /**
     * Looks at the block containing the point 0.2 above pos and up to two blocks below it,
     * stopping at the world's bottom. It returns the first block whose top face passes
     * method_26206. For example, a death at y 64.0 that finds block 63 gives a ground height of
     * 64; if nothing matches, the death height is used.
     */
    private static class_2338 findGround(class_3218 w, class_243 pos) {
        class_2338 c = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
        for (int dy = 0; dy <= 2; dy++) {
            class_2338 b = c.method_10087(dy); if (b.method_10264() < w.method_31607()) break;
            class_2680 s = w.method_8320(b);
            if (s.method_26206(w, b, class_2350.field_11036)) return b;
        }
        return null;
    }

    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    public static void tick() {
        // An exception in one instance only ends that instance; the others keep running.
        for (Instance inst : ACTIVE) {
            try { if (inst.tick()) ACTIVE.remove(inst); }
            catch (Exception e) { inst.cleanup(); ACTIVE.remove(inst); }
        }
    }

    public static void restoreAll() {
        // Clears every instance's entities, including live clones, before emptying the list.
        for (Instance inst : ACTIVE) inst.cleanup();
        ACTIVE.clear();
    }
}

/*
 * Runs a scripted four-second kill animation on the server: play() queues an Instance, each call
 * to the static tick() advances every queued Instance by one frame, and restoreAll() tears them
 * all down. An Instance spawns ten display entities at tiny scale up front, then its step methods
 * read one shared age counter against the T_ timeline and rewrite those entities' transforms while
 * emitting particles. The knight's arm is posed by forward kinematics in a knight-local frame
 * (right, forward, up) that loc() converts to world offsets. Timing is counted in calls to tick(),
 * so the tick constants only hold if it is called once per server tick.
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
 * <h1>Saber Alter Execution</h1>
 * Server-side procedural animator for the Saber Alter kill effect. Every visible part is an item display
 * entity (items {@code SA_*}); each tick this instance computes display transforms (a pitch angle per arm
 * segment + rigid chain FK) for the knight pose, while the beam fires along a straight path.
 */
public final class SaberAlterEffect {
    private SaberAlterEffect() {}

    /**
     * Age at which tick() ends the instance and removes everything; at 20 calls per second this
     * gives the 4.0 s noted.
     */
    private static final int TOTAL = 80;                 // 4.0 s
    private static final double DIST = 6.0;             // knight distance in front of the victim
    private static final float S = 1.0F;                 // knight part scale
    private static final float SWORD_SCALE = 1.35F;
    /**
     * Requested beam length in blocks; setBeam divides it by 3 to get the z scale, so 32 becomes
     * about 10.67.
     */
    private static final float BEAM_LENGTH = 32.0F;
    private static final float BEAM_WIDTH = 1.0F;
    private static final double BEAM_Y = 1.15;
    private static final boolean FULLBRIGHT = true;

    // ── Timeline (ticks) ───────────────────────────────────────────────────────
    private static final int T_CIRCLE      = 0;
    private static final int T_APPEAR      = 6;
    private static final int T_RAISE       = 16;  // arm raise starts
    private static final int T_CHARGE      = 20;
    private static final int T_ORB         = 28;
    private static final int T_HOLD        = 32;
    private static final int T_SLASH       = 40;
    private static final int T_FIRE        = 43;
    private static final int T_HIT         = 45;
    private static final int T_BEAM_THIN   = 62; // beam thins out
    private static final int T_BEAM_GONE   = 70; // beam off
    private static final int T_VANISH      = 72; // knight poof
    private static final int T_CIRCLE_GONE = 74;

    // ── Arm poses {upper arm pitch, forearm pitch} in degrees ─────────────────
    private static final double[] POSE_IDLE  = {-80.0, -20.0};
    /**
     * Raised pose reached at T_RAISE; the constructor feeds it to chain() to find where the charge
     * orb sits.
     */
    private static final double[] POSE_RAISE = {55.0, 100.0};
    private static final double[] POSE_SLASH = {-10.0, -8.0};
    private static final double SH_X = 13.5;
    private static final double SH_Y = 6.0;
    /**
     * Shoulder-to-elbow and elbow-to-hand lengths, multiplied by S in both applyKnight and chain
     * so the two stay in step.
     */
    private static final double UPPER_LEN = 0.375;
    private static final double HAND_LEN = 0.40625;
    /**
     * Extra reach from hand to sword tip, used only by chain() to place the orb and the beam
     * muzzle; it is not multiplied by S.
     */
    private static final double TIP_LEN = 2.025000035762787;

    public enum Sfx {
        CIRCLE_OPEN,  // both magic circles open
        APPEAR,       // knight appears
        RAISE,        // arm raised, ready stance
        CHARGE,       // sword charges, light gathers at the tip
        SLASH,        // knight swings
        FIRE,         // beam fires from the sword tip
        HIT,          // victim erased
        FADE_OUT      // knight lowers the sword, beam fades
    }
    private static void sfx(class_3218 w, class_243 at, Sfx s) {
    }

    // ── Live state ─────────────────────────────────────────────────────────────
    private static final Random RNG = new Random();
    /**
     * Copy-on-write list, so the static tick() loop walks a snapshot and removing the current
     * instance does not disturb it.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * Dust colours shared by every particle burst: DARK and CRIM are single-colour, TRANS blends
     * from its first colour to its second.
     */
    private static final class_2390 DARK = new class_2390(new Vector3f(0.05f, 0.00f, 0.08f), 1.7f);
    private static final class_2390 CRIM = new class_2390(new Vector3f(0.88f, 0.05f, 0.14f), 1.25f);
    private static final class_5743 TRANS =
            new class_5743(new Vector3f(0.10f, 0f, 0.12f), new Vector3f(0.95f, 0.05f, 0.20f), 1.6f);

    /**
     * Only queues the effect; nothing is spawned on screen until the Instance constructor runs
     * here, and nothing moves until the next tick().
     */
    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    /**
     * An instance leaves the list either when its own tick() reports it has finished or when it
     * throws; in the throwing case cleanup() runs first so no entities are left behind.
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

    /**
     * Removes every part and clone of every running effect right away, whatever its age, then
     * empties the list.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /** One running effect. */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 victim;       // clone position on the ground
        final class_243 anchor;       // knight spawn point (6 blocks in front of the victim)
        final Vector3f forward;
        final Vector3f right;
        /**
         * Yaw in radians applied to every knight part; e.g. clone yaw 0 gives forward (0,0,-1) and
         * theta = atan2(0,1)+π = π, matching sin π = 0, cos π = -1.
         */
        final float theta;            // display yaw along forward: forward = (sin θ, cos θ)

        /**
         * The ten display entities spawned once in the constructor; steps only update them or
         * remove them.
         */
        class_8113.class_8122 circle, target, body, upper, fore, sword, orb, beam, trench, slash;

        /**
         * Starts at -1 so the first tick() raises it to 0 and the age-0 events fire on that first
         * call.
         */
        int age = -1;
        double puDeg = POSE_IDLE[0], pfDeg = POSE_IDLE[1];
        /**
         * Knight parts start this far back along -forward and at 0.001 scale; T_APPEAR sets it to
         * 0 and moves them forward while they grow.
         */
        double backExtra = 0.6;          // tz offset along -forward before the knight appears
        boolean vis = false, charged = false;
        double jx, jz;                   // charge-panic shake (knight-local)
        /**
         * Sword-tip {height, forward} for the raised pose; stepOrb uses it both as a local offset
         * and to build the particle target in world space.
         */
        double[] tip = new double[2];    // {ty, tz} — sword-tip local offset (for the orb)

        /**
         * Places the effect: the victim spot is the clone's x/z (or the death point's) on top of
         * the ground block, and the knight stands DIST blocks out along the clone's facing.
         */
        Instance(class_3218 w, class_243 death, CompanionEntity clone) {
            this.world = w;
            this.clone = clone;
            class_2338 ground = SaberAlterEffect.findGround(w, death);
            // One block above the found ground block is the standing height; if no ground is found
            // the raw death height is used.
            double gy = ground != null ? ground.method_10264() + 1.0 : death.field_1351;
            double vx = clone != null ? clone.method_23317() : death.field_1352, vz = clone != null ? clone.method_23321() : death.field_1350;
            victim = new class_243(vx, gy, vz);
            double yr = Math.toRadians(clone != null ? clone.method_36454() : 0.0);
            // Facing vector from the yaw in degrees; e.g. yaw 90 gives (-1, 0), so the anchor is 6
            // blocks toward -x of the victim.
            double fx = -Math.sin(yr), fz = Math.cos(yr);
            anchor = new class_243(vx + fx * DIST, gy, vz + fz * DIST);
            // The knight looks back at the victim, so forward is the negated facing and right is
            // forward turned 90° about Y.
            forward = new Vector3f((float) -fx, 0f, (float) -fz);          // knight basis — faces victim
            right = new Vector3f(-forward.z, 0f, forward.x);
            theta = (float) (Math.atan2(-forward.x, -forward.z) + Math.PI);
            // Computed once at raise pose; the tremor's ±1° changes are not fed back into the
            // orb's position.
            tip = chain(POSE_RAISE[0], POSE_RAISE[1])[2];

            // Near-zero scale hides a part while keeping it spawned; all later reveals work by
            // scaling it up.
            Vector3f Z = new Vector3f(0.001f, 0.001f, 0.001f);
            // Magic circles on the ground.
            circle = spawn(ModItems.SA_CIRCLE, anchor.method_1031(0, 0.03, 0),
                    SaberAlterEffect.xf(new Vector3f(), new Quaternionf(), new Vector3f(0.2f, 1f, 0.2f)), true, false); // caster side
            target = spawn(ModItems.SA_CIRCLE, victim.method_1031(0, 0.04, 0),
                    SaberAlterEffect.xf(new Vector3f(), new Quaternionf(), new Vector3f(0.1f, 1f, 0.1f)), true, false); // victim side

            // Rigid knight parts, hidden at tiny scale and set back along -forward until they appear.
            body  = spawn(ModItems.SA_BODY,  anchor, SaberAlterEffect.xf(loc(-0.34375, 1.5, -backExtra), rotY(), Z), true, false);
            upper = spawn(ModItems.SA_UPPER, anchor, SaberAlterEffect.xf(loc( 0, 1.375, -backExtra), rotY(), Z), true, false);
            fore  = spawn(ModItems.SA_FORE,  anchor, SaberAlterEffect.xf(loc( 0, 1.000, -backExtra), rotY(), Z), true, false);
            sword = spawn(ModItems.SA_SWORD, anchor, SaberAlterEffect.xf(loc( 0, 0.800, -backExtra), rotY(), Z), true, false);
            orb   = spawn(ModItems.SA_ORB,   anchor, SaberAlterEffect.xf(new Vector3f(), new Quaternionf(), Z), true, true);  // billboard

            beam   = spawn(ModItems.SA_BEAM,   anchor, SaberAlterEffect.xf(new Vector3f(), new Quaternionf(), Z), true, false);
            trench = spawn(ModItems.SA_TRENCH, anchor.method_1031(0, 0.04, 0), SaberAlterEffect.xf(new Vector3f(), new Quaternionf(), Z), true, false);
            slash  = spawn(ModItems.SA_SLASH,  anchor, SaberAlterEffect.xf(new Vector3f(), new Quaternionf(), Z), true, true);  // billboard
        }

        /**
         * Returns true once the instance has finished and cleaned up. The steps run in a fixed
         * order each tick, all reading the same age.
         */
        boolean tick() {
            age++;
            // When this check on the world's server fails, the effect is ended early rather than
            // stepped.
            if (!world.method_8503().method_3806()) { cleanup(); return true; }
            stepCircles(); stepKnight(); stepOrb(); stepFire(); stepVictim(); stepAmbient();
            // Checked after the steps, so the last frame at age 80 is still drawn before
            // cleanup().
            if (age >= TOTAL) { cleanup(); return true; }
            return false;
        }

// ── circles ──────────────────────────────────────────────────────────────
        void stepCircles() {
            if (age == T_CIRCLE) SaberAlterEffect.sfx(world, anchor, Sfx.CIRCLE_OPEN);
            // Both circles are only re-posed on even ages, with a 2-tick transition to cover the
            // skipped tick.
            if (age <= T_CIRCLE_GONE && age % 2 == 0) {
                // Caster circle: open, spin up, collapse at the end. Target circle: open, shrink after the hit.
                float spin = 0.05f * age + 0.002f * age * age;
                // Caster circle opens from 0.2 to 1 over 8 ticks (age 4 gives 0.6), and from age
                // 66 it shrinks by 1/8 per tick (age 70 gives 0.5), clamped at 0.001.
                float s = age < 8 ? 0.2f + 0.8f * age / 8f : 1f;
                if (age >= 66) s = Math.max(0.001f, 1f - (age - 66) / 8f);
                SaberAlterEffect.update(circle, SaberAlterEffect.xf(new Vector3f(), rotY(spin), new Vector3f(s * 1.15f, 1f, s * 1.15f)), 2);
                // Target circle grows to 0.6 by age 10, and once the victim is hit at 45 it scales
                // down, e.g. 0.3 at age 48 and 0.001 from 51.
                float ts = (age < 10 ? 0.1f + 0.5f * age / 10f : 0.6f)
                        * (age >= 45 ? Math.max(0.001f, 1f - (age - 45) / 6f) : 1f);
                SaberAlterEffect.update(target, SaberAlterEffect.xf(new Vector3f(), rotY(-spin * 1.4f), new Vector3f(ts, 1f, ts)), 2);
            }
            // Age 53, two ticks after the target circle has reached its minimum size.
            if (age == T_CIRCLE_GONE - 21) target.method_31472();
            // Runs on every age from 74, so the caster circle is removed again on each later tick.
            if (age >= 74) circle.method_31472();
        }

// ── knight ───────────────────────────────────────────────────────────────
        void stepKnight() {
            // A 10-tick transition both grows the parts from 0.001 and slides them in from
            // backExtra 0.6 to 0.
            if (age == T_APPEAR) { vis = true; backExtra = 0; applyKnight(10); SaberAlterEffect.sfx(world, anchor, Sfx.APPEAR); }
            if (age == 9)  smokeRing(anchor, 40);
            // Zero-length transitions toggle scale instantly, making the knight blink out on 9,
            // 11, 12 and back on 10 and 13.
            if (age == 9 || age == 11 || age == 12) { vis = false; applyKnight(0); }
            if (age == 10 || age == 13)             { vis = true;  applyKnight(0); }
            // Arm swings to the raised pose over 14 ticks.
            if (age == T_RAISE)  { puDeg = POSE_RAISE[0]; pfDeg = POSE_RAISE[1]; applyKnight(14); SaberAlterEffect.sfx(world, anchor, Sfx.RAISE); }
            // Swapping the sword's item at T_CHARGE is the only change to the sword's look; its
            // transform is untouched here.
            if (age == T_CHARGE) { charged = true; sword.method_48897(new class_1799(ModItems.SA_SWORD_CHARGED)); SaberAlterEffect.sfx(world, anchor, Sfx.CHARGE); }
            // Ages 32–39: each tick both joints move by the same random k in [-1, 1) degrees and
            // the body by up to ±0.01 blocks, with 1-tick transitions.
            if (age >= T_HOLD && age < T_SLASH) {          // charge-panic micro-tremor
                double k = (RNG.nextDouble() - 0.5) * 2.0;
                jx = (RNG.nextDouble() - 0.5) * 0.02;
                jz = (RNG.nextDouble() - 0.5) * 0.02;
                puDeg = POSE_RAISE[0] + k; pfDeg = POSE_RAISE[1] + k;
                applyKnight(1);
            }
            // Slash pose reached in 3 ticks and the shake offsets are cleared so the swing starts
            // from the exact anchor.
            if (age == T_SLASH) { jx = jz = 0; puDeg = POSE_SLASH[0]; pfDeg = POSE_SLASH[1]; applyKnight(3); SaberAlterEffect.sfx(world, anchor, Sfx.SLASH); }
            // At T_BEAM_THIN the arm returns to the idle pose over 6 ticks.
            if (age == T_BEAM_THIN) { puDeg = POSE_IDLE[0]; pfDeg = POSE_IDLE[1]; applyKnight(6); SaberAlterEffect.sfx(world, anchor, Sfx.FADE_OUT); }
            if (age == 68 || age == 70) { vis = false; applyKnight(0); }
            if (age == 69 || age == 71) { vis = true;  applyKnight(0); }
            // Parts are removed here rather than hidden, so later applyKnight calls bail out on
            // the body check.
            if (age == T_VANISH) {
                smokeRing(anchor, 50);
                body.method_31472(); upper.method_31472(); fore.method_31472(); sword.method_31472();
            }
        }

        /**
         * Rebuilds all four knight transforms from puDeg, pfDeg, vis, backExtra and the shake; dur
         * is the transition length handed to update().
         */
        void applyKnight(int dur) {
            // The body stands in for the whole knight: once it is gone none of the parts are
            // updated.
            if (body == null || !body.method_5805()) return;
            // Hidden parts go to 0.001 rather than 0 so they stay in place and can scale back up.
            float s = vis ? S : 0.001f; Vector3f sc = new Vector3f(s, s, s);
            double lat = -0.34375, shY = 1.375, back = backExtra;
            Vector3f tb = loc(lat, 1.5, -back).add(jxw(), 0, jzw());
            SaberAlterEffect.update(body, SaberAlterEffect.xf(tb, rotY(), sc), dur);
            Vector3f sh = loc(0, shY, -back).add(jxw(), 0, jzw());
            SaberAlterEffect.update(upper, SaberAlterEffect.xf(sh, rotArm(puDeg), sc), dur);
            double pu = Math.toRadians(puDeg), pf = Math.toRadians(pfDeg);
            // Elbow = shoulder + UPPER_LEN along the upper-arm pitch, the same maths as chain()
            // but in world-axis offsets; e.g. 55° lifts it about 0.31 and moves it 0.22 forward.
            Vector3f elbow = new Vector3f(sh).add(dir(pu).mul((float) (UPPER_LEN * S)));
            SaberAlterEffect.update(fore, SaberAlterEffect.xf(elbow, rotArm(pfDeg), sc), dur);
            // Hand = elbow + HAND_LEN along the forearm pitch; the sword is rooted here with the
            // forearm's rotation so it continues the forearm line.
            Vector3f hand = new Vector3f(elbow).add(dir(pf).mul((float) (HAND_LEN * S)));
            float ss = vis ? SWORD_SCALE : 0.001f;
            SaberAlterEffect.update(sword, SaberAlterEffect.xf(hand, rotArm(pfDeg), new Vector3f(ss, ss, ss)), dur);
        }

        /**
         * Turns the knight-local shake (jx along right, jz along forward) into world x and z.
         */
        float jxw() { return (float) (jx * right.x + jz * forward.x); }   // world-frame shake x
        float jzw() { return (float) (jx * right.z + jz * forward.z); }

        /**
         * Unit length because forward is horizontal and unit; e.g. 90° points straight up, 0°
         * along forward.
         */
        Vector3f dir(double pitchRad) {                 // unit vector: forward·cos + Y·sin
            return new Vector3f(forward).mul((float) Math.cos(pitchRad)).add(0, (float) Math.sin(pitchRad), 0);
        }

        /**
         * Forward kinematics in the knight's vertical plane from the shoulder height 1.375. Raise
         * pose {55,100} gives about elbow (1.68, 0.22), hand (2.08, 0.15), tip (4.08, -0.21).
         */
        double[][] chain(double puD, double pfD) {      // {elbow(y,z), hand(y,z), tip(y,z)} anchor-relative
            double pu = Math.toRadians(puD), pf = Math.toRadians(pfD);
            double sy = 1.375;
            double ey = sy + Math.sin(pu) * UPPER_LEN * S, ez = Math.cos(pu) * UPPER_LEN * S;
            double hy = ey + Math.sin(pf) * HAND_LEN * S, hz = ez + Math.cos(pf) * HAND_LEN * S;
            double ty = hy + Math.sin(pf) * TIP_LEN, tz = hz + Math.cos(pf) * TIP_LEN;
            return new double[][]{{ey, ez}, {hy, hz}, {ty, tz}};
        }

// ── orb ──────────────────────────────────────────────────────────────────
        void stepOrb() {
            // World-space sword tip, used as the target for charge particles.
            class_243 tw = anchor.method_1031(forward.x * tip[1], tip[0], forward.z * tip[1]);
            // At T_ORB the orb snaps to 0.2 at the tip, then the next tick grows to 2.8 and turns
            // 1 rad about Z over 12 ticks.
            if (age == T_ORB) SaberAlterEffect.update(orb, SaberAlterEffect.xf(loc(0, tip[0], tip[1]), new Quaternionf(), new Vector3f(0.2f, 0.2f, 0.2f)), 0);
            if (age == T_ORB + 1) SaberAlterEffect.update(orb, SaberAlterEffect.xf(loc(0, tip[0], tip[1]), new Quaternionf().rotationZ(1.0f), new Vector3f(2.8f, 2.8f, 2.8f)), 12);
            if (age == T_SLASH) SaberAlterEffect.update(orb, SaberAlterEffect.xf(loc(0, tip[0], tip[1]), new Quaternionf(), new Vector3f(0.001f, 0.001f, 0.001f)), 3);      // swing collapse
            // charge-channel particles gathering inward on the sword tip
            if (age >= T_CHARGE && age < T_SLASH && age % 1 == 0) {
                // Ages 20–39, three dust particles a tick start on a ring 1.6–2.8 blocks out and
                // ±1.2 high; count 0 makes the offset arguments a velocity, here 14% of the way
                // back to the tip.
                for (int i = 0; i < 3; i++) {
                    double ang = RNG.nextDouble() * Math.PI * 2, rad = 1.6 + RNG.nextDouble() * 1.2, h = (RNG.nextDouble() - 0.5) * 2.4;
                    double px = tw.field_1352 + Math.cos(ang) * rad, py = tw.field_1351 + h, pz = tw.field_1350 + Math.sin(ang) * rad;
                    class_2394 fxo = (i == 0) ? SaberAlterEffect.CRIM : SaberAlterEffect.TRANS;
                    world.method_14199(fxo, px, py, pz, 0, (tw.field_1352 - px) * 0.14, (tw.field_1351 - py) * 0.14, (tw.field_1350 - pz) * 0.14, 1);
                }
                // Every third tick adds a small spread-out burst at the tip itself.
                if (age % 3 == 0) world.method_14199(class_2398.field_22248, tw.field_1352, tw.field_1351, tw.field_1350, 6, 0.5, 0.5, 0.5, 0.05);
            }
        }

// ── fire / beam / trench ─────────────────────────────────────────────────
        void stepFire() {
            // Muzzle distance for the slash pose, about 2.78 ahead of the anchor: chain({-10,-8})
            // ends near tip (0.97, 2.78).
            double lz0 = chain(POSE_SLASH[0], POSE_SLASH[1])[2][1];   // muzzle local-z
            // Slash wave — bursts out in front of the knight during the swing (40-45).
            if (age == T_SLASH) SaberAlterEffect.update(slash, SaberAlterEffect.xf(loc(0, 1.5, 1.5), new Quaternionf().rotationZ(0.5f), new Vector3f(2.2f, 2.2f, 2.2f)), 0);
            // The wave flies out from 1.5 to 3.4 blocks and swells to scale 6 in 3 ticks, then at
            // age 45 collapses while moving to 5 blocks.
            if (age == T_SLASH + 1) SaberAlterEffect.update(slash, SaberAlterEffect.xf(loc(0, 1.3, 3.4), new Quaternionf().rotationZ(0.5f), new Vector3f(6f, 6f, 6f)), 3);
            if (age == T_SLASH + 5) SaberAlterEffect.update(slash, SaberAlterEffect.xf(loc(0, 1.3, 5.0), new Quaternionf().rotationZ(0.5f), new Vector3f(0.001f, 0.001f, 0.001f)), 3);
            // The muzzle burst is placed at the beam height 1.15 at distance lz0, and the smoke
            // ring drops 0.95 from there to sit near the ground.
            if (age == T_FIRE) { SaberAlterEffect.sfx(world, anchor, Sfx.FIRE);
                class_243 p = anchor.method_1031(forward.x * lz0, 1.15, forward.z * lz0);
                world.method_14199(class_2398.field_17909, p.field_1352, p.field_1351, p.field_1350, 2, 0.1, 0.1, 0.1, 0);
                world.method_14199(class_2398.field_38908, p.field_1352, p.field_1351, p.field_1350, 1, 0, 0, 0, 0);
                smokeRing(p.method_1031(0, -0.95, 0), 60);
                setBeam(lz0, 0.5f, 0.3f, 0); }
            // Beam starts as a 0.5-block stub with 0 transition, then stretches to full length
            // over 3 ticks on the next tick.
            if (age == T_FIRE + 1) setBeam(lz0, BEAM_LENGTH, BEAM_WIDTH, 3);
            if (age > T_FIRE + 1 && age < T_BEAM_THIN) {
                // Width pulses ±14% around BEAM_WIDTH, e.g. age 50 uses sin(70); beam particles
                // are added only on even ages.
                float w = BEAM_WIDTH * (1f + 0.14f * (float) Math.sin(age * 1.4));
                setBeam(lz0, BEAM_LENGTH, w, 1);
                if (age % 2 == 0) beamParticles(lz0);
            }
            // Thins to 0.05 over 8 ticks, finishing as the beam is removed from age 70.
            if (age == T_BEAM_THIN) setBeam(lz0, BEAM_LENGTH, 0.05f, 8);
            if (age >= T_BEAM_GONE) { beam.method_31472(); }
            // The trench outlives the beam: it widens to 0.55 over 14 ticks at 66 and narrows to
            // 0.15 at 74; lz0 + 16 centres it on the 32-block path.
            if (age == T_BEAM_THIN + 4) SaberAlterEffect.update(trench, SaberAlterEffect.xf(loc(0, 0.04, lz0 + 16), rotY(), new Vector3f(0.55f, 1f, 32f / 3f)), 14);
            if (age == T_BEAM_GONE + 4) SaberAlterEffect.update(trench, SaberAlterEffect.xf(loc(0, 0.04, lz0 + 16), rotY(), new Vector3f(0.15f, 1f, 32f / 3f)), 6);
        }

        /**
         * Places beam and trench centred halfway along a segment that starts at lz0, so the near
         * end stays at the muzzle as len changes.
         */
        void setBeam(double lz0, float len, float w, int dur) {
            // Roll grows 0.45 rad per tick, so each call spins the beam about its own length.
            float roll = age * 0.45f;
            Quaternionf q = new Quaternionf().rotationY(theta).rotateZ(roll);
            SaberAlterEffect.update(beam, SaberAlterEffect.xf(loc(0, 1.15, lz0 + len / 2.0), q, new Vector3f(w, w, len / 3f)), dur);
            // Trench width follows the beam's state: stub (len ≤ 1) 0.3, full-width beam 0.9,
            // thinned beam 0.5.
            float tw = len > 1f ? (w > 0.3f ? 0.90f : 0.50f) : 0.30f;
            SaberAlterEffect.update(trench, SaberAlterEffect.xf(loc(0, 0.04, lz0 + len / 2.0), rotY(), new Vector3f(tw, 1f, len / 3f)), dur);
        }

        /**
         * Twelve particles spread along the beam's length at a random spot on a 0.9–1.8 ring
         * around its axis, pushed outward and slightly forward.
         */
        void beamParticles(double lz0) {
            for (int i = 0; i < 12; i++) {
                double t = lz0 + RNG.nextDouble() * BEAM_LENGTH;
                double ang = RNG.nextDouble() * Math.PI * 2, rad = 0.9 + RNG.nextDouble() * 0.9;
                // The ring lies in the plane of right and up, so ox moves sideways and oy
                // vertically.
                double ox = Math.cos(ang) * rad, oy = Math.sin(ang) * rad;
                double wx = anchor.field_1352 + forward.x * t + right.x * ox, wz = anchor.field_1350 + forward.z * t + right.z * ox;
                double wy = anchor.field_1351 + 1.15 + oy;
                class_2394 fx = (i % 3 == 0) ? SaberAlterEffect.CRIM : (i % 3 == 1 ? SaberAlterEffect.TRANS : SaberAlterEffect.DARK);
                world.method_14199(fx, wx, wy, wz, 0, right.x * ox * 0.3 + forward.x * 0.2, oy * 0.3, right.z * ox * 0.3 + forward.z * 0.2, 0.25);
            }
            // One extra random point along the beam gets low and mid-height bursts.
            double t0 = lz0 + RNG.nextDouble() * BEAM_LENGTH;
            world.method_14199(class_2398.field_11237, anchor.field_1352 + forward.x * t0, anchor.field_1351 + 0.3, anchor.field_1350 + forward.z * t0, 3, 0.9, 0.1, 0.9, 0.04);
            world.method_14199(class_2398.field_22248, anchor.field_1352 + forward.x * t0, anchor.field_1351 + 1.15, anchor.field_1350 + forward.z * t0, 5, 1.0, 0.8, 1.0, 0.06);
        }

// ── victim ───────────────────────────────────────────────────────────────
        void stepVictim() {
            // Does nothing if there is no clone or it is already gone, so the steps survive a
            // missing victim.
            if (clone == null || !clone.method_5805()) return;
            // Snaps the clone onto the computed ground spot on the first frame.
            if (age == 0) clone.method_5814(victim.field_1352, victim.field_1351, victim.field_1350);
            if (age >= 30 && age < 45) {                // deletion jitter
                // Jitter grows linearly from 0.010 at age 30 to about 0.033 at 44; each offset
                // lies within ±j/2.
                double j = 0.010 + 0.025 * (age - 30) / 15;
                clone.method_5814(victim.field_1352 + (RNG.nextDouble() - 0.5) * j, victim.field_1351,
                        victim.field_1350 + (RNG.nextDouble() - 0.5) * j);
            }
            if (age == 34 || age == 38 || age == 42 || age == 44) world.method_8421(clone, (byte) 2);   // damage flash
            // The hit happens two ticks after the beam fires; the burst and smoke ring centre on
            // the victim spot.
            if (age == T_HIT) {
                class_243 c = victim.method_1031(0, 1.0, 0);
                world.method_14199(class_2398.field_17909, c.field_1352, c.field_1351, c.field_1350, 2, 0.2, 0.2, 0.2, 0);
                world.method_14199(class_2398.field_11221, c.field_1352, c.field_1351, c.field_1350, 1, 0, 0, 0, 0);
                world.method_14199(DARK, c.field_1352, c.field_1351, c.field_1350, 120, 0.7, 1.0, 0.7, 0.25);
                world.method_14199(CRIM, c.field_1352, c.field_1351, c.field_1350, 90, 0.7, 1.0, 0.7, 0.30);
                world.method_14199(TRANS, c.field_1352, c.field_1351, c.field_1350, 80, 0.8, 1.0, 0.8, 0.35);
                world.method_14199(class_2398.field_11237, c.field_1352, c.field_1351, c.field_1350, 40, 0.8, 0.9, 0.8, 0.10);
                world.method_14199(class_2398.field_22248, c.field_1352, c.field_1351, c.field_1350, 60, 1.0, 1.0, 1.0, 0.20);
                world.method_14199(class_2398.field_22247, c.field_1352, c.field_1351, c.field_1350, 50, 1.0, 1.0, 1.0, 0.10);
                smokeRing(victim, 70);
                SaberAlterEffect.sfx(world, victim, Sfx.HIT);
                if (clone.method_5805()) clone.method_31472();   // clean disappearance, no corpse
            }
        }

// ── ambient ──────────────────────────────────────────────────────────────
        void stepAmbient() {
            // Up to the slash, every third tick five particles rise from a 1–1.7 ring around the
            // anchor, as count 0 turns the y offset into upward speed.
            if (age <= T_SLASH && age % 3 == 0) {
                for (int i = 0; i < 5; i++) {
                    double an = RNG.nextDouble() * Math.PI * 2, rd = 1 + RNG.nextDouble() * 0.7;
                    class_2394 fxa = i % 2 == 0 ? SaberAlterEffect.TRANS : SaberAlterEffect.DARK;
                    world.method_14199(fxa, anchor.field_1352 + Math.cos(an) * rd, anchor.field_1351 + 0.1, anchor.field_1350 + Math.sin(an) * rd, 0, 0, 0.4 + RNG.nextDouble() * 0.6, 0, 0.1);
                }
                world.method_14199(class_2398.field_11251, anchor.field_1352, anchor.field_1351 + 0.2, anchor.field_1350, 3, 0.8, 0.05, 0.8, 0.01);
            }
            // Every fourth tick from age 4 to 40.
            if (age >= 4 && age <= T_SLASH && age % 4 == 0)   // red pool under the clone's feet
                world.method_14199(SaberAlterEffect.CRIM, victim.field_1352, victim.field_1351 + 0.1, victim.field_1350, 3, 0.5, 0.05, 0.5, 0);
        }

        /**
         * Sends n particles outward in evenly spaced directions, alternating DARK and CRIM; e.g. n
         * = 40 gives 9° steps.
         */
        void smokeRing(class_243 at, int n) {
            for (int i = 0; i < n; i++) {
                double an = i * Math.PI * 2 / n;
                world.method_14199(i % 2 == 0 ? SaberAlterEffect.DARK : SaberAlterEffect.CRIM, at.field_1352, at.field_1351 + 0.15, at.field_1350, 0, Math.cos(an) * 1.2, 0.10 + RNG.nextDouble() * 0.15, Math.sin(an) * 1.2, 0.35);
            }
        }

        /**
         * Knight-local to world offset: lx along right, lz along forward, ly kept as height.
         */
        Vector3f loc(double lx, double ly, double lz) {        // right/fwd/Y → world offset
            return new Vector3f((float) (right.x * lx + forward.x * lz), (float) ly,
                    (float) (right.z * lx + forward.z * lz));
        }
        Quaternionf rotY() { return new Quaternionf().rotationY(theta); }
        /**
         * Yaw first, then pitch about the part's own X, so arm pitch turns in the knight's
         * vertical plane.
         */
        Quaternionf rotArm(double pitchDeg) { return new Quaternionf().rotationY(theta).rotateX((float) Math.toRadians(pitchDeg)); }
        Quaternionf rotY(float extra) { return new Quaternionf().rotationY(extra); }

        /**
         * Creates one display entity holding the item, positions it and sets its start transform;
         * billboard parts get a fixed billboard mode, and the entity is added to the world last.
         */
        class_8113.class_8122 spawn(class_1792 item, class_243 pos, class_4590 t, boolean fb, boolean billboard) {
            class_8113.class_8122 e = new class_8113.class_8122(class_1299.field_42456, world);
            e.method_48897(new class_1799(item));
            e.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            e.method_48849(t);
            if (billboard) e.method_48847(class_8113.class_8114.field_42409);
            // Every part carries this tag string.
            e.method_5780("killeffect_saber_alter");
            if (fb) SaberAlterEffect.fullbright(e);
            world.method_8649(e);
            return e;
        }

        /**
         * Removes every spawned part and the clone if it is still there; parts already removed
         * earlier are removed again.
         */
        void cleanup() {
            class_8113.class_8122[] all = {circle, target, body, upper, fore, sword, orb, beam, trench, slash};
            for (class_8113.class_8122 e : all) if (e != null) e.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }

    /**
     * Builds a transform with an identity right rotation, so only translation, left rotation and
     * scale vary.
     */
    private static class_4590 xf(Vector3f translation, Quaternionf left, Vector3f scale) {
        return new class_4590(translation, left, scale, new Quaternionf());
    }

    /**
     * No-op for a null or removed entity, which keeps steps working after parts have been removed.
     * The second value passed after the transform is dur, the third is always 0.
     */
    private static void update(class_8113.class_8122 e, class_4590 t, int dur) {
        if (e == null || !e.method_5805()) return;
        e.method_48849(t);
        e.method_52524(dur);
        e.method_52525(0);
    }

    /**
     * Sets block and sky light levels to 15 by round-tripping the entity through a compound tag;
     * any failure is swallowed and the entity keeps its spawned lighting.
     */
    private static void fullbright(class_8113.class_8122 e) {
        try {
            class_2487 tag = new class_2487();
            e.method_5647(tag);
            class_2487 b = new class_2487();
            b.method_10569("block", 15); b.method_10569("sky", 15);
            tag.method_10566("brightness", b);
            e.method_5651(tag);
        } catch (Throwable ignored) {}
    }

    /**
     * Checks the block just above the death point and the next two positions, stopping early at
     * the world's bottom limit; returns the first whose face test passes, or null.
     */
    private static class_2338 findGround(class_3218 w, class_243 death) {
        // The 0.2 lift makes a death point resting exactly on a block surface start from the block
        // above that surface.
        class_2338 start = class_2338.method_49637(death.field_1352, death.field_1351 + 0.2, death.field_1350);
        for (int i = 0; i <= 2; i++) {
            class_2338 p = start.method_10087(i);
            if (p.method_10264() < w.method_31607()) return null;
            class_2680 s = w.method_8320(p);
            if (s.method_26206(w, p, class_2350.field_11036)) return p;
        }
        // Null makes the constructor fall back to the death point's own height.
        return null;
    }
}

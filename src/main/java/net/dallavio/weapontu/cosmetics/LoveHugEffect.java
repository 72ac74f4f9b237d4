/*
 * Plays a timed hug animation: a teddy built from item displays runs up to a clone, hugs it, then
 * leaves, and the clone is removed. play() creates an Instance and adds it to ACTIVE. The Instance
 * constructor finds the ground, works out the facing axes, spawns the parts and poses them at age
 * 0. Each tick(), every instance bumps its age and calls pose(), victim() and particles() in that
 * order, and all three read shared fields such as the root position and lift. At TOTAL_TICKS the
 * instance cleans up and is dropped; restoreAll() ends every instance at once, whatever its age.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4590;
import net.minecraft.class_5134;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * "Love Hug" — a teddy built from item display parts runs up to the clone,
 * hugs it with three rhythmic squeezes while the clone floats up, a heart
 * bursts above it, then the teddy lets go, waves bye and fades while the clone
 * shrinks away and is removed. Everything is driven by a per-tick pose solver.
 */
public final class LoveHugEffect {

    // ─── Timeline (ticks) ─────────────────────────────────────────────────────
    public static final int TOTAL_TICKS     = 84;  // ≈ 4.2 s
    /**
     * All timeline constants are compared with Instance.age, which counts tick() calls from 0. The
     * phases must stay in order (walk end < hug < squeezes < pop < wave < fade < total), because
     * the branches in pose() and victim() assume it.
     */
    public static final int T_WALK_END      = 20;  // run-up ends
    /**
     * The 6-tick gap after T_WALK_END matches the /6.0 divisors in pose(). At age 26, smooth(6/6)
     * = 1, so the tackle-snap and arm wrap finish exactly at contact.
     */
    public static final int T_HUG           = 26;  // contact + lift + wrap
    /**
     * Each entry starts a 6-tick sine bump. The 8-tick spacing keeps bumps from overlapping, and
     * the last one ends at 56, before T_POP.
     */
    public static final int[] SQUEEZES      = {34, 42, 50}; // rhythmic squeeze pulses
    public static final int T_POP           = 58;  // heart burst, arms spread
    public static final int T_WAVE          = 68;  // teddy waves bye
    public static final int T_FADE          = 76;  // teddy shrinks away

    // ─── Paths (full-block) ───────────────────────────────────────────────────
    private static final double START_DIST = 6.0; // zoomie run-up
    /**
     * Distances are in blocks from base along the facing vector (fx, fz).
     */
    private static final double HUG_DIST   = 0.45;  // planted against the clone
    private static final double BACK_DIST  = 1.1; // retreat to wave bye

    /**
     * Because the list is copy-on-write, tick() can remove finished instances while looping: the
     * loop walks a snapshot taken when it began.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private LoveHugEffect() {}

    /**
     * The constructor spawns and poses the teddy right away at age 0, and the first tick() moves
     * it to age 1. clone may be null, in which case only the teddy plays.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    public static void tick() {
        // Must be called once per tick: the timeline counts calls, not elapsed time.
        for (Instance in : ACTIVE) if (in.tick()) ACTIVE.remove(in);
    }

    /**
     * Ends every instance immediately: all parts are removed, and so is any clone that method_5805
     * still reports, mid-animation included.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    // ─── easing ───────────────────────────────────────────────────────────────
    private static float clamp01(double v) { return (float) Math.max(0.0, Math.min(1.0, v)); }
    /**
     * Smoothstep: clamps to 0..1, then returns 3x² − 2x³, so inputs ≤ 0 give 0, 0.5 gives 0.5, and
     * ≥ 1 gives 1. Callers can therefore pass raw (age − start) / length without checking bounds.
     */
    private static float smooth(double v) { float x = clamp01(v); return x * x * (3 - 2 * x); }
    /**
     * Does not clamp t; callers keep t in range by passing it through smooth() or clamp01().
     */
    private static float lerp(double a, double b, double t) { return (float) (a + (b - a) * t); }

    /**
     * One playback. It owns its display parts and removes the clone when it finishes.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        final Random rng = new Random();

        /**
         * The yaw is turned into a unit vector: yaw 0 gives (0, 1) and yaw 90 gives (−1, 0). The
         * teddy starts 6 blocks out along this vector and closes in toward base.
         */
        final double fx, fz; // unit: the clone's facing; the teddy runs in along it
        /**
         * atan2(fx, fz) gives back the heading in radians, equal to −yr up to wrapping. pose()
         * rotates the root about Y by this angle.
         */
        final float  yaw;
        /** +right in world XZ (= perpendicular of facing). */
        final double rightX, rightZ;

        // teddy parts (item displays)
        class_8113.class_8122 head, body, armL, armR, legL, legR, heart;
        /**
         * Caches the face currently shown, so the head item is only swapped on the tick the happy
         * state changes, not every tick.
         */
        boolean headHappy = false;

        int age = 0;

        // shared root motion (all teddy parts ride this)
        double rootX, rootY, rootZ;
        /**
         * rRoot, sAll and the root coordinates are recomputed at the top of pose() and read by
         * every put(), so they must be set before any part is placed.
         */
        Quaternionf rRoot = new Quaternionf();
        float sAll = 1f;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;

            // snap the base onto the first solid top surface within two blocks below
            double y = pos.field_1351;
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 2; i++) {
                class_2338 p = start.method_10087(i);
                class_2680 s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) { y = p.method_10264() + 1.0; break; }
            }
            this.base = new class_243(pos.field_1352, y, pos.field_1350);

            // With a null clone the yaw is 0, so the run-up comes from +Z.
            float yawDeg = (clone != null) ? clone.method_36454() : 0f;
            double yr = Math.toRadians(yawDeg);
            this.fx = -Math.sin(yr);  this.fz = Math.cos(yr);
            this.yaw = (float) Math.atan2(fx, fz);
            this.rightX = Math.cos(yaw);  this.rightZ = -Math.sin(yaw);

            if (clone != null) {
                // Pins the clone on the snapped base, keeping its yaw and setting pitch to 0.
                clone.method_5808(base.field_1352, base.field_1351, base.field_1350, yawDeg, 0f);
                clone.method_5875(true);
            }

            // Parts spawn at scale 0.001. The pose at age 0 keeps them at zero scale because sAll
            // = smooth(0) = 0, so they first show at age 1 (smooth(0.25) ≈ 0.16).
            head  = spawn(ModItems.TEDDY_HEAD);
            body  = spawn(ModItems.TEDDY_BODY);
            armL  = spawn(ModItems.TEDDY_ARM);
            armR  = spawn(ModItems.TEDDY_ARM);
            legL  = spawn(ModItems.TEDDY_LEG);
            legR  = spawn(ModItems.TEDDY_LEG);

            // a whoosh + a little cheer at the run-up start
            world.method_14199(class_2398.field_11203, base.field_1352 + fx * START_DIST, base.field_1351 + 0.2,
                    base.field_1350 + fz * START_DIST, 10, 0.3, 0.1, 0.3, 0.03);
            world.method_14199(class_2398.field_11201, base.field_1352 + fx * START_DIST, base.field_1351 + 1.2,
                    base.field_1350 + fz * START_DIST, 3, 0.3, 0.3, 0.3, 0.02);

            pose();
        }

        /**
         * Every part stays at base and never moves itself. All motion is expressed as the
         * transformation's translation relative to base, through upd().
         */
        class_8113.class_8122 spawn(class_1792 item) {
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(base.field_1352, base.field_1351, base.field_1350);
            d.method_48849(new class_4590(new Vector3f(), new Quaternionf(),
                    new Vector3f(0.001f, 0.001f, 0.001f), new Quaternionf()));
            d.method_5780("killeffect_love_hug");
            world.method_8649(d);
            return d;
        }

        /**
         * Replaces the whole transformation each call. The last rotation is always identity, so
         * each part's rotation goes entirely into the left rotation.
         */
        static void upd(class_8113.class_8122 d, Vector3f t, Quaternionf r, Vector3f s) {
            d.method_48849(new class_4590(t, r, s, new Quaternionf()));
            d.method_52524(1);
            d.method_52525(0);
        }

        // ─── main tick ─────────────────────────────────────────────────────────
        boolean tick() {
            // Age is bumped before posing, so ticks pose ages 1 to 84. Cleanup then runs on the
            // same tick that posed age 84.
            age++;
            pose();
            victim();
            particles();
            if (age >= TOTAL_TICKS) { cleanup(); return true; }
            return false;
        }

        // ─── rhythmic pulse: a sine bump over the 6 ticks after each squeeze ───
        float squeezePulse() {
            // Example: at age 37 the first squeeze gives u = (37 − 34) / 6 = 0.5 and sin(π/2) = 1,
            // the peak. At ages 34 and 40 it is 0, and outside all windows the method returns 0.
            float best = 0f;
            for (int t : SQUEEZES) {
                double u = (age - t) / 6.0;
                if (u >= 0 && u <= 1) best = Math.max(best, (float) Math.sin(Math.PI * u));
            }
            return best;
        }

        // ─── full pose solve ───────────────────────────────────────────────────
        void pose() {
            // ── root forward distance along facing ──
            // (run up → small snap forward at the hug → planted → retreat + wave) ──
            double dist;
            // The ease-out 1 − (1 − u)² front-loads the charge. At age 10, u = 0.5 becomes 0.75,
            // so dist = 6 + (0.55 − 6) × 0.75 ≈ 1.91.
            if (age <= T_WALK_END) {
                double u = age / (double) T_WALK_END;
                u = 1.0 - Math.pow(1 - u, 2);
                dist = lerp(START_DIST, 0.55, u); // big zoomie charge
            } else if (age <= T_HUG) {
                dist = lerp(0.55, HUG_DIST, smooth((age - T_WALK_END) / 6.0)); // tackle-snap in
            } else if (age < T_POP + 4) {
                dist = HUG_DIST; // planted in the hug
            } else {
                // The retreat runs from age 62 to 70, reaching BACK_DIST = 1.1, and dist holds at
                // 1.1 after that.
                dist = lerp(HUG_DIST, BACK_DIST, smooth((age - (T_POP + 4)) / 8.0)); // backs off to wave bye
            }
            // wa is the running weight: 1 through age 20, then fading to 0 by age 23 (age 21 gives
            // 0.67). It scales the gait, roll, lean and head bob, so they settle once the teddy
            // arrives.
            float wa = (age <= T_WALK_END) ? 1.0f : Math.max(0f, 1f - (age - T_WALK_END) / 3.0f);
            double phase = age * 0.9;
            double hop = 0;
            // The leap parabola 0.64·u·(1 − u) peaks at u = 0.5 (age 23) at 0.16 blocks. The wave
            // hop peaks at 0.1 blocks at age 70.
            if (age <= T_WALK_END) hop = Math.abs(Math.sin(phase)) * 0.05;
            if (age > T_WALK_END && age <= T_HUG) { // leap into the hug
                double u = (age - T_WALK_END) / 6.0;
                hop = 0.64 * u * (1 - u);
            }
            if (age >= T_WAVE && age < T_WAVE + 4) {  // happy hop while waving bye
                double u = (age - T_WAVE) / 4.0;
                hop = 0.4 * u * (1 - u);
            }
            rootX = base.field_1352 + fx * dist;
            rootZ = base.field_1350 + fz * dist;
            rootY = base.field_1351 + hop;

            float pulse = squeezePulse();        // rhythmic squeeze
            // Starts 2 ticks before contact: 0 at age 24 and 1 at age 30. inHug limits the head
            // tilt to ages 26 to 57.
            float hugU = smooth((age - (T_HUG - 2)) / 6.0);
            float inHug = (age >= T_HUG && age < T_POP) ? 1f : 0f;

            // ── root orientation ──
            float roll = (float) (0.09 * Math.sin(phase) * wa);
            if (age >= T_HUG && age < T_POP)
                roll += (float) (0.07 * Math.sin((age - T_HUG) * 0.33) * hugU); // buoyant hug-sway
            float lean = (float) (-0.10 * wa - 0.08 * pulse); // slight forward lean + pulse bow
            // JOML's rotateZ and rotateX post-multiply, so roll and lean act in the frame already
            // turned by yaw.
            rRoot = new Quaternionf().rotationY(yaw).rotateZ(roll).rotateX(lean);

            // ── scale: grow in; shrink + vanish at the end ──
            sAll = smooth(age / 4.0);
            // The fade factor is 1 at 76 and 0.5 at 80, then reaches the 0.02 floor at 84, so
            // parts never hit zero scale before cleanup.
            if (age >= T_FADE) sAll *= Math.max(0.02f, 1f - (age - T_FADE) / 8.0f);

            // ── legs: run gait while charging, still while hugging ──
            float sw = (float) (0.6 * Math.sin(phase) * wa);
            // Joint offsets are in pixels, 1/16 of a block, measured from the root. The two legs
            // swing in opposite directions.
            put(legL, -3f,  6f, 0f, new Quaternionf().rotationX(sw), 1, 1, 1);
            put(legR,  3f,  6f, 0f, new Quaternionf().rotationX(-sw), 1, 1, 1);

            // ── body: squashes wider on each squeeze ──
            float sxz = 1f + 0.07f * pulse, sy = 1f - 0.04f * pulse;
            put(body,  0f, 12f, 0f, new Quaternionf(), sxz, sy, sxz);

            // ── arms: swing while running, open wide, then wrap in and squeeze on the pulses;
            //    after the pop they spread out, drop back, and the right arm waves. ──
            float openU = smooth((age - 12) / 8.0);
            float wrapU = smooth((age - T_WALK_END) / 6.0);
            float liftL = lerp(-0.7f * sw, 1.45f, openU); // swing → raised to the wrap
            float liftR = lerp(0.7f * sw, 1.45f, openU);
            // spread: open wide, then wrap inward
            float spread = lerp(0f, -0.60f, openU);
            // After the run, the spread is recomputed from −0.60 to 0.44 over ages 21 to 26,
            // replacing the open-wide value.
            if (age > T_WALK_END) spread = lerp(-0.60f, 0.44f, wrapU);
            spread += 0.18f * pulse;                  // tiny extra squeeze on each pulse
            float zzR = 0f;
            // The pop blends from whatever the spread is now, pulse included, to 1.15 over 4
            // ticks.
            if (age >= T_POP) spread = lerp(spread, 1.15f, smooth((age - T_POP) / 4.0)); // pop / arms out
            // let go: arms drop back to rest
            if (age >= T_POP + 8) {
                float d = smooth((age - (T_POP + 8)) / 6.0);
                spread = lerp(spread, 0f, d);
                liftL = lerp(liftL, 0.10f, d);
                liftR = lerp(liftR, 0.10f, d);
            }
            if (age >= T_WAVE) {   // the teddy waves bye
                float w = smooth((age - T_WAVE) / 4.0);
                liftR = lerp(liftR, 2.90f, w);              // raised way up high
                // Oscillates up to ±0.5 radians about Z, scaled in by w.
                zzR = (float) (0.50 * Math.sin(age * 0.9) * w); // big sassy side-to-side
            }
            // The left arm uses −spread so the two arms mirror each other.
            put(armL, -7.5f, 16f, 0f, new Quaternionf().rotationY(-spread).rotateX(liftL), 1.2f, 1.3f, 1.2f);
            put(armR,  7.5f, 16f, 0f, new Quaternionf().rotationY(spread).rotateX(liftR).rotateZ(zzR), 1.2f, 1.3f, 1.2f);

            // ── head: tilt into the hug, nod up at the pop, tilt happily while waving ──
            float nod = (float) (-0.05 * Math.sin(2 * phase) * wa) - 0.15f * pulse;
            float tilt = 0.28f * hugU * inHug;
            // The pop nod ramps up to 0.20 over 2 ticks and holds until age 65.
            if (age >= T_POP && age < T_POP + 8) nod += 0.20f * Math.min(1f, (age - T_POP) / 2.0f); // up + over
            if (age >= T_WAVE) tilt = (float) (0.20 * Math.sin(age * 0.3)); // happy tilt while waving
            put(head,  0f, 23.5f, 0f, new Quaternionf().rotationX(nod).rotateZ(tilt), 1, 1, 1);

            // happy face while hugging and while waving
            boolean happy = (age >= T_HUG && age < T_POP) || age >= T_WAVE;
            if (happy != headHappy) {
                headHappy = happy;
                head.method_48897(new class_1799(happy ? ModItems.TEDDY_HEAD_HAPPY : ModItems.TEDDY_HEAD));
            }
        }

        // root-local joint offset (in pixels) → display transformation relative to base
        void put(class_8113.class_8122 d, float jx, float jy, float jz, Quaternionf rl, float sx, float sy, float sz) {
            // Scaling the offset by sAll / 16 pulls the joints toward the root as the teddy
            // shrinks. The result is rotated by rRoot and made relative to base, because each
            // display sits at base. Example: at sAll = 1 the head joint sits 23.5 / 16 ≈ 1.47
            // blocks from the root.
            Vector3f j = new Vector3f(jx, jy, jz).mul(sAll / 16.0f).rotate(rRoot);
            // rRoot × rl applies the joint's local rotation inside the root frame.
            Quaternionf rt = new Quaternionf(rRoot).mul(rl);
            upd(d, new Vector3f((float)(rootX + j.x - base.field_1352), (float)(rootY + j.y - base.field_1351),
                (float)(rootZ + j.z - base.field_1350)), rt, new Vector3f(sx * sAll, sy * sAll, sz * sAll));
        }

        // ─── clone: lifted and swayed while hugged, hovers after the pop, then shrinks away ──
        double lift = 0;
        void victim() {
            lift = 0;
            double sway = 0;                 // side-to-side sway while hugged
            if (age >= T_HUG && age < T_POP) {        // lift and float buoyantly while hugged
                // A 0.14-block lift ramps in over 4 ticks, plus a ±0.02 bob.
                lift = 0.14 * smooth((age - T_HUG) / 4.0) + 0.02 * Math.sin(age * 0.5);
                sway = 0.04 * Math.sin((age - T_HUG) * 0.33) * smooth((age - T_HUG) / 6.0); // floaty sway
            } else if (age >= T_POP) {
                lift = 0.14;                          // settled, hovering
            }
            // The clone is only repositioned from T_HUG on. sway follows the right axis, so the
            // clone moves sideways relative to the facing.
            if (clone != null && clone.method_5805() && age >= T_HUG) {
                clone.method_5808(base.field_1352 + rightX * sway, base.field_1351 + lift, base.field_1350 + rightZ * sway, clone.method_36454(), 0f);
                clone.method_18800(0, 0, 0);
            }

            // 💕 heart hovers above the clone's head, pulses with the squeezes and swells at the pop
            if (age >= T_HUG + 2 && age <= T_POP + 2) {
                if (heart == null) heart = spawn(ModItems.LOVE_HEART);
                // The heart grows from 0 at age 28 to full size at 36.
                float grow = smooth((age - (T_HUG + 2)) / 8.0);
                float pulse = squeezePulse();
                float sc = grow * (1f + 0.30f * pulse);
                // The burst overrides the pulse scale, going from 1 to 1.8 over ages 58 to 60.
                if (age >= T_POP) sc = 1f + 0.80f * smooth((age - T_POP) / 2.0); // BURST
                double bob = 0.08 * Math.sin(age * 0.25);           // gentle float
                upd(heart, new Vector3f((float)(rightX * sway), (float)(lift + 2.75 + bob), (float)(rightZ * sway)),
                        new Quaternionf().rotationY(age * 0.12f).rotateZ((float)(0.10 * Math.sin(age * 0.20))),
                        new Vector3f(sc, sc, sc));  // tiny tilt → a living heart, not a billboard
            }

            // after the pop: shrink the clone away, then remove it
            boolean hornZone = age >= T_POP && age < T_POP + 8;
            if (hornZone && clone != null && clone.method_5805()) {
                class_1324 sp = clone.method_5996(class_5134.field_47760);
                if (sp != null) sp.method_6192(Math.max(0.02, 1.0 - smooth((age - T_POP) / 8.0)));
            }
            // Runs exactly once, at age 66. After this, cleanup() finds the clone no longer
            // reported by method_5805, so its guard matters.
            if (age == T_POP + 8 && clone != null && clone.method_5805()) {
                clone.method_31472();
            }
        }

        void particles() {
            // The burst point sits 0.22 blocks from base on the teddy's side.
            double cx = base.field_1352 + fx * 0.22, cz = base.field_1350 + fz * 0.22;   // just off the clone, toward the teddy
            class_2390 pink = new class_2390(new Vector3f(1.0f, 0.55f, 0.75f), 1.0f);

            // run-up trail
            if (age <= T_WALK_END) {
                // The dust fires at ages 2, 7, 12 and 17, and the other particle at ages 0, 5, 10,
                // 15 and 20.
                if (age % 5 == 2) world.method_14199(class_2398.field_11203, rootX, rootY + 0.05, rootZ, 2, 0.2, 0.01, 0.2, 0.01);
                if (age % 5 == 0) world.method_14199(class_2398.field_11201, rootX, rootY + 2.15, rootZ, 1, 0.2, 0.1, 0.2, 0.0);
            }
            if (age == T_HUG) { // contact burst
                world.method_14199(class_2398.field_11201, cx, base.field_1351 + 1.4, cz, 14, 0.6, 0.5, 0.6, 0.05);
                world.method_14199(pink, cx, base.field_1351 + 1.2, cz, 20, 0.5, 0.5, 0.5, 0.0);
                world.method_14199(class_2398.field_43379, cx, base.field_1351 + 1.8, cz, 12, 0.6, 0.4, 0.6, 0.02);
            }
            // above both while hugging + burst on each squeeze
            if (age >= T_HUG && age < T_POP && age % 4 == 0) {
                world.method_14199(class_2398.field_11201, rootX, rootY + 2.15, rootZ, 1, 0.25, 0.1, 0.25, 0.0);
                world.method_14199(class_2398.field_11201, base.field_1352, base.field_1351 + lift + 2.15, base.field_1350, 1, 0.25, 0.1, 0.25, 0.0);
            }
            if (age >= T_HUG && age < T_POP && age % 3 == 0)
                world.method_14199(class_2398.field_43379, cx, base.field_1351 + 2.4, cz, 1, 0.7, 0.2, 0.7, 0.00);
            // Fires only on the exact squeeze ages, matching the start of each pulse.
            for (int t : SQUEEZES) if (age == t) {
                world.method_14199(class_2398.field_11201, cx, base.field_1351 + 1.5, cz, 8, 0.5, 0.4, 0.5, 0.04);
                world.method_14199(pink, cx, base.field_1351 + 1.3, cz, 12, 0.45, 0.4, 0.45, 0.0);
            }
            if (age == T_POP) { // let-go burst
                world.method_14199(class_2398.field_11201, base.field_1352, base.field_1351 + lift + 2.75, base.field_1350,
                        40, 0.9, 0.7, 0.9, 0.12);
                world.method_14199(pink, base.field_1352, base.field_1351 + lift + 2.75, base.field_1350,
                        60, 0.8, 0.6, 0.8, 0.0);
                world.method_14199(class_2398.field_11207, base.field_1352, base.field_1351 + lift + 2.75, base.field_1350,
                        20, 0.6, 0.5, 0.6, 0.15);
            }
            // rising particles while the clone shrinks away
            if (age > T_POP && age < T_POP + 8) {
                world.method_14199(class_2398.field_11201, base.field_1352, base.field_1351 + 1.0 + (age - T_POP) * 0.1, base.field_1350,
                        3, 0.3, 0.6, 0.3, 0.03);
                world.method_14199(pink, base.field_1352, base.field_1351 + 1.0, base.field_1350, 6, 0.3, 0.7, 0.3, 0.0);
            }
            // remove the heart shortly after the burst
            if (age == T_POP + 3 && heart != null) { heart.method_31472(); heart = null; }
            // trail while the teddy waves and backs off
            if (age >= T_WAVE && age < T_FADE && age % 3 == 0)
                world.method_14199(class_2398.field_11201, rootX, rootY + 2.15, rootZ, 1, 0.3, 0.1, 0.3, 0.0);
            if (age == T_FADE) {
                world.method_14199(class_2398.field_11201, rootX, rootY + 1.2, rootZ, 15, 0.5, 0.7, 0.5, 0.05);
                world.method_14199(pink, rootX, rootY + 1.2, rootZ, 25, 0.5, 0.7, 0.5, 0.0);
            }
        }

        /**
         * heart is null unless cleanup falls between ages 28 and 60. The clone is removed only if
         * method_5805 still reports it, which matters when restoreAll() ends the effect early.
         */
        void cleanup() {
            for (class_8113.class_8122 d : new class_8113.class_8122[]{head, body, armL, armR, legL, legR, heart})
                if (d != null) d.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }
}

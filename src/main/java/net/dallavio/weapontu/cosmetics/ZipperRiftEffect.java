/*
 * Stages a timed scene of display entities in front of a clone companion and removes the clone
 * partway through. play queues an Instance in a static list, and each call to tick advances every
 * instance by one step. An instance's tick runs pose, victim and particles in that order, and runs
 * cleanup on its last step. The constructor finds the ground, derives a forward axis from the
 * clone's yaw and spawns every part at the base point. After that, all motion goes through each
 * part's transform, computed from age alone, except the dropped slider, whose physics state
 * carries over between ticks.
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
import net.minecraft.class_2388;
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
 * Kill cosmetic: a zipper built from item-display segments rises in front of
 * the clone, the slider unzips it to reveal a void, the clone is pulled in and
 * despawned, the zipper closes again and finally tears apart while the slider
 * drops free and bounces on the ground.
 */
public final class ZipperRiftEffect {

    /**
     * Ages 1–13 build the zipper, 14–34 unzip, 24–52 pull the clone, 58–72 zip up, and 72 onward
     * tear. The pull overlaps the unzip, and age 90 ends the instance.
     */
    public static final int TOTAL_TICKS = 90;
    public static final int T_UNZIP_START = 14, T_UNZIP_END = 34;
    public static final int T_PULL_START = 24, T_VICTIM_GONE = 52;
    public static final int T_ZIPUP_START = 58, T_ZIPUP_END = 72;
    public static final int T_TEAR = 72;

    /**
     * Nine segments per side, each 0.375 tall, make the zipper 3.375 high. DZ places it 2.4 blocks
     * ahead of the base, and HINGE is each side's sideways offset from the center line.
     */
    private static final int N = 9;
    private static final double SEG_H = 0.375, HINGE = 0.96875, DZ = 2.4;
    private static final float THETA_MAX = 1.13f; // largest segment swing, radians
    private static final float SLIDER_SCALE = 1.5f;

    /**
     * Snapshot iteration of CopyOnWriteArrayList lets tick remove finished instances inside its
     * own loop.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private ZipperRiftEffect() {}

    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    public static void tick() {
        for (Instance in : ACTIVE) if (in.tick()) ACTIVE.remove(in);
    }

    private static float clamp01(double v) { return (float) Math.max(0, Math.min(1, v)); }
    /**
     * Smoothstep 3x² − 2x³ on the clamped input gives 0 at or below 0 and 1 at or above 1; 0.5
     * maps to 0.5 and 0.25 maps to 0.15625.
     */
    private static float smooth(double v) { float x = clamp01(v); return x * x * (3 - 2 * x); }
    private static float lerp(double a, double b, double t) { return (float) (a + (b - a) * t); }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;   // origin on the ground under the clone
        /**
         * It drives the clone's jitter and the random placement of particles, so these differ from
         * run to run.
         */
        final Random rng = new Random();
        final double fx, fz;     // forward direction from the clone's yaw
        final float angle;       // yaw of the zipper frame, radians
        /**
         * rightX, rightZ is the forward direction turned a quarter turn, cx, cz is the zipper's
         * center line, and bottomY and topY bound the segment column.
         */
        final double rightX, rightZ, cx, cz, bottomY, topY;
        final class_2680 ground; // the block the clone stood on (for the dust)
        final float yawDeg0;

        /**
         * On both sides index 0 is the top segment and index N − 1 the bottom one.
         */
        final class_8113.class_8122[] segR = new class_8113.class_8122[N], segL = new class_8113.class_8122[N];
        final class_8113.class_8122[] voids = new class_8113.class_8122[3];
        class_8113.class_8122 slider, tab;

        int age = 0;
        /**
         * sliderFree switches pose from the attached slider to stepSlider physics at T_TEAR, and
         * sliderRest stops stepSlider once the slider has settled.
         */
        boolean sliderFree = false, sliderRest = false;
        // slider physics once it drops free
        double sx, sy, sz, svy;
        float srx, sry, srz, swx, swy, swz;
        /**
         * While the slider is attached this is recomputed every tick. After the drop it only
         * decays by 0.9 per tick and gains 0.6 on each bounce.
         */
        double tabAng = 0; // tab swing angle

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            // Find solid ground at or just below the clone.
            double y = pos.field_1351;
            // The loop tries start and then the positions from method_10087(1) and
            // method_10087(2). The first whose method_26206 check passes sets the base to that
            // block's y + 1 and becomes the dust block; otherwise the clone's y and the state at
            // start.method_10074() are kept.
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            class_2680 g = world.method_8320(start.method_10074());
            for (int d = 0; d <= 2; d++) {
                class_2338 p = start.method_10087(d);
                class_2680 st = world.method_8320(p);
                if (st.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1;
                    g = st;
                    break;
                }
            }
            this.ground = g;
            this.base = new class_243(pos.field_1352, y, pos.field_1350);
            // With no clone the frame faces yaw 0.
            this.yawDeg0 = clone != null ? clone.method_36454() : 0f;
            // Forward direction and the sideways axis of the zipper.
            double yr = Math.toRadians(yawDeg0);
            // Yaw 0 gives forward (0, 1), angle 0 and right (1, 0). Yaw 90 gives forward (−1, 0),
            // angle −π/2 and right (0, 1).
            this.fx = -Math.sin(yr);
            this.fz = Math.cos(yr);
            this.angle = (float) Math.atan2(fx, fz);
            this.rightX = Math.cos(angle);
            this.rightZ = -Math.sin(angle);
            this.cx = base.field_1352 + fx * DZ;
            this.cz = base.field_1350 + fz * DZ;
            this.bottomY = base.field_1351 + 0.05;
            this.topY = bottomY + N * SEG_H;

            if (clone != null) {
                // The clone is moved onto the ground found above before anything animates.
                clone.method_5808(base.field_1352, base.field_1351, base.field_1350, yawDeg0, 0);
                clone.method_5875(true);
            }
            for (int i = 0; i < N; i++) {
                segR[i] = spawn(ModItems.ZIP_SEG_R);
                segL[i] = spawn(ModItems.ZIP_SEG_L);
            }
            for (int i = 0; i < 3; i++) voids[i] = spawn(ModItems.ZIP_VOID);
            slider = spawn(ModItems.ZIP_SLIDER);
            tab = spawn(ModItems.ZIP_TAB);
            // At age 0 every fade-in factor is 0, so all parts start at the 1e-3 minimum scale.
            pose();
        }

        class_8113.class_8122 spawn(class_1792 item) {
            // Each part stays at the base position, and all placement happens through its
            // transform.
            class_8113.class_8122 e = new class_8113.class_8122(class_1299.field_42456, world);
            e.method_48897(new class_1799(item));
            e.method_5814(base.field_1352, base.field_1351, base.field_1350);
            // Start at near-zero scale; pose() sets the real transform.
            e.method_48849(new class_4590(new Vector3f(), new Quaternionf(), new Vector3f(0.001f), new Quaternionf()));
            e.method_5780("killeffect_reality_zipper");
            world.method_8649(e);
            return e;
        }

        void put(class_8113.class_8122 e, double wx, double wy, double wz, Quaternionf r, float sxs, float sys, float szs) {
            // World coordinates become offsets from base because every part entity sits at base.
            // The last quaternion is left as identity.
            e.method_48849(new class_4590(
                    new Vector3f((float) (wx - base.field_1352), (float) (wy - base.field_1351), (float) (wz - base.field_1350)),
                    r, new Vector3f(sxs, sys, szs), new Quaternionf()));
            e.method_52524(1);
            e.method_52525(0);
        }

        boolean tick() {
            // Age is incremented first, so the first tick works with age 1 and the last with
            // TOTAL_TICKS.
            age++;
            pose();
            victim();
            particles();
            // cleanup runs at age 90, and the true result removes the instance from ACTIVE.
            if (age >= TOTAL_TICKS) { cleanup(); return true; }
            return false;
        }

        /** Slider travel along the zipper, in segments. */
        double slide() {
            if (age < T_UNZIP_START) return 0;
            // Smoothstep over 20 ticks: at age 24, u = 0.5, which gives 4.5 segments of travel.
            if (age < T_UNZIP_END) { double u = (age - T_UNZIP_START) / (double) (T_UNZIP_END - T_UNZIP_START);
                return N * u * u * (3 - 2 * u); } // unzip down
            if (age < T_ZIPUP_START) return N;
            if (age < T_ZIPUP_END) { double u = (age - T_ZIPUP_START) / (double) (T_ZIPUP_END - T_ZIPUP_START);
                // This eases out quadratically: at age 65, u = 0.5, which gives 9 × 0.25 = 2.25.
                return N * (1 - u) * (1 - u); } // zip back up
            return 0;
        }

        void pose() {
            double s = slide();
            // At full travel sOpen = 10.6, so even the bottom segment (i = 8) gets (10.6 − 8 −
            // 0.3) / 1.6 ≈ 1.44, which clamps to 1 and swings fully open.
            double sOpen = s * 10.6 / N; // opening runs slightly ahead of the slider
            // Small sideways sway while the rift is open.
            double sway = (age >= T_PULL_START && age < T_ZIPUP_START) ? 0.020 * Math.sin(age * 1.7) : 0;
            for (int i = 0; i < N; i++) {
                // Segment 0 reaches full size by age 6 and segment 8, delayed by 4.8 ticks, by
                // about age 10.8, so the column grows from the top down.
                float app = smooth((age - i * 0.6) / 6.0); // stagger makes the zipper "grow"
                // The stagger is reversed here: the bottom segment starts tearing at age 72 and is
                // gone by 77, and the top one starts at 77.6 and is gone by 82.6.
                float tear = age >= T_TEAR ? smooth((age - T_TEAR - (N - 1 - i) * 0.7) / 5.0) : 0f;
                float scale = app * (1 - tear);
                // A segment swings open once the slider has passed it.
                float theta = THETA_MAX * smooth((sOpen - i - 0.3) / 1.6);
                // Slight per-segment flutter while open.
                theta += (float) (0.05 * Math.sin(age * 0.45 + i) * Math.min(1, theta * 2));
                // The flutter above is scaled by min(1, 2θ), so closed segments stay still. Torn
                // segments add up to 0.9 rad more swing.
                if (age >= T_TEAR) theta += tear * 0.9f; // torn segments swing further out
                // Segment centers sit at half-heights counted down from the top, and torn segments
                // rise by up to 0.35.
                double ty = bottomY + ((N - i) - 0.5) * SEG_H + tear * 0.35;
                double ox = sway * rightX, oz = sway * rightZ;
                // The right side turns by −theta and the left by +theta, so the halves open as
                // mirror images about their hinges.
                put(segR[i], cx + ox + rightX * HINGE, ty, cz + oz + rightZ * HINGE,
                        new Quaternionf().rotationY(angle).rotateY(-theta),
                        Math.max(1e-3f, scale), Math.max(1e-3f, scale), Math.max(1e-3f, scale));
                put(segL[i], cx + ox - rightX * HINGE, ty, cz + oz - rightZ * HINGE,
                        new Quaternionf().rotationY(angle).rotateY(theta),
                        Math.max(1e-3f, scale), Math.max(1e-3f, scale), Math.max(1e-3f, scale));
            }

            // The rift: void planes behind the opening.
            float vApp = smooth((age - 6) / 4.0) * (age >= T_TEAR ? 1 - smooth((age - T_TEAR) / 4.0) : 1);
            // The planes fade in over ages 6–10 and out over 72–76, centered at half the zipper's
            // height.
            double mid = bottomY + N * 0.5 * SEG_H;
            // There are three planes at growing depth along the forward direction, each smaller
            // than the one in front of it.
            double[] voff = {0.06, 0.28, 0.55};
            float[] vx = {1.0f, 0.8f, 0.6f}, vy = {1.6875f, 1.45f, 1.2f};
            for (int i = 0; i < 3; i++) {
                float breathe = 1 + 0.03f * (float) Math.sin(age * 0.2 + i * 1.3);
                put(voids[i], cx + fx * voff[i], mid, cz + fz * voff[i], new Quaternionf().rotationY(angle),
                        Math.max(1e-3f, vx[i] * vApp * breathe), Math.max(1e-3f, vy[i] * vApp * breathe), 1f);
            }

            // The slider rides along the zipper; after the tear it tumbles to the ground.
            float ss = SLIDER_SCALE;
            double px, py, pz; Quaternionf rs;
            if (!sliderFree) {
                double sl = Math.min(s, N);
                px = cx + sway * rightX; pz = cz + sway * rightZ;
                // The slider starts 0.12 below the top and drops one SEG_H per segment of travel.
                py = topY - 0.12 - sl * SEG_H;
                // The slider shakes just before it starts moving.
                double shakeK = (age >= T_UNZIP_START - 4 && age < T_UNZIP_START) ? 0.015 * Math.sin(age * 4.0) : 0;
                px += shakeK * rightX; pz += shakeK * rightZ;
                rs = new Quaternionf().rotationY(angle);
                // k = smooth(age / 4), so the slider is full size from age 4.
                float k = smooth(age / 4.0); // fades in over the first ticks
                ss *= k;
                // The tab swings harder while the slider moves.
                double wiggle = (age >= T_UNZIP_START && age < T_UNZIP_END)
                             || (age >= T_ZIPUP_START && age < T_ZIPUP_END) ? 1.0 : 0.3;
                // The tab swings ±0.35, cut to 30 % while the slider is not moving, with a −0.3
                // offset during the unzip.
                tabAng = 0.35 * Math.sin(age * 0.7) * wiggle
                       + ((age >= T_UNZIP_START && age < T_UNZIP_END) ? -0.3 : 0); // tilted while unzipping
            } else {
                // sliderFree turns on at the end of the age-72 pose, so physics starts at age 73.
                stepSlider();
                px = sx; py = sy; pz = sz;
                rs = new Quaternionf().rotationYXZ(sry, srx, srz);
                // From age 80 the size falls linearly; at age 85 the factor (90 − 85) / 10 = 0.5
                // gives scale 0.75, and the floor is 0.02.
                if (age >= T_TEAR + 8) ss *= Math.max(0.02f, (TOTAL_TICKS - age) / 10f);
                tabAng *= 0.9;
            }
            put(slider, px, py, pz, rs, Math.max(1e-3f, ss), Math.max(1e-3f, ss), Math.max(1e-3f, ss));
            // The tab hangs below the slider, offset in the slider's own frame.
            Vector3f j = new Vector3f(0, -3.5f, 1).mul(ss / 16f).rotate(rs);
            put(tab, px + j.x, py + j.y, pz + j.z, new Quaternionf(rs).rotateX((float) tabAng),
                    Math.max(1e-3f, ss), Math.max(1e-3f, ss), Math.max(1e-3f, ss));

            // The last attached position becomes the drop's start point. Sway and shake are both
            // zero at age 72, so it lies on the center line.
            if (!sliderFree && age == T_TEAR) {
                sliderFree = true;
                sx = px; sy = py; sz = pz;
                svy = 0.06; // a small hop
                srx = 0; sry = angle; srz = 0;
                swx = 0.25f; swy = 0.18f; swz = 0.2f;
            }
        }

        void stepSlider() {
            if (sliderRest) return;
            // Gravity is applied before the move, so from the initial 0.06 the first step already
            // moves the slider down by 0.02, then 0.10, then 0.18.
            svy -= 0.08; // gravity
            sy += svy; srx += swx; sry += swy; srz += swz;
            // The slider comes to rest 0.18 above the base.
            double floor = base.field_1351 + 0.18;
            if (sy <= floor) {
                sy = floor;
                // Impacts faster than 0.12 rebound at 45 %, so −0.3 becomes 0.135, and the spin
                // rates halve. Dust appears at cx, cz, where the slider lands because it never
                // moves sideways.
                if (Math.abs(svy) > 0.12) { // bounce: lose energy and spin
                    svy = -svy * 0.45; swx *= 0.5f; swy *= 0.5f; swz *= 0.5f; tabAng += 0.6;
                    world.method_14199(class_2398.field_11205, cx, base.field_1351 + 0.2, cz, 6, 0.15, 0.05, 0.15, 0.1);
                } else { // settle: lie flat on the ground
                    // Slower impacts end the motion: pitch and roll are fixed so the slider lies
                    // flat, and later calls return at once.
                    svy = 0; sliderRest = true; srx = 0; srz = (float) Math.PI / 2f;
                }
            }
        }

        /** Pulls the clone into the rift, shrinks it and despawns it. */
        void victim() {
            // Once the clone is null or method_5805() returns false, nothing here touches it
            // again.
            if (clone == null || !clone.method_5805()) return;
            if (age >= T_PULL_START && age < T_VICTIM_GONE) {
                // At age 38, u = 0.5, so pull ≈ 0.218, dist ≈ 0.45, lift = 0.225 and the spin adds
                // 3 rad ≈ 172°. As u nears 1, dist reaches 2.05, which is 0.35 short of the zipper
                // line at DZ.
                double u = clamp01((age - T_PULL_START) / (double) (T_VICTIM_GONE - T_PULL_START));
                double pull = Math.pow(u, 2.2); // slow start, fast finish
                double dist = 2.05 * pull;
                double lift = 0.9 * u * u; // rises as it is pulled
                double jx = (rng.nextDouble() - 0.5) * 0.06 * u;
                double jz = (rng.nextDouble() - 0.5) * 0.06 * u;
                float spin = yawDeg0 + (float) Math.toDegrees(12 * u * u); // spins faster as it goes
                clone.method_5808(base.field_1352 + fx * dist + jx, base.field_1351 + lift,
                        base.field_1350 + fz * dist + jz, spin, 0);
                clone.method_18800(0, 0, 0);
                // Shrinking starts at age 44 and reaches the 0.05 floor by age 52; at age 48 the
                // scale is 0.5.
                if (age >= T_PULL_START + 20) {
                    class_1324 sc = clone.method_5996(class_5134.field_47760);
                    if (sc != null) sc.method_6192(Math.max(0.05, 1 - smooth((age - (T_PULL_START + 20)) / 8.0)));
                }
            }
            // This runs outside the pull window, at exactly age 52.
            if (age == T_VICTIM_GONE) clone.method_31472();
        }

        void particles() {
            double mid = bottomY + N * 0.5 * SEG_H;
            class_2390 reality = new class_2390(new Vector3f(0.55f, 0.2f, 0.95f), 1.0f);
            class_2390 bloom = new class_2390(new Vector3f(1f, 0.8f, 0.3f), 0.7f);
            // It is capped at N, as the slider position is in pose.
            double s = Math.min(slide(), N);
            // Particles along the zipper while it appears.
            if (age <= T_UNZIP_START - 4) for (int i = 0; i < 3; i++) {
                // The spawn band grows 0.45 per tick down from the top, up to the full 3.375
                // height.
                double yy = topY - rng.nextDouble() * Math.min(N * SEG_H, age * 0.45);
                world.method_14199(class_2398.field_11207, cx, yy, cz, 1, 0.05, 0.02, 0.05, 0.01);
            }
            // Sparks at the slider while it moves.
            if ((age >= T_UNZIP_START && age < T_UNZIP_END) || (age >= T_ZIPUP_START && age < T_ZIPUP_END)) {
                double yy = topY - 0.12 - s * SEG_H;
                world.method_14199(bloom, cx, yy, cz, 3, 0.12, 0.08, 0.12, 0);
                world.method_14199(class_2398.field_29644, cx, yy, cz, 2, 0.15, 0.1, 0.15, 0.2);
            }
            if (age == T_UNZIP_START) {}
            // Particles from the opening.
            double open = clamp01((s - 1) / N) * (age < 64 ? 1 : 0);
            if (open > 0) {
                int c = 1 + (int) (open * 4);
                world.method_14199(class_2398.field_11214, cx - fx * 0.2, mid, cz - fz * 0.2, c, 0.8, 1.5, 0.8, 0.5);
                world.method_14199(reality, cx, mid + (rng.nextDouble() - 0.5) * 2.2, cz, 1, 0.5, 0.2, 0.5, 0);
                if (age % 3 == 0) world.method_14199(class_2398.field_11207, cx + fx * 0.3, mid, cz + fz * 0.3, 1, 0.5, 1.2, 0.2, 0.01);
            }
            // Dust of the ground block streams toward the rift during the pull.
            if (age >= T_PULL_START && age < T_ZIPUP_START) {
                class_2388 dust = new class_2388(class_2398.field_11217, ground);
                for (int i = 0; i < 3; i++) {
                    // Points are picked along the base-to-rift path and scattered up to 1 block
                    // sideways. The offset slots carry the unit direction toward (cx, mid, cz)
                    // scaled by 0.35, with a count of 0.
                    double t = rng.nextDouble() * DZ; // distance along the pull path
                    double side = (rng.nextDouble() - 0.5) * 2.0;
                    double ox = base.field_1352 + fx * t + rightX * side, oz = base.field_1350 + fz * t + rightZ * side;
                    double dx = cx - ox, dz = cz - oz, dy = mid - (base.field_1351 + 0.1);
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    world.method_14199(dust, ox, base.field_1351 + 0.1, oz, 0, dx / len * 0.35, dy / len * 0.35, dz / len * 0.35, 1);
                }
                if (age % 2 == 0) world.method_14199(class_2398.field_11204, base.field_1352 + fx * 0.5, base.field_1351 + 0.2, base.field_1350 + fz * 0.5, 1, 0.5, 0.05, 0.5, 0.02);
            }
            // Burst when the clone vanishes.
            if (age == T_VICTIM_GONE) {
                world.method_14199(class_2398.field_11214, cx, mid, cz, 60, 0.4, 0.8, 0.4, 0.8);
                world.method_14199(reality, cx, mid, cz, 40, 0.5, 0.9, 0.5, 0);
                world.method_14199(class_2398.field_11207, cx, mid, cz, 25, 0.4, 0.9, 0.4, 0.15);
            }
            // The tear: sparkles along the zipper.
            if (age >= T_TEAR && age < T_TEAR + 10)
                world.method_14199(bloom, cx, bottomY + rng.nextDouble() * N * SEG_H, cz, 6, 0.9, 0.1, 0.2, 0.0);
            if (age >= T_TEAR && age < T_TEAR + 10)
                world.method_14199(class_2398.field_11203, cx, bottomY + rng.nextDouble() * N * SEG_H, cz, 1, 0.8, 0.1, 0.2, 0.02);
            // At age 72 a one-off burst joins the ten ticks of tear sparkles. The final sparkle at
            // age 89 uses the slider's physics position set at T_TEAR.
            if (age == T_TEAR) world.method_14199(class_2398.field_11207, cx, mid, cz, 30, 0.9, 1.4, 0.2, 0.1);
            // Final sparkle where the slider lies.
            if (age == TOTAL_TICKS - 1) world.method_14199(bloom, sx, sy + 0.1, sz, 20, 0.3, 0.2, 0.3, 0);
        }

        void cleanup() {
            // Every part is null-checked, and the clone is removed here too if method_5805() still
            // returns true.
            for (var e : segR) if (e != null) e.method_31472();
            for (var e : segL) if (e != null) e.method_31472();
            for (var e : voids) if (e != null) e.method_31472();
            if (slider != null) slider.method_31472();
            if (tab != null) tab.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }
}

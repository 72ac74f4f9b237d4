/*
 * Runs a scripted scare scene of 135 ticks around an optional CompanionEntity, built from display
 * entities placed in the world. play creates an Instance, whose constructor finds the floor,
 * places the TV TV_DIST in front of the clone, pins the clone facing it, and spawns the TV and
 * glow right away. tick must be called once per server tick from outside; each call moves every
 * Instance's age forward by one. Each Instance then runs stepTv, stepGhost, stepVictim and
 * stepParticles in that order, each keyed on age against the T_ constants. At T_END, on an
 * exception, or through restoreAll, cleanup removes every spawned entity and the clone.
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
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * TheRingEffect – Plays a horror sequence of about 6.75 seconds built from item
 * display entities: a TV with flickering static, a ghost that emerges from the
 * screen, crawls toward the victim, jumps at it and strikes, then vanishes.
 * The victim stands still, facing the screen.
 */
public final class TheRingEffect {

    // Timeline (ticks). 135 ticks total = 6.75s.
    private static final int T_EMERGE      = 20;  // ghost forms out of the TV
    /**
     * The branches in stepTv, stepGhost and stepVictim test these values in rising order, so
     * T_EMERGE < T_CRAWL_START < T_JUMPSCARE < T_STRIKE < T_VANISH < T_END must hold. The ages 30
     * and 36 hard-coded in stepTv must also stay between T_EMERGE and T_JUMPSCARE.
     */
    private static final int T_CRAWL_START = 52;  // ghost starts crawling toward the victim
    private static final int T_JUMPSCARE   = 92;  // screen goes black, scare head appears
    private static final int T_STRIKE      = 106; // strike on the victim
    private static final int T_VANISH      = 118; // ghost removed, particle burst
    /**
     * age is raised before this is checked, so Instance.tick returns true on its 135th call.
     */
    private static final int T_END         = 135; // sequence ends, everything is removed

    // Geometry
    private static final double TV_DIST  = 3.6;
    // Scales are fixed at 1.0
    private static final float TV_SCALE    = 1.0f;
    /**
     * The only scale that updateGhostParts applies, uniformly, to all four ghost parts.
     */
    private static final float GHOST_SCALE = 1.0f;
    private static final float GLOW_SCALE  = 1.0f;

    // ─── Instance registry ─────────────────────────────────────────────────

    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    /**
     * Shared by all instances for screen frames, jitter, particle offsets and the fallback yaw.
     */
    private static final Random RNG = new Random();

    private TheRingEffect() {}

    /**
     * All setup happens inside the constructor, so the TV, glow and opening sounds appear in this
     * call, before the first tick. clone may be null, and then a random direction is used.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /**
     * Advances each registered scene by one tick and drops the scenes that report they are
     * finished.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            try {
                if (in.tick()) ACTIVE.remove(in);
            } catch (Exception e) {
                // A scene that throws is cleaned up and dropped, so it neither leaves entities
                // behind nor throws again on every later tick.
                in.cleanup();
                ACTIVE.remove(in);
            }
        }
    }

    /**
     * Tears down every running scene at once, including removal of each clone that is still alive,
     * and then empties the registry.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    // ─── Instance ──────────────────────────────────────────────────────────

    private static final class Instance {
        final class_3218      world;
        final CompanionEntity clone;

        // Ground hit-point (where the clone actually stands)
        final double gx, gy, gz;
        // TV position (TV_DIST in front of the clone)
        final double tvX, tvY, tvZ;
        // Direction from the TV to the clone (horizontal, unit)
        final float  forwardX, forwardZ;
        // Yaw from the TV toward the victim
        final float  yawToVictim;
        // Yaw for the victim to face the TV
        final float  yawToTv;

        // Display entities
        class_8113.class_8122 tv;
        /**
         * These stay null until spawned. discardGhost and cleanup set them back to null, and the
         * null checks elsewhere rely on that.
         */
        class_8113.class_8122 glow;
        /**
         * body == null is the test stepGhost uses to decide when to spawn the four ghost parts.
         */
        class_8113.class_8122 body, head, armR, armL;

        /**
         * Starts at 0 and is raised at the start of tick, so the step methods first see age 1.
         */
        int age = 0;
        /**
         * Kept between ticks, so in the phases that re-roll only every few ticks the last frame is
         * shown again.
         */
        int screenFrame = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world  = world;
            this.clone  = clone;

            // Ground detection: the clone stands right where it was.
            double y = pos.field_1351;
            // Starting 0.2 above pos puts a clone at an exact integer y inside the block holding
            // its feet. The loop then tests that block and up to three below it. Example: pos y =
            // 64.0 tests blocks 64, 63, 62 and 61, and the first that passes sets y to that
            // block's y + 1.
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 3; i++) {
                class_2338 p = start.method_10087(i);
                // The scan stops once p's y drops below world.method_31607(). If no block passes,
                // y keeps pos's own y.
                if (p.method_10264() < world.method_31607()) break;
                class_2680 s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1.0;
                    break;
                }
            }
            // Only the height is snapped; the horizontal position stays exactly at pos.
            this.gx = pos.field_1352;
            this.gy = y;
            this.gz = pos.field_1350;

            // Direction of the TV: the clone's yaw, or random without a clone.
            float initialYaw = (clone != null)
                    ? clone.method_36454()
                    : RNG.nextFloat() * 360f;
            // Turns the yaw into a horizontal unit vector: yaw 0 gives (0, 1), that is +z, and yaw
            // 90 gives (-1, 0).
            double rad = Math.toRadians(initialYaw);
            double fx  = -Math.sin(rad);
            double fz  =  Math.cos(rad);

            // Example: yaw 0 with gz = 10 puts the TV at tvZ = 13.6, with tvX unchanged.
            double targetTvX = gx + fx * TV_DIST;
            double targetTvZ = gz + fz * TV_DIST;
            // Snap TV Y to the floor under it (scan down) so the screen
            // does not float on stairs, slabs, etc.
            double targetTvY = gy;
            // Only the block at gy + 0.2 and two below it are tested. If none passes, the TV stays
            // at the clone's floor height gy.
            class_2338 tvBlock = class_2338.method_49637(targetTvX, gy + 0.2, targetTvZ);
            for (int i = 0; i <= 2; i++) {
                class_2338 p = tvBlock.method_10087(i);
                if (world.method_8320(p).method_26206(world, p, class_2350.field_11036)) {
                    targetTvY = p.method_10264() + 1.0;
                    break;
                }
            }
            this.tvX = targetTvX;
            this.tvY = targetTvY;
            this.tvZ = targetTvZ;

            // Horizontal vector from the TV back to the clone.
            double dx = gx - tvX, dz = gz - tvZ;
            // dist is normally TV_DIST (3.6), because the TV's horizontal offset is exactly (fx,
            // fz) * TV_DIST. forward is therefore just the reverse of that facing, and the
            // fallback (0, 1) only covers a zero-length offset.
            double dist = Math.hypot(dx, dz);
            if (dist > 0.001) {
                this.forwardX = (float)(dx / dist);
                this.forwardZ = (float)(dz / dist);
            } else {
                this.forwardX = 0f; this.forwardZ = 1f;
            }
            // Reverses the sin/cos mapping above. Example: clone yaw 90 gives fx = -1, tvX = gx -
            // 3.6 and forward ≈ (1, 0), so yawToVictim = atan2(-1, 0) = -90°.
            this.yawToVictim = (float) Math.toDegrees(Math.atan2(-forwardX, forwardZ));
            // Yaw for the victim to face the TV
            this.yawToTv = (yawToVictim + 180f) % 360f;

            // Victim standing still, without gravity, looking toward TV
            if (clone != null) {
                // This only places the clone once; stepVictim sets position, velocity and yaw
                // again on every tick until T_STRIKE.
                clone.method_5808(gx, gy, gz, yawToTv, 15f);
                clone.method_5875(true);
                clone.method_18800(0, 0, 0);
            }

            // Runs last because it reads tvX, tvY, tvZ, forwardX, forwardZ and yawToVictim, which
            // are all set above.
            initTv();
        }

        void initTv() {
            // The TV sits 0.5 above its floor with light level 15 and is turned by yawToVictim so
            // its front points at the victim.
            tv   = spawn(ModItems.THE_RING_TV, tvX, tvY + 0.5, tvZ, 15);
            updateTvTransformation();
            // The glow lies on the floor one block from the TV toward the victim, at light 14. It
            // starts at 1.6 scale, and stepTv then changes its width every tick.
            glow = spawn(ModItems.THE_RING_GLOW, tvX + forwardX * 1.0, tvY + 0.02, tvZ + forwardZ * 1.0, 14);
            glow.method_48849(new class_4590(new Vector3f(), new Quaternionf().rotationY((float) Math.toRadians(yawToVictim)), new Vector3f(1.6f, 1.6f, 1.6f), new Quaternionf()));

            // Opening sounds
            world.method_8396(null, class_2338.method_49637(tvX, tvY, tvZ), class_3417.field_23117.comp_349(), class_3419.field_15248, 1.4f, 1.8f);
            world.method_8396(null, class_2338.method_49637(tvX, tvY, tvZ), class_3417.field_14967, class_3419.field_15248, 1.2f, 0.4f);
        }

        /**
         * Returns true only once the scene has ended and cleaned up. stepGhost runs before
         * stepParticles, so the crawl particles read the body position already moved this tick.
         */
        boolean tick() {
            age++;

            // 1) TV screen flicker
            stepTv();
            // 2) Ghost animation
            stepGhost();
            // 3) Victim state
            stepVictim();
            // 4) Particle effects
            stepParticles();

            // Cleanup runs after this tick's steps, so the last call still updates the frame and
            // state before everything is removed.
            if (age >= T_END) {
                cleanup();
                return true;
            }
            return false;
        }

        // ─── TV screen timeline ────────────────────────────────────────────
        //  0-20  : random static frame every 3 ticks
        //  20-30 : fast flicker between frames 4-6
        //  30-36 : frame 7 flash
        //  36-92 : slower static
        //  92-135: frame 0
        void stepTv() {
            // tv is null after cleanup; the method_5805 check also skips a TV entity that fails
            // it.
            if (tv == null || !tv.method_5805()) return;

            // Example: age 25 is odd, so the frame becomes 4 or 5 at random, while age 26 gives
            // frame 6. Ages 1–19 pick 0–3 only on multiples of 3 and show the held frame in
            // between.
            if (age < T_EMERGE) {
                if (age % 3 == 0) screenFrame = RNG.nextInt(4);
            } else if (age < 30) {
                screenFrame = (age % 2 == 0) ? 6 : (4 + RNG.nextInt(2));
            } else if (age < 36) {
                screenFrame = 7;
            } else if (age < T_JUMPSCARE) {
                // Picks 0–2 only on ages that are multiples of 6 (42, 48, …, 90); the frame is
                // held between them.
                if (age % 6 == 0) screenFrame = RNG.nextInt(3);
            } else {
                screenFrame = 0;
            }
            setTvFrame(screenFrame);

            // Glow width flickers randomly, narrow after the jumpscare
            if (glow != null && glow.method_5805()) {
                // The value scales the glow's X and Z, not its transparency. Before T_JUMPSCARE
                // the width is 1.6 × 0.7–1.0, that is 1.12–1.6; from T_JUMPSCARE on it is fixed at
                // 1.6 × 0.3 = 0.48.
                float glowAlpha = (age >= T_JUMPSCARE) ? 0.3f : 0.7f + RNG.nextFloat() * 0.3f;
                glow.method_48849(new class_4590(new Vector3f(), new Quaternionf().rotationY((float) Math.toRadians(yawToVictim)), new Vector3f(1.6f * glowAlpha, 1.6f, 1.6f * glowAlpha), new Quaternionf()));
            }
        }

        /**
         * A new stack is built on every call. frame + 1 is stored as its class_9280 component, so
         * frame 0 is written as 1 and frame 7 as 8.
         */
        void setTvFrame(int frame) {
            class_1799 st = new class_1799(ModItems.THE_RING_TV);
            st.method_57379(class_9334.field_49637, new class_9280(frame + 1));
            tv.method_48897(st);
        }

        void updateTvTransformation() {
            // Called only once, from initTv, to set unit scale and the yaw toward the victim.
            tv.method_48849(new class_4590(new Vector3f(), new Quaternionf().rotationY((float) Math.toRadians(yawToVictim)), new Vector3f(1.0f, 1.0f, 1.0f), new Quaternionf()));
        }

        // ─── Ghost ─────────────────────────────────────────────────────────
        void stepGhost() {
            // The ghost is not drawn before T_EMERGE; only the TV and glow exist.
            if (age < T_EMERGE) return;

            // Spawn body parts on the first tick from T_EMERGE on
            if (body == null && age < T_VANISH) {
                // All four parts spawn at the TV origin. updateGhostParts moves them to their
                // offsets later in the same tick.
                body = spawn(ModItems.THE_RING_BODY, tvX, tvY, tvZ, 15);
                head = spawn(ModItems.THE_RING_HEAD, tvX, tvY, tvZ, 15);
                armR = spawn(ModItems.THE_RING_ARM_R, tvX, tvY, tvZ, 15);
                armL = spawn(ModItems.THE_RING_ARM_L, tvX, tvY, tvZ, 15);
                // Ghost peels out of the screen
                world.method_8396(null, class_2338.method_49637(tvX, tvY, tvZ), class_3417.field_15081, class_3419.field_15248, 1.8f, 0.6f);
                world.method_8396(null, class_2338.method_49637(tvX, tvY, tvZ), class_3417.field_14729, class_3419.field_15248, 1.5f, 0.5f);
            }

            float qYaw = (float) Math.toRadians(yawToVictim);

            // ── OUTWARD EMERGENCE (age 20 → 52, 32 ticks ~1.6s) ───────────
            if (age < T_CRAWL_START) {
                // t runs from 0 at age 20 to 31/32 ≈ 0.97 at age 51. ease = t × 1.1 reaches its
                // limit of 1 at about age 49.
                double t = (age - T_EMERGE) / (double)(T_CRAWL_START - T_EMERGE);
                // Linear progress, clamped at 1
                double ease = Math.min(1.0, t * 1.1);
                // Ghost moves out of the TV and ends up ~1.3 blocks forward
                double outDist = 0.2 + ease * 1.1;
                // Example: at age 36, t = 0.5, ease = 0.55 and outDist = 0.805, and curY below is
                // tvY + 0.85 × 0.5875 ≈ tvY + 0.50.
                double curX = tvX + forwardX * outDist;
                double curZ = tvZ + forwardZ * outDist;
                // Y drops from 0.85 above the TV base toward the ground.
                double curY = tvY + 0.85 * (1.0 - ease * 0.75);

                // Torso pitches forward (leaning out of the screen).
                float bodyPitch = (float) Math.toRadians(-40.0 - ease * 32.0);
                // Since rotateX follows rotationY, the pitch is applied in the part's own frame
                // and the yaw then turns the result toward the victim.
                Quaternionf qBody = new Quaternionf().rotationY(qYaw).rotateX(bodyPitch);

                // Head tilts from up toward down.
                float headPitch = (float) Math.toRadians(-20.0 + ease * 60.0);
                Quaternionf qHead = new Quaternionf().rotationY(qYaw).rotateX(headPitch);

                // Arms float limp.
                float armPitch = (float) Math.toRadians(110.0 - ease * 40.0);
                Quaternionf qArmR = new Quaternionf().rotationY(qYaw).rotateX(armPitch).rotateZ((float) Math.toRadians(15.0));
                Quaternionf qArmL = new Quaternionf().rotationY(qYaw).rotateX(armPitch).rotateZ((float) Math.toRadians(-15.0));

                // An interpolation duration of 1 makes the client blend each tick's pose from the
                // previous one.
                updateGhostParts(curX, curY, curZ, qBody, qHead, qArmR, qArmL, 1);

                // Sounds at ages 24, 30, 36, 42 and 48.
                if (age % 6 == 0)
                    world.method_8396(null, class_2338.method_49637(curX, curY, curZ), class_3417.field_14760, class_3419.field_15248, 1.2f, 0.6f);
            }
            // ── OUTWARD CRAWL (age 52 → 92, 40 ticks = 2.0s) ──────────────
            else if (age < T_JUMPSCARE) {
                // t runs from 0 at age 52 to 39/40 at age 91. pow(t, 1.15) starts slower than
                // linear: at t = 0.5 it is about 0.45, so curDist ≈ 1.3 + 1.2 × 0.45 ≈ 1.84.
                double t = (age - T_CRAWL_START) / (double)(T_JUMPSCARE - T_CRAWL_START);
                // Ghost crawls toward the victim, always facing it (yawToVictim).
                double targetDist = 2.5; // start 1.3, crawl up to 2.5 (1.1 from victim)
                double startDist  = 1.3;
                double curDist = startDist + (targetDist - startDist) * Math.pow(t, 1.15);
                double curX = tvX + forwardX * curDist;
                double curZ = tvZ + forwardZ * curDist;
                // Ghost stays just above the higher of TV and ground level
                double curY = Math.max(tvY, gy) + 0.2;

                // phase grows by 0.45 rad per tick, so the body roll and arm swing repeat about
                // every 14 ticks and the head bob, at half that rate, about every 28.
                double phase = age * 0.45;
                float bodyRoll = (float) Math.toRadians(Math.sin(phase) * 5.0);
                float bodyPitch = (float) Math.toRadians(-72.0); // strongly pitched forward
                // The roll sits between the yaw and the pitch, so the torso sways about its own
                // forward axis before it leans over.
                Quaternionf qBody = new Quaternionf().rotationY(qYaw).rotateZ(bodyRoll).rotateX(bodyPitch);

                // Head bobs slightly
                float headPitch = (float) Math.toRadians(45.0 + Math.sin(phase * 0.5) * 4.0);
                Quaternionf qHead = new Quaternionf().rotationY(qYaw).rotateX(headPitch);

                // Arms swing in opposite phase
                float armRSwing = (float) Math.toRadians(70.0 + Math.sin(phase) * 35.0);
                float armLSwing = (float) Math.toRadians(70.0 - Math.sin(phase) * 35.0);
                Quaternionf qArmR = new Quaternionf().rotationY(qYaw).rotateX(armRSwing).rotateZ((float) Math.toRadians(12.0));
                Quaternionf qArmL = new Quaternionf().rotationY(qYaw).rotateX(armLSwing).rotateZ((float) Math.toRadians(-12.0));

                updateGhostParts(curX, curY, curZ, qBody, qHead, qArmR, qArmL, 1);

                // Sounds at ages 56, 64, 72, 80 and 88.
                if (age % 8 == 0) {
                    world.method_8396(null, class_2338.method_49637(curX, curY, curZ), class_3417.field_38068, class_3419.field_15248, 1.4f, 1.6f);
                    world.method_8396(null, class_2338.method_49637(curX, curY, curZ), class_3417.field_14760, class_3419.field_15248, 1.4f, 0.5f);
                }
            }
            // ── JUMPSCARE (age 92 → 106, rises toward the victim, loud sounds) ──
            else if (age < T_STRIKE) {
                // t runs from 0 at age 92 to 13/14 at age 105.
                double t = (age - T_JUMPSCARE) / (double)(T_STRIKE - T_JUMPSCARE);
                // The head model is swapped only on the first jumpscare tick; the scare head stays
                // until the part is removed.
                if (age == T_JUMPSCARE) {
                    head.method_48897(new class_1799(ModItems.THE_RING_HEAD_SCARE));
                    world.method_8396(null, class_2338.method_49637(gx, gy, gz), class_3417.field_38075, class_3419.field_15248, 2.5f, 1.4f);
                    world.method_8396(null, class_2338.method_49637(gx, gy, gz), class_3417.field_14958, class_3419.field_15248, 2.0f, 0.6f);
                    world.method_8396(null, class_2338.method_49637(gx, gy, gz), class_3417.field_14865, class_3419.field_15248, 2.0f, 1.2f);
                }
                // The distance from the TV grows from 2.5 to about 3.15 while curY rises by up to
                // about 0.88. The victim stands at 3.6.
                double distToVictim = 2.5 + t * 0.7;
                double curX = tvX + forwardX * distToVictim;
                double curZ = tvZ + forwardZ * distToVictim;
                double curY = Math.max(tvY, gy) + 0.2 + t * 0.95;

                // A new offset of up to ±0.04 per axis on every tick makes the rising ghost shake.
                float jitterX = (RNG.nextFloat() - 0.5f) * 0.08f;
                float jitterY = (RNG.nextFloat() - 0.5f) * 0.08f;
                float jitterZ = (RNG.nextFloat() - 0.5f) * 0.08f;

                float bodyPitch = (float) Math.toRadians(-22.0);
                Quaternionf qBody = new Quaternionf().rotationY(qYaw).rotateX(bodyPitch);

                // Head pitch changes at random between 82° and 94° on each tick.
                float headPitch = (float) Math.toRadians(88.0 + (RNG.nextFloat() - 0.5f) * 12.0);
                Quaternionf qHead = new Quaternionf().rotationY(qYaw).rotateX(headPitch);

                float armPitch = (float) Math.toRadians(165.0);
                Quaternionf qArmR = new Quaternionf().rotationY(qYaw).rotateX(armPitch).rotateZ((float) Math.toRadians(25.0));
                Quaternionf qArmL = new Quaternionf().rotationY(qYaw).rotateX(armPitch).rotateZ((float) Math.toRadians(-25.0));

                updateGhostParts(curX + jitterX, curY + jitterY, curZ + jitterZ, qBody, qHead, qArmR, qArmL, 1);
            }
            // ── STRIKE (age 106 → 118, claw lunge) ────────────────────────────
            else if (age < T_VANISH) {
                // Sounds and particles fire once, on the first strike tick.
                if (age == T_STRIKE) {
                    world.method_8396(null, class_2338.method_49637(gx, gy, gz), class_3417.field_14956, class_3419.field_15248, 2.5f, 0.9f);
                    world.method_8396(null, class_2338.method_49637(gx, gy, gz), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.5f, 0.7f);
                    world.method_14199(class_2398.field_17909, gx, gy + 1.2, gz, 4, 0.2, 0.2, 0.2, 0.0);
                    world.method_14199(class_2398.field_29644, gx, gy + 1.2, gz, 60, 0.6, 0.8, 0.6, 0.3);
                }
                
                // Slight recoil vibration
                float jitter = (RNG.nextFloat() - 0.5f) * 0.05f;
                // The ghost is held 3.2 from the TV, about where the jumpscare rise ended, and
                // slightly higher at +1.15.
                double curX = tvX + forwardX * 3.2 + jitter;
                double curZ = tvZ + forwardZ * 3.2 + jitter;
                double curY = Math.max(tvY, gy) + 1.15;
                Quaternionf qBody = new Quaternionf().rotationY(qYaw).rotateX((float) Math.toRadians(-20.0));
                Quaternionf qHead = new Quaternionf().rotationY(qYaw).rotateX((float) Math.toRadians(90.0));
                Quaternionf qArmR = new Quaternionf().rotationY(qYaw).rotateX((float) Math.toRadians(165.0));
                Quaternionf qArmL = new Quaternionf().rotationY(qYaw).rotateX((float) Math.toRadians(165.0));
                updateGhostParts(curX, curY, curZ, qBody, qHead, qArmR, qArmL, 1);
            }
            // ── VANISH (age 118, ghost removed) ─────────────────────────────────
            else {
                // Runs on every tick from T_VANISH on. The burst particles for this moment come
                // from stepParticles at age == T_VANISH.
                discardGhost();
            }
        }

        /**
         * Applies the 4 part transformations in a single method. An interpolation
         * duration of 1 lets the client blend smoothly between ticks.
         */
        void updateGhostParts(double x, double y, double z, Quaternionf qBody, Quaternionf qHead, Quaternionf qArmR, Quaternionf qArmL, int dur) {
            // Each part keeps a zero translation in its transformation and is placed by its entity
            // position, so the joint offsets below are worked out in world space from qBody.
            Vector3f sc = new Vector3f(GHOST_SCALE, GHOST_SCALE, GHOST_SCALE);

            if (body != null && body.method_5805()) {
                body.method_5814(x, y, z);
                // The position must be set before the transformation so the client blends the pose
                // at the new spot.
                upd(body, new class_4590(new Vector3f(), qBody, sc, new Quaternionf()), dur);
            }
            // NECK: neck pivot above the body origin, rotated with the torso,
            // so that the head/arms stay attached while the torso pitches and turns.
            Vector3f neckRel = new Vector3f(0, 0.75f, 0).rotate(qBody);
            double neckX = x + neckRel.x, neckY = y + neckRel.y, neckZ = z + neckRel.z;
            // Before T_EMERGE and after discardGhost the parts are null, so each one is checked on
            // its own.
            if (head != null && head.method_5805()) {
                head.method_5814(neckX, neckY, neckZ);
                upd(head, new class_4590(new Vector3f(), qHead, sc, new Quaternionf()), dur);
            }
            if (armR != null && armR.method_5805()) {
                // The shoulders sit 0.31875 to each side and 0.65625 up in the torso's frame,
                // mirrored on X for armL.
                Vector3f shR = new Vector3f(0.31875f, 0.65625f, 0).rotate(qBody);
                armR.method_5814(x + shR.x, y + shR.y, z + shR.z);
                upd(armR, new class_4590(new Vector3f(), qArmR, sc, new Quaternionf()), dur);
            }
            if (armL != null && armL.method_5805()) {
                Vector3f shL = new Vector3f(-0.31875f, 0.65625f, 0).rotate(qBody);
                armL.method_5814(x + shL.x, y + shL.y, z + shL.z);
                upd(armL, new class_4590(new Vector3f(), qArmL, sc, new Quaternionf()), dur);
            }
        }

        // ─── Victim: stand still, facing the TV ────────────────────────────
        void stepVictim() {
            // Nothing is done when the scene has no clone or when its method_5805 check fails.
            if (clone == null || !clone.method_5805()) return;

            // Before T_STRIKE the clone is pinned in place on every tick. At exactly T_STRIKE it
            // gets status 3, and after that it is no longer moved.
            if (age < T_STRIKE) {
                // Stand still, facing the TV, pinned at its position.
                clone.method_5814(gx, gy, gz);
                clone.method_18800(0, 0, 0);
                clone.method_36456(yawToTv);
                clone.method_5847(yawToTv);
                // method_36457 gets 5 before the crawl and 25 from then on. Status 2 is sent at
                // ages 60, 70, 80, 90 and 100.
                clone.method_36457(age < T_CRAWL_START ? 5f : 25f);
                // Periodic entity status 2 while the ghost crawls.
                if (age % 10 == 0 && age >= T_CRAWL_START) world.method_8421(clone, (byte) 2);
            } else if (age == T_STRIKE) {
                // Death animation
                world.method_8421(clone, (byte) 3);
            }
        }

        // ─── Particles ─────────────────────────────────────────────────────
        void stepParticles() {
            // Particles around the TV before the jumpscare.
            if (age < T_JUMPSCARE && age % 2 == 0) {
                // Every other tick before T_JUMPSCARE, one particle appears within ±0.8 of the TV
                // horizontally and 0–1.4 above its base.
                double rx = (RNG.nextDouble() - 0.5) * 1.6;
                double ry = RNG.nextDouble() * 1.4;
                double rz = (RNG.nextDouble() - 0.5) * 1.6;
                world.method_14199(class_2398.field_29644,
                        tvX + rx, tvY + ry, tvZ + rz, 1, 0, 0, 0, 0.02);
            }
            // Particles at the ghost body while crawling
            if (age >= T_CRAWL_START && age < T_JUMPSCARE && age % 3 == 0 && body != null && body.method_5805()) {
                // stepGhost has already moved the body this tick, so the particles follow the
                // ghost's current spot.
                class_243 p = body.method_19538();
                world.method_14199(class_2398.field_11233,
                        p.field_1352, p.field_1351 + 0.1, p.field_1350, 2, 0.15, 0.05, 0.15, 0.01);
                world.method_14199(class_2398.field_22246,
                        p.field_1352, p.field_1351 + 0.1, p.field_1350, 1, 0.1, 0.05, 0.1, 0.01);
            }

            // On the vanish tick alone, bursts appear around the victim's spot and at the TV.
            if (age == T_VANISH) {
                world.method_14199(class_2398.field_11237,
                        gx, gy + 0.8, gz, 30, 0.5, 0.5, 0.5, 0.05);
                world.method_14199(class_2398.field_22246,
                        gx, gy + 0.8, gz, 20, 0.4, 0.4, 0.4, 0.08);
                world.method_14199(class_2398.field_11203,
                        tvX, tvY + 0.7, tvZ, 25, 0.5, 0.5, 0.5, 0.05);
            }
        }

        // ─── Helpers ───────────────────────────────────────────────────────
        void discardGhost() {
            // Each part is set to null after removal so the null checks in updateGhostParts,
            // stepParticles and cleanup skip it.
            if (body != null) { body.method_31472(); body = null; }
            if (head != null) { head.method_31472(); head = null; }
            if (armR != null) { armR.method_31472(); armR = null; }
            if (armL != null) { armL.method_31472(); armL = null; }
        }

        /**
         * Removes the ghost, the TV, the glow and, when method_5805 still holds, the clone too.
         */
        void cleanup() {
            discardGhost();
            if (tv   != null) { tv.method_31472();   tv   = null; }
            if (glow != null) { glow.method_31472(); glow = null; }
            if (clone != null && clone.method_5805()) clone.method_31472();
        }

        class_8113.class_8122 spawn(class_1792 item,
                                    double x, double y, double z, int light) {
            // The display is set up fully before method_8649 adds it to the world.
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(x, y, z);
            d.method_48847(class_8113.class_8114.field_42406);

            // Override brightness via NBT so the display stays visible in darkness
            class_2487 nbt = new class_2487();
            // Writes the entity's data to nbt, adds a "brightness" compound with sky and block
            // both set to light, and reads it back. Fields not in that compound come back as they
            // were.
            d.method_5647(nbt);
            class_2487 br = new class_2487();
            br.method_10569("sky", light);
            br.method_10569("block", light);
            nbt.method_10566("brightness", br);
            d.method_5651(nbt);

            // Every display from this scene carries this tag through method_5780.
            d.method_5780("killeffect_the_ring");
            world.method_8649(d);
            return d;
        }

        /**
         * Sets the transformation first, then the blend duration; every call site shown passes dur
         * = 1.
         */
        static void upd(class_8113.class_8122 d, class_4590 t, int dur) {
            d.method_48849(t);
            d.method_52524(dur);
            d.method_52525(0);
        }
    }
}

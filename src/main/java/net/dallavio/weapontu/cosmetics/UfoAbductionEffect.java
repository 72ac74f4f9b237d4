/*
 * Plays a timed death animation on the server for a companion mob. play registers an Instance, and
 * tick is called once per game tick to advance every Instance and drop the ones that have
 * finished. Each Instance owns three display entities (ship, beam and ground circle) spawned at
 * one fixed base point. It moves them by rewriting their transforms every tick, while the clone is
 * lifted, spun, shrunk and then removed. Sounds and particles fire at fixed ages. At age 104
 * cleanup removes whatever is left. The static ACTIVE list and RNG are shared by all instances.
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
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_5134;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Death effect "UFO Abduction" for companion mobs: a flying saucer descends
 * from above, a column of light grows beneath it, the mob floats up, spinning faster
 * and shrinking as it rises, and is finally absorbed into the craft — then the ship
 * lifts away and vanishes. Pure display entities + the tractor beam effect.
 *
 * This class lifts the mob with a smoothstep ease so it starts moving gently.
 *
 * Timeline (ticks since death):
 *    0-20 descend  14 beam-on  26 beam-full + lift  64 mob shrinks  72 mob
 *   absorbed  82 beam-off, ship lifts  104 gone
 *
 * All geometry is built in GLOBAL space around a static base point so the ship,
 * beam and light column stay anchored directly below it while it hovers.
 */
public final class UfoAbductionEffect {

    // === timeline ===
    private static final int DESCEND_END = 20;
    /**
     * BEAM_START comes before DESCEND_END, so the beam switches on at tick 14 while the ship is
     * still descending. The beam reads shipY every tick, so it stays attached to the moving ship.
     */
    private static final int BEAM_START  = 14;
    private static final int BEAM_FULL   = 26;
    private static final int LIFT_START  = 26;   // mob starts rising along with the beam turning on
    private static final int LIFT_END    = 64;
    private static final int ABSORB      = 72;
    private static final int BEAM_OFF    = 82;
    /**
     * END minus BEAM_OFF gives 22 ticks of ascent for the ship after the beam cuts off.
     */
    private static final int END         = 104;

    // === global-space geometry (ship center from base) ===
    private static final float  SHIP_SCALE  = 2.5f;
    /**
     * The ship spawns at HOVER + 7 = 15 above base and settles at 8.
     */
    private static final double HOVER       = 8.0;                    // ship center above base while hovering
    /**
     * The beam top is shipY + BOTTOM, which is 8 - 1.5625 = 6.4375 while hovering.
     */
    private static final double BOTTOM      = -1.5625;                // beam emitter, relative to ship center
    private static final float  BEAM_WIDTH  = 3.2f;                   // width at full power
    private static final float  CIRCLE_SCALE = 1.9f;

    /**
     * The copy-on-write list lets tick remove a finished instance while it iterates over a
     * snapshot, and lets play add one mid-tick without a concurrent-modification failure.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    private UfoAbductionEffect() {}

    /**
     * A null clone is allowed; then only the ship, beam, circle and sounds play.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    public static void tick() {
        for (Instance in : ACTIVE) {
            // Instance does not override equals, so remove matches by identity and drops only this
            // instance.
            if (in.tick()) ACTIVE.remove(in);
        }
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone; // may be null
        final class_243 base;        // world point directly under the victim (x,z fixed; y = ground below)
        final double dx, dz;         // random lateral drift direction
        final float yaw0;

        class_8113.class_8122 ship, beam, circle;

        /**
         * This starting height equals the descent formula at u = 0, so the first update causes no
         * jump.
         */
        double shipY = HOVER + 7.0;   // spawn above, descend to HOVER
        double shipX = 0, shipZ = 0;
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            // yaw0 is the angle the spin starts from, and the facing the clone is frozen with.
            this.yaw0 = clone != null ? clone.method_36454() : 0f;

            // anchor beam to the ground directly below (so it never floats in mid-air)
            double y = pos.field_1351;
            // The probe starts at the block containing pos.y + 0.2 and checks it plus the two
            // blocks below. The first match sets y to that block's top. Example: pos.y = 64.0 with
            // block 63 matching gives y = 64.0. If none of the three match, y keeps pos.y.
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 2; i++) {
                class_2338 p = start.method_10087(i);
                class_2680 s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) { y = p.method_10264() + 1.0; break; }
            }
            this.base = new class_243(pos.field_1352, y, pos.field_1350);

            // freeze the victim in place
            if (clone != null) clone.method_5808(base.field_1352, base.field_1351, base.field_1350, yaw0, 0.0f);

            // A random angle gives a unit vector (dx, dz), which is used only for the sideways
            // drift during the final ascent.
            double a = RNG.nextDouble() * Math.PI * 2.0;
            this.dx = Math.cos(a);
            this.dz = Math.sin(a);

            // ship spawns above and flies down to its static spot
            ship = spawn(ModItems.UFO_ABDUCTION_SHIP,
                    xf(new Vector3f(0, (float) (HOVER + 7.0), 0), new Quaternionf(),
                            new Vector3f(SHIP_SCALE, SHIP_SCALE, SHIP_SCALE)));

            // The arrival sound plays once, at the base block.
            world.method_8396(null, class_2338.method_49638(base), class_3417.field_15045,
                    class_3419.field_15248, 2.5f, 1.8f);
        }

        boolean tick() {
            age++;
            // base is final, so bp is the same block on every tick.
            class_2338 bp = class_2338.method_49638(base);

            // stepShip must run before stepBeam, because the beam's top is computed from this
            // tick's shipY.
            stepShip();
            stepBeam(bp);
            stepClone(bp);
            stepCircle();

            // mid-animation cues (sounds are server-played → heard by all nearby)
            if (age == BEAM_START)
                world.method_8396(null, bp, class_3417.field_14703,
                        class_3419.field_15248, 2.0f, 1.6f);
            // periodic thump while the beam is on
            if (age > BEAM_START && age < BEAM_OFF && age % 20 == 0)
                world.method_8396(null, bp, class_3417.field_15045,
                        class_3419.field_15248, 1.8f, 2.0f);
            // beam cuts off + a quick whoosh as the ship lifts away
            if (age == BEAM_OFF) {
                world.method_8396(null, bp, class_3417.field_19344,
                        class_3419.field_15248, 2.0f, 1.8f);
                world.method_8396(null, bp, class_3417.field_14702,
                        class_3419.field_15248, 2.5f, 0.6f);
            }

            // By age 104 the beam (82), clone (72) and circle (84) are already gone, so cleanup
            // mostly removes the ship. Returning true makes tick drop this instance.
            if (age >= END) { cleanup(); return true; }
            return false;
        }

        // ---- ship: descend → hover (with bob) → fast vertical ascent ----
        void stepShip() {
            float s = SHIP_SCALE, tilt = 0f;
            if (age <= DESCEND_END) {
                double u = age / (double) DESCEND_END;
                // Example: age 10 gives u = 0.5 and shipY = 8 + 7 * 0.25 = 9.75. At age 20 shipY =
                // 8. The wobble tilt fades to zero as u reaches 1.
                shipY = HOVER + 7.0 * (1 - u) * (1 - u); // ease-out descent
                tilt = (float) Math.sin(age * 0.5) * 0.08f * (float) (1 - u);
            } else if (age <= BEAM_OFF) {
                shipY = HOVER + Math.sin(age * 0.2) * 0.15; // hovering bob
                tilt = (float) Math.sin(age * 0.3) * 0.04f;
            } else {
                // ascend fast and accelerating (quadratic ease-in); shrink, tilt, drift & sparkle
                double u = (age - BEAM_OFF) / (double) (END - BEAM_OFF);
                // u runs from 0 to 1 over ages 82 to 104. At 104, shipY = 34 and the drift is 45
                // blocks. The scale is 2.5 * 0.3 = 0.75, so the 0.1 floor is never reached.
                shipY = HOVER + 26.0 * u * u;
                shipX = dx * 45.0 * u * u;   // drift horizontally as it climbs away
                shipZ = dz * 45.0 * u * u;
                s = SHIP_SCALE * (float) Math.max(0.1, 1.0 - 0.7 * u);
                tilt = 0.5f * (float) u;
                if (age % 2 == 0)
                    world.method_14199(class_2398.field_11207, base.field_1352 + shipX, base.field_1351 + shipY,
                            base.field_1350 + shipZ, 3, 0.4, 0.2, 0.4, 0.02);
            }
            // The tilt is applied about Z, then a steady spin of 0.3 rad per tick about Y.
            Quaternionf rot = new Quaternionf().rotationZ(tilt).rotateY(age * 0.3f);
            upd(ship, xf(new Vector3f((float) shipX, (float) shipY, (float) shipZ), rot, new Vector3f(s, s, s)), 2);
        }

        // ---- tractor beam: grows from the ship to above the mob's head, then vanishes ----
        void stepBeam(class_2338 bp) {
            // Nothing is drawn before age 14. From age 82 the beam is removed once and set to
            // null, so later ticks return immediately.
            if (age < BEAM_START || age >= BEAM_OFF) {
                if (age >= BEAM_OFF && beam != null) { beam.method_31472(); beam = null; }
                return;
            }
            // full spans from the emitter down to 0.05 above base, with a floor of 0.2. While
            // hovering it is 6.4375 - 0.05 = 6.3875.
            double top = shipY + BOTTOM;
            double full = Math.max(0.2, top - 0.05);
            double g; double wMul = 1.0;
            if (age < BEAM_FULL) {
                // grow from the bottom to full, paired with the rise (smoothstep)
                double u = (age - BEAM_START) / (double) (BEAM_FULL - BEAM_START);
                // Smoothstep easing: age 20 gives u = 0.5 and g = 0.5. The beam reaches full
                // length at age 26.
                g = u * u * (3.0 - 2.0 * u);
            } else if (age < ABSORB) {
                g = 1.0;
            } else {
                // once the mob has been absorbed, the beam collapses back into the ship
                g = 1.0 - (age - ABSORB) / (double) (BEAM_OFF - ABSORB);
                wMul = Math.max(0.05, g); // it also narrows so it visibly drains into the ship
            }
            // The 0.05 minimum keeps the scale from reaching zero.
            double len = Math.max(0.05, full * g);
            float w = (float) (BEAM_WIDTH * wMul * (0.95 + 0.07 * Math.sin(age * 1.7)));
            // The beam is centred at top - len / 2, so its upper end stays pinned at the emitter
            // while the length changes at the lower end.
            Vector3f t = new Vector3f(0, (float) (top - len / 2.0), 0);
            Quaternionf rot = new Quaternionf().rotationY(age * 0.15f);
            // The beam is created lazily on the first tick inside the window; after that its
            // transform is updated.
            if (beam == null) beam = spawn(ModItems.UFO_ABDUCTION_BEAM, xf(t, rot, new Vector3f(w, (float) (len / 3.0), w)));
            else upd(beam, xf(t, rot, new Vector3f(w, (float) (len / 3.0), w)), 2);

            // suction: once the beam is at full length, particles rise from the ground into it
            if (age >= BEAM_FULL) {
                // Each tick, three particles are scattered in a disk up to 1.4 around base, at
                // heights 0.2 to 1.7 above it.
                for (int i = 0; i < 3; i++) {
                    double aa = RNG.nextDouble() * Math.PI * 2, rr = RNG.nextDouble() * 1.4;
                    world.method_14199(class_2398.field_11207,
                            base.field_1352 + Math.cos(aa) * rr, base.field_1351 + 0.2 + RNG.nextDouble() * 1.5,
                            base.field_1350 + Math.sin(aa) * rr, 0,
                            0, 1.0, 0, 0.18);
                }
                if (age % 4 == 0)
                    world.method_14199(class_2398.field_11211, base.field_1352, base.field_1351 + 0.3,
                            base.field_1350, 3, 1.3, 0.1, 1.3, 0.0);
            }
        }

        // ---- the victim: frozen until lift, then eased rise + spin + shrink → absorbed ----
        void stepClone(class_2338 bp) {
            // Skips when the clone is null, or when method_5805 is false, which includes the ticks
            // after it has been removed at ABSORB.
            if (clone == null || !clone.method_5805()) return;

            // At LIFT_END, u = 1, so the clone sits 4.5375 above base. The absorb burst is placed
            // 0.6 higher.
            double finalY = 4.5375; // height reached at the top of the lift
            if (age >= LIFT_START && age <= ABSORB) {
                // smoothstep so a lift that begins in sync with the beam also EASES into motion
                // (no instant jump when both start at the same tick)
                double u0 = Math.min(1.0, (age - LIFT_START) / (double) (LIFT_END - LIFT_START));
                double u = u0 * u0 * (3.0 - 2.0 * u0);
                // The spin speeds up as u0 grows. Example: age 45 has 19 ticks elapsed and u0 =
                // 0.5, which adds 19 * 20 = 380 to yaw0.
                float yaw = yaw0 + (float) ((age - LIFT_START) * (10 + 20 * u0)); // spin faster as it rises
                clone.method_5808(base.field_1352 + Math.sin(age * 0.9) * 0.08,
                        base.field_1351 + u * finalY, base.field_1350, yaw, 0.0f);
                clone.method_5847(yaw);
                clone.method_5636(yaw);
                if (age % 8 == 0) world.method_8421(clone, (byte) 2);
                if (age % 3 == 0)
                    world.method_14199(class_2398.field_29644, base.field_1352, base.field_1351 + u * finalY + 1.0,
                            base.field_1350, 3, 0.4, 0.5, 0.4, 0.2);
                // From age 65 to 72 the base value falls by 1/8 per tick. Age 65 gives 0.875. Age
                // 72 would give 0, which the floor clamps to 0.05.
                if (age > LIFT_END) {
                    class_1324 sc = clone.method_5996(class_5134.field_47760);
                    if (sc != null) sc.method_6192(Math.max(0.05, 1.0 - (age - LIFT_END) / 8.0));
                }
            }
            // Runs only if the clone is still present. It fires the burst and sound, then removes
            // the clone, so cleanup finds nothing left to remove.
            if (age == ABSORB) {
                double cy = base.field_1351 + finalY + 0.6;
                world.method_14199(class_2398.field_11248, base.field_1352, cy, base.field_1350, 40, 0.3, 0.3, 0.3, 0.15);
                world.method_14199(class_2398.field_11207, base.field_1352, cy, base.field_1350, 40, 0.2, 0.2, 0.2, 0.3);
                world.method_8396(null, bp, class_3417.field_14800,
                        class_3419.field_15248, 2.0f, 0.8f);
                clone.method_31472();
            }
        }

        // ---- light circle on the ground: expands at start, collapses at end ----
        void stepCircle() {
            // The circle first appears at age 18.
            if (age < BEAM_START + 4) return; // come in a few ticks AFTER the beam turns on
            if (circle == null) {
                circle = spawn(ModItems.UFO_ABDUCTION_CIRCLE,
                        xf(new Vector3f(0, 0.03f, 0), new Quaternionf(), new Vector3f(0.3f, 1f, 0.3f)));
            }
            if (!circle.method_5805()) return;

            float s = CIRCLE_SCALE;
            if (age < 30) {
                // Measured from 17, the circle starts at 1/12 of full size at age 18 and reaches
                // full size at 29. From 30 to 72 it stays at CIRCLE_SCALE.
                float u = Math.min(1f, (age - 17) / 12f);   // expand as the beam arrives
                s = CIRCLE_SCALE * u;
            } else if (age > ABSORB) {
                // Age 73 gives 0.9. At 82 the factor is 0, which clamps to 0.05, and it stays
                // there until removal.
                float u = Math.max(0.05f, 1f - (age - ABSORB) / 10f); // shrink after the absorb
                s = CIRCLE_SCALE * u;
            }
            upd(circle, xf(new Vector3f(0, 0.03f, 0), new Quaternionf().rotationY(-age * 0.08f),
                    new Vector3f(s, 1f, s)), 2);
            // The circle is removed at age 84 after its last update. The check above then returns
            // early on later ticks.
            if (age >= BEAM_OFF + 2) circle.method_31472();
        }

        void cleanup() {
            // Parts that were never spawned are skipped. The beam is already null after age 82.
            for (class_8113.class_8122 d : new class_8113.class_8122[]{ship, beam, circle})
                if (d != null) d.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }

        /**
         * Every part is placed at base, so each transform's translation is an offset from base.
         */
        class_8113.class_8122 spawn(class_1792 item, class_4590 t) {
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(base.field_1352, base.field_1351, base.field_1350); // global space
            d.method_48849(t);
            // All parts carry this tag string.
            d.method_5780("killeffect_ufo_abduction");
            world.method_8649(d);
            return d;
        }
    }

    /**
     * The final quaternion is always identity; only the first rotation is used.
     */
    private static class_4590 xf(Vector3f t, Quaternionf r, Vector3f s) {
        return new class_4590(t, r, s, new Quaternionf());
    }

    /**
     * Applies the transform and sets two values, dur and 0. Every caller passes 2 for dur.
     */
    private static void upd(class_8113.class_8122 d, class_4590 t, int dur) {
        d.method_48849(t);
        d.method_52524(dur);
        d.method_52525(0);
    }
}

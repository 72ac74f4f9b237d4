/*
 * Plays a timed black-hole effect in a server world. play queues an Instance, and tick advances
 * every queued instance by one step and drops it once it reports it has finished, so tick must run
 * once per game tick. Each Instance owns the display entities it spawns and the optional clone.
 * Each tick it runs the hole, clone, particle and ring steps in that order, then fires sounds and
 * the blast at fixed ages. All timing comes from age and the phase constants, so moving a constant
 * shifts every step keyed to it.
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
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_5134;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hiệu ứng Event Horizon: một lỗ đen dựng bằng display entity (lõi + đĩa bồi tụ)
 * lơ lửng trên mặt đất. Các pha: lỗ mở ra → clone bị hút xoắn ốc vào tâm và thu
 * nhỏ dần → lỗ căng lên rồi sụp → vụ nổ với hai vòng sóng nở ra.
 */
public final class EventHorizonEffect {
    // Pha (tick tính từ lúc bắt đầu)
    private static final int FORM_END = 20;   // 0-1s: lỗ mở rộng dần
    private static final int PULL_START = 22; // clone bắt đầu xoắn
    private static final int PULL_END = 70;   // clone bị hút xong, biến mất tại tâm
    private static final int SWELL_END = 76;  // lỗ căng lên
    private static final int COLLAPSE_END = 84;
    /**
     * BLAST comes two ticks before COLLAPSE_END, so the explosion and rings start while the hole
     * is still shrinking, at k = 1.25 × (1 − 6/8) ≈ 0.31.
     */
    private static final int BLAST = 82;
    /**
     * Rings are discarded at END − 2 = 100, and cleanup runs at 102.
     */
    private static final int END = 102;

    private static final double HOLE_HEIGHT = 4.6; // tâm lỗ = base.y + HOLE_HEIGHT
    private static final float CORE_SCALE = 1.0F;
    private static final float DISC_SCALE = 2.3F;
    private static final double START_RADIUS = 2.4;
    private static final double SPIRALS = 3.0;

    /**
     * tick removes finished instances while looping, which works because a copy-on-write list
     * iterates a snapshot. An instance added by play during a loop is first ticked on the next
     * call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    private EventHorizonEffect() {}

    /**
     * clone may be null; then only the hole, particles, sounds and blast run.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    public static void tick() {
        for (Instance in : ACTIVE) {
            if (in.tick()) ACTIVE.remove(in);
        }
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        final class_243 hole;
        final class_2680 groundState;
        final float yaw0;

        class_8113.class_8122 core;  // lõi, luôn quay mặt về camera
        class_8113.class_8122 disc;  // đĩa bồi tụ xoay quanh lõi
        class_8113.class_8122 ringHigh;
        class_8113.class_8122 ringGround;
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            // yaw0 is the facing at the start; every later spin is an offset from it.
            this.yaw0 = clone != null ? clone.method_36454() : 0;

            // Tìm mặt đất: dò tối đa 3 block từ chân xuống; block có mặt trên đặc
            // đầu tiên làm nền và làm trạng thái block cho hạt.
            double y = pos.field_1351;
            class_2680 gs = class_2246.field_10340.method_9564();
            // The 0.2 lift makes a position slightly below a block top, such as y = 63.9, still
            // start at block 64. Then i = 1 finds the solid block 63 and sets base y to 64.
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            // Only the start block and the two below it are tried. If none has a solid top face,
            // base keeps pos.y and the particles use the default state from the previous line.
            for (int i = 0; i <= 2; i++) {
                class_2338 p = start.method_10087(i);
                class_2680 s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1; gs = s; break;
                }
            }
            this.base = new class_243(pos.field_1352, y, pos.field_1350);
            // Snaps the clone onto the found ground so the lift in stepClone starts from it.
            if (clone != null) clone.method_5808(base.field_1352, base.field_1351, base.field_1350, yaw0, 0);
            this.groundState = gs;
            this.hole = new class_243(base.field_1352, base.field_1351 + HOLE_HEIGHT, base.field_1350);

            // Lõi và đĩa bắt đầu rất nhỏ rồi lớn dần trong stepHole.
            this.core = spawn(ModItems.EVENT_HORIZON_CORE, hole, true, scaleOnly(0.05F));
            this.disc = spawn(ModItems.EVENT_HORIZON_DISC, hole, false, scaleOnly(0.05F));

            world.method_8396(null, class_2338.method_49638(base), class_3417.field_14802,
                    class_3419.field_15248, 2.0F, 0.5F);
        }

        /**
         * Returns true exactly once, at age END, after cleanup has removed every remaining entity.
         */
        boolean tick() {
            age++;
            class_2338 bp = class_2338.method_49638(base);

            stepHole();
            stepClone(bp);
            stepFx();
            stepRings();

            if (age == PULL_START) {
                world.method_8396(null, bp, class_3417.field_38831, class_3419.field_15248, 2.0F, 0.5F);
            }
            if (age == PULL_END) {
                world.method_8396(null, bp, class_3417.field_14981,
                        class_3419.field_15248, 1.6F, 1.8F);
            }
            // blast runs after stepRings in the same tick, so the new rings are first scaled at
            // age 83, where u = 1/16.
            if (age == BLAST) blast(bp);

            if (age >= END) { cleanup(); return true; }
            return false;
        }

        // ── Lỗ đen: mở rộng (0-1s), thở nhẹ trong lúc hút, căng lên rồi sụp và biến mất.
        void stepHole() {
            if (core == null) return;
            float k;
            if (age <= FORM_END) {
                double u = age / (double) FORM_END;
                // Overshoot curve: at u = 0 it gives 1 − 2.7 + 1.7 = 0, clamped to 0.05. It peaks
                // near 1.1 around u ≈ 0.58 and settles at exactly 1 when age reaches FORM_END.
                k = (float) Math.max(0.05, 1.0 + 2.7 * Math.pow(u - 1, 3) + 1.7 * Math.pow(u - 1, 2));
            } else if (age < PULL_END) {
                k = 1.0F + 0.03F * (float) Math.sin(age * 0.6); // thở nhẹ — KHÔNG to lên
            } else if (age <= SWELL_END) {
                // Grows linearly from 1.0 at age 70 to 1.25 at age 76.
                k = 1.0F + 0.25F * (age - PULL_END) / (float) (SWELL_END - PULL_END);
            } else {
                // Shrinks linearly from 1.25 at age 76, for example to 0.625 at age 80, with a
                // floor of 0.05.
                k = Math.max(0.05F, 1.25F * (1.0F - (age - SWELL_END) / (float) (COLLAPSE_END - SWELL_END)));
            }
            // At COLLAPSE_END the hole is removed before any update. Because core becomes null,
            // the early return above skips every later tick.
            if (age >= COLLAPSE_END) { discardHole(); return; }

            // LÕI: chỉ co giãn theo k
            update(core, scaleOnly(CORE_SCALE * k), 2);

            // ĐĨA: nghiêng quanh trục X (dao động nhẹ) và tự quay quanh trục Y,
            // càng về sau quay càng nhanh.
            float spin = (float) (age * 0.18 + age * age * 0.004);
            Quaternionf rot = new Quaternionf()
                    .rotationX(0.32F + 0.04F * (float) Math.sin(age * 0.2))
                    .rotateY(spin);
            float ds = DISC_SCALE * k;
            // The rotation goes in the second slot and the uniform scale in the third, the same
            // layout scaleOnly and ringXf use.
            update(disc, new class_4590(
                            new Vector3f(), rot, new Vector3f(ds, ds, ds), new Quaternionf()),
                    2);
        }

        void discardHole() {
            if (core != null) { core.method_31472(); core = null; }
            if (disc != null) { disc.method_31472(); disc = null; }
        }

        // ── Clone: nhấc lên tại chỗ → bị hút xoắn ốc vào lỗ, thu nhỏ dần tới tâm.
        void stepClone(class_2338 bp) {
            // Also stops all clone work after the clone is discarded at PULL_END.
            if (clone == null || !clone.method_5805()) return;
            if (age < PULL_START) {
                // nhấc lên mượt và xoay tại chỗ
                double u = age / (double) PULL_START;
                // Smoothstep ease: the clone rises 0.5 block over 22 ticks, with e = 0.5 at the
                // halfway point.
                double e = u * u * (3 - 2 * u);
                clone.method_5808(base.field_1352, base.field_1351 + 0.5 * e, base.field_1350, yaw0 + age * 6.0F, 0);
                return;
            }
            // u is clamped so positions hold at their end values when age reaches or passes
            // PULL_END.
            double u = Math.min(1.0, (age - PULL_START) / (double) (PULL_END - PULL_START));
            double e = u * u; // càng gần tâm càng nhanh
            // e runs 0 to 1, giving three full turns plus a 0.4 rad start angle. At age 22 the
            // radius is the full 2.4, so the clone moves from the centre column out to the
            // spiral's edge.
            double ang = e * SPIRALS * Math.PI * 2 + 0.4;
            double r = START_RADIUS * (1 - e);
            // bay từ sát mặt đất lên tới tâm lỗ
            double feetY = 0.5 + e * (HOLE_HEIGHT - 1.4);
            // quay tít + THU NHỎ dần theo tiến trình
            float yaw = yaw0 + (float) (age * (8.0 + 30.0 * u));
            clone.method_5808(base.field_1352 + Math.cos(ang) * r, base.field_1351 + feetY,
                    base.field_1350 + Math.sin(ang) * r, yaw, 0);
            // Head and body yaw are set to the same angle so the whole model turns with the moved
            // position.
            clone.method_5847(yaw);
            clone.method_5636(yaw);
            class_1324 sc = clone.method_5996(class_5134.field_47760);
            // Scale falls from 1.0 to 0.04 at u = 1. At u = 0.5 it is about 1 − 0.96 × 0.379 ≈
            // 0.64. The null check skips scaling if the attribute is absent.
            if (sc != null) sc.method_6192(Math.max(0.04, 1.0 - 0.96 * Math.pow(u, 1.4)));
            if (age % 6 == 0) world.method_8421(clone, (byte) 2); // nháy đỏ
            // At PULL_END a burst is spawned just under the centre and the clone is removed.
            if (age == PULL_END) {
                world.method_14199(class_2398.field_11207, hole.field_1352, hole.field_1351 - 0.5, hole.field_1350, 30,
                        0.2, 0.2, 0.2, 0.2);
                clone.method_31472();
            }
        }

        // ── Particle: hạt quanh lỗ, mảnh đất bốc về lỗ, hạt tại tâm trong lúc hút.
        void stepFx() {
            // Starts at 14, before FORM_END, so particles gather while the hole is still opening.
            // It stops at SWELL_END.
            if (age >= 14 && age < SWELL_END) {
                for (int i = 0; i < 2; i++) {
                    double a = RNG.nextDouble() * Math.PI * 2;
                    // Sparks spawn on a band 3 to 5 blocks from the hole axis, within ±1 block of
                    // its height.
                    double r = 3.0 + RNG.nextDouble() * 2.0;
                    world.method_14199(class_2398.field_23190,
                            hole.field_1352 + Math.cos(a) * r, hole.field_1351 + (RNG.nextDouble() - 0.5) * 2,
                            hole.field_1350 + Math.sin(a) * r, 2, 0.1, 0.1, 0.1, 0.4);
                }
                if (age % 2 == 0) {
                    double a = RNG.nextDouble() * Math.PI * 2;
                    double r = 1.0 + RNG.nextDouble() * 3.5;
                    // Unit direction from a random ground point 1 to 4.5 blocks out toward the
                    // hole centre. With count 0, the three offsets act as this direction and 0.45
                    // as its speed.
                    Vector3f v = new Vector3f(
                            (float) (hole.field_1352 - (base.field_1352 + Math.cos(a) * r)),
                            (float) (hole.field_1351 - base.field_1351),
                            (float) (hole.field_1350 - (base.field_1350 + Math.sin(a) * r))
                    ).normalize();
                    world.method_14199(
                            new class_2388(class_2398.field_11217, groundState),
                            base.field_1352 + Math.cos(a) * r, base.field_1351 + 0.2, base.field_1350 + Math.sin(a) * r,
                            0, v.x, v.y, v.z, 0.45);
                }
            }
            if (age >= PULL_START && age < PULL_END && age % 3 == 0) {
                world.method_14199(class_2398.field_11233, hole.field_1352, hole.field_1351, hole.field_1350, 3,
                        0.8, 0.3, 0.8, 0);
            }
        }

        // ── Vụ nổ: chớp sáng + hạt bắn ra mọi hướng; 2 vòng (tại lỗ và sát đất) nở ra.
        void blast(class_2338 bp) {
            ringHigh = spawn(ModItems.EVENT_HORIZON_RING, hole, false, ringXf(0.3F));
            ringGround = spawn(ModItems.EVENT_HORIZON_RING,
                    new class_243(base.field_1352, base.field_1351 + 0.05, base.field_1350), false, ringXf(0.3F));

            world.method_14199(class_2398.field_11221, hole.field_1352, hole.field_1351, hole.field_1350, 1, 0, 0, 0, 0);
            for (int i = 0; i < 120; i++) {
                double th = RNG.nextDouble() * Math.PI * 2;
                // Taking acos of a uniform value spreads the 120 directions evenly over the sphere
                // instead of bunching them at the poles.
                double ph = Math.acos(2 * RNG.nextDouble() - 1);
                world.method_14199(class_2398.field_11207, hole.field_1352, hole.field_1351, hole.field_1350, 0,
                        Math.sin(ph) * Math.cos(th), Math.cos(ph), Math.sin(ph) * Math.sin(th), 0.55);
            }
            world.method_14199(class_2398.field_11204, base.field_1352, base.field_1351 + 0.3, base.field_1350, 50,
                    0.5, 0.1, 0.5, 0.5);

            world.method_8396(null, bp, class_3417.field_15152.comp_349(), class_3419.field_15248,
                    2.0F, 0.6F);
            world.method_8396(null, bp, class_3417.field_14671, class_3419.field_15248, 1.5F, 0.5F);
        }

        void stepRings() {
            // Only ringHigh is checked because both rings are always spawned together in blast.
            if (ringHigh == null || !ringHigh.method_5805()) return;
            double u = Math.min(1.0, (age - BLAST) / 16.0);
            // Cubic ease-out: at u = 0.5, e = 0.875. The high ring widens from 0.3 to 4.5 and the
            // ground ring from 0.3 to 5.3 over 16 ticks.
            double e = 1 - Math.pow(1 - u, 3);
            update(ringHigh, ringXf((float) (0.3 + 4.2 * e)), 2);
            update(ringGround, ringXf((float) (0.3 + 5.0 * e)), 2);
            // Once discarded, the rings fail the liveness check above on later ticks.
            if (age >= END - 2) { ringHigh.method_31472(); ringGround.method_31472(); }
        }

        void cleanup() {
            // Dọn mọi entity còn sót lại của hiệu ứng.
            discardHole();
            if (ringHigh != null) ringHigh.method_31472();
            if (ringGround != null) ringGround.method_31472();
            // Covers a clone that was never removed at PULL_END.
            if (clone != null && clone.method_5805()) clone.method_31472();
        }

        class_8113.class_8122 spawn(class_1792 item, class_243 at, boolean billboard, class_4590 t) {
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(at.field_1352, at.field_1351, at.field_1350);
            if (billboard) d.method_48847(class_8113.class_8114.field_42409);
            d.method_48849(t);
            // Every entity this effect spawns gets the same tag.
            d.method_5780("killeffect_event_horizon"); // thẻ riêng của hiệu ứng này
            world.method_8649(d);
            return d;
        }
    }

    private static class_4590 scaleOnly(float s) {
        return new class_4590(new Vector3f(), new Quaternionf(), new Vector3f(s, s, s), new Quaternionf());
    }

    /**
     * Keeping y at 1 makes the ring only widen flat in x and z.
     */
    private static class_4590 ringXf(float s) {
        // xz = s, y = 1
        return new class_4590(new Vector3f(), new Quaternionf(), new Vector3f(s, 1.0F, s), new Quaternionf());
    }

    /**
     * Every caller passes dur = 2 each tick, so each new transform is handed over with the same
     * timing values.
     */
    private static void update(class_8113.class_8122 d, class_4590 t, int dur) {
        d.method_48849(t);
        d.method_52524(dur);
        d.method_52525(0);
    }
}

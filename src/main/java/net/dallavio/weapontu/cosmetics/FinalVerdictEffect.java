/*
 * Plays a timed finishing animation at one position. A flat sigil display sits under the target,
 * and a sword display appears behind it, draws back and thrusts through chest height. A blood
 * pool, particles and sounds follow, and an optional CompanionEntity clone jolts, falls and is
 * removed. play builds an Instance and adds it to the shared ACTIVE list, and the static tick must
 * then be called once per tick to advance every Instance and drop those whose own tick returns
 * true. Each phase is chosen only by comparing the Instance's age counter against the tick
 * milestones.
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
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hiệu ứng kết liễu Final Verdict: quang ấn hiện dưới chân, thanh kiếm hiện ra sau lưng,
 * lùi lại lấy đà rồi đâm xuyên ngực, cỗ xác ngã xuống cùng thanh kiếm, vũng máu loang ra,
 * sau đó mọi thứ tan biến.
 */
public final class FinalVerdictEffect {
    private FinalVerdictEffect() {}

    /* ===== Mốc thời gian (tick) ===== */
    private static final int APPEAR_END = 14;
    /**
     * The milestones must stay ascending (14, 22, 25, 40, 62, 74) because stepSword picks its
     * phase with chained comparisons. The appear and charge phases also hard-code 14.0 and 8.0 as
     * their spans, so changing APPEAR_END or CHARGE_END needs those divisors changed too.
     */
    private static final int CHARGE_END = 22;
    private static final int IMPACT = 25;
    private static final int FALL = 40;
    private static final int DISSOLVE = 62;
    private static final int END = 74;

    /**
     * Worked values for the derived constants: TIP_FROM_CENTER = 1.5 * 0.85 = 1.275, so
     * FINAL_OFFSET = 0.75 - 1.275 = -0.525. The sword centre therefore rests 0.525 behind the
     * ground point while its tip sits 0.75 in front.
     */
    private static final float SWORD_SCALE = 0.85f;
    // Độ cao ngực so với mặt đất
    private static final double CHEST = 1.25;
    // Mũi kiếm nhô ra trước ngực bao xa khi đã đâm xuyên
    private static final double TIP_BEYOND = 0.75;
    // Vị trí kiếm lúc xuất hiện, phía sau lưng
    private static final double BACK_START = -6.5;
    // Khoảng cách từ tâm kiếm tới mũi kiếm
    private static final double TIP_FROM_CENTER = 1.5 * SWORD_SCALE;
    // Vị trí kiếm khi đã đâm xuyên ngực
    private static final double FINAL_OFFSET = TIP_BEYOND - TIP_FROM_CENTER;

    /**
     * One running effect. The ground point, the facing and side vectors, the base sword
     * orientation and the fall axis are fixed in the constructor; afterwards only the three
     * displays and age change.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final double gx, gy, gz;
        final double fx, fz, lx, lz; // hướng nhìn / hướng bên, trên mặt phẳng ngang
        final float psi;
        final Quaternionf q0;
        final Vector3f fall;
        /**
         * Block state found under the target, reused for the dust burst when the body lands.
         */
        final class_2680 groundState;

        /**
         * Each display stays null until spawned: the sigil in the constructor, the sword at age 1
         * and the blood at FALL + 6. The sigil is set back to null once removed, so cleanup skips
         * it.
         */
        class_8113.class_8122 sword, sigil, blood;
        int age = 0;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;

            /* Tìm mặt đất rắn ngay dưới vị trí */
            double y = pos.field_1351;
            class_2680 gs = class_2246.field_10340.method_9564();
            // The scan starts 0.2 above pos and checks that block and the two below it, taking the
            // first block that passes the method_26206 face test. For example, with pos.y = 64.0
            // and block 63 passing, gy becomes 64.0. If none pass, gy stays pos.y and the default
            // state is kept.
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 2; i++) {
                class_2338 p = start.method_10087(i);
                class_2680 s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1.0;
                    gs = s;
                    break;
                }
            }
            this.gx = pos.field_1352;
            this.gy = y;
            this.gz = pos.field_1350;
            this.groundState = gs;

            // Without a clone the heading is random. With one, the clone is moved onto the found
            // ground with its own yaw and zero pitch.
            double yawDeg = clone != null ? clone.field_6283 : RNG.nextDouble() * 360.0;
            if (clone != null) clone.method_5808(gx, gy, gz, (float) yawDeg, 0f);

            this.psi = (float) Math.toRadians(yawDeg);
            // (fx, fz) is the facing and (lx, lz) is perpendicular to it, since -sin·cos + cos·sin
            // = 0. For psi = 0, facing is +z and side is +x.
            this.fx = -Math.sin(psi);
            this.fz = Math.cos(psi);
            this.lx = Math.cos(psi);
            this.lz = Math.sin(psi);

            // Hướng gốc của kiếm: quay theo hướng nhìn rồi nằm ngang
            this.q0 = new Quaternionf(new Quaternionf().rotationY(-psi)).rotateX((float) (Math.PI / 2));
            // The fall axis is the negated facing, and a positive rotation about it tips the
            // vertical toward the side vector. For psi = 0, the axis is -z and +90° maps up
            // (0,1,0) to +x = (lx, lz), which is where the landing dust and the blood pool are
            // placed.
            this.fall = new Vector3f((float) Math.sin(psi), 0f, (float) (-Math.cos(psi)));

            this.sigil = spawn(ModItems.FINAL_VERDICT_SIGIL, new class_243(gx, gy + 0.04, gz),
                    flat(0.2f, 0f));
        }

        /**
         * The four steps run in a fixed order each tick. Once age reaches END, every remaining
         * display and the clone are removed and true is returned so the static tick drops this
         * Instance.
         */
        boolean tick() {
            age++;
            stepSigil();     // quang ấn dưới chân
            stepSword();     // thanh kiếm, cú đâm và máu
            stepVictim();    // cỗ xác: giật, ngã, biến mất
            stepBlood();     // vũng máu loang trên đất

            if (age >= END) {
                cleanup();
                return true;
            }
            return false;
        }

        /* ==================== Quang ấn ==================== */

        void stepSigil() {
            if (sigil == null || !sigil.method_5805()) return;

            // The sigil grows to 1.5 by age 10 (age 5 gives 0.75) and is 1.15 times larger for
            // ages 25–28. From age 56 it shrinks by a tenth per tick (age 60 gives a factor of
            // 0.6), floored at 0.04.
            float s = 1.5f * Math.min(1f, age / 10f); // bung to dần
            if (age >= IMPACT && age < IMPACT + 4) s *= 1.15f; // phồng lên lúc đâm trúng
            if (age >= DISSOLVE - 6) s *= Math.max(0.04f, 1f - (age - (DISSOLVE - 6)) / 10f);
            upd(sigil, flat(s, age * 0.03f), 2);

            // Biến mất khi gần kết thúc
            if (age >= END - 6) {
                // The sigil is removed at age 68, six ticks before END; setting the field to null
                // stops further updates.
                sigil.method_31472();
                sigil = null;
                return;
            }

            // Bụi đỏ quanh quang ấn trước cú đâm
            if (age < IMPACT && age % 2 == 0) {
                // On even ages before the impact, one red dust particle appears on a ring 0.5 to
                // 2.3 blocks from the centre.
                double a = RNG.nextDouble() * Math.PI * 2;
                double r = 0.5 + RNG.nextDouble() * 1.8;
                world.method_14199(new class_2390(new Vector3f(1f, 0.25f, 0.2f), 1.1f),
                        gx + Math.cos(a) * r, gy + 0.1, gz + Math.sin(a) * r, 1, 0, 0.1, 0, 0);
            }
        }

        /* ==================== Thanh kiếm ==================== */

        void stepSword() {
            // Kiếm xuất hiện kèm tiếng sấm
            if (age == 1) {
                // The sword display is anchored at the ground point, and its offset and size come
                // from the transform, starting at scale 0.05.
                sword = spawn(ModItems.FINAL_VERDICT_SWORD, new class_243(gx, gy, gz),
                        swordXf(BACK_START, 0.05f, 0f, 0f));
                world.method_8396(null, class_2338.method_49637(gx, gy, gz),
                        class_3417.field_14703, class_3419.field_15248, 1.6f, 0.5f);
            }
            if (sword == null || !sword.method_5805()) return;

            double fo;        // khoảng cách theo hướng nhìn (âm = phía sau)
            float scale = SWORD_SCALE;
            float roll = 0f;  // xoay quanh hướng nhìn
            float ang = 0f;   // góc ngã quanh trục fall (0 = chưa ngã)

            if (age <= APPEAR_END) {
                // Hiện ra sau lưng, lớn dần và xoay chậm lại
                double u = age / 14.0;
                fo = BACK_START;
                // Cubic ease-out growth: age 7 gives u = 0.5 and a scale of 0.85 * 0.875 ≈ 0.74.
                // Roll drops by 0.35 rad per tick and reaches 0 exactly at CHARGE_END, so the
                // thrust starts unrolled.
                scale = SWORD_SCALE * (float) Math.max(0.05, 1.0 - Math.pow(1.0 - u, 3));
                roll = (float) ((CHARGE_END - age) * 0.35);
            } else if (age <= CHARGE_END) {
                // Lùi lại lấy đà, rung nhẹ
                double u = (age - APPEAR_END) / 8.0;
                double ease = Math.sin(u * Math.PI / 2);
                // Over ages 15–22 the sword pulls back a further 0.8 along a sine ease to -7.3,
                // with a 0.03 jitter.
                fo = BACK_START - 0.8 * ease + Math.sin(age * 3.1) * 0.03;
                roll = (float) ((CHARGE_END - age) * 0.35);
            } else if (age <= IMPACT) {
                // Đâm tới, tăng tốc dần
                double u = (age - CHARGE_END) / 3.0;
                // A quadratic ramp from -7.3 to FINAL_OFFSET over ages 23–25 (u = 1/3, 2/3, 1)
                // gives fo ≈ -6.55, -4.29 and -0.525.
                fo = (BACK_START - 0.8) + (FINAL_OFFSET - (BACK_START - 0.8)) * u * u;
            } else if (age < FALL) {
                // Cắm trong ngực, rung tắt dần
                fo = FINAL_OFFSET + Math.sin(age * 2.4) * 0.012
                        * Math.max(0, 1.0 - (age - IMPACT) / 15.0);
            } else {
                // Ngã xuống cùng cỗ xác
                fo = FINAL_OFFSET;
                // k is 1 at FALL, and the angle is 90° * min(1, sqrt(0.08k)). k = 5 gives about
                // 57°. The first full 90° is at k = 13, age 52 = FALL + 12, the same tick
                // stepVictim plays the landing dust.
                int k = age - FALL + 1;
                ang = (float) Math.toRadians(90.0 * Math.min(1.0, Math.sqrt(Math.max(0, k) / 20.0 * 1.6)));
            }
            // The sword shrinks over eight ticks from DISSOLVE (age 66 gives half size), floored
            // at 0.04.
            if (age >= DISSOLVE) scale = SWORD_SCALE * (float) Math.max(0.04, 1.0 - (age - DISSOLVE) / 8.0);

            // Nội suy nhanh hơn trong lúc đâm
            boolean snap = (age >= CHARGE_END && age <= IMPACT);
            // Ages 22–25 use an interpolation of 1 instead of 2, matching the faster thrust.
            upd(sword, swordXf(fo, scale, roll, ang), snap ? 1 : 2);

            // Hạt sáng ở mũi kiếm
            class_243 tip = point(fo + TIP_FROM_CENTER * scale / SWORD_SCALE, CHEST, ang);
            // The tip offset is scaled by the current size, so it follows a shrinking sword. At
            // full size and FINAL_OFFSET the tip is at 0.75 in front.
            if (age < CHARGE_END) world.method_14199(class_2398.field_11207, tip.field_1352, tip.field_1351, tip.field_1350, 1, 0.15, 0.15, 0.15, 0.01);
            if (age > CHARGE_END && age <= IMPACT)
                world.method_14199(class_2398.field_11205, tip.field_1352, tip.field_1351, tip.field_1350, 4, 0.1, 0.1, 0.1, 0.05);

            if (age == CHARGE_END) {
                world.method_8396(null, class_2338.method_49637(gx, gy, gz),
                        class_3417.field_14706, class_3419.field_15248, 1.6f, 0.6f);
            }

            if (age == IMPACT) impact();

            // Máu nhỏ từ mũi kiếm
            if (age > IMPACT && age < DISSOLVE && age % 2 == 0) drip(tip);
            // Hạt tan khi kiếm biến mất
            if (age >= DISSOLVE) {
                class_243 c = point(fo, CHEST, ang);
                world.method_14199(class_2398.field_11207, c.field_1352, c.field_1351, c.field_1350, 6, 0.4, 0.2, 0.4, 0.05);
            }
        }

        /** Khoảnh khắc đâm trúng ngực: máu bắn, hạt nổ và âm thanh. */
        void impact() {
            class_243 c = new class_243(gx, gy + CHEST, gz);
            // Blood particles carry a block state built from class_2246.field_10002.
            class_2388 blood = new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564());
            for (int i = 0; i < 80; i++) {
                // 70% of the 80 particles spray forward and 30% backward. Each is sent with count
                // 0, its direction in the offset arguments and its speed last.
                double dir = RNG.nextDouble() < 0.7 ? 1.0 : -1.0;
                double sp = RNG.nextDouble() * 0.55;
                world.method_14199(blood, c.field_1352, c.field_1351, c.field_1350, 0,
                        fx * dir + (RNG.nextDouble() - 0.5) * 0.8,
                        (RNG.nextDouble() - 0.3) * 0.7,
                        fz * dir + (RNG.nextDouble() - 0.5) * 0.8, sp);
            }
            world.method_14199(class_2398.field_11236, c.field_1352 + fx * 0.3, c.field_1351, c.field_1350 + fz * 0.3,
                    1, 0, 0, 0, 0);
            world.method_14199(class_2398.field_11205, c.field_1352, c.field_1351, c.field_1350, 30, 0.3, 0.3, 0.3, 0.4);
            class_2338 bp = class_2338.method_49638(c);
            world.method_8396(null, bp, class_3417.field_15016, class_3419.field_15248, 1.8f, 0.7f);
            world.method_8396(null, bp, class_3417.field_14840, class_3419.field_15248, 1.6f, 0.6f);
            world.method_8396(null, bp, class_3417.field_14833, class_3419.field_15248, 0.9f, 1.4f);
            // Status byte 2 is sent to the clone, the same byte stepVictim repeats every fifth
            // tick while the sword is lodged.
            if (clone != null && clone.method_5805()) world.method_8421(clone, (byte) 2);
        }

        /** Máu nhỏ từ mũi kiếm và từ vết thương. */
        void drip(class_243 tip) {
            class_2388 blood = new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564());
            // Giọt ở mũi kiếm
            world.method_14199(blood, tip.field_1352, tip.field_1351 - 0.05, tip.field_1350, 0, 0, -0.25, 0, 0.5);
            // Giọt ở vết thương khi cỗ xác còn đứng
            if (age < FALL) {
                // The wound drip sits 0.15 behind the chest and stops at FALL, once the body
                // starts to fall.
                world.method_14199(blood, gx - fx * 0.15, gy + CHEST - 0.1, gz - fz * 0.15,
                        0, 0, -0.25, 0, 0.5);
            }
        }

        /* ==================== Cỗ xác ==================== */

        void stepVictim() {
            if (clone == null || !clone.method_5805()) return;
            // Velocity is zeroed every tick so the clone stays on the ground point for the whole
            // animation.
            clone.method_18800(0, 0, 0); // giữ đứng yên
            // Giật khi kiếm còn cắm
            if (age > IMPACT && age < FALL && age % 5 == 0) world.method_8421(clone, (byte) 2);

            // Status byte 3 is sent once, on the tick the sword starts to fall.
            if (age == FALL) world.method_8421(clone, (byte) 3); // hoạt ảnh chết

            if (age == FALL + 12) { // cỗ xác chạm đất: bụi đất và tiếng rơi
                // The landing point is 0.9 along the side vector, the direction the fall rotation
                // tips toward.
                double bx = gx + lx * 0.9, bz = gz + lz * 0.9;
                world.method_14199(new class_2388(class_2398.field_11217, groundState),
                        bx, gy + 0.1, bz, 25, 0.5, 0.05, 0.5, 0.08);
                world.method_14199(class_2398.field_11203, bx, gy + 0.2, bz, 10, 0.4, 0.05, 0.4, 0.03);
                world.method_8396(null, class_2338.method_49637(bx, gy, bz), class_3417.field_15156, class_3419.field_15248, 1.6f, 0.6f);
            }
            if (age == FALL + 26) {
                world.method_14199(class_2398.field_23114,
                        gx + lx * 0.9, gy + 0.4, gz + lz * 0.9, 20, 0.4, 0.2, 0.4, 0.05);
                // The clone is removed at age 66. cleanup only removes it again if it still passes
                // method_5805.
                clone.method_31472();
            }
        }

        /* ==================== Vũng máu ==================== */

        void stepBlood() {
            if (age == FALL + 6) {
                // The pool spawns at age 46, 0.8 along the side vector, with a random yaw.
                blood = spawn(ModItems.FINAL_VERDICT_BLOOD,
                        new class_243(gx + lx * 0.8, gy + 0.03, gz + lz * 0.8),
                        flat(0.15f, (float) (RNG.nextDouble() * 6.28)));
            }
            if (blood == null || !blood.method_5805()) return;
            // The pool grows from 0.15 toward 1.3 over 30 ticks but never reaches full size: at
            // age 68 it is ≈1.0. It then shrinks over the last six ticks (age 71 gives half)
            // before cleanup removes it at END.
            float s = 0.15f + 1.15f * Math.min(1f, (age - (FALL + 6)) / 30f);
            if (age >= END - 6) s *= Math.max(0.04f, 1f - (age - (END - 6)) / 6f);
            upd(blood, flat(s, 0f), 2);
        }

        /* ==================== Dọn dẹp ==================== */

        void cleanup() {
            if (sword != null) sword.method_31472();
            if (sigil != null) sigil.method_31472();
            if (blood != null) blood.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }

        /* ==================== Toán & display helpers ==================== */

        /** Vị trí thế giới của điểm cách gốc fo theo hướng nhìn, cao up, đã ngã theo góc ang. */
        class_243 point(double fo, double up, float ang) {
            // Offsets fo along the facing and up vertically, then tips the point about the fall
            // axis around the ground point once ang is positive.
            Vector3f rel = new Vector3f((float) (fx * fo), (float) up, (float) (fz * fo));
            if (ang > 0f) rel.rotate(new Quaternionf().rotationAxis(ang, fall));
            return new class_243(gx + rel.x, gy + rel.y, gz + rel.z);
        }

        class_4590 swordXf(double fo, float scale, float roll, float ang) {
            // Tâm kiếm ở độ cao ngực
            Vector3f rel = new Vector3f((float) (fx * fo), 1.25f, (float) (fz * fo));
            // Roll spins the blade about the facing after q0 has laid it level. When falling, the
            // same fall rotation moves both the offset and the orientation, so the sword pivots
            // about the ground point together with the body; the 1.25 here duplicates CHEST.
            Quaternionf q = new Quaternionf().rotationAxis(roll, (float) fx, 0f, (float) fz).mul(q0);
            if (ang > 0f) {
                Quaternionf r = new Quaternionf().rotationAxis(ang, fall);
                rel.rotate(r);
                q = new Quaternionf(r).mul(q);
            }
            return new class_4590(rel, q, new Vector3f(scale, scale, scale), new Quaternionf());
        }

        /**
         * Only x and z are scaled, so the sigil and pool spread flat while keeping their height.
         */
        class_4590 flat(float s, float rot) {
            return new class_4590(new Vector3f(), new Quaternionf().rotationY(rot),
                    new Vector3f(s, 1f, s), new Quaternionf());
        }

        class_8113.class_8122 spawn(class_1792 item, class_243 at, class_4590 t) {
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(at.field_1352, at.field_1351, at.field_1350);
            d.method_48849(t);
            d.method_5780("killeffect_final_verdict");
            world.method_8649(d);
            return d;
        }
    }

    /* ==================== API ==================== */

    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /**
     * CopyOnWriteArrayList iterates a snapshot, so removing an Instance inside the loop is
     * allowed; an Instance added during the loop first ticks on the next call.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            if (in.tick()) ACTIVE.remove(in);
        }
    }

    /**
     * Sets the new transform and passes dur to method_52524 and 0 to method_52525. The callers use
     * 1 during the thrust and 2 otherwise.
     */
    private static void upd(class_8113.class_8122 d, class_4590 t, int dur) {
        d.method_48849(t);
        d.method_52524(dur);
        d.method_52525(0);
    }
}

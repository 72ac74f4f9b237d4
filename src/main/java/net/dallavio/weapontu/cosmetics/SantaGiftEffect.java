/*
 * Runs a short scripted gift-box animation in a server world, driven entirely by the static tick()
 * being called once per game tick. play() queues an Instance, which spawns a body and a lid
 * display on a floor point it finds under the given position. Each tick advances one age counter
 * that moves through the phases in fixed order: drop, impact, shake with hops, pop at T_POP, fade
 * and removal at TOTAL_TICKS. Items thrown out at the pop are simulated by hand with simple
 * gravity and bounce rules, then written back as display transforms. The optional clone is pinned
 * to the floor, changed on impact, and removed partway through the shake or at cleanup.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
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
 * Hiệu ứng hộp quà: hộp (thân {@link ModItems#SANTA_GIFT_BOX} + nắp {@link ModItems#SANTA_GIFT_LID})
 * là hai item display rơi xuống, nảy, lắc, bung nắp thả đồ trang trí và pháo giấy, rồi tan.
 */
public final class SantaGiftEffect {

    /** Tổng số tick của hiệu ứng. */
    public static final int TOTAL_TICKS = 76;

    // ===== Mốc timeline theo age =====
    /** Bắt đầu lắc hộp. */
    public static final int T_SHAKE = 24;
    /** POP: nắp bung, đồ trang trí và pháo giấy bay ra. */
    public static final int T_POP = 46;
    /** Bắt đầu tan (thu nhỏ dần). */
    public static final int T_FADE = 66;

    /**
     * DROP_H is the starting height in blocks above the floor. G is the per-tick gravity for the
     * lid and the thrown items; the drop itself uses its own 0.04 * age² curve.
     */
    private static final double DROP_H = 11.5;
    private static final double G = 0.08;
    /** Tick bắt đầu mỗi cú nảy trong lúc lắc (mỗi cú 5 tick). */
    private static final int[] HOPS = {30, 36, 41};
    /** Tâm thân hộp và tâm nắp khi đứng sàn (blocks). */
    private static final float BODY_CENTER = 1.5f;
    private static final float LID_CENTER = 2.0625f;
    /**
     * BOX_TOP and BOX_HALF describe the resting box as an axis-aligned block, 0.75 out from the
     * centre on X and Z, which props use as a landing surface.
     */
    private static final double BOX_TOP = 1.875;  // đỉnh hộp khi đứng sàn
    private static final double BOX_HALF = 0.75;

    /** Các hiệu ứng đang chạy. */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private SantaGiftEffect() {
    }

    /**
     * Only queues the effect. The constructor already spawns the displays, but nothing moves until
     * the next tick() call.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /** Tiến mỗi hiệu ứng một tick, bỏ những cái đã xong. */
    public static void tick() {
        // ACTIVE is copy-on-write, so the loop walks a snapshot and removing a finished effect
        // inside it does not disturb the iteration.
        for (Instance effect : ACTIVE) {
            if (effect.tick()) {
                ACTIVE.remove(effect);
            }
        }
    }

    /** Dọn ngay mọi hiệu ứng đang chạy. */
    public static void restoreAll() {
        for (Instance effect : ACTIVE) {
            effect.cleanup();
        }
        // Cleared only after every instance has removed its own entities, so none is dropped with
        // displays still in the world.
        ACTIVE.clear();
    }

    /** Một mẩu đồ trang trí / gậy kẹo đang bay. */
    private static final class Prop {
        class_8113.class_8122 display;
        boolean cane;                // gậy kẹo
        double x, y, z;              // offset so với base
        double vx, vy, vz;
        float rx, ry, rz;            // góc Euler (rad)
        float wx, wy, wz;            // vận tốc xoay
        float scale;
        /**
         * Distance from the item's centre to whatever it rests on. A prop counts as touching once
         * y ≤ floor + rad.
         */
        double rad;                  // nửa-cạnh xấp xỉ (va chạm sàn)
        /**
         * Once set, the prop stops being simulated but still gets a transform each tick, so the
         * fade still shrinks it.
         */
        boolean rest;
    }

    /** Một mảnh pháo giấy. */
    private static final class Confetti {
        double x, y, z, vx, vy, vz;
        int color;
        /**
         * Random offset in radians, so the pieces do not sway in step.
         */
        float phase;
    }

    /**
     * Confetti.color is an index into this array, picked with nextInt(length).
     */
    private static final Vector3f[] CONFETTI_COLORS = {
            new Vector3f(0.9f, 0.1f, 0.15f),   // đỏ
            new Vector3f(0.1f, 0.65f, 0.25f),  // xanh lá
            new Vector3f(1.0f, 0.8f, 0.25f),   // vàng
            new Vector3f(1.0f, 1.0f, 1.0f),    // trắng
    };

    /**
     * State of one running effect. All positions stored here are offsets from base, because every
     * display is spawned at base and moved only through its transform.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        final Random rng = new Random();
        /**
         * Random, between 0 and 2π. Every later yaw and the lid's launch direction are measured
         * from it.
         */
        final float yaw0;                 // hướng hộp quà cố định
        final List<Prop> props = new ArrayList<>();
        final List<Confetti> confetti = new ArrayList<>();
        class_8113.class_8122 body;
        class_8113.class_8122 lid;

        int age = 0;
        /**
         * Stays -1 while the box is still falling. Otherwise it holds the age at which it hit the
         * floor.
         */
        int impactTick = -1;
        boolean lidFree = false;
        boolean lidLanded = false;
        /**
         * The lid pose while it rides on the body is copied here by placeBox, so stepLid starts
         * its free flight from exactly where the lid was drawn.
         */
        double lx, ly = LID_CENTER, lz;       // offset tâm nắp quanh base
        double lvx, lvy, lvz;
        float lax, laz, lay;                  // góc Euler nắp
        float lwx, lwz, lwy;                  // vận tốc xoay nắp
        double dropH = DROP_H;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            this.yaw0 = rng.nextFloat() * (float) Math.PI * 2f;

            // Tìm mặt sàn đặc trong tối đa 2 block phía dưới.
            double floorY = pos.field_1351;
            // Starts 0.2 above the given y, so a position just under a block top still checks that
            // block first. For example, y = 65.5 checks blocks 65, 64 and 63; if 63 has a solid
            // top, floorY becomes 64.0.
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 2; i++) {
                class_2338 cand = start.method_10087(i);
                class_2680 bs = world.method_8320(cand);
                if (bs.method_26206(world, cand, class_2350.field_11036)) {
                    floorY = cand.method_10264() + 1.0;
                    break;
                }
            }
            // If none of the three blocks has a solid top face, the floor stays at the original y.
            this.base = new class_243(pos.field_1352, floorY, pos.field_1350);

            // Đặt clone đứng trên sàn tại base.
            if (clone != null) {
                // Keeps the yaw the clone reports and sets pitch to 0.
                clone.method_5808(base.field_1352, base.field_1351, base.field_1350, clone.method_36454(), 0f);
            }

            body = spawn(ModItems.SANTA_GIFT_BOX);
            lid = spawn(ModItems.SANTA_GIFT_LID);
            // Constructor pose: impactTick is still -1, so the box appears DROP_H above base,
            // level and unscaled.
            placeBox(0f, 0f, 0f, 1f, 1f);
        }

        class_8113.class_8122 spawn(class_1792 item) {
            class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
            display.method_48897(new class_1799(item));
            display.method_5814(base.field_1352, base.field_1351, base.field_1350);
            // Starts at a 0.001 scale, so the display is practically invisible until its first
            // real transform.
            display.method_48849(new class_4590(new Vector3f(), new Quaternionf(),
                    new Vector3f(0.001f, 0.001f, 0.001f), new Quaternionf()));
            // Every display this effect spawns gets the same fixed label string.
            display.method_5780("killeffect_santa_gift");
            world.method_8649(display);
            return display;
        }

        /** Ghi transform mới vào display, nội suy trong dur tick. */
        static void upd(class_8113.class_8122 display, Vector3f t, Quaternionf r, Vector3f s, int dur) {
            // dur is passed as the interpolation length and 0 goes to the other setter, so each
            // one-tick update blends smoothly from the previous transform.
            display.method_48849(new class_4590(t, r, s, new Quaternionf()));
            display.method_52524(dur);
            display.method_52525(0);
        }

        /** @return true khi xong. */
        boolean tick() {
            // The order matters. The box runs first, so the lid's attached pose is fresh when
            // stepAmbient frees it at T_POP. Props and confetti created that tick are first moved
            // on the next tick.
            age++;
            stepBox();
            if (lidFree) {
                stepLid();
            }
            stepProps();
            stepConfetti();
            stepAmbient();
            // The age of 76 is the last frame. Cleanup runs in the same tick, so the fade never
            // reaches a visible zero.
            if (age >= TOTAL_TICKS) {
                cleanup();
                return true;
            }
            return false;
        }

        /** Hộp quà: rơi xuống, ép-giãn khi chạm đất, lắc và nảy trước POP, rung nhẹ sau POP, rồi tan. */
        void stepBox() {
            float sxz = 1f, sy = 1f, tx = 0f, tz = 0f;
            float yaw = yaw0;
            double lift = 0.0; // độ nảy (blocks)
            if (impactTick < 0) {
                // The fall speeds up with age. Age 16 gives 11.5 - 10.24 = 1.26; age 17 gives
                // -0.06, which is clamped to 0, so the impact lands on tick 17, well before
                // T_SHAKE.
                dropH = DROP_H - 0.04 * age * age;
                // Sway factor from 1 at the top to 0 at the floor, so the wobble fades out as the
                // box comes down.
                double k = Math.max(0.0, dropH / DROP_H);
                tx = (float) (0.12 * Math.sin(age * 0.45) * k);   // lắc nhẹ, giảm dần khi xuống thấp
                tz = (float) (0.10 * Math.sin(age * 0.37 + 1.0) * k);
                yaw = yaw0 + (float) (age * 0.05);
                sy = 1.04f; sxz = 0.98f;                          // kéo dài nhẹ khi rơi
                if (age % 2 == 0) {                               // vệt hạt theo hộp đang rơi
                    world.method_14199(class_2398.field_11204, base.field_1352, base.field_1351 + dropH,
                            base.field_1350, 2, 0.6, 0.1, 0.6, 0.02);
                }
                if (dropH <= 0.0) {
                    dropH = 0.0;
                    impactTick = age;
                    onImpact();
                }
            }
            if (impactTick >= 0) {
                int s = age - impactTick;
                // The yaw is frozen at its value on the impact tick (17 × 0.05 = 0.85 rad past
                // yaw0), so the spin does not jump when falling stops.
                yaw = yaw0 + (float) (impactTick * 0.05);
                // At s = 0, sq = 1, giving sy = 0.82 and sxz = 1.10. The value then swings around
                // 0 and dies out, roughly halving every 3 ticks.
                double sq = Math.exp(-0.25 * s) * Math.cos(0.9 * s); // ép 18% rồi giãn, dao động tắt dần
                sy = (float) (1.0 - 0.18 * sq);
                sxz = (float) (1.0 + 0.10 * sq);
                if (age >= T_SHAKE && age < T_POP) {
                    // Lắc tăng dần trước POP.
                    double a = Math.min(1.0, (age - T_SHAKE) / 10.0);
                    a = 0.35 + 0.65 * a;
                    yaw += (float) (0.10 * a * Math.sin(age * 1.9));
                    tx = (float) (0.07 * a * Math.sin(age * 2.7 + 0.5));
                    tz = (float) (0.07 * a * Math.sin(age * 2.3 + 1.7));
                    for (int h : HOPS) { // cú nảy parabol, hạt bụi khi chạm đất
                        // Each hop is a parabola over u from 0 to 1 with a peak of 0.18 blocks at
                        // u = 0.5. At age h + 2, u = 0.4 gives 4 × 0.4 × 0.6 × 0.18 ≈ 0.173. The
                        // hops at 30, 36 and 41 end at 35, 41 and 46, so the last one touches down
                        // exactly on T_POP.
                        double u = (age - h) / 5.0;
                        if (u >= 0 && u <= 1) {
                            lift = Math.max(lift, 4.0 * u * (1 - u) * 0.18);
                        }
                        // h + 5 is the touchdown frame (u = 1), which gets the dust puff.
                        if (age == h + 5) {
                            world.method_14199(class_2398.field_11203, base.field_1352, base.field_1351 + 0.1,
                                    base.field_1350, 8, 0.7, 0.02, 0.7, 0.03);
                            world.method_14199(class_2398.field_28013, base.field_1352, base.field_1351 + 0.2,
                                    base.field_1350, 10, 0.8, 0.05, 0.8, 0.05);
                        }
                    }
                } else if (age >= T_POP) {
                    // Counts from 0 on the pop tick. The recoil falls off by exp(-0.3) per tick,
                    // to about 5% after 10 ticks.
                    int p = age - T_POP;
                    double rec = Math.exp(-0.30 * p);
                    tz = (float) (0.10 * rec * Math.cos(1.2 * p)); // rung nhẹ tắt dần sau POP
                    sy = (float) (1.0 + 0.10 * rec * Math.cos(1.5 * p));
                    sxz = (float) (1.0 - 0.05 * rec * Math.cos(1.5 * p));
                }
            }
            if (age >= T_FADE) {
                // Scale goes 1.0 at age 66, 0.5 at 71, and is clamped to 0.02 from 76 on.
                float f = Math.max(0.02f, 1f - (age - T_FADE) / 10f);
                sxz *= f;
                sy *= f;
                if (age % 2 == 0) {
                    world.method_14199(class_2398.field_28013, base.field_1352, base.field_1351 + 1.0,
                            base.field_1350, 6, 0.7, 0.6, 0.7, 0.04);
                }
            }

            placeBox(tx, tz, yaw, sxz, sy, lift);
        }

        void placeBox(float tx, float tz, float yaw, float sxz, float sy) {
            placeBox(tx, tz, yaw, sxz, sy, 0.0);
        }

        void placeBox(float tx, float tz, float yaw, float sxz, float sy, double lift) {
            // Yaw is applied first, then the X and Z tilts from tx and tz, so a tilt always
            // follows the box's own facing.
            Quaternionf q = new Quaternionf().rotationY(yaw).rotateX(tx).rotateZ(tz);
            double h = (impactTick < 0) ? dropH : 0.0;        // độ cao khi còn đang rơi
            h += lift;                                        // cộng độ nảy
            // The body centre is rotated by the same quaternion, so the box pivots about its
            // bottom point at base. Scaling the height also keeps the bottom on the floor while
            // squashing.
            Vector3f cb = new Vector3f(0, BODY_CENTER * sy, 0).rotate(q);
            upd(body, new Vector3f(cb.x, (float) h + cb.y, cb.z), new Quaternionf(q), new Vector3f(sxz, sy, sxz), 1);
            // Until the pop, the lid shares the body's rotation and scale, so both halves move as
            // one box.
            if (!lidFree) {
                Vector3f cl = new Vector3f(0, LID_CENTER * sy, 0).rotate(q);
                upd(lid, new Vector3f(cl.x, (float) h + cl.y, cl.z), new Quaternionf(q), new Vector3f(sxz, sy, sxz), 1);
                lx = cl.x;
                ly = h + cl.y;
                lz = cl.z;
                lay = yaw; lax = tx; laz = tz;
            }
        }

        /** Chạm đất: hạt bụi, vòng tuyết bắn ra quanh hộp, đặt lại thuộc tính của clone. */
        void onImpact() {
            // Runs once, on the tick dropH first reaches 0.
            world.method_14199(class_2398.field_11203, base.field_1352, base.field_1351 + 0.15, base.field_1350, 30,
                    0.9, 0.05, 0.9, 0.08);
            world.method_14199(class_2398.field_28013, base.field_1352, base.field_1351 + 0.3, base.field_1350, 60,
                    0.9, 0.2, 0.9, 0.15);
            class_2388 snow = new class_2388(class_2398.field_11217, class_2246.field_10491.method_9564());
            for (int i = 0; i < 28; i++) {
                // Twenty-eight angles evenly spaced around a circle of radius 0.9, each nudged by
                // up to 0.2 rad, so the ring is not perfectly regular.
                double a = i * Math.PI * 2 / 28 + rng.nextDouble() * 0.2;
                // With a count of 0, the three offset arguments act as the particle's motion:
                // outward 0.25 and upward 0.12 to 0.24, with 1.0 as the multiplier.
                world.method_14199(snow, base.field_1352 + Math.cos(a) * 0.9, base.field_1351 + 0.1,
                        base.field_1350 + Math.sin(a) * 0.9,
                        0, Math.cos(a) * 0.25, 0.12 + rng.nextDouble() * 0.12, Math.sin(a) * 0.25, 1.0);
            }
            // Đặt giá trị gốc của thuộc tính clone thành 0.2.
            if (clone != null && clone.method_5805()) {
                // Only the base value is changed. Nothing in this code ever restores it.
                class_1324 attr = clone.method_5996(class_5134.field_47760);
                if (attr != null) {
                    attr.method_6192(0.2);
                }
            }
        }

        /** Nắp đã bung: bay theo trọng lực, nảy, nằm yên thì xoay dần về phẳng; tan cùng hộp. */
        void stepLid() {
            // Plain per-tick integration: gravity on the vertical speed, then position and spin.
            // The X and Z spin are damped only on bounces.
            if (!lidLanded) {
                lvy -= G;
                lx += lvx;
                ly += lvy;
                lz += lvz;
                lax += lwx;
                laz += lwz;
                lay += lwy;
                // 0.1875 is the lid's centre height when it lies on the floor. The downward-speed
                // check stops the launch tick from counting as a landing.
                if (ly <= 0.1875 && lvy < 0) {
                    ly = 0.1875;
                    // A fall faster than 0.12 per tick rebounds at 30%, so -0.6 becomes +0.18. A
                    // slower contact, such as -0.10, ends the motion for good.
                    if (Math.abs(lvy) > 0.12) {
                        lvy = -lvy * 0.3;
                        lvx *= 0.4;
                        lvz *= 0.4;
                        lwx *= 0.3;
                        lwz *= 0.3;
                        world.method_14199(class_2398.field_11203, base.field_1352 + lx, base.field_1351 + 0.1,
                                base.field_1350 + lz, 6, 0.4, 0.02, 0.4, 0.02);
                    } else {
                        lidLanded = true;
                        lvy = lvx = lvz = 0;
                    }
                }
            } else {
                // Nằm đất: xoay dần về góc phẳng gần nhất
                float tau = (float) (Math.PI * 2);
                // Each tick eases the tilt 40% of the way to the nearest full turn. For example,
                // lax = 7.0 becomes 7.0 + (6.283 - 7.0) × 0.4 ≈ 6.713. The yaw angle lay is left
                // as it is.
                lax += (Math.round(lax / tau) * tau - lax) * 0.4f;
                laz += (Math.round(laz / tau) * tau - laz) * 0.4f;
            }

            float s = 1f;
            // Same fade curve as the box, so the lid shrinks in step with it.
            if (age >= T_FADE) {
                s = Math.max(0.02f, 1f - (age - T_FADE) / 10f);
            }
            Quaternionf q = new Quaternionf().rotationYXZ(lay, lax, laz);
            upd(lid, new Vector3f((float) lx, (float) ly, (float) lz), q, new Vector3f(s, s, s), 1);
        }

        /** POP: thả nắp, bắn lên và lệch theo hướng hộp, kèm vận tốc xoay. */
        void popLid() {
            // Called from stepAmbient after stepLid has already been skipped for this tick, so
            // free flight starts on the next tick.
            lidFree = true;
            // The lid flies off 0.6 rad to the side of the box's facing, at 0.14 per tick sideways
            // and 0.5 upward.
            double a = yaw0 + 0.6;
            lvx = Math.cos(a) * 0.14;
            lvz = Math.sin(a) * 0.14;
            lvy = 0.5;
            lwx = 0.30f;
            lwz = 0.21f;
            lwy = 0.25f;
        }

        void launchProps() {
            class_1792[] orn = {ModItems.SANTA_ORNAMENT_RED, ModItems.SANTA_ORNAMENT_GOLD,
                    ModItems.SANTA_ORNAMENT_BLUE};
            // Twelve items. Indices 0 to 8 cycle through the three ornaments (three of each), and
            // 9 to 11 are canes.
            for (int i = 0; i < 12; i++) {
                boolean cane = i >= 9;                        // 3 mẩu cuối là gậy kẹo
                Prop p = new Prop();
                p.cane = cane;
                p.display = spawn(cane ? ModItems.SANTA_CANE : orn[i % 3]);
                double a = rng.nextDouble() * Math.PI * 2;
                double sp = 0.14 + rng.nextDouble() * 0.14;   // tốc độ ngang
                p.x = Math.cos(a) * 0.25;
                p.z = Math.sin(a) * 0.25;
                // Spawned 0.1 above BOX_TOP, on a ring of radius 0.25 around the centre, and
                // thrown outward along that same angle.
                p.y = 1.975;                                  // từ miệng hộp
                p.vx = Math.cos(a) * sp;
                p.vz = Math.sin(a) * sp;
                p.vy = 0.38 + rng.nextDouble() * 0.25;
                p.scale = cane ? 1.0f : (1.1f + rng.nextFloat() * 0.3f);  // 110-140%
                // Ornament radius grows with scale, from 0.22 at scale 1.1 to 0.28 at 1.4. Canes
                // use a flat 0.12.
                p.rad = cane ? 0.12 : 0.22 * p.scale / 1.1f;
                p.wx = (rng.nextFloat() - 0.5f) * 0.6f;
                p.wy = (rng.nextFloat() - 0.5f) * 0.6f;
                p.wz = (rng.nextFloat() - 0.5f) * 0.6f;
                props.add(p);
            }
        }

        void stepProps() {
            for (Prop p : props) {
                if (!p.rest) {
                    // Gravity plus 1% horizontal air drag per tick.
                    p.vy -= G;
                    p.vx *= 0.99;
                    p.vz *= 0.99;
                    p.x += p.vx;
                    p.y += p.vy;
                    p.z += p.vz;
                    p.rx += p.wx;
                    p.ry += p.wy;
                    p.rz += p.wz;
                    // Va chạm: sàn, hoặc mặt trên hộp nếu đang ở trong phạm vi hộp
                    boolean overBox = Math.abs(p.x) < BOX_HALF && Math.abs(p.z) < BOX_HALF && p.y > BOX_TOP - 0.5;
                    // The box top counts as a surface only when the item is inside the box
                    // footprint and above BOX_TOP - 0.5. One that has already dropped lower falls
                    // through to the floor at 0.
                    double floor = overBox ? BOX_TOP : 0.0;
                    if (p.y <= floor + p.rad) {
                        p.y = floor + p.rad;
                        // Faster than 0.09 per tick rebounds at half speed and loses 30% of its
                        // sideways speed. Slower contact sticks vertically and halves its sideways
                        // speed each tick until it drops below 0.01.
                        if (Math.abs(p.vy) > 0.09) {
                            p.vy = -p.vy * 0.5;
                            p.vx *= 0.7;
                            p.vz *= 0.7;
                            p.wx *= 0.6;
                            p.wy *= 0.6;
                            p.wz *= 0.6;
                            world.method_14199(class_2398.field_11207, base.field_1352 + p.x, base.field_1351 + p.y,
                                    base.field_1350 + p.z, 2, 0.05, 0.05, 0.05, 0.02);
                        } else {
                            p.vy = 0;
                            p.vx *= 0.5;
                            p.vz *= 0.5;
                            if (Math.hypot(p.vx, p.vz) < 0.01) {
                                p.rest = true;
                                // Canes are laid flat, with the Z tilt at a quarter turn and the
                                // height fixed at 0.12.
                                if (p.cane) {
                                    // Gậy kẹo nằm ngang sát đất
                                    p.rx = 0f;
                                    p.rz = (float) (Math.PI / 2);
                                    p.y = 0.12;
                                }
                            }
                        }
                    }
                }
                // Every prop, resting or not, gets its transform written each tick, so the fade
                // scale reaches them all.
                float s = p.scale;
                if (age >= T_FADE) {
                    s *= Math.max(0.02f, 1f - (age - T_FADE) / 10f);
                }
                upd(p.display, new Vector3f((float) p.x, (float) p.y, (float) p.z),
                        new Quaternionf().rotationYXZ(p.ry, p.rx, p.rz), new Vector3f(s, s, s), 1);
            }
        }

        /** Pháo giấy: 70 mảnh bung ra từ miệng hộp rồi rơi chậm. */
        void burstConfetti() {
            // Seventy pieces on a ring of radius 0.3 at the box mouth, with outward speed 0.05 to
            // 0.25 and upward speed 0.25 to 0.70.
            for (int i = 0; i < 70; i++) {
                Confetti c = new Confetti();
                double a = rng.nextDouble() * Math.PI * 2;
                double sp = 0.05 + rng.nextDouble() * 0.20;
                c.x = Math.cos(a) * 0.30;
                c.z = Math.sin(a) * 0.30;
                c.y = 1.975;
                c.vx = Math.cos(a) * sp;
                c.vz = Math.sin(a) * sp;
                c.vy = 0.25 + rng.nextDouble() * 0.45;
                c.color = rng.nextInt(CONFETTI_COLORS.length);
                c.phase = rng.nextFloat() * 6.28f;
                confetti.add(c);
            }
        }

        void stepConfetti() {
            // Walks a copy, because pieces are removed from confetti inside the loop.
            for (Confetti c : new ArrayList<>(confetti)) {
                // Drag of 0.9 with a 0.006 pull settles at a steady fall of 0.06 per tick, since v
                // = 0.9v - 0.006 gives v = -0.06.
                c.vy = c.vy * 0.9 - 0.006;            // rơi chậm
                c.vx = c.vx * 0.93 + Math.sin(age * 0.9 + c.phase) * 0.012; // dao động ngang
                c.vz = c.vz * 0.93 + Math.cos(age * 0.8 + c.phase) * 0.012;
                c.x += c.vx;
                c.y += c.vy;
                c.z += c.vz;
                // Pieces are dropped at 0.03 above the floor. Confetti has no entity of its own,
                // so any left at the end simply stop being drawn.
                if (c.y <= 0.03) {
                    confetti.remove(c);
                    continue;
                }
                // Each living piece is redrawn every tick as one coloured particle of size 0.7 at
                // its current spot.
                world.method_14199(new class_2390(CONFETTI_COLORS[c.color], 0.7f),
                        base.field_1352 + c.x, base.field_1351 + c.y, base.field_1350 + c.z, 1, 0, 0, 0, 0);
            }
        }

        void stepAmbient() {
            // Only on age 46. This one frame frees the lid and creates all the props and confetti.
            if (age == T_POP) {
                popLid();
                launchProps();
                burstConfetti();
                // Hạt nổ tại miệng hộp khi bung nắp
                world.method_14199(class_2398.field_17909, base.field_1352, base.field_1351 + BOX_TOP,
                        base.field_1350, 1, 0, 0, 0, 0);
                world.method_14199(class_2398.field_11248, base.field_1352, base.field_1351 + BOX_TOP,
                        base.field_1350, 40, 0.2, 0.2, 0.2, 0.18);
                world.method_14199(class_2398.field_11207, base.field_1352, base.field_1351 + BOX_TOP,
                        base.field_1350, 40, 0.3, 0.2, 0.3, 0.25);
                world.method_14199(class_2398.field_28013, base.field_1352, base.field_1351 + BOX_TOP,
                        base.field_1350, 50, 0.4, 0.3, 0.4, 0.2);
            }
            // During the shake, on even ages, one sparkle pair appears at a random angle on a 0.8
            // ring at the rim.
            if (age >= T_SHAKE && age < T_POP) {
                // Hạt lấp lánh quanh miệng hộp trong lúc lắc
                if (age % 2 == 0) {
                    double a = rng.nextDouble() * Math.PI * 2;
                    world.method_14199(class_2398.field_11207, base.field_1352 + Math.cos(a) * 0.8,
                            base.field_1351 + BOX_TOP - 0.05, base.field_1350 + Math.sin(a) * 0.8,
                            1, 0.02, 0.02, 0.02, 0.03);
                    world.method_14199(new class_2390(new Vector3f(1f, 0.85f, 0.35f), 0.9f),
                            base.field_1352 + Math.cos(a) * 0.8, base.field_1351 + BOX_TOP,
                            base.field_1350 + Math.sin(a) * 0.8, 1, 0.05, 0.05, 0.05, 0);
                }
            }
            // Starts on the impact tick itself, because stepBox has already set impactTick earlier
            // in the same tick.
            if (impactTick >= 0 && age % 2 == 0) {
                // Hạt lơ lửng phía trên hộp sau khi chạm đất
                world.method_14199(class_2398.field_28013, base.field_1352, base.field_1351 + 3.2, base.field_1350,
                        4, 1.5, 0.6, 1.5, 0.01);
            }
            // Fires at age 30, which is also the start of the first hop.
            if (clone != null && clone.method_5805() && age == T_SHAKE + 6) {
                // Clone biến mất giữa lúc lắc hộp
                clone.method_31472();
            }
        }

        /**
         * Called when the effect finishes normally and from restoreAll. It removes the body, the
         * lid and every prop display.
         */
        void cleanup() {
            if (body != null) {
                body.method_31472();
            }
            if (lid != null) {
                lid.method_31472();
            }
            for (Prop p : props) {
                if (p.display != null) {
                    p.display.method_31472();
                }
            }
            // Covers runs cut short by restoreAll before age 30, while the clone is still alive.
            if (clone != null && clone.method_5805()) {
                clone.method_31472();
            }
            // Hạt khi hộp tan
            world.method_14199(class_2398.field_28013, base.field_1352, base.field_1351 + 0.8, base.field_1350,
                    40, 0.8, 0.5, 0.8, 0.06);
        }
    }
}

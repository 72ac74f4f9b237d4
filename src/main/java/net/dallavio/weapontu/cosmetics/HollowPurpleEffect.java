/*
 * Stages a timed visual sequence at a death point, built from item display entities, particles and
 * an optional companion clone. play builds an Instance, which spawns every piece at once (mostly
 * at near-zero scale) and adds it to a shared list. The static tick must then be called once per
 * server tick. Each call advances every instance's age and runs its step methods in a fixed order,
 * and each step acts only at its own ages. An instance removes itself and all its entities after
 * TOTAL ticks, when a step throws, when the server stops running, or on restoreAll.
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
 * 虚式「茈」 — 一场由物品显示实体组合而成的多阶段演出:
 *
 * <pre>
 *   t0      术式地面展开
 *   t6/t8   蓝/赤二球出现并悬停
 *   t14-32  螺旋合流 (半径收缩、旋转、尺寸膨胀)
 *   t32     两球合成紫球, 爆闪 + 波环
 *   t32-44  紫球蓄力: 加速膨胀 + 震颤 + 吸入气流
 *   t44     发射, 紫色光柱出现
 *   t46     冲击: 粒子爆发, 目标移除, 波环与坑洞展开
 *   t70     演出结束
 * </pre>
 *
 * 全部形态靠逐 tick 插值变换矩阵实现。演出结束后所有实体立刻销毁。
 */
public final class HollowPurpleEffect {

    // =========================================================================
    //  常量
    // =========================================================================

    private static final int TOTAL = 70;
    private static final float ORB_SIZE = 1.6F;
    /**
     * The purple orb's scale grows with the square of progress, from PURPLE_START to PURPLE_END,
     * across the charge in stepPurple.
     */
    private static final float PURPLE_START = 1.8F;
    private static final float PURPLE_END = 3.6F;
    /**
     * BEAM_HEIGHT is the beam's fixed y scale; BEAM_WIDTH is the full x/z width that stepBeam
     * pulses and then narrows.
     */
    private static final float BEAM_HEIGHT = 3.2F;
    private static final float BEAM_WIDTH = 1.0F;
    private static final boolean FULLBRIGHT = true;
    private static final int DEBRIS = 7;
    private static final int T_SIGIL = 0;
    private static final int T_BLUE = 6;
    private static final int T_RED = 8;
    private static final int T_ORBIT = 14;
    private static final int T_MERGE = 32;
    /**
     * Ages in ticks. T_IMPACT equals T_FIRE + 2, so the debris throw and the impact land on the
     * same tick.
     */
    private static final int T_FIRE = 44;
    private static final int T_IMPACT = 46;
    /**
     * The beam pulses until T_BEAM_THIN, then narrows over 8 ticks, and is removed at T_BEAM_GONE.
     */
    private static final int T_BEAM_THIN = 56;
    private static final int T_BEAM_GONE = 64;
    /**
     * One shared generator for jitter, scatter and debris layout across all instances.
     */
    private static final Random RNG = new Random();
    /**
     * Particle options reused by the trails and rings; PURPLE carries two colors and a size.
     */
    private static final class_2390 BLUE = new class_2390(new Vector3f(0.2F, 0.5F, 1.0F), 1.2F);
    private static final class_2390 RED = new class_2390(new Vector3f(1.0F, 0.12F, 0.12F), 1.2F);
    private static final class_5743 PURPLE = new class_5743(new Vector3f(0.78F, 0.35F, 1.0F),
            new Vector3f(0.4F, 0.05F, 0.8F), 1.4F);

    private HollowPurpleEffect() {}

    // =========================================================================
    //  状态
    // =========================================================================

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 c;        // 在地面对齐的演出锚点
        /**
         * All pieces are spawned in the constructor. Their transform translations are offsets from
         * where each was spawned, so orbPos and the other vectors are relative to the anchor.
         */
        class_8113.class_8122 sigil, blue, red, purple, beam, ring, crater;
        /**
         * Per-debris random layout (base angle, radius, climb height, scale, spin rate and tilt),
         * fixed at spawn and read on every debris step.
         */
        final class_8113.class_8122[] debris = new class_8113.class_8122[DEBRIS];
        final float[] dAng = new float[DEBRIS];
        final float[] dRad = new float[DEBRIS];
        final float[] dH = new float[DEBRIS];
        final float[] dSize = new float[DEBRIS];
        final float[] dSpin = new float[DEBRIS];
        final float[] dTilt = new float[DEBRIS];
        /**
         * The random yaw is reused on every crater update, so later rescales keep the same
         * rotation.
         */
        float craterYaw = (float) (RNG.nextDouble() * Math.PI * 2.0);
        /**
         * Starts at -1 so the first tick runs with age 0.
         */
        int age = -1;

        Instance(class_3218 world, class_243 death, CompanionEntity victimClone) {
            this.world = world;
            this.clone = victimClone;
            class_2338 g = findGround(world, death);
            // Ground height is the top face of the found block (block y + 1). With no full-topped
            // block in reach, the raw death height is used. For example, a death at y 64.3 over a
            // full block at y 63 gives 64.0.
            double gy = g != null ? g.method_10264() + 1.0 : death.field_1351;
            // Horizontal position follows the clone when one is given, so the show centres on it
            // rather than on the death point.
            double vx = victimClone != null ? victimClone.method_23317() : death.field_1352;
            double vz = victimClone != null ? victimClone.method_23321() : death.field_1350;
            this.c = new class_243(vx, gy, vz);

            // Hidden pieces start at near-zero rather than zero scale; later update calls grow
            // them from here.
            Vector3f tiny = new Vector3f(0.001F, 0.001F, 0.001F);
            // 术式贴地摆放; 其余元素初始几乎不可见, 由后续插值放大
            sigil = spawn(ModItems.HP_SIGIL, c.method_1031(0, 0.03, 0),
                    xf(new Vector3f(), new Quaternionf(), new Vector3f(0.2F, 1.0F, 0.2F)), true, false);
            // Only the orbs are billboarded; every piece except the debris is spawned full-bright.
            blue = spawn(ModItems.HP_ORB_BLUE, c, xf(new Vector3f(), new Quaternionf(), tiny), true, true);
            red = spawn(ModItems.HP_ORB_RED, c, xf(new Vector3f(), new Quaternionf(), tiny), true, true);
            // Purple is offset 2.5 above the anchor, the height where blue and red converge.
            purple = spawn(ModItems.HP_ORB_PURPLE, c,
                    xf(new Vector3f(0, 2.5f, 0), new Quaternionf(), tiny), true, true);
            beam = spawn(ModItems.HP_BEAM, c, xf(new Vector3f(), new Quaternionf(), tiny), true, false);
            // Ring, crater and sigil sit 0.06, 0.05 and 0.03 above the anchor, so the three flat
            // pieces are layered at distinct heights.
            ring = spawn(ModItems.HP_RING, c.method_1031(0, 0.06, 0), xf(new Vector3f(), new Quaternionf(), tiny), true, false);
            crater = spawn(ModItems.HP_CRATER, c.method_1031(0, 0.05, 0),
                    xf(new Vector3f(), new Quaternionf().rotationY(craterYaw), tiny), true, false);
            for (int i = 0; i < DEBRIS; i++) {
                // Angles are spaced 2π/7 apart plus up to 0.6 rad of jitter. For example, i=1
                // lands between about 0.90 and 1.50 rad.
                dAng[i] = (float) (i * Math.PI * 2.0 / DEBRIS + RNG.nextDouble() * 0.6);
                // Radius is 1.0 to 1.9, climb 0.7 to 2.6, scale 0.35 to 0.8, spin ±0.125 rad per
                // tick and tilt 0 to 3 rad.
                dRad[i] = 1.0f + RNG.nextFloat() * 0.9f;
                dH[i] = 0.7f + RNG.nextFloat() * 1.9f;
                dSize[i] = 0.35f + RNG.nextFloat() * 0.45f;
                dSpin[i] = (RNG.nextFloat() - 0.5f) * 0.25f;
                dTilt[i] = RNG.nextFloat() * 3.0f;
                // Each debris piece is spawned at its own ring point rather than at c, and later
                // translations in stepDebris are added on top of that spawn offset.
                debris[i] = spawn(ModItems.HP_DEBRIS,
                        c.method_1031(Math.cos(dAng[i]) * dRad[i], 0.2, Math.sin(dAng[i]) * dRad[i]),
                        xf(new Vector3f(), new Quaternionf(), tiny), false, false);
            }
        }

        /** @return true 表示演出结束且已清理 */
        boolean tick() {
            age++;
            if (!world.method_8503().method_3806()) { cleanup(); return true; } // 服务器停止时清理
            // Steps run in this fixed order, and several act on the same age. At 46 the debris is
            // thrown, the beam widens and the impact fires, and stepImpact removes the clone after
            // stepVictim has already run.
            stepSigil();
            stepOrbs();
            stepPurple();
            stepVictim();
            stepDebris();
            stepBeam();
            stepImpact();
            // At age 70 the end hook runs and every piece is removed in the same tick. Returning
            // true tells the static tick to drop this instance.
            if (age >= TOTAL) {
                sfx(world, c, Sfx.END);
                cleanup();
                return true;
            }
            return false;
        }

        // ----- 术式 -----
        void stepSigil() {
            if (age == 0) sfx(world, c, Sfx.SIGIL_OPEN);
            // t58 之后术式瞬间收起
            if (age > T_IMPACT + 12) {
                // Collapses once at age 59 with zero duration, snapping x and z to near zero.
                // Later ticks return early, so the sigil stays collapsed until cleanup.
                if (age == T_IMPACT + 13) {
                    update(sigil, xf(new Vector3f(), rotY(0), new Vector3f(0.001f, 1f, 0.001f)), 0);
                }
                return;
            }
            // Updated only on even ages with a 2-tick interpolation, so the motion stays
            // continuous between updates.
            if (age <= T_IMPACT + 12 && age % 2 == 0) {
                // For example, age 10 gives spin 0.6 + 0.22 = 0.82 rad.
                float spin = 0.06f * age + 0.0022f * age * age;       // 加速旋转
                // Scale ramps from 0.2 to 1 over ages 0 to 8; for example, age 4 gives 0.6.
                float s = age == 0 ? 0.2f : (age < 8 ? 0.2f + 0.8f * age / 8f : 1f);
                // From impact the scale grows over 6 ticks to 1.25. For example, age 48 gives
                // about 1.083, and age 52 onward gives 1.25 until updates stop after 58.
                if (age >= T_IMPACT) s = 1f + 0.25f * Math.min(1f, (age - T_IMPACT) / 6f); // 冲击时胀开
                update(sigil, xf(new Vector3f(), rotY(spin), new Vector3f(s, 1f, s)), 2);
            }
            // 紫色微粒自术式边缘升起
            if (age <= T_FIRE && age % 3 == 0) {
                // Every third tick up to firing, 4 particles start on a circle of radius 1.2 to
                // 1.5 and rise. With a count of 0, the three offset values act as a motion vector
                // scaled by the last argument.
                for (int i = 0; i < 4; i++) {
                    double a = RNG.nextDouble() * Math.PI * 2;
                    double r = 1.2 + RNG.nextDouble() * 0.3;
                    world.method_14199(PURPLE, c.field_1352 + Math.cos(a) * r, c.field_1351 + 0.1,
                            c.field_1350 + Math.sin(a) * r, 0, 0, 0.5 + RNG.nextDouble() * 0.6, 0, 0.1);
                }
            }
        }

        // ----- 蓝/赤双球: 出现 → 环绕 → 收缩合流 -----
        void stepOrbs() {
            // Each orb grows over 8 ticks from near zero to 1.6: blue at angle 0, red opposite at
            // π, both at radius 1.7 and height 1.9.
            if (age == T_BLUE) {
                sfx(world, c, Sfx.ORB_BLUE);
                update(blue, xf(orbPos(0, 1.7, 1.9), new Quaternionf(), v(1.6f)), 8);
            }
            if (age == T_RED) {
                sfx(world, c, Sfx.ORB_RED);
                update(red, xf(orbPos(Math.PI, 1.7, 1.9), new Quaternionf(), v(1.6f)), 8);
            }
            if (age >= T_ORBIT && age < T_MERGE) {
                // t runs from 0 to 1 over ages 14 to 31. For example, age 23 gives t=0.5 and
                // e=0.5, so angle 1.5π, radius 1.0, height 2.2 and scale 1.8.
                double t = (age - T_ORBIT) / (double) (T_MERGE - T_ORBIT);
                double e = t * t * (3 - 2 * t);                       // smoothstep
                // Three half-turns over the orbit. Red is always π from blue, so the orbs stay on
                // opposite sides as the radius shrinks to 0.3 and the height rises to 2.5.
                double ang = e * Math.PI * 3.0;
                double rad = 1.7 + (0.3 - 1.7) * e;
                double h = 1.9 + (2.5 - 1.9) * e;
                float s = 1.6f * (1.0f + 0.25f * (float) e);          // 合流前略膨胀
                Vector3f pb = orbPos(ang, rad, h);
                Vector3f pr = orbPos(ang + Math.PI, rad, h);
                // The orbs spin about z in opposite directions, with a 1-tick interpolation on
                // every tick.
                update(blue, xf(pb, new Quaternionf().rotationZ(age * 0.3f), v(s)), 1);
                update(red, xf(pr, new Quaternionf().rotationZ(-age * 0.3f), v(s)), 1);
                trail(BLUE, pb, 4);
                trail(RED, pr, 4);
                world.method_14199(class_2398.field_22246, c.field_1352 + pb.x, c.field_1351 + pb.y,
                        c.field_1350 + pb.z, 1, 0.1, 0.1, 0.1, 0.02);
                world.method_14199(class_2398.field_11240, c.field_1352 + pr.x, c.field_1351 + pr.y,
                        c.field_1350 + pr.z, 1, 0.1, 0.1, 0.1, 0.02);
            } else if (age > T_BLUE && age < T_ORBIT) {
                // Before the orbit starts, the orbs bob in counter-phase; red joins only after it
                // appears at age 8.
                double bob = Math.sin(age * 0.8) * 0.05;              // 悬停微晃动
                float gb = 1.6f * Math.min(1f, (age - T_BLUE) / 8f);
                update(blue, xf(orbPos(0, 1.7, 1.9 + bob), new Quaternionf(), v(gb)), 1);
                if (age > T_RED) {
                    float gr = 1.6f * Math.min(1f, (age - T_RED) / 8f);
                    update(red, xf(orbPos(Math.PI, 1.7, 1.9 - bob), new Quaternionf(), v(gr)), 1);
                }
            }
            if (age == T_MERGE) {
                sfx(world, c, Sfx.MERGE);
                // At age 32 both orbs snap to near zero at the purple orb's height, and the purple
                // orb takes over from here.
                update(blue, xf(orbPos(0, 0, 2.5), new Quaternionf(), v(0.001f)), 0); // 吞入紫球
                update(red, xf(orbPos(0, 0, 2.5), new Quaternionf(), v(0.001f)), 0);
                // The burst is centred on the merge point, 2.5 above the anchor.
                class_243 p = c.method_1031(0, 2.5, 0);
                world.method_14199(class_2398.field_17909, p.field_1352, p.field_1351, p.field_1350, 2, 0.1, 0.1, 0.1, 0);
                // Radial particle rings: purple at speed 1.6 with 50 points, then smaller blue and
                // red rings.
                ring(PURPLE, p, 1.6, 50, 0.25);
                ring(BLUE, p, 1.0, 20, 0.2);
                ring(RED, p, 1.0, 20, 0.2);
                world.method_14199(class_2398.field_29644, p.field_1352, p.field_1351, p.field_1350, 40, 0.3, 0.3, 0.3, 0.4);
            }
        }

        // ----- 紫球蓄力: 加速膨胀 + 震颤 -----
        void stepPurple() {
            if (age >= T_MERGE && age < T_FIRE) {
                // t runs from 0 to 1 over ages 32 to 43. For example, age 38 gives t=0.5, scale
                // 1.8 + 1.8×0.25 = 2.25 and shake 0.045.
                double t = (age - T_MERGE) / (double) (T_FIRE - T_MERGE);
                float s = PURPLE_START + (PURPLE_END - PURPLE_START) * (float) (t * t);
                float shake = (float) (0.02 + 0.05 * t);
                // A fresh random offset around height 2.5 on each tick makes the orb jitter, and
                // the jitter widens with t.
                Vector3f p = new Vector3f(
                        (RNG.nextFloat() - 0.5f) * shake,
                        2.5f + (RNG.nextFloat() - 0.5f) * shake,
                        (RNG.nextFloat() - 0.5f) * shake);
                update(purple, xf(p, new Quaternionf().rotationZ(age * 0.5f), v(s)), 1);
                if (age == T_MERGE + 2) sfx(world, c, Sfx.CHARGE);
                // 向球心汇聚的吸入气流
                class_243 o = c.method_1031(0, 2.5, 0);
                // Three particles per tick start 2.4 out on a circle with up to ±1 of vertical
                // spread, moving at 0.12 times their vector to the centre.
                for (int i = 0; i < 3; i++) {
                    double a = RNG.nextDouble() * Math.PI * 2;
                    double b = (RNG.nextDouble() - 0.5) * 2;
                    double d = 2.4;
                    double px = o.field_1352 + Math.cos(a) * d, py = o.field_1351 + b, pz = o.field_1350 + Math.sin(a) * d;
                    world.method_14199(class_2398.field_11207, px, py, pz, 0,
                            (o.field_1352 - px) * 0.12, (o.field_1351 - py) * 0.12, (o.field_1350 - pz) * 0.12, 1.0);
                }
                if (age % 2 == 0) {
                    world.method_14199(PURPLE, o.field_1352, o.field_1351, o.field_1350, 6, 0.5, 0.5, 0.5, 0.05);
                }
            }
            if (age == T_FIRE) {
                sfx(world, c, Sfx.FIRE);
                // 3.96 is 1.1 times PURPLE_END, with the orb lowered to 2.3.
                update(purple, xf(new Vector3f(0, 2.3f, 0), new Quaternionf(),
                        v(3.96f)), 1);    // 发射瞬间再膨胀一下
            }
            if (age == T_FIRE + 1) {
                // 3 tick 内缩小消失
                update(purple, xf(new Vector3f(0, 1.6f, 0), new Quaternionf(), v(0.001f)), 3);
            }
        }

        // ----- 目标克隆体: 抬升浮空 -----
        void stepVictim() {
            // Does nothing without a clone or once the clone is gone; every later clone step
            // relies on this guard.
            if (clone == null || !clone.method_5805()) return;
            // Age 0 snaps the clone onto the anchor.
            if (age == 0) clone.method_5814(c.field_1352, c.field_1351, c.field_1350);
            if (age >= T_ORBIT + 6 && age < T_FIRE) {
                // 缓慢抬升并轻微抖动
                double t = (age - (T_ORBIT + 6)) / (double) (T_FIRE - (T_ORBIT + 6));
                double lift = 0.65 * t * t * (3 - 2 * t);
                double j = 0.015 + 0.03 * t;
                clone.method_5814(c.field_1352 + (RNG.nextDouble() - 0.5) * j,
                        c.field_1351 + lift, c.field_1350 + (RNG.nextDouble() - 0.5) * j);
            }
            // 轻微的受击抖动
            if (age == T_MERGE + 2 || age == T_FIRE - 4 || age == T_FIRE) {
                // Fires at ages 34, 40 and 44.
                world.method_8421(clone, (byte) 2);
            }
        }

        // ----- 碎石: 螺旋环绕上升, 冲击时被抛飞 -----
        void stepDebris() {
            for (int i = 0; i < DEBRIS; i++) {
                class_8113.class_8122 d = debris[i];
                if (d == null || !d.method_5805()) continue;
                // Updates at ages 2, 6 and so on up to 42, each interpolated over 4 ticks so the
                // motion is continuous between updates.
                if (age >= 2 && age < T_FIRE + 2 && age % 4 == 2) {
                    // For example, age 22 gives t=0.5 and e=0.5, so the angle advances 22×0.075 =
                    // 1.65 rad, the radius shrinks to 77.5% and the height becomes 0.2 plus half
                    // of dH.
                    double t = Math.min(1.0, age / (double) T_FIRE);
                    double e = t * t * (3 - 2 * t);
                    double ang = dAng[i] + age * 0.05 * (1 + e);      // 螺旋加速
                    double rad = dRad[i] * (1 - 0.45 * e);
                    double h = 0.2 + dH[i] * e;                       // 沿螺旋攀升
                    Quaternionf q = new Quaternionf().rotationYXZ(dTilt[i] + age * dSpin[i],
                            dTilt[i] * 0.5f + age * dSpin[i] * 0.7f, 0);
                    // The scale factor min(1, age/6 + 0.2) is about 0.53 at age 2 and full from
                    // age 6.
                    update(d, xf(new Vector3f((float) (Math.cos(ang) * rad), (float) h, (float) (Math.sin(ang) * rad)),
                            q, v(dSize[i] * (float) Math.min(1.0, age / 6.0 + 0.2))), 4);
                }
                if (age == T_FIRE + 2) {                              // 冲击时向外抛飞
                    // The throw direction is the base angle turned by 4.4 rad, landing 3.8 to 5.8
                    // blocks out after 14 ticks.
                    double ang = dAng[i] + 4.4;
                    double out = 3.8 + RNG.nextDouble() * 2.0;
                    Quaternionf q = new Quaternionf().rotationYXZ(dTilt[i] + 6.0f * (RNG.nextFloat() + 1),
                            5.0f * RNG.nextFloat(), 0);
                    update(d, xf(new Vector3f((float) (Math.cos(ang) * out), 0.15f + RNG.nextFloat() * 1.2f,
                            (float) (Math.sin(ang) * out)), q, v(dSize[i] * 0.9f)), 14);
                }
                // Removed at age 61, after the 14-tick throw ends at 60.
                if (age == T_IMPACT + 15) d.method_31472();
            }
        }

        // ----- 紫色光柱: 转动 + 张合 -----
        void stepBeam() {
            // Returns early once removed, so the removal at T_BEAM_GONE runs only once.
            if (beam == null || !beam.method_5805()) return;
            if (age >= T_FIRE && age < T_BEAM_GONE) {
                float w;
                // Width is 0.25 at age 44, rises to 0.625 at 46, and pulses ±18% around full from
                // 48 to 55. It then shrinks by 1/8 per tick down to a 0.03 floor; for example, age
                // 60 gives 0.5.
                if (age == T_FIRE) w = 0.25f;
                else if (age < T_FIRE + 4) w = 0.25f + 0.75f * (age - T_FIRE) / 4f;
                else if (age < T_BEAM_THIN) w = BEAM_WIDTH * (1f + 0.18f * (float) Math.sin(age * 1.3));
                else w = BEAM_WIDTH * Math.max(0.03f, 1f - (age - T_BEAM_THIN) / 8f);
                // The beam is offset 4.8 above the anchor and spins 0.35 rad per tick.
                update(beam, xf(new Vector3f(0, 4.8f, 0), rotY(age * 0.35f), new Vector3f(w, BEAM_HEIGHT, w)), 1);
            }
            if (age >= T_FIRE && age < T_BEAM_THIN && age % 2 == 0) {
                // 沿光柱向下流动的紫光粒子
                for (int i = 0; i < 6; i++) {
                    double a = RNG.nextDouble() * Math.PI * 2;
                    double r = RNG.nextDouble() * 0.9;
                    world.method_14199(PURPLE, c.field_1352 + Math.cos(a) * r, c.field_1351 + RNG.nextDouble() * 7.0,
                            c.field_1350 + Math.sin(a) * r, 0, 0, -0.6 - RNG.nextDouble(), 0, 0.15);
                }
            }
            if (age >= T_BEAM_GONE) beam.method_31472();
        }

        // ----- 冲击: 粒子爆发 + 波环 + 坑洞 -----
        void stepImpact() {
            if (age < T_IMPACT) return;
            class_243 mid = c.method_1031(0, 1.0, 0);
            if (age == T_IMPACT) {
                sfx(world, c, Sfx.IMPACT);
                world.method_14199(class_2398.field_17909, mid.field_1352, mid.field_1351, mid.field_1350, 3, 0.3, 0.3, 0.3, 0);
                world.method_14199(class_2398.field_11221, mid.field_1352, mid.field_1351, mid.field_1350, 1, 0, 0, 0, 0);
                world.method_14199(class_2398.field_38908, mid.field_1352, mid.field_1351, mid.field_1350, 1, 0, 0, 0, 0);
                ring(PURPLE, c.method_1031(0, 0.2, 0), 3.2, 110, 0.6);
                ring(PURPLE, c.method_1031(0, 0.2, 0), 1.8, 70, 0.35);
                world.method_14199(class_2398.field_29644, mid.field_1352, mid.field_1351, mid.field_1350, 90, 0.5, 0.8, 0.5, 0.7);
                world.method_14199(class_2398.field_11207, mid.field_1352, mid.field_1351 + 0.5, mid.field_1350, 60, 0.4, 1.2, 0.4, 0.25);
                world.method_14199(PURPLE, mid.field_1352, mid.field_1351, mid.field_1350, 120, 0.7, 1.0, 0.7, 0.2);
                world.method_14199(class_2398.field_11237, mid.field_1352, mid.field_1351, mid.field_1350, 36, 0.8, 0.5, 0.8, 0.08);
                world.method_14199(class_2398.field_11203, mid.field_1352, mid.field_1351, mid.field_1350, 25, 0.5, 0.8, 0.5, 0.1);
                if (clone != null && clone.method_5805()) clone.method_31472();   // 目标在冲击时移除
                // Ring and crater snap to small sizes with zero duration, then open on the next
                // tick, so their growth interpolates from these sizes.
                update(ring, xf(new Vector3f(), rotY(0), new Vector3f(0.3f, 1f, 0.3f)), 0);
                update(crater, xf(new Vector3f(), rotY(craterYaw), v(0.2f, 1f)), 0);
            }
            if (age == T_IMPACT + 1) {                               // 波环与坑洞张开
                // The ring spreads from 0.3 to 3.4 over ages 47 to 57.
                update(ring, xf(new Vector3f(), rotY(0), new Vector3f(3.4f, 1f, 3.4f)), 10);
                update(crater, xf(new Vector3f(), rotY(craterYaw), new Vector3f(1f, 1f, 1f)), 4);
            }
            // The ring is removed at 58, just after its spread ends.
            if (age == T_IMPACT + 12) ring.method_31472();
            if (age == T_IMPACT + 2 || age == T_IMPACT + 5) {        // 持续波环外扫地面
                // The sweep speed grows with age: 3.0 at age 48 and 4.2 at age 51.
                ring(PURPLE, c.method_1031(0, 0.15, 0), 2.2 + (age - T_IMPACT) * 0.4, 60, 0.4);
            }
            if (age > T_IMPACT && age < T_IMPACT + 10 && age % 3 == 0) {   // 余震烟尘
                // Dust falls at ages 48, 51 and 54.
                world.method_14199(class_2398.field_29644, c.field_1352, c.field_1351 + 0.2, c.field_1350, 10, 0.9, 0.1, 0.9, 0.35);
                world.method_14199(class_2398.field_23190, c.field_1352, c.field_1351 + 0.5, c.field_1350, 8, 0.8, 0.4, 0.8, 0.2);
            }
            if (age == T_IMPACT + 14) {
                // This 10-tick ease would end at 70, but at 64 a 6-tick shrink to 0.6 replaces it.
                // The crater stays until cleanup at 70.
                update(crater, xf(new Vector3f(), rotY(craterYaw), v(0.92f, 1f)), 10); // 坑洞略收
            }
            if (age == T_IMPACT + 18) {                              // 继续收缩
                update(crater, xf(new Vector3f(), rotY(craterYaw), v(0.6f, 1f)), 6);
            }
            if (age == T_IMPACT + 23) {                              // 收尾烟尘
                // Final smoke at age 69, one tick before the end.
                world.method_14199(class_2398.field_11251, c.field_1352, c.field_1351 + 0.2, c.field_1350, 14, 0.6, 0.1, 0.6, 0.02);
            }
        }

        // ---- 工具 ----

        /** 极坐标转偏移: (cos·r, h, sin·r) */
        Vector3f orbPos(double ang, double rad, double h) {
            return new Vector3f((float) (Math.cos(ang) * rad), (float) h, (float) (Math.sin(ang) * rad));
        }

        void trail(class_2394 fx, Vector3f p, int n) {
            // Scatters n motionless particles within ±0.25 of an offset from the anchor.
            for (int i = 0; i < n; i++) {
                world.method_14199(fx, c.field_1352 + p.x + (RNG.nextDouble() - 0.5) * 0.5,
                        c.field_1351 + p.y + (RNG.nextDouble() - 0.5) * 0.5,
                        c.field_1350 + p.z + (RNG.nextDouble() - 0.5) * 0.5, 0, 0, 0, 0, 0);
            }
        }

        /** 水平圆环粒子 (速度向量沿径向向外) */
        void ring(class_2394 fx, class_243 at, double speed, int n, double spread) {
            for (int i = 0; i < n; i++) {
                // n evenly spaced directions; the upward part is 0.05 plus up to 0.15×spread, and
                // each vector is scaled by 0.5.
                double a = i * Math.PI * 2.0 / n;
                world.method_14199(fx, at.field_1352, at.field_1351, at.field_1350, 0,
                        Math.cos(a) * speed, 0.05 + RNG.nextDouble() * 0.15 * spread,
                        Math.sin(a) * speed, 0.5);
            }
        }

        class_8113.class_8122 spawn(class_1792 item, class_243 pos, class_4590 t,
                                    boolean bright, boolean billboard) {
            // Item, position, transform, billboard, tag and brightness are all set before the
            // entity is added to the world, so it spawns fully configured.
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            d.method_48849(t);
            if (billboard) d.method_48847(class_8113.class_8114.field_42409);
            // A common tag on every piece of this effect.
            d.method_5780("killeffect_hollow_purple");
            if (bright) fullbright(d);
            world.method_8649(d);
            return d;
        }

        void cleanup() {
            // Covers every single piece and all debris, whatever stage was reached, so one routine
            // serves the normal end, server stop, errors and restoreAll.
            for (class_8113.class_8122 d : new class_8113.class_8122[]{sigil, blue, red, purple, beam, ring, crater}) {
                if (d != null) d.method_31472();
            }
            for (class_8113.class_8122 d : debris) {
                if (d != null) d.method_31472();
            }
            if (clone != null && clone.method_5805()) clone.method_31472(); // 停服等兜底
        }
    }

    // =========================================================================
    //  静态事件
    // =========================================================================

    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    /** 在死亡点起演; {@code victimClone} 可为空 */
    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        // All spawning happens in the constructor; animation starts on the next tick call.
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    public static void tick() {
        // Iterates a snapshot of the copy-on-write list, so instances can be removed or added
        // during the loop, and new ones wait for the next call.
        for (Instance in : ACTIVE) {
            try {
                if (in.tick()) ACTIVE.remove(in);
            } catch (Exception e) {
                // A throwing step still gets its entities removed before the instance is dropped.
                in.cleanup();
                ACTIVE.remove(in); // 单例失败不拖死主循环
            }
        }
    }

    public static void restoreAll() {
        // Removes every running show's entities, then empties the list.
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /** 音效挂钩, 目前为空实现 */
    private static void sfx(class_3218 world, class_243 p, Sfx id) {
    }

    public enum Sfx { SIGIL_OPEN, ORB_BLUE, ORB_RED, MERGE, CHARGE, FIRE, IMPACT, END }

    // =========================================================================
    //  变换工具
    // =========================================================================

    private static Vector3f v(float s) {
        return new Vector3f(s, s, s);
    }

    /**
     * Same scale on x and z with a separate y, used for the flat pieces.
     */
    private static Vector3f v(float sxz, float sy) {
        return new Vector3f(sxz, sy, sxz);
    }

    private static Quaternionf rotY(float a) {
        return new Quaternionf().rotationY(a);
    }

    private static class_4590 xf(Vector3f t, Quaternionf rot, Vector3f scale) {
        // Translation, left rotation, scale and an identity right rotation.
        return new class_4590(t, rot, scale, new Quaternionf());
    }

    /** 设置新变换并从下一帧起按 {@code duration} tick 插值 */
    private static void update(class_8113.class_8122 d, class_4590 t, int duration) {
        // Skips missing or removed entities, so steps may call this after a piece is gone.
        if (d == null || !d.method_5805()) return;
        d.method_48849(t);
        d.method_52524(duration);
        d.method_52525(0);
    }

    /** 经 NBT 写入满亮度, 失败时静默忽略 */
    private static void fullbright(class_8113.class_8122 d) {
        try {
            class_2487 tag = new class_2487();
            // Writes the entity's current state, adds a brightness compound with block and sky
            // both at 15, and reads it back. This runs from spawn before the entity is added.
            d.method_5647(tag);
            class_2487 b = new class_2487();
            b.method_10569("block", 15);
            b.method_10569("sky", 15);
            tag.method_10566("brightness", b);
            d.method_5651(tag);
        } catch (Throwable e) {}
    }

    /** 自死亡点向下最多 2 格寻找顶面完整的方块 */
    private static class_2338 findGround(class_3218 world, class_243 pos) {
        // The 0.2 lift means a y of 63.85 starts at block 64, so blocks 64, 63 and 62 are checked.
        class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
        for (int i = 0; i <= 2; i++) {
            class_2338 p = start.method_10087(i);
            // Stops at the world's bottom limit instead of reading below it.
            if (p.method_10264() < world.method_31607()) break;
            class_2680 s = world.method_8320(p);
            if (s.method_26206(world, p, class_2350.field_11036)) return p;
        }
        return null;
    }
}

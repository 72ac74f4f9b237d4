/*
 * Adds extra AI behaviour to a companion mob, switched on by tag strings read through
 * method_5752(). Juggernaut bots get an emergency meal and an idle meal, group-up,
 * last-known-position hunting and block building; decoy clones get wandering. Each goal is a
 * static inner class that holds the entity and reads or writes its public fields directly. Those
 * fields are therefore the state the goals share with each other and with the rest of the entity.
 * Each goal decides whether to run in method_6264, keeps running while method_6266 holds, acts per
 * tick in method_6268 and resets in method_6270.
 */
package net.dallavio.weapontu.entity;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5532;

import org.jetbrains.annotations.Nullable;

/**
 * Besides the inherited behaviour, the class only declares the shared fields below; the goals
 * access them by name, so changing a field's type or meaning means checking every goal that
 * touches it.
 */
@SuppressWarnings("deprecation")
public class CompanionEntity extends class_1321 {
    /**
     * Starts true and is set to false only by JuggEatAppleGoal after a completed meal, so the
     * low-health eat runs once unless something else sets the flag back.
     */
    public boolean juggEatingUnlockedAt30 = true;
    /**
     * While this is true, JuggGroupUpGoal clears the bot's target on every tick.
     */
    public boolean juggGroupedUp = false;
    /**
     * Six weapon slots. After eating, JuggEatAppleGoal copies the slot at juggActiveWeaponIndex
     * into the hand; a null slot leaves the hand empty.
     */
    public class_1799[] juggWeapons = new class_1799[6];
    /**
     * Used to index juggWeapons without a bounds check, so it must stay within 0 to 5.
     */
    public int juggActiveWeaponIndex = 0;
/**
 * World time of the last completed idle meal. With the initial 0, the first idle meal cannot start
 * before world time 400.
 */
public long lastIdleEatTick = 0;
    /**
     * Heading the decoy walks along. A squared length under 1.0E-4 counts as no heading, and the
     * goal then rebuilds it from the current yaw.
     */
    private class_243 shadowCloneMoveDir = class_243.field_1353;
    /**
     * When true, the decoy paths at speed 1.35 instead of 1.0. It is reset to false whenever the
     * heading is rebuilt from yaw.
     */
    private boolean shadowCloneMimicSprinting = false;
    /**
     * While this is positive and the heading is zero, ShadowCloneDecoyGoal does nothing on its
     * tick, so it does not disturb the clone's current action.
     */
    private int shadowCloneActionTicks = 0;
/**
 * Spot that JuggHuntLastKnownGoal walks to after the target is lost; that goal sets it back to
 * null when the bot arrives.
 */
public class_2338 juggLastKnownPos = null;

// ── Custom AI Goals ──

    static class JuggIdleEatAppleGoal extends class_1352 {
        /**
         * Out-of-combat snack for juggernaut bots. It runs when the bot is hurt, the cooldown is
         * over and no player passing the filter is within 20 blocks. The bot stops, holds a food
         * item for 32 ticks, then gains two effects and restarts the cooldown.
         */
        private final CompanionEntity bot;
        private int eatTicks = 0;
        /**
         * The main-hand item saved before eating. method_6270 puts it back and then empties this
         * field, so a second stop does not restore it twice.
         */
        private class_1799 savedHand = class_1799.field_8037;

        public JuggIdleEatAppleGoal(CompanionEntity bot) {
            this.bot = bot;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        public boolean method_6264() {
            if (!bot.method_5752().contains("juggernaut_bot")) return false;
            if (bot.method_6032() >= bot.method_6063()) return false; // chỉ idle eat khi HP chưa đầy
            // The check subtracts world times: with lastIdleEatTick at 1000, the goal stays
            // blocked until world time 1400.
            if (bot.method_37908().method_8510() - bot.lastIdleEatTick < 400) return false; // cooldown 20 giây

            // Không idle eat khi có player còn sống gần đó (trong 20 block)
            List<class_1657> players = bot.method_37908().method_8390(class_1657.class,
                    bot.method_5829().method_1014(20),
                    p -> p.method_5805() && !p.method_7325());
            // Any matching player nearby cancels the snack, so it only happens when the bot is
            // left alone.
            if (!players.isEmpty()) return false;

            return true;
        }

        public void method_6269() {
            // Navigation is stopped first so the bot stands still while it eats.
            bot.method_5942().method_6340();
            eatTicks = 0;
            // The copy must be taken before the next line overwrites the hand; without it the held
            // weapon would be lost.
            savedHand = bot.method_6047().method_7972();
            bot.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8463));
            bot.method_6019(class_1268.field_5808);
        }

        public boolean method_6266() {
            // The goal ends at 32 ticks, or earlier once health is full. When it ends early, no
            // effects are given and lastIdleEatTick keeps its old value.
            return eatTicks < 32 && bot.method_6032() < bot.method_6063();
        }

        public void method_6268() {
            eatTicks++;
            // The sound plays every fourth tick (ticks 4, 8, … 32), eight times per meal, and only
            // when the world is a class_3218.
            if (eatTicks % 4 == 0 && bot.method_37908() instanceof class_3218 sw) {
                sw.method_8396(null, bot.method_24515(), class_3417.field_20614, class_3419.field_15251, 1.0F, 1.0F);
            }
            // Tick 32 finishes the meal. method_6266 fails on the same count, so this block runs
            // once per meal.
            if (eatTicks >= 32) {
                bot.method_6021();
                if (bot.method_37908() instanceof class_3218 sw) {
                    sw.method_8396(null, bot.method_24515(), class_3417.field_19149, class_3419.field_15251, 1.0F, 1.0F);
                }
                bot.method_6092(new class_1293(class_1294.field_5924, 100, 1));
                bot.method_6092(new class_1293(class_1294.field_5898, 2400, 0));
                // The cooldown is stamped here rather than at the start, so an interrupted meal
                // does not trigger it.
                bot.lastIdleEatTick = bot.method_37908().method_8510();
            }
        }

        public void method_6270() {
            bot.method_6021();
            // An empty saved stack means there is nothing to restore; this is also the case after
            // a restore has already happened.
            if (!savedHand.method_7960()) {
                bot.method_5673(class_1304.field_6173, savedHand.method_7972());
                savedHand = class_1799.field_8037;
            }
            eatTicks = 0;
        }
    }

    /**
     * Wandering for entities tagged shadow_clone_decoy that have no living target. The entity
     * walks along shadowCloneMoveDir, jumps at walls and turns 90 degrees after being stuck. It
     * looks for a dry spot with two clear blocks, up to 8 blocks away, to path to.
     */
    static class ShadowCloneDecoyGoal extends class_1352 {
        private final CompanionEntity entity;
        /**
         * Counts down each tick. When it reaches 0, or when navigation reports method_6357, a new
         * destination is chosen.
         */
        private int repathCooldown = 0;
        /**
         * Number of consecutive ticks the entity stayed near lastCheckPos; 12 such ticks force a
         * turn.
         */
        private int stuckTicks = 0;
        private class_243 lastCheckPos = class_243.field_1353;

        public ShadowCloneDecoyGoal(CompanionEntity entity) {
            this.entity = entity;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        public boolean method_6264() {
            // The goal runs only while the target is null or dead. method_6266 repeats this check,
            // so getting a live target ends the wandering.
            return entity.method_5752().contains("shadow_clone_decoy")
                    && (entity.method_5968() == null || !entity.method_5968().method_5805());
        }

        public boolean method_6266() {
            return method_6264();
        }

        public void method_6269() {
            repathCooldown = 0; stuckTicks = 0;
            // Anchoring at the current position means the stuck counter starts from where the goal
            // began.
            lastCheckPos = entity.method_19538();
        }

        public void method_6268() {
            // SNEAKING clone không path lung tung
            if (entity.method_5715() && entity.shadowCloneMoveDir.method_1027() < 1.0E-4) return;

            // When there is no heading, a new one is built from yaw, unless the clone is busy with
            // an action.
            if (entity.shadowCloneMoveDir.method_1027() < 1.0E-4) {
                // clone đang làm action thì đừng đụng pathfinding
                if (entity.shadowCloneActionTicks > 0) return;
                // Converts degrees to radians. The vector (-sin, 0, cos) gives yaw 0 as (0,0,1)
                // and yaw 90 as (-1,0,0).
                float yawRad = entity.method_36454() * 0.017453292F;
                entity.shadowCloneMoveDir = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad)).method_1029();
                entity.shadowCloneMimicSprinting = false;
            }

            // Track vị trí để detect bị kẹt
            class_243 pos = entity.method_19538();
            // Staying under the 0.04 threshold from the anchor adds a stuck tick. Any larger move
            // resets the count and moves the anchor, so only a lasting lack of progress counts.
            if (lastCheckPos.method_1025(pos) < 0.04) stuckTicks++;
            else { stuckTicks = 0; lastCheckPos = pos; }

            // Va vào tường khi đang đứng trên đất → nhảy
            if (entity.field_5976 && entity.method_24828()) entity.method_5993().method_6233();

            // Bị kẹt quá lâu → đổi hướng
            if (stuckTicks >= 12) {
                // The counter is reset so that another turn needs 12 more stuck ticks.
                stuckTicks = 0;
                rotateMoveDir(Math.PI / 2); // xoay 90 độ
                repathCooldown = 0;         // force repath ngay
            }

            // Repath mỗi 8 ticks hoặc nếu nav bị dừng
            if (--repathCooldown <= 0 || entity.method_5942().method_6357()) {
                // Because of the pre-decrement, the counter runs 7, 6, … 0 after being set to 8,
                // so repathing happens every 8th tick.
                repathCooldown = 8;
                class_243 dest = findSafeDestination();
                if (dest != null) {
                    // Copying the sprint only changes the navigation speed factor.
                    double speed = entity.shadowCloneMimicSprinting ? 1.35 : 1.0;
                    entity.method_5942().method_6337(dest.field_1352, dest.field_1351, dest.field_1350, speed);
                    // The entity looks toward the destination's X and Z at its own eye height
                    // (method_23320), so its head stays level.
                    entity.method_5988().method_6230(dest.field_1352, entity.method_23320(), dest.field_1350, 30f, 30f);
                } else {
                    // Không tìm được dest → xoay khoảng 117 độ
                    rotateMoveDir(Math.PI * 0.65);
                }
            }
        }

        /** Xoay shadowCloneMoveDir theo góc radian cho trước. */
        private void rotateMoveDir(double radians) {
            // A zero heading cannot be rotated, so it is first rebuilt from yaw, the same way as
            // in method_6268.
            class_243 d = entity.shadowCloneMoveDir;
            if (d.method_1027() < 1.0E-4) {
                float yawRad = entity.method_36454() * 0.017453292F;
                d = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad)).method_1029();
            }
            // Rotates in the XZ plane with x' = x·cos − z·sin and z' = x·sin + z·cos. For example,
            // (1,0,0) turned by π/2 becomes (0,0,1). Y is forced to 0 and the result is
            // normalized.
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            entity.shadowCloneMoveDir = new class_243(
                    d.field_1352 * cos - d.field_1350 * sin, 0,
                    d.field_1352 * sin + d.field_1350 * cos).method_1029();
        }

        /**
         * Tries eight directions relative to the heading: straight ahead, then ±0.52, ±1.05 and
         * ±1.57 radians (about 30, 60 and 90 degrees), then straight back. For each direction it
         * tries 8 blocks before 4. The first column with a standable height wins, and the result
         * is the centre of that block. Returns null if all sixteen probes fail.
         */
        @Nullable
        private class_243 findSafeDestination() {
            class_1937 w = entity.method_37908();
            // Probe theo moveDir trước, rồi lệch dần sang hai bên
            double[] angles = {0, 0.52, -0.52, 1.05, -1.05, 1.57, -1.57, Math.PI};
            class_243 base = entity.shadowCloneMoveDir;
            for (double angle : angles) {
                double cos = Math.cos(angle), sin = Math.sin(angle);
                class_243 dir = new class_243(
                        base.field_1352 * cos - base.field_1350 * sin, 0,
                        base.field_1352 * sin + base.field_1350 * cos).method_1029();
                // Only two distances are tried, 8.0 and then 4.0; the loop ends when dist drops to
                // 0.
                for (double dist = 8.0; dist >= 4.0; dist -= 4.0) {
                    double tx = entity.method_23317() + dir.field_1352 * dist;
                    double tz = entity.method_23321() + dir.field_1350 * dist;
                    // The probe starts at the entity's own Y, and findStandableY searches from 2
                    // blocks above to 3 below it.
                    class_2338 basePos = class_2338.method_49637(tx, entity.method_23318(), tz);
                    class_2338 standPos = findStandableY(w, basePos);
                    if (standPos != null) {
                        // Taking on the successful side direction makes later probes keep going
                        // that way instead of retrying the blocked heading.
                        if (angle != 0) entity.shadowCloneMoveDir = dir; // adopt new direction
                        // Adding 0.5 centres the point on the block; Y is the bottom of the feet
                        // block.
                        return new class_243(standPos.method_10263() + 0.5, standPos.method_10264(), standPos.method_10260() + 0.5);
                    }
                }
            }
            return null;
        }

        /**
         * Scans from dy 2 down to -3 and returns the highest height that passes every check. The
         * floor block must have a non-empty shape and no fluid. The feet block and the block above
         * it must have empty shapes, and the feet block must have no fluid. Returns null when none
         * of the six heights fits.
         */
        @Nullable
        private class_2338 findStandableY(class_1937 w, class_2338 col) {
            for (int dy = 2; dy >= -3; dy--) {
                class_2338 feet = col.method_10086(dy);
                class_2338 below = feet.method_10074();
                class_2680 belowState = w.method_8320(below);
                if (belowState.method_26220(w, below).method_1110()) continue;
                if (!belowState.method_26227().method_15769()) continue;
                if (!w.method_8320(feet).method_26220(w, feet).method_1110()) continue;
                if (!w.method_8320(feet.method_10084()).method_26220(w, feet.method_10084()).method_1110()) continue;
                if (!w.method_8316(feet).method_15769()) continue;
                return feet;
            }
            return null;
        }
    }

    /**
     * One-time emergency meal for juggernaut bots that have a target and less than 30 health. The
     * bot picks a flee point away from the target and runs there holding food. After 32 ticks it
     * heals to full, gains four effects, gets its active weapon back and turns this goal off
     * through juggEatingUnlockedAt30.
     */
    static class JuggEatAppleGoal extends class_1352 {
        private final CompanionEntity bot;
        private final double speed;
        private double targetX, targetY, targetZ;
        private int eatTicks;

        public JuggEatAppleGoal(CompanionEntity bot, double speed) {
            this.bot = bot; this.speed = speed;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        public boolean method_6264() {
            if (!bot.method_5752().contains("juggernaut_bot")) return false;
            if (!bot.juggEatingUnlockedAt30) return false;

            class_1309 target = bot.method_5968();
            if (target == null) return false; // Chỉ ăn khi có mục tiêu

            // The 30.0f threshold is an absolute health value, not a fraction of max health.
            if (bot.method_6032() < 30.0f) {
                // Chạy xa chút từ mục tiêu 16 bước
                class_243 fleePos = class_5532.method_31511(bot, 16, 7, target.method_19538());
                if (fleePos == null) return false;

                // Nếu target tới gần điểm chạy trốn còn xa hơn mình -> không chạy nữa
                if (target.method_5649(fleePos.field_1352, fleePos.field_1351, fleePos.field_1350) < target.method_5858(bot)) return false;

                // These are set only here and are used by method_6269 to start the path.
                targetX = fleePos.field_1352;
                targetY = fleePos.field_1351;
                targetZ = fleePos.field_1350;
                return true;
            }
            return false;
        }

        public void method_6269() {
            bot.method_5942().method_6337(targetX, targetY, targetZ, speed);
            eatTicks = 0;
            // The hand item is replaced without being saved; the weapon comes back from
            // juggWeapons at tick 32 instead.
            bot.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8367));
            bot.method_6019(class_1268.field_5808);
        }

        public boolean method_6266() {
            // If navigation finishes before tick 32, the goal ends without healing, and
            // juggEatingUnlockedAt30 stays true, so the goal can start again.
            return !bot.method_5942().method_6357() && bot.method_6032() < 30.0f;
        }

        public void method_6268() {
            eatTicks++;
            if (eatTicks % 4 == 0 && bot.method_37908() instanceof class_3218 sw)
                sw.method_8396(null, bot.method_24515(), class_3417.field_20614, class_3419.field_15251, 1.0F, 1.0F);

            if (eatTicks >= 32) {
                bot.method_6025(bot.method_6063()); // heal về full máu
                // Durations are in ticks and amplifiers count from zero, so 1 means level II and 3
                // means level IV.
                bot.method_6092(new class_1293(class_1294.field_5924, 400, 1));
                bot.method_6092(new class_1293(class_1294.field_5907, 6000, 0));
                bot.method_6092(new class_1293(class_1294.field_5918, 6000, 0));
                bot.method_6092(new class_1293(class_1294.field_5898, 2400, 3));
                if (bot.method_37908() instanceof class_3218 sw)
                    sw.method_8396(null, bot.method_24515(), class_3417.field_19149, class_3419.field_15251, 1.0F, 1.0F);
                bot.method_6021();
                // With this flag cleared, method_6264 rejects this goal from now on unless the
                // flag is set to true somewhere else.
                bot.juggEatingUnlockedAt30 = false;
                // Restore weapon
                if (bot.juggWeapons != null && bot.juggWeapons[bot.juggActiveWeaponIndex] != null)
                    bot.method_5673(class_1304.field_6173, bot.juggWeapons[bot.juggActiveWeaponIndex].method_7972());
                else
                    bot.method_5673(class_1304.field_6173, class_1799.field_8037); // không có gì thì tay không
                // Stopping navigation ends the flee run, so method_6266 sees navigation idle and
                // the goal finishes.
                bot.method_5942().method_6340();
            }
        }
    }

    /**
     * While a juggernaut bot has juggGroupedUp set, this goal holds the control flag it claims and
     * clears the target on every tick.
     */
    static class JuggGroupUpGoal extends class_1352 {
        private final CompanionEntity bot;
        private final double speed;

        public JuggGroupUpGoal(CompanionEntity bot, double speed) {
            this.bot = bot; this.speed = speed;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        public boolean method_6264() {
            if (!bot.method_5752().contains("juggernaut_bot")) return false;
            return bot.juggGroupedUp;
        }

        public void method_6268() {
            // Drop the current target while grouped up
            bot.method_5980(null);
        }
    }

    static class JuggHuntLastKnownGoal extends class_1352 {
        private final CompanionEntity bot;
        private final double speed;
        /**
         * Starts at 0, so the pre-decrement on the first tick paths at once. method_6270 resets it
         * to 0 so the next run also paths at once.
         */
        private int repathTimer = 0;

        public JuggHuntLastKnownGoal(CompanionEntity bot, double speed) {
            this.bot = bot; this.speed = speed;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        public boolean method_6264() {
            if (!bot.method_5752().contains("juggernaut_bot")) return false;
            if (bot.method_5968() != null) return false;
            return bot.juggLastKnownPos != null; // Starts chasing
        }

        public boolean method_6266() {
            // Stop if we see target again!
            if (bot.method_5968() != null && bot.method_6057(bot.method_5968())) return false;
            class_2338 pos = bot.juggLastKnownPos;
            if (pos == null) return false;
            // Stop when close
            if (bot.method_5649(pos.method_10263()+0.5, pos.method_10264(), pos.method_10260()+0.5) < 4.0) {
                bot.juggLastKnownPos = null; // Reached spot, nothing found
                return false;
            }
            return true;
        }

        public void method_6268() {
            // Sends at most one navigation call every 20 ticks.
            if (--repathTimer > 0) return;
            repathTimer = 20;
            class_2338 pos = bot.juggLastKnownPos;
            if (pos != null) {
                bot.method_5942().method_6337(pos.method_10263()+0.5, pos.method_10264(), pos.method_10260()+0.5, speed);
            }
        }

        public void method_6270() { repathTimer = 0; }
    }

    // ── Goal: Bridge/Build up toward aggro target when stalled ──



    /**
     * Đặt block dưới chân để lên cao hoặc bắc cầu đuổi target khi bị kẹt.
     * Tower (target cao hơn ≥1.5): nhảy + đặt block dưới chân, phá block mềm cản trên đầu.
     * Bridge (target xa theo chiều ngang, dưới chân là hố): đặt block dưới chân + tiến về phía target.
     */
    static class BotPlaceBlockGoal extends class_1352 {
        /**
         * Tick counter for both modes: a placement every 4 ticks when bridging and an 8-tick
         * jump-and-place cycle when towering. It is reset on start and stop.
         */
        private final CompanionEntity bot;
        private int placeTimer = 0;
        /**
         * Decided in method_6264 and fixed for the whole run. method_6266, method_6269 and
         * method_6268 all branch on it.
         */
        private boolean bridging = false; // target ở gần ngang → bridge qua

        public BotPlaceBlockGoal(CompanionEntity bot) {
            this.bot = bot;
            this.method_6265(EnumSet.of(
                    class_1352.class_4134.field_18407,
                    class_1352.class_4134.field_18405));
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean method_6264() {
            // Applies only to entities tagged weapontu_bot or juggernaut_bot.
            if (!bot.method_5752().contains("weapontu_bot") && !bot.method_5752().contains("juggernaut_bot")) return false;
            class_1309 target = bot.method_5968();
            if (target == null || !target.method_5805()) return false;
            
            // Jugg ở máu thấp vẫn cần build để đuổi người chơi
            if (bot.method_6032() < 5.0f && !bot.method_5752().contains("juggernaut_bot")) return false;

            // 6.25 is 2.5 squared, so a target within 2.5 blocks and less than 1.5 blocks higher
            // or lower needs no building.
            double distSqr = bot.method_5858(target);
            // Mục tiêu RẤT gần → không cần bridge/build
            if (distSqr <= 6.25 && Math.abs(target.method_23318() - bot.method_23318()) < 1.5) return false;

            double dy = target.method_23318() - bot.method_23318();

            double dx = target.method_23317() - bot.method_23317();
            double dz = target.method_23321() - bot.method_23321();
            double horizontalSq = dx * dx + dz * dz;

            // Every path that returns true needs stalled, so building never starts while the bot
            // is still making progress.
            boolean stalled = bot.isStalled();

            // 1. Mục tiêu CAO hơn ≥ 1.5  → mọc tháp/lối lên, chỉ khi stalled
            // - gần theo chiều ngang (≤ 3m)
            // - hoặc cao ≥ 15, hoặc khá gần (≤ 5m)
            if (dy >= 1.5) {
                // 9.0 is 3 blocks squared. For example, a target 2 blocks up and 2 blocks away
                // (horizontalSq 4) picks tower mode.
                if (horizontalSq <= 9.0 && stalled) {
                    bridging = false; return true;
                }
                // Widens the horizontal range to 5 blocks (25.0), or allows any range when the
                // target is 15 or more blocks higher.
                if (stalled && (dy >= 15.0 || horizontalSq <= 25.0)) {
                    bridging = false; return true;
                }
            }

            // 2. Mục tiêu XA theo chiều NGANG và ở NGANG/THẤP hơn → bridge qua hố
            if (horizontalSq > 9.0 && bot.method_24828() && dy >= -1.0 && stalled) {
                // Counts consecutive air or replaceable blocks under the feet, up to 4, and stops
                // at the first other block. Three or more allow bridge mode.
                int airBelow = 0;
                for (int i = 1; i <= 4; i++) {
                    class_2338 checkBelow = bot.method_24515().method_10087(i);
                    class_2680 stateBelow = bot.method_37908().method_8320(checkBelow);
                    if (stateBelow.method_26215() || stateBelow.method_45474()) airBelow++;
                    else break;
                }
                if (airBelow >= 3) {
                    // Checks the block one below foot level, 1.2 blocks toward the target; only an
                    // open block there confirms bridge mode.
                    class_243 dir2d = new class_243(dx, 0, dz).method_1029();
                    class_2338 ahead = class_2338.method_49637(
                            bot.method_23317() + dir2d.field_1352 * 1.2,
                            bot.method_23318() - 1.0,
                            bot.method_23321() + dir2d.field_1350 * 1.2);
                    class_2680 below = bot.method_37908().method_8320(ahead);
                    if (below.method_26215() || below.method_45474()) {
                        bridging = true; return true;
                    }
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean method_6266() {
            class_1309 target = bot.method_5968();
            if (target == null || !target.method_5805()) return false;
            if (bot.method_6032() < 5.0f && !bot.method_5752().contains("juggernaut_bot")) return false;
            if (bridging) {
                // Bridging stops once the bot is within 2.5 blocks at a similar height, or when
                // the horizontal distance falls to 2 blocks (4.0 squared).
                if (bot.method_5858(target) <= 6.25
                        && Math.abs(target.method_23318() - bot.method_23318()) < 1.5) return false;
                double dx = target.method_23317() - bot.method_23317();
                double dz = target.method_23321() - bot.method_23321();
                return dx * dx + dz * dz > 4.0;
            }
            // Towering goes on until the bot is less than 1.5 blocks below the target.
            return target.method_23318() - bot.method_23318() >= 1.5;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void method_6269() {
            // Bridge mode leaves navigation running, while tower mode stops it here and again on
            // every tick.
            placeTimer = 0;
            // Bridge phải giữ Navigator sống để không mất đường khi đặt block → không stop nav
            if (!bridging) bot.method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            placeTimer++;
            class_1309 target = bot.method_5968();
            if (target == null) return;

            if (bridging) {
                // Bridge ngang: mỗi 4 tick đặt block dưới chân + tiến về phía target
                double dx = target.method_23317() - bot.method_23317();
                double dz = target.method_23321() - bot.method_23321();
                class_243 dir = new class_243(dx, 0, dz).method_1029();

                // Nhìn về target
                bot.method_5988().method_6226(target, 30f, 30f);

                // Đặt block mỗi 4 tick
                if (placeTimer % 4 == 0) {
                    // A block is placed only when the one under the feet is air or replaceable, so
                    // an existing floor is never overwritten.
                    class_2338 under = bot.method_24515().method_10074();
                    class_2680 current = bot.method_37908().method_8320(under);
                    if (current.method_26215() || current.method_45474()) {
                        bot.method_37908().method_8501(under, class_2246.field_10161.method_9564());
                        bot.method_23667(class_1268.field_5808, true);
                        if (bot.method_37908() instanceof class_3218 sw)
                            sw.method_8396(null, under, class_3417.field_14718, class_3419.field_15245, 1.0f, 1.0f);
                    }
                    // Tự đẩy về phía target (không cần nav)
                    bot.method_18800(dir.field_1352 * 0.18, bot.method_18798().field_1351, dir.field_1350 * 0.18);
                    bot.field_6037 = true;
                }
                return;
            }

            // Tower: dừng nav, giữ Y, xoá vận tốc XZ
            bot.method_5942().method_6340();
            bot.method_18800(0, bot.method_18798().field_1351, 0); // giữ Y, xoá XZ

            // Trên đầu trống → nhảy rồi đặt block dưới chân
            class_2338 overhead = bot.method_24515().method_10086(2);
            // Jumping and placing happen only while the space two blocks above the feet passes the
            // open check; otherwise the else branch tries to clear it.
            class_2680 overheadState = bot.method_37908().method_8320(overhead);
            if (overheadState.method_26215() || overheadState.method_26220(bot.method_37908(), overhead).method_1110()) {
                // 8-tick cycle: jump at phase 2 and place at phase 5, while the bot is in the air.
                // For example, placeTimer 10 jumps and 13 places.
                int phase = placeTimer % 8;
                if (phase == 2) bot.method_5993().method_6233();
                else if (phase == 5) {
                    class_2338 under = bot.method_24515().method_10074();
                    class_2680 current = bot.method_37908().method_8320(under);
                    if (current.method_26215() || current.method_45474()) {
                        bot.method_37908().method_8501(under, class_2246.field_10161.method_9564());
                        bot.method_23667(class_1268.field_5808, true);
                        if (bot.method_37908() instanceof class_3218 sw)
                            sw.method_8396(null, under, class_3417.field_14718, class_3419.field_15245, 1.0f, 1.0f);
                    }
                }
            } else {
                // Có block cản trên đầu → chỉ phá nếu đủ mềm (hardness ≤ 5)
                float hardness = overheadState.method_26204().method_36555();
                // The lower bound excludes negative hardness, and only blocks up to 5.0 are
                // broken. A harder block leaves the bot standing in place until the goal ends.
                if (hardness >= 0.0f && hardness <= 5.0f) {
                    bot.method_37908().method_8651(overhead, true, bot);
                    bot.method_23667(class_1268.field_5808, true);
                }
            }
        }

        @Override
        public void method_6270() { 
            // Clearing bridging lets the next method_6264 choose the mode afresh.
            placeTimer = 0; 
            bridging = false; 
        }
    }
}

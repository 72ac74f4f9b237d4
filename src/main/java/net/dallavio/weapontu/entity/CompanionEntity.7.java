/*
 * Gives companion bots four ways to get unstuck, as nested goal classes: break a block in the way,
 * flee at low health, dig up toward open sky, or dig down toward a lower target. Each goal reads
 * the owning entity's tags ("juggernaut_bot", "weapontu_bot"), its current target and its stall
 * state, and claims movement and look control while it runs. The digging and breaking goals share
 * one pattern: when they start they copy the main-hand item and equip a mining tool through
 * equipMiningToolFor. They then break blocks on a tick schedule, pass each broken position to
 * WarpickHandler, and put the copied item back when they stop. Each start check caches the
 * positions or targets that the later tick steps rely on.
 */
package net.dallavio.weapontu.entity;

import java.util.EnumSet;
import net.dallavio.weapontu.handler.WarpickHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2356;
import net.minecraft.class_2420;
import net.minecraft.class_243;
import net.minecraft.class_2523;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3486;

/**
 * Only the nested goal classes are declared here; each one keeps a reference to the owning entity
 * and reads its tags, target and stall state.
 */
public class CompanionEntity extends class_1321 {

    /**
     * Breaks one breakable block between the bot and its target once the bot is stuck; the start
     * check caches the chosen position in blockPos, and it is cleared when the block breaks or the
     * goal stops.
     */
    static class BreakObstacleGoal extends class_1352 {
        private final CompanionEntity entity;

        private class_2338 blockPos;
        /**
         * Ticks spent on the current block, compared with a limit derived from hardness to decide
         * when the block breaks.
         */
        private int breakingTime;

        /**
         * Last crack stage sent to the world; -1 means none has been sent, so the first tick
         * always sends one.
         */
        private int lastBreakProgress = -1;

        /**
         * Copy of the main-hand item taken before a mining tool is equipped; empty means there is
         * nothing to restore.
         */
        private class_1799 savedToolHand = class_1799.field_8037;

        public BreakObstacleGoal(CompanionEntity entity, double speed) {
            this.entity = entity;

            // Claims the movement and look flags, so no goal that needs either control can run
            // alongside it.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            if (entity.method_5752().contains("shadow_clone_decoy")) return false;
            class_1309 target = entity.method_5968();
            if (target == null || !target.method_5805()) return false;
            // Breaking is skipped when the target is visible and within 3.5 blocks (12.25
            // squared), or within 5 blocks (25 squared) while no horizontal collision is flagged;
            // all distances here are squared.
            if (entity.method_6057(target) &&
                    (entity.method_5858(target) <= 12.25 || (!entity.field_5976 && entity.method_5858(target) <= 25.0))) {
                return false;
            }

            long now = entity.method_37908().method_8510();
            double distSq = entity.method_5858(target);

            // A Juggernaut whose wall-breaking weapon is ready at this distance and game time
            // leaves the obstacle to that weapon.
            if (entity.method_5752().contains("juggernaut_bot")
                    && entity.hasReadyWallBreakerWeapon(target, distSq, now)) {
                return false;
            }

            // Juggernaut Bot: also counts as stuck when the target is close but out of sight
            boolean isJugg = entity.method_5752().contains("juggernaut_bot");
            boolean stuck = entity.isStalled() || (isJugg && !entity.method_6057(target) && distSq <= 25.0);
            if (!stuck) return false;

            // Normalised in 3D, so a large height gap shrinks the x and z steps; with the target
            // straight overhead, every probe lands in the bot's own column.
            class_243 dir = target.method_19538().method_1020(entity.method_19538()).method_1029();
            double[] scanDists = stuck ? new double[]{0.8, 1.2, 1.8, 2.5, 3.0} : new double[]{0.8, 1.2, 1.8, 2.5};
            // Probes nearest first, at feet and then head height, so the closest breakable block
            // wins; 0.8 at +0.2 is tried before 0.8 at +1.2, then 1.2 at +0.2.
            for (double dist : scanDists) {
                for (double yOffset : new double[]{0.2, 1.2}) {
                    class_2338 forward = class_2338.method_49637(
                        entity.method_23317() + dir.field_1352 * dist,
                        entity.method_23318() + yOffset,
                        entity.method_23321() + dir.field_1350 * dist
                    );
                    class_2680 state = entity.method_37908().method_8320(forward);
                    if (isBreakable(state, forward)) {
                        // A low block with free space above it and above the bot can be stepped over; skip it.
                        if (yOffset <= 0.5) {
                            class_2680 up1 = entity.method_37908().method_8320(forward.method_10086(1));
                            class_2680 up2 = entity.method_37908().method_8320(forward.method_10086(2));
                            class_2680 ceiling = entity.method_37908().method_8320(class_2338.method_49637(entity.method_23317(), entity.method_23318() + 2.0, entity.method_23321()));
                            if (up1.method_26220(entity.method_37908(), forward.method_10086(1)).method_1110() &&
                                up2.method_26220(entity.method_37908(), forward.method_10086(2)).method_1110() &&
                                ceiling.method_26220(entity.method_37908(), class_2338.method_49637(entity.method_23317(), entity.method_23318() + 2.0, entity.method_23321())).method_1110()) {
                                continue;
                            }
                        }

                        // If it's Juggernaut proactively avoiding the block, skip if there's a clear path
                        if (!stuck && entity.method_5752().contains("juggernaut_bot")) {
                            if (hasAlternatePath(dir)) {
                                continue;
                            }
                        }
                        // The cached position is what the tick step mines and what the continue
                        // check keeps testing.
                        this.blockPos = forward;
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean method_6266() {
            // blockPos is already null after a successful break, so the goal ends on the next
            // check.
            if (blockPos == null || entity.method_5968() == null || !entity.method_5968().method_5805()) return false;

            // Stop once the target is close, visible and the bot is moving freely
            if (!entity.isStalled() && !entity.field_5976 && entity.method_6057(entity.method_5968()) && entity.method_5858(entity.method_5968()) <= 16.0) {
                return false;
            }

            // Ends as soon as the block no longer qualifies, for example once it has become air.
            return isBreakable(entity.method_37908().method_8320(blockPos), blockPos);
        }

        // Solid, colliding blocks of hardness 0 to 5 that are not one of the excluded block types
        private boolean isBreakable(class_2680 state, class_2338 pos) {
            // Air and blocks with an empty collision shape are rejected first, since the bot can
            // already pass through them.
            if (state.method_26215()) return false;
            if (!state.method_26220(entity.method_37908(), pos).method_1110()) return false; // must have collision
            if (state.method_45474()) return false;
            class_2248 blk = state.method_26204();

            // Excluded block types
            if (blk instanceof class_2261) return false;
            if (blk instanceof class_2356) return false;
            if (blk instanceof class_2320) return false;
            if (blk instanceof class_2523) return false;
            if (blk instanceof class_2420) return false;

            // A hardness of 5.0 passes, 5.5 fails and -1 fails.
            float hardness = blk.method_36555();
            // Negative hardness means unbreakable
            return hardness >= 0 && hardness <= 5.0f;
        }

        // Check for a sideways spot with a solid floor and free space for feet and head
        private boolean hasAlternatePath(class_243 dir) {
            // Horizontal perpendicular of dir; a dir of (1, 0, 0) gives (0, 0, 1), so the probes
            // run across the walking direction.
            class_243 perp = new class_243(-dir.field_1350, 0, dir.field_1352).method_1029();
            // Probes one and two blocks to each side at the bot's own height.
            for (double side : new double[]{-2.0, -1.0, 1.0, 2.0}) {
                class_2338 base = class_2338.method_49637(
                    entity.method_23317() + perp.field_1352 * side,
                    entity.method_23318(),
                    entity.method_23321() + perp.field_1350 * side
                );
                class_2680 floor = entity.method_37908().method_8320(base.method_10074());
                class_2680 feet = entity.method_37908().method_8320(base);
                class_2680 head = entity.method_37908().method_8320(base.method_10084());
                // The floor counts as solid when its collision shape is not empty; this does not
                // require a full block.
                boolean solidFloor = !floor.method_26220(entity.method_37908(), base.method_10074()).method_1110();
                boolean passable = feet.method_26220(entity.method_37908(), base).method_1110() &&
                                   head.method_26220(entity.method_37908(), base.method_10084()).method_1110();
                if (solidFloor && passable) return true;
            }
            return false;
        }

        @Override
        public void method_6269() {
            // Resets stall tracking and stops the current path before mining begins.
            entity.resetStall();
            breakingTime = 0;
            lastBreakProgress = -1;
            entity.method_5942().method_6340();
            // Switch to a mining tool for the block, remembering the held item
            if ((entity.method_5752().contains("juggernaut_bot") || entity.method_5752().contains("weapontu_bot")) && blockPos != null) {
                // This copy is what stop puts back, so the held item survives whatever
                // equipMiningToolFor places in the hand.
                savedToolHand = entity.method_6047().method_7972();
                equipMiningToolFor(entity, blockPos);
            }
        }

        @Override
        public void method_6268() {
            if (blockPos == null) return;
            this.breakingTime++;
            // Always look at the block while breaking it
            entity.method_5942().method_6340();
            entity.method_5988().method_6230(
                blockPos.method_10263() + 0.5, blockPos.method_10264() + 0.5, blockPos.method_10260() + 0.5, 30, 30);

            // Swings on every fourth tick: 4, 8, 12 and so on.
            if (this.breakingTime % 4 == 0) {
                entity.method_23667(class_1268.field_5808, true); // Swing hand
            }

            class_2680 state = entity.method_37908().method_8320(blockPos);
            float hardness = state.method_26204().method_36555();
            // Juggernaut bots break blocks faster than normal bots
            boolean isJugg = entity.method_5752().contains("juggernaut_bot");
            // Hardness 1.5 gives 12 ticks for a Juggernaut (max(5, 12)) and 45 for others (max(15,
            // 45)); hardness 0 falls back to the floors of 5 and 15.
            int maxTime = isJugg ? Math.max(5, (int)(hardness * 8)) : Math.max(15, (int)(hardness * 30));

            // Update the crack overlay only when the progress stage changes
            int progress = (int) ((float) this.breakingTime / maxTime * 10.0F);
            if (progress != this.lastBreakProgress) {
                entity.method_37908().method_8517(entity.method_5628(), blockPos, progress);
                this.lastBreakProgress = progress;
            }

            // Breaks the block with drops, clears the overlay with stage -1, then lets
            // WarpickHandler react; nulling blockPos ends the goal at the next continue check.
            if (this.breakingTime >= maxTime) {
                entity.method_37908().method_8651(blockPos, true, entity);
                entity.method_37908().method_8517(entity.method_5628(), blockPos, -1);
                WarpickHandler.tryTriggerMobExplosionBreak(entity, blockPos);
                blockPos = null;
            }
        }

        @Override
        public void method_6270() {
            // Restores only when a copy was taken, and resets to empty so the item is not restored
            // twice.
            if (!savedToolHand.method_7960()) {
                entity.method_5673(class_1304.field_6173, savedToolHand.method_7972());
                savedToolHand = class_1799.field_8037;
            }
            // Clears any partial crack overlay left when the goal stops early.
            if (blockPos != null) {
                entity.method_37908().method_8517(entity.method_5628(), blockPos, -1);
            }
            blockPos = null;
            breakingTime = 0;
        }
    }

    // ================================================================
    // BOT FLEE GOAL: weapontu_bot runs away from danger when HP low.
    // Juggernaut bots don't flee.
    // ================================================================
    static class BotFleeGoal extends class_1352 {
        private final CompanionEntity bot;
        /**
         * Flee destination computed once in the start check and reused by start and tick.
         */
        private double targetX, targetY, targetZ;

        public BotFleeGoal(CompanionEntity bot) {
            this.bot = bot;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Only weapontu_bot flees, and never a Juggernaut
            if (!bot.method_5752().contains("weapontu_bot")) return false;
            if (bot.method_6032() < 5.0f && bot.method_5752().contains("juggernaut_bot")) return false;
            // Health below 5 → flee
            if (bot.method_6032() >= 5.0f) return false;

            // Chooses the threat in order: last attacker, then current target, then the closest
            // entity the world returns within 16 blocks.
            class_1309 attacker = bot.method_6065();
            if (attacker == null) attacker = bot.method_5968();
            if (attacker == null || !attacker.method_5805()) {
                attacker = bot.method_37908().method_18460(bot, 16.0);
            }
            if (attacker == null || !attacker.method_5805()) return false;
            // 256 is 16 squared, so a threat farther than 16 blocks is ignored.
            if (bot.method_5858(attacker) > 256) return false;

            // Flee AWAY from the enemy
            class_243 dir = bot.method_19538().method_1020(attacker.method_19538()).method_1029().method_1021(12.0);
            class_2338 runTarget = bot.method_24515().method_10069((int)dir.field_1352, 0, (int)dir.field_1350);
            // Moves the point to the heightmap surface, so the destination Y is at ground level.
            runTarget = bot.method_37908().method_8598(class_2902.class_2903.field_13203, runTarget);
            targetX = runTarget.method_10263() + 0.5;
            targetY = runTarget.method_10264();
            targetZ = runTarget.method_10260() + 0.5;
            // Clearing the target keeps combat goals from pulling the bot back while it runs.
            bot.method_5980(null);
            return true;
        }

        @Override
        public void method_6269() {
            // Paths to the destination at speed 1.35.
            bot.method_5942().method_6337(targetX, targetY, targetZ, 1.35);
        }

        @Override
        public void method_6268() {
            // The target is cleared on every tick as well, because other code can set it again
            // mid-run.
            bot.method_5980(null);
            bot.method_5988().method_6230(targetX, targetY + 0.5, targetZ, 30, 30);
        }

        @Override
        public boolean method_6266() {
            // Stop fleeing once the path is done or health is back to 5 or more
            if (bot.method_5942().method_6357()) return false;
            if (bot.method_6032() >= 5.0f || bot.method_5752().contains("juggernaut_bot")) return false;
            return true;
        }
    }

    // ================================================================
    // DIG TO SURFACE GOAL: juggernaut & weapontu bots dig upward when long stuck
    // or when the target is far away and much higher
    // ================================================================
    static class DigToSurfaceGoal extends class_1352 {
        private final CompanionEntity entity;
        /**
         * Drives the five-tick schedule for swinging, mining and the progress check.
         */
        private int tickCounter = 0;
        private class_1799 savedToolHand = class_1799.field_8037;

        /**
         * Grows by 5 for each five-tick check in which the bot's Y did not rise.
         */
        private int noProgressTicks = 0;
        /**
         * Block Y at the previous check; the start step sets it before the first comparison.
         */
        private int lastY = Integer.MIN_VALUE;

        public DigToSurfaceGoal(CompanionEntity entity) {
            this.entity = entity;
            // Also claims the third control flag, keeping goals that need it from interfering
            // while digging.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405,
                                      class_1352.class_4134.field_18406,
                                      class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            if (!entity.method_5752().contains("juggernaut_bot")
                    && !entity.method_5752().contains("weapontu_bot")) return false;
            class_1309 target = entity.method_5968();
            if (target == null || !target.method_5805()) return false;

            // Trigger on long stalls OR a target far away and much higher
            boolean longStuck = entity.stallTicksPublic() >= 100; // ~5 seconds
            double dy = target.method_23318() - entity.method_23318();
            double dx = target.method_23317() - entity.method_23317();
            double dz = target.method_23321() - entity.method_23321();
            // dx 20 and dz 25 give 400 + 625 = 1025 > 900, and with dy 9 > 8 the goal qualifies.
            boolean farAndHigher = dy > 8 && (dx * dx + dz * dz) > 900; // >30 blocks horizontally, target much higher

            if (!longStuck && !farAndHigher) return false;

            // Only dig when the sky is not visible from here
            if (entity.method_37908().method_8311(entity.method_24515())) return false;
            return true;
        }

        @Override
        public boolean method_6266() {
            class_1309 target = entity.method_5968();
            if (target == null || !target.method_5805()) return false;
            if (entity.method_37908().method_8311(entity.method_24515())) return false; // hit sky
            // Adding 5 per check means 60 equals twelve checks in a row, about sixty ticks, with
            // no rise.
            if (noProgressTicks >= 60) return false; // sealed/impossible, give up
            // Also stops once the bot's Y reaches the world's top height value.
            return entity.method_23318() < entity.method_37908().method_31600();
        }

        @Override
        public void method_6269() {
            tickCounter = 0;
            noProgressTicks = 0;
            // Baseline block Y for the first progress comparison.
            lastY = entity.method_24515().method_10264();
            savedToolHand = entity.method_6047().method_7972();
            entity.method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            tickCounter++;
            entity.method_5942().method_6340();

            // Cancel horizontal motion so the bot digs straight up
            entity.method_18800(0.0, entity.method_18798().field_1351, 0.0);

            // The block two above the feet block, which is what the bot mines and looks at.
            class_2338 head = entity.method_24515().method_10086(2);
            entity.method_5988().method_6230(head.method_10263() + 0.5, head.method_10264() + 0.5, head.method_10260() + 0.5, 30, 30);

            if (tickCounter % 5 == 0) {
                entity.method_23667(class_1268.field_5808, true);
                // Equip correct tool for the block above
                equipMiningToolFor(entity, head);
                // Blocks are broken only when the world is a class_3218.
                if (entity.method_37908() instanceof class_3218 sw) {
                    class_2680 state = sw.method_8320(head);
                    // Any non-air block of hardness 0 to 50 is broken with drops; blocks with
                    // negative hardness are left in place.
                    if (!state.method_26215() && state.method_26204().method_36555() >= 0 && state.method_26204().method_36555() <= 50.0f) {
                        sw.method_8651(head, true, entity);
                        WarpickHandler.tryTriggerMobExplosionBreak(entity, head);
                    }
                }
                // Triggers the jump control on each round so the bot rises into the cleared space.
                entity.method_5993().method_6233();

                int curY = entity.method_24515().method_10264();
                // An equal or lower Y counts as no progress; any rise resets the counter.
                if (curY <= lastY) {
                    noProgressTicks += 5;
                } else {
                    noProgressTicks = 0;
                }
                lastY = curY;
            }
        }

        @Override
        public void method_6270() {
            if (!savedToolHand.method_7960()) {
                entity.method_5673(class_1304.field_6173, savedToolHand.method_7972());
                savedToolHand = class_1799.field_8037;
            }
            // Reset so the next run's continue check does not end at once.
            noProgressTicks = 0;
        }
    }

    // ================================================================
    // JUGGERNAUT DIG DOWN GOAL: when stalled above the target, dig down toward it
    // ================================================================
    static class JuggDigDownGoal extends class_1352 {
        private final CompanionEntity entity;
        /**
         * Captured by the start check; the tick step reads it without a null check and relies on
         * the continue check having verified it.
         */
        private class_1309 target;
        private int tickCounter = 0;
        private class_1799 savedToolHand = class_1799.field_8037;

        public JuggDigDownGoal(CompanionEntity entity) {
            this.entity = entity;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405,
                                      class_1352.class_4134.field_18406,
                                      class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            if (!entity.method_5752().contains("juggernaut_bot")
                    && !entity.method_5752().contains("weapontu_bot")) return false;
            this.target = entity.method_5968();
            if (this.target == null || !this.target.method_5805()) return false;

            // Only when the target is at least 1.2 blocks below
            double yDiff = entity.method_23318() - this.target.method_23318();
            // A bot at Y 70 with its target at 68.5 has a gap of 1.5 and qualifies; a target at 69
            // gives 1.0 and does not.
            if (yDiff < 1.2) return false;

            // Only dig when stalled, so the bot doesn't tunnel while chasing normally.
            if (!entity.isStalled()) return false;

            return true;
        }

        @Override
        public boolean method_6266() {
            if (this.target == null || !this.target.method_5805()) return false;
            double yDiff = entity.method_23318() - this.target.method_23318();
            // Keeps going down to a 1.0 gap, below the 1.2 start threshold, so the goal does not
            // flip on and off near the limit.
            return yDiff >= 1.0;
        }

        @Override
        public void method_6269() {
            this.tickCounter = 0;
            // The held item is copied here and restored by stop, whatever equipMiningToolFor
            // equips meanwhile.
            this.savedToolHand = entity.method_6047().method_7972();
            entity.resetStall(); // fresh start
        }

        @Override
        public void method_6268() {
            tickCounter++;
            entity.method_5942().method_6340(); // Stop walking completely

            double dx = this.target.method_23317() - entity.method_23317();
            double dz = this.target.method_23321() - entity.method_23321();
            double horizDist = Math.sqrt(dx * dx + dz * dz);

            // If horizontal distance > 2.0, dig a diagonal tunnel toward the target.
            // Otherwise dig straight down.
            class_2338 digPos;
            // dx 3 and dz 4 give a distance of 5, which is more than 2, so the bot digs
            // diagonally.
            if (horizDist > 2.0) {
                class_243 dir = new class_243(dx, 0, dz).method_1029();
                // Aim 0.8 blocks forward and 1.0 block below the feet.
                digPos = class_2338.method_49637(
                    entity.method_23317() + dir.field_1352 * 0.8,
                    entity.method_23318() - 1.0,
                    entity.method_23321() + dir.field_1350 * 0.8
                );
            } else {
                // The block directly under the feet.
                digPos = entity.method_24515().method_10074();
            }

            entity.method_5988().method_6230(digPos.method_10263() + 0.5, digPos.method_10264() + 0.5, digPos.method_10260() + 0.5, 30, 30);

            if (tickCounter % 5 == 0) {
                entity.method_23667(class_1268.field_5808, true);
                // Tools are swapped only while the target is more than 3 blocks away (9 squared).
                if (entity.method_5858(this.target) > 9.0) {
                    equipMiningToolFor(entity, digPos);
                }
                if (entity.method_37908() instanceof class_3218 sw) {
                    // Stop digging if we have already dropped past the player's level (dy <= 1.0)
                    if (entity.method_23318() - 1.0 <= this.target.method_23318()) return;
                    // Stop digging if we are close to the bottom of the world (within 2 blocks of MinY)
                    if (digPos.method_10264() - 2 <= sw.method_31607()) return;

                    class_2680 state = sw.method_8320(digPos);
                    // Breakable if hardness is between 0 and 50
                    if (!state.method_26215() && state.method_26204().method_36555() >= 0 && state.method_26204().method_36555() <= 50.0f) {
                        class_2338 b1 = digPos.method_10074();
                        class_2338 b2 = digPos.method_10087(2);
                        // Checks the fluid in the two blocks under the dig position for lava
                        // before opening it.
                        boolean lavaNear = sw.method_8320(b1).method_26227().method_15767(class_3486.field_15518) ||
                                           sw.method_8320(b2).method_26227().method_15767(class_3486.field_15518);
                        if (lavaNear) {
                            // Try a small sideways jump to escape
                            entity.method_5762((entity.method_59922().method_43058() * 0.5D) - 0.25D, 0.2D, (entity.method_59922().method_43058() * 0.5D) - 0.25D);
                            return;
                        }

                        sw.method_8651(digPos, true, entity);
                        WarpickHandler.tryTriggerMobExplosionBreak(entity, digPos);
                    }
                    
                    // Pull the bot toward the dug spot so it drops into the hole
                    entity.method_18800((digPos.method_10263() + 0.5 - entity.method_23317()) * 0.3, entity.method_18798().field_1351, (digPos.method_10260() + 0.5 - entity.method_23321()) * 0.3);
                    entity.field_6037 = true;
                }
            }
        }

        @Override
        public void method_6270() {
            // Puts back the item copied at start, then clears the copy so it is not restored
            // twice.
            if (!savedToolHand.method_7960()) {
                entity.method_5673(class_1304.field_6173, savedToolHand.method_7972());
                savedToolHand = class_1799.field_8037;
            }
        }
    }

}

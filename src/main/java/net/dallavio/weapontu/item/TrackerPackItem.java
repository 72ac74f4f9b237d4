/*
 * Lets a player spend one item to send five wolves toward the nearest player or tagged bot that is
 * not an ally, and lets the same item toggle a wolf between sitting and moving. method_7836 runs
 * the search on the server, freezes the target's position and spawns the wolves around the user.
 * Each wolf gets its own TrackerRunToTargetGoal holding that position. The goal moves the wolf in
 * legs of at most 16 blocks, re-paths from time to time, and sits the wolf on arrival or timeout.
 * method_7847 toggles the sitting flags of any class_1493 it is used on.
 */
package net.dallavio.weapontu.item;

import java.util.EnumSet;
import java.util.List;

import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.mixin.MobEntityAccessor;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1493;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class TrackerPackItem extends class_1792 {

    public TrackerPackItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Runs one wolf to a fixed point only once. completed is never reset, so after arrival or
     * timeout method_6264 stays false, even though the goal stays in the wolf's selector. Toggling
     * the wolf with method_7847 afterwards does not restart tracking.
     */
    public static class TrackerRunToTargetGoal extends class_1352 {
        private final class_1493 wolf;
        private final class_243 targetPos;
        private boolean completed = false;
        /**
         * Goes down by one on each method_6268 call and is never restored, so the budget covers
         * every run of this goal instance combined.
         */
        private int timeoutTicks = 2400; // 2 minutes max tracking timeout
        private int repathTimer = 0;

        public TrackerRunToTargetGoal(class_1493 wolf, class_243 targetPos) {
            this.wolf = wolf;
            this.targetPos = targetPos;
            // Declares the three class_1352.class_4134 flags that this goal uses while it runs.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18408));
        }

        @Override
        public boolean method_6264() {
            // This is the same test as method_6266: the goal stops once completed is set, the wolf
            // reports method_24345, or the timeout reaches 0.
            return !completed && !wolf.method_24345() && this.timeoutTicks > 0;
        }

        @Override
        public boolean method_6266() {
            return !completed && !wolf.method_24345() && this.timeoutTicks > 0;
        }

        @Override
        public void method_6269() {
            // Resetting repathTimer means the first timed re-path comes 15 calls after a start;
            // the first path is sent directly below.
            this.repathTimer = 0;
            // Clear any current target
            wolf.method_5980(null);
            // Both effects last 2400 with level argument 1. field_5904 is removed again on arrival
            // and in method_6270, while field_5907 is left to run out.
            wolf.method_6092(new class_1293(class_1294.field_5904, 2400, 1, false, false, false));
            wolf.method_6092(new class_1293(class_1294.field_5907, 2400, 1, false, false, false));
            
            // Start heading towards the target
            navigateStraightLine();
        }

        /**
         * Steers toward targetPos in legs of at most 16 blocks, measured on X and Z only. E.g. a
         * wolf at X 0, Z 0 with the target at X 30, Z 40 gives distSq 2500 > 256 and dist 50, so
         * the leg ends at X 9.6, Z 12.8.
         */
        private void navigateStraightLine() {
            double dx = targetPos.field_1352 - wolf.method_23317();
            double dz = targetPos.field_1350 - wolf.method_23321();
            double distSq = dx * dx + dz * dz;
            
            if (distSq > 256.0) { // More than 16 blocks away: move 16 blocks towards the target
                double dist = Math.sqrt(distSq);
                double stepX = wolf.method_23317() + (dx / dist) * 16.0;
                double stepZ = wolf.method_23321() + (dz / dist) * 16.0;
                
                double stepY = wolf.method_23318();
                // The leg's Y is the top position of that column from the field_13203 heightmap
                // when the world is a class_3218; otherwise the wolf's current Y is kept.
                if (wolf.method_37908() instanceof class_3218 sw) {
                    class_2338 topPos = sw.method_8598(
                        class_2902.class_2903.field_13203,
                        class_2338.method_49637(stepX, 0, stepZ)
                    );
                    stepY = topPos.method_10264();
                }
                // Both branches use speed 1.45; only the near branch aims at targetPos's own Y.
                wolf.method_5942().method_6337(stepX, stepY, stepZ, 1.45);
            } else {
                wolf.method_5942().method_6337(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350, 1.45);
            }
        }

        @Override
        public void method_6268() {
            // The count goes down before any other check, so a wolf that never gets close is still
            // stopped by the timeout.
            this.timeoutTicks--;
            // Any target the wolf picks up is cleared on every call, which keeps it running to the
            // point.
            if (wolf.method_5968() != null) {
                wolf.method_5980(null);
            }

            double dx = targetPos.field_1352 - wolf.method_23317();
            double dz = targetPos.field_1350 - wolf.method_23321();
            double distSq = dx * dx + dz * dz;

            // Look towards the target
            wolf.method_5988().method_6230(targetPos.field_1352, targetPos.field_1351 + 0.5, targetPos.field_1350, 30.0f, 30.0f);
            
            // Spawn particle trail while tracking
            if (wolf.method_37908() instanceof class_3218 sw && wolf.field_6012 % 5 == 0) {
                sw.method_14199(class_2398.field_11214, 
                        wolf.method_23317(), wolf.method_23318() + 0.3, wolf.method_23321(),
                        2, 0.2, 0.2, 0.2, 0.05);
            }

            // Arrived within 2.5 blocks or timed out
            if (distSq <= 6.25 || this.timeoutTicks <= 0) {
                this.completed = true;
                wolf.method_5942().method_6340();
                wolf.method_6016(class_1294.field_5904);
                
                // Set status sitting
                wolf.method_24346(true);
                wolf.method_6179(true);
                wolf.method_5966();
                
                if (wolf.method_37908() instanceof class_3218 sw) {
                    sw.method_14199(class_2398.field_11201,
                            wolf.method_23317(), wolf.method_23318() + 0.8, wolf.method_23321(),
                            4, 0.3, 0.3, 0.3, 0.05);
                }
                // Returning here skips the re-path below, so no new path is sent after navigation
                // has been stopped.
                return;
            }

            // Re-pathing every 15 ticks to handle pathfinding updates
            this.repathTimer++;
            // A new leg is sent every 15 calls, or sooner when method_6357 returns true. This is
            // how the 16-block legs chain toward a distant target.
            if (this.repathTimer >= 15 || wolf.method_5942().method_6357()) {
                this.repathTimer = 0;
                navigateStraightLine();
                
                // Jump when blocked horizontally while on the ground
                if (wolf.field_5976 && wolf.method_24828()) {
                    class_243 vel = wolf.method_18798();
                    wolf.method_18800(vel.field_1352, 0.45, vel.field_1350);
                    wolf.field_6037 = true;
                }
            }
        }

        @Override
        public void method_6270() {
            // Only a finished run re-applies the sitting state. If the goal ends because the wolf
            // already reports method_24345, its effects are left as they are.
            if (completed) {
                // Stay seated after arrival
                wolf.method_24346(true);
                wolf.method_6179(true);
                wolf.method_6016(class_1294.field_5904);
            }
        }
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        // Handles class_1493 entities only, and returns field_5812 on both sides. The state
        // changes only when method_8608 is false. Other entities go to the base method.
        if (entity instanceof class_1493 wolf) {
            if (!user.method_37908().method_8608()) {
                // Either flag counts as sitting, and both setters are always called together so
                // the two flags change in step.
                boolean isSitting = wolf.method_24345() || wolf.method_6172();
                if (isSitting) {
                    // Command wolf to follow the player
                    wolf.method_24346(false);
                    wolf.method_6179(false);
                    // Releasing the wolf also calls method_6100(false) and stops its current
                    // navigation, so it does not carry on along an old path.
                    wolf.method_6100(false);
                    wolf.method_5942().method_6340();
                } else {
                    // Command wolf to sit (stay)
                    wolf.method_24346(true);
                    wolf.method_6179(true);
                }
                wolf.method_5966();
            }
            return class_1269.field_5812;
        }
        return super.method_7847(stack, user, entity, hand);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.method_8608()) {
            return class_1271.method_22427(stack);
        }

        // Only a class_3222 user gets the search. Any other user gets the method_22430 result at
        // the end, and the stack is not used up.
        if (user instanceof class_3222 player) {
            class_3218 serverWorld = (class_3218) world;
            
            // Search for the nearest target (enemy player or juggernaut bot) in world
            class_1309 nearestTarget = null;
            // Starting at Double.MAX_VALUE lets the first candidate always win. Later candidates
            // replace it only when they are strictly closer, so on a tie the earlier one stays,
            // and players, which are searched first, beat bots.
            double minDistanceSq = Double.MAX_VALUE;

            // Search players
            for (class_3222 other : serverWorld.method_18456()) {
                // Skips the user, anyone reporting method_7325, anyone not alive, and players
                // carrying any of the three bot tags.
                if (other == player) continue;
                if (other.method_7325()) continue;
                if (!other.method_5805()) continue;
                if (other.method_5752().contains("weapontu_bot")) continue;
                if (other.method_5752().contains("bot_ally")) continue;
                if (other.method_5752().contains("bot_enemy")) continue;

                // Only allow tracking enemies, allies remaining peaceful
                if (TeamHandler.areAllies(player, other)) continue;

                // There is no range limit: every qualifying player in this world is a candidate.
                double dSq = player.method_5858(other);
                if (dSq < minDistanceSq) {
                    minDistanceSq = dSq;
                    nearestTarget = other;
                }
            }

            // Search juggernaut bots
            for (class_1297 entity : serverWorld.method_27909()) {
                if (entity instanceof CompanionEntity bot) {
                    if (!bot.method_5805()) continue;
                    if (!bot.method_5752().contains("juggernaut_bot")) continue;
                    if (TeamHandler.areAllies(player, bot)) continue;

                    double dSq = player.method_5858(bot);
                    if (dSq < minDistanceSq) {
                        minDistanceSq = dSq;
                        nearestTarget = bot;
                    }
                }
            }

            // With no target, a message and a sound are sent and method_22431 is returned; the
            // stack is not changed.
            if (nearestTarget == null) {
                player.method_7353(class_2561.method_43471("message.weapontu.tracker_pack.no_enemy"), false);
                serverWorld.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14701,
                        class_3419.field_15248, 1.0f, 1.0f);
                return class_1271.method_22431(stack);
            }

            // Acquired tracking coordinates
            class_243 targetPos = nearestTarget.method_19538();

            // Summon 5 pack wolves in a circle around the player
            for (int i = 0; i < 5; i++) {
                // E.g. i = 2 gives about 2.513 rad, which places the wolf about 1.21 blocks toward
                // -X and 0.88 toward +Z from the player, facing 144 degrees.
                double angle = 1.2566370614359172 * i; // 2 * PI / 5 per wolf
                double spawnX = player.method_23317() + Math.cos(angle) * 1.5;
                double spawnZ = player.method_23321() + Math.sin(angle) * 1.5;
                double spawnY = player.method_23318();

                // Each wolf is linked to the player through method_6170 and method_6173(true,
                // true) and tagged tracker_pack_wolf before it is added to the world.
                class_1493 wolf = new class_1493(class_1299.field_6055, serverWorld);
                wolf.method_5808(spawnX, spawnY, spawnZ, (float) Math.toDegrees(angle), 0.0f);
                wolf.method_6170(player);
                wolf.method_6173(true, true);
                wolf.method_5971();
                wolf.method_5780("tracker_pack_wolf");

                // Inject custom TrackerRunToTargetGoal at priority 1
                ((MobEntityAccessor) wolf).getGoalSelector().method_6277(1, new TrackerRunToTargetGoal(wolf, targetPos));

                serverWorld.method_8649(wolf);
                wolf.method_5966();

                // Spawn particles effect
                serverWorld.method_14199(class_2398.field_11201,
                        spawnX, spawnY + 0.8, spawnZ,
                        3, 0.2, 0.2, 0.2, 0.02);
                serverWorld.method_14199(class_2398.field_11211,
                        spawnX, spawnY + 0.5, spawnZ,
                        4, 0.2, 0.2, 0.2, 0.02);
            }

            // Play summon sound
            serverWorld.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15155,
                    class_3419.field_15248, 1.2f, 0.8f);

            // Notify target acquired
            player.method_7353(class_2561.method_43469("message.weapontu.tracker_pack.tracking", nearestTarget.method_5477().getString()), false);

            // Consume one item
            stack.method_7934(1);
            if (stack.method_7960()) {
                player.method_6122(hand, class_1799.field_8037);
            }
            player.field_7498.method_7623();

            return class_1271.method_22427(stack);
        }

        return class_1271.method_22430(stack);
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        // Returns true for every stack, whatever its contents.
        return true;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("item.weapontu.tracker_pack.desc1").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item.weapontu.tracker_pack.desc2").method_27692(class_124.field_1064));
        // The base class's lines come after these two.
        super.method_7851(stack, context, tooltip, type);
    }
}

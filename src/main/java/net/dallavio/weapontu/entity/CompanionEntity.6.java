/*
 * A companion mob built on class_1321 that rotates through a six-slot weapon set, sets up the
 * first moves of a clone spawned from a player's velocity, and carries two AI goal classes.
 * updateJuggWeaponCombat picks a slot index by a fixed priority order and puts a copy of that
 * stack into the class_1304.field_6173 slot. The public tick counters act as shared locks: certain
 * nonzero values freeze switching, and every switch clears bowChargeTicks and supportChargeTicks.
 * BotAntiDrownGoal and WaterMineDescendGoal keep their own per-run state, set in method_6269 and
 * cleared in method_6270, and WaterMineDescendGoal also drives the public diving flag.
 */
package net.dallavio.weapontu.entity;
import java.util.EnumSet;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.AiglosHandler;
import net.dallavio.weapontu.handler.ArachneHandler;
import net.dallavio.weapontu.handler.MjolnirHandler;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1924;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3486;

public class CompanionEntity extends class_1321 {

    /**
     * Any positive value stops updateJuggWeaponCombat from switching weapons.
     */
    public int guardianLaserTicks = 0;
    /**
     * A value from 1 to 19 freezes switching for every weapon, and 1 to 39 while SONIC_CROSSBOW is
     * held. It is reset to 0 when the target is lost and on each switch.
     */
    public int bowChargeTicks = 0;
    /**
     * Slots may be null or hold empty stacks, and every scan in updateJuggWeaponCombat skips both
     * kinds.
     */
    public class_1799[] juggWeapons = new class_1799[6]; // stores up to 6 swap weapons
    /**
     * Start point of the round-robin scan, which begins one slot past it. With index 5 and six
     * slots the order is 0, 1, 2, 3, 4, 5.
     */
    public int juggActiveWeaponIndex = 0;

    /**
     * Unit horizontal vector, or field_1353 when no direction was found. A squared length above
     * 0.0001 is what tells the two cases apart.
     */
    private net.minecraft.class_243 shadowCloneMoveDir = net.minecraft.class_243.field_1353;
    private boolean shadowCloneMimicSprinting = false;
    /**
     * Set to 200 when a move direction exists and to 10 when it does not.
     */
    private int shadowCloneActionTicks = 0;

    /**
     * A positive value blocks switching. It is cleared when the target is lost and on each switch.
     */
    public int supportChargeTicks = 0; // Dedicated timer for skill charging (separate from bow charging)
    /**
     * While positive, weapon cycling stops and restoreMainHandOrSaved stores the stack instead of
     * placing it in the hand.
     */
    private int waterBucketCooldown = 0;
    /**
     * Holds the copy that restoreMainHandOrSaved could not place during the cooldown. A later call
     * overwrites an earlier one.
     */
    private class_1799 savedMainHand = class_1799.field_8037;
    /**
     * Set by WaterMineDescendGoal when it pours water, and cleared when its move phase ends or the
     * goal stops.
     */
    public boolean diving = false;

    /**
     * Runs only for entities tagged juggernaut_bot. The guard order matters: locks from cooldowns,
     * charges and handler maps come first so that a running action is never interrupted. After
     * that, the first priority block that finds a slot wins, and a held weapon is replaced only
     * when the index changes or the main hand is empty.
     */
    private void updateJuggWeaponCombat(class_3218 sw) {
        String tags = this.method_5752();
        if (!tags.contains("juggernaut_bot") || juggWeapons == null || juggWeapons.length == 0)
            return;

        // Smart Water Bucket Recovery block: Do not cycle weapons if reclaiming a water
        // bucket
        if (waterBucketCooldown > 0)
            return;

        // Smart channel lock: Do not cycle weapons if support is charging/holding power
        // (not attacking!)
        if (supportChargeTicks > 0 || guardianLaserTicks > 0)
            return;
        // With a bow charge between 1 and 19 ticks the current weapon is kept so the draw is not
        // cut short. From 20 ticks on, switching is allowed again.
        if (bowChargeTicks > 0 && bowChargeTicks < 20)
            return;

        if (method_6047().method_31574(ModItems.SONIC_CROSSBOW) && bowChargeTicks > 0 && bowChargeTicks < 40)
            return;
        // While any of the three handler maps holds an entry under this entity's method_5667()
        // key, the weapon stays as it is.
        if (AiglosHandler.SPEARS.containsKey(method_5667()))
            return;
        if (ArachneHandler.SCEPTRES.containsKey(method_5667()))
            return;
        if (MjolnirHandler.HAMMERS.containsKey(method_5667()))
            return;

        class_1309 target = this.method_5968();
        // With no live target, both charge counters drop to 0 so that no charge carries over to
        // the next target.
        if (target == null || !target.method_5805()) {
            if (supportChargeTicks > 0)
                supportChargeTicks = 0; // Release charge if target lost
            if (bowChargeTicks > 0)
                bowChargeTicks = 0; // Release charge if target lost
            return;
        }

        double distSq = this.method_5858(target);
        int bestIndex = -1;
        // now is passed to every cooldown check below.
        long now = sw.method_8503().method_3780();

        // Priority 1: Evoker Wand Disarm against Bows/Crossbows
        if (target.method_6115()) {
            // When the target is using a class_1753 or class_1764 item, the first EVOKER_WAND slot
            // whose EVOKER_WAND_RIGHT cooldown has expired wins. A wand still on cooldown is
            // skipped and the search goes on.
            if (target.method_6030().method_7909() instanceof class_1753
                    || target.method_6030().method_7909() instanceof class_1764) {
                for (int idx = 0; idx < juggWeapons.length; idx++) {
                    class_1799 ws = juggWeapons[idx];
                    if (ws != null && ws.method_31574(ModItems.EVOKER_WAND)) {
                        if (!WeaponTuState.isOnCooldown(method_5667(),
                                WeaponKind.EVOKER_WAND_RIGHT, now)) {
                            bestIndex = idx;
                            break;
                        }
                    }
                }
            }
        }

        // Priority 2: wall-breaker weapon if the target is out of sight
        if (bestIndex == -1 && !method_6057(target)) {
            for (int i = 0; i < juggWeapons.length; i++) {
                class_1799 stack = juggWeapons[i];
                if (stack != null && !stack.method_7960() && isWallBreakerWeapon(stack)) {
                    if (isJuggWeaponSkillReady(stack, target, distSq, now)) {
                        bestIndex = i;
                        break;
                    }
                }
            }
        }

        // Priority 3: loop through all weapons and pick the next one whose skill is
        // ready
        if (bestIndex == -1) {
            int len = juggWeapons.length;
            for (int i = 0; i < len; i++) {
                // The modulo wraps the scan around the array. With six slots and active index 2
                // the order is 3, 4, 5, 0, 1, 2, so a ready skill on another slot is found before
                // the current slot.
                int idx = (juggActiveWeaponIndex + 1 + i) % len;
                class_1799 stack = juggWeapons[idx];
                if (stack != null && !stack.method_7960()) {
                    if (isJuggWeaponSkillReady(stack, target, distSq, now)) {
                        bestIndex = idx;
                        break;
                    }
                }
            }

            // If no skill triggered, fall back to active weapon range check
            if (bestIndex == -1 && juggActiveWeaponIndex >= 0 && juggActiveWeaponIndex < len) {
                class_1799 current = juggWeapons[juggActiveWeaponIndex];
                if (isJuggWeaponSkillReady(current, target, distSq, now)) {
                    bestIndex = juggActiveWeaponIndex;
                }
            }
        }

        // Priority 4: fallback to normal range switching
        if (bestIndex == -1) {
            // 16 is 4 squared. A target 5 blocks away gives 25, which is over 16, so the first bow
            // slot is chosen. At 3 blocks (9) bows are skipped and only the melee scan runs.
            if (distSq > 16.0) { // range > 4 blocks
                for (int i = 0; i < juggWeapons.length; i++) {
                    class_1799 stack = juggWeapons[i];
                    if (stack != null && !stack.method_7960()) {
                        if (isBowWeapon(stack)) {
                            bestIndex = i;
                            break;
                        }
                    }
                }
            }

            // Also runs when the target is far away but no bow slot exists.
            if (bestIndex == -1) {
                for (int i = 0; i < juggWeapons.length; i++) {
                    class_1799 stack = juggWeapons[i];
                    if (stack != null && !stack.method_7960()) {
                        if (isMeleeWeapon(stack)) {
                            bestIndex = i;
                            break;
                        }
                    }
                }
            }
        }

        // Last fallback: use first non-empty weapon
        if (bestIndex == -1) {
            // Any non-empty slot beats holding nothing, even one matching no category.
            for (int i = 0; i < juggWeapons.length; i++) {
                if (juggWeapons[i] != null && !juggWeapons[i].method_7960()) {
                    bestIndex = i;
                    break;
                }
            }
        }

        // Puts juggWeapons[bestIndex].method_7972() into the slot rather than the array's own
        // stack. Clearing both charge counters means a new weapon starts with no charge left over
        // from the old one.
        if (bestIndex >= 0 && (bestIndex != juggActiveWeaponIndex || method_6047().method_7960())) {
            juggActiveWeaponIndex = bestIndex;
            this.method_5673(net.minecraft.class_1304.field_6173, juggWeapons[bestIndex].method_7972());
            bowChargeTicks = 0;
            supportChargeTicks = 0; // Reset support charge ticks
        }
    }

    /**
     * Null or empty stacks are ignored. While waterBucketCooldown runs, the stack is stashed in
     * savedMainHand; otherwise it goes straight into the field_6173 slot.
     */
    public void restoreMainHandOrSaved(class_1799 stack) {
        if (stack == null || stack.method_7960())
            return;
        if (waterBucketCooldown > 0) {
            savedMainHand = stack.method_7972();
        } else {
            this.method_5673(net.minecraft.class_1304.field_6173, stack);
        }
    }

    /**
     * Picks a horizontal move direction in order: the player's velocity, then the player's yaw if
     * method_5624 is true, then none. It then chases a target from findShadowCloneTarget at speed
     * 1.35, or walks 8 blocks along the direction.
     */
    public void initShadowCloneSpawn(class_1309 player, net.minecraft.class_243 playerVel) {
        if (player == null)
            return;

        net.minecraft.class_243 horizVel = new net.minecraft.class_243(playerVel.field_1352, 0.0, playerVel.field_1350);
        // 0.0001 is 0.01 squared, so horizontal speed must exceed 0.01. A velocity of (0.2, -0.5,
        // 0) gives a squared length of 0.04 and the direction (1, 0, 0).
        if (horizVel.method_1027() > 0.0001) {
            this.shadowCloneMoveDir = horizVel.method_1029();
        } else if (player.method_5624()) {
            // The yaw is converted from degrees to radians to form (-sin, 0, cos). Yaw 0 gives (0,
            // 0, 1) and yaw 90 gives (-1, 0, 0).
            float rad = player.method_36454() * ((float) Math.PI / 180F);
            this.shadowCloneMoveDir = new net.minecraft.class_243(-Math.sin(rad), 0.0, Math.cos(rad)).method_1029();
        } else {
            this.shadowCloneMoveDir = net.minecraft.class_243.field_1353;
        }

        this.shadowCloneMimicSprinting = player.method_5624();
        // The 10-tick value covers the case with no direction, which reaches the final block only
        // with nothing to walk toward.
        this.shadowCloneActionTicks = (this.shadowCloneMoveDir.method_1027() > 0.0001) ? 200 : 10;
        this.method_18799(playerVel);
        this.field_6037 = true;

        class_1924 worldObj = this.method_37908();
        if (worldObj instanceof class_3218 sw) {
            class_1309 best = findShadowCloneTarget(sw, player);
            if (best != null) {
                this.method_5980(best);
                // method_5728 receives the negation of method_5715.
                this.method_5728(!this.method_5715());
                this.method_5988().method_6226(best, 30.0F, 30.0F);
                this.method_5942().method_6335(best, 1.35);
                return;
            }
        }

        if (this.shadowCloneMoveDir.method_1027() > 0.0001) {
            this.method_5728(this.shadowCloneMimicSprinting && !this.method_5715());
            // The destination lies 8 blocks along the unit direction. With direction (1, 0, 0) at
            // x = 10, destX is 18.
            double destX = this.method_23317() + this.shadowCloneMoveDir.field_1352 * 8.0;
            double destZ = this.method_23321() + this.shadowCloneMoveDir.field_1350 * 8.0;

            this.method_5988().method_6230(destX, this.method_23320(), destZ, 30.0F, 30.0F);
            this.method_5942().method_6337(destX, this.method_23318(), destZ, this.shadowCloneMimicSprinting ? 1.35 : 1.0);
        }
    }

    @org.jetbrains.annotations.Nullable
    private class_1309 findShadowCloneTarget(class_3218 sw, @org.jetbrains.annotations.Nullable class_1309 ownerEntity) {
        if (ownerEntity != null) {
            class_1309 recentAttacking = ownerEntity.method_6052();
            if (isValidShadowCloneEnemy(recentAttacking) && this.method_5858(recentAttacking) <= 64 * 64) {
                return recentAttacking;
            }

            class_1309 recentAttacker = ownerEntity.method_6065();
            if (isValidShadowCloneEnemy(recentAttacker) && this.method_5858(recentAttacker) <= 64 * 64) {
                return recentAttacker;
            }
        }

        // The box grows 64 horizontally and 24 vertically. Entities near its corners can be
        // farther than 64 blocks, and this scan does not recheck distance.
        net.minecraft.class_238 searchBox = this.method_5829().method_1009(64.0, 24.0, 64.0);
        class_1309 best = null;
        double bestDistSq = Double.MAX_VALUE;

        for (class_1309 e : sw.method_8390(class_1309.class, searchBox, this::isValidShadowCloneEnemy)) {
            double dSq = this.method_5858(e);
            if (dSq < bestDistSq) {
                bestDistSq = dSq;
                best = e;
            }
        }
        return best;
    }

    /**
     * Filters run in order: null, self, not alive, method_7325, players with method_7337, then
     * method_5767 without method_5851, then teammates. Players are judged by isEnemyPlayer and
     * other CompanionEntity instances by isEnemyBot. Any remaining entity counts only if it is a
     * class_1588.
     */
    private boolean isValidShadowCloneEnemy(@org.jetbrains.annotations.Nullable class_1309 e) {
        if (e == null || e == this || !e.method_5805() || e.method_7325())
            return false;
        if (e instanceof net.minecraft.class_1657 p && p.method_7337())
            return false;
        if (e.method_5767() && !e.method_5851())
            return false;
        if (isTeammate(e))
            return false;
        if (e instanceof net.minecraft.class_1657)
            return isEnemyPlayer(e);
        if (e instanceof CompanionEntity)
            return isEnemyBot(e);
        return e instanceof net.minecraft.class_1588;
    }

    /**
     * Delegates to the superclass method_37908, so both accessors return the same object.
     */
    public class_1924 method_48926() {
        return super.method_37908();
    }

    /**
     * When method_5669 drops to 60 or below in water, it writes the two halves of
     * class_2246.field_10149 at the entity's position and holds still until method_5669 reaches
     * method_5748. It then sets both positions to field_10124. If placement is impossible, it
     * pushes the entity upward instead.
     */
    static class BotAntiDrownGoal extends class_1352 {
        private final CompanionEntity entity;
        private class_2338 doorPos;
        private int waitTimer = 0;

        public BotAntiDrownGoal(CompanionEntity entity) {
            this.entity = entity;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            // Entities tagged shadow_clone_decoy never start this goal.
            if (this.entity.method_5752().contains("shadow_clone_decoy")) {
                return false;
            }
            // It starts at 60 or below, but without a placement it continues up to 90. This gap
            // keeps the goal from flickering at a single threshold.
            return this.entity.method_5669() <= 60 && this.entity.method_37908().method_8316(this.entity.method_24515())
                    .method_15767(class_3486.field_15517);
        }

        @Override
        public boolean method_6266() {
            if (this.doorPos != null) {
                // Once the blocks are placed, the goal holds until method_5669 reaches
                // method_5748, even if the position no longer matches class_3486.field_15517.
                return this.entity.method_5669() < this.entity.method_5748();
            }
            return this.entity.method_5669() <= 90 && this.entity.method_37908().method_8316(this.entity.method_24515())
                    .method_15767(class_3486.field_15517);
        }

        @Override
        public void method_6269() {
            this.waitTimer = 0;
            class_2338 here = this.entity.method_24515();
            class_1924 worldObj = this.entity.method_37908();
            if (this.entity.method_37908().method_8316(here).method_15767(class_3486.field_15517)) {
                if (worldObj instanceof class_3218 sw) {
                    // Both here and the position above must pass method_45474. If either fails,
                    // doorPos stays null and method_6268 uses the upward push.
                    if (sw.method_8320(here).method_45474() && sw.method_8320(here.method_10084()).method_45474()) {
                        sw.method_8501(here,
                                net.minecraft.class_2246.field_10149.method_9564()
                                        .method_11657(net.minecraft.class_2323.field_10946,
                                                net.minecraft.class_2756.field_12607));
                        sw.method_8501(here.method_10084(),
                                net.minecraft.class_2246.field_10149.method_9564()
                                        .method_11657(net.minecraft.class_2323.field_10946,
                                                net.minecraft.class_2756.field_12609));
                        // Recorded so that method_6270 clears exactly these two positions.
                        this.doorPos = here;
                    } else {
                        this.doorPos = null;
                    }
                } else {
                    this.doorPos = null;
                }
            } else {
                this.doorPos = null;
            }
        }

        @Override
        public void method_6268() {
            if (this.doorPos != null) {
                // Navigation stops and velocity is zeroed so the entity stays inside the placed
                // pair.
                this.entity.method_5942().method_6340();
                this.entity.method_18800(0, 0, 0);
                this.waitTimer++;
            } else {
                // Keeps the horizontal velocity and sets vertical velocity to 0.3 each tick.
                this.entity.method_18800(this.entity.method_18798().field_1352, 0.3,
                        this.entity.method_18798().field_1350);
                this.entity.method_5993().method_6233();
            }
        }

        @Override
        public void method_6270() {
            // Both positions are set to field_10124 whatever they hold by now, then the state is
            // reset for the next run.
            if (this.doorPos != null) {
                class_1924 worldObj = this.entity.method_37908();
                if (worldObj instanceof class_3218 sw) {
                    sw.method_8501(this.doorPos, net.minecraft.class_2246.field_10124.method_9564());
                    sw.method_8501(this.doorPos.method_10084(), net.minecraft.class_2246.field_10124.method_9564());
                }
            }
            this.doorPos = null;
            this.waitTimer = 0;
        }
    }

    /**
     * For tagged bots that isStalled reports stuck while chasing a target, it picks the block one
     * step toward the target and digs it out. It then pours water above the block and sinks or
     * walks in, and removes that water afterwards. The work runs as a five-phase state machine
     * driven by timer.
     */
    static class WaterMineDescendGoal extends class_1352 {
        private final CompanionEntity entity;
        private class_2338 digCol;
        private int phase = 0;
        private int timer = 0;
        private net.minecraft.class_1799 savedToolHand = net.minecraft.class_1799.field_8037;
        private boolean horizontalMode = false;

        public WaterMineDescendGoal(CompanionEntity entity) {
            this.entity = entity;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            if (this.entity.method_5752().contains("juggernaut_bot")
                    || this.entity.method_5752().contains("weapontu_bot")) {
                class_1309 target = this.entity.method_5968();
                if (target == null || !target.method_5805()) {
                    return false;
                }
                // dy is the target's height minus this entity's. A dy of -5 selects vertical mode,
                // a dy of 1 selects horizontal mode, and a dy of 3 is rejected because only -2 <
                // dy <= 2 is horizontal.
                double dy = target.method_23318() - this.entity.method_23318();
                boolean stuck = this.entity.isStalled();

                if (stuck) {
                    this.horizontalMode = false;
                    if (dy > -2.0) {
                        if (Math.abs(dy) > 2.0) {
                            return false;
                        }
                        this.horizontalMode = true;
                    }

                    // Only runs when method_8311 is false for the entity's own position.
                    if (!this.entity.method_37908().method_8311(this.entity.method_24515())) {
                        double dx = target.method_23317() - this.entity.method_23317();
                        double dz = target.method_23321() - this.entity.method_23321();
                        // A target within 0.1 blocks horizontally gives no usable direction.
                        if (dx * dx + dz * dz < 0.01)
                            return false;

                        net.minecraft.class_243 dir = new net.minecraft.class_243(dx, 0.0, dz).method_1029();
                        // col is one block along the unit direction, at feet height plus 0.2. An
                        // entity at (10.5, 64, 10.5) with direction (1, 0, 0) gives col (11, 64,
                        // 10).
                        class_2338 col = class_2338.method_49637(this.entity.method_23317() + dir.field_1352,
                                this.entity.method_23318() + 0.2,
                                this.entity.method_23321() + dir.field_1350);

                        boolean colSolid = !this.entity.method_37908().method_8320(col)
                                .method_26220(this.entity.method_37908(), col).method_1110();
                        boolean colUpSolid = !this.entity.method_37908().method_8320(col.method_10084())
                                .method_26220(this.entity.method_37908(), col.method_10084()).method_1110();
                        boolean floorSolid = !this.entity.method_37908().method_8320(col.method_10074())
                                .method_26220(this.entity.method_37908(), col.method_10074()).method_1110();

                        // At least one of col, the block above it or the block below it must have
                        // a non-empty collision shape. Otherwise there is nothing to dig and the
                        // goal does not start.
                        if (colSolid || colUpSolid || floorSolid) {
                            net.minecraft.class_2680 floorState = this.entity.method_37908().method_8320(col.method_10074());
                            // Only the floor under col is checked here. A negative hardness, or
                            // one above 5, rejects the column; the other blocks are filtered later
                            // by breakIfSolid.
                            float hardness = floorState.method_26204().method_36555();
                            if (hardness < 0.0F || hardness > 5.0)
                                return false; // Unbreakable or too hard

                            this.digCol = col;
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean method_6266() {
            class_1309 target = this.entity.method_5968();
            if (target == null || !target.method_5805()) {
                return false;
            }
            // Horizontal mode lasts until the target is within 3 blocks (distSq 9). Vertical mode
            // lasts while the target is at least 1 block lower.
            if (this.horizontalMode) {
                return this.entity.method_5858(target) > 9.0;
            }
            return target.method_23318() - this.entity.method_23318() <= -1.0;
        }

        @Override
        public void method_6269() {
            // Clearing the stall state means the stall that triggered this run does not
            // immediately qualify again.
            this.entity.resetStall();
            this.phase = 0;
            this.timer = 0;
            this.entity.method_5942().method_6340();

            class_1309 target = this.entity.method_5968();
            // The tool is chosen for the floor block under digCol. The previous hand is saved only
            // when this swap happens, so method_6270 restores it only in that case.
            if (target != null && this.entity.method_5858(target) > 9.0) {
                this.savedToolHand = this.entity.method_6047().method_7972();
                CompanionEntity.equipMiningToolFor(this.entity, this.digCol.method_10074());
            }
        }

        @Override
        public void method_6268() {
            class_1309 target = this.entity.method_5968();
            // Once phase 4 or the lava check has cleared digCol, the tick does nothing more in
            // this run.
            if (target == null || this.digCol == null)
                return;

            this.entity.method_5988().method_6230(
                    digCol.method_10263() + 0.5, digCol.method_10264() + 0.5, digCol.method_10260() + 0.5, 30.0F,
                    30.0F);
            this.timer++;

            // Phase 0 runs 15 ticks, phase 1 runs 15, phase 2 runs one tick, phase 3 runs up to 40
            // and phase 4 runs one tick, so a column takes at most about 71 ticks.
            switch (this.phase) {
                case 0: // Dig out the column and the block above it
                    // Called every tick of the phase; once a block is gone, breakIfSolid skips it.
                    breakIfSolid(this.digCol);
                    breakIfSolid(this.digCol.method_10084());
                    if (this.timer >= 15) {
                        this.timer = 0;
                        this.phase = 1;
                    }
                    break;

                case 1: // Dig the floor one block down
                    if (this.horizontalMode) {
                        class_2338 front = this.digCol.method_10074();
                        breakIfSolid(front);
                    } else {
                        breakIfSolid(this.digCol.method_10074());
                    }
                    if (this.timer >= 15) {
                        this.timer = 0;
                        this.phase = 2;
                    }
                    break;

                case 2: // Check below column for lava. If safe, pour water!
                    // If the fluid one or two blocks below col matches class_3486.field_15518, the
                    // column is abandoned before any water is placed.
                    if (this.entity.method_37908().method_8320(this.digCol.method_10074()).method_26227()
                            .method_15767(class_3486.field_15518) ||
                            this.entity.method_37908().method_8320(this.digCol.method_10087(2)).method_26227()
                                    .method_15767(class_3486.field_15518)) {
                        this.digCol = null; // Lava below, find another column
                        this.phase = 0;
                        this.timer = 0;
                        return;
                    }

                    class_2338 pourPos = this.digCol.method_10084();
                    // Water is placed only where method_26215 holds, so a block standing above col
                    // is never overwritten.
                    if (this.entity.method_37908().method_8320(pourPos).method_26215()) {
                        this.entity.method_37908().method_8501(pourPos, net.minecraft.class_2246.field_10382.method_9564());
                        this.entity.method_23667(net.minecraft.class_1268.field_5808, true); // swing arm
                    }
                    // Both flags stay set for phase 3 only, and are cleared when it ends or when
                    // the goal stops.
                    this.entity.method_5796(true);
                    this.entity.diving = true;
                    this.phase = 3;
                    this.timer = 0;
                    break;

                case 3: // Move into the dug column
                    this.entity.method_5942().method_6340();
                    // Horizontal mode moves 0.25 per tick toward the column's centre and ends
                    // within a squared distance of 0.6 (about 0.77 blocks). Vertical mode sinks
                    // 0.2 per tick until y reaches the floor plus 0.3; with col at y 64 it stops
                    // at 63.3. Either way it gives up after 40 ticks.
                    if (this.horizontalMode) {
                        net.minecraft.class_243 fwd = new net.minecraft.class_243(
                                this.digCol.method_10263() + 0.5 - this.entity.method_23317(),
                                0.0,
                                this.digCol.method_10260() + 0.5 - this.entity.method_23321()).method_1029();
                        this.entity.method_18800(fwd.field_1352 * 0.25, 0.0, fwd.field_1350 * 0.25);
                        this.entity.field_6037 = true;

                        if (this.entity.method_5649(this.digCol.method_10263() + 0.5, this.entity.method_23318(),
                                this.digCol.method_10260() + 0.5) < 0.6 || this.timer >= 40) {
                            this.phase = 4;
                            this.timer = 0;
                            this.entity.method_5796(false);
                            this.entity.diving = false;
                        }
                    } else {
                        this.entity.method_18800(0.0, -0.2, 0.0);
                        if (this.entity.method_23318() <= this.digCol.method_10074().method_10264() + 0.3
                                || this.timer >= 40) {
                            this.phase = 4;
                            this.timer = 0;
                            this.entity.method_5796(false);
                            this.entity.diving = false;
                        }
                    }
                    break;

                case 4: // Clean up leftover water sources
                    // Any of the three positions whose fluid matches class_3486.field_15517 is set
                    // to field_10124, removing poured or leftover water.
                    class_2338[] positionsToClean = { this.digCol, this.digCol.method_10084(), this.digCol.method_10074() };
                    for (class_2338 p : positionsToClean) {
                        if (this.entity.method_37908().method_8320(p).method_26227()
                                .method_15767(class_3486.field_15517)) {
                            this.entity.method_37908().method_8501(p, net.minecraft.class_2246.field_10124.method_9564());
                        }
                    }
                    // Swing arm
                    this.entity.method_23667(net.minecraft.class_1268.field_5808, true);
                    this.digCol = null;
                    this.phase = 0;
                    this.timer = 0;
                    break;
            }
        }

        /**
         * Skips blocks where method_26215 holds, where the collision shape is empty, or where
         * hardness is negative or above 5. The same limits apply as the floor check in
         * method_6264. Breaking passes true and this entity to method_8651.
         */
        private void breakIfSolid(class_2338 pos) {
            class_2680 state = this.entity.method_37908().method_8320(pos);
            if (!state.method_26215() &&
                    !state.method_26220(this.entity.method_37908(), pos).method_1110() &&
                    state.method_26204().method_36555() >= 0.0F &&
                    state.method_26204().method_36555() <= 5.0) {
                this.entity.method_37908().method_8651(pos, true, this.entity);
            }
        }

        @Override
        public void method_6270() {
            this.digCol = null;
            this.phase = 0;
            this.timer = 0;
            this.horizontalMode = false;
            this.entity.method_5796(false);
            this.entity.diving = false;
            if (!this.savedToolHand.method_7960()) {
                this.entity.method_5673(net.minecraft.class_1304.field_6173, this.savedToolHand.method_7972());
                this.savedToolHand = net.minecraft.class_1799.field_8037;
            }
        }
    }
}

/*
 * Turns arrows fired from a harpoon launcher into a server-side hook that flies, latches, and then
 * drags either its owner or a struck entity. Each server tick, `tick` first scans players holding
 * the launcher for their fresh arrows and swaps them for a `HookState` stored in `HOOKS` under the
 * owner's UUID; `createHook` adds hooks the same way for any living owner. The second half of
 * `tick` then advances every stored hook through FLYING, then PULLING_PLAYER or PULLING_ENTITY,
 * and moves its item display to match. Each hook ends by calling `cleanup` and being removed from
 * the map, and every ending except a missing or dead owner also starts the launcher cooldown in
 * `WeaponTuState`.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HarpoonLauncherHandler {
    /**
     * Holds at most one active hook per owner UUID; both creation paths refuse a second hook while
     * the key is present, and the per-tick loop is the only place entries are removed.
     */
    public static final Map<UUID, HookState> HOOKS = new ConcurrentHashMap<>();
    private static final int MAX_PULL_TICKS = 100; // 5 seconds max pull duration
    /**
     * The shot direction is normalised and rescaled to this length, so the hook moves 2.5 blocks
     * per tick whatever the arrow's own speed was.
     */
    private static final double HOOK_SPEED = 2.5;
    private static final double PULL_SPEED = 0.15;

    private HarpoonLauncherHandler() {}

    /**
     * Builds the display's orientation from a direction: yaw from the horizontal components via
     * atan2(-x, z), then pitch from the vertical part against the horizontal length. For example,
     * (0, 0, 1) gives yaw 0 and pitch 0, so no rotation, while (1, 0, 0) gives yaw -90°.
     */
    private static Quaternionf getLookRotation(class_243 vel) {
        // A near-zero vector has no usable direction, so the identity rotation is returned instead
        // of angles from atan2(0, 0).
        if (vel.method_1027() < 0.00001) return new Quaternionf();
        double horizontalDist = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        float yaw = (float) Math.toDegrees(Math.atan2(-vel.field_1352, vel.field_1350));
        float pitch = (float) Math.toDegrees(-Math.atan2(vel.field_1351, horizontalDist));
        return new Quaternionf().rotationY((float) Math.toRadians(yaw)).rotateX((float) Math.toRadians(pitch));
    }

    /**
     * Lets code other than the arrow scan fire a hook for any living owner; a call made while the
     * owner already has a hook does nothing.
     */
    public static void createHook(class_1309 owner, class_243 vel) {
        UUID uid = owner.method_5667();
        if (HOOKS.containsKey(uid)) return;

        HookState hook = new HookState(owner.method_33571(), vel.method_1029().method_1021(HOOK_SPEED));
        // Outside a server world the hook is still stored but has no display and plays no sound.
        if (owner.method_37908() instanceof class_3218 serverWorld) {
            hook.spawnDisplay(serverWorld);
            serverWorld.method_8396(null, owner.method_24515(), class_3417.field_14596, class_3419.field_15251, 1.0f, 0.8f);
        }
        HOOKS.put(uid, hook);
    }

    public enum HookPhase {
        FLYING,         // Hook is flying through the air
        PULLING_PLAYER, // Player is being pulled toward hook location
        PULLING_ENTITY  // Entity is being pulled toward player
    }

    /**
     * Mutable per-hook state that only `tick` reads and advances; `pos` is the hook point, `ticks`
     * restarts at 0 on each phase change, and `lastPlayerPos` holds the position of whatever is
     * being pulled from the previous tick.
     */
    public static class HookState {
        public class_243 pos;
        public class_243 velocity;
        public int ticks;
        public HookPhase phase;
        public class_243 lastPlayerPos;
        public int stuckTicks;
        /**
         * Kept fixed so the flight can measure how far the hook has gone, both for the 100-block
         * limit and for the 20-block point where the drop begins.
         */
        public class_243 startPos;
        public class_1309 pulledEntity; // Entity being pulled
        public class_8113.class_8122 displayEntity;

        HookState(class_243 pos, class_243 vel) {
            this.pos = pos;
            this.velocity = vel;
            this.ticks = 0;
            this.phase = HookPhase.FLYING;
            this.stuckTicks = 0;
            this.startPos = pos;
        }

        /**
         * Any exception while building or spawning the display is swallowed, which leaves
         * `displayEntity` null or unspawned; the hook still works, and every later display access
         * checks for that.
         */
        public void spawnDisplay(class_3218 world) {
            try {
                displayEntity = new class_8113.class_8122(class_1299.field_42456, world);
                displayEntity.method_48897(new class_1799(ModItems.HARPOON_PROJECTILE));
                displayEntity.method_24203(pos.field_1352, pos.field_1351, pos.field_1350);
                displayEntity.method_48849(new class_4590(null, getLookRotation(velocity), new Vector3f(1.6f, 1.6f, 1.6f), null));
                displayEntity.method_5780("harpoon_proj_display");
                world.method_8649(displayEntity);
            } catch (Exception ignored) {}
        }

        /**
         * Re-places and re-orients the display from the current `pos` and `velocity`, so it has to
         * run after both are updated for the tick.
         */
        public void updateDisplay() {
            if (displayEntity != null && displayEntity.method_5805()) {
                displayEntity.method_24203(pos.field_1352, pos.field_1351, pos.field_1350);
                displayEntity.method_48849(new class_4590(null, getLookRotation(velocity), new Vector3f(1.6f, 1.6f, 1.6f), null));
            }
        }

        public void cleanup() {
            if (displayEntity != null && displayEntity.method_5805()) {
                displayEntity.method_31472();
            }
        }
    }

    /**
     * Runs once per server tick: first it turns fresh arrows into hooks, then it advances every
     * hook, and `now` is the timestamp passed to all cooldown checks and sets.
     */
    public static void tick(MinecraftServer server) {
        long now = server.method_3780();

        for (class_3222 player : server.method_3760().method_14571()) {
            if (!player.method_6047().method_31574(ModItems.HARPOON_LAUNCHER) && !player.method_6079().method_31574(ModItems.HARPOON_LAUNCHER)) {
                continue;
            }
            class_3218 world = player.method_51469();
            class_238 box = player.method_5829().method_1014(4.0);
            
            List<class_1665> newArrows = new ArrayList<>();
            // Only arrows owned by this player within 4 blocks of their bounding box are
            // considered; that keeps the scan cheap and limited to arrows just fired. With the
            // launcher only in the off hand, only arrows it fired count.
            for (class_1665 arrow : world.method_8390(class_1665.class, box, (a) -> a.method_24921() == player
                    && (player.method_6047().method_31574(ModItems.HARPOON_LAUNCHER) || (a.method_59958() != null
                            && a.method_59958().method_31574(ModItems.HARPOON_LAUNCHER))))) {
                // The tag marks an arrow as handled, and the age under 5 ticks skips old arrows,
                // so the same arrow is never turned into a hook twice.
                if (arrow.field_6012 < 5 && !arrow.method_5752().contains("harpoon_replaced")) {
                    arrow.method_5780("harpoon_replaced");
                    newArrows.add(arrow);
                }
            }

            if (newArrows.isEmpty()) continue;

            UUID uid = player.method_5667();
            // While on cooldown or with a hook already out, the new arrows are discarded rather
            // than left flying, so the launcher never fires plain arrows.
            if (WeaponTuState.isOnCooldown(player, WeaponKind.HARPOON_LAUNCHER, now)) {
                for (class_1665 arrow : newArrows) arrow.method_31472();
                continue;
            }

            if (HOOKS.containsKey(uid)) {
                for (class_1665 arrow : newArrows) arrow.method_31472();
                continue;
            }

            // All arrows found this tick are removed, but only the first one's direction is used,
            // so a burst of several arrows still makes a single hook.
            class_1665 firstArrow = newArrows.get(0);
            for (class_1665 arrow : newArrows) arrow.method_31472();

            class_243 startPos = player.method_33571();
            class_243 vel = firstArrow.method_18798().method_1029().method_1021(HOOK_SPEED);
            HookState hook = new HookState(startPos, vel);
            hook.spawnDisplay(world);
            HOOKS.put(uid, hook);
            // Puts an item stack back in the inventory unless `method_7337()` is true for the
            // player.
            if (!player.method_7337()) player.method_31548().method_7394(new class_1799(class_1802.field_8107));
            player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14596, class_3419.field_15248, 1.0f, 0.8f);
            player.method_7353(class_2561.method_43471("message.weapontu.harpoonlauncherhandler.63"), true);
        }

        // Loops over a copy of the keys so hooks can be removed from the map inside the loop.
        for (UUID uid : List.copyOf(HOOKS.keySet())) {
            HookState hook = HOOKS.get(uid);
            if (hook == null) continue;

            // Owners are looked up among online players first, then by UUID in every world, so
            // hooks made by `createHook` for non-player owners keep working.
            class_1309 tempOwner = server.method_3760().method_14602(uid);
            if (tempOwner == null) {
                for (class_3218 level : server.method_3738()) {
                    class_1297 entity = level.method_14190(uid);
                    if (entity instanceof class_1309 living) {
                        tempOwner = living;
                        break;
                    }
                }
            }
            
            class_1309 owner = tempOwner;
            // A missing or dead owner ends the hook at once, without any cooldown.
            if (owner == null || !owner.method_5805()) {
                hook.cleanup();
                HOOKS.remove(uid);
                continue;
            }

            // The hook flies in its display's world, which the owner may have left.
            class_3218 world = (class_3218) (hook.displayEntity != null ? hook.displayEntity.method_37908() : owner.method_37908());

            hook.ticks++;

            if (hook.phase == HookPhase.FLYING) {
                // Flying phase - hook is traveling through the air
                if (hook.ticks > 120 || hook.pos.field_1351 < world.method_31607() - 10 || hook.pos.method_1022(hook.startPos) > 100) {
                    hook.cleanup();
                    HOOKS.remove(uid);
                    WeaponTuState.setCooldown(uid, WeaponKind.HARPOON_LAUNCHER, now);
                    continue;
                }

                // The drop only starts past 20 blocks, which is about 8 ticks at 2.5 blocks per
                // tick; after that, each tick takes 0.1 off the vertical speed.
                if (hook.pos.method_1022(hook.startPos) > 20) hook.velocity = hook.velocity.method_1023(0, 0.1, 0);
                class_243 newPos = hook.pos;
                class_2680 blockState = null;

                // Points every quarter block along the step are checked in order, and the first
                // whose state fails both checks counts as a hit there.
                int steps = Math.max(1, (int) Math.ceil(hook.velocity.method_1033() * 4.0));
                for (int s = 1; s <= steps; s++) {
                    newPos = hook.pos.method_1019(hook.velocity.method_1021((double) s / steps));
                    blockState = world.method_8320(class_2338.method_49638(newPos));
                    if (!blockState.method_26215() && !blockState.method_51176()) break;
                }
                if (!blockState.method_26215() && !blockState.method_51176()) {
                    // Hit a block - switch to PULLING_PLAYER phase
                    world.method_8396(null, class_2338.method_49638(newPos), class_3417.field_14658, class_3419.field_15245, 1.0f, 1.5f);
                    hook.phase = HookPhase.PULLING_PLAYER;
                    hook.ticks = 0;
                    hook.pos = newPos;
                    // The owner's position is recorded now so the stall check in the pull phase
                    // has a previous position from its first tick.
                    hook.lastPlayerPos = owner.method_19538();
                    
                    // Move display to hit location
                    if (hook.displayEntity != null && hook.displayEntity.method_5805()) {
                        hook.displayEntity.method_24203(newPos.field_1352, newPos.field_1351, newPos.field_1350);
                    }
                    continue;
                }

                // Check for entity collision
                final class_243 to = newPos;
                class_238 hitBox = new class_238(hook.pos, to).method_1014(0.75);
                // The search box reaches 0.75 blocks each way from the step, only entities whose
                // bounding box, grown by 0.75, the step crosses count, and the owner, dead
                // entities and allies are never hooked.
                List<class_1309> entities = world.method_8390(class_1309.class, hitBox, (e) -> e != owner && e.method_5805() && !TeamHandler.areAllies(owner.method_5667(), e.method_5667())
                        && e.method_5829().method_1014(0.75).method_992(hook.pos, to).isPresent());
                
                if (!entities.isEmpty()) {
                    world.method_8396(null, class_2338.method_49638(newPos), class_3417.field_14660, class_3419.field_15248, 1.0f, 1.2f);
                    class_1309 hitEntity = entities.get(0);
                    
                    // Check shield
                    if (EvokerWandHandler.SHIELD_END_TIMES.containsKey(hitEntity.method_5667())) {
                        world.method_8396(null, class_2338.method_49638(newPos), class_3417.field_15150, class_3419.field_15248, 1.0f, 1.5f);
                        class_243 toShooter = owner.method_19538().method_1020(newPos).method_1029();
                        class_243 bouncePos = newPos.method_1019(toShooter.method_1021(2.0));
                        hook.phase = HookPhase.PULLING_PLAYER;
                        hook.ticks = 0;
                        hook.pos = bouncePos;
                        hook.lastPlayerPos = owner.method_19538();
                        if (hook.displayEntity != null && hook.displayEntity.method_5805()) {
                             hook.displayEntity.method_24203(bouncePos.field_1352, bouncePos.field_1351, bouncePos.field_1350);
                        }
                        continue;
                    }
                    
                    // A player owner is credited with the 5 damage through a player-caused source;
                    // other owners use a mob-caused source.
                    hitEntity.method_5643(owner instanceof class_3222 serverPlayer ? world.method_48963().method_48802(serverPlayer) : world.method_48963().method_48812(owner), 5.0f);
                    hook.phase = HookPhase.PULLING_ENTITY;
                    hook.pulledEntity = hitEntity;
                    hook.ticks = 0;
                    // In this phase `lastPlayerPos` tracks the pulled entity, not the owner, and
                    // feeds the same stall check.
                    hook.lastPlayerPos = hitEntity.method_19538();
                    
                    // Update display to follow entity
                    if (hook.displayEntity != null && hook.displayEntity.method_5805()) {
                        hook.displayEntity.method_24203(hitEntity.method_23317(), hitEntity.method_23318() + 1.0, hitEntity.method_23321());
                    }
                    continue;
                }

                hook.pos = newPos;
                hook.updateDisplay();
                world.method_14199(class_2398.field_11205, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.05, 0.05, 0.05, 0.01);

            } else if (hook.phase == HookPhase.PULLING_PLAYER) {
                // Player is being pulled toward the hook location
                if (hook.ticks > MAX_PULL_TICKS) {
                    hook.cleanup();
                    HOOKS.remove(uid);
                    WeaponTuState.setCooldown(uid, WeaponKind.HARPOON_LAUNCHER, now);
                    continue;
                }

                class_243 pPos = owner.method_19538();
                class_243 dir = hook.pos.method_1020(pPos);
                double dist = dir.method_1033();
                
                // Arriving within 2 blocks ends the pull and clears fall distance, so the player
                // takes no fall damage from the speed built up.
                if (dist <= 2.0) {
                    // Player reached the hook location
                    hook.cleanup();
                    HOOKS.remove(uid);
                    WeaponTuState.setCooldown(uid, WeaponKind.HARPOON_LAUNCHER, now);
                    owner.field_6017 = 0.0f;
                    world.method_8396(null, owner.method_24515(), class_3417.field_14627, class_3419.field_15248, 1.0f, 1.5f);
                    continue;
                }

                // Check for getting stuck
                if (hook.lastPlayerPos != null) {
                    double moved = pPos.method_1022(hook.lastPlayerPos);
                    // The first 5 ticks are exempt so the pull can get going. After that, each
                    // tick with less than 0.1 blocks of movement counts toward the limit: for
                    // example, ticks 6 to 9 bring `stuckTicks` to 4, which is over 3, so the hook
                    // lets go; any tick with real movement resets the count.
                    if (moved < 0.1 && hook.ticks > 5) {
                        hook.stuckTicks++;
                        if (hook.stuckTicks > 3) {
                            hook.cleanup();
                            HOOKS.remove(uid);
                            WeaponTuState.setCooldown(uid, WeaponKind.HARPOON_LAUNCHER, now);
                            continue;
                        }
                    } else {
                        hook.stuckTicks = 0;
                    }
                }

                // Pull player toward hook
                dir = dir.method_1029();
                // Speed shrinks as the target gets closer but never goes above 2 blocks per tick:
                // at 10 blocks away it is 2.0, and at 3 blocks it is 1.5. Because the pull ends at
                // 2 blocks, the speed never gets below about 1.
                double speed = Math.min(2.0, dist / 2.0);
                owner.method_18799(dir.method_1021(speed));
                // `field_6037` is set together with the new velocity on every pull tick, both here
                // and for pulled entities.
                owner.field_6037 = true;
                hook.lastPlayerPos = pPos;
                // Fall distance is cleared on every pull tick as well as on arrival, so even a
                // pull cut short by the stall check or the time limit doesn't carry fall damage.
                owner.field_6017 = 0.0f;
                // The effect lasts 10 ticks but is reapplied each tick, so it only stays on while
                // the pull goes on.
                owner.method_6092(new class_1293(class_1294.field_5906, 10, 0, false, false, false));
                
                world.method_14199(class_2398.field_11205, hook.pos.field_1352, hook.pos.field_1351, hook.pos.field_1350, 1, 0.05, 0.05, 0.05, 0.01);

            } else if (hook.phase == HookPhase.PULLING_ENTITY) {
                // Entity is being pulled toward the player
                if (hook.pulledEntity == null || !hook.pulledEntity.method_5805() || hook.ticks > MAX_PULL_TICKS) {
                    hook.cleanup();
                    HOOKS.remove(uid);
                    WeaponTuState.setCooldown(uid, WeaponKind.HARPOON_LAUNCHER, now);
                    continue;
                }

                class_243 pPos = owner.method_19538();
                class_243 ePos = hook.pulledEntity.method_19538();
                class_243 dir = pPos.method_1020(ePos);
                double dist = dir.method_1033();
                
                // The stop distance of 2.5 is a little larger than the player pull's 2.0, which
                // stops the entity just short of its owner.
                if (dist <= 2.5) {
                    // Entity reached the player
                    hook.cleanup();
                    HOOKS.remove(uid);
                    WeaponTuState.setCooldown(uid, WeaponKind.HARPOON_LAUNCHER, now);
                    hook.pulledEntity.field_6017 = 0.0f;
                    world.method_8396(null, owner.method_24515(), class_3417.field_14627, class_3419.field_15248, 1.0f, 1.5f);
                    continue;
                }

                // Check for getting stuck
                if (hook.lastPlayerPos != null) {
                    // Works like the player stall check, but measures how far the entity moved
                    // since the previous tick, so a target pinned against a block releases after
                    // four still ticks.
                    double moved = ePos.method_1022(hook.lastPlayerPos);
                    if (moved < 0.1 && hook.ticks > 5) {
                        hook.stuckTicks++;
                        if (hook.stuckTicks > 3) {
                            hook.cleanup();
                            HOOKS.remove(uid);
                            WeaponTuState.setCooldown(uid, WeaponKind.HARPOON_LAUNCHER, now);
                            continue;
                        }
                    } else {
                        hook.stuckTicks = 0;
                    }
                }

                // Pull entity toward player
                dir = dir.method_1029();
                double speed = Math.min(2.0, dist / 2.0);
                hook.pulledEntity.method_18799(dir.method_1021(speed));
                hook.pulledEntity.field_6037 = true;
                hook.lastPlayerPos = ePos;
                
                // Update display to follow entity
                if (hook.displayEntity != null && hook.displayEntity.method_5805()) {
                    // The display is placed 1 block above the entity's position, the same offset
                    // used when the hook first struck it.
                    hook.displayEntity.method_24203(ePos.field_1352, ePos.field_1351 + 1.0, ePos.field_1350);
                }
            }
        }
    }
}

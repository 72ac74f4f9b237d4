/*
 * Fells a whole tree over several server ticks when a player breaks a log or leaves block with the
 * Lumberjack Axe, then charges the axe's durability in one delayed batch. The BEFORE break
 * listener lets the first block break normally and calls startTreeFelling. That method flood-fills
 * connected logs and nearby leaves, groups them into Y layers and queues a TreeFellingTask in
 * ACTIVE_TASKS. The END_SERVER_TICK listener removes one layer per task every TICKS_PER_Y_LAYER
 * ticks, adds each layer's log count to PENDING_DURABILITY_DAMAGE and restarts a 20-tick
 * DAMAGE_TIMER; when that timer runs out, applyDurabilityDamage charges the sum. IS_CHOPPING is
 * held around each task's own removals so they do not start new fellings.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;

public class LumberjackHandler {
    
    // Max limit of blocks per cut
    private static final int MAX_BLOCKS = 350;
    
    // Time for 1 Y layer (10 ticks = 0.5 seconds)
    private static final int TICKS_PER_Y_LAYER = 10;

    // Set of players currently cutting down trees to prevent reacting again
    private static final Set<UUID> IS_CHOPPING = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Class to store task progress
    public static class TreeFellingTask {
        final UUID playerUuid;
        final class_3218 world;
        /**
         * Layers run from the lowest Y upward, and each layer is sorted nearest-first to the start
         * block; currentLayerIndex points at the next layer to remove.
         */
        final List<List<class_2338>> yLayers;
        int currentLayerIndex = 0;
        /**
         * Counts down once per server tick and starts at TICKS_PER_Y_LAYER, so the first layer
         * goes 10 ticks after the task is queued rather than on the next tick.
         */
        int tickTimer;
        
        public TreeFellingTask(UUID playerUuid, class_3218 world, List<List<class_2338>> yLayers) {
            this.playerUuid = playerUuid;
            this.world = world;
            this.yLayers = yLayers;
            this.tickTimer = TICKS_PER_Y_LAYER;
        }
    }

    /**
     * Copy-on-write, so the tick loop works on a snapshot and an add during iteration cannot
     * throw; finished tasks are removed with one removeAll after the loop.
     */
    private static final List<TreeFellingTask> ACTIVE_TASKS = new CopyOnWriteArrayList<>();

    // Map to store pending durability damage
    private static final Map<UUID, Integer> PENDING_DURABILITY_DAMAGE = new ConcurrentHashMap<>();
    // Map to countdown when to apply damage (applied 1 second after the last chop)
    private static final Map<UUID, Integer> DAMAGE_TIMER = new ConcurrentHashMap<>();

    public static void register() {
        // Listen to the event for breaking 1 solid block (leaves or log)
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Client-side calls and players for whom method_7325 is true pass straight through;
            // every path returns true, so this listener never cancels a break.
            if (world.method_8608() || player.method_7325()) return true;

            if (player instanceof class_3222 serverPlayer) {
                UUID uid = serverPlayer.method_5667();
                if (IS_CHOPPING.contains(uid)) return true; // This break was caused by the mod itself

                class_1799 mainHand = player.method_6047();
                if (!mainHand.method_31574(ModItems.LUMBERJACK_AXE)) return true; // Don't react if not using the Lumberjack Axe

                if (!isTreeBlock(state)) return true; // Only handle if breaking a log or leaves

                class_3218 serverWorld = (class_3218) world;
                
                // Start tree felling algorithm
                startTreeFelling(serverWorld, serverPlayer, pos, state);
                
                // Return true so Minecraft still breaks the first hit normally
                return true;
            }
            return true;
        });

        // Event Tick to process felling and delay durability damage
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // 1. Handle continuous block breaking over time (1 Y layer / 10 ticks)
            if (!ACTIVE_TASKS.isEmpty()) {
                // Tasks that finish this tick are collected here and removed after the loop rather
                // than during it.
                List<TreeFellingTask> finishedTasks = new ArrayList<>();
                
                for (TreeFellingTask task : ACTIVE_TASKS) {
                    // Each task keeps its own timer, so trees started on different ticks advance
                    // out of step; the timer is reset before the layer is processed.
                    task.tickTimer--;
                    if (task.tickTimer <= 0) {
                        task.tickTimer = TICKS_PER_Y_LAYER;
                        
                        if (task.currentLayerIndex < task.yLayers.size()) {
                            List<class_2338> layer = task.yLayers.get(task.currentLayerIndex++);
                            
                            // Looked up by UUID on each layer rather than held in the task, and
                            // passed straight to method_8651.
                            class_3222 player = server.method_3760().method_14602(task.playerUuid);
                            
                            int logsThisLayer = 0;
                            
                            try {
                                // The UUID is added and removed around the whole layer inside
                                // finally, so an exception while removing blocks cannot leave the
                                // player marked and make the listener ignore all their later
                                // breaks.
                                IS_CHOPPING.add(task.playerUuid); // Mark these breaks as caused by the mod
                                for (class_2338 p : layer) {
                                    // Each position is re-read because the world may have changed
                                    // since the search; a block that is gone or replaced by then
                                    // is skipped and not charged.
                                    class_2680 bState = task.world.method_8320(p);
                                    if (isTreeBlock(bState)) {
                                        // Read before removal, since afterwards the position no
                                        // longer holds the log; only logs add durability cost,
                                        // while leaves are free.
                                        boolean isLog = bState.method_26164(class_3481.field_15475);
                                        // Simulate block breaking by the player at the processing position
                                        task.world.method_8651(p, true, player);
                                        if (isLog) logsThisLayer++;
                                    }
                                }
                            } finally {
                                IS_CHOPPING.remove(task.playerUuid);
                            }
                            
                            if (logsThisLayer > 0) {
                                accumulateDurabilityDamage(task.playerUuid, logsThisLayer);
                            }
                        }
                        
                        // A task finishes on the tick its last layer is removed; for example,
                        // three layers go at 10, 20 and 30 ticks after queuing, and the task is
                        // dropped at tick 30.
                        if (task.currentLayerIndex >= task.yLayers.size()) {
                            finishedTasks.add(task);
                        }
                    }
                }
                
                ACTIVE_TASKS.removeAll(finishedTasks);
            }
            
            // 2. Handle durability damage injection 1 second later
            if (DAMAGE_TIMER.isEmpty()) return;
            
            List<UUID> toProcess = new ArrayList<>();
            // Works on a copy so entries can be updated and removed inside the loop. A timer set
            // to 20 reaches 0 on the 20th tick after it was last reset.
            for (Map.Entry<UUID, Integer> entry : new HashMap<>(DAMAGE_TIMER).entrySet()) {
                int timeLeft = entry.getValue() - 1;
                if (timeLeft <= 0) {
                    toProcess.add(entry.getKey());
                    DAMAGE_TIMER.remove(entry.getKey());
                } else {
                    DAMAGE_TIMER.put(entry.getKey(), timeLeft);
                }
            }
            
            for (UUID uuid : toProcess) {
                int pendingDamage = PENDING_DURABILITY_DAMAGE.getOrDefault(uuid, 0);
                // Removed before the checks, so damage owed by a player who is offline, or for
                // whom method_5805 is false, is discarded rather than kept.
                PENDING_DURABILITY_DAMAGE.remove(uuid);
                
                if (pendingDamage <= 0) continue;
                
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player != null && player.method_5805()) {
                    applyDurabilityDamage(player, pendingDamage);
                }
            }
        });
    }

    /**
     * Adds to any damage still pending and restarts the 20-tick countdown. Because a task removes
     * a layer every 10 ticks, the charge lands only after 20 ticks pass with no layer adding logs;
     * for example, layers with 1, 4 and 3 logs are charged as 8 at once.
     */
    private static void accumulateDurabilityDamage(UUID playerUuid, int damage) {
        PENDING_DURABILITY_DAMAGE.put(playerUuid, PENDING_DURABILITY_DAMAGE.getOrDefault(playerUuid, 0) + damage);
        // 20 ticks = 1 second
        DAMAGE_TIMER.put(playerUuid, 20);
    }

    /**
     * Charges the axe in the main hand, else the offhand, else the first inventory slot holding
     * one; when none is found, the pending damage is lost. For an axe found in the inventory, slot
     * stays field_6173, and that is what method_20235 receives.
     */
    private static void applyDurabilityDamage(class_3222 player, int pendingDamage) {
        class_1799 stack = player.method_6047();
        class_1304 slot = class_1304.field_6173;
        
        if (!stack.method_31574(ModItems.LUMBERJACK_AXE)) {
            if (player.method_6079().method_31574(ModItems.LUMBERJACK_AXE)) {
                stack = player.method_6079();
                slot = class_1304.field_6171;
            } else {
                // Search inventory
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 slotStack = player.method_31548().method_5438(i);
                    if (slotStack.method_31574(ModItems.LUMBERJACK_AXE)) {
                        stack = slotStack;
                        break;
                    }
                }
            }
        }
        
        if (stack.method_31574(ModItems.LUMBERJACK_AXE)) {
            // A method_7936 of zero or less falls back to a cap of 250. Damage is clamped to the
            // cap: with cap 250, damage 245 and 12 pending, the new value is 250 rather than 257.
            int maxDmg = stack.method_7936() > 0 ? stack.method_7936() : 250;
            int newDmg = Math.min(maxDmg, stack.method_7919() + pendingDamage);
            stack.method_7974(newDmg);
            
            // Reaching the cap shrinks the stack by one unless method_7337 is true for the player,
            // in which case the axe stays at full damage.
            if (newDmg >= maxDmg && !player.method_7337()) {
                stack.method_7934(1);
                player.method_20235(ModItems.LUMBERJACK_AXE, slot);
            }
            
            // Play sound effect
            class_1937 world = player.method_37908();
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_49174, class_3419.field_15248, 1.2f, 0.85f);
            
            // Both field_7512 and field_7498 get method_7623 after the stack was changed directly
            // rather than through a slot.
            player.field_7512.method_7623();
            player.field_7498.method_7623();
        }
    }

    /**
     * A state counts if it carries either tag: field_15475, which the code treats as logs, or
     * field_15503, which it treats as leaves.
     */
    private static boolean isTreeBlock(class_2680 state) {
        return state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15503);
    }

    /**
     * Breadth-first search over all 26 neighbours. Logs are always followed; leaves are followed
     * only up to a distance of 4 from the last log on the search path, tracked in leafDistance.
     */
    private static void startTreeFelling(class_3218 world, class_3222 player, class_2338 startPos, class_2680 startState) {
        int initialY = startPos.method_10264();
        Queue<class_2338> queue = new ArrayDeque<>();
        Set<class_2338> visited = new HashSet<>();
        Map<class_2338, Integer> leafDistance = new HashMap<>();
        
        queue.add(startPos);
        // The start block is marked visited but never added to a break list, since the player's
        // own break removes it.
        visited.add(startPos);
        
        // A start on leaves gets distance 1, so that search reaches at most three more leaves deep
        // unless it finds a log.
        if (startState.method_26164(class_3481.field_15475)) {
            leafDistance.put(startPos, 0);
        } else {
            // Started from leaves
            leafDistance.put(startPos, 1);
        }
        
        int maxLimit = MAX_BLOCKS;
        
        class_1799 mainHand = player.method_6047();
        // Unless method_7337 is true, the cap drops to 10 blocks per remaining durability point;
        // for example, max 250 and damage 230 leave 20, so at most 200 blocks are searched instead
        // of 350.
        if (!player.method_7337() && mainHand.method_31574(ModItems.LUMBERJACK_AXE)) {
            // Calculate remaining durability of the tool
            int remainingDurability = mainHand.method_7936() - mainHand.method_7919();
            if (remainingDurability <= 0) return; // Tool is used up, don't fell
            maxLimit = Math.min(maxLimit, remainingDurability * 10); // 1 durability = 10 blocks
        }

        List<class_2338> logsToBreak = new ArrayList<>();
        List<class_2338> leavesToBreak = new ArrayList<>();

        // Start searching and building queue
        while (!queue.isEmpty() && (logsToBreak.size() + leavesToBreak.size()) < maxLimit) {
            class_2338 current = queue.poll();
            int currentDist = leafDistance.getOrDefault(current, 0);
            
            // Check the 26 neighbors (3x3x3 cube minus center)
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        
                        class_2338 neighbor = current.method_10069(dx, dy, dz);
                        
                        // Strict limits:
                        // 1. Don't cut down if Y < Initial tree Y (digging the base is forbidden)
                        // 2. Horizontal spread limit X, Z: max 10 blocks from the start
                        // 3. Max height Y: 50 blocks above the start
                        if (neighbor.method_10264() < initialY) continue;
                        // Bounds are measured from the start block, not the current one: 10 each
                        // way in X and Z and 50 up; nothing below the start Y is searched, so logs
                        // below the broken block stay.
                        if (Math.abs(neighbor.method_10263() - startPos.method_10263()) > 10 || 
                            Math.abs(neighbor.method_10260() - startPos.method_10260()) > 10) continue;
                        if (neighbor.method_10264() - initialY > 50) continue;
                        
                        if (visited.contains(neighbor)) continue;
                        
                        class_2680 nState = world.method_8320(neighbor);
                        // A log resets the distance to 0. Leaves refused because the distance is 4
                        // are not marked visited, so they can still be reached later from a log.
                        if (nState.method_26164(class_3481.field_15475)) {
                            visited.add(neighbor);
                            leafDistance.put(neighbor, 0);
                            queue.add(neighbor);
                            logsToBreak.add(neighbor);
                        } else if (nState.method_26164(class_3481.field_15503) && currentDist < 4) {
                            visited.add(neighbor);
                            leafDistance.put(neighbor, currentDist + 1);
                            queue.add(neighbor);
                            leavesToBreak.add(neighbor);
                        }
                    }
                }
            }
        }

        // A hand-broken log costs 1 up front. A start on leaves costs 1 only when leaves but no
        // logs are found, and nothing when the search finds nothing; logs removed later are
        // charged per layer in the tick handler.
        if (startState.method_26164(class_3481.field_15475)) {
            accumulateDurabilityDamage(player.method_5667(), 1); // Cost of the log broken by hand
        } else if (logsToBreak.isEmpty() && !leavesToBreak.isEmpty()) {
            accumulateDurabilityDamage(player.method_5667(), 1); // Minimum cost
        }

        List<class_2338> allBlocksToBreak = new ArrayList<>(logsToBreak.size() + leavesToBreak.size());
        allBlocksToBreak.addAll(logsToBreak);
        allBlocksToBreak.addAll(leavesToBreak);
        
        // Nothing is queued when the search found no other block, though a lone log has still been
        // charged 1 above.
        if (allBlocksToBreak.isEmpty()) return;

        // Sort by layer Y from bottom to top
        Map<Integer, List<class_2338>> blocksByY = new TreeMap<>();
        for (class_2338 p : allBlocksToBreak) {
            blocksByY.computeIfAbsent(p.method_10264(), k -> new ArrayList<>()).add(p);
        }
        
        // Sort blocks in the same Y layer by distance to the starting position.
        for (List<class_2338> list : blocksByY.values()) {
            // Within each layer, method_10262 to startPos orders removal, so the blocks nearest
            // the start go first.
            list.sort(Comparator.comparingDouble(pos -> pos.method_10262(startPos)));
        }

        // Only Y levels that have blocks become layers, so a level with nothing to break never
        // costs an empty 10-tick step.
        List<List<class_2338>> layers = new ArrayList<>(blocksByY.values());
        ACTIVE_TASKS.add(new TreeFellingTask(player.method_5667(), world, layers));
    }
}

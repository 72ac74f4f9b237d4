/*
 * Tracks which mobs each player has hypnotized and runs them as pets. ALLY_MAP maps an owner UUID
 * to a list of mob UUIDs and starts empty until loadFromDisk copies the saved map in. use fires a
 * 15-block beam from the player's eyes and picks the nearest hit mob, which it then heals, refuses
 * or tames after checking team-wide limits. A successful taming changes the mob's goals, health
 * and team and saves the map. onOwnerAttack and onOwnerHurt point the owner's pets at a non-allied
 * entity, while tickCleanupGlobal sweeps every owner to drop dead pets, restore goals, teleport
 * strays and keep class_7260 pets off allies.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.entity.goal.AllyMeleeAttackGoal;
import net.dallavio.weapontu.mixin.MobEntityAccessor;
import net.dallavio.weapontu.util.TeleportUtil;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1355;
import net.minecraft.class_1548;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3483;
import net.minecraft.class_3902;
import net.minecraft.class_4140;
import net.minecraft.class_5134;
import net.minecraft.class_7260;
import net.minecraft.class_7261;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only holder whose state lives in the two static maps, shared by every world on the
 * server.
 */
public final class HypnosisHandler {
    /**
     * Private so the class is never instantiated.
     */
    private HypnosisHandler() {
    }

    /**
     * Owner UUID to that owner's pet UUIDs. The map is concurrent, but each value is a plain
     * ArrayList that use, getMobCount and tickCleanupGlobal change in place. A mob ends up under
     * at most one owner, because use only tames a mob for which getOwnerId returns null.
     */
    private static final Map<UUID, List<UUID>> ALLY_MAP = new ConcurrentHashMap<>();
    /**
     * Per-mob server tick of the last failed teleport in tickCleanupGlobal. A success removes the
     * entry, and a missing entry reads as 0, so the next attempt may run at once.
     */
    private static final Map<UUID, Long> LAST_TP_ATTEMPT = new ConcurrentHashMap<>();

    // Max pets per player/team
    private static final int MAX_ALLIES = 10;

    /**
     * Scans every owner's list, so the cost grows with the total number of pets. It also returns
     * true for a mob that is dead or unloaded but not yet pruned.
     */
    public static boolean isHypnotized(UUID uid) {
        for (List<UUID> allies : ALLY_MAP.values()) {
            if (allies.contains(uid))
                return true;
        }
        return false;
    }

    /**
     * Returns the first owner, in map iteration order, whose list contains mobId, or null when no
     * list does.
     */
    public static UUID getOwnerId(UUID mobId) {
        for (Map.Entry<UUID, List<UUID>> entry : ALLY_MAP.entrySet()) {
            if (entry.getValue().contains(mobId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Resolves each pet in sw only, skips missing or dead ones and lowercases their type names.
     * Names shared by several pets get a running suffix in list order: pets zombie, skeleton,
     * zombie give zombie_1, skeleton, zombie_2.
     */
    public static List<String> getTamedMobNamesFormatted(class_3218 sw, UUID ownerId) {
        List<UUID> allyIds = ALLY_MAP.get(ownerId);
        if (allyIds == null || allyIds.isEmpty())
            return Collections.emptyList();

        List<class_1297> entities = new ArrayList<>();
        for (UUID mid : allyIds) {
            class_1297 e = sw.method_14190(mid);
            if (e != null && e.method_5805()) {
                entities.add(e);
            }
        }

        if (entities.isEmpty())
            return Collections.emptyList();

        Map<String, Integer> totalCounts = new HashMap<>();
        for (class_1297 e : entities) {
            String name = e.method_5864().method_5897().getString().toLowerCase();
            totalCounts.put(name, totalCounts.getOrDefault(name, 0) + 1);
        }

        Map<String, Integer> currentCounts = new HashMap<>();
        List<String> result = new ArrayList<>();
        for (class_1297 e : entities) {
            String name = e.method_5864().method_5897().getString().toLowerCase();
            // totalCounts decides whether any suffix is used, so a name seen only once stays bare
            // instead of becoming name_1.
            if (totalCounts.get(name) > 1) {
                int count = currentCounts.getOrDefault(name, 0) + 1;
                currentCounts.put(name, count);
                result.add(name + "_" + count);
            } else {
                result.add(name);
            }
        }

        return result;
    }

    /**
     * Replaces the saved ally map wholesale with a copy of each live list. Owners no longer in
     * ALLY_MAP vanish from the save, and later in-memory edits do not reach the saved lists. sw is
     * used only to reach its server.
     */
    public static void saveToDisk(class_3218 sw) {
        WeaponTuSavedData state = WeaponTuSavedData.getServerState(sw.method_8503());
        state.getSavedAllies().clear();
        for (Map.Entry<UUID, List<UUID>> entry : ALLY_MAP.entrySet()) {
            state.getSavedAllies().put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        state.method_80();
    }

    /**
     * Clears ALLY_MAP and refills it with copies of the saved lists, so the live map and the saved
     * data never share a list object.
     */
    public static void loadFromDisk(MinecraftServer server) {
        WeaponTuSavedData state = WeaponTuSavedData.getServerState(server);
        ALLY_MAP.clear();
        for (Map.Entry<UUID, List<UUID>> entry : state.getSavedAllies().entrySet()) {
            ALLY_MAP.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    // ── Shoot a beam to attempt hypnosis ──────────────────────────────────
    public static void use(class_3222 player) {
        // Only a class_3218 world proceeds; any other world returns with no effect.
        if (!(player.method_37908() instanceof class_3218 sw))
            return;

        UUID uid = player.method_5667();

        // 1. Tìm mục tiêu (Raycast)
        class_243 look = player.method_5828(1.0F);
        class_243 start = player.method_33571();
        // end lies 15 units along the look vector from the eye position, and raycastMob tests
        // entity boxes against the segment from start to end.
        class_243 end = start.method_1019(look.method_1021(15.0));

        // Draws a particle every 0.5 from 0 to 15 inclusive, which is 31 points, whether or not
        // anything is hit.
        for (double d = 0; d <= 15.0; d += 0.5) {
            class_243 p = start.method_1019(look.method_1021(d));
            sw.method_14199(class_2398.field_11207, p.field_1352, p.field_1351, p.field_1350, 1, 0, 0, 0, 0);
        }

        class_1309 target = raycastMob(sw, player, start, end);

        // 2. Thực thi logic
        if (target == null) {
            player.method_7353(class_2561.method_43471("message.weapontu.hypnosishandler.67"), true);
            return;
        }

        // 3. Logic cốt lõi về Team/Already Tamed
        // Get player's pets
        List<UUID> myAllies = ALLY_MAP.computeIfAbsent(uid, k -> new ArrayList<>());
        // Prunes the caller's list against sw only, dropping an id whose mob is loaded in this
        // world but not alive; unloaded mobs and mobs in other worlds stay listed. The pruning is
        // saved only if this call ends in a successful taming, and computeIfAbsent above leaves an
        // empty list for a caller with no pets.
        myAllies.removeIf(mid -> sw.method_14190(mid) != null && !sw.method_14190(mid).method_5805());

        // 4. Get teammates' pets
        List<UUID> teamAllies = new ArrayList<>(myAllies);
        // teamAllies starts as a copy of the caller's pets and gains each teammate's pruned list.
        // The caller's own id is skipped so its pets are never counted twice.
        for (UUID memberId : TeamHandler.getTeamMembers(uid)) {
            if (memberId.equals(uid))
                continue;
            List<UUID> allyMobs = ALLY_MAP.computeIfAbsent(memberId, k -> new ArrayList<>());
            allyMobs.removeIf(mid -> sw.method_14190(mid) != null && !sw.method_14190(mid).method_5805());
            teamAllies.addAll(allyMobs);
        }

        // 5. Check if mob is tamed by someone else who is NOT in my team
        UUID existingOwner = getOwnerId(target.method_5667());
        // A mob owned by someone outside the caller's team is refused, while an owned mob that is
        // a live team pet falls through to the heal branch below.
        if (existingOwner != null && !teamAllies.contains(target.method_5667())) {
            player.method_7353(class_2561.method_43471("message.weapontu.hypnosis.already_tamed"), true);
            return;
        }

        // 6. Check if mob is already tamed by THE TEAM
        if (teamAllies.contains(target.method_5667())) {
            // Đã thuần hóa là đồng đội: hồi máu và báo lượng máu
            target.method_6025(20.0f);
            // Runs after the 20-point method_6025 call, so the values reported next already
            // include it.
            sw.method_8396(null, target.method_24515(), class_3417.field_14709, class_3419.field_15248, 0.5f,
                    1.5f);
            // Formats method_6032 and method_6063 to one decimal with Locale.US, so the separator
            // is always a dot, e.g. 35.0 and 60.0.
            player.method_7353(class_2561.method_43469("message.weapontu.hypnosishandler.68",
                    String.format(Locale.US, "%.1f", target.method_6032()),
                    String.format(Locale.US, "%.1f", target.method_6063())), true);
            return;
        }

        // 7. Check Team Pet Limit (max 10)
        if (teamAllies.size() >= MAX_ALLIES) {
            // The limit counts every live pet of the whole team, the caller's included, so once
            // the team holds 10, nobody on it can tame another.
            player.method_7353(class_2561.method_43471("message.weapontu.hypnosis.team_max_pets"), true);
            return;
        }

        // 8. Check Warden Limit (max 1 per team)
        if (target instanceof class_7260) {
            // Counts class_7260 pets that resolve in sw; one is enough to refuse a second for the
            // whole team.
            long wardenCount = teamAllies.stream()
                    .filter(id -> sw.method_14190(id) instanceof class_7260)
                    .count();
            if (wardenCount >= 1) {
                player.method_7353(class_2561.method_43471("message.weapontu.hypnosis.team_max_warden"), true);
                return;
            }
        }

        // 9. Thành công - Thuần hóa
        if (target instanceof class_1308 mob) {
            mob.method_5980(null); // Clear current AI target to reset aggro

            // The id goes into the caller's own list, not a teammate's, so getOwnerId will report
            // the caller as the owner.
            myAllies.add(target.method_5667());
            mob.method_5971();
            mob.method_5780("Hypnotized");
            if (mob instanceof class_7260 warden) {
                // Mark as Tamed Warden (Custom Concept)
                warden.method_5780("TamedWarden");

                // Clear only the most dangerous and attacking sensing memories
                warden.method_18868().method_18875(class_4140.field_22355);
                warden.method_18868().method_18875(class_4140.field_38108);
                warden.method_18868().method_18875(class_4140.field_22333);
                warden.method_18868().method_18875(class_4140.field_30243);
                warden.method_18868().method_18875(class_4140.field_38109);

                // Update the warden's state for its new owner
                warden.method_42211(player);
                warden.method_42216().method_42178(player);

                // Refresh this brain memory for 1200 ticks
                warden.method_18868().method_24525(class_4140.field_38103, class_3902.field_17274, 1200L);

                class_7261.method_42228(warden);
            }

            // class_1314 mobs other than class_1548 get an AllyMeleeAttackGoal at priority 2.
            // tickCleanupGlobal re-adds the goal with the same priority and arguments whenever it
            // is missing.
            if (mob instanceof class_1314 pathMob && !(mob instanceof class_1548)) {
                class_1355 goalSelector = ((MobEntityAccessor) mob).getGoalSelector();
                goalSelector.method_6277(2, new AllyMeleeAttackGoal(pathMob, 1.2, 6.0f));
            }

            // Tăng HP vĩnh viễn thêm 20 trái tim (+40 máu)
            class_1324 hpAttr = mob.method_5996(class_5134.field_23716);
            // Adds 40 to the attribute's base value, e.g. 20 becomes 60. Nothing in this class
            // subtracts it again, even after the mob leaves the list.
            if (hpAttr != null) {
                hpAttr.method_6192(hpAttr.method_6201() + 40.0D);
            }

            // Undead and other mobs get different one-tick effects
            boolean isUndead = mob.method_5864().method_20210(class_3483.field_46232);
            // The type tag check picks which effect is applied; either one is built with duration
            // 1, amplifier 199 and both flags false.
            if (isUndead) {
                mob.method_6092(new class_1293(class_1294.field_5921, 1, 199, false, false));
            } else {
                mob.method_6092(new class_1293(class_1294.field_5915, 1, 199, false, false));
            }

            // Add to player team
            String teamName = TeamHandler.getOrSetupPlayerTeam(player);
            // Puts the target, keyed by its method_5820 string, into the team that method_1153
            // finds for the name TeamHandler returned for the player.
            sw.method_8503().method_3845().method_1172(target.method_5820(),
                    sw.method_8503().method_3845().method_1153(teamName));

            sw.method_8396(null, target.method_24515(), class_3417.field_14627, class_3419.field_15248, 1.0f,
                    0.7f);
            player.method_7353(
                    class_2561.method_43469("message.weapontu.hypnosis.success",
                            target.method_5864().method_5897().getString()),
                    true);

            // Saving here persists both the new pet and the pruning done above.
            saveToDisk(sw);
        }
    }

    /**
     * Collects living entities within 15 of the player's box for which method_31747 is false and
     * whose method_5752 set lacks juggernaut_bot. Each box is grown by 1 on every side before the
     * segment test, so near misses still count. The hit with the smallest method_1025 value from
     * start wins, and the result is null when the segment misses every box.
     */
    private static class_1309 raycastMob(class_3218 sw, class_3222 player, class_243 start, class_243 end) {
        class_1309 closest = null;
        double closestDist = Double.MAX_VALUE;

        List<class_1309> entities = sw.method_8390(
                class_1309.class,
                player.method_5829().method_1014(15.0),
                e -> !e.method_31747() && !e.method_5752().contains("juggernaut_bot"));

        for (class_1309 e : entities) {
            class_238 box = e.method_5829().method_1014(1.0);
            Optional<class_243> result = box.method_992(start, end);
            if (result.isPresent()) {
                double d = start.method_1025(result.get());
                if (d < closestDist) {
                    closestDist = d;
                    closest = e;
                }
            }
        }
        return closest;
    }

    /**
     * Redirects only this player's own pets, not teammates' pets, and only those that are live and
     * resolvable in the player's world. Null, dead or allied targets are ignored. A class_7260 pet
     * additionally gets method_43274, method_42212 with 150 and true, and class_7261.method_42228.
     */
    public static void onOwnerAttack(class_3222 player, class_1309 target) {
        if (!(player.method_37908() instanceof class_3218 sw))
            return;
        if (target == null || !target.method_5805() || TeamHandler.areAllies(player, target))
            return;

        List<UUID> allies = ALLY_MAP.get(player.method_5667());
        if (allies == null)
            return;

        for (UUID mid : allies) {
            if (sw.method_14190(mid) instanceof class_1308 mob && mob.method_5805()) {
                mob.method_5980(target);
                if (mob instanceof class_7260 warden) {
                    warden.method_43274(target);
                    warden.method_42212(target, 150, true);
                    class_7261.method_42228(warden);
                }
            }
        }
    }

    /**
     * Mirrors onOwnerAttack, with the entity that hurt the player as the target. The same filters
     * apply, so an allied attacker never turns the pets against itself.
     */
    public static void onOwnerHurt(class_3222 player, class_1309 attacker) {
        if (!(player.method_37908() instanceof class_3218 sw))
            return;
        if (attacker == null || !attacker.method_5805() || TeamHandler.areAllies(player, attacker))
            return;

        List<UUID> allies = ALLY_MAP.get(player.method_5667());
        if (allies == null)
            return;

        for (UUID mid : allies) {
            if (sw.method_14190(mid) instanceof class_1308 mob && mob.method_5805()) {
                mob.method_5980(attacker);
                if (mob instanceof class_7260 warden) {
                    warden.method_43274(attacker);
                    warden.method_42212(attacker, 150, true);
                    class_7261.method_42228(warden);
                }
            }
        }
    }

    /**
     * The removeIf predicate both decides removal and performs per-pet upkeep, returning true only
     * for a pet that is loaded but not alive. Unloaded pets stay listed and receive no upkeep
     * until they load again.
     */
    public static void tickCleanupGlobal(MinecraftServer server) {
        boolean anyModified = false;

        for (Map.Entry<UUID, List<UUID>> entry : ALLY_MAP.entrySet()) {
            UUID ownerUuid = entry.getKey();
            List<UUID> allies = entry.getValue();

            // Null when the owner is offline, which skips following and the owner update below.
            class_3222 onlineOwner = server.method_3760().method_14602(ownerUuid);

            // Remove dead allies, keep unloaded ones
            boolean modified = allies.removeIf(mid -> {
                // Find the mob (could be in any world)
                class_1297 entity = null;
                class_3218 sw = null;
                // The first world that knows the id wins, and sw remembers that world for the
                // nearby-ally scan later.
                for (class_3218 world : server.method_3738()) {
                    entity = world.method_14190(mid);
                    if (entity != null) {
                        sw = world;
                        break;
                    }
                }

                if (entity == null)
                    return false; // Not loaded, don't remove yet

                if (!entity.method_5805()) {
                    return true; // Dead/Removed -> remove from list
                }

                if (!(entity instanceof class_1308 mob))
                    return false;

                // PathAware Goal (Only add if missing)
                if (mob instanceof class_1314 pathMob && !(mob instanceof class_1548)) {
                    class_1355 goalSelector = ((MobEntityAccessor) mob).getGoalSelector();
                    // Checks existing goals by type, so repeated sweeps never stack duplicate
                    // AllyMeleeAttackGoal instances.
                    boolean hasAllyGoal = goalSelector.method_35115().stream()
                            .anyMatch(g -> g.method_19058() instanceof AllyMeleeAttackGoal);
                    if (!hasAllyGoal) {
                        goalSelector.method_6277(2, new AllyMeleeAttackGoal(pathMob, 1.2, 6.0f));
                    }
                }

                // 1. Follow Logic (Owner exists and is online)
                if (onlineOwner != null) {
                    boolean tooFar = false;
                    class_3218 ownerWorld = (class_3218) onlineOwner.method_37908();

                    // Tính toán khoảng cách 2D (bỏ qua trục Y)
                    double dX = mob.method_23317() - onlineOwner.method_23317();
                    double dZ = mob.method_23321() - onlineOwner.method_23321();
                    // Kept squared so it compares with 400 (20 squared) without a square root.
                    double horizontalDistanceSq = (dX * dX) + (dZ * dZ);

                    // Kiểm tra xem chủ nhân có đang bay/rơi tự do không
                    boolean isOwnerInAir = !onlineOwner.method_24828()
                            || ownerWorld.method_8320(onlineOwner.method_24515().method_10074()).method_26215();

                    // Nếu đang bay tự do -> Chỉ tính khoảng cách 2D (tránh kẹt khi chênh lệch Y).
                    // Nếu đang trên mặt đất -> Tính khoảng cách 3D bình thường.
                    if (isOwnerInAir) {
                        // With the owner 30 above the pet but 10 across, the horizontal value is
                        // 100, under 400, so no teleport happens. A grounded owner instead uses
                        // method_5858, which also counts the vertical gap.
                        tooFar = horizontalDistanceSq > 400.0; // ~20 Blocks khoảng cách ngang
                    } else {
                        tooFar = mob.method_5858(onlineOwner) > 400.0; // ~20 Blocks khoảng cách 3D
                    }

                    // Teleport if in different world or too far
                    if (mob.method_37908() != ownerWorld || tooFar) {
                        long now = server.method_3780();
                        long lastAttempt = LAST_TP_ATTEMPT.getOrDefault(mob.method_5667(), 0L);

                        // The cooldown applies only after failures: a failed try at tick 1000
                        // blocks retries until tick 1100, and a success removes the entry.
                        if (now - lastAttempt >= 100) { // 100 ticks = 5 seconds
                            boolean success = TeleportUtil.tryTeleportToOwner(mob, ownerWorld,
                                    onlineOwner, 4, 2);
                            if (!success) {
                                LAST_TP_ATTEMPT.put(mob.method_5667(), now);
                            } else {
                                LAST_TP_ATTEMPT.remove(mob.method_5667());
                            }
                        }
                    }
                }

                // Warden Specific: redirection and State Restoration
                if (mob instanceof class_7260 warden) {
                    // 1. Refresh this brain memory for 1200 ticks
                    warden.method_18868().method_24525(class_4140.field_38103,
                            class_3902.field_17274, 1200L);

                    // 2. Clear aggro/threats if they target allies or owner
                    var targetOpt = warden.method_18868().method_46873(class_4140.field_22355);
                    // If the brain target is an ally according to TeamHandler, both target
                    // memories are erased, method_42211 is called with that ally and the mob
                    // target is cleared.
                    class_1309 brainTarget = targetOpt.orElse(null);
                    if (brainTarget != null && TeamHandler.areAllies(warden, brainTarget)) {
                        warden.method_18868()
                                .method_18875(class_4140.field_22355);
                        warden.method_18868()
                                .method_18875(class_4140.field_22333);
                        warden.method_42211(brainTarget);
                        warden.method_5980(null);
                        class_7261.method_42228(warden);
                    }

                    // Same handling for the second memory, except that the mob target is left as
                    // it is.
                    var roarOpt = warden.method_18868().method_46873(class_4140.field_38108);
                    class_1309 roarTarget = roarOpt.orElse(null);
                    if (roarTarget != null && TeamHandler.areAllies(warden, roarTarget)) {
                        warden.method_18868()
                                .method_18875(class_4140.field_38108);
                        warden.method_18868()
                                .method_18875(class_4140.field_22333);
                        warden.method_42211(roarTarget);
                        class_7261.method_42228(warden);
                    }

                    // 3. Update the warden's state for the owner and all online teammates
                    if (onlineOwner != null) {
                        // method_42211 is applied to the owner and to each online teammate.
                        // Teammates come from ownerUuid, so they are covered even while the owner
                        // is offline.
                        warden.method_42211(onlineOwner);
                    }

                    for (UUID memberId : TeamHandler.getTeamMembers(ownerUuid)) {
                        class_3222 teammate = server.method_3760().method_14602(memberId);
                        if (teammate != null) {
                            warden.method_42211(teammate);
                        }
                    }

                    // Same for nearby allies (pets/players)
                    if (sw != null) {
                        // Scans 20 around the pet in the world where it was found for live
                        // entities TeamHandler calls allies, excluding the pet itself.
                        List<class_1309> nearbyAllies = sw.method_8390(class_1309.class,
                                warden.method_5829().method_1014(20.0),
                                e -> e.method_5805() && e != warden && TeamHandler.areAllies(warden, e));
                        for (class_1309 ally : nearbyAllies) {
                            warden.method_42211(ally);
                        }
                    }

                    // 4. Keep anger on the current target if it is not an ally
                    class_1309 curTarget = warden.method_5968();
                    // A live, non-allied target gets method_42212 with 50 and false on every
                    // sweep.
                    if (curTarget != null && curTarget.method_5805()
                            && !TeamHandler.areAllies(warden, curTarget)) {
                        warden.method_42212(curTarget, 50, false);
                    }
                }

                // AI Consistency: CRITICAL friendly fire prevention
                class_1309 target = mob.method_5968();
                // Applies to every loaded live pet after the upkeep above. A target that
                // TeamHandler calls an ally is cleared, and class_7260 pets also lose both target
                // memories.
                if (target != null && TeamHandler.areAllies(mob, target)) {
                    mob.method_5980(null);
                    if (mob instanceof class_7260 warden) {
                        warden.method_18868().method_18875(class_4140.field_22355);
                        warden.method_18868().method_18875(class_4140.field_38108);
                        warden.method_42211(target);
                        class_7261.method_42228(warden);
                    }
                }

                return false; // Keep in list
            });

            // Only removals count here; goal, teleport and brain changes never trigger a save.
            if (modified)
                anyModified = true;
        }

        if (anyModified) {
            // Save once for the whole map
            class_3218 anyWorld = server.method_3738().iterator().next();
            // saveToDisk uses the world only to reach the server, so the first world is enough,
            // and the map is saved once per sweep.
            saveToDisk(anyWorld);
        }
    }

    /**
     * Prunes the list against sw the same way use does, then returns its size. The pruning stays
     * in memory until the next saveToDisk.
     */
    public static int getMobCount(class_3218 sw, UUID playerUuid) {
        List<UUID> allies = ALLY_MAP.get(playerUuid);
        if (allies == null)
            return 0;
        allies.removeIf(mid -> sw.method_14190(mid) != null && !sw.method_14190(mid).method_5805());
        return allies.size();
    }

    /**
     * Counts live class_7260 pets resolvable in sw without pruning the list, and returns 0 for a
     * player with no entry.
     */
    public static int getWardenCount(class_3218 sw, UUID playerUuid) {
        List<UUID> allies = ALLY_MAP.get(playerUuid);
        if (allies == null)
            return 0;
        return (int) allies.stream()
                .filter(mid -> {
                    class_1297 e = sw.method_14190(mid);
                    return (e instanceof class_7260) && e.method_5805();
                })
                .count();
    }

}

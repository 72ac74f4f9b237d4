/*
 * Fires a row of five shrunken pufferfish from a living entity, moves them in a straight line
 * every server tick, and lets them land as lasting allies of the shooter. use spaces the spawn
 * points, and fireOne spawns, tags, scales and registers each fish in FLYING. tick must run every
 * server tick: it moves the registered fish, poisons what they touch and calls land once they
 * stop. PF_OWNER and ALLIES are filled in joinAllyTeam; isImmuneToCannonAlly uses them to spare
 * the owner and teammates, and retarget uses them to point every fish at the owner's foe.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1454;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * Logic của Pufferfish Cannon.
 *
 * Bắn 5 cá nóc MINI dàn hàng ngang, cách nhau 0.5 block, bay thẳng tối đa
 * 25 block. Trúng entity thì gây Poison; chạm tường/entity hoặc hết quãng bay
 * thì hạ cánh.
 */
public final class PufferfishCannonHandler {
    private PufferfishCannonHandler() {}

    /** Quãng bay tối đa: 25 block. */
    private static final double FLIGHT_DISTANCE = 25.0;

    /** Quãng di chuyển mỗi tick (block). */
    private static final double FLIGHT_SPEED = 1.4;

    /** Command tag đánh dấu cá nóc đồng minh. */
    private static final String ALLY_TAG = "pufferfish_cannon_ally";

    /** Số lượng cá nóc bắn mỗi lần click phải. */
    private static final int SHOT_COUNT = 5;
    private static final double SHOT_SPREAD_WIDTH = 2.0;

    /** Scale amount cho mini pufferfish. */
    private static final double MINI_SCALE_DELTA = -0.65;
    /** ID modifier scale riêng cho cá nóc mini. */
    private static final class_2960 MINI_SCALE_MOD_ID = class_2960.method_60655("weapontu", "pufferfish_cannon_mini_scale");

    /** Trạng thái bay cho từng cá nóc đang bay. */
    private static class Flight {
        /**
         * Spawn point of the fish; tick measures straight-line distance from here, not the length
         * of the path it flew.
         */
        final class_243 origin;
        /**
         * Unit look vector taken at firing time; every step moves exactly FLIGHT_SPEED along it
         * unless a block cuts the move short.
         */
        final class_243 direction;
        /**
         * Kept so land can find the owner and message them even after FLYING no longer holds the
         * entry.
         */
        final UUID ownerId;
        Flight(class_243 o, class_243 d, UUID ownerId) { this.origin = o; this.direction = d; this.ownerId = ownerId; }
    }

    /**
     * Keyed by the fish's entity UUID; an entry stays until the fish lands, dies or can no longer
     * be found in any server world.
     */
    private static final Map<UUID, Flight> FLYING      = new ConcurrentHashMap<>();

    /** Map: owner UUID → list of ally pufferfish UUIDs (for AI targeting). */
    private static final Map<UUID, List<UUID>> ALLIES = new ConcurrentHashMap<>();

    /** Map: pufferfish entity UUID → owner UUID. */
    private static final Map<UUID, UUID> PF_OWNER = new ConcurrentHashMap<>();

    /**
     * Xử lý khi bắn cá nóc – bắn 5 cá nóc dàn hàng ngang.
     */
    public static void use(class_1309 user, long now) {
        // Players go through the player overload of the cooldown check, other entities through
        // their UUID; both record the cooldown at the same time, so a shot within the cooldown
        // returns before anything spawns.
        if (user instanceof class_3222 sp) {
            if (WeaponTuState.isOnCooldown(sp,
                    WeaponKind.PUFFERFISH_CANNON, now)) return;
            WeaponTuState.setCooldown(sp.method_5667(),
                    WeaponKind.PUFFERFISH_CANNON, now);
        } else {
            if (WeaponTuState.isOnCooldown(user.method_5667(),
                    WeaponKind.PUFFERFISH_CANNON, now)) return;
            WeaponTuState.setCooldown(user.method_5667(),
                    WeaponKind.PUFFERFISH_CANNON, now);
        }
        // Only a server world can spawn entities, so client-side calls stop here, after the
        // cooldown has already been recorded.
        if (!(user.method_37908() instanceof class_3218 world)) return;

        // Normalised so FLIGHT_SPEED and the 0.8 forward offset are measured in blocks.
        class_243 look = user instanceof class_1657 p
                ? p.method_5828(1.0f).method_1029()
                : user.method_5828(1.0f).method_1029();

        // Vị trí gốc = mắt + dịch ra phía trước tạo khoảng an toàn.
        class_243 basePos = user.method_33571().method_1019(look.method_1021(0.8));

        // Tạo hướng ngang (vuông góc với look, trong mặt phẳng XZ) để dàn 5 khe.
        class_243 horizLook = new class_243(look.field_1352, 0, look.field_1350);
        // When looking almost straight up or down, the horizontal part has a squared length under
        // 0.0001 and cannot be normalised, so a fixed X axis is used instead.
        class_243 right = horizLook.method_1027() < 0.0001
                ? new class_243(1, 0, 0)
                : horizLook.method_1029();
        // Rotates the horizontal direction 90 degrees in XZ as (-z, 0, x); for example, facing (0,
        // 0, 1) gives (-1, 0, 0), so the row spreads sideways to the aim whatever the pitch.
        right = new class_243(-right.field_1350, 0, right.field_1352); // vuông góc với horizontal look

        double step = 0.5;
        for (int i = 0; i < SHOT_COUNT; i++) {
            // With five shots the centre index is 2.0, so the offsets are -1.0, -0.5, 0, 0.5 and
            // 1.0 blocks, a 2-block row centred on the aim line.
            double offset = (i - (SHOT_COUNT - 1) / 2.0) * step; // -2, -1, 0, 1, 2 nhân step
            class_243 spawnPos = basePos.method_1019(right.method_1021(offset));
            // Every fish gets the same look vector, so the row flies parallel rather than fanning
            // out.
            fireOne(world, user, spawnPos, look);
        }

        // Play sound chung 1 lần.
        world.method_8396(null, user.method_24515(), class_3417.field_14888, class_3419.field_15248, 1.0f, 0.8f);
        world.method_8396(null, user.method_24515(), class_3417.field_28293, class_3419.field_15248, 1.0f, 1.0f);

        // Only server players get the action-bar notice with the shot count.
        if (user instanceof class_3222 sp2) {
            sp2.method_7353(class_2561.method_43469(
                    "message.weapontu.pufferfish_cannon.shot", SHOT_COUNT), true);
        }
    }

    /** Bắn 1 cá nóc MINI tại vị trí chỉ định. */
    private static void fireOne(class_3218 world, class_1309 user, class_243 spawnPos, class_243 look) {
        // The ally tag is added before the entity joins the world, so isCannonAlly already holds
        // on the fish's first tick.
        class_1454 pufferfish = new class_1454(class_1299.field_6062, world);
        pufferfish.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, user.method_5791(), 0.0f);
        // Tag đồng minh.
        pufferfish.method_5780(ALLY_TAG);
        pufferfish.method_5971();
        // No AI, no gravity – cá nóc bay thẳng.
        pufferfish.method_5977(true);
        pufferfish.method_5875(true);
        pufferfish.method_18799(class_243.field_1353);
        pufferfish.field_6037 = true;

        // Scale MINI qua AttributeModifier với identifier riêng.
        class_1324 scaleAttr = pufferfish.method_5996(class_5134.field_47760);
        // If the entity has no instance of this attribute, the fish keeps its normal size and
        // still flies.
        if (scaleAttr != null) {
            scaleAttr.method_26837(new class_1322(
                    MINI_SCALE_MOD_ID,
                    MINI_SCALE_DELTA,
                    class_1322.class_1323.field_6328));
        }

        // Cá nóc phồng hết cỡ khi bay.
        pufferfish.method_6596(2);

        // The fish must be in the world before the first move and before its UUID is registered,
        // because tick looks it up by UUID in the server worlds.
        world.method_8649(pufferfish);
        // Takes the first step at once, so the fish is already FLIGHT_SPEED ahead of its spawn
        // point when the first tick runs.
        advance(pufferfish, look);
        // Put the pufferfish onto the owner's team so sword ally-check works.
        joinAllyTeam(pufferfish, world, user);
        // Registered last, which means a fish only appears in FLYING once it is spawned, moved and
        // on the owner's team.
        FLYING.put(pufferfish.method_5667(), new Flight(spawnPos, look, user.method_5667()));
    }

    /**
     * Gọi mỗi server tick – di chuyển cá nóc, tự kiểm tra va chạm;
     * quá 25 block hoặc trúng tường/entity thì hạ cánh.
     */
    public static void tick(MinecraftServer server) {
        // Cheap exit for the common case where nothing is in flight.
        if (FLYING.isEmpty()) return;
        // Iterates a snapshot of the keys, because the loop removes entries from FLYING as fish
        // land or vanish.
        for (UUID pfId : List.copyOf(FLYING.keySet())) {
            Flight flight = FLYING.get(pfId);
            class_1454 pufferfish = null;
            class_3218 world = null;
            // The dimension is not stored in Flight, so every server world is searched until one
            // holds an entity of the fish type with this UUID.
            for (class_3218 sw : server.method_3738()) {
                class_1297 e = sw.method_14190(pfId);
                if (e instanceof class_1454 pf) {
                    pufferfish = pf;
                    world = sw;
                    break;
                }
            }
            // Fish that were removed, unloaded or killed are dropped from flight tracking without
            // landing.
            if (pufferfish == null || !pufferfish.method_5805()) {
                FLYING.remove(pfId);
                continue;
            }

            double traveled = flight.origin.method_1022(pufferfish.method_19538());

            // Collision flags left by the previous move; a move blocked by a wall, floor or
            // ceiling ends the flight.
            boolean hitSomething = pufferfish.field_5976 || pufferfish.field_5992;
            // Final copy needed for the lambda below.
            final class_1454 finalPufferfish = pufferfish;
            // Searches the fish's box grown by 0.5 blocks for living entities other than the fish
            // itself, skipping the owner and teammates.
            List<class_1309> hitEntities = world.method_8390(
                    class_1309.class,
                    pufferfish.method_5829().method_1014(0.5),
                    e -> {
                        if (e == finalPufferfish) return false;
                        if (isCannonAlly(e) && flight.ownerId.equals(PF_OWNER.get(e.method_5667()))) return false;
                        if (!e.method_5805()) return false;
                        // Skip owner và đồng minh cùng team.
                        if (isImmuneToCannonAlly(finalPufferfish, e)) return false;
                        return true;
                    }
            );
            // Every entity in range is poisoned, not just the first one, and any hit ends the
            // flight.
            if (!hitEntities.isEmpty()) {
                hitSomething = true;
                // Poison I × 100 tick (5s) lên target trúng.
                for (class_1309 e : hitEntities) {
                    e.method_6092(new class_1293(
                            class_1294.field_5899, 100, 0));
                }
            }

            // At 1.4 blocks per step, the 18th step reaches 25.2 blocks, so an unobstructed fish
            // lands on the tick after that step; the hit check runs first, so targets touched on
            // that last tick are still poisoned.
            if (traveled < FLIGHT_DISTANCE && !hitSomething) {
                advance(pufferfish, flight.direction);
            } else {
                FLYING.remove(pfId);
                land(pufferfish, world, flight.ownerId);
            }
        }
    }

    /**
     * Di chuyển cá nóc 1 tick – xoá velocity rồi tự move theo hướng bay.
     */
    private static void advance(class_1454 pufferfish, class_243 look) {
        pufferfish.method_18799(class_243.field_1353);
        pufferfish.field_6037 = true;
        // Moves as a self-driven move with block collision, so the distance can be shorter than
        // FLIGHT_SPEED and the collision flags read by tick get set.
        pufferfish.method_5784(class_1313.field_6308, look.method_1021(FLIGHT_SPEED));
    }

    /**
     * Put the pufferfish onto the owner's team so sword ally-check works.
     *
     * For players, uses getOrSetupPlayerTeam to ensure the team exists,
     * then adds the pufferfish as a member.
     */
    private static void joinAllyTeam(class_1454 pufferfish,
                                      class_3218 world, class_1309 owner) {
        class_269 sb = world.method_8503().method_3845();
        // A player owner always has a team set up first; non-players only share a team they
        // already belong to.
        if (owner instanceof class_3222 sp) {
            String teamName = TeamHandler.getOrSetupPlayerTeam(sp);
            class_268 team = sb.method_1153(teamName);
            if (team != null) {
                sb.method_1172(pufferfish.method_5820(), team);
            }
        } else {
            // Owner not a player – use owner's current team if any.
            class_268 team = sb.method_1164(owner.method_5820());
            if (team != null) {
                sb.method_1172(pufferfish.method_5820(), team);
            }
        }

        // Track the ally for owner attack → pufferfish retarget.
        UUID ownerId = owner.method_5667();
        // One list per owner, appended to on each shot; stale UUIDs are only pruned here, when a
        // new fish joins.
        List<UUID> allies = ALLIES.computeIfAbsent(ownerId, k -> new ArrayList<>());
        // Remove stale UUIDs (fish that have died).
        allies.removeIf(id -> !PF_OWNER.containsKey(id));
        allies.add(pufferfish.method_5667());
        PF_OWNER.put(pufferfish.method_5667(), ownerId);
    }

    /**
     * A cannon pufferfish never hits its owner or the owner's teammates.
     * Returns false for any attacker that is not a cannon pufferfish.
     */
    public static boolean isImmuneToCannonAlly(class_1297 attacker, class_1297 victim) {
        // Only tagged fish get the owner and team exemption; any other attacker is never treated
        // as immune here.
        if (!isCannonAlly(attacker)) return false;
        UUID ownerId = PF_OWNER.get(attacker.method_5667());
        // The owner is spared by UUID even when they share no team with the fish.
        if (ownerId != null && victim.method_5667().equals(ownerId)) return true;
        // Ally check via team: if the victim and the pufferfish are on the
        // same team, treat the hit as friendly fire.
        return victim.method_5722(attacker);
    }

    /**
     * Hạ cánh – bật lại AI và gravity, thêm buff vĩnh viễn, hiệu ứng particle
     * và báo cho owner.
     */
    private static void land(class_1454 pufferfish, class_3218 world, UUID ownerId) {
        // Turns AI and gravity back on so the landed fish acts as a normal mob that retarget can
        // direct.
        pufferfish.method_5977(false);
        pufferfish.method_5875(false);
        pufferfish.method_18799(class_243.field_1353);
        pufferfish.field_6037 = true;
        // Buff vĩnh viễn sau khi hạ cánh.
        pufferfish.method_6092(new class_1293(
                class_1294.field_5910, -1, 4, false, false));
        pufferfish.method_6092(new class_1293(
                class_1294.field_5907, -1, 0, false, false));
        world.method_14199(class_2398.field_11241,
                pufferfish.method_23317(), pufferfish.method_23318(), pufferfish.method_23321(),
                15, 0.3, 0.3, 0.3, 0.05);

        // The owner is looked up among online players, so an offline owner gets no message.
        if (ownerId != null) {
            class_3222 owner =
                    world.method_8503().method_3760().method_14602(ownerId);
            if (owner != null) {
                // Báo cho owner khi cá nóc hạ cánh.
                owner.method_7353(class_2561.method_43471("message.weapontu.pufferfishcannonhandler.110"), true);
            }
        }
    }

    public static boolean isCannonAlly(class_1297 entity) {
        // Both the fish type and the tag are required, so an ordinary fish or a tagged entity of
        // another type does not count.
        return entity instanceof class_1454 && entity.method_5752().contains(ALLY_TAG);
    }

    /** Get the owner UUID of a given pufferfish. */
    public static UUID getOwnerId(UUID pufferfishUuid) {
        // Returns null for fish never fired or already removed by clearDroppedLoot.
        return PF_OWNER.get(pufferfishUuid);
    }

    /** Owner attacks → all ally pufferfish retarget the same target. */
    public static void onOwnerAttack(class_3222 player, class_1309 target) {
        retarget(player, target);
    }

    /** Owner takes damage → allied pufferfish retarget the attacker. */
    public static void onOwnerHurt(class_3222 player, class_1309 attacker) {
        retarget(player, attacker);
    }

    /**
     * Force all ally pufferfish belonging to `player` to switch their target
     * to `newTarget`. Only sets target on mobs carrying ALLY_TAG.
     */
    private static void retarget(class_3222 player, class_1309 newTarget) {
        // Only fish in the owner's current world can be found, so allies in other dimensions keep
        // their old target.
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        // A null or dead target leaves every fish's current target unchanged.
        if (newTarget == null || !newTarget.method_5805()) return;
        List<UUID> allies = ALLIES.get(player.method_5667());
        if (allies == null) return;
        for (UUID mid : allies) {
            class_1297 e = sw.method_14190(mid);
            // UUIDs that now resolve to an untagged or non-mob entity are skipped.
            if (e instanceof class_1308 mob && isCannonAlly(mob)) {
                mob.method_5980(newTarget);
            }
        }
    }

    /**
     * Runs from WeaponTuMod's AFTER_DEATH for a dead cannon pufferfish.
     */
    public static void clearDroppedLoot(class_1309 dead) {
        // Xoá PF_OWNER entry rồi dọn item cá nóc rơi ra quanh xác.
        PF_OWNER.remove(dead.method_5667());
        if (!(dead.method_37908() instanceof class_3218 world)) return;
        // Only item entities within 1.5 blocks of the body's box, holding the one item type
        // checked below, are discarded.
        class_238 box = dead.method_5829().method_1014(1.5);
        for (class_1542 item : world.method_8390(class_1542.class, box,
                ie -> ie.method_6983().method_31574(class_1802.field_8323))) {
            item.method_31472();
        }
    }
}

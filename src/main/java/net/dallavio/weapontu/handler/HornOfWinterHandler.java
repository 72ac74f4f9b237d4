/*
 * Runs the Horn of Winter item. The first use summons a tamed, saddled, armored horse owned by the
 * player and mounts the player on it. A later use while riding, with a horse still on record,
 * triggers a blizzard that converts nearby ground blocks and slows and damages nearby living
 * entities. Three concurrent maps link owner to horse, horse to owner, and horse to its starting
 * maximum health, and every path that ends a ride clears all three. use is the entry point, and
 * tick must run every server tick to end rides, convert blocks under the horse and mark the
 * rider's fresh arrows.
 */
package net.dallavio.weapontu.handler;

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
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1498;
import net.minecraft.class_1538;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * HORN OF WINTER
 *  Lần 1      : Triệu hồi Bạch Mã Tuyết (speed=0.42, jump=0.85, hp=25)
 *  Lần 2+     : Khi đang cưỡi ngựa, tạo blizzard quanh người chơi
 *  CD         : 600 t (30s) bình thường, 6000 t (5min) khi mã chết
 *  Khi DISMOUNT : CD = round(600 * (1 + hp_mat_pct))*/
public final class HornOfWinterHandler {

    /** Map owner UUID → horse UUID (để unregister khi disconnect) */
    public static final Map<UUID, UUID> SNOW_HORSE_MAP  = new ConcurrentHashMap<>();
    /** Reverse: horse UUID → owner UUID */
    public static final Map<UUID, UUID> HORSE_OWNER_MAP = new ConcurrentHashMap<>();
    /** Lưu maxHP lúc triệu hồi để tính CD phạt */
    private static final Map<UUID, Float> HORSE_MAX_HP  = new ConcurrentHashMap<>();

    // 1. Check tra cứu trong Map chính
    // 2. Fallback check bằng Tên (Nếu horse chưa được map nhưng có tên là Bạch Mã Tuyết)
    public static boolean isSnowHorse(class_1498 horse) {
        // Lookup order matters: a horse that is in the reverse map is accepted without reading its
        // name.
        if (horse == null) return false;
        if (HORSE_OWNER_MAP.containsKey(horse.method_5667())) return true;
        // Fallback name check
        class_2561 customName = horse.method_5797();
        // Fallback for a horse that is missing from the map. It matches on the name text alone, so
        // any horse carrying either name counts, whoever owns it.
        if (customName != null) {
            String name = customName.getString();
            return name.contains("Bạch Mã Tuyết") || name.contains("Snow Horse");
        }
        return false;
    }
    /**
     * Cooldowns are in ticks: 600 / 20 = 30 s and 6000 / 20 = 300 s. COOLDOWNS stores them as
     * absolute expiry ticks (now + duration), not as remaining time.
     */
    private static final int BASE_COOLDOWN  = 600;   // 30 giây
    private static final int DEATH_COOLDOWN = 6000;  // 5 phút
    private static final float HORSE_SPEED  = 0.42f;
    private static final float HORSE_HP     = 25f;


    private HornOfWinterHandler() {}

    /**
     * The caller supplies now, and it must use the same clock as the expiry ticks stored in
     * COOLDOWNS. Otherwise the cooldown check and the remaining-time message drift apart.
     */
    public static void use(class_3222 player, long now) {
        UUID uid = player.method_5667();
        class_3218 world = player.method_51469();
        if (WeaponTuState.isOnCooldown(player, WeaponKind.HORN_OF_WINTER, now)) {
            Map<WeaponKind, Long> userCds = WeaponTuState.COOLDOWNS.get(uid);
            // Remaining time is the expiry minus now, shown in seconds. For example, an expiry of
            // now + 240 shows 12.0. It falls back to 0 if the entry is missing even though
            // isOnCooldown returned true.
            long remaining = (userCds != null && userCds.containsKey(WeaponKind.HORN_OF_WINTER))
                    ? (userCds.get(WeaponKind.HORN_OF_WINTER) - now) : 0L;
            
            player.method_7353(class_2561.method_43469("message.weapontu.horn.cooldown", remaining / 20f), true);
            return;
        }
        UUID horseUuid = SNOW_HORSE_MAP.get(uid);
        // The blizzard needs both a recorded horse and the player riding some horse entity. The
        // vehicle is not checked against the recorded horse UUID.
        if (horseUuid != null && player.method_5854() instanceof class_1498) {
            // Lần 2+ nhưng vẫn đang trên mã: Blizzard sát thương quanh người chơi
            activateBlizzard(player, world);
            // The blizzard sets a 500-tick expiry in COOLDOWNS and the matching item cooldown, so
            // the server check and the client indicator agree.
            WeaponTuState.COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(WeaponKind.HORN_OF_WINTER, now + 500);
            player.method_7357().method_7906(ModItems.HORN_OF_WINTER, 500);
        } else {
            // Lần 1 hoặc chưa có ngựa (hoặc đang đứng trên đất): Triệu hồi bạch mã tuyết
            spawnSnowHorse(player, world, uid);
            // Không đặt CD ở đây; CD được đặt khi dismount hoặc khi mã chết.
        }
    }

    // ── Spawn ────────────────────────────────────────────────────────────────────

    private static void spawnSnowHorse(class_3222 player, class_3218 world, UUID uid) {
        class_1498 horse = new class_1498(class_1299.field_6139, world);
        // The horse is placed at the player's exact coordinates so the forced mount below does not
        // move the player.
        horse.method_23327(player.method_23317(), player.method_23318(), player.method_23321());
        // 1. Ngoại hình, chủ nhân, tên và tag
        horse.method_47873(net.minecraft.class_5149.field_23816);
        horse.method_6766(true);
        // Owner is set to the player's UUID; together with the tamed flag, this binds the horse to
        // this player.
        horse.method_6732(uid); // Chủ nhân độc quyền
        horse.method_5665(class_2561.method_43471("message.weapontu.hornofwinterhandler.64"));
        horse.method_5880(true);
        horse.method_5780("weapontu_snow_horse");

        // 2. Trang bị yên cương và giáp
        horse.method_6576(new class_1799(class_1802.field_8175), class_3419.field_15254);
        horse.method_5673(class_1304.field_48824, new class_1799(class_1802.field_8807));

        // 2. Stats: Speed 0.42, Jump 0.85, HP 25
        class_1324 spd = horse.method_5996(class_5134.field_23719);
        // This literal is 0.42f widened to double (HORSE_SPEED). Writing the float constant as a
        // double gives 0.41999998688697815.
        if (spd != null) spd.method_6192(0.41999998688697815D);
        class_1324 jump = horse.method_5996(class_5134.field_23728);
        if (jump != null) jump.method_6192(0.85D);
        class_1324 hp = horse.method_5996(class_5134.field_23716);
        // The max-health base is set before the current health. Otherwise the 25 would be clamped
        // to the horse's default maximum.
        if (hp != null) hp.method_6192(HORSE_HP);
        horse.method_6033(HORSE_HP);

        // The entity is added to the world first so the forced mount that follows attaches to a
        // live entity.
        world.method_8649(horse);
        player.method_5873(horse, true);

        // Scoreboard team sync
        String teamName = TeamHandler.getOrSetupPlayerTeam(player);
        // Puts the horse on the owner's scoreboard team, looked up by name, only when that team
        // exists. The addition is keyed by the horse's scoreboard name.
        net.minecraft.class_268 pTeam = world.method_14170().method_1153(teamName);
        if (pTeam != null) world.method_14170().method_1172(horse.method_5845(), pTeam);

        UUID horseUuid = horse.method_5667();
        // All three maps are written together. onDismount and onHorseDied rely on finding matching
        // entries to clean up and to compute the cooldown.
        SNOW_HORSE_MAP.put(uid, horseUuid);
        HORSE_OWNER_MAP.put(horseUuid, uid);
        HORSE_MAX_HP.put(horseUuid, HORSE_HP);

        // 3. Hiệu ứng: Âm thanh, Sét (chỉ hình ảnh), Particle
        world.method_8396(null, player.method_24515(), class_3417.field_14947, class_3419.field_15254, 1.0f, 1.5f);
        world.method_8396(null, player.method_24515(), class_3417.field_14987, class_3419.field_15254, 1.0f, 1.0f);
        
        // The cast result is null-checked so a failed entity creation only skips the lightning
        // effect.
        class_1538 bolt = class_1299.field_6112.method_5883(world);
        if (bolt != null) {
            bolt.method_29495(player.method_19538());
            // Set visual only
            bolt.method_29498(true);
            world.method_8649(bolt);
        }

        // 30 particles spread over 0.5 blocks on each axis, 1.5 blocks above the horse's feet.
        world.method_14199(class_2398.field_28013,
                horse.method_23317(), horse.method_23318() + 1.5, horse.method_23321(), 30, 0.5, 0.5, 0.5, 0.1);

        // CD sẽ được set một lần duy nhất khi onDismount() hoặc onHorseDied() được gọi.
        player.method_7353(class_2561.method_43471("message.weapontu.hornofwinterhandler.65"), true);
    }

    // ── Blizzard (Lần 2+ khi đang cưỡi mã) ─────────────────────────

    /** Thay block quanh người chơi trong bán kính 5 (tối đa 2 block mỗi cột), rồi làm chậm và gây sát thương trong vùng 10 block. */
    private static void activateBlizzard(class_3222 player, class_3218 world) {
        // Position is read once as doubles for the damage box and particles; center is the block
        // position for the column scan.
        double px = player.method_23317(), py = player.method_23318(), pz = player.method_23321();
        class_2338 center = player.method_24515();
        
        // 1. Thay block rắn gần bề mặt bằng block đích
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Keeps only columns inside a disc of radius 5 (dx² + dz² ≤ 25). That is 81
                // columns out of the 11 × 11 square.
                if (dx * dx + dz * dz > 25) continue;
                
                // Chỉ tìm kiếm trong lớp trên cùng của vùng (0 đến -3 block)
                // Tối đa 2 block mỗi cột
                int replacedCount = 0;
                // Scans downward from the player's feet level to 3 below (4 layers). It stops
                // after 2 blocks in a column are the target block, whether they were already there
                // or just placed.
                for (int dy = 0; dy >= -3; dy--) {
                    class_2338 bp = center.method_10069(dx, dy, dz);
                    class_2680 bs = world.method_8320(bp);
                    
                    // Nếu đã là block đích, vẫn tính vào giới hạn của cột
                    if (bs.method_26204() == class_2246.field_27879) {
                        replacedCount++;
                        if (replacedCount >= 2) break;
                        continue;
                    }

                    // Cho phép nếu: Khối rắn (trừ field_9987 và field_10540), HOẶC một trong ba block đặc biệt
                    boolean isValidTarget = (!bs.method_26215() && bs.method_26234(world, bp) && bs.method_26204() != class_2246.field_9987 && bs.method_26204() != class_2246.field_10540)
                                         || bs.method_26204() == class_2246.field_10477
                                         || bs.method_26204() == class_2246.field_10214
                                         || bs.method_26204() == class_2246.field_10479;

                    // Blocks inside a temple area, as BuddhistTempleHandler reports it, are never
                    // replaced and do not count toward the column limit.
                    if (isValidTarget && !net.dallavio.weapontu.handler.BuddhistTempleHandler.isInsideTemple(world, bp)) {
                        world.method_8501(bp, class_2246.field_27879.method_9564());
                        replacedCount++;
                        if (replacedCount >= 2) break;
                    }
                }
            }
        }
        // 2. AOE slow + damage
        class_238 aoe = new class_238(px - 10, py - 3, pz - 10, px + 10, py + 5, pz + 10);
        for (class_1309 t : world.method_8390(class_1309.class, aoe,
                e -> e != player && e.method_5805() && !e.method_5722(player) && e != player.method_5854())) {
            // Applies a 60-tick (3 s) effect at amplifier 1, then 6 damage through WeaponTuState
            // so the hit is reported with the player as the source.
            t.method_6092(new class_1293(class_1294.field_5909, 60, 1));
            // AOE frost effect: 6 damage
            WeaponTuState.damageWithNotify(t, world.method_48963().method_48802(player), 6.0f, player);
        }

        // 3. Blizzard sound
        world.method_8396(null, player.method_24515(), class_3417.field_49049.comp_349(),
                class_3419.field_15248, 2.0f, 1.0f);
        // 4. Heavy particle bursts
        world.method_14199(class_2398.field_28013, px, py + 1, pz, 80, 3.0, 1.0, 3.0, 0.2);
        // A second, wider burst of particles, spread over 5 blocks on each horizontal axis, near
        // ground level.
        world.method_14199(class_2398.field_23956, px, py + 0.5, pz, 60, 5.0, 1.0, 5.0, 0.05);
        player.method_7353(class_2561.method_43471("message.weapontu.hornofwinterhandler.66"), true);
    }

    // ── Disconnect / Dismount ─────────────────────────────────────────────────────

    public static void onPlayerDisconnect(class_3222 player) {
        // Only players with a live horse entry reach onDismount. A player who leaves mid-ride
        // still loses the horse and gets the health-based cooldown.
        if (SNOW_HORSE_MAP.containsKey(player.method_5667())) {
            onDismount(player); // Tận dụng onDismount để gỡ mã và set CD
        }
    }

    /** Gọi khi player tháo yên khỏi Bạch Mã Tuyết — xóa mã và đặt CD theo lượng máu mã đã mất. */
    public static void onDismount(class_3222 player) {
        UUID uid = player.method_5667();
        // Removing the owner entry first makes the method idempotent. A second call, from tick and
        // from a dismount event in the same tick, finds null and returns.
        UUID horseUuid = SNOW_HORSE_MAP.remove(uid);
        if (horseUuid == null) return;

        // Tìm con ngựa trong mọi thế giới của server
        class_3218 world = player.method_51469();
        class_1297 horseEnt = null;
        // Searches every loaded world, because the horse may not be in the player's current world.
        // The search stops at the first match.
        for (class_3218 sw : world.method_8503().method_3738()) {
             horseEnt = sw.method_14190(horseUuid);
             if (horseEnt != null) break;
        }
        
        long now = world.method_8503().method_3780();
        // If the horse is not found, currentHp stays at 25 and maxHp defaults to 25. The loss is
        // then 0 and the cooldown is the base 600.
        float maxHp = HORSE_MAX_HP.getOrDefault(horseUuid, HORSE_HP);
        float currentHp = HORSE_HP;
        
        if (horseEnt instanceof class_1498 horse) {
            currentHp = horse.method_6032();
            // Xóa mã khỏi thế giới
            horse.method_31472(); 
        }
        
        HORSE_OWNER_MAP.remove(horseUuid);
        HORSE_MAX_HP.remove(horseUuid);

        // The loss fraction is clamped at 0 so a horse above its recorded maximum gives no bonus.
        // For example, maxHp 25 and currentHp 10 give 15 / 25 = 0.6, then round(600 × 1.6) = 960
        // ticks, reported as 48.0 s.
        float lostPct = Math.max(0, (maxHp - currentHp) / maxHp);
        long finalCd = Math.round(BASE_COOLDOWN * (1.0 + lostPct));
        
        WeaponTuState.COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(WeaponKind.HORN_OF_WINTER, now + finalCd);
        player.method_7357().method_7906(ModItems.HORN_OF_WINTER, (int)finalCd);
        player.method_7353(class_2561.method_43469("message.weapontu.horn.dismount", finalCd / 20f), false);
    }

    /** Gọi khi ngựa bị giết */
    public static void onHorseDied(UUID horseUuid, long now) {
        // The owner is found through the reverse map, then both forward entries are removed. For
        // an untracked horse, only the health entry is cleared and no cooldown is set.
        UUID ownerUid = HORSE_OWNER_MAP.remove(horseUuid);
        if (ownerUid != null) SNOW_HORSE_MAP.remove(ownerUid);
        HORSE_MAX_HP.remove(horseUuid);
        if (ownerUid == null) return;
        // Death gives a fixed 6000-tick cooldown, no matter how much health was lost. Only
        // COOLDOWNS is written here; the item's client cooldown is not.
        WeaponTuState.COOLDOWNS.computeIfAbsent(ownerUid, k -> new ConcurrentHashMap<>()).put(WeaponKind.HORN_OF_WINTER, now + DEATH_COOLDOWN);
    }

    // ── ServerTick ────────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // Iterates over a snapshot of the keys because onDismount removes entries from
        // SNOW_HORSE_MAP inside this loop.
        for (UUID uid : java.util.List.copyOf(SNOW_HORSE_MAP.keySet())) {
            class_3222 player = server.method_3760().method_14602(uid);
            // Offline players are skipped; their entries remain until onPlayerDisconnect or a
            // later tick handles them.
            if (player == null) continue;
            // Chỉ xử lý nếu player vẫn đang cưỡi ngựa
            if (!(player.method_5854() instanceof class_1498)) {
                 // If the player dismounted, we consider the skill session over.
                 onDismount(player); 
                 continue;
            }

            // Giữ người chơi và ngựa không bị đông cứng
            if (player.method_5854() instanceof class_1498 myHorse) {
                // Runs every tick, so the value is reset to 0 on rider and horse before it can
                // build up.
                player.method_32317(0);
                myHorse.method_32317(0);
            }

            if (player.method_37908() instanceof class_3218 sw) {
                // 2. Đóng băng nước khi đi qua (Duy trì mỗi tick)
                if (player.method_5854() instanceof class_1498 horse) {
                    class_2338 horsePos = horse.method_24515();
                    // Checks a 9 × 2 × 9 box (162 blocks) around the horse's block, at its level
                    // and one below, every tick. Matching blocks outside temple areas are swapped
                    // for the other block type.
                    for (int dx = -4; dx <= 4; dx++) {
                        for (int dy = -1; dy <= 0; dy++) {
                            for (int dz = -4; dz <= 4; dz++) {
                                class_2338 waterPos = horsePos.method_10069(dx, dy, dz);
                                class_2680 bs = sw.method_8320(waterPos);
                                if (bs.method_26204() == class_2246.field_10382) {
                                    if (!net.dallavio.weapontu.handler.BuddhistTempleHandler.isInsideTemple(sw, waterPos)) {
                                        sw.method_8501(waterPos, class_2246.field_10110.method_9564());
                                    }
                                }
                            }
                        }
                    }
                }

                // 3. Hiệu ứng tên băng cho tên vừa bắn trong phạm vi 30 block
                class_238 box = player.method_5829().method_1014(30);
                // Takes only arrows this player owns that are younger than 10 ticks, inside the
                // player's box grown by 30 blocks. The age limit keeps old arrows from being
                // picked up later.
                for (class_1665 arrow : sw.method_8390(class_1665.class, box, e -> e.method_24921() == player && e.field_6012 < 10)) {
                    // Nếu mũi tên chưa gắn mặt băng, ta gắn nó
                    if (!arrow.method_5752().contains("horn_ice_arrow")) {
                        // 1. Gắn tag để nhận diện
                        arrow.method_5780("horn_ice_arrow");
                        arrow.method_5648(true);
                        // Scales velocity by 0.7 once per arrow. For example, a speed of 3.0
                        // becomes 2.1.
                        arrow.method_18799(arrow.method_18798().method_1021(0.7)); // Slow down

                        // 2. Dùng item display hiển thị block băng
                        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, sw);
                        // The display shows an item made from a block and is spawned at the
                        // arrow's position. It then rides the arrow so it follows the arrow's
                        // flight.
                        display.method_48897(new class_1799(class_2246.field_10225));
                        display.method_48896(net.minecraft.class_811.field_4319);
                        display.method_33574(arrow.method_19538());
                        display.method_5780("horn_ice_display");
                        sw.method_8649(display);
                        
                        // Gắn display vào mũi tên để nó bay cùng nhau
                        display.method_5873(arrow, true);
                    }

                    // Squared speed above 0.1 means a speed above about 0.32 blocks per tick, so
                    // trail particles stop once the arrow slows or lands.
                    if (arrow.method_18798().method_1027() > 0.1) {
                         sw.method_14199(class_2398.field_11230, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(), 2, 0.05, 0.05, 0.05, 0.02);
                         sw.method_14199(class_2398.field_28013, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(), 1, 0.1, 0.1, 0.1, 0.0);
                    }
                }
            }
        }
    }
}

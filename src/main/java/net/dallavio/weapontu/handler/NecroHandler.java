/*
 * Drives the zombie-summoning gauntlet. summon works out how many companions to raise from the
 * heads stored in the gauntlet, queues the summon 40 ticks ahead with random preview spots, and
 * returns an extra cooldown. tickCleanup runs per player: it draws the previews, calls doSummon
 * once the delay has passed and removes companions whose lifetime is over. Spawned companions copy
 * the owner's armor, hands, max health and current health, and join the owner's team. ZOMBIE_MAP
 * and ZOMBIE_EXPIRE track them, so onOwnerAttack and onOwnerHurt can aim them.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_747;
import net.minecraft.class_9334;

// ══════════════════════════════════════════════════════════════════════
// NECRO HANDLER — Găng Triệu Hồi Zombie
// ══════════════════════════════════════════════════════════════════════

public final class NecroHandler {
    private NecroHandler() {}

    // Map: ownerUuid → owned zombie UUIDs
    public static final Map<UUID, List<UUID>> ZOMBIE_MAP = new ConcurrentHashMap<>();
    /**
     * Used both for the companion's own despawn timer and as the ZOMBIE_EXPIRE offset.
     */
    private static final int ZOMBIE_LIFETIME = 300; // 15 giây
    // Track zombie expiry ticks
    public static final Map<UUID, Long> ZOMBIE_EXPIRE = new ConcurrentHashMap<>();
    // Track pending summons: ownerUuid -> [summonTick, countToSummon, isOffhand]

    private static final Map<UUID, long[]> SUMMON_QUEUE = new ConcurrentHashMap<>();

    /**
     * Spots chosen in summon, drawn as particles every tick until doSummon spawns on them, then
     * removed.
     */
    private static final Map<UUID, List<class_243>> PREVIEW_POSITIONS = new ConcurrentHashMap<>();

    /**
     * Mở UI Găng tay Triệu hồi.
     */
    public static void openUi(class_3222 player, final class_1799 stack) {
        // The inventory wraps the given stack, so closing the screen writes the heads back into
        // that same stack.
        player.method_17355(new class_747(
                (syncId, playerInventory, playerEntity) -> new NecroGauntletScreenHandler(syncId, playerInventory,
                        new NecroGauntletInventory(stack)),
                class_2561.method_43471("gui.weapontu.storage.necro")));
    }

    /**
     * Triệu hồi zombie đầu liên tiếp.
     */
    public static long summon(class_3222 player, final class_1799 stack, boolean isOffhand) {
        // Returns 0 on a non-server world: nothing is queued and no extra cooldown applies.
        if (!(player.method_37908() instanceof class_3218 world)) return 0L;

        long now = world.method_8510();
        int extraHeads = countHeadsInGauntlet(stack);
        // Example: three heads give 5 companions; a server limit of 4 cuts that to 4.
        int TotalHeads = 2 + extraHeads; // 2 mặc định + số đầu trong găng

        // Giới hạn số bản sao theo cấu hình server (<= 0: không giới hạn)
        int maxClones = WeaponTuSavedData.getServerState(world.method_8503()).getMaxGauntletClones();
        if (maxClones > 0) {
            TotalHeads = Math.min(TotalHeads, maxClones);
        }

        // [0] is the world time when doSummon should run, [1] the count, [2] 1 for the off hand;
        // tickCleanup reads these.
        SUMMON_QUEUE.put(player.method_5667(), new long[]{ now + 40, TotalHeads, isOffhand ? 1L : 0L });

        // Tạo danh sách vị trí dự kiến
        List<class_243> positions = new ArrayList<>();
        for (int i = 0; i < TotalHeads; i++) {
            // Each preview is offset between -2 and 2 blocks on x and z from the player, at foot
            // height.
            positions.add(new class_243(player.method_23317() + world.method_8409().method_39332(-2, 2),
                    player.method_23318(),
                    player.method_23321() + world.method_8409().method_39332(-2, 2)));
        }
        PREVIEW_POSITIONS.put(player.method_5667(), positions);

        player.method_7353(class_2561.method_43471("message.weapontu.necrohandler.105"), true);
        world.method_8396(null, player.method_24515(),
                class_3417.field_14802,
                class_3419.field_15248, 1.0f, 1.5f);
        // Extra cooldown in ticks on top of 900. Heads 1 to 4 add 100 each, and head i from 5 on
        // adds (10 + 5(i-5)) seconds. Base plus bonus is capped at 300 seconds, also when the
        // last addition passes it. Example: 6 heads gives 400 + 200 + 300 = 900. This uses
        // extraHeads, not the count after the server limit.
        long bonusCdTicks = 0;
        for (int i = 1; i <= extraHeads; i++) {
            long currentTotalCdSeconds = (900 + bonusCdTicks) / 20;
            if (currentTotalCdSeconds >= 300) {
                // Đã chạm mức trần: đặt bonus cố định và dừng cộng thêm
                bonusCdTicks = 300L * 20 - 900;
                break;
            }

            if (i <= 4) {
                bonusCdTicks += 5L * 20;
            } else {
                long added = (10 + (i - 5) * 5) * 20L;
                bonusCdTicks += added;
            }
        }
        return Math.min(bonusCdTicks, 300L * 20 - 900);
    }

    /**
     * Reads the stack through a temporary container. Special heads count by stack size and
     * everything else counts one per slot, so a stack of 3 special heads plus one ordinary head
     * gives 4.
     */
    private static int countHeadsInGauntlet(class_1799 stack) {
        NecroGauntletInventory inv = new NecroGauntletInventory(stack);
        int count = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            var s = inv.method_5438(i);
            if (!s.method_7960()) {
                boolean isVanillaPlayerHead = s.method_31574(class_1802.field_8575);
                boolean hasFood = s.method_57826(class_9334.field_50075);
                if (isVanillaPlayerHead && hasFood) {
                    count += s.method_7947(); // cho phép cộng dồn nếu xếp chồng lên
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    private static void doSummon(class_3222 player, int countToSummon, boolean isOffhand) {
        if (!(player.method_37908() instanceof class_3218 world)) return;

        UUID uid = player.method_5667();

        // Drops UUIDs the world no longer resolves before adding the new ones.
        var myZombies = ZOMBIE_MAP.computeIfAbsent(uid, k -> new ArrayList<>());
        myZombies.removeIf(zid -> world.method_14190(zid) == null);

        // When previews are missing, or there are fewer than countToSummon, the extra companions
        // spawn at the player's position.
        List<class_243> positions = PREVIEW_POSITIONS.get(uid);

        for (int j = 0; j < countToSummon; j++) {
            CompanionEntity zombie = new CompanionEntity(ModEntities.COMPANION, world);

            // Vị trí: Lấy từ PREVIEW_POSITIONS để zombie xuất hiện đúng chỗ đã báo trước
            class_243 spawnPos = (positions != null && j < positions.size()) 
                ? positions.get(j) 
                : new class_243(player.method_23317(), player.method_23318(), player.method_23321());
            zombie.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, player.method_36454(), 0f);

            zombie.setOwnerAndNametag(player);

            // Clone giáp của chủ
            zombie.method_5673(class_1304.field_6169,  player.method_6118(class_1304.field_6169).method_7972());
            zombie.method_5673(class_1304.field_6174, player.method_6118(class_1304.field_6174).method_7972());
            zombie.method_5673(class_1304.field_6172,  player.method_6118(class_1304.field_6172).method_7972());
            zombie.method_5673(class_1304.field_6166,  player.method_6118(class_1304.field_6166).method_7972());
            zombie.method_5946(class_1304.field_6169, 0f);
            zombie.method_5946(class_1304.field_6174, 0f);
            zombie.method_5946(class_1304.field_6172, 0f);
            zombie.method_5946(class_1304.field_6166, 0f);
            if (zombie.method_6118(class_1304.field_6169).method_7960()) {
                zombie.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805));
            }
            // Clone tay chính
            zombie.method_5673(class_1304.field_6173, player.method_6118(class_1304.field_6173).method_7972());
            zombie.method_5946(class_1304.field_6173, 0f);

            // Khi chủ cầm Chrono Sword ở tay chính, không clone vật phẩm này ở tay phụ.
            class_1799 offhand = player.method_6118(class_1304.field_6171).method_7972();
            if (player.method_6047().method_31574(ModItems.CHRONO_SWORD)) {
                if (offhand.method_31574(class_1802.field_8288)) {
                    offhand = class_1799.field_8037;
                }
            }
            zombie.method_5673(class_1304.field_6171, offhand);
            zombie.method_5946(class_1304.field_6171, 0f);

            class_1324 maxHealthAttr = zombie.method_5996(class_5134.field_23716);
            // The max health base is set to the owner's maximum and current health to the owner's
            // current health, so an owner at 14 of 20 gives a companion at 14 of 20.
            if (maxHealthAttr != null) maxHealthAttr.method_6192(player.method_6063());

            class_1324 kbResist = zombie.method_5996(class_5134.field_23718);
            // Base knockback resistance is fixed at 0.9 regardless of the owner.
            if (kbResist != null) kbResist.method_6192(0.9);

            zombie.method_6033(player.method_6032());
            zombie.method_5780("necro_minion");
            zombie.method_5971();

            // The same lifetime feeds ZOMBIE_EXPIRE below, so whichever removal comes first takes
            // the companion.
            zombie.setTicksUntilDespawn(ZOMBIE_LIFETIME);
            world.method_8649(zombie);
            
            // Cho zombie vào team của chủ
            String teamName = TeamHandler.getOrSetupPlayerTeam(player);
            // The team is looked up by the name TeamHandler returns for the owner, and the
            // companion joins it by its scoreboard name.
            world.method_8503().method_3845().method_1172(zombie.method_5820(), world.method_8503().method_3845().method_1153(teamName));

            long expireTick = world.method_8510() + ZOMBIE_LIFETIME;
            myZombies.add(zombie.method_5667());
            ZOMBIE_EXPIRE.put(zombie.method_5667(), expireTick);
        }

        player.method_7353(class_2561.method_43469("message.weapontu.necro.summon", countToSummon), true);
    }

    /**
     * Kiểm tra xem entity có phải zombie do Necro tạo không.
     */
    public static boolean isNecroMinion(class_1309 entity) {
        // Requires both the companion type and the tag doSummon adds; a companion without the tag
        // is not a minion.
        return (entity instanceof CompanionEntity) && entity.method_5752().contains("necro_minion");
    }

    /**
     * Khi chủ nhân tấn công: zombie nhắm mục tiêu.
     */
    public static void onOwnerAttack(class_3222 player, class_1309 target) {
        if (!(player.method_37908() instanceof class_3218 world)) return;
        var zombies = ZOMBIE_MAP.get(player.method_5667());
        if (zombies == null) return;
        // Only companions found in the owner's current world are redirected; unresolved UUIDs are
        // skipped, not removed.
        for (UUID zid : zombies) {
            var e = world.method_14190(zid);
            if (e instanceof CompanionEntity zombie) {
                zombie.method_5980(target);
            }
        }
    }

    /**
     * Khi chủ nhân bị tấn công: zombie nhắm kẻ tấn công.
     */
    public static void onOwnerHurt(class_3222 player, class_1309 attacker) {
        if (!(player.method_37908() instanceof class_3218 world)) return;
        var zombies = ZOMBIE_MAP.get(player.method_5667());
        if (zombies == null) return;
        for (UUID zid : zombies) {
            var e = world.method_14190(zid);
            if (e instanceof CompanionEntity zombie) {
                zombie.method_5980(attacker);
            }
        }
    }

    /**
     * Cleanup hết hạn zombie + xử lý hẹn giờ triệu hồi.
     */
    public static void tickCleanup(class_3222 player) {
        if (!(player.method_37908() instanceof class_3218 world)) return;
        long now = world.method_8510();
        
        // 1. Xử lý Summon Queue
        long[] data = SUMMON_QUEUE.get(player.method_5667());
        // Removed before doSummon so it fires once; the previews are removed only afterwards
        // because doSummon reads them.
        if (data != null && now >= data[0]) {
            SUMMON_QUEUE.remove(player.method_5667());
            boolean isOff = data.length > 2 && data[2] == 1;
            doSummon(player, (int) data[1], isOff);
            PREVIEW_POSITIONS.remove(player.method_5667());
        }

        // 2. Hiện bóng ma mờ (Preview)
        var positions = PREVIEW_POSITIONS.get(player.method_5667());
        if (positions != null) {
            for (class_243 pos : positions) {
                // One particle per spot, one block up, every tick; the sound plays only on world
                // times that are multiples of 10.
                world.method_14199(class_2398.field_38908, 
                    pos.field_1352, pos.field_1351 + 1.0, pos.field_1350, 1, 0, 0, 0, 0);
            }
            if (world.method_8510() % 10 == 0) {
                world.method_8396(null, player.method_24515(),
                        class_3417.field_14624.comp_349(),
                        class_3419.field_15248, 1.0f, 2.0f);
            }
        }

        // 3. Cleanup zombie hết hạn
        var zombies = ZOMBIE_MAP.get(player.method_5667());
        if (zombies == null) return;
        // An entry leaves the list once its expiry has passed, with the entity discarded if it is
        // still loaded, or as soon as the world no longer finds the entity.
        zombies.removeIf(zid -> {
            var entity = world.method_14190(zid);
            Long expire = ZOMBIE_EXPIRE.get(zid);
            if (expire != null && now >= expire) {
                // Zombie hết hạn → biến mất
                if (entity != null) {
                    entity.method_31472();
                }
                ZOMBIE_EXPIRE.remove(zid);
                return true; // xoá khỏi danh sách hiện tại
            }
            return entity == null; // zombie không còn trong world → xoá khỏi list
        });
    }
}

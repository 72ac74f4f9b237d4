/*
 * Runs a server-wide Juggernaut match as a three-state machine (IDLE, STARTING, RUNNING) held in
 * static fields. tick drives it once per server tick, and the death and join callbacks feed it
 * events. A start call arms a countdown. beginRunning then forces two gamerules on, builds the
 * hunter set, spawns tagged bots and equips queued player juggernauts. onPlayerDeath,
 * onJuggBotDeath or the periodic alive-hunter check end the match through endEvent, which flips
 * the state to IDLE at once but leaves gamerule and spectator restoration to finalizeEndEvent
 * sixty ticks later, or at a start that comes sooner. After each change, saveEventState mirrors
 * the player sets into WeaponTuSavedData so resumeAfterRestart can rebuild them.
 */
package net.dallavio.weapontu.handler;

import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class JuggernautEventManager {

    public enum State { IDLE, STARTING, RUNNING }

    /**
     * Only beginRunning and resumeAfterRestart move this to RUNNING, and only endEvent and reset
     * move it back to IDLE. Both start calls do nothing unless it is IDLE.
     */
    private static State currentState = State.IDLE;
    /**
     * Ticks left while STARTING. tick decrements before testing, so a value of 200 starts the
     * match on the 200th call.
     */
    private static int countdownTicks  = 0;
    private static int eventTicksRemaining = 0;
    /**
     * Number of bots beginRunning spawns. Zero or less spawns none and skips the loadout report.
     */
    private static int spawnCount     = 1;
    /**
     * When null, beginRunning spawns the bots around one randomly chosen online player instead of
     * around this point.
     */
    private static class_2338 botSpawnPos = null;
    /**
     * Counts RUNNING ticks toward RETARGET_INTERVAL. 1200 ticks is 60 seconds at 20 ticks per
     * second.
     */
    private static int retargetTimer  = 0;
    private static final int RETARGET_INTERVAL = 1200; // 60 giây
    /**
     * Gamerule values read by beginRunning just before it forces them on. finalizeEndEvent writes
     * them back.
     */
    private static boolean originalKeepInventory = false;
    private static boolean originalImmediateRespawn = false;
    /**
     * -1 means nothing is scheduled. endEvent sets 60, and tick counts it down and calls
     * finalizeEndEvent when it reaches exactly 0, unless a new start calls it first.
     */
    private static int pendingEndEventCleanup = -1; // Delay trước khi dọn dẹp cuối trận

    // Danh sách người chơi làm KH
    public static final java.util.Set<UUID>          JUGG_PLAYERS   = new java.util.HashSet<>();
    // Danh sách người chơi đã chết trong trận
    public static final java.util.Set<UUID>          DEAD_PLAYERS   = new java.util.HashSet<>();
    // Danh sách người chơi là hunter trong sự kiện
    public static final java.util.Set<UUID>          EVENT_HUNTERS  = new java.util.HashSet<>();
    // Người được invite đang chờ confirm (UUID -> timestamp)
    public static final java.util.Map<UUID, Long>    PENDING_JUGG_INVITES = new java.util.HashMap<>();
    // KH sau khi thua đang chờ dọn kho đồ (UUID -> timestamp)
    private static final java.util.Map<UUID, Long>   PENDING_CLEANUP = new java.util.HashMap<>();

    /**
     * Membership in EVENT_HUNTERS plays no part here. While RUNNING, every UUID that is neither a
     * juggernaut nor dead counts, even one never added to the hunter set. Outside RUNNING, nobody
     * counts.
     */
    public static boolean isHunter(UUID uuid) {
        // Ai cũng là hunter nếu sự kiện đang chạy và họ không phải là KH, cũng không phải là người đã chết.
        if (currentState != State.RUNNING) return false;
        // Nếu đã chết, ko phải là hunter.
        if (DEAD_PLAYERS.contains(uuid)) return false;
        // Nếu là KH, ko phải là hunter.
        if (JUGG_PLAYERS.contains(uuid)) return false;
        return true;
    }

    public static State getState() { return currentState; }

    /**
     * Returns early if already RUNNING, so a second call cannot overwrite the live sets with saved
     * copies. The sets are loaded before the online scan because that scan must exclude restored
     * juggernauts and dead players.
     */
    public static void resumeAfterRestart(MinecraftServer server) {
        if (currentState == State.RUNNING) return;
        currentState = State.RUNNING;
        retargetTimer = 0;

        // Tải lại trạng thái từ SavedData
        WeaponTuSavedData savedData = WeaponTuSavedData.getServerState(server);
        JUGG_PLAYERS.clear();
        JUGG_PLAYERS.addAll(savedData.getJuggPlayers());
        DEAD_PLAYERS.clear();
        DEAD_PLAYERS.addAll(savedData.getDeadPlayers());
        EVENT_HUNTERS.clear();
        EVENT_HUNTERS.addAll(savedData.getEventHunters());

        // Người chơi online không phải KH và chưa chết được thêm vào hunter
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!JUGG_PLAYERS.contains(p.method_5667()) && !DEAD_PLAYERS.contains(p.method_5667())) {
                EVENT_HUNTERS.add(p.method_5667());
            }
        }
        // Saved because the scan above may have added hunters.
        saveEventState(server); // Lưu lại nếu có thay đổi

        // Teams and bot targets are refreshed only after the sets are restored, since
        // retargetAllJuggBots chooses targets through isHunter.
        TeamHandler.setupJuggernautHuntersTeam(server);
        // Cập nhật mục tiêu bot sau khi khởi động lại
        retargetAllJuggBots(server);
        broadcast(server, class_2561.method_43471("message.weapontu.juggernaut.resume_event").method_27692(class_124.field_1054));
    }

    /**
     * Writes the running flag and the three player sets only. Invites, PENDING_CLEANUP, countdowns
     * and the saved gamerule values are not persisted, so they come back at their defaults.
     */
    private static void saveEventState(MinecraftServer server) {
        WeaponTuSavedData savedData = WeaponTuSavedData.getServerState(server);
        savedData.setJuggRunning(currentState == State.RUNNING);
        savedData.setJuggPlayers(JUGG_PLAYERS);
        savedData.setDeadPlayers(DEAD_PLAYERS);
        savedData.setEventHunters(EVENT_HUNTERS);
    }

    public static boolean isIdle() { return currentState == State.IDLE; }

    /**
     * Registers one join listener that makes four passes in order: cleanup for tagged
     * juggernauts, stripping of reward items from everyone else, the return from spectator mode
     * of a player whose match ended while they were offline, then hunter and team bookkeeping
     * while a match runs.
     */
    public static void registerEvents() {
        // Người chơi vào server
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 p = handler.field_14140;

            // 1. Dọn dẹp đồ của KH nếu họ rời giữa chừng và quay lại khi sự kiện kết thúc
            if (p.method_5752().contains("weapontu_juggernaut_active")) {
                if (currentState != State.RUNNING || !JUGG_PLAYERS.contains(p.method_5667())) {
                    if (!PENDING_CLEANUP.containsKey(p.method_5667())) {
                        cleanPlayerInventory(p);
                    }
                }
            } 
            // 2. Người chơi bình thường (không phải KH) không được giữ đồ thưởng KH
            else if (!JUGG_PLAYERS.contains(p.method_5667())) {
                for (int i = 0; i < p.method_31548().method_5439(); i++) {
                    class_1799 stack = p.method_31548().method_5438(i);
                    if (!stack.method_7960() && WeaponTuState.isJuggReward(stack)) {
                        p.method_31548().method_5441(i);
                    }
                }
            }

            // A player who died in a match that ended while they were offline is brought back
            // from spectator mode, as finalizeEndEvent does for those online.
            if (p.method_5752().contains("weapontu_juggernaut_dead")
                    && !(currentState == State.RUNNING && DEAD_PLAYERS.contains(p.method_5667()))) {
                p.method_5738("weapontu_juggernaut_dead");
                if (p.field_13974.method_14257() == class_1934.field_9219) p.method_7336(class_1934.field_9215);
            }

            // 3. Sự kiện đang chạy - xử lý Hunter mới hoặc rejoin
            if (currentState == State.RUNNING) {
                // Nếu họ là Hunter mới, thêm vào danh sách hunters
                if (!JUGG_PLAYERS.contains(p.method_5667()) && !DEAD_PLAYERS.contains(p.method_5667())) {
                    EVENT_HUNTERS.add(p.method_5667());
                    saveEventState(server); // Lưu việc thêm hunter mới
                }
                
                // Thêm họ vào đúng đội trong sự kiện để có danh hiệu màu sắc
                class_269 sb = server.method_3845();
                if (JUGG_PLAYERS.contains(p.method_5667())) {
                    class_268 juggTeam = sb.method_1153("JuggernautTeam");
                    if (juggTeam != null) sb.method_1172(p.method_5820(), juggTeam);
                } else if (isHunter(p.method_5667())) {
                    class_268 hunterTeam = sb.method_1153("JuggHunterTeam");
                    if (hunterTeam != null) sb.method_1172(p.method_5820(), hunterTeam);
                }

                // Kích hoạt lại mục tiêu của bot nếu người chơi rời đi và quay lại, để đảm bảo bot tìm lại được mục tiêu
                retargetAllJuggBots(server);
            }
        });
    }

    // ── Reset dữ liệu cho sự kiện mới ───────────────────────────────────────
    public static void reset() {
        // Returns everything to a fresh IDLE state, including queued bot setup and any scheduled
        // end cleanup. Gamerules, scoreboard teams and live bots are not touched, so calling this
        // mid-match leaves them as they are.
        currentState = State.IDLE;
        countdownTicks = 0;
        eventTicksRemaining = 0;
        spawnCount = 1;
        botSpawnPos = null;
        retargetTimer = 0;
        originalKeepInventory = false;
        originalImmediateRespawn = false;
        JUGG_PLAYERS.clear();
        DEAD_PLAYERS.clear();
        EVENT_HUNTERS.clear();
        PENDING_JUGG_INVITES.clear();
        PENDING_CLEANUP.clear();
        pendingBotCount = -1;
        pendingBotPos = null;
        pendingEndEventCleanup = -1;
    }

    // ── Cài đặt bot chờ cho sự kiện tiếp theo ─────────────────────────────────
    public static int pendingBotCount = -1;
    /**
     * Together with pendingBotCount, a count of -1 and a null position mean nothing is queued.
     * hasPendingSetup treats any count above zero as queued.
     */
    public static class_2338 pendingBotPos = null;

    /**
     * Stores the values without checking them. startEventBot clears both when a bot match begins.
     */
    public static void prepareBotEvent(int count, class_2338 pos) {
        pendingBotCount = count;
        pendingBotPos   = pos;
    }

    /**
     * True when bots are queued or at least one player juggernaut has already been chosen.
     */
    public static boolean hasPendingSetup() {
        return pendingBotCount > 0 || !JUGG_PLAYERS.isEmpty();
    }

    // ── Bắt đầu trận Juggernaut với bot ────────────────────────────────────
    public static void startEventBot(MinecraftServer server, int count, class_2338 pos, int minutes) {
        // Only acts from IDLE. JUGG_PLAYERS is kept, so players chosen earlier become juggernauts
        // in beginRunning, unless the last match's end cleanup was still pending: it runs first
        // and clears the sets. The dead list and outstanding invites are wiped.
        if (currentState != State.IDLE) return;
        finishPendingEndCleanup(server);
        spawnCount  = count;
        botSpawnPos = pos;
        DEAD_PLAYERS.clear(); // Xóa danh sách người chết trước khi trận đấu bắt đầu
        PENDING_JUGG_INVITES.clear(); // Xóa lịch sử invite cũ
        // Xóa cài đặt chờ
        pendingBotCount = -1;
        pendingBotPos = null;

        // A count of zero or less skips the countdown and starts the match immediately.
        if (minutes > 0) {
            currentState     = State.STARTING;
            // For example, 3 minutes gives 3 × 60 × 20 = 3600 ticks.
            countdownTicks   = minutes * 60 * 20; // phút → ticks
            broadcast(server, class_2561.method_43469("message.weapontu.juggernaut.starts_in_minutes", minutes)
                    .method_27695(class_124.field_1061, class_124.field_1067));
        } else {
            beginRunning(server);
        }
    }

    // ── Bắt đầu trận Juggernaut (10s đếm ngược, bot spawn gần người chơi) ──────────
    public static void startEvent(MinecraftServer server, int count) {
        // Unlike startEventBot, this keeps PENDING_JUGG_INVITES and any queued bot settings, and
        // it always counts down 200 ticks.
        if (currentState != State.IDLE) return;
        finishPendingEndCleanup(server);
        spawnCount  = count;
        botSpawnPos = null;                  // spawn gần người chơi ngẫu nhiên
        currentState   = State.STARTING;
        countdownTicks = 200;                // 10 giây đếm ngược
        DEAD_PLAYERS.clear(); // Xóa danh sách người chết trước khi trận đấu bắt đầu
        broadcast(server, class_2561.method_43471("message.weapontu.juggernaut.starts_in_10s")
                .method_27695(class_124.field_1061, class_124.field_1067));
    }

    // ── Server tick ──────────────────────────────────────────────────────────
    public static void tick(MinecraftServer server) {
        if (currentState == State.STARTING) {
            countdownTicks--;
            // Thông báo mỗi phút và tiêu đề đếm ngược 5 giây cuối
            if (countdownTicks % 20 == 0 && countdownTicks > 0) {
                int sec = countdownTicks / 20;
                if (sec % 60 == 0) {
                    broadcast(server, class_2561.method_43469("message.weapontu.juggernaut.starts_in_minutes", sec / 60)
                            .method_27695(class_124.field_1061, class_124.field_1067));
                }
                if (sec <= 5) {
                    broadcastTitle(server,
                            class_2561.method_43470(String.valueOf(sec)).method_27692(class_124.field_1061),
                            class_2561.method_43473());
                }
            }
            // At zero the match starts on this same tick.
            if (countdownTicks <= 0) beginRunning(server);

        } else if (currentState == State.RUNNING) {
            // Retarget mỗi 1 phút
            retargetTimer++;
            if (retargetTimer >= RETARGET_INTERVAL) {
                retargetTimer = 0;
                retargetAllJuggBots(server);
            }
            // Giữ gamerule giữ đồ & hồi sinh ngay trong suốt trận
            if (server.method_3780() % 20 == 0) {
                class_3218 overworld = server.method_30002();
                if (overworld != null) {
                    overworld.method_8450().method_20746(class_1928.field_19389).method_20758(true, server);
                    overworld.method_8450().method_20746(class_1928.field_20638).method_20758(true, server);
                }
                // KH sẽ là người thắng nếu không còn hunter nào sống.
                int aliveHunters = 0;
                for (class_3222 p : server.method_3760().method_14571()) {
                    if (p.method_5805() && !p.method_7325() && isHunter(p.method_5667())) {
                        aliveHunters++;
                    }
                }
                if (aliveHunters == 0 && !server.method_3760().method_14571().isEmpty()) {
                    endEvent(server, false); // "false" = KH thắng
                }
            }
        }
        // Kiểm tra xem có nên dọn dẹp đồ của bất kỳ người chơi nào không
        processPendingCleanups(server);

        // Dọn dẹp đồ KH nếu người chơi không có trong sự kiện nhưng vẫn giữ đồ
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5752().contains("weapontu_juggernaut_active")) {
                if (currentState != State.RUNNING || !JUGG_PLAYERS.contains(p.method_5667())) {
                    if (!PENDING_CLEANUP.containsKey(p.method_5667())) {
                        cleanPlayerInventory(p);
                    }
                }
            }
        }

        // Dọn dẹp cuối trận sau khi kết thúc
        if (pendingEndEventCleanup > 0) {
            pendingEndEventCleanup--;
            if (pendingEndEventCleanup == 0) {
                finalizeEndEvent(server);
            }
        }
    }

    // ── Bắt đầu trận đấu ────────────────────────────────────────────────────
    private static void beginRunning(MinecraftServer server) {
        // RUNNING is set first, so isHunter already reflects the match while the hunter set and
        // bots are prepared.
        currentState   = State.RUNNING;
        retargetTimer  = 0;
        WeaponTuState.incrementJuggEventId();

        // Bắt đầu sự kiện Juggernaut: luôn luôn giữ đồ & hồi sinh nhanh, bất kể người chơi đã cài đặt chưa!
        class_3218 overworld = server.method_30002();
        // The original gamerule values are captured before being forced, so finalizeEndEvent can
        // put them back. If the overworld is null, they are neither captured nor forced.
        if (overworld != null) {
            originalKeepInventory = overworld.method_8450().method_8355(class_1928.field_19389);
            originalImmediateRespawn = overworld.method_8450().method_8355(class_1928.field_20638);
            overworld.method_8450().method_20746(class_1928.field_19389).method_20758(true, server);
            overworld.method_8450().method_20746(class_1928.field_20638).method_20758(true, server);
        }

        // Ghi lưu danh sách hunter
        EVENT_HUNTERS.clear();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!JUGG_PLAYERS.contains(p.method_5667())) { // Tất cả người chơi không phải KH đều xếp vào hunter
                EVENT_HUNTERS.add(p.method_5667());
            }
        }
        // Saved before the bots spawn, so the persisted sets match the start of the match.
        saveEventState(server); // Lưu trạng thái sự kiện mới

        TeamHandler.setupJuggernautHuntersTeam(server);

        // Nếu có bot, spawn bot gần botSpawnPos
        if (spawnCount > 0) {
            java.util.List<CompanionEntity> spawnedBots = new java.util.ArrayList<>();
            if (botSpawnPos != null) {
                for (int i = 0; i < spawnCount; i++) {
                    // The angle is uniform over a full circle and the distance lies in [0, 5). The
                    // (int) cast truncates toward zero, so angle 0 with distance 4.7 gives offset
                    // (4, 0, 0), and each horizontal offset stays within -4 to 4. method_8598 with
                    // the class_2902.class_2903 type then sets the height for that column.
                    double angle = Math.random() * Math.PI * 2;
                    double dist  = Math.random() * 5;
                    class_2338 spawnPos = botSpawnPos.method_10069(
                            (int)(Math.cos(angle) * dist), 0, (int)(Math.sin(angle) * dist));
                    spawnPos = overworld.method_8598(
                            class_2902.class_2903.field_13203, spawnPos);
                    spawnedBots.add(BotSpawnHandler.spawnJuggernautBot(overworld, spawnPos));
                }
            } else {
                // Spawn bot gần game thủ
                java.util.List<class_3222> players = server.method_3760().method_14571();
                if (!players.isEmpty()) {
                    // One random online player anchors every bot, each placed 10 to 20 blocks
                    // away. For example, angle π/2 with distance 12.5 gives offset (0, 0, 12).
                    // With nobody online, no bots spawn.
                    class_3222 target = players.get(new Random().nextInt(players.size()));
                    for (int i = 0; i < spawnCount; i++) {
                        double angle = Math.random() * Math.PI * 2;
                        double dist  = 10 + Math.random() * 10;
                        class_2338 spawnPos = target.method_24515().method_10069(
                                (int)(Math.cos(angle) * dist), 0, (int)(Math.sin(angle) * dist));
                        spawnPos = overworld.method_8598(
                                class_2902.class_2903.field_13203, spawnPos);
                        spawnedBots.add(BotSpawnHandler.spawnJuggernautBot(overworld, spawnPos));
                    }
                }
            }

            // Báo cáo trang bị của bot cho admin
            for (CompanionEntity bot : spawnedBots) {
                if (bot == null) continue;
                class_5250 role = bot.method_5752().contains("jugg_role_archer") ? class_2561.method_43471("weapontu.bot.role.archer") : class_2561.method_43471("weapontu.bot.role.swordsman");
                String loadout = "";
                // Skips null, empty and field_8162 stacks. The names are joined with ", ", which
                // leaves a trailing separator.
                for (class_1799 ws : bot.juggWeapons) {
                    if (ws != null && !ws.method_7960() && !ws.method_31574(class_1802.field_8162)) {
                        loadout += ws.method_7909().method_7848().getString() + ", ";
                    }
                }
                
                class_2561 msg = class_2561.method_43469("message.weapontu.juggernaut.loadout", bot.method_5477().getString(), role.getString() + " " + loadout).method_27692(class_124.field_1076);
                for (class_3222 admin : server.method_3760().method_14571()) {
                    if (admin.method_5687(2)) admin.method_7353(msg, false);
                }
            }
        }

        // Setup KH player ngay từ đầu (nếu họ đã invite sớm và đang chờ)
        for (UUID uuid : JUGG_PLAYERS) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) {
                setupPlayerJuggernaut(p);
            }
        }

        broadcast(server, class_2561.method_43471("message.weapontu.juggernaut.start")
                .method_27695(class_124.field_1079, class_124.field_1067));
    }

    // ── Setup dữ liệu và đồ KH ────────────────────────────────────────────────
    private static void setupPlayerJuggernaut(class_3222 p) {
        // This tag is what the join handler and the tick sweep look for to decide whether to strip
        // the player later.
        p.method_5780("weapontu_juggernaut_active");
        // The cleanup scheduled after an earlier win is dropped, so it cannot strip this new kit.
        PENDING_CLEANUP.remove(p.method_5667());

        // 20Hearts
        class_1324 maxHp = p.method_5996(class_5134.field_23716);
        // Sets both base max health and current health to 40. cleanPlayerInventory restores a base
        // of 20 only if the base is still exactly 40.
        if (maxHp != null) maxHp.method_6192(40.0D);
        p.method_6033(40.0F);

        // Xóa đồ
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 stack = p.method_31548().method_5438(i);
            if (!stack.method_7960() && !WeaponTuState.isSoulbound(stack)) {
                p.method_31548().method_5441(i);
            }
        }

        // Enchantments are resolved from the player's world registries. A missing entry only
        // leaves that enchantment off.
        class_7225.class_7874 registries = p.method_51469().method_30349();
        Optional<class_6880.class_6883<class_1887>> optProt = registries.method_46762(class_7924.field_41265).method_46746(class_1893.field_9111);
        Optional<class_6880.class_6883<class_1887>> optUnbreak = registries.method_46762(class_7924.field_41265).method_46746(class_1893.field_9119);

        // One builder is shared by all four armor pieces, at levels 2 and 3. method_57549 builds
        // the component again for each piece.
        class_9304.class_9305 armorEnchant = new class_9304.class_9305(class_9304.field_49385);
        optProt.ifPresent(e -> armorEnchant.method_57550(e, 2));
        optUnbreak.ifPresent(e -> armorEnchant.method_57550(e, 3));

        class_1792[] armors = {
            class_1802.field_22027,
            class_1802.field_22028,
            class_1802.field_22029,
            class_1802.field_22030
        };

        // Each piece is marked as a reward here and again inside giveJuggItem.
        for (class_1792 armorItem : armors) {
            class_1799 stack = new class_1799(armorItem);
            WeaponTuState.setJuggReward(stack);
            stack.method_57379(class_9334.field_49633, armorEnchant.method_57549());
            giveJuggItem(p, stack);
        }

        // Cung cấp một số vật phẩm đặc biệt của KH
        giveJuggItem(p, new class_1799(class_1802.field_8463, 64));
        giveJuggItem(p, new class_1799(class_1802.field_8367, 16));
        giveJuggItem(p, new class_1799(class_1802.field_8287, 64));
        giveJuggItem(p, new class_1799(class_1802.field_8529, 32));
        giveJuggItem(p, new class_1799(class_1802.field_8705, 1));
        giveJuggItem(p, new class_1799(class_1802.field_8705, 1));
        giveJuggItem(p, new class_1799(class_1802.field_8187, 1));
        giveJuggItem(p, new class_1799(class_1802.field_8187, 1));
        giveJuggItem(p, new class_1799(class_1802.field_8759, 64));
        giveJuggItem(p, new class_1799(class_1802.field_8657, 1));
        giveJuggItem(p, new class_1799(class_1802.field_8782, 1));
        giveJuggItem(p, new class_1799(class_1802.field_8583, 64));
        giveJuggItem(p, new class_1799(class_1802.field_8583, 64));
        giveJuggItem(p, new class_1799(class_1802.field_8603, 1));

        // Kiếm Kim Cương có phép Sắc Bén 2
        class_1799 sword = new class_1799(class_1802.field_8802);
        var optSharp = registries.method_46762(class_7924.field_41265).method_46746(class_1893.field_9118);
        if (optSharp.isPresent()) {
            class_9304.class_9305 swordEnchant = new class_9304.class_9305(class_9304.field_49385);
            swordEnchant.method_57550(optSharp.get(), 2);
            sword.method_57379(class_9334.field_49633, swordEnchant.method_57549());
        }
        giveJuggItem(p, sword);

        // Cúp kim cương có phép khai thác nhanh 2
        class_1799 pickaxe = new class_1799(class_1802.field_8377);
        var optEff = registries.method_46762(class_7924.field_41265).method_46746(class_1893.field_9131);
        if (optEff.isPresent()) {
            class_9304.class_9305 pickEnchant = new class_9304.class_9305(class_9304.field_49385);
            pickEnchant.method_57550(optEff.get(), 2);
            pickaxe.method_57379(class_9334.field_49633, pickEnchant.method_57549());
        }
        giveJuggItem(p, pickaxe);

        // 3 Sách Phù Phép Ngẫu Nhiên
        for (int i = 0; i < 3; i++) {
            giveJuggItem(p, getRandomEnchantedBook(registries));
        }

        // 5 vũ khí Quan Trọng ngẫu nhiên
        java.util.List<class_1792> allWeapons = new java.util.ArrayList<>(ModItems.LEGENDARY_POOL);
            // The new ArrayList copies LEGENDARY_POOL, so the shared pool is never modified. The
            // five extra items are added only when absent. After the shuffle, the first five are
            // taken, or fewer if the pool is smaller.
            if (!allWeapons.contains(ModItems.WRATH_CHESTPLATE)) allWeapons.add(ModItems.WRATH_CHESTPLATE);
            if (!allWeapons.contains(ModItems.EXPLOSION_CHESTPLATE)) allWeapons.add(ModItems.EXPLOSION_CHESTPLATE);
            if (!allWeapons.contains(ModItems.AMETHYST_LEGGINGS)) allWeapons.add(ModItems.AMETHYST_LEGGINGS);
            if (!allWeapons.contains(ModItems.AXOLOTL_BOOTS)) allWeapons.add(ModItems.AXOLOTL_BOOTS);
            if (!allWeapons.contains(ModItems.AXOLOT_HELM)) allWeapons.add(ModItems.AXOLOT_HELM);
            java.util.Collections.shuffle(allWeapons);
            for (int i = 0; i < 5 && i < allWeapons.size(); i++) {
                class_1799 stack = new class_1799(allWeapons.get(i));
                // Only class_1829 items get the sword's enchantment at level 2, and only when that
                // enchantment resolved. It is merged into whatever method_57825 reads from the
                // stack, with an empty default.
                if (stack.method_7909() instanceof class_1829 && optSharp.isPresent()) {
                    class_9304.class_9305 enchantBuilder = new class_9304.class_9305(stack.method_57825(class_9334.field_49633, class_9304.field_49385));
                    enchantBuilder.method_57550(optSharp.get(), 2);
                    stack.method_57379(class_9334.field_49633, enchantBuilder.method_57549());
                }
                giveJuggItem(p, stack);
            }
    }

    /**
     * Every kit item passes through here, so each carries the reward mark that
     * cleanPlayerInventory and the join handler search for. The stack is handed to the inventory's
     * method_7394.
     */
    private static void giveJuggItem(class_3222 p, class_1799 stack) {
        WeaponTuState.setJuggReward(stack);
        p.method_31548().method_7394(stack);
    }

    /**
     * The pool holds 17 entries, one per enchantment and level, and the pick is uniform. Each
     * four-level key therefore has a 4/17 chance, field_9124 has 2/17 and each single entry has
     * 1/17. The result is stored under field_49643 rather than the field_49633 used for armor and
     * tools. An unresolved key yields a plain book.
     */
    private static class_1799 getRandomEnchantedBook(class_7225.class_7874 registries) {
        // Lớp cục bộ để giữ khóa phép thuật và cấp
        class EnchChoice {
            class_5321<class_1887> key;
            int level;
            EnchChoice(class_5321<class_1887> k, int l) { key = k; level = l; }
        }
        
        java.util.List<EnchChoice> pool = new java.util.ArrayList<>();
        for (int i = 1; i <= 4; i++) pool.add(new EnchChoice(class_1893.field_9103, i));
        for (int i = 1; i <= 4; i++) pool.add(new EnchChoice(class_1893.field_9118, i));
        for (int i = 1; i <= 4; i++) pool.add(new EnchChoice(class_1893.field_9111, i));
        for (int i = 1; i <= 2; i++) pool.add(new EnchChoice(class_1893.field_9124, i));
        pool.add(new EnchChoice(class_1893.field_9108, 1));
        pool.add(new EnchChoice(class_1893.field_9125, 1));
        pool.add(new EnchChoice(class_1893.field_9126, 1));

        EnchChoice choice = pool.get(new Random().nextInt(pool.size()));
        Optional<class_6880.class_6883<class_1887>> optEnch = registries.method_46762(class_7924.field_41265).method_46746(choice.key);

        class_1799 book = new class_1799(class_1802.field_8598);
        if (optEnch.isPresent()) {
            var builder = new class_9304.class_9305(class_9304.field_49385);
            builder.method_57550(optEnch.get(), choice.level);
            book.method_57379(class_9334.field_49643, builder.method_57549());
        }
        return book;
    }

    // ── Xử lý người chơi chết ───────────────────────────────────────────────────
    public static void onPlayerDeath(class_3222 player) {
        // Deaths outside RUNNING are ignored. The player is recorded as dead and saved before the
        // checks, so both counts below already exclude them.
        if (currentState != State.RUNNING) return;

        UUID playerUuid = player.method_5667();
        DEAD_PLAYERS.add(playerUuid);
        MinecraftServer server = player.method_5682();
        if (server != null) saveEventState(server);

        // TỰ ĐỘNG CHUYỂN NGƯỜI CHƠI sang Chế độ khán giả (Spectator)
        player.method_7336(class_1934.field_9219);
        // The tag stays with the player, so one who is offline when the match ends is brought
        // back on joining.
        player.method_5780("weapontu_juggernaut_dead");

        // KH chết: Kiểm tra KH còn sống
        if (JUGG_PLAYERS.contains(playerUuid)) {
            // A juggernaut counts as alive while not in DEAD_PLAYERS, whether online or not. For
            // example, with two juggernauts and one dead, the count is 1 and the match continues.
            int aliveJuggs = 0;
            for (UUID uuid : JUGG_PLAYERS) {
                if (!DEAD_PLAYERS.contains(uuid)) aliveJuggs++;
            }
            if (aliveJuggs == 0) {
                if (server != null) endEvent(server, true); // Người chơi thắng!
            }
        }
        // Hunter chết: Kiểm tra hunter còn sống
        else {
             if (server != null) {
                 // Uses the same test as tick. The dying player fails isHunter because they were
                 // just added to DEAD_PLAYERS.
                 int aliveHunters = 0;
                 for (class_3222 p : server.method_3760().method_14571()) {
                     if (p.method_5805() && !p.method_7325() && isHunter(p.method_5667())) {
                         aliveHunters++;
                     }
                 }
                 if (aliveHunters == 0) {
                     endEvent(server, false); // KH thắng!
                 }
             }
        }
    }

    // ── Kết thúc trận ──────────────────────────────────────────────────────────
    public static void endEvent(MinecraftServer server, boolean playersWin) {
        // The guard makes any second end call a no-op. Switching to IDLE right away makes isHunter
        // return false and stops tick's RUNNING branch.
        if (currentState != State.RUNNING) return;
        currentState = State.IDLE;

        // Khôi phục nhóm sau trận
        TeamHandler.restorePartiesAfterJuggernaut(server);

        if (playersWin) {
            broadcast(server, class_2561.method_43471("message.weapontu.juggernaut.players_win")
                    .method_27695(class_124.field_1065, class_124.field_1067));
            // Dọn đồ KH ngay lập tức
            for (UUID uuid : JUGG_PLAYERS) {
                class_3222 p = server.method_3760().method_14602(uuid);
                if (p != null) cleanPlayerInventory(p);
            }
        } else {
            broadcast(server, class_2561.method_43471("message.weapontu.juggernaut.juggernaut_wins")
                    .method_27695(class_124.field_1079, class_124.field_1067));
            
            // Đặt lịch trình dọn dẹp cho KH là 5 phút (300000 ms) trong tương lai
            if (!JUGG_PLAYERS.isEmpty()) {
                // 300000 ms is 5 minutes of wall-clock time, not ticks. All juggernauts share the
                // same deadline, which processPendingCleanups checks every tick.
                long cleanupTime = System.currentTimeMillis() + 300000;
                for (UUID uuid : JUGG_PLAYERS) {
                    PENDING_CLEANUP.put(uuid, cleanupTime);
                    class_3222 p = server.method_3760().method_14602(uuid);
                    if (p != null) {
                        p.method_43496(class_2561.method_43471("message.weapontu.juggernaut.cleanup_warning")
                                .method_27692(class_124.field_1054));
                    }
                }
            }
        }

        // Xóa KH bots
        discardAllJuggBots(server);

        // Đặt lịch dọn dẹp sau 3 giây (60 ticks)
        pendingEndEventCleanup = 60; 
    }

    /** A start within the last match's 60-tick end delay runs its cleanup first, before the new match's sets are built. */
    private static void finishPendingEndCleanup(MinecraftServer server) {
        if (pendingEndEventCleanup > 0) {
            pendingEndEventCleanup = -1;
            finalizeEndEvent(server);
        }
    }

    private static void finalizeEndEvent(MinecraftServer server) {
        // Repeats the bot removal, catching tagged bots that appeared during the 60-tick delay.
        discardAllJuggBots(server);

        // Khôi phục gamerule ban đầu
        class_3218 overworld = server.method_30002();
        if (overworld != null) {
            overworld.method_8450().method_20746(class_1928.field_19389).method_20758(originalKeepInventory, server);
            overworld.method_8450().method_20746(class_1928.field_20638).method_20758(originalImmediateRespawn, server);
        }

        // Đưa người chơi đã chết đang ở chế độ khán giả về lại sinh tồn
        for (UUID uuid : DEAD_PLAYERS) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null && p.field_13974.method_14257() == class_1934.field_9219) {
                p.method_7336(class_1934.field_9215);
            }
            if (p != null) p.method_5738("weapontu_juggernaut_dead");
        }

        // The save writes a running flag of false, since the state is already IDLE.
        JUGG_PLAYERS.clear();
        DEAD_PLAYERS.clear();
        EVENT_HUNTERS.clear();
        saveEventState(server);
    }

    /**
     * Once a deadline has passed, an online player is stripped. The entry is removed whether or
     * not they were online. An offline player keeps the tag, so the join handler or the tick sweep
     * cleans them later. Removing through the iterator avoids a ConcurrentModificationException on
     * the HashMap.
     */
    private static void processPendingCleanups(MinecraftServer server) {
        long now = System.currentTimeMillis();
        java.util.Iterator<java.util.Map.Entry<UUID, Long>> it = PENDING_CLEANUP.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<UUID, Long> entry = it.next();
            if (now >= entry.getValue()) {
                class_3222 p = server.method_3760().method_14602(entry.getKey());
                if (p != null) {
                    cleanPlayerInventory(p);
                }
                it.remove();
            }
        }
    }

    public static void cleanPlayerInventory(class_3222 p) {
        // The tag is removed first, so the tick sweep does not strip this player again. Only
        // reward-marked stacks are removed; soulbound and other items stay.
        p.method_5738("weapontu_juggernaut_active");
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 stack = p.method_31548().method_5438(i);
            if (!stack.method_7960() && WeaponTuState.isJuggReward(stack)) {
                p.method_31548().method_5441(i);
            }
        }
        // Reset máu an toàn (bỏ 40 máu của KH)
        class_1324 maxHp = p.method_5996(class_5134.field_23716);
        // Only a base of exactly 40, the juggernaut value, is reset to 20. Any other base is left
        // alone, and current health is not touched here. The message is sent even when nothing was
        // removed.
        if (maxHp != null && maxHp.method_6201() == 40.0D) {
            maxHp.method_6192(20.0D);
        }
        p.method_43496(class_2561.method_43471("message.weapontu.juggernaut.items_cleared").method_27692(class_124.field_1080));
    }

    /** Được gọi khi một bot KH chết */
    public static void onJuggBotDeath(MinecraftServer server, UUID dyingBotId) {
        // Acts only in a running match with no player juggernauts, which is a bot-only match. With
        // player juggernauts, onPlayerDeath decides the end.
        if (currentState != State.RUNNING || !JUGG_PLAYERS.isEmpty()) return;
        // Kiểm tra xem còn bot Juggernaut nào sống không (bỏ qua bot đang chết)
        for (class_3218 world : server.method_3738()) {
            for (class_1297 e : world.method_27909()) {
                // A survivor must be a CompanionEntity tagged juggernaut_bot, alive, above zero
                // health and not the dying bot. That last test keeps the bot that triggered this
                // call from counting even if its alive flag still reads true.
                if (e instanceof CompanionEntity bot
                        && bot.method_5752().contains("juggernaut_bot")
                        && bot.method_5805() && !bot.method_5667().equals(dyingBotId)
                        && bot.method_6032() > 0) {
                    return; // Còn KH sống
                }
            }
        }
        // Người chơi thắng
        endEvent(server, true);
    }

    // ── Tiện ích cục bộ ────────────────────────────────────────────────────────
    public static void broadcast(MinecraftServer server, class_2561 message) {
        // Sends the message to every connected player through the player manager, with false as
        // the second argument.
        server.method_3760().method_43514(message, false);
    }

    private static void broadcastTitle(MinecraftServer server, class_2561 title, class_2561 subtitle) {
        for (class_3222 p : server.method_3760().method_14571()) {
            // Sends a title and subtitle pair directly through each player's network handler.
            // Callers pass an empty subtitle.
            p.field_13987.method_14364(new class_5904(title));
            p.field_13987.method_14364(new class_5903(subtitle));
        }
    }

    /** Cập nhật tất cả bot Juggernaut nhắm mục tiêu vào hunter GẦN NHẤT còn sống */
    private static void retargetAllJuggBots(MinecraftServer server) {
        // Scans bots tagged juggernaut_bot in every world. Each one takes the eligible hunter with
        // the smallest method_5858 value, and on a tie the first player found is kept. A bot with
        // no eligible hunter keeps its current target.
        for (class_3218 world : server.method_3738()) {
            for (class_1297 e : world.method_27909()) {
                if (e instanceof CompanionEntity bot
                        && bot.method_5752().contains("juggernaut_bot")) {
                    class_3222 nearest = null;
                    double bestDist = Double.MAX_VALUE;
                    for (class_3222 p : server.method_3760().method_14571()) {
                        if (!isHunter(p.method_5667()) || p.method_7325() || !p.method_5805()) continue;
                        double d = bot.method_5858(p);
                        if (d < bestDist) { bestDist = d; nearest = p; }
                    }
                    if (nearest != null) {
                        bot.method_5980(nearest);
                    }
                }
            }
        }
    }

    private static void discardAllJuggBots(MinecraftServer server) {
        // Matches are collected first and discarded after the scan, so no entity list changes
        // while it is being iterated. Bots tagged juggernaut_henchman are removed too, although
        // retargeting ignores them.
        java.util.List<class_1297> toRemove = new java.util.ArrayList<>();
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof CompanionEntity bot
                        && (bot.method_5752().contains("juggernaut_bot") || bot.method_5752().contains("juggernaut_henchman"))) {
                    toRemove.add(bot);
                }
            }
        }
        for (class_1297 e : toRemove) e.method_31472();
    }
}

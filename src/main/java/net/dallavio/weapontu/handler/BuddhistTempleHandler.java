/*
 * Keeps temple areas in the overworld free of mob hostility and damage, and periodically rebuilds
 * their blocks from a structure template. A server tick callback drives two jobs: every second
 * tick it calms mobs that are inside a temple or targeting something inside one, and every 1200
 * ticks it records temples near players and repairs the known ones. isInsideTemple consults three
 * sources of temple areas in order: boxes persisted in BuddhistTempleState, structure starts found
 * by lookup (which are then added to that state), and the in-memory MANUAL_TEMPLES list. After
 * bulk changes the boxes are pushed to clients as TempleSyncPayload.
 */
package net.dallavio.weapontu.handler;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.mixin.StructureTemplateAccessor;
import net.dallavio.weapontu.network.TempleSyncPayload;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3790;
import net.minecraft.class_4140;
import net.minecraft.class_5354;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7260;
import net.minecraft.class_7924;

/**
 * Quản lý lãnh thổ Chùa Phật Giáo (Sacred Buddhist Sanctuary).
 *
 * <p>Các tính năng:
 * <ul>
 *   <li>Phát hiện Chùa qua Structure detection</li>
 *   <li>So sánh blocks vs template, phục hồi nếu bị sửa</li>
 *   <li>Loại bỏ thù địch của mob trong và xung quanh chùa</li>
 *   <li>Miễn sát thương trong chùa</li>
 *   <li>Spawn thủ công</li>
 *   <li>Đồng bộ Client highlight box sacred ground</li>
 * </ul>
 */
public final class BuddhistTempleHandler {
    /**
     * Serves both as the structure registry key and as the template name, so the registered
     * structure and the blueprint loaded by getTemplateBlocks and spawnTempleManually must share
     * this id.
     */
    public static final class_2960 TEMPLE_ID = class_2960.method_60655("weapontu", "buddhist_temple");
    
    // Danh sách custom temple spawn thủ công
    private static final List<class_3341> MANUAL_TEMPLES = new CopyOnWriteArrayList<>();
    /**
     * Filled on first use by getTemplateBlocks from the template's first block list. It stays null
     * while the template cannot be loaded, so every call retries. Once set it is never refreshed.
     */
    private static List<class_3499.class_3501> cachedTemplateBlocks = null;

    private BuddhistTempleHandler() {
    }

    /**
     * Đăng ký các server-side tick loops để dọn dẹp mob thù địch trong chùa
     * và định kỳ kiểm soát phục hồi kiến trúc chùa.
     */
    public static void init() {
        // Registering again would add a second callback, so init must run only once. Both
        // schedules key off the server tick count, and because 1200 is even, the mob sweep also
        // runs first on every repair tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long ticks = server.method_3780();
            class_3218 overworld = server.method_3847(class_1937.field_25179);
            // Without an overworld there is nowhere to look temples up, so the whole tick is
            // skipped.
            if (overworld == null) return;

            // Lấy cấu trúc chùa qua dynamic registry manager
            Optional<class_6880.class_6883<class_3195>> opt = overworld.method_30349()
                    .method_30530(class_7924.field_41246)
                    .method_55841(TEMPLE_ID);
            // This is null when the structure is not in the registry. isInsideTemple then falls
            // back to stored and manual boxes only.
            class_3195 templeStructure = opt.map(class_6880.class_6883::comp_349).orElse(null);

            // 1. Mỗi 2 tick: quét mob trong chùa — dọn dẹp thù địch + hiệu ứng hạt
            if (ticks % 2L == 0L) {
                for (class_1297 entity : overworld.method_27909()) {
                    if (entity instanceof class_1308 mob && mob.method_5805()) {
                        // A mob is calmed if it stands inside a temple or if its current target
                        // does. A hostile mob outside the walls therefore cannot keep chasing
                        // someone who has taken refuge inside.
                        boolean mobInside = isInsideTemple(overworld, mob.method_24515(), templeStructure);
                        boolean targetInside = mob.method_5968() != null 
                                && isInsideTemple(overworld, mob.method_5968().method_24515(), templeStructure);

                        if (mobInside || targetInside) {
                            // Rút lui sự thù hận: xoá mục tiêu và kẻ tấn công
                            if (mob.method_5968() != null) {
                                mob.method_5980(null);
                            }
                            if (mob.method_6052() != null) {
                                mob.method_29505(null);
                            }
                            if (mob instanceof class_5354 angerable) {
                                angerable.method_29922(); // Dập tắt cơn phẫn nộ của Enderman, Piglin, ong mật
                            }
                            if (mob.method_5942().method_23966()) {
                                mob.method_5942().method_6340(); // Dừng tuyến đường đang đi
                            }

                            // Rút sạch danh sách hận thù trong não bộ AI
                            if (mob instanceof class_7260 warden) {
                                // Each call erases one brain memory; only these nine are removed,
                                // and any other memory the brain holds is left as it is.
                                warden.method_18868().method_18875(class_4140.field_22355);
                                warden.method_18868().method_18875(class_4140.field_38108);
                                warden.method_18868().method_18875(class_4140.field_38109);
                                warden.method_18868().method_18875(class_4140.field_38106);
                                warden.method_18868().method_18875(class_4140.field_38105);
                                warden.method_18868().method_18875(class_4140.field_38104);
                                warden.method_18868().method_18875(class_4140.field_38113);
                                warden.method_18868().method_18875(class_4140.field_38103);
                                warden.method_18868().method_18875(class_4140.field_38107);
                                
                                // Xử lý nghi phạm chính của Warden
                                if (warden.method_42215().isPresent()) {
                                    warden.method_42211(warden.method_42215().get());
                                }
                            }

                            // Hiển thị hạt hiệu ứng trên đầu mob đang ở trong chùa (mỗi giây)
                            if (ticks % 20L == 0L && mobInside) {
                                // The outer sweep runs only on even ticks and 20 is even, so this
                                // fires on one sweep in ten, once per second. Mobs that are
                                // outside and only targeting something inside get no particles.
                                overworld.method_14199(class_2398.field_11211,
                                        mob.method_23317(), mob.method_23318() + mob.method_17682() + 0.3, mob.method_23321(),
                                        2, 0.25, 0.1, 0.25, 0.0);
                                overworld.method_14199(class_2398.field_43379,
                                        mob.method_23317(), mob.method_23318() + mob.method_17682() * 0.5, mob.method_23321(),
                                        1, 0.3, 0.2, 0.3, 0.0);
                            }
                        }
                    }
                }
            }

            // 2. Mỗi 1 phút (1200 tick): Kiểm tra và phục hồi bố cục kiến trúc chùa
            if (ticks % 1200L == 0L) {
                // The repair pass also records new temples and resyncs clients, so a temple near a
                // player can take up to 1200 ticks to show up client-side.
                checkAndRepairAllTemples(overworld);
            }
        });
    }

    /**
     * Đọc và cache các block blueprints mẫu của chùa
     */
    public static synchronized List<class_3499.class_3501> getTemplateBlocks(class_3218 world) {
        // Synchronized so concurrent callers build the cache only once. Only the first block list
        // of the template is read.
        if (cachedTemplateBlocks == null) {
            Optional<class_3499> opt = world.method_14183().method_15094(TEMPLE_ID);
            if (opt.isPresent()) {
                class_3499 template = opt.get();
                // Đọc danh sách block của template qua accessor
                List<class_3499.class_5162> lists = ((StructureTemplateAccessor) template).weapontu$getBlockInfoLists();
                if (!lists.isEmpty()) {
                    // Copies the entries into a new list owned by the cache.
                    cachedTemplateBlocks = new ArrayList<>(lists.get(0).method_27125());
                }
            }
        }
        return cachedTemplateBlocks;
    }

    /**
     * So sánh blueprints gốc của Chùa với khối thật và phục hồi các block bị thay đổi.
     * @return Số lượng block bị thay thế và phục hồi
     */
    public static int repairTemple(class_3218 world, class_2338 origin, boolean force) {
        // Returns 0 when no blueprint is available, the same value as for an intact temple. Each
        // template entry holds a position relative to origin; the world block there is compared
        // with the expected state and rewritten when they differ.
        List<class_3499.class_3501> templateBlocks = getTemplateBlocks(world);
        if (templateBlocks == null || templateBlocks.isEmpty()) return 0;

        int repaired = 0;
        for (class_3499.class_3501 info : templateBlocks) {
            // Example: origin (100, 64, 200) plus relative (3, 0, -2) gives (103, 64, 198). The
            // shift by 4 below turns block coordinates into chunk coordinates (x = -17 gives chunk
            // -2), and blocks in chunks that are not loaded are skipped rather than forcing a
            // load.
            class_2338 targetPos = origin.method_10081(info.comp_1341());
            
            // Chỉ can thiệp vào chunk đang nạp
            if (!world.method_8393(targetPos.method_10263() >> 4, targetPos.method_10260() >> 4)) continue;
            
            class_2680 current = world.method_8320(targetPos);
            class_2680 expected = info.comp_1342();
            
            // Because chest pairs are skipped, a chest whose state differs from the blueprint is
            // not replaced and does not have the template's block entity data loaded over it.
            if (current.method_26204() instanceof class_2281 && expected.method_26204() instanceof class_2281) {
                continue; // Bỏ qua nếu cả block hiện tại và block mẫu đều là rương
            }
            
            if (!current.equals(expected)) {
                // The expected state is set before the block entity is fetched, so the entity read
                // back at targetPos belongs to the new block.
                world.method_8652(targetPos, expected, 19);
                if (info.comp_1343() != null) {
                    class_2586 be = world.method_8321(targetPos);
                    if (be != null) {
                        be.method_58690(info.comp_1343(), world.method_30349());
                    }
                }
                // Counts each rewritten position; this is the number reported in the chat message.
                repaired++;
            }
        }
        
        // Sound and particles play once per repair pass, and only if something changed, at a fixed
        // offset of 50, 10, 50 from origin.
        if (repaired > 0) {
            class_2338 center = origin.method_10069(50, 10, 50);
            world.method_8396(null, center, class_3417.field_19167, class_3419.field_15245, 1.2f, 1.0f);
            world.method_8396(null, center, class_3417.field_26980, class_3419.field_15245, 1.5f, 1.2f);
            world.method_14199(class_2398.field_29642, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5, 40, 3.0, 3.0, 3.0, 0.1);
        }
        return repaired;
    }

    /**
     * Tự động thu hồi và rà soát toàn bộ các ngôi chùa đang kích hoạt trong thế giới để sửa chữa.
     */
    public static void checkAndRepairAllTemples(class_3218 world) {
        // Runs three steps in order: record temples found at each player's position, repair every
        // stored temple whose origin chunk is loaded, then resend all boxes to overworld players.
        BuddhistTempleState state = BuddhistTempleState.getServerState(world);
        
        // Lấy cấu trúc chùa qua dynamic registry manager
        Optional<class_6880.class_6883<class_3195>> opt = world.method_30349()
                .method_30530(class_7924.field_41246)
                .method_55841(TEMPLE_ID);
        class_3195 templeStructure = opt.map(class_6880.class_6883::comp_349).orElse(null);
                
        // Quét vị trí tất cả người chơi trong thế giới để ghi nhận chùa mới
        if (templeStructure != null) {
            for (class_3222 player : world.method_18456()) {
                class_3449 start = world.method_27056().method_28388(player.method_24515(), templeStructure);
                if (start != null && start.method_16657()) {
                    class_3341 box = start.method_14969();
                    // Origin defaults to the lower corner of the start's box but is replaced by
                    // the position of the first class_3790 piece, which is where repairTemple lays
                    // the blueprint from. addTemple ignores an origin within 4 blocks of a stored
                    // one, so scanning the same temple every minute stores it once.
                    class_2338 origin = new class_2338(box.method_35415(), box.method_35416(), box.method_35417());
                    for (class_3443 piece : start.method_14963()) {
                        if (piece instanceof class_3790 psp) {
                            origin = psp.method_16648();
                            break;
                        }
                    }
                    state.addTemple(origin, box);
                }
            }
        }
        
        // Duyệt qua các chùa đã lưu trong State
        for (BuddhistTempleState.TempleData data : state.getTemples()) {
            // Only the origin's chunk is tested here. repairTemple still checks the chunk of each
            // block, so a temple spanning loaded and unloaded chunks is only partly repaired.
            class_2338 origin = data.getOrigin();
            // Chỉ phục hồi nếu chunk đang được nạp
            if (!world.method_8393(origin.method_10263() >> 4, origin.method_10260() >> 4)) {
                continue;
            }
            
            int restored = repairTemple(world, origin, false);
            // Set for every temple visited, whether or not any blocks changed.
            data.setLastCheckTime(System.currentTimeMillis());
            
            // The announcement is sent only for nonzero counts, with the origin formatted by
            // method_23854.
            if (restored > 0) {
                // Gửi thông báo tới server
                world.method_8503().method_43496(
                        class_2561.method_43470(String.format("§e[Chùa Phật] §aĐã tự động phục hồi %d block bị biến đổi tại %s", restored, origin.method_23854()))
                );
            }
        }
        
        // Phát đi danh sách Temples mới cập nhật cho các người chơi đang Online
        syncTemplesToAll(world);
    }

    /**
     * Kiểm tra xem [pos] có nằm trong ranh giới lãnh thổ chùa phật giáo không.
     */
    public static boolean isInsideTemple(class_3218 world, class_2338 pos) {
        // Tra cứu cấu trúc chùa trong registry rồi kiểm tra
        Optional<class_6880.class_6883<class_3195>> opt = world.method_30349()
                .method_30530(class_7924.field_41246)
                .method_55841(TEMPLE_ID);
        // This form looks the structure up on every call. The tick sweep, which checks many
        // positions, looks it up once and uses the three-argument form.
        return isInsideTemple(world, pos, opt.map(class_6880.class_6883::comp_349).orElse(null));
    }
    
    /**
     * Kiểm tra lãnh thổ chùa Phật; chùa mới tìm thấy được ghi vào State.
     */
    public static boolean isInsideTemple(class_3218 world, class_2338 pos, class_3195 templeStructure) {
        // Only the overworld holds temples. Positions in other dimensions always give false, even
        // though getServerState would still resolve the overworld state.
        if (world.method_27983() != class_1937.field_25179) return false;
        
        BuddhistTempleState state = BuddhistTempleState.getServerState(world);
        // Stored boxes are checked first with a plain list scan. The structure lookup below runs
        // only when no stored box contains pos.
        if (state.containsPos(pos)) return true;

        // Kiểm tra cấu trúc chùa tại vị trí này
        if (templeStructure != null) {
            class_3449 start = world.method_27056().method_28388(pos, templeStructure);
            if (start != null && start.method_16657()) {
                class_3341 box = start.method_14969();
                class_2338 origin = new class_2338(box.method_35415(), box.method_35416(), box.method_35417());
                for (class_3443 piece : start.method_14963()) {
                    if (piece instanceof class_3790 psp) {
                        origin = psp.method_16648();
                        break;
                    }
                }
                // A structure hit is stored with the same origin as checkAndRepairAllTemples, so
                // later checks anywhere in that box return from containsPos. A simple containment
                // check can therefore add to the saved state.
                state.addTemple(origin, box);
                return true;
            }
        }
        
        // Kiểm tra các chùa spawn thủ công
        for (class_3341 box : MANUAL_TEMPLES) {
            if (box.method_14662(pos)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Kiểm tra xem sát thương có bị chặn trong vùng chùa không.
     * @return true nếu nạn nhân hoặc kẻ tấn công đang ở trong chùa
     */
    public static boolean isPeaceSanctuary(class_1309 victim, class_1282 source) {
        // Once the victim or the attacker is inside, the result is true for any attacker,
        // including a null one when the source has no causing entity. The type checks only decide
        // whether a player also gets the message, sound and particles. When the victim's world is
        // not a server world, the result is always false.
        if (victim.method_37908() instanceof class_3218 sw) {
            boolean victimInside = isInsideTemple(sw, victim.method_24515());
            class_1297 attacker = source.method_5529();
            boolean attackerInside = attacker != null && isInsideTemple(sw, attacker.method_24515());

            if (victimInside || attackerInside) {
                if (attacker instanceof class_1588 || 
                    attacker instanceof class_1569 ||
                    attacker instanceof class_1308) {
                    return true;
                }
                
                if (attacker instanceof class_3222 player) {
                    player.method_7353(class_2561.method_43471("message.weapontu.temple.peace_sanctuary"), true);
                    sw.method_8396(null, victim.method_24515(), class_3417.field_19167, class_3419.field_15245, 1.2f, 1.1f);
                    sw.method_14199(class_2398.field_29642, victim.method_23317(), victim.method_23318() + 1.0, victim.method_23321(), 10, 0.4, 0.4, 0.4, 0.05);
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Tìm ngôi Chùa gần nhất và ghi nhận lãnh thổ của nó.
     */
    public static class_2338 locateNearestTemple(class_3218 world, class_2338 origin) {
        // Searches outward from origin with radius argument 100. The found position is returned
        // even when no valid structure start is there; the temple is recorded only when one is.
        // Returns null when the structure is unregistered or nothing is found.
        Optional<class_6880.class_6883<class_3195>> opt = world.method_30349()
                .method_30530(class_7924.field_41246)
                .method_55841(TEMPLE_ID);
                
        if (opt.isPresent()) {
            // Query ChunkGenerator locate
            Pair<class_2338, class_6880<class_3195>> pair = world.method_14178().method_12129()
                    .method_12103(world, class_6885.method_40246(opt.get()), origin, 100, false);
            if (pair != null) {
                class_2338 found = pair.getFirst();
                // Ghi nhận lãnh thổ chùa tại toạ độ này
                class_3449 start = world.method_27056().method_28388(found, opt.get().comp_349());
                if (start != null && start.method_16657()) {
                    class_3341 box = start.method_14969();
                    // Uses the same piece position as origin as checkAndRepairAllTemples.
                    class_2338 p = new class_2338(box.method_35415(), box.method_35416(), box.method_35417());
                    for (class_3443 piece : start.method_14963()) {
                        if (piece instanceof class_3790 psp) {
                            p = psp.method_16648();
                            break;
                        }
                    }
                    BuddhistTempleState.getServerState(world).addTemple(p, box);
                }
                return found;
            }
        }
        return null;
    }

    /**
     * Đặt chùa thủ công từ template tại vị trí origin.
     */
    public static boolean spawnTempleManually(class_3218 world, class_2338 origin) {
        // Places the whole template with origin as both position and pivot, then builds a box from
        // origin to origin plus the template size minus one. For example, a 20×15×20 template at
        // (0, 64, 0) gives (0, 64, 0) to (19, 78, 19). Returns false and places nothing when the template is
        // missing.
        Optional<class_3499> opt = world.method_14183().method_15094(TEMPLE_ID);
        if (opt.isPresent()) {
            class_3499 template = opt.get();
            class_3492 placementData = new class_3492().method_15133(false);
            template.method_15172(world, origin, origin, placementData, world.method_8409(), 2);

            class_2382 size = template.method_15160();
            class_3341 box = new class_3341(
                    origin.method_10263(), origin.method_10264(), origin.method_10260(),
                    origin.method_10263() + size.method_10263() - 1, origin.method_10264() + size.method_10264() - 1, origin.method_10260() + size.method_10260() - 1
            );
            // The box goes both into MANUAL_TEMPLES, which lives only in memory, and into the
            // persisted state.
            MANUAL_TEMPLES.add(box);
            BuddhistTempleState.getServerState(world).addTemple(origin, box);

            world.method_8396(null, origin, class_3417.field_19167, class_3419.field_15245, 2.5f, 0.8f);
            world.method_8396(null, origin, class_3417.field_15195, class_3419.field_15245, 1.5f, 1.0f);
            
            // Clients get the new box right away instead of waiting for the next repair pass.
            syncTemplesToAll(world);
            return true;
        }
        return false;
    }
    
    /**
     * Phục hồi ngôi Chùa gần vị trí người chơi đang đứng.
     */
    public static int repairNearestTemple(class_3222 player) {
        // Picks the stored temple whose origin has the smallest squared distance to the player;
        // 200 * 200 = 40000 means within 200 blocks. Returns the number of repaired blocks (0 when
        // every block matches or no blueprint exists), and returns -1 only when no temple is known
        // nearby or found at the player's position.
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25179) return -1;
        class_2338 playerPos = player.method_24515();
        
        BuddhistTempleState state = BuddhistTempleState.getServerState(world);
        BuddhistTempleState.TempleData closest = null;
        double minDist = Double.MAX_VALUE;
        
        for (BuddhistTempleState.TempleData data : state.getTemples()) {
            double d = data.getOrigin().method_10262(playerPos);
            if (d < minDist) {
                minDist = d;
                closest = data;
            }
        }
        
        if (closest != null && minDist < 200 * 200) {
            return repairTemple(world, closest.getOrigin(), true);
        }
        
        // Nếu không thấy, tìm cấu trúc chùa tại vị trí người chơi
        Optional<class_6880.class_6883<class_3195>> opt = world.method_30349()
                .method_30530(class_7924.field_41246)
                .method_55841(TEMPLE_ID);
        if (opt.isPresent()) {
            class_3449 start = world.method_27056().method_28388(playerPos, opt.get().comp_349());
            if (start != null && start.method_16657()) {
                class_3341 box = start.method_14969();
                class_2338 origin = new class_2338(box.method_35415(), box.method_35416(), box.method_35417());
                for (class_3443 piece : start.method_14963()) {
                    if (piece instanceof class_3790 psp) {
                        origin = psp.method_16648();
                        break;
                    }
                }
                // The temple is recorded before repairing, so the next call finds it through the
                // stored list.
                state.addTemple(origin, box);
                return repairTemple(world, origin, true);
            }
        }
        return -1;
    }

    /**
     * Gửi danh sách vùng các Ngôi Chùa đã ghi nhận về máy người chơi.
     */
    public static void syncTemplesToPlayer(class_3222 player) {
        // Only overworld players are sent boxes, and a null player is ignored.
        if (player == null || player.method_51469().method_27983() != class_1937.field_25179) return;
        
        BuddhistTempleState state = BuddhistTempleState.getServerState(player.method_51469());
        List<int[]> boxes = new ArrayList<>();
        for (BuddhistTempleState.TempleData data : state.getTemples()) {
            class_3341 b = data.getBox();
            // Each box is sent as six ints in the order minX, minY, minZ, maxX, maxY, maxZ, taken
            // from method_35415 through method_35420.
            boxes.add(new int[]{b.method_35415(), b.method_35416(), b.method_35417(), b.method_35418(), b.method_35419(), b.method_35420()});
        }
        for (class_3341 b : MANUAL_TEMPLES) {
            boxes.add(new int[]{b.method_35415(), b.method_35416(), b.method_35417(), b.method_35418(), b.method_35419(), b.method_35420()});
        }
        ServerPlayNetworking.send(player, new TempleSyncPayload(boxes));
    }

    /**
     * Đồng bộ danh sách chùa đến tất cả người chơi trong Overworld.
     */
    public static void syncTemplesToAll(class_3218 world) {
        if (world == null || world.method_27983() != class_1937.field_25179) return;
        // Sends one packet per overworld player, each rebuilt from the current lists.
        for (class_3222 player : world.method_18456()) {
            syncTemplesToPlayer(player);
        }
    }
}

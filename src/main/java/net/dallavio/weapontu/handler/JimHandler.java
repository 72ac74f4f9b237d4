/*
 * Lets a player hand an item to a villager, which holds it for 40 ticks and then drops it on the
 * ground with one enchantment raised by a level. onInteract validates the request and fills four
 * concurrent maps keyed by the villager's UUID. tick, called every server tick, consumes the
 * entries whose due tick has passed, drops the upgraded stack, messages the owner and kills the
 * villager after its fourth use. JIM_HOLDING, JIM_PLAYER and JIM_RETURN_TICK are written and
 * removed together, while JIM_USES outlives each cycle and is cleared only when tick kills the
 * villager.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponTuBasicItem;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1738;
import net.minecraft.class_1743;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9362;
import net.minecraft.server.MinecraftServer;

/**
 * JimHandler — xử lý tương tác chuột phải vào Jim (villager).
 *
 * Quy trình:
 *   1. Người chơi chuột phải Jim với item hợp lệ trong tay.
 *   2. Lưu item vào map, Jim "cầm" item trong mainhand (visual).
 *   3. Sau 40 tick (2 giây): item rơi xuống đất tại chỗ Jim,
 *      ngẫu nhiên nâng 1 bậc enchant (ưu tiên một số enchant).
 *   4. Sau lần nâng thứ 4: Jim chết (item vẫn được trả về đất).
 */
public final class JimHandler {

    // ── State maps ────────────────────────────────────────────────────────────
    /** Số lần nâng cấp của mỗi Jim (key = entity UUID). */
    public static final Map<UUID, Integer> JIM_USES = new ConcurrentHashMap<>();
    /** Player đã đưa item cho Jim (key = Jim UUID, value = Player UUID). */
    public static final Map<UUID, UUID> JIM_PLAYER = new ConcurrentHashMap<>();
    /** Item đang trong tay Jim (key = Jim UUID). */
    public static final Map<UUID, class_1799> JIM_HOLDING = new ConcurrentHashMap<>();
    /** Game tick để trả item (key = Jim UUID, value = server tick). */
    public static final Map<UUID, Long> JIM_RETURN_TICK = new ConcurrentHashMap<>();

    private static final int HOLD_TICKS = 40; // 2 giây
    private static final Random RANDOM = new Random();

    /** Enchant ưu tiên. */
    private static final List<class_5321<class_1887>> PRIORITY_ENCHANTS = List.of(
            class_1893.field_9118,
            class_1893.field_9124,
            class_1893.field_9103
    );

    private JimHandler() {}

    // ── Validation ────────────────────────────────────────────────────────────

    /**
     * Kiểm tra item có hợp lệ để đưa cho Jim nâng cấp hay không.
     * Hợp lệ: kiếm, giáp, cúp, rìu, cung, nỏ, đinh ba, chùy, WeaponTuBasicItem
     * (bất kể item đó đã bị nâng cấp bao nhiêu lần trước đó).
     */
    public static boolean isValidItem(class_1799 stack) {
        // Empty stacks are rejected before the item type is tested.
        if (stack.method_7960()) return false;
        class_1792 item = stack.method_7909();
        return item instanceof class_1829
                || item instanceof class_1738
                || item instanceof class_1810
                || item instanceof class_1743
                || item instanceof class_1753
                || item instanceof class_1764
                || item instanceof class_1835
                || item instanceof class_9362
                || item instanceof WeaponTuBasicItem;
    }

    // ── Interaction ───────────────────────────────────────────────────────────

    /**
     * Gọi mỗi lần người chơi chuột phải vào Jim.
     *
     * @param jim          Jim (villager)
     * @param player       người chơi
     * @param world        server world
     * @param interactHand bàn tay được dùng
     * @return true nếu handler đã xử lý
     */
    public static boolean onInteract(class_1646 jim, class_3222 player,
                                     class_3218 world, class_1268 interactHand) {
        UUID jimId = jim.method_5667();
        UUID uid = player.method_5667();

        // Jim đang cầm item khác
        if (JIM_HOLDING.containsKey(jimId)) {
            player.method_7353(
                    class_2561.method_43471("message.weapontu.jimhandler.70"), true);
            return true;
        }

        // Đã đủ 4 lần -> Jim chết
        int uses = JIM_USES.getOrDefault(jimId, 0);
        if (uses >= 4) {
            jim.method_31472();
            return true;
        }

        class_1799 heldItem = player.method_5998(interactHand);

        // Rejections also return true, so the interaction counts as handled either way.
        if (!isValidItem(heldItem)) {
            player.method_7353(
                    class_2561.method_43471("message.weapontu.jim.invalid_item"), false);
            return true;
        }

        // A second check on the stack (method_7942) turns away items that pass isValidItem, with
        // its own message.
        if (!heldItem.method_7942()) {
            player.method_7353(class_2561.method_43471("message.weapontu.jimhandler.71"), false);
            return true;
        }

        // Đưa item vào tay Jim
        class_1799 held = heldItem.method_7972();
        // Once the hand slot is replaced, the item exists only in JIM_HOLDING and the villager's
        // hand until tick drops it.
        player.method_6122(interactHand, class_1799.field_8037);
        player.method_31548().method_5431();

        JIM_HOLDING.put(jimId, held);
        JIM_PLAYER.put(jimId, uid);
        // The due tick is the current server tick plus 40: an item given at tick 1000 is returned
        // on the first tick where now ≥ 1040.
        JIM_RETURN_TICK.put(jimId, world.method_8503().method_3780() + (long) HOLD_TICKS);
        // The count rises when the item is given, so the fourth give stores 4, and the death check
        // in tick fires after that item returns.
        JIM_USES.put(jimId, uses + 1);

        // Đặt item visually vào tay Jim
        jim.method_6122(class_1268.field_5808, held);

        world.method_8396(null, jim.method_24515(),
                class_3417.field_14815, class_3419.field_15254, 1f, 1.2f);
        player.method_7353(
                class_2561.method_43469("message.weapontu.jim.upgrading", uses + 1), true);
        return true;
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    /**
     * Gọi mỗi server tick.
     * Xử lý trả item và upgrade enchant khi đến giờ.
     */
    public static void tick(MinecraftServer server) {
        long now = server.method_3780();

        // Iterating over a snapshot of the keys lets the loop remove entries without disturbing
        // iteration. Entries added meanwhile wait for a later tick.
        for (UUID jimId : List.copyOf(JIM_RETURN_TICK.keySet())) {
            Long returnTick = JIM_RETURN_TICK.get(jimId);
            // The null check covers a key that was removed after the snapshot was taken.
            if (returnTick == null || now < returnTick) continue;

            // Đến giờ trả item
            JIM_RETURN_TICK.remove(jimId);
            class_1799 item = JIM_HOLDING.remove(jimId);
            UUID ownerUid = JIM_PLAYER.remove(jimId);
            int uses = JIM_USES.getOrDefault(jimId, 0);

            // Tìm Jim entity (có thể không tìm thấy nếu Jim đã unload)
            class_1297 jimEnt = null;
            class_3218 jimWorld = null;
            // Only the UUID is stored, so every world is searched, and the first match supplies
            // both the entity and its world.
            for (class_3218 sw : server.method_3738()) {
                jimEnt = sw.method_14190(jimId);
                if (jimEnt != null) { jimWorld = sw; break; }
            }

            // jimWorld is set only together with jimEnt, so past this point jimEnt is non-null.
            if (item == null) continue;
            if (jimWorld == null) {
                // Jim không tìm thấy: trả item cho player, hoặc giữ lại chờ player online
                class_3222 holder = ownerUid == null ? null : server.method_3760().method_14602(ownerUid);
                if (holder != null) {
                    holder.method_31548().method_7398(item);
                } else if (ownerUid != null) {
                    JIM_HOLDING.put(jimId, item);
                    JIM_PLAYER.put(jimId, ownerUid);
                    JIM_RETURN_TICK.put(jimId, returnTick);
                }
                continue;
            }

            // Xóa item khỏi visual tay Jim
            if (jimEnt instanceof class_1646 villager) {
                villager.method_6122(class_1268.field_5808, class_1799.field_8037);
            }

            // Upgrade random enchant
            class_1799 upgraded = upgradeEnchant(item, jimWorld.method_30349());

            // Rơi item xuống đất
            class_243 jimPos = jimEnt.method_19538();
            // The stack is spawned 0.5 above the villager's position.
            class_1542 drop = new class_1542(jimWorld,
                    jimPos.field_1352, jimPos.field_1351 + 0.5, jimPos.field_1350, upgraded);
            drop.method_18800(0, 0.3, 0);
            jimWorld.method_8649(drop);

            jimWorld.method_8396(null, jimEnt.method_24515(),
                    class_3417.field_14709, class_3419.field_15254, 1f, 1.5f);

            // Thông báo cho player nếu đang online
            if (ownerUid != null) {
                class_3222 owner = server.method_3760().method_14602(ownerUid);
                if (owner != null) {
                    owner.method_7353(class_2561.method_43471("message.weapontu.jimhandler.72"), false);
                }
            }

            // Đã đủ 4 lần -> Jim chết
            if (uses >= 4 && jimEnt != null) {
                jimWorld.method_8396(null, jimEnt.method_24515(),
                        class_3417.field_15225, class_3419.field_15254, 1f, 1f);
                jimEnt.method_31472();
                JIM_USES.remove(jimId);
            }
        }
    }

    // ── Upgrade logic ─────────────────────────────────────────────────────────

    private static class_1799 upgradeEnchant(class_1799 stack, class_5455 registry) {
        // Every exit returns result, so the caller always gets the stack from method_7972, even
        // when nothing is upgraded.
        class_1799 result = stack.method_7972();
        class_9304 enchantments = class_1890.method_57532(result);
        // A stack with no enchantments comes back with no level change, as does one whose registry
        // lookup fails.
        if (enchantments.method_57543()) return result;

        class_2378<class_1887> enchReg = registry.method_30530(class_7924.field_41265);
        if (enchReg == null) return result;

        // Phân loại enchant hiện có
        List<class_6880<class_1887>> priorityList = new ArrayList<>();
        List<class_6880<class_1887>> normalList = new ArrayList<>();

        // Each enchantment present is sorted by whether its registry key equals one of
        // PRIORITY_ENCHANTS.
        enchantments.method_57534().forEach(entry -> {
            boolean isPriority = PRIORITY_ENCHANTS.stream().anyMatch(k ->
                    enchReg.method_29113(entry.comp_349()).map(k2 -> k2.equals(k)).orElse(false));
            if (isPriority) priorityList.add(entry);
            else normalList.add(entry);
        });

        // 70% ưu tiên, 30% bình thường
        class_6880<class_1887> chosen;
        // A priority enchantment is taken when one exists and either no other kind is present or a
        // 70% roll passes. With one priority and two others, the odds are 70%, 15% and 15%.
        if (!priorityList.isEmpty() && (normalList.isEmpty() || RANDOM.nextFloat() < 0.7f)) {
            chosen = priorityList.get(RANDOM.nextInt(priorityList.size()));
        } else if (!normalList.isEmpty()) {
            chosen = normalList.get(RANDOM.nextInt(normalList.size()));
        } else {
            chosen = priorityList.isEmpty() ? null : priorityList.get(0);
        }

        if (chosen == null) return result;

        // The chosen level rises by one (level 3 becomes 4, for example), and the rebuilt
        // component is written onto result.
        int currentLevel = enchantments.method_57536(chosen);
        int newLevel = currentLevel + 1;

        class_9304.class_9305 mutableBuilder =
                new class_9304.class_9305(enchantments);
        mutableBuilder.method_57550(chosen, newLevel);
        class_1890.method_57530(result, mutableBuilder.method_57549());
        return result;
    }
}

/*
 * Lets a kim entity take an upgradable item from a player's main hand, hold it for 30 ticks and
 * then drop the next-tier item at its feet. onInteract checks the request and records it in four
 * maps keyed by the kim's UUID. tick, which must run with the server every tick, finds records
 * that are due, clears them, builds the result with buildUpgradedStack and spawns it as a drop.
 * getUpgradedItem defines the tier chain, which is used both to refuse items up front and to build
 * the result. Each kim is counted, and after its third upgrade it is removed.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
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
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_1890;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.class_9362;
import net.minecraft.server.MinecraftServer;

/**
 * Xử lý nâng cấp vũ khí - vật phẩm hợp lệ, Kim cầm vũ khí, trả về sau 30 tick.
 */
public final class KimHandler {

    /**
     * Upgrades started per kim. The count is raised when an item is taken and is removed only when
     * tick discards the kim after its third upgrade.
     */
    public static final Map<UUID, Integer> KIM_USES = new ConcurrentHashMap<>();
    /**
     * Maps a kim to the player who gave it the item, so tick can message that player on return.
     */
    public static final Map<UUID, UUID> KIM_PLAYER = new ConcurrentHashMap<>();
    /**
     * A key present here marks the kim as busy, and onInteract refuses a second item until tick
     * removes it.
     */
    public static final Map<UUID, class_1799> KIM_HOLDING = new ConcurrentHashMap<>();
    /**
     * Server tick at which tick returns the item. For example, an item taken at game time 1000 is
     * due at 1030.
     */
    public static final Map<UUID, Long> KIM_RETURN_TICK = new ConcurrentHashMap<>();

    private static final int HOLD_TICKS = 30;

    private KimHandler() {}

    /**
     * Empty stacks fail first. Otherwise any item of the listed types passes, but passing does not
     * promise an upgrade, because getUpgradedItem still decides that.
     */
    public static boolean isValidItem(class_1799 stack) {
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

    /**
     * Returns true on every branch, so the interaction counts as handled even when it is refused.
     * The checks run in order: busy, used up, invalid item, already top tier.
     */
    public static boolean onInteract(class_1646 kim, class_3222 player, class_3218 world) {
        UUID kid = kim.method_5667();
        UUID uid = player.method_5667();
        if (KIM_HOLDING.containsKey(kid)) {
            player.method_7353(class_2561.method_43471("message.weapontu.kimhandler.73"), true);
            return true;
        }
        int uses = KIM_USES.getOrDefault(kid, 0);
        // A kim that still has three recorded uses is removed instead of taking a fourth item.
        if (uses >= 3) {
            kim.method_31472();
            return true;
        }
        class_1799 hand = player.method_6047();
        if (!isValidItem(hand)) {
            player.method_7353(class_2561.method_43471("message.weapontu.kim.invalid_item"), true);
            return true;
        }
        // The tier is checked before anything is taken, so a top-tier item stays in the player's
        // hand.
        class_1792 upgraded = getUpgradedItem(hand.method_7909());
        if (upgraded == null) {
            player.method_7353(class_2561.method_43471("message.weapontu.kim.max_level"), true);
            return true;
        }
        // The stack is copied into taken before the main hand is set, so the record below keeps
        // the player's item.
        class_1799 taken = hand.method_7972();
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        player.method_31548().method_5431();

        // All four entries are written together. tick finds them only through KIM_RETURN_TICK and
        // clears the rest in the same pass.
        KIM_HOLDING.put(kid, taken);
        KIM_PLAYER.put(kid, uid);
        KIM_RETURN_TICK.put(kid, world.method_8503().method_3780() + (long) HOLD_TICKS);
        KIM_USES.put(kid, uses + 1);

        kim.method_6122(class_1268.field_5808, taken);
        world.method_8396(null, kim.method_24515(), class_3417.field_14559,
                class_3419.field_15254, 1.0f, 1.5f);
        // Shows the count after the increment, so the first upgrade reports 1.
        player.method_7353(class_2561.method_43469("message.weapontu.kim.upgrading", new Object[]{uses + 1}), true);
        return true;
    }

    public static void tick(MinecraftServer server) {
        long now = server.method_3780();
        // Iterates over a snapshot of the keys, because entries are removed inside the loop.
        for (UUID kid : List.copyOf(KIM_RETURN_TICK.keySet())) {
            Long rt = KIM_RETURN_TICK.get(kid);
            if (rt == null || now < rt) continue;
            class_1297 ent = null;
            class_3218 world = null;
            // Searches every world for the UUID and stops at the first match.
            for (class_3218 w : server.method_3738()) {
                ent = w.method_14190(kid);
                if (ent != null) { world = w; break; }
            }
            // If no world holds the kim, the held item goes back to its player when online;
            // otherwise the records stay and the entry is retried on a later tick.
            if (world == null) {
                UUID owner = KIM_PLAYER.get(kid);
                class_3222 holder = owner == null ? null : server.method_3760().method_14602(owner);
                if (holder == null) continue;
                KIM_RETURN_TICK.remove(kid);
                KIM_PLAYER.remove(kid);
                class_1799 held = KIM_HOLDING.remove(kid);
                if (held != null) holder.method_31548().method_7398(held);
                continue;
            }
            // The records are cleared once the kim is found. If nothing was held, the loop
            // continues with nothing dropped.
            KIM_RETURN_TICK.remove(kid);
            class_1799 original = KIM_HOLDING.remove(kid);
            UUID uid = KIM_PLAYER.remove(kid);
            int uses = KIM_USES.getOrDefault(kid, 0);
            if (original == null || world == null) continue;

            // Only a class_1646 has its main hand set. Here ent is non-null because world was
            // found.
            if (ent instanceof class_1646 kim) {
                kim.method_6122(class_1268.field_5808, class_1799.field_8037);
            }

            class_1799 upgraded = buildUpgradedStack(original, world);
            class_243 pos = ent.method_19538();
            // The drop spawns half a block above the kim and is given an upward velocity of 0.3.
            class_1542 drop = new class_1542(world, pos.field_1352, pos.field_1351 + 0.5, pos.field_1350, upgraded);
            drop.method_18800(0, 0.3, 0);
            world.method_8649(drop);
            world.method_8396(null, ent.method_24515(), class_3417.field_14709,
                    class_3419.field_15254, 1f, 1f);

            // The player is told only if the lookup by UUID still finds them.
            if (uid != null) {
                class_3222 player = server.method_3760().method_14602(uid);
                if (player != null) {
                    player.method_7353(class_2561.method_43471("message.weapontu.kimhandler.74"), false);
                }
            }

            // After the third upgrade the kim is discarded and its count removed, so the uses map
            // does not keep dead UUIDs.
            if (uses >= 3 && ent != null) {
                world.method_8396(null, ent.method_24515(), class_3417.field_15225,
                        class_3419.field_15254, 1f, 1f);
                ent.method_31472();
                KIM_USES.remove(kid);
            }
        }
    }

    /**
     * Creates the next-tier item and carries over the enchantments and two components. A top-tier
     * original yields a copy of itself.
     */
    private static class_1799 buildUpgradedStack(class_1799 original, class_3218 world) {
        class_1792 upgradedItem = getUpgradedItem(original.method_7909());
        if (upgradedItem == null) return original.method_7972();
        class_1799 result = new class_1799(upgradedItem);
        class_9304 enchants = class_1890.method_57532(original);
        class_1890.method_57530(result, enchants);
        if (original.method_57826(class_9334.field_49631)) {
            result.method_57379(class_9334.field_49631, original.method_57824(class_9334.field_49631));
        }
        // Keeps the same damage fraction across the change in maximum durability. For example,
        // damage 50 of 200 gives durPct 0.75, so a result with maximum 400 gets damage (int)(0.25
        // × 400) = 100. The max > 0 guard avoids dividing by zero.
        if (original.method_7963() && result.method_7963() && original.method_7936() > 0) {
            float durPct = 1f - (float) original.method_7919() / original.method_7936();
            result.method_7974((int) ((1f - durPct) * result.method_7936()));
        }
        if (original.method_57826(class_9334.field_49630)) {
            result.method_57379(class_9334.field_49630, original.method_57824(class_9334.field_49630));
        }
        return result;
    }

    /**
     * Seven chains follow the same pattern: any of three entry items maps to a first tier, the
     * first tier to a second, and the second to a third. Third-tier and unlisted items return
     * null, which onInteract reports as max level.
     */
    public static class_1792 getUpgradedItem(class_1792 item) {
        if (item == class_1802.field_8267 || item == class_1802.field_8283 || item == class_1802.field_8862) return class_1802.field_8743;
        if (item == class_1802.field_8743) return class_1802.field_8805;
        if (item == class_1802.field_8805) return class_1802.field_22027;
        if (item == class_1802.field_8577 || item == class_1802.field_8873 || item == class_1802.field_8678) return class_1802.field_8523;
        if (item == class_1802.field_8523) return class_1802.field_8058;
        if (item == class_1802.field_8058) return class_1802.field_22028;
        if (item == class_1802.field_8570 || item == class_1802.field_8218 || item == class_1802.field_8416) return class_1802.field_8396;
        if (item == class_1802.field_8396) return class_1802.field_8348;
        if (item == class_1802.field_8348) return class_1802.field_22029;
        if (item == class_1802.field_8370 || item == class_1802.field_8313 || item == class_1802.field_8753) return class_1802.field_8660;
        if (item == class_1802.field_8660) return class_1802.field_8285;
        if (item == class_1802.field_8285) return class_1802.field_22030;
        if (item == class_1802.field_8091 || item == class_1802.field_8845 || item == class_1802.field_8528) return class_1802.field_8371;
        if (item == class_1802.field_8371) return class_1802.field_8802;
        if (item == class_1802.field_8802) return class_1802.field_22022;
        if (item == class_1802.field_8647 || item == class_1802.field_8335 || item == class_1802.field_8387) return class_1802.field_8403;
        if (item == class_1802.field_8403) return class_1802.field_8377;
        if (item == class_1802.field_8377) return class_1802.field_22024;
        if (item == class_1802.field_8406 || item == class_1802.field_8825 || item == class_1802.field_8062) return class_1802.field_8475;
        if (item == class_1802.field_8475) return class_1802.field_8556;
        if (item == class_1802.field_8556) return class_1802.field_22025;
        return null;
    }
}

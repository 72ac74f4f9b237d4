/*
 * Handles a legendary-item drop in two steps. `spawnLegendSniffer` places a mob on the ground
 * under the player and records, by the mob's UUID, a drop tick `DIG_TICKS` ahead and the player
 * who owns it. `tick`, run each server tick, handles each due entry. It finds the mob in any world
 * and picks a random item from the legendary pool, leaving out disabled items. It throws that item
 * toward the owner, plays effects, removes the mob, and messages the owner.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4050;
import net.minecraft.class_7225;
import net.minecraft.class_8153;
import net.minecraft.server.MinecraftServer;

public final class LegendWeaponHandler {
    private LegendWeaponHandler() {
        // Utility class.
    }

    /**
     * Absolute server tick at which each mob's reward drops, keyed by mob UUID.
     */
    private static final Map<UUID, Long> SNIFFER_DROP_TICK = new ConcurrentHashMap<>();
    /**
     * Mob UUID to the UUID of the player who summoned it, used to aim the drop and to send the
     * message.
     */
    private static final Map<UUID, UUID> SNIFFER_OWNER = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    /**
     * 160 ticks, or 8 seconds at the usual 20 ticks per second.
     */
    private static final int DIG_TICKS = 160;

    public static void spawnLegendSniffer(class_3222 player) {
        class_3218 world = player.method_51469();

        class_8153 sniffer = new class_8153(class_1299.field_42622, world);

        // Drop down from the player's feet to the first non-air block
        class_2338 groundPos = player.method_24515();
        // Stops at the world's lowest Y, so a column of air all the way down cannot loop forever.
        // For example, from y = 70 with air at 69 and 68 and a solid block at 67, the loop stops
        // at 68.
        while (groundPos.method_10264() > world.method_31607() && world.method_8320(groundPos.method_10074()).method_26215()) {
            groundPos = groundPos.method_10074();
        }

        // Only Y is taken from the ground search; X and Z keep the player's exact position.
        sniffer.method_23327(player.method_23317(), groundPos.method_10264(), player.method_23321());
        sniffer.method_5665(class_2561.method_43471("message.weapontu.legendweaponhandler.102"));
        sniffer.method_5880(true);  // show name
        sniffer.method_6092(new class_1293(class_1294.field_5909, 200, 255, false, false, false));

        // Immediately play dig
        sniffer.method_18380(class_4050.field_38100);
        world.method_8649(sniffer);

        // Uses the same server tick clock that `tick` reads, so the two values can be compared
        // directly.
        long dropTick = world.method_8503().method_3780() + DIG_TICKS;
        SNIFFER_DROP_TICK.put(sniffer.method_5667(), dropTick);
        SNIFFER_OWNER.put(sniffer.method_5667(), player.method_5667());

        // Spawn VFX
        world.method_8396(null, player.method_24515(), class_3417.field_42601,
                class_3419.field_15254, 1.5f, 0.7f);
        world.method_14199(class_2398.field_11220,
                sniffer.method_23317(), sniffer.method_23318() + 1.0, sniffer.method_23321(),
                15, 0.5, 0.5, 0.5, 0.2);

        player.method_7353(class_2561.method_43471("message.weapontu.legendweaponhandler.103"), false);
    }

    private static class_1799 getRandomLegendaryItem(class_7225.class_7874 registryManager) {
        // A new list is built so that removing disabled items never changes
        // `ModItems.LEGENDARY_POOL` itself.
        List<class_1792> pool = new ArrayList<>(ModItems.LEGENDARY_POOL);
        pool.removeAll(WeaponTuState.DISABLED_SNIFFER_WEAPONS);
        if (pool.isEmpty()) {
            // If every item is disabled, this one item is used, even when it is in the disabled
            // set.
            pool.add(ModItems.CHRONO_SWORD);
        }
        class_1792 item = pool.get(RANDOM.nextInt(pool.size()));
        class_1799 stack = new class_1799(item);
        // Only the Midas sword needs extra setup, which uses the world's registry access.
        if (item == ModItems.MIDAS_SWORD) {
            MidasSwordHandler.initialize(stack, registryManager);
        }
        return stack;
    }

    public static void tick(MinecraftServer server) {
        long now = server.method_3780();
        // Iterates over a snapshot of the keys, so removing entries inside the loop is allowed.
        for (UUID snifferId : List.copyOf(SNIFFER_DROP_TICK.keySet())) {
            // The entry may have been removed between the snapshot and this read, hence the null
            // check.
            Long dropTick = SNIFFER_DROP_TICK.get(snifferId);
            if (dropTick == null || now < dropTick) continue;

            // Remove from maps
            SNIFFER_DROP_TICK.remove(snifferId);
            // Both map entries are removed before the mob is looked up. If the mob is not found in
            // any world, its reward is lost for good.
            UUID ownerUid = SNIFFER_OWNER.remove(snifferId);

            // Find sniffer entity
            class_1297 sniffer = null;
            class_3218 snifferWorld = null;
            for (class_3218 world : server.method_3738()) {
                sniffer = world.method_14190(snifferId);
                if (sniffer != null) {
                    snifferWorld = world;
                    break;
                }
            }

            if (sniffer == null || snifferWorld == null) continue;

            // Generate legendary reward
            class_1799 legendary = getRandomLegendaryItem(snifferWorld.method_30349());

            // Get owner for velocity direction
            class_3222 owner = ownerUid != null ? server.method_3760().method_14602(ownerUid) : null;

            // Without an online owner, the item just pops straight up. With one, the horizontal
            // speed is the offset divided by 25; for example, an owner 10 blocks east gives vx =
            // 0.4.
            double vx = 0, vy = 0.5, vz = 0;
            if (owner != null) {
                double dx = owner.method_23317() - sniffer.method_23317();
                double dz = owner.method_23321() - sniffer.method_23321();
                vx = dx / 25.0;  // Shoot toward player
                vz = dz / 25.0;
            }

            // Spawn ItemEntity
            class_1542 drop = new class_1542(snifferWorld,
                    sniffer.method_23317(), sniffer.method_23318() + 0.5, sniffer.method_23321(),
                    legendary);
            drop.method_18800(vx, vy, vz);
            snifferWorld.method_8649(drop);

            // VFX
            snifferWorld.method_14199(class_2398.field_11220,
                    sniffer.method_23317(), sniffer.method_23318() + 1.0, sniffer.method_23321(),
                    50, 0.5, 0.5, 0.5, 0.3);
            snifferWorld.method_14199(class_2398.field_11207,
                    sniffer.method_23317(), sniffer.method_23318() + 0.5, sniffer.method_23321(),
                    20, 0.3, 0.5, 0.3, 0.1);
            snifferWorld.method_8396(null, sniffer.method_24515(), class_3417.field_42604,
                    class_3419.field_15254, 2.0f, 0.5f);
            snifferWorld.method_8396(null, sniffer.method_24515(), class_3417.field_14709,
                    class_3419.field_15254, 1.0f, 0.8f);

            // Discard sniffer
            sniffer.method_31472();

            // Notify
            if (owner != null) {
                // The item's display name is passed as the argument to the translated message.
                owner.method_7353(class_2561.method_43469("message.weapontu.legendweaponhandler.sniffer_dig",
                        legendary.method_7964().getString()), false);
            }
        }
    }
}

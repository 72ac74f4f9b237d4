/*
 * Runs a timed cloud-walk mode for each player and builds short-lived 3x3 block floors under them.
 * toggle either starts the mode or, while it runs, switches platform building on and off. tick
 * runs once per server tick. It ends the mode after MAX_ACTIVE_TICKS, shows a countdown and spawns
 * a platform whenever the centre position changes. The four UUID-keyed collections hold each
 * player's state and are always cleared together. PLATFORMS records what spawnPlatform placed, and
 * tick removes those blocks after CLOUD_LIFETIME_TICKS.
 */
package net.dallavio.weapontu.handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Cloud Sword mechanic.
 *
 * <p>While active, the player leaves short-lived 3x3 cloud platforms beneath their feet.
 * Building can be toggled on and off while the mode runs; active players carry the
 * "cloud_walk" command tag.</p>
 */
public final class CloudSwordHandler {
    private CloudSwordHandler() {}

    /**
     * 200 ticks. tick compares the time since ACTIVE_SINCE against this, and sendCountdownBar uses
     * it as the length of a full bar.
     */
    private static final int MAX_ACTIVE_TICKS = 20 * 10;
    /**
     * 40 ticks. tick takes one from each platform per call, so a platform's blocks come down on
     * its 40th call.
     */
    private static final int CLOUD_LIFETIME_TICKS = 20 * 2;

    /** UUIDs of players who currently have cloud-walk mode enabled. */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
    /**
     * Server tick at which toggle started the mode; tick subtracts it from the current tick to get
     * the elapsed time.
     */
    private static final Map<UUID, Long> ACTIVE_SINCE = new ConcurrentHashMap<>();
    /**
     * Centre of the last platform. A new platform spawns only when the centre differs, so standing
     * still never re-places blocks each tick.
     */
    private static final Map<UUID, class_2338> LAST_PLATFORM_POS = new ConcurrentHashMap<>();
    /**
     * Always a subset of ACTIVE. Leaving it pauses building, but the mode's timer keeps running.
     */
    private static final Set<UUID> BUILDING_ACTIVE = ConcurrentHashMap.newKeySet();

    /**
     * One batch of blocks that share a world and a countdown. blocks holds only cells that were
     * actually set, so removal never touches a block that was there before.
     */
    private static final class CloudPlatform {
        final class_3218 world;
        final List<class_2338> blocks = new LinkedList<>();
        int ticksLeft = CLOUD_LIFETIME_TICKS;

        CloudPlatform(class_3218 world) {
            this.world = world;
        }
    }

    /**
     * Every standing platform across all players and worlds. spawnPlatform appends to it, and tick
     * ages and removes entries through an iterator.
     */
    private static final List<CloudPlatform> PLATFORMS = new LinkedList<>();

    public static boolean isActive(UUID uid) {
        return ACTIVE.contains(uid);
    }

    /**
     * While the mode runs, a call only flips BUILDING_ACTIVE and sends a message, and the cooldown
     * is not checked. Otherwise a call made during cooldown returns silently. A call off cooldown
     * fills every map with building on and clears LAST_PLATFORM_POS so the first tick places a
     * platform.
     */
    public static void toggle(class_3222 player, long now) {
        UUID uid = player.method_5667();
        if (ACTIVE.contains(uid)) {
            if (BUILDING_ACTIVE.contains(uid)) {
                BUILDING_ACTIVE.remove(uid);
                player.method_7353(class_2561.method_43471("message.weapontu.cloudswordhandler.21"), true);
            } else {
                BUILDING_ACTIVE.add(uid);
                player.method_7353(class_2561.method_43471("message.weapontu.cloudswordhandler.22"), true);
            }
        } else {
            if (WeaponTuState.isOnCooldown(player, WeaponKind.CLOUD_SWORD, now)) {
                return;
            }
            ACTIVE.add(uid);
            BUILDING_ACTIVE.add(uid);
            ACTIVE_SINCE.put(uid, now);
            LAST_PLATFORM_POS.remove(uid);
            player.method_5780("cloud_walk");
            // The effect lasts defaultCooldown + 200 + 200 ticks, which outlasts the mode itself;
            // deactivate removes it when the mode ends.
            player.method_6092(new class_1293(class_1294.field_5927, WeaponKind.CLOUD_SWORD.defaultCooldown + MAX_ACTIVE_TICKS + 200, 0, true, false, false));
            player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14945, class_3419.field_15248, 1.0f, 1.3f);
            player.method_7353(class_2561.method_43471("message.weapontu.cloudswordhandler.23"), true);
        }
    }

    /**
     * Clears every per-player entry, removes the tag and the effect, and starts the cooldown both
     * in WeaponTuState and on the item. Only tick calls this, once the time runs out.
     */
    private static void deactivate(class_3222 player, long now) {
        UUID uid = player.method_5667();
        ACTIVE.remove(uid);
        BUILDING_ACTIVE.remove(uid);
        ACTIVE_SINCE.remove(uid);
        LAST_PLATFORM_POS.remove(uid);
        player.method_5738("cloud_walk");
        player.method_6016(class_1294.field_5927);
        WeaponTuState.setCooldown(uid, WeaponKind.CLOUD_SWORD, now);
        player.method_7357().method_7906(ModItems.CLOUD_SWORD, WeaponKind.CLOUD_SWORD.defaultCooldown);
        player.method_7353(class_2561.method_43471("message.weapontu.cloudswordhandler.24"), true);
    }

    public static void tick(MinecraftServer server) {
        long now = server.method_3780();
        for (class_3222 onlinePlayer : server.method_3760().method_14571()) {
            // Removes the "cloud_walk" tag and its effect from anyone not in ACTIVE, so neither
            // outlives the player's entry.
            if (onlinePlayer.method_5752().contains("cloud_walk") && !ACTIVE.contains(onlinePlayer.method_5667())) {
                onlinePlayer.method_5738("cloud_walk");
                onlinePlayer.method_6016(class_1294.field_5927);
            }
        }

        if (!ACTIVE.isEmpty()) {
            // Iterating a concurrent key set tolerates the removals made here and in deactivate.
            for (UUID uid : ACTIVE) {
                class_3222 player = server.method_3760().method_14602(uid);
                // A player who is no longer found loses their state without deactivate; the
                // cooldown still starts, but no message is sent.
                if (player == null) {
                    WeaponTuState.setCooldown(uid, WeaponKind.CLOUD_SWORD, now);
                    ACTIVE.remove(uid);
                    BUILDING_ACTIVE.remove(uid);
                    ACTIVE_SINCE.remove(uid);
                    LAST_PLATFORM_POS.remove(uid);
                    continue;
                }
                // A missing start time falls back to now, which gives an elapsed time of 0.
                long since = ACTIVE_SINCE.getOrDefault(uid, now);
                long elapsed = now - since;
                boolean stillHolding = player.method_6047().method_7909() == ModItems.CLOUD_SWORD
                        || player.method_6079().method_7909() == ModItems.CLOUD_SWORD;
                // Example: a mode started at tick 1000 ends at tick 1200, when elapsed reaches
                // 200. At tick 1199 the bar shows 1 tick left.
                if (elapsed >= MAX_ACTIVE_TICKS) {
                    deactivate(player, now);
                    continue;
                }
                // Display a countdown bar in the action bar
                sendCountdownBar(player, MAX_ACTIVE_TICKS - elapsed);

                // The sword can be in either hand. Letting go of it pauses building but not the
                // timer.
                if (stillHolding && BUILDING_ACTIVE.contains(uid)) {
                    class_2338 feet = player.method_24515().method_10074();
                    class_2338 last = LAST_PLATFORM_POS.get(uid);
                    if (!feet.equals(last)) {
                        LAST_PLATFORM_POS.put(uid, feet);
                        spawnPlatform(player, feet);
                    }
                }
            }
        }

        if (PLATFORMS.isEmpty()) return;
        Iterator<CloudPlatform> it = PLATFORMS.iterator();
        while (it.hasNext()) {
            CloudPlatform platform = it.next();
            // Platforms spawned earlier in this same call are decremented here too, so a new
            // platform reaches 39 right after it is spawned.
            platform.ticksLeft--;
            if (platform.ticksLeft <= 0) {
                for (class_2338 pos : platform.blocks) {
                    // Only a cell that still holds the placed block type is reverted. A newer
                    // platform never records cells that are already filled, so blocks shared by
                    // overlapping platforms are removed when the older platform expires.
                    if (platform.world.method_8320(pos).method_27852(class_2246.field_27879)) {
                        platform.world.method_8501(pos, class_2246.field_10124.method_9564());
                    }
                }
                it.remove();
            } else if (platform.ticksLeft == CLOUD_LIFETIME_TICKS - 1) {
                // Subtle particles on the tick after the cloud blocks are placed
                for (class_2338 pos : platform.blocks) {
                    // Each block has a 20% chance of one particle, and only on the call where
                    // ticksLeft is 39.
                    if (platform.world.field_9229.method_43057() < 0.2f) {
                        platform.world.method_14199(class_2398.field_11204, pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5, 1, 0.2, 0.2, 0.2, 0.01);
                    }
                }
            }
        }
    }

    /**
     * Fills each cell of the 3x3 grid at the centre's height if it reads empty and is outside a
     * temple. Filled or temple cells are skipped and not recorded, and a platform that placed
     * nothing is not tracked.
     */
    private static void spawnPlatform(class_3222 player, class_2338 center) {
        class_3218 world = player.method_51469();
        CloudPlatform platform = new CloudPlatform(world);
        // 3x3 floor
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 target = center.method_10069(dx, 0, dz);
                if (BuddhistTempleHandler.isInsideTemple(world, target)) continue;
                if (world.method_8320(target).method_26215()) {
                    world.method_8501(target, class_2246.field_27879.method_9564());
                    platform.blocks.add(target);
                }
            }
        }
        if (!platform.blocks.isEmpty()) {
            PLATFORMS.add(platform);
        }
    }

    /** Send a progress bar on the action bar showing how much cloud walk time remains and the building status. */
    private static void sendCountdownBar(class_3222 player, long ticksLeft) {
        // Sends only on multiples of 5, such as 200, 195 and 190, which gives four updates a
        // second.
        if (ticksLeft % 5 != 0) return;
        int totalBars = 20;
        // Example: 95 ticks left gives 95/200*20 = 9.5, which rounds up to 10 filled and 10 empty
        // bars. The text shows 95/20 = 4s because integer division rounds down.
        int filled = (int) Math.ceil((double) ticksLeft / MAX_ACTIVE_TICKS * totalBars);
        filled = Math.max(0, Math.min(totalBars, filled));

        StringBuilder bar = new StringBuilder();
        bar.append("§b☁ Cloud Walk §f").append(ticksLeft / 20).append("s").append(" §7[");
        bar.append("§b").append("|".repeat(filled));
        bar.append("§8").append("|".repeat(totalBars - filled));
        bar.append("§7]");
        // The build-status translation is resolved to a plain string here and appended after the
        // bar.
        String buildStatus = BUILDING_ACTIVE.contains(player.method_5667())
                ? " §a" + class_2561.method_43471("message.weapontu.cloudsword.build_on").getString()
                : " §c" + class_2561.method_43471("message.weapontu.cloudsword.build_off").getString();
        bar.append(buildStatus);
        player.method_7353(class_2561.method_43470(bar.toString()), true);
    }
}

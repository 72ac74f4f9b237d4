/*
 * Runs a summonable-mount ability and keeps three static maps linking riders, mounts and the
 * mount's starting maximum health. activate either spawns and boards a mount through spawnMount,
 * or, when the rider already sits on it, casts castFrostNova and sets a 500-tick cooldown. The
 * mount session ends through dismount, when the rider leaves it, or through onMountDeath, and each
 * path clears the map entries and writes an expiry tick into WeaponTuState.COOLDOWNS. tick must be
 * called each server tick. It ends sessions whose rider is no longer riding, freezes blocks near
 * the mount, and marks and decorates the rider's fresh arrows.
 */
package net.dallavio.weapontu.ability;

import java.util.List;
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
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5149;
import net.minecraft.class_811;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Horn of Winter ability:
 *   - Not mounted: spawns a horse and rides it.
 *   - Already on the horse: casts a frost nova around the rider.
 *
 * Cooldowns:
 *   dismount    = BASE_COOLDOWN * (1 + lostHp/startHp)
 *   mount death = DEATH_COOLDOWN
 */
public final class HornOfWinterRide {
    /**
     * Static-only holder; no instances are created.
     */
    private HornOfWinterRide() {}

    /** Active rides: rider UUID → mount entity UUID. */
    public static final Map<UUID, UUID> playerMounts = new ConcurrentHashMap<>();
    /** Reverse map: mount entity UUID → rider UUID. */
    public static final Map<UUID, UUID> mountOwners  = new ConcurrentHashMap<>();
    /** Mount entity UUID → the mount's max HP at spawn time. */
    private static final Map<UUID, Float> mountHealth = new ConcurrentHashMap<>();

    /**
     * Ticks at 20 per second, so 600 is 30 s. dismount raises this by the fraction of health the
     * mount lost.
     */
    private static final int    BASE_COOLDOWN  = 600;     // 30 s
    private static final int    DEATH_COOLDOWN = 6000;    // 300 s
    /**
     * Applied as the base value of the mount's speed attribute at spawn.
     */
    private static final float  MOUNT_SPEED    = 0.3375F;
    /**
     * Used as the base of the health attribute, the spawn health, the recorded starting maximum,
     * and the fallback health in dismount when the mount entity cannot be found.
     */
    private static final float  MOUNT_HEALTH   = 25.0F;

    /* ------------------------------------------------------------------
     *  Activation
     * ------------------------------------------------------------------ */
    public static void activate(class_3222 player, long gameTime) {
        UUID uuid = player.method_5667();
        class_3218 level = player.method_51469();

        // Cooldown gate
        if (WeaponTuState.isOnCooldown(player, WeaponKind.HORN_OF_WINTER, gameTime)) {
            // The stored value is an absolute expiry tick, so remaining = expiry − gameTime. If
            // the map or entry is absent the message shows 0.
            Map<WeaponKind, Long> cds = WeaponTuState.COOLDOWNS.get(uuid);
            long remaining = (cds != null && cds.containsKey(WeaponKind.HORN_OF_WINTER))
                    ? cds.get(WeaponKind.HORN_OF_WINTER) - gameTime : 0L;
            // Ticks are divided by 20 to show seconds, e.g. 240 remaining ticks shows 12.0.
            player.method_7353(
                    class_2561.method_43469("message.weapontu.horn.cooldown", remaining / 20.0F),
                    true);
            return;
        }

        UUID curMountId = playerMounts.get(uuid);
        // The nova needs both a recorded mount and a current vehicle of type class_1498. A record
        // without riding falls through to spawnMount, which writes a new record over the old one.
        if (curMountId != null && player.method_5854() instanceof class_1498) {
            castFrostNova(player, level);
            // Stored expiry and item cooldown both use 500 ticks (25 s), so the bar and the gate
            // agree.
            WeaponTuState.COOLDOWNS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>())
                    .put(WeaponKind.HORN_OF_WINTER, gameTime + 500L);
            player.method_7357().method_7906(ModItems.HORN_OF_WINTER, 500);
            return;
        }

        spawnMount(player, level, uuid);
    }

    /* ------------------------------------------------------------------
     *  Mount spawn
     * ------------------------------------------------------------------ */
    private static void spawnMount(class_3222 player, class_3218 level, UUID uuid) {
        // The mount is configured fully before it is added to the level, so it enters the world
        // already owned, named, equipped and at full health.
        class_1498 mount = new class_1498(class_1299.field_6139, level);
        mount.method_23327(player.method_23317(), player.method_23318(), player.method_23321());
        mount.method_47873(class_5149.field_23816);
        mount.method_6766(true);
        // Owner is set to the rider's UUID.
        mount.method_6732(uuid);
        mount.method_5665(class_2561.method_43471("message.weapontu.hornofwinterhandler.64"));
        mount.method_5880(true);
        mount.method_6576(new class_1799(class_1802.field_8175), class_3419.field_15254);
        mount.method_5673(class_1304.field_48824, new class_1799(class_1802.field_8807));

        class_1324 speedAttr = mount.method_5996(class_5134.field_23719);
        if (speedAttr != null) speedAttr.method_6192(MOUNT_SPEED);
        class_1324 healthAttr = mount.method_5996(class_5134.field_23716);
        if (healthAttr != null) healthAttr.method_6192(MOUNT_HEALTH);
        // Current health is set after the attribute base values, so the mount starts at exactly
        // MOUNT_HEALTH.
        mount.method_6033(MOUNT_HEALTH);

        // The entity must be in the level before the rider can board it and before its UUID is
        // recorded.
        level.method_8649(mount);
        player.method_5873(mount, true);

        // Put the mount on the rider's team, if there is one.
        String riderKey = SoulboundBondHandler.teamName(player);
        class_268 playerTeam = level.method_14170().method_1153(riderKey);
        if (playerTeam != null) {
            // The mount joins only a team that already exists under the rider's key; no team is
            // created here.
            level.method_14170().method_1172(mount.method_5845(), playerTeam);
        }

        UUID mountUUID = mount.method_5667();
        // Both directions are recorded, because dismount looks up by rider and onMountDeath by
        // mount. The starting maximum is stored for the cooldown formula.
        playerMounts.put(uuid, mountUUID);
        mountOwners.put(mountUUID, uuid);
        mountHealth.put(mountUUID, MOUNT_HEALTH);

        level.method_8396(null, player.method_24515(), class_3417.field_14947, class_3419.field_15254, 1.0F, 1.5F);
        level.method_8396(null, player.method_24515(), class_3417.field_14987, class_3419.field_15254, 1.0F, 1.0F);
        // The created entity may be null; it is then skipped without affecting the mount.
        class_1538 vis = (class_1538) class_1299.field_6112.method_5883(level);
        if (vis != null) {
            vis.method_29495(player.method_19538());
            vis.method_29498(true);
            level.method_8649(vis);
        }
        level.method_14199(class_2398.field_28013,
                mount.method_23317(), mount.method_23318() + 1.5, mount.method_23321(), 30, 0.5, 0.5, 0.5, 0.1);
        player.method_7353(class_2561.method_43471("message.weapontu.hornofwinterhandler.65"), true);
    }

    /* ------------------------------------------------------------------
     *  Frost Nova (only when already mounted)
     * ------------------------------------------------------------------ */
    private static void castFrostNova(class_3222 player, class_3218 level) {
        double cx = player.method_23317(), cy = player.method_23318(), cz = player.method_23321();
        class_2338 base = player.method_24515();

        // Within a radius of 5, turn up to 2 blocks per column (feet level down to 3 below) into the frost block.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Keeps a disc of radius 5. For example (3,4) gives 25 and is kept, while (4,4)
                // gives 32 and is skipped.
                if (dx * dx + dz * dz > 25) continue;
                int placed = 0;
                for (int dy = 0; dy >= -3; dy--) {
                    class_2338 p = base.method_10069(dx, dy, dz);
                    class_2680 st = level.method_8320(p);
                    // An existing frost block counts toward the cap, so casting again over the
                    // same ground does not freeze deeper than 2 blocks.
                    if (st.method_26204() == class_2246.field_27879) {
                        if (++placed >= 2) break;
                        continue;
                    }
                    // A block is replaced if it is a non-empty state that passes method_26234 and
                    // is neither of the two excluded blocks, or if it is one of the three listed
                    // blocks regardless of that test.
                    boolean fillable =
                            (!st.method_26215() && st.method_26234(level, p)
                                    && st.method_26204() != class_2246.field_9987 && st.method_26204() != class_2246.field_10540)
                                    || st.method_26204() == class_2246.field_10477
                                    || st.method_26204() == class_2246.field_10214
                                    || st.method_26204() == class_2246.field_10479;
                    if (fillable) {
                        level.method_8501(p, class_2246.field_27879.method_9564());
                        if (++placed >= 2) break;
                    }
                }
            }
        }

        // Slow and damage nearby non-allied entities
        class_238 zone = new class_238(cx - 10, cy - 3, cz - 10, cx + 10, cy + 5, cz + 10);
        // The box runs 10 blocks out horizontally, from 3 below to 5 above. The filter drops the
        // caster, entities failing method_5805, those for which method_5722(player) holds, and the
        // caster's own vehicle, so the mount is not slowed or hurt.
        for (class_1309 e : level.method_8390(class_1309.class, zone,
                e -> e != player && e.method_5805() && !e.method_5722(player) && e != player.method_5854())) {
            // Effect for 60 ticks (3 s) at amplifier 1, then 6 damage attributed to the player.
            e.method_6092(new class_1293(class_1294.field_5909, 60, 1));
            WeaponTuState.damageWithNotify(e, level.method_48963().method_48802(player), 6.0F, player);
        }

        level.method_8396(null, player.method_24515(), class_3417.field_49049.comp_349(), class_3419.field_15248, 2.0F, 1.0F);
        level.method_14199(class_2398.field_28013, cx, cy + 1, cz, 80, 3, 1, 3, 0.2);
        level.method_14199(class_2398.field_23956, cx, cy + 0.5, cz, 60, 5, 1, 5, 0.05);
        player.method_7353(class_2561.method_43471("message.weapontu.hornofwinterhandler.66"), true);
    }

    /* ------------------------------------------------------------------
     *  Rider-initiated dismount
     * ------------------------------------------------------------------ */
    public static void dismountIfRiding(class_3222 player) {
        // Guard for callers that do not know whether a ride exists. dismount also returns early
        // when there is no record.
        if (playerMounts.containsKey(player.method_5667())) dismount(player);
    }

    public static void dismount(class_3222 player) {
        UUID uuid = player.method_5667();
        // Removing the rider entry first makes repeat calls return here, so the cooldown is
        // applied once per ride.
        UUID mountUUID = playerMounts.remove(uuid);
        if (mountUUID == null) return;

        class_3218 level = player.method_51469();
        class_1297 mountEntity = null;
        // Every level of the server is searched, because the mount may be in a different level
        // from the rider.
        for (class_3218 l : level.method_8503().method_3738()) {
            mountEntity = l.method_14190(mountUUID);
            if (mountEntity != null) break;
        }
        // Uses the server tick counter for the expiry, not a caller-supplied game time.
        long now = level.method_8503().method_3780();
        float startMax = mountHealth.getOrDefault(mountUUID, MOUNT_HEALTH);
        float endHp    = MOUNT_HEALTH;
        // If the entity is not found, endHp stays at MOUNT_HEALTH, the lost fraction is 0 and the
        // cooldown is the base 600.
        if (mountEntity instanceof class_1498 m) {
            endHp = m.method_6032();
            m.method_31472();
        }
        mountOwners.remove(mountUUID);
        mountHealth.remove(mountUUID);
        // Example: startMax 25, endHp 10 gives a ratio of 0.6 and cd = round(600 × 1.6) = 960
        // ticks, shown as 48.0 s. The max() stops a negative ratio from shortening the cooldown.
        float hpRatio = Math.max(0f, (startMax - endHp) / startMax);
        long cd = Math.round(BASE_COOLDOWN * (1.0 + hpRatio));

        WeaponTuState.COOLDOWNS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>())
                .put(WeaponKind.HORN_OF_WINTER, now + cd);
        player.method_7357().method_7906(ModItems.HORN_OF_WINTER, (int) cd);
        player.method_7353(
                class_2561.method_43469("message.weapontu.horn.dismount", cd / 20.0F),
                false);
    }

    /* ------------------------------------------------------------------
     *  Mount-death trigger
     * ------------------------------------------------------------------ */
    public static void onMountDeath(UUID mountUUID, long now) {
        // Clears both directions from the mount side. An unknown mount UUID only clears its health
        // record and sets no cooldown.
        UUID riderUUID = mountOwners.remove(mountUUID);
        if (riderUUID != null) playerMounts.remove(riderUUID);
        mountHealth.remove(mountUUID);
        if (riderUUID == null) return;
        // Sets only the stored expiry; unlike dismount, no item cooldown or message comes from
        // here.
        WeaponTuState.COOLDOWNS.computeIfAbsent(riderUUID, k -> new ConcurrentHashMap<>())
                .put(WeaponKind.HORN_OF_WINTER, now + DEATH_COOLDOWN);
    }

    /* ------------------------------------------------------------------
     *  Per-tick: dismount check, freezing around the mount, frost effects
     *  on the rider's freshly shot arrows.
     * ------------------------------------------------------------------ */
    public static void tick(MinecraftServer server) {
        // Iterates over a copy because dismount removes entries from playerMounts during the loop.
        for (UUID riderUUID : List.copyOf(playerMounts.keySet())) {
            class_3222 rider = server.method_3760().method_14602(riderUUID);
            // A rider not found in the player list keeps its entry and is simply skipped this
            // tick.
            if (rider == null) continue;
            if (!(rider.method_5854() instanceof class_1498)) {
                dismount(rider);
                continue;
            }
            if (!(rider.method_37908() instanceof class_3218 level)) continue;

            // Freeze water around the mount
            if (rider.method_5854() instanceof class_1498 mount) {
                // Covers a 9×9 area over the mount's block level and the level below, replacing
                // one block type with another.
                class_2338 mf = mount.method_24515();
                for (int dx = -4; dx <= 4; dx++)
                    for (int dy = -1; dy <= 0; dy++)
                        for (int dz = -4; dz <= 4; dz++) {
                            class_2338 p = mf.method_10069(dx, dy, dz);
                            if (level.method_8320(p).method_26204() == class_2246.field_10382) {
                                level.method_8501(p, class_2246.field_10110.method_9564());
                            }
                        }
            }

            // Tag the rider's fresh arrows nearby, make them invisible and slower,
            // and attach an item display entity that rides them.
            class_238 nearby = rider.method_5829().method_1014(30.0);
            for (class_1665 arr : level.method_8390(class_1665.class, nearby,
                    a -> a.method_24921() == rider && a.field_6012 < 10)) {
                // The tag ensures each arrow is handled once. Otherwise, over its first 10 ticks,
                // it would be slowed by 0.7 again and get a new display entity each tick.
                if (!arr.method_5752().contains("horn_ice_arrow")) {
                    arr.method_5780("horn_ice_arrow");
                    arr.method_5648(true);
                    arr.method_18799(arr.method_18798().method_1021(0.7));
                    // Spawn the display entity at the arrow's location.
                    class_8113.class_8122 ice = new class_8113.class_8122(class_1299.field_42456, level);
                    ice.method_48897(new class_1799(class_2246.field_10225));
                    ice.method_48896(class_811.field_4319);
                    ice.method_33574(arr.method_19538());
                    ice.method_5780("horn_ice_display");
                    level.method_8649(ice);
                    // Keep the display glued to the arrow via a passenger link.
                    ice.method_5873(arr, true);
                }
                // Particle trail while the arrow moves (visual only).
                if (arr.method_18798().method_1027() > 0.1) {
                    level.method_14199(class_2398.field_11230,
                            arr.method_23317(), arr.method_23318(), arr.method_23321(), 2, 0.05, 0.05, 0.05, 0.02);
                    level.method_14199(class_2398.field_28013,
                            arr.method_23317(), arr.method_23318(), arr.method_23321(), 1, 0.1, 0.1, 0.1, 0.0);
                }
            }
        }
    }
}

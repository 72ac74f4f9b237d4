/*
 * Tracks at most one summoned ravager per player through two mirrored UUID maps, so the horn
 * either spawns a new mount or, when one is already recorded, teleports that ravager to its owner.
 * use chooses between these paths. spawnRavager creates the entity and fills the maps, and
 * onRavagerDied clears both maps and puts the horn on a long cooldown. tick runs over the recorded
 * owners: it detects dismounts through WAS_RIDING, pulls a distant ravager back, clears targets
 * that are the owner or allies, and deals ram hits while the ravager is ridden. save and load keep
 * only the player-to-ravager map and rebuild the reverse map from it.
 */
package net.dallavio.weapontu.handler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.server.MinecraftServer;

/**
 * Persistent ravager summon. Owner can dismount and use the horn to teleport it back.
 */
public final class RavagerHornHandler {

    /** playerUUID → ravagerUUID (persists while dismounted) */
    public static final Map<UUID, UUID> RAVAGER_MAP = new ConcurrentHashMap<>();
    /** ravagerUUID → playerUUID (for O(1) death + interact lookup) */
    public static final Map<UUID, UUID> RAVAGER_OWNER_MAP = new ConcurrentHashMap<>();
    /** ravagerUUID → max HP */
    private static final Map<UUID, Float> RAVAGER_MAX_HP = new ConcurrentHashMap<>();

    private static final int   BASE_COOLDOWN = 600;
    /**
     * onRavagerDied writes this into WeaponTuState.COOLDOWNS as now + 6000, and use checks that
     * entry before it will summon again.
     */
    private static final int   DEATH_COOLDOWN = 6000; // 5 minutes when ravager dies
    /**
     * The same value sets the attribute base in spawnRavager, is passed to method_6033 and is
     * stored in RAVAGER_MAX_HP.
     */
    private static final float RAVAGER_HP = 100.0F;

    /** playerUUID → game tick when the teleport cooldown expires */
    private static final Map<UUID, Long> TP_COOLDOWN_MAP = new ConcurrentHashMap<>();
    private static final int TP_COOLDOWN = 100; // 5 seconds
    /**
     * Compared with a squared distance in tick so no square root is needed: a ravager 25 blocks
     * away gives 625, which is over 400, so it is moved; one 15 blocks away gives 225 and stays.
     */
    private static final double TP_DISTANCE_SQ = 20.0 * 20.0; // 400 blocks²

    /** "ravagerUUID:victimUUID" → game tick (for per-target 0.5s ram hit CD) */
    private static final Map<String, Long> RAM_HIT_COOLDOWN = new ConcurrentHashMap<>();
    private static final float RAM_DAMAGE = 8.0F;
    private static final int   RAM_HIT_INTERVAL = 10; // 0.5 seconds
    private static final double RAM_MIN_SPEED_SQ = 0.005;

    private RavagerHornHandler() {}

    // =====================================================================
    //  Summon / teleport
    // =====================================================================

    public static void use(net.minecraft.class_3222 player, long now) {
        UUID uid = player.method_5667();
        net.minecraft.class_3218 world = player.method_51469();

        // A recorded UUID means this player already has a summon, so this branch never spawns a
        // second one and always returns at its end.
        UUID ravUuid = RAVAGER_MAP.get(uid);
        if (ravUuid != null) {
            net.minecraft.class_1297 entity = world.method_14190(ravUuid);
            // The lookup by UUID can give null or another entity type. Those cases and a failed
            // method_5805 check all reach the else notice, and the map entry is kept.
            if (entity instanceof net.minecraft.class_1584 ravager && ravager.method_5805()) {
                if (player.method_5854() == ravager) {
                    // Already mounted — just notify
                    player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.ravagerhornhandler.112"), true);
                } else {
                    // TP home — check 5s cooldown
                    Long tpCd = TP_COOLDOWN_MAP.get(uid);
                    // Inside the five-second window the press is ignored without any message.
                    if (tpCd != null && now < tpCd) {
                        return;
                    }
                    // The ravager is moved to the player's exact position and takes the player's
                    // rotation.
                    ravager.method_48105((net.minecraft.class_3218) ravager.method_37908(), player.method_23317(), player.method_23318(), player.method_23321(), null, player.method_36454(), player.method_36455());
                    // The map entry stores an absolute expiry tick for the check above, and the
                    // 100-tick item cooldown matches TP_COOLDOWN.
                    TP_COOLDOWN_MAP.put(uid, now + TP_COOLDOWN);
                    player.method_7357().method_7906(net.dallavio.weapontu.ModItems.RAVAGER_HORN, 100);
                    player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.ravagerhornhandler.113"), true);
                }
            } else {
                // Ravager dead or not loaded — just notify
                player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.ravagerhornhandler.114"), true);
            }
            return;
        }

        // No summon while the horn is on cooldown (e.g. after the ravager died)
        if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(player, net.dallavio.weapontu.WeaponKind.RAVAGER_HORN, now)) return;
        // Reached only when no ravager is recorded, for example on first use or after
        // onRavagerDied removed the entry.
        spawnRavager(player, world, uid);
    }

    /**
     * Places the ravager at the player's position, names and tags it, raises its health to
     * RAVAGER_HP, adds it to the world, joins it to the owner's team, seats the owner, and then
     * records it in all three maps.
     */
    private static void spawnRavager(net.minecraft.class_3222 player, net.minecraft.class_3218 world, UUID uid) {
        net.minecraft.class_1584 ravager = new net.minecraft.class_1584(net.minecraft.class_1299.field_6134, world);
        ravager.method_23327(player.method_23317(), player.method_23318(), player.method_23321());

        ravager.method_5977(false);
        ravager.method_5684(false);

        ravager.method_5665(net.minecraft.class_2561.method_43469("message.weapontu.ravager_horn.mount_name", player.method_5477().getString()));
        ravager.method_5880(true);
        ravager.method_5780("friendly_ravager");

        net.minecraft.class_1324 hpAttr = ravager.method_5996(net.minecraft.class_5134.field_23716);
        if (hpAttr != null) hpAttr.method_6192(RAVAGER_HP);
        ravager.method_6033(RAVAGER_HP);

        // The ravager is added to the world before it joins the team and before the player is
        // seated, so those steps act on an entity that is already in the world.
        world.method_8649(ravager);

        // Put in player's team then seat
        String teamName = TeamHandler.getOrSetupPlayerTeam(player);
        net.minecraft.class_268 team = world.method_14170().method_1153(teamName);
        // If the scoreboard has no team under that name, the ravager is left without a team.
        if (team != null) {
            world.method_14170().method_1172(ravager.method_5845(), team);
        }
        // Force the player onto the ravager
        player.method_5873(ravager, true);

        UUID ravUuid = ravager.method_5667();
        // Both directions are stored, so owner-to-ravager and ravager-to-owner lookups, as used in
        // onInteractRavager and onRavagerDied, each take a single map read.
        RAVAGER_MAP.put(uid, ravUuid);
        RAVAGER_OWNER_MAP.put(ravUuid, uid);
        RAVAGER_MAX_HP.put(ravUuid, RAVAGER_HP);

        world.method_8396(null, player.method_24515(),
            net.minecraft.class_3417.field_14639,
            net.minecraft.class_3419.field_15251, 2.0F, 0.8F);
        world.method_14199(net.minecraft.class_2398.field_11237,
            ravager.method_23317(), ravager.method_23318() + 1.0, ravager.method_23321(),
            20, 0.5, 0.5, 0.5, 0.1);
        player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.ravagerhornhandler.115"), true);
    }

    /** Returns true if the player owns this ravager; false otherwise. */
    public static boolean onInteractRavager(net.minecraft.class_3222 player, net.minecraft.class_1584 ravager) {
        // Ownership comes only from RAVAGER_OWNER_MAP, so a ravager this handler did not record
        // always returns false.
        UUID ownerUid = RAVAGER_OWNER_MAP.get(ravager.method_5667());
        if (ownerUid != null && ownerUid.equals(player.method_5667())) {
            if (player.method_5854() == ravager) {
                player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.ravagerhornhandler.116"), true);
            } else {
                // A non-mounted owner is seated again, and the interaction still counts as
                // handled.
                player.method_5873(ravager, true);
                player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.ravagerhornhandler.117"), true);
            }
            return true;
        }
        return false;
    }

    /**
     * tick calls this when WAS_RIDING changes from true to false. ravager is null when it is not
     * loaded, and then only the message is sent.
     */
    public static void onDismount(net.minecraft.class_3222 player, net.minecraft.class_1584 ravager) {
        player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.ravagerhornhandler.118"), false);
        // Place the player above the living ravager
        if (ravager != null && ravager.method_5805()) {
            // The player is placed 2 blocks above the ravager in the ravager's world and keeps
            // their own rotation.
            player.method_14251((net.minecraft.class_3218) ravager.method_37908(),
                ravager.method_23317(), ravager.method_23318() + 2.0, ravager.method_23321(),
                player.method_36454(), player.method_36455());
        }
    }

    // =====================================================================
    //  Death cleanup
    // =====================================================================

    public static void onRavagerDied(UUID ravUuid, long now) {
        // The reverse map gives the owner directly. A UUID that is not recorded only clears
        // RAVAGER_MAX_HP and sets no cooldown.
        UUID ownerUid = RAVAGER_OWNER_MAP.remove(ravUuid);
        if (ownerUid != null) RAVAGER_MAP.remove(ownerUid);
        RAVAGER_MAX_HP.remove(ravUuid);
        if (ownerUid == null) return;
        // The cooldown is stored as an absolute expiry tick: a ravager that dies at tick 1000
        // blocks a new summon until tick 7000.
        WeaponTuState.COOLDOWNS.computeIfAbsent(ownerUid, id -> new java.util.concurrent.ConcurrentHashMap<>())
            .put(WeaponKind.RAVAGER_HORN, now + DEATH_COOLDOWN);
    }

    // =====================================================================
    //  Target sync
    // =====================================================================

    public static void onOwnerAttack(net.minecraft.class_3222 player, net.minecraft.class_1309 target) {
        // Both hooks share setRavagerTarget, so the ravager goes after whatever the owner hits and
        // whatever hits the owner.
        setRavagerTarget(player, target);
    }

    public static void onOwnerHurt(net.minecraft.class_3222 player, net.minecraft.class_1309 attacker) {
        setRavagerTarget(player, attacker);
    }

    private static void setRavagerTarget(net.minecraft.class_3222 player, net.minecraft.class_1309 target) {
        // Null targets, owners with no record, unloaded or dead ravagers, and the ravager itself
        // as the target are all ignored.
        if (target == null) return;
        UUID ravUuid = RAVAGER_MAP.get(player.method_5667());
        if (ravUuid == null) return;
        if (player.method_51469().method_14190(ravUuid) instanceof net.minecraft.class_1584 ravager && ravager.method_5805() && ravager != target) {
            ravager.method_5980(target);
        }
    }

    // =====================================================================
    //  Dismount tracking
    // =====================================================================

    private static final Map<UUID, Boolean> WAS_RIDING = new ConcurrentHashMap<>();

    // =====================================================================
    //  SavedData persistence
    // =====================================================================

    public static void save(net.minecraft.server.MinecraftServer server, net.dallavio.weapontu.WeaponTuSavedData savedData) {
        // A copy is handed over, so later changes to the live map do not alter what is saved. The
        // reverse map is not saved, because load rebuilds it.
        Map<UUID, UUID> map = new java.util.HashMap<>(RAVAGER_MAP);
        savedData.setSavedRavagers(map);
    }

    public static void load(net.minecraft.server.MinecraftServer server, net.dallavio.weapontu.WeaponTuSavedData savedData) {
        // Both maps are cleared first so no entries linger from before, and each saved pair is
        // inverted to refill RAVAGER_OWNER_MAP.
        RAVAGER_MAP.clear();
        RAVAGER_OWNER_MAP.clear();
        RAVAGER_MAP.putAll(savedData.getSavedRavagers());
        for (var entry : RAVAGER_MAP.entrySet()) {
            RAVAGER_OWNER_MAP.put(entry.getValue(), entry.getKey());
        }
    }

    // =====================================================================
    //  Tick enforcement
    // =====================================================================

    public static void tick(MinecraftServer server) {
        long now = server.method_3780();
        // Entries whose interval has passed act the same as missing ones, so they are dropped.
        RAM_HIT_COOLDOWN.values().removeIf(t -> now - t >= RAM_HIT_INTERVAL);
        // The loop runs over a snapshot of the keys, so changes that use or onRavagerDied make to
        // RAVAGER_MAP during the loop do not affect it.
        for (UUID uid : java.util.List.copyOf(RAVAGER_MAP.keySet())) {
            net.minecraft.class_3222 player = server.method_3760().method_14602(uid);
            // Offline owners are skipped, and their WAS_RIDING state stays unchanged until they
            // are found again.
            if (player == null) continue;

            // Look up the ravager if it is loaded
            UUID ravUuid = RAVAGER_MAP.get(uid);
            net.minecraft.class_1584 ravager = null;
            if (ravUuid != null) {
                net.minecraft.class_1297 entity = player.method_51469().method_14190(ravUuid);
                if (entity instanceof net.minecraft.class_1584 r) ravager = r;
            }

            // Dismount detection
            boolean isRiding = player.method_5854() instanceof net.minecraft.class_1584;
            boolean wasRiding = WAS_RIDING.getOrDefault(uid, false);
            // Edge-triggered: onDismount runs only on the first tick after riding stops, because
            // WAS_RIDING is then set to false.
            if (wasRiding && !isRiding) {
                onDismount(player, ravager);
            }
            WAS_RIDING.put(uid, isRiding);

            // Every step below needs a loaded, living ravager.
            if (ravager == null || !ravager.method_5805()) continue;
            net.minecraft.class_3218 world = (net.minecraft.class_3218) ravager.method_37908();

            // TP if >20 blocks away
            if (ravager.method_5858(player) > TP_DISTANCE_SQ) {
                // An empty flag set is passed, and the ravager keeps its own rotation rather than
                // the player's.
                ravager.method_48105(world, player.method_23317(), player.method_23318(), player.method_23321(),
                    java.util.EnumSet.noneOf(net.minecraft.class_2709.class), ravager.method_36454(), ravager.method_36455());
            }

            // Never target the owner or a teammate
            net.minecraft.class_1309 currentTarget = ravager.method_5968();
            // The target is cleared when it is the owner or when method_5722 matches it against
            // the ravager, which sits on the owner's team.
            if (currentTarget != null && (currentTarget == player || currentTarget.method_5722(ravager))) {
                ravager.method_5980(null);
            }

            // Ram hit: attack damage, 0.5s per-target CD, only when ridden, hits entities within 1 block
            if (now % 5 != 0) continue;
            if (player.method_5854() != ravager) continue;
            final net.minecraft.class_1584 finalRavager = ravager;
            // The search box is the ravager's box grown by 1 on every side, and the filter removes
            // the ravager, the owner and anything that fails method_5805.
            net.minecraft.class_238 box = ravager.method_5829().method_1014(1.0);
            java.util.List<net.minecraft.class_1309> nearby = world.method_8390(
                net.minecraft.class_1309.class, box, e ->
                    e != finalRavager && e != player && e.method_5805());
            for (net.minecraft.class_1309 entity : nearby) {
                if (TeamHandler.areAllies(ravager, entity)) continue;
                // Must be looking at the target
                net.minecraft.class_243 look = ravager.method_5828(1.0F).method_1029();
                net.minecraft.class_243 dir = entity.method_19538().method_1020(ravager.method_19538()).method_1029();
                // Both vectors are normalized, so the dot product is the cosine of the angle
                // between the look direction and the target direction. Below 0.3, which is more
                // than about 72 degrees off, the entity is skipped.
                if (look.method_1026(dir) < 0.3) continue;
                // The key pairs ravager and victim, so each target has its own timer.
                String key = ravUuid + ":" + entity.method_5667();
                Long last = RAM_HIT_COOLDOWN.get(key);
                // With checks every 5 ticks, a target hit at tick 100 is skipped at 105 (gap 5)
                // and hit again at 110, because a gap of 10 is not below 10.
                if (last != null && now - last < RAM_HIT_INTERVAL) continue;
                // The damage is read from the attribute on every hit, so attribute changes take
                // effect at once.
                float ravagerDmg = (float) ravager.method_45325(net.minecraft.class_5134.field_23721);
                boolean damaged = entity.method_5643(world.method_48963().method_48812(ravager), ravagerDmg);
                if (damaged) {
                    // The knockback direction runs from the entity toward the ravager's X and Z,
                    // with strength 1.0.
                    entity.method_6005(1.0, ravager.method_23317() - entity.method_23317(),
                        ravager.method_23321() - entity.method_23321());
                    world.method_8421(ravager, (byte) 4);
                    world.method_8396(null, ravager.method_24515(),
                        net.minecraft.class_3417.field_15240, net.minecraft.class_3419.field_15251, 1.0F, 1.0F);
                }
                // The timestamp is stored even when the damage call returned false, so a blocked
                // hit still starts the 10-tick wait for that target.
                RAM_HIT_COOLDOWN.put(key, now);
            }
        }
    }
}

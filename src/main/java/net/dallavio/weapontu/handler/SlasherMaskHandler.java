/*
 * Manages one ridable killer mount per player on the server: it summons the mount on first use,
 * mounts or dismounts it on later uses, and sets its attack target when the owner fights. Two
 * static maps hold the link both ways, player to mount and mount to owner, and every path that
 * registers or forgets a mount updates both. The maps live only in memory, so findOrResolveKiller
 * and onKillerLoaded rebuild the link from mounts present in the worlds. They also discard any
 * extra live mount for the same owner.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.KillerMountEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2709;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Mặt nạ kẻ giết mướn — dùng để triệu hồi Quái Vật làm thú cưỡi.
 * Nếu đang cưỡi rồi thì dùng lại để xuống.
 */
public class SlasherMaskHandler {

    /**
     * Maps an owner's UUID to that owner's active mount UUID; the attack hooks read it to find the
     * mount.
     */
    public static final Map<UUID, UUID> PLAYER_KILLER_MAP = new ConcurrentHashMap<>();
    /**
     * Reverse of PLAYER_KILLER_MAP, keyed by mount UUID, so onKillerDied can find the owner to
     * unlink.
     */
    public static final Map<UUID, UUID> KILLER_OWNER_MAP = new ConcurrentHashMap<>();

    /** Helper to locate a killer mount across all worlds on the server. */
    public static KillerMountEntity findKillerByUuid(MinecraftServer server, UUID uuid) {
        // Returns the mount with this UUID from the first world that has it, alive or not; callers
        // check method_5805 themselves.
        if (server == null || uuid == null) return null;
        for (class_3218 sw : server.method_3738()) {
            class_1297 e = sw.method_14190(uuid);
            if (e instanceof KillerMountEntity killer) {
                return killer;
            }
        }
        return null;
    }

    /** Restore or resolve a killer from world state if memory ID was lost. */
    public static KillerMountEntity findOrResolveKiller(MinecraftServer server, UUID playerUuid) {
        if (server == null || playerUuid == null) return null;

        UUID activeUuid = PLAYER_KILLER_MAP.get(playerUuid);
        KillerMountEntity activeKiller = null;

        // A cached id whose mount cannot be found or fails method_5805 is unlinked from both maps
        // before the world scan.
        if (activeUuid != null) {
            KillerMountEntity found = findKillerByUuid(server, activeUuid);
            if (found != null && found.method_5805()) {
                activeKiller = found;
            } else {
                PLAYER_KILLER_MAP.remove(playerUuid);
                KILLER_OWNER_MAP.remove(activeUuid);
            }
        }

        List<KillerMountEntity> foundKillers = new ArrayList<>();
        // Every call scans every entity of every world, collecting live mounts whose stored owner
        // is this player, so the cost grows with the total entity count.
        for (class_3218 sw : server.method_3738()) {
            for (class_1297 entity : sw.method_27909()) {
                if (entity instanceof KillerMountEntity killer) {
                    if (killer.method_5805() && playerUuid.equals(killer.getOwnerUuid())) {
                        foundKillers.add(killer);
                    }
                }
            }
        }

        if (!foundKillers.isEmpty()) {
            // The cached mount is kept while still valid; otherwise the first one found in world
            // iteration order becomes active.
            if (activeKiller == null) {
                activeKiller = foundKillers.get(0);
            }
            // Discard duplicates immediately
            for (KillerMountEntity k : foundKillers) {
                // All other mounts found for this owner are discarded. With two found and none
                // cached, the second is removed.
                if (k != activeKiller) {
                    k.method_31472();
                }
            }
            // Both maps are rewritten on every non-empty scan, which restores the link after it
            // was lost from memory.
            PLAYER_KILLER_MAP.put(playerUuid, activeKiller.method_5667());
            KILLER_OWNER_MAP.put(activeKiller.method_5667(), playerUuid);
        }

        // Null when no live mount exists; by this point any stale cached id has been cleared.
        return activeKiller;
    }

    public static void onPlayerJoin(class_3222 player) {
        if (player == null || player.method_5682() == null) return;
        KillerMountEntity killer = findOrResolveKiller(player.method_5682(), player.method_5667());
        // Only when the player has a live mount: the mount joins the team named by TeamHandler,
        // found on the player's world scoreboard. Nothing happens if that team is missing.
        if (killer != null && killer.method_5805()) {
            String teamName = TeamHandler.getOrSetupPlayerTeam(player);
            class_268 team = player.method_51469().method_14170().method_1153(teamName);
            if (team != null) {
                player.method_51469().method_14170().method_1172(killer.method_5845(), team);
            }
        }
    }

    public static void onKillerLoaded(KillerMountEntity killer, class_3218 world) {
        if (killer == null || !killer.method_5805() || killer.getOwnerUuid() == null) return;
        UUID ownerUuid = killer.getOwnerUuid();
        UUID currentActive = PLAYER_KILLER_MAP.get(ownerUuid);

        // A newly loaded mount that differs from the mapped one is discarded only if the mapped
        // mount is still present and alive. Otherwise the newcomer takes over the mapping.
        if (currentActive != null && !currentActive.equals(killer.method_5667())) {
            KillerMountEntity existing = findKillerByUuid(world.method_8503(), currentActive);
            if (existing != null && existing.method_5805() && existing != killer) {
                // Found a duplicate, discard the newly loaded one
                killer.method_31472();
                return;
            }
        }

        PLAYER_KILLER_MAP.put(ownerUuid, killer.method_5667());
        KILLER_OWNER_MAP.put(killer.method_5667(), ownerUuid);
    }

    public static void onUse(class_3222 player, class_1937 world, class_1268 hand) {
        if (!(world instanceof class_3218 sw)) return;
        UUID uid = player.method_5667();
        // now feeds only the cooldown check, which guards summoning; mounting or dismounting an
        // existing mount ignores the cooldown.
        long now = sw.method_8503().method_3780();

        KillerMountEntity existingKiller = findOrResolveKiller(sw.method_8503(), uid);

        if (existingKiller != null && existingKiller.method_5805()) {
            // Using the mask while riding this player's mount acts as a toggle and dismounts.
            if (player.method_5854() == existingKiller) {
                player.method_5848();
                player.method_7353(class_2561.method_43471("message.weapontu.slasher.dismount"), true);
            } else {
                // Leave any current vehicle before mounting
                if (player.method_5765()) {
                    player.method_5848();
                }
                // The mount is moved to the player when it is in another world or more than 4
                // blocks away (squared distance over 16). Within range it is mounted where it
                // stands.
                if (existingKiller.method_37908() != sw || player.method_5858(existingKiller) > 16.0) {
                    existingKiller.method_48105(sw, player.method_23317(), player.method_23318(), player.method_23321(),
                            EnumSet.noneOf(class_2709.class), player.method_36454(), player.method_36455());
                }
                player.method_5873(existingKiller, true);
                player.method_7353(class_2561.method_43471("message.weapontu.slasher.mount"), true);
            }
            return;
        }

        if (WeaponTuState.isOnCooldown(player, WeaponKind.SLASHER_MASK, now)) {
            return;
        }

        // Same vehicle release before summoning a new mount.
        if (player.method_5765()) player.method_5848();

        KillerMountEntity mount = new KillerMountEntity(
                ModEntities.KILLER_MOUNT, sw
        );
        // The spawn uses the player's position and yaw with pitch 0. Owner and visible custom name
        // are set before the entity is added to the world.
        mount.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), 0f);
        mount.setOwner(uid);
        mount.method_5665(class_2561.method_43469("entity.weapontu.killer_mount.named", player.method_5477().getString()));
        mount.method_5880(true);
        sw.method_8649(mount);

        // Add the mount to the owner's team
        String teamName = TeamHandler.getOrSetupPlayerTeam(player);
        class_268 team = sw.method_14170().method_1153(teamName);
        // The team join is skipped when the name from TeamHandler has no matching team on this
        // world's scoreboard.
        if (team != null) {
            sw.method_14170().method_1172(mount.method_5845(), team);
        }

        player.method_5873(mount, true);

        // The mount is registered in both maps only after spawning and mounting, so the next use
        // finds it through findOrResolveKiller.
        PLAYER_KILLER_MAP.put(uid, mount.method_5667());
        KILLER_OWNER_MAP.put(mount.method_5667(), uid);

        sw.method_8396(null, player.method_24515(), class_3417.field_38067,
                class_3419.field_15248, 1.2f, 0.8f);
        sw.method_14199(class_2398.field_11237, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                25, 0.5, 0.5, 0.5, 0.08);
        player.method_7353(class_2561.method_43471("message.weapontu.slasher.summon"), true);
    }

    public static void onKillerDied(UUID killerUuid) {
        // Removing by mount UUID yields the owner, who is then unlinked; an unknown mount UUID
        // leaves both maps unchanged.
        UUID ownerUid = KILLER_OWNER_MAP.remove(killerUuid);
        if (ownerUid != null) PLAYER_KILLER_MAP.remove(ownerUid);
    }

    public static void onOwnerAttack(class_3222 player, class_1309 target) {
        if (target == null) return;
        UUID killerUuid = PLAYER_KILLER_MAP.get(player.method_5667());
        if (killerUuid == null) return;
        // The lookup uses only the player's current world, so a mount in another world gets no
        // target.
        class_1297 e = player.method_51469().method_14190(killerUuid);
        // The mount is never aimed at itself, and it gets no target while the owner is riding it.
        if (e instanceof KillerMountEntity killer && killer.method_5805() && killer != target && player.method_5854() != killer) {
            killer.method_5980(target);
        }
    }

    public static void onOwnerHurt(class_3222 player, class_1309 attacker) {
        if (attacker == null) return;
        UUID killerUuid = PLAYER_KILLER_MAP.get(player.method_5667());
        if (killerUuid == null) return;
        // Same rules as onOwnerAttack, applied to whoever hurt the owner.
        class_1297 e = player.method_51469().method_14190(killerUuid);
        if (e instanceof KillerMountEntity killer && killer.method_5805() && killer != attacker && player.method_5854() != killer) {
            killer.method_5980(attacker);
        }
    }
}

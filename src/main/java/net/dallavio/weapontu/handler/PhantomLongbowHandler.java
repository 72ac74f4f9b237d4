/*
 * Server-side effects for a bow weapon, kept in static maps keyed by UUID. It draws a short
 * particle trail on arrows the caller registers, may blind the target or summon an allied phantom
 * on a hit, and gives the player a timed ride on a spawned phantom. tick must be called every
 * server tick; it walks each map, looks entities up by UUID across all loaded worlds and drops
 * entries whose entity is gone. Hit, attack and hurt callbacks feed and use ALLY_MAP, mount fills
 * MOUNTS, and clearPlayer empties both for one player. Allies and mounts are placed on the owner's
 * scoreboard team so TeamHandler can treat them as friendly.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1593;
import net.minecraft.class_1665;
import net.minecraft.class_2183;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

public final class PhantomLongbowHandler {

    // ── Config ────────────────────────────────────────────────────────────────

    /** 20 % chance to blind the target on hit. */
    private static final float  BLIND_CHANCE          = 0.20F;
    /** Duration of the Blindness effect (5 s = 100 t). */
    private static final int    BLIND_DURATION_TICKS  = 100;

    /** 10 % chance (1/10) to summon an ally phantom on hit. */
    private static final float  ALLY_SUMMON_CHANCE    = 0.10F;
    /** Maximum allies alive per owner at one time. */
    private static final int    MAX_ALLIES_PER_OWNER  = 3;

    /** Mounted flying duration (10 s = 200 t). */
    private static final int    MOUNT_DURATION_TICKS  = 200;
    private static final double MOUNT_SPEED           = 0.65;

    private PhantomLongbowHandler() {}

    // ── Arrow tracking ────────────────────────────────────────────────────────

    /** Map: arrowUuid → ownerUuid. */
    private static final Map<UUID, UUID> FIRED_ARROWS = new ConcurrentHashMap<>();

    /** Tracks a fired arrow so it gets a particle trail. */
    public static void registerFiredArrow(class_1665 arrow,
                                          class_1309 shooter) {
        // Keyed by the arrow's UUID, so registering the same arrow twice just overwrites the
        // stored shooter.
        FIRED_ARROWS.put(arrow.method_5667(), shooter.method_5667());
    }

    // ── Ally tracking ─────────────────────────────────────────────────────────

    /** ownerUuid → list of ally phantom UUIDs currently alive. */
    private static final Map<UUID, List<UUID>> ALLY_MAP = new ConcurrentHashMap<>();

    // ── Mount state ───────────────────────────────────────────────────────────

    private static final Map<UUID, MountState> MOUNTS = new ConcurrentHashMap<>();

    /**
     * One mutable record per rider, owned by MOUNTS; tickMounts decrements ticksLeft and
     * graceTicks on this same object each tick.
     */
    private static class MountState {
        final UUID phantomId;
        int ticksLeft;
        /** Grace ticks at mount start — during these the player is re-mounted
         *  if the ride has not registered yet. */
        int graceTicks = 0;

        MountState(UUID phantomId, int ticksLeft) {
            this.phantomId = phantomId;
            this.ticksLeft = ticksLeft;
        }
    }

    // ── Server tick ──────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // The three passes work on separate maps, and each returns at once when its map is empty,
        // so an idle server pays almost nothing here.
        tickFiredArrows(server);
        tickAllyExpiry(server);
        tickMounts(server);
    }

    // ── Arrow tick ────────────────────────────────────────────────────────────

    /** Spawn particle trail on tracked arrows; clean up removed or untagged arrows. */
    private static void tickFiredArrows(MinecraftServer server) {
        if (FIRED_ARROWS.isEmpty()) return;

        // Iterates over a snapshot of the keys so entries can be removed inside the loop without
        // disturbing the live map.
        for (UUID arrowId : List.copyOf(FIRED_ARROWS.keySet())) {
            // Find arrow across all worlds
            class_1665 arrow = null;
            class_3218 world = null;
            // No world is stored with the arrow, so every loaded world is searched by UUID until
            // one returns an arrow.
            for (class_3218 sw : server.method_3738()) {
                if (sw.method_14190(arrowId) instanceof class_1665 pp) {
                    arrow = pp; world = sw; break;
                }
            }

            // The entry is dropped when the arrow is missing, removed, or lacks the
            // "phantom_longbow_processed" command tag, so an arrow registered before that tag is
            // added loses its trail on the next tick.
            if (arrow == null || arrow.method_31481()
                    || !arrow.method_5752().contains("phantom_longbow_processed")) {
                FIRED_ARROWS.remove(arrowId);
                continue;
            }

            // Particle trail during the first second of flight
            if (arrow.field_6012 <= 20) {
                // Emits two dust particles per tick, coloured (0.5, 1.0, 0.5) at scale 0.8, while
                // the age check holds: ages 0 to 20, at most 21 ticks.
                world.method_14199(
                        new class_2390(new Vector3f(0.5f, 1.0f, 0.5f), 0.8f),
                        arrow.method_23317(), arrow.method_23318(), arrow.method_23321(),
                        2, 0.05, 0.05, 0.05, 0.01);
            }
        }
    }

    // ── onArrowHitEntity ──────────────────────────────────────────────────────

    public static void onArrowHitEntity(class_3218 world, class_1309 shooter,
                                        class_1309 target) {
        // Never affect allies/team
        if (TeamHandler.areAllies(shooter, target)) return;

        // 1) Blindness 20 %
        if (world.field_9229.method_43057() < BLIND_CHANCE) {
            // Amplifier 0, 100 t, not ambient, particles visible
            target.method_6092(new class_1293(
                    class_1294.field_5919, BLIND_DURATION_TICKS, 0, false, true));
            // The particle burst is centred at 60 % of the target's height, while the sound below
            // plays at the shooter's block, not the target's.
            world.method_14199(class_2398.field_23114,
                    target.method_23317(), target.method_23323(0.6), target.method_23321(),
                    12, 0.3, 0.3, 0.3, 0.02);
            world.method_8396(null, shooter.method_24515(),
                    class_3417.field_14729, class_3419.field_15248, 1.0F, 1.2F);
        }

        // 2) Ally phantom 1/10 (10 %)
        if (world.field_9229.method_43057() < ALLY_SUMMON_CHANCE) {
            // The two rolls are independent, so one hit can both blind and summon (0.2 × 0.1 = 2 %
            // of hits) or do neither (0.8 × 0.9 = 72 %).
            summonAllyPhantom(world, shooter, target);
        }
    }

    /** Spawn a friendly phantom that attacks the hit target. */
    private static void summonAllyPhantom(class_3218 world, class_1309 owner,
                                          class_1309 target) {
        UUID ownerId = owner.method_5667();
        // Prune dead UUIDs, cap at MAX_ALLIES_PER_OWNER
        List<UUID> allies = ALLY_MAP.computeIfAbsent(ownerId, k -> new ArrayList<>());
        // Allies alive in any world survive the prune and count toward the cap.
        allies.removeIf(id -> {
            for (class_3218 sw : world.method_8503().method_3738()) {
                class_1297 e = sw.method_14190(id);
                if (e != null && e.method_5805()) return false;
            }
            return true;
        });
        // With three live allies the summon is skipped, and the roll that triggered it is simply
        // spent.
        if (allies.size() >= MAX_ALLIES_PER_OWNER) return;

        class_1593 phantom = new class_1593(class_1299.field_6078, world);
        // Spawns 3 blocks above the target's feet, facing the owner's yaw.
        phantom.method_5808(
                target.method_23317(), target.method_23318() + 3.0, target.method_23321(),
                owner.method_36454(), 0f);
        phantom.method_5971();
        // Duration -1 makes the effect last indefinitely; with ambient and particles both false it
        // shows no effect particles.
        phantom.method_6092(new class_1293(
                class_1294.field_5918, -1, 0, false, false));
        world.method_8649(phantom);

        // Register phantom in owner's team so areAllies() returns true
        class_269 scoreboard = world.method_14170();
        // The team is looked up by the owner's scoreboard name; if the owner is on no team, the
        // phantom stays teamless.
        class_268 ownerTeam =
                scoreboard.method_1164(owner.method_5820());
        if (ownerTeam != null) scoreboard.method_1172(phantom.method_5820(), ownerTeam);

        // Auto-target the hit entity (skip if already in owner's team)
        if (!owner.method_5722(target))
            phantom.method_5980(target);
        // The UUID is recorded even when no target was set, so the ally still counts toward the
        // cap and is handled by tickAllyExpiry.
        allies.add(phantom.method_5667());
        world.method_8396(null, owner.method_24515(),
                class_3417.field_14729, class_3419.field_15248, 1.0F, 1.2F);
        // Only player owners get the message; true shows it as an overlay rather than in chat.
        if (owner instanceof class_3222 sp)
            sp.method_7353(class_2561.method_43471("message.weapontu.phantomlongbowhandler.106"),
                    true);
    }

    // ── Ally expiry tick ──────────────────────────────────────────────────────

    private static void tickAllyExpiry(MinecraftServer server) {
        if (ALLY_MAP.isEmpty()) return;

        for (Map.Entry<UUID, List<UUID>> entry : ALLY_MAP.entrySet()) {
            UUID ownerId = entry.getKey();
            // owner is null while the owner is offline; allies are still kept and pruned, but none
            // are pulled back.
            class_3222 owner = server.method_3760().method_14602(ownerId);

            // Remove dead phantoms; nudge idle ones toward the owner if too far away
            entry.getValue().removeIf(phantomId -> {
                // Each ally UUID is searched in every world; the first live phantom found keeps
                // the entry, and a phantom found nowhere is removed.
                for (class_3218 sw : server.method_3738()) {
                    class_1297 e = sw.method_14190(phantomId);
                    if (e instanceof class_1593 p && p.method_5805()) {
                        p.method_5646();
                        // Only allies without a current target are pulled back, so allies in a
                        // fight keep chasing.
                        if (owner != null && p.method_5968() == null) {
                            double dist = p.method_5858(owner);
                            // The compared value is a squared distance, so the threshold of 25.0
                            // means more than 5 blocks away.
                            if (dist > 25.0) {
                                // Nudge phantom toward owner above them
                                class_243 dir = owner.method_19538()
                                        .method_1031(0.0, 3.0, 0.0).method_1020(p.method_19538()).method_1029();
                                // A unit vector toward a point 3 blocks above the owner is scaled
                                // to 0.04 and added to velocity each tick; an ally 10 blocks
                                // straight below that point gains 0.04 upward speed per tick.
                                p.method_18799(p.method_18798().method_1019(dir.method_1021(0.04)));
                                // Also turns the phantom to face the owner's eye position.
                                p.method_5702(class_2183.class_2184.field_9851,
                                        owner.method_33571());
                            }
                        }
                        return false; // alive — keep
                    }
                }
                return true; // dead/despawned — remove from list
            });
        }

        // Runs after pruning, so owners whose lists became empty leave the map; the concurrent map
        // allows this removal during the tick.
        ALLY_MAP.entrySet().removeIf(e -> e.getValue().isEmpty());
    }

    // ── Ally follow ───────────────────────────────────────────────────────────

    /** When owner attacks, retarget all their allies to the same entity. */
    public static void onOwnerAttack(class_3222 player, class_1309 target) {
        retargetAllies(player, target);
    }

    /** When owner is hurt, retarget allies to the attacker. */
    public static void onOwnerHurt(class_3222 player, class_1309 attacker) {
        retargetAllies(player, attacker);
    }

    private static void retargetAllies(class_3222 player, class_1309 newTarget) {
        // A null or dead target is ignored, so allies keep whatever target they had.
        if (newTarget == null || !newTarget.method_5805()) return;
        // Allies are looked up only in the player's current world; allies in another dimension are
        // not retargeted.
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        // Never target a team ally
        if (TeamHandler.areAllies(player.method_5667(), newTarget.method_5667())
                || newTarget.method_5722(player)) return;
        // A null list means the player has no tracked allies, either none were summoned or the
        // emptied entry was already removed.
        List<UUID> allies = ALLY_MAP.get(player.method_5667());
        if (allies == null) return;
        for (UUID id : allies) {
            class_1297 e = sw.method_14190(id);
            if (e instanceof class_1308 mob && mob.method_5805())
                mob.method_5980(newTarget);
        }
    }

    // ── Mount ─────────────────────────────────────────────────────────────────

    /** Returns whether the player is not mounted and the mount is off cooldown. */
    public static boolean canMount(class_3222 player, long now) {
        UUID uid = player.method_5667();
        // Repeats the first two checks mount makes, so callers can test without side effects.
        return !MOUNTS.containsKey(uid)
                && !net.dallavio.weapontu.WeaponTuState.isOnCooldown(
                        player, net.dallavio.weapontu.WeaponKind.PHANTOM_MOUNT, now);
    }

    public static void mount(class_3222 player, long now) {
        UUID uid = player.method_5667();
        // A second use while already riding only shows a message; it neither extends the ride nor
        // restarts the cooldown.
        if (MOUNTS.containsKey(uid)) {
            player.method_7353(
                    class_2561.method_43471("message.weapontu.phantomlongbowhandler.107"), true);
            return;
        }
        // On cooldown the call returns silently, unlike the already-mounted case above.
        if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(
                player, net.dallavio.weapontu.WeaponKind.PHANTOM_MOUNT, now)) return;

        if (!(player.method_37908() instanceof class_3218 world)) return;

        // 1) Spawn flying phantom at player position
        class_1593 phantom = new class_1593(class_1299.field_6078, world);
        // Spawned 0.2 above the player's feet with the player's yaw, so the ride starts where the
        // player stands.
        phantom.method_5808(
                player.method_23317(), player.method_23318() + 0.2, player.method_23321(),
                player.method_36454(), 0f);
        phantom.method_5971();
        phantom.method_5684(true);
        phantom.method_5875(true);
        // The effect lasts 220 ticks, 20 more than the ride, so it outlasts the 200-tick
        // countdown.
        phantom.method_6092(new class_1293(
                class_1294.field_5918, MOUNT_DURATION_TICKS + 20, 0, false, false));
        world.method_8649(phantom);

        // 2) Register phantom in player's team so areAllies() returns true and no friendly fire
        class_269 scoreboard = world.method_14170();
        // Unlike summoned allies, the team name comes from TeamHandler rather than from the
        // player's current scoreboard entry.
        String mountTeamName = TeamHandler.getOrSetupPlayerTeam(player);
        class_268 mountTeam = scoreboard.method_1153(mountTeamName);
        if (mountTeam != null) scoreboard.method_1172(phantom.method_5820(), mountTeam);

        // 3) Mount the player
        player.method_5873(phantom, true);

        // 4) Apply the same effect to the rider for the mount duration
        player.method_6092(new class_1293(
                class_1294.field_5918, MOUNT_DURATION_TICKS + 20, 0, false, false));

        // 5) Track mount state (grace=20 t re-mounts on false dismount detection)
        MountState ms = new MountState(phantom.method_5667(), MOUNT_DURATION_TICKS);
        // MOUNTS is written only after the phantom exists and the ride has been started, so
        // tickMounts always has a phantom UUID to look up.
        ms.graceTicks = 20;
        MOUNTS.put(uid, ms);

        // 6) Sync HUD + cooldown
        ServerPlayNetworking.send(player,
                new SyncSkillDurationPayload("phantom_mount",
                        MOUNT_DURATION_TICKS, MOUNT_DURATION_TICKS, false));
        // The cooldown is stamped at mount time, not when the ride ends, so it runs from this
        // tick.
        net.dallavio.weapontu.WeaponTuState.setCooldown(
                uid, net.dallavio.weapontu.WeaponKind.PHANTOM_MOUNT, now);

        world.method_8396(null, player.method_24515(),
                class_3417.field_14869, class_3419.field_15248, 1.2F, 0.9F);
        player.method_7353(class_2561.method_43471("message.weapontu.phantomlongbowhandler.108"),
                true);
    }

    /**
     * Per-tick: count down, re-mount during the grace period, sync the HUD
     * and spawn particles around the phantom.
     */
    private static void tickMounts(MinecraftServer server) {
        if (MOUNTS.isEmpty()) return;

        for (UUID uid : List.copyOf(MOUNTS.keySet())) {
            MountState state = MOUNTS.get(uid);
            class_3222 player = server.method_3760().method_14602(uid);

            // Player offline — clean up
            if (player == null) {
                // Passing a null player makes endMount skip the HUD, dismount and message, but it
                // still discards the phantom.
                endMount(server, uid, state, null);
                continue;
            }

            // ── Detect accidental dismount (not ridden or wrong phantom) ─────
            class_1297 vehicle = player.method_5854();
            // The player must be riding the exact phantom stored in the state; riding any other
            // entity, or none, ends the ride unless the grace step re-mounts.
            boolean stillMounted = vehicle instanceof class_1593 pe
                    && pe.method_5667().equals(state.phantomId);

            // Grace: for the first 20 ticks after mounting, re-mount the player
            // if the ride is not registered yet.
            if (state.graceTicks > 0) {
                // Grace counts down whether or not the player is mounted, so it always expires 20
                // ticks after mounting.
                state.graceTicks--;
                if (!stillMounted) {
                    // Try active re-mount during grace period
                    for (class_3218 sw : server.method_3738()) {
                        // The phantom is searched in every world, and the first match becomes the
                        // vehicle for the rest of this tick.
                        class_1297 phantom = sw.method_14190(state.phantomId);
                        if (phantom != null) {
                            player.method_5873(phantom, true);
                            vehicle = phantom;
                            stillMounted = true;
                            break;
                        }
                    }
                }
            }

            // ticksLeft starts at 200 and drops by one at the end of each surviving tick, so the
            // ride ends on the 201st tick processed, the first one that sees 0.
            if (!stillMounted || state.ticksLeft <= 0) {
                endMount(server, uid, state, player);
                continue;
            }

            // Sync HUD every second
            if (state.ticksLeft % 20 == 0)
                ServerPlayNetworking.send(player,
                        new SyncSkillDurationPayload("phantom_mount",
                                state.ticksLeft, MOUNT_DURATION_TICKS, false));

            // Particles around the phantom every 4 ticks
            if (vehicle instanceof class_1593 phantom) {
                if (player.method_37908() instanceof class_3218 sw) {
                    // Particles appear whenever ticksLeft is a multiple of 4 (200, 196, …), only
                    // if the player's world is a server world.
                    if (state.ticksLeft % 4 == 0)
                        sw.method_14199(class_2398.field_11204,
                                phantom.method_23317(), phantom.method_23318(), phantom.method_23321(),
                                2, 0.2, 0.1, 0.2, 0.01);
                }
            }

            // Decremented last, so the first HUD sync sends the full 200 before any tick is spent.
            state.ticksLeft--;
        }
    }

    private static void endMount(MinecraftServer server, UUID uid,
                                 MountState state, class_3222 player) {
        // Removal comes first, and the phantom is discarded afterward whether or not the player is
        // online.
        MOUNTS.remove(uid);
        if (player != null) {
            // A remaining time of 0 against the 200 total clears the HUD bar.
            ServerPlayNetworking.send(player,
                    new SyncSkillDurationPayload("phantom_mount", 0, MOUNT_DURATION_TICKS, false));
            // Dismount before discarding
            if (player.method_5854() instanceof class_1593)
                player.method_5848();

            player.method_7353(
                    class_2561.method_43471("message.weapontu.phantomlongbowhandler.109"), true);
        }
        // Discard the phantom entity
        for (class_3218 sw : server.method_3738()) {
            // The phantom is discarded in the first world that has it, which removes it without a
            // death.
            class_1297 e = sw.method_14190(state.phantomId);
            if (e != null) { e.method_31472(); break; }
        }
    }

    // ── Disconnect cleanup ───────────────────────────────────────────────────

    /** Immediately remove mount and ally state for a player. */
    public static void clearPlayer(java.util.UUID uid) {
        // Unlike endMount, this neither dismounts nor messages the player, and it sends 200 as the
        // total, the same as MOUNT_DURATION_TICKS.
        MountState state = MOUNTS.remove(uid);
        // With no server reference only the map entry is dropped; the mount phantom is then not
        // looked up or discarded.
        if (state != null && WeaponTuState.serverInstance != null) {
            class_3222 p = WeaponTuState.serverInstance.method_3760().method_14602(uid);
            if (p != null)
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p,
                        new net.dallavio.weapontu.network.SyncSkillDurationPayload("phantom_mount", 0, 200, false));
            // Immediately discard the phantom so it doesn't linger
            for (class_3218 sw : WeaponTuState.serverInstance.method_3738()) {
                class_1297 e = sw.method_14190(state.phantomId);
                if (e != null) { e.method_31472(); break; }
            }
        }
        // Also clean up ally phantoms for this player
        List<UUID> allies = ALLY_MAP.remove(uid);
        if (allies != null && WeaponTuState.serverInstance != null) {
            for (UUID id : allies) {
                for (class_3218 sw : WeaponTuState.serverInstance.method_3738()) {
                    class_1297 e = sw.method_14190(id);
                    if (e != null) { e.method_31472(); break; }
                }
            }
        }
    }

    /** Returns true if the given entity UUID is an ally phantom of any owner. */
    public static boolean isPhantomAlly(java.util.UUID uid) {
        // Scans every owner's list; it also returns true for an ally that has died but has not yet
        // been pruned by tickAllyExpiry.
        return ALLY_MAP.values().stream().anyMatch(list -> list.contains(uid));
    }
}

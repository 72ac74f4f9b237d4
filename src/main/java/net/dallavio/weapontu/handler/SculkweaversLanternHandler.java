/*
 * Runs a thrown-lantern ability: a projectile flies along an arc, then a hollow block shell grows
 * around where it lands, the floor is covered, allied mobs and ground blocks are placed, and later
 * everything is torn down and the original terrain is put back. triggerDomainExpansion, reached
 * through use or called directly, registers a LanternState in LANTERNS. tick moves it through
 * flight and building and hands off to a DomeJail stored in ACTIVE_JAILS under its center block.
 * tickCageRemoval ages each jail, dismantles it in height slices and calls finishRemoval, while
 * tickProtect reverts edits to guarded blocks. save and load carry jails across restarts; lanterns
 * still in flight are dropped on save.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponCooldownManager;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.dallavio.weapontu.util.DomainSnapshotHelper;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1559;
import net.minecraft.class_1560;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3902;
import net.minecraft.class_4140;
import net.minecraft.class_4590;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7260;
import net.minecraft.class_7268;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SculkweaversLanternHandler {

    /**
     * Lanterns keyed by a random id made per throw. An entry leaves the map when building
     * completes, when neither owner nor thrower can be found, or on save.
     */
    private static final Map<UUID, LanternState> LANTERNS = new ConcurrentHashMap<>();
    /**
     * Live domes keyed by their center block, which is also the origin for isInsideDomain and the
     * removal sound.
     */
    private static final Map<class_2338, DomeJail> ACTIVE_JAILS = new ConcurrentHashMap<>();

    /**
     * Last server time each tick entry point ran for. A second call in the same server tick
     * returns early, so each method advances state at most once per tick.
     */
    private static long lastTickServerTime = -1;
    private static long lastCageRemovalServerTime = -1;
    private static long lastProtectServerTime = -1;

    /**
     * Timings in server ticks: flight ends after FLY_TICKS unless a block is hit first, building
     * finishes at BUILD_TICKS, and a jail begins dismantling once its own counter reaches
     * JAIL_TICKS.
     */
    private static final int FLY_TICKS = 60;
    private static final int BUILD_TICKS = 40;
    private static final int JAIL_TICKS = 360;
    /**
     * Block radius shared by the shell, the floor cover, the trap box, the item-frame box and
     * isInsideDomain.
     */
    private static final int RADIUS = 20;
    /**
     * Reveal passes fall on build ticks 1, 9, 17, 25 and 33, two layers each, so all ten layers
     * are normally out by tick 33, before the BUILD_TICKS flush.
     */
    private static final int DOME_LAYER_COUNT = 10;
    private static final int LAYERS_PER_PASS = 2;
    private static final int PASS_INTERVAL_TICKS = 8;
    /**
     * Minion count is drawn from MIN_ALLY_MOBS to MAX_ALLY_MOBS inclusive, that is 5 to 9.
     */
    private static final int MIN_ALLY_MOBS = 5;
    private static final int MAX_ALLY_MOBS = 9;
    /**
     * Exact counts placed by placeGroundFeatures: shriekers at random spots, sensors evenly spaced
     * on a ring.
     */
    private static final int MIN_SHRIEKERS = 3;
    private static final int SENSOR_COUNT = 7;
    /**
     * Half-width of the cube searched by findNonAllyNearby.
     */
    private static final double SENSE_RADIUS = 8.0D;
    private static final int SENSOR_RELAY_INTERVAL = 10;
    /**
     * tickProtect only acts on server times divisible by this value.
     */
    private static final int PROTECT_INTERVAL = 10;

    private SculkweaversLanternHandler() {
    }

    /**
     * FLYING advances the position every tick; BUILDING waits for the jail created at landing.
     */
    private enum Phase {
        FLYING,
        BUILDING
    }

    /**
     * State for one thrown lantern. pos and vel are in blocks and blocks per tick, and ticks is
     * reset to 0 at landing so BUILDING counts from the impact.
     */
    private static class LanternState {
        class_243 pos;
        class_243 vel;
        int ticks;
        Phase phase;
        /**
         * Set at landing to the block above the impact block; tick uses it to find the jail in
         * ACTIVE_JAILS.
         */
        class_2338 center;
        /**
         * Taken from the thrower's world at throw time; flight, build and jail all use it, even if
         * the owner later sits in another world.
         */
        class_3218 world;
        class_8113.class_8122 displayEntity;
        /**
         * Chosen from the lantern item's component value in triggerDomainExpansion. It switches
         * particles, sounds and the block types placed.
         */
        boolean isJolly;
        /**
         * owner is the id the jail and minions belong to (a companion's owner when a companion
         * threw); thrower is the entity that threw. tick looks up owner first and falls back to
         * thrower.
         */
        final UUID owner;
        final UUID thrower;

        LanternState(class_243 pos, class_243 vel, class_3218 world, boolean isJolly, UUID owner, UUID thrower) {
            this.pos = pos;
            this.vel = vel;
            this.ticks = 0;
            this.phase = Phase.FLYING;
            this.world = world;
            this.isJolly = isJolly;
            this.owner = owner;
            this.thrower = thrower;
        }

        /**
         * Spawns the visible projectile as a display entity showing the projectile item, scaled
         * 1.4. The jolly variant gets the same component value 1 that triggerDomainExpansion
         * reads. The "sculk_lantern_proj" tag lets the sweep in tick find displays no lantern
         * owns. Any exception is swallowed, so the throw goes on without a visual.
         */
        void spawnDisplay() {
            try {
                displayEntity = new class_8113.class_8122(class_1299.field_42456, world);
                class_1799 stack = new class_1799(ModItems.SCULKWEAVER_LANTERN_PROJECTILE);
                if (isJolly) {
                    stack.method_57379(class_9334.field_49637, new class_9280(1));
                }
                displayEntity.method_48897(stack);
                displayEntity.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
                displayEntity.method_48849(new class_4590(
                    null, new Quaternionf(), new Vector3f(1.4f, 1.4f, 1.4f), null));
                displayEntity.method_5780("sculk_lantern_proj");
                world.method_8649(displayEntity);
            } catch (Exception e) {
                // best-effort display only
            }
        }

        /**
         * Follows pos and spins the display; the angles grow linearly with ticks, 0.25 and 0.35
         * radians per tick, so tick 4 gives 1.0 rad about Y and 1.4 rad about X. Does nothing once
         * the display is gone.
         */
        void updateDisplay() {
            if (displayEntity != null && displayEntity.method_5805()) {
                displayEntity.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
                Quaternionf spin = new Quaternionf()
                    .rotationY((float)(ticks * 0.25))
                    .rotateX((float)(ticks * 0.35));
                displayEntity.method_48849(new class_4590(
                    null, spin, new Vector3f(1.4f, 1.4f, 1.4f), null));
            }
        }

        /**
         * Removes the display and clears the field, so later calls do nothing. Called at landing,
         * when the owner is lost and on save.
         */
        void cleanup() {
            if (displayEntity != null) {
                displayEntity.method_31472();
                displayEntity = null;
            }
        }
    }

    /**
     * Bookkeeping for one dome. replacedGroundStates holds original states of overwritten blocks,
     * restored on removal. guardedBlocks holds the state tickProtect re-asserts at each edited
     * position. savedBlockEntities holds block-entity snapshots taken before overwriting.
     */
    private static class DomeJail {
        /**
         * Counted by tickCageRemoval from the moment the jail is created at landing, so the
         * JAIL_TICKS lifetime includes the BUILD_TICKS spent building.
         */
        int ticks;
        /**
         * Every shell position that was set during reveal, whether it was empty before or
         * replaced.
         */
        List<class_2338> placedBlocks = new ArrayList<>();
        List<UUID> minions = new ArrayList<>();
        UUID owner;
        class_3218 world;
        boolean isJolly = false;

        List<class_2338> shriekerPositions = new ArrayList<>();
        List<class_2338> sensorPositions = new ArrayList<>();
        List<class_2338> mossPositions = new ArrayList<>();

        Map<class_2338, class_2680> replacedGroundStates = new HashMap<>();
        Map<class_2338, class_2680> guardedBlocks = new HashMap<>();
        Map<class_2338, class_2487> savedBlockEntities = new HashMap<>();
        List<DomainSnapshotHelper.SavedItemFrame> savedItemFrames = new ArrayList<>();
        /**
         * Shell positions grouped by layer, filled on the first build tick. nextLayerIndex points
         * at the next layer to reveal; save writes both.
         */
        List<List<class_2338>> pendingShellLayers = new ArrayList<>();
        int nextLayerIndex = 0;
        /**
         * Dismantle state. Slices run top to bottom, and one slice is removed every 4
         * dismantleTicks. save does not write these fields.
         */
        boolean isDismantling = false;
        int dismantleTicks = 0;
        List<List<class_2338>> dismantleSlices = new ArrayList<>();
        int nextDismantleSlice = 0;

        DomeJail(UUID owner, class_3218 world, boolean isJolly) {
            this.owner = owner;
            this.world = world;
            this.isJolly = isJolly;
            this.ticks = 0;
        }
    }

    public static void triggerDomainExpansion(class_1309 user) {
        // Only runs in a server-side world; on the client the call does nothing.
        if (!(user.method_37908() instanceof class_3218 world)) return;

        // Decoys never throw, and any entity already tagged as having used the lantern is refused.
        if (user.method_5752().contains("shadow_clone_decoy")) return;
        if (user.method_5752().contains("sculk_lantern_used")) return;
        // Minion and clone entities are tagged now, so they throw only once in their lifetime.
        // Players are limited by the cooldown in use instead.
        if (user.method_5752().contains("necro_minion") || user.method_5752().contains("soul_minion") ||
            user.method_5752().contains("shadow_clone") || user.method_5752().contains("shadow_clone_decoy")) {
            user.method_5780("sculk_lantern_used");
        }

        // Companions throw on behalf of their owner
        UUID ownerUid = user.method_5667();
        // A companion's throw is credited to its owner, so the jail and minion retargeting follow
        // the owner.
        if (user instanceof CompanionEntity comp && comp.method_6139() != null) {
            ownerUid = comp.method_6139();
        }

        // Jolly if either hand holds the lantern item with component value 1. The off hand can set
        // it but never clear it.
        boolean isJolly = false;
        class_1799 main = user.method_6047();
        if (main.method_31574(ModItems.SCULKWEAVERS_LANTERN)) {
            class_9280 cmd = main.method_57824(class_9334.field_49637);
            if (cmd != null && cmd.comp_2382() == 1) isJolly = true;
        }
        class_1799 off = user.method_6079();
        if (off.method_31574(ModItems.SCULKWEAVERS_LANTERN)) {
            class_9280 cmd = off.method_57824(class_9334.field_49637);
            if (cmd != null && cmd.comp_2382() == 1) isJolly = true;
        }

        // By default the lantern leaves from the eyes along the look vector.
        class_243 look = user.method_5828(1.0f);
        class_243 start = user.method_33571();

        // Mobs with a target aim at the target's eyes instead. The horizontal direction is scaled
        // to 1.5, the vertical slope times 1.5 gets a 0.15 lift capped at 1.2, and the result is
        // normalized. For a target 10 blocks away and 2 up, vy = 0.2·1.5 + 0.15 = 0.45, giving
        // about (0.958, 0.287) after normalizing. Below 0.1 horizontal distance the look vector is
        // kept.
        if (user instanceof class_1308 mob && mob.method_5968() != null) {
            class_243 diff = mob.method_5968().method_33571().method_1020(start);
            double horizDist = Math.sqrt(diff.field_1352 * diff.field_1352 + diff.field_1350 * diff.field_1350);
            if (horizDist > 0.1) {
                double speed = 1.5;
                double vy = (diff.field_1351 / horizDist) * speed + 0.15;
                look = new class_243(diff.field_1352 / horizDist * speed, Math.min(vy, 1.2), diff.field_1350 / horizDist * speed).method_1029();
            }
        }

        UUID projId = UUID.randomUUID();
        // Launch speed is 1.5 blocks per tick along the unit direction. The display is spawned
        // before the lantern is registered.
        LanternState ls = new LanternState(start, look.method_1021(1.5), world, isJolly, ownerUid, user.method_5667());
        ls.spawnDisplay();
        LANTERNS.put(projId, ls);

        world.method_8396(null, user.method_24515(), class_3417.field_14596, class_3419.field_15248, 1.0f, 0.5f);

        // The effect lasts 800 ticks at amplifier 0 and is given to any thrower; players also get
        // a translated message.
        if (user instanceof class_3222 p) {
            p.method_7353(class_2561.method_43471("message.weapontu.sculkweaverslanternhandler.124"), true);
            p.method_6092(new class_1293(class_1294.field_5925, 800, 0));
        } else {
            user.method_6092(new class_1293(class_1294.field_5925, 800, 0));
        }
    }

    /**
     * Cooldown gate. The cooldown is recorded in WeaponTuState and also applied as an item
     * cooldown, even when triggerDomainExpansion returned early without throwing.
     */
    public static void use(class_3222 player, long now) {
        if (WeaponTuState.isOnCooldown(player, WeaponKind.SCULKWEAVERS_LANTERN, now)) return;

        triggerDomainExpansion(player);

        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.SCULKWEAVERS_LANTERN, now);
        player.method_7357().method_7906(ModItems.SCULKWEAVERS_LANTERN, WeaponCooldownManager.getCooldownTicks(WeaponKind.SCULKWEAVERS_LANTERN));
    }

    public static void tick(MinecraftServer server) {
        long now = server.method_3780();
        if (now == lastTickServerTime) return;
        lastTickServerTime = now;

        // Every 40 server ticks, lantern-tagged displays in a large box around the origin in every
        // world are compared by identity against all lantern states, and those with no owning
        // state are discarded.
        if (now % 40 == 0) {
            // Discard lantern displays in all worlds that no active lantern owns
            for (class_3218 sw : server.method_3738()) {
                for (class_8113.class_8122 d : sw.method_8390(class_8113.class_8122.class, class_238.method_30048(class_243.field_1353, 100000.0, 100000.0, 100000.0), e -> e.method_5752().contains("sculk_lantern_proj"))) {
                    boolean owned = false;
                    for (LanternState ls : LANTERNS.values()) {
                        if (ls.displayEntity == d) {
                            owned = true;
                            break;
                        }
                    }
                    if (!owned) {
                        d.method_31472();
                    }
                }
            }
        }

        // Iterates a copy of the keys so entries can be removed inside the loop. The null check
        // covers an entry removed after the copy was taken.
        for (UUID uid : List.copyOf(LANTERNS.keySet())) {
            LanternState ls = LANTERNS.get(uid);
            if (ls == null) {
                LANTERNS.remove(uid);
                continue;
            }

            // Try to find owner, fallback to thrower
            UUID ownerId = ls.owner != null ? ls.owner : ls.thrower;
            class_1309 owner = server.method_3760().method_14602(ownerId);
            if (owner == null) {
                // Not an online player: search the worlds for the entity
                for (class_3218 sw : server.method_3738()) {
                    class_1297 e = sw.method_14190(ownerId);
                    if (e instanceof class_1309 le) {
                        owner = le;
                        break;
                    }
                }
            }
            if (owner == null && ls.thrower != null && !ls.thrower.equals(ownerId)) {
                owner = server.method_3760().method_14602(ls.thrower);
                if (owner == null) {
                    for (class_3218 sw : server.method_3738()) {
                        class_1297 e = sw.method_14190(ls.thrower);
                        if (e instanceof class_1309 le) {
                            owner = le;
                            break;
                        }
                    }
                }
            }

            // With neither entity found, the lantern is dropped mid-flight or mid-build. A jail
            // already created stays in ACTIVE_JAILS, but its layers are no longer revealed and no
            // minions are summoned.
            if (owner == null) {
                ls.cleanup();
                LANTERNS.remove(uid);
                continue;
            }

            class_3218 world = ls.world;
            // Incremented before the phase logic, so the first BUILDING tick sees ticks == 1.
            ls.ticks++;

            if (ls.phase == Phase.FLYING) {
                // Simple arc: move first, then apply 0.06 gravity per tick. A launch vy of 0.43
                // peaks after about 7 ticks.
                ls.pos = ls.pos.method_1019(ls.vel);
                ls.vel = ls.vel.method_1031(0, -0.06, 0);
                ls.updateDisplay();

                if (ls.isJolly) {
                    world.method_14199(class_2398.field_28013, ls.pos.field_1352, ls.pos.field_1351, ls.pos.field_1350, 2, 0.1, 0.1, 0.1, 0.02);
                    world.method_14199(class_2398.field_43379, ls.pos.field_1352, ls.pos.field_1351, ls.pos.field_1350, 2, 0.1, 0.1, 0.1, 0.02);
                } else {
                    world.method_14199(class_2398.field_38002, ls.pos.field_1352, ls.pos.field_1351, ls.pos.field_1350, 2, 0.1, 0.1, 0.1, 0.02);
                }

                class_2338 bpos = class_2338.method_49638(ls.pos);
                // A block counts as hit unless its state passes method_26215 or method_51176; only
                // those states let the lantern pass through.
                boolean hitBlock = !world.method_8320(bpos).method_26215() && !world.method_8320(bpos).method_51176();

                // Flight continues until a hit or FLY_TICKS. On timeout the lantern lands wherever
                // it is, even in midair.
                if (!hitBlock && ls.ticks < FLY_TICKS) continue;

                ls.cleanup();
                ls.phase = Phase.BUILDING;
                ls.ticks = 0;
                // The dome centers on the block above the impact, so the shell surrounds the
                // landing spot rather than being buried one block down.
                ls.center = bpos.method_10084();
                world.method_8396(null, ls.center, ls.isJolly ? class_3417.field_26980 : class_3417.field_37364, class_3419.field_15245, 2.0f, 1.0f);

                // The jail owner is the lantern owner, or the lantern's map id when owner is null.
                // Item frames within RADIUS + 2 are saved and cleared before any block changes;
                // finishRemoval puts them back.
                DomeJail jail = new DomeJail(ls.owner != null ? ls.owner : uid, world, ls.isJolly);
                class_238 frameBox = new class_238(ls.center).method_1014(RADIUS + 2.0);
                jail.savedItemFrames.addAll(DomainSnapshotHelper.saveAndClearItemFrames(world, frameBox));
                ACTIVE_JAILS.put(ls.center, jail);
            } else if (ls.phase == Phase.BUILDING) {
                DomeJail jail = ACTIVE_JAILS.get(ls.center);
                if (jail != null) {
                    // Split the dome shell into layers on the first build tick
                    if (ls.ticks == 1) {
                        prepareDomeShell(world, ls.center, jail);
                    }

                    // Passes run on build ticks 1, 9, 17, and so on: (ticks − 1) divisible by
                    // PASS_INTERVAL_TICKS.
                    if (ls.ticks >= 1 && (ls.ticks - 1) % PASS_INTERVAL_TICKS == 0) {
                        revealNextDomeLayers(world, ls.center, jail);
                    }

                    // At BUILD_TICKS any remaining layers are flushed. The lantern is removed so
                    // this block runs once, minions and ground features are placed, and a player
                    // owner is sent the full jail duration.
                    if (ls.ticks >= BUILD_TICKS) {
                        // Reveal remaining layers if any
                        while (jail.nextLayerIndex < jail.pendingShellLayers.size()) {
                            revealNextDomeLayers(world, ls.center, jail);
                        }
                        LANTERNS.remove(uid);
                        spawnMinionsAndDebuff(owner, world, ls.center, jail);
                        if (owner instanceof class_3222 sp)
                            ServerPlayNetworking.send(sp, new SyncSkillDurationPayload("sculkweaver", JAIL_TICKS, JAIL_TICKS));
                    }
                }
            }
        }
    }

    /**
     * Hook for the owner hitting something: living minions are sent after the target.
     */
    public static void onOwnerAttack(class_1309 player, class_1309 target) {
        retargetOwnerMinions(player, target);
    }

    /**
     * Hook for the owner being hurt: living minions are sent after the attacker.
     */
    public static void onOwnerHurt(class_1309 player, class_1309 attacker) {
        retargetOwnerMinions(player, attacker);
    }

    /**
     * For every jail owned by this entity, each living minion is pointed at newTarget unless
     * isAllyOfOwner says it is an ally. Warden-type minions also get two memory entries and anger
     * 40. Minions are only found in the owner's current world, so minions in another world are not
     * retargeted.
     */
    private static void retargetOwnerMinions(class_1309 player, class_1309 newTarget) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        if (newTarget == null || !newTarget.method_5805()) return;

        UUID ownerId = player.method_5667();
        for (DomeJail jail : ACTIVE_JAILS.values()) {
            if (!ownerId.equals(jail.owner)) continue;
            for (UUID mid : jail.minions) {
                if (sw.method_14190(mid) instanceof class_1309 minion && minion.method_5805()) {
                    if (!isAllyOfOwner(player, newTarget)) {
                        if (minion instanceof class_1308 mob) {
                            mob.method_5980(newTarget);
                        }
                        if (minion instanceof class_7260 warden) {
                            warden.method_18868().method_18878(class_4140.field_22355, newTarget);
                            warden.method_18868().method_18878(class_4140.field_22333, newTarget.method_5667());
                            warden.method_42212(newTarget, 40, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * True for any position some jail guards, replaced or snapshotted. The cost grows linearly
     * with the number of jails.
     */
    public static boolean isProtectedPos(class_2338 pos) {
        for (DomeJail jail : ACTIVE_JAILS.values()) {
            if (jail.guardedBlocks.containsKey(pos) ||
                    jail.replacedGroundStates.containsKey(pos) ||
                    jail.savedBlockEntities.containsKey(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the jail's world is the same instance and the position is within RADIUS + 1.5 =
     * 21.5 blocks of its center, as measured by method_19771.
     */
    public static boolean isInsideDomain(class_1937 world, class_2338 pos) {
        for (Map.Entry<class_2338, DomeJail> entry : ACTIVE_JAILS.entrySet()) {
            DomeJail jail = entry.getValue();
            if (jail.world == world && entry.getKey().method_19771(pos, RADIUS + 1.5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the minion id lists of all live jails.
     */
    public static boolean isSculkweaverMinion(UUID uid) {
        for (DomeJail jail : ACTIVE_JAILS.values()) {
            if (jail.minions.contains(uid)) return true;
        }
        return false;
    }

    /**
     * Every PROTECT_INTERVAL ticks, puts back the desired state at any guarded position whose
     * current state differs. Dismantling removes guarded entries slice by slice so removed blocks
     * are not rebuilt.
     */
    public static void tickProtect(MinecraftServer server) {
        long now = server.method_3780();
        if (now == lastProtectServerTime) return;
        lastProtectServerTime = now;

        if (now % PROTECT_INTERVAL != 0) return;

        for (DomeJail jail : ACTIVE_JAILS.values()) {
            if (jail.guardedBlocks.isEmpty() || jail.world == null) continue;

            for (Map.Entry<class_2338, class_2680> entry : jail.guardedBlocks.entrySet()) {
                class_2338 pos = entry.getKey();
                class_2680 desired = entry.getValue();
                if (!jail.world.method_8320(pos).equals(desired)) {
                    jail.world.method_8501(pos, desired);
                }
            }
        }
    }

    /**
     * Lifecycle: at JAIL_TICKS dismantling starts; every 4 dismantle ticks one slice goes,
     * covering slices 0 to 9 by dismantle tick 40, when the jail is removed and finishRemoval runs
     * on the same tick as the last slice. A jail lasts about JAIL_TICKS + 40 ticks in total.
     */
    public static void tickCageRemoval(MinecraftServer server) {
        long now = server.method_3780();
        if (now == lastCageRemovalServerTime) return;
        lastCageRemovalServerTime = now;

        // Iterates a copy of the keys because jails are removed inside the loop.
        for (class_2338 center : List.copyOf(ACTIVE_JAILS.keySet())) {
            DomeJail jail = ACTIVE_JAILS.get(center);
            if (jail == null) continue;

            jail.ticks++;

            // After load, dismantle progress is not restored, so a jail saved mid-dismantle starts
            // over here on its next tick.
            if (jail.ticks >= JAIL_TICKS && !jail.isDismantling) {
                startDismantle(jail);
            }

            if (jail.isDismantling) {
                jail.dismantleTicks++;
                if (jail.dismantleTicks % 4 == 0) {
                    dismantleNextSlice(jail);
                }
                // 10 slices × 4 ticks; the limit must match the slice count in startDismantle, or
                // slices would be left for finishRemoval.
                if (jail.dismantleTicks >= 10 * 4) {
                    ACTIVE_JAILS.remove(center);
                    finishRemoval(server, center, jail);
                }
                continue;
            }

            if (jail.ticks > JAIL_TICKS + 40) {
                ACTIVE_JAILS.remove(center);
                finishRemoval(server, center, jail);
            }
        }
    }

    /**
     * Collects every tracked position (shell, replaced, floor, shriekers, sensors) into a set so
     * duplicates count once, then sorts them into 10 equal height bands from the top down. With
     * minY 60 and maxY 99, the range is 40 and each band is 4 high: y 99 goes to slice 0 and y 60
     * to (39 / 4) = 9. An empty set leaves no slices, so dismantleNextSlice returns at once.
     */
    private static void startDismantle(DomeJail jail) {
        if (jail.isDismantling) return;
        jail.isDismantling = true;
        jail.dismantleTicks = 0;

        Set<class_2338> allBlocks = new HashSet<>(jail.placedBlocks);
        allBlocks.addAll(jail.replacedGroundStates.keySet());
        allBlocks.addAll(jail.mossPositions);
        allBlocks.addAll(jail.shriekerPositions);
        allBlocks.addAll(jail.sensorPositions);
        if (allBlocks.isEmpty()) { jail.dismantleSlices.clear(); return; }

        int maxY = Integer.MIN_VALUE, minY = Integer.MAX_VALUE;
        for (class_2338 p : allBlocks) {
            if (p.method_10264() > maxY) maxY = p.method_10264();
            if (p.method_10264() < minY) minY = p.method_10264();
        }

        int totalSlices = 10;
        for (int i = 0; i < totalSlices; i++) jail.dismantleSlices.add(new ArrayList<>());
        int heightRange = Math.max(1, maxY - minY + 1);
        double sliceHeight = (double) heightRange / totalSlices;

        for (class_2338 p : allBlocks) {
            // Clamping keeps rounding at the band edges inside 0 to 9.
            int sliceIdx = (int) ((maxY - p.method_10264()) / sliceHeight);
            sliceIdx = Math.max(0, Math.min(totalSlices - 1, sliceIdx));
            jail.dismantleSlices.get(sliceIdx).add(p);
        }
        jail.nextDismantleSlice = 0;
    }

    /**
     * Takes the next slice. A position with a saved original gets it back along with its block
     * entity. Otherwise the position is cleared to field_10124's default state only if it holds
     * one of the six block types this code places, so blocks put there since are left alone. Every
     * processed position also stops being guarded.
     */
    private static void dismantleNextSlice(DomeJail jail) {
        if (jail.nextDismantleSlice >= jail.dismantleSlices.size()) return;
        class_3218 sw = jail.world;
        if (sw == null) return;

        List<class_2338> slice = jail.dismantleSlices.get(jail.nextDismantleSlice);
        jail.nextDismantleSlice++;

        for (class_2338 bp : slice) {
            if (jail.replacedGroundStates.containsKey(bp)) {
                class_2680 orig = jail.replacedGroundStates.remove(bp);
                sw.method_8652(bp, orig, 2);
                class_2487 beNbt = jail.savedBlockEntities.remove(bp);
                if (beNbt != null) DomainSnapshotHelper.restoreBlockEntity(sw, bp, beNbt);
            } else if (sw.method_8320(bp).method_27852(class_2246.field_38420) || sw.method_8320(bp).method_27852(class_2246.field_37568) ||
                sw.method_8320(bp).method_27852(class_2246.field_10446) || sw.method_8320(bp).method_27852(class_2246.field_10314)
                || sw.method_8320(bp).method_27852(class_2246.field_37571) || sw.method_8320(bp).method_27852(class_2246.field_28108)) {
                sw.method_8652(bp, class_2246.field_10124.method_9564(), 2);
            }
            jail.guardedBlocks.remove(bp);
        }

        // One sound and particle burst per slice, at its first position, rather than one per
        // block.
        if (!slice.isEmpty()) {
            class_2338 sample = slice.get(0);
            sw.method_8396(null, sample, jail.isJolly ? class_3417.field_14983 : class_3417.field_37359, class_3419.field_15245, 1.2f, 1.0f);
            sw.method_14199(class_2398.field_38002, sample.method_10263() + 0.5, sample.method_10264() + 0.5, sample.method_10260() + 0.5, 6, 1.0, 0.5, 1.0, 0.05);
        }
    }

    /**
     * Final sweep after dismantling. Shell positions are handled as in dismantleNextSlice, then
     * any originals still left are restored, item frames are returned, and minions are discarded.
     * Minions not loaded in the jail's world are queued in GHOST_ENTITIES_TO_KILL. Does nothing if
     * the jail has no world.
     */
    private static void finishRemoval(MinecraftServer server, class_2338 center, DomeJail jail) {
        class_3218 sw = jail.world;
        if (sw == null) return;

        for (class_2338 bp : jail.placedBlocks) {
            // Removing each original as it is restored keeps the next loop from restoring it a
            // second time.
            if (jail.replacedGroundStates.containsKey(bp)) {
                class_2680 orig = jail.replacedGroundStates.remove(bp);
                sw.method_8652(bp, orig, 2);
                class_2487 beNbt = jail.savedBlockEntities.remove(bp);
                if (beNbt != null) DomainSnapshotHelper.restoreBlockEntity(sw, bp, beNbt);
            } else if (sw.method_8320(bp).method_27852(class_2246.field_38420) || sw.method_8320(bp).method_27852(class_2246.field_37568) ||
                sw.method_8320(bp).method_27852(class_2246.field_10446) || sw.method_8320(bp).method_27852(class_2246.field_10314)
                || sw.method_8320(bp).method_27852(class_2246.field_37571) || sw.method_8320(bp).method_27852(class_2246.field_28108)) {
                sw.method_8652(bp, class_2246.field_10124.method_9564(), 2);
            }
        }

        for (Map.Entry<class_2338, class_2680> ge : jail.replacedGroundStates.entrySet()) {
            sw.method_8652(ge.getKey(), ge.getValue(), 2);
            class_2487 beNbt = jail.savedBlockEntities.remove(ge.getKey());
            if (beNbt != null) DomainSnapshotHelper.restoreBlockEntity(sw, ge.getKey(), beNbt);
        }

        DomainSnapshotHelper.restoreItemFrames(sw, jail.savedItemFrames);

        for (UUID minionId : jail.minions) {
            class_1297 e = sw.method_14190(minionId);
            if (e != null) {
                e.method_31472();
            } else {
                WeaponTuState.GHOST_ENTITIES_TO_KILL.add(minionId);
            }
        }

        sw.method_8396(null, center, class_3417.field_37347, class_3419.field_15245, 2.0f, 1.0f);

        // A player owner is sent 0 remaining of JAIL_TICKS so the duration display can end.
        // Non-player owners get nothing.
        class_3222 sp = server.method_3760().method_14602(jail.owner);
        if (sp != null)
            ServerPlayNetworking.send(sp, new SyncSkillDurationPayload("sculkweaver", 0, JAIL_TICKS));
    }

    /**
     * Writes each jail as a compound. Positions are packed longs; state maps are compounds keyed
     * by the packed position as a decimal string. Owner must be non-null, and a jail without a
     * world gets no "World" entry.
     */
    public static void save(MinecraftServer server, WeaponTuSavedData savedData) {
        List<class_2487> savedJails = new ArrayList<>();
        for (Map.Entry<class_2338, DomeJail> entry : ACTIVE_JAILS.entrySet()) {
            DomeJail jail = entry.getValue();
            class_2487 nbt = new class_2487();
            nbt.method_10544("CenterPos", entry.getKey().method_10063());
            nbt.method_10569("Ticks", jail.ticks);
            nbt.method_10556("IsJolly", jail.isJolly);
            nbt.method_10582("Owner", jail.owner.toString());
            if (jail.world != null) {
                nbt.method_10582("World", jail.world.method_27983().method_29177().toString());
            }

            long[] placedArray = new long[jail.placedBlocks.size()];
            for (int i = 0; i < jail.placedBlocks.size(); i++) placedArray[i] = jail.placedBlocks.get(i).method_10063();
            nbt.method_10564("PlacedBlocks", placedArray);

            long[] shriekerArray = new long[jail.shriekerPositions.size()];
            for (int i = 0; i < jail.shriekerPositions.size(); i++) shriekerArray[i] = jail.shriekerPositions.get(i).method_10063();
            nbt.method_10564("ShriekerPositions", shriekerArray);

            long[] sensorArray = new long[jail.sensorPositions.size()];
            for(int i=0; i<jail.sensorPositions.size(); i++) sensorArray[i] = jail.sensorPositions.get(i).method_10063();
            nbt.method_10564("SensorPositions", sensorArray);

            long[] mossArray = new long[jail.mossPositions.size()];
            for(int i=0; i<jail.mossPositions.size(); i++) mossArray[i] = jail.mossPositions.get(i).method_10063();
            nbt.method_10564("MossPositions", mossArray);

            class_2487 replacedStatesNbt = new class_2487();
            for (Map.Entry<class_2338, class_2680> st : jail.replacedGroundStates.entrySet()) {
                replacedStatesNbt.method_10566(String.valueOf(st.getKey().method_10063()), class_2512.method_10686(st.getValue()));
            }
            nbt.method_10566("ReplacedGroundStates", replacedStatesNbt);

            class_2487 savedBeNbt = new class_2487();
            for (Map.Entry<class_2338, class_2487> beEntry : jail.savedBlockEntities.entrySet()) {
                savedBeNbt.method_10566(String.valueOf(beEntry.getKey().method_10063()), beEntry.getValue());
            }
            nbt.method_10566("SavedBlockEntities", savedBeNbt);

            class_2487 guardedBlocksNbt = new class_2487();
            for (Map.Entry<class_2338, class_2680> st : jail.guardedBlocks.entrySet()) {
                guardedBlocksNbt.method_10566(String.valueOf(st.getKey().method_10063()), class_2512.method_10686(st.getValue()));
            }
            nbt.method_10566("GuardedBlocks", guardedBlocksNbt);

            class_2499 minionsList = new class_2499();
            for (UUID uid : jail.minions) minionsList.add(class_2519.method_23256(uid.toString()));
            nbt.method_10566("Minions", minionsList);

            class_2499 pendingLayersNbt = new class_2499();
            for(List<class_2338> layer : jail.pendingShellLayers) {
                long[] layerArray = new long[layer.size()];
                for(int i=0; i<layer.size(); i++) layerArray[i] = layer.get(i).method_10063();
                class_2487 layerCmp = new class_2487();
                layerCmp.method_10564("Positions", layerArray);
                pendingLayersNbt.add(layerCmp);
            }
            nbt.method_10566("PendingShellLayers", pendingLayersNbt);
            nbt.method_10569("NextLayerIndex", jail.nextLayerIndex);

            savedJails.add(nbt);
        }
        savedData.setSavedJails(savedJails);

        // Lanterns are not persisted: their displays are removed and the map cleared, so a throw
        // still in flight or building is lost.
        for (LanternState ls : LANTERNS.values()) {
            ls.cleanup(); // Despawn visuals on save
        }
        LANTERNS.clear();
    }

    /**
     * Replaces ACTIVE_JAILS with the saved jails. Any exception skips only that jail. A world key
     * the server no longer has yields a null world, and such a jail is kept but never edits
     * blocks.
     */
    public static void load(MinecraftServer server, WeaponTuSavedData savedData) {
        ACTIVE_JAILS.clear();
        class_7225.class_7874 registryLookup = server.method_30611();
        for (class_2487 nbt : savedData.getSavedJails()) {
            try {
                class_2338 center = class_2338.method_10092(nbt.method_10537("CenterPos"));
                UUID owner = UUID.fromString(nbt.method_10558("Owner"));
                // The world comes from the saved registry id string, which save writes only when
                // the jail had a world.
                class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558("World")));
                class_3218 world = server.method_3847(key);

                boolean isJolly = nbt.method_10577("IsJolly");
                DomeJail jail = new DomeJail(owner, world, isJolly);
                jail.ticks = nbt.method_10550("Ticks");

                for (long l : nbt.method_10565("PlacedBlocks")) jail.placedBlocks.add(class_2338.method_10092(l));
                for (long l : nbt.method_10565("ShriekerPositions")) jail.shriekerPositions.add(class_2338.method_10092(l));
                for (long l : nbt.method_10565("SensorPositions")) jail.sensorPositions.add(class_2338.method_10092(l));
                for (long l : nbt.method_10565("MossPositions")) jail.mossPositions.add(class_2338.method_10092(l));

                class_2487 replacedStatesNbt = nbt.method_10562("ReplacedGroundStates");
                for (String k : replacedStatesNbt.method_10541()) {
                    class_2338 p = class_2338.method_10092(Long.parseLong(k));
                    // Block states are read back through the server's block registry lookup, the
                    // reverse of the class_2512 encoding used in save.
                    class_2680 s = class_2512.method_10681(registryLookup.method_46762(class_7924.field_41254), replacedStatesNbt.method_10562(k));
                    jail.replacedGroundStates.put(p, s);
                }

                // Unlike the other fields, SavedBlockEntities is only read when present.
                if (nbt.method_10545("SavedBlockEntities")) {
                    class_2487 savedBeNbt = nbt.method_10562("SavedBlockEntities");
                    for (String k : savedBeNbt.method_10541()) {
                        jail.savedBlockEntities.put(class_2338.method_10092(Long.parseLong(k)), savedBeNbt.method_10562(k));
                    }
                }

                class_2487 guardedBlocksNbt = nbt.method_10562("GuardedBlocks");
                for (String k : guardedBlocksNbt.method_10541()) {
                    class_2338 p = class_2338.method_10092(Long.parseLong(k));
                    class_2680 s = class_2512.method_10681(registryLookup.method_46762(class_7924.field_41254), guardedBlocksNbt.method_10562(k));
                    jail.guardedBlocks.put(p, s);
                }

                class_2499 minionsList = nbt.method_10554("Minions", 8);
                for (int i = 0; i < minionsList.size(); i++) jail.minions.add(UUID.fromString(minionsList.method_10608(i)));

                // Pending layers are restored with nextLayerIndex, so revealNextDomeLayers would
                // continue from where saving left off.
                class_2499 pendingLayersNbt = nbt.method_10554("PendingShellLayers", 10);
                for(int i=0; i<pendingLayersNbt.size(); i++) {
                    long[] layerArray = pendingLayersNbt.method_10602(i).method_10565("Positions");
                    List<class_2338> layer = new ArrayList<>();
                    for(long l : layerArray) layer.add(class_2338.method_10092(l));
                    jail.pendingShellLayers.add(layer);
                }
                jail.nextLayerIndex = nbt.method_10550("NextLayerIndex");

                ACTIVE_JAILS.put(center, jail);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Builds a full spherical shell above and below the center, taking offsets whose distance lies
     * between RADIUS − 1 and RADIUS + 0.5, that is 19 to 20.5. Each position's layer is |dy| / 2
     * rounded down and capped at 9, so layer 0 is the band dy −1..1 and layer 9 covers |dy| 18 to
     * 20. Reveals therefore spread from the equator toward both poles at once. It scans 41³ =
     * 68,921 offsets.
     */
    private static void prepareDomeShell(class_3218 world, class_2338 center, DomeJail jail) {
        // One list per dome layer, grouped by vertical distance from the center
        for (int i = 0; i < DOME_LAYER_COUNT; i++) {
            jail.pendingShellLayers.add(new ArrayList<>());
        }

        double bandWidth = 2.0;

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dist >= RADIUS - 1.0 && dist <= RADIUS + 0.5) {
                        int layer = Math.min(DOME_LAYER_COUNT - 1, (int) (Math.abs(dy) / bandWidth));
                        jail.pendingShellLayers.get(layer).add(center.method_10069(dx, dy, dz));
                    }
                }
            }
        }

        jail.nextLayerIndex = 0;
    }

    /**
     * Reveals up to LAYERS_PER_PASS layers. Jolly domes alternate between two block types by layer
     * index parity; otherwise every layer uses sculk. Positions that pass one of the three state
     * checks are simply set. Positions already holding a dome block are skipped and not tracked.
     * Anything else has its block entity and original state saved before being overwritten.
     */
    private static void revealNextDomeLayers(class_3218 world, class_2338 center, DomeJail jail) {
        if (jail.nextLayerIndex >= jail.pendingShellLayers.size()) return;

        class_2680 sculk = class_2246.field_37568.method_9564();
        int placedThisPass = 0;

        for (int i = 0; i < LAYERS_PER_PASS && jail.nextLayerIndex < jail.pendingShellLayers.size(); i++) {
            class_2680 toPlace = jail.isJolly ? (jail.nextLayerIndex % 2 == 0 ? class_2246.field_10446.method_9564() : class_2246.field_10314.method_9564()) : sculk;
            for (class_2338 bp : jail.pendingShellLayers.get(jail.nextLayerIndex)) {
                class_2680 cur = world.method_8320(bp);
                if (cur.method_26215() || cur.method_45474() || cur.method_51176()) {
                    world.method_8652(bp, toPlace, 2);
                    jail.placedBlocks.add(bp);
                    jail.guardedBlocks.put(bp, toPlace);
                    placedThisPass++;
                } else if (!cur.method_27852(class_2246.field_37568) && !cur.method_27852(class_2246.field_10446) && !cur.method_27852(class_2246.field_10314)) {
                    DomainSnapshotHelper.saveAndClearBlockEntity(world, bp, jail.savedBlockEntities);
                    jail.replacedGroundStates.putIfAbsent(bp, cur);
                    jail.guardedBlocks.put(bp, toPlace);
                    world.method_8652(bp, toPlace, 2);
                    jail.placedBlocks.add(bp);
                    placedThisPass++;
                }
            }
            jail.nextLayerIndex++;
        }

        // The sound plays only when this pass changed at least one block.
        if (placedThisPass > 0) {
            world.method_8396(null, center, jail.isJolly ? class_3417.field_15226 : class_3417.field_37362, class_3419.field_15245, 1.0f, 1.2f);
        }

        // If we just finished the last layer, cover the ground immediately
        if (jail.nextLayerIndex >= jail.pendingShellLayers.size()) {
            coverGroundWithMoss(world, center, jail);
        }
    }

    /**
     * For each column within horizontal distance RADIUS − 1 = 19, findSpawnY finds a standing spot
     * starting from the center's height, and the block beneath it is replaced. Columns are skipped
     * when that block passes method_26215 or method_51176 or is already a dome or floor block.
     * Jolly floors alternate by integer distance parity: a distance of 3.6 truncates to 3, which
     * is odd, giving field_10314.
     */
    private static void coverGroundWithMoss(class_3218 world, class_2338 center, DomeJail jail) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > RADIUS - 1) continue;
                double gx = center.method_10263() + dx, gz = center.method_10260() + dz;
                double groundY = findSpawnY(world, gx, center.method_10264(), gz);
                class_2338 floor = class_2338.method_49637(gx, groundY - 1, gz);
                class_2680 current = world.method_8320(floor);
                if (!current.method_26215() && !current.method_51176() && !current.method_27852(class_2246.field_37568) && !current.method_27852(class_2246.field_37570) && !current.method_27852(class_2246.field_10446) && !current.method_27852(class_2246.field_10314)) {
                    DomainSnapshotHelper.saveAndClearBlockEntity(world, floor, jail.savedBlockEntities);
                    class_2680 mossState = jail.isJolly ? ((int) dist % 2 == 0 ? class_2246.field_10446.method_9564() : class_2246.field_10314.method_9564()) : class_2246.field_37568.method_9564();
                    jail.replacedGroundStates.putIfAbsent(floor, current);
                    jail.guardedBlocks.put(floor, mossState);
                    world.method_8652(floor, mossState, 2);
                    jail.mossPositions.add(floor);
                }
            }
        }
    }

    /**
     * Plays the arrival effects, then collects trapped living entities in the ±RADIUS box,
     * excluding the owner, dead entities and those for which method_5722(owner) is true. A player
     * owner is put on its TeamHandler team so minions can share it. The first trapped entity
     * becomes every minion's initial target. Each minion type has a one-in-three chance, and
     * warden-type minions get a memory entry lasting 1200 ticks.
     */
    private static void spawnMinionsAndDebuff(class_1309 player, class_3218 world, class_2338 center, DomeJail jail) {
        world.method_14199(class_2398.field_38004, center.method_10263(), center.method_10264() + 1, center.method_10260(), 80, 2.0, 1.0, 2.0, 0.1);
        world.method_14199(class_2398.field_38908, center.method_10263(), center.method_10264() + 1, center.method_10260(), 1, 0.0, 0.0, 0.0, 0.0);
        world.method_8396(null, center, class_3417.field_38060, class_3419.field_15245, 2.0f, 0.5f);
        world.method_8396(null, center, class_3417.field_38830, class_3419.field_15251, 2.0f, 0.8f);

        class_238 trapBox = new class_238(center).method_1014(RADIUS);
        List<class_1309> trapped = world.method_8390(class_1309.class, trapBox, e -> e != player && e.method_5805() && !e.method_5722(player));
        class_269 scoreboard = world.method_14170();
        class_268 pTeam = null;
        if (player instanceof class_3222 sp) {
            String teamName = TeamHandler.getOrSetupPlayerTeam(sp);
            pTeam = scoreboard.method_1153(teamName);
            if (pTeam != null) scoreboard.method_1172(sp.method_5477().getString(), pTeam);
            sp.method_7353(class_2561.method_43471("message.weapontu.sculkweaverslanternhandler.125"), false);
        }
        class_243 pos = center.method_46558().method_1031(0, 1, 0);
        class_1309 target = trapped.isEmpty() ? null : trapped.get(0);
        class_5819 rnd = world.method_8409();
        // nextInt(MAX − MIN + 1) = nextInt(5) gives 0 to 4, so 5 to 9 minions.
        int minionCount = MIN_ALLY_MOBS + rnd.method_43048(MAX_ALLY_MOBS - MIN_ALLY_MOBS + 1);
        for (int i = 0; i < minionCount; i++) {
            class_1309 entity;
            switch (rnd.method_43048(3)) {
                case 1: entity = new class_1560(class_1299.field_6091, world); break;
                case 2:
                    class_7260 warden = new class_7260(class_1299.field_38095, world);
                    warden.method_18868().method_24525(class_4140.field_38103, class_3902.field_17274, 1200L);
                    entity = warden;
                    break;
                default: entity = new class_1559(class_1299.field_6128, world); break;
            }
            jail.minions.add(summonAlly(world, pos, entity, pTeam, scoreboard, target).method_5667());
        }
        placeGroundFeatures(world, center, jail);
    }

    /**
     * Places the minion at a random offset of up to ±5 blocks (RADIUS · 0.5 wide) on each
     * horizontal axis around the center. The height comes from findSpawnY. The minion joins the
     * owner's team when there is one, is tagged, spawned, and then targeted. class_1559 minions
     * drop a target that counts as their teammate, which matters now that they share the owner's
     * team.
     */
    private static class_1309 summonAlly(class_3218 world, class_243 centerPos, class_1309 entity, class_268 team, class_269 scoreboard, class_1309 target) {
        double rx = centerPos.field_1352 + (Math.random() - 0.5) * (RADIUS * 0.5), rz = centerPos.field_1350 + (Math.random() - 0.5) * (RADIUS * 0.5);
        double ry = findSpawnY(world, rx, centerPos.field_1351, rz);
        entity.method_23327(rx, ry, rz);
        if (team != null) scoreboard.method_1172(entity.method_5845(), team);
        entity.method_5780("sculkweaver_minion");
        world.method_8649(entity);
        if (entity instanceof class_1308 mob) {
            if (target != null) mob.method_5980(target);
            if (entity instanceof class_7260 w && target != null) {
                w.method_42212(target, 100, true);
            }
            if (entity instanceof class_1559 && mob.method_5968() != null && mob.method_5968().method_5722(entity)) {
                mob.method_5980(null);
            }
        }
        return entity;
    }

    /**
     * Three shriekers go at a random angle and a random distance below RADIUS − 8 = 12. Seven
     * sensors sit on a ring of radius 13 spaced 2π/7 apart; for sensor 1, cos and sin of 0.898
     * times 13 round to dx 8 and dz 10.
     */
    private static void placeGroundFeatures(class_3218 world, class_2338 center, DomeJail jail) {
        class_5819 rnd = world.method_8409();
        for (int i = 0; i < MIN_SHRIEKERS; i++) {
            double angle = rnd.method_43058() * Math.PI * 2.0, dist = rnd.method_43058() * (RADIUS - 8);
            int dx = (int) Math.round(Math.cos(angle) * dist), dz = (int) Math.round(Math.sin(angle) * dist);
            // Shriekers are placed with the field_38422 property set to false.
            class_2680 shrieker = class_2246.field_37571.method_9564().method_11657(class_7268.field_38422, false);
            placeGroundFeature(world, center, dx, dz, shrieker, jail, jail.shriekerPositions);
        }
        for (int i = 0; i < SENSOR_COUNT; i++) {
            double angle = (Math.PI * 2.0 / SENSOR_COUNT) * i, dist = (RADIUS - 7);
            int dx = (int) Math.round(Math.cos(angle) * dist), dz = (int) Math.round(Math.sin(angle) * dist);
            placeGroundFeature(world, center, dx, dz, class_2246.field_28108.method_9564(), jail, jail.sensorPositions);
        }
    }

    /**
     * Always replaces the block beneath the standing spot, whatever it is, after saving its block
     * entity and original state. putIfAbsent keeps the earliest original when moss or another
     * feature already claimed the same floor block. registry records the position for dismantling
     * and save.
     */
    private static void placeGroundFeature(class_3218 world, class_2338 center, int dx, int dz, class_2680 state, DomeJail jail, List<class_2338> registry) {
        double gx = center.method_10263() + dx, gz = center.method_10260() + dz;
        double groundY = findSpawnY(world, gx, center.method_10264(), gz);
        class_2338 floor = class_2338.method_49637(gx, groundY - 1, gz);
        DomainSnapshotHelper.saveAndClearBlockEntity(world, floor, jail.savedBlockEntities);
        jail.replacedGroundStates.putIfAbsent(floor, world.method_8320(floor));
        jail.guardedBlocks.put(floor, state);
        world.method_8652(floor, state, 2);
        registry.add(floor);
    }

    public static void tickSensorRelay(MinecraftServer server) {
    }

    /**
     * Returns the first living entity in a cube of ±SENSE_RADIUS that is not of one of the three
     * minion types and not an ally of the owner, or null when there is none.
     */
    private static class_1309 findNonAllyNearby(class_3218 sw, class_2338 pos, class_1309 owner) {
        class_238 box = new class_238(pos).method_1014(SENSE_RADIUS);
        List<class_1309> nearby = sw.method_8390(class_1309.class, box, e -> e.method_5805() && !(e instanceof class_7260) && !(e instanceof class_1560) && !(e instanceof class_1559) && !isAllyOfOwner(owner, e));
        return nearby.isEmpty() ? null : nearby.get(0);
    }

    /**
     * An entity is an ally if it is the owner itself. When both are players, TeamHandler decides;
     * otherwise the owner's method_5722 check does.
     */
    private static boolean isAllyOfOwner(class_1309 owner, class_1309 entity) {
        if (entity.method_5667().equals(owner.method_5667())) return true;
        if (entity instanceof class_3222 ep && owner instanceof class_3222 op) return TeamHandler.areAllies(op.method_5667(), ep.method_5667());
        return owner.method_5722(entity);
    }

    /**
     * Scans down from baseY + 6 to baseY − RADIUS − 2, so 70 down to 42 when baseY is 64. It
     * returns the first y where the feet and head blocks have empty collision shapes and the block
     * below has a solid one. Callers subtract 1 to reach that ground block. With no such spot,
     * baseY is returned unchanged.
     */
    private static double findSpawnY(class_3218 world, double x, double baseY, double z) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z), top = (int) Math.floor(baseY) + 6, bottom = (int) Math.floor(baseY) - RADIUS - 2;
        for (int y = top; y >= bottom; y--) {
            class_2338 feet = new class_2338(bx, y, bz), head = feet.method_10084(), ground = feet.method_10074();
            if (world.method_8320(feet).method_26220(world, feet).method_1110() && world.method_8320(head).method_26220(world, head).method_1110() && !world.method_8320(ground).method_26220(world, ground).method_1110()) return y;
        }
        return baseY;
    }
}

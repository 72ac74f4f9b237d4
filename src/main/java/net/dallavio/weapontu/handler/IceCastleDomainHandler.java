/*
 * Runs a timed ice domain around a player. activate registers an ActiveDomain keyed by the
 * caster's UUID, spawns one block_display per shape piece and sends the client the duration. tick,
 * called once per server tick, counts the domain down and rebuilds its displays after a world
 * change or loss. It also keeps the pieces on the caster and freezes non-allied living entities
 * within RADIUS. Every UPDATE_INTERVAL ticks tickDomainEffects adds particles, sounds and falling
 * shard displays. Every display UUID is recorded in OWNED until the display is discarded, and
 * stop, stopAll and reset end domains through despawnDisplayEntities and send a zero duration.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.entity.CompanionEntity;

/**
 * IceCastleDomain — a frozen sanctuary rendered with block_display entities.
 *
 * Visual layers:
 *   1) Static ice architecture built from block_display pieces that follow the caster.
 *   2) Snow and spark particles filling the sphere.
 *   3) Falling ice crystal shards inside the domain.
 *   4) Glowing particle dust hugging the rim.
 */
public final class IceCastleDomainHandler {

    /**
     * Written into the Tags list of every display this class spawns, both castle pieces and
     * falling shards.
     */
    public static final String TAG = "ice_castle_domain";
    public static final String BUFFED_PROJECTILE_TAG = "ice_domain_buffed";

    /**
     * Serves as the shape radius, the particle sphere radius and the freeze range; tick squares it
     * to 900 for its distance test.
     */
    public static final double RADIUS = 30.0;
    /**
     * The visual centre sits this far above the caster's feet, while the freeze range is measured
     * from the caster himself.
     */
    public static final double Y_OFFSET = 5.0;
    /**
     * Lifetime in tick calls: tick decrements ticksRemaining once per call and stops the domain at
     * zero. It is also sent as the total in every duration payload.
     */
    public static final int DURATION_TICKS = 400;

    /**
     * Used both as the number of extra frozen ticks added and as the length of the slowness effect
     * applied alongside.
     */
    public static final int FREEZE_DURATION_TICKS = 40;   // 2 seconds
    /**
     * Counted in consecutive ticks inside: the first freeze lands on inside-tick 1, the next on
     * 100, then 200, so the first gap is 99 ticks.
     */
    public static final int FREEZE_INTERVAL_TICKS = 100;  // 5 seconds between re-applies

    /**
     * Pieces move, particles spawn and shards advance only when the shared counter is a multiple
     * of this; it is also the time step dt that scales shard motion.
     */
    public static final int UPDATE_INTERVAL = 2;

    /**
     * Pre-baked blue-to-white dust transition — built once, used for rim
     * particles each update tick.
     */
    private static final net.minecraft.class_5743 RIM_GLOW = new net.minecraft.class_5743(
            new org.joml.Vector3f(0.55f, 0.90f, 1.00f),
            new org.joml.Vector3f(1.0f, 1.0f, 1.0f), 1.2f);

    /**
     * Static-only holder, never instantiated.
     */
    private IceCastleDomainHandler() {}

    /**
     * One falling shard: the display e returned by spawnFallDisplay, plus a position and
     * orientation that tickDomainEffects integrates and writes back to e on each update.
     */
    public static final class Fall {
        public net.minecraft.class_1297 e;
        /**
         * vy is subtracted from y, so a positive vy means downward motion, in blocks per tick.
         */
        public double x, y, z, vx, vy, vz;   // position + velocity
        public float yaw, pitch;              // current orientation
        public float spinYaw, spinPitch;      // rotation speed per tick (deg)
        /**
         * Advanced by UPDATE_INTERVAL per update so it tracks server ticks; the shard is retired
         * once it passes 240.
         */
        public int age;
    }

    /**
     * Per-caster state, created in activate and reachable only through ACTIVE_DOMAINS until stop
     * or reset removes it.
     */
    public static class ActiveDomain {
        public final UUID casterUuid;
        /**
         * Not final because tick swaps it when the caster changes world, after the old displays
         * are despawned.
         */
        public net.minecraft.class_3218 world;
        public int ticksRemaining;
        /**
         * Castle displays; entity i shows pieces.get(i). Emptied by despawnDisplayEntities.
         */
        public final List<net.minecraft.class_1297> entities = new ArrayList<>();
        /**
         * Shards in flight; tickDomainEffects adds at most one per update, and never while
         * quality.maxCrystals are already flying.
         */
        public final List<Fall> falls = new ArrayList<>();
        public final List<IceCastleDomainShape.Piece> pieces;   // kept index-aligned with entities
        public final IceDomainQuality quality;

        /** Last anchor position — used to reposition the pieces when the player moves. */
        public double lx = Double.NaN, ly, lz;

        /**
         * Consecutive ticks each hostile entity has spent inside, keyed by UUID. Pruned every tick
         * of anyone absent and cleared whenever the displays respawn.
         */
        public final java.util.Map<UUID, Integer> entityInsideTicks = new HashMap<>();

        public ActiveDomain(UUID caster, net.minecraft.class_3218 w, double r, int ticks, IceDomainQuality q) {
            this.casterUuid = caster;
            this.world = w;
            this.ticksRemaining = ticks;
            this.quality = q;
            // Built once per domain from radius and quality; spawnDisplayEntities may later shrink
            // it to the pieces that actually spawned.
            this.pieces = IceCastleDomainShape.build(r, q);
        }
    }

    /**
     * Keyed by caster UUID, so each player has at most one domain. tick walks a copy of the keys
     * because stop removes entries mid-loop.
     */
    private static final Map<UUID, ActiveDomain> ACTIVE_DOMAINS = new ConcurrentHashMap<>();
    /**
     * UUIDs of every display spawned here and not yet discarded, which isOwned exposes to other
     * code.
     */
    private static final java.util.Set<UUID> OWNED = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * One counter shared by all domains, advanced once per tick call that finds any domain, so
     * every domain updates on the same ticks.
     */
    private static int updateCounter = 0;

    // =====================================================================
    //  Public query / mutation
    // =====================================================================

    public static boolean hasActiveDomain(UUID uuid) { return ACTIVE_DOMAINS.containsKey(uuid); }
    public static ActiveDomain getDomain(UUID uuid) { return ACTIVE_DOMAINS.get(uuid); }
    public static boolean isOwned(UUID e) { return OWNED.contains(e); }

    /** True if `target` is allied with player (self, shared vehicle/passenger, team, tamed or companion owner). */
    public static boolean isTeammateOrAlly(net.minecraft.class_3222 player, net.minecraft.class_1309 target) {
        // Checks run from cheapest to costliest and return on the first match; a null on either
        // side is never an ally.
        if (target == null || player == null) return false;
        if (target == player) return true;
        // Also matches a different object that carries the same UUID as the player.
        if (target.method_5667().equals(player.method_5667())) return true;
        // Relations via method_5854 are tested in both directions, and two entities sharing a
        // non-null method_5854 result also count.
        if (player.method_5854() == target || target.method_5854() == player) return true;
        if (player.method_5854() != null && player.method_5854() == target.method_5854()) return true;
        if (player.method_5685().contains(target) || target.method_5685().contains(player)) return true;
        // method_5685 containment and method_5722 are each checked both ways, so the result does
        // not depend on which side holds the relation.
        if (player.method_5722(target) || target.method_5722(player)) return true;
        // TeamHandler is asked twice, once with the UUIDs and once with the entities themselves.
        if (TeamHandler.areAllies(player.method_5667(), target.method_5667())) return true;
        if (TeamHandler.areAllies(player, target)) return true;

        // For owned targets the owner stands in for the target: the player's own, a TeamHandler
        // ally's, or one whose online owner relates to the player by method_5722 either way.
        if (target instanceof net.minecraft.class_1321 tameable) {
            UUID owner = tameable.method_6139();
            if (owner != null) {
                if (owner.equals(player.method_5667())) return true;
                if (TeamHandler.areAllies(player.method_5667(), owner)) return true;
                // The owner lookup needs the server; without one, only the UUID tests run, and an
                // owner not found yields null and is skipped.
                if (player.method_5682() != null) {
                    net.minecraft.class_3222 ownerPlayer = player.method_5682().method_3760().method_14602(owner);
                    if (ownerPlayer != null && (ownerPlayer.method_5722(player) || player.method_5722(ownerPlayer))) return true;
                }
            }
        }
        // Repeats the same three owner checks for class_1496, using its own owner getter.
        if (target instanceof net.minecraft.class_1496 horse) {
            UUID owner = horse.method_6139();
            if (owner != null) {
                if (owner.equals(player.method_5667())) return true;
                if (TeamHandler.areAllies(player.method_5667(), owner)) return true;
                if (player.method_5682() != null) {
                    net.minecraft.class_3222 ownerPlayer = player.method_5682().method_3760().method_14602(owner);
                    if (ownerPlayer != null && (ownerPlayer.method_5722(player) || player.method_5722(ownerPlayer))) return true;
                }
            }
        }
        // A companion's owner comes from an entity, so its UUID is read from that entity; a
        // companion with no owner entity is skipped.
        if (target instanceof CompanionEntity companion && companion.method_35057() != null) {
            UUID owner = companion.method_35057().method_5667();
            if (owner.equals(player.method_5667())) return true;
            if (TeamHandler.areAllies(player.method_5667(), owner)) return true;
            if (player.method_5682() != null) {
                net.minecraft.class_3222 ownerPlayer = player.method_5682().method_3760().method_14602(owner);
                if (ownerPlayer != null && (ownerPlayer.method_5722(player) || player.method_5722(ownerPlayer))) return true;
            }
        }
        return false;
    }

    /**
     * True if `shooter` owns an active domain or is allied with the caster
     * of any active domain.
     */
    public static boolean isShooterBuffed(net.minecraft.class_1297 shooter) {
        // Example: with domains for casters A and B, a shooter that is B returns true at once; a
        // shooter allied only with A returns true inside the loop; any other shooter walks every
        // key and gets false.
        if (shooter == null) return false;
        UUID shooterUuid = shooter.method_5667();
        // Own domain?
        if (ACTIVE_DOMAINS.containsKey(shooterUuid)) return true;
        // Allied with any domain owner?
        for (UUID casterUuid : ACTIVE_DOMAINS.keySet()) {
            if (TeamHandler.areAllies(casterUuid, shooterUuid)) return true;
            // The caster is resolved to a class_3222 through the shooter's server; null when not
            // found, which counts as no relation.
            if (shooter.method_5682() != null) {
                net.minecraft.class_3222 caster = shooter.method_5682()
                        .method_3760().method_14602(casterUuid);
                if (caster != null && (caster.method_5722(shooter)
                                    || shooter.method_5722(caster))) return true;
            }
        }
        return false;
    }

    // =====================================================================
    //  Lifecycle
    // =====================================================================

    public static void activate(net.minecraft.class_3222 player) {
        // Ending any earlier domain first despawns its displays and resets the timer, so casting
        // again restarts at full length without leaving orphaned entities.
        stop(player.method_5667());

        net.minecraft.class_3218 world = player.method_51469();
        // Radius and HIGH quality are fixed, so every cast gets the same shape.
        ActiveDomain domain = new ActiveDomain(
                player.method_5667(), world, RADIUS, DURATION_TICKS, IceDomainQuality.HIGH);
        // Displays spawn before the domain is published in the map, so tick never sees a domain
        // without its entities.
        spawnDisplayEntities(domain, player);
        ACTIVE_DOMAINS.put(player.method_5667(), domain);

        // Sync duration to client for HUD timer
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(
                player,
                new net.dallavio.weapontu.network.SyncSkillDurationPayload(
                        "ice_domain", DURATION_TICKS, DURATION_TICKS));

        // Two sounds and a burst of 40 particles at the caster mark the cast; a translatable
        // message sent with flag true follows.
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                net.minecraft.class_3417.field_15081, net.minecraft.class_3419.field_15248, 1.2f, 0.6f);
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                net.minecraft.class_3417.field_15165, net.minecraft.class_3419.field_15248, 1.5f, 0.5f);
        world.method_14199(
                net.minecraft.class_2398.field_28013,
                player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                40, 1.5, 1.0, 1.5, 0.1);

        player.method_7353(net.minecraft.class_2561.method_43471(
                "message.weapontu.ice_castle_domain.activated"), true);
    }

    /**
     * Does nothing when the caster has no domain. Removing from the map first means a second stop
     * finds null and cannot despawn twice.
     */
    public static void stop(UUID casterUuid) {
        ActiveDomain domain = ACTIVE_DOMAINS.remove(casterUuid);
        if (domain != null) {
            despawnDisplayEntities(domain);
            // The player is looked up through the domain's world; if the caster is not found, the
            // displays are still removed but no payload is sent.
            if (domain.world != null && domain.world.method_8503() != null) {
                net.minecraft.class_3222 p = domain.world.method_8503()
                        .method_3760().method_14602(casterUuid);
                if (p != null)
                    net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(
                            p,
                            new net.dallavio.weapontu.network.SyncSkillDurationPayload(
                                    "ice_domain", 0, DURATION_TICKS));
            }
        }
    }

    public static void stopAll() {
        // Copies the keys because stop removes entries from the map being walked.
        for (UUID k : new ArrayList<>(ACTIVE_DOMAINS.keySet())) stop(k);
    }

    // =====================================================================
    //  Server tick
    // =====================================================================

    public static void tick(net.minecraft.server.MinecraftServer server) {
        // The early return keeps updateCounter still while no domain exists.
        if (ACTIVE_DOMAINS.isEmpty()) return;
        // Pre-increment, then modulo: counter values 1, 2, 3, 4 give false, true, false, true with
        // an interval of 2.
        boolean updatePositions = (++updateCounter % UPDATE_INTERVAL == 0);

        for (UUID casterUuid : new ArrayList<>(ACTIVE_DOMAINS.keySet())) {
            // The entry may have been removed since the keys were copied; skip it.
            ActiveDomain domain = ACTIVE_DOMAINS.get(casterUuid);
            if (domain == null) continue;
            net.minecraft.class_3222 player = server.method_3760().method_14602(casterUuid);
            // A caster who is not found, removed or no longer alive ends the domain at once.
            if (player == null || player.method_31481() || !player.method_5805()) {
                stop(casterUuid);
                continue;
            }

            // Example: activate sets 400, and the 400th tick call brings it to 0 and stops, so
            // effects run on 399 calls.
            domain.ticksRemaining--;
            if (domain.ticksRemaining <= 0) { stop(casterUuid); continue; }

            // Re-spawn entities if dimension changed or some broke.
            if (player.method_51469() != domain.world) {
                // The old displays are removed from the old world before the field is switched,
                // then rebuilt around the caster in the new one.
                despawnDisplayEntities(domain);
                domain.world = player.method_51469();
                spawnDisplayEntities(domain, player);
            }
            // If any piece was removed elsewhere, the whole set is rebuilt rather than patched,
            // which keeps entities and pieces aligned by index.
            boolean anyBroken = false;
            for (net.minecraft.class_1297 e : domain.entities)
                if (e.method_31481()) { anyBroken = true; break; }
            if (anyBroken) {
                despawnDisplayEntities(domain);
                spawnDisplayEntities(domain, player);
            }

            // bx, by, bz is the visual centre, Y_OFFSET above the caster's feet.
            net.minecraft.class_243 pos = player.method_19538();
            double bx = pos.field_1352;
            double by = pos.field_1351 + Y_OFFSET;
            double bz = pos.field_1350;

            // --- Update entity positions ---
            if (updatePositions) {
                // --- Keep the domain centered on the player ---
                double dx = pos.field_1352 - domain.lx;
                // Squared movement since the last placement; 0.0004 is 0.02 squared, so moves
                // under 0.02 blocks skip the teleport loop.
                double dy = pos.field_1351 - domain.ly;
                double dz = pos.field_1350 - domain.lz;
                // The NaN test is needed because a NaN anchor makes the distance NaN, and the
                // comparison alone would then be false.
                if (Double.isNaN(domain.lx) || (dx*dx+dy*dy+dz*dz) >= 0.0004) {
                    domain.lx = pos.field_1352; domain.ly = pos.field_1351; domain.lz = pos.field_1350;
                    // Bounded by both lists, so a size mismatch cannot index past either one.
                    for (int i = 0; i < domain.entities.size() && i < domain.pieces.size(); i++) {
                        IceCastleDomainShape.Piece pc = domain.pieces.get(i);
                        // Each piece goes to the centre plus its offset with zero angles; its tilt
                        // comes from the transformation set at spawn.
                        domain.entities.get(i).method_5808(
                                bx + pc.x(), by + pc.y(), bz + pc.z(), 0f, 0f);
                    }
                }

                // Effects run inside the update branch, so particles and shards advance every
                // UPDATE_INTERVAL ticks even while the caster stands still.
                tickDomainEffects(domain, player, bx, by, bz);
            }

            // --- Domain effects: Slow + periodic Frozen ---
            double radiusSq = RADIUS * RADIUS;
            // The box query grows the caster's box by RADIUS; the squared-distance test below
            // trims that box to a sphere.
            java.util.List<net.minecraft.class_1309> nearbyEntities = domain.world.method_8390(
                    net.minecraft.class_1309.class,
                    player.method_5829().method_1014(RADIUS),
                    e -> e.method_5805() && e != player
            );

            // Collects the hostile entities seen this tick so absent ones can be dropped from the
            // counter map afterwards.
            java.util.Set<UUID> presentThisTick = new java.util.HashSet<>();

            for (net.minecraft.class_1309 target : nearbyEntities) {
                // Example: an entity 31 blocks away has a squared distance of 961, above 900, so
                // it is skipped even though it may lie inside the box.
                if (target.method_5858(player) > radiusSq) continue;

                if (isTeammateOrAlly(player, target)) {
                    // Allies never get a counter entry, and any positive method_32312 value, the
                    // one the freeze raises, is cleared to 0 every tick.
                    if (target.method_32312() > 0) target.method_32317(0);
                    continue;
                }

                // Recorded before the freeze check so the entity survives the prune at the end of
                // the tick.
                presentThisTick.add(target.method_5667());

// Count contiguous ticks inside the domain for this entity.
                int insideTicks = domain.entityInsideTicks.merge(target.method_5667(), 1, Integer::sum);

// Apply Frozen immediately on entry, then refresh every FREEZE_INTERVAL_TICKS while inside.
                if (insideTicks == 1 || (insideTicks > 1 && insideTicks % FREEZE_INTERVAL_TICKS == 0)) {
// Push frozen ticks FREEZE_DURATION_TICKS past the fully-frozen threshold, never lowering them.
                    target.method_32317(Math.max(
                            target.method_32312(),
                            target.method_32315() + FREEZE_DURATION_TICKS
                    ));

// Slowness II for the freeze duration.
                    target.method_6092(new net.minecraft.class_1293(
                            net.minecraft.class_1294.field_5909, FREEZE_DURATION_TICKS, 1, false, false, true
                    ));

                    // Each freeze gets its own particle burst, raised by half of method_17682
                    // above the target, and a sound at its position.
                    domain.world.method_14199(
                            net.minecraft.class_2398.field_28013,
                            target.method_23317(), target.method_23318() + target.method_17682() / 2, target.method_23321(),
                            12, 0.3, 0.4, 0.3, 0.05
                    );
                    domain.world.method_43128(null,
                            target.method_23317(), target.method_23318(), target.method_23321(),
                            net.minecraft.class_3417.field_27852, net.minecraft.class_3419.field_15248,
                            1.0f, 1.2f);
                }
            }

// If an entity leaves and comes back, the timer resets. No cap at 100.
            domain.entityInsideTicks.keySet().removeIf(uuid -> !presentThisTick.contains(uuid));
        }
    }

    // =====================================================================
    //  Particles + falling ice shards
    // =====================================================================

    private static void tickDomainEffects(ActiveDomain d, net.minecraft.class_3222 p,
                                           double bx, double by, double bz) {
        // Receives the visual centre; all randomness comes from the world's random source, and the
        // counts per category come from quality.
        net.minecraft.class_3218 w = d.world;
        net.minecraft.class_5819 rng = w.field_9229;
        IceDomainQuality q = d.quality;

        // --- 1. PARTICLES: random points inside the sphere. ---
        net.minecraft.class_243 pos = p.method_19538();
        // R is the full radius; the factors below pull spawns slightly inside it.
        double R = RADIUS;
        // dt turns per-tick shard speeds into per-update steps.
        int dt = UPDATE_INTERVAL;
        // ---- Snow column from sky inside the sphere ----
        for (int i = 0; i < q.snowPerUpdate; i++) {
            // The square root spreads points evenly over the disc's area instead of clustering
            // them at the centre; r stays below 0.95R.
            double r = Math.sqrt(rng.method_43058()) * R * 0.95;
            double a = rng.method_43058() * Math.PI * 2;
            // ymax is the upper hemisphere's height at radius r. Example: R=30, r=18 gives
            // ymax=24, so snow starts between by and by+22.8.
            double ymax = Math.sqrt(Math.max(0, R * R - r * r));
            double y = by + rng.method_43058() * ymax * 0.95;
            w.method_14199(net.minecraft.class_2398.field_28013, bx + r * Math.cos(a), y, bz + r * Math.sin(a), 0,
                    (rng.method_43058() - 0.5) * 0.4, -1.0, (rng.method_43058() - 0.5) * 0.4, 0.05);
        }
        // ---- Shell dots — gives a faint aura on the sphere without a mesh ----
        for (int i = 0; i < q.sparkPerUpdate; i++) {
            double az = rng.method_43058() * Math.PI * 2;
            // asin of a uniform value makes the sine of the elevation uniform in 0 to 1, which
            // spreads dots evenly over the upper hemisphere's surface rather than bunching them at
            // the top.
            double el = Math.asin(rng.method_43058());
            // Placed at 0.97R, just inside the rim.
            double rr = R * 0.97;
            w.method_14199(net.minecraft.class_2398.field_11207, bx + rr * Math.cos(el) * Math.cos(az),
                    by + rr * Math.sin(el), bz + rr * Math.cos(el) * Math.sin(az), 0,
                    (rng.method_43058() - 0.5) * 0.3, (rng.method_43058() - 0.5) * 0.3,
                    (rng.method_43058() - 0.5) * 0.3, 0.02);
        }
        // ---- Glow dust along the rim ----
        for (int i = 0; i < q.glowPerUpdate; i++) {
            double a = rng.method_43058() * Math.PI * 2;
            // Rim dust sits on the horizontal circle of full radius R, up to 0.8 blocks above the
            // centre's height.
            w.method_14199(RIM_GLOW, bx + R * Math.cos(a), by + rng.method_43058() * 0.8, bz + R * Math.sin(a),
                    1, 0.2, 0.2, 0.2, 0);
        }

        // ---- FALLING ICE SHARDS ----
        if (d.falls.size() < q.maxCrystals && rng.method_43058() < q.crystalChance) {
            // Shards start within 0.88R horizontally and up to 2 blocks below 0.92 of the
            // hemisphere height there; at the centre, R=30 gives a top of by+27.6.
            double r = Math.sqrt(rng.method_43058()) * R * 0.88;
            double a = rng.method_43058() * Math.PI * 2;
            double ytop = by + Math.sqrt(Math.max(0, R * R - r * r)) * 0.92;
            Fall f = new Fall();
            f.x = bx + r * Math.cos(a);
            f.y = ytop - rng.method_43058() * 2.0;
            f.z = bz + r * Math.sin(a);
            // Sideways drift is up to 0.015 blocks per tick each way, and fall speed is 0.10 to
            // 0.22 blocks per tick.
            f.vx = (rng.method_43058() - 0.5) * 0.03;
            f.vz = (rng.method_43058() - 0.5) * 0.03;
            f.vy = 0.10 + rng.method_43058() * 0.12;
            f.yaw = (float) (rng.method_43058() * 360.0);
            f.pitch = (float) (rng.method_43058() * 40 - 20);
            // Spin direction is a coin flip; yaw turns 4 to 10 and pitch 2 to 6 degrees per tick.
            f.spinYaw = (float) ((rng.method_43056() ? 1 : -1) * (4 + rng.method_43058() * 6));
            f.spinPitch = (float) ((rng.method_43056() ? 1 : -1) * (2 + rng.method_43058() * 4));
            // Scale ranges from 0.45 to 1.0, and spawnFallDisplay centres the scaled block on the
            // given position.
            float s = (float) (0.45 + rng.method_43058() * 0.55);
            f.e = spawnFallDisplay(w, "icedomain:crystal_shard",
                    f.x, f.y, f.z, s, f.yaw, f.pitch);
            // A shard whose display failed to spawn is dropped and never tracked.
            if (f.e != null) d.falls.add(f);
        }
        // Tick existing falls.  Stop when they hit the ground under the
        // player's feet or after 12s.
        double groundY = pos.field_1351 + 0.2;
        // An explicit iterator lets retired shards be removed during the walk.
        java.util.Iterator<Fall> it = d.falls.iterator();
        while (it.hasNext()) {
            Fall f = it.next();
            // Example: vy 0.15 and dt 2 drop a shard 0.3 blocks per update, so from 25 blocks
            // above ground it lands after about 84 updates, 168 ticks, under the 240 cap.
            f.age += dt;
            f.y -= f.vy * dt;
            f.x += f.vx * dt;
            f.z += f.vz * dt;
            f.yaw += f.spinYaw * dt;
            f.pitch += f.spinPitch * dt;
            // A shard keeps flying only while its display exists, it is not below groundY and its
            // age is at most 240; a y exactly at groundY still counts as in flight.
            if (f.e != null && !f.e.method_31481() && !(f.y < groundY) && f.age <= 240) {
                f.e.method_5808(f.x, f.y, f.z, f.yaw, f.pitch);
                // About a quarter of in-flight updates leave a trailing particle.
                if (rng.method_43058() < 0.25)
                    w.method_14199(net.minecraft.class_2398.field_11207,
                            f.x, f.y, f.z, 1, 0.05, 0.05, 0.05, 0);
                continue;
            }
            // Shard hit the ground: particle burst, then it
            // shatters by despawning.
            if (f.e != null && !f.e.method_31481()) {
                // The burst and the occasional sound happen only while the display still exists;
                // one removed elsewhere is simply forgotten.
                w.method_14199(net.minecraft.class_2398.field_28013, f.x, groundY, f.z,
                        8, 0.25, 0.1, 0.25, 0.05);
                w.method_14199(net.minecraft.class_2398.field_11207, f.x, groundY + 0.1, f.z,
                        2, 0.15, 0.1, 0.15, 0.03);
                if (rng.method_43058() < 0.3)
                    w.method_43128(null, f.x, groundY, f.z,
                            net.minecraft.class_3417.field_26942, net.minecraft.class_3419.field_15256,
                            0.3f, 1.4f + rng.method_43057() * 0.4f);
                // The UUID leaves OWNED before the discard, so the set never holds a discarded
                // shard.
                OWNED.remove(f.e.method_5667());
                f.e.method_31472();
            }
            // Reached by every shard that did not continue, whether it burst or not.
            it.remove();
        }
        // ---- Sparse ambient sound ----
        if (updateCounter % 80 < dt && rng.method_43058() < 0.6) {
            // tickDomainEffects runs only on even counter values, so counter mod 80 below dt means
            // exactly 0. That gives one roll per 80 ticks, sounding 60% of the time, within half a
            // radius of the centre on each horizontal axis.
            w.method_43128(null,
                    bx + (rng.method_43058() - 0.5) * R,
                    by + rng.method_43058() * R * 0.5,
                    bz + (rng.method_43058() - 0.5) * R,
                    net.minecraft.class_3417.field_26980,
                    net.minecraft.class_3419.field_15256,
                    0.5f, 0.9f + rng.method_43057() * 0.5f);
        }
    }

    // =====================================================================
    //  Display entity spawning
    // =====================================================================

    private static void spawnDisplayEntities(ActiveDomain d, net.minecraft.class_3222 p) {
        // Pieces are placed relative to the visual centre, while the anchor stores the feet
        // position, the same position tick compares against.
        net.minecraft.class_243 pos = p.method_19538();
        double bx = pos.field_1352;
        double by = pos.field_1351 + Y_OFFSET;
        double bz = pos.field_1350;
        // Seed anchor position so the pieces are only moved when
        // the player actually moves.
        d.lx = pos.field_1352;
        d.ly = pos.field_1351;
        d.lz = pos.field_1350;

        // Pieces whose display fails to spawn are left out of kept.
        java.util.List<IceCastleDomainShape.Piece> kept = new ArrayList<>();
        for (IceCastleDomainShape.Piece pc : d.pieces) {
            // Each display is described as an NBT compound and created from it, so every setting
            // is fixed at spawn.
            net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
            nbt.method_10582("id", "minecraft:block_display");

            net.minecraft.class_2499 posList = new net.minecraft.class_2499();
            posList.add(net.minecraft.class_2489.method_23241(bx + pc.x()));
            posList.add(net.minecraft.class_2489.method_23241(by + pc.y()));
            posList.add(net.minecraft.class_2489.method_23241(bz + pc.z()));
            nbt.method_10566("Pos", posList);

            net.minecraft.class_2487 bs = new net.minecraft.class_2487();
            bs.method_10582("Name", pc.block());
            nbt.method_10566("block_state", bs);

// Transformation
            net.minecraft.class_2487 tr = new net.minecraft.class_2487();
            // translation, left_rotation and scale come from the piece, and right_rotation is the
            // identity quaternion.
            tr.method_10566("translation", floats(pc.t()));
            tr.method_10566("left_rotation", floats(pc.q()));
            tr.method_10566("scale", floats(pc.s()));
            tr.method_10566("right_rotation", floats(new float[]{0, 0, 0, 1}));
            nbt.method_10566("transformation", tr);

            // A teleport_duration of 3 lets the client smooth the moves that tick issues every
            // other tick.
            nbt.method_10569("teleport_duration", 3);
            nbt.method_10548("view_range", 3.0f);
            nbt.method_10556("Invulnerable", true);
            net.minecraft.class_2487 br = new net.minecraft.class_2487();
            // A fixed block and sky light of 15 keeps the ice lit whatever its surroundings.
            br.method_10569("block", 15);
            br.method_10569("sky", 15);
            nbt.method_10566("brightness", br);

            net.minecraft.class_2499 tags = new net.minecraft.class_2499();
            tags.add(net.minecraft.class_2519.method_23256(TAG));
            nbt.method_10566("Tags", tags);

            Optional<net.minecraft.class_1297> opt =
                    net.minecraft.class_1299.method_5892(nbt, d.world);
            // Creation can yield nothing; such a piece is skipped without error.
            if (opt.isEmpty()) continue;
            net.minecraft.class_1297 e = opt.get();
            // Registered in OWNED before it enters the world and the domain's list.
            OWNED.add(e.method_5667());
            d.world.method_8649(e);
            d.entities.add(e);
            kept.add(pc);
        }
        // Drop pieces whose display failed to spawn so pieces stay
        // index-aligned with entities.
        d.pieces.clear();
        // After a respawn only surviving pieces remain, so each rebuild can only keep or shrink
        // the shape.
        d.pieces.addAll(kept);
    }

    /**
     * Builds one shard display much like a castle piece, but with a Rotation list from yaw and
     * pitch and a uniform scale. Returns null when creation fails; otherwise returns the spawned
     * entity, already in OWNED.
     */
    private static net.minecraft.class_1297 spawnFallDisplay(net.minecraft.class_3218 world,
            String block, double x, double y, double z, float scale, float yaw, float pitch) {
        net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
        nbt.method_10582("id", "minecraft:block_display");
        net.minecraft.class_2499 posList = new net.minecraft.class_2499();
        posList.add(net.minecraft.class_2489.method_23241(x));
        posList.add(net.minecraft.class_2489.method_23241(y));
        posList.add(net.minecraft.class_2489.method_23241(z));
        nbt.method_10566("Pos", posList);
        net.minecraft.class_2499 rotList = new net.minecraft.class_2499();
        rotList.add(net.minecraft.class_2494.method_23244(yaw));
        rotList.add(net.minecraft.class_2494.method_23244(pitch));
        nbt.method_10566("Rotation", rotList);
        net.minecraft.class_2487 bs = new net.minecraft.class_2487();
        bs.method_10582("Name", block);
        nbt.method_10566("block_state", bs);
        net.minecraft.class_2487 tr = new net.minecraft.class_2487();
        // Translating by minus half the scale on each axis centres the scaled unit block on the
        // entity position, so the spin turns it about its middle.
        tr.method_10566("translation", floats(new float[]{-scale / 2, -scale / 2, -scale / 2}));
        tr.method_10566("left_rotation", floats(new float[]{0, 0, 0, 1}));
        tr.method_10566("scale", floats(new float[]{scale, scale, scale}));
        tr.method_10566("right_rotation", floats(new float[]{0, 0, 0, 1}));
        nbt.method_10566("transformation", tr);
        nbt.method_10569("teleport_duration", 3);
        nbt.method_10548("view_range", 3.0f);
        nbt.method_10556("Invulnerable", true);
        net.minecraft.class_2487 br = new net.minecraft.class_2487();
        br.method_10569("block", 15);
        br.method_10569("sky", 15);
        nbt.method_10566("brightness", br);
        net.minecraft.class_2499 tags = new net.minecraft.class_2499();
        tags.add(net.minecraft.class_2519.method_23256(TAG));
        nbt.method_10566("Tags", tags);

        Optional<net.minecraft.class_1297> opt =
                net.minecraft.class_1299.method_5892(nbt, world);
        if (opt.isEmpty()) return null;
        net.minecraft.class_1297 e = opt.get();
        OWNED.add(e.method_5667());
        world.method_8649(e);
        return e;
    }

    // =====================================================================
    //  Reset Domain
    // =====================================================================

    /** Removes the player's domain and clears the client-side timer. */
    public static void reset(net.minecraft.class_3222 player) {
        // Unlike stop, the payload goes to the given player directly with no server lookup, and
        // nothing is sent when there is no domain.
        if (player == null) return;
        ActiveDomain d = ACTIVE_DOMAINS.remove(player.method_5667());
        if (d != null) {
            despawnDisplayEntities(d);
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(
                    player,
                    new net.dallavio.weapontu.network.SyncSkillDurationPayload(
                            "ice_domain", 0, DURATION_TICKS));
        }
    }

    /**
     * Discards every display of the domain and empties its lists; the domain stays in
     * ACTIVE_DOMAINS unless the caller removed it.
     */
    private static void despawnDisplayEntities(ActiveDomain d) {
        for (net.minecraft.class_1297 e : d.entities) {
            OWNED.remove(e.method_5667());
            // Displays already removed elsewhere are only dropped from OWNED.
            if (!e.method_31481()) e.method_31472();
        }
        for (Fall f : d.falls) {
            if (f.e != null) {
                OWNED.remove(f.e.method_5667());
                if (!f.e.method_31481()) f.e.method_31472();
            }
        }
        d.entities.clear();
        d.falls.clear();
        // Clearing the counters means every respawn, including one after a world change, restarts
        // freeze timing, so entities are frozen again on their next tick inside.
        d.entityInsideTicks.clear();
    }

    /**
     * Converts an array of any length into a list of float tags in the same order; used for both
     * 3-value vectors and 4-value quaternions.
     */
    private static net.minecraft.class_2499 floats(float[] v) {
        net.minecraft.class_2499 l = new net.minecraft.class_2499();
        for (float f : v) l.add(net.minecraft.class_2494.method_23244(f));
        return l;
    }
}

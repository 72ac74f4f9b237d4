/*
 * Runs a staff with two per-player modes, stored in PORTAL_MODE: a five-bullet volley and a pair
 * of linked teleport portals. fireBullet puts BulletState entries in BULLETS. tickBullets then
 * steers each bullet every tick, first in a straight line, then in an orbit around the owner, then
 * homing on a target, with LAST_TARGET_LAUNCH_TICK releasing one bullet at a time, until a contact
 * triggers explodeBullet. placePortal fills a PortalPair in PORTALS over two calls, and
 * tickPortals draws markers, moves entities between the two ends and removes the pair when it
 * expires. tick must run once per server tick, clearPlayer drops one player's state, and save/load
 * carry portal pairs across restarts as remaining ticks plus entity UUIDs.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1569;
import net.minecraft.class_1606;
import net.minecraft.class_1678;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_2709;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4590;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6335;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Manages the Void Staff.
 *
 * Left-click (attack) → toggle between BULLET_MODE and PORTAL_MODE (with sound + message).
 *
 * BULLET_MODE: fire a fan of 5 bullets. They fly straight at first, then orbit
 *   the owner, and home in one after another on nearby enemies. Bullets explode
 *   on contact with an enemy entity (or a solid block while homing), dealing
 *   area damage to nearby enemies and knocking them upward.
 *
 * PORTAL_MODE: each right-click places a dimension-portal item display on the
 *   targeted block face. Once both are placed, stepping into one teleports
 *   players + entities to the paired portal until the pair expires.
 *   The Void Staff cooldown starts when the second portal is placed.
 */
public final class VoidStaffHandler {
    private VoidStaffHandler() {}

    /** Player UUID → current mode (true = PORTAL, false = BULLET). */
    private static final Map<UUID, Boolean> PORTAL_MODE = new ConcurrentHashMap<>();
    /**
     * Player UUID → the earliest server tick at which the next toggle is accepted; toggleMode
     * writes now + 10 on every toggle it accepts.
     */
    private static final Map<UUID, Long> TOGGLE_COOLDOWN = new ConcurrentHashMap<>();

    // ─── Bullet mode tuning ─────────────────────────────────────────────────
    /** Bullet travel speed in blocks/tick. */
    private static final double  BULLET_SPEED      = 0.22;
    private static final double  HOMING_STRENGTH   = 0.11;
    /**
     * Half-width of the cube searched around the owner in findHomingTarget; the same 20 appears
     * there as the literal 20.0 * 20.0 distance cap, so the two should change together.
     */
    private static final double  HOMING_RANGE      = 20.0;
    /** Explosion radius in blocks. */
    private static final float   EXPLOSION_RADIUS  = 2.5f;
    /** Explosion damage dealt to every enemy within the radius. */
    private static final float   EXPLOSION_DAMAGE  = 6.0f;

    /**
     * Steering state for one bullet, kept in BULLETS; tickBullets advances pos and velocity
     * itself, and the visual entity is only moved to match each tick.
     */
    private static final class BulletState {
        class_243           pos;
        class_243           velocity;
        final class_1678       bulletEntity;       // visual bullet entity
        final UUID             ownerUuid;
        /**
         * Counts tickBullets passes since firing; below 25 the bullet keeps its launch heading,
         * and after that it orbits the owner unless it is homing.
         */
        int                 ticks;
        /**
         * Normalized launch direction, used as the heading during straight flight and as the
         * fallback when the velocity is near zero.
         */
        class_243            initialDir;
        /**
         * Fan position from 0 to 4; it sets the homing release order within a volley and the 72°
         * phase offset in the orbit.
         */
        final int           sequenceIndex;
        /**
         * Server tick at which the volley was fired; all five bullets share it, so each can find
         * its siblings.
         */
        final long          volleyId;
        /**
         * Set when the bullet is released toward a target and cleared whenever findHomingTarget
         * returns null; homingStartTick stays -1 until the first release.
         */
        boolean isHoming;
        long homingStartTick;

        BulletState(class_243 pos, class_243 velocity, class_1678 bulletEntity,
                    UUID ownerUuid, int sequenceIndex, long volleyId) {
            this.pos           = pos;
            this.velocity      = velocity;
            this.bulletEntity  = bulletEntity;
            this.ownerUuid     = ownerUuid;
            // initialDir is taken from the launch velocity once and is never recomputed, even
            // after the bullet turns.
            this.initialDir    = velocity.method_1029();
            this.sequenceIndex = sequenceIndex;
            this.volleyId      = volleyId;
            this.isHoming      = false;
            this.homingStartTick = -1;
        }
    }

    /**
     * Owner UUID → the tick at which that owner's latest bullet started homing; it keeps releases
     * at least 20 ticks apart, across volleys as well.
     */
    private static final Map<UUID, Long> LAST_TARGET_LAUNCH_TICK = new ConcurrentHashMap<>();

    /**
     * Bullet entity UUID → state; fireBullet fills it, and cleanupBullet drains it after
     * explosions, lost owners or clearPlayer.
     */
    private static final Map<UUID, BulletState>  BULLETS          = new ConcurrentHashMap<>();

    // ─── Void Ally / Mob Summoning ──────────────────────────────────────────
    /** Lifetime for summoned void allies in ticks (15 seconds). */
    private static final int VOID_ALLY_LIFETIME = 300;

    /** Owner UUID → list of active void-summoned ally UUIDs. */
    private static final Map<UUID, java.util.List<UUID>> VOID_ALLIES = new ConcurrentHashMap<>();
    /** Void-ally UUID → expiry game-time. */
    private static final Map<UUID, Long> VOID_ALLY_EXPIRE = new ConcurrentHashMap<>();

    // ─── Portal tuning ──────────────────────────────────────────────────────
    private static final int    PORTAL_DURATION      = 800;   // 40 seconds
    /**
     * Half-width on x and z of the trigger box used by checkPortalStep.
     */
    private static final double PORTAL_RADIUS        = 0.85;
    /**
     * Maximum reach in blocks of the placement ray cast from the player's eye.
     */
    private static final double PORTAL_RAYCAST_RANGE = 48.0;
    /**
     * Scale of the beam's block display: 0.2 on x and z, 60 on y.
     */
    private static final float BEACON_WIDTH = 0.2f;
    private static final float BEACON_HEIGHT = 60.0f;

    /**
     * Portal ends A and B for one owner. The first successful placement fills A and the second
     * fills B, after which the pair lives until expireTick.
     */
    private static final class PortalPair {
        class_243 posA;
        class_243 posB;
        class_3218 worldA;
        class_3218 worldB;
        class_8113 displayA;
        class_8113 displayB;
        class_8113.class_8115 beaconA;
        class_8113.class_8115 beaconB;
        /**
         * UUIDs are kept beside the entity references because load restores only the UUIDs;
         * removal and lookups work from either one.
         */
        UUID displayAUuid;
        UUID displayBUuid;
        UUID beaconAUuid;
        UUID beaconBUuid;
        // 0 = none, 1 = first placed, 2 = both placed (active)
        int placed;
        long expireTick;       // only valid when placed == 2

        // Players/entities currently inside either portal to prevent re-teleport loops.
        final Set<UUID> insideA = ConcurrentHashMap.newKeySet();
        /**
         * insideA holds entities standing in the A trigger box and insideB those in the B box;
         * checkPortalStep also adds each teleported entity to the destination's set.
         */
        final Set<UUID> insideB = ConcurrentHashMap.newKeySet();
    }

    /**
     * Owner UUID → portal pair. placePortal creates the entry on the first attempt, even when the
     * ray then misses, and removePortalPair deletes it.
     */
    private static final Map<UUID, PortalPair> PORTALS = new ConcurrentHashMap<>();

    // ─── Mode toggle ────────────────────────────────────────────────────────

    /** Called when a player left-clicks with the Void Staff. */
    public static void onLeftClick(class_3222 player) {
        // Verify the player is holding the staff in either hand
        if (!player.method_6047().method_31574(ModItems.VOID_STAFF) && !player.method_6079().method_31574(ModItems.VOID_STAFF)) return;
        toggleMode(player);
    }

    /** Toggle between BULLET_MODE and PORTAL_MODE with feedback. */
    public static void toggleMode(class_3222 player) {
        UUID uid  = player.method_5667();
        long now  = player.method_51469().method_8503().method_3780();
        Long nextSwitch = TOGGLE_COOLDOWN.get(uid);
        // A toggle is refused only while the stored tick is still ahead and at most 100 ticks
        // ahead. With now = 500 and nextSwitch = 505 the call returns; a nextSwitch more than 100
        // ticks ahead does not block.
        if (nextSwitch != null && now < nextSwitch && nextSwitch <= now + 100) return;
        TOGGLE_COOLDOWN.put(uid, now + 10);

        // compute flips the stored flag atomically; an absent entry counts as bullet mode, so a
        // player's first toggle selects portal mode.
        boolean newPortal = PORTAL_MODE.compute(uid, (k, v) -> v == null || !v);

        player.method_51469().method_8396(null, player.method_24515(),
                class_3417.field_14962, class_3419.field_15248, 1.0f, 1.0f);

        player.method_7353(class_2561.method_43471(
                newPortal ? "message.weapontu.void_staff.portal_mode" : "message.weapontu.void_staff.bullet_mode"), true);
        // The item cooldown overlay is reset to what remains of the newly selected mode's own
        // WeaponTuState cooldown, so each mode shows its own timer; an expiry of 1200 at now 1150
        // gives 50, and no entry gives 0.
        WeaponKind kind = newPortal ? WeaponKind.VOID_STAFF_PORTAL : WeaponKind.VOID_STAFF_BULLET;
        Map<WeaponKind, Long> cds = WeaponTuState.COOLDOWNS.get(uid);
        Long expire = cds != null ? cds.get(kind) : null;
        int remaining = (expire != null && now < expire) ? (int)(expire - now) : 0;
        player.method_7357().method_7906(ModItems.VOID_STAFF, remaining);
    }

    /** True if the player is currently in portal-placement mode. */
    public static boolean isPortalMode(class_3222 player) {
        // Players with no entry are in bullet mode.
        return PORTAL_MODE.getOrDefault(player.method_5667(), false);
    }

    /**
     * Returns 0 when there is no pair, 1 after the first portal and 2 once both are placed.
     */
    public static int getPlacedPortals(UUID uid) {
        PortalPair pair = PORTALS.get(uid);
        return pair != null ? pair.placed : 0;
    }

    /**
     * Remaining lifetime of a complete pair; returns 0 while fewer than two portals exist or once
     * expireTick has passed.
     */
    public static int getPortalRemainingTicks(UUID uid, long now) {
        PortalPair pair = PORTALS.get(uid);
        if (pair != null && pair.placed >= 2 && pair.expireTick > now) {
            return (int) (pair.expireTick - now);
        }
        return 0;
    }

    /**
     * Counts the tracked ally UUIDs, which can include allies that tickCleanup has not yet pruned.
     */
    public static int getActiveVoidAllies(UUID uid) {
        List<UUID> allies = VOID_ALLIES.get(uid);
        return allies != null ? allies.size() : 0;
    }

    // ─── Right-click dispatch ───────────────────────────────────────────────

    public static void onRightClick(class_3222 player, long now) {
        // The stored mode picks the action; placePortal checks the portal cooldown itself.
        boolean portal = isPortalMode(player);
        if (portal) {
            placePortal(player, now);
        } else {
            fireBullet(player, now); // fireBullet handles cooldown internally
        }
    }

    // ─── BULLET MODE ────────────────────────────────────────────────────────

    public static void fireBullet(class_1309 user, long now) {
        // ── Cooldown check (players also get the item cooldown overlay) ──────
        if (user instanceof class_3222 player) {
            // Players go through the player-aware cooldown check and also get the item overlay for
            // the bullet mode's default cooldown; other shooters are checked by UUID only.
            if (WeaponTuState.isOnCooldown(player, WeaponKind.VOID_STAFF_BULLET, now)) return;
            WeaponTuState.setCooldown(player.method_5667(), WeaponKind.VOID_STAFF_BULLET, now);
            player.method_7357().method_7906(ModItems.VOID_STAFF,
                    WeaponKind.VOID_STAFF_BULLET.defaultCooldown);
        } else {
            if (WeaponTuState.isOnCooldown(user.method_5667(), WeaponKind.VOID_STAFF_BULLET, now)) return;
            WeaponTuState.setCooldown(user.method_5667(), WeaponKind.VOID_STAFF_BULLET, now);
        }

        final UUID uid = user.method_5667();

        // The cast requires fireBullet to be called on the server side.
        class_3218 world = (class_3218) user.method_37908();
        // All five bullets start at the same point, 0.4 above the shooter's eye position.
        class_243 start = user.method_33571().method_1031(0, 0.4, 0);

        // The five bullets are spread 15° apart around the shooter's yaw, and all keep the
        // shooter's pitch.
        for (int i = 0; i < 5; i++) {
            float angle = (i - 2) * 15.0f; // -30, -15, 0, 15, 30
            float yaw   = user.method_5791() + angle;
            float pitch = user.method_36455();

            // Base direction from pitch/yaw
            float pitchRad = pitch * 0.017453292f;
            // 0.017453292 is π/180, which turns degrees into radians; yaw is negated for the
            // sin/cos direction formula below.
            float yawRad   = -yaw * 0.017453292f;
            float cosYaw   = (float) Math.cos(yawRad);
            float sinYaw   = (float) Math.sin(yawRad);
            float cosPitch = (float) Math.cos(pitchRad);
            float sinPitch = (float) Math.sin(pitchRad);

            // Direction from the two angles: pitch 0 with yaw 0 gives (0, 0, 1), and a positive
            // pitch gives a negative y.
            class_243 dir = new class_243(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
            // Force at least a slight upward component on every bullet
            class_243 vel = new class_243(dir.field_1352, Math.max(0.1, dir.field_1351), dir.field_1350)
                    .method_1029().method_1021(BULLET_SPEED);

            // Spawn the visual bullet entity
            class_1678 bulletEntity = new class_1678(class_1299.field_6100, world);
            // Owner, position, angles and velocity are set on the visual entity, but its path is
            // recomputed every tick from BulletState.
            bulletEntity.method_7432(user);
            bulletEntity.method_5808(start.field_1352, start.field_1351, start.field_1350, yaw, pitch);
            bulletEntity.method_18799(vel);
            // No gravity: the motion is driven manually in tickBullets
            bulletEntity.method_5875(true);
            world.method_8649(bulletEntity);

            // Keyed by the entity's UUID; volleyId is the firing tick shared by all five bullets,
            // so tickBullets can order siblings by sequenceIndex.
            BULLETS.put(bulletEntity.method_5667(),
                    new BulletState(start, vel, bulletEntity, uid, i, now));
        }
        world.method_8396(null, user.method_24515(), class_3417.field_15000,
                class_3419.field_15248, 1.0f, 1.0f);
    }

    /** Explode a bullet at {@code pos}, dealing aoe damage to every enemy within the radius. */
    private static void explodeBullet(class_3218 world, class_243 pos, class_1309 owner) {
        // Candidates come from a cube of half-width EXPLOSION_RADIUS, and the loop below trims
        // them to a sphere.
        class_238 box = new class_238(
                pos.field_1352 - EXPLOSION_RADIUS, pos.field_1351 - EXPLOSION_RADIUS, pos.field_1350 - EXPLOSION_RADIUS,
                pos.field_1352 + EXPLOSION_RADIUS, pos.field_1351 + EXPLOSION_RADIUS, pos.field_1350 + EXPLOSION_RADIUS);

        // Excludes the owner, entities failing method_5805 and, when there is an owner, entities
        // for which method_5722(owner) holds; with a null owner, every living entity in range is
        // hit.
        List<class_1309> hitList = world.method_8390(class_1309.class, box,
                e -> e != owner && e.method_5805() && (owner == null || !e.method_5722(owner)));

        // Explosion particles and sound.
        world.method_14199(class_2398.field_11236,
                pos.field_1352, pos.field_1351, pos.field_1350, 2, 0.2, 0.2, 0.2, 0.0);
        world.method_14199(class_2398.field_11214,
                pos.field_1352, pos.field_1351, pos.field_1350, 35, 0.5, 0.5, 0.5, 0.12);
        world.method_14199(class_2398.field_23190,
                pos.field_1352, pos.field_1351, pos.field_1350, 15, 0.4, 0.4, 0.4, 0.05);
        world.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350,
                class_3417.field_15152.comp_349(), class_3419.field_15248, 0.9f, 1.2f);

        for (class_1309 e : hitList) {
            // Example of the sphere test: an entity at a cube corner, about 4.33 blocks away, is
            // skipped, while one 2 blocks away is hit.
            if (e.method_5649(pos.field_1352, pos.field_1351, pos.field_1350) > 6.25) continue; // > 2.5²
            e.field_6008 = 0; // let explosion always deal damage
            // The damage source depends on the owner: one for a player owner, one for any other
            // living owner, and a fallback when there is no owner. All three deal
            // EXPLOSION_DAMAGE.
            if (owner != null) {
                if (owner instanceof class_3222 p) {
                    e.method_5643(world.method_48963().method_48800(null, p),
                            EXPLOSION_DAMAGE);
                } else {
                    e.method_5643(world.method_48963().method_48812(owner),
                            EXPLOSION_DAMAGE);
                }
            } else {
                e.method_5643(world.method_48963().method_48831(), EXPLOSION_DAMAGE);
            }
            // Each entity hit also receives an effect instance built with the arguments 140 and 1.
            e.method_6092(new class_1293(class_1294.field_5902, 140, 1, false, true, true));
            // Vertical velocity becomes max(0.35, vy + 0.35), so an entity falling at -0.5 is set
            // to 0.35 and one rising at 0.2 goes to 0.55; horizontal velocity is kept.
            e.method_18800(e.method_18798().field_1352,
                    Math.max(0.35, e.method_18798().field_1351 + 0.35),
                    e.method_18798().field_1350);
            e.field_6037 = true;
        }
    }

    private static class_1309 findHomingTarget(class_3218 world, class_1309 owner, class_243 bulletPos) {
        // Returns null when the owner is null or fails method_5805, so bullets of such an owner
        // never start homing.
        if (owner == null || !owner.method_5805()) return null;
        class_243 center = owner.method_19538();
        // Equals HOMING_RANGE squared (400); candidates must lie inside the cube and also within
        // this squared distance of the owner.
        double maxDistSq = 20.0 * 20.0;
        class_238 box = new class_238(
                center.field_1352 - HOMING_RANGE, center.field_1351 - HOMING_RANGE, center.field_1350 - HOMING_RANGE,
                center.field_1352 + HOMING_RANGE, center.field_1351 + HOMING_RANGE, center.field_1350 + HOMING_RANGE);
        
        // The owner plus every living ally in the box; used to tell which enemies are already
        // fighting the owner's side.
        List<class_1309> allies = new ArrayList<>();
        allies.add(owner);
        for (class_1309 nearby : world.method_8390(class_1309.class, box, e -> e.method_5805() && isAllyOfOwner(owner, e))) {
            if (nearby != owner) allies.add(nearby);
        }

        // An entity qualifies when it is alive, not an ally and within range, and also one of
        // these: a class_1569 instance; a player; a companion, matched by type or by class-name
        // suffix; a mob whose method_5968 target is an ally; or the method_6052 or method_6065
        // result of any ally.
        List<class_1309> candidates = world.method_8390(class_1309.class, box, e -> {
            if (!e.method_5805() || isAllyOfOwner(owner, e)) return false;
            if (e.method_5858(owner) > maxDistSq) return false;

            if (e instanceof class_1569
                    || e instanceof class_3222
                    || e instanceof CompanionEntity
                    || e.getClass().getName().endsWith("CompanionEntity")) return true;
            if (e instanceof class_1308 mob) {
                class_1309 mobTarget = mob.method_5968();
                if (mobTarget != null && isAllyOfOwner(owner, mobTarget)) return true;
            }
            
            for (class_1309 ally : allies) {
                if (ally.method_6052() == e || ally.method_6065() == e) return true;
            }
            return false;
        });

        class_1309 best = null;
        double bestScore = Double.MAX_VALUE;
        // lookDir is the owner's method_5828 vector, normalized; its dot value with the direction
        // to each candidate favours enemies in front of the owner.
        class_243 lookDir = owner.method_5828(1.0f).method_1029();

        for (class_1309 e : candidates) {
            class_243 toMob = e.method_33571().method_1020(owner.method_33571()).method_1029();
            double dot = lookDir.method_1026(toMob);
            
            // Repeats the filter's combat tests so that enemies already fighting the owner's side
            // are scored even when they are behind the owner.
            boolean inActiveCombat = false;
            for (class_1309 ally : allies) {
                if (ally.method_6052() == e || ally.method_6065() == e) { inActiveCombat = true; break; }
            }
            if (!inActiveCombat && e instanceof class_1308 mob && mob.method_5968() != null && isAllyOfOwner(owner, mob.method_5968())) {
                inActiveCombat = true;
            }

            // Only enemies in combat with the owner's side, or with dot ≥ 0.05, are scored.
            if (inActiveCombat || dot >= 0.05) {
                double d = e.method_5707(bulletPos);
                // score = d × (1.5 − 0.8·max(0, dot)). With the same d = 10, an enemy straight
                // ahead (dot 1) scores 7 and one to the side (dot 0) scores 15, so the lowest
                // score wins and frontal enemies are preferred.
                double score = d * (1.5 - Math.max(0.0, dot) * 0.8);
                if (score < bestScore) {
                    // Ray tests run only for a candidate that already beats bestScore. It is
                    // accepted when the ray from the owner or from the bullet gets field_1333, the
                    // result placePortal treats as no block hit.
                    class_3959 contextOwner = new class_3959(owner.method_33571(), e.method_33571(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, owner);
                    if (world.method_17742(contextOwner).method_17783() == class_239.class_240.field_1333) {
                        bestScore = score;
                        best = e;
                    } else {
                        class_3959 contextBullet = new class_3959(bulletPos, e.method_33571(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, owner);
                        if (world.method_17742(contextBullet).method_17783() == class_239.class_240.field_1333) {
                            bestScore = score;
                            best = e;
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Removes the visual entity through method_31472 and then the map entry; callers iterate over
     * copies of the keys, so removing here leaves their loops intact.
     */
    private static void cleanupBullet(UUID id, BulletState b) {
        if (b.bulletEntity != null) b.bulletEntity.method_31472();
        BULLETS.remove(id);
    }

    /**
     * Each tick, every bullet resolves its owner, updates its homing state, blends its heading
     * toward a goal, checks for hits and then moves. The key list is copied, and entries already
     * removed are skipped by the null check.
     */
    public static void tickBullets(MinecraftServer server) {
        for (UUID id : List.copyOf(BULLETS.keySet())) {
            BulletState b = BULLETS.get(id);
            if (b == null) continue;

            // Resolve owner (may be in different dimension; clean up if not found)
            class_1309 ownerEntity = server.method_3760().method_14602(b.ownerUuid);
            // Searching every server world by UUID also finds owners that are not players.
            if (ownerEntity == null) {
                for (class_3218 sw : server.method_3738()) {
                    class_1297 e = sw.method_14190(b.ownerUuid);
                    if (e instanceof class_1309 le) { ownerEntity = le; break; }
                }
            }
            // When no owner is found anywhere, the bullet is removed without exploding.
            if (ownerEntity == null) { cleanupBullet(id, b); continue; }

            // The owner's world, not the bullet entity's, is used for targeting, collision and
            // particles.
            class_3218 world = (class_3218) ownerEntity.method_37908();
            b.ticks++;

            // If the bullet entity was removed externally (dimension change, kill, etc.) → clean up
            if (b.bulletEntity == null || b.bulletEntity.method_31481()) {
                cleanupBullet(id, b);
                continue;
            }

            // ── Find the best enemy target near the owner ─────────────────
            class_1309 target = findHomingTarget(world, ownerEntity, b.pos);

            // Defaults to 0 when the owner has never released a bullet, so the first gap test
            // passes.
            long lastLaunch = LAST_TARGET_LAUNCH_TICK.getOrDefault(b.ownerUuid, 0L);
            long now = server.method_3780();
            boolean canHome = false;

            // Release order: a bullet already homing keeps homing. Otherwise it may start if no
            // lower-indexed sibling of its volley remains and either 20 ticks have passed since
            // the owner's last release or it is index 0; or if its nearest lower sibling has homed
            // for 30 ticks and 20 ticks have passed. Example: bullet 0 starts at tick 100, and
            // bullet 1 follows at tick 130, or at 120 if bullet 0 is already gone.
            if (target != null) {
                if (b.isHoming) {
                    canHome = true;
                } else {
                    boolean prevStillActive = false;
                    BulletState prevBullet = null;
                    for (BulletState other : BULLETS.values()) {
                        if (other != b && other.ownerUuid.equals(b.ownerUuid) && other.volleyId == b.volleyId) {
                            if (other.sequenceIndex < b.sequenceIndex) {
                                prevStillActive = true;
                                if (prevBullet == null || other.sequenceIndex > prevBullet.sequenceIndex) {
                                    prevBullet = other;
                                }
                            }
                        }
                    }

                    if (!prevStillActive) {
                        if (now - lastLaunch >= 20 || b.sequenceIndex == 0) {
                            canHome = true;
                        }
                    } else {
                        if (prevBullet != null && prevBullet.isHoming) {
                            if (now - prevBullet.homingStartTick >= 30 && now - lastLaunch >= 20) {
                                canHome = true;
                            }
                        }
                    }

                    // Recording the release starts both the 20-tick gap and the 30-tick wait for
                    // the next sibling.
                    if (canHome) {
                        b.isHoming = true;
                        b.homingStartTick = now;
                        LAST_TARGET_LAUNCH_TICK.put(b.ownerUuid, now);
                    }
                }
            } else {
                // Without a target the bullet leaves homing and falls back to straight flight or
                // orbit; it competes for release again once a target appears.
                b.isHoming = false;
            }

            class_243 toTarget;
            double speed;
            double homingStrength;

            // Homing aims at target.method_33571() at speed 0.35 with a goal weight of 0.22.
            if (canHome && target != null) {
                toTarget = target.method_33571().method_1020(b.pos).method_1029();
                speed = 0.35;
                homingStrength = 0.22;
            } else {
                // For the first 25 ticks the bullet keeps its launch heading at BULLET_SPEED with
                // only a 0.05 pull, so the fan spreads before orbiting.
                if (b.ticks < 25) {
                    toTarget = b.initialDir;
                    speed = BULLET_SPEED;
                    homingStrength = 0.05;
                } else {
                    // Each orbiting bullet chases a point circling the owner at radius 2.4, which
                    // moves 3.5° per tick, about one turn per 103 ticks; the 72° per sequenceIndex
                    // spaces five bullets evenly around the circle.
                    double orbitRadius = 2.4;
                    double angle = (b.ticks * 3.5 + b.sequenceIndex * 72.0) * Math.PI / 180.0;
                    // Orbit height is 0.65 times the owner's method_17682 value, plus a bob of
                    // ±0.15.
                    double heightOffset = ownerEntity.method_17682() * 0.65 + Math.sin((b.ticks * 2.5 + b.sequenceIndex * 72.0) * Math.PI / 180.0) * 0.15;

                    class_243 targetOrbitPos = ownerEntity.method_19538().method_1031(
                            Math.cos(angle) * orbitRadius,
                            heightOffset,
                            Math.sin(angle) * orbitRadius
                    );

                    toTarget = targetOrbitPos.method_1020(b.pos).method_1029();
                    double distToOrbit = b.pos.method_1022(targetOrbitPos);
                    // Speed follows the distance to the orbit point, clamped to 0.18–0.4: 1 block
                    // gives 0.18, 2 blocks give 0.36, and 3 blocks give 0.54, capped to 0.4.
                    speed = Math.min(0.4, Math.max(0.18, distToOrbit * 0.18));
                    homingStrength = 0.15;
                }
            }

            // Separation steering – repel from sibling bullets to avoid clipping
            class_243 separation = class_243.field_1353;
            // Bullets of the same owner, from any volley, closer than 1.5 blocks (2.25 squared)
            // push this one away with strength (1.5 − dist) × 0.04, which is 0.04 at half a block;
            // pairs at almost the same point are skipped so a zero vector is never normalized.
            for (BulletState other : BULLETS.values()) {
                if (other == b || !other.ownerUuid.equals(b.ownerUuid)) continue;
                double distSq = b.pos.method_1025(other.pos);
                if (distSq < 2.25 && distSq > 0.0001) {
                    double dist = Math.sqrt(distSq);
                    class_243 push = b.pos.method_1020(other.pos).method_1029()
                            .method_1021((1.5 - dist) * 0.04);
                    separation = separation.method_1019(push);
                }
            }

            // Falls back to initialDir when the velocity is nearly zero, so normalizing never
            // receives a zero vector.
            class_243 curDir = b.velocity.method_1027() > 0.0001 ? b.velocity.method_1029() : b.initialDir;
            // New heading = current·(1 − h) + goal·h + separation, normalized and then scaled to
            // speed; while homing, this weights the goal at 0.22 against 0.78 for the current
            // heading.
            class_243 newDir = curDir.method_1021(1 - homingStrength)
                    .method_1019(toTarget.method_1021(homingStrength))
                    .method_1019(separation)
                    .method_1029();
            b.velocity = newDir.method_1021(speed);

            // ── Collision: solid block at the next position or an enemy nearby ──
            class_243 newPos = b.pos.method_1019(b.velocity);
            boolean hit = false;

            // Only check block collision if this bullet is actively homing to a target
            if (b.isHoming && target != null) {
                class_2338 bPos = class_2338.method_49638(newPos);
                class_2680 blockState = world.method_8320(bPos);
                // A block counts as solid when the method_26220 shape at that position is not
                // empty.
                boolean isSolid = !blockState.method_26220(world, bPos).method_1110();

                if (isSolid) hit = true;
            }

            // Enemy contact uses a 1×1×1 box centred on the next position and excludes the owner
            // and anything isAllyOfOwner accepts; the test runs in every phase, orbit included.
            class_238 hitBox = new class_238(newPos.field_1352 - 0.5, newPos.field_1351 - 0.5, newPos.field_1350 - 0.5, newPos.field_1352 + 0.5, newPos.field_1351 + 0.5, newPos.field_1350 + 0.5);
            final class_1309 finalOwner = ownerEntity;
            java.util.List<class_1309> ents = world.method_8390(class_1309.class, hitBox,
                    e -> e.method_5805() && e != finalOwner && !isAllyOfOwner(finalOwner, e));
            if (!ents.isEmpty()) hit = true;

            // The explosion happens at the next position, and the bullet is removed before it
            // moves there.
            if (hit) {
                explodeBullet(world, newPos, ownerEntity);
                cleanupBullet(id, b);
                continue;
            }

            // ── Fly forward ───────────────────────────────────────────────
            b.pos = newPos;
            // The entity keeps its own angles; only its position and velocity follow BulletState.
            b.bulletEntity.method_5808(newPos.field_1352, newPos.field_1351, newPos.field_1350,
                    b.bulletEntity.method_36454(), b.bulletEntity.method_36455());
            b.bulletEntity.method_18799(b.velocity);

            // Tiny trail – not every tick to keep it lightweight
            if (b.ticks % 2 == 0) {
                world.method_14199(class_2398.field_11214,
                        newPos.field_1352, newPos.field_1351, newPos.field_1350,
                        2, 0.05, 0.05, 0.05, 0.01);
            }
        }
    }

    private static boolean isAllyOfOwner(class_1309 owner, class_1309 entity) {
        // An entity counts as an ally if it has the owner's UUID, passes owner.method_5722, is
        // allied by TeamHandler, or is a CompanionEntity whose method_6139 UUID equals the
        // owner's. A null argument gives false.
        if (owner == null || entity == null) return false;
        if (entity.method_5667().equals(owner.method_5667())) return true;
        if (owner.method_5722(entity)) return true;
        if (TeamHandler.areAllies(owner.method_5667(), entity.method_5667())) return true;
        if (entity instanceof CompanionEntity comp && comp.method_6139() != null && comp.method_6139().equals(owner.method_5667())) return true;
        return false;
    }

    // ─── Void Ally Summoning ────────────────────────────────────────────────

    /** Summon a void ally mob targeting the given enemy near the player. */
    private static void summonVoidAlly(class_3218 sw, UUID ownerUuid, class_1309 target) {
        // Does nothing unless the owner is found in the server's player list.
        class_3222 player = sw.method_8503().method_3760().method_14602(ownerUuid);
        if (player == null) return;
        // The owner's team name is fetched before spawning, so the new mob can join that team
        // below.
        String teamName = TeamHandler.getOrSetupPlayerTeam(player);

        // Spawn a shrunken ally mob next to the target
        class_1606 ally = new class_1606(class_1299.field_6109, sw);
        // Placed at the target's position with a random offset on x and z, scaled by 0.4.
        ally.method_5808(
                target.method_23317() + sw.field_9229.method_43059() * 0.4,
                target.method_23318(),
                target.method_23321() + sw.field_9229.method_43059() * 0.4,
                0, 0);
        ally.method_5971();
        class_1324 scaleAttr = ally.method_5996(class_5134.field_47760);
        if (scaleAttr != null) scaleAttr.method_6192(0.55); // smaller
        sw.method_8649(ally);

        // Join team so everyone treats it as ally
        class_268 team = sw.method_8503().method_3845().method_1153(teamName);
        // If no team is found under that name, the mob stays teamless but is still tracked.
        if (team != null) sw.method_8503().method_3845().method_1172(ally.method_5820(), team);

        // Don't attack the owner or their allies
        if (!isAllyOfOwner(player, target)) {
            ally.method_5980(target);
        }

        // Tracked in two places: the owner's list, used for redirection, and the global expiry map
        // that isVoidAlly reads. Expiry is now + 300 ticks.
        VOID_ALLIES.computeIfAbsent(ownerUuid, k -> new ArrayList<>()).add(ally.method_5667());
        VOID_ALLY_EXPIRE.put(ally.method_5667(), (long) sw.method_8503().method_3780() + VOID_ALLY_LIFETIME);

        sw.method_8396(null, ally.method_24515(), class_3417.field_14690, class_3419.field_15254, 1.0f, 0.7f);
        sw.method_14199(class_2398.field_23190, ally.method_23317(), ally.method_23318() + 0.5, ally.method_23321(),
                30, 0.3, 0.3, 0.3, 0.1);
    }

    /** Check if a mob is a void ally. */
    public static boolean isVoidAlly(UUID uuid) {
        // True from summoning until tickCleanup sees the expiry or clearPlayer drops the owner's
        // list. An ally pruned from the list because its entity was missing keeps its expiry
        // entry.
        return VOID_ALLY_EXPIRE.containsKey(uuid);
    }

    /** Called by the attack event to propagate player's target to void allies. */
    public static void onOwnerAttack(class_3222 player, class_1309 target) {
        // Only allies found by UUID in the player's current world are redirected; the rest are
        // skipped.
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        List<UUID> allies = VOID_ALLIES.get(player.method_5667());
        if (allies == null) return;
        // Safety rail: never redirect void allies toward companions, owner, or team members
        if (isAllyOfOwner(player, target)) return;
        for (UUID aid : allies) {
            if (sw.method_14190(aid) instanceof class_1308 mob) {
                mob.method_5980(target);
            }
        }
    }

    /** Called by the hurt event so void allies also retaliate for the player. */
    public static void onOwnerHurt(class_3222 player, class_1309 attacker) {
        // Same lookup as onOwnerAttack, except the attacker becomes the target.
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        List<UUID> allies = VOID_ALLIES.get(player.method_5667());
        if (allies == null) return;
        // Safety rail
        if (isAllyOfOwner(player, attacker)) return;
        for (UUID aid : allies) {
            if (sw.method_14190(aid) instanceof class_1308 mob) {
                mob.method_5980(attacker);
            }
        }
    }

    /** Tick void ally lifetimes — remove expired. Called periodically. */
    public static void tickCleanup(class_3222 player) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        long now = sw.method_8503().method_3780();
        List<UUID> allies = VOID_ALLIES.get(player.method_5667());
        if (allies == null) return;
        // Expired allies are discarded if loaded and removed from both maps. Unexpired ones are
        // dropped from the owner's list only when no entity is found in the owner's current world,
        // and their expiry entry stays.
        allies.removeIf(aid -> {
            Long expire = VOID_ALLY_EXPIRE.get(aid);
            if (expire != null && now >= expire) {
                class_1297 e = sw.method_14190(aid);
                if (e != null) e.method_31472();
                VOID_ALLY_EXPIRE.remove(aid);
                return true;
            }
            return sw.method_14190(aid) == null;
        });
    }

    // ─── PORTAL MODE ────────────────────────────────────────────────────────

    private static void placePortal(class_3222 player, long now) {
        UUID uid = player.method_5667();
        // Only the cooldown blocks placement, and it is set when the second end lands, so the
        // first end of a new pair can be placed as soon as the previous cooldown ends.
        if (WeaponTuState.isOnCooldown(player, WeaponKind.VOID_STAFF_PORTAL, now)) return;

        PortalPair pair = PORTALS.computeIfAbsent(uid, k -> new PortalPair());
        // A complete pair must expire or be cleared before a new one can start; the player gets a
        // message instead.
        if (pair.placed >= 2) {
            player.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.143"), true);
            return;
        }

        class_3218 world = player.method_51469();
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0f);
        // The ray goes 48 blocks from the eye along the look vector; a result of field_1333
        // produces a message and places nothing.
        class_243 end = eye.method_1019(look.method_1021(PORTAL_RAYCAST_RANGE));
                class_3959 context = new class_3959(eye, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player);
        class_3965 blockHit = world.method_17742(context);
        if (blockHit.method_17783() == class_239.class_240.field_1333) {
            player.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.144"), true);
            return;
        }
        // The hit block position is moved by the hit face, then centred on x and z with y at the
        // block's base: a result of (10, 65, 5) gives pos (10.5, 65, 5.5).
        class_2338 targetBlockPos = blockHit.method_17777().method_10093(blockHit.method_17780());
        class_243 pos = new class_243(targetBlockPos.method_10263() + 0.5, targetBlockPos.method_10264(), targetBlockPos.method_10260() + 0.5);
        // displayPos is the block corner, pos minus 0.5 on x and z; it is the base point for the
        // beam.
        class_243 displayPos = new class_243(pos.field_1352 - 0.5, pos.field_1351, pos.field_1350 - 0.5);

        // Spawn the item display using the dimension_portal item.
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.DIMENSION_PORTAL));
        // Render exactly at the selected block center
        display.method_5814(pos.field_1352, pos.field_1351 + 0.05, pos.field_1350);
        display.method_5780("void_staff_portal");

        // Orient the portal on the face of the block the player is looking at, not the player's facing direction.
        class_2350 side = blockHit.method_17780();
        // Top and bottom faces tilt about x by ±90°, and the four side faces turn about y in 90°
        // steps.
        Quaternionf rot = new Quaternionf();
        if (side == class_2350.field_11036) rot.rotationX((float)Math.toRadians(90));
        else if (side == class_2350.field_11033) rot.rotationX((float)Math.toRadians(-90));
        else if (side == class_2350.field_11043) rot.rotationY((float)Math.toRadians(0));
        else if (side == class_2350.field_11035) rot.rotationY((float)Math.toRadians(180));
        else if (side == class_2350.field_11039) rot.rotationY((float)Math.toRadians(90));
        else if (side == class_2350.field_11034) rot.rotationY((float)Math.toRadians(-90));

        // The transform applies that rotation with a uniform 1.8 scale and no translation.
        display.method_48849(new class_4590(null, rot, new Vector3f(1.8f, 1.8f, 1.8f), null));
        world.method_8649(display);

        // Spawn the beacon beam block display
        class_8113.class_8115 beacon = spawnBeaconBeam(world, displayPos);

        // The first placement fills end A and sets placed to 1; the second fills end B, sets
        // placed to 2, and starts both the 800-tick lifetime and the portal cooldown.
        if (pair.placed == 0) {
            pair.posA   = pos;
            pair.worldA = world;
            pair.displayA = display;
            pair.displayAUuid = display.method_5667();
            pair.beaconA = beacon;
            pair.beaconAUuid = beacon.method_5667();
            pair.placed = 1;
            player.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.145"), true);
        } else {
            pair.posB   = pos;
            pair.worldB = world;
            pair.displayB = display;
            pair.displayBUuid = display.method_5667();
            pair.beaconB = beacon;
            pair.beaconBUuid = beacon.method_5667();
            pair.placed = 2;
            // expireTick is assigned only here, so a pair with one end keeps expireTick at 0.
            pair.expireTick = now + PORTAL_DURATION;

            // Cooldown only applies when BOTH portals are active
            WeaponTuState.setCooldown(uid, WeaponKind.VOID_STAFF_PORTAL, now);
            player.method_7357().method_7906(ModItems.VOID_STAFF,
                    WeaponKind.VOID_STAFF_PORTAL.defaultCooldown);
            player.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.146"), true);
        }

        world.method_8396(null, player.method_24515(), class_3417.field_19197,
                class_3419.field_15248, 1.0f, 1.0f);
        world.method_14199(class_2398.field_11214,
                pos.field_1352, pos.field_1351 + 0.5, pos.field_1350, 60, 0.4, 0.6, 0.4, 0.2);
    }

    /**
     * Spawns a block display at the block corner basePos. An offset of 0.4 plus a width of 0.2 on
     * x and z leaves 0.4 on either side of the 1-block span, so the 60-high beam stands over the
     * block's middle, starting 1 block up.
     */
    private static class_8113.class_8115 spawnBeaconBeam(class_3218 world, class_243 basePos) {
        class_8113.class_8115 beam =
                new class_8113.class_8115(class_1299.field_42460, world);
        beam.method_48883(class_2246.field_10399.method_9564());
        beam.method_5814(basePos.field_1352, basePos.field_1351, basePos.field_1350);
        beam.method_5780("void_staff_beacon");
        // Stretch the block into a thin, tall beam
        Vector3f translation = new Vector3f(0.4f, 1.0f, 0.4f);
        Vector3f scale = new Vector3f(BEACON_WIDTH, BEACON_HEIGHT, BEACON_WIDTH);
        class_4590 transform = new class_4590(translation, new Quaternionf(), scale, new Quaternionf());
        beam.method_48849(transform);
        world.method_8649(beam);
        return beam;
    }

    private static void spawnBeacon(class_3218 world, class_243 pos) {
        // Particle-only marker, emitted every tick by tickPortals for each placed end; it spawns
        // no entity.
        world.method_14199(class_2398.field_11207,
                pos.field_1352, pos.field_1351 + 0.1, pos.field_1350, 1, 0.05, 0.0, 0.05, 0.02);
        world.method_14199(class_2398.field_11214,
                pos.field_1352, pos.field_1351 + 0.5, pos.field_1350, 2, 0.35, 0.3, 0.35, 0.0);
    }

    // ─── Teleportation engine ───────────────────────────────────────────────

    /**
     * Teleports every entity within {@link #PORTAL_RADIUS} of {@code fromPos} in
     * {@code world} to {@code toPos} in {@code toWorld}.
     *
     * Prevents loops: an entity can only trigger this teleport once per portal
     * step (entity must leave and re-enter the trigger area to teleport again).
     */
    private static void checkPortalStep(class_3218 world,
                                        class_243 fromPos, class_243 toPos, class_3218 toWorld,
                                        java.util.Set<UUID> insideHere,
                                        java.util.Set<UUID> insideThere) {
        // A missing end or world, such as one that load could not resolve, skips the step.
        if (fromPos == null || toPos == null || world == null || toWorld == null) return;

        class_238 box = new class_238(
                fromPos.field_1352 - PORTAL_RADIUS,
                fromPos.field_1351 - 0.2,
                fromPos.field_1350 - PORTAL_RADIUS,
                fromPos.field_1352 + PORTAL_RADIUS,
                fromPos.field_1351 + 1.6,
                fromPos.field_1350 + PORTAL_RADIUS);

        // class_8113 instances, the type the portal displays are stored as, and class_6335
        // instances are never teleported.
        List<class_1297> inside = world.method_8390(class_1297.class, box,
                e -> e.method_5805()
                        && !(e instanceof class_8113)
                        && !(e instanceof class_6335));

        // Build the set of entities currently overlapping the portal this tick.
        Set<UUID> stillInside = new HashSet<>();
        for (class_1297 e : inside) {
            UUID eid = e.method_5667();
            stillInside.add(eid);
            // An entity that just arrived from the other end is already in this set through
            // insideThere, so it is skipped until it leaves the box.
            if (insideHere.contains(eid)) continue;  // still inside previous portal, skip
            insideHere.add(eid);                     // mark as inside

            // Players are moved with their own angles; other entities go through method_48105
            // within one world, or through a server command between worlds.
            if (e instanceof class_3222 player) {
                player.method_14251(toWorld, toPos.field_1352, toPos.field_1351 + 0.1, toPos.field_1350,
                        player.method_36454(), player.method_36455());
            } else {
                if (world == toWorld) {
                    e.method_48105(toWorld, toPos.field_1352, toPos.field_1351 + 0.1, toPos.field_1350, EnumSet.noneOf(class_2709.class), e.method_36454(), e.method_36455());
                } else {
                    // Moves non-players between worlds by running an execute … tp command as the
                    // server. Locale.US keeps the decimal point a dot, giving 10.5 rather than
                    // 10,5, so the coordinates parse.
                    String dim = toWorld.method_27983().method_29177().toString();
                    String cmd = String.format(Locale.US,
                            "execute as %s in %s run tp @s %f %f %f",
                            eid.toString(), dim, toPos.field_1352, toPos.field_1351 + 0.1, toPos.field_1350);
                    world.method_8503().method_3734().method_44252(world.method_8503().method_3739().method_9217(), cmd);
                }
            }

            // Teleport VFX
            world.method_14199(class_2398.field_23190,
                    fromPos.field_1352, fromPos.field_1351 + 1.0, fromPos.field_1350, 25, 0.3, 0.4, 0.3, 0.05);
            toWorld.method_8396(null, class_2338.method_49638(toPos),
                    class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);
            toWorld.method_14199(class_2398.field_11214,
                    toPos.field_1352, toPos.field_1351 + 1.0, toPos.field_1350, 40, 0.4, 0.6, 0.4, 0.2);

            // Mark the entity as now "inside" the destination portal so it won't
            // immediately bounce back on the next check.
            insideThere.add(eid);
        }

        // Clean up: remove entities from the set that are no longer inside.
        insideHere.removeIf(id -> !stillInside.contains(id));
    }

    private static void discardEntityByUuid(class_3218 world, UUID uuid, class_243 pos) {
        // Discards the entity if it is loaded in the given world; otherwise it adds the UUID to
        // WeaponTuState.GHOST_ENTITIES_TO_KILL and calls method_80 on the server's
        // WeaponTuSavedData.
        if (world == null || uuid == null || pos == null) return;
        class_1297 e = world.method_14190(uuid);
        if (e != null) {
            e.method_31472();
        } else {
            WeaponTuState.GHOST_ENTITIES_TO_KILL.add(uuid);
            WeaponTuSavedData.getServerState(world.method_8503()).method_80();
        }
    }

    private static void removePortalPair(UUID uid, PortalPair pair) {
        // Removal by UUID is tried first, which works after load when only UUIDs exist; the stored
        // reference is used only when no UUID was recorded. The map entry goes last.
        if (pair.displayAUuid != null) {
            discardEntityByUuid(pair.worldA, pair.displayAUuid, pair.posA);
        } else if (pair.displayA != null) {
            pair.displayA.method_31472();
        }
        if (pair.displayBUuid != null) {
            discardEntityByUuid(pair.worldB, pair.displayBUuid, pair.posB);
        } else if (pair.displayB != null) {
            pair.displayB.method_31472();
        }
        if (pair.beaconAUuid != null) {
            discardEntityByUuid(pair.worldA, pair.beaconAUuid, pair.posA);
        } else if (pair.beaconA != null) {
            pair.beaconA.method_31472();
        }
        if (pair.beaconBUuid != null) {
            discardEntityByUuid(pair.worldB, pair.beaconBUuid, pair.posB);
        } else if (pair.beaconB != null) {
            pair.beaconB.method_31472();
        }
        PORTALS.remove(uid);
    }

    public static boolean isValidPortalEntity(UUID entityUuid) {
        // Scans every pair and matches either live references or stored UUIDs, so it works both
        // for pairs placed this session and for loaded ones.
        for (PortalPair pair : PORTALS.values()) {
            if (pair.displayA != null && pair.displayA.method_5667().equals(entityUuid)) return true;
            if (pair.displayAUuid != null && pair.displayAUuid.equals(entityUuid)) return true;
            if (pair.displayB != null && pair.displayB.method_5667().equals(entityUuid)) return true;
            if (pair.displayBUuid != null && pair.displayBUuid.equals(entityUuid)) return true;
            if (pair.beaconA != null && pair.beaconA.method_5667().equals(entityUuid)) return true;
            if (pair.beaconAUuid != null && pair.beaconAUuid.equals(entityUuid)) return true;
            if (pair.beaconB != null && pair.beaconB.method_5667().equals(entityUuid)) return true;
            if (pair.beaconBUuid != null && pair.beaconBUuid.equals(entityUuid)) return true;
        }
        return false;
    }

    // ─── Tick-loop ──────────────────────────────────────────────────────────

    public static void tickPortals(MinecraftServer server) {
        long now = server.method_3780();
        // Iterate over a copy so we can remove entries mid-loop.
        for (UUID uid : List.copyOf(PORTALS.keySet())) {
            PortalPair pair = PORTALS.get(uid);
            if (pair == null) continue;

            // Expiry check for active pairs (teleport logic below is skipped if expired).
            if (pair.placed >= 2 && now >= pair.expireTick) {
                // The owner gets a message only when online; the pair is removed either way.
                class_3222 owner = server.method_3760().method_14602(uid);
                if (owner != null) {
                    owner.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.147"), true);
                }
                removePortalPair(uid, pair);
                continue;
            }

            // ── Beacon visuals for every placed portal, even before both exist ─────────────
            if (pair.posA != null && pair.worldA != null) {
                spawnBeacon(pair.worldA, pair.posA);
            }
            if (pair.posB != null && pair.worldB != null) {
                spawnBeacon(pair.worldB, pair.posB);
            }

            if (pair.placed < 2) {
                continue; // no teleport logic until the pair is complete
            }

            // Teleport logic — runs only once both portals are placed.
            checkPortalStep(pair.worldA, pair.posA, pair.posB, pair.worldB, pair.insideA, pair.insideB);
            checkPortalStep(pair.worldB, pair.posB, pair.posA, pair.worldA, pair.insideB, pair.insideA);
        }
    }

    /** Call once per server tick to advance all bullets and portals. */
    public static void tick(MinecraftServer server) {
        tickBullets(server);
        tickPortals(server);
    }

    // ─── Per-player cleanup ─────────────────────────────────────────────────

    public static void clearPlayer(UUID uid) {
        // Removes the mode, discards every bullet owned by this UUID, forgets the tracked allies
        // and removes the portal pair together with its entities; TOGGLE_COOLDOWN and
        // LAST_TARGET_LAUNCH_TICK keep their entries.
        PORTAL_MODE.remove(uid);
        // Clean up this player's bullets
        for (UUID id : List.copyOf(BULLETS.keySet())) {
            BulletState b = BULLETS.get(id);
            if (b != null && b.ownerUuid.equals(uid)) {
                cleanupBullet(id, b);
            }
        }
        // Clean up void allies
        List<UUID> allies = VOID_ALLIES.remove(uid);
        if (allies != null) {
            for (UUID aid : allies) VOID_ALLY_EXPIRE.remove(aid);
        }
        
        PortalPair pair = PORTALS.get(uid);
        if (pair != null) removePortalPair(uid, pair);
    }

    public static void save(MinecraftServer server, WeaponTuSavedData savedData) {
        // Writes one compound per pair, keyed by the owner's UUID string; expiry is stored as
        // remaining ticks, so load can rebase it on the server tick at load time.
        long now = server.method_3780();
        java.util.List<class_2487> savedPortals = new java.util.ArrayList<>();
        for (java.util.Map.Entry<UUID, PortalPair> entry : PORTALS.entrySet()) {
            PortalPair pair = entry.getValue();
            class_2487 nbt = new class_2487();
            nbt.method_10582("Owner", entry.getKey().toString());
            nbt.method_10569("Placed", pair.placed);
            // Example: expireTick 1800 at now 1000 saves 800, and a load at tick 50 restores 850.
            // With one end placed, expireTick is 0, so the value is negative, but it is only read
            // once Placed is 2.
            nbt.method_10544("RemainingTicks", pair.expireTick - now);
            // Each end is written only when both its position and its world exist; a live entity's
            // UUID string takes precedence over the stored UUID.
            if (pair.posA != null && pair.worldA != null) {
                nbt.method_10549("Ax", pair.posA.field_1352);
                nbt.method_10549("Ay", pair.posA.field_1351);
                nbt.method_10549("Az", pair.posA.field_1350);
                nbt.method_10582("WorldA", pair.worldA.method_27983().method_29177().toString());
                if (pair.displayA != null) nbt.method_10582("DisplayAUuid", pair.displayA.method_5845());
                else if (pair.displayAUuid != null) nbt.method_10582("DisplayAUuid", pair.displayAUuid.toString());
                if (pair.beaconA != null) nbt.method_10582("BeaconAUuid", pair.beaconA.method_5845());
                else if (pair.beaconAUuid != null) nbt.method_10582("BeaconAUuid", pair.beaconAUuid.toString());
            }
            if (pair.posB != null && pair.worldB != null) {
                nbt.method_10549("Bx", pair.posB.field_1352);
                nbt.method_10549("By", pair.posB.field_1351);
                nbt.method_10549("Bz", pair.posB.field_1350);
                nbt.method_10582("WorldB", pair.worldB.method_27983().method_29177().toString());
                if (pair.displayB != null) nbt.method_10582("DisplayBUuid", pair.displayB.method_5845());
                else if (pair.displayBUuid != null) nbt.method_10582("DisplayBUuid", pair.displayBUuid.toString());
                if (pair.beaconB != null) nbt.method_10582("BeaconBUuid", pair.beaconB.method_5845());
                else if (pair.beaconBUuid != null) nbt.method_10582("BeaconBUuid", pair.beaconBUuid.toString());
            }
            savedPortals.add(nbt);
        }
        savedData.setSavedPortals(savedPortals);
    }

    public static void load(MinecraftServer server, WeaponTuSavedData savedData) {
        long now = server.method_3780();
        // Replaces every pair; restored pairs carry only entity UUIDs, and any entry that throws
        // while parsing is skipped without affecting the others.
        PORTALS.clear();
        for (class_2487 nbt : savedData.getSavedPortals()) {
            try {
                UUID owner = UUID.fromString(nbt.method_10558("Owner"));
                PortalPair pair = new PortalPair();
                pair.placed = nbt.method_10550("Placed");
                pair.expireTick = now + nbt.method_10537("RemainingTicks");
                
                // Each world id is rebuilt into a world key and looked up on the server; if the
                // lookup gives null, spawnBeacon is skipped for that end and checkPortalStep
                // returns early.
                if (nbt.method_10545("WorldA")) {
                    pair.posA = new class_243(nbt.method_10574("Ax"), nbt.method_10574("Ay"), nbt.method_10574("Az"));
                    class_5321<class_1937> keyA = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558("WorldA")));
                    pair.worldA = server.method_3847(keyA);
                    if (nbt.method_10545("DisplayAUuid")) pair.displayAUuid = UUID.fromString(nbt.method_10558("DisplayAUuid"));
                    if (nbt.method_10545("BeaconAUuid")) pair.beaconAUuid = UUID.fromString(nbt.method_10558("BeaconAUuid"));
                }
                if (nbt.method_10545("WorldB")) {
                    pair.posB = new class_243(nbt.method_10574("Bx"), nbt.method_10574("By"), nbt.method_10574("Bz"));
                    class_5321<class_1937> keyB = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558("WorldB")));
                    pair.worldB = server.method_3847(keyB);
                    if (nbt.method_10545("DisplayBUuid")) pair.displayBUuid = UUID.fromString(nbt.method_10558("DisplayBUuid"));
                    if (nbt.method_10545("BeaconBUuid")) pair.beaconBUuid = UUID.fromString(nbt.method_10558("BeaconBUuid"));
                }
                PORTALS.put(owner, pair);
            } catch (Exception ignored) {}
        }
    }
}

/*
 * Implements a staff with two modes that the server drives each tick: a bullet mode, where five
 * projectiles fly out in a fan and steer toward hostiles, and a portal mode, where two linked pads
 * move entities between them. Per-owner state is kept in static concurrent maps keyed by UUID, and
 * clearOwner drops an owner's entries from them. Mode and cooldowns come from toggleMode and
 * WeaponTuState. fire places bullets or pads. The server must call tick every tick to move bullets
 * and run the portals. Live portals are written into WeaponTuSavedData by savePortals and read
 * back by loadPortals.
 */
package net.dallavio.weapontu.ability;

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
import net.dallavio.weapontu.entity.BotEntity;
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
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2709;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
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
 * Void Staff. toggleMode switches between:
 *  - BULLET mode (default): firing shoots a 5-bullet spread that homes on nearby hostiles.
 *  - PORTAL mode: firing opens 2 void portals at the player's aim — entering one teleports
 *    to the other.
 *
 * Bullets are projectile entities moved by a per-tick task that steers them
 * toward the nearest target.
 */
public final class VoidStaffHandler {
    private VoidStaffHandler() {}

    /**
     * An absent entry counts as bullet mode, through isPortalMode's default of false, so a player
     * who has never toggled fires bullets.
     */
    private static final Map<UUID, Boolean> portalModes = new ConcurrentHashMap<>(); // true=portal mode
    /**
     * Holds the server tick at which each player may toggle again; it is separate from the
     * per-weapon firing cooldowns in WeaponTuState.
     */
    private static final Map<UUID, Long> cooldownEnds = new ConcurrentHashMap<>(); // 0.5s toggle cooldown

    /**
     * Toggles only when the staff is in either hand, so calls for other items are ignored.
     */
    public static void onStaffUse(class_3222 player) {
        if (player.method_6047().method_31574(ModItems.VOID_STAFF) || player.method_6079().method_31574(ModItems.VOID_STAFF)) {
            toggleMode(player);
        }
    }

    public static void toggleMode(class_3222 player) {
        UUID id = player.method_5667();
        long tick = player.method_51469().method_8503().method_3780();
        
        
        Long end = cooldownEnds.get(id);
        // The cooldown blocks a toggle only while the stored end lies between now and 100 ticks
        // ahead. At tick 1000 with end 1010, a toggle at 1005 is refused. An end stored far ahead,
        // such as 5000 while tick is 1000, fails the upper bound and does not block.
        if (end != null && tick < end && end <= tick + 100) return;
        // Ten ticks is 0.5 s at the normal 20 ticks per second.
        cooldownEnds.put(id, tick + 10); 
        
        // A null previous value turns into true, so the first toggle always goes to portal mode;
        // after that each call flips the stored flag.
        boolean portal = portalModes.compute(id, (k, v) -> v == null || !v);
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14962, class_3419.field_15248, 1.0f, 1.0f);
        player.method_7353(class_2561.method_43471(portal
                ? "message.weapontu.void_staff.portal_mode" : "message.weapontu.void_staff.bullet_mode"), true);
        
        WeaponKind kind = portal ? WeaponKind.VOID_STAFF_PORTAL : WeaponKind.VOID_STAFF_BULLET;
        Map<WeaponKind, Long> cds = WeaponTuState.COOLDOWNS.get(id);
        Long kindCdEnd = cds != null ? cds.get(kind) : null;
        // The stored value is read as the tick at which that mode's cooldown ends. An end of 1060
        // at tick 1000 gives 60, and an end already passed gives 0.
        int remaining = (kindCdEnd != null && tick < kindCdEnd) ? (int)(kindCdEnd - tick) : 0;
        // Resyncs the staff's item cooldown overlay to the newly selected mode, so toggling does
        // not show the other mode's cooldown.
        player.method_7357().method_7906(ModItems.VOID_STAFF, remaining);
    }

    public static boolean isPortalMode(class_3222 player) {
        return portalModes.getOrDefault(player.method_5667(), false);
    }

    /** Fire dispatch — bullets or portal based on mode. */
    public static void fire(class_3222 player, long now) {
        // Reads the mode map on each call; there is no per-shot state beyond the cooldowns checked
        // inside the two branches.
        if (isPortalMode(player)) {
            openPortal(player, now);
        } else {
            fireBullets(player, now);
        }
    }

    public static void fireBullets(class_1309 shooter, long now) {
        // Players use the player overload of the cooldown check and also get the item cooldown
        // overlay. Any other shooter, such as a bot, is rate-limited by UUID only.
        if (shooter instanceof class_3222 sp) {
            if (WeaponTuState.isOnCooldown(sp, WeaponKind.VOID_STAFF_BULLET, now)) {
                return;
            }
            WeaponTuState.setCooldown(sp.method_5667(), WeaponKind.VOID_STAFF_BULLET, now);
            sp.method_7357().method_7906(ModItems.VOID_STAFF, WeaponKind.VOID_STAFF_BULLET.defaultCooldown);
        } else {
            if (WeaponTuState.isOnCooldown(shooter.method_5667(), WeaponKind.VOID_STAFF_BULLET, now)) {
                return;
            }
            WeaponTuState.setCooldown(shooter.method_5667(), WeaponKind.VOID_STAFF_BULLET, now);
        }

        // Every bullet starts at the shooter's eye position and carries the shooter's UUID, which
        // tickBullets uses to find the shooter again each tick.
        UUID shooterId = shooter.method_5667();
        class_3218 world = (class_3218) shooter.method_37908();
        class_243 aim = shooter.method_33571();
        // 5-projectile spread, each steered toward the nearest target on its own
        double speed = BULLET_SPEED;
        for (int i = 0; i < 5; i++) {
            // Create a horizontal spread by distributing yaw offsets across the five projectiles
            float yaw = shooter.method_5791() + (i - 2) * 15f; // horizontal angle
            float pitch = shooter.method_36455(); // elevation
            
            float pitchRad = pitch * ((float) Math.PI / 180F);
            // The yaw is negated so that yaw 0 and pitch 0 give the direction (0, 0, 1), which
            // moves toward +z; pitch 90 gives (0, -1, 0), straight down.
            float yawRad = -yaw * ((float) Math.PI / 180F);
            float cosYaw = (float) Math.cos(yawRad);
            float sinYaw = (float) Math.sin(yawRad);
            float cosPitch = (float) Math.cos(pitchRad);
            float sinPitch = (float) Math.sin(pitchRad);
            
            // The unit direction is scaled to BULLET_SPEED, so each bullet starts at 0.3 blocks
            // per tick.
            class_243 velocity = new class_243(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).method_1021(speed);
            
            class_1678 bullet = new class_1678(class_1299.field_6100, world);
            bullet.method_7432(shooter);
            bullet.method_5808(aim.field_1352, aim.field_1351, aim.field_1350, yaw, pitch);
            bullet.method_18799(velocity);
            world.method_8649(bullet);
            // Keyed by the projectile's UUID; the record's pos and vel are the simulated state,
            // and the entity is moved to match them each tick.
            bullets.put(bullet.method_5667(), new Bullet(aim, velocity, bullet, shooterId));
        }
        world.method_8396(null, shooter.method_24515(), class_3417.field_15000, class_3419.field_15248, 1.0f, 1.0f);
    }

    /**
     * Simulated bullet state. pos and vel are rewritten each tick, proj is the visible entity,
     * owner is the shooter's UUID, and age counts ticks since firing.
     */
    private static final class Bullet {
        class_243 pos, vel, dir; final class_1678 proj; final UUID owner; int age;
        Bullet(class_243 pos, class_243 vel, class_1678 proj, UUID owner) {
            this.pos = pos; this.vel = vel; this.proj = proj; this.owner = owner; this.dir = vel.method_1029();
        }
    }
    /** Standard entity detonation for a bullet hit. */
    private static void explodeBullet(class_3218 world, class_243 at, class_1309 owner) {
        // Plays the blast's particles and sound first, then damages everything in range.
        world.method_14199(class_2398.field_11236, at.field_1352, at.field_1351, at.field_1350, 1, 0, 0, 0, 0);
        world.method_14199(class_2398.field_11214, at.field_1352, at.field_1351, at.field_1350, 40, 0.6, 0.6, 0.6, 0.15);
        world.method_14199(class_2398.field_23190, at.field_1352, at.field_1351, at.field_1350, 20, 0.5, 0.5, 0.5, 0.05);
        world.method_8396(null, class_2338.method_49638(at), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.2f, 0.8f);
        // The cube is only a coarse query; the squared-distance check below trims it to a sphere
        // of radius AREA_RADIUS.
        class_238 area = new class_238(at.field_1352 - AREA_RADIUS, at.field_1351 - AREA_RADIUS, at.field_1350 - AREA_RADIUS,
                at.field_1352 + AREA_RADIUS, at.field_1351 + AREA_RADIUS, at.field_1350 + AREA_RADIUS);
        for (class_1309 e : world.method_8390(class_1309.class, area,
                e -> e != owner && e.method_5805() && (owner == null || !e.method_5722(owner)))) {
            // A corner of the cube at offset (3, 3, 3) has squared distance 27, which is more than
            // 9, so it is skipped.
            if (e.method_5649(at.field_1352, at.field_1351, at.field_1350) > AREA_RADIUS * AREA_RADIUS) continue;
            // Picks the damage source from the owner's kind: player-attack for players, mob-attack
            // for other living owners, and a generic source when the owner is null.
            if (owner != null) {
                if (owner instanceof class_3222 sp) e.method_5643(world.method_48963().method_48802(sp), HIT_DAMAGE);
                else e.method_5643(world.method_48963().method_48812(owner), HIT_DAMAGE);
            } else e.method_5643(world.method_48963().method_48831(), HIT_DAMAGE);
            // Each entity hit also gets a 60-tick status effect at amplifier 3.
            e.method_6092(new class_1293(class_1294.field_5902, 60, 3, false, true, true));
        }
    }

    /**
     * Returns the candidate nearest the bullet position `at` that the shooter can see, or null if
     * there is none.
     */
    private static class_1309 findTarget(class_3218 world, class_1309 shooter, class_243 at) {
        class_238 area = new class_238(at.field_1352 - SEEK_RANGE, at.field_1351 - SEEK_RANGE, at.field_1350 - SEEK_RANGE,
                at.field_1352 + SEEK_RANGE, at.field_1351 + SEEK_RANGE, at.field_1350 + SEEK_RANGE);
        // Only hostile-type entities, players and BotEntity count as targets, and the shooter's
        // teammates are left out. The hit test in tickBullets has no such type filter.
        List<class_1309> foes = world.method_8390(class_1309.class, area,
                e -> e.method_5805() && e != shooter && !e.method_5722(shooter)
                && (e instanceof class_1569 || e instanceof class_3222 || e instanceof BotEntity));
        class_1309 best = null; double bd = Double.MAX_VALUE;
        for (class_1309 e : foes) {
            double d = e.method_5649(at.field_1352, at.field_1351, at.field_1350);
            // The raycast runs only for a candidate closer than the current best. Line of sight is
            // checked from the shooter's eyes, not from the bullet, so a bullet may steer toward a
            // foe that is behind a wall from where the bullet is.
            if (d < bd && world.method_17742(new class_3959(shooter.method_33571(), e.method_33571(),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, shooter)).method_17783() == class_239.class_240.field_1333) {
                bd = d; best = e;
            }
        }
        return best;
    }

    /**
     * Discards the projectile entity as well as the record; used when the bullet must vanish
     * without a visible entity left behind.
     */
    private static void removeBullet(UUID id, Bullet b) {
        if (b.proj != null) b.proj.method_31472();
        bullets.remove(id);
    }
    /**
     * Runs once per server tick for every bullet. Each bullet either explodes, is dropped, or
     * moves BULLET_SPEED blocks along a direction that is bent slightly toward a target or toward
     * an orbit point around its owner.
     */
    public static void tickBullets(net.minecraft.server.MinecraftServer server) {
        // Iterates over a copy of the keys, because bullets are removed from the map inside the
        // loop.
        for (UUID id : new ArrayList<>(bullets.keySet())) {
            Bullet b = bullets.get(id);
            if (b == null) continue;
            // Online players are found first; otherwise every loaded world is searched, so
            // non-player shooters keep their bullets while they remain loaded.
            class_3222 owner = server.method_3760().method_14602(b.owner);

            class_1309 sh = null;
            if (owner != null) {
                sh = owner;
            } else {
                // Not an online player: look for the owner in all worlds
                for (class_3218 w : server.method_3738()) {
                    class_1297 ent = w.method_14190(b.owner);
                    if (ent instanceof class_1309 le) { sh = le; break; }
                }
            }
            // With no owner found, the bullet is removed silently, with no explosion.
            if (sh == null) { removeBullet(id, b); continue; }
            final class_1309 shooter = sh;
            class_3218 world = (class_3218) (b.proj != null ? b.proj.method_37908() : sh.method_37908());
            // age drives the orbit angle and the trail particles, which are emitted every other
            // tick.
            b.age++;
            
            // If the entity was already removed elsewhere, the bullet bursts at its last simulated
            // position, and the record alone is dropped because there is no entity left to
            // discard.
            if (b.proj == null || b.proj.method_31481()) {
                explodeBullet(world, b.pos, sh);
                bullets.remove(id);
                continue;
            }

            // A new target is chosen every tick, so a bullet switches to whichever foe is now
            // nearest its current position.
            class_1309 target = findTarget(world, sh, b.pos);
            class_243 steer;
            if (target != null) {
                steer = target.method_33571().method_1020(b.pos).method_1029();
            } else {
                // No target: orbit the owner in a circle around them
                double circleRadius = 10.0; // orbit radius
                // The angle advances 5 degrees per tick, with a phase taken from the bullet's UUID
                // hash so that the five bullets spread around the circle. With age 18 and a phase
                // of 0 the angle is 90 degrees, giving the offset (0, 0, 10) from the owner's
                // mid-height.
                double angle = (b.age * 5.0 + (Math.abs(id.hashCode()) % 360)) * Math.PI / 180.0;
                class_243 orbitPos = sh.method_19538().method_1031(0, sh.method_17682() / 2.0, 0)
                        .method_1031(Math.cos(angle) * circleRadius, 0, Math.sin(angle) * circleRadius);
                steer = orbitPos.method_1020(b.pos).method_1029();
            }
            // Lower homing strength for slower curve (higher velocity inertia = lower homing)
            b.vel = b.vel.method_1029().method_1021(0.89).method_1019(steer.method_1021(STEER_RATE)).method_1029().method_1021(BULLET_SPEED);
            // b.vel was just blended with weights 0.89 on the old direction and STEER_RATE on the
            // new one, then set back to BULLET_SPEED. From (1, 0, 0) steering toward (0, 1, 0),
            // this turns about 7 degrees per tick, so a full U-turn takes many ticks.
            class_243 next = b.pos.method_1019(b.vel);

            boolean hit = false;
            // The block at the next position is a hit when its collision shape is not empty, so
            // passable blocks such as air or plants let the bullet through.
            if (!world.method_8320(class_2338.method_49638(next)).method_26220(world, class_2338.method_49638(next)).method_1110()) hit = true;
            else {
                // A one-block cube around the next position is the contact box; any living entity
                // in it other than the shooter or a teammate sets off the blast, whatever its
                // type.
                class_238 hb = new class_238(next.field_1352 - 0.5, next.field_1351 - 0.5, next.field_1350 - 0.5, next.field_1352 + 0.5, next.field_1351 + 0.5, next.field_1350 + 0.5);
                if (!world.method_8390(class_1309.class, hb, e -> e.method_5805() && e != shooter && !e.method_5722(shooter)).isEmpty()) hit = true;
            }
            
            // On a hit the blast happens at `next`, the point reached this tick, not at the
            // bullet's old position.
            if (hit) {
                explodeBullet(world, next, sh);
                removeBullet(id, b);
            } else {
                b.pos = next;
                // Moves the entity to the simulated point and copies the velocity onto it, so the
                // client sees movement that matches the server's path.
                b.proj.method_5808(next.field_1352, next.field_1351, next.field_1350, b.proj.method_36454(), b.proj.method_36455());
                b.proj.method_18799(b.vel);
                // Trail particles on even ages only, which halves the particle count.
                if (b.age % 2 == 0) world.method_14199(class_2398.field_11214, next.field_1352, next.field_1351, next.field_1350, 2, 0.05, 0.05, 0.05, 0.01);
            }
        }
    }

    // ===================== Void Minions =====================

    /** Allied = self, a mutually-bonded soulbound player, or a teammate (for non-players). */
    private static boolean isAlly(class_3222 sh, class_1309 t) {
        // Checking the UUID first makes the owner an ally of itself before any team or bond test
        // is made.
        if (t.method_5667().equals(sh.method_5667())) return true;
        // For player targets, only a mutual soulbound bond counts; team membership is not checked
        // for them.
        if (t instanceof class_3222 tp)
            return SoulboundBondHandler.areBonded(sh.method_5667(), tp.method_5667());
        // Non-player targets are allies when method_5722 holds for the owner.
        return sh.method_5722(t);
    }

    /**
     * Spawns a minion beside `t` for an online owner, puts it on the owner's soulbound team if
     * that team exists, and sends it at `t` unless `t` is an ally.
     */
    private static void summonMinion(class_3218 world, UUID ownerId, class_1309 t) {
        class_3222 sh = world.method_8503().method_3760().method_14602(ownerId);
        // Requires the owner to be online, since the team name and ally check both need the player
        // object.
        if (sh == null) return;
        String teamName = SoulboundBondHandler.getTeamName(sh);
        class_1606 minion = new class_1606(class_1299.field_6109, world);
        // Gaussian jitter of about 0.4 blocks on x and z keeps several minions from stacking on
        // one spot.
        minion.method_5808(t.method_23317() + world.field_9229.method_43059() * 0.4, t.method_23318(),
                t.method_23321() + world.field_9229.method_43059() * 0.4, 0, 0);
        minion.method_5971();
        class_1324 spd = minion.method_5996(class_5134.field_47760);
        // Sets the attribute's base value to 0.55 when the minion has that attribute; a null
        // attribute skips it.
        if (spd != null) spd.method_6192(0.55D);
        world.method_8649(minion);
        class_268 team = world.method_8503().method_3845().method_1153(teamName);
        // A missing team leaves the minion unassigned and does not stop the summon.
        if (team != null) world.method_8503().method_3845().method_1172(minion.method_5820(), team);
        if (!isAlly(sh, t)) minion.method_5980(t);
        // Both maps are filled: the owner's list is used for retargeting and expiry, and
        // summonExpiry marks the UUID as a summon for isSummon.
        summonsByOwner.computeIfAbsent(ownerId, k -> new java.util.ArrayList<>()).add(minion.method_5667());
        // The expiry is an absolute server tick, 300 ticks or 15 s after spawning, and
        // expireSummons checks it.
        summonExpiry.put(minion.method_5667(), (long) (world.method_8503().method_3780() + SUMMON_LIFETIME));
        world.method_8396(null, minion.method_24515(), class_3417.field_14690, class_3419.field_15254, 1.0f, 0.7f);
        world.method_14199(class_2398.field_23190, minion.method_23317(), minion.method_23318() + 0.5, minion.method_23321(), 30, 0.3, 0.3, 0.3, 0.1);
    }

    /** True if this entity is a void-staff minion summon. */
    public static boolean isSummon(UUID id) { return summonExpiry.containsKey(id); }

    /**
     * Retargets all of the owner's minions loaded in the owner's current world; it does nothing if
     * the owner has no summons or the target is an ally.
     */
    public static void setSummonTargets(class_3222 sh, class_1309 t) {
        if (!(sh.method_37908() instanceof class_3218 world)) return;
        List<UUID> owned = summonsByOwner.get(sh.method_5667());
        if (owned == null || isAlly(sh, t)) return; // never aggro allies
        for (UUID id : owned) {
            // Only entities of type class_1308 that the owner's world can find are retargeted;
            // minions in other worlds keep their old target.
            if (world.method_14190(id) instanceof class_1308 m) m.method_5980(t);
        }
    }

    /** Re-point an owner's minions at one of the owner's own foes. */
    public static void setSummonTargetsFromOwner(class_3222 sh, class_1309 t) {
        // Same filtering as setSummonTargets: a server world, an existing summon list, and a
        // target that is not an ally.
        if (!(sh.method_37908() instanceof class_3218 world)) return;
        List<UUID> owned = summonsByOwner.get(sh.method_5667());
        if (owned == null || isAlly(sh, t)) return; // never aggro allies
        for (UUID id : owned) {
            if (world.method_14190(id) instanceof class_1308 m) m.method_5980(t);
        }
    }

    /** Despawn an owner's summons after duration. */
    public static void expireSummons(class_3222 sh) {
        // Runs only in a server world; the tick is read from that world's server.
        if (!(sh.method_37908() instanceof class_3218 stw)) return;
        long now = stw.method_8503().method_3780();
        List<UUID> owned = summonsByOwner.get(sh.method_5667());
        if (owned == null) return;
        // Prunes the owner's list in place. Expired minions are despawned and their expiry entry
        // removed. Unexpired ones are dropped from the list when the owner's current world cannot
        // find them.
        owned.removeIf(id -> {
            Long exp = summonExpiry.get(id);
            if (exp != null && now >= exp) {
                class_1297 e = stw.method_14190(id);
                if (e != null) e.method_31472();
                summonExpiry.remove(id);
                return true;
            }
            // An entity that is still alive but in another world is also dropped here, because the
            // lookup uses only the owner's world.
            return stw.method_14190(id) == null; // gone (killed) → drop record
        });
    }

    // ===================== Portal mode =====================
    private static final int PORTAL_DURATION = 40 * 20; // 40s lifetime measured from second open
    private static final double PORTAL_RADIUS = 0.85; // horizontal entry radius
    /**
     * Maximum raycast length, in blocks, from the eye along the look vector when placing a pad.
     */
    private static final double PORTAL_RANGE = 48.0;
    private static final float PORTAL_FLOOR_OFFSET = 0.20f;
    private static final float BEACON_HEIGHT = 60.0f;

    // persisted via WeaponTuSavedData
    private static final class Portal {
        // Coordinate points
        class_243 posA, posB;
        // Destination World associations
        class_3218 worldA, worldB;
        
        // Live entity object references
        class_8113.class_8115 displayA, displayB;
        /**
         * Live entity references exist only for pads placed this session. After loadPortals only
         * the UUID fields below are set, so every removal or lookup has to try both.
         */
        class_8113.class_8115 beaconA, beaconB;
        
        // Persistent entity UUID tracking
        UUID displayAId, displayBId;
        /**
         * These UUIDs are the form that is saved, and they stay valid after the live references
         * are lost.
         */
        UUID beaconAId, beaconBId;
        
        // Lifecycle state
        int stage;
        /**
         * stage is 0 with no pad, 1 after pad A and 2 after pad B. expiryTick is set only on
         * reaching 2 and is read only when stage is 2 or more.
         */
        long expiryTick;
        
        /**
         * Entities standing in door A and door B, kept so that an entity is teleported once per
         * entry and not every tick it stays in the box.
         */
        final Set<UUID> seenA = ConcurrentHashMap.newKeySet();
        final Set<UUID> seenB = ConcurrentHashMap.newKeySet();
    }
    /**
     * Each owner has at most one portal pair, keyed by the owner's UUID.
     */
    private static final Map<UUID, Portal> portals = new ConcurrentHashMap<>();

    /**
     * The first call places pad A and the second places pad B, then starts the lifetime and the
     * cooldown. Further calls are refused until the pair expires or is cleared.
     */
    private static void openPortal(class_3222 sh, long now) {
        UUID id = sh.method_5667();
        // The cooldown is set only when pad B is placed, so pad A can be placed right after
        // toggling.
        if (WeaponTuState.isOnCooldown(sh, WeaponKind.VOID_STAFF_PORTAL, now)) return;
        Portal p = portals.computeIfAbsent(id, k -> new Portal());
        // A finished pair blocks new placement: the owner is told and nothing changes.
        if (p.stage >= 2) { sh.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.143"), true); return; }

        class_3218 sw = sh.method_51469();
        class_243 eye = sh.method_33571();
        // Looks along the player's view vector for up to PORTAL_RANGE blocks; a miss means there
        // is no surface in range and placement is refused.
        class_243 end = eye.method_1019(sh.method_5828(1.0f).method_1021(PORTAL_RANGE));
        class_3965 bh = sw.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, sh));
        if (bh.method_17783() == class_239.class_240.field_1333) { sh.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.144"), true); return; }
        // Offsetting by the struck face picks the open cell in front of the face that was hit, not
        // the solid block itself.
        class_2338 block = bh.method_17777().method_10093(bh.method_17780());
        // center is the bottom centre of that cell and is used for teleport boxes, particles and
        // arrival points.
        class_243 center = new class_243(block.method_10263() + 0.5, block.method_10264(), block.method_10260() + 0.5);
        // displayPos is the cell's minimum corner, half a block back on x and z from center; both
        // display entities are placed there.
        class_243 displayPos = new class_243(center.field_1352 - 0.5, center.field_1351, center.field_1350 - 0.5);

        class_8113.class_8115 door = new class_8113.class_8115(class_1299.field_42460, sw);
        door.method_48883(class_2246.field_10027.method_9564());
        door.method_5814(displayPos.field_1352, displayPos.field_1351, displayPos.field_1350);
        door.method_5780("void_staff_portal");
        sw.method_8649(door);

        class_8113.class_8115 beacon = spawnBeacon(sw, displayPos);

        // The same code serves both pads; only the stage decides whether the new door fills the A
        // or B fields.
        if (p.stage == 0) {
            p.posA = center; p.worldA = sw; p.displayA = door; p.displayAId = door.method_5667();
            p.beaconA = beacon; p.beaconAId = beacon.method_5667();
            p.stage = 1;
            sh.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.145"), true);
        } else {
            p.posB = center; p.worldB = sw; p.displayB = door; p.displayBId = door.method_5667();
            p.beaconB = beacon; p.beaconBId = beacon.method_5667();
            p.stage = 2;
            // Placing pad B starts PORTAL_DURATION (800 ticks, 40 s), and tickPortals removes the
            // pair once this tick is reached.
            p.expiryTick = now + PORTAL_DURATION; // lifetime measured from second open
            WeaponTuState.setCooldown(id, WeaponKind.VOID_STAFF_PORTAL, now);
            sh.method_7357().method_7906(ModItems.VOID_STAFF, WeaponKind.VOID_STAFF_PORTAL.defaultCooldown);
            sh.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.146"), true);
        }
        sw.method_8396(null, sh.method_24515(), class_3417.field_19197, class_3419.field_15248, 1.0f, 1.0f);
        sw.method_14199(class_2398.field_11214, center.field_1352, center.field_1351 + 0.5, center.field_1350, 60, 0.4, 0.6, 0.4, 0.2);
    }

    /**
     * Spawns a second display entity at the same corner as the door, showing a different block
     * stretched by a transformation.
     */
    private static class_8113.class_8115 spawnBeacon(class_3218 sw, class_243 displayPos) {
        class_8113.class_8115 beacon = new class_8113.class_8115(class_1299.field_42460, sw);
        beacon.method_48883(class_2246.field_10399.method_9564());
        beacon.method_5814(displayPos.field_1352, displayPos.field_1351, displayPos.field_1350);
        beacon.method_5780("void_staff_beacon");
        // The transformation pairs two vectors with identity rotations; the second vector holds
        // BEACON_HEIGHT on its y axis.
        Vector3f beaconScale = new Vector3f(0.4f, 1.0f, 0.4f);
        Vector3f beamScale = new Vector3f(0.2f, BEACON_HEIGHT, 0.2f);
        beacon.method_48849(new class_4590(beaconScale, new Quaternionf(),
                beamScale, new Quaternionf()));
        sw.method_8649(beacon);
        return beacon;
    }

    /**
     * Called for each placed pad every tick, so only a few particles are spawned per call.
     */
    private static void portalParticles(class_3218 w, class_243 p) {
        
        
        w.method_14199(class_2398.field_11207, p.field_1352, p.field_1351 + 0.1, p.field_1350, 1, 0.05, 0.0, 0.05, 0.02);
        w.method_14199(class_2398.field_11214, p.field_1352, p.field_1351 + 0.5, p.field_1350, 2, 0.35, 0.3, 0.35, 0.0);
    }

    // entities (including the player) crossing the door teleport to the other side
    private static void teleportThrough(class_3218 from, class_243 src, class_243 dst,
                                        class_3218 to, Set<UUID> inside, Set<UUID> teleported) {
        // Worlds can be null after loadPortals if a saved dimension no longer resolves; such a
        // pair then moves no one.
        if (src == null || dst == null || from == null || to == null) return; // guard destroyed points
        // The door box is 1.7 blocks square and runs from 0.2 below the pad to 1.6 above it, so an
        // entity has to stand on the pad to be caught.
        class_238 door = new class_238(src.field_1352 - PORTAL_RADIUS, src.field_1351 - 0.2, src.field_1350 - PORTAL_RADIUS,
                src.field_1352 + PORTAL_RADIUS, src.field_1351 + 1.6, src.field_1350 + PORTAL_RADIUS);
        // Display entities and class_6335 instances are excluded, so the pads' own door and beacon
        // entities are never teleported.
        List<class_1297> candidates = from.method_8390(class_1297.class, door, en -> en.method_5805()
                && !(en instanceof class_8113) && !(en instanceof class_6335));

        // Holds who is in the box this tick, so that entities which have stepped out can be
        // dropped from `inside` at the end.
        Set<UUID> currentInside = new HashSet<>();
        for (class_1297 e : candidates) {
            UUID id = e.method_5667();
            currentInside.add(id);
            // already inside (e.g. just arrived through the other door) — skip
            if (inside.contains(id)) continue;
            // Marked before the teleport, so an entity still in the box next tick is skipped.
            inside.add(id);
            // put them out at the exit, keeping their facing
            if (e instanceof class_3222 sp) {
                // Players keep their yaw and pitch and arrive 0.1 above the destination pad, even
                // when it is in another dimension.
                sp.method_14251(to, dst.field_1352, dst.field_1351 + 0.1, dst.field_1350,
                        sp.method_36454(), sp.method_36455());
            } else if (from == to) {
                // Non-players in the same world are moved directly with an empty relative-flag
                // set, so the coordinates are absolute.
                e.method_48105(to, dst.field_1352, dst.field_1351 + 0.1, dst.field_1350, EnumSet.noneOf(class_2709.class),
                        e.method_36454(), e.method_36455());
            } else {
                // Cross-dimension teleport using command API
                String dimId = to.method_27983().method_29177().toString();
                // Locale.US keeps %f using a dot as the decimal point, which the tp command needs;
                // the entity is chosen by its UUID string.
                String cmd = String.format(Locale.US, "execute as %s in %s run tp @s %f %f %f", id.toString(), dimId, dst.field_1352, dst.field_1351 + 0.1, dst.field_1350);
                // Runs as the server's own command source, so the move does not depend on any
                // player's permissions.
                from.method_8503().method_3734().method_44252(from.method_8503().method_3739().method_9217(), cmd);
            }
            from.method_14199(class_2398.field_23190, src.field_1352, src.field_1351 + 1.0, src.field_1350, 25, 0.3, 0.4, 0.3, 0.05);
            to.method_8396(null, class_2338.method_49638(dst), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);
            to.method_14199(class_2398.field_11214, dst.field_1352, dst.field_1351 + 1.0, dst.field_1350, 40, 0.4, 0.6, 0.4, 0.2);
            // Adding the id to the destination's set means the other door skips it on arrival.
            // Without this, the B-to-A call in the same tick would send an entity that just came
            // through A straight back.
            teleported.add(id);
        }
        // forget who has left the door (so re-entry teleports again)
        inside.removeIf(id -> !currentInside.contains(id));
    }

    /**
     * Discards the entity if the world can find it. Otherwise it queues the UUID in
     * GHOST_ENTITIES_TO_KILL and flags the saved data through method_80, so the entity can be
     * removed when it is found later.
     */
    private static void removeEntity(class_3218 world, UUID id, class_243 pos) {
        if (world == null || id == null || pos == null) return;
        class_1297 e = world.method_14190(id);
        if (e != null) {
            e.method_31472();
        } else {
            // The pos argument is only checked for null and is not used to find the entity.
            WeaponTuState.GHOST_ENTITIES_TO_KILL.add(id);
            net.dallavio.weapontu.WeaponTuSavedData.getServerState(world.method_8503()).method_80();
        }
    }

    /**
     * For each of the four entities, the saved UUID is preferred over the live reference, because
     * after loadPortals only the UUIDs are set.
     */
    private static void removePortal(UUID owner, Portal p) {
        if (p.displayAId != null) removeEntity(p.worldA, p.displayAId, p.posA);
        else if (p.displayA != null) p.displayA.method_31472();

        if (p.displayBId != null) removeEntity(p.worldB, p.displayBId, p.posB);
        else if (p.displayB != null) p.displayB.method_31472();

        if (p.beaconAId != null) removeEntity(p.worldA, p.beaconAId, p.posA);
        else if (p.beaconA != null) p.beaconA.method_31472();

        if (p.beaconBId != null) removeEntity(p.worldB, p.beaconBId, p.posB);
        else if (p.beaconB != null) p.beaconB.method_31472();
        
        portals.remove(owner);
    }

    /**
     * Scans every portal and checks both the live reference and the UUID of each of the four
     * entities, so a match is found before and after a reload.
     */
    public static boolean isPortalEntity(UUID u) {
        for (Portal p : portals.values()) {
            if ((p.displayA != null && p.displayA.method_5667().equals(u)) || (p.displayAId != null && p.displayAId.equals(u))) return true;
            if ((p.displayB != null && p.displayB.method_5667().equals(u)) || (p.displayBId != null && p.displayBId.equals(u))) return true;
            if ((p.beaconA != null && p.beaconA.method_5667().equals(u)) || (p.beaconAId != null && p.beaconAId.equals(u))) return true;
            if ((p.beaconB != null && p.beaconB.method_5667().equals(u)) || (p.beaconBId != null && p.beaconBId.equals(u))) return true;
        }
        return false;
    }

    /**
     * Per tick for each portal: expire it, refresh the action-bar countdown, draw pad particles,
     * then run both doors once the pair is complete.
     */
    public static void tickPortals(net.minecraft.server.MinecraftServer server) {
        long now = server.method_3780();
        // Iterates over a copy of the keys, because removePortal deletes entries during the loop.
        for (UUID id : new ArrayList<>(portals.keySet())) {
            Portal p = portals.get(id);
            if (p == null) continue;
            // Only complete pairs expire; a half-placed pair (stage 1) stays until it is finished
            // or cleared.
            if (p.stage >= 2 && now >= p.expiryTick) {
                class_3222 sh = server.method_3760().method_14602(id);
                if (sh != null) sh.method_7353(class_2561.method_43471("message.weapontu.voidstaffhandler.147"), true);
                removePortal(id, p);
                continue;
            }

            // Void-themed labeled time bar, refreshed every 5 ticks
            if (p.stage >= 2) {
                long msLeft = p.expiryTick - now;
                // Despite its name, msLeft counts ticks. The bar is redrawn only when the
                // remaining count is a multiple of 5, so every fifth tick.
                if (msLeft > 0 && msLeft % 5 == 0) {
                    class_3222 sh = server.method_3760().method_14602(id);
                    if (sh != null) {
                        int barTicks = 20;
                        // fill is ceil(left / 800 * 20), clamped to 0..20. With 400 ticks left it
                        // gives 10 bars and shows 20s; with 5 ticks left it gives 1 bar and shows
                        // 0s.
                        int fill = Math.max(0, Math.min(barTicks, (int) Math.ceil((double) msLeft / PORTAL_DURATION * barTicks)));
                        StringBuilder bar = new StringBuilder();
                        bar.append("§5\u06de Void Portal §f").append(msLeft / 20).append("s §7[");
                        bar.append("§d").append("|".repeat(fill));
                        bar.append("§8").append("|".repeat(barTicks - fill));
                        bar.append("§7]");
                        sh.method_7353(class_2561.method_43470(bar.toString()), true);
                    }
                }
            }

            // particles on both pads
            if (p.posA != null && p.worldA != null) portalParticles(p.worldA, p.posA);
            if (p.posB != null && p.worldB != null) portalParticles(p.worldB, p.posB);

            // Particles are drawn for a lone pad A too, but teleporting needs both pads.
            if (p.stage < 2) continue;
            // A then B in the same tick; each call adds who it moved to the other side's seen set,
            // which the second call then respects.
            teleportThrough(p.worldA, p.posA, p.posB, p.worldB, p.seenA, p.seenB);
            teleportThrough(p.worldB, p.posB, p.posA, p.worldA, p.seenB, p.seenA);
        }
    }

    /**
     * Bullets move before portals each tick; neither step depends on the other's results.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        tickBullets(server);
        tickPortals(server);
    }

    /**
     * Drops the owner's mode flag, bullets, summon records and portal pair. Bullet projectiles and
     * portal entities are discarded, and summon minions are only forgotten, not despawned.
     */
    public static void clearOwner(UUID owner) {
        portalModes.remove(owner);
        for (UUID id : new ArrayList<>(bullets.keySet())) {
            Bullet b = bullets.get(id);
            if (b != null && b.owner.equals(owner)) removeBullet(id, b);
        }
        // Removing the owner's list and each summonExpiry entry means isSummon returns false for
        // those minions afterwards.
        List<UUID> owned = summonsByOwner.remove(owner);
        if (owned != null) {
            for (UUID id : owned) {
                summonExpiry.remove(id);
            }
        }
        Portal p = portals.get(owner);
        if (p != null) removePortal(owner, p);
    }

    // --- Persistence Hooks ---
    public static void savePortals(net.minecraft.server.MinecraftServer server, net.dallavio.weapontu.WeaponTuSavedData data) {
        // Expiry is stored as ticks remaining, not an absolute tick, so it stays correct if the
        // tick counter differs when loading.
        long now = server.method_3780();
        List<class_2487> list = new ArrayList<>();
        for (var entry : portals.entrySet()) {
            Portal p = entry.getValue();
            class_2487 c = new class_2487();
            c.method_10582("Owner", entry.getKey().toString());
            c.method_10569("Placed", p.stage);
            // For a stage 1 pair expiryTick is 0, so the stored value is negative; that value is
            // not read while stage stays below 2.
            c.method_10544("RemainingTicks", p.expiryTick - now);
            
            if (p.posA != null && p.worldA != null) {
                c.method_10549("Ax", p.posA.field_1352);
                c.method_10549("Ay", p.posA.field_1351);
                c.method_10549("Az", p.posA.field_1350);
                c.method_10582("WorldA", p.worldA.method_27983().method_29177().toString());
                // The live entity's UUID string is used when present, otherwise the UUID loaded
                // earlier, so pads survive repeated save and load cycles.
                if (p.displayA != null) c.method_10582("DisplayAUuid", p.displayA.method_5845());
                else if (p.displayAId != null) c.method_10582("DisplayAUuid", p.displayAId.toString());
                
                if (p.beaconA != null) c.method_10582("BeaconAUuid", p.beaconA.method_5845());
                else if (p.beaconAId != null) c.method_10582("BeaconAUuid", p.beaconAId.toString());
            }
            if (p.posB != null && p.worldB != null) {
                c.method_10549("Bx", p.posB.field_1352);
                c.method_10549("By", p.posB.field_1351);
                c.method_10549("Bz", p.posB.field_1350);
                c.method_10582("WorldB", p.worldB.method_27983().method_29177().toString());
                if (p.displayB != null) c.method_10582("DisplayBUuid", p.displayB.method_5845());
                else if (p.displayBId != null) c.method_10582("DisplayBUuid", p.displayBId.toString());

                if (p.beaconB != null) c.method_10582("BeaconBUuid", p.beaconB.method_5845());
                else if (p.beaconBId != null) c.method_10582("BeaconBUuid", p.beaconBId.toString());
            }
            list.add(c);
        }
        data.setSavedPortals(list);
    }

    /**
     * Replaces all portals in memory with the saved list; the rebuilt pairs have only UUIDs and
     * empty seen sets.
     */
    public static void loadPortals(net.minecraft.server.MinecraftServer server, net.dallavio.weapontu.WeaponTuSavedData data) {
        long now = server.method_3780();
        // Clearing first makes loading replace the map rather than merge with portals from an
        // earlier session.
        portals.clear();
        for (class_2487 c : data.getSavedPortals()) {
            try {
                UUID owner = UUID.fromString(c.method_10558("Owner"));
                Portal p = new Portal();
                p.stage = c.method_10550("Placed");
                // Rebuilds an absolute expiry from the current tick: 300 remaining ticks loaded at
                // tick 5000 gives 5300.
                p.expiryTick = now + c.method_10537("RemainingTicks");
                
                if (c.method_10545("WorldA")) {
                    p.posA = new class_243(c.method_10574("Ax"), c.method_10574("Ay"), c.method_10574("Az"));
                    // The world is looked up from the saved dimension id; an unknown id leaves the
                    // world null, and the teleport guard then skips this pair.
                    p.worldA = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(c.method_10558("WorldA"))));
                    if (c.method_10545("DisplayAUuid")) p.displayAId = UUID.fromString(c.method_10558("DisplayAUuid"));
                    if (c.method_10545("BeaconAUuid")) p.beaconAId = UUID.fromString(c.method_10558("BeaconAUuid"));
                }
                if (c.method_10545("WorldB")) {
                    p.posB = new class_243(c.method_10574("Bx"), c.method_10574("By"), c.method_10574("Bz"));
                    p.worldB = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(c.method_10558("WorldB"))));
                    if (c.method_10545("DisplayBUuid")) p.displayBId = UUID.fromString(c.method_10558("DisplayBUuid"));
                    if (c.method_10545("BeaconBUuid")) p.beaconBId = UUID.fromString(c.method_10558("BeaconBUuid"));
                }
                portals.put(owner, p);
            } catch (Exception ignored) {
                // Ignore parsing issues for old or corrupted NBT tags
            }
        }
    }

/**
 * 0.3 blocks per tick is 6 blocks per second at 20 ticks per second; tickBullets renormalizes to
 * this every tick.
 */
private static final double BULLET_SPEED = 0.3; // blocks per tick
    private static final double STEER_RATE = 0.11; // homing blend weight per tick
    /**
     * Half-width of the cube searched for targets, measured from the bullet's current position.
     */
    private static final double SEEK_RANGE = 20.0; // max distance to track targets
    private static final float AREA_RADIUS = 3.0f; // blast radius
    private static final float HIT_DAMAGE = 5.0f;

    /**
     * Active bullets keyed by projectile UUID; tickBullets and clearOwner remove entries, and
     * fireBullets adds them.
     */
    private static final Map<UUID, Bullet> bullets = new ConcurrentHashMap<>();

    /**
     * Ticks from spawn until expireSummons despawns a minion.
     */
    private static final int SUMMON_LIFETIME = 300; // 15 seconds
    /**
     * Summoned minion UUIDs for each owner, kept in spawn order; expireSummons prunes it and
     * clearOwner removes it whole.
     */
    private static final Map<UUID, List<UUID>> summonsByOwner = new ConcurrentHashMap<>();
    /**
     * Absolute expiry tick for each minion; having an entry here is what isSummon tests.
     */
    private static final Map<UUID, Long> summonExpiry = new ConcurrentHashMap<>();
}

/*
 * Runs a hooked-tongue weapon and a leap ability on the server, both advanced by the static tick
 * method once per server tick. Firing stores a TongueState per shooter in TONGUES; each tick the
 * tongue either flies forward in fixed steps, testing blocks and nearby living entities, or, after
 * a hit, drags the target toward the shooter until it is close, stuck, dead or out of time.
 * Display entities form the tongue's head and a trail that is redrawn each tick between the
 * shooter's eyes and the tongue tip, and removeTongue discards all of them. triggerLeap launches
 * an entity and records it in FROG_LEAP_ACTIVE, and tickLeap clears that record once it touches
 * ground after a grace period.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_811;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9323;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The Ribbit Reel weapon: a tongue that pulls a hit entity toward the shooter,
 * and a frog leap that launches the user off a lily pad.
 */
public final class RibbitReelHandler {
    /**
     * Live tongues keyed by shooter UUID, so each shooter has at most one; onFiredByMob refuses to
     * fire while an entry exists. It is a concurrent map, and tick iterates over a copy of its
     * keys because removeTongue deletes entries during the loop.
     */
    public static final Map<UUID, TongueState> TONGUES = new ConcurrentHashMap<>();

    /** Players (or mobs) who triggered a frog-leap and have not yet landed. */
    public static final Set<UUID> FROG_LEAP_ACTIVE = ConcurrentHashMap.newKeySet();

    /**
     * Server tick at which each entity's current leap was triggered.
     * Used to ignore the "onGround" state during the first few ticks of the leap so that
     * the entity is not considered landed before it has actually left the ground.
     */
    private static final Map<UUID, Long> JUMP_START_TICK = new ConcurrentHashMap<>();

    /** Minimum ticks after triggerLeap before onGround can trigger landing. 8 ≈ 400ms. */
    private static final int LANDING_GRACE_TICKS = 8;

    /**
     * The tongue moves TONGUE_SPEED blocks per tick and is discarded once its tip is more than
     * TONGUE_MAX_RANGE from where it started. At speed 3 the tip reaches 21 blocks on the seventh
     * step and is removed on the eighth tick, so hits can still register slightly beyond 20.
     */
    private static final double TONGUE_SPEED = 3.0;
    private static final double TONGUE_MAX_RANGE = 20.0;
    private static final double HIT_RADIUS = 0.75;
    /**
     * PULL_TICKS caps the pull phase in ticks, and PULL_STOP_DIST is the shooter-to-target
     * distance at which pulling ends successfully; it also scales the pull speed down near the
     * shooter.
     */
    private static final int PULL_TICKS = 100;
    private static final double PULL_SPEED = 1.6;
    private static final double PULL_STOP_DIST = 2.0;
    private static final int SLOW_DURATION_TICKS = 100;
    private static final int SLOW_AMPLIFIER = 1;
    private static final float BASE_DAMAGE = 3.0F;

    private enum Phase { FLYING, PULLING }

    /**
     * Per-shot mutable state, touched only from the server tick. pos is the current tip, startPos
     * the fixed origin for the range check, and velocity is constant while the tongue flies;
     * target, lastTargetPos, stuckTicks and ticksInPhase serve the pull phase. netEntity is the
     * head display entity and trail holds the line segments; all of them belong to this state and
     * are discarded by removeTongue.
     */
    private static final class TongueState {
        class_243 pos;
        final class_243 velocity;
        final class_243 startPos;
        Phase phase = Phase.FLYING;
        class_1309 target;
        class_243 lastTargetPos;
        int stuckTicks;
        int ticksInPhase;
        class_8113.class_8122 netEntity;
        final List<class_8113.class_8122> trail = new ArrayList<>();

        TongueState(class_243 pos, class_243 velocity) {
            this.pos = pos;
            this.velocity = velocity;
            this.startPos = pos;
        }
    }

    private RibbitReelHandler() {
    }

    public static void onFired(class_3222 shooter) {
        onFiredByMob(shooter);
    }

    /**
     * Fires a tongue from the shooter's eye position along its look direction. It returns without
     * effect while the weapon is on cooldown or a tongue is already out, and the cooldown is set
     * only after the tongue has been spawned, so a refused shot does not restart it.
     */
    public static void onFiredByMob(class_1309 shooter) {
        UUID uid = shooter.method_5667();
        long now = ((class_3218) shooter.method_37908()).method_8503().method_3780();

        if (WeaponTuState.isOnCooldown(uid, WeaponKind.RIBBIT_REEL, now)) {
            return;
        }

        if (TONGUES.containsKey(uid)) {
            return;
        }

        class_243 start = shooter.method_33571();
        // The look vector is normalized before scaling, so each flying step covers exactly
        // TONGUE_SPEED blocks whatever length method_5828 returns.
        class_243 dir = shooter.method_5828(1.0F).method_1029();
        TongueState state = new TongueState(start, dir.method_1021(TONGUE_SPEED));

        class_3218 sw = (class_3218) shooter.method_37908();
        // Spawns the head display entity at the start point; tickFlying moves it along with the
        // tip and tickPulling pins it to the middle of the target's height.
        class_8113.class_8122 netEntity = new class_8113.class_8122(class_1299.field_42456, sw);
        class_1799 stack = new class_1799(class_1802.field_8107);
        
        class_9323.class_9324 builder = class_9323.method_57827();
        builder.method_57839(stack.method_57353());
        builder.method_57840(class_9334.field_49637, new class_9280(11));
        stack.method_57365(builder.method_57838());
        
        netEntity.method_48897(stack);
        netEntity.method_33574(start);
        netEntity.method_52526(0);
        netEntity.method_48896(class_811.field_4316);
        sw.method_8649(netEntity);
        state.netEntity = netEntity;

        TONGUES.put(uid, state);
        sw.method_8396(null, shooter.method_24515(),
                class_3417.field_37320,
                class_3419.field_15248, 1.0F, 1.0F);
        WeaponTuState.setCooldown(uid, WeaponKind.RIBBIT_REEL, now);
    }

    /**
     * Discards the head and every trail entity, then always removes the map entry, even when
     * tongue is null, so a stale key cannot block the shooter from firing again.
     */
    private static void removeTongue(UUID uid, TongueState tongue) {
        if (tongue != null) {
            if (tongue.netEntity != null) {
                tongue.netEntity.method_31472();
            }
            for (class_8113.class_8122 trailEntity : tongue.trail) {
                trailEntity.method_31472();
            }
            tongue.trail.clear();
        }
        TONGUES.remove(uid);
    }

    /**
     * tickLeap runs before the empty check so leaps are still processed when no tongue exists.
     */
    public static void tick(MinecraftServer server) {
        tickLeap(server);

        if (TONGUES.isEmpty()) return;

        for (UUID uid : List.copyOf(TONGUES.keySet())) {
            TongueState tongue = TONGUES.get(uid);
            // The shooter is looked up first among players and then by UUID in every world, which
            // lets mobs fire tongues too; a shooter that is not found or not alive ends the
            // tongue.
            class_1309 shooter = server.method_3760().method_14602(uid);
            if (shooter == null) {
                for (class_3218 w : server.method_3738()) {
                    var e = w.method_14190(uid);
                    if (e instanceof class_1309 le) { shooter = le; break; }
                }
            }
            if (shooter == null || !shooter.method_5805()) {
                removeTongue(uid, tongue);
                continue;
            }
            class_3218 world = (class_3218) shooter.method_37908();
            // ticksInPhase is incremented before dispatch, so the first pull tick after a hit sees
            // 1, since the hit resets it to 0.
            tongue.ticksInPhase++;

            if (tongue.phase == Phase.FLYING) {
                tickFlying(world, shooter, uid, tongue);
            } else {
                tickPulling(shooter, uid, tongue);
            }
        }
    }

    /**
     * Advances the tip one velocity step per tick. The range test uses the position from before
     * the step, and a sampled point of the step inside any block whose collision shape is
     * non-empty ends the tongue unless an entity is hit on the part of the step before it.
     */
    private static void tickFlying(class_3218 world, class_1309 shooter, UUID uid, TongueState tongue) {
        if (tongue.pos.method_1022(tongue.startPos) > TONGUE_MAX_RANGE) {
            removeTongue(uid, tongue);
            return;
        }
        class_243 newPos = tongue.pos.method_1019(tongue.velocity);

        // The trail is drawn to the new tip before the block and entity tests, so even the final
        // step of a tongue that is about to be removed is positioned once.
        drawDenseTongueLine(world, shooter.method_33571().method_1023(0.0, 0.2, 0.0), newPos, tongue);

        // Blocks are sampled every quarter block along the step, so a thin wall between two tip
        // positions still stops the tongue; reach is the last free point before it.
        class_243 reach = newPos;
        boolean blocked = false;
        int samples = (int) Math.ceil(tongue.velocity.method_1033() * 4.0);
        for (int i = 1; i <= samples && !blocked; i++) {
            class_243 sample = tongue.pos.method_1019(tongue.velocity.method_1021((double) i / samples));
            class_2338 blockPos = class_2338.method_49638(sample);
            class_2680 blockState = world.method_8320(blockPos);
            if (!blockState.method_26215() && !blockState.method_26220(world, blockPos).method_1110()) {
                blocked = true;
                reach = tongue.pos.method_1019(tongue.velocity.method_1021((double) (i - 1) / samples));
            }
        }
        // Hit test is the box swept by a cube of side 2 × HIT_RADIUS = 1.5 from the old tip to
        // reach, counting only living entities other than the shooter whose bounding box, grown
        // by HIT_RADIUS, the path crosses.
        final class_243 to = reach;
        class_238 hitBox = new class_238(tongue.pos, to).method_1014(HIT_RADIUS);
        List<class_1309> hits = world.method_8390(
                class_1309.class, hitBox,
                e -> e != shooter && e.method_5805()
                        && e.method_5829().method_1014(HIT_RADIUS).method_992(tongue.pos, to).isPresent());

        if (!hits.isEmpty()) {
            // Only the first entity in the returned list is taken when several lie on the path.
            class_1309 target = hits.get(0);
            // A target listed in EvokerWandHandler.SHIELD_END_TIMES cancels the tongue with a
            // sound: it takes no damage, no slowness and no pull.
            if (EvokerWandHandler.SHIELD_END_TIMES.containsKey(target.method_5667())) {
                world.method_8396(null, target.method_24515(),
                    class_3417.field_15150,
                    class_3419.field_15248, 1.0f, 1.5f);
                removeTongue(uid, tongue);
                return;
            }
            onTongueHit(world, shooter, target);
            // Switching to PULLING leaves pos where it was; from now on the head and trail follow
            // the target instead of the tip.
            tongue.phase = Phase.PULLING;
            tongue.target = target;
            tongue.lastTargetPos = target.method_19538();
            tongue.ticksInPhase = 0;
            return;
        }

        if (blocked) {
            removeTongue(uid, tongue);
            return;
        }
        tongue.pos = newPos;
        if (tongue.netEntity != null) {
            tongue.netEntity.method_33574(newPos);
        }
    }

    /**
     * Teammates are neither damaged nor slowed but are still pulled, and the hit sound plays in
     * both cases.
     */
    private static void onTongueHit(class_3218 world, class_1309 shooter, class_1309 target) {
        boolean teammate = isTeammate(shooter, target);
        if (!teammate) {
            target.method_5643(world.method_48963().method_48812(shooter), BASE_DAMAGE);
            target.method_6092(new class_1293(
                    class_1294.field_5909,
                    SLOW_DURATION_TICKS, SLOW_AMPLIFIER, false, true, true));
        }
        world.method_8396(null, target.method_24515(),
                class_3417.field_37320,
                class_3419.field_15248, 1.0F, 0.8F);
    }

    /**
     * True when method_5722 reports the two as related, or when both are server players that
     * TeamHandler counts as allies; a mob shooter is never treated as allied with a player by the
     * second test.
     */
    private static boolean isTeammate(class_1309 shooter, class_1309 target) {
        if (target.method_5722(shooter)) return true;
        if (shooter instanceof class_3222 p1 && target instanceof class_3222 p2) {
            return TeamHandler.areAllies(p1.method_5667(), p2.method_5667());
        }
        return false;
    }

    /**
     * Ends the pull when the target is gone or dead, when more than PULL_TICKS ticks have passed,
     * when it is within PULL_STOP_DIST of the shooter, or when it has stayed put too long.
     */
    private static void tickPulling(class_1309 shooter, UUID uid, TongueState tongue) {
        class_1309 target = tongue.target;
        if (target == null || !target.method_5805() || tongue.ticksInPhase > PULL_TICKS) {
            removeTongue(uid, tongue);
            return;
        }
        class_243 shooterPos = shooter.method_19538();
        class_243 targetPos = target.method_19538();
        class_243 dir = shooterPos.method_1020(targetPos);
        double dist = dir.method_1033();
        if (dist <= PULL_STOP_DIST) {
            removeTongue(uid, tongue);
            target.field_6017 = 0.0F;
            return;
        }
        // A tick counts as stuck when the target moved less than 0.05 blocks since the last tick,
        // but only after the first five pull ticks; any larger movement resets the count, so the
        // pull ends on the eleventh consecutive stuck tick.
        if (tongue.lastTargetPos != null) {
            double moved = targetPos.method_1022(tongue.lastTargetPos);
            if (moved < 0.05 && tongue.ticksInPhase > 5) {
                tongue.stuckTicks++;
                if (tongue.stuckTicks > 10) {
                    removeTongue(uid, tongue);
                    return;
                }
            } else {
                tongue.stuckTicks = 0;
            }
        }
        dir = dir.method_1029();
        // Speed eases off near the shooter: at 10 blocks min(1.6, 5.0) gives 1.6, and at 2.5
        // blocks min(1.6, 1.25) gives 1.25.
        double speed = Math.min(PULL_SPEED, dist / PULL_STOP_DIST);
        // Velocity is replaced outright rather than added to, and field_6037 is set so the change
        // takes effect on this tick.
        target.method_18799(dir.method_1021(speed));
        target.field_6037 = true;
        target.field_6017 = 0.0F;
        tongue.lastTargetPos = targetPos;

        if (tongue.netEntity != null) {
            tongue.netEntity.method_33574(targetPos.method_1031(0.0D, target.method_17682() / 2.0F, 0.0D));
        }

        if (shooter.method_37908() instanceof class_3218 sw) {
            drawDenseTongueLine(sw, shooter.method_33571().method_1023(0.0, 0.2, 0.0), targetPos.method_1031(0.0D, target.method_17682() / 2.0F, 0.0D), tongue);
        }
    }

    /**
     * Keeps two trail entities per block of line length, with at least one. The pool only grows: a
     * distance of 3.2 needs ceil(6.4) = 7 entities spaced 3.2 / 7 ≈ 0.457 apart, and if the line
     * later shrinks, the extra entities are moved away rather than discarded.
     */
    private static void drawDenseTongueLine(class_3218 world, class_243 start, class_243 end, TongueState tongue) {
        double distance = start.method_1022(end);
        int neededEntities = Math.max(1, (int) Math.ceil(distance * 2.0));

        while (tongue.trail.size() < neededEntities) {
            class_8113.class_8122 netEntity = new class_8113.class_8122(class_1299.field_42456, world);
            class_1799 stack = new class_1799(class_1802.field_38747);
            class_9323.class_9324 builder = class_9323.method_57827();
            builder.method_57839(stack.method_57353());
            builder.method_57840(class_9334.field_49637, new class_9280(15));
            stack.method_57365(builder.method_57838());

            netEntity.method_48897(stack);
            netEntity.method_52526(0);
            netEntity.method_48896(class_811.field_4316);
            world.method_8649(netEntity);
            tongue.trail.add(netEntity);
        }

        class_243 direction = end.method_1020(start).method_1029();
        double step = distance / neededEntities;

        // Yaw and pitch are computed from the unit direction with atan2 and converted from radians
        // to degrees, so every segment is oriented along the line.
        float yaw = (float)(class_3532.method_15349(direction.field_1350, direction.field_1352) * 57.29577951308232) - 90.0F;
        float pitch = (float) -(class_3532.method_15349(direction.field_1351, Math.sqrt(direction.field_1352 * direction.field_1352 + direction.field_1350 * direction.field_1350)) * 57.29577951308232);

        for (int i = 0; i < tongue.trail.size(); i++) {
            class_8113.class_8122 entity = tongue.trail.get(i);
            if (i < neededEntities) {
                class_243 pos = start.method_1019(direction.method_1021(step * i));
                entity.method_33574(pos);
                entity.method_36456(yaw);
                entity.method_36457(pitch);
            } else {
                // Unused trail segments are parked far below the tongue start
                entity.method_33574(start.method_1031(0.0, -1000.0, 0.0));
            }
        }
    }

    /**
     * Returns the first matching block found, in this order: the block at the feet, the block 0.2
     * below the feet, the block method_23312 reports, then each of the 3×3 columns around the feet
     * at feet level and one level lower. Neighbouring blocks count only if the entity's bounding
     * box, grown by 0.2, overlaps the block's cube. It returns null outside a server world.
     */
    public static class_2338 getLilyPadPos(class_1309 player) {
        if (!(player.method_37908() instanceof class_3218 sw)) return null;
        class_2338 feet = player.method_24515();
        class_2338 below = class_2338.method_49637(player.method_23317(), player.method_23318() - 0.2, player.method_23321());
        class_2338 stepping = player.method_23312();
        if (sw.method_8320(feet).method_27852(class_2246.field_10588)) return feet;
        if (sw.method_8320(below).method_27852(class_2246.field_10588)) return below;
        if (sw.method_8320(stepping).method_27852(class_2246.field_10588)) return stepping;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 near = feet.method_10069(dx, 0, dz);
                if (sw.method_8320(near).method_27852(class_2246.field_10588)
                        && player.method_5829().method_1014(0.2).method_994(new class_238(near))) {
                    return near;
                }
                class_2338 nearDown = near.method_10074();
                if (sw.method_8320(nearDown).method_27852(class_2246.field_10588)
                        && player.method_5829().method_1014(0.2).method_994(new class_238(nearDown))) {
                    return nearDown;
                }
            }
        }
        return null;
    }

    public static boolean isOnLilyPad(class_1309 player) {
        return getLilyPadPos(player) != null;
    }

    /**
     * Fall immunity lasts exactly as long as the UUID stays in FROG_LEAP_ACTIVE, which onLanded
     * and tickLeap clear.
     */
    public static boolean isImmuneToFall(UUID uuid) {
        return FROG_LEAP_ACTIVE.contains(uuid);
    }

    public static void onLanded(class_1309 player) {
        FROG_LEAP_ACTIVE.remove(player.method_5667());
        JUMP_START_TICK.remove(player.method_5667());
        player.field_6017 = 0.0F;
    }

    /**
     * Launches the entity; a non-null lilyPos also consumes that block unless
     * BuddhistTempleHandler reports it inside a temple, in which case the block stays and only
     * effects play. A consumed block is given back as an item: players receive it in their
     * inventory, or it is dropped when the inventory refuses it, and other entities drop it.
     */
    public static boolean triggerLeap(class_1309 player, class_2338 lilyPos) {
        if (!(player.method_37908() instanceof class_3218 sw)) {
            return false;
        }
        if (lilyPos != null) {
            boolean inTemple = BuddhistTempleHandler.isInsideTemple(sw, lilyPos);
            if (!inTemple) {
                sw.method_20290(2001, lilyPos, class_2248.method_9507(class_2246.field_10588.method_9564()));
                sw.method_8501(lilyPos, class_2246.field_10124.method_9564());
                class_1799 lilyItem = new class_1799(class_1802.field_17524, 1);
                if (player instanceof class_3222 sp) {
                    if (!sp.method_31548().method_7394(lilyItem)) {
                        sp.method_7328(lilyItem, false);
                    }
                } else {
                    player.method_5706(class_1802.field_17524);
                }
            } else {
                sw.method_8396(null, lilyPos, class_3417.field_15237, class_3419.field_15245, 1.0F, 1.4F);
                sw.method_8396(null, lilyPos, class_3417.field_14876, class_3419.field_15248, 0.6F, 1.2F);
                sw.method_14199(class_2398.field_11202,
                                lilyPos.method_10263() + 0.5, lilyPos.method_10264() + 0.1, lilyPos.method_10260() + 0.5,
                                15, 0.3, 0.1, 0.3, 0.1);
                sw.method_14199(class_2398.field_11211,
                                lilyPos.method_10263() + 0.5, lilyPos.method_10264() + 0.2, lilyPos.method_10260() + 0.5,
                                5, 0.3, 0.1, 0.3, 0.0);
            }
        }
        class_243 rot = player.method_5720();
        class_243 horiz = new class_243(rot.field_1352, 0.0, rot.field_1350);
        // When looking almost straight up or down, the horizontal look part is nearly zero and
        // cannot be normalized, so the direction is rebuilt from yaw alone.
        if (horiz.method_1027() < 1.0E-4) {
            float yaw = player.method_36454();
            double rad = Math.toRadians(-yaw);
            horiz = new class_243(Math.sin(rad), 0.0, Math.cos(rad));
        } else {
            horiz = horiz.method_1029();
        }
        double dist = 1.8;
        double heightMult = 1.2;
        // The launch vector has a horizontal length of 1.8 and a fixed upward component of 1.2,
        // whatever the pitch.
        class_243 leapVec = new class_243(horiz.field_1352 * dist, heightMult, horiz.field_1350 * dist);
        player.method_18799(leapVec);
        player.field_6007 = true;
        if (player instanceof class_3222 sp) {
            // Server players are sent a packet built from their own entity over their connection,
            // in addition to field_6007 being set.
            sp.field_13987.method_14364(new class_2743(sp));
        }
        long now = sw.method_8503().method_3780();
        FROG_LEAP_ACTIVE.add(player.method_5667());
        // The start tick is recorded so tickLeap ignores ground contact for LANDING_GRACE_TICKS,
        // since the entity is usually still standing at the moment of launch.
        JUMP_START_TICK.put(player.method_5667(), now);
        player.field_6017 = 0.0F;
        sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_37318, class_3419.field_15248, 1.2F, 1.0F);
        sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14876, class_3419.field_15248, 0.8F, 1.2F);
        sw.method_14199(class_2398.field_11202,
                player.method_23317(), player.method_23318() + 0.1, player.method_23321(),
                25, 0.6, 0.1, 0.6, 0.15);
        sw.method_14199(class_2398.field_11204,
                player.method_23317(), player.method_23318() + 0.2, player.method_23321(),
                15, 0.4, 0.2, 0.4, 0.05);
        sw.method_14199(class_2398.field_47494,
                player.method_23317(), player.method_23318() + 0.3, player.method_23321(),
                2, 0.2, 0.2, 0.2, 0.02);
        return true;
    }

    /**
     * Leapers are found the same way tongue shooters are; missing or dead ones are dropped from
     * both leap maps. A live entity that has passed the grace period and reports method_24828 is
     * landed through onLanded, followed by a sound and particles.
     */
    public static void tickLeap(MinecraftServer server) {
        if (FROG_LEAP_ACTIVE.isEmpty()) return;
        long now = server.method_3780();
        for (UUID uid : List.copyOf(FROG_LEAP_ACTIVE)) {
            class_1309 entity = null;
            class_3222 p = server.method_3760().method_14602(uid);
            if (p == null) {
                for (class_3218 w : server.method_3738()) {
                    var e = w.method_14190(uid);
                    if (e instanceof class_1309 le) { entity = le; break; }
                }
            } else {
                entity = p;
            }
            if (entity == null || !entity.method_5805()) {
                FROG_LEAP_ACTIVE.remove(uid);
                JUMP_START_TICK.remove(uid);
                continue;
            }
            // For example, a leap started at tick 100 is not checked for landing until tick 108.
            long start = JUMP_START_TICK.getOrDefault(uid, now);
            if (now - start < LANDING_GRACE_TICKS) continue;
            if (entity.method_24828()) {
                onLanded(entity);
                if (entity.method_37908() instanceof class_3218 sw) {
                    sw.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                        class_3417.field_15095, class_3419.field_15248, 0.8F, 1.0F);
                    sw.method_14199(class_2398.field_11204,
                        entity.method_23317(), entity.method_23318(), entity.method_23321(), 8, 0.3, 0.1, 0.3, 0.05);
                }
            }
        }
    }
}

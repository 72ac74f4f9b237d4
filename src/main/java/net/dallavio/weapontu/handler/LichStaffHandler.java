/*
 * Runs a charge-based staff weapon that fires ice projectiles, and a passive block-changing effect
 * around players holding it. use() spends one of four per-player charges and spawns an IceBall
 * with a display entity into the shared ICE_BALLS list. When the last charge is spent, it starts
 * the WeaponTuState cooldown. tick() must be called every server tick to move those balls, test
 * collisions and call detonate(), which converts nearby blocks, damages, slows and pushes
 * non-owner living entities, and can launch the owner. Per-player state lives in the CHARGES and
 * NEXT_SHOT maps keyed by UUID, and the charge count is mirrored into each staff stack's custom
 * data.
 */
package net.dallavio.weapontu.handler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * BĂNG CUNG ĐIỆN VIÊM QUỶ — Nhất Chiêu Tán Bách Nhương
 *
 * Chuột phải để bắn tối đa 4 cầu băng (trễ 0.35s giữa các phát).
 * Cầu đi nhanh, trọng lực yếu.
 * Khi chạm khối hoặc mục tiêu, cầu băng phát nổ với bán kính 4 khối,
 * băng hóa địa hình ngay lập tức (ngoại trừ chùa Phật giáo) và gây
 * 4 trái tim sát thương kèm Slowness kéo dài 5 giây.
 * Khi bắn hết 4 charge, vũ khí vào cooldown.
 */
public final class LichStaffHandler {

    /**
     * Shots available per cooldown cycle; it is also the value assumed for any player with no
     * CHARGES entry.
     */
    private static final int MAX_CHARGES = 4;
    /**
     * Minimum gap in server ticks between shots; use() also treats a stored NEXT_SHOT more than
     * this plus 20 ticks ahead as stale.
     */
    private static final int SHOT_DELAY_TICKS = 7; // 0.35s
    /**
     * Used as a true sphere radius (distance squared 16) for damage, and rounded up with Math.ceil
     * for the block sphere in freezeTerrain, so a fractional value would make the two areas
     * differ.
     */
    private static final double BLAST_RADIUS = 4.0;
    /**
     * Counted per tickIceBalls call, so a ball moves at most 100 steps, roughly 250 blocks at the
     * starting speed of 2.5 before gravity bends it down.
     */
    private static final int MAX_FLIGHT_TICKS = 100; // tự biến mất sau 5s
    /**
     * Horizontal half-width of the square that freezeAroundFeet scans: 2 gives a 5 by 5 area.
     */
    private static final int FEET_CHECK_RADIUS = 2;

    /** uuid -> charges còn lại. */
    private static final Map<UUID, Integer> CHARGES = new ConcurrentHashMap<>();

    /** uuid -> tick game được phép bắn phát tiếp theo. */
    private static final Map<UUID, Long> NEXT_SHOT = new ConcurrentHashMap<>();

    /**
     * Unknown players read as fully charged, matching the default used by use().
     */
    public static int getCharges(UUID uid) {
        return CHARGES.getOrDefault(uid, MAX_CHARGES);
    }

    /**
     * Stores the value as given with no clamping; callers should also call
     * updateAllStavesInInventory so the stacks show the same count.
     */
    public static void setCharges(UUID uid, int charges) {
        CHARGES.put(uid, charges);
    }

    /**
     * Writes the charge count into the custom data of every lich staff in the
     * player's inventory so the tooltip reflects the current state.
     */
    public static void updateAllStavesInInventory(class_3222 player, int charges) {
        if (player == null) return;
        boolean changed = false;
        // Walks every inventory slot by index, so staves outside the hands also get the count.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack != null && stack.method_31574(ModItems.LICH_STAFF)) {
                // Any exception on one stack is swallowed, so the remaining slots are still
                // processed.
                try {
                    class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
                    // A missing "WeaponCharges" key reads as -1, which never equals a valid count,
                    // so a staff without the key always gets it written.
                    int currentInNbt = customData.method_57463().method_10545("WeaponCharges") ? customData.method_57463().method_10550("WeaponCharges") : -1;
                    if (currentInNbt != charges) {
                        // Edits a copy of the compound and sets a new custom-data component built
                        // from it, rather than changing the existing component's compound.
                        class_2487 nbt = customData.method_57463().method_10553();
                        nbt.method_10569("WeaponCharges", charges);
                        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
                        changed = true;
                    }
                } catch (Exception ignored) {}
            }
        }
        // The call on player.field_7498 is made only when at least one stack was rewritten, so
        // calls that change nothing send nothing.
        if (changed) {
            player.field_7498.method_7623();
        }
    }

    public static void onPlayerJoin(class_3222 player) {
        if (player == null) return;
        UUID uid = player.method_5667();
        // Drops any stored shot delay so the first shot after joining is not blocked by it.
        NEXT_SHOT.remove(uid);
        // Falls back to tick 0 when the player has no server reference.
        long now = player.method_5682() != null ? player.method_5682().method_3780() : 0L;
        // Charges are rebuilt from the cooldown rather than stored across sessions: 0 while still
        // cooling down, otherwise the full four, with the stacks updated to match.
        if (WeaponTuState.isOnCooldown(player, WeaponKind.LICH_STAFF, now)) {
            CHARGES.put(uid, 0);
            updateAllStavesInInventory(player, 0);
        } else {
            CHARGES.put(uid, MAX_CHARGES);
            updateAllStavesInInventory(player, MAX_CHARGES);
        }
    }

    /** Xoá cooldown & nạp lại 4 charge. */
    public static void reset(class_3222 player) {
        if (player == null) return;
        UUID uid = player.method_5667();
        NEXT_SHOT.remove(uid);
        CHARGES.put(uid, MAX_CHARGES);
        // Passes 0 ticks to the same item-cooldown call that use() makes with the kind's
        // defaultCooldown.
        player.method_7357().method_7906(ModItems.LICH_STAFF, 0);
        updateAllStavesInInventory(player, MAX_CHARGES);
    }

    /** Xóa state của một player để giải phóng bộ nhớ. */
    public static void clearPlayer(UUID uid) {
        // Only the per-player maps are cleared; balls this player already fired stay in ICE_BALLS
        // and still detonate.
        NEXT_SHOT.remove(uid);
        CHARGES.remove(uid);
    }

    /** Xóa TẤT CẢ state của server, kể cả các cầu băng đang bay. */
    public static void clearServerState() {
        // Display entities are removed before the list is cleared, because after that nothing in
        // this class would move or remove them.
        for (IceBall ball : ICE_BALLS) {
            if (ball.display != null && !ball.display.method_31481()) {
                ball.display.method_31472();
            }
        }
        ICE_BALLS.clear();
        NEXT_SHOT.clear();
        CHARGES.clear();
    }

    /** Một cầu băng đang bay. */
    public static class IceBall {
        /**
         * Current centre in world coordinates, advanced by velocity each tick the ball keeps
         * flying.
         */
        public class_243 pos;
        /**
         * Blocks per tick; its y part loses 0.015 after every move.
         */
        public class_243 velocity;
        /**
         * Compared with entity UUIDs to exempt the caster, and resolved to an entity again at each
         * hit, so the owner can be offline or in another world by then.
         */
        public UUID owner;
        public class_3218 world;
        public int ticksLived;
        public boolean selfSlam; // Whether owner gets bounced upon explosion
        /**
         * Visual-only entity kept in step with pos; removed on expiry, on detonation or by
         * clearServerState.
         */
        public class_8113.class_8122 display;

        /**
         * selfSlam and display keep their defaults here; use() fills them in after construction.
         */
        public IceBall(class_3218 world, class_243 pos, class_243 velocity, UUID owner) {
            this.world = world;
            this.pos = pos;
            this.velocity = velocity;
            this.owner = owner;
            this.ticksLived = 0;
        }
    }

    /**
     * Shared across all players and worlds. A copy-on-write list gives tickIceBalls a snapshot
     * iterator, so it can call ICE_BALLS.remove on the current ball without disturbing the loop
     * (that iterator's own remove is unsupported), and additions made during a tick do not affect
     * the current pass.
     */
    public static final List<IceBall> ICE_BALLS = new CopyOnWriteArrayList<>();

    private LichStaffHandler() {}

    /**
     * Server players are checked through the player overload of isOnCooldown, other living
     * entities through the UUID overload; a cooling-down user fires nothing and changes no state.
     */
    public static void use(class_1309 player, long now) {
        UUID uid = player.method_5667();
        if (player instanceof class_3222 sp) {
            if (WeaponTuState.isOnCooldown(sp, WeaponKind.LICH_STAFF, now)) {
                return;
            }
        } else {
            if (WeaponTuState.isOnCooldown(uid, WeaponKind.LICH_STAFF, now)) {
                return;
            }
        }

        long nextShot = NEXT_SHOT.getOrDefault(uid, 0L);
        // Reset NEXT_SHOT if it's suspiciously far in the future (more than the shot delay + 20 ticks).
        if (nextShot > now + SHOT_DELAY_TICKS + 20L) {
            // Example: with now 100 the limit is 127, so a stored 130 is dropped and the shot goes
            // ahead at once, while a stored 105 falls to the next branch and blocks shots until
            // tick 105.
            NEXT_SHOT.remove(uid);
        } else if (now < nextShot) {
            return;
        }

        int charges = CHARGES.getOrDefault(uid, MAX_CHARGES);
        // Users still cooling down returned above, so zero charges here mean the cooldown has
        // passed, and the count is refilled to four before firing.
        if (charges <= 0) {
            charges = MAX_CHARGES;
            CHARGES.put(uid, charges);
        }

        class_3218 world = (class_3218) player.method_37908();
        // Normalized so the spawn offset and speed depend only on the multipliers 1.0 and 2.5.
        class_243 look = player.method_5720().method_1029();

        // Spawn slightly in front of the player's eyes
        double px = player.method_23317() + look.field_1352 * 1.0;
        double py = player.method_23320() + look.field_1351 * 1.0;
        double pz = player.method_23321() + look.field_1350 * 1.0;

        // Fly speed: 2.5 blocks per tick
        class_243 velocity = look.method_1021(2.5);

        IceBall ball = new IceBall(world, new class_243(px, py, pz), velocity, uid);
        // Looking steeply down (look y below -0.6, about 37 degrees under the horizon) marks the
        // ball so its explosion launches the caster; the flag is fixed at firing time.
        ball.selfSlam = look.field_1351 < -0.6;

        // Use an item display entity to show the ice item
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_23327(px, py, pz);
        display.method_48897(new class_1799(ModItems.ICE_CASTLE_DOMAIN));
        display.method_48847(class_8113.class_8114.field_42409);
        // Scale the item down to 0.85
        display.method_48849(new class_4590(
            new Vector3f(0f, 0f, 0f),
            new Quaternionf(),
            new Vector3f(0.85f, 0.85f, 0.85f),
            new Quaternionf()
        ));
        display.method_5780("lich_ice_projectile");
        world.method_8649(display);
        // Must be set before the ball is listed, so tickIceBalls can move and remove the display.
        ball.display = display;

        ICE_BALLS.add(ball);

        // Sound cast
        world.method_8396(null, player.method_24515(), class_3417.field_14745, class_3419.field_15248, 1.0f, 0.8f);
        world.method_8396(null, player.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15248, 1.0f, 1.2f);

        // With four charges the shots can land at ticks 0, 7, 14 and 21 at the earliest.
        NEXT_SHOT.put(uid, now + SHOT_DELAY_TICKS);

        charges--;
        // On the last charge the count is stored as 0 and the WeaponTuState cooldown starts from
        // now. Server players also get the item cooldown of defaultCooldown, updated stacks and a
        // message; other entities only get the WeaponTuState cooldown.
        if (charges <= 0) {
            CHARGES.put(uid, 0);
            WeaponTuState.setCooldown(uid, WeaponKind.LICH_STAFF, now);
            if (player instanceof class_3222 sp) {
                sp.method_7357().method_7906(ModItems.LICH_STAFF, WeaponKind.LICH_STAFF.defaultCooldown);
                updateAllStavesInInventory(sp, 0);
                sp.method_7353(class_2561.method_43471("message.weapontu.lichstaffhandler.104"), true);
            }
        } else {
            // Example: a fresh player at 4 fires, 3 is stored and the message receives 3 and 4 as
            // arguments.
            CHARGES.put(uid, charges);
            if (player instanceof class_3222 sp) {
                updateAllStavesInInventory(sp, charges);
                sp.method_7353(class_2561.method_43469("message.weapontu.lich.charges", charges, MAX_CHARGES), true);
            }
        }
    }

    /** Gọi mỗi tick server: bay + phát hiện va chạm. */
    public static void tick(MinecraftServer server) {
        // Balls advance every tick, independent of the even-tick check that throttles the block
        // changes under players.
        tickIceBalls();
        // Throttled: frost-walker effect runs every 2 ticks.
        if (server.method_3780() % 2 == 0) {
            tickFrostFeet(server);
        }
    }

    private static void tickIceBalls() {
        Iterator<IceBall> it = ICE_BALLS.iterator();
        while (it.hasNext()) {
            IceBall ball = it.next();
            ball.ticksLived++;
            // Expiry is tested before moving, so a ball makes at most MAX_FLIGHT_TICKS moves and
            // then vanishes without exploding.
            if (ball.ticksLived > MAX_FLIGHT_TICKS) {
                if (ball.display != null) ball.display.method_31472();
                ICE_BALLS.remove(ball);
                continue;
            }

            // Next position
            class_243 nextPos = ball.pos.method_1019(ball.velocity);

            // Trail particles
            ball.world.method_14199(class_2398.field_11230,
                ball.pos.field_1352, ball.pos.field_1351, ball.pos.field_1350,
                2, 0.1, 0.1, 0.1, 0.05);
            ball.world.method_14199(class_2398.field_28013,
                ball.pos.field_1352, ball.pos.field_1351, ball.pos.field_1350,
                3, 0.2, 0.2, 0.2, 0.01);

            // Check block collision: solid, fluid-free blocks stop the ball
            class_243 blockHitPos = null;
            int steps = Math.max(1, (int) Math.ceil(ball.velocity.method_1033() * 4.0));
            // Points along the path from pos to nextPos are tested in order. The ball explodes at
            // the first one whose block fails method_26215, has an empty fluid state and has a
            // non-empty shape from method_26220, so fluid-filled and shapeless blocks let it pass.
            for (int s = 1; s <= steps && blockHitPos == null; s++) {
                class_243 p = ball.pos.method_1019(ball.velocity.method_1021((double) s / steps));
                class_2338 bPos = class_2338.method_49638(p);
                class_2680 state = ball.world.method_8320(bPos);
                if (!state.method_26215() && state.method_26227().method_15769() &&
                    !state.method_26220(ball.world, bPos).method_1110()) {
                    blockHitPos = p;
                }
            }
            if (blockHitPos != null) {

                if (ball.display != null) ball.display.method_31472();
                // The explosion centre is the first colliding point, inside the struck block.
                detonate(ball, blockHitPos, null);
                ICE_BALLS.remove(ball);
                continue;
            }

            // Check mob collision along the path
            boolean hit = false;
            // The box swept from pos to nextPos, grown by half a block; any living, non-owner,
            // non-excluded entity whose grown bounding box the path crosses detonates the ball.
            class_238 hitbox = new class_238(ball.pos, nextPos).method_1014(0.5);

            for (class_1309 target : ball.world.method_8390(
                    class_1309.class, hitbox, e -> e.method_5805()
                        && e.method_5829().method_1014(0.5).method_992(ball.pos, nextPos).isPresent())) {
                if (target.method_5667().equals(ball.owner)) continue;
                // The owner is resolved for each candidate, first through the online player list,
                // then by UUID in every world. If none is found, the exclusion check below is
                // skipped and any other target detonates the ball.
                class_1309 ownerEntity = (class_1309) ball.world.method_8503().method_3760().method_14602(ball.owner);
                if (ownerEntity == null) {
                    for (class_3218 w : ball.world.method_8503().method_3738()) {
                        class_1297 e = w.method_14190(ball.owner);
                        if (e instanceof class_1309 le) {
                            ownerEntity = le;
                            break;
                        }
                    }
                }
                // Targets that method_5722 accepts against the owner are flown past, not hit.
                if (ownerEntity != null && target.method_5722(ownerEntity)) continue;

                // Direct hit!
                if (ball.display != null) ball.display.method_31472();
                detonate(ball, nextPos, target);
                hit = true;
                break;
            }

            // A block hit or an entity hit ends the ball this tick; only when neither happened
            // does it move.
            if (hit) {
                ICE_BALLS.remove(ball);
                continue;
            }

            // Move position
            ball.pos = nextPos;
            if (ball.display != null) {
                ball.display.method_23327(nextPos.field_1352, nextPos.field_1351, nextPos.field_1350);
            }
            // Gravity is applied after moving, so each step uses the velocity from before this
            // tick's pull; after 10 steps the y speed has dropped by 0.15.
            ball.velocity = ball.velocity.method_1023(0.0, 0.015, 0.0); // Slight gravity
        }
    }

    private static void detonate(IceBall ball, class_243 center, class_1309 directTarget) {
        if (ball.display != null && !ball.display.method_31481()) {
            ball.display.method_31472();
        }

        class_3218 world = ball.world;
        // Same lookup as in tickIceBalls; a null owner switches to the generic damage source and
        // disables both the exclusion check and self-slam.
        class_1309 ownerEntity = (class_1309) world.method_8503().method_3760().method_14602(ball.owner);
        if (ownerEntity == null) {
            for (class_3218 w : world.method_8503().method_3738()) {
                class_1297 e = w.method_14190(ball.owner);
                if (e instanceof class_1309 le) {
                    ownerEntity = le;
                    break;
                }
            }
        }

        // Block position holding the centre; used for the sounds and as the middle of
        // freezeTerrain's sphere.
        class_2338 centerPos = class_2338.method_49638(center);

        // Spectacular icy visual explosion
        world.method_14199(class_2398.field_28013,
            center.field_1352, center.field_1351, center.field_1350,
            60, 1.5, 1.5, 1.5, 0.12);
        world.method_14199(class_2398.field_11230,
            center.field_1352, center.field_1351, center.field_1350,
            35, 1.2, 1.2, 1.2, 0.2);
        world.method_14199(class_2398.field_11236,
            center.field_1352, center.field_1351, center.field_1350, 1, 0.0, 0.0, 0.0, 0.0);

        // Sound
        world.method_8396(null, centerPos, class_3417.field_15152.comp_349(), class_3419.field_15248, 1.2f, 1.3f);
        world.method_8396(null, centerPos, class_3417.field_15081, class_3419.field_15248, 1.0f, 0.6f);

        // Freeze terrain in a radius of 4 blocks
        freezeTerrain(world, centerPos);

        // Damage and Slowness
        class_238 blast = new class_238(
            center.field_1352 - BLAST_RADIUS, center.field_1351 - BLAST_RADIUS, center.field_1350 - BLAST_RADIUS,
            center.field_1352 + BLAST_RADIUS, center.field_1351 + BLAST_RADIUS, center.field_1350 + BLAST_RADIUS
        );

        // The entity query box is a cube; this squared distance trims it to a sphere. Example: an
        // entity 3 blocks off on every axis is inside the box, but its distSq of 27 exceeds 16, so
        // it is skipped.
        double radiusSquared = BLAST_RADIUS * BLAST_RADIUS;

        for (class_1309 target : world.method_8390(
                class_1309.class, blast, class_1309::method_5805)) {

            double distSq = target.method_19538().method_1025(center);
            if (distSq <= radiusSquared) {
                boolean isOwner = target.method_5667().equals(ball.owner);

                // An owner inside the sphere is never damaged, slowed or pushed; the launch
                // happens only if the shot was flagged selfSlam and the owner stands within 4
                // blocks of the centre.
                if (isOwner) {
                    if (ball.selfSlam && ownerEntity != null) {
                        // Launch the caster forward and upwards
                        applySelfSlam(ownerEntity);
                    }
                    continue; // Never freeze or damage owner
                }

                // Avoid friendlies
                if (ownerEntity != null && target.method_5722(ownerEntity)) continue;

                // Damage (4 full hearts = 8 damage)
                if (ownerEntity != null) {
                    // Three sources, always 8 damage: server-player owners go through
                    // WeaponTuState.damageWithNotify with a source built from that player, other
                    // living owners use method_48812, and with no owner method_48831 is used.
                    if (ownerEntity instanceof class_3222 sp) {
                        WeaponTuState.damageWithNotify(target, world.method_48963().method_48815(sp, sp), 8f, sp);
                    } else {
                        target.method_5643(world.method_48963().method_48812(ownerEntity), 8f);
                    }
                } else {
                    target.method_5643(world.method_48963().method_48831(), 8f);
                }

                // Slowness effect for 5 seconds (100 ticks)
                target.method_6092(new class_1293(
                    class_1294.field_5909, 100, 0, false, true, true));

                // Freeze ticks
                target.method_32317(140);

                // Push the target away from the explosion
                applyIceKnockback(target, center, ball.velocity);
            }
        }
    }

    /**
     * Pushes the target horizontally away from the explosion center and lifts
     * it up. If the target stands right at the center, the projectile's travel
     * direction is used instead.
     */
    private static void applyIceKnockback(class_1309 target,
            class_243 center, class_243 projVelocity) {
        // Horizontal knockback direction away from explosion center
        double dx = target.method_23317() - center.field_1352;
        // Example: a target 3 blocks along x and 4 along z gives horizDist 5 and direction (0.6,
        // 0.8), so the push is 0.84 and 1.12 horizontally with 0.85 up.
        double dz = target.method_23321() - center.field_1350;
        double horizDist = Math.sqrt(dx * dx + dz * dz);
        double nx, nz;
        // Below 1e-4 the division is avoided and the projectile direction is used; a nearly
        // vertical velocity gives small x and z, so the push is then mostly upward.
        if (horizDist > 1e-4) {
            nx = dx / horizDist;
            nz = dz / horizDist;
        } else {
            // Target is at center — derive direction from projectile velocity
            class_243 nVel = projVelocity.method_1029();
            nx = nVel.field_1352;
            nz = nVel.field_1350;
        }
        // Horizontal push plus upward lift
        target.method_5762(nx * 1.4, 0.85, nz * 1.4);
        // Set after changing motion, as applySelfSlam also does.
        target.field_6037 = true;
    }

    private static void applySelfSlam(class_1309 owner) {
        // Yaw direction in Minecraft: Vec3d(-sin(yaw), -sin(pitch), cos(yaw))
        // For horizontal direction: Vec3d(-sin(yaw), 0, cos(yaw))
        float yaw = owner.method_36454();
        // 0.017453292 is pi over 180, converting yaw from degrees to radians.
        float yawRad = yaw * 0.017453292f;
        double hx = -Math.sin(yawRad);
        // Example: yaw 0 gives the direction (0, 1), and yaw 90 gives (-1, 0).
        double hz = Math.cos(yawRad);
        // Launch forward along the facing direction + lift up
        owner.method_18800(hx * 2.5, 0.85, hz * 2.5);
        owner.field_6037 = true;
        owner.method_37908().method_8396(null, owner.method_24515(),
            class_3417.field_49049.comp_349(),
            class_3419.field_15248, 1.5f, 1.4f);
    }

    private static void freezeTerrain(class_3218 world, class_2338 center) {
        // Math.ceil of 4.0 is 4, so the loops visit a 9 by 9 by 9 cube (729 offsets) and keep
        // those with squared length at most 16.
        int radius = (int) Math.ceil(BLAST_RADIUS);
        int radiusSquared = radius * radius;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz <= radiusSquared) {
                        class_2338 blockPos = center.method_10069(dx, dy, dz);
                        class_2680 state = world.method_8320(blockPos);

                        // States accepted by method_26215 and positions inside a temple area are
                        // skipped before any block-type test.
                        if (!state.method_26215() && !BuddhistTempleHandler.isInsideTemple(world, blockPos)) {
                            // Safety: don't replace special terrain
                            if (state.method_27852(class_2246.field_10540) ||
                                state.method_27852(class_2246.field_9987) ||
                                state.method_27852(class_2246.field_10295) ||
                                state.method_27852(class_2246.field_10225) ||
                                state.method_27852(class_2246.field_10384) ||
                                state.method_27852(class_2246.field_10110)) {
                                // The six excluded types include the block placed below and the
                                // block freezeAroundFeet places, so blocks converted earlier are
                                // not rewritten.
                                continue;
                            }

                            // Perform block change with flags = 3 (block update + notify clients)
                            world.method_8652(blockPos, class_2246.field_10295.method_9564(), 3);
                        }
                    }
                }
            }
        }
    }

    // --- FROST WALKER EFFECT ---
    private static void tickFrostFeet(MinecraftServer server) {
        // Covers every player in every world, on even ticks only.
        for (class_3218 world : server.method_3738()) {
            for (class_3222 player : world.method_18456()) {
                if (!holdsLichStaff(player)) continue;
                // Spectators holding the staff leave blocks unchanged.
                if (player.method_7325()) continue; // skip spectators

                class_2338 currentBase = player.method_24515();
                freezeAroundFeet(world, currentBase);

                // Predict the position ~6 ticks (0.3s) ahead based on velocity to supplement freezing path
                class_243 vel = player.method_18798();
                // Compares squared speed: 0.0004 is 0.02 squared, and this includes vertical speed
                // although the prediction uses only x and z.
                if (vel.method_37268() > 0.0004) { // speed > 0.02
                    // Example: a horizontal speed of 0.3 blocks per tick puts the predicted point
                    // 1.8 blocks ahead.
                    class_243 predicted = player.method_19538().method_1031(vel.field_1352 * 6.0, 0.0, vel.field_1350 * 6.0);
                    class_2338 predictedBase = class_2338.method_49638(predicted);
                    // Skipping the same block avoids scanning the same 50 positions twice.
                    if (!predictedBase.equals(currentBase)) {
                        freezeAroundFeet(world, predictedBase);
                    }
                }
            }
        }
    }

    private static void freezeAroundFeet(class_3218 world, class_2338 base) {
        for (int dx = -FEET_CHECK_RADIUS; dx <= FEET_CHECK_RADIUS; dx++) {
            // Two layers, base and the one below it, so 5 by 5 by 2 = 50 positions per call.
            for (int dy = -1; dy <= 0; dy++) {
                for (int dz = -FEET_CHECK_RADIUS; dz <= FEET_CHECK_RADIUS; dz++) {
                    class_2338 target = base.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(target);
                    // Only states whose block is class_2246.field_10382 are replaced with the
                    // default state of class_2246.field_10110, using method_8501 without a flags
                    // argument.
                    if (state.method_26204() == class_2246.field_10382) {
                        if (!BuddhistTempleHandler.isInsideTemple(world, target)) {
                            world.method_8501(target, class_2246.field_10110.method_9564());
                        }
                    }
                }
            }
        }
    }

    /**
     * Either the main hand or the off hand counts.
     */
    private static boolean holdsLichStaff(class_3222 p) {
        return p.method_6047().method_7909() == ModItems.LICH_STAFF
            || p.method_6079().method_7909() == ModItems.LICH_STAFF;
    }

    /**
     * Đánh cận chiến: đóng băng 5s + Slowness 3s + particle quanh mục tiêu.
     */
    public static void onMeleeHit(class_3222 player,
                                   class_1309 target) {
        // Targets that TeamHandler reports as allies get nothing.
        if (TeamHandler.areAllies(player.method_5667(), target.method_5667())) return;
        // Unlike detonate, this path does no damage or knockback, gives 100 freeze ticks instead
        // of 140, and gives 60 ticks of slowness.
        target.method_32317(100);
        target.method_6092(new class_1293(
            class_1294.field_5909, 60, 0, false, true, true));
        // Particles are spawned only when the player's world is a server world.
        if (player.method_37908() instanceof class_3218 sw) {
            sw.method_14199(class_2398.field_28013,
                target.method_23317(), target.method_23323(0.5), target.method_23321(),
                12, 0.3, 0.4, 0.3, 0.02);
        }
    }
}

/*
 * Throws the held AIGLOS item as a projectile that the server simulates itself, shown in the world
 * by a display entity carrying a copy of the item. use checks the cooldown and that no throw is
 * already in flight, takes the item from the main hand, spawns the display and records a
 * SpearState under the thrower's UUID in SPEARS. tick moves every tracked spear with drag and
 * gravity each tick. A spear ends on a solid block, a living target or timeout, where it applies
 * blast damage and knockback, returns the item and starts the cooldown. If the owner cannot be
 * found or is dead, the item is dropped instead; every 100 ticks, tagged displays that no spear
 * references are discarded.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

public final class AiglosHandler {
    /**
     * Holds at most one in-flight spear per thrower UUID; use refuses a second throw while an
     * entry exists, and only tick removes entries, on impact or when the owner is lost.
     */
    public static final Map<UUID, SpearState> SPEARS = new ConcurrentHashMap<>();
    /**
     * tick increments ticks before comparing, so a spear that hits nothing ends on its 81st step,
     * when ticks becomes 81.
     */
    private static final int MAX_FLY_TICKS = 80; // ~4s
    /**
     * The unit look vector is scaled by this, so a throw starts at 3.5 blocks per tick before
     * drag.
     */
    private static final double SPEAR_SPEED = 3.5;

    private AiglosHandler() {}

    /**
     * Mutable per-throw record: tick rewrites pos and velocity every step, storedItem is what gets
     * returned or dropped, and display is the entity that is moved and finally discarded.
     */
    public static class SpearState {
        public class_243 pos;
        public class_243 velocity;
        public int ticks;
        public class_1799 storedItem;
        public class_8113.class_8122 display;

        SpearState(class_243 pos, class_243 vel, class_1799 storedItem, class_8113.class_8122 display) {
            this.pos = pos;
            this.velocity = vel;
            this.ticks = 0;
            this.storedItem = storedItem;
            this.display = display;
        }
    }


    /**
     * Derives leapForward from the shadow_clone_decoy tag and delegates to the three-argument
     * form.
     */
    public static void use(class_1309 user, long now) {
        use(user, now, user.method_5752().contains("shadow_clone_decoy"));
    }

    public static void use(class_1309 user, long now, boolean leapForward) {
        if (user.method_5752().contains("shadow_clone_decoy")) {
            return;
        }
        // Players decrement their held stack and use the player cooldown overload; other living
        // entities have the main-hand slot set to empty and use the UUID overload.
        if (user instanceof class_3222 player) {
            if (WeaponTuState.isOnCooldown(player, WeaponKind.AIGLOS, now)) return;
            UUID uid = player.method_5667();
            if (SPEARS.containsKey(uid)) return; // Already thrown

            class_1799 stack = player.method_6047();
            if (!stack.method_31574(ModItems.AIGLOS)) return;
            // The copy is taken before the decrement, so the stored item survives even when the
            // held stack drops to zero.
            class_1799 stored = stack.method_7972();
            stack.method_7934(1); // Remove from hand

            // A leap throws straight down at (0, -3.5, 0); that vertical speed later passes the y
            // < -0.6 test in tick, so the owner is launched forward on impact.
            class_243 look = leapForward ? new class_243(0.0, -1.0, 0.0) : player.method_5828(1.0f);
            class_243 startPos = player.method_33571();
            class_243 vel = look.method_1021(SPEAR_SPEED);

            // The display gets its own copy so it never shares a stack with storedItem, and the
            // aiglos_display tag lets the periodic sweep in tick find displays left without a
            // spear.
            class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456,
                    player.method_51469());
            display.method_48897(stored.method_7972());
            display.method_33574(startPos);
            display.method_5780("aiglos_display");
            player.method_51469().method_8649(display);

            // From this point tick owns the spear until it lands or its owner is lost.
            SPEARS.put(uid, new SpearState(startPos, vel, stored, display));

            player.method_51469().method_8396(null, player.method_24515(),
            class_3417.field_15001.comp_349(),
            class_3419.field_15248,
            1.0f, 1.0f);
        } else {
            if (WeaponTuState.isOnCooldown(user.method_5667(), WeaponKind.AIGLOS, now)) {
                return;
            }
            UUID uid = user.method_5667();
            if (SPEARS.containsKey(uid)) {
                return;
            }

            class_1799 stack = user.method_6047();
            if (!stack.method_31574(ModItems.AIGLOS)) {
                return;
            }
            class_1799 stored = stack.method_7972();
            // The whole main-hand stack is cleared here, and all of it is kept in stored.
            user.method_5673(class_1304.field_6173, class_1799.field_8037);

            class_243 look = leapForward || user.method_5752().contains("shadow_clone_decoy")
                    ? new class_243(0.0, -1.0, 0.0)
                    : user.method_5828(1.0F);
            class_243 startPos = user.method_33571();
            class_243 vel = look.method_1021(SPEAR_SPEED);

            // The cast requires the user to be in a server world.
            class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, (class_3218) user.method_37908());
            display.method_48897(stored.method_7972());
            display.method_33574(startPos);
            display.method_5780("aiglos_display");
            user.method_37908().method_8649(display);

            SPEARS.put(uid, new SpearState(startPos, vel, stored, display));
            user.method_37908().method_8396(null, user.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15251, 1.0f, 1.0f);
        }
    }

    /**
     * Expected once per server tick; the server tick count serves both as the sweep timer and as
     * the cooldown timestamp.
     */
    public static void tick(MinecraftServer server) {
        long now = server.method_3780();
        if (now % 100 == 0) {
            // Remove spear displays that no longer belong to a tracked spear
            for (class_3218 sw : server.method_3738()) {
                // Searches a very large box around the origin for tagged displays in every world.
                for (class_8113.class_8122 d : sw.method_8390(class_8113.class_8122.class,
                        class_238.method_30048(class_243.field_1353, 100000, 100000, 100000),
                        e -> e.method_5752().contains("aiglos_display"))) {
                    // Ownership is by identity against each tracked spear's display, a linear scan
                    // per display.
                    boolean owned = false;
                    for (SpearState s : SPEARS.values()) {
                        if (s.display == d) {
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
        // Iterates a snapshot because entries are removed inside the loop and use may add entries
        // meanwhile.
        for (UUID uid : List.copyOf(SPEARS.keySet())) {
        SpearState spear = SPEARS.get(uid);
        if (spear == null) continue;

        // Player lookup comes first; otherwise every world is searched for a living entity with
        // that UUID, which also sets world.
        class_1309 owner = server.method_3760()
        .method_14602(uid);
        class_3218 world = null;
        if (owner == null) {
        for (class_3218 sw : server.method_3738()) {
        class_1297 e = sw.method_14190(uid);
        if (e instanceof class_1309 le) {
        owner = le;
        world = sw;
        break;
        }
        }
        } else {
        world = (class_3218) owner.method_37908();
        }

            // Owner logged out, missing or dead: the item drops at the spear's last position and
            // no cooldown is set.
            if (owner == null || !owner.method_5805()) {
                dropSpear(server, uid, spear.pos, spear.storedItem, spear.display);
                if (spear.display != null) {
                    spear.display.method_31472();
                }
                SPEARS.remove(uid);
                continue;
            }
            // The spear flies in its display's world, which the owner may have left.
            if (spear.display != null) world = (class_3218) spear.display.method_37908();
            spear.ticks++;
            // Drag then gravity: a level throw of (0, 0, 3.5) becomes (0, -0.02, 3.465) after one
            // step.
            spear.velocity = spear.velocity.method_1021(0.99).method_1023(0, 0.02, 0);

            class_243 newPos = spear.pos;
            boolean hit = false;

            // Points every quarter block along the step are tested in order; newPos stops at the
            // first one inside a block, else at the end of the step.
            class_2680 blockState = null;
            int steps = Math.max(1, (int) Math.ceil(spear.velocity.method_1033() * 4.0));
            for (int s = 1; s <= steps; s++) {
                newPos = spear.pos.method_1019(spear.velocity.method_1021((double) s / steps));
                blockState = world.method_8320(class_2338.method_49638(newPos));
                if (!blockState.method_26215() && !blockState.method_51176()) break;
            }
            if (!blockState.method_26215() && !blockState.method_51176()) {
                hit = true;
            } else {
                // Targets are living entities whose bounding box, grown by 0.5, the step crosses,
                // excluding the owner and any entity for which method_5722 with the owner is true.
                final class_243 to = newPos;
                class_238 hitBox = new class_238(spear.pos, to).method_1014(0.5);
                class_1309 finalOwner = owner;
                List<class_1309> entities = world.method_8390(class_1309.class, hitBox,
                    e -> e != finalOwner && e.method_5805() && !e.method_5722(finalOwner)
                        && e.method_5829().method_1014(0.5).method_992(spear.pos, to).isPresent());
                if (!entities.isEmpty()) {
                    hit = true;
                }
            }

            // A timeout counts as a hit, so the blast still happens at the final position.
            if (spear.ticks > MAX_FLY_TICKS) hit = true;

            if (hit) {
                if (spear.display != null) {
                    spear.display.method_31472();
                }
                // Impact Effects
                world.method_14199(class_2398.field_11236, newPos.field_1352, newPos.field_1351, newPos.field_1350, 1,
                        0, 0, 0, 0);
                world.method_14199(class_2398.field_17430, newPos.field_1352, newPos.field_1351, newPos.field_1350, 10,
                        0.5, 0.5, 0.5, 0.05);
                world.method_8396(null, class_2338.method_49638(newPos), class_3417.field_15152.comp_349(),
                                class_3419.field_15248, 1.0f, 1.0f);

                // Block Break / Crater Center
                class_2338 hitBlockPos = class_2338.method_49638(newPos);
                class_2680 hitState = world.method_8320(hitBlockPos);
                // Only non-air blocks whose value from method_26214 lies between 0 and 50
                // inclusive are broken, with drops credited to the owner; negative values are
                // never broken.
                if (!hitState.method_26215() && hitState.method_26214(world, hitBlockPos) >= 0
                        && hitState.method_26214(world, hitBlockPos) <= 50) {
                    world.method_8651(hitBlockPos, true, owner);
                }

                // Destruction and Knockback
                class_238 blastBox = new class_238(newPos.field_1352 - 3.0, newPos.field_1351 - 3.0, newPos.field_1350 - 3.0,
                                       newPos.field_1352 + 3.0, newPos.field_1351 + 3.0, newPos.field_1350 + 3.0);
                List<class_1309> hiteds = world.method_8390(class_1309.class, blastBox,
                            e -> e.method_5805());
                for (class_1309 e : hiteds) {
                    // The owner is pushed but never damaged; other entities are skipped when
                    // method_5722 with the owner is true.
                    if (e == owner || !e.method_5722(owner)) {
                        // Damage
                        if (e != owner) {
                            if (owner instanceof class_3222 player) {
                                // Each hit entity takes 6 damage: players attack through
                                // damageWithNotify, other owners through a mob attack source.
                                WeaponTuState.damageWithNotify(e,
                                        world.method_48963().method_48802(player),
                                        6.0f,
                                        player);
                            } else {
                                e.method_5643(world.method_48963().method_48812(owner), 6.0f);
                            }
                        }

                        // High Fly Push
                        class_243 dir = e.method_19538().method_1020(newPos).method_1029();
                        // A steep downward strike launches the owner forward along their facing
                        if (spear.velocity.field_1351 < -0.6 && e == owner) {
                            // 0.017453292 converts degrees to radians; yaw 0 gives (hx, hz) = (0,
                            // 1), so the owner moves at 2.5 along that heading and 0.55 upward.
                            float yaw = owner.method_36454();
                            float radians = yaw * 0.017453292F;
                            double hx = -Math.sin(radians);
                            double hz = Math.cos(radians);
                            e.method_18800(hx * 2.5, 0.55, hz * 2.5);
                        } else {
                            // Others are pushed away from the impact point at 1.2 times the
                            // horizontal part of the unit direction, plus 0.4 upward.
                            e.method_18800(dir.field_1352 * 1.2, 0.4, dir.field_1350 * 1.2);
                        }
                        // Flags the new velocity so it is sent to clients.
                        e.field_6037 = true;
                    }
                }

                // The item is returned before the entry is removed, and the cooldown starts at
                // impact, not at the throw.
                returnSpear(owner, spear.storedItem, now);
                SPEARS.remove(uid);
            } else {
                spear.pos = newPos;
                if (spear.display != null) {
                    // Update Display Transform
                    spear.display.method_33574(newPos);
                    // Yaw is atan2(z, x) minus 90 degrees, so velocity (0, 0, 3.5) gives yaw 0;
                    // pitch is the negated elevation angle, so a falling spear gets positive
                    // pitch.
                    float yaw = (float) Math.toDegrees(Math.atan2(spear.velocity.field_1350, spear.velocity.field_1352)) - 90f;
                    float horizontalDistance = (float) Math.sqrt(spear.velocity.field_1352 * spear.velocity.field_1352
                            + spear.velocity.field_1350 * spear.velocity.field_1350);
                    float pitch = (float) -Math.toDegrees(
                            Math.atan2(spear.velocity.field_1351, horizontalDistance));

                    spear.display.method_36456(yaw);
                    spear.display.method_36457(pitch);
                }
                // Flight Particles
                world.method_14199(class_2398.field_11207, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.05,
                        0.05, 0.05, 0.01);
                world.method_14199(class_2398.field_28013, newPos.field_1352, newPos.field_1351, newPos.field_1350,
                        2, 0.1, 0.1, 0.1, 0.02);
            }
        }
    }


    /**
     * Players get the item in their inventory, or dropped at their feet when it does not fit;
     * other entities have it placed in the main hand, replacing whatever is there.
     */
    private static void returnSpear(class_1309 owner, class_1799 stack, long now) {
        if (owner instanceof class_3222 player) {
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
        } else {
            owner.method_5673(class_1304.field_6173, stack);
        }
        owner.method_37908().method_8396(null, owner.method_24515(), class_3417.field_14698, class_3419.field_15248, 1.0f, 1.0f);
        WeaponTuState.setCooldown(owner.method_5667(), WeaponKind.AIGLOS, now);
    }

    /**
     * The spear drops at pos in its display's world, or in the overworld without a display; with
     * no such world, nothing is spawned.
     */
    private static void dropSpear(MinecraftServer server, UUID uid, class_243 pos, class_1799 stack, class_8113.class_8122 display) {
        // Spawns the stored spear as an item in the display's world, else in the overworld
        for (class_3218 sw : server.method_3738()) {
            if (display != null ? sw == display.method_37908() : sw.method_27983() == class_1937.field_25179) {
                class_1542 item = new class_1542(sw,
                        pos.field_1352, pos.field_1351, pos.field_1350, stack);
                sw.method_8649(item);
                break;
            }
        }
    }
}

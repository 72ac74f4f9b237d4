/*
 * Runs the life of armadillo bombs in static maps keyed by UUID, with ACTIVE_BOMBS shared by every
 * entry point. Mobs fire through shoot, which counts their burst and arms all their bombs when it
 * completes. For players, tick replaces fresh arrows they own with bombs while they hold the
 * weapon, counts the burst and recharges the weapon. Each tick then looks up every tracked bomb
 * across all worlds, sticks or stops it on first contact, and counts armed bombs down to explode;
 * onLeftClick arms a player's bombs.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9069;
import net.minecraft.class_9278;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Armadillo Detonator (Trọng Pháo Mục Tưởng):
 * - Fires armadillo bombs; a burst is 3 shots, after which the weapon goes on cooldown.
 * - If enchanted with Multishot, fires 1 + (2 * level) bombs per shot.
 * - Bombs stick to an enemy they land on, or stop once they hit the ground or a wall.
 * - Bombs detonate on the owner's left click (mobs detonate theirs after a full burst),
 *   exploding with power 2.0 after a 30-tick countdown and dealing up to 7 damage.
 */
public final class ArmadilloDetonatorHandler {

    // State: bomb.getUUID() -> ArmadilloState
    private static class ArmadilloState {
        /**
         * UUID of the shooter, used for owner lookup, ally checks and arming by owner.
         */
        public UUID owner;
        public boolean landed = false;
        public int landedTicks = 0;
        /**
         * Once set, the countdown runs every tick until the bomb explodes or stops being tracked.
         */
        public boolean detonating = false;
        public int detonatingTicks = 0;
        /**
         * Consecutive ticks the bomb entity could not be found in any world; reset to 0 whenever
         * it is found.
         */
        public int missTicks = 0;

        public ArmadilloState(UUID owner) {
            this.owner = owner;
        }
    }

    // Static tracking
    private static final Map<UUID, ArmadilloState> ACTIVE_BOMBS = new ConcurrentHashMap<>();
    /**
     * Shots in the current burst per shooter, from 0 to 2; it returns to 0 when the third shot
     * starts the cooldown.
     */
    private static final Map<UUID, Integer> BURST_COUNT = new ConcurrentHashMap<>();
    public static final Map<UUID, Long> LAST_FIRE_TICK = new ConcurrentHashMap<>();
    /**
     * True only while method_8537 runs inside explode, and reset in a finally block so a throwing
     * explosion cannot leave it raised.
     */
    public static boolean isArmadilloExploding = false;

    private static final int BURST_SIZE = 3;
    private static final int AUTO_DETONATE_TICKS = 30; // 1.5 seconds
    private static final float EXPLOSION_POWER = 2.0f;
    private static final float EXPLOSION_DAMAGE = 7.0f;
    /**
     * A bomb missing from every world for more than this many ticks in a row is forgotten.
     */
    private static final int MISS_GRACE_TICKS = 100; // 5 seconds

    public static int getBurstCount(UUID uid) {
        return BURST_COUNT.getOrDefault(uid, 0);
    }

    public static UUID getBombOwner(UUID bombId) {
        ArmadilloState state = ACTIVE_BOMBS.get(bombId);
        // Null for bombs that are not tracked, including ones already exploded or forgotten.
        return state != null ? state.owner : null;
    }

    private ArmadilloDetonatorHandler() {
    }

    /**
     * Players are checked and put on cooldown on every call. Mobs are only checked here, and their
     * cooldown is set after a full burst further down.
     */
    public static void shoot(class_1309 user, long now) {
        UUID uid = user.method_5667();
        if (user instanceof class_3222 player) {
            if (WeaponTuState.isOnCooldown(player, WeaponKind.ARMADILLO_DETONATOR, now)) return;
            WeaponTuState.setCooldown(player.method_5667(), WeaponKind.ARMADILLO_DETONATOR, now);
        } else {
            if (WeaponTuState.isOnCooldown(uid, WeaponKind.ARMADILLO_DETONATOR, now)) return;
        }

        class_3218 world = (class_3218) user.method_37908();
        class_243 look = user.method_5828(1.0f).method_1029();
        class_243 vel = look.method_1021(1.5); // Base speed

        // Check for Multishot
        int shots = 1;
        class_1799 stack = user.method_6047();
        // Main hand is tried first, and the offhand is used only when the main hand does not hold
        // the weapon.
        if (!stack.method_31574(ModItems.ARMADILLO_DETONATOR)) {
            stack = user.method_6079();
        }
        if (stack.method_31574(ModItems.ARMADILLO_DETONATOR)) {
            class_9304 enchants = stack.method_57824(class_9334.field_49633);
            if (enchants != null) {
                Optional<class_6880.class_6883<class_1887>> optMultishot = world.method_30349().method_30530(class_7924.field_41265).method_40264(class_1893.field_9108);
                if (optMultishot.isPresent()) {
                    int level = enchants.method_57536(optMultishot.get());
                    if (level > 0) {
                        shots = 1 + (level * 2);
                    }
                }
            }
        }

        for (int i = 0; i < shots; i++) {
            class_9069 armadillo = new class_9069(class_1299.field_47754, world);
            armadillo.method_5814(user.method_23317(), user.method_23320(), user.method_23321());

            class_243 spreadVel = vel;
            // Bomb 0 flies straight, bombs 1 and 2 are turned by +10 and -10 degrees, and any
            // further bomb gets a random whole angle from -15 to 14 degrees (nextInt(30) minus
            // 15).
            if (i == 1) {
                spreadVel = vel.method_1024((float) Math.toRadians(10));
            } else if (i == 2) {
                spreadVel = vel.method_1024((float) Math.toRadians(-10));
            } else if (i > 2) {
                spreadVel = vel.method_1024((float) Math.toRadians(world.field_9229.method_43048(30) - 15));
            }

            armadillo.method_18799(spreadVel);
            armadillo.method_36456(user.method_5791());
            armadillo.method_36457(user.method_36455());
            armadillo.method_5684(true);

            // Any failure of method_55713 is swallowed, so the bomb is still spawned and tracked.
            try {
                armadillo.method_55713(class_9069.class_9070.field_47792);
            } catch (Throwable ignored) {
            }

            // Every bomb carries the "armadillo_bomb" tag, whichever way it was fired.
            armadillo.method_5780("armadillo_bomb");

            world.method_8649(armadillo);
            // Registered under the shooter's UUID so owner-based arming and ally checks can find
            // it.
            ACTIVE_BOMBS.put(armadillo.method_5667(), new ArmadilloState(uid));
        }

        world.method_8396(null, user.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 0.5f, 2.0f);
        world.method_8396(null, user.method_24515(), class_3417.field_47712, class_3419.field_15248, 1.0f, 1.0f);

        if (!(user instanceof class_3222)) {
            // A mob's counter goes 0→1→2 over two calls. The third call reaches 3, sets the
            // cooldown, resets the counter and arms every bomb the mob owns.
            int burst = BURST_COUNT.getOrDefault(uid, 0) + 1;
            if (burst >= BURST_SIZE) {
                WeaponTuState.setCooldown(uid, WeaponKind.ARMADILLO_DETONATOR, now);
                BURST_COUNT.put(uid, 0);

                // Auto-detonate mobs
                for (UUID bombId : List.copyOf(ACTIVE_BOMBS.keySet())) {
                    ArmadilloState state = ACTIVE_BOMBS.get(bombId);
                    if (state != null && uid.equals(state.owner)) {
                        // Bombs that are already counting down keep their progress, so the
                        // countdown is not restarted.
                        if (!state.detonating) {
                            state.detonating = true;
                            state.detonatingTicks = 0;
                        }
                    }
                }
            } else {
                BURST_COUNT.put(uid, burst);
            }
        }
    }

    public static void tick(MinecraftServer server) {
        long now = server.method_3780();

        // 1. Scan for arrow replacements
        for (class_3222 player : server.method_3760().method_14571()) {
            class_1268 hand = getArmadilloHand(player);
            if (hand == null) continue;

            class_3218 world = player.method_51469();
            class_238 box = player.method_5829().method_1014(4.0);
            List<class_1665> arrows = world.method_8390(class_1665.class, box, a -> a.method_24921() == player
                    && (hand == class_1268.field_5808 || (a.method_59958() != null
                            && a.method_59958().method_31574(ModItems.ARMADILLO_DETONATOR))));

            List<class_1665> toReplace = new ArrayList<>();
            for (class_1665 arrow : arrows) {
                if (arrow.field_6012 < 5 && !arrow.method_5752().contains("armadillo_replaced")) {
                    arrow.method_5780("armadillo_replaced");
                    toReplace.add(arrow);
                }
            }

            if (toReplace.isEmpty()) continue;

            UUID uid = player.method_5667();

            int burst = BURST_COUNT.getOrDefault(uid, 0);
            // The cooldown blocks only the first shot of a burst: with burst at 0 and on cooldown,
            // the arrows are discarded and no bomb is made. Shots 2 and 3 always go through.
            if (burst == 0 && WeaponTuState.isOnCooldown(player, WeaponKind.ARMADILLO_DETONATOR, now)) {
                for (class_1665 arrow : toReplace) arrow.method_31472();
                continue;
            }

            // Each arrow becomes a bomb at the arrow's position, flying at 0.8 times its velocity.
            for (class_1665 arrow : toReplace) {
                class_9069 armadillo = new class_9069(class_1299.field_47754, world);
                armadillo.method_5814(arrow.method_23317(), arrow.method_23318(), arrow.method_23321());
                class_243 vel = arrow.method_18798().method_1021(0.8);
                armadillo.method_18799(vel);

                armadillo.method_36456(arrow.method_36454());
                armadillo.method_36457(arrow.method_36455());
                armadillo.method_5684(true);

                try {
                    armadillo.method_55713(class_9069.class_9070.field_47792);
                } catch (Throwable ignored) {
                }

                armadillo.method_5780("armadillo_bomb");
                world.method_8649(armadillo);
                ACTIVE_BOMBS.put(armadillo.method_5667(), new ArmadilloState(uid));

                arrow.method_31472();
            }

            world.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 0.5f, 2.0f);

            // A tick's arrows count as one shot, so a multishot volley of 3 arrows raises the
            // burst by 1. The third shot starts the cooldown and skips the recharge. Earlier shots
            // refill the weapon at once through autoRecharge.
            burst++;
            if (burst >= BURST_SIZE) {
                WeaponTuState.setCooldown(uid, WeaponKind.ARMADILLO_DETONATOR, now);
                BURST_COUNT.put(uid, 0);
            } else {
                BURST_COUNT.put(uid, burst);
                autoRecharge(player, hand);
            }
        }

        // 2. Process active bombs
        for (UUID bombId : List.copyOf(ACTIVE_BOMBS.keySet())) {
            ArmadilloState state = ACTIVE_BOMBS.get(bombId);
            class_9069 bomb = null;
            class_3218 foundWorld = null;

            // The bomb's world is not stored, so every world is searched by UUID each tick.
            for (class_3218 world : server.method_3738()) {
                class_1297 entity = world.method_14190(bombId);
                if (entity instanceof class_9069 b) {
                    bomb = b;
                    foundWorld = world;
                    break;
                }
            }

            // A bomb entity that was found but is already removed is dropped from tracking at
            // once.
            if (bomb != null && bomb.method_31481()) {
                ACTIVE_BOMBS.remove(bombId);
                continue;
            }

            // A missing bomb gets a grace period: after 101 missed ticks in a row its entry is
            // removed.
            if (bomb == null) {
                state.missTicks++;
                if (state.missTicks > MISS_GRACE_TICKS) {
                    ACTIVE_BOMBS.remove(bombId);
                }
                continue;
            }
            state.missTicks = 0;

            try {
                bomb.method_55713(class_9069.class_9070.field_47792);
            } catch (Throwable ignored) {
            }

            class_3218 world = foundWorld;
            if (state.detonating) {
                state.detonatingTicks++;
                // Landed bombs are held in place with zero velocity on every countdown tick.
                if (state.landed) {
                    bomb.method_18799(class_243.field_1353);
                }

                // Sound plus status byte 2 at ticks 1, 11 and 21 gives three cues 10 ticks apart.
                if (state.detonatingTicks == 1 || state.detonatingTicks == 11 || state.detonatingTicks == 21) {
                    foundWorld.method_8396(null, bomb.method_24515(), class_3417.field_14940, class_3419.field_15251, 1.0f, 1.2f);
                    bomb.method_5711((byte) 2);
                }

                // Pulse the bomb's scale during the countdown
                double t = (double) state.detonatingTicks;
                // sin(t·3π/30) = sin(tπ/10), so the absolute value peaks every 10 ticks. At t=5,
                // 15 and 25 the scale is 1.5, and at t=10, 20 and 30 it is back to 1.0.
                double scale = 1.0 + 0.5 * Math.abs(Math.sin(t * 3.0 * Math.PI / AUTO_DETONATE_TICKS));

                class_1324 attr = bomb.method_5996(class_5134.field_47760);
                if (attr != null) attr.method_6192(scale);

                // At tick 30 the scale is reset before the explosion, and the entry is removed so
                // it cannot fire twice.
                if (state.detonatingTicks >= AUTO_DETONATE_TICKS) {
                    if (attr != null) attr.method_6192(1.0);
                    explode(world, bomb, state);
                    ACTIVE_BOMBS.remove(bombId);
                }
            } else if (!state.landed) {
                final class_9069 finalBomb = bomb;
                // The owner is looked up first among online players and then as an entity in the
                // bomb's world; it may end up null.
                class_1309 ownerVal = world.method_8503().method_3760().method_14602(state.owner);
                if (ownerVal == null) {
                    ownerVal = (class_1309) world.method_14190(state.owner);
                }
                final class_1309 finalOwner = ownerVal;

                // Only mobs the bomb lands on from above count as hit
                List<class_1309> hitMobs = world.method_8390(class_1309.class, bomb.method_5829().method_1014(0.5),
                        e -> e.method_5805() && e != finalBomb && !(e instanceof class_9069) && e != finalOwner
                                && (finalOwner == null || !isAllyOfOwner(finalOwner, e))
                                && (finalBomb.method_23318() >= e.method_23318() + e.method_17682() * 0.75f));

                if (!hitMobs.isEmpty()) {
                    // Only the first matching entity is used. The bomb rides it with zero velocity
                    // and gets method_5977(true).
                    class_1309 target = hitMobs.get(0);
                    bomb.method_5873(target, true);

                    state.landed = true;
                    bomb.method_18799(class_243.field_1353);
                    bomb.method_5977(true);
                    world.method_8396(null, bomb.method_24515(), class_3417.field_47716, class_3419.field_15251, 1.0f, 0.8f);
                } else if (bomb.method_24828() || bomb.field_5976) {
                    state.landed = true;
                    bomb.method_18799(bomb.method_18798().method_1021(0.3));
                    world.method_8396(null, bomb.method_24515(), class_3417.field_47716, class_3419.field_15251, 1.0f, 0.8f);
                }
            }
        }
    }

    /**
     * Arms every bomb this player owns. Each new countdown starts at 0 from this click, while
     * bombs already counting keep their progress.
     */
    public static void onLeftClick(class_3222 player) {
        UUID uid = player.method_5667();
        for (UUID bombId : List.copyOf(ACTIVE_BOMBS.keySet())) {
            ArmadilloState state = ACTIVE_BOMBS.get(bombId);
            if (state != null && uid.equals(state.owner)) {
                if (!state.detonating) {
                    state.detonating = true;
                    state.detonatingTicks = 0;
                }
            }
        }
    }

    /**
     * Main hand wins when both hands hold the weapon.
     */
    private static class_1268 getArmadilloHand(class_3222 player) {
        if (player.method_6047().method_31574(ModItems.ARMADILLO_DETONATOR)) return class_1268.field_5808;
        if (player.method_6079().method_31574(ModItems.ARMADILLO_DETONATOR)) return class_1268.field_5810;
        return null;
    }

    /**
     * Writes a fresh charged-projectiles component holding 1 + 2×(Multishot level) items; level 1
     * gives 3. This replaces whatever the stack held before.
     */
    private static void autoRecharge(class_3222 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.ARMADILLO_DETONATOR)) return;

        int count = 1;
        class_9304 enchants = stack.method_57824(class_9334.field_49633);
        if (enchants != null) {
            Optional<class_6880.class_6883<class_1887>> optMultishot = player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9108);
            if (optMultishot.isPresent()) {
                int level = enchants.method_57536(optMultishot.get());
                if (level > 0) {
                    count += level * 2;
                }
            }
        }

        List<class_1799> projList = new ArrayList<>();
        for (int i = 0; i < count; i++) projList.add(new class_1799(class_1802.field_8107));
        class_9278 charged = class_9278.method_57441(projList);
        stack.method_57379(class_9334.field_49649, charged);
    }

    private static void explode(class_3218 world, class_9069 bomb, ArmadilloState state) {
        class_243 pos = bomb.method_19538();
        class_1309 owner = world.method_8503().method_3760().method_14602(state.owner);
        if (owner == null) owner = (class_1309) world.method_14190(state.owner);

        // The flag brackets only the explosion call; the manual damage below runs with it cleared.
        isArmadilloExploding = true;
        try {
            world.method_8537(bomb, pos.field_1352, pos.field_1351, pos.field_1350,
                    EXPLOSION_POWER, false, class_1937.class_7867.field_40890);
        } finally {
            isArmadilloExploding = false;
        }

        // Manual damage: full damage within 1 block, falling off with distance up to 4 blocks
        class_238 damageBox = new class_238(pos.field_1352 - 4, pos.field_1351 - 4, pos.field_1350 - 4,
                pos.field_1352 + 4, pos.field_1351 + 4, pos.field_1350 + 4);

        List<class_1309> nearby = world.method_8390(class_1309.class, damageBox,
                e -> e.method_5805() && !(e instanceof class_9069));

        for (class_1309 e : nearby) {
            if (owner != null && isAllyOfOwner(owner, e)) continue;
            e.field_6008 = 0; // Reset invulnerability ticks to allow explosion damage even on same tick

            class_238 eBox = e.method_5829();
            // Gives the gap from the explosion point to the nearest face of the entity's box on
            // each axis, or 0 when the point is inside the box. A point inside the box therefore
            // has distance 0 and takes the full 7.
            double dx = Math.max(0, Math.max(eBox.field_1323 - pos.field_1352, pos.field_1352 - eBox.field_1320));
            double dy = Math.max(0, Math.max(eBox.field_1322 - pos.field_1351, pos.field_1351 - eBox.field_1325));
            double dz = Math.max(0, Math.max(eBox.field_1321 - pos.field_1350, pos.field_1350 - eBox.field_1324));
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

            float drop = 0f;
            if (distance > 1.0) {
                // Damage falls off between 1 and 4 blocks. At 2.5 blocks: ((2.5−1)/3)^1.5 ≈ 0.354,
                // ×5.5 ≈ 1.94, so damage is about 5.06. At 4 blocks or more the drop is 5.5,
                // giving 1.5.
                drop = (float) Math.pow((Math.min(distance, 4.0) - 1.0) / 3.0, 1.5) * 5.5f;
            }
            float damage = Math.max(0.5f, EXPLOSION_DAMAGE - drop);

            // The damage source is built from the bomb and the owner, and the owner may be null
            // here.
            WeaponTuState.damageWithNotify(e, world.method_48963().method_48819(bomb, owner), damage, owner);
        }

        // Removing the bomb afterwards makes the next tick's lookup find it gone or removed, so
        // nothing is left to track.
        bomb.method_31472();
    }

    /**
     * Checks the same entity or UUID first, then resolves the player behind the owner: the owner
     * itself, or a companion's method_35057 result if that is a player. For a player, its UUID,
     * companions it owns, team allies via TeamHandler, and then the player's method_5722 count as
     * allies. With no player, only the owner's own method_5722 decides.
     */
    private static boolean isAllyOfOwner(class_1309 owner, class_1309 other) {
        if (other == owner) return true;
        if (other.method_5667().equals(owner.method_5667())) return true;

        class_3222 ownerPlayer = null;
        if (owner instanceof CompanionEntity comp) {
            if (comp.method_35057() instanceof class_3222 p) ownerPlayer = p;
        } else if (owner instanceof class_3222 p) {
            ownerPlayer = p;
        }

        if (ownerPlayer != null) {
            if (other.method_5667().equals(ownerPlayer.method_5667())) return true;
            if (other instanceof CompanionEntity otherComp && otherComp.method_35057() != null) {
                if (otherComp.method_35057().method_5667().equals(ownerPlayer.method_5667())) return true;
            }
            if (other instanceof class_3222 otherPlayer) {
                return TeamHandler.areAllies(ownerPlayer.method_5667(), otherPlayer.method_5667());
            }
            return ownerPlayer.method_5722(other);
        }

        return owner.method_5722(other);
    }
}

/*
 * Runs a thrown sceptre on the server. doThrow takes the sceptre out of the thrower's hand and
 * stores it in a SceptreState in SCEPTRES. tickThrow then moves every sceptre in flight once per
 * server tick until it strikes an entity or block or runs out of range, flies it back, and
 * returnSceptre puts the stored copy back into a hand. Strikes and misses go through onHit and
 * onMiss, which place blocks around the impact and, for a throw armed by armEmpower, spawn three
 * small spiders tracked in SPIDER_MAP and SPIDER_EXPIRE. tickCleanup must run each tick to discard
 * expired spiders, and onOwnerAttack and onOwnerHurt retarget the owner's live spiders.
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
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1549;
import net.minecraft.class_1675;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Handles the Arachne's Sceptre weapon logic:
 * - Thrown sceptre that flies out, hits an entity or block and returns to its owner
 * - Empowered throws that spread webs and summon spiders
 * - Left click attacks
 */
public final class ArachneHandler {

    private ArachneHandler() {}
    
    /**
     * Per-owner flag set by armEmpower and consumed by throwSceptre; only true is ever stored, so
     * having a key means the next throw is armed.
     */
    private static final Map<UUID, Boolean> EMPOWER_ARMED = new ConcurrentHashMap<>();
    /**
     * Maps an owner's UUID to the UUIDs of the spiders it summoned; tickCleanup removes the entry
     * once the list becomes empty.
     */
    private static final Map<UUID, List<UUID>> SPIDER_MAP = new ConcurrentHashMap<>();
    /**
     * Maps a spider's UUID to the server tick at which tickCleanup discards it; isArachneSpider
     * also answers from this map.
     */
    private static final Map<UUID, Long> SPIDER_EXPIRE = new ConcurrentHashMap<>();
    private static final int SPIDER_LIFETIME = 200; // 10 seconds

    /**
     * Mutable flight record for one thrown sceptre, written only by doThrow and tickThrow.
     * velocity is added to pos once per tick, ticks counts from the throw through the return leg,
     * storedItem is the copy handed back, and originalSlot is -1 for off-hand throws or non-player
     * throwers.
     */
    public static class SceptreState {
        public class_243 pos;
        public class_243 velocity;
        public int ticks;
        public boolean returning = false;
        public boolean empower;
        public UUID uid;
        public class_1799 storedItem;
        public int originalSlot;
        public boolean isOffhand;
        public class_8113.class_8122 display;
        /** Thrown by a player, whose sceptre is dropped if the flight ends without him. */
        public boolean playerThrown;

        SceptreState(class_243 p, class_243 v, class_1799 stored, class_8113.class_8122 disp, boolean e, UUID u, int slot, boolean offhand) { 
            this.pos=p; this.velocity=v; this.ticks=0; this.storedItem = stored; this.display = disp;
            this.empower=e; this.uid=u; this.originalSlot = slot; this.isOffhand = offhand;
        }
    }

    /**
     * Returns 0 for a null or empty stack, for a stack without the enchantment component, or when
     * the registry lookup for class_1893.field_9118 finds nothing; otherwise returns the level the
     * component holds for that entry.
     */
    @SuppressWarnings("null")
    public static int getSharpnessLevel(class_3218 world, class_1799 stack) {
        if (stack == null || stack.method_7960()) return 0;
        class_9304 enchantments = stack.method_57824(class_9334.field_49633);
        if (enchantments == null) return 0;
        
        Optional<class_6880.class_6883<class_1887>> sharpnessEntry = 
            world.method_30349().method_30530(class_7924.field_41265).method_40264(class_1893.field_9118);
        return sharpnessEntry.map(enchantments::method_57536).orElse(0);
    }

    /**
     * Maps a level to bonus damage. Levels 1 to 4 use integer division before widening, so level 1
     * gives 0, level 3 gives 1 and level 4 gives 2; above level 4 each level adds 1, so level 6
     * gives 2 + 2 = 4.
     */
    public static float calculateSharpnessBonus(int sharpnessLvl) {
        if (sharpnessLvl <= 0) return 0.0f;
        if (sharpnessLvl <= 4) return sharpnessLvl / 2;
        return 2.0f + ((float) sharpnessLvl - 4.0f);
    }

    /**
     * Sceptres in flight, keyed by the thrower's UUID; doThrow refuses a throw while the key
     * exists, so each owner has at most one sceptre out.
     */
    public static final Map<UUID, SceptreState> SCEPTRES = new ConcurrentHashMap<>();
    
    /**
     * Outbound flight lasts at most this many ticks, about 62 blocks at SCEPTRE_SPEED per tick,
     * and the whole trip is capped at twice this.
     */
    private static final int MAX_FLY_TICKS = 30;
    private static final double SCEPTRE_SPEED = 2.0;

    public static boolean isEmpowered(UUID uid) { return EMPOWER_ARMED.getOrDefault(uid, false); }

    /**
     * Arms the next throw but does not throw. An owner who is already armed, or still on the
     * ARACHNE_EMPOWER cooldown, only gets a status message. The cooldown starts in throwSceptre,
     * when the arm is used up, not here.
     */
    public static void armEmpower(class_3222 player, long now, UUID uid) {
        if (isEmpowered(uid)) {
            player.method_7353(class_2561.method_43471("message.weapontu.arachnehandler.9"), true);
            return;
        }
        if (WeaponTuState.isOnCooldown(player, WeaponKind.ARACHNE_EMPOWER, now)) {
            player.method_7353(class_2561.method_43471("message.weapontu.arachnehandler.10"), true);
            return;
        }
        EMPOWER_ARMED.put(uid, true);
        player.method_7353(class_2561.method_43471("message.weapontu.arachnehandler.11"), true);
    }

    public static void throwSceptre(class_1309 player, long now, UUID uid) {
        // Removing the flag both reads and clears it; the empower cooldown is started only when a
        // flag was present and a new sceptre was thrown, otherwise the flag is put back.
        boolean empower = EMPOWER_ARMED.remove(uid) != null;
        SceptreState before = SCEPTRES.get(uid);
        doThrow(player, now, uid, empower);
        SceptreState after = SCEPTRES.get(uid);
        if (empower) {
            if (after != null && after != before) {
                WeaponTuState.setCooldown(uid, WeaponKind.ARACHNE_EMPOWER, now);
            } else {
                EMPOWER_ARMED.put(uid, true);
            }
        }
    }

    /**
     * Takes one sceptre from the main hand, or from the off hand if the main hand has none, and
     * keeps a copy in a new SceptreState. It also spawns a display entity that shows another copy
     * at the eye position. Nothing happens if the owner already has a sceptre out, is not in a
     * class_3218 world, or holds no sceptre in either hand.
     */
    @SuppressWarnings("null")
    public static void doThrow(class_1309 player, long now, UUID uid, boolean empower) {
        if (SCEPTRES.containsKey(uid)) return;
        if (!(player.method_37908() instanceof class_3218 world)) return;

        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        boolean isOffhand = false;
        class_1799 stack = class_1799.field_8037;

        if (main.method_31574(ModItems.ARACHNE_SCEPTRE)) {
            stack = main;
            isOffhand = false;
        } else if (off.method_31574(ModItems.ARACHNE_SCEPTRE)) {
            stack = off;
            isOffhand = true;
        }

        if (stack.method_7960()) return;
        
        // Only a player throwing from the main hand records the selected slot; returnSceptre
        // treats the -1 default as "use the current selected slot".
        int originalSlot = -1;
        if (!isOffhand && player instanceof class_3222 sp) {
            originalSlot = sp.method_31548().field_7545;
        }

        // The copy is taken before method_7934(1) changes the hand stack, so stored reflects the
        // stack as it was held.
        class_1799 stored = stack.method_7972();
        stack.method_7934(1);

        class_243 start = player.method_33571();
        class_243 dir = player.method_5828(1.0f);
        // The unit look vector scaled by SCEPTRE_SPEED, so the sceptre moves 2 blocks per tick
        // outbound.
        class_243 vel = dir.method_1021(SCEPTRE_SPEED);
        
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(stored.method_7972());
        display.method_33574(start);
        display.method_5780("arachne_display");
        world.method_8649(display);

        SceptreState state = new SceptreState(start, vel, stored, display, empower, uid, originalSlot, isOffhand);
        state.playerThrown = player instanceof class_3222;
        SCEPTRES.put(uid, state);
        world.method_8396(null, player.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15248, 1.0f, 0.5f);
    }

    /**
     * Moves each sceptre in flight by one step per call and expects one call per server tick. It
     * loops over a snapshot of the keys so entries can be removed inside the loop.
     */
    @SuppressWarnings("null")
    public static void tickThrow(MinecraftServer server) {
        if (SCEPTRES.isEmpty()) return;

        for (UUID uid : List.copyOf(SCEPTRES.keySet())) {
            SceptreState state = SCEPTRES.get(uid);
            if (state == null) continue;

            // Looks the owner up as an online player first, then as any entity with that UUID in
            // every loaded world, so non-player throwers are also followed.
            class_1309 owner = null;
            class_3222 player = server.method_3760().method_14602(uid);
            if (player != null) {
                owner = player;
            } else {
                for (class_3218 w : server.method_3738()) {
                    class_1297 e = w.method_14190(uid);
                    if (e instanceof class_1309 le) {
                        owner = le;
                        break;
                    }
                }
            }

            // A missing or dead owner ends the flight: a player's stored copy goes to the soulbound
            // cache or is dropped as an item at the sceptre's position, the display is removed
            // and the state is dropped.
            if (owner == null || !owner.method_5805()) {
                if (state.playerThrown && WeaponTuState.isSoulbound(state.storedItem)) {
                    WeaponTuState.SOULBOUND_CACHE.computeIfAbsent(uid, k -> new ArrayList<>()).add(state.storedItem.method_7972());
                } else if (state.playerThrown && state.display != null && state.display.method_37908() instanceof class_3218 dropWorld) {
                    dropWorld.method_8649(new class_1542(dropWorld, state.pos.field_1352, state.pos.field_1351, state.pos.field_1350, state.storedItem));
                }
                if (state.display != null) state.display.method_31472();
                SCEPTRES.remove(uid);
                continue;
            }

            // The sceptre flies in its display's world, or the owner's without a display; if that
            // is not a class_3218, the state is left unchanged this tick and ticks does not advance.
            if (!((state.display != null ? state.display.method_37908() : owner.method_37908()) instanceof class_3218 world)) continue;

            state.ticks++;
            // Holds the phase from the start of the tick so onMiss runs only on the one tick the
            // sceptre first turns back.
            boolean wasReturning = state.returning;

            if (state.returning) {
                // Aims at a point 0.2 below the owner's eyes. A squared distance under 2.0 means
                // within about 1.41 blocks, and at that range the sceptre is handed back.
                class_243 ownerPos = owner.method_33571().method_1023(0.0, 0.2, 0.0);
                class_243 toOwner = ownerPos.method_1020(state.pos);
                double distSq = toOwner.method_1027();
                
                // The cap of more than 60 ticks ends the trip even if the owner keeps moving away
                // faster than the sceptre closes in.
                if (distSq < 2.0 || state.ticks > MAX_FLY_TICKS * 2) {
                    if (state.display != null) state.display.method_31472();
                    returnSceptre(owner, state.storedItem, state.originalSlot, state.isOffhand);
                    SCEPTRES.remove(uid);
                    continue;
                }
                
                // Re-aimed every tick at 2.4 blocks per tick, 20 percent faster than outbound.
                state.velocity = toOwner.method_1029().method_1021(SCEPTRE_SPEED * 1.2);
            } else {
                // On the tick that ticks reaches 31 the sceptre turns back but still moves along
                // its outbound velocity. No entity check runs, so onMiss fires at that last
                // outbound point.
                if (state.ticks > MAX_FLY_TICKS) {
                    state.returning = true;
                }
            }

            class_243 nextPos = state.pos.method_1019(state.velocity);
            
            // Block hit
            if (!state.returning) {
                // A block ends the outbound leg only when method_26215 is false and the block's
                // collision shape at that position is not empty, so blocks without collision are
                // flown through. onMiss then acts on the struck block's position.
                class_2680 blockState = world.method_8320(class_2338.method_49638(nextPos));
                if (!blockState.method_26215() && !blockState.method_26220(world, class_2338.method_49638(nextPos)).method_1110()) {
                    state.returning = true;
                }
            }

            // Entity hitting
            boolean hitEntity = false;
            if (!state.returning) {
                // The box reaches one block each way around the next position, 2 blocks wide. That
                // matches the 2-block outbound step, so the boxes of consecutive ticks touch and
                // leave no gap along the path.
                class_238 box = new class_238(nextPos.field_1352 - 1, nextPos.field_1351 - 1, nextPos.field_1350 - 1, nextPos.field_1352 + 1, nextPos.field_1351 + 1, nextPos.field_1350 + 1);
                class_1309 finalOwner = owner;
                // Skips the owner, dead or method_7325 entities, class_1531 instances and anything
                // isAllyOfOwner protects. Only the first entity in the returned list is struck,
                // even when several overlap the box.
                List<class_1309> list = world.method_8390(class_1309.class, box, (class_1309 e) -> {
                    if (e == finalOwner || !e.method_5805() || e.method_7325()) return false;
                    if (e instanceof class_1531) return false;
                    if (isAllyOfOwner(finalOwner, e)) return false;
                    return true;
                });

                if (!list.isEmpty()) {
                    class_1309 hitEnt = list.get(0);
                    onHit(owner, hitEnt, server.method_3780(), state.empower, state.storedItem);
                    state.returning = true;
                    hitEntity = true;
                }
            }

            // Missed: hit a block or reached max range
            if (!wasReturning && state.returning && !hitEntity) {
                onMiss(owner, nextPos, server.method_3780(), state.empower);
            }

            // The position advances even on the tick it turns back, so the return leg starts from
            // the block or range point.
            state.pos = nextPos;
            
            if (state.display != null) {
                state.display.method_33574(nextPos);
                // Spin the display for a tumbling effect
                state.display.method_36456(state.display.method_36454() + 45.0f);
                state.display.method_36457(state.display.method_36455() + 45.0f);
            }
            
            world.method_14199(class_2398.field_11205, nextPos.field_1352, nextPos.field_1351, nextPos.field_1350, 2, 0.1, 0.1, 0.1, 0.05);
        }
    }

    /**
     * Puts the stored copy back in the hand it left. For players, whatever now sits in the off
     * hand or the recorded slot is replaced by the sceptre, then moved into the inventory, or
     * dropped if method_7394 reports no room. Companions use their own restore method, and any
     * other entity gets the stack straight into class_1304.field_6173.
     */
    @SuppressWarnings("null")
    private static void returnSceptre(class_1309 owner, class_1799 stack, int originalSlot, boolean isOffhand) {
        if (stack.method_7960()) return;

        if (owner instanceof class_3222 player) {
            if (isOffhand) {
                class_1799 current = player.method_6079();
                if (current.method_7960()) {
                    player.method_6122(class_1268.field_5810, stack);
                } else {
                    // Offhand has something else, swap it to inventory
                    class_1799 other = current.method_7972();
                    player.method_6122(class_1268.field_5810, stack);
                    if (!player.method_31548().method_7394(other)) {
                        player.method_7328(other, false);
                    }
                }
            } else {
                // A slot outside 0 to 35, including the -1 stored for off-hand or non-player
                // throws, falls back to the currently selected slot.
                int slot = (originalSlot >= 0 && originalSlot < 36) ? originalSlot : player.method_31548().field_7545;
                class_1799 current = player.method_31548().method_5438(slot);
                if (current.method_7960()) {
                    player.method_31548().method_5447(slot, stack);
                } else {
                    // Main slot is already occupied! Move it to the main inventory first.
                    class_1799 previous = current.method_7972();
                    player.method_31548().method_5447(slot, stack);
                    if (!player.method_31548().method_7394(previous)) {
                        player.method_7328(previous, false);
                    }
                }
            }
            // Force client sync
            player.field_7512.method_7623();
        } else if (owner instanceof CompanionEntity companion) {
            // Use companion method that performs safe swap
            companion.restoreMainHandOrSaved(stack);
        } else {
            owner.method_5673(class_1304.field_6173, stack);
        }

        if (owner.method_37908() instanceof class_3218 world) {
            world.method_8396(null, owner.method_24515(), class_3417.field_14698, class_3419.field_15248, 1.0f, 0.8f);
        }
    }

    /**
     * Runs once when an outbound sceptre reaches a valid target. If the target's block lies inside
     * a temple per BuddhistTempleHandler, no blocks are placed at all. An empowered hit also fills
     * every air position in the 5 by 5 square at the target's block height, checking the temple
     * rule for each position.
     */
    @SuppressWarnings("null")
    public static void onHit(class_1309 player, class_1309 target, long now, boolean empower, class_1799 storedItem) {
        if (!(player.method_37908() instanceof class_3218 world)) return;
        UUID uid = player.method_5667();
        
        class_2338 impact = target.method_24515();
        if (!BuddhistTempleHandler.isInsideTemple(world, impact)) {
            if (world.method_8320(impact).method_26215()) {
                world.method_8501(impact, class_2246.field_10343.method_9564());
            }
            if (empower) {
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        class_2338 pos = impact.method_10069(dx, 0, dz);
                        if (!BuddhistTempleHandler.isInsideTemple(world, pos) && world.method_8320(pos).method_26215()) {
                            world.method_8501(pos, class_2246.field_10343.method_9564());
                        }
                    }
                }
            }
        }

        // Spiders spawn even when block placement was skipped for a temple, and they are sent
        // after the struck target.
        if (empower) {
            summonSpider(world, uid, target.method_19538(), target, now);
        }

        // The effect lasts 60 ticks at amplifier 2 and is applied before any damage.
        target.method_6092(new class_1293(class_1294.field_5909, 60, 2, false, false));
        
        // Custom Sharpness Damage bonus
        int sLvl = getSharpnessLevel(world, storedItem);
        // Worked damage: an unenchanted stack deals 4 and then 3; a level 6 stack deals 8 and then
        // 3.
        float sBonus = calculateSharpnessBonus(sLvl);
        
        float baseDamage = 4.0f + sBonus;
        float trueDamage = 3.0f;

        target.field_6008 = 0; // Bypass i-frames so both hits land

        // Players go through method_48802 and other entities through method_48812, so the first
        // hit is credited to the thrower either way.
        class_1282 magicSource;
        if (player instanceof class_3222 sp) {
            magicSource = world.method_48963().method_48802(sp);
        } else {
            magicSource = world.method_48963().method_48812(player);
        }
        
        WeaponTuState.damageWithNotify(target, magicSource, baseDamage, player);
        target.field_6008 = 0; // Allow True Damage through
        // The second hit uses method_48815 with the thrower as both arguments, and its fixed 3
        // damage ignores sharpness.
        WeaponTuState.damageWithNotify(target, world.method_48963().method_48815(player, player), trueDamage, player);
        
        world.method_8396(null, impact, class_3417.field_14657, class_3419.field_15251, 1.0f, 1.2f);
    }

    /**
     * Places the same blocks as onHit around the block that contains pos. When empowered it spawns
     * spiders with no initial target. A miss deals no damage and applies no effect.
     */
    @SuppressWarnings("null")
    public static void onMiss(class_1309 player, class_243 pos, long now, boolean empower) {
        if (!(player.method_37908() instanceof class_3218 world)) return;
        UUID uid = player.method_5667();

        class_2338 impact = class_2338.method_49638(pos);
        if (!BuddhistTempleHandler.isInsideTemple(world, impact)) {
            if (world.method_8320(impact).method_26215()) {
                world.method_8501(impact, class_2246.field_10343.method_9564());
            }
            if (empower) {
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        class_2338 bPos = impact.method_10069(dx, 0, dz);
                        if (!BuddhistTempleHandler.isInsideTemple(world, bPos) && world.method_8320(bPos).method_26215()) {
                            world.method_8501(bPos, class_2246.field_10343.method_9564());
                        }
                    }
                }
            }
        }

        if (empower) {
            summonSpider(world, uid, pos, null, now);
        }
        
        world.method_8396(null, impact, class_3417.field_14657, class_3419.field_15251, 1.0f, 1.2f);
    }
    
    /**
     * Counts the owner itself as an ally and uses TeamHandler.areAllies only when both sides are
     * class_3222 players; in every other case it defers to the owner's method_5722 check.
     */
    @SuppressWarnings("null")
    private static boolean isAllyOfOwner(class_1309 owner, class_1309 entity) {
        if (entity.method_5667().equals(owner.method_5667())) return true;
        if (owner instanceof class_3222 ownerPlayer && entity instanceof class_3222 targetPlayer) {
            return TeamHandler.areAllies(ownerPlayer.method_5667(), targetPlayer.method_5667());
        }
        return owner.method_5722(entity);
    }

    /**
     * Checks 52 positions: four heights in the order 0, +1, +2, -1, each with the centre, the 4
     * direct neighbours, the 4 diagonals and the 4 straight two-block offsets. It returns the
     * first position whose collision shape is empty, or the centre unchanged if none is. Only that
     * one block is checked, not the space above it.
     */
    private static class_2338 findSafeSpawnPos(class_3218 world, class_2338 center) {
        // Try center and neighbors
        int[] yOffsets = {0, 1, 2, -1};
        int[][] horizontalOffsets = {
            {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {-1, 1}, {1, -1}, {-1, -1},
            {2, 0}, {-2, 0}, {0, 2}, {0, -2}
        };

        for (int yOff : yOffsets) {
            for (int[] hOff : horizontalOffsets) {
                class_2338 p = center.method_10069(hOff[0], yOff, hOff[1]);
                if (world.method_8320(p).method_26220(world, p).method_1110()) {
                    return p;
                }
            }
        }
        return center;
    }

    /**
     * Spawns three spiders for the owner, who must be found in this same world or nothing spawns.
     * A player owner's team comes from TeamHandler.getOrSetupPlayerTeam, any other owner's team
     * from method_5781, and each spider joins that scoreboard team when it exists.
     */
    @SuppressWarnings("null")
    private static void summonSpider(class_3218 world, UUID owner, class_243 spawnPos, class_1309 initialTarget, long now) {
        class_1309 ownerEntity = (class_1309) world.method_14190(owner);
        if (ownerEntity == null) return;

        String teamName = "";
        if (ownerEntity instanceof class_3222 p) {
            teamName = TeamHandler.getOrSetupPlayerTeam(p);
        } else if (ownerEntity.method_5781() != null) {
            teamName = ownerEntity.method_5781().method_1197();
        }

        class_2338 centerBlock = class_2338.method_49638(spawnPos);
        for (int i = 0; i < 3; i++) {
            class_1549 spider = new class_1549(class_1299.field_6084, world);
            
            // method_43048(3) - 1 gives -1, 0 or 1, so each spider starts in the 3 by 3 square
            // around the impact block before findSafeSpawnPos moves it.
            class_2338 candidate = centerBlock.method_10069(world.field_9229.method_43048(3) - 1, 0, world.field_9229.method_43048(3) - 1);
            class_2338 safePos = findSafeSpawnPos(world, candidate);

            // Adding 0.5 centres the spider on the chosen block; yaw is random between 0 and 360
            // degrees.
            spider.method_5808(safePos.method_10263() + 0.5, safePos.method_10264(), safePos.method_10260() + 0.5,
                    world.field_9229.method_43057() * 360.0f, 0.0f);
            spider.method_5971();
            
            // Shrink to 1/4 size
            class_1324 scale = spider.method_5996(class_5134.field_47760);
            if (scale != null) scale.method_6192(0.25);

            // Lasts SPIDER_LIFETIME + 40 = 240 ticks, longer than the 200-tick expiry, so the
            // effect holds until tickCleanup discards the spider.
            spider.method_6092(new class_1293(class_1294.field_5904, SPIDER_LIFETIME + 40, 0, false, false));

            world.method_8649(spider);
            
            class_268 t = world.method_8503().method_3845().method_1153(teamName);
            if (t != null) world.method_8503().method_3845().method_1172(spider.method_5820(), t);
            
            // Only a target that isAllyOfOwner does not protect is given as the first target;
            // spiders from a miss start with none.
            if (initialTarget != null && !isAllyOfOwner(ownerEntity, initialTarget)) {
                spider.method_5980(initialTarget);
            }
            
            SPIDER_MAP.computeIfAbsent(owner, k -> new ArrayList<>()).add(spider.method_5667());
            // Expiry is the server tick at spawn plus 200, the same clock tickCleanup reads, so a
            // spider spawned at tick 1000 is discarded on the first cleanup at or after tick 1200.
            SPIDER_EXPIRE.put(spider.method_5667(), (long)(world.method_8503().method_3780() + SPIDER_LIFETIME));
        }
    }

    /** Called when the arachne's owner attacks something — spiders prioritise the same target. */
    @SuppressWarnings("null")
    public static void onOwnerAttack(class_3222 player, class_1309 target) {
        if (!(player.method_37908() instanceof class_3218 world)) return;
        List<UUID> spiders = SPIDER_MAP.get(player.method_5667());
        if (spiders == null) return;
        // Only spiders still loaded in the owner's current world as class_1308 are retargeted; an
        // allied target leaves every spider unchanged.
        for (UUID sid : spiders) {
            if (world.method_14190(sid) instanceof class_1308 mob) {
                if (!isAllyOfOwner(player, target)) {
                    mob.method_5980(target);
                }
            }
        }
    }

    /** Called when the arachne's owner is hurt — spiders immediately retaliate against the attacker. */
    @SuppressWarnings("null")
    public static void onOwnerHurt(class_3222 player, class_1309 attacker) {
        if (!(player.method_37908() instanceof class_3218 world)) return;
        List<UUID> spiders = SPIDER_MAP.get(player.method_5667());
        if (spiders == null) return;
        // Same filtering as onOwnerAttack: unloaded spiders or spiders in another world are
        // skipped, and an allied attacker is never targeted.
        for (UUID sid : spiders) {
            if (world.method_14190(sid) instanceof class_1308 mob) {
                if (!isAllyOfOwner(player, attacker)) {
                    mob.method_5980(attacker);
                }
            }
        }
    }

    /**
     * Expects a call each server tick. For every owner it drops spider UUIDs whose expiry tick has
     * passed, discards the entity from the first world that holds it, and removes the owner's
     * entry once the list is empty. An expired spider that no world holds is still dropped from
     * both maps.
     */
    @SuppressWarnings("null")
    public static void tickCleanup(MinecraftServer server) {
        long now = server.method_3780();
        for (UUID ownerId : List.copyOf(SPIDER_MAP.keySet())) {
            List<UUID> spiders = SPIDER_MAP.get(ownerId);
            if (spiders == null) continue;

            spiders.removeIf(sid -> {
                Long expire = SPIDER_EXPIRE.get(sid);
                if (expire != null && now >= expire) {
                    for (class_3218 world : server.method_3738()) {
                        class_1297 entity = world.method_14190(sid);
                        if (entity != null) { 
                            entity.method_31472(); 
                            break; 
                        }
                    }
                    SPIDER_EXPIRE.remove(sid);
                    return true;
                }
                return false;
            });

            if (spiders.isEmpty()) {
                SPIDER_MAP.remove(ownerId);
            }
        }
    }

    /**
     * True only from summoning until tickCleanup handles the spider's expiry.
     */
    public static boolean isArachneSpider(UUID uid) { return SPIDER_EXPIRE.containsKey(uid); }

    /**
     * Performs a melee swing with 3.5-block reach. The search box is the player's bounding box
     * stretched 3.5 blocks along the look direction and grown by 1.2, and the lookup runs along
     * the eye-to-end segment with a squared limit of 12.25. Only living, non-method_7325 entities
     * other than the player count; a hit goes to method_7324, and a miss does nothing.
     */
    @SuppressWarnings("null")
    public static void onLeftClickAttack(class_3222 player) {
        if (player == null || !player.method_5805()) return;
        class_243 eyePos = player.method_33571();
        class_243 lookVec = player.method_5828(1.0f);
        double reach = 3.5;
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(reach));

        class_238 box = player.method_5829().method_18804(lookVec.method_1021(reach)).method_1014(1.2);
        class_3966 hit = class_1675.method_18075(
            player, eyePos, endPos, box,
            (entity) -> !entity.method_7325() && entity.method_5805() && entity != player && entity instanceof class_1309,
            reach * reach
        );

        if (hit != null && hit.method_17782() instanceof class_1309 target) {
            player.method_7324(target);
        }
    }
}

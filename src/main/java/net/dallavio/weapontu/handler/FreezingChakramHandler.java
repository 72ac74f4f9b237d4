/*
 * Runs a thrown freezing chakram entirely from static maps keyed by UUID. use and useByEntity
 * spend a charge and register a ChakramProjectile backed by a spawned display entity. tickServer
 * must be called once per server tick: it recharges charges, moves each projectile out and back,
 * hits entities and retires projectiles. updateAllChakramsInInventory mirrors charge counts into
 * every chakram stack's custom data. tickDualWield and restoreOffhandSafe keep a flagged copy of
 * the main-hand chakram in the off-hand while the real off-hand item waits in STORED_OFFHAND.
 */
package net.dallavio.weapontu.handler;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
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
import net.minecraft.class_8113;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class FreezingChakramHandler {

    /**
     * Holds each player's real off-hand item while a fake chakram occupies that slot;
     * tickDualWield fills it, and restoreOffhandSafe removes the entry whatever it ends up
     * restoring.
     */
    public static final Map<UUID, class_1799> STORED_OFFHAND = new ConcurrentHashMap<>();

    private final static int MAX_CHARGES = 4;
    /**
     * At 600 ticks per charge, refilling from zero to MAX_CHARGES takes 4 × 600 = 2400 ticks, one
     * charge at a time.
     */
    private final static int RECHARGE_TICKS_PER_CHARGE = 600; // 30 seconds
    /**
     * Compared against the tick passed to use: a throw at tick 100 blocks further throws until
     * tick 110.
     */
    private final static long THROW_COOLDOWN_TICKS = 10;
    private final static double CHAKRAM_SPEED = 1.4;
    /**
     * The chakram turns back on flight tick 23. The step that sets returning still uses the
     * outgoing velocity, so it travels at most 23 × 1.4 ≈ 32.2 blocks before heading home.
     */
    private final static int MAX_OUTGOING_TICKS = 22;

    /**
     * A missing entry means full charges (see getCharges), and tickServer only recharges UUIDs
     * that have an entry. Keys may also belong to non-player shooters from useByEntity.
     */
    private final static Map<UUID, Integer> CHARGES = new ConcurrentHashMap<>();
    /**
     * Ticks gathered toward the next charge; the entry is removed once a UUID is back at
     * MAX_CHARGES.
     */
    private final static Map<UUID, Integer> RECHARGE_TIMERS = new ConcurrentHashMap<>();
    private final static Map<UUID, Long> LAST_THROW_TICK = new ConcurrentHashMap<>();

    /**
     * Server-side state of one thrown chakram; tickServer advances pos by velocity and moves
     * display to match.
     */
    public static class ChakramProjectile {
        final UUID id = UUID.randomUUID();
        final UUID ownerId;
        class_243 pos;
        class_243 velocity;
        int ticks = 0;
        boolean returning = false;
        /**
         * UUIDs already damaged by this throw, so each entity is hit at most once per flight even
         * if it stays inside the hit box on later ticks.
         */
        final Set<UUID> hitTargets = Collections.newSetFromMap(new ConcurrentHashMap<>());
        class_8113.class_8122 display;
        /**
         * Taken from the thrown stack's class_9280 component; the value 1 selects an alternate
         * particle set in tickServer.
         */
        final int customModelData;

        ChakramProjectile(UUID ownerId, class_243 pos, class_243 velocity, class_8113.class_8122 display, int customModelData) {
            this.ownerId = ownerId;
            this.pos = pos;
            this.velocity = velocity;
            this.display = display;
            this.customModelData = customModelData;
        }
    }

    /**
     * Keyed by ChakramProjectile.id rather than owner, so one owner can have several chakrams in
     * flight.
     */
    private final static Map<UUID, ChakramProjectile> ACTIVE_CHAKRAMS = new ConcurrentHashMap<>();

    private FreezingChakramHandler() {
    }

    /**
     * A UUID never seen before counts as holding all 4 charges.
     */
    public static int getCharges(UUID uid) {
        return CHARGES.getOrDefault(uid, MAX_CHARGES);
    }

    public static int getRechargeTimer(UUID uid) {
        return RECHARGE_TIMERS.getOrDefault(uid, 0);
    }

    public static int getMaxRechargeTicks() {
        return RECHARGE_TICKS_PER_CHARGE;
    }

    /**
     * Restores full charges, clears the cooldown and recharge progress, returns any stashed
     * off-hand item and drops the player's in-flight chakrams from tracking, discarding their
     * display entities.
     */
    public static void onPlayerJoin(class_3222 player) {
        if (player == null) return;
        UUID uid = player.method_5667();
        LAST_THROW_TICK.remove(uid);
        CHARGES.put(uid, MAX_CHARGES);
        RECHARGE_TIMERS.remove(uid);
        restoreOffhandSafe(player);
        updateAllChakramsInInventory(player, MAX_CHARGES);
        ACTIVE_CHAKRAMS.entrySet().removeIf(e -> {
            if (!e.getValue().ownerId.equals(uid)) return false;
            if (e.getValue().display != null) e.getValue().display.method_31472();
            return true;
        });
    }

    public static void reset(class_3222 player) {
        onPlayerJoin(player);
    }

    /**
     * Drops all tracked state without touching worlds, entities or inventories.
     */
    public static void clearServerState() {
        ACTIVE_CHAKRAMS.clear();
        LAST_THROW_TICK.clear();
        CHARGES.clear();
        RECHARGE_TIMERS.clear();
        STORED_OFFHAND.clear();
    }

    /**
     * Throws from the player's eye position, lowered by 0.2 and pushed 0.5 along the look vector,
     * at 1.4 blocks per tick. The cooldown is checked before charges, so a throw inside the
     * 10-tick window is ignored silently, while an empty charge count shows a message and plays a
     * sound. Because of the now >= lastThrow clause, a stored tick that is ahead of now does not
     * block.
     */
    public static void use(class_3222 player, long now) {
        UUID uid = player.method_5667();

        Long lastThrow = LAST_THROW_TICK.get(uid);
        if (lastThrow != null && now >= lastThrow && now - lastThrow < THROW_COOLDOWN_TICKS) {
            return;
        }

        int currentCharges = getCharges(uid);
        if (currentCharges <= 0) {
            player.method_7353(class_2561.method_43471("message.weapontu.chakram.no_ammo"), true);
            player.method_17356(class_3417.field_14701, class_3419.field_15248, 0.7f, 1.2f);
            return;
        }

        // The cooldown and the charge are spent before the projectile spawns, and the new count is
        // pushed to every chakram stack.
        LAST_THROW_TICK.put(uid, now);
        int newCharges = currentCharges - 1;
        CHARGES.put(uid, newCharges);
        updateAllChakramsInInventory(player, newCharges);

        class_3218 world = player.method_51469();
        class_243 look = player.method_5828(1.0f);
        class_243 startPos = player.method_33571().method_1023(0.0, 0.2, 0.0).method_1019(look.method_1021(0.5));
        class_243 vel = look.method_1021(CHAKRAM_SPEED);

        // Prefers a real, unflagged chakram in the main hand, then in the off hand, and only then
        // a fake copy. The chosen stack's custom model data sets the projectile's look.
        class_1799 held = null;
        if (player.method_6047().method_31574(ModItems.FREEZING_CHAKRAM) && !isFakeChakram(player.method_6047())) {
            held = player.method_6047();
        } else if (player.method_6079().method_31574(ModItems.FREEZING_CHAKRAM) && !isFakeChakram(player.method_6079())) {
            held = player.method_6079();
        } else if (player.method_6047().method_31574(ModItems.FREEZING_CHAKRAM)) {
            held = player.method_6047();
        } else if (player.method_6079().method_31574(ModItems.FREEZING_CHAKRAM)) {
            held = player.method_6079();
        }

        // Stays 0 when the held stack lacks the component, which gives the default particles.
        int cmd = 0;
        class_1799 projStack = new class_1799(ModItems.FREEZING_CHAKRAM);
        if (held != null && held.method_57826(class_9334.field_49637)) {
            class_9280 cmdComp = held.method_57824(class_9334.field_49637);
            if (cmdComp != null) {
                cmd = cmdComp.comp_2382();
                projStack.method_57379(class_9334.field_49637, cmdComp);
            }
        }

        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(projStack);
        display.method_33574(startPos);
        display.method_5780("freezing_chakram_display");
        world.method_8649(display);

        // The projectile keeps the display so tickServer can move it and discard it.
        ChakramProjectile proj = new ChakramProjectile(uid, startPos, vel, display, cmd);
        ACTIVE_CHAKRAMS.put(proj.id, proj);

        world.method_8396(null, player.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15248, 1.0f, 1.3f);
        world.method_8396(null, player.method_24515(), class_3417.field_14873, class_3419.field_15248, 1.0f, 0.8f);
    }

    /**
     * Lets any living shooter throw. It aims from the shooter's eye, lowered by 0.2, at the
     * target's bounding-box center, or at a point 10 blocks along its look vector when target is
     * null. It shares the cooldown and charge maps with players, but shows no message, updates no
     * inventory and always uses model data 0.
     */
    public static void useByEntity(class_1309 shooter, class_1309 target, long now) {
        if (shooter == null || !(shooter.method_37908() instanceof class_3218 world)) return;
        UUID uid = shooter.method_5667();
        Long lastThrow = LAST_THROW_TICK.get(uid);
        if (lastThrow != null && now >= lastThrow && now - lastThrow < THROW_COOLDOWN_TICKS) {
            return;
        }

        int currentCharges = getCharges(uid);
        if (currentCharges <= 0) return;

        LAST_THROW_TICK.put(uid, now);
        int newCharges = currentCharges - 1;
        CHARGES.put(uid, newCharges);

        class_243 targetCenter = target != null ? target.method_5829().method_1005() : shooter.method_33571().method_1019(shooter.method_5828(1.0f).method_1021(10.0));
        class_243 startPos = shooter.method_33571().method_1023(0.0, 0.2, 0.0);
        class_243 look = targetCenter.method_1020(startPos).method_1029();
        class_243 vel = look.method_1021(CHAKRAM_SPEED);

        class_1799 projStack = new class_1799(ModItems.FREEZING_CHAKRAM);
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(projStack);
        display.method_33574(startPos);
        display.method_5780("freezing_chakram_display");
        world.method_8649(display);

        ChakramProjectile proj = new ChakramProjectile(uid, startPos, vel, display, 0);
        ACTIVE_CHAKRAMS.put(proj.id, proj);

        world.method_8396(null, shooter.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15248, 1.0f, 1.3f);
        world.method_8396(null, shooter.method_24515(), class_3417.field_14873, class_3419.field_15248, 1.0f, 0.8f);
    }

    /**
     * Recharging comes first: each UUID below MAX_CHARGES gains one timer tick, and the 600th tick
     * adds a charge and resets the timer, so a player at 2 charges reaches 3 after 600 calls. Then
     * every tracked projectile advances one step.
     */
    public static void tickServer(MinecraftServer server) {
        long now = server.method_3780();

        for (Map.Entry<UUID, Integer> entry : CHARGES.entrySet()) {
            UUID uid = entry.getKey();
            int currentCharges = entry.getValue();
            if (currentCharges < MAX_CHARGES) {
                int timer = RECHARGE_TIMERS.getOrDefault(uid, 0) + 1;
                if (timer >= RECHARGE_TICKS_PER_CHARGE) {
                    currentCharges++;
                    CHARGES.put(uid, currentCharges);
                    RECHARGE_TIMERS.put(uid, 0);
                    // Only online players get their stacks updated, plus a sound when the main
                    // hand holds the chakram; other shooters just gain charges.
                    class_3222 p = server.method_3760().method_14602(uid);
                    if (p != null) {
                        updateAllChakramsInInventory(p, currentCharges);
                        if (p.method_6047().method_31574(ModItems.FREEZING_CHAKRAM)) {
                            p.method_17356(class_3417.field_26980, class_3419.field_15248, 0.8f, 1.4f);
                        }
                    }
                } else {
                    RECHARGE_TIMERS.put(uid, timer);
                }
            } else {
                RECHARGE_TIMERS.remove(uid);
            }

            // Resyncs the stacks whenever the player's field_6012 is a multiple of 20, catching
            // chakram stacks that entered the inventory since the last write.
            class_3222 p = server.method_3760().method_14602(uid);
            if (p != null && p.field_6012 % 20 == 0) {
                updateAllChakramsInInventory(p, currentCharges);
            }
        }

        // Iterates a snapshot of the keys because entries are removed inside the loop; the null
        // check skips entries removed meanwhile.
        for (UUID projId : List.copyOf(ACTIVE_CHAKRAMS.keySet())) {
            ChakramProjectile proj = ACTIVE_CHAKRAMS.get(projId);
            if (proj == null) continue;

            // Looks the owner up as an online player first, then as any entity with that UUID in
            // every loaded world; the second search is how useByEntity shooters are found.
            class_1309 owner = server.method_3760().method_14602(proj.ownerId);
            if (owner == null) {
                for (class_3218 sw : server.method_3738()) {
                    class_1297 ent = sw.method_14190(proj.ownerId);
                    if (ent instanceof class_1309 le) {
                        owner = le;
                        break;
                    }
                }
            }

            // A missing or non-alive owner ends the flight at once and discards the display.
            if (owner == null || !owner.method_5805()) {
                if (proj.display != null) proj.display.method_31472();
                ACTIVE_CHAKRAMS.remove(projId);
                continue;
            }

            final class_1309 finalOwner = owner;
            class_3218 world = (class_3218) owner.method_37908();
            proj.ticks++;

            // A returning chakram homes on the owner's eye position lowered by 0.2, at 1.75 per
            // tick. It is retired with a catch sound once method_1027 of the offset drops below
            // 2.5, or once the flight passes 66 ticks.
            if (proj.returning) {
                class_243 targetPos = owner.method_33571().method_1023(0.0, 0.2, 0.0);
                class_243 dir = targetPos.method_1020(proj.pos);
                if (dir.method_1027() < 2.5 || proj.ticks > 66) {
                    if (proj.display != null) proj.display.method_31472();
                    world.method_8396(null, owner.method_24515(), class_3417.field_34375, class_3419.field_15248, 0.8f, 1.2f);
                    ACTIVE_CHAKRAMS.remove(projId);
                    continue;
                } else {
                    proj.velocity = dir.method_1029().method_1021(1.75);
                }
            } else {
                if (proj.ticks > MAX_OUTGOING_TICKS) {
                    proj.returning = true;
                }
            }

            class_243 newPos = proj.pos.method_1019(proj.velocity);
            // Only outgoing chakrams test the block at the next position. A non-air block with a
            // non-empty shape turns the chakram around, yet the move into that position still
            // happens this tick.
            if (!proj.returning) {
                class_2338 bpos = class_2338.method_49638(newPos);
                class_2680 bstate = world.method_8320(bpos);
                if (!bstate.method_26215() && !bstate.method_26220(world, bpos).method_1110()) {
                    proj.returning = true;
                    world.method_8396(null, bpos, class_3417.field_27850, class_3419.field_15248, 0.7f, 1.5f);
                }
            }

            // A 2.4-block cube centred on the new position. The owner, non-alive entities and
            // those for which method_5722 with the owner is true are left out.
            class_238 hitBox = new class_238(newPos.field_1352 - 1.2, newPos.field_1351 - 1.2, newPos.field_1350 - 1.2, newPos.field_1352 + 1.2, newPos.field_1351 + 1.2, newPos.field_1350 + 1.2);
            List<class_1309> entities = world.method_8390(class_1309.class, hitBox, e -> e != finalOwner && e.method_5805() && !e.method_5722(finalOwner));
            // Every new target inside the box is hit on the same tick, because setting returning
            // does not stop the loop; a returning chakram can still hit fresh targets.
            for (class_1309 target : entities) {
                if (!proj.hitTargets.contains(target.method_5667())) {
                    proj.hitTargets.add(target.method_5667());

                    // Players and other owners use different source builders, but both pass the
                    // owner along.
                    class_1282 magicSource = (owner instanceof class_3222 sp)
                            ? world.method_48963().method_48815(sp, sp)
                            : world.method_48963().method_48815(owner, owner);
                    class_1282 attackSource = (owner instanceof class_1657 pe)
                            ? world.method_48963().method_48802(pe)
                            : world.method_48963().method_48812(owner);

                    // Each target takes two calls, 2.0 then 3.5, with target.field_6008 zeroed
                    // between them; keep this order when editing.
                    WeaponTuState.damageWithNotify(target, magicSource, 2.0f, owner);
                    target.field_6008 = 0;
                    WeaponTuState.damageWithNotify(target, attackSource, 3.5f, owner);
                    // Raises the value from method_32312 to at least method_32315() + 60, and
                    // never lowers a larger current value.
                    target.method_32317(Math.max(target.method_32312(), target.method_32315() + 60));
                    target.method_6092(new class_1293(class_1294.field_5909, 60, 1, false, false, true));
                    // Scales the target's velocity to a fifth on every axis and sets field_6037.
                    target.method_18799(target.method_18798().method_18805(0.2, 0.2, 0.2));
                    target.field_6037 = true;

                    if (proj.customModelData == 1) {
                        world.method_14199(class_2398.field_22246, target.method_23317(), target.method_23323(0.5), target.method_23321(), 12, 0.35, 0.35, 0.35, 0.05);
                        world.method_14199(class_2398.field_11214, target.method_23317(), target.method_23323(0.5), target.method_23321(), 10, 0.3, 0.3, 0.3, 0.15);
                    } else {
                        world.method_14199(class_2398.field_28479, target.method_23317(), target.method_23323(0.5), target.method_23321(), 6, 0.3, 0.3, 0.3, 0.02);
                    }

                    world.method_8396(null, target.method_24515(), class_3417.field_27850, class_3419.field_15248, 1.0f, 1.0f);
                    world.method_8396(null, target.method_24515(), class_3417.field_27853, class_3419.field_15248, 0.8f, 1.2f);

                    proj.returning = true;
                }
            }

            // The position is committed only after the block test and the hits, so both of them
            // use newPos.
            proj.pos = newPos;
            if (proj.display != null) {
                proj.display.method_33574(newPos);
                // Adds 35.0 to the display's current method_36454 value every tick, so the
                // rotation keeps growing without wrapping.
                proj.display.method_36456(proj.display.method_36454() + 35.0f);
            }

            if (proj.customModelData == 1) {
                world.method_14199(class_2398.field_22246, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.05, 0.05, 0.05, 0.01);
                world.method_14199(class_2398.field_11215, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.08, 0.08, 0.08, 0.03);
            } else {
                world.method_14199(class_2398.field_28013, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.05, 0.05, 0.05, 0.01);
                world.method_14199(class_2398.field_28479, newPos.field_1352, newPos.field_1351, newPos.field_1350, 1, 0.05, 0.05, 0.05, 0.0);
            }
        }
    }

    /**
     * Called per player. While the main hand holds a real chakram, the off-hand slot is
     * overwritten with a flagged copy. The previous off-hand item is saved only when no non-empty
     * real item is already saved, so later ticks never replace the first saved item. Otherwise
     * restoreOffhandSafe puts things back.
     */
    public static void tickDualWield(class_3222 player) {
        class_1799 mainStack = player.method_6047();
        class_1799 offStack = player.method_6079();
        boolean mainIsReal = mainStack.method_31574(ModItems.FREEZING_CHAKRAM) && !isFakeChakram(mainStack);
        boolean offIsFake = isFakeChakram(offStack);

        if (mainIsReal) {
            if (!offIsFake) {
                UUID uid = player.method_5667();
                class_1799 currentStored = STORED_OFFHAND.get(uid);
                if (currentStored == null || currentStored.method_7960() || isFakeChakram(currentStored)) {
                    if (!isFakeChakram(offStack)) {
                        STORED_OFFHAND.put(uid, offStack.method_7972());
                    } else {
                        STORED_OFFHAND.put(uid, class_1799.field_8037);
                    }
                } else if (!offStack.method_7960()) {
                    class_1799 extra = offStack.method_7972();
                    player.method_31548().field_7544.set(0, class_1799.field_8037);
                    if (!player.method_31548().method_7394(extra)) {
                        player.method_7328(extra, false);
                    }
                }
                // Writes slot 0 of field_7544 directly, then calls method_7623 on field_7498 to
                // push the change.
                player.method_31548().field_7544.set(0, createFakeChakram(mainStack));
                player.field_7498.method_7623();
            }
        } else {
            restoreOffhandSafe(player);
        }

        // Removes flagged copies from every other slot, for example ones moved out of the
        // off-hand; slot 40 is spared only while its copy is meant to be there.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            // Slot 40 is the off-hand slot
            if (mainIsReal && i == 40) continue;
            class_1799 stack = player.method_31548().method_5438(i);
            if (isFakeChakram(stack)) {
                player.method_31548().method_5447(i, class_1799.field_8037);
            }
        }
    }

    /**
     * Returns the stashed item and purges flagged copies. A fake off-hand is replaced by the
     * stored item, or emptied when nothing was stored. With a real off-hand, a non-empty stored
     * item goes into an empty off-hand, or into the inventory when the off-hand holds something
     * different, and is dropped through method_7328 if that fails. When method_7973 reports it
     * equal to the off-hand, it is not added back.
     */
    public static void restoreOffhandSafe(class_3222 player) {
        UUID uid = player.method_5667();
        class_1799 stored = STORED_OFFHAND.remove(uid);
        if (stored == null || isFakeChakram(stored)) {
            stored = class_1799.field_8037;
        }
        
        // Clean up fake chakrams outside the off-hand slot (40)
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (i == 40) continue;
            if (isFakeChakram(player.method_31548().method_5438(i))) {
                player.method_31548().method_5447(i, class_1799.field_8037);
            }
        }

        class_1799 offStack = player.method_6079();
        boolean offIsFake = isFakeChakram(offStack);

        if (offIsFake) {
            player.method_31548().field_7544.set(0, stored);
            player.field_7498.method_7623();
        } else if (!stored.method_7960()) {
            if (offStack.method_7960()) {
                player.method_31548().field_7544.set(0, stored);
            } else if (!class_1799.method_7973(offStack, stored)) {
                if (!player.method_31548().method_7394(stored)) {
                    player.method_7328(stored, false);
                }
            }
            player.field_7498.method_7623();
        }
        
        // Clear any fake chakrams still left in the inventory
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (isFakeChakram(stack)) {
                player.method_31548().method_5447(i, class_1799.field_8037);
            }
        }
    }

    /**
     * A stack counts as fake only if it is the chakram item and its custom data holds the
     * WeaponTu_FakeChakram key; a missing component reads as class_9279.field_49302.
     */
    public static boolean isFakeChakram(class_1799 stack) {
        if (!stack.method_31574(ModItems.FREEZING_CHAKRAM)) return false;
        class_9279 customData = stack.method_57825(
            class_9334.field_49628, class_9279.field_49302
        );
        return customData.method_57450("WeaponTu_FakeChakram");
    }

    /**
     * Adds the flag to the compound from method_10553 and sets it as the custom data of the stack
     * returned by method_7972.
     */
    public static class_1799 createFakeChakram(class_1799 realChakram) {
        class_1799 fake = realChakram.method_7972();
        class_9279 customData = fake.method_57825(
            class_9334.field_49628, class_9279.field_49302
        );
        class_2487 nbt = customData.method_57463().method_10553();
        nbt.method_10556("WeaponTu_FakeChakram", true);
        fake.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return fake;
    }

    /**
     * Writes charges into the WeaponCharges key of every chakram stack, fakes included. A missing
     * key reads as -1, so the first call always writes. method_7623 runs only when at least one
     * stack changed, and an exception on one stack skips only that stack.
     */
    public static void updateAllChakramsInInventory(class_3222 player, int charges) {
        if (player == null) return;
        boolean changed = false;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack != null && stack.method_31574(ModItems.FREEZING_CHAKRAM)) {
                try {
                    class_9279 customData = stack.method_57825(
                        class_9334.field_49628, class_9279.field_49302
                    );
                    int currentInNbt = customData.method_57463().method_10545("WeaponCharges") ? customData.method_57463().method_10550("WeaponCharges") : -1;
                    if (currentInNbt != charges) {
                        class_2487 nbt = customData.method_57463().method_10553();
                        nbt.method_10569("WeaponCharges", charges);
                        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
                        changed = true;
                    }
                } catch (Exception ignored) {}
            }
        }
        if (changed) {
            player.field_7498.method_7623();
        }
    }
}

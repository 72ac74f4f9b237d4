/*
 * Handles the ender bow's two firing modes and what happens where its arrows land. toggleMode
 * flips a per-owner flag in TELEPORT_MODE behind a short cooldown, and onLeftClick reaches it only
 * while the bow is held. handleTeleportImpact moves an entity to an impact point with effects at
 * both ends. handleEndermiteImpact may spawn an endermite that joins the shooter's scoreboard team
 * and picks a target, and onOwnerHurt and onOwnerAttack later redirect allied endermites near the
 * owner. All state lives in static concurrent maps keyed by UUID.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1559;
import net.minecraft.class_1665;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Ender-bow logic: switching between teleport mode and arrow mode, teleport
 * impacts, and endermites spawned on impact that fight for their owner.
 */
public final class EnderBowHandler {

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private EnderBowHandler() {}

    /** Owner -> current mode (true = teleport mode). */
    public static final Map<UUID, Boolean> TELEPORT_MODE = new ConcurrentHashMap<>();
    /** Owner -> tick when toggle mode is allowed again. */
    private static final Map<UUID, Long> TOGGLE_COOLDOWN = new ConcurrentHashMap<>();
    /** Fired arrows with their owner and mode. */
    private static final Map<UUID, ArrowState> ARROWS = new ConcurrentHashMap<>();

    // ---- Toggle -------------------------------------------------------

    /**
     * Toggles the ender-bow between teleport mode and arrow mode. A new
     * switch is ignored for 10 ticks after the previous one.
     */
    public static void toggleMode(class_3222 player) {
        UUID uid = player.method_5667();
        // The current tick is read from the server that owns the player's world, the same clock
        // the cooldown stamp below is stored in.
        long now = player.method_51469().method_8503().method_3780();
        Long nextSwitch = TOGGLE_COOLDOWN.get(uid);
        // A stored stamp blocks the switch only while it lies in (now, now + 100]; a stamp that is
        // missing, already reached, or more than 100 ticks ahead lets it through. Example: a
        // switch at tick 500 stores 510, so a click at 505 returns here and a click at 510
        // toggles.
        if (nextSwitch != null && now < nextSwitch && nextSwitch <= now + 100) {
            // still on cooldown
            return;
        }
        // The stamp is written before the flip, so every accepted toggle restarts the 10-tick
        // window.
        TOGGLE_COOLDOWN.put(uid, now + 10L);
        // compute flips the value atomically per key; an owner with no entry counts as false here,
        // so the first toggle lands in teleport mode.
        boolean newIsTeleport = TELEPORT_MODE.compute(uid, (k, old) -> old == null || !old);
        player.method_51469().method_8396(null, player.method_24515(),
                class_3417.field_14962, class_3419.field_15248, 1.0F, 1.0F);
        // The message key follows the new mode, and the true flag shows it on the action bar
        // rather than in chat.
        player.method_7353(class_2561.method_43471(
                newIsTeleport ? "message.weapontu.enderbow.teleport_mode" : "message.weapontu.enderbow.arrow_mode"), true);
    }

    /** @return true if teleport mode is active for this owner */
    public static boolean isTeleportMode(class_3222 player) {
        // Owners that never toggled have no entry and read as arrow mode.
        return TELEPORT_MODE.getOrDefault(player.method_5667(), false);
    }

    // ---- Launch hook --------------------------------------------------

    /** Records an arrow fired by a shooter together with the mode it was fired in. */
    public static void registerFiredArrow(class_1665 arrow, class_1309 shooter, boolean mode) {
        // Keyed by the arrow's own UUID; only the shooter's UUID is kept, not the entity.
        ARROWS.put(arrow.method_5667(), new ArrowState(shooter.method_5667(), mode));
    }

    // ---- Server tick --------------------------------------------------

    /** Drops the recorded arrows each tick; nothing reads them. */
    public static void tick(MinecraftServer server) {
        ARROWS.clear();
    }

    /**
     * Teleports the entity to {@code impact} with sound and particle effects
     * at both the start and the destination.
     */
    public static void handleTeleportImpact(class_1309 entity, class_3218 world, class_243 impact) {
        // Loud audio at the starting position.
        world.method_8396(null, entity.method_24515(), class_3417.field_14879,
                class_3419.field_15248, 3.0F, 1.0F);
        world.method_8396(null, entity.method_24515(), class_3417.field_15210,
                class_3419.field_15248, 3.0F, 1.0F);

        // Particle burst at the starting position.
        world.method_14199(class_2398.field_11214,
                entity.method_23317(), entity.method_23318() + 1.0, entity.method_23321(),
                50, 0.5, 0.5, 0.5, 0.1);

        // Players are teleported through the server-player teleport;
        // other entities are moved directly.
        if (entity instanceof class_3222 sp) {
            // Server players go through method_14251 with the target world and their current yaw
            // and pitch, so their facing is kept across the jump.
            sp.method_14251(world, impact.field_1352, impact.field_1351, impact.field_1350, entity.method_36454(), entity.method_36455());
        } else {
            // Non-players are repositioned with method_5859 at the same coordinates; their
            // rotation is left as it is.
            entity.method_5859(impact.field_1352, impact.field_1351, impact.field_1350);
        }

        // Audio at the DESTINATION so other players nearby hear it too.
        world.method_8396(null, entity.method_24515(),
                class_3417.field_14879, class_3419.field_15248, 3.0F, 1.0F);
        // By this point method_24515() reads the post-teleport block, so this call and the one
        // above replay the start sounds at the destination.
        world.method_8396(null, entity.method_24515(),
                class_3417.field_15210, class_3419.field_15248, 3.0F, 1.0F);
        // Destination particles use the impact point directly, raised one block like the start
        // burst, with the same count and spread.
        world.method_14199(class_2398.field_11214,
                impact.field_1352, impact.field_1351 + 1.0, impact.field_1350, 50, 0.5, 0.5, 0.5, 0.1);

        // Status effect after teleport: amplifier 4 for 1 s.
        entity.method_6092(new class_1293(
                class_1294.field_5907, 20, 4, false, false, true));
    }

    /**
     * May spawn an endermite at {@code impact} that joins the shooter's team
     * and targets a nearby enemy.
     */
    public static void handleEndermiteImpact(class_1309 entity, class_3218 world, class_243 impact) {
        // 20% chance to spawn the Endermite
        if (world.field_9229.method_43057() > 0.2f) return;

        // The endermite is created one block above the impact and is added to the world only after
        // its team is set.
        class_1559 mite = new class_1559(class_1299.field_6128, world);
        mite.method_23327(impact.field_1352, impact.field_1351 + 1.0, impact.field_1350);
        
        // Join the owner's team, if any
        class_269 scoreboard = world.method_14170();
        // The team is looked up by the shooter's scoreboard name; a shooter on no team leaves the
        // endermite teamless.
        class_268 necroTeam = scoreboard.method_1164(entity.method_5820());
        if (necroTeam != null) {
            // The endermite joins under its own scoreboard name, which lets it pass the
            // method_5722(owner) filter in setEndermitesTarget.
            scoreboard.method_1172(mite.method_5845(), necroTeam);
        }

        world.method_8649(mite);
        
        // Find a nearby target to auto-lock
        class_238 searchBox = mite.method_5829().method_1014(15.0);
        // A candidate must be alive, must not be the shooter and must not be allied to it by
        // method_5722, and must be within 15 blocks of the endermite on every axis.
        List<class_1309> enemies = world.method_8390(class_1309.class, searchBox, e -> 
            e.method_5805() && !entity.method_5722(e) && e != entity && e != mite
        );
        
        if (!enemies.isEmpty()) {
            // The first match in the list is taken, not the nearest one.
            class_1309 target = enemies.get(0);
            mite.method_5980(target);
        }
    }

    // ---- Per-tick helpers --------------------------------------------

    public static void tickCleanup(class_3222 player) {
        // intentionally empty
    }

    /** Owner was hurt: nearby allied endermites target the attacker. */
    public static void onOwnerHurt(class_3222 owner, class_1309 attacker) {
        // A null attacker leaves every endermite's target unchanged.
        if (attacker != null) {
            setEndermitesTarget(owner, attacker);
        }
    }

    /** Owner hit something: nearby allied endermites target it. */
    public static void onOwnerAttack(class_3222 owner, class_1309 target) {
        if (target != null) {
            setEndermitesTarget(owner, target);
        }
    }

    /**
     * Searches 32 blocks around the owner on every axis for living endermites that method_5722
     * reports as allied with the owner, and points each one at the same target; endermites outside
     * the box keep their old targets.
     */
    private static void setEndermitesTarget(class_3222 owner, class_1309 target) {
        class_238 searchBox = owner.method_5829().method_1014(32.0);
        List<class_1559> mites = owner.method_51469().method_8390(
            class_1559.class, searchBox, e -> e.method_5805() && e.method_5722(owner));
        for (class_1559 mite : mites) {
            mite.method_5980(target);
        }
    }

    /** Always false. */
    public static boolean isTeleportImmune(UUID playerUuid, long currentTick) {
        return false;
    }

    // ---- Ability packet handlers -------------------------------------

    /** Left-click dispatcher — toggles the mode while an ender bow is held in either hand. */
    public static void onLeftClick(class_3222 player) {
        // Either hand counts, so the toggle also works with the bow in the off hand.
        if (player.method_6047().method_31574(ModItems.ENDER_BOW)
                || player.method_6079().method_31574(ModItems.ENDER_BOW)) {
            toggleMode(player);
        }
    }

    // ---- Inner state record ------------------------------------------

    private static class ArrowState {
        /**
         * These fields are written only through registerFiredArrow, one instance per fired arrow.
         */
        UUID owner;
        boolean isTeleport;

        ArrowState(UUID owner, boolean isTeleport) {
            this.owner = owner;
            this.isTeleport = isTeleport;
        }
    }
}

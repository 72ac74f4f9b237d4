/*
 * Once a second, finds players standing inside a generated arena structure in the Nether and
 * spawns one boss per arena. It records each arena in persistent state so the same arena never
 * fires again. init registers the tick listener, which resolves the structure from the world's
 * registry, asks the structure manager which structure start covers each player, and hands the
 * first untriggered arena to triggerBoss. locateNearestArena and spawnArenaManually are separate
 * helpers that reuse the same identifier: one searches for generated arenas, the other stamps the
 * template into the world.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.NetherArenaState;
import net.dallavio.weapontu.entity.ModEntities;
import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3449;
import net.minecraft.class_3492;
import net.minecraft.class_3730;
import net.minecraft.class_6885;
import net.minecraft.class_7924;

/**
 * Detects when a player walks into the Nether Arena structure and triggers
 * the Slasher Boss fight exactly once per arena instance.
 */
public class NetherArenaHandler {

    /**
     * One identifier serves the structure registry lookup, the nearest-structure search and the
     * template manager, so all three must use this same namespace and path.
     */
    public static final class_2960 ARENA_ID =
            class_2960.method_60655("weapontu", "nether_arena");

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Skips all but one tick in twenty, so a player entering an arena is noticed within
            // about a second rather than on the exact tick.
            if (server.method_3780() % 20 != 0) return;

            class_3218 nether = server.method_3847(class_1937.field_25180);
            // If the Nether level is not loaded, the listener does nothing this tick.
            if (nether == null) return;

            // Look up the arena structure in the registry
            var registryOpt = nether.method_30349()
                    .method_30530(class_7924.field_41246)
                    .method_55841(ARENA_ID);

            // Without a registered structure under ARENA_ID nothing can be detected, so the tick
            // ends quietly.
            if (registryOpt.isEmpty()) return;

            class_3195 arenaStructure = registryOpt.get().comp_349();
            // Loaded once per scan and shared by every player checked below, so a key marked by
            // triggerBoss is seen by later checks.
            NetherArenaState state = NetherArenaState.get(nether);

            for (class_3222 player : nether.method_18456()) {
                // Spectators are skipped, so they can neither start the fight nor be named in the
                // alert.
                if (player.method_7325()) continue;

                class_2338 pPos = player.method_24515();
                class_3449 start = nether.method_27056()
                        .method_28388(pPos, arenaStructure);

                // A null or invalid start means the player is outside any arena; only a valid
                // start has a bounding box worth reading.
                if (start == null || !start.method_16657()) continue;

                class_2338 center = start.method_14969().method_22874();
                // The key uses only X and Z of the bounding box centre, so a box centred at (120,
                // 64, -40) becomes "120:-40" and the height is ignored.
                String arenaKey = center.method_10263() + ":" + center.method_10260();

                if (!state.isTriggered(arenaKey)) {
                    triggerBoss(nether, state, arenaKey, center, player);
                    // After one trigger the loop stops, so a second untriggered arena occupied in
                    // the same tick waits for the next scan a second later.
                    break; // Only trigger for one player at a time per tick
                }
            }
        });
    }

    /** Returns the position of the nearest arena within a search radius of 100, or null. */
    public static class_2338 locateNearestArena(class_3218 world, class_2338 origin) {
        // Resolves the same registry entry as init; if it is missing, the method falls through to
        // null.
        var registryOpt = world.method_30349()
                .method_30530(class_7924.field_41246)
                .method_55841(ARENA_ID);
        if (registryOpt.isPresent()) {
            // The single entry is wrapped in a direct holder set and passed to the chunk
            // generator's nearest-structure search around origin; only the position half of the
            // returned pair is kept.
            var keyPair = world.method_14178().method_12129()
                    .method_12103(world, class_6885.method_40246(registryOpt.get()), origin, 100, false);
            if (keyPair != null) return keyPair.getFirst();
        }
        return null;
    }

    /**
     * Manually spawn the arena at the given origin.
     * Uses the structure template loaded from the structure template manager.
     */
    public static void spawnArenaManually(class_3218 world, class_2338 origin) {
        // If the template manager has no template for ARENA_ID, the method does nothing.
        var opt = world.method_14183().method_15094(ARENA_ID);
        if (opt.isPresent()) {
            var placement = new class_3492().method_15133(false);
            // origin is passed as both the placement position and the pivot, and the world's own
            // random source and flag value 2 are handed through to block placement.
            opt.get().method_15172(world, origin, origin, placement, world.method_8409(), 2);
        }
    }

    private static void triggerBoss(class_3218 world,
                                    NetherArenaState state,
                                    String arenaKey,
                                    class_2338 center,
                                    class_3222 player) {
        // The arena is marked before anything is spawned, so even if a later step throws, the next
        // scan will not trigger this arena again.
        state.markTriggered(arenaKey);

        // Spawn boss at the arena center
        class_2338 spawnPos = center;
        SlasherBossEntity boss = new SlasherBossEntity(
                ModEntities.SLASHER_BOSS, world);
        // Adding 0.5 to X and Z puts the boss in the middle of the centre block, while Y stays at
        // the block's bottom face.
        boss.method_5808(
                spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5,
                0f, 0f);
        // Initializes the mob with the local difficulty at the spawn position before it is added
        // to the world; the null argument means no prior spawn-group data.
        boss.method_5943(world,
                world.method_8404(spawnPos),
                class_3730.field_16467, null);
        world.method_8649(boss);

        // Boss announcement sounds
        world.method_8396(null, spawnPos, class_3417.field_14792,
                class_3419.field_15251, 2.5f, 0.7f);
        world.method_8396(null, spawnPos, class_3417.field_14865,
                class_3419.field_15252, 2.5f, 0.8f);

        // Dramatic particle burst around spawn
        world.method_14199(class_2398.field_11239,
                spawnPos.method_10263() + 0.5, spawnPos.method_10264() + 1.0, spawnPos.method_10260() + 0.5,
                80, 2.0, 1.0, 2.0, 0.2);
        world.method_14199(class_2398.field_11240,
                spawnPos.method_10263() + 0.5, spawnPos.method_10264() + 1.0, spawnPos.method_10260() + 0.5,
                150, 3.0, 1.5, 3.0, 0.15);
        world.method_14199(class_2398.field_22248,
                spawnPos.method_10263() + 0.5, spawnPos.method_10264() + 2.0, spawnPos.method_10260() + 0.5,
                120, 4.0, 2.0, 4.0, 0.1);

        // Broadcast boss alert to all Nether players
        class_2561 alert = class_2561.method_43469("message.weapontu.arena.boss_awaken",
                player.method_5477().getString());
        // Every player in the Nether receives the alert, spectators included; the triggering
        // player's name fills the translation key's argument.
        for (class_3222 p : world.method_18456()) {
            p.method_7353(alert, false);
        }
    }
}

/*
 * Awakens a CycloneBeast boss the first time a non-spectator player stands inside a generated
 * blaze ruin, and offers helpers to find the nearest ruin or stamp its template by hand. A server
 * tick listener checks once per second, in each world, whether any player's position lies inside a
 * ruin's structure start. It keys each ruin by its center X and Z in the per-world BlazeRuinState.
 * triggerBoss marks that key before anything else, then picks a spawn height inside the ruin's
 * bounds, spawns the boss, plays sounds and particles, and broadcasts a message.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Optional;

import net.dallavio.weapontu.BlazeRuinState;
import net.dallavio.weapontu.entity.CycloneBeastEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_238;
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
import net.minecraft.class_3499;
import net.minecraft.class_3730;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;

public class BlazeRuinHandler {
    /**
     * Used both as the structure registry key in the tick check and locateNearestRuin, and as the
     * template id in spawnRuinManually.
     */
    public static final class_2960 RUIN_ID = class_2960.method_60655("weapontu", "blaze_ruin");

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The server tick counter is tested modulo 20, so the scan runs on one tick out of
            // every 20, about once per second at 20 TPS.
            if (server.method_3780() % 20 != 0) return;
            for (class_3218 world : server.method_3738()) {
                Optional<class_6880.class_6883<class_3195>> opt =
                        world.method_30349().method_30530(class_7924.field_41246).method_55841(RUIN_ID);
                // Worlds whose structure registry has no entry for RUIN_ID are skipped, and the
                // world's state is never loaded for them.
                if (opt.isEmpty()) continue;
                class_3195 ruinStructure = opt.get().comp_349();
                BlazeRuinState state = BlazeRuinState.get(world);

                for (class_3222 player : world.method_18456()) {
                    if (player.method_7325()) continue;
                    class_2338 pPos = player.method_24515();
                    // Returns the start of a ruin whose pieces contain the player's block; it can
                    // be null or an invalid start when the player is outside every ruin.
                    class_3449 start = world.method_27056().method_28388(pPos, ruinStructure);
                    if (start != null && start.method_16657()) {
                        class_2338 center = start.method_14969().method_22874();
                        // Only X and Z go into the key, so a center at (120, 64, -340) becomes
                        // "120:-340". The key is scoped by the world's own state.
                        String ruinKey = center.method_10263() + ":" + center.method_10260();
                        if (!state.isTriggered(ruinKey)) {
                            triggerBoss(world, state, ruinKey, start, player);
                            // At most one ruin is triggered per world per scan; any other player
                            // standing in a different untriggered ruin is handled on the next
                            // scan.
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the chunk generator for the nearest RUIN_ID structure within a radius of 100 around
     * origin, passing false so structures already located are not skipped. It returns null when
     * the structure is not registered or none is found.
     */
    public static class_2338 locateNearestRuin(class_3218 world, class_2338 origin) {
        Optional<class_6880.class_6883<class_3195>> opt =
                world.method_30349().method_30530(class_7924.field_41246).method_55841(RUIN_ID);
        if (opt.isPresent()) {
            var pair = world.method_14178().method_12129().method_12103(
                    world,
                    class_6885.method_40246(opt.get()),
                    origin,
                    100,
                    false
            );
            if (pair != null) return pair.getFirst();
        }
        return null;
    }

    public static void spawnRuinManually(class_3218 world, class_2338 feetPos) {
        Optional<class_3499> opt = world.method_14183().method_15094(RUIN_ID);
        if (opt.isPresent()) {
            // Shifts the template origin so the caller's feet land at a fixed spot inside the
            // ruin; feet at (100, 64, 200) place the template from (80, 57, 182).
            class_2338 origin = feetPos.method_10069(-20, -7, -18);
            class_3492 placementData = new class_3492()
                    .method_15133(false);
            // Places the template with flag 2; nothing happens at all if the template could not be
            // loaded. Nothing is recorded in BlazeRuinState on this path.
            opt.get().method_15172(world, origin, origin, placementData, world.method_8409(), 2);

            // The boss appears one block up and two blocks toward +Z from the caller's feet,
            // centered on that block.
            class_2338 bossPos = feetPos.method_10069(0, 1, 2);
            CycloneBeastEntity boss = new CycloneBeastEntity(ModEntities.CYCLONE_BEAST, world);
            boss.method_5808(bossPos.method_10263() + 0.5, bossPos.method_10264(), bossPos.method_10260() + 0.5, 0.0f, 0.0f);
            boss.method_5943(world, world.method_8404(bossPos), class_3730.field_16462, null);
            world.method_8649(boss);
        }
    }

    /**
     * The key is marked before any check, so a ruin whose spawn is aborted because a boss is
     * already nearby is still never triggered again.
     */
    private static void triggerBoss(class_3218 world, BlazeRuinState state, String ruinKey, class_3449 start, class_3222 player) {
        state.markTriggered(ruinKey);
        class_2338 center = start.method_14969().method_22874();
        
        // Find a suitable spawn level
        class_2338 spawnPos = center;
        // Move down through air from the center, staying above the bottom of the structure
        while (spawnPos.method_10264() > start.method_14969().method_35416() + 6 && world.method_22347(spawnPos.method_10074())) {
            // Steps down while the block below is air, but stops six blocks above the structure's
            // lowest Y so the boss stays inside the ruin.
            spawnPos = spawnPos.method_10074();
        }
        // Ensure we are not inside a block
        while (spawnPos.method_10264() < start.method_14969().method_35419() && !world.method_22347(spawnPos)) {
            // Then steps up out of any non-air block, capped at the structure's top Y. The capped
            // result can still be solid.
            spawnPos = spawnPos.method_10084();
        }

        List<CycloneBeastEntity> nearby = world.method_8390(
                CycloneBeastEntity.class,
                new class_238(spawnPos).method_1014(30.0),
                e -> e.method_5805()
        );
        // A living CycloneBeast within 30 blocks of the chosen spot cancels the spawn, the effects
        // and the message.
        if (!nearby.isEmpty()) return;

        CycloneBeastEntity boss = new CycloneBeastEntity(ModEntities.CYCLONE_BEAST, world);
        boss.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264() + 1.0, spawnPos.method_10260() + 0.5, 0.0f, 0.0f);
        boss.method_5943(world, world.method_8404(spawnPos), class_3730.field_16467, null);
        world.method_8649(boss);

        // Dark, eerie sounds
        world.method_8396(null, spawnPos, class_3417.field_14671, class_3419.field_15251, 2.5f, 0.8f);
        world.method_8396(null, spawnPos, class_3417.field_49049.comp_349(), class_3419.field_15251, 3.0f, 0.7f);
        world.method_8396(null, spawnPos, class_3417.field_14865, class_3419.field_15252, 2.5f, 0.8f);

        world.method_14199(class_2398.field_49140, spawnPos.method_10263() + 0.5, spawnPos.method_10264() + 2.0, spawnPos.method_10260() + 0.5, 10, 1.0, 1.0, 1.0, 0.1);
        world.method_14199(class_2398.field_11204, spawnPos.method_10263() + 0.5, spawnPos.method_10264() + 1.5, spawnPos.method_10260() + 0.5, 150, 3.0, 1.5, 3.0, 0.2);
        world.method_14199(class_2398.field_11227, spawnPos.method_10263() + 0.5, spawnPos.method_10264() + 2.0, spawnPos.method_10260() + 0.5, 50, 2.0, 2.0, 2.0, 0.1);

        class_2561 msg = class_2561.method_43469("message.weapontu.blaze_ruin.boss_awaken", player.method_5477().getString());
        // Every player in this world receives the message naming the triggering player, not only
        // the players inside the ruin.
        for (class_3222 p : world.method_18456()) p.method_7353(msg, false);
    }
}

/*
 * Fires a tagged arrow that, on impact, releases five bees aimed at nearby enemies and joined to
 * the shooter's team. shoot is the player path and adds the item cooldown on top of shootByMob,
 * which any living shooter can use. onImpact receives the shooter, world and impact position. The
 * bees it creates are kept in the static BEES list, which tickCleanup prunes, discarding bees
 * whose field_6012 exceeds 200.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1667;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_4466;
import net.minecraft.server.MinecraftServer;

public class BeehiveBlasterHandler {
    /**
     * Shared across all worlds, not synchronized, and trimmed only by tickCleanup.
     */
    private static final List<class_4466> BEES = new ArrayList<>();

    public static void shoot(class_3222 player, long now) {
        shootByMob(player, now);
        // Players get both the WeaponTuState cooldown set in shootByMob and the item cooldown from
        // WeaponKind's defaultCooldown.
        player.method_7357().method_7906(ModItems.BEEHIVE_BLASTER, WeaponKind.BEEHIVE_BLASTER.defaultCooldown);
    }

    public static void shootByMob(class_1309 player, long now) {
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.BEEHIVE_BLASTER, now);
        // The cast assumes the shooter is in a server world.
        class_3218 world = (class_3218) player.method_37908();
        // Arrow tagged so its impact can release the bees
        class_1667 arrow = new class_1667(world, player, new class_1799(class_1802.field_8107), null);
        arrow.method_5780("beehive_blaster_arrow");
        class_243 look = player.method_5828(1.0f);
        // Aimed along the shooter's look vector from method_5828(1.0f), passing 3.0f and 1.0f to
        // method_7485.
        arrow.method_7485(look.field_1352, look.field_1351, look.field_1350, 3.0f, 1.0f);
        world.method_8649(arrow);
        world.method_8396(null, player.method_24515(), class_3417.field_14600, class_3419.field_15248, 1.0f, 0.8f);
    }

    public static void onImpact(class_1309 player, class_3218 world, class_243 pos) {
        // Spawn 5 angry bees.
        for (int i = 0; i < 5; i++) {
            class_4466 bee = new class_4466(class_1299.field_20346, world);
            // Random offset to make bees slightly scatter
            double ox = (world.field_9229.method_43058() - 0.5) * 1.5;
            double oz = (world.field_9229.method_43058() - 0.5) * 1.5;
            bee.method_5814(pos.field_1352 + ox, pos.field_1351 + 1, pos.field_1350 + oz);
            bee.method_5780("beehive_blaster_bee");
            bee.method_5943(world, world.method_8404(class_2338.method_49638(pos)), class_3730.field_16467, null);
            // Bee picks a random enemy living entity within a 10-block radius and immediately starts chasing it.
            class_238 box = bee.method_5829().method_1014(10.0);
            // Candidates must be mobs or players, alive, not the shooter, and not matched by
            // method_5722(player). One is picked uniformly at random, so several bees can share a
            // target. With no candidates, the bee gets no target.
            List<class_1309> targets = world.method_8390(class_1309.class, box,
                    e -> e != player && e.method_5805() && !e.method_5722(player) && (e instanceof class_1308 || e instanceof class_1657));
            if (!targets.isEmpty()) {
                class_1309 target = targets.get(world.field_9229.method_43048(targets.size()));
                bee.method_5980(target);
                bee.method_29513(target.method_5667());
                bee.method_29514(400); // Angry for 20 seconds
            }
            // Add bee to the shooter's (or companion owner's) scoreboard team
            class_269 scoreboard = world.method_14170();
            // An empty name means no team applies. A companion with no owner UUID, or whose owner
            // the server's player lookup does not find, leaves its bees teamless.
            String teamName = "";
            if (player instanceof class_3222 sp) {
                teamName = TeamHandler.getOrSetupPlayerTeam(sp);
            } else if (player instanceof CompanionEntity comp
                    && comp.method_6139() != null) {
                class_3222 owner =
                        world.method_8503().method_3760().method_14602(comp.method_6139());
                if (owner != null) {
                    teamName = TeamHandler.getOrSetupPlayerTeam(owner);
                }
            }
            if (!teamName.isEmpty()) {
                class_268 necroTeam = scoreboard.method_1153(teamName);
                // The bee joins only if the team already exists on this world's scoreboard.
                if (necroTeam != null) {
                    scoreboard.method_1172(bee.method_5845(), necroTeam);
                }
            }
            world.method_8649(bee);
            // Bees are tracked only after they have been added to the world.
            BEES.add(bee);
        }
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_20421.method_9564()),
                pos.field_1352, pos.field_1351, pos.field_1350, 20, 0.5, 0.5, 0.5, 0.1);
        world.method_47967(null, pos.method_10216(), pos.method_10214(), pos.method_10215(), class_3417.field_20611, class_3419.field_15248, 1.0f, 1.0f, 0L);
    }
    
    public static void tickCleanup(MinecraftServer server) {
        BEES.removeIf(bee -> {
            if (bee.method_31481() || bee.method_29504()) return true;
            // The bee is discarded once field_6012 exceeds 200, which is less than the 400 passed
            // to method_29514 above.
            if (bee.field_6012 > 200) { // 10 seconds max life, bees die
                bee.method_31472();
                return true;
            }
            return false;
        });
    }
}

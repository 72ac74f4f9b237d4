/*
 * Spawns and equips computer-controlled companion bots in three ways: on a daily random schedule
 * near online players, on demand for a specific player (optionally with admin-chosen gear and
 * weapon), and as heavily armed Juggernaut bots. The scheduled path keeps static state, a sorted
 * list of spawn times for the current day and the day it was built for, which tick rebuilds
 * whenever the day changes and reset clears. Each spawn path builds a CompanionEntity, names and
 * tags it, equips it, sets its health, decides enemy or ally and team membership, and adds it to
 * the world. Whether a Juggernaut event is idle changes both the scheduled spawning and the team
 * placement of on-demand bots.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.minecraft.class_1304;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class BotSpawnHandler {
    /**
     * One shared generator drives every random choice here: spawn times, positions, names, skins,
     * ally rolls, gear and weapon pools.
     */
    private static final Random RANDOM = new Random();
    /**
     * Times of day (0–23999 scale) still to fire today, kept sorted ascending so index 0 is always
     * the next one due.
     */
    private static final List<Long> targetSpawnTicksOfDay = new ArrayList<>();
    /**
     * Day number the schedule was built for; -1 means nothing has been built, so the next tick
     * rebuilds.
     */
    private static long lastCheckedDay = -1;

    private BotSpawnHandler() {
    }

    /**
     * Clearing both fields makes the next tick rebuild the schedule, even if the day number has
     * not changed.
     */
    public static void reset() {
        lastCheckedDay = -1;
        targetSpawnTicksOfDay.clear();
    }

    public static void tick(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        if (overworld == null) return;

        // Split into a day count and a position within a 24000-tick day, e.g. 50,100 gives day 2
        // at time 2,100.
        long totalTime = overworld.method_8532();
        long currentDay = totalTime / 24000L;
        long timeOfDay = totalTime % 24000L;

        // Runs once per new day (and on the first tick after reset), discarding any unused times
        // from the previous day and drawing a fresh schedule.
        if (currentDay != lastCheckedDay || (lastCheckedDay == -1 && targetSpawnTicksOfDay.isEmpty())) {
            lastCheckedDay = currentDay;
            targetSpawnTicksOfDay.clear();

            int playerCount = server.method_3788();
            // One bot per day plus one more per five players, using integer division: 0–4 players
            // give 1, 5–9 give 2, 12 give 3.
            int botsToSpawn = 1 + (playerCount / 5);

            for (int i = 0; i < botsToSpawn; i++) {
                // Random spawn time spread over the day
                long spawnTime = 500 + RANDOM.nextInt(23000);
                // nextInt(23000) yields 0–22999, so times fall between 500 and 23499.
                targetSpawnTicksOfDay.add(spawnTime);
            }

            // Sorting lets the check below look only at the head instead of scanning the whole
            // list.
            targetSpawnTicksOfDay.sort(Long::compareTo);
        }

        if (!targetSpawnTicksOfDay.isEmpty()) {
            long nextTick = targetSpawnTicksOfDay.get(0);
            // At most one bot spawns per tick. If the schedule is built late in the day, every
            // time already passed fires on successive ticks, one each.
            if (timeOfDay >= nextTick) {
                // The time is consumed even when the event check below blocks the spawn, so a
                // skipped spawn is not retried later that day.
                targetSpawnTicksOfDay.remove(0);
                
                // No random bots while a Juggernaut event is running
                if (JuggernautEventManager.isIdle()) {
                    spawnBotNearRandomPlayer(server);
                }
            }
        }
    }

    /**
     * Name pool for ordinary bots, shown after a "BOT " prefix.
     */
    private static final String[] BOT_NAMES = {
            "Alpha", "Bravo", "Cyber", "Delta", "Echo", "Falcon",
            "Ghost", "Hunter", "Ice", "Joker", "Knight",
            "Laser", "Matrix", "Ninja", "Omega", "Phantom",
            "Quasar", "Raptor", "Shadow", "Titan", "Ultra",
            "Viper", "Wolf", "Xenon"
    };

    /**
     * Pool for the random admin weapon. It includes "chakram", "charkam" and
     * "dragonflame_catalyst", which equipAdminBot remaps to other ids before the registry lookup.
     */
    public static final String[] LEGEND_WEAPONS = {
            "chrono_sword", "domain_sword", "excalibur", "excalibur_morgan",
            "blizzard_sword", "explosion_sword", "florentilo", "wind_blade",
            "kurumi_gun", "sonic_crossbow", "magma_club", "vampire_sabre",
            "dragonflame_catalyst", "dragonbreath", "arachne_sceptre", "sakura_tessen",
            "golem_hammer", "shadow_blade", "corrupted_crossbow", "villager_wand",
            "sculkweavers_lantern", "mjolnir", "emerald_sword", "crimson_chainsword",
            "dragon_katana", "midas_sword", "reaper_scythe", "wither_sickles",
            "poseidon_trident", "pufferfish_cannon", "artemis_bow", "eagle_bow",
            "ender_bow", "aiglos", "beehive_blaster", "evoker_wand",
            "guardian_cannon", "lich_staff", "shrink_ray", "void_staff",
            "cloud_sword", "phantom_longbow", "tempest_bow", "ribbit_reel",
            "freezing_chakram", "chakram", "charkam", "magma_cannon"
    };

    private static final String[] JUGG_NAMES = {
            "Quart", "Xeno", "Vanguard", "Ares", "Torus", "Goliath", "Dozer", "Rift", "Apex", "Kael", "Bane", "Vortex"
    };

    /**
     * Melee pool for Juggernaut bots; a swordsman takes two entries and an archer one, so it needs
     * at least two.
     */
    private static final String[] JUGG_SWORD_POOL = {
            "chrono_sword", "domain_sword", "excalibur", "excalibur_morgan", "blizzard_sword", "explosion_sword",
            "florentilo", "wind_blade", "arachne_sceptre", "kurumi_gun", "magma_club", "poseidon_trident",
            "wither_sickles", "cloud_sword", "crimson_chainsword", "dragon_katana", "emerald_sword",
            "midas_sword", "mjolnir", "shadow_blade", "aiglos", "golem_hammer", "vampire_sabre",
            "sakura_tessen", "dragonbreath", "warpick"
    };

    /**
     * Bow pool; every Juggernaut bot takes exactly one entry from it.
     */
    private static final String[] JUGG_BOW_POOL = {
            "artemis_bow", "ender_bow", "phantom_longbow", "tempest_bow", "eagle_bow"
    };

    /**
     * Support pool; archers take four entries and swordsmen three, so it needs at least four.
     */
    private static final String[] JUGG_SUPPORT_POOL = {
            "harpoon_launcher", "ribbit_reel", "shrink_ray", "sculkweavers_lantern", "evoker_wand",
            "fountain_of_youth", "lich_staff", "void_staff", "armadillo_detonator", "reaper_scythe",
            "freezing_chakram", "magma_cannon", "villager_wand", "beehive_blaster", "sonic_crossbow",
            "corrupted_crossbow", "guardian_cannon", "pufferfish_cannon"
    };

    private static final String[] JUGG_LEGENDARY_ARMOR = {
            "axolot_helm", "axolotl_boots", "wrath_chestplate", "amethyst_leggings", "explosion_chestplate"
    };

    /**
     * Picks a random online player as the anchor and spawns a bot in a ring around them. It
     * returns without spawning if nobody is online or the player has no world.
     */
    private static void spawnBotNearRandomPlayer(MinecraftServer server) {
        List<class_3222> players = server.method_3760().method_14571();
        if (players.isEmpty()) return;

        class_3222 targetPlayer = players.get(RANDOM.nextInt(players.size()));
        class_3218 world = targetPlayer.method_51469();

        if (world == null) return;

        double angle = RANDOM.nextDouble() * 2.0 * Math.PI;
        // The distance is 20 to 50 blocks and the angle covers a full circle, so the bot lands
        // anywhere in that ring.
        double distance = 20.0 + RANDOM.nextDouble() * 30.0;

        int targetX = class_3532.method_15357(targetPlayer.method_23317() + Math.cos(angle) * distance);
        int targetZ = class_3532.method_15357(targetPlayer.method_23321() + Math.sin(angle) * distance);
        // The player's block Y is only a starting point; the heightmap lookup below replaces it
        // with the surface height of the chosen column.
        int targetY = targetPlayer.method_24515().method_10264();

        class_2338 spawnPos = new class_2338(targetX, targetY, targetZ);
        // Heightmap query for the target column, so the bot is placed at that column's surface
        // rather than at the player's height.
        spawnPos = world.method_8598(class_2902.class_2903.field_13203, spawnPos);

        CompanionEntity bot = new CompanionEntity(ModEntities.COMPANION, world);
        // Adding 0.5 centres the bot on the block horizontally.
        bot.method_5814(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5);

        String botName = "BOT " + BOT_NAMES[RANDOM.nextInt(BOT_NAMES.length)];
        bot.method_5665(class_2561.method_43470(botName));
        bot.method_5880(true);
        // Every bot carries this tag; the enemy and ally tags added later tell them apart.
        bot.method_5780("weapontu_bot");
        bot.method_5952(false);

        equipBot(bot);

        class_1324 healthAttr = bot.method_5996(class_5134.field_23716);
        // Max health is raised before current health is set to 40, so the later value is not
        // limited by the default maximum.
        if (healthAttr != null) healthAttr.method_6192(40.0);
        class_1324 dmgAttr = bot.method_5996(class_5134.field_23721);
        if (dmgAttr != null) dmgAttr.method_6192(1.0);
        bot.method_6033(40.0F);

        // Assign a random player's skin with a 30% chance
        if (RANDOM.nextInt(100) < 30 && !players.isEmpty()) {
            class_3222 skinDonor = players.get(RANDOM.nextInt(players.size()));
            bot.setSkinUuid(skinDonor.method_5667());
        }

        // 20% chance to be an ally/teammate instead of an enemy
        boolean isAlly = RANDOM.nextInt(100) < 20;
        if (isAlly) {
            // Get existing active teams, or create/fetch one
            List<String> teamIds = TeamHandler.getAllActiveTeamIds(server);
            String selectedTeam = null;
            if (!teamIds.isEmpty()) {
                selectedTeam = teamIds.get(RANDOM.nextInt(teamIds.size()));
            } else {
                // fall back to the target player's team
                selectedTeam = TeamHandler.getOrSetupPlayerTeam(targetPlayer);
            }
            TeamHandler.addEntityToMinecraftTeam(world, selectedTeam, bot);
            bot.method_5780("bot_ally");
            // The team id is also stored in a tag, giving it alongside the scoreboard team.
            bot.method_5780("bot_team_" + selectedTeam);
            bot.method_5834(true); // glow
        } else {
            bot.method_5780("bot_enemy");
        }

        // The bot enters the world only after naming, gear, health and team are all applied.
        world.method_8649(bot);
    }

    /**
     * Spawns one bot next to a given player and returns it, or null when the player has no world.
     * forceAlly of null or false produces an enemy.
     */
    public static CompanionEntity spawnBotForPlayer(class_3222 targetPlayer, Boolean forceAlly) {
        class_3218 world = targetPlayer.method_51469();
        if (world == null) return null;

        class_2338 playerPos = targetPlayer.method_24515();
        // Spawn bot 2.5 blocks behind the player
        double angle = Math.toRadians(targetPlayer.method_36454()); // offsets below point behind player
        int targetX = class_3532.method_15357(targetPlayer.method_23317() + Math.sin(angle) * 2.5);
        int targetZ = class_3532.method_15357(targetPlayer.method_23321() - Math.cos(angle) * 2.5);

        class_2338 spawnPos = new class_2338(targetX, playerPos.method_10264(), targetZ);
        spawnPos = world.method_8598(class_2902.class_2903.field_13203, spawnPos);

        // Too far above or below the player: spawn right next to them instead
        if (Math.abs(spawnPos.method_10264() - playerPos.method_10264()) > 4) {
            spawnPos = playerPos.method_10069(1, 0, 1);
        }

        CompanionEntity bot = new CompanionEntity(ModEntities.COMPANION, world);
        bot.method_5814(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5);

        String botName = "BOT " + BOT_NAMES[RANDOM.nextInt(BOT_NAMES.length)];
        bot.method_5665(class_2561.method_43470(botName));
        bot.method_5880(true);
        bot.method_5780("weapontu_bot");
        bot.method_5952(false);
        equipBot(bot);

        class_1324 healthAttr = bot.method_5996(class_5134.field_23716);
        if (healthAttr != null) healthAttr.method_6192(40.0);
        class_1324 dmgAttr = bot.method_5996(class_5134.field_23721);
        if (dmgAttr != null) dmgAttr.method_6192(1.0);
        bot.method_6033(40.0F);

        // Apply random skin
        List<class_3222> players = targetPlayer.field_13995.method_3760().method_14571();
        // Same 30% skin roll as the scheduled path, with donors taken from the player's server
        // list.
        if (RANDOM.nextInt(100) < 30 && !players.isEmpty()) {
            class_3222 skinDonor = players.get(RANDOM.nextInt(players.size()));
            bot.setSkinUuid(skinDonor.method_5667());
        }

        boolean juggRunning = !JuggernautEventManager.isIdle();

        // Boolean.TRUE.equals treats a null flag as false without unboxing it.
        if (Boolean.TRUE.equals(forceAlly)) {
            // With no event running, the ally joins the player's team and gets the matching team
            // tag, the same as a scheduled ally.
            if (!juggRunning) {
                String teamId = TeamHandler.getOrSetupPlayerTeam(targetPlayer);
                TeamHandler.addEntityToMinecraftTeam(world, teamId, bot);
                bot.method_5780("bot_ally");
                bot.method_5780("bot_team_" + teamId);
                bot.method_5834(true);
            } else {
                // Mid-Juggernaut activation: Do NOT add to player's team
                bot.method_5780("bot_ally");
                bot.method_5834(true);
                // Assign to the respective Jugg team server-side
                java.util.UUID selectedUuid = targetPlayer.method_5667();
                // During the event the bot joins whichever side the summoning player is on:
                // Juggernaut members get the Juggernaut team, everyone else the hunters' team.
                if (JuggernautEventManager.JUGG_PLAYERS.contains(selectedUuid)) {
                    TeamHandler.addEntityToMinecraftTeam(world, "JuggernautTeam", bot);
                } else {
                    TeamHandler.addEntityToMinecraftTeam(world, "JuggHunterTeam", bot);
                }
            }
        } else {
            bot.method_5780("bot_enemy");
        }

        world.method_8649(bot);
        return bot;
    }

    /**
     * Reuses spawnBotForPlayer, so the bot is already in the world and placed on its team before
     * the gear override. It returns null under the same condition.
     */
    public static CompanionEntity spawnAdminBotForPlayer(class_3222 targetPlayer, Boolean forceAlly, String gearType, String weaponName) {
        CompanionEntity bot = spawnBotForPlayer(targetPlayer, forceAlly);
        if (bot != null) {
            // Override equipment with requested gear & weapon
            equipAdminBot(bot, targetPlayer.method_56673(), gearType, weaponName);
            bot.method_5780("bot_admin");
            if (!JuggernautEventManager.isIdle()) {
                bot.method_5780("juggernaut_henchman");
                // Rename with Jugg flavor
                bot.method_5665(class_2561.method_43470("henchman Juggernaut-" + BOT_NAMES[RANDOM.nextInt(BOT_NAMES.length)]));
            }
        }
        return bot;
    }

    /**
     * Default loadout for ordinary bots: full iron set and iron sword, each set to always drop.
     */
    private static void equipBot(CompanionEntity bot) {
        bot.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371)); // Iron sword
        bot.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8743)); // Iron helmet
        bot.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523)); // Iron chestplate
        bot.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8396)); // Iron leggings
        bot.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8660)); // Iron boots

        // Drop chances (1.0F = 100%)
        bot.method_5946(class_1304.field_6173, 1.0F); // Main hand
        bot.method_5946(class_1304.field_6169, 1.0F); // Head
        bot.method_5946(class_1304.field_6174, 1.0F); // Chest
        bot.method_5946(class_1304.field_6172, 1.0F); // Legs
        bot.method_5946(class_1304.field_6166, 1.0F); // Feet
    }

    /**
     * Tier and weapon choices are read from free text by substring matching after lowercasing, so
     * "Diamond_Prot4" counts as diamond.
     */
    private static void equipAdminBot(CompanionEntity bot, class_5455 registryManager, String gearType, String weaponName) {
        // Gear Tier
        if (gearType == null) gearType = "";
        gearType = gearType.toLowerCase();
        boolean isDiamond = gearType.contains("diamond");
        boolean isNetherite = gearType.contains("netherite");
        boolean isProt4 = gearType.contains("prot4");
        boolean isLegendWeapon = gearType.contains("legendweapon");

        // Diamond is checked first, so text containing both "diamond" and "netherite" gives
        // diamond armour. Text with neither keeps the iron set.
        if (isDiamond) {
            bot.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805)); // Diamond helmet
            bot.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8058)); // Diamond chestplate
            bot.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8348)); // Diamond leggings
            bot.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8285)); // Diamond boots
        } else if (isNetherite) {
            bot.method_5673(class_1304.field_6169, new class_1799(class_1802.field_22027)); // Netherite helmet
            bot.method_5673(class_1304.field_6174, new class_1799(class_1802.field_22028)); // Netherite chestplate
            bot.method_5673(class_1304.field_6172, new class_1799(class_1802.field_22029)); // Netherite leggings
            bot.method_5673(class_1304.field_6166, new class_1799(class_1802.field_22030)); // Netherite boots
        }
        if (isProt4) {
            class_6880<class_1887> prot = registryManager.method_30530(class_7924.field_41265).method_40290(class_1893.field_9111);
            for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
                bot.method_6118(slot).method_7978(prot, 4);
            }
        }

        // Apply Weapon from WeaponTU (requested weapon, defaults to a random legend weapon)
        String targetWeapon = weaponName;
        // A null, empty or "random" request falls back to a random entry from LEGEND_WEAPONS.
        if (targetWeapon == null || targetWeapon.isEmpty() || targetWeapon.equals("random")) {
            targetWeapon = LEGEND_WEAPONS[RANDOM.nextInt(LEGEND_WEAPONS.length)];
        }
        targetWeapon = targetWeapon.toLowerCase();

        // Map aliases to registered item ids
        if (targetWeapon.equals("chakram") || targetWeapon.equals("charkam")) {
            targetWeapon = "freezing_chakram";
        }
        if (targetWeapon.equals("dragonflame_catalyst")) {
            targetWeapon = "dragonbreath";
        }

        // Check if item is registered in WeaponTU
        class_2960 wId = class_2960.method_60655("weapontu", targetWeapon);
        // An unregistered id comes back as the item that the check below compares against, and in
        // that case the main hand keeps the iron sword.
        class_1792 item = class_7923.field_41178.method_10223(wId);
        if (item != class_1802.field_8162) { // not empty
            class_1799 wStack = new class_1799(item);
            
            // Magma club has innate fire aspect
            if (item == ModItems.MAGMA_CLUB) {
                try {
                    // Any failure while adding fire aspect is swallowed, so the club is still
                    // equipped, just without the enchantment.
                    MagmaClubHandler.applyFireAspect(wStack, registryManager);
                } catch (Throwable t) {
                    // Ignore
                }
            }

            bot.method_5673(class_1304.field_6173, wStack);
        }
    }

    /**
     * Builds a Juggernaut bot at the given block, adds it to the world and returns it. It always
     * returns a bot; team membership is skipped when the team does not exist.
     */
    public static CompanionEntity spawnJuggernautBot(class_3218 world, class_2338 pos) {
        CompanionEntity bot = new CompanionEntity(ModEntities.COMPANION, world);
        bot.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);

        String botName = "JUGGERNAUT " + JUGG_NAMES[RANDOM.nextInt(JUGG_NAMES.length)];
        bot.method_5665(class_2561.method_43470(botName));
        bot.method_5880(true); // Show name tag
        bot.method_5780("juggernaut_bot");
        bot.method_5952(false);

        // Set super high health (80.0)
        class_1324 healthAttr = bot.method_5996(class_5134.field_23716);
        if (healthAttr != null) healthAttr.method_6192(80.0);
        bot.method_6033(80.0F);

        // Movement speed and large follow range
        class_1324 moveAttr = bot.method_5996(class_5134.field_23719);
        // Fixed values: movement speed 0.25 and a 128-block follow range, so the bot tracks
        // targets from far away.
        if (moveAttr != null) moveAttr.method_6192(0.25);
        class_1324 followRange = bot.method_5996(class_5134.field_23717);
        if (followRange != null) followRange.method_6192(128.0);

        // Netherite armor per piece, 20% chance for a legendary piece instead
        class_7225.class_7874 wrapper = world.method_30349();
        // The enchantment entries are resolved once per bot before the loop; if either is absent,
        // armour is built without that enchantment.
        Optional<class_6880.class_6883<class_1887>> protRef = 
            wrapper.method_46762(class_7924.field_41265).method_46746(class_1893.field_9111);
        Optional<class_6880.class_6883<class_1887>> durRef = 
            wrapper.method_46762(class_7924.field_41265).method_46746(class_1893.field_9119);

        // defaultArmors, armorSlots and legendArmors are read by the same index, so each array
        // must list head, chest, legs and feet in that order.
        class_1792[] defaultArmors = {
            class_1802.field_22027, // Netherite Helmet
            class_1802.field_22028, // Netherite Chestplate
            class_1802.field_22029, // Netherite Leggings
            class_1802.field_22030  // Netherite Boots
        };
        class_1304[] armorSlots = {
            class_1304.field_6169, // Head
            class_1304.field_6174, // Chest
            class_1304.field_6172, // Legs
            class_1304.field_6166  // Feet
        };
        String[] legendArmors = {
            "axolot_helm", "wrath_chestplate", "amethyst_leggings", "axolotl_boots"
        };

        for (int i = 0; i < 4; i++) {
            // The 20% roll is independent for each piece, so a bot can have anywhere from zero to
            // four legendary pieces.
            boolean isLegend = RANDOM.nextInt(100) < 20; // 20% chance for Legendary Armor piece
            class_1799 armorPiece;

            if (isLegend) {
                class_2960 legendId = class_2960.method_60655("weapontu", legendArmors[i]);
                class_1792 legendItem = class_7923.field_41178.method_10223(legendId);
                armorPiece = new class_1799(legendItem);
                // Legendary pieces are marked with the current event id instead of being
                // enchanted.
                WeaponTuState.setJuggGear(armorPiece, WeaponTuState.currentJuggEventId);
            } else {
                armorPiece = new class_1799(defaultArmors[i]);
                // Apply Prot 4 and Unbreaking 3
                class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
                protRef.ifPresent(e -> builder.method_57550(e, 4));
                durRef.ifPresent(e -> builder.method_57550(e, 3));
                armorPiece.method_57379(class_9334.field_49633, builder.method_57549());
            }
            bot.method_5673(armorSlots[i], armorPiece);
            // A 0.0 chance keeps every armour piece from dropping, regardless of its type.
            bot.method_5946(armorSlots[i], 0.0F); // Cannot drop armor
        }

        // Clear both hands
        bot.method_5673(class_1304.field_6173, class_1799.field_8037);
        bot.method_5673(class_1304.field_6171, class_1799.field_8037);

        // 6 weapons: check role assignment (swordsman vs archer)
        boolean isArcher = RANDOM.nextBoolean();
        if (isArcher) {
            bot.method_5780("jugg_role_archer");
        } else {
            bot.method_5780("jugg_role_swordsman");
        }

        // Shuffle list to pick randomly
        List<String> combatSwords = new ArrayList<>(Arrays.asList(JUGG_SWORD_POOL));
        // The constant pools are copied into new lists before shuffling, so the arrays keep their
        // order and taking the first entries gives distinct random picks.
        Collections.shuffle(combatSwords);
        List<String> bowPool = new ArrayList<>(Arrays.asList(JUGG_BOW_POOL));
        Collections.shuffle(bowPool);
        List<String> supportPool = new ArrayList<>(Arrays.asList(JUGG_SUPPORT_POOL));
        Collections.shuffle(supportPool);

        class_1799 w1, w2, w3; // combat slots (depends on role)
        class_1799 w4, w5, w6; // support slots

        // Both roles fill six slots: an archer gets bow, sword and four support items, and a
        // swordsman gets two swords, a bow and three support items.
        if (isArcher) {
            // Primary combat weapon is a Bow
            w1 = makeJuggWeapon(bowPool.get(0));
            // Fallback melee secondary weapon
            w2 = makeJuggWeapon(combatSwords.get(0));
            // Support weapons
            w3 = makeJuggWeapon(supportPool.get(0));
            w4 = makeJuggWeapon(supportPool.get(1));
            w5 = makeJuggWeapon(supportPool.get(2));
            w6 = makeJuggWeapon(supportPool.get(3));
        } else {
            // Primary combat weapon is melee sword
            w1 = makeJuggWeapon(combatSwords.get(0));
            // Secondary melee weapon
            w2 = makeJuggWeapon(combatSwords.get(1));
            // Bow is sheathed (stored in slot 3)
            w3 = makeJuggWeapon(bowPool.get(0));
            // Support weapons
            w4 = makeJuggWeapon(supportPool.get(0));
            w5 = makeJuggWeapon(supportPool.get(1));
            w6 = makeJuggWeapon(supportPool.get(2));
        }

        // Slot order fixes the role, since index 0 (the active weapon) is the bow for archers and
        // a sword for swordsmen.
        bot.juggWeapons = new class_1799[]{w1, w2, w3, w4, w5, w6};
        bot.juggActiveWeaponIndex = 0;

        // Main hand weapon never drops (0.0F chance)
        bot.method_5946(class_1304.field_6173, 0.0F);

        // Equip active slot weapon
        bot.method_5673(class_1304.field_6173, w1.method_7972());

        // The bot is added to the world before joining the team, and team membership is applied
        // only if the scoreboard already has that team.
        world.method_8649(bot);

        // Find matching Juggernaut team to add it
        class_268 team = world.method_8503().method_3845().method_1153("JuggernautTeam");
        if (team != null) {
            world.method_8503().method_3845().method_1172(bot.method_5820(), team);
        }
        return bot;
    }

    /**
     * Turns a pool entry into a stack tagged with the current event id. Aliases are remapped
     * first, and an id that resolves to null or the empty item becomes a magma club.
     */
    private static class_1799 makeJuggWeapon(String weaponSuffix) {
        // Alias compatibility (e.g. dragonflame_catalyst -> dragonbreath)
        if ("dragonflame_catalyst".equals(weaponSuffix)) {
            weaponSuffix = "dragonbreath";
        }
        if ("chakram".equals(weaponSuffix) || "charkam".equals(weaponSuffix)) {
            weaponSuffix = "freezing_chakram";
        }
        class_2960 id = class_2960.method_60655("weapontu", weaponSuffix);
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null || item == class_1802.field_8162) {
            item = ModItems.MAGMA_CLUB;
        }
        class_1799 stack = new class_1799(item);
        WeaponTuState.setJuggGear(stack, WeaponTuState.currentJuggEventId);
        return stack;
    }
}

/*
 * Runs the mod's chat commands on a live server and checks what they do: item counts in
 * inventories, saved server settings, cooldown and team state, spawned entities and the
 * translation keys sent to players. Callers made with join run the operator subcommands, and
 * callers made with joinPlain are the others. Two tests check that joinPlain callers are refused
 * by the permission gate or by the creative-only self rule. Tests that change server-wide settings
 * or static maps put them back in finally blocks so later tests start from the same state. The
 * cooldown test also loads WeaponCooldownManager in a separate class loader to show that the
 * written config file is what a fresh start reads.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.Gson;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.KillEffectManager.KillEffectType;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.CycloneBeastEntity;
import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.dallavio.weapontu.gui.CraftPermissionListGuiHandler;
import net.dallavio.weapontu.gui.KillEffectGuiHandler;
import net.dallavio.weapontu.handler.JuggernautEventManager;
import net.dallavio.weapontu.handler.TeamHandler;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class CommandsTest extends HostTest {

    /**
     * Sums stack sizes of the matching item over every slot the player inventory reports
     * (method_5439), so two stacks of 1 count as 2.
     */
    private static int count(class_3222 player, class_1792 item) {
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) n += stack.method_7947();
        }
        return n;
    }

    /**
     * Returns the first matching stack itself, or the empty stack when there is none.
     */
    private static class_1799 find(class_3222 player, class_1792 item) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_31574(item)) return player.method_31548().method_5438(i);
        }
        return class_1799.field_8037;
    }

    /**
     * The total item count over all slots, used to prove that a refused command gave nothing.
     */
    private static int totalItems(class_3222 player) {
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) n += player.method_31548().method_5438(i).method_7947();
        return n;
    }

    /** A player without operator rights. */
    private class_3222 joinPlain(String name) {
        return StandInLauncher.join(server, name);
    }

    /**
     * Entities of the type inside the player's bounding box grown by 6 blocks in every direction.
     */
    private <T extends class_1297> List<T> near(class_3222 p, Class<T> type) {
        return p.method_51469().method_18467(type, p.method_5829().method_1014(6));
    }

    // C1 /weapontu resetcd [player]
    @Test
    void resetcdClearsTheTargetsCooldowns() {
        class_3222 admin = join("Cmd1a");
        class_3222 target = joinPlain("Cmd1b");
        hold(target, ModItems.HYPNOSIS_STAFF);
        // The target uses the staff itself, which puts it on the mod's HYPNOSIS cooldown before
        // the reset.
        StandInHost.useItem(target, class_1268.field_5808);
        assertTrue(WeaponTuState.isOnCooldown(target, WeaponKind.HYPNOSIS, server.method_3780()));

        // run returns the command's result: 1 here for success and 0 for the refusals checked
        // elsewhere.
        assertEquals(1, run(admin, "/weapontu resetcd Cmd1b"));

        assertFalse(WeaponTuState.isOnCooldown(target, WeaponKind.HYPNOSIS, server.method_3780()));
        // The reset clears both the mod's cooldown record and the item cooldown the player holds
        // (method_7357).
        assertFalse(target.method_7357().method_7904(ModItems.HYPNOSIS_STAFF));
        assertTrue(wasTold(admin, "message.weapontu.weapontucommand.resetcd_success[Cmd1b]"));
        assertTrue(wasTold(target, "message.weapontu.weapontucommand.155"));
    }

    // C2 /weapontu cd list|get|set|reset|resetall
    @Test
    void cdSetIsWrittenToTheConfigFileThatTheNextStartReads() throws Exception {
        class_3222 p = join("Cmd2");
        Path file = FabricLoader.getInstance().getConfigDir().resolve("weapontu_cooldowns.json");
        // The old file bytes, or null if there was no file, so finally can put the file back
        // exactly or delete it.
        byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
        try {
            assertEquals(1, run(p, "/weapontu cd set excalibur 12.5"));
            // 12.5 seconds is reported together with 250: 12.5 × 20 = 250 ticks.
            assertTrue(wasTold(p, "command.weapontu.cd.set[item.weapontu.excalibur, mode.weapontu.excalibur_rightclick.desc, 12.5, 250]"), () -> "" + told(p));

            // The file stores ticks under the mode key excalibur_rightclick. Gson reads an untyped
            // number into a Map as a Double, hence 250.0.
            assertEquals(250.0, ((java.util.Map<?, ?>) new Gson().fromJson(Files.readString(file), java.util.Map.class)).get("excalibur_rightclick"));
            assertEquals(12.5, cooldownSecondsInANewProcess("excalibur"), 1e-9);

            run(p, "/weapontu cd reset excalibur");
            // Reset returns excalibur to 45.0 seconds, 900 ticks, and a fresh load reads that
            // value too.
            assertTrue(wasTold(p, "command.weapontu.cd.reset[item.weapontu.excalibur, mode.weapontu.excalibur_rightclick.desc, 45.0, 900]"));
            assertEquals(45.0, cooldownSecondsInANewProcess("excalibur"), 1e-9);

            // Setting a second weapon first makes resetall clear more than one custom entry.
            run(p, "/weapontu cd set chrono 3");
            run(p, "/weapontu cd resetall");
            assertTrue(WeaponCooldownManager.getAllCustomCooldowns().isEmpty());
            assertTrue(wasTold(p, "command.weapontu.cd.reset_all"));
        } finally {
            // Clears the in-memory overrides, then restores or removes the file, so later tests
            // and runs see the default cooldowns.
            WeaponCooldownManager.resetAll();
            if (before == null) Files.deleteIfExists(file); else Files.write(file, before);
        }
    }

    /** The manager as a fresh server process loads it: its class initialised anew, reading the config file. */
    private static double cooldownSecondsInANewProcess(String key) throws Exception {
        // The locations holding WeaponCooldownManager, FabricLoader, Gson and slf4j. The loader's
        // parent is the platform loader, so these classes are defined anew instead of reusing the
        // copies the test already loaded.
        URL[] urls = {
                WeaponCooldownManager.class.getProtectionDomain().getCodeSource().getLocation(),
                FabricLoader.class.getProtectionDomain().getCodeSource().getLocation(),
                Gson.class.getProtectionDomain().getCodeSource().getLocation(),
                LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation()};
        try (URLClassLoader fresh = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            // initialize is true, so the new copy runs its class initialisation here.
            // getCooldownSeconds is static, hence the null receiver. The boxed result is unboxed
            // by the cast.
            Class<?> manager = Class.forName(WeaponCooldownManager.class.getName(), true, fresh);
            return (double) manager.getMethod("getCooldownSeconds", String.class).invoke(null, key);
        }
    }

    // C2 list clamps the page, unknown keys are refused
    @Test
    void cdListClampsThePageAndUnknownModesAreRefused() {
        class_3222 p = join("Cmd2b");
        // Ten entries per page, rounded up: 23 entries give ceil(2.3) = 3 pages.
        int pages = (int) Math.ceil(WeaponCooldownManager.getAllEntries().size() / 10.0);

        run(p, "/weapontu cd list 999");

        // Page 999 is clamped, so the header shows the last page as both the current page and the
        // total.
        assertTrue(wasTold(p, "command.weapontu.cd.list_header[" + pages + ", " + pages + "]"), () -> "" + told(p));
        // Unknown keys return 0 for both get and set, and the refused set leaves no custom entry
        // behind.
        assertEquals(0, run(p, "/weapontu cd get no_such_weapon"));
        assertEquals(0, run(p, "/weapontu cd set no_such_weapon 3"));
        assertTrue(wasTold(p, "command.weapontu.cd.not_found[no_such_weapon]"));
        assertFalse(WeaponCooldownManager.isCustomized("no_such_weapon"));
    }

    // C3 /weapontu reroll <player>
    @Test
    void rerollTakesTheSoulboundWeaponAndGivesANewChoice() {
        class_3222 admin = join("Cmd3a");
        class_3222 target = joinPlain("Cmd3b");
        // The weapon is marked soulbound before it goes into the target's inventory, which makes
        // it the one the reroll takes.
        class_1799 weapon = new class_1799(ModItems.EXCALIBUR);
        WeaponTuState.setSoulbound(weapon);
        target.method_31548().method_7394(weapon);

        run(admin, "/weapontu reroll Cmd3b");

        assertEquals(0, count(target, ModItems.EXCALIBUR));
        // The reroll hands out a fresh STONE_AGE_CHOICE in place of the taken weapon.
        assertEquals(1, count(target, ModItems.STONE_AGE_CHOICE));
        assertEquals(1, count(target, ModItems.RANDOM_KILLEFFECT_BOX), "the unopened starter boxes stay");
        assertEquals(1, count(target, ModItems.RANDOM_HAT_BOX));
        assertTrue(wasTold(admin, "message.weapontu.reroll.admin_success[Cmd3b]"));
        assertTrue(wasTold(target, "message.weapontu.reroll.target_notify"));
    }

    // C4 /weapontu team info
    @Test
    void teamInfoListsTheCallersTeamAndAllTeamsForAdmins() {
        class_3222 admin = join("Cmd4a");
        class_3222 leader = joinPlain("Cmd4b");
        class_3222 member = joinPlain("Cmd4c");
        run(leader, "/wteam create Cmd4Team");
        run(leader, "/wteam invite Cmd4c");
        // The invite and accept put Cmd4c in the team that Cmd4b created.
        run(member, "/wteam accept Cmd4b");

        run(member, "/weapontu team info");
        run(admin, "/weapontu team info");

        assertTrue(wasTold(member, "message.weapontu.team.member_list"));
        assertTrue(wasTold(member, "message.weapontu.team.member_self[Cmd4c]"));
        // Member names are sent with the §e colour code. The admin's view lists all teams as "§e-
        // name" lines.
        assertTrue(told(member).contains("§eCmd4b"));
        assertTrue(told(admin).contains("§e- Cmd4Team"));
    }

    // C6 /weapontu test_killeffect [type]
    @Test
    void testKillEffectPlaysTheEffectInFrontOfTheCaller() {
        class_3222 p = join("Cmd6");
        // Companion count before the effect, so the test passes only if the effect adds at least
        // one.
        int before = near(p, CompanionEntity.class).size();

        assertEquals(1, run(p, "/weapontu test_killeffect thunder_clap"));

        assertTrue(wasTold(p, "message.weapontu.killeffect.test_success[killeffect.weapontu.thunder_clap]"), () -> "" + told(p));
        assertTrue(near(p, CompanionEntity.class).size() > before);
        // An unknown effect name returns 0 and is reported back with the given name.
        assertEquals(0, run(p, "/weapontu test_killeffect no_such_effect"));
        assertTrue(wasTold(p, "message.weapontu.killeffect.not_found[no_such_effect]"));
    }

    // C7 /weapontu killeffect [type|page] [target]
    @Test
    void killeffectOpensThePageOrGrantsTheNamedEffect() {
        class_3222 admin = join("Cmd7a");
        class_3222 other = joinPlain("Cmd7b");

        // A non-operator may open page 2 of the kill effect menu for itself.
        run(other, "/weapontu killeffect 2");
        // The admin grants fart to Cmd7b, which also becomes the equipped effect.
        run(admin, "/weapontu killeffect fart Cmd7b");

        assertInstanceOf(KillEffectGuiHandler.KillEffectScreenHandler.class, other.field_7512);
        assertTrue(other.field_7512.method_7611(45).method_7677().method_31574(class_1802.field_8407)); // previous-page button: page 2
        assertTrue(KillEffectManager.hasUnlocked(other, KillEffectType.FART));
        assertEquals(KillEffectType.FART, KillEffectManager.getEquippedEffect(other.method_5667()));
        assertTrue(wasTold(other, "message.weapontu.killeffect.received[killeffect.weapontu.fart]"));
        // Naming an effect as a non-operator is refused with 0, and bifrost stays locked.
        assertEquals(0, run(other, "/weapontu killeffect bifrost"));
        assertTrue(wasTold(other, "message.weapontu.weapontucommand.154"));
        assertFalse(KillEffectManager.hasUnlocked(other, KillEffectType.BIFROST));
    }

    // C8 /weapontu hat <name> [target] and /hat (hats.json is not shipped: no hat is found)
    @Test
    void hatCommandsReportAnUnknownHat() {
        class_3222 p = join("Cmd8");
        int before = totalItems(p);

        assertEquals(0, run(p, "/weapontu hat witch"));
        assertEquals(0, run(p, "/hat witch Cmd8"));

        // Both routes report the same not-found key, and the inventory total shows nothing was
        // handed out.
        assertEquals(2, told(p).stream().filter(m -> m.startsWith("message.weapontu.command.hat_not_found[witch]")).count());
        assertEquals(before, totalItems(p));
    }

    // C9 /weapontu admin grant hat|skin|killeffect|box
    @Test
    void adminGrantGivesBoxesAndKillEffects() {
        class_3222 admin = join("Cmd9a");
        class_3222 target = joinPlain("Cmd9b");
        // The target's inventory is cleared first, so the counts below see only granted items.
        target.method_31548().method_5448();

        run(admin, "/weapontu admin grant hat Cmd9b random");
        run(admin, "/weapontu admin grant skin Cmd9b random");
        // A named skin unlocks just that skin. The later check on another skin name shows that no
        // other skin came with it.
        run(admin, "/weapontu admin grant skin Cmd9b valentine_bow");
        run(admin, "/weapontu admin grant killeffect Cmd9b gears");
        run(admin, "/weapontu admin grant box Cmd9b 3");
        assertEquals(0, run(admin, "/weapontu admin grant hat Cmd9b witch"));

        assertEquals(1, count(target, ModItems.RANDOM_HAT_BOX));
        assertEquals(1, count(target, ModItems.RANDOM_SKIN_BOX));
        // The box grant of 3 gives 3 RANDOM_COSMETIC_BOX items.
        assertEquals(3, count(target, ModItems.RANDOM_COSMETIC_BOX));
        assertTrue(KillEffectManager.hasUnlocked(target, KillEffectType.GEARS));
        assertTrue(net.dallavio.weapontu.cosmetics.SkinManager.hasUnlocked(target, "valentine_bow"));
        assertFalse(net.dallavio.weapontu.cosmetics.SkinManager.hasUnlocked(target, "cthulhu_katana"));
        assertTrue(wasTold(admin, "message.weapontu.command.give_box_success[3, Cmd9b]"));
        assertTrue(wasTold(admin, "message.weapontu.command.hat_not_found[witch]"));
    }

    // C10 /weapontu nerf gautlent_clone [n]
    @Test
    void nerfGauntletCloneStoresTheLimit() {
        class_3222 p = join("Cmd10");
        try {
            run(p, "/weapontu nerf gautlent_clone 5");
            // Without a number the command reports the current limit of 5 through the guide key.
            run(p, "/weapontu nerf gautlent_clone");

            assertEquals(5, WeaponTuSavedData.getServerState(server).getMaxGauntletClones());
            assertTrue(wasTold(p, "command.weapontu.nerf.gauntlet_clone.set[5]"));
            assertTrue(wasTold(p, "command.weapontu.nerf.gauntlet_clone.guide_limited[5]"));
            // 101 is refused and the limit stays at 5.
            assertEquals(0, run(p, "/weapontu nerf gautlent_clone 101"));
            assertEquals(5, WeaponTuSavedData.getServerState(server).getMaxGauntletClones());
        } finally {
            // Puts the clone limit back to 0 for later tests.
            WeaponTuSavedData.getServerState(server).setMaxGauntletClones(0);
        }
    }

    // C11 /weapontu buff eggdragon_to_crystal
    @Test
    void buffEggDragonToCrystalToggles() {
        class_3222 p = join("Cmd11");
        boolean before = WeaponTuSavedData.getServerState(server).isDragonEggToCrystal();
        try {
            run(p, "/weapontu buff eggdragon_to_crystal");

            assertEquals(!before, WeaponTuSavedData.getServerState(server).isDragonEggToCrystal());
            // The key follows the new state: a previous false leads to "enabled".
            assertTrue(wasTold(p, "command.weapontu.buff.eggdragon_to_crystal." + (before ? "disabled" : "enabled")));
        } finally {
            // Restores the flag as it was before the test.
            WeaponTuSavedData.getServerState(server).setDragonEggToCrystal(before);
        }
    }

    // C12 /weapontu bot [random|ally|enemy] [gear ...], bot slasher
    @Test
    void botSpawnsAnAllyBotAndTheSlasherBoss() {
        class_3222 p = join("Cmd12");

        assertEquals(1, run(p, "/weapontu bot ally"));
        // Two bot commands succeed. The slasher is not a CompanionEntity, so the list below holds
        // only the two bots.
        assertEquals(1, run(p, "/weapontu bot enemy gear netherite_prot4"));
        run(p, "/weapontu bot slasher");

        List<CompanionEntity> bots = near(p, CompanionEntity.class);
        assertEquals(2, bots.size());
        // Bots are told apart by their command tags (method_5752), bot_ally and bot_enemy.
        assertEquals(1, bots.stream().filter(b -> b.method_5752().contains("bot_ally")).count());
        // The expected text is only a prefix of the message key and arguments, since more
        // arguments follow the type.
        assertTrue(wasTold(p, "message.weapontu.bot.summon.success[weapontu.bot.type.ally"), () -> "" + told(p));
        assertTrue(wasTold(p, "message.weapontu.bot.summon_admin.success[weapontu.bot.type.enemy, netherite"), () -> "" + told(p));
        CompanionEntity enemy = bots.stream().filter(b -> b.method_5752().contains("bot_enemy")).findFirst().orElseThrow();
        // The enchantment entry is looked up in the server's enchantment registry, so the level
        // check below uses the same entry the gear carries.
        var prot = p.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9111).orElseThrow();
        // The gear option puts protection level 4 on each of the four armour slots.
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            assertEquals(4, class_1890.method_57532(enemy.method_6118(slot)).method_57536(prot), "prot4 on " + slot);
        }
        // The slasher command adds one SlasherBossEntity near the caller.
        assertEquals(1, near(p, SlasherBossEntity.class).size());
    }

    // C13 /weapontu structure <name> spawn|locate|tp, temple repair, arena
    @Test
    void structureSpawnBuildsTheMansionAndHiddenTemplatesAreNotFound() {
        class_3222 p = join("Cmd13");
        // The feet position is taken before the commands, so the scan below is centred on where
        // the player stood.
        class_2338 feet = p.method_24515();

        run(p, "/weapontu structure mansion spawn");
        run(p, "/weapontu structure spawn castle");
        run(p, "/weapontu structure temple repair");

        assertTrue(wasTold(p, "message.weapontu.structure.mansion.spawned"));
        int built = 0;
        // Scans 21 × 13 × 21 = 5733 positions around the feet. More than 100 non-air blocks show
        // that the mansion was built.
        for (int x = -10; x <= 10; x++) for (int y = -2; y <= 10; y++) for (int z = -10; z <= 10; z++) {
            if (!p.method_51469().method_8320(feet.method_10069(x, y, z)).method_26215()) built++;
        }
        assertTrue(built > 100, "blocks placed: " + built);
        // "spawn castle" is answered with the lau_dai_3_tang not-found key, and temple repair
        // reports that no temple was found.
        assertTrue(wasTold(p, "message.weapontu.structure.lau_dai_3_tang.not_found"));
        assertTrue(wasTold(p, "message.weapontu.structure.temple.not_found"));
    }

    // C14 /weapontu juggernaut addbot|addplayer|remove|accept|start|list|info
    @Test
    void juggernautRosterInviteAcceptListAndRemove() {
        class_3222 admin = join("Cmd14a");
        class_3222 player = joinPlain("Cmd14b");
        try {
            run(admin, "/weapontu juggernaut addplayer Cmd14b");
            run(player, "/weapontu juggernaut accept");
            run(admin, "/weapontu juggernaut list");

            // The accepted invite puts the player in JUGG_PLAYERS, and the list shows it as
            // accepted.
            assertTrue(JuggernautEventManager.JUGG_PLAYERS.contains(player.method_5667()));
            assertTrue(wasTold(player, "message.weapontu.juggernaut.now_juggernaut"));
            assertTrue(wasTold(admin, "message.weapontu.juggernaut.list_accepted[Cmd14b]"));

            run(admin, "/weapontu juggernaut remove Cmd14b");
            assertFalse(JuggernautEventManager.JUGG_PLAYERS.contains(player.method_5667()));
            // With the player removed, start returns 0 with nothing_to_start, and a second accept
            // fails.
            assertEquals(0, run(admin, "/weapontu juggernaut start"));
            assertTrue(wasTold(admin, "message.weapontu.juggernaut.nothing_to_start"));
            assertEquals(0, run(player, "/weapontu juggernaut accept"));
        } finally {
            // Clears both static collections, since they live on across tests.
            JuggernautEventManager.JUGG_PLAYERS.remove(player.method_5667());
            JuggernautEventManager.PENDING_JUGG_INVITES.remove(player.method_5667());
        }
    }

    // C15 /weapontu setting ... and /weapontu hp
    @Test
    void settingHpTogglesTheHopliteHealthAndListOpensItsGui() {
        class_3222 p = join("Cmd15");
        // The max health value with the hoplite bonus on, taken before the toggle.
        double withBonus = p.method_5996(class_5134.field_23716).method_6194();
        try {
            run(p, "/weapontu hp");

            assertFalse(WeaponTuState.maxHealthHopliteEnabled);
            // Turning the option off lowers max health by exactly 20.
            assertEquals(withBonus - 20.0, p.method_5996(class_5134.field_23716).method_6194(), 1e-6);
            assertTrue(wasTold(p, "command.weapontu.toggle_health_hoplite.off"));
        } finally {
            // The setting command toggles the option back. The checks after finally show that max
            // health returns to the starting value.
            run(p, "/weapontu setting togglemaxhealthhoplite");
        }
        assertTrue(WeaponTuState.maxHealthHopliteEnabled);
        assertEquals(withBonus, p.method_5996(class_5134.field_23716).method_6194(), 1e-6);

        run(p, "/weapontu setting listofcancraft");
        // listofcancraft opens the craft permission screen handler for the caller.
        assertInstanceOf(CraftPermissionListGuiHandler.CraftPermissionListScreenHandler.class, p.field_7512);
    }

    // C16 /weapontu boss|summon slasher|cyclone_beast
    @Test
    void summonPlacesTheCycloneBeastAboveTheCaller() {
        class_3222 p = join("Cmd16");

        run(p, "/weapontu summon cyclone_beast");

        List<CycloneBeastEntity> beasts = near(p, CycloneBeastEntity.class);
        assertEquals(1, beasts.size());
        // The beast appears one block above the caller's feet.
        assertEquals(p.method_23318() + 1.0, beasts.get(0).method_23318(), 1e-6);
    }

    // C17 /weapontu give <item> [target]
    @Test
    void giveHandsTheItemToTheTarget() {
        class_3222 admin = join("Cmd17a");
        class_3222 target = joinPlain("Cmd17b");

        assertEquals(1, run(admin, "/weapontu give chakram Cmd17b"));
        assertEquals(1, run(admin, "/weapontu give goldenhead"));

        // The command name chakram gives FREEZING_CHAKRAM, and the message names that item.
        assertEquals(1, count(target, ModItems.FREEZING_CHAKRAM));
        assertTrue(wasTold(admin, "message.weapontu.command.item_received[item.weapontu.freezing_chakram]"), () -> "" + told(admin));
        // Without a target the item goes to the caller. A component on the head stack is then read
        // and compared with 268.
        class_1799 head = find(admin, class_1802.field_8575);
        assertEquals(268, head.method_57824(class_9334.field_49637).comp_2382());
        assertEquals(1, run(admin, "/weapontu give head"));
        assertTrue(wasTold(admin, "message.weapontu.command.item_received[block.minecraft.player_head]"), () -> "" + told(admin));
        // "Excalibur" with a capital letter is not found, while the lower-case name is given
        // elsewhere.
        assertEquals(0, run(admin, "/weapontu give Excalibur"));
        assertTrue(told(admin).contains("message.weapontu.command.item_not_found[Excalibur]"), () -> "" + told(admin));
    }

    // C17 give all fills double chests
    @Test
    void giveAllFillsChestsInFrontOfThePlayer() {
        class_3222 p = join("Cmd17c");
        // The first chest is expected two blocks ahead of the player's feet, in the player's
        // horizontal facing.
        class_2338 first = p.method_24515().method_10079(p.method_5735(), 2);

        run(p, "/weapontu give all");

        class_2586 chest = p.method_51469().method_8321(first);
        assertInstanceOf(class_1263.class, chest);
        // Slot 0 of that chest holds CHRONO_SWORD.
        assertTrue(((class_1263) chest).method_5438(0).method_31574(ModItems.CHRONO_SWORD));
        assertTrue(wasTold(p, "message.weapontu.weapontucommand.159"));
    }

    // C19 /wteam invite|accept|leave|create|kick|transfer|info
    @Test
    void wteamAcceptedInviteMakesAlliesAndUnansweredOneIsRefused() {
        class_3222 leader = joinPlain("Cmd19a");
        class_3222 joiner = joinPlain("Cmd19b");
        class_3222 stranger = joinPlain("Cmd19c");

        run(leader, "/wteam invite Cmd19b");
        run(joiner, "/wteam accept Cmd19a");
        // The stranger has no invite, so its accept is refused with no_invite and no alliance
        // follows.
        run(stranger, "/wteam accept Cmd19a");

        assertTrue(TeamHandler.areAllies(leader.method_5667(), joiner.method_5667()));
        assertTrue(wasTold(leader, "message.weapontu.team.member_joined[Cmd19b]"));
        assertFalse(TeamHandler.areAllies(leader.method_5667(), stranger.method_5667()));
        assertTrue(wasTold(stranger, "message.weapontu.team.no_invite"));

        // Leadership passes to the joiner first, which lets the joiner kick the former leader.
        run(leader, "/wteam transfer Cmd19b");
        run(joiner, "/wteam kick Cmd19a");
        assertNull(TeamHandler.getPlayerTeamId(leader.method_5667()));
        assertTrue(wasTold(leader, "message.weapontu.team.kicked"));
        // Once the last member leaves, the joiner has no team id either.
        run(joiner, "/wteam leave");
        assertNull(TeamHandler.getPlayerTeamId(joiner.method_5667()));
    }

    // C19 team rules
    @Test
    void teamCommandsRefuseNonLeadersTakenPlayersAndTakenNames() {
        class_3222 leader = joinPlain("Cmd19d");
        class_3222 member = joinPlain("Cmd19e");
        class_3222 other = joinPlain("Cmd19f");
        run(leader, "/wteam create Cmd19Team");
        run(leader, "/wteam invite Cmd19e");
        run(member, "/wteam accept Cmd19d");

        // Each of these five commands breaks one rule: a non-leader invites, an invitee already
        // has a team, a non-leader kicks, a team name is taken, a leader invites itself.
        run(member, "/wteam invite Cmd19f");
        run(leader, "/wteam invite Cmd19e");
        run(member, "/wteam kick Cmd19d");
        run(other, "/wteam create Cmd19Team");
        run(leader, "/wteam invite Cmd19d");

        assertTrue(wasTold(member, "message.weapontu.team.invite_not_leader"));
        assertTrue(wasTold(leader, "message.weapontu.team.target_has_team"));
        assertTrue(wasTold(member, "message.weapontu.team.kick_not_leader"));
        assertTrue(wasTold(other, "message.weapontu.team.name_exists[Cmd19Team]"));
        assertTrue(wasTold(leader, "message.weapontu.team.invite_self"));
        assertNull(TeamHandler.getPlayerTeamId(other.method_5667()));
        // The team still has exactly its two members after all the refusals.
        assertEquals(2, TeamHandler.getTeamMembers(leader.method_5667()).size());
    }

    // C20 /allient invite|accept|leave
    @Test
    void allientInviteAcceptAndLeave() {
        class_3222 a = joinPlain("Cmd20a");
        class_3222 b = joinPlain("Cmd20b");

        run(a, "/allient invite Cmd20b");
        run(b, "/allient accept Cmd20a");
        // Accepting the allient invite makes the two players allies in TeamHandler.
        assertTrue(TeamHandler.areAllies(a.method_5667(), b.method_5667()));

        run(b, "/allient leave");
        assertFalse(TeamHandler.areAllies(a.method_5667(), b.method_5667()));
        // The leave is announced to the other side with the leaver's name.
        assertTrue(wasTold(a, "message.weapontu.team.member_left[Cmd20b]"));
    }

    // C1 C2 C12 C17 permission gate on the operator subcommands
    @Test
    void nonOperatorsCannotReachOperatorSubcommands() {
        class_3222 p = joinPlain("Cmd99");
        // The inventory total before the refused give.
        int before = totalItems(p);

        assertEquals(0, run(p, "/weapontu give excalibur"));
        assertEquals(0, run(p, "/weapontu cd set excalibur 1"));
        assertEquals(0, run(p, "/weapontu bot ally"));
        // The player is switched to creative mode (field_9220) for the resetcd check.
        p.method_7336(net.minecraft.class_1934.field_9220);
        assertEquals(0, run(p, "/weapontu resetcd"), "only the gate refuses: the handler lets a creative player reset");

        assertEquals(before, totalItems(p));
        // None of the refused commands changed anything: no items, no custom cooldown, no bots.
        assertFalse(WeaponCooldownManager.isCustomized("excalibur"));
        assertTrue(near(p, CompanionEntity.class).isEmpty());
    }

    // C17 give is open to creative players, but only for themselves
    @Test
    void creativeNonOperatorsMayGiveThemselvesButNotOthers() {
        class_3222 p = joinPlain("Cmd97a");
        class_3222 other = joinPlain("Cmd97b");
        p.method_7336(net.minecraft.class_1934.field_9220);

        // In creative mode the give to oneself succeeds, but the same give aimed at another player
        // returns 0.
        assertEquals(1, run(p, "/weapontu give mjolnir"));
        assertEquals(0, run(p, "/weapontu give mjolnir Cmd97b"));

        assertEquals(1, count(p, ModItems.MJOLNIR));
        assertEquals(0, count(other, ModItems.MJOLNIR));
    }

    // C9 C14 argument limits
    @Test
    void outOfRangeArgumentsAreRefusedByTheParser() {
        class_3222 admin = join("Cmd98a");
        class_3222 target = joinPlain("Cmd98b");

        // 65 boxes and 0 bots lie outside the argument ranges, so the parser refuses them with 0.
        assertEquals(0, run(admin, "/weapontu admin grant box Cmd98b 65"));
        assertEquals(0, run(admin, "/weapontu juggernaut addbot 0"));

        // Neither refused command left any effect: no boxes were given and no juggernaut setup is
        // pending.
        assertEquals(0, count(target, ModItems.RANDOM_COSMETIC_BOX));
        assertFalse(JuggernautEventManager.hasPendingSetup());
    }
}

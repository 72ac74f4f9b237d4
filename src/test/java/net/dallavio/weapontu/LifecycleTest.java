/*
 * Checks the mod across a server's life: what it registers at start, what a stop saves and the
 * next start loads back, and what a player gets on first and later joins. It also covers respawn,
 * world change, the cooldown config file, the AES helper and the dump tools. Each test gets a
 * fresh server from HostTest. restart stops that server and starts another within the same test,
 * and values are then read again through the mod's handlers. Tests that change static settings,
 * config files or standard streams put them back in finally blocks, so tests that run later see
 * the defaults.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.crypto.AesCipher;
import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.network.ShadowSyncPayload;
import net.dallavio.weapontu.network.WeaponLeftClickPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import org.junit.jupiter.api.Test;

class LifecycleTest extends HostTest {

    /**
     * Counts the identifiers whose method_12836 string equals the namespace; the registration test
     * uses it to count the mod's keys in each registry.
     */
    private static long inNamespace(Iterable<class_2960> ids, String namespace) {
        long n = 0;
        for (class_2960 id : ids) if (id.method_12836().equals(namespace)) n++;
        return n;
    }

    /**
     * Total stack size of the item across all inventory slots, 0 when the item is absent.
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
     * Returns the first matching stack, or field_8037 when no slot matches, so a missing item
     * fails the soulbound assertion instead of raising a null error.
     */
    private static class_1799 find(class_3222 player, class_1792 item) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_31574(item)) return player.method_31548().method_5438(i);
        }
        return class_1799.field_8037;
    }

    /**
     * Stops the running server, which saves it, then starts a new one and stores it in the field,
     * so stopServer after the test stops the new one; players have to join again.
     */
    private void restart() {
        StandInLauncher.stop(server);
        server = StandInLauncher.startServer();
    }

    // S1 mod start
    @Test
    void modStartRegistersContentPayloadsCommandsAndMansionStructure() {
        class_3222 p = join("Life1");

        // Keys from the weapontu and killfx namespaces together must number 334 in registry
        // field_41178; the other registries are counted the same way by namespace.
        assertEquals(334, inNamespace(class_7923.field_41178.method_10235(), "weapontu")
                + inNamespace(class_7923.field_41178.method_10235(), "killfx"));
        assertEquals(8, inNamespace(class_7923.field_41177.method_10235(), "weapontu"));
        assertEquals(2, inNamespace(class_7923.field_41172.method_10235(), "weapontu"));
        assertEquals(7, inNamespace(class_7923.field_41175.method_10235(), "icedomain"));
        // Both ids, battlemansion:battle_mansion and weapontu:battle_mansion, must be present.
        assertTrue(class_7923.field_41147.method_10250(class_2960.method_60655("battlemansion", "battle_mansion")));
        assertTrue(class_7923.field_41147.method_10250(class_2960.method_60655("weapontu", "battle_mansion")));
        // Each command root must exist as a child of the dispatcher's root node.
        for (String root : List.of("weapontu", "hat", "wrecipe", "wteam", "allient")) {
            assertNotNull(server.method_3734().method_9235().getRoot().getChild(root), root);
        }
        // Receiving one payload and sending the other must not throw.
        assertDoesNotThrow(() -> ServerPlayNetworking.receive(p, new WeaponLeftClickPayload()));
        assertDoesNotThrow(() -> ServerPlayNetworking.send(p, new ShadowSyncPayload(p.method_5667(), false)));
        // an entity type's default attributes reach the spawned entity
        run(p, "/weapontu boss slasher");
        // Takes the first SlasherBossEntity inside the player's box grown by 4, where the boss
        // command is expected to have placed it.
        SlasherBossEntity boss = p.method_51469().method_18467(SlasherBossEntity.class, p.method_5829().method_1014(4)).get(0);
        assertEquals(350.0, boss.method_5996(class_5134.field_23716).method_6194(), 1e-6);
    }

    // S3 stop saves, start loads
    @Test
    void stopThenStartKeepsCooldownsTeamKillEffectsAndCraftSettings() {
        class_3222 p = join("Life3");
        hold(p, ModItems.CHRONO_SWORD);
        StandInHost.useItem(p, class_1268.field_5808);
        // The cooldown must be positive here, so that the equality after the restart cannot pass
        // just by both sides being zero.
        long remaining = WeaponTuState.getRemainingCooldown(p, WeaponKind.CHRONO, server.method_3780());
        assertTrue(remaining > 0);
        run(p, "/wteam create LifeTeam3");
        run(p, "/weapontu admin grant killeffect Life3 thunder_clap");
        run(p, "/weapontu admin grant skin Life3 cthulhu_katana");
        run(p, "/weapontu setting togglemultiplecrafts");
        // Captured before the restart; asserting that it is true makes the later equality check a
        // saved true rather than the default.
        boolean multiple = WeaponTuState.multipleCraftsEnabled;
        UUID id = p.method_5667();

        restart();

        try {
            class_3222 back = StandInLauncher.join(server, "Life3"); // not an operator: unlocks must come from the save
            assertEquals(remaining, WeaponTuState.getRemainingCooldown(id, WeaponKind.CHRONO, server.method_3780()));
            assertEquals("LifeTeam3", TeamHandler.getPlayerTeamId(id));
            assertTrue(KillEffectManager.hasUnlocked(back, KillEffectManager.KillEffectType.THUNDER_CLAP));
            // FART was never granted, so a save that unlocked every effect would fail here.
            assertFalse(KillEffectManager.hasUnlocked(back, KillEffectManager.KillEffectType.FART));
            assertTrue(net.dallavio.weapontu.cosmetics.SkinManager.hasUnlocked(back, "cthulhu_katana"));
            // The granted effect is also read back as equipped after the reload.
            assertEquals(KillEffectManager.KillEffectType.THUNDER_CLAP, KillEffectManager.getEquippedEffect(id));
            assertTrue(multiple);
            assertEquals(multiple, WeaponTuState.multipleCraftsEnabled);
        } finally {
            // multipleCraftsEnabled is static, so it is set back to false and the craft state is
            // passed through method_80 for later tests.
            WeaponTuState.multipleCraftsEnabled = false;
            WeaponCraftState.get(server.method_30002()).method_80();
        }
    }

    // S3 hypnosis pets
    @Test
    void stopThenStartKeepsHypnosisPets() {
        class_3222 p = join("Life3h");
        net.minecraft.class_1604 mob = net.minecraft.class_1299.field_6105.method_5883(p.method_51469());
        // The mob is placed 3 along z from the player, where using the staff has to find it for
        // the owner check below to pass.
        mob.method_5808(p.method_23317(), p.method_23318(), p.method_23321() + 3, 0f, 0f);
        p.method_51469().method_8649(mob);
        hold(p, ModItems.HYPNOSIS_STAFF);
        StandInHost.useItem(p, class_1268.field_5808);
        assertEquals(p.method_5667(), net.dallavio.weapontu.handler.HypnosisHandler.getOwnerId(mob.method_5667()));

        restart();

        // The lookup uses the old mob object's UUID, so only the saved owner mapping can answer
        // after the restart.
        assertEquals(p.method_5667(), net.dallavio.weapontu.handler.HypnosisHandler.getOwnerId(mob.method_5667()));
    }

    // S4 first join
    @Test
    void firstJoinGivesSoulboundStarterBoxesEffectsRecipesOnceAndLaterJoinResyncsCooldowns() {
        class_2960 recipeId = class_2960.method_60655("weapontu", "life4_recipe");
        // A recipe is added through method_3772 before the player joins, so the first join must
        // unlock recipes the test put there as well.
        server.method_3772().add(new class_8786<>(recipeId, (class_3955) registries -> new class_1799(ModItems.CHRONO_SWORD)));

        class_3222 p = join("Life4");

        class_1799 choice = find(p, ModItems.STONE_AGE_CHOICE);
        assertTrue(WeaponTuState.isSoulbound(choice));
        assertTrue(WeaponTuState.isSoulbound(find(p, ModItems.RANDOM_KILLEFFECT_BOX)));
        assertTrue(WeaponTuState.isSoulbound(find(p, ModItems.RANDOM_HAT_BOX)));
        assertTrue(p.method_6059(class_1294.field_5924));
        assertTrue(p.method_6059(class_1294.field_5898));
        assertTrue(wasTold(p, "message.weapontu.stoneage_reward"));
        assertTrue(p.unlockedRecipesStandin.contains(recipeId));

        hold(p, ModItems.CHRONO_SWORD);
        // Using the sword starts a cooldown before the disconnect, so the rejoin can be checked
        // for resending it.
        StandInHost.useItem(p, class_1268.field_5808);
        StandInHost.disconnect(p);
        class_3222 again = join("Life4");

        // Starter items and the reward message are given only on the first join, so none of them
        // reach the rejoined player.
        assertEquals(0, count(again, ModItems.STONE_AGE_CHOICE));
        assertEquals(0, count(again, ModItems.RANDOM_HAT_BOX));
        assertFalse(wasTold(again, "message.weapontu.stoneage_reward"));
        // The rejoined player's tracker must report the sword as cooling down, so the saved
        // cooldown was sent again.
        assertTrue(again.method_7357().method_7904(ModItems.CHRONO_SWORD));
    }

    // S5 respawn
    @Test
    void respawnKeepsSoulboundItemsAndMaxHealthAndResyncsCooldowns() {
        class_3222 p = join("Life5");
        // Max health is raised to 30 before death, so the respawn can be checked for keeping a
        // changed value.
        p.method_5996(class_5134.field_23716).method_6192(30.0);
        hold(p, ModItems.HYPNOSIS_STAFF);
        // Marks the held staff as soulbound; the assertions below expect it kept, not dropped.
        WeaponTuState.setSoulbound(p.method_6047());
        StandInHost.useItem(p, class_1268.field_5808);

        // 1000 damage kills the player even with the raised health.
        p.method_5643(p.method_37908().method_48963().method_48830(), 1000f);
        // Respawn returns a new player object, so all later checks use respawned.
        class_3222 respawned = StandInHost.respawn(p, false);

        assertEquals(1, count(respawned, ModItems.HYPNOSIS_STAFF));
        // No dropped item within 8 of the respawned player may hold the staff, so the staff was
        // kept and not also dropped.
        assertTrue(respawned.method_51469().method_18467(net.minecraft.class_1542.class, respawned.method_5829().method_1014(8)).stream()
                .noneMatch(drop -> drop.method_6983().method_31574(ModItems.HYPNOSIS_STAFF)));
        assertEquals(30.0, respawned.method_5996(class_5134.field_23716).method_6201(), 1e-6);
        // Health is refilled to the kept maximum, not left at a default.
        assertEquals(respawned.method_6063(), respawned.method_6032(), 1e-6);
        assertTrue(respawned.method_7357().method_7904(ModItems.HYPNOSIS_STAFF));
    }

    // S5 world change
    @Test
    void worldChangeResyncsCooldownOverlay() {
        class_3222 p = join("Life5w");
        hold(p, ModItems.CHRONO_SWORD);
        StandInHost.useItem(p, class_1268.field_5808);
        // Sets the sword's cooldown on the tracker to 0, so method_7904 after the move is true
        // only if the world change sent the cooldown again.
        p.method_7357().method_7906(ModItems.CHRONO_SWORD, 0);

        p.method_14251(server.method_3847(class_1937.field_25180), 0, 70, 0, 0f, 0f);

        assertTrue(p.method_7357().method_7904(ModItems.CHRONO_SWORD));
    }

    // S5 disconnect cleanup
    @Test
    void disconnectDropsTheInvitesALeavingPlayerReceived() {
        class_3222 leader = join("Life5a");
        class_3222 guest = join("Life5b");
        run(leader, "/wteam invite Life5b");

        StandInHost.disconnect(guest);
        class_3222 back = join("Life5b");
        run(back, "/wteam accept Life5a");

        assertTrue(wasTold(back, "message.weapontu.team.no_invite"));
        assertNull(TeamHandler.getPlayerTeamId(back.method_5667()));
    }

    // S6 cooldown config
    @Test
    void cooldownConfigFileIsReadByTheManagerAndUsedByWeapons() throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("weapontu_cooldowns.json");
        byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
        try {
            // One known key and one unknown key; no_such_mode must be ignored, and chrono is
            // stored as chrono_rightclick, as the map assertion shows.
            Files.writeString(file, "{\"chrono\": 100, \"no_such_mode\": 7}");
            // Reloaded after writing and before the player uses the sword, so the value 100
            // applies to this use.
            WeaponCooldownManager.loadConfig();
            class_3222 p = join("Life6");
            hold(p, ModItems.CHRONO_SWORD);

            StandInHost.useItem(p, class_1268.field_5808);

            // Exactly 100 remains, because no ticks pass between the use and this check.
            assertEquals(100, WeaponTuState.getRemainingCooldown(p, WeaponKind.CHRONO, server.method_3780()));
            assertEquals(Map.of("chrono_rightclick", 100), WeaponCooldownManager.getAllCustomCooldowns());
        } finally {
            WeaponCooldownManager.resetAll();
            // Restores the file's earlier bytes, or deletes the file when there was none before
            // the test.
            if (before == null) Files.deleteIfExists(file); else Files.write(file, before);
        }
    }

    // D1 AesCipher.runSelfTest
    @Test
    void aesSelfTestDecryptsItsOwnMessage() {
        // runSelfTest must print exactly three lines; the second line carries the ciphertext after
        // ": ", which must be neither empty nor the text null.
        String out = captureOut(() -> AesCipher.runSelfTest(new String[0]));

        List<String> lines = out.lines().collect(Collectors.toList());
        assertEquals(3, lines.size(), out);
        String encrypted = lines.get(1).substring(lines.get(1).indexOf(": ") + 2);
        assertFalse(encrypted.isEmpty() || encrypted.equals("null"));
        // The third line must be exactly the decryption line the self test prints.
        assertEquals("Giải mã thành công: Vũ Khí Weapontu Tuyệt Đỉnh", lines.get(2));
    }

    // D1 wrong key
    @Test
    void aesDecryptRefusesTextEncryptedWithAnotherKey() {
        // Text encrypted with a different key and text that is not valid Base64 both make decrypt
        // return null instead of throwing.
        assertNull(AesCipher.decrypt(AesCipher.encrypt("x", "other key")));
        assertNull(AesCipher.decrypt("not base64!"));
    }

    // D3 DumpComponents, CheckEnchant, CheckEntityMethods
    @Test
    void dumpToolsPrintWhatTheyList() throws IOException {
        // class_9334's fields carry intermediary names (field_49633...), so neither ENCHANT filter can
        // list one; what DumpComponents can print here is a stack trace, which it does not: it finds
        // the class by the name it asks for.
        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Standard error goes into a UTF-8 buffer and is restored in finally, even if a tool
        // throws.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            DumpComponents.main(new String[0]);
            CheckEnchant.check();
        } finally {
            System.setErr(oldErr);
        }
        assertEquals("", err.toString(StandardCharsets.UTF_8));

        // CheckEntityMethods writes methods_dump.txt in the working directory; the file is deleted
        // in finally.
        Path dump = Path.of("methods_dump.txt");
        try {
            new CheckEntityMethods().onInitialize();
            List<String> lines = Files.readAllLines(dump);
            assertEquals("ItemStack methods:", lines.get(0));
            assertTrue(lines.contains("method_7909 net.minecraft.class_1792"));
            // A header index above 0 also shows that DataComponentTypes comes after the ItemStack
            // section, and field_49633 must appear below that header.
            int fields = lines.indexOf("DataComponentTypes fields:");
            assertTrue(fields > 0);
            assertTrue(lines.subList(fields, lines.size()).contains("field_49633"));
        } finally {
            Files.deleteIfExists(dump);
        }
    }

    /**
     * Swaps System.out for a UTF-8 buffer while the action runs and puts the old stream back even
     * if the action throws, then returns what was printed.
     */
    private static String captureOut(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}

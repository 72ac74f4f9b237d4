package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void launcherLoadsTheModAndItsCommandAnswersAJoinedPlayer() {
        StandInLauncher.loadMods(false);
        MinecraftServer server = StandInLauncher.startServer();
        class_3222 steve = StandInLauncher.join(server, "Steve");
        steve.setPermissionLevelStandin(4);

        server.method_3734().execute(steve.method_5671(), "/weapontu cd get excalibur_rightclick");

        assertTrue(steve.receivedMessagesStandin.stream().anyMatch(m -> m.getString().startsWith("command.weapontu.cd.get")),
                () -> "messages: " + steve.receivedMessagesStandin);
        StandInLauncher.stop(server);
    }
}

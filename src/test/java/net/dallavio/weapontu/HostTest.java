package net.dallavio.weapontu;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.dallavio.weapontu.handler.BotSpawnHandler;
import net.dallavio.weapontu.network.WeaponLeftClickPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1632;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * The mod as the stand-in host runs it: loaded once per test JVM from fabric.mod.json (main and client
 * entrypoints), a new server for each test, stopped (and saved) after it.
 */
abstract class HostTest {
    protected MinecraftServer server;

    @BeforeEach
    void startServer() {
        StandInLauncher.loadMods(true);
        server = StandInLauncher.startServer();
        // today's bot schedule counts as drawn and empty, so no daily bot walks into a test by chance
        try {
            var day = BotSpawnHandler.class.getDeclaredField("lastCheckedDay");
            day.setAccessible(true);
            day.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterEach
    void stopServer() {
        if (server.method_3806()) StandInLauncher.stop(server);
    }

    /** A player joins, as an operator (level 4). */
    protected class_3222 join(String name) {
        class_3222 player = StandInLauncher.join(server, name);
        player.setPermissionLevelStandin(4);
        return player;
    }

    /** Runs a command line as the player; returns the command's result (0 when it failed). */
    protected int run(class_3222 player, String command) {
        return server.method_3734().execute(player.method_5671(), command);
    }

    protected void tick(int ticks) {
        StandInHost.tick(server, ticks);
    }

    protected class_3218 world() {
        return server.method_30002();
    }

    protected void place(int x, int y, int z, class_2248 block) {
        world().method_8501(new class_2338(x, y, z), block.method_9564());
    }

    /** Right-click with the main hand. */
    protected static class_1271<class_1799> use(class_3222 player) {
        return StandInHost.useItem(player, class_1268.field_5808);
    }

    /** Left-click on air: the client's WeaponLeftClickPayload, through its codec. */
    protected static void leftClick(class_3222 player) {
        ServerPlayNetworking.receive(player, new WeaponLeftClickPayload());
    }

    /** A player at (x, 64, z) with the given rotation. */
    protected class_3222 player(String name, double x, double z, float yaw, float pitch) {
        class_3222 p = join(name);
        p.method_5808(x, 64, z, yaw, pitch);
        return p;
    }

    /** A player standing at (0, 64, 0) facing +z (yaw 0), looking level, without the joining gift's effects. */
    protected class_3222 player(String name) {
        class_3222 p = player(name, 0.5, 0.5, 0f, 0f);
        p.method_6016(class_1294.field_5924);
        p.method_6016(class_1294.field_5898);
        return p;
    }

    protected <T extends class_1297> T spawn(class_1299<T> type, double x, double y, double z) {
        T e = type.method_5883(world());
        e.method_5808(x, y, z, 0f, 0f);
        world().method_8649(e);
        return e;
    }

    /** A mob standing still where it is put (no AI), so distances stay as the test sets them. */
    protected <T extends class_1297> T dummy(class_1299<T> type, double x, double y, double z) {
        T e = type.method_5883(world());
        e.method_5808(x, y, z, 0f, 0f);
        if (e instanceof class_1308 mob) mob.method_5977(true);
        world().method_8649(e);
        return e;
    }

    /** A still vindicator with the given max health and health. */
    protected class_1632 vindicator(double x, double y, double z, float health) {
        class_1632 mob = dummy(class_1299.field_6117, x, y, z);
        mob.method_5996(class_5134.field_23716).method_6192(health);
        mob.method_6033(health);
        return mob;
    }

    protected <T extends class_1297> List<T> near(Class<T> type, class_1297 center, double radius, Predicate<T> filter) {
        return world().method_8390(type, center.method_5829().method_1014(radius), filter::test);
    }

    protected <T extends class_1297> List<T> near(Class<T> type, class_1297 center, double radius) {
        return near(type, center, radius, e -> true);
    }

    /** Puts a new stack of the item in the player's main hand. */
    protected static class_1799 hold(class_3222 player, class_1792 item) {
        class_1799 stack = new class_1799(item);
        player.method_6122(class_1268.field_5808, stack);
        return stack;
    }

    /** What the player was told, as getString() shows it (translation keys with their arguments). */
    protected static List<String> told(class_3222 player) {
        return player.receivedMessagesStandin.stream().map(class_2561::getString).collect(Collectors.toList());
    }

    protected static boolean wasTold(class_3222 player, String keyPrefix) {
        return told(player).stream().anyMatch(m -> m.startsWith(keyPrefix));
    }
}

// The stand-in host's launcher (in place of Fabric Loader and the Minecraft server): reads fabric.mod.json,
// calls the mod's entrypoints, starts the server, joins players and runs console lines as commands.
package net.fabricmc.loader.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class StandInLauncher {
    private static boolean mainLoaded;
    private static boolean clientLoaded;

    private StandInLauncher() {
    }

    /** Calls the "main" entrypoints of fabric.mod.json once per process, and with client also the "client" ones. */
    public static synchronized void loadMods(boolean client) {
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        if (!mainLoaded) {
            mainLoaded = true;
            for (Object entrypoint : create(entrypoints.getAsJsonArray("main"))) ((ModInitializer) entrypoint).onInitialize();
        }
        if (client && !clientLoaded) {
            clientLoaded = true;
            for (Object entrypoint : create(entrypoints.getAsJsonArray("client"))) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    private static JsonObject readModJson() {
        // Only the first fabric.mod.json on the classpath is read, so the entrypoints of a single
        // mod run, while Fabric Loader loads every mod it finds.
        try (InputStream in = StandInLauncher.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Object> create(JsonArray classNames) {
        List<Object> instances = new ArrayList<>();
        if (classNames == null) return instances;
        for (JsonElement name : classNames) {
            try {
                // Each entry must be a plain class name built through its no-argument constructor,
                // while Fabric Loader also takes object entries with a "value" and references to
                // static fields or methods, which fail here.
                instances.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name.getAsString(), e);
            }
        }
        return instances;
    }

    /** A new server: its command manager registers the mod's commands, then SERVER_STARTED. */
    public static MinecraftServer startServer() {
        MinecraftServer server = new MinecraftServer();
        server.method_3734();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /** A player joins the overworld (an offline-mode profile), then the JOIN event. */
    public static class_3222 join(MinecraftServer server, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, server.method_30002(), new GameProfile(id, name));
        player.field_13987 = new class_3244(player);
        server.method_30002().method_8649(player);
        server.method_3760().addPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender(player), server);
        return player;
    }

    /** The stand-in client plays as the given player: payloads the server sends that player reach the client's receivers. */
    public static class_310 connectClient(class_3222 player) {
        class_310 client = class_310.method_1551();
        client.field_1687 = new class_638(player.method_51469());
        client.field_1724 = new class_746(client, client.field_1687, player.method_7334());
        client.field_1724.copyFrom(player);
        // Only one client exists here. A later call replaces this sink, and payloads sent to any
        // other player are dropped instead of reaching that player's own connection.
        ServerPlayNetworking.clientSink = (target, payload) -> {
            if (client.field_1724 != null && target.method_5667().equals(client.field_1724.method_5667())) {
                ClientPlayNetworking.deliver(payload);
            }
        };
        return client;
    }

    /** SERVER_STOPPING (the mod saves), then the server stops. */
    public static void stop(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.method_3747(false);
    }

    /**
     * Arguments: [--client] player names. The server ticks 20 times a second on its own thread; each
     * console line runs there as a command of the first player (permission level 4).
     */
    public static void main(String[] args) throws Exception {
        boolean client = false;
        List<String> names = new ArrayList<>();
        for (String arg : args) {
            for (String word : arg.trim().split("\\s+")) {
                if (word.equals("--client")) client = true;
                else if (!word.isEmpty()) names.add(word);
            }
        }
        if (names.isEmpty()) names.add("Steve");
        loadMods(client);
        MinecraftServer server = startServer();
        List<class_3222> players = new ArrayList<>();
        for (String name : names) players.add(join(server, name));
        class_3222 first = players.get(0);
        first.setPermissionLevelStandin(4);
        if (client) connectClient(first);

        Thread ticker = new Thread(() -> {
            while (server.method_3806()) {
                long start = System.nanoTime();
                server.method_3748(() -> true);
                long sleep = 50_000_000L - (System.nanoTime() - start);
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "Server thread");
        ticker.start();
        while (server.method_3780() == 0) Thread.sleep(1); // players type once the server has ticked, as in the game

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String command = line.trim();
            if (command.isEmpty()) continue;
            if (command.equals("stop") || command.equals("/stop")) break;
            CompletableFuture<Void> done = new CompletableFuture<>();
            server.execute(() -> {
                try {
                    // The line runs with the first player's command source, not the console source
                    // that a dedicated server uses for typed commands.
                    server.method_3734().execute(first.method_5671(), command);
                } finally {
                    done.complete(null);
                }
            });
            done.get();
        }
        CompletableFuture<Void> stopped = new CompletableFuture<>();
        server.execute(() -> {
            try {
                stop(server);
            } finally {
                stopped.complete(null);
            }
        });
        stopped.get();
        ticker.join();
        System.out.println("[Server] Stopped.");
    }
}

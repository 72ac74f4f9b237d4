// Stand-in for Minecraft's PlayerManager (class_3324): the server's online players, by UUID and by name.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    // Host side: a player joins (the launcher fires the join events around this).
    public void addPlayer(class_3222 player) {
        if (!players.contains(player)) players.add(player);
        server.method_3793().method_14508(player.method_7334());
    }

    public void method_14611(class_3222 player) {
        players.remove(player);
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void method_43514(class_2561 message, boolean overlay) {
        server.method_43496(message);
        for (class_3222 p : new ArrayList<>(players)) p.method_7353(message, overlay);
    }
}

// Stand-in for Minecraft's ServerWorld (class_3218): a server-side world with its players, entity lookup by UUID,
// particles (dropped), the server's scoreboard, persistent states and structure helpers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5281 {
    private final class_26 persistentStateManager;
    private final class_3215 chunkManager = new class_3215(new class_2794());
    private final class_5138 structureAccessor = new class_5138();
    private final class_3485 templateManager = new class_3485();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(server, key, false);
        this.persistentStateManager = new class_26(key.method_29177().toString(), server.method_30611());
    }

    public class_1297 method_14190(UUID uuid) {
        class_1297 e = entities.get(uuid);
        return e == null || e.method_31481() ? null : e;
    }

    @Override
    public List<class_3222> method_18456() {
        // Minecraft returns its live list of players; this stub builds a new list of the
        // non-removed players on each call.
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_3222 p && !p.method_31481()) players.add(p);
        return players;
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 p : method_18456()) if (predicate.test(p)) players.add(p);
        return players;
    }

    public Iterable<class_1297> method_27909() {
        List<class_1297> list = new ArrayList<>();
        for (class_1297 e : entities.values()) if (!e.method_31481()) list.add(e);
        return list;
    }

    // Particles are visual: accepted and dropped; returns how many would have been sent.
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        // Minecraft counts only the players close enough to receive the particles; this stub
        // counts every live player and sends nothing.
        return method_18456().size();
    }

    public class_2995 method_14170() {
        return server.method_3845();
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_5138 method_27056() {
        return structureAccessor;
    }

    public class_3485 method_14183() {
        return templateManager;
    }

    @Override
    public class_1266 method_8404(class_2338 pos) {
        return new class_1266();
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + registryKey.method_29177() + "]";
    }
}

// Stand-in for Minecraft's UserCache (class_3312): profiles of players seen by the server, looked up by UUID.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3312 {
    private final MinecraftServer server;
    private final Map<UUID, GameProfile> profiles = new LinkedHashMap<>();

    public class_3312(MinecraftServer server) {
        this.server = server;
    }

    public void method_14508(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    public Optional<GameProfile> method_14512(UUID uuid) {
        // Unlike Minecraft's UserCache, which reads only its own entries, this stub asks the
        // online player list first.
        class_3222 online = server.method_3760().method_14602(uuid);
        if (online != null) return Optional.of(online.method_7334());
        return Optional.ofNullable(profiles.get(uuid));
    }
}

// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's connection, with the player list
// (the players present in the client's world).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final class_310 client;
    private final Map<UUID, class_640> entries = new HashMap<>();

    public class_634(class_310 client) {
        this.client = client;
    }

    public class_640 method_2871(UUID uuid) {
        class_640 entry = entries.get(uuid);
        if (entry != null) return entry;
        if (client.field_1687 == null) return null;
        class_1657 player = client.field_1687.method_18470(uuid);
        if (player == null) return null;
        entry = new class_640(player.method_7334());
        entries.put(uuid, entry);
        return entry;
    }
}

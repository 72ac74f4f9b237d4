// Stand-in for Minecraft's PersistentStateManager (class_26): a world's persistent states by id. Saving writes
// their NBT to an in-memory store (per world) that a later server in the same process loads them from.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_26 {
    private static final Map<String, Map<String, class_2487>> SAVED = new ConcurrentHashMap<>();

    private final String storageKey;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(String storageKey, class_7225.class_7874 registries) {
        this.storageKey = storageKey;
        this.registries = registries;
    }

    // The type is taken as class_8645<?> so that the mod's raw `new class_8645(...)` keeps its result type.
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<?> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            class_2487 saved = SAVED.getOrDefault(storageKey, Map.of()).get(id);
            state = saved != null ? type.deserializer().load(saved.method_10553(), registries) : type.constructor().get();
            if (state != null) loaded.put(id, state);
        }
        return (T) state;
    }

    // Writes every loaded state to the in-memory store.
    public void method_125() {
        Map<String, class_2487> store = SAVED.computeIfAbsent(storageKey, k -> new ConcurrentHashMap<>());
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            store.put(e.getKey(), e.getValue().method_75(new class_2487(), registries));
            e.getValue().method_78(false);
        }
    }
}

// Stand-in for Minecraft's Registries (class_7923): the static registries (items, blocks, entity types, sounds...).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_7923 {
    private class_7923() {
    }

    private static final Map<class_2960, class_2378<?>> ALL = new LinkedHashMap<>();

    private static <T> class_2378<T> defaulted(String name, String defaultId) {
        return class_7923.<T>create(name).withDefault(class_2960.method_60656(defaultId));
    }

    private static <T> class_2378<T> create(String name) {
        class_2378<T> registry = new class_2378<>(class_5321.method_29180(class_2960.method_60656(name)));
        ALL.put(registry.method_30517().method_29177(), registry);
        return registry;
    }

    /**
     * Only these ten registries exist in this stub, while the game's Registries holds many more;
     * byKey returns null for any other key.
     */
    public static final class_2378<class_3414> field_41172 = create("sound_event");
    public static final class_2378<class_1291> field_41174 = create("mob_effect");
    public static final class_2378<class_2248> field_41175 = defaulted("block", "air");
    public static final class_2378<class_1299<?>> field_41177 = defaulted("entity_type", "pig");
    public static final class_2378<class_1792> field_41178 = defaulted("item", "air");
    public static final class_2378<class_2396<?>> field_41180 = create("particle_type");
    public static final class_2378<class_3773> field_41146 = create("worldgen/structure_piece");
    public static final class_2378<class_7151<?>> field_41147 = create("worldgen/structure_type");
    public static final class_2378<class_1741> field_48976 = create("armor_material");
    public static final class_2378<class_1320> field_41190 = create("attribute");

    static {
        // The vanilla entries register themselves when their classes load; load them with the registries.
        for (String name : new String[] {"net.minecraft.class_1299", "net.minecraft.class_1802"}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The static registry with this key, or null (the registry manager serves these too). */
    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> byKey(class_5321<? extends class_2378<? extends T>> key) {
        if (key.method_29177().equals(class_7924.field_41254.method_29177())) return (class_2378<T>) field_41175;
        return (class_2378<T>) ALL.get(key.method_29177());
    }
}

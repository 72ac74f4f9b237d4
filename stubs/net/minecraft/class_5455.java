// Stand-in for Minecraft's DynamicRegistryManager (class_5455): every registry by key, the static ones and the
// data-driven ones (enchantments, structures, ...), kept in memory. One shared instance serves all worlds.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_5455 implements class_7225.class_7874 {
    private static class_5455 shared;

    private final Map<class_2960, class_2378<?>> dynamic = new HashMap<>();

    /** The registry manager of the running game (the same for every world and player). */
    public static synchronized class_5455 shared() {
        if (shared == null) shared = new class_5455();
        return shared;
    }

    @SuppressWarnings("unchecked")
    public synchronized <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<E> found = class_7923.byKey(key);
        if (found != null) return Optional.of(found);
        class_2378<?> registry = dynamic.get(key.method_29177());
        if (registry == null) {
            class_2378<E> created = new class_2378<>((class_5321<? extends class_2378<E>>) (Object) key);
            if (key.method_29177().equals(class_7924.field_41265.method_29177())) {
                class_1887.fillDefaults((class_2378<class_1887>) (Object) created);
            }
            dynamic.put(key.method_29177(), created);
            registry = created;
        }
        return Optional.of((class_2378<E>) registry);
    }

    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_33310(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    public <T> Optional<class_7225.class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> key) {
        return Optional.of(this.<T>method_30530(key));
    }
}

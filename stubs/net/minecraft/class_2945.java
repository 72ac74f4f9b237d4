// Stand-in for Minecraft's DataTracker (class_2945): an entity's tracked values, keyed by TrackedData, built by its Builder.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Object owner;
    private final Map<class_2940<?>, Object> values;

    private class_2945(Object owner, Map<class_2940<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    // Ids continue from the nearest superclass that registered data, as in the game.
    public static synchronized <T> class_2940<T> method_12791(Class<?> entityClass, class_2941<T> handler) {
        int id = 0;
        for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass()) {
            Integer next = NEXT_ID.get(c);
            if (next != null) {
                id = next;
                break;
            }
        }
        Integer own = NEXT_ID.get(entityClass);
        if (own != null) id = Math.max(id, own);
        // Minecraft throws once an id passes 254; this stub hands out ids with no upper limit.
        NEXT_ID.put(entityClass, id + 1);
        return new class_2940<>(id, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Data " + key + " is not registered for " + owner);
        }
        return (T) values.get(key);
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Data " + key + " is not registered for " + owner);
        }
        // Unlike Minecraft, this stub stores even an unchanged value and neither marks it dirty
        // nor notifies the owning entity.
        values.put(key, value);
    }

    public static class class_9222 {
        private final Object owner;
        private final Map<class_2940<?>, Object> values = new LinkedHashMap<>();

        public class_9222(Object owner) {
            this.owner = owner;
        }

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            if (values.containsKey(key)) {
                throw new IllegalArgumentException("Duplicate tracked data " + key + " for " + owner);
            }
            values.put(key, value);
            return this;
        }

        public class_2945 method_56911() {
            return new class_2945(owner, values);
        }
    }
}

// Stand-in for Minecraft's ComponentMap (class_9323): a read-only set of data components by type.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * No public get by type is offered here; Minecraft's component map returns the value stored for a
 * type, or null when there is none.
 */
public final class class_9323 {
    private final Map<class_9331<?>, Object> values;

    class_9323(Map<class_9331<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public boolean method_57832(class_9331<?> type) {
        return values.containsKey(type);
    }

    Map<class_9331<?>, Object> asMap() {
        return values;
    }

    public static class_9324 method_57827() {
        return new class_9324();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    /** Builder of a component map. */
    public static class class_9324 {
        private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

        public <T> class_9324 method_57840(class_9331<T> type, T value) {
            if (value == null) values.remove(type);
            else values.put(type, value);
            return this;
        }

        public class_9324 method_57839(class_9323 components) {
            values.putAll(components.values);
            return this;
        }

        public class_9323 method_57838() {
            return new class_9323(values);
        }
    }
}

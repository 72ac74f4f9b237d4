// Stand-in for Minecraft's Registry (class_2378): values registered under identifiers, in registration order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class class_2378<T> implements Iterable<T>, class_7225.class_7226<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final List<T> byRawId = new ArrayList<>();
    private class_2960 defaultId;

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /** Makes this a defaulted registry: unknown ids give the value registered under defaultId, unknown values that id. */
    class_2378<T> withDefault(class_2960 defaultId) {
        this.defaultId = defaultId;
        return this;
    }

    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    /** Registers value under id; the same id twice is refused. */
    @SuppressWarnings("unchecked")
    public synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
        // This stub has no frozen state, so values can be added at any time, while Minecraft's
        // registries throw on add once they are frozen after startup.
        if (value == null) throw new NullPointerException("Registering null under " + id);
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
        class_5321<T> valueKey = class_5321.method_29179((class_5321<class_2378<T>>) (Object) key, id);
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(valueKey, value);
        byId.put(id, ref);
        byValue.put(value, ref);
        byRawId.add(value);
        return ref;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return registry.add(id, value);
    }

    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? defaultId : ref.method_40237().method_29177();
    }

    public Optional<class_5321<T>> method_29113(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.method_40237());
    }

    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.comp_349();
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public class_6880<T> method_47983(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref != null ? ref : class_6880.method_40223(value);
    }

    public Optional<class_6880.class_6883<T>> method_55841(class_2960 id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) {
        return key == null ? Optional.empty() : method_55841(key.method_29177());
    }

    public class_6880.class_6883<T> method_40290(class_5321<T> key) {
        return method_40264(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.method_29177() + ": " + key));
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        return method_40264(key);
    }

    public int size() {
        return byRawId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(byRawId)).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}

// Stand-in for Minecraft's TagKey (class_6862): a named tag of one registry. Its members are given by a rule
// over the values' identifiers (Minecraft loads them from data packs; here the rule is written in the tag's class).
package net.minecraft;

import java.util.function.Predicate;

public final class class_6862<T> {
    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;
    private final Predicate<class_2960> members;

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id, Predicate<class_2960> members) {
        this.registry = registry;
        this.id = id;
        this.members = members;
    }

    /** A tag with no rule of its own (its holder keeps the members, e.g. damage type tags). */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id, valueId -> false);
    }

    /** A tag whose members are the registry values whose id satisfies the rule. */
    public static <T> class_6862<T> of(class_5321<? extends class_2378<T>> registry, class_2960 id, Predicate<class_2960> members) {
        return new class_6862<>(registry, id, members);
    }

    public class_2960 comp_327() {
        return id;
    }

    public class_5321<? extends class_2378<T>> comp_326() {
        return registry;
    }

    /** Whether the value registered under this id is in the tag. */
    public boolean includes(class_2960 valueId) {
        return valueId != null && members.test(valueId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_6862<?> other && registry == other.registry && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + id.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.method_29177() + " / " + id + "]";
    }
}

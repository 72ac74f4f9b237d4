// Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): enchantment entries with their levels.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(new LinkedHashMap<>());

    /**
     * Unlike Minecraft's component, no show-in-tooltip flag is kept, so equality, hash code and
     * text rest on the levels alone.
     */
    private final Map<class_6880<class_1887>, Integer> levels;

    private class_9304(Map<class_6880<class_1887>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(levels);
    }

    public int method_57536(class_6880<class_1887> enchantment) {
        Integer level = levels.get(enchantment);
        return level == null ? 0 : level;
    }

    public Set<class_6880<class_1887>> method_57534() {
        return levels.keySet();
    }

    public Set<Map.Entry<class_6880<class_1887>, Integer>> method_57539() {
        return levels.entrySet();
    }

    public boolean method_57543() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9304 other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + levels + "}";
    }

    /** Builder: a mutable copy of a component. */
    public static class class_9305 {
        private final Map<class_6880<class_1887>, Integer> levels = new LinkedHashMap<>();

        public class_9305(class_9304 from) {
            levels.putAll(from.levels);
        }

        public void method_57547(class_6880<class_1887> enchantment, int level) {
            if (level <= 0) levels.remove(enchantment);
            else levels.put(enchantment, Math.min(level, 255));
        }

        public void method_57550(class_6880<class_1887> enchantment, int level) {
            if (level > 0) levels.merge(enchantment, Math.min(level, 255), Math::max);
        }

        public class_9304 method_57549() {
            return new class_9304(new LinkedHashMap<>(levels));
        }
    }
}

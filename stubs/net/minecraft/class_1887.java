// Stand-in for Minecraft's Enchantment (class_1887): an enchantment of the (data-driven) enchantment registry.
package net.minecraft;

import java.util.Map;

public class class_1887 {
    private final class_2960 id;
    private final int maxLevel;

    public class_1887(class_2960 id, int maxLevel) {
        this.id = id;
        this.maxLevel = maxLevel;
    }

    /** Fills a new enchantment registry with the enchantments of class_1893. */
    static void fillDefaults(class_2378<class_1887> registry) {
        for (Map.Entry<class_5321<class_1887>, Integer> e : class_1893.MAX_LEVELS.entrySet()) {
            class_2960 id = e.getKey().method_29177();
            registry.add(id, new class_1887(id, e.getValue()));
        }
    }

    @Override
    public String toString() {
        return "Enchantment " + id;
    }
}

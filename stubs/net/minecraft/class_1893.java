// Stand-in for Minecraft's Enchantments (class_1893): keys of the enchantments the mod names.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Twelve enchantment keys; MAX_LEVELS must precede them, as each key initializer writes to it.
 */
public final class class_1893 {
    private class_1893() {
    }

    /** Key -> maximum level, in the order the enchantment registry is filled. */
    static final Map<class_5321<class_1887>, Integer> MAX_LEVELS = new LinkedHashMap<>();

    /**
     * Minecraft's key holds just an identifier; this also records the level cap.
     */
    private static class_5321<class_1887> key(String name, int maxLevel) {
        class_5321<class_1887> key = class_5321.method_29179(class_7924.field_41265, class_2960.method_60656(name));
        MAX_LEVELS.put(key, maxLevel);
        return key;
    }

    public static final class_5321<class_1887> field_9111 = key("protection", 4);
    public static final class_5321<class_1887> field_9096 = key("projectile_protection", 4);
    public static final class_5321<class_1887> field_9097 = key("thorns", 3);
    public static final class_5321<class_1887> field_9118 = key("sharpness", 5);
    public static final class_5321<class_1887> field_9124 = key("fire_aspect", 2);
    public static final class_5321<class_1887> field_9131 = key("efficiency", 5);
    public static final class_5321<class_1887> field_9119 = key("unbreaking", 3);
    public static final class_5321<class_1887> field_9103 = key("power", 5);
    public static final class_5321<class_1887> field_9126 = key("flame", 1);
    public static final class_5321<class_1887> field_9125 = key("infinity", 1);
    public static final class_5321<class_1887> field_9108 = key("multishot", 1);
    public static final class_5321<class_1887> field_9098 = key("quick_charge", 3);
}

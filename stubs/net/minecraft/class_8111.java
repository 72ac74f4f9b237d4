// Stand-in for Minecraft's DamageTypes (class_8111): registry keys of the vanilla damage types the mod tests.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_8111 {
    static final Map<class_5321<class_8110>, class_6880<class_8110>> ENTRIES = new LinkedHashMap<>();

    public static final class_5321<class_8110> field_42335 = of("in_fire");
    public static final class_5321<class_8110> field_42336 = of("lightning_bolt");
    public static final class_5321<class_8110> field_42337 = of("on_fire");
    public static final class_5321<class_8110> field_42345 = of("fall");
    public static final class_5321<class_8110> field_42346 = of("fly_into_wall");
    public static final class_5321<class_8110> field_42347 = of("out_of_world");
    public static final class_5321<class_8110> field_42348 = of("generic");
    public static final class_5321<class_8110> field_42349 = of("magic");
    public static final class_5321<class_8110> field_42354 = of("freeze");
    public static final class_5321<class_8110> field_42360 = of("mob_attack");
    public static final class_5321<class_8110> field_42320 = of("player_attack");
    public static final class_5321<class_8110> field_42327 = of("wither_skull");
    public static final class_5321<class_8110> field_42329 = of("indirect_magic");
    public static final class_5321<class_8110> field_42330 = of("thorns");
    public static final class_5321<class_8110> field_42331 = of("explosion");
    public static final class_5321<class_8110> field_42332 = of("player_explosion");
    public static final class_5321<class_8110> field_42333 = of("sonic_boom");

    /**
     * Each type here gets its key path as message id and 0.1 exhaustion; in the game they come
     * from data, with ids such as inFire for in_fire, and generic and magic cost no exhaustion.
     */
    private static class_5321<class_8110> of(String name) {
        class_5321<class_8110> key = class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(name));
        ENTRIES.put(key, new class_6880.class_6883<>(key, new class_8110(name)));
        return key;
    }

    /** The registry entry of a damage type key. */
    static class_6880<class_8110> entry(class_5321<class_8110> key) {
        class_6880<class_8110> entry = ENTRIES.get(key);
        if (entry == null) {
            entry = new class_6880.class_6883<>(key, new class_8110(key.method_29177().method_12832()));
            ENTRIES.put(key, entry);
        }
        return entry;
    }
}

// Stand-in for Minecraft's DamageTypeTags (class_8103): the damage type tags the mod tests, with their members.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class class_8103 {
    private static final Map<class_6862<class_8110>, Set<class_5321<class_8110>>> MEMBERS = new HashMap<>();

    /**
     * Members are fixed here rather than loaded from data as in the game, and are a small subset:
     * is_projectile holds only wither_skull.
     */
    public static final class_6862<class_8110> field_42241 = of("bypasses_invulnerability", Set.of(class_8111.field_42347));
    public static final class_6862<class_8110> field_42242 = of("bypasses_cooldown", Set.of());
    public static final class_6862<class_8110> field_42246 = of("is_fire", Set.of(class_8111.field_42335, class_8111.field_42337));
    public static final class_6862<class_8110> field_42247 = of("is_projectile", Set.of(class_8111.field_42327));
    public static final class_6862<class_8110> field_42249 = of("is_explosion", Set.of(class_8111.field_42331, class_8111.field_42332));
    public static final class_6862<class_8110> field_42250 = of("is_fall", Set.of(class_8111.field_42345));

    private static class_6862<class_8110> of(String name, Set<class_5321<class_8110>> members) {
        class_6862<class_8110> tag = class_6862.method_40092(class_7924.field_42534, class_2960.method_60656(name));
        MEMBERS.put(tag, members);
        return tag;
    }

    /** Whether a damage type is in a tag. */
    static boolean contains(class_6862<class_8110> tag, class_5321<class_8110> type) {
        Set<class_5321<class_8110>> members = MEMBERS.get(tag);
        return members != null && members.contains(type);
    }
}

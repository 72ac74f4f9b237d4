// Stand-in for Minecraft's EntityTypeTags (class_3483): the entity type tags the mod tests.
package net.minecraft;

import java.util.Set;

public final class class_3483 {
    private class_3483() {
    }

    private static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE = class_5321.method_29180(class_2960.method_60656("entity_type"));

    private static final Set<String> UNDEAD = Set.of("zombie", "husk", "drowned", "zombie_villager", "zombified_piglin",
            "zoglin", "skeleton", "stray", "wither_skeleton", "bogged", "skeleton_horse", "zombie_horse", "phantom", "wither");

    /**
     * Only this fixed set of vanilla ids counts, while Minecraft loads the tag from data packs,
     * which can add entries.
     */
    public static final class_6862<class_1299<?>> field_46232 = class_6862.of(ENTITY_TYPE, class_2960.method_60656("undead"),
            id -> id.method_12836().equals("minecraft") && UNDEAD.contains(id.method_12832()));
}

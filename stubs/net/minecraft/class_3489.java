// Stand-in for Minecraft's ItemTags (class_3489): the item tags the mod tests.
package net.minecraft;

public final class class_3489 {
    private class_3489() {
    }

    private static final class_5321<class_2378<class_1792>> ITEM = class_5321.method_29180(class_2960.method_60656("item"));

    /**
     * Membership is a fixed id test here; Minecraft fills item tags from data packs.
     */
    public static final class_6862<class_1792> field_42611 = class_6862.of(ITEM, class_2960.method_60656("swords"),
            id -> id.method_12836().equals("minecraft") && id.method_12832().endsWith("_sword"));

    public static final class_6862<class_1792> field_42612 = class_6862.of(ITEM, class_2960.method_60656("axes"),
            id -> id.method_12836().equals("minecraft") && id.method_12832().endsWith("_axe"));
}

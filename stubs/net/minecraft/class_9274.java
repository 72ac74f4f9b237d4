// Stand-in for Minecraft's AttributeModifierSlot (class_9274): where an item's attribute modifiers apply.
package net.minecraft;

public enum class_9274 {
    field_49216,
    field_49217,
    field_49218,
    field_49219,
    field_49220,
    field_49221,
    field_49222,
    field_49223,
    field_49224,
    field_51554;

    /** Whether an item in this equipment slot gets the modifiers. */
    public boolean method_57286(class_1304 slot) {
        switch (this) {
            case field_49216: return true;
            case field_49217: return slot == class_1304.field_6173;
            case field_49218: return slot == class_1304.field_6171;
            case field_49219: return slot == class_1304.field_6173 || slot == class_1304.field_6171;
            case field_49220: return slot == class_1304.field_6166;
            case field_49221: return slot == class_1304.field_6172;
            case field_49222: return slot == class_1304.field_6174;
            case field_49223: return slot == class_1304.field_6169;
            case field_49224: return slot.method_46643();
            case field_51554: return slot == class_1304.field_48824;
            default: return false;
        }
    }

    /** The slot kind whose modifiers an armor piece in this equipment slot gives. */
    static class_9274 forArmorSlot(class_1304 slot) {
        switch (slot) {
            case field_6166: return field_49220;
            case field_6172: return field_49221;
            case field_6174: return field_49222;
            case field_6169: return field_49223;
            case field_48824: return field_51554;
            default: return field_49216;
        }
    }
}

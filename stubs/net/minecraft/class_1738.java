// Stand-in for Minecraft's ArmorItem (class_1738): an armor piece of a material for one slot type.
package net.minecraft;

public class class_1738 extends class_1792 implements class_5151 {
    private final class_6880<class_1741> material;
    private final class_8051 type;

    public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
        super(settings.has(class_9334.field_49636) ? settings : settings.method_57348(armorModifiers(material, type)));
        this.material = material;
        this.type = type;
    }

    /** Armor, toughness and knockback resistance of the piece, given while it is worn in its slot. */
    private static class_9285 armorModifiers(class_6880<class_1741> material, class_8051 type) {
        class_1741 m = material.comp_349();
        class_9274 slot = class_9274.forArmorSlot(type.method_48399());
        class_2960 id = class_2960.method_60656("armor." + type.pieceName);
        class_9285.class_9286 builder = class_9285.method_57480()
                .method_57487(class_5134.field_23724, new class_1322(id, m.method_48403(type), class_1322.class_1323.field_6328), slot)
                .method_57487(class_5134.field_23725, new class_1322(id, m.comp_2303(), class_1322.class_1323.field_6328), slot);
        if (m.comp_2304() > 0) {
            builder.method_57487(class_5134.field_23718, new class_1322(id, m.comp_2304(), class_1322.class_1323.field_6328), slot);
        }
        return builder.method_57486();
    }

    @Override
    public class_1304 method_7685() {
        return type.method_48399();
    }

    /** Putting the armor on: it goes to its slot when that slot is empty. */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_1304 slot = method_7685();
        // Minecraft swaps the worn piece with the held one; this stub fails when the slot is taken
        // and plays no equip sound.
        if (!user.method_6118(slot).method_7960()) return class_1271.method_22431(stack);
        user.method_5673(slot, stack.method_7972());
        if (!user.method_7337()) stack.method_7939(0);
        return class_1271.method_29237(stack, world.method_8608());
    }

    /** Type: the armor piece kind. */
    public enum class_8051 {
        field_41934(class_1304.field_6169, 11, "helmet"),
        field_41935(class_1304.field_6174, 16, "chestplate"),
        field_41936(class_1304.field_6172, 15, "leggings"),
        field_41937(class_1304.field_6166, 13, "boots");


        private final class_1304 slot;
        private final int baseDurability;
        private final String pieceName;

        class_8051(class_1304 slot, int baseDurability, String pieceName) {
            this.slot = slot;
            this.baseDurability = baseDurability;
            this.pieceName = pieceName;
        }

        public class_1304 method_48399() {
            return slot;
        }

        public int method_56690(int multiplier) {
            return baseDurability * multiplier;
        }
    }
}

/*
 * Declares ten static armor-material holders, each built by register from a defense map keyed by
 * class_1738.class_8051 constants, an enchantability value, an equip sound, a repair-ingredient
 * supplier, a layer list, toughness and knockback resistance. Every entry sets a value for only
 * one key. register fills all other keys with 0 and registers the result under the weapontu
 * namespace. The fields are assigned once, in declaration order, when the class is initialized.
 * Calling the empty init triggers that initialization.
 */
package net.dallavio.weapontu;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class ModArmorMaterials {
    /**
     * Only field_41935 gets a value (8). register sets every other class_8051 key to 0, so this
     * entry's defense comes from that one key. The layer identifier uses the civilization
     * namespace, while register always uses weapontu for the entry id.
     */
    public static final class_6880<class_1741> HEADHUNTERS = register(
            "headhunters",
            Map.of(
                    class_1738.class_8051.field_41935, 8
            ),
            15,
            class_3417.field_21866,
            () -> class_1856.method_8091(class_1802.field_22020),
            List.of(new class_1741.class_9196(class_2960.method_60655("civilization", "headhunters_might"))),
            3.0f,  // toughness (giống Netherite)
            0.1f   // knockback resistance (nhẹ)
    );

    /**
     * Uses the same enchantability, sound, repair ingredient, toughness and knockback values as
     * HEADHUNTERS. Only field_41937 is nonzero, at 3.
     */
    public static final class_6880<class_1741> AXOLOTL_BOOTS = register(
            "axolotl_boots",
            Map.of(
                    class_1738.class_8051.field_41937, 3
            ),
            15,
            class_3417.field_21866,
            () -> class_1856.method_8091(class_1802.field_22020),
            List.of(new class_1741.class_9196(class_2960.method_60655("civilization", "axolotl_boots"))),
            3.0f,  // toughness (giống Netherite)
            0.1f   // knockback resistance (nhẹ)
    );

    /**
     * Enchantability 9 with a different sound and ingredient, and 0 for both toughness and
     * knockback resistance. SKELETON_LEGGINGS and CACTUS_CHESTPLATE repeat these values and differ
     * only in the defense map and layer id.
     */
    public static final class_6880<class_1741> BANDIT_LEGGINGS = register(
            "bandit_leggings",
            Map.of(
                    class_1738.class_8051.field_41936, 5
            ),
            9,
            class_3417.field_14862,
            () -> class_1856.method_8091(class_1802.field_8620),
            List.of(new class_1741.class_9196(class_2960.method_60655("civilization", "bandit_leggings"))),
            0.0f,
            0.0f
    );

    public static final class_6880<class_1741> COWBOY_BOOTS = register(
            "cowboy_boots",
            Map.of(
                    class_1738.class_8051.field_41937, 1
            ),
            15,
            class_3417.field_14581,
            () -> class_1856.method_8091(class_1802.field_8745),
            List.of(new class_1741.class_9196(class_2960.method_60655("civilization", "cowboy_boots"))),
            0.0f,
            0.0f
    );

    public static final class_6880<class_1741> SKELETON_LEGGINGS = register(
            "skeleton_leggings",
            Map.of(
                    class_1738.class_8051.field_41936, 5
            ),
            9,
            class_3417.field_14862,
            () -> class_1856.method_8091(class_1802.field_8620),
            List.of(new class_1741.class_9196(class_2960.method_60655("civilization", "skeleton_leggings"))),
             0.0f,
              0.0f
    );

    public static final class_6880<class_1741> CACTUS_CHESTPLATE = register(
        "cactus_chestplate",
        Map.of(
            class_1738.class_8051.field_41935, 6
        ),
        9,
        class_3417.field_14862,
        () -> class_1856.method_8091(class_1802.field_8620),
        List.of(new class_1741.class_9196(class_2960.method_60655("civilization", "cactus_armor"))),
        0.0f,
        0.0f
    );

     /**
      * Sets toughness to 2.0 with no knockback resistance. Only field_41934 is nonzero, at 3.
      */
     public static final class_6880<class_1741> ELDER_EYE = register(
            "elder_eye",
            Map.of(
                   class_1738.class_8051.field_41934, 3
            ),
            10, 
            class_3417.field_15103,
            () -> class_1856.method_8091(class_1802.field_8662),
            List.of(new class_1741.class_9196(class_2960.method_60655("civilization", "elder_eye"))),
            2.0f,
            0.0f
    );

    /**
     * From this entry on, layer identifiers use the weapontu namespace instead of civilization.
     */
    public static final class_6880<class_1741> AMETHYST_LEGGINGS = register(
        "amethyst_leggings",
        Map.of(
            class_1738.class_8051.field_41936, 6
        ),
        15,
        class_3417.field_21866,
        () -> class_1856.method_8091(class_1802.field_22020),
        List.of(new class_1741.class_9196(class_2960.method_60655("weapontu", "amethyst_leggings"))),
        3.0f,
        0.1f   // knockback resistance thấp
    );

    public static final class_6880<class_1741> AXOLOTL_HELMET = register(
            "axolotl_helmet",
            Map.of(
                    class_1738.class_8051.field_41934, 3
            ),
            15,
            class_3417.field_21866,
            () -> class_1856.method_8091(class_1802.field_22020),
            List.of(new class_1741.class_9196(class_2960.method_60655("weapontu", "axolotl_helmet"))),
            3.0f,  // toughness (giống Netherite)
            0.1f   // knockback resistance (nhẹ)
    );

    public static final class_6880<class_1741> EXPLOSIVE_ARMOR = register(
            "explosive_armor",
            Map.of(
                    class_1738.class_8051.field_41935, 8 
            ),
            15,
            class_3417.field_21866,
            () -> class_1856.method_8091(class_1802.field_22020),
            List.of(new class_1741.class_9196(class_2960.method_60655("weapontu", "explosive_armor"))),
            3.0f,
            0.1f
    );

    /**
     * The first call initializes the class and runs every register call above exactly once; later
     * calls do nothing.
     */
    public static void init() {}

    /**
     * Returns the holder produced by class_2378.method_47985 for registry class_7923.field_48976
     * and the id weapontu:<id>.
     */
    private static class_6880<class_1741> register(
            String id,
            Map<class_1738.class_8051, Integer> defense,
            int enchantability,
            class_6880<class_3414> equipSound,
            Supplier<class_1856> repairIngredient,
            List<class_1741.class_9196> layers,
            float toughness,
            float knockbackResistance
    ) {
        // Copies defense into an EnumMap covering every class_8051 constant, using 0 for any key
        // that is absent. For example, Map.of(field_41935, 8) becomes 8 for field_41935 and 0 for
        // each other constant. Duplicate keys never reach this point, because Map.of rejects them.
        EnumMap<class_1738.class_8051, Integer> adjustedDefense = new EnumMap<>(class_1738.class_8051.class);
        for (class_1738.class_8051 type : class_1738.class_8051.values()) {
            adjustedDefense.put(type, defense.getOrDefault(type, 0));
        }

        // repairIngredient is passed on as a Supplier rather than evaluated here, so this method
        // never performs the item lookup.
        return class_2378.method_47985(
                class_7923.field_48976,
                class_2960.method_60655("weapontu", id),
                new class_1741(
                        adjustedDefense,
                        enchantability,
                        equipSound,
                        repairIngredient,
                        layers,
                        toughness,
                        knockbackResistance
                )
        );
    }
}

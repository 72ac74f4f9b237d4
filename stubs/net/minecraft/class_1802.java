// Stand-in for Minecraft's Items (class_1802): the vanilla items the mod names, registered under
// minecraft:<name> (or minecraft:<field name> where the name is not known here).
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Registers the listed items, skull blocks and armor materials when the class loads, building
 * tools, armor, food and stack limits from fixed settings.
 */
public final class class_1802 {
    private class_1802() {
    }

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), item);
    }

    /** A head or skull: the block item of a skull block (class_2190) registered under the same name. */
    private static class_1792 head(String name) {
        // Only a floor skull block is made, whereas Minecraft pairs each head with a separate wall
        // variant that its item places on the sides of blocks.
        class_2248 block = class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(name),
                new class_2190(class_4970.class_2251.method_9637().method_9632(1f)) {});
        return register(name, new class_1747(block, new class_1792.class_1793()));
    }

    private static class_6880<class_1741> material(String name, int boots, int legs, int chest, int helmet, int enchantability,
            float toughness, float knockbackResistance, Supplier<class_1856> repair) {
        // Each material gets a single texture layer, a null equip sound and no defense entry for
        // body armor, whereas in Minecraft leather adds a second overlay layer next to its dyeable
        // one, each material has its own equip sound, and the defense map also covers body armor
        // worn by animals.
        class_1741 material = new class_1741(Map.of(class_1738.class_8051.field_41937, boots, class_1738.class_8051.field_41936, legs,
                class_1738.class_8051.field_41935, chest, class_1738.class_8051.field_41934, helmet),
                enchantability, null, repair, List.of(new class_1741.class_9196(class_2960.method_60656(name))), toughness, knockbackResistance);
        return class_2378.method_47985(class_7923.field_48976, class_2960.method_60656(name), material);
    }

    private static final class_6880<class_1741> LEATHER = material("leather", 1, 2, 3, 1, 15, 0.0f, 0.0f, () -> class_1856.method_8091(class_1802.field_8745));
    private static final class_6880<class_1741> CHAIN = material("chainmail", 1, 4, 5, 2, 12, 0.0f, 0.0f, () -> class_1856.method_8091(class_1802.field_8620));
    private static final class_6880<class_1741> IRON = material("iron", 2, 5, 6, 2, 9, 0.0f, 0.0f, () -> class_1856.method_8091(class_1802.field_8620));
    private static final class_6880<class_1741> GOLD = material("gold", 1, 3, 5, 2, 25, 0.0f, 0.0f, () -> class_1856.method_8091(class_1802.field_8695));
    private static final class_6880<class_1741> DIAMOND = material("diamond", 3, 6, 8, 3, 10, 2.0f, 0.0f, () -> class_1856.method_8091(class_1802.field_8477));
    private static final class_6880<class_1741> NETHERITE = material("netherite", 3, 6, 8, 3, 15, 3.0f, 0.1f, () -> class_1856.method_8091(class_1802.field_22020));

    private static final Map<class_6880<class_1741>, Integer> DURABILITY = Map.of(LEATHER, 5, CHAIN, 15, IRON, 15, GOLD, 7, DIAMOND, 33, NETHERITE, 37);

    private static class_1792 armor(class_6880<class_1741> material, class_1738.class_8051 type) {
        return new class_1738(material, type, new class_1792.class_1793().method_7895(type.method_56690(DURABILITY.get(material))));
    }

    /**
     * Air is a plain item here, whereas Minecraft registers it as the block item of the air block.
     */
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8107 = register("arrow", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8407 = register("field_8407", new class_1792(new class_1792.class_1793()));
    /**
     * Lily pad, kelp, the ores, deepslate and the raw and metal blocks below are plain items with
     * no block, so using them places nothing, whereas in Minecraft each of them places its block.
     */
    public static final class_1792 field_17524 = register("lily_pad", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_17532 = register("kelp", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8551 = register("dried_kelp", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(1).method_19237(0.3f).method_19241().method_19242())));
    /**
     * Netherite items here are not fire-resistant, unlike Minecraft's netherite ingot, scrap,
     * ancient debris, tools and armor, which survive fire and lava when dropped.
     */
    public static final class_1792 field_22020 = register("netherite_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20412 = register("ancient_debris", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20391 = register("netherite_scrap", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27018 = register("copper_ore", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27022 = register("copper_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27071 = register("copper_block", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_28866 = register("deepslate", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_29019 = register("deepslate_gold_ore", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_29020 = register("deepslate_iron_ore", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_29025 = register("cobbled_deepslate", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_29211 = register("deepslate_copper_ore", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33400 = register("raw_iron", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33401 = register("raw_copper", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33402 = register("raw_gold", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33505 = register("raw_iron_block", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33506 = register("raw_copper_block", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33507 = register("raw_gold_block", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8599 = register("iron_ore", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8775 = register("gold_ore", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8620 = register("iron_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8695 = register("gold_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8773 = register("iron_block", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8494 = register("gold_block", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8477 = register("diamond", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8687 = register("emerald", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8733 = register("emerald_block", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8745 = register("leather", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_38747 = register("recovery_compass", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_41304 = head("piglin_head");
    public static final class_1792 field_8398 = head("skeleton_skull");
    public static final class_1792 field_8470 = head("zombie_head");
    public static final class_1792 field_8681 = head("creeper_head");
    public static final class_1792 field_8575 = head("player_head");
    public static final class_1792 field_43193 = register("field_43193", new class_1792(new class_1792.class_1793()));
    /**
     * Wind charge is a plain item here, so using it throws nothing, unlike Minecraft's wind
     * charge.
     */
    public static final class_1792 field_49098 = register("wind_charge", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_49821 = register("breeze_rod", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8046 = register("beef", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(3).method_19237(0.3f).method_19242())));
    public static final class_1792 field_8176 = register("cooked_beef", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(8).method_19237(0.8f).method_19242())));
    public static final class_1792 field_8389 = register("porkchop", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(3).method_19237(0.3f).method_19242())));
    public static final class_1792 field_8261 = register("cooked_porkchop", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(8).method_19237(0.8f).method_19242())));
    /**
     * Raw chicken carries no food effect here, whereas in Minecraft eating it can give Hunger.
     */
    public static final class_1792 field_8726 = register("chicken", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(2).method_19237(0.3f).method_19242())));
    public static final class_1792 field_8544 = register("cooked_chicken", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(6).method_19237(0.6f).method_19242())));
    public static final class_1792 field_8748 = register("mutton", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(2).method_19237(0.3f).method_19242())));
    public static final class_1792 field_8347 = register("cooked_mutton", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(6).method_19237(0.8f).method_19242())));
    public static final class_1792 field_8504 = register("rabbit", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(3).method_19237(0.3f).method_19242())));
    public static final class_1792 field_8752 = register("cooked_rabbit", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(5).method_19237(0.6f).method_19242())));
    public static final class_1792 field_8429 = register("cod", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(2).method_19237(0.1f).method_19242())));
    public static final class_1792 field_8373 = register("cooked_cod", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(5).method_19237(0.6f).method_19242())));
    public static final class_1792 field_8209 = register("salmon", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(2).method_19237(0.1f).method_19242())));
    public static final class_1792 field_8509 = register("cooked_salmon", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(6).method_19237(0.8f).method_19242())));
    public static final class_1792 field_8567 = register("potato", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(1).method_19237(0.3f).method_19242())));
    public static final class_1792 field_8512 = register("baked_potato", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(5).method_19237(0.6f).method_19242())));
    /**
     * Pufferfish is plain food here, whereas in Minecraft eating it gives Poison, Hunger and
     * Nausea.
     */
    public static final class_1792 field_8323 = register("pufferfish", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(1).method_19237(0.1f).method_19242())));
    /**
     * Neither golden apple grants status effects here, though Minecraft gives Regeneration and
     * Absorption, and more for the enchanted one; the enchanted apple here also lacks the glint it
     * always shows in Minecraft.
     */
    public static final class_1792 field_8463 = register("golden_apple", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(4).method_19237(1.2f).method_19240().method_19242())));
    public static final class_1792 field_8367 = register("enchanted_golden_apple", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(4).method_19237(1.2f).method_19240().method_19242())));
    public static final class_1792 field_8091 = register("wooden_sword", new class_1829(class_1834.field_8922, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8922, 3, -2.4f))));
    public static final class_1792 field_8528 = register("stone_sword", new class_1829(class_1834.field_8927, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8927, 3, -2.4f))));
    public static final class_1792 field_8845 = register("golden_sword", new class_1829(class_1834.field_8929, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8929, 3, -2.4f))));
    public static final class_1792 field_8371 = register("iron_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 3, -2.4f))));
    public static final class_1792 field_8802 = register("diamond_sword", new class_1829(class_1834.field_8930, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8930, 3, -2.4f))));
    public static final class_1792 field_22022 = register("netherite_sword", new class_1829(class_1834.field_22033, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_22033, 3, -2.4f))));
    public static final class_1792 field_8406 = register("wooden_axe", new class_1743(class_1834.field_8922, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8922, 6.0f, -3.2f))));
    public static final class_1792 field_8062 = register("stone_axe", new class_1743(class_1834.field_8927, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8927, 7.0f, -3.2f))));
    public static final class_1792 field_8825 = register("golden_axe", new class_1743(class_1834.field_8929, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8929, 6.0f, -3.0f))));
    public static final class_1792 field_8475 = register("iron_axe", new class_1743(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8923, 6.0f, -3.1f))));
    public static final class_1792 field_8556 = register("diamond_axe", new class_1743(class_1834.field_8930, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8930, 5.0f, -3.0f))));
    public static final class_1792 field_22025 = register("netherite_axe", new class_1743(class_1834.field_22033, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_22033, 5.0f, -3.0f))));
    public static final class_1792 field_8647 = register("wooden_pickaxe", new class_1810(class_1834.field_8922, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8922, 1.0f, -2.8f))));
    public static final class_1792 field_8387 = register("stone_pickaxe", new class_1810(class_1834.field_8927, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8927, 1.0f, -2.8f))));
    public static final class_1792 field_8335 = register("golden_pickaxe", new class_1810(class_1834.field_8929, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8929, 1.0f, -2.8f))));
    public static final class_1792 field_8403 = register("iron_pickaxe", new class_1810(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8923, 1.0f, -2.8f))));
    public static final class_1792 field_8377 = register("diamond_pickaxe", new class_1810(class_1834.field_8930, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_8930, 1.0f, -2.8f))));
    public static final class_1792 field_22024 = register("netherite_pickaxe", new class_1810(class_1834.field_22033, new class_1792.class_1793().method_57348(class_1766.method_57346(class_1834.field_22033, 1.0f, -2.8f))));
    public static final class_1792 field_8267 = register("leather_helmet", armor(LEATHER, class_1738.class_8051.field_41934));
    public static final class_1792 field_8577 = register("leather_chestplate", armor(LEATHER, class_1738.class_8051.field_41935));
    public static final class_1792 field_8570 = register("leather_leggings", armor(LEATHER, class_1738.class_8051.field_41936));
    public static final class_1792 field_8370 = register("leather_boots", armor(LEATHER, class_1738.class_8051.field_41937));
    public static final class_1792 field_8283 = register("chainmail_helmet", armor(CHAIN, class_1738.class_8051.field_41934));
    public static final class_1792 field_8873 = register("chainmail_chestplate", armor(CHAIN, class_1738.class_8051.field_41935));
    public static final class_1792 field_8218 = register("chainmail_leggings", armor(CHAIN, class_1738.class_8051.field_41936));
    public static final class_1792 field_8313 = register("chainmail_boots", armor(CHAIN, class_1738.class_8051.field_41937));
    public static final class_1792 field_8862 = register("golden_helmet", armor(GOLD, class_1738.class_8051.field_41934));
    public static final class_1792 field_8678 = register("golden_chestplate", armor(GOLD, class_1738.class_8051.field_41935));
    public static final class_1792 field_8416 = register("golden_leggings", armor(GOLD, class_1738.class_8051.field_41936));
    public static final class_1792 field_8753 = register("golden_boots", armor(GOLD, class_1738.class_8051.field_41937));
    public static final class_1792 field_8743 = register("iron_helmet", armor(IRON, class_1738.class_8051.field_41934));
    public static final class_1792 field_8523 = register("iron_chestplate", armor(IRON, class_1738.class_8051.field_41935));
    public static final class_1792 field_8396 = register("iron_leggings", armor(IRON, class_1738.class_8051.field_41936));
    public static final class_1792 field_8660 = register("iron_boots", armor(IRON, class_1738.class_8051.field_41937));
    public static final class_1792 field_8805 = register("diamond_helmet", armor(DIAMOND, class_1738.class_8051.field_41934));
    public static final class_1792 field_8058 = register("diamond_chestplate", armor(DIAMOND, class_1738.class_8051.field_41935));
    public static final class_1792 field_8348 = register("diamond_leggings", armor(DIAMOND, class_1738.class_8051.field_41936));
    public static final class_1792 field_8285 = register("diamond_boots", armor(DIAMOND, class_1738.class_8051.field_41937));
    public static final class_1792 field_22027 = register("netherite_helmet", armor(NETHERITE, class_1738.class_8051.field_41934));
    public static final class_1792 field_22028 = register("netherite_chestplate", armor(NETHERITE, class_1738.class_8051.field_41935));
    public static final class_1792 field_22029 = register("netherite_leggings", armor(NETHERITE, class_1738.class_8051.field_41936));
    public static final class_1792 field_22030 = register("netherite_boots", armor(NETHERITE, class_1738.class_8051.field_41937));
    public static final class_1792 field_8399 = register("crossbow", new class_1764(new class_1792.class_1793().method_7895(465)));
    public static final class_1792 field_8547 = register("trident", new class_1835(new class_1792.class_1793().method_7895(250)));
    public static final class_1792 field_8288 = register("totem_of_undying", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8175 = register("saddle", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8807 = register("field_8807", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8550 = register("bucket", new class_1792(new class_1792.class_1793().method_7889(16)));
    /**
     * Both filled buckets are plain items here, so they place no fluid and leave no empty bucket
     * as a recipe remainder, unlike Minecraft's bucket items.
     */
    public static final class_1792 field_8705 = register("water_bucket", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8187 = register("lava_bucket", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8360 = register("written_book", new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 field_8674 = register("writable_book", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8598 = register("enchanted_book", new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Barrier and anvil are likewise plain items that place no block.
     */
    public static final class_1792 field_8077 = register("barrier", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8782 = register("anvil", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8054 = register("field_8054", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8069 = register("field_8069", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8118 = register("field_8118", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8137 = register("field_8137", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8157 = register("field_8157", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8276 = register("field_8276", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8279 = register("field_8279", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8287 = register("field_8287", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8301 = register("field_8301", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8361 = register("field_8361", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8397 = register("field_8397", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8423 = register("field_8423", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8465 = register("field_8465", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8529 = register("field_8529", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8535 = register("field_8535", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8583 = register("field_8583", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8603 = register("field_8603", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8657 = register("field_8657", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8662 = register("field_8662", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8713 = register("field_8713", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8741 = register("field_8741", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8759 = register("field_8759", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8814 = register("field_8814", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8871 = register("field_8871", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8884 = register("field_8884", new class_1792(new class_1792.class_1793()));
}

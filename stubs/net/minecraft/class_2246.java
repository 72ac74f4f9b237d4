// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the mod names, registered under minecraft:<name>.
package net.minecraft;

/**
 * Registers a small subset of Minecraft's blocks in the block registry as static fields, each with
 * a set hardness, and uses the kind passed to reg to set the air and replaceable flags;
 * Minecraft's Blocks class holds every vanilla block.
 */
public final class class_2246 {
    private static final int AIR = 1;
    private static final int REPLACEABLE = 2;

    public static final class_2248 field_10124 = reg("air", new class_2248(class_4970.class_2251.method_9637().method_9632(0f)), AIR);
    public static final class_2248 field_10340 = reg("stone", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10566 = reg("dirt", new class_2248(class_4970.class_2251.method_9637().method_9632(0.5f)));
    public static final class_2248 field_10445 = reg("cobblestone", new class_2248(class_4970.class_2251.method_9637().method_9632(2f)));
    public static final class_2248 field_10161 = reg("oak_planks", new class_2248(class_4970.class_2251.method_9637().method_9632(2f)));
    public static final class_2248 field_9987 = reg("bedrock", new class_2248(class_4970.class_2251.method_9637().method_9632(-1f)));
    /**
     * Minecraft marks water and lava replaceable, but no kind is passed for them here, so this
     * class does not set that flag on them.
     */
    public static final class_2248 field_10382 = reg("water", new class_2404(class_3612.field_15910, class_4970.class_2251.method_9637().method_9632(100f)));
    public static final class_2248 field_10164 = reg("lava", new class_2404(class_3612.field_15908, class_4970.class_2251.method_9637().method_9632(100f)));
    /**
     * Cobweb, fire, ice, snow, magma block, cactus, anvil, cauldron, crafting table, campfire and
     * the carpets are built as plain class_2248 here, where Minecraft gives each a dedicated block
     * class.
     */
    public static final class_2248 field_10343 = reg("cobweb", new class_2248(class_4970.class_2251.method_9637().method_9632(4f).method_9634()));
    public static final class_2248 field_10036 = reg("fire", new class_2248(class_4970.class_2251.method_9637().method_9632(0f).method_9634()), REPLACEABLE);
    public static final class_2248 field_22089 = reg("soul_fire", new class_2248(class_4970.class_2251.method_9637().method_9632(0f).method_9634()), REPLACEABLE);
    public static final class_2248 field_10540 = reg("obsidian", new class_2248(class_4970.class_2251.method_9637().method_9632(50f)));
    public static final class_2248 field_10295 = reg("ice", new class_2248(class_4970.class_2251.method_9637().method_9632(0.5f).method_22488()));
    public static final class_2248 field_10225 = reg("packed_ice", new class_2248(class_4970.class_2251.method_9637().method_9632(0.5f)));
    public static final class_2248 field_10384 = reg("blue_ice", new class_2248(class_4970.class_2251.method_9637().method_9632(2.8f)));
    public static final class_2248 field_10110 = reg("frosted_ice", new class_2248(class_4970.class_2251.method_9637().method_9632(0.5f).method_22488()));
    public static final class_2248 field_10477 = reg("snow", new class_2248(class_4970.class_2251.method_9637().method_9632(0.1f).method_9634()), REPLACEABLE);
    public static final class_2248 field_10491 = reg("snow_block", new class_2248(class_4970.class_2251.method_9637().method_9632(0.2f)));
    public static final class_2248 field_10092 = reg("magma_block", new class_2248(class_4970.class_2251.method_9637().method_9632(0.5f)));
    public static final class_2248 field_10029 = reg("cactus", new class_2248(class_4970.class_2251.method_9637().method_9632(0.4f).method_22488()));
    public static final class_2248 field_10034 = reg("chest", new class_2281(class_4970.class_2251.method_9637().method_9632(2.5f).method_22488()));
    public static final class_2248 field_10181 = reg("furnace", new class_2363(class_4970.class_2251.method_9637().method_9632(3.5f)));
    public static final class_2248 field_16334 = reg("blast_furnace", new class_2363(class_4970.class_2251.method_9637().method_9632(3.5f)));
    public static final class_2248 field_16333 = reg("smoker", new class_2363(class_4970.class_2251.method_9637().method_9632(3.5f)));
    public static final class_2248 field_16541 = reg("lantern", new class_3749(class_4970.class_2251.method_9637().method_9632(3.5f).method_22488()));
    public static final class_2248 field_10588 = reg("lily_pad", new class_2261(class_4970.class_2251.method_9637().method_9632(0f).method_22488()));
    public static final class_2248 field_10149 = reg("oak_door", new class_2323(class_4970.class_2251.method_9637().method_9632(3f).method_22488()));
    public static final class_2248 field_10085 = reg("iron_block", new class_2248(class_4970.class_2251.method_9637().method_9632(5f)));
    public static final class_2248 field_10056 = reg("stone_bricks", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10065 = reg("mossy_stone_bricks", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_9989 = reg("mossy_cobblestone", new class_2248(class_4970.class_2251.method_9637().method_9632(2f)));
    public static final class_2248 field_10010 = reg("dark_oak_log", new class_2248(class_4970.class_2251.method_9637().method_9632(2f)));
    public static final class_2248 field_10075 = reg("dark_oak_planks", new class_2248(class_4970.class_2251.method_9637().method_9632(2f)));
    public static final class_2248 field_9975 = reg("spruce_planks", new class_2248(class_4970.class_2251.method_9637().method_9632(2f)));
    public static final class_2248 field_10285 = reg("glass_pane", new class_2389(class_4970.class_2251.method_9637().method_9632(0.3f).method_22488()));
    public static final class_2248 field_10473 = reg("brown_carpet", new class_2248(class_4970.class_2251.method_9637().method_9632(0.1f).method_22488()));
    public static final class_2248 field_10536 = reg("red_carpet", new class_2248(class_4970.class_2251.method_9637().method_9632(0.1f).method_22488()));
    public static final class_2248 field_10504 = reg("bookshelf", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_16328 = reg("barrel", new class_3708(class_4970.class_2251.method_9637().method_9632(2.5f)));
    public static final class_2248 field_16330 = reg("stonecutter", new class_3715(class_4970.class_2251.method_9637().method_9632(3.5f).method_22488()));
    public static final class_2248 field_10535 = reg("anvil", new class_2248(class_4970.class_2251.method_9637().method_9632(5f).method_22488()));
    public static final class_2248 field_10593 = reg("cauldron", new class_2248(class_4970.class_2251.method_9637().method_9632(2f).method_22488()));
    public static final class_2248 field_9980 = reg("crafting_table", new class_2248(class_4970.class_2251.method_9637().method_9632(2.5f)));
    public static final class_2248 field_10174 = reg("sea_lantern", new class_2248(class_4970.class_2251.method_9637().method_9632(0.3f)));
    public static final class_2248 field_17350 = reg("campfire", new class_2248(class_4970.class_2251.method_9637().method_9632(2f).method_22488()));
    public static final class_2248 field_23860 = reg("soul_campfire", new class_2248(class_4970.class_2251.method_9637().method_9632(2f).method_22488()));
    public static final class_2248 field_10214 = reg("short_grass", new class_2261(class_4970.class_2251.method_9637().method_9632(0f).method_9634()), REPLACEABLE);
    public static final class_2248 field_10446 = reg("white_wool", new class_2248(class_4970.class_2251.method_9637().method_9632(0.8f)));
    public static final class_2248 field_37568 = reg("sculk", new class_2248(class_4970.class_2251.method_9637().method_9632(0.2f)));
    public static final class_2248 field_37569 = reg("sculk_vein", new class_2248(class_4970.class_2251.method_9637().method_9632(0.2f).method_9634()), REPLACEABLE);
    public static final class_2248 field_37570 = reg("sculk_catalyst", new class_2248(class_4970.class_2251.method_9637().method_9632(3f)));
    public static final class_2248 field_37571 = reg("sculk_shrieker", new class_7268(class_4970.class_2251.method_9637().method_9632(3f).method_22488()));
    public static final class_2248 field_28108 = reg("sculk_sensor", new class_5703(class_4970.class_2251.method_9637().method_9632(1.5f).method_22488()));
    public static final class_2248 field_38420 = reg("reinforced_deepslate", new class_2248(class_4970.class_2251.method_9637().method_9632(55f)));
    public static final class_2248 field_28888 = reg("deepslate", new class_2248(class_4970.class_2251.method_9637().method_9632(3f)));
    public static final class_2248 field_10266 = reg("nether_bricks", new class_2248(class_4970.class_2251.method_9637().method_9632(2f)));
    public static final class_2248 field_9986 = reg("red_nether_bricks", new class_2248(class_4970.class_2251.method_9637().method_9632(2f)));
    /**
     * These register under identifiers of the form minecraft:field_…, which are not the ids
     * Minecraft registers its blocks under.
     */
    public static final class_2248 field_10392 = reg("field_10392", new class_2510(class_4970.class_2251.method_9637().method_9632(2f).method_22488()));
    public static final class_2248 field_10616 = reg("field_10616", new class_2510(class_4970.class_2251.method_9637().method_9632(2f).method_22488()));
    public static final class_2248 field_10002 = reg("field_10002", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10027 = reg("field_10027", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10069 = reg("field_10069", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10132 = reg("field_10132", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10272 = reg("field_10272", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10314 = reg("field_10314", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10333 = reg("field_10333", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10399 = reg("field_10399", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10479 = reg("field_10479", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10485 = reg("field_10485", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_10500 = reg("field_10500", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_16329 = reg("field_16329", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_20421 = reg("field_20421", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_22091 = reg("field_22091", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_23869 = reg("field_23869", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)));
    public static final class_2248 field_27879 = reg("powder_snow", new class_5635(class_4970.class_2251.method_9637().method_9632(0.25f).method_22488()));

    private class_2246() {
    }

    private static class_2248 reg(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(name), block);
    }

    private static class_2248 reg(String name, class_2248 block, int kind) {
        if (kind == AIR) {
            block.settings.air = true;
            block.settings.replaceable = true;
            block.settings.collidable = false;
            block.settings.opaque = false;
        } else if (kind == REPLACEABLE) {
            block.settings.replaceable = true;
        }
        return reg(name, block);
    }
}

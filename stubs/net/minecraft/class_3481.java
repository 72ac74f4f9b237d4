// Stand-in for Minecraft's BlockTags (class_3481): the block tags the mod tests.
package net.minecraft;

import java.util.Set;

public final class class_3481 {
    private class_3481() {
    }

    private static final class_5321<class_2378<class_2248>> BLOCK = class_5321.method_29180(class_2960.method_60656("block"));

    private static boolean vanillaPathEnds(class_2960 id, String... suffixes) {
        if (!id.method_12836().equals("minecraft")) return false;
        for (String suffix : suffixes) if (id.method_12832().endsWith(suffix)) return true;
        return false;
    }

    private static final Set<String> AXE_EXTRA = Set.of("chest", "trapped_chest", "barrel", "crafting_table", "bookshelf",
            "chiseled_bookshelf", "lectern", "jukebox", "note_block", "ladder", "loom", "cartography_table",
            "fletching_table", "smithing_table", "composter", "beehive", "bee_nest", "pumpkin", "carved_pumpkin",
            "jack_o_lantern", "melon", "cocoa", "bamboo", "campfire", "soul_campfire", "mangrove_roots");

    private static final Set<String> SHOVEL_SET = Set.of("dirt", "grass_block", "coarse_dirt", "podzol", "mycelium",
            "rooted_dirt", "sand", "red_sand", "suspicious_sand", "gravel", "suspicious_gravel", "clay", "mud",
            "muddy_mangrove_roots", "farmland", "dirt_path", "snow", "snow_block", "soul_sand", "soul_soil");

    /**
     * Membership comes from these id patterns, not from data pack tag files as in Minecraft, so
     * only minecraft ids can match.
     */
    public static final class_6862<class_2248> field_15475 = class_6862.of(BLOCK, class_2960.method_60656("logs"),
            id -> vanillaPathEnds(id, "_log", "_wood", "_stem", "_hyphae"));

    public static final class_6862<class_2248> field_15503 = class_6862.of(BLOCK, class_2960.method_60656("leaves"),
            id -> vanillaPathEnds(id, "_leaves"));

    /**
     * iron_door ends in _door and is not stone-like here, so it counts as mineable with an axe,
     * while Minecraft's mineable/axe tag leaves it out.
     */
    public static final class_6862<class_2248> field_33713 = class_6862.of(BLOCK, class_2960.method_60656("mineable/axe"),
            id -> vanillaPathEnds(id, "_log", "_wood", "_stem", "_hyphae", "_planks", "_slab", "_stairs", "_fence",
                    "_fence_gate", "_door", "_trapdoor", "_sign", "_button", "_pressure_plate") && !isStoneLike(id)
                    || id.method_12836().equals("minecraft") && AXE_EXTRA.contains(id.method_12832()));

    public static final class_6862<class_2248> field_33715 = class_6862.of(BLOCK, class_2960.method_60656("mineable/pickaxe"),
            id -> id.method_12836().equals("minecraft") && isStoneLike(id));

    public static final class_6862<class_2248> field_33716 = class_6862.of(BLOCK, class_2960.method_60656("mineable/shovel"),
            id -> id.method_12836().equals("minecraft") && (SHOVEL_SET.contains(id.method_12832()) || id.method_12832().endsWith("concrete_powder")));

    /**
     * Matching by substring takes in ids such as redstone_torch, which contains stone, though
     * Minecraft's mineable/pickaxe tag does not list it.
     */
    private static boolean isStoneLike(class_2960 id) {
        String p = id.method_12832();
        return p.contains("stone") || p.contains("ore") || p.contains("deepslate") || p.contains("brick")
                || p.contains("granite") || p.contains("diorite") || p.contains("andesite") || p.contains("basalt")
                || p.contains("blackstone") || p.contains("netherrack") || p.contains("obsidian") || p.contains("terracotta")
                || p.contains("concrete") && !p.endsWith("powder") || p.contains("prismarine") || p.contains("purpur")
                || p.contains("quartz") || p.contains("tuff") || p.contains("calcite") || p.contains("amethyst")
                || p.equals("ice") || p.equals("packed_ice") || p.equals("blue_ice") || p.equals("furnace")
                || p.equals("anvil") || p.equals("iron_block") || p.equals("gold_block") || p.equals("diamond_block")
                || p.equals("emerald_block") || p.equals("netherite_block") || p.equals("ancient_debris")
                || p.equals("spawner") || p.equals("cauldron") || p.equals("hopper") || p.equals("dispenser")
                || p.equals("dropper") || p.equals("observer") || p.equals("end_stone");
    }
}

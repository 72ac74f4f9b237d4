/*
 * Registers seven plain blocks under the icedomain namespace when the class is first loaded, each
 * built with the same settings by reg.
 */
package net.dallavio.weapontu.block;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class ModBlocks {
    public static final String DOMAIN_NAMESPACE = "icedomain";

    public static final class_2248 FROST_BRICK = reg("frost_brick");
    public static final class_2248 FROST_GLASS = reg("frost_glass");
    public static final class_2248 FROST_RIM = reg("frost_rim");
    public static final class_2248 RUNE_ICE = reg("rune_ice");

    public static final class_2248 SNOW_CAP = reg("snow_cap");
    public static final class_2248 CRYSTAL_SHARD = reg("crystal_shard");
    public static final class_2248 ICICLE = reg("icicle");

    private ModBlocks() {}

    /**
     * Calling this forces class initialisation, so the static fields above register their blocks;
     * calling it again does nothing more.
     */
    public static void init() {}

    private static class_2248 reg(String path) {
        class_2960 id = class_2960.method_60655(DOMAIN_NAMESPACE, path);
        // Every block gets the same settings chain, so the blocks differ only by id.
        class_2248 block = new class_2248(class_4970.class_2251.method_9637().method_9632(1.0f).method_22488().method_9634());
        return class_2378.method_10230(class_7923.field_41175, id, block);
    }
}

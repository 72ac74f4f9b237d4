/*
 * Registers eight entity types under the "weapontu" namespace as static fields, each built from a
 * constructor reference, a category constant, a width and height and an id string. The fields are
 * initialized when the class is first loaded, so any first touch of ModEntities, including the
 * call to register(), performs every registration. register() then pairs six of those types with
 * the default attribute builders from their own classes. VORTEX and CYCLONE_WIND_BALL get no
 * attribute set here.
 */
package net.dallavio.weapontu.entity;

import net.dallavio.weapontu.WeaponTuMod;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModEntities {
    /**
     * Registered as weapontu:companion with a 0.6 by 1.8 box, the same category constant as both
     * mounts; its attributes come from CompanionEntity.createCompanionAttributes() in register().
     */
    public static final class_1299<CompanionEntity> COMPANION = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("weapontu", "companion"),
            class_1299.class_1300.method_5903(CompanionEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.8f) // Kích thước hitbox
                    .method_5905("companion")
    );
    public static final class_1299<GhastlyMountEntity> GHASTLY_MOUNT = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("weapontu", "ghastly_mount"),
            class_1299.class_1300.method_5903(GhastlyMountEntity::new, class_1311.field_6294)
                    .method_17687(4.0f, 4.0f) // To lớn!
                    .method_5905("ghastly_mount")
    );
    /**
     * Shares its 0.9 by 2.5 box with SLASHER_BOSS.
     */
    public static final class_1299<KillerMountEntity> KILLER_MOUNT = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("weapontu", "killer_mount"),
            class_1299.class_1300.method_5903(KillerMountEntity::new, class_1311.field_6294)
                    .method_17687(0.9f, 2.5f)
                    .method_5905("killer_mount")
    );
    /**
     * VORTEX and CYCLONE_WIND_BALL are the only types built with class_1311.field_17715,
     * method_27300(1) and method_5904(), and the only two left out of register().
     */
    public static final class_1299<VortexEntity> VORTEX = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("weapontu", "vortex"),
            class_1299.class_1300.method_5903(VortexEntity::new, class_1311.field_17715)
                    .method_17687(3.0f, 4.0f)
                    .method_27299(16)
                    .method_27300(1)
                    .method_5904()
                    .method_5905("vortex")
    );
    /**
     * SLASHER_BOSS, SLASHER_HOUND and CYCLONE_BEAST share category class_1311.field_6302. The
     * method_27299 value 64 equals the 64.0 that createBossAttributes() sets for
     * class_5134.field_23717.
     */
    public static final class_1299<SlasherBossEntity> SLASHER_BOSS = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("weapontu", "slasher_boss"),
            class_1299.class_1300.method_5903(SlasherBossEntity::new, class_1311.field_6302)
                    .method_17687(0.9f, 2.5f)
                    .method_27299(64)
                    .method_5905("slasher_boss")
    );
    
    /**
     * SlasherBossEntity.checkHoundSummon() constructs hounds from this field, so it must be
     * initialized before a boss can summon. Its method_27299(48) matches the hound's 48.0
     * field_23717 attribute.
     */
    public static final class_1299<SlasherHoundEntity> SLASHER_HOUND = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("weapontu", "slasher_hound"),
            class_1299.class_1300.method_5903(SlasherHoundEntity::new, class_1311.field_6302)
                    .method_17687(0.6f, 0.85f)
                    .method_27299(48)
                    .method_5905("slasher_hound")
    );
    public static final class_1299<CycloneBeastEntity> CYCLONE_BEAST = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("weapontu", "cyclone_beast"),
            class_1299.class_1300.method_5903(CycloneBeastEntity::new, class_1311.field_6302)
                    .method_17687(2.2f, 3.4f)
                    .method_27299(64)
                    .method_5905("cyclone_beast")
    );
    /**
     * The smallest box here, 0.3125 on each side. Like VORTEX, it has no attribute set in
     * register().
     */
    public static final class_1299<CycloneWindBallEntity> CYCLONE_WIND_BALL = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("weapontu", "cyclone_wind_ball"),
            class_1299.class_1300.method_5903(CycloneWindBallEntity::new, class_1311.field_17715)
                    .method_17687(0.3125f, 0.3125f)
                    .method_27299(64)
                    .method_27300(1)
                    .method_5904()
                    .method_5905("cyclone_wind_ball")
    );

    /**
     * Logs once, then hands each living type a fresh builder from its class's static factory.
     * Adding a new type with attributes means adding its line here as well as its field above.
     */
    public static void register() {
        WeaponTuMod.LOGGER.info("Registering Mod Entities for weapontu");
        FabricDefaultAttributeRegistry.register(COMPANION, CompanionEntity.createCompanionAttributes());
        FabricDefaultAttributeRegistry.register(GHASTLY_MOUNT, GhastlyMountEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(KILLER_MOUNT, KillerMountEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SLASHER_BOSS, SlasherBossEntity.createBossAttributes());
        FabricDefaultAttributeRegistry.register(SLASHER_HOUND, SlasherHoundEntity.createHoundAttributes());
        FabricDefaultAttributeRegistry.register(CYCLONE_BEAST, CycloneBeastEntity.createAttributes());
    }
}

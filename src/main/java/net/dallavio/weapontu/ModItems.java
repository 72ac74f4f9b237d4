/*
 * Builds and registers every item of the weapontu package as a static final field, so all
 * registration runs once, in declaration order, when the class is first initialized. Most fields
 * pass an item to one of the private helpers below. A helper builds a class_1793 chain, usually
 * method_7895(100) plus an attribute set from createCustomModifiers or a knockback, speed or
 * offhand-armor variant, and then hands the item to register, which files it under the "weapontu"
 * namespace. A few kill-effect entries call class_2378.method_10230 directly under "killfx".
 * LEGENDARY_POOL is assembled last from the fields already set, and the isX helpers test a stack
 * against one fixed field.
 */
package net.dallavio.weapontu;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.handler.WarpickHandler;
import net.dallavio.weapontu.item.AquaStaffItem;
import net.dallavio.weapontu.item.CompassionLotusItem;
import net.dallavio.weapontu.item.IceCastleDomainItem;
import net.dallavio.weapontu.item.LumberjackAxeItem;
import net.dallavio.weapontu.item.SacredLotusItem;
import net.dallavio.weapontu.item.TrackerPackItem;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1814;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4174;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

/**
 * Final class with a private constructor, so it has no instances and all of its state is static.
 * The JVM runs the static initializers in textual order. Any new field or block that reads another
 * field of this class must therefore sit below that field, or it will see null while the class is
 * still initializing.
 */
public final class ModItems {
    // Stone Age
    public static final class_1792 STONE_AGE_CHOICE = register("stone_age_choice",
            new StoneAgeChoiceItem(new class_1792.class_1793().method_7889(1)));

    // Legendary weapons
    public static final class_1792 CHRONO_SWORD      = registerSword("chrono_sword",       WeaponKind.CHRONO,        5);
    /**
     * registerSword gives every sword built through it the same attribute set,
     * createCustomModifiers(7.5f, -2.4f), whose first modifier holds 6.5 and whose second holds
     * -2.4. The WeaponKind passed in is what sets these swords apart.
     */
    public static final class_1792 DOMAIN_SWORD      = registerSword("domain_sword",       WeaponKind.DOMAIN,        5);
    /**
     * registerBasic wraps the kind in a WeaponTuBasicItem whose builder only calls
     * method_7895(100). No attribute set is attached, unlike the sword and axe helpers.
     */
    public static final class_1792 ERASE_TIME_CLOCK  = registerBasic("erase_time_clock",     WeaponKind.ERASE_TIME);
    /**
     * registerSwordCustomDmg passes the float straight to createCustomModifiers, which subtracts
     * one. For example, 7.0f becomes a first modifier of 6.0 with the usual -2.4 second modifier.
     */
    public static final class_1792 SHADOW_CLONE      = registerSwordCustomDmg("shadow_clone", WeaponKind.SHADOW_CLONE, 7.0f);
    /**
     * The offhand helper attaches createOffhandArmorModifiers(2.0f): one modifier on
     * class_5134.field_23724 with amount 2.0, keyed on class_9274.field_49218 rather than the
     * field_49217 used by every weapon set.
     */
    public static final class_1792 NECRO_GAUNTLET    = registerOffhandArmorBasic("necro_gauntlet",           WeaponKind.NECRO,      2.0f);
    /**
     * Built exactly like NECRO_GAUNTLET, with the same amount and the same fixed modifier
     * identifier "weapontu:offhand_armor". Only the WeaponKind and the registry id differ.
     */
    public static final class_1792 SOUL_GAUNTLET     = registerOffhandArmorBasic("soul_gauntlet",            WeaponKind.SOUL_GAUNTLET, 2.0f);
    public static final class_1792 HYPNOSIS_STAFF    = registerBasic("hypnosis_staff",      WeaponKind.HYPNOSIS);
    /**
     * Uses the HEADHUNTERS material and class_1738.class_8051.field_41935, the same slot constant
     * as the explosion and cactus chestplates. armorSettings() supplies a fresh builder with
     * method_7895(100).
     */
    public static final class_1792 WRATH_CHESTPLATE = register("wrath_chestplate",
            new WeaponTuArmorItem(
                    ModArmorMaterials.HEADHUNTERS,
                    class_1738.class_8051.field_41935,
                    WeaponTuArmorItem.Kind.WRATH,
                    armorSettings()));
    /**
     * Constructed with the same material, slot constant, Kind.WRATH and settings as
     * WRATH_CHESTPLATE, so only the registry id "headhunters" and the field tell the two apart.
     * Only this one is placed in LEGENDARY_POOL.
     */
    public static final class_1792 HEADHUNTERS_CHESTPLATE = register("headhunters",
            new WeaponTuArmorItem(
                    ModArmorMaterials.HEADHUNTERS,
                    class_1738.class_8051.field_41935,
                    WeaponTuArmorItem.Kind.WRATH,
                    armorSettings()));
    /**
     * Uses its own EXPLOSIVE_ARMOR material and Kind. It is one of the armor pieces listed in
     * LEGENDARY_POOL.
     */
    public static final class_1792 EXPLOSION_CHESTPLATE = register("explosion_chestplate",
            new WeaponTuArmorItem(
                    ModArmorMaterials.EXPLOSIVE_ARMOR,
                    class_1738.class_8051.field_41935,
                    WeaponTuArmorItem.Kind.EXPLOSION_CHESTPLATE,
                    armorSettings()));
    /**
     * Slot constant field_41936 is shared with the bandit and skeleton leggings. This piece, the
     * axolotl boots and the axolotl helm all go into LEGENDARY_POOL.
     */
    public static final class_1792 AMETHYST_LEGGINGS = register("amethyst_leggings",
            new WeaponTuArmorItem(
                    ModArmorMaterials.AMETHYST_LEGGINGS,
                    class_1738.class_8051.field_41936,
                    WeaponTuArmorItem.Kind.AMETHYST,
                    armorSettings()));
    /**
     * Slot constant field_41937 is shared with COWBOY_BOOTS.
     */
    public static final class_1792 AXOLOTL_BOOTS = register("axolotl_boots",
            new WeaponTuArmorItem(
                    ModArmorMaterials.AXOLOTL_BOOTS,
                    class_1738.class_8051.field_41937,
                    WeaponTuArmorItem.Kind.AXOLOTL_BOOTS,
                    armorSettings()));
    /**
     * The registry id is "axolot_helm", spelled like the field, while the material constant is
     * AXOLOTL_HELMET. Anything looking the item up by id must use the "axolot_helm" spelling. Slot
     * constant field_41934 is shared with ELDER_EYE_OF_POSSESSION.
     */
    public static final class_1792 AXOLOT_HELM = register("axolot_helm",
            new WeaponTuArmorItem(
                    ModArmorMaterials.AXOLOTL_HELMET,
                    class_1738.class_8051.field_41934,
                    WeaponTuArmorItem.Kind.AXOLOT_HELM,
                    armorSettings()));
    // Bandit set
    public static final class_1792 BANDIT_LEGGINGS = register("bandit_leggings",
            new WeaponTuArmorItem(
                    ModArmorMaterials.BANDIT_LEGGINGS,
                    class_1738.class_8051.field_41936,
                    WeaponTuArmorItem.Kind.BANDIT_LEGGINGS,
                    new class_1792.class_1793().method_7895(class_1738.class_8051.field_41936.method_56690(15))));
    /**
     * Unlike the armorSettings() group, the method_7895 value is derived from the slot constant
     * through method_56690. The boots pass 5, while the bandit leggings, skeleton leggings and
     * cactus chestplate pass 15, so the results come from different inputs even within one set.
     */
    public static final class_1792 COWBOY_BOOTS = register("cowboy_boots",
            new WeaponTuArmorItem(
                    ModArmorMaterials.COWBOY_BOOTS,
                    class_1738.class_8051.field_41937,
                    WeaponTuArmorItem.Kind.COWBOY_BOOTS,
                    new class_1792.class_1793().method_7895(class_1738.class_8051.field_41937.method_56690(5))));
    /**
     * Same construction as BANDIT_LEGGINGS: slot field_41936 and method_56690(15), with its own
     * material and Kind.
     */
    public static final class_1792 SKELETON_LEGGINGS = register("skeleton_leggings",
            new WeaponTuArmorItem(
                    ModArmorMaterials.SKELETON_LEGGINGS,
                    class_1738.class_8051.field_41936,
                    WeaponTuArmorItem.Kind.SKELETON_LEGGINGS,
                    new class_1792.class_1793().method_7895(class_1738.class_8051.field_41936.method_56690(15))));
    /**
     * The registry id is "cactus_armor", not the field name, so data keyed by id must use
     * "cactus_armor".
     */
    public static final class_1792 CACTUS_CHESTPLATE = register("cactus_armor",
            new WeaponTuArmorItem(
                    ModArmorMaterials.CACTUS_CHESTPLATE,
                    class_1738.class_8051.field_41935,
                    WeaponTuArmorItem.Kind.CACTUS_CHESTPLATE,
                    new class_1792.class_1793().method_7895(class_1738.class_8051.field_41935.method_56690(15))));
    /**
     * Head-slot armor using the ELDER_EYE material. This wearable version is in LEGENDARY_POOL;
     * the plain ELDER_EYE on the next line is not.
     */
    public static final class_1792 ELDER_EYE_OF_POSSESSION = register("elder_eye_of_possession",
            new WeaponTuArmorItem(
                    ModArmorMaterials.ELDER_EYE,
                    class_1738.class_8051.field_41934,
                    WeaponTuArmorItem.Kind.ELDER_EYE_OF_POSSESSION,
                    armorSettings()));
    /**
     * A plain class_1792 with only method_7894(class_1814.field_8903). It has no overrides and no
     * WeaponKind, so any behaviour for it must come from code that checks for this field.
     */
    public static final class_1792 ELDER_EYE = register("elder_eye", new class_1792(new class_1792.class_1793().method_7894(class_1814.field_8903)));
    /**
     * EXCALIBUR and EXCALIBUR_MORGAN both go through registerSword and so carry the identical 7.5f
     * / -2.4f attribute set.
     */
    public static final class_1792 EXCALIBUR         = registerSword("excalibur",          WeaponKind.EXCALIBUR,    7);
    public static final class_1792 EXCALIBUR_MORGAN  = registerSword("excalibur_morgan",   WeaponKind.EXCALIBUR_MORGAN, 6);
    public static final class_1792 BLIZZARD_SWORD    = registerSword("blizzard_sword",     WeaponKind.BLIZZARD,    5);
    public static final class_1792 EXPLOSION_SWORD   = registerSword("explosion_sword",    WeaponKind.EXPLOSION,  5);
    public static final class_1792 FLORENTILO        = registerSword("florentilo",         WeaponKind.FLORENTILO,  5);
    /**
     * The three numbered flower_quartz entries and flower_quartz_thrown are bare items with an
     * empty builder. They are registered only so each id exists.
     */
    public static final class_1792 FLOWER_QUARTZ_1 = register("flower_quartz_1", new class_1792(new class_1792.class_1793()));
    public static final class_1792 FLOWER_QUARTZ_2 = register("flower_quartz_2", new class_1792(new class_1792.class_1793()));
    public static final class_1792 FLOWER_QUARTZ_3 = register("flower_quartz_3", new class_1792(new class_1792.class_1793()));
    public static final class_1792 FLOWER_QUARTZ_THROWN = register("flower_quartz_thrown", new class_1792(new class_1792.class_1793()));
    /**
     * Another registerSword entry; its attributes match every other registerSword sword.
     */
    public static final class_1792 WIND_BLADE = registerSword("wind_blade", WeaponKind.WIND, 5);
    /**
     * The builder pairs method_7895(100) with a component, class_9334.field_49630, set to new
     * class_9300(false). The same pair is repeated on the crossbows, bows, launchers, WARPICK and
     * POSEIDON_TRIDENT, so copy it when adding an item meant to match them.
     */
    public static final class_1792 REINFORCED_ELYTRA = register("reinforced_elytra",
            new ReinforcedElytraItem(new class_1792.class_1793()
                    .method_7895(100)
                    .method_57349(class_9334.field_49630, new class_9300(false))));
    /**
     * Registered through registerSword, so it takes the same attribute set as the swords.
     */
    public static final class_1792 KURUMI_GUN = registerSword("kurumi_gun", WeaponKind.KURUMI, 6);
    /**
     * Its own SonicCrossbowItem class, built with the shared method_7895(100) plus
     * class_9300(false) component builder.
     */
    public static final class_1792 SONIC_CROSSBOW = register("sonic_crossbow",
            new SonicCrossbowItem(new class_1792.class_1793()
                    .method_7895(100)
                    .method_57349(class_9334.field_49630, new class_9300(false))));
    /**
     * Another registerSword entry with the shared 7.5f / -2.4f attributes.
     */
    public static final class_1792 MAGMA_CLUB = registerSword("magma_club", WeaponKind.MAGMA, 6);
    /**
     * A plain class_1810 built with class_1834.field_8923 and an empty builder: no method_7895, no
     * attribute set and no overrides, in contrast to WARPICK below.
     */
    public static final class_1792 SMELTERS_PICKAXE = register("smelters_pickaxe",
            new class_1810(class_1834.field_8923, new class_1792.class_1793()));
    // Lumberjack Axe
    public static final class_1792 LUMBERJACK_AXE = register("lumberjack_axe",
            new LumberjackAxeItem(new class_1792.class_1793().method_7895(250)));
    /**
     * TrackerPackItem gets only method_7889(1) on its builder.
     */
    public static final class_1792 TRACKER_PACK = register("tracker_pack",
            new TrackerPackItem(new class_1792.class_1793().method_7889(1)));

    /**
     * Anonymous subclass of class_1810. Its attributes come from
     * class_1810.method_57346(class_1834.field_8930, 1f, -2.8f), not from createCustomModifiers,
     * so no one is subtracted here. The builder also carries method_7895(100) and the
     * class_9300(false) component.
     */
    public static final class_1792 WARPICK = register("warpick",
            new class_1810(class_1834.field_8930,
                    new class_1792.class_1793()
                            .method_57348(class_1810.method_57346(
                                    class_1834.field_8930, 1f, -2.8f))
                            .method_7895(100)
                            .method_57349(class_9334.field_49630, new class_9300(false))) {
                // Adds a single line from the "item.weapontu.warpick.desc" key, styled with
                // class_124.field_1080. This override does not call super, so this is the only
                // entry the item contributes.
                @Override
                public void method_7851(class_1799 stack,
                        class_1792.class_9635 context,
                        List<class_2561> tooltip,
                        class_1836 type) {
                    tooltip.add(class_2561.method_43471("item.weapontu.warpick.desc").method_27692(class_124.field_1080));
                }
                // For class_3222 attackers, WeaponTuState.onPostHit runs first and super's
                // handling runs afterwards. The boolean super returns is passed back unchanged, so
                // this override only adds work and never changes the result.
                @Override
                public boolean method_7873(class_1799 stack,
                        class_1309 target,
                        class_1309 attacker) {
                    // The pattern binding gives spe only when the attacker is a class_3222; any
                    // other attacker skips straight to super.
                    if (attacker instanceof class_3222 spe) {
                        WeaponTuState.onPostHit(spe, stack, target);
                    }
                    // Calling super after the hook keeps the base class_1810 handling of the stack
                    // and its return value.
                    return super.method_7873(stack, target, attacker);
                }
                // Runs on every call regardless of slot and selected, so applySharpness is
                // re-applied on each call while the stack is held, not just once.
                @Override
                public void method_7888(class_1799 stack,
                        class_1937 world,
                        class_1297 entity,
                        int slot, boolean selected) {
                    // Skips the call whenever world.method_8608() is true, so applySharpness and
                    // the world.method_30349() lookup happen only on the other branch.
                    if (!world.method_8608()) {
                        WarpickHandler.applySharpness(
                                stack, world.method_30349());
                    }
                }
            });
    /**
     * A registerBasic item that is not added to LEGENDARY_POOL.
     */
    public static final class_1792 GRIMOITRE       = registerBasic("grimoitre",         WeaponKind.GRIMOITRE);

    // Poseidon Trident
    public static final class_1792 POSEIDON_TRIDENT = register("poseidon_trident",
            new PoseidonTridentItem(
                    class_1834.field_8930,
                    new class_1792.class_1793()
                            .method_7895(100)
                            .method_57349(class_9334.field_49630, new class_9300(false))
                            .method_57348(createCustomModifiers(7.5f, -2.4f))));

    /**
     * Uses the standard registerSword attributes.
     */
    public static final class_1792 REAPER_SCYTHE    = registerSword("reaper_scythe",     WeaponKind.REAPER_SCYTHE, 5);
    /**
     * registerFastSword adds the bonus to -2.4 before the float cast: -2.4 + 2.4 gives 0.0, so the
     * second modifier amount is 0.0, with a first modifier of 6.5.
     */
    public static final class_1792 WITHER_SICKLES   = registerFastSword("wither_sickles", WeaponKind.WITHER_SICKLES, 5, 2.4); // +2.4 atk speed
    /**
     * registerSpeedSword adds a third modifier, "weapontu:cloud_sword_speed" on
     * class_5134.field_23719 with amount 0.12. It uses operation field_6330, whereas every other
     * modifier in this class uses field_6328.
     */
    public static final class_1792 CLOUD_SWORD      = registerSpeedSword("cloud_sword",   WeaponKind.CLOUD_SWORD, 5, 0.12);  // +12% move speed while held
    /**
     * Uses the standard registerSword attributes.
     */
    public static final class_1792 CRIMSON_CHAINSWORD = registerSword("crimson_chainsword", WeaponKind.CRIMSON_CHAINSWORD, 5);
    /**
     * createCustomModifiers(8.0f, -2.4f) stores 7.0 as the first modifier, the largest amount
     * among the custom-damage swords (SHADOW_CLONE stores 6.0).
     */
    public static final class_1792 DRAGON_KATANA    = registerSwordCustomDmg("dragon_katana", WeaponKind.DRAGON_KATANA, 8.0f);
    public static final class_1792 EMERALD_SWORD     = registerSword("emerald_sword",       WeaponKind.EMERALD_SWORD, 5);
    public static final class_1792 MIDAS_SWORD       = registerSword("midas_sword",         WeaponKind.MIDAS_SWORD,   5);
    /**
     * registerKnockbackAxe starts from class_1743.method_57346(field_8930, 5f, -3f) and appends
     * "weapontu:mjolnir_knockback" with amount 1.0 on class_5134.field_23722.
     */
    public static final class_1792 MJOLNIR           = registerKnockbackAxe("mjolnir",      WeaponKind.MJOLNIR, 5f, -3f, 1.0);
    public static final class_1792 SHADOW_BLADE      = registerSword("shadow_blade",        WeaponKind.SHADOW_BLADE,  5);
    public static final class_1792 AIGLOS            = registerSword("aiglos",              WeaponKind.AIGLOS,        5);
    /**
     * Same class_1743.method_57346(field_8930, 5f, -3f) set as MJOLNIR but without the knockback
     * modifier, built through registerAxe into a WeaponTuAxeItem.
     */
    public static final class_1792 GOLEM_HAMMER      = registerAxe("golem_hammer",          WeaponKind.GOLEM_HAMMER,  5f, -3f);
    /**
     * Same registerFastSword arithmetic as WITHER_SICKLES, giving a second modifier of 0.0.
     */
    public static final class_1792 FREEZING_CHAKRAM  = registerFastSword("freezing_chakram", WeaponKind.FREEZING_CHAKRAM, 5, 2.4);
    /**
     * Registered with registerBasic and its own WeaponKind.
     */
    public static final class_1792 MAGMA_CANNON      = registerBasic("magma_cannon",        WeaponKind.MAGMA_CANNON);
    public static final class_1792 BLOOD_SWORD       = registerSword("blood_sword",         WeaponKind.BLOOD_SWORD,    5);
    public static final class_1792 FLYING_SWORD      = registerSword("flying_sword",        WeaponKind.FLYING_SWORD,   5);
    // Suspicious Soup — restores 8 food points, always edible
    public static final class_1792 SUSPICIOUS_SOUP = register("suspicious_soup", new SuspiciousSoupItem(
            new class_1792.class_1793().method_7889(16).method_19265(new class_4174.class_4175()
                    .method_19238(8).method_19237(1.2f)
                    .method_19240().method_19242())));

    /**
     * Each crossbow, bow and launcher below has its own item class but receives an identical
     * builder: method_7895(100) plus the class_9300(false) component.
     */
    public static final class_1792 CYCLONE_CROSSBOW = register("cyclone_crossbow",
            new CycloneCrossbowItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));

    public static final class_1792 DRAGON_BREATH_CROSSBOW = register("dragon_breath_crossbow",
            new DragonBreathCrossbowItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));

    public static final class_1792 ARTEMIS_BOW = register("artemis_bow",
            new ArtemisBowItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    public static final class_1792 BEEHIVE_BLASTER = register("beehive_blaster",           new BeehiveBlasterItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    public static final class_1792 ENDER_BOW = register("ender_bow",           new EnderBowItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    public static final class_1792 PHANTOM_LONGBOW = register("phantom_longbow", new PhantomLongbowItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    public static final class_1792 TEMPEST_BOW = register("tempest_bow", new TempestBowItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    public static final class_1792 EAGLE_BOW = register("eagle_bow", new EagleBowItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    /**
     * The entries from here to SLASHER_MASK are registerBasic items distinguished only by
     * WeaponKind.
     */
    public static final class_1792 EVOKER_WAND         = registerBasic("evoker_wand",          WeaponKind.EVOKER_WAND);
    public static final class_1792 FOUNTAIN_OF_YOUTH   = registerBasic("fountain_of_youth",     WeaponKind.FOUNTAIN_OF_YOUTH);
    public static final class_1792 GHASTLY_WHISTLE     = registerBasic("ghastly_whistle",       WeaponKind.GHASTLY_WHISTLE);
    public static final class_1792 SLASHER_MASK        = registerBasic("slasher_mask",           WeaponKind.SLASHER_MASK);
    /**
     * Anonymous class_1792 with method_7894(class_1814.field_8903). Its override calls super first
     * and then appends its own key, so its line always comes after whatever the base adds.
     */
    public static final class_1792 SLASHER_MASK_FRAGMENT = register("slasher_mask_fragment",
            new class_1792(new class_1792.class_1793().method_7894(class_1814.field_8903)) {
                @Override public void method_7851(class_1799 stack,
                        class_1792.class_9635 ctx,
                        List<class_2561> tip, class_1836 type) {
                    // Keeping super first fixes the order: base entries, then this item's
                    // description.
                    super.method_7851(stack, ctx, tip, type);
                    tip.add(class_2561.method_43471("item.weapontu.slasher_mask_fragment.desc"));
                }
            });
    /**
     * Same pattern as the fragment: field_8903, then super, then the "slasher_blood" key.
     */
    public static final class_1792 SLASHER_BLOOD = register("slasher_blood",
            new class_1792(new class_1792.class_1793().method_7894(class_1814.field_8903)) {
                @Override public void method_7851(class_1799 stack,
                        class_1792.class_9635 ctx,
                        List<class_2561> tip, class_1836 type) {
                    super.method_7851(stack, ctx, tip, type);
                    tip.add(class_2561.method_43471("item.weapontu.slasher_blood.desc"));
                }
            });
    /**
     * Same pattern again, with the "spider_silk_sac" key.
     */
    public static final class_1792 SPIDER_SILK_SAC = register("spider_silk_sac",
            new class_1792(new class_1792.class_1793().method_7894(class_1814.field_8903)) {
                @Override public void method_7851(class_1799 stack,
                        class_1792.class_9635 ctx,
                        List<class_2561> tip, class_1836 type) {
                    super.method_7851(stack, ctx, tip, type);
                    tip.add(class_2561.method_43471("item.weapontu.spider_silk_sac.desc"));
                }
            });
    /**
     * registerBasic entry that is included in LEGENDARY_POOL.
     */
    public static final class_1792 DOLLY_WARDEN       = registerBasic("dolly_warden",          WeaponKind.DOLLY_WARDEN);
    /**
     * Uses class_1814.field_8904 rather than the field_8903 of the other material items. It shares
     * field_8904 with COMPASSION_LOTUS and ICE_CASTLE_DOMAIN.
     */
    public static final class_1792 CYCLONE_CORE = register("cyclone_core",
            new class_1792(new class_1792.class_1793().method_7894(class_1814.field_8904)) {
                @Override public void method_7851(class_1799 stack,
                        class_1792.class_9635 ctx,
                        List<class_2561> tip, class_1836 type) {
                    super.method_7851(stack, ctx, tip, type);
                    tip.add(class_2561.method_43471("item.weapontu.cyclone_core.desc"));
                }
            });
    /**
     * GuardianCannonItem receives the shared method_7895(100) plus class_9300(false) builder.
     */
    public static final class_1792 GUARDIAN_CANNON     = register("guardian_cannon",           new GuardianCannonItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    /**
     * HORN_OF_WINTER, LICH_STAFF and RAVAGER_HORN are registerBasic items; all three are in
     * LEGENDARY_POOL.
     */
    public static final class_1792 HORN_OF_WINTER      = registerBasic("horn_of_winter",        WeaponKind.HORN_OF_WINTER);
    public static final class_1792 LICH_STAFF          = registerBasic("lich_staff",             WeaponKind.LICH_STAFF);
    public static final class_1792 RAVAGER_HORN        = registerBasic("ravager_horn",           WeaponKind.RAVAGER_HORN);
    /**
     * Its own item class with the shared launcher builder.
     */
    public static final class_1792 RIBBIT_REEL         = register("ribbit_reel",               new RibbitReelItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    public static final class_1792 SHRINK_RAY          = register("shrink_ray",                new ShrinkRayItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    /**
     * registerBasic entry.
     */
    public static final class_1792 VOID_STAFF          = registerBasic("void_staff",            WeaponKind.VOID_STAFF);
    /**
     * Same shared builder as the other launchers.
     */
    public static final class_1792 ARMADILLO_DETONATOR = register("armadillo_detonator",         new ArmadilloDetonatorItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    /**
     * The registry id "sculkweavers_lantern" differs from "sculkweaver_lantern_projectile" further
     * down, so the two are separate entries.
     */
    public static final class_1792 SCULKWEAVERS_LANTERN = registerBasic("sculkweavers_lantern", WeaponKind.SCULKWEAVERS_LANTERN);
    public static final class_1792 CORRUPTED_CROSSBOW  = register("corrupted_crossbow",        new CorruptedCrossbowItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));
    /**
     * DEATH_NOTE is a registerBasic item that is not placed in LEGENDARY_POOL.
     */
    public static final class_1792 DEATH_NOTE          = registerBasic("death_note",             WeaponKind.DEATH_NOTE);
    /**
     * Goes through registerSword, so it carries sword attributes despite being listed among the
     * staffs.
     */
    public static final class_1792 VILLAGER_WAND       = registerSword("villager_wand",          WeaponKind.VILLAGER_WAND, 5);
    /**
     * Anonymous class_1792 with an empty builder. Unlike the slasher items, it adds its own line
     * before calling super, so its description comes first.
     */
    public static final class_1792 ARIES = register("aries", new class_1792(new class_1792.class_1793()) {
        @Override public void method_7851(class_1799 stack,
                class_1792.class_9635 ctx, List<class_2561> tip,
                class_1836 type) {
            // Styled with class_124.field_1080, the same formatting WARPICK uses.
            tip.add(class_2561.method_43471("item.weapontu.aries.desc1").method_27692(class_124.field_1080));
            super.method_7851(stack, ctx, tip, type);
        }
    });

    /**
     * registerBasic with kind LEGEND_WEAPON. This item is not itself in LEGENDARY_POOL.
     */
    public static final class_1792 LEGEND_WEAPON_EGG   = registerBasic("legend_weapon_egg",     WeaponKind.LEGEND_WEAPON);
    /**
     * The two spawn-egg fields are WeaponTuBasicItem instances told apart only by the JIM and KIM
     * kinds.
     */
    public static final class_1792 JIM_SPAWN_EGG       = registerBasic("jim_spawn_egg",         WeaponKind.JIM);
    public static final class_1792 KIM_SPAWN_EGG       = registerBasic("kim_spawn_egg",         WeaponKind.KIM);
    /**
     * registerBasic entry included in LEGENDARY_POOL.
     */
    public static final class_1792 PUFFERFISH_CANNON   = registerBasic("pufferfish_cannon",       WeaponKind.PUFFERFISH_CANNON);
    /**
     * HarpoonLauncherItem receives the shared launcher builder. Its projectile item is registered
     * separately as harpoon_projectile.
     */
    public static final class_1792 HARPOON_LAUNCHER    = register("harpoon_launcher",           new HarpoonLauncherItem(
                    new class_1792.class_1793().method_7895(100).method_57349(class_9334.field_49630, new class_9300(false))));

    /**
     * Passes a null WeaponKind into registerSword, so anything that must recognize this sword can
     * use isVampire below rather than a kind.
     */
    public static final class_1792 VAMPIRE_SABRE = registerSword("vampire_sabre", null, 5);

    /**
     * Also built with a null WeaponKind. isDragonBreath and isDragonflame test for this field.
     */
    public static final class_1792 DRAGONBREATH = registerSword("dragonbreath", null, 2);

    // Alias of DRAGONBREATH.
    public static final class_1792 DRAGONFLAME_CATALYST = DRAGONBREATH;

    /**
     * ArachneSceptreItem takes class_1834.field_8930 and a builder with method_7895(100) and the
     * standard 7.5F / -2.4F set. Unlike POSEIDON_TRIDENT, this builder carries no class_9300
     * component.
     */
    public static final class_1792 ARACHNE_SCEPTRE = register("arachne_sceptre",
            new ArachneSceptreItem(
                    class_1834.field_8930,
                    new class_1792.class_1793()
                            .method_7895(100)
                            .method_57348(createCustomModifiers(7.5F, -2.4F))));

    /**
     * Built exactly like ARACHNE_SCEPTRE. SAKURA_SLASH below is a separate bare item.
     */
    public static final class_1792 SAKURA_TESSEN = register("sakura_tessen",
            new SakuraTessenItem(
                    class_1834.field_8930,
                    new class_1792.class_1793()
                            .method_7895(100)
                            .method_57348(createCustomModifiers(7.5F, -2.4F))));
    /**
     * Bare item with an empty builder.
     */
    public static final class_1792 SAKURA_SLASH = register("sakura_slash", new class_1792(new class_1792.class_1793()));

    /**
     * createCustomModifiers(9.0f, -3.0f) stores 8.0 and -3.0, the highest first amount and the
     * lowest second amount in this class.
     */
    public static final class_1792 AQUA_STAFF = register("aqua_staff",
            new AquaStaffItem(
                    class_1834.field_8930,
                    new class_1792.class_1793()
                            .method_7895(100)
                            .method_57348(createCustomModifiers(9.0f, -3.0f))));
    /**
     * MAGIC_BEAM and MAGIC_SHIELD are bare items with empty builders.
     */
    public static final class_1792 MAGIC_BEAM = register("magic_beam", new class_1792(new class_1792.class_1793()));
    public static final class_1792 MAGIC_SHIELD = register("magic_shield", new class_1792(new class_1792.class_1793()));
    // Random Box Items
public static final class_1792 RANDOM_BOX =
        register("random_box", new WeaponTuBasicItem(WeaponKind.RANDOM_BOX, new class_1792.class_1793().method_7889(1)));
/**
 * The cosmetic, skin, kill-effect and hat boxes use method_7889(64), while RANDOM_BOX above uses
 * method_7889(1). All are WeaponTuBasicItem instances told apart by their kind.
 */
public static final class_1792 RANDOM_COSMETIC_BOX =
        register("random_cosmetic_box", new WeaponTuBasicItem(WeaponKind.RANDOM_COSMETIC_BOX, new class_1792.class_1793().method_7889(64)));
public static final class_1792 RANDOM_SKIN_BOX =
        register("random_skin_box", new WeaponTuBasicItem(WeaponKind.RANDOM_SKIN_BOX, new class_1792.class_1793().method_7889(64)));
public static final class_1792 RANDOM_KILLEFFECT_BOX =
        register("random_killeffect_box", new WeaponTuBasicItem(WeaponKind.RANDOM_KILLEFFECT_BOX, new class_1792.class_1793().method_7889(64)));
public static final class_1792 RANDOM_HAT_BOX =
        register("random_hat_box", new WeaponTuBasicItem(WeaponKind.RANDOM_HAT_BOX, new class_1792.class_1793().method_7889(64)));
    /**
     * The projectile entries are bare items; any behaviour tied to them lives in code that
     * references these fields.
     */
    public static final class_1792 HARPOON_PROJECTILE = register("harpoon_projectile",
            new class_1792(new class_1792.class_1793()));
    public static final class_1792 RIBBIT_PROJECTILE = register("ribbit_projectile",
            new class_1792(new class_1792.class_1793()));
    public static final class_1792 TOMBSTONE_CRUSH = register("tombstone_crush",
            new class_1792(new class_1792.class_1793()));
    /**
     * From here the kill-effect entries are bare class_1792 items with empty builders. They carry
     * no behaviour in this class, and each string becomes a separate "weapontu" id.
     */
    public static final class_1792 THUNDER_CLAP = register("thunder_clap", new class_1792(new class_1792.class_1793()));
public static final class_1792 HEARTS_EXPLOSION = register("hearts_explosion", new class_1792(new class_1792.class_1793()));
public static final class_1792 SNAP_TO_DUST     = register("snap_to_dust",     new class_1792(new class_1792.class_1793()));
public static final class_1792 COFFIN_CRUSHER   = register("coffin_crusher",   new class_1792(new class_1792.class_1793()));
public static final class_1792 PISTON_CRUSH     = register("piston_crush",     new class_1792(new class_1792.class_1793()));
public static final class_1792 MJOLNIRS_WRATH   = register("mjolnirs_wrath",   new class_1792(new class_1792.class_1793()));
public static final class_1792 SHIPWRECK_SLAM   = register("shipwreck_slam",   new class_1792(new class_1792.class_1793()));
public static final class_1792 TESLA_COILS      = register("tesla_coils",      new class_1792(new class_1792.class_1793()));
public static final class_1792 TRAIN_CRASH      = register("train_crash",      new class_1792(new class_1792.class_1793()));
// ── Treasure Chomp ─────────────────────────────────────────────────────────────
public static final class_1792 TREASURE_CHOMP       = register("treasure_chomp",       new class_1792(new class_1792.class_1793()));
/**
 * The base and lid parts register under their own ids beside TREASURE_CHOMP.
 */
public static final class_1792 TREASURE_CHOMP_BASE  = register("treasure_chomp_base",  new class_1792(new class_1792.class_1793()));
public static final class_1792 TREASURE_CHOMP_LID   = register("treasure_chomp_lid",   new class_1792(new class_1792.class_1793()));
/**
 * A separate id from the "sculkweavers_lantern" weapon, despite the similar name.
 */
public static final class_1792 SCULKWEAVER_LANTERN_PROJECTILE = register("sculkweaver_lantern_projectile", new class_1792(new class_1792.class_1793()));
public static final class_1792 ZOMBIE_DRAG      = register("zombie_drag",      new class_1792(new class_1792.class_1793()));
public static final class_1792 KRAKEN_ATTACK    = register("kraken_attack",    new class_1792(new class_1792.class_1793()));
public static final class_1792 HYDRAULIC_PRESS  = register("hydraulic_press",  new class_1792(new class_1792.class_1793()));
public static final class_1792 BIFROST          = register("bifrost",          new class_1792(new class_1792.class_1793()));
public static final class_1792 PURPLE_STARS     = register("purple_stars",     new class_1792(new class_1792.class_1793()));
public static final class_1792 FART             = register("fart",             new class_1792(new class_1792.class_1793()));
public static final class_1792 RAVENS           = register("ravens",           new class_1792(new class_1792.class_1793()));
public static final class_1792 BRAIN            = register("brain",            new class_1792(new class_1792.class_1793()));
public static final class_1792 DESECRATED_CHAINS = register("desecrated_chains", new class_1792(new class_1792.class_1793()));
public static final class_1792 FESTERFLIES      = register("festerflies",      new class_1792(new class_1792.class_1793()));
public static final class_1792 FLY_SWARM        = register("fly_swarm",        new class_1792(new class_1792.class_1793()));
public static final class_1792 GEARS            = register("gears",            new class_1792(new class_1792.class_1793()));
public static final class_1792 GOLDEN_SPIRALS   = register("golden_spirals",   new class_1792(new class_1792.class_1793()));
public static final class_1792 HEARTS           = register("hearts",           new class_1792(new class_1792.class_1793()));
public static final class_1792 PARROT_PARTY     = register("parrot_party",     new class_1792(new class_1792.class_1793()));
public static final class_1792 SPLASH           = register("splash",           new class_1792(new class_1792.class_1793()));
public static final class_1792 TRIPLE_TWISTER   = register("triple_twister",   new class_1792(new class_1792.class_1793()));
/**
 * The funnel is registered alongside TRIPLE_TWISTER as its own id.
 */
public static final class_1792 TRIPLE_TWISTER_FUNNEL = register("triple_twister_funnel", new class_1792(new class_1792.class_1793()));
// ── Warden Requiem ─────────────────────────────────────────────────────────────
public static final class_1792 WARDEN_REQUIEM        = register("warden_requiem",        new class_1792(new class_1792.class_1793()));
/**
 * The chain, fist and shadow parts each get their own id next to WARDEN_REQUIEM.
 */
public static final class_1792 WARDEN_REQUIEM_CHAIN  = register("warden_requiem_chain",  new class_1792(new class_1792.class_1793()));
public static final class_1792 WARDEN_REQUIEM_FIST   = register("warden_requiem_fist",   new class_1792(new class_1792.class_1793()));
public static final class_1792 WARDEN_REQUIEM_SHADOW = register("warden_requiem_shadow", new class_1792(new class_1792.class_1793()));
// ── Gale Maul ──────────────────────────────────────────────────────────────────
public static final class_1792 GALE_MAUL        = register("gale_maul",        new class_1792(new class_1792.class_1793()));
/**
 * The mace part sits beside GALE_MAUL; the following entries are standalone effects.
 */
public static final class_1792 GALE_MAUL_MACE   = register("gale_maul_mace",   new class_1792(new class_1792.class_1793()));
public static final class_1792 WINEFRIEND       = register("winefriend",       new class_1792(new class_1792.class_1793()));
public static final class_1792 DIMENSION_PORTAL = register("dimension_portal", new class_1792(new class_1792.class_1793()));
public static final class_1792 BAT_SWARM        = register("bat_swarm",        new class_1792(new class_1792.class_1793()));
// ── Event Horizon ──────────────────────────────────────────────────────────────
public static final class_1792 EVENT_HORIZON      = register("event_horizon",      new class_1792(new class_1792.class_1793()));
/**
 * The core, disc and ring parts belong with EVENT_HORIZON, registered just above.
 */
public static final class_1792 EVENT_HORIZON_CORE = register("event_horizon_core", new class_1792(new class_1792.class_1793()));
public static final class_1792 EVENT_HORIZON_DISC = register("event_horizon_disc", new class_1792(new class_1792.class_1793()));
public static final class_1792 EVENT_HORIZON_RING = register("event_horizon_ring", new class_1792(new class_1792.class_1793()));
// ── Jack's Harvest ─────────────────────────────────────────────────────────────
public static final class_1792 JACKS_HARVEST         = register("jacks_harvest",         new class_1792(new class_1792.class_1793()));
/**
 * The circle, pumpkin and ghost parts are independent ids.
 */
public static final class_1792 JACKS_HARVEST_CIRCLE  = register("jacks_harvest_circle",  new class_1792(new class_1792.class_1793()));
public static final class_1792 JACKS_HARVEST_PUMPKIN = register("jacks_harvest_pumpkin", new class_1792(new class_1792.class_1793()));
public static final class_1792 JACKS_HARVEST_GHOST   = register("jacks_harvest_ghost",   new class_1792(new class_1792.class_1793()));
// ── Sakura Farewell ────────────────────────────────────────────────────────────
public static final class_1792 SAKURA_FAREWELL        = register("sakura_farewell",        new class_1792(new class_1792.class_1793()));
/**
 * The circle and tree parts accompany SAKURA_FAREWELL.
 */
public static final class_1792 SAKURA_FAREWELL_CIRCLE = register("sakura_farewell_circle", new class_1792(new class_1792.class_1793()));
public static final class_1792 SAKURA_FAREWELL_TREE   = register("sakura_farewell_tree",   new class_1792(new class_1792.class_1793()));
// ── UFO Abduction ──────────────────────────────────────────────────────────────
public static final class_1792 UFO_ABDUCTION        = register("ufo_abduction",        new class_1792(new class_1792.class_1793()));
/**
 * The beam, circle and ship parts accompany UFO_ABDUCTION.
 */
public static final class_1792 UFO_ABDUCTION_BEAM   = register("ufo_abduction_beam",   new class_1792(new class_1792.class_1793()));
public static final class_1792 UFO_ABDUCTION_CIRCLE = register("ufo_abduction_circle", new class_1792(new class_1792.class_1793()));
public static final class_1792 UFO_ABDUCTION_SHIP   = register("ufo_abduction_ship",   new class_1792(new class_1792.class_1793()));
// ── King Crimson 4 ─────────────────────────────────────────────────────────────
public static final class_1792 KING_CRIMSON_4 = register("king_crimson_4", new class_1792(new class_1792.class_1793()));
/**
 * Each kc4_ string is its own registry id. Renaming a field is harmless, but changing a string
 * changes the id that any saved or referencing data uses.
 */
public static final class_1792 KC4_BODY       = register("kc4_body",       new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_BODY_G1    = register("kc4_body_g1",    new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_BODY_G2    = register("kc4_body_g2",    new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_UPPER      = register("kc4_upper",      new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_UPPER_G1   = register("kc4_upper_g1",   new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_UPPER_G2   = register("kc4_upper_g2",   new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_FORE       = register("kc4_fore",       new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_FORE_G1    = register("kc4_fore_g1",    new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_FORE_G2    = register("kc4_fore_g2",    new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_CIRCLE     = register("kc4_circle",     new class_1792(new class_1792.class_1793()));
/**
 * Effect parts for the same group, registered in sequence after the limb parts.
 */
public static final class_1792 KC4_DRIP       = register("kc4_drip",       new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_FIELD      = register("kc4_field",      new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_FLASH      = register("kc4_flash",      new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_HOLE       = register("kc4_hole",       new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_PUDDLE     = register("kc4_puddle",     new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_SPRAY      = register("kc4_spray",      new class_1792(new class_1792.class_1793()));
public static final class_1792 KC4_STREAK     = register("kc4_streak",     new class_1792(new class_1792.class_1793()));
// ── Soul Reaper ────────────────────────────────────────────────────────────────
public static final class_1792 SOUL_REAPER    = register("soul_reaper",    new class_1792(new class_1792.class_1793()));
/**
 * SOUL_REAPER_FX and the soul_ entries below are plain items with empty builders.
 */
public static final class_1792 SOUL_REAPER_FX = register("soul_reaper_fx", new class_1792(new class_1792.class_1793()));
public static final class_1792 SOUL_SHARD     = register("soul_shard",     new class_1792(new class_1792.class_1793()));
public static final class_1792 SOUL_SLASH     = register("soul_slash",     new class_1792(new class_1792.class_1793()));
public static final class_1792 SOUL_SPIRIT    = register("soul_spirit",    new class_1792(new class_1792.class_1793()));
public static final class_1792 SOUL_WISP      = register("soul_wisp",      new class_1792(new class_1792.class_1793()));
public static final class_1792 SOUL_MIST      = register("soul_mist",      new class_1792(new class_1792.class_1793()));
// Registered under the "killfx" namespace
public static final class_1792 KILLFX_ITEM = class_2378.method_10230(class_7923.field_41178,
        class_2960.method_60655("killfx", "fx_item"), new class_1792(new class_1792.class_1793()));
// ── Santa Gift ─────────────────────────────────────────────────────────────────
public static final class_1792 SANTA_GIFT          = register("santa_gift",          new class_1792(new class_1792.class_1793()));
/**
 * The box, lid, ornaments and cane sit beside SANTA_GIFT and carry no behaviour of their own.
 */
public static final class_1792 SANTA_GIFT_BOX      = register("santa_gift_box",      new class_1792(new class_1792.class_1793()));
public static final class_1792 SANTA_GIFT_LID      = register("santa_gift_lid",      new class_1792(new class_1792.class_1793()));
public static final class_1792 SANTA_ORNAMENT_RED  = register("santa_ornament_red",  new class_1792(new class_1792.class_1793()));
public static final class_1792 SANTA_ORNAMENT_GOLD = register("santa_ornament_gold", new class_1792(new class_1792.class_1793()));
public static final class_1792 SANTA_ORNAMENT_BLUE = register("santa_ornament_blue", new class_1792(new class_1792.class_1793()));
public static final class_1792 SANTA_CANE          = register("santa_cane",          new class_1792(new class_1792.class_1793()));
// ── Hollow Purple ──────────────────────────────────────────────────────────────
public static final class_1792 HOLLOW_PURPLE = register("hollow_purple", new class_1792(new class_1792.class_1793()));
/**
 * The hp_ entries are plain parts registered after HOLLOW_PURPLE.
 */
public static final class_1792 HP_ORB_BLUE   = register("hp_orb_blue",   new class_1792(new class_1792.class_1793()));
public static final class_1792 HP_ORB_RED    = register("hp_orb_red",    new class_1792(new class_1792.class_1793()));
public static final class_1792 HP_ORB_PURPLE = register("hp_orb_purple", new class_1792(new class_1792.class_1793()));
public static final class_1792 HP_SIGIL      = register("hp_sigil",      new class_1792(new class_1792.class_1793()));
public static final class_1792 HP_BEAM       = register("hp_beam",       new class_1792(new class_1792.class_1793()));
public static final class_1792 HP_RING       = register("hp_ring",       new class_1792(new class_1792.class_1793()));
public static final class_1792 HP_CRATER     = register("hp_crater",     new class_1792(new class_1792.class_1793()));
public static final class_1792 HP_DEBRIS     = register("hp_debris",     new class_1792(new class_1792.class_1793()));
// ── Saber Alter ────────────────────────────────────────────────────────────────
public static final class_1792 SABER_ALTER      = register("saber_alter",      new class_1792(new class_1792.class_1793()));
/**
 * The sa_ entries are plain parts registered after SABER_ALTER.
 */
public static final class_1792 SA_BODY          = register("sa_body",          new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_UPPER         = register("sa_upper",         new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_FORE          = register("sa_fore",          new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_SWORD         = register("sa_sword",         new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_SWORD_CHARGED = register("sa_sword_charged", new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_BEAM          = register("sa_beam",          new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_TRENCH        = register("sa_trench",        new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_CIRCLE        = register("sa_circle",        new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_ORB           = register("sa_orb",           new class_1792(new class_1792.class_1793()));
public static final class_1792 SA_SLASH         = register("sa_slash",         new class_1792(new class_1792.class_1793()));
// ── Dark Sakura ────────────────────────────────────────────────────────────────
public static final class_1792 DARK_SAKURA  = register("dark_sakura",  new class_1792(new class_1792.class_1793()));
/**
 * The ds_ entries are plain parts registered after DARK_SAKURA.
 */
public static final class_1792 DS_BODY      = register("ds_body",      new class_1792(new class_1792.class_1793()));
public static final class_1792 DS_UPPER     = register("ds_upper",     new class_1792(new class_1792.class_1793()));
public static final class_1792 DS_FORE      = register("ds_fore",      new class_1792(new class_1792.class_1793()));
public static final class_1792 DS_TENDRIL_A = register("ds_tendril_a", new class_1792(new class_1792.class_1793()));
public static final class_1792 DS_TENDRIL_B = register("ds_tendril_b", new class_1792(new class_1792.class_1793()));
public static final class_1792 DS_POOL      = register("ds_pool",      new class_1792(new class_1792.class_1793()));
public static final class_1792 DS_ORB       = register("ds_orb",       new class_1792(new class_1792.class_1793()));
// ── Candy Pop / Bubble Duck / Axolotl Splash ───────────────────────────────────
public static final class_1792 CANDY_POP = register("candy_pop", new class_1792(new class_1792.class_1793().method_7889(1)));
/**
 * Bypasses register() and calls class_2378.method_10230 directly, so the id is "killfx:fx_cute".
 * It pairs with "weapontu:candy_pop" above, and both use method_7889(1).
 */
public static final class_1792 FX_CUTE = class_2378.method_10230(class_7923.field_41178,
        class_2960.method_60655("killfx", "fx_cute"), new class_1792(new class_1792.class_1793().method_7889(1)));
/**
 * Registered under "weapontu"; its companion FX_DUCK follows under "killfx".
 */
public static final class_1792 BUBBLE_DUCK = register("bubble_duck", new class_1792(new class_1792.class_1793().method_7889(1)));
/**
 * Same direct "killfx" registration pattern, giving the id "killfx:fx_duck".
 */
public static final class_1792 FX_DUCK = class_2378.method_10230(class_7923.field_41178,
        class_2960.method_60655("killfx", "fx_duck"), new class_1792(new class_1792.class_1793().method_7889(1)));
/**
 * Registered under "weapontu"; its "killfx" companion FX_AXOLOTL follows.
 */
public static final class_1792 AXOLOTL_SPLASH = register("axolotl_splash", new class_1792(new class_1792.class_1793().method_7889(1)));
/**
 * Direct "killfx" registration, giving the id "killfx:fx_axolotl".
 */
public static final class_1792 FX_AXOLOTL = class_2378.method_10230(class_7923.field_41178,
        class_2960.method_60655("killfx", "fx_axolotl"), new class_1792(new class_1792.class_1793().method_7889(1)));
// ── Buddha Resurrection ────────────────────────────────────────────────────────
public static final class_1792 BUDDHA_RESURRECTION     = register("buddha_resurrection",     new class_1792(new class_1792.class_1793().method_7889(1)));
/**
 * Only BUDDHA_RESURRECTION above sets method_7889(1); the mandala, glow and beam parts use empty
 * builders.
 */
public static final class_1792 BUDDHA_MANDALA          = register("buddha_mandala",          new class_1792(new class_1792.class_1793()));
public static final class_1792 BUDDHA_GROUND_GLOW      = register("buddha_ground_glow",      new class_1792(new class_1792.class_1793()));
public static final class_1792 BUDDHA_BEAM_CORE        = register("buddha_beam_core",        new class_1792(new class_1792.class_1793()));
public static final class_1792 BUDDHA_BEAM_OUTER       = register("buddha_beam_outer",       new class_1792(new class_1792.class_1793()));
// ── Bodhisattva Lotus ──────────────────────────────────────────────────────────
public static final class_1792 LOTUS_THRONE            = register("lotus_throne",            new class_1792(new class_1792.class_1793()));
/**
 * SacredLotusItem with method_7889(64) and field_8903. It is not in LEGENDARY_POOL, whereas
 * COMPASSION_LOTUS is.
 */
public static final class_1792 SACRED_LOTUS = register("sacred_lotus",
        new SacredLotusItem(
                new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8903)));
/**
 * CompassionLotusItem with method_7889(1) and field_8904. It is included in LEGENDARY_POOL.
 */
public static final class_1792 COMPASSION_LOTUS = register("compassion_lotus",
        new CompassionLotusItem(
                new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));
/**
 * Same builder as COMPASSION_LOTUS, and also pooled.
 */
public static final class_1792 ICE_CASTLE_DOMAIN = register("ice_castle_domain",
        new IceCastleDomainItem(
                new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));
// ── Sanctuary ──────────────────────────────────────────────────────────────────
public static final class_1792 SANCTUARY_PILLAR        = register("sanctuary_pillar",        new class_1792(new class_1792.class_1793()));
/**
 * The throne and mandala are plain parts next to SANCTUARY_PILLAR.
 */
public static final class_1792 SANCTUARY_THRONE        = register("sanctuary_throne",        new class_1792(new class_1792.class_1793()));
public static final class_1792 SANCTUARY_MANDALA       = register("sanctuary_mandala",       new class_1792(new class_1792.class_1793()));

    // ── Mini Warden ──────────────────────────────────────────────────────────
    public static final class_1792 MINI_WARDEN = register("mini_warden",
            new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Direct "killfx" registration, giving "killfx:fx_warden", paired with MINI_WARDEN.
     */
    public static final class_1792 FX_WARDEN = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("killfx", "fx_warden"), new class_1792(new class_1792.class_1793().method_7889(1)));

    // ── Love Hug ─────────────────────────────────────────────────────────────────
    public static final class_1792 LOVE_HUG         = register("love_hug",            new class_1792(new class_1792.class_1793()));
    // ── Teddy Bear ───────────────────────────────────────────────────────────────
    public static final class_1792 TEDDY_HEAD       = register("teddy_head",          new class_1792(new class_1792.class_1793()));
    /**
     * The teddy_ and love_heart entries are plain parts registered after LOVE_HUG.
     */
    public static final class_1792 TEDDY_HEAD_HAPPY = register("teddy_head_happy",    new class_1792(new class_1792.class_1793()));
    public static final class_1792 TEDDY_BODY       = register("teddy_body",          new class_1792(new class_1792.class_1793()));
    public static final class_1792 TEDDY_ARM        = register("teddy_arm",           new class_1792(new class_1792.class_1793()));
    public static final class_1792 TEDDY_LEG        = register("teddy_leg",           new class_1792(new class_1792.class_1793()));
    public static final class_1792 LOVE_HEART       = register("love_heart",          new class_1792(new class_1792.class_1793()));
        // ── Reality Zipper ───────────────────────────────────────────────────────────
    public static final class_1792 REALITY_ZIPPER   = register("reality_zipper",      new class_1792(new class_1792.class_1793()));
    /**
     * The zip_ entries are plain parts registered after REALITY_ZIPPER.
     */
    public static final class_1792 ZIP_SEG_R        = register("zip_seg_r",           new class_1792(new class_1792.class_1793()));
    public static final class_1792 ZIP_SEG_L        = register("zip_seg_l",           new class_1792(new class_1792.class_1793()));
    public static final class_1792 ZIP_SLIDER       = register("zip_slider",          new class_1792(new class_1792.class_1793()));
    public static final class_1792 ZIP_TAB          = register("zip_tab",            new class_1792(new class_1792.class_1793()));
    public static final class_1792 ZIP_VOID         = register("zip_void",           new class_1792(new class_1792.class_1793()));
        // ── Tetris Clear ─────────────────────────────────────────────────────────────
    public static final class_1792 TETRIS_CLEAR     = register("tetris_clear",        new class_1792(new class_1792.class_1793()));
    /**
     * The tetris_ entries are plain parts registered after TETRIS_CLEAR.
     */
    public static final class_1792 TETRIS_I         = register("tetris_i",            new class_1792(new class_1792.class_1793()));
    public static final class_1792 TETRIS_O         = register("tetris_o",            new class_1792(new class_1792.class_1793()));
    public static final class_1792 TETRIS_L         = register("tetris_l",            new class_1792(new class_1792.class_1793()));
    public static final class_1792 TETRIS_J         = register("tetris_j",            new class_1792(new class_1792.class_1793()));
    public static final class_1792 TETRIS_WALL      = register("tetris_wall",         new class_1792(new class_1792.class_1793()));
    public static final class_1792 TETRIS_FIELD     = register("tetris_field",          new class_1792(new class_1792.class_1793()));
    public static final class_1792 TETRIS_FLASH     = register("tetris_flash",          new class_1792(new class_1792.class_1793()));
    public static final class_1792 TETRIS_TEXT      = register("tetris_text",           new class_1792(new class_1792.class_1793()));
    // ── Son Ha ───────────────────────────────────────────────────────────────────
    public static final class_1792 SON_HA           = register("son_ha",              new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Direct "killfx" registration giving "killfx:fx_sonha", paired with SON_HA.
     */
    public static final class_1792 FX_SONHA         = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("killfx", "fx_sonha"), new class_1792(new class_1792.class_1793().method_7889(1)));

    // ── Ocean World FX ───────────────────────────────────────────────────────
    public static final class_1792 OCEAN_FX         = register("ocean_fx",            new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Direct "killfx" registration giving "killfx:fx_ocean", paired with OCEAN_FX.
     */
    public static final class_1792 FX_OCEAN         = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("killfx", "fx_ocean"), new class_1792(new class_1792.class_1793().method_7889(1)));
    // ── Nether World FX ──────────────────────────────────────────────────────
    public static final class_1792 NETHER_FX        = register("nether_fx",           new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Direct "killfx" registration giving "killfx:fx_nether", paired with NETHER_FX.
     */
    public static final class_1792 FX_NETHER        = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("killfx", "fx_nether"), new class_1792(new class_1792.class_1793().method_7889(1)));
    // ── Final Verdict ────────────────────────────────────────────────────────────
    public static final class_1792 FINAL_VERDICT    = register("final_verdict",       new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * The sword, sigil and blood parts use empty builders; only FINAL_VERDICT sets method_7889(1).
     */
    public static final class_1792 FINAL_VERDICT_SWORD  = register("final_verdict_sword",  new class_1792(new class_1792.class_1793()));
    public static final class_1792 FINAL_VERDICT_SIGIL  = register("final_verdict_sigil",  new class_1792(new class_1792.class_1793()));
    public static final class_1792 FINAL_VERDICT_BLOOD  = register("final_verdict_blood",  new class_1792(new class_1792.class_1793()));
    // ── Void Dragon ──────────────────────────────────────────────────────────────
    public static final class_1792 VOID_DRAGON      = register("void_dragon",         new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Direct "killfx" registration giving "killfx:fx_void", paired with VOID_DRAGON.
     */
    public static final class_1792 FX_VOID          = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("killfx", "fx_void"), new class_1792(new class_1792.class_1793().method_7889(1)));
    // ── Dragon's Maw ─────────────────────────────────────────────────────────────
    public static final class_1792 DRAGONS_MAW      = register("dragons_maw",         new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Only DRAGONS_MAW sets method_7889(1); the head, jaw, neck, rift and scorch parts do not.
     */
    public static final class_1792 DRAGONS_MAW_HEAD = register("dragons_maw_head",    new class_1792(new class_1792.class_1793()));
    public static final class_1792 DRAGONS_MAW_JAW  = register("dragons_maw_jaw",     new class_1792(new class_1792.class_1793()));
    public static final class_1792 DRAGONS_MAW_NECK = register("dragons_maw_neck",    new class_1792(new class_1792.class_1793()));
    public static final class_1792 DRAGONS_MAW_RIFT  = register("dragons_maw_rift",   new class_1792(new class_1792.class_1793()));
    public static final class_1792 DRAGONS_MAW_SCORCH = register("dragons_maw_scorch",new class_1792(new class_1792.class_1793()));
    // ── Twin Blades ──────────────────────────────────────────────────────────────
    public static final class_1792 TWIN_BLADES      = register("twin_blades",    new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * The steve_ body parts and the slash are registered as plain items after TWIN_BLADES.
     */
    public static final class_1792 STEVE_BODY       = register("steve_body",     new class_1792(new class_1792.class_1793()));
    public static final class_1792 STEVE_LEG_R      = register("steve_leg_r",    new class_1792(new class_1792.class_1793()));
    public static final class_1792 STEVE_LEG_L      = register("steve_leg_l",    new class_1792(new class_1792.class_1793()));
    public static final class_1792 STEVE_ARM_R      = register("steve_arm_r",    new class_1792(new class_1792.class_1793()));
    public static final class_1792 STEVE_ARM_L      = register("steve_arm_l",    new class_1792(new class_1792.class_1793()));
    public static final class_1792 TWIN_BLADES_SLASH = register("twin_blades_slash", new class_1792(new class_1792.class_1793()));
    // ── Blue Rose Garden ─────────────────────────────────────────────────────────
    public static final class_1792 BLUE_ROSE_GARDEN       = register("blue_rose_garden",       new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * The rose, crystal, coffin and frost parts use empty builders.
     */
    public static final class_1792 BLUE_ROSE_GARDEN_ROSE  = register("blue_rose_garden_rose",  new class_1792(new class_1792.class_1793()));
    public static final class_1792 BLUE_ROSE_GARDEN_CRYSTAL = register("blue_rose_garden_crystal", new class_1792(new class_1792.class_1793()));
    public static final class_1792 BLUE_ROSE_GARDEN_COFFIN = register("blue_rose_garden_coffin", new class_1792(new class_1792.class_1793()));
    public static final class_1792 BLUE_ROSE_GARDEN_FROST = register("blue_rose_garden_frost", new class_1792(new class_1792.class_1793()));
    // ── The Ring ─────────────────────────────────────────────────────────────────
    public static final class_1792 THE_RING           = register("the_ring",          new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * The the_ring_ parts, including the separate head_scare variant, are plain items.
     */
    public static final class_1792 THE_RING_TV        = register("the_ring_tv",       new class_1792(new class_1792.class_1793()));
    public static final class_1792 THE_RING_GLOW      = register("the_ring_glow",     new class_1792(new class_1792.class_1793()));
    public static final class_1792 THE_RING_BODY      = register("the_ring_body",     new class_1792(new class_1792.class_1793()));
    public static final class_1792 THE_RING_HEAD      = register("the_ring_head",     new class_1792(new class_1792.class_1793()));
    public static final class_1792 THE_RING_HEAD_SCARE = register("the_ring_head_scare", new class_1792(new class_1792.class_1793()));
    public static final class_1792 THE_RING_ARM_R      = register("the_ring_arm_r",   new class_1792(new class_1792.class_1793()));
    public static final class_1792 THE_RING_ARM_L      = register("the_ring_arm_l",   new class_1792(new class_1792.class_1793()));
    // ── Nuclear Kill FX ──────────────────────────────────────────────────────────
    public static final class_1792 NUCLEAR_BOMB        = register("nuclear_bomb",           new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * The nk_ single parts are plain items; the cloud and dome sets follow as arrays.
     */
    public static final class_1792 NK_BOMB             = register("nk_bomb",                new class_1792(new class_1792.class_1793()));
    public static final class_1792 NK_RING             = register("nk_ring",                new class_1792(new class_1792.class_1793()));
    public static final class_1792 NK_CRATER           = register("nk_crater",              new class_1792(new class_1792.class_1793()));
    public static final class_1792 NK_DEBRIS           = register("nk_debris",              new class_1792(new class_1792.class_1793()));
    /**
     * The array reference is final but its slots are not. Every slot is null until the static
     * block below runs, and lengths 7 and 3 must match that block's loop bounds or it will throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final class_1792[] NK_CLOUD = new class_1792[7];
    public static final class_1792[] NK_DOME  = new class_1792[3];
    static {
        // The ids come out as "nk_cloud_0" through "nk_cloud_6", with the index matching the array
        // slot.
        for (int i = 0; i < 7; i++) NK_CLOUD[i] = register("nk_cloud_" + i, new class_1792(new class_1792.class_1793()));
        // The ids come out as "nk_dome_0" through "nk_dome_2".
        for (int i = 0; i < 3; i++) NK_DOME[i]  = register("nk_dome_"  + i, new class_1792(new class_1792.class_1793()));
    }

    // ── The Sift ──────────────────────────────────────────────────────────────────
    public static final class_1792 THE_SIFT          = register("the_sift",            new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * The sift_ entries are plain parts; the _b/_p and _p/_c suffixes give distinct ids.
     */
    public static final class_1792 SIFT_RIFT         = register("sift_rift",           new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_SOUL_B       = register("sift_soul_b",         new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_SOUL_P       = register("sift_soul_p",         new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_BONE         = register("sift_bone",           new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_BLUB         = register("sift_blub",           new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_BLUB_WAVE    = register("sift_blub_wave",      new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_SHARD_B      = register("sift_shard_b",        new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_SHARD_P      = register("sift_shard_p",        new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_SPARKLE      = register("sift_sparkle",        new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_TIDE         = register("sift_tide",           new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_FLORA_P      = register("sift_flora_p",        new class_1792(new class_1792.class_1793()));
    public static final class_1792 SIFT_FLORA_C      = register("sift_flora_c",        new class_1792(new class_1792.class_1793()));
    // ── Team items ───────────────────────────────────────────────────────────────
    public static final class_1792 TEAM_JOIN   = register("team_join",   new WeaponTuBasicItem(WeaponKind.TEAM_JOIN,   new class_1792.class_1793().method_7889(1)));
    /**
     * Each team item is a WeaponTuBasicItem with method_7889(1), told apart by its kind.
     */
    public static final class_1792 TEAM_INVITE = register("team_invite", new WeaponTuBasicItem(WeaponKind.TEAM_INVITE, new class_1792.class_1793().method_7889(1)));
    public static final class_1792 TEAM_LEAVE  = register("team_leave",  new WeaponTuBasicItem(WeaponKind.TEAM_LEAVE,  new class_1792.class_1793().method_7889(1)));

    /** Legendary weapons in a flat, immutable list. */
    public static final List<class_1792> LEGENDARY_POOL = createLegendaryPool();

    /**
     * Reads fields declared above, so its field initializer must stay below every item it adds; a
     * slot still null would make List.copyOf throw NullPointerException and abort class
     * initialization. It adds 73 entries in this order, mixing swords, bows, armor and basic
     * items.
     */
    private static List<class_1792> createLegendaryPool() {
        List<class_1792> pool = new ArrayList<>();
        pool.add(CHRONO_SWORD); pool.add(DOMAIN_SWORD); pool.add(SHADOW_CLONE);
        pool.add(NECRO_GAUNTLET); pool.add(SOUL_GAUNTLET);
        pool.add(EXCALIBUR); pool.add(EXCALIBUR_MORGAN);
        pool.add(BLIZZARD_SWORD); pool.add(EXPLOSION_SWORD); pool.add(FLORENTILO); pool.add(WIND_BLADE);
        // Both null-kind swords are pooled. DRAGONFLAME_CATALYST is the same object as
        // DRAGONBREATH and is not added, so that item appears once.
        pool.add(VAMPIRE_SABRE); pool.add(DRAGONBREATH);
        pool.add(ARACHNE_SCEPTRE); pool.add(SAKURA_TESSEN); pool.add(KURUMI_GUN);
        pool.add(HYPNOSIS_STAFF); pool.add(POSEIDON_TRIDENT);
        pool.add(REAPER_SCYTHE); pool.add(WITHER_SICKLES); pool.add(CLOUD_SWORD);
        pool.add(CRIMSON_CHAINSWORD); pool.add(DRAGON_KATANA);
        pool.add(EMERALD_SWORD); pool.add(MIDAS_SWORD); pool.add(MJOLNIR);
        pool.add(SHADOW_BLADE); pool.add(AIGLOS); pool.add(GOLEM_HAMMER);
        pool.add(ARTEMIS_BOW); pool.add(EAGLE_BOW); pool.add(BEEHIVE_BLASTER); pool.add(ENDER_BOW);
        pool.add(EVOKER_WAND); pool.add(FOUNTAIN_OF_YOUTH); pool.add(GHASTLY_WHISTLE);
        // Armor items such as EXPLOSION_CHESTPLATE sit in the same list as weapons, so code
        // drawing from the pool cannot assume a single item class.
        pool.add(GUARDIAN_CANNON); pool.add(HORN_OF_WINTER); pool.add(EXPLOSION_CHESTPLATE);
        pool.add(LICH_STAFF); pool.add(RAVAGER_HORN); pool.add(RIBBIT_REEL);
        pool.add(SHRINK_RAY); pool.add(VOID_STAFF); pool.add(ARMADILLO_DETONATOR);
        pool.add(SCULKWEAVERS_LANTERN); pool.add(CORRUPTED_CROSSBOW);
        pool.add(VILLAGER_WAND); pool.add(PUFFERFISH_CANNON); pool.add(HARPOON_LAUNCHER); pool.add(PHANTOM_LONGBOW);
        pool.add(FREEZING_CHAKRAM); pool.add(SLASHER_MASK); pool.add(MAGMA_CANNON);
        pool.add(ELDER_EYE_OF_POSSESSION);
        pool.add(SONIC_CROSSBOW);
        // HEADHUNTERS_CHESTPLATE is pooled but WRATH_CHESTPLATE, built identically, is not.
        pool.add(WARPICK); pool.add(MAGMA_CLUB); pool.add(HEADHUNTERS_CHESTPLATE);
        pool.add(REINFORCED_ELYTRA);
        pool.add(BLOOD_SWORD); pool.add(CYCLONE_CROSSBOW); pool.add(FLYING_SWORD);
        pool.add(DRAGON_BREATH_CROSSBOW);
        pool.add(COMPASSION_LOTUS);
        pool.add(ICE_CASTLE_DOMAIN);
        pool.add(DOLLY_WARDEN); pool.add(AQUA_STAFF); pool.add(TEMPEST_BOW);
        pool.add(AMETHYST_LEGGINGS); pool.add(AXOLOTL_BOOTS); pool.add(AXOLOT_HELM);
        pool.add(ERASE_TIME_CLOCK);
        // List.copyOf returns an unmodifiable list in insertion order that rejects nulls; add or
        // remove on LEGENDARY_POOL throws UnsupportedOperationException.
        return List.copyOf(pool);
    }

    /**
     * Private so that no instance can be created; every member is static.
     */
    private ModItems() {
    }

    /**
     * The body is empty because the work happens in the static initializers. Calling any static
     * method of ModItems forces the class to initialize, which runs every registration and builds
     * LEGENDARY_POOL in declaration order.
     */
    public static void register() {
    }

    /**
     * Delegates to stack.method_31574 against the given item. The named helpers below are this
     * call fixed to one field.
     */
    public static boolean isWeapon(class_1799 stack, class_1792 weapon) {
        return stack.method_31574(weapon);
    }

    /**
     * Tests against ARACHNE_SCEPTRE through the same method_31574 comparison.
     */
    public static boolean isArachne(class_1799 stack) {
        return stack.method_31574(ARACHNE_SCEPTRE);
    }

    /**
     * Tests against SAKURA_TESSEN. SAKURA_SLASH is a different item and does not match.
     */
    public static boolean isSakura(class_1799 stack) {
        return stack.method_31574(SAKURA_TESSEN);
    }

    /**
     * Gives the null-kind VAMPIRE_SABRE a way to be recognized by item rather than by WeaponKind.
     */
    public static boolean isVampire(class_1799 stack) {
        return stack.method_31574(VAMPIRE_SABRE);
    }

    /**
     * Tests against DRAGONBREATH, which also covers the DRAGONFLAME_CATALYST alias because both
     * fields hold one object.
     */
    public static boolean isDragonBreath(class_1799 stack) {
        return stack.method_31574(DRAGONBREATH);
    }

    /**
     * Delegates rather than repeating the check, since the alias and DRAGONBREATH are the same
     * item.
     */
    public static boolean isDragonflame(class_1799 stack) {
        return isDragonBreath(stack);
    }

    /**
     * Builds a two-entry set keyed on class_9274.field_49217, with ids class_1792.field_8006 and
     * field_8001 shared by every caller. The first amount is baseDamage minus one, so 7.5f stores
     * 6.5; attackSpeed is stored unchanged.
     */
    public static class_9285 createCustomModifiers(float baseDamage, float attackSpeed) {
        return class_9285.method_57480()
                .method_57487(
                        class_5134.field_23721,
                        new class_1322(class_1792.field_8006, baseDamage - 1, class_1322.class_1323.field_6328),
                        class_9274.field_49217
                )
                .method_57487(
                        class_5134.field_23723,
                        new class_1322(class_1792.field_8001, attackSpeed, class_1322.class_1323.field_6328),
                        class_9274.field_49217
                )
                .method_57486();
    }

    /**
     * One modifier on class_5134.field_23724 with the fixed id "weapontu:offhand_armor" and key
     * field_49218. Every caller gets the same id, so only armorValue varies.
     */
    public static class_9285 createOffhandArmorModifiers(float armorValue) {
        return class_9285.method_57480()
                .method_57487(
                        class_5134.field_23724,
                        new class_1322(class_2960.method_60655("weapontu", "offhand_armor"),
                                armorValue, class_1322.class_1323.field_6328),
                        class_9274.field_49218
                )
                .method_57486();
    }

    /**
     * Adds method_7895(100) and the offhand armor set to a WeaponTuBasicItem. It is used by both
     * gauntlets, each with 2.0f.
     */
    private static class_1792 registerOffhandArmorBasic(String id, WeaponKind kind, float armorValue) {
        return register(id, new WeaponTuBasicItem(kind, new class_1792.class_1793()
                .method_7895(100)
                .method_57348(createOffhandArmorModifiers(armorValue))));
    }

    /**
     * Every call receives createCustomModifiers(7.5f, -2.4f), so all registerSword items share the
     * same attributes.
     */
    private static class_1792 registerSword(String id, WeaponKind kind, int baseDmg) {
        return register(id, new WeaponTuSwordItem(kind, class_1834.field_8930,
                new class_1792.class_1793()
                        .method_7895(100)
                        .method_57348(createCustomModifiers(7.5f, -2.4f))));
    }

    /**
     * Like registerSword except the float becomes the first argument to createCustomModifiers;
     * 7.0f stores 6.0 and 8.0f stores 7.0.
     */
    private static class_1792 registerSwordCustomDmg(String id, WeaponKind kind, float baseDmg) {
        return register(id, new WeaponTuSwordItem(kind, class_1834.field_8930,
                new class_1792.class_1793()
                        .method_7895(100)
                        .method_57348(createCustomModifiers(baseDmg, -2.4f))));
    }

    /**
     * Keeps 7.5f and shifts the second argument by the bonus before the float cast. With the 2.4
     * used here, -2.4 + 2.4 yields 0.0.
     */
    private static class_1792 registerFastSword(String id, WeaponKind kind, int baseDmg, double attackSpeedBonus) {
        return register(id, new WeaponTuSwordItem(kind, class_1834.field_8930,
                new class_1792.class_1793()
                        .method_7895(100)
                        .method_57348(createCustomModifiers(7.5f, (float) (-2.4 + attackSpeedBonus)))));
    }

    /**
     * Writes the set by hand: 6.5 and -2.4 reproduce what createCustomModifiers(7.5f, -2.4f) would
     * store. A third modifier with id "weapontu:<id>_knockback" on class_5134.field_23722 carries
     * knockbackBonus, all keyed on field_49217.
     */
    private static class_1792 registerKnockbackSword(String id, WeaponKind kind, int baseDmg, double knockbackBonus) {
        class_9285 modifiers = class_9285.method_57480()
                .method_57487(
                        class_5134.field_23721,
                        new class_1322(class_1792.field_8006, 6.5, class_1322.class_1323.field_6328),
                        class_9274.field_49217
                )
                .method_57487(
                        class_5134.field_23723,
                        new class_1322(class_1792.field_8001, -2.4f, class_1322.class_1323.field_6328),
                        class_9274.field_49217
                )
                .method_57487(
                        class_5134.field_23722,
                        new class_1322(class_2960.method_60655("weapontu", id + "_knockback"),
                                knockbackBonus, class_1322.class_1323.field_6328),
                        class_9274.field_49217
                )
                .method_57486();

        // Wraps the hand-built set in a WeaponTuSwordItem with method_7895(100), as the other
        // sword helpers do.
        return register(id, new WeaponTuSwordItem(kind, class_1834.field_8930,
                new class_1792.class_1793()
                        .method_7895(100)
                        .method_57348(modifiers)));
    }

    /**
     * Passes baseDmg and attackSpeed straight to class_1743.method_57346, with no minus-one step
     * as in createCustomModifiers, and wraps the result in a WeaponTuAxeItem.
     */
    private static class_1792 registerAxe(String id, WeaponKind kind, float baseDmg, float attackSpeed) {
        return register(id, new WeaponTuAxeItem(kind, class_1834.field_8930,
                new class_1792.class_1793()
                        .method_7895(100)
                        .method_57348(class_1743.method_57346(
                                class_1834.field_8930, baseDmg, attackSpeed))));
    }

    /**
     * Same base set as registerAxe, extended with a per-id knockback modifier. For MJOLNIR the id
     * is "weapontu:mjolnir_knockback" with amount 1.0.
     */
    private static class_1792 registerKnockbackAxe(String id, WeaponKind kind, float baseDmg, float attackSpeed,
                                              double knockbackBonus) {
        // method_57484 is called on the set returned by method_57346, so the knockback entry is
        // added after the axe's default entries.
        class_9285 modifiers = class_1743.method_57346(
                class_1834.field_8930, baseDmg, attackSpeed)
                .method_57484(
                        class_5134.field_23722,
                        new class_1322(class_2960.method_60655("weapontu", id + "_knockback"),
                                knockbackBonus, class_1322.class_1323.field_6328),
                        class_9274.field_49217
                );

        return register(id, new WeaponTuAxeItem(kind, class_1834.field_8930,
                new class_1792.class_1793()
                        .method_7895(100)
                        .method_57348(modifiers)));
    }

    /**
     * Reproduces the 6.5 / -2.4 pair and adds "weapontu:<id>_speed" on class_5134.field_23719 with
     * operation field_6330. It is the only modifier in this class not using field_6328.
     */
    private static class_1792 registerSpeedSword(String id, WeaponKind kind, int baseDmg, double speedBonus) {
        class_9285 modifiers = class_9285.method_57480()
                .method_57487(
                        class_5134.field_23721,
                        new class_1322(class_1792.field_8006, 6.5, class_1322.class_1323.field_6328),
                        class_9274.field_49217
                )
                .method_57487(
                        class_5134.field_23723,
                        new class_1322(class_1792.field_8001, -2.4f, class_1322.class_1323.field_6328),
                        class_9274.field_49217
                )
                .method_57487(
                        class_5134.field_23719,
                        new class_1322(class_2960.method_60655("weapontu", id + "_speed"),
                                speedBonus, class_1322.class_1323.field_6330),
                        class_9274.field_49217
                )
                .method_57486();

        // Wraps the set with method_7895(100) in a WeaponTuSwordItem.
        return register(id, new WeaponTuSwordItem(kind, class_1834.field_8930,
                new class_1792.class_1793()
                        .method_7895(100)
                        .method_57348(modifiers)));
    }

    /**
     * The lightest weapon helper: a WeaponTuBasicItem with method_7895(100) and no attribute set.
     */
    private static class_1792 registerBasic(String id, WeaponKind kind) {
        return register(id, new WeaponTuBasicItem(kind, new class_1792.class_1793().method_7895(100)));
    }

    /**
     * Returns a new builder on every call, so the armor pieces never share one builder instance.
     */
    private static class_1792.class_1793 armorSettings() {
        return new class_1792.class_1793().method_7895(100);
    }

    /**
     * Files the item under "weapontu:<id>" and returns what class_2378.method_10230 returns, which
     * becomes the field value. Only the "killfx" entries skip this helper.
     */
    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("weapontu", id), item);
    }
}

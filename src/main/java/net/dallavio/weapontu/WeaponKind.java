/*
 * Lists each weapon ability kind with a string id and a default cooldown number; items such as
 * WeaponTuAxeItem pass the kind along to WeaponTuState.useItem. Each constant's id is its own name
 * in lower case, and the cooldowns range from 0 up to 20000.
 */
package net.dallavio.weapontu;

public enum WeaponKind {
    /**
     * The first argument becomes id and the second becomes defaultCooldown; both are fixed once
     * the enum is loaded.
     */
    CHRONO("chrono", 900),
    DOMAIN("domain", 1200),
    ERASE_TIME("erase_time", 200),
    SHADOW_CLONE("shadow_clone", 450),
    NECRO("necro", 900),
    SOUL_GAUNTLET("soul_gauntlet", 900),
    HYPNOSIS("hypnosis", 100),
    EXCALIBUR("excalibur", 900),
    EXCALIBUR_MORGAN("excalibur_morgan", 1200),
    EXCALIBUR_MORGAN_CLEANSE("excalibur_morgan_cleanse", 200),
    BLIZZARD("blizzard", 500),
    EXPLOSION("explosion", 1200),
    FLORENTILO("florentilo", 160),
    WIND("wind", 300),
    KURUMI("kurumi", 20),
    SONIC("sonic", 500),
    /**
     * Several kinds carry a default cooldown of 0, this one and all the random boxes among them.
     */
    MAGMA("magma", 0),
    SMELTERS_PICKAXE("smelters_pickaxe", 0),
    GRIMOITRE("grimoitre", 0),
    // Vampire line
    VAMPIRE_EMPOWER("vampire_empower", 900),
    VAMPIRE_BAT("vampire_bat", 1200),
    DRAGON_BREATH("dragon_breath", 480),
    DRAGON_CRYSTAL("dragon_crystal", 400),
    // Arachne line
    ARACHNE_THROW("arachne_throw", 40),
    ARACHNE_EMPOWER("arachne_empower", 900),
    // Sakura line
    SAKURA_WIND("sakura_wind", 480),
    // Wrath / Amethyst / Axolotl line
    WRATH_BERSERK("wrath_berserk", 2400),
    AMETHYST_PHASE("amethyst_phase", 2400),
    /**
     * The two axolotl entries share 6000 with DEATH_NOTE, second only to the 20000 of
     * FOUNTAIN_OF_YOUTH.
     */
    AXOLOTL_BOOTS_ACTIVE("axolotl_boots_active", 6000),
    AXOLOT_HELM_ACTIVE("axolot_helm_active", 6000),
    // Random boxes
    RANDOM_BOX("random_box", 0),
    RANDOM_COSMETIC_BOX("random_cosmetic_box", 0),
    RANDOM_SKIN_BOX("random_skin_box", 0),
    RANDOM_KILLEFFECT_BOX("random_killeffect_box", 0),
    RANDOM_HAT_BOX("random_hat_box", 0),
    POSEIDON_TRIDENT("poseidon_trident", 700),
    REAPER_SCYTHE("reaper_scythe", 900),
    WITHER_SICKLES("wither_sickles", 10),
    CLOUD_SWORD("cloud_sword", 500),
    CRIMSON_CHAINSWORD("crimson_chainsword", 900),
    DRAGON_KATANA("dragon_katana", 240),
    EMERALD_SWORD("emerald_sword", 0),
    MIDAS_SWORD("midas_sword", 0),
    MJOLNIR("mjolnir", 320),
    SHADOW_BLADE("shadow_blade", 700),

    AIGLOS("aiglos", 340),
    GOLEM_HAMMER("golem_hammer", 600),
    ARTEMIS_BOW("artemis_bow", 240),

    BEEHIVE_BLASTER("beehive_blaster", 680),
    ENDER_BOW("ender_bow", 700),
    EVOKER_WAND("evoker_wand", 240),
    /**
     * EVOKER_WAND and EVOKER_WAND_RIGHT are separate kinds with their own cooldowns, 240 and 480.
     * The same pairing appears for GUARDIAN_CANNON with GUARDIAN_CANNON_PUSH and for the three
     * VOID_STAFF entries.
     */
    EVOKER_WAND_RIGHT("evoker_wand_right", 480),
    FOUNTAIN_OF_YOUTH("fountain_of_youth", 20000),
    GHASTLY_WHISTLE("ghastly_whistle", 600),
    GUARDIAN_CANNON("guardian_cannon", 500),
    GUARDIAN_CANNON_PUSH("guardian_cannon_push", 300),
    HORN_OF_WINTER("horn_of_winter", 600),
    LICH_STAFF("lich_staff", 700),
    RAVAGER_HORN("ravager_horn", 600),
    RIBBIT_REEL("ribbit_reel", 440),
    SHRINK_RAY("shrink_ray", 1000),
    VOID_STAFF("void_staff", 0),
    VOID_STAFF_BULLET("void_staff_bullet", 400),
    VOID_STAFF_PORTAL("void_staff_portal", 900),

    ARMADILLO_DETONATOR("armadillo_detonator", 400),
    SCULKWEAVERS_LANTERN("sculkweavers_lantern", 3200),
    CORRUPTED_CROSSBOW("corrupted_crossbow", 680),
    DEATH_NOTE("death_note", 6000),
    VILLAGER_WAND("villager_wand", 1200),
    LEGEND_WEAPON("legend_weapon", 0),
    JIM("jim", 0),
    KIM("kim", 0),
    PUFFERFISH_CANNON("pufferfish_cannon", 500),
    HARPOON_LAUNCHER("harpoon_launcher", 440),
    PHANTOM_LONGBOW("phantom_longbow", 0),
    PHANTOM_MOUNT("phantom_mount", 500),
    TEAM_JOIN("team_join", 40),
    TEAM_INVITE("team_invite", 40),
    TEAM_LEAVE("team_leave", 40),

    WARPICK("warpick", 100),

    TEMPEST_BOW("tempest_bow", 2400),
    EXPLOSION_CHESTPLATE("explosion_chestplate", 1600),

    FREEZING_CHAKRAM("freezing_chakram", 10),
    MAGMA_CANNON("magma_cannon", 480),

    SLASHER_MASK("slasher_mask", 600),
    ELDER_EYE_OF_POSSESSION("elder_eye_of_possession", 1500),

    BLOOD_SWORD("blood_sword", 1100),
    CYCLONE_CROSSBOW("cyclone_crossbow", 600),
    FLYING_SWORD("flying_sword", 900),

    DRAGON_BREATH_CROSSBOW("dragon_breath_crossbow", 400),

    DOLLY_WARDEN("dolly_warden", 3600),

    /**
     * The semicolon ends the constant list; a new kind goes before it and needs both constructor
     * arguments.
     */
    AQUA_STAFF("aqua_staff", 3600);

    /**
     * Lower-case identifier matching the constant name; it is public and final, so callers read it
     * directly.
     */
    public final String id;
    /**
     * Callers read this directly. The enum only stores the value and does no range check, so 0 is
     * accepted like any other number.
     */
    public final int defaultCooldown;

    WeaponKind(String id, int defaultCooldown) {
        this.id = id;
        this.defaultCooldown = defaultCooldown;
    }
}

/*
 * Keeps a fixed table of weapon modes, each with a default cooldown in ticks, plus an alias table,
 * and lets callers override those cooldowns with values stored in a JSON file in the Fabric config
 * directory. Every public lookup first passes its input through resolveKey, which trims and
 * lowercases it and maps any alias onto a canonical mode key. The overrides map is shared by all
 * callers and only ever holds canonical keys that exist in the registry. Each change to the
 * overrides rewrites the whole file through saveConfig, and the class's static initializer reads
 * that file once after the registry has been filled.
 */
package net.dallavio.weapontu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quản lý trung tâm toàn bộ cooldown vũ khí của WeaponTu.
 * <p>
 * Cung cấp:
 * <ul>
 *   <li>Registry chuẩn hóa tên weapon mode + default cooldown (tick)</li>
 *   <li>API chỉnh/reset cooldown linh hoạt (có alias)</li>
 *   <li>Persistence JSON (config/weapontu_cooldowns.json)</li>
 *   <li>Tích hợp WeaponKind để đọc override nhanh trong logic gameplay</li>
 * </ul>
 * </p>
 */
public final class WeaponCooldownManager {

    /**
     * Used only to report how many overrides were loaded and to log load or save failures.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("WeaponTu-Cooldown");
    /**
     * Pretty printing writes the overrides file as indented JSON, one key per line, so it can be
     * edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ===== Dữ liệu entry =====
    public static class WeaponModeEntry {
        /**
         * Always lowercase, because the constructor lowercases it with Locale.ROOT, so it matches
         * the keys that resolveKey produces.
         */
        public final String key;                    // internal key, lowercase
        public final String weaponTranslationKey;   // item.weapontu.xxx
        public final String modeDescTranslationKey; // mode.weapontu.xxx.desc
        public final int defaultCooldownTicks;      // cooldown gốc (tick)
        /**
         * When this is null, getCooldownTicks(WeaponKind) can never reach the entry, so its
         * cooldown is found only through its string key.
         */
        public final WeaponKind kind;               // có thể null

        public WeaponModeEntry(String key,
                               String weaponTranslationKey,
                               String modeDescTranslationKey,
                               int defaultCooldownTicks,
                               WeaponKind kind) {
            // registerEntry already passes a lowercased key, so this repeat has no effect there,
            // but it keeps the key lowercase when an entry is built directly.
            this.key = key.toLowerCase(Locale.ROOT);
            this.weaponTranslationKey = weaponTranslationKey;
            this.modeDescTranslationKey = modeDescTranslationKey;
            this.defaultCooldownTicks = defaultCooldownTicks;
            this.kind = kind;
        }

        /** Cooldown mặc định tính theo giây. */
        public double getDefaultSeconds() { return defaultCooldownTicks / 20.0; }

        /**
         * Builds a new class_2561 from the translation key on every call through
         * class_2561.method_43471, and nothing is cached.
         */
        public class_2561 getDisplayName() { return class_2561.method_43471(weaponTranslationKey); }
        public class_2561 getModeDescription() { return class_2561.method_43471(modeDescTranslationKey); }
    }

    // ===== Registry =====
    private static final Map<String, WeaponModeEntry> REGISTRY = new LinkedHashMap<>();
    // Alias map rawInput -> canonicalKey, bao gồm chính key chuẩn hóa
    private static final Map<String, String> ALIAS_MAP = new HashMap<>();
    // Customized cooldowns (override tick)
    private static final Map<String, Integer> CUSTOM_COOLDOWNS = new ConcurrentHashMap<>();

    static {
        // Cooldowns are in ticks at 20 per second, so 20*60 here is 1200 ticks, or 60 seconds. The
        // trailing strings are aliases. Insertion order is kept by REGISTRY. If two calls register
        // the same alias, the later call overwrites the earlier mapping in ALIAS_MAP.
        registerEntry("excalibur_morgan_rightclick", "item.weapontu.excalibur_morgan", "mode.weapontu.excalibur_morgan_rightclick.desc", 20*60, WeaponKind.EXCALIBUR_MORGAN, "excalibur_morgan");
        registerEntry("excalibur_morgan_sneakrightclick", "item.weapontu.excalibur_morgan", "mode.weapontu.excalibur_morgan_sneakrightclick.desc", 100, WeaponKind.EXCALIBUR_MORGAN_CLEANSE, "excalibur_morgan_cleanse");
        registerEntry("vampire_sabre_rightclick", "item.weapontu.vampire_sabre", "mode.weapontu.vampire_sabre_rightclick.desc", 20*45, WeaponKind.VAMPIRE_EMPOWER, "vampire_empower", "vampire_sabre");
        registerEntry("vampire_sabre_sneakrightclick", "item.weapontu.vampire_sabre", "mode.weapontu.vampire_sabre_sneakrightclick.desc", 20*60, WeaponKind.VAMPIRE_BAT, "vampire_bat");
        registerEntry("dragonflame_catalyst_rightclick", "item.weapontu.dragonbreath", "mode.weapontu.dragonflame_catalyst_rightclick.desc", 20*24, WeaponKind.DRAGON_BREATH, "dragon_breath", "dragonflame_catalyst", "dragonbreath");
        registerEntry("dragonflame_catalyst_sneakrightclick", "item.weapontu.dragonbreath", "mode.weapontu.dragonflame_catalyst_sneakrightclick.desc", 20*20, WeaponKind.DRAGON_CRYSTAL, "dragon_crystal");
        registerEntry("arachne_sceptre_leftclick", "item.weapontu.arachne_sceptre", "mode.weapontu.arachne_sceptre_leftclick.desc", 40, WeaponKind.ARACHNE_THROW, "arachne_throw", "arachne_sceptre");
        registerEntry("arachne_sceptre_sneakleftclick", "item.weapontu.arachne_sceptre", "mode.weapontu.arachne_sceptre_sneakleftclick.desc", 20*45, WeaponKind.ARACHNE_EMPOWER, "arachne_empower");
        registerEntry("void_staff_leftclick", "item.weapontu.void_staff", "mode.weapontu.void_staff_leftclick.desc", 400, WeaponKind.VOID_STAFF_BULLET, "void_staff_bullet");
        registerEntry("void_staff_rightclick", "item.weapontu.void_staff", "mode.weapontu.void_staff_rightclick.desc", 20*45, WeaponKind.VOID_STAFF_PORTAL, "void_staff_portal", "void_staff");
        registerEntry("evoker_wand_leftclick", "item.weapontu.evoker_wand", "mode.weapontu.evoker_wand_leftclick.desc", 240, WeaponKind.EVOKER_WAND, "evoker_wand");
        registerEntry("evoker_wand_rightclick", "item.weapontu.evoker_wand", "mode.weapontu.evoker_wand_rightclick.desc", 480, WeaponKind.EVOKER_WAND_RIGHT, "evoker_wand_circle");
        registerEntry("guardian_cannon_leftclick", "item.weapontu.guardian_cannon", "mode.weapontu.guardian_cannon_leftclick.desc", 300, WeaponKind.GUARDIAN_CANNON_PUSH, "guardian_cannon_push");
        registerEntry("guardian_cannon_rightclick", "item.weapontu.guardian_cannon", "mode.weapontu.guardian_cannon_rightclick.desc", 500, WeaponKind.GUARDIAN_CANNON, "guardian_cannon");
        // A default of 0 ticks means getCooldownTicks returns 0 for this mode unless an override
        // is set.
        registerEntry("phantom_longbow_rightclick", "item.weapontu.phantom_longbow", "mode.weapontu.phantom_longbow_rightclick.desc", 0, WeaponKind.PHANTOM_LONGBOW, "phantom_longbow");
        registerEntry("phantom_longbow_sneakrightclick", "item.weapontu.phantom_longbow", "mode.weapontu.phantom_longbow_sneakrightclick.desc", 20*25, WeaponKind.PHANTOM_MOUNT, "phantom_mount");
        registerEntry("ender_bow_rightclick", "item.weapontu.ender_bow", "mode.weapontu.ender_bow_rightclick.desc", 700, WeaponKind.ENDER_BOW, "ender_bow");
        registerEntry("ender_bow_leftclick", "item.weapontu.ender_bow", "mode.weapontu.ender_bow_leftclick.desc", 40, null, "ender_bow_swap");
        registerEntry("eagle_bow_rightclick", "item.weapontu.eagle_bow", "mode.weapontu.eagle_bow_rightclick.desc", 0, null, "eagle_bow");
        registerEntry("eagle_bow_leftclick", "item.weapontu.eagle_bow", "mode.weapontu.eagle_bow_leftclick.desc", 0, null, "eagle_bow_mark");
        registerEntry("sakura_tessen_rightclick", "item.weapontu.sakura_tessen", "mode.weapontu.sakura_tessen_rightclick.desc", 480, WeaponKind.SAKURA_WIND, "sakura_wind", "sakura_tessen");
        registerEntry("sakura_tessen_leftclick", "item.weapontu.sakura_tessen", "mode.weapontu.sakura_tessen_leftclick.desc", 0, null, "sakura_slash");
        registerEntry("armadillo_detonator_rightclick", "item.weapontu.armadillo_detonator", "mode.weapontu.armadillo_detonator_rightclick.desc", 400, WeaponKind.ARMADILLO_DETONATOR, "armadillo_detonator");
        registerEntry("armadillo_detonator_leftclick", "item.weapontu.armadillo_detonator", "mode.weapontu.armadillo_detonator_leftclick.desc", 0, null, "armadillo_detonate");
        registerEntry("shrink_ray_rightclick", "item.weapontu.shrink_ray", "mode.weapontu.shrink_ray_rightclick.desc", 50 * 20, WeaponKind.SHRINK_RAY, "shrink_ray");
        registerEntry("shrink_ray_leftclick", "item.weapontu.shrink_ray", "mode.weapontu.shrink_ray_leftclick.desc", 0, null, "shrink_ray_revert");
        registerEntry("magma_cannon_rightclick", "item.weapontu.magma_cannon", "mode.weapontu.magma_cannon_rightclick.desc", 20*24, WeaponKind.MAGMA_CANNON, "magma_cannon");
        registerEntry("magma_cannon_leftclick", "item.weapontu.magma_cannon", "mode.weapontu.magma_cannon_leftclick.desc", 0, null, "magma_cannon_blast");
        registerEntry("necro_gauntlet_sneakrightclick","item.weapontu.necro_gauntlet","mode.weapontu.necro_gauntlet_sneakrightclick.desc",45*20, WeaponKind.NECRO, "necro", "necro_gauntlet");
        registerEntry("soul_gauntlet_sneakrightclick","item.weapontu.soul_gauntlet","mode.weapontu.soul_gauntlet_sneakrightclick.desc",45*20, WeaponKind.SOUL_GAUNTLET, "soul_gauntlet");
        registerEntry("blood_sword_sneakrightclick","item.weapontu.blood_sword","mode.weapontu.blood_sword_sneakrightclick.desc",55*20, WeaponKind.BLOOD_SWORD, "blood_sword");
        registerEntry("flying_sword_sneakrightclick","item.weapontu.flying_sword","mode.weapontu.flying_sword_sneakrightclick.desc",45*20, WeaponKind.FLYING_SWORD, "flying_sword");
        registerEntry("sculkweavers_lantern_rightclick","item.weapontu.sculkweavers_lantern","mode.weapontu.sculkweavers_lantern_rightclick.desc",20*60*3, WeaponKind.SCULKWEAVERS_LANTERN, "sculkweavers_lantern", "sculkweaver_lantern");
        registerEntry("compassion_lotus_rightclick","item.weapontu.compassion_lotus","mode.weapontu.compassion_lotus_rightclick.desc",20*60*3, null, "compassion_lotus", "lotus");
        registerEntry("sacred_lotus_rightclick","item.weapontu.sacred_lotus","mode.weapontu.sacred_lotus_rightclick.desc",40, null, "sacred_lotus");
        registerEntry("aqua_staff","item.weapontu.aqua_staff","mode.weapontu.aqua_staff.desc", 3600, WeaponKind.AQUA_STAFF, "magic_staff", "gay_phep_nuoc");
        registerEntry("ice_castle_domain_rightclick","item.weapontu.ice_castle_domain","mode.weapontu.ice_castle_domain_rightclick.desc",20*60*3, null, "ice_castle_domain", "ice_domain", "icedomain");
        registerEntry("dolly_warden_rightclick", "item.weapontu.dolly_warden", "mode.weapontu.dolly_warden_rightclick.desc", 3600, WeaponKind.DOLLY_WARDEN, "dolly_warden", "dolly");
        registerEntry("chrono_rightclick","item.weapontu.chrono_sword","mode.weapontu.chrono_rightclick.desc",900, WeaponKind.CHRONO, "chrono");
        registerEntry("domain_rightclick","item.weapontu.domain_sword","mode.weapontu.domain_rightclick.desc",1200, WeaponKind.DOMAIN, "domain");
        registerEntry("erase_time_rightclick","item.weapontu.erase_time_clock","mode.weapontu.erase_time_rightclick.desc",200, WeaponKind.ERASE_TIME, "erase_time");
        registerEntry("shadow_clone_rightclick","item.weapontu.shadow_clone","mode.weapontu.shadow_clone_rightclick.desc",450, WeaponKind.SHADOW_CLONE, "shadow_clone");
        registerEntry("hypnosis_staff_rightclick","item.weapontu.hypnosis_staff","mode.weapontu.hypnosis_staff_rightclick.desc",100, WeaponKind.HYPNOSIS, "hypnosis", "hypnosis_staff");
        registerEntry("excalibur_rightclick","item.weapontu.excalibur","mode.weapontu.excalibur_rightclick.desc",900, WeaponKind.EXCALIBUR, "excalibur");
        registerEntry("blizzard_sword_rightclick","item.weapontu.blizzard_sword","mode.weapontu.blizzard_sword_rightclick.desc",500, WeaponKind.BLIZZARD, "blizzard", "blizzard_sword");
        registerEntry("explosion_sword_rightclick","item.weapontu.explosion_sword","mode.weapontu.explosion_sword_rightclick.desc",1200, WeaponKind.EXPLOSION, "explosion", "explosion_sword");
        registerEntry("florentilo_rightclick","item.weapontu.florentilo","mode.weapontu.florentilo_rightclick.desc",160, WeaponKind.FLORENTILO, "florentilo");
        registerEntry("wind_blade_rightclick","item.weapontu.wind_blade","mode.weapontu.wind_blade_rightclick.desc",300, WeaponKind.WIND, "wind", "wind_blade");
        registerEntry("kurumi_gun_rightclick","item.weapontu.kurumi_gun","mode.weapontu.kurumi_gun_rightclick.desc",20, WeaponKind.KURUMI, "kurumi", "kurumi_gun");
        registerEntry("sonic_crossbow_rightclick","item.weapontu.sonic_crossbow","mode.weapontu.sonic_crossbow_rightclick.desc",500, WeaponKind.SONIC, "sonic", "sonic_crossbow");
        registerEntry("wrath_chestplate","item.weapontu.wrath_chestplate","mode.weapontu.wrath_chestplate.desc", 20*60*2, WeaponKind.WRATH_BERSERK, "wrath_berserk");
        registerEntry("amethyst_leggings","item.weapontu.amethyst_leggings","mode.weapontu.amethyst_leggings.desc", 20*60*2, WeaponKind.AMETHYST_PHASE, "amethyst_phase");
        registerEntry("axolotl_boots","item.weapontu.axolotl_boots","mode.weapontu.axolotl_boots.desc", 6000, WeaponKind.AXOLOTL_BOOTS_ACTIVE, "axolotl_boots_active");
        registerEntry("axolot_helm","item.weapontu.axolot_helm","mode.weapontu.axolot_helm.desc", 6000, WeaponKind.AXOLOT_HELM_ACTIVE, "axolot_helm_active");
        registerEntry("poseidon_trident_rightclick", "item.weapontu.poseidon_trident", "mode.weapontu.poseidon_trident_rightclick.desc", 20*35, WeaponKind.POSEIDON_TRIDENT, "poseidon_trident");
        registerEntry("reaper_scythe_leftclick", "item.weapontu.reaper_scythe", "mode.weapontu.reaper_scythe_leftclick.desc", 900, WeaponKind.REAPER_SCYTHE, "reaper_scythe");
        // No aliases are given, so this mode resolves only through its canonical key
        // "wither_sickles".
        registerEntry("wither_sickles", "item.weapontu.wither_sickles", "mode.weapontu.wither_sickles.desc", 10, WeaponKind.WITHER_SICKLES);
        registerEntry("cloud_sword_rightclick", "item.weapontu.cloud_sword", "mode.weapontu.cloud_sword_rightclick.desc", 500, WeaponKind.CLOUD_SWORD, "cloud_sword");
        registerEntry("crimson_chainsword", "item.weapontu.crimson_chainsword", "mode.weapontu.crimson_chainsword.desc", 900, WeaponKind.CRIMSON_CHAINSWORD);
        registerEntry("dragon_katana_rightclick", "item.weapontu.dragon_katana", "mode.weapontu.dragon_katana_rightclick.desc", 240, WeaponKind.DRAGON_KATANA, "dragon_katana");
        registerEntry("mjolnir_rightclick", "item.weapontu.mjolnir", "mode.weapontu.mjolnir_rightclick.desc", 320, WeaponKind.MJOLNIR, "mjolnir");
        registerEntry("shadow_blade_rightclick", "item.weapontu.shadow_blade", "mode.weapontu.shadow_blade_rightclick.desc", 700, WeaponKind.SHADOW_BLADE, "shadow_blade");
        registerEntry("aiglos_rightclick", "item.weapontu.aiglos", "mode.weapontu.aiglos_rightclick.desc", 340, WeaponKind.AIGLOS, "aiglos");
        registerEntry("golem_hammer_rightclick", "item.weapontu.golem_hammer", "mode.weapontu.golem_hammer_rightclick.desc", 600, WeaponKind.GOLEM_HAMMER, "golem_hammer");
        registerEntry("artemis_bow_rightclick", "item.weapontu.artemis_bow", "mode.weapontu.artemis_bow_rightclick.desc", 240, WeaponKind.ARTEMIS_BOW, "artemis_bow");
        registerEntry("beehive_blaster_rightclick", "item.weapontu.beehive_blaster", "mode.weapontu.beehive_blaster_rightclick.desc", 680, WeaponKind.BEEHIVE_BLASTER, "beehive_blaster");
        registerEntry("fountain_of_youth_rightclick", "item.weapontu.fountain_of_youth", "mode.weapontu.fountain_of_youth_rightclick.desc", 20*1000, WeaponKind.FOUNTAIN_OF_YOUTH, "fountain_of_youth");
        registerEntry("ghastly_whistle_rightclick", "item.weapontu.ghastly_whistle", "mode.weapontu.ghastly_whistle_rightclick.desc", 600, WeaponKind.GHASTLY_WHISTLE, "ghastly_whistle");
        registerEntry("horn_of_winter_rightclick", "item.weapontu.horn_of_winter", "mode.weapontu.horn_of_winter_rightclick.desc", 600, WeaponKind.HORN_OF_WINTER, "horn_of_winter");
        registerEntry("lich_staff_rightclick", "item.weapontu.lich_staff", "mode.weapontu.lich_staff_rightclick.desc", 700, WeaponKind.LICH_STAFF, "lich_staff");
        registerEntry("ravager_horn_rightclick", "item.weapontu.ravager_horn", "mode.weapontu.ravager_horn_rightclick.desc", 600, WeaponKind.RAVAGER_HORN, "ravager_horn");
        registerEntry("ribbit_reel_rightclick", "item.weapontu.ribbit_reel", "mode.weapontu.ribbit_reel_rightclick.desc", 440, WeaponKind.RIBBIT_REEL, "ribbit_reel");
        registerEntry("corrupted_crossbow_rightclick", "item.weapontu.corrupted_crossbow", "mode.weapontu.corrupted_crossbow_rightclick.desc", 680, WeaponKind.CORRUPTED_CROSSBOW, "corrupted_crossbow");
        registerEntry("death_note_rightclick", "item.weapontu.death_note", "mode.weapontu.death_note_rightclick.desc", 6000, WeaponKind.DEATH_NOTE, "death_note");
        registerEntry("villager_wand_rightclick", "item.weapontu.villager_wand", "mode.weapontu.villager_wand_rightclick.desc", 20*60, WeaponKind.VILLAGER_WAND, "villager_wand");
        registerEntry("pufferfish_cannon_rightclick", "item.weapontu.pufferfish_cannon", "mode.weapontu.pufferfish_cannon_rightclick.desc", 500, WeaponKind.PUFFERFISH_CANNON, "pufferfish_cannon");
        registerEntry("harpoon_launcher_rightclick", "item.weapontu.harpoon_launcher", "mode.weapontu.harpoon_launcher_rightclick.desc", 440, WeaponKind.HARPOON_LAUNCHER, "harpoon_launcher");
        registerEntry("tempest_bow_rightclick", "item.weapontu.tempest_bow", "mode.weapontu.tempest_bow_rightclick.desc", 40*60, WeaponKind.TEMPEST_BOW, "tempest_bow");
        registerEntry("explosion_chestplate", "item.weapontu.explosion_chestplate", "mode.weapontu.explosion_chestplate.desc", 1600, WeaponKind.EXPLOSION_CHESTPLATE);
        registerEntry("freezing_chakram_rightclick", "item.weapontu.freezing_chakram", "mode.weapontu.freezing_chakram_rightclick.desc", 10, WeaponKind.FREEZING_CHAKRAM, "freezing_chakram");
        registerEntry("slasher_mask_rightclick", "item.weapontu.slasher_mask", "mode.weapontu.slasher_mask_rightclick.desc", 30*20, WeaponKind.SLASHER_MASK, "slasher_mask");
        registerEntry("elder_eye_of_possession", "item.weapontu.elder_eye_of_possession", "mode.weapontu.elder_eye_of_possession.desc", 75*20, WeaponKind.ELDER_EYE_OF_POSSESSION);
        registerEntry("cyclone_crossbow_rightclick", "item.weapontu.cyclone_crossbow", "mode.weapontu.cyclone_crossbow_rightclick.desc", 600, WeaponKind.CYCLONE_CROSSBOW, "cyclone_crossbow");
        registerEntry("dragon_breath_crossbow_rightclick", "item.weapontu.dragon_breath_crossbow", "mode.weapontu.dragon_breath_crossbow_rightclick.desc", 400, WeaponKind.DRAGON_BREATH_CROSSBOW, "dragon_breath_crossbow");
        registerEntry("warpick", "item.weapontu.warpick", "mode.weapontu.warpick.desc", 100, WeaponKind.WARPICK);

        // This has to run after every registerEntry call, because loadConfig drops any stored key
        // that is not already in REGISTRY. Because it runs during class initialization, the first
        // use of this class also reads the file through FabricLoader.
        loadConfig(); // load custom overrides
    }

    // ===== Đăng ký helpers =====
    private static void registerEntry(String key,
                                      String weaponTranslationKey,
                                      String modeDescTranslationKey,
                                      int defaultCooldownTicks,
                                      WeaponKind kind,
                                      String... aliases) {
        // Canonical keys are lowercased but not trimmed. Aliases are lowercased on the same terms,
        // so resolveKey's trimmed and lowercased input can match them.
        String lowerKey = key.toLowerCase(Locale.ROOT);
        WeaponModeEntry entry = new WeaponModeEntry(lowerKey, weaponTranslationKey, modeDescTranslationKey, defaultCooldownTicks, kind);
        REGISTRY.put(lowerKey, entry);
        // Mapping the canonical key to itself makes resolveKey idempotent. Resolving an already
        // resolved key gives it back unchanged, which getCooldownTicks relies on when it passes
        // its resolved key on to getEntry.
        ALIAS_MAP.put(lowerKey, lowerKey);
        for (String alias : aliases) {
            ALIAS_MAP.put(alias.toLowerCase(Locale.ROOT), lowerKey);
        }
    }

    // ===== Public API =====
    public static String resolveKey(String rawInput) {
        if (rawInput == null) return null;
        String normalized = rawInput.trim().toLowerCase(Locale.ROOT);
        return ALIAS_MAP.getOrDefault(normalized, normalized);
    }

    /**
     * Returns null for null input and for any input that is neither a canonical key nor an alias.
     */
    public static WeaponModeEntry getEntry(String rawKey) {
        String resolved = resolveKey(rawKey);
        return resolved != null ? REGISTRY.get(resolved) : null;
    }

    /**
     * These are read-only views over the live maps rather than snapshots. Entries and keys come
     * back in registration order, and the alias set also contains every canonical key.
     */
    public static Collection<WeaponModeEntry> getAllEntries() { return Collections.unmodifiableCollection(REGISTRY.values()); }
    public static Set<String> getAllKeys() { return Collections.unmodifiableSet(REGISTRY.keySet()); }
    public static Set<String> getAllRegisteredAndAliases() { return Collections.unmodifiableSet(ALIAS_MAP.keySet()); }

    /**
     * Lấy cooldown ticks (ưu tiên customized, fallback default, fallback tham số truyền).
     */
    public static int getCooldownTicks(String rawKey, int fallbackDefault) {
        String key = resolveKey(rawKey);
        if (key != null && CUSTOM_COOLDOWNS.containsKey(key)) return CUSTOM_COOLDOWNS.get(key);
        WeaponModeEntry entry = getEntry(key);
        if (entry != null) return entry.defaultCooldownTicks;
        return fallbackDefault;
    }

    /** Lấy cooldown theo WeaponKind (uỷ quyền registry). */
    public static int getCooldownTicks(WeaponKind kind) {
        // A null kind short-circuits to 0 without scanning the registry.
        if (kind == null) return 0;
        // Linear scan in registration order, so the first entry whose kind matches decides the
        // result. That entry's override wins over its default, and an override is found under its
        // canonical key.
        for (WeaponModeEntry e : REGISTRY.values()) {
            if (e.kind == kind) {
                if (CUSTOM_COOLDOWNS.containsKey(e.key)) return CUSTOM_COOLDOWNS.get(e.key);
                return e.defaultCooldownTicks;
            }
        }
        // Reached only when no registered entry carries this kind. The value then comes from the
        // kind itself, and overrides are ignored because there is no registry key to look them up
        // under.
        return kind.defaultCooldown;
    }

    /** Trả về cooldown theo giây. */
    public static double getCooldownSeconds(String rawKey) {
        // The fallback is the entry's own default, or 0 when the name is unknown. This makes an
        // unregistered name give 0.0 seconds. Otherwise the value is the override or default
        // divided by 20, so an override of 90 ticks gives 4.5.
        String key = resolveKey(rawKey);
        WeaponModeEntry entry = getEntry(key);
        int fallback = entry != null ? entry.defaultCooldownTicks : 0;
        return getCooldownTicks(rawKey, fallback) / 20.0;
    }

    /** Cooldown mặc định (không tính custom) theo giây. */
    public static double getDefaultCooldownSeconds(String rawKey) {
        // Ignores any override. An unknown name gives 0.0.
        WeaponModeEntry entry = getEntry(rawKey);
        return entry != null ? entry.getDefaultSeconds() : 0.0;
    }

    /** Set custom cooldown giây -> lưu và persist. */
    public static boolean setCooldownSeconds(String rawKey, double seconds) {
        // Unknown names return false without touching the map or the file.
        String key = resolveKey(rawKey);
        if (key == null || !REGISTRY.containsKey(key)) return false;
        // Converts to ticks with rounding. For example, 2.37 s is 47.4 ticks, which rounds to 47.
        // Negative results are clamped to 0, and NaN rounds to 0 as well. A successful call always
        // rewrites the whole file, and it still returns true when that write fails, because
        // saveConfig only logs the failure.
        int ticks = (int) Math.round(seconds * 20.0);
        if (ticks < 0) ticks = 0;
        CUSTOM_COOLDOWNS.put(key, ticks);
        saveConfig();
        return true;
    }

    /** Xóa custom cooldown của một vũ khí (trở về default). */
    public static boolean resetCooldown(String rawKey) {
        // The file is rewritten only when an override was actually removed. The result is true
        // when an override was removed or the key is registered, so a registered mode with no
        // override still returns true. An unknown name with no override returns false.
        String key = resolveKey(rawKey);
        if (key == null) return false;
        boolean removed = CUSTOM_COOLDOWNS.remove(key) != null;
        if (removed) saveConfig();
        return removed || REGISTRY.containsKey(key);
    }

    /** Reset toàn bộ custom cooldown. */
    public static void resetAll() {
        // Always saves, even when no overrides existed, so the file ends up holding an empty JSON
        // object.
        CUSTOM_COOLDOWNS.clear();
        saveConfig();
    }

    /**
     * True only when an override is stored under the resolved key. An override equal to the
     * default still counts.
     */
    public static boolean isCustomized(String rawKey) {
        String key = resolveKey(rawKey);
        return key != null && CUSTOM_COOLDOWNS.containsKey(key);
    }

    /** Trả về map chỉ chứa custom overrides. */
    public static Map<String, Integer> getAllCustomCooldowns() { return Collections.unmodifiableMap(CUSTOM_COOLDOWNS); }

    /** Thiết lập từ map (ghi đè toàn bộ). */
    public static void setCustomCooldownsFromMap(Map<String, Integer> map) {
        // Replaces rather than merges, so a mode absent from the argument loses its override. A
        // null map therefore clears every override and saves an empty file.
        CUSTOM_COOLDOWNS.clear();
        if (map != null) for (Map.Entry<String, Integer> e : map.entrySet()) {
            // Keys may be aliases, and unknown ones are dropped silently. If two input keys
            // resolve to the same mode, whichever the map iterates last wins. Negative values are
            // clamped to 0 here, unlike in loadConfig.
            String key = resolveKey(e.getKey());
            if (key != null && REGISTRY.containsKey(key)) CUSTOM_COOLDOWNS.put(key, Math.max(0, e.getValue()));
        }
        // Saves unconditionally, even when nothing valid was copied.
        saveConfig();
    }

    // ===== IO =====
    private static File getConfigFile() {
        // The file sits directly in Fabric's config directory and has a fixed name, so every save
        // overwrites the same file.
        Path configDir = FabricLoader.getInstance().getConfigDir();
        return configDir.resolve("weapontu_cooldowns.json").toFile();
    }

    /**
     * Public, so it can also reload the file at runtime. A missing file leaves the current
     * overrides untouched.
     */
    public static void loadConfig() {
        File file = getConfigFile();
        if (!file.exists()) return;
        try (FileReader reader = new FileReader(file)) {
            // The TypeToken supplies the generic type Map<String, Integer>, which Gson cannot
            // recover from a plain class literal.
            Type type = new TypeToken<Map<String, Integer>>(){}.getType();
            Map<String, Integer> loaded = GSON.fromJson(reader, type);
            // Gson returns null for an empty file, and in that case nothing is cleared. A parse
            // failure is thrown before the clear, so the existing overrides survive it as well.
            if (loaded != null) {
                CUSTOM_COOLDOWNS.clear();
                for (Map.Entry<String, Integer> e : loaded.entrySet()) {
                    // Stored keys go through resolveKey, so aliases in the file are accepted and
                    // unknown keys are skipped. Values are stored as read, without the 0 clamp
                    // used by the setters, and loading never writes the file back.
                    String resolved = resolveKey(e.getKey());
                    if (resolved != null && REGISTRY.containsKey(resolved)) CUSTOM_COOLDOWNS.put(resolved, e.getValue());
                }
                LOGGER.info("Loaded {} custom weapon cooldowns from config.", CUSTOM_COOLDOWNS.size());
            }
        } catch (Exception e) {
            // Only the exception message is logged. The caller gets no signal that loading failed.
            LOGGER.error("Failed to load weapontu_cooldowns.json: {}", e.getMessage());
        }
    }

    /**
     * Serializes the entire overrides map and replaces the file's previous contents. Every
     * mutating method in this class calls it directly.
     */
    public static void saveConfig() {
        File file = getConfigFile();
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(CUSTOM_COOLDOWNS, writer);
        } catch (Exception e) {
            // Failures are logged and swallowed, so the in-memory overrides stay in effect even
            // when they could not be saved.
            LOGGER.error("Failed to save weapontu_cooldowns.json: {}", e.getMessage());
        }
    }
}

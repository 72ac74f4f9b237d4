/*
 * Keeps a fixed catalogue of cosmetic skins for the mod's weapons and tracks, per player UUID,
 * which skins that player has unlocked. The catalogue is built once in the static initializer and
 * indexed by lowercase weapon id and skin id. applySkinToInventory restyles matching stacks by
 * setting or removing a component holding the skin's cmd number. hasUnlocked and unlockSkin read
 * and write the shared UNLOCKED_SKINS map, while save and load copy that map to and from
 * WeaponTuSavedData.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class SkinManager {
    /**
     * A cmd of 0 marks a weapon's default look: it is always unlocked, never picked at random, and
     * applying it removes the component instead of storing 0.
     */
    public record SkinEntry(String skinId, int cmd) {
        /**
         * Translation keys are built from the raw skinId, so "valentine_bow" reads
         * "skin.weapontu.valentine_bow.name"; case is not normalised here.
         */
        public class_2561 getDisplayName() {
            return class_2561.method_43471("skin.weapontu." + skinId + ".name");
        }
        public class_2561 getDescription() {
            return class_2561.method_43471("skin.weapontu." + skinId + ".desc");
        }
    }

    /**
     * Groups one item with its skins; the skin list is indexed only when the group is passed to
     * register.
     */
    public static class WeaponGroup {
        private final String weaponId;
        private final class_1792 item;
        private final List<SkinEntry> skins = new ArrayList<>();
        public WeaponGroup(String weaponId, class_1792 item) { this.weaponId = weaponId; this.item = item; }
        /**
         * Returns this so registerGroups can chain calls. Skins added after register are missing
         * from the lookup maps.
         */
        public WeaponGroup addSkin(String skinId, int cmd) { this.skins.add(new SkinEntry(skinId, cmd)); return this; }
        public String getWeaponId() { return weaponId; }
        public class_2561 getWeaponName() { return class_2561.method_43471(item.method_7876()); }
        public class_1792 getItem() { return item; }
        /**
         * Returns the live list, not a read-only view.
         */
        public List<SkinEntry> getSkins() { return skins; }
    }

    /**
     * Holds registration order and keeps every group, while the maps below keep only the last
     * entry for a repeated id.
     */
    private static final List<WeaponGroup> GROUPS = new ArrayList<>();
    private static final Map<String, WeaponGroup> GROUPS_BY_ID = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps registration order, so getRandomSkin and unlockAllSkins walk skins in
     * the order registerGroups lists them.
     */
    private static final Map<String, SkinEntry> SKINS_BY_ID = new LinkedHashMap<>();
    private static final Map<String, WeaponGroup> SKIN_TO_GROUP = new LinkedHashMap<>();
    /**
     * A single shared generator is used for every getRandomSkin call.
     */
    private static final Random RANDOM = new Random();

    // Persisted to world save via SavedData (see WeaponTuSavedData)
    private static final Map<UUID, Set<String>> UNLOCKED_SKINS = new ConcurrentHashMap<>();

    /**
     * Keys are lowercased with Locale.ROOT so lookups behave the same under any default locale. A
     * repeated skin id overwrites both its entry and its group mapping.
     */
    private static void register(WeaponGroup group) {
        GROUPS.add(group);
        GROUPS_BY_ID.put(group.getWeaponId().toLowerCase(Locale.ROOT), group);
        for (SkinEntry skin : group.getSkins()) {
            SKINS_BY_ID.put(skin.skinId().toLowerCase(Locale.ROOT), skin);
            SKIN_TO_GROUP.put(skin.skinId().toLowerCase(Locale.ROOT), group);
        }
    }

    /**
     * Item references from ModItems are read once, when this class initializes.
     */
    private static void registerGroups() {
        register(new WeaponGroup("artemis_bow", ModItems.ARTEMIS_BOW)
            .addSkin("artemis_default", 0).addSkin("valentine_bow", 1));
        register(new WeaponGroup("sonic_crossbow", ModItems.SONIC_CROSSBOW)
            .addSkin("sonic_default", 0).addSkin("breezy_crossbow", 1));
        register(new WeaponGroup("dragon_katana", ModItems.DRAGON_KATANA)
            .addSkin("katana_default", 0).addSkin("cthulhu_katana", 1).addSkin("dragonbreath_katana", 2));
        register(new WeaponGroup("mjolnir", ModItems.MJOLNIR)
            .addSkin("mjolnir_default", 0).addSkin("shattered_mjolnir", 1).addSkin("valentine_mjolnir", 2));
        register(new WeaponGroup("emerald_sword", ModItems.EMERALD_SWORD)
            .addSkin("emerald_default", 0).addSkin("valentine_emerald", 1));
        register(new WeaponGroup("cloud_sword", ModItems.CLOUD_SWORD)
            .addSkin("cloud_default", 0).addSkin("air_king_sword", 1));
        register(new WeaponGroup("chrono_sword", ModItems.CHRONO_SWORD)
            .addSkin("chrono_default", 0).addSkin("engineers_chrono", 1).addSkin("steaming_chrono", 2));
        register(new WeaponGroup("midas_sword", ModItems.MIDAS_SWORD)
            .addSkin("midas_default", 0).addSkin("ominous_midas", 1));
        register(new WeaponGroup("golem_hammer", ModItems.GOLEM_HAMMER)
            .addSkin("golem_default", 0).addSkin("resonant_hammer", 1));
        register(new WeaponGroup("magma_club", ModItems.MAGMA_CLUB)
            .addSkin("magma_default", 0).addSkin("inferno_club", 1));
        register(new WeaponGroup("reaper_scythe", ModItems.REAPER_SCYTHE)
            .addSkin("reaper_default", 0).addSkin("necromancer_scythe", 1));
        register(new WeaponGroup("shadow_blade", ModItems.SHADOW_BLADE)
            .addSkin("shadow_default", 0).addSkin("sculkripper_blade", 1));
        register(new WeaponGroup("soul_gauntlet", ModItems.SOUL_GAUNTLET)
            .addSkin("soul_default", 0).addSkin("alien_gauntlet", 1).addSkin("infinity_gauntlet", 2));
        register(new WeaponGroup("villager_wand", ModItems.VILLAGER_WAND)
            .addSkin("villager_default", 0).addSkin("bifrost_wand", 1));
        register(new WeaponGroup("lich_staff", ModItems.LICH_STAFF)
            .addSkin("lich_default", 0).addSkin("timeloss_staff", 1));
        register(new WeaponGroup("evoker_wand", ModItems.EVOKER_WAND)
            .addSkin("evoker_default", 0).addSkin("frostbite_wand", 1));
        register(new WeaponGroup("excalibur", ModItems.EXCALIBUR)
            .addSkin("excalibur_default", 0).addSkin("radiant_excalibur", 1));
        register(new WeaponGroup("beehive_blaster", ModItems.BEEHIVE_BLASTER)
            .addSkin("beehive_default", 0).addSkin("flower_power", 1));
        register(new WeaponGroup("shrink_ray", ModItems.SHRINK_RAY)
            .addSkin("shrink_default", 0).addSkin("void_singularity", 1));
        register(new WeaponGroup("corrupted_crossbow", ModItems.CORRUPTED_CROSSBOW)
            .addSkin("corrupted_default", 0).addSkin("trap_dismantling", 1));
        register(new WeaponGroup("death_note", ModItems.DEATH_NOTE)
            .addSkin("death_note_red", 0).addSkin("death_note_green", 1));
        register(new WeaponGroup("warpick", ModItems.WARPICK)
            .addSkin("warpick_default", 0).addSkin("talarian_pickaxe", 1).addSkin("victorian_pickaxe", 2));
        register(new WeaponGroup("wither_sickles", ModItems.WITHER_SICKLES)
            .addSkin("wither_sickle_default", 0).addSkin("gravedigger_sickle", 1));
        register(new WeaponGroup("poseidon_trident", ModItems.POSEIDON_TRIDENT)
            .addSkin("poseidon_default", 0).addSkin("guardian_trident", 1));
        register(new WeaponGroup("ribbit_reel", ModItems.RIBBIT_REEL)
            .addSkin("ribbit_default", 0).addSkin("scarecrow_reel", 1).addSkin("valentine_reel", 2));
        register(new WeaponGroup("aiglos", ModItems.AIGLOS)
            .addSkin("aiglos_default", 0).addSkin("serpentine_aiglos", 1));

        register(new WeaponGroup("pufferfish_cannon", ModItems.PUFFERFISH_CANNON)
            .addSkin("pufferfish_default", 0).addSkin("fishflop_cannon", 1));
        register(new WeaponGroup("crimson_chainsword", ModItems.CRIMSON_CHAINSWORD)
            .addSkin("crimson_default", 0).addSkin("zombie_chainsword", 1));
        register(new WeaponGroup("eagle_bow", ModItems.EAGLE_BOW)
            .addSkin("eagle_default", 0).addSkin("frosted_eagle", 1));
        register(new WeaponGroup("horn_of_winter", ModItems.HORN_OF_WINTER)
            .addSkin("horn_default", 0).addSkin("greyscaled_horn", 1));
        register(new WeaponGroup("sculkweavers_lantern", ModItems.SCULKWEAVERS_LANTERN)
            .addSkin("sculkweaver_default", 0).addSkin("jolly_lantern", 1));
        register(new WeaponGroup("armadillo_detonator", ModItems.ARMADILLO_DETONATOR)
            .addSkin("armadillo_default", 0).addSkin("infernal_detonator", 1));

        register(new WeaponGroup("ender_bow", ModItems.ENDER_BOW)
            .addSkin("ender_bow_default", 0).addSkin("pirates_helm_bow", 1));
        register(new WeaponGroup("phantom_longbow", ModItems.PHANTOM_LONGBOW)
            .addSkin("phantom_bow_default", 0).addSkin("vampire_longbow", 1));
        register(new WeaponGroup("guardian_cannon", ModItems.GUARDIAN_CANNON)
            .addSkin("guardian_cannon_default", 0).addSkin("light_up_cannon", 1));
        register(new WeaponGroup("harpoon_launcher", ModItems.HARPOON_LAUNCHER)
            .addSkin("harpoon_default", 0).addSkin("horn_harpoon", 1));
        register(new WeaponGroup("freezing_chakram", ModItems.FREEZING_CHAKRAM)
            .addSkin("chakram_default", 0).addSkin("starfall_chakram", 1));
        // cmd values are only compared with 0 and copied into the component, so a gap such as 3
        // here is stored unchanged.
        register(new WeaponGroup("magma_cannon", ModItems.MAGMA_CANNON)
            .addSkin("magma_cannon_default", 0).addSkin("gilded_cannon", 3));
        register(new WeaponGroup("dragonbreath", ModItems.DRAGONBREATH)
            .addSkin("dragonbreath_default", 0).addSkin("tricksters_dragon_sceptre", 1));
        register(new WeaponGroup("arachne_sceptre", ModItems.ARACHNE_SCEPTRE)
            .addSkin("arachne_default", 0).addSkin("undead_arachne", 1));
    }

    public static List<WeaponGroup> getAllGroups() { return Collections.unmodifiableList(GROUPS); }
    /**
     * All three lookups lowercase their argument the same way as register and return null for an
     * unknown id. A null argument throws before the map is reached.
     */
    public static WeaponGroup getGroup(String weaponId) { return GROUPS_BY_ID.get(weaponId.toLowerCase(Locale.ROOT)); }
    public static SkinEntry getSkin(String skinId) { return SKINS_BY_ID.get(skinId.toLowerCase(Locale.ROOT)); }
    public static WeaponGroup getGroupBySkin(String skinId) { return SKIN_TO_GROUP.get(skinId.toLowerCase(Locale.ROOT)); }

    /**
     * Each call builds a fresh list of every non-default skin across all groups. It picks
     * uniformly over skins, not groups. With the 46 non-default skins registered here,
     * dragon_katana's two variants together have a 2 in 46 chance.
     */
    public static SkinEntry getRandomSkin() {
        List<SkinEntry> nonDefault = new ArrayList<>();
        for (SkinEntry s : SKINS_BY_ID.values()) if (s.cmd() > 0) nonDefault.add(s);
        // Returns null only if no registered skin has a cmd above 0.
        if (nonDefault.isEmpty()) return null;
        return nonDefault.get(RANDOM.nextInt(nonDefault.size()));
    }

    /**
     * Does not check hasUnlocked itself. Every slot holding the group's item is changed, not just
     * the first one.
     */
    public static boolean applySkinToInventory(class_3222 player, WeaponGroup group, SkinEntry skin) {
        class_1661 inv = player.method_31548();
        boolean found = false;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(group.getItem())) {
                // A positive cmd replaces any existing value, while cmd 0 removes the component
                // and so restores the default model.
                if (skin.cmd() > 0) stack.method_57379(class_9334.field_49637, new class_9280(skin.cmd()));
                else stack.method_57381(class_9334.field_49637);
                found = true;
            }
        }
        // The player gets a message only when at least one stack matched, and the return value
        // tells the caller the same thing.
        if (found) {
            player.method_7353(class_2561.method_43469("message.weapontu.skin.applied", group.getWeaponName(), skin.getDisplayName()).method_27692(class_124.field_1060), false);
        }
        return found;
    }

    /**
     * Null player or id is never unlocked. The default check comes first, so defaults pass even
     * for non-operators.
     */
    public static boolean hasUnlocked(class_3222 player, String skinId) {
        if (player == null || skinId == null) return false;
        SkinEntry entry = getSkin(skinId);
        if (entry != null && entry.cmd() == 0) return true; // default always unlocked
        // This runs before the set lookup, so level-2 players pass even for ids that are not
        // registered.
        if (player.method_5687(2)) return true; // OPs unlock all
        Set<String> set = UNLOCKED_SKINS.get(player.method_5667());
        // Stored ids are lowercase, so any casing of the argument matches.
        return set != null && set.contains(skinId.toLowerCase(Locale.ROOT));
    }

    /**
     * Reads the player's server and UUID, then passes them to the overload below.
     */
    public static void unlockSkin(class_3222 player, String skinId) {
        if (player == null || skinId == null) return;
        unlockSkin(player.method_5682(), player.method_5667(), skinId);
    }

    // Uses the provided server (may be null) to mark the saved data dirty
    public static void unlockSkin(net.minecraft.server.MinecraftServer server, java.util.UUID playerUuid, String skinId) {
        // Does not check that the id is registered. Unlocking the same skin twice leaves the set
        // unchanged. The concurrent key set and computeIfAbsent let several threads create and
        // fill a player's set without losing adds.
        if (playerUuid == null || skinId == null) return;
        UNLOCKED_SKINS.computeIfAbsent(playerUuid, k -> ConcurrentHashMap.newKeySet()).add(skinId.toLowerCase(Locale.ROOT));
        // With a null server the unlock still lands in memory, but the saved data is not touched
        // here.
        if (server != null) WeaponTuSavedData.getServerState(server).method_80();
    }

    /** Unlocks every registered skin for a player at once. */
    public static void unlockAllSkins(class_3222 player) {
        if (player == null) return;
        // Defaults are stored too, even though hasUnlocked never needs them. Each of the 86
        // entries makes its own unlockSkin call and fetches the server state again.
        for (SkinEntry entry : SKINS_BY_ID.values()) {
            unlockSkin(player, entry.skinId());
        }
    }

    public static void save(net.minecraft.server.MinecraftServer server, WeaponTuSavedData savedData) {
        if (savedData == null) return;
        // Passes the live map itself. What setUnlockedSkins does with it decides whether later
        // unlocks are seen without another save.
        savedData.setUnlockedSkins(UNLOCKED_SKINS);
    }

    public static void load(net.minecraft.server.MinecraftServer server, WeaponTuSavedData savedData) {
        if (savedData == null) return;
        // Clearing first means any in-memory unlocks for players absent from the saved data are
        // dropped. A null savedData returns early and leaves the map as it is.
        UNLOCKED_SKINS.clear();
        for (Map.Entry<UUID, Set<String>> entry : savedData.getUnlockedSkins().entrySet()) {
            // Each set is rebuilt as a concurrent key set, so later unlockSkin calls can add to
            // it. Ids are copied without lowercasing, so they only match hasUnlocked if they were
            // already stored lowercase.
            Set<String> set = ConcurrentHashMap.newKeySet();
            set.addAll(entry.getValue());
            UNLOCKED_SKINS.put(entry.getKey(), set);
        }
    }

    static {
        // Static initializers run in textual order, so this block must stay after the collection
        // fields above. If it ran first, register would hit null maps.
        registerGroups();
    }
}

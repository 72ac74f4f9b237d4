/*
 * Runs kill-effect cosmetics on the server. Per-player unlocked and equipped effect types live in
 * static concurrent maps, are copied into WeaponTuSavedData by save, and are rebuilt wholesale by
 * load. A kill enters through onKill, which looks up the killer's equipped type, checks ownership,
 * snaps the victim's position to the ground and calls playKillEffect. That method spawns a clone
 * of the victim, dispatches on the type to a local play method or to a separate *Effect class, and
 * attaches the clone to any ActiveKillEffect records that were just appended. tick() must run once
 * per server tick: it advances every *Effect class, then counts up each record, runs its animator
 * and removes the display and clone when the record's lifetime ends.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1538;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Kill Effects (Hiệu ứng khi tiêu diệt kẻ thù).
 * 
 * Quản lý:
 * - Danh sách hiệu ứng có sẵn (KillEffectType)
 * - Mở khóa hiệu ứng cho từng người chơi
 * - Hiệu ứng đang trang bị (chọn 1 hiệu ứng tại một thời điểm)
 * - Kích hoạt hiệu ứng khi nạn nhân chết
 * - Lưu trữ (save/load) vào world data
 * 
 * Bản sao nạn nhân (CompanionEntity) tạm thời xuất hiện khi kích hoạt mỗi hiệu ứng.
 */
public final class KillEffectManager {

    /**
     * Các loại hiệu ứng khi tiêu diệt kẻ thù.
     */
    public enum KillEffectType {
        /**
         * Each constant carries a lowercase id, used by save, load and fromId, and a translation
         * key that is always "killeffect.weapontu." plus the id. Declaration order is the order of
         * values() and getAllEffectIds. A new constant needs a case in getItem, a switch
         * expression with no default that fails to compile without one. It also needs a branch in
         * playKillEffect's switch statement, which compiles without one and would then play
         * nothing for that type beyond spawning the clone.
         */
        TOMBSTONE_CRUSH("tombstone_crush", "killeffect.weapontu.tombstone_crush"),
        THUNDER_CLAP("thunder_clap", "killeffect.weapontu.thunder_clap"),
        HEARTS_EXPLOSION("hearts_explosion", "killeffect.weapontu.hearts_explosion"),
        SNAP_TO_DUST("snap_to_dust", "killeffect.weapontu.snap_to_dust"),
        COFFIN_CRUSHER("coffin_crusher", "killeffect.weapontu.coffin_crusher"),
        PISTON_CRUSH("piston_crush", "killeffect.weapontu.piston_crush"),
        MJOLNIRS_WRATH("mjolnirs_wrath", "killeffect.weapontu.mjolnirs_wrath"),
        SHIPWRECK_SLAM("shipwreck_slam", "killeffect.weapontu.shipwreck_slam"),
        TESLA_COILS("tesla_coils", "killeffect.weapontu.tesla_coils"),
        TRAIN_CRASH("train_crash", "killeffect.weapontu.train_crash"),
        TREASURE_CHOMP("treasure_chomp", "killeffect.weapontu.treasure_chomp"),
        ZOMBIE_DRAG("zombie_drag", "killeffect.weapontu.zombie_drag"),
        KRAKEN_ATTACK("kraken_attack", "killeffect.weapontu.kraken_attack"),
        HYDRAULIC_PRESS("hydraulic_press", "killeffect.weapontu.hydraulic_press"),
        BIFROST("bifrost", "killeffect.weapontu.bifrost"),
        PURPLE_STARS("purple_stars", "killeffect.weapontu.purple_stars"),
        FART("fart", "killeffect.weapontu.fart"),
        RAVENS("ravens", "killeffect.weapontu.ravens"),
        BRAIN("brain", "killeffect.weapontu.brain"),
        DESECRATED_CHAINS("desecrated_chains", "killeffect.weapontu.desecrated_chains"),
        FESTERFLIES("festerflies", "killeffect.weapontu.festerflies"),
        FLY_SWARM("fly_swarm", "killeffect.weapontu.fly_swarm"),
        GEARS("gears", "killeffect.weapontu.gears"),
        GOLDEN_SPIRALS("golden_spirals", "killeffect.weapontu.golden_spirals"),
        HEARTS("hearts", "killeffect.weapontu.hearts"),
        PARROT_PARTY("parrot_party", "killeffect.weapontu.parrot_party"),
        SPLASH("splash", "killeffect.weapontu.splash"),
        TRIPLE_TWISTER("triple_twister", "killeffect.weapontu.triple_twister"),
        WARDEN_REQUIEM("warden_requiem", "killeffect.weapontu.warden_requiem"),
        GALE_MAUL("gale_maul", "killeffect.weapontu.gale_maul"),
        WINEFRIEND("winefriend", "killeffect.weapontu.winefriend"),
        BAT_SWARM("bat_swarm", "killeffect.weapontu.bat_swarm"),
        EVENT_HORIZON("event_horizon", "killeffect.weapontu.event_horizon"),
        JACKS_HARVEST("jacks_harvest", "killeffect.weapontu.jacks_harvest"),
        SAKURA_FAREWELL("sakura_farewell", "killeffect.weapontu.sakura_farewell"),
        UFO_ABDUCTION("ufo_abduction", "killeffect.weapontu.ufo_abduction"),
        /**
         * The id "kingcrimson4" has no underscores, unlike the constant name. fromId reaches this
         * constant through its aliases "king_crimson", "kingcrimson" and "king_crimson_4", and
         * through the exact id in its final loop.
         */
        KING_CRIMSON_4("kingcrimson4", "killeffect.weapontu.kingcrimson4"),
        SOUL_REAPER("soul_reaper", "killeffect.weapontu.soul_reaper"),
        SANTAS_GIFT("santas_gift", "killeffect.weapontu.santas_gift"),
        HOLLOW_PURPLE("hollow_purple", "killeffect.weapontu.hollow_purple"),
        CANDY_POP("candy_pop", "killeffect.weapontu.candy_pop"),
        BUBBLE_DUCK("bubble_duck", "killeffect.weapontu.bubble_duck"),
        AXOLOTL_SPLASH("axolotl_splash", "killeffect.weapontu.axolotl_splash"),
        BUDDHA_RESURRECTION("buddha_resurrection", "killeffect.weapontu.buddha_resurrection"),
        MINI_WARDEN("mini_warden", "killeffect.weapontu.mini_warden"),
        LOVE_HUG("love_hug", "killeffect.weapontu.love_hug"),
        SABER_ALTER("saber_alter", "killeffect.weapontu.saber_alter"),
        DARK_SAKURA("dark_sakura", "killeffect.weapontu.dark_sakura"),
        REALITY_ZIPPER("reality_zipper", "killeffect.weapontu.reality_zipper"),
        TETRIS_CLEAR("tetris_clear", "killeffect.weapontu.tetris_clear"),
        SON_HA("son_ha", "killeffect.weapontu.son_ha"),
        OCEAN_FX("ocean_fx", "killeffect.weapontu.ocean_fx"),
        NETHER_FX("nether_fx", "killeffect.weapontu.nether_fx"),
        FINAL_VERDICT("final_verdict", "killeffect.weapontu.final_verdict"),
        VOID_DRAGON("void_dragon", "killeffect.weapontu.void_dragon"),
        DRAGONS_MAW("dragons_maw", "killeffect.weapontu.dragons_maw"),
        TWIN_BLADES("twin_blades", "killeffect.weapontu.twin_blades"),
        BLUE_ROSE_GARDEN("blue_rose_garden", "killeffect.weapontu.blue_rose_garden"),
        THE_RING("the_ring", "killeffect.weapontu.the_ring"),
        NUCLEAR_BOMB("nuclear_bomb", "killeffect.weapontu.nuclear_bomb"),
        THE_SIFT("the_sift", "killeffect.weapontu.the_sift");

        /**
         * This is the key that save writes and that fromId matches exactly in its final loop.
         * Renaming it means previously saved entries with the old string map to null and are
         * dropped by load, unless the old string is added as an alias in fromId.
         */
        private final String id;
        /**
         * Read only by getDisplayName. getDescription builds its own key from id, so changing this
         * field alone leaves the description key unchanged.
         */
        private final String translationKey;

        KillEffectType(String id, String translationKey) {
            this.id = id;
            this.translationKey = translationKey;
        }

        public String getId() {
            return id;
        }

        public class_2561 getDisplayName() {
            // The text is built from the stored key each time it is requested. onKill and
            // testKillEffect both pass it as the argument of a translatable message.
            return class_2561.method_43471(translationKey);
        }

        public class_2561 getDescription() {
            // The description key is derived from id rather than translationKey. For example,
            // SON_HA yields "killeffect.weapontu.son_ha.desc".
            return class_2561.method_43471("killeffect.weapontu." + id + ".desc");
        }

        /**
         * Lấy vật phẩm/Item tượng trưng của hiệu ứng kill effect này.
         */
        public class_1792 getItem() {
            // Each constant maps to one ModItems field, which must exist for the class to compile.
            // SANTAS_GIFT is the one case whose field name differs from the constant,
            // ModItems.SANTA_GIFT. Because there is no default branch, a missing case is a compile
            // error rather than a runtime null.
            return switch (this) {
                case TOMBSTONE_CRUSH -> ModItems.TOMBSTONE_CRUSH;
                case THUNDER_CLAP -> ModItems.THUNDER_CLAP;
                case HEARTS_EXPLOSION -> ModItems.HEARTS_EXPLOSION;
                case SNAP_TO_DUST -> ModItems.SNAP_TO_DUST;
                case COFFIN_CRUSHER -> ModItems.COFFIN_CRUSHER;
                case PISTON_CRUSH -> ModItems.PISTON_CRUSH;
                case MJOLNIRS_WRATH -> ModItems.MJOLNIRS_WRATH;
                case SHIPWRECK_SLAM -> ModItems.SHIPWRECK_SLAM;
                case TESLA_COILS -> ModItems.TESLA_COILS;
                case TRAIN_CRASH -> ModItems.TRAIN_CRASH;
                case TREASURE_CHOMP -> ModItems.TREASURE_CHOMP;
                case ZOMBIE_DRAG -> ModItems.ZOMBIE_DRAG;
                case KRAKEN_ATTACK -> ModItems.KRAKEN_ATTACK;
                case HYDRAULIC_PRESS -> ModItems.HYDRAULIC_PRESS;
                case BIFROST -> ModItems.BIFROST;
                case PURPLE_STARS -> ModItems.PURPLE_STARS;
                case FART -> ModItems.FART;
                case RAVENS -> ModItems.RAVENS;
                case BRAIN -> ModItems.BRAIN;
                case DESECRATED_CHAINS -> ModItems.DESECRATED_CHAINS;
                case FESTERFLIES -> ModItems.FESTERFLIES;
                case FLY_SWARM -> ModItems.FLY_SWARM;
                case GEARS -> ModItems.GEARS;
                case GOLDEN_SPIRALS -> ModItems.GOLDEN_SPIRALS;
                case HEARTS -> ModItems.HEARTS;
                case PARROT_PARTY -> ModItems.PARROT_PARTY;
                case SPLASH -> ModItems.SPLASH;
                case TRIPLE_TWISTER -> ModItems.TRIPLE_TWISTER;
                case WARDEN_REQUIEM -> ModItems.WARDEN_REQUIEM;
                case GALE_MAUL -> ModItems.GALE_MAUL;
                case WINEFRIEND -> ModItems.WINEFRIEND;
                case BAT_SWARM -> ModItems.BAT_SWARM;
                case EVENT_HORIZON -> ModItems.EVENT_HORIZON;
                case JACKS_HARVEST -> ModItems.JACKS_HARVEST;
                case SAKURA_FAREWELL -> ModItems.SAKURA_FAREWELL;
                case UFO_ABDUCTION -> ModItems.UFO_ABDUCTION;
                case KING_CRIMSON_4 -> ModItems.KING_CRIMSON_4;
                case SOUL_REAPER -> ModItems.SOUL_REAPER;
                case SANTAS_GIFT -> ModItems.SANTA_GIFT;
                case HOLLOW_PURPLE -> ModItems.HOLLOW_PURPLE;
                case CANDY_POP -> ModItems.CANDY_POP;
                case BUBBLE_DUCK -> ModItems.BUBBLE_DUCK;
                case AXOLOTL_SPLASH -> ModItems.AXOLOTL_SPLASH;
                case BUDDHA_RESURRECTION -> ModItems.BUDDHA_RESURRECTION;
                case MINI_WARDEN -> ModItems.MINI_WARDEN;
                case LOVE_HUG -> ModItems.LOVE_HUG;
                case SABER_ALTER -> ModItems.SABER_ALTER;
                case DARK_SAKURA -> ModItems.DARK_SAKURA;
                case REALITY_ZIPPER -> ModItems.REALITY_ZIPPER;
                case TETRIS_CLEAR -> ModItems.TETRIS_CLEAR;
                case SON_HA -> ModItems.SON_HA;
                case OCEAN_FX -> ModItems.OCEAN_FX;
                case NETHER_FX -> ModItems.NETHER_FX;
                case FINAL_VERDICT -> ModItems.FINAL_VERDICT;
                case VOID_DRAGON -> ModItems.VOID_DRAGON;
                case DRAGONS_MAW -> ModItems.DRAGONS_MAW;
                case TWIN_BLADES -> ModItems.TWIN_BLADES;
                case BLUE_ROSE_GARDEN -> ModItems.BLUE_ROSE_GARDEN;
                case THE_RING -> ModItems.THE_RING;
                case NUCLEAR_BOMB -> ModItems.NUCLEAR_BOMB;
                case THE_SIFT -> ModItems.THE_SIFT;
            };
        }

        /**
         * Resolves a stored or typed name to a constant, or returns null for null or unrecognised
         * input. The input is lowercased with Locale.ROOT, so the result does not depend on the
         * server's default locale, and then trimmed. It is tested against hand-written alias
         * groups first, and the exact id loop only runs if no alias matches. For example, "  Nuke
         * " becomes "nuke" and returns NUCLEAR_BOMB.
         */
        public static KillEffectType fromId(String id) {
            if (id == null) {
                return null;
            }
            String clean = id.toLowerCase(Locale.ROOT).trim();
            // Alias groups are checked in this fixed order, so an alias placed in two groups would
            // resolve to the earlier one. The groups include transliterated non-English names, so
            // any of these strings found in saved data also restore the right type on load.
            if (clean.equals("the_sift") || clean.equals("thesift") || clean.equals("sift") ||
                clean.equals("sift_fx") || clean.equals("siftfx")) {
                return THE_SIFT;
            }
            if (clean.equals("nuclear_bomb") || clean.equals("nuclear") || clean.equals("nuke") ||
                clean.equals("bom_hat_nhan")) {
                return NUCLEAR_BOMB;
            }
            // The bare alias "ring" resolves here. No effect's id is "ring", so this alias never
            // hides an exact id.
            if (clean.equals("the_ring") || clean.equals("thering") || clean.equals("ring") ||
                clean.equals("sadako") || clean.equals("the_ring_fx") || clean.equals("oan_hon_sadako") ||
                clean.equals("chiec_nhan")) {
                return THE_RING;
            }
            if (clean.equals("blue_rose_garden") || clean.equals("bluerosegarden") ||
                clean.equals("blue_rose") || clean.equals("bluerose") || clean.equals("vuon_hong_bang") ||
                clean.equals("vuonhongbang") || clean.equals("vuon_hong_bang_xanh")) {
                return BLUE_ROSE_GARDEN;
            }
            if (clean.equals("twin_blades") || clean.equals("twinblades") || clean.equals("song_kiem") ||
                clean.equals("songkiem") || clean.equals("song_kiem_thap_luc_tram")) {
                return TWIN_BLADES;
            }
            if (clean.equals("dragons_maw") || clean.equals("dragonsmaw") || clean.equals("dragon_maw") ||
                clean.equals("ham_rong") || clean.equals("hamrong")) {
                return DRAGONS_MAW;
            }
            // "dragon_void" resolves to VOID_DRAGON, while the separate group just above handles
            // "dragon_maw" for DRAGONS_MAW. Each string appears in only one group, so their
            // relative order does not matter.
            if (clean.equals("void_dragon") || clean.equals("voiddragon") || clean.equals("dragon_void") ||
                clean.equals("hu_khong_long_hon") || clean.equals("hukhonglonghon")) {
                return VOID_DRAGON;
            }
            if (clean.equals("final_verdict") || clean.equals("verdict") || clean.equals("phan_quyet") ||
                clean.equals("phanquyet")) {
                return FINAL_VERDICT;
            }
            // "king_crimson_4" is listed as an alias because the constant's real id is
            // "kingcrimson4". Both spellings therefore resolve to KING_CRIMSON_4.
            if (clean.equals("king_crimson") || clean.equals("kingcrimson") || clean.equals("king_crimson_4")) {
                return KING_CRIMSON_4;
            }
            if (clean.equals("soul_reaper") || clean.equals("soulreaper") || clean.equals("soul_reaper_fx") ||
                clean.equals("reaper") || clean.equals("thu_hon")) {
                return SOUL_REAPER;
            }
            if (clean.equals("santas_gift") || clean.equals("santa_gift") || clean.equals("santagift") ||
                clean.equals("santa")) {
                return SANTAS_GIFT;
            }
            // The bare alias "purple" resolves to HOLLOW_PURPLE, not PURPLE_STARS. PURPLE_STARS is
            // still reachable through its exact id "purple_stars" in the final loop.
            if (clean.equals("hollow_purple") || clean.equals("hollowpurple") || clean.equals("purple")) {
                return HOLLOW_PURPLE;
            }
            if (clean.equals("candy_pop") || clean.equals("candypop") || clean.equals("cute")) {
                return CANDY_POP;
            }
            if (clean.equals("bubble_duck") || clean.equals("bubbleduck") || clean.equals("duck")) {
                return BUBBLE_DUCK;
            }
            if (clean.equals("axolotl_splash") || clean.equals("axolotlsplash") || clean.equals("axolotl")) {
                return AXOLOTL_SPLASH;
            }
            if (clean.equals("buddha_resurrection") || clean.equals("buddha") ||
                clean.equals("resurrection") || clean.equals("phat_quang")) {
                return BUDDHA_RESURRECTION;
            }
            // "warden_cute" belongs to MINI_WARDEN. WARDEN_REQUIEM has no alias group and is found
            // only by its exact id "warden_requiem".
            if (clean.equals("mini_warden") || clean.equals("miniwarden") || clean.equals("warden_cute")) {
                return MINI_WARDEN;
            }
            if (clean.equals("love_hug") || clean.equals("lovehug") || clean.equals("teddy") || clean.equals("hug")) {
                return LOVE_HUG;
            }
            if (clean.equals("saber_alter") || clean.equals("saberalter") || clean.equals("saber") ||
                clean.equals("excalibur_morgan_effect")) {
                return SABER_ALTER;
            }
            if (clean.equals("dark_sakura") || clean.equals("darksakura") || clean.equals("sakura_alter") ||
                clean.equals("black_shadow")) {
                return DARK_SAKURA;
            }
            if (clean.equals("reality_zipper") || clean.equals("realityzipper") || clean.equals("zipper") ||
                clean.equals("rift")) {
                return REALITY_ZIPPER;
            }
            if (clean.equals("tetris_clear") || clean.equals("tetrisclear") || clean.equals("tetris")) {
                return TETRIS_CLEAR;
            }
            // SON_HA accepts its id "son_ha", the joined "sonha", and two longer transliterated
            // forms. Any of these found in saved data restores SON_HA on load.
            if (clean.equals("son_ha") || clean.equals("sonha") || clean.equals("song_nui_nuoc_nam") ||
                clean.equals("songnuinuocnam") || clean.equals("sonhatrend")) {
                return SON_HA;
            }
            if (clean.equals("ocean_fx") || clean.equals("oceanfx") || clean.equals("ocean") ||
                clean.equals("dai_duong") || clean.equals("daiduong")) {
                return OCEAN_FX;
            }
            if (clean.equals("nether_fx") || clean.equals("netherfx") || clean.equals("nether") ||
                clean.equals("dia_nguc") || clean.equals("dianguc")) {
                return NETHER_FX;
            }
            // This fallback covers every constant, including those with aliases, by exact match
            // against the normalised id. Constants without an alias group, such as HEARTS or
            // TOMBSTONE_CRUSH, are found only here. For example, "HEARTS" becomes "hearts" and
            // returns HEARTS.
            for (KillEffectType type : values()) {
                if (type.id.equals(clean)) {
                    return type;
                }
            }
            // Unrecognised strings yield null. load relies on this to skip ids it can no longer
            // map instead of throwing.
            return null;
        }
    }

    /**
     * Describes one effect driven by tick(): the display whose liveness can end it, the world and
     * ground position used by its animator and cleanup, a lifetime in ticks, and a one-element int
     * array as the counter. The array is needed because record components are final. tick()
     * increments tickCounter[0] in place, and playKillEffect reuses the same array when it
     * rebuilds a record to add the clone, so the count survives. The animator receives the record
     * and the already-incremented tick. victimClone, when non-null, is cleared by tick() at
     * expiry.
     */
    private record ActiveKillEffect(class_8113.class_8122 display, class_3218 world, class_243 targetPos, int maxTicks, int[] tickCounter, KillEffectType type, BiConsumer<ActiveKillEffect, Integer> animator, class_1297 victimClone) {
        /**
         * Shorthand for effects without an animator or a clone. The missing components are set to
         * null, and tick() tests both for null before using them.
         */
        public ActiveKillEffect(class_8113.class_8122 display, class_3218 world, class_243 targetPos, int maxTicks, int[] tickCounter, KillEffectType type) {
            this(display, world, targetPos, maxTicks, tickCounter, type, null, null);
        }
        public ActiveKillEffect(class_8113.class_8122 display, class_3218 world, class_243 targetPos, int maxTicks, int[] tickCounter, KillEffectType type, BiConsumer<ActiveKillEffect, Integer> animator) {
            this(display, world, targetPos, maxTicks, tickCounter, type, animator, null);
        }
    }

    // Các hiệu ứng đang hoạt động trong world
    private static final List<ActiveKillEffect> ACTIVE_EFFECTS = new CopyOnWriteArrayList<>();

    // Lưu trữ người chơi đã mở khóa: UUID -> Tập hợp KillEffectType
    private static final Map<UUID, Set<KillEffectType>> UNLOCKED_EFFECTS = new ConcurrentHashMap<>();
    // Lưu trữ hiệu ứng đang trang bị: UUID -> KillEffectType
    private static final Map<UUID, KillEffectType> EQUIPPED_EFFECTS = new ConcurrentHashMap<>();

    /**
     * All state is static, so one set of maps and one ACTIVE_EFFECTS list serve every world; each
     * record carries its own world.
     */
    private KillEffectManager() {}

    /**
     * Ids come out in enum declaration order because LinkedHashSet keeps insertion order. The set
     * is rebuilt on every call and wrapped read-only, so callers cannot alter it.
     */
    public static Set<String> getAllEffectIds() {
        Set<String> set = new LinkedHashSet<>();
        for (KillEffectType t : KillEffectType.values()) {
            set.add(t.getId());
        }
        return Collections.unmodifiableSet(set);
    }

    // ==================== Cổng dữ liệu (API) ====================

    public static boolean hasUnlocked(class_3222 player, KillEffectType type) {
        // A null player or null type reads as locked. A player for whom method_5687(2) holds is
        // reported as owning every type, whatever UNLOCKED_EFFECTS contains. Everyone else needs
        // the type in their stored set, and a player with no entry at all owns nothing.
        if ((player == null) || (type == null)) {
            return false;
        }
        if (player.method_5687(2)) {
            return true; // Quản trị viên (OPs) mở khóa tất cả cosmetics
        }
        Set<KillEffectType> set = UNLOCKED_EFFECTS.get(player.method_5667());
        return (set != null) && set.contains(type);
    }

    /**
     * The method_5687(2) bypass applies only when server is non-null and the UUID resolves to a
     * player through method_3760().method_14602. With a null server, or for a player not found
     * that way, only the stored set counts. The same UUID can therefore get different answers
     * depending on whether that lookup finds the player.
     */
    public static boolean hasUnlocked(MinecraftServer server, UUID uuid, KillEffectType type) {
        if ((uuid == null) || (type == null)) {
            return false;
        }
        if (server != null) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if ((player != null) && player.method_5687(2)) {
                return true; // Quản trị viên (OPs) mở khóa tất cả cosmetics
            }
        }
        Set<KillEffectType> set = UNLOCKED_EFFECTS.get(uuid);
        return (set != null) && set.contains(type);
    }

    /**
     * In the method_5687(2) case this returns EnumSet.allOf, a fresh set not backed by
     * UNLOCKED_EFFECTS. Otherwise it returns an unmodifiable view over the live stored set. Later
     * unlocks therefore appear in a set the caller still holds, and writing through the view
     * throws UnsupportedOperationException.
     */
    public static Set<KillEffectType> getUnlockedEffects(class_3222 player) {
        if (player == null) {
            return Collections.emptySet();
        }
        if (player.method_5687(2)) {
            return EnumSet.allOf(KillEffectType.class);
        }
        Set<KillEffectType> set = UNLOCKED_EFFECTS.get(player.method_5667());
        return (set != null) ? Collections.unmodifiableSet(set) : Collections.emptySet();
    }

    public static void unlockEffect(class_3222 player, KillEffectType type) {
        if ((player == null) || (type == null)) {
            return;
        }
        // Delegates using the server from method_5682, so the method_80 call on the saved data
        // also runs whenever that server is non-null.
        unlockEffect(player.method_5682(), player.method_5667(), type);
    }

    public static void unlockEffect(MinecraftServer server, UUID playerUuid, KillEffectType type) {
        if ((playerUuid == null) || (type == null)) {
            return;
        }
        // computeIfAbsent creates the per-player set on the first unlock. The set comes from
        // ConcurrentHashMap.newKeySet, so adds from different threads need no external lock.
        // Unlocking a type already present leaves the set unchanged but still reaches the
        // method_80 call below.
        UNLOCKED_EFFECTS.computeIfAbsent(playerUuid, k -> ConcurrentHashMap.newKeySet()).add(type);
        if (server != null) {
            // Runs after the in-memory change, so the saved-data object is touched once the new
            // state exists. With a null server the unlock lives only in UNLOCKED_EFFECTS until
            // save next copies it.
            WeaponTuSavedData.getServerState(server).method_80();
        }
    }

    /**
     * Returns null when nothing is equipped. ConcurrentHashMap rejects null keys, so a null UUID
     * throws NullPointerException here, unlike the guarded setters below.
     */
    public static KillEffectType getEquippedEffect(UUID playerUuid) {
        return EQUIPPED_EFFECTS.get(playerUuid);
    }

    /**
     * A null type unequips, because ConcurrentHashMap cannot store null values. Neither branch
     * checks hasUnlocked or touches WeaponTuSavedData. onKill re-checks ownership before playing
     * anything, and the equipped choice reaches saved data only when save next runs.
     */
    public static void setEquippedEffect(UUID playerUuid, KillEffectType type) {
        if (playerUuid == null) {
            return;
        }
        if (type != null) {
            EQUIPPED_EFFECTS.put(playerUuid, type);
        } else {
            EQUIPPED_EFFECTS.remove(playerUuid);
        }
    }

    /**
     * Same outcome as setEquippedEffect with a null type. A null UUID is ignored instead of
     * reaching the map.
     */
    public static void unequipEffect(UUID playerUuid) {
        if (playerUuid != null) {
            EQUIPPED_EFFECTS.remove(playerUuid);
        }
    }

    // ==================== Lưu trữ vòng đời (Persistence) ====================

    public static void save(MinecraftServer server, WeaponTuSavedData savedData) {
        // A null savedData is ignored. Both maps are rebuilt from scratch as plain HashMaps of id
        // strings and handed over whole, so the saved data receives copies of the ids rather than
        // the live concurrent sets.
        if (savedData == null) {
            return;
        }

        // Every player entry is written, including one whose set exists but is empty. Enum values
        // are stored by getId, so the saved form depends only on the id strings.
        Map<UUID, Set<String>> unlockedMap = new HashMap<>();
        for (Map.Entry<UUID, Set<KillEffectType>> entry : UNLOCKED_EFFECTS.entrySet()) {
            Set<String> set = new HashSet<>();
            for (KillEffectType t : entry.getValue()) {
                set.add(t.getId());
            }
            unlockedMap.put(entry.getKey(), set);
        }
        // Passes the complete map in a single call. Whatever savedData held for unlocks before is
        // superseded by this snapshot of UNLOCKED_EFFECTS.
        savedData.setUnlockedKillEffects(unlockedMap);

        Map<UUID, String> equippedMap = new HashMap<>();
        for (Map.Entry<UUID, KillEffectType> entry : EQUIPPED_EFFECTS.entrySet()) {
            if (entry.getValue() != null) {
                equippedMap.put(entry.getKey(), entry.getValue().getId());
            }
        }
        // Equipped types are written as one id string per player. Players with nothing equipped
        // have no key in the map.
        savedData.setEquippedKillEffects(equippedMap);
    }

    public static void load(MinecraftServer server, WeaponTuSavedData savedData) {
        if (savedData == null) {
            return;
        }

        // Clearing first makes the in-memory maps mirror the saved data exactly. Any player absent
        // from savedData loses unlocks granted since the last save.
        UNLOCKED_EFFECTS.clear();
        for (Map.Entry<UUID, Set<String>> entry : savedData.getUnlockedKillEffects().entrySet()) {
            Set<KillEffectType> set = ConcurrentHashMap.newKeySet();
            for (String id : entry.getValue()) {
                // Ids pass through fromId, so aliases and differences in case or surrounding
                // spaces in stored data are accepted. Ids that map to nothing are skipped
                // silently. A player whose ids are all unknown still gets an entry, holding an
                // empty set.
                KillEffectType t = KillEffectType.fromId(id);
                if (t != null) {
                    set.add(t);
                }
            }
            UNLOCKED_EFFECTS.put(entry.getKey(), set);
        }

        EQUIPPED_EFFECTS.clear();
        for (Map.Entry<UUID, String> entry : savedData.getEquippedKillEffects().entrySet()) {
            // Equipped types use the same mapping. An unknown id leaves that player with nothing
            // equipped instead of failing the load.
            KillEffectType t = KillEffectType.fromId(entry.getValue());
            if (t != null) {
                EQUIPPED_EFFECTS.put(entry.getKey(), t);
            }
        }
    }

    // ==================== Logic kích hoạt (Activation) ====================

    /**
     * Tạo bản sao CompanionEntity của nạn nhân tại vị trí mặt đất,
     * sao chép skin và trang bị của nạn nhân.
     */
    public static CompanionEntity spawnVictimClone(class_3218 world, class_243 groundPos, class_1309 victim) {
        // Returns null when there is no victim or when any step throws. Every caller must accept a
        // null clone: playKillEffect passes it on as-is, and the effect code tests it before use.
        if (victim == null) {
            return null;
        }
        try {
            // All configuration happens before method_8649 adds the entity. The clone enters the
            // world already at groundPos with the victim's yaw and pitch 0, with its flags set,
            // equipped and tagged.
            CompanionEntity dummy = new CompanionEntity(ModEntities.COMPANION, world);
            float yaw = victim.method_36454();
            dummy.method_5808(groundPos.field_1352, groundPos.field_1351, groundPos.field_1350, yaw, 0.0f);
            dummy.method_5880(false);
            dummy.method_5977(true);
            dummy.method_5684(true);
            dummy.method_5875(true);
            dummy.method_5803(true);
            // Marks the clone with a fixed tag string. Tags added through method_5780 are the ones
            // method_5752 returns, as the kraken animator shows with its own side tags.
            dummy.method_5780("killeffect_victim_clone");
            
            // Sao chép skin nếu là người chơi
            if (victim instanceof class_3222 sp) {
                // Player victims give the clone their own UUID as skin. Six stacks are carried
                // over through method_7972: four slots read with method_6118, plus the stacks from
                // method_6047 and method_6079.
                dummy.setSkinUuid(sp.method_5667());
                dummy.method_5673(class_1304.field_6169, sp.method_6118(class_1304.field_6169).method_7972());
                dummy.method_5673(class_1304.field_6174, sp.method_6118(class_1304.field_6174).method_7972());
                dummy.method_5673(class_1304.field_6172, sp.method_6118(class_1304.field_6172).method_7972());
                dummy.method_5673(class_1304.field_6166, sp.method_6118(class_1304.field_6166).method_7972());
                dummy.method_5673(class_1304.field_6173, sp.method_6047().method_7972());
                dummy.method_5673(class_1304.field_6171, sp.method_6079().method_7972());
            } else if (victim instanceof CompanionEntity bot) {
                // Sao chép skin của BOT
                dummy.setSkinUuid(bot.getSkinUuid().orElse(bot.method_5667()));
                dummy.method_5673(class_1304.field_6169, bot.method_6118(class_1304.field_6169).method_7972());
                dummy.method_5673(class_1304.field_6174, bot.method_6118(class_1304.field_6174).method_7972());
                dummy.method_5673(class_1304.field_6172, bot.method_6118(class_1304.field_6172).method_7972());
                dummy.method_5673(class_1304.field_6166, bot.method_6118(class_1304.field_6166).method_7972());
                dummy.method_5673(class_1304.field_6173, bot.method_6047().method_7972());
                dummy.method_5673(class_1304.field_6171, bot.method_6079().method_7972());
            } else {
                // Any other living victim has every class_1304 value carried over slot by slot
                // through method_6118 and method_7972.
                for (class_1304 slot : class_1304.values()) {
                    dummy.method_5673(slot, victim.method_6118(slot).method_7972());
                }
            }
            world.method_8649(dummy);
            return dummy;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hạ tọa độ Y xuống mặt trên của khối rắn đầu tiên trong phạm vi 2 khối bên dưới (nếu có).
     */
    public static class_243 adjustGroundPos(class_3218 world, class_243 pos) {
        // Null world or null position returns the input untouched, so a null pos stays null.
        if (world == null || pos == null) {
            return pos;
        }
        // Starting 0.2 above pos means a point just under a block boundary is treated as being in
        // the block above. For example, y = 69.85 starts in block 70, not block 69.
        class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
        // Tests the start block and up to two blocks below it, stopping at the first whose state
        // passes method_26206 against class_2350.field_11036. For example, a victim at y = 70.0
        // starts in block 70; if that block fails and block 69 passes, the result is y = 70.0 with
        // x and z unchanged.
        for (int i = 0; i <= 2; i++) {
            class_2338 p = start.method_10087(i);
            // The loop stops once it would read below method_31607, the lowest height this world
            // reports. Positions near the bottom of the world therefore test fewer than three
            // blocks.
            if (p.method_10264() < world.method_31607()) {
                break;
            }
            class_2680 s = world.method_8320(p);
            if (s.method_26206(world, p, class_2350.field_11036)) {
                // Returns the top face of the qualifying block, its y plus 1. For example, a
                // falling victim at y = 72.4 starts in block 72; if blocks 72 and 71 fail and
                // block 70 passes, the effect lands at 71.0.
                return new class_243(pos.field_1352, p.method_10264() + 1.0, pos.field_1350);
            }
        }
        // If no block qualifies within reach, the original position is returned, so an effect over
        // a deep drop plays where the victim actually was.
        return pos;
    }

    /**
     * Kích hoạt tự động hiệu ứng người chơi đang trang bị khi họ tiêu diệt một mục tiêu.
     *
     * @param killer Đối tượng người chơi tiêu diệt
     * @param victim Mục tiêu bị tiêu diệt (có thể là quái vật, thú thưởng, hoặc bot người chơi)
     * @param world  Server world
     */
    public static void onKill(class_3222 killer, class_1309 victim, class_3218 world) {
        // Nothing happens when any argument is null or nothing is equipped. It also does nothing
        // when the equipped type fails hasUnlocked, which can occur because setEquippedEffect and
        // load never check ownership.
        if ((killer == null) || (victim == null) || (world == null)) {
            return;
        }

        KillEffectType type = getEquippedEffect(killer.method_5667());
        if (type == null) {
            return; // Không có hiệu ứng nào được trang bị
        }

        // Xác minh quyền sở hữu
        if (!hasUnlocked(killer, type)) {
            return;
        }

        // Phát hiệu ứng tại vị trí của nạn nhân
        class_243 groundPos = adjustGroundPos(world, victim.method_19538());
        // The killer is passed on because TWIN_BLADES and THE_SIFT take it. The victim only drives
        // the clone.
        playKillEffect(world, groundPos, type, victim, killer);

        // Gửi thông báo kích hoạt ở Action Bar
        killer.method_7353(class_2561.method_43469("message.weapontu.killeffect.triggered", type.getDisplayName().method_27661().method_27694(s -> s.method_10977(class_124.field_1076).method_10982(true))), true);
    }

    /**
     * Phát hiệu ứng kill tại vị trí cho trước, không có nạn nhân và người tiêu diệt.
     */
    public static void playKillEffect(class_3218 world, class_243 groundPos, KillEffectType type) {
        // With no victim, spawnVictimClone returns null and no clone appears. With no killer,
        // THE_SIFT gets yaw 0 and TWIN_BLADES gets null.
        playKillEffect(world, groundPos, type, null, null);
    }

    public static void playKillEffect(class_3218 world, class_243 groundPos, KillEffectType type, class_1309 victim) {
        // A victim without a killer: the clone is spawned. THE_SIFT takes the clone's method_36454
        // value as its yaw, and TWIN_BLADES receives a null killer.
        playKillEffect(world, groundPos, type, victim, null);
    }

    public static void playKillEffect(class_3218 world, class_243 groundPos, KillEffectType type, class_1309 victim, class_1309 killer) {
        // A null type falls back to TOMBSTONE_CRUSH rather than playing nothing.
        if (type == null) {
            type = KillEffectType.TOMBSTONE_CRUSH;
        }

        // Snapping here covers callers such as testKillEffect that pass raw positions. For a
        // position onKill already snapped, the pass starts in the block whose top it sits on and
        // normally finds the same block again.
        groundPos = adjustGroundPos(world, groundPos);

        // Spawned before dispatch so the play methods can animate and remove the clone. It is null
        // when victim is null or creation failed.
        CompanionEntity clone = spawnVictimClone(world, groundPos, victim);
        // The size is taken before dispatch so that only the records this call appends are touched
        // below. This relies on nothing else appending to ACTIVE_EFFECTS between here and the
        // attach loop.
        int activeEffectsCountBefore = ACTIVE_EFFECTS.size();

        // Local effects that take no clone, such as TOMBSTONE_CRUSH or SPLASH, get it only through
        // the attach loop below. TESLA_COILS, TREASURE_CHOMP, KRAKEN_ATTACK, BIFROST and every
        // *Effect class receive it directly.
        switch (type) {
            case TOMBSTONE_CRUSH -> playTombstoneCrush(world, groundPos);
            case THUNDER_CLAP -> playThunderClap(world, groundPos);
            case HEARTS_EXPLOSION -> playHeartsExplosion(world, groundPos);
            case SNAP_TO_DUST -> playSnapToDust(world, groundPos);
            case COFFIN_CRUSHER -> playCoffinCrusher(world, groundPos);
            case PISTON_CRUSH -> playPistonCrush(world, groundPos);
            case MJOLNIRS_WRATH -> playMjolnirsWrath(world, groundPos);
            case SHIPWRECK_SLAM -> playShipwreckSlam(world, groundPos);
            case TESLA_COILS -> playTeslaCoils(world, groundPos, clone);
            case TRAIN_CRASH -> playTrainCrash(world, groundPos);
            case TREASURE_CHOMP -> playTreasureChomp(world, groundPos, clone);
            case ZOMBIE_DRAG -> playZombieDrag(world, groundPos);
            case KRAKEN_ATTACK -> playKrakenAttack(world, groundPos, clone);
            case HYDRAULIC_PRESS -> playHydraulicPress(world, groundPos);
            case BIFROST -> playBifrost(world, groundPos, clone);
            case PURPLE_STARS -> playPurpleStars(world, groundPos);
            case FART -> playFart(world, groundPos);
            case RAVENS -> playRavens(world, groundPos);
            case BRAIN -> playBrain(world, groundPos);
            case DESECRATED_CHAINS -> playDesecratedChains(world, groundPos);
            case FESTERFLIES -> playFesterflies(world, groundPos);
            case FLY_SWARM -> playFlySwarm(world, groundPos);
            case GEARS -> playGears(world, groundPos);
            case GOLDEN_SPIRALS -> playGoldenSpirals(world, groundPos);
            case HEARTS -> playHearts(world, groundPos);
            case PARROT_PARTY -> playParrotParty(world, groundPos);
            case SPLASH -> playSplash(world, groundPos);
            case TRIPLE_TWISTER -> TripleTwisterEffect.play(world, groundPos, clone);
            case WARDEN_REQUIEM -> WardenRequiemEffect.play(world, groundPos, clone);
            case GALE_MAUL -> GaleMaulEffect.play(world, groundPos, clone);
            case WINEFRIEND -> WinefriendEffect.play(world, groundPos, clone);
            case BAT_SWARM -> BatSwarmEffect.play(world, groundPos, clone);
            case EVENT_HORIZON -> EventHorizonEffect.play(world, groundPos, clone);
            case JACKS_HARVEST -> JacksHarvestEffect.play(world, groundPos, clone);
            case SAKURA_FAREWELL -> SakuraFarewellEffect.play(world, groundPos, clone);
            case UFO_ABDUCTION -> UfoAbductionEffect.play(world, groundPos, clone);
            case KING_CRIMSON_4 -> KingCrimson4Effect.play(world, groundPos, clone);
            case SOUL_REAPER -> SoulReaperEffect.play(world, groundPos, clone);
            case SANTAS_GIFT -> SantaGiftEffect.play(world, groundPos, clone);
            case HOLLOW_PURPLE -> HollowPurpleEffect.play(world, groundPos, clone);
            case CANDY_POP -> CandyPopEffect.play(world, groundPos, clone);
            case BUBBLE_DUCK -> BubbleDuckEffect.play(world, groundPos, clone);
            case AXOLOTL_SPLASH -> AxolotlSplashEffect.play(world, groundPos, clone);
            case BUDDHA_RESURRECTION -> BuddhaResurrectionEffect.play(world, groundPos, clone);
            case MINI_WARDEN -> MiniWardenEffect.play(world, groundPos, clone);
            case LOVE_HUG -> LoveHugEffect.play(world, groundPos, clone);
            case SABER_ALTER -> SaberAlterEffect.play(world, groundPos, clone);
            case DARK_SAKURA -> DarkSakuraEffect.play(world, groundPos, clone);
            case REALITY_ZIPPER -> ZipperRiftEffect.play(world, groundPos, clone);
            case TETRIS_CLEAR -> TetrisClearEffect.play(world, groundPos, clone);
            case SON_HA -> SonHaEffect.play(world, groundPos, clone);
            case OCEAN_FX -> OceanEffect.play(world, groundPos, clone);
            case NETHER_FX -> NetherEffect.play(world, groundPos, clone);
            case FINAL_VERDICT -> FinalVerdictEffect.play(world, groundPos, clone);
            case VOID_DRAGON -> VoidDragonEffect.play(world, groundPos, clone);
            case DRAGONS_MAW -> DragonsMawEffect.play(world, groundPos, clone);
            // The only dispatch that also hands over the killer, which is null when called through
            // the shorter overloads.
            case TWIN_BLADES -> TwinBladesEffect.play(world, groundPos, clone, killer);
            case BLUE_ROSE_GARDEN -> BlueRoseGardenEffect.play(world, groundPos, clone);
            case THE_RING -> TheRingEffect.play(world, groundPos, clone);
            case NUCLEAR_BOMB -> NuclearBombEffect.play(world, groundPos, clone);
            // THE_SIFT gets a yaw value: the killer's method_36454 when there is a killer,
            // otherwise the clone's, otherwise 0.0f. A call with neither victim nor killer
            // therefore uses 0.
            case THE_SIFT -> TheSiftEffect.play(world, groundPos, clone, (killer != null) ? killer.method_36454() : (clone != null ? clone.method_36454() : 0.0f));
        }

        // Gắn bản sao nạn nhân vào các ActiveKillEffect mới tạo chưa có bản sao, để được dọn dẹp cùng hiệu ứng
        if (clone != null && ACTIVE_EFFECTS.size() > activeEffectsCountBefore) {
            for (int i = activeEffectsCountBefore; i < ACTIVE_EFFECTS.size(); i++) {
                ActiveKillEffect effect = ACTIVE_EFFECTS.get(i);
                if (effect.victimClone == null) {
                    ACTIVE_EFFECTS.set(i, new ActiveKillEffect(effect.display, effect.world, effect.targetPos, effect.maxTicks, effect.tickCounter, effect.type, effect.animator, clone));
                }
            }
        }
    }

    // ==================== Triển khai hiệu ứng ====================

    public static void playTombstoneCrush(class_3218 world, class_243 groundPos) {
        // Static pattern shared by the non-animated effects. A display of class_1299.field_42456
        // holds the effect's item and is placed just above the ground. Its class_4590 transform
        // has translation as the first vector and scale as the third, here 2.0 on every axis. It
        // is tagged and spawned, three sounds play at its block position, and particle bursts
        // follow.
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.TOMBSTONE_CRUSH));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.0f, 2.0f, 2.0f), null));
        display.method_5780("killeffect_tombstone");
        world.method_8649(display);

        // Sounds are keyed to display.method_24515, the display's block position. field_15152 goes
        // through comp_349 before it is passed, unlike the other sound fields here.
        world.method_8396(null, display.method_24515(), class_3417.field_14833, class_3419.field_15248, 1.5f, 0.7f);
        world.method_8396(null, display.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.2f, 1.1f);
        world.method_8396(null, display.method_24515(), class_3417.field_14792, class_3419.field_15248, 0.8f, 1.6f);

        // The first burst wraps the default state of class_2246.field_10445 in class_2388. The
        // three bursts of 50, 25 and 20 are spread around the ground point.
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10445.method_9564()), groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 50, 1.2, 0.5, 1.2, 0.25);
        world.method_14199(class_2398.field_11237, groundPos.field_1352, groundPos.field_1351 + 0.3, groundPos.field_1350, 25, 1.0, 0.3, 1.0, 0.08);
        world.method_14199(class_2398.field_22246, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 20, 0.8, 0.5, 0.8, 0.05);

        // 80-tick lifetime, 4 seconds at 20 ticks per second. With no animator the display stays
        // where it was put until tick() ends the record. playKillEffect then attaches the clone,
        // if any, to this record.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 80, new int[]{0}, KillEffectType.TOMBSTONE_CRUSH));
    }

    /**
     * A bolt of class_1299.field_6112 spawns at the ground point before the display. method_5883
     * may return null, in which case only the display, sounds and particles play.
     * method_29498(true) is set on the bolt before it is added.
     */
    public static void playThunderClap(class_3218 world, class_243 groundPos) {
        class_1538 bolt = class_1299.field_6112.method_5883(world);
        if (bolt != null) {
            bolt.method_24203(groundPos.field_1352, groundPos.field_1351, groundPos.field_1350);
            bolt.method_29498(true);
            world.method_8649(bolt);
        }

        // The display floats 1.2 above the ground at 2.5x scale. It also gets method_48847 with
        // field_42409, which the ground-level displays such as TOMBSTONE_CRUSH do not set.
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.THUNDER_CLAP));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.5f, 2.5f, 2.5f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_thunder");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_14865, class_3419.field_15248, 1.8f, 0.85f);
        world.method_8396(null, display.method_24515(), class_3417.field_14956, class_3419.field_15248, 1.5f, 1.2f);
        world.method_8396(null, display.method_24515(), class_3417.field_14896.comp_349(), class_3419.field_15248, 1.2f, 1.0f);

        world.method_14199(class_2398.field_29644, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 80, 1.5, 1.0, 1.5, 0.3);
        world.method_14199(class_2398.field_17909, groundPos.field_1352, groundPos.field_1351 + 1.5, groundPos.field_1350, 2, 0.2, 0.2, 0.2, 0.0);
        world.method_14199(class_2398.field_11207, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 30, 0.8, 1.2, 0.8, 0.15);

        // 60 ticks, 3 seconds, the shortest lifetime among the static displays.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 60, new int[]{0}, KillEffectType.THUNDER_CLAP));
    }

    public static void playHeartsExplosion(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.HEARTS_EXPLOSION));
        // Raised 1.2 like THUNDER_CLAP and given the same method_48847 setting, at 2.0 scale.
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.0f, 2.0f, 2.0f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_hearts");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_15188, class_3419.field_15248, 1.5f, 1.0f);
        world.method_8396(null, display.method_24515(), class_3417.field_14800, class_3419.field_15248, 1.5f, 1.2f);
        world.method_8396(null, display.method_24515(), class_3417.field_14709, class_3419.field_15248, 1.0f, 1.4f);

        world.method_14199(class_2398.field_11201, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 65, 1.2, 1.0, 1.2, 0.2);
        world.method_14199(class_2398.field_11248, groundPos.field_1352, groundPos.field_1351 + 1.5, groundPos.field_1350, 40, 0.8, 0.8, 0.8, 0.15);
        world.method_14199(class_2398.field_43379, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 35, 1.0, 0.8, 1.0, 0.05);

        // 70 ticks, 3.5 seconds. Any clone stays beside the display for that whole time, because
        // nothing in this method removes it.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.HEARTS_EXPLOSION));
    }

    public static void playSnapToDust(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.SNAP_TO_DUST));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_snap");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_23117.comp_349(), class_3419.field_15248, 1.6f, 0.85f);
        world.method_8396(null, display.method_24515(), class_3417.field_38830, class_3419.field_15248, 0.8f, 1.5f);
        world.method_8396(null, display.method_24515(), class_3417.field_19198, class_3419.field_15248, 1.2f, 0.9f);

        // The largest burst of the static effects, 150 particles, spread up to 1.5 on Y around a
        // point 1 above the ground.
        world.method_14199(class_2398.field_22247, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 150, 1.2, 1.5, 1.2, 0.1);
        world.method_14199(class_2398.field_17430, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 30, 0.8, 1.0, 0.8, 0.05);
        world.method_14199(class_2398.field_11216, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 40, 1.0, 1.0, 1.0, 0.08);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 60, new int[]{0}, KillEffectType.SNAP_TO_DUST));
    }

    public static void playCoffinCrusher(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.COFFIN_CRUSHER));
        // Placed at ground level and not given method_48847, like TOMBSTONE_CRUSH, PISTON_CRUSH
        // and HYDRAULIC_PRESS.
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(1.8f, 1.8f, 1.8f), null));
        display.method_5780("killeffect_coffin");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_17265, class_3419.field_15248, 1.8f, 0.55f);
        world.method_8396(null, display.method_24515(), class_3417.field_14823, class_3419.field_15248, 1.5f, 0.8f);
        world.method_8396(null, display.method_24515(), class_3417.field_15136, class_3419.field_15248, 0.7f, 1.3f);

        world.method_14199(class_2398.field_38002, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 50, 1.0, 1.0, 1.0, 0.12);
        world.method_14199(class_2398.field_23114, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 30, 0.8, 0.8, 0.8, 0.08);
        world.method_14199(class_2398.field_11233, groundPos.field_1352, groundPos.field_1351 + 0.3, groundPos.field_1350, 35, 1.2, 0.4, 1.2, 0.05);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 80, new int[]{0}, KillEffectType.COFFIN_CRUSHER));
    }

    public static void playPistonCrush(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.PISTON_CRUSH));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.5f, 2.5f, 2.5f), null));
        display.method_5780("killeffect_piston");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_15134, class_3419.field_15248, 2.0f, 0.6f);
        world.method_8396(null, display.method_24515(), class_3417.field_14833, class_3419.field_15248, 1.6f, 1.2f);
        world.method_8396(null, display.method_24515(), class_3417.field_14649, class_3419.field_15248, 1.4f, 0.8f);

        world.method_14199(class_2398.field_11205, groundPos.field_1352, groundPos.field_1351 + 0.6, groundPos.field_1350, 60, 1.0, 0.5, 1.0, 0.3);
        world.method_14199(class_2398.field_17430, groundPos.field_1352, groundPos.field_1351 + 0.3, groundPos.field_1350, 30, 0.8, 0.3, 0.8, 0.08);
        // Uses the default state of class_2246.field_10085 for its block burst, in the same way
        // TOMBSTONE_CRUSH uses field_10445.
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10085.method_9564()), groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 40, 0.8, 0.4, 0.8, 0.2);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.PISTON_CRUSH));
    }

    /**
     * The same conditional bolt as THUNDER_CLAP, but the display sits only 0.2 above the ground at
     * 2.5x scale.
     */
    public static void playMjolnirsWrath(class_3218 world, class_243 groundPos) {
        class_1538 bolt = class_1299.field_6112.method_5883(world);
        if (bolt != null) {
            bolt.method_24203(groundPos.field_1352, groundPos.field_1351, groundPos.field_1350);
            bolt.method_29498(true);
            world.method_8649(bolt);
        }

        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.MJOLNIRS_WRATH));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.2, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.5f, 2.5f, 2.5f), null));
        display.method_5780("killeffect_mjolnir");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_14896.comp_349(), class_3419.field_15248, 2.0f, 0.9f);
        world.method_8396(null, display.method_24515(), class_3417.field_14956, class_3419.field_15248, 1.8f, 1.1f);
        world.method_8396(null, display.method_24515(), class_3417.field_14559, class_3419.field_15248, 1.5f, 0.7f);

        world.method_14199(class_2398.field_29644, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 90, 1.5, 1.0, 1.5, 0.35);
        world.method_14199(class_2398.field_17909, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 2, 0.1, 0.1, 0.1, 0.0);
        world.method_14199(class_2398.field_11236, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 3, 0.5, 0.5, 0.5, 0.1);

        // 70 ticks. As with the other effects that take no clone argument, the clone is cleared
        // only when this record expires.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.MJOLNIRS_WRATH));
    }

    public static void playShipwreckSlam(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.SHIPWRECK_SLAM));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.2, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), null));
        display.method_5780("killeffect_shipwreck");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_14737, class_3419.field_15248, 2.0f, 0.8f);
        world.method_8396(null, display.method_24515(), class_3417.field_15215, class_3419.field_15248, 1.6f, 0.7f);
        world.method_8396(null, display.method_24515(), class_3417.field_15171, class_3419.field_15248, 1.5f, 1.0f);

        world.method_14199(class_2398.field_11202, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 100, 1.5, 0.8, 1.5, 0.3);
        world.method_14199(class_2398.field_11241, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 50, 1.2, 0.6, 1.2, 0.15);
        // The block burst uses the default state of class_2246.field_10161, with 45 particles.
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10161.method_9564()), groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 45, 1.0, 0.5, 1.0, 0.2);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 80, new int[]{0}, KillEffectType.SHIPWRECK_SLAM));
    }

    /**
     * Plays without a clone. Every clone access in the animator is null-checked, so the effect
     * runs the same apart from those parts.
     */
    public static void playTeslaCoils(class_3218 world, class_243 groundPos) {
        playTeslaCoils(world, groundPos, null);
    }

    public static void playTeslaCoils(class_3218 world, class_243 groundPos, CompanionEntity victimClone) {
        // The display never moves. All motion comes from the helix of particles and the bolt at
        // tick 20.
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.TESLA_COILS));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.0f, 2.0f, 2.0f), null));
        display.method_5780("killeffect_tesla");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_14703, class_3419.field_15248, 2.0f, 1.4f);
        world.method_8396(null, display.method_24515(), class_3417.field_46934, class_3419.field_15248, 1.8f, 0.9f);

        // Hoạt ảnh xoắn ốc điện và cú sét
        BiConsumer<ActiveKillEffect, Integer> teslaAnimator = (effect, tick) -> {
            // Quỹ đạo xoắn ốc điện quấn quanh đài phóng liên tục trong 35 tick (1.75 giây)
            if (tick <= 35) {
                // Fifteen heights from dy 0 to 21 in steps of 1.5; 22.0 itself is never reached.
                // Each height has two points on opposite sides of a circle of radius 0.95. The
                // angle grows 0.4 rad per tick and 0.5 rad per 1.5 blocks of height, so the double
                // helix turns as ticks pass. For example, tick 10 at dy 3 gives 5.5 rad.
                for (double dy = 0; dy <= 22.0; dy += 1.5) {
                    double angle = (tick * 0.4) + (dy * 0.5);
                    double r = 0.95;
                    double px1 = groundPos.field_1352 + Math.cos(angle) * r;
                    double pz1 = groundPos.field_1350 + Math.sin(angle) * r;
                    double px2 = groundPos.field_1352 - Math.cos(angle) * r;
                    double pz2 = groundPos.field_1350 - Math.sin(angle) * r;

                    // For each tick up to 35 these two calls run 30 times with count 2, which is
                    // 60 particles per tick before the even-tick extras.
                    world.method_14199(class_2398.field_29644, px1, groundPos.field_1351 + dy, pz1, 2, 0.05, 0.05, 0.05, 0.02);
                    world.method_14199(class_2398.field_29644, px2, groundPos.field_1351 + dy, pz2, 2, 0.05, 0.05, 0.05, 0.02);

                    // Phóng điện tĩnh điện dọc xoắn ốc mỗi 2 tick
                    if (tick % 2 == 0) {
                        // On even ticks each height also gets a centre particle and one offset by
                        // (method_43058() − 0.5) × 1.6 on x and z. A draw of 0.75 gives +0.4
                        // blocks.
                        world.method_14199(class_2398.field_11207, groundPos.field_1352, groundPos.field_1351 + dy, groundPos.field_1350, 1, 0.2, 0.1, 0.2, 0.01);
                        world.method_14199(class_2398.field_28479,
                            groundPos.field_1352 + (world.field_9229.method_43058() - 0.5) * 1.6,
                            groundPos.field_1351 + dy,
                            groundPos.field_1350 + (world.field_9229.method_43058() - 0.5) * 1.6,
                            1, 0.05, 0.05, 0.05, 0.01);
                    }
                }
                
                // Xác ảo bị giật điện mỗi 4 tick
                if (victimClone != null && victimClone.method_5805() && tick % 4 == 0) {
                    // Every fourth tick while tick ≤ 35 and the clone still passes method_5805,
                    // method_8421 is called on it with the byte 2 and 8 particles appear 1 block
                    // above its feet. Once tick 20 removes the clone, it fails method_5805 and
                    // this stops.
                    world.method_8421(victimClone, (byte) 2);
                    world.method_14199(class_2398.field_29644, victimClone.method_23317(), victimClone.method_23318() + 1.0, victimClone.method_23321(), 8, 0.3, 0.5, 0.3, 0.1);
                }
            }

            // Giai đoạn 3: Cú đánh sét hủy diệt (tick 20)
            if (tick == 20) {
                // The only bolt of this effect spawns 20 ticks, 1 second, after registration.
                // Sounds, particles and removal of the clone follow. The helix keeps running to
                // tick 35 and the display remains until tick 70.
                class_1538 bolt = class_1299.field_6112.method_5883(world);
                if (bolt != null) {
                    bolt.method_24203(groundPos.field_1352, groundPos.field_1351, groundPos.field_1350);
                    bolt.method_29498(true);
                    world.method_8649(bolt);
                }

                world.method_8396(null, display.method_24515(), class_3417.field_14896.comp_349(), class_3419.field_15248, 2.5f, 1.2f);
                world.method_8396(null, display.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.2f, 1.5f);

                world.method_14199(class_2398.field_17909, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
                world.method_14199(class_2398.field_11236, groundPos.field_1352, groundPos.field_1351 + 0.3, groundPos.field_1350, 2, 0.3, 0.2, 0.3, 0.05);
                world.method_14199(class_2398.field_29644, groundPos.field_1352, groundPos.field_1351 + 0.3, groundPos.field_1350, 35, 0.5, 0.2, 0.5, 0.2);

                if (victimClone != null && victimClone.method_5805()) {
                    world.method_14199(class_2398.field_23114, victimClone.method_23317(), victimClone.method_23318() + 0.8, victimClone.method_23321(), 25, 0.3, 0.6, 0.3, 0.08);
                    world.method_14199(class_2398.field_11237, victimClone.method_23317(), victimClone.method_23318() + 0.8, victimClone.method_23321(), 15, 0.3, 0.5, 0.3, 0.05);
                    
                    // Xóa ngay xác ảo
                    victimClone.method_31472();
                }
            }
        };

        // Passing the clone here makes playKillEffect's attach loop skip this record. This
        // animator never checks the display, but if the display is removed before tick 20, tick()
        // ends the record and clears the clone itself.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.TESLA_COILS, teslaAnimator, victimClone));
    }

    public static void playTrainCrash(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.TRAIN_CRASH));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.2, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.5f, 2.5f, 2.5f), null));
        display.method_5780("killeffect_train");
        world.method_8649(display);

        // Same static pattern as TOMBSTONE_CRUSH, with the display 0.2 up at 2.5x scale and a
        // 75-tick lifetime.
        world.method_8396(null, display.method_24515(), class_3417.field_14784, class_3419.field_15248, 2.0f, 0.7f);
        world.method_8396(null, display.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.6f, 0.9f);
        world.method_8396(null, display.method_24515(), class_3417.field_17265, class_3419.field_15248, 1.5f, 1.4f);

        world.method_14199(class_2398.field_17431, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 60, 1.2, 1.0, 1.2, 0.1);
        world.method_14199(class_2398.field_11240, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 40, 1.0, 0.5, 1.0, 0.15);
        world.method_14199(class_2398.field_11237, groundPos.field_1352, groundPos.field_1351 + 0.6, groundPos.field_1350, 35, 1.0, 0.6, 1.0, 0.08);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 75, new int[]{0}, KillEffectType.TRAIN_CRASH));
    }

    /**
     * Plays without a clone. The bite at tick 20 then skips its clone block.
     */
    public static void playTreasureChomp(class_3218 world, class_243 groundPos) {
        playTreasureChomp(world, groundPos, null);
    }

    public static void playTreasureChomp(class_3218 world, class_243 groundPos, CompanionEntity victimClone) {
        // Base and lid share this translation offset, the same scale and the same entity position.
        // A rotation about X is therefore the only difference between them.
        Vector3f offset = new Vector3f(0.0f, 0.0f, -0.55f);
        Vector3f scale = new Vector3f(1.4f, 1.4f, 1.4f);

        // 1. Thân rương cố định
        class_8113.class_8122 baseDisplay = new class_8113.class_8122(class_1299.field_42456, world);
        baseDisplay.method_48897(new class_1799(ModItems.TREASURE_CHOMP_BASE));
        // Both displays sit 1.15 above the ground. The z offset of −0.55 moves both models off the
        // entity position along that axis.
        baseDisplay.method_5814(groundPos.field_1352, groundPos.field_1351 + 1.15, groundPos.field_1350);
        baseDisplay.method_48849(new class_4590(offset, new Quaternionf(), scale, null));
        baseDisplay.method_5780("killeffect_treasure_base");
        world.method_8649(baseDisplay);

        // 2. Nắp của Rương, ban đầu mở -65 độ
        class_8113.class_8122 lidDisplay = new class_8113.class_8122(class_1299.field_42456, world);
        lidDisplay.method_48897(new class_1799(ModItems.TREASURE_CHOMP_LID));
        lidDisplay.method_5814(groundPos.field_1352, groundPos.field_1351 + 1.15, groundPos.field_1350);
        // −65 degrees about X is the open pose that the animator closes to 0.
        Quaternionf initialOpen = new Quaternionf().rotationX((float) Math.toRadians(-65.0));
        lidDisplay.method_48849(new class_4590(offset, initialOpen, scale, null));
        lidDisplay.method_5780("killeffect_treasure_lid");
        world.method_8649(lidDisplay);

        world.method_8396(null, baseDisplay.method_24515(), class_3417.field_14982, class_3419.field_15248, 2.0f, 0.9f);
        world.method_8396(null, baseDisplay.method_24515(), class_3417.field_14627, class_3419.field_15248, 1.6f, 1.1f);

        world.method_14199(class_2398.field_11220, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 35, 0.5, 0.5, 0.5, 0.2);
        world.method_14199(class_2398.field_11211, groundPos.field_1352, groundPos.field_1351 + 0.6, groundPos.field_1350, 20, 0.5, 0.5, 0.5, 0.1);

        BiConsumer<ActiveKillEffect, Integer> chompAnimator = (effect, tick) -> {
            // Both displays must still pass method_5805. If either is gone, that tick's whole
            // sequence is skipped, including the bite and clone removal at tick 20.
            if (!baseDisplay.method_5805() || !lidDisplay.method_5805()) return;
            
            // Ticks 1 to 14 only emit 4 particles on each even tick, 7 bursts in all.
            if (tick <= 14) {
                // Chờ 14 tick, phát hạt mỗi 2 tick
                if (tick % 2 == 0) {
                    world.method_14199(class_2398.field_11220, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 4, 0.3, 0.3, 0.3, 0.1);
                }
            } else if (tick <= 20) {
                // Đóng nắp dứt khoát trong 6 tick
                float progress = (tick - 14) / 6.0f; // 0.0 → 1.0
                // Ticks 15 to 20 close the lid linearly over 6 ticks. Tick 17 gives progress 0.5
                // and −32.5 degrees; tick 20 gives 1.0 and 0 degrees.
                float currentAngle = -65.0f * (1.0f - progress);
                Quaternionf snapRot = new Quaternionf().rotationX((float) Math.toRadians(currentAngle));
                lidDisplay.method_48849(new class_4590(offset, snapRot, scale, null));
            }

            // Cú ngoạm nhai chớp mạnh mẽ ở tick 20
            if (tick == 20) {
                // Tick 20 sets the closed pose explicitly, the same 0 degrees the ramp reaches. It
                // then plays four sounds and the burst, and removes the clone if it is still
                // present.
                Quaternionf closedRot = new Quaternionf().rotationX(0.0f);
                lidDisplay.method_48849(new class_4590(offset, closedRot, scale, null));

                world.method_8396(null, baseDisplay.method_24515(), class_3417.field_14823, class_3419.field_15248, 2.5f, 0.7f);
                world.method_8396(null, baseDisplay.method_24515(), class_3417.field_20614, class_3419.field_15248, 2.2f, 0.85f);
                world.method_8396(null, baseDisplay.method_24515(), class_3417.field_14649, class_3419.field_15248, 1.8f, 0.8f);
                world.method_8396(null, baseDisplay.method_24515(), class_3417.field_15016, class_3419.field_15248, 2.0f, 0.9f);

                world.method_14199(class_2398.field_11205, groundPos.field_1352, groundPos.field_1351 + 0.7, groundPos.field_1350, 40, 0.6, 0.4, 0.6, 0.25);
                world.method_14199(class_2398.field_11209, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 8, 0.4, 0.4, 0.4, 0.1);
                
                // Sau khi Chomp cắn xác ảo, xóa CompanionEntity ảo
                if (victimClone != null && victimClone.method_5805()) {
                    world.method_14199(class_2398.field_11203, victimClone.method_23317(), victimClone.method_23318() + 0.8, victimClone.method_23321(), 20, 0.3, 0.5, 0.3, 0.05);
                    victimClone.method_31472();
                }
            }

            // Sau 12 tick nghỉ (tick 32)
            if (tick == 32) {
                // Tick 32, twelve ticks after the bite, adds one sound and 25 particles. Nothing
                // further happens until the lifetime ends.
                world.method_8396(null, baseDisplay.method_24515(), class_3417.field_19149, class_3419.field_15248, 2.0f, 1.0f);
                world.method_14199(class_2398.field_11246, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 25, 0.4, 0.3, 0.4, 0.1);
            }
        };

        // Only baseDisplay is tracked by the record, so tick()'s cleanup handles the base but not
        // the lid. This wrapper removes the lid when the counter reaches 70, which equals
        // maxTicks. Since the animator runs before tick()'s expiry check, both displays go on the
        // same tick. The clone is passed directly, so the attach loop skips this record.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(baseDisplay, world, groundPos, 70, new int[]{0}, KillEffectType.TREASURE_CHOMP, (eff, t) -> {
            chompAnimator.accept(eff, t);
            if (t >= 70 && lidDisplay.method_5805()) {
                lidDisplay.method_31472();
            }
        }, victimClone));
    }

    public static void playZombieDrag(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.ZOMBIE_DRAG));
        // Same static pattern with a 0.1 lift, 2.0 scale and an 80-tick lifetime, so any clone
        // lingers for 4 seconds.
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.0f, 2.0f, 2.0f), null));
        display.method_5780("killeffect_zombiedrag");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_14562, class_3419.field_15248, 1.8f, 0.85f);
        world.method_8396(null, display.method_24515(), class_3417.field_15174, class_3419.field_15248, 1.5f, 0.7f);
        world.method_8396(null, display.method_24515(), class_3417.field_21944, class_3419.field_15248, 1.5f, 1.0f);

        world.method_14199(class_2398.field_22246, groundPos.field_1352, groundPos.field_1351 + 0.6, groundPos.field_1350, 60, 1.2, 0.5, 1.2, 0.1);
        world.method_14199(class_2398.field_23114, groundPos.field_1352, groundPos.field_1351 + 0.4, groundPos.field_1350, 40, 1.0, 0.6, 1.0, 0.08);
        world.method_14199(class_2398.field_11233, groundPos.field_1352, groundPos.field_1351 + 0.2, groundPos.field_1350, 35, 1.0, 0.3, 1.0, 0.05);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 80, new int[]{0}, KillEffectType.ZOMBIE_DRAG));
    }

    /**
     * Without a clone, the tick-33 hit still plays its sounds and particles but skips the clone
     * part.
     */
    public static void playKrakenAttack(class_3218 world, class_243 groundPos) {
        playKrakenAttack(world, groundPos, null);
    }

    public static void playKrakenAttack(class_3218 world, class_243 groundPos, CompanionEntity victimClone) {
        // 1. Khởi tạo Xúc tu trái
        class_8113.class_8122 display1 = new class_8113.class_8122(class_1299.field_42456, world);
        display1.method_48897(new class_1799(ModItems.KRAKEN_ATTACK));
        display1.method_5814(groundPos.field_1352 - 0.9, groundPos.field_1351, groundPos.field_1350 - 0.3);
        // The two tentacles are mirrored, at ±0.9 on x and ±0.3 on z, with yaws of 35 and 215
        // degrees that differ by 180 so they face each other. A Y scale of 0.1 keeps them flat
        // until the animator grows them.
        display1.method_48849(new class_4590(null, new Quaternionf().rotationY((float) Math.toRadians(35.0)), new Vector3f(1.33f, 0.1f, 1.33f), null));
        display1.method_5780("killeffect_kraken");
        // Each tentacle carries the shared tag plus a side tag. Both records share one animator,
        // which reads the side tag back through method_5752 to choose the yaw.
        display1.method_5780("tentacle_left");
        world.method_8649(display1);

        // 2. Khởi tạo Xúc tu phải (đặt chéo đối diện)
        class_8113.class_8122 display2 = new class_8113.class_8122(class_1299.field_42456, world);
        display2.method_48897(new class_1799(ModItems.KRAKEN_ATTACK));
        display2.method_5814(groundPos.field_1352 + 0.9, groundPos.field_1351, groundPos.field_1350 + 0.3);
        display2.method_48849(new class_4590(null, new Quaternionf().rotationY((float) Math.toRadians(215.0)), new Vector3f(1.33f, 0.1f, 1.33f), null));
        display2.method_5780("killeffect_kraken");
        display2.method_5780("tentacle_right");
        world.method_8649(display2);

        // Sounds play at method_49638 of groundPos, because neither display is used as the sound
        // anchor.
        world.method_8396(null, class_2338.method_49638(groundPos), class_3417.field_15203, class_3419.field_15248, 1.8f, 0.75f);
        world.method_8396(null, class_2338.method_49638(groundPos), class_3417.field_14737, class_3419.field_15248, 2.0f, 0.65f);
        world.method_8396(null, class_2338.method_49638(groundPos), class_3417.field_14806.comp_349(), class_3419.field_15248, 1.5f, 0.8f);

        // Xúc tu vươn lên, đập xuống xác ảo ở tick 33 rồi rút xuống
        BiConsumer<ActiveKillEffect, Integer> krakenAnimator = (effect, tick) -> {
            // Works on whichever record invokes it. Both records are added in the same call and
            // ticked in the same loop, so they always see the same tick value.
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            boolean isRight = d.method_5752().contains("tentacle_right");
            float baseYaw = isRight ? 215.0f : 35.0f;

            // Vòng xoáy nước bao quanh nạn nhân
            if (tick % 2 == 0 && tick <= 38) {
                // Six points π/3 apart on a ring of radius 1.35, rotating 0.45 rad per tick, on
                // even ticks up to 38. Both tentacle records run this block, so every ring
                // particle is emitted twice. At tick 4 the first point sits at 1.8 rad.
                for (int i = 0; i < 6; i++) {
                    double angle = (tick * 0.45) + (i * (Math.PI / 3.0));
                    double r = 1.35;
                    double px = effect.targetPos.field_1352 + Math.cos(angle) * r;
                    double pz = effect.targetPos.field_1350 + Math.sin(angle) * r;
                    effect.world.method_14199(class_2398.field_11202, px, effect.targetPos.field_1351 + 0.05, pz, 3, 0.08, 0.04, 0.08, 0.02);
                    effect.world.method_14199(class_2398.field_18306, px, effect.targetPos.field_1351 + 0.15, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    if (tick % 4 == 0) {
                        effect.world.method_14199(class_2398.field_11247, px, effect.targetPos.field_1351 + 0.1, pz, 1, 0.0, 0.05, 0.0, 0.01);
                    }
                }
            }

            // Giai đoạn 1: Vung lên từ từ (0 → 20 tick)
            float scaleY;
            float pitchDeg;
            // Rise, ticks 1 to 20: Y scale follows 2·sin(progress·π/2) and pitch leans back
            // linearly to −25 degrees. For example, tick 10 gives progress 0.5, a Y scale of about
            // 1.41 and a pitch of −12.5.
            if (tick <= 20) {
                float progress = tick / 20.0f;
                scaleY = 2.0f * (float) Math.sin(progress * Math.PI / 2.0);
                pitchDeg = -25.0f * progress;
            } 
            // Giai đoạn 2: Dừng trên không chuẩn bị đập (20 → 26 tick)
            else if (tick <= 26) {
                // Hold, ticks 21 to 26: full height 2.0 while the pitch winds back a further 1.5
                // degrees per tick, reaching −34 at tick 26.
                scaleY = 2.0f;
                pitchDeg = -25.0f - (tick - 20) * 1.5f;
            } 
            // Giai đoạn 3: Đập mạnh vào mục tiêu (26 → 33 tick / 7 tick)
            else if (tick <= 33) {
                // Slam, ticks 27 to 33: pitch sweeps 110 degrees from −34 to +76 over 7 ticks.
                // Tick 30 gives a slamProg of about 0.571 and a pitch of about 28.9; tick 33 gives
                // 76.
                float slamProg = (tick - 26) / 7.0f;
                scaleY = 2.0f;
                pitchDeg = -34.0f + slamProg * 110.0f;
            } else {
                // Rút dần xuống (33 → 43 tick)
                float subProg = (tick - 33) / 10.0f;
                // Retract, tick 34 onward: height drops 0.2 per tick, so tick 38 gives 1.0. The
                // 0.05 floor takes over at tick 43, where 2·(1 − subProg) reaches 0, and holds
                // through ticks 44 and 45, where it would be negative.
                scaleY = Math.max(0.05f, 2.0f * (1.0f - subProg));
                pitchDeg = 76.0f;
            }

            // Cú đập tại tick 33, chỉ xúc tu trái phát âm thanh và hạt
            if (tick == 33 && !isRight) {
                // Only the left record plays the slam sounds, particles and clone hit at tick 33,
                // so the impact is not doubled by the second record.
                effect.world.method_8396(null, class_2338.method_49638(effect.targetPos), class_3417.field_14737, class_3419.field_15248, 2.5f, 0.55f);
                effect.world.method_8396(null, class_2338.method_49638(effect.targetPos), class_3417.field_15016, class_3419.field_15248, 1.8f, 0.7f);
                effect.world.method_8396(null, class_2338.method_49638(effect.targetPos), class_3417.field_14833, class_3419.field_15248, 1.0f, 0.5f);
                effect.world.method_8396(null, class_2338.method_49638(effect.targetPos), class_3417.field_15121, class_3419.field_15248, 2.0f, 0.8f);
                
                effect.world.method_14199(class_2398.field_11202, effect.targetPos.field_1352, effect.targetPos.field_1351 + 0.2, effect.targetPos.field_1350, 160, 2.2, 0.8, 2.2, 0.4);
                effect.world.method_14199(class_2398.field_28478, effect.targetPos.field_1352, effect.targetPos.field_1351 + 0.3, effect.targetPos.field_1350, 60, 1.5, 0.5, 1.5, 0.1);
                effect.world.method_14199(class_2398.field_11244, effect.targetPos.field_1352, effect.targetPos.field_1351 + 0.2, effect.targetPos.field_1350, 100, 2.0, 1.0, 2.0, 0.3);

                // Xác ảo bị đánh trúng rồi biến mất
                if (victimClone != null && victimClone.method_5805()) {
                    // method_8421 is called with the byte 2 on the clone, which is then removed at
                    // once. The right record, which shares the clone, finds it failing method_5805
                    // at expiry and skips it.
                    effect.world.method_8421(victimClone, (byte) 2);
                    effect.world.method_14199(class_2398.field_11209, victimClone.method_23317(), victimClone.method_23318() + 0.8, victimClone.method_23321(), 8, 0.3, 0.4, 0.3, 0.1);
                    effect.world.method_14199(class_2398.field_11233, victimClone.method_23317(), victimClone.method_23318() + 0.6, victimClone.method_23321(), 30, 0.4, 0.5, 0.4, 0.1);
                    victimClone.method_31472();
                }
            }

            // Yaw is applied first and pitch is about the tentacle's own X axis after that yaw, so
            // each tentacle tips along its own facing. The whole transform is rebuilt every tick.
            Quaternionf rotation = new Quaternionf().rotationY((float) Math.toRadians(baseYaw)).rotateX((float) Math.toRadians(pitchDeg));
            d.method_48849(new class_4590(null, rotation, new Vector3f(1.33f, scaleY, 1.33f), null));
        };

        // Two records with separate counter arrays, the same 45-tick lifetime and the same clone.
        // Whichever reaches cleanup with the clone still present clears it.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display1, world, groundPos, 45, new int[]{0}, KillEffectType.KRAKEN_ATTACK, krakenAnimator, victimClone));
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display2, world, groundPos, 45, new int[]{0}, KillEffectType.KRAKEN_ATTACK, krakenAnimator, victimClone));
    }

    public static void playHydraulicPress(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.HYDRAULIC_PRESS));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350);
        // Same static pattern as PISTON_CRUSH, at 2.5 scale and 0.1 lift, with a 70-tick lifetime.
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.5f, 2.5f, 2.5f), null));
        display.method_5780("killeffect_hydraulic");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_15134, class_3419.field_15248, 2.0f, 0.5f);
        world.method_8396(null, display.method_24515(), class_3417.field_14833, class_3419.field_15248, 2.0f, 0.8f);
        world.method_8396(null, display.method_24515(), class_3417.field_21076, class_3419.field_15248, 1.5f, 0.7f);

        world.method_14199(class_2398.field_11239, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 25, 0.8, 0.4, 0.8, 0.1);
        world.method_14199(class_2398.field_11237, groundPos.field_1352, groundPos.field_1351 + 0.4, groundPos.field_1350, 45, 1.0, 0.4, 1.0, 0.1);
        world.method_14199(class_2398.field_11205, groundPos.field_1352, groundPos.field_1351 + 0.6, groundPos.field_1350, 50, 1.0, 0.5, 1.0, 0.25);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.HYDRAULIC_PRESS));
    }

    public static void playBifrost(class_3218 world, class_243 groundPos) {
        playBifrost(world, groundPos, null);
    }

    /**
     * A tall beam centred on the ground point. It spins, shrinks after tick 30 and clears the
     * clone at tick 20.
     */
    public static void playBifrost(class_3218 world, class_243 groundPos, CompanionEntity victimClone) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.BIFROST));
        display.method_5814(groundPos.field_1352, groundPos.field_1351, groundPos.field_1350);
        // method_48861(64.0f), method_48873(3.0f) and method_48875(60.0f) are set only on this
        // display, in addition to what the other effects configure.
        display.method_48861(64.0f);
        display.method_48873(3.0f);
        display.method_48875(60.0f);
        
        // Cột sáng kéo dài 16 lần theo chiều cao, dời lên 24 khối
        display.method_48849(new class_4590(new Vector3f(0.0f, 24.0f, 0.0f), new Quaternionf(), new Vector3f(3.5f, 16.0f, 3.5f), null));
        display.method_5780("killeffect_bifrost");
        world.method_8649(display);

        world.method_8396(null, class_2338.method_49638(groundPos), class_3417.field_14703, class_3419.field_15248, 2.5f, 1.2f);
        world.method_8396(null, class_2338.method_49638(groundPos), class_3417.field_26980, class_3419.field_15248, 2.0f, 1.4f);
        world.method_8396(null, class_2338.method_49638(groundPos), class_3417.field_14896.comp_349(), class_3419.field_15248, 1.5f, 1.6f);

        // Lấy block bên dưới để tạo sóng đất xung kích
        class_2338 bpos = class_2338.method_49638(groundPos);
        // The burst takes its block state from the block below. If that state passes method_26215,
        // the block at the position is tried next, and then the default state of
        // class_2246.field_10566. A beam in mid-air therefore still has a state to use.
        class_2680 groundState = world.method_8320(bpos.method_10074());
        if (groundState.method_26215()) groundState = world.method_8320(bpos);
        if (groundState.method_26215()) groundState = class_2246.field_10566.method_9564();

        // The only sound here played with category class_3419.field_15245. Every other sound in
        // this class uses field_15248.
        world.method_8396(null, bpos, class_3417.field_15026, class_3419.field_15245, 1.2f, 0.9f);
        
        world.method_14199(
            new class_2388(class_2398.field_11217, groundState),
            groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350,
            30, 1.2, 0.05, 1.2, 0.08
        );

        // Xoay tròn ở tick 1-30 rồi thu nhỏ dần trong tick 31-45
        BiConsumer<ActiveKillEffect, Integer> bifrostAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // 10 degrees per tick, one full turn every 36 ticks.
            Quaternionf rot = new Quaternionf().rotationY((float) Math.toRadians(tick * 10.0f));
            float scaleMult = 3.5f;
            
            // Giai đoạn thu nhỏ dần (31-45)
            if (tick > 30) {
                // After tick 30 the width shrinks linearly over 15 ticks. Tick 36 gives fadeProg
                // 0.4 and a width of 2.1. At tick 45 the raw value is 0, so the 0.1 floor applies
                // on the final tick before cleanup.
                float fadeProg = (tick - 30) / 15.0f;
                scaleMult = Math.max(0.1f, 3.5f * (1.0f - fadeProg));
            }

            // The translation and the 16 Y scale are restated each tick because the whole
            // transform is replaced, not just its rotation and width.
            d.method_48849(new class_4590(new Vector3f(0.0f, 24.0f, 0.0f), rot, new Vector3f(scaleMult, 16.0f, scaleMult), null));

            // Tia sáng ngẫu nhiên dọc cột mỗi 2 tick
            if (tick % 2 == 0) {
                // One spark on each even tick at 30 × method_43058() above the ground, with the
                // same ±0.8 sideways offset formula used by the Tesla sparks.
                double sparkY = groundPos.field_1351 + (effect.world.field_9229.method_43058() * 30);
                double offsetX = (effect.world.field_9229.method_43058() - 0.5) * 1.6;
                double offsetZ = (effect.world.field_9229.method_43058() - 0.5) * 1.6;
                effect.world.method_14199(class_2398.field_11248, groundPos.field_1352 + offsetX, sparkY, groundPos.field_1350 + offsetZ, 1, 0.0, 0.08, 0.0, 0.02);
            }

            // Xóa xác ảo ở tick 20
            if (tick == 20 && victimClone != null && victimClone.method_5805()) {
                // At tick 20 the clone is removed with a single field_17909 particle at its
                // position. The beam keeps spinning for 25 more ticks.
                effect.world.method_14199(class_2398.field_17909, victimClone.method_23317(), victimClone.method_23318() + 1.0, victimClone.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
                victimClone.method_31472();
            }
        };

        // The clone is passed directly, so the attach loop skips this record. If the display dies
        // before tick 20, tick() clears the clone.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 45, new int[]{0}, KillEffectType.BIFROST, bifrostAnimator, victimClone));
    }

    public static void playPurpleStars(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.PURPLE_STARS));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_purplestars");
        world.method_8649(display);

        // Same raised pattern as HEARTS_EXPLOSION, 1.2 up at 2.2 scale with method_48847, and a
        // 70-tick lifetime.
        world.method_8396(null, display.method_24515(), class_3417.field_26946, class_3419.field_15248, 2.0f, 1.4f);
        world.method_8396(null, display.method_24515(), class_3417.field_14800, class_3419.field_15248, 1.6f, 1.2f);
        world.method_8396(null, display.method_24515(), class_3417.field_14716, class_3419.field_15248, 0.8f, 1.6f);

        world.method_14199(class_2398.field_11214, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 100, 1.2, 1.2, 1.2, 0.3);
        world.method_14199(class_2398.field_11249, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 40, 0.8, 0.8, 0.8, 0.1);
        world.method_14199(class_2398.field_11215, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 50, 1.0, 1.0, 1.0, 0.2);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.PURPLE_STARS));
    }

    public static void playFart(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.FART));
        // Raised 1.0 at 2.2 scale with method_48847, lasting 60 ticks.
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_fart");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_15095, class_3419.field_15248, 2.0f, 0.5f);
        world.method_8396(null, display.method_24515(), class_3417.field_15074, class_3419.field_15248, 1.8f, 0.6f);
        world.method_8396(null, display.method_24515(), class_3417.field_14689, class_3419.field_15248, 1.2f, 0.8f);

        world.method_14199(class_2398.field_11234, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 60, 1.0, 0.8, 1.0, 0.15);
        world.method_14199(class_2398.field_28803, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 50, 1.2, 1.0, 1.2, 0.1);
        world.method_14199(class_2398.field_11246, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 30, 0.8, 0.6, 0.8, 0.1);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 60, new int[]{0}, KillEffectType.FART));
    }

    public static void playRavens(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.RAVENS));
        // Raised 0.5 without method_48847, lasting 70 ticks.
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), null));
        display.method_5780("killeffect_ravens");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_14925, class_3419.field_15248, 2.0f, 0.7f);
        world.method_8396(null, display.method_24515(), class_3417.field_14729, class_3419.field_15248, 1.6f, 0.8f);
        world.method_8396(null, display.method_24515(), class_3417.field_14610, class_3419.field_15248, 1.8f, 0.9f);

        world.method_14199(class_2398.field_11233, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 70, 1.2, 1.0, 1.2, 0.2);
        world.method_14199(class_2398.field_11237, groundPos.field_1352, groundPos.field_1351 + 0.6, groundPos.field_1350, 40, 1.0, 0.8, 1.0, 0.1);
        world.method_14199(class_2398.field_23114, groundPos.field_1352, groundPos.field_1351 + 0.7, groundPos.field_1350, 30, 0.8, 0.6, 0.8, 0.08);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.RAVENS));
    }

    public static void playBrain(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.BRAIN));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.0f, 2.0f, 2.0f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_brain");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_23117.comp_349(), class_3419.field_15248, 2.0f, 0.8f);
        world.method_8396(null, display.method_24515(), class_3417.field_38068, class_3419.field_15248, 2.0f, 1.0f);
        world.method_8396(null, display.method_24515(), class_3417.field_15203, class_3419.field_15248, 1.2f, 1.4f);

        world.method_14199(class_2398.field_11216, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 60, 0.8, 0.8, 0.8, 0.05);
        world.method_14199(class_2398.field_11215, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 50, 1.0, 1.0, 1.0, 0.2);
        world.method_14199(class_2398.field_28478, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 40, 0.6, 0.6, 0.6, 0.1);

        BiConsumer<ActiveKillEffect, Integer> brainAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // Co giãn theo nhịp đập
            float pulse = 1.80f + 0.35f * (float) Math.sin(tick * 0.35);
            // Xoay 4 độ mỗi tick quanh trục Y
            Quaternionf rot = new Quaternionf().rotationY((float) Math.toRadians(tick * 4.0));
            // The pulse runs between 1.45 and 2.15 around 1.80, with a period of about 18 ticks
            // (2π/0.35). Tick 1 already gives about 1.92, below the initial 2.0. Rotation reaches
            // 280 degrees by tick 70.
            d.method_48849(new class_4590(null, rot, new Vector3f(pulse, pulse, pulse), null));
        };

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.BRAIN, brainAnimator));
    }

    public static void playDesecratedChains(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.DESECRATED_CHAINS));
        // Same static pattern at 2.4 scale and 0.1 lift, lasting 75 ticks.
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.4f, 2.4f, 2.4f), null));
        display.method_5780("killeffect_chains");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_24065, class_3419.field_15248, 2.0f, 0.7f);
        world.method_8396(null, display.method_24515(), class_3417.field_24061, class_3419.field_15248, 1.8f, 0.8f);
        world.method_8396(null, display.method_24515(), class_3417.field_23060.comp_349(), class_3419.field_15248, 1.8f, 0.6f);

        world.method_14199(class_2398.field_22246, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 50, 1.0, 0.6, 1.0, 0.1);
        world.method_14199(class_2398.field_23114, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 40, 0.8, 0.8, 0.8, 0.08);
        world.method_14199(class_2398.field_11251, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 40, 0.8, 0.5, 0.8, 0.05);

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 75, new int[]{0}, KillEffectType.DESECRATED_CHAINS));
    }

    public static void playFesterflies(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.FESTERFLIES));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.0f, 2.0f, 2.0f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_festerflies");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_20605, class_3419.field_15248, 2.0f, 0.6f);
        world.method_8396(null, display.method_24515(), class_3417.field_15170, class_3419.field_15248, 1.6f, 0.7f);

        world.method_14199(class_2398.field_11246, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 40, 1.0, 0.8, 1.0, 0.1);
        world.method_14199(class_2398.field_11234, groundPos.field_1352, groundPos.field_1351 + 0.7, groundPos.field_1350, 45, 0.8, 0.6, 0.8, 0.1);
        world.method_14199(class_2398.field_22247, groundPos.field_1352, groundPos.field_1351 + 0.9, groundPos.field_1350, 50, 1.2, 0.8, 1.2, 0.05);

        BiConsumer<ActiveKillEffect, Integer> festerAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // Circles at radius 0.4 at 0.4 rad per tick, a lap about every 16 ticks, measured from
            // the record's targetPos and not from the display's last position.
            double offsetX = Math.sin(tick * 0.4) * 0.4;
            double offsetZ = Math.cos(tick * 0.4) * 0.4;
            // Rises 0.015 per tick from 0.8 above the ground, so by tick 65, the last, it is about
            // 1.78 up.
            d.method_5814(effect.targetPos.field_1352 + offsetX, effect.targetPos.field_1351 + 0.8 + tick * 0.015, effect.targetPos.field_1350 + offsetZ);
        };

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 65, new int[]{0}, KillEffectType.FESTERFLIES, festerAnimator));
    }

    public static void playFlySwarm(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.FLY_SWARM));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.6, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.3f, 2.3f, 2.3f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_flyswarm");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_20604, class_3419.field_15248, 2.0f, 0.8f);
        world.method_8396(null, display.method_24515(), class_3417.field_14610, class_3419.field_15248, 1.8f, 0.9f);

        world.method_14199(class_2398.field_11233, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 70, 1.2, 1.0, 1.2, 0.2);
        world.method_14199(class_2398.field_11237, groundPos.field_1352, groundPos.field_1351 + 0.7, groundPos.field_1350, 35, 0.9, 0.7, 0.9, 0.08);

        BiConsumer<ActiveKillEffect, Integer> flyAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // The angle advances 0.35 rad per tick. The radius wobbles between 0.3 and 0.7 with
            // sin(0.1·tick), completing one wobble about every 63 ticks.
            double angle = tick * 0.35;
            double radius = 0.5 + Math.sin(tick * 0.1) * 0.2;
            // Height climbs 0.025 per tick. For example, tick 40 puts the display at 0.6 + 1.0 =
            // 1.6 above the ground.
            d.method_5814(effect.targetPos.field_1352 + Math.cos(angle) * radius, effect.targetPos.field_1351 + 0.6 + tick * 0.025, effect.targetPos.field_1350 + Math.sin(angle) * radius);
        };

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.FLY_SWARM, flyAnimator));
    }

    public static void playGears(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.GEARS));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.7, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), null));
        display.method_5780("killeffect_gears");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_46938, class_3419.field_15248, 2.0f, 1.2f);
        world.method_8396(null, display.method_24515(), class_3417.field_15134, class_3419.field_15248, 1.8f, 0.9f);
        world.method_8396(null, display.method_24515(), class_3417.field_14559, class_3419.field_15248, 1.2f, 1.5f);

        world.method_14199(class_2398.field_11205, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 50, 1.0, 0.7, 1.0, 0.2);
        world.method_14199(class_2398.field_29643, groundPos.field_1352, groundPos.field_1351 + 0.7, groundPos.field_1350, 35, 0.8, 0.5, 0.8, 0.1);
        world.method_14199(class_2398.field_29644, groundPos.field_1352, groundPos.field_1351 + 0.9, groundPos.field_1350, 25, 0.6, 0.6, 0.6, 0.15);

        BiConsumer<ActiveKillEffect, Integer> gearAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // Xoay 9 độ/tick quanh trục Z và 2 độ/tick quanh trục Y
            Quaternionf rot = new Quaternionf().rotationZ((float) Math.toRadians(tick * 9.0)).rotateY((float) Math.toRadians(tick * 2.0));
            // 9 degrees per tick about Z is one full turn every 40 ticks. The 2 degrees per tick
            // about Y is applied after it, and the scale stays fixed at 2.2.
            d.method_48849(new class_4590(null, rot, new Vector3f(2.2f, 2.2f, 2.2f), null));
        };

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 70, new int[]{0}, KillEffectType.GEARS, gearAnimator));
    }

    public static void playGoldenSpirals(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.GOLDEN_SPIRALS));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_goldenspirals");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_26980, class_3419.field_15248, 2.0f, 1.4f);
        world.method_8396(null, display.method_24515(), class_3417.field_19167, class_3419.field_15248, 1.8f, 1.2f);
        world.method_8396(null, display.method_24515(), class_3417.field_14709, class_3419.field_15248, 1.2f, 1.6f);

        world.method_14199(class_2398.field_11220, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 70, 1.2, 1.2, 1.2, 0.3);
        world.method_14199(class_2398.field_11207, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 50, 0.8, 1.2, 0.8, 0.15);
        world.method_14199(class_2398.field_29642, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 40, 1.0, 0.8, 1.0, 0.1);

        BiConsumer<ActiveKillEffect, Integer> spiralAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // Bay lên dần và xoay quanh trục Y
            d.method_5814(effect.targetPos.field_1352, effect.targetPos.field_1351 + 0.5 + tick * 0.03, effect.targetPos.field_1350);
            
            // The display rises 0.03 per tick, 2.25 blocks over the 75-tick life, while turning 7
            // degrees per tick.
            Quaternionf rot = new Quaternionf().rotationY((float) Math.toRadians(tick * 7.0));
            d.method_48849(new class_4590(null, rot, new Vector3f(2.2f, 2.2f, 2.2f), null));
        };

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 75, new int[]{0}, KillEffectType.GOLDEN_SPIRALS, spiralAnimator));
    }

    public static void playHearts(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.HEARTS));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.0f, 2.0f, 2.0f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_hearts");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_38371, class_3419.field_15248, 2.0f, 1.3f);
        world.method_8396(null, display.method_24515(), class_3417.field_14817, class_3419.field_15248, 1.8f, 1.5f);
        world.method_8396(null, display.method_24515(), class_3417.field_14627, class_3419.field_15248, 1.5f, 1.2f);

        world.method_14199(class_2398.field_11201, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 35, 1.0, 0.8, 1.0, 0.1);
        world.method_14199(class_2398.field_43379, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 45, 1.2, 0.9, 1.2, 0.15);
        world.method_14199(class_2398.field_11211, groundPos.field_1352, groundPos.field_1351 + 0.8, groundPos.field_1350, 25, 0.8, 0.5, 0.8, 0.05);

        BiConsumer<ActiveKillEffect, Integer> heartsAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // Lắc lư theo sóng sin và bay lên dần
            float sway = (float) Math.sin(tick * 0.25) * 0.15f;
            // Sways only along x by ±0.15 and rises 0.02 per tick. At tick 65 it is 0.8 + 1.3 =
            // 2.1 above the ground.
            d.method_5814(effect.targetPos.field_1352 + sway, effect.targetPos.field_1351 + 0.8 + tick * 0.02, effect.targetPos.field_1350);
        };

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 65, new int[]{0}, KillEffectType.HEARTS, heartsAnimator));
    }

    public static void playParrotParty(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.PARROT_PARTY));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.6, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.4f, 2.4f, 2.4f), null));
        display.method_48847(class_8113.class_8114.field_42409);
        display.method_5780("killeffect_parrotparty");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_14547, class_3419.field_15248, 1.5f, 1.2f);
        world.method_8396(null, display.method_24515(), class_3417.field_14925, class_3419.field_15248, 2.0f, 1.1f);
        world.method_8396(null, display.method_24515(), class_3417.field_14917, class_3419.field_15248, 1.5f, 1.4f);

        world.method_14199(class_2398.field_11248, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 60, 1.2, 1.2, 1.2, 0.2);
        world.method_14199(class_2398.field_11224, groundPos.field_1352, groundPos.field_1351 + 1.0, groundPos.field_1350, 30, 1.0, 0.8, 1.0, 0.5);
        world.method_14199(class_2398.field_29644, groundPos.field_1352, groundPos.field_1351 + 0.9, groundPos.field_1350, 30, 0.8, 0.6, 0.8, 0.1);

        BiConsumer<ActiveKillEffect, Integer> parrotAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // Bay vòng tròn quanh vị trí, nhún lên xuống và bay lên dần
            double angle = tick * 0.25;
            // Orbits at radius 0.6 at 0.25 rad per tick, a lap about every 25 ticks, while bobbing
            // ±0.2 and climbing 0.02 per tick. At tick 50 it is 1.6 above the ground plus the bob.
            double r = 0.6;
            d.method_5814(effect.targetPos.field_1352 + Math.cos(angle) * r, effect.targetPos.field_1351 + 0.6 + Math.sin(tick * 0.3) * 0.2 + tick * 0.02, effect.targetPos.field_1350 + Math.sin(angle) * r);
        };

        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 75, new int[]{0}, KillEffectType.PARROT_PARTY, parrotAnimator));
    }

    public static void playSplash(class_3218 world, class_243 groundPos) {
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(new class_1799(ModItems.SPLASH));
        display.method_5814(groundPos.field_1352, groundPos.field_1351 + 0.1, groundPos.field_1350);
        display.method_48849(new class_4590(null, new Quaternionf(), new Vector3f(2.4f, 2.4f, 2.4f), null));
        display.method_5780("killeffect_splash");
        world.method_8649(display);

        world.method_8396(null, display.method_24515(), class_3417.field_14737, class_3419.field_15248, 2.5f, 0.6f);
        world.method_8396(null, display.method_24515(), class_3417.field_15126, class_3419.field_15248, 2.0f, 0.8f);
        world.method_8396(null, display.method_24515(), class_3417.field_14717.comp_349(), class_3419.field_15248, 1.8f, 0.9f);

        world.method_14199(class_2398.field_11202, groundPos.field_1352, groundPos.field_1351 + 0.3, groundPos.field_1350, 140, 1.8, 1.0, 1.8, 0.3);
        world.method_14199(class_2398.field_11238, groundPos.field_1352, groundPos.field_1351 + 0.5, groundPos.field_1350, 60, 1.0, 1.2, 1.0, 0.2);
        world.method_14199(class_2398.field_18306, groundPos.field_1352, groundPos.field_1351 + 1.2, groundPos.field_1350, 50, 1.5, 0.8, 1.5, 0.0);

        BiConsumer<ActiveKillEffect, Integer> splashAnimator = (effect, tick) -> {
            class_8113.class_8122 d = effect.display;
            if (!d.method_5805()) return;

            // Co giãn theo chiều cao và xoay quanh trục Y
            float scaleY = 2.4f + (float) Math.sin(tick * 0.2) * 0.6f;
            // Height oscillates between 1.8 and 3.0 around 2.4 over about 31 ticks while x and z
            // scale stay at 2.4. It turns 5 degrees per tick.
            Quaternionf rot = new Quaternionf().rotationY((float) Math.toRadians(tick * 5.0));
            d.method_48849(new class_4590(null, rot, new Vector3f(2.4f, scaleY, 2.4f), null));
        };

        // 60 ticks, so the splash shows roughly two height cycles before removal.
        ACTIVE_EFFECTS.add(new ActiveKillEffect(display, world, groundPos, 60, new int[]{0}, KillEffectType.SPLASH, splashAnimator));
    }

    /**
     * Cập nhật mọi hiệu ứng kill đang chạy, gọi mỗi tick server.
     */
    public static void tick() {
        // Each *Effect class advances through its own static tick, in this fixed order, before the
        // local records are processed.
        TripleTwisterEffect.tick();
        WardenRequiemEffect.tick();
        GaleMaulEffect.tick();
        WinefriendEffect.tick();
        BatSwarmEffect.tick();
        EventHorizonEffect.tick();
        JacksHarvestEffect.tick();
        SakuraFarewellEffect.tick();
        UfoAbductionEffect.tick();
        KingCrimson4Effect.tick();
        SoulReaperEffect.tick();
        SantaGiftEffect.tick();
        HollowPurpleEffect.tick();
        CandyPopEffect.tick();
        BubbleDuckEffect.tick();
        AxolotlSplashEffect.tick();
        BuddhaResurrectionEffect.tick();
        MiniWardenEffect.tick();
        LoveHugEffect.tick();
        SaberAlterEffect.tick();
        DarkSakuraEffect.tick();
        ZipperRiftEffect.tick();
        TetrisClearEffect.tick();
        SonHaEffect.tick();
        OceanEffect.tick();
        NetherEffect.tick();
        FinalVerdictEffect.tick();
        VoidDragonEffect.tick();
        DragonsMawEffect.tick();
        TwinBladesEffect.tick();
        BlueRoseGardenEffect.tick();
        TheRingEffect.tick();
        NuclearBombEffect.tick();
        TheSiftEffect.tick();

        // The CopyOnWriteArrayList iterator walks a snapshot taken here. Records appended during
        // the loop wait for the next call, and removals below do not disturb the walk. That
        // iterator does not support remove, which is why ACTIVE_EFFECTS.remove(effect) is used
        // instead.
        Iterator<ActiveKillEffect> it = ACTIVE_EFFECTS.iterator();
        while (it.hasNext()) {
            ActiveKillEffect effect = it.next();
            // Incremented before the animator runs, so the first call sees 1. An animator that
            // acts at tick 20 does so on the 20th call after its record was registered.
            effect.tickCounter[0]++;

            // Thực thi hàm hoạt ảnh nếu có
            if (effect.animator != null) {
                effect.animator.accept(effect, effect.tickCounter[0]);
            }

            // Dọn dẹp khi hết thời gian hoặc khi thực thể hiển thị đã mất
            if (effect.tickCounter[0] >= effect.maxTicks || !effect.display.method_5805()) {
                // Expiry happens on the call where the counter reaches maxTicks, after the
                // animator has seen that value, or as soon as the display fails method_5805. In
                // the second case no closing puff is emitted for the display, but the clone is
                // still cleared.
                if (effect.display.method_5805()) {
                    // Xả đám mây bụi rồi xóa thực thể hiển thị
                    effect.world.method_14199(class_2398.field_11203, effect.targetPos.field_1352, effect.targetPos.field_1351 + 1.0, effect.targetPos.field_1350, 30, 0.8, 0.8, 0.8, 0.1);
                    effect.display.method_31472();
                }

                // A clone that its animator already removed fails method_5805 and is skipped. For
                // example, after the Tesla bolt at tick 20 nothing is done to the clone at tick
                // 70.
                if (effect.victimClone != null && effect.victimClone.method_5805()) {
                    effect.world.method_14199(class_2398.field_11203, effect.victimClone.method_23317(), effect.victimClone.method_23318() + 0.9, effect.victimClone.method_23321(), 20, 0.4, 0.6, 0.4, 0.05);
                    effect.victimClone.method_31472();
                }

                // remove(Object) matches by record equality. Components are compared, and
                // tickCounter arrays compare by identity, so two records such as KRAKEN_ATTACK's
                // pair, whose arrays are distinct, are never confused.
                ACTIVE_EFFECTS.remove(effect);
            }
        }
    }

    /**
     * Phát thử hiệu ứng trước mặt người chơi.
     */
    public static void testKillEffect(class_3222 player, KillEffectType type) {
        // Plays without consulting hasUnlocked or the equipped type, unlike onKill. The player
        // must be non-null, since it is dereferenced before any check.
        if (type == null) {
            type = KillEffectType.TOMBSTONE_CRUSH;
        }

        // Chạy ở vị trí 3 khối trước mặt người chơi
        class_243 targetPos = player.method_19538().method_1019(player.method_5720().method_1021(3.0));
        // The player is passed as both victim and killer. The clone therefore uses the player's
        // own skin and stacks, TWIN_BLADES receives the player, and THE_SIFT uses the player's
        // method_36454 value.
        playKillEffect(player.method_51469(), targetPos, type, player, player);
        // Reported under the test_success key with false as the second argument, where onKill
        // passes true.
        player.method_7353(class_2561.method_43469("message.weapontu.killeffect.test_success", type.getDisplayName().method_27661().method_27694(s -> s.method_10977(class_124.field_1076).method_10982(true))), false);
    }
}

/*
 * Resolves the player who should receive something, then turns an item key string into either a
 * bulk grant or a single item. Bulk keys build lists of stacks that go to spawnItemChests, except
 * kill effects, which are unlocked in KillEffectManager without any stack being built. Hat keys go
 * to giveHat, the two head keys build their stack here, and every other key goes through an
 * exact-match alias switch to one ModItems entry that goes to giveSingleItem. Every path reports
 * to the command source through translation keys and returns an int count, where 0 means nothing
 * was given.
 */
package net.dallavio.weapontu;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import net.dallavio.weapontu.cosmetics.HatManager;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.SkinManager;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_8786;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Holds only static code, so no state is shared between calls; each call works only on its own
 * arguments and the player it resolves.
 */
public final class WeaponTuCommand {

    /**
     * Branches are tested in order and the first match wins, so a new key must not collide with an
     * earlier branch or prefix. The return value is the command result: 0 when no player or no
     * item is found, 1 for a single grant, or the number of stacks or effects for the bulk hat,
     * skin and kill effect keys.
     */
    private static int giveItem(CommandContext<class_2168> ctx, String itemName,
                                 class_3222 targetPlayer) {
        // The source is used both to find a fallback recipient and to receive every feedback and
        // error message.
        class_2168 src = ctx.getSource();
        // An explicit target always wins; otherwise the source entity is used only if it is a
        // class_3222. A source whose method_9228 returns null also fails the instanceof test, so
        // it falls through to null.
        class_3222 player = targetPlayer != null ? targetPlayer
                : (src.method_9228() instanceof class_3222 sp ? sp
                    : (class_3222) null);
        // The guard runs before any key is examined, so a source with no player gets the error
        // even for an unknown key, and nothing below needs a null check on player.
        if (player == null) { src.method_9213(class_2561.method_43471("message.weapontu.weapontucommand.158")); return 0; }

        // This test is case-sensitive, unlike the other bulk keys: "all" matches but "ALL" falls
        // through to the switch and ends as item not found.
        if (itemName.equals("all")) {
            // Give every weapontu item to the target player via chest spawn
            List<class_1792> itemsToGive = List.of(
                ModItems.CHRONO_SWORD, ModItems.DOMAIN_SWORD, ModItems.ERASE_TIME_CLOCK,
                ModItems.SHADOW_CLONE, ModItems.NECRO_GAUNTLET, ModItems.SOUL_GAUNTLET,
                ModItems.HYPNOSIS_STAFF, ModItems.WRATH_CHESTPLATE, ModItems.EXPLOSION_CHESTPLATE,
                ModItems.AMETHYST_LEGGINGS, ModItems.AXOLOTL_BOOTS, ModItems.AXOLOT_HELM,
                ModItems.EXCALIBUR, ModItems.EXCALIBUR_MORGAN, ModItems.BLIZZARD_SWORD,
                ModItems.EXPLOSION_SWORD, ModItems.FLORENTILO, ModItems.WIND_BLADE,
                ModItems.REINFORCED_ELYTRA, ModItems.KURUMI_GUN, ModItems.SONIC_CROSSBOW,
                ModItems.MAGMA_CLUB, ModItems.SMELTERS_PICKAXE, ModItems.VAMPIRE_SABRE,
                ModItems.DRAGONBREATH, ModItems.ARACHNE_SCEPTRE, ModItems.SAKURA_TESSEN,
                ModItems.RANDOM_BOX, ModItems.TEAM_JOIN, ModItems.TEAM_INVITE,
                ModItems.TEAM_LEAVE, ModItems.HORN_OF_WINTER, ModItems.RAVAGER_HORN,
                ModItems.JIM_SPAWN_EGG, ModItems.KIM_SPAWN_EGG, ModItems.LEGEND_WEAPON_EGG,
                ModItems.GOLEM_HAMMER, ModItems.HARPOON_LAUNCHER, ModItems.SHADOW_BLADE,
                ModItems.CORRUPTED_CROSSBOW, ModItems.VILLAGER_WAND,
                ModItems.SCULKWEAVERS_LANTERN, ModItems.DEATH_NOTE, ModItems.ARMADILLO_DETONATOR,
                ModItems.MJOLNIR,
                ModItems.EMERALD_SWORD, ModItems.CRIMSON_CHAINSWORD,
                ModItems.DRAGON_KATANA,
                ModItems.REAPER_SCYTHE, ModItems.WITHER_SICKLES,
                ModItems.POSEIDON_TRIDENT, ModItems.PUFFERFISH_CANNON,
                ModItems.RIBBIT_REEL,
                ModItems.ARTEMIS_BOW, ModItems.EAGLE_BOW,
                ModItems.ENDER_BOW, ModItems.AIGLOS,
                ModItems.BEEHIVE_BLASTER, ModItems.EVOKER_WAND,
                ModItems.FOUNTAIN_OF_YOUTH, ModItems.GHASTLY_WHISTLE,
                ModItems.GUARDIAN_CANNON, ModItems.LICH_STAFF,
                ModItems.SHRINK_RAY, ModItems.VOID_STAFF,
                ModItems.CLOUD_SWORD, ModItems.PHANTOM_LONGBOW,
                ModItems.WARPICK, ModItems.GRIMOITRE, ModItems.MIDAS_SWORD, ModItems.TEMPEST_BOW,
                ModItems.ARIES, ModItems.FREEZING_CHAKRAM, ModItems.MAGMA_CANNON,
                ModItems.ELDER_EYE_OF_POSSESSION,
                ModItems.SLASHER_MASK,
                ModItems.BLOOD_SWORD,
                ModItems.CYCLONE_CROSSBOW,
                ModItems.FLYING_SWORD,
                ModItems.DRAGON_BREATH_CROSSBOW,
                ModItems.COMPASSION_LOTUS, ModItems.SACRED_LOTUS,
                ModItems.ICE_CASTLE_DOMAIN,
                ModItems.DOLLY_WARDEN,
                ModItems.AQUA_STAFF
            );
            // The list is fixed and is not derived from the switch below, so an item added to the
            // switch is not included here unless it is also added to this list.
            List<class_1799> stacks = new ArrayList<>();
            // Each item becomes its own new stack, so the chests receive one stack per list entry.
            for (class_1792 it : itemsToGive) stacks.add(new class_1799(it));
            // The whole list is passed in one call, which decides how the stacks are placed.
            spawnItemChests(player, stacks);
            // Returns 1 and not the stack count, unlike the hat and skin branches.
            src.method_9226(() -> class_2561.method_43471("message.weapontu.weapontucommand.159"), false);
            return 1;
        } else if (itemName.equalsIgnoreCase("all_hat") || itemName.equalsIgnoreCase("all_hats")) {
            // Give all weapontu hats as chest
            List<class_1799> hatStacks = new ArrayList<>();
            // Ids come from HatManager, and an id whose getHat lookup returns null is skipped
            // without an error.
            for (String hId : HatManager.getAllHatIds()) {
                HatManager.HatEntry entry = HatManager.getHat(hId);
                // Only entries that resolve are counted: with 10 ids where 2 look up to null, 8
                // stacks are built and 8 is returned.
                if (entry != null) hatStacks.add(HatManager.createHatStack(entry));
            }
            // An empty list is still passed on when HatManager has no hats, and the method then
            // reports and returns 0.
            spawnItemChests(player, hatStacks);
            // The captured count matches the stacks actually built, not the number of ids.
            int finalCount = hatStacks.size();
            // Passes true as the second feedback argument, where the single-item paths pass false.
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.give_all_hat_chest_success", finalCount, player.method_5477().getString()), true);
            return finalCount;
        } else if (itemName.equalsIgnoreCase("all_skin") || itemName.equalsIgnoreCase("all_skins")) {
            // Give all custom skins as chest
            List<class_1799> skinStacks = new ArrayList<>();
            // Walks every skin of every weapon group, so a group with three usable skins yields
            // three separate weapon stacks of that group's base item.
            for (SkinManager.WeaponGroup grp : SkinManager.getAllGroups())
                for (SkinManager.SkinEntry sk : grp.getSkins()) {
                    // A skin with cmd() of 0 or below produces no stack and is left out of the
                    // count.
                    if (sk.cmd() > 0) {
                        // A new stack of the group's base item is built for each skin, so stacks
                        // never share components.
                        class_1799 weapon = new class_1799(grp.getItem());
                        // The skin's cmd() value is stored as a class_9280 under field_49637, the
                        // same component the golden head fallback sets with its own fixed value.
                        weapon.method_57379(class_9334.field_49637, new class_9280(sk.cmd()));
                        // The display name goes through method_27661 before method_27694 applies a
                        // style that sets class_124.field_1075, method_10982(true) and
                        // method_10978(false).
                        weapon.method_57379(class_9334.field_49631, sk.getDisplayName().method_27661().method_27694(s -> s.method_10977(class_124.field_1075).method_10982(true).method_10978(false)));
                        skinStacks.add(weapon);
                    }
                }
            // Uses the same chest hand-off as the hat and "all" keys.
            spawnItemChests(player, skinStacks);
            int finalCount = skinStacks.size();
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.give_all_skin_chest_success", finalCount, player.method_5477().getString()), true);
            return finalCount;
        } else if (itemName.equalsIgnoreCase("all_killeffect") || itemName.equalsIgnoreCase("all_killeffects")
                || itemName.equalsIgnoreCase("all_kill_effect") || itemName.equalsIgnoreCase("all_kill_effects")) {
            // Unlock all kill effects directly for the player
            int count = 0;
            // Covers every constant of the enum, so a new KillEffectType is included without any
            // change here.
            for (KillEffectManager.KillEffectType eff : KillEffectManager.KillEffectType.values()) {
                // Keyed by the server from method_5682 and by the player's method_5667 value.
                KillEffectManager.unlockEffect(player.method_5682(), player.method_5667(), eff);
                // The count goes up whatever unlockEffect does, so with 12 constants the result is
                // always 12, even if some were unlocked before.
                count++;
            }
            int finalCount = count;
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.give_all_killeffect_success", finalCount, player.method_5477().getString()), true);
            // The target player also gets a message of their own, which the other branches do not
            // send.
            player.method_7353(class_2561.method_43469("message.weapontu.command.give_all_killeffect_player", finalCount), false);
            return finalCount;
        } else if (itemName.startsWith("hat_")) {
            // Give specific hat: hat_<id>
            return giveHat(ctx, itemName.substring(4), player);
        } else if (itemName.equalsIgnoreCase("goldenhead") || itemName.equalsIgnoreCase("golden_head")) {
            // Give a Golden Head, taken from its crafting recipe when available
            class_1799 goldenHead = null;
            // Looks the recipe up by the id weapontu:golden_head in the server's method_3772
            // result, and orElse(null) turns an empty Optional into null for the check below.
            class_8786<?> recipeEntry =
                player.method_5682().method_3772()
                    .method_8130(class_2960.method_60655("weapontu", "golden_head"))
                    .orElse(null);
            // The recipe is used only when its comp_1933 value is a class_3955; a missing recipe
            // or a recipe of any other kind takes the fallback.
            if (recipeEntry != null && recipeEntry.comp_1933() instanceof class_3955 cr) {
                // Asks the recipe for its result with the player's method_56673 value and applies
                // method_7972 before the stack is handed on.
                goldenHead = cr.method_8110(player.method_56673()).method_7972();
            } else {
                // fallback: build directly
                goldenHead = new class_1799(class_1802.field_8575);
                // The stored value is a fixed constant, not one read from the recipe.
                goldenHead.method_57379(class_9334.field_49637,
                    new class_9280(268));
                // The name gets class_124.field_1065 applied, and both lore lines below get
                // field_1080.
                goldenHead.method_57379(class_9334.field_49631,
                    class_2561.method_43471("item.weapontu.golden_head")
                        .method_27694(s -> s.method_10977(
                            class_124.field_1065)));
                goldenHead.method_57379(class_9334.field_49632,
                    new class_9290(
                        List.of(class_2561.method_43471(
                                "item.weapontu.golden_head.desc1")
                                .method_27692(class_124.field_1080),
                            class_2561.method_43471(
                                    "item.weapontu.golden_head.desc2")
                                .method_27692(class_124.field_1080))));
            }
            // When method_7394 returns false, the stack is passed to method_7328 instead.
            if (!player.method_31548().method_7394(goldenHead)) {
                player.method_7328(goldenHead, false);
            }
            // The message always names the golden head by its translation key, whichever way the
            // stack was built.
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.item_received", class_2561.method_43471("item.weapontu.golden_head").getString()), false);
            return 1;
        } else if (itemName.equalsIgnoreCase("head") || itemName.equalsIgnoreCase("player_head")) {
            // Give a plain player head
            class_1799 headStack = new class_1799(class_1802.field_8575);
            // Uses the same method_7394 and method_7328 fallback as the golden head.
            if (!player.method_31548().method_7394(headStack)) {
                player.method_7328(headStack, false);
            }
            // Unlike the golden head, the message uses the stack's own name from method_7964.
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.item_received", headStack.method_7964().getString()), false);
            return 1;
        }

        // Null marks "no match" and decides between the give path and the error path after the
        // switch.
        class_1792 item = null;
        // Matching is exact and case-sensitive: "excalibur" matches but "Excalibur" does not and
        // ends as item not found. Each line maps several aliases to one item, and Java rejects a
        // repeated case label, so an alias can belong to only one item.
        switch (itemName) {
            case "random_cosmetic_box", "cosmetic_box" -> item = ModItems.RANDOM_COSMETIC_BOX;
            case "random_skin_box", "skin_box" -> item = ModItems.RANDOM_SKIN_BOX;
            case "random_killeffect_box", "killeffect_box" -> item = ModItems.RANDOM_KILLEFFECT_BOX;
            case "random_hat_box", "hat_box" -> item = ModItems.RANDOM_HAT_BOX;
            case "bandit_leggings" -> item = ModItems.BANDIT_LEGGINGS;
            case "cowboy_boots" -> item = ModItems.COWBOY_BOOTS;
            case "skeleton_leggings" -> item = ModItems.SKELETON_LEGGINGS;
            case "cactus_armor", "cactus_chestplate" -> item = ModItems.CACTUS_CHESTPLATE;
            case "headhunters" -> item = ModItems.HEADHUNTERS_CHESTPLATE;
            case "chrono_sword" -> item = ModItems.CHRONO_SWORD;
            case "domain_sword" -> item = ModItems.DOMAIN_SWORD;
            case "erase_time_clock" -> item = ModItems.ERASE_TIME_CLOCK;
            case "shadow_clone" -> item = ModItems.SHADOW_CLONE;
            case "necro_gauntlet" -> item = ModItems.NECRO_GAUNTLET;
            case "soul_gauntlet" -> item = ModItems.SOUL_GAUNTLET;
            case "hypnosis_staff" -> item = ModItems.HYPNOSIS_STAFF;
            case "wrath_chestplate" -> item = ModItems.WRATH_CHESTPLATE;
            case "amethyst_leggings" -> item = ModItems.AMETHYST_LEGGINGS;
            case "axolotl_boots" -> item = ModItems.AXOLOTL_BOOTS;
            case "axolot_helm" -> item = ModItems.AXOLOT_HELM;
            case "excalibur" -> item = ModItems.EXCALIBUR;
            case "excalibur_morgan" -> item = ModItems.EXCALIBUR_MORGAN;
            case "blizzard_sword" -> item = ModItems.BLIZZARD_SWORD;
            case "explosion_sword" -> item = ModItems.EXPLOSION_SWORD;
            case "explosion_chestplate" -> item = ModItems.EXPLOSION_CHESTPLATE;
            case "florentilo" -> item = ModItems.FLORENTILO;
            case "wind_blade" -> item = ModItems.WIND_BLADE;
            case "reinforced_elytra" -> item = ModItems.REINFORCED_ELYTRA;
            case "kurumi_gun" -> item = ModItems.KURUMI_GUN;
            case "sonic_crossbow" -> item = ModItems.SONIC_CROSSBOW;
            case "magma_club" -> item = ModItems.MAGMA_CLUB;
            case "smelters_pickaxe" -> item = ModItems.SMELTERS_PICKAXE;
            case "vampire_sabre" -> item = ModItems.VAMPIRE_SABRE;
            case "dragonbreath", "dragonflame_catalyst" -> item = ModItems.DRAGONBREATH;
            case "arachne_sceptre" -> item = ModItems.ARACHNE_SCEPTRE;
            case "sakura_tessen" -> item = ModItems.SAKURA_TESSEN;
            case "random_box" -> item = ModItems.RANDOM_BOX;
            case "team_join" -> item = ModItems.TEAM_JOIN;
            case "team_invite" -> item = ModItems.TEAM_INVITE;
            case "team_leave" -> item = ModItems.TEAM_LEAVE;
            case "horn_of_winter" -> item = ModItems.HORN_OF_WINTER;
            case "ravager_horn" -> item = ModItems.RAVAGER_HORN;
            case "jim_spawn_egg" -> item = ModItems.JIM_SPAWN_EGG;
            case "kim_spawn_egg" -> item = ModItems.KIM_SPAWN_EGG;
            case "legend_weapon_egg" -> item = ModItems.LEGEND_WEAPON_EGG;
            case "golem_hammer" -> item = ModItems.GOLEM_HAMMER;
            case "harpoon_launcher" -> item = ModItems.HARPOON_LAUNCHER;
            case "shadow_blade" -> item = ModItems.SHADOW_BLADE;
            case "corrupted_crossbow" -> item = ModItems.CORRUPTED_CROSSBOW;
            case "villager_wand" -> item = ModItems.VILLAGER_WAND;
            case "sculkweavers_lantern" -> item = ModItems.SCULKWEAVERS_LANTERN;
            case "death_note" -> item = ModItems.DEATH_NOTE;
            case "armadillo_detonator", "armadillo", "armadilo" -> item = ModItems.ARMADILLO_DETONATOR;
            case "mjolnir" -> item = ModItems.MJOLNIR;
            case "emerald_sword" -> item = ModItems.EMERALD_SWORD;
            case "crimson_chainsword" -> item = ModItems.CRIMSON_CHAINSWORD;
            case "dragon_katana" -> item = ModItems.DRAGON_KATANA;
            case "midas_sword" -> item = ModItems.MIDAS_SWORD;
            case "freezing_chakram", "chakram", "charkam" -> item = ModItems.FREEZING_CHAKRAM;
            case "magma_cannon", "cannon" -> item = ModItems.MAGMA_CANNON;
            case "reaper_scythe" -> item = ModItems.REAPER_SCYTHE;
            case "wither_sickles" -> item = ModItems.WITHER_SICKLES;
            case "poseidon_trident" -> item = ModItems.POSEIDON_TRIDENT;
            case "pufferfish_cannon" -> item = ModItems.PUFFERFISH_CANNON;
            case "ribbit_reel" -> item = ModItems.RIBBIT_REEL;
            case "artemis_bow" -> item = ModItems.ARTEMIS_BOW;
            case "eagle_bow" -> item = ModItems.EAGLE_BOW;
            case "ender_bow" -> item = ModItems.ENDER_BOW;
            case "aiglos" -> item = ModItems.AIGLOS;
            case "beehive_blaster" -> item = ModItems.BEEHIVE_BLASTER;
            case "evoker_wand" -> item = ModItems.EVOKER_WAND;
            case "fountain_of_youth" -> item = ModItems.FOUNTAIN_OF_YOUTH;
            case "ghastly_whistle" -> item = ModItems.GHASTLY_WHISTLE;
            case "guardian_cannon" -> item = ModItems.GUARDIAN_CANNON;
            case "lich_staff" -> item = ModItems.LICH_STAFF;
            case "shrink_ray" -> item = ModItems.SHRINK_RAY;
            case "void_staff" -> item = ModItems.VOID_STAFF;
            case "cloud_sword" -> item = ModItems.CLOUD_SWORD;
            case "phantom_longbow" -> item = ModItems.PHANTOM_LONGBOW;
            case "warpick" -> item = ModItems.WARPICK;
            case "tempest_bow" -> item = ModItems.TEMPEST_BOW;
            case "elder_eye_of_possession", "elder_eye", "elder_of_eyes", "elder_eyes", "elder_eye_of_eyes" -> item = ModItems.ELDER_EYE_OF_POSSESSION;
            case "slasher_mask", "slasher", "killer_mount", "killer" -> item = ModItems.SLASHER_MASK;
            case "slasher_mask_fragment", "fragment", "slasher_fragment" -> item = ModItems.SLASHER_MASK_FRAGMENT;
            case "slasher_blood", "blood", "slasher_mau", "mau_slasher" -> item = ModItems.SLASHER_BLOOD;
            case "spider_silk_sac", "silk_sac", "spider_sac", "sac", "tui_to_nhen" -> item = ModItems.SPIDER_SILK_SAC;
            case "soul_reaper", "soulreaper", "soul_reaper_fx", "thu_hon" -> item = ModItems.SOUL_REAPER;
            case "santas_gift", "santa_gift", "santa" -> item = ModItems.SANTA_GIFT;
            case "hollow_purple", "hollowpurple", "purple" -> item = ModItems.HOLLOW_PURPLE;
            case "candy_pop", "candypop" -> item = ModItems.CANDY_POP;
            case "bubble_duck", "bubbleduck", "duck" -> item = ModItems.BUBBLE_DUCK;
            case "axolotl_splash", "axolotlsplash", "axolotl" -> item = ModItems.AXOLOTL_SPLASH;
            case "buddha_resurrection", "buddha", "phat_quang" -> item = ModItems.BUDDHA_RESURRECTION;
            case "lotus_throne", "lotus", "dai_sen" -> item = ModItems.LOTUS_THRONE;
            case "sacred_lotus", "hoa_sen", "sen_co" -> item = ModItems.SACRED_LOTUS;
            case "compassion_lotus", "tu_bi", "long_tu_bi", "hoa_sen_tu_bi" -> item = ModItems.COMPASSION_LOTUS;
            case "ice_castle_domain", "ice_domain", "icedomain" -> item = ModItems.ICE_CASTLE_DOMAIN;
            case "mini_warden", "miniwarden", "mini_meomeo", "meomeo" -> item = ModItems.MINI_WARDEN;
            case "love_hug", "lovehug", "teddy" -> item = ModItems.LOVE_HUG;
            case "blood_sword" -> item = ModItems.BLOOD_SWORD;
            case "cyclone_crossbow" -> item = ModItems.CYCLONE_CROSSBOW;
            case "cyclone_core", "cyclonecore", "loi_loc_xoay", "loilocxoay" -> item = ModItems.CYCLONE_CORE;
            case "dolly_warden", "dollywarden", "warden_dolly" -> item = ModItems.DOLLY_WARDEN;
            case "flying_sword", "kiem_chi_ton", "chiton" -> item = ModItems.FLYING_SWORD;
            case "dragon_breath_crossbow", "dragonbreath_crossbow", "dragon_crossbow", "no_hoi_tho_rong" -> item = ModItems.DRAGON_BREATH_CROSSBOW;
            case "suspicious_soup", "soup", "sup_dang_ngo" -> item = ModItems.SUSPICIOUS_SOUP;
            case "son_ha", "sonha", "song_nui_nuoc_nam" -> item = ModItems.SON_HA;
            case "ocean_fx", "oceanfx", "ocean", "dai_duong" -> item = ModItems.OCEAN_FX;
            case "nether_fx", "netherfx", "nether", "dia_nguc" -> item = ModItems.NETHER_FX;
            case "final_verdict", "verdict", "phan_quyet", "phanquyet" -> item = ModItems.FINAL_VERDICT;
            case "void_dragon", "voiddragon", "dragon_void", "hu_khong_long_hon", "hukhonglonghon" -> item = ModItems.VOID_DRAGON;
            case "dragons_maw", "dragonsmaw", "dragon_maw", "ham_rong", "hamrong" -> item = ModItems.DRAGONS_MAW;
            case "twin_blades", "twinblades", "song_kiem", "songkiem", "song_kiem_thap_luc_tram" -> item = ModItems.TWIN_BLADES;
            case "blue_rose_garden", "bluerosegarden", "blue_rose", "bluerose", "vuon_hong_bang", "vuonhongbang", "vuon_hong_bang_xanh" -> item = ModItems.BLUE_ROSE_GARDEN;
            case "the_ring", "thering", "ring", "sadako", "the_ring_fx", "oan_hon_sadako", "chiec_nhan" -> item = ModItems.THE_RING;
            case "nuclear_bomb", "nuclear", "nuke", "bom_hat_nhan" -> item = ModItems.NUCLEAR_BOMB;
            case "the_sift", "thesift", "sift", "sift_fx", "siftfx" -> item = ModItems.THE_SIFT;
            case "lumberjack_axe", "lumberjack", "lumber", "lumbur", "lumburjack" -> item = ModItems.LUMBERJACK_AXE;
            case "tracker_pack", "tracker", "tracking_pack", "tracking", "traking_pack", "traking" -> item = ModItems.TRACKER_PACK;
            case "aqua_staff", "magic_staff", "gay_phep_nuoc", "gay_nuoc", "gay_aqua" -> item = ModItems.AQUA_STAFF;
        }

        // Reached only for keys that none of the earlier branches handled.
        if (item != null) {
            // Give weapontu item directly to player
            giveSingleItem(player, item);
            // The switch assigns item more than once, so it is not effectively final and the
            // lambda below cannot capture it; this copy can be captured.
            class_1792 finalItem = item;
            // The message uses the item's own method_7848 text, not the key that was typed, so
            // every alias gives the same message.
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.item_received", finalItem.method_7848().getString()), false);
            return 1;
        } else {
            // Echoes the raw key so the sender can see the string that failed to match, including
            // its case.
            src.method_9213(class_2561.method_43469("message.weapontu.command.item_not_found", itemName));
            return 0;
        }
    }

}

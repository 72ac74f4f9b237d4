/*
 * Builds and runs the server-side recipe book opened by /wrecipe. The mod's legendary weapons are
 * kept in three fixed lists, TU_WEAPON_LIST, HOPLITE_LIST and HOPLITE_LIST_2, and the main view
 * shows one list per page in a 54-slot chest menu. Clicking a weapon opens a DetailScreenHandler
 * that draws the weapon's crafting recipe, looked up in the server's recipe manager, as a 3x3 grid
 * with its result; a weapon with no crafting recipe shows its description instead. The back
 * button of the detail view reopens the main view on the page it came from. Every display slot
 * refuses inserts and every click on them is consumed, so nothing can be taken out. Moving between
 * the two views opens a new screen; ServerPlayerEntityMixin drops the open recipe handler first,
 * so the old view is replaced rather than closed.
 */
package net.dallavio.weapontu.gui;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1869;
import net.minecraft.class_2371;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3917;
import net.minecraft.class_3955;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Recipe book GUI: a paged list of the mod's weapons and a detail view per weapon.
 *
 * <p>The three lists are also the weapon pool of the Stone Age choice, the soulbound pool list and
 * the craft permission list, which all join them in this order. Together they hold exactly the
 * items of ModItems.LEGENDARY_POOL, each once.</p>
 */
public final class RecipeGuiHandler {

    /**
     * The mod's own weapons: the kinds WeaponKind declares first (CHRONO through the Wrath,
     * Amethyst and Axolotl armour line), the items ModItems registers among them without a kind
     * (REINFORCED_ELYTRA) and the two lotus and domain items of the item package. Shown on page 0.
     */
    public static final List<class_1792> TU_WEAPON_LIST = List.of(
            ModItems.CHRONO_SWORD, ModItems.DOMAIN_SWORD, ModItems.ERASE_TIME_CLOCK,
            ModItems.SHADOW_CLONE, ModItems.NECRO_GAUNTLET, ModItems.SOUL_GAUNTLET,
            ModItems.HYPNOSIS_STAFF, ModItems.EXCALIBUR, ModItems.EXCALIBUR_MORGAN,
            ModItems.BLIZZARD_SWORD, ModItems.EXPLOSION_SWORD, ModItems.FLORENTILO,
            ModItems.WIND_BLADE, ModItems.REINFORCED_ELYTRA, ModItems.KURUMI_GUN,
            ModItems.SONIC_CROSSBOW, ModItems.MAGMA_CLUB, ModItems.VAMPIRE_SABRE,
            ModItems.DRAGONBREATH, ModItems.ARACHNE_SCEPTRE, ModItems.SAKURA_TESSEN,
            ModItems.HEADHUNTERS_CHESTPLATE, ModItems.AMETHYST_LEGGINGS, ModItems.AXOLOTL_BOOTS,
            ModItems.AXOLOT_HELM, ModItems.COMPASSION_LOTUS, ModItems.ICE_CASTLE_DOMAIN);

    /**
     * First batch of Hoplite weapons: the kinds WeaponKind declares from POSEIDON_TRIDENT through
     * VOID_STAFF, plus EAGLE_BOW, which ModItems registers with the other bows. Shown on page 1.
     */
    public static final List<class_1792> HOPLITE_LIST = List.of(
            ModItems.POSEIDON_TRIDENT, ModItems.REAPER_SCYTHE, ModItems.WITHER_SICKLES,
            ModItems.CLOUD_SWORD, ModItems.CRIMSON_CHAINSWORD, ModItems.DRAGON_KATANA,
            ModItems.EMERALD_SWORD, ModItems.MIDAS_SWORD, ModItems.MJOLNIR,
            ModItems.SHADOW_BLADE, ModItems.AIGLOS, ModItems.GOLEM_HAMMER,
            ModItems.ARTEMIS_BOW, ModItems.EAGLE_BOW, ModItems.BEEHIVE_BLASTER,
            ModItems.ENDER_BOW, ModItems.EVOKER_WAND, ModItems.FOUNTAIN_OF_YOUTH,
            ModItems.GHASTLY_WHISTLE, ModItems.GUARDIAN_CANNON, ModItems.HORN_OF_WINTER,
            ModItems.LICH_STAFF, ModItems.RAVAGER_HORN, ModItems.RIBBIT_REEL,
            ModItems.SHRINK_RAY, ModItems.VOID_STAFF);

    /**
     * Second batch of Hoplite weapons: the kinds WeaponKind declares from ARMADILLO_DETONATOR to
     * its end that are legendary weapons (DEATH_NOTE, the eggs and the team items are not). Shown
     * on page 2.
     */
    public static final List<class_1792> HOPLITE_LIST_2 = List.of(
            ModItems.ARMADILLO_DETONATOR, ModItems.SCULKWEAVERS_LANTERN, ModItems.CORRUPTED_CROSSBOW,
            ModItems.VILLAGER_WAND, ModItems.PUFFERFISH_CANNON, ModItems.HARPOON_LAUNCHER,
            ModItems.PHANTOM_LONGBOW, ModItems.WARPICK, ModItems.TEMPEST_BOW,
            ModItems.EXPLOSION_CHESTPLATE, ModItems.FREEZING_CHAKRAM, ModItems.MAGMA_CANNON,
            ModItems.SLASHER_MASK, ModItems.ELDER_EYE_OF_POSSESSION, ModItems.BLOOD_SWORD,
            ModItems.CYCLONE_CROSSBOW, ModItems.FLYING_SWORD, ModItems.DRAGON_BREATH_CROSSBOW,
            ModItems.DOLLY_WARDEN, ModItems.AQUA_STAFF);

    /**
     * Rows 1-5 of the main view hold weapons, so a page fits 45; every list above is shorter.
     */
    private static final int ITEMS_PER_PAGE = 45;

    /**
     * Display slots of the 3x3 recipe grid in the detail view, row by row: columns 1-3 of rows
     * 1-3.
     */
    private static final int[] GRID_SLOTS = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    /** Arrow between the grid and the result. */
    private static final int ARROW_SLOT = 23;
    /** Recipe result. */
    private static final int RESULT_SLOT = 25;
    /** The weapon with its description when it has no crafting recipe. */
    private static final int DESCRIPTION_SLOT = 22;

    private RecipeGuiHandler() {}

    /**
     * The lists in page order. Page 0 is the mod's own weapons, pages 1 and 2 the Hoplite ones.
     */
    private static List<List<class_1792>> getPages() {
        return List.of(TU_WEAPON_LIST, HOPLITE_LIST, HOPLITE_LIST_2);
    }

    public static int getTotalPages() {
        return getPages().size();
    }

    /**
     * Opens the main view on the given page, clamped to the existing pages (page 7 of 3 opens
     * page 2, a negative page opens page 0).
     */
    public static void openMainGui(class_3222 player, int page) {
        if (page < 0) page = 0;
        int maxPage = getTotalPages() - 1;
        if (page > maxPage) page = maxPage;
        final int finalPage = page;
        player.method_17355(new class_747(
                (syncId, inv, p) -> new MainScreenHandler(syncId, inv, finalPage),
                class_2561.method_43471("gui.weapontu.recipe.title")));
    }

    /**
     * Opens the detail view of one weapon. returnPage is the main page the back button reopens.
     */
    public static void openDetailGui(class_3222 player, class_1792 weapon, int returnPage) {
        player.method_17355(new class_747(
                (syncId, inv, p) -> new DetailScreenHandler(syncId, inv, weapon, returnPage),
                class_2561.method_43471(weapon.method_7876())));
    }

    /**
     * Finds the crafting recipe that makes the weapon. The recipe whose id equals the item's id is
     * tried first, then every recipe of the server; only crafting recipes (class_3955) whose result
     * is the weapon count. Returns null without a server or when no such recipe exists.
     */
    private static class_3955 findRecipe(class_3222 player, class_1792 weapon) {
        MinecraftServer server = player.method_5682();
        if (server == null) return null;
        class_2960 itemId = class_7923.field_41178.method_10221(weapon);
        class_8786<?> byId = server.method_3772().method_8130(itemId).orElse(null);
        if (byId != null && byId.comp_1933() instanceof class_3955 cr
                && cr.method_8110(player.method_56673()).method_31574(weapon)) {
            return cr;
        }
        for (class_8786<?> entry : server.method_3772().method_8126()) {
            if (entry.comp_1933() instanceof class_3955 cr
                    && cr.method_8110(player.method_56673()).method_31574(weapon)) {
                return cr;
            }
        }
        return null;
    }

    /**
     * Description lines of a weapon, read the way the weapon tooltips read them: the numbered keys
     * desc1, desc2, ... while they translate, otherwise the single .desc key. The single key is
     * kept even when this side cannot translate it, since the client renders the lore.
     */
    private static List<class_2561> getDescription(class_1792 weapon) {
        List<class_2561> lines = new ArrayList<>();
        String baseKey = weapon.method_7876() + ".desc";
        int index = 1;
        while (true) {
            String subKey = baseKey + index;
            class_2561 trans = class_2561.method_43471(subKey);
            if (trans.getString().equals(subKey)) break;
            lines.add(trans.method_27661().method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
            index++;
        }
        if (index == 1) {
            lines.add(class_2561.method_43471(baseKey).method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
        }
        return lines;
    }

    /**
     * Craft status line of a weapon for this server: disabled by an admin, already crafted (when
     * only one craft per weapon is allowed) or still available.
     */
    private static class_2561 getCraftStatus(class_3222 player, class_1792 weapon) {
        if (WeaponTuState.DISABLED_CRAFT_WEAPONS.contains(weapon)) {
            return class_2561.method_43471("gui.weapontu.recipe.status_disabled")
                    .method_27694(s -> s.method_10977(class_124.field_1061).method_10978(false));
        }
        MinecraftServer server = player.method_5682();
        String id = class_7923.field_41178.method_10221(weapon).toString();
        if (!WeaponTuState.multipleCraftsEnabled && server != null
                && WeaponTuSavedData.getServerState(server).isWeaponCrafted(id)) {
            return class_2561.method_43471("gui.weapontu.recipe.status_crafted")
                    .method_27694(s -> s.method_10977(class_124.field_1065).method_10978(false));
        }
        return class_2561.method_43471("gui.weapontu.recipe.status_available")
                .method_27694(s -> s.method_10977(class_124.field_1060).method_10978(false));
    }

    /** Plays the menu click sound, as the kill effect GUI does. */
    private static void click(class_3222 player, float pitch) {
        player.method_5783(class_3417.field_15015.comp_349(), 1.0f, pitch);
    }

    /** An unnamed filler stack for border cells. */
    private static class_1799 filler(class_1792 item) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, class_2561.method_43473());
        return stack;
    }

    /**
     * What both views share: a 9x6 grid of display cells (handler indices 0-53) that refuse
     * inserts and takes, the player's inventory (54-80) and hotbar (81-89), no shift-click moves.
     */
    private abstract static class DisplayScreenHandler extends class_1703 {
        protected final class_1263 inventory = new class_1277(54);
        protected final class_3222 player;

        protected DisplayScreenHandler(int syncId, class_1661 playerInventory) {
            super(class_3917.field_17327, syncId);
            this.player = (class_3222) playerInventory.field_7546;
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 9; col++) {
                    // Display cells become handler indices 0-53; they refuse inserts and takes.
                    this.method_7621(new class_1735(inventory, col + row * 9, 8 + col * 18, 18 + row * 18) {
                        @Override
                        public boolean method_7680(class_1799 stack) {
                            return false;
                        }

                        @Override
                        public boolean method_7674(class_1657 playerEntity) {
                            return false;
                        }
                    });
                }
            }
            // Player inventory (54-80) and hotbar (81-89), laid out like the other chest GUIs.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + 18));
                }
            }
            for (int col = 0; col < 9; col++) {
                this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 179));
            }
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return true;
        }
    }

    /**
     * Main view. Row 0 holds the previous-page button (slot 0), the page info (slot 4) and the
     * next-page button (slot 8); slots 9-53 hold the weapons of the current page, in list order.
     */
    public static class MainScreenHandler extends DisplayScreenHandler {
        /** Index into getPages(); changed only by the page buttons, which check the bounds. */
        private int page;

        public MainScreenHandler(int syncId, class_1661 playerInventory, int page) {
            super(syncId, playerInventory);
            this.page = Math.max(0, Math.min(page, getTotalPages() - 1));
            populateItems();
        }

        private List<class_1792> currentList() {
            return getPages().get(page);
        }

        private void populateItems() {
            inventory.method_5448();
            class_1799 border = filler(class_1802.field_8871);
            for (int i = 0; i < 9; i++) {
                inventory.method_5447(i, border.method_7972());
            }

            int totalPages = getTotalPages();
            if (page > 0) {
                class_1799 prev = new class_1799(class_1802.field_8407);
                prev.method_57379(class_9334.field_49637, new class_9280(67));
                prev.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.prev_page")
                        .method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true)));
                inventory.method_5447(0, prev);
            }
            if (page < totalPages - 1) {
                class_1799 next = new class_1799(class_1802.field_8407);
                next.method_57379(class_9334.field_49637, new class_9280(68));
                next.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.next_page")
                        .method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true)));
                inventory.method_5447(8, next);
            }

            // [4] Page info: which list this page shows and where it is among the pages.
            class_1799 info = new class_1799(class_1802.field_8529);
            info.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.page_" + page)
                    .method_27694(s -> s.method_10977(class_124.field_1065).method_10982(true))
                    .method_10852(class_2561.method_43470(" §8[§e" + (page + 1) + "§8/§e" + totalPages + "§8]")));
            List<class_2561> infoLore = new ArrayList<>();
            infoLore.add(class_2561.method_43469("gui.weapontu.recipe.weapon_count", currentList().size())
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
            infoLore.add(class_2561.method_43471("gui.weapontu.recipe.hint")
                    .method_27694(s -> s.method_10977(class_124.field_1054).method_10978(false)));
            info.method_57379(class_9334.field_49632, new class_9290(infoLore));
            inventory.method_5447(4, info);

            List<class_1792> weapons = currentList();
            int count = Math.min(weapons.size(), ITEMS_PER_PAGE);
            for (int i = 0; i < count; i++) {
                class_1792 weapon = weapons.get(i);
                class_1799 icon = new class_1799(weapon);
                List<class_2561> lore = new ArrayList<>();
                lore.add(getCraftStatus(player, weapon));
                lore.add(class_2561.method_43471("gui.weapontu.recipe.click_view")
                        .method_27694(s -> s.method_10977(class_124.field_1075).method_10978(false)));
                icon.method_57379(class_9334.field_49632, new class_9290(lore));
                inventory.method_5447(9 + i, icon);
            }
        }

        /**
         * Display slots 0-53 are consumed here: 0 and 8 turn the page in place, 9-53 open the
         * detail view of the weapon under the cursor; the player's own slots keep the default
         * handling.
         */
        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            if (slotIndex < 0 || slotIndex >= 54) {
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }
            if (!(player instanceof class_3222 serverPlayer)) return;

            if (slotIndex == 0) {
                if (page > 0) {
                    page--;
                    click(serverPlayer, 1.0f);
                    populateItems();
                    this.method_7623();
                }
                return;
            }
            if (slotIndex == 8) {
                if (page < getTotalPages() - 1) {
                    page++;
                    click(serverPlayer, 1.0f);
                    populateItems();
                    this.method_7623();
                }
                return;
            }
            if (slotIndex >= 9) {
                List<class_1792> weapons = currentList();
                int index = slotIndex - 9;
                if (index < weapons.size()) {
                    click(serverPlayer, 1.2f);
                    openDetailGui(serverPlayer, weapons.get(index), page);
                }
            }
        }
    }

    /**
     * Detail view of one weapon. Slot 0 goes back to the main page it came from, slot 4 shows the
     * weapon with its craft status. With a crafting recipe the grid slots hold one matching stack
     * of each ingredient (a shaped recipe keeps its width and height), slot 23 an arrow and slot 25
     * the result; without one, slot 22 holds the weapon with its description.
     */
    public static class DetailScreenHandler extends DisplayScreenHandler {
        private final class_1792 weapon;
        private final int returnPage;

        public DetailScreenHandler(int syncId, class_1661 playerInventory, class_1792 weapon, int returnPage) {
            super(syncId, playerInventory);
            this.weapon = weapon;
            this.returnPage = returnPage;
            populateItems();
        }

        private void populateItems() {
            inventory.method_5448();
            class_1799 border = filler(class_1802.field_8871);
            class_1799 separator = filler(class_1802.field_8157);
            for (int i = 0; i < 54; i++) {
                inventory.method_5447(i, (i < 9 || i >= 45) ? border.method_7972() : separator.method_7972());
            }

            // [0] Back to the main view.
            class_1799 back = new class_1799(class_1802.field_8407);
            back.method_57379(class_9334.field_49637, new class_9280(67));
            back.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.back")
                    .method_27694(s -> s.method_10977(class_124.field_1061).method_10982(true)));
            inventory.method_5447(0, back);

            // [4] The weapon itself with its craft status.
            class_1799 header = new class_1799(weapon);
            List<class_2561> headerLore = new ArrayList<>();
            headerLore.add(getCraftStatus(player, weapon));
            header.method_57379(class_9334.field_49632, new class_9290(headerLore));
            inventory.method_5447(4, header);

            class_3955 recipe = findRecipe(player, weapon);
            if (recipe != null) {
                for (int slot : GRID_SLOTS) {
                    inventory.method_5447(slot, class_1799.field_8037);
                }
                class_2371<class_1856> ingredients = recipe.method_8117();
                // A shaped recipe lists width x height ingredients row by row; anything else is
                // laid out three per row.
                int width = 3;
                int height = 3;
                if (recipe instanceof class_1869 shaped) {
                    width = shaped.method_8150();
                    height = shaped.method_8158();
                }
                for (int i = 0; i < ingredients.size(); i++) {
                    int row = i / width;
                    int col = i % width;
                    if (row >= height || row >= 3 || col >= 3) continue;
                    class_1799[] matching = ingredients.get(i).method_8105();
                    if (matching.length > 0) {
                        inventory.method_5447(GRID_SLOTS[row * 3 + col], matching[0].method_7972());
                    }
                }

                class_1799 arrow = new class_1799(class_1802.field_8107);
                arrow.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.crafts_into")
                        .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
                inventory.method_5447(ARROW_SLOT, arrow);

                class_1799 result = recipe.method_8110(player.method_56673()).method_7972();
                List<class_2561> resultLore = new ArrayList<>(getDescription(weapon));
                resultLore.add(class_2561.method_43473());
                resultLore.add(getCraftStatus(player, weapon));
                result.method_57379(class_9334.field_49632, new class_9290(resultLore));
                inventory.method_5447(RESULT_SLOT, result);
            } else {
                // No crafting recipe: the weapon sits in the middle with its description.
                class_1799 described = new class_1799(weapon);
                List<class_2561> lore = new ArrayList<>();
                lore.add(class_2561.method_43471("gui.weapontu.recipe.no_recipe")
                        .method_27694(s -> s.method_10977(class_124.field_1061).method_10978(false)));
                lore.add(class_2561.method_43473());
                lore.addAll(getDescription(weapon));
                described.method_57379(class_9334.field_49632, new class_9290(lore));
                inventory.method_5447(DESCRIPTION_SLOT, described);
            }
        }

        /**
         * Display slots 0-53 are consumed; only slot 0 does something, reopening the main view on
         * returnPage. The player's own slots keep the default handling.
         */
        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            if (slotIndex < 0 || slotIndex >= 54) {
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }
            if (slotIndex == 0 && player instanceof class_3222 serverPlayer) {
                click(serverPlayer, 0.8f);
                openMainGui(serverPlayer, returnPage);
            }
        }
    }
}

/*
 * Shows a paged menu of every weapon from RecipeGuiHandler's three lists, and lets players with
 * permission level 2 toggle each weapon's membership in the shared
 * WeaponTuState.DISABLED_CRAFT_WEAPONS set. openGui clamps the requested page and opens a
 * CraftPermissionListScreenHandler. Its populateItems fills a 54-slot display grid: the top row
 * holds navigation and an info summary, and the rows below hold up to 45 weapons. Clicks on the
 * grid are intercepted so display stacks stay in place. Page buttons go through changePage, and a
 * toggle calls method_80 on WeaponCraftState before the grid is rebuilt and sent again.
 */
package net.dallavio.weapontu.gui;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.WeaponCraftState;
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
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_747;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class CraftPermissionListGuiHandler {

    private CraftPermissionListGuiHandler() {}

    private static final int ITEMS_PER_PAGE = 45;

    /**
     * Builds a new list on every call, concatenating the three lists in fixed order, so a weapon's
     * page and slot depend on that order; a weapon present in two lists gets two entries.
     */
    private static List<class_1792> getAllWeapons() {
        List<class_1792> all = new ArrayList<>();
        all.addAll(RecipeGuiHandler.TU_WEAPON_LIST);
        all.addAll(RecipeGuiHandler.HOPLITE_LIST);
        all.addAll(RecipeGuiHandler.HOPLITE_LIST_2);
        return all;
    }

    /**
     * Rounds up and never returns less than one, so an empty list still yields page 0; e.g. 100
     * weapons gives ceil(100/45) = 3 pages, and 0 weapons gives 1.
     */
    private static int getTotalPages() {
        int total = getAllWeapons().size();
        return Math.max(1, (int) Math.ceil(total / (double) ITEMS_PER_PAGE));
    }

    public static void openGui(class_3222 player) {
        openGui(player, 0);
    }

    /**
     * Out-of-range pages are clamped rather than rejected, e.g. page 7 with 3 pages opens page 2.
     */
    public static void openGui(class_3222 player, int page) {
        if (page < 0) page = 0;
        int maxPage = getTotalPages() - 1;
        if (page > maxPage) page = maxPage;
        // The copy is needed because the factory lambda can only capture an effectively final
        // variable.
        int finalPage = page;
        player.method_17355(new class_747(
                (syncId, inv, player2) -> new CraftPermissionListScreenHandler(syncId, inv, finalPage),
                class_2561.method_43470("")
        ));
    }

    public static class CraftPermissionListScreenHandler extends class_1703 {
        /**
         * Backing store for the display grid only; its contents are rebuilt from the weapon lists
         * and the disabled set rather than kept between pages.
         */
        private final class_1263 inventory = new class_1277(54);
        private int page;
        private final class_1657 player;

        /**
         * The 54 grid slots are added first, so handler indices 0–53 address the grid and 54–89
         * the player's inventory, which method_7593 relies on.
         */
        public CraftPermissionListScreenHandler(int syncId, class_1661 playerInventory, int page) {
            super(class_3917.field_17327, syncId);
            this.page = page;
            this.player = playerInventory.field_7546;

            for (int j = 0; j < 6; ++j) {
                for (int k = 0; k < 9; ++k) {
                    final int slotIndex = k + j * 9;
                    // Refusing insertion keeps player items out of the display grid.
                    this.method_7621(new class_1735(inventory, slotIndex, 8 + k * 18, 18 + j * 18) {
                        @Override
                        public boolean method_7680(class_1799 stack) {
                            return false;
                        }
                    });
                }
            }

            for (int j = 0; j < 3; ++j) {
                for (int k = 0; k < 9; ++k) {
                    // Player inventory indices 9–35 are the three main rows, drawn below the grid
                    // at y 121, 139 and 157.
                    this.method_7621(new class_1735(playerInventory, k + j * 9 + 9, 8 + k * 18, 103 + j * 18 + 18));
                }
            }

            for (int j = 0; j < 9; ++j) {
                // Hotbar indices 0–8 are added last, at y 179.
                this.method_7621(new class_1735(playerInventory, j, 8 + j * 18, 179));
            }

            this.populateItems();
        }

        /**
         * Every slot is emptied first so stacks from a previous page or toggle state do not
         * linger. Then the previous-page item goes in slot 0, the info item in 4, the next-page
         * item in 8, and weapons from slot 9 onward.
         */
        private void populateItems() {
            for (int i = 0; i < 54; i++) inventory.method_5447(i, class_1799.field_8037);

            if (page > 0) {
                class_1799 prev = new class_1799(class_1802.field_8407);
                prev.method_57379(class_9334.field_49637, new class_9280(67));
                prev.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.prev_page").method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true)));
                inventory.method_5447(0, prev);
            }

            int totalPages = getTotalPages();
            if (page < totalPages - 1) {
                class_1799 next = new class_1799(class_1802.field_8407);
                next.method_57379(class_9334.field_49637, new class_9280(68));
                next.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.next_page").method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true)));
                inventory.method_5447(8, next);
            }

            // Info button
            class_1799 info = new class_1799(class_1802.field_8465);
            // The enabled count is derived by subtracting the disabled set's size from the full
            // list size.
            int enabledCount = getAllWeapons().size() - WeaponTuState.DISABLED_CRAFT_WEAPONS.size();
            info.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.craft_perm.info_title"));
            List<class_2561> infoLore = new ArrayList<>();
            infoLore.add(class_2561.method_43471("gui.weapontu.craft_perm.info_desc"));
            infoLore.add(class_2561.method_43469("gui.weapontu.craft_perm.enabled_count", enabledCount));
            infoLore.add(class_2561.method_43469("gui.weapontu.craft_perm.disabled_count", WeaponTuState.DISABLED_CRAFT_WEAPONS.size()));
            info.method_57379(class_9334.field_49632, new class_9290(infoLore));
            inventory.method_5447(4, info);

            List<class_1792> allWeapons = getAllWeapons();
            // Page p covers list indices p*45 up to the list end; e.g. 100 weapons on page 2 shows
            // indices 90–99 in slots 9–18, leaving the rest of the grid empty.
            int startIdx = page * ITEMS_PER_PAGE;
            int endIdx = Math.min(startIdx + ITEMS_PER_PAGE, allWeapons.size());

            for (int i = startIdx; i < endIdx; i++) {
                class_1792 weapon = allWeapons.get(i);
                boolean disabled = WeaponTuState.DISABLED_CRAFT_WEAPONS.contains(weapon);
                int slotIdx = i - startIdx + 9;

                if (disabled) {
                    // Show barrier (disabled) with original name in red
                    class_1799 icon = new class_1799(class_1802.field_8077); // barrier
                    // Uses the weapon's own translation key as the barrier's custom name, so the
                    // entry is still identifiable while disabled.
                    icon.method_57379(class_9334.field_49631,
                            class_2561.method_43470("").method_10852(class_2561.method_43471(weapon.method_7876()).method_27695(class_124.field_1061, class_124.field_1055)));
                    List<class_2561> lore = new ArrayList<>();
                    lore.add(class_2561.method_43471("gui.weapontu.craft_perm.disabled_status"));
                    lore.add(class_2561.method_43471("gui.weapontu.craft_perm.click_enable"));
                    icon.method_57379(class_9334.field_49632, new class_9290(lore));
                    inventory.method_5447(slotIdx, icon);
                } else {
                    // Show the actual weapon enabled
                    class_1799 icon = new class_1799(weapon);
                    List<class_2561> lore = new ArrayList<>();
                    lore.add(class_2561.method_43471("gui.weapontu.craft_perm.enabled_status"));
                    lore.add(class_2561.method_43471("gui.weapontu.craft_perm.click_disable"));
                    icon.method_57379(class_9334.field_49632, new class_9290(lore));
                    inventory.method_5447(slotIdx, icon);
                }
            }
        }

        /**
         * Pages outside 0 to the last are ignored. Otherwise the grid is rebuilt, and an
         * open-screen packet reusing this handler's sync id makes the client reopen the screen
         * while the server keeps this handler. The full state is then resynced.
         */
        private void changePage(class_3222 serverPlayer, int newPage) {
            int maxPage = getTotalPages() - 1;
            if (newPage < 0 || newPage > maxPage) return;
            this.page = newPage;
            inventory.method_5448();
            populateItems();
            serverPlayer.field_13987.method_14364(new class_3944(this.field_7763, class_3917.field_17327, class_2561.method_43470("")));
            serverPlayer.field_7512.method_34252();
        }

        @Override
        public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Indices outside the grid, such as player inventory slots and outside-window clicks,
            // get the default handling. Every grid click returns without calling super, so display
            // stacks cannot be picked up.
            if (slotIndex < 0 || slotIndex >= 54) {
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }

            if (player instanceof class_3222 serverPlayer) {
                // Check for navigation buttons
                if (slotIndex == 0 && page > 0) {
                    class_1799 stack = this.field_7761.get(0).method_7677();
                    if (stack.method_31574(class_1802.field_8107) || stack.method_31574(class_1802.field_8407)) {
                        changePage(serverPlayer, page - 1);
                        return;
                    }
                }
                if (slotIndex == 8) {
                    class_1799 stack = this.field_7761.get(8).method_7677();
                    if (stack.method_31574(class_1802.field_8107) || stack.method_31574(class_1802.field_8407)) {
                        changePage(serverPlayer, page + 1);
                        return;
                    }
                }

                // Handle toggle - only admin can toggle, on a plain or shift click
                if (slotIndex >= 9 && (actionType == class_1713.field_7790 || actionType == class_1713.field_7794)) {
                    // Players below permission level 2 can browse the pages, but their toggle
                    // clicks are silently ignored.
                    if (!serverPlayer.method_5687(2)) return;

                    List<class_1792> allWeapons = getAllWeapons();
                    // Maps the slot back to a list index, e.g. page 1 slot 12 gives 45 + 3 = 48.
                    // Empty trailing slots map past the list end and are skipped.
                    int weaponIdx = page * ITEMS_PER_PAGE + (slotIndex - 9);
                    if (weaponIdx >= 0 && weaponIdx < allWeapons.size()) {
                        class_1792 weapon = allWeapons.get(weaponIdx);
                        if (WeaponTuState.DISABLED_CRAFT_WEAPONS.contains(weapon)) {
                            WeaponTuState.DISABLED_CRAFT_WEAPONS.remove(weapon);
                        } else {
                            WeaponTuState.DISABLED_CRAFT_WEAPONS.add(weapon);
                        }
                        // After the set changes, method_80 is called on the WeaponCraftState for
                        // the player's world. The grid is then rebuilt and pushed so the icon
                        // flips at once.
                        WeaponCraftState.get(serverPlayer.method_51469()).method_80();
                        populateItems();
                        serverPlayer.field_7512.method_7623();
                    }
                }
            }
        }

        @Override
        public boolean method_7597(class_1657 player) { return true; }
    }
}

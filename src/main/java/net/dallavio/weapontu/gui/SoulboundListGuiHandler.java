/*
 * Shows a paged 54-slot chest-style menu listing every weapon from the three RecipeGuiHandler
 * lists, and lets a player toggle each one in or out of the shared
 * WeaponTuState.DISABLED_SOULBOUND_WEAPONS set. openGui clamps the page and opens a
 * SoulboundListScreenHandler, which lays out its slots and fills them through populateItems. The
 * click handler either changes the page through changePage or flips a weapon's entry in the set.
 * After each flip it saves through WeaponCraftState and redraws. Pages and slots map to weapons by
 * position in getAllWeapons, so that list's order decides which weapon a click affects.
 */
package net.dallavio.weapontu.gui;

import net.dallavio.weapontu.WeaponTuState;

public class SoulboundListGuiHandler {

    /**
     * Matches the five rows of nine container slots below the top control row, which are slots 9
     * to 53.
     */
    private static final int ITEMS_PER_PAGE = 45;
    private static final int TOTAL_PAGES_CALC_BASE = 0;

    private SoulboundListGuiHandler() {}

    /**
     * Builds a new list on every call by joining the three lists in this order. Page contents and
     * click indices are both computed from it, so they agree only while the source lists stay
     * unchanged between drawing and clicking.
     */
    private static java.util.List<net.minecraft.class_1792> getAllWeapons() {
        java.util.List<net.minecraft.class_1792> all = new java.util.ArrayList<>();
        all.addAll(RecipeGuiHandler.TU_WEAPON_LIST);
        all.addAll(RecipeGuiHandler.HOPLITE_LIST);
        all.addAll(RecipeGuiHandler.HOPLITE_LIST_2);
        return all;
    }

    /**
     * Rounds up and never returns less than 1. For example, 100 weapons give ceil(100 / 45) = 3
     * pages, and an empty list still gives 1 page.
     */
    private static int getTotalPages() {
        int total = getAllWeapons().size();
        return Math.max(1, (int) Math.ceil((double) total / ITEMS_PER_PAGE));
    }

    public static void openGui(net.minecraft.class_3222 player) {
        openGui(player, 0);
    }

    /**
     * Out-of-range pages are clamped rather than rejected. A page of 7 with 3 total pages opens
     * page 2, and -1 opens page 0.
     */
    public static void openGui(net.minecraft.class_3222 player, int page) {
        if (page < 0) page = 0;
        int maxPage = getTotalPages() - 1;
        if (page > maxPage) page = maxPage;
        // The factory lambda can only capture an effectively final variable, and page was
        // reassigned above.
        int finalPage = page;
        player.method_17355(new net.minecraft.class_747(
            (syncId, inv, p) -> new SoulboundListScreenHandler(syncId, inv, finalPage),
            net.minecraft.class_2561.method_43470("")
        ));
    }

    /**
     * Server-side handler for one open list. page is the only state that changes while it is open,
     * and the shared disabled set is read again on every redraw.
     */
    public static class SoulboundListScreenHandler extends net.minecraft.class_1703 {

        /**
         * The container slot at row j and column k has index k + j * 9. Row 0 holds the controls
         * and info icon, and rows 1 to 5 hold the weapons.
         */
        private final net.minecraft.class_1263 inventory = new net.minecraft.class_1277(9 * 6);
        private int page;
        private final net.minecraft.class_1657 player;

        public SoulboundListScreenHandler(int syncId, net.minecraft.class_1661 playerInventory, int page) {
            super(net.minecraft.class_3917.field_17327, syncId);
            this.page = page;
            this.player = playerInventory.field_7546;

            // The 54 container slots are added first, so handler slot indices 0 to 53 equal
            // container indices. The click handler's range check depends on this ordering.
            for (int j = 0; j < 6; j++)
                for (int k = 0; k < 9; k++)
                    this.method_7621(new net.minecraft.class_1735(this.inventory, k + j * 9, 8 + k * 18, 18 + j * 18) {
                        @Override
                        public boolean method_7680(net.minecraft.class_1799 stack) {
                            // Rejects every stack placed into a menu slot, so players cannot put
                            // their own items into the list.
                            return false;
                        }
                    });

            // Player inventory slots 9 to 35 become handler slots 54 to 80, and the hotbar slots 0
            // to 8 become handler slots 81 to 89.
            for (int j = 0; j < 3; j++)
                for (int k = 0; k < 9; k++)
                    this.method_7621(new net.minecraft.class_1735(playerInventory, k + j * 9 + 9, 8 + k * 18, 103 + j * 18 + 18));

            for (int j = 0; j < 9; j++) this.method_7621(new net.minecraft.class_1735(playerInventory, j, 8 + j * 18, 179));

            populateItems();
        }

        /**
         * Fills all 54 slots with the empty stack first, so slots 0 and 8 stay blank on the first
         * and last page, as do the slots after the last weapon on a partial page.
         */
        private void populateItems() {
            for (int i = 0; i < 9 * 6; ++i)
                this.inventory.method_5447(i, net.minecraft.class_1799.field_8037);

            // prev page
            if (this.page > 0) {
                net.minecraft.class_1799 prev = new net.minecraft.class_1799(net.minecraft.class_1802.field_8107);
                prev.method_57379(net.minecraft.class_9334.field_49631,
                    net.minecraft.class_2561.method_43471("gui.weapontu.recipe.prev_page")
                        .method_27694(s -> s.method_10977(net.minecraft.class_124.field_1054).method_10982(true)));
                this.inventory.method_5447(0, prev);
            }

            // next page
            int totalPages = getTotalPages();
            // The next-page button appears only when a later page exists. With 3 pages, it shows
            // on pages 0 and 1.
            if (this.page < totalPages - 1) {
                net.minecraft.class_1799 next = new net.minecraft.class_1799(net.minecraft.class_1802.field_8107);
                next.method_57379(net.minecraft.class_9334.field_49631,
                    net.minecraft.class_2561.method_43471("gui.weapontu.recipe.next_page")
                        .method_27694(s -> s.method_10977(net.minecraft.class_124.field_1054).method_10982(true)));
                this.inventory.method_5447(8, next);
            }

            // info icon slot 4
            net.minecraft.class_1799 info = new net.minecraft.class_1799(net.minecraft.class_1802.field_8529);
            // Counts the listed weapons minus the size of the disabled set. The lore shows that
            // count next to the disabled count.
            int enabledCount = getAllWeapons().size() - WeaponTuState.DISABLED_SOULBOUND_WEAPONS.size();
            info.method_57379(net.minecraft.class_9334.field_49631,
                net.minecraft.class_2561.method_43471("gui.weapontu.soulbound_pool.info_title"));
            java.util.List<net.minecraft.class_2561> infoLore = new java.util.ArrayList<>();
            infoLore.add(net.minecraft.class_2561.method_43471("gui.weapontu.soulbound_pool.info_desc"));
            infoLore.add(net.minecraft.class_2561.method_43469("gui.weapontu.craft_perm.enabled_count", enabledCount));
            infoLore.add(net.minecraft.class_2561.method_43469("gui.weapontu.craft_perm.disabled_count", WeaponTuState.DISABLED_SOULBOUND_WEAPONS.size()));
            info.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(infoLore));
            this.inventory.method_5447(4, info);

            // weapons
            java.util.List<net.minecraft.class_1792> allWeapons = getAllWeapons();
            // Page 1 covers weapons 45 up to min(90, total). With 60 weapons, that is indices 45
            // to 59, in 15 slots.
            int startIdx = this.page * ITEMS_PER_PAGE;
            int endIdx = Math.min(startIdx + ITEMS_PER_PAGE, allWeapons.size());

            for (int i = startIdx; i < endIdx; i++) {
                net.minecraft.class_1792 weapon = allWeapons.get(i);
                boolean disabled = WeaponTuState.DISABLED_SOULBOUND_WEAPONS.contains(weapon);
                // Weapon i goes to the slot at its offset within the page plus 9. Index 48 on page
                // 1 lands in slot 12.
                int slotIdx = (i - startIdx) + 9;

                // A disabled weapon is drawn as a substitute item named after the weapon, styled
                // with two formats. An enabled weapon is drawn as the weapon itself. Both versions
                // carry status and click-hint lore.
                if (disabled) {
                    net.minecraft.class_1799 icon = new net.minecraft.class_1799(net.minecraft.class_1802.field_8077);
                    icon.method_57379(net.minecraft.class_9334.field_49631,
                        net.minecraft.class_2561.method_43470("").method_10852(
                            net.minecraft.class_2561.method_43471(weapon.method_7876())
                                .method_27695(net.minecraft.class_124.field_1061, net.minecraft.class_124.field_1055)
                        ));
                    java.util.List<net.minecraft.class_2561> lore = new java.util.ArrayList<>();
                    lore.add(net.minecraft.class_2561.method_43471("gui.weapontu.soulbound_pool.disabled_status"));
                    lore.add(net.minecraft.class_2561.method_43471("gui.weapontu.craft_perm.click_enable"));
                    icon.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(lore));
                    this.inventory.method_5447(slotIdx, icon);
                } else {
                    // show weapon itself with lore tooltip
                    net.minecraft.class_1799 icon = new net.minecraft.class_1799(weapon);
                    java.util.List<net.minecraft.class_2561> lore = new java.util.ArrayList<>();
                    lore.add(net.minecraft.class_2561.method_43471("gui.weapontu.soulbound_pool.enabled_status"));
                    lore.add(net.minecraft.class_2561.method_43471("gui.weapontu.craft_perm.click_disable"));
                    icon.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(lore));
                    this.inventory.method_5447(slotIdx, icon);
                }
            }
        }

        /**
         * Ignores pages outside 0 to the last page, which covers the next button on the last page.
         * It then redraws and sends a packet carrying this handler's sync id, screen type and an
         * empty title. Finally it calls method_34252 on the player's current handler so the client
         * receives the new page.
         */
        private void changePage(net.minecraft.class_3222 sp, int newPage) {
            int maxPage = getTotalPages() - 1;
            if (newPage < 0 || newPage > maxPage) return;
            this.page = newPage;
            this.inventory.method_5448();
            populateItems();
            sp.field_13987.method_14364(new net.minecraft.class_3944(this.field_7763, net.minecraft.class_3917.field_17327, net.minecraft.class_2561.method_43470("")));
            sp.field_7512.method_34252();
        }

        @Override
        public net.minecraft.class_1799 method_7601(net.minecraft.class_1657 player, int index) {
            return net.minecraft.class_1799.field_8037;
        }

        @Override
        public void method_7593(int slotIndex, int button, net.minecraft.class_1713 actionType, net.minecraft.class_1657 player) {
            // Only container slots are handled here. Slots from 54 upward go to the superclass, so
            // the player's own inventory keeps its normal behaviour.
            if (slotIndex >= 0 && slotIndex < 9 * 6) {
                if (!(player instanceof net.minecraft.class_3222 sp)) return;

                // prev page
                if (slotIndex == 0 && this.page > 0) {
                    net.minecraft.class_1799 stack = this.field_7761.get(0).method_7677();
                    // The page changes only if the slot still holds one of these two item types.
                    // This ties the action to the drawn button rather than to the slot index
                    // alone.
                    if (stack.method_31574(net.minecraft.class_1802.field_8107) || stack.method_31574(net.minecraft.class_1802.field_8407)) {
                        changePage(sp, this.page - 1);
                    }
                    return;
                }
                // next page
                if (slotIndex == 8) {
                    net.minecraft.class_1799 stack = this.field_7761.get(8).method_7677();
                    if (stack.method_31574(net.minecraft.class_1802.field_8107) || stack.method_31574(net.minecraft.class_1802.field_8407)) {
                        changePage(sp, this.page + 1);
                    }
                    return;
                }
                // weapon slots (rows 1-5)
                if (slotIndex >= 9 && (actionType == net.minecraft.class_1713.field_7790 || actionType == net.minecraft.class_1713.field_7794)) {
                    if (!sp.method_5687(2)) return;
                    java.util.List<net.minecraft.class_1792> allWeapons = getAllWeapons();
                    // Reverses the slot mapping. Slot 12 on page 1 gives 45 + 3 = 48. An empty
                    // slot past the end of the list fails the bounds check below.
                    int weaponIdx = this.page * ITEMS_PER_PAGE + (slotIndex - 9);
                    if (weaponIdx < 0 || weaponIdx >= allWeapons.size()) return;
                    net.minecraft.class_1792 weapon = allWeapons.get(weaponIdx);
                    // Removes the weapon if it is present and adds it otherwise, so each accepted
                    // click flips its state in the shared set.
                    if (WeaponTuState.DISABLED_SOULBOUND_WEAPONS.contains(weapon))
                        WeaponTuState.DISABLED_SOULBOUND_WEAPONS.remove(weapon);
                    else
                        WeaponTuState.DISABLED_SOULBOUND_WEAPONS.add(weapon);
                    // Saves through WeaponCraftState after the change, then redraws and calls
                    // method_7623 on the player's current handler so the new icon is sent.
                    net.dallavio.weapontu.WeaponCraftState.get(sp.method_51469()).method_80();
                    populateItems();
                    sp.field_7512.method_7623();
                }
                // All remaining container clicks stop here, so menu items are never picked up.
                return;
            }
            super.method_7593(slotIndex, button, actionType, player);
        }

        @Override
        public boolean method_7597(net.minecraft.class_1657 player) {
            return true;
        }
    }
}

/*
 * Lets a player page through the legendary weapon pool on a six-row screen and switch each weapon
 * on or off for the Sniffer. openGui clamps the requested page and opens a
 * SnifferListScreenHandler, whose populateItems puts page buttons and a counter in row 0 and up to
 * 45 weapons in rows 1-5. Clicks on the 54 display slots reach method_7593, which either calls
 * changePage or flips the weapon's entry in the static WeaponTuState.DISABLED_SNIFFER_WEAPONS set,
 * saves through WeaponCraftState and redraws. Display and click handling both turn slots into pool
 * indices, so they rely on getAllWeapons keeping the same order between calls.
 */
package net.dallavio.weapontu.gui;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.ModItems;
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
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class SnifferWeaponListGuiHandler {
    
    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private SnifferWeaponListGuiHandler() {}
    
    /**
     * 54 display slots minus the 9 in row 0 used for navigation and info; click handling reuses it
     * to turn a slot back into a pool index.
     */
    private static final int ITEMS_PER_PAGE = 45; // 5 rows of items
    
    // Get all weapons from the legendary pool (used by Sniffer)
    private static List<class_1792> getAllWeapons() {
        // A new list is built on every call, so callers can't add to or remove from the pool
        // through it; its order follows the pool's iteration order.
        List<class_1792> all = new ArrayList<>();
        all.addAll(ModItems.LEGENDARY_POOL);
        return all;
    }
    
    // Calculate total pages
    private static int getTotalPages() {
        // For example, 100 weapons give ceil(100/45) = 3 pages; an empty pool gives max(1, 0) = 1,
        // so the last page index is never negative.
        return Math.max(1, (int) Math.ceil((double) getAllWeapons().size() / ITEMS_PER_PAGE));
    }
    
    public static void openGui(class_3222 player) {
        openGui(player, 0);
    }
    
    public static void openGui(class_3222 player, int page) {
        // Out-of-range pages are clamped rather than rejected: with 3 pages a request for page 7
        // opens page index 2.
        if (page < 0) page = 0;
        int maxPage = getTotalPages() - 1;
        if (page > maxPage) page = maxPage;
        
        // The lambda below can only capture an effectively final variable, and page is reassigned
        // above.
        final int finalPage = page;
        // The title shows the page 1-based; changePage builds the same text, so both must be kept
        // in step.
        player.method_17355(new class_747(
            (syncId, playerInventory, playerEntity) -> new SnifferListScreenHandler(syncId, playerInventory, finalPage),
            class_2561.method_43470("§6§l🌿 Sniffer Weapon Pool §7(Page " + (finalPage + 1) + "/" + getTotalPages() + ")")));
    }
    
    public static class SnifferListScreenHandler extends class_1703 {
        /**
         * Only populateItems writes to this inventory, so its contents always reflect the current
         * page and the disabled set.
         */
        private final class_1263 inventory = new class_1277(54); // 6 rows
        /**
         * Not final because changePage moves the same handler to another page instead of opening a
         * new one.
         */
        private int page;
        private final class_1657 player;
        
        public SnifferListScreenHandler(int syncId, class_1661 playerInventory, int page) {
            super(class_3917.field_17327, syncId);
            this.page = page;
            this.player = playerInventory.field_7546;
            
            // Add chest inventory slots (non-interactive display)
            for (int y = 0; y < 6; y++) {
                for (int x = 0; x < 9; x++) {
                    // Slot index x + y * 9 on an 18-pixel grid; these are added first, so they get
                    // slot ids 0-53, the range method_7593 handles itself.
                    this.method_7621(new class_1735(inventory, x + y * 9, 8 + x * 18, 18 + y * 18) {
                        @Override
                        public boolean method_7680(class_1799 stack) {
                            return false;
                        }
                    });
                }
            }
            
            // Add player inventory
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 9; x++) {
                    // Inventory indices 9-35 on three rows, which become slot ids 54-80; the
                    // hotbar below uses indices 0-8 as ids 81-89, and clicks on either go to the
                    // superclass.
                    this.method_7621(new class_1735(playerInventory, x + y * 9 + 9, 8 + x * 18, 103 + y * 18 + 18));
                }
            }
            
            // Add player hotbar
            for (int x = 0; x < 9; x++) {
                this.method_7621(new class_1735(playerInventory, x, 8 + x * 18, 161 + 18));
            }
            
            // Filled only after all slots exist, since the display slots read from this inventory.
            populateItems();
        }
        
        private void populateItems() {
            // Clear inventory
            for (int i = 0; i < 54; i++) {
                // Every slot is emptied first so that, for example, a short last page leaves no
                // weapons from the previous page behind.
                inventory.method_5447(i, class_1799.field_8037);
            }
            
            // Navigation buttons on row 0
            if (page > 0) {
                class_1799 prevStack = new class_1799(class_1802.field_8107);
                prevStack.method_57379(class_9334.field_49631, class_2561.method_43470("§e◀ Previous Page"));
                inventory.method_5447(0, prevStack);
            }
            
            int totalPages = SnifferWeaponListGuiHandler.getTotalPages();
            // The next button appears only when this isn't the last page, so on a one-page pool
            // slot 8 stays empty.
            if (page < totalPages - 1) {
                class_1799 nextStack = new class_1799(class_1802.field_8107);
                nextStack.method_57379(class_9334.field_49631, class_2561.method_43470("§e▶ Next Page"));
                inventory.method_5447(8, nextStack);
            }
            
            // Info item on row 0, slot 4
            class_1799 infoStack = new class_1799(class_1802.field_43193);
            // Pool size minus the disabled set's size.
            int enabledCount = SnifferWeaponListGuiHandler.getAllWeapons().size() - WeaponTuState.DISABLED_SNIFFER_WEAPONS.size();
            infoStack.method_57379(class_9334.field_49631, class_2561.method_43470("§6§lSniffer Weapon Pool"));
            List<class_2561> loreList = new ArrayList<>();
            loreList.add(class_2561.method_43470("§7Click weapon to toggle on/off"));
            loreList.add(class_2561.method_43470("§a✔ Enabled: §f" + enabledCount));
            loreList.add(class_2561.method_43470("§c✖ Disabled: §f" + WeaponTuState.DISABLED_SNIFFER_WEAPONS.size()));
            infoStack.method_57379(class_9334.field_49632, new class_9290(loreList));
            inventory.method_5447(4, infoStack);
            
            // Display weapons with status
            List<class_1792> allWeapons = SnifferWeaponListGuiHandler.getAllWeapons();
            // On page 1 this gives startIdx 45 and, for a 60-weapon pool, endIdx min(90, 60) = 60.
            int startIdx = page * ITEMS_PER_PAGE;
            int endIdx = Math.min(startIdx + ITEMS_PER_PAGE, allWeapons.size());
            
            for (int i = startIdx; i < endIdx; i++) {
                class_1792 weapon = allWeapons.get(i);
                boolean disabled = WeaponTuState.DISABLED_SNIFFER_WEAPONS.contains(weapon);
                // Pool index 50 on page 1 goes to slot 50 - 45 + 9 = 14.
                int slot = (i - startIdx) + 9; // Start from slot 9 (row 1)
                
                if (disabled) {
                    // Display as barrier with weapon name crossed out
                    class_1799 statusStack = new class_1799(class_1802.field_8077);
                    statusStack.method_57379(class_9334.field_49631, 
                        class_2561.method_43470("§c§l✖ §c§m").method_10852(class_2561.method_43471(weapon.method_7876())
                            .method_27695(new class_124[]{class_124.field_1061, class_124.field_1055})));
                    
                    List<class_2561> disabledLore = new ArrayList<>();
                    disabledLore.add(class_2561.method_43470("§c✖ DISABLED — Cannot be dug up by Sniffer"));
                    disabledLore.add(class_2561.method_43470("§7Click to §a§lENABLE"));
                    statusStack.method_57379(class_9334.field_49632, new class_9290(disabledLore));
                    inventory.method_5447(slot, statusStack);
                } else {
                    // Display as actual weapon
                    class_1799 weaponStack = new class_1799(weapon);
                    List<class_2561> enabledLore = new ArrayList<>();
                    enabledLore.add(class_2561.method_43470("§a✔ ENABLED — Can be dug up by Sniffer"));
                    enabledLore.add(class_2561.method_43470("§7Click to §c§lDISABLE"));
                    weaponStack.method_57379(class_9334.field_49632, new class_9290(enabledLore));
                    inventory.method_5447(slot, weaponStack);
                }
            }
        }
        
        private void changePage(class_3222 player, int newPage) {
            int totalPages = SnifferWeaponListGuiHandler.getTotalPages();
            // Requests outside 0 to totalPages - 1 are ignored, which also guards slot 8 clicks
            // that only check the item shown there.
            if (newPage >= 0 && newPage <= totalPages - 1) {
                this.page = newPage;
                // populateItems empties each slot again, so this clear is followed by a full
                // rewrite.
                inventory.method_5448();
                populateItems();
                
                // Re-send the screen so the title shows the new page number
                player.field_13987.method_14364(new class_3944(
                    this.field_7763,
                    class_3917.field_17327,
                    class_2561.method_43470("§6§l🌿 Sniffer Weapon Pool §7(Page " + (newPage + 1) + "/" + SnifferWeaponListGuiHandler.getTotalPages() + ")")
                ));
                // Runs after the title packet and acts on the player's field_7512 rather than on
                // this handler directly.
                player.field_7512.method_34252();
            }
        }
        
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            // Returns the same empty constant that populateItems uses to clear slots, whatever
            // slot is passed.
            return class_1799.field_8037;
        }
        
        @Override
        public void method_7593(int slotId, int button, class_1713 actionType, class_1657 player) {
            // Every click on ids 0-53 ends in a return below, so the superclass never handles a
            // display slot; ids from 54 up fall through to it.
            if (slotId >= 0 && slotId < 54) {
                // A player that isn't a class_3222 can't be given a page change or a save, so its
                // click is ignored.
                if (!(player instanceof class_3222 serverPlayer)) return;
                
                // Handle navigation buttons
                if (slotId == 0 && page > 0) {
                    // Both the page check and the stack in slot 0 must match; on page 0 the slot
                    // is empty.
                    class_1799 prevStack = this.field_7761.get(0).method_7677();
                    if (prevStack.method_31574(class_1802.field_8107)) {
                        changePage(serverPlayer, page - 1);
                        return;
                    }
                }
                if (slotId == 8) {
                    class_1799 nextStack = this.field_7761.get(8).method_7677();
                    if (nextStack.method_31574(class_1802.field_8107)) {
                        changePage(serverPlayer, page + 1);
                        return;
                    }
                }
                
                // Handle weapon toggle (rows 1-5, all slots)
                if (slotId >= 9) {
                    List<class_1792> allWeapons = SnifferWeaponListGuiHandler.getAllWeapons();
                    // On page 1, slot 12 maps to 45 + (12 - 9) = 48.
                    int weaponIdx = (page * ITEMS_PER_PAGE) + (slotId - 9);
                    
                    // Empty slots past the end of a short last page give an index beyond the list
                    // and do nothing.
                    if (weaponIdx >= 0 && weaponIdx < allWeapons.size()) {
                        class_1792 weapon = allWeapons.get(weaponIdx);
                        
                        // Toggle the state
                        if (WeaponTuState.DISABLED_SNIFFER_WEAPONS.contains(weapon)) {
                            WeaponTuState.DISABLED_SNIFFER_WEAPONS.remove(weapon);
                        } else {
                            WeaponTuState.DISABLED_SNIFFER_WEAPONS.add(weapon);
                        }
                        
                        // Save to persistent state
                        WeaponCraftState.get(serverPlayer.method_51469()).method_80();
                        
                        // Refresh the GUI
                        populateItems();
                        // Called on the acting player's field_7512 after the inventory has been
                        // rewritten.
                        serverPlayer.field_7512.method_7623();
                    }
                }
                // Slots 1-7, including the info item in slot 4, fall through to here and are
                // ignored.
                return;
            }
            
            super.method_7593(slotId, button, actionType, player);
        }
        
        @Override
        public boolean method_7597(class_1657 player) {
            // Returns true for any player.
            return true;
        }
    }
}

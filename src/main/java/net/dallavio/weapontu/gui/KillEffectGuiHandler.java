/*
 * Builds and runs a server-side menu of 54 slots in which a player pages through every
 * KillEffectManager.KillEffectType, 36 per page, and equips, unequips, tests or toggles them.
 * openGui clamps the requested page and opens a KillEffectScreenHandler. Its constructor lays out
 * the display grid and the player's own slots, then calls populateItems to fill the 54 display
 * slots from the equipped effect, unlock state and current page. Clicks on those slots are
 * consumed by method_7593, which changes KillEffectManager or BuddhaResurrectionEffect state or
 * moves the page. It then rebuilds the whole display, so the view always reflects the state after
 * the click.
 */
package net.dallavio.weapontu.gui;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Handles the Kill Effect selection GUI for players.
 * Displays all kill effects in a 36-slot pageable grid. Left-click to equip, right-click to preview.
 */
public final class KillEffectGuiHandler {

    /**
     * Number of effect cells per page, matching slots 9–44 in rows 1–4. The paging math in
     * populateItems and the slot-to-index math in method_7593 both rely on it, so changing it
     * without changing those slot ranges would misalign them.
     */
    public static final int ITEMS_PER_PAGE = 36;
    
    /**
     * Private constructor: only the static methods and the nested handler are used.
     */
    private KillEffectGuiHandler() {
        // Utility class - no instantiation
    }
    
    /**
     * Returns the total number of pages in the Kill Effect GUI.
     */
    public static int getTotalPages() {
        // Reads the enum size on every call, so each caller recomputes the page count.
        KillEffectManager.KillEffectType[] types = KillEffectManager.KillEffectType.values();
        // Ceiling division, never below 1, so an empty enum still yields a single page 0. Example:
        // 40 types gives ceil(40/36.0) = 2 pages, 36 types gives 1, and 0 types gives max(1, 0) =
        // 1.
        return Math.max(1, (int) Math.ceil((double) types.length / ITEMS_PER_PAGE));
    }

    /**
     * Opens the Kill Effect GUI for a player (defaults to page 0).
     */
    public static void openGui(class_3222 player) {
        openGui(player, 0);
    }
    
    /**
     * Opens the Kill Effect GUI for a player at a specific page.
     */
    public static void openGui(class_3222 player, int page) {
        // Clamps the page into 0..getTotalPages()-1. With 2 pages, a request for page 5 becomes
        // page 1 and a request for -3 becomes page 0.
        if (page < 0) page = 0;
        int maxPage = getTotalPages() - 1;
        if (page > maxPage) page = maxPage;
        // Copied into a final local because the factory lambda below can only capture effectively
        // final variables.
        final int finalPage = page;
        
        // The factory lambda ignores its third argument and builds a handler for the clamped page.
        // The title is passed as the literal string shown.
        player.method_17355(new class_747(
                (id, inv, p) -> new KillEffectScreenHandler(id, inv, finalPage),
                class_2561.method_43470("\u00a7f\uf808\ue313")));
    }
    
    /**
     * Menu backed by a private 54-slot inventory that is rebuilt from scratch after every change.
     * Slots are added in a fixed order, so handler indices 0–53 are display cells, 54–80 are the
     * player's main inventory rows and 81–89 are the hotbar; method_7593 depends on this
     * numbering.
     */
    public static class KillEffectScreenHandler extends class_1703 {
        
        /**
         * Holds only display stacks built by populateItems; it is created per handler and is not
         * the player's own storage.
         */
        private final class_1263 inventory;
        private final class_3222 player;
        /**
         * Current zero-based page. Only the previous and next clicks change it, and populateItems
         * re-clamps it before use.
         */
        private int page;
        
        /** Convenience constructor that defaults to page 0. */
        public KillEffectScreenHandler(int syncId, class_1661 playerInventory) {
            // Delegates with page 0, so a handler built this way starts on the first page.
            this(syncId, playerInventory, 0);
        }
        
        public KillEffectScreenHandler(int syncId, class_1661 playerInventory, int page) {
            super(class_3917.field_17327, syncId); // 9x6 grid
            this.inventory = new class_1277(54);
            // Requires the inventory's field_7546 to be a class_3222; the cast throws
            // ClassCastException otherwise.
            this.player = (class_3222) playerInventory.field_7546;
            // Clamped again here because the constructor can be reached without going through
            // openGui's clamp.
            this.page = Math.max(0, Math.min(page, getTotalPages() - 1));
            
            // Add 9x6 grid
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 9; col++) {
                    // Index col + row*9 at pixel (8 + col*18, 18 + row*18). Example: row 1, col 1
                    // is inventory index 10 drawn at (26, 36). These slots are added first, so
                    // they become handler indices 0–53.
                    this.method_7621(new class_1735(inventory, col + row * 9, 8 + col * 18, 18 + row * 18) {
                        @Override
                        public boolean method_7680(class_1799 stack) {
                            return false; // Prevent inserting items
                        }
                    });
                }
            }
            
            // Player inventory
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    // Player inventory indices 9–35 (0–8 are the hotbar), drawn from y = 140; they
                    // become handler indices 54–80.
                    this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
                }
            }
            
            // Player hotbar
            for (int col = 0; col < 9; col++) {
                // Hotbar indices 0–8 on the row at y = 198; they become handler indices 81–89.
                this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 198));
            }
            
            // Fills the display only after all slots exist.
            populateItems();
        }
        
        private void populateItems() {
            // Starts each rebuild from an empty inventory before every display slot is written
            // again below.
            inventory.method_5448();
            
            int totalPages = getTotalPages();
            // Keeps page valid before startIndex is computed. A page past the end would give an
            // empty range, and a negative page would give a negative array index.
            if (page >= totalPages) page = totalPages - 1;
            if (page < 0) page = 0;
            
            // === Border (Row 0: slots 0-8) ===
            class_1799 border = new class_1799(class_1802.field_8871);
            // Border stack with an empty name, used as the template for every plain border cell.
            border.method_57379(class_9334.field_49631, class_2561.method_43473());
            
            // Header: [0]=back, [4]=info, [8]=unequip
            for (int i = 1; i < 8; i++) {
                // The loop covers 1–7 and skips 4, leaving 0, 4 and 8 for the buttons set below.
                if (i != 4) {
                    inventory.method_5447(i, border.method_7972());
                }
            }
            
            // [0] Back button
            class_1799 backButton = new class_1799(class_1802.field_8407);
            // Custom model data 67 is the same value used for the previous-page button; the
            // next-page button uses 68.
            backButton.method_57379(class_9334.field_49637, new class_9280(67)); // Custom model data
            backButton.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.back")
                    .method_27694(s -> s.method_10977(class_124.field_1061).method_10982(true)));
            inventory.method_5447(0, backButton);
            
            // [4] Info button
            KillEffectManager.KillEffectType equippedEffect = KillEffectManager.getEquippedEffect(player.method_5667());
            class_1799 infoButton = new class_1799(class_1802.field_8137);
            
            class_2561 equippedText = equippedEffect != null
                    ? equippedEffect.getDisplayName().method_27661().method_27694(s -> s.method_10977(class_124.field_1076).method_10982(true))
                    : class_2561.method_43471("gui.weapontu.killeffect.none_equipped").method_27694(s -> s.method_10977(class_124.field_1061).method_10982(true));
            
            infoButton.method_57379(class_9334.field_49631,
                    class_2561.method_43469("gui.weapontu.killeffect.current_info", new Object[]{equippedText})
                            .method_27694(s -> s.method_10977(class_124.field_1065).method_10982(true)));
            
            List<class_2561> infoLore = new ArrayList<>();
            // This is the admin branch named in the existing comment. It only changes the info
            // lore; each cell's lock state still comes from KillEffectManager.hasUnlocked.
            if (player.method_5687(2)) {
                // Admin (OP Level 2+) has access to all effects
                infoLore.add(class_2561.method_43471("gui.weapontu.killeffect.admin_perk")
                        .method_27694(s -> s.method_10977(class_124.field_1076).method_10978(false)));
            } else {
                // Passes the unlocked count and the enum size as the two arguments, so 3 unlocked
                // out of 12 types gives the arguments (3, 12).
                int unlocked = KillEffectManager.getUnlockedEffects(player).size();
                int total = KillEffectManager.KillEffectType.values().length;
                infoLore.add(class_2561.method_43469("gui.weapontu.killeffect.unlocked_count", new Object[]{unlocked, total})
                        .method_27694(s -> s.method_10977(class_124.field_1060).method_10978(false)));
            }
            infoLore.add(class_2561.method_43473()); // Empty
            infoLore.add(class_2561.method_43471("gui.weapontu.killeffect.hint_left")
                    .method_27694(s -> s.method_10977(class_124.field_1054).method_10978(false)));
            infoLore.add(class_2561.method_43471("gui.weapontu.killeffect.hint_right")
                    .method_27694(s -> s.method_10977(class_124.field_1075).method_10978(false)));
            infoButton.method_57379(class_9334.field_49632, new class_9290(infoLore));
            inventory.method_5447(4, infoButton);
            
            // [8] Unequip button
            class_1799 unequipButton = new class_1799(class_1802.field_8077);
            unequipButton.method_57379(class_9334.field_49631,
                    class_2561.method_43471("gui.weapontu.killeffect.unequip")
                            .method_27694(s -> s.method_10977(class_124.field_1061).method_10982(true)));
            
            List<class_2561> unequipLore = new ArrayList<>();
            unequipLore.add(class_2561.method_43471("gui.weapontu.killeffect.unequip_desc")
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
            unequipButton.method_57379(class_9334.field_49632, new class_9290(unequipLore));
            inventory.method_5447(8, unequipButton);
            
            // Rows 1-4: separator filler
            class_1799 separator = new class_1799(class_1802.field_8157);
            separator.method_57379(class_9334.field_49631, class_2561.method_43473());
            // Rows 1–4 are filled with separators before the effect loop, which overwrites only
            // occupied cells. Example: with 40 types on page 1, effects 36–39 land in slots 9–12
            // and slots 13–44 stay separators.
            for (int i = 9; i < 45; i++) {
                inventory.method_5447(i, separator.method_7972());
            }
            
            // Bottom border: [45]=prev, [49]=info/page, [53]=next
            for (int i = 45; i < 54; i++) {
                // The bottom row is bordered first. Slots 45 and 53 are replaced only when a
                // previous or next page exists, so at either edge the border stays in place.
                inventory.method_5447(i, border.method_7972());
            }
            
            // [45] Previous page
            if (page > 0) {
                // Built only when page > 0, matching the guard on slot 45 in method_7593.
                class_1799 prevBtn = new class_1799(class_1802.field_8407);
                prevBtn.method_57379(class_9334.field_49637, new class_9280(67));
                prevBtn.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.prev_page")
                        .method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true)));
                List<class_2561> prevLore = new ArrayList<>();
                // The zero-based current page equals the previous page's one-based number.
                // Example: page = 2 shows "Trang 2 / N".
                prevLore.add(class_2561.method_43470("§7Trang " + page + " / " + totalPages)
                        .method_27694(s -> s.method_10978(false)));
                prevBtn.method_57379(class_9334.field_49632, new class_9290(prevLore));
                inventory.method_5447(45, prevBtn);
            }
            
            // [49] Info center
            class_1799 infoCenter = new class_1799(class_1802.field_8361);
            // Appends the one-based page over the total, so page 0 of 2 renders as [1/2].
            infoCenter.method_57379(class_9334.field_49631,
                    class_2561.method_43471("gui.weapontu.killeffect.info_title")
                            .method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true))
                    .method_10852(class_2561.method_43470(" §8[§e" + (page + 1) + "§8/§e" + totalPages + "§8]")));
            List<class_2561> infoCenterLore = new ArrayList<>();
            infoCenterLore.add(class_2561.method_43471("gui.weapontu.killeffect.info_line1")
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
            infoCenterLore.add(class_2561.method_43471("gui.weapontu.killeffect.info_line2")
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
            infoCenterLore.add(class_2561.method_43471("gui.weapontu.killeffect.info_line3")
                    .method_27694(s -> s.method_10977(class_124.field_1076).method_10978(false)));
            infoCenterLore.add(class_2561.method_43473()); // Empty
            infoCenterLore.add(class_2561.method_43470("§7Trang hiện tại: §e" + (page + 1) + " §7/ §e" + totalPages)
                    .method_27694(s -> s.method_10978(false)));
            infoCenter.method_57379(class_9334.field_49632, new class_9290(infoCenterLore));
            inventory.method_5447(49, infoCenter);
            
            // [53] Next page
            if (page < totalPages - 1) {
                // Built only when a later page exists, matching the guard on slot 53 in
                // method_7593.
                class_1799 nextBtn = new class_1799(class_1802.field_8407);
                nextBtn.method_57379(class_9334.field_49637, new class_9280(68));
                nextBtn.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.next_page")
                        .method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true)));
                List<class_2561> nextLore = new ArrayList<>();
                // page + 2 is the next page's one-based number, so page 0 shows "Trang 2 / N".
                nextLore.add(class_2561.method_43470("§7Trang " + (page + 2) + " / " + totalPages)
                        .method_27694(s -> s.method_10978(false)));
                nextBtn.method_57379(class_9334.field_49632, new class_9290(nextLore));
                inventory.method_5447(53, nextBtn);
            }
            
            // Rows 1-4: Display kill effects - 36 per page (slots 9-44)
            KillEffectManager.KillEffectType[] types = KillEffectManager.KillEffectType.values();
            // Enum index window for this page. Example: with 40 types on page 1, start = 36 and
            // end = min(72, 40) = 40.
            int startIndex = page * ITEMS_PER_PAGE;
            int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, types.length);
            
            for (int i = startIndex; i < endIndex; i++) {
                // Inverse of the effectIndex formula in method_7593: index i appears in slot 9 +
                // (i - startIndex).
                int slot = 9 + (i - startIndex); // Map to slots 9-44
                KillEffectManager.KillEffectType type = types[i];
                // Enum constants are compared by identity; a null equipped effect marks nothing.
                boolean isEquipped = (equippedEffect != null && type == equippedEffect);
                // Unlock state is queried from KillEffectManager for each type on every rebuild,
                // so changes elsewhere show up after the next refresh.
                boolean isUnlocked = KillEffectManager.hasUnlocked(player, type);
                
                class_1799 displayItem = new class_1799(type.getItem());
                List<class_2561> lore = new ArrayList<>();
                
                if (isUnlocked) {
                    // Unlocked — show normal item
                    displayItem.method_57379(class_9334.field_49631,
                            type.getDisplayName().method_27661()
                                    .method_27694(s -> s.method_10977(class_124.field_1065).method_10982(true).method_10978(false)));
                    
                    lore.add(type.getDescription().method_27661()
                            .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
                    lore.add(class_2561.method_43473()); // Empty
                    
                    if (isEquipped) {
                        lore.add(class_2561.method_43471("gui.weapontu.killeffect.equipped")
                                .method_27694(s -> s.method_10977(class_124.field_1060).method_10982(true).method_10978(false)));
                        lore.add(class_2561.method_43471("gui.weapontu.killeffect.click_to_unequip")
                                .method_27694(s -> s.method_10977(class_124.field_1061).method_10978(false)));
                        
                        // Add enchantment glow for equipped
                        displayItem.method_57379(class_9334.field_49641, true);
                    } else {
                        lore.add(class_2561.method_43471("gui.weapontu.killeffect.click_to_equip")
                                .method_27694(s -> s.method_10977(class_124.field_1054).method_10978(false)));
                    }
                    
                    // Show right-click to test, or extra info for toggle-capable effects
                    if (type == KillEffectManager.KillEffectType.BUDDHA_RESURRECTION) {
                        // The lore reads the live toggle state, so the rebuild that follows a
                        // right-click toggle shows the new on or off value.
                        boolean enabled = BuddhaResurrectionEffect.isConvertTeammateEnabled(player.method_5667());
                        class_124 statusColor = enabled ? class_124.field_1060 : class_124.field_1061;
                        lore.add(class_2561.method_43469("gui.weapontu.buddha.convert_status",
                                new Object[]{class_2561.method_43471(enabled ? "gui.weapontu.buddha.on" : "gui.weapontu.buddha.off")
                                        .method_27694(s -> s.method_10977(statusColor).method_10982(true))})
                                .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
                        lore.add(class_2561.method_43471("gui.weapontu.buddha.toggle_hint")
                                .method_27694(s -> s.method_10977(class_124.field_1065).method_10978(false)));
                    } else {
                        lore.add(class_2561.method_43471("gui.weapontu.killeffect.right_click_test")
                                .method_27694(s -> s.method_10977(class_124.field_1075).method_10978(false)));
                    }
                } else {
                    // Locked — show grayed out item
                    displayItem.method_57379(class_9334.field_49631,
                            class_2561.method_43470("§7\uD83D\uDD12 ")
                                    .method_10852(type.getDisplayName().method_27661()
                                            .method_27694(s -> s.method_10977(class_124.field_1080).method_10982(false).method_10978(false))));
                    
                    // Locked cells keep the description but in a dimmer colour, and they still
                    // advertise the right-click action.
                    lore.add(type.getDescription().method_27661()
                            .method_27694(s -> s.method_10977(class_124.field_1063).method_10978(false)));
                    lore.add(class_2561.method_43473()); // Empty
                    lore.add(class_2561.method_43471("gui.weapontu.killeffect.locked")
                            .method_27694(s -> s.method_10977(class_124.field_1061).method_10982(true).method_10978(false)));
                    lore.add(class_2561.method_43471("gui.weapontu.killeffect.locked_desc")
                            .method_27694(s -> s.method_10977(class_124.field_1063).method_10978(false)));
                    lore.add(class_2561.method_43471("gui.weapontu.killeffect.right_click_test")
                            .method_27694(s -> s.method_10977(class_124.field_1062).method_10978(false)));
                }
                
                // Lore is attached only after every line for the branch has been added.
                displayItem.method_57379(class_9334.field_49632, new class_9290(lore));
                inventory.method_5447(slot, displayItem);
            }
        }
        
        /**
         * Returns the empty stack constant for every index with no range check, so shift-clicking
         * moves nothing, even from the player's own slots.
         */
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            // Prevent shift-clicking items
            return class_1799.field_8037;
        }
        
        @Override
        public boolean method_7597(class_1657 player) {
            // No distance or other check is made, so the menu stays open until it is closed.
            return true; // Always allow players to keep the GUI open
        }
        
        /**
         * Routes clicks by handler index. Indices 0–53 are consumed here: 0 and 8 are header
         * buttons, 45 and 53 turn the page, and 9–44 are effect cells; other display slots do
         * nothing. Every other index, including negative ones, goes to the default handling.
         * Effect cells act only on plain and shift clicks; elsewhere behaviour depends only on the
         * slot index and the button.
         */
        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Clicks in the custom grid are handled here and never passed to the default handling
            if (slotIndex >= 0 && slotIndex < 54) {
                // Players that are not class_3222 fall through to the return below, so their
                // clicks on display slots do nothing.
                if (player instanceof class_3222 serverPlayer) {
                    // Handle special header buttons
                    if (slotIndex == 0) {
                        // Back button - return to main GUI
                        serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 0.8f);
                        // Hands off to SkinGuiHandler.openMainGui without refreshing this display,
                        // since another menu replaces it.
                        SkinGuiHandler.openMainGui(serverPlayer);
                        return;
                    } else if (slotIndex == 8) {
                        // Unequip button
                        serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 0.9f);
                        // Runs even when nothing is equipped, and the success message is sent
                        // either way.
                        KillEffectManager.unequipEffect(serverPlayer.method_5667());
                        serverPlayer.method_7353(class_2561.method_43471("message.weapontu.killeffect.unequipped_success"), false);
                        
                        // Refresh GUI
                        this.populateItems();
                        // Every state change in this method is followed by populateItems and then
                        // method_7623, in that order.
                        this.method_7623();
                        return;
                    } else if (slotIndex == 45) {
                        // Previous page
                        if (page > 0) {
                            // The guard mirrors the button's visibility: on page 0, slot 45 is
                            // border and the click does nothing.
                            page--;
                            serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 1.0f);
                            this.populateItems();
                            this.method_7623();
                        }
                        return;
                    } else if (slotIndex == 53) {
                        // Next page
                        int totalPages = getTotalPages();
                        // Recomputes the total here, so the check uses the same bound that
                        // populateItems used when drawing the button.
                        if (page < totalPages - 1) {
                            page++;
                            serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 1.0f);
                            this.populateItems();
                            this.method_7623();
                        }
                        return;
                    }
                    
                    // Only handle kill effect selection in rows 1-4 (slots 9-44)
                    if (slotIndex >= 9 && slotIndex <= 44) {
                        // Example: page 1, slot 12 gives 36 + 3 = 39, the same effect that
                        // populateItems placed there.
                        int effectIndex = page * ITEMS_PER_PAGE + (slotIndex - 9);
                        KillEffectManager.KillEffectType[] types = KillEffectManager.KillEffectType.values();
                        
                        // Cells past the last effect are ignored. With 40 types, page 1 slot 13
                        // maps to index 40 and does nothing.
                        if (effectIndex >= 0 && effectIndex < types.length && (actionType == class_1713.field_7790 || actionType == class_1713.field_7794)) {
                            KillEffectManager.KillEffectType type = types[effectIndex];
                            
                            // Only button 1 takes this branch; any other button value, including
                            // 0, is treated as a left-click.
                            if (button == 1) { // Right-click = test / toggle
                                // The right-click path never checks hasUnlocked, so it also acts
                                // on locked effects.
                                if (type == KillEffectManager.KillEffectType.BUDDHA_RESURRECTION) {
                                    // Toggle convert-teammate feature
                                    boolean newState = BuddhaResurrectionEffect.toggleConvertTeammate(serverPlayer.method_5667());
                                    // The pitch reflects the new state: 1.4 when it turns on, 0.8
                                    // when it turns off.
                                    serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, newState ? 1.4f : 0.8f);
                                    
                                    if (newState) {
                                        serverPlayer.method_7353(class_2561.method_43471("message.weapontu.buddha.toggle_on"), false);
                                    } else {
                                        serverPlayer.method_7353(class_2561.method_43471("message.weapontu.buddha.toggle_off"), false);
                                    }
                                    
                                    // Refresh GUI to show updated status
                                    this.populateItems();
                                    this.method_7623();
                                } else {
                                    // Test kill effect
                                    serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 1.2f);
                                    // No refresh follows a test, because nothing shown in the
                                    // display depends on it.
                                    KillEffectManager.testKillEffect(serverPlayer, type);
                                }
                            } else { // Left-click = select/deselect
                                // Ownership is checked only on left-click, just before equipping
                                // or unequipping.
                                boolean isUnlocked = KillEffectManager.hasUnlocked(serverPlayer, type);
                                
                                // A locked click sends a message and a sound but changes no state,
                                // so the display is not rebuilt.
                                if (!isUnlocked) {
                                    // Cannot equip locked effect
                                    serverPlayer.method_5783(class_3417.field_15008, 1.0f, 1.0f);
                                    serverPlayer.method_7353(class_2561.method_43471("message.weapontu.killeffect.not_owned"), false);
                                } else {
                                    // Read fresh rather than reusing the value from populateItems,
                                    // so the comparison uses the current equipped effect.
                                    KillEffectManager.KillEffectType equippedEffect = KillEffectManager.getEquippedEffect(serverPlayer.method_5667());
                                    
                                    // Left-click acts as a toggle: clicking the equipped cell
                                    // unequips it, and clicking any other unlocked cell replaces
                                    // the equipped effect.
                                    if (equippedEffect == type) {
                                        // Already equipped -> unequip
                                        KillEffectManager.unequipEffect(serverPlayer.method_5667());
                                        serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 0.9f);
                                        serverPlayer.method_7353(class_2561.method_43471("message.weapontu.killeffect.unequipped_success"), false);
                                    } else {
                                        // Not equipped -> equip
                                        KillEffectManager.setEquippedEffect(serverPlayer.method_5667(), type);
                                        serverPlayer.method_5783(class_3417.field_14709, 1.0f, 1.2f);
                                        
                                        serverPlayer.method_7353(class_2561.method_43469("message.weapontu.killeffect.equipped_success", 
                                            new Object[]{type.getDisplayName().method_27661()
                                                .method_27694(s -> s.method_10977(class_124.field_1076).method_10982(true))}), false);
                                    }
                                    
                                    // Refresh GUI to show updated equipped status
                                    this.populateItems();
                                    // Refreshes after both the equip and the unequip paths, so the
                                    // glow and lore move to the right cell.
                                    this.method_7623();
                                }
                            }
                        }
                        // Returns for every cell in 9–44, including those past the last effect.
                        return;
                    }
                }
                // Consumes the click for every display slot not handled above, such as border,
                // separator and info slots, and for clicks from players that are not class_3222.
                return; // Don't process any other actions
            }
            // Default handling for player inventory slots
            super.method_7593(slotIndex, button, actionType, player);
        }
    }
}

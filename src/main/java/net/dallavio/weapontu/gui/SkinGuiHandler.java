/*
 * Builds and runs the server-side skin menu opened by /weapontu skin and by the kill effect GUI's
 * back button. One SkinScreenHandler of 54 slots shows either the weapon groups of SkinManager
 * (main view, 45 per page) or the skins of one group (group view). Each cell tells whether the
 * player owns the skin (SkinManager.hasUnlocked); clicking an owned skin applies it through
 * SkinManager.applySkinToInventory, which restyles every matching weapon the player carries.
 * Header buttons turn pages, go back from a group to the main view and open the kill effect GUI.
 * Every change rebuilds the whole display, so the view always shows the state after the click.
 */
package net.dallavio.weapontu.gui;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.cosmetics.SkinManager;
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
 * Handles the Skin GUI: browse weapon groups, see owned skins and apply one to the carried weapon.
 */
public final class SkinGuiHandler {

    /**
     * Cells per page in rows 1-5 (slots 9-53), used for groups in the main view and for skins in
     * a group view.
     */
    public static final int ITEMS_PER_PAGE = 45;

    private SkinGuiHandler() {
        // Utility class - no instantiation
    }

    /**
     * Pages of the main view: ceiling division of the group count, never below 1.
     */
    public static int getTotalPages() {
        int groups = SkinManager.getAllGroups().size();
        return Math.max(1, (int) Math.ceil((double) groups / ITEMS_PER_PAGE));
    }

    /**
     * Opens the main view (all weapon groups, page 0).
     */
    public static void openMainGui(class_3222 player) {
        player.method_17355(new class_747(
                (id, inv, p) -> new SkinScreenHandler(id, inv),
                class_2561.method_43471("gui.weapontu.skin.title")));
    }

    /**
     * Counts the skins of a group that the player owns; defaults always count.
     */
    private static int countOwned(class_3222 player, SkinManager.WeaponGroup group) {
        int owned = 0;
        for (SkinManager.SkinEntry skin : group.getSkins()) {
            if (SkinManager.hasUnlocked(player, skin.skinId())) owned++;
        }
        return owned;
    }

    /**
     * True when the player carries a weapon of the group wearing this skin: a stack with the
     * skin's cmd, or, for a default skin (cmd 0), a stack with no custom model data.
     */
    private static boolean isWorn(class_3222 player, SkinManager.WeaponGroup group, SkinManager.SkinEntry skin) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (!stack.method_31574(group.getItem())) continue;
            class_9280 cmd = stack.method_57824(class_9334.field_49637);
            int value = cmd != null ? cmd.comp_2382() : 0;
            if (value == skin.cmd()) return true;
        }
        return false;
    }

    /**
     * Menu backed by a private 54-slot display inventory. Handler indices 0-53 are display cells,
     * 54-80 the player's main inventory rows and 81-89 the hotbar, the same numbering as the kill
     * effect GUI; method_7593 relies on it.
     */
    public static class SkinScreenHandler extends class_1703 {

        private final class_1263 inventory;
        private final class_3222 player;
        /** Zero-based page of the current view; reset to 0 whenever the view changes. */
        private int page;
        /** The group shown, or null for the main view listing every group. */
        private SkinManager.WeaponGroup group;

        public SkinScreenHandler(int syncId, class_1661 playerInventory) {
            super(class_3917.field_17327, syncId); // 9x6 grid
            this.inventory = new class_1277(54);
            this.player = (class_3222) playerInventory.field_7546;
            this.page = 0;
            this.group = null;

            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 9; col++) {
                    // Display cells first, so they take handler indices 0-53.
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
                    this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
                }
            }

            // Player hotbar
            for (int col = 0; col < 9; col++) {
                this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 198));
            }

            populateItems();
        }

        /** Number of entries of the current view: groups in the main view, skins in a group. */
        private int entryCount() {
            return group == null ? SkinManager.getAllGroups().size() : group.getSkins().size();
        }

        private int totalPages() {
            return Math.max(1, (int) Math.ceil((double) entryCount() / ITEMS_PER_PAGE));
        }

        private void populateItems() {
            inventory.method_5448();

            int totalPages = totalPages();
            if (page >= totalPages) page = totalPages - 1;
            if (page < 0) page = 0;

            // === Header (Row 0: slots 0-8) ===
            class_1799 border = new class_1799(class_1802.field_8871);
            border.method_57379(class_9334.field_49631, class_2561.method_43473());
            for (int i = 0; i < 9; i++) {
                inventory.method_5447(i, border.method_7972());
            }

            // [0] Back to the group list (group view only)
            if (group != null) {
                class_1799 backButton = new class_1799(class_1802.field_8407);
                backButton.method_57379(class_9334.field_49637, new class_9280(67));
                backButton.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.back")
                        .method_27694(s -> s.method_10977(class_124.field_1061).method_10982(true)));
                inventory.method_5447(0, backButton);
            }

            // [2] Previous page
            if (page > 0) {
                class_1799 prevBtn = new class_1799(class_1802.field_8407);
                prevBtn.method_57379(class_9334.field_49637, new class_9280(67));
                prevBtn.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.prev_page")
                        .method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true)));
                inventory.method_5447(2, prevBtn);
            }

            // [4] Info
            class_1799 info;
            List<class_2561> infoLore = new ArrayList<>();
            if (group == null) {
                info = new class_1799(class_1802.field_8529);
                info.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.skin.info_title")
                        .method_27694(s -> s.method_10977(class_124.field_1065).method_10982(true))
                        .method_10852(class_2561.method_43470(" §8[§e" + (page + 1) + "§8/§e" + totalPages + "§8]")));
                int owned = 0;
                int total = 0;
                for (SkinManager.WeaponGroup g : SkinManager.getAllGroups()) {
                    owned += countOwned(player, g);
                    total += g.getSkins().size();
                }
                infoLore.add(class_2561.method_43469("gui.weapontu.skin.owned_count", owned, total)
                        .method_27694(s -> s.method_10977(class_124.field_1060).method_10978(false)));
                infoLore.add(class_2561.method_43471("gui.weapontu.skin.hint_group")
                        .method_27694(s -> s.method_10977(class_124.field_1054).method_10978(false)));
            } else {
                info = new class_1799(group.getItem());
                info.method_57379(class_9334.field_49631, group.getWeaponName().method_27661()
                        .method_27694(s -> s.method_10977(class_124.field_1065).method_10982(true).method_10978(false)));
                infoLore.add(class_2561.method_43469("gui.weapontu.skin.owned_count",
                                countOwned(player, group), group.getSkins().size())
                        .method_27694(s -> s.method_10977(class_124.field_1060).method_10978(false)));
                infoLore.add(class_2561.method_43471("gui.weapontu.skin.hint_apply")
                        .method_27694(s -> s.method_10977(class_124.field_1054).method_10978(false)));
            }
            info.method_57379(class_9334.field_49632, new class_9290(infoLore));
            inventory.method_5447(4, info);

            // [6] Next page
            if (page < totalPages - 1) {
                class_1799 nextBtn = new class_1799(class_1802.field_8407);
                nextBtn.method_57379(class_9334.field_49637, new class_9280(68));
                nextBtn.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.recipe.next_page")
                        .method_27694(s -> s.method_10977(class_124.field_1054).method_10982(true)));
                inventory.method_5447(6, nextBtn);
            }

            // [8] Kill effect GUI
            class_1799 killEffects = new class_1799(class_1802.field_8288);
            killEffects.method_57379(class_9334.field_49631, class_2561.method_43471("gui.weapontu.skin.open_killeffect")
                    .method_27694(s -> s.method_10977(class_124.field_1076).method_10982(true)));
            List<class_2561> killLore = new ArrayList<>();
            killLore.add(class_2561.method_43471("gui.weapontu.skin.open_killeffect_desc")
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)));
            killEffects.method_57379(class_9334.field_49632, new class_9290(killLore));
            inventory.method_5447(8, killEffects);

            // === Rows 1-5: entries of this page (slots 9-53) ===
            int start = page * ITEMS_PER_PAGE;
            int end = Math.min(start + ITEMS_PER_PAGE, entryCount());
            for (int i = start; i < end; i++) {
                int slot = 9 + (i - start);
                if (group == null) {
                    inventory.method_5447(slot, buildGroupCell(SkinManager.getAllGroups().get(i)));
                } else {
                    inventory.method_5447(slot, buildSkinCell(group, group.getSkins().get(i)));
                }
            }
        }

        /** A group cell: the weapon, its owned count and the hint to open it. */
        private class_1799 buildGroupCell(SkinManager.WeaponGroup g) {
            class_1799 icon = new class_1799(g.getItem());
            icon.method_57379(class_9334.field_49631, g.getWeaponName().method_27661()
                    .method_27694(s -> s.method_10977(class_124.field_1065).method_10982(true).method_10978(false)));
            List<class_2561> lore = new ArrayList<>();
            lore.add(class_2561.method_43469("gui.weapontu.skin.owned_count", countOwned(player, g), g.getSkins().size())
                    .method_27694(s -> s.method_10977(class_124.field_1060).method_10978(false)));
            lore.add(class_2561.method_43471("gui.weapontu.skin.click_open")
                    .method_27694(s -> s.method_10977(class_124.field_1054).method_10978(false)));
            icon.method_57379(class_9334.field_49632, new class_9290(lore));
            return icon;
        }

        /**
         * A skin cell: the weapon wearing the skin's model (cmd above 0), its name and description,
         * and whether it is owned, locked or worn right now.
         */
        private class_1799 buildSkinCell(SkinManager.WeaponGroup g, SkinManager.SkinEntry skin) {
            boolean owned = SkinManager.hasUnlocked(player, skin.skinId());
            class_1799 icon = new class_1799(g.getItem());
            if (skin.cmd() > 0) icon.method_57379(class_9334.field_49637, new class_9280(skin.cmd()));
            List<class_2561> lore = new ArrayList<>();
            lore.add(skin.getDescription().method_27661()
                    .method_27694(s -> s.method_10977(owned ? class_124.field_1080 : class_124.field_1063).method_10978(false)));
            lore.add(class_2561.method_43473()); // Empty
            if (owned) {
                icon.method_57379(class_9334.field_49631, skin.getDisplayName().method_27661()
                        .method_27694(s -> s.method_10977(class_124.field_1075).method_10982(true).method_10978(false)));
                if (isWorn(player, g, skin)) {
                    lore.add(class_2561.method_43471("gui.weapontu.skin.applied")
                            .method_27694(s -> s.method_10977(class_124.field_1060).method_10982(true).method_10978(false)));
                    icon.method_57379(class_9334.field_49641, true);
                } else {
                    lore.add(class_2561.method_43471("gui.weapontu.skin.click_apply")
                            .method_27694(s -> s.method_10977(class_124.field_1054).method_10978(false)));
                }
            } else {
                icon.method_57379(class_9334.field_49631, class_2561.method_43470("§7\uD83D\uDD12 ")
                        .method_10852(skin.getDisplayName().method_27661()
                                .method_27694(s -> s.method_10977(class_124.field_1080).method_10982(false).method_10978(false))));
                lore.add(class_2561.method_43471("gui.weapontu.skin.locked")
                        .method_27694(s -> s.method_10977(class_124.field_1061).method_10982(true).method_10978(false)));
            }
            icon.method_57379(class_9334.field_49632, new class_9290(lore));
            return icon;
        }

        /** Rebuilds the display and pushes it to the client. */
        private void refresh() {
            this.populateItems();
            this.method_7623();
        }

        /**
         * Returns the empty stack for every index, so shift-clicking moves nothing.
         */
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return true;
        }

        /**
         * Display slots 0-53 are consumed here: 0 goes back from a group, 2 and 6 turn the page, 8
         * opens the kill effect GUI and 9-53 open a group or apply a skin. The player's own slots
         * keep the default handling.
         */
        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            if (slotIndex < 0 || slotIndex >= 54) {
                // Default handling for player inventory slots
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }
            if (!(player instanceof class_3222 serverPlayer)) return;

            if (slotIndex == 0) {
                if (group != null) {
                    group = null;
                    page = 0;
                    serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 0.8f);
                    refresh();
                }
                return;
            }
            if (slotIndex == 2) {
                if (page > 0) {
                    page--;
                    serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 1.0f);
                    refresh();
                }
                return;
            }
            if (slotIndex == 6) {
                if (page < totalPages() - 1) {
                    page++;
                    serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 1.0f);
                    refresh();
                }
                return;
            }
            if (slotIndex == 8) {
                serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 1.0f);
                KillEffectGuiHandler.openGui(serverPlayer);
                return;
            }
            if (slotIndex < 9) return;

            int index = page * ITEMS_PER_PAGE + (slotIndex - 9);
            if (index < 0 || index >= entryCount() || !(actionType == class_1713.field_7790 || actionType == class_1713.field_7794)) return;

            if (group == null) {
                // Open the group's skins
                group = SkinManager.getAllGroups().get(index);
                page = 0;
                serverPlayer.method_5783(class_3417.field_15015.comp_349(), 1.0f, 1.2f);
                refresh();
                return;
            }

            SkinManager.SkinEntry skin = group.getSkins().get(index);
            if (!SkinManager.hasUnlocked(serverPlayer, skin.skinId())) {
                // Locked skins change nothing.
                serverPlayer.method_5783(class_3417.field_15008, 1.0f, 1.0f);
                serverPlayer.method_7353(class_2561.method_43471("message.weapontu.skin.not_owned"), false);
                return;
            }
            // applySkinToInventory sends its own message when a weapon was restyled.
            if (SkinManager.applySkinToInventory(serverPlayer, group, skin)) {
                serverPlayer.method_5783(class_3417.field_14709, 1.0f, 1.2f);
                refresh();
            } else {
                serverPlayer.method_5783(class_3417.field_15008, 1.0f, 1.0f);
                serverPlayer.method_7353(class_2561.method_43469("message.weapontu.skin.no_weapon",
                        group.getWeaponName()), false);
            }
        }
    }
}

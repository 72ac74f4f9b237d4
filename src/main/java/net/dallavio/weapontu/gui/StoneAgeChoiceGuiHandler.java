/*
 * Gives a player a choice of one weapon from three stored on a choice item. rollChoices draws
 * three weapons from StoneAgeHandler's pool and writes their registry ids into the stack's custom
 * data, and readChoices reads them back. openChoiceGui rerolls when the stored list is not exactly
 * three. It then opens a ChoiceScreenHandler that shows the three weapons. The first click on one
 * of them removes a matching choice item from the player's inventory, then grants that weapon and
 * closes the menu.
 */
package net.dallavio.weapontu.gui;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.StoneAgeHandler;

public class StoneAgeChoiceGuiHandler {

    private static final java.util.Random RNG = new java.util.Random();
    private static final String NBT_KEY = "StoneAgeChoices";

    /**
     * Container slots 20, 22 and 24 sit in columns 2, 4 and 6 of row 2 of the 9-wide grid.
     */
    private static final int[] CHOICE_SLOTS = new int[]{20, 22, 24};
    /**
     * Returns the same three slots whatever size is passed.
     */
    private static int[] getChoiceSlots(int size) {
        return CHOICE_SLOTS;
    }

    private StoneAgeChoiceGuiHandler() {}

    /**
     * Shuffles a copy of the pool and takes the first three entries, so the picks are distinct
     * when the pool has at least three weapons. A smaller pool is padded with CHRONO_SWORD, so a
     * two-weapon pool yields those two weapons plus one CHRONO_SWORD.
     */
    public static void rollChoices(net.minecraft.class_1799 stack) {
        java.util.List<net.minecraft.class_1792> pool = new java.util.ArrayList<>(StoneAgeHandler.getWeaponPool());
        java.util.Collections.shuffle(pool, RNG);
        java.util.List<net.minecraft.class_1792> picked = new java.util.ArrayList<>();
        for (net.minecraft.class_1792 item : pool) {
            if (picked.size() >= 3) break;
            picked.add(item);
        }
        while (picked.size() < 3) picked.add(net.dallavio.weapontu.ModItems.CHRONO_SWORD); // pad

        net.minecraft.class_2499 list = new net.minecraft.class_2499();
        for (net.minecraft.class_1792 item : picked) {
            list.add(net.minecraft.class_2519.method_23256(
                net.minecraft.class_7923.field_41178.method_10221(item).toString()));
        }

        net.minecraft.class_9279 currentData = stack.method_57825(
            net.minecraft.class_9334.field_49628,
            net.minecraft.class_9279.field_49302);
        // Copies the existing custom data compound and writes the list into the copy, then stores
        // a new component. Other keys in the custom data are kept.
        net.minecraft.class_2487 nbt = currentData.method_57463().method_10553();
        nbt.method_10566(NBT_KEY, list);
        stack.method_57379(net.minecraft.class_9334.field_49628, net.minecraft.class_9279.method_57456(nbt));
    }

    /**
     * Returns an empty list when the key is missing. Ids that fail to parse, and ids that resolve
     * to the registry's fallback item, are skipped, so the result can hold fewer than three
     * entries.
     */
    private static java.util.List<net.minecraft.class_1792> readChoices(net.minecraft.class_1799 stack) {
        java.util.List<net.minecraft.class_1792> result = new java.util.ArrayList<>();
        net.minecraft.class_9279 customData = stack.method_57825(
            net.minecraft.class_9334.field_49628,
            net.minecraft.class_9279.field_49302);
        net.minecraft.class_2487 nbt = customData.method_57463();
        if (!nbt.method_10545(NBT_KEY)) return result;
        // 8 is the NBT string tag type, so only string entries are read from the list.
        net.minecraft.class_2499 list = nbt.method_10554(NBT_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(list.method_10608(i));
            if (id != null) {
                net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_10223(id);
                if (item != net.minecraft.class_1802.field_8162) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static void openChoiceGui(net.minecraft.class_3222 player, net.minecraft.class_1799 sourceStack) {
        java.util.List<net.minecraft.class_1792> choices = readChoices(sourceStack);
        // Any stored count other than three, including an empty one, overwrites the stack's
        // choices with a fresh roll before the menu opens.
        if (choices.size() != 3) {
            rollChoices(sourceStack);
            choices = readChoices(sourceStack);
        }
        if (choices.size() > 3) choices = choices.subList(0, 3);
        java.util.List<net.minecraft.class_1792> finalChoices = choices;
        player.method_17355(new net.minecraft.class_747(
            (syncId, inv, p) -> new ChoiceScreenHandler(syncId, inv, finalChoices),
            net.minecraft.class_2561.method_43470("")
        ));
    }

    /**
     * Holds the fixed choice list and a resolved flag, which together allow at most one pick per
     * opened menu.
     */
    public static class ChoiceScreenHandler extends net.minecraft.class_1703 {

        private final net.minecraft.class_1263 inventory = new net.minecraft.class_1277(9 * 6);
        private final java.util.List<net.minecraft.class_1792> choices;
        private boolean resolved = false;

        public ChoiceScreenHandler(int syncId, net.minecraft.class_1661 playerInventory,
                                  java.util.List<net.minecraft.class_1792> choices) {
            super(net.minecraft.class_3917.field_17327, syncId);
            this.choices = choices;

            for (int j = 0; j < 6; ++j)
                for (int k = 0; k < 9; ++k)
                    this.method_7621(new net.minecraft.class_1735(this.inventory, k + j * 9, 8 + k * 18, 18 + j * 18) {
                        @Override
                        public boolean method_7680(net.minecraft.class_1799 stack) {
                            return false;
                        }

                        @Override
                        public boolean method_7674(net.minecraft.class_1657 playerEntity) {
                            return false;
                        }
                    });

            for (int j = 0; j < 3; ++j)
                for (int k = 0; k < 9; ++k)
                    this.method_7621(new net.minecraft.class_1735(playerInventory, k + j * 9 + 9, 8 + k * 18, 103 + j * 18 + 18));

            for (int j = 0; j < 9; ++j)
                this.method_7621(new net.minecraft.class_1735(playerInventory, j, 8 + j * 18, 179));

            populateItems();
        }

        private void populateItems() {
            this.inventory.method_5448();
            int[] choiceSlots = StoneAgeChoiceGuiHandler.getChoiceSlots(this.choices.size());
            // Stops at whichever is shorter, the slot array or the choice list, so a short list
            // leaves later slots empty.
            for (int i = 0; i < choiceSlots.length && i < this.choices.size(); i++) {
                net.minecraft.class_1799 icon = new net.minecraft.class_1799(this.choices.get(i));
                // highlight the item name
                icon.method_57379(net.minecraft.class_9334.field_49631,
                    icon.method_7964().method_27661()
                        .method_27695(net.minecraft.class_124.field_1054, net.minecraft.class_124.field_1067));

                java.util.List<net.minecraft.class_2561> lore = new java.util.ArrayList<>();
                lore.add(net.minecraft.class_2561.method_43471("gui.weapontu.stoneage_choice.pick")
                    .method_27692(net.minecraft.class_124.field_1060));
                icon.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(lore));
                this.inventory.method_5447(choiceSlots[i], icon);
            }
        }

        @Override
        public net.minecraft.class_1799 method_7601(net.minecraft.class_1657 player, int index) {
            return net.minecraft.class_1799.field_8037;
        }

        @Override
        public void method_7593(int slotIndex, int button, net.minecraft.class_1713 actionType, net.minecraft.class_1657 player) {
            if (slotIndex >= 0 && slotIndex < 9 * 6) {
                // Once a pick has started, further clicks in the container are ignored, even if
                // the item removal fails.
                if (resolved) return;
                if (!(player instanceof net.minecraft.class_3222 sp)) return;
                int[] choiceSlots = StoneAgeChoiceGuiHandler.getChoiceSlots(this.choices.size());
                for (int i = 0; i < choiceSlots.length; i++) {
                    if (slotIndex == choiceSlots[i] && i < this.choices.size()) {
                        // Set before finalizeChoice runs, so a repeated click cannot grant a
                        // second weapon.
                        resolved = true;
                        finalizeChoice(sp, this.choices.get(i));
                        return;
                    }
                }
                return;
            }
            super.method_7593(slotIndex, button, actionType, player);
        }

        private void finalizeChoice(net.minecraft.class_3222 sp, net.minecraft.class_1792 chosen) {
            // The choice item shown was moved or thrown out while the menu was open: nothing is given.
            if (!removeChoiceItemFromInventory(sp)) {
                sp.method_7346();
                return;
            }
            // The weapon is given only after one choice item has been removed, so each grant uses
            // up an item.
            StoneAgeHandler.giveSoulboundWeapon(sp, chosen);
            sp.method_5783(net.minecraft.class_3417.field_15195, 1.0f, 1.0f);
            sp.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.stoneage_choice.picked",
                net.minecraft.class_2561.method_43471(chosen.method_7876())), false);
            sp.method_7346();
        }

        /**
         * Scans every inventory slot and takes one item from the first stack of the choice item
         * type whose stored choices equal this menu's list.
         */
        private boolean removeChoiceItemFromInventory(net.minecraft.class_3222 sp) {
            net.minecraft.class_1661 inv = sp.method_31548();
            for (int i = 0; i < inv.method_5439(); i++) {
                net.minecraft.class_1799 stack = inv.method_5438(i);
                // List equality depends on order and on every element, so a choice item rolled
                // differently does not match and is not consumed.
                if (stack.method_31574(ModItems.STONE_AGE_CHOICE) && readChoices(stack).equals(this.choices)) {
                    inv.method_5434(i, 1);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean method_7597(net.minecraft.class_1657 player) {
            return true;
        }
    }
}

// Stand-in for Minecraft's ScreenHandler (class_1703): a screen's slots and cursor stack; onSlotClick does the
// plain pickup/place/swap, quick-move, hotbar swap and throw, so a clicked slot reaches the mod's handler.
package net.minecraft;

public abstract class class_1703 {
    /** slots */
    public final java.util.List<class_1735> field_7761 = new java.util.ArrayList<>();
    /** syncId */
    public final int field_7763;
    private final class_3917<?> type;
    private class_1799 cursorStack = class_1799.field_8037;
    private int revision;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    /** getType */
    public class_3917<?> method_17358() {
        return type;
    }

    /** addSlot: the slot gets the next id. */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** getSlot */
    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    /** getCursorStack */
    public class_1799 method_34255() {
        return cursorStack;
    }

    /** setCursorStack */
    public void method_34254(class_1799 stack) {
        cursorStack = stack == null ? class_1799.field_8037 : stack;
    }

    /** sendContentUpdates: nothing to sync here; counted so a test can see it. */
    public void method_7623() {
        revision++;
    }

    /** syncState: sends every slot and the cursor again; counted as well. */
    public void method_34252() {
        revision++;
    }

    public int getRevision() {
        return revision;
    }

    /** quickMove (shift-click): returns what was moved, or the empty stack. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** canUse */
    public abstract boolean method_7597(class_1657 player);

    /** onClosed: the cursor stack goes back to the player. */
    public void method_7595(class_1657 player) {
        // The game does this only on the server, and it drops the stack at the player when the
        // player is dead or disconnected. Here the stack always goes to method_7398.
        if (!cursorStack.method_7960()) {
            player.method_31548().method_7398(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }

    /**
     * insertItem: moves the stack into slots start..end-1 (from the end when fromLast), first onto equal
     * stacks, then into empty slots that accept it; true when anything moved.
     */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        if (stack.method_7946()) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 there = slot.method_7677();
                if (!there.method_7960() && class_1799.method_31577(stack, there)) {
                    int max = slot.method_7676(there);
                    int add = Math.min(stack.method_7947(), max - there.method_7947());
                    if (add > 0) {
                        there.method_7933(add);
                        stack.method_7934(add);
                        slot.method_7668();
                        moved = true;
                    }
                }
            }
        }
        // The game fills only the first empty slot that accepts the stack and then stops. This
        // loop goes on into further empty slots while the stack lasts.
        for (int n = 0; n < end - start && !stack.method_7960(); n++) {
            class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
            if (!slot.method_7681() && slot.method_7680(stack)) {
                int put = Math.min(stack.method_7947(), slot.method_7676(stack));
                slot.method_7673(stack.method_7971(put));
                moved = true;
            }
        }
        return moved;
    }

    /** onSlotClick */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Only four action types are handled here. The game also handles dragging across slots,
        // cloning and gathering all of a kind, which do nothing in this stub.
        if (actionType == class_1713.field_7790) {
            pickup(slotIndex, button, player);
        } else if (actionType == class_1713.field_7794) {
            if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
            class_1735 slot = field_7761.get(slotIndex);
            if (!slot.method_7674(player)) return;
            // The game repeats the quick move with no cap, but here it stops after 64 rounds.
            for (int guard = 0; guard < 64; guard++) {
                class_1799 moved = method_7601(player, slotIndex);
                if (moved.method_7960() || !class_1799.method_31577(moved, slot.method_7677())) break;
            }
        } else if (actionType == class_1713.field_7791) {
            if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
            if (!((button >= 0 && button < 9) || button == 40)) return;
            class_1735 slot = field_7761.get(slotIndex);
            class_1661 inv = player.method_31548();
            class_1799 other = inv.method_5438(button);
            class_1799 here = slot.method_7677();
            if (!here.method_7960() && !slot.method_7674(player)) return;
            if (!other.method_7960() && !slot.method_7680(other)) return;
            inv.method_5447(button, here);
            slot.method_7673(other);
            if (!here.method_7960()) slot.method_7667(player, here);
        } else if (actionType == class_1713.field_7795) {
            if (slotIndex < 0 || slotIndex >= field_7761.size() || !cursorStack.method_7960()) return;
            class_1735 slot = field_7761.get(slotIndex);
            if (!slot.method_7681() || !slot.method_7674(player)) return;
            class_1799 thrown = slot.method_7671(button == 0 ? 1 : slot.method_7677().method_7947());
            slot.method_7667(player, thrown);
            player.method_7328(thrown, true);
        }
    }

    private void pickup(int slotIndex, int button, class_1657 player) {
        if (slotIndex == -999) {
            if (cursorStack.method_7960()) return;
            class_1799 dropped = button == 0 ? cursorStack : cursorStack.method_7971(1);
            if (button == 0) cursorStack = class_1799.field_8037;
            player.method_7328(dropped, true);
            return;
        }
        if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 here = slot.method_7677();
        // The game first lets the clicked item or the cursor item take the click, as a bundle
        // does. This stub goes straight to the plain cases.
        if (cursorStack.method_7960()) {
            if (here.method_7960() || !slot.method_7674(player)) return;
            int amount = button == 0 ? here.method_7947() : (here.method_7947() + 1) / 2;
            class_1799 taken = slot.method_7671(amount);
            cursorStack = taken;
            slot.method_7667(player, taken);
        } else if (here.method_7960()) {
            if (!slot.method_7680(cursorStack)) return;
            int amount = Math.min(button == 0 ? cursorStack.method_7947() : 1, slot.method_7676(cursorStack));
            slot.method_7673(cursorStack.method_7971(amount));
            if (cursorStack.method_7960()) cursorStack = class_1799.field_8037;
        } else if (class_1799.method_31577(cursorStack, here)) {
            if (!slot.method_7680(cursorStack)) return;
            int room = slot.method_7676(here) - here.method_7947();
            int amount = Math.min(Math.min(button == 0 ? cursorStack.method_7947() : 1, room), cursorStack.method_7947());
            if (amount <= 0) return;
            here.method_7933(amount);
            cursorStack.method_7934(amount);
            if (cursorStack.method_7960()) cursorStack = class_1799.field_8037;
            slot.method_7668();
        } else if (slot.method_7680(cursorStack) && slot.method_7674(player)
                && cursorStack.method_7947() <= slot.method_7676(cursorStack)) {
            class_1799 taken = here;
            slot.method_7673(cursorStack);
            cursorStack = taken;
            slot.method_7667(player, taken);
        }
    }
}

// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 hotbar), 4 armor, 1 off hand; the selected slot.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    private final List<class_2371<class_1799>> combined = List.of(field_7547, field_7548, field_7544);
    public int field_7545;
    public final class_1657 field_7546;
    private int changeCount;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    public static int method_7368() {
        return 9;
    }

    public static boolean method_7380(int slot) {
        return slot >= 0 && slot < 9;
    }

    public class_1799 method_7391() {
        return method_7380(field_7545) ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    public class_1799 method_7372(int slot) {
        return field_7548.get(slot);
    }

    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    public int method_7395(class_1799 stack) {
        for (int i = 0; i < field_7547.size(); i++) {
            if (!field_7547.get(i).method_7960() && class_1799.method_31577(stack, field_7547.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Puts a stack into the main slots: first onto matching stacks, then into empty slots; the stack shrinks by what fit. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        // The game tries the selected hotbar slot and then the off hand before the main slots, and
        // plays a pickup animation. This stub only walks the main slots from slot 0 and plays
        // none.
        int before = stack.method_7947();
        if (stack.method_7946()) {
            for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
                class_1799 slot = field_7547.get(i);
                if (!slot.method_7960() && class_1799.method_31577(slot, stack) && slot.method_7947() < slot.method_7914()) {
                    int move = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
                    slot.method_7933(move);
                    stack.method_7934(move);
                }
            }
        }
        while (!stack.method_7960()) {
            int empty = method_7376();
            if (empty < 0) {
                break;
            }
            int move = Math.min(stack.method_7947(), stack.method_7914());
            field_7547.set(empty, stack.method_7971(move));
        }
        if (stack.method_7947() != before) {
            method_5431();
        }
        return stack.method_7947() < before;
    }

    /** Inserts the stack; what does not fit is dropped at the player. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) {
            field_7546.method_7328(stack.method_7972(), false);
            stack.method_7939(0);
        }
    }

    /** Removes up to maxCount matching items (all when maxCount is -1, count only when 0); returns how many. */
    public int method_29280(Predicate<class_1799> predicate, int maxCount, class_1263 craftingInventory) {
        // The crafting inventory argument is ignored here, and so is the cursor stack. The game
        // also removes matching items from both and adds them to the count.
        int removed = 0;
        for (class_2371<class_1799> list : combined) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 stack = list.get(i);
                if (stack.method_7960() || !predicate.test(stack)) {
                    continue;
                }
                int take = maxCount < 0 ? stack.method_7947() : Math.min(stack.method_7947(), maxCount - removed);
                removed += take;
                if (maxCount != 0) {
                    stack.method_7934(take);
                }
                if (maxCount > 0 && removed >= maxCount) {
                    return removed;
                }
            }
        }
        return removed;
    }

    public void method_7388() {
        for (class_2371<class_1799> list : combined) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 stack = list.get(i);
                if (!stack.method_7960()) {
                    field_7546.method_7329(stack, true, false);
                    list.set(i, class_1799.field_8037);
                }
            }
        }
    }

    public boolean method_7379(class_1799 stack) {
        for (class_2371<class_1799> list : combined) {
            for (class_1799 s : list) {
                if (!s.method_7960() && class_1799.method_31577(s, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int method_5444() {
        return 99;
    }

    public int method_7364() {
        return changeCount;
    }

    public void method_7377(class_1661 other) {
        for (int i = 0; i < method_5439(); i++) {
            method_5447(i, other.method_5438(i));
        }
        this.field_7545 = other.field_7545;
    }

    // ---- Inventory: slots 0-35 main, 36-39 armor, 40 off hand ----

    private class_2371<class_1799> listOf(int slot) {
        if (slot < 36) return field_7547;
        if (slot < 40) return field_7548;
        return field_7544;
    }

    private int indexOf(int slot) {
        if (slot < 36) return slot;
        if (slot < 40) return slot - 36;
        return slot - 40;
    }

    @Override
    public int method_5439() {
        return 41;
    }

    @Override
    public boolean method_5442() {
        for (class_2371<class_1799> list : combined) {
            for (class_1799 s : list) {
                if (!s.method_7960()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot < 0 || slot >= method_5439()) {
            return class_1799.field_8037;
        }
        return listOf(slot).get(indexOf(slot));
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        if (slot < 0 || slot >= method_5439()) {
            return class_1799.field_8037;
        }
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) {
            listOf(slot).set(indexOf(slot), class_1799.field_8037);
        }
        method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        if (slot < 0 || slot >= method_5439()) {
            return class_1799.field_8037;
        }
        class_1799 stack = method_5438(slot);
        listOf(slot).set(indexOf(slot), class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= method_5439()) {
            return;
        }
        listOf(slot).set(indexOf(slot), stack == null ? class_1799.field_8037 : stack);
        method_5431();
    }

    @Override
    public void method_5431() {
        changeCount++;
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return !field_7546.method_31481() && player.method_5858(field_7546) <= 64.0;
    }

    @Override
    public void method_5448() {
        for (class_2371<class_1799> list : combined) {
            list.clear();
        }
        method_5431();
    }
}

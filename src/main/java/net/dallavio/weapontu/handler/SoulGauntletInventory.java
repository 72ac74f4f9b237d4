/*
 * A 27-slot inventory backed by the container data on a gauntlet item stack. The constructor
 * copies the stored contents into the slots, only block items whose block is a class_2190 may be
 * placed, and closing writes every slot back onto the stack as a new container value.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2190;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

public class SoulGauntletInventory extends class_1277 {
    private final class_1799 gauntletStack;

    public SoulGauntletInventory(class_1799 gauntletStack) {
        super(27);
        this.gauntletStack = gauntletStack;
        // A stack with no stored container falls back to the empty default, leaving all 27 slots
        // empty.
        class_9288 comp = gauntletStack.method_57825(class_9334.field_49622, class_9288.field_49334);
        comp.method_57492(this.field_5828);
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        // Empty stacks are always accepted so slots can be cleared.
        if (stack.method_7960()) return true;
        return stack.method_7909() instanceof class_1747 bi && bi.method_7711() instanceof class_2190;
    }

    @Override
    public void method_5432(class_1657 player) {
        // The stack is updated only here, so edits reach the item when the screen closes, not
        // while it is open. The player's inventory is then marked changed.
        super.method_5432(player);
        List<class_1799> list = new ArrayList<>();
        for (int i = 0; i < this.method_5439(); i++) {
            list.add(this.method_5438(i));
        }
        gauntletStack.method_57379(class_9334.field_49622, class_9288.method_57493(list));
        player.method_31548().method_5431();
    }
}

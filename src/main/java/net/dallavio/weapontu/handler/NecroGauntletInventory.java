/*
 * A 27-slot container backed by the gauntlet stack's container component. The constructor loads
 * the component into the slots, method_5437 limits what may be placed, and method_5432 writes
 * every slot back and marks the player's inventory dirty. Changes reach the item only when the
 * container is closed.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

public class NecroGauntletInventory extends class_1277 {
    /**
     * Read once at construction and overwritten on close; the reference is kept, so the write
     * lands on the very stack that was passed in.
     */
    private final class_1799 gauntletStack;

    public NecroGauntletInventory(class_1799 gauntletStack) {
        super(27); // 3x9 inventory
        this.gauntletStack = gauntletStack;
        
        // Load from ItemStack components
        class_9288 comp = gauntletStack.method_57825(class_9334.field_49622, class_9288.field_49334);
        // A stack without the component falls back to the default, so a fresh gauntlet opens
        // empty.
        comp.method_57492(field_5828);
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        // Empty stacks are always allowed so a slot can be cleared.
        if (stack.method_7960()) return true;
        
        boolean isVanillaPlayerHead = stack.method_31574(class_1802.field_8575);
        boolean hasFood = stack.method_57826(class_9334.field_50075);
        
        // Chỉ chấp nhận các loại đầu: player_head có FOOD component (đầu đặc biệt)
        // hoặc các loại đầu thường.
        boolean isNormalHead = stack.method_31574(class_1802.field_8470) || stack.method_31574(class_1802.field_8398) || stack.method_31574(class_1802.field_8681) || stack.method_31574(class_1802.field_41304) || (isVanillaPlayerHead && !hasFood);
        // A player head with the food component is special; without it, it is just one more
        // ordinary head kind.
        boolean isSpecialHead = isVanillaPlayerHead && hasFood;
        
        if (!isNormalHead && !isSpecialHead) return false;
        
        if (isNormalHead) {
            // Kiểm tra các slot khác xem đã có tối đa 3 type đầu thường khác nhau chưa
            int normalCount = 0;
            // Runs only for ordinary heads, so special heads are never counted and can fill any
            // number of slots. The target slot is skipped, so swapping within a slot doesn't count
            // against itself.
            for (int i = 0; i < this.method_5439(); i++) {
                if (i == slot) continue;
                class_1799 other = this.method_5438(i);
                if (other.method_7960()) continue;
                
                boolean sVanillaHead = other.method_31574(class_1802.field_8575);
                boolean sHasFood = other.method_57826(class_9334.field_50075);
                boolean sSpecial = sVanillaHead && sHasFood;
                boolean sNormal = other.method_31574(class_1802.field_8470) || other.method_31574(class_1802.field_8398) || other.method_31574(class_1802.field_8681) || other.method_31574(class_1802.field_41304) || (sVanillaHead && !sHasFood);
                
                if (sNormal) {
                    // An ordinary head of the same item and food flag already in another slot is
                    // refused, so each ordinary kind occupies at most one slot.
                    if (other.method_7909() == stack.method_7909() && sHasFood == hasFood) {
                        return false; // Loại đầu này đã có ở slot khác
                    }
                    normalCount++;
                }
            }
            // Example: three other slots holding three different ordinary heads give normalCount
            // 3, so a fourth kind is refused even with 24 slots free.
            if (normalCount >= 3) return false; // Đã có đủ 3 loại đầu thường
        }
        
        return true;
    }

    @Override
    public void method_5432(class_1657 player) {
        super.method_5432(player);
        List<class_1799> list = new ArrayList<>();
        for (int i = 0; i < this.method_5439(); i++) {
            list.add(this.method_5438(i));
        }
        // Rebuilds the component from all 27 slots in order, empty ones included, and sets it on
        // the gauntlet stack in place of the old contents.
        gauntletStack.method_57379(class_9334.field_49622, class_9288.method_57493(list));
        player.method_31548().method_5431(); // Đảm bảo inventory lưu
    }
}

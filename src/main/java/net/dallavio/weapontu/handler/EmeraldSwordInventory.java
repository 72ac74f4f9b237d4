/*
 * Shows a sword's stored items as a six-slot inventory that accepts only two item kinds. When the
 * menu closes, the slots are written back onto the sword and their point value becomes a Sharpness
 * level. The constructor loads the stored container component and method_5432 saves it, so edits
 * reach the sword only on close.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class EmeraldSwordInventory extends class_1277 {
    private final class_1799 swordStack;

    public EmeraldSwordInventory(class_1799 swordStack) {
        super(6);
        this.swordStack = swordStack;
        class_9288 container = swordStack.method_57824(class_9334.field_49622);
        if (container != null) {
            // Copying into a fixed six-slot list means a smaller stored container leaves the
            // remaining slots empty.
            class_2371<class_1799> list = class_2371.method_10213(6, class_1799.field_8037);
            container.method_57492(list);
            for (int i = 0; i < Math.min(list.size(), method_5439()); i++) {
                method_5447(i, list.get(i));
            }
        }
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        // Empty stacks are accepted so slots can be cleared; otherwise only the two point-earning
        // items are allowed.
        if (stack.method_7960()) return true;
        return stack.method_31574(class_1802.field_8687) || stack.method_31574(class_1802.field_8733);
    }

    @Override
    public void method_5432(class_1657 player) {
        super.method_5432(player);
        
        List<class_1799> list = new ArrayList<>();
        int totalPoints = 0;
        
        for (int i = 0; i < method_5439(); i++) {
            class_1799 stack = method_5438(i);
            list.add(stack);
            if (!stack.method_7960()) {
                if (stack.method_31574(class_1802.field_8733)) {
                    // field_8733 counts 9 points per item and field_8687 counts 1, so two of the
                    // first and five of the second give 23 points.
                    totalPoints += 9 * stack.method_7947();
                } else if (stack.method_31574(class_1802.field_8687)) {
                    totalPoints += 1 * stack.method_7947();
                }
            }
        }
        
        // All six slots, empty ones included, are saved before the enchantment step, so the items
        // are kept even when no server world is present.
        swordStack.method_57379(class_9334.field_49622, class_9288.method_57493(list));
        
        // Hệ thống Enchant: Emerald = 1 điểm, Emerald Block = 9 điểm. Mỗi cấp Sharpness tốn 16 điểm, cứ sau 10 cấp chi phí tăng thêm 16.
        // Nghĩa là cấp 1-10 cần 16 điểm, cấp 11-20 cần 32 điểm, cấp 21-30 cần 48 điểm, v.v...
        int level = calculateSharpnessLevel(totalPoints);
        
        // Enchantments are rebuilt only in a server world, where the registry lookup for Sharpness
        // is done.
        if (player.method_37908() instanceof class_3218 world) {
            class_7225.class_7874 registries = world.method_30349();
            class_5321<class_1887> sharpnessKey = class_5321.method_29179(class_7924.field_41265,
                    class_2960.method_60655("minecraft", "sharpness"));
            class_6880<class_1887> sharpness = registries.method_46762(class_7924.field_41265)
                    .method_46747(sharpnessKey);
             
            class_9304 enchants = swordStack.method_57825(class_9334.field_49633, class_9304.field_49385);
            class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
            
            // Xoá các mức sharpness cũ nhưng giữ nguyên các phù phép khác
            for (Map.Entry<class_6880<class_1887>, Integer> entry : enchants.method_57539()) {
                // Every enchantment except Sharpness is copied over unchanged, so the new level
                // replaces the old one. With level 0, Sharpness is removed entirely.
                if (!entry.getKey().method_40225(sharpnessKey)) {
                    builder.method_57547(entry.getKey(), entry.getValue());
                }
            }
            
            if (level > 0) {
                builder.method_57547(sharpness, level);
            }
            swordStack.method_57379(class_9334.field_49633, builder.method_57549());
        }
        
        player.method_31548().method_5431();
    }
    
    /**
     * Spends points one level at a time: level 10 costs 160 in total, level 20 costs 480, and
     * level 30 costs 960. Example: 200 points buy 10 levels for 160, and the remaining 40 buys
     * level 11 at 32, leaving 8.
     */
    private int calculateSharpnessLevel(int totalPoints) {
        int level = 0;
        int cost = 16; // 16 điểm mỗi cấp, tăng thêm 16 sau mỗi 10 cấp
        while (totalPoints >= cost) {
            totalPoints -= cost;
            level += 1;
            if(level % 10 == 0) {
                cost += 16;
            }
        }
        return level;
    }
}

/*
 * An axe with fixed combat stats that loses one durability point per hit, and per block mined
 * outside two tags, itself. When the damage reaches the maximum for a player that fails
 * method_7337, the stack shrinks and the break is reported. The durability bar, its colour and the
 * tooltip all use the same remaining-versus-maximum numbers. Each calculation treats a method_7936
 * of zero or less as a maximum of 250.
 */
package net.dallavio.weapontu.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

public class LumberjackAxeItem extends class_1743 {
    public LumberjackAxeItem(class_1792.class_1793 settings) {
        // Attack damage 6.0F, attack speed -3.1F
        super(class_1834.field_8923, settings.method_57348(class_1743.method_57346(class_1834.field_8923, 6.0F, -3.1F)));
    }

    @Override
    public float method_58404(class_1799 stack, class_2680 state) {
        // Fixed mining speed of 8 for blocks in this tag
        if (state.method_26164(class_3481.field_15503)) {
            return 8.0f;
        }
        return super.method_58404(stack, state);
    }

    /**
     * Damage is capped at the maximum, so a stack at 249 of 250 becomes 250 and then stays there.
     * Both player handlers get method_7623 after every hit, whether or not the stack broke.
     */
    public void method_59978(class_1799 stack, class_1309 target, class_1309 attacker) {
        int maxDmg = stack.method_7936() > 0 ? stack.method_7936() : 250;
        int newDmg = Math.min(maxDmg, stack.method_7919() + 1);
        stack.method_7974(newDmg);
        
        if (attacker instanceof class_3222 player) {
            if (newDmg >= maxDmg && !player.method_7337()) {
                stack.method_7934(1);
                player.method_20235(this, class_1304.field_6173);
            }
            player.field_7512.method_7623();
            player.field_7498.method_7623();
        }
    }

    /**
     * Always returns true; blocks in field_15475 or field_15503 cost no durability.
     */
    public boolean method_7879(class_1799 stack, class_1937 world, class_2680 state, class_2338 pos, class_1309 miner) {
        if (!state.method_26164(class_3481.field_15475) && !state.method_26164(class_3481.field_15503)) {
            // Decrease durability by 1 only for blocks outside both tags
            int maxDmg = stack.method_7936() > 0 ? stack.method_7936() : 250;
            int newDmg = Math.min(maxDmg, stack.method_7919() + 1);
            stack.method_7974(newDmg);
            
            if (miner instanceof class_3222 player) {
                if (newDmg >= maxDmg && !player.method_7337()) {
                    stack.method_7934(1);
                    player.method_20235(this, class_1304.field_6173);
                }
                player.field_7512.method_7623();
                player.field_7498.method_7623();
            }
            return true;
        }

        return true;
    }

    @Override
    public boolean method_31567(class_1799 stack) {
        return true;
    }

    @Override
    public int method_31569(class_1799 stack) {
        // Bar width on a 13-step scale. Example: 125 of 250 remaining gives 13·125/250 = 6.5,
        // which rounds to 7.
        int maxDmg = stack.method_7936() > 0 ? stack.method_7936() : 250;
        int currentDmg = Math.max(0, maxDmg - stack.method_7919());
        return Math.round((float) 13 * currentDmg / maxDmg);
    }

    @Override
    public int method_31571(class_1799 stack) {
        // f / 3 runs from 0 when empty to 1/3 when full, with the other two arguments fixed at
        // 1.0. At half durability it is 1/6.
        int maxDmg = stack.method_7936() > 0 ? stack.method_7936() : 250;
        int currentDmg = Math.max(0, maxDmg - stack.method_7919());
        float f = Math.max(0.0f, (float) currentDmg / maxDmg);
        return class_3532.method_15369(f / 3.0f, 1.0f, 1.0f);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("item.weapontu.lumberjack_axe.desc1").method_27692(class_124.field_1080));
        // The tooltip shows the remaining value against the maximum, with the same 250 fallback
        // the bar uses.
        int maxDmg = stack.method_7936() > 0 ? stack.method_7936() : 250;
        int currentDmg = Math.max(0, maxDmg - stack.method_7919());
        tooltip.add(class_2561.method_43469("item.weapontu.durability", currentDmg, maxDmg));
        super.method_7851(stack, context, tooltip, type);
    }
}

/*
 * Handles use of a class_1764-based item. Outside the field_9236 side, a class_3222 user is
 * refused while the WeaponKind.ARMADILLO_DETONATOR cooldown runs, unless ArmadilloDetonatorHandler
 * reports a burst in progress. Each use whose result passes method_23665 is recorded in
 * ArmadilloDetonatorHandler.LAST_FIRE_TICK, keyed by the player's method_5667 value. The tooltip
 * is assembled from numbered translation keys.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.ArmadilloDetonatorHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class ArmadilloDetonatorItem extends class_1764 {
    /**
     * Overridden to return a fixed 10 for every stack.
     */
    public int method_7837() {
        return 10;
    }

    public ArmadilloDetonatorItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * On the field_9236 side, a stack for which method_7781 is true gets method_22428 without
     * entering the parent. On the other side only class_3222 users pass through the cooldown gate;
     * any other user goes straight to the parent.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) {
            if (method_7781(stack)) {
                return class_1271.method_22428(stack);
            }
            return super.method_7836(world, user, hand);
        }

        if (user instanceof class_3222 player) {
            long now = player.method_51469().method_8503().method_3780();
            
            // Check burst cooldown and master cooldown before firing
            if (method_7781(stack)) {
                // A nonzero burst count skips the cooldown check entirely. Later shots of a
                // running burst are therefore never blocked by the master cooldown; only the
                // opening shot, with burst 0, can be.
                int burst = ArmadilloDetonatorHandler.getBurstCount(player.method_5667());
                if (burst == 0 && WeaponTuState.isOnCooldown(player, WeaponKind.ARMADILLO_DETONATOR, now)) {
                    world.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0F, 0.5F);
                    long remTicks = WeaponTuState.getRemainingCooldown(player, WeaponKind.ARMADILLO_DETONATOR, now);
                    // Ticks become seconds at 20 per second, so 50 remaining ticks display as 2.5.
                    double remSec = remTicks / 20.0;
                    player.method_7353(class_2561.method_43469("message.weapontu.armadillo_detonator.cooldown", String.format("%.1f", remSec)), true);
                    // Returns method_22431 without calling the parent, so the parent's use logic
                    // never runs for a blocked attempt.
                    return class_1271.method_22431(stack);
                }
            }
            
            class_1271<class_1799> result = super.method_7836(world, user, hand);
            if (result.method_5467().method_23665()) {
                // Stamped only when the parent's result passes method_23665, using the tick that
                // was read before the parent ran.
                ArmadilloDetonatorHandler.LAST_FIRE_TICK.put(player.method_5667(), now);
            }
            // Called after every class_3222 use that reaches the parent, whether or not
            // method_23665 held.
            super.method_54465(stack, world, player);
            return result;
        }

        return super.method_7836(world, user, hand);
    }
    
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Try to find multi-line translation, fallback to single line
        String baseKey = method_7876() + ".desc";
        // Keys are the base plus a bare number. With item key K, the keys K.desc1, K.desc2 and so
        // on are added while their translation differs from the key text itself. If K.desc1 and
        // K.desc2 resolve, two lines are added and the loop stops at K.desc3.
        int index = 1;
        while (true) {
            String subKey = baseKey + index;
            class_2561 trans = class_2561.method_43471(subKey);
            if (!trans.getString().equals(subKey)) {
                tooltip.add(trans);
                index++;
            } else {
                // Try the single line key as fallback if index is 1
                if (index == 1) {
                    class_2561 singleTrans = class_2561.method_43471(baseKey);
                    if (!singleTrans.getString().equals(baseKey)) {
                        tooltip.add(singleTrans);
                    }
                }
                break;
            }
        }
        // Description lines are added before anything the parent adds.
        super.method_7851(stack, context, tooltip, type);
    }
}

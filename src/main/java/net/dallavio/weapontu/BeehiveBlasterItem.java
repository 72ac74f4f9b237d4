/*
 * Replaces the class_1764 firing path with BeehiveBlasterHandler.shoot outside the field_9236
 * side. This happens when method_7781 holds and the WeaponKind.BEEHIVE_BLASTER cooldown has
 * passed. The handler fires, a new class_1802.field_8107 stack is offered to the inventory unless
 * method_7337 is true, and the stack's field_49649 component is set to class_9278.field_49298, all
 * without the parent. Every other use goes to the parent. The use-time method returns a fixed 30
 * ticks.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.BeehiveBlasterHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9278;
import net.minecraft.class_9334;

public class BeehiveBlasterItem extends class_1764 {
    /**
     * 30 ticks at 20 per second is 1.5 seconds. method_7881 returns this for every stack and user.
     */
    private static final int PULL_TIME_TICKS = 30;

    public BeehiveBlasterItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return PULL_TIME_TICKS;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // On the field_9236 side, a stack with method_7781 true returns method_22428 directly.
        // This mirrors the other side, which also never calls the parent for such a stack.
        if (world.field_9236) {
            if (method_7781(stack)) {
                return class_1271.method_22428(stack);
            }
            return super.method_7836(world, user, hand);
        }

        if (user instanceof class_3222 player) {
            // Check weapon-specific cooldown via state system  
            if (method_7781(stack)) {
                long currentTime = player.method_5682().method_3780();
                // Unlike the other weapons' cooldown messages, this one carries no remaining time.
                if (WeaponTuState.isOnCooldown(player, WeaponKind.BEEHIVE_BLASTER, currentTime)) {
                    world.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0F, 0.5F);
                    player.method_7353(class_2561.method_43471("message.weapontu.beehiveblasteritem.1"), true);
                    // method_22431 ends the use without shooting or touching the stack.
                    return class_1271.method_22431(stack);
                }
                // The handler receives the same tick used for the cooldown check; this method
                // never sets the cooldown itself.
                BeehiveBlasterHandler.shoot(player, currentTime);

                if (!player.method_7337()) {
                    // Added on every shot unless method_7337 is true.
                    player.method_31548().method_7394(new class_1799(class_1802.field_8107));
                }

                // Because the parent is skipped, this write is the only change this path makes to
                // the stack's field_49649 component.
                stack.method_57379(
                        class_9334.field_49649,
                        class_9278.field_49298);

                return class_1271.method_22428(stack);
            }

            // A stack with method_7781 false goes to the parent unchanged, as does a
            // non-class_3222 user further below.
            return super.method_7836(world, user, hand);
        }

        return super.method_7836(world, user, hand);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Try to find multi-line translation, fallback to single line
        String baseKey = method_7876() + ".desc";
        // Numbered keys K.desc1, K.desc2 and so on are added until one has no translation. K.desc
        // is tried only when K.desc1 is missing.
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
        super.method_7851(stack, context, tooltip, type);
    }
}

/*
 * Gates the class_1764 use path behind a WeaponKind.CORRUPTED_CROSSBOW cooldown for class_3222
 * players. The cooldown starts only when the parent reports success for a use that began with
 * method_7781 true. Each method_54465 call outside the field_9236 side records this item's
 * registry id in WeaponTuSavedData. The tooltip is built from numbered translation keys.
 */
package net.dallavio.weapontu;

import java.util.List;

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
import net.minecraft.class_7923;

public class CorruptedCrossbowItem extends class_1764 {
    public CorruptedCrossbowItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // On the field_9236 side, a stack with method_7781 true returns method_22428 without the
        // parent.
        if (world.field_9236) {
            if (method_7781(stack)) {
                return class_1271.method_22428(stack);
            }
            return super.method_7836(world, user, hand);
        }

        // Read once before the parent runs, so the cooldown gate and the later stamp both refer to
        // the stack's state at the start of this use.
        boolean willFireNow = method_7781(stack);
        if (willFireNow && user instanceof class_3222 player) {
            long currentTime = world.method_8503().method_3780();
            if (WeaponTuState.isOnCooldown(player, WeaponKind.CORRUPTED_CROSSBOW, currentTime)) {
                // Played through world.method_8396 at the player's block position.
                world.method_8396(null, player.method_24515(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0F, 0.5F);
                long remTicks = WeaponTuState.getRemainingCooldown(player, WeaponKind.CORRUPTED_CROSSBOW, currentTime);
                // At 20 ticks per second, 30 remaining ticks display as 1.5.
                double remSec = remTicks / 20.0;
                player.method_7353(class_2561.method_43469("message.weapontu.corrupted_crossbow.cooldown", String.format("%.1f", remSec)), true);
                // A blocked use returns method_22431 and never reaches the parent.
                return class_1271.method_22431(stack);
            }
        }

        // Call super first to do the actual crossbow mechanics
        class_1271<class_1799> result = super.method_7836(world, user, hand);
        
        // If the crossbow was actually fired, apply the master cooldown
        if (willFireNow && user instanceof class_3222 player && result.method_5467().method_23665()) {
            // The cooldown starts from the current tick, and only after a use that began with
            // method_7781 true passed method_23665. A non-class_3222 user never gets one.
            long currentTime = world.method_8503().method_3780();
            WeaponTuState.setCooldown(player.method_5667(), WeaponKind.CORRUPTED_CROSSBOW, currentTime);
        }

        return result;
    }

    /**
     * The parent's behavior runs first. The record is added only when field_9236 is false and a
     * server exists.
     */
    @Override
    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        super.method_54465(stack, world, player);
        if (!world.field_9236 && world.method_8503() != null) {
            // The recorded id is this item's key in class_7923.field_41178, converted with
            // toString.
            WeaponTuSavedData.getServerState(world.method_8503())
                .addCraftedWeapon(class_7923.field_41178.method_10221(this).toString());
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Try to find multi-line translation, fallback to single line
        String baseKey = method_7876() + ".desc";
        // Numbered keys K.desc1, K.desc2 and so on are added until one lacks a translation. K.desc
        // is the fallback only when K.desc1 is missing.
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
        // Description lines come before anything the parent adds.
        super.method_7851(stack, context, tooltip, type);
    }
}

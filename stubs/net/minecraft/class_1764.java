// Stand-in for Minecraft's CrossbowItem (class_1764): loads an arrow while used (charged projectiles
// component), shoots it on the next use.
package net.minecraft;

import java.util.List;

public class class_1764 extends class_1811 {
    public class_1764(class_1792.class_1793 settings) {
        super(settings);
    }

    public static boolean method_7781(class_1799 stack) {
        class_9278 charged = stack.method_57824(class_9334.field_49649);
        return charged != null && !charged.method_57442();
    }

    public static int method_7775(class_1799 stack, class_1309 user) {
        int quickCharge = 0;
        class_9304 enchantments = stack.method_57824(class_9334.field_49633);
        if (enchantments != null) {
            for (class_6880<class_1887> entry : enchantments.method_57534()) {
                if (entry.method_40225(class_1893.field_9098)) quickCharge = enchantments.method_57536(entry);
            }
        }
        return Math.max(0, 25 - 5 * quickCharge);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (method_7781(stack)) {
            if (!world.method_8608()) {
                for (class_1799 projectile : stack.method_57825(class_9334.field_49649, class_9278.field_49298).method_57437()) {
                    // Every projectile flies at arrow speed in this stub; Minecraft shoots
                    // fireworks slower.
                    shootArrow(world, user, stack, projectile, 3.15f, 1.0f, true);
                    stack.method_7970(1, user, class_1304.field_6173);
                }
            }
            stack.method_57379(class_9334.field_49649, class_9278.field_49298);
            return class_1271.method_22428(stack);
        }
        if (findAmmo(user).method_7960()) return class_1271.method_22431(stack);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    /** Released after the pull time: an arrow is loaded. */
    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        int used = method_7881(stack, user) - remainingUseTicks;
        if (used >= method_7775(stack, user)) load(stack, user);
    }

    /** Held until the use time ran out: loaded as well. */
    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        load(stack, user);
        return stack;
    }

    private static void load(class_1799 stack, class_1309 user) {
        if (method_7781(stack) || !(user instanceof class_1657 player)) return;
        class_1799 ammo = findAmmo(player);
        if (ammo.method_7960()) return;
        // One projectile is loaded even with Multishot, under which Minecraft loads three.
        class_1799 loaded = ammo.method_46651(1);
        if (!player.method_7337()) ammo.method_7934(1);
        stack.method_57379(class_9334.field_49649, class_9278.method_57441(List.of(loaded)));
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return method_7775(stack, user) + 3;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8947;
    }
}

// Stand-in for Minecraft's BowItem (class_1753): drawn while used, releases an arrow on stop.
package net.minecraft;

public class class_1753 extends class_1811 {
    public class_1753(class_1792.class_1793 settings) {
        super(settings);
    }

    public static float method_7790(int useTicks) {
        float f = useTicks / 20.0f;
        f = (f * f + f * 2.0f) / 3.0f;
        return Math.min(f, 1.0f);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (findAmmo(user).method_7960()) return class_1271.method_22431(stack);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (!(user instanceof class_1657 player)) return;
        class_1799 ammo = findAmmo(player);
        if (ammo.method_7960()) return;
        float pull = method_7790(method_7881(stack, user) - remainingUseTicks);
        if (pull < 0.1f) return;
        if (!world.method_8608()) {
            shootArrow(world, player, stack, ammo, pull * 3.0f, 1.0f, pull == 1.0f);
            stack.method_7970(1, player, class_1304.field_6173);
        }
        // Only creative mode spares the arrow in this stub; Minecraft also keeps it for a bow with
        // Infinity.
        if (!player.method_7337()) ammo.method_7934(1);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return 72000;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8953;
    }
}

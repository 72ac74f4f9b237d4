// Stand-in for Minecraft's RangedWeaponItem (class_1811): a weapon that shoots arrows from the user's ammo.
package net.minecraft;

public abstract class class_1811 extends class_1792 {
    public class_1811(class_1792.class_1793 settings) {
        super(settings);
    }

    protected static boolean isAmmo(class_1799 stack) {
        return !stack.method_7960() && stack.method_31574(class_1802.field_8107);
    }

    /** The arrows the player would shoot: hands first, then the inventory; a fresh arrow in creative; else empty. */
    protected static class_1799 findAmmo(class_1657 player) {
        if (isAmmo(player.method_6079())) return player.method_6079();
        if (isAmmo(player.method_6047())) return player.method_6047();
        class_1661 inventory = player.method_31548();
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (isAmmo(stack)) return stack;
        }
        return player.method_7337() ? new class_1799(class_1802.field_8107) : class_1799.field_8037;
    }

    /** Spawns one arrow shot by the shooter from this weapon. */
    protected static class_1667 shootArrow(class_1937 world, class_1309 shooter, class_1799 weapon, class_1799 arrowStack,
            float speed, float divergence, boolean critical) {
        class_1667 arrow = new class_1667(world, shooter, arrowStack.method_46651(1), weapon);
        arrow.method_24919(shooter, shooter.method_36455(), shooter.method_36454(), 0.0f, speed, divergence);
        arrow.method_7439(critical);
        if (shooter instanceof class_1657 player && player.method_7337()) arrow.field_7572 = class_1665.class_1666.field_7594;
        world.method_8649(arrow);
        return arrow;
    }
}

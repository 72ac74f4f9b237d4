// Stand-in for Minecraft's SwordItem (class_1829): a melee weapon of a tool material.
package net.minecraft;

/**
 * Sword with material durability; server-side mining of nonzero-hardness blocks costs 2
 * durability, each hit 1.
 */
public class class_1829 extends class_1792 {
    private final class_1832 material;

    public class_1829(class_1832 material, class_1792.class_1793 settings) {
        super(class_1766.withDurability(settings, material));
        this.material = material;
    }

    public class_1832 method_8022() {
        return material;
    }

    public static class_9285 method_57394(class_1832 material, int baseAttackDamage, float attackSpeed) {
        return class_1766.method_57346(material, baseAttackDamage, attackSpeed);
    }

    @Override
    public boolean method_7879(class_1799 stack, class_1937 world, class_2680 state, class_2338 pos, class_1309 miner) {
        if (!world.method_8608() && state.method_26204().method_36555() != 0.0f) stack.method_7970(2, miner, class_1304.field_6173);
        return true;
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        stack.method_7970(1, attacker, class_1304.field_6173);
        return true;
    }
}

// Stand-in for Minecraft's MiningToolItem (class_1766): a tool of a material that mines the blocks of one tag fast.
package net.minecraft;

public class class_1766 extends class_1792 {
    private final class_1832 material;
    private final class_6862<class_2248> effectiveBlocks;

    public class_1766(class_1832 material, class_6862<class_2248> effectiveBlocks, class_1792.class_1793 settings) {
        super(withDurability(settings, material));
        this.material = material;
        this.effectiveBlocks = effectiveBlocks;
    }

    static class_1792.class_1793 withDurability(class_1792.class_1793 settings, class_1832 material) {
        return settings.has(class_9334.field_50072) ? settings : settings.method_7895(material.method_8025());
    }

    public class_1832 method_8022() {
        return material;
    }

    /** Attack damage and speed modifiers of a tool: damage is the base plus the material's bonus. */
    public static class_9285 method_57346(class_1832 material, float baseAttackDamage, float attackSpeed) {
        return class_9285.method_57480()
                .method_57487(class_5134.field_23721,
                        new class_1322(class_1792.field_8006, baseAttackDamage + material.method_8028(), class_1322.class_1323.field_6328),
                        class_9274.field_49217)
                .method_57487(class_5134.field_23723,
                        new class_1322(class_1792.field_8001, attackSpeed, class_1322.class_1323.field_6328),
                        class_9274.field_49217)
                .method_57486();
    }

    @Override
    public float method_58404(class_1799 stack, class_2680 state) {
        // Only the mining speed depends on the tag in this stub; Minecraft's tool also decides
        // which blocks drop their items.
        return state.method_26164(effectiveBlocks) ? material.method_8027() : 1.0f;
    }

    @Override
    public boolean method_7879(class_1799 stack, class_1937 world, class_2680 state, class_2338 pos, class_1309 miner) {
        if (!world.method_8608() && state.method_26204().method_36555() != 0.0f) stack.method_7970(1, miner, class_1304.field_6173);
        return true;
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        stack.method_7970(2, attacker, class_1304.field_6173);
        return true;
    }
}

// Stand-in for Minecraft's HorseEntityRenderer (class_910): the renderer of horses with Minecraft's default texture.
package net.minecraft;

public class class_910 extends class_927<class_1498, class_583<class_1498>> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/horse/horse_white.png");

    public class_910(class_5617.class_5618 context) {
        super(context, class_5597.ofRoot(context.method_32167(new class_5601(class_2960.method_60656("horse"), "main"))), 0.75F);
    }

    @Override
    public class_2960 method_3931(class_1498 entity) {
        return TEXTURE;
    }
}

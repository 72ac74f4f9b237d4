// Stand-in for Minecraft's VillagerEntityRenderer (class_963): the renderer of villagers with Minecraft's default texture.
package net.minecraft;

public class class_963 extends class_927<class_1646, class_583<class_1646>> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/villager/villager.png");

    public class_963(class_5617.class_5618 context) {
        super(context, class_5597.ofRoot(context.method_32167(new class_5601(class_2960.method_60656("villager"), "main"))), 0.5F);
    }

    @Override
    public class_2960 method_3931(class_1646 entity) {
        return TEXTURE;
    }
}

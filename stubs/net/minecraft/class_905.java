// Stand-in for Minecraft's GhastEntityRenderer (class_905): the renderer of ghasts with Minecraft's default texture.
package net.minecraft;

public class class_905 extends class_927<class_1571, class_583<class_1571>> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/ghast/ghast.png");

    public class_905(class_5617.class_5618 context) {
        super(context, class_5597.ofRoot(context.method_32167(new class_5601(class_2960.method_60656("ghast"), "main"))), 1.5F);
    }

    @Override
    public class_2960 method_3931(class_1571 entity) {
        return TEXTURE;
    }
}

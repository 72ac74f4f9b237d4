// Stand-in for Minecraft's BatEntityRenderer (class_879): the renderer of bats with Minecraft's default texture.
package net.minecraft;

public class class_879 extends class_927<class_1420, class_583<class_1420>> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/bat.png");

    public class_879(class_5617.class_5618 context) {
        super(context, class_5597.ofRoot(context.method_32167(new class_5601(class_2960.method_60656("bat"), "main"))), 0.25F);
    }

    @Override
    public class_2960 method_3931(class_1420 entity) {
        return TEXTURE;
    }
}

// Stand-in for Minecraft's WolfEntityRenderer (class_969): the renderer of wolves with Minecraft's default texture.
package net.minecraft;

public class class_969 extends class_927<class_1493, class_583<class_1493>> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/wolf/wolf.png");

    public class_969(class_5617.class_5618 context) {
        super(context, class_5597.ofRoot(context.method_32167(new class_5601(class_2960.method_60656("wolf"), "main"))), 0.5F);
    }

    public class_2960 method_4165(class_1493 entity) {
        return TEXTURE;
    }

    @Override
    public class_2960 method_3931(class_1493 entity) {
        return method_4165(entity);
    }
}

/*
 * Reuses the class_969 renderer unchanged and returns the slasher_hound texture for every
 * class_1493 entity, whatever its state.
 */
package net.dallavio.weapontu.client.render;

import net.minecraft.class_1493;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_969;

public class SlasherHoundEntityRenderer extends class_969 {
    private static final class_2960 TEXTURE = class_2960.method_60655("weapontu", "textures/entity/slasher_hound.png");

    public SlasherHoundEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_4165(class_1493 entity) {
        return TEXTURE;
    }
}

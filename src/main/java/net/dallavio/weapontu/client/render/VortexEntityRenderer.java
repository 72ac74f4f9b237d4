/*
 * Renderer registered for VortexEntity. The vortex is shown by the particles and sounds its entity
 * produces on the server, so this renderer draws no model of its own: it only gives the entity
 * renderer base what it asks of every renderer, a texture, which is one fixed texture for every
 * vortex. (The render-state class beside it belongs to a newer Minecraft version and is not used.)
 */
package net.dallavio.weapontu.client.render;

import net.dallavio.weapontu.entity.VortexEntity;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public class VortexEntityRenderer extends class_897<VortexEntity> {
    private static final class_2960 TEXTURE = class_2960.method_60655("weapontu", "textures/entity/vortex.png");

    public VortexEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(VortexEntity entity) {
        return TEXTURE;
    }
}

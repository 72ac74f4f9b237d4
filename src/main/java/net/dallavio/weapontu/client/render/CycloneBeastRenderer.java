/*
 * Draws the cyclone beast with a mob renderer. The model is baked from
 * CycloneBeastModel.LAYER_LOCATION and the shadow radius is 0.85. Each draw scales the model up by
 * 15% and uses one fixed texture for every instance.
 */
package net.dallavio.weapontu.client.render;

import net.dallavio.weapontu.entity.CycloneBeastEntity;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_927;

public class CycloneBeastRenderer extends class_927<CycloneBeastEntity, CycloneBeastModel> {
    private static final class_2960 TEXTURE = class_2960.method_60655("weapontu", "textures/entity/cyclone_beast.png");

    public CycloneBeastRenderer(class_5617.class_5618 context) {
        super(context, new CycloneBeastModel(context.method_32167(CycloneBeastModel.LAYER_LOCATION)), 0.85F);
    }

    @Override
    protected void method_4042(CycloneBeastEntity entity, class_4587 matrices, float amount) {
        matrices.method_22905(1.15F, 1.15F, 1.15F);
    }

    @Override
    public class_2960 method_3931(CycloneBeastEntity entity) {
        return TEXTURE;
    }
}

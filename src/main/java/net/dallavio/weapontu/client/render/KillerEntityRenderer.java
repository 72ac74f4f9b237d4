/*
 * Draws KillerMountEntity with KillerEntityModel baked from its layer, the shared killer.png skin
 * and a 0.65 shadow radius.
 */
package net.dallavio.weapontu.client.render;

import net.dallavio.weapontu.entity.KillerMountEntity;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_927;

public class KillerEntityRenderer extends class_927<KillerMountEntity, KillerEntityModel<KillerMountEntity>> {

    private static final class_2960 TEXTURE =
        class_2960.method_60655("weapontu", "textures/entity/killer.png");

    public KillerEntityRenderer(class_5617.class_5618 context) {
        super(context,
            new KillerEntityModel<>(context.method_32167(KillerEntityModel.LAYER_LOCATION)),
            0.65F);
    }

    @Override
    protected void method_4042(KillerMountEntity entity, class_4587 matrices, float amount) {
        // This uniform scale enlarges the model by 18%, so the 13-unit legs draw about 15.3 units
        // tall.
        matrices.method_22905(1.18f, 1.18f, 1.18f);
    }

    @Override
    public class_2960 method_3931(KillerMountEntity entity) {
        return TEXTURE;
    }
}

/*
 * Draws SlasherBossEntity with the same layer, model and killer.png texture as
 * KillerEntityRenderer, so it plays the same attack animation types. Only the shadow radius (0.7)
 * and the scale differ.
 */
package net.dallavio.weapontu.client.render;

import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_927;

/**
 * Renderer for SlasherBossEntity.
 * Renders the KillerEntityModel, scaled slightly larger as a boss.
 */
public class SlasherBossEntityRenderer
        extends class_927<SlasherBossEntity,
                    KillerEntityModel<SlasherBossEntity>> {

    private static final class_2960 TEXTURE =
        class_2960.method_60655("weapontu", "textures/entity/killer.png");

    public SlasherBossEntityRenderer(class_5617.class_5618 context) {
        super(context, new KillerEntityModel<>(
                context.method_32167(KillerEntityModel.LAYER_LOCATION)), 0.7F);
    }

    /**
     * At 1.25 the 13-unit legs reach about 16.3 units, against about 15.3 at the killer's 1.18.
     */
    @Override
    protected void method_4042(SlasherBossEntity entity, class_4587 matrices, float tickDelta) {
        // Boss: slightly larger than KillerEntityRenderer's scale
        matrices.method_22905(1.25F, 1.25F, 1.25F);
    }

    @Override
    public class_2960 method_3931(SlasherBossEntity entity) {
        return TEXTURE;
    }
}

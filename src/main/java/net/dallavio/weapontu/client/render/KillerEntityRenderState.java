package net.dallavio.weapontu.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Custom render state for KillerEntity.
 * Extends LivingEntityRenderState and carries additional animation fields.
 */
@Environment(EnvType.CLIENT)
public class KillerEntityRenderState extends LivingEntityRenderState {

    /**
     * Type of the attack animation being played.
     */
    public int attackAnimType = 0;

    /**
     * Progress of the attack animation.
     */
    public float attackAnimProgress = 0f;
}

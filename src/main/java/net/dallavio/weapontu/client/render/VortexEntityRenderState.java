package net.dallavio.weapontu.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Custom render state for the vortex entity.
 */
@Environment(EnvType.CLIENT)
public class VortexEntityRenderState extends EntityRenderState {
    /** Age value of the vortex. */
    public float age;
    /** Tick counter of the vortex entity. */
    public int tickAlive;
    /** Maximum lifetime in ticks. */
    public int maxTicks;
}

/*
 * Client-only, per-frame values copied from a cyclone beast so its model can be posed without
 * reading the entity: spin, rage, skill timing and arm swing.
 */
package net.dallavio.weapontu.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

@Environment(EnvType.CLIENT)
public class CycloneBeastRenderState extends LivingEntityRenderState {
    /** Spin value */
    public float spin;
    /** Enraged state */
    public boolean enraged;
    /** Current skill index */
    public int skill;
    /** Skill tick for animation */
    public int skillTick;
    /** Hand swing progress */
    public float handSwingProgress;
}

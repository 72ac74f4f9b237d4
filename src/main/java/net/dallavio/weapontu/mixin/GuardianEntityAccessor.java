/*
 * Exposes the target class's setBeamTarget method as invokeSetBeamTarget, which takes the beam
 * target's integer entity id.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_1577;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1577.class)
public interface GuardianEntityAccessor {

    @Invoker("setBeamTarget")
    void invokeSetBeamTarget(int entityId);
}

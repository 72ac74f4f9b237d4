package net.dallavio.weapontu.mixin;

import net.minecraft.class_1531;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker mixin to call the setMarker method on ArmorStandEntity.
 */
@Mixin(class_1531.class)
public interface ArmorStandEntityAccessor {

    /**
     * The string must match the target method name exactly, or the invoker fails to apply.
     */
    @Invoker("setMarker")
    void invokeSetMarker(boolean marker);
}

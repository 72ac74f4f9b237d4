/*
 * Exposes the private jumping flag of class_1309 so BatEntityMixin can read whether the rider is
 * pressing jump.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1309.class)
public interface LivingEntityAccessor {
    @Accessor("jumping")
    boolean isJumping();
}

/*
 * To read an arrow's stored base damage, cast an AbstractArrow to this interface and call the
 * getter.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_1665;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin to expose the baseDamage of an AbstractArrow.
 */
@Mixin(class_1665.class)
public interface PersistentProjectileEntityAccessor {
    /**
     * The weapontu$ prefix keeps the added method name apart from names used by other code.
     */
    @Accessor("baseDamage")
    double weapontu$getDamage();
}

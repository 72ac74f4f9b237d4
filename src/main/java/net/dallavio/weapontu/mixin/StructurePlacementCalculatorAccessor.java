/*
 * Exposes the private biomeSource field of class_7869 through a generated getter, for code outside
 * that class.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_1966;
import net.minecraft.class_7869;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7869.class)
public interface StructurePlacementCalculatorAccessor {
    @Accessor("biomeSource")
    class_1966 weapontu$getBiomeSource();
}

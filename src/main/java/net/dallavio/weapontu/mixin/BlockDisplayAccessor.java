/*
 * Lets mod code call the block display's setBlockState by casting a Display.BlockDisplay to this
 * interface.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_2680;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accessor mixin to call the setBlockState(BlockState) method on BlockDisplay entity.
 */
@Mixin(class_8113.class_8115.class)
public interface BlockDisplayAccessor {
    @Invoker("setBlockState")
    void callSetBlockState(class_2680 blockState);
}

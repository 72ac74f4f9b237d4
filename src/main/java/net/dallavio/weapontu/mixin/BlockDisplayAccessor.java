/*
 * Lets mod code call the block display's setBlockState by casting a Display.BlockDisplay to this
 * interface.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accessor mixin to call the setBlockState(BlockState) method on BlockDisplay entity.
 */
@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayAccessor {
    @Invoker("setBlockState")
    void callSetBlockState(BlockState blockState);
}

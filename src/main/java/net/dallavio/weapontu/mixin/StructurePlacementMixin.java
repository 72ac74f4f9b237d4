/*
 * Adds a veto after vanilla placement. Once shouldGenerate has answered true,
 * ModStructureSpacingHelper decides whether a higher-priority mod structure blocks this chunk, and
 * if it does, the answer becomes false.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.worldgen.ModStructureSpacingHelper;
import net.minecraft.class_6874;
import net.minecraft.class_7869;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rejects a structure placement when a higher-priority mod structure blocks the chunk.
 */
@Mixin(class_6874.class)
public abstract class StructurePlacementMixin {
    @Inject(method = "shouldGenerate", at = @At("RETURN"), cancellable = true)
    private void weapontu$enforceModStructureSpacing(class_7869 calculator, int chunkX, int chunkZ, CallbackInfoReturnable<Boolean> cir) {
        // False results are left alone, so the helper can only remove placements, never add them.
        if (cir.getReturnValueZ()) {
            if (ModStructureSpacingHelper.isBlockedByHigherPriorityModStructure((class_6874) (Object) this, calculator, chunkX, chunkZ)) {
                cir.setReturnValue(false);
            }
        }
    }
}

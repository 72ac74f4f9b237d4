/*
 * Empties the outline shape of block class_2246.field_10343 for anyone carrying
 * ModItems.ARACHNE_SCEPTRE, by cancelling the block state's getOutlineShape at its head. The
 * held-item test runs first through the shape context and then, for entity contexts, directly on a
 * living entity's two hands. Any other block or context falls through to the unchanged vanilla
 * shape.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.ModItems;
import net.minecraft.class_1309;
import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4970.class_4971.class)
public abstract class AbstractBlockStateMixin {

    @Shadow
    public abstract class_2248 method_26204();

    /**
     * Injected at HEAD and cancellable, so setReturnValue skips the vanilla computation entirely;
     * when no branch sets a value, the original method runs as normal.
     */
    @Inject(method = "getOutlineShape(Lnet/minecraft/world/BlockView;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/ShapeContext;)Lnet/minecraft/util/shape/VoxelShape;", at = @At("HEAD"), cancellable = true)
    private void weapontu$onGetOutlineShape(class_1922 world, class_2338 pos,
            class_3726 context, CallbackInfoReturnable<class_265> cir) {
        if (method_26204() == class_2246.field_10343) {
            if (context.method_17785(ModItems.ARACHNE_SCEPTRE)) {
                cir.setReturnValue(class_259.method_1073());
            } else if (context instanceof class_3727 esc) {
                // Checks the main-hand and off-hand stacks itself, so a sceptre in either hand
                // counts even when the context test above did not match.
                if (esc.method_32480() instanceof class_1309 living) {
                    if (living.method_6047().method_31574(ModItems.ARACHNE_SCEPTRE)
                            || living.method_6079().method_31574(ModItems.ARACHNE_SCEPTRE)) {
                        cir.setReturnValue(class_259.method_1073());
                    }
                }
            }
        }
    }
}

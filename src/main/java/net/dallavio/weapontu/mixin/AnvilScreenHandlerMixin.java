/*
 * Caps anvil costs in two places. After updateResult writes the level cost into the Property
 * field_7770, any value of 40 or more is pulled down to 39. When the player takes the output, its
 * repair-cost component is capped at 30.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_3915;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1706.class)
public abstract class AnvilScreenHandlerMixin {

    @Shadow @Final private class_3915 field_7770;

    /**
     * Shifted AFTER the Property set call, so the clamp overwrites the value vanilla just stored;
     * a computed cost of 47 ends as 39.
     */
    @Inject(method = "updateResult", at = @At(value = "INVOKE", target = "Lnet/minecraft/screen/Property;set(I)V", shift = At.Shift.AFTER))
    private void weapontu$clampLevelCost(CallbackInfo ci) {
        if (field_7770.method_17407() >= 40) {
            field_7770.method_17404(39);
        }
    }

    @Inject(method = "onTakeOutput", at = @At("HEAD"))
    private void weapontu$capRepairCost(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (stack != null && !stack.method_7960()) {
            // Reads the component with a default of 0, so a stack without it is left unchanged; a
            // stored 45 is rewritten to 30 before the player receives the stack.
            int repairCost = stack.method_57825(class_9334.field_49639, 0);
            if (repairCost > 30) {
                stack.method_57379(class_9334.field_49639, 30);
            }
        }
    }
}

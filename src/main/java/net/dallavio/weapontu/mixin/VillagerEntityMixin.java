/*
 * At the head of each villager mobTick, a villager that HypnosisHandler lists as hypnotized has
 * three brain memories erased before the vanilla body runs. If it holds a target in a class_3218
 * world, its brain also gets an extra method_18900 pass.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.handler.HypnosisHandler;
import net.minecraft.class_1646;
import net.minecraft.class_3218;
import net.minecraft.class_4095;
import net.minecraft.class_4140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a villager is hypnotized, clears its fear-related brain memories every tick
 * and, if it has a target, runs the brain update again.
 */
@Mixin(class_1646.class)
public abstract class VillagerEntityMixin {

    @Inject(method = "mobTick", at = @At("HEAD"))
    private void wt_suppressFear(CallbackInfo ci) {
        class_1646 v = (class_1646)(Object)this;
        if (!HypnosisHandler.isHypnotized(v.method_5667())) return;

        class_4095<class_1646> brain = v.method_18868();
        brain.method_18875(class_4140.field_18453);
        brain.method_18875(class_4140.field_18452);
        brain.method_18875(class_4140.field_18451);

        // Both a target and a class_3218 world are required, because method_18900 takes that world
        // as an argument.
        if (v.method_5968() != null && v.method_5770() instanceof class_3218 sw) {
            brain.method_18900(sw, v);
        }
    }
}

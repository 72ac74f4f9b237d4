/*
 * Stops the creative-mode client from syncing drops of soulbound stacks and of fake sickle or
 * chakram stacks. It does this by cancelling dropCreativeStack at its head, before the original
 * method sends anything.
 */
package net.dallavio.weapontu.mixin.client;

import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {

    // Creative inventory on the client will try to sync drops. Cancel drops of soulbound or fake equipment.
    @Inject(method = "dropCreativeStack", at = @At("HEAD"), cancellable = true)
    private void onDropCreativeStack(class_1799 stack, CallbackInfo ci) {
        // Null and empty stacks pass through untouched, so ordinary drops still reach the original
        // method.
        if (stack != null && !stack.method_7960()) {
            if (WeaponTuState.isSoulbound(stack) || WitherSicklesHandler.isFakeSickle(stack) 
                    || FreezingChakramHandler.isFakeChakram(stack)) {
                ci.cancel();
            }
        }
    }
}

package net.dallavio.weapontu.mixin;

import net.minecraft.class_2879;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hook on hand swing packets received from the client; currently does nothing.
 */
@Mixin(class_3244.class)
public class ServerPlayNetworkHandlerMixin {

    @Shadow public class_3222 field_14140;

    /**
     * Injected at HEAD and not cancellable, so it cannot stop or change how the packet is handled.
     */
    @Inject(method = "onHandSwing", at = @At("HEAD"))
    private void onClientHandSwing(class_2879 packet, CallbackInfo ci) {
    }
}

package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.entity.KillerMountEntity;
import net.minecraft.class_2879;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hook on hand swing packets received from the client: a player riding his own killer mount
 * makes it sweep in front of it.
 */
@Mixin(class_3244.class)
public class ServerPlayNetworkHandlerMixin {

    @Shadow public class_3222 field_14140;

    /**
     * Injected at TAIL, so it runs once, on the server thread, after the swing is handled.
     */
    @Inject(method = "onHandSwing", at = @At("TAIL"))
    private void onClientHandSwing(class_2879 packet, CallbackInfo ci) {
        if (field_14140.method_5854() instanceof KillerMountEntity killer && field_14140.method_5667().equals(killer.getOwnerUuid())) {
            killer.onRiderSwing(field_14140);
        }
    }
}

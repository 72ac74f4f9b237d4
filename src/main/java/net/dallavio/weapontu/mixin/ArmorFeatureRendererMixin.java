/*
 * Injects at the start of the armor feature's render method and cancels it for any player whose
 * UUID is in either shadow set in WeaponTuState, so no armor is drawn for that call.
 */
package net.dallavio.weapontu.mixin;

import java.util.UUID;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_970.class)
public class ArmorFeatureRendererMixin {

    /**
     * Hide ALL armor pieces (helmet, chestplate, legs, boots) while a
     * shadow effect is active. Cancels the entire render() method for affected players.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void hideShadowArmor(class_4587 matrices, class_4597 vertexConsumers,
            int light, class_1309 entity, float limbAngle, float limbDistance,
            float tickDelta, float animationProgress,
            float headYaw, float headPitch,
            CallbackInfo ci) {
        // Only players are checked; any other living entity renders its armor as usual.
        if (entity instanceof class_1657 player) {
            UUID uid = player.method_5667();
            // Membership in either set is enough, and the check reruns on each render call, so
            // armor shows again once the UUID is in neither set.
            if (WeaponTuState.SHADOW_ACTIVE.contains(uid)
                    || WeaponTuState.BLADE_SHADOW_ACTIVE.contains(uid)) {
                ci.cancel();
            }
        }
    }
}

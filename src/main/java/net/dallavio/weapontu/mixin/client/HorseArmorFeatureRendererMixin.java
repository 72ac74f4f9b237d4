/*
 * Skips drawing horse armour on snow horses by cancelling the armour feature's render at its head.
 * A horse qualifies when method_5752 contains weapontu_snow_horse. Without that tag, it also
 * qualifies when method_16914 is true and the lower-cased method_5797 text contains one of the
 * three listed substrings. HorseEntityRendererMixin uses the same test, so the armour is hidden
 * exactly on horses that get the snow texture.
 */
package net.dallavio.weapontu.mixin.client;

import java.util.Locale;

import net.minecraft.class_1498;
import net.minecraft.class_4073;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4073.class)
public class HorseArmorFeatureRendererMixin {

    @Inject(method = "render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;ILnet/minecraft/entity/passive/HorseEntity;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void hideArmorForSnowHorse(class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, class_1498 horseEntity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        if (horseEntity != null) {
            if (horseEntity.method_5752().contains("weapontu_snow_horse")) {
                ci.cancel();
            } else if (horseEntity.method_16914()) {
                // Locale.ROOT keeps the lower-casing the same on every system locale, so the
                // matching does not change with the user's language settings.
                String name = horseEntity.method_5797().getString().toLowerCase(Locale.ROOT);
                if (name.contains("snow") || name.contains("tuyết") || name.contains("bạch mã")) {
                    ci.cancel();
                }
            }
        }
    }
}

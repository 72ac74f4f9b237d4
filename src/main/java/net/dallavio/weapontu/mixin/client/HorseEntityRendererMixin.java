/*
 * Gives snow horses the mod's own texture by answering getTexture at its head with
 * SNOW_HORSE_TEXTURE; every other horse falls through to the normal lookup. The test mirrors
 * HorseArmorFeatureRendererMixin. The weapontu_snow_horse entry in method_5752 wins first.
 * Otherwise, when method_16914 is true, the lower-cased method_5797 text is matched.
 */
package net.dallavio.weapontu.mixin.client;

import java.util.Locale;

import net.minecraft.class_1498;
import net.minecraft.class_2960;
import net.minecraft.class_910;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_910.class)
public class HorseEntityRendererMixin {

    @Unique
    private static final class_2960 SNOW_HORSE_TEXTURE = class_2960.method_60655("weapontu", "textures/entity/horse/snow_horse.png");

    @Inject(method = "getTexture(Lnet/minecraft/entity/passive/HorseEntity;)Lnet/minecraft/util/Identifier;", at = @At("HEAD"), cancellable = true)
    private void weapontu$getCustomHorseTexture(class_1498 entity, CallbackInfoReturnable<class_2960> cir) {
        if (entity != null) {
            if (entity.method_5752().contains("weapontu_snow_horse")) {
                cir.setReturnValue(SNOW_HORSE_TEXTURE);
            } else if (entity.method_16914()) {
                // Matching is by substring, so any name that contains "snow", for example
                // "Snowball", also gets the texture.
                String name = entity.method_5797().getString().toLowerCase(Locale.ROOT);
                if (name.contains("snow") || name.contains("tuyết") || name.contains("bạch mã")) {
                    cir.setReturnValue(SNOW_HORSE_TEXTURE);
                }
            }
        }
    }
}

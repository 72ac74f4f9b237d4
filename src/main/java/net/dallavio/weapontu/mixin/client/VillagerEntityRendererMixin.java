/*
 * Swaps villager textures for KIM_TEXTURE or JIM_TEXTURE by answering getTexture at its head. Tags
 * from method_5752 take priority, with weapontu_kim checked before weapontu_jim. An untagged
 * villager with method_16914 true is matched on its lower-cased method_5797 text. Any other
 * villager keeps the normal texture.
 */
package net.dallavio.weapontu.mixin.client;

import java.util.Locale;

import net.minecraft.class_1646;
import net.minecraft.class_2960;
import net.minecraft.class_963;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_963.class)
public class VillagerEntityRendererMixin {

    @Unique
    private static final class_2960 KIM_TEXTURE = class_2960.method_60655("weapontu", "textures/entity/kim.png");
    @Unique
    private static final class_2960 JIM_TEXTURE = class_2960.method_60655("weapontu", "textures/entity/jim.png");

    @Inject(method = "getTexture(Lnet/minecraft/entity/passive/VillagerEntity;)Lnet/minecraft/util/Identifier;", at = @At("HEAD"), cancellable = true)
    private void weapontu$getCustomVillagerTexture(class_1646 entity, CallbackInfoReturnable<class_2960> cir) {
        if (entity != null) {
            if (entity.method_5752().contains("weapontu_kim")) {
                cir.setReturnValue(KIM_TEXTURE);
            } else if (entity.method_5752().contains("weapontu_jim")) {
                cir.setReturnValue(JIM_TEXTURE);
            } else if (entity.method_16914()) {
                String name = entity.method_5797().getString().toLowerCase(Locale.ROOT);
                // "kim" is tested first, so a name containing both, such as "kim and jim", gets
                // KIM_TEXTURE. Substring matching also accepts longer names such as "Kimberly".
                if (name.contains("kim")) {
                    cir.setReturnValue(KIM_TEXTURE);
                } else if (name.contains("jim")) {
                    cir.setReturnValue(JIM_TEXTURE);
                }
            }
        }
    }
}

/*
 * Widens the check for standing on powder snow. It returns true for a horse that
 * HornOfWinterHandler marks as a snow horse, for a player riding one, and for a player with Cloud
 * Walk. In every other case nothing is set and the vanilla check decides, so these rules only add
 * walkers and never remove any.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.handler.HornOfWinterHandler;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1498;
import net.minecraft.class_1657;
import net.minecraft.class_5635;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5635.class)
public class PowderSnowBlockMixin {
    @Inject(method = "canWalkOnPowderSnow", at = @At("HEAD"), cancellable = true)
    private static void onCanWalkOnPowderSnow(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof class_1498 horse && HornOfWinterHandler.isSnowHorse(horse)) {
            cir.setReturnValue(true);
            // setReturnValue already cancels the method; the return keeps the later branches from
            // running.
            return;
        }

        if (entity instanceof class_1657 player) {
            // Walking on powder snow while mounting a snow horse
            if (player.method_5854() instanceof class_1498 horse && HornOfWinterHandler.isSnowHorse(horse)) {
                cir.setReturnValue(true);
                return;
            }
            
            // Walking on powder snow with Cloud Walk (status effect, command tag, or Cloud Sword in either hand)
            boolean hasCloudWalk = player.method_6059(class_1294.field_5927) ||
                                   player.method_5752().contains("cloud_walk") ||
                                   player.method_6047().method_31574(ModItems.CLOUD_SWORD) ||
                                   player.method_6079().method_31574(ModItems.CLOUD_SWORD);
            
            // A false result leaves the callback untouched instead of forcing false, so any
            // vanilla reason to allow walking still applies.
            if (hasCloudWalk) {
                cir.setReturnValue(true);
            }
        }
    }
}

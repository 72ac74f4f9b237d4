/*
 * Before a new screen opens for a server player, an open RecipeGuiHandler main or detail screen is
 * replaced with the player's own inventory handler.
 */
package net.dallavio.weapontu.mixin;

import java.util.OptionalInt;

import net.dallavio.weapontu.gui.RecipeGuiHandler;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public class ServerPlayerEntityMixin {
    @Inject(method = "openHandledScreen", at = @At("HEAD"))
    private void onOpenHandledScreen(class_3908 factory, CallbackInfoReturnable<OptionalInt> cir) {
        class_3222 player = (class_3222) (Object) this;
        if (player.field_7512 instanceof RecipeGuiHandler.MainScreenHandler || 
            player.field_7512 instanceof RecipeGuiHandler.DetailScreenHandler) {
            // This runs at the start of the opening method, so the rest of that method already
            // sees the player's own handler as the current one.
            player.field_7512 = player.field_7498;
        }
    }
}

/*
 * Runs at the start of the local player's drop and cancels it when the main-hand stack is
 * soulbound, a fake sickle or a fake chakram, or when ElderEyeOfPossessionHandler lists the player
 * as a possessing caster.
 */
package net.dallavio.weapontu.mixin.client;

import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents the client from dropping the selected item when it is soulbound, a fake sickle
 * or a fake chakram, or while the player is possessing.
 * Runs on the logical client only.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class ClientPlayerEntityDropMixin {

    @Inject(
            method = "drop",
            at = @At("HEAD"),
            cancellable = true
    )
    private void weapontu$cancelDropSelectedItem(boolean dropAll, CallbackInfoReturnable<Boolean> cir) {
        // Casting through Object is needed because the compiler does not know this mixin class
        // becomes LocalPlayer.
        class_746 player = (class_746) (Object) this;
        // dropAll is never read, so single-item and whole-stack drops are blocked alike.
        class_1799 held = player.method_6047();
        if (WeaponTuState.isSoulbound(held)
                || WitherSicklesHandler.isFakeSickle(held)
                || FreezingChakramHandler.isFakeChakram(held)
                || ElderEyeOfPossessionHandler.isCasterPossessing(player.method_5667())) {
            // Setting a return value cancels the call before vanilla code runs, and drop returns
            // false.
            cir.setReturnValue(false);
        }
    }
}

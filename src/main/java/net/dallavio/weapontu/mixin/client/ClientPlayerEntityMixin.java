/*
 * Tells the server when the local player jumps while holding a RIBBIT_REEL in either hand, by
 * sending an empty RibbitJumpPayload at the head of jump. The mixin targets class_1309, which
 * every living entity shares. The instanceof check on class_746 therefore filters out all other
 * entities before any hand is inspected.
 */
package net.dallavio.weapontu.mixin.client;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.network.RibbitJumpPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public class ClientPlayerEntityMixin {

    @Inject(method = "jump", at = @At("HEAD"))
    private void weapontu$onClientJump(CallbackInfo ci) {
        if (!((Object) this instanceof class_746 player)) {
            return;
        }

        if (player.method_6047().method_31574(ModItems.RIBBIT_REEL)
                || player.method_6079().method_31574(ModItems.RIBBIT_REEL)) {
            ClientPlayNetworking.send(new RibbitJumpPayload());
        }
    }
}

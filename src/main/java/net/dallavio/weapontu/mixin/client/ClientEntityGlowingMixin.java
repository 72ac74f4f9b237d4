/*
 * Gives teammates a green outline on the client. isGlowing is forced to true for any entity that
 * method_5722 reports as allied with the local player. getTeamColorValue returns the green
 * formatting colour for those same entities, so the outline both appears and is green. Both hooks
 * act only when the entity's world reports method_8608 as true. Both also skip the local player,
 * so the player's own model is unaffected.
 */
package net.dallavio.weapontu.mixin.client;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class ClientEntityGlowingMixin {

    @Inject(method = "isGlowing", at = @At("RETURN"), cancellable = true)
    private void makeAlliesGlow(CallbackInfoReturnable<Boolean> cir) {
        // An entity that is already glowing keeps the original result; only false results are
        // turned into true.
        if (cir.getReturnValue()) {
            return;
        }

        class_1297 currentEntity = (class_1297) (Object) this;
        // On worlds where method_8608 is false, the original return value stands.
        if (currentEntity.method_37908().method_8608()) {
            class_310 client = class_310.method_1551();
            class_746 localPlayer = client.field_1724;
            
            if (localPlayer != null && currentEntity != localPlayer) {
                // Nếu entity này là đồng minh của người chơi -> Bật Glow
                if (currentEntity.method_5722(localPlayer)) {
                    cir.setReturnValue(true);
                }
            }
        }
    }
    
    @Inject(method = "getTeamColorValue", at = @At("HEAD"), cancellable = true)
    private void forceGreenForTeammateGlow(CallbackInfoReturnable<Integer> cir) {
        class_1297 currentEntity = (class_1297) (Object) this;
        if (currentEntity.method_37908().method_8608()) {
            class_310 client = class_310.method_1551();
            class_746 localPlayer = client.field_1724;
            
            if (localPlayer != null && currentEntity != localPlayer) {
                // Nếu là đồng minh, cưỡng ép màu outline bằng màu xanh lục (Green)
                if (currentEntity.method_5722(localPlayer)) {
                    cir.setReturnValue(class_124.field_1060.method_532()); // Green
                }
            }
        }
    }
}

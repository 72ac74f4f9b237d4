/*
 * Draws players listed in WeaponTuState.BAT_ACTIVE as a bat instead of their own model. The player
 * render is cancelled at its start. A cached dummy bat entity, rebuilt when the player's world
 * changes, takes the player's position and rotation fields and is then drawn one block higher by a
 * bat renderer built on first use. Both cached objects belong to the renderer instance and are
 * reused across frames.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1007;
import net.minecraft.class_1299;
import net.minecraft.class_1420;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_742;
import net.minecraft.class_879;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public class PlayerEntityRendererMixin {
    @Unique private class_1420 dummyBat;
    @Unique private class_879 batRenderer;

    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("HEAD"), cancellable = true)
    private void renderBat(class_742 player, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, CallbackInfo ci) {
        if (WeaponTuState.BAT_ACTIVE.contains(player.method_5667())) {
            ci.cancel();

            if (dummyBat == null || dummyBat.method_37908() != player.method_37908()) {
                dummyBat = new class_1420(class_1299.field_6108, player.method_37908());
            }
            if (batRenderer == null) {
                class_898 dispatcher = class_310.method_1551().method_1561();
                // The renderer context is built once from the client's current managers and then
                // cached for all later bat draws.
                batRenderer = new class_879(new class_5617.class_5618(dispatcher, class_310.method_1551().method_1480(), class_310.method_1551().method_1541(), dispatcher.method_43336(), class_310.method_1551().method_1478(), class_310.method_1551().method_31974(), class_310.method_1551().field_1772));
            }

            // Sync position and rotation
            dummyBat.method_5719(player);
            // Body, head, pitch and age fields are copied pairwise from the player, so the bat
            // renderer's tickDelta interpolation follows the player's motion.
            dummyBat.field_6283 = player.field_6283;
            dummyBat.field_6241 = player.field_6241;
            dummyBat.field_5982 = player.field_5982;
            dummyBat.field_6004 = player.field_6004;
            dummyBat.field_6220 = player.field_6220;
            dummyBat.field_6259 = player.field_6259;
            dummyBat.field_6012 = player.field_6012;

            // Render at default scale, one block above the player
            matrixStack.method_22903();
            // The push and pop around this line keep the one-block translation from leaking into
            // later draws that share matrixStack.
            matrixStack.method_22904(0.0, 1.0, 0.0);
            batRenderer.method_4054(dummyBat, yaw, tickDelta, matrixStack, vertexConsumerProvider, light);
            matrixStack.method_22909();
        }
    }
}

/*
 * Replaces the elytra layer for entities wearing ModItems.REINFORCED_ELYTRA in the chest slot, and
 * hides the layer entirely for players in WeaponTuState.SHADOW_ACTIVE or BLADE_SHADOW_ACTIVE. Both
 * paths cancel the vanilla render at its head, while any other chest item falls through to
 * vanilla. The custom path reuses the shadowed elytra model field_4852 and picks a texture from a
 * client player's skin textures before drawing.
 */
package net.dallavio.weapontu.mixin;

import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_563;
import net.minecraft.class_583;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_918;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_979.class)
public abstract class ElytraFeatureRendererMixin<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {

    @Shadow @Final private class_563<T> field_4852;

    /**
     * Fallback texture for entities that are not client players and for players with neither
     * texture checked below.
     */
    private static final class_2960 REINFORCED_SKIN = class_2960.method_60656("textures/entity/elytra.png");

    public ElytraFeatureRendererMixin(class_3883<T, M> context) {
        super(context);
    }

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void renderCustomElytra(class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, T livingEntity, float limbSwing, float limbSwingAmount, float tickDelta, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        // The shadow check comes before the chest lookup, so shadowed players show no elytra of
        // any kind.
        if (livingEntity instanceof class_1657 player) {
            UUID uid = player.method_5667();
            if (WeaponTuState.SHADOW_ACTIVE.contains(uid) || WeaponTuState.BLADE_SHADOW_ACTIVE.contains(uid)) {
                ci.cancel();
                return;
            }
        }

        class_1799 itemStack = livingEntity.method_6118(class_1304.field_6174);
        if (itemStack.method_31574(ModItems.REINFORCED_ELYTRA)) {
            class_2960 identifier;
            // Texture priority: the skin's comp_1628 texture first, then comp_1627 only when the
            // player has model part class_1664.field_7559 enabled, then REINFORCED_SKIN.
            if ((Object)livingEntity instanceof class_742 clientPlayer) {
                class_8685 skinTextures = clientPlayer.method_52814();
                if (skinTextures.comp_1628() != null) {
                    identifier = skinTextures.comp_1628();
                } else if (skinTextures.comp_1627() != null && clientPlayer.method_7348(class_1664.field_7559)) {
                    identifier = skinTextures.comp_1627();
                } else {
                    identifier = REINFORCED_SKIN;
                }
            } else {
                identifier = REINFORCED_SKIN;
            }

            // The push and pop pair keeps the 0.125 depth offset from leaking into later layers.
            // Copying state and setting angles poses the model from this frame's limb and head
            // values before it is drawn.
            matrixStack.method_22903();
            matrixStack.method_46416(0.0f, 0.0f, 0.125f);
            this.method_17165().method_17081(this.field_4852);
            this.field_4852.method_17079(livingEntity, limbSwing, limbSwingAmount, animationProgress, headYaw, headPitch);
            // The glint flag comes from the stack, so an enchanted reinforced elytra still renders
            // with glint.
            class_4588 vertexConsumer = class_918.method_27952(vertexConsumerProvider, class_1921.method_25448(identifier), itemStack.method_7958());
            this.field_4852.method_60879(matrixStack, vertexConsumer, light, class_4608.field_21444);
            matrixStack.method_22909();
            // Cancelling after drawing stops vanilla from drawing a second elytra over this one.
            ci.cancel();
        }
    }
}

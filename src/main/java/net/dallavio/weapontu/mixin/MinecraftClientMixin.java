/*
 * Client-only hook on doAttack that sends an empty WeaponLeftClickPayload when the local player
 * holds one of the mod's left-click weapons. Because the payload carries no data, the receiving
 * side has to work out the weapon from the player's held items. The hook never cancels, so the
 * vanilla attack still runs afterwards.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.network.WeaponLeftClickPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sends a left-click packet to the server whenever the player attacks while holding one of the
 * weapons that use a left-click action.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftClientMixin {

    /**
     * require = 0 lets the mixin apply even if doAttack cannot be matched, in which case no packet
     * is ever sent.
     */
    @Inject(method = "doAttack", at = @At("HEAD"), require = 0)
    private void weapontu$onDoAttack(CallbackInfoReturnable<Boolean> cir) {
        class_310 client = (class_310) (Object) this;
        class_746 player = client.field_1724;
        // With no local player there are no held items to check, so nothing is sent.
        if (player == null) return;

        if (isRelevantWeapon(player)) {
            ClientPlayNetworking.send(new WeaponLeftClickPayload());
        }
    }

    /**
     * Most weapons count in either hand, method_6047 or method_6079. MAGMA_CANNON and
     * GUARDIAN_CANNON are checked only through method_6047.
     */
    private static boolean isRelevantWeapon(class_746 player) {
        return player.method_6047().method_31574(ModItems.ARMADILLO_DETONATOR)
            || player.method_6079().method_31574(ModItems.ARMADILLO_DETONATOR)
            || player.method_6047().method_31574(ModItems.SHRINK_RAY)
            || player.method_6079().method_31574(ModItems.SHRINK_RAY)
            || player.method_6047().method_31574(ModItems.ENDER_BOW)
            || player.method_6079().method_31574(ModItems.ENDER_BOW)
            || player.method_6047().method_31574(ModItems.VOID_STAFF)
            || player.method_6079().method_31574(ModItems.VOID_STAFF)
            || player.method_6047().method_31574(ModItems.EVOKER_WAND)
            || player.method_6079().method_31574(ModItems.EVOKER_WAND)
            || player.method_6047().method_31574(ModItems.EAGLE_BOW)
            || player.method_6079().method_31574(ModItems.EAGLE_BOW)
            || player.method_6047().method_31574(ModItems.ARACHNE_SCEPTRE)
            || player.method_6079().method_31574(ModItems.ARACHNE_SCEPTRE)
            || player.method_6047().method_31574(ModItems.SAKURA_TESSEN)
            || player.method_6079().method_31574(ModItems.SAKURA_TESSEN)
            || player.method_6047().method_31574(ModItems.MAGMA_CANNON)
            || player.method_6047().method_31574(ModItems.GUARDIAN_CANNON);
    }
}

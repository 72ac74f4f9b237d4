/*
 * Replaces a client player's skin whenever ElderEyeClientState maps that player's UUID to another
 * UUID. The getSkinTextures head injection then returns the target's skin instead of running the
 * normal lookup. It tries three sources in order: the entry found through the client's method_1562
 * handler, then a different player entity in field_1687, then class_1068.method_4648 computed from
 * the target UUID alone. Because the last source needs only the UUID, a mapped player always ends
 * up with some skin.
 */
package net.dallavio.weapontu.mixin.client;

import java.util.UUID;

import net.dallavio.weapontu.client.ElderEyeClientState;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public class AbstractClientPlayerEntityMixin {

    @Inject(method = "getSkinTextures", at = @At("HEAD"), cancellable = true)
    private void weapontu$overridePossessedSkin(CallbackInfoReturnable<class_8685> cir) {
        class_742 player = (class_742) (Object) this;
        UUID targetSkinUuid = ElderEyeClientState.getSkin(player.method_5667());
        // With no mapping the injection returns without setting a value, so the original
        // getSkinTextures runs unchanged.
        if (targetSkinUuid == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            class_640 entry = client.method_1562().method_2871(targetSkinUuid);
            if (entry != null) {
                cir.setReturnValue(entry.method_52810());
                return;
            }
        }

        if (client.field_1687 != null) {
            class_1657 targetEntity = client.field_1687.method_18470(targetSkinUuid);
            // The targetPlayer != player check skips the entity when it is the very player being
            // overridden, so the skin never comes from that player itself.
            if (targetEntity instanceof class_742 targetPlayer && targetPlayer != player) {
                cir.setReturnValue(targetPlayer.method_52814());
                return;
            }
        }

        cir.setReturnValue(class_1068.method_4648(targetSkinUuid));
    }
}

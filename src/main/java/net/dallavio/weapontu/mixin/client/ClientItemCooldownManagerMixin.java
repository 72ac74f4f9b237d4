/*
 * Lets a prechargeable crossbow be used while its item is on cooldown, on the client only. At the
 * head of isCoolingDown it answers false when three things hold: WeaponTuState marks the queried
 * item as prechargeable, this cooldown manager belongs to the local player, and a matching stack
 * in the main or off hand is not charged according to class_1764.method_7781. Every other case
 * falls through to the real cooldown check.
 */
package net.dallavio.weapontu.mixin.client;

import net.dallavio.weapontu.WeaponTuState;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1796.class)
public class ClientItemCooldownManagerMixin {

    @Inject(method = "isCoolingDown", at = @At("HEAD"), cancellable = true)
    private void weapontu$allowClientPrecharge(class_1792 item, CallbackInfoReturnable<Boolean> cir) {
        if (!WeaponTuState.isPrechargeableCrossbowItem(item)) {
            return;
        }

        class_310 client = class_310.method_1551();
        // The identity comparison means any cooldown manager other than the local player's keeps
        // its normal behaviour.
        if (client == null || client.field_1724 == null || (Object) this != client.field_1724.method_7357()) {
            return;
        }

        class_746 player = client.field_1724;
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();

        if (main != null && main.method_31574(item) && !class_1764.method_7781(main)) {
            cir.setReturnValue(false);
            return;
        }

        // The main hand is checked first, and either hand alone is enough to report no cooldown.
        if (off != null && off.method_31574(item) && !class_1764.method_7781(off)) {
            cir.setReturnValue(false);
        }
    }
}

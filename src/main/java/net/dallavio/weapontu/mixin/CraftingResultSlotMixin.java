/*
 * Hooks the start of the crafting result slot's onTakeItem and passes the player, as a class_3222,
 * and the taken stack to CraftEventHandler.tryAllowCraft before the slot's own handling runs.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.CraftEventHandler;
import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1734.class)
public class CraftingResultSlotMixin {

    @Inject(method = "onTakeItem", at = @At("HEAD"))
    private void onTakeItem(class_1657 player, class_1799 stack, CallbackInfo ci) {
        // Both conditions must hold: the world's field_9236 flag must be false and the player must
        // be a class_3222, the type the handler takes.
        if (!player.method_37908().field_9236 && player instanceof class_3222 sp) {
            CraftEventHandler.tryAllowCraft(sp, stack);
        }
    }
}

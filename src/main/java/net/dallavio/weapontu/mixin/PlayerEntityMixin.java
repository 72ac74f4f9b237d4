/*
 * Guards item drops for players and adds a head drop after the inventory is dropped. Before a
 * stack leaves, the drop is cancelled by returning null for soulbound, isFakeSickle and
 * isFakeChakram stacks. On the server, soulbound stacks are passed back through
 * WeaponTuState.safeInsertOrDisplaceForSoulbound, and a caster possessing through the Elder Eye
 * cannot drop anything that fits back into the inventory. While WeaponTuState.DISPLACING_SOULBOUND
 * is set, drops pass through
 * unchanged.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4174;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public class PlayerEntityMixin {

    @Inject(method = "dropItem(Lnet/minecraft/item/ItemStack;ZZ)Lnet/minecraft/entity/ItemEntity;", at = @At("HEAD"), cancellable = true)
    private void onDropItem(class_1799 stack, boolean throwRandomly, boolean retainOwnership, CallbackInfoReturnable<class_1542> cir) {
        if (WeaponTuState.DISPLACING_SOULBOUND.get()) {
            // Returning without a value lets the vanilla drop run, so every check below is
            // skipped.
            return;
        }
        class_1657 player = (class_1657) (Object) this;

        // On the client, stop protected items from being dropped
        if (player.method_37908().method_8608()) {
            if (WeaponTuState.isSoulbound(stack)
                    || WitherSicklesHandler.isFakeSickle(stack)
                    || FreezingChakramHandler.isFakeChakram(stack)) {
                cir.setReturnValue(null);
            }
            // On the client, only the three protected kinds are blocked; possession and
            // reinsertion are handled by the server branch.
            return;
        }

        // Elder Eye possession: put the item back, re-sync the player inventory to undo any
        // client-side prediction, then cancel the drop so the item never leaves if it all fits.
        if (ElderEyeOfPossessionHandler.isCasterPossessing(player.method_5667())) {
            // A copy is inserted; whatever does not fit stays in the copy.
            class_1799 remainder = stack.method_7972();
            player.method_31548().method_7394(remainder);
            player.field_7498.method_7623();
            if (player instanceof class_3222 sp) {
                sp.field_7512.method_7623();
            }
            player.method_7353(class_2561.method_43471("message.weapontu.elder_eye.cannot_drop_item"), true);
            if (!remainder.method_7960()) {
                // The part that does not fit is left to the vanilla drop so it is not lost.
                stack.method_7939(remainder.method_7947());
                return;
            }
            cir.setReturnValue(null);
            return;
        }

        if (WeaponTuState.isSoulbound(stack)) {
            WeaponTuState.safeInsertOrDisplaceForSoulbound(player, stack);
            // The soulbound stack is reinserted or displaced instead of dropped, and null cancels
            // the vanilla drop.
            cir.setReturnValue(null);
        } else if (WitherSicklesHandler.isFakeSickle(stack) || FreezingChakramHandler.isFakeChakram(stack)) {
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "dropInventory", at = @At("TAIL"))
    private void onDropInventory(CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        // Only the server builds the head, so one head is dropped per call instead of one on each
        // side.
        if (!player.method_37908().method_8608()) {
            // The stack is stamped with a component holding the player's profile and a food
            // component. That food component's builder takes 6, 0.5f and two effects, each at
            // chance 1.0f: one lasting 200 ticks at amplifier 0 and one lasting 60 ticks at
            // amplifier 2. The stack also gets the value 1 and the name "<player name> Head".
            class_1799 head = new class_1799(class_1802.field_8575);
            head.method_57379(class_9334.field_49617, new class_9296(player.method_7334()));
            class_4174 foodComponent = new class_4174.class_4175()
                    .method_19238(6)
                    .method_19237(0.5f)
                    .method_19240()
                    .method_19239(new class_1293(class_1294.field_5904, 200, 0), 1.0f)
                    .method_19239(new class_1293(class_1294.field_5924, 60, 2), 1.0f)
                    .method_19242();
            head.method_57379(class_9334.field_50075, foodComponent);
            head.method_57379(class_9334.field_50071, 1);
            head.method_57379(class_9334.field_49631, class_2561.method_43470(player.method_5477().getString() + " Head").method_27692(class_124.field_1054));
            player.method_7329(head, true, false);
        }
    }
}

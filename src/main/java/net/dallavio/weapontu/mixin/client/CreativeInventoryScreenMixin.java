/*
 * Keeps soulbound and fake sickle or chakram stacks from leaving the player's inventory through
 * the creative screen. onMouseClick is cancelled at its head in five cases: throws, clicks with
 * slot id -999, placing into field_2889 or into a slot of a non-player inventory, hotbar or
 * offhand swaps on such slots, and quick moves on field_2889 while any such item is held. When the
 * screen is removed with such a stack still on the cursor, onCreativeScreenRemoved puts the stack
 * back into the inventory and reports it through method_2909. isSoulboundOrFake is the single test
 * that every branch shares.
 */
package net.dallavio.weapontu.mixin.client;

import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_481.class)
public abstract class CreativeInventoryScreenMixin {

    @Shadow
    private class_1735 field_2889;

    /**
     * Returns false for null or empty stacks, so empty slots and an empty cursor never block a
     * click.
     */
    private static boolean isSoulboundOrFake(class_1799 stack) {
        return stack != null && !stack.method_7960() && 
               (WeaponTuState.isSoulbound(stack) 
               || WitherSicklesHandler.isFakeSickle(stack) 
               || FreezingChakramHandler.isFakeChakram(stack));
    }

    // Prevent picking these from creative or screen slots on the client
    @Inject(method = "onMouseClick", at = @At("HEAD"), cancellable = true)
    private void onCreativeMouseClick(class_1735 slot, int slotId, int button, class_1713 actionType, CallbackInfo ci) {
        class_481 screen = (class_481) (Object) this;
        // The cursor stack is read up front because several of the checks below test it, whichever
        // slot was clicked.
        class_1799 cursorStack = ((class_481.class_483) (Object) screen.method_17577()).method_34255();
        
        // Prevent throwing a fake/soulbound stack from the slot or the cursor
        if (actionType == class_1713.field_7795) {
            if (slot != null && slot.method_7681()) {
                if (isSoulboundOrFake(slot.method_7677())) {
                    ci.cancel();
                    return;
                }
            }
            
            if (isSoulboundOrFake(cursorStack)) {
                ci.cancel();
                return;
            }
        }
        
        // Prevent dropping the fake item into the world
        if (slotId == -999 && isSoulboundOrFake(cursorStack)) {
            ci.cancel();
            return;
        }
        
        // Prevent placing it into the special screen slot or outside the player's inventory
        class_310 mc = class_310.method_1551();
        if (slot != null) {
            // A slot counts as foreign when it is field_2889 or its inventory differs from the
            // local player's. If mc or its player is null, the ownership test is skipped and only
            // the field_2889 comparison applies.
            if (slot == this.field_2889 || (mc != null && mc.field_1724 != null && slot.field_7871 != mc.field_1724.method_31548())) {
                if (isSoulboundOrFake(cursorStack)) {
                    ci.cancel();
                    return;
                }
                
                // Prevent swapping it out with a hotbar or offhand slot
                if (actionType == class_1713.field_7791 && mc != null && mc.field_1724 != null) {
                    if (button >= 0 && button < 9) {
                        class_1799 slotStack = mc.field_1724.method_31548().method_5438(button);
                        if (isSoulboundOrFake(slotStack)) {
                            ci.cancel();
                            return;
                        }
                    } else if (button == 40 && isSoulboundOrFake(mc.field_1724.method_6079())) {
                        ci.cancel();
                        return;
                    }
                }
            }
        }
        
        // Prevent Quick Move (Shift-click) on the special slot while the inventory holds such items
        if (slot != null && slot == this.field_2889 && actionType == class_1713.field_7794) {
            if (mc != null && mc.field_1724 != null) {
                // Scans every index below method_5439 and cancels at the first guarded stack, so a
                // single such item anywhere blocks the quick move.
                for (int i = 0; i < mc.field_1724.method_31548().method_5439(); ++i) {
                    class_1799 stack = mc.field_1724.method_31548().method_5438(i);
                    if (isSoulboundOrFake(stack)) {
                        ci.cancel();
                        return;
                    }
                }
            }
        }
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void onCreativeScreenRemoved(CallbackInfo ci) {
        class_481 screen = (class_481) (Object) this;
        class_1799 cursorStack = ((class_481.class_483) (Object) screen.method_17577()).method_34255();
        
        if (isSoulboundOrFake(cursorStack)) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null && mc.field_1761 != null) {
                // Return the cursor stack to player's inventory if they close the Creative Screen without dropping it
                class_1799 toRestore = cursorStack.method_7972();
                
                ((class_481.class_483) (Object) screen.method_17577()).method_34254(class_1799.field_8037);
                
                // method_7376 gives either a slot index or a negative value; a negative value
                // sends the code to the fallback loop below.
                int emptySlot = mc.field_1724.method_31548().method_7376();
                if (emptySlot >= 0) {
                    mc.field_1724.method_31548().method_5447(emptySlot, toRestore);
                    // Inventory indices 0 to 8 are sent as 36 to 44 and all other indices
                    // unchanged. For example, index 3 becomes packet slot 39 and index 20 stays
                    // 20.
                    int packetSlot = emptySlot < 9 ? emptySlot + 36 : emptySlot;
                    mc.field_1761.method_2909(toRestore, packetSlot);
                } else {
                    // With no free index, the restored stack takes the first of indices 0 to
                    // 35 that holds a non-guarded stack, and that stack is dropped. If all 36
                    // indices hold guarded stacks, nothing is placed and the cursor stays cleared.
                    for (int i = 0; i < 36; ++i) {
                        if (!isSoulboundOrFake(mc.field_1724.method_31548().method_5438(i))) {
                            class_1799 displaced = mc.field_1724.method_31548().method_5438(i);
                            mc.field_1724.method_31548().method_5447(i, toRestore);
                            int packetSlot = i < 9 ? i + 36 : i;
                            mc.field_1761.method_2909(toRestore, packetSlot);
                            mc.field_1761.method_2915(displaced);
                            break; 
                        }
                    }
                }
            }
        }
    }
}

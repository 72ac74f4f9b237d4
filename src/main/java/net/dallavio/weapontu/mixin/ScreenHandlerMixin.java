/*
 * Filters inventory clicks in any screen handler before vanilla processes them. Each rejected
 * click is cancelled, and for server players both the open handler and the player's own handler
 * resend their contents so the client's guessed result is undone. The rules guard isFakeSickle and
 * isFakeChakram stacks against every click. They stop soulbound stacks from being thrown or moved
 * into non-player slots unless the screen type is on the allowed list. While an Elder Eye caster
 * is possessing on the server, they block throws, clicks outside the window and moves of locked
 * armor slots. Checks run in order, and the first match wins.
 */
package net.dallavio.weapontu.mixin;

import java.util.function.Consumer;

import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1714;
import net.minecraft.class_1718;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3803;
import net.minecraft.class_4862;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
public class ScreenHandlerMixin {

    /**
     * Returns true for six handler types where soulbound items may be placed into slots that are
     * not the player's own.
     */
    private static boolean isAllowedSoulboundScreen(class_1703 handler) {
        return handler instanceof class_1723
            || (Object) handler instanceof class_1714
            || (Object) handler instanceof class_1706
            || (Object) handler instanceof class_1718
            || (Object) handler instanceof class_3803
            || (Object) handler instanceof class_4862;
    }

    @Inject(method = "onSlotClick", at = @At("HEAD"), cancellable = true)
    private void onSlotClick(int slotIndex, int button, class_1713 actionType, class_1657 player, CallbackInfo ci) {
        class_1703 handler = (class_1703) (Object) this;

        // Possession is only checked on the server. On the client isPossessing is always false, so
        // those rules never cancel a client click.
        boolean isPossessing = !player.method_37908().method_8608()
                && ElderEyeOfPossessionHandler.isCasterPossessing(player.method_5667());

        // Helper that cancels the click AND syncs inventory so client prediction is rolled back.
        Consumer<CallbackInfo> cancelAndSync = c -> {
            c.cancel();
            if (player instanceof class_3222 sp) {
                sp.field_7512.method_7623();
                sp.field_7498.method_7623();
            }
        };

        // Clicking outside slots (-999) — could throw cursor item
        if (slotIndex == -999) {
            if (isPossessing) {
                // Block all outside-slot interactions so caster cursor stays empty
                cancelAndSync.accept(ci);
                return;
            }
            // Outside the window, only action type field_7790 is examined. Other action types at
            // -999 fall through, and the range check below skips them because -999 is negative.
            if (actionType == class_1713.field_7790) {
                class_1799 cursorStack = handler.method_34255();
                if (WeaponTuState.isSoulbound(cursorStack)) {
                    cancelAndSync.accept(ci);
                    return;
                } else if (WitherSicklesHandler.isFakeSickle(cursorStack)
                        || FreezingChakramHandler.isFakeChakram(cursorStack)) {
                    // The cursor is cleared before cancelling, so the protected item disappears
                    // instead of staying in hand.
                    handler.method_34254(class_1799.field_8037);
                    cancelAndSync.accept(ci);
                    return;
                }
            }
        }

        // Negative indices other than -999, and indices past the slot list, are ignored here and
        // reach vanilla unchanged.
        if (slotIndex >= 0 && slotIndex < handler.field_7761.size()) {
            class_1735 slot = handler.field_7761.get(slotIndex);
            class_1799 stack = slot.method_7677();
            class_1799 cursorStack = handler.method_34255();

            if (isPossessing) {
                // ── Block throwing items out of slots ────────────────────────────
                if (actionType == class_1713.field_7795) {
                    cancelAndSync.accept(ci);
                    return;
                }
                // ── Block moving caster's own priority slots out ─────────────────
                if (slot.field_7871 == player.method_31548()) {
                    int invIndex = slot.method_34266();
                    boolean isMob = ElderEyeOfPossessionHandler
                            .isPossessingMob(player.method_5667());
                    if (isMob) {
                        // Mob possession: only lock the helmet slot (idx=39)
                        if (invIndex == 39) { cancelAndSync.accept(ci); return; }
                    } else {
                        // Player possession: lock armor (36-39)
                        if (invIndex >= 36 && invIndex <= 39) {
                            cancelAndSync.accept(ci);
                            return;
                        }
                    }
                }
            }

            // Fake items are rejected for every action type, whether or not the player is
            // possessing.
            if (WitherSicklesHandler.isFakeSickle(stack) || FreezingChakramHandler.isFakeChakram(stack)) {
                cancelAndSync.accept(ci);
                return;
            }

            if (actionType == class_1713.field_7795 && WeaponTuState.isSoulbound(stack)) {
                cancelAndSync.accept(ci);
                return;
            }
            // Example: clicking a container slot while holding a soulbound item on the cursor is
            // cancelled in a screen not on the allowed list, while the same click on a
            // player-inventory slot passes.
            if (WeaponTuState.isSoulbound(cursorStack) && slot.field_7871 != player.method_31548() && !isAllowedSoulboundScreen(handler)) {
                cancelAndSync.accept(ci);
                return;
            }
            // This action type is refused on soulbound stacks in the player's own inventory when
            // the screen is not allowed, so the stack stays where it is.
            if (actionType == class_1713.field_7794 && WeaponTuState.isSoulbound(stack) && slot.field_7871 == player.method_31548() && !isAllowedSoulboundScreen(handler)) {
                cancelAndSync.accept(ci);
                return;
            }

            // For field_7791, button names the other stack in the swap: 40 reads the offhand, and
            // 0 to 8 read that hotbar slot, so the item about to be swapped in is checked too.
            if (actionType == class_1713.field_7791) {
                if (button == 40) { // Offhand swap
                    class_1799 offhand = player.method_6079();
                    if (WitherSicklesHandler.isFakeSickle(offhand) || FreezingChakramHandler.isFakeChakram(offhand)) {
                        cancelAndSync.accept(ci);
                        return;
                    }
                    if (WeaponTuState.isSoulbound(offhand) && slot.field_7871 != player.method_31548() && !isAllowedSoulboundScreen(handler)) {
                        cancelAndSync.accept(ci);
                        return;
                    }
                } else if (button >= 0 && button < 9) { // Hotbar swap
                    class_1799 hotbarStack = player.method_31548().method_5438(button);
                    if (WitherSicklesHandler.isFakeSickle(hotbarStack) || FreezingChakramHandler.isFakeChakram(hotbarStack)) {
                        cancelAndSync.accept(ci);
                        return;
                    }
                    // A soulbound hotbar item may only be swapped into the player's own inventory
                    // slots unless the screen is on the allowed list.
                    if (WeaponTuState.isSoulbound(hotbarStack) && slot.field_7871 != player.method_31548() && !isAllowedSoulboundScreen(handler)) {
                        cancelAndSync.accept(ci);
                        return;
                    }
                }
            }
        }
    }
}

/*
 * Gives server players wearing Skeleton Leggings a one-in-three chance to get one arrow back
 * whenever a load takes ammunition. The head callback saves a copy of the projectile stack and its
 * count in thread-local slots. The return callback runs on the same thread for the same call: it
 * reads those slots, works out how many items left the stack, and on a hit gives back one item of
 * the saved type with a message, a sound and particles. Both callbacks rely on this order.
 */
package net.dallavio.weapontu.mixin;

import java.util.List;

import net.dallavio.weapontu.ModItems;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1811.class)
public abstract class RangedWeaponItemMixin {

    /** Carries the pre-load arrow stack across the two @Inject callbacks via ThreadLocal. */
    private static final ThreadLocal<class_1799> WEAPONTU$SAVED_PROJECTILE = new ThreadLocal<>();
    /** Carries the pre-load arrow count across the two @Inject callbacks via ThreadLocal. */
    private static final ThreadLocal<Integer> WEAPONTU$SAVED_COUNT = new ThreadLocal<>();

    /**
     * HEAD: snapshot the ammunition before the weapon consumes it.
     * If the shooter is a server player wearing Skeleton Leggings, record the stack and count.
     * Otherwise remove any stale ThreadLocal so leftovers from a previous call
     * never bleed into a new one.
     */
    @Inject(
        method = "load",
        at = @At("HEAD")
    )
    private static void weapontu$onLoadHead(class_1799 stack, class_1799 projectileStack,
                                            class_1309 shooter, CallbackInfoReturnable<List<class_1799>> cir) {
        if (shooter instanceof class_3222 player &&
                player.method_6118(class_1304.field_6172).method_31574(ModItems.SKELETON_LEGGINGS)) {
            // A copy is saved so the item type survives even if the load empties projectileStack,
            // and the count is kept separately for the comparison.
            WEAPONTU$SAVED_PROJECTILE.set(projectileStack.method_7972());
            WEAPONTU$SAVED_COUNT.set(projectileStack.method_7947());
        } else {
            // Clear any leftover values from a previous call to prevent ThreadLocal leaks
            WEAPONTU$SAVED_PROJECTILE.remove();
            WEAPONTU$SAVED_COUNT.remove();
        }
    }

    /**
     * RETURN: compare the ammunition stack after loading.
     * If any arrow was consumed, roll a 1-in-3 chance to refund one.
     * A finally-block ensures ThreadLocals are always cleared even if an
     * unchecked exception escapes the inner try.
     */
    @Inject(
        method = "load",
        at = @At("RETURN")
    )
    private static void weapontu$onLoadReturn(class_1799 stack, class_1799 projectileStack,
                                              class_1309 shooter, CallbackInfoReturnable<List<class_1799>> cir) {
        try {
            class_1799 saved = WEAPONTU$SAVED_PROJECTILE.get();
            Integer savedCount = WEAPONTU$SAVED_COUNT.get();
            // Missing values mean the head check did not match, so no refund is considered.
            if (saved == null || savedCount == null) return;

            if (!(shooter instanceof class_3222 player)) return;

            // Number of arrows taken from the stack by the load
            int consumed = savedCount - projectileStack.method_7947();
            // Example: 64 before and 63 after gives consumed = 1. A load that takes nothing gives
            // 0 and returns.
            if (consumed <= 0) return;

            // The random draw yields 0, 1 or 2, so the refund happens on about one load in three,
            // and it is always exactly one arrow, however many were consumed.
            if (player.method_59922().method_43048(3) == 0) {
                // Refund: give back one arrow of the original type
                class_1799 refund = saved.method_46651(1);
                if (!player.method_31548().method_7394(refund)) {
                    // If the inventory cannot take the arrow, it is dropped at the player instead
                    // of being lost.
                    player.method_7328(refund, false);
                }
                player.method_7353(class_2561.method_43471("message.weapontu.skeleton_leggings.arrow_refund"), true);
                player.method_17356(class_3417.field_15224, class_3419.field_15248, 0.6f, 1.8f);
                // Spawn a small particle burst at the player
                if (player.method_37908() instanceof class_3218 sw) {
                    // Particles are spawned only when the player's world is a server world; four
                    // particles appear half a block above the player's position.
                    sw.method_14199(class_2398.field_11211,
                            player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
                            4, 0.2, 0.2, 0.2, 0.05);
                }
            }
        } finally {
            // Always clear ThreadLocals, regardless of how the block exits
            WEAPONTU$SAVED_PROJECTILE.remove();
            WEAPONTU$SAVED_COUNT.remove();
        }
    }
}

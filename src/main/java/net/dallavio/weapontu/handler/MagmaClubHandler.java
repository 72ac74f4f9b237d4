/*
 * Adds Fire Aspect at level 2 to a Magma Club stack's enchantment component, keeping the
 * enchantments it already has.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.ModItems;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Magma Club handler: ensures Fire Aspect II is applied to Magma Clubs.
 */
public class MagmaClubHandler {

    /**
     * Apply Fire Aspect II enchantment to a Magma Club.
     * Safe to call multiple times on the same item.
     */
    public static void applyFireAspect(class_1799 stack, class_5455 registryManager) {
        // A null stack, any other item or a null registry manager returns with the stack
        // unchanged.
        if (stack == null || !stack.method_31574(ModItems.MAGMA_CLUB)) return;
        if (registryManager == null) return;

        try {
            // Get current enchantments
            class_9304 current = stack.method_57825(
                class_9334.field_49633, class_9304.field_49385
            );
            // The builder starts from the current component, so other enchantments carry over into
            // the written result.
            class_9304.class_9305 builder = new class_9304.class_9305(current);

            // Fire Aspect II level
            registryManager.method_46762(class_7924.field_41265).method_46746(class_1893.field_9124).ifPresent(entry ->
                builder.method_57550(entry, 2)
            );

            // The write is the last step, so any Throwable swallowed below leaves the stack as it
            // was.
            stack.method_57379(class_9334.field_49633, builder.method_57549());
        } catch (Throwable ignored) {}
    }
}

/*
 * Overrides the result of class_4051.test at its head with three vetoes. Each one forces false and
 * returns; if none applies, vanilla's test runs unchanged. The checks call BuddhistTempleHandler,
 * CompassionLotusItem, ShadowCloneHandler and an equipment lookup on every targeting test.
 * Targeting can only be narrowed here, never widened.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.handler.ShadowCloneHandler;
import net.dallavio.weapontu.item.CompassionLotusItem;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4051;
import net.minecraft.class_7260;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks targeting inside temples and sanctuaries, of players with an active shadow,
 * and of skeleton-leggings wearers by hostile mobs other than wardens.
 */
@Mixin(class_4051.class)
public class TargetPredicateMixin {

    /**
     * The zone check needs both entities to be non-null and only runs when the base entity's world
     * is a class_3218. The positions of both entities are tested, and either one standing inside a
     * zone is enough.
     */
    @Inject(method = "test", at = @At("HEAD"), cancellable = true)
    private void onTest(class_1309 baseEntity, class_1309 targetEntity,
                        CallbackInfoReturnable<Boolean> cir) {
        // ── Buddhist temple / sanctuary: nothing can target inside, or from inside ──
        if (baseEntity != null && targetEntity != null
                && baseEntity.method_37908() instanceof class_3218 sw
                && (BuddhistTempleHandler.isInsideTemple(sw, baseEntity.method_24515())
                 || BuddhistTempleHandler.isInsideTemple(sw, targetEntity.method_24515())
                 || CompassionLotusItem.isInsideSanctuary(sw, baseEntity.method_24515())
                 || CompassionLotusItem.isInsideSanctuary(sw, targetEntity.method_24515()))) {
            cir.setReturnValue(false);
            return;
        }

        // ── Shadow Clone: players with an active shadow cannot be targeted ──
        if (targetEntity instanceof class_3222 targetPlayer
                && ShadowCloneHandler.isShadowActive(targetPlayer)) {
            cir.setReturnValue(false);
            return;
        }

        // ── Skeleton leggings: hostile mobs, except wardens, cannot target the wearer ──
        if (targetEntity instanceof class_3222 wearer
                && wearer.method_6118(class_1304.field_6172)
                         .method_31574(ModItems.SKELETON_LEGGINGS)
                && baseEntity instanceof class_1588
                && !(baseEntity instanceof class_7260)) {
            // The leggings check reads slot field_6172 only on class_3222 targets, so a non-player
            // wearing the item can still be targeted.
            cir.setReturnValue(false);
            return;
        }
    }
}

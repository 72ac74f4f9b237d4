/*
 * Stops mobs from taking a target by cancelling setTarget at HEAD, which leaves their previous
 * target unchanged. This applies inside temples and sanctuaries, and to class_1588 mobs aimed at a
 * player wearing the skeleton leggings.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.item.CompassionLotusItem;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_7260;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public class MobEntityMixin {
    /**
     * A null target is never blocked, so clearing a target always works. The zone check runs only
     * on a class_3218 world and blocks when either the mob or the target stands in a temple or
     * sanctuary.
     */
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void weapontu$onSetTarget(class_1309 target, CallbackInfo ci) {
        if (target != null && (Object) this instanceof class_1308 mob && mob.method_37908() instanceof class_3218 sw && (BuddhistTempleHandler.isInsideTemple(sw, mob.method_24515()) || BuddhistTempleHandler.isInsideTemple(sw, target.method_24515()) || CompassionLotusItem.isInsideSanctuary(sw, mob.method_24515()) || CompassionLotusItem.isInsideSanctuary(sw, target.method_24515()))) {
            ci.cancel(); return;
        }
        // Applies only to class_1588 mobs that are not class_7260, and only when the item in the
        // player's class_1304.field_6172 slot is SKELETON_LEGGINGS.
        if (target instanceof class_1657 player && (Object) this instanceof class_1588 && !((Object) this instanceof class_7260) && player.method_6118(class_1304.field_6172).method_31574(ModItems.SKELETON_LEGGINGS)) ci.cancel();
    }
}

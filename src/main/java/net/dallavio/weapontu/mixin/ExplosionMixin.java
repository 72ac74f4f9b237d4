/*
 * Keeps explosions from breaking guarded blocks. Once the explosion has collected its block list,
 * positions accepted by BuddhistTempleHandler.isInsideTemple,
 * SculkweaversLanternHandler.isProtectedPos or DollyWardenHandler.isProtectedPos are removed from
 * that list in place. Entity damage is not changed.
 */
package net.dallavio.weapontu.mixin;

import java.util.List;

import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.handler.DollyWardenHandler;
import net.dallavio.weapontu.handler.SculkweaversLanternHandler;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1927.class)
public abstract class ExplosionMixin {
    @Shadow @Final private class_1937 field_9187;

    @Shadow public abstract List<class_2338> method_8346();

    /**
     * At RETURN the list is complete, and removeIf edits the same list the explosion later uses,
     * so filtered positions are left standing.
     */
    @Inject(method = "collectBlocksAndDamageEntities", at = @At("RETURN"))
    private void weapontu$protectBuddhistTempleFromExplosions(CallbackInfo ci) {
        // Only server worlds are filtered, because the temple check needs a class_3218.
        if (this.field_9187 instanceof class_3218 sw) {
            List<class_2338> blocks = this.method_8346();
            if (blocks != null && !blocks.isEmpty()) {
                blocks.removeIf(pos -> BuddhistTempleHandler.isInsideTemple(sw, pos) 
                    || SculkweaversLanternHandler.isProtectedPos(pos) 
                    || DollyWardenHandler.isProtectedPos(pos));
            }
        }
    }
}

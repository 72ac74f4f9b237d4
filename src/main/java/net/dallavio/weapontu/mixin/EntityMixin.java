/*
 * Adds several entity-wide hooks. Dropped stacks are auto-smelted when a player holding
 * ModItems.SMELTERS_PICKAXE in the main hand last damaged the dropper. Server ticks delete tagged
 * void-staff display entities that VoidStaffHandler no longer accepts. Freezing is disabled for
 * snow horses and their riders, and sprint particles are hidden for players in
 * WeaponTuState.SHADOW_ACTIVE. The hooks read shared state from the handlers and WeaponTuState and
 * keep none of their own.
 */
package net.dallavio.weapontu.mixin;

import java.util.Set;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.HornOfWinterHandler;
import net.dallavio.weapontu.handler.SmeltersPickaxeHandler;
import net.dallavio.weapontu.handler.VoidStaffHandler;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1498;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityMixin {

    /**
     * Rewrites the stack argument at HEAD, so every dropStack call from such a living entity drops
     * the smelted stack. Non-living entities, and entities without a player attacker, drop
     * unchanged.
     */
    @ModifyVariable(
        method = "dropStack(Lnet/minecraft/item/ItemStack;F)Lnet/minecraft/entity/ItemEntity;",
        at = @At("HEAD"),
        argsOnly = true
    )
    private class_1799 modifyDropStack(class_1799 stack) {
        if ((Object)this instanceof class_1309 living) {
            // The recent damage source can be null, for example for an entity that has not been
            // hurt lately, hence the null check before reading the attacker.
            class_1282 source = living.method_6081();
            if (source != null && source.method_5529() instanceof class_1657 player) {
                if (player.method_6047().method_31574(ModItems.SMELTERS_PICKAXE)) {
                    return SmeltersPickaxeHandler.autoSmelt(stack);
                }
            }
        }
        return stack;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void weapontu$onEntityTick(CallbackInfo ci) {
        // Server-only and limited to class_8113 entities, so tagged entities of other types are
        // never removed here.
        if (!((class_1297)(Object)this).method_37908().field_9236 && (class_1297)(Object)this instanceof class_8113) {
            Set<String> tags = ((class_1297)(Object)this).method_5752();
            if (tags.contains("void_staff_portal") || tags.contains("void_staff_beacon")) {
                // An entity carrying either tag whose UUID the handler rejects is discarded on its
                // next tick, which removes leftovers the handler does not track.
                if (!VoidStaffHandler.isValidPortalEntity(((class_1297)(Object)this).method_5667())) {
                    ((class_1297)(Object)this).method_31472();
                }
            }
        }
    }

    @Inject(method = "canFreeze", at = @At("HEAD"), cancellable = true)
    private void weapontu$onCanFreeze(CallbackInfoReturnable<Boolean> cir) {
        class_1297 self = (class_1297)(Object)this;
        // Covers both the horse itself and a player whose vehicle is a snow horse; in every other
        // case vanilla decides.
        if (self instanceof class_1498 horse && HornOfWinterHandler.isSnowHorse(horse)) {
            cir.setReturnValue(false);
        } else if (self instanceof class_1657 player) {
            if (player.method_5854() instanceof class_1498 horse && HornOfWinterHandler.isSnowHorse(horse)) {
                cir.setReturnValue(false);
            }
        }
    }

    @Inject(method = "shouldSpawnSprintingParticles", at = @At("HEAD"), cancellable = true)
    private void weapontu$onShouldSpawnSprintingParticles(CallbackInfoReturnable<Boolean> cir) {
        class_1297 self = (class_1297)(Object)this;
        if (self instanceof class_1657 player) {
            java.util.UUID uid = player.method_5667();
            // Only SHADOW_ACTIVE is checked here, unlike the elytra renderer, which also checks
            // BLADE_SHADOW_ACTIVE.
            if (WeaponTuState.SHADOW_ACTIVE.contains(uid)) {
                cir.setReturnValue(false);
            }
        }
    }
}

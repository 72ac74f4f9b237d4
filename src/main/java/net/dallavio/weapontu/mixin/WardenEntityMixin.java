/*
 * Adds two sets of rules to warden behaviour. Inside a temple or sanctuary, as decided by
 * BuddhistTempleHandler and CompassionLotusItem, targeting, anger, attack and suspect lookups are
 * all cancelled or emptied. For a tamed warden, its HypnosisHandler owner and its TeamHandler
 * allies are filtered out of the same paths, and mobTick scrubs them from brain memories every
 * tick. Most hooks check the zone first and tameness second. The getter hooks are split: HEAD
 * tests the warden's own position, and RETURN tests the entity that was chosen. Darkness pulses
 * from tamed wardens are replaced with a version that skips allies.
 */
package net.dallavio.weapontu.mixin;

import java.util.Optional;
import java.util.UUID;

import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.item.CompassionLotusItem;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3902;
import net.minecraft.class_4140;
import net.minecraft.class_7260;
import net.minecraft.class_7261;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps wardens passive inside temples and sanctuaries, and stops tamed wardens
 * from targeting or angering at their owner and allies.
 */
@Mixin(class_7260.class)
public abstract class WardenEntityMixin {

    /**
     * A warden counts as tamed if method_5752 holds the string "Hypnotized" or "TamedWarden", or
     * if HypnosisHandler lists its UUID as hypnotized. A null warden is never tamed.
     */
    private static boolean weapontu$isTamed(class_7260 warden) {
        return warden != null
            && (warden.method_5752().contains("Hypnotized") || warden.method_5752().contains("TamedWarden") || HypnosisHandler.isHypnotized(warden.method_5667()));
    }

    // Null and the warden itself count as owner/ally.
    private static boolean weapontu$isOwnerOrAlly(class_7260 self, class_1297 entity) {
        if (entity == null || entity == self) return true;
        // The owner is looked up by the warden's own UUID. A non-living entity that is not the
        // owner is never an ally, while living entities are left to TeamHandler.
        UUID ownerId = HypnosisHandler.getOwnerId(self.method_5667());
        if (ownerId != null && ownerId.equals(entity.method_5667())) return true;
        if (entity instanceof class_1309 living) {
            return TeamHandler.areAllies(self, living);
        }
        return false;
    }

    /**
     * The zone check runs first, then the tamed rules. A case that neither tamed branch decides
     * falls through to vanilla isValidTarget.
     */
    @Inject(method = "isValidTarget", at = @At("HEAD"), cancellable = true)
    private void weapontu$templeIsValidTarget(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        class_7260 warden = (class_7260)(Object)this;
        if (warden.method_37908() instanceof class_3218 sw) {
            if (BuddhistTempleHandler.isInsideTemple(sw, warden.method_24515())
                    || (entity != null && BuddhistTempleHandler.isInsideTemple(sw, entity.method_24515()))
                    || CompassionLotusItem.isInsideSanctuary(sw, warden.method_24515())
                    || (entity != null && CompassionLotusItem.isInsideSanctuary(sw, entity.method_24515()))) {
                cir.setReturnValue(false);
                return;
            }
        }
        // Only a null entity skips the tamed rules; the zone checks above guard their own null
        // cases.
        if (entity == null) return;
        boolean selfTamed   = weapontu$isTamed(warden);
        boolean targetTamedWarden = entity instanceof class_7260 targetW && weapontu$isTamed(targetW);
        if (selfTamed) {
            if (weapontu$isOwnerOrAlly(warden, entity) || entity == warden) {
                cir.setReturnValue(false);
                return;
            }
            // An entity that is living, with method_5805 true and method_5655 false, is accepted
            // outright and bypasses every vanilla check. Any other entity is left to vanilla.
            if (entity instanceof class_1309 living && living.method_5805() && !living.method_5655()) {
                cir.setReturnValue(true);
                return;
            }
        } else if (targetTamedWarden) {
            if (weapontu$isOwnerOrAlly(warden, entity) || entity == warden) {
                cir.setReturnValue(false);
                return;
            }
            if (entity instanceof class_1309 living && living.method_5805() && !living.method_5655()) {
                cir.setReturnValue(true);
                return;
            }
        }
    }

    /**
     * This single-argument overload gets no zone check, only the owner/ally veto for tamed
     * wardens; the three-argument overload below adds the zone check. Both descriptors are written
     * out because the method name is overloaded.
     */
    @Inject(method = "increaseAngerAt(Lnet/minecraft/entity/Entity;)V",
            at = @At("HEAD"), cancellable = true)
    private void weapontu$onIncreaseAngerAtSingle(class_1297 entity, CallbackInfo ci) {
        if (entity == null) return;
        class_7260 self = (class_7260)(Object)this;
        if (!weapontu$isTamed(self)) return;
        if (weapontu$isOwnerOrAlly(self, entity)) ci.cancel();
    }

    @Inject(method = "increaseAngerAt(Lnet/minecraft/entity/Entity;IZ)V",
            at = @At("HEAD"), cancellable = true)
    private void weapontu$templeIncreaseAngerAt(class_1297 entity, int amount, boolean listening, CallbackInfo ci) {
        class_7260 warden = (class_7260)(Object)this;
        if (warden.method_37908() instanceof class_3218 sw) {
            if (BuddhistTempleHandler.isInsideTemple(sw, warden.method_24515())
                    || (entity != null && BuddhistTempleHandler.isInsideTemple(sw, entity.method_24515()))
                    || CompassionLotusItem.isInsideSanctuary(sw, warden.method_24515())
                    || (entity != null && CompassionLotusItem.isInsideSanctuary(sw, entity.method_24515()))) {
                ci.cancel();
                return;
            }
        }
        if (entity != null && weapontu$isTamed(warden) && weapontu$isOwnerOrAlly(warden, entity)) {
            ci.cancel();
        }
    }

    /**
     * Uses the same order as the anger hook, zone first and then ally, applied to the proposed
     * attack target.
     */
    @Inject(method = "updateAttackTarget", at = @At("HEAD"), cancellable = true)
    private void weapontu$templeUpdateAttackTarget(class_1309 target, CallbackInfo ci) {
        class_7260 warden = (class_7260)(Object)this;
        if (warden.method_37908() instanceof class_3218 sw) {
            if (BuddhistTempleHandler.isInsideTemple(sw, warden.method_24515())
                    || (target != null && BuddhistTempleHandler.isInsideTemple(sw, target.method_24515()))
                    || CompassionLotusItem.isInsideSanctuary(sw, warden.method_24515())
                    || (target != null && CompassionLotusItem.isInsideSanctuary(sw, target.method_24515()))) {
                ci.cancel();
                return;
            }
        }
        if (target != null && weapontu$isTamed(warden) && weapontu$isOwnerOrAlly(warden, target)) {
            ci.cancel();
        }
    }

    /**
     * This HEAD hook only tests the warden's own position, and it returns null without running
     * vanilla. The RETURN hook below tests where the chosen target stands.
     */
    @Inject(method = "getTarget", at = @At("HEAD"), cancellable = true)
    private void weapontu$templeGetTarget(CallbackInfoReturnable<class_1309> cir) {
        class_7260 warden = (class_7260)(Object)this;
        if (warden.method_37908() instanceof class_3218 sw
                && (BuddhistTempleHandler.isInsideTemple(sw, warden.method_24515())
                    || CompassionLotusItem.isInsideSanctuary(sw, warden.method_24515()))) {
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "getTarget", at = @At("RETURN"), cancellable = true)
    private void weapontu$templeCheckTargetReturn(CallbackInfoReturnable<class_1309> cir) {
        class_1309 target = cir.getReturnValue();
        if (target == null) return;
        class_7260 warden = (class_7260)(Object)this;
        // The target's own world is used here, not the warden's. A target standing in a zone is
        // hidden from every warden, tamed or not.
        if (target.method_37908() instanceof class_3218 sw
                && (BuddhistTempleHandler.isInsideTemple(sw, target.method_24515())
                    || CompassionLotusItem.isInsideSanctuary(sw, target.method_24515()))) {
            cir.setReturnValue(null);
            return;
        }
        if (weapontu$isTamed(warden) && weapontu$isOwnerOrAlly(warden, target)) {
            cir.setReturnValue(null);
        }
    }

    /**
     * Mirrors the getTarget pair. HEAD empties the result when the warden stands in a zone. RETURN
     * empties it when the suspect stands in a zone or is the owner or an ally.
     */
    @Inject(method = "getPrimeSuspect", at = @At("HEAD"), cancellable = true)
    private void weapontu$templeGetPrimeSuspect(CallbackInfoReturnable<Optional<class_1309>> cir) {
        class_7260 warden = (class_7260)(Object)this;
        if (warden.method_37908() instanceof class_3218 sw
                && (BuddhistTempleHandler.isInsideTemple(sw, warden.method_24515())
                    || CompassionLotusItem.isInsideSanctuary(sw, warden.method_24515()))) {
            cir.setReturnValue(Optional.empty());
        }
    }

    @Inject(method = "getPrimeSuspect", at = @At("RETURN"), cancellable = true)
    private void weapontu$templeCheckPrimeSuspectReturn(CallbackInfoReturnable<Optional<class_1309>> cir) {
        Optional<class_1309> opt = cir.getReturnValue();
        // A null Optional from vanilla is passed through unchanged rather than replaced.
        if (opt == null || opt.isEmpty()) return;
        class_1309 target = opt.get();
        class_7260 warden = (class_7260)(Object)this;
        if (target.method_37908() instanceof class_3218 sw
                && (BuddhistTempleHandler.isInsideTemple(sw, target.method_24515())
                    || CompassionLotusItem.isInsideSanctuary(sw, target.method_24515()))) {
            cir.setReturnValue(Optional.empty());
            return;
        }
        if (weapontu$isTamed(warden) && weapontu$isOwnerOrAlly(warden, target)) {
            cir.setReturnValue(Optional.empty());
        }
    }

    /**
     * The zone vetoes report a failed attack without running vanilla tryAttack.
     */
    @Inject(method = "tryAttack", at = @At("HEAD"), cancellable = true)
    private void weapontu$templeTryAttack(class_1297 target, CallbackInfoReturnable<Boolean> cir) {
        class_7260 warden = (class_7260)(Object)this;
        if (warden.method_37908() instanceof class_3218 sw
                && (BuddhistTempleHandler.isInsideTemple(sw, warden.method_24515())
                    || (target != null && BuddhistTempleHandler.isInsideTemple(sw, target.method_24515()))
                    || CompassionLotusItem.isInsideSanctuary(sw, warden.method_24515())
                    || (target != null && CompassionLotusItem.isInsideSanctuary(sw, target.method_24515())))) {
            cir.setReturnValue(false);
            return;
        }
        // An attack on an owner or ally is refused and the warden's state is reset. Three brain
        // memories are cleared, method_42211 is called with the target, the current target is set
        // to null, and then false is returned.
        if (target != null && weapontu$isTamed(warden) && weapontu$isOwnerOrAlly(warden, target)) {
            warden.method_18868().method_18875(class_4140.field_22355);
            warden.method_18868().method_18875(class_4140.field_38108);
            warden.method_18868().method_18875(class_4140.field_22333);
            warden.method_42211(target);
            warden.method_5980((class_1309) null);
            cir.setReturnValue(false);
        }
    }

    /**
     * For tamed wardens the vanilla pulse is cancelled and replaced. Players passing
     * field_13974.method_14267() within range blocks of pos get field_38092 for 260 ticks at
     * amplifier 0, unless TeamHandler counts them as allies. Untamed wardens fall through to
     * vanilla.
     */
    @Inject(method = "addDarknessToClosePlayers", at = @At("HEAD"), cancellable = true)
    private static void weapontu$onAddDarknessToClosePlayers(class_3218 world, class_243 pos, class_1297 entity, int range, CallbackInfo ci) {
        if (entity instanceof class_7260 w && weapontu$isTamed(w)) {
            ci.cancel();
            class_1293 effect = new class_1293(class_1294.field_38092, 260, 0, false, false);
            // Distance is compared squared. With range 20, a player up to 400 squared, so 20
            // blocks, away qualifies. The int product range * range is computed before the cast.
            for (class_3222 player : world.method_18766(p -> p.field_13974.method_14267() && p.method_5707(pos) <= (double) (range * range))) {
                if (!TeamHandler.areAllies(w, player)) {
                    // Each player gets a new instance built from the template effect, so no effect
                    // instance is shared between players.
                    player.method_37222(new class_1293(effect), entity);
                }
            }
        }
    }

    /**
     * Runs before each tamed warden's vanilla mobTick. The memory field_38103 is set with a
     * 1200-tick expiry on every tick, so for a tamed warden it is renewed before it can lapse.
     */
    @Inject(method = "mobTick", at = @At("HEAD"))
    private void weapontu$onMobTick(CallbackInfo ci) {
        class_7260 self = (class_7260)(Object)this;
        if (!weapontu$isTamed(self)) return;

        var brain = self.method_18868();
        brain.method_24525(class_4140.field_38103, class_3902.field_17274, 1200L);

        // For each brain memory that names the owner or an ally, the memory is erased and
        // method_42211 is called with that entity. The attack and roar cases also clear
        // field_22333 and call class_7261.method_42228, and the attack case also drops the current
        // target.
        if (brain.method_18896(class_4140.field_22355)) {
            class_1309 atk = brain.method_46873(class_4140.field_22355).orElse(null);
            if (atk != null && weapontu$isOwnerOrAlly(self, atk)) {
                brain.method_18875(class_4140.field_22355);
                brain.method_18875(class_4140.field_22333);
                self.method_42211(atk);
                self.method_5980((class_1309) null);
                class_7261.method_42228(self);
            }
        }

        if (brain.method_18896(class_4140.field_38108)) {
            class_1309 roar = brain.method_46873(class_4140.field_38108).orElse(null);
            if (roar != null && weapontu$isOwnerOrAlly(self, roar)) {
                brain.method_18875(class_4140.field_38108);
                brain.method_18875(class_4140.field_22333);
                self.method_42211(roar);
                class_7261.method_42228(self);
            }
        }

        if (brain.method_18896(class_4140.field_30243)) {
            class_1309 nearest = brain.method_46873(class_4140.field_30243).orElse(null);
            if (nearest != null && weapontu$isOwnerOrAlly(self, nearest)) {
                brain.method_18875(class_4140.field_30243);
                self.method_42211(nearest);
            }
        }

        // A final pass over the current target, in case it is an ally that none of the memories
        // pointed to.
        if (self.method_5968() != null && weapontu$isOwnerOrAlly(self, self.method_5968())) {
            self.method_42211(self.method_5968());
            self.method_5980((class_1309) null);
        }
    }
}

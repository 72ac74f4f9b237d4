/*
 * Hooks the living-entity base class so the mod's weapons and allies can change drops, armor
 * handling, damage, healing, status effects, sight checks, knockback, ravager riding and
 * hypnotized warden ticking. Every hook runs at HEAD of its target method. Each one either cancels
 * the method, overrides its return value or rewrites an argument before the vanilla body runs.
 * Per-entity state lives in the handler classes and WeaponTuState, looked up by the value of
 * method_5667. Three @Inject callbacks and two @ModifyVariable hooks all target damage, so each
 * must tolerate the others having already changed the amount or cancelled the call.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.dallavio.weapontu.entity.SlasherHoundEntity;
import net.dallavio.weapontu.handler.ArachneHandler;
import net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler;
import net.dallavio.weapontu.handler.EvokerWandHandler;
import net.dallavio.weapontu.handler.ExcaliburHandler;
import net.dallavio.weapontu.handler.GuardianCannonHandler;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.dallavio.weapontu.handler.NecroHandler;
import net.dallavio.weapontu.handler.PhantomLongbowHandler;
import net.dallavio.weapontu.handler.RibbitReelHandler;
import net.dallavio.weapontu.handler.SculkweaversLanternHandler;
import net.dallavio.weapontu.handler.ShadowCloneHandler;
import net.dallavio.weapontu.handler.SoulGauntletHandler;
import net.dallavio.weapontu.handler.VampireHandler;
import net.dallavio.weapontu.handler.VoidStaffHandler;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1559;
import net.minecraft.class_1560;
import net.minecraft.class_1577;
import net.minecraft.class_1584;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1669;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3902;
import net.minecraft.class_4081;
import net.minecraft.class_4140;
import net.minecraft.class_5134;
import net.minecraft.class_7260;
import net.minecraft.class_8103;
import net.minecraft.class_8111;
import net.minecraft.class_9069;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class LivingEntityMixin {

    /**
     * Cancelling at HEAD skips the whole drop routine. An entity that any of these handlers tracks
     * as a minion, hypnotized mob, spider, phantom ally, void ally or sculkweaver minion therefore
     * drops nothing when it dies.
     */
    @Inject(method = "drop", at = @At("HEAD"), cancellable = true)
    private void weapontu$onDrop(class_3218 world, class_1282 damageSource, CallbackInfo ci) {
        // A mixin cannot use this as the target type directly, so the double cast through Object
        // is needed to call the entity's own methods.
        class_1309 self = (class_1309) (Object) this;
        if (NecroHandler.isNecroMinion(self) || SoulGauntletHandler.isSoulMinion(self) || HypnosisHandler.isHypnotized(self.method_5667()) || ArachneHandler.isArachneSpider(self.method_5667()) || PhantomLongbowHandler.isPhantomAlly(self.method_5667()) || VoidStaffHandler.isVoidAlly(self.method_5667()) || SculkweaversLanternHandler.isSculkweaverMinion(self.method_5667())) ci.cancel();
    }

    /**
     * Returning the incoming amount from the armor step leaves the damage unreduced. This happens
     * when the entity from method_5526 carries the armadillo_bomb or sonic_arrow tag in
     * method_5752. If both checks match, both set the same value.
     */
    @Inject(method = "applyArmorToDamage", at = @At("HEAD"), cancellable = true)
    private void weapontu$bypassArmorForCustomExplosions(class_1282 source, float amount, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Float> cir) {
        if (source.method_5526() instanceof class_9069 armadillo && armadillo.method_5752().contains("armadillo_bomb")) {
            cir.setReturnValue(amount);
        }
        if (source.method_5526() instanceof class_1665 arrow && arrow.method_5752().contains("sonic_arrow")) {
            cir.setReturnValue(amount);
        }
    }

    /**
     * Damage whose method_5529 entity is a cannon-ally guardian is split by source key. A
     * field_42360 hit returns false, so the target takes nothing. A field_42329 hit still goes
     * ahead and also triggers GuardianCannonHandler.onBeamHit.
     */
    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private void weapontu$onGuardianAllyDamage(class_1282 source, float amount, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        if (source.method_5529() instanceof class_1577 guardian && GuardianCannonHandler.isCannonAlly(guardian)) {
            if (source.method_49708(class_8111.field_42360)) {
                cir.setReturnValue(false);
                return;
            }
            if (source.method_49708(class_8111.field_42329)) {
                GuardianCannonHandler.onBeamHit(guardian);
            }
        }
    }

    /**
     * Runs on the same damage call and replaces any cannon-ally hit with a flat 8.0, whatever the
     * original amount. For example, an incoming 2.0 becomes 8.0.
     */
    @ModifyVariable(method = "damage", at = @At("HEAD"), argsOnly = true)
    private float weapontu$boostGuardianAllyDamage(float amount, class_1282 source) {
        if (source.method_5529() instanceof class_1577 guardian && GuardianCannonHandler.isCannonAlly(guardian)) {
            return 8.0f;
        }
        return amount;
    }

    /**
     * While the player's method_5667 value is registered as possessing a mob, every heal call is
     * cancelled, so no source can raise the player's health.
     */
    @Inject(method = "heal", at = @At("HEAD"), cancellable = true)
    private void weapontu$onHeal(float amount, CallbackInfo ci) {
        if ((Object) this instanceof class_3222 sp && ElderEyeOfPossessionHandler.isPossessingMob(sp.method_5667())) {
            ci.cancel();
        }
    }

    /**
     * Damage from a possessed attacker is refused before anything else runs. Otherwise, for a
     * server player, a melee hit notifies the possession handler. A hit that would be fatal while
     * the player is casting a possession becomes survival at 1 health.
     */
    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private void weapontu$onElderEyeDamage(class_1282 source, float amount, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        if (source.method_5529() != null && ElderEyeOfPossessionHandler.isPossessed(source.method_5529().method_5667())) {
            cir.setReturnValue(false);
            return;
        }
        if ((Object) this instanceof class_3222 sp) {
            if (weapontu$isMeleeDamage(source, sp)) {
                ElderEyeOfPossessionHandler.onMeleeAttacked(sp);
            }
            // Both conditions are needed because health may already be at or below zero. For
            // example, health 4 and amount 6 gives -2, which triggers the rescue.
            if (ElderEyeOfPossessionHandler.isCasterPossessing(sp.method_5667()) && (sp.method_6032() - amount <= 0f || sp.method_6032() <= 0f)) {
                // Health is set to 1 and method_6012 is called before the handler callback. The
                // false return then keeps the original damage from being applied.
                sp.method_6033(1f);
                sp.method_6012();
                ElderEyeOfPossessionHandler.onCasterFatalDamage(sp);
                cir.setReturnValue(false);
            }
        }
    }

    /**
     * A hit counts as melee only if every check passes. The attacker is a living entity. The
     * source has none of the five excluded class_8103 tags and none of the four excluded
     * class_8111 keys. It matches one of two keys or method_60489 is true. method_5858 between
     * attacker and player is at most 49.0.
     */
    @Unique
    private static boolean weapontu$isMeleeDamage(class_1282 source, class_3222 self) {
        if (source.method_5529() == null) return false;
        if (!(source.method_5529() instanceof class_1309 attacker)) return false;
        if (source.method_48789(class_8103.field_42247) || source.method_48789(class_8103.field_42249)
                || source.method_48789(class_8103.field_42246) || source.method_48789(class_8103.field_42250)
                || source.method_48789(class_8103.field_42242)) return false;
        if (source.method_49708(class_8111.field_42349) || source.method_49708(class_8111.field_42329)
                || source.method_49708(class_8111.field_42330) || source.method_49708(class_8111.field_42333)) return false;
        boolean isDirectMelee = source.method_49708(class_8111.field_42320) || source.method_49708(class_8111.field_42360)
                || source.method_60489();
        return isDirectMelee && attacker.method_5858(self) <= 49.0;
    }

    /**
     * Rewrites the amount in ordered steps, the first matching branch returning early. A player
     * attacker holding the reaper scythe during its WeaponTuState cooldown deals exactly 1.0. Hits
     * from a sculkweaver minion or hypnotized attacker on players, companions, the slasher boss or
     * hounds are then adjusted. Last, the possession damage reduction applies.
     */
    @ModifyVariable(method = "damage", at = @At("HEAD"), argsOnly = true)
    private float modifyDamageAmount(float amount, class_1282 source) {
        if (source.method_5529() instanceof class_3222 sp) {
            class_1799 main = sp.method_6047();
            if (main.method_31574(ModItems.REAPER_SCYTHE)) {
                long now = sp.method_5682().method_3780();
                if (WeaponTuState.isOnCooldown(sp.method_5667(), WeaponKind.REAPER_SCYTHE, now)) return 1.0f;
            }
        }
        if (((Object) this instanceof class_3222 || (Object) this instanceof CompanionEntity || (Object) this instanceof SlasherBossEntity || (Object) this instanceof SlasherHoundEntity) && source.method_5529() instanceof class_1309 attacker && (attacker.method_5752().contains("sculkweaver_minion") || HypnosisHandler.isHypnotized(attacker.method_5667()))) {
            class_1309 self = (class_1309) (Object) this;
            // A field_42333 source from such an attacker becomes a fixed 5.0, whatever the
            // original amount.
            if (source.method_49708(class_8111.field_42333)) return 5.0f;
            if (!source.method_49708(class_8111.field_42349) && !source.method_49708(class_8111.field_42329)) {
                // For a class_7260 attacker, an extra 3.0 is requested through method_5643 with a
                // source from method_48815, and the original call goes on at 3.0. For a class_1560
                // or class_1559 sculkweaver minion, the same extra 3.0 is requested and the
                // original is cut to 0.01.
                if (attacker instanceof class_7260) { self.method_5643(self.method_48923().method_48815(attacker, attacker), 3.0f); return 3.0f; }
                else if ((attacker instanceof class_1560 || attacker instanceof class_1559) && attacker.method_5752().contains("sculkweaver_minion")) { self.method_5643(self.method_48923().method_48815(attacker, attacker), 3.0f); return 0.01f; }
            }
        }
        // Reached only when no earlier branch returned. For example, an incoming 10.0 becomes 6.0.
        if ((Object) this instanceof class_3222 sp && ElderEyeOfPossessionHandler.hasActiveDamageReduction(sp)) amount *= 0.6f;
        return amount;
    }

    /**
     * A server player with an active shadow clone refuses any effect whose method_18792 value
     * equals class_4081.field_18272. Returning false reports that the effect was not added.
     */
    @Inject(method = "addStatusEffect(Lnet/minecraft/entity/effect/StatusEffectInstance;Lnet/minecraft/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void onAddStatusEffect(class_1293 effect, class_1297 source, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof class_3222 sp) {
            if (effect.method_5579().comp_349().method_18792() == class_4081.field_18272 && ShadowCloneHandler.isShadowActive(sp)) cir.setReturnValue(false);
        }
    }

    /**
     * Any entity checking sight of a player whose shadow clone is active gets false, so callers of
     * canSee treat that player as not visible.
     */
    @Inject(method = "canSee", at = @At("HEAD"), cancellable = true)
    private void onCanSee(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof class_3222 sp && ShadowCloneHandler.isShadowActive(sp)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Applies independent overrides in order, each cancelling and returning early. Fang damage
     * owned by a player is rerouted. Immune fall damage is absorbed. For players, the bat form,
     * evoker shield and Excalibur checks can each cancel the hit.
     */
    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private void onDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (source.method_5526() instanceof class_1669 fangs) {
            class_1309 owner = fangs.method_7470();
            // The owner resolves to a server player either directly or through
            // CompanionEntity.method_35057. Any other owner yields null, and the fangs hit
            // normally.
            class_3222 sp = owner instanceof class_3222 ownerPlayer ? ownerPlayer : owner instanceof CompanionEntity ce && ce.method_35057() instanceof class_3222 p ? p : null;
            // Sources without the field_42242 tag are cancelled and replaced by
            // WeaponTuState.damageWithNotify. The replacement uses a source from method_48829 with
            // the same amount and credits the player.
            if (sp != null && !source.method_48789(class_8103.field_42242)) { cir.setReturnValue(false); WeaponTuState.damageWithNotify((class_1309) (Object) this, ((class_1309) (Object) this).method_37908().method_48963().method_48829(), amount, sp); return; }
        }
        class_1309 entitySelf = (class_1309) (Object) this;
        // For a field_42345 source, an entity that RibbitReelHandler reports as immune gets
        // onLanded called and the damage cancelled.
        if (source.method_49708(class_8111.field_42345) && RibbitReelHandler.isImmuneToFall(entitySelf.method_5667())) {
            RibbitReelHandler.onLanded(entitySelf); cir.setReturnValue(false); return;
        }
        if ((Object) this instanceof class_3222 sp) {
            // In bat form, a hit that would bring health to zero or below instead reverts the
            // player to human and sets health to 1. For example, 3 health and 5 damage ends at 1
            // health.
            if (VampireHandler.BAT_STATE.contains(sp.method_5667()) && sp.method_6032() - amount <= 0f) { VampireHandler.revertHuman(sp, sp.method_5667()); sp.method_6033(1f); cir.setReturnValue(false); return; }
            // Only the presence of an entry in SHIELD_END_TIMES is checked here, not the stored
            // end time itself.
            if (EvokerWandHandler.SHIELD_END_TIMES.containsKey(sp.method_5667()) && (source.method_48789(class_8103.field_42247) || source.method_48789(class_8103.field_42249) || source.method_49708(class_8111.field_42333))) { cir.setReturnValue(false); return; }
            // onHit is called only for sources without the field_42242 tag, and a true result
            // cancels the damage.
            if (!source.method_48789(class_8103.field_42242) && ExcaliburHandler.onHit(sp)) { cir.setReturnValue(false); return; }
        }
    }

    /**
     * Knockback is cancelled while the player has a positive count in IMMUNITY_CHARGES. A missing
     * entry or a count of zero lets it through, and the count is only read here.
     */
    @Inject(method = "takeKnockback", at = @At("HEAD"), cancellable = true)
    private void weapontu$onTakeKnockback(double strength, double x, double z, CallbackInfo ci) { if ((Object) this instanceof class_3222 sp) { Integer charges = ExcaliburHandler.IMMUNITY_CHARGES.get(sp.method_5667()); if (charges != null && charges > 0) ci.cancel(); } }

    /**
     * For a ridden ravager, sets method_36456 to the rider's method_36454 and method_36457 to half
     * the rider's method_36455. It then copies that value into field_6283, field_6241 and
     * field_5982 so the three stay equal.
     */
    @Inject(method = "tickControlled", at = @At("HEAD"))
    private void weapontu$tickControlled(class_1657 controllingPlayer, class_243 movementInput, CallbackInfo ci) { if ((Object) this instanceof class_1584 ravager) { ravager.method_36456(controllingPlayer.method_36454()); ravager.method_36457(controllingPlayer.method_36455() * 0.5f); ravager.field_6283 = ravager.field_6241 = ravager.method_36454(); ravager.field_5982 = ravager.field_6241; } }

    /**
     * Builds the ravager's input vector from the rider. field_6212 is halved for x, and field_6250
     * is used for z but multiplied by 0.25 when it is zero or below. For example, -1.0 becomes
     * -0.25.
     */
    @Inject(method = "getControlledMovementInput", at = @At("HEAD"), cancellable = true)
    private void weapontu$getControlledMovementInput(class_1657 controllingPlayer, class_243 movementInput, CallbackInfoReturnable<class_243> cir) { if ((Object) this instanceof class_1584) { float f = controllingPlayer.field_6212 * 0.5f, g = controllingPlayer.field_6250; if (g <= 0.0f) g *= 0.25f; cir.setReturnValue(new class_243(f, 0.0D, g)); } }

    /**
     * Replaces the saddled speed with 80 percent of the ravager's class_5134.field_23719 attribute
     * value. For example, 0.3 gives 0.24.
     */
    @Inject(method = "getSaddledSpeed", at = @At("HEAD"), cancellable = true)
    private void weapontu$getSaddledSpeed(class_1657 controllingPlayer, CallbackInfoReturnable<Float> cir) { if ((Object) this instanceof class_1584 ravager) cir.setReturnValue((float) ravager.method_45325(class_5134.field_23719) * 0.8f); }

    /**
     * Only when the world's method_8608 is false, each tick a hypnotized warden gets memory
     * field_38103 set to field_17274 for 1200, and field_38109 is forgotten. This runs before the
     * vanilla tick body.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void weapontu$onTick(CallbackInfo ci) {
        if (!((class_1297) (Object) this).method_37908().method_8608()) {
            if ((Object) this instanceof class_7260 warden && HypnosisHandler.isHypnotized(warden.method_5667())) {
                warden.method_18868().method_24525(class_4140.field_38103, class_3902.field_17274, 1200L);
                warden.method_18868().method_18875(class_4140.field_38109);
            }
        }
    }
}

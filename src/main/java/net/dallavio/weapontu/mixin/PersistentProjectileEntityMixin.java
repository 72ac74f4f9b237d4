/*
 * Hooks the projectile base class so that arrows tagged by the mod's weapons act differently when
 * they hit something and while they fly, and so that no projectile can hit an ally of its owner.
 * The collision hook reads the arrow's command tags, runs the first matching branch, and cancels
 * the normal collision when the effect replaces the usual hit. Several branches remove their own
 * tag, so the effect fires once. The tick hook adds and removes tags, and the collision hook reads
 * them later. Shared effects go through the handler classes, TeamHandler, WeaponTuState and the
 * static SonicCrossbowItem.isSonicExploding flag.
 */
package net.dallavio.weapontu.mixin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.SonicCrossbowItem;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.handler.BeehiveBlasterHandler;
import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.handler.CorruptedCrossbowHandler;
import net.dallavio.weapontu.handler.CycloneCrossbowHandler;
import net.dallavio.weapontu.handler.DragonBreathCrossbowHandler;
import net.dallavio.weapontu.handler.EagleBowHandler;
import net.dallavio.weapontu.handler.EnderBowHandler;
import net.dallavio.weapontu.handler.IceCastleDomainHandler;
import net.dallavio.weapontu.handler.PhantomLongbowHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Targets class_1676, so the hooks reach every projectile, but most of the logic runs only after a
 * cast check for the class_1665 arrow type.
 */
@Mixin(class_1676.class)
public abstract class PersistentProjectileEntityMixin {
    /**
     * Runs before the vanilla hit check. It only forces false for allies, so in every other case
     * the vanilla result still decides.
     */
    @Inject(method = "canHit", at = @At("HEAD"), cancellable = true)
    private void weapontu$preventHittingAllies(class_1297 target_entity, CallbackInfoReturnable<Boolean> cir) {
        // The double cast through Object is the usual way for a mixin to reach its target
        // instance.
        class_1676 projectile = (class_1676) (Object) this;
        class_1297 owner = projectile.method_24921();
        // Both owner and target must be living, so a projectile with no owner, or one that hits a
        // non-living entity, is never filtered here.
        if (owner instanceof class_1309 livingOwner && target_entity instanceof class_1309 livingTarget) {
            if (TeamHandler.areAllies(livingOwner, livingTarget)) {
                cir.setReturnValue(false);
            }
        }
    }

    /**
     * Runs at the head of collision handling and may cancel it, so vanilla damage, sticking and
     * knockback never happen for branches that call ci.cancel().
     */
    @Inject(method = "onCollision", at = @At("HEAD"), cancellable = true)
    private void onProjectileCollision(class_239 hitResult, CallbackInfo ci) {
        // Projectiles that are not arrows fall through untouched.
        if ((Object) this instanceof class_1665 arrow) {
            if (arrow.method_24921() instanceof class_3222 p) {
                // Holding the detonator in either hand zeroes the arrow's base damage before
                // anything else runs, so every later effect sees a damage of 0.
                if (p.method_6047().method_31574(ModItems.ARMADILLO_DETONATOR) ||
                    p.method_6079().method_31574(ModItems.ARMADILLO_DETONATOR)) {
                    arrow.method_7438(0);
                }
            }
            // Dragon-breath arrows deal no direct damage and rely only on the impact effect
            // further down.
            if (arrow.method_5752().contains("dragon_breath_arrow")) {
                arrow.method_7438(0);
            }
            class_239.class_240 hitType = hitResult.method_17783();
            // A MISS result has no position to act on, so nothing below runs and vanilla handling
            // goes on.
            if (hitType == class_239.class_240.field_1333) return;
            if (hitResult instanceof class_3966 ehr) {
                // Hitting its own owner returns without cancelling, so vanilla collision still
                // runs and no tagged effect fires.
                if (ehr.method_17782() == arrow.method_24921()) return;
                // An ally hit cancels the whole collision, which also skips every tag effect
                // below.
                if (ehr.method_17782() instanceof class_1309 target && arrow.method_24921() instanceof class_1309 owner) {
                    if (TeamHandler.areAllies(owner, target)) {
                        ci.cancel();
                        return;
                    }
                }
            }
            // Hitting a block ends the valentine trail, because the tick hook only draws particles
            // while this tag is present.
            if (hitResult.method_17783() == class_239.class_240.field_1332) {
                arrow.method_5738("artemis_valentine_arrow");
            }
            // The tag is present only while the arrow flies, because the tick hook removes it on
            // landing. A hit on a living non-ally therefore applies slowness for 60 ticks at
            // amplifier 1.
            if (arrow.method_5752().contains("ice_domain_buffed") && hitResult instanceof class_3966 ehr) {
                if (ehr.method_17782() instanceof class_1309 target) {
                    class_1297 owner = arrow.method_24921();
                    boolean isAllyTarget = false;
                    // Player owners use the domain handler's teammate test, other living owners
                    // use the vanilla team check or TeamHandler by UUID, and an owner that is not
                    // living leaves isAllyTarget false.
                    if (owner instanceof class_3222 serverPlayer) {
                        isAllyTarget = IceCastleDomainHandler.isTeammateOrAlly(serverPlayer, target);
                    } else if (owner instanceof class_1309 livingOwner) {
                        isAllyTarget = target.method_5722(livingOwner) || TeamHandler.areAllies(livingOwner.method_5667(), target.method_5667());
                    }

                    if (!isAllyTarget) {
                        target.method_6092(new class_1293(class_1294.field_5909, 60, 1, false, false, true));
                        // Particles are spawned only on the server world, so they reach clients
                        // once and are not spawned twice.
                        if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 sw) {
                            sw.method_14199(
                                class_2398.field_28013,
                                target.method_23317(), target.method_23318() + target.method_17682() / 2.0F, target.method_23321(),
                                10, 0.2, 0.3, 0.2, 0.05
                            );
                        }
                    }
                }
            }
            // The horn-ice branch fully replaces the hit. It runs only on the server and ends by
            // discarding the arrow and cancelling.
            if (arrow.method_5752().contains("horn_ice_arrow") && !arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld) {
                // Removes tagged display entities within 5 blocks of the arrow, along with any
                // passengers riding it. The tick hook also clears passengers once the arrow lands
                // or is removed.
                serverWorld.method_8390(class_8113.class_8122.class, arrow.method_5829().method_1014(5.0), d -> d.method_5752().contains("horn_ice_display"))
                        .forEach(class_1297::method_31472);
                arrow.method_5685().forEach(class_1297::method_31472);
                class_243 hitPos = hitResult.method_17784();
                class_2338 hitBlockPos = class_2338.method_49638(hitPos);
                double speed = arrow.method_18798().method_1033();
                // Area damage scales with the arrow's speed and never drops below 1. A speed of
                // 3.0 gives 9.0, and a speed of 0.2 gives 1.0.
                float arrowDmg = (float) Math.max(1.0, speed * 3.0);

                class_1309 ownerLiving = arrow.method_24921() instanceof class_1309 le ? le : null;
                // The block box at the hit point grown by 2 on every side gives a 5×5×5 area
                // around the impact block.
                class_238 aoeBox = new class_238(hitBlockPos).method_1014(2.0);

                // Targets must be alive and must be neither the owner nor a teammate of the owner.
                // With no living owner, only the alive check applies.
                for (class_1309 target : serverWorld.method_8390(class_1309.class, aoeBox,
                        e -> e.method_5805() && e != ownerLiving && (ownerLiving == null || !e.method_5722(ownerLiving)))) {
                    // Each target gets 140 frozen ticks and slowness at amplifier 2 for 60 ticks
                    // before the damage, which is credited to a player owner when there is one.
                    target.method_32317(140);
                    target.method_6092(new class_1293(
                            class_1294.field_5909, 60, 2));
                    WeaponTuState.damageWithNotify(target,
                            serverWorld.method_48963().method_48831(),
                            arrowDmg,
                            ownerLiving instanceof class_3222 sp ? sp : null);
                }

                // Walks a 3×3 footprint around the hit block on the impact layer and the one
                // above, 18 positions in all.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        for (int dy = 0; dy <= 1; dy++) {
                            class_2338 bp = hitBlockPos.method_10069(dx, dy, dz);
                            class_2680 bs = serverWorld.method_8320(bp);
                            if (bs.method_26215()) continue;
                            // Air is skipped. Blocks with negative hardness (unbreakable ones),
                            // the two listed blocks, the replacement block itself, and any
                            // position inside a temple area are left unchanged.
                            if (bs.method_26204().method_36555() >= 0.0F &&
                                    bs.method_26204() != class_2246.field_9987 &&
                                    bs.method_26204() != class_2246.field_10540 &&
                                    bs.method_26204() != class_2246.field_10225 &&
                                    !BuddhistTempleHandler.isInsideTemple(serverWorld, bp)) {
                                // Converting to field_10225, which is also in the exclusion list,
                                // means a block already converted is never set again.
                                serverWorld.method_8501(bp, class_2246.field_10225.method_9564());
                            }
                        }
                    }
                }

                serverWorld.method_14199(
                        class_2398.field_28013,
                        hitPos.field_1352, hitPos.field_1351, hitPos.field_1350,
                        40, 1.2, 1.2, 1.2, 0.05);
                serverWorld.method_8396(null, hitBlockPos,
                        class_3417.field_15081, class_3419.field_15248, 1.0f, 0.5f);

                // The arrow is removed and the vanilla collision cancelled, so it never sticks or
                // deals normal damage.
                arrow.method_31472();
                ci.cancel();
                return;
            }

            // On the server the dragon-breath handler takes over the impact. It gets a null owner
            // when the shooter is not living, and the arrow is then discarded.
            if (arrow.method_5752().contains("dragon_breath_arrow") && !arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld) {
                class_243 hitPos = hitResult.method_17784();
                class_1309 ownerLiving = arrow.method_24921() instanceof class_1309 le ? le : null;
                DragonBreathCrossbowHandler.onArrowImpact(ownerLiving, hitPos, serverWorld);
                arrow.method_31472();
                ci.cancel();
                return;
            }

            // This check runs before all tag branches below, so a blocked arrow never triggers
            // ender, cyclone, sonic or similar effects on that collision.
            if (hitResult instanceof class_3966 entityHitResult) {
                class_1297 directHitEntity = entityHitResult.method_17782();
                if (directHitEntity instanceof class_1309 directHitLiving) {

                    // A blocking target sends the arrow back towards its shooter and takes ownership of it
                    if (directHitLiving.method_6039() && arrow.method_24921() instanceof class_1309 owner && owner != directHitLiving) {
                        // The direction is the unit vector from the arrow to the owner's eye
                        // position, so the arrow flies back at the shooter.
                        class_243 velocity = owner.method_33571().method_1020(arrow.method_19538()).method_1029();
                        // Speed 2.5 with zero divergence sends the deflected arrow straight along
                        // that vector.
                        arrow.method_7485(velocity.field_1352, velocity.field_1351, velocity.field_1350, 2.5f, 0f);
                        // Making the blocker the new owner means later ally checks and damage
                        // credit use the deflector.
                        arrow.method_7432(directHitLiving);

                        if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 sw) {
                            sw.method_8396(null, directHitLiving.method_24515(), class_3417.field_15150, class_3419.field_15248, 1.0f, 1.0f);
                            sw.method_8396(null, directHitLiving.method_24515(), class_3417.field_14663, class_3419.field_15248, 1.0f, 2.0f);
                        }

                        // Cancelling keeps the blocker from taking the hit, and the arrow stays
                        // alive on its new path.
                        ci.cancel();
                        return;
                    }

                    if (arrow.method_5752().contains("eagle_in_air_shot")) {
                        // Uses the higher of the hit point and the arrow's own Y, so the height
                        // EagleBowHandler sees is never understated.
                        double arrowY = Math.max(hitResult.method_17784().field_1351, arrow.method_23318());
                        float multiplier = EagleBowHandler.calculateDamageMultiplier(directHitLiving, arrowY);

                        if (multiplier > 1.0f) {
                            // Only multipliers above 1 change damage. Base damage 2.0 with
                            // multiplier 1.5 becomes 3.0.
                            arrow.method_7438(arrow.method_7448() * multiplier);

                            if (!directHitLiving.method_37908().method_8608() && directHitLiving.method_37908() instanceof class_3218) {
                                class_6880<class_3414> soundEntry =
                                        class_7923.field_41172.method_47983(class_3417.field_14833);

                                // The sound packet is sent directly to the shooter's connection,
                                // and to the victim's below, so only those two players hear it.
                                if (arrow.method_24921() instanceof class_3222 shooter) {
                                    shooter.field_13987.method_14364(new class_2767(
                                            soundEntry,
                                            class_3419.field_15250,
                                            shooter.method_23317(), shooter.method_23318(), shooter.method_23321(),
                                            1.5F, 1.5F, shooter.method_59922().method_43055()));
                                }

                                // The victim gets its own copy only when it is a player other than
                                // the shooter, so a self-hit never sends the sound twice.
                                if (directHitLiving instanceof class_3222 victim && victim != arrow.method_24921()) {
                                    victim.field_13987.method_14364(new class_2767(
                                            soundEntry,
                                            class_3419.field_15250,
                                            victim.method_23317(), victim.method_23318(), victim.method_23321(),
                                            1.5F, 1.5F, victim.method_59922().method_43055()));
                                }
                            }
                        }
                        // The tag is removed whether or not the bonus applied, so a later
                        // collision cannot scale damage again.
                        arrow.method_5738("eagle_in_air_shot");
                    }
                }
            }

            // Ender arrows skip the whole else-if chain below, so they never also run the
            // corrupted, cyclone, beehive or sonic effects.
            if (arrow.method_5752().contains("ender_bow_processed")) {
                if (hitResult instanceof class_3966 ehr && arrow.method_24921() instanceof class_3222 p) {
                    // When a player owner's teammate is hit, the collision is cancelled before any
                    // teleport or endermite effect.
                    if (ehr.method_17782() instanceof class_1309 living && living.method_5722(p)) {
                        ci.cancel();
                        return;
                    }
                }

                if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld) {
                    class_243 hitPos = hitResult.method_17784();
                    if (arrow.method_24921() instanceof class_1309 shooter) {
                        // The teleport tag picks the teleport impact, and without it the endermite
                        // impact runs. A shooter that is not living gets neither.
                        boolean isTeleport = arrow.method_5752().contains("ender_bow_teleport");
                        if (isTeleport) {
                            EnderBowHandler.handleTeleportImpact(shooter, serverWorld, hitPos);
                        } else {
                            EnderBowHandler.handleEndermiteImpact(shooter, serverWorld, hitPos);
                        }
                    }
                    // The tag is removed only on the server after handling, so the effect fires
                    // once and later collisions behave normally. The arrow is not cancelled here,
                    // so vanilla hit handling still follows.
                    arrow.method_5738("ender_bow_processed");
                }
            } else if (!arrow.method_5752().contains("phantom_longbow_processed")
                    && !arrow.method_5752().contains("artemis_bow_processed")
                    && !arrow.method_5752().contains("tempest_barrage_arrow")
                    && !arrow.method_5752().contains("eagle_bow_processed")
                    && !arrow.method_5752().contains("tempest_bow_processed")) {

                // This chain runs only for arrows carrying none of the five processed tags listed
                // above. Those arrows go to the final else instead.
                if (arrow.method_5752().contains("corrupted_arrow")) {
                    if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld) {
                        class_243 hitPos = hitResult.method_17784();
                        if (arrow.method_24921() instanceof class_1309 creator) {
                            CorruptedCrossbowHandler.onArrowImpact(creator, hitPos, serverWorld);
                        }
                        // Discard and cancel happen only on the server. On the client the
                        // collision goes on as normal.
                        arrow.method_31472();
                        ci.cancel();
                    }
                } else if (arrow.method_5752().contains("cyclone_arrow")) {
                    if (hitResult instanceof class_3966 entityHitResult) {
                        class_1297 target = entityHitResult.method_17782();
                        // Self-hits are detected by identity or by matching UUID and cancelled, so
                        // the cyclone never starts on its shooter.
                        if (target == arrow.method_24921() || (arrow.method_24921() != null && target.method_5667().equals(arrow.method_24921().method_5667()))) {
                            ci.cancel();
                            return;
                        }

                        if (arrow.method_24921() instanceof class_1309 shooter && target instanceof class_1309 livingTarget) {
                            // Allies by vanilla team or by TeamHandler UUID cancel the hit before
                            // the impact effect.
                            if (livingTarget.method_5722(shooter) || TeamHandler.areAllies(shooter.method_5667(), livingTarget.method_5667())) {
                                ci.cancel();
                                return;
                            }
                        }
                    }

                    if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld) {
                        class_243 hitPos = hitResult.method_17784();
                        // The handler gets the arrow itself and not its owner, unlike the
                        // corrupted and beehive branches.
                        CycloneCrossbowHandler.onArrowImpact(arrow, hitPos, serverWorld);
                        arrow.method_31472();
                        ci.cancel();
                    }
                } else if (arrow.method_5752().contains("beehive_blaster_arrow")) {
                    if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld) {
                        class_243 hitPos = hitResult.method_17784();
                        if (arrow.method_24921() instanceof class_1309 creator) {
                            BeehiveBlasterHandler.onImpact(creator, serverWorld, hitPos);
                        }
                        // Passengers are discarded before the arrow, so nothing is left riding a
                        // removed entity.
                        arrow.method_5685().forEach(class_1297::method_31472);
                        arrow.method_31472();
                        ci.cancel();
                    }
                } else if (arrow.method_5752().contains("sonic_arrow")) {
                    if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld) {
                        class_243 hitPos = hitResult.method_17784();

                        if (arrow.method_24921() instanceof class_1309 shooter) {

                            // The velocity snapshot covers a 16-block cube, wider than the 8-block
                            // damage cube below, so everything the explosion pushes is recorded.
                            class_238 safetyNet = new class_238(
                                hitPos.field_1352 - 8.0, hitPos.field_1351 - 8.0, hitPos.field_1350 - 8.0,
                                hitPos.field_1352 + 8.0, hitPos.field_1351 + 8.0, hitPos.field_1350 + 8.0);
                            List<class_1309> victims
                                = serverWorld.method_8390(class_1309.class, safetyNet, e -> e.method_5805());
                            // Velocities before the explosion are kept per entity, so the
                            // explosion's vertical push can be measured afterwards.
                            Map<class_1309, class_243> preVel = new HashMap<>();
                            for (class_1309 v : victims) preVel.put(v, v.method_18798());

                            // The flag stays set only for the duration of the explosion call, and
                            // the finally block clears it even if the call throws, so other code
                            // never sees it stuck on.
                            SonicCrossbowItem.isSonicExploding = true;
                            try {
                                serverWorld.method_8537(arrow, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, 4.0f, false, class_1937.class_7867.field_40890);
                            } finally {
                                SonicCrossbowItem.isSonicExploding = false;
                            }

                            // Cap the upward push the explosion gave to nearby entities
                            for (class_1309 v : victims) {
                                class_243 pre = preVel.get(v);
                                class_243 post = v.method_18798();
                                // A missing snapshot or a downward change is left alone. For
                                // example, pre Y 0.1 and post Y 0.9 add 0.8, so Y becomes 0.1 +
                                // 0.35 = 0.45 while X and Z keep the explosion's values.
                                if (pre != null && post.field_1351 > pre.field_1351) {
                                    double addedY = post.field_1351 - pre.field_1351;
                                    if (addedY > 0.35) {
                                        v.method_18800(post.field_1352, pre.field_1351 + 0.35, post.field_1350);
                                        // Marking velocity as changed makes the capped motion
                                        // reach the client.
                                        v.field_6037 = true;
                                    }
                                }
                            }

                            boolean isBreezy = arrow.method_5752().contains("breezy_sonic_arrow");
                            if (isBreezy) {
                                serverWorld.method_14199(class_2398.field_49140, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, 1, 0, 0, 0, 0);
                                serverWorld.method_14199(class_2398.field_47494, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, 25, 0.8, 0.8, 0.8, 0.15);
                                serverWorld.method_14199(class_2398.field_11204, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, 20, 0.6, 0.6, 0.6, 0.1);
                                serverWorld.method_60511(null, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, class_3417.field_49049, class_3419.field_15248, 2.5f, 1.0f);
                                serverWorld.method_43128(null, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, class_3417.field_15152.comp_349(), class_3419.field_15248, 1.5f, 1.2f);
                            } else {
                                serverWorld.method_14199(class_2398.field_38908, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, 15, 0.5, 0.5, 0.5, 0.1);
                                serverWorld.method_43128(null, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, class_3417.field_38830, class_3419.field_15248, 3.0f, 1.0f);
                            }

                            // Damage uses a separate 8-block cube centred on the hit point,
                            // separate from the explosion's own damage.
                            class_238 aabb = new class_238(hitPos.field_1352 - 4.0, hitPos.field_1351 - 4.0, hitPos.field_1350 - 4.0, hitPos.field_1352 + 4.0, hitPos.field_1351 + 4.0, hitPos.field_1350 + 4.0);
                            List<class_1309> nearbyEntities = serverWorld.method_8390(class_1309.class, aabb, e -> e.method_5805());

                            for (class_1309 target : nearbyEntities) {

                                // The shooter is never damaged by its own blast here.
                                if (target == shooter) continue;

                                // A companion shooter that has an owner skips its owner's allies,
                                // its owner, and any companion sharing that owner.
                                if (shooter instanceof CompanionEntity ally && ally.method_35057() != null) {
                                    if (TeamHandler.areAllies(ally.method_35057().method_5667(), target.method_5667()) ||
                                        target.method_5667().equals(ally.method_35057().method_5667()) ||
                                        (target instanceof CompanionEntity targetCompanion && ally.method_35057().equals(targetCompanion.method_35057()))) {
                                        continue;
                                    }
                                }

                                // Resetting the invulnerability timer lets this damage land even
                                // though the explosion may have just hurt the same entity.
                                target.field_6008 = 0;

                                // Damage is credited to the player, whether the player shot
                                // directly or owns the companion that shot. Otherwise it stays
                                // null.
                                class_3222 ownerPlayer = null;
                                if (shooter instanceof class_3222 sp) {
                                    ownerPlayer = sp;
                                } else if (shooter instanceof CompanionEntity ally && ally.method_35057() instanceof class_3222 sp) {
                                    ownerPlayer = sp;
                                }

                                class_238 box = target.method_5829();
                                // Each axis takes the gap from the hit point to the nearest face
                                // of the target box, or 0 when the point is inside on that axis,
                                // so dist is the distance to the closest point of the box.
                                double dx = Math.max(0, Math.max(box.field_1323 - hitPos.field_1352, hitPos.field_1352 - box.field_1320));
                                double dy = Math.max(0, Math.max(box.field_1322 - hitPos.field_1351, hitPos.field_1351 - box.field_1325));
                                double dz = Math.max(0, Math.max(box.field_1321 - hitPos.field_1350, hitPos.field_1350 - box.field_1324));
                                double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

                                // Fall-off grows linearly to a cap of 6.5 at 4 blocks. At dist 0
                                // damage is 7.0, at dist 2 it is 7.0 − 3.25 = 3.75, and at 4 or
                                // more it bottoms out at 0.5.
                                float fallOffFactor = (float) Math.min(6.5, (dist / 4.0) * 6.5);
                                float finalDamage = Math.max(0.5f, 7.0f - fallOffFactor);

                                WeaponTuState.damageWithNotify(target, serverWorld.method_48963().method_48819(arrow, shooter), finalDamage, ownerPlayer);
                            }
                        }
                        // Discard and cancel run on the server even when the shooter is not
                        // living, so the arrow never lands as a normal hit.
                        arrow.method_31472();
                        ci.cancel();
                    }
                }
            } else {
                // This branch handles arrows carrying any of the five processed tags, and hits on
                // teammates of a living owner are cancelled first.
                if (hitResult instanceof class_3966 ehr && ehr.method_17782() instanceof class_1309 target) {
                    if (arrow.method_24921() instanceof class_1309 p && target.method_5722(p)) {
                        ci.cancel();
                        return;
                    }

                    // Only the phantom tag has a server-side effect on a living hit. The other
                    // processed tags only get the teammate filter.
                    if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld && arrow.method_24921() instanceof class_1309 shooter) {
                        if (arrow.method_5752().contains("phantom_longbow_processed")) {
                            PhantomLongbowHandler.onArrowHitEntity(serverWorld, shooter, target);
                        }
                    }
                }
                // Removing the phantom tag on every collision, hit or miss, means the phantom
                // effect fires at most once per arrow.
                arrow.method_5738("phantom_longbow_processed");
            }
        }
    }

    /**
     * Runs after the vanilla tick, so position and velocity already reflect this tick's movement.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        if ((Object) this instanceof class_1665 arrow) {
            // Trail particles are spawned on the server each tick, and the breezy variant uses its
            // own set in place of the plain sonic one.
            if (arrow.method_5752().contains("sonic_arrow") && !arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 serverWorld) {
                if (arrow.method_5752().contains("breezy_sonic_arrow")) {
                    serverWorld.method_14199(class_2398.field_47494, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(), 2, 0.08, 0.08, 0.08, 0.02);
                    serverWorld.method_14199(class_2398.field_49139, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(), 1, 0, 0, 0, 0);
                    serverWorld.method_14199(class_2398.field_11227, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(), 1, 0, 0, 0, 0);
                } else {
                    serverWorld.method_14199(class_2398.field_38908, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(), 1, 0, 0, 0, 0);
                }
            }
            if (arrow.method_5752().contains("cyclone_arrow") && !arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 sw) {
                sw.method_14199(class_2398.field_11204, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(), 2, 0.05, 0.05, 0.05, 0.01);
                sw.method_14199(class_2398.field_47494, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(), 1, 0, 0, 0, 0.01);
            }

            if (arrow.method_5752().contains("artemis_valentine_arrow")) {
                // A landed arrow is one on the ground or with squared speed below 0.0025 (speed
                // under 0.05). At that point the trail tag is removed and particles stop for good.
                boolean landed = arrow.method_24828() || arrow.method_18798().method_1027() < 0.0025;
                if (landed) {
                    arrow.method_5738("artemis_valentine_arrow");
                } else if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 sw) {
                    sw.method_14199(class_2398.field_11201, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(),
                            1, 0.06, 0.06, 0.06, 0.0);
                    sw.method_14199(class_2398.field_43379, arrow.method_23317(), arrow.method_23318(), arrow.method_23321(),
                            1, 0.03, 0.03, 0.03, 0.01);
                }
            }

            if (arrow.method_5752().contains("horn_ice_arrow")) {
                boolean landed = arrow.method_24828() || arrow.method_18798().method_1027() < 0.0025;
                // Passengers are also cleared once the arrow is marked removed, so they are not
                // left behind when the collision hook has discarded it.
                if (landed || arrow.method_31481()) {
                    arrow.method_5685().forEach(class_1297::method_31472);
                }
            }

            // Checked every tick, so an arrow gains the buff tag while its shooter is buffed even
            // if it was fired before the buff began.
            if (!arrow.method_5752().contains("ice_domain_buffed") &&
                    IceCastleDomainHandler.isShooterBuffed(arrow.method_24921())) {
                arrow.method_5780("ice_domain_buffed");
            }

            if (arrow.method_5752().contains("ice_domain_buffed")) {
                boolean landed = arrow.method_24828() || arrow.method_18798().method_1027() < 0.0025;
                // Landing removes the buff tag, so the slowness on collision applies only to
                // arrows still in flight.
                if (landed) {
                    arrow.method_5738("ice_domain_buffed");
                } else if (!arrow.method_37908().method_8608() && arrow.method_37908() instanceof class_3218 sw) {
                    sw.method_14199(
                        class_2398.field_28013,
                        arrow.method_23317(), arrow.method_23318(), arrow.method_23321(),
                        2, 0.05, 0.05, 0.05, 0.01
                    );
                }
            }
        }
    }
}

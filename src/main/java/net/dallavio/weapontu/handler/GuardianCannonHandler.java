/*
 * Runs the Guardian Cannon on the server in two modes. A left click while isSwimming holds goes
 * through useUnderwater, which checks and sets the push cooldown, spawns two tagged guardian
 * allies and registers a backward recoil that tickRecoils applies each tick. fireLaserTick is
 * called once per use tick: ticks 0–39 play charge effects, and from tick 40 a hidden guardian and
 * a dummy entity, kept in LASER_CHARGES, draw the beam while entities are damaged and blocks
 * broken every 5 ticks until tick 140. tick(server) must run once per server tick to advance
 * recoils, drop stale laser pairs, steer allied guardians through the GUARDIAN_OWNER,
 * GUARDIAN_COMBAT_TARGET and GUARDIAN_ATTACK_COOLDOWN maps, and refresh the holder effect. All
 * state sits in static concurrent maps keyed by UUID.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.UUID;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;

/**
 * Handles the logic for the Guardian Cannon.
 * Provides both underwater allies and an overwater laser beam.
 */
public final class GuardianCannonHandler {

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private GuardianCannonHandler() {
    }

    // Laser beam settings
    private static final double  BEAM_RANGE         = 24.0;
    private static final double  BEAM_RADIUS        = 1.15;
    private static final float   BEAM_DAMAGE        = 7.0f;
    private static final float   KNOCKBACK_STRENGTH = 0.55F;
    private static final int     KNOCKBACK_SLOW_TICKS = 25;
    /**
     * Measured in tickRecoils as the straight-line distance from the recoil origin, so sideways
     * drift counts toward the limit as well.
     */
    private static final double  RECOIL_DISTANCE    = 20.0;
    private static final double  RECOIL_SPEED       = 1.6;  // blocks/tick the player is pushed backward
    /**
     * startRecoil also derives its effect duration from this value: 40 + 20 = 60 ticks.
     */
    private static final int     RECOIL_MAX_TICKS   = 40;   // safety timeout (~2 seconds)

    /**
     * Immutable per-player recoil: origin is the position when the push began, direction is the
     * unit vector opposite the view, and adv returns a copy with one more tick, so the caller must
     * put the new record back into RECOILS.
     */
    private static record RecoilState(net.minecraft.class_243 origin, net.minecraft.class_243 direction, int ticksUsed) {
        RecoilState adv() {
            return new RecoilState(origin, direction, ticksUsed + 1);
        }
    }

    /**
     * At most one recoil per player UUID; startRecoil refuses to replace a running entry, so a
     * second push during a recoil keeps the first direction.
     */
    private static final java.util.Map<UUID, RecoilState> RECOILS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Returns false for null; onLeftClick uses it as the only check that decides whether the
     * underwater push fires.
     */
    public static boolean isSwimming(net.minecraft.class_1309 player) {
        if (player == null) return false;
        return player.method_5681() || (player.method_5869() && !player.method_24828());
    }

    /**
     * Ignores any entity that is not a class_3222 or whose method_6047 stack is not the Guardian
     * Cannon; outside water the click does nothing here. The server tick count is passed on as the
     * cooldown clock.
     */
    public static void onLeftClick(net.minecraft.class_1309 entity) {
        if (!(entity instanceof net.minecraft.class_3222 player)) return;
        if (!player.method_6047().method_31574(net.dallavio.weapontu.ModItems.GUARDIAN_CANNON)) return;

        long gameTime = player.method_51469().method_8503().method_3780();
        boolean swimming = isSwimming(player);

        if (swimming) {
            useUnderwater(player, gameTime);
        }
    }

    /**
     * Added to every summoned guardian; isCannonAlly checks it, so beam traces and ally targeting
     * skip these guardians.
     */
    private static final String ALLY_TAG = "guardian_cannon_ally";

    // ----------------------------------------------------------------
    // Fake Guardian state for Overwater Laser
    // ----------------------------------------------------------------

    public static class LaserChargeState {
        /**
         * Per-user beam pair: the guardian draws the visible beam and dummyTarget is what it aims
         * at when no living entity is hit. Either field may be null if creating it returned null.
         */
        public net.minecraft.class_1577 guardian;
        public net.minecraft.class_1531 dummyTarget;

        LaserChargeState(net.minecraft.class_1577 g, net.minecraft.class_1531 d) {
            this.guardian = g;
            this.dummyTarget = d;
        }

        /**
         * Discards both entities; callers remove the map entry first, so one pair is never handled
         * twice through the map.
         */
        public void remove() {
            if (guardian != null) guardian.method_31472();
            if (dummyTarget != null) dummyTarget.method_31472();
        }
    }

    /**
     * Keyed by the beam user's UUID; an entry is created on the first beam tick and removed at
     * charge start, by stopLaserCharge, at tick 140, and by the cleanup in tick.
     */
    private static final java.util.Map<UUID, LaserChargeState> LASER_CHARGES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Does nothing when the user has no entry, so it can be called repeatedly.
     */
    public static void stopLaserCharge(net.minecraft.class_1309 player) {
        LaserChargeState state = LASER_CHARGES.remove(player.method_5667());
        if (state != null) {
            state.remove();
        }
    }

    // ----------------------------------------------------------------
    // Entry points
    // ----------------------------------------------------------------

    public static void useUnderwater(net.minecraft.class_3222 player, long gameTime) {
        // Remaining ticks are shown as seconds with one decimal, e.g. 30 ticks gives 30 / 20 =
        // "1.5".
        if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.GUARDIAN_CANNON_PUSH, gameTime)) {
            long remaining = WeaponTuState.getRemainingCooldown(player.method_5667(), WeaponKind.GUARDIAN_CANNON_PUSH, gameTime);
            player.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.guardian_cannon.push_cooldown",
                    String.format("%.1f", remaining / 20.0f)), true);
            return;
        }

        // Checked before the cooldown is set, so a world of another type neither spends the
        // cooldown nor spawns allies.
        if (!(player.method_37908() instanceof net.minecraft.class_3218 world)) return;

        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.GUARDIAN_CANNON_PUSH, gameTime);

        summonAllies(player, world);
        // Runs after the allies spawn; startRecoil returns early if a recoil is already active,
        // but the allies are still summoned.
        startRecoil(player);
    }

    /**
     * usedTicks counts from 0 for one continuous use. The user may be any class_1309, but only a
     * class_3222 gets notify damage and cooldowns at the end. Calls with usedTicks at 140 or more
     * repeat the stop sequence.
     */
    public static void fireLaserTick(net.minecraft.class_1309 player, net.minecraft.class_3218 world, int usedTicks) {
        net.minecraft.class_243 eye = player.method_33571();
        // Normalized so that multiplying by a distance gives a point that many blocks along the
        // view.
        net.minecraft.class_243 look = player.method_5631(player.method_36455(), player.method_5791()).method_1029();

        if (usedTicks < 40) {
            // Charge Phase
            if (usedTicks == 0) {
                // Tick 0 discards any pair left from an earlier use, so every beam builds fresh
                // entities.
                world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14703, net.minecraft.class_3419.field_15248, 1.0f, 1.5f);
                LaserChargeState oldState = LASER_CHARGES.remove(player.method_5667());
                if (oldState != null) {
                    oldState.remove();
                }
            }
            // Every 8 ticks the pitch rises with charge progress: 0.80 + t/40 × 0.80, so tick 0
            // gives 0.80, tick 16 gives 1.12 and tick 32 gives 1.44.
            if (usedTicks % 8 == 0) {
                float pitch = 0.80F + ((usedTicks / 40.0F) * 0.80F);
                world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14880, net.minecraft.class_3419.field_15248, 0.8f, pitch);
            }
            
            // Particles during charge
            world.method_14199(net.minecraft.class_2398.field_11214, eye.field_1352, eye.field_1351 - 0.2, eye.field_1350, 2, 0.1, 0.1, 0.1, 0.05);
        } else {
            // Played once, on the first beam tick.
            if (usedTicks == 40) {
                world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14880, net.minecraft.class_3419.field_15248, 1.5f, 1.5f);
            }
            
            // Beam Phase
            // 1. Find what we are hitting
            LaserChargeState state = LASER_CHARGES.get(player.method_5667());
            // Copied because state is reassigned below and the lambda needs an effectively final
            // variable.
            LaserChargeState finalState = state;
            
            // Note: we must find where the beam ends up.
            net.minecraft.class_243 end = eye.method_1019(look.method_1021(50.0));
            // The block trace runs 50 blocks from the eye. maxDist is the distance to its hit
            // point, or the full 50 when the result type is field_1333.
            net.minecraft.class_3965 blockHit = world.method_17742(new net.minecraft.class_3959(eye, end, net.minecraft.class_3959.class_3960.field_17558, net.minecraft.class_3959.class_242.field_1348, player));
            double maxDist = blockHit.method_17783() != net.minecraft.class_239.class_240.field_1333 ? blockHit.method_17784().method_1022(eye) : 50.0;
            
            // The entity search stops at maxDist, so nothing behind the traced block is hit. The
            // box is the user's bounds swept along the beam and grown by 1, and the filter drops
            // the user, entities for which method_5722(player) holds, cannon allies and this
            // beam's own guardian and dummy, so the beam never lands on its helpers.
            net.minecraft.class_3966 entityHit = net.minecraft.class_1675.method_18075(player, eye, eye.method_1019(look.method_1021(maxDist)), player.method_5829().method_18804(look.method_1021(maxDist)).method_1014(1.0D), (e) -> !e.method_7325() && e.method_5805() && e != player && !e.method_5722(player) && !isCannonAlly(e) && (finalState == null || (e != finalState.guardian && e != finalState.dummyTarget)), maxDist * maxDist);
            
            // Without a living hit, the beam ends at the block or at the 50-block limit.
            double hitDist = maxDist;
            net.minecraft.class_1309 hitTarget = null;
            if (entityHit != null && entityHit.method_17782() instanceof net.minecraft.class_1309 living) {
                hitDist = entityHit.method_17784().method_1022(eye);
                hitTarget = living;
            }

            // Used to place the dummy target and the far-end sound.
            net.minecraft.class_243 endPos = eye.method_1019(look.method_1021(hitDist));

            // 2. Ensure Fake Guardian exists
            if (state == null) {
                // Built once per beam, normally on tick 40. If method_5883 returns null, the
                // guardian stays null and every later guardian step is skipped.
                net.minecraft.class_1577 guardian = net.minecraft.class_1299.field_6118.method_5883(world);
                if (guardian != null) {
                    guardian.method_5648(true);
                    guardian.method_5875(true);
                    guardian.method_5684(true);
                    guardian.method_5977(true);
                    guardian.method_5803(true);

                    // The 300-tick duration exceeds the 100-tick beam phase, so it cannot run out
                    // before the beam stops at tick 140.
                    guardian.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5905, 300, 0, false, false, false)); // Invisibility

                    // Match guardian look direction to player look so beam aligns with crosshair
                    guardian.method_5808(eye.field_1352, eye.field_1351 - 0.5, eye.field_1350,
                            player.method_5791(), player.method_36455());

                    // Put the fake guardian on its own team
                    net.minecraft.class_269 scoreboard = world.method_8503().method_3845();
                    // The team is looked up by name and created only once, with option field_1435
                    // set at creation; later beams reuse it.
                    net.minecraft.class_268 team = scoreboard.method_1153("wt_fake_guardian");
                    if (team == null) {
                        team = scoreboard.method_1171("wt_fake_guardian");
                        team.method_1145(net.minecraft.class_270.class_271.field_1435);
                    }
                    scoreboard.method_1172(guardian.method_5820(), team);

                    world.method_8649(guardian);
                }

                // The dummy starts at the current beam end and is moved there later only while no
                // living entity is hit.
                net.minecraft.class_1531 dummyTarget = net.minecraft.class_1299.field_6131.method_5883(world);
                if (dummyTarget != null) {
                    dummyTarget.method_5648(true);
                    dummyTarget.method_5875(true);
                    dummyTarget.method_5808(endPos.field_1352, endPos.field_1351, endPos.field_1350, 0, 0);
                    world.method_8649(dummyTarget);
                }

                // Stored even when one or both entities are null, so creation is not retried each
                // tick; a null guardian means this use shows no beam.
                state = new LaserChargeState(guardian, dummyTarget);
                LASER_CHARGES.put(player.method_5667(), state);
            }

            // The guardian is moved every tick to 0.5 below the eye with the user's yaw and pitch,
            // so the beam origin follows the view. Its beam target is set by entity id: the hit
            // living entity, otherwise the dummy.
            if (state.guardian != null) {
                // Keep guardian pinned to player eye every tick
                state.guardian.method_48105(world, eye.field_1352, eye.field_1351 - 0.5, eye.field_1350,
                        java.util.Collections.emptySet(), player.method_5791(), player.method_36455());

                // 3. Update Guardian beam target - MUST only be an entity, not a block!
                if (hitTarget != null) {
                    ((net.dallavio.weapontu.mixin.GuardianEntityAccessor) state.guardian).invokeSetBeamTarget(hitTarget.method_5628());
                } else {
                    // For block hits or nothing, point at the dummy target position
                    if (state.dummyTarget != null) {
                        ((net.dallavio.weapontu.mixin.GuardianEntityAccessor) state.guardian).invokeSetBeamTarget(state.dummyTarget.method_5628());
                        // Only in this branch is the dummy moved; while a living entity is hit it
                        // stays where the last block or miss put it.
                        state.dummyTarget.method_48105(world, endPos.field_1352, endPos.field_1351, endPos.field_1350, java.util.Collections.emptySet(), 0.0f, 0.0f);
                    }
                }
            }

            // 3. Sounds for beam
            if ((usedTicks - 40) % 8 == 0) {
                // Fires on beam ticks 40, 48, 56 and so on.
                world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14880, net.minecraft.class_3419.field_15248, 1.4f, 1.5f);
                world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_15045, net.minecraft.class_3419.field_15248, 0.8f, 1.8f);
                if (endPos != null) {
                    world.method_8396(null, net.minecraft.class_2338.method_49638(endPos), net.minecraft.class_3417.field_14880, net.minecraft.class_3419.field_15248, 1.0f, 1.6f);
                }
            }

            // 4. Apply damage when beam lands (or block is broken)
            if ((usedTicks - 40) % 5 == 0) {
                // Damage lands on beam ticks 40, 45, …, 140: (140 − 40) / 5 + 1 = 21 hits of 4.0,
                // because the stop check below runs after this block on tick 140.
                if (hitTarget != null) {
                    float beamDmg = 4.0f;
                    // Server players go through WeaponTuState.damageWithNotify with a source built
                    // from the player for both arguments; other users damage through method_48812.
                    if (player instanceof net.minecraft.class_3222 pe)
                        WeaponTuState.damageWithNotify(hitTarget, world.method_48963().method_48815(pe, pe), beamDmg, pe);
                    else
                        hitTarget.method_5643(world.method_48963().method_48812(player), beamDmg);
                    
                    world.method_8396(null, hitTarget.method_24515(), net.minecraft.class_3417.field_14880, net.minecraft.class_3419.field_15248, 0.8f, 1.6f);
                    world.method_14199(net.minecraft.class_2398.field_11205, hitTarget.method_23317(), hitTarget.method_23323(0.5), hitTarget.method_23321(), 2, 0.1, 0.1, 0.1, 0.05);
                }
                
                // Uses the block trace, so the traced block is processed even when a living entity
                // stood in front of it.
                if (blockHit.method_17783() != net.minecraft.class_239.class_240.field_1333) {
                    net.minecraft.class_2338 bPos = blockHit.method_17777();
                    net.minecraft.class_2680 bState = world.method_8320(bPos);
                    // The block is broken only when method_26215 is false and method_26214 returns
                    // zero or more; negative values leave it in place.
                    if (!bState.method_26215() && bState.method_26214(world, bPos) >= 0.0f) {
                        world.method_8651(bPos, true, player);
                    }
                }
            }

            // 5. Auto-stop after duration (e.g. 100 ticks = 5 seconds beam)
            if (usedTicks >= 140) {
                // Tick 140 is 40 charge ticks plus 100 beam ticks. The pair is discarded and
                // method_6075 is called on the user; server players also get both the
                // WeaponTuState cooldown and an item cooldown of defaultCooldown.
                stopLaserCharge(player);
                player.method_6075();
                if (player instanceof net.minecraft.class_3222 pe) {
                    WeaponTuState.setCooldown(pe.method_5667(), net.dallavio.weapontu.WeaponKind.GUARDIAN_CANNON, world.method_8503().method_3780());
                    pe.method_7357().method_7906(net.dallavio.weapontu.ModItems.GUARDIAN_CANNON, net.dallavio.weapontu.WeaponKind.GUARDIAN_CANNON.defaultCooldown);
                }
            }
        }
    }

    /**
     * Direction is the negated view vector, normalized, and origin is the current position; both
     * stay fixed for the whole recoil. The effect lasts RECOIL_MAX_TICKS + 20 = 60 ticks at
     * amplifier 4.
     */
    private static void startRecoil(net.minecraft.class_3222 player) {
        if (RECOILS.containsKey(player.method_5667())) return;
        net.minecraft.class_243 look = player.method_5828(1.0f);
        net.minecraft.class_243 dir = new net.minecraft.class_243(-look.field_1352, -look.field_1351, -look.field_1350).method_1029();
        RECOILS.put(player.method_5667(), new RecoilState(player.method_19538(), dir, 0));
        player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5907, RECOIL_MAX_TICKS + 20, 4, false, false, false));
        net.minecraft.class_3218 world = player.method_51469();
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14717.comp_349(), net.minecraft.class_3419.field_15248, 2.0f, 0.7f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14968, net.minecraft.class_3419.field_15248, 1.5f, 0.6f);
        player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.guardiancannonhandler.61"), true);
    }

    // ----------------------------------------------------------------
    // Tick
    // ----------------------------------------------------------------

    private static void tickRecoils(net.minecraft.server.MinecraftServer server) {
        // Iterates over a snapshot of the keys, so the removes and puts below do not disturb the
        // loop.
        for (UUID uid : List.copyOf(RECOILS.keySet())) {
            RecoilState recoil = RECOILS.get(uid);
            // A player who is offline or not alive ends the recoil at once.
            net.minecraft.class_3222 player = server.method_3760().method_14602(uid);
            
            if (recoil == null || player == null || !player.method_5805()) {
                RECOILS.remove(uid);
                continue;
            }

            // The tick count advances before the checks, so the 40th processed tick removes the
            // entry and at most 39 pushes happen. At 1.6 blocks per tick, the 20-block limit is
            // usually reached after about 13 pushes.
            recoil = recoil.adv();
            double traveled = player.method_19538().method_1022(recoil.origin());

            if (traveled >= RECOIL_DISTANCE || recoil.ticksUsed() >= RECOIL_MAX_TICKS) {
                RECOILS.remove(uid);
                continue;
            }

            net.minecraft.class_3218 world = player.method_51469();

            // ONLY apply push movement if the player is underwater
            boolean bodyInWater = player.method_5799();
            // Leaving water removes the recoil for good; entering water again does not resume it.
            if (!bodyInWater) {
                RECOILS.remove(uid);
                continue;
            }

            // The head check samples the block 0.3 above method_23320. If that fluid lacks the
            // field_15517 tag, the upward part of the push is zeroed, while horizontal and
            // downward parts still apply.
            net.minecraft.class_2338 headPos = net.minecraft.class_2338.method_49637(
                player.method_23317(),
                player.method_23320() + 0.3,
                player.method_23321());
            boolean headInWater = world.method_8316(headPos).method_15767(net.minecraft.class_3486.field_15517);

            double vy = recoil.direction().field_1351;
            if (!headInWater && vy > 0) vy = 0;

            // The velocity is replaced rather than added to, so the push speed stays at 1.6 per
            // axis-scaled unit each tick whatever the earlier motion was.
            player.method_18800(
                recoil.direction().field_1352 * RECOIL_SPEED,
                vy * RECOIL_SPEED,
                recoil.direction().field_1350 * RECOIL_SPEED
            );

            player.field_6037 = true;
            player.field_6017 = 0;

            world.method_14199(net.minecraft.class_2398.field_11238, player.method_23317(), player.method_23318(), player.method_23321(), 6, 0.3, 0.3, 0.3, 0.05);
            
            // Stores the advanced record; without it ticksUsed would never grow and only distance
            // or water would end the recoil.
            RECOILS.put(uid, recoil);
        }
    }

    // ----------------------------------------------------------------
    // Underwater ally summoning
    // ----------------------------------------------------------------

    private static final java.util.Map<UUID, UUID> GUARDIAN_OWNER = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Two guardians spawn 2 blocks ahead along the view, 1.5 blocks to either side and 0.5 up.
     * right is (−look.z, 0, look.x) normalized, a horizontal perpendicular: for look (0, 0, 1) it
     * is (−1, 0, 0), giving offsets (−1.5, 0.5, 2) and (1.5, 0.5, 2).
     */
    private static void summonAllies(net.minecraft.class_3222 player, net.minecraft.class_3218 world) {
        java.util.UUID ownerId = player.method_5667();
        // A per-owner tag built from the owner UUID and added to each guardian.
        String ownerTag = "cannon_owner_" + ownerId.toString();
        
        net.minecraft.class_243 look  = player.method_5828(1.0F);
        net.minecraft.class_243 right = new net.minecraft.class_243(-look.field_1350, 0.0, look.field_1352).method_1029();

        net.minecraft.class_243 spawnPos1 = player.method_19538().method_1019(look.method_1021(2.0)).method_1019(right.method_1021(1.5)).method_1031(0.0, 0.5, 0.0);
        net.minecraft.class_243 spawnPos2 = player.method_19538().method_1019(look.method_1021(2.0)).method_1020(right.method_1021(1.5)).method_1031(0.0, 0.5, 0.0);

        net.minecraft.class_269 scoreboard = world.method_8503().method_3845();
        // If the team named by TeamHandler cannot be found, the guardians spawn without a team.
        String teamName = TeamHandler.getOrSetupPlayerTeam(player);
        net.minecraft.class_268 team = scoreboard.method_1153(teamName);

        // Each guardian gets a priority-2 targeting goal for class_1588 mobs. Its filter excludes
        // mobs for which method_5722(mob) holds, other cannon allies and the summoner.
        for (net.minecraft.class_243 spawnPos : new net.minecraft.class_243[]{spawnPos1, spawnPos2}) {
            net.minecraft.class_1577 guardian = new net.minecraft.class_1577(net.minecraft.class_1299.field_6118, world);
            guardian.method_5780(ownerTag);
            guardian.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, player.method_36454(), 0.0F);
            guardian.method_5971();
            guardian.method_5780(ALLY_TAG);

            // Target hostile mobs, but never teammates, other allies or the summoner
            ((net.dallavio.weapontu.mixin.MobEntityAccessor) guardian).getTargetSelector().method_6277(2,
                    new net.minecraft.class_1400<>(guardian, net.minecraft.class_1588.class, 10, true, false,
                            (mob) -> !guardian.method_5722(mob) && !isCannonAlly(mob) && mob != player));

            if (team != null) {
                scoreboard.method_1172(guardian.method_5820(), team);
            }
            world.method_8649(guardian);
            // Ownership is recorded so retarget and tick can find this owner's guardians; tick
            // removes the entry once the guardian can no longer be found alive.
            GUARDIAN_OWNER.put(guardian.method_5667(), ownerId);
        }

        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14714, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
        player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.guardiancannonhandler.62"), true);
    }

    // ----------------------------------------------------------------
    // Guardian combat AI — owner-state based targeting
    // ----------------------------------------------------------------
    // Track which entity each guardian is actually fighting (persists beyond getTarget())
    private static final java.util.Map<UUID, UUID> GUARDIAN_COMBAT_TARGET = new java.util.concurrent.ConcurrentHashMap<>();
    // guardianUuid → worldTime until which guardian must NOT re-target (split-second beam cooldown)
    private static final java.util.Map<UUID, Long> GUARDIAN_ATTACK_COOLDOWN = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * onBeamHit adds this to the world time to set a guardian's freeze deadline.
     */
    private static final int BEAM_COOLDOWN_TICKS = 50; // 50 ticks = 2.5 seconds

    /** Immediately redirect the owner's guardians to the owner's target. */
    public static void onOwnerAttack(net.minecraft.class_3222 player, net.minecraft.class_1309 target) {
        // Shares retarget with onOwnerHurt, so a victim and an attacker are handled alike.
        retarget(player, target);
    }

    /** Redirect the owner's guardians to the owner's attacker. */
    public static void onOwnerHurt(net.minecraft.class_3222 player, net.minecraft.class_1309 attacker) {
        // A null or dead attacker is ignored inside retarget.
        retarget(player, attacker);
    }

    /**
     * Scans every owned guardian across all owners and looks each one up only in the player's
     * current world. The combat target is always recorded, so tick resumes it after any cooldown,
     * but the live target changes only when the guardian has no cooldown entry.
     */
    private static void retarget(net.minecraft.class_3222 player, net.minecraft.class_1309 newTarget) {
        if (newTarget == null || !newTarget.method_5805()) return;
        if (!(player.method_37908() instanceof net.minecraft.class_3218 world)) return;
        for (java.util.Map.Entry<UUID, UUID> entry : GUARDIAN_OWNER.entrySet()) {
            if (!entry.getValue().equals(player.method_5667())) continue;
            if (world.method_14190(entry.getKey()) instanceof net.minecraft.class_1577 g && g.method_5805()) {
                // Skipped when method_5722(g) holds for the new target.
                if (newTarget.method_5722(g)) continue;
                GUARDIAN_COMBAT_TARGET.put(g.method_5667(), newTarget.method_5667());
                // Do NOT retarget mid-cooldown — wait for beam to fire first
                if (!GUARDIAN_ATTACK_COOLDOWN.containsKey(g.method_5667())) {
                    if (g.method_5968() != newTarget) g.method_5980(newTarget);
                }
            }
        }
    }

    /** Set the split-second cooldown when a guardian's beam hits its target. */
    public static void onBeamHit(net.minecraft.class_1577 guardian) {
        // Freezes the guardian until now + 50, e.g. world time 1000 gives 1050, then clears its
        // live target and sets its beam target id to 0. Exceptions from the accessor are
        // discarded.
        if (guardian == null || !guardian.method_5805()) return;
        long now = guardian.method_37908().method_8510();
        GUARDIAN_ATTACK_COOLDOWN.put(guardian.method_5667(), now + BEAM_COOLDOWN_TICKS);
        guardian.method_5980(null);
        // Clear the beam target
        try { ((net.dallavio.weapontu.mixin.GuardianEntityAccessor) guardian).invokeSetBeamTarget(0); } catch (Throwable ignored) {}
    }

    /**
     * Returns null for a guardian that has no recorded owner.
     */
    public static java.util.UUID getOwnerId(java.util.UUID guardianId) {
        return GUARDIAN_OWNER.get(guardianId);
    }

    /**
     * Requires both the guardian type and ALLY_TAG; the laser's hidden guardian has no such tag
     * and is excluded separately by the beam filter.
     */
    public static boolean isCannonAlly(net.minecraft.class_1297 entity) {
        return entity instanceof net.minecraft.class_1577 && entity.method_5752().contains(ALLY_TAG);
    }

    public static void tick(net.minecraft.server.MinecraftServer server) {
        // Handle active recoils
        tickRecoils(server);

        // ── Cleanup dead laser charges ──────────────────────────────────────────
        for (UUID ownerUuid : java.util.List.copyOf(LASER_CHARGES.keySet())) {
            // Every world is searched for the owner UUID. The pair survives only if the entity's
            // class simple name is CompanionEntity, or if method_6115 holds and its method_6030
            // stack is the cannon; otherwise both entities are discarded.
            boolean found = false;
            for (net.minecraft.class_3218 world : server.method_3738()) {
                net.minecraft.class_1297 e = world.method_14190(ownerUuid);
                if (e instanceof net.minecraft.class_1309 living) {
                    // Companions always keep their charge
                    if (living.getClass().getSimpleName().equals("CompanionEntity")) {
                        found = true;
                        break;
                    }
                    // If it's a player or another mob, it must be using the cannon
                    if (living.method_6115() && living.method_6030().method_31574(net.dallavio.weapontu.ModItems.GUARDIAN_CANNON)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                LaserChargeState state = LASER_CHARGES.remove(ownerUuid);
                if (state != null) {
                    state.remove();
                }
            }
        }

        // ── Guardian owner-state targeting ────────────────────────────────────
        for (UUID gid : java.util.List.copyOf(GUARDIAN_OWNER.keySet())) {
            // If the owner is offline, the guardian is skipped but its records are kept until the
            // owner returns.
            UUID ownerId = GUARDIAN_OWNER.get(gid);
            net.minecraft.class_3222 owner = ownerId == null ? null : server.method_3760().method_14602(ownerId);
            if (owner == null || !(owner.method_37908() instanceof net.minecraft.class_3218 world)) {
                continue;
            }
            // Looked up in the owner's current world, so a guardian in another world counts as
            // gone and all three of its records are dropped.
            net.minecraft.class_1297 e = world.method_14190(gid);
            if (!(e instanceof net.minecraft.class_1577) || !e.method_5805()) {
                GUARDIAN_OWNER.remove(gid);
                GUARDIAN_COMBAT_TARGET.remove(gid);
                GUARDIAN_ATTACK_COOLDOWN.remove(gid);
                continue;
            }
            net.minecraft.class_1577 guardian = (net.minecraft.class_1577) e;

            // ── Clear stale targets ───────────────────────────────────────────
            net.minecraft.class_1309 target = guardian.method_5968();
            // A target that is the owner, or for which method_5722(guardian) holds, is cleared
            // together with the recorded combat target.
            if (target != null && (target == owner || target.method_5722(guardian))) {
                guardian.method_5980(null);
                GUARDIAN_COMBAT_TARGET.remove(gid);
                continue;
            }

            // ── Beam cooldown: freeze guardian completely after each beam ends ──
            long now = world.method_8510();
            // Example: with cdUntil 1050 the guardian stays frozen for world times 1000–1049, and
            // at 1050 the entry is removed below.
            long cdUntil = GUARDIAN_ATTACK_COOLDOWN.getOrDefault(gid, 0L);
            if (now < cdUntil) {
                guardian.method_5980(null);
                // Keep head locked on combat target during cooldown, do not spin
                java.util.UUID combatTargetId = GUARDIAN_COMBAT_TARGET.get(gid);
                if (combatTargetId != null) {
                    net.minecraft.class_1297 combatEntity = world.method_14190(combatTargetId);
                    // 400.0 is a squared distance, so the recorded target must be within 20
                    // blocks, alive, not the owner and not related by method_5722(guardian).
                    if (combatEntity instanceof net.minecraft.class_1309 livingCombat && livingCombat.method_5805()
                            && livingCombat.method_5858(guardian) <= 400.0 && !livingCombat.method_5722(guardian)
                            && livingCombat != owner) {
                        // Only the head is turned toward the target during the freeze; the live
                        // target stays null.
                        guardian.method_5988().method_6226(livingCombat, 30.0f, 30.0f);
                    } else {
                        GUARDIAN_COMBAT_TARGET.remove(gid);
                    }
                }
                continue;
            }
            // Removing a missing key does nothing, so this also covers guardians that never had a
            // cooldown.
            GUARDIAN_ATTACK_COOLDOWN.remove(gid);

            // ── Record the real combat target whenever target is alive ────────
            if (target != null && target.method_5805()) {
                // While a live target exists it becomes the remembered combat target.
                GUARDIAN_COMBAT_TARGET.put(gid, target.method_5667());
                continue;
            }

            // ── Target null/dead → resume attacking the recorded combat target ─
            java.util.UUID combatTargetId = GUARDIAN_COMBAT_TARGET.get(gid);
            // Once the live target is gone, the remembered target is restored if it still passes
            // the same range and relation checks; otherwise the record is dropped.
            if (combatTargetId != null) {
                net.minecraft.class_1297 combatEntity = world.method_14190(combatTargetId);
                if (combatEntity instanceof net.minecraft.class_1309 livingCombat && livingCombat.method_5805()
                        && livingCombat.method_5858(guardian) <= 400.0 && !livingCombat.method_5722(guardian)
                        && livingCombat != owner) {
                    guardian.method_5980(livingCombat); // re-aim at actual combat target, not owner
                } else {
                    GUARDIAN_COMBAT_TARGET.remove(gid);
                }
            }
        }

        // Dolphin's grace while holding the cannon
        for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
            // Either hand counts. The 40-tick effect is reapplied every tick, so it lasts up to 40
            // ticks after the cannon is put away.
            if (player.method_6047().method_31574(net.dallavio.weapontu.ModItems.GUARDIAN_CANNON)
                    || player.method_6079().method_31574(net.dallavio.weapontu.ModItems.GUARDIAN_CANNON)) {
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5900, 40, 1, true, false, false));
            }
        }
    }
}

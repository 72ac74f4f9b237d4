/*
 * Runs timed "blood rain" zones, one per caster UUID, centered where the caster stood. trigger or
 * use starts a zone and syncs a duration bar to player casters. Each tick call advances every zone
 * by one tick, periodically draining health from non-allied living entities within a 20-block
 * horizontal radius. It also draws falling particles. An expired zone sends a zero duration to its
 * owner and is removed. Casters that are SlasherBossEntity, either at trigger time or currently,
 * pulse twice as often and drain four times as much.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.dallavio.weapontu.entity.SlasherHoundEntity;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1531;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

public class BloodRainHandler {
    
    /**
     * Per-zone state. Only ticksLeft changes after creation, and only inside tick.
     */
    private static class BloodRainTask {
        public final UUID ownerId;
        public final class_3218 world;
        public final class_243 center;
        public int ticksLeft;
        public final boolean isSlasher;

        public BloodRainTask(UUID ownerId, class_3218 world, class_243 center, int ticksLeft, boolean isSlasher) {
            this.ownerId = ownerId;
            this.world = world;
            this.center = center;
            this.ticksLeft = ticksLeft;
            this.isSlasher = isSlasher;
        }
    }

    /**
     * Keyed by caster UUID, so triggering again replaces that caster's running zone and restarts
     * its countdown instead of stacking a second one.
     */
    public static final ConcurrentHashMap<UUID, BloodRainTask> ACTIVE_RAINS = new ConcurrentHashMap<>();

    /**
     * Ignored unless the caster is in a server world. The payload carries the duration as both
     * remaining and total, so the client bar starts full.
     */
    public static void trigger(class_1309 caster, class_243 pos, int durationTicks) {
        if (caster.method_37908() instanceof class_3218 serverWorld) {
            boolean isSlasher = caster instanceof SlasherBossEntity;
            ACTIVE_RAINS.put(caster.method_5667(), new BloodRainTask(caster.method_5667(), serverWorld, pos, durationTicks, isSlasher));
            serverWorld.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, class_3417.field_14946, class_3419.field_15252, 1.0f, 0.85f);
            
            // Sync skill duration to the client
            if (caster instanceof class_3222 serverPlayer) {
                ServerPlayNetworking.send(serverPlayer, new SyncSkillDurationPayload("blood_rain", durationTicks, durationTicks));
            }
        }
    }

    public static void use(class_3222 player, long now) {
        if (WeaponTuState.isOnCooldown(player, WeaponKind.BLOOD_SWORD, now)) {
            long remainingTicks = WeaponTuState.getRemainingCooldown(player, WeaponKind.BLOOD_SWORD, now);
            // Seconds shown as remaining/20 + 1: 45 ticks shows 3, and an exact 40 ticks also
            // shows 3.
            player.method_7353(class_2561.method_43469("message.weapontu.blood_sword.cooldown", (remainingTicks / 20) + 1), true);
            return;
        }
        // The cooldown is recorded in WeaponTuState and mirrored on the item's cooldown bar using
        // the weapon kind's default length.
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.BLOOD_SWORD, now);
        player.method_7357().method_7906(ModItems.BLOOD_SWORD, WeaponKind.BLOOD_SWORD.defaultCooldown);
        
        // Start duration (200 ticks = 10 seconds)
        trigger(player, player.method_19538(), 200);
        
        player.method_7353(class_2561.method_43471("message.weapontu.blood_sword.activated"), true);
    }

    /**
     * Returns at once when no zone is active. Otherwise each zone advances one tick per call.
     */
    public static void tick(MinecraftServer server) {
        if (ACTIVE_RAINS.isEmpty()) return;
        
        // Particle effects shared by all rains this tick
        class_2390 redDust = new class_2390(new Vector3f(1.0f, 0.0f, 0.0f), 2.0f);
        class_2390 darkBlood = new class_2390(new Vector3f(0.54f, 0.0f, 0.0f), 2.2f);
        // These particle options are built once per call and shared by every zone.
        class_2388 bloodSplash = new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564());

        // Returning true from the lambda removes the zone; returning false keeps it for the next
        // call.
        ACTIVE_RAINS.entrySet().removeIf(entry -> {
            BloodRainTask task = entry.getValue();
            
            if (task.ticksLeft <= 0) {
                // Cleanup: send 0 duration to stop client bar
                class_3222 owner = server.method_3760().method_14602(task.ownerId);
                if (owner != null) {
                    // A total of 200 is sent here whatever duration the zone started with; an
                    // offline owner gets nothing.
                    ServerPlayNetworking.send(owner, new SyncSkillDurationPayload("blood_rain", 0, 200));
                }
                return true;
            }
            // The countdown is decremented before the pulse test, so a 200-tick zone sees 199 down
            // to 0. That gives pulses at 160, 120, 80, 40 and 0 with interval 40, or ten pulses
            // from 180 to 0 with interval 20. The zone is removed on the following call.
            task.ticksLeft--;

            class_3222 owner = server.method_3760().method_14602(task.ownerId);
            
            // Also treat the rain as a Slasher's if the caster is currently a Slasher boss in this world
            boolean isSlasher = task.isSlasher || (task.world.method_14190(task.ownerId) instanceof SlasherBossEntity);
            
            int interval = isSlasher ? 20 : 40; // Tick counts at 20 TPS
            float drainPercent = isSlasher ? 0.04f : 0.01f;
            final double RADIUS = 20.0;
            final double RADIUS_SQ = RADIUS * RADIUS;

            // Periodic damage and health drain
            if (task.ticksLeft % interval == 0) {
                // The box is a 40 by 40 square from 10 below to 32 above the center; the distance
                // test below trims it to a circle.
                class_238 box = new class_238(
                        task.center.field_1352 - RADIUS, task.center.field_1351 - 10, task.center.field_1350 - RADIUS,
                        task.center.field_1352 + RADIUS, task.center.field_1351 + 32, task.center.field_1350 + RADIUS
                );
                
                // Excludes dead entities, the caster itself and armor stands before the ally
                // checks.
                List<class_1309> entities = task.world.method_8390(class_1309.class, box, e -> 
                    e.method_5805() && 
                    !e.method_5667().equals(task.ownerId) &&
                    !(e instanceof class_1531)
                );

                for (class_1309 target : entities) {
                    // Comprehensive Ally / Protection check
                    if (isAllyOrProtected(server, task.ownerId, target)) continue;
                    
                    double dx = target.method_23317() - task.center.field_1352;
                    double dz = target.method_23321() - task.center.field_1350;
                    if ((dx*dx + dz*dz) <= RADIUS_SQ) {
                        // Bypass i-frames for periodic damage
                        target.field_6008 = 0;
                        // The 1-point hit runs first; the percentage drain applies only if the
                        // hit landed and the target survived it.
                        boolean hurt = target.method_5643(task.world.method_48963().method_48831(), 1.0f); // Minimal damage instance to show hit flash/sound
                        
                        // Manual health drain
                        if (hurt && target.method_5805()) {
                            float maxHp = target.method_6063();
                            // With 20 max health a normal zone drains 0.2 and a Slasher zone 0.8.
                            // A target left at 0.5 would reach -0.3 and is killed by a large hit
                            // instead of having its health set to zero.
                            float drain = maxHp * drainPercent;
                            float newHealth = target.method_6032() - drain;
                            if (newHealth <= 0) {
                                target.method_5643(task.world.method_48963().method_48831(), 1000.0f); // Insta-kill
                            } else {
                                target.method_6033(newHealth);
                            }
                        }
                        
                        // The effect lasts 60 ticks against a 40-tick interval, or 40 against 20,
                        // so it is renewed before it can run out during the zone.
                        target.method_6092(new class_1293(class_1294.field_5909, isSlasher ? 40 : 60, 1));
                    }
                }
            }

            // 1. Raindrop shower particles (Precipitation + Red Dust)
            for (int i = 0; i < 60; i++) {
                double angle = Math.random() * Math.PI * 2;
                // Taking the square root of the random value spreads points evenly over the disc's
                // area instead of bunching them at the center.
                double r = Math.sqrt(Math.random()) * RADIUS;
                double px = task.center.field_1352 + Math.cos(angle) * r;
                double pz = task.center.field_1350 + Math.sin(angle) * r;
                // Drops start anywhere from the center's height up to 32 blocks above it.
                double py = task.center.field_1351 + (Math.random() * 32.0); // Tall fall
                
                task.world.method_14199(class_2398.field_28077, px, py, pz, 1, 0, -1.2, 0, 0.15);
                
                // Mix in some crimson dust falling below
                task.world.method_14199(redDust, px, py - 1.0, pz, 1, 0.05, -1.0, 0.05, 0.2);
                
                // Heavier 2.2f dark blood drops
                if (i % 3 == 0) {
                    // Every third drop, 20 of the 60, adds a darker, larger particle.
                    task.world.method_14199(darkBlood, px, py, pz, 1, 0, -0.8, 0, 0.15);
                }
                
                // Add some "splashing blood"
                if (i % 6 == 0) {
                    // Every sixth drop, 10 of the 60, adds a splash-style particle 2 blocks below
                    // the drop.
                    task.world.method_14199(class_2398.field_22248, px, py - 2.0, pz, 1, 0.1, -0.2, 0.1, 0.02);
                }
                
                // Add splashes on the ground
                if (i % 4 == 0) {
                    // Every fourth drop, 15 of the 60, adds block-dust splashes at the center's
                    // height plus 0.1, on that flat plane rather than on the terrain under each
                    // point.
                    task.world.method_14199(bloodSplash, px, task.center.field_1351 + 0.1, pz, 2, 0.15, 0.05, 0.15, 0.05);
                }
            }

            // 2. Spawn Rain for nearby players only (visual feedback where it matters)
            for (class_3222 p : task.world.method_18456()) {
                double dx = p.method_23317() - task.center.field_1352;
                double dz = p.method_23321() - task.center.field_1350;
                double dy = p.method_23318() - task.center.field_1351;
                // Uses the same cylinder as the damage pass: within 20 blocks horizontally and
                // from 10 below to 32 above the center.
                if ((dx*dx + dz*dz) <= RADIUS_SQ && dy >= -10 && dy <= 32) {
                    // Add rain particles IMMEDIATELY above the player
                    for (int j = 0; j < 8; j++) {
                        double ox = p.method_23317() + (Math.random() - 0.5) * 16.0;
                        double oz = p.method_23321() + (Math.random() - 0.5) * 16.0;
                        // Eight extra drops land within 8 blocks sideways and 3 to 11 blocks above
                        // each such player.
                        double oy = p.method_23318() + 3.0 + (Math.random() * 8.0); // Directly overhead
                        task.world.method_14199(class_2398.field_28077, ox, oy, oz, 1, 0, -1.2, 0, 0.15);
                        task.world.method_14199(redDust, ox, oy - 1.0, oz, 1, 0.05, -1.0, 0.05, 0.2);
                    }
                }
            }
            
            // Ambient sounds (less frequent)
            if (task.ticksLeft % 20 == 0) {
                // Plays once every 20 ticks of the countdown.
                task.world.method_43128(null, task.center.field_1352, task.center.field_1351, task.center.field_1350, class_3417.field_14946, class_3419.field_15252, 0.75f, 0.85f);
            }

            return false;
        });
    }

    /**
     * Removes the zone without sending the zero-duration payload that expiry sends.
     */
    public static void reset(UUID uid) {
        ACTIVE_RAINS.remove(uid);
    }

    /**
     * Returns true for anyone the rain must spare. The checks run in order and the first match
     * wins. A null target is treated as protected.
     */
    private static boolean isAllyOrProtected(MinecraftServer server, UUID ownerId, class_1309 target) {
        if (target == null || target.method_5667().equals(ownerId)) return true;
        
        // 1. Resolve effective master (hypnosis)
        UUID masterUuid = HypnosisHandler.getOwnerId(ownerId);
        
        // If the owner is hypnotized, use that master.
        // Otherwise the owner is its own master.
        UUID effectiveOwnerId = masterUuid != null ? masterUuid : ownerId;
        
        // 2. Direct master & Team check
        if (target.method_5667().equals(effectiveOwnerId)) return true;
        if (TeamHandler.areAllies(effectiveOwnerId, target.method_5667())) return true;
        
        // 3. Vanilla Scoreboard check
        class_3222 masterPlayer = server.method_3760().method_14602(effectiveOwnerId);
        // Works only when the effective owner is an online player, using that player's scoreboard
        // team.
        if (masterPlayer != null && target.method_5722(masterPlayer)) return true;
        
        // 4. Check target's master (if target is also a hypnotized ally)
        UUID targetMaster = HypnosisHandler.getOwnerId(target.method_5667());
        // Spares targets hypnotized by the same effective owner.
        if (targetMaster != null && targetMaster.equals(effectiveOwnerId)) return true;

        // 5. Tameable check (Wolves, etc.)
        if (target instanceof class_1321 tameable) {
            // Spares tamed animals whose owner UUID equals the effective owner.
            if (effectiveOwnerId.equals(tameable.method_6139())) return true;
        }

        // 6. Slasher Hound special check
        if (target instanceof SlasherHoundEntity hound) {
            UUID houndParent = hound.getParentSlasherUuid();
            // Hound belongs directly to the caster
            if (ownerId.equals(houndParent)) return true;
            
            // If effectiveOwnerId (master) matches hypnosis master of the parent
            if (masterUuid != null && houndParent != null) {
                UUID houndMaster = HypnosisHandler.getOwnerId(houndParent);
                // Also spares hounds whose parent is hypnotized by the same master as the caster.
                if (houndMaster != null && houndMaster.equals(masterUuid)) return true;
            }
        }
        
        return false;
    }
}

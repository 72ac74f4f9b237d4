/*
 * Two-step melee ability. use arms a per-UUID EMPOWERED flag and switches the held item's
 * model-data value, and the next onHit spends the flag. That hit starts a 40-tick bleed on the
 * target, starts the cooldown and restores the model data. tick advances every bleed once per
 * server tick. Each pulse damages the target, heals the attacker, pushes the target along the
 * stored direction and shows particles. onHit always pulls the target toward the attacker,
 * empowered or not. onKill grants an effect for killing a player or companion.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Crimson Chainsword: once empowered, the next hit applies a bleed.
 */
public class CrimsonChainswordHandler {

    /**
     * True means the next onHit starts a bleed, and a missing entry counts as false. Entries are
     * set to false after use and never removed.
     */
    public static final Map<UUID, Boolean> EMPOWERED = new ConcurrentHashMap<>();

    /**
     * During cooldown this does nothing. While already empowered it also does nothing, so no
     * repeated message or sound.
     */
    public static void use(class_1309 player, long now) {
        UUID uid = player.method_5667();
        if (WeaponTuState.isOnCooldown(uid, WeaponKind.CRIMSON_CHAINSWORD, now)) return;

        if (!EMPOWERED.getOrDefault(uid, false)) {
            EMPOWERED.put(uid, true);
            
            // Switch the custom model data to its empowered variant
            class_1799 mainHand = player.method_6047();
            if (mainHand.method_31574(ModItems.CRIMSON_CHAINSWORD)) {
                class_9280 cmd = mainHand.method_57824(class_9334.field_49637);
                int currentCmd = cmd != null ? cmd.comp_2382() : 0;
                // Model-data mapping: 1 becomes 3, and 0 or absent becomes 2; any other value is
                // left alone. onHit reverses it, so 3 returns to 1 and 2 is removed.
                if (currentCmd == 1) {
                    mainHand.method_57379(class_9334.field_49637, new class_9280(3));
                } else if (currentCmd == 0) {
                    mainHand.method_57379(class_9334.field_49637, new class_9280(2));
                }
            }
            
            if (player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7353(class_2561.method_43471("message.weapontu.crimsonchainswordhandler.25"), true);
            }
            // Play a sound effect representing empowerment
            if (player.method_37908() instanceof class_3218 serverWorld) {
                serverWorld.method_8396(null, player.method_24515(), class_3417.field_15168, class_3419.field_15248, 1.0f, 1.5f);
            }
        }
    }

    /**
     * Holds live entity references rather than UUIDs. The push direction is fixed at the moment of
     * the hit.
     */
    private static class BleedState {
        public final class_1309 target;
        public final class_1309 attacker;
        public int ticksLeft;
        public final class_243 knockbackDir;

        public BleedState(class_1309 target, class_1309 attacker, class_243 knockbackDir) {
            this.target = target;
            this.attacker = attacker;
            // Decremented before the check, so pulses land at 30, 20, 10 and 0. That is four
            // pulses, totalling 6 damage and 6 healing.
            this.ticksLeft = 20 * 2; // 2 seconds of bleeding
            this.knockbackDir = knockbackDir;
        }
    }
    
    /**
     * Copy-on-write lets tick remove bleeds and onHit replace them during iteration.
     */
    private static final List<BleedState> ACTIVE_BLEEDS = new CopyOnWriteArrayList<>();

    public static void tick(MinecraftServer server) {
        for (BleedState bleed : ACTIVE_BLEEDS) {
            // A bleed stops once its ticks run out or its target's method_5805 turns false.
            if (bleed.ticksLeft > 0 && bleed.target.method_5805()) {
                bleed.ticksLeft--;
                if (bleed.ticksLeft % 10 == 0) { // 0.5s
                    bleed.target.method_5643(bleed.target.method_37908().method_48963().method_48831(), 1.5f);
                    // The attacker is healed only while its own method_5805 is true.
                    if (bleed.attacker.method_5805()) {
                        bleed.attacker.method_6025(1.5f);
                    }
                    
                    // Apply knockback effect
                    class_243 kb = bleed.knockbackDir.method_1021(0.4).method_1031(0, 0.15, 0);
                    bleed.target.method_18799(bleed.target.method_18798().method_1019(kb));
                    bleed.target.field_6037 = true;

                    // Blood particles
                    if (bleed.target.method_37908() instanceof class_3218 serverWorld) {
                        double cx = bleed.target.method_23317();
                        // Particles are centred at half the target's height.
                        double cy = bleed.target.method_23318() + bleed.target.method_17682() / 2.0;
                        double cz = bleed.target.method_23321();
                        
                        // Block particles simulating the "dense blood"
                        serverWorld.method_14199(
                            new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                            cx, cy, cz, 25, 0.35, 0.45, 0.35, 0.15
                        );
                        // Tinged red dust particles
                        serverWorld.method_14199(
                            new class_2390(new Vector3f(0.85f, 0.02f, 0.02f), 1.5f),
                            cx, cy, cz, 15, 0.3, 0.4, 0.3, 0.05
                        );
                        serverWorld.method_14199(class_2398.field_11209, cx, cy, cz, 8, 0.25, 0.25, 0.25, 0.05);
                        
                        serverWorld.method_8396(null, bleed.target.method_24515(),
                            class_3417.field_15016, class_3419.field_15248, 1.0f, 1.2f);
                    }
                }
            } else {
                ACTIVE_BLEEDS.remove(bleed);
            }
        }
    }

    /**
     * The empowered branch clears the flag, restarts the bleed and starts both cooldowns. The
     * player-only item cooldown applies only when the attacker is a class_3222. The pull at the
     * end runs on every hit.
     */
    public static void onHit(class_1309 player, class_1309 target, long now) {
        UUID uid = player.method_5667();
        if (EMPOWERED.getOrDefault(uid, false)) {
            EMPOWERED.put(uid, false);
            // Remove existing bleed for this target to reset it
            ACTIVE_BLEEDS.removeIf(b -> b.target.equals(target));
            // The direction runs from attacker to target, so the bleed pulses push the target
            // away, while the pull below draws it back.
            class_243 toTarget = target.method_19538().method_1020(player.method_19538()).method_1029();
            ACTIVE_BLEEDS.add(new BleedState(target, player, toTarget));
            
            // Visual/Audio cues for starting a bleed
            if (player.method_37908() instanceof class_3218 serverWorld) {
                serverWorld.method_14199(class_2398.field_11227, target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 5, 0.5, 0.5, 0.5, 0.1);
                serverWorld.method_8396(null, target.method_24515(), class_3417.field_15236, class_3419.field_15248, 1.0f, 0.8f);
            }
            
            // Start cooldown and reset weapon
            WeaponTuState.setCooldown(uid, WeaponKind.CRIMSON_CHAINSWORD, now);
            if (player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7357().method_7906(ModItems.CRIMSON_CHAINSWORD, WeaponKind.CRIMSON_CHAINSWORD.defaultCooldown);
            }
            class_1799 mainHand = player.method_6047();
            // The model data is restored only if the sword is still in the main hand.
            if (mainHand.method_31574(ModItems.CRIMSON_CHAINSWORD)) {
                class_9280 cmd = mainHand.method_57824(class_9334.field_49637);
                int currentCmd = cmd != null ? cmd.comp_2382() : 0;
                if (currentCmd == 3) {
                    mainHand.method_57379(class_9334.field_49637, new class_9280(1));
                } else if (currentCmd == 2) {
                    mainHand.method_57381(class_9334.field_49637);
                }
            }
        }

        // Pull the target toward the attacker
        class_243 pullDir = player.method_19538().method_1020(target.method_19538()).method_1029().method_1021(0.4);
        // Only the horizontal part of the 0.4-scaled pull is used; the upward part is always 0.1.
        target.method_5762(pullDir.field_1352, 0.1, pullDir.field_1350);
        target.field_6037 = true;
    }

    public static void onKill(class_1309 player, class_1297 killedEntity) {
        // Only kills of a class_3222 or a CompanionEntity count. The effect lasts 300 ticks at
        // amplifier 1.
        if (killedEntity instanceof class_3222 || killedEntity instanceof CompanionEntity) {
            // Killing a player or companion grants an effect for 15 seconds
            player.method_6092(new class_1293(class_1294.field_5910, 300, 1, false, false, true));
            if (player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7353(class_2561.method_43471("message.weapontu.crimsonchainswordhandler.26"), true);
            }
        }
    }
}

/*
 * Drives a bow skill. tryUseSkill checks and sets a 2400-tick cooldown, throws the player backward
 * and upward against their look direction, and records a per-player state. The server-tick
 * listener from register() then holds the player in the air and fires an arrow every fourth tick.
 * This continues until tick 110 has passed, the bow leaves both hands, or the player is gone or
 * dead. cleanupPlayer undoes the gravity flag and effect the skill set, and the disconnect
 * listener runs it too. register() must run for queued skills to progress, and each call adds
 * another pair of listeners.
 */
package net.dallavio.weapontu.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class TempestBowHandler {

    /**
     * Ticks elapsed since the skill started, and the bow stack that is passed to every arrow
     * fired.
     */
    private static class SkillState {
        int ticks = 0;
        class_1799 bow;
        SkillState(class_1799 bow) { this.bow = bow; }
    }

    /**
     * Holds one state per player; it is read and changed by tryUseSkill and by both listeners.
     */
    private static final Map<UUID, SkillState> activeSkills = new HashMap<>();

    public static boolean tryUseSkill(class_3222 player, class_1799 bow) {
        long now = player.method_51469().method_8503().method_3780();
        // The cooldown is an absolute server tick stored per player and weapon kind in
        // WeaponTuState.COOLDOWNS.
        Map<WeaponKind, Long> cds = WeaponTuState.COOLDOWNS.computeIfAbsent(player.method_5667(), k -> new HashMap<>());
        Long expire = cds.get(WeaponKind.TEMPEST_BOW);
        if (expire != null && now < expire) {
            return false; // cooldown active
        }

        class_243 look = player.method_5720();
        // The push is the reverse of the horizontal look direction scaled by 1.5, with a fixed
        // upward 0.77. Example: looking along +X gives (-1.5, 0.77, 0).
        class_243 push = new class_243(-look.field_1352 * 1.5, 0.77, -look.field_1350 * 1.5);
        player.method_5762(push.field_1352, push.field_1351, push.field_1350);
        // Marks the velocity as changed and sends the player a velocity packet, so the push shows
        // up on the player's side right away.
        player.field_6037 = true;
        player.field_13987.method_14364(new class_2743(player));

        // Replaces any existing state, so the tick count restarts from 0.
        activeSkills.put(player.method_5667(), new SkillState(bow));

        player.method_5783(class_3417.field_14550, 1.0f, 1.0f);
        // 120s cooldown
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.TEMPEST_BOW, now);
        // The item cooldown matches the stored 2400-tick cooldown: 120 seconds.
        player.method_7357().method_7906(ModItems.TEMPEST_BOW, 2400);
        return true;
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Iterator<Map.Entry<UUID, SkillState>> it = activeSkills.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, SkillState> entry = it.next();
                class_3222 p = server.method_3760().method_14602(entry.getKey());
                // An offline player is only dropped from the map here; a player who is still
                // present but dead is also cleaned up.
                if (p == null || !p.method_5805()) {
                    it.remove();
                    if (p != null) cleanupPlayer(p);
                    continue;
                }
                
                // Cancel skill if player is no longer holding the bow
                boolean isHoldingBow = p.method_6047().method_31574(ModItems.TEMPEST_BOW) || p.method_6079().method_31574(ModItems.TEMPEST_BOW);
                if (!isHoldingBow) {
                    it.remove();
                    cleanupPlayer(p);
                    p.method_7353(class_2561.method_43471("message.weapontu.tempest_bow.cooldown"), true);
                    continue;
                }
                
                SkillState state = entry.getValue();
                state.ticks++;
                if (state.ticks == 1) {
                    // Lasts 115 ticks, which outlasts the 110-tick skill, and cleanupPlayer
                    // removes it on every way out.
                    p.method_6092(new class_1293(class_1294.field_5909, 115, 4, false, false, true));
                }

                // On ticks 1 and 2 the initial push is left to lift the player. From tick 3 on,
                // gravity is turned off and vertical speed is zeroed every tick while horizontal
                // speed is kept. Arrows fire on ticks 4, 8, …, 108: 27 arrows in all.
                if (state.ticks >= 3) {
                    p.method_5875(true); 
                    class_243 vel = p.method_18798();
                    p.method_18800(vel.field_1352, 0, vel.field_1350); 
                    p.field_6037 = true;
                    p.field_13987.method_14364(new class_2743(p));
                    
                    if (state.ticks % 4 == 0) {
                        shootArrow(p, state.bow);
                    }
                }

                // Ends on tick 111, after that tick's hover step has already run.
                if (state.ticks > 110) {
                    cleanupPlayer(p);
                    p.method_7353(class_2561.method_43471("message.weapontu.tempest_bow.cooldown"), true);
                    it.remove();
                }
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Clears the gravity flag and the effect before the player leaves, so they are not
            // carried past the session.
            if (activeSkills.containsKey(handler.field_14140.method_5667())) {
                cleanupPlayer(handler.field_14140);
                activeSkills.remove(handler.field_14140.method_5667());
            }
        });
    }

    private static void shootArrow(class_3222 player, class_1799 bow) {
        class_1667 arrow = new class_1667(
                player.method_37908(), player, new class_1799(class_1802.field_8107), bow);
        // Aimed by the player's pitch and yaw at speed 3.15 with zero divergence.
        arrow.method_24919(player, player.method_36455(), player.method_36454(), 0.0f, 3.15f, 0.0f);
        arrow.method_7438(4.0);
        arrow.field_7572 = class_1665.class_1666.field_7594;
        // The tag lets these arrows be told apart from ordinary arrows.
        arrow.method_5780("tempest_barrage_arrow");
        player.method_37908().method_8649(arrow);
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14600, class_3419.field_15248, 1.0f, 1.0f);
    }

    private static void cleanupPlayer(class_3222 player) {
        // Restores gravity and removes the effect added on the first skill tick.
        player.method_5875(false);
        player.method_6016(class_1294.field_5909);
    }

    public static void onArrowHitEntity(class_3218 world, class_1309 attacker, class_1309 target, class_1665 arrow) {
        // Apply one of two damage-over-time effects at random
        int rand = world.method_8409().method_43048(2);
        if (rand == 0) {
            target.method_6092(new class_1293(class_1294.field_5920, 100, 0));
        } else {
            target.method_6092(new class_1293(class_1294.field_5899, 100, 0));
        }
        arrow.method_31472();
    }
}

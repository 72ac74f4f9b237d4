/*
 * Chrono Sword: activate records the player's state into a ChronoSnapshot and starts the
 * recording that WeaponTuState.tickServer fills in and plays back; doRewindComplete puts the
 * recorded state back once the rewind ends.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ChronoHandler {

    /**
     * Recording length in ticks, the same 140 that every chrono_sword duration sync carries.
     */
    private static final long CHRONO_DURATION = 140L;

    private ChronoHandler() {
    }

    /**
     * Snapshots position, rotation, health, food, saturation and a copy of each active effect.
     * The dimension is stored as the world's registry id string, the form startRewind compares.
     */
    public static void activate(class_3222 player, long now) {
        List<class_1293> effects = new ArrayList<>();
        for (class_1293 effect : player.method_6026()) {
            effects.add(new class_1293(effect));
        }
        String dimension = player.method_37908().method_27983().method_29177().toString();
        WeaponTuState.ChronoSnapshot snap = new WeaponTuState.ChronoSnapshot(
                player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455(),
                player.method_6032(),
                player.method_7344().method_7586(), player.method_7344().method_7589(),
                now + CHRONO_DURATION, effects, dimension);
        WeaponTuState.CHRONO_STATES.put(player.method_5667(), snap);
        ServerPlayNetworking.send(player, new SyncSkillDurationPayload("chrono_sword", CHRONO_DURATION, CHRONO_DURATION, false));
    }

    /**
     * Teleports the player to the recorded spot, world and rotation and restores health (capped
     * at max health), food, saturation and the recorded effects in place of the current ones. A
     * recorded world that no longer exists leaves the player in the current one.
     */
    public static void doRewindComplete(class_3222 player, WeaponTuState.ChronoSnapshot snap) {
        class_3218 world = player.method_51469();
        for (class_3218 sw : player.method_5682().method_3738()) {
            if (sw.method_27983().method_29177().toString().equals(snap.dimension)) world = sw;
        }
        player.method_14251(world, snap.x(), snap.y(), snap.z(), snap.yaw(), snap.pitch());
        player.method_6033(Math.min(snap.health(), player.method_6063()));
        player.method_7344().method_7580(snap.foodLevel());
        player.method_7344().method_7581(snap.saturation());
        player.method_6012();
        for (class_1293 effect : snap.effects()) {
            player.method_6092(new class_1293(effect));
        }
    }
}

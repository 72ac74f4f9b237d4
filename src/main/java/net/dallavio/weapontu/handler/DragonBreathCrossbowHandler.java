/*
 * Tracks fired projectile entities so each server tick can draw a particle trail behind them, and
 * deals a small area hit where one lands. registerArrow adds an entity to a shared map keyed by
 * UUID, and tick draws particles and drops finished entries. onArrowImpact is called on its own
 * with the landing point and the shooter and does not read the map.
 */
package net.dallavio.weapontu.handler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class DragonBreathCrossbowHandler {

    /**
     * Keyed by entity UUID, so registering the same entity twice keeps one entry; being a
     * ConcurrentHashMap, it tolerates additions while tick's removeIf walks it.
     */
    private static final Map<UUID, class_1297> ACTIVE_ARROWS = new ConcurrentHashMap<>();

    private DragonBreathCrossbowHandler() {
    }

    public static void registerArrow(class_1297 entity) {
        if (entity != null) {
            ACTIVE_ARROWS.put(entity.method_5667(), entity);
        }
    }

    public static void tick(MinecraftServer server) {
        ACTIVE_ARROWS.entrySet().removeIf(entry -> {
            class_1297 entity = entry.getValue();
            // An entry is dropped once the entity is removed, not alive or method_24828 is true,
            // so the trail stops then and stale entities do not pile up in the map.
            if (entity == null || entity.method_31481() || !entity.method_5805() || entity.method_24828()) {
                return true;
            }

            class_1937 world = entity.method_37908();
            if (world instanceof class_3218 sw) {
                sw.method_14199(class_2398.field_11216,
                        entity.method_23317(), entity.method_23318(), entity.method_23321(),
                        4, 0.15, 0.15, 0.15, 0.01);
            }
            return false;
        });
    }

    public static void onArrowImpact(class_1309 shooter, class_243 impactPos, class_3218 world) {
        world.method_14199(class_2398.field_11216, impactPos.field_1352, impactPos.field_1351 + 0.5, impactPos.field_1350, 60, 1.2, 0.8, 1.2, 0.03);
        world.method_43128(null, impactPos.field_1352, impactPos.field_1351, impactPos.field_1350, class_3417.field_14803, class_3419.field_15248, 1.3f, 1.1f);
        world.method_43128(null, impactPos.field_1352, impactPos.field_1351, impactPos.field_1350, class_3417.field_15086, class_3419.field_15248, 0.8f, 1.4f);

        // Targets are live class_1309 entities inside a 3-block cube centred on impactPos, ±1.5 on
        // each axis.
        class_238 area = new class_238(
                impactPos.field_1352 - 1.5, impactPos.field_1351 - 1.5, impactPos.field_1350 - 1.5,
                impactPos.field_1352 + 1.5, impactPos.field_1351 + 1.5, impactPos.field_1350 + 1.5
        );

        for (class_1309 target : world.method_8390(class_1309.class, area, class_1309::method_5805)) {
            if (target == shooter || target instanceof class_1531) {
                continue;
            }
            // The team and ally checks need a shooter; with a null shooter every live entity in
            // the cube except class_1531 is hit.
            if (shooter != null && (target.method_5722(shooter) || TeamHandler.areAllies(shooter.method_5667(), target.method_5667()))) {
                continue;
            }
            
            target.field_6008 = 0; // Force damage to bypass the invulnerability frames
            
            // Each target takes 6.0 damage: a player shooter goes through damageWithNotify, any
            // other shooter uses the same source directly, and a null shooter falls back to the
            // method_48831 source.
            if (shooter instanceof class_3222 sp) {
                WeaponTuState.damageWithNotify(target, world.method_48963().method_48815(shooter, shooter), 6.0f, sp);
            } else if (shooter != null) {
                target.method_5643(world.method_48963().method_48815(shooter, shooter), 6.0f);
            } else {
                target.method_5643(world.method_48963().method_48831(), 6.0f);
            }
        }
    }
}

/*
 * Tracks which players have an empowered crossbow shot armed, and ties each fired arrow to a
 * vortex entity that follows it and then settles where the arrow lands. armEmpower sets a
 * per-player flag, refusing while the weapon is on cooldown. isEmpowered and consumeEmpower read
 * the flag and consumeEmpower clears it. spawnVortexForArrow records an arrow-to-vortex entry when
 * the arrow is released, and onArrowImpact takes that entry back out to stop the vortex at the hit
 * point, or builds a new vortex when there is none. Both static concurrent maps are keyed by UUID
 * and shared by every caller.
 */
package net.dallavio.weapontu.handler;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.ModEntities;
import net.dallavio.weapontu.entity.VortexEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class CycloneCrossbowHandler {

    // Danh sách player đang chờ bắn mũi tên cường hoá
    private static final ConcurrentHashMap<UUID, Boolean> EMPOWER_ARMED = new ConcurrentHashMap<>();

    /**
     * A player who was never armed has no key, so the default makes them read as not empowered.
     */
    public static boolean isEmpowered(UUID uid) {
        return EMPOWER_ARMED.getOrDefault(uid, false);
    }

    /**
     * Returns true only when this call removed an existing flag, so if two callers race, at most
     * one of them gets true and the armed shot is spent once.
     */
    public static boolean consumeEmpower(UUID uid) {
        return EMPOWER_ARMED.remove(uid) != null;
    }

    /**
     * Clears the flag without reporting whether one was there, so calling it for a player who was
     * never armed does nothing.
     */
    public static void reset(UUID uid) {
        EMPOWER_ARMED.remove(uid);
    }

    public static void armEmpower(class_3222 player, long now) {
        UUID uid = player.method_5667();
        // An already armed player returns here, before the cooldown check, so arming again repeats
        // neither the message nor the sound and particles.
        if (isEmpowered(uid)) return;

        if (WeaponTuState.isOnCooldown(player, WeaponKind.CYCLONE_CROSSBOW, now)) {
            long remaining = WeaponTuState.getRemainingCooldown(player, WeaponKind.CYCLONE_CROSSBOW, now);
            // Turns the remaining ticks into seconds with integer division plus one, so a partial
            // second still shows: for example, 35 ticks shows 2 and 40 ticks shows 3.
            player.method_7353(class_2561.method_43469("message.weapontu.cyclone_crossbow.cooldown", remaining / 20 + 1), true);
            return;
        }

        // The flag stays set until consumeEmpower or reset removes it, and this method does not
        // start the cooldown.
        EMPOWER_ARMED.put(uid, true);
        player.method_7353(class_2561.method_43471("message.weapontu.cyclone_crossbow.empowered"), true);
        class_3218 world = player.method_51469();
        world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_49049, class_3419.field_15248, 1.1f, 1.3f);
        world.method_14199(class_2398.field_47494,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 8, 0.4, 0.4, 0.4, 0.05);
    }

    // Lưu mapping projectile -> vortex để khi va chạm dừng đúng vortex
    private static final ConcurrentHashMap<UUID, VortexEntity> ARROW_VORTEX_MAP = new ConcurrentHashMap<>();

    // Gọi ngay khi mũi tên rời tang cung — vortex bám theo arrow suốt hành trình
    public static void spawnVortexForArrow(class_1309 shooter, class_1297 arrow, class_3218 world) {
        // The vortex gets its owner, the arrow it follows and a 100-tick lifetime, and it is
        // placed 0.8 below the arrow before it is added to the world.
        VortexEntity vortex = new VortexEntity(ModEntities.VORTEX, world);
        vortex.setOwner(shooter);
        vortex.setTrackedArrow(arrow);
        vortex.setMaxTicks(100);
        vortex.method_5814(
            arrow.method_23317(), arrow.method_23318() - 0.8, arrow.method_23321()
        );
        world.method_8649(vortex);
        // Entries whose vortex is no longer alive are dropped first, so arrows that never hit
        // anything do not stay in the map.
        ARROW_VORTEX_MAP.values().removeIf(v -> !v.method_5805());
        // The entry is keyed by the arrow's UUID so that onArrowImpact can find it, and it stays
        // in the map until that arrow's impact removes it or its vortex is no longer alive.
        ARROW_VORTEX_MAP.put(arrow.method_5667(), vortex);
    }

    // Được gọi khi mũi tên bất kỳ va chạm bất cứ thứ gì
    public static void onArrowImpact(class_1297 arrow, class_243 impactPos, class_3218 world) {
        VortexEntity vortex = null;

        // Kiểm tra có vortex đi kèm không
        if (arrow != null) {
            // Using remove rather than get means a second impact by the same arrow finds nothing,
            // and the map does not keep a finished entry.
            vortex = ARROW_VORTEX_MAP.remove(arrow.method_5667());
        }

        // If the mapped vortex is no longer alive, for example because its 100 ticks ran out
        // during the flight, the else branch spawns a fresh one, so every impact leaves a vortex.
        if (vortex != null && vortex.method_5805()) {
            // Dừng vortex tại vị trí mũi tên vừa đụng
            vortex.stopAt(impactPos);
        } else {
            // Không có vortex đi kèm (vd: bắn từ mob) -> vẫn tạo cơn lốc
            vortex = new VortexEntity(ModEntities.VORTEX, world);
            // The owner is set only when the arrow is a class_1665 whose method_24921 result is a
            // class_1309. Otherwise the new vortex has no owner.
            if (arrow instanceof class_1665 ppe && ppe.method_24921() instanceof class_1309 le) {
                vortex.setOwner(le);
            }
            vortex.setMaxTicks(100);
            // The vortex is positioned with stopAt before method_8649 adds it, so it appears at
            // the impact point.
            vortex.stopAt(impactPos);
            world.method_8649(vortex);
        }

        // Both sounds and the single particle play on every impact, whichever branch above ran.
        world.method_60511(null, impactPos.field_1352, impactPos.field_1351, impactPos.field_1350,
            class_3417.field_49049, class_3419.field_15248, 1.3f, 1.0f);
        // Âm thanh vụ nổ
        world.method_43128(null, impactPos.field_1352, impactPos.field_1351, impactPos.field_1350,
                class_3417.field_15238, class_3419.field_15248, 1.1f, 1.5f);

        // Hạt cố định tại điểm va chạm
        world.method_14199(class_2398.field_49140,
                impactPos.field_1352, impactPos.field_1351 + 0.5, impactPos.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
    }
}

/*
 * Carries one player's staff state, keyed by their UUID: charge, whether a buff is on, the buff's
 * remaining ticks, and two skill numbers. Every instance reports the shared ID from method_56479,
 * and CODEC turns the record into bytes and back.
 */
package net.dallavio.weapontu.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AquaStaffSyncPayload(
        UUID playerUuid,
        int charge,
        boolean buffActive,
        int buffTicksRemaining,
        int unlockedSkill,
        int nextSkill
) implements class_8710 {
    public static final class_8710.class_9154<AquaStaffSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "aqua_staff_sync"));

    /**
     * The writer and the reader must handle the six fields in the same order, with matching calls
     * (method_10804 out, method_10816 in). Reordering one side shifts every later field on decode.
     */
    public static final class_9139<class_9129, AquaStaffSyncPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10797(value.playerUuid);
                buf.method_10804(value.charge);
                buf.method_52964(value.buffActive);
                buf.method_10804(value.buffTicksRemaining);
                buf.method_10804(value.unlockedSkill);
                buf.method_10804(value.nextSkill);
            },
            buf -> new AquaStaffSyncPayload(
                    buf.method_10790(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

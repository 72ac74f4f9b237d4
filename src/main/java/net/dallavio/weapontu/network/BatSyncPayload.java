/*
 * Pairs a player's UUID with an on/off flag under the weapontu:bat_sync id, so a receiver can pick
 * out this record and decode it with CODEC.
 */
package net.dallavio.weapontu.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BatSyncPayload(UUID playerUuid, boolean active) implements class_8710 {

    public static final class_8710.class_9154<BatSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "bat_sync"));

    /**
     * Writes playerUuid and then active, and reads them back in that same order into the
     * constructor; swapping the pairs changes the byte layout on both ends.
     */
    public static final class_9139<class_9129, BatSyncPayload> CODEC =
            class_9139.method_56435(
                    class_4844.field_48453, p -> p.playerUuid,
                    class_9135.field_48547,  p -> p.active,
                    BatSyncPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

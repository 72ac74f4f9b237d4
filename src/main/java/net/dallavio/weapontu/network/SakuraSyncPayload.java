/*
 * Syncs one player's charge as a UUID plus an int. CODEC encodes playerUuid and then charge, and
 * decodes them back through the canonical constructor, so the accessor order must follow the
 * record header.
 */
package net.dallavio.weapontu.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SakuraSyncPayload(UUID playerUuid, int charge) implements class_8710 {
    public static final class_8710.class_9154<SakuraSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("weapontu", "sakura_sync"));

    public static final class_9139<class_9129, SakuraSyncPayload> CODEC = class_9139.method_56435(
            class_4844.field_48453, SakuraSyncPayload::playerUuid,
            class_9135.field_49675, SakuraSyncPayload::charge,
            SakuraSyncPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

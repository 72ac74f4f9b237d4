/*
 * Sends a caster's UUID, the UUID whose skin is used, and an on/off flag as one payload. CODEC
 * writes the two UUIDs and then the flag in header order and rebuilds the record from them.
 */
package net.dallavio.weapontu.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Syncs a caster's possession of a target's skin. */
public record ElderEyePossessSyncPayload(
        UUID casterId,
        UUID targetSkinUuid,
        boolean active
) implements class_8710 {

    public static final class_8710.class_9154<ElderEyePossessSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "elder_eye_possess_sync"));

    /**
     * Both UUID fields use the same codec, so only their position tells casterId from
     * targetSkinUuid. Swapping the first two pairs would silently swap the ids without any decode
     * error.
     */
    public static final class_9139<class_9129, ElderEyePossessSyncPayload> CODEC =
            class_9139.method_56436(
                    class_4844.field_48453, ElderEyePossessSyncPayload::casterId,
                    class_4844.field_48453, ElderEyePossessSyncPayload::targetSkinUuid,
                    class_9135.field_48547, ElderEyePossessSyncPayload::active,
                    ElderEyePossessSyncPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

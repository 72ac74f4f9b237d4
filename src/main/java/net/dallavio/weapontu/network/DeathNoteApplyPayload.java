/*
 * Carries a target name and a sneaking flag under the weapontu:deathnote_apply id; CODEC
 * serialises both fields, and method_56479 returns ID so the record is matched to that codec.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record DeathNoteApplyPayload(String targetName, boolean isSneaking) implements class_8710 {

    public static final class_8710.class_9154<DeathNoteApplyPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "deathnote_apply"));

    /**
     * Two-field codec: targetName is written before isSneaking, and the read side rebuilds the
     * record from them in the same order.
     */
    public static final class_9139<class_9129, DeathNoteApplyPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48554, DeathNoteApplyPayload::targetName,
                    class_9135.field_48547,   DeathNoteApplyPayload::isSneaking,
                    DeathNoteApplyPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

/*
 * Holds just a sneaking flag under the weapontu:deathnote_ui id, encoded and decoded by CODEC.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record DeathNoteUiPayload(boolean isSneaking) implements class_8710 {

    public static final class_8710.class_9154<DeathNoteUiPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "deathnote_ui"));

    /**
     * isSneaking is the only field, written with the same boolean codec the sync records use for
     * active.
     */
    public static final class_9139<class_9129, DeathNoteUiPayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48547, DeathNoteUiPayload::isSneaking,
                    DeathNoteUiPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

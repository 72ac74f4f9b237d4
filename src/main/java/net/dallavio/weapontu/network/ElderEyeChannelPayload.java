/*
 * Sends three values as one payload: a progress float, whether the receiver is the target, and the
 * other party's name. CODEC encodes them in record order.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ElderEyeChannelPayload(float progress, boolean isTarget, String otherName) implements class_8710 {
    public static final class_8710.class_9154<ElderEyeChannelPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "elder_eye_channel"));
    /**
     * method_56436 pairs each field codec with its accessor and passes the three decoded values to
     * the canonical constructor in the same order, so this list must follow the record header.
     */
    public static final class_9139<class_9129, ElderEyeChannelPayload> CODEC =
            class_9139.method_56436(
                    class_9135.field_48552, ElderEyeChannelPayload::progress,
                    class_9135.field_48547, ElderEyeChannelPayload::isTarget,
                    class_9135.field_48554, ElderEyeChannelPayload::otherName,
                    ElderEyeChannelPayload::new
            );
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

/*
 * Defines a payload with no fields that acts only as a signal: its ID names the message and there
 * is no data to carry.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RibbitJumpPayload() implements class_8710 {

    public static final class_8710.class_9154<RibbitJumpPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "ribbit_jump"));

    /**
     * The record has no fields, so one shared instance handed to method_56431 is all the codec
     * needs.
     */
    public static final class_9139<class_9129, RibbitJumpPayload> CODEC =
            class_9139.method_56431(new RibbitJumpPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

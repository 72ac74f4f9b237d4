/*
 * Wraps one guess string under the weapontu:deathnote_guess id, with CODEC turning that single
 * field into bytes and back.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload carrying a player's DeathNote guess.
 */
public record DeathNoteGuessPayload(String guess) implements class_8710 {

    public static final class_8710.class_9154<DeathNoteGuessPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "deathnote_guess"));

    /**
     * method_56434 takes a single codec-getter pair, so only guess travels; decoding hands the
     * value it reads straight to the constructor.
     */
    public static final class_9139<class_9129, DeathNoteGuessPayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48554, DeathNoteGuessPayload::guess,
                    DeathNoteGuessPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

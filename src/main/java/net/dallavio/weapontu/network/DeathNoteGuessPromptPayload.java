/*
 * Sends a single integer count under the weapontu:deathnote_guess_prompt id; CODEC covers that one
 * field, and method_56479 ties each instance to ID.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload prompting for a DeathNote guess, carrying the remaining seconds.
 */
public record DeathNoteGuessPromptPayload(int remainingSeconds) implements class_8710 {

    public static final class_8710.class_9154<DeathNoteGuessPromptPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "deathnote_guess_prompt"));

    /**
     * One codec-getter pair: remainingSeconds is the only value written, and reading it back calls
     * the constructor with it unchanged.
     */
    public static final class_9139<class_9129, DeathNoteGuessPromptPayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48550, DeathNoteGuessPromptPayload::remainingSeconds,
                    DeathNoteGuessPromptPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

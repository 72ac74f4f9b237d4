// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's own player.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** A sound the client player played for itself (the game plays it locally). */
    public record PlayedSound(class_3414 sound, float volume, float pitch) {
    }

    private final class_310 client;
    /** Sounds played through method_5783, recorded so a test can read them. */
    public final List<PlayedSound> playedSoundsStandin = new ArrayList<>();

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.client = client;
    }

    @Override
    public void method_5783(class_3414 sound, float volume, float pitch) {
        playedSoundsStandin.add(new PlayedSound(sound, volume, pitch));
    }

    /**
     * Host side: takes over what the server last told the client about its player (position, rotation, health,
     * inventory and selected slot), as the game's sync packets would.
     */
    public void copyFrom(class_1657 player) {
        method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
        method_6033(player.method_6032());
        method_31548().method_7377(player.method_31548());
        field_6012 = player.field_6012;
    }
}

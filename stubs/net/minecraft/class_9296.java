// Stand-in for Minecraft's ProfileComponent (class_9296): the game profile shown by a player head.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public final class class_9296 {
    private final GameProfile profile;

    public class_9296(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile comp_2413() {
        return profile;
    }
}

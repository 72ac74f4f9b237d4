// Stand-in for Minecraft's PlayerListEntry (class_640): one player in the client's player list, with the skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    /** Skins are not downloaded here: the default skin for the profile's UUID. */
    public class_8685 method_52810() {
        return class_1068.method_4648(profile.getId());
    }
}

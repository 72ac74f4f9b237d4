// Stand-in for Minecraft's DefaultSkinHelper (class_1068): the default skin of a player without one, chosen by UUID.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_2960 WIDE = class_2960.method_60656("textures/entity/player/wide/steve.png");
    private static final class_2960 SLIM = class_2960.method_60656("textures/entity/player/slim/alex.png");

    private class_1068() {
    }

    public static class_2960 method_4649() {
        return WIDE;
    }

    public static class_8685 method_4648(UUID uuid) {
        return new class_8685((uuid.hashCode() & 1) == 0 ? WIDE : SLIM, null, null);
    }
}

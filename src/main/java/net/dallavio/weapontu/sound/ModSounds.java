/*
 * Builds two sound events, each from its own id, and registers both under those same ids when
 * registerSounds runs.
 */
package net.dallavio.weapontu.sound;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {

    private ModSounds() {
    }

    public static final class_2960 TEMPLE_AMBIENT_ID =
            class_2960.method_60655("weapontu", "temple.ambient");

    public static final class_3414 TEMPLE_AMBIENT =
            class_3414.method_47908(TEMPLE_AMBIENT_ID);

    public static final class_2960 KING_CRIMSON_4_START_ID =
            class_2960.method_60655("weapontu", "custome.kingcrimson4.start");

    public static final class_3414 KING_CRIMSON_4_START =
            class_3414.method_47908(KING_CRIMSON_4_START_ID);

    /**
     * Each event is registered under the same id object that built it, so the registry key and the
     * event's own id always agree.
     */
    public static void registerSounds() {
        class_2378.method_10230(class_7923.field_41172, TEMPLE_AMBIENT_ID, TEMPLE_AMBIENT);
        class_2378.method_10230(class_7923.field_41172, KING_CRIMSON_4_START_ID, KING_CRIMSON_4_START);
    }
}

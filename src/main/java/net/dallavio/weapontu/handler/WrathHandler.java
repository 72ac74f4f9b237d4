/*
 * Starts the Wrath berserk state for a living entity. Unless WeaponTuState reports the
 * WRATH_BERSERK cooldown, it zeroes the stored rage, applies three 300-tick effects and starts the
 * cooldown from the given tick, then plays particles and a sound in a server world and messages a
 * server player.
 */
package net.dallavio.weapontu.handler;

import java.util.UUID;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * WrathHandler — xử lý chế độ Cuồng Nộ của The Wrath.
 */
public final class WrathHandler {

    /**
     * Private constructor; the class holds only static methods.
     */
    private WrathHandler() {}

    // ================================================================
    // Berserk mode (Chế độ Cuồng Nộ)
    // ================================================================

    /**
     * Kích hoạt chế độ cuồng nộ cho người chơi (nếu không đang cooldown).
     *
     * @param user   người chơi
     * @param now    tick hiện tại
     */
    public static void activateBerserk(class_1309 user, long now) {
        // The cooldown check comes first, so a call during cooldown leaves rage, effects and
        // cooldown unchanged.
        UUID uid = user.method_5667();

        // Kiểm tra cooldown
        if (WeaponTuState.isOnCooldown(uid, WeaponKind.WRATH_BERSERK, now))
            return;

        // Reset rage về 0 (đã dùng hết năng lượng)
        WeaponTuState.WRATH_RAGE.put(uid, 0);

        // Hiệu ứng buff chiến đấu
        user.method_6092(
                new class_1293(class_1294.field_5910, 300, 2, false, true, true));
        // This effect and the next also last 300 ticks, but at amplifier 0 instead of the 2 above.
        user.method_6092(
                new class_1293(class_1294.field_5904, 300, 0, false, true, true));
        user.method_6092(
                new class_1293(class_1294.field_5907, 300, 0, false, true, true));

        // Kích hoạt cooldown
        WeaponTuState.setCooldown(uid, WeaponKind.WRATH_BERSERK, now);

        // Hiệu ứng hình ảnh + âm thanh
        if (user.method_37908() instanceof class_3218 sw) {
            sw.method_14199(
                    class_2398.field_11239,
                    user.method_23317(), user.method_23318() + 1.0, user.method_23321(),
                    50, 0.5, 1.0, 0.5, 0.2);
            sw.method_8396(null, user.method_24515(),
                    class_3417.field_14671, class_3419.field_15248,
                    1.0f, 0.8f);
        }

        // Only a class_3222 gets the translated message; other entities still get the effects and
        // the cooldown.
        if (user instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43471("message.weapontu.wrathhandler.149"), false);
        }
    }
}

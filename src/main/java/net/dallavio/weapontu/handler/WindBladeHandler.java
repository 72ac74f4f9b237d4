/*
 * Applies two ability effects in a class_3218 world. use pushes a living entity along its
 * normalized look direction with extra lift, plays particles and a sound, messages a server player
 * and records a cooldown tick in WeaponTuState.WIND_DASH_TICKS. explode damages and lifts every
 * living entity in a box around a point, except the attacker. The two methods share no state.
 */
package net.dallavio.weapontu.handler;

import java.util.List;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * WindBladeHandler — xử lý Wind Dash và vụ nổ Fatal Swipe AOE.
 */
public final class WindBladeHandler {

    /**
     * Private constructor, so this holder of static methods is never instantiated.
     */
    private WindBladeHandler() {
    }

    // ================================================================
    // WIND DASH
    // ================================================================

    /**
     * Wind Dash — dash về hướng nhìn + 0.5 block lên trời.
     * Không stun, không damage — chỉ flight thuần.
     */
    public static void use(class_1309 user) {
        // Runs only when the entity's world is a class_3218; in any other world it returns before
        // any velocity, effect or cooldown is applied.
        if (!(user.method_37908() instanceof class_3218 sw))
            return;

        // 1. Tính hướng nhìn (chuẩn hóa)
        class_243 look = user.method_5720().method_1029();

        // 2. Dash 3 block
        double dashMultiplier = 3.0;
        double abduction = 0.5;
        // Worked example: looking level along +x gives look (1, 0, 0), so the vector passed to
        // method_5762 is (3, 0.5, 0); looking straight up gives (0, 3.5, 0), because the 0.5 is
        // always added to the vertical part.
        class_243 launchVector = look.method_1021(dashMultiplier);
        user.method_5762(launchVector.field_1352, launchVector.field_1351 + abduction, launchVector.field_1350);

        // 3. Buộc cập nhật packet tốc độ cho client
        user.field_6037 = true;

        // 4. Hiệu ứng & Âm thanh
        sw.method_14199(class_2398.field_11204, user.method_23317(), user.method_23318() + 1.0, user.method_23321(),
                40, 0.5, 0.5, 0.5, 0.2);
        sw.method_8396(null, user.method_24515(), class_3417.field_49049.comp_349(),
                class_3419.field_15248, 1.0f, 1.2f);

        if (user instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43471("message.weapontu.windbladehandler.148"), true);
        }
        // 5. Lưu cooldown
        long now = sw.method_8503().method_3780();
        // Stores the current server tick plus 15 under the entity's UUID, replacing any earlier
        // value: a dash at tick 1000 records 1015.
        WeaponTuState.WIND_DASH_TICKS.put(user.method_5667(), now + 15L);

        // Hiệu ứng 2s cấp 255 trong lúc dash
        user.method_6092(new class_1293(class_1294.field_5907, 40, 255, false, false));
    }

    // ================================================================
    // FATAL SWIPE AOE
    // ================================================================

    /**
     * Fatal Swipe AOE — nổ particle, hất tung mục tiêu lân cận + sát thương 15, không teleport.
     */
    public static void explode(class_3218 sw, class_243 pos, class_1297 attacker) {
        sw.method_14199(class_2398.field_47494, pos.field_1352, pos.field_1351, pos.field_1350, 20, 2.0, 2.0, 2.0, 0.1);
        sw.method_14199(class_2398.field_11204, pos.field_1352, pos.field_1351, pos.field_1350, 30, 2.0, 2.0, 2.0, 0.2);
        sw.method_8396(null, class_2338.method_49638(pos),
                class_3417.field_49049.comp_349(), class_3419.field_15248,
                2.0f, 1.0f);

        // The box reaches 4 blocks each way on x and z, 2 below and 3 above: for pos (10, 64, 10)
        // it runs from (6, 62, 6) to (14, 67, 14).
        class_238 aoeBox = new class_238(pos.field_1352 - 4, pos.field_1351 - 2, pos.field_1350 - 4,
                pos.field_1352 + 4, pos.field_1351 + 3, pos.field_1350 + 4);
        // The filter drops only the attacker, matched by UUID; with a null attacker every living
        // entity in the box is hit.
        List<class_1309> list = sw.method_8390(
                class_1309.class, aoeBox,
                e -> attacker == null || !e.method_5667().equals(attacker.method_5667()));

        for (class_1309 e : list) {
            e.method_18800(0, 1.5, 0);
            e.field_6037 = true;
            // Only a class_1657 attacker is passed into the damage source; any other or null
            // attacker gets the attacker-less source, and both deal 15.
            if (attacker instanceof class_1657 le)
                e.method_5643(sw.method_48963().method_48802(le), 15f);
            else
                e.method_5643(sw.method_48963().method_48830(), 15f);
        }
    }

}

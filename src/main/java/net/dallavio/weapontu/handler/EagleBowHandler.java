/*
 * Works out a headshot damage multiplier from where a hit lands on the target's bounding box. Also
 * keeps a jump effect on the player while the bow stack has jump mode on.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.EagleBowItem;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;

/**
 * Xử lý hệ số sát thương của Eagle Bow khi bắn trúng đầu mục tiêu.
 */
public class EagleBowHandler {

    /**
     * Kiểm tra xem cú bắn có trúng đầu không và tính hệ số sát thương.
     */
    public static float calculateDamageMultiplier(class_1297 target, double hitY) {
        if (target instanceof class_1309) {
            class_238 box = target.method_5829();
            double topY = box.field_1325;
            double height = box.method_17940();
            
            // Vùng đầu tính từ đỉnh xuống: tối thiểu 0.45 block hoặc 25% chiều cao.
            double headZone = Math.max(0.45, height * 0.25); 

            // Example: a 1.8-block target uses the 0.45 minimum, while a 4-block target uses 1.0,
            // so hits in its top block triple the damage.
            if (hitY >= topY - headZone) {
                return 3.0F;
            }
        }
        return 1.0F;
    }

    /**
     * Hiệu ứng Jump Mode.
     */
    public static void applyJumpBoost(class_1657 player, class_1799 stack) {
        // The effect lasts 5 ticks, so it holds only while this is called repeatedly.
        if (EagleBowItem.isJumpModeOn(stack)) {
            // Jump Boost IV (amplifier 3)
            player.method_6092(new class_1293(class_1294.field_5913, 5, 3, false, false, true));
        }
    }
}

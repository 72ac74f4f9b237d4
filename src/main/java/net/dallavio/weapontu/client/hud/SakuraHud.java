/*
 * Draws the Sakura Tessen charge meter above the hotbar while that item is in the main hand and
 * WeaponTuClientMod.currentSakuraCharge is above zero. The charge is measured out of 100 and shown
 * as two 38-pixel fill strips on either side of a center petal image. Once the charge reaches 100,
 * the petal texture and fill colors switch and a ready label is added. Everything is drawn inside
 * a pushed matrix translated by 500 in z, which is popped at the end.
 */
package net.dallavio.weapontu.client.hud;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.client.WeaponTuClientMod;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public class SakuraHud {
    private static final class_2960 BAR_TEXTURE = class_2960.method_60655("weapontu", "textures/ui/gui/component/sakura_petal_bar/bar.png");
    private static final class_2960 PETAL_ON_TEXTURE = class_2960.method_60655("weapontu", "textures/ui/gui/component/sakura_petal_bar/petal_on.png");
    private static final class_2960 PETAL_OFF_TEXTURE = class_2960.method_60655("weapontu", "textures/ui/gui/component/sakura_petal_bar/petal_off.png");

    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) return;

        // Chỉ hiện khi cầm Sakura Tessen
        class_1799 stack = player.method_6047();
        if (stack.method_7960() || !stack.method_31574(ModItems.SAKURA_TESSEN)) {
            return;
        }

        // Lấy charge hiện tại từ WeaponTuClientMod
        int charge = WeaponTuClientMod.currentSakuraCharge;
        if (charge <= 0) return; // Ẩn khi charge = 0

        float maxCharge = 100.0f;
        // Charges above 100 clamp to a full bar, so the ratio always stays within 0..1.
        float ratio = Math.min(1.0f, Math.max(0.0f, charge / maxCharge));

        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();

        int barWidth = 104;
        int barHeight = 19;
        // Centers the 104-pixel frame; an odd leftover from the subtraction is rounded down by
        // integer division.
        int x = (screenWidth - barWidth) / 2;
        int y = screenHeight - 74;

        boolean isFull = charge >= 100;

        // 1. Vẽ khung thanh
        context.method_51452();
        // This push is matched by the pop at the end of render, and there is no return between
        // them.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0f, 0.0f, 500.0f);

        context.method_25290(BAR_TEXTURE, x, y, 0.0f, 0.0f, barWidth, barHeight, barWidth, barHeight);
        // Dark backing for the two channels, x + 6 to x + 44 and x + 60 to x + 98, each 38 wide
        // and 3 tall. The 14-pixel petal area at x + 45 lies between them.
        context.method_25294(x + 6, y + 8, x + 44, y + 11, 0xEE1A0A1F);
        context.method_25294(x + 60, y + 8, x + 98, y + 11, 0xEE1A0A1F);
        // 2. Thanh năng lượng gồm 2 nửa, mỗi nửa 38 pixel
        int totalPixels = 76;
        // Example: charge 60 gives ratio 0.6, and 45.6 rounds to 46 pixels. The left strip gets 38
        // of them and the right strip gets 8.
        int filledPixels = Math.round(ratio * totalPixels);
        // Lấp đầy nửa trái trước, phần dư sang nửa phải
        int leftFill = Math.min(filledPixels, 38);
        int rightFill = Math.max(0, filledPixels - 38);

        // Hiệu ứng đổi màu khi đầy
        int fillColor = isFull ? 0xFFFF1493 : 0xFFFF69B4;
        int glowColor = isFull ? 0xFFFFB6C1 : 0xFFFFC0CB;

        if (leftFill > 0) {
            // Thanh trái từ cánh ra giữa
            context.method_25294(x + 6, y + 8, x + 6 + leftFill, y + 11, fillColor);
            context.method_25294(x + 6, y + 8, x + 6 + leftFill, y + 9, glowColor);
        }

        if (rightFill > 0) {
            // Thanh phải từ giữa ra cánh
            context.method_25294(x + 60, y + 8, x + 60 + rightFill, y + 11, fillColor);
            context.method_25294(x + 60, y + 8, x + 60 + rightFill, y + 9, glowColor);
        }

        // 3. Vẽ nụ hoa ở giữa thanh
        class_2960 centerPetal = isFull ? PETAL_ON_TEXTURE : PETAL_OFF_TEXTURE;
        // Drawn after the fill strips, so it sits over the gap between them.
        context.method_25290(centerPetal, x + 45, y, 0.0f, 0.0f, 14, 19, 14, 19);

        // Vẽ dòng chữ "READY" khi đầy
        if (isFull) {
            class_2561 text = class_2561.method_43471("hud.weapontu.sakura.ready");
            int textW = client.field_1772.method_27525(text);
            context.method_27535(client.field_1772, text, (screenWidth - textW) / 2, y - 10, 0xFFFF69B4);
        }

        context.method_51448().method_22909();
        context.method_51452();
    }
}

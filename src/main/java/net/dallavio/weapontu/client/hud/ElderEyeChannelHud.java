/*
 * Keeps the last channel state pushed in through update and draws it each frame through render as
 * a titled box with a 140-pixel progress bar and percentage. isTarget chooses between two color
 * schemes, and otherName fills the subtitle in either one. The state lives in public static fields
 * shared by the two calls, so update must keep being called for the bar to stay visible. render
 * hides the bar while progress is at or below 0.001. It also zeroes progress itself once no update
 * has arrived for more than 400 ms.
 */
package net.dallavio.weapontu.client.hud;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * HUD thanh tiến độ "Thị Uy" cho item Elder Eye.
 * - Người cast: thanh xanh dương ở trên action bar.
 * - Mục tiêu bị cast: thanh đỏ cảnh báo nhấp nháy ở cùng vị trí.
 */
public final class ElderEyeChannelHud {
    /**
     * Raw value from update. render clamps it to 0..1 only for drawing, so values above 1 still
     * show a full bar and 100%.
     */
    public static float progress = 0f;
    public static boolean isTarget = false;
    public static String otherName = "";
    /**
     * Wall-clock time of the last update, compared against the current time in render to expire a
     * stale bar.
     */
    public static long lastUpdateMillis = 0;

    private ElderEyeChannelHud() {}

    /**
     * Stores all three values and stamps the time. A null name becomes the empty string, so the
     * subtitle argument is never null.
     */
    public static void update(float prog, boolean target, String name) {
        progress = prog;
        isTarget = target;
        otherName = name != null ? name : "";
        lastUpdateMillis = System.currentTimeMillis();
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        if (progress <= 0.001f) return;
        // Ẩn HUD nếu không còn nhận cập nhật
        if (System.currentTimeMillis() - lastUpdateMillis > 400L) {
            // Zeroing progress makes every later frame return at the first check, without reading
            // the clock, until the next update arrives.
            progress = 0f;
            return;
        }

        class_310 client = class_310.method_1551();
        // Nothing is drawn when there is no player or when client.field_1690.field_1842 is true.
        if (client.field_1724 == null || client.field_1690.field_1842) return;

        class_327 textRenderer = client.field_1772;
        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();

        int cx = screenWidth / 2;
        // Vị trí HUD: phía trên action bar một chút
        int y = screenHeight - 82;

        int barWidth = 140;
        int barHeight = 8;
        int bx = cx - barWidth / 2;
        // The bar sits 16 pixels below the title row, which leaves room for the subtitle at y + 9.
        // Example: on a 240-high screen y is 158, and the bar spans 174 to 182.
        int by = y + 16;

        float clampedProgress = Math.min(1.0f, Math.max(0.0f, progress));
        // Truncates toward zero. Progress 0.5 gives 70 of 140 pixels, and 0.999 gives 139.
        int filledWidth = (int) (barWidth * clampedProgress);

        if (isTarget) {
            // GIAO DIỆN MỤC TIÊU: CẢNH BÁO
            long time = System.currentTimeMillis();
            // Nhấp nháy đỏ cam cho cảnh báo
            boolean flash = (time / 200L) % 2L == 0L;
            // flash flips every 200 ms, because the parity of time / 200 changes each 200 ms. The
            // title and box outline share this alternating color.
            int titleColor = flash ? 0xFFFF3333 : 0xFFFFAA00;

            // Tùy biến văn bản có format
            class_2561 title = class_2561.method_43471("hud.weapontu.elder_eye.target_title");
            class_2561 subtitle = class_2561.method_43469("hud.weapontu.elder_eye.target_subtitle", otherName);

            int tw = textRenderer.method_27525(title);
            int sw = textRenderer.method_27525(subtitle);

            // Hộp tiêu đề cảnh báo màu đỏ sẫm
            context.method_25294(cx - 90, y - 6, cx + 90, by + barHeight + 6, 0xB02A0000);
            // The outline height is (by + barHeight + 6) - (y - 6), which is 36 with the fixed
            // offsets. Its width is 180, so it traces exactly the dark box filled just above.
            context.method_49601(cx - 90, y - 6, 180, by + barHeight + 6 - (y - 6), titleColor);

            context.method_51439(textRenderer, title, cx - tw / 2, y, titleColor, true);
            context.method_51439(textRenderer, subtitle, cx - sw / 2, y + 9, 0xFFCCCCCC, true);

            // Background bar
            context.method_25294(bx, by, bx + barWidth, by + barHeight, 0xFF3D0808);
            // Bar fill
            context.method_25294(bx, by, bx + filledWidth, by + barHeight, 0xFFFF2200);
            // Viền
            context.method_49601(bx - 1, by - 1, barWidth + 2, barHeight + 2, 0xFFFF5555);

            // The percentage also truncates, so 0.999 reads 99% and only a clamped progress of 1
            // reads 100%. It is centered over the bar using its own pixel width.
            String pct = (int)(clampedProgress * 100) + "%";
            int pw = textRenderer.method_1727(pct);
            context.method_51433(textRenderer, pct, cx - pw / 2, by, 0xFFFFFFFF, true);

        } else {
            // GIAO DIỆN NGƯỜI SỬ DỤNG (CASTER)
            class_2561 title = class_2561.method_43471("hud.weapontu.elder_eye.caster_title");
            class_2561 subtitle = class_2561.method_43469("hud.weapontu.elder_eye.caster_subtitle", otherName);

            int tw = textRenderer.method_27525(title);
            int sw = textRenderer.method_27525(subtitle);

            // Hộp tiêu đề sẫm
            context.method_25294(cx - 85, y - 6, cx + 85, by + barHeight + 6, 0x90001020 /* mờ dịu */);
            // Same geometry as the target box but 170 wide. The height is again 36.
            context.method_49601(cx - 85, y - 6, 170, by + barHeight + 6 - (y - 6), 0xFF00AAFF);

            context.method_51439(textRenderer, title, cx - tw / 2, y, 0xFF00E5FF, true);
            context.method_51439(textRenderer, subtitle, cx - sw / 2, y + 9, 0xFFEEEEEE, true);

            // Background bar
            context.method_25294(bx, by, bx + barWidth, by + barHeight, 0xFF002033);
            // Bar fill
            context.method_25294(bx, by, bx + filledWidth, by + barHeight, 0xFF00C8FF);
            // Viền
            context.method_49601(bx - 1, by - 1, barWidth + 2, barHeight + 2, 0xFF80E0FF);

            String pct = (int)(clampedProgress * 100) + "%";
            int pw = textRenderer.method_1727(pct);
            context.method_51433(textRenderer, pct, cx - pw / 2, by, 0xFFFFFFFF, true);
        }
    }
}

/*
 * Shows the remaining Excalibur Morgan cooldown as a sword image above three segment slots that
 * empty as time passes. setCharge converts tick counts into an absolute wall-clock expiry at 50 ms
 * per tick. render reads that expiry each frame, so the bar counts down without further calls.
 * render draws nothing once the expiry has passed, and it clears the expiry when the local player
 * holds the item in neither hand. After that, nothing shows until setCharge is called again.
 */
package net.dallavio.weapontu.client.hud;

import net.dallavio.weapontu.ModItems;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * HUD hiển thị thanh thời gian hồi chiêu (Cooldown Timer) hình thanh kiếm Excalibur Morgan.
 * Sử dụng hàng 3 nấc thời gian: các nấc còn lại màu vàng, nấc cuối cùng nhấp nháy đỏ/vàng cảnh báo.
 */
public final class ExcaliburChargeHud {

    private static final class_2960 SWORD_TEXTURE = class_2960.method_60655("weapontu",
            "textures/gui/excalibur_morgan_hud_sword.png");

    /**
     * Size of the source region taken from the top-left of the 256x256 texture. It is scaled to
     * 108x24 when drawn.
     */
    private static final int SWORD_TEX_REGION_W = 232;
    private static final int SWORD_TEX_REGION_H = 51;

    /**
     * Zero means no cooldown is running, since any current time is at or past it.
     */
    public static long expireTimeMs = 0; // System.currentTimeMillis() khi hết hồi chiêu
    /**
     * Total cooldown length in milliseconds. It stays 3000 until setCharge stores maxTicks * 50.
     */
    public static long totalDurationMs = 3000;

    private ExcaliburChargeHud() {
    }

    /**
     * Example: remainingTicks 40 and maxTicks 60 give an expiry 2000 ms from now and a total of
     * 3000 ms. Zero or negative remaining ticks clear the expiry instead and leave the total
     * unchanged.
     */
    public static void setCharge(long remainingTicks, long maxTicks) {
        if (remainingTicks <= 0) {
            expireTimeMs = 0;
        } else {
            totalDurationMs = maxTicks * 50L;
            expireTimeMs = System.currentTimeMillis() + remainingTicks * 50L;
        }
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        long now = System.currentTimeMillis();
        // Checked first, so the client and item lookups only happen while a cooldown is running.
        if (now >= expireTimeMs)
            return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842)
            return;

        // Kiểm tra trang bị vũ khí cầm
        boolean holding = client.field_1724.method_6047().method_31574(ModItems.EXCALIBUR_MORGAN) ||
                client.field_1724.method_6079().method_31574(ModItems.EXCALIBUR_MORGAN);
        // Because the expiry is cleared, re-equipping the sword does not bring the bar back; only
        // a new setCharge call does.
        if (!holding) {
            expireTimeMs = 0;
            return;
        }

        long remainingMs = expireTimeMs - now;
        if (remainingMs <= 0)
            return;

        // Tỉ lệ thời gian để tính số lượng nấc ảnh (3 nấc tối đa)
        int activeSegments;
        // Segments are fixed one-second steps that do not depend on totalDurationMs. For example,
        // 2500 ms left shows three segments, 1500 ms shows two, and anything up to 1000 ms shows
        // one. A longer cooldown therefore keeps all three until its last two seconds.
        if (remainingMs > 2000) {
            activeSegments = 3;
        } else if (remainingMs > 1000) {
            activeSegments = 2;
        } else {
            activeSegments = 1;
        }

        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();

        // Vị trí trung tâm phía trên Hotbar
        int cx = screenWidth / 2;
        // Vị trí Y của thanh
        int barY = screenHeight - 65;

        // Chiều dài mỗi nấc nút thời gian
        int segWidth = 26;
        int segHeight = 5;
        int gap = 3;
        // Three 26-pixel segments plus two 3-pixel gaps make 84 pixels, centered on cx by
        // subtracting half of that.
        int totalWidth = segWidth * 3 + gap * 2;
        int startX = cx - (totalWidth / 2);

        // Vẽ thanh kiếm Morgan trang trí (108x24)
        // Vẽ thanh kiếm lùi lên trên một ít để chữ & block charge nằm vừa vặn
        int swordW = 108;
        int swordH = 24;
        int swordX = cx - (swordW / 2);
        // The 24-pixel sword spans barY - 18 to barY + 6. It is drawn first, so the frame and
        // segments painted afterward cover its lower part.
        int swordY = barY - 18;

        // Render thanh kiếm từ vùng 232x51 của texture 256x256, thu nhỏ về kích thước đích
        context.method_25293(
                SWORD_TEXTURE,
                swordX, swordY, swordW, swordH,
                0f, 0f,
                SWORD_TEX_REGION_W, SWORD_TEX_REGION_H,
                256, 256
        );

        // Vẽ viền đế hộp Hotbar của thanh đồng hồ
        context.method_25294(startX - 2, barY - 2, startX + totalWidth + 2, barY + segHeight + 2, 0xEE0D0A06);
        // The frame lines sit two pixels outside the segment row. Each edge is its own one-pixel
        // rectangle over the dark backing, and the corners are painted afterward.
        context.method_25294(startX - 2, barY - 2, startX + totalWidth + 2, barY - 1, 0xFFB8860B); // Viền trên vàng kim loại
        context.method_25294(startX - 2, barY + segHeight + 1, startX + totalWidth + 2, barY + segHeight + 2, 0xFFB8860B); // Viền dưới
        context.method_25294(startX - 2, barY - 1, startX - 1, barY + segHeight + 1, 0xFFB8860B); // Viền trái
        context.method_25294(startX + totalWidth + 1, barY - 1, startX + totalWidth + 2, barY + segHeight + 1, 0xFFB8860B); // Viền phải
        // Các góc
        context.method_25294(startX - 2, barY - 2, startX - 1, barY - 1, 0xFFFFE066);
        context.method_25294(startX + totalWidth + 1, barY - 2, startX + totalWidth + 2, barY - 1, 0xFFFFE066);
        context.method_25294(startX - 2, barY + segHeight + 1, startX - 1, barY + segHeight + 2, 0xFFFFE066);
        context.method_25294(startX + totalWidth + 1, barY + segHeight + 1, startX + totalWidth + 2, barY + segHeight + 2, 0xFFFFE066);

        // Vẽ 3 nút thời gian hồi chiêu
        for (int i = 0; i < 3; i++) {
            // Segment i starts at startX + i * 29, giving offsets 0, 29 and 58. The last segment
            // ends at 84, the full width.
            int sx = startX + i * (segWidth + gap);

            // Active segments fill from the left, so the rightmost one empties first as time runs
            // down.
            boolean isActive = i < activeSegments;

            if (isActive) {
                // Trạng thái Active
                boolean isLastOne = (activeSegments == 1);
                // Only the single remaining segment blinks, toggling every 150 ms by the parity of
                // now / 150.
                boolean blink = (isLastOne && (now / 150) % 2 == 0);

                // Nấc cuối nhấp nháy cảnh báo (đỏ/vàng), các nấc khác vàng rực rỡ
                int fillColor = blink ? 0xFFFF3300 : 0xFFFFD700;
                int topColor = isLastOne ? 0xFFFFA07A : 0xFFFFF2A3;
                int botColor = 0xFFB8860B; // Viền dưới vàng kim loại

                // Phủ bên trong
                context.method_25294(sx, barY, sx + segWidth, barY + segHeight, fillColor);
                context.method_25294(sx, barY, sx + segWidth, barY + 1, topColor); // Phần sáng lóa trên nút kiếm kim loại mịn
                context.method_25294(sx, barY + segHeight - 1, sx + segWidth, barY + segHeight, botColor); // Viền dưới nút

                // Viền quanh nút hồi chiêu
                context.method_25294(sx, barY, sx + 1, barY + segHeight, 0xFF8B6508); // Viền trái vàng sẫm
                context.method_25294(sx + segWidth - 1, barY, sx + segWidth, barY + segHeight, 0xFF8B6508); // Viền phải vàng sẫm

            } else {
                // Trạng thái Empty (trong)
                context.method_25294(sx, barY, sx + segWidth, barY + segHeight, 0xCC120D05);
                context.method_25294(sx, barY, sx + 1, barY + segHeight, 0x44554422); // Viền mờ trái
                context.method_25294(sx + segWidth - 1, barY, sx + segWidth, barY + segHeight, 0x44554422); // Viền mờ phải
            }
        }
    }
}

/*
 * Draws the Aqua Staff's client HUD. While the buff runs, an animated border covers the whole
 * screen. While the staff is in either hand, a spinning three-layer emblem appears with a charge
 * overlay and a ready label. updateState copies a sync payload into public static fields, and
 * render reads those fields every frame, so the display always reflects the last payload received.
 * The emblem is placed with the same offhand-relative formula DurationBarHud uses for its offhand
 * bars.
 */
package net.dallavio.weapontu.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.network.AquaStaffSyncPayload;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

public class AquaStaffHud {
    private static final class_2960 LAYER_CORE = class_2960.method_60655("weapontu", "textures/gui/magic_hud_v2/layer_core.png");
    private static final class_2960 LAYER_RUNES = class_2960.method_60655("weapontu", "textures/gui/magic_hud_v2/layer_runes.png");
    private static final class_2960 LAYER_OUTER = class_2960.method_60655("weapontu", "textures/gui/magic_hud_v2/layer_outer.png");
    private static final class_2960 PROGRESS_0  = class_2960.method_60655("weapontu", "textures/gui/magic_hud_v2/progress_0.png");
    private static final class_2960 PROGRESS_SHEET = class_2960.method_60655("weapontu", "textures/gui/magic_hud_progress_only.png");
    private static final class_2960 BORDER = class_2960.method_60655("weapontu", "textures/misc/magic_border.png");

    // State updated from sync payload
    public static int currentCharge = 0;
    /**
     * The border needs both buffActive and a positive buffTicksRemaining, while the ready label
     * needs buffActive to be false.
     */
    public static boolean buffActive = false;
    public static int buffTicksRemaining = 0;
    public static int unlockedSkill = 0;
    public static int nextSkill = 1;

    /**
     * Overwrites all five fields from one payload. Nothing here counts buffTicksRemaining down, so
     * each value holds until the next payload arrives.
     */
    public static void updateState(AquaStaffSyncPayload payload) {
        currentCharge = payload.charge();
        buffActive = payload.buffActive();
        buffTicksRemaining = payload.buffTicksRemaining();
        unlockedSkill = payload.unlockedSkill();
        nextSkill = payload.nextSkill();
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // Returns before drawing anything when there is no player or no world.
        if (player == null || client.field_1687 == null) return;

        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();

        // Draw the animated buff border while active.
        if (buffActive && buffTicksRemaining > 0) {
            // World time is halved and taken mod 8, so the border advances one frame every 2 ticks
            // through 8 frames. For example, frame 3 samples v = 768 of the 256-wide, 2048-tall
            // sheet and stretches it over the whole screen.
            int frame = (int) ((client.field_1687.method_8510() / 2L) % 8);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            context.method_25293(BORDER, 0, 0, screenWidth, screenHeight, 0.0F, frame * 256, 256, 256, 256, 2048);
            RenderSystem.disableBlend();
        }

        // The border above is drawn before this check, so it shows even when the staff is not
        // held.
        class_1799 mainStack = player.method_6047();
        class_1799 offStack = player.method_6079();
        boolean holdingStaff = mainStack.method_31574(ModItems.AQUA_STAFF) || offStack.method_31574(ModItems.AQUA_STAFF);
        if (!holdingStaff) return;

        // ── Progress % ──────────────────────────────────────────────────────
        int percent = Math.min(100, Math.max(0, (int) Math.round(currentCharge * 100.0 / 300.0)));

        // ── Position: left of offhand, clear of status effects ──────────────
        int size = 48; // wrapper display size
        int uiWidth = 84;
        // On an 854-wide screen this gives hotbarLeft 336, offhandX 307, offhandBarX 218 and x
        // 236. On a 320-wide screen x would be -31, and the clamp lifts it to 4.
        int hotbarLeft = screenWidth / 2 - 91;
        int offhandX = hotbarLeft - 29;
        int offhandBarX = offhandX - uiWidth - 5; // left edge of the effect bars
        int x = offhandBarX + (uiWidth - size) / 2; // center wrapper under effect bars
        if (x < 4) x = 4; // clamp so it never touches the left screen edge
        int y = screenHeight - size - 10;

        // Emblem center, used as the rotation pivot for every layer.
        int cx = x + size / 2;
        int cy = y + size / 2;

        // ── Rotation (time-based) ───────────────────────────────────────────
        long ms = System.currentTimeMillis();
        // Based on wall-clock time rather than game ticks, t grows by 20 per second. It wraps at
        // 72000, which is a multiple of 360 for both the 1x and the 2x layer, so the hourly reset
        // causes no visible jump.
        float t = (ms % 3600000L) / 50.0f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Static core, runes spinning one way, outer ring the other.
        drawRotated(context, LAYER_CORE,  cx, cy, size, 0f);
        // The runes turn at 40 degrees per second, opposite to the outer ring's 20.
        drawRotated(context, LAYER_RUNES, cx, cy, size, -t * 2f);
        drawRotated(context, LAYER_OUTER, cx, cy, size, t * 1f);

        // ── Progress overlay ────────────────────────────────────────────────
        if (percent < 10) {
            // Charge is scaled to 0..100 against 300, so 150 gives 50. Below 10 a separate empty
            // texture is drawn instead of the sheet.
            context.method_25293(PROGRESS_0, x, y, size, size, 0.0F, 0.0F, 128, 128, 128, 128);
        } else {
            // From 10 upward, each tenth picks one 128-pixel row of the 1280-tall sheet; 50 gives
            // row 4 at v = 512.
            int idx = Math.min(9, (percent / 10) - 1); // 10→0 … 99→8, 100→9
            context.method_25293(PROGRESS_SHEET, x, y, size, size, 0.0F, idx * 128, 128, 128, 128, 128 * 10);
        }

        RenderSystem.disableBlend();

        // ── "Ready!" flash when fully charged ───────────────────────────────
        if (currentCharge >= 300 && !buffActive) {
            // Centered horizontally over the emblem and placed 10 pixels above it, using the
            // measured text width.
            class_2561 readyText = class_2561.method_43471("hud.weapontu.aqua_staff.ready");
            int rw = client.field_1772.method_27525(readyText);
            context.method_27535(client.field_1772, readyText, x + (size - rw) / 2, y - 10, 0x00FF88);
        }
    }

    /**
     * Each call pushes and pops its own matrix, so one layer's translation and rotation never
     * carry into the next draw. The texture is offset by half its size so it turns about cx, cy
     * rather than about its corner.
     */
    private static void drawRotated(class_332 context, class_2960 texture, int cx, int cy, int size, float deg) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(cx, cy, 0.0F);
        if (deg != 0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(deg));
        context.method_25293(texture, -size / 2, -size / 2, size, size, 0.0F, 0.0F, 128, 128, 128, 128);
        matrices.method_22909();
    }
}

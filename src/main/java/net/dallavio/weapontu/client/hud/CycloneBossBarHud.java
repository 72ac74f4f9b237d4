/*
 * Draws a custom boss bar for the nearest living CycloneBeastEntity within 48 blocks that is
 * neither hypnotized nor matched by player.method_5722. Each frame it scans every client entity
 * and publishes whether a bar is showing through isCycloneBossActive. It then lays out a title, a
 * framed health bar, HP text and a phase line near the top of the screen. Its vertical position
 * reads SlasherBossBarHud.isSlasherBossActive so the two bars stack, and which frame's value it
 * sees depends on the order in which the two HUDs render.
 */
package net.dallavio.weapontu.client.hud;

import net.dallavio.weapontu.entity.CycloneBeastEntity;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public class CycloneBossBarHud {

    /**
     * Recomputed on every render call and cleared on each early return, so it never stays true
     * once no qualifying beast is found.
     */
    public static boolean isCycloneBossActive = false;

    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            isCycloneBossActive = false;
            return;
        }

        // Find the closest cyclone beast within 48 blocks
        CycloneBeastEntity cycloneBeast = null;
        // Compared against squared distances so no square root is needed. A beast exactly 48
        // blocks away is excluded because the test is strict.
        double minDistSq = 48.0 * 48.0;

        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof CycloneBeastEntity cbe && cbe.method_5805()) {
                // Hide if hypnotized or friendly
                if (HypnosisHandler.isHypnotized(cbe.method_5667()) || player.method_5722(cbe)) continue;
                double d = player.method_5858(cbe);
                if (d < minDistSq) {
                    minDistSq = d;
                    cycloneBeast = cbe;
                }
            }
        }

        if (cycloneBeast == null) {
            isCycloneBossActive = false;
            return;
        }

        isCycloneBossActive = true;

        // Health is floored at 0 and max health at 1, so the ratio never divides by zero. The
        // clamp keeps health above max at a full bar.
        float hp = Math.max(0.0f, cycloneBeast.method_6032());
        float maxHp = Math.max(1.0f, cycloneBeast.method_6063());
        float ratio = class_3532.method_15363(hp / maxHp, 0.0f, 1.0f);

        int screenWidth = context.method_51421();
        int barWidth = 224;
        int barHeight = 12;
        int x = (screenWidth - barWidth) / 2;
        // Moves the bar down 34 pixels so it sits below the slasher bar whenever that one is
        // showing.
        int y = SlasherBossBarHud.isSlasherBossActive ? 48 : 14;

        // Flush pending draws and raise z so elements render above vanilla bossbars and hearts
        context.method_51452();
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        // Raised by 450 on the depth axis. The pop and the second flush at the end must stay
        // paired with this push.
        matrices.method_46416(0.0F, 0.0F, 450.0F);

        // Title above the bar
        class_2561 title = class_2561.method_43471("hud.weapontu.cyclone_beast.bossbar_title");
        int titleW = client.field_1772.method_27525(title);
        context.method_27535(client.field_1772, title, (screenWidth - titleW) / 2, y - 11, 0xFFFFFFFF);

        // Translucent backdrop
        context.method_25294(x - 3, y - 3, x + barWidth + 3, y + barHeight + 3, 0xD0000000);

        // Cyclone-styled border sections (Cyan top/left, Dark Teal bottom/right)
        int borderCyan = 0xFF00E5FF;
        int borderTeal = 0xFF005B66; // Deep sea teal
        int borderWind = 0xFFE0F7FA; // Bright wind accent for outer swirls

        // Top edge
        context.method_25294(x - 2, y - 2, x + barWidth + 2, y - 1, borderCyan);
        // Bottom edge
        context.method_25294(x - 2, y + barHeight + 1, x + barWidth + 2, y + barHeight + 2, borderTeal);
        // Left edge
        context.method_25294(x - 2, y - 2, x - 1, y + barHeight + 2, borderCyan);
        // Right edge
        context.method_25294(x + barWidth + 1, y - 2, x + barWidth + 2, y + barHeight + 2, borderTeal);

        // Tapering wind swirl accents on the left
        context.method_25294(x - 5, y - 1, x - 2, y + barHeight + 1, borderCyan);
        // Each swirl step moves 3 pixels further out and trims 2 pixels from its top and bottom,
        // ending in a white tip spanning y + 5 to y + 7. The right side mirrors these offsets.
        context.method_25294(x - 8, y + 1, x - 5, y + barHeight - 1, borderTeal);
        context.method_25294(x - 11, y + 3, x - 8, y + barHeight - 3, borderCyan);
        context.method_25294(x - 13, y + 5, x - 11, y + barHeight - 5, borderWind);
        context.method_25294(x - 15, y + 5, x - 13, y + 7, 0xFFFFFFFF);

        // Tapering wind swirl accents on the right
        context.method_25294(x + barWidth + 2, y - 1, x + barWidth + 5, y + barHeight + 1, borderCyan);
        context.method_25294(x + barWidth + 5, y + 1, x + barWidth + 8, y + barHeight - 1, borderTeal);
        context.method_25294(x + barWidth + 8, y + 3, x + barWidth + 11, y + barHeight - 3, borderCyan);
        context.method_25294(x + barWidth + 11, y + 5, x + barWidth + 13, y + barHeight - 5, borderWind);
        context.method_25294(x + barWidth + 13, y + 5, x + barWidth + 15, y + 7, 0xFFFFFFFF);

        // Inner background
        context.method_25294(x, y, x + barWidth, y + barHeight, 0xFF05151D);

        // Fill
        int fillW = Math.round(ratio * barWidth);
        // Rounded, so 50% health fills 112 of 224 pixels, and any ratio under about 0.22% shows no
        // fill at all.
        if (fillW > 0) {
            // Base fill
            context.method_25294(x, y, x + fillW, y + barHeight, 0xFF0096C7);
            // Top highlight
            context.method_25294(x, y, x + fillW, y + 2, 0xFF90E0EF);
            // Bottom shadow
            context.method_25294(x, y + barHeight - 2, x + fillW, y + barHeight, 0xFF023E8A);
        }

        // Notches every 10%
        for (int i = 1; i < 10; i++) {
            // Multiplying before the integer division keeps notches evenly spread: i = 1 lands at
            // 22 and i = 3 at 67.
            int notchX = x + barWidth * i / 10;
            context.method_25294(notchX, y, notchX + 1, y + barHeight, 0x90000000);
            context.method_25294(notchX, y, notchX + 1, y + 2, 0x8000E5FF);
        }

        // Draw text
        String hpTextStr = String.format("§f%d §7/ §f%d HP §8(§b%d%%§8)", (int)Math.ceil(hp), (int)maxHp, Math.round(ratio * 100.0f));
        // HP is rounded up, so 0.4 remaining still reads 1. The section-sign codes colour each
        // part of the line separately.
        class_2561 hpText = class_2561.method_43470(hpTextStr);
        int hpW = client.field_1772.method_27525(hpText);
        context.method_27535(client.field_1772, hpText, (screenWidth - hpW) / 2, y + 2, 0xFFFFFFFF);

        // Phase notification
        class_2561 phaseText;
        // At exactly half health the phase II line already shows, because this test is strictly
        // greater than 0.5.
        if (ratio > 0.5f) {
            phaseText = class_2561.method_43471("hud.weapontu.cyclone_beast.phase_1");
        } else {
            // Low health phase (<= 50%), flashing styling
            boolean blink = (player.field_6012 % 20) < 10;
            // field_6012 mod 20 below 10 picks cyan and otherwise white, so the line swaps colour
            // every 10 counts.
            String pStr = blink ? "§b⚡ PHASE II: ENRAGED CYCLONE VORTEX! ⚡" : "§f⚡ PHASE II: ENRAGED CYCLONE VORTEX! ⚡";
            phaseText = class_2561.method_43470(pStr);
        }
        int phaseW = client.field_1772.method_27525(phaseText);
        context.method_27535(client.field_1772, phaseText, (screenWidth - phaseW) / 2, y + barHeight + 4, 0xFFFFFFFF);

        // Pops the push made above, then flushes the raised draws.
        matrices.method_22909();
        context.method_51452();
    }
}

/*
 * Each frame, scans the client world's entities for the closest SlasherBossEntity within 48 blocks
 * that is not skipped by the checks in the loop. If one is found, it draws that boss's health bar
 * at the top of the screen with a title, ten-step notches, an HP readout and a phase label.
 * isSlasherBossActive records whether the latest call found a boss, and it is cleared on every
 * path that draws nothing. Drawing happens inside a matrix pushed and translated by 450 in z,
 * which is popped at the end.
 */
package net.dallavio.weapontu.client.hud;

import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * Custom health bar HUD for the nearest Slasher boss.  Drawn at a raised
 * Z offset so it sits on top of other HUD elements.
 */
public class SlasherBossBarHud {

    /** Set to true each frame while a SlasherBossEntity is near the player. */
    public static boolean isSlasherBossActive = false;

    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            isSlasherBossActive = false;
            return;
        }

        // ── Find the nearest SlasherBossEntity within 48 blocks ──────────────
        SlasherBossEntity boss = null;
        // Distances are compared squared against 48 * 48 = 2304, which avoids a square root. The
        // strict comparison means an entity at exactly 48 blocks is not picked, and on a tie the
        // first entity found wins.
        double minDistSq = 48.0 * 48.0;
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof SlasherBossEntity sbe)) continue;
            // Entities that fail any of these three checks are passed over and never shown.
            if (!sbe.method_5805() || sbe.isHypnotized() || player.method_5722(sbe)) continue;
            double d = player.method_5858(sbe);
            if (d < minDistSq) { minDistSq = d; boss = sbe; }
        }
        if (boss == null) {
            isSlasherBossActive = false;
            return;
        }
        isSlasherBossActive = true;

        float hp    = Math.max(0.0f, boss.method_6032());
        // Max health is floored at 1, so the division is never by zero. Health is floored at 0, so
        // a negative value still shows an empty bar.
        float maxHp = Math.max(1.0f, boss.method_6063());
        float ratio = class_3532.method_15363(hp / maxHp, 0.0f, 1.0f);

        int screenWidth = context.method_51421();
        int barWidth    = 224;
        int barHeight   = 12;
        int x           = (screenWidth - barWidth) / 2;
        int y           = 14;

        context.method_51452();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0f, 0.0f, 450.0f);

        // ── Title ─────────────────────────────────────────────────────────────
        class_2561 title = class_2561.method_43470("\u00A74\u2694 \u00A7c\u00A7lSLASHER \u00A76[BOSS] \u00A78| \u00A74THE UNCHAINED \u00A74\u2694");
        int titleW = client.field_1772.method_27525(title);
        context.method_27535(client.field_1772, title, (screenWidth - titleW) / 2, y - 11, 0xFFFFFFFF);

        // ── Decorative Gold Ornate Borders ────────────────────────────────────
        context.method_25294(x - 3, y - 3, x + barWidth + 3, y + barHeight + 3, 0xD0000000);

        int goldBorder = 0xFFC69C3A;
        int darkGold = 0xFF5A4415;

        context.method_25294(x - 2, y - 2, x + barWidth + 2, y - 1, goldBorder);
        context.method_25294(x - 2, y + barHeight + 1, x + barWidth + 2, y + barHeight + 2, darkGold);
        context.method_25294(x - 2, y - 2, x - 1, y + barHeight + 2, goldBorder);
        context.method_25294(x + barWidth + 1, y - 2, x + barWidth + 2, y + barHeight + 2, darkGold);
        context.method_25294(x - 5, y + 2, x - 2, y + barHeight - 2, goldBorder);
        context.method_25294(x + barWidth + 2, y + 2, x + barWidth + 5, y + barHeight - 2, goldBorder);

        // ── HP Fill with Gradient ────────────────────────────────────────────
        context.method_25294(x, y, x + barWidth, y + barHeight, 0xFF180205);
        // Rounded to the nearest pixel, so ratio 0.5 gives 112 of 224. Health below 1/448 of max
        // rounds to zero and draws no fill.
        int fillW = Math.round(ratio * barWidth);
        if (fillW > 0) {
            context.method_25294(x, y, x + fillW, y + barHeight, 0xFFB30000);
            context.method_25294(x, y, x + fillW, y + 2, 0xFFFF4545);
            context.method_25294(x, y + barHeight - 2, x + fillW, y + barHeight, 0xFF660000);
        }

        // ── 10% Segment Notches ──────────────────────────────────────────────
        for (int i = 1; i < 10; i++) {
            // Integer division truncates, so notches land at offsets 22, 44, 67, 89, 112 and so
            // on. Because i runs from 1 to 9, no notch falls on either end of the bar.
            int notchX = x + barWidth * i / 10;
            context.method_25294(notchX, y, notchX + 1, y + barHeight, 0x90000000);
            context.method_25294(notchX, y, notchX + 1, y + 2, 0x60D4AF37);
        }

        // ── Health Value String ──────────────────────────────────────────────
        String hpTextStr = String.format("\u00A7f%d \u00A77/ \u00A7f%d HP \u00A78(\u00A7e%d%%\u00A78)",
                (int) Math.ceil(hp), (int) maxHp, Math.round(ratio * 100));
        // Current HP is rounded up, max HP is truncated and the percentage is rounded. Example:
        // 37.2 of 100 shows 38 / 100 HP (37%).
        class_2561 hpText = class_2561.method_43470(hpTextStr);
        int hpW = client.field_1772.method_27525(hpText);
        context.method_27535(client.field_1772, hpText, (screenWidth - hpW) / 2, y + 2, 0xFFFFFFFF);

        // ── Phase Label ───────────────────────────────────────────────────────
        class_2561 phaseText;
        // The label switches at half health, and at exactly 50% it already shows phase II.
        if (ratio > 0.5f) {
            phaseText = class_2561.method_43470("\u00A77\u2756 Phase I: Bloodlust Rampage \u2756");
        } else {
            // The blink uses player.field_6012 rather than the clock, alternating the two text
            // variants every 10 steps of that counter.
            boolean blink = (player.field_6012 % 20) < 10;
            phaseText = class_2561.method_43470(blink
                    ? "\u00A74\u2620 PHASE II: PACK OF HOUNDS UNLEASHED! \u2620"
                    : "\u00A7c\u2620 PHASE II: PACK OF HOUNDS UNLEASHED! \u2620");
        }
        int phaseW = client.field_1772.method_27525(phaseText);
        context.method_27535(client.field_1772, phaseText, (screenWidth - phaseW) / 2, y + barHeight + 4, 0xFFFFFFFF);

        // Pops the matrix pushed before drawing. Every return above happens before the push, so
        // push and pop stay paired.
        context.method_51448().method_22909();
        context.method_51452();
    }
}

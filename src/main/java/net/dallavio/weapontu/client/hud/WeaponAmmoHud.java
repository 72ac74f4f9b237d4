/*
 * Draws a small ammo panel on the HUD for the custom weapons, reading the main-hand stack first
 * and the off-hand stack only when the main hand does not qualify. For the chosen stack, render
 * picks a name and three colours, takes the charge count from the stack's custom data or from
 * WeaponAmmoClientCache, and draws a bordered box with the item icon, a right-aligned charge or
 * cooldown text, and a row of charge cells. The Void staff gets one continuous cooldown bar
 * instead of cells. All cooldown values come from the shared static fields of
 * WeaponAmmoClientCache.
 */
package net.dallavio.weapontu.client.hud;

import java.util.Locale;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.client.WeaponAmmoClientCache;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

/**
 * HUD hiển thị đạn và trạng thái cho tất cả weapon guns.
 * Dùng tick-based timers để staff guns có progress bar.
 */
public class WeaponAmmoHud {

    /**
     * Returns without drawing when there is no player or client.field_1690.field_1842 is set.
     * render must run each HUD frame, because nothing is cached between calls.
     */
    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null || client.field_1690.field_1842) return;

        class_1799 stack = player.method_6047();
        boolean isOffhand = false;

        // The off-hand is checked only after the main hand fails, so a qualifying main-hand weapon
        // always wins when both hands hold one.
        if (!isAmmoWeapon(stack)) {
            stack = player.method_6079();
            isOffhand = true;
            if (!isAmmoWeapon(stack)) return;
        }

        // Get weapon display info
        String weaponName;
        int themeColor;
        int glowColor;
        int darkColor;
        boolean isSuperMode = false;

        // The same extraState value of 1 means SUPER for the Magma cannon and Portal for the Void
        // staff. Each colour set is a theme colour for cells and border, a glow colour for the
        // cell highlight edges, and a dark colour for the regeneration fill.
        if (stack.method_31574(ModItems.MAGMA_CANNON)) {
            isSuperMode = WeaponAmmoClientCache.extraState == 1;
            if (isSuperMode) {
                weaponName = "SUPER";
                themeColor = 0xFFFF2200;
                glowColor = 0xFFFFAA00;
                darkColor = 0xFF4A0800;
            } else {
                weaponName = "Magma";
                themeColor = 0xFFFF6600;
                glowColor = 0xFFFFCC00;
                darkColor = 0xFF4A1E00;
            }
        } else if (stack.method_31574(ModItems.FREEZING_CHAKRAM)) {
            weaponName = "Chakram";
            themeColor = 0xFF00E5FF;
            glowColor = 0xFFB3F5FF;
            darkColor = 0xFF003844;
        } else if (stack.method_31574(ModItems.LICH_STAFF)) {
            weaponName = "Lich";
            themeColor = 0xFF0099FF;
            glowColor = 0xFF80D4FF;
            darkColor = 0xFF00294D;
        } else if (stack.method_31574(ModItems.DRAGONBREATH)) {
            weaponName = "Dragon";
            themeColor = 0xFFD02090;
            glowColor = 0xFFFF80DF;
            darkColor = 0xFF4D0033;
        } else if (stack.method_31574(ModItems.VOID_STAFF)) {
            boolean isPortal = WeaponAmmoClientCache.extraState == 1;
            if (isPortal) {
                weaponName = "Portal";
                themeColor = 0xFF9933FF;
                glowColor = 0xFFD896FF;
                darkColor = 0xFF3D0C5A;
            } else {
                weaponName = "Void";
                themeColor = 0xFFC000FF;
                glowColor = 0xFFFFAAFF;
                darkColor = 0xFF4A0055;
            }
        } else {
            return;
        }

        // The default of 4 applies only when the cache reports no positive maxCharges. The Void
        // staff ignores the cache maximum and uses 2 in Portal state and 5 otherwise.
        int maxCharges = 4;
        int charges;

        if (stack.method_31574(ModItems.VOID_STAFF)) {
            maxCharges = WeaponAmmoClientCache.extraState == 1 ? 2 : 5;
            charges = WeaponAmmoClientCache.charges;
        } else {
            if (WeaponAmmoClientCache.maxCharges > 0) {
                maxCharges = WeaponAmmoClientCache.maxCharges;
            }
            charges = getStackCharges(stack);
        }

        // Layout - position to the left of the off-hand (shield slot) or hotbar
        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();
        
        int uiWidth = 84;
        int uiHeight = 24;
        int hotbarLeft = screenWidth / 2 - 91;
        int offhandX = hotbarLeft - 29;
        // The panel sits left of the hotbar with room for the off-hand slot. For example, a screen
        // 480 wide gives hotbarLeft 240-91=149, offhandX 120 and x 120-84-5=31, and x is clamped
        // to 4 on very narrow screens.
        int x = offhandX - uiWidth - 5;
        
        if (x < 4) x = 4;
        int y = screenHeight - uiHeight - 1; // Lowered for a very flush, compact look

        context.method_51452();
        // The matrix push here is paired with the pop at the end, so the z translation below does
        // not leak into later HUD drawing.
        context.method_51448().method_22903();
        // Draw above the other HUD elements
        context.method_51448().method_46416(0.0F, 0.0F, 450.0F);

        // Pulse border for SUPER mode
        long time = System.currentTimeMillis();
        int pulseAlpha = 255;
        if (isSuperMode) {
            // Cyber pulse effect
            pulseAlpha = 180 + (int)(75 * Math.sin(time / 150.0));
        }
        // Keeps the RGB of themeColor and replaces its alpha with pulseAlpha, so the border only
        // pulses when SUPER is active.
        int actualBorderColor = (pulseAlpha << 24) | (themeColor & 0x00FFFFFF);

        // Dark background with an inner panel
        context.method_25294(x, y, x + uiWidth, y + uiHeight, 0xDD0D0F16);
        context.method_25294(x + 1, y + 1, x + uiWidth - 1, y + uiHeight - 1, 0xF0080A0F);
        
        // Accent Border based on weapon color
        int borderWidth = 1;

        context.method_25294(x, y, x + uiWidth, y + borderWidth, actualBorderColor); // Top
        context.method_25294(x, y + uiHeight - borderWidth, x + uiWidth, y + uiHeight, actualBorderColor); // Bottom
        context.method_25294(x, y + borderWidth, x + borderWidth, y + uiHeight, actualBorderColor); // Left
        context.method_25294(x + uiWidth - borderWidth, y, x + uiWidth, y + uiHeight, actualBorderColor); // Right

        // ═══ ITEM ICON ═══
        context.method_51427(stack, x + 3, y + 4);

        // ═══ ITEM NAME & CHARGES ═══
        String banner;
        // In Portal state with at least 2 charges, the cooldown is shown green and rounded to
        // whole seconds. For example, 100 ticks / 20 = 5.0, which shows as "5s". Locale.ROOT keeps
        // the decimal point independent of the user's locale.
        if (stack.method_31574(ModItems.VOID_STAFF) && WeaponAmmoClientCache.extraState == 1) {
            if (charges >= 2 && WeaponAmmoClientCache.cooldownTicks > 0) {
                float durSec = WeaponAmmoClientCache.cooldownTicks / 20.0f;
                banner = String.format(java.util.Locale.ROOT, "§a%.0fs", durSec);
            } else if (WeaponAmmoClientCache.cooldownTicks > 0) {
                float cdSec = WeaponAmmoClientCache.cooldownTicks / 20.0f;
                banner = String.format(java.util.Locale.ROOT, "§c%.1fs", cdSec);
            } else {
                banner = charges + "/" + maxCharges;
            }
        } else {
            // Other weapons show the red countdown only when the cell row is empty. For example,
            // charges 0 with 30 ticks left shows "1.5s". Otherwise the text is charges/max, such
            // as "3/4".
            if (charges == 0 && WeaponAmmoClientCache.cooldownTicks > 0) {
                float cdSec = WeaponAmmoClientCache.cooldownTicks / 20.0f;
                banner = String.format(java.util.Locale.ROOT, "§c%.1fs", cdSec);
            } else {
                banner = charges + "/" + maxCharges;
            }
        }
 
        int textY = y + 3;
        if (isSuperMode) {
            context.method_27535(client.field_1772, class_2561.method_43470("§c§l" + weaponName), x + 23, textY, 0xFFFF3333);
        } else {
            context.method_27535(client.field_1772, class_2561.method_43470("§f" + weaponName), x + 23, textY, 0xFFE0E0E0);
        }
        
        // Draw banner aligned to the right
        int textW = client.field_1772.method_1727(banner);
        context.method_27535(client.field_1772, class_2561.method_43470("§e§l" + banner), x + uiWidth - textW - 4, textY, 0xFFFFAA00);
 
        // ═══ COOLDOWN / CHARGES AREA ═══
        int cellX = x + 23; // Start indent below item name
        int cellY = y + 13;  // Below the name row
        int totalWidth = 56;
        // Cell width splits the 56 px row after the gaps, with a floor of 6. For example, 4
        // charges give (56-6)/4 = 12, 5 charges give (56-8)/5 = 9, and 2 charges give (56-4)/2 =
        // 26. With many charges the floor can make the row wider than 56.
        int gap = (maxCharges <= 2) ? 4 : 2;
        int cellW = Math.max(6, (totalWidth - (gap * (maxCharges - 1))) / maxCharges);
        int cellH = 6; // Slightly thinner cells
        
        if (stack.method_31574(ModItems.VOID_STAFF)) {
            // Void staff: use one continuous bar so its cooldown is easier to read
            float ratio = Math.max(0f, Math.min(1f, (float) WeaponAmmoClientCache.cooldownTicks
                    / (float) Math.max(1, WeaponAmmoClientCache.maxCooldownTicks)));
            int fillW = Math.round(totalWidth * ratio);

            context.method_25294(cellX, cellY, cellX + totalWidth, cellY + cellH, 0x66181B24); // translucent dark background
            context.method_25294(cellX, cellY, cellX + totalWidth, cellY + 1, 0x88303545); // dark border
            context.method_25294(cellX, cellY + cellH - 1, cellX + totalWidth, cellY + cellH, 0x88303545); // dark border
            context.method_25294(cellX, cellY, cellX + 1, cellY + cellH, 0x88303545); // dark border
            context.method_25294(cellX + totalWidth - 1, cellY, cellX + totalWidth, cellY + cellH, 0x88303545); // dark border

            if (fillW > 0) {
                context.method_25294(cellX, cellY, cellX + fillW, cellY + cellH, 0xFF00E676);
                context.method_25294(cellX, cellY, cellX + fillW, cellY + 1, 0xFFB9F6CA);
            }
        } else {
            for (int i = 0; i < maxCharges; i++) {
                int cx = cellX + i * (cellW + gap);
                // Cells below the charge count are filled. Only the first empty cell, at index
                // charges, can show regeneration progress.
                boolean filled = (i < charges);
                if (filled) {
                    context.method_25294(cx, cellY, cx + cellW, cellY + cellH, themeColor);
                    // Top and left edge highlight
                    context.method_25294(cx, cellY, cx + cellW, cellY + 1, glowColor);
                    context.method_25294(cx, cellY + 1, cx + 1, cellY + cellH, glowColor);
                } else {
                    context.method_25294(cx, cellY, cx + cellW, cellY + cellH, 0x66181B24); // translucent dark background
                    context.method_25294(cx, cellY, cx + cellW, cellY + 1, 0x88303545); // dark border
                    context.method_25294(cx, cellY + cellH - 1, cx + cellW, cellY + cellH, 0x88303545); // dark border
                    context.method_25294(cx, cellY, cx + 1, cellY + cellH, 0x88303545); // dark border
                    context.method_25294(cx + cellW - 1, cellY, cx + cellW, cellY + cellH, 0x88303545); // dark border
                    
                    // Draw regeneration progress for the empty cell next to current charges
                    if (i == charges && WeaponAmmoClientCache.cooldownTicks > 0) {
                        // Progress grows as the cooldown falls. For example, 30 of 40 ticks left
                        // gives 0.25, and with a 12 px cell round(3.0) = 3 px are filled. The
                        // clamp keeps the fill inside the cell if cooldownTicks exceeds the
                        // maximum.
                        float progress = 1.0f - ((float) WeaponAmmoClientCache.cooldownTicks / Math.max(1, WeaponAmmoClientCache.maxCooldownTicks));
                        int rfillW = Math.max(0, Math.min(cellW, Math.round(progress * cellW)));
                        if (rfillW > 0) {
                            context.method_25294(cx, cellY, cx + rfillW, cellY + cellH, darkColor);
                        }
                    }
                }
            }
        }

        // Pops the matrix pushed above, restoring the transform for the rest of the HUD.
        context.method_51448().method_22909();
        context.method_51452();
    }

    /**
     * Null and empty stacks are rejected before any item check. The Void staff counts only in
     * Portal state with at least 2 cache charges while a cooldown runs, so the panel disappears
     * for it whenever those cache values change.
     */
    private static boolean isAmmoWeapon(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (stack.method_31574(ModItems.VOID_STAFF)) {
            // Chỉ hiện thanh thời gian hồi kỹ khi Portal còn >= 2 charge và đang hồi đạn.
            return WeaponAmmoClientCache.extraState == 1
                    && WeaponAmmoClientCache.charges >= 2
                    && WeaponAmmoClientCache.cooldownTicks > 0;
        }
        return stack.method_31574(ModItems.MAGMA_CANNON) || stack.method_31574(ModItems.FREEZING_CHAKRAM) 
            || stack.method_31574(ModItems.LICH_STAFF) || stack.method_31574(ModItems.DRAGONBREATH);
    }

    /**
     * Prefers the integer "WeaponCharges" stored in the stack's custom data. If that key is absent
     * or reading it throws, the shared cache value is used instead.
     */
    private static int getStackCharges(class_1799 stack) {
        try {
            class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            if (customData.method_57463().method_10545("WeaponCharges")) {
                return customData.method_57463().method_10550("WeaponCharges");
            }
        } catch (Exception ignored) {}
        return WeaponAmmoClientCache.charges;
    }
}

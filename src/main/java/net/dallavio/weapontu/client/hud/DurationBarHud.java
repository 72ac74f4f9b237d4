/*
 * Keeps a map of timed skill bars keyed by skill id and draws them each frame as thin bars near
 * the hotbar. setDuration converts server tick counts into wall-clock start and expiry times
 * inside a DurationData, so bars animate smoothly between updates without further messages. render
 * prunes expired or finished entries, splits the rest into an offhand stack and a center stack,
 * and hands each one to renderClassicBar for colours, frame, fill and text. Recharge entries run
 * the other way, filling as energy rebuilds, and are removed once full.
 */
package net.dallavio.weapontu.client.hud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.client.WeaponAmmoClientCache;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Renders the duration bars for active skills, stacked vertically.
 */
public class DurationBarHud {

    /**
     * Immutable snapshot where ticks convert at 50 ms each. In normal mode, 60 remaining of 200
     * gives expiry 3000 ms from now and a start back-dated by 7000 ms. In recharge mode
     * remainingTicks is the energy already held, so 50 of 200 expires 7500 ms from now.
     */
    public static class DurationData {
        public final String skillId;
        public final long maxTicks;
        public final long expireTimeMs;
        public final long startTimeMs;
        public final boolean isRecharge;
        /**
         * Starting energy for recharge entries; render adds elapsed time to it to rebuild the
         * current level.
         */
        public final long initialEnergyTicks;

        public DurationData(String skillId, long remainingTicks, long maxTicks) {
            this(skillId, remainingTicks, maxTicks, false);
        }

        public DurationData(String skillId, long remainingTicks, long maxTicks, boolean isRecharge) {
            this.skillId = skillId;
            this.maxTicks = maxTicks;
            this.isRecharge = isRecharge;
            this.initialEnergyTicks = remainingTicks;
            long now = System.currentTimeMillis();
            if (isRecharge) {
                long neededTicks = Math.max(0, maxTicks - remainingTicks);
                this.startTimeMs = now;
                this.expireTimeMs = now + (neededTicks * 50L);
            } else {
                this.expireTimeMs = now + (remainingTicks * 50L);
                this.startTimeMs = now - ((maxTicks - remainingTicks) * 50L);
            }
        }
    }

    /**
     * A concurrent map, so render can remove entries while iterating its values without a
     * ConcurrentModificationException. Its iteration order is not insertion order, so stack
     * positions follow the map's own ordering.
     */
    private static final Map<String, DurationData> ACTIVE_DURATIONS = new ConcurrentHashMap<>();

    public static void clear() {
        ACTIVE_DURATIONS.clear();
    }

    public static void setDuration(String skillId, long remainingTicks, long maxTicks) {
        setDuration(skillId, remainingTicks, maxTicks, false);
    }

    public static void setDuration(String skillId, long remainingTicks, long maxTicks, boolean isRecharge) {
        // The recharge id shares the shadow_clone key, so a recharge update replaces the running
        // clone bar rather than adding a second one.
        if ("shadow_clone_recharge".equals(skillId)) {
            skillId = "shadow_clone";
            isRecharge = true;
        }
        if (isRecharge) {
            // A recharge entry is dropped once its energy reaches max, which also covers a max of
            // 0 or less.
            if (remainingTicks >= maxTicks) {
                ACTIVE_DURATIONS.remove(skillId);
            } else {
                ACTIVE_DURATIONS.put(skillId, new DurationData(skillId, remainingTicks, maxTicks, true));
            }
        } else {
            // Zero or negative remaining ticks remove the bar, and any positive value replaces the
            // previous entry under that id.
            if (remainingTicks <= 0) {
                ACTIVE_DURATIONS.remove(skillId);
            } else {
                ACTIVE_DURATIONS.put(skillId, new DurationData(skillId, remainingTicks, maxTicks, false));
            }
        }
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || ACTIVE_DURATIONS.isEmpty()) return;

        long now = System.currentTimeMillis();
        // Expired entries are removed first with the same now, so remainingMs for normal bars
        // below is always positive.
        ACTIVE_DURATIONS.entrySet().removeIf(entry -> now >= entry.getValue().expireTimeMs);

        // Phantom bars are dropped as soon as method_5854 returns null, however much time they
        // have left.
        if (client.field_1724.method_5854() == null) {
            ACTIVE_DURATIONS.remove("phantom_mount");
            ACTIVE_DURATIONS.remove("phantom");
        }
        if (ACTIVE_DURATIONS.isEmpty()) return;

        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();

        // ---- offhand status stack ----
        int uiWidth = 84;
        // Uses the same offhand formula as the Aqua Staff emblem, so on an 854-wide screen these
        // bars start at x 218.
        int hotbarLeft = screenWidth / 2 - 91;
        int offhandX = hotbarLeft - 29;
        int offhandBarX = offhandX - uiWidth - 5;
        
        boolean isAmmoActive = isAmmoWeaponActive(client.field_1724);
        
        // Push the offhand bars up by 28px while an ammo weapon is active.
        // Default Y = screenHeight - 20. If ammo weapon is active, it's screenHeight - 48.
        int baseOffhandY = screenHeight - 20;
        if (isAmmoActive) {
            baseOffhandY -= 28;
        }

        // Centered stack for clone, shrink ray, chrono and phantom bars
        int centerBarWidth = 75;
        // Center bars start 14 pixels right of screen center, are 75 pixels wide, and the first
        // sits at screenHeight - 58.
        int centerBarX = (screenWidth / 2) + 14;
        int baseCenterY = screenHeight - 58;

        int offhandIndex = 0;
        int centerIndex = 0;

        // Render each active skill (vertically stacked consistently without gaps)
        for (DurationData data : ACTIVE_DURATIONS.values()) {
            // The clone, shrink ray, chrono, chrono sword and phantom ids go to the center stack,
            // and every other id goes to the offhand stack.
            boolean isCenterAnchor = "shadow_clone".equals(data.skillId) || "shrink_ray".equals(data.skillId) || "chrono_sword".equals(data.skillId) || "chrono".equals(data.skillId) || "phantom_mount".equals(data.skillId) || "phantom".equals(data.skillId) || "chrono".equals(data.skillId);
            
            int x, y, width;
            if (isCenterAnchor) {
                x = centerBarX;
                // Dynamically stack upwards based on how many center-anchored bars are active
                y = baseCenterY - (centerIndex * 15);
                centerIndex++;
                width = centerBarWidth;
            } else {
                x = offhandBarX;
                // Each new bar sits 15 pixels above the last. For example, the third offhand bar
                // on a 480-tall screen is at y 430, or at 402 while an ammo weapon is active.
                y = baseOffhandY - (offhandIndex * 15); // Tight 15px spacing
                width = uiWidth;
                offhandIndex++;
            }

            // Compute progress and remaining time (fill left-to-right)
            float progress;
            long displayRemainingMs;

            if (data.isRecharge) {
                long elapsedMs = now - data.startTimeMs;
                // Recharge bars fill as energy rebuilds. With max 200 and initial 50, after 2500
                // ms the energy is 100 and progress is 0.5, and the text shows that energy as 5.0s
                // rather than time left.
                float currentEnergy = data.initialEnergyTicks + (elapsedMs / 50.0f);
                progress = Math.min(1.0f, Math.max(0.0f, currentEnergy / data.maxTicks));
                displayRemainingMs = (long) (Math.min(data.maxTicks, currentEnergy) * 50.0f);
                
                // Remove once full or expired
                if (progress >= 1.0f || now >= data.expireTimeMs) {
                    // An entry that fills between server updates is removed here, after its stack
                    // slot has already been counted for this frame.
                    ACTIVE_DURATIONS.remove(data.skillId);
                    continue;
                }
            } else {
                long totalMs = data.maxTicks * 50L;
                long remainingMs = Math.max(0, data.expireTimeMs - now);
                // With a max of 0 or less the bar is scaled against its own remaining time, so it
                // shows full until it expires.
                if (totalMs <= 0) totalMs = remainingMs;
                // Normal bars drain as time passes: 3000 ms left of 10000 gives a progress of 0.3.
                progress = Math.min(1.0f, Math.max(0.0f, (float) remainingMs / totalMs));
                displayRemainingMs = remainingMs;
            }

            // Center bars are drawn without text, except the phantom ones.
            boolean showText = !isCenterAnchor || "phantom_mount".equals(data.skillId) || "phantom".equals(data.skillId);
            renderClassicBar(context, client, data.skillId, x, y, width, progress, displayRemainingMs, showText);
        }
    }

    /**
     * Checks the main hand and the offhand, and null or empty stacks never count.
     */
    private static boolean isAmmoWeaponActive(class_1657 player) {
        if (player == null) return false;
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        return isAmmoStack(main) || isAmmoStack(off);
    }
    
    private static boolean isAmmoStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        // The void staff counts only with extraState 1, at least 2 charges and a running cooldown,
        // all read from WeaponAmmoClientCache; the other listed items count whenever held.
        if (stack.method_31574(ModItems.VOID_STAFF)) {
            return WeaponAmmoClientCache.extraState == 1
                    && WeaponAmmoClientCache.charges >= 2
                    && WeaponAmmoClientCache.cooldownTicks > 0;
        }
        return stack.method_31574(ModItems.MAGMA_CANNON) || stack.method_31574(ModItems.FREEZING_CHAKRAM)
                || stack.method_31574(ModItems.LICH_STAFF) || stack.method_31574(ModItems.DRAGONBREATH);
    }

    /**
     * Classic bar rendering: left-to-right progress fill, outlined dark background,
     * and label + time text on top.
     */
    private static void renderClassicBar(class_332 context, class_310 client,
                                         String skillId,
                                         int x, int y, int width,
                                         float progress, long remainingMs,
                                         boolean showText) {
        // Colors - classic vibrant colors
        int colorTop, colorBottom;
        class_2561 label;

        // Picks the top and bottom fill colours and a translation key per id. Unknown ids fall
        // through to gold with a key built as skill.weapontu.<id>.name, and the lotus and phantom
        // aliases share one key each.
        if ("blood_rain".equals(skillId)) {
            colorTop = 0xFFFF2233;  // Crimson red
            colorBottom = 0xFF880000;
            label = class_2561.method_43471("skill.weapontu.blood_rain.name");
        } else if ("sculkweaver".equals(skillId) || "dolly_warden".equals(skillId)) {
            colorTop = 0xFF00E5FF;  // Deep Dark cyan
            colorBottom = 0xFF003844;
            label = class_2561.method_43471("skill.weapontu." + skillId + ".name");
        } else if ("domain".equals(skillId)) {
            colorTop = 0xFF55FFFF;  // Aqua
            colorBottom = 0xFF007799;
            label = class_2561.method_43471("skill.weapontu.domain.name");
        } else if ("flying_sword".equals(skillId)) {
            colorTop = 0xFFFFD700;  // Golden
            colorBottom = 0xFF996500;
            label = class_2561.method_43471("skill.weapontu.flying_sword.name");
        } else if ("phantom_mount".equals(skillId) || "phantom".equals(skillId)) {
            colorTop = 0xFF55FF55;  // Green
            colorBottom = 0xFF00AA00;
            label = class_2561.method_43471("skill.weapontu.phantom_mount.name");
        } else if ("shadow_clone".equals(skillId)) {
            colorTop = 0xFFA0A0C0;  // Pale Gray
            colorBottom = 0xFF353545;
            label = class_2561.method_43471("skill.weapontu.shadow_clone.name");
        } else if ("shrink_ray".equals(skillId) || "chrono_sword".equals(skillId) || "chrono".equals(skillId)) {
            colorTop = 0xFF00BFFF;  // Sky Blue
            colorBottom = 0xFF0055AA;
            label = class_2561.method_43471("skill.weapontu." + skillId + ".name");
        } else if ("possession".equals(skillId)) {
            colorTop = 0xFF00FFCC;  // Mint
            colorBottom = 0xFF005544;
            label = class_2561.method_43471("skill.weapontu.possession.name");
        } else if ("ice_domain".equals(skillId)) {
            colorTop = 0xFF80E5FF;  // Frost Blue
            colorBottom = 0xFF005588;
            label = class_2561.method_43471("skill.weapontu.ice_domain.name");
        } else if ("evoker_wand".equals(skillId)) {
            colorTop = 0xFFD896FF;  // Lilac
            colorBottom = 0xFF4A1070;
            label = class_2561.method_43471("skill.weapontu.evoker_wand.name");
        } else if ("lotus".equals(skillId) || "lotus_sanctuary".equals(skillId)) {
            colorTop = 0xFFFF99DD;  // Soft Pink
            colorBottom = 0xFFCC3388;
            label = class_2561.method_43471("skill.weapontu.lotus_sanctuary.name");
        } else if ("aqua_staff".equals(skillId)) {
            colorTop = 0xFF00FFFF;  // Aqua Cyan
            colorBottom = 0xFF0055AA;
            label = class_2561.method_43471("skill.weapontu.aqua_staff.name");
        } else {
            colorTop = 0xFFFFD700;
            colorBottom = 0xFF8B6508;
            label = class_2561.method_43471("skill.weapontu." + skillId + ".name");
        }

        // Draw outward outline INCLUDING THE BOTTOM (y=0 to y=5)
        context.method_25294(x - 1, y - 1, x + width + 1, y + 6, 0xD0101016); // Main dark backdrop
        context.method_25294(x - 1, y - 1, x + width + 1, y, 0xFF4A4438);
        context.method_25294(x - 1, y + 5, x + width + 1, y + 6, 0xFF4A4438);
        context.method_25294(x - 1, y, x, y + 5, 0xFF4A4438);
        context.method_25294(x + width, y, x + width + 1, y + 5, 0xFF4A4438);
        context.method_25294(x - 1, y - 1, x, y, 0xFFD4AF37);
        context.method_25294(x + width, y - 1, x + width + 1, y, 0xFFD4AF37);
        context.method_25294(x - 1, y + 5, x, y + 6, 0xFFD4AF37);
        context.method_25294(x + width, y + 5, x + width + 1, y + 6, 0xFFD4AF37);
        context.method_25294(x, y, x + width, y + 5, 0xFF181820);

        // Draw fill — starts from LEFT edge
        int fillW = (int) (width * progress);
        if (fillW > 0) {
            context.method_25294(x, y, x + fillW, y + 2, colorTop);
            context.method_25294(x, y + 2, x + fillW, y + 5, colorBottom);
            // Shine streak hugging the top
            context.method_25294(x, y, x + fillW, y + 1, 0x60FFFFFF);
        }

        // --- Draw the longbow icon for the phantom mount ---
        if ("phantom_mount".equals(skillId) || "phantom".equals(skillId)) {
            // The longbow item is drawn 18 pixels left of the bar and 5 pixels above it.
            context.method_51427(new class_1799(ModItems.PHANTOM_LONGBOW), x - 18, y - 5);
        }

        if (showText) {
            // Draw time text - right aligned, 8px above the bar (y - 8)
            String timeStr = String.format("%.1fs", remainingMs / 1000.0f);
            int timeWidth = client.field_1772.method_1727(timeStr);
            context.method_27535(client.field_1772, label, x, y - 8, 0xFFE0E0E0);
            int timeColor = "phantom_mount".equals(skillId) || "phantom".equals(skillId) ? 0xFF55FF55 : 0xFFFFE066;
            context.method_25303(client.field_1772, timeStr, x + width - timeWidth, y - 8, timeColor);
        }
    }
}

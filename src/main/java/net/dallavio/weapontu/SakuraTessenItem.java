/*
 * Sword-type item for WeaponKind.SAKURA_WIND that works while held in use. Starting use calls
 * SakuraHandler.startPush unless the player is on cooldown. Each held tick calls tickPush with the
 * ticks elapsed, and both release and finishing call stopPush. Use lasts at most 80 ticks, the
 * value method_7881 returns, which serves as both the limit and the base for elapsed ticks.
 * Handler calls happen only on the server for server players.
 */
package net.dallavio.weapontu;

import net.dallavio.weapontu.handler.SakuraHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1832;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * Quạt Sakura: khi sử dụng (giữ item), liên tục đẩy bản thân về phía trước.
 */
public class SakuraTessenItem extends WeaponTuSwordItem {
    public SakuraTessenItem(class_1832 toolMaterial, class_1792.class_1793 settings) {
        super(WeaponKind.SAKURA_WIND, toolMaterial, settings);
    }

    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8949;
    }

    /**
     * Also the base for usedTicks in method_7852, so changing it moves the automatic stop.
     */
    public int method_7881(class_1799 stack, class_1309 user) {
        return 80; // tối đa 4 giây (~80 ticks)
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 itemStack = user.method_5998(hand);
        if (!world.method_8608() && user instanceof class_3222 player) {
            long now = world.method_8503().method_3780();
            // block start if on cooldown
            if (WeaponTuState.isOnCooldown(player, WeaponKind.SAKURA_WIND, now)) {
                // Returns before method_6019, so no held use begins while on cooldown.
                return class_1271.method_22431(itemStack);
            }
            // start continuous push forward
            SakuraHandler.startPush(player, now);
        }
        // Runs on both sides. On the server it comes after startPush, so the push exists before
        // the first tick callback.
        user.method_6019(hand);
        return class_1271.method_22428(itemStack);
    }

    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        if (!world.method_8608() && user instanceof class_3222 player) {
            // continue pushing each tick until max duration or release
            int usedTicks = method_7881(stack, user) - remainingUseTicks;
            // Once 80 ticks have been used, method_6075 is called and tickPush is skipped for that
            // tick.
            if (usedTicks >= method_7881(stack, user)) {
                // auto stop at max duration and ensure client sees release state
                user.method_6075();
                return;
            }
            SakuraHandler.tickPush(player, usedTicks);
        }
    }

    /**
     * Release and method_7861 both call stopPush, so the push is ended on whichever path finishes
     * the use.
     */
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (!world.method_8608() && user instanceof class_3222 player) {
            // stop continuous push
            SakuraHandler.stopPush(player);
        }
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // ensure push ended if used naturally
        if (!world.method_8608() && user instanceof class_3222 player) {
            SakuraHandler.stopPush(player);
        }
        return super.method_7861(stack, world, user);
    }
}

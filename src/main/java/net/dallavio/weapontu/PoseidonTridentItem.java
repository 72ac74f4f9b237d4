/*
 * Trident weapon built on WeaponTuSwordItem with kind POSEIDON_TRIDENT. method_7836 calls
 * method_6019 on the hand and returns the held stack. When method_7840 later gets
 * remainingUseTicks, the elapsed count gates any action, and method_5715 picks between
 * PoseidonTridentHandler.riptideDash and throwTrident. method_7888 applies a status effect on each
 * call where the stack is in either hand and method_8608 is false.
 */
package net.dallavio.weapontu;

import net.dallavio.weapontu.handler.PoseidonTridentHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1832;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class PoseidonTridentItem extends WeaponTuSwordItem {

    public PoseidonTridentItem(class_1832 toolMaterial, class_1792.class_1793 settings) {
        super(WeaponKind.POSEIDON_TRIDENT, toolMaterial, settings);
    }

    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8951;
    }

    public int method_7881(class_1799 stack, class_1309 user) {
        // method_7840 subtracts remainingUseTicks from this value to get elapsed ticks, so both
        // depend on it staying fixed.
        return 72000;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (!(user instanceof class_1657 player)) return;
        // Example: remainingUseTicks 71995 gives usedTicks 5, which returns early; 71990 gives 10,
        // which passes.
        int usedTicks = method_7881(stack, user) - remainingUseTicks;
        if (usedTicks < 10) return;

        if (player.method_5715()) {
            // riptideDash runs whatever method_8608 returns. When it is true, no game tick is read
            // and 0 is passed instead.
            PoseidonTridentHandler.riptideDash(player, world.method_8608() ? 0 : world.method_8503().method_3780());
        } else if (!world.method_8608() && player instanceof class_3222 sp) {
            // throwTrident needs all three: method_5715 false, method_8608 false, and a
            // class_3222.
            PoseidonTridentHandler.throwTrident(sp, world.method_8503().method_3780());
        }
    }

    // Grants a status effect while the trident is held in either hand.
    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (!world.method_8608() && entity instanceof class_1657 player) {
            // == tests identity, so another stack of the same item held elsewhere does not count.
            if (player.method_6047() == stack || player.method_6079() == stack) {
                // A new instance is built on every qualifying call, so the effect keeps being
                // reapplied for as long as the stack stays in hand.
                player.method_6092(new class_1293(class_1294.field_5900, 40, 1, true, false, false));
            }
        }
        // Runs whatever the side or holder, after the effect step.
        super.method_7888(stack, world, entity, slot, selected);
    }

}

/*
 * Crossbow item that, on a charged server-side use, calls ShrinkRayHandler.fireRay instead of
 * shooting, gated by the SHRINK_RAY cooldown. A blocked use plays a low-pitched sound, shows an
 * actionbar message and fails. A successful use refunds an arrow outside creative mode and clears
 * the loaded projectiles, so it must be reloaded. Draw time is fixed at PULL_TIME_TICKS, and the
 * tooltip uses the same numbered translation lookup as the other items.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.ShrinkRayHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9278;
import net.minecraft.class_9334;

public class ShrinkRayItem extends class_1764 {
    /**
     * 40 ticks, returned by method_7881 for every stack and user.
     */
    private static final int PULL_TIME_TICKS = 40;

    public ShrinkRayItem(class_1792.class_1793 settings) { super(settings); }

    public int method_7881(class_1799 stack, class_1309 user) { return PULL_TIME_TICKS; }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) {
            // On the client, a charged stack returns success without calling the parent, leaving
            // the shot to the server.
            if (class_1764.method_7781(stack)) return class_1271.method_22428(stack);
            return super.method_7836(world, user, hand);
        }

        if (!(user instanceof class_3222 player)) return super.method_7836(world, user, hand);
        // An uncharged stack goes to the parent, which handles loading.
        if (!class_1764.method_7781(stack)) return super.method_7836(world, user, hand);

    // The server tick count is the time base passed to both isOnCooldown and fireRay.
    long now = player.method_5682().method_3780();
        if (WeaponTuState.isOnCooldown(player, WeaponKind.SHRINK_RAY, now)) {
            world.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1f, 0.5f);
            player.method_7353(class_2561.method_43471("message.weapontu.shrinkrayitem.151"), true);
            // Fails with the stack left charged, so the player can retry after the cooldown.
            return class_1271.method_22431(stack);
        }
    ShrinkRayHandler.fireRay(player, now);
        // Refunds one arrow because the loaded projectile is discarded on the next line rather
        // than fired.
        if (!player.method_7337()) player.method_31548().method_7394(new class_1799(class_1802.field_8107));
        stack.method_57379(class_9334.field_49649, class_9278.field_49298);
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Adds desc1, desc2 and so on until a key has no translation, then the bare desc key only
        // when desc1 was missing, before the parent's lines.
        String baseKey = this.method_7876() + ".desc";
        int i = 1;
        while (true) {
            String key = baseKey + i;
            class_2561 t = class_2561.method_43471(key);
            if (t.getString().equals(key)) break;
            tooltip.add(t);
            i++;
        }
        if (i == 1) {
            class_2561 single = class_2561.method_43471(baseKey);
            if (!single.getString().equals(baseKey)) tooltip.add(single);
        }
        super.method_7851(stack, context, tooltip, type);
    }
}

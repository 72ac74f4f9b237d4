/*
 * Crossbow item whose charged shot starts a reel through RibbitReelHandler instead of firing
 * normally. On the server, a charged use is blocked if the RIBBIT_REEL cooldown is active or the
 * player already has an entry in RibbitReelHandler.TONGUES. A blocked use plays a low-pitched
 * sound and shows the remaining seconds. Otherwise it starts the reel, refunds the loaded projectile outside
 * creative mode and empties the loaded projectiles, so the next use reloads. Uncharged use falls
 * through to normal crossbow behavior.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.RibbitReelHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9278;
import net.minecraft.class_9334;

public class RibbitReelItem extends class_1764 {
    public RibbitReelItem(class_1792.class_1793 settings) { super(settings); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) {
            // when charged, firing is handled by the server
            if (class_1764.method_7781(stack)) return class_1271.method_22428(stack);
            return super.method_7836(world, user, hand);
        }

        // Users that are not server players get plain crossbow behavior.
        if (!(user instanceof class_3222 shooter)) return super.method_7836(world, user, hand);
        long now = shooter.method_51469().method_8503().method_3780();

        if (class_1764.method_7781(stack)) {
            // If reel on cooldown or a tongue is already active, play negative feedback and do not start a reel
            if (WeaponTuState.isOnCooldown(shooter, WeaponKind.RIBBIT_REEL, now) || RibbitReelHandler.TONGUES.containsKey(shooter.method_5667())) {
                // play a short negative sound and give actionbar message
                world.method_8396(null, shooter.method_24515(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1f, 0.5f);
                // Converts ticks to seconds at 20 per second. For example, 30 remaining ticks
                // shows as "1.5".
                long remTicks = WeaponTuState.getRemainingCooldown(shooter, WeaponKind.RIBBIT_REEL, now);
                double remSec = remTicks / 20.0;
                shooter.method_7353(class_2561.method_43469("message.weapontu.ribbit_reel.cooldown", String.format("%.1f", remSec)), true);
                // Fails the use and leaves the stack charged, so the player can try again after
                // the cooldown ends or the tongue entry is removed.
                return class_1271.method_22431(stack);
            }

            // Start reel and give back the loaded projectile (unless creative)
            RibbitReelHandler.onFired(shooter);
            world.method_8396(null, shooter.method_24515(), class_3417.field_37320, class_3419.field_15248, 1f, 1f);
            // The first loaded projectile, the one taken from the inventory (multishot adds copies),
            // is handed back because it is cleared below rather than shot; whatever does not fit
            // in the inventory is dropped.
            class_9278 loaded = stack.method_57824(class_9334.field_49649);
            if (!shooter.method_7337() && loaded != null && !loaded.method_57442()) {
                class_1799 back = loaded.method_57437().get(0).method_7972();
                shooter.method_31548().method_7394(back);
                if (!back.method_7960()) shooter.method_7328(back, false);
            }
            // Clear loaded projectiles so the crossbow can't be fired until reloaded.
            stack.method_57379(class_9334.field_49649, class_9278.field_49298);
            return class_1271.method_22428(stack);
        } else {
            return super.method_7836(world, user, hand);
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Uses the same numbered lookup as the other items: desc1, desc2 and so on until one is
        // untranslated, then the bare desc key only when desc1 was missing.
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

/*
 * Hands its right-click to IceCastleDomainHandler.activate and starts a configurable cooldown; the
 * tooltip shows a title and a quote whose colours change with wall-clock time. The handler carries
 * out the ability itself. This class only limits it to the server branch with a class_3222 user
 * and sets the cooldown there.
 */
package net.dallavio.weapontu.item;

import java.util.List;

import net.dallavio.weapontu.WeaponCooldownManager;
import net.dallavio.weapontu.handler.IceCastleDomainHandler;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5251;

public class IceCastleDomainItem extends class_1792 {
    /**
     * Fallback for WeaponCooldownManager.getCooldownTicks under the ice_castle_domain_rightclick
     * key; the returned value is what gets applied.
     */
    public static final int DEFAULT_COOLDOWN_TICKS = 3600; // 180s default

    public IceCastleDomainItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Only the server branch with a class_3222 user activates the domain, sets the cooldown and
     * calls method_23667. Every other case returns without those calls.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!world.field_9236 && user instanceof class_3222 serverPlayer) {
            IceCastleDomainHandler.activate(serverPlayer);
            
            // Apply item cooldown
            int cd = WeaponCooldownManager.getCooldownTicks("ice_castle_domain_rightclick", DEFAULT_COOLDOWN_TICKS);
            user.method_7357().method_7906(this, cd);
            user.method_23667(hand, true);
            
            return class_1271.method_29237(stack, false);
        }
        return class_1271.method_29237(stack, world.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        long time = System.currentTimeMillis();
        // The title colour cycles every 3.2 s, with r from 80 to 200, g from 165 to 255 and b from
        // 225 to 255, so the byte masks never clip anything. Example: at phase 0, r = 140, g =
        // (int)(210 + 45·sin 1.5) = 254 and b = 255.
        double phase = (time % 3200L) / 3200.0 * 2.0 * Math.PI;
        int r = (int)(140 + 60 * Math.sin(phase));
        int g = (int)(210 + 45 * Math.sin(phase + 1.5));
        int b = (int)(240 + 15 * Math.cos(phase));
        int titleRgb = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);

        tooltip.add(class_2561.method_43471("item.weapontu.ice_castle_domain.subtitle").method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(titleRgb)).method_10982(true)));
        tooltip.add(class_2561.method_43470("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").method_27692(class_124.field_1063));
        tooltip.add(class_2561.method_43471("item.weapontu.ice_castle_domain.desc.rightclick").method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43471("item.weapontu.ice_castle_domain.desc.freeze").method_27692(class_124.field_1068));
        tooltip.add(class_2561.method_43471("item.weapontu.ice_castle_domain.desc.buff").method_27692(class_124.field_1078));
        tooltip.add(class_2561.method_43471("item.weapontu.ice_castle_domain.desc.duration").method_27692(class_124.field_1062));
        tooltip.add(class_2561.method_43471("item.weapontu.ice_castle_domain.desc.cooldown").method_27692(class_124.field_1061));
        tooltip.add(class_2561.method_43470("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").method_27692(class_124.field_1063));
        
        // pulse swings between 0.4 and 1.0 every 2.2 s and scales the base colour (160, 225, 255);
        // at the low point the quote is (64, 90, 102).
        double pulse = 0.7 + 0.3 * Math.sin((time % 2200L) / 2200.0 * 2.0 * Math.PI);
        int qr = (int)(160 * pulse);
        int qg = (int)(225 * pulse);
        int qb = (int)(255 * pulse);
        tooltip.add(class_2561.method_43471("item.weapontu.ice_castle_domain.quote").method_27696(class_2583.field_24360.method_27703(class_5251.method_27717((qr << 16) | (qg << 8) | qb)).method_10978(true)));
        super.method_7851(stack, context, tooltip, type);
    }
}

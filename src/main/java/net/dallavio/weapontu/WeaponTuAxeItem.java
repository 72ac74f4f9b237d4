/*
 * Axe item that carries a WeaponKind and hands server-side use and hit events to WeaponTuState,
 * which holds the ability logic. It builds translated tooltip lines the same way as
 * WeaponTuArmorItem and records crafts in WeaponTuSavedData, but it applies no default
 * enchantments.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1832;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public class WeaponTuAxeItem extends class_1743 {
    private final WeaponKind kind;

    public WeaponTuAxeItem(WeaponKind kind, class_1832 material, class_1792.class_1793 settings) {
        super(material, settings);
        this.kind = kind;
    }

    public WeaponKind getWeaponKind() {
        return kind;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Only the server with an actual server player triggers the ability; the returned result
        // is the same whether or not the ability ran.
        if (!world.field_9236 && user instanceof class_3222 player) {
            WeaponTuState.useItem(player, user.method_5998(hand), kind);
        }
        return class_1271.method_22427(user.method_5998(hand));
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // Only server players reach onPostHit; the parent method still runs in every case and
        // supplies the return value.
        if (attacker instanceof class_3222 player) {
            WeaponTuState.onPostHit(player, stack, target);
        }
        return super.method_7873(stack, target, attacker);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Adds the .desc1, .desc2, ... lines, or the single .desc line if none exist.
        String baseKey = this.method_7876() + ".desc";
        int i = 1;
        while (true) {
            String key = baseKey + i;
            class_2561 translated = class_2561.method_43471(key);
            if (translated.getString().equals(key)) {
                if (i == 1) {
                    // Unlike the armor version, the single .desc line is added without extra
                    // formatting.
                    class_2561 single = class_2561.method_43471(baseKey);
                    if (!single.getString().equals(baseKey)) {
                        tooltip.add(single);
                    }
                }
                super.method_7851(stack, context, tooltip, type);
                return;
            }
            tooltip.add(translated);
            i++;
        }
    }

    @Override
    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        super.method_54465(stack, world, player);
        if (!world.field_9236 && world.method_8503() != null) {
            // Records the registry id of this item rather than anything from the stack, so every
            // craft of this axe adds the same id.
            WeaponTuSavedData state = WeaponTuSavedData.getServerState(world.method_8503());
            state.addCraftedWeapon(class_7923.field_41178.method_10221(this).toString());
        }
    }
}

/*
 * A sword item that works by hold and release: the use call starts holding the item and returns
 * the held stack. On release, a server-side player who held it at least 10 ticks throws the
 * sceptre through ArachneHandler.
 */
package net.dallavio.weapontu;

import net.dallavio.weapontu.handler.ArachneHandler;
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

public class ArachneSceptreItem extends WeaponTuSwordItem{

    public ArachneSceptreItem(class_1832 toolMaterial, class_1792.class_1793 settings) {
        // The parent receives ARACHNE_THROW as this item's weapon kind, alongside the given
        // material and settings.
        super(WeaponKind.ARACHNE_THROW, toolMaterial, settings);
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8951;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        // This is the full use length. On release, held ticks are 72000 minus remainingUseTicks,
        // so 71990 remaining gives 10 ticks, just enough to throw.
        return 72000;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 itemStack = user.method_5998(hand);
        user.method_6019(hand); // Bắt đầu animation sử dụng
        return class_1271.method_22428(itemStack);
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 entity, int remainingUseTicks) {
        // Chỉ kích hoạt trên máy chủ khi đã giữ ít nhất 10 tick
        if (entity instanceof class_3222 playerServer && (!world.method_8608() && this.method_7881(stack, entity) - remainingUseTicks >= 10)) {
            // The cast only matches the handler's parameter type, since playerServer is already
            // that entity.
            ArachneHandler.throwSceptre((class_1309) playerServer, world.method_8503().method_3780(), playerServer.method_5667());
        }
    }
}

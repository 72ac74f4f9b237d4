/*
 * Food item for the suspicious soup. ModItems gives it its food component (8 food points, 1.2
 * saturation, always edible, eaten fast) and a stack size of 16, so eating itself works as for
 * any food. Finishing eating on the server additionally hands the eater, when it is a server
 * player, to SuspiciousSoupHandler.onEat, which starts the heal and rolls the random outcome.
 */
package net.dallavio.weapontu;

import net.dallavio.weapontu.handler.SuspiciousSoupHandler;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * Súp Đáng Ngờ: ăn xong thì hồi máu và nhận một hiệu ứng ngẫu nhiên.
 */
public class SuspiciousSoupItem extends class_1792 {
    public SuspiciousSoupItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * onEat runs before super, which consumes the stack and applies the food, and only where
     * method_8608 is false, so each eaten soup triggers the handler once. Other eaters, and the
     * client, just eat it.
     */
    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        if (!world.method_8608() && user instanceof class_3222 player) {
            SuspiciousSoupHandler.onEat(player);
        }
        return super.method_7861(stack, world, user);
    }
}

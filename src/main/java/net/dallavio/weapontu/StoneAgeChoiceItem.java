/*
 * Item that opens StoneAgeChoiceGuiHandler's choice GUI for a class_3222 user when field_9236 is
 * false, and shows one fixed tooltip line.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.gui.StoneAgeChoiceGuiHandler;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class StoneAgeChoiceItem extends class_1792 {

    public StoneAgeChoiceItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Other users and the other side open nothing and just get the result.
        if (!world.field_9236 && user instanceof class_3222 serverPlayer) {
            StoneAgeChoiceGuiHandler.openChoiceGui(serverPlayer, stack);
        }
        // Returns the same stack through method_22427 whether or not the GUI opened.
        return class_1271.method_22427(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // super is not called, so this is the only tooltip line added here.
        tooltip.add(class_2561.method_43471("item.weapontu.stone_age_choice.desc")
                .method_27692(class_124.field_1080));
    }
}

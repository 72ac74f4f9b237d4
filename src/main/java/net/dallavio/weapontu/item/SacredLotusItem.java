/*
 * Builds the item's tooltip and colours two of its lines from the system clock, so each rebuild
 * shows a different colour. The subtitle colour comes from three sine and cosine waves on a 3000
 * ms cycle. The closing mantra line scales one gold base by a pulse on a 2000 ms cycle. The base
 * class's lines are added after all of these.
 */
package net.dallavio.weapontu.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5251;

public class SacredLotusItem extends class_1792 {

    public SacredLotusItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Subtitle color cycles over a 3 second period
        long time = System.currentTimeMillis();
        // phase runs from 0 to 2π across each 3000 ms; e.g. time%3000 = 750 gives π/2, so r = 255,
        // g = 199 and b = 210.
        double phase = (time % 3000L) / 3000.0 * 2.0 * Math.PI;
        
        int r = (int) (225.0 + 30.0 * Math.sin(phase));
        int g = (int) (185.0 + 40.0 * Math.sin(phase + 1.2));
        int b = (int) (210.0 + 45.0 * Math.cos(phase));
        // r stays within 195–255, g within 145–225 and b within 165–255, so the masks never change
        // a value; the three channels pack into 0xRRGGBB.
        int rgb = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);

        tooltip.add(class_2561.method_43471("item.weapontu.sacred_lotus.subtitle")
                .method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(rgb)).method_10982(true)));
        tooltip.add(class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━").method_27692(class_124.field_1063));
        tooltip.add(class_2561.method_43471("item.weapontu.sacred_lotus.desc1").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item.weapontu.sacred_lotus.desc2").method_27692(class_124.field_1054));
        tooltip.add(class_2561.method_43471("item.weapontu.sacred_lotus.desc3").method_27692(class_124.field_1076));
        tooltip.add(class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━").method_27692(class_124.field_1063));
        
        // Shimmering golden pulse for the mantra
        double pulse = 0.6 + 0.4 * Math.sin((time % 2000L) / 2000.0 * 2.0 * Math.PI);
        // pulse spans 0.2 to 1.0; at time%2000 = 500 it is 1.0, giving (255, 215, 120), and at
        // 1500 it is 0.2, giving about (51, 43, 24), so no channel passes 255 and no mask is
        // needed.
        int pr = (int) (255 * pulse);
        int pg = (int) (215 * pulse);
        int pb = (int) (120 * pulse);
        tooltip.add(class_2561.method_43471("item.weapontu.sacred_lotus.mantra")
                .method_27696(class_2583.field_24360.method_27703(class_5251.method_27717((pr << 16) | (pg << 8) | pb)).method_10978(true)));
        
        super.method_7851(stack, context, tooltip, type);
    }
}

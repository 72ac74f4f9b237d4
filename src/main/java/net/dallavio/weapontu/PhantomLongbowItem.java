/*
 * Bow item that adds three server-side behaviors to its parent. Sneak-using it can mount the
 * player through PhantomLongbowHandler. Arrows found near the shooter after release are tagged
 * once and handed to the handler. While the stack sits in any inventory, its Power level is raised
 * to at least 3 exactly once, remembered by a custom-data flag. The tooltip shows numbered
 * translation lines before the parent's lines. All world changes are skipped on the client side.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.PhantomLongbowHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class PhantomLongbowItem extends class_1753 {

    private static final float POWER_III_BONUS_DAMAGE = 2.0f;

    public PhantomLongbowItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Mounting needs three things: the server side, a sneaking user and a server player. If
        // any is missing, or canMount refuses at time now, normal bow use runs.
        if (!world.method_8608() && user.method_5715() && user instanceof class_3222 serverPlayer) {
            long now = world.method_8503().method_3780();
            if (PhantomLongbowHandler.canMount(serverPlayer, now)) {
                PhantomLongbowHandler.mount(serverPlayer, now);
                // Returns success with the held stack, so this use does not start drawing the bow.
                return class_1271.method_22427(user.method_5998(hand));
            }
        }
        return super.method_7836(world, user, hand);
    }

    // Khởi tạo arrows sau khi người chơi bắn
    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        // The parent runs first, so the arrow it spawns already exists when the scan below looks
        // for it.
        super.method_7840(stack, world, user, remainingUseTicks);
        if (world.method_8608()) return;
        if (user instanceof class_3222 player) {
            // Quét arrow mới do item vừa phóng (đơn giản: lấy arrow trong AABB gần nhất)
            var box = player.method_5829().method_1014(4.0);
            List<class_1665> newArrows = world.method_8390(class_1665.class, box,
                    a -> a.method_24921() == player && a.field_6012 == 0 && !a.method_5752().contains("phantom_longbow_processed"));
            for (class_1665 arrow : newArrows) {
                // The tag is set before registering, so a later release that finds the same arrow
                // in range skips it and registration happens at most once.
                arrow.method_5780("phantom_longbow_processed");
                // Ghi tag để tracker
                PhantomLongbowHandler.registerFiredArrow(arrow, player);
            }
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Try to load translation keys in the format: item.<namespace>.<path>.desc1, .desc2, .desc3...
        String baseKey = this.method_7876() + ".desc";
        int i = 1;
        while (true) {
            String key = baseKey + i;
            class_2561 t = class_2561.method_43471(key);
            if (t.getString().equals(key)) break;
            tooltip.add(t);
            i++;
        }
        // i is still 1 only when desc1 was missing. Only then is the bare .desc key tried, so it
        // never appears alongside numbered lines.
        if (i == 1) {
            // no .desc1 found; try .desc (single line)
            class_2561 single = class_2561.method_43471(baseKey);
            if (!single.getString().equals(baseKey)) tooltip.add(single);
        }
        super.method_7851(stack, context, tooltip, type);
    }

    /**
     * Mỗi lần item đang ở inventory, ta đảm bảo Power III đã được gán đúng (chỉ một lần,
     * đánh dấu qua custom data).
     */
    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (!world.method_8608()) {
            class_7225.class_7874 registryManager = world.method_30349();
            // Kiểm tra đã áp dụng chưa qua custom data
            class_9279 nbtComp = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            // The flag is set whether or not the level changed, so this block runs at most once
            // per stack. A later drop of Power below 3 is not raised again.
            if (!nbtComp.method_57450("weapontu_enchant_applied")) {
                class_7225.class_7226<class_1887> lookup = registryManager.method_46762(class_7924.field_41265);
                // Áp Power III
                class_6880.class_6883<class_1887> powerEntry = lookup.method_46747(class_1893.field_9103);
                // Uses an empty default when the stack has no enchantment component.
                class_9304 baseComp = stack.method_57825(class_9334.field_49633, class_9304.field_49385);
                // Ghi đè/giữ giá trị hiện có nếu có
                int currentLevel = baseComp.method_57536(powerEntry);
                // Only levels below 3 are raised. For example, level 0 or 1 becomes 3, while level
                // 4 stays 4.
                if (currentLevel < 3) {
                    // Starts the builder from the existing component so other enchantments are
                    // kept when Power is set.
                    class_9304.class_9305 b = new class_9304.class_9305(baseComp);
                    b.method_57547(powerEntry, 3);
                    stack.method_57379(class_9334.field_49633, b.method_57549());
                }
                // Adds the flag to the custom-data compound and stores it back as a new component,
                // keeping any keys already present.
                class_2487 custom = nbtComp.method_57461();
                custom.method_10556("weapontu_enchant_applied", true);
                stack.method_57379(class_9334.field_49628, class_9279.method_57456(custom));
            }
        }
        super.method_7888(stack, world, entity, slot, selected);
    }
}

/*
 * Defines a weapon item that carries a WeaponKind and passes hit and use events from server-side
 * players to WeaponTuState. For four specific items it reads a stored WeaponCharges count from the
 * stack's custom data and turns it into a 0..13 value and a fixed per-item int. Its tooltip is
 * built from numbered translation keys. A server-side hook records the item's registry id in
 * WeaponTuSavedData.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class WeaponTuBasicItem extends class_1792 {
    /**
     * Fixed at construction and passed to WeaponTuState.useItem on every server-side use.
     */
    private final WeaponKind kind;

    public WeaponTuBasicItem(WeaponKind kind, class_1792.class_1793 settings) {
        super(settings);
        this.kind = kind;
    }

    public WeaponKind getWeaponKind() {
        return kind;
    }

    public int method_7837() {
        return 10;
    }

    @Override
    public boolean method_31567(class_1799 stack) {
        // Ammo items always answer true; every other stack defers to the superclass.
        if (isAmmoItem(stack)) return true;
        return super.method_31567(stack);
    }

    @Override
    public int method_31569(class_1799 stack) {
        if (isAmmoItem(stack)) {
            int charges = getStackCharges(stack);
            // Scales charges onto 0..13 as round(charges*13/4), then clamps: 4 charges give 13, 2
            // give round(6.5)=7, any count above 4 still gives 13, and negative counts give 0.
            return Math.min(13, Math.max(0, java.lang.Math.round(charges * 13f / 4)));
        }
        return super.method_31569(stack);
    }

    @Override
    public int method_31571(class_1799 stack) {
        if (isAmmoItem(stack)) {
            // Each ammo item maps to its own fixed value; because these four checks match
            // isAmmoItem exactly, only non-ammo stacks reach the superclass.
            if (stack.method_31574(ModItems.MAGMA_CANNON)) return 0xFF5500;
            if (stack.method_31574(ModItems.LICH_STAFF)) return 0x0099FF;
            if (stack.method_31574(ModItems.FREEZING_CHAKRAM)) return 0x00E5FF;
            if (stack.method_31574(ModItems.DRAGONBREATH)) return 0xD02090;
        }
        return super.method_31571(stack);
    }

    private static boolean isAmmoItem(class_1799 stack) {
        return stack.method_31574(ModItems.MAGMA_CANNON) ||
               stack.method_31574(ModItems.LICH_STAFF) ||
               stack.method_31574(ModItems.FREEZING_CHAKRAM) ||
               stack.method_31574(ModItems.DRAGONBREATH);
    }

    /**
     * Reads the integer WeaponCharges entry from the stack's custom data, falling back to a
     * default component when none is set; a missing key or any exception yields 4.
     */
    public static int getStackCharges(class_1799 stack) {
        try {
            class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            if (!customData.method_57463().method_10545("WeaponCharges")) {
                return 4; // Mặc định là 4 viên
            }
            return customData.method_57463().method_10550("WeaponCharges");
        } catch (Exception e) {
            return 4;
        }
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        if (attacker instanceof class_3222 player) {
            // Only server-player attackers are forwarded, and the superclass result is returned in
            // every case.
            WeaponTuState.onPostHit(player, stack, target);
        }
        return super.method_7873(stack, target, attacker);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Only the server side with a server-player user reaches WeaponTuState; the client and
        // other users still get the same result wrapping the held stack.
        if (!world.field_9236 && user instanceof class_3222 player) {
            WeaponTuState.useItem(player, user.method_5998(hand), kind);
        }
        return class_1271.method_22427(user.method_5998(hand));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Support dynamic language lines matching base translation key
        String baseKey = this.method_7876() + ".desc";
        // Tries baseKey plus 1, 2 and so on, and stops at the first key whose translated text
        // equals the key itself, which is treated as untranslated; with desc1 and desc2 defined,
        // two lines are added and desc3 ends the loop.
        int index = 1;
        while (true) {
            String subKey = baseKey + index;
            class_2561 trans = class_2561.method_43471(subKey);
            if (!trans.getString().equals(subKey)) {
                tooltip.add(trans);
                index++;
            } else {
                // The bare desc key is tried only when no numbered line was found.
                if (index == 1) {
                    // Check if single line translation exists
                    class_2561 singleTrans = class_2561.method_43471(baseKey);
                    if (!singleTrans.getString().equals(baseKey)) {
                        tooltip.add(singleTrans);
                    }
                }
                break;
            }
        }
        
        super.method_7851(stack, context, tooltip, type);
    }

    @Override
    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        super.method_54465(stack, world, player);
        // Skipped on the client and when no server is attached, since the saved state is looked up
        // through the server.
        if (!world.field_9236 && world.method_8503() != null) {
            // Đăng ký vũ khí đã chế tạo
            class_7923.field_41178.method_10221(this);
            net.minecraft.class_2960 id = class_7923.field_41178.method_10221(this);
            // Stores the item's registry id as a string in the server-wide saved state.
            WeaponTuSavedData.getServerState(world.method_8503()).addCraftedWeapon(id.toString());
        }
    }
}

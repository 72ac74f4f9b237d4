/*
 * Sword item whose behaviour depends on a WeaponKind. Using it checks two cooldowns, then hands
 * the server-side work to WeaponTuState.useItem, and hitting with it forwards to
 * WeaponTuState.onPostHit. Four ammo items show a bar whose length follows the WeaponCharges count
 * read by getStackCharges and whose colour is fixed per item. The tooltip is built from numbered
 * translation keys, and crafting the item on the server stores its registry id in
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
import net.minecraft.class_1829;
import net.minecraft.class_1832;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class WeaponTuSwordItem extends class_1829 {
    /**
     * Can be null; the WeaponTuState cooldown lookup in method_7836 is skipped in that case.
     */
    private final WeaponKind kind;

    public WeaponTuSwordItem(WeaponKind kind, class_1832 toolMaterial, class_1792.class_1793 settings) {
        super(toolMaterial, settings);
        this.kind = kind;
    }

    public WeaponKind getWeaponKind() {
        return kind;
    }

    @Override
    public boolean method_31567(class_1799 stack) {
        // Ammo items always report true here, whatever the superclass would decide.
        if (isAmmoItem(stack)) {
            return true;
        }
        return super.method_31567(stack);
    }

    @Override
    public int method_31569(class_1799 stack) {
        if (isAmmoItem(stack)) {
            int charges = getStackCharges(stack);
            // Scales charges onto 0..13 and clamps the result: 2 charges gives round(26/4) =
            // round(6.5) = 7, 4 gives 13, and 5 would give 16 but is capped at 13.
            return Math.min(13, Math.max(0, Math.round((charges * 13.0f) / 4.0f)));
        }
        return super.method_31569(stack);
    }

    @Override
    public int method_31571(class_1799 stack) {
        if (isAmmoItem(stack)) {
            // Each ammo item gets its own fixed RGB colour; non-ammo stacks fall through to the
            // superclass.
            if (stack.method_31574(ModItems.MAGMA_CANNON)) return 0xFF5500;
            if (stack.method_31574(ModItems.LICH_STAFF))    return 0x0099FF;
            if (stack.method_31574(ModItems.FREEZING_CHAKRAM)) return 0x00E5FF;
            if (stack.method_31574(ModItems.DRAGONBREATH)) return 0xD02090;
        }
        return super.method_31571(stack);
    }

    private static boolean isAmmoItem(class_1799 stack) {
        return stack.method_31574(ModItems.MAGMA_CANNON) || stack.method_31574(ModItems.LICH_STAFF) || stack.method_31574(ModItems.FREEZING_CHAKRAM) || stack.method_31574(ModItems.DRAGONBREATH);
    }

    /**
     * Reads the WeaponCharges integer from the stack's component data, using
     * class_9279.field_49302 when the component is absent. A missing key or any exception yields
     * 4, the same default the client cache starts with.
     */
    public static int getStackCharges(class_1799 stack) {
        try {
            class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            if (!customData.method_57463().method_10545("WeaponCharges")) return 4;
            return customData.method_57463().method_10550("WeaponCharges");
        } catch (Exception e) {
            return 4;
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // MIDAS_SWORD returns early, before any cooldown check or server call.
        if (kind == WeaponKind.MIDAS_SWORD) {
            return class_1271.method_22430(user.method_5998(hand));
        }

        // The per-item cooldown from method_7357 is checked on both sides first. The WeaponTuState
        // cooldown below runs only on the server, is keyed by player UUID and kind, and uses the
        // server tick count as its time.
        if (user.method_7357().method_7904(this)) {
            return class_1271.method_22431(user.method_5998(hand));
        }

        if (!world.field_9236 && user instanceof class_3222 player) {
            long now = player.method_51469().method_8503().method_3780();
            if (kind != null && WeaponTuState.isOnCooldown(player.method_5667(), kind, now)) {
                return class_1271.method_22431(user.method_5998(hand));
            }
            // Reached only on the server, with a class_3222 user that is not on cooldown; the
            // client side goes straight to the result.
            WeaponTuState.useItem(player, user.method_5998(hand), kind);
        }
        // SHADOW_CLONE returns a different result type from every other kind.
        return kind == WeaponKind.SHADOW_CLONE ? class_1271.method_22428(user.method_5998(hand)) : class_1271.method_22427(user.method_5998(hand));
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // Only class_3222 attackers trigger onPostHit, while the superclass hit handling runs for
        // every attacker.
        if (attacker instanceof class_3222 player) {
            WeaponTuState.onPostHit(player, stack, target);
        }
        return super.method_7873(stack, target, attacker);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Probes baseKey+1, baseKey+2 and so on, stopping at the first key whose translation comes
        // back equal to the key itself. For example, with desc1 and desc2 defined, two lines are
        // added and index ends at 3.
        String baseKey = this.method_7876() + ".desc";
        int index = 1;
        while (true) {
            String subKey = baseKey + index;
            class_2561 trans = class_2561.method_43471(subKey);
            if (trans.getString().equals(subKey)) break;
            tooltip.add(trans);
            index++;
        }
        
        // An index still at 1 means no numbered line existed, so the plain .desc key is tried
        // once.
        if (index == 1) {
            class_2561 singleTrans = class_2561.method_43471(baseKey);
            if (!singleTrans.getString().equals(baseKey)) {
                tooltip.add(singleTrans);
            }
        }
        
        super.method_7851(stack, context, tooltip, type);
    }

    @Override
    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        super.method_54465(stack, world, player);

        // Runs only on the server and records the item's registry id string, in namespace:path
        // form, in the saved data.
        if (!world.field_9236 && world.method_8503() != null) {
            WeaponTuSavedData.getServerState(world.method_8503())
                             .addCraftedWeapon(class_7923.field_41178.method_10221(this).toString());
        }
    }
}

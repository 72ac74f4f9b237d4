/*
 * Fires a burst of arrows from a charged crossbow with a sound, backward recoil and a short
 * self-effect, for players and for mobs. When a server player uses a charged stack, the player's
 * SONIC cooldown in WeaponTuState is checked and then set before fireSonicBoom runs. After firing,
 * the stack is reset to uncharged and survival players get one arrow back. Uncharged stacks and
 * client-side uses fall through to the normal crossbow behaviour, which does the loading.
 * shootByMob repeats the firing steps for any living shooter, with no cooldown and no self-effect.
 */
package net.dallavio.weapontu;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1667;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9278;
import net.minecraft.class_9280;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class SonicCrossbowItem extends class_1764 {

    public static boolean isSonicExploding = false;

    public SonicCrossbowItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * On the client a charged stack returns a consume result without firing, so only the server
     * spawns arrows and applies the cooldown. An uncharged stack goes to the parent crossbow logic
     * on both sides.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        if (world.field_9236) {
            if (class_1764.method_7781(stack)) {
                return class_1271.method_22428(stack);
            }
            return super.method_7836(world, user, hand);
        }

        if (user instanceof class_3222 player) {
            UUID uid = player.method_5667();
            // The server tick counter is the clock the cooldown is stored against, so
            // isOnCooldown, getRemainingCooldown and setCooldown must all be given this same
            // value.
            long now = player.method_51469().method_8503().method_3780();

            if (class_1764.method_7781(stack)) {
                if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(player, net.dallavio.weapontu.WeaponKind.SONIC, now)) {
                    // While on cooldown nothing is fired and the stack stays charged. The player
                    // only hears a sound and sees the remaining time in the action bar.
                    world.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0f, 0.5f);
                    long remTicks = net.dallavio.weapontu.WeaponTuState.getRemainingCooldown(player, net.dallavio.weapontu.WeaponKind.SONIC, now);
                    // At 20 ticks per second, 30 remaining ticks become 1.5, formatted as "1.5".
                    double remSec = (double) remTicks / 20.0;
                    player.method_7353(class_2561.method_43469("message.weapontu.sonic_crossbow.cooldown", String.format("%.1f", remSec)), true);
                    return class_1271.method_22431(stack);
                }
                
                // The cooldown starts before the shot, keyed by the player's UUID, so the next use
                // is measured from this tick.
                net.dallavio.weapontu.WeaponTuState.setCooldown(uid, net.dallavio.weapontu.WeaponKind.SONIC, now);
                fireSonicBoom(player, stack);

                // Creative players get nothing back. Everyone else receives one plain arrow in the
                // inventory.
                if (!player.method_7337()) {
                    player.method_31548().method_7394(new class_1799(class_1802.field_8107, 1));
                }
                
                // Resetting the charged-projectiles component to its default makes the next use
                // see an unloaded crossbow, so the player has to load it again before firing.
                stack.method_57379(class_9334.field_49649, class_9278.field_49298);
                return class_1271.method_22428(stack);
            } else {
                // An uncharged crossbow on the server takes the normal path, which handles drawing
                // and loading.
                return super.method_7836(world, user, hand);
            }
        }
        // Reached on the server only when the user is not a server player, so such users get plain
        // crossbow behaviour and no sonic shot.
        return super.method_7836(world, user, hand);
    }

    /**
     * Runs on the server only, called from the charged branch of the use handler. The order is
     * sounds, recoil, self-effect, and then one arrow per shot, all spread around the player's
     * current yaw.
     */
    private void fireSonicBoom(class_3222 player, class_1799 stack) {
        class_3218 serverWorld = player.method_51469();
        player.method_33571();
        class_243 lookVec = player.method_5828(1.0f);
        
        // A null source player means the sounds reach everyone nearby, the shooter included, at
        // the shooter's block position.
        serverWorld.method_8396(null, player.method_24515(), class_3417.field_38830, class_3419.field_15248, 2.0f, 1.0f);
        serverWorld.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0f, 1.0f);

        // The look vector is scaled by -1.5 to push the shooter backward horizontally. The
        // vertical part is replaced by a fixed 0.4 lift, so looking up or down changes only the
        // horizontal push.
        class_243 recoil = lookVec.method_1021(-1.5);
        player.method_18800(recoil.field_1352, 0.4, recoil.field_1350);
        // Flagging the velocity as changed makes the server send the new motion to the client, so
        // the recoil is actually felt.
        player.field_6037 = true;

        // Short effect (20 ticks, amplifier 8) on the shooter after the shot
        player.method_6092(new class_1293(class_1294.field_5907, 20, 8, false, false));

        int shots = 1;
        
        class_9304 enchants = stack.method_57824(class_9334.field_49633);
        if (enchants != null) {
            // Multishot is looked up through the player's registry manager. If the entry is
            // absent, the shot count stays at 1.
            Optional<class_6880.class_6883<class_1887>> optionalMultishot = player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9108);
            if (optionalMultishot.isPresent()) {
                int level = enchants.method_57536(optionalMultishot.get());
                // Each Multishot level adds two arrows: level 1 gives 3 shots and level 2 gives 5.
                if (level > 0) shots = 1 + level * 2;
            }
        }

        // Check custom model data
        boolean isBreezy = false;
        // A custom model data value of exactly 1 marks the breezy variant. Any other value, or no
        // component, leaves isBreezy false.
        class_9280 modelData = stack.method_57824(class_9334.field_49637);
        if (modelData != null && modelData.comp_2382() == 1) {
            isBreezy = true;
        }

        for (int i = 0; i < shots; i++) {
            // Offsets are 10 degrees apart and centred on the aim. With 3 shots, i = 0, 1, 2 gives
            // (0 - 1) * 10 = -10, then 0, then 10. With 5 shots they run from -20 to 20.
            float angleOffset = shots == 1 ? 0 : ((i - (shots - 1) / 2.0f) * 10.0f);
            
            // Each arrow is built from a fresh arrow stack and records the crossbow as the weapon
            // it was fired from, so enchantments on the crossbow can apply to it.
            class_1667 arrow = new class_1667(serverWorld, player, new class_1799(class_1802.field_8107), stack);
            // The arrow takes the shooter's pitch and the offset yaw, with speed 3.15 and
            // inaccuracy 1.0. Only the yaw differs between arrows in a burst.
            arrow.method_24919(player, player.method_36455(), player.method_36454() + angleOffset, 0.0f, 3.15f, 1.0f);
            arrow.method_7439(true); 
            // The command tags let other code pick these arrows out. Breezy arrows carry both
            // sonic_arrow and breezy_sonic_arrow.
            arrow.method_5780("sonic_arrow");
            
            if (isBreezy) {
                arrow.method_5780("breezy_sonic_arrow");
            }
            
            serverWorld.method_8649(arrow);
        }
    }

    /**
     * When crafted on the server, this item's registry id is recorded in the server-wide saved
     * data. The client skips it, and so does any call where no server is available.
     */
    @Override
    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        super.method_54465(stack, world, player);
        if (!world.field_9236 && world.method_8503() != null) {
            WeaponTuSavedData.getServerState(world.method_8503())
                    .addCraftedWeapon(class_7923.field_41178.method_10221(this).toString());
        }
    }

    /**
     * Tooltip lines come from numbered translation keys: baseKey + "1", baseKey + "2", and so on.
     * Reading stops at the first number that has no translation. Lines are added before the
     * parent's tooltip.
     */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        String baseKey = this.method_7876() + ".desc";
        int index = 1;
        while (true) {
            String subKey = baseKey + index;
            class_2561 trans = class_2561.method_43471(subKey);
            // A missing translation renders as its own key, so this equality is the only sign that
            // the numbered lines have run out.
            if (trans.getString().equals(subKey)) break;
            tooltip.add(trans);
            index++;
        }
        // index still 1 means not even the first numbered key exists. In that case the plain
        // ".desc" key is tried, and it is shown only if it has a translation.
        if (index == 1) {
            class_2561 singleTrans = class_2561.method_43471(baseKey);
            if (!singleTrans.getString().equals(baseKey)) tooltip.add(singleTrans);
        }
        super.method_7851(stack, context, tooltip, type);
    }

    /**
     * Mob version of fireSonicBoom. It uses the same recoil, Multishot spread and breezy check,
     * but has no cooldown and no self-effect, plays its sounds in a different sound category, and
     * reads enchantments through the world's registry manager.
     */
    public static void shootByMob(class_1309 shooter, class_3218 serverWorld, class_1799 stack) {
        shooter.method_33571();
        class_243 lookVec = shooter.method_5828(1.0f);
        
        serverWorld.method_8396(null, shooter.method_24515(), class_3417.field_38830, class_3419.field_15251, 2.0f, 1.0f);
        serverWorld.method_8396(null, shooter.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 1.0f, 1.0f);

        class_243 recoil = lookVec.method_1021(-1.5);
        shooter.method_18800(recoil.field_1352, 0.4, recoil.field_1350);
        shooter.field_6037 = true;

        int shots = 1;
        class_9304 enchants = stack.method_57824(class_9334.field_49633);
        if (enchants != null) {
            Optional<class_6880.class_6883<class_1887>> optionalMultishot = serverWorld.method_30349().method_30530(class_7924.field_41265).method_40264(class_1893.field_9108);
            if (optionalMultishot.isPresent()) {
                int level = enchants.method_57536(optionalMultishot.get());
                if (level > 0) shots = 1 + level * 2;
            }
        }

        boolean isBreezy = false;
        class_9280 modelData = stack.method_57824(class_9334.field_49637);
        if (modelData != null && modelData.comp_2382() == 1) {
            isBreezy = true;
        }

        for (int i = 0; i < shots; i++) {
            float angleOffset = shots == 1 ? 0 : ((i - (shots - 1) / 2.0f) * 10.0f);
            
            class_1667 arrow = new class_1667(serverWorld, shooter, new class_1799(class_1802.field_8107), stack);
            arrow.method_24919(shooter, shooter.method_36455(), shooter.method_36454() + angleOffset, 0.0f, 3.15f, 1.0f);
            arrow.method_7439(true); 
            arrow.method_5780("sonic_arrow");
            // The extra clone_sonic_arrow tag sets mob-fired arrows apart from player-fired ones,
            // which carry only sonic_arrow and, when breezy, breezy_sonic_arrow.
            arrow.method_5780("clone_sonic_arrow");
            
            if (isBreezy) {
                arrow.method_5780("breezy_sonic_arrow");
            }
            
            serverWorld.method_8649(arrow);
        }
    }
}

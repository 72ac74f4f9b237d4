/*
 * Extends class_1764 and replaces only the charged, server-side use with a scripted volley. That
 * volley runs a cooldown check, takes the shot count from Multishot and spawns the arrows in a
 * fan, handing each one to CycloneCrossbowHandler. It then damages the stack once per arrow and
 * clears the loaded charge. method_54465 on the server writes the weapon into the same
 * crafted-weapon record that CraftEventHandler checks, and the tooltip is built from a numbered
 * series of translation keys.
 */
package net.dallavio.weapontu;

import java.util.List;
import java.util.Optional;

import net.dallavio.weapontu.handler.CycloneCrossbowHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9278;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Cyclone Crossbow — fires a fan of critical arrows when charged, two more per Multishot level.
 *
 * Each arrow gets a vortex from {@link net.dallavio.weapontu.handler.CycloneCrossbowHandler}.
 */
public class CycloneCrossbowItem extends class_1764 {

    public CycloneCrossbowItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public int method_7837() {
        return 10;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 itemStack = user.method_5998(hand);

        // On the client a charged use returns early without calling super, so the parent's firing
        // never runs there and the volley comes only from the server branch.
        if (world.field_9236) {
            if (method_7781(itemStack)) return class_1271.method_22428(itemStack);
            return super.method_7836(world, user, hand);
        }

        if (!(user instanceof class_3222 player)) return super.method_7836(world, user, hand);

        long now = player.method_51469().method_8503().method_3780();

        if (method_7781(itemStack)) {
            // A use on cooldown returns before the charge is cleared, so the loaded ammo stays in
            // place for a later shot. remaining is in ticks: 30 gives 30 / 20.0 = 1.5, shown as
            // 1.5.
            if (WeaponTuState.isOnCooldown(player, WeaponKind.CYCLONE_CROSSBOW, now)) {
                long remaining = WeaponTuState.getRemainingCooldown(player, WeaponKind.CYCLONE_CROSSBOW, now);
                double remSec = remaining / 20.0;
                player.method_7353(class_2561.method_43469("message.weapontu.cyclone_crossbow.cooldown", String.format("%.1f", remSec)), true);
                world.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0f, 0.5f);
                return class_1271.method_22431(itemStack);
            }

            class_3218 sw = player.method_51469();

            // The cooldown starts from now, before any arrow is spawned.
            WeaponTuState.setCooldown(player.method_5667(), WeaponKind.CYCLONE_CROSSBOW, now);
            sw.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_49049, class_3419.field_15248, 1.5f, 1.2f);

            // Multishot support: one arrow by default, plus two per Multishot level.
            int shots = 1;
            class_9304 enchants = itemStack.method_57824(class_9334.field_49633); //DataComponentTypes.ENCHANTMENTS
            // Multishot level 2 gives 1 + 2*2 = 5 arrows. A missing enchantment component or a
            // missing registry entry leaves the single shot.
            if (enchants != null) {
                    Optional<class_6880.class_6883<class_1887>> optMultishot = sw.method_30349()
                        .method_30530(class_7924.field_41265).method_40264(class_1893.field_9108);//Enchantments.MULTISHOT
                if (optMultishot.isPresent()) {
                    int level = enchants.method_57536(optMultishot.get());//getLevel
                    if (level > 0) {
                        shots = 1 + (level * 2); // e.g. level 1 -> 3 shots: frontal, +/- 10 deg
                    }
                }
            }

            // Determine which ammo item is loaded
            class_9278 charged = itemStack.method_57824(class_9334.field_49649); //DataComponentTypes.CHARGED_PROJECTILES
            // Only the first charged projectile serves as the template, so every arrow in the
            // volley is a copy of that one stack.
            class_1799 ammoStack = new class_1799(class_1802.field_8107); // default: arrow (Items.ARROW)
            if (charged != null && !charged.method_57437().isEmpty()) { //getProjectiles()
                ammoStack = charged.method_57437().get(0).method_7972(); //getProjectiles().get(0).copy()
            }

            sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15187, class_3419.field_15248, 1.0f,
                    1.0f / (player.method_59922().method_43057() * 0.4f + 1.2f) + 0.5f);

            float speed = 1.1333334f;

            for (int i = 0; i < shots; i++) {
                // Arrows 10 degrees apart, centred on the aim direction
                float angle = shots == 1 ? 0.0F : (i - (shots - 1) / 2.0f) * 10.0f;
                // Each arrow gets its own copy of the ammo, so no two arrows share one stack.
                class_1667 arrow = new class_1667(sw,
                        player, ammoStack.method_7972(), itemStack); //new ArrowEntity(...)
                arrow.method_24919(player, //setProperties
                        player.method_36455(), player.method_36454() + angle, 0.0f, speed, 1.0f);
                arrow.method_7439(true); //setCritical
                // Only the arrow with i == 0 skips this line, so a volley can give back at most
                // one item; with several shots that is the arrow at the most negative offset.
                if (i > 0) arrow.field_7572 = class_1665.class_1666.field_7594; //pickupType = DISALLOWED
                // Tag the arrow for the cyclone handler
                arrow.method_5780("cyclone_arrow"); //addCommandTag
                sw.method_8649(arrow); // world.spawnEntity()

                // Called after the spawn, so the handler gets an arrow that is already in the
                // world and already tagged.
                CycloneCrossbowHandler.spawnVortexForArrow(player, arrow, sw);
            }

            // The durability cost equals the number of arrows. ammoStack was copied earlier, so
            // resetting the charged projectiles afterwards does not affect the arrows in flight.
            itemStack.method_7970(shots, player, class_1309.method_56079(hand)); //damage(..., getSlotForHand(hand))
            itemStack.method_57379(class_9334.field_49649, class_9278.field_49298); //set(CHARGED_PROJECTILES, DEFAULT)
            return class_1271.method_22428(itemStack);
        }

        return super.method_7836(world, user, hand);
    }

    @Override
    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        super.method_54465(stack, world, player);
        // The registry id is written to the crafted-weapon record only on the server side and only
        // when a server is present.
        if (!world.field_9236 && world.method_8503() != null) {
            WeaponTuSavedData.getServerState(world.method_8503()).addCraftedWeapon(class_7923.field_41178.method_10221(this).toString());
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Lines come from keys such as <key>.desc1, .desc2 and so on, until one has no
        // translation, which shows as getString returning the key itself. With desc1 and desc2
        // defined, two lines are added and the loop stops at desc3; if desc1 is missing, it falls
        // back to the bare .desc key. The parent's tooltip is appended after these lines.
        String baseKey = method_7876() + ".desc";
        int index = 1;
        while (true) {
            String subKey = baseKey + index;
            class_2561 trans = class_2561.method_43471(subKey);
            if (trans.getString().equals(subKey)) {
                if (index == 1) {
                    class_2561 singleTrans = class_2561.method_43471(baseKey);
                    if (!singleTrans.getString().equals(baseKey)) {
                        tooltip.add(singleTrans);
                    }
                }
                break;
            }
            tooltip.add(trans);
            index++;
        }
        super.method_7851(stack, context, tooltip, type);
    }
}

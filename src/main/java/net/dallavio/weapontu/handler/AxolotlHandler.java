/*
 * Gives a player a play-dead escape. It fires either through checkHealthTrigger, at 29% health or
 * below with a Strength effect whose method_5578 value is at least 2, or through tryDeathCancel.
 * The player is healed to half health, given effects and an axolotl companion, and nearby mobs
 * stop targeting them. Both entry points share one cooldown key in WeaponTuState, which trigger
 * sets. AXOLOTL_PLAY_DEAD marks the state until endPlayDead removes it along with two of the
 * effects, and clearAggro repeats the target clearing for callers.
 */
package net.dallavio.weapontu.handler;

import java.util.UUID;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5762;

public final class AxolotlHandler {
    private AxolotlHandler() {}

    public static void checkHealthTrigger(class_3222 player, long now) {
        UUID uid = player.method_5667();
        if (WeaponTuState.isOnCooldown(uid, WeaponKind.AXOLOTL_BOOTS_ACTIVE, now)) {
            return;
        }

        float hp = player.method_6032();
        float maxHp = player.method_6063();

        // For example, 5.8 of 20 health gives exactly 0.29 and qualifies.
        if (hp / maxHp <= 0.29f) {
            // method_6059 is tested first, so the method_6112 call only runs when that check
            // passed.
            if (player.method_6059(class_1294.field_5910) && player.method_6112(class_1294.field_5910).method_5578() >= 2) {
                trigger(player, now);
            }
        }
    }

    /**
     * Try to cancel death. Return true if the death was cancelled.
     */
    public static boolean tryDeathCancel(class_3222 player, long now) {
        // Returns false while on cooldown, so the caller lets the death proceed. Otherwise trigger
        // sets the cooldown, so a second death within it is not cancelled.
        UUID uid = player.method_5667();
        if (WeaponTuState.isOnCooldown(uid, WeaponKind.AXOLOTL_BOOTS_ACTIVE, now)) {
            return false;
        }

        trigger(player, now);
        player.method_7353(class_2561.method_43471("message.weapontu.axolotlhandler.15"), false);
        return true;
    }

    private static void trigger(class_3222 player, long now) {
        UUID uid = player.method_5667();
        // Health is set, not added, so a player at 0 ends at half of max, for example 10 of 20.
        player.method_6033(player.method_6063() * 0.50f);
        WeaponTuState.AXOLOTL_PLAY_DEAD.put(uid, true);
        player.method_6092(new class_1293(class_1294.field_5924, 200, 5, false, true, true));
        player.method_6092(new class_1293(class_1294.field_5909, 200, 4, false, true, true));
        player.method_6092(new class_1293(class_1294.field_5907, 200, 4, false, true, true));
        // This effect lasts 1200 ticks, six times the 200 ticks of the three above.
        player.method_6092(new class_1293(class_1294.field_5900, 1200, 0, false, false));
        player.method_5646();
        player.field_6017 = 0f;
        
        if (player.method_37908() instanceof class_3218 sw) {
            class_5762 axolotl = new class_5762(class_1299.field_28315, sw);
            axolotl.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), 0);
            sw.method_8649(axolotl);
            
            // The box adds 24 blocks on every side of the player's box. Every mob in it is
            // scanned, and only those targeting this player are cleared.
            class_238 box = player.method_5829().method_1014(24.0);
            for (class_1308 mob : sw.method_8390(class_1308.class, box, 
                m -> true)) {
                if (mob.method_5968() == player) {
                    mob.method_5980(null);
                }
            }
            
            sw.method_14199(class_2398.field_11202, player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
                              100, 1.0, 0.5, 1.0, 0.1);
            sw.method_8396(null, player.method_24515(), class_3417.field_28289, class_3419.field_15248, 1.0f, 1.0f);
        }

        player.method_7353(class_2561.method_43471("message.weapontu.axolotlhandler.16"), false);
        WeaponTuState.setCooldown(uid, WeaponKind.AXOLOTL_BOOTS_ACTIVE, now);
    }

    public static void clearAggro(class_3222 player) {
        if (player.method_37908() instanceof class_3218 sw) {
            class_238 box = player.method_5829().method_1014(24.0);
            for (class_1308 mob : sw.method_8390(class_1308.class, box, 
                m -> true)) {
                if (mob.method_5968() == player) {
                    mob.method_5980(null);
                }
            }
        }
    }

    /**
     * The result of remove doubles as the check that play-dead was active, so a repeat call
     * removes nothing and sends no message. Only two of the effects applied by trigger are
     * removed.
     */
    public static void endPlayDead(class_3222 player) {
        UUID uid = player.method_5667();
        if (WeaponTuState.AXOLOTL_PLAY_DEAD.remove(uid) != null) {
            player.method_6016(class_1294.field_5909);
            player.method_6016(class_1294.field_5907);
            player.method_7353(class_2561.method_43471("message.weapontu.axolotlhandler.17"), true);
        }
    }
}

/*
 * Grows the Midas Sword's Sharpness and pays out gold on kills. initialize gives a stack Sharpness
 * 1 when it has none. onKill raises Sharpness by one for each player or bot kill; for class_1308
 * victims it drops 3 to 5 gold and counts kills in the weapon's custom data, raising Sharpness on
 * every 100th. increaseSharpness applies the cap of 10 that both paths pass and tells the player
 * the result.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Handler for Midas Sword upgrade logic.
 */
public final class MidasSwordHandler {

    private MidasSwordHandler() {}

    /**
     * Initialize the Midas Sword upgrade system.
     * Ensures the Midas Sword has at least Sharpness 1.
     */
    public static void initialize(class_1799 stack, class_7225.class_7874 registries) {
        // Ensure enchantment data is present
        if (!stack.method_57826(class_9334.field_49633)) {
            // A stack without the component gets the empty set first, so the read below has a
            // value to work with.
            stack.method_57379(class_9334.field_49633, class_9304.field_49385);
        }
        
        class_9304 enchantments = stack.method_57824(class_9334.field_49633);
        
        // Add Sharpness 1 if not present
        class_6880<class_1887> sharpness = registries.method_46762(class_7924.field_41265)
            .method_46747(class_1893.field_9118);
        
        // Only a level of 0 causes a write; an existing Sharpness of any level is kept as it is.
        if (enchantments.method_57536(sharpness) == 0) {
            class_9304.class_9305 builder = new class_9304.class_9305(enchantments);
            builder.method_57547(sharpness, 1);
            stack.method_57379(class_9334.field_49633, builder.method_57549());
        }
    }
    
    /**
     * Increases the Sharpness level of the Midas Sword up to a maximum limit.
     * @param player The player holding the sword
     * @param stack The Midas Sword ItemStack
     * @param maxLevel The absolute maximum Sharpness level cap
     */
    private static void increaseSharpness(class_3222 player, class_1799 stack, int maxLevel) {
        // A missing component is treated as empty, so a sword that was never initialized goes from
        // level 0 to 1.
        class_9304 enchantments = stack.method_57824(class_9334.field_49633);
        if (enchantments == null) enchantments = class_9304.field_49385;
        
        class_6880<class_1887> sharpness = player.method_56673()
            .method_46762(class_7924.field_41265)
            .method_46747(class_1893.field_9118);
        
        int currentLevel = enchantments.method_57536(sharpness);
        
        // At or above maxLevel nothing is changed and only the max-level message is sent; a level
        // already above the cap is never lowered.
        if (currentLevel < maxLevel) {
            class_9304.class_9305 builder = new class_9304.class_9305(enchantments);
            builder.method_57547(sharpness, currentLevel + 1);
            stack.method_57379(class_9334.field_49633, builder.method_57549());
            
            // Send an upgrade success message to the player's chat box
            player.method_7353(class_2561.method_43469("message.weapontu.midas.upgrade_success", currentLevel + 1), false);
        } else {
            // Let the user know it's already at maximum capacity
            player.method_7353(class_2561.method_43469("message.weapontu.midas.max_level", maxLevel), false);
        }
    }

    /**
     * Process mob or player kills to possibly upgrade the sword and drop gold.
     * @param player The killer
     * @param victim The killed entity
     * @param weapon The Midas Sword used for the kill
     */
    public static void onKill(class_3222 player, class_1309 victim, class_1799 weapon) {
        // Bot, CompanionEntity, or Player kills give immediate +1 Sharpness (Max Sharpness X)
        boolean isPlayerOrBot = (victim instanceof class_3222) ||
                                (victim instanceof CompanionEntity) ||
                                (victim.method_5752().contains("juggernaut_bot")) || 
                                (victim.method_5752().contains("bot_ally")) ||
                                (victim.method_5752().contains("bot_enemy"));
        
        // A class_3222 victim, a CompanionEntity, or any victim whose method_5752 contains one of
        // the three strings counts here. These kills return early, so they never drop gold or add
        // to the mob counter.
        if (isPlayerOrBot) {
            player.method_7353(class_2561.method_43471("message.weapontu.midas.player_kill"), false);
            increaseSharpness(player, weapon, 10);
            return;
        }
        
        // Mobs drop gold
        if (victim instanceof class_1308) {
            // rand is compared against 40 and 80; for example, 57 falls in the middle band and
            // drops 4.
            int rand = player.method_59922().method_43048(100);
            int goldCount = 0;
            
            // 40% chance for 3 gold, 40% chance for 4 gold, 20% chance for 5 gold
            if (rand < 40) {
                goldCount = 3;
            } else if (rand < 80) {
                goldCount = 4;
            } else {
                goldCount = 5;
            }
            
            class_1799 goldStack = new class_1799(class_1802.field_8397, goldCount);
            // The drop spawns at the victim's position in the victim's world; it is not put into
            // the killer's inventory.
            class_1542 goldDrop = new class_1542(
                victim.method_37908(), 
                victim.method_23317(), 
                victim.method_23318(), 
                victim.method_23321(), 
                goldStack
            );
            victim.method_37908().method_8649(goldDrop);
            
            // Count mob kills; every 100 upgrades Sharpness by 1 (Max Sharpness X cap)
            class_9279 customData = weapon.method_57825(class_9334.field_49628, class_9279.field_49302);
            class_2487 nbt = customData.method_57461();
            int mobKills = nbt.method_10550("midas_mob_kills");
            mobKills++;
            
            // Messages are sent only at exactly 25, 50 and 75. At 100 or more, increaseSharpness
            // runs and the count resets to 0 even when Sharpness is already 10, in which case only
            // the max-level message follows.
            if (mobKills == 25) {
                player.method_7353(class_2561.method_43471("message.weapontu.midas.mob_kill_25"), false);
            } else if (mobKills == 50) {
                player.method_7353(class_2561.method_43471("message.weapontu.midas.mob_kill_50"), false);
            } else if (mobKills == 75) {
                player.method_7353(class_2561.method_43471("message.weapontu.midas.mob_kill_75"), false);
            } else if (mobKills >= 100) {
                player.method_7353(class_2561.method_43471("message.weapontu.midas.mob_kill_100"), false);
                increaseSharpness(player, weapon, 10);
                mobKills = 0; // reset cumulative mob kill count
            }
            
            // Written back after every mob kill so the count stays on the stack; the 100th kill
            // stores 0 and the next one stores 1.
            nbt.method_10569("midas_mob_kills", mobKills);
            weapon.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        }
    }
}

/*
 * Handles eating the soup. onEat starts a tracked eight-second heal task, grants a regeneration
 * effect of the same length and rolls one of eleven random outcomes. tick(), meant to run once per
 * server tick, counts each task down, heals one heart every 20 ticks and drops tasks whose player
 * has left or died. Tasks live in a static map keyed by player UUID, so eating again replaces the
 * running task instead of stacking a second one.
 */
package net.dallavio.weapontu.handler;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class SuspiciousSoupHandler {

    /**
     * Remaining ticks of one player's heal task; tick() counts it down to zero.
     */
    private static class RegenTask {
        int ticksRemaining;
        RegenTask(int ticks) { this.ticksRemaining = ticks; }
    }

    private static final Map<UUID, RegenTask> ACTIVE_REGENS = new ConcurrentHashMap<>();

    public static void onEat(class_3222 player) {
        UUID uid = player.method_5667();
        class_3218 world = player.method_51469();
        
        // Cancel existing regen if any, then start new one
        ACTIVE_REGENS.put(uid, new RegenTask(20 * 8));
        
        // Regeneration I for 8s
        player.method_6092(new class_1293(class_1294.field_5924, 20 * 8, 0, false, true));

        applyRandomBuff(player, world);
    }

    private static void applyRandomBuff(class_3222 player, class_3218 world) {
        // The roll is 0 to 10, and each case below is equally likely.
        int choice = world.method_8409().method_43048(11);
        
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), 
                class_3417.field_14978, class_3419.field_15248, 1.2f, 1.1f);

        switch (choice) {
            case 0: // Poison - 5s
                player.method_6092(new class_1293(class_1294.field_5899, 20 * 5, 0));
                player.method_7353(class_2561.method_43471("message.weapontu.suspicious_soup.poison"), false);
                world.method_14199(class_2398.field_11245, player.method_23317(), player.method_23318() + 1, player.method_23321(), 10, 0.3, 0.5, 0.3, 0.05);
                break;
            case 1: // Wither - 5s
                player.method_6092(new class_1293(class_1294.field_5920, 20 * 5, 0));
                player.method_7353(class_2561.method_43471("message.weapontu.suspicious_soup.wither"), false);
                world.method_14199(class_2398.field_11251, player.method_23317(), player.method_23318() + 1, player.method_23321(), 10, 0.3, 0.5, 0.3, 0.05);
                break;
            case 2: // Absorption: 8 or 18 hearts, even odds
                // One coin flip sets both values: true gives amplifier 8 with a message of 18,
                // false gives amplifier 3 with a message of 8. The effect lasts 120 seconds (2400
                // ticks).
                boolean is18 = world.method_8409().method_43056();
                int amp = is18 ? 8 : 3;
                player.method_6092(new class_1293(class_1294.field_5898, 20 * 120, amp));
                player.method_7353(class_2561.method_43469("message.weapontu.suspicious_soup.absorption", (is18 ? 18 : 8)), false);
                world.method_14199(class_2398.field_11211, player.method_23317(), player.method_23318() + 1, player.method_23321(), 15, 0.4, 0.5, 0.4, 0.1);
                break;
            case 3: // Health Boost (2-4 levels)
                // The roll 0–2 plus 1 gives a tier of 1–3, which is used as the amplifier. Extra
                // hearts are (tier + 1) × 2, and the heal is twice that in health points. Example:
                // tier 2 gives 6 hearts, a heal of 12 points, and the message reports 6.
                int tier = world.method_8409().method_43048(3) + 1; // Level 2, 3, or 4
                int extraHearts = (tier + 1) * 2; // 4, 6, 8
                player.method_6092(new class_1293(class_1294.field_5914, 20 * 120, tier));
                player.method_6025(extraHearts * 2.0f);
                player.method_7353(class_2561.method_43469("message.weapontu.suspicious_soup.health_boost", extraHearts), false);
                world.method_14199(class_2398.field_11201, player.method_23317(), player.method_23318() + 1, player.method_23321(), 8, 0.4, 0.5, 0.4, 0.1);
                break;
            case 4: // Resistance - 15s
                player.method_6092(new class_1293(class_1294.field_5907, 20 * 15, 0));
                player.method_7353(class_2561.method_43471("message.weapontu.suspicious_soup.resistance"), false);
                break;
            case 5: // Strength - 15s
                player.method_6092(new class_1293(class_1294.field_5910, 20 * 15, 0));
                player.method_7353(class_2561.method_43471("message.weapontu.suspicious_soup.strength"), false);
                break;
            case 6: // Weakness - 15s
                player.method_6092(new class_1293(class_1294.field_5911, 20 * 15, 0));
                player.method_7353(class_2561.method_43471("message.weapontu.suspicious_soup.weakness"), false);
                break;
            case 7: // Fire Resistance - 30s
                player.method_6092(new class_1293(class_1294.field_5918, 20 * 30, 0));
                player.method_7353(class_2561.method_43471("message.weapontu.suspicious_soup.fire_resistance"), false);
                world.method_14199(class_2398.field_11240, player.method_23317(), player.method_23318() + 1, player.method_23321(), 10, 0.3, 0.5, 0.3, 0.05);
                break;
            case 8: // Blindness - 5s
                player.method_6092(new class_1293(class_1294.field_5919, 20 * 5, 0));
                player.method_7353(class_2561.method_43471("message.weapontu.suspicious_soup.blindness"), false);
                break;
            case 9: // Speed Boost - 15s
                // The amplifier is 0–2, and the message shows it plus one as the level.
                int speedAmp = world.method_8409().method_43048(3);
                player.method_6092(new class_1293(class_1294.field_5904, 20 * 15, speedAmp));
                player.method_7353(class_2561.method_43469("message.weapontu.suspicious_soup.speed", speedAmp + 1), false);
                break;
            case 10: // Instant Health II
                // Lasts a single tick with amplifier 1, so the instant effect is applied once.
                player.method_6092(new class_1293(class_1294.field_5915, 1, 1));
                player.method_7353(class_2561.method_43471("message.weapontu.suspicious_soup.instant_health"), false);
                world.method_14199(class_2398.field_11201, player.method_23317(), player.method_23318() + 1, player.method_23321(), 6, 0.3, 0.4, 0.3, 0.05);
                break;
        }
    }

    public static void tick(MinecraftServer server) {
        // Skips the iteration entirely when no task is active.
        if (ACTIVE_REGENS.isEmpty()) return;
        
        // An explicit iterator lets finished or orphaned tasks be removed while the map is walked.
        Iterator<Map.Entry<UUID, RegenTask>> it = ACTIVE_REGENS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, RegenTask> entry = it.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            RegenTask task = entry.getValue();
            
            // An offline or dead player ends the task for good; it is not resumed if the player
            // comes back.
            if (player == null || !player.method_5805()) {
                it.remove();
                continue;
            }
            
            task.ticksRemaining--;
            // Starting from 160, the first pass leaves 159. Heals land when the count reaches 140,
            // 120, …, 20 and 0, which is eight heals of one heart on top of the regeneration
            // effect. The task is removed on the pass that reaches 0.
            if (task.ticksRemaining % 20 == 0) {
                player.method_6025(2.0f); // 1 heart per second
                class_3218 sw = player.method_51469();
                sw.method_14199(class_2398.field_11201, player.method_23317(), player.method_23318() + 1, player.method_23321(), 1, 0.2, 0.2, 0.2, 0.02);
            }
            
            if (task.ticksRemaining <= 0) {
                it.remove();
            }
        }
    }
}

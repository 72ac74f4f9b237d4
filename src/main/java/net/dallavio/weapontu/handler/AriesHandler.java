/*
 * Drops a chest from just above a player. triggerAirdrop spawns a chicken with a chest falling
 * block riding it and queues the pair in ACTIVE_DROPS. tick, called once per server tick, caps the
 * chicken's fall speed and waits for it to land or for 1200 ticks to pass. It then removes both
 * entities, places a chest where the chicken stands, and lets fillLoot put one item into a random
 * slot.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1299;
import net.minecraft.class_1428;
import net.minecraft.class_1540;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class AriesHandler {

    /**
     * Pairs the two spawned entities with a count of tick calls since spawning; tick uses the
     * count for the timeout.
     */
    private static class AirdropTask {
        class_1428 chicken;
        class_1540 fallingBlock;
        int ticksAlive;
    }

    /**
     * Filled only by triggerAirdrop and emptied only through tick's iterator, so a drop exists for
     * as long as tick keeps being called.
     */
    private static final List<AirdropTask> ACTIVE_DROPS = new ArrayList<>();

    public static void triggerAirdrop(class_3222 player) {
        class_3218 world = player.method_51469();
        class_2338 playerPos = player.method_24515();

        // 1. Spawn up to 4 blocks above the player, just below the first non-air block
        int y = playerPos.method_10264() + 4;
        // Scans from two to four blocks above the player, and the first non-air block moves the
        // spawn height one below it. For a player at y=64 with a block at 67, the chicken spawns
        // at 66; with a block at 66 it spawns at 65; with open air it spawns at 68.
        for (int checkY = playerPos.method_10264() + 2; checkY <= y; checkY++) {
            class_2338 pos = new class_2338(playerPos.method_10263(), checkY, playerPos.method_10260());
            if (!world.method_8320(pos).method_26215()) {
                y = checkY - 1;
                break;
            }
        }
        class_2338 spawnPos = new class_2338(playerPos.method_10263(), y, playerPos.method_10260());

        // 2. Spawn Chicken
        class_1428 chicken = new class_1428(class_1299.field_6132, world);
        chicken.method_33574(spawnPos.method_46558());
        chicken.method_5875(false);
        chicken.method_5684(true);
        chicken.method_5803(true);
        world.method_8649(chicken);

        // 3. Spawn Falling Block entity
        class_1540 fallingBlock = class_1540.method_40005(world, spawnPos, class_2246.field_10034.method_9564());
        fallingBlock.method_6965(0.0F, 0); // No fall damage to entities
        fallingBlock.field_7193 = false; // Don't drop as an item
        fallingBlock.method_5804(chicken); // Ride the chicken

        // Once queued, the entities are left to tick for cleanup and chest placement.
        AirdropTask task = new AirdropTask();
        task.chicken = chicken;
        task.fallingBlock = fallingBlock;
        task.ticksAlive = 0;
        ACTIVE_DROPS.add(task);

        player.method_7353(class_2561.method_43471("message.weapontu.aries.airdrop"), false);
        world.method_8396(null, playerPos, class_3417.field_14702, class_3419.field_15248, 1.0F, 1.0F);
    }

    public static void tick(MinecraftServer server) {
        Iterator<AirdropTask> it = ACTIVE_DROPS.iterator();
        while (it.hasNext()) {
            AirdropTask task = it.next();
            // The counter rises before any check, so the timeout branch first fires on the 1201st
            // call.
            task.ticksAlive++;

            // Limit chicken falling speed to 0.1 blocks per tick
            if (task.chicken != null && task.chicken.method_5805()) {
                class_243 vel = task.chicken.method_18798();
                // Only the vertical part is clamped: a velocity of (0.2, -0.3, 0) becomes (0.2,
                // -0.1, 0), so sideways drift is kept.
                if (vel.field_1351 < -0.1) { // Max fall speed
                    task.chicken.method_18800(vel.field_1352, -0.1, vel.field_1350);
                    task.chicken.field_6037 = true; // Sync velocity to clients
                }
            }

            // Check if landed or timeout (60 seconds = 1200 ticks)
            if (task.chicken == null || !task.chicken.method_5805()) {
                it.remove();
                continue;
            }

            boolean landed = task.chicken.method_24828();
            if (landed || task.ticksAlive > 1200) {
                // The chest goes at the chicken's own block position, read before the chicken is
                // removed.
                class_2338 landPos = task.chicken.method_24515();
                class_3218 world = (class_3218) task.chicken.method_37908();

                // Cleanup
                task.chicken.method_31472();
                if (task.fallingBlock != null) task.fallingBlock.method_31472();

                // Place Chest
                world.method_8501(landPos, class_2246.field_10034.method_9564());
                class_2586 be = world.method_8321(landPos);
                if (be instanceof class_2595 chest) {
                    fillLoot(chest);
                }

                // Effects
                world.method_14199(class_2398.field_11236, landPos.method_10263() + 0.5, landPos.method_10264() + 0.5, landPos.method_10260() + 0.5, 5, 0.5, 0.5, 0.5, 0.1);
                world.method_8396(null, landPos, class_3417.field_15152.comp_349(), class_3419.field_15245, 1.0F, 1.0F);

                // Removed through the iterator so the list can shrink while it is being walked.
                it.remove();
            }
        }
    }

    private static void fillLoot(class_2595 chest) {
        Random rand = new Random();
        List<class_1799> loot = new ArrayList<>();

        // Loot Pool
        // 5% OP items
        if (rand.nextFloat() < 0.05f) {
            if (rand.nextBoolean()) {
                loot.add(new class_1799(class_1802.field_8367, 1));
            } else {
                loot.add(new class_1799(class_1802.field_8288, 1));
            }
        } else {
            // General Loot
            int r = rand.nextInt(100);
            if (r < 20) loot.add(new class_1799(class_1802.field_8477, 9));
            else if (r < 50) {
                int[] goldAmounts = {4, 8, 16};
                // Gold stack size is picked evenly from 4, 8 or 16.
                loot.add(new class_1799(class_1802.field_8695, goldAmounts[rand.nextInt(goldAmounts.length)]));
            }
            else if (r < 80) loot.add(new class_1799(class_1802.field_8620, 64));
            else if (r < 90) loot.add(new class_1799(class_1802.field_8535, 1 + rand.nextInt(3)));
            else loot.add(new class_1799(class_1802.field_8463, 2 + rand.nextInt(5)));
        }

        // Enchanted Book (30% chance)
        class_1799 book = new class_1799(class_1802.field_8598);
        // The book is built every time but only added to the list 30% of the time.
        if (rand.nextFloat() < 0.3f) {
            loot.add(book);
        }

        // Only one of the collected items goes into a random slot
        if (!loot.isEmpty()) {
            class_1799 drop = loot.get(rand.nextInt(loot.size()));
            int slot = rand.nextInt(chest.method_5439());
            chest.method_5447(slot, drop);
        }
    }
}

/*
 * Places a timed fountain display above a block the player looks at within 10 blocks, then ages
 * every fountain once per server tick. use only spawns the display and appends it to
 * activeFountains; tick is the only code that advances entries and, besides cleanupAll at server
 * stop, the only one that removes them, using the iterator so removal inside the loop is allowed.
 * From tick 20 through 600 a fountain plays sound every 5
 * ticks and emits particles every tick. Once a second it gives effects to the owner and
 * owner-approved players nearby, and at tick 600 it is removed.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4590;
import net.minecraft.class_6880;
import net.minecraft.class_811;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.class_9381;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;

public class FountainOfYouthHandler {
    /**
     * One placed fountain: the owner's UUID, which is looked up again every second and may return
     * no player, the display, and its age in ticks.
     */
    public static class Fountain {
        public UUID owner;
        public class_8113.class_8122 display;
        public int ticksLived = 0;

        public Fountain(UUID owner, class_8113.class_8122 display) {
            this.owner = owner;
            this.display = display;
        }
    }

    /**
     * Shared by use and tick; entries leave through tick's iterator, or all at once at server stop.
     */
    private static final List<Fountain> activeFountains = new ArrayList<>();

    public static boolean use(class_3222 player) {
        class_239 hit = player.method_5745(10.0, 1.0F, false);
        // Only a block hit places a fountain; any other result sends the invalid-position message
        // and returns false.
        if (hit.method_17783() == class_239.class_240.field_1332) {
            class_3965 blockHit = (class_3965) hit;
            class_2338 pos = blockHit.method_17777();
            class_3218 world = (class_3218) player.method_37908();

            // The display goes 1.0 above the point method_46558 gives for the hit block, whichever
            // face was struck.
            class_243 spawnPos = pos.method_46558().method_1031(0, 1.0, 0);

            class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
            display.method_33574(spawnPos);

            class_1799 compass = new class_1799(class_1802.field_38747);
            compass.method_57379(class_9334.field_49637, new class_9280(22));
            display.method_48897(compass);
            display.method_48896(class_811.field_4316);
            
            // Thu hẹp mô hình theo trục X/Z bằng ma trận biến đổi
            org.joml.Matrix4f scale = new org.joml.Matrix4f().scale(0.5F, 1.0F, 0.5F);
            display.method_48849(new class_4590(scale));

            world.method_8649(display);

            world.method_8396(null, pos, class_3417.field_14574, class_3419.field_15248, 1.0F, 1.0F);

            // The owner is kept as a UUID so tick can look the player up afresh each second.
            activeFountains.add(new Fountain(player.method_5667(), display));
            player.method_7353(class_2561.method_43471("message.weapontu.fountain.placed"), true);
            return true;
        } else {
            player.method_7353(class_2561.method_43471("message.weapontu.fountain.invalid_pos"), true);
        }
        return false;
    }

    /** At server stop the fountains still standing are discarded, so the world does not save them. */
    public static void cleanupAll() {
        for (Fountain fountain : activeFountains) {
            if (fountain.display != null) fountain.display.method_31472();
        }
        activeFountains.clear();
    }

    public static void tick(MinecraftServer server) {
        Iterator<Fountain> it = activeFountains.iterator();
        while (it.hasNext()) {
            Fountain fountain = it.next();
            // Age is bumped before any check, so the first call sees 1 and activity begins on the
            // 20th call.
            fountain.ticksLived++;

            // A display removed elsewhere drops its entry silently, without the end-of-life sound
            // and particles. One unloaded with its chunk is saved with it, so it is discarded when
            // it loads again.
            if (fountain.display == null || fountain.display.method_31481()) {
                if (fountain.display != null && !fountain.display.method_35049().method_31486()) {
                    WeaponTuState.GHOST_ENTITIES_TO_KILL.add(fountain.display.method_5667());
                    WeaponTuSavedData.getServerState(server).method_80();
                }
                it.remove();
                continue;
            }

            class_3218 world = (class_3218) fountain.display.method_37908();
            class_243 pos = fountain.display.method_19538();

            // Đang hoạt động (từ giây 1 đến 30 tương đương 20 đến 600 ticks)
            if (fountain.ticksLived >= 20 && fountain.ticksLived <= 600) {
                // Phát âm thanh mỗi 5 ticks (0.25 giây)
                if (fountain.ticksLived % 5 == 0) {
                    // With ticksLived from 20 to 600, this fires at 20, 25, and so on through 600:
                    // 117 plays.
                    world.method_8396(null, class_2338.method_49638(pos), class_3417.field_15237, class_3419.field_15248, 1.0F, 1.0F);
                }

                // Kiểm tra người chơi đứng gần mỗi 20 ticks (1 giây)
                if (fountain.ticksLived % 20 == 0) {
                    // If the owner lookup returns null, no one gets effects, but sound and
                    // particles go on.
                    class_3222 owner = server.method_3760().method_14602(fountain.owner);
                    if (owner != null) {
                        // The display's box grown by 3 on every side; only players passing
                        // method_5805 are collected.
                        class_238 box = fountain.display.method_5829().method_1014(3.0);
                        List<class_3222> players = world.method_8390(class_3222.class, box, p -> p.method_5805());

                        // 16 hiệu ứng để chọn ngẫu nhiên
                        List<class_6880<class_1291>> RANDOM_EFFECTS = List.of(
                            class_1294.field_5904,
                            class_1294.field_5910,
                            class_1294.field_5907,
                            class_1294.field_5917,
                            class_1294.field_5913,
                            class_1294.field_5918,
                            class_1294.field_5898,
                            class_1294.field_5909,
                            class_1294.field_5901,
                            class_1294.field_5916,
                            class_1294.field_5919,
                            class_1294.field_5903,
                            class_1294.field_5911,
                            class_1294.field_5899,
                            class_1294.field_5920,
                            class_1294.field_5902
                        );

                        // One effect and one duration are drawn per second and shared by everyone
                        // who qualifies that second.
                        class_6880<class_1291> randomEffect = RANDOM_EFFECTS.get(world.field_9229.method_43048(RANDOM_EFFECTS.size()));
                        int randomDuration = 60 + world.field_9229.method_43048(141); // 3 đến 10s (60 + rand(0,140))

                        // Whether a nearby player qualifies is decided by owner.method_5722(p);
                        // players failing it get nothing even while standing in range.
                        for (class_3222 p : players) {
                            // Chỉ hiệu lực với đội nhóm
                            if (owner == p || owner.method_5722(p)) {
                                // Luôn làm mới hiệu ứng cố định (60 ticks = 3s, amplifier 2 = cấp III)
                                p.method_6092(new class_1293(class_1294.field_5924, 60, 2, false, false, true));
                                // Hiệu ứng ngẫu nhiên
                                p.method_6092(new class_1293(randomEffect, randomDuration, 0, false, false, true));
                            }
                        }
                    }
                }

                // Hiệu ứng hạt, kèm hạt có màu
                world.method_14199(class_2398.field_11220, pos.field_1352, pos.field_1351, pos.field_1350, 15, 0.5, 1.0, 0.5, 0.0);
                world.method_14199(class_9381.method_58255(class_2398.field_11226, 0.8f, 0.36f, 0.67f),
                    pos.field_1352, pos.field_1351, pos.field_1350, 20, 0.5, 1.0, 0.5, 0.0);
            }

            // Phá hủy sau 30 giây
            if (fountain.ticksLived >= 600) {
                // At tick 600 the active branch above has already run, and 600 % 20 == 0, so the
                // last effects are applied before removal.
                world.method_8396(null, class_2338.method_49638(pos), class_3417.field_15026, class_3419.field_15248, 1.0F, 1.0F);
                world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10340.method_9564()),
                    pos.field_1352, pos.field_1351, pos.field_1350, 120, 0.5, 1.0, 0.5, 0.1);

                fountain.display.method_31472();
                // Removing through the iterator keeps the loop valid, whereas removing from
                // activeFountains directly would make the next it.next() throw
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }
}

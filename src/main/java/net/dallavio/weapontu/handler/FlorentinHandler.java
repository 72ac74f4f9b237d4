/*
 * Implements a throw-and-collect flower skill. use raycasts up to 24 blocks from the player's eye,
 * spawns a display entity and queues a ThrownFlower. tick moves each queued throw along a straight
 * line; on arrival it damages a non-allied target and places three collectable FlowerState
 * displays around it. tick also ages those flowers, and when the owner comes within 1.7 blocks it
 * removes one and sets the owner's EMPOWERED flag. onOwnerAttack spends that flag on a dash, timed
 * buffs, effect removal and a short-range burst.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FlorentinHandler {
    /**
     * One flag per owner UUID. Collecting several flowers still stores a single true, so one
     * attack consumes them all.
     */
    public static final Map<UUID, Boolean> EMPOWERED = new ConcurrentHashMap<>();
    /**
     * Dropped flowers still on the ground; each leaves the list when its ticksLeft reaches zero or
     * when its owner collects it.
     */
    public static final List<FlowerState> FLOWERS = new CopyOnWriteArrayList<>();
    /**
     * Throws in flight, removed by tick once currentTick reaches totalTicks.
     */
    public static final List<ThrownFlower> THROWN_FLOWERS = new CopyOnWriteArrayList<>();

    public static class FlowerState {
        public final UUID ownerId;
        public final class_243 pos;
        public final class_1792 flowerItem;
        public final class_3218 world;
        public int ticksLeft = 100; // 5 seconds
        /**
         * Filled in by spawnFlower after construction; tick discards this entity when the flower
         * expires or is collected.
         */
        public class_8113.class_8122 displayEntity;

        public FlowerState(UUID ownerId, class_243 pos, class_1792 flowerItem, class_3218 world) {
            this.ownerId = ownerId;
            this.pos = pos;
            this.flowerItem = flowerItem;
            this.world = world;
        }
    }

    public static class ThrownFlower {
        public final class_3218 world;
        public final class_3222 owner;
        /**
         * Null when the throw hit no entity; on arrival only the impact effects then play.
         */
        public final class_1309 target;
        public final class_243 start;
        /**
         * Both ends are fixed at throw time, so the flight is a straight interpolation even if the
         * target moves meanwhile.
         */
        public final class_243 destination;
        public final class_8113.class_8122 displayEntity;
        public final int totalTicks;
        public int currentTick = 0;

        public ThrownFlower(class_3218 world, class_3222 owner, class_1309 target, class_243 start, class_243 destination,
                           class_8113.class_8122 displayEntity, int totalTicks) {
            this.world = world;
            this.owner = owner;
            this.target = target;
            this.start = start;
            this.destination = destination;
            this.displayEntity = displayEntity;
            // Clamped to at least 1 so the progress division in tick never divides by zero.
            this.totalTicks = Math.max(1, totalTicks);
        }
    }

    private FlorentinHandler() {}

    /** Finds a non-solid air position near the given location, resting on ground below when possible. */
    public static class_243 findAirPosition(class_3218 sw, class_243 base) {
        // Block coordinates are floored, while the returned x and z keep the original fractional
        // values.
        int bx = class_3532.method_15357(base.field_1352);
        int by = class_3532.method_15357(base.field_1351);
        int bz = class_3532.method_15357(base.field_1350);

        class_2338 startPos = new class_2338(bx, by, bz);
        // When the starting block is solid, climb up to 8 blocks to the first passable one and
        // place the flower 0.15 above that block's bottom.
        if (!isPassableAir(sw, startPos)) {
            // Try to find air above
            for (int dy = 1; dy <= 8; dy++) {
                class_2338 up = startPos.method_10086(dy);
                if (isPassableAir(sw, up)) {
                    return new class_243(base.field_1352, up.method_10264() + 0.15, base.field_1350);
                }
            }
            // Fallback to the top of the column's heightmap
            int topY = sw.method_8624(class_2902.class_2903.field_13203, bx, bz);
            return new class_243(base.field_1352, topY + 0.15, base.field_1350);
        }

        // Try to find solid ground beneath for flowers to lay on (so they don't float)
        for (int dy = 1; dy <= 4; dy++) {
            class_2338 below = startPos.method_10087(dy);
            if (!isPassableAir(sw, below)) {
                return new class_243(base.field_1352, below.method_10264() + 1.15, base.field_1350);
            }
        }

        // No ground within 4 blocks, so the flower hovers 0.15 above the original height.
        return new class_243(base.field_1352, base.field_1351 + 0.15, base.field_1350);
    }

    private static boolean isPassableAir(class_3218 sw, class_2338 pos) {
        class_2680 state = sw.method_8320(pos);
        // Any one of the three checks is enough to count the block as passable.
        return state.method_26215() || state.method_45474() || !state.method_51366();
    }

    private static void spawnFlower(class_3218 sw, class_3222 player, class_243 pos, class_1792 flowerItem) {
        // Each flower stores the thrower's UUID, so only that player can collect it in tick.
        FlowerState state = new FlowerState(player.method_5667(), pos, flowerItem, sw);
        
        // Hiển thị hoa ổn định để người chơi nhìn thấy chúng
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, sw);
        display.method_23327(pos.field_1352, pos.field_1351, pos.field_1350);
        display.method_48897(new class_1799(flowerItem));
        display.method_48847(class_8113.class_8114.field_42409);
        // Uniform 1.15 scale with identity rotations and no translation.
        display.method_48849(new class_4590(
            new Vector3f(0, 0, 0),
            new Quaternionf(),
            new Vector3f(1.15f, 1.15f, 1.15f),
            new Quaternionf()
        ));
        sw.method_8649(display);
        state.displayEntity = display;

        FLOWERS.add(state);
        
        sw.method_14199(class_2398.field_11207, pos.field_1352, pos.field_1351 + 0.2, pos.field_1350, 
            6, 0.2, 0.2, 0.2, 0.02);
    }

    public static void use(class_3222 player) {
        // Does nothing when the player's world is not a class_3218.
        if (!(player.method_37908() instanceof class_3218 sw)) return;

        class_243 eye = player.method_33571();
        class_243 dir = player.method_5828(1.0f);
        // Tầm bắn tối đa: 24 khối
        class_243 maxRange = eye.method_1019(dir.method_1021(24.0));

        // Âm thanh khi ném
        sw.method_8396(null, player.method_24515(), class_3417.field_14600, class_3419.field_15248, 1.0F, 1.3F);

        // Tìm kiếm mục tiêu khối gần nhất (hoặc điểm cuối cùng nếu không bị chặn)
        class_3965 bh = sw.method_17742(new class_3959(eye, maxRange, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        // If the block raycast reports field_1333, the full 24-block end point is used; otherwise
        // the flight stops at the block hit, so entities behind it are not searched.
        class_243 stop = bh.method_17783() == class_239.class_240.field_1333 ? maxRange : bh.method_17784();

        // Tìm mục tiêu thực thể gần nhất trên đường đi
        class_238 box = new class_238(eye, stop).method_1014(1.2D);
        class_3966 eh = class_1675.method_18075(player, eye, stop, box,
                e -> e instanceof class_1309 le && le.method_5805() && e != player && !e.method_7325(), 24.0 * 24.0);

        class_1309 hitEntity = null;
        // An entity hit moves the flight's end to 0.2 below its eye and is remembered, so damage
        // and flowers apply to it on arrival.
        if (eh != null && eh.method_17782() instanceof class_1309 target) {
            hitEntity = target;
            stop = target.method_33571().method_1031(0.0, -0.2, 0.0); // hướng tới mắt/ngực của mục tiêu
        }

        // Hiệu ứng bay - bắt đầu từ vị trí trong tầm tay với
        class_243 start = eye.method_1019(dir.method_1021(0.6)).method_1031(0.0, -0.2, 0.0);
        
        // Tạo hoa bay
        class_8113.class_8122 thrownDisplay = new class_8113.class_8122(class_1299.field_42456, sw);
        thrownDisplay.method_23327(start.field_1352, start.field_1351, start.field_1350);
        thrownDisplay.method_48897(new class_1799(ModItems.FLOWER_QUARTZ_THROWN));
        thrownDisplay.method_48847(class_8113.class_8114.field_42409);
        thrownDisplay.method_48849(new class_4590(
            new Vector3f(0, 0, 0),
            new Quaternionf(),
            new Vector3f(1.1f, 1.1f, 1.1f),
            new Quaternionf()
        ));
        sw.method_8649(thrownDisplay);

        // Flight time is the distance divided by 3 and rounded, then clamped to 3..8 ticks. So 24
        // blocks gives 8, 12 gives 4, and 2 blocks rounds to 1 and is raised to 3.
        int travelTicks = Math.max(3, Math.min(8, (int) Math.round(start.method_1022(stop) / 3.0)));
        THROWN_FLOWERS.add(new ThrownFlower(sw, player, hitEntity, start, stop, thrownDisplay, travelTicks));
    }

    /**
     * Each call advances every throw and flower by one step. Each entry acts in the world it
     * stores, not in sw.
     */
    public static void tick(class_3218 sw) {
        // Tick the projectile movement
        THROWN_FLOWERS.removeIf(tf -> {
            tf.currentTick++;
            double progress = (double)tf.currentTick / tf.totalTicks;
            // With totalTicks 4, the flower sits at 25, 50, 75 and 100 percent of the path on
            // successive calls; Math.min stops it from overshooting.
            class_243 p = tf.start.method_35590(tf.destination, Math.min(1.0, progress));

            if (tf.displayEntity != null && tf.displayEntity.method_5805()) {
                tf.displayEntity.method_23327(p.field_1352, p.field_1351, p.field_1350);
            }

            // Hạt đuôi
            tf.world.method_14199(new class_2390(new Vector3f(0.72f, 0.45f, 1.0f), 1.0f), 
                p.field_1352, p.field_1351, p.field_1350, 2, 0.05, 0.05, 0.05, 0.0);
                
            tf.world.method_14199(class_2398.field_11207, p.field_1352, p.field_1351, p.field_1350, 
                1, 0.02, 0.02, 0.02, 0.01);

            // On the final step the display is discarded and the impact effects play at
            // destination, whether or not an entity was hit.
            if (tf.currentTick >= tf.totalTicks) {
                if (tf.displayEntity != null) tf.displayEntity.method_31472();
                
                // Impact effect
                tf.world.method_14199(class_2398.field_11207, tf.destination.field_1352, tf.destination.field_1351, tf.destination.field_1350, 
                    15, 0.4, 0.4, 0.4, 0.05);
                tf.world.method_8396(null, class_2338.method_49638(tf.destination), class_3417.field_26942, class_3419.field_15248, 1.0F, 1.4F);

                // Gây sát thương cho mục tiêu và đặt 3 bông hoa
                if (tf.target != null && tf.target.method_5805()) {
                    // Gây sát thương và debuff (4s) cho mục tiêu kẻ địch
                    boolean isAlly = tf.target.method_5667().equals(tf.owner.method_5667()) || tf.owner.method_5722(tf.target);
                    if (!isAlly && tf.target instanceof class_3222 ep) {
                        isAlly = TeamHandler.areAllies(tf.owner.method_5667(), ep.method_5667());
                    }

                    // Allies still get the particles, sound and three flowers below; only the
                    // debuff and damage are skipped.
                    if (!isAlly) {
                        tf.target.method_6092(new class_1293(class_1294.field_5909, 80, 0, false, false));
                        // The sum of method_6032 and method_6067, taken before and after both
                        // hits, gives the damage that is reported.
                        float healthBefore = tf.target.method_6032() + tf.target.method_6067();
                        tf.target.method_5643(tf.world.method_48963().method_48802(tf.owner), 3.0f);
                        tf.target.field_6008 = 0; // Reset hit invincibility frames to ensure damage is always registered
                        // A second 3.0 hit from a different source; field_6008 was cleared just
                        // before it, so it counts on its own.
                        tf.target.method_5643(tf.world.method_48963().method_48831(), 3.0f);
                        float healthAfter = tf.target.method_6032() + tf.target.method_6067();
                        float actualDamage = healthBefore - healthAfter;

                        // The message is sent only when health actually dropped and the indicator
                        // is on. Remaining health is clamped at 0, and both numbers use one
                        // decimal.
                        if (actualDamage > 0.0f && net.dallavio.weapontu.WeaponTuState.rangedDamageIndicatorEnabled) {
                            tf.owner.method_7353(class_2561.method_43469("message.weapontu.ranged_damage",
                                tf.target.method_5477().getString(), String.format("%.1f", Math.max(0.0f, healthAfter)), String.format("%.1f", actualDamage)), false);
                        }
                    }
                    
                    tf.world.method_14199(class_2398.field_11205, tf.target.method_23317(), tf.target.method_23318() + 1.0, tf.target.method_23321(),
                        12, 0.3, 0.3, 0.3, 0.0);
                    tf.world.method_8396(null, tf.target.method_24515(), class_3417.field_15224, class_3419.field_15248, 1.0F, 1.4F);
                    
                    // Đặt 3 bông hoa bao quanh mục tiêu (người chơi phải đến gần để nhặt)
                    class_243 tPos = tf.target.method_19538();
                    // Three points 120 degrees apart on a 3.2-block circle around the target. In x
                    // and z, i=0 lands at (+3.2, 0), i=1 at about (-1.6, +2.77) and i=2 at about
                    // (-1.6, -2.77); each is then moved to a valid spot by findAirPosition.
                    for (int i = 0; i < 3; i++) {
                        double a = i * (2 * Math.PI / 3.0);
                        class_243 rawPos = tPos.method_1031(Math.cos(a) * 3.2, 0.0, Math.sin(a) * 3.2);
                        class_243 validPos = findAirPosition(tf.world, rawPos);
                        // Each of the three slots gets its own flower item.
                        class_1792 flowerItem = switch (i) {
                            case 0 -> ModItems.FLOWER_QUARTZ_1;
                            case 1 -> ModItems.FLOWER_QUARTZ_2;
                            default -> ModItems.FLOWER_QUARTZ_3;
                        };
                        spawnFlower(tf.world, tf.owner, validPos, flowerItem);
                    }
                    tf.owner.method_7353(class_2561.method_43471("message.weapontu.florentinhandler.59"),
                        true);
                }
                return true;
            }
            return false;
        });

        // Flower tick and collection logic
        FLOWERS.removeIf(f -> {
            // A lifetime of 100 calls. Expiry is checked before pickup, so a flower cannot be
            // collected on the call where it reaches zero.
            f.ticksLeft--;
            if (f.ticksLeft <= 0) {
                if (f.displayEntity != null) f.displayEntity.method_31472();
                return true;
            }

            f.world.method_14199(new class_2390(new Vector3f(0.8f, 0.55f, 1.0f), 0.9f), 
                f.pos.field_1352, f.pos.field_1351 + 0.2, f.pos.field_1350, 
                1, 0.08, 0.08, 0.08, 0.0);

            // The owner is looked up by UUID among the server's players. An offline owner, or one
            // in another world, leaves the flower in place until it expires.
            class_3222 owner = f.world.method_8503().method_3760().method_14602(f.ownerId);
            if (owner == null || owner.method_37908() != f.world) return false;

            // A squared distance of 2.89 means the owner must be within 1.7 blocks of the flower's
            // position.
            if (owner.method_5707(f.pos) <= 2.89) {
                EMPOWERED.put(f.ownerId, true);
                owner.method_7353(class_2561.method_43471("message.weapontu.florentinhandler.60"), true);
                f.world.method_8396(null, owner.method_24515(), class_3417.field_26980, class_3419.field_15248, 1.0F, 1.5F);
                
                f.world.method_14199(class_2398.field_11207, f.pos.field_1352, f.pos.field_1351 + 0.3, f.pos.field_1350, 
                    8, 0.2, 0.2, 0.2, 0.04);
                
                if (f.displayEntity != null) f.displayEntity.method_31472();
                return true;
            }
            return false;
        });
    }

    public static void onOwnerAttack(class_3222 player) {
        // The flag is removed first, so each pickup powers exactly one attack. It is also spent
        // when the world check below fails.
        if (EMPOWERED.remove(player.method_5667()) != null) {
            if (!(player.method_37908() instanceof class_3218 sw)) return;

            // 1. Lướt về phía trước (vận tốc ngang 1.8)
            class_243 dir = player.method_5828(1.0f);
            // Only the horizontal look direction is kept and rescaled to 1.8, so looking down
            // still gives a level dash.
            class_243 dashVec = new class_243(dir.field_1352, 0.0, dir.field_1350).method_1029().method_1021(1.8);
            player.method_18799(dashVec);
            player.field_6037 = true;
            player.field_6007 = true;

            // 2. Cấp buff trong 3 giây (60 ticks)
            player.method_6092(new class_1293(class_1294.field_5907, 60, 0, false, false));
            player.method_6092(new class_1293(class_1294.field_5904, 60, 0, false, false));
            player.method_6092(new class_1293(class_1294.field_5910, 60, 0, false, false));
            player.method_6092(new class_1293(class_1294.field_5918, 60, 0, false, false));
            
            // 3. Xóa một số hiệu ứng tiêu cực
            player.method_6016(class_1294.field_38092);
            player.method_6016(class_1294.field_5909);
            player.method_6016(class_1294.field_5911);
            player.method_6016(class_1294.field_5919);
            player.method_6016(class_1294.field_5899);
            player.method_6016(class_1294.field_5920);

            sw.method_8396(null, player.method_24515(), class_3417.field_14706, 
                class_3419.field_15248, 1.0F, 1.2F);

            // 4. Gây 3.0 sát thương + 0.5 sát thương cho mọi kẻ địch trong phạm vi 2 khối
            class_238 box = player.method_5829().method_1014(2.0);
            // Every living non-spectator entity except the player within 2 blocks of its bounding
            // box; allies are filtered out inside the loop.
            List<class_1309> list = sw.method_8390(class_1309.class, box, e -> e != player && e.method_5805() && !e.method_7325());
            for (class_1309 e : list) {
                boolean isAlly = e.method_5667().equals(player.method_5667()) || player.method_5722(e);
                if (!isAlly && e instanceof class_3222 ep) {
                    isAlly = TeamHandler.areAllies(player.method_5667(), ep.method_5667());
                }

                if (!isAlly) {
                    float healthBefore = e.method_6032() + e.method_6067();
                    boolean hurt = e.method_5643(sw.method_48963().method_48831(), 3.0f); // Luôn luôn gây sát thương đòn 3.0
                    e.field_6008 = 0; // Reset iframes so the 0.5 damage component is not blocked by 3.0 damage invincibility
                    // The 0.5 part is taken straight from health rather than dealt as damage, only if
                    // the 3.0 hit landed. For example, health 5 drops to 2 and then to 1.5.
                    if (hurt && e.method_6032() > 0.5f) {
                        e.method_6033(e.method_6032() - 0.5f);
                    } else if (hurt) {
                        e.method_6033(0.0001f);
                        e.method_5643(sw.method_48963().method_48802(player), 10.0f); // Kích hoạt kill credit
                        if (e.method_5805()) {
                            e.method_5643(sw.method_48963().method_48829(), 10.0f); // Sát thương dự phòng nếu mục tiêu vẫn còn sống
                        }
                    }

                    // actualDamage covers the 3.0 hit together with the 0.5 reduction or the
                    // finishing hits.
                    float healthAfter = e.method_6032() + e.method_6067();
                    float actualDamage = healthBefore - healthAfter;

                    if (actualDamage > 0.0f && net.dallavio.weapontu.WeaponTuState.rangedDamageIndicatorEnabled) {
                        player.method_7353(class_2561.method_43469("message.weapontu.ranged_damage",
                            e.method_5477().getString(), String.format("%.1f", Math.max(0.0f, healthAfter)), String.format("%.1f", actualDamage)), false);
                    }
                }
                // Particles play for every entity in range, allies included.
                sw.method_14199(class_2398.field_11205, e.method_23317(), e.method_23318() + 1.0, e.method_23321(), 
                    10, 0.2, 0.2, 0.2, 0.4);
            }
        }
    }
}

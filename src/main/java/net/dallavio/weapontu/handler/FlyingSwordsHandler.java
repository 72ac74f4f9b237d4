/*
 * Keeps, per owning player, five item displays that circle the player and are launched one at a
 * time at recent enemies. onOwnerAttack and onOwnerHurt record an enemy's UUID with a 15-second
 * expiry in the owner's task. use creates that task after a cooldown check. tick runs the tasks,
 * and each tick it moves orbiting swords, picks the nearest recorded target, launches at most one
 * sword per 40 ticks and deals damage on arrival. All state lives in ACTIVE_TASKS keyed by owner
 * UUID, and every path that drops a task runs cleanup so its displays are not left behind.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_8113;

public class FlyingSwordsHandler {
    /**
     * One summoned sword: its display, its fixed slot 0 to 4 in the ring, and launch state.
     * launched is one-way: a launched sword never rejoins the orbit and is removed when it hits,
     * after 60 flight ticks, or when its target fails method_5805.
     */
    public static class SingleSword {
    public class_8113.class_8122 display;
    public int swordIndex;
    
    // Trạng thái lao đi dần dần
    public boolean launched = false;
    public int flyTicks = 0;
    /**
     * Set once at launch and never re-chosen, so a launched sword keeps chasing this entity even
     * if a nearer one appears.
     */
    public class_1309 target = null;

    public SingleSword(class_8113.class_8122 display, int swordIndex) {
        this.display = display;
        this.swordIndex = swordIndex;
    }
}

    /**
     * State for one owner's summon: the swords, the targets they may engage, the shared orbit
     * angle and the tick counters that gate lifetime and launch rate.
     */
    public static class SwordTask {
        public UUID ownerId;
        public List<SingleSword> swords = new ArrayList<>();
        /**
         * Maps target UUID to the System.currentTimeMillis() value after which the entry is
         * dropped. A repeated hit overwrites and so extends it, and ConcurrentHashMap lets tick
         * remove entries while iterating.
         */
        public final ConcurrentHashMap<UUID, Long> engagedTargets = new ConcurrentHashMap<>();
        public float angle = 0.0f;
        public int ticksAlive = 0;
        /**
         * tick increments before comparing, so the first tick already sees 41 and passes the >= 40
         * launch test.
         */
        public int ticksSinceLastLaunch = 40; // Sẵn sàng lao ngay khi gọi 5 thanh

        public SwordTask(UUID ownerId) {
            this.ownerId = ownerId;
        }

        /**
         * Calls method_31472 on each non-null display for which method_31481 is false, then
         * empties both collections, leaving the task holding nothing.
         */
        public void cleanup() {
            for (SingleSword s : swords) {
                if (s.display != null && !s.display.method_31481()) {
                    s.display.method_31472();
                }
            }
            swords.clear();
            engagedTargets.clear();
        }
    }

    /**
     * Owner UUID to that owner's only task; use replaces any existing entry rather than adding to
     * it.
     */
    public static final ConcurrentHashMap<UUID, SwordTask> ACTIVE_TASKS = new ConcurrentHashMap<>();

    /**
     * Marks the owner's target as engaged for 15 seconds. It skips nulls, the player itself,
     * class_1531 instances, entities passing method_5722 and TeamHandler allies. With no task it
     * does nothing, so attacks before summoning are not remembered.
     */
    public static void onOwnerAttack(net.minecraft.class_3222 player, net.minecraft.class_1309 target) {
        if (target == null || !target.method_5805() || target == player || target instanceof net.minecraft.class_1531 || target.method_5722(player) || net.dallavio.weapontu.handler.TeamHandler.areAllies(player.method_5667(), target.method_5667())) return;
        SwordTask task = ACTIVE_TASKS.get(player.method_5667());
        if (task != null) {
            task.engagedTargets.put(target.method_5667(), System.currentTimeMillis() + 15000);
        }
    }

    /**
     * Same filters and 15-second expiry as onOwnerAttack, applied to whoever hurt the owner, so
     * swords also go after attackers the owner never struck.
     */
    public static void onOwnerHurt(net.minecraft.class_3222 player, net.minecraft.class_1309 attacker) {
        if (attacker == null || !attacker.method_5805() || attacker == player || attacker instanceof net.minecraft.class_1531 || attacker.method_5722(player) || net.dallavio.weapontu.handler.TeamHandler.areAllies(player.method_5667(), attacker.method_5667())) return;
        SwordTask task = ACTIVE_TASKS.get(player.method_5667());
        if (task != null) {
            task.engagedTargets.put(attacker.method_5667(), System.currentTimeMillis() + 15000);
        }
    }

    /**
     * On cooldown it only reports the remaining time as remaining / 20 + 1, so 25 ticks shows 2.
     * Otherwise it replaces any old task, starts both cooldowns, spawns five displays and
     * registers the new task.
     */
    public static void use(net.minecraft.class_3222 player, long now) {
        if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(player, net.dallavio.weapontu.WeaponKind.FLYING_SWORD, now)) {
            long remaining = net.dallavio.weapontu.WeaponTuState.getRemainingCooldown(player, net.dallavio.weapontu.WeaponKind.FLYING_SWORD, now);
            player.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.flying_sword.cooldown", remaining / 20 + 1), true);
            return;
        }

        // Dropping and cleaning the previous task first means a second summon replaces the ring
        // instead of adding five more swords.
        SwordTask old = ACTIVE_TASKS.remove(player.method_5667());
        if (old != null) old.cleanup();

        net.dallavio.weapontu.WeaponTuState.setCooldown(player.method_5667(), net.dallavio.weapontu.WeaponKind.FLYING_SWORD, now);
        player.method_7357().method_7906(net.dallavio.weapontu.ModItems.FLYING_SWORD, net.dallavio.weapontu.WeaponKind.FLYING_SWORD.defaultCooldown);

        net.minecraft.class_3218 world = player.method_51469();
        SwordTask task = new SwordTask(player.method_5667());

        // Triệu hồi 5 thanh kiếm quay quanh chủ nhân
        for (int i = 0; i < 5; i++) {
            net.minecraft.class_8113.class_8122 display = new net.minecraft.class_8113.class_8122(net.minecraft.class_1299.field_42456, world);
            display.method_48897(new net.minecraft.class_1799(net.dallavio.weapontu.ModItems.FLYING_SWORD));
            // All five start at one point; the 0.35 easing in tick spreads them into the ring over
            // the next ticks.
            display.method_5814(player.method_23317(), player.method_23318() + 1.2, player.method_23321());
            world.method_8649(display);
            
            SingleSword ss = new SingleSword(display, i);
            task.swords.add(ss);
        }

        ACTIVE_TASKS.put(player.method_5667(), task);

        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), net.minecraft.class_3417.field_21866.comp_349(), net.minecraft.class_3419.field_15248, 1.1f, 1.4f);
        player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.flying_sword.summon"), true);

        // The 300 matches the 300-tick lifetime checked in tick, which sends 0 of 300 when the
        // task ends.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, new net.dallavio.weapontu.network.SyncSkillDurationPayload("flying_sword", 300, 300));
    }

    /**
     * Each task is processed inside removeIf, so returning true drops it from the map; every such
     * branch calls cleanup first.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        if (ACTIVE_TASKS.isEmpty()) return;

        ACTIVE_TASKS.entrySet().removeIf(entry -> {
            SwordTask task = entry.getValue();
            // A null lookup or failed method_5805 check ends the task with cleanup but sends no
            // payload.
            net.minecraft.class_3222 owner = server.method_3760().method_14602(task.ownerId);
            if (owner == null || !owner.method_5805()) {
                task.cleanup();
                return true;
            }
            task.ticksAlive++;
            net.minecraft.class_3218 world = (net.minecraft.class_3218) owner.method_5770();

            // Prunes swords whose display is null or reports method_31481, including those given
            // method_31472 on the previous tick.
            task.swords.removeIf(s -> s.display == null || s.display.method_31481());
            // Ends when all five swords are spent or at 300 ticks, whichever comes first.
            if (task.swords.isEmpty() || task.ticksAlive >= 300) {
                task.cleanup();
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(owner, new net.dallavio.weapontu.network.SyncSkillDurationPayload("flying_sword", 0, 300));
                return true;
            }

            // 1. Cập nhật góc xoay quanh chủ nhân
            task.angle += 0.15f;
            
            // 2. Tìm mục tiêu phù hợp trong vùng 5 block
            task.ticksSinceLastLaunch++;
            net.minecraft.class_1309 targetToAttack = null;
            // Seeded with the range so the strict dist < closestDist test only accepts targets
            // nearer than 5 blocks. Ties keep the first entry iterated.
            double closestDist = 5.0;

            long nowMs = System.currentTimeMillis();
            for (Map.Entry<UUID, Long> entryTarget : task.engagedTargets.entrySet()) {
                // Expired entries are removed here mid-iteration, which ConcurrentHashMap allows
                // without throwing.
                if (nowMs > entryTarget.getValue()) {
                    task.engagedTargets.remove(entryTarget.getKey());
                    continue;
                }
                // Targets are looked up only in the owner's current world.
                net.minecraft.class_1297 e = world.method_14190(entryTarget.getKey());
                if (e instanceof net.minecraft.class_1309 le && le.method_5805() && !le.method_31481()) {
                    // Kiểm tra đồng đội lần nữa cho an toàn
                    if (le.method_5722(owner) || net.dallavio.weapontu.handler.TeamHandler.areAllies(owner.method_5667(), le.method_5667())) continue;
                    
                    double dist = le.method_5739(owner);
                    if (dist <= 5.0 && dist < closestDist) {
                        closestDist = dist;
                        targetToAttack = le;
                    }
                } else {
                    // Entries that resolve to nothing, to a non-class_1309 entity or to one
                    // failing the checks are forgotten for good.
                    task.engagedTargets.remove(entryTarget.getKey());
                }
            }

            // One launch per tick at most, then the counter resets. With a target always present,
            // the five swords launch at relative ticks 0, 40, 80, 120 and 160.
            if (targetToAttack != null && task.ticksSinceLastLaunch >= 40) {
                // Chọn thanh kiếm đầu tiên chưa bay đâm
                for (SingleSword s : task.swords) {
                    if (!s.launched) {
                        s.launched = true;
                        s.target = targetToAttack;
                        task.ticksSinceLastLaunch = 0;
                        world.method_8396(null, s.display.method_24515(), net.minecraft.class_3417.field_14600, net.minecraft.class_3419.field_15248, 1.0f, 1.5f);
                        break;
                    }
                }
            }

            // 3. Cập nhật vị trí các thanh kiếm
            net.minecraft.class_243 center = new net.minecraft.class_243(owner.method_23317(), owner.method_23318() + 1.2, owner.method_23321());

            for (SingleSword swordObj : task.swords) {
                net.minecraft.class_8113.class_8122 sword = swordObj.display;
                if (sword == null || sword.method_31481()) continue;

                if (!swordObj.launched) {
                    // Trạng thái bay theo đội hình quay quanh
                    float offsetAngle = task.angle + (float) (swordObj.swordIndex * 2.0f * Math.PI / 5.0f);
                    net.minecraft.class_243 offset = new net.minecraft.class_243(Math.cos(offsetAngle) * 1.5, 0.0, Math.sin(offsetAngle) * 1.5);
                    net.minecraft.class_243 targetPos = center.method_1019(offset);

                    // Nội suy vị trí nhẹ giúp chuyển động mượt mà
                    net.minecraft.class_243 currentPos = new net.minecraft.class_243(sword.method_23317(), sword.method_23318(), sword.method_23321());
                    // Covers 35% of the remaining gap each tick, so a 1.0 gap becomes 0.65, then
                    // 0.42, and the sword eases into its slot.
                    net.minecraft.class_243 move = targetPos.method_1020(currentPos).method_1021(0.35);
                    net.minecraft.class_243 nextPos = currentPos.method_1019(move);

                    sword.method_5814(nextPos.field_1352, nextPos.field_1351, nextPos.field_1350);
                    // Xoay thân kiếm luôn thẳng đứng nhìn ra ngoài
                    sword.method_36456((float) Math.toDegrees(-offsetAngle) - 90.0f);
                    sword.method_36457(0.0f);
                    sword.field_6037 = true;
                } else {
                    // Thanh kiếm đang lao tới đâm kẻ địch
                    swordObj.flyTicks++;
                    // Past 60 flight ticks, or with a null or dead target, the sword is destroyed
                    // without dealing damage.
                    if (swordObj.flyTicks > 60 || swordObj.target == null || !swordObj.target.method_5805()) {
                        // Bay lệch hoặc mục tiêu chết -> Xóa luôn
                        world.method_14199(net.minecraft.class_2398.field_11227, sword.method_23317(), sword.method_23318(), sword.method_23321(), 1, 0, 0, 0, 0);
                        sword.method_31472();
                        continue;
                    }

                    net.minecraft.class_243 currentPos = new net.minecraft.class_243(sword.method_23317(), sword.method_23318(), sword.method_23321());
                    net.minecraft.class_243 targetPos = swordObj.target.method_5829().method_1005();
                    net.minecraft.class_243 toTarget = targetPos.method_1020(currentPos);
                    double dist = toTarget.method_1033();

                    // Keeps flying while more than 1.2 from the centre of the target's box and
                    // outside that box grown by 0.3; failing either test counts as a hit.
                    if (dist > 1.2 && !swordObj.target.method_5829().method_1014(0.3).method_1006(currentPos)) {
                        // Đang tịnh tiến tới mục tiêu
                        net.minecraft.class_243 dir = dist > 0.001 ? toTarget.method_1029() : new net.minecraft.class_243(0, 1, 0);
                        // Steps are capped at 1.3. From 4 away, three steps leave 0.1, which is
                        // within 1.2, so the hit lands on the fourth tick.
                        net.minecraft.class_243 move = dir.method_1021(Math.min(1.3, dist));
                        net.minecraft.class_243 nextPos = currentPos.method_1019(move);

                        sword.method_5814(nextPos.field_1352, nextPos.field_1351, nextPos.field_1350);
                        // Yaw comes from the horizontal step and pitch from the vertical step
                        // against its horizontal length, so the sword points along its travel.
                        sword.method_36456((float) Math.toDegrees(Math.atan2(move.field_1350, move.field_1352)) - 90.0f);
                        sword.method_36457((float) Math.toDegrees(-Math.atan2(move.field_1351, Math.sqrt(move.field_1352 * move.field_1352 + move.field_1350 * move.field_1350))));

                        // Spawn particle ở đuôi kiếm
                        world.method_14199(net.minecraft.class_2398.field_11227, currentPos.field_1352, currentPos.field_1351, currentPos.field_1350, 1, 0, 0, 0, 0);
                        sword.field_6037 = true;
                    } else {
                        // Chạm đích -> Gây sát thương cho kẻ địch
                        swordObj.target.field_6008 = 0; // Bỏ thời gian miễn dịch để nhận sát thương liên tiếp
                        // Two hits land: 2 from method_48831 with no owner, then 3 attributed to
                        // the owner via method_48802. field_6008 is zeroed again before the second
                        // for the same reason as the first.
                        swordObj.target.method_5643(world.method_48963().method_48831(), 2.0f);
                        swordObj.target.field_6008 = 0;
                        swordObj.target.method_5643(world.method_48963().method_48802(owner), 3.0f);

                        // Hiệu ứng đâm trúng
                        world.method_14199(net.minecraft.class_2398.field_11205, swordObj.target.method_23317(), swordObj.target.method_23318() + 1.0, swordObj.target.method_23321(), 10, 0.25, 0.25, 0.25, 0.1);
                        world.method_8396(null, swordObj.target.method_24515(), net.minecraft.class_3417.field_15016, net.minecraft.class_3419.field_15248, 1.1f, 1.2f);

                        // The removed sword stays in the list until the prune at the start of the
                        // next tick.
                        sword.method_31472(); // Hủy kiếm sau khi đâm
                    }
                }
            }

            // Keeps the task for the next tick.
            return false;
        });
    }

    /**
     * Ends a player's task at once with cleanup, or does nothing if none exists. Unlike tick's end
     * path it sends no payload.
     */
    public static void reset(UUID uid) {
        SwordTask task = ACTIVE_TASKS.remove(uid);
        if (task != null) task.cleanup();
    }
}

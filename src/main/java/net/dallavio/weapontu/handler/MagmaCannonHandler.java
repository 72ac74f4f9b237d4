/*
 * Tracks per-player magma cannon state in static maps keyed by UUID: charges, reload countdown,
 * last shot tick and the super-mode flag. It spawns projectiles on demand and advances them once
 * per server tick. use and useByEntity build a MagmaProjectile backed by a spawned cube entity and
 * register it in ACTIVE_PROJECTILES. tick then counts down reloads, drives fire zones, and moves
 * each projectile under gravity, damaging nearby living entities and bouncing or removing it on
 * block contact. A super projectile's first ground contact calls createSuperMagmaImpact, which
 * swaps surface blocks and registers an ActiveSuperFireZone. Each change of charges or mode is
 * mirrored onto the cannon item stacks.
 */
package net.dallavio.weapontu.handler;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1589;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * MAGMA_CANNON (pháo magma):
 * - Left-Click: Đổi qua lại giữa chế độ bắn Thường và Super.
 * - Right-Click (bắn): Bắn đạn magma chịu trọng lực. Chế độ Super: bay chậm hơn và dùng hết toàn bộ đạn.
 * - Đạn thường: 2 magic + 5 vật lý, cháy 2 giây. Đạn Super: 6 magic + 6.5 vật lý, cháy 5 giây.
 * - Khi đạn Super chạm đất lần đầu tiên, nó bùm to biến đất thành khối Nether
 *   và tiếp tục nảy thêm 1 nhịp nữa. Bay quá 80 tick sẽ biến mất.
 */
public final class MagmaCannonHandler {

    // ---- State ----
    private static final int MAX_CHARGES = 4;
    /**
     * Used both as the starting value written into RELOAD_TIMERS and as the length passed to the
     * player's item cooldown call. The two countdowns therefore start together with the same
     * length.
     */
    private static final int FULL_RELOAD_TICKS = 480;      // 24 giây nạp lại
    private static final int RELOAD_TICKS_PER_CHARGE = 120; // 6 giây
    /**
     * use rejects a shot while now - lastShot is 0, 1 or 2. For example, with lastShot = 100,
     * ticks 100 to 102 are ignored and tick 103 fires.
     */
    private static final long SHOT_COOLDOWN_TICKS = 3L;

    /**
     * A missing key reads as MAX_CHARGES through getCharges. A player never seen before therefore
     * starts full.
     */
    private static final Map<UUID, Integer> CHARGES = new ConcurrentHashMap<>();
    /**
     * Holding a key here means a reload is in progress. tick decrements the value once per tick
     * and, on reaching 0, removes the key and refills charges to MAX_CHARGES.
     */
    private static final Map<UUID, Integer> RELOAD_TIMERS = new ConcurrentHashMap<>();
    /**
     * Server tick of the player's last accepted shot. use reads it for the 3-tick anti-spam check.
     */
    private static final Map<UUID, Long> LAST_SHOT_TICK = new ConcurrentHashMap<>();
    /**
     * Defaults to false. onPlayerJoin keeps this entry, so the chosen mode survives a rejoin; only
     * clearServerState drops it.
     */
    private static final Map<UUID, Boolean> SUPER_MODE = new ConcurrentHashMap<>();

    // Quản lý các viên đạn Magma đang bay
    public static class MagmaProjectile {
        /**
         * Key in ACTIVE_PROJECTILES. It is random per shot, so one owner can have several
         * projectiles in flight at once.
         */
        final UUID id = UUID.randomUUID();
        /**
         * tick resolves this to a living entity on every tick by searching all worlds. It stays
         * null when nothing with this UUID is found.
         */
        final UUID ownerId;
        final boolean isSuper;
        /**
         * Position at the start of the current tick. The block raycast runs from here to the newly
         * computed position.
         */
        class_243 pos;
        /**
         * Blocks per tick. tick subtracts 0.045 from the y part before each move.
         */
        class_243 velocity;
        /**
         * Incremented first thing in each tick. The lifetime checks use > 80 (super) and > 120
         * (normal), so removal happens on tick 81 or 121.
         */
        int ticks = 0;
        /**
         * Super projectiles only ever hold 0 or 1. Normal projectiles are removed once this
         * reaches 5.
         */
        int bounces = 0;
        /**
         * tick moves and rotates this entity to match pos. Every removal path discards it when it
         * is non-null.
         */
        class_1589 entity;
        /**
         * Limits each living entity to one hit per flight segment. It is cleared on every block
         * contact, so a target can be hit again after a bounce.
         */
        final Set<UUID> hitThisBounce = Collections.newSetFromMap(new ConcurrentHashMap<>());

        MagmaProjectile(UUID ownerId, boolean isSuper, class_243 pos, class_243 velocity, class_1589 entity) {
            this.ownerId = ownerId;
            this.isSuper = isSuper;
            this.pos = pos;
            this.velocity = velocity;
            this.entity = entity;
        }
    }

    // Bảng khối Nether dùng để biến đổi mặt đất
    private static final class_2248[] NETHER_PALETTE = {
            class_2246.field_10266, class_2246.field_9986, class_2246.field_10092, class_2246.field_22091
    };

    // Lớp quản lý các vùng biển lửa Super Magma
    public static class ActiveSuperFireZone {
        /**
         * World the zone was created in. Its sounds, particles and damage all stay in this world.
         */
        final class_3218 world;
        final class_2338 center;
        final UUID ownerId;
        /**
         * tick decrements this before any check, so the first tick runs with 99. The zone ends on
         * the tick that reaches 0, exactly 100 ticks after creation.
         */
        int remainingTicks = 100; // 5 giây cháy
        /**
         * Only the columns that were actually converted. It drives the particles and the final
         * smoke; damage uses the fixed box around center instead.
         */
        final Set<class_2338> affectedBlocks;

        ActiveSuperFireZone(class_3218 world, class_2338 center, UUID ownerId, Set<class_2338> affectedBlocks) {
            this.world = world;
            this.center = center;
            this.ownerId = ownerId;
            this.affectedBlocks = affectedBlocks;
        }

        /**
         * Runs one step of the zone: timed sounds, per-block particles, burning and damage inside
         * the box, and a final burst at the end. Removal of the zone is left to the caller's
         * removeIf.
         */
        void tick() {
            remainingTicks--;
            // With 100 at the start this fires at 80, 60, 40, 20 and 0, so five times over the
            // zone's life.
            if (remainingTicks % 20 == 0) {
                world.method_8396(null, center, class_3417.field_14993, class_3419.field_15248, 0.9f, 1.0f);
                world.method_8396(null, center, class_3417.field_15021, class_3419.field_15248, 0.6f, 1.2f);
            }
            // Each affected block rolls independently on every tick with a 0.45 chance. The amount
            // of fire particles therefore scales with the size of the converted area.
            for (class_2338 fb : affectedBlocks) {
                if (world.field_9229.method_43057() < 0.45f) {
                    world.method_14199(class_2398.field_11240, fb.method_10263() + 0.5, fb.method_10264() + 1.1, fb.method_10260() + 0.5, 2, 0.25, 0.2, 0.25, 0.02);
                    world.method_14199(class_2398.field_11239, fb.method_10263() + 0.5, fb.method_10264() + 1.05, fb.method_10260() + 0.5, 1, 0.1, 0.1, 0.1, 0.0);
                    world.method_14199(class_2398.field_27783, fb.method_10263() + 0.5, fb.method_10264() + 1.05, fb.method_10260() + 0.5, 2, 0.2, 0.1, 0.2, 0.01);
                }
            }

            // Xử lý sát thương cho các mục tiêu bên trong vùng lửa (cháy 5 giây, 1.5 sát thương mỗi 10 tick)
            class_238 fireBox = new class_238(
                    center.method_10263() - 1.5, center.method_10264() - 1.0, center.method_10260() - 1.5,
                    center.method_10263() + 2.5, center.method_10264() + 2.5, center.method_10260() + 2.5
            );
            // The owner is looked up again on every tick because it may have moved between worlds
            // or gone offline. It stays null when the UUID is the random one
            // createSuperMagmaImpact uses for ownerless impacts.
            class_1309 owner = null;
            for (class_3218 sw : world.method_8503().method_3738()) {
                class_1297 ent = sw.method_14190(ownerId);
                if (ent instanceof class_1309 le) { owner = le; break; }
            }
            // A copy of owner that the filter lambda can capture, because owner is reassigned in
            // the loop above.
            class_1309 fOwner = owner;
            // The box spans center - 1.5 to center + 2.5 on x and z, which is 2 blocks either side
            // of the block's middle. On y it spans from 1 below to 2.5 above. With no owner, every
            // living entity in the box is targeted; otherwise the owner and anything passing
            // method_5722(owner) are spared.
            List<class_1309> inZone = world.method_8390(class_1309.class, fireBox, e ->
                    e.method_5805() && (fOwner == null || (e != fOwner && !e.method_5722(fOwner))));
            for (class_1309 victim : inZone) {
                // Reapplied on every tick, so the burn keeps restarting as long as the victim
                // stays in the box.
                victim.method_5639(5.0f);
                // Fires at remaining 90, 80, and so on down to 0. That is ten hits of 1.5, or 15
                // damage in total for a victim who stays the whole time.
                if (remainingTicks % 10 == 0) {
                    victim.method_5643(world.method_48963().method_48794(), 1.5f);
                }
            }

            // Runs on the same tick as the last damage pulse. The caller then removes the zone
            // because remainingTicks is no longer above 0.
            if (remainingTicks <= 0) {
                for (class_2338 fb : affectedBlocks) {
                    world.method_14199(class_2398.field_11251, fb.method_10263() + 0.5, fb.method_10264() + 1.1, fb.method_10260() + 0.5, 4, 0.2, 0.2, 0.2, 0.04);
                }
                world.method_8396(null, center, class_3417.field_15102, class_3419.field_15248, 1.0f, 1.0f);
            }
        }
    }

    /**
     * The concurrent map lets tick remove entries while iterating over entrySet without a
     * ConcurrentModificationException.
     */
    private static final Map<UUID, MagmaProjectile> ACTIVE_PROJECTILES = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets createSuperMagmaImpact add zones while tick is running, and lets removeIf
     * iterate a stable snapshot.
     */
    private static final List<ActiveSuperFireZone> ACTIVE_FIRE_ZONES = new CopyOnWriteArrayList<>();

    // ---- Public API ----
    public static int getCharges(UUID uid) {
        // Defaults to full, so players with no entry can always fire.
        return CHARGES.getOrDefault(uid, MAX_CHARGES);
    }

    public static boolean isSuperMode(UUID uid) {
        return SUPER_MODE.getOrDefault(uid, false);
    }

    /**
     * Returns 0 when no reload is running.
     */
    public static int getReloadRemaining(UUID uid) {
        return RELOAD_TIMERS.getOrDefault(uid, 0);
    }

    public static int getMaxReloadTicks() {
        return FULL_RELOAD_TICKS;
    }

    /**
     * Helper method to update charges and CustomModelData across ALL magma cannons in player's inventory,
     * preserving skin tiers (base cmd = 0/3, plus +0 when empty, +1 normal, +2 super).
     */
    public static void updateAllCannonsInInventory(class_3222 player, int charges, boolean isSuper) {
        if (player == null) return;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 st = player.method_31548().method_5438(i);
            if (st != null && st.method_31574(ModItems.MAGMA_CANNON)) {
                setStackCharges(st, charges);
                int baseCmd = getBaseSkinCmd(st);
                if (charges <= 0) {
                    setCustomModelData(st, baseCmd); // +0
                } else if (isSuper) {
                    setCustomModelData(st, baseCmd + 2); // +2
                } else {
                    setCustomModelData(st, baseCmd + 1); // +1
                }
            }
        }
        player.field_7498.method_7623();
    }

    /**
     * Refills to MAX_CHARGES and clears the shot time, the reload timer and the item cooldown. It
     * also drops this player's projectiles from tracking, then resyncs the stacks. The mode flag
     * is kept.
     */
    public static void onPlayerJoin(class_3222 player) {
        if (player == null) return;
        UUID uid = player.method_5667();
        LAST_SHOT_TICK.remove(uid);
        CHARGES.put(uid, MAX_CHARGES);
        RELOAD_TIMERS.remove(uid);
        // A length of 0 cancels any item cooldown left over from a previous shot. This matches the
        // refill just written.
        player.method_7357().method_7906(ModItems.MAGMA_CANNON, 0);

        // Xóa viên đạn đang bay của chính người chơi này (nếu có)
        ACTIVE_PROJECTILES.entrySet().removeIf(e -> {
            if (!e.getValue().ownerId.equals(uid)) return false;
            if (e.getValue().entity != null) e.getValue().entity.method_31472();
            return true;
        });

        // Đồng bộ trạng thái súng khởi tạo
        boolean isSuper = isSuperMode(uid);
        updateAllCannonsInInventory(player, MAX_CHARGES, isSuper);
    }

    public static void reset(class_3222 player) {
        // Same as a fresh join: full charges, no reload, mode kept.
        onPlayerJoin(player);
    }

    /**
     * Drops all tracked state for every player, including super mode. Zones and projectiles stop
     * being ticked at once.
     */
    public static void clearServerState() {
        ACTIVE_PROJECTILES.clear();
        ACTIVE_FIRE_ZONES.clear();
        LAST_SHOT_TICK.clear();
        CHARGES.clear();
        RELOAD_TIMERS.clear();
        SUPER_MODE.clear();
    }

    // ---- Logic xử lý ----

    /** Xử lý khi người chơi nhấn chuột trái (Left Click) */
    public static void onLeftClick(class_3222 player) {
        // Only the main hand is checked, so a cannon held in the off hand does not toggle the
        // mode.
        if (!player.method_6047().method_31574(ModItems.MAGMA_CANNON)) return;
        UUID uid = player.method_5667();
        boolean currentSuper = isSuperMode(uid);
        boolean nextSuper = !currentSuper;
        SUPER_MODE.put(uid, nextSuper);

        int currentCharges = getCharges(uid);
        // The charge count is passed through unchanged, so only the model offset moves between + 1
        // and + 2. At 0 charges both modes show + 0.
        updateAllCannonsInInventory(player, currentCharges, nextSuper);

        if (nextSuper) {
            player.method_17356(class_3417.field_14970, class_3419.field_15248, 1.0f, 0.8f);
            player.method_17356(class_3417.field_23116, class_3419.field_15248, 0.8f, 1.2f);
            player.method_7353(class_2561.method_43471("message.weapontu.magma_cannon.mode_super"), true);
        } else {
            player.method_17356(class_3417.field_14962, class_3419.field_15248, 0.8f, 1.0f);
            player.method_7353(class_2561.method_43471("message.weapontu.magma_cannon.mode_normal"), true);
        }
    }

    /** Xử lý khi người chơi nhấn chuột phải (Right Click - Bắn) */
    public static void use(class_3222 player, long now) {
        UUID uid = player.method_5667();
        Long lastShot = LAST_SHOT_TICK.get(uid);
        // The now >= lastShot guard means a stored tick later than now never blocks firing.
        if (lastShot != null && now >= lastShot && (now - lastShot) < SHOT_COOLDOWN_TICKS) return;

        int currentCharges = getCharges(uid);
        if (currentCharges <= 0) {
            // A reload already in progress is not restarted. Repeated clicks on an empty cannon
            // therefore do not push the 480-tick wait back.
            if (!RELOAD_TIMERS.containsKey(uid)) {
                RELOAD_TIMERS.put(uid, FULL_RELOAD_TICKS);
            }
            player.method_7353(class_2561.method_43471("message.weapontu.magma_cannon.reloading"), true);
            player.method_17356(class_3417.field_14701, class_3419.field_15248, 0.7f, 1.0f);
            return;
        }

        boolean superMode = isSuperMode(uid);
        class_3218 world = player.method_51469();
        class_243 look = player.method_5828(1.0F);
        // Spawn point: the position from method_33571, lowered by 0.2 and moved 0.8 blocks along
        // the look vector.
        class_243 startPos = player.method_33571().method_1023(0.0, 0.2, 0.0).method_1019(look.method_1021(0.8));

        // Tìm pháo đang cầm trong tay
        getHeldCannon(player);

        if (superMode) {
            // Bắn Super: dùng hết toàn bộ đạn và bắt đầu nạp lại 24 giây (480 tick)
            LAST_SHOT_TICK.put(uid, now);
            // Charges are set to 0 whatever was left, so a super shot with 1 charge costs the same
            // as one with 4. The full 480-tick reload then starts.
            CHARGES.put(uid, 0);
            RELOAD_TIMERS.put(uid, FULL_RELOAD_TICKS);
            player.method_7357().method_7906(ModItems.MAGMA_CANNON, FULL_RELOAD_TICKS);
            WeaponTuState.setCooldown(uid, WeaponKind.MAGMA_CANNON, now);
            updateAllCannonsInInventory(player, 0, true);

            // Much slower than the normal 1.8 scale. For example, looking straight along x gives
            // (0.82, 0.16, 0). After gravity on the first tick, the y part is 0.115.
            class_243 vel = look.method_1021(0.82).method_1031(0.0, 0.16, 0.0);

            // Tạo thực thể (magma cube vô hình, size 3) đại diện cho viên đạn
            class_1589 cube = new class_1589(class_1299.field_6102, world);
            // Size 3 here versus 1 for the normal shot; the rest of the cube setup is identical.
            // The cube is spawned, but its position is driven entirely by tick through
            // proj.entity.
            cube.method_7161(3, true);
            cube.method_33574(startPos);
            cube.method_5977(true);
            cube.method_5875(true);
            cube.method_5684(true);
            cube.method_5803(true);
            cube.field_5960 = true;
            cube.method_6033(1000f);
            world.method_8649(cube);

            MagmaProjectile proj = new MagmaProjectile(uid, true, startPos, vel, cube);
            // Registered after the spawn, so the next tick starts moving it from startPos.
            ACTIVE_PROJECTILES.put(proj.id, proj);

            // Âm thanh & hiệu ứng khi bắn chế độ Super
            world.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.3f, 0.9f);
            world.method_8396(null, player.method_24515(), class_3417.field_14671, class_3419.field_15248, 1.0f, 0.9f);
            world.method_8396(null, player.method_24515(), class_3417.field_15013, class_3419.field_15248, 1.2f, 0.8f);
            world.method_14199(class_2398.field_11236, startPos.field_1352, startPos.field_1351, startPos.field_1350, 2, 0.2, 0.2, 0.2, 0.0);
            world.method_14199(class_2398.field_17430, startPos.field_1352, startPos.field_1351, startPos.field_1350, 6, 0.3, 0.3, 0.3, 0.05);
            player.method_7353(class_2561.method_43471("message.weapontu.magma_cannon.fired_super"), true);

        } else {
            // BẮN THƯỜNG (giảm charge): chống spam 3 tick (khi giảm xuống 0 thì bắt đầu hồi 24s bằng setCooldown 480)
            LAST_SHOT_TICK.put(uid, now);
            // Example with 4 charges: shots leave 3, 2, 1 and then 0, and the fourth shot starts
            // the 480-tick reload.
            int newCharges = currentCharges - 1;
            CHARGES.put(uid, newCharges);
            if (newCharges == 0) {
                RELOAD_TIMERS.put(uid, FULL_RELOAD_TICKS);
                player.method_7357().method_7906(ModItems.MAGMA_CANNON, FULL_RELOAD_TICKS);
                WeaponTuState.setCooldown(uid, WeaponKind.MAGMA_CANNON, now);
                player.method_7353(class_2561.method_43471("message.weapontu.magma_cannon.reloading"), true);
            } else {
                // With charges left, no timer is kept. Charges therefore refill only from an empty
                // cannon and only all at once.
                RELOAD_TIMERS.remove(uid);
            }
            updateAllCannonsInInventory(player, newCharges, false);

            // Twice as fast as the super shot but with the same 0.16 upward lift. It gets the same
            // per-tick gravity in tick.
            class_243 vel = look.method_1021(1.8).method_1031(0.0, 0.16, 0.0);

            // Tạo thực thể (magma cube vô hình, size 1) đại diện cho viên đạn
            class_1589 cube = new class_1589(class_1299.field_6102, world);
            cube.method_7161(1, true);
            cube.method_33574(startPos);
            cube.method_5977(true);
            cube.method_5875(true);
            cube.method_5684(true);
            cube.method_5803(true);
            cube.field_5960 = true;
            cube.method_6033(1000f);
            world.method_8649(cube);

            MagmaProjectile proj = new MagmaProjectile(uid, false, startPos, vel, cube);
            ACTIVE_PROJECTILES.put(proj.id, proj);

            // Âm thanh bắn thường
            world.method_8396(null, player.method_24515(), class_3417.field_14970, class_3419.field_15248, 1.0f, 1.0f);
            world.method_8396(null, player.method_24515(), class_3417.field_14847, class_3419.field_15248, 1.0f, 1.2f);
        }
    }

    /** Xử lý khi một thực thể bắn (useByEntity) */
    public static void useByEntity(class_1309 shooter, class_1309 target, long now) {
        // Non-player shooters share WeaponTuState's cooldown but use no charges. They always fire
        // a super-type, size-3 projectile. Nothing happens outside a server world.
        if (shooter == null || !(shooter.method_37908() instanceof class_3218 world)) return;
        UUID uid = shooter.method_5667();

        if (WeaponTuState.isOnCooldown(uid, WeaponKind.MAGMA_CANNON, now)) return;
        WeaponTuState.setCooldown(uid, WeaponKind.MAGMA_CANNON, now);
        LAST_SHOT_TICK.put(uid, now);

        // Tính toán hướng bắn trỏ đến mục tiêu (target)
        class_243 targetCenter = target != null ? target.method_5829().method_1005()
                : shooter.method_33571().method_1019(shooter.method_5828(1.0F).method_1021(10.0));

        class_243 startPos = shooter.method_33571().method_1023(0.0, 0.2, 0.0).method_1019(shooter.method_5828(1.0F).method_1021(0.8));
        // The direction is normalized from the spawn point to the target, not from the eyes. No
        // allowance is made for gravity, so distant targets are undershot.
        class_243 look = targetCenter.method_1020(startPos).method_1029();
        class_243 vel = look.method_1021(0.82).method_1031(0.0, 0.16, 0.0);

        class_1589 cube = new class_1589(class_1299.field_6102, world);
        cube.method_7161(3, true);
        cube.method_33574(startPos);
        cube.method_5977(true);
        cube.method_5875(true);
        cube.method_5684(true);
        cube.method_5803(true);
        cube.field_5960 = true;
        cube.method_6033(1000f);
        world.method_8649(cube);

        MagmaProjectile proj = new MagmaProjectile(uid, true, startPos, vel, cube);
        ACTIVE_PROJECTILES.put(proj.id, proj);

        // Âm thanh & hiệu ứng khi thực thể bắn
        world.method_8396(null, shooter.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 1.3f, 0.9f);
        world.method_8396(null, shooter.method_24515(), class_3417.field_14671, class_3419.field_15251, 1.0f, 0.9f);
        world.method_8396(null, shooter.method_24515(), class_3417.field_15013, class_3419.field_15251, 1.2f, 0.8f);
        world.method_14199(class_2398.field_11236, startPos.field_1352, startPos.field_1351, startPos.field_1350, 2, 0.2, 0.2, 0.2, 0.0);
        world.method_14199(class_2398.field_17430, startPos.field_1352, startPos.field_1351, startPos.field_1350, 6, 0.3, 0.3, 0.3, 0.05);
    }

    public static void tickServer(MinecraftServer server) {
        tick(server);
    }

    /**
     * Order per tick: reloads first, then fire zones, then projectiles. A zone created by a
     * projectile this tick is first ticked on the next one.
     */
    public static void tick(MinecraftServer server) {
        long now = server.method_3780();

        // 1. Tick hồi chiêu (Reload charges sau 24s nếu cạn đạn)
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uid = player.method_5667();
            if (RELOAD_TIMERS.containsKey(uid)) {
                int timer = RELOAD_TIMERS.get(uid) - 1;
                // A timer stored as 480 reaches 0 on the 480th call, which refills charges and
                // syncs the stacks.
                if (timer <= 0) {
                    RELOAD_TIMERS.remove(uid);
                    CHARGES.put(uid, MAX_CHARGES);
                    boolean isSuper = isSuperMode(uid);
                    updateAllCannonsInInventory(player, MAX_CHARGES, isSuper);
                    player.method_7353(class_2561.method_43471("message.weapontu.magma_cannon.reloaded"), true);
                    player.method_17356(class_3417.field_23116, class_3419.field_15248, 0.9f, 1.3f);
                    player.method_17356(class_3417.field_14725.comp_349(), class_3419.field_15248, 0.8f, 1.4f);
                } else {
                    RELOAD_TIMERS.put(uid, timer);
                }
            }
        }

        // 2. Tick các vùng lửa Super Magma đang cháy trên mặt đất
        ACTIVE_FIRE_ZONES.removeIf(zone -> {
            zone.tick();
            return zone.remainingTicks <= 0;
        });

        // 3. Tick phóng chiếu viên đạn & gây sát thương
        for (var entry : ACTIVE_PROJECTILES.entrySet()) {
            UUID projId = entry.getKey();
            MagmaProjectile proj = entry.getValue();
            proj.ticks++;

            class_3218 world = null;
            class_1309 owner = null;
            // The world where the owner is found is used only when the projectile has no cube.
            for (class_3218 w : server.method_3738()) {
                class_1297 ent = w.method_14190(proj.ownerId);
                if (ent instanceof class_1309 le) {
                    world = w;
                    owner = le;
                    break;
                }
            }
            // A projectile with a cube always keeps flying in its cube's world.
            if (proj.entity != null) {
                world = (class_3218) proj.entity.method_37908();
            }
            // With neither an owner nor an entity to locate it, the projectile cannot be simulated
            // and is dropped.
            if (world == null) {
                if (proj.entity != null) proj.entity.method_31472();
                ACTIVE_PROJECTILES.remove(projId);
                continue;
            }

            // Cập nhật vị trí (áp dụng trọng lực)
            double gravity = 0.045;
            // Gravity is applied before the move, so the first step already bends downward.
            proj.velocity = proj.velocity.method_1031(0.0, -gravity, 0.0);
            class_243 newPos = proj.pos.method_1019(proj.velocity);

            // Spawn các hạt (hiệu ứng bay) liên tục
            if (proj.isSuper) {
                world.method_14199(class_2398.field_11239, newPos.field_1352, newPos.field_1351, newPos.field_1350, 3, 0.4, 0.4, 0.4, 0.05);
                world.method_14199(class_2398.field_11240, newPos.field_1352, newPos.field_1351, newPos.field_1350, 12, 0.6, 0.6, 0.6, 0.06);
                world.method_14199(class_2398.field_27783, newPos.field_1352, newPos.field_1351, newPos.field_1350, 8, 0.3, 0.3, 0.3, 0.03);
                world.method_14199(class_2398.field_17430, newPos.field_1352, newPos.field_1351, newPos.field_1350, 3, 0.3, 0.3, 0.3, 0.02);
            } else {
                world.method_14199(class_2398.field_11240, newPos.field_1352, newPos.field_1351, newPos.field_1350, 4, 0.15, 0.15, 0.15, 0.02);
                world.method_14199(class_2398.field_11251, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.1, 0.1, 0.1, 0.01);
            }

            // Kiểm tra va chạm thực thể (PVP/PVE)
            double hitRadius = proj.isSuper ? 2.5 : 1.2;
            class_238 hitBox = new class_238(
                    newPos.field_1352 - hitRadius, newPos.field_1351 - hitRadius, newPos.field_1350 - hitRadius,
                    newPos.field_1352 + hitRadius, newPos.field_1351 + hitRadius, newPos.field_1350 + hitRadius
            );
            class_1309 fOwner = owner;
            class_1589 fCube = proj.entity;
            // The filter excludes the owner, the projectile's own cube, dead entities, and, when
            // the owner is known, anything passing method_5722(owner).
            List<class_1309> enemies = world.method_8390(class_1309.class, hitBox, e ->
                    e != fOwner && e != fCube && e.method_5805() && (fOwner == null || !e.method_5722(fOwner)));

            for (class_1309 enemy : enemies) {
                // add returns false for a UUID already hit in this segment. This stops a slow
                // projectile from damaging the same target on every tick it overlaps.
                if (proj.hitThisBounce.add(enemy.method_5667())) {
                    // Nguồn sát thương phép và vật lý theo người bắn
                    class_1282 magicSrc = owner instanceof class_3222 sp
                            ? world.method_48963().method_48815(sp, sp)
                            : owner != null ? world.method_48963().method_48815(owner, owner) : world.method_48963().method_48831();

                    class_1282 atkSrc = owner instanceof class_1657 pe
                            ? world.method_48963().method_48802(pe)
                            : owner != null ? world.method_48963().method_48812(owner) : world.method_48963().method_48830();

                    if (proj.isSuper) {
                        // Super Magma gây rất mạnh (6.5 sát thương vật lý + 6 magic + cháy 5 giây)
                        WeaponTuState.damageWithNotify(enemy, magicSrc, 6.0f, owner);
                        // Zeroed between the two damage calls so the physical hit lands on the
                        // same tick as the magic one.
                        enemy.field_6008 = 0;
                        WeaponTuState.damageWithNotify(enemy, atkSrc, 6.5f, owner);
                        enemy.method_5639(5.0f);
                        world.method_8396(null, enemy.method_24515(), class_3417.field_14623, class_3419.field_15248, 1.0f, 0.9f);

                        // Đẩy nhẹ
                        class_243 push = proj.velocity.method_1029().method_1021(1.15).method_1031(0.0, 0.35, 0.0);
                        enemy.method_18799(push);
                        enemy.field_6037 = true;
                    } else {
                        // Đòn thường (Normal: 2.0 magic + 5 vật lý, cháy 2 giây)
                        WeaponTuState.damageWithNotify(enemy, magicSrc, 2.0f, owner);
                        enemy.field_6008 = 0;
                        WeaponTuState.damageWithNotify(enemy, atkSrc, 5.0f, owner);
                        enemy.method_5639(2.0f);
                        world.method_8396(null, enemy.method_24515(), class_3417.field_14623, class_3419.field_15248, 0.8f, 1.1f);

                        // Đẩy nhẹ
                        class_243 push = proj.velocity.method_1029().method_1021(0.65).method_1031(0.0, 0.22, 0.0);
                        enemy.method_18799(push);
                        enemy.field_6037 = true;
                    }
                }
            }

            // Kiểm tra va chạm Block (Raycast)
            class_3965 hitResult = world.method_17742(new class_3959(
                    proj.pos, newPos,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    proj.entity != null ? proj.entity : owner
            ));

            boolean hitBlock = hitResult.method_17783() == class_239.class_240.field_1332;
            // Without a raycast hit, the candidate block is the one 0.2 below the new position.
            class_2338 bpos = hitBlock ? hitResult.method_17777() : class_2338.method_49637(newPos.field_1352, newPos.field_1351 - 0.2, newPos.field_1350);

            if (!hitBlock) {
                class_2680 bstate = world.method_8320(bpos);
                // Counts a solid block right under the projectile as ground even when the ray
                // missed it. This catches a projectile resting on or skimming the surface.
                if (!bstate.method_26215() && !bstate.method_26220(world, bpos).method_1110()) {
                    hitBlock = true;
                }
            }

            // Xử lý va chạm viên đạn bên thường vs Super khác biệt hoàn toàn
            if (proj.isSuper) {
                if (hitBlock) {
                    // On the first contact, the horizontal speed is kept at 0.55 and the upward
                    // speed is set to a fixed 0.32. For example, (0.82, -0.5, 0) becomes about
                    // (0.451, 0.32, 0), which rises for roughly 7 ticks before falling.
                    if (proj.bounces == 0) {
                        // LẦN NẢY ĐẦU TIÊN: Bùm to biến đất thành biển lửa và tiếp tục nảy thêm 1 nhịp nữa
                        createSuperMagmaImpact(world, bpos, owner);
                        proj.bounces = 1;
                        // Clearing here lets targets hit before the impact be hit again on the way
                        // back down.
                        proj.hitThisBounce.clear();

                        // nảy lần hai bật lên trời
                        proj.velocity = new class_243(proj.velocity.field_1352 * 0.55, 0.32, proj.velocity.field_1350 * 0.55);
                        // Lifted to 1.2 above the hit block so that the ground check 0.2 below
                        // does not register the same surface on the next tick.
                        newPos = new class_243(newPos.field_1352, bpos.method_10264() + 1.2, newPos.field_1350);

                        world.method_8396(null, bpos, class_3417.field_14847, class_3419.field_15248, 1.2f, 0.8f);
                        world.method_8396(null, bpos, class_3417.field_14576, class_3419.field_15248, 1.0f, 1.1f);
                    } else {
                        // Chạm đất lần 2: nổ kết thúc và xóa viên đạn
                        world.method_8396(null, bpos, class_3417.field_15102, class_3419.field_15248, 1.2f, 1.0f);
                        world.method_8396(null, bpos, class_3417.field_14662, class_3419.field_15248, 1.0f, 0.8f);

                        world.method_14199(class_2398.field_11239, newPos.field_1352, newPos.field_1351 + 0.5, newPos.field_1350, 35, 0.6, 0.3, 0.6, 0.12);
                        world.method_14199(class_2398.field_11240, newPos.field_1352, newPos.field_1351 + 0.5, newPos.field_1350, 50, 0.8, 0.4, 0.8, 0.08);
                        world.method_14199(class_2398.field_27783, newPos.field_1352, newPos.field_1351 + 0.5, newPos.field_1350, 30, 0.5, 0.3, 0.5, 0.05);
                        world.method_14199(class_2398.field_17430, newPos.field_1352, newPos.field_1351 + 0.5, newPos.field_1350, 15, 0.4, 0.3, 0.4, 0.03);

                        if (proj.entity != null) {
                            proj.entity.method_31472();
                        }
                        ACTIVE_PROJECTILES.remove(projId);
                        continue;
                    }
                } else if (proj.ticks > 80) {
                    // Bay quá 80 tick: biến mất
                    if (proj.entity != null) proj.entity.method_31472();
                    ACTIVE_PROJECTILES.remove(projId);
                    continue;
                }
            } else {
                // === VIÊN ĐẠN MAGMA THƯỜNG (NORMAL) ===
                if (hitBlock) {
                    // Every contact counts as a bounce. The hit set is cleared even when this
                    // contact ends the projectile.
                    proj.bounces++;
                    proj.hitThisBounce.clear();
                    if (proj.bounces >= 5 || proj.ticks > 120) {
                        // Bùm thường
                        world.method_14199(class_2398.field_11239, newPos.field_1352, newPos.field_1351, newPos.field_1350, 8, 0.3, 0.2, 0.3, 0.05);
                        world.method_14199(class_2398.field_11251, newPos.field_1352, newPos.field_1351, newPos.field_1350, 10, 0.3, 0.2, 0.3, 0.04);
                        world.method_8396(null, bpos, class_3417.field_15102, class_3419.field_15248, 0.8f, 1.2f);
                        if (proj.entity != null) proj.entity.method_31472();
                        ACTIVE_PROJECTILES.remove(projId);
                        continue;
                    } else {
                        // Each rebound keeps 75% of the vertical speed and 85% of the horizontal
                        // speed. For example, vy = -0.6 gives 0.45, while vy = -0.2 would give
                        // 0.15, which is raised to 0.35. The floor keeps each rebound clear of the
                        // ground, so bounces keep counting toward 5.
                        double newY = Math.abs(proj.velocity.field_1351) * 0.75;
                        if (newY < 0.25) newY = 0.35;
                        proj.velocity = new class_243(proj.velocity.field_1352 * 0.85, newY, proj.velocity.field_1350 * 0.85);
                        // Placed one block above the hit block so the next tick starts clear of
                        // that surface.
                        newPos = new class_243(newPos.field_1352, bpos.method_10264() + 1.0, newPos.field_1350);

                        world.method_8396(null, bpos, class_3417.field_14847, class_3419.field_15248, 1.0f, 1.2f);
                        world.method_8396(null, bpos, class_3417.field_14576, class_3419.field_15248, 0.8f, 1.4f);
                        world.method_14199(class_2398.field_11239, newPos.field_1352, newPos.field_1351, newPos.field_1350, 5, 0.2, 0.1, 0.2, 0.03);
                        world.method_14199(class_2398.field_11240, newPos.field_1352, newPos.field_1351, newPos.field_1350, 8, 0.3, 0.1, 0.3, 0.04);
                    }
                } else {
                    if (proj.ticks > 120) {
                        if (proj.entity != null) proj.entity.method_31472();
                        ACTIVE_PROJECTILES.remove(projId);
                        continue;
                    }
                }
            }

            // Cập nhật tọa độ và hướng xoay của thực thể theo vận tốc
            proj.pos = newPos;
            if (proj.entity != null) {
                proj.entity.method_33574(newPos);
                // The heading comes from the horizontal velocity. For example, (0, y, 1) gives 0
                // degrees and (1, y, 0) gives -90 degrees. The same value is passed to all three
                // rotation setters.
                float yaw = (float) (Math.atan2(-proj.velocity.field_1352, proj.velocity.field_1350) * 180.0 / Math.PI);
                proj.entity.method_36456(yaw);
                proj.entity.method_5847(yaw);
                proj.entity.method_5636(yaw);
            }
        }
    }

    /**
     * Tạo pha nổ lớn biến mặt đất quanh điểm chạm thành khối Nether và tạo vùng lửa (Fire Zone) trong 5 giây.
     */
    private static void createSuperMagmaImpact(class_3218 world, class_2338 impactPos, class_1309 owner) {
        // Hiệu ứng vụ nổ chính
        world.method_8396(null, impactPos, class_3417.field_19198, class_3419.field_15248, 1.4f, 0.8f);
        world.method_8396(null, impactPos, class_3417.field_15102, class_3419.field_15248, 1.2f, 1.1f);
        world.method_8396(null, impactPos, class_3417.field_14576, class_3419.field_15248, 1.5f, 0.8f);

        // Hạt vụ nổ
        world.method_14199(class_2398.field_11239, impactPos.method_10263() + 0.5, impactPos.method_10264() + 0.5, impactPos.method_10260() + 0.5, 60, 1.2, 0.4, 1.2, 0.15);
        world.method_14199(class_2398.field_11240, impactPos.method_10263() + 0.5, impactPos.method_10264() + 0.5, impactPos.method_10260() + 0.5, 80, 1.5, 0.5, 1.5, 0.1);
        world.method_14199(class_2398.field_27783, impactPos.method_10263() + 0.5, impactPos.method_10264() + 0.5, impactPos.method_10260() + 0.5, 50, 1.0, 0.4, 1.0, 0.08);
        world.method_14199(class_2398.field_17430, impactPos.method_10263() + 0.5, impactPos.method_10264() + 0.5, impactPos.method_10260() + 0.5, 20, 0.8, 0.3, 0.8, 0.04);

        Set<class_2338> affectedBlocks = new HashSet<>();

        // Quét một vùng vuông kích thước ngẫu nhiên quanh điểm chạm, tìm mặt đất ở mỗi cột
        int size = world.field_9229.method_39332(6, 8);
        int minOffset = -size / 2;
        int maxOffset = minOffset + size - 1;

        for (int dx = minOffset; dx <= maxOffset; dx++) {
            for (int dz = minOffset; dz <= maxOffset; dz++) {
                class_2338 targetPos = null;
                // Scans each column from 3 above to 4 below the impact and takes the first
                // qualifying block from the top. A raised block within 3 above therefore wins over
                // the ground beneath it.
                for (int dy = 3; dy >= -4; dy--) {
                    class_2338 p = impactPos.method_10069(dx, dy, dz);
                    // Positions for which isInsideTemple returns true are skipped and never
                    // converted.
                    if (BuddhistTempleHandler.isInsideTemple(world, p)) continue;
                    class_2680 st = world.method_8320(p);
                    // Air, blocks failing method_26225, and blocks where method_31709 is true are
                    // passed over. The scan moves on to the next lower block.
                    if (st.method_26215() || !st.method_26225() || st.method_31709()) continue;
                    // Blocks with a negative method_26214 value are never chosen, so those columns
                    // stay unconverted.
                    if (st.method_26214(world, p) >= 0.0f) {
                        targetPos = p;
                        break;
                    }
                }
                if (targetPos != null) {
                    affectedBlocks.add(targetPos);
                    // Biến mặt đất thành bảng màu Nether
                    class_2248 pick = NETHER_PALETTE[world.field_9229.method_43048(NETHER_PALETTE.length)];
                    world.method_8652(targetPos, pick.method_9564(), 3);
                }
            }
        }

        // Đăng ký vùng lửa Super Magma
        UUID ownerId = owner != null ? owner.method_5667() : UUID.randomUUID();
        ACTIVE_FIRE_ZONES.add(new ActiveSuperFireZone(world, impactPos, ownerId, affectedBlocks));
    }

    // ---- Helpers ----
    private static class_1799 getHeldCannon(class_3222 player) {
        if (player.method_6047().method_31574(ModItems.MAGMA_CANNON)) {
            return player.method_6047();
        }
        if (player.method_6079().method_31574(ModItems.MAGMA_CANNON)) {
            return player.method_6079();
        }
        return null;
    }

    /**
     * Reads the custom data, with an empty default when absent, writes WeaponCharges into a new
     * compound, and stores it back. Any exception is swallowed, so a failure leaves the stack as
     * it was.
     */
    public static void setStackCharges(class_1799 stack, int charges) {
        if (stack == null || stack.method_7960()) return;
        try {
            class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            class_2487 nbt = customData.method_57463().method_10553();
            nbt.method_10569("WeaponCharges", charges);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Exception ignored) {}
    }

    /**
     * Reads the stack's custom model data component, where SkinManager puts a skin, and reduces
     * it to a tier base. Missing or below 3 gives 0; anything from 3 up gives 3. For example, 2
     * gives 0, while 4 and 7 both give 3. Any exception also gives 0.
     */
    private static int getBaseSkinCmd(class_1799 stack) {
        try {
            class_9280 component = stack.method_57824(class_9334.field_49637);
            if (component == null) return 0;
            int cmd = component.comp_2382();
            if (cmd < 3) return 0;
            return 3;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sets the custom model data component that the item models read. The value written here is
     * exactly what getBaseSkinCmd reads back on the next update.
     */
    private static void setCustomModelData(class_1799 stack, int cmd) {
        if (stack == null || stack.method_7960()) return;
        try {
            stack.method_57379(class_9334.field_49637, new class_9280(cmd));
        } catch (Exception ignored) {}
    }
}

/*
 * Runs two abilities of one weapon on the server: a timed breath spray, and guard crystals that
 * cost charges to summon. sprayBreath and summonCrystal start these effects. tick must run every
 * server tick to advance BREATH_TICKS and each owner's crystal list. tickServer must also run so
 * that charges refill from the deadlines in WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE. Charge
 * counts and deadlines live in WeaponTuState maps keyed by UUID, and
 * updateAllDragonflameInInventory copies the count into a WeaponCharges value on matching stacks.
 * onPlayerJoin, reset, clearPlayer and clearServerState each wipe part of this shared state.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1511;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Logic xử lý cho DragonflameItem:
 * - Catalyst: phun breath 70 tick, range 8 block.
 * - Crystal: summon Crystal Guard (End Crystal), tiêu hao charge, mỗi charge hồi sau 400 tick.
 *
 * Khi đã có 4 phó bản và summon lần nữa → phó bản cũ nhất bị XÓA ngay lập tức.
 */
public final class DragonflameHandler {

    // ── State ─────────────────────────────────────────────────────────────────

    public static final Map<UUID, List<ActiveCrystal>> PLAYER_CRYSTALS = new ConcurrentHashMap<>();
    /**
     * Remaining spray ticks for each caster. If a key is present, a spray is running: sprayBreath
     * will not start another, and tick fires the raycast for that caster.
     */
    public static final Map<UUID, Integer> BREATH_TICKS = new ConcurrentHashMap<>();

    // ── Constants ─────────────────────────────────────────────────────────────
    public static final int MAX_CHARGES = 4;
    /**
     * Ticks between single-charge refills. At 20 ticks per second one charge returns every 20
     * seconds, so going from 0 back to MAX_CHARGES takes 1600 ticks.
     */
    public static final int RECHARGE_TICKS = 400;

    // ── Inner class ───────────────────────────────────────────────────────────

    public static class ActiveCrystal {
        /**
         * Entry in a PLAYER_CRYSTALS list. summonCrystal always appends new entries at the end, so
         * each list stays ordered oldest first, and the four-crystal cap depends on that order.
         */
        public final class_1511 entity;
        public int ticksLeft;   // đếm ngược về 0 → remove
        public int healCooldown; // đếm ngược chu kỳ cộng Absorption

        public ActiveCrystal(class_1511 entity) {
            this.entity = entity;
            // Gives 400 ticks of life. tick removes the crystal once this reaches zero, or sooner
            // if onCrystalAttacked sets it to zero.
            this.ticksLeft = 400;
            // Because this starts at 0, the first tick takes it to -1 and grants absorption at
            // once. After each pulse it is reset to 120.
            this.healCooldown = 0;
        }
    }

    private DragonflameHandler() {}

    // ── Charge / Cooldown management ──────────────────────────────────────────

    public static int getCharges(UUID uid) {
        // A player with no stored count counts as fully charged, so a first use and the state
        // after clearPlayer both start at MAX_CHARGES.
        return WeaponTuState.DRAGON_CRYSTAL_CHARGES.getOrDefault(uid, MAX_CHARGES);
    }

    /**
     * Writes the count only. Callers that want the stacks to match must also call
     * updateAllDragonflameInInventory.
     */
    public static void setCharges(UUID uid, int charges) {
        WeaponTuState.DRAGON_CRYSTAL_CHARGES.put(uid, charges);
    }

    /**
     * Scans every inventory slot for DRAGONBREATH stacks and stores charges under the
     * WeaponCharges key of their custom data. A missing key reads as -1, so a stack that never
     * held the value is always written.
     */
    public static void updateAllDragonflameInInventory(class_3222 player, int charges) {
        if (player == null) return;
        
        boolean changed = false;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack != null && stack.method_31574(ModItems.DRAGONBREATH)) {
                try {
                    class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
                    int currentInNbt = -1;
                    if (customData.method_57463().method_10545("WeaponCharges")) {
                        currentInNbt = customData.method_57463().method_10550("WeaponCharges");
                    }
                    
                    // Only stacks whose stored value differs are rewritten, so repeated calls with
                    // the same count change nothing.
                    if (currentInNbt != charges) {
                        // The custom data is rebuilt from a compound taken from the existing data
                        // and set back on the stack as a new component; it is not edited in place.
                        class_2487 nbt = customData.method_57463().method_10553();
                        nbt.method_10569("WeaponCharges", charges);
                        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
                        changed = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        
        // The follow-up call on the player happens once per scan, and only when at least one stack
        // was rewritten.
        if (changed) {
            player.field_7498.method_7623();
        }
    }

    /**
     * Starts a joining player with no running spray, full charges and no recharge deadline, then
     * syncs the stacks to MAX_CHARGES. Tracked crystals and ability cooldowns are left untouched.
     */
    public static void onPlayerJoin(class_3222 player) {
        if (player == null) return;
        UUID uid = player.method_5667();
        BREATH_TICKS.remove(uid);
        WeaponTuState.DRAGON_CRYSTAL_CHARGES.put(uid, MAX_CHARGES);
        WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.remove(uid);
        updateAllDragonflameInInventory(player, MAX_CHARGES);
    }

    /**
     * Does the same as onPlayerJoin. It also removes both Dragonflame entries from the player's
     * cooldown map and sets the DRAGONBREATH item cooldown to zero.
     */
    public static void reset(class_3222 player) {
        if (player == null) return;
        UUID uid = player.method_5667();
        BREATH_TICKS.remove(uid);
        WeaponTuState.DRAGON_CRYSTAL_CHARGES.put(uid, MAX_CHARGES);
        WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.remove(uid);
        
        // Reset cooldown của Dragonflame
        Map<WeaponKind, Long> cdMap = WeaponTuState.COOLDOWNS.get(uid);
        if (cdMap != null) {
            cdMap.remove(WeaponKind.DRAGON_BREATH);
            cdMap.remove(WeaponKind.DRAGON_CRYSTAL);
        }
        
        player.method_7357().method_7906(ModItems.DRAGONBREATH, 0);
        updateAllDragonflameInInventory(player, MAX_CHARGES);
    }

    /**
     * Drops every player's spray, crystal-tracking, charge and deadline entries in one step.
     * Afterwards getCharges returns MAX_CHARGES for everyone.
     */
    public static void clearServerState() {
        BREATH_TICKS.clear();
        for (List<ActiveCrystal> list : PLAYER_CRYSTALS.values()) {
            for (ActiveCrystal ac : list) ac.entity.method_31472();
        }
        PLAYER_CRYSTALS.clear();
        WeaponTuState.DRAGON_CRYSTAL_CHARGES.clear();
        WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.clear();
    }

    /**
     * Tick charge recharge + nạp lại.
     */
    public static void tickServer(MinecraftServer server) {
        // Compares each stored deadline with the server tick counter and adds at most one charge
        // per owner per call.
        long now = server.method_3780();
        for (Map.Entry<UUID, Long> entry : WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.entrySet()) {
            UUID uid = entry.getKey();
            long rechargeTick = entry.getValue();

            // A deadline more than 600 ticks ahead is never kept. It is pulled back to a full
            // RECHARGE_TICKS wait from now, so a far-future value cannot stall recharging.
            if (rechargeTick > now + 600) {
                WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.put(uid, now + RECHARGE_TICKS);
                continue;
            }

            // Example: a charge spent at tick 1000 sets the deadline to 1400. At tick 1400 the
            // count rises from 3 to 4, and the deadline is removed because the cap is reached.
            if (now >= rechargeTick) {
                int charges = getCharges(uid);
                if (charges < MAX_CHARGES) {
                    charges++;
                    WeaponTuState.DRAGON_CRYSTAL_CHARGES.put(uid, charges);
                    // The owner may be offline. The count still rises; only the action-bar message
                    // and the stack sync are skipped.
                    class_3222 player = server.method_3760().method_14602(uid);
                    if (player != null) {
                        player.method_7353(class_2561.method_43469(
                            "message.weapontu.dragonflame.charged", charges, MAX_CHARGES), true);
                        updateAllDragonflameInInventory(player, charges);
                    }
                    // While the count is still below the cap, the next deadline is set from now,
                    // so starting from 0 the four refills arrive 400 ticks apart.
                    if (charges < MAX_CHARGES) {
                        WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.put(uid, now + RECHARGE_TICKS);
                    } else {
                        WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.remove(uid);
                    }
                } else {
                    // A deadline left behind while charges are already full is simply dropped.
                    WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.remove(uid);
                }
            }
        }
    }

    // ── CATALYST: phun lửa hồn (BREATH_TICKS per player) ─────────────────────

    public static void sprayBreath(class_1309 player, long now, UUID uid) {
        // Kiểm tra cooldown của Catalyst
        if (WeaponTuState.isOnCooldown(uid, WeaponKind.DRAGON_BREATH, now)) {
            if (player instanceof class_3222 sp) {
                // (remaining + 19) / 20 converts ticks to whole seconds, rounding up: 21 ticks
                // left shows 2, and 20 shows 1.
                long remaining = WeaponTuState.getRemainingCooldown(uid, WeaponKind.DRAGON_BREATH, now);
                sp.method_7353(class_2561.method_43469(
                    "message.weapontu.dragonflame.cooldown", (remaining + 19) / 20), true);
            }
            return;
        }

        // A running spray is not restarted or extended. The cooldown check above runs first, so a
        // caster on cooldown gets the cooldown message instead.
        if (BREATH_TICKS.containsKey(uid)) return;

        // tick decrements before it acts and stops at zero, so a start value of 70 gives 69 spray
        // ticks.
        BREATH_TICKS.put(uid, 70); // 70 tick phun lửa hồn
        // The cooldown is recorded when the spray starts, not when it ends.
        WeaponTuState.setCooldown(uid, WeaponKind.DRAGON_BREATH, now);

        player.method_37908().method_8396(null, player.method_24515(),
                class_3417.field_14934, class_3419.field_15248, 1.0F, 1.2F);

        if (player instanceof class_3222 sp) {
            sp.method_7353(class_2561.method_43471("message.weapontu.dragonflamehandler.40"), true);
        }
    }

    // ── CRYSTAL: summon End Crystal guard (PLAYER_CRYSTALS per player) ────────

    /**
     * Summon 1 Crystal bảo vệ trước mặt người chơi.
     */
    public static void summonCrystal(class_1309 player, long now, UUID uid) {
        // Runs only in a server world; anywhere else nothing is spent or spawned.
        if (!(player.method_37908() instanceof class_3218 world)) return;

        int charges = getCharges(uid);
        // With no charges and a recharge deadline running, the player is simply out, so the call
        // is refused. With no deadline, tickServer would never refill the zero count, so it is
        // reset to MAX_CHARGES here before one is spent.
        if (charges <= 0) {
            // Kiểm tra coi có đang hồi không
            if (WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.containsKey(uid)) {
                world.method_8396(null, player.method_24515(),
                        class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0F, 0.6F);
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43471("message.weapontu.dragonflame.no_charges"), true);
                }
                return;
            }
            // Không đang hồi nhưng charges <= 0 → nạp đầy lại
            charges = MAX_CHARGES;
            WeaponTuState.DRAGON_CRYSTAL_CHARGES.put(uid, charges);
            if (player instanceof class_3222 sp) {
                updateAllDragonflameInInventory(sp, charges);
            }
        }

        // Example: 4 charges become 3, and since no deadline exists yet, tickServer adds one back
        // 400 ticks later. An existing deadline is kept, so spending several charges quickly does
        // not push back the next refill.
        charges--;
        WeaponTuState.DRAGON_CRYSTAL_CHARGES.put(uid, charges);
        // Nếu chưa có đồng hồ hồi thì bắt đầu
        if (!WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.containsKey(uid)) {
            WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.put(uid, now + RECHARGE_TICKS);
        }
        if (player instanceof class_3222 sp) {
            updateAllDragonflameInInventory(sp, charges);
        }

        // ── Giới hạn tối đa 4 phó bản ────────────────────────────────────
        List<ActiveCrystal> list = PLAYER_CRYSTALS.computeIfAbsent(uid, k -> new ArrayList<>());
        // Entries whose crystal died or expired but that tick has not yet removed are dropped
        // first, so they do not count toward the cap.
        list.removeIf(c -> !c.entity.method_5805() || c.ticksLeft <= 0); // scrub dead ones

        // Nếu đã có 4 → xóa phó bản CŨ NHẤT
        if (list.size() >= 4) {
            // New crystals are appended, so index 0 is the oldest. It is removed from both the
            // list and the world, which keeps at most four live crystals per owner.
            ActiveCrystal oldest = list.remove(0); // index 0 = cũ nhất
            oldest.entity.method_31472();
        }

        // Spawn trước mắt người chơi
        class_243 look = player.method_5828(1.0F);
        // The spawn point is 2 blocks from the eye along the look vector. The crystal itself is
        // placed half a block lower, while the particles use the point as computed.
        class_243 spawnPos = player.method_33571()
                .method_1019(look.method_1021(2.0)); // 2 block phía trước mặt

        class_1511 crystal = new class_1511(class_1299.field_6110, world);
        crystal.method_6839(false);
        crystal.method_5808(spawnPos.field_1352, spawnPos.field_1351 - 0.5, spawnPos.field_1350, 0.0F, 0.0F);
        world.method_8649(crystal);

        // Tracking begins only after the entity has been added to the world, and the entry goes
        // last so the list keeps its age order.
        list.add(new ActiveCrystal(crystal));

        // Hiệu ứng spawn
        world.method_14199(class_2398.field_11207,
                spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 40, 0.4, 0.4, 0.4, 0.1);
        world.method_8396(null, player.method_24515(),
                class_3417.field_26980,
                class_3419.field_15248, 1.0F, 1.2F);

        if (player instanceof class_3222 sp) {
            // The count shown is what remains after this summon.
            sp.method_7353(class_2561.method_43469("message.weapontu.dragonflame.summon", charges), true);
        }
    }

    // ── Tick server: xử lý phun lửa hồn + tự hủy crystal ─────────────────────

    /** Helper to get living entity from UUID (for players or mobs). */
    private static class_1309 getLivingEntity(MinecraftServer server, UUID uuid) {
        // Looks up online players first, then searches every world by UUID, so casters that are
        // not players also work. Returns null if the entity is not loaded anywhere.
        class_3222 player = server.method_3760().method_14602(uuid);
        if (player != null) return player;
        
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e instanceof class_1309 living) return living;
        }
        return null;
    }

    /**
     * Tick phun lửa hồn và crystal phó bản.
     */
    public static void tick(MinecraftServer server) {
        // ── 1. Phun lửa hồn mỗi tick ─────────────────────────────────────────
        for (Map.Entry<UUID, Integer> entry : BREATH_TICKS.entrySet()) {
            // This loop reads and updates BREATH_TICKS at the same time. Removing or putting
            // entries in a ConcurrentHashMap while iterating its entry set does not throw.
            UUID uid = entry.getKey();
            // The count is decremented before the check, so an entry holding 1 ends the spray this
            // tick without firing.
            int remaining = entry.getValue() - 1;
            class_1309 player = getLivingEntity(server, uid);
            // A missing caster and a used-up count both go to the else branch, which drops the
            // entry and removes the effect the spray applies to the caster.
            if (player != null && remaining > 0) {
                // Hủy phun nếu cầm vật phẩm khác (Disarm effect)
                if (!player.method_6047().method_31574(ModItems.DRAGONFLAME_CATALYST)) {
                    BREATH_TICKS.remove(uid);
                    player.method_6016(class_1294.field_5909);
                    if (player instanceof class_3222 sp) {
                        sp.method_7353(class_2561.method_43471("message.weapontu.dragonflamehandler.42"), true);
                    }
                    continue;
                }
                
                // Each spray tick reapplies a 10-tick effect at amplifier 1 to the caster, so it
                // lasts only while the spray keeps refreshing it. It is removed explicitly when
                // the spray stops.
                player.method_6092(new class_1293(
                        class_1294.field_5909, 10, 1, false, false, false));
                BREATH_TICKS.put(uid, remaining);
                // Damage, knockback and particles all come from one raycast per tick along the
                // caster's current look direction.
                doBreathSprayRaycast(player);
            } else {
                BREATH_TICKS.remove(uid);
                if (player != null) {
                    player.method_6016(class_1294.field_5909);
                    if (player instanceof class_3222 sp) {
                        sp.method_7353(class_2561.method_43471("message.weapontu.dragonflamehandler.41"), true);
                    }
                }
            }
        }

        // ── 2. Tick PLAYER_CRYSTALS cho mỗi player ────────────────────────────
        for (Map.Entry<UUID, List<ActiveCrystal>> entry : PLAYER_CRYSTALS.entrySet()) {
            UUID ownerId = entry.getKey();
            List<ActiveCrystal> list = entry.getValue();

            server.method_3760().method_14602(ownerId);
            
            // Xóa crystal đã chết hoặc hết giờ
            list.removeIf(ac -> {
                if (!ac.entity.method_5805() || ac.ticksLeft <= 0) {
                    ac.entity.method_31472();
                    return true;
                }
                return false;
            });

            for (ActiveCrystal ac : list) {
                // A crystal created with 400 ticks is removed on the tick after this counter
                // reaches zero.
                ac.ticksLeft--;
                ac.healCooldown--;

                // The world comes from the crystal, not the owner, so the owner is only searched
                // for in the crystal's own dimension.
                class_3218 world = (class_3218) ac.entity.method_37908();

                // Hiệu ứng particle crystal
                class_243 crystalPos = ac.entity.method_19538().method_1031(0, 0.8, 0);
                world.method_14199(class_2398.field_11207,
                        crystalPos.field_1352, crystalPos.field_1351, crystalPos.field_1350, 2, 0.2, 0.2, 0.2, 0.02);

                // ── Absorption cho chủ sở hữu ─────────────────────────────
                List<class_1309> targets = new ArrayList<>();
                
                // Tìm chủ sở hữu trong phạm vi 20 block quanh crystal
                class_238 healRange = ac.entity.method_5829().method_1014(20.0);
                // Every living entity in the crystal's box grown by 20 blocks is checked, and only
                // the one whose UUID matches the owner is kept. Other players near the crystal get
                // nothing.
                for (class_1309 pet : world.method_8390(class_1309.class, healRange, e -> true)) {
                    if (pet.method_5667().equals(ownerId)) targets.add(pet);
                }

                for (class_1309 target : targets) {
                    // Particle hồi sinh
                    world.method_14199(class_2398.field_11211,
                        target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 1, 0.3, 0.3, 0.3, 0);

                    // Cơ chế Absorption: Mỗi 6s cộng thêm 4 HP, tối đa 16 HP
                    // healCooldown giảm 1 mỗi tick. 120 tick = 6s.
                    if (ac.healCooldown <= 0) {
                        // Example: 14 absorption becomes 16, 8 becomes 12, and 16 stays 16. The
                        // amount is set after the effect is applied, so the capped value is
                        // written last. Each crystal pulses on its own timer, so several crystals
                        // near the owner reach the cap of 16 sooner.
                        float currentAbs = target.method_6067();
                        float newAbs = Math.min(16.0f, currentAbs + 4.0f); // Mỗi cycle tối đa cộng thêm 4 HP
                        // Duration 1200 tick = 60s, amplifier 3 (Absorption IV)
                        target.method_6092(new class_1293(
                                class_1294.field_5898, 1200, 3, false, true));
                        target.method_6073(newAbs);
                        
                        world.method_14199(class_2398.field_11201,
                                target.method_23317(), target.method_23318() + 1.5, target.method_23321(), 2, 0.3, 0.3, 0.3, 0);
                    }
                }

                // The reset runs after all targets, whether or not the owner was in range, so a
                // pulse missed while the owner was away is not saved for later.
                if (ac.healCooldown <= 0) {
                    ac.healCooldown = 120; // Reset mỗi 6 giây
                }
            }
        }
    }

    /**
     * Phun lửa hồn: Tia phun ngắn 8 blocks, đè ngang cơ thể ~70 tick.
     */
    private static void doBreathSprayRaycast(class_1309 player) {
        class_3218 world = (class_3218) player.method_37908();
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0f);
        double range = 8.0;

        // 1. Raycast block
        class_3959 context = new class_3959(
                eye, eye.method_1019(look.method_1021(range)),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player);
        // The block raycast only decides how far the beam reaches; entities are found separately
        // below.
        class_3965 hit = world.method_17742(context);
        
        double actualDistance = range;
        // When the ray hits a block, the beam stops there: a wall 5 blocks ahead gives
        // actualDistance 5 instead of 8.
        if (hit.method_17783() != class_239.class_240.field_1333) {
            actualDistance = eye.method_1022(hit.method_17784());
        }

        // 2. Lọc mục tiêu trong một hình trụ (thickness 2.9) dọc theo tia
        class_238 searchBox = player.method_5829()
                .method_18804(look.method_1021(actualDistance))
                .method_1014(1.45); // Độ dày = 2.9 / 2 = 1.45 block bán kính

        // This box is only a rough first pass: the caster's box stretched along the beam and grown
        // by 1.45 on every side. The exact cylinder test comes next.
        for (class_1309 e : world.method_8390(
                class_1309.class, searchBox,
                (class_1309 ent) -> ent != player && ent.method_5805())) {
            
            // Allies according to TeamHandler are never hit.
            if (TeamHandler.areAllies(player.method_5667(), e.method_5667())) continue;

            // Kiểm tra vật lý chính xác hơn trong hình trụ
            class_243 targetPos = e.method_19538();
            class_243 v = targetPos.method_1020(eye);
            // Mục tiêu phải nằm phía trước mắt và trong tầm tia
            double distToLine = v.method_1036(look).method_1033(); 
            double dot = v.method_1026(look);
            
            // Skips targets behind the eye, beyond the beam's end plus their own width, or more
            // than 1.45 blocks from the line. The test uses the target's position, not its
            // bounding box.
            if (dot < 0 || dot > actualDistance + (double)e.method_17681() || distToLine > 1.45) continue;

            // 3. Gây sát thương và hiệu ứng
            if (player instanceof class_3222) {
                // Player casters deal 1.0 per tick through WeaponTuState.damageWithNotify. Other
                // casters deal 2.0 and 0.5 from two separate sources. A target held in the beam
                // takes this on every spray tick.
                WeaponTuState.damageWithNotify(e, world.method_48963().method_48815(player, player), 1.0F, player);
            } else {
                e.method_5643(world.method_48963().method_48812(player), 2.0F);
                e.method_5643(world.method_48963().method_48831(), 0.5F);
            }
            
            // This 40-tick effect is refreshed on every tick a target stays in the beam.
            e.method_6092(new class_1293(
                    class_1294.field_5909, 40, 0, false, true));

            // Hất lùi mục tiêu
            class_243 kb = look.method_1029().method_1021(0.5 + Math.random() * 0.3);
            // Knockback is horizontal along the look direction with a random strength from 0.5 to
            // 0.8, plus a fixed 0.2 upward.
            e.method_5762(kb.field_1352, 0.2, kb.field_1350); 
            e.field_6037 = true; 
        }

        // 4. Visual particles dọc theo tia (bắt đầu từ ~0.8 block phía trước mắt)
        for (double d = 0.8; d <= actualDistance; d += 0.8) {
            class_243 point = eye.method_1019(look.method_1021(d));
            world.method_14199(class_2398.field_11216,
                    point.field_1352, point.field_1351, point.field_1350, 5, 0.15, 0.15, 0.15, 0.02);
            world.method_14199(class_2398.field_11249,
                    point.field_1352, point.field_1351, point.field_1350, 2, 0.05, 0.05, 0.05, 0.01);
        }
    }

    private static void drawLaserBeam(class_3218 world,
            class_243 from, class_243 to) {
        class_243 diff = to.method_1020(from);
        double dist = diff.method_1033();
        class_243 step = diff.method_1029().method_1021(0.5);
        for (double d = 0; d < dist; d += 0.5) {
            class_243 pt = from.method_1019(step.method_1021(d / 0.5));
            world.method_14199(class_2398.field_11207,
                    pt.field_1352, pt.field_1351, pt.field_1350, 1, 0, 0, 0, 0);
            world.method_14199(class_2398.field_46763,
                    pt.field_1352, pt.field_1351, pt.field_1350, 1, 0, 0, 0, 0);
        }
    }

    // ── Clear data của player ────────────────────────────────────────────────

    public static void clearPlayer(UUID uid) {
        // Unlike reset, this deletes the charge entry, so getCharges falls back to MAX_CHARGES. It
        // also removes every tracked crystal of this owner from the world.
        BREATH_TICKS.remove(uid);
        WeaponTuState.DRAGON_CRYSTAL_CHARGES.remove(uid);
        WeaponTuState.DRAGON_CRYSTAL_NEXT_RECHARGE.remove(uid); // Dọn sạch cờ hồi sạc
        List<ActiveCrystal> list = PLAYER_CRYSTALS.remove(uid);
        if (list != null) {
            for (ActiveCrystal ac : list) ac.entity.method_31472();
        }
    }

    /**
     * Gọi khi người chơi tấn công một Crystal phó bản.
     * Kích nổ (dispel) crystal đó.
     */
    public static boolean onCrystalAttacked(class_3222 player, class_1511 crystal) {
        // Searches every owner's list for the attacked crystal's UUID. A crystal not tracked here
        // makes the method return false and is left alone.
        for (List<ActiveCrystal> list : PLAYER_CRYSTALS.values()) {
            for (ActiveCrystal ac : list) {
                if (ac.entity.method_5667().equals(crystal.method_5667())) {
                    // Kích nổ crystal bằng cách đưa ticksLeft về 0
                    ac.ticksLeft = 0;
                    
                    // Hiệu ứng nổ dispel
                    class_3218 world = player.method_51469();
                    world.method_14199(class_2398.field_11236, 
                        crystal.method_23317(), crystal.method_23318() + 0.8, crystal.method_23321(), 1, 0, 0, 0, 0);
                    world.method_14199(class_2398.field_11203, 
                        crystal.method_23317(), crystal.method_23318() + 0.8, crystal.method_23321(), 20, 0.35, 0.45, 0.35, 0.06);
                    world.method_60511(null, crystal.method_23317(), crystal.method_23318(), crystal.method_23321(), 
                        class_3417.field_15152, class_3419.field_15248, 0.8F, 1.2F);
                    
                    // The entity is removed from the world at once. The zeroed ticksLeft lets tick
                    // drop the tracking entry on its next pass.
                    crystal.method_31472();
                    return true;
                }
            }
        }
        return false;
    }
}

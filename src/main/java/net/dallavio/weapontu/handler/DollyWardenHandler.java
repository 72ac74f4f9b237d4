/*
 * Runs a timed dome ability on the server. `use` records a domain keyed by the player's block
 * position. It snapshots and clears item frames nearby and sorts every shell position into height
 * bands. `tick` then drives each domain through three phases in order: building (bands revealed a
 * pass at a time, then the floor covered), maintaining (periodic pulses on targets and duration
 * sync), and dismantling (top-down slices restored every few ticks, then a final sweep).
 * `ACTIVE_DOMAINS` is the shared state. `isProtectedPos` and `isInsideDomain` let other code ask
 * about it while domains live.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponCooldownManager;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.dallavio.weapontu.util.DomainSnapshotHelper;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1531;
import net.minecraft.class_1569;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class DollyWardenHandler {

    /**
     * Keyed by the center block, so a second activation at the same center is refused while the
     * earlier entry lives; the concurrent map and the key copy in `tick` let entries be removed
     * while iterating.
     */
    private static final Map<class_2338, DollyDomain> ACTIVE_DOMAINS = new ConcurrentHashMap<>();
    /**
     * Holds the last server time `tick` ran for, so repeated calls within one server tick advance
     * the domains only once.
     */
    private static long lastTickServerTime = -1L;
    private static long lastProtectServerTime = -1L;

    public static final int RADIUS = 50;
    /**
     * The phase lengths also derive other values: 40 + 360 + 40 = 440 is the status-effect length
     * given in `use`, and 40 / 4 = 10 is the number of dismantle slices.
     */
    public static final int BUILD_TICKS = 40;   // สร้างโดม 40 ticks (2 วินาที)
    public static final int MAINTAIN_TICKS = 360; // 18 วินาที
    public static final int DISMANTLE_TICKS = 40;  // รื้อถอนภายใน 2 วินาที
    private static final int DOME_LAYER_COUNT = 10;
    /**
     * With 2 bands per pass and a pass every 8 ticks, passes land on ticks 1, 9, 17, 25 and 33, so
     * all 10 bands are normally placed before BUILD_TICKS.
     */
    private static final int LAYERS_PER_PASS = 2;
    private static final int PASS_INTERVAL_TICKS = 8;
    private static final int DISMANTLE_INTERVAL_TICKS = 4;
    private static final int PROTECT_INTERVAL = 10;

    private DollyWardenHandler() {
    }

    /**
     * Returns at once while on cooldown; otherwise it snapshots item frames, precomputes the
     * shell, registers the domain, starts the cooldown and plays the opening effects; no block is
     * placed here, placement starts on the next `tick`.
     */
    public static void use(class_3222 player, long now) {
        if (WeaponTuState.isOnCooldown(player, WeaponKind.DOLLY_WARDEN, now)) {
            return;
        }

        class_3218 world = player.method_51469();
        class_2338 center = player.method_24515();
        if (ACTIVE_DOMAINS.containsKey(center)) {
            return;
        }

        DollyDomain domain = new DollyDomain(player.method_5667(), world, center);
        // The 52-block expansion reaches two blocks past RADIUS, covering the whole shell.
        class_238 domainBox = new class_238(center).method_1014(52.0);
        domain.savedItemFrames.addAll(DomainSnapshotHelper.saveAndClearItemFrames(world, domainBox));
        prepareDomeShell(world, center, domain);

        ACTIVE_DOMAINS.put(center, domain);
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.DOLLY_WARDEN, now);
        player.method_7357().method_7906(ModItems.DOLLY_WARDEN, WeaponCooldownManager.getCooldownTicks(WeaponKind.DOLLY_WARDEN));

        world.method_8396(null, center, class_3417.field_37364, class_3419.field_15245, 2.0f, 0.8f);
        world.method_8396(null, center, class_3417.field_38831, class_3419.field_15251, 1.5f, 0.9f);
        world.method_14199(class_2398.field_38004, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5, 60, 2.0, 1.0, 2.0, 0.1);
        world.method_14199(class_2398.field_38908, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);

        player.method_6092(new class_1293(class_1294.field_5925, 440, 0));

        player.method_7353(class_2561.method_43471("message.weapontu.dolly_warden.activated"), true);
        // Sends 360 for both duration values, the same as MAINTAIN_TICKS.
        ServerPlayNetworking.send(player, new SyncSkillDurationPayload("dolly_warden", 360L, 360L));
    }

    /**
     * True when any live domain tracks pos as a guarded, replaced or block-entity-saved position;
     * the world is not compared, only the position.
     */
    public static boolean isProtectedPos(class_2338 pos) {
        for (DollyDomain domain : ACTIVE_DOMAINS.values()) {
            if (domain.guardedBlocks.containsKey(pos) || domain.replacedGroundStates.containsKey(pos) || domain.savedBlockEntities.containsKey(pos)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInsideDomain(class_1937 world, class_2338 pos) {
        for (DollyDomain domain : ACTIVE_DOMAINS.values()) {
            // Counts anything within RADIUS + 1.5 = 51.5 of a center in the same world object, so
            // the shell itself is inside.
            if (domain.world == world && domain.center.method_19771(pos, RADIUS + 1.5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must be called every server tick; each domain keeps its own tick counters, so the phase
     * timing depends on this running once per tick.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        long now = server.method_3780();
        if (now == lastTickServerTime) {
            return;
        }
        lastTickServerTime = now;

        // Every PROTECT_INTERVAL ticks, any guarded position whose state no longer equals the
        // recorded one is written back; dismantling domains are skipped so restoration is not
        // undone.
        if (now % PROTECT_INTERVAL == 0 && now != lastProtectServerTime) {
            lastProtectServerTime = now;
            for (DollyDomain domain : ACTIVE_DOMAINS.values()) {
                if (domain.world == null || domain.guardedBlocks.isEmpty() || domain.isDismantling) {
                    continue;
                }
                for (Map.Entry<class_2338, class_2680> entry : domain.guardedBlocks.entrySet()) {
                    class_2338 pos = entry.getKey();
                    class_2680 desired = entry.getValue();
                    if (!domain.world.method_8320(pos).equals(desired)) {
                        domain.world.method_8652(pos, desired, 2);
                    }
                }
            }
        }

        // Iterates a copy of the keys because finished domains are removed from the map inside
        // this loop.
        for (class_2338 center : List.copyOf(ACTIVE_DOMAINS.keySet())) {
            DollyDomain domain = ACTIVE_DOMAINS.get(center);
            if (domain == null) continue;

            class_3222 owner = server.method_3760().method_14602(domain.owner);
            boolean isHolding = false;
            if (owner != null) {
                // Either hand counts; an offline owner (lookup returns null) counts as not
                // holding.
                isHolding = owner.method_6047().method_31574(ModItems.DOLLY_WARDEN) || owner.method_6079().method_31574(ModItems.DOLLY_WARDEN);
            }

            if (isHolding) {
                domain.notHoldingTicks = 0;
            } else {
                domain.notHoldingTicks++;
            }

            // Cancels after 21 consecutive ticks without the item; `startDismantle` returns early
            // when already dismantling, so a repeat call here is harmless.
            if (domain.notHoldingTicks > 20 && !domain.isDismantling) {
                if (owner != null) {
                    owner.method_7353(class_2561.method_43471("message.weapontu.dolly_warden.canceled_not_holding"), true);
                    ServerPlayNetworking.send(owner, new SyncSkillDurationPayload("dolly_warden", DISMANTLE_TICKS, MAINTAIN_TICKS));
                }
                startDismantle(domain);
            }

            domain.ticks++;
            if (domain.ticks <= BUILD_TICKS && !domain.isDismantling) {
                // Reveals on ticks 1, 9, 17, 25, 33 since (ticks - 1) % 8 == 0 on those.
                if ((domain.ticks - 1) % PASS_INTERVAL_TICKS == 0) {
                    revealNextDomeLayers(domain.world, center, domain);
                }
                if (domain.ticks == BUILD_TICKS) {
                    // Flushes any bands still pending so the shell is complete before the floor is
                    // covered.
                    while (domain.nextBuildLayer < domain.pendingShellLayers.size()) {
                        revealNextDomeLayers(domain.world, center, domain);
                    }
                    coverGroundWithMoss(domain.world, center, domain);
                    domain.world.method_8396(null, center, class_3417.field_38060, class_3419.field_15245, 2.0f, 0.5f);
                    domain.world.method_8396(null, center, class_3417.field_38830, class_3419.field_15251, 2.0f, 0.8f);
                }
            }

            if (domain.ticks > BUILD_TICKS && !domain.isDismantling) {
                if (domain.ticks % 20 == 0) {
                    // Example: at ticks = 100, 360 + 40 - 100 = 300 remaining ticks are sent.
                    int remainingTicks = Math.max(0, MAINTAIN_TICKS + BUILD_TICKS - domain.ticks);
                    if (owner != null) {
                        ServerPlayNetworking.send(owner, new SyncSkillDurationPayload("dolly_warden", remainingTicks, MAINTAIN_TICKS));
                    }
                }
                // โจมตีศัตรูในโดเมนทุกๆ 3 วินาที
                int maintainTicks = domain.ticks - BUILD_TICKS;
                // With maintainTicks counted after the build, pulses fire at ticks 100, 160, 220,
                // 280, 340 and 400.
                if (maintainTicks > 0 && maintainTicks % 60 == 0) {
                    tickSonicCharges(server, center, domain);
                }
                // หมดเวลาแล้วเริ่มรื้อโดเมน
                if (domain.ticks >= MAINTAIN_TICKS + BUILD_TICKS) {
                    startDismantle(domain);
                }
            }

            if (domain.isDismantling) {
                // One slice every 4 ticks gives 10 slices by dismantleTicks 40, where the 10th
                // slice runs just before the final removal in the same tick.
                domain.dismantleTicks++;
                if (domain.dismantleTicks % DISMANTLE_INTERVAL_TICKS == 0) {
                    dismantleNextSlice(server, domain);
                }
                if (domain.dismantleTicks >= DISMANTLE_TICKS) {
                    // Removed from the map before `finishRemoval`, so `isProtectedPos` no longer
                    // reports its positions during the final sweep.
                    ACTIVE_DOMAINS.remove(center);
                    finishRemoval(server, center, domain);
                }
            }
        }
    }

    /**
     * Filters pulse targets: rejects entities failing the first two state checks, any class_1531,
     * the owner and the owner's allies, then accepts only class_1569, class_3222, CompanionEntity
     * or entities whose method_5752 set holds one of three bot names.
     */
    private static boolean isEnemyTarget(class_3222 owner, class_1309 entity, DollyDomain domain) {
        if (!entity.method_5805() || entity.method_7325() || entity instanceof class_1531) {
            return false;
        }
        if (entity.method_5667().equals(domain.owner)) {
            return false;
        }
        // With an offline owner the ally checks are skipped, so only the owner UUID check excludes
        // anyone.
        if (owner != null) {
            if (isAllyOfOwner(owner, entity)) {
                return false;
            }
        }
        if (entity instanceof class_1569) {
            return true;
        }
        if (entity instanceof class_3222) {
            return true;
        }
        if (entity instanceof CompanionEntity) {
            return true;
        }
        
        if (entity.method_5752().contains("bot_enemy") || entity.method_5752().contains("juggernaut_bot") || entity.method_5752().contains("weapontu_bot")) {
            return true;
        }

        return false;
    }

    /**
     * Hits every accepted target inside the sphere once per call with effects plus two damage
     * calls; it looks the owner up again, so a null owner falls back to the victim as attacker.
     */
    private static void tickSonicCharges(net.minecraft.server.MinecraftServer server, class_2338 center, DollyDomain domain) {
        class_3218 world = domain.world;
        if (world == null) {
            return;
        }
        class_3222 owner = server.method_3760().method_14602(domain.owner);
        class_238 box = new class_238(center).method_1014(RADIUS);
        // The query box is a cube of half-size RADIUS, so corner entities are dropped by the
        // squared-distance test below (2500 for RADIUS 50).
        List<class_1309> victims = world.method_8390(class_1309.class, box, entity -> isEnemyTarget(owner, entity, domain));

        double radiusSq = (double) RADIUS * RADIUS;
        for (class_1309 victim : victims) {
            if (victim.method_5707(center.method_46558()) > radiusSq) {
                continue;
            }

            // สุ่มจุดเกิดให้อยู่รอบๆ ตัวเหยื่อ
            double angle = world.field_9229.method_43058() * Math.PI * 2.0;
            double dist = 3.0;
            double spawnX = victim.method_23317() + Math.cos(angle) * dist;
            // The vertical offset ranges from victim y + 0.3 up to just under y + 1.3.
            double spawnY = victim.method_23318() + 0.5 + (world.field_9229.method_43058() * 1.0 - 0.2);
            double spawnZ = victim.method_23321() + Math.sin(angle) * dist;

            class_243 spawnPos = new class_243(spawnX, spawnY, spawnZ);
            class_243 victimPos = victim.method_33571();
            // Normalized, so each step below moves one block toward the victim's position; steps 0
            // to 3 draw four points over three blocks, matching the 3-block spawn distance.
            class_243 dir = victimPos.method_1020(spawnPos).method_1029();

            world.method_8396(null, class_2338.method_49638(spawnPos), class_3417.field_38830, class_3419.field_15251, 1.2f, 1.4f);
            world.method_8396(null, victim.method_24515(), class_3417.field_38831, class_3419.field_15251, 1.0f, 1.2f);

            // อนุภาคพุ่งจากจุดเกิดไปทางเหยื่อ
            for (int step = 0; step <= 3; step++) {
                double px = spawnX + dir.field_1352 * step;
                double py = spawnY + dir.field_1351 * step;
                double pz = spawnZ + dir.field_1350 * step;
                world.method_14199(class_2398.field_38908, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }

            // อนุภาคที่จุดเกิดและจุดกระทบ
            world.method_14199(class_2398.field_38002, spawnX, spawnY, spawnZ, 6, 0.2, 0.2, 0.2, 0.05);
            world.method_14199(class_2398.field_38004, victim.method_23317(), victim.method_23318() + 1.0, victim.method_23321(), 12, 0.3, 0.3, 0.3, 0.05);

            net.minecraft.class_1309 attacker = owner != null ? (net.minecraft.class_1309) owner : victim;
            net.dallavio.weapontu.WeaponTuState.damageWithNotify(victim, world.method_48963().method_48821(attacker), 1.0f, owner);
            // Cleared between the hits so the second damage call is not absorbed by the first, as
            // the existing note says; without it only the 1.0 hit would land.
            victim.field_6008 = 0; // รีเซ็ต I-Frames ให้ดาเมจครั้งที่ 2 ไม่หายไป
            if (owner != null) {
                net.dallavio.weapontu.WeaponTuState.damageWithNotify(victim, world.method_48963().method_48802(owner), 2.0f, owner);
            } else {
                victim.method_5643(world.method_48963().method_48812(attacker), 2.0f);
            }
        }
    }

    /**
     * Buckets every position at distance 49 to 50.5 from center into 10 bands by |dy|. bandWidth
     * is 5.0, so dy = -23 falls in band 4, and dy = 50 gives 10, clamped to band 9. Band 0 is the
     * equator, so reveal order runs from the middle toward both poles.
     */
    private static void prepareDomeShell(class_3218 world, class_2338 center, DollyDomain domain) {
        for (int i = 0; i < DOME_LAYER_COUNT; i++) {
            domain.pendingShellLayers.add(new ArrayList<>());
        }
        double bandWidth = RADIUS / (double) DOME_LAYER_COUNT;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    double dist = Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);
                    if (dist < RADIUS - 1.0 || dist > RADIUS + 0.5) {
                        continue;
                    }
                    int layer = Math.min(DOME_LAYER_COUNT - 1, (int) (Math.abs(dy) / bandWidth));
                    domain.pendingShellLayers.get(layer).add(center.method_10069(dx, dy, dz));
                }
            }
        }
        domain.nextBuildLayer = 0;
    }

    /**
     * Processes up to two bands and advances nextBuildLayer even for positions it leaves alone;
     * calling it after all bands are done is a no-op.
     */
    private static void revealNextDomeLayers(class_3218 world, class_2338 center, DollyDomain domain) {
        if (domain.nextBuildLayer >= domain.pendingShellLayers.size()) {
            return;
        }
        class_2680 sculk = class_2246.field_37568.method_9564(); // บล็อกของเปลือกโดม
        int placedCount = 0;
        for (int i = 0; i < LAYERS_PER_PASS && domain.nextBuildLayer < domain.pendingShellLayers.size(); i++) {
            for (class_2338 bp : domain.pendingShellLayers.get(domain.nextBuildLayer)) {
                class_2680 current = world.method_8320(bp);
                // Positions that pass any of these three checks are taken over with no saved
                // original; dismantling clears them back to the default state of field_10124 only
                // if they still hold the shell block.
                if (current.method_26215() || current.method_51176() || current.method_45474()) {
                    world.method_8652(bp, sculk, 2);
                    domain.placedBlocks.add(bp);
                    domain.guardedBlocks.put(bp, sculk);
                    placedCount++;
                    continue;
                }
                // Already the shell block: nothing is recorded, so dismantling will not touch it
                // unless another pass recorded it.
                if (current.method_27852(class_2246.field_37568)) {
                    continue;
                }
                DomainSnapshotHelper.saveAndClearBlockEntity(world, bp, domain.savedBlockEntities);
                // putIfAbsent keeps the first original state, so a second visit to the same
                // position never records the shell block as the original.
                domain.replacedGroundStates.putIfAbsent(bp, current);
                domain.guardedBlocks.put(bp, sculk);
                world.method_8652(bp, sculk, 2);
                domain.placedBlocks.add(bp);
                placedCount++;
            }
            domain.nextBuildLayer++;
        }
        if (placedCount > 0) {
            world.method_8396(null, center, class_3417.field_37362, class_3419.field_15245, 1.0F, 1.2F); // ซาวด์เสกบล็อก
        }
    }

    /**
     * Covers a disc of columns within radius 49 (squared 2401) by placing the shell block on each
     * column's floor. Columns with no floor found are skipped, as are floors failing the first two
     * checks or already holding field_37568 or field_37570. The originals are recorded for
     * restoring.
     */
    private static void coverGroundWithMoss(class_3218 world, class_2338 center, DollyDomain domain) {
        int cx = center.method_10263();
        int cy = center.method_10264();
        int cz = center.method_10260();
        double radiusSq = (double) (RADIUS - 1) * (RADIUS - 1);
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                if ((double) dx * dx + (double) dz * dz > radiusSq) {
                    continue;
                }
                int gx = cx + dx;
                int gz = cz + dz;
                int groundY = findGroundY(world, gx, cy, gz);
                if (groundY == Integer.MIN_VALUE) {
                    continue;
                }
                class_2338 floor = new class_2338(gx, groundY, gz);
                class_2680 current = world.method_8320(floor);
                if (current.method_26215() || current.method_51176() || current.method_27852(class_2246.field_37568)) {
                    continue;
                }
                if (current.method_27852(class_2246.field_37570)) {
                    continue;
                }
                DomainSnapshotHelper.saveAndClearBlockEntity(world, floor, domain.savedBlockEntities);
                class_2680 sculk = class_2246.field_37568.method_9564();
                domain.replacedGroundStates.putIfAbsent(floor, current);
                domain.guardedBlocks.put(floor, sculk);
                world.method_8652(floor, sculk, 2);
            }
        }
    }

    /**
     * Fixes the dismantle plan once: all placed and replaced positions are spread over 10 slices
     * by height, top first; an empty set leaves no slices, so dismantling just waits out its 40
     * ticks.
     */
    private static void startDismantle(DollyDomain domain) {
        if (domain.isDismantling) {
            return;
        }
        domain.isDismantling = true;
        domain.dismantleTicks = 0;

        java.util.Set<class_2338> allBlocks = new HashSet<>(domain.placedBlocks);
        allBlocks.addAll(domain.replacedGroundStates.keySet());
        if (allBlocks.isEmpty()) {
            domain.dismantleSlices.clear();
            return;
        }

        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        for (class_2338 p : allBlocks) {
            if (p.method_10264() > maxY) maxY = p.method_10264();
            if (p.method_10264() < minY) minY = p.method_10264();
        }

        int totalSlices = DISMANTLE_TICKS / DISMANTLE_INTERVAL_TICKS;
        for (int i = 0; i < totalSlices; i++) {
            domain.dismantleSlices.add(new ArrayList<>());
        }

        int heightRange = Math.max(1, maxY - minY + 1);
        // Example: minY 14 and maxY 114 give heightRange 101 and sliceHeight 10.1, so a block at y
        // 64 lands in slice (114 - 64) / 10.1 = 4.95, truncated to 4.
        double sliceHeight = (double) heightRange / totalSlices;

        // แบ่งบล็อกทั้งหมดไปตามชั้น Y (จากบนสุดลงล่างสุด)
        for (class_2338 p : allBlocks) {
            int sliceIdx = (int) ((maxY - p.method_10264()) / sliceHeight);
            // The clamp keeps minY itself, (maxY - minY) / sliceHeight which can reach 9.9, inside
            // the last index.
            sliceIdx = Math.max(0, Math.min(totalSlices - 1, sliceIdx));
            domain.dismantleSlices.get(sliceIdx).add(p);
        }

        domain.nextDismantleSlice = 0;
    }

    /**
     * Restores one slice per call in slice order: recorded originals, with their saved
     * block-entity data, go back; unrecorded positions still holding the shell block are cleared;
     * every position stops being guarded.
     */
    private static void dismantleNextSlice(net.minecraft.server.MinecraftServer server, DollyDomain domain) {
        if (domain.nextDismantleSlice >= domain.dismantleSlices.size()) {
            return;
        }
        class_3218 serverWorld = domain.world;
        if (serverWorld == null) return;

        List<class_2338> slice = domain.dismantleSlices.get(domain.nextDismantleSlice);
        domain.nextDismantleSlice++;

        // The sound ends up at the last block's height in the slice, or at the center's height
        // when the slice is empty.
        int soundY = domain.center.method_10264();
        for (class_2338 bp : slice) {
            soundY = bp.method_10264();
            if (domain.replacedGroundStates.containsKey(bp)) {
                class_2680 orig = domain.replacedGroundStates.remove(bp);
                serverWorld.method_8652(bp, orig, 2);
                class_2487 beNbt = domain.savedBlockEntities.remove(bp);
                if (beNbt != null) {
                    DomainSnapshotHelper.restoreBlockEntity(serverWorld, bp, beNbt);
                }
            } else {
                if (serverWorld.method_8320(bp).method_27852(class_2246.field_37568)) {
                    serverWorld.method_8652(bp, class_2246.field_10124.method_9564(), 2); // ถอดเป็นอากาศ
                }
            }
            domain.guardedBlocks.remove(bp);
        }
        // เล่นเสียงที่ระดับความสูงของเลเยอร์นั้นๆ
        class_2338 soundPos = new class_2338(domain.center.method_10263(), soundY, domain.center.method_10260());
        serverWorld.method_8396(null, soundPos, class_3417.field_37359, class_3419.field_15245, 1.2f, 1.0f);

        // ปล่อยอนุภาค ณ ชั้นนั้น
        if (!slice.isEmpty()) {
            class_2338 sample = slice.get(0);
            serverWorld.method_14199(class_2398.field_38002, sample.method_10263() + 0.5, sample.method_10264() + 0.5, sample.method_10260() + 0.5, 10, 2.0, 0.5, 2.0, 0.05);
        }
    }

    /**
     * Final sweep after the last slice: repeats the restore over placed blocks, then writes back
     * any recorded originals still left. It restores the item frames and tells the owner the
     * duration is 0. Item frames and the closing sound are skipped when the domain has no world.
     */
    private static void finishRemoval(net.minecraft.server.MinecraftServer server, class_2338 center, DollyDomain domain) {
        class_3218 serverWorld = domain.world;
        if (serverWorld != null) {
            for (class_2338 bp : domain.placedBlocks) {
                if (domain.replacedGroundStates.containsKey(bp)) {
                    class_2680 orig = domain.replacedGroundStates.remove(bp);
                    serverWorld.method_8652(bp, orig, 2);
                    class_2487 beNbt = domain.savedBlockEntities.remove(bp);
                    if (beNbt != null) {
                        DomainSnapshotHelper.restoreBlockEntity(serverWorld, bp, beNbt);
                    }
                } else {
                    if (serverWorld.method_8320(bp).method_27852(class_2246.field_37568)) {
                        serverWorld.method_8652(bp, class_2246.field_10124.method_9564(), 2);
                    }
                }
            }

            // Catches recorded positions not in placedBlocks or not yet handled by a slice;
            // entries are not removed here, the map is dropped with the domain.
            for (Map.Entry<class_2338, class_2680> entry : domain.replacedGroundStates.entrySet()) {
                serverWorld.method_8652(entry.getKey(), entry.getValue(), 2);
                class_2487 beNbt = domain.savedBlockEntities.remove(entry.getKey());
                if (beNbt != null) {
                    DomainSnapshotHelper.restoreBlockEntity(serverWorld, entry.getKey(), beNbt);
                }
            }

            DomainSnapshotHelper.restoreItemFrames(serverWorld, domain.savedItemFrames);
            serverWorld.method_8396(null, center, class_3417.field_37347, class_3419.field_15245, 2.0f, 1.0f); // ดับโดเมน
        }

        class_3222 owner = server.method_3760().method_14602(domain.owner);
        if (owner != null) {
            ServerPlayNetworking.send(owner, new SyncSkillDurationPayload("dolly_warden", 0L, MAINTAIN_TICKS));
            owner.method_7353(class_2561.method_43471("message.weapontu.dolly_warden.ended"), true);
        }
    }

    /**
     * Finds the floor y for one column. It first trusts the heightmap top minus one when within
     * RADIUS of baseY and that block's shape test says non-empty. Otherwise it scans downward for
     * an empty block above a non-empty one. It returns Integer.MIN_VALUE when none is found.
     */
    private static int findGroundY(class_3218 world, int gx, int baseY, int gz) {
        int topY = world.method_8624(class_2902.class_2903.field_13197, gx, gz);
        if (Math.abs(topY - baseY) <= RADIUS) {
            class_2338 pos = new class_2338(gx, topY - 1, gz);
            if (!world.method_8320(pos).method_26220(world, pos).method_1110()) {
                return topY - 1;
            }
        }
        // RADIUS / 8 is integer division, so the scan starts at most 6 above baseY and stops at
        // baseY - 50 or the world's lower bound, whichever is higher.
        int top = Math.min(topY, baseY + RADIUS / 8);
        int bottom = Math.max(world.method_31607(), baseY - RADIUS);
        for (int y = top; y >= bottom; y--) {
            class_2338 feet = new class_2338(gx, y, gz);
            class_2338 ground = feet.method_10074();
            if (world.method_8320(feet).method_26220(world, feet).method_1110()
                    && !world.method_8320(ground).method_26220(world, ground).method_1110()) {
                return ground.method_10264();
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Checks in order: same UUID, TeamHandler allies, then companion or class_1321 ownership and
     * owner-team links, the bot_ally name, player teams, and finally the owner's own method_5722
     * check as the fallback.
     */
    private static boolean isAllyOfOwner(class_1309 owner, class_1309 entity) {
        if (entity.method_5667().equals(owner.method_5667())) {
            return true;
        }
        if (net.dallavio.weapontu.handler.TeamHandler.areAllies(owner, entity)) {
            return true;
        }
        if (entity instanceof CompanionEntity companion) {
            if (companion.method_6171(owner)) return true;
            // For companions with a recorded owner UUID, the result here is final, so the last
            // fallback is not reached for them.
            if (owner instanceof class_3222 ownerPlayer && companion.method_6139() != null) {
                return TeamHandler.areAllies(ownerPlayer.method_5667(), companion.method_6139()) || ownerPlayer.method_5722(companion);
            }
            return owner.method_5722(companion);
        }
        if (entity instanceof class_1321 tameable) {
            if (tameable.method_6171(owner)) {
                return true;
            }
            if (owner instanceof class_3222 ownerPlayer && tameable.method_6139() != null) {
                return TeamHandler.areAllies(ownerPlayer.method_5667(), tameable.method_6139());
            }
        }
        if (entity.method_5752().contains("bot_ally")) {
            return true;
        }
        if (entity instanceof class_3222 targetPlayer && owner instanceof class_3222 ownerPlayer) {
            return TeamHandler.areAllies(ownerPlayer.method_5667(), targetPlayer.method_5667()) || ownerPlayer.method_5722(targetPlayer);
        }
        return owner.method_5722(entity);
    }
}

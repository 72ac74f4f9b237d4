/*
 * Marks arrows fired by players who hold the Corrupted Crossbow and follows each one by UUID
 * across worlds every tick. onArrowImpact turns an impact into a lingering cloud entity plus a
 * PoisonZone. An arrow older than 200 ticks is forced to impact where it is, and onArrowHitEntity
 * triggers an impact at the target instead. For 100 ticks each zone breaks random blocks below its
 * centre, digs a shaft and, every 10 ticks, poisons and damages living entities nearby. The owner
 * and the owner's allies are skipped.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Tracks Corrupted Crossbow shots: when a marked arrow lands, drops a noxious cloud.
 */
public final class CorruptedCrossbowHandler {
    private CorruptedCrossbowHandler() {}

    /**
     * Maps arrow UUID to shooter UUID. The arrow entity is not kept, so tick looks it up again
     * each call.
     */
    private static final Map<UUID, UUID> ARROWS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_FIRED = new ConcurrentHashMap<>();

    public static class PoisonZone {
        public final class_3218 world;
        public final class_2338 center;
        public final UUID ownerUuid;
        public int ticksLeft;

        public PoisonZone(class_3218 world, class_2338 center, UUID ownerUuid) {
            this.world = world;
            this.center = center;
            this.ownerUuid = ownerUuid;
            // tick decrements before acting, so a zone acts 100 times as ticksLeft goes 99 down to
            // 0. It is removed on the next call.
            this.ticksLeft = 20 * 5; // 5 seconds
        }
    }

    /**
     * Copy-on-write lets tick remove zones, and onArrowImpact add them, while the list is being
     * iterated.
     */
    private static final List<PoisonZone> POISON_ZONES = new CopyOnWriteArrayList<>();

    public static void tick(MinecraftServer server) {
        long now = server.method_3780();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Only players holding the crossbow in either hand have their arrows marked.
            if (p.method_6047().method_31574(ModItems.CORRUPTED_CROSSBOW)
                    || p.method_6079().method_31574(ModItems.CORRUPTED_CROSSBOW)) {
                // Looks within 16 blocks of the player for arrows whose method_24921 has the
                // player's UUID.
                class_238 box = p.method_5829().method_1014(16.0D);
                for (class_1665 arrow : p.method_51469().method_8390(
                        class_1665.class, box,
                        a -> a.method_24921() != null && a.method_24921().method_5667().equals(p.method_5667()))) {
                    // An arrow is marked once, and only while its field_6012 is below 10.
                    if (!ARROWS.containsKey(arrow.method_5667()) && arrow.field_6012 < 10) {
                        ARROWS.put(arrow.method_5667(), p.method_5667());
                        arrow.method_5780("corrupted_arrow");
                        worldParticles((class_3218) arrow.method_37908(), arrow.method_19538());
                    }
                }
            }
        }
        // Iterates over a copy of the keys so that removing entries does not disturb the loop.
        for (UUID arrowId : List.copyOf(ARROWS.keySet())) {
            class_1665 arrow = null;
            class_3218 world = null;
            // Searches every world, and the first entity found with that UUID wins.
            for (class_3218 w : server.method_3738()) {
                class_1297 e = w.method_14190(arrowId);
                if (e instanceof class_1665 a) {
                    arrow = a;
                    world = w;
                    break;
                }
            }
            // An arrow that can't be found, or whose method_31481 is true, is dropped without any
            // impact.
            if (arrow == null || arrow.method_31481()) {
                ARROWS.remove(arrowId);
                continue;
            }
            // The owner lookup can return null when the shooter isn't found. The zone then has no
            // owner, and nobody in it is spared.
            if (arrow.field_6012 > 200) {
                UUID ownerId = ARROWS.remove(arrowId);
                class_3222 owner = server.method_3760().method_14602(ownerId);
                onArrowImpact(owner, arrow.method_19538(), world);
                arrow.method_31472();
            }
        }
        
        // Poison Zones Tick
        for (PoisonZone zone : POISON_ZONES) {
            // Expired zones are removed before the decrement, one call after their last pulse.
            if (zone.ticksLeft <= 0) {
                POISON_ZONES.remove(zone);
                continue;
            }
            zone.ticksLeft--;

            class_3218 world = zone.world;
            class_2338 center = zone.center;
            
            // Erode downward and outward constantly.
            int blocksToCorrode = 3 + world.field_9229.method_43048(4);
            for (int i = 0; i < blocksToCorrode; i++) {
                int dx = world.field_9229.method_43048(9) - 4;
                int dz = world.field_9229.method_43048(9) - 4;
                int dy = -(1 + world.field_9229.method_43048(4));
                
                if (dx*dx + dy*dy + dz*dz <= 25) {
                    class_2338 target = center.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(target);
                    // Blocks that read empty, or whose method_26214 is negative, are never broken.
                    if (!state.method_26215() && state.method_26214(world, target) >= 0) {
                        world.method_22352(target, true);
                        world.method_14199(class_2398.field_17741, target.method_10263() + 0.5, target.method_10264() + 0.5, target.method_10260() + 0.5, 5, 0.2, 0.2, 0.2, 0.05);
                    }
                }
            }
            
            // Dig a pit straight down under the center
            for (int dy = -1; dy >= -4; dy--) {
                class_2338 target = center.method_10069(0, dy, 0);
                class_2680 state = world.method_8320(target);
                if (!state.method_26215() && state.method_26214(world, target) >= 0) {
                    world.method_22352(target, true);
                }
            }

            // Deal damage and poison (Ally-safe)
            if (zone.ticksLeft % 10 == 0) {
                // Resolves the owner first among online players, then as any living entity with
                // that UUID in the zone's world.
                class_1309 owner = null;
                if (zone.ownerUuid != null) {
                    class_3222 op = world.method_8503().method_3760().method_14602(zone.ownerUuid);
                    if (op != null) owner = op;
                    else {
                        class_1297 e = world.method_14190(zone.ownerUuid);
                        if (e instanceof class_1309 le) owner = le;
                    }
                }

                // The centre's block box grown by 4 on each side, a 9x9x9 region.
                class_238 aoe = new class_238(center).method_1014(4.0);
                for (class_1309 living : world.method_8390(class_1309.class, aoe, en -> en.method_5805())) {
                    if (owner != null && isAllyOfOwner(owner, living)) continue;
                    living.method_6092(new class_1293(class_1294.field_5899, 60, 1));
                    // Only an owner that is a class_3222 is passed on for the notification.
                    WeaponTuState.damageWithNotify(living, world.method_48963().method_48831(), 2.0f,
                            owner instanceof class_3222 sp ? sp : null);
                }
            }
            
            // Toxic particles
            world.method_14199(class_2398.field_11211, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5, 3, 2.0, 1.0, 2.0, 0.02);
            world.method_14199(class_2398.field_11246, center.method_10263() + 0.5, center.method_10264() + 0.5, center.method_10260() + 0.5, 2, 1.5, 0.5, 1.5, 0.01);
        }
    }

    /**
     * Counts as an ally the owner itself, or a TeamHandler ally when both are class_3222.
     * Otherwise it uses method_5722, or a CompanionEntity whose method_6139 equals the owner's
     * UUID.
     */
    private static boolean isAllyOfOwner(class_1309 owner, class_1309 entity) {
        if (entity.method_5667().equals(owner.method_5667())) return true;
        if (owner instanceof class_3222 op && entity instanceof class_3222 ep) {
            return TeamHandler.areAllies(op.method_5667(), ep.method_5667());
        }
        return owner.method_5722(entity) || (entity instanceof CompanionEntity ce && ce.method_6139() != null && ce.method_6139().equals(owner.method_5667()));
    }

    private static void worldParticles(class_3218 world, class_243 pos) {
    }

    /**
     * Spawns a configured cloud entity at the exact impact point with the shooter as its owner. It
     * then centres a new PoisonZone on the block position derived from that point. A null shooter
     * is accepted.
     */
    public static void onArrowImpact(class_1309 shooter, class_243 impactPos, class_3218 world) {
        double px = impactPos.field_1352;
        double py = impactPos.field_1351;
        double pz = impactPos.field_1350;

        class_1295 cloud = new class_1295(world, px, py, pz);
        cloud.method_5607(shooter);
        cloud.method_5603(4.0F);
        cloud.method_5596(0.01F);
        cloud.method_5604(100);
        cloud.method_5608(class_2398.field_11245);
        world.method_8649(cloud);
        
        class_2338 center = class_2338.method_49638(impactPos);
        POISON_ZONES.add(new PoisonZone(world, center, shooter != null ? shooter.method_5667() : null));

        world.method_8396(null, center, class_3417.field_14839, class_3419.field_15248, 2.0F, 0.8F);
        world.method_8396(null, center, class_3417.field_38064, class_3419.field_15251, 1.0F, 1.0F);
    }

    /** Called when an arrow hits an entity. */
    public static void onArrowHitEntity(class_3218 world, class_1309 shooter, class_1309 target, class_1665 arrow) {
        // Removing the entry first stops tick from forcing a second impact from this arrow. The
        // impact is placed at the target's position.
        ARROWS.remove(arrow.method_5667());
        onArrowImpact(shooter, target.method_19538(), world);
    }
}

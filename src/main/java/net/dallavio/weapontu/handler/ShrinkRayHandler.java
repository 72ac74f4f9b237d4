/*
 * Runs the shrink ray's two skills on the server. The self-shrink puts a negative scale modifier
 * and a speed modifier on the caster. The ray finds an end point along the caster's view and puts
 * a scale-up modifier and a status effect on every living entity near that point. Each applied
 * effect records its expiry tick in one of two static UUID-keyed maps, and tick must run every
 * server tick to strip the modifiers once that tick is reached. Both skills write the same
 * SHRINK_RAY cooldown through WeaponTuState: onLeftClick checks it before shrinking, while fireRay
 * only sets it.
 */
package net.dallavio.weapontu.handler;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * <p>Súng Thu Nhỏ — 2 loại kỹ năng:</p>
 * <ul>
 *   <li><b>Tự thu nhỏ</b> (LMB): giảm SCALE attribute của caster 0.5 trong 15s (300 tick).</li>
 *   <li><b>Phóng to xa</b>: bắn tia, các entity trong vùng quanh điểm trúng
 *       được phóng to trong 15s.</li>
 * </ul>
 *
 * Cả hai kỹ năng dùng chung cooldown của SHRINK_RAY.
 */
public final class ShrinkRayHandler {

    /** 15 giây = 300 tick.  */
    private static final int EFFECT_DURATION_TICKS = 300;

    /**
     * Fixed modifier ids let tick remove each effect by id later. They also make a reapply replace
     * the old modifier instead of stacking a second one.
     */
    private static final class_2960 SHRINK_MOD_ID =
            class_2960.method_60655("weapontu", "shrink_ray_shrink");
    private static final class_2960 SHRINK_SPEED_MOD_ID =
            class_2960.method_60655("weapontu", "shrink_ray_speed");
    private static final class_2960 ENLARGE_MOD_ID =
            class_2960.method_60655("weapontu", "shrink_ray_enlarge");

    /** uuid entity đang ở dạng thu nhỏ → server tick mà hiệu ứng hết hạn. */
    private static final Map<UUID, Long> SHRUNK_UNTIL = new ConcurrentHashMap<>();
    /** uuid LivingEntity đang phóng to → tick end. */
    private static final Map<UUID, Long> ENLARGED_UNTIL = new ConcurrentHashMap<>();

    private ShrinkRayHandler() {}

    /** LMB: tự thu nhỏ bản thân. Có cooldown. */
    public static void onLeftClick(class_3222 player) {
        // The server tick counter is the clock for both the cooldown check and the expiry stored
        // in SHRUNK_UNTIL.
        long now = player.method_5682().method_3780();
        if (WeaponTuState.isOnCooldown(player, WeaponKind.SHRINK_RAY, now)) return;

        if (shrinkSelf(player, now)) {
            // The cooldown starts only when shrinkSelf reports success, so clicking while already
            // shrunk neither uses up the cooldown nor shows the message.
            WeaponTuState.setCooldown(player.method_5667(), WeaponKind.SHRINK_RAY, now);
            player.method_7353(class_2561.method_43471(
                    "message.weapontu.shrinkrayhandler.130"), true);
        }
    }

    /**
     * Apply hiệu ứng thu nhỏ lên {@code player}. Trả về true nếu kích hoạt được, false nếu
     * đang trong trạng thái đã thu nhỏ (caller xử lý UI feedback).
     */
    public static boolean shrinkSelf(class_1309 player, long now) {
        UUID uid = player.method_5667();
        // An entity already in the map is refused rather than refreshed: a second shrink while
        // active returns false and keeps the original expiry.
        if (SHRUNK_UNTIL.containsKey(uid)) return false;

        class_1324 scaleAttr = player.method_5996(class_5134.field_47760);
        class_1324 speedAttr = player.method_5996(class_5134.field_23719);
        if (scaleAttr != null) {
            // Removing by id first means the add below never meets a modifier with the same id,
            // such as one left on an entity whose map entry was already dropped.
            scaleAttr.method_6200(SHRINK_MOD_ID);
            // Scale and speed modifiers use the same operation. Either one is skipped when the
            // entity lacks that attribute, but the expiry is still recorded.
            scaleAttr.method_26835(new class_1322(SHRINK_MOD_ID, -0.5,
                    class_1322.class_1323.field_6328));
        }
        if (speedAttr != null) {
            speedAttr.method_6200(SHRINK_SPEED_MOD_ID);
            speedAttr.method_26835(new class_1322(SHRINK_SPEED_MOD_ID, 0.04,
                    class_1322.class_1323.field_6328));
        }
        // The expiry is absolute: with now = 1000 the entry holds 1300, and tick removes it on the
        // first tick where now reaches 1300.
        SHRUNK_UNTIL.put(uid, now + EFFECT_DURATION_TICKS);
        if (player instanceof class_3222 sp) {
            // Only players get the HUD sync. It sends the full 300 ticks here, and tick sends 0
            // for the same skill key when the effect ends.
            ServerPlayNetworking.send(sp,
                    new SyncSkillDurationPayload(
                            "shrink_ray", EFFECT_DURATION_TICKS, EFFECT_DURATION_TICKS, false));
        }

        // FX
        if (player.method_37908() instanceof class_3218 sw) {
            // Sound and particles need a server world; elsewhere this block is skipped, but the
            // modifiers are already applied.
            sw.method_8396(null, player.method_24515(), class_3417.field_15197,
                    class_3419.field_15248, 1.0f, 1.6f);
            sw.method_14199(class_2398.field_11204, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                    20, 0.3, 0.4, 0.3, 0.02);
        }
        return true;
    }

    /** Server tick: gỡ modifier khi hết thời gian. */
    public static void tick(MinecraftServer server) {
        long now = server.method_3780();

        // Reset shrink
        Iterator<Map.Entry<UUID, Long>> shrinkIt = SHRUNK_UNTIL.entrySet().iterator();
        // ConcurrentHashMap iterators support remove and tolerate concurrent puts, so a skill
        // adding entries while this loop runs does not break it.
        while (shrinkIt.hasNext()) {
            Map.Entry<UUID, Long> entry = shrinkIt.next();
            // Entries not yet due stay in place; one with expiry 1300 survives through now = 1299.
            if (now < entry.getValue()) continue;
            UUID uid = entry.getKey();
            // If the lookup misses, for example an offline player or an unloaded entity, control
            // still reaches the remove below. The entry is dropped and the modifiers stay on that
            // entity.
            class_1309 entity = findLivingByUuid(server, uid);
            if (entity != null) {
                class_1324 shrinkScaleAttr = entity.method_5996(class_5134.field_47760);
                class_1324 shrinkSpeedAttr = entity.method_5996(class_5134.field_23719);
                if (shrinkScaleAttr != null) shrinkScaleAttr.method_6200(SHRINK_MOD_ID);
                if (shrinkSpeedAttr != null) shrinkSpeedAttr.method_6200(SHRINK_SPEED_MOD_ID);
                if (entity instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43471(
                            "message.weapontu.shrinkrayhandler.131"), true);
                    ServerPlayNetworking.send(sp,
                            new SyncSkillDurationPayload(
                                    "shrink_ray", 0L, EFFECT_DURATION_TICKS, false));
                }
            }
            shrinkIt.remove();
        }

        // Reset enlarge
        Iterator<Map.Entry<UUID, Long>> enlargeIt = ENLARGED_UNTIL.entrySet().iterator();
        while (enlargeIt.hasNext()) {
            Map.Entry<UUID, Long> entry = enlargeIt.next();
            // Same expiry rule as the shrink loop. Only the scale modifier is removed here; the
            // status effect added in enlargeTarget runs out on its own after its 300 ticks.
            if (now < entry.getValue()) continue;
            UUID targetUid = entry.getKey();
            class_1309 target = findLivingByUuid(server, targetUid);
            if (target != null) {
                class_1324 enlargeScaleAttr = target.method_5996(class_5134.field_47760);
                if (enlargeScaleAttr != null) enlargeScaleAttr.method_6200(ENLARGE_MOD_ID);
            }
            enlargeIt.remove();
        }
    }

    private static class_1309 findLivingByUuid(
            MinecraftServer server, UUID uid) {
        // Player online trước (rẻ hơn).
        class_1297 e = server.method_3760().method_14602(uid);
        // When the UUID is not an online player, every server world is scanned, and the first
        // world that knows the UUID wins.
        if (e == null) {
            // Không phải player online → duyệt từng world.
            for (class_3218 sw : server.method_3738()) {
                e = sw.method_14190(uid);
                if (e != null) break;
            }
        }
        // A found entity that is not living is treated as not found.
        return e instanceof class_1309 le ? le : null;
    }

    // ============================================================
    // Bắn tia & phóng to
    // ============================================================

    public static void fireRay(class_3222 player, long now) {
        // The ray starts as a 20-block cast from the caster's eye. The first block struck shortens
        // it, then the nearest qualifying living entity near the ray sets the end point, and every
        // living entity around that end point is enlarged.
        class_3218 sw = player.method_51469();

        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0F);
        double range = 20.0;

        sw.method_8396(null, player.method_24515(), class_3417.field_15019,
                class_3419.field_15248, 1.0f, 1.4f);

        // A block raycast from the eye to the full 20-block point, with the caster passed as the
        // context entity.
        class_3959 context = new class_3959(
                eye, eye.method_1019(look.method_1021(range)),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player);
        class_3965 blockHit = sw.method_17742(context);
        double actualRange = range;
        class_243 end = eye.method_1019(look.method_1021(range));
        // When the raycast result is not the miss type, both the usable length and the end point
        // are cut to the block hit. For example, a wall 7.5 blocks away gives actualRange 7.5.
        if (blockHit.method_17783() != class_239.class_240.field_1333) {
            actualRange = eye.method_1022(blockHit.method_17784());
            end = blockHit.method_17784();
        }

        // Entity gần nhất dọc theo tia → điểm kết thúc của tia.
        class_238 searchBox = player.method_5829()
                .method_18804(look.method_1021(actualRange))
                .method_1014(2.5);
        // The search box is the caster's box swept along the shortened ray and grown 2.5 blocks
        // each way. It is a cheap superset that the loop filters exactly.
        class_1309 hit = null;
        double closestDot = Double.MAX_VALUE;
        for (class_1309 candidate : sw.method_8390(
                class_1309.class,
                searchBox, e -> e != player && e.method_5805() && !e.method_5722(player))) {
            // rel is the candidate's position relative to the eye; because look is a unit vector,
            // the dot product is how far along the ray the candidate sits.
            class_243 rel = candidate.method_19538().method_1020(eye);
            double dot = rel.method_1026(look);
            // Rejects candidates behind the eye or beyond the shortened ray plus their own width.
            if (dot < 0 || dot > actualRange + candidate.method_17681()) continue;
            // With a unit look vector, the cross product's length is the perpendicular distance to
            // the ray. For example, rel (0, 0.5, 8) along look (0, 0, 1) gives dot 8 and distance
            // 0.5, so the candidate passes and end moves 8 blocks out.
            double distToLine = rel.method_1036(look).method_1033();
            if (distToLine > 2.0) continue;
            // The smallest dot wins, so the entity nearest along the ray sets end and a farther
            // candidate found later never replaces it.
            if (dot < closestDot) {
                closestDot = dot;
                hit = candidate;
                end = eye.method_1019(look.method_1021(dot));
            }
        }

        // Particle bắn tia
        for (double d = 1.0; d <= actualRange; d += 0.5) {
            class_243 point = eye.method_1019(look.method_1021(d));
            sw.method_14199(class_2398.field_46763, point.field_1352, point.field_1351, point.field_1350,                    1, 0.05, 0.05, 0.05, 0);
        }

        // Phóng to các entity trong vùng ±2 block quanh điểm kết thúc
        class_238 areaBox = new class_238(end.field_1352 - 2.0, end.field_1351 - 2.0, end.field_1350 - 2.0,
                end.field_1352 + 2.0, end.field_1351 + 2.0, end.field_1350 + 2.0);
        boolean hitAny = false;
        for (class_1309 candidate : sw.method_8390(
                class_1309.class,
                areaBox, e -> e != player && e.method_5805() && !e.method_5722(player))) {
            // An entity counts if its box merely touches the ±2 area box, so this drops any entity
            // whose position is farther than 4 blocks from end (squared distance over 16). One 3
            // blocks away has a squared distance of 9 and is kept.
            if (candidate.method_5707(end) > 16.0) continue; // bỏ entity xa hơn 4 block
            enlargeTarget(sw, candidate, now);
            hitAny = true;
            // Each enlarged entity gets its own chat line naming it, so enlarging three entities
            // sends three messages.
            player.method_7353(class_2561.method_43469(
                    "message.weapontu.shrinkray.enlarge", candidate.method_5477().getString()), false);
        }
        // Impact particles and sound play only when at least one entity was enlarged.
        if (hitAny) {
            sw.method_14199(class_2398.field_11221, end.field_1352, end.field_1351, end.field_1350, 3,
                    0.3, 0.3, 0.3, 0.05);
            sw.method_8396(null, class_2338.method_49638(end),
                    class_3417.field_14545, class_3419.field_15251, 1.0f, 0.7f);
        }

        // The cooldown is set on every cast, including one that enlarged nothing; this method
        // never checks it first.
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.SHRINK_RAY, now);
    }

    public static void enlargeTarget(class_3218 sw, class_1309 target, long now) {
        // Mirrors shrinkSelf's remove-then-add, so a repeat hit replaces the scale modifier rather
        // than stacking it.
        class_1324 scaleAttr = target.method_5996(class_5134.field_47760);
        if (scaleAttr != null) {
            scaleAttr.method_6200(ENLARGE_MOD_ID);
            scaleAttr.method_26835(new class_1322(ENLARGE_MOD_ID, 1.5,
                    class_1322.class_1323.field_6328));
        }
        // Adds a status effect of the same 300-tick length at amplifier 0 alongside the scale
        // change.
        target.method_6092(new class_1293(
                class_1294.field_5909, EFFECT_DURATION_TICKS, 0));
        // Unlike shrinkSelf, an already enlarged target is not refused: put overwrites its expiry,
        // so a second hit restarts the full 300 ticks.
        ENLARGED_UNTIL.put(target.method_5667(), now + EFFECT_DURATION_TICKS);
        // Particles are centred at half the target's height.
        sw.method_14199(class_2398.field_11203, target.method_23317(),
                target.method_23318() + target.method_17682() / 2.0, target.method_23321(),
                25, 0.4, 0.5, 0.4, 0.05);
    }
}

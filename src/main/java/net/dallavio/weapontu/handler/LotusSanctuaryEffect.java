/*
 * Keeps one circular zone per owner UUID, fixed where the owner stood at activation, and advances
 * every zone once per server tick. init registers that tick, a stopping hook that removes all
 * zones, and an ALLOW_DAMAGE hook that cancels damage between two distinct class_1657 entities
 * whenever either stands in any zone. activate replaces an owner's existing zone. Each Sanctuary
 * samples ground heights, spawns and animates item displays on the rim and at the centre, draws
 * rim and pulse particles, strips some status effects on each pulse, and sends the owner duration
 * payloads. A zone's tick returns true when it must be dropped: 20 ticks after its duration ends,
 * or once its owner can no longer be found.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4081;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hiệu ứng "Liên Hoa Phật Quốc".
 *
 * Một vùng bảo hộ hình tròn cố định tại vị trí kích hoạt:
 *  - 8 trụ vàng mọc dần dọc viền vòng, mandala và đài sen xoay chậm ở tâm (item display).
 *  - Viền vòng bằng hạt, nhấp nháy màu cam khi sắp hết giờ.
 *  - Sóng tịnh lan từ tâm định kỳ, xoá hiệu ứng có hại của người chơi trong vùng.
 *  - Người chơi không thể gây sát thương cho nhau khi một trong hai đứng trong vùng.
 * Hết giờ: các trụ và đài tan dần rồi bị xoá.
 */
public final class LotusSanctuaryEffect {
    /**
     * Private constructor; everything here is reached through static methods.
     */
    private LotusSanctuaryEffect() {}

    // ==========================================================
    // Chỉnh nhanh trong này.
    // ==========================================================
    public static final int DEFAULT_RADIUS = 30;
    /**
     * Counted in server ticks, the same unit as age and remaining in Sanctuary.tick.
     */
    public static final int DEFAULT_DURATION = 600;          // 30 giây

    /** false: vòng cố định tại vị trí kích hoạt, không đi theo chủ. */
    private static final boolean FOLLOW_OWNER = false;
    /** Chặn sát thương giữa người chơi trong vùng. */
    private static final boolean PEACE_BARRIER = true;
    /** Mỗi sóng tịnh xoá hiệu ứng có hại của người chơi trong vùng. */
    private static final boolean CLEANSE_ON_PULSE = true;
    private static final boolean PUSH_BACK_HOSTILES = false;

    /**
     * Pulses start at age 10 and then every 100 ticks. With a 600-tick duration they start at ages
     * 10, 110, …, 510; at 610 none remains to be started.
     */
    private static final int PULSE_INTERVAL = 100;           // sóng tịnh mỗi ~5 s
    /**
     * A pulse takes this many ticks to grow from the centre to the rim. stepPulse also starts a
     * new pulse only if more ticks than this remain, so each pulse finishes before expiry.
     */
    private static final int PULSE_TRAVEL = 44;
    /**
     * In the last 100 ticks the rim turns orange and blinks, and the pillars dim in step with it.
     */
    private static final int WARN_TICKS = 100;
    /**
     * 120 samples put rim heights 3 degrees apart, about 1.57 blocks of arc at radius 30.
     */
    private static final int SAMPLES = 120;                  // số điểm lấy mẫu độ cao quanh viền
    // Tỉ lệ hiển thị của các item display
    private static final float PILLAR_SCALE = 3.2f;
    /**
     * These scales are the full sizes; they are multiplied by the grow/fade factor g before use.
     */
    private static final float MANDALA_SCALE = 3.2f;
    private static final float THRONE_SCALE = 1.5f;

    /**
     * Keyed by owner UUID, so one owner has at most one zone. Both the damage hook and the tick
     * iterate it.
     */
    private static final Map<UUID, Sanctuary> ACTIVE = new HashMap<>();
    /**
     * Server tick of the last blocked-hit feedback, per attacker UUID.
     */
    private static final Map<UUID, Integer> DING_CD = new HashMap<>();
    /**
     * Used only to jitter particle positions and speeds.
     */
    private static final Random RNG = new Random();

    /**
     * Each call registers the handlers again, so calling it twice doubles every tick and damage
     * check.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(LotusSanctuaryEffect::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> { cleanupAll(); DING_CD.clear(); });

        // ---- Chặn sát thương PvP trong vùng: phát tiếng và thông báo thay vì gây sát thương ----
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Victims that are not class_1657 are always allowed through.
            if (!(entity instanceof class_1657 victim)) return true;
            // The attacker is whatever method_5529 returns. Self-hits and non-class_1657 sources
            // pass.
            class_1297 se = source.method_5529();
            if (!(se instanceof class_1657 attacker) || attacker == victim) return true;
            for (Sanctuary s : ACTIVE.values()) {
                // Either party inside is enough, so an attacker inside hitting a victim outside is
                // also blocked.
                if (!s.contains(victim) && !s.contains(attacker)) continue;
                // now is the tick counter of the victim world's server; it is compared against
                // stored values in DING_CD.
                int now = ((class_3218) victim.method_37908()).method_8503().method_3780();
                // The default of -100 makes the first blocked hit always give feedback. After
                // feedback at tick 200, the next one needs 215 < now, so it comes at tick 216 or
                // later.
                if (DING_CD.getOrDefault(attacker.method_5667(), -100) + 15 < now) {
                    DING_CD.put(attacker.method_5667(), now);
                    ((class_3218) attacker.method_37908()).method_8396(null, attacker.method_24515(),
                            class_3417.field_17265, class_3419.field_15248, 1.4f, 1.6f);
                    attacker.method_7353(
                            class_2561.method_43471("message.weapontu.lotus_sanctuary.no_damage"), true);
                }
                // The damage is cancelled even while the feedback is on cooldown.
                return false;
            }
            return true;
        });
    }

    /**
     * The old zone is removed and its displays discarded before the new zone is built at the
     * owner's current position.
     */
    public static void activate(class_3222 owner, int radius, int durationTicks) {
        Sanctuary old = ACTIVE.remove(owner.method_5667());
        if (old != null) old.cleanup();
        ACTIVE.put(owner.method_5667(), new Sanctuary(owner, radius, durationTicks));
    }

    /**
     * True from activate until the zone is dropped, including its 20-tick fade after expiry.
     */
    public static boolean isActive(UUID owner) { return ACTIVE.containsKey(owner); }

    /**
     * Uses the same Sanctuary.contains test as the damage hook.
     */
    public static boolean isInsideAny(class_1297 e) {
        for (Sanctuary s : ACTIVE.values()) if (s.contains(e)) return true;
        return false;
    }

    /**
     * Removal goes through the iterator so the map can shrink during the loop. A zone that returns
     * true has already run its own cleanup.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Sanctuary> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Sanctuary s = it.next();
            if (s.tick(server)) it.remove();
        }
    }

    /**
     * Does nothing if the owner has no zone.
     */
    public static void cleanup(UUID ownerId) { Sanctuary s = ACTIVE.remove(ownerId); if (s != null) s.cleanup(); }

    /**
     * Every zone is cleaned first, then the map is emptied.
     */
    public static void cleanupAll() {
        for (Sanctuary s : ACTIVE.values()) s.cleanup();
        ACTIVE.clear();
    }

    /** ================= Một vùng bảo hộ ================= */
    private static final class Sanctuary {
        /**
         * Only the UUID is kept; the owner is looked up again on every tick and in cleanup.
         */
        final UUID ownerId;
        /**
         * Fixed at activation; contains rejects entities in any other world.
         */
        final class_3218 world;
        final double radius;
        final int duration;

        /**
         * Assigned only in the constructor, so the zone never moves.
         */
        class_243 center;
        /**
         * Incremented at the start of each tick, so the first tick sees age 1.
         */
        int age = 0;

        /**
         * Ground heights at SAMPLES evenly spaced angles on the rim. ringY reads them.
         */
        final double[] ring = new double[SAMPLES];
        /**
         * Ground height under each of the 8 pillars, at 45-degree steps starting at angle 0.
         */
        final double[] pillarY = new double[8];
        /**
         * Ground height at the centre. It is also the reference for the rim searches and pulse
         * searches.
         */
        double centerY;

        /**
         * Slots stay null until each pillar's grow factor first turns positive.
         */
        final class_8113.class_8122[] pillars = new class_8113.class_8122[8];  // trụ vàng
        class_8113.class_8122 mandala;     // mandala
        class_8113.class_8122 throne;      // đài sen

        /**
         * Collects UUIDs of class_1569 entities seen inside during stepEntities.
         */
        final Set<UUID> pacified = new HashSet<>();
        /**
         * Holds the age at which each pulse started. An entry is removed once it is older than
         * PULSE_TRAVEL.
         */
        final List<Integer> pulses = new ArrayList<>();

        /**
         * Heights are sampled before any tick or draw reads them. The payload reports full time
         * remaining out of the full duration.
         */
        Sanctuary(class_3222 owner, int radius, int duration) {
            this.ownerId = owner.method_5667();
            this.world = owner.method_51469();
            this.radius = radius;
            this.duration = duration;
            this.center = owner.method_19538();
            refreshGround();

            class_2338 bp = owner.method_24515();
            world.method_8396(null, bp, class_3417.field_19167, class_3419.field_15248, 4f, 0.7f);
            world.method_8396(null, bp, class_3417.field_26980, class_3419.field_15248, 3f, 1.2f);
            world.method_8396(null, bp, class_3417.field_14703, class_3419.field_15248, 1.5f, 1.4f);
            ServerPlayNetworking.send(owner, new SyncSkillDurationPayload("lotus", this.duration, this.duration));
        }

        /**
         * The test is a horizontal disc plus a band 40 blocks above or below the activation y, not
         * the ground y. At radius 30, an entity at dx 20, dz 22 gives 400 + 484 = 884 ≤ 900, so it
         * is inside.
         */
        boolean contains(class_1297 e) {
            if (e.method_37908() != world) return false;
            double dx = e.method_23317() - center.field_1352, dz = e.method_23321() - center.field_1350;
            return dx * dx + dz * dz <= radius * radius
                    && Math.abs(e.method_23318() - center.field_1351) <= 40.0;
        }

        boolean tick(MinecraftServer server) {
            age++;
            // If the owner is not in the player list, the zone ends at once without the closing
            // burst.
            class_3222 owner = server.method_3760().method_14602(ownerId);
            if (owner == null) { cleanup(); return true; }
            // Heights are refreshed on the first tick and then once a second, so terrain changes
            // show up.
            if (age == 1 || age % 20 == 0) refreshGround();

            // remaining reaches 0 at expiry and keeps falling, which drives the 20-tick fade.
            int remaining = duration - age;
            // Matching uses each player's own y, so only horizontal distance counts. The list lets
            // drawing skip points that no nearby class_3222 could see.
            List<class_3222> viewers = world.method_18766(p -> p.method_5649(center.field_1352, p.method_23318(),
                    center.field_1350) <= (radius + 40.0) * (radius + 40.0));

            // ---- Hiệu ứng hình ảnh (animations) ----
            stepPillars(viewers, remaining);
            // Pillars and the centre keep running after expiry so they can fade out.
            stepCenter(remaining);

            // ---- Lõi hiệu ứng, chỉ chạy khi còn thời gian ----
            if (remaining > 0) {
                // Rim, pulses, ambient particles and the entity scan run only while time remains.
                stepRing(viewers, remaining);
                stepPulse(viewers, remaining);
                stepAmbient(viewers);
                // Scans entities every 10 ticks, not every tick.
                if (age % 10 == 0) stepEntities(viewers);
            }

            // ---- Kết thúc ----
            if (remaining == 0) {
                class_2338 bp = class_2338.method_49638(center);
                world.method_8396(null, bp, class_3417.field_19167, class_3419.field_15248, 4f, 0.5f);
                world.method_8396(null, bp, class_3417.field_19344, class_3419.field_15248, 1.5f, 1.2f);
                for (int k = 0; k < 8; k++) {
                    double a = k * Math.PI / 4;
                    world.method_14199(class_2398.field_43379, center.field_1352 + Math.cos(a) * radius,
                            pillarY[k] + 1.5, center.field_1350 + Math.sin(a) * radius, 40, 1.0, 1.5, 1.0, 0.1);
                }
                world.method_14199(class_2398.field_43379, center.field_1352, centerY + 1.0, center.field_1350,
                        80, 2.5, 1.5, 2.5, 0.15);
                ServerPlayNetworking.send(owner, new SyncSkillDurationPayload("lotus", 0L, this.duration));
            }

            // At remaining -20 the fade factor is 1 + (-20/20) = 0, so the displays are already
            // invisible when they are discarded. cleanup sends the zero payload again.
            if (remaining <= -20) { cleanup(); return true; }
            return false;
        }

        /**
         * Called from tick, activate, cleanup(UUID) and cleanupAll. It sends a zero payload if the
         * owner is online and discards every spawned display. The fields are not nulled, so a
         * second call only repeats the same calls.
         */
        void cleanup() {
            class_3222 owner = world.method_8503().method_3760().method_14602(ownerId);
            if (owner != null) ServerPlayNetworking.send(owner, new SyncSkillDurationPayload("lotus", 0L, this.duration));
            for (class_8113.class_8122 d : pillars) if (d != null) d.method_31472();
            if (mandala != null) mandala.method_31472();
            if (throne != null) throne.method_31472();
        }

        // ---------- Cao-độ ----------
        void refreshGround() {
            // The centre is searched around the activation y; rim points are searched around the
            // resulting centerY.
            centerY = groundY(world, center.field_1352, center.field_1350, center.field_1351);
            for (int i = 0; i < SAMPLES; i++) {
                double a = i * Math.PI * 2 / SAMPLES;
                ring[i] = groundY(world, center.field_1352 + Math.cos(a) * radius,
                        center.field_1350 + Math.sin(a) * radius, centerY);
            }
            // Angle k·π/4 equals sample 15k of the ring, so each pillar height matches that ring
            // sample.
            for (int k = 0; k < 8; k++) {
                double a = k * Math.PI / 4;
                pillarY[k] = groundY(world, center.field_1352 + Math.cos(a) * radius,
                        center.field_1350 + Math.sin(a) * radius, centerY);
            }
        }

        /**
         * Wraps any angle into [0, 2π) and rounds to the nearest sample. For a = -0.01, the
         * wrapped angle is 2π - 0.01, which rounds to index 120; % SAMPLES turns that into 0.
         */
        double ringY(double a) {
            a = ((a % (Math.PI * 2)) + Math.PI * 2) % (Math.PI * 2);
            return ring[(int) Math.round(a / (Math.PI * 2) * SAMPLES) % SAMPLES];
        }

        // =====================================================
        // 1) Viền vòng + trụ + mandala + đài sen
        // =====================================================
        /** Viền vòng; nhấp nháy màu cam khi sắp hết giờ. */
        void stepRing(List<class_3222> viewers, int remaining) {
            boolean warn = remaining <= WARN_TICKS;
            // During warning, age/5 even means shown, so ages 0–4 show, 5–9 hide, and so on.
            boolean blink = warn && (age / 5) % 2 == 0;
            class_2390 dust = new class_2390(
                    warn ? new Vector3f(1.0f, 0.45f, 0.15f) : new Vector3f(0.95f, 0.85f, 0.20f), 1.3f);
            // In the hidden windows the rim is not drawn at all, which produces the blink.
            if (warn && !blink) return;
            int pts = 72;
            // The rim turns 0.012 rad per tick. Odd ticks add half a step (2.5° between the 72
            // points), so alternate ticks fill the gaps.
            double rot = age * 0.012 + (age % 2) * (Math.PI / pts);
            for (int k = 0; k < pts; k++) {
                double a = rot + k * Math.PI * 2 / pts;
                double x = center.field_1352 + Math.cos(a) * radius, z = center.field_1350 + Math.sin(a) * radius;
                // A point is skipped unless some viewer is within 38 blocks of it horizontally.
                if (!near(viewers, x, z, 38)) continue;
                double y = ringY(a) + 0.2;
                world.method_14199(dust, x, y, z, 1, 0.05, 0.05, 0.05, 0.0);
                if (k % 3 == 0)
                    world.method_14199(class_2398.field_11207, x, y + 0.1, z, 0, 0.0, 1.0, 0.0, 0.04);
            }
        }

        /** 8 trụ mọc dần dọc viền vòng */
        void stepPillars(List<class_3222> viewers, int remaining) {
            for (int k = 0; k < 8; k++) {
                double a = k * Math.PI / 4;
                double x = center.field_1352 + Math.cos(a) * radius, z = center.field_1350 + Math.sin(a) * radius;
                // mọc dần trong 20 tick (so le từng trụ), mờ dần trong 1 s sau khi hết giờ
                float g = Math.min(1f, Math.max(0f, (age - k * 3) / 20f));
                // After expiry the factor falls linearly: at remaining -10 it is halved.
                if (remaining < 0) g *= Math.max(0f, 1f + remaining / 20f);
                // Dims to 75% in the same 5-tick windows in which the warning rim is shown.
                if (remaining <= WARN_TICKS && remaining > 0 && (age / 5) % 2 == 0) g *= 0.75f; // nhấp nháy cảnh báo

                // Pillar 0 spawns at age 1, where g = 1/20. Each pillar spawns at a 0.05 scale and
                // grows through later updates.
                if (pillars[k] == null && g > 0f) {
                    pillars[k] = spawn(ModItems.SANCTUARY_PILLAR,
                            new class_243(x, pillarY[k] + 2.3, z), xf(new Vector3f(), 0, 0.05f), 2.5f);
                }
                class_8113.class_8122 d = pillars[k];
                // A display removed elsewhere is skipped and never respawned, because its slot is
                // no longer null.
                if (d == null || !d.method_5805()) continue;
                // Every other tick, each pillar bobs by 0.18 blocks, phase-shifted by k, and
                // turns. Even pillars turn one way and odd pillars the other. The 2 passed to
                // method_52524 matches this update interval.
                if (age % 2 == 0) {
                    d.method_5814(x, pillarY[k] + 2.3 + 0.18 * Math.sin(age * 0.10 + k), z);  // nhấp nhô
                    float s = PILLAR_SCALE * g;
                    d.method_48849(xf(new Vector3f(), (float) (age * 0.03 * ((k % 2 == 0) ? 1 : -1)), s));
                    d.method_52524(2); d.method_52525(0);
                }
                // tia sáng từ chân trụ
                if (remaining > 0 && g > 0.5f && age % 3 == 0 && near(viewers, x, z, 60)) {
                    for (int i = 0; i < 3; i++)
                        world.method_14199(class_2398.field_11207,
                                x + (RNG.nextDouble() - .5) * .5, pillarY[k] + .6, z + (RNG.nextDouble() - .5) * .5,
                                0, 0.0, 1.0, 0.0, 0.22 + RNG.nextDouble() * 0.12);
                    world.method_14199(class_2398.field_43379, x, pillarY[k] + 2.6, z, 2, 0.7, 0.3, 0.7, 0.0);
                }
            }
        }

        /** Mandala + đài sen xoay chậm ở tâm */
        void stepCenter(int remaining) {
            // The centre pieces grow over 15 ticks and fade on the same 20-tick curve as the
            // pillars.
            float g = Math.min(1f, age / 15f);
            if (remaining < 0) g *= Math.max(0f, 1f + remaining / 20f);
            class_243 at = new class_243(center.field_1352, centerY, center.field_1350);

            // Mandala and throne are spawned together, so checking mandala alone covers both.
            if (mandala == null) {
                mandala = spawn(ModItems.SANCTUARY_MANDALA, at.method_1031(0, 0.05, 0), xf(new Vector3f(), 0, 0.05f), 2.0f);
                throne = spawn(ModItems.SANCTUARY_THRONE, at.method_1031(0, 0.8, 0), xf(new Vector3f(), 0, 0.05f), 2.0f);
            }
            if (age % 2 == 0) {
                // Breathes the mandala scale by ±3%.
                float pulse = 1f + 0.03f * (float) Math.sin(age * 0.12);
                // Mandala and throne turn in opposite directions at different speeds.
                upd(mandala, xf(new Vector3f(), age * 0.012f, MANDALA_SCALE * g * pulse), 2);
                upd(throne, xf(new Vector3f(), -age * 0.020f, THRONE_SCALE * g), 2);
            }
        }

        // =====================================================
        // 2) Sóng tịnh lan từ tâm
        // =====================================================
        void stepPulse(List<class_3222> viewers, int remaining) {
            if (age >= 10 && (age - 10) % PULSE_INTERVAL == 0 && remaining > PULSE_TRAVEL) {
                pulses.add(age);
                world.method_8396(null, class_2338.method_49638(center), class_3417.field_26980,
                        class_3419.field_15248, 2.5f, 0.9f);
                if (CLEANSE_ON_PULSE) {
                    // Covers only players for which contains is true. The effect list is copied
                    // because method_6016 changes it during the loop. An effect is removed only
                    // when its category is class_4081.field_18272.
                    for (class_3222 p : world.method_18766(pl -> contains(pl))) {
                        for (class_1293 inst : new ArrayList<>(p.method_6026())) {
                            if (inst.method_5579().comp_349().method_18792() == class_4081.field_18272)
                                p.method_6016(inst.method_5579());
                        }
                    }
                }
            }
            // vẽ các sóng đang lan
            class_2390 gold = new class_2390(new Vector3f(1.0f, 0.85f, 0.3f), 1.2f);
            // Each pulse draws its ring at the radius matching its age, then is dropped once older
            // than PULSE_TRAVEL.
            Iterator<Integer> it = pulses.iterator();
            while (it.hasNext()) {
                int t = age - it.next();
                if (t > PULSE_TRAVEL) { it.remove(); continue; }
                // The radius grows linearly: at radius 30 and t = 22, r = 15.
                double r = radius * (t / (double) PULSE_TRAVEL);
                // Skips the tiny first ring; at t = 0, r is 0.
                if (r < 0.5) continue;
                // Aims for one point per 1.1 blocks of circumference, clamped to 16–150. For r = 5
                // that gives 28 points; r = 30 would give about 171 and is capped at 150.
                int n = Math.max(16, Math.min(150, (int) (2 * Math.PI * r / 1.1)));
                for (int k = 0; k < n; k++) {
                    double a = k * Math.PI * 2 / n;
                    // bán kính gợn 8 cánh
                    double rr = r * (1.0 + 0.05 * Math.cos(8 * a));
                    double x = center.field_1352 + Math.cos(a) * rr, z = center.field_1350 + Math.sin(a) * rr;
                    if (!near(viewers, x, z, 38)) continue;
                    // Each drawn point runs its own groundY scan, so the pulse follows the
                    // terrain.
                    double y = groundY(world, x, z, centerY) + 0.25;
                    world.method_14199(gold, x, y, z, 1, 0.03, 0.03, 0.03, 0.0);
                    if (k % 2 == 0) world.method_14199(class_2398.field_11207, x, y, z, 0, 0.0, 1.0, 0.0, 0.05);
                    if (k % 5 == 0)
                        world.method_14199(class_2398.field_43379, x, y + 0.6, z, 1, 0.1, 0.2, 0.1, 0.0);
                }
            }
        }

        // =====================================================
        // 3) Không khí — hạt quanh người chơi trong vùng
        // =====================================================
        void stepAmbient(List<class_3222> viewers) {
            // Only viewers that are inside the zone get ambient particles.
            for (class_3222 p : viewers) {
                if (!contains(p)) continue;
                // hạt rơi quanh người chơi, chỉ trong vòng
                for (int i = 0; i < 3; i++) {
                    // Scatters points up to 12 blocks each way and discards any that fall outside
                    // the disc.
                    double x = p.method_23317() + (RNG.nextDouble() - .5) * 24;
                    double z = p.method_23321() + (RNG.nextDouble() - .5) * 24;
                    if ((x - center.field_1352) * (x - center.field_1352)
                            + (z - center.field_1350) * (z - center.field_1350) > radius * radius)
                        continue;
                    world.method_14199(class_2398.field_43379, x,
                            p.method_23318() + RNG.nextDouble() * 8 - 1, z, 1, 0.0, 0.0, 0.0, 0.0);
                }
                // The second particle type is emitted only every other tick.
                if (age % 2 == 0)
                    world.method_14199(class_2398.field_11220, p.method_23317() + (RNG.nextDouble() - .5) * 14,
                            p.method_23318() + RNG.nextDouble() * 4, p.method_23321() + (RNG.nextDouble() - .5) * 14,
                            0, 0.0, 0.6, 0.0, 0.04);
            }
            // âm thanh định kỳ
            if (age % 80 == 0)
                world.method_8396(null, class_2338.method_49638(center), class_3417.field_26980,
                        class_3419.field_15256, 0.6f, 1.9f);
        }

        // =====================================================
        // 4) Thực thể — đánh dấu quái vật trong vùng, vầng sáng cho sinh vật khác
        // =====================================================
        void stepEntities(List<class_3222> viewers) {
            // The box reaches 5 blocks past the rim horizontally, 30 below the centre y and 50
            // above it, so the rim-band check below also finds entities just outside.
            class_238 box = new class_238(center.field_1352 - radius - 5, center.field_1351 - 30,
                    center.field_1350 - radius - 5, center.field_1352 + radius + 5, center.field_1351 + 50,
                    center.field_1350 + radius + 5);
            // Keeps living entities, excluding class_3222 entities for which method_7325 is true.
            List<class_1309> list = world.method_8390(class_1309.class, box,
                    e -> e.method_5805() && !(e instanceof class_3222 sp && sp.method_7325()));

            class_2390 gold = new class_2390(new Vector3f(1.0f, 0.85f, 0.3f), 0.9f);
            // handled caps marked entities at 60 per scan; curtains caps rim curtains at 4.
            int curtains = 0, handled = 0;
            for (class_1309 e : list) {
                double dx = e.method_23317() - center.field_1352, dz = e.method_23321() - center.field_1350;
                double d = Math.sqrt(dx * dx + dz * dz);
                boolean inside = d <= radius;

                // handled increments only for inside entities, because of short-circuiting. It
                // counts them even when no viewer is close enough for drawing.
                if (inside && handled++ < 60 && near(viewers, e.method_23317(), e.method_23321(), 40)) {
                    double hy = e.method_23318() + e.method_17682() + 0.3;
                    if (e instanceof class_1569) {
                        // quái vật: đánh dấu và vẽ vòng hạt trên đầu
                        pacified.add(e.method_5667());
                        for (int i = 0; i < 6; i++) {
                            double a = i * Math.PI / 3;
                            world.method_14199(class_2398.field_43379, e.method_23317() + Math.cos(a) * 0.3,
                                    hy + 0.1, e.method_23321() + Math.sin(a) * 0.3, 0, 0.0, 0.2, 0.0, 0.05);
                        }
                        world.method_14199(class_2398.field_11207, e.method_23317(), hy + 0.15, e.method_23321(),
                                1, 0.05, 0.05, 0.05, 0.01);
                    } else {
                        // sinh vật khác: vầng sáng vàng trên đầu
                        for (int i = 0; i < 8; i++) {
                            double a = i * Math.PI / 4;
                            world.method_14199(gold, e.method_23317() + Math.cos(a) * 0.35,
                                    hy, e.method_23321() + Math.sin(a) * 0.35, 1, 0.0, 0.0, 0.0, 0.0);
                        }
                        world.method_14199(class_2398.field_11211, e.method_23317(), hy - 0.1, e.method_23321(),
                                1, 0.2, 0.1, 0.2, 0.0);
                    }
                }

                // màn gió ở viền khi quái vật đứng gần biên (tối đa 4 mỗi lần)
                if (e instanceof class_1569 && d > radius - 3 && d < radius + 4 && curtains++ < 4)
                    windCurtain(Math.atan2(dz, dx));
            }
        }

        /** Màn hạt dựng đứng trên viền vòng quanh góc a0 */
        void windCurtain(double a0) {
            // Spans about 0.32 rad around a0, roughly 9.6 blocks of rim at radius 30.
            for (double da = -0.16; da <= 0.16; da += 0.04) {
                double a = a0 + da;
                double x = center.field_1352 + Math.cos(a) * radius, z = center.field_1350 + Math.sin(a) * radius;
                double y0 = ringY(a);
                // Five layers, from the rim height up to 4 blocks above it.
                for (double h = 0; h <= 4.0; h += 1.0) {
                    world.method_14199(class_2398.field_43379, x, y0 + h, z, 1, 0.05, 0.10, 0.05, 0.0);
                    world.method_14199(class_2398.field_11207, x, y0 + h, z, 0, 0.0, 1.0, 0.0, 0.1);
                }
            }
        }

        // ==========================================================
        // Tạo item display
        // ==========================================================
        class_8113.class_8122 spawn(class_1792 item, class_243 at, class_4590 t, float viewRange) {
            // Builds the display, sets its item, position and transformation, then round-trips it
            // through a class_2487. The round trip sets sky and block brightness to 15 and
            // view_range before the display is added to the world.
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(at.field_1352, at.field_1351, at.field_1350);
            d.method_48849(t);
            class_2487 nbt = new class_2487();
            d.method_5647(nbt);
            class_2487 br = new class_2487(); br.method_10569("sky", 15); br.method_10569("block", 15);
            nbt.method_10566("brightness", br);
            nbt.method_10548("view_range", viewRange);
            d.method_5651(nbt);
            d.method_5780("lotus_sanctuary");
            world.method_8649(d);
            return d;
        }
    }

    /**
     * Builds a transformation with translation t, a rotation of yaw about Y, a uniform scale s,
     * and an identity second rotation.
     */
    private static class_4590 xf(Vector3f t, float yaw, float s) {
        return new class_4590(t, new Quaternionf().rotationY(yaw), new Vector3f(s, s, s), new Quaternionf());
    }

    /**
     * Applies a new transformation with the same two calls used for pillars: method_52524 gets dur
     * and method_52525 gets 0.
     */
    private static void upd(class_8113.class_8122 d, class_4590 t, int dur) {
        d.method_48849(t); d.method_52524(dur); d.method_52525(0);
    }

    /**
     * Horizontal distance only. It is true if any listed player is within r of (x, z).
     */
    private static boolean near(List<class_3222> v, double x, double z, double r) {
        for (class_3222 p : v) {
            double dx = p.method_23317() - x, dz = p.method_23321() - z;
            if (dx * dx + dz * dz <= r * r) return true;
        }
        return false;
    }

    /**
     * If method_12123 is false for the 16-block column holding (bx, bz), ref is returned
     * unchanged. Otherwise the search scans down from (int) ref + 8 to (int) ref - 14 and returns
     * one above the first block that passes the method_26206 check on its upward face or that
     * holds fluid. If none matches, ref is returned. For ref 64.7 the scan runs from 72 down to
     * 50.
     */
    static double groundY(class_3218 w, double x, double z, double ref) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        if (!w.method_14178().method_12123(bx >> 4, bz >> 4)) return ref;
        for (int y = (int) ref + 8; y >= (int) ref - 14; y--) {
            class_2338 p = new class_2338(bx, y, bz);
            class_2680 s = w.method_8320(p);
            if (s.method_26206(w, p, class_2350.field_11036) || !s.method_26227().method_15769())
                return y + 1;
        }
        return ref;
    }
}

/*
 * Drives the Excalibur Morgan weapon's two right-click skills and the timed visuals they leave
 * behind. use() either cleanses effects when sneaking or queues a 60-tick charge in
 * CHARGING_PLAYERS. tickCharging() counts that charge down each server tick, cancels it if the
 * wielder dies, vanishes or stops holding the item, and calls fireBeam() when it reaches zero.
 * fireBeam() and shootMiniBeam() raycast along the view direction, damage living entities near the
 * beam axis, and call spawnBeamPart() to create block display entities tracked in BEAM_DISPLAYS.
 * tickDisplays() shrinks those displays ten ticks before they expire and then discards them; both
 * tick methods must run every server tick for charges and displays to advance.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ExcaliburMorganHandler {

    public static final Map<UUID, ChargeState> CHARGING_PLAYERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> CLEANSE_COOLDOWNS = new ConcurrentHashMap<>();

    private ExcaliburMorganHandler() {}

    /**
     * Tries the UUID as an online player first, then scans every server world for an entity with
     * that UUID, so non-player wielders can also charge; returns null when nothing is found or the
     * match is not a living entity.
     */
    private static class_1309 getLivingEntity(MinecraftServer server, UUID uid) {
        class_1309 entity = server.method_3760().method_14602(uid);
        if (entity != null) return entity;
        for (class_3218 w : server.method_3738()) {
            class_1297 e = w.method_14190(uid);
            if (e instanceof class_1309 le) return le;
        }
        return null;
    }

    /**
     * True only while fireBeam()'s explosion call runs, and reset immediately after it.
     */
    public static boolean isExploding = false;

    /**
     * Triggered on right click with Excalibur Morgan.
     */
    public static void use(class_1309 player, long now) {
        UUID uid = player.method_5667();

        // 1. Đang Sneak -> Cleanse
        if (player.method_5715()) {
            if (WeaponTuState.isOnCooldown(uid, WeaponKind.EXCALIBUR_MORGAN_CLEANSE, now)) {
                if (player instanceof class_3222 p) {
                    long remaining = WeaponTuState.getRemainingCooldown(uid, WeaponKind.EXCALIBUR_MORGAN_CLEANSE, now);
                    // Remaining ticks are rounded up to whole seconds: 21 ticks gives (21 + 19) /
                    // 20 = 2, and 20 ticks gives exactly 1.
                    p.method_7353(class_2561.method_43469("message.weapontu.excalibur_morgan.cleanse_cooldown", (remaining + 19L) / 20L), true);
                }
                return;
            }

            // Sneaking always takes this branch and returns, so it never starts a charge or
            // touches the beam cooldown.
            doCleanse(player);
            WeaponTuState.setCooldown(uid, WeaponKind.EXCALIBUR_MORGAN_CLEANSE, now);
            return;
        }

        // 2. Không Sneak -> Bắt đầu bắn laser
        if (CHARGING_PLAYERS.containsKey(uid)) {
            // An existing entry means a charge is already counting down; a second click does not
            // restart the 60 ticks.
            return; // Đang sạc, không cho cast lại
        }

        // 3. Kiểm tra hồi chiêu
        if (WeaponTuState.isOnCooldown(uid, WeaponKind.EXCALIBUR_MORGAN, now)) {
            return;
        }

        // Bắt đầu sạc 60 ticks (3 giây)
        CHARGING_PLAYERS.put(uid, new ChargeState(60));

        // Hiệu ứng sạc: Âm thanh tích tụ
        if (player.method_37908() instanceof class_3218 sw) {
            // The charge sound is played by running a playsound command at the wielder's position
            // in this world, so it reaches every player within 30 blocks at volume 1 and pitch 1.
            sw.method_8503().method_3734().method_44252(
                    sw.method_8503().method_3739().method_9217().method_9208(player.method_19538()).method_9227(sw),
                    "playsound weapontu:custome.excalibur_morgan.charge player @a[distance=..30] "
                    + player.method_23317() + " " + player.method_23318() + " " + player.method_23321() + " 1 1"
            );
        }

        // Tells the client that a 60-of-60-tick charge has begun under the key excalibur_charge;
        // tickCharging() later sends 0 of 60 whenever the charge ends, for any reason.
        if (player instanceof class_3222 p) {
            ServerPlayNetworking.send(p,
                new SyncSkillDurationPayload("excalibur_charge", 60L, 60L, false));
        }
    }

    /**
     * Removes a fixed list of ten status effects, then plays sounds, spawns particles and, for
     * players, shows a message; nothing at all happens when the entity is not in a server world.
     */
    private static void doCleanse(class_1309 player) {
        if (player.method_37908() instanceof class_3218 sw) {
            // Gỡ các hiệu ứng bất lợi
            player.method_6016(class_1294.field_5899);
            player.method_6016(class_1294.field_5920);
            player.method_6016(class_1294.field_5909);
            player.method_6016(class_1294.field_5911);
            player.method_6016(class_1294.field_5901);
            player.method_6016(class_1294.field_5919);
            player.method_6016(class_1294.field_5903);
            player.method_6016(class_1294.field_5902);
            player.method_6016(class_1294.field_38092);
            player.method_6016(class_1294.field_5916);

            sw.method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 1.0f, 2.0f);
            sw.method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 0.5f, 1.8f);

            sw.method_14199(class_2398.field_11220, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 80, 0.5, 1.0, 0.5, 0.1);
            sw.method_14199(class_2398.field_11207, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 30, 0.3, 0.5, 0.3, 0.1);

            if (player instanceof class_3222 p) {
                p.method_7353(class_2561.method_43471("message.weapontu.excaliburmorganhandler.52"), true);
            }
        }
    }

    public static void tickCharging(MinecraftServer server) {
        long now = server.method_3780();

        // Entries are removed while iterating, which the concurrent map permits.
        for (var entry : CHARGING_PLAYERS.entrySet()) {
            UUID uid = entry.getKey();
            var state = entry.getValue();

            var player = getLivingEntity(server, uid);

            // Dead or missing wielders lose the charge without firing; the player is looked up
            // again because the entity found above may be null.
            if (player == null || !player.method_5805()) {
                CHARGING_PLAYERS.remove(uid);
                class_3222 p = server.method_3760().method_14602(uid);
                if (p != null) {
                    ServerPlayNetworking.send(p, new SyncSkillDurationPayload("excalibur_charge", 0L, 60L, false));
                }
                continue;
            }

            // The weapon may be in either hand; letting go of it cancels the charge and resets the
            // client bar without firing, and no cooldown is set because only fireBeam() sets it.
            boolean holding = player.method_6047().method_31574(ModItems.EXCALIBUR_MORGAN)
                    || player.method_6079().method_31574(ModItems.EXCALIBUR_MORGAN);

            if (!holding) {
                CHARGING_PLAYERS.remove(uid);
                if (player instanceof class_3222 p) {
                    ServerPlayNetworking.send(p, new SyncSkillDurationPayload("excalibur_charge", 0L, 60L, false));
                }
                continue;
            }

            // Đếm ngược thời gian sạc
            if (player.method_37908() instanceof class_3218 sw) {
                // The countdown only advances while the wielder is in a server world. Starting
                // from 60, the warning sound plays on the tick that leaves 10, and the beam fires
                // on the tick that reaches 0, the 60th processed tick.
                state.ticksLeft--;

                // Particle tụ họp quanh người mỗi tick để cho mượt
                sw.method_14199(class_2398.field_11249, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 12, 0.6, 0.4, 0.6, 0.08);
                sw.method_14199(class_2398.field_11251, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 8, 0.4, 0.3, 0.4, 0.1);

                if (state.ticksLeft == 10) {
                    sw.method_8396(null, player.method_24515(), class_3417.field_14891, class_3419.field_15248, 1.0f, 2.0f);
                }

                if (state.ticksLeft <= 0) {
                    // The entry is removed before fireBeam() runs, so a use() arriving afterwards
                    // no longer sees a charge in progress.
                    CHARGING_PLAYERS.remove(uid);
                    if (player instanceof class_3222 p) {
                        ServerPlayNetworking.send(p, new SyncSkillDurationPayload("excalibur_charge", 0L, 60L, false));
                    }
                    fireBeam(player, now);
                }
            }
        }
    }

    public static void fireBeam(class_1309 shooter, long now) {
        // The cast relies on the shooter being in a server world; tickCharging() checks this
        // before calling.
        class_3218 sw = (class_3218) shooter.method_37908();

        class_243 eye = shooter.method_33571();
        class_243 look = shooter.method_5828(1.0F);

        // Âm thanh ngân của laser
        sw.method_8503().method_3734().method_44252(
                sw.method_8503().method_3739().method_9217().method_9208(shooter.method_19538()).method_9227(sw),
                "playsound weapontu:custome.excalibur_morgan.fire player @a[distance=..80] "
                + shooter.method_23317() + " " + shooter.method_23318() + " " + shooter.method_23321() + " 5 1"
        );

        // -- Đặt Cooldown Tia Laser chính tại đây --
        WeaponTuState.setCooldown(shooter.method_5667(), WeaponKind.EXCALIBUR_MORGAN, now);

        // -- Raycast tìm điểm va chạm của Laser --
        double maxDist = 80.0;
        // Raycasts from the eye up to 80 blocks along the look vector, excluding the shooter.
        class_3959 context = new class_3959(
                eye,
                eye.method_1019(look.method_1021(maxDist)),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                shooter
        );
        class_3965 blockHit = sw.method_17742(context);

        double actualDistance = maxDist;
        class_243 end = eye.method_1019(look.method_1021(maxDist));

        // If a block is hit, the beam stops there. Example: a wall 25 blocks ahead gives
        // actualDistance 25 and end at the hit point, while a miss keeps 80 and the far endpoint.
        if (blockHit.method_17783() != class_239.class_240.field_1333) {
            actualDistance = eye.method_1022(blockHit.method_17784());
            end = blockHit.method_17784();
        }

        // Vụ nổ tại điểm va chạm (sức nổ 6.0)
        isExploding = true;
        sw.method_8537(shooter, end.field_1352, end.field_1351, end.field_1350, 6.0F, false, class_1937.class_7867.field_40891);
        isExploding = false;

        // The search box is the shooter's bounding box swept along the beam and grown by 6 on
        // every side. It is then unioned with a 12-block cube around the impact point, so entities
        // caught by the explosion are still candidates.
        class_238 searchBox = shooter.method_5829().method_18804(look.method_1021(actualDistance)).method_1014(6.0);

        // Phạm vi sát thương bao gồm cả cylinder của tia laser (bán kính 6) và hình cầu của vụ nổ (bán kính 6)
        class_238 explosionBox = new class_238(
                end.field_1352 - 6.0, end.field_1351 - 6.0, end.field_1350 - 6.0,
                end.field_1352 + 6.0, end.field_1351 + 6.0, end.field_1350 + 6.0
        );
        searchBox = searchBox.method_991(explosionBox);
        List<class_1309> targets = sw.method_8390(class_1309.class, searchBox, e -> e != shooter && e.method_5805() && !e.method_5722(shooter));

        for (class_1309 target : targets) {
            class_243 pos = target.method_19538();
            // p is the target's position relative to the eye. Its dot product with look is the
            // distance along the beam, and the length of its cross product with look is the
            // distance from the beam axis.
            class_243 p = pos.method_1020(eye);

            // Khoảng cách từ tâm quái đến trục của tia Laser (để phát hiện lúc tia bắn xuyên qua)
            double distToLine = p.method_1036(look).method_1033();
            double dot = p.method_1026(look);
            // Bỏ qua quái nằm sau lưng hoặc vượt quá điểm va chạm
            boolean hitByBeam = dot >= 0 && dot <= actualDistance + target.method_17681() && distToLine <= 6.0; // Bán kính vùng laser 6
            // Hoặc quái bị vụ nổ quét trúng
            boolean hitByExplosion = target.method_5707(end) <= 36.0; // 6.0 bán kính * 6.0 bán kính = 36.0

            // A target passing both tests is still damaged only once: 20 damage plus two 100-tick
            // effects at amplifiers 0 and 2.
            if (hitByBeam || hitByExplosion) {
                float damageAmount = 20.0f;
                target.method_5643(sw.method_48963().method_48815(shooter, shooter), damageAmount);
                target.method_6092(new class_1293(class_1294.field_38092, 100, 0)); // 5 giây
                target.method_6092(new class_1293(class_1294.field_5920, 100, 2)); // 5 giây
            }
        }

        // Hiệu ứng hạt dọc đường laser
        for (double d = 1.0; d <= actualDistance; d += 1.0) {
            // One particle step per block from 1 up to the beam length, so a beam shorter than 1
            // block draws none.
            class_243 point = eye.method_1019(look.method_1021(d));
            sw.method_14199(class_2398.field_23114, point.field_1352, point.field_1351, point.field_1350, 2, 0.2, 0.2, 0.2, 0.05);
            sw.method_14199(class_2398.field_11249, point.field_1352, point.field_1351, point.field_1350, 2, 0.1, 0.1, 0.1, 0.01);
        }

        // Đồng bộ hình ảnh tia Laser CỰC TO cho Client
        float yaw = shooter.method_36454();
        float pitch = shooter.method_36455();
        // Dịch chuyển tia laser ra trước một chút để không che mất đầu
        class_243 beamStart = eye.method_1019(look.method_1021(2.0));

        // Three nested layers share position and rotation, and each is offset by minus half its
        // cross-section so it is centred on the beam line (the 10×10 core shifts by -5, -5).
        // Length is fixed at 80 even when a block stopped the beam sooner, and each layer lasts 60
        // ticks.
        spawnBeamPart(sw, beamStart, yaw, pitch, class_2246.field_23869, -5.0f, -5.0f, 10.0f, 10.0f, 80.0f, 60L); // Lõi
        spawnBeamPart(sw, beamStart, yaw, pitch, class_2246.field_10272, -5.5f, -5.5f, 11.0f, 11.0f, 80.0f, 60L); // Vỏ
        spawnBeamPart(sw, beamStart, yaw, pitch, class_2246.field_10399, -6.0f, -6.0f, 12.0f, 12.0f, 80.0f, 60L); // Viền bao ngoài

        // Hiệu ứng tại điểm va chạm
        sw.method_14199(class_2398.field_11221, end.field_1352, end.field_1351, end.field_1350, 5, 1.0, 1.0, 1.0, 0.1);
        sw.method_14199(class_2398.field_17909, end.field_1352, end.field_1351, end.field_1350, 5, 0.5, 0.5, 0.5, 0.1);

        if (shooter instanceof class_3222 player) {
            player.method_7353(class_2561.method_43471("message.weapontu.excaliburmorganhandler.55"), true);
        }
    }

    /**
     * Creates one block display entity at pos, rotated to yaw and pitch, adds it to the world, and
     * records its UUID with an absolute expiry tick so tickDisplays() can shrink and remove it.
     * The scaleY and scaleZ parameters become the X and Y scale components, and length becomes Z,
     * the axis the beam extends along.
     */
    private static void spawnBeamPart(class_3218 sw, class_243 pos, float yaw, float pitch,
            class_2248 block, float transX, float transY, float scaleY, float scaleZ,
            float length, long durationTicks) {
        class_8113.class_8115 display = new class_8113.class_8115(class_1299.field_42460, sw);
        display.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch);

        // Set BlockState
        display.method_48883(block.method_9564());

        Vector3f translation = new Vector3f(transX, transY, 0.0f);
        // Khối mặc định 1x1x1. Scale vector: X, Y = tiết diện tia, Z = chiều dài
        Vector3f scale = new Vector3f(scaleY, scaleZ, length);

        // Both rotations are identity quaternions, so orientation comes only from the entity's yaw
        // and pitch.
        class_4590 transform = new class_4590(translation, new Quaternionf(), scale, new Quaternionf());
        display.method_48849(transform);

        sw.method_8649(display);

        // Expiry is the current server tick plus durationTicks; the original scale is stored so
        // the shrink step can derive the narrower cross-section from it.
        BEAM_DISPLAYS.put(display.method_5667(), new BeamData(sw.method_8503().method_3780() + durationTicks, scaleY, scaleZ, length));
    }

    /**
     * Per-display record of its expiry tick and original scale, read only by tickDisplays().
     */
    private static class BeamData {
        long expireTick;
        float scaleY, scaleZ, length;

        BeamData(long expireTick, float scaleY, float scaleZ, float length) {
            this.expireTick = expireTick;
            this.scaleY = scaleY;
            this.scaleZ = scaleZ;
            this.length = length;
        }
    }
    /**
     * Keyed by display entity UUID; entries are removed only by tickDisplays() once they expire.
     */
    private static final Map<UUID, BeamData> BEAM_DISPLAYS = new ConcurrentHashMap<>();

    public static void tickDisplays(MinecraftServer server) {
        long now = server.method_3780();
        for (var entry : BEAM_DISPLAYS.entrySet()) {
            BeamData data = entry.getValue();
            // Only the UUID is stored, so every world is searched at expiry; the entity is
            // discarded wherever it is found, and the record is dropped either way, so an entity
            // that is already gone leaves no stale entry.
            if (now >= data.expireTick) {
                for (class_3218 world : server.method_3738()) {
                    class_1297 e = world.method_14190(entry.getKey());
                    if (e != null) e.method_31472();
                }
                BEAM_DISPLAYS.remove(entry.getKey());
            } else {
                long remain = data.expireTick - now;
                // The shrink happens only on the exact tick 10 before expiry, so it depends on
                // this running every tick. Example: the 10×10 core becomes 3 by 1 in cross-section
                // and keeps its length.
                if (remain == 10) {
                    for (class_3218 world : server.method_3738()) {
                        class_1297 e = world.method_14190(entry.getKey());
                        if (e instanceof class_8113.class_8115 display) {
                            // Thu nhỏ tiết diện tia laser khi còn 10 tick
                            Vector3f newScale = new Vector3f(data.scaleY * 0.3f, data.scaleZ * 0.1f, data.length);
                            Vector3f newTrans = new Vector3f(-newScale.x / 2.0f, -newScale.y / 2.0f, 0.0f);
                            class_4590 next = new class_4590(newTrans, new Quaternionf(), newScale, new Quaternionf());
                            display.method_48849(next);

                            display.method_52524(10);
                            display.method_52525(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * A smaller, instant beam: 20-block raycast, 3-block radius, 10 damage plus a 60-tick effect
     * at amplifier 1, with no explosion and no charge state, and no cooldown set here. It does
     * nothing outside a server world.
     */
    public static void shootMiniBeam(class_1309 shooter) {
        if (shooter.method_37908() instanceof class_3218 sw) {
            class_243 eye = shooter.method_33571();
            class_243 look = shooter.method_5828(1.0F);

            sw.method_8396(null, shooter.method_24515(), class_3417.field_38830, class_3419.field_15248, 2.0f, 0.6f);

            double maxDist = 20.0;
            double actualDistance = maxDist;
            class_3959 context = new class_3959(
                    eye, eye.method_1019(look.method_1021(maxDist)),
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    shooter
            );
            class_3965 blockHit = sw.method_17742(context);
            class_243 end = eye.method_1019(look.method_1021(maxDist));

            if (blockHit.method_17783() != class_239.class_240.field_1333) {
                actualDistance = eye.method_1022(blockHit.method_17784());
                end = blockHit.method_17784();
            }

            // The candidate box is the swept hitbox grown by 3; unlike fireBeam() there is no
            // explosion cube to add.
            class_238 searchBox = shooter.method_5829().method_18804(look.method_1021(actualDistance)).method_1014(3.0);
            List<class_1309> targets = sw.method_8390(class_1309.class, searchBox, e -> e != shooter && e.method_5805() && !e.method_5722(shooter));

            for (class_1309 target : targets) {
                class_243 p = target.method_19538().method_1020(eye);
                double distToLine = p.method_1036(look).method_1033();
                double dot = p.method_1026(look);
                // Uses the same projection test as fireBeam(): skip targets behind the eye, beyond
                // the hit point plus their width, or more than 3 blocks from the axis.
                if (dot < 0 || dot > actualDistance + target.method_17681() || distToLine > 3.0) continue;

                float damageAmount = 10.0f;
                target.method_5643(sw.method_48963().method_48815(shooter, shooter), damageAmount);
                target.method_6092(new class_1293(class_1294.field_5920, 60, 1));
            }

            for (double d = 1.0; d <= actualDistance; d += 1.0) {
                class_243 point = eye.method_1019(look.method_1021(d));
                sw.method_14199(class_2398.field_23114, point.field_1352, point.field_1351, point.field_1350, 1, 0.1, 0.1, 0.1, 0.01);
                sw.method_14199(class_2398.field_11249, point.field_1352, point.field_1351, point.field_1350, 1, 0.1, 0.1, 0.1, 0.01);
            }

            float yaw = shooter.method_36454();
            float pitch = shooter.method_36455();
            // Unlike the main beam, display length follows actualDistance, so a beam stopped by a
            // wall 12 blocks away draws 12 long.
            float length = (float) actualDistance;

            // Thu nhỏ làm mini beam, dịch chuyển ra trước 1.0 khối
            class_243 miniBeamStart = eye.method_1019(look.method_1021(1.0));

            // Layers are 4, 5 and 6 blocks wide, centred with half-width offsets as in fireBeam(),
            // and last 30 ticks.
            spawnBeamPart(sw, miniBeamStart, yaw, pitch, class_2246.field_23869, -2.0f, -2.0f, 4.0f, 4.0f, length, 30L);
            spawnBeamPart(sw, miniBeamStart, yaw, pitch, class_2246.field_10272, -2.5f, -2.5f, 5.0f, 5.0f, length, 30L);
            spawnBeamPart(sw, miniBeamStart, yaw, pitch, class_2246.field_10399, -3.0f, -3.0f, 6.0f, 6.0f, length, 30L);

            sw.method_14199(class_2398.field_11221, end.field_1352, end.field_1351, end.field_1350, 2, 0.5, 0.5, 0.5, 0.1);
            sw.method_14199(class_2398.field_17909, end.field_1352, end.field_1351, end.field_1350, 2, 0.3, 0.3, 0.3, 0.1);
        }
    }

    /**
     * Mutable countdown stored per charging UUID; only tickCharging() decrements it.
     */
    public static class ChargeState {
        public int ticksLeft;
        public ChargeState(int ticksLeft) { this.ticksLeft = ticksLeft; }
    }
}

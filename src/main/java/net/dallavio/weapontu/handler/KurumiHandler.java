/*
 * Implements a gun with twelve fire modes, driven by a right-click entry point (`use`) and a
 * per-tick entry point (`tickYudBet`). Sneaking steps the player's selected mode forward;
 * otherwise the selected mode fires once past its cooldowns. The shot casts a ray for the first
 * entity in line, then runs that mode's effect. State is kept per player UUID in static concurrent
 * maps: selected mode, per-mode last-fire tick, and a shared 10-tick gate in
 * `WeaponTuState.COOLDOWNS`. Modes 6 and 9 register clones with `NecroHandler`. Mode 11 leaves
 * anchors that `tickYudBet` resolves later.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public final class KurumiHandler {
    private KurumiHandler() {
        // Utility class.
    }

    /**
     * Selected mode per player, always kept in 0..11 by the modulo in `use`; a player with no
     * entry counts as mode 0.
     */
    private static final Map<UUID, Integer> MODE_MAP = new ConcurrentHashMap<>();
    /**
     * Per player, maps a mode number to the tick it last fired, not to an expiry tick, unlike the
     * global gate in `WeaponTuState.COOLDOWNS`.
     */
    private static final Map<UUID, Map<Integer, Long>> MODE_COOLDOWNS = new ConcurrentHashMap<>();

    /**
     * Clears only the per-mode timestamps, so every mode can fire at once; the selected mode and
     * the 10-tick gate are left as they are.
     */
    public static void resetCooldowns(UUID uid) {
        Map<Integer, Long> cds = MODE_COOLDOWNS.get(uid);
        if (cds != null) cds.clear();
    }

    /**
     * `now` is compared with ticks stored by earlier calls, so callers must pass the same tick
     * clock every time.
     */
    public static void use(class_3222 player, long now) {
        UUID uid = player.method_5667();
        
        // Sneak to cycle modes, with a 10-tick global cooldown
        if (player.method_5715()) {
            // Switching and firing share one `KURUMI` gate, so a switch also blocks firing for 10
            // ticks, and a shot blocks switching for 10 ticks.
            long nextSwitch = WeaponTuState.COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>())
                    .getOrDefault(WeaponKind.KURUMI, 0L);
            if (now < nextSwitch) return;

            int mode = MODE_MAP.getOrDefault(uid, 0);
            // Wraps after the last mode; for example, mode 11 becomes (11 + 1) % 12 = 0.
            mode = (mode + 1) % 12;
            MODE_MAP.put(uid, mode);

            WeaponTuState.COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>())
                    .put(WeaponKind.KURUMI, now + 10L);

            switchModeMessage(player, mode);
            return;
        }

        // Fire the current mode, subject to its own cooldown
        int mode = MODE_MAP.getOrDefault(uid, 0);
        long modeCd = getModeCooldownDuration(mode);

        long globalCd = WeaponTuState.COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>())
                .getOrDefault(WeaponKind.KURUMI, 0L);
        // This gate is checked before the per-mode timer, so a shot blocked here plays no sound
        // and records nothing.
        if (now < globalCd) return;

        Map<Integer, Long> myModeCds = MODE_COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
        // A mode with no entry counts as fired at tick 0, so while `now` is below that mode's
        // cooldown it is still refused.
        long lastFired = myModeCds.getOrDefault(mode, 0L);

        // For example, mode 3 fired at tick 5000 has a cooldown of 3600. At tick 8599 the
        // difference is 3599, so the click only plays the refusal sound. From tick 8600 it fires
        // again.
        if (now - lastFired < modeCd) {
            player.method_51469().method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0f, 0.5f);
            return;
        }

        // The timestamp and the gate are written before the effect runs, so a mode that then finds
        // no target still uses up its cooldown.
        myModeCds.put(mode, now);
        // `get` cannot return null here, because the `computeIfAbsent` above already created this
        // player's map.
        WeaponTuState.COOLDOWNS.get(uid).put(WeaponKind.KURUMI, now + 10L);

        fireMode(player, mode, now);
    }

    // Per-mode cooldowns in ticks
    private static long getModeCooldownDuration(int mode) {
        return switch (mode) {
            case 0 -> 350;
            case 1 -> 350;
            case 2 -> 350;
            case 3 -> 3600;
            case 4 -> 350;
            case 5 -> 500;
            case 6 -> 600;
            case 7 -> 350;
            case 8 -> 350;
            case 9 -> 560;
            case 10 -> 350;
            case 11 -> 700;
            default -> 350;
        };
    }

    /**
     * Each mode has its own translation key, 75 through 86 in mode order. A value outside 0..11
     * sends nothing.
     */
    private static void switchModeMessage(class_3222 player, int mode) {
        switch (mode) {
            case 0 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.75"), true);
            }
            case 1 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.76"), true);
            }
            case 2 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.77"), true);
            }
            case 3 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.78"), true);
            }
            case 4 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.79"), true);
            }
            case 5 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.80"), true);
            }
            case 6 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.81"), true);
            }
            case 7 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.82"), true);
            }
            case 8 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.83"), true);
            }
            case 9 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.84"), true);
            }
            case 10 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.85"), true);
            }
            case 11 -> {
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.86"), true);
            }
        }
    }

    /**
     * Shared by all modes: first a ray from the eye along the look vector, then a switch on
     * `mode`. Modes that need a target do nothing beyond the fire sound and ray particles when no
     * target is found.
     */
    private static void fireMode(class_3222 player, int mode, long now) {
        class_3218 world = player.method_51469();
        class_243 eyePos = player.method_33571();
        class_243 dir = player.method_5828(1f);

        // Fire sound
        world.method_8396(null, player.method_24515(), class_3417.field_14917, class_3419.field_15248, 1.2f, 1.8f);

        // Raycast for a target
        class_1309 target = null;
        // This default applies only when the ray finds no entity.
        class_243 hitPos = eyePos.method_1019(dir.method_1021(30.0));
        
        // Samples 59 points, every 0.5 blocks from 1 to 30 blocks out, and leaves a particle at
        // each. Only entity boxes are tested, so the steps do not stop at blocks.
        for (double d = 1.0; d <= 30.0; d += 0.5) {
            class_243 checkPos = eyePos.method_1019(dir.method_1021(d));
            world.method_14199(class_2398.field_46763, checkPos.field_1352, checkPos.field_1351, checkPos.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
            // A 0.8-block cube centred on the sample point. An entity counts when this cube meets
            // its box.
            class_238 box = new class_238(checkPos.field_1352 - 0.4, checkPos.field_1351 - 0.4, checkPos.field_1350 - 0.4,
                    checkPos.field_1352 + 0.4, checkPos.field_1351 + 0.4, checkPos.field_1350 + 0.4);
            List<class_1309> list = world.method_8390(class_1309.class, box, entity -> {
                // The shooter and entities failing the `method_5805` check are never targets in
                // any mode.
                if (entity == player || !entity.method_5805()) return false;
                // An entity counts as an ally for any one of three reasons: the `method_5722`
                // check, a player that `TeamHandler` lists as allied, or a `CompanionEntity`
                // passing `method_6171` for this player.
                boolean isAlly = entity.method_5722(player)
                        || (entity instanceof class_3222 sp && TeamHandler.areAllies(player.method_5667(), sp.method_5667()))
                        || (entity instanceof CompanionEntity ce && ce.method_6171(player));
                // Modes 0 and 3 can target allies
                if (mode == 0 || mode == 3) return true;
                return !isAlly;
            });
            // The first sample point with any match ends the ray, so the nearest hit along the
            // line wins. Among several entities at that point, the first in the returned list is
            // used.
            if (!list.isEmpty()) {
                target = list.get(0);
                hitPos = checkPos;
                break;
            }
        }

        // Execute mode logic
        switch (mode) {
            // With no target the effect falls back to the shooter, so this mode always does
            // something.
            case 0 -> {
                if (target != null) {
                    target.method_6092(new class_1293(class_1294.field_5904, 100, 6, false, false));
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.87"), true);
                } else {
                    player.method_6092(new class_1293(class_1294.field_5904, 100, 6, false, false));
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.88"), true);
                }
                world.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.8f);
            }
            case 1 -> {
                if (target != null) {
                    // Modes 1, 2, 4, 7, 8, 10 and 11 all hit the target through the same
                    // `method_48830` source; only the amount differs.
                    target.method_5643(world.method_48963().method_48830(), 10.0f);
                    target.method_6092(new class_1293(class_1294.field_5909, 100, 6, false, false)); // Slow 
                    world.method_14199(class_2398.field_11205, target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 10, 0.2, 0.2, 0.2, 0.1);
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.89"), true);
                }
            }
            case 2 -> {
                if (target != null) {
                    target.method_5643(world.method_48963().method_48830(), 10.0f);
                    target.method_6092(new class_1293(class_1294.field_5909, 100, 255, false, false)); // Freeze 5s
                    target.method_6092(new class_1293(class_1294.field_5913, 100, 128, false, false));
                    world.method_14199(class_2398.field_28013, target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 20, 0.3, 0.5, 0.3, 0.05);
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.90"), true);
                }
            }
            case 3 -> {
                // Applies to the target, or to self if there is none.
                if (target != null) {
                    // Built like mode 0's effect but with 1 and 250 in place of 100 and 6. Like
                    // mode 0, it falls back to the shooter.
                    target.method_6092(new class_1293(class_1294.field_5915, 1, 250, false, false));
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.91"), true);
                } else {
                    player.method_6092(new class_1293(class_1294.field_5915, 1, 250, false, false));
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.92"), true);
                }
                // The particles spawn at the shooter even when the effect goes to the target.
                world.method_14199(class_2398.field_11201, player.method_23317(), player.method_23318() + 1.5, player.method_23321(), 10, 0.3, 0.3, 0.3, 0.05);
            }
            case 4 -> {
                if (target != null) {
                    target.method_5643(world.method_48963().method_48830(), 12.0f);
                    // Keeps the target's horizontal velocity and replaces only the vertical part.
                    target.method_18800(target.method_18798().field_1352, 1.2, target.method_18798().field_1350); // launch upwards
                    target.field_6037 = true;
                    world.method_14199(class_2398.field_11236, target.method_23317(), target.method_23318() + 0.5, target.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.93"), true);
                }
            }
            case 5 -> {
                // Space Warp (up to 15 blocks)
                class_243 targetPos = player.method_19538();
                // Scans from the far end back toward the player and stops at the first air block,
                // so the farthest open spot wins. For example, with 15 through 13 solid and 12
                // open, the player lands 12 blocks out. If every step is solid, the player stays
                // where he is.
                for (double d = 15.0; d >= 1.0; d -= 1.0) {
                    class_243 testPos = eyePos.method_1019(dir.method_1021(d));
                    if (world.method_8320(class_2338.method_49638(testPos)).method_26215()) {
                        targetPos = testPos;
                        break;
                    }
                }
                player.method_14251(world, targetPos.field_1352, targetPos.field_1351, targetPos.field_1350, player.method_36454(), player.method_36455());
                // Runs after the teleport, so the sound and particles appear at the arrival point.
                world.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);
                world.method_14199(class_2398.field_11214, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 30, 0.3, 0.5, 0.3, 0.1);
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.94"), true);
            }
            case 6 -> {
                // Doppelganger
                class_243 sideDir = new class_243(-dir.field_1350, 0, dir.field_1352).method_1029();
                // Measured from the player's position, not from the eye position the ray used.
                class_243 leftPos = player.method_19538().method_1019(sideDir.method_1021(-1.5));
                class_243 rightPos = player.method_19538().method_1019(sideDir.method_1021(1.5));
                summonKurumiClone(player, leftPos);
                summonKurumiClone(player, rightPos);
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.95"), true);
            }
            case 7 -> {
                // Steal Life
                if (target != null) {
                    float stealAmount = 10.0f;
                    target.method_5643(world.method_48963().method_48830(), stealAmount);
                    // The heal is always the full 10, whatever the target actually loses.
                    player.method_6025(stealAmount);
                    world.method_14199(class_2398.field_11201, player.method_23317(), player.method_23318() + 1.5, player.method_23321(), 5, 0.2, 0.2, 0.2, 0.05);
                    world.method_14199(class_2398.field_11209, target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 10, 0.2, 0.2, 0.2, 0.1);
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.96"), true);
                }
            }
            case 8 -> {
                // Hand of Pull
                if (target != null) {
                    target.method_5643(world.method_48963().method_48830(), 10.0f);
                    // Points from the target to the player with length 1.5. The vertical part is
                    // then replaced by a fixed 0.4 lift.
                    class_243 pullVec = player.method_19538().method_1020(target.method_19538()).method_1029().method_1021(1.5);
                    target.method_18800(pullVec.field_1352, 0.4, pullVec.field_1350); // pulled toward the player
                    target.field_6037 = true;
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.97"), true);
                }
            }
            case 9 -> {
                // Summon a clone at the aimed spot
                class_243 targetPos = player.method_19538();
                // The same back-to-front air scan as mode 5, over 30 blocks instead of 15.
                for (double d = 30.0; d >= 1.0; d -= 1.0) {
                    class_243 testPos = eyePos.method_1019(dir.method_1021(d));
                    if (world.method_8320(class_2338.method_49638(testPos)).method_26215()) {
                        targetPos = testPos;
                        break;
                    }
                }
                summonKurumiClone(player, targetPos);
                player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.98"), true);
            }
            case 10 -> {
                // Mark on the first hit, detonate on the second
                if (target != null) {
                    String markedTag = "kurumi_marked";
                    // The mark is an entity tag, so it stays on the target until a later mode 10
                    // hit clears it. Any Kurumi user can trigger it.
                    if (target.method_5752().contains(markedTag)) {
                        target.method_5643(world.method_48963().method_48830(), 10.0f); // Detonate mark
                        world.method_14199(class_2398.field_11236, target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 3, 0.2, 0.2, 0.2, 0.1);
                        world.method_8396(null, target.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0f, 1.5f);
                        // Removing the tag after the detonation means a third hit marks the target
                        // again, so the cycle is mark, detonate, mark.
                        target.method_5738(markedTag);
                        player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.99"), true);
                    } else {
                        target.method_5643(world.method_48963().method_48830(), 10.0f);
                        target.method_5780(markedTag);
                        player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.100"), true);
                    }
                }
            }
            case 11 -> {
                // Yud Bet
                if (target != null) {
                    target.method_5643(world.method_48963().method_48830(), 10.0f);
                    // Keyed by the target's UUID, so hitting the same target again replaces its
                    // anchor, resetting both the return position and the timer. `tickYudBet`
                    // returns the target here 100 ticks later.
                    YUD_BET_ANCHORS.put(target.method_5667(), new YudBetAnchor(target.method_5667(), target.method_19538(), now + 100L)); // 5 seconds
                    world.method_8396(null, player.method_24515(), class_3417.field_15203, class_3419.field_15248, 1.0f, 0.7f); // Yud Bet summon sound
                    player.method_7353(class_2561.method_43471("message.weapontu.kurumihandler.101"), true);
                }
            }
        }
    }

    /**
     * Shared by modes 6 and 9. The clone has a 300-tick lifetime, is put on the player's team, and
     * is registered in `NecroHandler`'s maps so it is tracked with the other minions.
     */
    private static void summonKurumiClone(class_3222 player, class_243 hitPos) {
        // Returns without spawning anything if the player's world is not a `class_3218`.
        if (!(player.method_37908() instanceof class_3218 world)) return;
        CompanionEntity zombie = new CompanionEntity(ModEntities.COMPANION, world);
        zombie.method_5808(hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, player.method_36454(), 0.0f);
        zombie.setOwnerAndNametag(player);

        // Equip armor and weapons
        zombie.method_5673(class_1304.field_6169, player.method_6118(class_1304.field_6169).method_7972());
        zombie.method_5673(class_1304.field_6174, player.method_6118(class_1304.field_6174).method_7972());
        zombie.method_5673(class_1304.field_6172, player.method_6118(class_1304.field_6172).method_7972());
        zombie.method_5673(class_1304.field_6166, player.method_6118(class_1304.field_6166).method_7972());
        zombie.method_5946(class_1304.field_6169, 0f);
        zombie.method_5946(class_1304.field_6174, 0f);
        zombie.method_5946(class_1304.field_6172, 0f);
        zombie.method_5946(class_1304.field_6166, 0f);

        // If the first slot is still empty after copying, a fixed item is placed there instead.
        if (zombie.method_6118(class_1304.field_6169).method_7960()) {
            zombie.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805));
        }
        // The main hand is always set to the Kurumi gun, whatever the player is holding.
        zombie.method_5673(class_1304.field_6173, new class_1799(ModItems.KURUMI_GUN));

        // Match the player's health
        class_1324 maxHealthAttr = zombie.method_5996(class_5134.field_23716);
        // The attribute can be missing, in which case the clone keeps its default maximum and only
        // the current value is copied.
        if (maxHealthAttr != null) {
            maxHealthAttr.method_6192(player.method_6063());
        }
        zombie.method_6033(player.method_6032());

        zombie.method_5971();
        // The lifetime is set twice: 300 ticks here, and world time + 300 in
        // `NecroHandler.ZOMBIE_EXPIRE` below.
        zombie.setTicksUntilDespawn(300);
        zombie.method_5780("necro_minion");
        world.method_8649(zombie);

        // Team membership is set after `method_8649` has added the clone to the world.
        String teamName = TeamHandler.getOrSetupPlayerTeam(player);
        TeamHandler.addEntityToMinecraftTeam(world, teamName, zombie);

        List<UUID> list = NecroHandler.ZOMBIE_MAP.computeIfAbsent(player.method_5667(), k -> new CopyOnWriteArrayList<>());
        list.add(zombie.method_5667());
        NecroHandler.ZOMBIE_EXPIRE.put(zombie.method_5667(), world.method_8510() + 300L);
    }

    /**
     * Run once per server tick. For each anchor whose expiry has passed, it moves the anchored
     * entity back to the stored position.
     */
    public static void tickYudBet(MinecraftServer server) {
        long now = server.method_3780();
        // Removing entries while iterating is allowed, because `ConcurrentHashMap` iterators do
        // not throw on concurrent change.
        for (Map.Entry<UUID, YudBetAnchor> entry : YUD_BET_ANCHORS.entrySet()) {
            YudBetAnchor anchor = entry.getValue();
            if (now >= anchor.expireTick) {
                // The anchor is removed before the entity lookup, so an anchor whose target is
                // missing or dead is simply dropped.
                YUD_BET_ANCHORS.remove(entry.getKey());
                // Anchors do not store a world. The first world holding a living entity with this
                // UUID is used, and the stored coordinates are applied in that world.
                for (class_3218 world : server.method_3738()) {
                    class_1297 entity = world.method_14190(anchor.targetUuid);
                    if (entity instanceof class_1309 target && target.method_5805()) {
                        target.method_5814(anchor.pos.field_1352, anchor.pos.field_1351, anchor.pos.field_1350);
                        world.method_14199(class_2398.field_23190, anchor.pos.field_1352, anchor.pos.field_1351 + 1.0, anchor.pos.field_1350, 40, 0.8, 0.8, 0.8, 0.3);
                        world.method_8396(null, target.method_24515(), class_3417.field_14879, class_3419.field_15248, 1.0f, 0.6f); // Yud Bet teleport back
                        break;
                    }
                }
            }
        }
    }

    /**
     * Holds one pending return: which entity, where to put it, and the server tick when that
     * happens. All fields are final.
     */
    public static class YudBetAnchor {
        public final UUID targetUuid;
        public final class_243 pos;
        public final long expireTick;

        public YudBetAnchor(UUID targetUuid, class_243 pos, long expireTick) {
            this.targetUuid = targetUuid;
            this.pos = pos;
            this.expireTick = expireTick;
        }
    }

    /**
     * Written by mode 11 in `fireMode` and drained by `tickYudBet`; keyed by the same UUID as
     * `targetUuid`.
     */
    public static final Map<UUID, YudBetAnchor> YUD_BET_ANCHORS = new ConcurrentHashMap<>();

}

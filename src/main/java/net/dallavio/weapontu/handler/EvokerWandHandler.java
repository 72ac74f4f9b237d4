/*
 * Drives the evoker wand's two abilities for players and mobs. onLeftClick spawns three fanned
 * lines of fangs and starts the left-click cooldown. use and useByMob start a timed shield: they
 * record its end tick in SHIELD_END_TIMES and whether the wand has the frost look in
 * SHIELD_IS_FROST. tick runs once per server tick; it ends expired shields, draws the shield
 * effects and turns back projectiles within 2.5 blocks of each shielded entity. Players get a
 * SyncSkillDurationPayload when a shield starts and one with 0 remaining on every path that ends
 * it. The two maps are always written and removed together.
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
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1669;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class EvokerWandHandler {

    private EvokerWandHandler() {}

    /**
     * Shield length, also sent as the total in every sync packet.
     */
    public static final int SHIELD_DURATION_TICKS = 200; // 10 seconds

    // Track active shield end times: Entity UUID -> EndTick
    public static final Map<UUID, Long> SHIELD_END_TIMES = new ConcurrentHashMap<>();
    /**
     * Holds the same keys as SHIELD_END_TIMES; a missing entry reads as the base theme.
     */
    public static final Map<UUID, Boolean> SHIELD_IS_FROST = new ConcurrentHashMap<>();

    /**
     * True when the main hand, checked first, or else the off hand holds the evoker wand and its
     * class_9334.field_49637 component has comp_2382 equal to 1. Any other value, a missing
     * component or a null entity gives false.
     */
    private static boolean isFrostbiteSkin(class_1309 entity) {
        if (entity == null) return false;
        class_1799 main = entity.method_6047();
        if (main.method_31574(ModItems.EVOKER_WAND)) {
            class_9280 modelData = main.method_57824(class_9334.field_49637);
            if (modelData != null && modelData.comp_2382() == 1) return true;
        }
        class_1799 off = entity.method_6079();
        if (off.method_31574(ModItems.EVOKER_WAND)) {
            class_9280 modelData = off.method_57824(class_9334.field_49637);
            if (modelData != null && modelData.comp_2382() == 1) return true;
        }
        return false;
    }

    /**
     * Left-click: Summon 3 lines of 10 evoker fangs.
     */
    public static void onLeftClick(class_1309 player) {
        long now = player.method_5682().method_3780();
        
        // Left-click and right-click use separate WeaponKind entries, so the two abilities cool
        // down independently.
        if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.EVOKER_WAND, now)) {
            long remaining = WeaponTuState.getRemainingCooldown(player.method_5667(), WeaponKind.EVOKER_WAND, now);
            if (player instanceof class_3222 sp) {
                // Remaining ticks are shown as seconds with one decimal, so 37 ticks gives 37 / 20
                // = 1.85, printed as 1.9. Only players get the message; other entities on cooldown
                // return silently.
                sp.method_7353(class_2561.method_43469("message.weapontu.evoker.cooldown_left", String.format("%.1f", remaining / 20.0f)), true);
            }
            return;
        }

        // Outside a server world this returns before the cooldown is set.
        if (!(player.method_37908() instanceof class_3218 sw)) return;

        sw.method_8396(null, player.method_24515(), class_3417.field_14908, class_3419.field_15248, 1.0f, 1.0f);

        float yaw = player.method_36454();
        // Three lines go out: one at the facing yaw and one 30 degrees to each side, 30 fangs in
        // all, all spawned before the cooldown starts.
        spawnFangsInLine(player, sw, yaw);
        spawnFangsInLine(player, sw, yaw - 30);
        spawnFangsInLine(player, sw, yaw + 30);

        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.EVOKER_WAND, now);
    }

    /**
     * Spawns a line of 10 evoker fangs along the provided yaw.
     */
    private static void spawnFangsInLine(class_1309 player, class_3218 sw, float yaw) {
        for (int i = 1; i <= 10; i++) {
            // Fangs sit 1.5 blocks apart, from 1.5 to 15 blocks out.
            double distance = i * 1.5;
            double dx = -Math.sin(yaw * Math.PI / 180) * distance;
            // Yaw is in degrees. Yaw 0 gives dx 0 and dz +distance; yaw 90 gives dx -distance and
            // dz near 0, so that line runs along -x.
            double dz = Math.cos(yaw * Math.PI / 180) * distance;

            double x = player.method_23317() + dx;
            double z = player.method_23321() + dz;
            // Every fang uses the caster's feet height, and no ground search is done, so a line
            // over a slope or a drop keeps that one height.
            double y = player.method_23318();

            // The loop index goes in as the sixth constructor argument, so fangs further out get a
            // larger value.
            class_1669 fangs = new class_1669(
                    sw,
                    x,
                    y,
                    z,
                    (float) Math.toRadians(yaw),
                    i,
                    player
            );
            sw.method_8649(fangs);
        }
    }

    /**
     * Right-click: activate a shield that reflects nearby projectiles for
     * {@link #SHIELD_DURATION_TICKS} ticks.
     */
    public static void use(class_3222 player, long now) {
        if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.EVOKER_WAND_RIGHT, now)) {
            long remaining = WeaponTuState.getRemainingCooldown(player.method_5667(), WeaponKind.EVOKER_WAND_RIGHT, now);
            player.method_7353(class_2561.method_43469("message.weapontu.evoker.cooldown_right", String.format("%.1f", remaining / 20.0f)), true);
            return;
        }

        boolean isFrost = isFrostbiteSkin(player);
        // The skin is sampled once at cast, so changing the wand afterwards does not change the
        // running shield's theme.
        SHIELD_IS_FROST.put(player.method_5667(), isFrost);
        // A new cast overwrites any stored end tick rather than adding to it.
        SHIELD_END_TIMES.put(player.method_5667(), now + SHIELD_DURATION_TICKS);
        // Tells the client the full duration: 200 remaining of 200.
        ServerPlayNetworking.send(player, new SyncSkillDurationPayload("evoker_wand", SHIELD_DURATION_TICKS, SHIELD_DURATION_TICKS));
        
        class_3218 sw = player.method_51469();
        if (isFrost) {
            sw.method_8396(null, player.method_24515(), class_3417.field_14843, class_3419.field_15248, 1.2f, 1.5f);
            sw.method_8396(null, player.method_24515(), class_3417.field_43154, class_3419.field_15248, 1.0f, 1.6f);
        } else {
            sw.method_8396(null, player.method_24515(), class_3417.field_14700, class_3419.field_15248, 1.0f, 1.0f);
        }

        // Set skill cooldown
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.EVOKER_WAND_RIGHT, now);
    }

    /**
     * Online players are found through the player list first. Any other entity is searched world
     * by world with method_14190 and returned only if it is a class_1309; null means no world gave
     * a living entity for that UUID.
     */
    public static class_1309 getEntity(MinecraftServer server, UUID uid) {
        class_3222 sp = server.method_3760().method_14602(uid);
        if (sp != null) return sp;
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uid);
            if (e instanceof class_1309 living) return living;
        }
        return null;
    }

    /**
     * Mob version of use: the same maps and cooldown, but no packet, no cooldown message, no
     * second frost sound, and sounds in category field_15251 instead of field_15248.
     */
    public static void useByMob(class_1309 mob, long now) {
        if (WeaponTuState.isOnCooldown(mob.method_5667(), WeaponKind.EVOKER_WAND_RIGHT, now)) return;
        boolean isFrost = isFrostbiteSkin(mob);
        SHIELD_IS_FROST.put(mob.method_5667(), isFrost);
        SHIELD_END_TIMES.put(mob.method_5667(), now + SHIELD_DURATION_TICKS);
        if (mob.method_37908() instanceof class_3218 sw) {
            if (isFrost) {
                sw.method_8396(null, mob.method_24515(), class_3417.field_14843, class_3419.field_15251, 1.2f, 1.5f);
            } else {
                sw.method_8396(null, mob.method_24515(), class_3417.field_14700, class_3419.field_15251, 1.0f, 1.0f);
            }
        }
        WeaponTuState.setCooldown(mob.method_5667(), WeaponKind.EVOKER_WAND_RIGHT, now);
    }

    public static void tick(MinecraftServer server) {
        long now = server.method_3780();

        // Entries are removed during this loop, which the map's weakly consistent iterator allows.
        for (Map.Entry<UUID, Long> entry : SHIELD_END_TIMES.entrySet()) {
            UUID uid = entry.getKey();
            // Read before any removal, so the end sound below still knows the theme.
            boolean isFrost = SHIELD_IS_FROST.getOrDefault(uid, false);
            long endTime = entry.getValue();
            // Example: a cast at tick 1000 stores 1200; at tick 1200 remTicks is 0 and the shield
            // ends, so it acts only on ticks before 1200.
            long remTicks = endTime - now;

            // 1. If expired, remove and sync (0, 200)
            if (remTicks <= 0) {
                // Both maps are cleared before the lookup, so the shield ends even if its entity
                // can no longer be found; in that case no sound plays.
                SHIELD_END_TIMES.remove(uid);
                SHIELD_IS_FROST.remove(uid);
                class_1309 entity = getEntity(server, uid);
                if (entity != null) {
                    if (entity instanceof class_3222 sp) {
                        ServerPlayNetworking.send(sp, new SyncSkillDurationPayload("evoker_wand", 0L, SHIELD_DURATION_TICKS));
                    }
                    if (entity.method_37908() instanceof class_3218 sw) {
                        if (isFrost) {
                            sw.method_8396(null, entity.method_24515(), class_3417.field_15081, class_3419.field_15248, 1.0f, 1.5f);
                        } else {
                            sw.method_8396(null, entity.method_24515(), class_3417.field_14979, class_3419.field_15248, 1.0f, 1.0f);
                        }
                    }
                }
                continue;
            }
            
            class_1309 player = getEntity(server, uid);
            // An owner that cannot be found or is dead ends the shield early without the end
            // sound; only a player still resolvable gets the zero packet.
            if (player == null || !player.method_5805()) {
                SHIELD_END_TIMES.remove(uid);
                SHIELD_IS_FROST.remove(uid);
                if (player instanceof class_3222 sp) {
                    ServerPlayNetworking.send(sp, new SyncSkillDurationPayload("evoker_wand", 0L, SHIELD_DURATION_TICKS));
                }
                continue;
            }
            class_3218 sw = (class_3218) player.method_37908();

            // 2. Shield Defensive Logic
            // Visuals
            if (isFrost) {
                // Frostbite theme: particles scattered around the player
                sw.method_14199(class_2398.field_28013, 
                    player.method_23317() + (Math.random() - 0.5) * 5, 
                    player.method_23318() + Math.random() * 2, 
                    player.method_23321() + (Math.random() - 0.5) * 5, 
                    4, 0.05, 0.05, 0.05, 0.02);
                // Each scattered particle gets its own random offsets, within 2.5 blocks
                // horizontally and 0 to 2 blocks up from the feet.
                sw.method_14199(class_2398.field_11230, 
                    player.method_23317() + (Math.random() - 0.5) * 5, 
                    player.method_23318() + Math.random() * 2, 
                    player.method_23321() + (Math.random() - 0.5) * 5, 
                    2, 0.05, 0.05, 0.05, 0.01);
                sw.method_14199(class_2398.field_11207, 
                    player.method_23317() + (Math.random() - 0.5) * 5, 
                    player.method_23318() + Math.random() * 2, 
                    player.method_23321() + (Math.random() - 0.5) * 5, 
                    1, 0.02, 0.02, 0.02, 0.01);
                
                // Particle at the player's body
                sw.method_14199(class_2398.field_11213, 
                    player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 
                    1, 1.2, 0.8, 1.2, 0.0);
                
                // Sound every 20 ticks for ambience
                if (now % 20 == 0) {
                    // The hum plays once per second, on ticks that are multiples of 20, the same
                    // tick for every shield.
                    sw.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15248, 0.5f, 1.4f);
                }
            } else {
                // Base Theme (Evoker Wand)
                sw.method_14199(class_2398.field_11215, 
                    player.method_23317() + (Math.random() - 0.5) * 5, 
                    player.method_23318() + Math.random() * 2, 
                    player.method_23321() + (Math.random() - 0.5) * 5, 
                    5, 0.0, 0.0, 0.0, 0.1);
                
                // One particle is spawned at the body with a spread of 1 on each axis, every tick.
                sw.method_14199(class_2398.field_11220, 
                    player.method_23317(), player.method_23318() + 1, player.method_23321(), 
                    1, 1.0, 1.0, 1.0, 0.0);
                
                if (now % 20 == 0) {
                    sw.method_8396(null, player.method_24515(), class_3417.field_14632, class_3419.field_15248, 0.5f, 1.0f);
                }
            }

            // Defense Logic
            class_238 box = player.method_5829().method_1009(2.5, 2.5, 2.5);
            // method_8335 returns the entities in the box other than the shielded one; the box is
            // its hitbox grown 2.5 blocks in each direction.
            List<class_1297> projectiles = sw.method_8335(player, box);
            for (class_1297 entity : projectiles) {
                // Only class_1676 projectiles are handled; other entities in range are ignored.
                if (entity instanceof class_1676 p) {
                    class_1297 owner = p.method_24921();
                    // Projectiles already owned by the shielded entity are skipped. Because the
                    // reflection below makes it their owner, each projectile is turned back once,
                    // not every tick.
                    if (owner == player) continue; 
                    
                    p.method_7432(player); // Reflected
                    // Velocity is read after the owner change but before any redirect and is used
                    // as the speed source.
                    class_243 vel = p.method_18798();
                    if (owner instanceof class_1309 target) {
                        // Aims at the original shooter's eye position from the projectile's
                        // current spot, as a unit vector.
                        class_243 direction = target.method_33571().method_1020(p.method_19538()).method_1029();
                        // Speed is the current speed or 1.0, whichever is larger, with 0
                        // divergence: a projectile moving 0.6 blocks per tick leaves at 1.0, and
                        // one at 2.5 keeps 2.5.
                        p.method_7485(direction.field_1352, direction.field_1351, direction.field_1350, (float) Math.max(vel.method_1033(), 1.0), 0.0f); 
                    } else {
                        // Without a living shooter the velocity is reversed and scaled, so (0, -1,
                        // 2) becomes (0, 1.5, -3).
                        p.method_18799(vel.method_1021(-1.5));
                    }

                    // Reaction Impact VFX
                    if (isFrost) {
                        // Effects play at the projectile for every reflection; the frost theme
                        // adds particles, while the base theme plays only a sound.
                        sw.method_14199(class_2398.field_28013, 
                            p.method_23317(), p.method_23318(), p.method_23321(), 8, 0.2, 0.2, 0.2, 0.1);
                        sw.method_8396(null, p.method_24515(), class_3417.field_15081, class_3419.field_15248, 1.0f, 1.6f);
                    } else {
                        sw.method_8396(null, p.method_24515(), class_3417.field_15150, class_3419.field_15248, 1.0f, 1.5f);
                    }
                }
            }
        }
    }

    /**
     * Ends the shield at once with no end sound; players get the zero packet so their duration
     * display clears. A null entity is ignored.
     */
    public static void reset(class_1309 entity) {
        if (entity == null) return;
        UUID uid = entity.method_5667();
        SHIELD_END_TIMES.remove(uid);
        SHIELD_IS_FROST.remove(uid);
        if (entity instanceof class_3222 sp) {
            ServerPlayNetworking.send(sp, new SyncSkillDurationPayload("evoker_wand", 0L, SHIELD_DURATION_TICKS));
        }
    }

    /**
     * Drops every shield without sending packets or playing sounds.
     */
    public static void cleanupAll() {
        SHIELD_END_TIMES.clear();
        SHIELD_IS_FROST.clear();
    }
}

/*
 * Runs two vampire weapon abilities keyed by player UUID: an empower charge that takes effect on
 * the next hit, and a timed bat form. armEmpower only sets the EMPOWER_ARMED flag, and onHit
 * removes that flag before it drains food, heals and starts the cooldown, so arming must come
 * before the hit. batEscape saves the player's health, max-health value and armor copies into the
 * static maps, mounts the player on a newly spawned bat and caps max health. tick runs every
 * server tick, counts down BAT_TICKS, keeps the rider on the bat and calls revertHuman, which
 * reads and clears the saved state. clearPlayer drops the per-player entries.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1420;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public final class VampireHandler {

    /**
     * An entry exists only while a charge is armed, and only true is ever stored; onHit removes
     * it, so a second hit without re-arming does nothing.
     */
    static final Map<UUID, Boolean> EMPOWER_ARMED = new ConcurrentHashMap<>();
    public static boolean isEmpowered(UUID uid) { return EMPOWER_ARMED.getOrDefault(uid, false); }

    /**
     * tick iterates this set and removes from it during the loop, which the concurrent key set
     * permits without throwing.
     */
    public static final Set<UUID> BAT_STATE = ConcurrentHashMap.newKeySet();
    /**
     * Health taken at the moment of transformation; revertHuman puts it back.
     */
    public static final Map<UUID, Float> BAT_OLD_HEALTH = new ConcurrentHashMap<>();
    public static final Map<UUID, Double> BAT_OLD_MAX_HEALTH = new ConcurrentHashMap<>();
    /**
     * Maps each player to the UUID of the bat they ride, so tick can tell whether the current
     * vehicle is that bat.
     */
    public static final Map<UUID, UUID> BAT_ENTITIES = new ConcurrentHashMap<>();
    
    /**
     * Four stacks per player in armorSlots order; revertHuman restores them by index 0 to 3 in
     * that same order.
     */
    private static final Map<UUID, List<class_1799>> STORED_ARMOR = new ConcurrentHashMap<>();
    /**
     * A fixed id lets batEscape clear any leftover modifier before adding one, and lets
     * revertHuman remove exactly this one.
     */
    private static final class_2960 BAT_HEALTH_ID = class_2960.method_60655("weapontu", "bat_health");

    private VampireHandler() {}

    /**
     * An already armed charge only shows a message. Otherwise the charge is armed if the empower
     * cooldown has passed; the cooldown itself starts only when onHit spends the charge.
     */
    public static void armEmpower(class_3222 player, long now, UUID uid) {
        if (isEmpowered(uid)) {
            player.method_7353(class_2561.method_43471("message.weapontu.vampirehandler.139"), true);
            return;
        }
        if (WeaponTuState.isOnCooldown(player, WeaponKind.VAMPIRE_EMPOWER, now)) return;
        EMPOWER_ARMED.put(uid, true);
        player.method_7353(class_2561.method_43471("message.weapontu.vampirehandler.140"), true);
    }

    /**
     * The guards run in order: cooldown, server world, then not already a bat. The last guard
     * stops a repeat call from overwriting the saved health and armor with bat-form values.
     */
    public static void batEscape(class_3222 player, long now, UUID uid) {
        if (WeaponTuState.isOnCooldown(player, WeaponKind.VAMPIRE_BAT, now)) return;
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        if (BAT_STATE.contains(uid)) return;

        BAT_STATE.add(uid);
        // Saved before health is changed further down, so revertHuman gets the pre-transform
        // value.
        BAT_OLD_HEALTH.put(uid, player.method_6032());
        class_1324 maxHpAttr = player.method_5996(class_5134.field_23716);
        if (maxHpAttr != null) {
            BAT_OLD_MAX_HEALTH.put(uid, maxHpAttr.method_6194());
        }
        
        // Store copies of the armor and empty the armor slots
        List<class_1799> savedArmor = new ArrayList<>();
        // Both the save loop and revertHuman depend on this slot order.
        class_1304[] armorSlots = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
        for (class_1304 slot : armorSlots) {
            savedArmor.add(player.method_6118(slot).method_7972());
            player.method_5673(slot, class_1799.field_8037);
        }
        STORED_ARMOR.put(uid, savedArmor);

        // The effect lasts 160 ticks, the same count stored in BAT_TICKS below, so both normally
        // expire together.
        player.method_6092(new class_1293(class_1294.field_5905, 160, 0, false, false, false));

        // The bat appears 0.2 above the player, facing the player's yaw; the player is mounted on
        // it after it is added to the world.
        class_1420 bat = new class_1420(class_1299.field_6108, sw);
        bat.method_5808(player.method_23317(), player.method_23318() + 0.2, player.method_23321(), player.method_36454(), 0.0F);
        bat.method_5971();
        bat.method_5684(true);
        bat.method_5875(true);
        bat.method_5803(true);
        sw.method_8649(bat);
        player.method_5873(bat, true);
        
        // Recorded after spawning so tick can compare the player's vehicle UUID with it.
        BAT_ENTITIES.put(uid, bat.method_5667());

        if (maxHpAttr != null) {
            // Removing first means the value read next excludes this mod's own modifier, so the
            // offset is computed from the unmodified total.
            maxHpAttr.method_6200(BAT_HEALTH_ID);
            // The offset makes the total exactly 8.0 when added; for example, a value of 20.0
            // gives diff -12.0.
            double diff = 8.0 - maxHpAttr.method_6194();
            maxHpAttr.method_26837(new class_1322(BAT_HEALTH_ID, diff, class_1322.class_1323.field_6328));
        }
        // 8.0 = 4 trái tim
        player.method_6033(8.0F);

        WeaponTuState.setCooldown(uid, WeaponKind.VAMPIRE_BAT, now);
        // tick decrements this once per server tick and reverts the player when it reaches 0.
        WeaponTuState.BAT_TICKS.put(uid, 160);

        sw.method_14199(class_2398.field_11237, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 30, 0.5, 1.0, 0.5, 0.05);
        sw.method_8396(null, player.method_24515(), class_3417.field_14610, class_3419.field_15248, 1.0F, 0.8F);
        // Every client draws the player as a bat while it is in bat form.
        for (class_3222 p : sw.method_8503().method_3760().method_14571()) {
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p,
                    new net.dallavio.weapontu.network.BatSyncPayload(uid, true));
        }

        player.method_7353(class_2561.method_43471("message.weapontu.vampirehandler.141"), true);
    }

    /**
     * Undoes batEscape. Saved entries are removed as they are read, so a second call only replays
     * the particles, sound and message. Health is restored after the max-health modifier is gone,
     * so the old value is not capped at 8.
     */
    public static void revertHuman(class_3222 player, UUID uid) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        BAT_STATE.remove(uid);
        WeaponTuState.BAT_TICKS.remove(uid);
        
        Float oldHp = BAT_OLD_HEALTH.remove(uid);
        Double oldMaxHp = BAT_OLD_MAX_HEALTH.remove(uid);
        
        // Restore armor
        List<class_1799> savedArmor = STORED_ARMOR.remove(uid);
        // Armor is restored only when exactly four stacks were saved; otherwise the slots stay as
        // they are.
        if (savedArmor != null && savedArmor.size() == 4) {
            player.method_5673(class_1304.field_6169, savedArmor.get(0));
            player.method_5673(class_1304.field_6174, savedArmor.get(1));
            player.method_5673(class_1304.field_6172, savedArmor.get(2));
            player.method_5673(class_1304.field_6166, savedArmor.get(3));
        }
        
        UUID batId = BAT_ENTITIES.remove(uid);
        if (batId != null) {
            // The bat is removed only if the world can still find it by UUID.
            class_1297 e = sw.method_14190(batId);
            if (e != null) e.method_31472();
        }
        
        // Removes the 160-tick effect early when the form ends before it expires.
        player.method_6016(class_1294.field_5905);

        class_1324 maxHpAttr = player.method_5996(class_5134.field_23716);
        if (maxHpAttr != null) {
            maxHpAttr.method_6200(BAT_HEALTH_ID);
        }

        if (oldHp != null && player.method_6032() > 0.0F) {
            player.method_6033(oldHp);
        }

        sw.method_14199(class_2398.field_11237, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 20, 0.4, 0.8, 0.4, 0.05);
        sw.method_8396(null, player.method_24515(), class_3417.field_14911, class_3419.field_15248, 1.0F, 1.2F);
        for (class_3222 p : sw.method_8503().method_3760().method_14571()) {
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p,
                    new net.dallavio.weapontu.network.BatSyncPayload(uid, false));
        }
        player.method_7353(class_2561.method_43471("message.weapontu.vampirehandler.142"), true);
    }

    /**
     * Starting from 160, ticks 160 down to 1 are spent on decrements, and the pass that reads 0
     * reverts the player, so the form lasts 160 ticks unless it ends earlier.
     */
    public static void tick(MinecraftServer server) {
        for (UUID uid : BAT_STATE) {
            class_3222 player = server.method_3760().method_14602(uid);
            // A player who is no longer on the server leaves only BAT_STATE and BAT_TICKS here;
            // the other maps keep their entries until clearPlayer or revertHuman.
            if (player == null) { BAT_STATE.remove(uid); WeaponTuState.BAT_TICKS.remove(uid); continue; }
            class_3218 world = player.method_51469();
            
            int ticksLeft = WeaponTuState.BAT_TICKS.getOrDefault(uid, 0);
            
            boolean stillMounted = false;
            class_1297 vehicle = player.method_5854();
            // The vehicle counts only when its UUID matches the recorded bat, so riding any other
            // entity counts as dismounted.
            if (vehicle != null && vehicle.method_5667().equals(BAT_ENTITIES.get(uid))) {
                stillMounted = true;
            } else if (BAT_ENTITIES.containsKey(uid)) {
                // If dismounted, put them back on the bat if it's still alive.
                class_1297 e = world.method_14190(BAT_ENTITIES.get(uid));
                // The player is remounted only onto a bat that is still loaded and alive;
                // otherwise stillMounted stays false and the form ends below.
                if (e != null && e.method_5805()) {
                    player.method_5873(e, true);
                    vehicle = e;
                    stillMounted = true;
                }
            }

            // Revert khi player chết, hết thời gian, hoặc không còn cưỡi dơi
            if (ticksLeft <= 0 || player.method_6032() <= 0.0F || !stillMounted) {
                revertHuman(player, uid);
                continue;
            }
            
            // The counter is written back only while the form continues; revertHuman removes it on
            // the other path.
            WeaponTuState.BAT_TICKS.put(uid, ticksLeft - 1);
            
            // Runs on the values 160, 140, ..., 20, which makes eight checks over a full form.
            if (ticksLeft % 20 == 0) {
                boolean isDay = world.method_8530();
                int surfaceY = world.method_8624(class_2902.class_2903.field_13197, player.method_24515().method_10263(), player.method_24515().method_10260());
                // The player counts as exposed when standing at or above the heightmap height for
                // their column.
                boolean skyExposed = player.method_31478() >= surfaceY;
                
                if (isDay && skyExposed) {
                    player.method_5643(world.method_48963().method_48794(), 1.0F);
                }
            }
            
            // A small particle trail is spawned every tick while the form lasts.
            world.method_14199(class_2398.field_11219, player.method_23317(), player.method_23318() + 0.5, player.method_23321(), 3, 0.15, 0.15, 0.15, 0.01);
        }
    }

    /**
     * A removal that returns null means no charge was armed, so ordinary hits return at once.
     */
    public static void onHit(class_3222 player, class_1309 target, long now, UUID uid) {
        if (EMPOWER_ARMED.remove(uid) == null) return;

        if (target instanceof class_1657 targetPlayer) {
            int currentFood = targetPlayer.method_7344().method_7586();
            // Hunger is clamped at zero; a target with 4 food drops to 0, not -2.
            targetPlayer.method_7344().method_7580(Math.max(0, currentFood - 6));
        }
        
        player.method_7344().method_7585(6, 2.0F);
        
        double baseDamage = player.method_45325(class_5134.field_23721);
        // The heal is 12% of the attacker's attribute value; 10.0 heals 1.2, shown as "1.2" by the
        // one-decimal format.
        float healAmount = (float)(baseDamage * 0.12);
        player.method_6025(healAmount);

        // Two cooldowns are set: the internal one checked by armEmpower, and the item cooldown on
        // the sabre.
        WeaponTuState.setCooldown(uid, WeaponKind.VAMPIRE_EMPOWER, now);
        player.method_7357().method_7906(ModItems.VAMPIRE_SABRE, WeaponKind.VAMPIRE_EMPOWER.defaultCooldown);

        if (player.method_37908() instanceof class_3218 sw) {
            sw.method_14199(class_2398.field_11209, target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 20, 0.3, 0.5, 0.3, 0.05);
            sw.method_8396(null, target.method_24515(), class_3417.field_14746, class_3419.field_15248, 1.0F, 1.2F);
        }

        player.method_7353(class_2561.method_43469("message.weapontu.vampire.drain", String.format("%.1f", healAmount)), true);
    }

    /**
     * Only forgets map entries; it restores no armor or health and leaves BAT_OLD_HEALTH,
     * BAT_OLD_MAX_HEALTH and BAT_TICKS untouched.
     */
    public static void clearPlayer(UUID uid) {
        EMPOWER_ARMED.remove(uid);
        BAT_STATE.remove(uid);
        BAT_ENTITIES.remove(uid);
        STORED_ARMOR.remove(uid);
    }
}

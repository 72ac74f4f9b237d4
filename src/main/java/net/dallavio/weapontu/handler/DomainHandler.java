/*
 * Builds a temporary arena around a caster and runs it for a fixed number of ticks. activate
 * records a DomainState in WeaponTuState.DOMAIN_STATES keyed by the caster's UUID, buffs the
 * caster and places the structure through spawnDomainBlocks. A player caster also gets a flagged
 * crossbow, ammo and a client timer. tickDomain is then called with that stored state to apply
 * effects to nearby non-allies every 20 ticks. endDomain removes the structure blocks and the
 * flagged crossbow.
 */
package net.dallavio.weapontu.handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class DomainHandler {

    /**
     * Half-width of the cube checked for targets on each pulse, so that area spans 17 blocks (cx-8
     * to cx+8), much smaller than the 41-block structure that spawnDomainBlocks builds.
     */
    private static final int RADIUS = 8;
    /**
     * Domain length in ticks, used for both caster effects, the initial DomainState and the total
     * in every SyncSkillDurationPayload, so the client sees 360 of 360 at the start and 0 of 360
     * at the end.
     */
    private static final int DOMAIN_DURATION = 360;
    /**
     * Positions written by spawnDomainBlocks, keyed by world key and centre, so endDomain only
     * clears blocks the domain itself placed.
     */
    private static final Map<List<?>, Set<class_2338>> PLACED_BLOCKS = new HashMap<>();

    private DomainHandler() {
    }

    public static void activate(class_1309 player, long nowTick) {
        // Outside a class_3218 world this returns before any state is stored, so no domain exists
        // and tickDomain and endDomain are never reached for it.
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        class_2338 pos = player.method_24515();
        WeaponTuState.DomainState state = new WeaponTuState.DomainState(pos.method_10263(), pos.method_10264(), pos.method_10260(), DOMAIN_DURATION, sw);
        // put replaces any DomainState already stored for this UUID, so a repeat activation
        // restarts the timer at the new centre, and endDomain will only clear around that new
        // centre.
        WeaponTuState.DOMAIN_STATES.put(player.method_5667(), state);
        
        player.method_6092(new class_1293(class_1294.field_5910, DOMAIN_DURATION, 1, false, false));
        player.method_6092(new class_1293(class_1294.field_5904, DOMAIN_DURATION, 0, false, false));
        spawnDomainBlocks(sw, pos);

        // Only a class_3222 caster gets the crossbow, ammo, message and client sync; any other
        // class_1309 gets just the effects and the structure.
        if (player instanceof class_3222 sp) {
            class_1799 crossbow = new class_1799(class_1802.field_8399);
            crossbow.method_7978(sw.method_30349().method_30530(class_7924.field_41265).method_40290(class_1893.field_9098), 5);
            crossbow.method_7978(sw.method_30349().method_30530(class_7924.field_41265).method_40290(class_1893.field_9108), 3);
            class_9279 nbt = crossbow.method_57825(class_9334.field_49628, class_9279.field_49302);
            class_2487 tag = nbt.method_57463().method_10553();
            // endDomain finds the crossbow to remove by this domain_crossbow key in the custom
            // data component, so the key must match in both methods.
            tag.method_10556("domain_crossbow", true);
            crossbow.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
            WeaponTuState.setSoulbound(crossbow);
            sp.method_31548().method_7394(crossbow);
            sp.method_31548().method_7394(new class_1799(class_1802.field_8107, 64));
            sp.method_7353(class_2561.method_43471("message.weapontu.domainhandler.38"), true);
            ServerPlayNetworking.send(sp, new SyncSkillDurationPayload("domain", (long)DOMAIN_DURATION, (long)DOMAIN_DURATION));
        }
    }

    /**
     * The player lookup returns null while the caster is offline; the pulse still runs, but the
     * TeamHandler ally check below is then skipped.
     */
    public static void tickDomain(MinecraftServer server, UUID uid, WeaponTuState.DomainState state) {
        if (!(state.world instanceof class_3218 sw)) return;
        class_3222 player = server.method_3760().method_14602(uid);
        
        // Pulses once every 20 ticks, and the 30-tick effects outlast that gap: applied at
        // ticksLeft 340 they run until 310, past the next pulse at 320, so a target that stays
        // inside keeps them without a break.
        if (state.ticksLeft % 20 == 0) {
            class_1297 owner = sw.method_14190(uid);
            class_238 area = new class_238(state.cx - RADIUS, state.cy - RADIUS, state.cz - RADIUS,
                               state.cx + RADIUS, state.cy + RADIUS, state.cz + RADIUS);
            // Keeps every class_1309 in the box except the caster, players TeamHandler marks as
            // allies, entities for which method_5722 holds against the owner, and tame links
            // through method_35057 in either direction or a shared owner.
            List<class_1309> enemies = sw.method_8390(class_1309.class, area, e -> {
                if (e.method_5667().equals(uid)) return false;
                
                if (player != null && e instanceof class_3222) {
                    if (TeamHandler.areAllies(uid, e.method_5667())) return false;
                }
                
                // owner is null when no entity with this UUID is loaded in the world; then only
                // the UUID and ally checks filter targets.
                if (owner != null) {
                    if (e.method_5722(owner)) return false;
                    if (owner instanceof class_1321 ownerPet && e.equals(ownerPet.method_35057())) return false;
                    if (e instanceof class_1321 targetPet && owner.equals(targetPet.method_35057())) return false;
                    if (owner instanceof class_1321 ownerTamed && e instanceof class_1321 targetTamed) {
                        if (ownerTamed.method_35057() != null && ownerTamed.method_35057().equals(targetTamed.method_35057())) return false;
                    }
                }
                return true;
            });
            
            for (class_1309 mob : enemies) {
                mob.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false));
                mob.method_6092(new class_1293(class_1294.field_5901, 30, 0, false, false));
            }
        }
    }

    /**
     * player may be null; the blocks are removed anyway, and only the inventory cleanup and client
     * messages need a player.
     */
    public static void endDomain(class_3222 player, WeaponTuState.DomainState state) {
        if (!(state.world instanceof class_3218 sw)) return;
        // cx, cy and cz were taken from the caster's block position in activate, so the cast gives
        // back the same centre that spawnDomainBlocks used.
        class_2338 center = new class_2338((int)state.cx, (int)state.cy, (int)state.cz);
        sw.method_8396(null, center, class_3417.field_15081, class_3419.field_15245, 1.0f, 0.6f);

        class_2680 air = class_2246.field_10124.method_9564();
        Set<class_2338> placed = PLACED_BLOCKS.remove(List.of(sw.method_27983(), center));
        // Scans the same -20..20, -1..20, -20..20 box that spawnDomainBlocks fills and turns every
        // block of its three kinds into air where the domain placed it.
        for (int x = -20; x <= 20; x++) {
            for (int y = -1; y <= 20; y++) {
                for (int z = -20; z <= 20; z++) {
                    class_2338 pos = center.method_10069(x, y, z);
                    class_2680 b = sw.method_8320(pos);
                    if (placed != null && placed.contains(pos) && (b.method_27852(class_2246.field_10174) || b.method_27852(class_2246.field_10384) || b.method_27852(class_2246.field_10225))) {
                        sw.method_8652(pos, air, 3);
                    }
                }
            }
        }

        if (player != null) {
            // Every slot is checked, so a flagged crossbow is removed wherever the player moved
            // it; unflagged crossbows and the ammo stack stay.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                class_9279 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
                if (stack.method_7909() == class_1802.field_8399 && nbt.method_57450("domain_crossbow")) {
                    player.method_31548().method_5447(i, class_1799.field_8037);
                }
            }
            player.method_7353(class_2561.method_43471("message.weapontu.domainhandler.39"), true);
            ServerPlayNetworking.send(player, new SyncSkillDurationPayload("domain", 0L, (long)DOMAIN_DURATION));
        }
    }

    /**
     * Fills a 41 x 22 x 41 box around center, writing only where the current state passes
     * method_45474, so existing terrain that fails that check is kept.
     */
    public static void spawnDomainBlocks(class_3218 sw, class_2338 center) {
        class_2680 iceWall = class_2246.field_10225.method_9564();
        class_2680 lantern = class_2246.field_10174.method_9564();
        class_2680 blueIce = class_2246.field_10384.method_9564();
        Set<class_2338> placed = PLACED_BLOCKS.computeIfAbsent(List.of(sw.method_27983(), center.method_10062()), k -> new HashSet<>());

        for (int x = -20; x <= 20; x++) {
            for (int y = -1; y <= 20; y++) {
                for (int z = -20; z <= 20; z++) {
                    class_2338 pos = center.method_10069(x, y, z);
                    class_2680 current = sw.method_8320(pos);
                    if (!current.method_45474()) continue;
                    
                    // Layout: y -1 is all lantern; y 0 and y 20 are lantern except a 3x3 blueIce
                    // patch at the centre; between them only the ring where x or z is ±20 becomes
                    // iceWall, leaving the inside open.
                    if (y == -1 || y == 0 || y == 20) {
                        if (x >= -1 && x <= 1 && z >= -1 && z <= 1 && (y == 0 || y == 20)) {
                            sw.method_8652(pos, blueIce, 3);
                        } else {
                            sw.method_8652(pos, lantern, 3);
                        }
                        placed.add(pos);
                    } else if (x == -20 || x == 20 || z == -20 || z == 20) {
                        sw.method_8652(pos, iceWall, 3);
                        placed.add(pos);
                    }
                }
            }
        }
        
        // These writes skip the method_45474 check and overwrite whatever is there. The first and
        // third turn the middle of the y 0 and y 20 blueIce patches back into lantern, and the
        // last four light the inside at height 10 near each corner.
        sw.method_8652(center.method_10069(0, 0, 0), lantern, 3);
        sw.method_8652(center.method_10069(0, 10, 0), lantern, 3);
        sw.method_8652(center.method_10069(0, 20, 0), lantern, 3);
        sw.method_8652(center.method_10069(-18, 10, -18), lantern, 3);
        sw.method_8652(center.method_10069(-18, 10, 18), lantern, 3);
        sw.method_8652(center.method_10069(18, 10, -18), lantern, 3);
        sw.method_8652(center.method_10069(18, 10, 18), lantern, 3);
        placed.add(center.method_10069(0, 0, 0));
        placed.add(center.method_10069(0, 10, 0));
        placed.add(center.method_10069(0, 20, 0));
        placed.add(center.method_10069(-18, 10, -18));
        placed.add(center.method_10069(-18, 10, 18));
        placed.add(center.method_10069(18, 10, -18));
        placed.add(center.method_10069(18, 10, 18));
        
        sw.method_8396(null, center, class_3417.field_15203, class_3419.field_15248, 1.0f, 0.7f);
    }
}

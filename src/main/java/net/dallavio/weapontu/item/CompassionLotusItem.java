/*
 * Runs a right-click ability that gives regeneration to every living entity within EFFECT_RADIUS
 * of the user, pacifies the mobs among them, and records a timed sanctuary in one static list
 * shared by all instances and worlds. The static methods all read that list, ACTIVE_SANCTUARIES.
 * isInsideSanctuary and isPeaceSanctuary test positions and hits against it. serverTick counts
 * each entry down, keeps pacifying mobs around its centre and draws spiral particles until the
 * entry expires. reset and cleanupAll remove entries for one user or for everyone. Each serverTick
 * call takes one tick off every entry, so an entry lives as many calls as its starting
 * ticksRemaining.
 */
package net.dallavio.weapontu.item;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.WeaponCooldownManager;
import net.dallavio.weapontu.handler.LotusSanctuaryEffect;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4140;
import net.minecraft.class_5251;
import net.minecraft.class_5321;
import net.minecraft.class_5354;
import net.minecraft.class_7260;
import net.minecraft.server.MinecraftServer;

public class CompassionLotusItem extends class_1792 {
    /**
     * Only a fallback passed to WeaponCooldownManager.getCooldownTicks; the cooldown actually
     * applied is whatever that call returns.
     */
    public static final int COOLDOWN_TICKS = 3600; // 180s
    /**
     * Used as a spherical distance limit at cast time, but as a horizontal radius with a separate
     * 30-block vertical band in isInsideSanctuary and serverTick.
     */
    public static final double EFFECT_RADIUS = 30.0; // 30 block radius
    /**
     * Also the starting ticksRemaining of each sanctuary, so the area lasts about as long as the
     * buff.
     */
    public static final int REGEN_DURATION_TICKS = 600; // 30s buff
    public static final int REGEN_AMPLIFIER = 1; // Regeneration II

    /**
     * One active area: the caster's UUID, the dimension key, the cast position and the number of
     * serverTick calls left. serverTick changes ticksRemaining on the shared instance in place.
     */
    public static class CompassionSanctuary {
        public final UUID userUuid;
        public final class_5321<class_1937> worldKey;
        public class_243 centerPos; // Cast location
        public int ticksRemaining; // 600 ticks = 30s

        public CompassionSanctuary(UUID userUuid, class_5321<class_1937> worldKey, class_243 centerPos, int ticksRemaining) {
            this.userUuid = userUuid;
            this.worldKey = worldKey;
            this.centerPos = centerPos;
            this.ticksRemaining = ticksRemaining;
        }
    }

    /**
     * A CopyOnWriteArrayList lets serverTick remove entries while it iterates, because each
     * iterator walks a snapshot. The cast path keeps at most one entry per user UUID.
     */
    private static final List<CompassionSanctuary> ACTIVE_SANCTUARIES = new CopyOnWriteArrayList<>();

    public CompassionLotusItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Returns a pass result while the item is on cooldown. Otherwise the world effects run only on
     * the server branch, and the cooldown and the stat call run on both branches.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // This early exit keeps a recast during the cooldown from repeating the buffs, the sounds
        // or the sanctuary registration.
        if (user.method_7357().method_7904(this)) {
            return class_1271.method_22431(stack);
        }

        // Entity effects, sounds, the message and the sanctuary registration need field_9236 to be
        // false and the world to be a class_3218.
        if (!world.field_9236 && world instanceof class_3218 serverWorld) {
            // 1. Gather living entities in 30 blocks radius (creating Peace Sanctuary) and pacify mobs
            class_238 box = class_238.method_30048(user.method_19538(), EFFECT_RADIUS * 2, EFFECT_RADIUS * 2, EFFECT_RADIUS * 2);
            // The box is 60 blocks on each side, centred on the user, and the squared-distance
            // filter trims it to a 30-block sphere. Example: an entity 20 blocks east and 25 up is
            // inside the box, but 400 + 625 = 1025 > 900, so it is skipped. The user is passed as
            // the excluded entity and is buffed separately below.
            List<class_1297> entities = world.method_8333(user, box, e -> e instanceof class_1309 && e.method_5805() && e.method_5858(user) <= EFFECT_RADIUS * EFFECT_RADIUS);

            int pacifiedCount = 0;
            int blessedCount = 0;
            
            for (class_1297 entity : entities) {
                if (entity instanceof class_1309 livingEntity) {
                    // Every living entity in range gets the same regeneration, hostile or not.
                    // blessedCount counts all of them; pacifiedCount counts only the class_1308
                    // subset.
                    livingEntity.method_6092(new class_1293(class_1294.field_5924, REGEN_DURATION_TICKS, REGEN_AMPLIFIER, false, true, true));
                    blessedCount++;
                    
                    if (livingEntity instanceof class_1308 mob) {
                        pacifyMob(serverWorld, mob);
                        // Particles appear 0.3 above the mob's height and at half its height, so
                        // they scale with the mob's size.
                        serverWorld.method_14199(class_2398.field_11211, mob.method_23317(), mob.method_23318() + mob.method_17682() + 0.3, mob.method_23321(), 8, 0.3, 0.2, 0.3, 0.0);
                        serverWorld.method_14199(class_2398.field_43379, mob.method_23317(), mob.method_23318() + mob.method_17682() * 0.5, mob.method_23321(), 5, 0.3, 0.3, 0.3, 0.0);
                        pacifiedCount++;
                    }
                }
            }

            // 2. Buff user with Regeneration II
            user.method_6092(new class_1293(class_1294.field_5924, REGEN_DURATION_TICKS, REGEN_AMPLIFIER, false, true, true));

            // 3. Activation sounds
            serverWorld.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_19167, class_3419.field_15248, 2.5f, 0.85f);
            serverWorld.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_26980, class_3419.field_15248, 2.0f, 1.25f);
            serverWorld.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_14709, class_3419.field_15248, 1.0f, 1.4f);

            // 4. Activate lotus sanctuary effect for the player
            if (user instanceof class_3222 sp) {
                // Only class_3222 users get this extra effect. The literals 30 and 600 equal
                // EFFECT_RADIUS and REGEN_DURATION_TICKS in value but are separate numbers.
                LotusSanctuaryEffect.activate(sp, 30, 600);
            }

            // 5. Register Peace Sanctuary
            ACTIVE_SANCTUARIES.removeIf(s -> s.userUuid.equals(user.method_5667()));
            // The removeIf just above drops any earlier sanctuary from the same user. A recast
            // therefore moves the area to the new position with a fresh 600-tick count instead of
            // adding a second one.
            ACTIVE_SANCTUARIES.add(new CompassionSanctuary(user.method_5667(), world.method_27983(), user.method_19538(), REGEN_DURATION_TICKS));

            // 6. Message feedback
            user.method_7353(class_2561.method_43469("message.weapontu.compassion_lotus.activated", pacifiedCount, blessedCount), false);
        }

        // The key selects this ability's cooldown in WeaponCooldownManager, with COOLDOWN_TICKS as
        // the default. The result is set on client and server alike.
        int cd = WeaponCooldownManager.getCooldownTicks("compassion_lotus_rightclick", COOLDOWN_TICKS);
        user.method_7357().method_7906(this, cd);
        user.method_23667(hand, true);
        return class_1271.method_29237(stack, world.field_9236);
    }

    /**
     * Clears the mob's target and the entity from method_6052, calls method_29922 on class_5354
     * mobs, and stops navigation if it is running. It is called once at cast time and again on
     * every even tick by serverTick, so a mob that picks a new target is reset again while a
     * sanctuary covers it.
     */
    public static void pacifyMob(class_3218 serverWorld, class_1308 mob) {
        // Reset targets
        if (mob.method_5968() != null) {
            mob.method_5980(null);
        }
        if (mob.method_6052() != null) {
            mob.method_29505(null);
        }
        if (mob instanceof class_5354 angerable) {
            angerable.method_29922();
        }
        if (mob.method_5942().method_23966()) {
            mob.method_5942().method_6340();
        }

        // Specially clear Warden's memory
        if (mob instanceof class_7260 warden) {
            warden.method_18868().method_18875(class_4140.field_22355);
            warden.method_18868().method_18875(class_4140.field_38108);
            warden.method_18868().method_18875(class_4140.field_38109);
            warden.method_18868().method_18875(class_4140.field_38106);
            warden.method_18868().method_18875(class_4140.field_38105);
            warden.method_18868().method_18875(class_4140.field_38104);
            warden.method_18868().method_18875(class_4140.field_38113);
            warden.method_18868().method_18875(class_4140.field_38103);
            warden.method_18868().method_18875(class_4140.field_38107);
            // The Optional is checked before get(), so a Warden with nothing in method_42215 skips
            // the method_42211 call instead of throwing.
            if (warden.method_42215().isPresent()) {
                warden.method_42211(warden.method_42215().get());
            }
        }
    }

    /**
     * The empty-list check comes before the conversion with class_243.method_24953, so the common
     * no-sanctuary case does no work; all other checks happen in the vector overload.
     */
    public static boolean isInsideSanctuary(class_3218 world, class_2338 pos) {
        if (ACTIVE_SANCTUARIES.isEmpty()) return false;
        return isInsideSanctuary(world, class_243.method_24953(pos));
    }

    /**
     * A position is inside when it shares a sanctuary's dimension key, lies within EFFECT_RADIUS
     * of the centre horizontally, and is at most 30 blocks above or below it. That shape is a
     * cylinder, unlike the sphere used at cast time. Example: with the centre at (0,64,0), the
     * position (20,90,20) gives 400 + 400 = 800 ≤ 900 and a height difference of 26 ≤ 30, so the
     * result is true; at y = 95 it fails the height test.
     */
    public static boolean isInsideSanctuary(class_3218 world, class_243 pos) {
        if (ACTIVE_SANCTUARIES.isEmpty()) return false;
        class_5321<class_1937> key = world.method_27983();
        double radiusSq = EFFECT_RADIUS * EFFECT_RADIUS;
        for (CompassionSanctuary sanctuary : ACTIVE_SANCTUARIES) {
            // Keys are compared by reference identity, not with equals.
            if (sanctuary.worldKey == key) {
                class_243 center = sanctuary.centerPos;
                double dx = pos.field_1352 - center.field_1352;
                double dz = pos.field_1350 - center.field_1350;
                if (dx * dx + dz * dz <= radiusSq && Math.abs(pos.field_1351 - center.field_1351) <= 30.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the list is empty, when the world is not a class_3218, or when neither
     * the victim's nor the attacker's block position is inside a sanctuary. Once either one is
     * inside, every later path returns true; the branches differ only in their side effects.
     */
    public static boolean isPeaceSanctuary(class_1309 victim, class_1282 source) {
        if (ACTIVE_SANCTUARIES.isEmpty()) return false;
        if (!(victim.method_37908() instanceof class_3218 sw)) return false;
        
        boolean victimInside = isInsideSanctuary(sw, victim.method_24515());
        class_1297 attacker = source.method_5529();
        boolean attackerInside = attacker != null && isInsideSanctuary(sw, attacker.method_24515());
        
        if (!victimInside && !attackerInside) return false;
        
        // Mobs cannot hurt each other in the peace sanctuary
        if (attacker instanceof class_1588 || attacker instanceof class_1569 || attacker instanceof class_1308) {
            return true;
        }
        
        // Player is trying to fight
        if (attacker instanceof class_3222 player) {
            // Only the attacking class_3222 gets the message. The sound and the particles play at
            // the victim's position.
            player.method_7353(class_2561.method_43471("message.weapontu.compassion_lotus.peace_sanctuary"), true);
            sw.method_8396(null, victim.method_24515(), class_3417.field_19167, class_3419.field_15248, 1.2f, 1.2f);
            sw.method_14199(class_2398.field_29642, victim.method_23317(), victim.method_23318() + 1.0, victim.method_23321(), 10, 0.4, 0.4, 0.4, 0.05);
            return true;
        }
        
        // Reached for a null attacker and for any other entity type; the result is still true
        // because one side is inside.
        return true;
    }

    /**
     * Removes only this user's sanctuary; a UUID with no entry leaves the list unchanged.
     */
    public static void reset(UUID uuid) {
        ACTIVE_SANCTUARIES.removeIf(s -> s.userUuid.equals(uuid));
    }

    /**
     * Drops every sanctuary for all users and dimensions at once.
     */
    public static void cleanupAll() {
        ACTIVE_SANCTUARIES.clear();
    }

    /**
     * Decrements and expires entries, re-pacifies mobs on even server ticks and draws the spiral
     * every tenth tick.
     */
    public static void serverTick(MinecraftServer server) {
        if (ACTIVE_SANCTUARIES.isEmpty()) return;
        // All sanctuaries use the server's shared tick counter for timing, so they pulse and
        // spiral in step with each other.
        long ticks = server.method_3780();

        for (CompassionSanctuary sanctuary : ACTIVE_SANCTUARIES) {
            // The count is decremented before the check. An entry added with 600 is removed on its
            // 600th call, after 599 calls of aura.
            sanctuary.ticksRemaining--;
            if (sanctuary.ticksRemaining <= 0) {
                // Removing during the loop works because the iterator reads a snapshot.
                // remove(Object) matches this entry by identity, since CompassionSanctuary does
                // not override equals.
                ACTIVE_SANCTUARIES.remove(sanctuary);
                continue;
            }

            class_3218 world = server.method_3847(sanctuary.worldKey);
            // A sanctuary whose dimension key no longer resolves to a world is dropped instead of
            // being kept.
            if (world == null) {
                ACTIVE_SANCTUARIES.remove(sanctuary);
                continue;
            }

            class_243 center = sanctuary.centerPos;

            // Persistent pacification aura every 2 ticks
            if (ticks % 2 == 0) {
                double radiusSq = EFFECT_RADIUS * EFFECT_RADIUS;
                // The cube limits height to ±30 and the filter below checks only horizontal
                // distance, giving the same cylinder as isInsideSanctuary. Only class_1308 mobs
                // are affected here; no regeneration is reapplied.
                class_238 box = new class_238(center.field_1352 - EFFECT_RADIUS, center.field_1351 - EFFECT_RADIUS, center.field_1350 - EFFECT_RADIUS, center.field_1352 + EFFECT_RADIUS, center.field_1351 + EFFECT_RADIUS, center.field_1350 + EFFECT_RADIUS);
                List<class_1297> entities = world.method_8333(null, box, e -> e instanceof class_1308 && e.method_5805() && Math.pow(e.method_23317() - center.field_1352, 2) + Math.pow(e.method_23321() - center.field_1350, 2) <= radiusSq);
                
                for (class_1297 entity : entities) {
                    if (entity instanceof class_1308 mob) {
                        pacifyMob(world, mob);
                    }
                }
            }

            // Spiral visual effect every 10 ticks
            if (ticks % 10 == 0) {
                // This code runs only when ticks is a multiple of 10, so ticks % 25 takes only the
                // values 0, 10, 20, 5 and 15. The radii therefore repeat 3, 13, 23, 8, 18 every 50
                // ticks, and the angle moves 2.5 radians per draw.
                double r = 3.0 + (ticks % 25) * 1.0;
                double angle = ticks * 0.25;
                
                // Upper spiral particles
                world.method_14199(class_2398.field_43379, center.field_1352 + r * Math.cos(angle), center.field_1351 + 1.0, center.field_1350 + r * Math.sin(angle), 1, 0.1, 0.1, 0.1, 0.0);
                
                // Lower spiral particles on the opposite side
                world.method_14199(class_2398.field_29642, center.field_1352 - r * Math.cos(angle), center.field_1351 + 0.2, center.field_1350 - r * Math.sin(angle), 1, 0.05, 0.05, 0.05, 0.01);
            }
        }
    }

    /**
     * The colour is recomputed from wall-clock time on every tooltip build and cycles every 3.6 s.
     * The channels stay in range (r 205–255, g 125–235, b 115–245). Example: at phase 0, r = 230,
     * g = (int)(180 + 55·sin 2) = 230 and b = (int)(180 + 65·cos 1) = 215.
     */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Animated title colour cycling over time
        long time = System.currentTimeMillis();
        double phase = (time % 3600L) / 3600.0 * 2.0 * Math.PI;
        int r = (int)(230 + 25 * Math.sin(phase));
        int g = (int)(180 + 55 * Math.sin(phase + 2.0));
        int b = (int)(180 + 65 * Math.cos(phase + 1.0));
        int titleRgb = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);

        tooltip.add(class_2561.method_43471("item.weapontu.compassion_lotus.subtitle").method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(titleRgb)).method_10982(true)));
        tooltip.add(class_2561.method_43470("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").method_27692(class_124.field_1063));
        tooltip.add(class_2561.method_43471("item.weapontu.compassion_lotus.desc.rightclick").method_27692(class_124.field_1065));
        tooltip.add(class_2561.method_43471("item.weapontu.compassion_lotus.desc.pacify").method_27692(class_124.field_1054));
        tooltip.add(class_2561.method_43471("item.weapontu.compassion_lotus.desc.sanctuary").method_27692(class_124.field_1076));
        tooltip.add(class_2561.method_43471("item.weapontu.compassion_lotus.desc.regen").method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43471("item.weapontu.compassion_lotus.desc.cooldown").method_27692(class_124.field_1061));
        tooltip.add(class_2561.method_43470("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").method_27692(class_124.field_1063));
        
        // Pulsing quote color
        double pulse = 0.65 + 0.35 * Math.sin((time % 2400L) / 2400.0 * 2.0 * Math.PI);
        // pulse swings between 0.3 and 1.0 every 2.4 s and scales the base colour (255, 225, 140).
        // No channel can exceed 255, so the values are shifted without masking.
        int qr = (int)(255 * pulse);
        int qg = (int)(225 * pulse);
        int qb = (int)(140 * pulse);
        tooltip.add(class_2561.method_43471("item.weapontu.compassion_lotus.quote").method_27696(class_2583.field_24360.method_27703(class_5251.method_27717((qr << 16) | (qg << 8) | qb)).method_10978(true)));
        
        // The parent's tooltip lines are appended after the custom ones.
        super.method_7851(stack, context, tooltip, type);
    }
}

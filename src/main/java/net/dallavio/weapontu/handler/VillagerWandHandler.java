/*
 * Runs the villager wand for a player or CompanionEntity caster. use casts a ray up to 40 blocks
 * from the caster's eye, toward a given target's centre or along the look direction, and explodes
 * where the ray first meets a block or the target. It then gathers living entities in a cube
 * around that point, skips the caster's allies, hands weak non-player mobs to doEmeraldConversion,
 * and throws the rest toward the caster with damage. onHit applies the same conversion to melee
 * targets. doEmeraldConversion replaces a qualifying mob with item drops sized by its max health.
 */
package net.dallavio.weapontu.handler;

import java.util.List;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class VillagerWandHandler {
    private VillagerWandHandler() {}

    /**
     * True only while use's explosion call runs; the finally block resets it even if the explosion
     * throws, so other code reading it never sees a stale true.
     */
    public static boolean isVillagerWandExploding = false;

    /**
     * Half-size of the cube searched around the impact point.
     */
    private static final double LAUNCH_RADIUS = 6.0;
    private static final double LAUNCH_VERTICAL = 1.15;
    private static final double LAUNCH_HORIZONTAL = 0.9;

    /**
     * The caster's world is cast to a server world without a check, so this must only be called
     * server side.
     */
    public static void use(class_1309 player, class_1309 specificTarget, long now) {
        if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.VILLAGER_WAND, now)) return;

        class_3218 world = (class_3218) player.method_37908();
        
        class_243 eye = player.method_33571();
        class_243 look;
        if (specificTarget != null) {
            // Aim at the middle of the target
            look = specificTarget.method_19538().method_1031(0.0, specificTarget.method_17682() * 0.5, 0.0).method_1020(eye).method_1029();
        } else {
            look = player.method_5828(1.0F);
        }
        
        // The ray extends at most 40 blocks from the eye.
        class_243 end = eye.method_1019(look.method_1021(40.0));

        class_3959 context = new class_3959(
                eye, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player
        );
        class_3965 blockHit = world.method_17742(context);

        // A miss leaves the full 40-block range.
        double dist = blockHit.method_17783() != class_239.class_240.field_1333
                ? eye.method_1022(blockHit.method_17784()) : 40.0;

        if (specificTarget != null) {
            // A target closer than the blocking surface pulls the impact in; a block at 15 and a
            // target centre at 9 put the explosion at 9, which is the target's centre because look
            // points there.
            double targetDist = eye.method_1022(specificTarget.method_19538().method_1031(0.0, specificTarget.method_17682() * 0.5, 0.0));
            if (targetDist < dist) {
                dist = targetDist;
            }
        }

        class_243 actualEnd = eye.method_1019(look.method_1021(dist));

        // Power 7.0 with fire off.
        isVillagerWandExploding = true;
        try {
            world.method_8537(player, actualEnd.field_1352, actualEnd.field_1351, actualEnd.field_1350, 7.0F, false, class_1937.class_7867.field_40891);
        } finally {
            isVillagerWandExploding = false;
        }

        KillEffectManager.playBifrost(world, actualEnd);

        class_238 launchBox = new class_238(
                actualEnd.field_1352 - LAUNCH_RADIUS, actualEnd.field_1351 - LAUNCH_RADIUS, actualEnd.field_1350 - LAUNCH_RADIUS,
                actualEnd.field_1352 + LAUNCH_RADIUS, actualEnd.field_1351 + LAUNCH_RADIUS, actualEnd.field_1350 + LAUNCH_RADIUS
        );

        // Only living entities other than the caster are collected.
        List<class_1309> caught = world.method_8390(class_1309.class, launchBox, e -> e != player && e.method_5805());

        for (class_1309 target : caught) {
            // Ally checks run only when method_5722 does not already exclude the target.
            boolean skipEntity = target.method_5722(player);
            if (!skipEntity) {
                if (player instanceof class_3222 sp1) {
                    // A player caster spares allied players and companions it owns.
                    skipEntity = (target instanceof class_3222 sp2 && TeamHandler.areAllies(sp1.method_5667(), sp2.method_5667()))
                            || (target instanceof CompanionEntity comp && comp.method_6139() != null && comp.method_6139().equals(sp1.method_5667()));
                } else if (player instanceof CompanionEntity comp1) {
                    // A companion caster spares players allied with its owner, companions with the
                    // same owner, and the owner itself.
                    skipEntity = (target instanceof class_3222 sp2 && TeamHandler.areAllies(comp1.method_6139(), sp2.method_5667()))
                            || (target instanceof CompanionEntity comp2 && comp2.method_6139() != null && comp2.method_6139().equals(comp1.method_6139()))
                            || target.method_5667().equals(comp1.method_6139());
                }
            }
            if (skipEntity) continue;

            // Non-player, non-companion mobs at 100 health or less are converted right away and
            // are not thrown or damaged.
            if (target.method_6032() <= 100.0F && !(target instanceof class_1657) && !(target instanceof CompanionEntity)) {
                doEmeraldConversion(player instanceof class_3222 sp ? sp : null, world, target);
                continue;
            }

            // Horizontal unit vector from target to caster; when the target is straight above or
            // below, the zero vector leaves only the upward push.
            class_243 toPlayer = player.method_19538().method_1020(target.method_19538());
            double horizDist = Math.sqrt(toPlayer.field_1352 * toPlayer.field_1352 + toPlayer.field_1350 * toPlayer.field_1350);
            class_243 dir = horizDist > 0.0001 ? new class_243(toPlayer.field_1352 / horizDist, 0.0, toPlayer.field_1350 / horizDist) : class_243.field_1353;

            target.method_18800(dir.field_1352 * LAUNCH_HORIZONTAL, LAUNCH_VERTICAL, dir.field_1350 * LAUNCH_HORIZONTAL);
            target.field_6037 = true;
            target.field_6017 = 0.0F;

            if (target instanceof class_3222 sp) {
                // Player targets also get their new velocity sent on their own connection.
                sp.field_13987.method_14364(new class_2743(sp.method_5628(), sp.method_18798()));
            }

            // Credits the damage to the caster, with a player to notify only when the caster is a
            // player.
            WeaponTuState.damageWithNotify(target, world.method_48963().method_48815(player, player), 12.0F, player instanceof class_3222 sp1 ? sp1 : null);

            // Damage can bring a tougher mob under the threshold; 110 health minus up to 12 leaves
            // 98, so it is converted here.
            if (target.method_5805() && target.method_6032() <= 100.0F && !(target instanceof class_1657) && !(target instanceof CompanionEntity)) {
                doEmeraldConversion(player instanceof class_3222 sp2 ? sp2 : null, world, target);
            }
        }

        // Players set the cooldown through their player object, other casters by UUID only.
        if (player instanceof class_3222 sp) {
            WeaponTuState.setCooldown(sp, WeaponKind.VILLAGER_WAND, now);
        } else {
            WeaponTuState.setCooldown(player.method_5667(), WeaponKind.VILLAGER_WAND, now);
        }
    }

    /**
     * Allies and the player's own companions are left untouched; doEmeraldConversion decides
     * whether anything else qualifies.
     */
    public static void onHit(class_3222 player, class_1309 target, long now) {
        if (target.method_5722(player)) return;
        if (target instanceof class_3222 sp2 && TeamHandler.areAllies(player.method_5667(), sp2.method_5667())) return;
        if (target instanceof CompanionEntity comp && comp.method_6139() != null && comp.method_6139().equals(player.method_5667())) return;

        doEmeraldConversion(player, player.method_51469(), target);
    }

    public static void doEmeraldConversion(class_3222 player, class_3218 world, class_1309 target) {
        // The guard is repeated here because onHit and use's second call reach this method without
        // their own health and type checks.
        if (!(target.method_6032() <= 100.0F) || target instanceof class_1657 || (target instanceof CompanionEntity)) return;

        class_243 pos = target.method_19538();
        double eyeY = target.method_23320();
        class_2338 bpos = class_2338.method_49638(pos);

        world.method_14199(class_2398.field_11211, pos.field_1352, eyeY, pos.field_1350, 25, 0.6, 0.6, 0.6, 0.05);
        world.method_14199(class_2398.field_11203, pos.field_1352, eyeY, pos.field_1350, 20, 0.4, 0.4, 0.4, 0.08);

        // One drop per 10 max health, clamped to 1 through 8; 20 gives 2, 4 gives 1, and 100 gives
        // 8.
        int count = Math.max(1, (int)(target.method_6063() / 10.0F));
        count = Math.min(count, 8);

        for (int i = 0; i < count; i++) {
            class_1542 drop = new class_1542(world, pos.field_1352, pos.field_1351 + 0.4, pos.field_1350, new class_1799(class_1802.field_8687));
            drop.method_18800((Math.random() - 0.5) * 0.35, 0.35 + Math.random() * 0.2, (Math.random() - 0.5) * 0.35);
            world.method_8649(drop);
        }

        // Drops are spawned before the target is removed, at its feet position plus 0.4.
        target.method_31472();
        world.method_8396(null, bpos, class_3417.field_14627, class_3419.field_15254, 1.2F, 1.5F);
        world.method_8396(null, bpos, class_3417.field_14815, class_3419.field_15254, 1.5F, 1.2F);
    }
}

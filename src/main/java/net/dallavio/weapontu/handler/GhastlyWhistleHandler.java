/*
 * Handles using the whistle on the server. A player riding their own mount fires it. Otherwise a
 * new GhastlyMountEntity is placed near the player, owned by them, added to their team, spawned
 * and ridden at once. findSafeSpawn and isClear choose the spawn height.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.GhastlyMountEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.minecraft.class_1268;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

public class GhastlyWhistleHandler {

    public static void onUse(class_3222 player, class_1937 world, class_1268 hand) {
        if (!(world instanceof class_3218 sw)) return;

        long now = sw.method_8503().method_3780();
        // The cooldown is only checked here, not started.
        if (WeaponTuState.isOnCooldown(player, WeaponKind.GHASTLY_WHISTLE, now)) return;

        // Already riding their own Ghastly Mount: shoot instead of summoning
        if (player.method_5854() instanceof GhastlyMountEntity ghast && ghast.getOwnerUuid().equals(player.method_5667())) {
            ghast.tryShoot(player);
            return;
        }

        // Summon new mount
        class_2338 pos = player.method_24515();
        // Falls back to two blocks above the player when no height in the scanned range is clear,
        // even if that spot is blocked.
        class_2338 spawnPos = findSafeSpawn(sw, pos);
        if (spawnPos == null) {
            spawnPos = pos.method_10086(2);
        }

        GhastlyMountEntity mount = new GhastlyMountEntity(ModEntities.GHASTLY_MOUNT, sw);
        mount.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5, player.method_36454(), 0.0f);
        mount.setOwner(player.method_5667());

        // Team membership is set before the mount is added to the world.
        String teamName = TeamHandler.getOrSetupPlayerTeam(player);
        TeamHandler.addEntityToMinecraftTeam(sw, teamName, mount);

        sw.method_8649(mount);
        
        // Auto-mount the player
        player.method_5873(mount, true);

        player.method_5783(class_3417.field_14958, 1.0f, 1.0f);
    }

    /**
     * Scans from the center's y up to y+4 and returns the first height that isClear accepts, or
     * null; for a player at y=64 it tries 64 through 68.
     */
    private static class_2338 findSafeSpawn(class_3218 world, class_2338 center) {
        for (int y = center.method_10264(); y < center.method_10264() + 5; y++) {
            if (isClear(world, center.method_33096(y))) {
                return center.method_33096(y);
            }
        }
        return null;
    }

    /**
     * A spot is clear when all 36 positions of a 3×3 column four blocks tall (0 to 3 above pos)
     * have an empty method_26220 shape.
     */
    private static boolean isClear(class_3218 world, class_2338 pos) {
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 3; y++) {
                for (int z = -1; z <= 1; z++) {
                    class_2338 checkPos = pos.method_10069(x, y, z);
                    if (!world.method_8320(checkPos).method_26220(world, checkPos).method_1110()) return false;
                }
            }
        }
        return true;
    }
}

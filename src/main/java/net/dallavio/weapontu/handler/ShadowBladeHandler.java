/*
 * Runs a timed stealth skill: use applies invisibility and speed, starts the cooldown, marks the
 * user in INVIS_ACTIVE and sends a BladeSyncPayload(true) to every online player. Stealth ends in
 * one of two ways. onHit ends it early and blinds the struck target. tick drops any marked UUID
 * whose player is offline or no longer invisible. Both paths clear the shared state and send
 * BladeSyncPayload(false) to everyone. On each call, tick also draws a shadow trail behind each
 * player who is still hidden.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class ShadowBladeHandler {
  /**
   * UUIDs currently in stealth. It is a concurrent key set so that tick can remove entries while
   * iterating over it.
   */
  public static final java.util.Set<java.util.UUID> INVIS_ACTIVE = java.util.concurrent.ConcurrentHashMap.newKeySet();
  private static final java.util.Map<java.util.UUID, java.util.Deque<net.minecraft.class_243>> POSITION_HISTORY = 
      new java.util.concurrent.ConcurrentHashMap<>();

  /**
   * The shared state is cleared before the effects are removed. The false sync goes to every
   * online player, and only when the entity is in a server world.
   */
  public static void endInvis(class_1309 player, java.util.UUID uid) {
    INVIS_ACTIVE.remove(uid);
    POSITION_HISTORY.remove(uid);
    player.method_6016(class_1294.field_5905); // INVISIBILITY
    player.method_6016(class_1294.field_5904); // SPEED
    if (player.method_37908() instanceof class_3218 serverWorld) {
      for (class_3222 p : serverWorld.method_8503().method_3760().method_14571()) {
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, 
            new net.dallavio.weapontu.network.BladeSyncPayload(uid, false));
      }
    }
  }

  public static void use(class_1309 player, long now) {
    // A call made during the cooldown does nothing; it does not refresh the effects either.
    if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.SHADOW_BLADE, now))
      return;
    // Both effects last 200; speed uses amplifier 1, one level above the invisibility amplifier of
    // 0.
    player.method_6092(new class_1293(class_1294.field_5905, 200, 0, false, false, true)); // INVISIBILITY
    player.method_6092(new class_1293(class_1294.field_5904, 200, 1, false, false, true)); // SPEED
    if (player.method_37908() instanceof class_3218 serverWorld) {
      serverWorld.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14738, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
      serverWorld.method_14199(class_2398.field_11233,
          player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
          25, 0.3, 0.4, 0.3, 0.02);

      
      // Sync invisibility state with all players
      for (class_3222 p : serverWorld.method_8503().method_3760().method_14571()) {
          net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, 
              new net.dallavio.weapontu.network.BladeSyncPayload(player.method_5667(), true));
      }
    }
    // Registering after the effects are applied means the next tick finds invisibility present and
    // keeps the entry.
    INVIS_ACTIVE.add(player.method_5667());
    POSITION_HISTORY.put(player.method_5667(), new java.util.ArrayDeque<>());
    WeaponTuState.setCooldown(player.method_5667(), WeaponKind.SHADOW_BLADE, now);
  }

  public static void onHit(class_1309 player, class_1309 target, long now) {
    // A hit outside stealth does nothing. Only the first hit of a stealth period blinds the
    // target, because endInvis removes the UUID.
    if (INVIS_ACTIVE.contains(player.method_5667())) {
      endInvis(player, player.method_5667());
      target.method_6092(new class_1293(class_1294.field_5919, 60, 0)); // BLINDNESS
      if (player.method_37908() instanceof class_3218 serverWorld) {
        serverWorld.method_8396(null, player.method_24515(), class_3417.field_14941, class_3419.field_15248, 1.0F, 1.0F);
      }
    }
  }

  public static void tick(MinecraftServer server) {
    for (java.util.UUID uid : INVIS_ACTIVE) {
      class_3222 uidPlayer = server.method_3760().method_14602(uid);
      // The else branch covers both a player who is offline (null) and one whose invisibility has
      // expired or was removed elsewhere.
      if (uidPlayer != null && uidPlayer.method_6059(class_1294.field_5905)) {
        class_3218 serverWorld = uidPlayer.method_51469();
        spawnShadowTrail(serverWorld, uidPlayer, 1.0);
      } else {
        INVIS_ACTIVE.remove(uid);
        POSITION_HISTORY.remove(uid);
        if (uidPlayer != null) {
          uidPlayer.method_6016(class_1294.field_5905);
          uidPlayer.method_6016(class_1294.field_5904);
        }
        for (class_3222 p : server.method_3760().method_14571()) {
          net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p,
              new net.dallavio.weapontu.network.BladeSyncPayload(uid, false));
        }
      }
    }
  }


  private static final class_2390 BLACK_DUST = new class_2390(
      new org.joml.Vector3f(0.0f, 0.0f, 0.0f), 0.5f);

  /** Render 2 very faint black dust particles at ground level behind the player. */
  public static void spawnShadowTrail(class_3218 serverWorld, class_1309 entity, double distanceBehind) {
    class_243 rot = entity.method_5828(1.0F);
    class_243 horiz = new class_243(rot.field_1352, 0.0, rot.field_1350);
    class_243 trailPos;
    // When the horizontal part of the look vector is nearly zero, such as when looking straight up
    // or down, it is not normalized, and the trail falls back to the entity's own position.
    if (horiz.method_1027() > 0.0001) {
      // Example: facing along +X with distanceBehind 1.0, the unit vector (1,0,0) is subtracted,
      // putting the trail one block behind on the same height.
      trailPos = entity.method_19538().method_1020(horiz.method_1029().method_1021(distanceBehind));
    } else {
      trailPos = entity.method_19538();
    }
    // count=2, very low spread (0.02), zero speed → barely visible wisps
    serverWorld.method_14199(BLACK_DUST,
        trailPos.field_1352, trailPos.field_1351 + 0.02, trailPos.field_1350,
        2, 0.02, 0.005, 0.02, 0.0);
  }
}

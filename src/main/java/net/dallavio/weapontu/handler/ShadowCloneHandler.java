/*
 * Runs the Shadow Clone skill. activate spawns a decoy copying the caster's position, pose,
 * health, effects and gear, then sends ShadowSyncPayload(true) to all players. It turns hostile
 * mobs targeting the caster toward the decoy, buffs the caster, strips debuffs and sends the skill
 * duration to the caster's client. DECOY_MAP links caster to decoy and is shared by activate,
 * clearAllMobTargets and endShadow. endShadow reverses activate: it removes the buffs, discards
 * the decoy, sends a false sync and pushes the energy to the cooldown UI.
 */
package net.dallavio.weapontu.handler;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4095;
import net.minecraft.class_4140;
import net.minecraft.class_4836;
import net.minecraft.class_5354;
import net.minecraft.class_5419;
import net.minecraft.class_6880;
import net.minecraft.class_7260;

/**
 * Manages Shadow Clone skill activation.
 * Encapsulates: decoy spawning, potion effects, debuff cleansing, mob target clearing.
 */
public final class ShadowCloneHandler {

  /**
   * Half-size of the box around the caster searched by activate. clearAllMobTargets uses its own
   * 20.
   */
  private static final int CLEAR_RADIUS = 32;

  private ShadowCloneHandler() {}

  /**
   * Caster UUID to decoy UUID. A second activate overwrites the earlier entry; endShadow removes
   * it.
   */
  public static final java.util.Map<java.util.UUID, java.util.UUID> DECOY_MAP = new java.util.concurrent.ConcurrentHashMap<>();

  private static final java.util.Map<java.util.UUID, java.util.List<net.minecraft.class_1799>> STORED_ARMOR =
      new java.util.concurrent.ConcurrentHashMap<>();

  public static void activate(class_3222 player) {
    // ============================================================
    // 1. CAPTURE player state for decoy
    // ============================================================
    float playerHealth       = player.method_6032();
    // Health, max health and effects are captured before steps 4 and 5 change the caster's
    // effects, so the decoy gets the caster's state from before the cast rather than the shadow
    // buffs.
    double playerMaxHealth   = player.method_6063();
    java.util.List<class_1293> playerEffects = new java.util.ArrayList<>();
    for (class_1293 eff : player.method_6026()) {
      // Each effect is rebuilt with the copying constructor, so the decoy and the caster do not
      // share effect instances.
      playerEffects.add(new class_1293(eff));
    }

    // 2. SPAWN DECOY CLONE
    if (player.method_37908() instanceof class_3218 serverWorld) {
      net.minecraft.class_243 moveVel = WeaponTuState.getPlayerMoveVelocity(player);

      // Khởi tạo entity
      net.dallavio.weapontu.entity.CompanionEntity decoy = new net.dallavio.weapontu.entity.CompanionEntity(net.dallavio.weapontu.entity.ModEntities.COMPANION, serverWorld);
      decoy.method_5808(player.method_23317(), player.method_23318(), player.method_23321(),
          player.method_36454(), player.method_36455());
      
      // Sync chuẩn vị trí KHÔNG CÓ LAG
      decoy.field_6014 = player.method_23317();
      // The previous-tick position and rotation fields are set equal to the current ones, so the
      // first frame has nothing to interpolate from an earlier spot.
      decoy.field_6036 = player.method_23318();
      decoy.field_5969 = player.method_23321();
      decoy.field_6283 = player.field_6283;
      decoy.field_6220 = player.field_6283;
      decoy.method_5847(player.method_5791());
      decoy.field_6259 = player.method_5791();
      decoy.field_5982 = player.method_36454();
      decoy.field_6004 = player.method_36455();
      
      // Sync health & attributes
      net.minecraft.class_1324 maxHealthAttr = decoy.method_5996(net.minecraft.class_5134.field_23716);
      // Max health is raised before the current health is set, so a caster health above the
      // decoy's default maximum is not cut down.
      if (maxHealthAttr != null) maxHealthAttr.method_6192(playerMaxHealth);
      decoy.method_6033(playerHealth);

      net.minecraft.class_1324 followRangeAttr = decoy.method_5996(net.minecraft.class_5134.field_23717);
      if (followRangeAttr != null) followRangeAttr.method_6192(64.0);

      for (class_1293 eff : playerEffects) {
        decoy.method_6092(new class_1293(eff));
      }

      class_1304[] armorSlots = {
        class_1304.field_6169, 
        class_1304.field_6174, 
        class_1304.field_6172, 
        class_1304.field_6166,
        class_1304.field_6171
      };
      
      // Copy armor and held item onto the decoy with zero drop chance
      decoy.method_5803(true);
      // The finally block always sets method_5803 back to false, even if copying a slot throws.
      try {
          for (class_1304 slot : armorSlots) {
            decoy.method_5673(slot, player.method_6118(slot).method_7972());
            // Each slot's drop chance is set to zero right after its item is assigned.
            decoy.method_5946(slot, 0.0f);
          }
          decoy.method_5673(class_1304.field_6173, player.method_6047().method_7972());
          decoy.method_5946(class_1304.field_6173, 0.0f);
      } finally {
          decoy.method_5803(false);
      }
      
      decoy.method_5952(false);
      decoy.setSkinUuid(player.method_5667());
      decoy.setOwnerAndNametag(player);
      decoy.method_18380(player.method_18376());
      decoy.method_5728(player.method_5624());
      decoy.method_5660(player.method_5715());
      decoy.method_5796(player.method_5681());
      decoy.method_24830(player.method_24828());
      decoy.method_18799(moveVel);
      // Amplifier 254, and a duration of -1 is passed rather than a positive length.
      decoy.method_6092(new class_1293(class_1294.field_5911, -1, 254, false, false, false));
      decoy.method_5780("necro_minion");
      decoy.method_5780("shadow_clone_decoy");
      
      // The decoy joins the same team name that TeamHandler gives the caster.
      String teamName = net.dallavio.weapontu.handler.TeamHandler.getOrSetupPlayerTeam(player);
      serverWorld.method_8503().method_3845().method_1172(decoy.method_5820(), serverWorld.method_8503().method_3845().method_1153(teamName));

      decoy.method_5971();
      // The decoy's despawn countdown of 200 matches the 200 of the caster's main buffs and the
      // duration sent in step 6.
      decoy.setTicksUntilDespawn(200);

      // The decoy is added to the world before initShadowCloneSpawn runs and before the swing is
      // copied, so both act on an entity that has already spawned.
      serverWorld.method_8649(decoy);
      decoy.initShadowCloneSpawn(player, moveVel);

      if (player.field_6252) {
        // If the caster is mid-swing, the decoy swings the same hand. It uses the main hand when
        // no hand is recorded.
        decoy.method_6104(player.field_6266 != null ? player.field_6266 : class_1268.field_5808);
      }

      DECOY_MAP.put(player.method_5667(), decoy.method_5667());

      // Broadcast shader/sync
      net.dallavio.weapontu.network.ShadowSyncPayload payload = new net.dallavio.weapontu.network.ShadowSyncPayload(player.method_5667(), true);
      for (class_3222 p : serverWorld.method_8503().method_3760().method_14571()) {
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, payload);
      }

      // ============================================================
      // 3. REDIRECT HOSTILE MOBS
      // ============================================================
      class_238 box = player.method_5829().method_1014(CLEAR_RADIUS);
      // Only mobs whose current target has the caster's UUID are redirected. Mobs that are idle or
      // targeting others are left alone.
      java.util.List<class_1308> mobs = serverWorld.method_8390(class_1308.class, box,
          mob -> {
            class_1309 target = mob.method_5968();
            return target != null && target.method_5667().equals(player.method_5667());
          });
      for (class_1308 mob : mobs) {
        mob.method_5980(decoy);
      }
    }

    // 4. APPLY SHADOW BUFFS to caster
    player.method_6092(new class_1293(class_1294.field_5905,  200, 0, false, false, false));
    // The six buffs listed here are the same six that endShadow removes. Five last 200; the last
    // one lasts 800.
    player.method_6092(new class_1293(class_1294.field_5907, 200, 4, false, false, false));
    player.method_6092(new class_1293(class_1294.field_5904,    200, 2, false, false, false));
    player.method_6092(new class_1293(class_1294.field_5918, 200, 0, false, false, false));
    player.method_6092(new class_1293(class_1294.field_5923, 200, 0, false, false, false));
    player.method_6092(new class_1293(class_1294.field_5925, 800, 0, false, false, false));

    // 5. CLEAR ALL DEBUFFS
    clearDebuffs(player);

    // 6. INITIAL SYNC TO CLIENT
    int currentEnergy = WeaponTuState.getShadowCloneEnergy(player.method_5667());
    net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
        new net.dallavio.weapontu.network.SyncSkillDurationPayload("shadow_clone", currentEnergy, 200L, false));
  }

  /**
   * Removes every effect whose category matches the compared constant, plus one named effect. It
   * then resets freezing, fire, stuck arrows and stuck stingers.
   */
  public static void clearDebuffs(class_3222 player) {

    // Pass 1: Collect NEGATIVE effects
    java.util.List<class_6880<class_1291>> toRemove = new java.util.ArrayList<>();
    // The effects to remove are collected first, so that removal does not happen inside the loop
    // over the caster's own effect collection.
    for (class_1293 effect : player.method_6026()) {
      if (effect.method_5579().comp_349().method_18792() == net.minecraft.class_4081.field_18272) {
        toRemove.add(effect.method_5579());
      }
    }

    // Pass 2: Remove them
    for (class_6880<class_1291> effectType : toRemove) {
      player.method_6016(effectType);
    }

    // Clear specific vanilla states
    player.method_6016(class_1294.field_5912);

    // Reset freezing, fire, stuck arrows and stingers
    player.method_32317(0);        // clear freezing
    player.method_5646();          // extinguish fire
    player.method_6097(0);         // remove stuck arrows
    player.method_21755(0);        // remove stuck stingers
  }

  public static void clearAllMobTargets(class_3222 player) {
    // Does nothing outside a server world.
    if (!(player.method_37908() instanceof class_3218 serverWorld)) return;

    java.util.UUID decoyUuid = DECOY_MAP.get(player.method_5667());
    class_1297 decoyEntity = decoyUuid != null ? serverWorld.method_14190(decoyUuid) : null;
    // Resolves to null when there is no map entry, the entity is not loaded, it is not a living
    // entity, or it fails method_5805. Every branch below handles a null decoy.
    class_1309 decoy = (decoyEntity instanceof class_1309 && decoyEntity.method_5805()) ? (class_1309) decoyEntity : null;

    class_238 box = player.method_5829().method_1014(20.0);
    // Every mob within 20 is visited, not only those targeting the caster, because brain and anger
    // memories can point at the caster even when the current target does not.
    java.util.List<class_1308> mobs = serverWorld.method_8390(class_1308.class, box, mob -> true);
    for (class_1308 mob : mobs) {
      // 1. Warden anger resets
      if (mob instanceof class_7260 warden) {
        // For wardens, anger at the caster is cleared; if there is a live decoy, 10 is added
        // toward it.
        warden.method_42211(player);
        if (decoy != null) {
          warden.method_42212(decoy, 10, true);
        }
      }

      class_1309 target = mob.method_5968();
      if (target != null && target.method_5667().equals(player.method_5667())) {
        // With no live decoy, null is passed here, so the mob is left with no target.
        mob.method_5980(decoy);
      }

      class_4095<?> brain = mob.method_18868();
      
      // 2. Piglin / Piglin Brute brain memory cleanup
      if (mob instanceof class_4836 || mob instanceof class_5419) {
          // Piglins and piglin brutes have five memories wiped outright. Those memories are set
          // again only when a decoy exists, and expire after 200.
          brain.method_18875(class_4140.field_22333);
          brain.method_18875(class_4140.field_22355);
          brain.method_18875(class_4140.field_25361);
          brain.method_18875(class_4140.field_22354);
          brain.method_18875(class_4140.field_22342);
          
          if (decoy != null) {
             brain.method_24525(class_4140.field_22355, decoy, 200L);
             brain.method_24525(class_4140.field_22333, decoy.method_5667(), 200L);
          }
      }
      
      // For other brain mobs, the two memories are replaced only when they point at the caster;
      // memories aimed at others stay.
      if (brain.method_18896(class_4140.field_22355)) {
        class_1309 brainTarget = brain.method_18904(class_4140.field_22355).orElse(null);
        if (brainTarget != null && brainTarget.method_5667().equals(player.method_5667())) {
          brain.method_18875(class_4140.field_22355);
          if (decoy != null) brain.method_24525(class_4140.field_22355, decoy, 200L);
        }
      }
      if (brain.method_18896(class_4140.field_22333)) {
        java.util.UUID angryAt = brain.method_18904(class_4140.field_22333).orElse(null);
        if (angryAt != null && angryAt.equals(player.method_5667())) {
          brain.method_18875(class_4140.field_22333);
          if (decoy != null) brain.method_24525(class_4140.field_22333, decoy.method_5667(), 200L);
        }
      }

      // 3. Angerable mobs vanilla state reset
      if (mob instanceof class_5354 angerable) {
        // For angerable mobs angry at the caster, the anger state is cleared. With a decoy, the
        // target, anger UUID and anger time of 200 are moved to it.
        if (angerable.method_29508() != null && angerable.method_29508().equals(player.method_5667())) {
          angerable.method_29922(); // Clear vanilla angry target state
          if (decoy != null) {
            angerable.method_5980(decoy); // re-assign target
            angerable.method_29513(decoy.method_5667());
            angerable.method_29514(200);
          }
        }
      }
    }
  }

  public static boolean isShadowActive(class_3222 player) {
    return WeaponTuState.SHADOW_ACTIVE.contains(player.method_5667());
  }

  public static void endShadow(class_3222 player) {
    // Clears SHADOW_ACTIVE before removing anything else. The six effects removed below are the
    // buffs that activate applies.
    WeaponTuState.SHADOW_ACTIVE.remove(player.method_5667());

    // Remove Shadow buffs from caster
    player.method_6016(class_1294.field_5905);
    player.method_6016(class_1294.field_5907);
    player.method_6016(class_1294.field_5904);
    player.method_6016(class_1294.field_5918);
    player.method_6016(class_1294.field_5923);
    player.method_6016(class_1294.field_5925);

    if (player.method_37908() instanceof class_3218 serverWorld) {
      // The entry is removed even when the entity cannot be found. An unloaded decoy is then no
      // longer tracked here.
      java.util.UUID decoyUuid = DECOY_MAP.remove(player.method_5667());
      if (decoyUuid != null) {
        class_1297 decoy = serverWorld.method_14190(decoyUuid);
        if (decoy != null) {
          decoy.method_31472();
        }
      }
      // Broadcast un-shader
      net.dallavio.weapontu.network.ShadowSyncPayload payload = new net.dallavio.weapontu.network.ShadowSyncPayload(player.method_5667(), false);
      for (class_3222 p : serverWorld.method_8503().method_3760().method_14571()) {
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, payload);
      }
    }

    // Update cooldown UI on client
    int energy = WeaponTuState.getShadowCloneEnergy(player.method_5667());
    // The energy shown is capped at 200. For example, an energy of 150 sends 150, and an energy of
    // 260 sends 200.
    if (energy < 200) {
      net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
          new net.dallavio.weapontu.network.SyncSkillDurationPayload("shadow_clone", energy, 200L, true));
    } else {
      net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
          new net.dallavio.weapontu.network.SyncSkillDurationPayload("shadow_clone", 200L, 200L, true));
    }
  }
}

/*
 * Holds per-player weapon state for the server in static concurrent maps keyed by entity UUID, and
 * moves that state forward from a few entry points. tickServer runs once per server tick. It calls
 * each handler's tick, advances timed states (wind dashes, chrono recording and rewind, shadow
 * energy, domains, rage and explosion-charge decay), applies held-item and worn-armor effects,
 * announces expired cooldowns and pushes ammo state to clients. onIncomingDamage, onPlayerAttack,
 * useItem and onPostHit are called from combat and use events, and they route each event to
 * handlers by held item or WeaponKind. Cooldowns are kept as absolute expiry ticks in COOLDOWNS;
 * saveCooldowns turns them into remaining ticks and loadCooldowns turns them back. Soulbound and
 * Juggernaut markers live in each stack's custom data.
 */
package net.dallavio.weapontu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.RandomCosmeticBoxHandler;
import net.dallavio.weapontu.cosmetics.SkinManager;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.handler.AiglosHandler;
import net.dallavio.weapontu.handler.AmethystHandler;
import net.dallavio.weapontu.handler.AquaStaffHandler;
import net.dallavio.weapontu.handler.ArachneHandler;
import net.dallavio.weapontu.handler.ArmadilloDetonatorHandler;
import net.dallavio.weapontu.handler.AxolotHelmHandler;
import net.dallavio.weapontu.handler.AxolotlHandler;
import net.dallavio.weapontu.handler.BlizzardHandler;
import net.dallavio.weapontu.handler.BloodRainHandler;
import net.dallavio.weapontu.handler.BotSpawnHandler;
import net.dallavio.weapontu.handler.ChronoHandler;
import net.dallavio.weapontu.handler.CloudSwordHandler;
import net.dallavio.weapontu.handler.CorruptedCrossbowHandler;
import net.dallavio.weapontu.handler.CrimsonChainswordHandler;
import net.dallavio.weapontu.handler.DeathNoteHandler;
import net.dallavio.weapontu.handler.DollyWardenHandler;
import net.dallavio.weapontu.handler.DomainHandler;
import net.dallavio.weapontu.handler.DragonKatanaHandler;
import net.dallavio.weapontu.handler.DragonflameHandler;
import net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler;
import net.dallavio.weapontu.handler.EmeraldSwordHandler;
import net.dallavio.weapontu.handler.EnderBowHandler;
import net.dallavio.weapontu.handler.EraseTimeHandler;
import net.dallavio.weapontu.handler.EvokerWandHandler;
import net.dallavio.weapontu.handler.ExcaliburHandler;
import net.dallavio.weapontu.handler.ExcaliburMorganHandler;
import net.dallavio.weapontu.handler.ExplosionHandler;
import net.dallavio.weapontu.handler.FlorentinHandler;
import net.dallavio.weapontu.handler.FlyingSwordsHandler;
import net.dallavio.weapontu.handler.FountainOfYouthHandler;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.GhastlyWhistleHandler;
import net.dallavio.weapontu.handler.GolemHammerHandler;
import net.dallavio.weapontu.handler.GuardianCannonHandler;
import net.dallavio.weapontu.handler.HarpoonLauncherHandler;
import net.dallavio.weapontu.handler.HornOfWinterHandler;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.dallavio.weapontu.handler.IceCastleDomainHandler;
import net.dallavio.weapontu.handler.JimHandler;
import net.dallavio.weapontu.handler.JuggernautEventManager;
import net.dallavio.weapontu.handler.KimHandler;
import net.dallavio.weapontu.handler.KurumiHandler;
import net.dallavio.weapontu.handler.LegendWeaponHandler;
import net.dallavio.weapontu.handler.LichStaffHandler;
import net.dallavio.weapontu.handler.MagmaCannonHandler;
import net.dallavio.weapontu.handler.MjolnirHandler;
import net.dallavio.weapontu.handler.NecroHandler;
import net.dallavio.weapontu.handler.PhantomLongbowHandler;
import net.dallavio.weapontu.handler.PoseidonTridentHandler;
import net.dallavio.weapontu.handler.PufferfishCannonHandler;
import net.dallavio.weapontu.handler.RandomBoxHandler;
import net.dallavio.weapontu.handler.RavagerHornHandler;
import net.dallavio.weapontu.handler.ReaperScytheHandler;
import net.dallavio.weapontu.handler.SakuraHandler;
import net.dallavio.weapontu.handler.SculkweaversLanternHandler;
import net.dallavio.weapontu.handler.ShadowBladeHandler;
import net.dallavio.weapontu.handler.ShadowCloneHandler;
import net.dallavio.weapontu.handler.ShrinkRayHandler;
import net.dallavio.weapontu.handler.SlasherMaskHandler;
import net.dallavio.weapontu.handler.SoulGauntletHandler;
import net.dallavio.weapontu.handler.SuspiciousSoupHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.handler.VampireHandler;
import net.dallavio.weapontu.handler.VillagerWandHandler;
import net.dallavio.weapontu.handler.VoidStaffHandler;
import net.dallavio.weapontu.handler.WindBladeHandler;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.dallavio.weapontu.handler.WrathHandler;
import net.dallavio.weapontu.item.CompassionLotusItem;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.dallavio.weapontu.network.WeaponAmmoSyncPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1511;
import net.minecraft.class_1538;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1680;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2767;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_8956;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class WeaponTuState {

	/**
	 * Dragon crystal charges per player. syncWeaponAmmo resets this to 4 when a player holds the
	 * dragonbreath item and has no entry in DRAGON_CRYSTAL_NEXT_RECHARGE.
	 */
	public static final Map<UUID, Integer> DRAGON_CRYSTAL_CHARGES = new ConcurrentHashMap<>();
	/**
	 * Absolute tick of the next crystal recharge. syncWeaponAmmo treats the mere presence of a key
	 * as "recharging" and shows the remaining ticks against a fixed maximum of 400.
	 */
	public static final Map<UUID, Long> DRAGON_CRYSTAL_NEXT_RECHARGE = new ConcurrentHashMap<>();
	/**
	 * Player UUID to a map from WeaponKind to the absolute tick at which that cooldown ends; a
	 * weapon is on cooldown while now is below it. Inner maps are created lazily with
	 * computeIfAbsent, and expired entries are not pruned here; only loadCooldowns rebuilds the
	 * whole map.
	 */
	public static final Map<UUID, Map<WeaponKind, Long>> COOLDOWNS = new ConcurrentHashMap<>();
	/**
	 * Chrono recordings in progress. tickServer appends the owner's position to the snapshot's
	 * path every tick while the owner is online, then starts a rewind once expireTick is reached.
	 */
	public static final Map<UUID, ChronoSnapshot> CHRONO_STATES = new ConcurrentHashMap<>();
	public static final Map<UUID, Integer> BAT_TICKS = new ConcurrentHashMap<>();
	/**
	 * Last tick at which method_6128 held for the player; tickServer writes it every tick that
	 * holds.
	 */
	public static final Map<UUID, Long> LAST_FLYING_TICK = new ConcurrentHashMap<>();
	public static final Map<UUID, List<class_1799>> SOULBOUND_CACHE = new ConcurrentHashMap<>();

	/**
	 * Tick of the last axolotl-boots heal for each necro minion; another is allowed only more than
	 * 2400 ticks later. A missing entry reads as 0, so the first trigger needs the server tick to
	 * be above 2400.
	 */
	public static final Map<UUID, Long> ZOMBIE_AXOLOTL_CD = new ConcurrentHashMap<>();
	/**
	 * Entity UUID to the last tick of its wind dash. While an entry is present, tickServer deals
	 * 10 damage every tick to living entities near the dasher, and it drops the entry once now
	 * passes the stored tick.
	 */
	public static final Map<UUID, Long> WIND_DASH_TICKS = new ConcurrentHashMap<>();
	/**
	 * Necro minions that have used their once-per-minion first-hit ability. The ability fires only
	 * when Set.add returns true, so it fires once for as long as the UUID stays here.
	 */
	public static final Set<UUID> ZOMBIE_FIRST_HIT = ConcurrentHashMap.newKeySet();

	/**
	 * Tick of each player's latest useItem call, stamped before any cooldown check.
	 */
	public static final Map<UUID, Long> LAST_RIGHT_CLICK = new ConcurrentHashMap<>();
	/**
	 * Rewinds in progress, each stepped backward along its recorded path by tickServer.
	 */
	public static final Map<UUID, RewindState> REWIND_STATES = new ConcurrentHashMap<>();
	/**
	 * Shadow clone energy in the range 0 to 200. A missing entry counts as full (200) everywhere
	 * in this class.
	 */
	public static final Map<UUID, Integer> SHADOW_ENERGY = new ConcurrentHashMap<>();

	/**
	 * Returns 200 for players with no stored energy, the same default tickServer and useItem use.
	 */
	public static int getShadowCloneEnergy(UUID uuid) {
		return SHADOW_ENERGY.getOrDefault(uuid, 200);
	}

	/**
	 * Players whose shadow clone is on. tickServer drains one energy per tick for them and ends
	 * the clone at 0, and onPlayerAttack ends it on any attack.
	 */
	public static final Set<UUID> SHADOW_ACTIVE = ConcurrentHashMap.newKeySet();
	public static final Set<UUID> BLADE_SHADOW_ACTIVE = ConcurrentHashMap.newKeySet();
	public static final Set<UUID> BAT_ACTIVE = ConcurrentHashMap.newKeySet();
	/**
	 * Position seen on the previous tick for each online player. tickServer subtracts it from the
	 * current position to fill PLAYER_MOVE_VEL, and both maps are trimmed to online players each
	 * tick.
	 */
	public static final Map<UUID, class_243> PREV_PLAYER_POS = new ConcurrentHashMap<>();
	public static final Map<UUID, class_243> PLAYER_MOVE_VEL = new ConcurrentHashMap<>();

	/**
	 * Returns the per-tick position change measured by tickServer, or a zero vector for null or
	 * untracked players. A vector with squared length above 9 (more than 3 blocks in one tick) is
	 * treated as a jump and zeroed. If what is left is almost zero while the player sprints
	 * (method_5624), the result is estimated from the facing direction instead.
	 */
	public static class_243 getPlayerMoveVelocity(class_3222 player) {
		if (player == null) {
			return class_243.field_1353;
		}
		class_243 vel = PLAYER_MOVE_VEL.getOrDefault(player.method_5667(), class_243.field_1353);
		// Re-checks the 3-blocks-per-tick limit, because a stored vector is read here without the
		// check tickServer made.
		if (vel.method_1027() > 9.0D) {
			vel = class_243.field_1353;
		}
		// Sprinting with no tracked movement: estimate velocity from the facing direction
		if (vel.method_37268() < 1.0E-4D && player.method_5624()) {
			// Degrees to radians. For a yaw of 90, rad is about 1.571, so the estimate becomes
			// (-0.28, dy, about 0): 0.28 blocks per tick in the facing direction.
			float rad = player.method_36454() * 0.017453292F;
			// On the ground the vertical part is 0; in the air it keeps the tracked vertical
			// value.
			double dy = player.method_24828() ? 0.0D : vel.field_1351;
			vel = new class_243(-Math.sin(rad) * 0.28D, dy, Math.cos(rad) * 0.28D);
		}
		return vel;
	}

	/**
	 * Active domains keyed by the owner's UUID, which can be a player or a necro minion.
	 * tickServer counts ticksLeft down and hands the state to DomainHandler.endDomain at 0.
	 */
	public static final Map<UUID, DomainState> DOMAIN_STATES = new ConcurrentHashMap<>();
	/**
	 * True while a player plays dead. tickServer clears their aggro every tick while the flag is
	 * true, and attacking sets it back to false.
	 */
	public static final Map<UUID, Boolean> AXOLOTL_PLAY_DEAD = new ConcurrentHashMap<>();
	/**
	 * Rage per entity, capped at 25760. Taking damage adds 46 per point and dealing damage adds 56
	 * per point; every hit that leaves rage at the cap calls WrathHandler.activateBerserk.
	 */
	public static final Map<UUID, Integer> WRATH_RAGE = new ConcurrentHashMap<>();
	/**
	 * Boss bar per player showing rage / 25760. It is created on the first update and removed when
	 * rage reaches 0 or clearPlayer runs.
	 */
	public static final Map<UUID, class_3213> WRATH_BOSSBARS = new ConcurrentHashMap<>();
	/**
	 * Tick of the last rage gain. Rage decay starts 400 ticks after it.
	 */
	public static final Map<UUID, Long> WRATH_LAST_COMBAT = new ConcurrentHashMap<>();

	/**
	 * Damage soaked by the explosion chestplate toward its blast. At 200 it resets to 0 and the
	 * blast fires.
	 */
	public static final Map<UUID, Float> EXPLOSION_CHEST_DAMAGE = new ConcurrentHashMap<>();
	/**
	 * Tick of the last counted chestplate hit. Decay starts 200 ticks after it.
	 */
	public static final Map<UUID, Long> EXPLOSION_LAST_DAMAGE = new ConcurrentHashMap<>();
	/**
	 * Per-player bar showing charge toward the 200-damage blast.
	 */
	public static final Map<UUID, class_3213> EXPLOSION_BOSSBARS = new ConcurrentHashMap<>();

	/**
	 * UUIDs that saveCooldowns writes into WeaponTuSavedData and loadCooldowns restores. This
	 * class does nothing else with them.
	 */
	public static final Set<UUID> GHOST_ENTITIES_TO_KILL = ConcurrentHashMap.newKeySet();

	/**
	 * Tracked projectiles polled by tickServer. A copy-on-write list lets entries be added while
	 * removeIf walks it.
	 */
	public static final List<class_1680> BLIZZARD_PROJECTILES = new CopyOnWriteArrayList<>();
	public static final List<class_8956> WIND_PROJECTILES = new CopyOnWriteArrayList<>();

	public static boolean maxHealthHopliteEnabled = true;
	public static boolean rangedDamageIndicatorEnabled = true;
	public static boolean multipleCraftsEnabled = false;
	public static final Set<class_1792> DISABLED_SOULBOUND_WEAPONS = ConcurrentHashMap.newKeySet();

	public static final Set<class_1792> DISABLED_SNIFFER_WEAPONS = ConcurrentHashMap.newKeySet();
	public static final Set<class_1792> DISABLED_CRAFT_WEAPONS = ConcurrentHashMap.newKeySet();
	/**
	 * Current Juggernaut event number. tickServer strips worn Juggernaut armor tagged with a lower
	 * number.
	 */
	public static int currentJuggEventId = 0;
	/**
	 * Cached at the start of every tickServer call and null before the first one.
	 * setCooldown(UUID, ...) then skips the item cooldown, while the Juggernaut id setters
	 * dereference it directly.
	 */
	public static MinecraftServer serverInstance = null;
	public static final Map<UUID, Float> PRE_DAMAGE_HP = new ConcurrentHashMap<>();
	/**
	 * Static flags set only for the span of damageWithNotify, so code reached from inside that
	 * damage call can see which player caused it.
	 */
	public static boolean CURRENT_ATTACK_IS_CUSTOM_NOTIFY = false;
	public static class_3222 CURRENT_NOTIFY_ATTACKER = null;

	// Damages the target while flagging the attacking player for the duration of the call
	public static boolean damageWithNotify(class_1309 target, class_1282 source, float amount, class_1309 attacker) {
		// A non-player attacker clears both fields rather than leaving values from an earlier
		// call.
		if (attacker instanceof class_3222 p) {
			CURRENT_ATTACK_IS_CUSTOM_NOTIFY = true;
			CURRENT_NOTIFY_ATTACKER = p;
		} else {
			CURRENT_ATTACK_IS_CUSTOM_NOTIFY = false;
			CURRENT_NOTIFY_ATTACKER = null;
		}
		// The finally block resets both fields even if the damage call throws, so the flag does
		// not outlive this call. The return value is the damage call's result.
		try {
			return target.method_5643(source, amount);
		} finally {
			CURRENT_ATTACK_IS_CUSTOM_NOTIFY = false;
			CURRENT_NOTIFY_ATTACKER = null;
		}
	}

	/**
	 * Only static members; the private constructor stops instances from being made.
	 */
	private WeaponTuState() {
	}

	/**
	 * Looks for the UUID among online players first, then in each server world in turn, and
	 * returns the first match, or null if no loaded entity has it.
	 */
	private static class_1297 findEntityByUuid(MinecraftServer server, UUID uuid) {
		class_1297 entity = (class_1297) server.method_3760().method_14602(uuid);
		if (entity != null) return entity;
		for (class_3218 sw : server.method_3738()) {
			entity = sw.method_14190(uuid);
			if (entity != null) return entity;
		}
		return null;
	}

	/**
	 * Stores the id, then saves it in WeaponTuSavedData, where the server start reads it back.
	 * It needs serverInstance, so it only works after tickServer has run once.
	 */
	public static void setJuggEventId(int eventId) {
		currentJuggEventId = eventId;
		WeaponTuSavedData.getServerState(serverInstance).setJuggEventId(currentJuggEventId);
	}

	/**
	 * Raising the id makes all armor tagged with the old id count as expired on the next tick,
	 * which strips it from every wearer.
	 */
	public static void incrementJuggEventId() {
		currentJuggEventId++;
		WeaponTuSavedData.getServerState(serverInstance).setJuggEventId(currentJuggEventId);
	}

	public static int getCurrentJuggEventId() {
		return currentJuggEventId;
	}

	/**
	 * Every countdown here moves one step per call, so this must run exactly once per server tick.
	 * The order is: handler ticks, then timed-state loops, then the per-player pass, then
	 * projectile cleanup. now is read once, so every check in one call sees the same tick.
	 */
	public static void tickServer(MinecraftServer server) {
		// Caching the server here is what lets setCooldown(UUID, ...) and the Juggernaut id
		// setters reach it later.
		serverInstance = server;
		long now = server.method_3780();

		FlorentinHandler.tick(server.method_30002());

		LichStaffHandler.tick(server);
		HarpoonLauncherHandler.tick(server);
		SculkweaversLanternHandler.tick(server);
		SculkweaversLanternHandler.tickCageRemoval(server);
		SculkweaversLanternHandler.tickProtect(server);
		DollyWardenHandler.tick(server);
		CorruptedCrossbowHandler.tick(server);
		ArmadilloDetonatorHandler.tick(server);
		EnderBowHandler.tick(server);
		CloudSwordHandler.tick(server);
		PhantomLongbowHandler.tick(server);
		VoidStaffHandler.tick(server);

		FountainOfYouthHandler.tick(server);
		AquaStaffHandler.tick(server);
		BotSpawnHandler.tick(server);

		JuggernautEventManager.tick(server);
		KillEffectManager.tick();
		SuspiciousSoupHandler.tick(server);
		IceCastleDomainHandler.tick(server);

		// An entry is removed on the first tick where now is above its end tick. Until then, the
		// dasher, if still loaded, deals 10 damage every tick to each living, alive entity within
		// 1.5 blocks that is not itself and for which method_5722 is false. For a minion dash
		// ending at T+15 that means hits on each tick up to T+15, and removal at T+16.
		WIND_DASH_TICKS.entrySet().removeIf(dashEntry -> {
			if (now > dashEntry.getValue()) {
				return true;
			}
			class_1297 entity = findEntityByUuid(server, dashEntry.getKey());
			if (entity != null) {
				class_1937 world = entity.method_37908();
				if (world instanceof class_3218 serverWorld) {
					class_238 box = entity.method_5829().method_1014(1.5);
					class_1297 finalEntity = entity;
					for (class_1309 target : serverWorld.method_8390(class_1309.class, box, e -> e != finalEntity && !e.method_5722(finalEntity) && e.method_5805())) {
						// A player dasher deals damage attributed to that player; any other dasher
						// uses the source from method_48830, built without the dasher.
						if (finalEntity instanceof class_3222 sp) {
							target.method_5643(serverWorld.method_48963().method_48802(sp), 10.0F);
						} else {
							target.method_5643(serverWorld.method_48963().method_48830(), 10.0F);
						}
					}
				}
			}
			return false;
		});

		// Removing from a ConcurrentHashMap while iterating it is allowed. An owner who is offline
		// records nothing, and when their snapshot expires the entry is dropped without any
		// rewind.
		for (Map.Entry<UUID, ChronoSnapshot> entry : CHRONO_STATES.entrySet()) {
			UUID uid = entry.getKey();
			ChronoSnapshot snap = entry.getValue();
			class_3222 player = server.method_3760().method_14602(uid);
			if (player != null) {
				snap.path.add(player.method_19538());
				// Trail particles only on every third tick.
				if (now % 3 == 0) {
					player.method_51469().method_14199(class_2398.field_23114, player.method_23317(), player.method_23318() + 1, player.method_23321(), 1, 0.1, 0.2, 0.1, 0.01);
				}
			}
			// On expiry the recorded path is played back through startRewind, and the client
			// receives a chrono_sword duration update with 0 and 140.
			if (now >= snap.expireTick) {
				if (player != null) {
					startRewind(player, snap);
					ServerPlayNetworking.send(player, new SyncSkillDurationPayload("chrono_sword", 0L, 140L, false));
				}
				CHRONO_STATES.remove(uid);
			}
		}

		// Playback moves two recorded positions per tick, so a rewind takes about half as long as
		// the recording. For example, 200 recorded points start at index 199 and drop to -1, at or
		// below a targetIndex of 0, after 100 ticks.
		for (Map.Entry<UUID, RewindState> entry : REWIND_STATES.entrySet()) {
			UUID uid = entry.getKey();
			RewindState state = entry.getValue();
			class_3222 player = server.method_3760().method_14602(uid);
			// A player who logged off loses the rewind, and doRewindComplete does not run for
			// them.
			if (player == null) {
				REWIND_STATES.remove(uid);
				continue;
			}

			state.index -= 2;
			// Finishing is checked before the path is indexed, so path.get never receives an index
			// below targetIndex, and never a negative one.
			if (state.index <= state.targetIndex) {
				ChronoHandler.doRewindComplete(player, state.snap);
				REWIND_STATES.remove(uid);
				continue;
			}

			// The 10-tick effect at amplifier 255 is reapplied every tick of playback. The
			// teleport keeps the player's current yaw and pitch and changes only position.
			player.method_6092(new class_1293(class_1294.field_5907, 10, 255, false, false));
			class_243 pos = state.path.get(state.index);
			player.method_14251(player.method_51469(), pos.field_1352, pos.field_1351, pos.field_1350, player.method_36454(), player.method_36455());
			player.method_51469().method_14199(class_2398.field_23190, pos.field_1352, pos.field_1351 + 1, pos.field_1350, 5, 0.1, 0.1, 0.1, 0.05);
			if (now % 2 == 0) {
				player.method_51469().method_14199(class_2398.field_38908, pos.field_1352, pos.field_1351 + 1, pos.field_1350, 1, 0, 0, 0, 0);
			}
		}

		// Velocity is this tick's position minus last tick's. On the first tick a player is seen,
		// PREV_PLAYER_POS is only seeded and no velocity is written. A jump longer than 3 blocks
		// (squared length above 9) is stored as zero.
		Set<UUID> onlineIds = new HashSet<>();
		for (class_3222 p : server.method_3760().method_14571()) {
			UUID pId = p.method_5667();
			onlineIds.add(pId);
			class_243 curPos = p.method_19538();
			class_243 prevPos = PREV_PLAYER_POS.put(pId, curPos);
			if (prevPos != null) {
				class_243 delta = curPos.method_1020(prevPos);
				if (delta.method_1027() <= 9.0) {
					PLAYER_MOVE_VEL.put(pId, delta);
				} else {
					PLAYER_MOVE_VEL.put(pId, class_243.field_1353);
				}
			}
		}
		// Dropping offline players keeps both maps bounded, and a returning player starts with no
		// previous position.
		PREV_PLAYER_POS.keySet().retainAll(onlineIds);
		PLAYER_MOVE_VEL.keySet().retainAll(onlineIds);

		// Energy drains by 1 per tick while the clone is active and refills by 1 per tick
		// otherwise, always kept between 0 and 200. From full, a clone lasts 200 ticks; from 0,
		// refilling takes 200 ticks, and a single full-energy sync is sent on the tick it reaches
		// 200.
		for (class_3222 player : server.method_3760().method_14571()) {
			UUID uid = player.method_5667();
			int energy = SHADOW_ENERGY.getOrDefault(uid, 200);

			if (SHADOW_ACTIVE.contains(uid)) {
				energy--;
				// Running dry ends the clone here. While energy remains, debuffs are cleared every
				// tick and mob targets every 20 points of energy.
				if (energy <= 0) {
					energy = 0;
					SHADOW_ACTIVE.remove(uid);
					ShadowCloneHandler.endShadow(player);
				} else {
					ShadowCloneHandler.clearDebuffs(player);
					// Drain lowers energy by exactly 1 per tick, so this fires once every 20 ticks
					// (at 180, 160, and so on).
					if (energy % 20 == 0) {
						ShadowCloneHandler.clearAllMobTargets(player);
					}
				}
			} else if (energy < 200) {
				energy++;
				if (energy == 200) {
					ServerPlayNetworking.send(player, new SyncSkillDurationPayload("shadow_clone", 200L, 200L, true));
				}
			}
			// Written back every tick, so every online player gets an entry even if they never
			// used the clone.
			SHADOW_ENERGY.put(uid, energy);
		}

		CompassionLotusItem.serverTick(server);

		// ticksLeft is decremented before the check, so a state created with 360 gets 359
		// tickDomain calls and ends on the 360th tick. endDomain receives null as the player when
		// the owner is not an online player, as with a minion's domain.
		for (Map.Entry<UUID, DomainState> entry : DOMAIN_STATES.entrySet()) {
			UUID uid = entry.getKey();
			DomainState state = entry.getValue();
			state.ticksLeft--;
			if (state.ticksLeft <= 0) {
				DOMAIN_STATES.remove(uid);
				class_3222 player = server.method_3760().method_14602(uid);
				DomainHandler.endDomain(player, state);
				continue;
			}
			DomainHandler.tickDomain(server, uid, state);
		}

		// Starting 400 ticks after the last rage gain, rage falls by 100 every tick with a floor
		// of 0, so a full 25760 empties in 258 ticks. Entries stay in the map at 0, and bars are
		// updated only for online players.
		for (UUID uid : WRATH_RAGE.keySet()) {
			int rage = WRATH_RAGE.getOrDefault(uid, 0);
			long lastCombat = WRATH_LAST_COMBAT.getOrDefault(uid, 0L);
			class_3222 player = server.method_3760().method_14602(uid);

			if (rage > 0 && now - lastCombat >= 400) {
				int newRage = Math.max(0, rage - 100);
				WRATH_RAGE.put(uid, newRage);
				if (player != null) {
					updateWrathBossBar(player, newRage);
				}
			}
		}

		// Decay starts 200 ticks after the last counted hit and then removes 5 on each tick
		// divisible by 20. For example, a stored 150 needs 30 steps, about 600 ticks, to reach 0.
		for (UUID uid : EXPLOSION_CHEST_DAMAGE.keySet()) {
			float damage = EXPLOSION_CHEST_DAMAGE.getOrDefault(uid, 0f);
			long lastDamage = EXPLOSION_LAST_DAMAGE.getOrDefault(uid, 0L);
			class_3222 player = server.method_3760().method_14602(uid);

			if (damage > 0 && now - lastDamage >= 200 && now % 20 == 0) {
				float newDamage = Math.max(0, damage - 5.0f);
				EXPLOSION_CHEST_DAMAGE.put(uid, newDamage);
				if (player != null) {
					updateExplosionBossBar(player, newDamage);
				}
			}
		}

		// Aggro is cleared again every tick, so any new targeting is undone for as long as the
		// flag stays true.
		for (Map.Entry<UUID, Boolean> entry : AXOLOTL_PLAY_DEAD.entrySet()) {
			if (entry.getValue()) {
				class_3222 player = server.method_3760().method_14602(entry.getKey());
				if (player != null) {
					AxolotlHandler.clearAggro(player);
				}
			}
		}

		EraseTimeHandler.tickPreview(server);
		PoseidonTridentHandler.tick(server);
		MjolnirHandler.tick(server);

		for (class_3222 player : server.method_3760().method_14571()) {
			UUID uid = player.method_5667();
			if (player.method_6128()) {
				LAST_FLYING_TICK.put(uid, (long) server.method_3780());
			}

			// A magma item in either hand keeps a 100-tick effect running. The effect is refreshed
			// only when it is absent or has 40 or fewer ticks left, not every tick.
			if ((player.method_6047().method_31574(ModItems.MAGMA_CLUB) || player.method_6079().method_31574(ModItems.MAGMA_CLUB) ||
					player.method_6047().method_31574(ModItems.MAGMA_CANNON) || player.method_6079().method_31574(ModItems.MAGMA_CANNON)) &&
					(!player.method_6059(class_1294.field_5918) ||
							player.method_6112(class_1294.field_5918).method_5584() <= 40)) {
				player.method_6092(new class_1293(class_1294.field_5918, 100, 0, false, true, true));
			}

			// Remove expired Juggernaut armor
			for (class_1304 slot : class_1304.values()) {
				// Only slots whose type (method_5925) equals field_6178 are checked for Juggernaut
				// gear.
				if (slot.method_5925() == class_1304.class_1305.field_6178) {
					class_1799 armor = player.method_6118(slot);
					if (!armor.method_7960() && isJuggGear(armor)) {
						long eventId = getJuggGearEventId(armor);
						// Gear from an earlier event, or any gear while the Juggernaut manager is
						// idle, is taken off and put into the inventory, or dropped if it does not
						// fit. Untagged ids read as -1, which counts as older than a current id of
						// 0 or more.
						if (eventId < currentJuggEventId || JuggernautEventManager.isIdle()) {
							player.method_5673(slot, class_1799.field_8037);
							if (!player.method_31548().method_7394(armor)) {
								player.method_7328(armor, false);
							}
							player.method_7353(class_2561.method_43471("message.weapontu.juggernaut.armor_expired").method_27692(class_124.field_1061), false);
						}
					}
				}
			}

			// Armor indexes read here are 2 for the chest, 1 for the legs, 0 for the boots and 3
			// for the helmet. The chest effect lasts 60 ticks and is reapplied every 40, so the
			// overlap keeps it from lapsing.
			class_1799 chest = player.method_31548().method_7372(2);
			if (!chest.method_7960() && (chest.method_7909() == ModItems.WRATH_CHESTPLATE || chest.method_7909() == ModItems.HEADHUNTERS_CHESTPLATE)) {
				if (now % 40 == 0) {
					player.method_6092(new class_1293(class_1294.field_5910, 60, 0, false, false, true));
				}
			}

			// Sneaking while method_6128 holds with the reinforced elytra adds 1.5 times the
			// normalized look vector once, and the 300-tick item cooldown blocks the next boost.
			// Setting field_6037 flags the velocity change so it is sent to the client.
			if (player.method_6128() && player.method_5715() && !chest.method_7960() && chest.method_7909() == ModItems.REINFORCED_ELYTRA) {
				if (!player.method_7357().method_7904(ModItems.REINFORCED_ELYTRA)) {
					class_243 look = player.method_5720().method_1029();
					player.method_5762(look.field_1352 * 1.5, look.field_1351 * 1.5, look.field_1350 * 1.5);
					player.field_6037 = true;
					player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14917, class_3419.field_15248, 1.0F, 1.0F);
					if (player.method_37908() instanceof class_3218 sw) {
						sw.method_14199(class_2398.field_11240, player.method_23317(), player.method_23318(), player.method_23321(), 20, 0.2, 0.2, 0.2, 0.1);
					}
					player.method_7357().method_7906(ModItems.REINFORCED_ELYTRA, 300);
				}
			}

			class_1799 legs = player.method_31548().method_7372(1);
			if (!legs.method_7960() && legs.method_7909() == ModItems.AMETHYST_LEGGINGS) {
				// A 40-tick effect reapplied every tick lasts for as long as the leggings are
				// worn. The boots and trident below use the same pattern.
				player.method_6092(new class_1293(class_1294.field_5907, 40, 0, false, false, true));
			}

			class_1799 boots = player.method_31548().method_7372(0);
			if (!boots.method_7960() && boots.method_7909() == ModItems.AXOLOTL_BOOTS) {
				player.method_6092(new class_1293(class_1294.field_5900, 40, 0, false, false, true));
				AxolotlHandler.checkHealthTrigger(player, now);
			}

			class_1799 helm = player.method_31548().method_7372(3);
			if (!helm.method_7960() && helm.method_7909() == ModItems.AXOLOT_HELM) {
				AxolotHelmHandler.checkTrigger(player, now);
			}

			class_1799 mainHand = player.method_6047();
			boolean holdingExcalibur = mainHand.method_31574(ModItems.EXCALIBUR) || mainHand.method_31574(ModItems.EXCALIBUR_MORGAN);
			// Holding either Excalibur keeps a 1200-tick level-0 effect, renewed once fewer than
			// 40 ticks remain. When neither is held, only an instance with method_5592 false at
			// level 0 is removed, so higher levels from other sources stay.
			if (holdingExcalibur) {
				class_1293 regen = player.method_6112(class_1294.field_5924);
				if (regen == null || regen.method_5584() < 40) {
					player.method_6092(new class_1293(class_1294.field_5924, 1200, 0, false, false, false));
				}
			} else {
				class_1293 regen = player.method_6112(class_1294.field_5924);
				if (regen != null && !regen.method_5592() && regen.method_5578() == 0) {
					player.method_6016(class_1294.field_5924);
				}
			}

			boolean holdingPoseidon = mainHand.method_31574(ModItems.POSEIDON_TRIDENT) || player.method_6079().method_31574(ModItems.POSEIDON_TRIDENT);
			if (holdingPoseidon) {
				player.method_6092(new class_1293(class_1294.field_5900, 40, 1, false, false, true));
			}

			// The message and sound fire only on the exact tick where the stored expiry equals
			// now. An expiry that passes while the player is offline, or one stored in the past,
			// is never announced. Shadow clone is skipped, since its 5-tick toggle delay would
			// announce on every use. Lich staff expiry also refills its charges to 4 across the
			// inventory.
			Map<WeaponKind, Long> cds = COOLDOWNS.get(player.method_5667());
			if (cds != null) {
				for (Map.Entry<WeaponKind, Long> entry : cds.entrySet()) {
					if (entry.getValue() == now && entry.getKey() != WeaponKind.SHADOW_CLONE) {
						if (entry.getKey() == WeaponKind.LICH_STAFF) {
							LichStaffHandler.setCharges(player.method_5667(), 4);
							LichStaffHandler.updateAllStavesInInventory(player, 4);
						}
						String nameKey = getWeaponTranslationKey(entry.getKey());
						player.method_7353(class_2561.method_43471("message.weapontu.weapontustate.161").method_10852(class_2561.method_43471(nameKey)).method_10852(class_2561.method_43471("message.weapontu.weapontustate.162")), false);
						// The sound packet goes only to this player's connection, so nearby
						// players do not hear it.
						player.field_13987.method_14364(new class_2767(class_7923.field_41172.method_47983(class_3417.field_14627), class_3419.field_15248,
								player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.2f, player.method_59922().method_43055()));
					}
				}
			}

			SakuraHandler.tick(player);
			NecroHandler.tickCleanup(player);
			SoulGauntletHandler.tickCleanup(player);
			EnderBowHandler.tickCleanup(player);
			VoidStaffHandler.tickCleanup(player);
			WitherSicklesHandler.tickDualWield(player);
			FreezingChakramHandler.tickDualWield(player);

			// Runs for every online player each tick, but sends its packet only every fourth tick.
			syncWeaponAmmo(player, server);
		}

		HypnosisHandler.tickCleanupGlobal(server);
		FreezingChakramHandler.tickServer(server);
		MagmaCannonHandler.tickServer(server);
		ElderEyeOfPossessionHandler.tickServer(server);
		DragonflameHandler.tickServer(server);
		KurumiHandler.tickYudBet(server);

		ShrinkRayHandler.tick(server);

		// A projectile for which method_31481 is true explodes at its last position with its owner
		// and leaves the list; a live one emits trail particles. The cast assumes the removed
		// projectile's world is a server world.
		BLIZZARD_PROJECTILES.removeIf(proj -> {
			if (proj.method_31481()) {
				BlizzardHandler.explode((class_3218) proj.method_37908(), proj.method_19538(), proj.method_24921());
				return true;
			}
			if (proj.method_37908() instanceof class_3218 serverWorld) {
				serverWorld.method_14199(class_2398.field_28013,
						proj.method_23317(), proj.method_23318(), proj.method_23321(),
						5, 0.1, 0.1, 0.1, 0.05);
			}
			return false;
		});

		// Same removal-and-explode flow as the blizzard list, with WindBladeHandler and lighter
		// particles.
		WIND_PROJECTILES.removeIf(proj -> {
			if (proj.method_31481()) {
				WindBladeHandler.explode((class_3218) proj.method_37908(), proj.method_19538(), proj.method_24921());
				return true;
			}
			if (proj.method_37908() instanceof class_3218 serverWorld) {
				serverWorld.method_14199(class_2398.field_11204,
						proj.method_23317(), proj.method_23318(), proj.method_23321(),
						3, 0.1, 0.1, 0.1, 0.05);
			}
			return false;
		});
	}

	/**
	 * Skips playback and goes straight to doRewindComplete when the path is empty, the dimension
	 * changed, or the player is more than 1000 blocks from the snapshot (squared distance above
	 * 1,000,000). Otherwise it queues a RewindState, and tickServer does the rest.
	 */
	public static void startRewind(class_3222 player, ChronoSnapshot snap) {
		String currentDim = player.method_37908().method_27983().method_29177().toString();
		// The dimension is compared as the world's registry id string, the form
		// ChronoSnapshot.dimension is expected to hold.
		if (snap.path.isEmpty() || !currentDim.equals(snap.dimension) || player.method_19538().method_1028(snap.x(), snap.y(), snap.z()) > 1000000) {
			ChronoHandler.doRewindComplete(player, snap);
		} else {
			REWIND_STATES.put(player.method_5667(), new RewindState(snap.path, snap));
			player.method_7353(class_2561.method_43471("message.weapontu.weapontustate.163"), true);
		}
	}

	/**
	 * An active chrono snapshot takes priority: health is set to the snapshot's health capped at
	 * max health, the snapshot is consumed and the rewind starts, and the result is true.
	 * Otherwise axolotl boots at armor index 0 get a chance through AxolotlHandler.tryDeathCancel.
	 * With neither, the result is false.
	 */
	public static boolean tryChronoDeathCancel(class_3222 player) {
		ChronoSnapshot snap = CHRONO_STATES.get(player.method_5667());
		if (snap != null) {
			player.method_7353(class_2561.method_43471("message.weapontu.weapontustate.164"), true);
			float maxHp = player.method_6063();
			player.method_6033(Math.min(snap.health(), maxHp));

			// The snapshot is removed before startRewind so the expiry loop in tickServer cannot
			// also rewind it.
			CHRONO_STATES.remove(player.method_5667());
			ServerPlayNetworking.send(player, new SyncSkillDurationPayload("chrono_sword", 0L, 140L, false));

			startRewind(player, snap);
			return true;
		}
		class_1799 boots = player.method_31548().method_7372(0);
		if (!boots.method_7960() && boots.method_7909() == ModItems.AXOLOTL_BOOTS) {
			long now = player.method_51469().method_8503().method_3780();
			if (AxolotlHandler.tryDeathCancel(player, now)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies every passive reaction to one damage event, in order: shadow blade invisibility
	 * break, explosion chestplate charge, necro minion weapon abilities, minion armor reactions,
	 * rage and armor hooks for the target, owner-hurt hooks, then rage and owner-attack hooks for
	 * the attacker. Several steps cast the entity's world to class_3218 without checking.
	 */
	public static void onIncomingDamage(class_1309 entity, class_1297 attacker, float amount) {
		// Any hit from another entity ends shadow blade invisibility; self-damage and damage with
		// no attacker leave it on.
		if (entity instanceof class_3222 sp && attacker != null && attacker != entity) {
			if (ShadowBladeHandler.INVIS_ACTIVE.contains(sp.method_5667())) {
				ShadowBladeHandler.endInvis(sp, sp.method_5667());
				sp.method_51469().method_14199(class_2398.field_38002, sp.method_23317(), sp.method_23318() + 1, sp.method_23321(), 10, 0.3, 0.3, 0.3, 0.05);
			}
		}

		if (entity instanceof class_3222 damagedPlayer) {
			class_1799 chest = damagedPlayer.method_6118(class_1304.field_6174);
			if (chest.method_31574(ModItems.EXPLOSION_CHESTPLATE)) {
				long now = damagedPlayer.method_51469().method_8503().method_3780();
				// While the chestplate's cooldown runs, incoming hits are not counted at all.
				if (!isOnCooldown(damagedPlayer.method_5667(), WeaponKind.EXPLOSION_CHESTPLATE, now)) {
					float oldAccumulated = EXPLOSION_CHEST_DAMAGE.getOrDefault(damagedPlayer.method_5667(), 0f);
					// For example, a stored 185 plus a 10 hit gives 195, which crosses 190 while
					// staying under 200, so the warning sound plays. A further 10 gives 205, which
					// fires the blast and resets to 0, and the 5 over is lost.
					float accumulated = oldAccumulated + amount;

					if (oldAccumulated < 190f && accumulated >= 190f && accumulated < 200f) {
						damagedPlayer.method_51469().method_8396(null, damagedPlayer.method_24515(), class_3417.field_15057, class_3419.field_15248, 1.0f, 0.5f);
					}

					// The blast hits living entities within 1.5 blocks of the wearer, other than
					// the wearer and those method_5722 matches, for 30 each, then starts the
					// chestplate cooldown.
					if (accumulated >= 200f) {
						accumulated = 0f;
						class_3218 world = damagedPlayer.method_51469();
						class_238 box = damagedPlayer.method_5829().method_1014(1.5);
						for (class_1309 target : world.method_8390(class_1309.class, box,
								(class_1309 other) -> other != damagedPlayer && other.method_5805() && !other.method_5722(damagedPlayer))) {
							target.method_5643(world.method_48963().method_48819(damagedPlayer, damagedPlayer), 30.0F);
						}
						world.method_14199(class_2398.field_11221, damagedPlayer.method_23317(), damagedPlayer.method_23318(), damagedPlayer.method_23321(), 1, 0, 0, 0, 0);
						world.method_8396(null, damagedPlayer.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0f, 1.0f);

						setCooldown(damagedPlayer.method_5667(), WeaponKind.EXPLOSION_CHESTPLATE, now);
					}

					// Written after either branch, so the bar shows the new total, or after a
					// blast drops to 0 and is removed.
					EXPLOSION_CHEST_DAMAGE.put(damagedPlayer.method_5667(), accumulated);
					EXPLOSION_LAST_DAMAGE.put(damagedPlayer.method_5667(), now);
					updateExplosionBossBar(damagedPlayer, accumulated);
				}
			}
		}

		// A necro minion holding a weapon uses a version of its ability. Most of these fire only
		// on the minion's first hit, tracked in ZOMBIE_FIRST_HIT. Excalibur Morgan rolls 30% on
		// every hit. The Blizzard sword fires on the first hit and then on 30% of later hits,
		// because the || skips the roll when add returns true.
		if (attacker instanceof CompanionEntity zombie && entity instanceof class_1309 livingTarget && NecroHandler.isNecroMinion(zombie)) {
			class_1799 mainHand = zombie.method_6047();
			if (mainHand.method_31574(ModItems.EXCALIBUR_MORGAN)) {
				if (Math.random() < 0.3) {
					ExcaliburMorganHandler.shootMiniBeam(zombie);
				}
			} else if (mainHand.method_31574(ModItems.EXCALIBUR)) {
				if (ZOMBIE_FIRST_HIT.add(zombie.method_5667())) {
					zombie.method_6092(new class_1293(class_1294.field_5907, 200, 4));
				}
			} else if (mainHand.method_31574(ModItems.DRAGONFLAME_CATALYST)) {
				if (ZOMBIE_FIRST_HIT.add(zombie.method_5667())) {
					((class_3218) zombie.method_37908()).method_14199(class_2398.field_11216, livingTarget.method_23317(), livingTarget.method_23318(), livingTarget.method_23321(), 20, 0.5, 0.5, 0.5, 0.1);
					// Heals the minion by 30 and spawns a crystal at the target. The crystal is
					// registered in PLAYER_CRYSTALS under the minion's UUID, so DragonflameHandler
					// tracks it the same way as a player's crystal.
					zombie.method_6025(30f);
					class_1511 crystal = new class_1511(class_1299.field_6110, zombie.method_37908());
					crystal.method_5814(livingTarget.method_23317(), livingTarget.method_23318(), livingTarget.method_23321());
					crystal.method_6839(false);
					crystal.method_5684(true);
					zombie.method_37908().method_8649(crystal);

					List<DragonflameHandler.ActiveCrystal> list =
							DragonflameHandler.PLAYER_CRYSTALS.computeIfAbsent(zombie.method_5667(), k -> new CopyOnWriteArrayList<>());
					list.add(new DragonflameHandler.ActiveCrystal(crystal));
				}
			} else if (mainHand.method_31574(ModItems.SCULKWEAVERS_LANTERN)) {
				// Needs both conditions: no 'sculk_lantern_used' tag on the minion (method_5752)
				// and a first hit.
				if (!zombie.method_5752().contains("sculk_lantern_used") && ZOMBIE_FIRST_HIT.add(zombie.method_5667())) {
					SculkweaversLanternHandler.triggerDomainExpansion(zombie);
				}
			} else if (mainHand.method_31574(ModItems.DOMAIN_SWORD)) {
				if (ZOMBIE_FIRST_HIT.add(zombie.method_5667())) {
					class_2338 center = zombie.method_24515();
					// Creates a 360-tick domain centered on the minion's block position and stored
					// under the minion's UUID; both effects last the same 360 ticks.
					DomainState state = new DomainState(center.method_10263(), center.method_10264(), center.method_10260(), 360, (class_3218) zombie.method_37908());
					DOMAIN_STATES.put(zombie.method_5667(), state);
					DomainHandler.spawnDomainBlocks((class_3218) zombie.method_37908(), center);
					zombie.method_6092(new class_1293(class_1294.field_5910, 360, 1, false, false));
					zombie.method_6092(new class_1293(class_1294.field_5904, 360, 0, false, false));
				}
			} else if (mainHand.method_31574(ModItems.BLIZZARD_SWORD)) {
				if (ZOMBIE_FIRST_HIT.add(zombie.method_5667()) || Math.random() < 0.3) {
					BlizzardHandler.explode((class_3218) zombie.method_37908(), livingTarget.method_19538(), zombie);
				}
			} else if (mainHand.method_31574(ModItems.WIND_BLADE)) {
				if (ZOMBIE_FIRST_HIT.add(zombie.method_5667())) {
					class_243 look = zombie.method_5720().method_1029();
					class_243 dashVec = look.method_1021(3.0);
					zombie.method_5762(dashVec.field_1352, dashVec.field_1351 + 0.5, dashVec.field_1350);
					zombie.field_6037 = true;
					zombie.method_37908().method_8396(null, zombie.method_24515(), class_3417.field_49049.comp_349(), class_3419.field_15248, 0.9f, 1.6f);
					// Registers a 15-tick dash, so tickServer deals contact damage around the
					// minion until it ends.
					WIND_DASH_TICKS.put(zombie.method_5667(), zombie.method_5682().method_3780() + 15L);
				}
			} else if (mainHand.method_31574(ModItems.EXPLOSION_SWORD)) {
				if (ZOMBIE_FIRST_HIT.add(zombie.method_5667())) {
					zombie.method_37908().method_8537(zombie, livingTarget.method_23317(), livingTarget.method_23318(), livingTarget.method_23321(), 3.0f, false, class_1937.class_7867.field_40888);
				}
			} else if (mainHand.method_31574(ModItems.SAKURA_TESSEN)) {
				// Sakura works only for a minion whose owner is a player. The hit feeds the
				// owner's charge, and a blade fires from the minion when 25 charge can be spent.
				if (zombie.method_35057() instanceof class_3222 owner) {
					SakuraHandler.onHit(owner, livingTarget);
					if (SakuraHandler.consumeCharge(owner, 25)) {
						SakuraHandler.shootBladeFrom(zombie);
					}
				}
			}
		}

		// Minion armor reactions. The helm, below half health, gives a 100-tick level-2 effect on
		// every hit to living entities within 8 blocks that are not its team and not hypnotized.
		// The boots, below 30% health, heal 250 and give a 160-tick effect, at most once per 2400
		// ticks.
		if (entity instanceof CompanionEntity zombieTarget && NecroHandler.isNecroMinion(zombieTarget)) {
			class_1799 head = zombieTarget.method_6118(class_1304.field_6169);
			if (!head.method_7960() && head.method_31574(ModItems.AXOLOT_HELM)) {
				if (zombieTarget.method_6032() < zombieTarget.method_6063() * 0.5f) {
					class_238 box = zombieTarget.method_5829().method_1014(8.0);
					for (class_1309 e : zombieTarget.method_37908().method_8390(class_1309.class, box,
							(class_1309 other) -> other != zombieTarget && other.method_5805() && !zombieTarget.method_5722(other) && !HypnosisHandler.isHypnotized(other.method_5667()))) {
						e.method_6092(new class_1293(class_1294.field_5911, 100, 2));
					}
					if (zombieTarget.method_37908() instanceof class_3218 sw) {
						sw.method_14199(class_2398.field_11249, zombieTarget.method_23317(), zombieTarget.method_23318() + 2, zombieTarget.method_23321(), 10, 0.2, 0.2, 0.2, 0.01);
					}
				}
			}

			class_1799 boots = zombieTarget.method_6118(class_1304.field_6166);
			if (!boots.method_7960() && boots.method_31574(ModItems.AXOLOTL_BOOTS)) {
				if (zombieTarget.method_6032() < zombieTarget.method_6063() * 0.3f) {
					long now = zombieTarget.method_5682().method_3780();
					Long lastTrigger = ZOMBIE_AXOLOTL_CD.get(zombieTarget.method_5667());
					if (lastTrigger == null || now > lastTrigger + 2400L) {
						zombieTarget.method_6025(250.0f);
						zombieTarget.method_6092(new class_1293(class_1294.field_5907, 160, 4, false, false, false));
						if (zombieTarget.method_37908() instanceof class_3218 sw) {
							sw.method_14199(class_2398.field_11201, zombieTarget.method_23317(), zombieTarget.method_23318() + 1, zombieTarget.method_23321(), 5, 0.2, 0.2, 0.2, 0.05);
						}
						ZOMBIE_AXOLOTL_CD.put(zombieTarget.method_5667(), now);
					}
				}
			}
		}
		// entity is already a class_1309, so this check fails only for null. The tick is read from
		// the target's world cast to class_3218.
		if (entity instanceof class_1309 targetEntity) {
			UUID uid = targetEntity.method_5667();
			long now = ((class_3218) targetEntity.method_37908()).method_8503().method_3780();

			class_1799 chest = targetEntity.method_6118(class_1304.field_6174);
			if (!chest.method_7960() && (chest.method_7909() == ModItems.WRATH_CHESTPLATE || chest.method_7909() == ModItems.HEADHUNTERS_CHESTPLATE)) {
				// Rage from taking damage is 46 per point, truncated. For example, 8.5 damage adds
				// 391; from 25500 that makes 25891, which is capped to 25760 and calls
				// activateBerserk.
				int add = (int) (amount * 46);
				int current = WRATH_RAGE.getOrDefault(uid, 0);
				int next = Math.min(25760, current + add);
				WRATH_RAGE.put(uid, next);
				WRATH_LAST_COMBAT.put(uid, now);
				if (targetEntity instanceof class_3222 player) {
					updateWrathBossBar(player, next);
				}
				if (next >= 25760) {
					WrathHandler.activateBerserk(targetEntity, now);
				}
			}

			class_1799 legs = targetEntity.method_6118(class_1304.field_6172);
			if (!legs.method_7960() && legs.method_7909() == ModItems.AMETHYST_LEGGINGS) {
				AmethystHandler.checkPhaseEscalation(targetEntity, now);
			}

			if (targetEntity instanceof class_3222 player) {
				if (player.method_6115() && player.method_6030().method_31574(ModItems.GUARDIAN_CANNON)) {
					// A guardian cannon with fewer than 40 ticks of use (method_6048) is
					// interrupted by damage; after 40 ticks damage no longer stops it.
					int useTicks = player.method_6048();
					if (useTicks < 40) {
						player.method_6075();
						GuardianCannonHandler.stopLaserCharge(player);
						player.method_7353(class_2561.method_43471("message.weapontu.guardian_cannon.interrupted"), true);
						class_3218 sw = player.method_51469();
						sw.method_8396(null, player.method_24515(), class_3417.field_15102, class_3419.field_15248, 1.0f, 1.2f);
						sw.method_14199(class_2398.field_11251, player.method_23317(), player.method_23320(), player.method_23321(), 8, 0.2, 0.2, 0.2, 0.05);
					}
				}
				// Owner-hurt hooks run only when the attacker is a living entity.
				if (attacker instanceof class_1309 livingAttacker) {
					NecroHandler.onOwnerHurt(player, livingAttacker);
					SoulGauntletHandler.onOwnerHurt(player, livingAttacker);
					HypnosisHandler.onOwnerHurt(player, livingAttacker);
					ArachneHandler.onOwnerHurt(player, livingAttacker);
					PufferfishCannonHandler.onOwnerHurt(player, livingAttacker);
					GuardianCannonHandler.onOwnerHurt(player, livingAttacker);
					SculkweaversLanternHandler.onOwnerHurt(player, livingAttacker);
					PhantomLongbowHandler.onOwnerHurt(player, livingAttacker);
					RavagerHornHandler.onOwnerHurt(player, livingAttacker);
					EnderBowHandler.onOwnerHurt(player, livingAttacker);
					VoidStaffHandler.onOwnerHurt(player, livingAttacker);
					SlasherMaskHandler.onOwnerHurt(player, livingAttacker);
					FlyingSwordsHandler.onOwnerHurt(player, livingAttacker);
				}
			}
		}
		if (attacker instanceof class_1309 attEntity) {
			UUID uid = attEntity.method_5667();
			long now = ((class_3218) attEntity.method_37908()).method_8503().method_3780();

			class_1799 chest = attEntity.method_6118(class_1304.field_6174);
			if (!chest.method_7960() && (chest.method_7909() == ModItems.WRATH_CHESTPLATE || chest.method_7909() == ModItems.HEADHUNTERS_CHESTPLATE)) {
				// Rage from dealing damage is 56 per point; for example, 10 damage adds 560.
				int add = (int) (amount * 56);
				int current = WRATH_RAGE.getOrDefault(uid, 0);
				int next = Math.min(25760, current + add);
				WRATH_RAGE.put(uid, next);
				WRATH_LAST_COMBAT.put(uid, now);
				if (attEntity instanceof class_3222 player) {
					updateWrathBossBar(player, next);
				}
				if (next >= 25760) {
					WrathHandler.activateBerserk(attEntity, now);
				}
			}

			if (attEntity instanceof class_3222 player) {
				// Attacking ends playing dead and removes the effect tied to it.
				if (AXOLOTL_PLAY_DEAD.getOrDefault(uid, false)) {
					AXOLOTL_PLAY_DEAD.put(uid, false);
					player.method_6016(class_1294.field_5905);
				}
				// The same owner-attack hooks that onPlayerAttack calls.
				if (entity instanceof class_1309 targetMob) {
					NecroHandler.onOwnerAttack(player, targetMob);
					SoulGauntletHandler.onOwnerAttack(player, targetMob);
					HypnosisHandler.onOwnerAttack(player, targetMob);
					ArachneHandler.onOwnerAttack(player, targetMob);
					SculkweaversLanternHandler.onOwnerAttack(player, targetMob);
					PufferfishCannonHandler.onOwnerAttack(player, targetMob);
					GuardianCannonHandler.onOwnerAttack(player, targetMob);
					PhantomLongbowHandler.onOwnerAttack(player, targetMob);
					RavagerHornHandler.onOwnerAttack(player, targetMob);
					EnderBowHandler.onOwnerAttack(player, targetMob);
					VoidStaffHandler.onOwnerAttack(player, targetMob);
					SlasherMaskHandler.onOwnerAttack(player, targetMob);
					FlyingSwordsHandler.onOwnerAttack(player, targetMob);
				}
				class_1799 mainHand = player.method_6047();
				if (!mainHand.method_7960() && mainHand.method_7909() == ModItems.VAMPIRE_SABRE) {
					// The vampire sabre heals 12% of the damage dealt; for example, 10 damage
					// heals 1.2.
					float healAmount = amount * 0.12f;
					if (healAmount > 0.0f) {
						player.method_6025(healAmount);
						if (player.method_51469() instanceof class_3218 sw) {
							sw.method_14199(class_2398.field_11201, player.method_23317(), player.method_23318() + 1.5, player.method_23321(), 1, 0.2, 0.2, 0.2, 0.0);
						}
					}
				}
			} else if (HypnosisHandler.isHypnotized(uid)) {
				UUID ownerId = HypnosisHandler.getOwnerId(uid);
				if (ownerId != null) {
					class_3222 owner = ((class_3218) attEntity.method_37908()).method_8503().method_3760().method_14602(ownerId);
					if (owner != null) {
						if (entity instanceof class_1309 targetMob) {
							NecroHandler.onOwnerAttack(owner, targetMob);
							SoulGauntletHandler.onOwnerAttack(owner, targetMob);
							EnderBowHandler.onOwnerAttack(owner, targetMob);
						}
					}
				}
			} else if (attEntity instanceof CompanionEntity companion) {
				UUID ownerId = companion.method_6139();
				if (ownerId != null) {
					class_3222 owner = ((class_3218) attEntity.method_37908()).method_8503().method_3760().method_14602(ownerId);
					if (owner != null) {
						if (entity instanceof class_1309 targetMob) {
							EnderBowHandler.onOwnerAttack(owner, targetMob);
						}
					}
				}
			}
		}
	}

	/**
	 * Any attack ends an active shadow clone. Then every owner-attack hook runs, and finally at
	 * most one main-hand item effect is chosen by exact item. Poseidon's lightning needs
	 * method_6123 to hold and a 50% roll, and Excalibur Morgan's beam has a 12.5% chance.
	 */
	public static void onPlayerAttack(class_3222 player, class_1309 target) {
		if (SHADOW_ACTIVE.contains(player.method_5667())) {
			SHADOW_ACTIVE.remove(player.method_5667());
			ShadowCloneHandler.endShadow(player);
		}
		NecroHandler.onOwnerAttack(player, target);
		SoulGauntletHandler.onOwnerAttack(player, target);
		HypnosisHandler.onOwnerAttack(player, target);
		ArachneHandler.onOwnerAttack(player, target);
		SculkweaversLanternHandler.onOwnerAttack(player, target);
		PufferfishCannonHandler.onOwnerAttack(player, target);
		GuardianCannonHandler.onOwnerAttack(player, target);
		PhantomLongbowHandler.onOwnerAttack(player, target);
		RavagerHornHandler.onOwnerAttack(player, target);
		EnderBowHandler.onOwnerAttack(player, target);
		VoidStaffHandler.onOwnerAttack(player, target);
		SlasherMaskHandler.onOwnerAttack(player, target);
		FlyingSwordsHandler.onOwnerAttack(player, target);
		class_1792 item = player.method_6047().method_7909();
		if (item == ModItems.FLORENTILO) {
			FlorentinHandler.onOwnerAttack(player);
		} else if (item == ModItems.SHADOW_BLADE) {
			ShadowBladeHandler.onHit(player, target, player.method_51469().method_8503().method_3780());
		} else if (item == ModItems.CRIMSON_CHAINSWORD) {
			CrimsonChainswordHandler.onHit(player, target, player.method_51469().method_8503().method_3780());
		} else if (item == ModItems.EXCALIBUR_MORGAN) {
			if (Math.random() < 0.125) {
				ExcaliburMorganHandler.shootMiniBeam(player);
			}
		} else if (item == ModItems.WITHER_SICKLES) {
			WitherSicklesHandler.onHit(player, target);
		} else if (item == ModItems.POSEIDON_TRIDENT) {
			if (player.method_6123() && Math.random() < 0.50) {
				class_1538 lightning = class_1299.field_6112.method_5883(player.method_51469());
				if (lightning != null) {
					lightning.method_29495(target.method_19538());
					player.method_51469().method_8649(lightning);
				}
			}
		}
	}


	/**
	 * Right-click entry point. When kind is null, four weapons are matched by item and anything
	 * else is ignored. For kinds, each case either checks isOnCooldown and calls setCooldown
	 * itself, or leaves both to the handler it calls.
	 */
	public static void useItem(class_3222 player, class_1799 stack, WeaponKind kind) {
		long now = player.method_51469().method_8503().method_3780();
		UUID uid = player.method_5667();
		LAST_RIGHT_CLICK.put(uid, now);

		if (kind == null) {
			class_1792 item = stack.method_7909();
			if (item == ModItems.VAMPIRE_SABRE) {
				// Sneak-use toggles between bat form and human form; plain use empowers the arm.
				if (player.method_5715()) {
					if (VampireHandler.BAT_STATE.contains(uid)) {
						VampireHandler.revertHuman(player, uid);
					} else {
						VampireHandler.batEscape(player, now, uid);
					}
				} else {
					VampireHandler.armEmpower(player, now, uid);
				}
				return;
			}
			if (item == ModItems.DRAGONFLAME_CATALYST) {
				if (player.method_5715()) {
					DragonflameHandler.summonCrystal(player, now, uid);
				} else {
					DragonflameHandler.sprayBreath(player, now, uid);
				}
				return;
			}
			if (item == ModItems.SAKURA_TESSEN) {
				SakuraHandler.startPush(player, now);
				return;
			}
			if (item == ModItems.EXCALIBUR_MORGAN) {
				ExcaliburMorganHandler.use(player, now);
				return;
			}
		}

		if (kind == null) return;

		switch (kind) {
			case FOUNTAIN_OF_YOUTH:
				if (isOnCooldown(player, WeaponKind.FOUNTAIN_OF_YOUTH, now)) return;
				if (FountainOfYouthHandler.use(player)) {
					setCooldown(uid, WeaponKind.FOUNTAIN_OF_YOUTH, now);
				}
				break;
			case CHRONO:
				// Using chrono while it is recording cuts the recording short and rewinds at once,
				// with no cooldown check. The cooldown starts when chrono is activated, not when
				// it rewinds.
				if (CHRONO_STATES.containsKey(uid)) {
					ChronoSnapshot snap = CHRONO_STATES.remove(uid);
					ServerPlayNetworking.send(player, new SyncSkillDurationPayload("chrono_sword", 0L, 140L, false));
					startRewind(player, snap);
					return;
				}
				if (isOnCooldown(player, WeaponKind.CHRONO, now)) return;
				ChronoHandler.activate(player, now);
				setCooldown(uid, WeaponKind.CHRONO, now);

				break;
			case DOMAIN:
				if (isOnCooldown(player, WeaponKind.DOMAIN, now)) return;
				DomainHandler.activate(player, now);

				setCooldown(uid, WeaponKind.DOMAIN, now);

				break;
			case ERASE_TIME:
				EraseTimeHandler.use(player, now);
				break;
			case SHADOW_CLONE:
				// The toggle is gated by a fixed 5-tick delay written straight into COOLDOWNS, so
				// no item cooldown is shown. Turning the clone on needs more than 20 energy; at
				// exactly 20 it refuses and sends a message instead.
				if (isOnCooldown(uid, WeaponKind.SHADOW_CLONE, now)) return;
				if (SHADOW_ACTIVE.contains(uid)) {
					SHADOW_ACTIVE.remove(uid);
					ShadowCloneHandler.endShadow(player);
					COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(WeaponKind.SHADOW_CLONE, now + 5L);
				} else {
					int energy = SHADOW_ENERGY.getOrDefault(uid, 200);
					if (energy > 20) {
						ShadowCloneHandler.activate(player);
						SHADOW_ACTIVE.add(uid);
						COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(WeaponKind.SHADOW_CLONE, now + 5L);
					} else {
						player.method_7353(class_2561.method_43471("message.weapontu.weapontustate.165"), true);
					}
				}
				break;
			case NECRO:
				if (isOnCooldown(player, WeaponKind.NECRO, now)) return;
				// Sneak-use summons. The cooldown is the NECRO base plus the bonus from summon,
				// applied to both COOLDOWNS and the item; for instance, a base of 600 and a bonus
				// of 200 give 800 ticks. Offhand use is detected by comparing object identity with
				// the main-hand stack, and the UI opens only from the main hand.
				if (player.method_5715()) {
					boolean isOffhand = player.method_6047() != stack;
					long bonusCd = NecroHandler.summon(player, stack, isOffhand);
					long totalCd = WeaponCooldownManager.getCooldownTicks(WeaponKind.NECRO) + bonusCd;
					COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(WeaponKind.NECRO, now + totalCd);
					player.method_7357().method_7906(stack.method_7909(), (int) totalCd);
				} else {
					if (player.method_6047() == stack) {
						NecroHandler.openUi(player, stack);
					}
				}
				break;
			case SOUL_GAUNTLET:
				if (isOnCooldown(player, WeaponKind.SOUL_GAUNTLET, now)) return;
				if (player.method_5715()) {
					// Same summon-and-combined-cooldown flow as necro, without the offhand flag.
					long bonusCd = SoulGauntletHandler.summon(player, stack);
					long totalCd = WeaponCooldownManager.getCooldownTicks(WeaponKind.SOUL_GAUNTLET) + bonusCd;
					COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(WeaponKind.SOUL_GAUNTLET, now + totalCd);
					player.method_7357().method_7906(stack.method_7909(), (int) totalCd);
				} else {
					if (player.method_6047() == stack) {
						SoulGauntletHandler.openUi(player, stack);
					}
				}
				break;
			case EMERALD_SWORD:
				if (player.method_5715()) {
					EmeraldSwordHandler.openUi(player, stack);
				}
				break;
			case HYPNOSIS:
				if (isOnCooldown(player, WeaponKind.HYPNOSIS, now)) return;
				HypnosisHandler.use(player);
				setCooldown(uid, WeaponKind.HYPNOSIS, now);

				break;
			case EXCALIBUR:
				ExcaliburHandler.use(player, now);
				break;
			case EXCALIBUR_MORGAN:
				ExcaliburMorganHandler.use(player, now);
				break;
			case EXPLOSION:
				if (isOnCooldown(player, WeaponKind.EXPLOSION, now)) return;
				// The cooldown starts only when ExplosionHandler.use reports success; the fountain
				// case works the same way.
				if (ExplosionHandler.use(player, now)) {
					setCooldown(uid, WeaponKind.EXPLOSION, now);
				}
				break;
			case BLIZZARD:
				if (isOnCooldown(player, WeaponKind.BLIZZARD, now)) return;
				BlizzardHandler.use(player);

				setCooldown(uid, WeaponKind.BLIZZARD, now);

				break;
			case EVOKER_WAND:
				EvokerWandHandler.use(player, now);
				break;
			case KURUMI:
				KurumiHandler.use(player, now);
				break;
			case WIND:
				if (isOnCooldown(player, WeaponKind.WIND, now)) return;
				WindBladeHandler.use(player);

				setCooldown(uid, WeaponKind.WIND, now);

				break;
			case FLORENTILO:
				if (isOnCooldown(player, WeaponKind.FLORENTILO, now)) return;
				FlorentinHandler.use(player);
				setCooldown(uid, WeaponKind.FLORENTILO, now);
				break;
			case RANDOM_BOX:
				RandomBoxHandler.use(player, stack);
				break;
			case RANDOM_COSMETIC_BOX:
				RandomCosmeticBoxHandler.use(player, stack);
				break;
			case RANDOM_SKIN_BOX:
				RandomCosmeticBoxHandler.useSkinBox(player, stack);
				break;
			case RANDOM_KILLEFFECT_BOX:
				RandomCosmeticBoxHandler.useKillEffectBox(player, stack);
				break;
			case RANDOM_HAT_BOX:
				RandomCosmeticBoxHandler.useHatBox(player, stack);
				break;
			case TEAM_INVITE:
				if (isOnCooldown(player, WeaponKind.TEAM_INVITE, now)) return;
				TeamHandler.invite(player);
				setCooldown(uid, WeaponKind.TEAM_INVITE, now);
				break;
			case TEAM_JOIN:
				if (isOnCooldown(player, WeaponKind.TEAM_JOIN, now)) return;
				TeamHandler.join(player);
				setCooldown(uid, WeaponKind.TEAM_JOIN, now);
				break;
			case TEAM_LEAVE:
				if (isOnCooldown(player, WeaponKind.TEAM_LEAVE, now)) return;
				TeamHandler.leave(player);
				setCooldown(uid, WeaponKind.TEAM_LEAVE, now);
				break;
			case HORN_OF_WINTER:
				HornOfWinterHandler.use(player, now);
				break;
			case RAVAGER_HORN:
				RavagerHornHandler.use(player, now);
				break;
			case JIM:
				// Spawns a class_1646 entity one block along +x from the player, with a translated
				// name, the tag 'weapontu_jim' and method_5684 set, then records 0 uses for it in
				// JimHandler.JIM_USES and consumes one item.
				class_1646 jim = new class_1646(class_1299.field_6077, player.method_51469());
				jim.method_23327(player.method_23317() + 1, player.method_23318(), player.method_23321());
				jim.method_5665(class_2561.method_43471("message.weapontu.weapontustate.167"));
				jim.method_5880(true);
				jim.method_5780("weapontu_jim");
				jim.method_5684(true);
				jim.method_5971();
				player.method_51469().method_8649(jim);
				JimHandler.JIM_USES.put(jim.method_5667(), 0);
				stack.method_7934(1);
				player.method_7353(class_2561.method_43471("message.weapontu.weapontustate.168"), false);
				break;
			case KIM:
				// Same spawn steps as the Jim case, with the 'weapontu_kim' tag and
				// KimHandler.KIM_USES.
				class_1646 kim = new class_1646(class_1299.field_6077, player.method_51469());
				kim.method_23327(player.method_23317() + 1, player.method_23318(), player.method_23321());
				kim.method_5665(class_2561.method_43471("message.weapontu.weapontustate.169"));
				kim.method_5880(true);
				kim.method_5780("weapontu_kim");
				kim.method_5684(true);
				kim.method_5971();
				player.method_51469().method_8649(kim);
				KimHandler.KIM_USES.put(kim.method_5667(), 0);
				stack.method_7934(1);
				player.method_7353(class_2561.method_43471("message.weapontu.kim.spawn"), false);
				break;
			case LEGEND_WEAPON:
				// The item is consumed before the sniffer spawns.
				stack.method_7934(1);
				LegendWeaponHandler.spawnLegendSniffer(player);
				break;
			case GOLEM_HAMMER:
				GolemHammerHandler.use(player, now);
				break;
			case SHADOW_BLADE:
				ShadowBladeHandler.use(player, now);
				break;
			case SCULKWEAVERS_LANTERN:
				SculkweaversLanternHandler.use(player, now);
				break;
			case DOLLY_WARDEN:
				DollyWardenHandler.use(player, now);
				break;
			case PUFFERFISH_CANNON:
				PufferfishCannonHandler.use(player, now);
				break;
			case DRAGON_KATANA:
				DragonKatanaHandler.use(player, now);
				break;
			case CRIMSON_CHAINSWORD:
				CrimsonChainswordHandler.use(player, now);
				break;
			case DEATH_NOTE:
				DeathNoteHandler.use(player, now);
				break;
			case GHASTLY_WHISTLE:
				GhastlyWhistleHandler.onUse(player, player.method_37908(), class_1268.field_5808);
				break;
			case SLASHER_MASK:
				SlasherMaskHandler.onUse(player, player.method_37908(), class_1268.field_5808);
				break;
			case VILLAGER_WAND:
				// Checks the cooldown here, but this case makes no setCooldown call of its own.
				if (isOnCooldown(player, WeaponKind.VILLAGER_WAND, now)) return;
				VillagerWandHandler.use(player, null, now);
				break;
			case LICH_STAFF:
				LichStaffHandler.use(player, now);
				break;
			case MJOLNIR:
				MjolnirHandler.onRightClick(player, now);
				break;
			case AIGLOS:
				AiglosHandler.use(player, now);
				break;
			case CLOUD_SWORD:
				CloudSwordHandler.toggle(player, now);
				break;
			case VOID_STAFF:
				VoidStaffHandler.onRightClick(player, now);
				break;
			case FREEZING_CHAKRAM:
				FreezingChakramHandler.use(player, now);
				break;
			case MAGMA_CANNON:
				MagmaCannonHandler.use(player, now);
				break;
			case BLOOD_SWORD:
				// The blood sword and flying sword cases act only while the player sneaks.
				if (player.method_5715()) {
					BloodRainHandler.use(player, now);
				}
				break;
			case FLYING_SWORD:
				if (player.method_5715()) {
					FlyingSwordsHandler.use(player, now);
				}
				break;
		}
	}

	/**
	 * Runs after a melee hit with the stack that was used, and picks one item effect by exact
	 * item. The reaper scythe effect is skipped while its cooldown runs.
	 */
	public static void onPostHit(class_3222 player, class_1799 stack, class_1309 target) {
		stack.method_7909();
		long now = player.method_51469().method_8503().method_3780();
		UUID uid = player.method_5667();

		if (stack.method_31574(ModItems.REAPER_SCYTHE)) {
			if (isOnCooldown(uid, WeaponKind.REAPER_SCYTHE, now)) return;
			ReaperScytheHandler.onHit(player, target, now);
		} else if (ModItems.isVampire(stack)) {
			VampireHandler.onHit(player, target, now, uid);
		} else if (stack.method_31574(ModItems.EXPLOSION_SWORD)) {
			ExplosionHandler.onHit(player, target, now);
		} else if (stack.method_31574(ModItems.VILLAGER_WAND)) {
			VillagerWandHandler.onHit(player, target, now);
		} else if (stack.method_31574(ModItems.SHADOW_BLADE)) {
			ShadowBladeHandler.onHit(player, target, now);
		} else if (stack.method_31574(ModItems.LICH_STAFF)) {
			LichStaffHandler.onMeleeHit(player, target);
		} else if (stack.method_31574(ModItems.WARPICK)) {
			// A crit here means the player is off the ground with a fall distance above 0, while
			// method_6101 and method_5799 are false, the player has no vehicle and does not have
			// the field_5919 effect. A crit then has a 10% chance to break armor.
			boolean isCrit = !player.method_24828() && player.field_6017 > 0.0F && !player.method_6101() && !player.method_5799() && !player.method_5765() && !player.method_6059(class_1294.field_5919);
			if (isCrit && player.method_59922().method_43057() < 0.10F) {
				List<class_1304> slots = new ArrayList<>();
				class_1304[] armorSlots = {
						class_1304.field_6169,
						class_1304.field_6174,
						class_1304.field_6172,
						class_1304.field_6166
				};
				for (class_1304 slot : armorSlots) {
					class_1799 armor = target.method_6118(slot);
					// Only damageable pieces (method_7963) that lack the field_49630 component can
					// be chosen.
					if (!armor.method_7960() && armor.method_7963() && !armor.method_57826(class_9334.field_49630)) {
						slots.add(slot);
					}
				}
				if (!slots.isEmpty()) {
					class_1304 slot = slots.get(player.method_59922().method_43048(slots.size()));
					class_1799 targetArmor = target.method_6118(slot);
					// Adds 30 to 70 durability damage, since nextInt(41) gives 0 to 40. For
					// example, a piece at 350 of a 363 maximum that takes 30 reaches 380, which is
					// at or past the maximum, so it is emptied, removed from the slot and a break
					// sound plays.
					int damage = 30 + player.method_59922().method_43048(41);
					targetArmor.method_7974(targetArmor.method_7919() + damage);
					String armorName = targetArmor.method_7964().getString();
					if (targetArmor.method_7919() >= targetArmor.method_7936()) {
						targetArmor.method_7939(0);
						target.method_5673(slot, class_1799.field_8037);
						if (target.method_37908() instanceof class_3218 sw) {
							sw.method_8396(null, target.method_24515(), class_3417.field_15075, class_3419.field_15248, 1.0f, 1.0f);
						}
					}
					player.method_7353(class_2561.method_43469("message.weapontu.warpick.break_armor", new Object[]{damage, armorName, target.method_5477().getString()}), false);
					if (target.method_37908() instanceof class_3218 sw) {
						sw.method_14199(class_2398.field_11221, target.method_23317(), target.method_23323(0.5), target.method_23321(), 1, 0, 0, 0, 0);
						sw.method_8396(null, target.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
					}
				}
			}
		}
	}

	/**
	 * A weapon is on cooldown while now is strictly below the stored expiry. At now equal to the
	 * expiry it is already free, which is the tick tickServer announces.
	 */
	public static boolean isOnCooldown(UUID uid, WeaponKind kind, long now) {
		Map<WeaponKind, Long> map = COOLDOWNS.get(uid);
		if (map == null) return false;
		Long expire = map.get(kind);
		return expire != null && now < expire;
	}

	/**
	 * Returns the remaining ticks, never negative, and 0 when there is no entry.
	 */
	public static long getRemainingCooldown(UUID uid, WeaponKind kind, long now) {
		Map<WeaponKind, Long> map = COOLDOWNS.get(uid);
		if (map == null) return 0;
		Long expire = map.get(kind);
		return (expire != null && expire > now) ? (expire - now) : 0;
	}

	/**
	 * Returns the raw absolute expiry tick, not the time remaining, or 0 when nothing is stored.
	 */
	public static long getCooldown(UUID uid, WeaponKind kind) {
		Map<WeaponKind, Long> map = COOLDOWNS.get(uid);
		if (map == null) return 0;
		return map.getOrDefault(kind, 0L);
	}

	/**
	 * Uses the item's key from method_7876 when WeaponTuMod maps the kind to an item; otherwise
	 * builds "item.weapontu." plus the kind's id. A null kind gives an empty string.
	 */
	public static String getWeaponTranslationKey(WeaponKind kind) {
		if (kind == null) return "";

		class_1792 item = WeaponTuMod.getItemFromKind(kind);
		if (item != null) {
			return item.method_7876();
		}
		return "item.weapontu." + kind.id;
	}

	public static boolean isOnCooldown(class_3222 player, WeaponKind kind, long now) {
		return isOnCooldown(player.method_5667(), kind, now);
	}

	public static long getRemainingCooldown(class_3222 player, WeaponKind kind, long now) {
		return getRemainingCooldown(player.method_5667(), kind, now);
	}

	/**
	 * The same eight weapons are listed by item in isPrechargeableCrossbowItem, and the two lists
	 * must match.
	 */
	public static boolean isPrechargeableCrossbow(WeaponKind kind) {
		return kind == WeaponKind.CORRUPTED_CROSSBOW
				|| kind == WeaponKind.SONIC
				|| kind == WeaponKind.ARMADILLO_DETONATOR
				|| kind == WeaponKind.SHRINK_RAY
				|| kind == WeaponKind.HARPOON_LAUNCHER
				|| kind == WeaponKind.BEEHIVE_BLASTER
				|| kind == WeaponKind.CYCLONE_CROSSBOW
				|| kind == WeaponKind.RIBBIT_REEL;
	}

	public static boolean isPrechargeableCrossbowItem(class_1792 item) {
		return item == ModItems.CORRUPTED_CROSSBOW
				|| item == ModItems.SONIC_CROSSBOW
				|| item == ModItems.ARMADILLO_DETONATOR
				|| item == ModItems.SHRINK_RAY
				|| item == ModItems.HARPOON_LAUNCHER
				|| item == ModItems.BEEHIVE_BLASTER
				|| item == ModItems.CYCLONE_CROSSBOW
				|| item == ModItems.RIBBIT_REEL;
	}

	/**
	 * Stores now plus WeaponCooldownManager's duration in COOLDOWNS, and shows the item cooldown
	 * only when the kind maps to an item and the duration is positive. A zero duration still
	 * stores an entry, which expires at once.
	 */
	public static void setCooldown(class_3222 player, WeaponKind kind, long now) {
		if (player == null || kind == null) return;
		long duration = WeaponCooldownManager.getCooldownTicks(kind);
		COOLDOWNS.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>()).put(kind, now + duration);

		class_1792 item = WeaponTuMod.getItemFromKind(kind);
		if (item != null && duration > 0) {
			player.method_7357().method_7906(item, (int) duration);
		}
	}

	/**
	 * Same as the player overload, but finds the player through serverInstance. If the player is
	 * offline, or no server has been cached yet, only COOLDOWNS changes.
	 */
	public static void setCooldown(UUID uid, WeaponKind kind, long now) {
		if (uid == null || kind == null) return;
		long duration = WeaponCooldownManager.getCooldownTicks(kind);
		COOLDOWNS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(kind, now + duration);

		class_3222 player = serverInstance != null ? serverInstance.method_3760().method_14602(uid) : null;
		if (player != null) {
			class_1792 item = WeaponTuMod.getItemFromKind(kind);
			if (item != null && duration > 0) {
				player.method_7357().method_7906(item, (int) duration);
			}
		}
	}

	/**
	 * Drops per-player chrono, shadow, domain, play-dead, rage and explosion state, and calls
	 * method_14094 on each boss bar before forgetting it. COOLDOWNS, velocity tracking and
	 * Juggernaut data are left alone, so cooldowns carry over.
	 */
	public static void clearPlayer(UUID uid) {
		CHRONO_STATES.remove(uid);
		REWIND_STATES.remove(uid);
		SHADOW_ENERGY.remove(uid);
		SHADOW_ACTIVE.remove(uid);
		DOMAIN_STATES.remove(uid);
		AXOLOTL_PLAY_DEAD.remove(uid);
		WRATH_RAGE.remove(uid);
		WRATH_LAST_COMBAT.remove(uid);
		class_3213 bossBar = WRATH_BOSSBARS.remove(uid);
		if (bossBar != null) {
			bossBar.method_14094();
		}
		EXPLOSION_CHEST_DAMAGE.remove(uid);
		EXPLOSION_LAST_DAMAGE.remove(uid);
		class_3213 expBar = EXPLOSION_BOSSBARS.remove(uid);
		if (expBar != null) {
			expBar.method_14094();
		}

		LichStaffHandler.clearPlayer(uid);
		DragonflameHandler.clearPlayer(uid);
		VampireHandler.clearPlayer(uid);
		PhantomLongbowHandler.clearPlayer(uid);
		VoidStaffHandler.clearPlayer(uid);
		SakuraHandler.clear(uid);
	}

	/**
	 * Saves remaining ticks rather than absolute expiry ticks, so the values do not depend on the
	 * tick counter at load time. For example, an expiry of 12000 at now 11000 saves 1000. Expired
	 * entries, and players with none left, are skipped.
	 */
	public static void saveCooldowns(MinecraftServer server) {
		long now = server.method_3780();
		Map<UUID, Map<String, Long>> remainingCooldowns = new HashMap<>();

		for (Map.Entry<UUID, Map<WeaponKind, Long>> playerEntry : COOLDOWNS.entrySet()) {
			UUID uid = playerEntry.getKey();
			Map<String, Long> weaponRemaining = new HashMap<>();
			for (Map.Entry<WeaponKind, Long> weaponEntry : playerEntry.getValue().entrySet()) {
				long expireTick = weaponEntry.getValue();
				long remaining = expireTick - now;
				if (remaining > 0) {
					weaponRemaining.put(weaponEntry.getKey().name(), remaining);
				}
			}
			if (!weaponRemaining.isEmpty()) {
				remainingCooldowns.put(uid, weaponRemaining);
			}
		}

		WeaponTuSavedData savedData = WeaponTuSavedData.getServerState(server);
		savedData.setRemainingCooldowns(remainingCooldowns);
		savedData.setGhostEntitiesToKill(GHOST_ENTITIES_TO_KILL);
		VoidStaffHandler.save(server, savedData);
		SculkweaversLanternHandler.save(server, savedData);
		RavagerHornHandler.save(server, savedData);
		KillEffectManager.save(server, savedData);
		SkinManager.save(server, savedData);
	}

	/**
	 * Rebuilds COOLDOWNS relative to the current tick; for example, 1000 saved at now 500 gives an
	 * expiry of 1500. Names that no longer match a WeaponKind are skipped through the caught
	 * IllegalArgumentException. After each handler loads its data, the saved cooldowns, portals,
	 * jails and ravagers are emptied until the next save.
	 */
	public static void loadCooldowns(MinecraftServer server) {
		long now = server.method_3780();
		WeaponTuSavedData savedData = WeaponTuSavedData.getServerState(server);

		Map<UUID, Map<String, Long>> remainingCooldowns = savedData.getRemainingCooldowns();
		COOLDOWNS.clear();

		for (Map.Entry<UUID, Map<String, Long>> playerEntry : remainingCooldowns.entrySet()) {
			UUID uid = playerEntry.getKey();
			Map<WeaponKind, Long> weaponMap = new ConcurrentHashMap<>();
			for (Map.Entry<String, Long> weaponEntry : playerEntry.getValue().entrySet()) {
				try {
					WeaponKind kind = WeaponKind.valueOf(weaponEntry.getKey());
					long remaining = weaponEntry.getValue();
					if (remaining > 0) {
						weaponMap.put(kind, now + remaining);
					}
				} catch (IllegalArgumentException ignored) {
				}
			}
			if (!weaponMap.isEmpty()) {
				COOLDOWNS.put(uid, weaponMap);
			}
		}

		GHOST_ENTITIES_TO_KILL.clear();
		GHOST_ENTITIES_TO_KILL.addAll(savedData.getGhostEntitiesToKill());
		savedData.setRemainingCooldowns(new HashMap<>());
		VoidStaffHandler.load(server, savedData);
		SculkweaversLanternHandler.load(server, savedData);
		RavagerHornHandler.load(server, savedData);
		KillEffectManager.load(server, savedData);
		SkinManager.load(server, savedData);

		savedData.setSavedPortals(new ArrayList<>());
		savedData.setSavedJails(new ArrayList<>());
		savedData.setSavedRavagers(new HashMap<>());
	}

	/**
	 * Creates the bar on first use and adds the player to it. Progress is rage / 25760, so 12880
	 * shows half. At 0 or below, the player is removed from the bar and the bar is forgotten, so
	 * the next gain makes a new one.
	 */
	public static void updateWrathBossBar(class_3222 player, int rage) {
		UUID uid = player.method_5667();
		class_3213 bossBar = WRATH_BOSSBARS.computeIfAbsent(uid, k -> {
			class_3213 bar = new class_3213(class_2561.method_43471("message.weapontu.weapontustate.170"), class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);
			bar.method_14088(player);
			return bar;
		});
		bossBar.method_5408((float) rage / (float) 25760);
		if (rage <= 0) {
			bossBar.method_14089(player);
			WRATH_BOSSBARS.remove(uid);
		}
	}

	/**
	 * Progress is damage / 200, capped at 1; for example, 190 shows 0.95. At 0 the bar is removed
	 * the same way as the rage bar.
	 */
	public static void updateExplosionBossBar(class_3222 player, float damage) {
		UUID uid = player.method_5667();
		class_3213 bossBar = EXPLOSION_BOSSBARS.computeIfAbsent(uid, k -> {
			class_3213 bar = new class_3213(class_2561.method_43471("message.weapontu.explosion_charge"), class_1259.class_1260.field_5782, class_1259.class_1261.field_5795);
			bar.method_14088(player);
			return bar;
		});
		bossBar.method_5408(Math.min(damage / 200.0f, 1.0f));
		if (damage <= 0) {
			bossBar.method_14089(player);
			EXPLOSION_BOSSBARS.remove(uid);
		}
	}

	/**
	 * True when the stack's custom data has the WeaponTu_Soulbound key; an empty stack is never
	 * soulbound.
	 */
	public static boolean isSoulbound(class_1799 stack) {
		if (stack.method_7960()) return false;
		class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		return customData.method_57450("WeaponTu_Soulbound");
	}

	/**
	 * Copies the custom data compound, sets the flag and writes the copy back as a new component,
	 * then appends three translated lore lines after the existing lore. Each call appends those
	 * three lines again.
	 */
	public static void setSoulbound(class_1799 stack) {
		class_9279 currentData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		class_2487 nbt = currentData.method_57463().method_10553();
		nbt.method_10556("WeaponTu_Soulbound", true);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));

		class_9290 lore = stack.method_57825(class_9334.field_49632, class_9290.field_49340);
		List<class_2561> newLore = new ArrayList<>(lore.comp_2400());

		newLore.add(class_2561.method_43471("message.weapontu.weapontustate.171"));

		newLore.add(class_2561.method_43471("message.weapontu.weapontustate.172"));
		newLore.add(class_2561.method_43471("message.weapontu.weapontustate.173"));
		stack.method_57379(class_9334.field_49632, new class_9290(newLore));
	}

	/**
	 * True on the current thread only while a soulbound or displaced stack is being dropped, so
	 * code reached from that drop call can tell these drops apart.
	 */
	public static final ThreadLocal<Boolean> DISPLACING_SOULBOUND = ThreadLocal.withInitial(() -> false);

	/**
	 * First tries a normal inventory insert. Whatever is left goes into the first empty or
	 * non-soulbound slot, checking main slots 0-35 and then the offhand; a non-soulbound occupant
	 * is pushed out, merged into matching stacks, and any remainder dropped. If every slot is
	 * soulbound, the leftover soulbound stack itself is dropped. Screens are resynced at the end.
	 */
	public static void safeInsertOrDisplaceForSoulbound(class_1657 player, class_1799 soulboundStack) {
		if (player == null || soulboundStack == null || soulboundStack.method_7960()) return;

		player.method_31548().method_7394(soulboundStack);

		if (soulboundStack.method_7960()) {
			syncPlayerScreens(player);
			return;
		}

		while (!soulboundStack.method_7960()) {
			int targetSlot = -1;
			class_1799 displaced = class_1799.field_8037;

			// Slots 0-35 are the main inventory, 36 stands for the offhand
			for (int i = 0; i < 37; i++) {
				class_1799 slotStack = i < 36 ? player.method_31548().method_5438(i) : player.method_6079();
				if (slotStack.method_7960()) {
					targetSlot = i;
					displaced = class_1799.field_8037;
					break;
				} else if (!isSoulbound(slotStack)) {
					targetSlot = i;
					// The copy is taken before the slot is overwritten, so the displaced items
					// survive.
					displaced = slotStack.method_7972();
					break;
				}
			}

			if (targetSlot != -1) {
				// Places at most one full stack per pass and loops while any remains. For example,
				// 20 of an item with a max of 16 places 16, and the next pass handles the 4 left.
				int placeCount = Math.min(soulboundStack.method_7947(), soulboundStack.method_7914());
				class_1799 toPlace = soulboundStack.method_7971(placeCount);

				if (targetSlot < 36) {
					player.method_31548().method_5447(targetSlot, toPlace);
				} else {
					player.method_6122(class_1268.field_5810, toPlace);
				}

				if (!displaced.method_7960()) {
					mergeDisplacedStack(player, displaced, targetSlot);
					if (!displaced.method_7960()) {
						try {
							DISPLACING_SOULBOUND.set(true);
							player.method_7328(displaced, false);
						} finally {
							DISPLACING_SOULBOUND.set(false);
						}
					}
				}
			} else {
				try {
					DISPLACING_SOULBOUND.set(true);
					player.method_7328(soulboundStack.method_7972(), false);
					soulboundStack.method_7939(0);
				} finally {
					DISPLACING_SOULBOUND.set(false);
				}
				break;
			}
		}
		syncPlayerScreens(player);
	}

	/**
	 * Tops up stackable matching stacks (method_31577) in main slots 0-35 other than the target,
	 * then the offhand unless it was the target. Each is filled up to the smaller of the item's
	 * max and the inventory's max, and displaced shrinks by whatever moved. For example, displaced
	 * 10 with an existing 60 of 64 moves 4 and leaves 6.
	 */
	private static void mergeDisplacedStack(class_1657 player, class_1799 displaced, int targetSlot) {
		if (displaced.method_7960()) return;
		for (int j = 0; j < 36; j++) {
			if (displaced.method_7960()) break;
			if (j == targetSlot) continue;
			class_1799 existing = player.method_31548().method_5438(j);
			if (!existing.method_7960() && existing.method_7946() && class_1799.method_31577(existing, displaced)) {
				int max = Math.min(existing.method_7914(), player.method_31548().method_5444());
				int room = max - existing.method_7947();
				if (room > 0) {
					int add = Math.min(room, displaced.method_7947());
					existing.method_7933(add);
					displaced.method_7934(add);
				}
			}
		}
		if (targetSlot != 36 && !displaced.method_7960()) {
			class_1799 off = player.method_6079();
			if (!off.method_7960() && off.method_7946() && class_1799.method_31577(off, displaced)) {
				int max = Math.min(off.method_7914(), player.method_31548().method_5444());
				int room = max - off.method_7947();
				if (room > 0) {
					int add = Math.min(room, displaced.method_7947());
					off.method_7933(add);
					displaced.method_7934(add);
				}
			}
		}
	}

	/**
	 * Calls method_7623 on the player's own inventory handler and, for server players, on the open
	 * screen handler too.
	 */
	private static void syncPlayerScreens(class_1657 player) {
		player.field_7498.method_7623();
		if (player instanceof class_3222 sp && sp.field_7512 != null) {
			sp.field_7512.method_7623();
		}
	}

	/**
	 * True when the stack's custom data has the WeaponTu_JuggGear key.
	 */
	public static boolean isJuggGear(class_1799 stack) {
		if (stack.method_7960()) return false;
		class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		return customData.method_57450("WeaponTu_JuggGear");
	}

	/**
	 * Copies the custom data, sets the gear flag and the event id, and writes the copy back.
	 */
	public static void setJuggGear(class_1799 stack, int eventId) {
		class_9279 currentData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		class_2487 nbt = currentData.method_57463().method_10553();
		nbt.method_10556("WeaponTu_JuggGear", true);
		nbt.method_10569("WeaponTu_JuggEventId", eventId);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
	}

	/**
	 * Returns -1 for an empty or untagged stack, which tickServer treats as older than any current
	 * id of 0 or more.
	 */
	public static int getJuggGearEventId(class_1799 stack) {
		if (stack.method_7960()) return -1;
		class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		if (customData.method_57450("WeaponTu_JuggEventId")) {
			return customData.method_57463().method_10550("WeaponTu_JuggEventId");
		}
		return -1;
	}

	public static boolean isJuggReward(class_1799 stack) {
		if (stack.method_7960()) return false;
		class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		return customData.method_57450("WeaponTu_JuggReward");
	}

	/**
	 * Same copy-and-write pattern as setJuggGear, with only the reward flag.
	 */
	public static void setJuggReward(class_1799 stack) {
		class_9279 currentData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		class_2487 nbt = currentData.method_57463().method_10553();
		nbt.method_10556("WeaponTu_JuggReward", true);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
	}

	/**
	 * State captured when chrono activates, plus the path tickServer fills in. Only path changes
	 * afterward, and the same list object is handed to the RewindState built from it.
	 */
	public static class ChronoSnapshot {
		private final double x;
		private final double y;
		private final double z;
		private final float yaw;
		private final float pitch;
		private final float health;
		private final int foodLevel;
		private final float saturation;
		public final long expireTick;
		private final List<class_1293> effects;
		/**
		 * Compared with the player's world registry id string in startRewind.
		 */
		public final String dimension;
		public final List<class_243> path;

		public ChronoSnapshot(double x, double y, double z, float yaw, float pitch, float health, int foodLevel, float saturation, long expireTick, List<class_1293> effects, String dimension) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.yaw = yaw;
			this.pitch = pitch;
			this.health = health;
			this.foodLevel = foodLevel;
			this.saturation = saturation;
			this.expireTick = expireTick;
			this.effects = effects;
			this.dimension = dimension;
			this.path = new ArrayList<>();
		}

		public double x() {
			return x;
		}

		public double y() {
			return y;
		}

		public double z() {
			return z;
		}

		public float yaw() {
			return yaw;
		}

		public float pitch() {
			return pitch;
		}

		public float health() {
			return health;
		}

		public int foodLevel() {
			return foodLevel;
		}

		public float saturation() {
			return saturation;
		}

		public List<class_1293> effects() {
			return effects;
		}
	}

	/**
	 * Playback cursor over a snapshot's path, moved from the newest point toward targetIndex.
	 */
	public static class RewindState {
		public List<class_243> path;
		public int index;
		public ChronoSnapshot snap;
		public int targetIndex = 0;

		/**
		 * Starts at the last point. targetIndex becomes the first point more than 0.5 blocks
		 * (squared distance above 0.25) from the snapshot's position, or stays 0 if none is that
		 * far. For example, points at distances 0, 0.1 and 0.8 give a targetIndex of 2. An empty
		 * path would start at -1, which startRewind prevents.
		 */
		public RewindState(List<class_243> path, ChronoSnapshot snap) {
			this.path = path;
			this.index = path.size() - 1;
			this.snap = snap;
			for (int i = 0; i < path.size(); i++) {
				if (path.get(i).method_1028(snap.x(), snap.y(), snap.z()) > 0.25) {
					targetIndex = i;
					break;
				}
			}
		}
	}

	/**
	 * Picks the first matching weapon in a fixed order (magma cannon, freezing chakram, lich
	 * staff, dragonbreath, void staff), in either hand with the main hand preferred. It computes
	 * charges, the maximum, extra state and cooldown, and writes the charge count into the stack's
	 * WeaponCharges data when it changed. Defaults are 4 of 4 charges with no cooldown, and
	 * nothing is sent when no listed weapon is held.
	 */
	public static void syncWeaponAmmo(class_3222 player, MinecraftServer server) {
		class_1799 held = null;
		String weaponId = null;
		int charges = 4;
		int maxCharges = 4;
		int extraState = 0;
		int cooldownTicks = 0;
		int maxCooldownTicks = 0;

		UUID uid = player.method_5667();
		long now = server.method_3780();

		class_1799 main = player.method_6047();
		class_1799 off = player.method_6079();

		if (main.method_31574(ModItems.MAGMA_CANNON) || off.method_31574(ModItems.MAGMA_CANNON)) {
			held = main.method_31574(ModItems.MAGMA_CANNON) ? main : off;
			weaponId = "magma_cannon";
			charges = MagmaCannonHandler.getCharges(uid);
			extraState = MagmaCannonHandler.isSuperMode(uid) ? 1 : 0;
			cooldownTicks = MagmaCannonHandler.getReloadRemaining(uid);
			maxCooldownTicks = MagmaCannonHandler.getMaxReloadTicks();
		} else if (main.method_31574(ModItems.FREEZING_CHAKRAM) || off.method_31574(ModItems.FREEZING_CHAKRAM)) {
			held = main.method_31574(ModItems.FREEZING_CHAKRAM) ? main : off;
			weaponId = "freezing_chakram";
			charges = FreezingChakramHandler.getCharges(uid);
			cooldownTicks = FreezingChakramHandler.getRechargeTimer(uid);
			maxCooldownTicks = 300;
		} else if (main.method_31574(ModItems.LICH_STAFF) || off.method_31574(ModItems.LICH_STAFF)) {
			held = main.method_31574(ModItems.LICH_STAFF) ? main : off;
			weaponId = "lich_staff";
			// During the cooldown the staff shows 0 charges; otherwise a stored count of 0 or less
			// is reset to 4.
			if (isOnCooldown(player, WeaponKind.LICH_STAFF, now)) {
				charges = 0;
				cooldownTicks = (int) getRemainingCooldown(uid, WeaponKind.LICH_STAFF, now);
				maxCooldownTicks = WeaponCooldownManager.getCooldownTicks(WeaponKind.LICH_STAFF);
			} else {
				charges = LichStaffHandler.getCharges(uid);
				if (charges <= 0) {
					charges = 4;
					LichStaffHandler.setCharges(uid, 4);
				}
			}
		} else if (main.method_31574(ModItems.DRAGONBREATH) || off.method_31574(ModItems.DRAGONBREATH)) {
			held = main.method_31574(ModItems.DRAGONBREATH) ? main : off;
			weaponId = "dragonbreath";
			charges = DragonflameHandler.getCharges(uid);
			// With no recharge pending, any count under 4 is reset to full.
			if (!DRAGON_CRYSTAL_NEXT_RECHARGE.containsKey(uid) && charges < 4) {
				charges = 4;
				DRAGON_CRYSTAL_CHARGES.put(uid, 4);
			}
			if (DRAGON_CRYSTAL_NEXT_RECHARGE.containsKey(uid)) {
				cooldownTicks = (int) Math.max(0L, DRAGON_CRYSTAL_NEXT_RECHARGE.get(uid) - now);
				maxCooldownTicks = 400;
			}
		} else if (main.method_31574(ModItems.VOID_STAFF) || off.method_31574(ModItems.VOID_STAFF)) {
			held = main.method_31574(ModItems.VOID_STAFF) ? main : off;
			weaponId = "void_staff";
			boolean isPortal = VoidStaffHandler.isPortalMode(player);
			extraState = isPortal ? 1 : 0;

			// Portal mode shows placed portals out of 2. With both placed, the cooldown shown is
			// VoidStaffHandler.getPortalRemainingTicks out of 800. Bullet mode shows 5 or 0
			// depending only on the bullet cooldown.
			if (isPortal) {
				maxCharges = 2;
				int placed = VoidStaffHandler.getPlacedPortals(uid);
				charges = placed;

				if (isOnCooldown(player, WeaponKind.VOID_STAFF_PORTAL, now)) {
					cooldownTicks = (int) getRemainingCooldown(uid, WeaponKind.VOID_STAFF_PORTAL, now);
					maxCooldownTicks = WeaponCooldownManager.getCooldownTicks(WeaponKind.VOID_STAFF_PORTAL);
				} else if (placed >= 2) {
					cooldownTicks = VoidStaffHandler.getPortalRemainingTicks(uid, now);
					maxCooldownTicks = 800;
				} else {
					cooldownTicks = 0;
					maxCooldownTicks = WeaponCooldownManager.getCooldownTicks(WeaponKind.VOID_STAFF_PORTAL);
				}
			} else {
				maxCharges = 5;
				if (isOnCooldown(player, WeaponKind.VOID_STAFF_BULLET, now)) {
					charges = 0;
					cooldownTicks = (int) getRemainingCooldown(uid, WeaponKind.VOID_STAFF_BULLET, now);
					maxCooldownTicks = WeaponCooldownManager.getCooldownTicks(WeaponKind.VOID_STAFF_BULLET);
				} else {
					charges = 5;
					cooldownTicks = 0;
					maxCooldownTicks = WeaponCooldownManager.getCooldownTicks(WeaponKind.VOID_STAFF_BULLET);
				}
			}
		}

		if (weaponId != null && held != null) {
			try {
				class_9279 customData = held.method_57825(class_9334.field_49628, class_9279.field_49302);
				int currentInNbt = -1;
				if (customData.method_57463().method_10545("WeaponCharges")) {
					currentInNbt = customData.method_57463().method_10550("WeaponCharges");
				}

				// The component is rewritten only when the count changed. An absent tag reads as
				// -1, which differs from any count computed here.
				if (currentInNbt != charges) {
					class_2487 nbt = customData.method_57463().method_10553();
					nbt.method_10569("WeaponCharges", charges);
					held.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));

					player.field_7498.method_7623();

					if ("lich_staff".equals(weaponId)) {
						LichStaffHandler.updateAllStavesInInventory(player, charges);
					} else if ("dragonbreath".equals(weaponId)) {
						DragonflameHandler.updateAllDragonflameInInventory(player, charges);
					}
				}
			} catch (Exception ignored) {
			}

			// The payload goes out only on ticks divisible by 4.
			if (now % 4 == 0) {
				WeaponAmmoSyncPayload payload = new WeaponAmmoSyncPayload(weaponId, charges, maxCharges, extraState, cooldownTicks, maxCooldownTicks);
				ServerPlayNetworking.send(player, payload);
			}
		}
	}

	/**
	 * Center, world and remaining ticks of a domain; tickServer counts ticksLeft down to 0.
	 */
	public static class DomainState {
		public final double cx, cy, cz;
		public int ticksLeft;
		public final class_1937 world;

		public DomainState(double cx, double cy, double cz, int ticksLeft, class_1937 world) {
			this.cx = cx;
			this.cy = cy;
			this.cz = cz;
			this.ticksLeft = ticksLeft;
			this.world = world;
		}
	}
}

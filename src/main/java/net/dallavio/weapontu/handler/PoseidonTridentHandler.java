/*
 * Runs a custom thrown-trident and dash weapon on the server. A right-click either dashes the
 * player along their look direction, or takes one trident from the hand and starts a simulated
 * flight that is tracked in THROWN and shown by a display entity. tick must be called every server
 * tick: it moves each flight with drag and gravity, detects block and entity hits, applies impact
 * damage through onImpact, and gives the item back through returnTrident. THROWN is the state
 * shared by the click handlers and tick, and an entry lasts from the throw until the item is
 * returned, dropped or cached.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class PoseidonTridentHandler {

	/**
	 * Keyed by the thrower's UUID, so each player has at most one trident in flight, and both
	 * click paths refuse to act while an entry exists. The concurrent map, together with the key
	 * snapshot in tick, lets entries be removed during iteration.
	 */
	public static final Map<UUID, ThrowState> THROWN = new ConcurrentHashMap<>();

	/**
	 * Mutable per-flight state; tick rewrites pos, velocity, ticks and delayTicks in place.
	 */
	public static class ThrowState {
		public class_243 pos;
        public class_243 velocity;
        public int ticks;
        /**
         * The item that is handed back on return; the display entity shows a separate copy.
         */
        public class_1799 storedItem;
        public class_8113.class_8122 display;
        /**
         * Hotbar index at throw time, or -1 when the trident was thrown from the offhand.
         */
        public int originalSlot;
        public boolean isOffhand;
        /**
         * -1 while flying; set to 10 on a block hit and counted down to 0, when the trident is
         * returned.
         */
        public int delayTicks = -1;
        
		ThrowState(class_243 pos, class_243 vel, class_1799 storedItem, class_8113.class_8122 display, int originalSlot, boolean isOffhand) {
			this.pos = pos;
			this.velocity = vel;
			this.ticks = 0;
			this.storedItem = storedItem;
			this.display = display;
			this.originalSlot = originalSlot;
			this.isOffhand = isOffhand;
        }
	}

	/**
	 * Flight ends on the first tick where ticks exceeds this value, which is tick 61.
	 */
	private static final int MAX_FLY_TICKS = 60; 
	/**
	 * Blocks per tick of the starting velocity, multiplied onto the look vector.
	 */
	private static final double TRIDENT_SPEED = 2.8;
	/**
	 * Base impact damage; direct and near-centre hits add the sharpness bonus, and outer splash
	 * hits use this value alone.
	 */
	private static final float SPLASH_DAMAGE = 4.0f;
	/**
	 * Half the edge of the cube searched for splash victims, so the box is 5 blocks across.
	 */
	private static final double SPLASH_RADIUS = 2.5;

	private PoseidonTridentHandler() {
	}

	/**
	 * Looks up the enchantment in the world's registry and reads its level from the stack's
	 * enchantment component. Returns 0 for a null or empty stack, a stack without the component,
	 * or when the registry lookup finds nothing.
	 */
	public static int getSharpnessLevel(class_3218 world, class_1799 stack) {
		if (stack == null || stack.method_7960()) return 0;
		class_9304 enchants = stack.method_57824(class_9334.field_49633);
		if (enchants == null) return 0;
		Optional<class_6880.class_6883<class_1887>> opt = world.method_30349()
				.method_30530(class_7924.field_41265)
				.method_40264(class_1893.field_9118);
		return opt.map(enchants::method_57536).orElse(0);
	}

	public static float calculateSharpnessBonus(int level) {
		if (level <= 0) return 0f;
		// level / 2 is integer division before it is widened to float, so levels 1 to 4 give 0, 1,
		// 1 and 2.
		if (level <= 4) return level / 2;
		// Above level 4 each extra level adds one: level 5 gives 3.0 and level 7 gives 5.0.
		return 2.0f + (level - 4);
	}

	// ====================== TƯƠNG TÁC CLICK ======================

	public static void onRightClick(class_3222 player, long now) {
		// When method_5715 is true the player dashes; otherwise the trident is thrown.
		if (player.method_5715()) {
			riptideDash(player, now);
		} else {
			throwTrident(player, now);
		}
	}

	public static void throwTrident(class_3222 player, long now) {
		UUID uid = player.method_5667();
		// Ignore the click while this player's previous throw is still tracked.
		if (THROWN.containsKey(uid)) return;

        class_1799 mainHand = player.method_6047();
        class_1799 offHand = player.method_6079();
        
        boolean isOffhand = false;
        class_1799 stack = class_1799.field_8037;
        
        // The main hand wins when both hands hold the trident.
        if (mainHand.method_31574(ModItems.POSEIDON_TRIDENT)) {
            stack = mainHand;
            isOffhand = false;
        } else if (offHand.method_31574(ModItems.POSEIDON_TRIDENT)) {
            stack = offHand;
            isOffhand = true;
        }
        
        if (stack.method_7960()) return;

        int originalSlot = isOffhand ? -1 : player.method_31548().field_7545;
        // Keep a copy as the item in flight, then take one off the held stack so the hand no
        // longer holds it.
        class_1799 stored = stack.method_7972();
        stack.method_7934(1);
        
        // Sync both container views so the client sees the removed item right away.
        player.field_7512.method_7623();
        player.field_7498.method_7623();

		class_243 look = player.method_5828(1.0f);
		class_243 startPos = player.method_33571();
		class_243 vel = look.method_1021(TRIDENT_SPEED);

        class_3218 world = player.method_51469();
        
        // The visible trident is a display entity holding its own copy of the item; tick moves it,
        // and every path that ends the flight removes it.
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(stored.method_7972());
        display.method_33574(startPos);
        display.method_5780("poseidon_trident_display");
        world.method_8649(display);

		// The flight starts at the eye position with velocity equal to the look vector times 2.8;
		// tick takes over from here.
		THROWN.put(uid, new ThrowState(startPos, vel, stored, display, originalSlot, isOffhand));
		world.method_8396(null, player.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
	}

	public static void riptideDash(class_1657 player, long now) {
		UUID uid = player.method_5667();

		// Skip while the item cooldown from method_7357 is active and, when a positive time is
		// given, while the mod's own cooldown for this weapon is running.
		if (player.method_7357().method_7904(ModItems.POSEIDON_TRIDENT)) 
			return;
		if (now > 0) {
			if (WeaponTuState.isOnCooldown(uid, WeaponKind.POSEIDON_TRIDENT, now)) return;
		}

		// No dash while a thrown trident is in flight.
		if (THROWN.containsKey(uid)) {
			return;
		}

		class_1799 mainHand = player.method_6047();
		class_1799 offHand = player.method_6079();
		
		if (!mainHand.method_31574(ModItems.POSEIDON_TRIDENT) && !offHand.method_31574(ModItems.POSEIDON_TRIDENT)) {
			return;
		}

		float yaw = player.method_36454();
		float pitch = player.method_36455();

		double yawRad = Math.toRadians(yaw);
		double pitchRad = Math.toRadians(pitch);

		// Unit vector from yaw and pitch in degrees: yaw 0 and pitch 0 give (0, 0, 1), and pitch
		// 90 gives (0, -1, 0).
		double dirX = -Math.sin(yawRad) * Math.cos(pitchRad);
		double dirY = -Math.sin(pitchRad);
		double dirZ = Math.cos(yawRad) * Math.cos(pitchRad);

		double len = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
		double power = 3.0;

		// Scale to 3.0 * 1.2 = 3.6, so a level dash at yaw 0 adds 3.6 to the Z velocity.
		dirX = (dirX / len) * power * 1.2;
		dirY = (dirY / len) * power * 1.2;
		dirZ = (dirZ / len) * power * 1.2;
		player.method_5762(dirX, dirY, dirZ);

		// The main hand is preferred again; this stack is passed to method_40126 together with 20
		// and 8.0f.
		class_1799 weapon = mainHand.method_31574(ModItems.POSEIDON_TRIDENT) ? mainHand : offHand;
		player.method_40126(20, 8.0f, weapon);

		// Effects, sound, particles and the cooldown run only when method_8608 is false, and only
		// then is the world cast to class_3218.
		if (!player.method_37908().method_8608()) {
			player.method_6092(new class_1293(class_1294.field_5907, 30, 4, false, false, true));
			player.method_6092(new class_1293(class_1294.field_5900, 40, 1, false, false, true));

			class_3218 world = (class_3218) player.method_37908();
			world.method_8396(null, player.method_24515(),
					class_3417.field_14717.comp_349(),
					class_3419.field_15248, 2.0f, 1.0f);

			world.method_14199(class_2398.field_11238, player.method_23317(), player.method_23318() + 1, player.method_23321(), 30, 0.4, 0.5,
					0.4, 0.05);

			// For a class_3222, the velocity change is flagged and a packet built from sp is sent
			// over its connection, so the client applies the dash.
			if (player instanceof class_3222 sp) {
				WeaponTuState.setCooldown(sp, WeaponKind.POSEIDON_TRIDENT, now);
				sp.field_6037 = true;
				sp.field_13987.method_14364(new class_2743(sp));
			} else {
				// Other players get the cooldown by UUID instead.
				WeaponTuState.setCooldown(uid, WeaponKind.POSEIDON_TRIDENT, now);
			}
		}
	}

	// ====================== TICK VẬT LÝ ======================

	public static void tick(MinecraftServer server) {
		if (THROWN.isEmpty()) return;
		// Iterate over a snapshot of the keys so entries can be removed inside the loop; the null
		// check covers an entry removed between the snapshot and the get.
		for (UUID uid : List.copyOf(THROWN.keySet())) {
			ThrowState t = THROWN.get(uid);
			if (t == null) continue;
			class_3222 owner = server.method_3760().method_14602(uid);
			// An offline or dead owner ends the flight at once. The item goes to the soulbound
			// cache if WeaponTuState marks it soulbound, otherwise to a dead owner through
			// method_7329, and otherwise to an item entity at the last tracked position in the
			// display entity's world, or the one returned by server.method_30002() without a display.
			if (owner == null || !owner.method_5805()) {
                if (t.display != null) t.display.method_31472();
                if (t.storedItem != null && !t.storedItem.method_7960()) {
                    if (WeaponTuState.isSoulbound(t.storedItem)) {
                        WeaponTuState.SOULBOUND_CACHE.computeIfAbsent(uid, k -> new ArrayList<>()).add(t.storedItem.method_7972());
                    } else if (owner != null) {
                        owner.method_7329(t.storedItem.method_7972(), true, false);
                    } else {
                        class_3218 w = t.display != null ? (class_3218) t.display.method_37908() : server.method_30002();
                        class_1542 drop = new class_1542(w, t.pos.field_1352, t.pos.field_1351, t.pos.field_1350, t.storedItem.method_7972());
                        w.method_8649(drop);
                    }
                }
				THROWN.remove(uid);
				continue;
			}

			class_3218 world = t.display != null ? (class_3218) t.display.method_37908() : owner.method_51469();

            // Trident stuck in a block: wait out the delay, then return it
            if (t.delayTicks > 0) {
                t.delayTicks--;
                if (t.display != null) {
                    // Re-pinned on every waiting tick so the display stays at the impact point.
                    t.display.method_33574(t.pos);
                }
                if (t.delayTicks == 0) {
                    if (t.display != null) t.display.method_31472();
                    returnTrident(owner, t.storedItem, t.originalSlot, t.isOffhand);
                    THROWN.remove(uid);
                }
                continue;
            }

			t.ticks++;
			// Drag first, then gravity: starting from (0, 0, 2.8), one tick gives (0, -0.04,
			// 2.772).
			t.velocity = t.velocity.method_1021(0.99).method_1023(0.0, 0.04, 0.0);
			class_243 newPos = t.pos.method_1019(t.velocity);
            
            // Kiểm tra va chạm block
            boolean hitBlock = false;
            class_3965 blockHit = world.method_17742(new class_3959(t.pos, newPos, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, owner));
            if (blockHit.method_17783() == class_239.class_240.field_1332) {
                hitBlock = true;
                newPos = blockHit.method_17784();
            }
            // The block that contains the new end point also counts as a hit
            // when neither method_26215 nor method_51176 is true.
            class_2680 blockState = world.method_8320(class_2338.method_49638(newPos));
            if (!blockState.method_26215() && !blockState.method_51176()) {
                hitBlock = true;
            }

            // Kiểm tra va chạm target
            class_1309 directTarget = null;
            if (!hitBlock) {
                // A box spanning the step, grown by 0.5 on every side. The owner, dead entities, those for
                // which method_5722(owner) is true and those whose grown bounding box the step misses
                // are excluded, and the first match becomes the target.
                final class_243 to = newPos;
                class_238 hitBox = new class_238(t.pos, to).method_1014(0.5);
                List<class_1309> entities = world.method_8390(class_1309.class, hitBox,
                        e -> e != owner && e.method_5805() && !e.method_5722(owner)
                                && e.method_5829().method_1014(0.5).method_992(t.pos, to).isPresent());
                if (!entities.isEmpty()) {
                    directTarget = entities.get(0);
                }
            }

            // The order of outcomes matters: a block hit beats an entity hit in the same tick, and
            // either one beats timing out.
            boolean maxFly = t.ticks > MAX_FLY_TICKS;

			// A block hit splashes once, then freezes the trident in place and starts the 10-tick
			// delay instead of returning it at once.
			if (hitBlock) {
				onImpact(world, owner, newPos, t.storedItem, null);
                t.pos = newPos;
                t.velocity = class_243.field_1353;
                t.delayTicks = 10;
                if (t.display != null) t.display.method_33574(newPos);
				continue;
			}

			if (directTarget != null) {
                if (t.display != null) t.display.method_31472();
				onImpact(world, owner, newPos, t.storedItem, directTarget);
				returnTrident(owner, t.storedItem, t.originalSlot, t.isOffhand);
				THROWN.remove(uid);
				continue;
			}
            
            // Timing out in mid-air still splashes at the final position before the trident
            // returns.
            if (maxFly) {
                if (t.display != null) t.display.method_31472();
                onImpact(world, owner, newPos, t.storedItem, null);
                returnTrident(owner, t.storedItem, t.originalSlot, t.isOffhand);
                THROWN.remove(uid);
                continue;
            }

			t.pos = newPos;
            if (t.display != null) {
                t.display.method_33574(newPos);
                // Yaw and pitch follow the velocity: velocity along +Z gives atan2(1, 0) = 90,
                // minus 90, so yaw 0; a falling velocity gives positive pitch.
                float yaw = (float) Math.toDegrees(Math.atan2(t.velocity.field_1350, t.velocity.field_1352)) - 90f;
                float horizontalDistance = (float) Math.sqrt(t.velocity.field_1352 * t.velocity.field_1352 + t.velocity.field_1350 * t.velocity.field_1350);
                float pitch = (float) -Math.toDegrees(Math.atan2(t.velocity.field_1351, horizontalDistance));
                t.display.method_36456(yaw);
                t.display.method_36457(pitch);
            }
			world.method_14199(class_2398.field_11232, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.05, 0.05, 0.05, 0.01);
			world.method_14199(class_2398.field_11247, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.05, 0.05, 0.05, 0.01);
		}
	}

	// ====================== XỬ LÝ VA CHẠM ======================

	private static void onImpact(class_3218 world, class_3222 owner, class_243 pos, class_1799 storedItem, class_1309 directTarget) {
		world.method_8396(null, class_2338.method_49638(pos), class_3417.field_15213,
				class_3419.field_15248, 1.0f, 1.0f);
		world.method_14199(class_2398.field_11202, pos.field_1352, pos.field_1351, pos.field_1350, 20, 0.4, 0.2, 0.4, 0.1);

		// Worked example: sharpness 5 gives 4 + 3 = 7 basic damage plus 3 true damage, so a direct
		// hit deals 10 in all.
		int sharpnessLvl = getSharpnessLevel(world, storedItem);
		float bonus = calculateSharpnessBonus(sharpnessLvl);
        
		float basicDmg = SPLASH_DAMAGE + bonus;
        float trueDmg = 3.0f;

        // The direct target takes two hits from two damage sources. field_6008 is zeroed before
        // each hit so the second call is not absorbed by the first. The saved velocity is restored
        // so the hits cause no knockback, and field_6037 marks the velocity for syncing.
        if (directTarget != null && directTarget.method_5805() && directTarget != owner && !directTarget.method_5722(owner)) {
            class_243 oldVel = directTarget.method_18798();
            directTarget.field_6008 = 0;
            WeaponTuState.damageWithNotify(directTarget, world.method_48963().method_48802(owner), basicDmg, owner);
            directTarget.field_6008 = 0;
            WeaponTuState.damageWithNotify(directTarget, world.method_48963().method_48815(owner, owner), trueDmg, owner);
            directTarget.method_18799(oldVel);
            directTarget.field_6037 = true;
        }

		class_238 splashBox = new class_238(pos.field_1352 - SPLASH_RADIUS, pos.field_1351 - SPLASH_RADIUS, pos.field_1350 - SPLASH_RADIUS,
				pos.field_1352 + SPLASH_RADIUS, pos.field_1351 + SPLASH_RADIUS, pos.field_1350 + SPLASH_RADIUS);

		// The splash covers every living entity in the cube except the owner, those for which
		// method_5722(owner) is true, and the direct target, which was already hit.
		for (class_1309 e : world.method_8390(class_1309.class, splashBox, class_1309::method_5805)) {
			if (e == owner || e.method_5722(owner) || e == directTarget) continue;

			class_243 oldVel = e.method_18798();
			// With no direct target, anything within 0.8 of the impact point takes the full double
			// hit. Everything else takes SPLASH_DAMAGE only, with no sharpness bonus and no
			// field_6008 reset.
			if (directTarget == null && e.method_19538().method_1022(pos) < 0.8) {
                e.field_6008 = 0;
                WeaponTuState.damageWithNotify(e, world.method_48963().method_48802(owner), basicDmg, owner);
                e.field_6008 = 0;
                WeaponTuState.damageWithNotify(e, world.method_48963().method_48815(owner, owner), trueDmg, owner);
			} else {
                WeaponTuState.damageWithNotify(e, world.method_48963().method_48802(owner), SPLASH_DAMAGE, owner); 
            }
			// Velocity is restored here too, so the splash causes no knockback.
			e.method_18799(oldVel);
			e.field_6037 = true;
		}
	}

	private static void returnTrident(class_3222 owner, class_1799 stack, int originalSlot, boolean isOffhand) {
		// Does nothing for an empty stack or a missing or dead owner, so in those cases nothing is
		// given back.
		if (stack.method_7960() || owner == null || !owner.method_5805()) return;

        // If the target hand or slot is occupied, the trident still takes it. The previous item is
        // copied first, then inserted elsewhere, or dropped when method_7394 fails.
        if (isOffhand) {
            class_1799 current = owner.method_6079();
            if (current.method_7960()) {
                owner.method_6122(class_1268.field_5810, stack);
            } else {
                class_1799 occupant = current.method_7972();
                owner.method_6122(class_1268.field_5810, stack);
                if (!owner.method_31548().method_7394(occupant)) {
                    owner.method_7328(occupant, false);
                }
            }
        } else {
            // Slots 0 to 35 are accepted; anything else, including -1, falls back to the currently
            // selected slot.
            int slot = (originalSlot >= 0 && originalSlot < 36) ? originalSlot : owner.method_31548().field_7545;
            class_1799 current = owner.method_31548().method_5438(slot);
            if (current.method_7960()) {
                owner.method_31548().method_5447(slot, stack);
            } else {
                class_1799 occupant = current.method_7972();
                owner.method_31548().method_5447(slot, stack);
                if (!owner.method_31548().method_7394(occupant)) {
                    owner.method_7328(occupant, false);
                }
            }
        }

        // Sync both container views so the client sees the returned item.
        owner.field_7512.method_7623();
        owner.field_7498.method_7623();
        
        owner.method_51469().method_8396(null, owner.method_24515(), class_3417.field_14698,
                class_3419.field_15248, 1.0f, 1.0f);
	}
}

/*
 * Defines a crossbow item whose server branch, when the stack passes method_7781, fires its own
 * volley instead of handing the use to the superclass. The volley is gated on the
 * DRAGON_BREATH_CROSSBOW cooldown in WeaponTuState. It sets that cooldown and the player's
 * method_7357 cooldown, copies the first loaded projectile, and plays sounds and particles. It
 * then spawns class_1667 arrows, each registered with DragonBreathCrossbowHandler. Every other
 * case, including the client side, falls through to the superclass. Crafting records the item's
 * registry id in WeaponTuSavedData, and the tooltip is built from numbered translation keys.
 */
package net.dallavio.weapontu;

import java.util.List;
import java.util.Optional;

import net.dallavio.weapontu.handler.DragonBreathCrossbowHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9278;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class DragonBreathCrossbowItem extends class_1764 {

	public DragonBreathCrossbowItem(class_1792.class_1793 settings) {
		super(settings);
	}

	/**
	 * Returns a fixed 10 regardless of stack or holder.
	 */
	public int method_7837() {
		return 10;
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		if (!world.field_9236 && user instanceof class_3222 player) {
			if (method_7781(stack)) {
				class_3218 sw = player.method_51469();
				long now = sw.method_8503().method_3780();
				if (WeaponTuState.isOnCooldown(player, WeaponKind.DRAGON_BREATH_CROSSBOW, now)) {
					long remaining = WeaponTuState.getRemainingCooldown(player, WeaponKind.DRAGON_BREATH_CROSSBOW, now);
					// Remaining ticks become whole seconds plus one. For example, 25 ticks gives
					// 25 / 20 + 1 = 2, and anything from 0 to 19 ticks shows 1.
					player.method_7353(class_2561.method_43469("message.weapontu.dragon_breath_crossbow.cooldown", new Object[] { (remaining / 20) + 1 }), true);
					player.method_17356(class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0F, 0.5F);
					// This refusal returns before the charged component is reset, so the crossbow
					// stays loaded and no cooldown is restarted.
					return class_1271.method_22431(stack);
				}

				// Both cooldowns are stamped before any arrow exists, so the gate above blocks a
				// second volley even if spawning below is interrupted.
				WeaponTuState.setCooldown(player.method_5667(), WeaponKind.DRAGON_BREATH_CROSSBOW, now);
				player.method_7357().method_7906(this, WeaponKind.DRAGON_BREATH_CROSSBOW.defaultCooldown);

				// 1. Lấy mũi tên thực tế đang nạp
				class_9278 charged = stack.method_57824(class_9334.field_49649);
				// Falls back to a fresh class_1802.field_8107 stack when the charged component is
				// missing or empty. Only element 0 is used as the template, even if more
				// projectiles are stored.
				class_1799 ammoStack = new class_1799(class_1802.field_8107);
				if (charged != null && !charged.method_57437().isEmpty()) {
					ammoStack = charged.method_57437().get(0).method_7972();
				}

				// 2. Hiệu ứng and Âm thanh khi bắn
				sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15187, class_3419.field_15248, 1.0F, 1.0F);
				sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14671, class_3419.field_15248, 1.2F, 1.2F);
				sw.method_14199(class_2398.field_11216, player.method_23317(), player.method_23320() - 0.1, player.method_23321(), 25, 0.3, 0.3, 0.3, 0.05);

				// The level stays 0 when the stack has no enchantment component or when
				// class_1893.field_9108 does not resolve in the player's registry.
				int multishotLevel = 0;
				class_9304 enchants = stack.method_57824(class_9334.field_49633);
				if (enchants != null) {
					Optional<class_6880.class_6883<class_1887>> multishotEntry = player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9108);
					if (multishotEntry.isPresent()) {
						multishotLevel = enchants.method_57536(multishotEntry.get());
					}
				}

				int shots = 1;
				if (multishotLevel > 0) {
					// Each level adds two arrows: level 1 gives 3 shots and level 3 gives 7.
					shots = 1 + (multishotLevel * 2);
				}

				for (int i = 0; i < shots; i++) {
					// Fans the shots symmetrically in 10-degree steps around the aim. With 3
					// shots, i = 0, 1, 2 gives -10, 0, +10; with 5 shots the offsets run from -20
					// to +20.
					float angle = (shots == 1) ? 0.0F : (i - (shots - 1) / 2.0F) * 10.0F;
					class_1667 arrow = new class_1667(sw, player, ammoStack.method_7972(), stack);
					// The fan offset is added only to the method_36454 argument; the method_36455
					// argument is the same for every arrow.
					arrow.method_24919(player, player.method_36455(), player.method_36454() + angle, 0.0F, 3.15F, 1.0F);
					// method_7438 gets 0.0 here, unlike the bows in this package which add to
					// method_7448. The dragon_breath_arrow tag marks these arrows.
					arrow.method_7438(0.0);
					arrow.method_7439(false);
					arrow.method_5780("dragon_breath_arrow");
					// Every arrow after the first gets field_7594 for field_7572, so only the
					// first arrow of a volley keeps the constructor's setting.
					if (i > 0) {
						arrow.field_7572 = class_1665.class_1666.field_7594;
					}
					sw.method_8649(arrow);

					// Đăng ký mũi tên với handler
					DragonBreathCrossbowHandler.registerArrow(arrow);
				}

				// Damages the stack once per spawned arrow, so a 7-arrow volley costs 7. Resetting
				// the charged component to class_9278.field_49298 is what makes the next use go to
				// the superclass instead of firing again.
				stack.method_7970(shots, player, class_1309.method_56079(hand));
				stack.method_57379(class_9334.field_49649, class_9278.field_49298);
				return class_1271.method_22428(stack);
			}
			return super.method_7836(world, user, hand);
		}
		return super.method_7836(world, user, hand);
	}

	@Override
	public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
		super.method_54465(stack, world, player);
		// Recording happens only on the server and only when a server instance exists. Each craft
		// passes the same registry id string.
		if (!world.field_9236 && world.method_8503() != null) {
			WeaponTuSavedData.getServerState(world.method_8503()).addCraftedWeapon(class_7923.field_41178.method_10221(this).toString());
		}
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		// Adds translations of .desc1, .desc2 and so on until one has no translation, detected
		// when its string equals the key itself. If even .desc1 is missing, the bare .desc key is
		// used as a single line, and if that is missing too nothing is added.
		String baseKey = this.method_7876() + ".desc";
		int index = 1;
		while (true) {
			String subKey = baseKey + index;
			class_2561 trans = class_2561.method_43471(subKey);
			if (trans.getString().equals(subKey)) {
				if (index == 1) {
					class_2561 singleTrans = class_2561.method_43471(baseKey);
					if (!singleTrans.getString().equals(baseKey)) {
						tooltip.add(singleTrans);
					}
				}
				break;
			}
			tooltip.add(trans);
			index++;
		}
		super.method_7851(stack, context, tooltip, type);
	}
}

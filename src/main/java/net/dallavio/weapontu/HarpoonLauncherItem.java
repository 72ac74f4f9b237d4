/*
 * Crossbow item whose server branch refuses a use when the stack passes method_7781 and either the
 * HARPOON_LAUNCHER cooldown is active or HarpoonLauncherHandler.HOOKS already has an entry for the
 * player's UUID. A refusal plays a sound, shows the remaining time and returns method_22431. Every
 * other use goes to the superclass. Tooltips come from numbered translation keys.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.HarpoonLauncherHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class HarpoonLauncherItem extends class_1764 {

	public HarpoonLauncherItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);

		if (world.field_9236) {
			// On the client, a stack passing method_7781 returns method_22428 without calling
			// super, leaving the decision to the server.
			if (method_7781(stack)) {
				return class_1271.method_22428(stack);
			}
			return super.method_7836(world, user, hand);
		}

		if (user instanceof class_3222 player) {
			long now = player.method_51469().method_8503().method_3780();

			// Kiểm tra cooldown và trạng thái đang bắn trước khi gọi super
			if (method_7781(stack) && (WeaponTuState.isOnCooldown(player, WeaponKind.HARPOON_LAUNCHER, now) || HarpoonLauncherHandler.HOOKS.containsKey(player.method_5667()))) {
				// PHÁT ÂM THANH BỊ TỪ CHỐI
				world.method_8396(null, player.method_24515(),
						class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0F, 0.5F);

				// Ticks are converted to seconds with one decimal; 50 ticks shows 2.5. The same
				// message is used whether the block came from the cooldown or from an existing
				// hook.
				long remTicks = WeaponTuState.getRemainingCooldown(player, WeaponKind.HARPOON_LAUNCHER, now);
				double remSec = remTicks / 20.0;
				player.method_7353(class_2561.method_43469("message.weapontu.harpoon_launcher.cooldown", String.format("%.1f", remSec)), true);
				return class_1271.method_22431(stack);
			}
		}

		// Users that are not server players and uses that are not blocked both reach the
		// superclass.
		return super.method_7836(world, user, hand);
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		// Builds the tooltip from .desc1, .desc2 and so on until a key has no translation, falling
		// back to the bare .desc key when .desc1 is untranslated.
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

/*
 * Held-use weapon built on WeaponTuBasicItem with kind GUARDIAN_CANNON. When use starts on the
 * server, the path depends on GuardianCannonHandler.isSwimming. While swimming, the handler's
 * useUnderwater runs behind the GUARDIAN_CANNON_PUSH cooldown and the method returns without
 * starting a hold. Otherwise the GUARDIAN_CANNON cooldown is checked and a hold begins. Each held
 * tick asks the handler to fire with the elapsed tick count, and release stops the charge and may
 * start the cooldown.
 */
package net.dallavio.weapontu;

import net.dallavio.weapontu.handler.GuardianCannonHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class GuardianCannonItem extends WeaponTuBasicItem {

	public GuardianCannonItem(class_1792.class_1793 settings) {
		super(WeaponKind.GUARDIAN_CANNON, settings);
	}

	@Override
	public int method_7881(class_1799 itemStack, class_1309 livingEntity) {
		// usedTicks is measured against this total as 72000 - remainingUseTicks; after 30 ticks of
		// holding, remaining is 71970 and usedTicks is 30.
		return 72000; // Cho phép giữ chuột phải vô thời hạn
	}

	@Override
	public class_1839 method_7853(class_1799 itemStack) {
		return class_1839.field_8953; // Hoạt ảnh giơ súng (Bow animation)
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 itemStack = user.method_5998(hand);

		if (!world.method_8608() && user instanceof class_3222 player) {
			long now = world.method_8503().method_3780();

			// 1. LOGIC DƯỚI NƯỚC (BẮN SÓNG ĐẨY)
			if (GuardianCannonHandler.isSwimming(player)) {
				if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.GUARDIAN_CANNON_PUSH, now)) {
					long remaining = WeaponTuState.getRemainingCooldown(player.method_5667(), WeaponKind.GUARDIAN_CANNON_PUSH, now);
					// Remaining ticks are shown as seconds with one decimal; 30 ticks prints 1.5.
					player.method_7353(class_2561.method_43469("message.weapontu.guardian_cannon.push_cooldown", String.format("%.1f", remaining / 20.0f)), true);
					return class_1271.method_22431(itemStack);
				}

				GuardianCannonHandler.useUnderwater(player, now);
				return class_1271.method_22428(itemStack);
			}

			// 2. LOGIC TRÊN CẠN (BẮM CHUỘT PHẢI ĐỂ BẮN LIÊN TỤC - CÓ COOLDOWN)
			if (WeaponTuState.isOnCooldown(player, WeaponKind.GUARDIAN_CANNON, now)) {
				long remaining = WeaponTuState.getRemainingCooldown(player.method_5667(), WeaponKind.GUARDIAN_CANNON, now);
				player.method_7353(class_2561.method_43469("message.weapontu.guardian_cannon.cooldown_laser", String.format("%.1f", remaining / 20.0f)), true);
				return class_1271.method_22431(itemStack);
			}
		}

		// The client always reaches this line, and so does the server once the land cooldown has
		// passed; the hold starts in the given hand.
		user.method_6019(hand);
		return class_1271.method_22428(itemStack);
	}

	@Override
	public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
		if (world.method_8608()) return;

		int usedTicks = this.method_7881(stack, user) - remainingUseTicks;

		// Giới hạn thời gian bắn tối đa là 140 ticks (7 giây). Giữ quá 7s sẽ tự nhả chuột để tạo "khe hở"
		if (usedTicks <= 140) {
			GuardianCannonHandler.fireLaserTick(user, (class_3218) world, usedTicks);
		} else {
			// Nếu giữ quá lâu, kích hoạt nhả chuột để tạo hiệu ứng khe hở sau 7s
			user.method_6075();
		}
	}

	@Override
	public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
		if (world.method_8608()) return;

		// Dừng sạc laser
		GuardianCannonHandler.stopLaserCharge(user);

		// The cooldown starts only on release after at least 40 ticks. A 30-tick burst sets none,
		// while a hold cut off after 140 sets both the WeaponTuState timestamp and the method_7357
		// cooldown of GUARDIAN_CANNON.defaultCooldown.
		int usedTicks = this.method_7881(stack, user) - remainingUseTicks;

		// Nếu bắn từ 2 giây (40 ticks) trở lên thì kích hoạt cooldown (Chỉ khi NHẢ chuột)
		if (usedTicks >= 40) {
			WeaponTuState.setCooldown(user.method_5667(), WeaponKind.GUARDIAN_CANNON, world.method_8503().method_3780());
			// Đồng bộ thanh cooldown trên hotbar
			if (user instanceof class_1657 player) {
				player.method_7357().method_7906(this, WeaponKind.GUARDIAN_CANNON.defaultCooldown);
			}
		}
	}
}

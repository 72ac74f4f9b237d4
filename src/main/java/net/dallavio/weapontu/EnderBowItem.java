/*
 * Bow item that, on the server, records the tick each use starts and, on release, modifies the
 * arrows the superclass has just created. In teleport mode, as reported by EnderBowHandler,
 * release is refused while the ENDER_BOW cooldown runs. Arrows released in that mode get an
 * ender_bow_teleport tag, and the cooldown starts only when at least one new arrow was found.
 * Every processed arrow gets +2.0 through method_7438 and a method_5875(false) call. Inventory
 * ticks add class_1893.field_9103 at level 3 once per stack, and tooltips come from numbered
 * translation keys.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.EnderBowHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class EnderBowItem extends class_1753 {

	private static final double ARROW_SPEED = 3.0;

	public EnderBowItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		if (!world.method_8608() && user instanceof class_3222 player) {
			// Ghi lại thời điểm chuẩn bị bắn
			WeaponTuState.LAST_RIGHT_CLICK.put(player.method_5667(), (long) world.method_8503().method_3780());
		}
		return super.method_7836(world, user, hand);
	}

	@Override
	public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
		if (!world.method_8608() && user instanceof class_3222 player) {
			boolean isTeleport = EnderBowHandler.isTeleportMode(player);
			long now = world.method_8503().method_3780();

			// Kiểm tra cooldown ngay khi vừa dứt chiêu (nếu là mode Teleport)
			if (isTeleport && WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.ENDER_BOW, now)) {
				player.method_7353(class_2561.method_43471("message.weapontu.enderbowitem.8"), true);
				return; // Không gọi super để tránh logic bắn mũi tên thường
			}

			// Gọi super để tạo mũi tên
			super.method_7840(stack, world, user, remainingUseTicks);

			boolean arrowSpawned = false;
			class_238 box = player.method_5829().method_1014(3.0);
			// The box grows the player's bounds by 3 in each direction. Only the player's arrows
			// spawned this tick are fetched; the processed check is done in the loop.
			List<class_1665> arrows = world.method_8390(class_1665.class, box, e -> e.method_24921() == player && e.field_6012 == 0);
			for (class_1665 arrow : arrows) {
				// The tag keeps arrows from earlier shots that are still inside the box from being
				// buffed again or counted as a new spawn.
				if (!arrow.method_5752().contains("ender_bow_processed")) {
					arrow.method_5780("ender_bow_processed");
					if (isTeleport) {
						arrow.method_5780("ender_bow_teleport");
					}
					// Tăng sát thương cho mũi tên
					arrow.method_7438(arrow.method_7448() + 2.0);
					arrow.method_5875(false);
					arrowSpawned = true;
				}
			}

			// Nếu bắn thành công ở mode Teleport -> Kích hoạt cooldown
			if (isTeleport && arrowSpawned) {
				WeaponTuState.setCooldown(player.method_5667(), WeaponKind.ENDER_BOW, now);
			}

		} else {
			// The client side only defers to the superclass.
			super.method_7840(stack, world, user, remainingUseTicks);
		}
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		String baseKey = this.method_7876() + ".desc";
		// Same numbered-key scheme as the other crossbow tooltips: .desc1, .desc2 and so on,
		// falling back to the bare .desc key when .desc1 is untranslated.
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

	@Override
	public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
		if (!world.method_8608()) {
			class_7225.class_7874 registries = world.method_30349();
			class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
			// Same once-per-stack marker as EagleBowItem: the level is raised to 3 only if it is
			// lower, and other enchantments are kept.
			if (!customData.method_57450("weapontu_enchant_applied")) {
				class_7225.class_7226<class_1887> enchantRegistry = registries.method_46762(class_7924.field_41265);
				class_6880.class_6883<class_1887> power = enchantRegistry.method_46747(class_1893.field_9103);
				class_9304 current = stack.method_57824(class_9334.field_49633);
				if (current == null || current.method_57536(power) < 3) {
					class_9304.class_9305 builder = new class_9304.class_9305(current != null ? current : class_9304.field_49385);
					builder.method_57547(power, 3);
					stack.method_57379(class_9334.field_49633, builder.method_57549());
				}
				class_2487 nbt = customData.method_57461();
				nbt.method_10556("weapontu_enchant_applied", true);
				stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
			}
		}
		// Unlike EagleBowItem, the superclass tick always runs here, on both sides.
		super.method_7888(stack, world, entity, slot, selected);
	}
}

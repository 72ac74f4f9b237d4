/*
 * Bow item with a per-stack jump mode flag stored as a boolean under MODE_TAG in the stack's
 * custom data component, where a missing key counts as on. onLeftClick flips that flag for
 * whichever hand holds the bow, and isJumpModeOn reads it. Each server inventory tick gives the
 * stack class_1893.field_9103 at level 3 once, then passes the held stack to
 * EagleBowHandler.applyJumpBoost. Release tags nearby arrows owned by the player with extra damage
 * and an in-air marker, and while in use the player's downward speed is capped.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.dallavio.weapontu.handler.EagleBowHandler;
import net.minecraft.class_124;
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
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class EagleBowItem extends class_1753 {

	public EagleBowItem(class_1792.class_1793 settings) {
		super(settings);
	}

	/**
	 * Key inside the custom data compound; onLeftClick and isJumpModeOn must read the same key and
	 * the same default for the toggle to be consistent.
	 */
	public static final String MODE_TAG = "eagle_jump_mode";

	public static void onLeftClick(class_3222 player) {
		class_1799 mainHand = player.method_6047();
		class_1799 offHand = player.method_6079();

		class_1799 bowStack = null;

		// Kiểm tra tay chính trước, sau đó tới tay phụ
		if (mainHand.method_31574(ModItems.EAGLE_BOW)) {
			bowStack = mainHand;
		} else if (offHand.method_31574(ModItems.EAGLE_BOW)) {
			bowStack = offHand;
		}

		if (bowStack != null) {
			// A bow that has never been toggled counts as on, so its first toggle turns jump mode
			// off.
			boolean currentMode = true;
			if (bowStack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57450(MODE_TAG)) {
				currentMode = bowStack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461().method_10577(MODE_TAG);
			}

			boolean newMode = !currentMode;
			// The flag is written into the compound and the component is set again on the stack,
			// replacing the previous custom data value.
			class_2487 nbt = bowStack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
			nbt.method_10556(MODE_TAG, newMode);
			bowStack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));

			// Thông báo trạng thái Jump Boost
			player.method_7353(class_2561.method_43471(newMode ? "message.weapontu.eaglebow.jump_mode_on" : "message.weapontu.eaglebow.jump_mode_off"), true);
			player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.5f, 1.0f);
		}
	}

	public static boolean isJumpModeOn(class_1799 stack) {
		// Stacks that are not the eagle bow always report off; eagle bows without the key report
		// on, matching onLeftClick's default.
		if (!stack.method_31574(ModItems.EAGLE_BOW)) return false;
		if (stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57450(MODE_TAG)) {
			return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461().method_10577(MODE_TAG);
		}
		return true;
	}

	@Override
	public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
		if (!world.method_8608()) {
			class_7225.class_7874 registries = world.method_30349();
			class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
			// The weapontu_enchant_applied marker makes this step run once per stack, so later
			// ticks never raise the enchantment again. The level is raised only when below 3, with
			// a missing component counting as below. Existing enchantments are kept by seeding the
			// builder with current, or with the empty class_9304.field_49385.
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
			if (entity instanceof class_1657 player) {
				// This is an identity comparison: only the exact stack in the main or off hand
				// triggers the boost, not an equal copy in another slot.
				if (player.method_6047() == stack || player.method_6079() == stack) {
					EagleBowHandler.applyJumpBoost(player, stack);
				}
			}
		}
	}

	@Override
	public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
		// super runs first, so any arrow it creates is already in the world when the box is
		// scanned.
		super.method_7840(stack, world, user, remainingUseTicks);
		if (!world.method_8608() && user instanceof class_3222 player) {
			// inAir holds if any of these is true: method_24828 is false, field_6017 is positive,
			// or vertical speed is at least 0.04 in either direction.
			boolean inAir = !player.method_24828() || player.field_6017 > 0.0f || Math.abs(player.method_18798().field_1351) >= 0.04;

			class_238 box = player.method_5829().method_1014(4.0);
			// The box grows the player's bounds by 4 in each direction. The eagle_bow_processed
			// tag excludes arrows from earlier releases, so each arrow gets the +0.75 only once.
			List<class_1665> arrows = world.method_8390(class_1665.class, box, e -> e.method_24921() == player && e.field_6012 == 0 && !e.method_5752().contains("eagle_bow_processed"));
			for (class_1665 arrow : arrows) {
				arrow.method_5780("eagle_bow_processed");
				arrow.method_7438(arrow.method_7448() + 0.75);

				if (inAir) {
					arrow.method_5780("eagle_in_air_shot");
				}
			}
		}
	}

	@Override
	public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
		if (user instanceof class_1657 player) {
			if (!player.method_24828()) {
				class_243 velocity = player.method_18798();
				// Falling faster than 0.05 per tick is clamped to exactly -0.05 with horizontal
				// speed kept. For example, -0.4 becomes -0.05, while -0.03 or upward motion is
				// left untouched.
				if (velocity.field_1351 < -0.05) {
					player.method_18800(velocity.field_1352, -0.05, velocity.field_1350);
					player.field_6037 = true;
				}
			}
		}
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		// A single .desc translation is split on newline characters, and each piece is added as
		// its own literal line with class_124.field_1080. Nothing is added when the key has no
		// translation.
		String baseKey = this.method_7876() + ".desc";
		class_2561 singleTrans = class_2561.method_43471(baseKey);

		if (!singleTrans.getString().equals(baseKey)) {
			String[] lines = singleTrans.getString().split("\n");
			for (String line : lines) {
				tooltip.add(class_2561.method_43470(line).method_27692(class_124.field_1080));
			}
		}
		super.method_7851(stack, context, tooltip, type);
	}
}

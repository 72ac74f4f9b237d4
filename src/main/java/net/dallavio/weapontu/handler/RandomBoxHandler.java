/*
 * Opens a one-time reward box for a player: the first use records a reserved key in
 * WeaponCraftState for the player's UUID, then gives one random item from ModItems.LEGENDARY_POOL.
 * Later uses only send a refusal message and keep the box stack intact.
 */
package net.dallavio.weapontu.handler;

import java.util.Random;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponCraftState;
import net.dallavio.weapontu.WeaponTuMod;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Logic của "Random Box".
 *
 * Mỗi player chỉ được mở 1 lần. Khi mở: nhận ngẫu nhiên 1 vũ khí
 * trong LEGENDARY_POOL.
 */
public final class RandomBoxHandler {
    private RandomBoxHandler() {}

    /**
     * Key dùng để đánh dấu đã mở Random Box trong WeaponCraftState.
     */
    private static final String RANDOM_BOX_KEY = "__random_box_used__";

    /**
     * Shared by all players; each draw is uniform over the pool.
     */
    private static final Random RNG = new Random();

    /** Mở Random Box. Ghi nhận trạng thái để không cho phép mở lần 2.
     *  @param stack ItemStack Random Box đang cầm -- sẽ bị trừ 1. */
    public static void use(class_3222 player, class_1799 stack) {
        class_3218 world = player.method_51469();
        WeaponCraftState state = WeaponCraftState.get(world);
        String uid = player.method_5845();

        // The reserved key shares the per-player crafted-item record, so the one-open limit
        // outlives a server restart as far as that state is saved.
        if (state.hasCrafted(uid, RANDOM_BOX_KEY)) {
            player.method_7353(class_2561.method_43471("message.weapontu.randomboxhandler.111"), false);
            return;
        }

        // Marked before the reward is built, so the box counts as opened even if a later step
        // fails.
        state.markCrafted(uid, RANDOM_BOX_KEY);

        // Random gacha huyền thoại.
        class_1792 chosen = ModItems.LEGENDARY_POOL.get(RNG.nextInt(ModItems.LEGENDARY_POOL.size()));
        class_1799 reward = new class_1799(chosen);

        // Enchant / khởi tạo cho reward (Midas Sword cần initialize riêng).
        SmeltersPickaxeHandler.applyEfficiency(reward, player.method_56673());
        MagmaClubHandler.applyFireAspect(reward, player.method_56673());
        if (chosen == ModItems.MIDAS_SWORD) {
            MidasSwordHandler.initialize(reward, player.method_56673());
        }

        // Trừ 1 Random Box.
        stack.method_7934(1);

        // Cho reward vào inventory, đầy thì drop.
        if (!player.method_31548().method_7394(reward)) {
            player.method_7328(reward, false);
        }

        // VFX + SFX.
        if (world instanceof class_3218 sw) {
            sw.method_14199(class_2398.field_11220,
                    player.method_23317(), player.method_23318() + 1.5, player.method_23321(),
                    80, 0.5, 1.0, 0.5, 0.2);
            sw.method_14199(class_2398.field_11248,
                    player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                    40, 0.3, 0.5, 0.3, 0.1);
        }
        world.method_8396(null, player.method_24515(),
                class_3417.field_15195,
                class_3419.field_15248, 1.0f, 0.8f);
        world.method_8396(null, player.method_24515(),
                class_3417.field_14982,
                class_3419.field_15245, 1.0f, 0.6f);

        // Thông báo reward (translatable key).
        player.method_7353(class_2561.method_43469("message.weapontu.random_box.open", chosen.method_7848()), false);

        // Ghi log phần thưởng.
        WeaponTuMod.LOGGER.info("[WeaponTu] RandomBox: {} nhan {}",
                player.method_5477().getString(), class_7923.field_41178.method_10221(chosen));
    }
}

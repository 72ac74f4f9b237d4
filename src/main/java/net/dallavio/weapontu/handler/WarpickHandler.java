/*
 * Gives the warpick an area break: when a holder breaks a block while off cooldown, the 26 blocks
 * around it are broken too. Players go through the block-break event registered in register and a
 * countdown map lowered every server tick; mobs go through tryTriggerMobExplosionBreak with an
 * absolute server-tick deadline. register must be called once at startup, or the player path never
 * runs. applySharpness marks a stack's custom data so its enchantment bump is applied only once.
 */
package net.dallavio.weapontu.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class WarpickHandler {
    /**
     * Ticks left per player; entries stay in the map at 0 rather than being removed.
     */
    private static final Map<UUID, Integer> cooldowns = new HashMap<>();
    /**
     * Server tick at which each mob may trigger again.
     */
    private static final Map<UUID, Long> mobCooldowns = new HashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                UUID uuid = player.method_5667();
                if (cooldowns.containsKey(uuid)) {
                    int cd = cooldowns.get(uuid);
                    if (cd > 0) {
                        cd--;
                        // The ready message fires once, on the tick the countdown moves from 1 to
                        // 0.
                        if (cd == 0) {
                            player.method_7353(class_2561.method_43471("message.weapontu.warpick.ready"), true);
                        }
                        cooldowns.put(uuid, cd);
                    }
                }
            }
        });

        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, entity) -> {
            // Acts only on the server side and when method_7325 is false.
            if (!world.method_8608() && !player.method_7325()) {
                if (player.method_6047().method_31574(ModItems.WARPICK)) {
                    UUID uuid = player.method_5667();
                    int cd = cooldowns.getOrDefault(uuid, 0);
                    if (cd <= 0) {
                        // Runs before the broken block itself is removed, and starts a 100-tick
                        // cooldown on both the map and the item.
                        triggerExplosionBreak((class_3218) world, (class_3222) player, pos);
                        cooldowns.put(uuid, 100); // 5 seconds = 100 ticks
                        player.method_7357().method_7906(ModItems.WARPICK, 100);
                    }
                }
                // Both branches return true, so the original block break is never cancelled.
                return true;
            }
            return true;
        });
    }

    private static void triggerExplosionBreak(class_3218 world, class_1309 player, class_2338 center) {
        world.method_8396(null, center, class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0F, 1.0F);
        world.method_14199(class_2398.field_11236, center.method_10263() + 0.5, center.method_10264() + 0.5, center.method_10260() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    // The centre is skipped because the event's own break handles it.
                    if (x == 0 && y == 0 && z == 0) continue;
                    
                    class_2338 pos = center.method_10069(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    // Air and blocks with negative hardness, which marks unbreakable blocks, are
                    // left in place.
                    if (!state.method_26215() && state.method_26214(world, pos) >= 0.0F) {
                        // Each block breaks with drops and is attributed to the breaker.
                        world.method_8651(pos, true, player);
                    }
                }
            }
        }
    }

    /**
     * Without registries the stack is left unmarked, so a later call can still apply it. Once the
     * marker is written, the bump is never repeated, even if the enchantment is later lowered.
     */
    public static void applySharpness(class_1799 stack, class_7225.class_7874 registries) {
        if (registries == null) return;
        class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        if (!customData.method_57450("weapontu_enchant_applied")) {
            class_7225.class_7226<class_1887> enchantRegistry = registries.method_46762(class_7924.field_41265);
            class_6880.class_6883<class_1887> sharpness = enchantRegistry.method_46747(class_1893.field_9118);

            class_9304 current = stack.method_57824(class_9334.field_49633);
            // Only raises the level: 5 becomes 10, while 12 stays 12; other enchantments are kept
            // through the builder.
            if (current == null || current.method_57536(sharpness) < 10) {
                class_9304.class_9305 builder = new class_9304.class_9305(current != null ? current : class_9304.field_49385);
                builder.method_57547(sharpness, 10);
                stack.method_57379(class_9334.field_49633, builder.method_57549());
            }
            
            // The marker is written back even when no level change was needed, so the check is
            // skipped next time.
            class_2487 nbt = customData.method_57461();
            nbt.method_10556("weapontu_enchant_applied", true);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        }
    }

    public static void tryTriggerMobExplosionBreak(class_1308 mob, class_2338 brokenPos) {
        if (!mob.method_6047().method_31574(ModItems.WARPICK)) return;
        if (!(mob.method_37908() instanceof class_3218 sw)) return;
        // Uses the server's tick counter, so the deadline holds across all worlds.
        long now = sw.method_8503().method_3780();
        UUID uuid = mob.method_5667();
        long readyAt = mobCooldowns.getOrDefault(uuid, 0L);
        if (now < readyAt) return;

        triggerExplosionBreak(sw, mob, brokenPos);
        // The mob can trigger again 100 ticks later.
        mobCooldowns.put(uuid, now + 100L);
    }
}

/*
 * Runs a two-click ability that moves every living entity within 10 blocks of the caster forward
 * along the caster's look direction. The first use stores a preview expiry in PREVIEW_STATE, and
 * tickPreview draws each target's path every tick. A second use made while the entry still exists
 * calls execute, clears the entry and starts the WeaponTuState cooldown. Without a second use,
 * tickPreview removes the entry once it is past and starts the cooldown itself. execute and
 * tickPreview run the same six-step path test, so the drawn path matches the move as long as the
 * targets stay put.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Erase Time – TWO-stage cast:
 * <ol>
 *   <li>{@link #use(class_3222, long)} – first call puts the player into the
 *       <b>preview</b> state for 100 ticks. On the server tick loop particles
 *       show where nearby entities would be moved in the look direction.</li>
 *   <li>A second {@code use} during the preview window executes the move:
 *       each entity within 10 blocks is moved up to 6 blocks along the look
 *       direction while the space is free; moved mobs lose their target.
 *       Entities that cannot be moved are pushed instead.</li>
 * </ol>
 */
public final class EraseTimeHandler {

    private EraseTimeHandler() {}

    /** Owner UUID -> server tick at which the preview expires (auto-cancel). */
    private static final Map<UUID, Long> PREVIEW_STATE = new ConcurrentHashMap<>();
    /**
     * Tick of the click that opened the preview; only that branch writes it, so the debounce is
     * measured from the opening click.
     */
    private static final Map<UUID, Long> LAST_CLICK = new ConcurrentHashMap<>();

    public static void use(class_3222 player, long now) {
        UUID uid = player.method_5667();
        
        // 1. Check full ability cooldown
        if (WeaponTuState.isOnCooldown(player, WeaponKind.ERASE_TIME, now)) return;

        // 1.1 Check double-click debounce
        long lastClick = LAST_CLICK.getOrDefault(uid, 0L);
        // With no stored click the default of 0 makes the gap large and the check passes. Example:
        // a preview opened at tick 1000 drops a second click at 1003 and executes one at 1005.
        if (now - lastClick < 5) return; // 0.25s debounce

        // Only the presence of the entry matters: an entry whose expiry has passed but which
        // tickPreview has not yet removed still executes.
        if (PREVIEW_STATE.containsKey(uid)) {
            execute(player);
            // Clearing the entry and starting the cooldown after execute ends the preview, so
            // tickPreview stops drawing and does not set the cooldown a second time.
            PREVIEW_STATE.remove(uid);
            WeaponTuState.setCooldown(uid, WeaponKind.ERASE_TIME, now);
        } else {
            // Start preview mode (5 seconds)
            PREVIEW_STATE.put(uid, now + 100L);
            
            // Initial activation FX
            if (player.method_37908() instanceof class_3218 sw) {
                // Activation burst of 30 particles around the player's body, spread 1.5
                // horizontally and 1 vertically.
                sw.method_14199(class_2398.field_29644, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 30, 1.5, 1.0, 1.5, 0.05);
            }
            
            player.method_7353(class_2561.method_43471("message.weapontu.erasetimehandler.44"), true);
            LAST_CLICK.put(uid, now);
        }
    }

    private static void execute(class_3222 player) {
        // Outside a server world nothing moves, but use still clears the preview and starts the
        // cooldown.
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        class_243 look = player.method_5828(1.0F);
        class_238 box = player.method_5829().method_1014(10.0);
        // Every living entity in the 10-block box except the caster, compared by UUID.
        List<class_1309> targets = sw.method_8390(class_1309.class, box, e -> !e.method_5667().equals(player.method_5667()));
        
        for (class_1309 e : targets) {
            boolean teleported = false;
            class_243 dest = e.method_19538();
            
            // Walk forward along the look direction while the space is free
            for (int dist = 1; dist <= 6; dist++) {
                // Each step is measured dist blocks along the look vector from the entity's
                // current position, not from the previous step.
                class_243 next = e.method_19538().method_1019(look.method_1021(dist));
                class_2338 bPos = class_2338.method_49638(next);
                // A step is accepted only if the block at that spot and the block above it both
                // pass method_26215, and the first failing step ends the walk. Example: steps 1 to
                // 3 pass and step 4 fails, so dest is the step-3 spot.
                if (sw.method_8320(bPos).method_26215() && sw.method_8320(bPos.method_10084()).method_26215()) {
                    dest = next;
                } else {
                    break;
                }
            }
            
            // method_1025 gives a squared distance, so the entity is moved only when dest is more
            // than about 0.32 blocks away; if step 1 already fails, dest is still the start and no
            // move happens.
            if (dest.method_1025(e.method_19538()) > 0.1) {
                e.method_5859(dest.field_1352, dest.field_1351, dest.field_1350);
                // Moved mobs get a null target, which drops whatever they were chasing.
                if (e instanceof class_1308 mob) mob.method_5980(null);
                teleported = true;
            }
            
            // 2. Entity could not be moved
            if (!teleported) {
                // Push it physically instead
                class_243 push = look.method_1021(3.0);
                // Entities that could not be moved have their velocity replaced by three times the
                // look vector, and field_6037 is set along with it.
                e.method_18799(push);
                e.field_6037 = true;
            }
        }
        // One sound plays at the caster after all targets are handled, whether or not any of them
        // moved.
        sw.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 0.5F, 1.8F);
        player.method_7353(class_2561.method_43471("message.weapontu.erasetimehandler.45"), true);
    }

    /**
     * Per-tick: expires old previews (starting the cooldown) and, while a
     * preview is active, emits particles along each nearby entity's path.
     */
    public static void tickPreview(MinecraftServer server) {
        // ConcurrentHashMap iterators tolerate the remove calls below without throwing.
        for (Map.Entry<UUID, Long> entry : PREVIEW_STATE.entrySet()) {
            UUID uid = entry.getKey();
            // Expiry is strict: an entry stamped 1100 still previews at tick 1100 and is removed,
            // with the cooldown set from that tick, at 1101.
            if (server.method_3780() > entry.getValue()) {
                PREVIEW_STATE.remove(uid);
                WeaponTuState.setCooldown(uid, WeaponKind.ERASE_TIME, server.method_3780());
                continue;
            }
            // An offline owner is skipped, but its entry stays until it expires.
            class_3222 player = server.method_3760().method_14602(uid);
            if (player == null) continue;
            if (!(player.method_37908() instanceof class_3218 sw)) continue;
            class_243 look = player.method_5828(1.0F);
            class_238 box = player.method_5829().method_1014(10.0);
            List<class_1309> targets = sw.method_8390(class_1309.class, box, e -> !e.method_5667().equals(uid));
            for (class_1309 e : targets) {
                class_243 dest = e.method_19538();
                for (int dist = 1; dist <= 6; dist++) {
                    class_243 next = e.method_19538().method_1019(look.method_1021(dist));
                    class_2338 bPos = class_2338.method_49638(next);
                    // Same free-space test as execute; one particle is drawn one block above each
                    // accepted step, stopping at the first blocked one.
                    if (sw.method_8320(bPos).method_26215() && sw.method_8320(bPos.method_10084()).method_26215()) {
                        dest = next;
                        sw.method_14199(class_2398.field_11207, next.field_1352, next.field_1351 + 1.0, next.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
                    } else {
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Server-side state and logic for a fan weapon with two features: a petal charge spent on flying
 * blades, and a wind push that grants fall immunity. Melee hits feed onMeleeDamage, which fills a
 * per-player charge up to 100 and activates the player when it is full; onLeftClick then spends 20
 * per shot through shootBlade, which spawns a display entity and records it in ACTIVE_BLADES.
 * tickBlades must run once per server tick to move, hit with and expire those blades, and it also
 * counts down WIND_PUSH_TICKS. tick must run per player per tick for charge decay, the item's
 * model data, HUD sync and landing detection. The wind runs as startPush, then tickPush every
 * tick, then stopPush, which sets the cooldown. All state lives in static maps and sets keyed by
 * UUID, and clear drops a player's entries.
 */
package net.dallavio.weapontu.handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.network.SakuraSyncPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.class_8150;
import net.minecraft.class_9280;
import net.minecraft.class_9323;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Trạng thái & logic cho SAKURA_TESSEN (Quạt Anh Đào).
 */
public final class SakuraHandler {

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private SakuraHandler() {}

    /**
     * Petal charge per player UUID, held between 0 and CHARGE_MAX by onMeleeDamage and the
     * spending paths; a missing key reads as 0.
     */
    private static final Map<UUID, Float> PETAL_CHARGE = new ConcurrentHashMap<>();
    /**
     * Server tick of the last melee hit or shot; tick compares it with the current tick to decay a
     * charge that is not activated.
     */
    private static final Map<UUID, Long> LAST_HIT = new ConcurrentHashMap<>();
    /**
     * Server tick of the last accepted shot, which onLeftClick uses to allow at most one blade
     * every 4 ticks.
     */
    private static final Map<UUID, Long> LAST_SHOOT_TICK = new ConcurrentHashMap<>();
    /**
     * Players whose charge reached CHARGE_MAX. Only they can shoot, and they are removed once the
     * charge is spent or is too low for a blade.
     */
    private static final Set<UUID> ACTIVATED = ConcurrentHashMap.newKeySet();
    // Remaining wind push ticks per player
    public static final Map<UUID, Integer> WIND_PUSH_TICKS = new ConcurrentHashMap<>();
    /**
     * Players in a wind push: startPush adds them, and stopPush or clear removes them; tickPush
     * does nothing for a player who is not in this set.
     */
    public static final Set<UUID> PUSHING_PLAYERS = ConcurrentHashMap.newKeySet();
    // Fall immunity from the wind: true = has left the ground, false = not yet airborne
    public static final Map<UUID, Boolean> FALL_IMMUNE = new ConcurrentHashMap<>();

    /**
     * Charge ceiling; reaching it activates the fan.
     */
    private static final float CHARGE_MAX = 100f;
    /**
     * Cost of one blade, so a full charge of 100 gives five shots.
     */
    private static final float CHARGE_PER_BLADE = 20f;

    public static boolean isPushing(UUID uid) { return PUSHING_PLAYERS.contains(uid); }

    /** Returns true while player is under wind fall immunity (no fall damage). */
    public static boolean isFallImmune(UUID uid) { return FALL_IMMUNE.containsKey(uid); }

    public static void removeFallImmunity(UUID uid) {
        FALL_IMMUNE.remove(uid);
    }

    public static boolean isActivated(UUID uid) {
        return ACTIVATED.contains(uid);
    }

    /**
     * Unknown players read as 0 charge.
     */
    public static float getCharge(UUID uid) {
        return PETAL_CHARGE.getOrDefault(uid, 0f);
    }

    /**
     * Called every server tick for the player. Handles charge decay and syncing.
     */
    public static void tick(class_3222 player) {
        UUID uid = player.method_5667();
        float charge = PETAL_CHARGE.getOrDefault(uid, 0f);
        long now = player.method_51469().method_8503().method_3780();
        // Defaulting LAST_HIT to now gives a player with no recorded hit a gap of 0, so nothing
        // decays until a hit is stored.
        long last = LAST_HIT.getOrDefault(uid, now);
        // Only a charge that is not activated decays. Example: a charge of 60 with the last hit at
        // tick 1000 is zeroed at tick 1201 (gap 201 > 200), but it survives at tick 1200, where
        // the gap is exactly 200.
        if (!ACTIVATED.contains(uid) && now - last > 200 && charge > 0) {
            // The local is zeroed too, so the held-item check below sees the reset value on this
            // same tick.
            charge = 0f;
            PETAL_CHARGE.put(uid, 0f);
            ServerPlayNetworking.send(player, new SakuraSyncPayload(uid, 0));
        }

        // Update CustomModelData for sakura_tessen based on activation state
        class_1799 mainStack = player.method_6047();
        // Everything from here to the HUD sync runs only for the main-hand stack.
        boolean holdingSakura = mainStack.method_31574(ModItems.SAKURA_TESSEN);
        if (holdingSakura) {
            // Model data 1 needs both membership in ACTIVATED and a positive charge; otherwise the
            // desired value is 0.
            boolean isActivated = ACTIVATED.contains(uid) && charge > 0;
            class_9280 cmd = mainStack.method_57824(class_9334.field_49637);
            // A stack with no custom model data component counts as 0, which matches the
            // deactivated state.
            int currentCmd = cmd != null ? cmd.comp_2382() : 0;
            int desiredCmd = isActivated ? 1 : 0;
            // The component is written only on a change, so the activation sound plays once per
            // transition and not every tick.
            if (currentCmd != desiredCmd) {
                if (desiredCmd == 1) {
                    mainStack.method_57379(class_9334.field_49637, new class_9280(1));
                    player.method_51469()
                            .method_8396(
                                    null,
                                    player.method_24515(),
                                    class_3417.field_42551,
                                    class_3419.field_15248,
                                    1.0f,
                                    1.8f);
                } else {
                    // The component is removed instead of being set to 0, which returns the stack
                    // to its default model.
                    mainStack.method_57381(class_9334.field_49637);
                }
            }

            // Sync client HUD
            ServerPlayNetworking.send(player, new SakuraSyncPayload(uid, Math.round(charge)));
        }

        // ── Fall immunity (always from FALL_IMMUNE map) ──────────────────────────
        Boolean wasAirborne = FALL_IMMUNE.get(uid);
        // Players with no FALL_IMMUNE entry skip the rest of the method; startPush creates the
        // entry.
        if (wasAirborne == null) return;

        // While the push lasts, the flag can only move from false to true; tickPush sets it as
        // well.
        if (PUSHING_PLAYERS.contains(uid)) {
            // Still being pushed: only mark that the player has left the ground
            if (!player.method_24828()) {
                FALL_IMMUNE.put(uid, true);
            }
        } else {
            // Wind ended: revoke fall immunity once the player lands
            if (wasAirborne && player.method_24828()) {
                // Landed — reset fall distance and play landing puff
                FALL_IMMUNE.remove(uid);
                // Removal happens on the first grounded tick after the push has ended and the
                // player has been airborne, so immunity covers the whole descent after the wind
                // stops.
                player.field_6017 = 0f;
                // The particles need the server world type; without it the landing still clears
                // immunity but shows nothing.
                if (player.method_37908() instanceof class_3218 sw) {
                    sw.method_14199(
                            class_2398.field_43379,
                            player.method_23317(),
                            player.method_23318() + 0.2,
                            player.method_23321(),
                            10,
                            0.4,
                            0.2,
                            0.4,
                            0.05);
                }
            } else if (!player.method_24828()) {
                // Still airborne — update flag so landing detection works properly next tick
                FALL_IMMUNE.put(uid, true);
                // A small puff appears on every airborne tick after the push, with 3 particles
                // against 10 at landing.
                if (player.method_37908() instanceof class_3218 sw) {
                    sw.method_14199(
                            class_2398.field_43379, player.method_23317(), player.method_23318() + 0.5, player.method_23321(), 3, 0.3, 0.3, 0.3, 0.01);
                }
            }
        }
    }

    /**
     * Drops the player's charge, activation, timing, push and fall-immunity entries, so the next
     * tick starts uncharged. Blades already in flight stay in ACTIVE_BLADES and keep running.
     */
    public static void clear(UUID uid) {
        ACTIVATED.remove(uid);
        PETAL_CHARGE.remove(uid);
        LAST_HIT.remove(uid);
        LAST_SHOOT_TICK.remove(uid);
        PUSHING_PLAYERS.remove(uid);
        FALL_IMMUNE.remove(uid);
    }

    /**
     * Called when caster melees a target. Increase petal charge.
     */
    public static void onMeleeDamage(class_3222 player, class_1309 target, float damageAmount) {
        UUID uid = player.method_5667();
        float current = PETAL_CHARGE.getOrDefault(uid, 0f);
        // A full charge ignores further hits, so LAST_HIT is not refreshed and no sync is sent.
        if (current >= CHARGE_MAX) return; // already full

        // Example: at 90, a 7-point hit gives 97; the next hit gives min(100, 104) = 100, which
        // activates the fan.
        float next = Math.min(CHARGE_MAX, current + damageAmount);
        PETAL_CHARGE.put(uid, next);
        // Each hit restarts the 200-tick decay window that tick checks.
        LAST_HIT.put(uid, (long) player.method_51469().method_8503().method_3780());

        // The ACTIVATED check limits the burst and sound to the first time the charge fills.
        if (next >= CHARGE_MAX && !ACTIVATED.contains(uid)) {
            ACTIVATED.add(uid);
            if (player.method_37908() instanceof class_3218 sw) {
                sw.method_14199(
                        class_2398.field_43379, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 30, 0.5, 0.5, 0.5, 0.1);
            }
            player.method_37908()
                    .method_8396(
                            null,
                            player.method_24515(),
                            class_3417.field_14709,
                            class_3419.field_15248,
                            1.0f,
                            1.5f);
        }

        // Sync charge to the client
        ServerPlayNetworking.send(player, new SakuraSyncPayload(uid, Math.round(next)));
    }

    // Wrapper using a default damage amount.
    public static void onHit(class_3222 player, class_1309 target) {
        // Starting empty at 7 per hit, 14 hits give 98, so it takes 15 hits to reach 100.
        onMeleeDamage(player, target, 7.0f); // Default to base damage 7.0 if not specified
    }

    /**
     * Hook for left click (attack) — player shoots sakura blades. Requeued onto
     * the server thread if called from elsewhere.
     */
    public static boolean onLeftClick(class_3222 player) {
        // A missing or dead player cannot shoot.
        if (player == null || !player.method_5805())
            return false;

        // ── Thread guard ────────────────────────────────────────────────────────
        if (!(player.method_37908() instanceof class_3218 sw))
            return false;
        // Off the server thread, the same call is queued to run there and true is returned at
        // once, before the item and charge checks have run.
        if (!sw.method_8503().method_18854()) {
            sw.method_8503().execute(() -> onLeftClick(player));
            return true; // hint that the event was consumed/requeued
        }

        class_1799 mainStack = player.method_6047();
        // A shot needs the fan in the main hand and an activated player; if either is missing,
        // false is returned and the charge is untouched.
        if (!mainStack.method_31574(ModItems.SAKURA_TESSEN))
            return false;
        UUID uid = player.method_5667();
        if (!ACTIVATED.contains(uid))
            return false;

        long now = player.method_51469().method_8503().method_3780();
        Long last = LAST_SHOOT_TICK.get(uid);
        // A click within 4 ticks of the last accepted shot is swallowed and returns true without
        // spending charge.
        if (last != null && now - last < 4)
            return true;
        LAST_SHOOT_TICK.put(uid, now);
        // A shot also counts as activity for decay, although tick decays only charges that are not
        // activated.
        LAST_HIT.put(uid, now); // reset decay timer on each shoot

        float charge = PETAL_CHARGE.getOrDefault(uid, 0f);
        // From 100, shots leave 80, 60, 40, 20 and 0, and the fifth shot deactivates.
        if (charge >= CHARGE_PER_BLADE) {
            float newCharge = Math.max(0f, charge - CHARGE_PER_BLADE);
            PETAL_CHARGE.put(uid, newCharge);

            shootBlade(player);

            if (newCharge <= 0f) {
                // Empty: deactivate fully
                ACTIVATED.remove(uid);
                PETAL_CHARGE.put(uid, 0f); // ensure absolute zero

                if (mainStack.method_31574(ModItems.SAKURA_TESSEN)) {
                    // The activated model is cleared from the stack now instead of waiting for the
                    // next tick.
                    mainStack.method_57381(class_9334.field_49637);
                }

                player.method_37908()
                        .method_8396(
                                null,
                                player.method_24515(),
                                class_3417.field_14883.comp_349(),
                                class_3419.field_15248,
                                0.8f,
                                1.5f);
                // The HUD is told 0 so it does not keep showing the last non-zero value.
                ServerPlayNetworking.send(player, new SakuraSyncPayload(uid, 0));
            } else {
                ServerPlayNetworking.send(player, new SakuraSyncPayload(uid, Math.round(newCharge)));
            }
            return true;
        }
        // not enough charge -> deactivate
        ACTIVATED.remove(uid);
        // Reached when the player is activated but holds less than 20. Example: consumeCharge took
        // 10 from 100, so four shots leave 10; the next click deactivates, drops the remaining 10
        // and returns false because no blade was fired.
        PETAL_CHARGE.put(uid, 0f);

        if (mainStack.method_31574(ModItems.SAKURA_TESSEN)) {
            mainStack.method_57381(class_9334.field_49637);
        }

        ServerPlayNetworking.send(player, new SakuraSyncPayload(uid, 0));
        return false;
    }

    /**
     * Called when a player attacks an interaction entity; return true if
     * handled as blade-hit.
     */
    public static boolean onInteractionAttacked(class_3222 player, class_8150 entityInteraction) {
        // Not handled here.
        return false;
    }

    /**
     * Spends the amount only if all of it is available. With 30 and an amount of 25, 5 is left and
     * true is returned; an amount of 35 returns false and changes nothing. It does not touch
     * LAST_HIT or ACTIVATED.
     */
    public static boolean consumeCharge(class_3222 player, float amount) {
        UUID uid = player.method_5667();
        float cur = PETAL_CHARGE.getOrDefault(uid, 0f);
        if (cur >= amount) {
            cur -= amount;
            PETAL_CHARGE.put(uid, cur);
            ServerPlayNetworking.send(player, new SakuraSyncPayload(uid, Math.round(cur)));
            return true;
        }
        return false;
    }

    /**
     * The int overload widens to float and delegates, so both overloads behave the same.
     */
    public static boolean consumeCharge(class_3222 player, int amount) {
        return consumeCharge(player, (float) amount);
    }

    // ===== Sakura Wind =====

    /**
     * Begin Sakura Wind push.
     * @param now  current server tick
     */
    public static void startPush(class_3222 player, long now) {
        if (player == null || !player.method_5805()) return;
        UUID uid = player.method_5667();
        // A player still on the SAKURA_WIND cooldown that stopPush sets gets nothing, not even a
        // PUSHING_PLAYERS entry.
        if (WeaponTuState.isOnCooldown(player, WeaponKind.SAKURA_WIND, now)) return;
        if (!(player.method_37908() instanceof class_3218 sw)) return;

        // Registration comes after every check, so a failed start leaves no push or immunity state
        // behind.
        PUSHING_PLAYERS.add(uid);
        // false means immunity is granted but the player is not yet airborne. tick and tickPush
        // change it to true once method_24828 is false, and tick removes it only on a landing
        // after that.
        FALL_IMMUNE.put(uid, false); // false = not yet airborne

        // Nhấc người kiểu "leo thang" mượt hơn
        if (player.method_24828()) {
            // This nudge applies only when the method_24828 check passes, so a start in mid-air
            // gets no extra lift.
            player.method_5784(class_1313.field_6308, new class_243(0.0, 0.15, 0.0));
        }

        // Status effect for the push duration
        player.method_6092(new class_1293(class_1294.field_5907, 90, 4, false, false));

        // Fan open sound
        sw.method_8396(null, player.method_24515(),
                class_3417.field_14606.comp_349(), class_3419.field_15248, 0.9f, 1.6f);
        // Big burst puff
        sw.method_14199(class_2398.field_43379,
                player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
                20, 0.4, 0.4, 0.4, 0.1);
    }

    /** Called every tick for players in PUSHING_PLAYERS. */
    public static void tickPush(class_3222 player, int usedTicks) {
        if (player == null || !player.method_5805()) return;
        UUID uid = player.method_5667();
        // Only players registered by startPush are driven; once stopPush has run, this returns at
        // once.
        if (!PUSHING_PLAYERS.contains(uid)) return;
        if (!(player.method_37908() instanceof class_3218 sw)) return;

        // Keep airborne flag live so fall lock always works.
        // If player reapplies a carried fall-distance value on the same tick, keep flattening it.
        if (!player.method_24828()) {
            FALL_IMMUNE.put(uid, true);
        }
        // Fall distance is zeroed on every push tick, not just on landing, so none builds up
        // during the push.
        player.field_6017 = 0f;

        // Knockback entities near player
        class_238 repArea = player.method_5829().method_1014(3.0);
        // Affects living entities and projectiles inside the player's box grown by 3 on each side,
        // excluding the player.
        List<class_1297> nearby = sw.method_8390(
                class_1297.class, repArea,
                e -> e != player && (e instanceof class_1309
                        || e instanceof class_1676));
        for (class_1297 e : nearby) {
            class_243 pushDir = e.method_19538().method_1020(player.method_19538()).method_1029();
            // Two entities at nearly the same position give a near-zero direction. Straight up is
            // used instead, and because its x and z are zero, only the 0.08 upward part applies.
            if (pushDir.method_1027() < 0.001) pushDir = new class_243(0, 1, 0);
            // Each affected entity gains 0.35 times the horizontal unit direction plus 0.08 upward
            // on every push tick, added to its current motion.
            e.method_5762(pushDir.field_1352 * 0.35, 0.08, pushDir.field_1350 * 0.35);
            e.field_6037 = true;
        }

        // Particle wisps trailing behind
        class_243 vel = player.method_18798();
        // Three bursts sit at t = 0, 1/3 and 2/3 of one tick's velocity behind the player, which
        // makes a short trail.
        for (int i = 0; i < 3; i++) {
            double t = i / 3.0;
            double px = player.method_23317() - vel.field_1352 * t;
            double py = player.method_23318() + 0.5 - vel.field_1351 * t;
            double pz = player.method_23321() - vel.field_1350 * t;
            sw.method_14199(class_2398.field_43379, px, py, pz, 4, 0.35, 0.35, 0.35, 0.02);
        }

        // Mid-push sound
        if (usedTicks % 8 == 0) {
            // usedTicks of 0, 8, 16 and so on give one sound every 8 ticks.
            sw.method_8396(null, player.method_24515(), class_3417.field_14572,
                    class_3419.field_15248, 0.4f, 1.5f);
        }

        // Pitch is positive when looking down
        float pitch = player.method_36455();
        // A downward pitch of 45 degrees or more makes the player rise; anything less pushes them
        // backward.
        if (pitch >= 45.0f) {
            // Looking steeply down: rise straight up
            double ySpeed = 0.285;
            // Horizontal motion is halved on each tick while vertical speed is fixed at 0.285, so
            // the player climbs steadily and sideways drift dies out.
            player.method_18800(player.method_18798().field_1352 * 0.5, ySpeed, player.method_18798().field_1350 * 0.5);
            player.field_6037 = true;
            
            // Particles below the player
            sw.method_14199(class_2398.field_43379, player.method_23317(), player.method_23318() + 0.5, player.method_23321(), 6, 0.35, 0.35, 0.35, 0.02);
            sw.method_14199(class_2398.field_11204, player.method_23317(), player.method_23318(), player.method_23321(), 2, 0.15, 0.05, 0.15, 0.01);
        } else {
            // Otherwise: push backwards, away from the look direction
            class_243 look = player.method_5720();
            // Length of the look vector's horizontal part, used to scale it to a unit direction.
            double hLen = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
            // Looking straight up gives a horizontal length near 0; using 1 instead avoids
            // dividing by zero and leaves a near-zero push.
            if (hLen < 0.0001) hLen = 1;
            double backX = -look.field_1352 / hLen;
            double backZ = -look.field_1350 / hLen;
            
            // Horizontal push speed per tick
            double hSpeed = 0.833;
            // Vertical speed shifts from lift to descent over 80 ticks
            double progress = Math.min(1.0, usedTicks / 80.0);
            // Lift falls off linearly: vy is 0.285 at tick 0 and 0.0425 at tick 40, crosses zero
            // near tick 47, and stays at -0.2 from tick 80 on.
            double vy = 0.285 - 0.485 * progress;
            
            // Velocity is set, not added, so the horizontal speed is always 0.833, directly
            // opposite the look.
            player.method_18800(backX * hSpeed, vy, backZ * hSpeed);
            player.field_6037 = true;
        }
    }

    /**
     * Called when use duration expires — set cooldown.
     */
    public static void stopPush(class_3222 player) {
        if (player == null) return;
        UUID uid = player.method_5667();
        // remove returns false for a player who is not pushing, so a repeat call sets no second
        // cooldown and plays no second sound. FALL_IMMUNE is left in place so tick can clear it
        // when the player lands.
        if (!PUSHING_PLAYERS.remove(uid)) return; // enforce single-call

        long now = player.method_51469().method_8503().method_3780();
        // This stored cooldown is what startPush checks through isOnCooldown.
        WeaponTuState.setCooldown(uid, WeaponKind.SAKURA_WIND, now);
        // Vanilla item cooldown throb
        player.method_7357().method_7906(ModItems.SAKURA_TESSEN,
                WeaponKind.SAKURA_WIND.defaultCooldown);
        // Pop sound at end
        player.method_51469().method_8396(null, player.method_24515(),
                class_3417.field_14966.comp_349(), class_3419.field_15248, 0.8f, 1.2f);
    }

    // Alias for startPush
    public static void windPush(class_3222 player, long now, UUID uid) {
        // Same rules and side effects as startPush.
        startPush(player, now);
    }

    /**
     * Builds and registers a blade the same way shootBlade does, but for any living shooter, whose
     * UUID becomes the blade's owner. tickBlades resolves that UUID through the player list lookup
     * each tick for damage credit, and through the blade's world to keep the shooter out of its hits.
     */
    public static void shootBladeFrom(class_1309 shooter) {
        if (shooter == null || !shooter.method_5805())
            return;
        if (!(shooter.method_37908() instanceof class_3218 sw))
            return;
        // Off the server thread, the call is queued to run there; there is no result to report.
        if (!sw.method_8503().method_18854()) {
            sw.method_8503().execute(() -> shootBladeFrom(shooter));
            return;
        }
        sw.method_8396(null, shooter.method_24515(), class_3417.field_14706, class_3419.field_15248, 0.8f, 1.8f);
        // The steps from here to the ACTIVE_BLADES entry match shootBlade one for one; the
        // comments there apply.
        class_8113.class_8122 display = new class_8113.class_8122(
                class_1299.field_42456, sw);
        display.method_5808(shooter.method_23317(), shooter.method_23320() - 0.25, shooter.method_23321(), shooter.method_36454(),
                shooter.method_36455());
        var bladeStack = new class_1799(ModItems.SAKURA_SLASH);
        var builder = class_9323.method_57827();
        builder.method_57839(bladeStack.method_57353());
        builder.method_57840(class_9334.field_49637,
                new class_9280(1026));
        bladeStack.method_57365(builder.method_57838());
        display.method_48897(bladeStack);
        class_2487 nbt = new class_2487();
        display.method_5647(nbt);
        nbt.method_10582("item_display", "fixed");
        nbt.method_10582("billboard", "fixed");
        class_2487 bright = new class_2487();
        bright.method_10569("block", 15);
        bright.method_10569("sky", 15);
        nbt.method_10566("brightness", bright);
        display.method_5651(nbt);
        Quaternionf leftHandRot = new Quaternionf().rotateY((float) Math.PI);
        var transform = new class_4590(new Vector3f(0, -0.25f, 0), leftHandRot, new Vector3f(1.7f, 1.0f, 1.0f), new Quaternionf());
        display.method_48849(transform);
        sw.method_8649(display);
        sw.method_8396(null, shooter.method_24515(), class_3417.field_26941, class_3419.field_15248, 1.5f,
                1.2f);
        ACTIVE_BLADES.put(display.method_5667(),
                new BladeData(shooter.method_5667(), sw.method_8503().method_3780()));
    }

    /**
     * Spawn an item display entity (sakura_slash CMD 1026) oriented along the caster's
     * look and move it forward over server ticks. We mimic a hitbox by checking
     * nearby living entities.
     */
    public static void shootBlade(class_3222 player) {
        if (player == null || !player.method_5805())
            return;
        if (!(player.method_37908() instanceof class_3218 sw))
            return;
        // Off the server thread, the same call is queued to run there and this invocation returns.
        if (!sw.method_8503().method_18854()) {
            sw.method_8503().execute(() -> shootBlade(player));
            return;
        }
        // Visual fan swipe — use a fan animation feel
        sw.method_8396(null, player.method_24515(), class_3417.field_14706,
                class_3419.field_15248, 0.8f, 1.8f);

        // Create display entity
        class_8113.class_8122 display = new class_8113.class_8122(
                class_1299.field_42456, sw);
        // The display is placed 0.25 below the method_23320 height and given the player's yaw and
        // pitch. tickBlades derives the flight direction from this stored rotation, so the blade
        // flies where the player was looking when it was fired.
        display.method_5808(player.method_23317(), player.method_23320() - 0.25, player.method_23321(), player.method_36454(),
                player.method_36455());

        var bladeStack = new class_1799(ModItems.SAKURA_SLASH);

        // Add CMD so our resource packs model renders
        var builder = class_9323.method_57827();
        // The builder first copies the stack's existing components, so setting model data 1026
        // adds to them instead of replacing them.
        builder.method_57839(bladeStack.method_57353());
        builder.method_57840(class_9334.field_49637,
                new class_9280(1026));
        bladeStack.method_57365(builder.method_57838());

        display.method_48897(bladeStack);

        var nbt = new class_2487();
        // The entity is written to NBT, three display keys are overwritten and the result is read
        // back, so every other saved field keeps its value.
        display.method_5647(nbt);

        // Display settings
        nbt.method_10582("item_display", "fixed");
        nbt.method_10582("billboard", "fixed");

        // Apply max vanilla brightness (15 sky, 15 block)
        class_2487 bright = new class_2487();
        bright.method_10569("block", 15);
        bright.method_10569("sky", 15);
        nbt.method_10566("brightness", bright);
        display.method_5651(nbt);

        // Rotate 180 degrees around the Y axis
        Quaternionf leftHandRot = new Quaternionf().rotateY((float) Math.PI);
        // A translation of 0.25 down, a 180-degree turn about Y, a scale of 1.7 on X and 1 on the
        // other axes, and an identity final rotation.
        var transform = new class_4590(
                new Vector3f(0, -0.25f, 0),
                leftHandRot,
                new Vector3f(1.7f, 1.0f, 1.0f), // Stretched along X
                new Quaternionf());
        display.method_48849(transform);

        // The display is added to the world before it is registered, so tickBlades can find it by
        // UUID from the next tick on.
        sw.method_8649(display);

        // Sweep sound
        sw.method_8396(null, player.method_24515(), class_3417.field_26941,
                class_3419.field_15248, 1.5f, 1.2f);

        // Register blade animation task
        ACTIVE_BLADES.put(display.method_5667(),
                new BladeData(player.method_5667(), sw.method_8503().method_3780()));
    }

    // State for an active blade
    public static class BladeData {
        /**
         * UUID of the shooter, resolved to a player on each tick in tickBlades.
         */
        public final UUID owner;
        /**
         * Server tick of the shot; tickBlades drops the blade 80 ticks after it no matter what.
         */
        public final long startTick;
        /**
         * Ticks of forward flight at 0.7 per tick, 14 blocks in all.
         */
        public int moveTicks = 20;
        /**
         * Ticks the blade stays still after its flight, so a blade normally lasts 20 + 30 = 50
         * ticks, under the 80-tick cap.
         */
        public int lingerTicks = 30;
        /**
         * Targets already hit, with the tick of each hit. Entries are never removed, so each
         * target is hit at most once per blade.
         */
        public final Map<UUID, Long> hitCooldowns = new HashMap<>();

        public BladeData(UUID owner, long startTick) {
            this.owner = owner;
            this.startTick = startTick;
        }
    }

    /**
     * Live blades keyed by display entity UUID; the shoot methods fill it and only tickBlades
     * removes from it.
     */
    private static final Map<UUID, BladeData> ACTIVE_BLADES = new ConcurrentHashMap<>();

    public static void tickBlades(MinecraftServer server) {
        long now = server.method_3780();
        
        // Tick wind push players
        var windIt = WIND_PUSH_TICKS.entrySet().iterator();
        // Each wind entry loses one tick per call. An entry with 1 left reaches 0 and is removed
        // without pushing on that tick.
        while (windIt.hasNext()) {
            var windEntry = windIt.next();
            UUID uid = windEntry.getKey();
            int ticks = windEntry.getValue() - 1;
            if (ticks <= 0) {
                windIt.remove();
                continue;
            }
            // setValue writes the decremented count back into the map through the entry.
            windEntry.setValue(ticks);
            
            // A player this lookup does not find keeps counting down but pushes nothing.
            class_3222 player = server.method_3760().method_14602(uid);
            if (player != null && player.method_37908() instanceof class_3218 sw) {
                // Blow entities
                var repArea = player.method_5829().method_1014(3.0);
                List<class_1297> nearby = sw.method_8390(class_1297.class, repArea, e -> e != player && (e instanceof class_1309 || e instanceof class_1676));
                for (class_1297 e : nearby) {
                    class_243 pushDir = e.method_19538().method_1020(player.method_19538()).method_1029();
                    // Unlike tickPush, this skips an entity whose direction is near zero, and the
                    // upward part is 0.05 instead of 0.08.
                    if (pushDir.method_1027() < 0.001) continue;
                    e.method_5762(pushDir.field_1352 * 0.35, 0.05, pushDir.field_1350 * 0.35);
                    e.field_6037 = true;
                }
            }
        }
        
        var it = ACTIVE_BLADES.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            UUID uuid = entry.getKey();
            BladeData data = entry.getValue();

            boolean found = false;
            // Every world is searched because only the blade's UUID is stored.
            for (class_3218 sw : server.method_3738()) {
                var e = sw.method_14190(uuid);
                if (e == null)
                    continue;
                found = true;
                if (e.method_31481()) {
                    it.remove();
                    break;
                }
                // A UUID that resolves to something other than a display entity is skipped in that
                // world but still counts as found, so the 80-tick fallback at the end does not
                // drop it.
                if (!(e instanceof class_8113.class_8122 display))
                    continue;

                try {
                    if (data.moveTicks > 0) {
                        // Direction comes from the display's own pitch and yaw on each tick, and
                        // the blade is moved 0.7 blocks by repositioning rather than by velocity.
                        class_243 look = class_243.method_1030(display.method_36455(), display.method_36454());
                        class_243 nextPos = display.method_19538().method_1019(look.method_1021(0.7));
                        display.method_5808(nextPos.field_1352, nextPos.field_1351, nextPos.field_1350, display.method_36454(), display.method_36455());
                        data.moveTicks--;
                    } else {
                        data.lingerTicks--;
                        // The blade is removed when its linger runs out or 80 ticks after the
                        // shot, whichever comes first; the flight phase never checks the 80-tick
                        // cap.
                        if (data.lingerTicks <= 0 || now - data.startTick >= 80L) {
                            if (!display.method_31481()) display.method_31472();
                            it.remove();
                            // break leaves the world loop after removal, so the removed entry is
                            // not handled again.
                            break;
                        }
                    }

                    // Trail particles at the blade
                    class_243 pos = display.method_19538();
                    sw.method_14199(class_2398.field_43379, pos.field_1352, pos.field_1351, pos.field_1350, 2, 0.05, 0.04, 0.05, 0.01);

                    // Hitbox emulation: find intersecting entities around the blade
                    var owner = data.owner != null ? server.method_3760().method_14602(data.owner) : null;
                    class_1297 ownerEntity = owner != null ? owner : (data.owner != null ? sw.method_14190(data.owner) : null);
                    // The hit area is the display's box grown by 2.1 on every side, checked on
                    // every tick of both flight and linger.
                    var box = display.method_5829().method_1014(2.1);
                    List<class_1309> targets = sw.method_8390(
                            class_1309.class,
                            box,
                            target -> (ownerEntity == null || (target != ownerEntity && !target.method_5722(ownerEntity)))
                                    && target.method_5805());
                    for (class_1309 target : targets) {
                        // Each target takes 5 damage once per blade; the stored tick is never
                        // compared again.
                        if (!data.hitCooldowns.containsKey(target.method_5667())) {
                            if (owner != null) {
                                // Damage credited to the owner
                                WeaponTuState.damageWithNotify(target, sw.method_48963().method_48815(owner, owner), 5.0f, owner);
                            } else {
                                target.method_5643(sw.method_48963().method_48831(), 5.0f);
                            }
                            // The hit is recorded after the damage call, whatever that call
                            // returns.
                            data.hitCooldowns.put(target.method_5667(), now);

                            // small blossom spark at impact
                            sw.method_14199(new class_2390(new Vector3f(1.0f, 0.2f, 0.55f), 1.4f), target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 18, 0.25, 0.35, 0.25, 0.05);
                            sw.method_8396(null, target.method_24515(), class_3417.field_28581, class_3419.field_15248, 0.9f, 1.5f);
                        }
                    }
                } catch (Exception ex) {
                    // Drop the blade on any error
                    try { if (!display.method_31481()) display.method_31472(); } catch (Exception ignored) {}
                    // Any exception while handling one blade discards only that blade; the inner
                    // try keeps a failed kill from stopping the removal.
                    it.remove();
                }
                // The search stops at the first world that holds the UUID.
                break;
            }
            if (!found) {
                // A blade not found in any world is kept until 80 ticks after its shot and then
                // dropped.
                if (now - data.startTick >= 80L) {
                    it.remove();
                }
            }
        }
    }
}

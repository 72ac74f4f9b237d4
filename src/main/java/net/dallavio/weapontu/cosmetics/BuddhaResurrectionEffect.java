/*
 * Runs a kill effect that saves a victim instead of letting it die. tryBuddhaSave and
 * tryBuddhaSaveBot check the killer's equipped effect and opt-out switch, reset the victim, mark
 * its UUID in a shared set and queue an Instance; play() queues one around a clone with no victim.
 * The caller must invoke the static tick() once per game tick; each Instance then spawns display
 * entities and moves them and the victim along a 90-tick phase schedule. On the last tick
 * complete() removes the visuals and, when a killer exists, records a two-way reconciliation and,
 * for a bot, hands ownership and team to the killer.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.handler.TeamHandler;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Buddha Resurrection kill effect.
 *
 * Instead of dying, the victim (player or companion bot) is healed and
 * lifted on a lotus throne inside a rotating golden beam. After 90 ticks the
 * victim is set down at full health and reconciled with the killer; a bot
 * victim is also converted into the killer's ally.
 */
public final class BuddhaResurrectionEffect {

    /**
     * Instance.tick() finishes when age reaches this value. The phase thresholds 20, 50 and 70 and
     * the fade divisor of 20 in tick() assume 90, so the lotus fade reaches zero exactly on the
     * last tick; a smaller value would cut the fade short.
     */
    public static final int TOTAL_TICKS = 90;

    // Players and bots currently in the animation. Entries are removed by
    // Instance.cleanup(), Instance.complete() and restoreAll().
    private static final Set<UUID> ENLIGHTENING_PLAYERS = ConcurrentHashMap.newKeySet();

    /**
     * True from the moment a save starts until cleanup(), complete() or restoreAll() removes the
     * UUID; play() never adds one.
     */
    public static boolean isEnlightening(UUID uuid) {
        return ENLIGHTENING_PLAYERS.contains(uuid);
    }

    // Reconciled pairs (victim ↔ killer). Bidirectional.
    private static final Map<UUID, Set<UUID>> RECONCILED_PAIRS = new ConcurrentHashMap<>();

    /**
     * Looks only in a's set, which is enough because reconcile() always writes both directions.
     */
    public static boolean isReconciled(UUID a, UUID b) {
        if (a == null || b == null) return false;
        Set<UUID> s = RECONCILED_PAIRS.get(a);
        return s != null && s.contains(b);
    }

    /**
     * Both directions are written, so isReconciled(a, b) and isReconciled(b, a) agree; repeated
     * calls add nothing new, and nothing in this class removes entries, restoreAll() included.
     */
    public static void reconcile(UUID a, UUID b) {
        if (a == null || b == null) return;
        RECONCILED_PAIRS.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(b);
        RECONCILED_PAIRS.computeIfAbsent(b, k -> ConcurrentHashMap.newKeySet()).add(a);
    }

    // Killers who have opted OUT of the Buddha convert-teammate feature.
    // While in this set, the Buddha save does not trigger at all.
    // Empty set = convert enabled. Toggle adds/removes the UUID.
    private static final Set<UUID> CONVERT_TEAMMATE_DISABLED = ConcurrentHashMap.newKeySet();

    /** @return {@code true} if Buddha should currently convert victims. */
    public static boolean isConvertTeammateEnabled(UUID killerUuid) {
        // With no entry for the killer the answer is true, so every killer starts enabled.
        return !CONVERT_TEAMMATE_DISABLED.contains(killerUuid);
    }

    /**
     * Toggle per-player convert-on/off switch.
     * @return the NEW state of convert ({@code true} = enabled).
     */
    public static boolean toggleConvertTeammate(UUID killerUuid) {
        // The first call for a killer disables the save and returns false; the next call
        // re-enables it and returns true.
        if (CONVERT_TEAMMATE_DISABLED.contains(killerUuid)) {
            CONVERT_TEAMMATE_DISABLED.remove(killerUuid);
            return true;
        }
        CONVERT_TEAMMATE_DISABLED.add(killerUuid);
        return false;
    }

    /**
     * tick() removes entries while iterating; the copy-on-write iterator walks a snapshot, so
     * removal mid-loop does not throw, and instances added during a pass are first ticked on the
     * next call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private BuddhaResurrectionEffect() {}

    /**
     * Attempt a Buddha Resurrection save for a player victim. Returns {@code true}
     * if the effect was applied.
     */
    public static boolean tryBuddhaSave(class_3222 killer, class_3222 victim) {
        // Guards run in order: nulls, equipped effect, opt-out. Any false return happens before
        // the victim is touched.
        if (killer == null || victim == null) return false;
        if (KillEffectManager.getEquippedEffect(killer.method_5667())
                != KillEffectManager.KillEffectType.BUDDHA_RESURRECTION) return false;
        // Per-player opt-out: no save at all.
        if (!isConvertTeammateEnabled(killer.method_5667())) return false;

        // These four calls reset the victim before the lift; the first pair, method_6033 with
        // method_6063, is repeated in complete() when the animation ends.
        victim.method_6033(victim.method_6063());
        victim.method_6012();
        victim.method_5646();
        victim.method_20803(0);
        // Marked before the Instance exists, so isEnlightening answers true from this point on.
        ENLIGHTENING_PLAYERS.add(victim.method_5667());

        class_3218 world = (class_3218) victim.method_37908();
        // Captured once as basePos; every later position is an offset from it, which pins the
        // victim above the spot where the save began.
        class_243 groundPos = victim.method_19538();
        // The constructor spawns the visuals and plays the opening sounds at once, before the
        // first tick().
        ACTIVE.add(new Instance(world, groundPos, killer, victim, null, null));
        return true;
    }

    /** Same flow but for a pet (CompanionEntity) victim. Returns {@code true} if applied. */
    public static boolean tryBuddhaSaveBot(class_3222 killer, CompanionEntity bot) {
        if (killer == null || bot == null) return false;
        if (KillEffectManager.getEquippedEffect(killer.method_5667())
                != KillEffectManager.KillEffectType.BUDDHA_RESURRECTION) return false;
        // Per-player opt-out: no save at all.
        if (!isConvertTeammateEnabled(killer.method_5667())) return false;

        // Same reset as the player path plus two calls with null, which complete() repeats at the
        // end.
        bot.method_6033(bot.method_6063());
        bot.method_6012();
        bot.method_5646();
        bot.method_20803(0);
        bot.method_5980(null);
        bot.method_29505(null);
        ENLIGHTENING_PLAYERS.add(bot.method_5667());

        class_3218 world = (class_3218) bot.method_37908();
        class_243 groundPos = bot.method_19538();
        // victimBot is set and victimPlayer and clone are null, so tick() and complete() take the
        // bot branches.
        ACTIVE.add(new Instance(world, groundPos, killer, null, null, bot));
        return true;
    }

    /** Plays the effect at a ground position around a clone, with no real entity to revive. */
    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        // With no killer, complete() skips every reconciliation step; no UUID is marked, and the
        // clone is removed at age 70 or by cleanup().
        ACTIVE.add(new Instance(world, deathPos, null, null, victimClone, null));
    }

    /**
     * Each call advances every active instance by one age step, so it must run once per game tick
     * for the 90-tick timing to hold.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            try {
                if (in.tick()) ACTIVE.remove(in);
            } catch (Exception e) {
                // A throwing instance is cleaned up and dropped rather than retried, so its
                // display entities do not linger and its victim leaves the enlightening set.
                in.cleanup();
                ACTIVE.remove(in);
            }
        }
    }

    /**
     * Removes every running animation without calling complete(), so no victim is restored,
     * reconciled or converted; the reconciled pairs and opt-out set are left as they are.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
        ENLIGHTENING_PLAYERS.clear();
    }

    /**
     * One running animation. The three creation paths set exactly one of victimPlayer, victimBot
     * and clone; killer is null only on the play() path.
     */
    private static final class Instance {
        final class_3218 world;
        final class_243 basePos;
        final class_3222 killer;
        final class_3222 victimPlayer;       // null for pet path
        final CompanionEntity clone;         // play() path only
        final CompanionEntity victimBot;     // pet path: the live bot revived + converted
        /**
         * Every entity made by spawn() lands here, so cleanup() can remove them all; the named
         * fields below point into this list.
         */
        final List<class_8113.class_8122> displays = new ArrayList<>();
        class_8113.class_8122 mandala; // never spawned, stays null
        class_8113.class_8122 groundGlow;
        class_8113.class_8122 beamCore;
        class_8113.class_8122 beamOuter;
        class_8113.class_8122 lotus;

        /**
         * Counts completed tick() calls from 0; phase checks read it before the increment, so the
         * first call sees 0 and the last sees 89.
         */
        int age = 0;
        /**
         * Angles accumulate in radians each tick; over 90 ticks the beam core turns 5.4 radians.
         */
        float mandalaAngle = 0;
        float beamCoreAngle = 0;
        float beamOuterAngle = 0;

        Instance(class_3218 world, class_243 basePos, class_3222 killer,
                 class_3222 victimPlayer, CompanionEntity clone,
                 CompanionEntity victimBot) {
            this.world = world;
            this.basePos = basePos;
            this.killer = killer;
            this.victimPlayer = victimPlayer;
            this.clone = clone;
            this.victimBot = victimBot;
            initVisuals();
        }

        /**
         * Scales here match those tick() reapplies each tick; changing one without the other makes
         * the model jump after the first tick.
         */
        private void initVisuals() {

            // Beam core (inner gold column)
            beamCore = spawn(ModItems.BUDDHA_BEAM_CORE, basePos.method_1031(0, 8.0, 0),
                    new Vector3f(1.1f, 5.0f, 1.1f), new Quaternionf());

            // Beam outer (warm halo)
            beamOuter = spawn(ModItems.BUDDHA_BEAM_OUTER, basePos.method_1031(0, 8.0, 0),
                    new Vector3f(2.2f, 5.5f, 2.2f), new Quaternionf());

            // Lotus — grows during ticks 0-20, then rises with the victim
            lotus = spawn(ModItems.LOTUS_THRONE,
                    basePos.method_1031(0, 0.1, 0),
                    new Vector3f(0.5f, 0.5f, 0.5f),
                    new Quaternionf());

            // Opening sounds
            world.method_8396(null, class_2338.method_49638(basePos),
                    class_3417.field_19167, class_3419.field_15248, 2.0f, 0.9f);
            // Reuses the sound played again at age 20, here at pitch 1.2 instead of 1.0.
            world.method_8396(null, class_2338.method_49638(basePos),
                    class_3417.field_26980, class_3419.field_15248, 1.8f, 1.2f);
        }

        /**
         * Builds one display entity: item, position, transformation, two tags marking it as part
         * of this effect, then brightness. Brightness is written before the entity is added to the
         * world, and the entity is recorded in displays for cleanup.
         */
        private class_8113.class_8122 spawn(class_1792 item,
                                            class_243 pos, Vector3f scale,
                                            Quaternionf leftRot) {
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            // Translation is zero, so placement comes only from the position call above; scale and
            // leftRot carry the shape.
            d.method_48849(new class_4590(
                    new Vector3f(0, 0, 0), leftRot, scale, new Quaternionf()));
            d.method_48847(class_8113.class_8114.field_42406);
            d.method_5780("killfx");
            d.method_5780("killeffect_buddha_resurrection");
            applyBrightness(d);
            world.method_8649(d);
            displays.add(d);
            return d;
        }

        /** @return true when animation finished. */
        boolean tick() {
            // Mandala
            mandalaAngle -= 0.035f;
            // Beam core
            beamCoreAngle += 0.06f;
            // Beam outer
            beamOuterAngle -= 0.04f;

            // Mandala is never spawned, so this block is skipped; the angle
            // still drives the lotus rotation below.
            if (mandala != null && mandala.method_5805()) {
                Quaternionf leftRot = new Quaternionf()
                        .rotateX((float) Math.toRadians(90))
                        .rotateZ(mandalaAngle);
                mandala.method_48849(new class_4590(
                        new Vector3f(0, 0, 0), leftRot,
                        new Vector3f(2.6f, 1.0f, 2.6f), new Quaternionf()));
            }
            if (beamCore != null && beamCore.method_5805()) {
                // Rebuilt from the accumulated angle each tick rather than rotated incrementally,
                // so no rounding drift builds up.
                Quaternionf leftRot = new Quaternionf().rotateY(beamCoreAngle);
                beamCore.method_48849(new class_4590(
                        new Vector3f(0, 0, 0), leftRot,
                        new Vector3f(1.1f, 5.0f, 1.1f), new Quaternionf()));
            }
            if (beamOuter != null && beamOuter.method_5805()) {
                Quaternionf leftRot = new Quaternionf().rotateY(beamOuterAngle);
                beamOuter.method_48849(new class_4590(
                        new Vector3f(0, 0, 0), leftRot,
                        new Vector3f(2.2f, 5.5f, 2.2f), new Quaternionf()));
            }

            // Compute lotus scale + victim Y offset based on phase.
            double liftY = 0;
            float lotusScale = 1.0f;
            // Growth phase, liftY stays 0. Age 0 gives 0.5, age 10 gives 0.5 + 0.5*0.9 = 0.95, age
            // 19 gives 1.355, then age 20 holds 1.4.
            if (age < 20) {
                lotusScale = 0.5f + (age / 20.0f) * 0.9f;
            } else if (age < 50) {
                lotusScale = 1.4f;
                // Lift from ground to lotus height (~2.0 blocks above floor)
                double t = (age - 20) / 30.0;
                // Ease-out lift: age 20 (t=0) gives 0, age 35 (t=0.5) gives 2*(1-0.25) = 1.5, age
                // 49 gives about 1.998, so the rise slows as it nears 2.0.
                liftY = 2.0 * (1 - (1 - t) * (1 - t));
            } else if (age < 70) {
                lotusScale = 1.4f;
                // Bob amplitude is 0.04 around 2.0; at age 50 sin(7.5) is about 0.938, giving
                // 2.0375.
                liftY = 2.0 + Math.sin(age * 0.15) * 0.04;  // gentle bob
            } else {
                // Fade: age 70 gives scale 1.4, age 80 gives 0.7, age 89 gives 0.07; Math.max
                // keeps the scale non-negative if age ever runs past 90.
                float fade = 1.0f - ((age - 70) / 20.0f);
                lotusScale = 1.4f * Math.max(0, fade);
                liftY = 2.0;
            }

            if (lotus != null && lotus.method_5805()) {
                lotus.method_5814(basePos.field_1352, basePos.field_1351 + liftY, basePos.field_1350);
                // mandalaAngle falls 0.035 each tick, so this angle rises 0.0175 radians per tick,
                // turning the lotus opposite to the mandala's direction.
                Quaternionf lot = new Quaternionf().rotateY(-mandalaAngle * 0.5f);
                lotus.method_48849(new class_4590(
                        new Vector3f(0, 0, 0), lot,
                        new Vector3f(lotusScale, lotusScale, lotusScale), new Quaternionf()));
            }

            // Lift the whole animation target up
            if (victimPlayer != null && victimPlayer.method_5805()) {
                // Runs every tick while method_5805 holds, re-placing the victim 0.4 above the
                // lotus and zeroing its motion so nothing else can move it; cleanup() and
                // complete() call method_5684 with false again.
                victimPlayer.method_5684(true);
                victimPlayer.method_5814(basePos.field_1352, basePos.field_1351 + liftY + 0.4, basePos.field_1350);
                victimPlayer.method_18800(0, 0, 0);
            }
            if (victimBot != null && victimBot.method_5805()) {
                victimBot.method_5684(true);
                victimBot.method_5814(basePos.field_1352, basePos.field_1351 + liftY + 0.4, basePos.field_1350);
                victimBot.method_18800(0, 0, 0);
            }
            // Clone from play()
            if (clone != null && clone.method_5805()) {
                // The clone gets no method_5684 call; it is only re-placed and stopped.
                clone.method_5814(basePos.field_1352, basePos.field_1351 + liftY + 0.4, basePos.field_1350);
                clone.method_18800(0, 0, 0);
            }

            // Particles — beam rising + sparkle
            if (age % 2 == 0) {
                world.method_14199(class_2398.field_11207,
                        basePos.field_1352, basePos.field_1351 + liftY + 0.8, basePos.field_1350,
                        3, 0.6, 0.8, 0.6, 0.04);
                world.method_14199(class_2398.field_11220,
                        basePos.field_1352, basePos.field_1351 + liftY + 0.5, basePos.field_1350,
                        4, 0.5, 0.6, 0.5, 0.06);
            }
            // Mid-beam chime
            if (age == 20) {
                world.method_8396(null, class_2338.method_49638(basePos),
                        class_3417.field_26980, class_3419.field_15248, 1.8f, 1.0f);
            }
            // Peak: sound + single particle burst
            if (age == 50) {
                // At age 50 liftY is the bob value, about 2.04, so the burst sits about 3.04 above
                // basePos.
                world.method_8396(null, class_2338.method_49638(basePos),
                        class_3417.field_14931, class_3419.field_15248, 1.2f, 1.4f);
                world.method_14199(class_2398.field_17909,
                        basePos.field_1352, basePos.field_1351 + liftY + 1.0, basePos.field_1350, 1, 0, 0, 0, 0);
            }
            // Burst and remove the clone at fade-out.
            if (age == 70 && clone != null && clone.method_5805()) {
                // Both bursts use the clone's own position before it is removed; cleanup() still
                // checks method_5805 before removing it.
                world.method_14199(class_2398.field_11220,
                        clone.method_23317(), clone.method_23318() + 1.0, clone.method_23321(),
                        35, 0.4, 0.8, 0.4, 0.10);
                world.method_14199(class_2398.field_11207,
                        clone.method_23317(), clone.method_23318() + 1.0, clone.method_23321(),
                        20, 0.3, 0.8, 0.3, 0.08);
                clone.method_31472();
            }

            // Incremented after all phase logic, so complete() runs inside the call that raises
            // age to 90.
            age++;
            if (age >= TOTAL_TICKS) {
                complete();
                return true;
            }
            return false;
        }

        private void complete() {
            // cleanup() runs first and clears the markers for both victim kinds unconditionally;
            // the restore steps below run only for a victim for which method_5805 still holds.
            cleanup();
            if (victimPlayer != null && victimPlayer.method_5805()) {
                ENLIGHTENING_PLAYERS.remove(victimPlayer.method_5667());
                victimPlayer.method_5684(false);
                // Same call as in tryBuddhaSave, repeated once the lift ends.
                victimPlayer.method_6033(victimPlayer.method_6063());
                world.method_8396(null, class_2338.method_49638(victimPlayer.method_19538()),
                        class_3417.field_15195, class_3419.field_15248, 1.2f, 1.2f);
                world.method_14199(class_2398.field_11211,
                        victimPlayer.method_23317(), victimPlayer.method_23318() + 1, victimPlayer.method_23321(),
                        25, 0.6, 0.8, 0.6, 0.05);
                if (killer != null) {
                    // Auto-reconcile + ensure the killer has a team
                    reconcile(killer.method_5667(), victimPlayer.method_5667());
                    // Any Throwable from team creation is swallowed, so the reconciliation message
                    // below is still sent.
                    try {
                        TeamHandler.createTeam(killer, null);
                    } catch (Throwable ignored) {}
                    // The killer's name fills the second argument of the translated message, after
                    // the victim's name.
                    String teamMsg = killer.method_5477().getString();
                    world.method_8503().method_3760().method_43514(
                            class_2561.method_43469(
                            "message.weapontu.buddha.reconciled",
                            new Object[]{victimPlayer.method_5477().getString(), teamMsg}), false);
                }
            }
            if (victimBot != null && victimBot.method_5805()) {
                ENLIGHTENING_PLAYERS.remove(victimBot.method_5667());
                victimBot.method_5684(false);
                victimBot.method_6033(victimBot.method_6063());
                victimBot.method_5980(null);
                victimBot.method_29505(null);
                world.method_8396(null, class_2338.method_49638(victimBot.method_19538()),
                        class_3417.field_15195, class_3419.field_15248, 1.2f, 1.2f);
                world.method_14199(class_2398.field_11211,
                        victimBot.method_23317(), victimBot.method_23318() + 1, victimBot.method_23321(),
                        30, 0.6, 0.8, 0.6, 0.05);
                if (killer != null) {
                    // Full conversion: reconcile, new owner, ally tags,
                    // scoreboard team and killer's team membership.
                    reconcile(killer.method_5667(), victimBot.method_5667());
                    // Conversion order: reconcile, then method_6174 with the killer's UUID,
                    // method_6173, and a tag swap from bot_enemy to bot_ally plus no_tp_owner and
                    // buddha_converted.
                    victimBot.method_6174(killer.method_5667());
                    victimBot.method_6173(true, false);
                    victimBot.method_5752().remove("bot_enemy");
                    victimBot.method_5752().add("bot_ally");
                    victimBot.method_5752().add("no_tp_owner");
                    victimBot.method_5752().add("buddha_converted");
                    // The scoreboard join is skipped when the killer's method_5781 returns null.
                    if (killer.method_5781() != null) {
                        world.method_8503().method_3845().method_1172(
                                victimBot.method_5820(), killer.method_5781());
                    }
                    try {
                        TeamHandler.createTeam(killer, null);
                    } catch (Throwable ignored) {}
                    // Wrapped separately from createTeam, so membership is still attempted when
                    // team creation throws.
                    try {
                        TeamHandler.addMemberToTeam(
                                killer.method_5667(), victimBot.method_5667());
                    } catch (Throwable ignored) {}
                    // Unlike the player path, this message goes to the killer alone.
                    killer.method_7353(class_2561.method_43469(
                            "message.weapontu.buddha.bot_converted",
                            new Object[]{victimBot.method_5477().getString()}), false);
                }
            }
        }

        /** Force full block/sky brightness so item-display models stay bright. */
        void applyBrightness(class_8113.class_8122 d) {
            // Copies the entity's state into NBT, adds a brightness compound with block and sky
            // set to 15, the top light level, and reads it back; any Throwable is ignored and the
            // display keeps its default lighting.
            try {
                class_2487 nbt = new class_2487();
                d.method_5647(nbt);
                class_2487 brightness = new class_2487();
                brightness.method_10569("block", 15);
                brightness.method_10569("sky", 15);
                nbt.method_10566("brightness", brightness);
                d.method_5651(nbt);
            } catch (Throwable ignored) {}
        }

        /**
         * Can run more than once: a second call finds the display list empty and the set removals
         * change nothing. complete(), restoreAll() and the exception path in tick() all rely on
         * it.
         */
        void cleanup() {
            for (class_8113.class_8122 d : displays) {
                if (d != null && d.method_5805()) d.method_31472();
            }
            displays.clear();
            if (victimPlayer != null) {
                ENLIGHTENING_PLAYERS.remove(victimPlayer.method_5667());
                victimPlayer.method_5684(false);
            }
            if (victimBot != null) {
                ENLIGHTENING_PLAYERS.remove(victimBot.method_5667());
                victimBot.method_5684(false);
            }
            if (clone != null && clone.method_5805()) {
                clone.method_31472();
            }
        }
    }
}

/*
 * Runs a per-player charge meter for the Aqua Staff and the timed buff it unlocks. onDamage feeds
 * addCharge, which fills the meter to 300 from damage dealt while holding the staff and damage
 * taken while carrying it. tryActivateBuff spends a full meter on a 720-tick buff: it marks allies
 * and grants them absorption. tryUseActiveSkill then casts skills 1 to 4, strictly in order. tick
 * must run once per server tick: it decays charge, unlocks skills, moves shields and beams, ends
 * the buff with a cooldown, and retargets or despawns minions. All state sits in static UUID-keyed
 * collections, and sync pushes every change to the client.
 */
package net.dallavio.weapontu.handler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.network.AquaStaffSyncPayload;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;

/**
 * Everything is static, so the maps below are shared by every caller in the process and persist as
 * long as the class is loaded.
 */
public class AquaStaffHandler {

    /**
     * Mutable state for one player, created lazily by getOrCreateData and kept across buffs; reset
     * zeroes it but does not remove it.
     */
    public static class PlayerAquaData {
        /**
         * Float accumulator behind charge, so fractional damage is not lost between hits; charge
         * is this value rounded, for example 12.6 gives 13, and both are capped at 300.
         */
        public float rawCharge = 0.0f;
        public int charge = 0;
        /**
         * Tick of the last charge gain; passive decay in tick waits until 200 ticks after it.
         */
        public long lastDamageTick = 0;
        /**
         * Spaces decay steps 40 ticks apart; addCharge also sets it, so a fresh gain restarts the
         * spacing.
         */
        public long lastDecayTick = 0;
        public boolean buffActive = false;
        /**
         * Set at activation and used by tick as the base for elapsed, which drives skill unlocks
         * and the modulo-based particle and sync timers.
         */
        public long buffStartTick = 0;
        /**
         * Always buffStartTick plus 720 while a buff runs; sync derives the HUD's remaining ticks
         * from it, clamped at zero.
         */
        public long buffEndTick = 0;
        /**
         * Concurrent set of UUIDs receiving absorption, particles and shields: the caster, allies
         * scanned at activation and by skill 3, and minions from skill 4; cleared on expiry and
         * reset.
         */
        public final Set<UUID> markedAllies = Collections.newSetFromMap(new ConcurrentHashMap<>());
        /**
         * Highest skill number unlocked so far in the current buff, from 0 to 4; tick raises it at
         * 140, 280, 420 and 560 elapsed ticks.
         */
        public int unlockedSkill = 0;

        // Core skill mechanics
        public int nextSkill = 1;
        /**
         * Tick of the last absorption grant; set to the activation tick because activation grants
         * immediately, so the next periodic grant comes 100 ticks later.
         */
        public long lastAbsorptionTick = 0;
        /**
         * Zero at activation, so the 4-tick spam guard does not block the first cast of a buff.
         */
        public long lastSkillCastTick = 0;
        /**
         * Raised by skill 1 and cleared only by triggerSlamImpact or reset; tick checks it every
         * tick, even outside the buff.
         */
        public boolean slamPending = false;
        public long slamStartTick = 0;
        /**
         * Height the player was lifted to by skill 1; a landing only counts below it.
         */
        public double slamLiftY = 0;
        /**
         * One entry per shielded ally, each holding the UUIDs of three display entities; emptied
         * on recast, on shield expiry, when the buff ends and on reset.
         */
        public final java.util.List<ShieldOrbit> activeShields = new java.util.ArrayList<>();
        /**
         * Shields stay alive while the server tick is below this value; it is only compared inside
         * the buff branch of tick.
         */
        public long shieldExpireTick = 0;

        /**
         * Links a shielded ally to its orbiting display entities by UUID only; the entities are
         * looked up in the caster's world every time they are moved or removed.
         */
        public static class ShieldOrbit {
            public final UUID targetUuid;
            public final java.util.List<UUID> displayUuids;

            public ShieldOrbit(UUID targetUuid, java.util.List<UUID> displayUuids) {
                this.targetUuid = targetUuid;
                this.displayUuids = displayUuids;
            }
        }
    }

    // Dark blue dust particle for the Aqua beam.
    private static final net.minecraft.class_2390 DARK_BLUE_DUST = new net.minecraft.class_2390(
            new org.joml.Vector3f(0.02f, 0.15f, 0.95f),
            1.8f);

    /**
     * One live skill-2 beam. entities holds the ten segments, lockedDir is the last aim used when
     * the caster is gone, and hitEntities limits each target to one hit per beam.
     */
    public static class BeamData {
        public final UUID ownerUuid;
        public final long startTick;
        public final long expireTick;
        public final java.util.List<net.minecraft.class_8113.class_8122> entities;
        /**
         * Not final: tick overwrites it with the caster's current look vector every tick the
         * caster is alive.
         */
        public net.minecraft.class_243 lockedDir;
        /**
         * add returning false for a UUID already present is what stops a target from being damaged
         * twice by the same beam.
         */
        public final Set<UUID> hitEntities = new HashSet<>();

        public BeamData(UUID ownerUuid, long startTick, long expireTick,
                java.util.List<net.minecraft.class_8113.class_8122> entities,
                net.minecraft.class_243 lockedDir) {
            this.ownerUuid = ownerUuid;
            this.startTick = startTick;
            this.expireTick = expireTick;
            this.entities = entities;
            this.lockedDir = lockedDir;
        }
    }

    /**
     * One summoned minion from skill 4, keyed by its own UUID; expireTick is the summon tick plus
     * 200.
     */
    public static class MinionData {
        public final UUID minionUuid;
        public final UUID ownerUuid;
        public final long expireTick;

        public MinionData(UUID minionUuid, UUID ownerUuid, long expireTick) {
            this.minionUuid = minionUuid;
            this.ownerUuid = ownerUuid;
            this.expireTick = expireTick;
        }
    }

    /**
     * Per-player state keyed by player UUID; nothing in this class removes entries, so data
     * outlives logouts.
     */
    public static final Map<UUID, PlayerAquaData> DATA_MAP = new ConcurrentHashMap<>();
    /**
     * Players whose fall damage other code can skip through isFallImmune; added by skill 1,
     * removed on slam impact or reset.
     */
    public static final Set<UUID> FALL_IMMUNE = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Beams still being animated; tick walks this list every tick and removes each entry at its
     * expireTick.
     */
    public static final java.util.List<BeamData> BEAM_DISPLAYS = new java.util.ArrayList<>();
    /**
     * Minion registry keyed by minion UUID; tick drops entries whose entity is missing, dead or
     * past expireTick, and ally checks consult it.
     */
    public static final Map<UUID, MinionData> AQUA_MINIONS = new ConcurrentHashMap<>();

    /**
     * computeIfAbsent on the concurrent map means concurrent callers for the same UUID end up
     * sharing one instance.
     */
    public static PlayerAquaData getOrCreateData(UUID playerUuid) {
        return DATA_MAP.computeIfAbsent(playerUuid, u -> new PlayerAquaData());
    }

    /**
     * A null player counts as not holding; otherwise only the two stacks returned by method_6047
     * and method_6079 are checked.
     */
    public static boolean isHoldingAquaStaff(class_3222 player) {
        if (player == null)
            return false;
        return player.method_6047().method_31574(ModItems.AQUA_STAFF) ||
                player.method_6079().method_31574(ModItems.AQUA_STAFF);
    }

    /**
     * A superset of isHoldingAquaStaff: when neither checked stack matches, every inventory slot
     * from 0 up to the method_5439 count is scanned, and empty stacks are skipped.
     */
    public static boolean hasAquaStaff(class_3222 player) {
        if (player == null)
            return false;
        if (isHoldingAquaStaff(player))
            return true;
        // Also check the whole inventory
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            net.minecraft.class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && stack.method_31574(ModItems.AQUA_STAFF))
                return true;
        }
        return false;
    }

    /**
     * Called whenever damage is dealt.
     */
    public static void onDamage(net.minecraft.class_1297 attacker, net.minecraft.class_1297 victim, float damage) {
        // Zero or negative damage never changes charge, even for a victim who carries the staff.
        if (damage <= 0)
            return;

        // The server is taken from the attacker first, then the victim; if neither yields one, now
        // falls back to 0 for the timestamps written below.
        net.minecraft.server.MinecraftServer server = (attacker != null && attacker.method_5682() != null
                ? attacker.method_5682()
                : (victim != null && victim.method_5682() != null ? victim.method_5682() : null));
        long now = (server != null ? server.method_3780() : 0);

        // 1. Damage dealt by player holding Aqua Staff increases their charge.
        // Attacks by player without Aqua Staff do not charge Aqua charge.
        if (attacker instanceof class_3222 playerAttacker) {
            // Self-damage is excluded only here; a player who hurts themselves while carrying the
            // staff still gains through the victim branch below.
            if (isHoldingAquaStaff(playerAttacker) && attacker != victim) {
                addCharge(playerAttacker, damage, now);
            }
        }

        // 2. Player carrying an Aqua Staff gains charge for being damaged.
        if (victim instanceof class_3222 playerVictim) {
            // Both branches can fire for one hit: a holder striking another staff carrier charges
            // both, each by the same damage.
            if (hasAquaStaff(playerVictim)) {
                addCharge(playerVictim, damage, now);
            }
        }
    }

    /**
     * Pushes the stored meter and buff state on join, so the client HUD matches the server without
     * waiting for the next change.
     */
    public static void onPlayerJoin(class_3222 player) {
        sync(player);
    }

    /**
     * Charge is frozen while either cooldown check reports a cooldown and while the buff runs, so
     * a meter can't refill mid-buff or before the cooldown ends. Example: rawCharge 298.7 plus a
     * 0.4 hit adds the 1.0 minimum, making 299.7, which rounds to a charge of 300.
     */
    private static void addCharge(class_3222 player, float amount, long now) {
        if (amount <= 0)
            return;
        if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.AQUA_STAFF, now)
                || player.method_7357().method_7904(ModItems.AQUA_STAFF)) {
            return;
        }
        PlayerAquaData data = getOrCreateData(player.method_5667());
        if (data.buffActive)
            return;
        int oldCharge = data.charge;
        // Every qualifying hit adds at least 1, so many tiny hits still fill the meter.
        float toAdd = Math.max(1.0f, amount);
        data.rawCharge = Math.min(300.0f, data.rawCharge + toAdd);
        data.charge = Math.min(300, Math.round(data.rawCharge));
        // Setting both timestamps restarts the 200-tick wait before passive decay and the 40-tick
        // spacing between steps.
        data.lastDamageTick = now;
        data.lastDecayTick = now;
        // Sent on every qualifying hit, even when rounding left the integer charge unchanged.
        sync(player);
        // Saved data is only touched when the integer charge changed, and any exception is
        // swallowed, so a failure there does not undo the gain.
        if (data.charge != oldCharge) {
            try {
                net.dallavio.weapontu.WeaponTuSavedData.getServerState(player.method_51469().method_8503()).method_80();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks run in a fixed order: an active buff returns false silently, a cooldown or a meter
     * below 300 sends a message and returns false, and only then is the meter spent.
     */
    public static boolean tryActivateBuff(class_3222 player) {
        PlayerAquaData data = getOrCreateData(player.method_5667());
        class_3218 world = player.method_51469();
        long now = world.method_8503().method_3780();

        if (data.buffActive)
            return false;

        if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.AQUA_STAFF, now)) {
            player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.cooldown"), true);
            return false;
        }

        if (data.charge < 300) {
            player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.not_enough_charge"),
                    true);
            return false;
        }

        // The whole meter is spent before the buff is flagged; addCharge ignores gains from here
        // on because buffActive becomes true.
        data.charge = 0;
        data.rawCharge = 0.0f;
        try {
            net.dallavio.weapontu.WeaponTuSavedData.getServerState(player.method_51469().method_8503()).method_80();
        } catch (Exception ignored) {
        }
        data.buffActive = true;
        data.buffStartTick = now;
        data.buffEndTick = now + 720; // 36 seconds
        // Skill progress restarts each buff: nothing unlocked and skill 1 next.
        data.unlockedSkill = 0;
        data.nextSkill = 1;
        data.lastAbsorptionTick = now;
        data.lastSkillCastTick = 0;
        data.markedAllies.clear();
        // The caster is always its own first marked ally, so it receives absorption and shields
        // like any other.
        data.markedAllies.add(player.method_5667());

        // Scan nearby allies within 10 blocks
        net.minecraft.class_238 scanBox = player.method_5829().method_1014(10.0);
        // isAlly also returns true for the caster's own UUID, so the caster may appear in this
        // list again; the set ignores the duplicate.
        java.util.List<net.minecraft.class_1309> nearby = world.method_8390(net.minecraft.class_1309.class, scanBox,
                e -> e.method_5805() && isAlly(player, e));
        for (net.minecraft.class_1309 ally : nearby) {
            data.markedAllies.add(ally.method_5667());
        }

        // Grant initial absorption to all marked allies
        grantAbsorptionToAllies(player, data, world);

        // Tells the client HUD that the full 720 of 720 ticks remain.
        ServerPlayNetworking.send(player, new SyncSkillDurationPayload("aqua_staff", 720, 720));

        // Sound/Particle activation
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14896.comp_349(),
                net.minecraft.class_3419.field_15248, 1.0f, 1.2f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14756,
                net.minecraft.class_3419.field_15248, 1.5f, 1.0f);
        world.method_14199(net.minecraft.class_2398.field_11202, player.method_23317(), player.method_23318() + 1.0,
                player.method_23321(), 40, 1.0, 1.0, 1.0, 0.1);
        world.method_14199(net.dallavio.weapontu.WeaponTuMod.MAGIC_WATER, player.method_23317(),
                player.method_23318() + 1.0, player.method_23321(), 30, 1.0, 1.0, 1.0, 0.05);

        // Sent with false, while the cooldown and charge refusals above use true.
        player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.activated"), false);
        sync(player);
        return true;
    }

    /**
     * Each call casts at most one skill: nextSkill, provided it is unlocked and at most 4.
     * Example: at 300 elapsed ticks with two skills unlocked, a press casts skill 1, a press 2
     * ticks later is dropped by the spam guard, the next casts skill 2, and any later press shows
     * no_skill_ready until skill 3 unlocks.
     */
    public static boolean tryUseActiveSkill(class_3222 player) {
        PlayerAquaData data = getOrCreateData(player.method_5667());
        if (!data.buffActive)
            return false;

        long now = player.method_51469().method_8503().method_3780();
        if (now - data.lastSkillCastTick < 4)
            return false; // Skill spam prevention (0.2s)

        // After skill 4, nextSkill becomes 5, so no further casts happen until a new buff resets
        // it.
        if (data.nextSkill > data.unlockedSkill || data.nextSkill > 4) {
            player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.no_skill_ready"),
                    true);
            return false;
        }

        int skillToCast = data.nextSkill;
        boolean castSuccess = false;
        // There is no default branch, and every shown executeSkill returns true, so a reachable
        // cast always succeeds and advances nextSkill.
        switch (skillToCast) {
            case 1 -> castSuccess = executeSkill1(player, data, now);
            case 2 -> castSuccess = executeSkill2(player, data, now);
            case 3 -> castSuccess = executeSkill3(player, data, now);
            case 4 -> castSuccess = executeSkill4(player, data, now);
        }

        if (castSuccess) {
            data.lastSkillCastTick = now;
            data.nextSkill++;
            sync(player);
            return true;
        }

        return false;
    }

    /**
     * Moves the player 7 blocks up and 5 blocks along the horizontal part of the look vector, then
     * sets a downward velocity; tick later resolves the landing. Example: looking due +X gives
     * forward (5, 0, 0) and a target of (x+5, y+7, z).
     */
    private static boolean executeSkill1(class_3222 player, PlayerAquaData data, long now) {
        class_3218 world = player.method_51469();

        // 1. Lift 7 blocks up and 5 blocks forward
        net.minecraft.class_243 look = player.method_5828(1.0f);
        net.minecraft.class_243 forward = new net.minecraft.class_243(look.field_1352, 0, look.field_1350).method_1029()
                .method_1021(5.0);
        double targetX = player.method_23317() + forward.field_1352;
        double targetY = player.method_23318() + 7.0;
        double targetZ = player.method_23321() + forward.field_1350;

        player.method_5859(targetX, targetY, targetZ);
        player.method_18800(0, -2.5, 0); // Quick slam downward velocity
        player.field_6037 = true;
        // Stays set until triggerSlamImpact or reset removes it, covering the whole fall from the
        // lifted position.
        FALL_IMMUNE.add(player.method_5667());

        // tick calls triggerSlamImpact once the player reports method_24828 below the lifted
        // height or 60 ticks have passed since this start tick.
        data.slamPending = true;
        data.slamStartTick = now;
        data.slamLiftY = targetY;

        // Sound and particles for rising
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_49784,
                net.minecraft.class_3419.field_15248, 1.5f, 1.0f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14876,
                net.minecraft.class_3419.field_15248, 1.2f, 1.0f);

        world.method_14199(net.dallavio.weapontu.WeaponTuMod.MAGIC_WATER, player.method_23317(), player.method_23318(),
                player.method_23321(), 25, 0.5, 0.5, 0.5, 0.05);

        return true;
    }

    /**
     * Clears the pending flag and fall immunity first, zeroes field_6017, plays effects, then
     * applies an effect and 9 damage to every living non-ally near the caster.
     */
    private static void triggerSlamImpact(class_3222 player, PlayerAquaData data) {
        data.slamPending = false;
        FALL_IMMUNE.remove(player.method_5667());
        player.field_6017 = 0.0f;

        class_3218 world = player.method_51469();
        // Impact sounds
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_49785,
                net.minecraft.class_3419.field_15248, 2.0f, 0.9f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_49924,
                net.minecraft.class_3419.field_15248, 2.0f, 0.8f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_15152.comp_349(),
                net.minecraft.class_3419.field_15248, 1.5f, 1.4f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14737,
                net.minecraft.class_3419.field_15248, 2.0f, 0.8f);

        // Impact particles
        world.method_14199(net.minecraft.class_2398.field_46763, player.method_23317(), player.method_23318() + 0.1,
                player.method_23321(), 35, 1.5, 0.2, 1.5, 0.05);
        world.method_14199(net.minecraft.class_2398.field_11202, player.method_23317(), player.method_23318(),
                player.method_23321(), 60, 2.5, 0.5, 2.5, 0.2);
        world.method_14199(net.dallavio.weapontu.WeaponTuMod.MAGIC_WATER, player.method_23317(), player.method_23318(),
                player.method_23321(), 50, 2.5, 0.5, 2.5, 0.1);

        // Deal 9 damage and apply a 5 second status effect
        net.minecraft.class_238 slamBox = player.method_5829().method_1009(2.5, 1.5, 2.5);
        // The caster and anything isAlly accepts, such as teammates or the caster's own minions,
        // are excluded from the slam.
        java.util.List<net.minecraft.class_1309> targets = world.method_8390(net.minecraft.class_1309.class, slamBox,
                e -> e != player && !isAlly(player, e) && e.method_5805());
        for (net.minecraft.class_1309 target : targets) {
            // Each target gets effect field_5909 for 100 ticks at amplifier 0 before the damage is
            // applied.
            target.method_6092(
                    new net.minecraft.class_1293(net.minecraft.class_1294.field_5909, 100, 0));
            net.dallavio.weapontu.WeaponTuState.damageWithNotify(target,
                    world.method_48963().method_48802(player), 9.0f, player);
        }
    }

    /**
     * Spawns ten display segments along the look vector from 0.2 below eye height, then hands them
     * to tick through BEAM_DISPLAYS for 40 ticks. Segment i sits 1.0 + 1.5i blocks out, for
     * example 1.0 for the first and 14.5 for the tenth.
     */
    private static boolean executeSkill2(class_3222 player, PlayerAquaData data, long now) {
        class_3218 world = player.method_51469();

        net.minecraft.class_243 dir = player.method_5828(1.0f);
        net.minecraft.class_243 eye = player.method_33571().method_1031(0, -0.2, 0);

        // Shoot continuous straight laser beam comprised of 10 display entities,
        // incremented every 1.5 blocks.
        java.util.List<net.minecraft.class_8113.class_8122> beamEntities = new java.util.ArrayList<>();
        for (int i = 0; i < 10; i++) {
            net.minecraft.class_243 pos = eye.method_1019(dir.method_1021(1.0 + i * 1.5));

            net.minecraft.class_8113.class_8122 beam = new net.minecraft.class_8113.class_8122(
                    net.minecraft.class_1299.field_42456, world);
            // Each segment shows the MAGIC_BEAM item; tick later rescales it but never swaps the
            // item.
            beam.method_48897(new net.minecraft.class_1799(ModItems.MAGIC_BEAM));
            beam.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, player.method_36454(),
                    player.method_36455());
            // Initial scale of 2, 2, 2.2; tick replaces this transform every tick with values
            // multiplied by the beam's scale factor.
            beam.method_48849(new net.minecraft.class_4590(
                    new org.joml.Vector3f(0, 0, 0),
                    new org.joml.Quaternionf(),
                    new org.joml.Vector3f(2.0f, 2.0f, 2.2f),
                    new org.joml.Quaternionf()));
            applyBrightness(beam);
            beam.method_5780("aqua_beam_display");
            world.method_8649(beam);
            beamEntities.add(beam);
        }

        // Starts the 40-tick lifetime that tick uses for expiry, the scale ramps and the
        // once-per-target hit set.
        BEAM_DISPLAYS.add(new BeamData(player.method_5667(), now, now + 40, beamEntities, dir));

        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_15152.comp_349(),
                net.minecraft.class_3419.field_15248, 2.0f, 1.8f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14703,
                net.minecraft.class_3419.field_15248, 1.8f, 1.2f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14896.comp_349(),
                net.minecraft.class_3419.field_15248, 1.5f, 1.5f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14880,
                net.minecraft.class_3419.field_15248, 2.0f, 1.4f);

        world.method_14199(net.minecraft.class_2398.field_17909, eye.field_1352, eye.field_1351, eye.field_1350, 2, 0,
                0, 0, 0);
        return true;
    }

    /**
     * Despawns any existing orbit entities, re-scans allies within range, then gives every living
     * marked ally two effects and three orbiting shield displays for 100 ticks.
     */
    private static boolean executeSkill3(class_3222 player, PlayerAquaData data, long now) {
        class_3218 world = player.method_51469();

        // Clear old shields
        for (PlayerAquaData.ShieldOrbit orbit : data.activeShields) {
            for (UUID id : orbit.displayUuids) {
                net.minecraft.class_1297 e = world.method_14190(id);
                if (e != null)
                    e.method_31472();
            }
        }
        data.activeShields.clear();

        // Re-scan and re-mark nearby allies within 10 blocks to support correct
        // assignment
        net.minecraft.class_238 scanBox = player.method_5829().method_1014(10.0);
        java.util.List<net.minecraft.class_1309> nearby = world.method_8390(net.minecraft.class_1309.class, scanBox,
                e -> e.method_5805() && isAlly(player, e));
        // Newly found allies are added, while earlier marks, including allies now out of range,
        // are kept and still shielded if found in this world.
        for (net.minecraft.class_1309 ally : nearby) {
            data.markedAllies.add(ally.method_5667());
        }

        // Deploy 3 magic shields revolving around each marked ally
        for (UUID allyId : data.markedAllies) {
            net.minecraft.class_1297 ally = world.method_14190(allyId);
            // Marked UUIDs that are not found in the caster's world, or whose entity fails
            // method_5805, get no shields but stay marked.
            if (ally instanceof net.minecraft.class_1309 living && living.method_5805()) {
                // Apply two status effects for 5 seconds (100 ticks)
                living.method_6092(
                        new net.minecraft.class_1293(net.minecraft.class_1294.field_5907, 100, 0));
                // Effect field_5904 uses amplifier 1, while field_5907 above uses 0; both last 100
                // ticks.
                living.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5904, 100, 1));

                world.method_14199(net.minecraft.class_2398.field_11215, living.method_23317(),
                        living.method_23320(), living.method_23321(), 15, 0.3, 0.3, 0.3, 0.1);

                java.util.List<UUID> shieldIds = new java.util.ArrayList<>();
                float width = living.method_17681();
                // The orbit radius is at least 1.2, otherwise width plus 0.6: width 0.6 gives 1.2
                // and width 1.4 gives 2.0; shields float at half the ally's height.
                double r = Math.max(1.2, width + 0.6);
                double yOffset = living.method_17682() * 0.5;

                for (int i = 0; i < 3; i++) {
                    net.minecraft.class_8113.class_8122 shield = new net.minecraft.class_8113.class_8122(
                            net.minecraft.class_1299.field_42456, world);
                    shield.method_48897(new net.minecraft.class_1799(ModItems.MAGIC_SHIELD));
                    applyBrightness(shield);
                    shield.method_5780("aqua_shield_display");

                    // Shields start at 0, 120 and 240 degrees; the yaw is the negated angle minus
                    // 90, for example -210 for the second shield, matching how tick positions
                    // them.
                    double angle = Math.toRadians(i * 120.0);
                    shield.method_5808(
                            living.method_23317() + Math.cos(angle) * r,
                            living.method_23318() + yOffset,
                            living.method_23321() + Math.sin(angle) * r,
                            (float) Math.toDegrees(-angle) - 90f,
                            0f);
                    world.method_8649(shield);
                    shieldIds.add(shield.method_5667());
                }
                data.activeShields.add(new PlayerAquaData.ShieldOrbit(allyId, shieldIds));
            }
        }

        // Checked only inside the buff branch of tick.
        data.shieldExpireTick = now + 100; // Shields last 5 seconds (100 ticks)

        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_15150,
                net.minecraft.class_3419.field_15248, 1.5f, 1.2f);
        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14891,
                net.minecraft.class_3419.field_15248, 1.2f, 1.5f);

        return true;
    }

    /**
     * Summons up to three minions 1.5 blocks around the player at angle steps of
     * 2.0943951023931953 radians; the first sits at (x+1.5, y, z). Each gets equipment, a speed
     * value, a label and an initial target, then is registered in AQUA_MINIONS for 200 ticks.
     */
    private static boolean executeSkill4(class_3222 player, PlayerAquaData data, long now) {
        class_3218 world = player.method_51469();

        for (int i = 0; i < 3; i++) {
            net.minecraft.class_1551 drowned = net.minecraft.class_1299.field_6123.method_5883(world);
            // If method_5883 returns null, that slot is skipped entirely, with no registration or
            // particles, so fewer than three minions may appear.
            if (drowned != null) {
                double angle = 2.0943951023931953 * i;
                double sx = player.method_23317() + Math.cos(angle) * 1.5;
                double sz = player.method_23321() + Math.sin(angle) * 1.5;
                double sy = player.method_23318();

                drowned.method_5808(sx, sy, sz, (float) Math.toDegrees(angle), 0f);

                drowned.method_5673(net.minecraft.class_1304.field_6173,
                        new net.minecraft.class_1799(net.minecraft.class_1802.field_8547));
                drowned.method_5673(net.minecraft.class_1304.field_6169,
                        new net.minecraft.class_1799(net.minecraft.class_1802.field_8862));

                // Zero is passed to method_5946 for five slots, the two equipped above and three
                // others.
                drowned.method_5946(net.minecraft.class_1304.field_6173, 0.0f);
                drowned.method_5946(net.minecraft.class_1304.field_6169, 0.0f);
                drowned.method_5946(net.minecraft.class_1304.field_6174, 0.0f);
                drowned.method_5946(net.minecraft.class_1304.field_6172, 0.0f);
                drowned.method_5946(net.minecraft.class_1304.field_6166, 0.0f);

                // The attribute's base is set to 0.35 only when the entity has that attribute.
                net.minecraft.class_1324 speedAttr = drowned
                        .method_5996(net.minecraft.class_5134.field_23719);
                if (speedAttr != null) {
                    speedAttr.method_6192(0.35);
                }

                // isMinionOf and the retargeting filters look for this label through method_5752,
                // so it must match "aqua_drowned_minion" exactly.
                drowned.method_5780("aqua_drowned_minion");

                // Only when method_5781 returns non-null is the minion added to the owner's team
                // by its method_5820 name.
                if (player.method_5781() != null) {
                    world.method_14170().method_1172(drowned.method_5820(), player.method_5781());
                }
                drowned.method_5971();

                // Target closest player or mob
                net.minecraft.class_238 searchBox = drowned.method_5829().method_1014(10.0);
                // The nearest living non-ally player within the search box wins by squared
                // distance; only if there is none is the nearest non-minion, non-ally class_1588
                // chosen. The new minion is not yet in AQUA_MINIONS during these checks.
                net.minecraft.class_1657 enemyPlayer = world.method_8390(net.minecraft.class_1657.class, searchBox,
                        p -> p != player && !isAlly(player, p) && p.method_5805()).stream()
                        .min(java.util.Comparator.comparingDouble(p -> p.method_5858(drowned)))
                        .orElse(null);
                if (enemyPlayer != null) {
                    drowned.method_5980(enemyPlayer);
                } else {
                    net.minecraft.class_1588 enemyMob = world.method_8390(net.minecraft.class_1588.class, searchBox,
                            m -> m != drowned && !m.method_5752().contains("aqua_drowned_minion") && !isAlly(player, m)
                                    && m.method_5805())
                            .stream()
                            .min(java.util.Comparator.comparingDouble(m -> m.method_5858(drowned)))
                            .orElse(null);
                    if (enemyMob != null) {
                        drowned.method_5980(enemyMob);
                    }
                }

                // Added to the world only after equipment, team and target are set up.
                world.method_8649(drowned);

                // Registering the minion and marking it as an ally makes it count for isAquaAlly
                // and receive the caster's absorption and particles.
                AQUA_MINIONS.put(drowned.method_5667(), new MinionData(drowned.method_5667(), player.method_5667(),
                        now + 200));
                data.markedAllies.add(drowned.method_5667());

                world.method_14199(net.minecraft.class_2398.field_11202, sx, sy + 0.5, sz, 20, 0.3, 0.5, 0.3, 0.1);
                world.method_14199(net.dallavio.weapontu.WeaponTuMod.MAGIC_WATER, sx, sy + 1.0, sz, 15, 0.3, 0.5, 0.3,
                        0.05);
            }
        }

        world.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14980,
                net.minecraft.class_3419.field_15248, 1.5f, 1.0f);
        return true;
    }

    public static boolean isFallImmune(UUID uuid) {
        return FALL_IMMUNE.contains(uuid);
    }

    public static boolean isAquaMinion(UUID uuid) {
        return AQUA_MINIONS.containsKey(uuid);
    }

    /**
     * Checks run in order: same UUID; two players, via method_5722 or TeamHandler, which returns
     * false otherwise without further checks; a player and their own minion either way round; two
     * minions with the same owner; and finally e1.method_5722(e2). Null on either side is never an
     * ally.
     */
    public static boolean isAquaAlly(net.minecraft.class_1297 e1, net.minecraft.class_1297 e2) {
        if (e1 == null || e2 == null)
            return false;
        if (e1.method_5667().equals(e2.method_5667()))
            return true;
        if (e1 instanceof net.minecraft.class_1657 p1 && e2 instanceof net.minecraft.class_1657 p2) {
            if (p1.method_5722(p2))
                return true;
            if (net.dallavio.weapontu.handler.TeamHandler.areAllies(p1.method_5667(), p2.method_5667()))
                return true;
            return false;
        }
        if (e1 instanceof net.minecraft.class_1657 p && isMinionOf(e2, p.method_5667()))
            return true;
        if (e2 instanceof net.minecraft.class_1657 p && isMinionOf(e1, p.method_5667()))
            return true;
        if (e1.method_5752().contains("aqua_drowned_minion") && e2.method_5752().contains("aqua_drowned_minion")) {
            MinionData m1 = AQUA_MINIONS.get(e1.method_5667());
            MinionData m2 = AQUA_MINIONS.get(e2.method_5667());
            if (m1 != null && m2 != null && m1.ownerUuid.equals(m2.ownerUuid))
                return true;
        }
        return e1.method_5722(e2);
    }

    /**
     * Needs both the label and a live registry entry, so a minion whose entry was dropped stops
     * counting as its owner's ally even while it still carries the label.
     */
    private static boolean isMinionOf(net.minecraft.class_1297 entity, UUID ownerUuid) {
        if (entity.method_5752().contains("aqua_drowned_minion")) {
            MinionData md = AQUA_MINIONS.get(entity.method_5667());
            return md != null && md.ownerUuid.equals(ownerUuid);
        }
        return false;
    }

    /**
     * Passes the player as the first argument, so the player-specific branches of isAquaAlly are
     * checked before the minion branches.
     */
    public static boolean isAlly(net.minecraft.class_1657 player, net.minecraft.class_1297 entity) {
        return isAquaAlly(player, entity);
    }

    /**
     * Three passes each tick: per-player meter and buff, then beams, then minions. Several timers
     * use elapsed modulo a period, so they assume one call per server tick; a skipped tick skips
     * that tick's effects.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        long now = server.method_3780();

        // 1. Player active buff and passive decay loops
        for (class_3222 player : server.method_3760().method_14571()) {
            // Players that never had data created, by a charge gain, sync or activation, are
            // skipped.
            PlayerAquaData data = DATA_MAP.get(player.method_5667());
            if (data == null)
                continue;
            class_3218 world = player.method_51469();

            // Passive decay: lose 30 charge every 2 seconds (40 ticks)
            // once no damage was taken or dealt for 10 seconds (200 ticks).
            if (!data.buffActive && data.charge > 0 && data.charge < 300) {
                // A full meter of 300 never decays, and only a partial one does. Example: charge
                // 150 with a last gain at tick 1000 drops to 120 at 1200, 90 at 1240, and so on to
                // 0; rawCharge is reset to the integer, dropping any fraction.
                if (now - data.lastDamageTick >= 200 && now - data.lastDecayTick >= 40) {
                    data.charge = Math.max(0, data.charge - 30);
                    data.rawCharge = data.charge;
                    data.lastDecayTick = now;
                    sync(player);
                    try {
                        net.dallavio.weapontu.WeaponTuSavedData.getServerState(player.method_51469().method_8503())
                                .method_80();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Skill 1 slam detection
            if (data.slamPending) {
                // This sits outside the buff check, so a slam started just before expiry still
                // resolves.
                if ((player.method_24828() && player.method_23318() < data.slamLiftY)
                        || (now - data.slamStartTick >= 60)) { // Landed or 3 seconds timeout
                    triggerSlamImpact(player, data);
                }
            }

            if (data.buffActive) {
                long elapsed = now - data.buffStartTick;

                // Grant additional 2 absorption every 5 seconds (100 ticks) to marked allies
                if (now - data.lastAbsorptionTick >= 100) {
                    // The timestamp is updated before granting, so each grant is spaced 100 ticks
                    // from the previous one.
                    data.lastAbsorptionTick = now;
                    grantAbsorptionToAllies(player, data, world);
                }

                // Spawn magic water particles around marked allies every 3 ticks
                if (elapsed % 3 == 0) {
                    // Two particles per living marked ally every third elapsed tick, at a random
                    // angle and a radius of half the width plus up to 0.35, with height random up
                    // to max(0.5, height).
                    for (UUID allyId : data.markedAllies) {
                        net.minecraft.class_1297 ally = world.method_14190(allyId);
                        if (ally instanceof net.minecraft.class_1309 living && living.method_5805()) {
                            for (int i = 0; i < 2; i++) {
                                double a = world.field_9229.method_43058() * Math.PI * 2.0;
                                double r = living.method_17681() * 0.5 + world.field_9229.method_43058() * 0.35;
                                world.method_14199(net.dallavio.weapontu.WeaponTuMod.MAGIC_WATER,
                                        living.method_23317() + Math.cos(a) * r,
                                        living.method_23318()
                                                + world.field_9229.method_43058() * Math.max(0.5, living.method_17682()),
                                        living.method_23321() + Math.sin(a) * r,
                                        1, 0, 0.02, 0, 0);
                            }
                        }
                    }
                }

                // Unlock skills in order at 7, 14, 21, 28 seconds (140, 280, 420, 560 ticks)
                if (elapsed >= 140 && data.unlockedSkill < 1) {
                    // Each unlock checks unlockedSkill below its number, so it fires once; if
                    // several thresholds are crossed in the same tick, they all fire here in
                    // order.
                    data.unlockedSkill = 1;
                    player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.skill1_ready"),
                            false);
                    world.method_8396(null, player.method_24515(),
                            net.minecraft.class_3417.field_14725.comp_349(),
                            net.minecraft.class_3419.field_15248, 1.2f, 1.5f);
                    sync(player);
                }
                if (elapsed >= 280 && data.unlockedSkill < 2) {
                    data.unlockedSkill = 2;
                    player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.skill2_ready"),
                            false);
                    world.method_8396(null, player.method_24515(),
                            net.minecraft.class_3417.field_14725.comp_349(),
                            net.minecraft.class_3419.field_15248, 1.2f, 1.7f);
                    sync(player);
                }
                if (elapsed >= 420 && data.unlockedSkill < 3) {
                    data.unlockedSkill = 3;
                    player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.skill3_ready"),
                            false);
                    world.method_8396(null, player.method_24515(),
                            net.minecraft.class_3417.field_14725.comp_349(),
                            net.minecraft.class_3419.field_15248, 1.2f, 1.9f);
                    sync(player);
                }
                if (elapsed >= 560 && data.unlockedSkill < 4) {
                    data.unlockedSkill = 4;
                    player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.skill4_ready"),
                            false);
                    world.method_8396(null, player.method_24515(),
                            net.minecraft.class_3417.field_14725.comp_349(),
                            net.minecraft.class_3419.field_15248, 1.2f, 2.0f);
                    sync(player);
                }

                // Orbit shields and check/cleanup duration expiry
                if (!data.activeShields.isEmpty()) {
                    // While shields are live, each orbit is moved around its ally; orbits whose
                    // ally is missing or dead are despawned and removed. Once the expiry tick
                    // passes, all orbits are removed together.
                    if (now < data.shieldExpireTick) {
                        java.util.Iterator<PlayerAquaData.ShieldOrbit> orbitIt = data.activeShields.iterator();
                        while (orbitIt.hasNext()) {
                            PlayerAquaData.ShieldOrbit orbit = orbitIt.next();
                            net.minecraft.class_1297 target = world.method_14190(orbit.targetUuid);
                            if (target != null && target.method_5805()) {
                                float width = target.method_17681();
                                double r = Math.max(1.2, width + 0.6);
                                double yOffset = target.method_17682() * 0.5;

                                for (int i = 0; i < orbit.displayUuids.size(); i++) {
                                    net.minecraft.class_1297 e = world.method_14190(orbit.displayUuids.get(i));
                                    if (e instanceof net.minecraft.class_8113.class_8122 shield
                                            && shield.method_5805()) {
                                        // The angle advances 6 degrees per server tick and the
                                        // shields stay 120 degrees apart, so one orbit takes 60
                                        // ticks; for example, at tick 100 shield 1 sits at 720
                                        // degrees.
                                        double a = Math
                                                .toRadians((server.method_3780() * 6 + i * 120.0)); // subtle
                                                                                                    // angular
                                                                                                    // velocity
                                        shield.method_5808(
                                                target.method_23317() + Math.cos(a) * r,
                                                target.method_23318() + yOffset,
                                                target.method_23321() + Math.sin(a) * r,
                                                (float) Math.toDegrees(-a) - 90f,
                                                0f);
                                    }
                                }
                            } else {
                                // Marked ally is dead or out of world! Clear their shields immediately and
                                // discard mapping
                                for (UUID id : orbit.displayUuids) {
                                    net.minecraft.class_1297 e = world.method_14190(id);
                                    if (e != null)
                                        e.method_31472();
                                }
                                // Removing through the iterator lets an orbit be dropped while the
                                // list is being walked.
                                orbitIt.remove();
                            }
                        }
                    } else {
                        // Shield expired! Remove all orbital shield entities
                        for (PlayerAquaData.ShieldOrbit orbit : data.activeShields) {
                            for (UUID id : orbit.displayUuids) {
                                net.minecraft.class_1297 e = world.method_14190(id);
                                if (e != null)
                                    e.method_31472();
                            }
                        }
                        data.activeShields.clear();
                    }
                }

                // Expiry check (36 seconds)
                if (now >= data.buffEndTick) {
                    // Cleanup happens in the same tick the buff ends: shields despawned, marks
                    // cleared, cooldowns started, HUD reset and a final sync sent.
                    data.buffActive = false;

                    // Clean up any living shields
                    for (PlayerAquaData.ShieldOrbit orbit : data.activeShields) {
                        for (UUID id : orbit.displayUuids) {
                            net.minecraft.class_1297 e = world.method_14190(id);
                            if (e != null)
                                e.method_31472();
                        }
                    }
                    data.activeShields.clear();

                    data.markedAllies.clear(); // Clear marked allies when buff expires

                    // Apply 3 minute cooldown
                    WeaponTuState.setCooldown(player.method_5667(), WeaponKind.AQUA_STAFF, now);
                    player.method_7357().method_7906(ModItems.AQUA_STAFF, 3600);

                    // Reset skill HUD timer
                    ServerPlayNetworking.send(player, new SyncSkillDurationPayload("aqua_staff", 0, 720));

                    // The expiry message is sent before the final sync, which reports zero
                    // remaining ticks because buffEndTick is now reached.
                    player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.aqua_staff.expired"),
                            false);
                    sync(player);
                } else if (elapsed % 20 == 0) {
                    // Between state changes, the HUD's remaining time is refreshed every 20
                    // elapsed ticks.
                    sync(player); // Periodic remaining ticks synchronization
                }
            }
        }

        // 2. Synchronize, update, and destroy active beam display entities
        java.util.Iterator<BeamData> beamIt = BEAM_DISPLAYS.iterator();
        // Each beam is removed at its expiry tick, and otherwise re-aimed, rescaled, decorated
        // with particles and tested for hits.
        while (beamIt.hasNext()) {
            BeamData bd = beamIt.next();
            // At expiry, segments still passing method_5805 are discarded, and the entry is
            // dropped before any update.
            if (now >= bd.expireTick) {
                for (net.minecraft.class_8113.class_8122 e : bd.entities) {
                    if (e != null && e.method_5805())
                        e.method_31472();
                }
                beamIt.remove();
                continue;
            }

            // The world is taken from the online caster if possible, otherwise from the first
            // segment; with neither, the beam is skipped this tick but still expires on schedule.
            class_3222 caster = server.method_3760().method_14602(bd.ownerUuid);
            class_3218 sw = (caster != null ? caster.method_51469() : null);
            if (sw == null && !bd.entities.isEmpty() && bd.entities.get(0).method_37908() instanceof class_3218 bsw) {
                sw = bsw;
            }
            if (sw == null)
                continue;

            net.minecraft.class_243 origin;
            net.minecraft.class_243 dir;
            float yaw;
            float pitch;

            // With a living caster, the beam follows the current aim every tick and lockedDir
            // records it. Otherwise the origin is the first segment's position, the direction is
            // the stored lockedDir, and yaw and pitch are 0.
            if (caster != null && caster.method_5805()) {
                origin = caster.method_33571().method_1031(0, -0.2, 0);
                dir = caster.method_5828(1.0f);
                yaw = caster.method_36454();
                pitch = caster.method_36455();
                bd.lockedDir = dir;
            } else {
                // Caster disconnected or offline; lock at the last known direction
                origin = bd.entities.isEmpty() ? new net.minecraft.class_243(0, 0, 0)
                        : bd.entities.get(0).method_19538();
                dir = bd.lockedDir;
                yaw = 0f;
                pitch = 0f;
            }

            long elapsed = now - bd.startTick;
            float scaleFactor;
            // Scale ramps up over ticks 0 to 9, holds at 1 from 10 to 30, and ramps down to tick
            // 40, never below 0.15. Example: elapsed 0 gives 0.15 instead of 0.1, elapsed 4 gives
            // 0.5, and elapsed 35 gives 0.5.
            if (elapsed < 10) {
                scaleFactor = Math.max(0.15f, (elapsed + 1) / 10.0f);
            } else if (elapsed <= 30) {
                scaleFactor = 1.0f;
            } else {
                scaleFactor = Math.max(0.15f, (40 - elapsed) / 10.0f);
            }

            // Play volume-scaled looping sound effects
            if (elapsed % 8 == 0) {
                // Three sounds every 8 elapsed ticks, with volume multiplied by the scale factor
                // so they fade with the beam.
                sw.method_8396(null, net.minecraft.class_2338.method_49638(origin),
                        net.minecraft.class_3417.field_15045,
                        net.minecraft.class_3419.field_15248, 1.4f * scaleFactor, 1.4f);
                sw.method_8396(null, net.minecraft.class_2338.method_49638(origin),
                        net.minecraft.class_3417.field_14880,
                        net.minecraft.class_3419.field_15248, 1.3f * scaleFactor, 1.5f);
                sw.method_8396(null, net.minecraft.class_2338.method_49638(origin),
                        net.minecraft.class_3417.field_14717.comp_349(),
                        net.minecraft.class_3419.field_15248, 1.0f * scaleFactor, 1.8f);
            }

            // Update the 10 segments of the beam
            float displayScale = 2.0f * scaleFactor;
            // Segments are re-placed at the same 1.0 + 1.5i spacing used at spawn; null or dead
            // ones are skipped without being removed.
            for (int i = 0; i < bd.entities.size(); i++) {
                net.minecraft.class_8113.class_8122 bEntity = bd.entities.get(i);
                if (bEntity == null || !bEntity.method_5805())
                    continue;

                // Segment positions come from the current origin and direction, so the whole beam
                // swings with the caster's aim.
                net.minecraft.class_243 partPos = origin
                        .method_1019(dir.method_1021(1.0 + i * 1.5));
                bEntity.method_5808(partPos.field_1352, partPos.field_1351, partPos.field_1350, yaw, pitch);

                // Dynamically maintain the visual expansion/contraction
                bEntity.method_48849(new net.minecraft.class_4590(
                        new org.joml.Vector3f(0, 0, 0),
                        new org.joml.Quaternionf(),
                        new org.joml.Vector3f(displayScale, displayScale, 2.2f * scaleFactor),
                        new org.joml.Quaternionf()));
            }

            // Particle effects along the trajectory
            net.minecraft.class_243 upApprox = Math.abs(dir.field_1351) > 0.95
                    ? new net.minecraft.class_243(1, 0, 0)
                    : new net.minecraft.class_243(0, 1, 0);
            // right and up form a frame perpendicular to the beam; the helper switches to the x
            // axis when the direction is nearly vertical (|y| > 0.95), so the cross product does
            // not collapse toward zero.
            net.minecraft.class_243 right = dir.method_1036(upApprox).method_1029();
            net.minecraft.class_243 up = right.method_1036(dir).method_1029();

            // Samples at 0.5, 1.3, and so on up to 15.7, twenty points along the beam.
            for (double d = 0.5; d <= 16.0; d += 0.8) {
                net.minecraft.class_243 center = origin.method_1019(dir.method_1021(d));

                // Main beam center particles
                sw.method_14199(net.minecraft.class_2398.field_11207,
                        center.field_1352, center.field_1351, center.field_1350,
                        1, dir.field_1352 * 0.4, dir.field_1351 * 0.4, dir.field_1350 * 0.4, 0.02);
                // The count rounds 2 times the scale and never goes below 1: scale 0.15 gives 1
                // and full scale gives 2.
                sw.method_14199(net.dallavio.weapontu.WeaponTuMod.MAGIC_WATER,
                        center.field_1352, center.field_1351, center.field_1350,
                        Math.max(1, Math.round(2 * scaleFactor)),
                        0.15 * scaleFactor, 0.15 * scaleFactor, 0.15 * scaleFactor, 0.05);

                // Extra particles around the beam center
                sw.method_14199(net.minecraft.class_2398.field_22246,
                        center.field_1352, center.field_1351, center.field_1350,
                        1, dir.field_1352 * 0.25, dir.field_1351 * 0.25, dir.field_1350 * 0.25, 0.02);
                sw.method_14199(net.minecraft.class_2398.field_28479,
                        center.field_1352, center.field_1351, center.field_1350,
                        1, 0.2 * scaleFactor, 0.2 * scaleFactor, 0.2 * scaleFactor, 0.02);

                // Double helix swirling dark blue particles
                double theta = elapsed * 0.35 + d * 0.75;
                // Two strands half a turn apart; theta advances 0.35 per tick and 0.75 per block,
                // and the radius widens along the beam, for example 1.1 at d = 10 at full scale.
                double radius = (0.8 + 0.03 * d) * scaleFactor;
                net.minecraft.class_243 offset1 = right.method_1021(Math.cos(theta) * radius)
                        .method_1019(up.method_1021(Math.sin(theta) * radius));
                net.minecraft.class_243 offset2 = right.method_1021(Math.cos(theta + Math.PI) * radius)
                        .method_1019(up.method_1021(Math.sin(theta + Math.PI) * radius));

                sw.method_14199(DARK_BLUE_DUST,
                        center.field_1352 + offset1.field_1352, center.field_1351 + offset1.field_1351,
                        center.field_1350 + offset1.field_1350,
                        1, 0, 0, 0, 0);
                sw.method_14199(DARK_BLUE_DUST,
                        center.field_1352 + offset2.field_1352, center.field_1351 + offset2.field_1351,
                        center.field_1350 + offset2.field_1350,
                        1, 0, 0, 0, 0);
            }

            // Shockwave particles every 10 ticks while the beam is at full size
            if (elapsed >= 10 && elapsed <= 30 && elapsed % 10 == 0) {
                // Fires only at elapsed 10, 20 and 30, at 4, 8, 12 and 16 blocks along the beam.
                for (double sd = 4.0; sd <= 16.0; sd += 4.0) {
                    net.minecraft.class_243 shockPos = origin.method_1019(dir.method_1021(sd));
                    sw.method_14199(net.minecraft.class_2398.field_38908,
                            shockPos.field_1352, shockPos.field_1351, shockPos.field_1350, 1, 0, 0, 0, 0);
                }
            }

            // Scan intersecting mobs
            net.minecraft.class_243 rayDir = dir.method_1029();
            // The box around the 16-block segment, passed through method_1014 with 2.5, is only a
            // coarse prefilter; the exact cylinder test follows.
            net.minecraft.class_243 start = origin;
            net.minecraft.class_243 end = origin.method_1019(rayDir.method_1021(16.0));
            net.minecraft.class_238 scanBox = new net.minecraft.class_238(start, end).method_1014(2.5);

            // With the caster offline, caster is null and isAquaAlly returns false, so every
            // living entity in the box is a candidate.
            java.util.List<net.minecraft.class_1309> targets = sw.method_8390(net.minecraft.class_1309.class, scanBox,
                    e -> e != caster && !isAlly(caster, e) && e.method_5805());

            for (net.minecraft.class_1309 target : targets) {
                net.minecraft.class_243 targetCenter = target.method_5829().method_1005();
                net.minecraft.class_243 toTarget = targetCenter.method_1020(origin);
                // Projection of the target's center onto the beam; centers behind the origin or
                // beyond 16 blocks are ignored.
                double proj = toTarget.method_1026(rayDir);
                if (proj < 0 || proj > 16.0)
                    continue;

                net.minecraft.class_243 closestPoint = origin.method_1019(rayDir.method_1021(proj));
                // Hit test on perpendicular distance. Example: at full scale, width 0.6 gives a
                // hit radius of 1.8, so a center 1.7 blocks off the axis is hit and one 2.0 blocks
                // off is not.
                double distSq = closestPoint.method_1025(targetCenter);
                double hitRadius = 1.5 * scaleFactor + target.method_17681() * 0.5;
                if (distSq <= hitRadius * hitRadius) {
                    // Each target takes 3 damage at most once per beam, however many ticks it
                    // stays inside.
                    if (bd.hitEntities.add(target.method_5667())) {
                        // Deals 3 damage once per target + particles
                        target.field_6008 = 0;
                        // The damage source uses the caster as both arguments, which may be null
                        // when the caster is offline.
                        net.dallavio.weapontu.WeaponTuState.damageWithNotify(target,
                                sw.method_48963().method_48797(net.minecraft.class_8111.field_42349, caster, caster),
                                3.0f,
                                caster);

                        sw.method_14199(net.dallavio.weapontu.WeaponTuMod.MAGIC_WATER,
                                target.method_23317(), target.method_23320(), target.method_23321(),
                                12, 0.2, 0.2, 0.2, 0.05);
                        sw.method_14199(net.minecraft.class_2398.field_11202,
                                target.method_23317(), target.method_23320(), target.method_23321(),
                                8, 0.2, 0.2, 0.2, 0.1);
                    }
                }
            }
        }

        // 3. Tick and maintain summoned Aqua Minions
        java.util.Iterator<Map.Entry<UUID, MinionData>> minionIt = AQUA_MINIONS.entrySet().iterator();
        // Each minion is searched for in every world, since it is tracked by UUID alone.
        while (minionIt.hasNext()) {
            Map.Entry<UUID, MinionData> entry = minionIt.next();
            MinionData md = entry.getValue();

            net.minecraft.class_1297 ent = null;
            for (class_3218 sw : server.method_3738()) {
                ent = sw.method_14190(md.minionUuid);
                if (ent != null)
                    break;
            }

            // Missing or dead minions are only dropped from the registry here; their UUID can
            // remain in the owner's markedAllies.
            if (ent == null || !ent.method_5805()) {
                minionIt.remove();
                continue;
            }

            // At expiry, particles are spawned at the entity before it is discarded and
            // unregistered.
            if (now >= md.expireTick) {
                // Despawning effect
                class_3218 sw = (class_3218) ent.method_37908();
                sw.method_14199(net.minecraft.class_2398.field_11202, ent.method_23317(), ent.method_23318() + 0.5,
                        ent.method_23321(),
                        20, 0.3, 0.5, 0.3, 0.1);
                ent.method_31472();
                minionIt.remove();
                continue;
            }

            if (ent instanceof net.minecraft.class_1551 drowned) {
                // Re-target if target is missing, dead or an aqua ally
                net.minecraft.class_1309 currentTarget = drowned.method_5968();
                // Retargets when the target is missing, dead or has since become an ally. With the
                // owner offline, owner is null and every living player or non-minion class_1588 in
                // range is a candidate.
                if (currentTarget == null || !currentTarget.method_5805() || isAquaAlly(drowned, currentTarget)) {
                    class_3218 sw = (class_3218) drowned.method_37908();
                    net.minecraft.class_238 searchBox = drowned.method_5829().method_1014(10.0);

                    class_3222 owner = server.method_3760().method_14602(md.ownerUuid);

                    net.minecraft.class_1657 enemyPlayer = sw.method_8390(net.minecraft.class_1657.class, searchBox,
                            p -> p.method_5805() && (owner == null || !isAquaAlly(owner, p))).stream()
                            .min(java.util.Comparator.comparingDouble(p -> p.method_5858(drowned)))
                            .orElse(null);
                    if (enemyPlayer != null) {
                        drowned.method_5980(enemyPlayer);
                    } else {
                        net.minecraft.class_1588 enemyMob = sw.method_8390(net.minecraft.class_1588.class, searchBox,
                                m -> m != drowned && !m.method_5752().contains("aqua_drowned_minion")
                                        && m.method_5805()
                                        && (owner == null || !isAquaAlly(owner, m)))
                                .stream()
                                .min(java.util.Comparator.comparingDouble(m -> m.method_5858(drowned)))
                                .orElse(null);
                        if (enemyMob != null) {
                            drowned.method_5980(enemyMob);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each marked UUID is resolved as the caster itself, then as an online player on any world,
     * and finally as an entity in the caster's world. Each living ally gets 2 more absorption than
     * it currently has, and a 1200-tick field_5898 effect whose amplifier is max(4, ceil(new/4)):
     * 4 becomes 6 with amplifier 4, and 18 becomes 20 with amplifier 5.
     */
    private static void grantAbsorptionToAllies(class_3222 player, PlayerAquaData data, class_3218 world) {
        for (UUID allyId : data.markedAllies) {
            net.minecraft.class_1309 livingAlly = null;
            if (allyId.equals(player.method_5667())) {
                livingAlly = player;
            } else {
                class_3222 sp = player.method_5682().method_3760().method_14602(allyId);
                if (sp != null) {
                    livingAlly = sp;
                } else {
                    net.minecraft.class_1297 e = world.method_14190(allyId);
                    if (e instanceof net.minecraft.class_1309 l) {
                        livingAlly = l;
                    }
                }
            }

            if (livingAlly != null && livingAlly.method_5805()) {
                float currentAbs = livingAlly.method_6067();
                float newAbs = currentAbs + 2.0f;
                int amp = Math.max(4, (int) Math.ceil(newAbs / 4.0f));
                livingAlly.method_6092(
                        new net.minecraft.class_1293(net.minecraft.class_1294.field_5898, 1200, amp, false, false,
                                true));
                // method_6073 runs after the effect is applied, so the value it writes is the last
                // one set here.
                livingAlly.method_6073(newAbs);

                // Play grant particles
                world.method_14199(net.minecraft.class_2398.field_11202, livingAlly.method_23317(),
                        livingAlly.method_23320(), livingAlly.method_23321(), 8, 0.3, 0.3, 0.3, 0.05);
                world.method_14199(net.dallavio.weapontu.WeaponTuMod.MAGIC_WATER, livingAlly.method_23317(),
                        livingAlly.method_23318() + 1.0, livingAlly.method_23321(), 8, 0.3, 0.5, 0.3, 0.05);
            }
        }
    }

    /**
     * Ends any buff and clears charge, skill progress, shields, marks, fall immunity, the
     * AQUA_STAFF cooldown entry and the item cooldown, then refreshes the client. Beams and
     * minions already spawned are left to tick.
     */
    public static void reset(class_3222 player) {
        if (player == null)
            return;

        UUID uid = player.method_5667();
        PlayerAquaData data = DATA_MAP.get(uid);
        if (data != null) {
            // Despawn active shields if any
            for (PlayerAquaData.ShieldOrbit orbit : data.activeShields) {
                for (UUID id : orbit.displayUuids) {
                    net.minecraft.class_1297 e = player.method_51469().method_14190(id);
                    if (e != null)
                        e.method_31472();
                }
            }
            data.activeShields.clear();

            data.markedAllies.clear();
            data.buffActive = false;
            data.buffStartTick = 0L;
            data.buffEndTick = 0L;
            data.charge = 0;
            data.rawCharge = 0.0f;
            data.unlockedSkill = 0;
            data.nextSkill = 1;
            data.slamPending = false;
            try {
                // Saved data is only touched when the player had data; exceptions are swallowed as
                // elsewhere.
                net.dallavio.weapontu.WeaponTuSavedData.getServerState(player.method_51469().method_8503()).method_80();
            } catch (Exception ignored) {
            }
        }
        FALL_IMMUNE.remove(uid);
        Map<WeaponKind, Long> map = net.dallavio.weapontu.WeaponTuState.COOLDOWNS.get(uid);
        if (map != null) {
            map.remove(WeaponKind.AQUA_STAFF);
        }
        // Passing 0 as the duration here stands against the 3600 set at buff expiry.
        player.method_7357().method_7906(ModItems.AQUA_STAFF, 0);
        ServerPlayNetworking.send(player, new SyncSkillDurationPayload("aqua_staff", 0, 720));
        sync(player);
    }

    /**
     * Returns early for a null player or when method_14239 is true. Because it calls
     * getOrCreateData, it also creates data for players who had none, so tick starts visiting
     * them.
     */
    public static void sync(class_3222 player) {
        if (player == null || player.method_14239()) {
            return;
        }
        PlayerAquaData data = getOrCreateData(player.method_5667());
        // Clamped at zero, so a buff that ended, or one that never ran with buffEndTick 0, reports
        // 0 remaining.
        int ticksRemaining = (int) Math.max(0,
                data.buffEndTick - player.method_51469().method_8503().method_3780());
        AquaStaffSyncPayload payload = new AquaStaffSyncPayload(
                player.method_5667(),
                data.charge,
                data.buffActive,
                ticksRemaining,
                data.unlockedSkill,
                data.nextSkill);
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Writes the display entity into a compound, adds a brightness compound with block and sky set
     * to 15, and reads it back; any failure is ignored and the entity keeps its default
     * brightness.
     */
    private static void applyBrightness(net.minecraft.class_8113.class_8122 d) {
        try {
            net.minecraft.class_2487 tag = new net.minecraft.class_2487();
            d.method_5647(tag);
            net.minecraft.class_2487 b = new net.minecraft.class_2487();
            b.method_10569("block", 15);
            b.method_10569("sky", 15);
            tag.method_10566("brightness", b);
            d.method_5651(tag);
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Runs the Elder Eye helmet's possession ability on the server. A wearer who sneaks gains damage
 * reduction, then channels by staring at a living entity until a counter fills. Then they swap
 * into that entity's body for a fixed number of ticks, while a decoy copy holds their real body.
 * tickServer drives everything once per tick, calling tickStareRaycast to fill the channel,
 * activatePossession to start a swap and endPossession to undo it, all sharing static maps keyed
 * by caster UUID that other handlers query. A player target who is offline when a possession ends
 * gets a PendingReturn, saved through WeaponTuSavedData and applied by onPlayerJoin once
 * loadFromDisk has filled the map.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponCooldownManager;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuMod;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.GhastlyMountEntity;
import net.dallavio.weapontu.entity.KillerMountEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.dallavio.weapontu.network.ElderEyeChannelPayload;
import net.dallavio.weapontu.network.ElderEyePossessSyncPayload;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1324;
import net.minecraft.class_1496;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3959;
import net.minecraft.class_4081;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static state and static methods; the private constructor keeps it from being
 * instantiated.
 */
public final class ElderEyeOfPossessionHandler {
    /**
     * Sneak ticks after which damage reduction applies and the helmet display value and particles
     * change; a sneak count of 19 does not qualify, 20 does.
     */
    private static final int SNEAK_DR_THRESHOLD_TICKS = 20;
    /**
     * Stare counter value at which possession fires; tickServer also reuses it to play a sound on
     * the tick the sneak counter reaches exactly this value.
     */
    private static final int STARE_CHANNEL_THRESHOLD_TICKS = 50;
    /**
     * Length of one possession; PossessionState.remainingTicks starts here and endPossession
     * subtracts the remainder from it to get elapsed time.
     */
    private static final int POSSESSION_DURATION_TICKS = 200;
    /**
     * Length of the stare ray from the eye position, in blocks along the look vector.
     */
    private static final double STARE_MAX_RANGE = 24.0;
    /**
     * Fallback cooldown, used only when WeaponCooldownManager reports zero or less for this
     * weapon.
     */
    private static final long ACTIVE_COOLDOWN_TICKS = 600L;

    /**
     * Consecutive sneak ticks per player; reset to 0 on any tick without sneaking or while
     * possessing, and removed when the helmet is off or the player disconnects.
     */
    private static final Map<UUID, Integer> SNEAK_TICKS = new ConcurrentHashMap<>();
    /**
     * Entity being stared at per caster; an entry here alone makes isChanneling true.
     */
    private static final Map<UUID, UUID> STARE_TARGET = new ConcurrentHashMap<>();
    /**
     * Stare progress per caster, held as a float so it can decay by fractions of a tick; never
     * exceeds STARE_CHANNEL_THRESHOLD_TICKS.
     */
    private static final Map<UUID, Float> STARE_TICKS = new ConcurrentHashMap<>();
    /**
     * Server tick when the caster last had the stare target in sight, used for the 40-tick grace
     * before progress decays.
     */
    private static final Map<UUID, Long> LAST_LOOK_TICK = new ConcurrentHashMap<>();
    /**
     * Absolute server tick until which a caster cannot advance a channel; written by endPossession
     * and checked in tickServer.
     */
    private static final Map<UUID, Long> ACTIVE_COOLDOWNS = new ConcurrentHashMap<>();

    /**
     * Drops only the channel-blocking entry; the WeaponTuState cooldown and the item cooldown set
     * in endPossession are left in place.
     */
    public static void resetCooldown(UUID uid) {
        ACTIVE_COOLDOWNS.remove(uid);
    }

    /**
     * Everything needed to undo one possession, stored in ACTIVE_POSSESSIONS under the caster's
     * UUID. Final fields are snapshots taken in activatePossession before the caster is changed;
     * the mutable fields are filled in afterwards depending on whether the target is a player, a
     * CompanionEntity bot or another mob.
     */
    public static class PossessionState {
        public final UUID casterId;
        public final UUID targetId;
        public final UUID bodyDecoyId;
        
        /**
         * Where and how the caster's real body stood; the decoy spawns here and the caster is
         * teleported back here on return.
         */
        public final class_5321<class_1937> anchorWorldKey;
        public final class_243 anchorPos;
        public final float anchorYaw;
        public final float anchorPitch;
        
        /**
         * Counted down once per tick in tickServer; the possession ends when it reaches 0.
         */
        public int remainingTicks;
        
        /**
         * Caster vitals before the swap; the health also serves as the baseline for the decoy
         * damage penalty on return.
         */
        public final float originalCasterHp;
        public final int originalCasterFood;
        public final float originalCasterSaturation;
        public final double originalCasterMaxHealth;
        public final double originalCasterAttackDamage;
        /**
         * Copies of every caster inventory slot in slot order, written back after the caster's
         * inventory is cleared on return.
         */
        public final List<class_1799> originalCasterInventory = new ArrayList<>();
        /**
         * Effects active at the swap; each is reapplied on return with the elapsed possession time
         * subtracted.
         */
        public final List<class_1293> originalCasterEffects = new ArrayList<>();
        /**
         * Caster's WeaponTuState cooldowns at the swap, restored on return because possessing a
         * player replaces the caster's map with the victim's.
         */
        public final Map<WeaponKind, Long> originalCasterCooldowns = new ConcurrentHashMap<>();
        
        /**
         * Chooses the branch taken on start and end: player targets keep existing and are
         * camera-locked, other targets are discarded and rebuilt from savedMobNbt.
         */
        public final boolean isPlayerTarget;
        /**
         * Game mode handed back to the target player; null falls back to class_1934.field_9215 in
         * endPossession.
         */
        public class_1934 prevTargetGameMode;
        public UUID possessedSkinUuid = null;
        /**
         * Copy of the target player's head-slot item; on hand-back it replaces the Elder Eye stack
         * wherever that stack sits in the caster's inventory.
         */
        public class_1799 targetSavedHelmet = class_1799.field_8037;

        /**
         * Serialized mob and its entity type, used to spawn a replacement at the caster's final
         * position because the original mob is discarded.
         */
        public class_2487 savedMobNbt;
        public class_1299<?> savedMobType;
        /**
         * Set for CompanionEntity targets; their gear stays with the caster, so nothing is dropped
         * on return and restored equipment gets a drop chance of zero.
         */
        public boolean isBotTarget = false;
        /**
         * Copies of a juggernaut bot's juggWeapons, with empty stacks for null or empty entries,
         * reassigned to the rebuilt bot.
         */
        public class_1799[] savedJuggWeapons = null;
        public final Map<class_1304, class_1799> savedMobEquipment = new EnumMap<>(class_1304.class);

        /**
         * Voluntary return needs a release and then a new sneak; starting false keeps the sneak
         * still held from channeling from ending the possession on its first tick.
         */
        public boolean hasReleasedSneak = false;

        public PossessionState(UUID casterId, UUID targetId, UUID bodyDecoyId,
                               class_5321<class_1937> anchorWorldKey, class_243 anchorPos, float anchorYaw, float anchorPitch, int remainingTicks,
                               float originalCasterHp, int originalCasterFood, float originalCasterSaturation,
                               double originalCasterMaxHealth, double originalCasterAttackDamage, boolean isPlayerTarget) {
            this.casterId = casterId;
            this.targetId = targetId;
            this.bodyDecoyId = bodyDecoyId;
            this.anchorWorldKey = anchorWorldKey;
            this.anchorPos = anchorPos;
            this.anchorYaw = anchorYaw;
            this.anchorPitch = anchorPitch;
            this.remainingTicks = remainingTicks;
            this.originalCasterHp = originalCasterHp;
            this.originalCasterFood = originalCasterFood;
            this.originalCasterSaturation = originalCasterSaturation;
            this.originalCasterMaxHealth = originalCasterMaxHealth;
            this.originalCasterAttackDamage = originalCasterAttackDamage;
            this.isPlayerTarget = isPlayerTarget;
        }
    }

    /**
     * Return data for a possessed player who was offline when possession ended, kept in
     * PENDING_RETURNS until onPlayerJoin applies it; it describes where the borrowed body ended
     * and in what condition.
     */
    public static class PendingReturn {
        public final UUID targetId;
        /**
         * Dimension registry id as text, matched against loaded worlds by string in onPlayerJoin.
         */
        public final String dimensionId;
        public final double x, y, z;
        public final float yaw, pitch;
        public final float health;
        public final int fireTicks;
        public final int food;
        public final float saturation;
        /**
         * True when the caster's soul died; onPlayerJoin then kills the returning player instead
         * of restoring vitals.
         */
        public final boolean fatalSoul;
        public final List<class_1799> savedInventory = new ArrayList<>();
        public final List<class_1293> effects = new ArrayList<>();

        public PendingReturn(UUID targetId, String dimensionId, double x, double y, double z, float yaw, float pitch,
                             float health, int fireTicks, int food, float saturation, boolean fatalSoul,
                             List<class_1799> inventory, List<class_1293> effects) {
            this.targetId = targetId;
            this.dimensionId = dimensionId;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.health = health;
            this.fireTicks = fireTicks;
            this.food = food;
            this.saturation = saturation;
            this.fatalSoul = fatalSoul;
            // Stacks and effects are copied on entry, so later changes to the source lists or
            // stacks do not reach the stored return; null stacks become empty stacks and null
            // lists leave the lists empty.
            if (inventory != null) {
                for (class_1799 st : inventory) {
                    this.savedInventory.add(st != null ? st.method_7972() : class_1799.field_8037);
                }
            }
            if (effects != null) {
                for (class_1293 eff : effects) {
                    this.effects.add(new class_1293(eff));
                }
            }
        }

        /**
         * Serializes the return into a compound tag for WeaponTuSavedData; item encoding needs the
         * registry lookup passed in.
         */
        public class_2487 toNbt(class_7225.class_7874 registries) {
            class_2487 nbt = new class_2487();
            // A null dimension is written as the overworld id, so every stored return carries a
            // dimension string.
            nbt.method_10582("Dimension", dimensionId != null ? dimensionId : "minecraft:overworld");
            nbt.method_10549("X", x);
            nbt.method_10549("Y", y);
            nbt.method_10549("Z", z);
            nbt.method_10548("Yaw", yaw);
            nbt.method_10548("Pitch", pitch);
            nbt.method_10548("Health", health);
            nbt.method_10569("FireTicks", fireTicks);
            nbt.method_10569("Food", food);
            nbt.method_10548("Saturation", saturation);
            nbt.method_10556("FatalSoul", fatalSoul);

            // Effects are stored as registry id, duration and amplifier only; other effect
            // settings are not kept, and an effect whose id cannot be resolved is skipped.
            class_2499 effList = new class_2499();
            for (class_1293 eff : effects) {
                class_2487 effNbt = new class_2487();
                class_6880<class_1291> entry = eff.method_5579();
                class_2960 id = class_7923.field_41174.method_10221(entry.comp_349());
                if (id != null) {
                    effNbt.method_10582("Id", id.toString());
                    effNbt.method_10569("Duration", eff.method_5584());
                    effNbt.method_10569("Amplifier", eff.method_5578());
                    effList.add(effNbt);
                }
            }
            nbt.method_10566("Effects", effList);

            // Only non-empty stacks are written, each with its slot index so gaps survive the
            // round trip; a stack whose encoding throws or is not a compound tag is silently left
            // out.
            class_2499 invList = new class_2499();
            for (int i = 0; i < savedInventory.size(); i++) {
                class_1799 stack = savedInventory.get(i);
                if (stack != null && !stack.method_7960()) {
                    class_2487 itemNbt = new class_2487();
                    itemNbt.method_10569("Slot", i);
                    try {
                        class_2520 el = stack.method_57358(registries);
                        if (el instanceof class_2487 comp) {
                            itemNbt.method_10566("Item", comp);
                            invList.add(itemNbt);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            nbt.method_10566("Inventory", invList);

            return nbt;
        }

        /**
         * Inverse of toNbt; number keys missing from the tag read as zero rather than failing, and
         * effect or item entries that cannot be resolved are dropped.
         */
        public static PendingReturn fromNbt(UUID targetId, class_2487 nbt, class_7225.class_7874 registries) {
            String dim = nbt.method_10558("Dimension");
            double x = nbt.method_10574("X");
            double y = nbt.method_10574("Y");
            double z = nbt.method_10574("Z");
            float yaw = nbt.method_10583("Yaw");
            float pitch = nbt.method_10583("Pitch");
            float health = nbt.method_10583("Health");
            int fireTicks = nbt.method_10550("FireTicks");
            int food = nbt.method_10550("Food");
            float saturation = nbt.method_10583("Saturation");
            boolean fatalSoul = nbt.method_10577("FatalSoul");

            List<class_1293> effects = new ArrayList<>();
            if (nbt.method_10545("Effects")) {
                // Reads the list as compound entries, the form toNbt writes.
                class_2499 effList = nbt.method_10554("Effects", 10);
                for (int i = 0; i < effList.size(); i++) {
                    class_2487 effNbt = effList.method_10602(i);
                    String idStr = effNbt.method_10558("Id");
                    int duration = effNbt.method_10550("Duration");
                    int amplifier = effNbt.method_10550("Amplifier");
                    // An unparseable id gives null and an unregistered one an empty lookup; either
                    // way the effect is skipped.
                    class_2960 id = class_2960.method_12829(idStr);
                    if (id != null) {
                        class_7923.field_41174.method_55841(id).ifPresent(entry -> {
                            effects.add(new class_1293(entry, duration, amplifier));
                        });
                    }
                }
            }

            // Pre-fills 41 empty slots so stored indices can be set directly; slots never written
            // stay empty.
            List<class_1799> inv = new ArrayList<>();
            for (int i = 0; i < 41; i++) {
                inv.add(class_1799.field_8037);
            }
            if (nbt.method_10545("Inventory")) {
                class_2499 invList = nbt.method_10554("Inventory", 10);
                for (int i = 0; i < invList.size(); i++) {
                    class_2487 itemNbt = invList.method_10602(i);
                    int slot = itemNbt.method_10550("Slot");
                    // Indices outside 0 to 40 and entries without an Item tag are ignored rather
                    // than growing the list.
                    if (itemNbt.method_10545("Item") && slot >= 0 && slot < inv.size()) {
                        try {
                            class_1799 st = class_1799.method_57359(registries, itemNbt.method_10562("Item"));
                            inv.set(slot, st);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            // The constructor copies these lists again, so the ones built here are not shared with
            // the instance.
            return new PendingReturn(targetId, dim, x, y, z, yaw, pitch, health, fireTicks, food, saturation, fatalSoul, inv, effects);
        }
    }

    /**
     * Returns owed to offline possessed players, keyed by target UUID and mirrored into
     * WeaponTuSavedData by saveToDisk.
     */
    private static final Map<UUID, PendingReturn> PENDING_RETURNS = new ConcurrentHashMap<>();

    /**
     * One entry per caster currently possessing; every caller removes the entry before calling
     * endPossession, so tick loops and isCasterPossessing stop seeing the caster as possessing.
     */
    private static final Map<UUID, PossessionState> ACTIVE_POSSESSIONS = new ConcurrentHashMap<>();

    /**
     * Live view of the map's values rather than a copy, so it reflects later starts and ends.
     */
    public static Collection<PossessionState> getActivePossessions() {
        return ACTIVE_POSSESSIONS.values();
    }

    private ElderEyeOfPossessionHandler() {
    }

    /**
     * True only while the Elder Eye is worn, the wearer is not possessing and their sneak counter
     * has reached SNEAK_DR_THRESHOLD_TICKS.
     */
    public static boolean hasActiveDamageReduction(class_3222 player) {
        if (!player.method_6118(class_1304.field_6169).method_31574(ModItems.ELDER_EYE_OF_POSSESSION)) {
            return false;
        }
        if (isCasterPossessing(player.method_5667())) {
            return false;
        }
        int ticks = SNEAK_TICKS.getOrDefault(player.method_5667(), 0);
        return ticks >= SNEAK_DR_THRESHOLD_TICKS;
    }

    /**
     * Linear scan over all possessions, because the map is keyed by caster, not by target.
     */
    public static boolean isPossessed(UUID entityId) {
        for (PossessionState state : ACTIVE_POSSESSIONS.values()) {
            if (state.targetId.equals(entityId)) return true;
        }
        return false;
    }

    public static boolean isCasterPossessing(UUID casterId) {
        return ACTIVE_POSSESSIONS.containsKey(casterId);
    }

    /**
     * Both this and isPossessingPlayer give false when there is no active state, so they are never
     * both true.
     */
    public static boolean isPossessingMob(UUID casterId) {
        PossessionState state = ACTIVE_POSSESSIONS.get(casterId);
        return state != null && !state.isPlayerTarget;
    }

    public static boolean isPossessingPlayer(UUID casterId) {
        PossessionState state = ACTIVE_POSSESSIONS.get(casterId);
        return state != null && state.isPlayerTarget;
    }

    /**
     * Decides whether an attack on a possessing caster is blocked. Only a victim who is currently
     * possessing is protected: the possessed body's owner and allies of either the caster or the
     * target are blocked, while an attacker id equal to the caster is never blocked. Every other
     * pairing, including null ids, lets the hit through.
     */
    public static boolean isPossessionImmune(UUID attackerId, UUID victimId) {
        if (attackerId == null || victimId == null) return false;
        PossessionState state = ACTIVE_POSSESSIONS.get(victimId);
        if (state != null) {
            if (attackerId.equals(state.casterId)) return false;
            if (attackerId.equals(state.targetId)) return true;
            if (TeamHandler.areAllies(attackerId, state.casterId)) return true;
            if (TeamHandler.areAllies(attackerId, state.targetId)) return true;
        }
        return false;
    }

    /**
     * Ends the possession as a soul death, so the target is killed or its pending return is marked
     * fatal; the decoy flag stays false.
     */
    public static void onCasterFatalDamage(class_3222 caster) {
        PossessionState state = ACTIVE_POSSESSIONS.remove(caster.method_5667());
        if (state != null) {
            endPossession(caster.method_5682(), state, false, true);
        }
    }

    /**
     * Clears sneak and channel state, then ends a disconnecting caster's possession as a soul
     * death. A disconnecting target is not handled here: tickServer keeps that possession running
     * and onPlayerJoin re-locks the target's camera if they return in time.
     */
    public static void onPlayerDisconnect(class_3222 player, MinecraftServer server) {
        UUID uid = player.method_5667();
        SNEAK_TICKS.remove(uid);
        clearStareChanneling(player, server);
        
        PossessionState state = ACTIVE_POSSESSIONS.remove(uid);
        if (state != null) {
            endPossession(server, state, false, true);
        }
    }

    /**
     * Runs once per server tick in two passes. The first pass goes over online players to handle
     * voluntary return, the helmet display value, sneak counting and stare channeling. The second
     * counts down every active possession and ends those whose caster died or left, whose decoy
     * died, whose time ran out or whose player target died.
     */
    public static void tickServer(MinecraftServer server) {
        long now = server.method_3780();

        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uid = player.method_5667();
            class_1799 headStack = player.method_6118(class_1304.field_6169);
            boolean wearingHelmet = headStack.method_31574(ModItems.ELDER_EYE_OF_POSSESSION);

            // A possessing caster who releases sneak and then sneaks again ends the possession
            // without penalty; continue skips the rest of this tick for them.
            if (isCasterPossessing(uid)) {
                PossessionState state = ACTIVE_POSSESSIONS.get(uid);
                if (state != null) {
                    if (!player.method_5715()) {
                        state.hasReleasedSneak = true;
                    } else if (state.hasReleasedSneak) {
                        ACTIVE_POSSESSIONS.remove(uid);
                        endPossession(server, state, false, false);
                        player.method_7353(class_2561.method_43471("message.weapontu.elder_eye.voluntarily_returned"), true);
                        continue;
                    }
                }
            }

            // Taking the helmet off resets sneak and channel progress, so it must stay on for the
            // whole channel.
            if (!wearingHelmet) {
                SNEAK_TICKS.remove(uid);
                clearStareChanneling(player, server);
                continue;
            }

            class_3218 world = player.method_51469();
            boolean possessing = isCasterPossessing(uid);
            int currentSneak = SNEAK_TICKS.getOrDefault(uid, 0);

            // Helmet display value is 3 while possessing, 2 once sneak damage reduction applies,
            // otherwise 1; it is written only when it differs from the stored one.
            int desiredCmd = possessing ? 3 : (currentSneak >= SNEAK_DR_THRESHOLD_TICKS ? 2 : 1);
            class_9280 cmd = headStack.method_57824(class_9334.field_49637);
            if (cmd == null || cmd.comp_2382() != desiredCmd) {
                headStack.method_57379(class_9334.field_49637, new class_9280(desiredCmd));
            }

            // Possessing casters never count sneak ticks, so their counter is reset in the else
            // branch.
            if (player.method_5715() && !possessing) {
                currentSneak = SNEAK_TICKS.merge(uid, 1, Integer::sum);
                
                // Equality fires the sound once, on the tick the counter reaches 50; later ticks
                // skip it.
                if (currentSneak == STARE_CHANNEL_THRESHOLD_TICKS) {
                    world.method_8396(null, player.method_24515(), class_3417.field_15203, class_3419.field_15248, 1.25f, 1.0f);
                }
                if (currentSneak >= SNEAK_DR_THRESHOLD_TICKS) {
                    world.method_14199(class_2398.field_11214, player.method_23317(), player.method_23318() + 2.1, player.method_23321(), 2, 0.2, 0.2, 0.2, 0.02);
                }
                // During the cooldown, sneaking still counts and shows particles, but the stare is
                // cleared and never advances.
                Long cd = ACTIVE_COOLDOWNS.get(uid);
                if (cd != null && now < cd) {
                    clearStareChanneling(player, server);
                    continue;
                }
                tickStareRaycast(player, world);
            } else {
                // Any tick without sneaking resets both counters, so sneak and stare must be held
                // without a break.
                SNEAK_TICKS.put(uid, 0);
                clearStareChanneling(player, server);
            }
        }

        // Iterates a copy of the keys because entries are removed inside the loop; the null check
        // covers an entry removed since the copy was taken.
        for (UUID casterId : List.copyOf(ACTIVE_POSSESSIONS.keySet())) {
            PossessionState state = ACTIVE_POSSESSIONS.get(casterId);
            if (state == null) continue;

            class_3222 caster = server.method_3760().method_14602(casterId);
            CompanionEntity decoy = findDecoy(server, state.bodyDecoyId);

            // The decrement comes before the checks, so a state created with 200 ends on its 200th
            // pass.
            state.remainingTicks--;

            boolean shouldEnd = false;
            boolean fatalDecoy = false;
            boolean fatalSoul = false;

            // The checks are ordered: a missing or dead caster wins over a dead decoy, which wins
            // over timeout, so at most one of fatalSoul and fatalDecoy is set here. A decoy that
            // cannot be found in any world does not end the possession.
            if (caster == null || !caster.method_5805()) {
                shouldEnd = true;
                fatalSoul = true; 
            } else if (decoy != null && !decoy.method_5805()) {
                shouldEnd = true;
                fatalDecoy = true;
            } else if (state.remainingTicks <= 0) {
                shouldEnd = true;
            }

            // Every tick, an online player target is forced back into game mode field_9219 and
            // onto the caster's camera; the target's death ends the possession with both flags
            // false. An offline target changes nothing here.
            if (state.isPlayerTarget) {
                class_3222 targetPlayer = server.method_3760().method_14602(state.targetId);
                if (targetPlayer != null) {
                    if (!targetPlayer.method_5805()) {
                        shouldEnd = true;
                    } else if (caster != null) {
                        if (targetPlayer.field_13974.method_14257() != class_1934.field_9219) {
                            targetPlayer.method_7336(class_1934.field_9219);
                        }
                        if (targetPlayer.method_14242() != caster) {
                            targetPlayer.method_14224(caster);
                        }
                    }
                }
            }

            if (shouldEnd) {
                ACTIVE_POSSESSIONS.remove(casterId);
                endPossession(server, state, fatalDecoy, fatalSoul);
            } else {
                // While in a mob's body, the caster's food is pinned at 20 and saturation at 0
                // every tick.
                if (!state.isPlayerTarget && caster != null) {
                    caster.method_7344().method_7580(20);
                    caster.method_7344().method_7581(0.0f);
                }
                
                if (decoy != null && decoy.method_5805()) {
                    class_3218 dw = (class_3218) decoy.method_37908();
                    dw.method_14199(class_2398.field_11214, decoy.method_23317(), decoy.method_23318() + 1.0, decoy.method_23321(), 3, 0.25, 0.5, 0.25, 0.05);
                    dw.method_14199(class_2398.field_22246, decoy.method_23317(), decoy.method_23318() + 1.8, decoy.method_23321(), 1, 0.1, 0.1, 0.1, 0.01);
                }
            }
        }
    }

    /**
     * Wipes all stare state for the player and sends a zero-progress payload to them. When the
     * last target is an online player, that player gets one too, so both channel displays close.
     * With no channel in progress, the caster's reset payload is still sent.
     */
    public static void clearStareChanneling(class_3222 player, MinecraftServer server) {
        UUID uid = player.method_5667();
        UUID lastTarget = STARE_TARGET.remove(uid);
        LAST_LOOK_TICK.remove(uid);
        STARE_TICKS.remove(uid);
        ServerPlayNetworking.send(player, new ElderEyeChannelPayload(0f, false, ""));

        if (lastTarget != null && server != null) {
            class_3222 targetPlayer = server.method_3760().method_14602(lastTarget);
            if (targetPlayer != null) {
                ServerPlayNetworking.send(targetPlayer, new ElderEyeChannelPayload(0f, true, ""));
            }
        }
    }

    /**
     * A stored target counts as channeling even when progress is zero.
     */
    public static boolean isChanneling(UUID uid) {
        Float ticks = STARE_TICKS.get(uid);
        return (ticks != null && ticks > 0) || STARE_TARGET.containsKey(uid);
    }

    /**
     * A melee hit on a channeling player cancels the whole channel rather than pausing it, and
     * plays a sound to that player.
     */
    public static void onMeleeAttacked(class_3222 player) {
        UUID uid = player.method_5667();
        if (isChanneling(uid)) {
            clearStareChanneling(player, player.method_5682());
            player.method_17356(class_3417.field_15239, class_3419.field_15248, 0.8f, 1.3f);
        }
    }

    /**
     * Returns true for anything the player must not stare-channel, including null and the player
     * themselves. In order, it checks team alliances and shared teams, then ownership by the
     * player or an ally of this mod's mounts, tracked horses, companions and tamed or horse-type
     * animals. After that come bot allies that are not juggernauts, minion command tags and
     * hypnotized entities; any one match returns true.
     */
    public static boolean isAlly(class_3222 player, class_1309 entity) {
        if (entity == null || entity == player) return true;
        if (entity instanceof class_3222 targetPlayer) {
            if (TeamHandler.areAllies(player.method_5667(), targetPlayer.method_5667())) return true;
            if (player.method_5722(targetPlayer)) return true;
        }
        // Shared-team check for any entity, applied only when the player belongs to a team.
        if (player.method_5781() != null && player.method_5722(entity)) return true;

        if (entity instanceof KillerMountEntity killer) {
            UUID ownerUuid = killer.getOwnerUuid();
            if (ownerUuid != null && (ownerUuid.equals(player.method_5667()) || TeamHandler.areAllies(player.method_5667(), ownerUuid))) return true;
        }
        if (entity instanceof GhastlyMountEntity ghast) {
            UUID ownerUuid = ghast.getOwnerUuid();
            if (ownerUuid != null && (ownerUuid.equals(player.method_5667()) || TeamHandler.areAllies(player.method_5667(), ownerUuid))) return true;
        }
        if (HornOfWinterHandler.HORSE_OWNER_MAP.containsKey(entity.method_5667())) {
            UUID ownerUuid = HornOfWinterHandler.HORSE_OWNER_MAP.get(entity.method_5667());
            if (ownerUuid != null && (ownerUuid.equals(player.method_5667()) || TeamHandler.areAllies(player.method_5667(), ownerUuid))) return true;
        }
        if (entity instanceof CompanionEntity comp) {
            UUID ownerUuid = comp.method_6139();
            if (ownerUuid != null && (ownerUuid.equals(player.method_5667()) || TeamHandler.areAllies(player.method_5667(), ownerUuid))) return true;
            // Bot allies count as allies for every player, but bots also tagged juggernaut_bot
            // remain possessible.
            if (comp.method_5752().contains("bot_ally") && !comp.method_5752().contains("juggernaut_bot")) return true;
        }
        if (entity instanceof class_1321 tameable) {
            UUID ownerUuid = tameable.method_6139();
            if (ownerUuid != null && (ownerUuid.equals(player.method_5667()) || TeamHandler.areAllies(player.method_5667(), ownerUuid))) return true;
        }
        if (entity instanceof class_1496 horse) {
            UUID ownerUuid = horse.method_6139();
            if (ownerUuid != null && (ownerUuid.equals(player.method_5667()) || TeamHandler.areAllies(player.method_5667(), ownerUuid))) return true;
        }
        if (entity.method_5752().contains("necro_minion") || entity.method_5752().contains("soul_minion")) return true;
        if (entity.method_5752().contains("sculkweaver_minion")) return true;
        if (entity.method_5752().contains("arachne_spider")) return true;
        if (HypnosisHandler.isHypnotized(entity.method_5667())) return true;
        return false;
    }

    /**
     * Advances or decays one caster's stare channel for this tick. It casts a ray of
     * STARE_MAX_RANGE from the eyes and picks the nearest eligible entity whose enlarged hitbox
     * the ray crosses with no block in between. That entity is compared with the stored
     * STARE_TARGET: the same target adds one and triggers activatePossession at 50, a different
     * target restarts at 1, and no target keeps or decays the old channel.
     */
    private static void tickStareRaycast(class_3222 player, class_3218 world) {
        UUID uid = player.method_5667();
        long now = world.method_8503().method_3780();
        
        class_243 eyePos = player.method_33571();
        class_243 lookVec = player.method_5828(1.0F);
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(STARE_MAX_RANGE));
        
        // Broad-phase box around the whole ray, grown by 1.5 so entities near the line are
        // collected before the exact hitbox test.
        class_238 searchBox = new class_238(eyePos, endPos).method_1014(1.5);
        
        // Excludes dead entities, allies, decoys, anything already possessed and any caster
        // currently possessing.
        List<class_1309> potentialTargets = world.method_8390(class_1309.class, searchBox, e -> 
                e != player && e.method_5805() && !isAlly(player, e) && !e.method_5752().contains("elder_eye_decoy") && !isPossessed(e.method_5667()) && !isCasterPossessing(e.method_5667())
        );
        
        class_1309 lookedTarget = null;
        double minDistance = Double.MAX_VALUE;
        
        for (class_1309 entity : potentialTargets) {
            // Hitboxes are grown by 0.35, so aiming slightly off an entity still counts as looking
            // at it.
            class_238 entityBox = entity.method_5829().method_1014(0.35);
            Optional<class_243> hit = entityBox.method_992(eyePos, endPos);
            if (hit.isPresent()) {
                class_243 targetPoint = hit.get();
                // The block ray stops 0.1 short of the hit point along the look vector; any block
                // hit before that skips this entity.
                class_243 checkEnd = targetPoint.method_1020(lookVec.method_1021(0.1));
                class_239 blockHit = world.method_17742(new class_3959(eyePos, checkEnd, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                if (blockHit.method_17783() != class_239.class_240.field_1333) {
                    continue;
                }
                // Squared distance, used only to compare candidates, so the nearest visible entity
                // wins.
                double dist = eyePos.method_1025(hit.get());
                if (dist < minDistance) {
                    minDistance = dist;
                    lookedTarget = entity;
                }
            }
        }
        
        if (lookedTarget != null) {
            UUID prevTarget = STARE_TARGET.get(uid);
            // Same target as last tick: progress grows by one up to the threshold, so a channel
            // started at 1 reaches 50 after 49 more ticks of looking.
            if (prevTarget != null && prevTarget.equals(lookedTarget.method_5667())) {
                float currentTicks = STARE_TICKS.getOrDefault(uid, 0f);
                float newTicks = Math.min(STARE_CHANNEL_THRESHOLD_TICKS, currentTicks + 1f);
                STARE_TICKS.put(uid, newTicks);
                LAST_LOOK_TICK.put(uid, now);
                
                // Progress is the counter over 50, for example 25 gives 0.5. It goes to the caster
                // with the target's name and, for a player target, to the target with the caster's
                // name.
                float progress = Math.min(1f, newTicks / (float) STARE_CHANNEL_THRESHOLD_TICKS);
                
                ServerPlayNetworking.send(player, new ElderEyeChannelPayload(progress, false, lookedTarget.method_5477().getString()));
                if (lookedTarget instanceof class_3222 targetPlayer) {
                    ServerPlayNetworking.send(targetPlayer, new ElderEyeChannelPayload(progress, true, player.method_5477().getString()));
                    // Warns a player target each time the rounded counter is a multiple of 10,
                    // that is at 10, 20, 30, 40 and 50.
                    if (Math.round(newTicks) % 10 == 0) {
                        targetPlayer.method_7353(class_2561.method_43469("message.weapontu.elder_eye.being_channeled", player.method_5477().getString()), true);
                    }
                }
                
                int intTicks = Math.round(newTicks);
                if (intTicks % 10 == 0) {
                    // Pitch rises 0.02 per tick of progress: 10 gives 1.0 and 50 gives 1.8.
                    float pitch = 0.8f + (intTicks * 0.02f);
                    player.method_17356(class_3417.field_23116, class_3419.field_15248, 0.7f, pitch);
                }

                // On completion both displays are closed before the swap starts. The stare entries
                // are then removed directly rather than through clearStareChanneling, which would
                // send the reset payloads again.
                if (newTicks >= STARE_CHANNEL_THRESHOLD_TICKS) {
                    ServerPlayNetworking.send(player, new ElderEyeChannelPayload(0f, false, ""));
                    if (lookedTarget instanceof class_3222 targetPlayer) {
                        ServerPlayNetworking.send(targetPlayer, new ElderEyeChannelPayload(0f, true, ""));
                    }
                    activatePossession(player, lookedTarget);
                    STARE_TICKS.remove(uid);
                    STARE_TARGET.remove(uid);
                    LAST_LOOK_TICK.remove(uid);
                }
            } else {
                // A new target replaces the old channel: the old target's display is closed and
                // progress restarts at 1 rather than 0, so this tick counts.
                clearStareChanneling(player, world.method_8503());
                STARE_TARGET.put(uid, lookedTarget.method_5667());
                STARE_TICKS.put(uid, 1.0f);
                LAST_LOOK_TICK.put(uid, now);
            }
        } else {
            // Nothing in sight: the existing channel survives only when its target is found alive,
            // in this world or as an online player, within range.
            UUID currentTargetId = STARE_TARGET.get(uid);
            Float currentTicks = STARE_TICKS.get(uid);
            if (currentTargetId != null && currentTicks != null && currentTicks > 0) {
                class_1297 targetEntity = world.method_14190(currentTargetId);
                // Falls back to the online player list when the target is not an entity of the
                // caster's world.
                if (targetEntity == null) {
                    targetEntity = world.method_8503().method_3760().method_14602(currentTargetId);
                }
                
                // The channel survives while the target stays alive within 30 blocks
                if (targetEntity instanceof class_1309 livingTarget && livingTarget.method_5805() && livingTarget.method_5858(player) <= 900.0) {
                    long lastLook = LAST_LOOK_TICK.getOrDefault(uid, now);
                    long ticksWithoutLooking = now - lastLook;
                    // Within 40 ticks of the last sighting, progress is held unchanged and only
                    // re-sent.
                    if (ticksWithoutLooking < 40) {
                        float progress = Math.min(1f, currentTicks / (float) STARE_CHANNEL_THRESHOLD_TICKS);
                        ServerPlayNetworking.send(player, new ElderEyeChannelPayload(progress, false, livingTarget.method_5477().getString()));
                        if (livingTarget instanceof class_3222 targetPlayer) {
                            ServerPlayNetworking.send(targetPlayer, new ElderEyeChannelPayload(progress, true, player.method_5477().getString()));
                        }
                    } else {
                        // After the grace period, progress drops by 25/40 = 0.625 per tick, so 30
                        // ticks of progress reaches zero 48 ticks later and the channel is then
                        // cleared.
                        float decayPerTick = 25f / 40f;
                        float newTicks = currentTicks - decayPerTick;
                        if (newTicks <= 0) {
                            clearStareChanneling(player, world.method_8503());
                        } else {
                            STARE_TICKS.put(uid, newTicks);
                            float progress = Math.min(1f, newTicks / (float) STARE_CHANNEL_THRESHOLD_TICKS);
                            ServerPlayNetworking.send(player, new ElderEyeChannelPayload(progress, false, livingTarget.method_5477().getString()));
                            if (livingTarget instanceof class_3222 targetPlayer) {
                                ServerPlayNetworking.send(targetPlayer, new ElderEyeChannelPayload(progress, true, player.method_5477().getString()));
                            }
                        }
                    }
                    // Returning here keeps the channel; every other path falls through to clearing
                    // it.
                    return;
                }
            }
            clearStareChanneling(player, world.method_8503());
        }
    }

    /**
     * Starts caster's possession of target. It snapshots the caster's position and vitals, spawns
     * a decoy CompanionEntity in the caster's place wearing copies of their equipment, then moves
     * the caster onto the target and gives it the target's inventory, stats and effects. Player
     * targets are camera-locked onto the caster; mob targets are serialized and then discarded.
     * The state enters ACTIVE_POSSESSIONS only after all of this, followed by sounds, a 240-tick
     * effect, a message and the client duration bar.
     */
    private static void activatePossession(class_3222 caster, class_1309 target) {
        UUID casterId = caster.method_5667();
        class_3218 world = caster.method_51469();
        // Caster data must be read here, before the teleport and inventory swap below overwrite
        // it.
        class_243 anchorPos = caster.method_19538();
        float yaw = caster.method_36454();
        float pitch = caster.method_36455();
        float casterHp = caster.method_6032();
        int casterFood = caster.method_7344().method_7586();
        float casterSaturation = caster.method_7344().method_7589();
        boolean isPlayer = target instanceof class_3222;
        class_243 targetPos = target.method_19538();
        float targetYaw = target.method_36454();
        float targetPitch = target.method_36455();
        class_3218 targetWorld = (class_3218) target.method_37908();

        // The decoy stands in for the caster's body. It has its AI disabled, is made persistent,
        // is owned and named after the caster, and is tagged elder_eye_decoy, which the stare
        // filter skips. Its death ends the possession with the decoy penalty.
        CompanionEntity decoy = new CompanionEntity(ModEntities.COMPANION, world);
        decoy.method_5808(anchorPos.field_1352, anchorPos.field_1351, anchorPos.field_1350, yaw, pitch);
        decoy.method_5977(true);
        decoy.method_5971();
        decoy.setOwnerAndNametag(caster);
        decoy.method_5665(class_2561.method_43469("entity.weapontu.elder_eye_decoy.name", caster.method_5477().getString()));
        decoy.method_5880(true);
        decoy.method_5780("elder_eye_decoy");

        // The decoy takes the caster's maximum and current health, so damage to the body can be
        // measured against originalCasterHp on return.
        class_1324 maxHpAttr = decoy.method_5996(class_5134.field_23716);
        if (maxHpAttr != null) maxHpAttr.method_6192(caster.method_6063());
        decoy.method_6033(casterHp);

        // Equipment copies get drop chance 0, so killing the decoy drops none of them.
        for (class_1304 slot : class_1304.values()) {
            decoy.method_5673(slot, caster.method_6118(slot).method_7972());
            decoy.method_5946(slot, 0.0f);
        }

        world.method_8649(decoy);

        class_1324 casterMaxHpAttr = caster.method_5996(class_5134.field_23716);
        // Base attribute values of the caster, with 20.0 and 1.0 used when an attribute is
        // missing.
        double origMaxHp = casterMaxHpAttr != null ? casterMaxHpAttr.method_6201() : 20.0;
        class_1324 casterAtkAttr = caster.method_5996(class_5134.field_23721);
        double origAtkDmg = casterAtkAttr != null ? casterAtkAttr.method_6201() : 1.0;

        PossessionState state = new PossessionState(
                casterId, target.method_5667(), decoy.method_5667(),
                world.method_27983(), anchorPos, yaw, pitch, POSSESSION_DURATION_TICKS,
                casterHp, casterFood, casterSaturation, origMaxHp, origAtkDmg, isPlayer
        );
        // The inventory snapshot must be taken before casterInv is cleared in either branch below.
        class_1661 casterInv = caster.method_31548();
        for (int i = 0; i < casterInv.method_5439(); i++) {
            state.originalCasterInventory.add(casterInv.method_5438(i).method_7972());
        }
        state.originalCasterEffects.addAll(caster.method_6026());

        // A skin UUID comes from a player target's own id or a bot's stored skin; when there is
        // one, every online player is told to show the caster with it.
        UUID victimSkin = null;
        if (target instanceof class_3222 sp) {
            victimSkin = sp.method_5667();
        } else if (target instanceof CompanionEntity bot && bot.getSkinUuid().isPresent()) {
            victimSkin = bot.getSkinUuid().get();
        }
        if (victimSkin != null) {
            state.possessedSkinUuid = victimSkin;
            ElderEyePossessSyncPayload syncPayload = new ElderEyePossessSyncPayload(casterId, victimSkin, true);
            for (class_3222 p : world.method_8503().method_3760().method_14571()) {
                ServerPlayNetworking.send(p, syncPayload);
            }
        }

        // The teleport comes after the snapshot and decoy spawn, so the decoy takes the caster's
        // old spot and the caster takes the target's.
        caster.method_48105(targetWorld, targetPos.field_1352, targetPos.field_1351, targetPos.field_1350, Set.of(), targetYaw, targetPitch);

        // Saved here because a player target replaces the caster's cooldown map below.
        Map<WeaponKind, Long> casterCds = WeaponTuState.COOLDOWNS.get(casterId);
        if (casterCds != null) {
            state.originalCasterCooldowns.putAll(casterCds);
        }

        if (isPlayer) {
            class_3222 targetPlayer = (class_3222) target;
            // Game mode and head item are saved before the target is switched and the caster's
            // head slot is overwritten.
            state.prevTargetGameMode = targetPlayer.field_13974.method_14257();
            state.targetSavedHelmet = targetPlayer.method_6118(class_1304.field_6169).method_7972();
            class_1661 targetInv = targetPlayer.method_31548();
            // The caster's inventory is cleared, then filled slot by slot with copies of the
            // target's, up to the smaller of the two sizes.
            casterInv.method_5448();
            for (int i = 0; i < Math.min(targetInv.method_5439(), casterInv.method_5439()); i++) {
                casterInv.method_5447(i, targetInv.method_5438(i).method_7972());
            }
            
            // The caster wears an Elder Eye with display value 3; on return this stack is swapped
            // for targetSavedHelmet when items go back to the target.
            class_1799 redEye = new class_1799(ModItems.ELDER_EYE_OF_POSSESSION);
            redEye.method_57379(class_9334.field_49637, new class_9280(3));
            caster.method_5673(class_1304.field_6169, redEye);
            caster.field_7498.method_7623();

            // The caster takes the target's base max health and attack damage, and health is
            // clamped to the new maximum. Food and saturation are copied, and the caster's own
            // effects are cleared before the target's are copied.
            class_1324 targetMaxHp = targetPlayer.method_5996(class_5134.field_23716);
            if (targetMaxHp != null && casterMaxHpAttr != null) casterMaxHpAttr.method_6192(targetMaxHp.method_6201());
            class_1324 targetAtk = targetPlayer.method_5996(class_5134.field_23721);
            if (targetAtk != null && casterAtkAttr != null) casterAtkAttr.method_6192(targetAtk.method_6201());
            
            caster.method_6033(Math.min(caster.method_6063(), targetPlayer.method_6032()));
            caster.method_7344().method_7580(targetPlayer.method_7344().method_7586());
            caster.method_7344().method_7581(targetPlayer.method_7344().method_7589());
            caster.method_6012();
            for (class_1293 eff : targetPlayer.method_6026()) {
                caster.method_6092(new class_1293(eff));
            }

            // The target is put in game mode field_9219 with its camera on the caster; tickServer
            // and onPlayerJoin keep enforcing this.
            targetPlayer.method_7336(class_1934.field_9219);
            targetPlayer.method_14224(caster);
            targetPlayer.method_7353(class_2561.method_43471("message.weapontu.elder_eye.target_camera_locked"), true);

            // The caster's cooldowns become a copy of the victim's; the caster's own map was saved
            // into the state above.
            Map<WeaponKind, Long> victimCds = WeaponTuState.COOLDOWNS.get(targetPlayer.method_5667());
            Map<WeaponKind, Long> newCasterCds = new ConcurrentHashMap<>();
            if (victimCds != null) newCasterCds.putAll(victimCds);
            WeaponTuState.COOLDOWNS.put(casterId, newCasterCds);
            
            WeaponTuMod.syncCooldowns(caster);
        } else {
            class_1309 targetLiving = target;
            if (targetLiving instanceof class_1308 mob) {
                // Type, full NBT and equipment are saved before the mob is discarded at the end of
                // this branch, since endPossession spawns a fresh copy from them.
                state.savedMobType = mob.method_5864();
                state.savedMobNbt = new class_2487();
                mob.method_5647(state.savedMobNbt);
                
                for (class_1304 slot : class_1304.values()) {
                    class_1799 eq = mob.method_6118(slot);
                    if (eq != null && !eq.method_7960()) {
                        state.savedMobEquipment.put(slot, eq.method_7972());
                    }
                }

                // The caster starts with an empty inventory; only a bot target refills it.
                casterInv.method_5448();
                if (mob instanceof CompanionEntity bot) {
                    state.isBotTarget = true;
                    // The bot's head slot and four other equipment slots are copied onto the
                    // caster, and a fixed kit of item stacks fills slots 9 to 19.
                    caster.method_5673(class_1304.field_6169, bot.method_6118(class_1304.field_6169).method_7972());
                    caster.method_5673(class_1304.field_6174, bot.method_6118(class_1304.field_6174).method_7972());
                    caster.method_5673(class_1304.field_6172, bot.method_6118(class_1304.field_6172).method_7972());
                    caster.method_5673(class_1304.field_6166, bot.method_6118(class_1304.field_6166).method_7972());
                    caster.method_5673(class_1304.field_6171, bot.method_6118(class_1304.field_6171).method_7972());

                    caster.method_31548().method_5447(9, new class_1799(class_1802.field_8118, 64));
                    caster.method_31548().method_5447(10, new class_1799(class_1802.field_8713, 18));
                    caster.method_31548().method_5447(11, new class_1799(class_1802.field_8276, 6));
                    caster.method_31548().method_5447(12, new class_1799(class_1802.field_8054, 3));
                    caster.method_31548().method_5447(13, new class_1799(class_1802.field_8705, 1));
                    caster.method_31548().method_5447(14, new class_1799(class_1802.field_8705, 1));
                    caster.method_31548().method_5447(15, new class_1799(class_1802.field_8187, 1));
                    caster.method_31548().method_5447(16, new class_1799(class_1802.field_8187, 1));
                    caster.method_31548().method_5447(17, new class_1799(class_1802.field_8397, 18));
                    caster.method_31548().method_5447(18, new class_1799(class_1802.field_8279, 2));
                    caster.method_31548().method_5447(19, new class_1799(class_1802.field_8620, 20));

                    // A juggernaut bot's weapons go into the inventory at their own indices and
                    // its first weapon is also held in the main hand. Other bots put their
                    // main-hand item into slot 0 and the main hand.
                    if (bot.method_5752().contains("juggernaut_bot") && bot.juggWeapons != null) {
                        state.savedJuggWeapons = new class_1799[bot.juggWeapons.length];
                        for (int i = 0; i < bot.juggWeapons.length; i++) {
                            class_1799 w = bot.juggWeapons[i];
                            if (w != null && !w.method_7960()) {
                                state.savedJuggWeapons[i] = w.method_7972();
                                caster.method_31548().method_5447(i, w.method_7972());
                            } else {
                                state.savedJuggWeapons[i] = class_1799.field_8037;
                            }
                        }
                        if (bot.juggWeapons.length > 0 && bot.juggWeapons[0] != null && !bot.juggWeapons[0].method_7960()) {
                            caster.method_5673(class_1304.field_6173, bot.juggWeapons[0].method_7972());
                        }
                    } else {
                        class_1799 mainWeapon = bot.method_6118(class_1304.field_6173);
                        if (!mainWeapon.method_7960()) {
                            caster.method_31548().method_5447(0, mainWeapon.method_7972());
                            caster.method_5673(class_1304.field_6173, mainWeapon.method_7972());
                        }
                    }
                } else {
                    // A plain mob gives the caster only the red eye helmet, so anything else in
                    // the inventory at return was picked up in the mob's body and is dropped then.
                    class_1799 redEye = new class_1799(ModItems.ELDER_EYE_OF_POSSESSION);
                    redEye.method_57379(class_9334.field_49637, new class_9280(3));
                    caster.method_5673(class_1304.field_6169, redEye);
                }
                caster.field_7498.method_7623();

                // Max health becomes the mob's maximum and health its current value. Attack damage
                // takes the mob's attribute value, or 2.0 when the mob has none.
                if (casterMaxHpAttr != null) casterMaxHpAttr.method_6192(mob.method_6063());
                caster.method_6033(mob.method_6032());
                class_1324 mobAtk = mob.method_5996(class_5134.field_23721);
                double mobDmg = mobAtk != null ? mobAtk.method_6194() : 2.0;
                if (casterAtkAttr != null) casterAtkAttr.method_6192(mobDmg);
                
                // Food and saturation start full; tickServer then pins food at 20 and saturation
                // at 0.
                caster.method_7344().method_7580(20);
                caster.method_7344().method_7581(20.0f);
                caster.method_6012();
                for (class_1293 eff : mob.method_6026()) {
                    caster.method_6092(new class_1293(eff));
                }

                // The original mob is removed; it exists again only when endPossession rebuilds
                // it.
                mob.method_31472();
            }
        }

        // Stored only once the swap is complete, so isCasterPossessing turns true after the caster
        // has already been changed.
        ACTIVE_POSSESSIONS.put(casterId, state);

        world.method_43128(null, anchorPos.field_1352, anchorPos.field_1351, anchorPos.field_1350, class_3417.field_15203, class_3419.field_15248, 1.25f, 1.0f);
        targetWorld.method_43128(null, targetPos.field_1352, targetPos.field_1351, targetPos.field_1350, class_3417.field_15203, class_3419.field_15248, 1.25f, 1.0f);
        targetWorld.method_43128(null, targetPos.field_1352, targetPos.field_1351, targetPos.field_1350, class_3417.field_14879, class_3419.field_15248, 1.0f, 0.8f);
        
        // 240 ticks is 40 more than the possession lasts; endPossession skips this effect when
        // passing the caster's effects to the target.
        caster.method_6092(new class_1293(class_1294.field_5925, 240, 0, false, false, false));

        caster.method_7353(class_2561.method_43469("message.weapontu.elder_eye.possessed_success", target.method_5477().getString()), true);
        // Starts the client's possession duration bar at full; endPossession sends 0 to clear it.
        ServerPlayNetworking.send(caster, new SyncSkillDurationPayload(
                "possession", (long) POSSESSION_DURATION_TICKS, (long) POSSESSION_DURATION_TICKS));
    }

    /**
     * Undoes a possession whose state has already been removed from ACTIVE_POSSESSIONS. It reads
     * the borrowed body's final condition from the caster, or uses the anchor when the caster is
     * gone, and removes the decoy. That condition goes back to the target: directly for an online
     * player, as a saved PendingReturn for an offline one, or by respawning a saved mob. Then the
     * caster's body and cooldowns are restored and nearby mobs drop their aggression. fatalDecoy
     * damages the caster; fatalSoul kills the target.
     */
    private static void endPossession(MinecraftServer server, PossessionState state, boolean fatalDecoy, boolean fatalSoul) {
        class_3222 caster = server.method_3760().method_14602(state.casterId);
        CompanionEntity decoy = findDecoy(server, state.bodyDecoyId);

        // Decoy health and fire are read before the decoy is discarded; a missing or dead decoy
        // counts as 0 health, which skips the health penalty below.
        float decoyHp = (decoy != null && decoy.method_5805()) ? decoy.method_6032() : 0.0f;
        int decoyFireTicks = (decoy != null && decoy.method_5805()) ? decoy.method_20802() : 0;

        if (decoy != null) {
            decoy.method_31472();
        }

        // Defaults used when the caster is gone: health 0, no fire or freeze, no effects, food 20
        // and saturation 5 are handed on.
        class_3218 endWorld = null;
        class_243 endPos = null;
        float endYaw = 0.0f;
        float endPitch = 0.0f;
        float finalCasterHp = 0.0f;
        int casterFireTicks = 0;
        int casterFrozenTicks = 0;
        List<class_1293> casterCurrentEffects = new ArrayList<>();
        int casterCurrentFood = 20;
        float casterCurrentSaturation = 5.0f;

        // With the caster online, the end position and the body's health, fire, freeze, effects
        // and food all come from the caster.
        if (caster != null) {
            ServerPlayNetworking.send(caster, new SyncSkillDurationPayload(
                    "possession", 0L, (long) POSSESSION_DURATION_TICKS));
            // Closes any open screen before inventories are swapped.
            caster.method_7346();
            endWorld = caster.method_51469();
            endPos = caster.method_19538();
            endYaw = caster.method_36454();
            endPitch = caster.method_36455();
            finalCasterHp = caster.method_6032();
            casterFireTicks = caster.method_20802();
            casterFrozenTicks = caster.method_32312();

            if (endWorld != null && endPos != null) {
                class_2338 checkPos = class_2338.method_49638(endPos);
                // Ending inside a class_2246.field_10164 block or class_3486.field_15518 fluid
                // raises the fire handed on to at least 300 ticks.
                if (endWorld.method_8320(checkPos).method_27852(class_2246.field_10164) || endWorld.method_8316(checkPos).method_15767(class_3486.field_15518)) {
                    casterFireTicks = Math.max(casterFireTicks, 300);
                }
            }

            casterCurrentEffects.addAll(caster.method_6026());
            casterCurrentFood = caster.method_7344().method_7586();
            casterCurrentSaturation = caster.method_7344().method_7589();
        } else if (decoy != null) {
            endWorld = (class_3218) decoy.method_37908();
            endPos = state.anchorPos;
            endYaw = state.anchorYaw;
            endPitch = state.anchorPitch;
        }

        if (state.isPlayerTarget) {
            class_3222 targetPlayer = server.method_3760().method_14602(state.targetId);
            if (targetPlayer != null) {
                targetPlayer.method_7346();
                if (caster != null) {
                    class_1661 targetInv = targetPlayer.method_31548();
                    class_1661 currentCasterInv = caster.method_31548();
                    // The caster's inventory is handed back slot by slot; the Elder Eye stack,
                    // wherever it sits, becomes the target's saved helmet.
                    for (int i = 0; i < targetInv.method_5439() && i < currentCasterInv.method_5439(); i++) {
                        class_1799 s = currentCasterInv.method_5438(i);
                        if (s.method_31574(ModItems.ELDER_EYE_OF_POSSESSION)) {
                            targetInv.method_5447(i, state.targetSavedHelmet != null ? state.targetSavedHelmet.method_7972() : class_1799.field_8037);
                        } else {
                            targetInv.method_5447(i, s.method_7972());
                        }
                    }
                    targetPlayer.field_7498.method_7623();
                }
                
                if (endWorld != null && endPos != null) {
                    targetPlayer.method_48105(endWorld, endPos.field_1352, endPos.field_1351, endPos.field_1350, Set.of(), endYaw, endPitch);
                }
                
                // A soul death gives game mode field_9215 and the target's own camera back, then
                // applies 10000 damage.
                if (fatalSoul) {
                    targetPlayer.method_7336(class_1934.field_9215);
                    targetPlayer.method_14224(targetPlayer);
                    targetPlayer.method_5643(targetPlayer.method_51469().method_48963().method_48829(), 10000f);
                } else {
                    targetPlayer.method_7336(state.prevTargetGameMode != null ? state.prevTargetGameMode : class_1934.field_9215);
                    targetPlayer.method_14224(targetPlayer);
                    // Target health is the body's final health clamped between 1 and the target's
                    // maximum: 6.5 with a maximum of 20 stays 6.5, while 0 from a missing caster
                    // becomes 1.
                    float targetFinalHp = Math.max(1.0f, Math.min(targetPlayer.method_6063(), finalCasterHp));
                    targetPlayer.method_6033(targetFinalHp);
                    targetPlayer.method_20803(casterFireTicks);
                    targetPlayer.method_32317(casterFrozenTicks);
                    targetPlayer.method_7344().method_7580(casterCurrentFood);
                    targetPlayer.method_7344().method_7581(casterCurrentSaturation);
                    // The target's effects are replaced by the caster's current ones, except the
                    // effect granted at possession.
                    targetPlayer.method_6012();
                    for (class_1293 eff : casterCurrentEffects) {
                        if (eff.method_5579() != class_1294.field_5925) {
                            targetPlayer.method_6092(new class_1293(eff));
                        }
                    }
                    
                    // Cooldowns used in the borrowed body pass to the victim; for an online caster
                    // this copy is replaced further down by one without the Elder Eye entry.
                    Map<WeaponKind, Long> usedCds = WeaponTuState.COOLDOWNS.get(state.casterId);
                    Map<WeaponKind, Long> victimNewCds = new ConcurrentHashMap<>();
                    if (usedCds != null) victimNewCds.putAll(usedCds);
                    WeaponTuState.COOLDOWNS.put(state.targetId, victimNewCds);
                    WeaponTuMod.syncCooldowns(targetPlayer);
                    
                    targetPlayer.method_7353(class_2561.method_43471("message.weapontu.elder_eye.regained_control"), true);
                }
            } else {
                // Offline target: everything is captured into a PendingReturn and saved at once,
                // so the return survives a restart.
                List<class_1799> savedTargetInv = new ArrayList<>();
                if (caster != null) {
                    class_1661 currentCasterInv = caster.method_31548();
                    for (int i = 0; i < currentCasterInv.method_5439(); i++) {
                        class_1799 s = currentCasterInv.method_5438(i);
                        if (s.method_31574(ModItems.ELDER_EYE_OF_POSSESSION)) {
                            savedTargetInv.add(state.targetSavedHelmet != null ? state.targetSavedHelmet.method_7972() : class_1799.field_8037);
                        } else {
                            savedTargetInv.add(s.method_7972());
                        }
                    }
                }
                List<class_1293> effectsToSave = new ArrayList<>();
                for (class_1293 eff : casterCurrentEffects) {
                    if (eff.method_5579() != class_1294.field_5925) {
                        effectsToSave.add(new class_1293(eff));
                    }
                }
                // Dimension falls back to the overworld id, and position to the anchor, when no
                // end world or position is known.
                String dimId = endWorld != null ? endWorld.method_27983().method_29177().toString() : "minecraft:overworld";
                double posX = endPos != null ? endPos.field_1352 : state.anchorPos.field_1352;
                double posY = endPos != null ? endPos.field_1351 : state.anchorPos.field_1351;
                double posZ = endPos != null ? endPos.field_1350 : state.anchorPos.field_1350;
                
                PendingReturn pending = new PendingReturn(
                        state.targetId, dimId, posX, posY, posZ, endYaw, endPitch,
                        finalCasterHp, casterFireTicks, casterCurrentFood, casterCurrentSaturation, fatalSoul,
                        savedTargetInv, effectsToSave
                );
                PENDING_RETURNS.put(state.targetId, pending);
                saveToDisk(server);
            }
        } else {
            // A mob is rebuilt only when its type and NBT were both saved and an end place is
            // known; otherwise it stays gone.
            if (state.savedMobType != null && state.savedMobNbt != null && endWorld != null && endPos != null) {
                class_1297 rec = state.savedMobType.method_5883(endWorld);
                if (rec instanceof class_1308 mobEntity) {
                    // The saved NBT restores the mob's data; the mob is then moved to the caster's
                    // end position and its target and attacker are cleared.
                    mobEntity.method_5651(state.savedMobNbt);
                    mobEntity.method_5808(endPos.field_1352, endPos.field_1351, endPos.field_1350, endYaw, endPitch);
                    mobEntity.method_5980(null);
                    mobEntity.method_6015(null);
                    
                    for (Map.Entry<class_1304, class_1799> entry : state.savedMobEquipment.entrySet()) {
                        mobEntity.method_5673(entry.getKey(), entry.getValue().method_7972());
                        if (state.isBotTarget) {
                            mobEntity.method_5946(entry.getKey(), 0.0f);
                        }
                    }
                    // Juggernaut weapons are reassigned with index 0 active and held in the main
                    // hand with drop chance 0.
                    if (rec instanceof CompanionEntity comp && state.savedJuggWeapons != null) {
                        comp.juggWeapons = state.savedJuggWeapons;
                        comp.juggActiveWeaponIndex = 0;
                        if (comp.juggWeapons.length > 0 && comp.juggWeapons[0] != null && !comp.juggWeapons[0].method_7960()) {
                            comp.method_5673(class_1304.field_6173, comp.juggWeapons[0].method_7972());
                            comp.method_5946(class_1304.field_6173, 0.0f);
                        }
                    }
                    
                    // A soul death spawns the mob at 1 health and then deals 1000 damage to it in
                    // place.
                    if (fatalSoul) {
                        mobEntity.method_6033(1.0f);
                        endWorld.method_8649(mobEntity);
                        mobEntity.method_5643(endWorld.method_48963().method_48831(), 1000f);
                    } else {
                        // Same clamp as for players, health between 1 and the mob's maximum, plus
                        // the body's fire and every effect except the possession effect.
                        float mobHp = Math.max(1.0f, Math.min(mobEntity.method_6063(), finalCasterHp));
                        mobEntity.method_6033(mobHp);
                        mobEntity.method_20803(casterFireTicks);
                        for (class_1293 eff : casterCurrentEffects) {
                            if (eff.method_5579() != class_1294.field_5925) {
                                mobEntity.method_6092(new class_1293(eff));
                            }
                        }
                        endWorld.method_8649(mobEntity);
                    }
                }
            }
        }

        // Caster restoration runs only for an online caster that has not been removed.
        if (caster != null && !caster.method_31481()) {
            // Sets health to at least 1 before the attribute and teleport changes; the final value
            // is set further down.
            caster.method_6033(Math.max(1.0f, state.originalCasterHp));

            // Drop what was picked up while possessing a plain mob
            if (!state.isPlayerTarget && !state.isBotTarget && state.savedMobNbt != null && endPos != null) {
                // The Elder Eye stack is never dropped; this runs before the inventory is cleared
                // below.
                class_1661 currentInv = caster.method_31548();
                for (int i = 0; i < currentInv.method_5439(); i++) {
                    class_1799 st = currentInv.method_5438(i);
                    if (!st.method_7960() && !st.method_31574(ModItems.ELDER_EYE_OF_POSSESSION)) {
                        caster.method_7329(st.method_7972(), true, false);
                    }
                }
            }

            // Base attributes go back to the values saved when the possession started.
            class_1324 maxHpAttr = caster.method_5996(class_5134.field_23716);
            if (maxHpAttr != null) maxHpAttr.method_6192(state.originalCasterMaxHealth);
            class_1324 attackDmgAttr = caster.method_5996(class_5134.field_23721);
            if (attackDmgAttr != null) attackDmgAttr.method_6192(state.originalCasterAttackDamage);

            // Falls back to the caster's current world when the anchor dimension is not loaded.
            class_3218 homeWorld = server.method_3847(state.anchorWorldKey);
            if (homeWorld == null) homeWorld = caster.method_51469();
            
            caster.method_48105(homeWorld, state.anchorPos.field_1352, state.anchorPos.field_1351, state.anchorPos.field_1350, Set.of(), state.anchorYaw, state.anchorPitch);
            // Fire and freeze from the borrowed body are cleared after the teleport; they were
            // already handed to the target.
            caster.method_5646();
            caster.method_20803(0);
            caster.method_32317(0);

            // Clearing before refilling from the snapshot means no item from the borrowed body
            // stays with the caster.
            class_1661 casterInv = caster.method_31548();
            casterInv.method_5448();
            for (int i = 0; i < state.originalCasterInventory.size() && i < casterInv.method_5439(); i++) {
                casterInv.method_5447(i, state.originalCasterInventory.get(i).method_7972());
            }
            caster.field_7498.method_7623();

            caster.method_7344().method_7580(state.originalCasterFood);
            caster.method_7344().method_7581(state.originalCasterSaturation);
            caster.method_6012();
            // Elapsed time is the full length minus what remained. After a timeout that is 200, so
            // an effect that had 300 ticks left returns with 100 and one that had 150 is not
            // restored. Effects of category class_4081.field_18272 are never restored.
            int elapsedTicks = POSSESSION_DURATION_TICKS - state.remainingTicks;
            for (class_1293 eff : state.originalCasterEffects) {
                if (eff.method_5579().comp_349().method_18792() != class_4081.field_18272) {
                    int remDuration = eff.method_5584() - elapsedTicks;
                    if (remDuration > 0) {
                        caster.method_6092(new class_1293(eff.method_5579(), remDuration, eff.method_5578()));
                    }
                }
            }

            // A destroyed body ends with a message and 15 damage to the caster after the restore.
            if (fatalDecoy) {
                caster.method_7353(class_2561.method_43471("message.weapontu.elder_eye.body_destroyed"), true);
                caster.method_5643(caster.method_48923().method_48831(), 15.0f);
            } else {
                // Otherwise a damaged decoy's remaining health becomes the caster's health,
                // floored at 1: 18 before and 11 on the decoy gives 11. An undamaged or missing
                // decoy gives back the original health.
                if (decoyHp > 0.0f && decoyHp < state.originalCasterHp) {
                    float loss = state.originalCasterHp - decoyHp;
                    caster.method_6033(Math.max(1.0f, state.originalCasterHp - loss));
                } else {
                    caster.method_6033(state.originalCasterHp);
                }
                caster.method_7353(class_2561.method_43471("message.weapontu.elder_eye.returned"), true);

            }
            caster.method_51469().method_8396(null, caster.method_24515(), class_3417.field_23117.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
            caster.method_51469().method_8396(null, caster.method_24515(), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.2f);
            // Cooldown length comes from WeaponCooldownManager, or 600 ticks when that is zero or
            // less. It is applied three ways: ACTIVE_COOLDOWNS blocks channeling, the item
            // cooldown shows on the helmet, and the restored WeaponTuState map gets the same end
            // tick.
            long cdTicks = WeaponCooldownManager.getCooldownTicks(WeaponKind.ELDER_EYE_OF_POSSESSION);
            if (cdTicks <= 0L) {
                cdTicks = ACTIVE_COOLDOWN_TICKS;
            }
            ACTIVE_COOLDOWNS.put(state.casterId, server.method_3780() + cdTicks);
            caster.method_7357().method_7906(ModItems.ELDER_EYE_OF_POSSESSION, (int) cdTicks);

            // Must run before the caster's map is replaced below: it copies the cooldowns used in
            // the victim's body, minus the Elder Eye entry, to the victim.
            if (state.isPlayerTarget) {
                Map<WeaponKind, Long> incurredCds = WeaponTuState.COOLDOWNS.get(state.casterId);
                if (incurredCds != null) {
                    Map<WeaponKind, Long> victimNewCds = new ConcurrentHashMap<>(incurredCds);
                    victimNewCds.remove(WeaponKind.ELDER_EYE_OF_POSSESSION);
                    WeaponTuState.COOLDOWNS.put(state.targetId, victimNewCds);
                    class_3222 victimPlayer = server.method_3760().method_14602(state.targetId);
                    if (victimPlayer != null) {
                        WeaponTuMod.syncCooldowns(victimPlayer);
                    }
                }
            }

            // The caster's pre-possession cooldowns return with the new Elder Eye cooldown added
            // on top.
            Map<WeaponKind, Long> restoredCds = new ConcurrentHashMap<>(state.originalCasterCooldowns);
            long now = server.method_3780();
            restoredCds.put(WeaponKind.ELDER_EYE_OF_POSSESSION, now + cdTicks);
            WeaponTuState.COOLDOWNS.put(state.casterId, restoredCds);
            WeaponTuMod.syncCooldowns(caster);
        }

        // Mobs within 48 blocks horizontally and 32 vertically of the end point stop targeting,
        // and forget being attacked by, the caster, the target and the decoy.
        if (endWorld != null && endPos != null) {
            class_238 combatArea = new class_238(
                    endPos.field_1352 - 48.0, endPos.field_1351 - 32.0, endPos.field_1350 - 48.0,
                    endPos.field_1352 + 48.0, endPos.field_1351 + 32.0, endPos.field_1350 + 48.0
            );
            List<class_1308> nearbyCombatMobs = endWorld.method_8390(
                    class_1308.class, combatArea, class_1309::method_5805
            );
            for (class_1308 m : nearbyCombatMobs) {
                class_1309 target = m.method_5968();
                class_1309 attacker = m.method_6065();
                
                boolean targeted = target != null && (target == caster || target.method_5667().equals(state.casterId) || target.method_5667().equals(state.targetId) || target.method_5667().equals(state.bodyDecoyId));
                boolean attacked = attacker != null && (attacker == caster || attacker.method_5667().equals(state.casterId) || attacker.method_5667().equals(state.targetId) || attacker.method_5667().equals(state.bodyDecoyId));
                
                if (targeted) {
                    m.method_5980(null);
                }
                if (attacked) {
                    m.method_6015(null);
                }
            }
        }

        // Same reset around the anchor in the caster's current world, which is the home world once
        // the teleport above has run; the target's UUID is not matched here.
        if (caster != null) {
            class_3218 homeWorld = caster.method_51469();
            class_238 homeArea = new class_238(
                    state.anchorPos.field_1352 - 48.0, state.anchorPos.field_1351 - 32.0, state.anchorPos.field_1350 - 48.0,
                    state.anchorPos.field_1352 + 48.0, state.anchorPos.field_1351 + 32.0, state.anchorPos.field_1350 + 48.0
            );
            List<class_1308> nearbyHomeMobs = homeWorld.method_8390(
                    class_1308.class, homeArea, class_1309::method_5805
            );
            for (class_1308 m : nearbyHomeMobs) {
                class_1309 target = m.method_5968();
                class_1309 attacker = m.method_6065();
                
                boolean targeted = target != null && (target == caster || target.method_5667().equals(state.casterId) || target.method_5667().equals(state.bodyDecoyId));
                boolean attacked = attacker != null && (attacker == caster || attacker.method_5667().equals(state.casterId) || attacker.method_5667().equals(state.bodyDecoyId));
                
                if (targeted) {
                    m.method_5980(null);
                }
                if (attacked) {
                    m.method_6015(null);
                }
            }
        }

        // Clients that were told to show the victim's skin get a payload with the flag false for
        // this caster.
        if (state.possessedSkinUuid != null) {
            ElderEyePossessSyncPayload resetSync = new ElderEyePossessSyncPayload(state.casterId, new UUID(0L, 0L), false);
            for (class_3222 p : server.method_3760().method_14571()) {
                ServerPlayNetworking.send(p, resetSync);
            }
        }
    }

    /**
     * Searches every loaded world for the decoy by UUID and returns null when it is in none, which
     * tickServer does not treat as the decoy dying.
     */
    private static CompanionEntity findDecoy(MinecraftServer server, UUID id) {
        if (id == null) return null;
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(id);
            if (e instanceof CompanionEntity ce) {
                return ce;
            }
        }
        return null;
    }

    /**
     * A player who is still the target of an active possession is re-locked onto the caster's
     * camera, and nothing else happens, so any pending return waits. Otherwise a pending return is
     * taken out of the map and applied. The player is teleported to where the body ended, set to
     * game mode field_9215 and given their own camera, then has their inventory overwritten before
     * dying or getting their vitals back.
     */
    public static void onPlayerJoin(class_3222 player) {
        UUID uid = player.method_5667();
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        for (PossessionState state : ACTIVE_POSSESSIONS.values()) {
            if (state.isPlayerTarget && state.targetId.equals(uid)) {
                player.method_7336(class_1934.field_9219);
                class_3222 caster = server.method_3760().method_14602(state.casterId);
                if (caster != null) {
                    player.method_14224(caster);
                }
                player.method_7353(class_2561.method_43471("message.weapontu.elder_eye.target_camera_locked"), true);
                return;
            }
        }

        PendingReturn pending = PENDING_RETURNS.remove(uid);
        if (pending != null) {
            class_3218 destWorld = null;
            // Worlds are matched by registry key string; an unmatched dimension leaves the player
            // in their current world.
            if (pending.dimensionId != null) {
                for (class_3218 sw : server.method_3738()) {
                    if (sw.method_27983().method_29177().toString().equals(pending.dimensionId)) {
                        destWorld = sw;
                        break;
                    }
                }
            }
            if (destWorld == null) {
                destWorld = player.method_51469();
            }
            player.method_48105(destWorld, pending.x, pending.y, pending.z, Set.of(), pending.yaw, pending.pitch);
            player.method_7336(class_1934.field_9215);
            player.method_14224(player);
            player.method_7346();

            // Slots beyond the saved list keep their contents, and an empty saved list leaves the
            // inventory untouched.
            if (!pending.savedInventory.isEmpty()) {
                class_1661 inv = player.method_31548();
                for (int i = 0; i < pending.savedInventory.size() && i < inv.method_5439(); i++) {
                    inv.method_5447(i, pending.savedInventory.get(i).method_7972());
                }
                player.field_7498.method_7623();
            }

            // A fatal return deals 10000 damage after the inventory has been set, so the
            // handed-back items are in it when the player dies.
            if (pending.fatalSoul) {
                player.method_5643(player.method_51469().method_48963().method_48829(), 10000f);
            } else {
                float targetFinalHp = Math.max(1.0f, Math.min(player.method_6063(), pending.health));
                player.method_6033(targetFinalHp);
                player.method_20803(pending.fireTicks);
                player.method_7344().method_7580(pending.food);
                player.method_7344().method_7581(pending.saturation);
                player.method_6012();
                for (class_1293 eff : pending.effects) {
                    player.method_6092(new class_1293(eff));
                }
                player.method_7353(class_2561.method_43471("message.weapontu.elder_eye.regained_control"), true);
            }
            // Saved after removal, so stored data no longer contains the return just applied.
            saveToDisk(server);
        }
    }

    /**
     * Rewrites the stored map in full from PENDING_RETURNS, so entries removed in memory also
     * leave storage, then marks the saved state dirty.
     */
    public static void saveToDisk(MinecraftServer server) {
        if (server == null) return;
        WeaponTuSavedData state = WeaponTuSavedData.getServerState(server);
        state.getPendingPossessionReturns().clear();
        for (Map.Entry<UUID, PendingReturn> entry : PENDING_RETURNS.entrySet()) {
            state.getPendingPossessionReturns().put(entry.getKey(), entry.getValue().toNbt(server.method_30611()));
        }
        state.method_80();
    }

    /**
     * Replaces the in-memory returns with the stored ones; an entry that fails to parse is skipped
     * without affecting the others.
     */
    public static void loadFromDisk(MinecraftServer server) {
        if (server == null) return;
        WeaponTuSavedData state = WeaponTuSavedData.getServerState(server);
        PENDING_RETURNS.clear();
        for (Map.Entry<UUID, class_2487> entry : state.getPendingPossessionReturns().entrySet()) {
            try {
                PendingReturn ret = PendingReturn.fromNbt(entry.getKey(), entry.getValue(), server.method_30611());
                PENDING_RETURNS.put(entry.getKey(), ret);
            } catch (Exception ignored) {
            }
        }
    }
}

/*
 * Builds one mob type whose behaviour depends on the tags it carries: "weapontu_bot",
 * "juggernaut_bot" and "shadow_clone_decoy" turn goals on or off at run time instead of needing
 * separate classes. The constructor sets path penalties, and method_5959 registers the movement
 * goals and the target goals. Each goal rereads the tag set every time it is asked to start or
 * continue. Two values, a command-tag string and an optional skin UUID, go through the data
 * tracker. The many public juggernaut, bow and support fields are plain state that any code
 * holding the entity can read or change.
 */
package net.dallavio.weapontu.entity;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.AiglosHandler;
import net.dallavio.weapontu.handler.ArachneHandler;
import net.dallavio.weapontu.handler.ArmadilloDetonatorHandler;
import net.dallavio.weapontu.handler.MjolnirHandler;
import net.dallavio.weapontu.handler.NecroHandler;
import net.dallavio.weapontu.handler.PufferfishCannonHandler;
import net.dallavio.weapontu.handler.RibbitReelHandler;
import net.dallavio.weapontu.handler.VoidStaffHandler;
import net.dallavio.weapontu.handler.WarpickHandler;
import net.dallavio.weapontu.util.TeleportUtil;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1296;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1386;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1403;
import net.minecraft.class_1406;
import net.minecraft.class_1408;
import net.minecraft.class_1409;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1667;
import net.minecraft.class_1738;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1811;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2183;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2356;
import net.minecraft.class_239;
import net.minecraft.class_2420;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2523;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4174;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5532;
import net.minecraft.class_6880;
import net.minecraft.class_7;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Apart from the two tracked keys, all per-entity state below is ordinary instance fields, so it
 * lives only on whichever side the object runs on.
 */
@SuppressWarnings("deprecation")
public class CompanionEntity extends class_1321 {

    // Juggernaut bots drop their current target while grouped up.
    /**
     * While a juggernaut bot has juggGroupedUp set, this goal holds the control flag it claims and
     * clears the target on every tick.
     */
    static class JuggGroupUpGoal extends class_1352 {
        /**
         * Set once in the constructor. The start check and the tick both read this bot's tags and
         * flags through it.
         */
        private final CompanionEntity bot;
        private final double speed;

        public JuggGroupUpGoal(CompanionEntity bot, double speed) {
            this.bot = bot;
            this.speed = speed;
            // Declares one control flag, so this goal competes for that flag with other goals that
            // claim it.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        /**
         * Starts only when both conditions hold: the entity carries the "juggernaut_bot" tag and
         * juggGroupedUp is true. A non-juggernaut with juggGroupedUp set never starts it.
         */
        public boolean method_6264() {
            if (!bot.method_5752().contains("juggernaut_bot")) {
                return false;
            }
            return bot.juggGroupedUp;
        }

        public void method_6268() {
            // Clears the target on every tick the goal runs, so any target goal that sets one is
            // undone on the next tick while grouped.
            bot.method_5980(null);
        }
    }

    /**
     * Tracked string key. method_5693 registers it with "" as its default value.
     */
    private static final class_2940<String> COMMAND_TAGS = class_2945.method_12791(CompanionEntity.class,
            class_2943.field_13326);
    /**
     * Tracked optional UUID key. It starts empty, and setSkinUuid below is its only writer in this
     * class.
     */
    private static final class_2940<Optional<UUID>> SKIN_UUID = class_2945.method_12791(CompanionEntity.class,
            class_2943.field_13313);
    // Last failed teleport-to-owner attempt per companion, in server ticks
    /**
     * Static, so one map is shared by every instance and keyed by UUID. ConcurrentHashMap allows
     * access from more than one thread without external locking.
     */
    private static final Map<UUID, Long> LAST_TP_ATTEMPT = new ConcurrentHashMap<>();
    /**
     * Holds -1 until setTicksUntilDespawn is called. The getter returns whatever value was last
     * stored, without counting down.
     *
     * <p>While positive, this counts down by one each server tick. At -1 or 0 there is no expiry.
     * When it reaches zero the companion is removed and unregistered from NecroHandler.
     *
     * <p>Starts at -1, and is written to NBT under "TicksUntilDespawn" and read back from it; no
     * other code here changes it.
     */
    private int ticksUntilDespawn = -1;
    /**
     * Starts at 3 for each new entity.
     *
     * <p>Hits absorbed by the Excalibur barrier; each absorbed hit takes one, and at 0 the barrier
     * branch no longer applies.
     */
    private int excaliburBlocksLeft = 3;
    /**
     * A positive value is the number of ticks the guardian laser has been firing. A negative value
     * is a cooldown that counts up by one per tick toward 0. Zero means idle and ready to start.
     *
     * <p>GUARDIAN_CANNON counts as ready while this is 0 or more, so the starting value of 0 already
     * allows it.
     *
     * <p>Any positive value stops updateJuggWeaponCombat from switching weapons.
     */
    public int guardianLaserTicks = 0;
    /**
     * Draw progress for bows, which fire at 20, and for the sonic crossbow, which fires after
     * reaching 40. The sonic crossbow branch also uses -1 as a held state for shadow clones.
     *
     * <p>A value from 1 to 19 freezes switching for every weapon, and 1 to 39 while SONIC_CROSSBOW is
     * held. It is reset to 0 when the target is lost and on each switch.
     */
    public int bowChargeTicks = 0;
    /**
     * Server tick of the last dragon crystal summon. It starts at 0, so the first crystal waits
     * until the server tick count passes 60.
     */
    private long lastCrystalSummonTick = 0L;
    public int juggPhase = 1;
    // ── Juggernaut bot state ─────────────────────────────────────────────
    public boolean juggPhase2Announced = false;
    public Set<Integer> juggUsedHpMilestones = new HashSet<>();
    /**
     * Starts true and is set to false only by JuggEatAppleGoal after a completed meal, so the
     * low-health eat runs once unless something else sets the flag back.
     */
    public boolean juggEatingUnlockedAt30 = true;
    public int juggAngryHitCount = 0;
    /**
     * While this is true, JuggGroupUpGoal clears the bot's target on every tick.
     */
    public boolean juggGroupedUp = false;
    /**
     * Java fills the six slots with null, not with any item-stack constant, so readers must
     * null-check a slot before use.
     *
     * <p>Six slots that start as null; every check below treats null or empty stacks as absent.
     *
     * <p>Slots may be null or hold empty stacks, and every scan in updateJuggWeaponCombat skips both
     * kinds.
     *
     * <p>Six weapon slots. After eating, JuggEatAppleGoal copies the slot at juggActiveWeaponIndex
     * into the hand; a null slot leaves the hand empty.
     */
    public class_1799[] juggWeapons = new class_1799[6]; // stores up to 6 swap weapons
    /**
     * Start point of the round-robin scan, which begins one slot past it. With index 5 and six
     * slots the order is 0, 1, 2, 3, 4, 5.
     *
     * <p>Used to index juggWeapons without a bounds check, so it must stay within 0 to 5.
     */
    public int juggActiveWeaponIndex = 0;
    public boolean juggArcherMeleeMode = false;
    /**
     * Starts at 400, while juggComboReady starts false.
     *
     * <p>Counts down once per tick for juggernaut-tagged bots; from 400 it reaches zero after 400
     * ticks, and from then on juggComboReady is set true on every following tick.
     */
    public int juggComboTimer = 400;
    public boolean juggComboReady = false;
    /**
     * World time of the last completed idle meal. With the initial 0, the first idle meal cannot start
     * before world time 400.
     */
    public long lastIdleEatTick = 0L;
    /**
     * class_243.field_1353 is the starting direction, and both fields after it start off or at
     * zero.
     *
     * <p>Unit horizontal vector, or field_1353 when no direction was found. A squared length above
     * 0.0001 is what tells the two cases apart.
     *
     * <p>Heading the decoy walks along. A squared length under 1.0E-4 counts as no heading, and the
     * goal then rebuilds it from the current yaw.
     */
    private class_243 shadowCloneMoveDir = class_243.field_1353;
    /**
     * Read only by the shadow-clone sprint step. While this is false, a clone without a live
     * target never sprints.
     *
     * <p>When true, the decoy paths at speed 1.35 instead of 1.0. It is reset to false whenever the
     * heading is rebuilt from yaw.
     */
    private boolean shadowCloneMimicSprinting = false;
    /**
     * On shadow clones this counts down by one per tick and stops at 0.
     *
     * <p>Set to 200 when a move direction exists and to 10 when it does not.
     *
     * <p>While this is positive and the heading is zero, ShadowCloneDecoyGoal does nothing on its
     * tick, so it does not disturb the clone's current action.
     */
    private int shadowCloneActionTicks = 0;
    private boolean hasUsedAbility = false;
    private int abilityCooldown = 0;
    private int customAttackTicks = 0;
    public boolean juggPhase2 = false;
    public int juggAngryHits = 0;
    /**
     * Position and UUID of the nearest hunter within 20 blocks, refreshed every 10 ticks by the
     * juggernaut tracking block; they keep their last values when no hunter is that close.
     *
     * <p>Spot that JuggHuntLastKnownGoal walks to after the target is lost; that goal sets it back to
     * null when the bot arrives.
     */
    public class_2338 juggLastKnownPos = null;
    public UUID juggLastKnownUuid = null;
    /**
     * Đánh dấu đã dùng skill ở hit đầu tiên (bot gear không bị giới hạn bởi cờ này).
     */
    private boolean hasUsedFirstHitSkill = false;
    /**
     * Bot kiếm Sakura — đếm hit để bắn skysweeper khi đủ 3.
     */
    private int sakuraHitCount = 0;
    /**
     * Tick của lần tấn công gần nhất — dùng cho bot attack speed limiter.
     *
     * <p>Game time stamped when a weapon is handed back after a water bucket or harpoon swap.
     */
    private long lastBotAttackTick = 0L;
    /**
     * Counts down only while the target is within melee range; it is set back to 10 after a landed
     * hit and whenever the target is out of range.
     */
    private int attackDelayCounter = 10; // Đồng hồ đếm ngược (0.5 giây)
    /**
     * Shared charge countdown for the pufferfish cannon, harpoon launcher, shrink ray, beehive
     * blaster and ribbit reel. It is set to 40 when a charge starts, decremented on each eligible
     * tick, fires on reaching 0, and is reset to 0 whenever the range or cooldown check fails.
     * While it is above 0, the juggernaut never breaks blocks.
     *
     * <p>A positive value blocks switching. It is cleared when the target is lost and on each switch.
     */
    public int supportChargeTicks = 0; // Dedicated timer for skill charging (separate from bow charging)
    // Cache line of sight tới target
    private boolean lastCanSeeTarget = false;
    /**
     * lastCanSeeTarget holds the result of the last method_6057 call; the counter spaces those
     * calls so one runs on the first close tick and then every 10th tick.
     */
    private int canSeeTickCounter = 0;
    // Cache trạng thái bot
    /**
     * While positive, weapon cycling stops and restoreMainHandOrSaved stores the stack instead of
     * placing it in the hand.
     */
    private int waterBucketCooldown = 0;
    /**
     * Saved-hand fields start as the class_1799.field_8037 constant rather than null, while the
     * saved positions start as null.
     *
     * <p>Empty means nothing is waiting to be restored after a hazard escape; waterPlacedPos is the
     * spot where that escape put water, kept so it can be removed 12 ticks later.
     *
     * <p>Holds the copy that restoreMainHandOrSaved could not place during the cooldown. A later call
     * overwrites an earlier one.
     */
    private class_1799 savedMainHand = class_1799.field_8037;
    private class_2338 waterPlacedPos = null;
    // ── Stall detection: bot không di chuyển nhưng có target ──────────────
    private double lastStallX;
    private double lastStallY;
    private double lastStallZ;
    /**
     * Số tick bot bị "kẹt" liên tục.
     *
     * <p>Consecutive ticks the bot moved less than 0.05 blocks while it had a live target it was not
     * both close to and able to see.
     */
    private int stallTicks = 0;
    /**
     * Set by WaterMineDescendGoal when it pours water, and cleared when its move phase ends or the
     * goal stops.
     */
    public boolean diving = false;
    // ── Freezing Harpoon self-use ────────────────────────────────────────
    private int harpoonHandCooldown = 0;
    // ── MLG Water Bucket ─────────────────────────────────────────────────
    private int mlgWaterCooldown = 0;
    /**
     * Where the landing water was placed and the hand stack to give back once mlgWaterCooldown
     * runs out.
     */
    private class_2338 mlgWaterPos = null;
    private class_1799 mlgSavedHand = class_1799.field_8037;
    /**
     * Weapon stored for the harpoon swap; it is restored when harpoonHandCooldown counts down to
     * zero.
     */
    private class_1799 savedMainHandHarpoon = class_1799.field_8037;

    public void setTicksUntilDespawn(int ticks) {
        ticksUntilDespawn = ticks;
    }

    public int getTicksUntilDespawn() {
        return ticksUntilDespawn;
    }

    public void setSkinUuid(@Nullable UUID uuid) {
        // Optional.ofNullable turns a null UUID into the empty value, so calling this with null
        // clears the skin back to the registered default.
        field_6011.method_12778(SKIN_UUID, Optional.ofNullable(uuid));
    }

    public Optional<UUID> getSkinUuid() {
        return field_6011.method_12789(SKIN_UUID);
    }

    public CompanionEntity(class_1299<? extends class_1321> entityType, class_1937 world) {
        super(entityType, world);
        this.method_5941(class_7.field_18, 0.0f);
        this.method_5941(class_7.field_4, 0.0f);
        this.method_5952(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Calls super first so the parent's tracked keys are registered before these two are
        // added.
        super.method_5693(builder);
        builder.method_56912(COMMAND_TAGS, "");
        builder.method_56912(SKIN_UUID, Optional.empty());
    }

    @Nullable
    protected class_3414 method_5994() {
        // All three sound hooks return null, so none of them supplies a sound.
        return null;
    }

    @Nullable
    protected class_3414 method_6011(class_1282 source) {
        return null;
    }

    @Nullable
    protected class_3414 method_6002() {
        return null;
    }

    @Override
    public int method_5850() {
        // Entities with either bot tag get a fixed 256. Every other companion keeps the value from
        // the superclass.
        if (!method_5752().contains("weapontu_bot") && !method_5752().contains("juggernaut_bot")) {
            return super.method_5850();
        }
        return 256;
    }

    public static class_5132.class_5133 createCompanionAttributes() {
        // Starts from the superclass attribute builder and sets six values. 0.30000001192092896 is
        // the float 0.3 widened to double.
        return class_1321.method_26828().method_26868(class_5134.field_23716, 100.0)
                .method_26868(class_5134.field_23719, 0.30000001192092896).method_26868(class_5134.field_23721, 1.0)
                .method_26868(class_5134.field_23724, 0.0).method_26868(class_5134.field_23725, 0.0)
                .method_26868(class_5134.field_23717, 30.0);
    }

    protected class_1408 method_5965(class_1937 world) {
        class_1409 navigation = new class_1409(this, world);
        // Builds a fresh class_1409 with method_6354 enabled every time navigation is created for
        // this entity.
        navigation.method_6354(true);
        return navigation;
    }

    public boolean method_5675() {
        return false;
    }

    // Holding the Ribbit Reel turns a jump into a leap toward a nearby lily pad.
    @Override
    public void method_6043() {
        // The normal jump runs first, and the leap is added on top of it.
        super.method_6043();
        if (method_6047().method_31574(ModItems.RIBBIT_REEL) || method_6079().method_31574(ModItems.RIBBIT_REEL)) {
            class_2338 lilyPos = RibbitReelHandler.getLilyPadPos(this);
            // getLilyPadPos may return null, and in that case only the plain jump happens.
            if (lilyPos != null) {
                RibbitReelHandler.triggerLeap(this, lilyPos);
            }
        }
    }

    protected void method_5959() {
        // Swimming is suppressed while diving.
        this.field_6201.method_6277(1, new class_1347(this) {
            @Override
            public boolean method_6264() {
                if (CompanionEntity.this.diving) {
                    return false;
                }
                return super.method_6264();
            }

            @Override
            public boolean method_6266() {
                // Checking again in the continue test makes a swim that is already running stop on
                // the first tick that diving becomes true.
                if (CompanionEntity.this.diving) {
                    return false;
                }
                return super.method_6266();
            }
        });
        this.field_6201.method_6277(1, new BotAntiDrownGoal(this));
        this.field_6201.method_6277(2, new BotFleeGoal(this));
        this.field_6201.method_6277(2, new JuggEatAppleGoal(this, 1.2));
        this.field_6201.method_6277(8, new JuggIdleEatAppleGoal(this));
        this.field_6201.method_6277(2, new JuggGroupUpGoal(this, 1.2));
        this.field_6201.method_6277(5, new JuggHuntLastKnownGoal(this, 1.15));
        this.field_6201.method_6277(2, new DigToSurfaceGoal(this));
        this.field_6201.method_6277(3, new BreakObstacleGoal(this, 1.0));
        this.field_6201.method_6277(3, new JuggDigDownGoal(this));
        this.field_6201.method_6277(4, new BotPlaceBlockGoal(this));

        // Shadow clone decoys do not go after items.
        this.field_6201.method_6277(5, new class_1386(this) {
            @Override
            public boolean method_6264() {
                if (CompanionEntity.this.method_5752().contains("shadow_clone_decoy")) {
                    return false;
                }
                return super.method_6264();
            }
        });

        // Melee; plain weapontu bots (not juggernauts) stop fighting below 5 HP.
        this.field_6201.method_6277(2, new class_1366(this, 1.2, false) {
            @Override
            public boolean method_6264() {
                // The cut-off needs the weapontu tag, no juggernaut tag and health under 5. For
                // example, a bot at 4.5 HP will neither start nor keep attacking.
                if (CompanionEntity.this.method_5752().contains("weapontu_bot")
                        && !CompanionEntity.this.method_5752().contains("juggernaut_bot")
                        && CompanionEntity.this.method_6032() < 5.0f) {
                    return false;
                }
                return super.method_6264();
            }

            @Override
            public boolean method_6266() {
                if (CompanionEntity.this.method_5752().contains("weapontu_bot")
                        && !CompanionEntity.this.method_5752().contains("juggernaut_bot")
                        && CompanionEntity.this.method_6032() < 5.0f) {
                    return false;
                }
                return super.method_6266();
            }

            protected void method_6288(class_1309 target) {
                // The entity never attacks without line of sight, even when the target is within
                // reach.
                if (!CompanionEntity.this.method_6057(target))
                    return;
                // method_5858 returns squared distance, so 9.0 means 3 blocks. A target 2.5 blocks
                // away gives 6.25 and is hit. One 3.2 blocks away gives 10.24 and is not hit.
                double d = this.field_6503.method_5858(target);
                if (d <= 9.0 && this.method_28347()) {
                    // The cooldown is reset before the swing and the attack, so at most one hit
                    // lands per cooldown window.
                    this.method_28346();
                    this.field_6503.method_6104(class_1268.field_5808);
                    this.field_6503.method_6121(target);
                }
            }
        });

        // Ordinary companions walk back to their owner once more than 10 blocks away.
        this.field_6201.method_6277(7, new class_1352() {
            // Counts down between path requests, so the path is rebuilt only every 10 ticks rather
            // than every tick.
            private int customUpdateCountdownTicks = 0;

            public boolean method_6264() {
                if (!CompanionEntity.this.method_5752().contains("shadow_clone_decoy")
                        && !CompanionEntity.this.method_5752().contains("weapontu_bot")
                        && !CompanionEntity.this.method_5752().contains("juggernaut_bot")) {
                    class_1309 owner = CompanionEntity.this.method_35057();
                    if (owner != null && !owner.method_7325()) {
                        // Squared distance again: an owner 12 blocks away gives 144, which is 100
                        // or more, so the goal starts. An owner 9 blocks away gives 81, so it does
                        // not.
                        if (CompanionEntity.this.method_5858(owner) < 100.0) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }

            public boolean method_6266() {
                class_1309 owner = CompanionEntity.this.method_35057();
                if (owner != null && !owner.method_7325()) {
                    // Stops when the navigator has nothing left to follow or when within 2 blocks
                    // (squared 4.0), whichever comes first.
                    if (CompanionEntity.this.method_5942().method_6357()) {
                        return false;
                    }
                    if (CompanionEntity.this.method_5858(owner) <= 4.0) {
                        return false;
                    }
                    return true;
                }
                return false;
            }

            public void method_6269() {
                // Resetting to 0 makes the first tick decrement to -1 and ask for a path at once,
                // instead of waiting 10 ticks.
                customUpdateCountdownTicks = 0;
            }

            public void method_6270() {
                // Clears any path still in progress, so the companion does not keep walking after
                // the goal ends.
                CompanionEntity.this.method_5942().method_6340();
            }

            public void method_6268() {
                class_1309 owner = CompanionEntity.this.method_35057();
                if (owner != null) {
                    // The entity turns to face the owner on every tick, even on the ticks when no
                    // new path is requested.
                    CompanionEntity.this.method_5988().method_6226(owner, 10.0f, CompanionEntity.this.method_5978());
                    if (--customUpdateCountdownTicks <= 0) {
                        customUpdateCountdownTicks = 10;
                        // A new path is only requested when both method_60953 and method_5765 are
                        // false. Otherwise the countdown still resets and the request is skipped
                        // for another 10 ticks.
                        if (!CompanionEntity.this.method_60953() && !CompanionEntity.this.method_5765()) {
                            CompanionEntity.this.method_5942().method_6335(owner, 1.0);
                        }
                    }
                }
            }
        });

        // This goal sits at priority 3 alongside the decoy checks that turn off item pickup,
        // wandering and looking, so decoys are left with it rather than with those idle goals.
        this.field_6201.method_6277(3, new ShadowCloneDecoyGoal(this));

        this.field_6201.method_6277(6, new class_1394(this, 1.0) {
            @Override
            public boolean method_6264() {
                if (CompanionEntity.this.method_5752().contains("shadow_clone_decoy")) {
                    return false;
                }
                return super.method_6264();
            }
        });
        this.field_6201.method_6277(7,
                new class_1361(this, class_1657.class, 8.0f) {
                    @Override
                    public boolean method_6264() {
                        if (CompanionEntity.this.method_5752().contains("shadow_clone_decoy")) {
                            return false;
                        }
                        return super.method_6264();
                    }
                });
        this.field_6201.method_6277(8, new class_1376(this) {
            @Override
            public boolean method_6264() {
                if (CompanionEntity.this.method_5752().contains("shadow_clone_decoy")) {
                    return false;
                }
                return super.method_6264();
            }
        });

        // These are target goals, run by a separate selector from the movement goals above, again
        // with lower numbers checked first.
        this.field_6185.method_6277(1, new class_1403(this));
        this.field_6185.method_6277(2, new class_1406(this));
        this.field_6185.method_6277(3, new class_1399(this, new Class[0]));
        this.field_6185.method_6277(4, new class_1400(this, class_1588.class, 10, false, false,
                target -> !isTeammate(target) && !method_5752().contains("juggernaut_bot")));
        this.field_6185.method_6277(5, new class_1400(this, class_1657.class, 10, false, false,
                this::isEnemyPlayer));
        this.field_6185.method_6277(6, new class_1400(this, CompanionEntity.class, 10, false, false,
                this::isEnemyBot));
    }

    /*
     * Runs a companion mob's melee attack through a chain of checks, then adds weapon skills on top of
     * the base attack. An attack is refused for: a target it can't see, a web at its feet or head, a
     * target more than 3 blocks away, facing too far off at range, and (for bots) low HP or an attack
     * inside the 13-tick limit. Only then does it swing and call the superclass attack. On a hit it
     * plays sweep effects, reports the hit to EnderBowHandler as the owner's attack, and picks skills
     * by the main-hand item, with cooldowns kept in WeaponTuState under this entity's UUID. Tag
     * strings from method_5752 decide which branches apply. The target override refuses allies of the
     * owner, and the stall counter is exposed for outside code to read and reset.
     *
     * Per-instance state here (first-hit flag, Sakura hit count, last bot attack tick, stall ticks)
     * lives only on this entity and is never saved or shared, so each companion tracks its own skill
     * gating and attack timing.
     */

    /**
     * Every early false below happens before the swing and before super.method_6121, so a refused
     * attack plays no animation, deals no damage and triggers no skills. Otherwise the result is
     * whatever the superclass attack returns, and all post-hit effects need that result to be true
     * and the target to be a class_1309.
     */
    @Override
    public boolean method_6121(net.minecraft.class_1297 target) {
        // ANTI-GRIEF: block melee swing from inside a WEB tile.
        // Chỉ check khi target != null.
        if (target != null) {
            if (!method_6057(target)) return false;  // bot không đánh target không nhìn thấy

            // The block at the entity's position and the one above it are both checked, so a web
            // at head height also stops the swing, not only one at the feet.
            net.minecraft.class_2680 bs = this.method_37908().method_8320(this.method_24515());
            net.minecraft.class_2680 heads = this.method_37908().method_8320(this.method_24515().method_10084());
            if (bs.method_27852(net.minecraft.class_2246.field_10343) || heads.method_27852(net.minecraft.class_2246.field_10343)) {
                return false; // kẹt trong web → không thể swing
            }
        }

        // GUARD: xa hơn 3 blocks → không đánh.
        if (target != null && this.method_5858(target) > 9.0) return false;
        // Case 1: tầm gần (≤1.5 blocks) — LUÔN đánh.
        // Case 2: tầm xa (>1.5 blocks) — bắt buộc look gần target mới đánh, nếu không thì quay đầu về target.
        if (target != null && this.method_5858(target) > 2.25) {
            // The look vector and the direction to the target are both normalized in 3D, but the
            // dot product uses only x and z. Facing straight at a target on the same level gives
            // 1.0. A large height difference shrinks both horizontal parts and can push the dot
            // below the threshold even when facing the target.
            net.minecraft.class_243 lookVec = this.method_5828(1.0F).method_1029();
            net.minecraft.class_243 toTarget = target.method_19538().method_1020(this.method_19538()).method_1029();
            double dot = lookVec.field_1352 * toTarget.field_1352 + lookVec.field_1350 * toTarget.field_1350;
            // With level vectors, a dot below 0.25 means the target is more than about 75 degrees
            // off the facing direction. Instead of attacking, the look control is turned toward
            // the target (45 degrees max per call on each axis), so a later call can pass once it
            // has turned.
            if (dot < 0.25) {
                if (target instanceof net.minecraft.class_1309 lt) {
                    this.method_5988().method_6226(lt, 45.0F, 45.0F);
                }
                return false;
            }
        }

        // BOT ATTACK SPEED LIMITER: bot đánh vanilla tối đa 1 lần mỗi 13 ticks.
        if (this.method_5752().contains("weapontu_bot") ||
            this.method_5752().contains("juggernaut_bot")) {
            // weapontu_bot (không phải juggernaut): không đánh khi HP < 5.
            if (this.method_5752().contains("weapontu_bot")
                    && !this.method_5752().contains("juggernaut_bot")
                    && this.method_6032() < 5.0f) {
                // This HP cutoff applies only to weapontu_bot entities without juggernaut_bot. A
                // bot with both tags is treated as juggernaut and keeps attacking at low HP.
                return false;
            }
            // On a server world the tick comes from the server; otherwise from the world's own
            // time method. Both sources feed the same 13-tick comparison.
            long now = this.method_37908() instanceof net.minecraft.class_3218 ws
                ? ws.method_8503().method_3780() : this.method_37908().method_8510();
            // A value of 0 means no attack yet, so the first attack always passes. Example: last
            // attack at tick 100, call at tick 110, gap 10 < 13, refused; at tick 113 it passes
            // and 113 is stored. Refused calls never update the stored tick, so the window counts
            // from the last attack that went through.
            if (lastBotAttackTick != 0 && now - lastBotAttackTick < 13L) {
                return false; // hủy cú đánh melee này
            }
            lastBotAttackTick = now;
        }

        // Vung tay chính
        this.method_6104(net.minecraft.class_1268.field_5808);

        // Only calls that passed every guard reach here, and every effect after this point depends
        // on this result.
        boolean hit = super.method_6121(target);
        if (hit && target instanceof net.minecraft.class_1309 livingTarget) {
            if (this.method_6047().method_7909() instanceof net.minecraft.class_1829) {
                if (this.method_37908() instanceof net.minecraft.class_3218 ws) {
                    // Yaw is turned into a unit step in front of the entity. At yaw 0, px = -sin 0
                    // = 0 and pz = cos 0 = 1, so the sweep particle appears one block toward +z at
                    // half the entity's height.
                    float angle = this.method_36454() * (float) (Math.PI / 180.0);
                    double px = -net.minecraft.class_3532.method_15374(angle);
                    double pz = net.minecraft.class_3532.method_15362(angle);
                    // One-shot sweep tại slash position
                    ws.method_14199(net.minecraft.class_2398.field_11227,
                        this.method_23317() + px,
                        this.method_23323(0.5),
                        this.method_23321() + pz,
                        0, px, 0.0, pz, 0.0);
                    ws.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                        net.minecraft.class_3417.field_14706, this.method_5634(), 1.0f, 1.0f);
                }
            }

            // Báo cho EnderBowHandler như thể chủ nhân tấn công mục tiêu
            java.util.UUID ownerUUID = this.method_6139();
            // The owner is looked up in the server player list by UUID, so the notification fires
            // only while the owner is online as a server player; an offline owner or a client
            // world skips it.
            if (ownerUUID != null && this.method_37908() instanceof net.minecraft.class_3218 serverWorld) {
                net.minecraft.class_3222 realOwner = serverWorld.method_8503().method_3760().method_14602(ownerUUID);
                if (realOwner != null) {
                    net.dallavio.weapontu.handler.EnderBowHandler.onOwnerAttack(realOwner, livingTarget);
                }
            }

            // === SIMULATE RIGHT-CLICK SKILL ON EVERY MELEE HIT (except minion clones) ===
            boolean isClone = this.method_5752().contains("soul_minion") || this.method_5752().contains("shadow_clone_decoy");
            // Minions only deal vanilla damage — no special skills
            if (isClone) {
                // Clones return here with the hit result, which also skips the Vampire, per-weapon
                // and juggernaut Warpick effects further down, so a clone only ever deals the base
                // attack.
                return hit;
            }

            // Kiểm tra bot gear cooldown trước khi dùng skill
            boolean isBotGear = this.method_5752().contains("weapontu_bot") ||
                    this.method_5752().contains("juggernaut_bot");
            // One tick value, taken here, is shared by every cooldown check and set in the rest of
            // this hit, so all skills on one hit see the same time.
            long now = this.method_5682().method_3780(); // server tick count
            net.minecraft.class_1799 mainHand = this.method_6047();

            // Chỉ đánh skill MỘT LẦN ở hit đầu tiên.
            if (hasUsedFirstHitSkill && !isBotGear) {
                // Đã đánh skill trước đó — KHÔNG đánh thêm skill nữa
                // Bot gear luôn được đánh skill (không bị gate bởi hasUsedFirstHitSkill)
            } else {
                // Kiểm tra cooldown cho bot gear
                boolean canUseSkill = true;
                // Only bot gear checks cooldowns here; for other companions canUseSkill stays
                // true. The flag test above means a non-bot companion gets this block on its first
                // successful hit only, whatever it is holding then.
                if (isBotGear) {
                if (mainHand.method_31574(net.dallavio.weapontu.ModItems.SHRINK_RAY)) {
                    if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.SHRINK_RAY, now)) {
                        canUseSkill = false;
                    }
                } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {
                    if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now)) {
                        canUseSkill = false;
                    }
                } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.GOLEM_HAMMER)) {
                    if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.GOLEM_HAMMER, now)) {
                        canUseSkill = false;
                    }
                }
            }

            // The flag is set whenever this block runs, even if the held item matches neither
            // branch below. A non-bot companion that first hits with some other weapon therefore
            // never gets the chainsword or hammer first-hit effect later.
            if (canUseSkill) {
                hasUsedFirstHitSkill = true;
                if (mainHand.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {
                    // Gây thêm sát thương bằng 20% máu tối đa của mục tiêu ⭐
                    float trueDamage = livingTarget.method_6063() * 0.20f;
                    livingTarget.method_5643(this.method_48923().method_48812(this), trueDamage);

                    // VFX: Dai cắn (Chain rip) ⭐
                    if (this.method_37908() instanceof net.minecraft.class_3218 cws) {
                        cws.method_14199(net.minecraft.class_2398.field_11227,
                            livingTarget.method_23317(), livingTarget.method_23323(0.5), livingTarget.method_23321(),
                            1, 0.0, 0.0, 0.0, 0.0);
                        cws.method_8396(null, livingTarget.method_24515(),
                            net.minecraft.class_3417.field_14706, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    }
                    // Cooldowns are recorded only for bot gear. Non-bot companions are limited by
                    // the first-hit flag instead, so they never write these cooldown keys here.
                    if (isBotGear) net.dallavio.weapontu.WeaponTuState.setCooldown(
                            this.method_5667(), net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now);
                } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.GOLEM_HAMMER)) {
                    // Gọi skill búa golem
                    net.dallavio.weapontu.handler.GolemHammerHandler.use(this, now);
                    // Tự nhảy sau khi đánh búa (self jump) ⭐
                    this.method_5762(0.0, 0.7, 0.0);
                    this.field_6037 = true; // đánh dấu vận tốc đã đổi
                    if (isBotGear) net.dallavio.weapontu.WeaponTuState.setCooldown(
                            this.method_5667(), net.dallavio.weapontu.WeaponKind.GOLEM_HAMMER, now);
                }
            }
            }

            // === VAMPIRE SABRE PASSIVE: heal on hit (separate from right-click) ===
            // Use a different cooldown key (VAMPIRE_EMPOWER) so passive doesn't collide with skill
            if (mainHand.method_31574(net.dallavio.weapontu.ModItems.VAMPIRE_SABRE)
                    && !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                    net.dallavio.weapontu.WeaponKind.VAMPIRE_EMPOWER, now)) {
                // Healing is 12% of the attack-damage attribute value. Example: 10 attack damage
                // heals 1.2, and 7.5 heals 0.9. The VAMPIRE_EMPOWER key is set right after, so the
                // heal runs at most once per cooldown, however fast hits land.
                double attackDmg = this.method_45325(net.minecraft.class_5134.field_23721);
                float healAmt = (float)(attackDmg * 0.12);
                this.method_6025(healAmt);
                if (this.method_37908() instanceof net.minecraft.class_3218 cws) {
                    cws.method_14199(net.minecraft.class_2398.field_11209,
                        livingTarget.method_23317(), livingTarget.method_23318() + 1.0,
                        livingTarget.method_23321(), 20, 0.3, 0.5, 0.3, 0.05);
                    cws.method_8396(null, livingTarget.method_24515(),
                        net.minecraft.class_3417.field_14746, net.minecraft.class_3419.field_15248,
                        1.0f, 1.2f);
                }
                net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(),
                    net.dallavio.weapontu.WeaponKind.VAMPIRE_EMPOWER, now);
            }

            // The items are tested in a fixed order in an if-else chain, so only the first
            // matching branch runs. Reaper only checks its cooldown here; whether it is set is
            // left to ReaperScytheHandler.onHit.
            if (mainHand.method_31574(net.dallavio.weapontu.ModItems.REAPER_SCYTHE)) {
                if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                        net.dallavio.weapontu.WeaponKind.REAPER_SCYTHE, now)) {
                    net.dallavio.weapontu.handler.ReaperScytheHandler.onHit(this, livingTarget, now);
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.EXPLOSION_SWORD)) {
                // Explosion chỉ cho bot có tag juggernaut_bot
                if (this.method_5752().contains("juggernaut_bot")) {
                    // The explosion deals a flat 30 damage with no block breaking. It needs the
                    // juggernaut_bot tag, and the EXPLOSION cooldown is set only after it fires.
                    if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.EXPLOSION, now)) {
                        if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                            // No block break — chỉ damage + VFX
                            livingTarget.method_5643(sw.method_48963().method_48819(this, this), 30f);
                            sw.method_8396(null, livingTarget.method_24515(),
                                net.minecraft.class_3417.field_15152.comp_349(),
                                net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                            sw.method_14199(net.minecraft.class_2398.field_11221,
                                livingTarget.method_23317(), livingTarget.method_23318() + 1.0,
                                livingTarget.method_23321(), 3, 0.5, 0.5, 0.5, 0.0);
                            sw.method_14199(net.minecraft.class_2398.field_11236,
                                livingTarget.method_23317(), livingTarget.method_23318() + 1.0,
                                livingTarget.method_23321(), 30, 1.0, 1.0, 1.0, 0.2);
                        }
                        net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.EXPLOSION, now);
                    }
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.EXCALIBUR_MORGAN)) {
                // Bot Excalibur: bắn mini beam mỗi hit, nhưng chỉ 20% chance ⭐
                if (method_59922().method_43057() < 0.20f) {
                    // The random float is below 0.20 on about one hit in five, so on average one
                    // mini beam per five hits. No cooldown applies, so two hits in a row can both
                    // fire.
                    net.dallavio.weapontu.handler.ExcaliburMorganHandler.shootMiniBeam(this);
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.SAKURA_TESSEN)) {
                // Bot Sakura: bắn 1 skysweeper mỗi 3 hit ⭐
                sakuraHitCount++;
                // The counter goes up on each successful Sakura hit and fires on the third (counts
                // 1, 2, 3 → shoot → back to 0). It is never reset when the target or the weapon
                // changes, so hits on different targets add together.
                if (sakuraHitCount >= 3) {
                    sakuraHitCount = 0;
                    net.dallavio.weapontu.handler.SakuraHandler.shootBladeFrom(this);
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.MJOLNIR)) {
                // Mjolnir: không có skill khi đánh
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {
                // Gọi shared handler
                net.dallavio.weapontu.handler.CrimsonChainswordHandler.onHit(this, livingTarget, now);
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)) {
                // Bot evoker wand: chỉ gọi skill 1 lần mỗi cooldown
                if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                        net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now)) {
                    if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                        net.dallavio.weapontu.handler.EvokerWandHandler.onLeftClick(this);
                    }
                    // The cooldown is set even when the world is not a server world and the skill
                    // did not run, so a skipped call still uses up the window.
                    net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now);
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.FREEZING_CHAKRAM)) {
                // Ném đĩa băng vào mục tiêu ⭐
                net.dallavio.weapontu.handler.FreezingChakramHandler.useByEntity(this, livingTarget, now);
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.WARPICK)) {
                // Warpick bot skill: chỉ ở đòn đầu tiên của bot này
                if (net.dallavio.weapontu.WeaponTuState.ZOMBIE_FIRST_HIT.add(this.method_5667())) {
                    // === SHARED LOGIC: random broken armor + durability damage ===
                    java.util.List<net.minecraft.class_1304> intactSlots = new java.util.ArrayList<>();
                    // Only non-empty, damageable items without the field_49630 component count as
                    // candidates, so the roll never lands on an empty slot or an item that can't
                    // take damage.
                    for (net.minecraft.class_1304 slot : new net.minecraft.class_1304[]{
                            net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
                            net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166}) {
                        net.minecraft.class_1799 armor = livingTarget.method_6118(slot);
                        if (!armor.method_7960() && armor.method_7963() && !armor.method_57826(net.minecraft.class_9334.field_49630)) {
                            intactSlots.add(slot);
                        }
                    }
                    if (!intactSlots.isEmpty()) {
                        // One slot is picked at random from the candidates, each with the same
                        // chance; with no candidates the whole effect is skipped and nothing is
                        // reported.
                        net.minecraft.class_1304 slot = intactSlots.get(method_59922().method_43048(intactSlots.size()));
                        net.minecraft.class_1799 armor = livingTarget.method_6118(slot);
                        // Lấy tên trước khi giáp có thể bị vỡ (stack rỗng)
                        String armorName = armor.method_7964().getString();
                        // The added damage is 30 plus a value from 0 to 40, so 30 to 70. Example:
                        // max durability 363, current damage 320, roll 50 gives 370 ≥ 363, so the
                        // piece breaks.
                        int dmg = 30 + method_59922().method_43048(41);
                        armor.method_7974(armor.method_7919() + dmg);
                        if (armor.method_7919() >= armor.method_7936()) {
                            // On breaking, the stack count is set to 0 and the slot is set to the
                            // empty stack, so the target no longer wears the broken piece. That is
                            // why the name was read before this point.
                            armor.method_7939(0);
                            livingTarget.method_5673(slot, net.minecraft.class_1799.field_8037);
                            if (livingTarget.method_37908() instanceof net.minecraft.class_3218 ws) {
                                ws.method_8396(null, livingTarget.method_24515(),
                                    net.minecraft.class_3417.field_15075, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                            }
                        }
                        // Chat report → owner ⭐
                        net.minecraft.class_1309 ownerChat = this.method_35057();
                        // The report goes only to an owner that is a server player; an owner of
                        // any other type gets no chat message.
                        if (ownerChat instanceof net.minecraft.class_3222 opChat) {
                            opChat.method_7353(
                                net.minecraft.class_2561.method_43469("message.weapontu.warpick.break_armor",
                                    dmg, armorName, livingTarget.method_5477().getString()),
                                false);
                        }
                        // VFX + âm thanh ⭐
                        if (livingTarget.method_37908() instanceof net.minecraft.class_3218 ws) {
                            ws.method_14199(net.minecraft.class_2398.field_11221,
                                livingTarget.method_23317(), livingTarget.method_23323(0.5),
                                livingTarget.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
                            ws.method_8396(null, livingTarget.method_24515(),
                                net.minecraft.class_3417.field_15152.comp_349(),
                                net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        }
                    }
                }
            }
        }

        // === WARPICK JUGGERNAUT SPECIAL SKILL: 5% chance phá giáp mỗi hit ⭐ ===
        if (hit && target instanceof net.minecraft.class_1309 jugTarget
                && this.method_5752().contains("juggernaut_bot")
                && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.WARPICK)
                && method_59922().method_43057() < 0.05f) {
            // Same armor-damage logic as the Warpick first hit, but with no chat report and no
            // first-hit gate. A juggernaut bot can trigger it on any hit, including the same hit
            // that already ran the first-hit version.
            java.util.List<net.minecraft.class_1304> intactSlots = new java.util.ArrayList<>();
            for (net.minecraft.class_1304 slot : new net.minecraft.class_1304[]{
                    net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
                    net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166}) {
                net.minecraft.class_1799 armor = jugTarget.method_6118(slot);
                if (!armor.method_7960() && armor.method_7963() && !armor.method_57826(net.minecraft.class_9334.field_49630)) {
                    intactSlots.add(slot);
                }
            }
            if (!intactSlots.isEmpty()) {
                // Same roll as before: one candidate slot picked at random, then 30 to 70 damage,
                // and the slot is emptied once damage reaches max durability.
                net.minecraft.class_1304 slot = intactSlots.get(method_59922().method_43048(intactSlots.size()));
                net.minecraft.class_1799 armor = jugTarget.method_6118(slot);
                int dmg = 30 + method_59922().method_43048(41);
                armor.method_7974(armor.method_7919() + dmg);
                if (armor.method_7919() >= armor.method_7936()) {
                    armor.method_7939(0);
                    jugTarget.method_5673(slot, net.minecraft.class_1799.field_8037);
                }
                if (jugTarget.method_37908() instanceof net.minecraft.class_3218 ws) {
                    ws.method_8396(null, jugTarget.method_24515(),
                        net.minecraft.class_3417.field_15152.comp_349(),
                        net.minecraft.class_3419.field_15248, 0.6f, 1.4f);
                    ws.method_14199(net.minecraft.class_2398.field_11205,
                        jugTarget.method_23317(), jugTarget.method_23323(0.5), jugTarget.method_23321(),
                        8, 0.3, 0.3, 0.3, 0.1);
                }
            }
        }
        return hit;
    }

    /**
     * All protection checks need both a non-null target and an owner. An unowned companion, or a
     * null target, goes straight to super.method_5980, so a null target still clears the current
     * target.
     */
    @Override public void method_5980(@org.jetbrains.annotations.Nullable net.minecraft.class_1309 target) { // TEAMMATE + ALLY PROTECTION
        // 1. TEAMMATE FRIENDLY FIRE BLOCK [Bảo hộ người chơi trong đội]
        if (target != null && method_6139() != null) {
            // Each return here exits without calling super, so the companion keeps whatever target
            // it had; it is not cleared.
            if (isTeammate(target)) return; // Không nhắm vào đồng đội

            // 2. HYPNOSIS PROTECTION [Không nhắm vào mục tiêu đang bị thôi miên]
            if (net.dallavio.weapontu.handler.HypnosisHandler.isHypnotized(target.method_5667())) return;

            // 3. NECROMANCER PROTECTION [Không nhắm vào necro minion]
            if (net.dallavio.weapontu.handler.NecroHandler.isNecroMinion(target)) return;

            // 4. Không nhắm vào companion cùng chủ
            if (target instanceof CompanionEntity comp) {
                // Companions are matched only by equal owner UUID, so two companions with the same
                // owner never target each other, while unowned companions are not protected by
                // this check.
                if (comp.method_6139() != null && comp.method_6139().equals(this.method_6139())) {
                    return;
                }
            }
        }
        super.method_5980(target);
    }

    /** Bot kẹt từ 30 ticks liên tục trở lên */
    public boolean isStalled() { return stallTicks >= 30; }
    /**
     * Sets the counter back to 0, so isStalled reports false until 30 ticks are counted again.
     */
    public void resetStall() { stallTicks = 0; }
    /**
     * Returns the raw count so callers can judge how close the bot is to the 30-tick stall limit.
     */
    public int stallTicksPublic() { return stallTicks; }

    /*
     * Drives a tamable companion mob whose behaviour is chosen by tag strings read through
     * method_5752: "weapontu_bot" and "juggernaut_bot" get hazard escapes and water-bucket landings,
     * "juggernaut_bot" also gets long-range hunter tracking, a one-time second phase and strafing, and
     * several tags share a timed melee attack. All of it runs inside the per-tick override in a fixed
     * order, so later blocks see hand items and countdowns already changed by earlier ones in the same
     * tick. Each temporary hand swap stores the previous main-hand stack in a field and puts a copy
     * back when its own countdown reaches zero. The death override drops gear and loot by tag, reports
     * juggernaut deaths to JuggernautEventManager, and removes the entity's UUID from shared maps in
     * WeaponTuState and NecroHandler.
     *
     * Most behaviour is gated on tag strings checked every tick; an instance with none of the tags
     * still runs the golem hammer, wand, chakram, weapon-combat and Wither Sickles blocks, which
     * depend only on the held item and the current target.
     */

    @Override
    public void method_5773() {
        // The base update runs first, so the bot logic below reads this tick's position, health
        // and target.
        super.method_5773();
        // Everything below changes blocks, equipment and health, so it only runs where method_8608
        // is false; the world is still cast to class_3218 before block and sound calls.
        if (!method_37908().method_8608()) {

            // ── Stall detection ───────────────────────────────────────────────
            if (method_5752().contains("weapontu_bot") || method_5752().contains("juggernaut_bot")) {
                class_1309 stallTarget = method_5968();
                if (stallTarget != null && stallTarget.method_5805()) {
                    // Target counts as close within 2.5 blocks
                    boolean closeToTarget = method_5858(stallTarget) <= 2.5 * 2.5;
                    if (closeToTarget) {
                        // Cache line of sight check every 10 ticks to avoid per-tick raycasting
                        if ((canSeeTickCounter++ % 10) == 0) {
                            lastCanSeeTarget = this.method_6057(stallTarget);
                        }
                    } else {
                        // Resetting the counter here makes the next approach re-check sight at
                        // once instead of reusing an old result.
                        lastCanSeeTarget = false;
                        canSeeTickCounter = 0;
                    }
                    
                    // Standing still is only expected when the bot is near and can see the target,
                    // so the stall count is cleared in that case.
                    boolean closeAndReachable = closeToTarget && lastCanSeeTarget;
                    
                    // Count ticks the bot has barely moved (dist² < 0.0025 = < 0.05 blocks)
                    if (!closeAndReachable) {
                        // Squared movement since the previous tick; a step of 0.03 blocks on one
                        // axis gives 0.0009, under the 0.0025 threshold, so that tick counts as
                        // stalled.
                        double moved = (method_23317()-lastStallX)*(method_23317()-lastStallX)
                                     + (method_23318()-lastStallY)*(method_23318()-lastStallY)
                                     + (method_23321()-lastStallZ)*(method_23321()-lastStallZ);
                        if (moved < 0.0025) stallTicks++;
                        else                stallTicks = 0;
                    } else {
                        stallTicks = 0;
                    }
                    
                } else { stallTicks = 0; }

                // The previous position is saved on every tick for tagged bots, even with no
                // target, so the first sample after gaining a target compares against the last
                // tick rather than an old spot.
                lastStallX = method_23317();
                lastStallY = method_23318();
                lastStallZ = method_23321();
            }

            // ── Bot Water Bucket Logic ───────────────────────────────────────
            if ((method_5752().contains("weapontu_bot") || method_5752().contains("juggernaut_bot")) && waterBucketCooldown > 0) {
                // Counting down from the 27 set by the hazard escape: the water is removed when
                // the value hits 15, 12 ticks after placement, and the weapon returns at 0, 27
                // ticks after placement.
                waterBucketCooldown--;

                // Thu hồi nước khi cooldown còn 15 tick
                if (waterBucketCooldown == 15 && waterPlacedPos != null) {
                    if (method_37908() instanceof class_3218 sw) { // Là Server World
                        for (int dx = -1; dx <= 1; dx++) {
                            for (int dz = -1; dz <= 1; dz++) {
                                class_2338 checkPos = waterPlacedPos.method_10069(dx, 0, dz);
                                if (sw.method_8320(checkPos).method_27852(class_2246.field_10382)) {
                                    sw.method_8501(checkPos, class_2246.field_10124.method_9564()); // Thu hồi thành Air
                                }
                            }
                        }

                        sw.method_8396(null, waterPlacedPos, class_3417.field_15126, class_3419.field_15245, 1.0f, 1.0f);
                        method_23667(class_1268.field_5808, true); // Animation tay múa
                    }
                    // Cleared even when the world is not a class_3218, so the removal is attempted
                    // at most once per placement.
                    waterPlacedPos = null;
                }

                // Trả lại vũ khí khi hết cooldown
                if (waterBucketCooldown == 0 && !savedMainHand.method_7960()) {
                    method_5673(class_1304.field_6173, savedMainHand.method_7972());
                    savedMainHand = class_1799.field_8037;
                    lastBotAttackTick = (method_37908() instanceof class_3218 sw) ? sw.method_8503().method_3780() : method_37908().method_8510();
                }
            }

            // ── Hazard escape with water bucket ─────────────────────────────
            if ((method_5752().contains("weapontu_bot") || method_5752().contains("juggernaut_bot")) && waterBucketCooldown <= 0 && harpoonHandCooldown <= 0) {
                // Environment checks: in lava or burning, in cobweb, in powder snow
                boolean inLava  = this.method_5771() || this.method_5809();
                boolean inCobweb = this.method_37908().method_8320(this.method_24515()).method_27852(net.minecraft.class_2246.field_10343);
                boolean inSnow  = this.field_27857 || this.method_37908().method_8320(this.method_24515()).method_27852(net.minecraft.class_2246.field_27879);

                // The escape needs both the water and harpoon countdowns idle, so savedMainHand is
                // never overwritten while a swap is still in progress; any one of the three
                // conditions is enough to trigger it.
                if (inLava || inCobweb || inSnow) {
                    // The weapon is copied before the hand is replaced and comes back when
                    // waterBucketCooldown reaches 0.
                    savedMainHand = this.method_6047().method_7972();
                    
                    // Equip water bucket
                    this.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8705));
                    this.method_23667(class_1268.field_5808, true);
                    
                    net.minecraft.class_2338 feetPos = this.method_24515();
                    if (this.method_37908() instanceof class_3218 sw) {
                        net.minecraft.class_2680 feetState = sw.method_8320(feetPos);
                        
                        // Place a water source at the feet if the block there can be replaced
                        boolean isSubmergible = feetState.method_27852(net.minecraft.class_2246.field_10164) // lava
                                            || feetState.method_27852(net.minecraft.class_2246.field_10343) // cobweb
                                            || feetState.method_27852(net.minecraft.class_2246.field_27879) // powder snow
                                            || feetState.method_26215() // air
                                            || feetState.method_45474(); // replaceable
                        
                        // The feet block is replaced only when it is lava, cobweb, powder snow,
                        // air or replaceable; otherwise no water is placed, waterPlacedPos is not
                        // set, and the cleanup at 15 has nothing to do.
                        if (isSubmergible) {
                            sw.method_8501(feetPos, net.minecraft.class_2246.field_10382.method_9564());
                            sw.method_8396(null, feetPos, class_3417.field_14834, class_3419.field_15245, 1.0f, 1.0f);
                            waterPlacedPos = feetPos;
                        }
                        // Extinguish
                        this.method_5646();
                    }

                    // 25 + 2 gives 27 ticks of lockout; the hand is left holding an empty bucket
                    // until the saved weapon returns.
                    waterBucketCooldown = 25 + 2;
                    this.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8550)); // Empty bucket
                }
            }

            // ── Freezing Harpoon conditional logic ───────────────────────────
            // Decrement harpoon hand timer
            if (harpoonHandCooldown > 0) {
                // Counts down the harpoon swap every tick regardless of tags.
                harpoonHandCooldown--;
                // Same restore pattern as the water bucket: equip a copy, empty the field, then
                // stamp lastBotAttackTick.
                if (harpoonHandCooldown == 0 && !savedMainHandHarpoon.method_7960()) {
                    // Give back the swapped mainhand weapon
                    this.method_5673(class_1304.field_6173, savedMainHandHarpoon.method_7972());
                    savedMainHandHarpoon = class_1799.field_8037;
                    lastBotAttackTick = (this.method_37908() instanceof net.minecraft.class_3218 sw)
                            ? sw.method_8503().method_3780() : method_37908().method_8510();
                }
            }

            // ── MLG Water Bucket Place ─────────────────────────────────────
            if ((method_5752().contains("weapontu_bot") || method_5752().contains("juggernaut_bot"))
                    && mlgWaterCooldown <= 0 && waterBucketCooldown <= 0 && harpoonHandCooldown <= 0
                    && !this.method_24828()
                    && this.field_6017 > 3.0f          // accumulated fall distance > 3 blocks
                    && this.method_18798().field_1351 < -0.3  // moving downward fast
                    && !this.method_6047().method_31574(ModItems.GOLEM_HAMMER)) { // hammer uses own logic

                // Runs only while airborne with more than 3 blocks of fall distance and falling
                // faster than 0.3 per tick, and only when no other hand swap is in progress;
                // hammer holders are excluded.
                net.minecraft.class_2338 underPos = this.method_24515().method_10074(); // one block below feet
                // Check if likely to land within 2 blocks
                boolean willHitGroundSoon = false;
                if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                    // Checks the blocks 1 and 2 below the feet; the first non-air one is the
                    // landing block and underPos becomes the block above it, so ground two down
                    // puts water one block below the feet and ground directly below puts it at the
                    // feet. If both are air nothing happens and the check repeats next tick.
                    for (int i = 1; i <= 2; i++) {
                        if (!sw.method_8320(this.method_24515().method_10087(i)).method_26215()) {
                            willHitGroundSoon = true;
                            underPos = this.method_24515().method_10087(i - 1);
                            break;
                        }
                    }
                    // Water is placed only if the spot above the ground is air or replaceable.
                    if (willHitGroundSoon && (sw.method_8320(underPos).method_26215() || sw.method_8320(underPos).method_45474())) {
                        // The current weapon is copied before the bucket is shown in hand, and it
                        // is put back when mlgWaterCooldown runs out.
                        mlgSavedHand = this.method_6047().method_7972();
                        this.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8705));
                        this.method_23667(class_1268.field_5808, true);
                        sw.method_8501(underPos, class_2246.field_10382.method_9564());
                        sw.method_8396(null, underPos, class_3417.field_14834, class_3419.field_15245, 1.0f, 1.0f);
                        mlgWaterPos = underPos;
                        mlgWaterCooldown = 20; // harvest after 1 second
                        this.field_6017 = 0.0f; // reset fall distance
                    }
                }
            }

            // Decrement MLG water harvest
            if (mlgWaterCooldown > 0) {
                // After 20 ticks the same 3x3 sweep as the hazard escape clears the landing water;
                // the saved weapon is restored even when the world cast fails.
                mlgWaterCooldown--;
                if (mlgWaterCooldown == 0) {
                    if (mlgWaterPos != null && this.method_37908() instanceof net.minecraft.class_3218 sw) {
                        for (int dx = -1; dx <= 1; dx++) {
                            for (int dz = -1; dz <= 1; dz++) {
                                net.minecraft.class_2338 cp = mlgWaterPos.method_10069(dx, 0, dz);
                                if (sw.method_8320(cp).method_27852(class_2246.field_10382)) {
                                    sw.method_8501(cp, class_2246.field_10124.method_9564());
                                }
                            }
                        }
                        sw.method_8396(null, mlgWaterPos, class_3417.field_15126, class_3419.field_15245, 1.0f, 1.0f);
                        mlgWaterPos = null;
                    }
                    if (!mlgSavedHand.method_7960()) {
                        this.method_5673(class_1304.field_6173, mlgSavedHand.method_7972());
                        mlgSavedHand = class_1799.field_8037;
                    }
                }
            }

            // ── Bot Golem Hammer bash logic ───────────────────
            class_1799 mainHand = this.method_6047();
            // The bash fires only with the target 3 to 6 blocks away (squared 9 to 36) and no
            // GOLEM_HAMMER cooldown in WeaponTuState for this UUID at the current tick.
            if (mainHand.method_31574(ModItems.GOLEM_HAMMER)) {
                class_1309 hTarget = this.method_5968();
                if (hTarget != null && hTarget.method_5805()) {
                    double distSq = this.method_5858(hTarget);
                    if (distSq >= 9.0 && distSq <= 36.0) {
                        long now = (this.method_37908() instanceof net.minecraft.class_3218 hSw) ? hSw.method_8503().method_3780() : method_37908().method_8510();
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.GOLEM_HAMMER, now)) {
                            // Navigation stops, the bot looks at the target, pitch is forced to
                            // -45 and method_5847 gets the value of method_36454, so
                            // GolemHammerHandler.use is called with that orientation already set.
                            this.method_5942().method_6340(); // Stop moving to charge
                            this.method_5988().method_6226(hTarget, 30.0f, 30.0f); // Rapid aim
                            this.method_36457(-45.0f); // Forced up tilt for vertical launch
                            this.method_5847(this.method_36454());
                            net.dallavio.weapontu.handler.GolemHammerHandler.use(this, now);
                        }
                    }
                }
            }

            // ── Bot Evoker Wand automation ──────────────────────────────────────
            if (this.method_6047().method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)) {
                // The wand fires only when EVOKER_WAND_RIGHT is off cooldown and the target, per
                // method_6115, is using an item that is a class_1753 or class_1764, within 40
                // blocks (1600 squared).
                long now = (this.method_37908() instanceof net.minecraft.class_3218 rSw) ? rSw.method_8503().method_3780() : method_37908().method_8510();
                if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND_RIGHT, now)) {
                    class_1309 hTarget = this.method_5968();
                    if (hTarget != null && hTarget.method_5805() && hTarget.method_6115() && 
                        (hTarget.method_6030().method_7909() instanceof net.minecraft.class_1753 || hTarget.method_6030().method_7909() instanceof net.minecraft.class_1764) && 
                        hTarget.method_5858(this) < 40.0 * 40.0) {
                        net.dallavio.weapontu.handler.EvokerWandHandler.useByMob(this, now);
                    }
                }
            }

            // ── Bot Chakram automation ──────────────────────────────────────
            if (this.method_6047().method_31574(net.dallavio.weapontu.ModItems.FREEZING_CHAKRAM)) {
                // There is no cooldown check here; any live target within 25 blocks (625 squared)
                // is passed to FreezingChakramHandler.useByEntity together with the current tick.
                long now = (this.method_37908() instanceof net.minecraft.class_3218 cSw) ? cSw.method_8503().method_3780() : method_37908().method_8510();
                net.minecraft.class_1309 hTarget = this.method_5968();
                if (hTarget != null && hTarget.method_5805() && this.method_5858(hTarget) <= 25.0 * 25.0) {
                    net.dallavio.weapontu.handler.FreezingChakramHandler.useByEntity(this, hTarget, now);
                }
            }

            // ── JUGGERNAUT BOT: Điều chỉnh để Bot có thể theo dõi cực xa ────────
            if (this.method_5752().contains("juggernaut_bot")) {
                // The follow-range attribute is raised to 128 only when it is lower, so a higher
                // value is kept.
                net.minecraft.class_1324 followRange = this.method_5996(net.minecraft.class_5134.field_23717);
                if (followRange != null && followRange.method_6201() < 128.0) {
                    followRange.method_6192(128.0);
                }

                // ── Juggernaut Bot: Luôn tìm và ưu tiên Hunter gần nhất ──────────
                net.minecraft.class_1309 curTarget = this.method_5968();
                // A new target is searched for when the current one is missing, dead, has
                // method_7325 true, or is not a hunter according to
                // JuggernautEventManager.isHunter.
                boolean needNewTarget = curTarget == null || !curTarget.method_5805()
                        || curTarget.method_7325()
                        || !net.dallavio.weapontu.handler.JuggernautEventManager.isHunter(curTarget.method_5667());
                if (needNewTarget && this.method_37908() instanceof net.minecraft.class_3218 sw) {
                    net.minecraft.class_3222 nearestHunter = null;
                    double bestDist = Double.MAX_VALUE;
                    // Tìm trong cả world (không giới hạn phạm vi) để luôn có target
                    for (net.minecraft.class_3222 p : sw.method_18456()) {
                        if (p.method_5805() && !p.method_7325()
                                && net.dallavio.weapontu.handler.JuggernautEventManager.isHunter(p.method_5667())) {
                            double d = this.method_5858(p);
                            if (d < bestDist) { bestDist = d; nearestHunter = p; }
                        }
                    }
                    if (nearestHunter != null) {
                        this.method_5980(nearestHunter);
                    }
                }

                // Periodic tracking update (every 0.5s) as backup
                if (this.field_6012 % 10 == 0) {
                    net.minecraft.class_3222 nearest = null;
                    double best = 20.0 * 20.0;
                    if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                        for (net.minecraft.class_3222 p : sw.method_8503().method_3760().method_14571()) {
                            if (!net.dallavio.weapontu.handler.JuggernautEventManager.isHunter(p.method_5667())) continue;
                            if (p.method_37908() != sw || !p.method_5805()) continue;
                            double d = this.method_5858(p);
                            if (d < best) { best = d; nearest = p; }
                        }
                    }
                    if (nearest != null) {
                        this.juggLastKnownPos  = nearest.method_24515();
                        this.juggLastKnownUuid = nearest.method_5667();
                    }
                }
            }

            // ── JUGGERNAUT BOT: Giai đoạn 2 kích hoạt khi máu < 1% ─────────
            if (this.method_5752().contains("juggernaut_bot")
                    && !juggPhase2Announced
                    && this.method_6032() > 0
                    && this.method_6032() < this.method_6063() * 0.01f) {

                // Fires at most once per bot: the announced flag stops repeats, and health must be
                // above 0 and below 1% of max, e.g. under 2.0 with 200 max health.
                juggPhase2Announced = true;
                this.juggPhase2 = true;

                // Hồi 100% máu
                this.method_5942().method_6340();
                // Healing by the full max health brings the bot back to full no matter how low it
                // was.
                this.method_6025(this.method_6063());

                if (this.method_37908() instanceof class_3218 sw) {
                    // 80 particles are spawned half a block above the bot's base, spread 0.5, 0.7,
                    // 0.5 on each axis.
                    sw.method_14199(net.minecraft.class_2398.field_11220,
                            this.method_23317(), this.method_23323(0.5), this.method_23321(), 80, 0.5, 0.7, 0.5, 0.3);
                    sw.method_8396(null, this.method_24515(), class_3417.field_14931, class_3419.field_15251, 1f, 1f);
                    
                    if (sw.method_8503() != null) {
                        // The message is a translation key with the bot's display name as its
                        // argument, sent only to players in this world within 30 blocks (900
                        // squared).
                        class_2561 msg = class_2561.method_43469("message.weapontu.juggernaut.phase2",
                                new Object[]{this.method_5477().getString()})
                                .method_27695(class_124.field_1061, class_124.field_1067);
                        for (class_3222 player : sw.method_18456()) {
                            if (player.method_5858(this) <= 30 * 30) {
                                player.method_7353(msg, false);
                            }
                        }
                    }
                }
            }

            // ── JUGGERNAUT BOT: Combo timer
            if (this.method_5752().contains("juggernaut_bot")) {
                // Counts down only for juggernaut bots; once at zero the ready flag is set again
                // on every tick.
                if (juggComboTimer > 0) {
                    juggComboTimer--;
                } else {
                    juggComboReady = true; // Combo sẵn sàng!
                }
            }

            // ── JUGGERNAUT BOT: Weapon combat update ──────
            if (this.method_37908() instanceof class_3218 rSw) {
                // Tick every 2 ticks để giảm overhead
                if (this.field_6012 % 2 == 0) {
                    // Called on even ticks for every instance in a class_3218 world, whatever its
                    // tags.
                    updateJuggWeaponCombat(rSw);
                }
            }

            // ── Target combat ───────────────────────────────────────
            net.minecraft.class_1309 target = this.method_5968();
            if (target != null && target.method_5805()) {

                if (this.method_5752().contains("juggernaut_bot")) {
                    // Khi target là Player đang dùng vũ khí tầm xa (class_1811)
                    // và Bot nằm gần tâm tầm nhìn của Player thì bắt đầu "chạy ngang" (Strafing)
                    if (target instanceof net.minecraft.class_1657 shooter) {
                        // Strafing needs the target player to be using an item whose item is a
                        // class_1811 while the bot sits inside that player's aim cone; dot above
                        // 0.9 means an angle under about 25.8 degrees.
                        if (shooter.method_6115() && shooter.method_6030().method_7909() instanceof class_1811) {
                            net.minecraft.class_243 lookVec = shooter.method_5720().method_1029();
                            net.minecraft.class_243 toBot = this.method_33571().method_1020(shooter.method_33571()).method_1029();
                            
                            // Nếu dot product > 0.9 (khoảng 25 độ tính từ tâm tầm nhìn)
                            if (lookVec.method_1026(toBot) > 0.9) {
                                net.minecraft.class_243 toTarget = target.method_19538().method_1020(this.method_19538());
                                // A squared length above 0.01 (more than 0.1 blocks) avoids
                                // normalizing a near-zero vector when the two entities overlap.
                                if (toTarget.method_1027() > 0.01) {
                                    net.minecraft.class_243 forward = toTarget.method_1029();
                                    // perp swaps and negates the horizontal parts of forward:
                                    // forward (1,0,0) gives perp (0,0,1), a sideways direction on
                                    // the ground plane.
                                    net.minecraft.class_243 perp = new net.minecraft.class_243(-forward.field_1350, 0, forward.field_1352).method_1029();
                                    
                                    // Dao động nhẹ (Strafing pulse)
                                    double sway = Math.sin(this.field_6012 * 0.6) * 0.18;
                                    double forwardSpeed = 0.14;
                                    
                                    this.method_18799(this.method_18798().method_1031(
                                        forward.field_1352 * forwardSpeed + perp.field_1352 * sway,
                                        0,
                                        forward.field_1350 * forwardSpeed + perp.field_1350 * sway
                                    ));
                                    this.field_6037 = true;
                                }
                            }
                            // Không break ở đây để Sickles vẫn có cơ hội rút
                        }
                    }
                }

                // Rút Sickles khi ở cận chiến (Bỏ qua SoulMinion)
                if (!this.method_5752().contains("soul_minion")) {
                    // Sickles hit only under squared distance 5.0 (about 2.24 blocks) and every 10
                    // ticks; this is separate from attackDelayCounter, so a tagged bot holding
                    // them can hit from both paths.
                    if (this.method_6047().method_31574(ModItems.WITHER_SICKLES)) {
                        if (this.method_5858(target) < 5.0 && this.field_6012 % 10 == 0) {
                            this.method_6121(target);
                        }
                    }
                }
                
                // ── Attack Logic for special bots with delay ──
                // Attacks are spaced by attackDelayCounter (0.5s between swings). Maximum melee range is 3.3 blocks (3.3^2 = 10.89)
                        if (this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot") ||
                            this.method_5752().contains("necro_minion") || this.method_5752().contains("soul_minion")) {
                            // The counter only drops while in range, so after closing in the bot
                            // waits 10 ticks before its first swing; if method_6121 returns false
                            // the counter stays at 0 and it tries again next tick.
                            if (this.method_5858(target) <= 10.89) { // 3.3 blocks melee range
                                if (attackDelayCounter > 0) {
                                    attackDelayCounter--;
                                } else {
                                    float swingArc = 45.0f;
                                    this.method_5988().method_6226(target, swingArc, swingArc);
                                    if (this.method_6121(target)) {
                                        this.method_23667(class_1268.field_5808, true);
                                        attackDelayCounter = 10; // Reset timer (0.5s per hit)
                                    }
                                }
                            } else {
                                attackDelayCounter = 10; // Idle keep ready
                            }
                        }
            }
        }
    }

    /**
     * Branches by tag: the juggernaut path returns early after notifying JuggernautEventManager,
     * so the owner clearing and map cleanup at the end never run for it; the weapontu_bot path
     * drops gear, loot and a head, then falls through to that shared cleanup.
     */
    @Override
    public void method_6078(net.minecraft.class_1282 damageSource) {
        // Drop equipment (unless bot_admin), fixed items and the Bot Head.

        if (this.method_5752().contains("juggernaut_bot")) {
            // Only copies of juggernaut armor pieces (isJuggGear and a class_1738 item) are
            // dropped; every non-empty slot is then emptied, so all other gear is lost.
            for (class_1304 slot : class_1304.values()) {
                class_1799 equipped = this.method_6118(slot);
                if (!equipped.method_7960()) {
                    // Giáp Juggernaut được drop
                    if (net.dallavio.weapontu.WeaponTuState.isJuggGear(equipped) && equipped.method_7909() instanceof class_1738) {
                        this.method_5775(equipped.method_7972());
                    }
                    // All juggernaut gear vanishes
                    this.method_5673(slot, class_1799.field_8037);
                }
            }
            // The base death handling runs after the slots are emptied.
            super.method_6078(damageSource);
            // Báo về Manager: Juggernaut bot đã chết
            if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                if (sw.method_8503() != null) {
                    net.dallavio.weapontu.handler.JuggernautEventManager.onJuggBotDeath(sw.method_8503(), this.method_5667());
                }
            }
            return;
        }

        if (this.method_5752().contains("weapontu_bot")) {

            // 1. Drop trang bị đang đeo (Giáp + Vũ khí)
            for (class_1304 slot : class_1304.values()) {
                class_1799 equipped = this.method_6118(slot);
                if (!equipped.method_7960()) {
                    // Đầu người chơi trên slot đầu không được drop
                    if (slot == class_1304.field_6169 && equipped.method_31574(class_1802.field_8575)) {
                        this.method_5673(slot, class_1799.field_8037);
                    } else {
                        // Bot thường: drop đồ bình thường
                        if (!this.method_5752().contains("bot_admin")) {
                            this.method_5775(equipped.method_7972());
                        }
                        this.method_5673(slot, class_1799.field_8037);
                    }
                }
            }

            // 2. Đồ rơi cố định (Fixed Drops)
            dropBotItem(class_1802.field_8118, 64);
            dropBotItem(class_1802.field_8713, 18);
            dropBotItem(class_1802.field_8276, 6);
            dropBotItem(class_1802.field_8054, 3);
            dropBotItem(class_1802.field_8705, 1);     // Water Bucket
            dropBotItem(class_1802.field_8705, 1);     // Water Bucket
            dropBotItem(class_1802.field_8187, 1);
            dropBotItem(class_1802.field_8187, 1);
            dropBotItem(class_1802.field_8397, 18);
            dropBotItem(class_1802.field_8279, 2);
            dropBotItem(class_1802.field_8620, 20);

            // 3. Đầu người chơi có tên
            class_1799 headStack = new class_1799(class_1802.field_8575);
            // Falls back to "BOT" when method_5797 is null, so the stack is always named "<name>
            // Head".
            String headName = (this.method_5797() != null) ? this.method_5797().getString() : "BOT";


            // Food component: speed + regeneration
            class_4174 food = new class_4174.class_4175()
                    .method_19238(6)
                    .method_19237(0.5f)
                    .method_19240() // Luôn ăn được
                    .method_19239(new class_1293(class_1294.field_5904, 200, 0), 1.0f) // Speed
                    .method_19239(new class_1293(class_1294.field_5924, 60, 2), 1.0f)  // Regeneration
                    .method_19242();
            // Makes the head edible with the food built above: values 6 and 0.5, Speed for 200
            // ticks at amplifier 0 and Regeneration for 60 ticks at amplifier 2, each applied with
            // chance 1.0.
            headStack.method_57379(class_9334.field_50075, food);

            headStack.method_57379(class_9334.field_50071, 1);

            // custom_name
            headStack.method_57379(class_9334.field_49631,
                class_2561.method_43470(headName + " Head").method_27692(class_124.field_1054));

            // The finished head is dropped after the fixed loot.
            this.method_5775(headStack);
        }

        // Clear owner
        UUID ownerId = this.method_6139();
        // ownerId is read before the owner is cleared, so the NecroHandler lookup below still uses
        // the former owner.
        this.method_6174(null);

        super.method_6078(damageSource);
        this.method_6012();

        // Cleanup global memory maps
        net.dallavio.weapontu.WeaponTuState.ZOMBIE_FIRST_HIT.remove(this.method_5667());
        // Removes this UUID from shared static maps so no entries outlive the entity; the zombie
        // list is looked up under the former owner and skipped when absent.
        net.dallavio.weapontu.WeaponTuState.DOMAIN_STATES.remove(this.method_5667());
        if (ownerId != null) {
            java.util.List<java.util.UUID> zombies = net.dallavio.weapontu.handler.NecroHandler.ZOMBIE_MAP.get(ownerId);
            if (zombies != null) zombies.remove(this.method_5667());
        }
        net.dallavio.weapontu.handler.NecroHandler.ZOMBIE_EXPIRE.remove(this.method_5667());
    }

    /**
     * Drop một item với số lượng ngẫu nhiên [Max/2, Max].
     */
    private void dropBotItem(class_1792 item, int maxCount) {
        // With maxCount 18: min 9, method_43048(10) gives 0..9, so 9..18 items; with 3: min 1,
        // giving 1..3; a maxCount of 1 or less takes the else branch and drops exactly one.
        if (maxCount > 1) {
            int minCount = maxCount / 2;
            int count = minCount + this.field_5974.method_43048(maxCount - minCount + 1);
            this.method_5775(new class_1799(item, count));
        } else {
            this.method_5775(new class_1799(item, 1));
        }
    }

    /*
     * Runs a combat companion mob each server tick. It keeps item-based passive effects topped up,
     * removes necromancer-summoned companions when their timer ends, teleports back toward the owner
     * when it strays too far, steers shadow clones toward targets, and otherwise uses whatever mod
     * weapon is in its main hand against its current target. Weapon timing goes through WeaponTuState
     * cooldowns keyed by this entity's UUID and a WeaponKind. The per-instance counters
     * bowChargeTicks, supportChargeTicks and guardianLaserTicks carry charge progress from one tick to
     * the next. Command tags such as shadow_clone_decoy, juggernaut_bot, soul_minion and no_tp_owner
     * switch whole sections on or off. Order matters: effects run first, the method returns early off
     * the server world or on expiry, and weapon use comes last so it sees any target the shadow-clone
     * step picked.
     *
     * An owner-bound mob whose whole behaviour lives in the tick override below. Apart from the static
     * teleport map, every field is per-instance state that survives between ticks.
     */

    // ─── tick ─────────────────────────────────────────────────────────────────

    @Override
    protected void method_5958() {
        // The parent's tick logic runs before any of the companion additions below.
        super.method_5958();

        // Shadow Blade passive effect, applied on its own cooldown
        if (this.field_6012 % 20 == 0 && !this.method_5752().contains("shadow_clone_decoy")
                && this.method_6047().method_31574(ModItems.SHADOW_BLADE)) {
            // Without a server the time is 0, and the check below skips the passive. Example: at
            // server tick 1000, with no cooldown and no current effect, a 200-tick effect is
            // applied and the SHADOW_BLADE cooldown is set to 1300. The whole check repeats every
            // 20 ticks of the entity's age, and shadow clones are excluded.
            long currentTime = this.method_5682() != null ? this.method_5682().method_3780() : 0L;
            // This is the same SHADOW_BLADE cooldown key that the active ability further down
            // checks. Applying the passive therefore also holds off ShadowBladeHandler.use until
            // the 300 ticks pass, and a cooldown set by the ability delays the passive in turn.
            if (currentTime > 0L && !WeaponTuState.isOnCooldown(this.method_5667(), WeaponKind.SHADOW_BLADE, currentTime)) {
                // When the effect is already present it is left alone, so its remaining time is
                // not replaced and the cooldown is not restarted.
                if (!this.method_6059(class_1294.field_5905)) {
                    this.method_6092(new class_1293(class_1294.field_5905, 200, 0, false, false));
                    WeaponTuState.COOLDOWNS.computeIfAbsent(this.method_5667(), k -> new java.util.concurrent.ConcurrentHashMap<>()).put(WeaponKind.SHADOW_BLADE, currentTime + 300L);
                }
            }
        }

        // Everything below needs the server world sw. On any other world the method stops after
        // the Shadow Blade passive.
        if (!(this.method_37908() instanceof class_3218 sw)) return;

        // Necromancer expiry
        if (ticksUntilDespawn > 0) {
            // Example: a value of 3 leads to removal on the third tick after this one starts
            // counting.
            ticksUntilDespawn--;
            if (ticksUntilDespawn <= 0) {
                // The entity is removed first. Its UUID is then dropped from the owner's list in
                // NecroHandler.ZOMBIE_MAP and from ZOMBIE_EXPIRE. The return stops the rest of the
                // tick from acting on a removed entity.
                this.method_31472();
                UUID ownerId = this.method_6139();
                if (ownerId != null) {
                    java.util.List<UUID> list = NecroHandler.ZOMBIE_MAP.get(ownerId);
                    // remove is called with a UUID object, so it removes that element rather than
                    // an index. A missing list is simply skipped.
                    if (list != null) list.remove(this.method_5667());
                }
                NecroHandler.ZOMBIE_EXPIRE.remove(this.method_5667());
                return;
            }
        }

        // Amethyst leggings effect
        class_1799 legs = this.method_6118(class_1304.field_6172);
        // Each of these passive effects lasts 40 ticks and is reapplied every tick while the item
        // is worn or held. The effect stays on continuously and runs out at most 40 ticks after
        // the item is gone.
        if (!legs.method_7960() && legs.method_31574(ModItems.AMETHYST_LEGGINGS)) {
            this.method_6092(new class_1293(class_1294.field_5907, 40, 0, false, false, true));
        }

        // Cloud sword effect
        class_1799 main = this.method_6047();
        if (!main.method_7960() && main.method_31574(ModItems.CLOUD_SWORD)) {
            // Amplifier 1 gives the second level of the effect, unlike the level-zero effects
            // around it.
            this.method_6092(new class_1293(class_1294.field_5904, 40, 1, false, false, true));
        }

        // Magma Fire Resistance
        class_1799 offHandItem = this.method_6079();
        // Either hand counts, for both the cannon and the club.
        if (main.method_31574(ModItems.MAGMA_CANNON) || offHandItem.method_31574(ModItems.MAGMA_CANNON) ||
                main.method_31574(ModItems.MAGMA_CLUB) || offHandItem.method_31574(ModItems.MAGMA_CLUB)) {
            // The effect is refreshed only when it is missing or has 40 ticks or less left, and
            // then it is set back to 100 ticks. Example: with 41 ticks left nothing happens; with
            // 40 left it is reset to 100.
            if (!this.method_6059(class_1294.field_5918) || this.method_6112(class_1294.field_5918).method_5584() <= 40) {
                this.method_6092(new class_1293(class_1294.field_5918, 100, 0, false, true, true));
            }
        }

        // ── Follow AI & Teleport ──────────────────────────────────────────────
        class_1309 target = this.method_5968();
        // Target and owner are read once here. The shadow-clone step may replace the local target
        // before the weapon code reads it.
        class_1309 owner = this.method_35057();

        // Shadow clones, and entities tagged no_tp_owner or buddha_converted, never teleport to
        // the owner.
        if (owner != null && !this.method_5752().contains("shadow_clone_decoy") && !this.method_5752().contains("no_tp_owner") && !this.method_5752().contains("buddha_converted")) {
            double dx = this.method_23317() - owner.method_23317();
            double dz = this.method_23321() - owner.method_23321();
            // Squared distance in the horizontal plane only, ignoring height.
            double horizontalDistSq = dx * dx + dz * dz;
            // Full three-dimensional squared distance, used when the owner stands on solid ground.
            double actualDistSq = this.method_5858(owner);

            // The owner counts as airborne when not on the ground, or when the block under its
            // block position is air. Standing on an edge over a gap therefore also counts as
            // airborne.
            boolean ownerInAir = !owner.method_24828() || sw.method_8320(owner.method_24515().method_10074()).method_26215();

            // An airborne owner is measured horizontally only
            boolean shouldTp = ownerInAir ? (horizontalDistSq > 400.0D) : (actualDistSq > 900.0D);

            // Example: an owner on the ground 25 blocks away gives 625, which is under 900, so
            // there is no teleport. The same owner airborne and 25 blocks away horizontally gives
            // 625 > 400, which triggers one.
            if (shouldTp) {
                long now = sw.method_8503().method_3780();
                // A missing entry reads as 0, so a first attempt is never delayed.
                long lastTick = LAST_TP_ATTEMPT.getOrDefault(this.method_5667(), 0L);

                // Only failed attempts are throttled. After a failure at tick 1000 the next try
                // waits until tick 1100. A success removes the entry, so a later separation can
                // retry immediately.
                if (now - lastTick >= 100L) {
                    boolean success = TeleportUtil.tryTeleportToOwner(this, sw, owner, 3, 1);
                    if (!success) {
                        LAST_TP_ATTEMPT.put(this.method_5667(), now);
                    } else {
                        LAST_TP_ATTEMPT.remove(this.method_5667());
                    }
                }
            }
        }

        // Shadow clone logic
        if (this.method_5752().contains("shadow_clone_decoy")) {
            if (this.shadowCloneActionTicks > 0) {
                this.shadowCloneActionTicks--;
            }

            // Look for a new target every 5 ticks while the current one is missing or dead
            if ((target == null || !target.method_5805()) && this.field_6012 % 5 == 0) {
                // findShadowCloneTarget receives the server world and the owner, which may be
                // null. The local target is updated as well, so the sprint step below sees the new
                // target on this same tick.
                class_1309 newTarget = this.findShadowCloneTarget(sw, owner);
                if (newTarget != null) {
                    this.method_5980(newTarget);
                    target = newTarget;
                }
            }

            // Sprint while fighting unless sneaking; otherwise mimic sprinting only while moving
            if (target != null && target.method_5805()) {
                // With a live target the clone sprints unless it is sneaking.
                this.method_5728(!this.method_5715());
            } else {
                // The clone counts as moving when navigation is not idle or when horizontal speed
                // squared exceeds 0.0025, that is, more than 0.05 blocks per tick.
                boolean isMoving = !this.method_5942().method_6357() || this.method_18798().method_37268() > 0.0025;
                this.method_5728(this.shadowCloneMimicSprinting && isMoving && !this.method_5715());
            }
        }

        // Soul minions and shadow clones never use weapons here
        if (target != null && target.method_5805() && !this.method_5752().contains("soul_minion")
                && !this.method_5752().contains("shadow_clone_decoy")) {
            // From here on the target is alive, and the entity is neither a soul minion nor a
            // shadow clone.
            double distSq = this.method_5858(target);
            long currentTime = sw.method_8503().method_3780();

            // Line of sight is computed once and reused by the juggernaut block-breaking step and
            // by the weapon gate.
            boolean canSee = this.method_6057(target);
            // A true result lets the weapon branches below run even when the target cannot be
            // seen.
            boolean canBreakThrough = isWallBreakerWeapon(main);

            // JUGGERNAUT BOT: WALL BREAKER MELEE Logic
            if (!canSee && distSq <= 25.0 && this.method_5752().contains("juggernaut_bot")) {
                // While any of the three charge counters is above 0, no block is broken.
                if (this.bowChargeTicks > 0 || this.supportChargeTicks > 0 || this.guardianLaserTicks > 0) {
                    // A weapon is charging: skip block breaking
                } else if (this.field_6012 % 10 == 0) {
                    // Every 10 ticks of age, a ray from this entity's eyes to the target's eyes
                    // finds the first block with a collision shape, ignoring fluids.
                    class_3965 bHit = sw.method_17742(new class_3959(this.method_33571(), target.method_33571(),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
                    if (bHit.method_17783() == class_239.class_240.field_1332) {
                        class_2338 bPos = bHit.method_17777();
                        net.minecraft.class_2680 bState = sw.method_8320(bPos);
                        // Air, blocks with negative hardness and blocks harder than 50 are
                        // skipped. Otherwise the companion turns to the block centre, swings, and
                        // breaks the block with drops, credited to itself.
                        if (!bState.method_26215() && bState.method_26214(sw, bPos) >= 0f && bState.method_26214(sw, bPos) <= 50.0f) {
                            this.method_5988().method_6230(bPos.method_10263()+0.5, bPos.method_10264()+0.5, bPos.method_10260()+0.5, 45.0f, 45.0f);
                            this.method_23667(class_1268.field_5808, true); // Swing arm
                            sw.method_8651(bPos, true, this);
                        }
                    }
                }
            }

            // Range gates based on weapon
            if (canSee || canBreakThrough) {
                // ── 1. VOID STAFF (Range 20.0) ────────────────────────────────────
                if (main.method_31574(ModItems.VOID_STAFF)) {
                    // Only the first matching item in this else-if chain acts on a given tick.
                    // Every range is a squared distance, so 400.0 is 20 blocks and 625.0 is 25.
                    if (distSq < 400.0) { // 20 blocks
                        // The companion faces the target's eyes on every tick in range, even while
                        // the weapon is cooling down.
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VOID_STAFF_BULLET, currentTime)) {
                            VoidStaffHandler.fireBullet(this, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                }
                // ── 2. PUFFERFISH CANNON (Charge Logic) ───────────────────────────
                else if (main.method_31574(ModItems.PUFFERFISH_CANNON)) {
                    if (distSq < 256.0) { // 16 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.PUFFERFISH_CANNON, currentTime)) {
                            // Charge cycle: the first eligible tick sets the counter to 40 and the
                            // next 40 ticks count it down. The handler fires on the tick the
                            // counter reaches 0, which is the 41st eligible tick after the charge
                            // started.
                            if (this.supportChargeTicks <= 0) {
                                this.supportChargeTicks = 40; // 2s charge start
                            } else {
                                this.supportChargeTicks--;
                                if (this.supportChargeTicks <= 0) {
                                    PufferfishCannonHandler.use(this, currentTime);
                                    this.method_6104(class_1268.field_5808);
                                } else {
                                    // Navigation is stopped on every charging tick, so the
                                    // companion stays in place until the shot.
                                    this.method_5942().method_6340(); // stand completely still
                                }
                            }
                        } else {
                            // A running cooldown, or the target leaving 16 blocks below, drops the
                            // charge, so the next attempt starts a fresh 41-tick cycle.
                            this.supportChargeTicks = 0;
                        }
                    } else {
                        this.supportChargeTicks = 0;
                    }
                }
                // ── 3. ARMADILLO DETONATOR (Range 20.0) ───────────────────────────
                else if (main.method_31574(ModItems.ARMADILLO_DETONATOR)) {
                    if (distSq < 400.0) { // 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARMADILLO_DETONATOR, currentTime)) {
                            ArmadilloDetonatorHandler.shoot(this, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                }
                // ── 4. ABILITY WEAPONS ───────────────────────────────────────────
                else if (main.method_31574(ModItems.POSEIDON_TRIDENT)) {
                    // Only between 10 and 25 blocks. Closer or farther targets get no action from
                    // this branch.
                    if (distSq > 100.0 && distSq < 625.0) { // 10 to 25 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.POSEIDON_TRIDENT, currentTime)) {
                            class_243 look = this.method_5720();
                            // Dash: the facing vector is scaled by 2.5 and given 0.5 extra upward.
                            // Facing straight along +x therefore adds velocity (2.5, 0.5, 0).
                            this.method_5762(look.field_1352 * 2.5, look.field_1351 * 2.5 + 0.5, look.field_1350 * 2.5);
                            sw.method_8396(null, this.method_24515(), net.minecraft.class_3417.field_14717.comp_349(), net.minecraft.class_3419.field_15251, 2.0F, 1.0F);
                            // The cooldown is set here, 160 ticks from now, because no handler is
                            // involved in this dash.
                            net.dallavio.weapontu.WeaponTuState.COOLDOWNS.computeIfAbsent(this.method_5667(), k -> new java.util.concurrent.ConcurrentHashMap<>()).put(net.dallavio.weapontu.WeaponKind.POSEIDON_TRIDENT, currentTime + 160L);
                        }
                    }
                }
                else if (main.method_31574(ModItems.EXCALIBUR_MORGAN)) {
                    if (distSq > 100.0 && distSq < 1600.0) { // 10 - 40 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        // The attack is also skipped while ExcaliburMorganHandler.CHARGING_PLAYERS
                        // still holds this UUID, so a charge already in progress is never started
                        // twice.
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EXCALIBUR_MORGAN, currentTime) && !net.dallavio.weapontu.handler.ExcaliburMorganHandler.CHARGING_PLAYERS.containsKey(this.method_5667())) {
                            net.dallavio.weapontu.handler.ExcaliburMorganHandler.use(this, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                }
                else if (main.method_31574(ModItems.AIGLOS)) {
                    if (distSq > 4.0 && distSq < 625.0) { // 2 - 25 blocks Spear range
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        // The attack is skipped while AiglosHandler.SPEARS still holds this UUID,
                        // so only one spear per companion is active from this branch.
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.AIGLOS, currentTime) && !net.dallavio.weapontu.handler.AiglosHandler.SPEARS.containsKey(this.method_5667())) {
                            // The leap needs line of sight and at least 8 blocks (64). From 12
                            // blocks (144) it always leaps; between 8 and 12 blocks it leaps with
                            // 75% chance. Example: 10 blocks gives 100, so the roll decides; 7
                            // blocks never leaps; 13 blocks always does.
                            boolean leapForward = canSee && distSq >= 64.0 && (distSq >= 144.0 || this.method_59922().method_43057() < 0.75F);
                            net.dallavio.weapontu.handler.AiglosHandler.use(this, currentTime, leapForward);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.CORRUPTED_CROSSBOW)) {
                    if (distSq < 400.0) { // 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CORRUPTED_CROSSBOW, currentTime)) {
                            // The arrow is created from the vanilla arrow entity type; if creation
                            // returns null, the shot is skipped.
                            class_1667 arrow = net.minecraft.class_1299.field_6122.method_5883(sw);
                            if (arrow != null) {
                                arrow.method_7432(this);
                                // The arrow spawns 0.1 below eye height, at this entity's x and z.
                                arrow.method_23327(this.method_23317(), this.method_23320() - 0.1, this.method_23321());
                                // Unit vector from this entity's eyes to the target's eyes.
                                class_243 shootVec = target.method_33571().method_1020(this.method_33571()).method_1029();
                                // The shot follows that direction with 0.1 added upward, at speed
                                // 2.0 with spread 1.0.
                                arrow.method_7485(shootVec.field_1352, shootVec.field_1351 + 0.1, shootVec.field_1350, 2.0F, 1.0F);
                                // The corrupted_arrow tag marks the arrow for handling outside
                                // this method.
                                arrow.method_5780("corrupted_arrow");
                                sw.method_8649(arrow);
                                sw.method_8396(null, this.method_24515(), net.minecraft.class_3417.field_15187, net.minecraft.class_3419.field_15251, 1.0F, 1.0F);
                            }
                            // The cooldown is set even when the arrow could not be created.
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CORRUPTED_CROSSBOW, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.HARPOON_LAUNCHER)) {
                    if (distSq > 25.0 && distSq < 900.0) { // 5-30 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        // The shot is held back while HarpoonLauncherHandler.HOOKS still holds
                        // this UUID, so only one hook per companion is out at a time.
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.HARPOON_LAUNCHER, currentTime) && !net.dallavio.weapontu.handler.HarpoonLauncherHandler.HOOKS.containsKey(this.method_5667())) {
                            if (this.supportChargeTicks <= 0) {
                                this.supportChargeTicks = 40;
                            } else {
                                this.supportChargeTicks--;
                                if (this.supportChargeTicks <= 0) {
                                    // The hook receives the raw eye-to-eye offset, not a unit
                                    // vector, so its length grows with the distance to the target.
                                    class_243 vel = target.method_33571().method_1020(this.method_33571());
                                    net.dallavio.weapontu.handler.HarpoonLauncherHandler.createHook(this, vel);
                                    net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.HARPOON_LAUNCHER, currentTime);
                                    this.method_6104(class_1268.field_5808);
                                } else {
                                    // Slowed down while charging
                                    this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
                                }
                            }
                        } else {
                            // A running cooldown or an active hook cancels the charge.
                            this.supportChargeTicks = 0;
                        }
                    } else {
                        // Leaving the 5 to 30 block window cancels the charge.
                        this.supportChargeTicks = 0;
                    }
                } else if (main.method_31574(ModItems.ARACHNE_SCEPTRE)) {
                    if (distSq < 400.0) { // 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARACHNE_EMPOWER, currentTime)) {
                            net.dallavio.weapontu.handler.ArachneHandler.doThrow(this, currentTime, this.method_5667(), true);
                            // The cooldown is set right after the throw, and the arm swing
                            // follows.
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARACHNE_EMPOWER, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.SHADOW_BLADE)) {
                    if (distSq < 400.0) { // 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHADOW_BLADE, currentTime)) {
                            // No arm swing here. This is the same cooldown key as the passive
                            // effect at the top of the tick.
                            net.dallavio.weapontu.handler.ShadowBladeHandler.use(this, currentTime);
                        }
                    }
                } else if (main.method_31574(ModItems.EVOKER_WAND)) {
                    if (distSq < 225.0) { // 15 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND, currentTime)) {
                            net.dallavio.weapontu.handler.EvokerWandHandler.onLeftClick(this);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.CRIMSON_CHAINSWORD)) {
                    if (distSq < 400.0) { // 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, currentTime)) {
                            // No arm swing here, unlike most other branches.
                            net.dallavio.weapontu.handler.CrimsonChainswordHandler.use(this, currentTime);
                        }
                    }
                } else if (main.method_31574(ModItems.SCULKWEAVERS_LANTERN)) {
                    // The sculk_lantern_used tag is checked before range and added after use, so
                    // each entity triggers the domain expansion only once.
                    if (!this.method_5752().contains("sculk_lantern_used") && distSq < 900.0) { // 30 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SCULKWEAVERS_LANTERN, currentTime)) {
                            net.dallavio.weapontu.handler.SculkweaversLanternHandler.triggerDomainExpansion(this);
                            this.method_5780("sculk_lantern_used");
                            this.method_6104(class_1268.field_5808);
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SCULKWEAVERS_LANTERN, currentTime);
                        }
                    }
                } else if (main.method_31574(ModItems.DOMAIN_SWORD)) {
                    // This only acts within 10 blocks.
                    if (distSq < 100.0) { // 10 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DOMAIN, currentTime)) {
                            // The domain is activated, the DOMAIN cooldown is set, and then the
                            // arm swings.
                            net.dallavio.weapontu.handler.DomainHandler.activate(this, currentTime);
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DOMAIN, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.BLIZZARD_SWORD)) {
                    // Closer than 3 blocks (9.0), this branch does nothing.
                    if (distSq > 9.0 && distSq < 400.0) { // 3 to 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BLIZZARD, currentTime)) {
                            net.dallavio.weapontu.handler.BlizzardHandler.use(this);
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BLIZZARD, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.WIND_BLADE)) {
                    // 200.0 is about 14.14 blocks squared.
                    if (distSq > 9.0 && distSq < 200.0) { // 3 to 14 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.WIND, currentTime)) {
                            net.dallavio.weapontu.handler.WindBladeHandler.use(this);
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.WIND, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.DRAGONFLAME_CATALYST)) {
                    // Two bands: breath inside 10 blocks, and a crystal summon from 10 to 20
                    // blocks.
                    if (distSq < 100.0) { // 10 blocks for Breath
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DRAGON_BREATH, currentTime)) {
                            net.dallavio.weapontu.handler.DragonflameHandler.sprayBreath(this, currentTime, this.method_5667());
                            this.method_6104(class_1268.field_5808);
                        }
                    } else if (distSq >= 100.0 && distSq < 400.0) { // 10 to 20 blocks for Crystal
                        // A missing entry counts as 4 charges. This branch only reads the count
                        // and does not change it.
                        int charges = net.dallavio.weapontu.WeaponTuState.DRAGON_CRYSTAL_CHARGES.getOrDefault(this.method_5667(), 4);
                        // Crystals need more than 60 ticks since the last one. That tick is kept
                        // per instance, not in WeaponTuState. Example: a summon at tick 1000
                        // allows the next at 1061.
                        if (charges > 0 && currentTime - this.lastCrystalSummonTick > 60L) { // 3 seconds between crystals
                            this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                            net.dallavio.weapontu.handler.DragonflameHandler.summonCrystal(this, currentTime, this.method_5667());
                            this.lastCrystalSummonTick = currentTime;
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.SONIC_CROSSBOW)) {
                    // isCharged is true while the SONIC cooldown is running. During that time the
                    // companion closes in at speed 1.25 and melee-attacks instead of drawing.
                    boolean isCharged = net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SONIC, currentTime);

                    if (isCharged) {
                        this.bowChargeTicks = 0;
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        this.method_5942().method_6335(target, 1.25);
                        // 10.89 is 3.3 squared. Melee happens at most once per 10 ticks of age.
                        if (distSq <= 10.89 && this.field_6012 % 10 == 0) { // 3.3 blocks attack range for crossbow
                            this.method_6104(class_1268.field_5808);
                            this.method_6121(target);
                        }
                    } else if (distSq > 4.0 && distSq < 900.0) { // 2 to 30 blocks charge range
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        this.method_5942().method_6340();

                        // A negative value is reset to 0 on the next tick, unless the entity
                        // carries the shadow-clone tag, in which case it stays negative.
                        if (this.bowChargeTicks < 0) {
                            // Shadow clones stay in this state instead of charging again
                            if (!this.method_5752().contains("shadow_clone_decoy")) {
                                this.bowChargeTicks = 0;
                            }
                        } else if (this.bowChargeTicks < 40) {
                            // Each drawing tick adds one and keeps a short slow on the companion.
                            // Starting from 0, the counter reaches 40 after 40 ticks and the shot
                            // fires on the 41st tick in range.
                            this.bowChargeTicks++;
                            this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
                        } else {
                            // Fire Sonic Wave Energy push!
                            net.dallavio.weapontu.SonicCrossbowItem.shootByMob(this, sw, main);
                            // The SONIC cooldown starts right after the shot, which switches this
                            // branch to melee chasing until it ends.
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SONIC, currentTime);

                            // Shadow clones are marked with a negative charge after firing
                            if (this.method_5752().contains("shadow_clone_decoy")) {
                                // Shadow clones are held at -1 after firing.
                                this.bowChargeTicks = -1;
                            } else {
                                this.bowChargeTicks = 0;
                            }
                            this.method_6104(class_1268.field_5808);
                        }
                    } else {
                        // Outside the 2 to 30 block window the draw is dropped and the companion
                        // moves in for melee, as during the cooldown.
                        this.bowChargeTicks = 0;
                        this.method_5942().method_6335(target, 1.25);
                        if (distSq <= 10.89 && this.field_6012 % 10 == 0) {
                            this.method_6104(class_1268.field_5808);
                            this.method_6121(target);
                        }
                    }
                } else if (main.method_31574(ModItems.SHRINK_RAY)) {
                    if (distSq > 16.0 && distSq < 400.0) { // 4-20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHRINK_RAY, currentTime)) {
                            if (this.supportChargeTicks <= 0) {
                                // Same 41-tick charge cycle as the other support weapons, with a
                                // short slow on each tick of the charge.
                                this.supportChargeTicks = 40;
                            } else {
                                this.supportChargeTicks--;
                                if (this.supportChargeTicks <= 0) {
                                    // On firing, a coin flip chooses between shrinking this entity
                                    // and enlarging the target.
                                    if (this.method_59922().method_43056()) {
                                        net.dallavio.weapontu.handler.ShrinkRayHandler.shrinkSelf(this, currentTime);
                                    } else {
                                        net.dallavio.weapontu.handler.ShrinkRayHandler.enlargeTarget(sw, target, currentTime);
                                    }
                                    net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHRINK_RAY, currentTime);
                                    this.method_6104(class_1268.field_5808);
                                } else {
                                    this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
                                }
                            }
                        } else {
                            // A running cooldown or leaving the 4 to 20 block window cancels the
                            // charge.
                            this.supportChargeTicks = 0;
                        }
                    } else {
                        this.supportChargeTicks = 0;
                    }
                } else if (main.method_31574(ModItems.LICH_STAFF)) {
                    if (distSq < 400.0) { // 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.LICH_STAFF, currentTime)) {
                            net.dallavio.weapontu.handler.LichStaffHandler.use(this, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.BEEHIVE_BLASTER)) {
                    // The window is 2 to 16 blocks.
                    if (distSq > 4.0 && distSq < 256.0) {
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BEEHIVE_BLASTER, currentTime)) {
                            if (this.supportChargeTicks <= 0) {
                                this.supportChargeTicks = 40;
                            } else {
                                this.supportChargeTicks--;
                                if (this.supportChargeTicks <= 0) {
                                    // The handler is called when the 41-tick charge completes. No
                                    // cooldown is set in this branch.
                                    net.dallavio.weapontu.handler.BeehiveBlasterHandler.shootByMob(this, currentTime);
                                    this.method_6104(class_1268.field_5808);
                                } else {
                                    this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
                                }
                            }
                        } else {
                            this.supportChargeTicks = 0;
                        }
                    } else {
                        this.supportChargeTicks = 0;
                    }
                } else if (main.method_31574(ModItems.GUARDIAN_CANNON)) {
                    // A negative value is a cooldown counting up by one per tick. Setting it to
                    // -500 gives 500 ticks before the laser can start again.
                    if (this.guardianLaserTicks < 0) {
                        this.guardianLaserTicks++;
                    } else if (distSq < 576.0) {
                        // Within 24 blocks (576) the companion faces the target, stops moving and
                        // is slowed for as long as the laser runs.
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        this.method_5942().method_6340();

                        // The counter is incremented before the fire check, so fireLaserTick
                        // receives 1 through 140 over 140 ticks. On the 141st tick the laser stops
                        // and the 500-tick cooldown begins. While the target is neither visible
                        // nor wall-breakable, the outer gate skips this branch and the counter
                        // holds its value.
                        this.guardianLaserTicks++;
                        this.method_6092(new class_1293(class_1294.field_5909, 5, 2, false, false));

                        if (this.guardianLaserTicks >= 0 && this.guardianLaserTicks <= 140) {
                            net.dallavio.weapontu.handler.GuardianCannonHandler.fireLaserTick(this, sw, this.guardianLaserTicks);
                        }

                        if (this.guardianLaserTicks > 140) {
                            net.dallavio.weapontu.handler.GuardianCannonHandler.stopLaserCharge(this);
                            this.guardianLaserTicks = -500;
                        }
                    } else if (this.guardianLaserTicks > 0) {
                        // Leaving 24 blocks mid-laser stops it early and still applies the full
                        // cooldown. At 0 nothing happens.
                        net.dallavio.weapontu.handler.GuardianCannonHandler.stopLaserCharge(this);
                        this.guardianLaserTicks = -500;
                    }
                } else if (main.method_31574(ModItems.DRAGON_KATANA)) {
                    // Only between 10 and 25 blocks. The handler is called and a sound is played,
                    // with no arm swing.
                    if (distSq > 100.0 && distSq < 625.0) {
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DRAGON_KATANA, currentTime)) {
                            net.dallavio.weapontu.handler.DragonKatanaHandler.useByMob(this, currentTime);
                            sw.method_8396(null, this.method_24515(), net.minecraft.class_3417.field_14879, net.minecraft.class_3419.field_15251, 1.0F, 1.0F);
                        }
                    }
                } else if (main.method_31574(ModItems.RIBBIT_REEL)) {
                    // Needs the 4 to 20 block window and the visibility cache's view of the
                    // target, on top of the outer sight gate.
                    if (distSq > 16.0 && distSq < 400.0 && this.method_5985().method_6369(target)) {
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        // The attack is held back while RibbitReelHandler.TONGUES still holds this
                        // UUID, so one tongue is out at a time.
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.RIBBIT_REEL, currentTime) && !net.dallavio.weapontu.handler.RibbitReelHandler.TONGUES.containsKey(this.method_5667())) {
                            if (this.supportChargeTicks <= 0) {
                                this.supportChargeTicks = 40;
                            } else {
                                this.supportChargeTicks--;
                                if (this.supportChargeTicks <= 0) {
                                    net.dallavio.weapontu.handler.RibbitReelHandler.onFiredByMob(this);
                                    net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.RIBBIT_REEL, currentTime);
                                    this.method_6104(class_1268.field_5808);
                                } else {
                                    this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
                                }
                            }
                        } else {
                            this.supportChargeTicks = 0;
                        }
                    } else {
                        this.supportChargeTicks = 0;
                    }
                } else if (main.method_31574(ModItems.MJOLNIR)) {
                    if (distSq < 400.0) {
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.MJOLNIR, currentTime)) {
                            // The handler is called first, then the MJOLNIR cooldown is set.
                            net.dallavio.weapontu.handler.MjolnirHandler.onRightClick(this, currentTime);
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.MJOLNIR, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.VILLAGER_WAND)) {
                    // 1600.0 is 40 blocks squared.
                    if (distSq < 1600.0) { // 40 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VILLAGER_WAND, currentTime)) {
                            // The target is passed directly to the handler.
                            net.dallavio.weapontu.handler.VillagerWandHandler.use(this, target, currentTime);
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VILLAGER_WAND, currentTime);
                            this.method_6104(class_1268.field_5808);
                        }
                    }
                } else if (main.method_31574(ModItems.FREEZING_CHAKRAM)) {
                    if (distSq < 400.0) {
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        // No cooldown is checked here. Every tick in range calls useByEntity and
                        // swings.
                        net.dallavio.weapontu.handler.FreezingChakramHandler.useByEntity(this, target, currentTime);
                        this.method_6104(class_1268.field_5808);
                    }
                } else if (main.method_31574(ModItems.MAGMA_CANNON)) {
                    if (distSq < 625.0) {
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        // Like the chakram, the handler is called and the arm swings on every tick
                        // within 25 blocks.
                        net.dallavio.weapontu.handler.MagmaCannonHandler.useByEntity(this, target, currentTime);
                        this.method_6104(class_1268.field_5808);
                    }

                }
                // ── 5. BOWS (Arc Trajectory & Valentine's Passive) ──
                else if (this.method_5752().contains("juggernaut_bot") && main.method_7909() instanceof class_1753) {
                    // Juggernauts are matched before the generic bow branch. Here the arc uses the
                    // full three-dimensional distance and the shot has zero spread.
                    if (distSq > 4.0 && distSq <= 400.0) { // Combat range: 2 to 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        this.method_5942().method_6340(); // Stand still while charging
                        
                        // The draw advances once per tick in range, fires at 20 and restarts from
                        // 0.
                        this.bowChargeTicks++;
                        if (this.bowChargeTicks >= 20) {
                            this.bowChargeTicks = 0;
                            class_1667 arrow = net.minecraft.class_1299.field_6122.method_5883(sw);
                            if (arrow != null) {
                                arrow.method_7432(this);
                                arrow.method_23327(this.method_23317(), this.method_23320() - 0.1, this.method_23321());
                                
                                class_243 targetVel = target.method_18798();
                                // Leads the target: at 15 blocks the arrow takes an assumed 5
                                // ticks, so a target moving 0.2 blocks per tick along x is aimed
                                // 1.0 block ahead. Only x and z are led; height uses half the
                                // target's current body height.
                                double dist = Math.sqrt(distSq);
                                // Lead the target, assuming an arrow speed of 3.0
                                double timeToHit = dist / 3.0;
                                double predictedX = target.method_23317() + targetVel.field_1352 * timeToHit;
                                double predictedZ = target.method_23321() + targetVel.field_1350 * timeToHit;

                                double dX = predictedX - this.method_23317();
                                double dY = target.method_23323(0.5) - arrow.method_23318();
                                double dZ = predictedZ - this.method_23321();

                                // The arc raises the aim by 0.15 per block of distance, for
                                // example 2.25 at 15 blocks. setVelocity scales the direction to
                                // speed 3.0.
                                arrow.method_7485(dX, dY + dist * 0.15, dZ, 3.0f, 0.0f);
                                
                                // Set Flame on if enchanted!
                                class_9304 enchants = main.method_57824(class_9334.field_49633);
                                if (enchants != null) {
                                    // Flame is looked up through the world's enchantment registry
                                    // because the enchantments component counts levels per
                                    // registry entry. If the entry is absent, nothing is lit.
                                    java.util.Optional<class_6880.class_6883<class_1887>> flameEntry = sw.method_30349().method_30530(class_7924.field_41265).method_40264(class_1893.field_9126);
                                    if (flameEntry.isPresent() && enchants.method_57536(flameEntry.get()) > 0) {
                                        arrow.method_5639(100.0F);
                                    }
                                }
                                
                                sw.method_8649(arrow);
                                sw.method_8396(null, this.method_24515(), class_3417.field_14600, class_3419.field_15251, 1.0F, 1.0F);

                                // Only one bow-specific tag or registration is applied, chosen by
                                // the held bow. Artemis arrows also get the valentine tag when the
                                // class_9280 component value is 1.
                                if (main.method_31574(ModItems.ARTEMIS_BOW)) {
                                    net.minecraft.class_9280 cmd = main.method_57824(net.minecraft.class_9334.field_49637);
                                    if (cmd != null && cmd.comp_2382() == 1) {
                                        arrow.method_5780("artemis_valentine_arrow");
                                    }
                                    net.dallavio.weapontu.handler.ArtemisBowHandler.onArrowFired(arrow, this);
                                } else if (main.method_31574(ModItems.PHANTOM_LONGBOW)) {
                                    arrow.method_5780("phantom_longbow_processed");
                                    // Besides the tag, PhantomLongbowHandler is told about the
                                    // arrow and its shooter.
                                    net.dallavio.weapontu.handler.PhantomLongbowHandler.registerFiredArrow(arrow, this);
                                } else if (main.method_31574(ModItems.ENDER_BOW)) {
                                    arrow.method_5780("ender_bow_processed");
                                    // The false flag is passed to EnderBowHandler as given.
                                    net.dallavio.weapontu.handler.EnderBowHandler.registerFiredArrow(arrow, this, false);
                                } else if (main.method_31574(ModItems.TEMPEST_BOW)) {
                                    // Tempest and eagle arrows get only a tag, with no handler
                                    // call here.
                                    arrow.method_5780("tempest_barrage_arrow");
                                } else if (main.method_31574(ModItems.EAGLE_BOW)) {
                                    arrow.method_5780("eagle_in_air_shot");
                                }
                            }
                        }
                    } else {
                        // A draw already in progress is lost.
                        if (this.bowChargeTicks > 0) {
                            this.bowChargeTicks = 0; // Cancel draw if too close or out of range
                        }
                    }
                } else if (main.method_7909() instanceof class_1753) {
                    // Any other bow item uses the same 2 to 20 block window and 20-tick draw as
                    // the juggernaut branch.
                    if (distSq > 4.0 && distSq <= 400.0) { // Combat range: 2 to 20 blocks
                        this.method_5702(class_2183.class_2184.field_9851, target.method_33571());
                        this.method_5942().method_6340(); // Stand still while charging
                        
                        this.bowChargeTicks++;
                        if (this.bowChargeTicks >= 20) {
                            this.bowChargeTicks = 0;
                            class_1667 arrow = net.minecraft.class_1299.field_6122.method_5883(sw);
                            if (arrow != null) {
                                arrow.method_7432(this);
                                arrow.method_23327(this.method_23317(), this.method_23320() - 0.1, this.method_23321());
                                
                                class_243 targetVel = target.method_18798();
                                // Lead the target
                                double distSqToTarget = this.method_5858(target);
                                double distToTarget = Math.sqrt(distSqToTarget);
                                double timeToHit = distToTarget / 3.0; // Assumed arrow speed of 3.0
                                double predictedX = target.method_23317() + targetVel.field_1352 * timeToHit;
                                double predictedZ = target.method_23321() + targetVel.field_1350 * timeToHit;

                                double dX = predictedX - this.method_23317();
                                double dY = target.method_23323(0.5) - arrow.method_23318();
                                double dZ = predictedZ - this.method_23321();
                                // Unlike the juggernaut branch, the arc uses only the horizontal
                                // distance to the predicted point.
                                double dist = Math.sqrt(dX * dX + dZ * dZ);

                                // Same speed of 3.0, but with 0.3 spread.
                                arrow.method_7485(dX, dY + dist * 0.15, dZ, 3.0f, 0.3f);
                                
                                // Set Flame on if enchanted!
                                class_9304 enchants = main.method_57824(class_9334.field_49633);
                                if (enchants != null) {
                                    java.util.Optional<class_6880.class_6883<class_1887>> flameEntry = sw.method_30349().method_30530(class_7924.field_41265).method_40264(class_1893.field_9126);
                                    if (flameEntry.isPresent() && enchants.method_57536(flameEntry.get()) > 0) {
                                        arrow.method_5639(100.0F);
                                    }
                                }
                                
                                sw.method_8649(arrow);
                                sw.method_8396(null, this.method_24515(), class_3417.field_14600, class_3419.field_15251, 1.0F, 1.0F);

                                // The bow-specific tagging matches the juggernaut branch exactly.
                                if (main.method_31574(ModItems.ARTEMIS_BOW)) {
                                    net.minecraft.class_9280 cmd = main.method_57824(net.minecraft.class_9334.field_49637);
                                    if (cmd != null && cmd.comp_2382() == 1) {
                                        arrow.method_5780("artemis_valentine_arrow");
                                    }
                                    net.dallavio.weapontu.handler.ArtemisBowHandler.onArrowFired(arrow, this);
                                } else if (main.method_31574(ModItems.PHANTOM_LONGBOW)) {
                                    arrow.method_5780("phantom_longbow_processed");
                                    net.dallavio.weapontu.handler.PhantomLongbowHandler.registerFiredArrow(arrow, this);
                                } else if (main.method_31574(ModItems.ENDER_BOW)) {
                                    arrow.method_5780("ender_bow_processed");
                                    net.dallavio.weapontu.handler.EnderBowHandler.registerFiredArrow(arrow, this, false);
                                } else if (main.method_31574(ModItems.TEMPEST_BOW)) {
                                    arrow.method_5780("tempest_barrage_arrow");
                                } else if (main.method_31574(ModItems.EAGLE_BOW)) {
                                    arrow.method_5780("eagle_in_air_shot");
                                }
                            }
                        }
                    } else {
                        // A draw already in progress is lost, as in the juggernaut branch.
                        if (this.bowChargeTicks > 0) {
                            this.bowChargeTicks = 0; // Cancel draw if too close or out of range
                        }
                    }
                }
            }
        } else {
            // No usable target: reset the guardian laser or let its cooldown run out
            if (this.guardianLaserTicks > 0) {
                // With no usable target, a running laser is stopped and the full cooldown is
                // applied, while a negative cooldown keeps counting up toward 0.
                net.dallavio.weapontu.handler.GuardianCannonHandler.stopLaserCharge(this);
                this.guardianLaserTicks = -500;
            } else if (this.guardianLaserTicks < 0) {
                this.guardianLaserTicks++;
            }
        }
    }

    /*
     * Defines CompanionEntity, a mob subclass that decides friend or foe, screens and redirects
     * incoming damage, and reports which of its event weapons can fire. The two targeting overrides,
     * the enemy checks and the damage handler all defer to isTeammate. isTeammate combines the owner
     * value from method_6139, reconciliation records in BuddhaResurrectionEffect, TeamHandler
     * alliances and a shared method_5781 team. String tags from method_5752 (juggernaut_bot,
     * weapontu_bot, bot_ally, sculk_lantern_used) switch on event-specific rules. Weapon readiness
     * reads cooldowns in WeaponTuState and the spear, hook and tongue maps of the handlers, all keyed
     * by this entity's method_5667 value.
     */

    @Override
    public boolean method_18395(class_1309 target) {
        // Teammates are refused before the inherited check runs, so the superclass never gets to
        // accept a friendly target.
        if (isTeammate(target)) return false;

        return super.method_18395(target);
    }

    @Override
    public boolean method_6178(class_1309 target, class_1309 owner) {
        // Same teammate veto as the one-argument override; the owner argument is passed through
        // unchanged to super.
        if (isTeammate(target)) return false;
        return super.method_6178(target, owner);
    }

    /**
     * Sets the owner of the companion and updates the nametag with the owner's username.
     */
    public void setOwnerAndNametag(class_1657 owner) {
        // The owner argument is dereferenced at once, so a null owner throws before any state
        // changes.
        this.method_6174(owner.method_5667());
        this.method_6173(true, true);
        this.method_5665(owner.method_5477());
        this.method_5880(true);
    }



    /**
     * Returns true at the first rule that matches, and false only when every rule fails. The
     * entity whose method_5667 value equals this companion's method_6139 value counts as a
     * teammate, and so does any player TeamHandler lists as an ally of that owner. For example, if
     * two companions hold owner values A and B and TeamHandler.areAllies(A, B) is true, each
     * treats the other as a teammate.
     */
    private boolean isTeammate(class_1309 entity) {
        if (this.method_6171(entity)) return true;
        if (entity.method_5667().equals(this.method_6139())) return true;
        
        // Circle of Reconciliation Check (Chống bội phản)
        if (net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect.isReconciled(this.method_5667(), entity.method_5667())) return true;
        
        // A null owner skips the owner-based reconciliation and alliance checks, leaving only the
        // companion-to-companion and team rules below.
        if (this.method_6139() != null) {
            if (net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect.isReconciled(this.method_6139(), entity.method_5667())) return true;
            
            // Form Ally/Enemy Teams
            if (entity instanceof class_1657 pe && net.dallavio.weapontu.handler.TeamHandler.areAllies(this.method_6139(), pe.method_5667())) {
                return true;
            }
        }

        // Checks the other companion's view of this one too, so one-sided recognition is enough to
        // count as teammates.
        if (entity instanceof CompanionEntity ce) {
            if (ce.method_6171(this)) return true;
            if (this.method_6139() != null && this.method_6139().equals(ce.method_6139())) return true;

            // Handler teams check
            if (this.method_6139() != null && ce.method_6139() != null) {
                if (net.dallavio.weapontu.handler.TeamHandler.areAllies(this.method_6139(), ce.method_6139())) return true;
            }
        }
        // The last fallback needs only this entity to have a team; the target's team is passed to
        // method_1206 even when it is null.
        if (this.method_5781() != null && this.method_5781().method_1206(entity.method_5781())) return true;
        return false;
    }

    /**
     * A juggernaut_bot answers purely from JuggernautEventManager.isHunter, skipping the
     * player-type and teammate checks below, so even a non-player can be an enemy.
     */
    private boolean isEnemyPlayer(class_1309 target) {
        if (this.method_5752().contains("juggernaut_bot")) {
            return net.dallavio.weapontu.handler.JuggernautEventManager.isHunter(target.method_5667());
        }

        if (!(target instanceof class_1657)) return false;
        if (isTeammate(target)) return false;
        
        class_1309 owner = this.method_35057();
        // With no owner from method_35057, every player who is not a teammate counts as an enemy.
        if (owner == null) return true;

        if (target.equals(owner)) return false;

        // Kiểm tra team phe đối đầu
        net.minecraft.class_268 ownerTeam = owner.method_5781();
        net.minecraft.class_268 targetTeam = target.method_5781();
        // A target on the owner's team is spared even when isTeammate did not match it.
        if (ownerTeam != null && ownerTeam.method_1206(targetTeam)) return false;

        return true;
    }

    /**
     * Only another CompanionEntity can be an enemy bot; any other entity returns false.
     */
    private boolean isEnemyBot(class_1309 target) {
        if (target instanceof CompanionEntity bot) {
            if (target == this || isTeammate(target)) return false;
            
            boolean thisJugg = this.method_5752().contains("juggernaut_bot");
            boolean otherJugg = bot.method_5752().contains("juggernaut_bot");
            
            if (thisJugg && otherJugg) return false; // Cùng sự kiện Juggernaut => Không đánh nhau
            // Exactly one juggernaut_bot makes the pair hostile, whatever their weapontu_bot or
            // ally tags are.
            if (thisJugg != otherJugg) return true; // 1 bot thường vs 1 Juggernaut => Đối kháng
            
            // Logic đặc biệt cho bot trong sự kiện weapontubot
            boolean thisBot = this.method_5752().contains("weapontu_bot");
            boolean otherBot = bot.method_5752().contains("weapontu_bot");
            
            if (thisBot || otherBot) {
                // A bot is on the allied side if it carries bot_ally or if method_35057 returns a
                // player. For example, a weapontu_bot owned by a player against an untagged,
                // unowned weapontu_bot gives true and false, which takes the hostile branch.
                boolean thisAlly = this.method_5752().contains("bot_ally") || this.method_35057() instanceof class_1657;
                boolean otherAlly = bot.method_5752().contains("bot_ally") || bot.method_35057() instanceof class_1657;
                
                // Two allied bots fight only when both have a team and the teams differ; if either
                // team is null the result is false.
                if (thisAlly && otherAlly) {
                    // Cùng phe (Player) -> Chỉ đánh bot khi team khác nhau
                    return this.method_5781() != null && bot.method_5781() != null && !this.method_5781().method_1206(bot.method_5781());
                } else if (thisAlly != otherAlly) {
                    return true; // Khác phe -> Đánh
                }
                
                // At this point thisAlly equals otherAlly and both-true has already returned, so
                // two non-allied event bots attack each other.
                if (!thisAlly && !otherAlly) {
                    return true; // Cả hai không phải đồng minh -> Đánh
                }
                
                return false;
            }
            
            // Without either event tag, companions that are not teammates leave each other alone.
            return false; // Không bot nào thuộc sự kiện => Không đánh nhau
        }
        return false;
    }


    @Nullable
    @Override
    public class_1296 method_5613(net.minecraft.class_3218 world, class_1296 entity) {
        return null; // Không cho sinh sản
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Always written, including the default -1, so a reload restores the exact value.
        nbt.method_10569("TicksUntilDespawn", this.ticksUntilDespawn);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Data without the key keeps the -1 default rather than reading a missing int.
        if (nbt.method_10545("TicksUntilDespawn")) {
            this.ticksUntilDespawn = nbt.method_10550("TicksUntilDespawn");
        }
    }

    @Override
    public boolean method_6481(class_1799 stack) {
        // Every stack is rejected, including an empty one.
        return false; // Không có vật phẩm dùng để sinh sản
    }

    /**
     * Checks run in a fixed order: invulnerability, owner hits, Shadow Blade reveal, Evoker Wand
     * immunity, Excalibur barrier, Axolotl Boots revive, and then the real damage call. Each early
     * return skips super, so no health loss and no retargeting happen.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // The method_5679 check comes first, so an exempt source never triggers the Shadow Blade
        // or barrier side effects.
        if (this.method_5679(source)) return false;
        
        // Không nhận sát thương từ chủ
        if (source.method_5529() != null && source.method_5529().equals(this.method_35057())) {
            // With a null owner, equals(null) is false, so an unowned companion takes damage from
            // every source.
            return false;
        }

        // Bị đánh thì hết tàng hình Shadow Blade
        if (!this.method_37908().method_8608() && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.SHADOW_BLADE)) {
            // Runs before the immunity checks, so even a hit that the Evoker Wand, barrier or
            // revive then cancels still ends the invisibility.
            net.dallavio.weapontu.handler.ShadowBladeHandler.endInvis(this, this.method_5667());
        }
        if (!this.method_37908().method_8608() && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)
                && source.method_48789(net.minecraft.class_8103.field_42247)) {
            // Miễn loại sát thương này khi cầm Evoker Wand
            return false;
        }

        // Excalibur Barrier (Miễn dính sát thương tối đa 3 lần thay cho máu bot)
        if (this.method_6047().method_31574(net.dallavio.weapontu.ModItems.EXCALIBUR) && excaliburBlocksLeft > 0) {
            // Sources in the field_42242 tag pass straight through the barrier without using a
            // charge; the same tag also blocks the boots revive below.
            if (!source.method_48789(net.minecraft.class_8103.field_42242)) {
                excaliburBlocksLeft--;
                // The counter drops on every side, but the sound and particles are only played
                // when the world is a class_3218.
                if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                    sw.method_8396(null, this.method_24515(), net.minecraft.class_3417.field_15150, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    sw.method_14199(net.minecraft.class_2398.field_11207, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 10, 0.5, 0.5, 0.5, 0.1);
                }
                return false; // miss hoàn toàn nhát đánh
            }
        }

        // Axolotl Boots: hồi sinh khi nhận đòn chí mạng
        float finalHealth = this.method_6032() - amount;
        if (finalHealth <= 0.0f && !source.method_48789(net.minecraft.class_8103.field_42242)) {
            net.minecraft.class_1799 boots = this.method_6118(net.minecraft.class_1304.field_6166);
            if (!boots.method_7960() && boots.method_31574(net.dallavio.weapontu.ModItems.AXOLOTL_BOOTS)) {
                // With no stored revive, the first one fires at once. Without a server, now is 0,
                // and 0 > lastTrigger + 2400 never holds, so no later revive fires.
                long now = this.method_5682() != null ? this.method_5682().method_3780() : 0;
                Long lastTrigger = net.dallavio.weapontu.WeaponTuState.ZOMBIE_AXOLOTL_CD.get(this.method_5667());
                // For example, a revive at game time 5000 is stored, and the next one needs now to
                // exceed 7400.
                if (lastTrigger == null || now > lastTrigger + 2400L) { // 120 sec CD
                    this.method_6025(250.0f); // Hồi 250 HP
                    // Effects are cleared first, so the one added next is the only effect left
                    // after the revive.
                    this.method_6012(); // Xóa sạch mọi hiệu ứng
                    this.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5907, 160, 4, false, false, false));
                    if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                        sw.method_14199(net.minecraft.class_2398.field_11201, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 10, 0.2, 0.2, 0.2, 0.1);
                    }
                    // The cooldown map is keyed by this entity's method_5667 value, so it holds
                    // across different pairs of boots.
                    net.dallavio.weapontu.WeaponTuState.ZOMBIE_AXOLOTL_CD.put(this.method_5667(), now);
                    return false; // Cancel damage completely
                }
            }
        }

        // Retargeting is considered only when super reports that damage was applied and the
        // source's method_5529 is a class_1309.
        boolean damaged = super.method_5643(source, amount);
        if (damaged && source.method_5529() instanceof class_1309 attacker) {
            if (!isTeammate(attacker) && !attacker.equals(this.method_35057())) {
                // Chỉ đổi mục tiêu nếu mục tiêu hiện tại đã chết hoặc chưa có mục tiêu nào
                if (this.method_5968() == null || !this.method_5968().method_5805()) {
                    this.method_5980(attacker);
                }
            }
        }
        return damaged;
    }

    /**
     * Only bots tagged juggernaut_bot or weapontu_bot, standing in a class_3218 world with a
     * non-null position, get a tool. A held WARPICK is never replaced.
     */
    private static void equipMiningToolFor(CompanionEntity entity, net.minecraft.class_2338 pos) {
        if (!entity.method_5752().contains("juggernaut_bot") && !entity.method_5752().contains("weapontu_bot")) return;
        if (pos == null || !(entity.method_37908() instanceof net.minecraft.class_3218 sw)) return;
        
        if (entity.method_6047().method_31574(net.dallavio.weapontu.ModItems.WARPICK)) return; // Bảo vệ Warpick vĩnh viễn
        
        net.minecraft.class_2680 state = sw.method_8320(pos);
        net.minecraft.class_1799 tool = null;
        
        // Chọn công cụ theo loại khối
        if (state.method_26164(net.minecraft.class_3481.field_33715)) {
            tool = new net.minecraft.class_1799(net.minecraft.class_1802.field_8377);
        } else if (state.method_26164(net.minecraft.class_3481.field_33713)) {
            tool = new net.minecraft.class_1799(net.minecraft.class_1802.field_8556);
        } else if (state.method_26164(net.minecraft.class_3481.field_33716)) {
            // Dùng tay không
            entity.method_5673(net.minecraft.class_1304.field_6173, net.minecraft.class_1799.field_8037);
            return;
        }
        
        if (tool != null) {
            // The registry entry is fetched from the world's registry access each time and added
            // at level 2 to a freshly made stack, which then replaces whatever was held.
            tool.method_7978(sw.method_30349().method_30530(net.minecraft.class_7924.field_41265).method_40290(net.minecraft.class_1893.field_9131), 2);
            entity.method_5673(net.minecraft.class_1304.field_6173, tool);
        }
    }

    /**
     * Matches by item identity only, so stack count and data never matter.
     */
    public static boolean isWallBreakerWeapon(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        net.minecraft.class_1792 item = stack.method_7909();
        return item == net.dallavio.weapontu.ModItems.ARMADILLO_DETONATOR
            || item == net.dallavio.weapontu.ModItems.SONIC_CROSSBOW
            || item == net.dallavio.weapontu.ModItems.VILLAGER_WAND
            || item == net.dallavio.weapontu.ModItems.AIGLOS
            || item == net.dallavio.weapontu.ModItems.LICH_STAFF
            || item == net.dallavio.weapontu.ModItems.MAGMA_CANNON
            || item == net.dallavio.weapontu.ModItems.PUFFERFISH_CANNON;
    }

    /**
     * Returns true at the first wall-breaker slot whose skill is ready. For example, a LICH_STAFF
     * off cooldown is ready at distSq 300 (below 400) but not at 500.
     */
    public boolean hasReadyWallBreakerWeapon(net.minecraft.class_1309 target, double distSq, long now) {
        if (this.juggWeapons == null || this.juggWeapons.length == 0 || target == null) return false;
        
        for (net.minecraft.class_1799 stack : this.juggWeapons) {
            if (isWallBreakerWeapon(stack) && isJuggWeaponSkillReady(stack, target, distSq, now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every class_1753 counts as a bow. A class_1764 counts too, except SONIC_CROSSBOW and
     * CORRUPTED_CROSSBOW, which have their own skill rules.
     */
    private static boolean isBowWeapon(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        net.minecraft.class_1792 item = stack.method_7909();
        if (item instanceof net.minecraft.class_1753) return true;
        if (item instanceof net.minecraft.class_1764) {
            if (item == net.dallavio.weapontu.ModItems.SONIC_CROSSBOW || item == net.dallavio.weapontu.ModItems.CORRUPTED_CROSSBOW) return false;
            return true;
        }
        return false;
    }

    /**
     * Tags and item classes are tested first, then bows, then a fixed exclusion list. Anything
     * left, including an item that is not a weapon at all, falls through to true.
     */
    private static boolean isMeleeWeapon(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (stack.method_31573(net.minecraft.class_3489.field_42611) || stack.method_31573(net.minecraft.class_3489.field_42612)) return true;
        
        net.minecraft.class_1792 item = stack.method_7909();
        if (item instanceof net.minecraft.class_1829 || item instanceof net.minecraft.class_1743) return true;
        
        if (isBowWeapon(stack)) return false;
        
        if (item == net.dallavio.weapontu.ModItems.SONIC_CROSSBOW) return false;
        if (item == net.dallavio.weapontu.ModItems.LICH_STAFF) return false;
        if (item == net.dallavio.weapontu.ModItems.VILLAGER_WAND) return false;
        if (item == net.dallavio.weapontu.ModItems.VOID_STAFF) return false;
        if (item == net.dallavio.weapontu.ModItems.PUFFERFISH_CANNON) return false;
        if (item == net.dallavio.weapontu.ModItems.BEEHIVE_BLASTER) return false;
        if (item == net.dallavio.weapontu.ModItems.GUARDIAN_CANNON) return false;
        if (item == net.dallavio.weapontu.ModItems.SHRINK_RAY) return false;
        if (item == net.dallavio.weapontu.ModItems.CORRUPTED_CROSSBOW) return false;
        if (item == net.dallavio.weapontu.ModItems.HARPOON_LAUNCHER) return false;
        if (item == net.dallavio.weapontu.ModItems.RIBBIT_REEL) return false;
        
        return true;
    }

    /**
     * Items with their own checks are tested before the generic WeaponKind fallback, so their
     * distance bands override a plain cooldown test. Each band compares squared values, so distSq
     * > 4.0 && distSq < 900.0 means a distance strictly between 2 and 30.
     */
    private boolean isJuggWeaponSkillReady(net.minecraft.class_1799 stack, net.minecraft.class_1309 target, double distSq, long now) {
        if (stack == null || stack.method_7960()) return false;
        net.minecraft.class_1792 item = stack.method_7909();
        
        // Vũ khí có điều kiện khoảng cách/trạng thái riêng
        if (item == net.dallavio.weapontu.ModItems.SONIC_CROSSBOW) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SONIC, now) && distSq > 4.0 && distSq < 900.0;
        }
        if (item == net.dallavio.weapontu.ModItems.LICH_STAFF) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.LICH_STAFF, now) && distSq < 400.0;
        }
        if (item == net.dallavio.weapontu.ModItems.VILLAGER_WAND) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VILLAGER_WAND, now) && distSq < 1600.0;
        }
        if (item == net.dallavio.weapontu.ModItems.VOID_STAFF) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VOID_STAFF_BULLET, now) && distSq < 400.0;
        }
        if (item == net.dallavio.weapontu.ModItems.PUFFERFISH_CANNON) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.PUFFERFISH_CANNON, now) && distSq < 256.0;
        }
        if (item == net.dallavio.weapontu.ModItems.ARMADILLO_DETONATOR) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARMADILLO_DETONATOR, now) && distSq < 400.0;
        }
        if (item == net.dallavio.weapontu.ModItems.POSEIDON_TRIDENT) {
            // This needs a distance above 10 as well as below 25, so a target that is too close
            // fails even when the cooldown is over.
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.POSEIDON_TRIDENT, now) && distSq > 100.0 && distSq < 625.0;
        }
        if (item == net.dallavio.weapontu.ModItems.EXCALIBUR_MORGAN) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EXCALIBUR_MORGAN, now) && distSq > 100.0 && distSq < 1600.0;
        }
        if (item == net.dallavio.weapontu.ModItems.AIGLOS) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.AIGLOS, now)
                && !net.dallavio.weapontu.handler.AiglosHandler.SPEARS.containsKey(this.method_5667()) && distSq > 4.0 && distSq < 625.0;
        }
        if (item == net.dallavio.weapontu.ModItems.CORRUPTED_CROSSBOW) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CORRUPTED_CROSSBOW, now) && distSq > 9.0 && distSq < 400.0;
        }
        if (item == net.dallavio.weapontu.ModItems.HARPOON_LAUNCHER) {
            // Also blocked while HarpoonLauncherHandler.HOOKS has an entry for this entity, and it
            // needs a distance between 5 and 30.
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.HARPOON_LAUNCHER, now)
                && !net.dallavio.weapontu.handler.HarpoonLauncherHandler.HOOKS.containsKey(this.method_5667()) && distSq > 25.0 && distSq < 900.0;
        }
        if (item == net.dallavio.weapontu.ModItems.ARACHNE_SCEPTRE) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARACHNE_EMPOWER, now) && distSq < 400.0;
        }
        
        if (item == net.dallavio.weapontu.ModItems.SHADOW_BLADE) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHADOW_BLADE, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.EVOKER_WAND) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now) && distSq < 225.0;
        if (item == net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.SCULKWEAVERS_LANTERN) {
            // The tag makes the lantern permanently unavailable for this entity, even after its
            // cooldown has ended.
            if (this.method_5752().contains("sculk_lantern_used")) return false; // Chỉ dùng 1 lần duy nhất
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SCULKWEAVERS_LANTERN, now) && distSq < 900.0;
        }
        if (item == net.dallavio.weapontu.ModItems.DOMAIN_SWORD) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DOMAIN, now) && distSq < 100.0;
        if (item == net.dallavio.weapontu.ModItems.BLIZZARD_SWORD) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BLIZZARD, now) && distSq > 9.0 && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.WIND_BLADE) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.WIND, now) && distSq > 9.0 && distSq < 200.0;
        if (item == net.dallavio.weapontu.ModItems.DRAGONFLAME_CATALYST) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DRAGON_BREATH, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.SHRINK_RAY) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHRINK_RAY, now) && distSq > 16.0 && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.BEEHIVE_BLASTER) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BEEHIVE_BLASTER, now) && distSq > 4.0 && distSq < 256.0;
        // The only check here that ignores WeaponTuState cooldowns entirely; it depends on
        // guardianLaserTicks and range alone.
        if (item == net.dallavio.weapontu.ModItems.GUARDIAN_CANNON) return this.guardianLaserTicks >= 0 && distSq < 576.0;
        if (item == net.dallavio.weapontu.ModItems.DRAGON_KATANA) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DRAGON_KATANA, now) && distSq > 100.0 && distSq < 625.0;
        // Blocked while RibbitReelHandler.TONGUES has an entry for this entity, and it needs a
        // distance between 4 and 20.
        if (item == net.dallavio.weapontu.ModItems.RIBBIT_REEL) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.RIBBIT_REEL, now) && !net.dallavio.weapontu.handler.RibbitReelHandler.TONGUES.containsKey(this.method_5667()) && distSq > 16.0 && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.MJOLNIR) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.MJOLNIR, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.FREEZING_CHAKRAM) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.FREEZING_CHAKRAM, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.MAGMA_CANNON) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.MAGMA_CANNON, now) && distSq < 625.0;

        // Các vũ khí còn lại chỉ kiểm tra hồi chiêu qua WeaponKind
        WeaponKind kind = net.dallavio.weapontu.WeaponTuMod.getKindFromItem(item);
        if (kind != null) {
            // A bow that maps to a kind is still reported as not ready, so bows never pass this
            // fallback.
            if (isBowWeapon(stack)) return false;
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), kind, now);
        }

        // Items with no mapped kind are never ready.
        return false;
    }

    /*
     * A companion mob built on class_1321 that rotates through a six-slot weapon set, sets up the
     * first moves of a clone spawned from a player's velocity, and carries two AI goal classes.
     * updateJuggWeaponCombat picks a slot index by a fixed priority order and puts a copy of that
     * stack into the class_1304.field_6173 slot. The public tick counters act as shared locks: certain
     * nonzero values freeze switching, and every switch clears bowChargeTicks and supportChargeTicks.
     * BotAntiDrownGoal and WaterMineDescendGoal keep their own per-run state, set in method_6269 and
     * cleared in method_6270, and WaterMineDescendGoal also drives the public diving flag.
     */

    /**
     * Runs only for entities tagged juggernaut_bot. The guard order matters: locks from cooldowns,
     * charges and handler maps come first so that a running action is never interrupted. After
     * that, the first priority block that finds a slot wins, and a held weapon is replaced only
     * when the index changes or the main hand is empty.
     */
    private void updateJuggWeaponCombat(class_3218 sw) {
        Set<String> tags = this.method_5752();
        if (!tags.contains("juggernaut_bot") || juggWeapons == null || juggWeapons.length == 0)
            return;

        // Smart Water Bucket Recovery block: Do not cycle weapons if reclaiming a water
        // bucket
        if (waterBucketCooldown > 0)
            return;

        // Smart channel lock: Do not cycle weapons if support is charging/holding power
        // (not attacking!)
        if (supportChargeTicks > 0 || guardianLaserTicks > 0)
            return;
        // With a bow charge between 1 and 19 ticks the current weapon is kept so the draw is not
        // cut short. From 20 ticks on, switching is allowed again.
        if (bowChargeTicks > 0 && bowChargeTicks < 20)
            return;

        if (method_6047().method_31574(ModItems.SONIC_CROSSBOW) && bowChargeTicks > 0 && bowChargeTicks < 40)
            return;
        // While any of the three handler maps holds an entry under this entity's method_5667()
        // key, the weapon stays as it is.
        if (AiglosHandler.SPEARS.containsKey(method_5667()))
            return;
        if (ArachneHandler.SCEPTRES.containsKey(method_5667()))
            return;
        if (MjolnirHandler.HAMMERS.containsKey(method_5667()))
            return;

        class_1309 target = this.method_5968();
        // With no live target, both charge counters drop to 0 so that no charge carries over to
        // the next target.
        if (target == null || !target.method_5805()) {
            if (supportChargeTicks > 0)
                supportChargeTicks = 0; // Release charge if target lost
            if (bowChargeTicks > 0)
                bowChargeTicks = 0; // Release charge if target lost
            return;
        }

        double distSq = this.method_5858(target);
        int bestIndex = -1;
        // now is passed to every cooldown check below.
        long now = sw.method_8503().method_3780();

        // Priority 1: Evoker Wand Disarm against Bows/Crossbows
        if (target.method_6115()) {
            // When the target is using a class_1753 or class_1764 item, the first EVOKER_WAND slot
            // whose EVOKER_WAND_RIGHT cooldown has expired wins. A wand still on cooldown is
            // skipped and the search goes on.
            if (target.method_6030().method_7909() instanceof class_1753
                    || target.method_6030().method_7909() instanceof class_1764) {
                for (int idx = 0; idx < juggWeapons.length; idx++) {
                    class_1799 ws = juggWeapons[idx];
                    if (ws != null && ws.method_31574(ModItems.EVOKER_WAND)) {
                        if (!WeaponTuState.isOnCooldown(method_5667(),
                                WeaponKind.EVOKER_WAND_RIGHT, now)) {
                            bestIndex = idx;
                            break;
                        }
                    }
                }
            }
        }

        // Priority 2: wall-breaker weapon if the target is out of sight
        if (bestIndex == -1 && !method_6057(target)) {
            for (int i = 0; i < juggWeapons.length; i++) {
                class_1799 stack = juggWeapons[i];
                if (stack != null && !stack.method_7960() && isWallBreakerWeapon(stack)) {
                    if (isJuggWeaponSkillReady(stack, target, distSq, now)) {
                        bestIndex = i;
                        break;
                    }
                }
            }
        }

        // Priority 3: loop through all weapons and pick the next one whose skill is
        // ready
        if (bestIndex == -1) {
            int len = juggWeapons.length;
            for (int i = 0; i < len; i++) {
                // The modulo wraps the scan around the array. With six slots and active index 2
                // the order is 3, 4, 5, 0, 1, 2, so a ready skill on another slot is found before
                // the current slot.
                int idx = (juggActiveWeaponIndex + 1 + i) % len;
                class_1799 stack = juggWeapons[idx];
                if (stack != null && !stack.method_7960()) {
                    if (isJuggWeaponSkillReady(stack, target, distSq, now)) {
                        bestIndex = idx;
                        break;
                    }
                }
            }

            // If no skill triggered, fall back to active weapon range check
            if (bestIndex == -1 && juggActiveWeaponIndex >= 0 && juggActiveWeaponIndex < len) {
                class_1799 current = juggWeapons[juggActiveWeaponIndex];
                if (isJuggWeaponSkillReady(current, target, distSq, now)) {
                    bestIndex = juggActiveWeaponIndex;
                }
            }
        }

        // Priority 4: fallback to normal range switching
        if (bestIndex == -1) {
            // 16 is 4 squared. A target 5 blocks away gives 25, which is over 16, so the first bow
            // slot is chosen. At 3 blocks (9) bows are skipped and only the melee scan runs.
            if (distSq > 16.0) { // range > 4 blocks
                for (int i = 0; i < juggWeapons.length; i++) {
                    class_1799 stack = juggWeapons[i];
                    if (stack != null && !stack.method_7960()) {
                        if (isBowWeapon(stack)) {
                            bestIndex = i;
                            break;
                        }
                    }
                }
            }

            // Also runs when the target is far away but no bow slot exists.
            if (bestIndex == -1) {
                for (int i = 0; i < juggWeapons.length; i++) {
                    class_1799 stack = juggWeapons[i];
                    if (stack != null && !stack.method_7960()) {
                        if (isMeleeWeapon(stack)) {
                            bestIndex = i;
                            break;
                        }
                    }
                }
            }
        }

        // Last fallback: use first non-empty weapon
        if (bestIndex == -1) {
            // Any non-empty slot beats holding nothing, even one matching no category.
            for (int i = 0; i < juggWeapons.length; i++) {
                if (juggWeapons[i] != null && !juggWeapons[i].method_7960()) {
                    bestIndex = i;
                    break;
                }
            }
        }

        // Puts juggWeapons[bestIndex].method_7972() into the slot rather than the array's own
        // stack. Clearing both charge counters means a new weapon starts with no charge left over
        // from the old one.
        if (bestIndex >= 0 && (bestIndex != juggActiveWeaponIndex || method_6047().method_7960())) {
            juggActiveWeaponIndex = bestIndex;
            this.method_5673(net.minecraft.class_1304.field_6173, juggWeapons[bestIndex].method_7972());
            bowChargeTicks = 0;
            supportChargeTicks = 0; // Reset support charge ticks
        }
    }

    /**
     * Null or empty stacks are ignored. While waterBucketCooldown runs, the stack is stashed in
     * savedMainHand; otherwise it goes straight into the field_6173 slot.
     */
    public void restoreMainHandOrSaved(class_1799 stack) {
        if (stack == null || stack.method_7960())
            return;
        if (waterBucketCooldown > 0) {
            savedMainHand = stack.method_7972();
        } else {
            this.method_5673(net.minecraft.class_1304.field_6173, stack);
        }
    }

    /**
     * Picks a horizontal move direction in order: the player's velocity, then the player's yaw if
     * method_5624 is true, then none. It then chases a target from findShadowCloneTarget at speed
     * 1.35, or walks 8 blocks along the direction.
     */
    public void initShadowCloneSpawn(class_1309 player, net.minecraft.class_243 playerVel) {
        if (player == null)
            return;

        net.minecraft.class_243 horizVel = new net.minecraft.class_243(playerVel.field_1352, 0.0, playerVel.field_1350);
        // 0.0001 is 0.01 squared, so horizontal speed must exceed 0.01. A velocity of (0.2, -0.5,
        // 0) gives a squared length of 0.04 and the direction (1, 0, 0).
        if (horizVel.method_1027() > 0.0001) {
            this.shadowCloneMoveDir = horizVel.method_1029();
        } else if (player.method_5624()) {
            // The yaw is converted from degrees to radians to form (-sin, 0, cos). Yaw 0 gives (0,
            // 0, 1) and yaw 90 gives (-1, 0, 0).
            float rad = player.method_36454() * ((float) Math.PI / 180F);
            this.shadowCloneMoveDir = new net.minecraft.class_243(-Math.sin(rad), 0.0, Math.cos(rad)).method_1029();
        } else {
            this.shadowCloneMoveDir = net.minecraft.class_243.field_1353;
        }

        this.shadowCloneMimicSprinting = player.method_5624();
        // The 10-tick value covers the case with no direction, which reaches the final block only
        // with nothing to walk toward.
        this.shadowCloneActionTicks = (this.shadowCloneMoveDir.method_1027() > 0.0001) ? 200 : 10;
        this.method_18799(playerVel);
        this.field_6037 = true;

        class_1924 worldObj = this.method_37908();
        if (worldObj instanceof class_3218 sw) {
            class_1309 best = findShadowCloneTarget(sw, player);
            if (best != null) {
                this.method_5980(best);
                // method_5728 receives the negation of method_5715.
                this.method_5728(!this.method_5715());
                this.method_5988().method_6226(best, 30.0F, 30.0F);
                this.method_5942().method_6335(best, 1.35);
                return;
            }
        }

        if (this.shadowCloneMoveDir.method_1027() > 0.0001) {
            this.method_5728(this.shadowCloneMimicSprinting && !this.method_5715());
            // The destination lies 8 blocks along the unit direction. With direction (1, 0, 0) at
            // x = 10, destX is 18.
            double destX = this.method_23317() + this.shadowCloneMoveDir.field_1352 * 8.0;
            double destZ = this.method_23321() + this.shadowCloneMoveDir.field_1350 * 8.0;

            this.method_5988().method_6230(destX, this.method_23320(), destZ, 30.0F, 30.0F);
            this.method_5942().method_6337(destX, this.method_23318(), destZ, this.shadowCloneMimicSprinting ? 1.35 : 1.0);
        }
    }

    @org.jetbrains.annotations.Nullable
    private class_1309 findShadowCloneTarget(class_3218 sw, @org.jetbrains.annotations.Nullable class_1309 ownerEntity) {
        if (ownerEntity != null) {
            class_1309 recentAttacking = ownerEntity.method_6052();
            if (isValidShadowCloneEnemy(recentAttacking) && this.method_5858(recentAttacking) <= 64 * 64) {
                return recentAttacking;
            }

            class_1309 recentAttacker = ownerEntity.method_6065();
            if (isValidShadowCloneEnemy(recentAttacker) && this.method_5858(recentAttacker) <= 64 * 64) {
                return recentAttacker;
            }
        }

        // The box grows 64 horizontally and 24 vertically. Entities near its corners can be
        // farther than 64 blocks, and this scan does not recheck distance.
        net.minecraft.class_238 searchBox = this.method_5829().method_1009(64.0, 24.0, 64.0);
        class_1309 best = null;
        double bestDistSq = Double.MAX_VALUE;

        for (class_1309 e : sw.method_8390(class_1309.class, searchBox, this::isValidShadowCloneEnemy)) {
            double dSq = this.method_5858(e);
            if (dSq < bestDistSq) {
                bestDistSq = dSq;
                best = e;
            }
        }
        return best;
    }

    /**
     * Filters run in order: null, self, not alive, method_7325, players with method_7337, then
     * method_5767 without method_5851, then teammates. Players are judged by isEnemyPlayer and
     * other CompanionEntity instances by isEnemyBot. Any remaining entity counts only if it is a
     * class_1588.
     */
    private boolean isValidShadowCloneEnemy(@org.jetbrains.annotations.Nullable class_1309 e) {
        if (e == null || e == this || !e.method_5805() || e.method_7325())
            return false;
        if (e instanceof net.minecraft.class_1657 p && p.method_7337())
            return false;
        if (e.method_5767() && !e.method_5851())
            return false;
        if (isTeammate(e))
            return false;
        if (e instanceof net.minecraft.class_1657)
            return isEnemyPlayer(e);
        if (e instanceof CompanionEntity)
            return isEnemyBot(e);
        return e instanceof net.minecraft.class_1588;
    }

    /**
     * Delegates to the superclass method_37908, so both accessors return the same object.
     */
    public class_1924 method_48926() {
        return super.method_37908();
    }

    /**
     * When method_5669 drops to 60 or below in water, it writes the two halves of
     * class_2246.field_10149 at the entity's position and holds still until method_5669 reaches
     * method_5748. It then sets both positions to field_10124. If placement is impossible, it
     * pushes the entity upward instead.
     */
    static class BotAntiDrownGoal extends class_1352 {
        private final CompanionEntity entity;
        private class_2338 doorPos;
        private int waitTimer = 0;

        public BotAntiDrownGoal(CompanionEntity entity) {
            this.entity = entity;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            // Entities tagged shadow_clone_decoy never start this goal.
            if (this.entity.method_5752().contains("shadow_clone_decoy")) {
                return false;
            }
            // It starts at 60 or below, but without a placement it continues up to 90. This gap
            // keeps the goal from flickering at a single threshold.
            return this.entity.method_5669() <= 60 && this.entity.method_37908().method_8316(this.entity.method_24515())
                    .method_15767(class_3486.field_15517);
        }

        @Override
        public boolean method_6266() {
            if (this.doorPos != null) {
                // Once the blocks are placed, the goal holds until method_5669 reaches
                // method_5748, even if the position no longer matches class_3486.field_15517.
                return this.entity.method_5669() < this.entity.method_5748();
            }
            return this.entity.method_5669() <= 90 && this.entity.method_37908().method_8316(this.entity.method_24515())
                    .method_15767(class_3486.field_15517);
        }

        @Override
        public void method_6269() {
            this.waitTimer = 0;
            class_2338 here = this.entity.method_24515();
            class_1924 worldObj = this.entity.method_37908();
            if (this.entity.method_37908().method_8316(here).method_15767(class_3486.field_15517)) {
                if (worldObj instanceof class_3218 sw) {
                    // Both here and the position above must pass method_45474. If either fails,
                    // doorPos stays null and method_6268 uses the upward push.
                    if (sw.method_8320(here).method_45474() && sw.method_8320(here.method_10084()).method_45474()) {
                        sw.method_8501(here,
                                net.minecraft.class_2246.field_10149.method_9564()
                                        .method_11657(net.minecraft.class_2323.field_10946,
                                                net.minecraft.class_2756.field_12607));
                        sw.method_8501(here.method_10084(),
                                net.minecraft.class_2246.field_10149.method_9564()
                                        .method_11657(net.minecraft.class_2323.field_10946,
                                                net.minecraft.class_2756.field_12609));
                        // Recorded so that method_6270 clears exactly these two positions.
                        this.doorPos = here;
                    } else {
                        this.doorPos = null;
                    }
                } else {
                    this.doorPos = null;
                }
            } else {
                this.doorPos = null;
            }
        }

        @Override
        public void method_6268() {
            if (this.doorPos != null) {
                // Navigation stops and velocity is zeroed so the entity stays inside the placed
                // pair.
                this.entity.method_5942().method_6340();
                this.entity.method_18800(0, 0, 0);
                this.waitTimer++;
            } else {
                // Keeps the horizontal velocity and sets vertical velocity to 0.3 each tick.
                this.entity.method_18800(this.entity.method_18798().field_1352, 0.3,
                        this.entity.method_18798().field_1350);
                this.entity.method_5993().method_6233();
            }
        }

        @Override
        public void method_6270() {
            // Both positions are set to field_10124 whatever they hold by now, then the state is
            // reset for the next run.
            if (this.doorPos != null) {
                class_1924 worldObj = this.entity.method_37908();
                if (worldObj instanceof class_3218 sw) {
                    sw.method_8501(this.doorPos, net.minecraft.class_2246.field_10124.method_9564());
                    sw.method_8501(this.doorPos.method_10084(), net.minecraft.class_2246.field_10124.method_9564());
                }
            }
            this.doorPos = null;
            this.waitTimer = 0;
        }
    }

    /**
     * For tagged bots that isStalled reports stuck while chasing a target, it picks the block one
     * step toward the target and digs it out. It then pours water above the block and sinks or
     * walks in, and removes that water afterwards. The work runs as a five-phase state machine
     * driven by timer.
     */
    static class WaterMineDescendGoal extends class_1352 {
        private final CompanionEntity entity;
        private class_2338 digCol;
        private int phase = 0;
        private int timer = 0;
        private net.minecraft.class_1799 savedToolHand = net.minecraft.class_1799.field_8037;
        private boolean horizontalMode = false;

        public WaterMineDescendGoal(CompanionEntity entity) {
            this.entity = entity;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            if (this.entity.method_5752().contains("juggernaut_bot")
                    || this.entity.method_5752().contains("weapontu_bot")) {
                class_1309 target = this.entity.method_5968();
                if (target == null || !target.method_5805()) {
                    return false;
                }
                // dy is the target's height minus this entity's. A dy of -5 selects vertical mode,
                // a dy of 1 selects horizontal mode, and a dy of 3 is rejected because only -2 <
                // dy <= 2 is horizontal.
                double dy = target.method_23318() - this.entity.method_23318();
                boolean stuck = this.entity.isStalled();

                if (stuck) {
                    this.horizontalMode = false;
                    if (dy > -2.0) {
                        if (Math.abs(dy) > 2.0) {
                            return false;
                        }
                        this.horizontalMode = true;
                    }

                    // Only runs when method_8311 is false for the entity's own position.
                    if (!this.entity.method_37908().method_8311(this.entity.method_24515())) {
                        double dx = target.method_23317() - this.entity.method_23317();
                        double dz = target.method_23321() - this.entity.method_23321();
                        // A target within 0.1 blocks horizontally gives no usable direction.
                        if (dx * dx + dz * dz < 0.01)
                            return false;

                        net.minecraft.class_243 dir = new net.minecraft.class_243(dx, 0.0, dz).method_1029();
                        // col is one block along the unit direction, at feet height plus 0.2. An
                        // entity at (10.5, 64, 10.5) with direction (1, 0, 0) gives col (11, 64,
                        // 10).
                        class_2338 col = class_2338.method_49637(this.entity.method_23317() + dir.field_1352,
                                this.entity.method_23318() + 0.2,
                                this.entity.method_23321() + dir.field_1350);

                        boolean colSolid = !this.entity.method_37908().method_8320(col)
                                .method_26220(this.entity.method_37908(), col).method_1110();
                        boolean colUpSolid = !this.entity.method_37908().method_8320(col.method_10084())
                                .method_26220(this.entity.method_37908(), col.method_10084()).method_1110();
                        boolean floorSolid = !this.entity.method_37908().method_8320(col.method_10074())
                                .method_26220(this.entity.method_37908(), col.method_10074()).method_1110();

                        // At least one of col, the block above it or the block below it must have
                        // a non-empty collision shape. Otherwise there is nothing to dig and the
                        // goal does not start.
                        if (colSolid || colUpSolid || floorSolid) {
                            net.minecraft.class_2680 floorState = this.entity.method_37908().method_8320(col.method_10074());
                            // Only the floor under col is checked here. A negative hardness, or
                            // one above 5, rejects the column; the other blocks are filtered later
                            // by breakIfSolid.
                            float hardness = floorState.method_26204().method_36555();
                            if (hardness < 0.0F || hardness > 5.0)
                                return false; // Unbreakable or too hard

                            this.digCol = col;
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean method_6266() {
            class_1309 target = this.entity.method_5968();
            if (target == null || !target.method_5805()) {
                return false;
            }
            // Horizontal mode lasts until the target is within 3 blocks (distSq 9). Vertical mode
            // lasts while the target is at least 1 block lower.
            if (this.horizontalMode) {
                return this.entity.method_5858(target) > 9.0;
            }
            return target.method_23318() - this.entity.method_23318() <= -1.0;
        }

        @Override
        public void method_6269() {
            // Clearing the stall state means the stall that triggered this run does not
            // immediately qualify again.
            this.entity.resetStall();
            this.phase = 0;
            this.timer = 0;
            this.entity.method_5942().method_6340();

            class_1309 target = this.entity.method_5968();
            // The tool is chosen for the floor block under digCol. The previous hand is saved only
            // when this swap happens, so method_6270 restores it only in that case.
            if (target != null && this.entity.method_5858(target) > 9.0) {
                this.savedToolHand = this.entity.method_6047().method_7972();
                CompanionEntity.equipMiningToolFor(this.entity, this.digCol.method_10074());
            }
        }

        @Override
        public void method_6268() {
            class_1309 target = this.entity.method_5968();
            // Once phase 4 or the lava check has cleared digCol, the tick does nothing more in
            // this run.
            if (target == null || this.digCol == null)
                return;

            this.entity.method_5988().method_6230(
                    digCol.method_10263() + 0.5, digCol.method_10264() + 0.5, digCol.method_10260() + 0.5, 30.0F,
                    30.0F);
            this.timer++;

            // Phase 0 runs 15 ticks, phase 1 runs 15, phase 2 runs one tick, phase 3 runs up to 40
            // and phase 4 runs one tick, so a column takes at most about 71 ticks.
            switch (this.phase) {
                case 0: // Dig out the column and the block above it
                    // Called every tick of the phase; once a block is gone, breakIfSolid skips it.
                    breakIfSolid(this.digCol);
                    breakIfSolid(this.digCol.method_10084());
                    if (this.timer >= 15) {
                        this.timer = 0;
                        this.phase = 1;
                    }
                    break;

                case 1: // Dig the floor one block down
                    if (this.horizontalMode) {
                        class_2338 front = this.digCol.method_10074();
                        breakIfSolid(front);
                    } else {
                        breakIfSolid(this.digCol.method_10074());
                    }
                    if (this.timer >= 15) {
                        this.timer = 0;
                        this.phase = 2;
                    }
                    break;

                case 2: // Check below column for lava. If safe, pour water!
                    // If the fluid one or two blocks below col matches class_3486.field_15518, the
                    // column is abandoned before any water is placed.
                    if (this.entity.method_37908().method_8320(this.digCol.method_10074()).method_26227()
                            .method_15767(class_3486.field_15518) ||
                            this.entity.method_37908().method_8320(this.digCol.method_10087(2)).method_26227()
                                    .method_15767(class_3486.field_15518)) {
                        this.digCol = null; // Lava below, find another column
                        this.phase = 0;
                        this.timer = 0;
                        return;
                    }

                    class_2338 pourPos = this.digCol.method_10084();
                    // Water is placed only where method_26215 holds, so a block standing above col
                    // is never overwritten.
                    if (this.entity.method_37908().method_8320(pourPos).method_26215()) {
                        this.entity.method_37908().method_8501(pourPos, net.minecraft.class_2246.field_10382.method_9564());
                        this.entity.method_23667(net.minecraft.class_1268.field_5808, true); // swing arm
                    }
                    // Both flags stay set for phase 3 only, and are cleared when it ends or when
                    // the goal stops.
                    this.entity.method_5796(true);
                    this.entity.diving = true;
                    this.phase = 3;
                    this.timer = 0;
                    break;

                case 3: // Move into the dug column
                    this.entity.method_5942().method_6340();
                    // Horizontal mode moves 0.25 per tick toward the column's centre and ends
                    // within a squared distance of 0.6 (about 0.77 blocks). Vertical mode sinks
                    // 0.2 per tick until y reaches the floor plus 0.3; with col at y 64 it stops
                    // at 63.3. Either way it gives up after 40 ticks.
                    if (this.horizontalMode) {
                        net.minecraft.class_243 fwd = new net.minecraft.class_243(
                                this.digCol.method_10263() + 0.5 - this.entity.method_23317(),
                                0.0,
                                this.digCol.method_10260() + 0.5 - this.entity.method_23321()).method_1029();
                        this.entity.method_18800(fwd.field_1352 * 0.25, 0.0, fwd.field_1350 * 0.25);
                        this.entity.field_6037 = true;

                        if (this.entity.method_5649(this.digCol.method_10263() + 0.5, this.entity.method_23318(),
                                this.digCol.method_10260() + 0.5) < 0.6 || this.timer >= 40) {
                            this.phase = 4;
                            this.timer = 0;
                            this.entity.method_5796(false);
                            this.entity.diving = false;
                        }
                    } else {
                        this.entity.method_18800(0.0, -0.2, 0.0);
                        if (this.entity.method_23318() <= this.digCol.method_10074().method_10264() + 0.3
                                || this.timer >= 40) {
                            this.phase = 4;
                            this.timer = 0;
                            this.entity.method_5796(false);
                            this.entity.diving = false;
                        }
                    }
                    break;

                case 4: // Clean up leftover water sources
                    // Any of the three positions whose fluid matches class_3486.field_15517 is set
                    // to field_10124, removing poured or leftover water.
                    class_2338[] positionsToClean = { this.digCol, this.digCol.method_10084(), this.digCol.method_10074() };
                    for (class_2338 p : positionsToClean) {
                        if (this.entity.method_37908().method_8320(p).method_26227()
                                .method_15767(class_3486.field_15517)) {
                            this.entity.method_37908().method_8501(p, net.minecraft.class_2246.field_10124.method_9564());
                        }
                    }
                    // Swing arm
                    this.entity.method_23667(net.minecraft.class_1268.field_5808, true);
                    this.digCol = null;
                    this.phase = 0;
                    this.timer = 0;
                    break;
            }
        }

        /**
         * Skips blocks where method_26215 holds, where the collision shape is empty, or where
         * hardness is negative or above 5. The same limits apply as the floor check in
         * method_6264. Breaking passes true and this entity to method_8651.
         */
        private void breakIfSolid(class_2338 pos) {
            class_2680 state = this.entity.method_37908().method_8320(pos);
            if (!state.method_26215() &&
                    !state.method_26220(this.entity.method_37908(), pos).method_1110() &&
                    state.method_26204().method_36555() >= 0.0F &&
                    state.method_26204().method_36555() <= 5.0) {
                this.entity.method_37908().method_8651(pos, true, this.entity);
            }
        }

        @Override
        public void method_6270() {
            this.digCol = null;
            this.phase = 0;
            this.timer = 0;
            this.horizontalMode = false;
            this.entity.method_5796(false);
            this.entity.diving = false;
            if (!this.savedToolHand.method_7960()) {
                this.entity.method_5673(net.minecraft.class_1304.field_6173, this.savedToolHand.method_7972());
                this.savedToolHand = net.minecraft.class_1799.field_8037;
            }
        }
    }

    /*
     * Gives companion bots four ways to get unstuck, as nested goal classes: break a block in the way,
     * flee at low health, dig up toward open sky, or dig down toward a lower target. Each goal reads
     * the owning entity's tags ("juggernaut_bot", "weapontu_bot"), its current target and its stall
     * state, and claims movement and look control while it runs. The digging and breaking goals share
     * one pattern: when they start they copy the main-hand item and equip a mining tool through
     * equipMiningToolFor. They then break blocks on a tick schedule, pass each broken position to
     * WarpickHandler, and put the copied item back when they stop. Each start check caches the
     * positions or targets that the later tick steps rely on.
     *
     * Only the nested goal classes are declared here; each one keeps a reference to the owning entity
     * and reads its tags, target and stall state.
     */

    /**
     * Breaks one breakable block between the bot and its target once the bot is stuck; the start
     * check caches the chosen position in blockPos, and it is cleared when the block breaks or the
     * goal stops.
     */
    static class BreakObstacleGoal extends class_1352 {
        private final CompanionEntity entity;

        private class_2338 blockPos;
        /**
         * Ticks spent on the current block, compared with a limit derived from hardness to decide
         * when the block breaks.
         */
        private int breakingTime;

        /**
         * Last crack stage sent to the world; -1 means none has been sent, so the first tick
         * always sends one.
         */
        private int lastBreakProgress = -1;

        /**
         * Copy of the main-hand item taken before a mining tool is equipped; empty means there is
         * nothing to restore.
         */
        private class_1799 savedToolHand = class_1799.field_8037;

        public BreakObstacleGoal(CompanionEntity entity, double speed) {
            this.entity = entity;

            // Claims the movement and look flags, so no goal that needs either control can run
            // alongside it.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            if (entity.method_5752().contains("shadow_clone_decoy")) return false;
            class_1309 target = entity.method_5968();
            if (target == null || !target.method_5805()) return false;
            // Breaking is skipped when the target is visible and within 3.5 blocks (12.25
            // squared), or within 5 blocks (25 squared) while no horizontal collision is flagged;
            // all distances here are squared.
            if (entity.method_6057(target) &&
                    (entity.method_5858(target) <= 12.25 || (!entity.field_5976 && entity.method_5858(target) <= 25.0))) {
                return false;
            }

            long now = entity.method_37908() instanceof class_3218 sw
                    ? sw.method_8503().method_3780() : entity.method_37908().method_8510();
            double distSq = entity.method_5858(target);

            // A Juggernaut whose wall-breaking weapon is ready at this distance and game time
            // leaves the obstacle to that weapon.
            if (entity.method_5752().contains("juggernaut_bot")
                    && entity.hasReadyWallBreakerWeapon(target, distSq, now)) {
                return false;
            }

            // Juggernaut Bot: also counts as stuck when the target is close but out of sight
            boolean isJugg = entity.method_5752().contains("juggernaut_bot");
            boolean stuck = entity.isStalled() || (isJugg && !entity.method_6057(target) && distSq <= 25.0);
            if (!stuck) return false;

            // Normalised in 3D, so a large height gap shrinks the x and z steps; with the target
            // straight overhead, every probe lands in the bot's own column.
            class_243 dir = target.method_19538().method_1020(entity.method_19538()).method_1029();
            double[] scanDists = stuck ? new double[]{0.8, 1.2, 1.8, 2.5, 3.0} : new double[]{0.8, 1.2, 1.8, 2.5};
            // Probes nearest first, at feet and then head height, so the closest breakable block
            // wins; 0.8 at +0.2 is tried before 0.8 at +1.2, then 1.2 at +0.2.
            for (double dist : scanDists) {
                for (double yOffset : new double[]{0.2, 1.2}) {
                    class_2338 forward = class_2338.method_49637(
                        entity.method_23317() + dir.field_1352 * dist,
                        entity.method_23318() + yOffset,
                        entity.method_23321() + dir.field_1350 * dist
                    );
                    class_2680 state = entity.method_37908().method_8320(forward);
                    if (isBreakable(state, forward)) {
                        // A low block with free space above it and above the bot can be stepped over; skip it.
                        if (yOffset <= 0.5) {
                            class_2680 up1 = entity.method_37908().method_8320(forward.method_10086(1));
                            class_2680 up2 = entity.method_37908().method_8320(forward.method_10086(2));
                            class_2680 ceiling = entity.method_37908().method_8320(class_2338.method_49637(entity.method_23317(), entity.method_23318() + 2.0, entity.method_23321()));
                            if (up1.method_26220(entity.method_37908(), forward.method_10086(1)).method_1110() &&
                                up2.method_26220(entity.method_37908(), forward.method_10086(2)).method_1110() &&
                                ceiling.method_26220(entity.method_37908(), class_2338.method_49637(entity.method_23317(), entity.method_23318() + 2.0, entity.method_23321())).method_1110()) {
                                continue;
                            }
                        }

                        // If it's Juggernaut proactively avoiding the block, skip if there's a clear path
                        if (!stuck && entity.method_5752().contains("juggernaut_bot")) {
                            if (hasAlternatePath(dir)) {
                                continue;
                            }
                        }
                        // The cached position is what the tick step mines and what the continue
                        // check keeps testing.
                        this.blockPos = forward;
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean method_6266() {
            // blockPos is already null after a successful break, so the goal ends on the next
            // check.
            if (blockPos == null || entity.method_5968() == null || !entity.method_5968().method_5805()) return false;

            // Stop once the target is close, visible and the bot is moving freely
            if (!entity.isStalled() && !entity.field_5976 && entity.method_6057(entity.method_5968()) && entity.method_5858(entity.method_5968()) <= 16.0) {
                return false;
            }

            // Ends as soon as the block no longer qualifies, for example once it has become air.
            return isBreakable(entity.method_37908().method_8320(blockPos), blockPos);
        }

        // Solid, colliding blocks of hardness 0 to 5 that are not one of the excluded block types
        private boolean isBreakable(class_2680 state, class_2338 pos) {
            // Air and blocks with an empty collision shape are rejected first, since the bot can
            // already pass through them.
            if (state.method_26215()) return false;
            if (!state.method_26220(entity.method_37908(), pos).method_1110()) return false; // must have collision
            if (state.method_45474()) return false;
            class_2248 blk = state.method_26204();

            // Excluded block types
            if (blk instanceof class_2261) return false;
            if (blk instanceof class_2356) return false;
            if (blk instanceof class_2320) return false;
            if (blk instanceof class_2523) return false;
            if (blk instanceof class_2420) return false;

            // A hardness of 5.0 passes, 5.5 fails and -1 fails.
            float hardness = blk.method_36555();
            // Negative hardness means unbreakable
            return hardness >= 0 && hardness <= 5.0f;
        }

        // Check for a sideways spot with a solid floor and free space for feet and head
        private boolean hasAlternatePath(class_243 dir) {
            // Horizontal perpendicular of dir; a dir of (1, 0, 0) gives (0, 0, 1), so the probes
            // run across the walking direction.
            class_243 perp = new class_243(-dir.field_1350, 0, dir.field_1352).method_1029();
            // Probes one and two blocks to each side at the bot's own height.
            for (double side : new double[]{-2.0, -1.0, 1.0, 2.0}) {
                class_2338 base = class_2338.method_49637(
                    entity.method_23317() + perp.field_1352 * side,
                    entity.method_23318(),
                    entity.method_23321() + perp.field_1350 * side
                );
                class_2680 floor = entity.method_37908().method_8320(base.method_10074());
                class_2680 feet = entity.method_37908().method_8320(base);
                class_2680 head = entity.method_37908().method_8320(base.method_10084());
                // The floor counts as solid when its collision shape is not empty; this does not
                // require a full block.
                boolean solidFloor = !floor.method_26220(entity.method_37908(), base.method_10074()).method_1110();
                boolean passable = feet.method_26220(entity.method_37908(), base).method_1110() &&
                                   head.method_26220(entity.method_37908(), base.method_10084()).method_1110();
                if (solidFloor && passable) return true;
            }
            return false;
        }

        @Override
        public void method_6269() {
            // Resets stall tracking and stops the current path before mining begins.
            entity.resetStall();
            breakingTime = 0;
            lastBreakProgress = -1;
            entity.method_5942().method_6340();
            // Switch to a mining tool for the block, remembering the held item
            if ((entity.method_5752().contains("juggernaut_bot") || entity.method_5752().contains("weapontu_bot")) && blockPos != null) {
                // This copy is what stop puts back, so the held item survives whatever
                // equipMiningToolFor places in the hand.
                savedToolHand = entity.method_6047().method_7972();
                equipMiningToolFor(entity, blockPos);
            }
        }

        @Override
        public void method_6268() {
            if (blockPos == null) return;
            this.breakingTime++;
            // Always look at the block while breaking it
            entity.method_5942().method_6340();
            entity.method_5988().method_6230(
                blockPos.method_10263() + 0.5, blockPos.method_10264() + 0.5, blockPos.method_10260() + 0.5, 30, 30);

            // Swings on every fourth tick: 4, 8, 12 and so on.
            if (this.breakingTime % 4 == 0) {
                entity.method_23667(class_1268.field_5808, true); // Swing hand
            }

            class_2680 state = entity.method_37908().method_8320(blockPos);
            float hardness = state.method_26204().method_36555();
            // Juggernaut bots break blocks faster than normal bots
            boolean isJugg = entity.method_5752().contains("juggernaut_bot");
            // Hardness 1.5 gives 12 ticks for a Juggernaut (max(5, 12)) and 45 for others (max(15,
            // 45)); hardness 0 falls back to the floors of 5 and 15.
            int maxTime = isJugg ? Math.max(5, (int)(hardness * 8)) : Math.max(15, (int)(hardness * 30));

            // Update the crack overlay only when the progress stage changes
            int progress = (int) ((float) this.breakingTime / maxTime * 10.0F);
            if (progress != this.lastBreakProgress) {
                entity.method_37908().method_8517(entity.method_5628(), blockPos, progress);
                this.lastBreakProgress = progress;
            }

            // Breaks the block with drops, clears the overlay with stage -1, then lets
            // WarpickHandler react; nulling blockPos ends the goal at the next continue check.
            if (this.breakingTime >= maxTime) {
                entity.method_37908().method_8651(blockPos, true, entity);
                entity.method_37908().method_8517(entity.method_5628(), blockPos, -1);
                WarpickHandler.tryTriggerMobExplosionBreak(entity, blockPos);
                blockPos = null;
            }
        }

        @Override
        public void method_6270() {
            // Restores only when a copy was taken, and resets to empty so the item is not restored
            // twice.
            if (!savedToolHand.method_7960()) {
                entity.method_5673(class_1304.field_6173, savedToolHand.method_7972());
                savedToolHand = class_1799.field_8037;
            }
            // Clears any partial crack overlay left when the goal stops early.
            if (blockPos != null) {
                entity.method_37908().method_8517(entity.method_5628(), blockPos, -1);
            }
            blockPos = null;
            breakingTime = 0;
        }
    }

    // ================================================================
    // BOT FLEE GOAL: weapontu_bot runs away from danger when HP low.
    // Juggernaut bots don't flee.
    // ================================================================
    static class BotFleeGoal extends class_1352 {
        private final CompanionEntity bot;
        /**
         * Flee destination computed once in the start check and reused by start and tick.
         */
        private double targetX, targetY, targetZ;

        public BotFleeGoal(CompanionEntity bot) {
            this.bot = bot;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Only weapontu_bot flees, and never a Juggernaut
            if (!bot.method_5752().contains("weapontu_bot")) return false;
            if (bot.method_6032() < 5.0f && bot.method_5752().contains("juggernaut_bot")) return false;
            // Health below 5 → flee
            if (bot.method_6032() >= 5.0f) return false;

            // Chooses the threat in order: last attacker, then current target, then the closest
            // entity the world returns within 16 blocks.
            class_1309 attacker = bot.method_6065();
            if (attacker == null) attacker = bot.method_5968();
            if (attacker == null || !attacker.method_5805()) {
                attacker = bot.method_37908().method_18460(bot, 16.0);
            }
            if (attacker == null || !attacker.method_5805()) return false;
            // 256 is 16 squared, so a threat farther than 16 blocks is ignored.
            if (bot.method_5858(attacker) > 256) return false;

            // Flee AWAY from the enemy
            class_243 dir = bot.method_19538().method_1020(attacker.method_19538()).method_1029().method_1021(12.0);
            class_2338 runTarget = bot.method_24515().method_10069((int)dir.field_1352, 0, (int)dir.field_1350);
            // Moves the point to the heightmap surface, so the destination Y is at ground level.
            runTarget = bot.method_37908().method_8598(class_2902.class_2903.field_13203, runTarget);
            targetX = runTarget.method_10263() + 0.5;
            targetY = runTarget.method_10264();
            targetZ = runTarget.method_10260() + 0.5;
            // Clearing the target keeps combat goals from pulling the bot back while it runs.
            bot.method_5980(null);
            return true;
        }

        @Override
        public void method_6269() {
            // Paths to the destination at speed 1.35.
            bot.method_5942().method_6337(targetX, targetY, targetZ, 1.35);
        }

        @Override
        public void method_6268() {
            // The target is cleared on every tick as well, because other code can set it again
            // mid-run.
            bot.method_5980(null);
            bot.method_5988().method_6230(targetX, targetY + 0.5, targetZ, 30, 30);
        }

        @Override
        public boolean method_6266() {
            // Stop fleeing once the path is done or health is back to 5 or more
            if (bot.method_5942().method_6357()) return false;
            if (bot.method_6032() >= 5.0f || bot.method_5752().contains("juggernaut_bot")) return false;
            return true;
        }
    }

    // ================================================================
    // DIG TO SURFACE GOAL: juggernaut & weapontu bots dig upward when long stuck
    // or when the target is far away and much higher
    // ================================================================
    static class DigToSurfaceGoal extends class_1352 {
        private final CompanionEntity entity;
        /**
         * Drives the five-tick schedule for swinging, mining and the progress check.
         */
        private int tickCounter = 0;
        private class_1799 savedToolHand = class_1799.field_8037;

        /**
         * Grows by 5 for each five-tick check in which the bot's Y did not rise.
         */
        private int noProgressTicks = 0;
        /**
         * Block Y at the previous check; the start step sets it before the first comparison.
         */
        private int lastY = Integer.MIN_VALUE;

        public DigToSurfaceGoal(CompanionEntity entity) {
            this.entity = entity;
            // Also claims the third control flag, keeping goals that need it from interfering
            // while digging.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405,
                                      class_1352.class_4134.field_18406,
                                      class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            if (!entity.method_5752().contains("juggernaut_bot")
                    && !entity.method_5752().contains("weapontu_bot")) return false;
            class_1309 target = entity.method_5968();
            if (target == null || !target.method_5805()) return false;

            // Trigger on long stalls OR a target far away and much higher
            boolean longStuck = entity.stallTicksPublic() >= 100; // ~5 seconds
            double dy = target.method_23318() - entity.method_23318();
            double dx = target.method_23317() - entity.method_23317();
            double dz = target.method_23321() - entity.method_23321();
            // dx 20 and dz 25 give 400 + 625 = 1025 > 900, and with dy 9 > 8 the goal qualifies.
            boolean farAndHigher = dy > 8 && (dx * dx + dz * dz) > 900; // >30 blocks horizontally, target much higher

            if (!longStuck && !farAndHigher) return false;

            // Only dig when the sky is not visible from here
            if (entity.method_37908().method_8311(entity.method_24515())) return false;
            return true;
        }

        @Override
        public boolean method_6266() {
            class_1309 target = entity.method_5968();
            if (target == null || !target.method_5805()) return false;
            if (entity.method_37908().method_8311(entity.method_24515())) return false; // hit sky
            // Adding 5 per check means 60 equals twelve checks in a row, about sixty ticks, with
            // no rise.
            if (noProgressTicks >= 60) return false; // sealed/impossible, give up
            // Also stops once the bot's Y reaches the world's top height value.
            return entity.method_23318() < entity.method_37908().method_31600();
        }

        @Override
        public void method_6269() {
            tickCounter = 0;
            noProgressTicks = 0;
            // Baseline block Y for the first progress comparison.
            lastY = entity.method_24515().method_10264();
            savedToolHand = entity.method_6047().method_7972();
            entity.method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            tickCounter++;
            entity.method_5942().method_6340();

            // Cancel horizontal motion so the bot digs straight up
            entity.method_18800(0.0, entity.method_18798().field_1351, 0.0);

            // The block two above the feet block, which is what the bot mines and looks at.
            class_2338 head = entity.method_24515().method_10086(2);
            entity.method_5988().method_6230(head.method_10263() + 0.5, head.method_10264() + 0.5, head.method_10260() + 0.5, 30, 30);

            if (tickCounter % 5 == 0) {
                entity.method_23667(class_1268.field_5808, true);
                // Equip correct tool for the block above
                equipMiningToolFor(entity, head);
                // Blocks are broken only when the world is a class_3218.
                if (entity.method_37908() instanceof class_3218 sw) {
                    class_2680 state = sw.method_8320(head);
                    // Any non-air block of hardness 0 to 50 is broken with drops; blocks with
                    // negative hardness are left in place.
                    if (!state.method_26215() && state.method_26204().method_36555() >= 0 && state.method_26204().method_36555() <= 50.0f) {
                        sw.method_8651(head, true, entity);
                        WarpickHandler.tryTriggerMobExplosionBreak(entity, head);
                    }
                }
                // Triggers the jump control on each round so the bot rises into the cleared space.
                entity.method_5993().method_6233();

                int curY = entity.method_24515().method_10264();
                // An equal or lower Y counts as no progress; any rise resets the counter.
                if (curY <= lastY) {
                    noProgressTicks += 5;
                } else {
                    noProgressTicks = 0;
                }
                lastY = curY;
            }
        }

        @Override
        public void method_6270() {
            if (!savedToolHand.method_7960()) {
                entity.method_5673(class_1304.field_6173, savedToolHand.method_7972());
                savedToolHand = class_1799.field_8037;
            }
            // Reset so the next run's continue check does not end at once.
            noProgressTicks = 0;
        }
    }

    // ================================================================
    // JUGGERNAUT DIG DOWN GOAL: when stalled above the target, dig down toward it
    // ================================================================
    static class JuggDigDownGoal extends class_1352 {
        private final CompanionEntity entity;
        /**
         * Captured by the start check; the tick step reads it without a null check and relies on
         * the continue check having verified it.
         */
        private class_1309 target;
        private int tickCounter = 0;
        private class_1799 savedToolHand = class_1799.field_8037;

        public JuggDigDownGoal(CompanionEntity entity) {
            this.entity = entity;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405,
                                      class_1352.class_4134.field_18406,
                                      class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            if (!entity.method_5752().contains("juggernaut_bot")
                    && !entity.method_5752().contains("weapontu_bot")) return false;
            this.target = entity.method_5968();
            if (this.target == null || !this.target.method_5805()) return false;

            // Only when the target is at least 1.2 blocks below
            double yDiff = entity.method_23318() - this.target.method_23318();
            // A bot at Y 70 with its target at 68.5 has a gap of 1.5 and qualifies; a target at 69
            // gives 1.0 and does not.
            if (yDiff < 1.2) return false;

            // Only dig when stalled, so the bot doesn't tunnel while chasing normally.
            if (!entity.isStalled()) return false;

            return true;
        }

        @Override
        public boolean method_6266() {
            if (this.target == null || !this.target.method_5805()) return false;
            double yDiff = entity.method_23318() - this.target.method_23318();
            // Keeps going down to a 1.0 gap, below the 1.2 start threshold, so the goal does not
            // flip on and off near the limit.
            return yDiff >= 1.0;
        }

        @Override
        public void method_6269() {
            this.tickCounter = 0;
            // The held item is copied here and restored by stop, whatever equipMiningToolFor
            // equips meanwhile.
            this.savedToolHand = entity.method_6047().method_7972();
            entity.resetStall(); // fresh start
        }

        @Override
        public void method_6268() {
            tickCounter++;
            entity.method_5942().method_6340(); // Stop walking completely

            double dx = this.target.method_23317() - entity.method_23317();
            double dz = this.target.method_23321() - entity.method_23321();
            double horizDist = Math.sqrt(dx * dx + dz * dz);

            // If horizontal distance > 2.0, dig a diagonal tunnel toward the target.
            // Otherwise dig straight down.
            class_2338 digPos;
            // dx 3 and dz 4 give a distance of 5, which is more than 2, so the bot digs
            // diagonally.
            if (horizDist > 2.0) {
                class_243 dir = new class_243(dx, 0, dz).method_1029();
                // Aim 0.8 blocks forward and 1.0 block below the feet.
                digPos = class_2338.method_49637(
                    entity.method_23317() + dir.field_1352 * 0.8,
                    entity.method_23318() - 1.0,
                    entity.method_23321() + dir.field_1350 * 0.8
                );
            } else {
                // The block directly under the feet.
                digPos = entity.method_24515().method_10074();
            }

            entity.method_5988().method_6230(digPos.method_10263() + 0.5, digPos.method_10264() + 0.5, digPos.method_10260() + 0.5, 30, 30);

            if (tickCounter % 5 == 0) {
                entity.method_23667(class_1268.field_5808, true);
                // Tools are swapped only while the target is more than 3 blocks away (9 squared).
                if (entity.method_5858(this.target) > 9.0) {
                    equipMiningToolFor(entity, digPos);
                }
                if (entity.method_37908() instanceof class_3218 sw) {
                    // Stop digging if we have already dropped past the player's level (dy <= 1.0)
                    if (entity.method_23318() - 1.0 <= this.target.method_23318()) return;
                    // Stop digging if we are close to the bottom of the world (within 2 blocks of MinY)
                    if (digPos.method_10264() - 2 <= sw.method_31607()) return;

                    class_2680 state = sw.method_8320(digPos);
                    // Breakable if hardness is between 0 and 50
                    if (!state.method_26215() && state.method_26204().method_36555() >= 0 && state.method_26204().method_36555() <= 50.0f) {
                        class_2338 b1 = digPos.method_10074();
                        class_2338 b2 = digPos.method_10087(2);
                        // Checks the fluid in the two blocks under the dig position for lava
                        // before opening it.
                        boolean lavaNear = sw.method_8320(b1).method_26227().method_15767(class_3486.field_15518) ||
                                           sw.method_8320(b2).method_26227().method_15767(class_3486.field_15518);
                        if (lavaNear) {
                            // Try a small sideways jump to escape
                            entity.method_5762((entity.method_59922().method_43058() * 0.5D) - 0.25D, 0.2D, (entity.method_59922().method_43058() * 0.5D) - 0.25D);
                            return;
                        }

                        sw.method_8651(digPos, true, entity);
                        WarpickHandler.tryTriggerMobExplosionBreak(entity, digPos);
                    }
                    
                    // Pull the bot toward the dug spot so it drops into the hole
                    entity.method_18800((digPos.method_10263() + 0.5 - entity.method_23317()) * 0.3, entity.method_18798().field_1351, (digPos.method_10260() + 0.5 - entity.method_23321()) * 0.3);
                    entity.field_6037 = true;
                }
            }
        }

        @Override
        public void method_6270() {
            // Puts back the item copied at start, then clears the copy so it is not restored
            // twice.
            if (!savedToolHand.method_7960()) {
                entity.method_5673(class_1304.field_6173, savedToolHand.method_7972());
                savedToolHand = class_1799.field_8037;
            }
        }
    }

    /*
     * Adds extra AI behaviour to a companion mob, switched on by tag strings read through
     * method_5752(). Juggernaut bots get an emergency meal and an idle meal, group-up,
     * last-known-position hunting and block building; decoy clones get wandering. Each goal is a
     * static inner class that holds the entity and reads or writes its public fields directly. Those
     * fields are therefore the state the goals share with each other and with the rest of the entity.
     * Each goal decides whether to run in method_6264, keeps running while method_6266 holds, acts per
     * tick in method_6268 and resets in method_6270.
     *
     * Besides the inherited behaviour, the class only declares the shared fields below; the goals
     * access them by name, so changing a field's type or meaning means checking every goal that
     * touches it.
     */

// ── Custom AI Goals ──

    static class JuggIdleEatAppleGoal extends class_1352 {
        /**
         * Out-of-combat snack for juggernaut bots. It runs when the bot is hurt, the cooldown is
         * over and no player passing the filter is within 20 blocks. The bot stops, holds a food
         * item for 32 ticks, then gains two effects and restarts the cooldown.
         */
        private final CompanionEntity bot;
        private int eatTicks = 0;
        /**
         * The main-hand item saved before eating. method_6270 puts it back and then empties this
         * field, so a second stop does not restore it twice.
         */
        private class_1799 savedHand = class_1799.field_8037;

        public JuggIdleEatAppleGoal(CompanionEntity bot) {
            this.bot = bot;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        public boolean method_6264() {
            if (!bot.method_5752().contains("juggernaut_bot")) return false;
            if (bot.method_6032() >= bot.method_6063()) return false; // chỉ idle eat khi HP chưa đầy
            // The check subtracts world times: with lastIdleEatTick at 1000, the goal stays
            // blocked until world time 1400.
            if (bot.method_37908().method_8510() - bot.lastIdleEatTick < 400) return false; // cooldown 20 giây

            // Không idle eat khi có player còn sống gần đó (trong 20 block)
            List<class_1657> players = bot.method_37908().method_8390(class_1657.class,
                    bot.method_5829().method_1014(20),
                    p -> p.method_5805() && !p.method_7325());
            // Any matching player nearby cancels the snack, so it only happens when the bot is
            // left alone.
            if (!players.isEmpty()) return false;

            return true;
        }

        public void method_6269() {
            // Navigation is stopped first so the bot stands still while it eats.
            bot.method_5942().method_6340();
            eatTicks = 0;
            // The copy must be taken before the next line overwrites the hand; without it the held
            // weapon would be lost.
            savedHand = bot.method_6047().method_7972();
            bot.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8463));
            bot.method_6019(class_1268.field_5808);
        }

        public boolean method_6266() {
            // The goal ends at 32 ticks, or earlier once health is full. When it ends early, no
            // effects are given and lastIdleEatTick keeps its old value.
            return eatTicks < 32 && bot.method_6032() < bot.method_6063();
        }

        public void method_6268() {
            eatTicks++;
            // The sound plays every fourth tick (ticks 4, 8, … 32), eight times per meal, and only
            // when the world is a class_3218.
            if (eatTicks % 4 == 0 && bot.method_37908() instanceof class_3218 sw) {
                sw.method_8396(null, bot.method_24515(), class_3417.field_20614, class_3419.field_15251, 1.0F, 1.0F);
            }
            // Tick 32 finishes the meal. method_6266 fails on the same count, so this block runs
            // once per meal.
            if (eatTicks >= 32) {
                bot.method_6021();
                if (bot.method_37908() instanceof class_3218 sw) {
                    sw.method_8396(null, bot.method_24515(), class_3417.field_19149, class_3419.field_15251, 1.0F, 1.0F);
                }
                bot.method_6092(new class_1293(class_1294.field_5924, 100, 1));
                bot.method_6092(new class_1293(class_1294.field_5898, 2400, 0));
                // The cooldown is stamped here rather than at the start, so an interrupted meal
                // does not trigger it.
                bot.lastIdleEatTick = bot.method_37908().method_8510();
            }
        }

        public void method_6270() {
            bot.method_6021();
            // An empty saved stack means there is nothing to restore; this is also the case after
            // a restore has already happened.
            if (!savedHand.method_7960()) {
                bot.method_5673(class_1304.field_6173, savedHand.method_7972());
                savedHand = class_1799.field_8037;
            }
            eatTicks = 0;
        }
    }

    /**
     * Wandering for entities tagged shadow_clone_decoy that have no living target. The entity
     * walks along shadowCloneMoveDir, jumps at walls and turns 90 degrees after being stuck. It
     * looks for a dry spot with two clear blocks, up to 8 blocks away, to path to.
     */
    static class ShadowCloneDecoyGoal extends class_1352 {
        private final CompanionEntity entity;
        /**
         * Counts down each tick. When it reaches 0, or when navigation reports method_6357, a new
         * destination is chosen.
         */
        private int repathCooldown = 0;
        /**
         * Number of consecutive ticks the entity stayed near lastCheckPos; 12 such ticks force a
         * turn.
         */
        private int stuckTicks = 0;
        private class_243 lastCheckPos = class_243.field_1353;

        public ShadowCloneDecoyGoal(CompanionEntity entity) {
            this.entity = entity;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        public boolean method_6264() {
            // The goal runs only while the target is null or dead. method_6266 repeats this check,
            // so getting a live target ends the wandering.
            return entity.method_5752().contains("shadow_clone_decoy")
                    && (entity.method_5968() == null || !entity.method_5968().method_5805());
        }

        public boolean method_6266() {
            return method_6264();
        }

        public void method_6269() {
            repathCooldown = 0; stuckTicks = 0;
            // Anchoring at the current position means the stuck counter starts from where the goal
            // began.
            lastCheckPos = entity.method_19538();
        }

        public void method_6268() {
            // SNEAKING clone không path lung tung
            if (entity.method_5715() && entity.shadowCloneMoveDir.method_1027() < 1.0E-4) return;

            // When there is no heading, a new one is built from yaw, unless the clone is busy with
            // an action.
            if (entity.shadowCloneMoveDir.method_1027() < 1.0E-4) {
                // clone đang làm action thì đừng đụng pathfinding
                if (entity.shadowCloneActionTicks > 0) return;
                // Converts degrees to radians. The vector (-sin, 0, cos) gives yaw 0 as (0,0,1)
                // and yaw 90 as (-1,0,0).
                float yawRad = entity.method_36454() * 0.017453292F;
                entity.shadowCloneMoveDir = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad)).method_1029();
                entity.shadowCloneMimicSprinting = false;
            }

            // Track vị trí để detect bị kẹt
            class_243 pos = entity.method_19538();
            // Staying under the 0.04 threshold from the anchor adds a stuck tick. Any larger move
            // resets the count and moves the anchor, so only a lasting lack of progress counts.
            if (lastCheckPos.method_1025(pos) < 0.04) stuckTicks++;
            else { stuckTicks = 0; lastCheckPos = pos; }

            // Va vào tường khi đang đứng trên đất → nhảy
            if (entity.field_5976 && entity.method_24828()) entity.method_5993().method_6233();

            // Bị kẹt quá lâu → đổi hướng
            if (stuckTicks >= 12) {
                // The counter is reset so that another turn needs 12 more stuck ticks.
                stuckTicks = 0;
                rotateMoveDir(Math.PI / 2); // xoay 90 độ
                repathCooldown = 0;         // force repath ngay
            }

            // Repath mỗi 8 ticks hoặc nếu nav bị dừng
            if (--repathCooldown <= 0 || entity.method_5942().method_6357()) {
                // Because of the pre-decrement, the counter runs 7, 6, … 0 after being set to 8,
                // so repathing happens every 8th tick.
                repathCooldown = 8;
                class_243 dest = findSafeDestination();
                if (dest != null) {
                    // Copying the sprint only changes the navigation speed factor.
                    double speed = entity.shadowCloneMimicSprinting ? 1.35 : 1.0;
                    entity.method_5942().method_6337(dest.field_1352, dest.field_1351, dest.field_1350, speed);
                    // The entity looks toward the destination's X and Z at its own eye height
                    // (method_23320), so its head stays level.
                    entity.method_5988().method_6230(dest.field_1352, entity.method_23320(), dest.field_1350, 30f, 30f);
                } else {
                    // Không tìm được dest → xoay khoảng 117 độ
                    rotateMoveDir(Math.PI * 0.65);
                }
            }
        }

        /** Xoay shadowCloneMoveDir theo góc radian cho trước. */
        private void rotateMoveDir(double radians) {
            // A zero heading cannot be rotated, so it is first rebuilt from yaw, the same way as
            // in method_6268.
            class_243 d = entity.shadowCloneMoveDir;
            if (d.method_1027() < 1.0E-4) {
                float yawRad = entity.method_36454() * 0.017453292F;
                d = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad)).method_1029();
            }
            // Rotates in the XZ plane with x' = x·cos − z·sin and z' = x·sin + z·cos. For example,
            // (1,0,0) turned by π/2 becomes (0,0,1). Y is forced to 0 and the result is
            // normalized.
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            entity.shadowCloneMoveDir = new class_243(
                    d.field_1352 * cos - d.field_1350 * sin, 0,
                    d.field_1352 * sin + d.field_1350 * cos).method_1029();
        }

        /**
         * Tries eight directions relative to the heading: straight ahead, then ±0.52, ±1.05 and
         * ±1.57 radians (about 30, 60 and 90 degrees), then straight back. For each direction it
         * tries 8 blocks before 4. The first column with a standable height wins, and the result
         * is the centre of that block. Returns null if all sixteen probes fail.
         */
        @Nullable
        private class_243 findSafeDestination() {
            class_1937 w = entity.method_37908();
            // Probe theo moveDir trước, rồi lệch dần sang hai bên
            double[] angles = {0, 0.52, -0.52, 1.05, -1.05, 1.57, -1.57, Math.PI};
            class_243 base = entity.shadowCloneMoveDir;
            for (double angle : angles) {
                double cos = Math.cos(angle), sin = Math.sin(angle);
                class_243 dir = new class_243(
                        base.field_1352 * cos - base.field_1350 * sin, 0,
                        base.field_1352 * sin + base.field_1350 * cos).method_1029();
                // Only two distances are tried, 8.0 and then 4.0; the loop ends when dist drops to
                // 0.
                for (double dist = 8.0; dist >= 4.0; dist -= 4.0) {
                    double tx = entity.method_23317() + dir.field_1352 * dist;
                    double tz = entity.method_23321() + dir.field_1350 * dist;
                    // The probe starts at the entity's own Y, and findStandableY searches from 2
                    // blocks above to 3 below it.
                    class_2338 basePos = class_2338.method_49637(tx, entity.method_23318(), tz);
                    class_2338 standPos = findStandableY(w, basePos);
                    if (standPos != null) {
                        // Taking on the successful side direction makes later probes keep going
                        // that way instead of retrying the blocked heading.
                        if (angle != 0) entity.shadowCloneMoveDir = dir; // adopt new direction
                        // Adding 0.5 centres the point on the block; Y is the bottom of the feet
                        // block.
                        return new class_243(standPos.method_10263() + 0.5, standPos.method_10264(), standPos.method_10260() + 0.5);
                    }
                }
            }
            return null;
        }

        /**
         * Scans from dy 2 down to -3 and returns the highest height that passes every check. The
         * floor block must have a non-empty shape and no fluid. The feet block and the block above
         * it must have empty shapes, and the feet block must have no fluid. Returns null when none
         * of the six heights fits.
         */
        @Nullable
        private class_2338 findStandableY(class_1937 w, class_2338 col) {
            for (int dy = 2; dy >= -3; dy--) {
                class_2338 feet = col.method_10086(dy);
                class_2338 below = feet.method_10074();
                class_2680 belowState = w.method_8320(below);
                if (belowState.method_26220(w, below).method_1110()) continue;
                if (!belowState.method_26227().method_15769()) continue;
                if (!w.method_8320(feet).method_26220(w, feet).method_1110()) continue;
                if (!w.method_8320(feet.method_10084()).method_26220(w, feet.method_10084()).method_1110()) continue;
                if (!w.method_8316(feet).method_15769()) continue;
                return feet;
            }
            return null;
        }
    }

    /**
     * One-time emergency meal for juggernaut bots that have a target and less than 30 health. The
     * bot picks a flee point away from the target and runs there holding food. After 32 ticks it
     * heals to full, gains four effects, gets its active weapon back and turns this goal off
     * through juggEatingUnlockedAt30.
     */
    static class JuggEatAppleGoal extends class_1352 {
        private final CompanionEntity bot;
        private final double speed;
        private double targetX, targetY, targetZ;
        private int eatTicks;

        public JuggEatAppleGoal(CompanionEntity bot, double speed) {
            this.bot = bot; this.speed = speed;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        public boolean method_6264() {
            if (!bot.method_5752().contains("juggernaut_bot")) return false;
            if (!bot.juggEatingUnlockedAt30) return false;

            class_1309 target = bot.method_5968();
            if (target == null) return false; // Chỉ ăn khi có mục tiêu

            // The 30.0f threshold is an absolute health value, not a fraction of max health.
            if (bot.method_6032() < 30.0f) {
                // Chạy xa chút từ mục tiêu 16 bước
                class_243 fleePos = class_5532.method_31511(bot, 16, 7, target.method_19538());
                if (fleePos == null) return false;

                // Nếu target tới gần điểm chạy trốn còn xa hơn mình -> không chạy nữa
                if (target.method_5649(fleePos.field_1352, fleePos.field_1351, fleePos.field_1350) < target.method_5858(bot)) return false;

                // These are set only here and are used by method_6269 to start the path.
                targetX = fleePos.field_1352;
                targetY = fleePos.field_1351;
                targetZ = fleePos.field_1350;
                return true;
            }
            return false;
        }

        public void method_6269() {
            bot.method_5942().method_6337(targetX, targetY, targetZ, speed);
            eatTicks = 0;
            // The hand item is replaced without being saved; the weapon comes back from
            // juggWeapons at tick 32 or when the goal stops instead.
            bot.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8367));
            bot.method_6019(class_1268.field_5808);
        }

        public boolean method_6266() {
            // If navigation finishes before tick 32, the goal ends without healing, and
            // juggEatingUnlockedAt30 stays true, so the goal can start again.
            return !bot.method_5942().method_6357() && bot.method_6032() < 30.0f;
        }

        public void method_6268() {
            eatTicks++;
            if (eatTicks % 4 == 0 && bot.method_37908() instanceof class_3218 sw)
                sw.method_8396(null, bot.method_24515(), class_3417.field_20614, class_3419.field_15251, 1.0F, 1.0F);

            if (eatTicks >= 32) {
                bot.method_6025(bot.method_6063()); // heal về full máu
                // Durations are in ticks and amplifiers count from zero, so 1 means level II and 3
                // means level IV.
                bot.method_6092(new class_1293(class_1294.field_5924, 400, 1));
                bot.method_6092(new class_1293(class_1294.field_5907, 6000, 0));
                bot.method_6092(new class_1293(class_1294.field_5918, 6000, 0));
                bot.method_6092(new class_1293(class_1294.field_5898, 2400, 3));
                if (bot.method_37908() instanceof class_3218 sw)
                    sw.method_8396(null, bot.method_24515(), class_3417.field_19149, class_3419.field_15251, 1.0F, 1.0F);
                bot.method_6021();
                // With this flag cleared, method_6264 rejects this goal from now on unless the
                // flag is set to true somewhere else.
                bot.juggEatingUnlockedAt30 = false;
                // Restore weapon
                if (bot.juggWeapons != null && bot.juggWeapons[bot.juggActiveWeaponIndex] != null)
                    bot.method_5673(class_1304.field_6173, bot.juggWeapons[bot.juggActiveWeaponIndex].method_7972());
                else
                    bot.method_5673(class_1304.field_6173, class_1799.field_8037); // không có gì thì tay không
                // Stopping navigation ends the flee run, so method_6266 sees navigation idle and
                // the goal finishes.
                bot.method_5942().method_6340();
            }
        }

        public void method_6270() {
            bot.method_6021();
            if (bot.method_6047().method_31574(class_1802.field_8367)) {
                if (bot.juggWeapons != null && bot.juggWeapons[bot.juggActiveWeaponIndex] != null)
                    bot.method_5673(class_1304.field_6173, bot.juggWeapons[bot.juggActiveWeaponIndex].method_7972());
                else
                    bot.method_5673(class_1304.field_6173, class_1799.field_8037);
            }
        }
    }

    static class JuggHuntLastKnownGoal extends class_1352 {
        private final CompanionEntity bot;
        private final double speed;
        /**
         * Starts at 0, so the pre-decrement on the first tick paths at once. method_6270 resets it
         * to 0 so the next run also paths at once.
         */
        private int repathTimer = 0;

        public JuggHuntLastKnownGoal(CompanionEntity bot, double speed) {
            this.bot = bot; this.speed = speed;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        public boolean method_6264() {
            if (!bot.method_5752().contains("juggernaut_bot")) return false;
            if (bot.method_5968() != null) return false;
            return bot.juggLastKnownPos != null; // Starts chasing
        }

        public boolean method_6266() {
            // Stop if we see target again!
            if (bot.method_5968() != null && bot.method_6057(bot.method_5968())) return false;
            class_2338 pos = bot.juggLastKnownPos;
            if (pos == null) return false;
            // Stop when close
            if (bot.method_5649(pos.method_10263()+0.5, pos.method_10264(), pos.method_10260()+0.5) < 4.0) {
                bot.juggLastKnownPos = null; // Reached spot, nothing found
                return false;
            }
            return true;
        }

        public void method_6268() {
            // Sends at most one navigation call every 20 ticks.
            if (--repathTimer > 0) return;
            repathTimer = 20;
            class_2338 pos = bot.juggLastKnownPos;
            if (pos != null) {
                bot.method_5942().method_6337(pos.method_10263()+0.5, pos.method_10264(), pos.method_10260()+0.5, speed);
            }
        }

        public void method_6270() { repathTimer = 0; }
    }

    // ── Goal: Bridge/Build up toward aggro target when stalled ──



    /**
     * Đặt block dưới chân để lên cao hoặc bắc cầu đuổi target khi bị kẹt.
     * Tower (target cao hơn ≥1.5): nhảy + đặt block dưới chân, phá block mềm cản trên đầu.
     * Bridge (target xa theo chiều ngang, dưới chân là hố): đặt block dưới chân + tiến về phía target.
     */
    static class BotPlaceBlockGoal extends class_1352 {
        /**
         * Tick counter for both modes: a placement every 4 ticks when bridging and an 8-tick
         * jump-and-place cycle when towering. It is reset on start and stop.
         */
        private final CompanionEntity bot;
        private int placeTimer = 0;
        /**
         * Decided in method_6264 and fixed for the whole run. method_6266, method_6269 and
         * method_6268 all branch on it.
         */
        private boolean bridging = false; // target ở gần ngang → bridge qua

        public BotPlaceBlockGoal(CompanionEntity bot) {
            this.bot = bot;
            this.method_6265(EnumSet.of(
                    class_1352.class_4134.field_18407,
                    class_1352.class_4134.field_18405));
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean method_6264() {
            // Applies only to entities tagged weapontu_bot or juggernaut_bot.
            if (!bot.method_5752().contains("weapontu_bot") && !bot.method_5752().contains("juggernaut_bot")) return false;
            class_1309 target = bot.method_5968();
            if (target == null || !target.method_5805()) return false;
            
            // Jugg ở máu thấp vẫn cần build để đuổi người chơi
            if (bot.method_6032() < 5.0f && !bot.method_5752().contains("juggernaut_bot")) return false;

            // 6.25 is 2.5 squared, so a target within 2.5 blocks and less than 1.5 blocks higher
            // or lower needs no building.
            double distSqr = bot.method_5858(target);
            // Mục tiêu RẤT gần → không cần bridge/build
            if (distSqr <= 6.25 && Math.abs(target.method_23318() - bot.method_23318()) < 1.5) return false;

            double dy = target.method_23318() - bot.method_23318();

            double dx = target.method_23317() - bot.method_23317();
            double dz = target.method_23321() - bot.method_23321();
            double horizontalSq = dx * dx + dz * dz;

            // Every path that returns true needs stalled, so building never starts while the bot
            // is still making progress.
            boolean stalled = bot.isStalled();

            // 1. Mục tiêu CAO hơn ≥ 1.5  → mọc tháp/lối lên, chỉ khi stalled
            // - gần theo chiều ngang (≤ 3m)
            // - hoặc cao ≥ 15, hoặc khá gần (≤ 5m)
            if (dy >= 1.5) {
                // 9.0 is 3 blocks squared. For example, a target 2 blocks up and 2 blocks away
                // (horizontalSq 4) picks tower mode.
                if (horizontalSq <= 9.0 && stalled) {
                    bridging = false; return true;
                }
                // Widens the horizontal range to 5 blocks (25.0), or allows any range when the
                // target is 15 or more blocks higher.
                if (stalled && (dy >= 15.0 || horizontalSq <= 25.0)) {
                    bridging = false; return true;
                }
            }

            // 2. Mục tiêu XA theo chiều NGANG và ở NGANG/THẤP hơn → bridge qua hố
            if (horizontalSq > 9.0 && bot.method_24828() && dy >= -1.0 && stalled) {
                // Counts consecutive air or replaceable blocks under the feet, up to 4, and stops
                // at the first other block. Three or more allow bridge mode.
                int airBelow = 0;
                for (int i = 1; i <= 4; i++) {
                    class_2338 checkBelow = bot.method_24515().method_10087(i);
                    class_2680 stateBelow = bot.method_37908().method_8320(checkBelow);
                    if (stateBelow.method_26215() || stateBelow.method_45474()) airBelow++;
                    else break;
                }
                if (airBelow >= 3) {
                    // Checks the block one below foot level, 1.2 blocks toward the target; only an
                    // open block there confirms bridge mode.
                    class_243 dir2d = new class_243(dx, 0, dz).method_1029();
                    class_2338 ahead = class_2338.method_49637(
                            bot.method_23317() + dir2d.field_1352 * 1.2,
                            bot.method_23318() - 1.0,
                            bot.method_23321() + dir2d.field_1350 * 1.2);
                    class_2680 below = bot.method_37908().method_8320(ahead);
                    if (below.method_26215() || below.method_45474()) {
                        bridging = true; return true;
                    }
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean method_6266() {
            class_1309 target = bot.method_5968();
            if (target == null || !target.method_5805()) return false;
            if (bot.method_6032() < 5.0f && !bot.method_5752().contains("juggernaut_bot")) return false;
            if (bridging) {
                // Bridging stops once the bot is within 2.5 blocks at a similar height, or when
                // the horizontal distance falls to 2 blocks (4.0 squared).
                if (bot.method_5858(target) <= 6.25
                        && Math.abs(target.method_23318() - bot.method_23318()) < 1.5) return false;
                double dx = target.method_23317() - bot.method_23317();
                double dz = target.method_23321() - bot.method_23321();
                return dx * dx + dz * dz > 4.0;
            }
            // Towering goes on until the bot is less than 1.5 blocks below the target.
            return target.method_23318() - bot.method_23318() >= 1.5;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void method_6269() {
            // Bridge mode leaves navigation running, while tower mode stops it here and again on
            // every tick.
            placeTimer = 0;
            // Bridge phải giữ Navigator sống để không mất đường khi đặt block → không stop nav
            if (!bridging) bot.method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            placeTimer++;
            class_1309 target = bot.method_5968();
            if (target == null) return;

            if (bridging) {
                // Bridge ngang: mỗi 4 tick đặt block dưới chân + tiến về phía target
                double dx = target.method_23317() - bot.method_23317();
                double dz = target.method_23321() - bot.method_23321();
                class_243 dir = new class_243(dx, 0, dz).method_1029();

                // Nhìn về target
                bot.method_5988().method_6226(target, 30f, 30f);

                // Đặt block mỗi 4 tick
                if (placeTimer % 4 == 0) {
                    // A block is placed only when the one under the feet is air or replaceable, so
                    // an existing floor is never overwritten.
                    class_2338 under = bot.method_24515().method_10074();
                    class_2680 current = bot.method_37908().method_8320(under);
                    if (current.method_26215() || current.method_45474()) {
                        bot.method_37908().method_8501(under, class_2246.field_10161.method_9564());
                        bot.method_23667(class_1268.field_5808, true);
                        if (bot.method_37908() instanceof class_3218 sw)
                            sw.method_8396(null, under, class_3417.field_14718, class_3419.field_15245, 1.0f, 1.0f);
                    }
                    // Tự đẩy về phía target (không cần nav)
                    bot.method_18800(dir.field_1352 * 0.18, bot.method_18798().field_1351, dir.field_1350 * 0.18);
                    bot.field_6037 = true;
                }
                return;
            }

            // Tower: dừng nav, giữ Y, xoá vận tốc XZ
            bot.method_5942().method_6340();
            bot.method_18800(0, bot.method_18798().field_1351, 0); // giữ Y, xoá XZ

            // Trên đầu trống → nhảy rồi đặt block dưới chân
            class_2338 overhead = bot.method_24515().method_10086(2);
            // Jumping and placing happen only while the space two blocks above the feet passes the
            // open check; otherwise the else branch tries to clear it.
            class_2680 overheadState = bot.method_37908().method_8320(overhead);
            if (overheadState.method_26215() || overheadState.method_26220(bot.method_37908(), overhead).method_1110()) {
                // 8-tick cycle: jump at phase 2 and place at phase 5, while the bot is in the air.
                // For example, placeTimer 10 jumps and 13 places.
                int phase = placeTimer % 8;
                if (phase == 2) bot.method_5993().method_6233();
                else if (phase == 5) {
                    class_2338 under = bot.method_24515().method_10074();
                    class_2680 current = bot.method_37908().method_8320(under);
                    if (current.method_26215() || current.method_45474()) {
                        bot.method_37908().method_8501(under, class_2246.field_10161.method_9564());
                        bot.method_23667(class_1268.field_5808, true);
                        if (bot.method_37908() instanceof class_3218 sw)
                            sw.method_8396(null, under, class_3417.field_14718, class_3419.field_15245, 1.0f, 1.0f);
                    }
                }
            } else {
                // Có block cản trên đầu → chỉ phá nếu đủ mềm (hardness ≤ 5)
                float hardness = overheadState.method_26204().method_36555();
                // The lower bound excludes negative hardness, and only blocks up to 5.0 are
                // broken. A harder block leaves the bot standing in place until the goal ends.
                if (hardness >= 0.0f && hardness <= 5.0f) {
                    bot.method_37908().method_8651(overhead, true, bot);
                    bot.method_23667(class_1268.field_5808, true);
                }
            }
        }

        @Override
        public void method_6270() { 
            // Clearing bridging lets the next method_6264 choose the mode afresh.
            placeTimer = 0; 
            bridging = false; 
        }
    }
}

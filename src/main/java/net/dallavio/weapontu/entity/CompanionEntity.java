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
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.handler.RibbitReelHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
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
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3414;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7;

import org.jetbrains.annotations.Nullable;

/**
 * Apart from the two tracked keys, all per-entity state below is ordinary instance fields, so it
 * lives only on whichever side the object runs on.
 */
public class CompanionEntity extends class_1321 {

    // Juggernaut bots drop their current target while grouped up.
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
    /**
     * Static, so one map is shared by every instance and keyed by UUID. ConcurrentHashMap allows
     * access from more than one thread without external locking.
     */
    private static final Map<UUID, Long> LAST_TP_ATTEMPT = new ConcurrentHashMap<>();
    /**
     * Holds -1 until setTicksUntilDespawn is called. The getter returns whatever value was last
     * stored, without counting down.
     */
    private int ticksUntilDespawn = -1;
    /**
     * Starts at 3 for each new entity.
     */
    private int excaliburBlocksLeft = 3;
    public int guardianLaserTicks = 0;
    public int bowChargeTicks = 0;
    private long lastCrystalSummonTick = 0L;
    public int juggPhase = 1;
    public boolean juggPhase2Announced = false;
    public Set<Integer> juggUsedHpMilestones = new HashSet<>();
    public boolean juggEatingUnlockedAt30 = true;
    public int juggAngryHitCount = 0;
    public boolean juggGroupedUp = false;
    /**
     * Java fills the six slots with null, not with any item-stack constant, so readers must
     * null-check a slot before use.
     */
    public class_1799[] juggWeapons = new class_1799[6];
    public int juggActiveWeaponIndex = 0;
    public boolean juggArcherMeleeMode = false;
    /**
     * Starts at 400, while juggComboReady starts false.
     */
    public int juggComboTimer = 400;
    public boolean juggComboReady = false;
    public long lastIdleEatTick = 0L;
    /**
     * class_243.field_1353 is the starting direction, and both fields after it start off or at
     * zero.
     */
    private class_243 shadowCloneMoveDir = class_243.field_1353;
    private boolean shadowCloneMimicSprinting = false;
    private int shadowCloneActionTicks = 0;
    private boolean hasUsedAbility = false;
    private int abilityCooldown = 0;
    private int customAttackTicks = 0;
    public boolean juggPhase2 = false;
    public int juggAngryHits = 0;
    public class_2338 juggLastKnownPos = null;
    public UUID juggLastKnownUuid = null;
    private boolean hasUsedFirstHitSkill = false;
    private int sakuraHitCount = 0;
    private long lastBotAttackTick = 0L;
    private int attackDelayCounter = 10;
    public int supportChargeTicks = 0;
    private boolean lastCanSeeTarget = false;
    private int canSeeTickCounter = 0;
    private int waterBucketCooldown = 0;
    /**
     * Saved-hand fields start as the class_1799.field_8037 constant rather than null, while the
     * saved positions start as null.
     */
    private class_1799 savedMainHand = class_1799.field_8037;
    private class_2338 waterPlacedPos = null;
    private double lastStallX;
    private double lastStallY;
    private double lastStallZ;
    private int stallTicks = 0;
    public boolean diving = false;
    private int harpoonHandCooldown = 0;
    private int mlgWaterCooldown = 0;
    private class_2338 mlgWaterPos = null;
    private class_1799 mlgSavedHand = class_1799.field_8037;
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

}

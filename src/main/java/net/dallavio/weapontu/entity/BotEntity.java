/*
 * Runs a combat mob whose behaviour is picked by string labels in its method_5752 set. The main
 * labels are "weapontu_bot" and "juggernaut_bot", while "soul_minion", "necro_minion",
 * "shadow_clone_decoy", "jugg_role_archer", "bot_admin" and "bot_ally" switch smaller parts.
 * method_5959 registers the movement goals, including the nested goal classes below, and the
 * targeting goals; method_5773 and method_5958 run the per-call work: item swaps, water placement,
 * hotbar weapon choice and the held-weapon ability dispatch. method_6121 applies on-hit weapon
 * effects, and method_5643 and method_6078 handle incoming damage and death. Ability cooldowns sit
 * in WeaponTuState keyed by this entity's method_5667 UUID, and the goals share state with the
 * entity through its public fields and the stillTicks charge read by isCharged.
 */
package net.dallavio.weapontu.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1386;
import net.minecraft.class_1394;
import net.minecraft.class_1400;
import net.minecraft.class_1403;
import net.minecraft.class_1406;
import net.minecraft.class_1408;
import net.minecraft.class_1409;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7;
import net.minecraft.class_7924;
import net.minecraft.class_8103;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Extends class_1321. The two class_2940 keys below are registered against this class and get
 * their defaults in method_5693, and createAttributes supplies the attribute values for the entity
 * type.
 */
public class BotEntity extends class_1321 {

	private static final class_2940<String> botTag =
			class_2945.method_12791(BotEntity.class, class_2943.field_13326);
	/**
	 * Holds an Optional so that a null owner is stored as Optional.empty(), which is also the
	 * default set in method_5693. The ally and friendship checks in this class read method_6139
	 * instead, so this key is kept apart from them.
	 */
	private static final class_2940<Optional<UUID>> ownerUuid =
			class_2945.method_12791(BotEntity.class, class_2943.field_13313);

	// Time of the last failed teleport toward the owner, per bot
	private static final Map<UUID, Long> decoyCooldowns = new ConcurrentHashMap<>();

	/**
	 * Only a positive value starts the countdown in method_5958; the default -1, or 0, means the
	 * entity is never removed by that path.
	 */
	public void setTicksUntilDespawn(int t) { this.ticksUntilDespawn = t; }
	public int getTicksUntilDespawn() { return ticksUntilDespawn; }
	/**
	 * Optional.ofNullable turns a null argument into an empty Optional, so clearing the owner
	 * needs no separate method.
	 */
	public void setOwnerUuid(@Nullable UUID uuid) { this.field_6011.method_12778(ownerUuid, Optional.ofNullable(uuid)); }
	public Optional<UUID> getOwnerUuid() { return this.field_6011.method_12789(ownerUuid); }

	/**
	 * Decremented once per method_5958 call on a class_3218 world while above zero; on reaching 0
	 * the entity is removed through method_31472 and its combat-tag entries are dropped. The value
	 * is saved and loaded under "TicksUntilDespawn".
	 */
	private int ticksUntilDespawn = -1;
	/**
	 * Each non-field_42242 hit taken while holding EXCALIBUR uses one charge and cancels that
	 * damage in method_5643. Nothing in this class adds charges back, so at most three hits are
	 * absorbed per instance.
	 */
	private int excaliburCharges = 3;
	/**
	 * Used as a small state machine by the GUARDIAN_CANNON branch of method_5958. Positive values
	 * count charge calls and fire from 40 to 140; any value above 140, or leaving range while
	 * positive, sets it to -600, which then climbs back to 0 by one per call. While positive, the
	 * hotbar choice in method_5773 keeps the current slot.
	 */
	public int guardianCannonTicks = 0;
	/**
	 * Shared by two timers. The SONIC_CROSSBOW branch counts it from 0 to 40 before firing and
	 * parks decoys at -1; the plain bow branches count it to 20 per arrow. Values from 1 to 39
	 * also lock the hotbar slot in method_5773.
	 */
	public int sonicTicks = 0;
	/**
	 * Server time of the last DRAGONFLAME_CATALYST burst; a new burst needs more than 60 since
	 * then, whatever WeaponTuState holds.
	 */
	private long lastDragonBreathTick = 0;

	public int attackMode = 1;

	/**
	 * Set once, the first time a juggernaut's health falls below 1% of method_6063. It then stays
	 * true, so the full heal and the broadcast happen at most once per instance.
	 */
	public boolean phaseTwoStarted = false;

	public java.util.Set<Integer> ignoredSlots = new java.util.HashSet<>();

    /**
     * Gates BerserkRageGoal. The goal clears it when its 32-call channel completes, so the rage
     * runs to completion at most once per instance.
     */
    public boolean canChase = true;


	public int hammerTicks = 0;
	/**
	 * Read only by ClearTargetGoal. While true, a juggernaut drops its target through
	 * method_5980(null) on every call of that goal.
	 */
	public boolean forceMelee = false;


	/**
	 * Four weapon stacks the juggernaut hotbar choice in method_5773 picks from; the chosen entry
	 * is copied into field_6173, so the array keeps its own stacks. Entries may be null, and every
	 * reader shown checks for that before use.
	 */
	public net.minecraft.class_1799[] hotbarItems = new net.minecraft.class_1799[4];
	/**
	 * Index into hotbarItems, so it must stay in 0..3. It changes only when the hotbar choice
	 * picks a different slot, and BerserkRageGoal and the archer exit use it to restore that
	 * slot's stack.
	 */
	public int selectedSlot = 0;

	/**
	 * True while a "jugg_role_archer" bot holds the generated bow. It also turns off the
	 * juggernaut melee hotbar choice, so the bow is not swapped out by that pass.
	 */
	public boolean archerMode = false;


	/**
	 * Counts down by one per method_5773 call for juggernauts, from 400; at 0 it sets enraged and
	 * stays there.
	 */
	public int enrageTimer = 400;
	public boolean enraged = false;


	/**
	 * World time from method_8510 when ChannelGoal last completed. That goal will not start again
	 * until 400 has passed.
	 */
	public long lastMinionSpawn = 0;


	private boolean shieldActive = false;


	private int hitCounter = 0;


	private int abilityCounter = 0;


	public boolean phaseTwoFlag = false;


	public int chargeTicks = 0;


	/**
	 * Set to the block position of the nearest tracked player within 20 blocks on calls where
	 * field_6012 is a multiple of 10. ReturnHomeGoal walks here when there is no target and sets
	 * it back to null within 2 blocks.
	 */
	public net.minecraft.class_2338 homePos = null;


	public java.util.UUID targetUuid = null;


	/**
	 * Once true, bots without the "weapontu_bot" or "juggernaut_bot" label skip the on-hit ability
	 * block in method_6121, so for them the CRIMSON_CHAINSWORD or GOLEM_HAMMER effect fires only
	 * on their first qualifying hit. Labeled bots re-enter the block on every hit and are limited
	 * by WeaponTuState cooldowns instead.
	 */
	private boolean abilityReady = false;


	/**
	 * Counts SAKURA_TESSEN hits; the third resets it to 0 and casts, so casts land on hits 3, 6, 9
	 * and so on.
	 */
	private int sakuraHits = 0;


	/**
	 * Time of the last allowed attack for labeled bots. method_6121 refuses attacks within 13 of
	 * it, and the item-restore steps in method_5773 stamp it too, so a bot cannot strike on the
	 * same call it gets its weapon back.
	 */
	private long lastAbilityTick = 0;


	/**
	 * Countdown for the close-range attack loop at the end of method_5773. It is reset to 10 only
	 * after a successful attack or when the target leaves range, so a refused attack is tried
	 * again on the next call.
	 */
	private int shotCooldown = 10;


	/**
	 * Shared charge counter for the PUFFERFISH_CANNON, HARPOON_LAUNCHER, SHRINK_RAY,
	 * BEEHIVE_BLASTER and RIBBIT_REEL branches. It is set to 40, counts down once per eligible
	 * call and fires at 0. While above 0 it also locks the hotbar slot, so a charge is not lost to
	 * a weapon swap.
	 */
	public int chargeCounter = 0;


	/**
	 * Caches method_6057 for the current target. It is refreshed on one call in ten while the
	 * target is within the 6.25 threshold and cleared once the target moves farther away.
	 */
	private boolean harpoonFlag = false;


	private int pathTicks = 0;


	/**
	 * Countdown for the water-escape swap: 27 when it starts, the placed field_10382 is cleared at
	 * 15, and swapStack is put back at 0. Later swaps and the archer and hotbar logic wait while
	 * it is above 0.
	 */
	private int swapTicks = 0;
	private net.minecraft.class_1799 swapStack = net.minecraft.class_1799.field_8037;
	private net.minecraft.class_2338 trapPos = null;


	/**
	 * Position from the previous method_5773 call. stillTicks grows while the distance moved per
	 * call stays under 0.05 blocks (0.0025 squared) and resets otherwise; isCharged needs 30 such
	 * calls.
	 */
	private double lastX, lastY, lastZ;
	private int stillTicks = 0;
	/**
	 * Set by the TowerBuildGoal movement phase; the wrapped class_1347 goal registered first in
	 * method_5959 will neither start nor continue while it is true.
	 */
	public boolean blockingTarget = false;


	/**
	 * Countdown for the harpoon quick swap: set to 15 after the launch, and offStack goes back
	 * into field_6173 when it reaches 0.
	 */
	private int offhandTicks = 0;
	/**
	 * Countdown for the fall-water swap: set to 20 after placing water below a falling bot. At 0
	 * it clears water around trapPos2 and restores mainStack.
	 */
	private int trapTicks = 0;
	private net.minecraft.class_2338 trapPos2 = null;
	private net.minecraft.class_1799 mainStack = net.minecraft.class_1799.field_8037;
	private net.minecraft.class_1799 offStack = net.minecraft.class_1799.field_8037;

	public BotEntity(class_1299<? extends class_1321> type, class_1937 world) {
		super(type, world);
		this.method_5941(class_7.field_18, 0.0f);
		this.method_5941(class_7.field_4, 0.0f);
		this.method_5952(true);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(botTag, "");
		builder.method_56912(ownerUuid, Optional.empty());
	}

	@Nullable
	@Override
	protected class_3414 method_5994() { return null; }

	@Nullable
	@Override
	protected class_3414 method_6011(class_1282 source) { return null; }

	@Nullable
	@Override
	protected class_3414 method_6002() { return null; }

	/**
	 * Returns 256 for labeled bots instead of the parent value.
	 */
	@Override
	public int method_5850() {
		if (this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot")) {
			return 256;
		}
		return super.method_5850();
	}

	/**
	 * Attribute defaults for this type. The speed value is the double form of the float 0.3f, and
	 * field_23721 is 1.0, which sets the VAMPIRE_SABRE heal in method_6121 to 0.12.
	 */
	public static class_5132.class_5133 createAttributes() {
		return class_1321.method_26828()
				.method_26868(class_5134.field_23716, 100.0)
				.method_26868(class_5134.field_23719, 0.30000001192092896)
				.method_26868(class_5134.field_23721, 1.0)
				.method_26868(class_5134.field_23724, 0.0)
				.method_26868(class_5134.field_23725, 0.0)
				.method_26868(class_5134.field_23717, 30.0);
	}

	@Override
	protected class_1408 method_5965(class_1937 world) {
		class_1409 nav = new class_1409(this, world);
		nav.method_6354(true);
		return nav;
	}

	@Override
	public boolean method_5675() {
		return false;
	}

	/**
	 * Registers movement goals in field_6201 and targeting goals in field_6185. Several custom
	 * goals share priorities 1 and 2; most of them check the "weapontu_bot" or "juggernaut_bot"
	 * labels in their own start test, so each bot only sees the goals for its label.
	 */
	@Override
	protected void method_5959() {
        // Wraps class_1347 so it does not start or keep running while blockingTarget is set; this
        // keeps it from overriding the movement that TowerBuildGoal drives directly.
        this.field_6201.method_6277(1, new net.minecraft.class_1347(this) {
            @Override 
            public boolean method_6264() { 
                if (BotEntity.this.blockingTarget) return false;
                return super.method_6264(); 
            }

            @Override
            public boolean method_6266() { 
                if (BotEntity.this.blockingTarget) return false;
                return super.method_6266(); 
            }
        });
        // FluidEscapeGoal shares priority 1 and starts only when method_5669 is 60 or less with
        // field_15517 fluid at the feet.
        this.field_6201.method_6277(1, new FluidEscapeGoal(this));

        this.field_6201.method_6277(2, new FleeLowHealthGoal(this));
        this.field_6201.method_6277(2, new BerserkRageGoal(this, 1.2));

        this.field_6201.method_6277(8, new ChannelGoal(this));

        this.field_6201.method_6277(2, new ClearTargetGoal(this, 1.2));

        this.field_6201.method_6277(5, new ReturnHomeGoal(this, 1.15));

        this.field_6201.method_6277(2, new SlamGoal(this));

        this.field_6201.method_6277(3, new BlockBreakGoal(this, 1.0));

        this.field_6201.method_6277(3, new ChargeGoal(this));

        this.field_6201.method_6277(4, new PounceGoal(this));

        this.field_6201.method_6277(5, new class_1386(this));
        // Below 5.0 health, a "weapontu_bot" without the juggernaut label will not start or
        // continue this goal. That is the same threshold at which FleeLowHealthGoal takes over, so
        // the fleeing bot is not pulled back into melee.
        this.field_6201.method_6277(6, new net.minecraft.class_1366(this, 1.2, false) {
            @Override
            public boolean method_6264() {
                if (BotEntity.this.method_5752().contains("weapontu_bot") && !BotEntity.this.method_5752().contains("juggernaut_bot") && BotEntity.this.method_6032() < 5.0f) {
                    return false;
                }
                return super.method_6264();
            }

            @Override
            public boolean method_6266() {
                if (BotEntity.this.method_5752().contains("weapontu_bot") && !BotEntity.this.method_5752().contains("juggernaut_bot") && BotEntity.this.method_6032() < 5.0f) {
                    return false;
                }
                return super.method_6266();
            }

            @Override
            protected void method_6288(class_1309 target) {
                // The parent attack step runs only when method_6057 passes for the target.
                if (!BotEntity.this.method_6057(target)) return;
                super.method_6288(target);
            }
        });
        // Chase goal for unlabeled bots only. It starts when the method_35057 entity is at least
        // 100 away (10 squared) and stops once that value is 4 or less, the target is null or
        // method_7325, or method_6357 reports the path finished.
        this.field_6201.method_6277(7, new net.minecraft.class_1352() {
            private int ticks = 0;

            @Override
            public boolean method_6264() {
                if (BotEntity.this.method_5752().contains("shadow_clone_decoy") || BotEntity.this.method_5752().contains("weapontu_bot") || BotEntity.this.method_5752().contains("juggernaut_bot")) return false;
                class_1309 target = BotEntity.this.method_35057();
                if (target == null || target.method_7325()) return false;
                if (BotEntity.this.method_5858(target) < 100.0) return false;
                return true;
            }

            @Override
            public boolean method_6266() {
                class_1309 target = BotEntity.this.method_35057();
                if (target == null || target.method_7325()) return false;
                if (BotEntity.this.method_5942().method_6357()) return false;
                if (BotEntity.this.method_5858(target) <= 4.0) return false;

                return true;
            }

            @Override
            public void method_6269() {
                this.ticks = 0;
            }

            @Override
            public void method_6270() {
                BotEntity.this.method_5942().method_6340();
            }

            @Override
            public void method_6268() {
                class_1309 target = BotEntity.this.method_35057();
                if (target != null) {
                    BotEntity.this.method_5988().method_6226(target, 10.0F, BotEntity.this.method_5978());
                    // ticks is set to 0 in method_6269, so the first decrement gives -1 and a path
                    // is requested at once; after that the 10 reload spaces requests ten calls
                    // apart, while facing updates on every call.
                    if (--this.ticks <= 0) {
                        this.ticks = 10;
                        if (!BotEntity.this.method_60953() && !BotEntity.this.method_5765()) {
                            BotEntity.this.method_5942().method_6335(target, 1.0);
                        }
                    }
                }
            }
        });
		this.field_6201.method_6277(6, new class_1394(this, 1.0));
		this.field_6201.method_6277(7, new class_1361(this, class_1657.class, 8.0f));
		this.field_6201.method_6277(8, new class_1376(this));

		this.field_6185.method_6277(1, new class_1403(this));
		this.field_6185.method_6277(2, new class_1406(this));
		// Hostile class_1588 targets are taken only when not friendly and only for bots without
		// the juggernaut label.
		this.field_6185.method_6277(3, new class_1400<class_1588>(this, class_1588.class, 10, false, false, e -> !this.isFriendly(e) && !this.method_5752().contains("juggernaut_bot")));

		// Players and other bots are filtered by isValidPlayerTarget and isValidBotTarget, which
		// hold the label, ally and team rules.
		this.field_6185.method_6277(4, new class_1400<class_1657>(this, class_1657.class, 10, false, false, this::isValidPlayerTarget));
		this.field_6185.method_6277(5, new class_1400<BotEntity>(this, BotEntity.class, 10, false, false, this::isValidBotTarget));
	}

	/**
	 * Attack entry point, also called from method_5773 for the WITHER_SICKLES and close-range
	 * loops. A chain of early refusals runs before the parent attack: line of sight, blocks at the
	 * feet or head, facing, low health and the 13-unit gate. After a successful hit it applies the
	 * held weapon's on-hit effects; the boolean from the parent attack is what every path returns.
	 */
	@Override
	public boolean method_6121(class_1297 target) {
		if (target != null) {
			if (!this.method_6057(target)) {
				return false;
			}


			// A field_10343 block at the feet or one above blocks every attack, so a bot in that
			// state gets no hits in.
			class_2680 feet = this.method_37908().method_8320(this.method_24515());
			class_2680 head = this.method_37908().method_8320(this.method_24515().method_10084());
			if (feet.method_27852(class_2246.field_10343) || head.method_27852(class_2246.field_10343)) {
				return false;
			}
		}

		if (target != null) {
			// Past 2.25 (1.5 squared) the target must be roughly ahead. The check uses only the x
			// and z parts of the two 3D unit vectors. Example: look (1,0,0) and target direction
			// (0.6,0.8,0) give 0.6, so the attack goes ahead; a target straight to the side gives
			// 0, so the bot turns toward it through method_6226 and the attack is refused.
			if (this.method_5858(target) > 2.25) {
				class_243 look = this.method_5828(1.0f).method_1029();
				class_243 toTarget = target.method_19538().method_1020(this.method_19538()).method_1029();

				if (look.field_1352 * toTarget.field_1352 + look.field_1350 * toTarget.field_1350 < 0.25) {
					if (target instanceof class_1309) {
						this.method_5988().method_6226((class_1309)target, 45f, 45f);
					}
					return false;
				}
			}
		}


		if (this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot")) {

			// Matches the low-health flee threshold, so a fleeing "weapontu_bot" cannot also
			// swing.
			if (this.method_5752().contains("weapontu_bot") && !this.method_5752().contains("juggernaut_bot") && this.method_6032() < 5.0f) {
				return false;
			}

			// Prefers the server value from method_3780 and falls back to the world's method_8510
			// off a class_3218.
			long t = this.method_37908() instanceof class_3218 wt ? wt.method_8503().method_3780() : this.method_37908().method_8510();
			// lastAbilityTick of 0 means no earlier attack, so the first is always allowed.
			// Example: an attack at 100 blocks every attempt until 113. The stamp is written only
			// when the attack goes ahead, so refused attempts do not push the window back.
			if (this.lastAbilityTick != 0 && t - this.lastAbilityTick < 13) {
				return false;
			}
			this.lastAbilityTick = t;
		}


		// The swing is started before the parent attack so it shows even when the hit fails.
		this.method_23667(class_1268.field_5808, true);

		boolean hit = super.method_6121(target);

		if (hit && target instanceof class_1309) {

			class_1309 hitTarget = (class_1309) target;

			// For class_1829 items, the particle sits one block out along the yaw: the angle in
			// degrees times 0.017453292 (pi/180) is turned into -sin and cos. Example: yaw 0 gives
			// an offset of (0, 1) in x and z.
			if (this.method_6047().method_7909() instanceof class_1829 && this.method_37908() instanceof class_3218) {
				class_3218 sw = (class_3218) this.method_37908();
				double lX = -class_3532.method_15374(this.method_36454() * 0.017453292F);
				double lZ = class_3532.method_15362(this.method_36454() * 0.017453292F);
				sw.method_14199(class_2398.field_11227, this.method_23317() + lX, this.method_23323(0.5D), this.method_23321() + lZ, 0, lX, 0.0, lZ, 0.0);
				sw.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_14706, this.method_5634(), 1.0F, 1.0F);
			}

			// When method_6139 gives a UUID of an online class_3222, EnderBowHelper.tether links
			// that player to the entity just hit.
			UUID lucidOwner = this.method_6139();
			if (lucidOwner != null && this.method_37908() instanceof class_3218) {
				class_3222 op = ((class_3218) this.method_37908()).method_8503().method_3760().method_14602(lucidOwner);
				if (op != null) {
					net.dallavio.weapontu.ability.EnderBowHelper.tether(op, hitTarget);
				}
			}

			// Minions with this label stop after the tether step, so none of the weapon effects
			// below, including the juggernaut WARPICK block, run for them.
			if (this.method_5752().contains("soul_minion")) {

				return hit;
			}

			boolean isEntity = this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot");
			long now = this.method_5682().method_3780();
			class_1799 heldItem = this.method_6047();


			// For labeled bots, cooldowns are checked here only for SHRINK_RAY, CRIMSON_CHAINSWORD
			// and GOLEM_HAMMER. A SHRINK_RAY on cooldown therefore only stops the next two
			// effects, and it has no effect of its own in this block.
			if (!this.abilityReady || isEntity) {
				boolean cd = false;
				if (isEntity) {
					if (heldItem.method_31574(net.dallavio.weapontu.ModItems.SHRINK_RAY)) cd = net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHRINK_RAY, now);
					else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) cd = net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now);
					else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.GOLEM_HAMMER)) cd = net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.GOLEM_HAMMER, now);
				}

				if (!cd) {
					this.abilityReady = true;

					if (heldItem.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {

						// Extra damage is 20% of the target's method_6063. Example: 20 gives 4. A
						// CRIMSON_CHAINSWORD hit also reaches CrimsonAction.cast further down, so
						// one swing can run both effects.
						float dmg = hitTarget.method_6063() * 0.20f;
						hitTarget.method_5643(this.method_48923().method_48812(this), dmg);

						if (this.method_37908() instanceof class_3218) {
							class_3218 sw = (class_3218) this.method_37908();
							sw.method_14199(class_2398.field_11227, hitTarget.method_23317(), hitTarget.method_23323(0.5D), hitTarget.method_23321(), 1, 0, 0, 0, 0);
							sw.method_8396(null, hitTarget.method_24515(), class_3417.field_14706, class_3419.field_15248, 1.0F, 1.0F);
						}
						if (isEntity) {
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now);
						}
					} else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.GOLEM_HAMMER)) {

						// Smashes, lifts the bot by 0.7 on y through method_5762 and sets
						// field_6037 after the motion change. The cooldown is written only for
						// labeled bots; others are limited by abilityReady.
						net.dallavio.weapontu.ability.GolemHammerAction.smash(this, now);
						this.method_5762(0.0, 0.7, 0.0);
						this.field_6037 = true;
						if (isEntity) net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.GOLEM_HAMMER, now);
					}
				}
			}

			// Heals by 12% of the field_23721 attribute value. With the 1.0 from createAttributes
			// that is 0.12 per hit, once per VAMPIRE_EMPOWER cooldown.
			if (heldItem.method_31574(net.dallavio.weapontu.ModItems.VAMPIRE_SABRE) && !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VAMPIRE_EMPOWER, now)) {

				this.method_6025((float)(this.method_45325(class_5134.field_23721) * 0.12));
				if (this.method_37908() instanceof class_3218) {
					class_3218 sw = (class_3218) this.method_37908();
					sw.method_14199(class_2398.field_11209, hitTarget.method_23317(), hitTarget.method_23318() + 1.0D, hitTarget.method_23321(), 20, 0.3D, 0.5D, 0.3D, 0.05D);
					sw.method_8396(null, hitTarget.method_24515(), class_3417.field_14746, class_3419.field_15248, 1.0F, 1.2F);
				}
				net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VAMPIRE_EMPOWER, now);
			}


			// Only the first matching item in this else-if chain applies. Each branch runs after
			// the block above, so it adds to any effect already applied on this hit.
			if (heldItem.method_31574(net.dallavio.weapontu.ModItems.REAPER_SCYTHE)) {
				if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.REAPER_SCYTHE, now)) {
					net.dallavio.weapontu.ability.ReaperScytheHandler.swing(this, hitTarget, now);
				}
			} else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.EXPLOSION_SWORD)) {
				// Only juggernauts get this: a flat 30 damage from method_48819 plus the sound and
				// particles, gated by the EXPLOSION cooldown.
				if (this.method_5752().contains("juggernaut_bot") && !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EXPLOSION, now)) {
					if (this.method_37908() instanceof class_3218) {
						class_3218 sw = (class_3218) this.method_37908();
						hitTarget.method_5643(sw.method_48963().method_48819(this, this), 30);
						sw.method_8396(null, hitTarget.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0F, 1.0F);
						sw.method_14199(class_2398.field_11221, hitTarget.method_23317(), hitTarget.method_23318() + 1.0D, hitTarget.method_23321(), 3, 0.5D, 0.5D, 0.5D, 0.0);
						sw.method_14199(class_2398.field_11236, hitTarget.method_23317(), hitTarget.method_23318() + 1.0D, hitTarget.method_23321(), 30, 1.0D, 1.0D, 1.0D, 0.2D);
					}
					net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EXPLOSION, now);
				}
			} else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.EXCALIBUR_MORGAN)) {
				if (this.method_59922().method_43057() < 0.2f) {
					net.dallavio.weapontu.ability.ExcaliburAction.cast(this);
				}
			} else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.SAKURA_TESSEN)) {
				// No cooldown is involved; the hit count alone sets the cast rate.
				this.sakuraHits++;
				if (this.sakuraHits >= 3) {
					this.sakuraHits = 0;
					net.dallavio.weapontu.ability.SakuraAction.cast(this);
				}
			} else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.MJOLNIR)) {
				net.dallavio.weapontu.ability.MjolnirAction.strike(this, hitTarget);
			} else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {
				net.dallavio.weapontu.ability.CrimsonAction.cast(this, hitTarget, now);
			} else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)) {
				if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now)) {
					if (this.method_37908() instanceof class_3218) {
						net.dallavio.weapontu.ability.EvokerWandHandler.cast(this);
					}
					net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now);
				}
			} else if (heldItem.method_31574(net.dallavio.weapontu.ModItems.WARPICK)) {
				// Runs only when ZOMBIE_FIRST_HIT.add returns true for this UUID, and method_6078
				// removes the UUID on death. Armor slots qualify when the stack is not empty,
				// passes method_7963 and lacks the field_49630 component; one qualifying slot is
				// picked through method_43048.
				if (net.dallavio.weapontu.WeaponTuState.ZOMBIE_FIRST_HIT.add(this.method_5667())) {
					List<class_1304> list = new ArrayList<>();
					for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
						class_1799 stack = hitTarget.method_6118(slot);
						if (!stack.method_7960() && stack.method_7963() && !stack.method_57826(class_9334.field_49630)) list.add(slot);
					}
					if (!list.isEmpty()) {
						class_1304 slot = list.get(this.method_59922().method_43048(list.size()));
						class_1799 armor = hitTarget.method_6118(slot);
						// The added wear is 30 plus method_43048(41) and is added to the current
						// method_7919 value, so repeated hits stack up on the same piece.
						int dmg = 30 + this.method_59922().method_43048(41);
						armor.method_7974(armor.method_7919() + dmg);
						String armorName = armor.method_7964().getString();

						// Once the wear reaches method_7936, the stack count is set to 0 and the
						// slot is emptied, and only then does the break sound play.
						if (armor.method_7919() >= armor.method_7936()) {
							armor.method_7939(0);
							hitTarget.method_5673(slot, class_1799.field_8037);
							if (hitTarget.method_37908() instanceof class_3218) {
								class_3218 sw = (class_3218) hitTarget.method_37908();
								sw.method_8396(null, hitTarget.method_24515(), class_3417.field_15075, class_3419.field_15248, 1.0F, 1.0F);
							}
						}
						if (this.method_35057() instanceof class_3222) {
							class_3222 zp = (class_3222) this.method_35057();
							zp.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.warpick.break_armor", dmg, armorName, hitTarget.method_5477().getString()), false);
						}
						if (hitTarget.method_37908() instanceof class_3218) {
							class_3218 sw = (class_3218) hitTarget.method_37908();
							sw.method_14199(class_2398.field_11221, hitTarget.method_23317(), hitTarget.method_23323(0.5D), hitTarget.method_23321(), 1, 0, 0, 0, 0);
							sw.method_8396(null, hitTarget.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0F, 1.0F);
						}
					}
				}
			}
		}


		// A second WARPICK effect for juggernauts, checked on every successful hit with a 0.05
		// threshold and no first-hit gate. It can run on the same hit as the block above; unlike
		// that block, it sends no message.
		if (hit && target instanceof class_1309 && this.method_5752().contains("juggernaut_bot")) {
			if (this.method_6047().method_31574(net.dallavio.weapontu.ModItems.WARPICK) && this.method_59922().method_43057() < 0.05f) {
				class_1309 hitTarget = (class_1309) target;

				List<class_1304> list = new ArrayList<>();
				for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
					class_1799 stack = hitTarget.method_6118(slot);
					if (!stack.method_7960() && stack.method_7963() && !stack.method_57826(class_9334.field_49630)) list.add(slot);
				}
				if (!list.isEmpty()) {
					class_1304 slot = list.get(this.method_59922().method_43048(list.size()));
					class_1799 armor = hitTarget.method_6118(slot);
					int dmg = 30 + this.method_59922().method_43048(41);
					armor.method_7974(armor.method_7919() + dmg);
					if (armor.method_7919() >= armor.method_7936()) {
						armor.method_7939(0);
						hitTarget.method_5673(slot, class_1799.field_8037);
					}
					if (hitTarget.method_37908() instanceof class_3218) {
						class_3218 sw = (class_3218) hitTarget.method_37908();
						sw.method_8396(null, hitTarget.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 0.6F, 1.4F);
						sw.method_14199(class_2398.field_11205, hitTarget.method_23317(), hitTarget.method_23323(0.5D), hitTarget.method_23321(), 8, 0.3D, 0.3D, 0.3D, 0.1D);
					}
				}
			}
		}

		return hit;
	}

	/**
	 * With an owner from method_6139, a new target is rejected when it is friendly, an AllyCheck
	 * ally, combat-tagged, or a bot with the same owner; the call then returns without changing
	 * the target. Without an owner, or for null, the parent method always runs, which is how the
	 * goals clear targets.
	 */
	@Override
	public void method_5980(@Nullable class_1309 target) {
		if (target != null && this.method_6139() != null) {
			if (isFriendly(target)) return;
			if (net.dallavio.weapontu.ability.AllyCheck.isAlly(target.method_5667())) return;
			if (net.dallavio.weapontu.ability.CombatTagHandler.isTagged(target)) return;
			if (target instanceof BotEntity) {
				BotEntity tb = (BotEntity) target;
				if (tb.method_6139() != null && tb.method_6139().equals(this.method_6139())) {
					return;
				}
			}
		}
		super.method_5980(target);
	}

	/**
	 * The 30-call threshold gates TowerBuildGoal, BlockBreakGoal, ChargeGoal and PounceGoal;
	 * SlamGoal reads getCharge against 100. The goals that start on it call resetCharge, so one
	 * stuck period pays for one action.
	 */
	public boolean isCharged() { return this.stillTicks >= 30; }
	public void resetCharge() { this.stillTicks = 0; }
	public int getCharge() { return this.stillTicks; }

	/**
	 * Everything after the super call runs only when method_8608 is false, in a fixed order:
	 * stillness count, water-swap countdown, water escape, harpoon restore, fall water, its
	 * cleanup, weapon auto-uses, juggernaut tracking and phase two, archer mode, hotbar choice,
	 * strafing, then the close-range attack loop. Each swap step checks the countdowns of the
	 * others, so only one swapped item is pending at a time.
	 */
	@Override
	public void method_5773() {
		super.method_5773();

		if (!this.method_37908().method_8608()) {

			// Count ticks spent standing still while unable to reach the target
			if (this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot")) {
				class_1309 t = this.method_5968();
				if (t != null && t.method_5805()) {
					// 6.25 is 2.5 squared. The post-increment makes the first close call sample
					// method_6057 at once; after that a sample is taken on one call in ten until
					// the target leaves range.
					boolean isClose = this.method_5858(t) <= 6.25;
					if (isClose) {
						if (this.pathTicks++ % 10 == 0) {
							this.harpoonFlag = this.method_6057(t);
						}
					} else {
						this.harpoonFlag = false;
						this.pathTicks = 0;
					}

					// Standing next to a visible target does not count as stuck, so the charge
					// builds only when the bot is blocked or far away and not moving.
					boolean isMoving = isClose && this.harpoonFlag ? true : false;
					if (!isMoving) {
						double dx = this.method_23317() - this.lastX, dy = this.method_23318() - this.lastY, dz = this.method_23321() - this.lastZ;
						if (dx * dx + dy * dy + dz * dz < 0.0025) this.stillTicks++;
						else this.stillTicks = 0;
					} else {
						this.stillTicks = 0;
					}
				} else {
					this.stillTicks = 0;
				}
				// Updated on every call for labeled bots so that the difference above always
				// covers one call.
				this.lastX = this.method_23317(); this.lastY = this.method_23318(); this.lastZ = this.method_23321();
			}


			if (this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot")) {
				// The countdown runs for labeled bots only, starting at 27 from the escape step
				// below.
				if (this.swapTicks > 0) {
					this.swapTicks--;


					// At 15, twelve calls after the start, every field_10382 block in the 3x3
					// square at trapPos's height is turned into field_10124. Other water in that
					// square that was not placed here is cleared as well.
					if (this.swapTicks == 15 && this.trapPos != null) {
						if (this.method_37908() instanceof class_3218) {
							class_3218 sw = (class_3218) this.method_37908();
							for (int x = -1; x <= 1; x++) {
								for (int z = -1; z <= 1; z++) {
									class_2338 p = this.trapPos.method_10069(x, 0, z);
									if (sw.method_8320(p).method_27852(class_2246.field_10382)) {
										sw.method_8501(p, class_2246.field_10124.method_9564());
									}
								}
							}
							sw.method_8396(null, this.trapPos, class_3417.field_15126, class_3419.field_15245, 1.0F, 1.0F);
							this.method_23667(class_1268.field_5808, true);
						}
						this.trapPos = null;
					}


					// The restored stack is a copy. Stamping lastAbilityTick makes method_6121
					// wait 13 before the returned weapon can strike.
					if (this.swapTicks == 0 && !this.swapStack.method_7960()) {
						this.method_5673(class_1304.field_6173, this.swapStack.method_7972());
						this.swapStack = net.minecraft.class_1799.field_8037;
						this.lastAbilityTick = this.method_37908() instanceof class_3218 sw ? sw.method_8503().method_3780() : this.method_37908().method_8510();
					}
				}
			}


			// Pour water to escape lava, fire, cobwebs or powder snow
			if ((this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot")) && this.swapTicks <= 0 && this.offhandTicks <= 0) {

				// The guard above means nothing starts while a water or harpoon swap is pending;
				// starting one would overwrite swapStack and lose the held item.
				boolean inLiquid = this.method_5771() || this.method_5809();
				boolean onTrap = this.method_37908().method_8320(this.method_24515()).method_27852(class_2246.field_10343);
				boolean atJumpY = this.field_27857 || this.method_37908().method_8320(this.method_24515()).method_27852(class_2246.field_27879);

				if (inLiquid || onTrap || atJumpY) {

					// The held stack is copied before field_6173 is overwritten, since the swap
					// replaces it twice before the restore at 0.
					this.swapStack = this.method_6047().method_7972();
					this.method_5673(class_1304.field_6173, new net.minecraft.class_1799(net.minecraft.class_1802.field_8705));
					this.method_23667(class_1268.field_5808, true);


					class_2338 placePos = this.method_24515();


					if (this.method_37908() instanceof class_3218) {
						class_3218 sw = (class_3218) this.method_37908();
						class_2680 placeBlock = sw.method_8320(placePos);

						// Water goes only into the feet block when that is one of the three listed
						// blocks, method_26215 or method_45474. method_5646 runs whether or not
						// anything was placed.
						boolean canPlace = placeBlock.method_27852(class_2246.field_10164) || 
							placeBlock.method_27852(class_2246.field_10343) || 
							placeBlock.method_27852(class_2246.field_27879) ||
							placeBlock.method_26215() || placeBlock.method_45474();

						if (canPlace) {
							sw.method_8501(placePos, class_2246.field_10382.method_9564());
							sw.method_8396(null, placePos, class_3417.field_14834, class_3419.field_15245, 1.0F, 1.0F);
							this.trapPos = placePos;
						}
						this.method_5646();
					}

					// The 27 is set even when nothing was placed. trapPos then stays null, so the
					// cleanup at 15 is skipped but the restore at 0 still happens.
					this.swapTicks = 27;


					this.method_5673(class_1304.field_6173, new net.minecraft.class_1799(net.minecraft.class_1802.field_8550));

				}
			}


			// Runs for every bot, not only labeled ones; it restores offStack and stamps
			// lastAbilityTick the same way as the water swap.
			if (this.offhandTicks > 0) {
				this.offhandTicks--;
				if (this.offhandTicks == 0 && !this.offStack.method_7960()) {
					this.method_5673(class_1304.field_6173, this.offStack.method_7972());
					this.offStack = net.minecraft.class_1799.field_8037;
					this.lastAbilityTick = this.method_37908() instanceof class_3218 sw ? sw.method_8503().method_3780() : this.method_37908().method_8510();
				}
			}

			// Place water just before landing to cancel fall damage
			if ((this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot")) && this.trapTicks <= 0 && this.swapTicks <= 0 && this.offhandTicks <= 0 && !this.method_24828() && this.field_6017 > 3.0f && this.method_18798().field_1351 < -0.3 && !this.method_6047().method_31574(net.dallavio.weapontu.ModItems.GOLEM_HAMMER)) {

				// Starts with the block under the feet; the loop below replaces it with the block
				// above the first non-method_26215 block found one or two levels down. Example: at
				// y 70, with 69 empty and 68 solid, the loop stops at i = 2 and the water goes to
				// 69; with 69 solid, it goes into the bot's own block at 70. Placing sets
				// field_6017 to 0 and starts the 20-call cleanup.
				class_2338 placePos = this.method_24515().method_10074();
				boolean canPlace = false;
				if (this.method_37908() instanceof class_3218) {
					class_3218 sw = (class_3218) this.method_37908();
					for (int i = 1; i <= 2; i++) {
						if (!sw.method_8320(this.method_24515().method_10087(i)).method_26215()) {
							canPlace = true;
							placePos = this.method_24515().method_10087(i - 1);
							break;
						}
					}

					if (canPlace && (sw.method_8320(placePos).method_26215() || sw.method_8320(placePos).method_45474())) {

						this.mainStack = this.method_6047().method_7972();
						this.method_5673(class_1304.field_6173, new net.minecraft.class_1799(net.minecraft.class_1802.field_8705));
						this.method_23667(class_1268.field_5808, true);

						sw.method_8501(placePos, class_2246.field_10382.method_9564());
						sw.method_8396(null, placePos, class_3417.field_14834, class_3419.field_15245, 1.0F, 1.0F);

						this.trapPos2 = placePos;
						this.trapTicks = 20;
						this.field_6017 = 0;
					}
				}
			}

			// At 0 the 3x3 square at trapPos2's height loses its field_10382 blocks and mainStack
			// is put back. Unlike the other restores, this one does not stamp lastAbilityTick.
			if (this.trapTicks > 0) {
				this.trapTicks--;
				if (this.trapTicks == 0) {

					if (this.trapPos2 != null && this.method_37908() instanceof class_3218) {
						class_3218 sw = (class_3218) this.method_37908();
						for (int x = -1; x <= 1; x++) {
							for (int z = -1; z <= 1; z++) {
								class_2338 p = this.trapPos2.method_10069(x, 0, z);
								if (sw.method_8320(p).method_27852(class_2246.field_10382)) {
									sw.method_8501(p, class_2246.field_10124.method_9564());
								}
							}
						}
						sw.method_8396(null, trapPos2, class_3417.field_15126, class_3419.field_15245, 1.0F, 1.0F);
						this.trapPos2 = null;
					}


					if (!this.mainStack.method_7960()) {
						this.method_5673(class_1304.field_6173, this.mainStack.method_7972());
						this.mainStack = net.minecraft.class_1799.field_8037;
					}
				}
			}


			// With the hammer held and the target between 9 and 36 (3 and 6 squared), the bot
			// stops its navigation and turns toward the target. It sets pitch to -45 and head to
			// body yaw before GolemHammerAction.smash. The cooldown is checked here but not
			// written, so the cooldown state comes from WeaponTuState alone.
			if (this.method_6047().method_31574(net.dallavio.weapontu.ModItems.GOLEM_HAMMER)) {
				class_1309 t = this.method_5968();
				if (t != null && t.method_5805()) {
					double d2 = this.method_5858(t);
					if (d2 >= 9.0 && d2 <= 36.0) {
						long now = this.method_37908() instanceof class_3218 wth ? wth.method_8503().method_3780() : this.method_37908().method_8510();
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.GOLEM_HAMMER, now)) {
							this.method_5942().method_6340();
							this.method_5988().method_6226(t, 30f, 30f);




							this.method_36457(-45.0f);
							this.method_5847(this.method_36454());
							net.dallavio.weapontu.ability.GolemHammerAction.smash(this, now);
						}
					}
				}
			}

			// Fires as a counter when the target is using a class_1753 or class_1764 item within
			// 1600 (40 squared), gated by the separate EVOKER_WAND_RIGHT cooldown.
			if (this.method_6047().method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)) {
				long now = this.method_37908() instanceof class_3218 wth ? wth.method_8503().method_3780() : this.method_37908().method_8510();
				if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND_RIGHT, now)) {
					class_1309 t = this.method_5968();
					if (t != null && t.method_5805() && t.method_6115() && (t.method_6030().method_7909() instanceof net.minecraft.class_1753 || t.method_6030().method_7909() instanceof net.minecraft.class_1764) && t.method_5858(this) < 1600.0) {
						net.dallavio.weapontu.ability.EvokerWandHandler.cast(this, now);
					}
				}
			}

			// Only tracked players within 400 (20 squared) count, and a strictly smaller value
			// wins, so the first player found keeps a tie. When none is found, homePos and
			// targetUuid keep their old values.
			if (this.method_5752().contains("juggernaut_bot") && this.field_6012 % 10 == 0) {
				class_3222 nearest = null;
				double dist = 20.0 * 20.0;
				if (this.method_37908() instanceof class_3218) {
					class_3218 sw = (class_3218) this.method_37908();
					for (class_3222 cand : sw.method_8503().method_3760().method_14571()) {
						if (net.dallavio.weapontu.ability.JuggernautEventHandler.isTracked(cand.method_5667())) {
							double dd = this.method_5858(cand);
							if (dd < dist) {
								dist = dd;
								nearest = cand;
							}
						}
					}
				}
				if (nearest != null) {
					this.homePos = nearest.method_24515();
					this.targetUuid = nearest.method_5667();
				}
			}

			// The health > 0 check keeps this off an entity that has already died. Example: with a
			// max of 100 the trigger is below 1.0; the bot heals to full and the message goes to
			// players within 900 (30 squared).
			if (this.method_5752().contains("juggernaut_bot") && !this.phaseTwoStarted && this.method_6032() > 0.0f && this.method_6032() < this.method_6063() * 0.01f) {
				this.phaseTwoStarted = true;
				this.phaseTwoFlag = true;

				this.method_5942().method_6340();
				this.method_6025(this.method_6063());
				if (this.method_37908() instanceof class_3218) {
					class_3218 sw = (class_3218) this.method_37908();
					sw.method_14199(class_2398.field_11220, this.method_23317(), this.method_23323(0.5), this.method_23321(), 80, 0.5, 0.7, 0.5, 0.3);
					sw.method_8396(null, this.method_24515(), class_3417.field_14931, class_3419.field_15251, 1.0f, 1.0f);
					

					if (sw.method_8503() != null) {
						net.minecraft.class_5250 msg = net.minecraft.class_2561.method_43469("message.weapontu.juggernaut.phase2", this.method_5477().getString())
							.method_27695(net.minecraft.class_124.field_1061, net.minecraft.class_124.field_1067);
						for (class_3222 p : sw.method_18456()) {
							if (p.method_5858(this) <= 30.0 * 30.0) {
								p.method_7353(msg, false);
							}
						}
					}
				}
			}

			// Counts down only for juggernauts; once at 0 it sets enraged and stays there.
			if (this.method_5752().contains("juggernaut_bot")) {
				if (this.enrageTimer > 0) {
					this.enrageTimer--;
				} else {
					this.enraged = true;
				}
			}


			// Checked on calls where field_6012 is a multiple of 10, and not while a swap is
			// pending. Entering at 16 or less (4 squared) and leaving only above 36 (6 squared)
			// leaves a gap, so a target near one boundary does not flip the mode back and forth.
			if (this.method_5752().contains("jugg_role_archer") && this.field_6012 % 10 == 0 && this.swapTicks <= 0 && this.offhandTicks <= 0) {
				class_1309 t = this.method_5968();
				if (t != null && t.method_5805()) {
					double d2 = this.method_5858(t);
					if (!this.archerMode && d2 <= 16.0) {
						this.archerMode = true;

						net.minecraft.class_1799 bow = new net.minecraft.class_1799(net.minecraft.class_1802.field_8802);
						if (this.method_37908() instanceof class_3218) {
							class_3218 sw = (class_3218) this.method_37908();
							sw.method_30349().method_46762(net.minecraft.class_7924.field_41265).method_46746(net.minecraft.class_1893.field_9118).ifPresent(e -> {
								bow.method_7978(e, 4);
							});
						}
						this.method_5673(class_1304.field_6173, bow);
					} else if (this.archerMode && d2 > 36.0) {

						// The weapon comes back as a copy of hotbarItems[selectedSlot]; when that
						// entry is null, the bow stays in hand though archerMode is off.
						this.archerMode = false;
						if (this.hotbarItems != null && this.hotbarItems[this.selectedSlot] != null) {
							this.method_5673(class_1304.field_6173, this.hotbarItems[this.selectedSlot].method_7972());
						}
					}
				}
			}


			// Pick the hotbar weapon whose ability is off cooldown
			boolean juggMelee = this.method_5752().contains("juggernaut_bot") && !this.archerMode;
			// Juggernaut melee weapon choice on calls where field_6012 is a multiple of 20.
			// Without a server, now is 0 for the cooldown checks. A stack whose
			// WeaponTuMod.getKindFromItem is null counts as off cooldown.
			if (juggMelee && this.field_6012 % 20 == 0 && this.hotbarItems != null && this.swapTicks <= 0 && this.offhandTicks <= 0) {
				long now = this.method_5682() != null ? this.method_5682().method_3780() : 0;
				class_1309 t = this.method_5968();
				boolean en = t != null && t.method_5805() && this.method_5858(t) <= 25.0;

				int best = -1;

				// With no live target, the charge locks below are cleared so the next pass can
				// change weapons.
				if (t == null || !t.method_5805()) {
					if (this.chargeCounter > 0) this.chargeCounter = 0;
					if (this.sonicTicks > 0) this.sonicTicks = 0;
				}

				// A target using a class_1753 or class_1764 item makes the first EVOKER_WAND slot
				// with EVOKER_WAND_RIGHT ready win outright, skipping the distance-based search.
				boolean hardCdBypass = false;
				if (t != null && t.method_5805() && t.method_6115() && (t.method_6030().method_7909() instanceof net.minecraft.class_1753 || t.method_6030().method_7909() instanceof net.minecraft.class_1764)) {
					for (int i = 0; i < this.hotbarItems.length; i++) {
						net.minecraft.class_1799 stack = this.hotbarItems[i];
						if (stack == null) continue;
						if (stack.method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND) && !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND_RIGHT, now)) {
							best = i;
							hardCdBypass = true;
							break;
						}
					}
				}

				// A charge in progress keeps the current slot, and this check wins even over the
				// EVOKER_WAND pick above.
				if (this.chargeCounter > 0 || (this.sonicTicks > 0 && this.sonicTicks < 40) || this.guardianCannonTicks > 0) {
					best = this.selectedSlot;
				} else if (!hardCdBypass) {
					// Within 25 (5 squared), slots 0 and 1 come first, then 2 and 3. Example: slot
					// 0 on cooldown, slot 1 empty and slot 2 ready gives slot 2; with nothing
					// ready it falls back to slot 0.
					if (en) {


						for (int i = 0; i <= 1; i++) {
							net.minecraft.class_1799 stack = this.hotbarItems[i];
							if (stack == null || stack.method_7960()) continue;
							net.dallavio.weapontu.WeaponKind kind = net.dallavio.weapontu.WeaponTuMod.getKindFromItem(stack.method_7909());
							boolean cd = kind != null && net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), kind, now);
							if (!cd) {
								best = i;
								break;
							}
						}

						if (best < 0) {
							for (int i = 2; i < this.hotbarItems.length; i++) {
								net.minecraft.class_1799 stack = this.hotbarItems[i];
								if (stack == null || stack.method_7960()) continue;
								net.dallavio.weapontu.WeaponKind kind = net.dallavio.weapontu.WeaponTuMod.getKindFromItem(stack.method_7909());
								boolean cd = kind != null && net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), kind, now);
								if (!cd) {
									best = i;
									break;
								}
							}
						}
						if (best < 0) best = 0;
					} else {
						// Farther away, the first ready slot from 0 up wins; with none ready best
						// stays -1 and the held item is left alone.
						for (int i = 0; i < this.hotbarItems.length; i++) {
							net.minecraft.class_1799 stack = this.hotbarItems[i];
							if (stack == null || stack.method_7960()) continue;
							net.dallavio.weapontu.WeaponKind kind = net.dallavio.weapontu.WeaponTuMod.getKindFromItem(stack.method_7909());
							boolean cd = kind != null && net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), kind, now);
							if (!cd) {
								best = i;
								break;
							}
						}
					}
				}

				// The stack is copied only when the slot changes, so repeating the same choice
				// does not reset the held item.
				if (best >= 0 && best != this.selectedSlot) {
					this.selectedSlot = best;
					this.method_5673(class_1304.field_6173, this.hotbarItems[best].method_7972());
				}
			}

			// Read again here because the steps above can change the target.
			class_1309 t = this.method_5968();

			if (t != null && t.method_5805()) {


				// Strafe toward a player who is aiming a ranged weapon at this bot
				if (this.method_5752().contains("juggernaut_bot") && t instanceof class_1657) {
					// Only against a player using a class_1811 item. A dot product above 0.9
					// between that player's normalized look and the direction from their eye to
					// this bot's eye counts as aiming, about 25.8 degrees.
					class_1657 p = (class_1657) t;
					if (p.method_6115() && p.method_6030().method_7909() instanceof net.minecraft.class_1811) {
						class_243 me = this.method_33571();
						class_243 targetEye = p.method_33571();
						class_243 targetLook = p.method_5720().method_1029();
						class_243 toMe = me.method_1020(targetEye).method_1029();
						boolean aimingAtMe = targetLook.method_1026(toMe) > 0.9;
						if (aimingAtMe) {
							class_243 tm = t.method_19538().method_1020(this.method_19538());
							if (tm.method_1027() > 0.01) {
								tm = tm.method_1029();

								class_243 strafe = new class_243(-tm.field_1350, 0, tm.field_1352).method_1029();
								// Moves forward 0.14 toward the target plus a side-to-side push
								// along (-z, 0, x) of sin(field_6012 * 0.6) * 0.18. Example: at
								// field_6012 = 0 the sine is 0, so that call is pure forward
								// motion.
								double strafeAmt = Math.sin(this.field_6012 * 0.6) * 0.18;
								double forward = 0.14;
								class_243 v = this.method_18798();
								this.method_18799(v.method_1031(
									tm.field_1352 * forward + strafe.field_1352 * strafeAmt,
									0,
									tm.field_1350 * forward + strafe.field_1350 * strafeAmt
								));
								this.field_6037 = true;
							}
						}
					}
				}

				// Calls method_6121 directly when the value is under 5.0 on calls where field_6012
				// is a multiple of 10, so every attack gate in that method still applies.
				if (!this.method_5752().contains("soul_minion") && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.WITHER_SICKLES) && this.method_5858(t) < 5.0 && this.field_6012 % 10 == 0) {
					this.method_6121(t);
				}


				if (this.method_5752().contains("weapontu_bot") || this.method_5752().contains("juggernaut_bot") || this.method_5752().contains("necro_minion") || this.method_5752().contains("soul_minion")) {
					// A juggernaut harpoon shot needs all of: a call where field_6012 is a
					// multiple of 20, no pending swap, a value between 16 and 900 (4 and 30
					// squared), method_6369 on method_5985, HARPOON_LAUNCHER off cooldown,
					// method_43057 under 0.1f and no active harpoon for this UUID.
					if (this.method_5752().contains("juggernaut_bot") && this.field_6012 % 20 == 0 && this.swapTicks <= 0 && this.offhandTicks <= 0) {
						double d = this.method_5858(t);
						if (d > 16.0 && d < 900.0 && this.method_5985().method_6369(t)) {
							long now = this.method_5682() != null ? this.method_5682().method_3780() : 0;
							if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.HARPOON_LAUNCHER, now) 
								&& this.method_59922().method_43057() < 0.1f 
								&& !net.dallavio.weapontu.ability.HarpoonAction.activeHarpoons.containsKey(this.method_5667())) {
								// The held stack goes into offStack before the launcher replaces
								// it, and offhandTicks = 15 below brings it back through the
								// countdown earlier in this method.
								this.offStack = this.method_6047().method_7972();
								this.method_5673(class_1304.field_6173, new net.minecraft.class_1799(net.dallavio.weapontu.ModItems.HARPOON_LAUNCHER));
								class_243 dir = t.method_33571().method_1020(this.method_33571());
								net.dallavio.weapontu.ability.HarpoonAction.launch(this, dir);
								this.method_6104(class_1268.field_5808);
								net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.HARPOON_LAUNCHER, now);
								this.offhandTicks = 15;
							}
						}
					}

					// Close-range loop for the four labels: within 10.89 (3.3 squared),
					// shotCooldown counts 10 calls down and then method_6121 is tried on each call
					// until it succeeds. Leaving range sets the wait back to 10.
					double d2 = this.method_5858(t);
					if (d2 <= 10.89) {
						if (this.shotCooldown > 0) {
							this.shotCooldown--;
						} else {
							this.method_5988().method_6226(t, 45f, 45f);
							boolean shot = this.method_6121(t);
							if (shot) {
								this.method_23667(class_1268.field_5808, true);
								this.shotCooldown = 10;
							}
						}
					} else {
						this.shotCooldown = 10;
					}
				}
			}
		}
	}

	/**
	 * On the juggernaut path the armor-type JuggGear items are dropped as copies and every slot is
	 * emptied. The parent method is called once, JuggernautEventHandler.remove is told, and the
	 * method returns before the shared steps at the end.
	 */
	@Override
	public void method_6078(net.minecraft.class_1282 source) {
		if (this.method_5752().contains("juggernaut_bot")) {

			for (net.minecraft.class_1304 slot : net.minecraft.class_1304.values()) {
				net.minecraft.class_1799 stack = this.method_6118(slot);
				if (!stack.method_7960()) {
					if (net.dallavio.weapontu.WeaponTuState.isJuggGear(stack) && stack.method_7909() instanceof net.minecraft.class_1738) {
						this.method_5775(stack.method_7972());
					}
					this.method_5673(slot, net.minecraft.class_1799.field_8037);
				}
			}
			super.method_6078(source);

			if (this.method_37908() instanceof class_3218 swItem) {
				if (swItem.method_8503() != null) {
					net.dallavio.weapontu.ability.JuggernautEventHandler.remove(swItem.method_8503(), this.method_5667());
				}
			}
			return;
		} else if (this.method_5752().contains("weapontu_bot")) {

			// For "weapontu_bot", a field_8575 stack in the head slot is removed without a drop.
			// Every other stack is dropped as a copy unless the "bot_admin" label is present, and
			// the slot is then emptied in both cases.
			for (net.minecraft.class_1304 slot : net.minecraft.class_1304.values()) {
				net.minecraft.class_1799 stack = this.method_6118(slot);
				if (!stack.method_7960()) {
					if (slot == class_1304.field_6169 && stack.method_31574(net.minecraft.class_1802.field_8575)) {
						this.method_5673(slot, net.minecraft.class_1799.field_8037);
					} else {
						if (!this.method_5752().contains("bot_admin")) {
							this.method_5775(stack.method_7972());
						}
						this.method_5673(slot, net.minecraft.class_1799.field_8037);
					}
				}
			}

			// Each call drops one random-sized stack through giveStack; the two field_8705 calls
			// and the two field_8187 calls give two separate stacks of one each.
			giveStack(net.minecraft.class_1802.field_8118, 64); 
			giveStack(net.minecraft.class_1802.field_8713, 18); 
			giveStack(net.minecraft.class_1802.field_8276, 6);  
			giveStack(net.minecraft.class_1802.field_8054, 3);  
			giveStack(net.minecraft.class_1802.field_8705, 1);
			giveStack(net.minecraft.class_1802.field_8705, 1);
			giveStack(net.minecraft.class_1802.field_8187, 1);
			giveStack(net.minecraft.class_1802.field_8187, 1);
			giveStack(net.minecraft.class_1802.field_8397, 18); 
			giveStack(net.minecraft.class_1802.field_8279, 2);

			giveStack(net.minecraft.class_1802.field_8620, 20);

			// The head item is named from method_5797, or "BOT" when that is null. It carries a
			// class_4174 built with 6, 0.5f and two class_1293 entries, then gets 1 under
			// field_50071 and the field_1054 name before it is dropped.
			net.minecraft.class_1799 head = new net.minecraft.class_1799(net.minecraft.class_1802.field_8575);
			String ownerName = this.method_5797() != null ? this.method_5797().getString() : "BOT";

			net.minecraft.class_4174 cloudFood = new net.minecraft.class_4174.class_4175()
					.method_19238(6)
					.method_19237(0.5f)
					.method_19240()
					.method_19239(new net.minecraft.class_1293(net.minecraft.class_1294.field_5904, 200, 0), 1.0f)
					.method_19239(new net.minecraft.class_1293(net.minecraft.class_1294.field_5924, 60, 2), 1.0f)
					.method_19242();

			head.method_57379(net.minecraft.class_9334.field_50075, cloudFood);
			head.method_57379(net.minecraft.class_9334.field_50071, 1); 
			head.method_57379(net.minecraft.class_9334.field_49631, net.minecraft.class_2561.method_43470(ownerName + " Head").method_27692(net.minecraft.class_124.field_1054));
			this.method_5775(head);
		}

		// The owner is read before method_6174(null) clears it, so the combat-tag cleanup below
		// can still find that owner's list.
		UUID owner = this.method_6139();
		this.method_6174(null); 

		super.method_6078(source);

		// Runs after the parent call; the state maps are then cleared by this entity's UUID.
		this.method_6012(); 
		net.dallavio.weapontu.WeaponTuState.ZOMBIE_FIRST_HIT.remove(this.method_5667());
		net.dallavio.weapontu.WeaponTuState.DOMAIN_STATES.remove(this.method_5667());

		if (owner != null) {
			java.util.List<UUID> tags = net.dallavio.weapontu.ability.CombatTagHandler.combatTags.get(owner);
			if (tags != null) {
				tags.remove(this.method_5667());
			}
		}
		net.dallavio.weapontu.ability.CombatTagHandler.lastTagged.remove(this.method_5667());
	}

	/**
	 * For amounts above 1 the count is amount / 2 plus method_43048(amount - amount / 2 + 1).
	 * Example: 64 gives 32 plus method_43048(33), and 3 gives 1 plus method_43048(3). An amount of
	 * 1 or less always drops exactly one.
	 */
	private void giveStack(net.minecraft.class_1792 item, int amount) {
		if (amount > 1) {
			int min = amount / 2;
			int random = min + this.field_5974.method_43048(amount - min + 1);
			this.method_5775(new net.minecraft.class_1799(item, random));
		} else {
			this.method_5775(new net.minecraft.class_1799(item, 1));
		}
	}

	/**
	 * Handles the SHADOW_BLADE self-effect, the despawn countdown, gear effects, the long-range
	 * teleport and the held-weapon ability dispatch. Only the SHADOW_BLADE step runs outside a
	 * class_3218 world.
	 */
	@Override
	protected void method_5958() {
		super.method_5958();

		// Needs now > 0, so nothing happens without a server. The field_5905 effect is applied
		// only when it is absent, and only then is the cooldown written.
		if (this.field_6012 % 20 == 0 && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.SHADOW_BLADE)) {
			long now = this.method_5682() != null ? this.method_5682().method_3780() : 0L;
			if (now > 0 && !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHADOW_BLADE, now)) {

				if (!this.method_6059(class_1294.field_5905)) {
					this.method_6092(new net.minecraft.class_1293(class_1294.field_5905, 200, 0, false, false));

					// This call passes now + 300 rather than now, unlike most setCooldown calls in
					// this class.
					net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHADOW_BLADE, now + 300L);
				}
			}
		}

		if (this.method_37908() instanceof class_3218) {
			// Only positive values count down. On reaching 0 the entity is removed, its combat-tag
			// entries are cleared, and the return skips the rest of the method.
			if (this.ticksUntilDespawn > 0) {
				this.ticksUntilDespawn--;
				if (this.ticksUntilDespawn <= 0) {
					this.method_31472();
					UUID owner = this.method_6139();
					if (owner != null) {
						java.util.List<UUID> tags = net.dallavio.weapontu.ability.CombatTagHandler.combatTags.get(owner);
						if (tags != null) tags.remove(this.method_5667());
					}
					net.dallavio.weapontu.ability.CombatTagHandler.lastTagged.remove(this.method_5667());
					return;
				}
			}

			// Both effects last 40 and are reapplied on every call on a class_3218 world, so they
			// stay active while the item is worn or held.
			class_1799 legs = this.method_6118(class_1304.field_6172);
			if (!legs.method_7960() && legs.method_31574(net.dallavio.weapontu.ModItems.AMETHYST_LEGGINGS)) {
				this.method_6092(new class_1293(class_1294.field_5907, 40, 0, false, false, true));
			}

			class_1799 hand = this.method_6047();
			if (!hand.method_7960() && hand.method_31574(net.dallavio.weapontu.ModItems.CLOUD_SWORD)) {
				this.method_6092(new class_1293(class_1294.field_5904, 40, 1, false, false, true));
			}

			// Two targets are read: lockedTarget from method_5968 drives the ability dispatch, and
			// actualTarget from method_35057 drives the teleport.
			class_1309 lockedTarget = this.method_5968();
			class_1309 actualTarget = this.method_35057();


			if (actualTarget != null && !this.method_5752().contains("shadow_clone_decoy")) {
				if (this.method_5858(actualTarget) > 900.0) {
					class_3218 sw = (class_3218) this.method_37908();
					long now = sw.method_8503().method_3780();
					// A teleport is tried when the value exceeds 900 (30 squared). After a failure
					// the next attempt waits 100: a failure at 1000 blocks retries until 1100. A
					// success removes the entry, so the next far check may try again at once.
					if (now - decoyCooldowns.getOrDefault(this.method_5667(), 0L) >= 100L) {
						boolean failed = !net.dallavio.weapontu.util.SafeTeleport.teleportNearTarget(this, sw, actualTarget, 3, 1);
						if (failed) {
							decoyCooldowns.put(this.method_5667(), now);
						} else {
							decoyCooldowns.remove(this.method_5667());
						}
					}
				}
			}

			// Dispatch for the held weapon: each branch checks a distance window on method_5858
			// and turns toward the target's method_33571. It checks that weapon's cooldown, calls
			// its helper and swings. Branches that never call setCooldown here rely on
			// WeaponTuState alone for their cooldown.
			if (lockedTarget != null && lockedTarget.method_5805() && this.method_6057(lockedTarget) && !this.method_5752().contains("soul_minion")) {

				double d2 = this.method_5858(lockedTarget);
				class_3218 sw = (class_3218) this.method_37908();
				long now = sw.method_8503().method_3780();

				// Under 400 (20 squared). VoidStaffHandler.fireBullets runs each call the
				// VOID_STAFF_BULLET cooldown is clear.
				if (hand.method_31574(net.dallavio.weapontu.ModItems.VOID_STAFF)) {
					if (d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VOID_STAFF_BULLET, now)) {
							net.dallavio.weapontu.ability.VoidStaffHandler.fireBullets(this, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.PUFFERFISH_CANNON)) {

					// Under 256 (16 squared). The charge is set to 40 on the first ready call and
					// counted down on the next; the shot comes on the 41st call in a row.
					// Navigation stops on the calls between. A cooldown or leaving range resets
					// the counter to 0.
					if (d2 < 16.0 * 16.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.PUFFERFISH_CANNON, now)) {
							if (this.chargeCounter <= 0) {
								this.chargeCounter = 40;
							} else {
								this.chargeCounter--;
								if (this.chargeCounter <= 0) {
									net.dallavio.weapontu.ability.DamageSourceHelper.fire(this, now);
									this.method_6104(class_1268.field_5808);
								} else {
									this.method_5942().method_6340();
								}
							}
						} else {
							this.chargeCounter = 0;
						}
					} else {
						this.chargeCounter = 0;
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.ARMADILLO_DETONATOR)) {
					if (d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARMADILLO_DETONATOR, now)) {
							net.dallavio.weapontu.ability.ArmadilloAction.detonate(this, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.POSEIDON_TRIDENT)) {

					// Only between 100 and 625 (10 and 25 squared). The bot is launched along
					// method_5720 scaled by 2.5, with 0.5 extra on y, and the cooldown is written
					// as now + 160.
					if (d2 > 10.0 * 10.0 && d2 < 25.0 * 25.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.POSEIDON_TRIDENT, now)) {
							class_243 look = this.method_5720();
							this.method_5762(look.field_1352 * 2.5, look.field_1351 * 2.5 + 0.5, look.field_1350 * 2.5);
							sw.method_8396(null, this.method_24515(), class_3417.field_14717.comp_349(), class_3419.field_15251, 2.0F, 1.0F);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.POSEIDON_TRIDENT, now + 160L);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.EXCALIBUR_MORGAN)) {

					// Between 100 and 1600 (10 and 40 squared), and skipped while
					// ExcaliburAction.activeCasts holds this UUID, so casts do not overlap.
					if (d2 > 10.0 * 10.0 && d2 < 40.0 * 40.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EXCALIBUR_MORGAN, now)) {
							if (!net.dallavio.weapontu.ability.ExcaliburAction.activeCasts.containsKey(this.method_5667())) {
								net.dallavio.weapontu.ability.ExcaliburAction.cast(this, now);
								this.method_6104(class_1268.field_5808);
							}
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.AIGLOS)) {

					if (d2 > 10.0 * 10.0 && d2 < 25.0 * 25.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.AIGLOS, now)) {
							net.dallavio.weapontu.ability.AigliosAction.cast(this, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.CORRUPTED_CROSSBOW)) {
					// The class_1667 starts 0.1 below method_23320 and is aimed along the unit
					// vector to the target's method_33571 with 0.1 added to y, at 2.0F and 1.0F.
					// The cooldown is written even when method_5883 returns null.
					if (d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CORRUPTED_CROSSBOW, now)) {

							net.minecraft.class_1667 arrow = net.minecraft.class_1299.field_6122.method_5883(sw);
							if (arrow != null) {
								arrow.method_7432(this);
								arrow.method_23327(this.method_23317(), this.method_23320() - 0.1, this.method_23321());
								class_243 look = lockedTarget.method_33571().method_1020(this.method_33571()).method_1029();
								arrow.method_7485(look.field_1352, look.field_1351 + 0.1, look.field_1350, 2.0F, 1.0F);
								arrow.method_5780("corrupted_arrow");
								sw.method_8649(arrow);
								sw.method_8396(null, this.method_24515(), class_3417.field_15187, class_3419.field_15251, 1.0F, 1.0F);
							}
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CORRUPTED_CROSSBOW, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.HARPOON_LAUNCHER)) {

					// Between 25 and 900 (5 and 30 squared). It uses the same 40-call charge as
					// the PUFFERFISH_CANNON branch but applies field_5909 while charging. An
					// active harpoon for this UUID resets the charge.
					if (d2 > 5.0 * 5.0 && d2 < 30.0 * 30.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.HARPOON_LAUNCHER, now)) {
							if (!net.dallavio.weapontu.ability.HarpoonAction.activeHarpoons.containsKey(this.method_5667())) {
								if (this.chargeCounter <= 0) {
									this.chargeCounter = 40;
								} else {
									this.chargeCounter--;
									if (this.chargeCounter <= 0) {
										class_243 look = lockedTarget.method_33571().method_1020(this.method_33571());
										net.dallavio.weapontu.ability.HarpoonAction.launch(this, look);
										net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.HARPOON_LAUNCHER, now);
										this.method_6104(class_1268.field_5808);
									} else {
										this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
									}
								}
							} else {
								this.chargeCounter = 0;
							}
						} else {
							this.chargeCounter = 0;
						}
					} else {
						this.chargeCounter = 0;
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.ARACHNE_SCEPTRE)) {

					if (d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARACHNE_EMPOWER, now)) {
							net.dallavio.weapontu.ability.ArachneAction.empower(this, now, this.method_5667(), true);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARACHNE_EMPOWER, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.SHADOW_BLADE)) {

					// Under 400; HarpoonTicker.cast runs without a cooldown write or swing here.
					if (d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHADOW_BLADE, now)) {
							net.dallavio.weapontu.ability.HarpoonTicker.cast(this, now);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)) {

					if (d2 < 15.0 * 15.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now)) {
							net.dallavio.weapontu.ability.EvokerWandHandler.cast(this);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {
					if (d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now)) {

							net.dallavio.weapontu.ability.CrimsonAction.cast(this, now);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.SCULKWEAVERS_LANTERN)) {
					// Under 900 (30 squared). Because this branch comes first in the chain, it is
					// the one that handles SCULKWEAVERS_LANTERN.
					if (d2 < 30.0 * 30.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SCULKWEAVERS_LANTERN, now)) {
							net.dallavio.weapontu.ability.BlockBreakHandler.cast(this);
							this.method_6104(class_1268.field_5808);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SCULKWEAVERS_LANTERN, now);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.DOMAIN_SWORD)) {

					// Under 100 (10 squared); the cooldown is written here right after
					// DomainAction.cast.
					if (d2 < 10.0 * 10.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DOMAIN, now)) {
							net.dallavio.weapontu.ability.DomainAction.cast(this, now);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DOMAIN, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.BLIZZARD_SWORD)) {

					// Between 9 and 400, so a target right next to the bot does not trigger it.
					if (d2 > 3.0 * 3.0 && d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BLIZZARD, now)) {
							net.dallavio.weapontu.ability.BlizzardAction.cast(this);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BLIZZARD, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.WIND_BLADE)) {

					// The upper bound 200 is not a square like the others; it is about 14.1
					// squared.
					if (d2 > 3.0 * 3.0 && d2 < 200.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.WIND, now)) {
							net.dallavio.weapontu.ability.WindBladeAction.cast(this);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.WIND, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.DRAGONFLAME_CATALYST)) {
					// Under 100 it breathes on the DRAGON_BREATH cooldown. From 100 up to 400,
					// bursts need DRAGON_CRYSTAL_CHARGES above 0, taken as 4 when absent, and more
					// than 60 since lastDragonBreathTick; no WeaponTuState cooldown is checked for
					// them.
					if (d2 < 10.0 * 10.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DRAGON_BREATH, now)) {
							net.dallavio.weapontu.ability.DragonBreathAction.breathe(this, now, this.method_5667());
							this.method_6104(class_1268.field_5808);
						}
					} else if (d2 >= 10.0 * 10.0 && d2 < 20.0 * 20.0) {
						int charges = net.dallavio.weapontu.WeaponTuState.DRAGON_CRYSTAL_CHARGES.getOrDefault(this.method_5667(), 4);
						if (charges > 0 && now - this.lastDragonBreathTick > 60L) {
							this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
							net.dallavio.weapontu.ability.DragonBreathAction.burst(this, now, this.method_5667());
							this.lastDragonBreathTick = now;
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.SONIC_CROSSBOW)) {

					// Between 4 and 400 (2 and 20 squared).
					if (d2 > 2.0 * 2.0 && d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());

						// A decoy stays at -1 after its shot, so it fires again only after leaving
						// range or another step resets sonicTicks. Other bots are set back to 0.
						if (this.sonicTicks < 0) {
							if (!this.method_5752().contains("shadow_clone_decoy")) {
								this.sonicTicks = 0;
							}
						} else {
							if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SONIC, now)) {
								// Counts 0 to 40 while applying field_5909, so the shot comes on
								// the 41st call. Each shot writes the SONIC cooldown, which resets
								// the count on later calls.
								if (this.sonicTicks < 40) {
									this.sonicTicks++;
									this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
								} else {
									net.dallavio.weapontu.SonicCrossbowItem.shootByMob(this, sw, hand);
									net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SONIC, now);

									if (this.method_5752().contains("shadow_clone_decoy")) {
										this.sonicTicks = -1;
									} else {
										this.sonicTicks = 0;
									}
									this.method_6104(class_1268.field_5808);
								}
							} else {
								this.sonicTicks = 0;
							}
						}
					} else {
						this.sonicTicks = 0;
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.SHRINK_RAY)) {

					// Between 16 and 400 (4 and 20 squared), with the same 40-call charge.
					if (d2 > 4.0 * 4.0 && d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHRINK_RAY, now)) {
							if (this.chargeCounter <= 0) {
								this.chargeCounter = 40;
							} else {
								this.chargeCounter--;
								if (this.chargeCounter <= 0) {
									// method_43056 picks between the two
									// ProjectileTickHandler.shoot overloads; only the second is
									// given lockedTarget.
									if (this.method_59922().method_43056()) {
										net.dallavio.weapontu.ability.ProjectileTickHandler.shoot(this, now);
									} else {
										net.dallavio.weapontu.ability.ProjectileTickHandler.shoot(sw, lockedTarget, now);
									}
									net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHRINK_RAY, now);
									this.method_6104(class_1268.field_5808);
								} else {
									this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
								}
							}
						} else {
							this.chargeCounter = 0;
						}
					} else {
						this.chargeCounter = 0;
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.LICH_STAFF)) {

					if (d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.LICH_STAFF, now)) {
							net.dallavio.weapontu.ability.LichStaffAction.cast(this, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.BEEHIVE_BLASTER)) {

					// Between 4 and 256 (2 and 16 squared). The fire path does not write a
					// cooldown here.
					if (d2 > 2.0 * 2.0 && d2 < 16.0 * 16.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BEEHIVE_BLASTER, now)) {
							if (this.chargeCounter <= 0) {
								this.chargeCounter = 40;
							} else {
								this.chargeCounter--;
								if (this.chargeCounter <= 0) {
									net.dallavio.weapontu.ability.BeehiveAction.fire(this, now);
									this.method_6104(class_1268.field_5808);
								} else {
									this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
								}
							}
						} else {
							this.chargeCounter = 0;
						}
					} else {
						this.chargeCounter = 0;
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.GUARDIAN_CANNON)) {

					// While negative, the counter climbs by one per call in this branch and
					// nothing else happens. At 0 and in range, charging starts again.
					if (this.guardianCannonTicks < 0) {

						this.guardianCannonTicks++;
					} else if (d2 < 24.0 * 24.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());


						this.method_5942().method_6340();

						this.guardianCannonTicks++;
						this.method_6092(new class_1293(class_1294.field_5909, 5, 2, false, false)); 


						// With the increment before this check, call 40 fires first and call 140
						// fires last, 101 calls in all. GuardianCannonAction.fire receives the
						// count.
						if (this.guardianCannonTicks >= 40 && this.guardianCannonTicks <= 140) {
							net.dallavio.weapontu.ability.GuardianCannonAction.fire(this, sw, this.guardianCannonTicks);
						}


						if (this.guardianCannonTicks > 140) {
							net.dallavio.weapontu.ability.GuardianCannonAction.stop(this);
							this.guardianCannonTicks = -600;
						}
					} else {

						// Leaving the 576 range (24 squared) while charging stops the cannon and
						// starts the same -600 wait.
						if (this.guardianCannonTicks > 0) {
							net.dallavio.weapontu.ability.GuardianCannonAction.stop(this);
							this.guardianCannonTicks = -600;
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.DRAGON_KATANA)) {

					if (d2 > 10.0 * 10.0 && d2 < 25.0 * 25.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DRAGON_KATANA, now)) {
							net.dallavio.weapontu.ability.DragonKatanaAction.cast(this, now);
							sw.method_8396(null, this.method_24515(), class_3417.field_14879, class_3419.field_15251, 1.0F, 1.0F);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.RIBBIT_REEL)) {

					// Needs method_6369 on method_5985 for the target as well as the 16 to 400
					// window. An active hop for this UUID in CloudSwordTicker.activeHops resets
					// the charge.
					if (d2 > 4.0 * 4.0 && d2 < 20.0 * 20.0 && this.method_5985().method_6369(lockedTarget)) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.RIBBIT_REEL, now)) {
							if (!net.dallavio.weapontu.ability.CloudSwordTicker.activeHops.containsKey(this.method_5667())) {
								if (this.chargeCounter <= 0) {
									this.chargeCounter = 40;
								} else {
									this.chargeCounter--;
									if (this.chargeCounter <= 0) {
										net.dallavio.weapontu.ability.CloudSwordTicker.hop(this);
										net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.RIBBIT_REEL, now);
										this.method_6104(class_1268.field_5808);
									} else {
										this.method_6092(new class_1293(class_1294.field_5909, 2, 2, false, false, false));
									}
								}
							} else {
								this.chargeCounter = 0;
							}
						} else {
							this.chargeCounter = 0;
						}
					} else {
						this.chargeCounter = 0;
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.MJOLNIR)) {
					if (d2 < 20.0 * 20.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.MJOLNIR, now)) {
							net.dallavio.weapontu.ability.MjolnirAction.strike(this, now);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.MJOLNIR, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.SCULKWEAVERS_LANTERN)) {

					if (d2 <= 10.0 * 10.0) {
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SCULKWEAVERS_LANTERN, now)) {
							net.dallavio.weapontu.ability.BlockBreakHandler.cast(this);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SCULKWEAVERS_LANTERN, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else if (hand.method_31574(net.dallavio.weapontu.ModItems.VILLAGER_WAND)) {

					// Under 1600 (40 squared). VillagerWandHandler.cast gets lockedTarget
					// directly.
					if (d2 < 40.0 * 40.0) {
						this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());
						if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VILLAGER_WAND, now)) {
							net.dallavio.weapontu.ability.VillagerWandHandler.cast(this, lockedTarget, now);
							net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VILLAGER_WAND, now);
							this.method_6104(class_1268.field_5808);
						}
					}
				} else {
					// Juggernaut handling for any other class_1753 item between 4 and 400.
					// Navigation stops and sonicTicks counts to 20 between arrows.
					if (this.method_5752().contains("juggernaut_bot") && hand.method_7909() instanceof net.minecraft.class_1753) {

						if (d2 > 2.0 * 2.0 && d2 <= 20.0 * 20.0) {
							this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());

							this.method_5942().method_6340();
							this.sonicTicks++;
							if (this.sonicTicks >= 20) {
								this.sonicTicks = 0;


								net.minecraft.class_1667 arrow = net.minecraft.class_1299.field_6122.method_5883(sw);
								if (arrow != null) {
									arrow.method_7432(this);
									arrow.method_23327(this.method_23317(), this.method_23320() - 0.1, this.method_23321());

									// Lead the shot by the target's velocity
									class_243 targetVec = lockedTarget.method_18798();
									// Leads by the target's velocity over dist / 3 calls. Example:
									// at a distance of 12, predictionTicks is 4, so a target
									// moving 0.25 per call on x is aimed 1.0 block ahead.
									double dist = Math.sqrt(d2);
									double predictionTicks = dist / 3.0;
									double px = lockedTarget.method_23317() + targetVec.field_1352 * predictionTicks;
									double pz = lockedTarget.method_23321() + targetVec.field_1350 * predictionTicks;

									double dx = px - this.method_23317();
									double dy = lockedTarget.method_23323(0.5) - arrow.method_23318();
									double dz = pz - this.method_23321();

									// Adds dist * 0.15 to dy for the arc, so 12 adds 1.8. A spread
									// of 0.0F makes the juggernaut shot exact.
									arrow.method_7485(dx, dy + dist * 0.15, dz, 3.0F, 0.0F);

									// Any level above 0 of the field_9126 entry in the bow's
									// field_49633 component sets method_5639(100.0F) on the arrow.
									net.minecraft.class_9304 enchants = hand.method_57824(net.minecraft.class_9334.field_49633);
									if (enchants != null) {
										java.util.Optional<? extends net.minecraft.class_6880<net.minecraft.class_1887>> optPower = sw.method_30349().method_30530(net.minecraft.class_7924.field_41265).method_40264(net.minecraft.class_1893.field_9126);
										if (optPower.isPresent() && enchants.method_57536(optPower.get()) > 0) {
											arrow.method_5639(100.0F);
										}
									}

									sw.method_8649(arrow);
									sw.method_8396(null, this.method_24515(), class_3417.field_14600, class_3419.field_15251, 1.0F, 1.0F);

									// The item-specific steps run after method_8649 adds the arrow
									// to the world; four of the five add a label through
									// method_5780.
									if (hand.method_31574(net.dallavio.weapontu.ModItems.ARTEMIS_BOW)) {
										net.dallavio.weapontu.ability.ArtemisAction.apply(arrow, this);
									} else if (hand.method_31574(net.dallavio.weapontu.ModItems.PHANTOM_LONGBOW)) {
										arrow.method_5780("phantom_longbow_processed");
										net.dallavio.weapontu.ability.PhantomLongbowHelper.apply(arrow, this);
									} else if (hand.method_31574(net.dallavio.weapontu.ModItems.ENDER_BOW)) {
										arrow.method_5780("ender_bow_processed");
										net.dallavio.weapontu.ability.EnderBowHelper.apply(arrow, this, false);
									} else if (hand.method_31574(net.dallavio.weapontu.ModItems.TEMPEST_BOW)) {
										arrow.method_5780("tempest_barrage_arrow");
									} else if (hand.method_31574(net.dallavio.weapontu.ModItems.EAGLE_BOW)) {
										arrow.method_5780("eagle_in_air_shot");
									}
								}
							}
						} else {
							if (this.sonicTicks > 0) this.sonicTicks = 0;
						}
					} else if (hand.method_7909() instanceof net.minecraft.class_1753) {
						if (d2 > 2.0 * 2.0 && d2 <= 20.0 * 20.0) {
							this.method_5702(net.minecraft.class_2183.class_2184.field_9851, lockedTarget.method_33571());

							this.method_5942().method_6340();
							this.sonicTicks++;
							if (this.sonicTicks >= 20) {
								this.sonicTicks = 0;


								net.minecraft.class_1667 arrow = net.minecraft.class_1299.field_6122.method_5883(sw);
								if (arrow != null) {
									arrow.method_7432(this);
									arrow.method_23327(this.method_23317(), this.method_23320() - 0.1, this.method_23321());

									class_243 targetVec = lockedTarget.method_18798();
									double dist = Math.sqrt(this.method_5858(lockedTarget));
									double predictionTicks = dist / 3.0;
									double px = lockedTarget.method_23317() + targetVec.field_1352 * predictionTicks;
									double pz = lockedTarget.method_23321() + targetVec.field_1350 * predictionTicks;

									double dx = px - this.method_23317();
									double dy = lockedTarget.method_23323(0.5) - arrow.method_23318();
									double dz = pz - this.method_23321();

									arrow.method_7485(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.15, dz, 3.0F, 0.3F);

									net.minecraft.class_9304 enchants = hand.method_57824(net.minecraft.class_9334.field_49633);
									if (enchants != null) {
										java.util.Optional<? extends net.minecraft.class_6880<net.minecraft.class_1887>> optPower = sw.method_30349().method_30530(net.minecraft.class_7924.field_41265).method_40264(net.minecraft.class_1893.field_9126);
										if (optPower.isPresent() && enchants.method_57536(optPower.get()) > 0) {
											arrow.method_5639(100.0F);
										}
									}

									sw.method_8649(arrow);
									sw.method_8396(null, this.method_24515(), class_3417.field_14600, class_3419.field_15251, 1.0F, 1.0F);

									if (hand.method_31574(net.dallavio.weapontu.ModItems.ARTEMIS_BOW)) {
										net.dallavio.weapontu.ability.ArtemisAction.apply(arrow, this);
									} else if (hand.method_31574(net.dallavio.weapontu.ModItems.PHANTOM_LONGBOW)) {
										arrow.method_5780("phantom_longbow_processed");
										net.dallavio.weapontu.ability.PhantomLongbowHelper.apply(arrow, this);
									} else if (hand.method_31574(net.dallavio.weapontu.ModItems.ENDER_BOW)) {
										arrow.method_5780("ender_bow_processed");
										net.dallavio.weapontu.ability.EnderBowHelper.apply(arrow, this, false);
									} else if (hand.method_31574(net.dallavio.weapontu.ModItems.TEMPEST_BOW)) {
										arrow.method_5780("tempest_barrage_arrow");
									} else if (hand.method_31574(net.dallavio.weapontu.ModItems.EAGLE_BOW)) {
										arrow.method_5780("eagle_in_air_shot");
									}
								}
							}
						} else {
							if (this.sonicTicks > 0) this.sonicTicks = 0;
						}
					}
				}
			} else {
				// With no live target, a charging cannon resets to 0 without
				// GuardianCannonAction.stop, and a negative wait keeps counting up.
				if (this.guardianCannonTicks > 0) {
					this.guardianCannonTicks = 0;
				} else if (this.guardianCannonTicks < 0) {
					this.guardianCannonTicks++;
				}
			}
		}
	}

	/**
	 * A friendly entity is never accepted by this check.
	 */
	@Override
	public boolean method_18395(class_1309 target) {
		if (isFriendly(target)) return false;
		return super.method_18395(target);
	}

	/**
	 * An attack from a friendly attacker is not acted on.
	 */
	@Override
	public boolean method_6178(class_1309 attacker, class_1309 target) {
		if (isFriendly(attacker)) return false;
		return super.method_6178(attacker, target);
	}

	/**
	 * Sets the owner UUID, calls method_6173(true, true), copies the player's method_5477 name and
	 * calls method_5880(true), in that order.
	 */
	public void bindToPlayer(class_1657 player) {
		this.method_6174(player.method_5667());
		this.method_6173(true, true);
		this.method_5665(player.method_5477());
		this.method_5880(true);
	}

	/**
	 * Friendly when method_6171 holds in either direction for another BotEntity, or when both bots
	 * have the same non-null method_6139. The non-null check keeps two ownerless bots from
	 * counting as friends.
	 */
	private boolean isFriendly(class_1309 target) {
		if (this.method_6171(target)) return true;
		if (target instanceof BotEntity) {
			BotEntity otherBot = (BotEntity) target;
			if (otherBot.method_6171(this)) return true;
			if (this.method_6139() != null && this.method_6139().equals(otherBot.method_6139())) return true;
		}
		// A shared class_268 from method_5781 counts too; with no class_268 on this bot, that
		// check is skipped.
		if (this.method_5781() != null && this.method_5781().method_1206(target.method_5781())) return true;
		return false;
	}

	/**
	 * Juggernauts accept only players JuggernautEventHandler tracks, and that check comes before
	 * the class_1657 test.
	 */
	private boolean isValidPlayerTarget(class_1309 target) {
		if (this.method_5752().contains("juggernaut_bot")) {
			return net.dallavio.weapontu.ability.JuggernautEventHandler.isTracked(target.method_5667());
		}

		if (!(target instanceof class_1657)) return false;

		if (this.isFriendly(target)) return false;

		// With no method_35057 entity, any non-friendly player qualifies. Otherwise that entity
		// itself and players in its class_268 are excluded.
		class_1309 aggressor = this.method_35057();
		if (aggressor == null) return true; 
		if (target.equals(aggressor)) return false;

		class_268 myTeam = aggressor.method_5781();
		class_268 targetTeam = target.method_5781();

		if (myTeam != null && myTeam.method_1206(targetTeam)) return false;

		return true;
	}

	/**
	 * A juggernaut and a non-juggernaut always fight, two juggernauts never do, and bots with
	 * neither side labeled "weapontu_bot" are ignored. Example: two "weapontu_bot" bots that are
	 * not allies target each other.
	 */
	private boolean isValidBotTarget(class_1309 target) {
		if (target instanceof BotEntity) {
			BotEntity t = (BotEntity) target;
			if (target == this || this.isFriendly(target)) return false;

			boolean isThisJugg = this.method_5752().contains("juggernaut_bot");
			boolean isTargetJugg = t.method_5752().contains("juggernaut_bot");
			if (isThisJugg && isTargetJugg) return false;
			if (isThisJugg != isTargetJugg) return true;

			boolean isThisWT = this.method_5752().contains("weapontu_bot");
			boolean isTargetWT = t.method_5752().contains("weapontu_bot");
			if (!isThisWT && !isTargetWT) return false;

			// A bot counts as an ally when it has the "bot_ally" label or its method_35057 entity
			// is a class_1657. Two allies fight only when both have a class_268 and those differ.
			boolean isThisAlly = this.method_5752().contains("bot_ally") || this.method_35057() instanceof class_1657;
			boolean isTargetAlly = t.method_5752().contains("bot_ally") || t.method_35057() instanceof class_1657;

			if (isThisAlly && isTargetAlly) {
				return this.method_5781() != null && t.method_5781() != null && !this.method_5781().method_1206(t.method_5781());
			} else if (isThisAlly != isTargetAlly) {
				return true;
			} else if (!isThisAlly && !isTargetAlly) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	@Override
	public class_1296 method_5613(class_3218 world, class_1296 entity) { return null; }

	/**
	 * Only ticksUntilDespawn is added to what the parent writes.
	 */
	@Override
	public void method_5652(class_2487 compound) {
		super.method_5652(compound);
		compound.method_10569("TicksUntilDespawn", this.ticksUntilDespawn);
	}

	@Override
	public void method_5749(class_2487 compound) {
		super.method_5749(compound);
		// Reads only when the key is present, so a compound without it leaves the -1 default in
		// place.
		if (compound.method_10545("TicksUntilDespawn")) {
			this.ticksUntilDespawn = compound.method_10550("TicksUntilDespawn");
		}
	}

	/**
	 * Rejects every stack.
	 */
	@Override
	public boolean method_6481(class_1799 stack) {
		return false;
	}

	/**
	 * Checks run in order, and each one that cancels returns false before the parent call. That
	 * order means EXCALIBUR charges are used up on a lethal hit before the AXOLOTL_BOOTS save is
	 * tried.
	 */
	@Override
	public boolean method_5643(class_1282 source, float amount) {
		if (this.method_5679(source)) return false;

		// Damage whose method_5529 entity equals this bot's method_35057 entity is ignored.
		if (source.method_5529() != null && source.method_5529().equals(this.method_35057())) return false;

		if (!this.method_37908().method_8608() && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.SHADOW_BLADE)) {
			net.dallavio.weapontu.ability.HarpoonTicker.onDamaged(this, this.method_5667());
		}


		// While holding EVOKER_WAND, sources tagged field_42247 are cancelled.
		if (!this.method_37908().method_8608() && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)) {
			if (source.method_48789(class_8103.field_42247)) return false;
		}

		// Any source not tagged field_42242 uses one charge and deals nothing. Example: three hits
		// empty the charges, and the fourth reaches the later checks.
		if (this.method_6047().method_31574(net.dallavio.weapontu.ModItems.EXCALIBUR) && this.excaliburCharges > 0) {
			if (!source.method_48789(net.minecraft.class_8103.field_42242)) {
				this.excaliburCharges--;
				if (this.method_37908() instanceof class_3218) {
					class_3218 swj = (class_3218) this.method_37908();
					swj.method_8396(null, this.method_24515(), net.minecraft.class_3417.field_15150, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
					swj.method_14199(net.minecraft.class_2398.field_11207, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 10, 0.5, 0.5, 0.5, 0.1);
				}
				return false;
			}
		}

		// Only hits that would bring health to 0 or below, from sources not tagged field_42242,
		// reach the boots save.
		if (this.method_6032() - amount <= 0 && !source.method_48789(net.minecraft.class_8103.field_42242)) {
			net.minecraft.class_1799 boots = this.method_6118(net.minecraft.class_1304.field_6166);
			if (!boots.method_7960() && boots.method_31574(net.dallavio.weapontu.ModItems.AXOLOTL_BOOTS)) {
				long now = this.method_5682() != null ? this.method_5682().method_3780() : 0L;
				// With no stored entry, the save fires at once. Without a server, now is 0, so no
				// later save fires.
				Long lastTrigger = net.dallavio.weapontu.WeaponTuState.ZOMBIE_AXOLOTL_CD.get(this.method_5667());
				if (lastTrigger == null || now > lastTrigger + 2400L) {

					// The save adds 250 health, calls method_6012 and applies field_5907 at
					// amplifier 4 for 160 before cancelling the damage. Example: a save at 1000
					// allows the next one only after 3400.
					this.method_6025(250.0f);
					this.method_6012(); 
					this.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5907, 160, 4, false, false, false)); 

					if (this.method_37908() instanceof class_3218) {
						class_3218 swj = (class_3218) this.method_37908();
						swj.method_14199(net.minecraft.class_2398.field_11201, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 10, 0.2, 0.2, 0.2, 0.1);
					}

					net.dallavio.weapontu.WeaponTuState.ZOMBIE_AXOLOTL_CD.put(this.method_5667(), now);
					return false; 
				}
			}
		}

		return super.method_5643(source, amount);
	}

	/**
	 * Picks a tool for the block at pos: field_8377 for field_33715, field_8556 for field_33713,
	 * an empty hand for field_33716, and no change otherwise. Callers copy the held stack before
	 * calling and put it back when their goal stops.
	 */
	private static void equipFromBlock(BotEntity bot, net.minecraft.class_2338 pos) {
		if (!bot.method_5752().contains("juggernaut_bot") && !bot.method_5752().contains("weapontu_bot")) return;
		if (pos == null || !(bot.method_37908() instanceof class_3218)) return;


		// A held WARPICK is never swapped out.
		if (bot.method_6047().method_31574(net.dallavio.weapontu.ModItems.WARPICK)) {
			return;
		}

		class_3218 sw = (class_3218) bot.method_37908();
		class_2680 state = sw.method_8320(pos);
		net.minecraft.class_1799 tool = null;

		if (state.method_26164(net.minecraft.class_3481.field_33715)) {
			tool = new net.minecraft.class_1799(net.minecraft.class_1802.field_8377);
		} else if (state.method_26164(net.minecraft.class_3481.field_33713)) {
			tool = new net.minecraft.class_1799(net.minecraft.class_1802.field_8556);
		} else if (state.method_26164(net.minecraft.class_3481.field_33716)) {
			bot.method_5673(class_1304.field_6173, net.minecraft.class_1799.field_8037);
			return;
		}

		if (tool != null) {
			// The tool gets level 2 of field_9131 from the registry before it is equipped.
			tool.method_7978(bot.method_37908().method_30349().method_30530(class_7924.field_41265).method_40290(class_1893.field_9131), 2);
			bot.method_5673(net.minecraft.class_1304.field_6173, tool);
		}
	}

	/**
	 * Returns the parent's method_37908 result.
	 */
	@Override
	public net.minecraft.class_1924 method_48926() {
		return super.method_37908(); 
	}

	/**
	 * Air escape goal. When the two blocks at the feet allow it, field_10149 halves are placed
	 * there and the bot holds still until method_5669 is back to method_5748. Otherwise it pushes
	 * upward and jumps. method_6270 turns both halves back into field_10124.
	 */
	static class FluidEscapeGoal extends net.minecraft.class_1352 {
		private final BotEntity bot;
		private net.minecraft.class_2338 pos;
		private int ticks = 0;

		public FluidEscapeGoal(BotEntity bot) {
			this.bot = bot;
			method_6265(java.util.EnumSet.of(net.minecraft.class_1352.class_4134.field_18405, net.minecraft.class_1352.class_4134.field_18406, net.minecraft.class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			if (bot.method_5669() <= 60 && bot.method_37908().method_8316(bot.method_24515()).method_15767(net.minecraft.class_3486.field_15517)) {
				return true;
			}
			return false;
		}

		/**
		 * With blocks placed, the goal runs until method_5669 refills. Without them, it runs while
		 * method_5669 is 90 or less, a wider bound than the 60 start threshold, so the goal does
		 * not flicker on and off.
		 */
		@Override
		public boolean method_6266() {
			if (this.pos != null) {
				return bot.method_5669() < bot.method_5748();
			}
			return bot.method_5669() <= 90 && bot.method_37908().method_8316(bot.method_24515()).method_15767(net.minecraft.class_3486.field_15517);
		}

		@Override
		public void method_6269() {
			this.ticks = 0;
			net.minecraft.class_2338 p = bot.method_24515();

			if (bot.method_37908().method_8316(p).method_15767(net.minecraft.class_3486.field_15517) && bot.method_37908() instanceof class_3218) {
				class_3218 sw = (class_3218) bot.method_37908();

				// Place a door to open an air pocket underwater
				if (sw.method_8320(p).method_45474() && sw.method_8320(p.method_10084()).method_45474()) {
					sw.method_8501(p, net.minecraft.class_2246.field_10149.method_9564().method_11657(net.minecraft.class_2323.field_10946, net.minecraft.class_2756.field_12607));
					sw.method_8501(p.method_10084(), net.minecraft.class_2246.field_10149.method_9564().method_11657(net.minecraft.class_2323.field_10946, net.minecraft.class_2756.field_12609));
					this.pos = p;
				} else {
					// With pos null, method_6268 takes the swim-up path and method_6270 removes
					// nothing.
					this.pos = null;
				}
			} else {
				this.pos = null;
			}
		}

		@Override
		public void method_6268() {
			// Zero velocity and stopped navigation keep the bot inside the placed pocket.
			if (this.pos != null) {
				bot.method_5942().method_6340();
				bot.method_18800(0, 0, 0); 
				ticks++;
			} else {
				bot.method_18800(bot.method_18798().field_1352, 0.3, bot.method_18798().field_1350);
				bot.method_5993().method_6233();
			}
		}

		@Override
		public void method_6270() {
			// Both blocks become field_10124 whatever is there now.
			if (this.pos != null && bot.method_37908() instanceof class_3218) {
				class_3218 sw = (class_3218) bot.method_37908();
				sw.method_8501(this.pos, class_2246.field_10124.method_9564());
				sw.method_8501(this.pos.method_10084(), class_2246.field_10124.method_9564());
			}
			this.pos = null;
			this.ticks = 0;
		}
	}

	/**
	 * Digging goal in five phases: break the block ahead at feet and head height, break the one
	 * below it, place field_10382 and block other movement, move into the gap, then clear the
	 * water. Level targets get a passage, and targets more than two blocks below get a way down.
	 */
	static class TowerBuildGoal extends net.minecraft.class_1352 {
		private final BotEntity bot;
		private net.minecraft.class_2338 pos;
		private int phase = 0;
		private int ticks = 0;
		private net.minecraft.class_1799 savedStack = net.minecraft.class_1799.field_8037;
		private boolean sameLevel = false;

		public TowerBuildGoal(BotEntity bot) {
			this.bot = bot;
			this.method_6265(java.util.EnumSet.of(net.minecraft.class_1352.class_4134.field_18405, net.minecraft.class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("juggernaut_bot") && !bot.method_5752().contains("weapontu_bot")) return false;
			class_1309 t = bot.method_5968();
			if (t == null || !t.method_5805()) return false;

			double dy = t.method_23318() - bot.method_23318();
			if (!bot.isCharged()) {
				return false;
			}

			// Target more than two blocks below: dig down; roughly level: walk through
			sameLevel = false;
			// Example: dy = 1 sets sameLevel; dy = 3 is refused; dy = -3 leaves sameLevel false
			// and digs down.
			if (dy > -2.0) {
				if (Math.abs(dy) > 2.0) return false;
				sameLevel = true;
			}

			if (bot.method_37908().method_8311(bot.method_24515())) return false;

			double dx = t.method_23317() - bot.method_23317();
			double dz = t.method_23321() - bot.method_23321();
			if (dx * dx + dz * dz < 0.01) return false;
			class_243 dir = new class_243(dx, 0, dz).method_1029();
			// The probe block is one unit toward the target at the bot's y + 0.2. It needs a
			// non-empty shape there, one above or one below, and the block below must have
			// hardness 0 to 5.
			net.minecraft.class_2338 test = net.minecraft.class_2338.method_49637(bot.method_23317() + dir.field_1352, bot.method_23318() + 0.2, bot.method_23321() + dir.field_1350);
			boolean wallB = !bot.method_37908().method_8320(test).method_26220(bot.method_37908(), test).method_1110();
			boolean wallU = !bot.method_37908().method_8320(test.method_10084()).method_26220(bot.method_37908(), test.method_10084()).method_1110();
			boolean floorD = !bot.method_37908().method_8320(test.method_10074()).method_26220(bot.method_37908(), test.method_10074()).method_1110();

			if (!wallB && !wallU && !floorD) return false;

			float tHardSlot = bot.method_37908().method_8320(test.method_10074()).method_26204().method_36555(); if (tHardSlot < 0 || tHardSlot > 5.0) return false;

			this.pos = test;
			return true;
		}

		@Override
		public boolean method_6266() {
			class_1309 t = bot.method_5968();
			if (t == null || !t.method_5805()) return false;

			// A level dig runs until the target is within 9 (3 squared); a downward dig runs while
			// the target stays at least one block below.
			if (sameLevel) {
				return bot.method_5858(t) > 3.0 * 3.0;
			}
			return t.method_23318() - bot.method_23318() <= -1.0;
		}

		@Override
		public void method_6269() {
			bot.resetCharge(); 

			this.phase = 0;
			this.ticks = 0;
			bot.method_5942().method_6340();

			class_1309 t = bot.method_5968();
			// A tool is fitted only when the target is farther than 9, using the block below pos;
			// savedStack is put back in method_6270.
			if (t != null && bot.method_5858(t) > 3.0 * 3.0) {
				this.savedStack = bot.method_6047().method_7972();

				BotEntity.equipFromBlock(bot, this.pos.method_10074());
			}
		}

		@Override
		public void method_6268() {
			class_1309 t = bot.method_5968();
			if (t == null || this.pos == null) return;
			bot.method_5988().method_6230(this.pos.method_10263() + 0.5, this.pos.method_10264() + 0.5, this.pos.method_10260() + 0.5, 30.0f, 30.0f);
			this.ticks++;

			// Phases 0 and 1 each last 15 calls; phase 2 runs once, and phases 3 and 4 end on
			// their own tests.
			switch (this.phase) {
				case 0: 

					this.breakBlock(this.pos);
					this.breakBlock(this.pos.method_10084());
					if (this.ticks >= 15) { 
						this.ticks = 0; 
						this.phase = 1; 
					}
					break;
				case 1: 

					if (sameLevel) {

						this.breakBlock(this.pos.method_10074());
					} else {

						this.breakBlock(this.pos.method_10074());
					}
					if (this.ticks >= 15) { this.ticks = 0; this.phase = 2; }
					break;
				case 2: 

					// field_15518 fluid one or two below pos ends the dig by clearing pos and
					// going back to phase 0.
					if (bot.method_37908().method_8320(this.pos.method_10074()).method_26227().method_15767(net.minecraft.class_3486.field_15518) ||
						bot.method_37908().method_8320(this.pos.method_10087(2)).method_26227().method_15767(net.minecraft.class_3486.field_15518)) { this.pos = null; this.phase = 0; this.ticks = 0; return; }

					// Water goes into the block above pos only when that block passes
					// method_26215. method_5796(true) and blockingTarget stay set until phase 3
					// ends or method_6270 runs.
					net.minecraft.class_2338 jump = this.pos.method_10084();
					if (bot.method_37908().method_8320(jump).method_26215()) {
						bot.method_37908().method_8501(jump, net.minecraft.class_2246.field_10382.method_9564());
						bot.method_23667(class_1268.field_5808, true);
					}
					bot.method_5796(true);
					bot.blockingTarget = true;
					this.phase = 3;
					this.ticks = 0;
					break;
				case 3: 
					bot.method_5942().method_6340();
					// A level dig pushes 0.25 toward the centre of pos until within 0.6 or 40
					// calls; a downward dig pushes -0.2 until y is within 0.3 above the floor of
					// the hole or 40 calls.
					if (sameLevel) {

						class_243 dir = new class_243(this.pos.method_10263() + 0.5 - bot.method_23317(), 0, this.pos.method_10260() + 0.5 - bot.method_23321()).method_1029();
						bot.method_18800(dir.field_1352 * 0.25, 0, dir.field_1350 * 0.25);
						bot.field_6037 = true;
						if (bot.method_5649(this.pos.method_10263() + 0.5, bot.method_23318(), this.pos.method_10260() + 0.5) < 0.6 || this.ticks >= 40) {
							this.phase = 4; 
							this.ticks = 0;
							bot.method_5796(false);
							bot.blockingTarget = false;
						}
					} else {

						bot.method_18800(0, -0.2, 0);
						if (bot.method_23318() <= this.pos.method_10074().method_10264() + 0.3 || this.ticks >= 40) {
							this.phase = 4;
							this.ticks = 0;
							bot.method_5796(false);
							bot.blockingTarget = false;
						}
					}
					break;
				case 4: 

					// Only blocks whose fluid has the field_15517 tag become field_10124, so water
					// at the three spots is removed and solid blocks are left.
					for (net.minecraft.class_2338 p : new net.minecraft.class_2338[]{this.pos, this.pos.method_10084(), this.pos.method_10074()}) {
						if (bot.method_37908().method_8320(p).method_26227().method_15767(net.minecraft.class_3486.field_15517)) {
							bot.method_37908().method_8501(p, net.minecraft.class_2246.field_10124.method_9564());
						}
					}
					bot.method_23667(class_1268.field_5808, true); 
					this.pos = null; this.phase = 0; this.ticks = 0;
					break;
			}
		}

		/**
		 * Breaks only blocks that are not method_26215, have a non-empty shape and have hardness 0
		 * to 5. Negative hardness, and anything above 5, is left alone.
		 */
		private void breakBlock(net.minecraft.class_2338 p) {
			class_2680 state = bot.method_37908().method_8320(p);
			float hard = state.method_26204().method_36555();
			if (!state.method_26215() && !state.method_26220(bot.method_37908(), p).method_1110() && hard >= 0 && hard <= 5.0) {
				bot.method_37908().method_8651(p, true, bot);
			}
		}

		/**
		 * Clears every flag the phases set, so an interrupted dig does not leave blockingTarget
		 * on, and puts back the tool-swapped stack.
		 */
		@Override
		public void method_6270() {
			this.pos = null;
			this.phase = 0;
			this.ticks = 0;
			this.sameLevel = false;
			bot.method_5796(false);
			bot.blockingTarget = false;
			if (!this.savedStack.method_7960()) {
				bot.method_5673(class_1304.field_6173, this.savedStack.method_7972());
				this.savedStack = net.minecraft.class_1799.field_8037;
			}
		}
	}

	/**
	 * Breaks one block between the bot and its target over time. Nearer hits and distances are
	 * tried first, and a lower block is skipped when the bot could step over it. The goal ends
	 * when the block is gone, and the held stack is put back.
	 */
	static class BlockBreakGoal extends class_1352 {
		private final BotEntity bot;
		private net.minecraft.class_2338 target;
		private int progress;
		private int lastStage = -1;
		private net.minecraft.class_1799 savedStack = net.minecraft.class_1799.field_8037;

		public BlockBreakGoal(BotEntity bot, double speedMod) {
			this.bot = bot;
			this.method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			class_1309 t = this.bot.method_5968();
			if (t == null || !t.method_5805()) return false;

			// No digging when the target is visible and within 12.25 (3.5 squared), or within 25
			// (5 squared) while field_5976 is false.
			if (this.bot.method_6057(t) && (this.bot.method_5858(t) <= 3.5 * 3.5 || (!this.bot.field_5976 && this.bot.method_5858(t) <= 5.0 * 5.0))) return false;

			boolean canDig = this.bot.isCharged();
			if (!canDig) return false;
			class_243 dir = t.method_19538().method_1020(this.bot.method_19538()).method_1029();
			double[] dists = canDig ? new double[]{0.8, 1.2, 1.8, 2.5, 3.0} : new double[]{0.8, 1.2, 1.8, 2.5};

			// The probe direction comes from the full 3D unit vector, so a target above or below
			// shifts the probed blocks vertically as well.
			for (double dist : dists) {
				for (double yOffset : new double[]{0.2, 1.2}) {
					net.minecraft.class_2338 p = net.minecraft.class_2338.method_49637(bot.method_23317() + dir.field_1352 * dist, bot.method_23318() + yOffset, bot.method_23321() + dir.field_1350 * dist);
					class_2680 state = this.bot.method_37908().method_8320(p);
					if (canBreak(state, p)) {

						// At foot height, a breakable block is skipped when the two blocks above
						// it and the block two above the bot all have empty shapes.
						if (yOffset <= 0.5) {
							class_2680 s1 = this.bot.method_37908().method_8320(p.method_10086(1));
							class_2680 s2 = this.bot.method_37908().method_8320(p.method_10086(2));
							class_2680 headEyeState = this.bot.method_37908().method_8320(net.minecraft.class_2338.method_49637(bot.method_23317(), bot.method_23318() + 2.0, bot.method_23321()));
							if (s1.method_26220(this.bot.method_37908(), p.method_10086(1)).method_1110() && 
								s2.method_26220(this.bot.method_37908(), p.method_10086(2)).method_1110() &&
								headEyeState.method_26220(this.bot.method_37908(), net.minecraft.class_2338.method_49637(bot.method_23317(), bot.method_23318() + 2.0, bot.method_23321())).method_1110()) continue;
						}
						if (!canDig && this.bot.method_5752().contains("juggernaut_bot")) {
							if (hasSideStep(dir)) continue;
						}

						this.target = p;
						return true;
					}
				}
			}

			return false;
		}

		@Override
		public boolean method_6266() {
			if (this.target == null || this.bot.method_5968() == null || !this.bot.method_5968().method_5805()) return false;
			// resetCharge in method_6269 zeroes stillTicks, so this check can end the goal once
			// the target is visible within 16 (4 squared) and field_5976 is false.
			if (!this.bot.isCharged() && !this.bot.field_5976 && this.bot.method_6057(this.bot.method_5968()) && this.bot.method_5858(this.bot.method_5968()) <= 4.0 * 4.0) return false;
			return this.canBreak(this.bot.method_37908().method_8320(this.target), this.target);
		}

		/**
		 * Empty shapes, method_45474 blocks, the five listed block classes and hardness outside 0
		 * to 5 are all refused.
		 */
		private boolean canBreak(class_2680 state, net.minecraft.class_2338 p) {
			if (state.method_26215() || state.method_26220(this.bot.method_37908(), p).method_1110()) return false;


			if (state.method_45474()) return false;

			class_2248 b = state.method_26204();
			if (b instanceof class_2261 || b instanceof net.minecraft.class_2356 || b instanceof net.minecraft.class_2320 || b instanceof net.minecraft.class_2523 || b instanceof net.minecraft.class_2420) return false;
			float hard = b.method_36555(); return hard >= 0 && hard <= 5.0F;
		}

		// True when a walkable spot exists beside the bot, perpendicular to the given direction
		private boolean hasSideStep(class_243 dir) {
			class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352).method_1029();
			for (double off : new double[]{-2.0, -1.0, 1.0, 2.0}) {
				net.minecraft.class_2338 sp = net.minecraft.class_2338.method_49637(bot.method_23317() + side.field_1352 * off, bot.method_23318(), bot.method_23321() + side.field_1350 * off);
				class_2680 fl = this.bot.method_37908().method_8320(sp.method_10074());
				class_2680 b1 = this.bot.method_37908().method_8320(sp);
				class_2680 b2 = this.bot.method_37908().method_8320(sp.method_10084());
				boolean hasFloor = !fl.method_26220(this.bot.method_37908(), sp.method_10074()).method_1110();
				boolean hasAir = b1.method_26220(this.bot.method_37908(), sp).method_1110() && b2.method_26220(this.bot.method_37908(), sp.method_10084()).method_1110();
				if (hasFloor && hasAir) return true;
			}
			return false;
		}

		/**
		 * Only labeled bots get a tool fitted, and the saved stack is restored in method_6270.
		 */
		@Override
		public void method_6269() {
			this.bot.resetCharge(); 

			this.progress = 0;
			this.lastStage = -1;
			this.bot.method_5942().method_6340();

			if ((this.bot.method_5752().contains("juggernaut_bot") || this.bot.method_5752().contains("weapontu_bot")) && this.target != null) {
				this.savedStack = this.bot.method_6047().method_7972();
				BotEntity.equipFromBlock(this.bot, this.target);
			}
		}

		@Override
		public void method_6268() {
			if (this.target == null) return;
			this.progress++;
			this.bot.method_5942().method_6340();

			this.bot.method_5988().method_6230(this.target.method_10263() + 0.5, this.target.method_10264() + 0.5, this.target.method_10260() + 0.5, 30.0F, 30.0F);


			if (this.progress % 4 == 0) {
				this.bot.method_23667(class_1268.field_5808, true);
			}

			// Time grows with hardness, with a floor of 15. Example: hardness 1.5 gives 45 calls,
			// and at progress 9 the stage is 2. Updates go out through method_8517 only when the
			// stage changes.
			int max = Math.max(15, (int) (this.bot.method_37908().method_8320(this.target).method_26204().method_36555() * 30));
			int stage = (int) ((float) this.progress / max * 10.0f);
			if (stage != this.lastStage) {
				this.bot.method_37908().method_8517(this.bot.method_5628(), this.target, stage);
				this.lastStage = stage;
			}

			// After the break, the -1 update clears the display and target becomes null, so
			// method_6266 ends the goal on its next check.
			if (this.progress >= max) {
				this.bot.method_37908().method_8651(this.target, true, this.bot);
				this.bot.method_37908().method_8517(this.bot.method_5628(), this.target, -1);
				net.dallavio.weapontu.ability.BlockBreakEffect.play(this.bot, this.target);
				this.target = null;
			}
		}

		/**
		 * Clears the display when stopped early, so no stage is left showing on the block.
		 */
		@Override
		public void method_6270() {

			if (!this.savedStack.method_7960()) {
				this.bot.method_5673(class_1304.field_6173, this.savedStack.method_7972());
				this.savedStack = net.minecraft.class_1799.field_8037;
			}

			if (this.target != null) this.bot.method_37908().method_8517(this.bot.method_5628(), this.target, -1);
			this.target = null;
			this.progress = 0;
		}
	}

	/**
	 * With forceMelee set on a juggernaut, method_5980(null) runs on every call of this goal.
	 */
	static class ClearTargetGoal extends class_1352 {
		private final BotEntity bot;
		private final double speed;
		public ClearTargetGoal(BotEntity bot, double speed) { this.bot = bot; this.speed = speed; this.method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18405)); }
		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("juggernaut_bot")) return false;
			return bot.forceMelee;
		}
		@Override
		public void method_6268() { bot.method_5980(null); }
	}

	/**
	 * Retreat goal for "weapontu_bot" bots without the juggernaut label below 5.0 health. It walks
	 * 12 blocks straight away from the nearest threat at speed 1.35 and keeps the target cleared
	 * while running.
	 */
	static class FleeLowHealthGoal extends class_1352 {
		private final BotEntity bot;
		private double targetX, targetY, targetZ;

		public FleeLowHealthGoal(BotEntity bot) {
			this.bot = bot;
			method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("weapontu_bot")) return false;

			if (bot.method_6032() < 5.0f && bot.method_5752().contains("juggernaut_bot")) return false;
			if (bot.method_6032() >= 5.0f) return false;

			// The threat is method_6065, then method_5968, then method_18460 within 16. It must be
			// alive and within 256 (16 squared).
			class_1309 t = bot.method_6065();
			if (t == null) t = bot.method_5968();
			if (t == null || !t.method_5805()) {
				t = bot.method_37908().method_18460(bot, 16.0);
			}
			if (t == null || !t.method_5805()) return false;
			if (bot.method_5858(t) > 16.0 * 16.0) return false;
			// The offset is truncated to ints. Example: a threat 5 blocks east gives (-12, 0, 0);
			// method_8598 with field_13203 then sets the y of that column.
			class_243 away = bot.method_19538().method_1020(t.method_19538()).method_1029().method_1021(12.0);
			net.minecraft.class_2338 card = bot.method_24515().method_10069((int)away.field_1352, 0, (int)away.field_1350);

			net.minecraft.class_2338 safe = bot.method_37908().method_8598(net.minecraft.class_2902.class_2903.field_13203, card);
			targetX = safe.method_10263() + 0.5;
			targetY = safe.method_10264();
			targetZ = safe.method_10260() + 0.5;

			// Clears the target even in this start check, before the goal is known to run.
			bot.method_5980(null);
			return true;
		}

		@Override
		public void method_6269() {
			bot.method_5942().method_6337(targetX, targetY, targetZ, 1.35);
		}

		@Override
		public void method_6268() {

			bot.method_5980(null);
			bot.method_5988().method_6230(targetX, targetY + 0.5, targetZ, 30f, 30f);
		}

		/**
		 * Runs until the path finishes or health reaches 5.0.
		 */
		@Override
		public boolean method_6266() {
			return !bot.method_5942().method_6357() && bot.method_6032() < 5.0f && !bot.method_5752().contains("juggernaut_bot");
		}
	}

	/**
	 * Block-breaking climb. It starts after 100 still calls, or when the target is more than 8
	 * above and farther than 900 (30 squared) horizontally. On every fifth call it swings, fits a
	 * tool, breaks the block two up from the feet, jumps and checks progress.
	 */
	static class SlamGoal extends class_1352 {

		private final BotEntity bot;
		private int ticks = 0;
		private net.minecraft.class_1799 savedStack = net.minecraft.class_1799.field_8037;
		private int stuckTicks = 0;
		private int lastY = Integer.MIN_VALUE;

		public SlamGoal(BotEntity bot) {
			this.bot = bot;
			method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("juggernaut_bot") && !bot.method_5752().contains("weapontu_bot")) return false;
			class_1309 t = bot.method_5968();
			if (t == null || !t.method_5805()) return false;
			boolean isCharged = bot.getCharge() >= 100;
			boolean highGround = t.method_23318() - bot.method_23318() > 8.0 && (t.method_23317()-bot.method_23317())*(t.method_23317()-bot.method_23317()) + (t.method_23321()-bot.method_23321())*(t.method_23321()-bot.method_23321()) > 30.0*30.0;
			if (!isCharged && !highGround) return false;
			if (bot.method_37908().method_8311(bot.method_24515())) return false; 
			return true;
		}

		@Override
		public boolean method_6266() {
			class_1309 t = bot.method_5968();
			if (t == null || !t.method_5805()) return false;
			if (bot.method_37908().method_8311(bot.method_24515())) return false;
			if (this.stuckTicks >= 60) return false; 
			// Stops after 60 counted stuck calls, or when y reaches method_31600.
			return bot.method_23318() < bot.method_37908().method_31600(); 
		}

		@Override
		public void method_6269() {
			ticks = 0;
			stuckTicks = 0;
			lastY = bot.method_24515().method_10264();
			savedStack = bot.method_6047().method_7972();
			bot.method_5942().method_6340();
		}

		@Override
		public void method_6268() {
			ticks++;
			bot.method_5942().method_6340();
			// Horizontal motion is zeroed on every call and only y motion is kept.
			bot.method_18800(0, bot.method_18798().field_1351, 0); 

			net.minecraft.class_2338 under = bot.method_24515().method_10086(2); 
			bot.method_5988().method_6230(under.method_10263() + 0.5, under.method_10264() + 0.5, under.method_10260() + 0.5, 30.0f, 30.0f);

			if (ticks % 5 == 0) {
				bot.method_23667(class_1268.field_5808, true); 
				BotEntity.equipFromBlock(bot, under); 


				if (bot.method_37908() instanceof class_3218) {
					class_3218 sw = (class_3218) bot.method_37908();
					class_2680 b = sw.method_8320(under);
					// The hardness cap here is 50, much higher than the 5 used by the other
					// breaking goals.
					if (!b.method_26215() && b.method_26204().method_36555() >= 0 && b.method_26204().method_36555() <= 50.0) {
						sw.method_8651(under, true, bot);
						net.dallavio.weapontu.ability.BlockBreakEffect.play(bot, under); 
					}
				}
				bot.method_5993().method_6233(); 
				// stuckTicks grows by 5 each check while the block y does not rise, so twelve
				// checks without progress hit the 60 limit.
				int currentY = bot.method_24515().method_10264();
				if (currentY <= lastY) {
					stuckTicks += 5;
				} else {
					stuckTicks = 0;
				}
				lastY = currentY;
			}
		}

		@Override
		public void method_6270() {
			if (!savedStack.method_7960()) {
				bot.method_5673(class_1304.field_6173, savedStack.method_7972());
				savedStack = net.minecraft.class_1799.field_8037;
			}
			stuckTicks = 0;
		}
	}

	/**
	 * Downward dig toward a target at least 1.2 below once charged. It breaks the block one below
	 * and 0.8 ahead, or straight below within 2 blocks horizontally. It runs while the bot stays
	 * at least 1.0 above.
	 */
	static class ChargeGoal extends class_1352 {
		private final BotEntity bot;
		private class_1309 target;
		private int ticks = 0;
		private net.minecraft.class_1799 savedStack = net.minecraft.class_1799.field_8037;

		public ChargeGoal(BotEntity bot) {
			this.bot = bot;
			method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("juggernaut_bot") && !bot.method_5752().contains("weapontu_bot")) return false;
			target = bot.method_5968();
			if (target == null || !target.method_5805()) return false;
			// The start bound of 1.2 is above the 1.0 continue bound, so a bot near one edge does
			// not start and stop on alternate calls.
			if (bot.method_23318() - target.method_23318() < 1.2) return false; 
			if (!bot.isCharged()) return false; 
			return true;
		}

		@Override
		public boolean method_6266() {
			if (target == null || !target.method_5805()) return false;
			return bot.method_23318() - target.method_23318() >= 1.0;
		}

		@Override
		public void method_6269() {
			ticks = 0;
			savedStack = bot.method_6047().method_7972();
			bot.resetCharge();
		}

		@Override
		public void method_6268() {
			ticks++;
			bot.method_5942().method_6340();
			double dx = target.method_23317() - bot.method_23317();
			double dz = target.method_23321() - bot.method_23321();
			double hDist = Math.sqrt(dx*dx + dz*dz);

			net.minecraft.class_2338 breakTarget;
			if (hDist > 2.0) {

				class_243 dir = new class_243(dx, 0, dz).method_1029();
				breakTarget = net.minecraft.class_2338.method_49637(bot.method_23317() + dir.field_1352 * 0.8, bot.method_23318() - 1.0, bot.method_23321() + dir.field_1350 * 0.8);
			} else {

				breakTarget = bot.method_24515().method_10074();
			}

			bot.method_5988().method_6230(breakTarget.method_10263() + 0.5, breakTarget.method_10264() + 0.5, breakTarget.method_10260() + 0.5, 30.0f, 30.0f);

			if (ticks % 5 == 0) {
				bot.method_23667(class_1268.field_5808, true);

				if (bot.method_5858(target) > 3.0 * 3.0) {
					BotEntity.equipFromBlock(bot, breakTarget);
				}

				if (bot.method_37908() instanceof class_3218) {
					class_3218 sw = (class_3218) bot.method_37908();
					// Stops breaking once bot y - 1 is at or below the target, or when the break
					// target is within 2 of method_31607.
					if (bot.method_23318() - 1.0 <= target.method_23318()) return;
					if (breakTarget.method_10264() - 2 <= sw.method_31607()) return;

					class_2680 b = sw.method_8320(breakTarget);
					if (!b.method_26215() && b.method_26204().method_36555() >= 0 && b.method_26204().method_36555() <= 50.0) {
						net.minecraft.class_2338 below = breakTarget.method_10074();
						net.minecraft.class_2338 below2 = breakTarget.method_10087(2);
						// field_15518 fluid one or two below the break target cancels the break
						// and nudges the bot by up to 0.25 sideways and 0.2 up instead.
						boolean solidBelow = sw.method_8320(below).method_26227().method_15767(net.minecraft.class_3486.field_15518) ||
											 sw.method_8320(below2).method_26227().method_15767(net.minecraft.class_3486.field_15518);

						if (solidBelow) {

							bot.method_5762(bot.method_59922().method_43058() * 0.5 - 0.25, 0.2, bot.method_59922().method_43058() * 0.5 - 0.25);
							return;
						}

						sw.method_8651(breakTarget, true, bot);
						net.dallavio.weapontu.ability.BlockBreakEffect.play(bot, breakTarget);
					}

					// Pulls 30% of the offset toward the break target centre each time, while y
					// motion is kept.
					bot.method_18800((breakTarget.method_10263() + 0.5 - bot.method_23317()) * 0.3, bot.method_18798().field_1351, (breakTarget.method_10260() + 0.5 - bot.method_23321()) * 0.3);
					bot.field_6037 = true;
				}
			}
		}

		@Override
		public void method_6270() {
			if (!savedStack.method_7960()) {
				bot.method_5673(class_1304.field_6173, savedStack.method_7972());
				savedStack = net.minecraft.class_1799.field_8037;
			}
		}
	}

	/**
	 * Two modes picked in method_6264: pillaring up toward a higher target, or bridging across a
	 * drop by placing field_10161 underfoot. The pouncing flag set there picks the mode for
	 * method_6266 and method_6268.
	 */
	static class PounceGoal extends class_1352 {
		private final BotEntity bot;
		private int ticks = 0;
		private boolean pouncing = false;

		public PounceGoal(BotEntity bot) {
			this.bot = bot;
			method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18407, class_1352.class_4134.field_18405)); 
		}

		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("weapontu_bot") && !bot.method_5752().contains("juggernaut_bot")) return false;
			class_1309 t = bot.method_5968();
			if (t == null || !t.method_5805()) return false;
			if (bot.method_6032() < 5.0f && !bot.method_5752().contains("juggernaut_bot")) return false;

			if (bot.method_5858(t) <= 2.5 * 2.5 && Math.abs(t.method_23318() - bot.method_23318()) < 1.5) return false;

			double dy = t.method_23318() - bot.method_23318();
			double dx = t.method_23317() - bot.method_23317();
			double dz = t.method_23321() - bot.method_23321();
			double hDistSq = dx * dx + dz * dz;
			boolean allowExpensiveAction = bot.isCharged();

			// Pillaring needs the target at least 1.5 above, the charge, and either a dy of 15 or
			// more or a horizontal value within 25.
			if (dy >= 1.5) {

				if (hDistSq <= 3.0 * 3.0 && allowExpensiveAction) {
					pouncing = false;
					return true;
				}

				if (allowExpensiveAction && (dy >= 15.0 || hDistSq <= 5.0 * 5.0)) {
					pouncing = false;
					return true;
				}


			}

			// Bridging needs the target more than 3 away horizontally, method_24828, the target
			// not more than 1 below and the charge.
			if (hDistSq > 3.0 * 3.0 && bot.method_24828() && dy >= -1.0 && allowExpensiveAction) {

				// At least 3 of the 4 blocks below the feet must be method_26215 or method_45474.
				// The spot 1.2 ahead and one down must be open as well.
				int clearDist = 0;
				for (int i = 1; i <= 4; i++) {
					net.minecraft.class_2338 p = bot.method_24515().method_10087(i);
					class_2680 state = bot.method_37908().method_8320(p);
					if (state.method_26215() || state.method_45474()) clearDist++; else break;
				}
				if (clearDist < 3) return false;

				class_243 dir = new class_243(dx, 0, dz).method_1029();
				net.minecraft.class_2338 landSpot = net.minecraft.class_2338.method_49637(bot.method_23317() + dir.field_1352 * 1.2, bot.method_23318() - 1.0, bot.method_23321() + dir.field_1350 * 1.2);
				class_2680 landState = bot.method_37908().method_8320(landSpot);
				if (landState.method_26215() || landState.method_45474()) {
					pouncing = true;
					return true;
				}
			}

			return false;
		}

		@Override
		public boolean method_6266() {
			class_1309 t = bot.method_5968();
			if (t == null || !t.method_5805()) return false;

			if (bot.method_6032() < 5.0f && !bot.method_5752().contains("juggernaut_bot")) return false;

			if (pouncing) {
				if (bot.method_5858(t) <= 2.5 * 2.5 && Math.abs(t.method_23318() - bot.method_23318()) < 1.5) return false;

				double dx = t.method_23317() - bot.method_23317();
				double dz = t.method_23321() - bot.method_23321();
				return (dx * dx + dz * dz) > 2.0 * 2.0;
			}
			return t.method_23318() - bot.method_23318() >= 1.5;
		}

		@Override
		public void method_6269() {
			ticks = 0;
			if (!pouncing) bot.method_5942().method_6340();
		}

		@Override
		public void method_6268() {
			ticks++;
			class_1309 t = bot.method_5968();
			if (t == null) return;
			// Every fourth call places field_10161 under the feet when that spot is open and
			// pushes 0.18 toward the target.
			if (pouncing) {
				// Bridge toward the target by placing blocks underfoot
				double dx = t.method_23317() - bot.method_23317();
				double dz = t.method_23321() - bot.method_23321();
				class_243 dir = new class_243(dx, 0, dz).method_1029();
				bot.method_5988().method_6226(t, 30f, 30f);
				if (ticks % 4 == 0) {
					net.minecraft.class_2338 under = bot.method_24515().method_10074();
					class_2680 under_state = bot.method_37908().method_8320(under);
					if (under_state.method_26215() || under_state.method_45474()) {
						bot.method_37908().method_8501(under, net.minecraft.class_2246.field_10161.method_9564());
						bot.method_23667(class_1268.field_5808, true); 
						if (bot.method_37908() instanceof class_3218) ((class_3218)bot.method_37908()).method_8396(null, under, class_3417.field_14718, class_3419.field_15245, 1.0F, 1.0F);
					}
					bot.method_18800(dir.field_1352 * 0.18, bot.method_18798().field_1351, dir.field_1350 * 0.18);
					bot.field_6037 = true;
				}
			} else {
				// Pillar up: jump and place a block underneath
				bot.method_5942().method_6340();
				// When the block two up is open, an 8-call cycle jumps at 2 and places below the
				// feet at 5. Otherwise that block is broken when its hardness is 0 to 5.
				bot.method_18800(0, bot.method_18798().field_1351, 0); 
				net.minecraft.class_2338 front = bot.method_24515().method_10086(2);
				class_2680 frontState = bot.method_37908().method_8320(front);
				if (frontState.method_26215() || frontState.method_26220(bot.method_37908(), front).method_1110()) {
					int phase = ticks % 8;
					if (phase == 2) {
						bot.method_5993().method_6233();
					} else if (phase == 5) {
						net.minecraft.class_2338 under = bot.method_24515().method_10074();
						class_2680 under_state = bot.method_37908().method_8320(under);
						if (under_state.method_26215() || under_state.method_45474()) {
							bot.method_37908().method_8501(under, net.minecraft.class_2246.field_10161.method_9564());
							bot.method_23667(class_1268.field_5808, true); 
							if (bot.method_37908() instanceof class_3218) ((class_3218)bot.method_37908()).method_8396(null, under, class_3417.field_14718, class_3419.field_15245, 1.0F, 1.0F);
						}
					}
					return;
				}
				float tHard = frontState.method_26204().method_36555(); if (tHard >= 0 && tHard <= 5.0F) { bot.method_37908().method_8651(front, true, bot); bot.method_23667(class_1268.field_5808, true); }
			}
		}

		@Override
		public void method_6270() { ticks = 0; pouncing = false; }
	}

	/**
	 * One-time juggernaut recovery below 30 health: it moves to a spot away from the target while
	 * using field_8367 for 32 calls. It then heals to full, applies four effects and clears
	 * canChase.
	 */
	static class BerserkRageGoal extends class_1352 {
		private final BotEntity bot;
		private final double speed;
		private double tx, ty, tz;
		private int ticks;
		private net.minecraft.class_1799 savedStack = net.minecraft.class_1799.field_8037;

		public BerserkRageGoal(BotEntity bot, double speed) {
			this.bot = bot;
			this.speed = speed;
			this.method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18405));
		}

		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("juggernaut_bot")) return false;
			if (!bot.canChase) return false;
			if (bot.method_5968() == null) return false;

			if (bot.method_6032() >= 30.0f) return false;

			// A spot within 16 horizontally and 7 vertically from class_5532, rejected when it is
			// nearer the target than the bot already is.
			class_243 v = net.minecraft.class_5532.method_31511(bot, 16, 7, bot.method_5968().method_19538());
			if (v == null) return false;

			if (bot.method_5968().method_5649(v.field_1352, v.field_1351, v.field_1350) < bot.method_5968().method_5858((net.minecraft.class_1297)bot)) return false;

			tx = v.field_1352; ty = v.field_1351; tz = v.field_1350;
			return true;
		}

		@Override
		public void method_6269() {
			bot.method_5942().method_6337(tx, ty, tz, speed);
			ticks = 0;
			savedStack = bot.method_6047().method_7972();

			// The held stack is saved before the swap; method_6019 starts the use that method_6021
			// ends.
			bot.method_5673(class_1304.field_6173, new net.minecraft.class_1799(net.minecraft.class_1802.field_8367)); 
			bot.method_6019(class_1268.field_5808);
		}

		@Override
		public boolean method_6266() {
			return !bot.method_5942().method_6357() && bot.method_6032() < 30.0f;
		}

		@Override
		public void method_6268() {
			ticks++;
			if (ticks % 4 == 0 && bot.method_37908() instanceof class_3218) {
				((class_3218)bot.method_37908()).method_8396(null, bot.method_24515(), net.minecraft.class_3417.field_20614, net.minecraft.class_3419.field_15251, 1.0f, 1.0f);
			}
			// The full heal makes method_6266 false on its next check, so this block runs once.
			// 300*20 is 6000 and 120*20 is 2400.
			if (ticks >= 32) {
				bot.method_6025(bot.method_6063());
				bot.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5924, 400, 1));
				bot.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5907, 300*20, 0));
				bot.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5918, 300*20, 0));
				bot.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5898, 120*20, 3));

				if (bot.method_37908() instanceof class_3218) {
					((class_3218)bot.method_37908()).method_8396(null, bot.method_24515(), net.minecraft.class_3417.field_19149, net.minecraft.class_3419.field_15251, 1.0f, 1.0f);
				}
				bot.method_6021();
                // Clearing canChase keeps method_6264 from starting the rage again. The hotbar
                // slot is restored rather than savedStack.
                bot.canChase = false;

				if (bot.hotbarItems != null && bot.hotbarItems[bot.selectedSlot] != null) {
                    bot.method_5673(class_1304.field_6173, bot.hotbarItems[bot.selectedSlot].method_7972());
                } else {
                    bot.method_5673(class_1304.field_6173, net.minecraft.class_1799.field_8037);
                }
                bot.method_5942().method_6340();
			}
		}

		@Override
		public void method_6270() {
			// Only a rage cut short before 32 calls ends the use and puts back the saved stack.
			if (ticks < 32) {
				bot.method_6021();
				bot.method_5673(class_1304.field_6173, savedStack.method_7972());
			}
			savedStack = net.minecraft.class_1799.field_8037;
		}
	}

	/**
	 * Walks a juggernaut with no target to homePos and clears it within 2 blocks.
	 */
	static class ReturnHomeGoal extends class_1352 {
		private final BotEntity bot;
		private final double speed;
		private int repathTicks = 0;

		public ReturnHomeGoal(BotEntity bot, double speed) {
			this.bot = bot;
			this.speed = speed;
			this.method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18405));
		}

		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("juggernaut_bot")) return false;
			if (bot.method_5968() != null) return false;
			return bot.homePos != null;
		}

		@Override
		public boolean method_6266() {
			if (bot.method_5968() != null && bot.method_6057(bot.method_5968())) return false; 
			net.minecraft.class_2338 hp = bot.homePos;
			if (hp == null) return false;
			// 4 is 2 squared; homePos is cleared here, so the goal will not start again until a
			// new position is set.
			if (bot.method_5649(hp.method_10263() + 0.5, hp.method_10264(), hp.method_10260() + 0.5) < 2.0 * 2.0) {
				bot.homePos = null; 
				return false;
			}
			return true;
		}

		@Override
		public void method_6268() {
			// repathTicks starts at 0, so the first call paths at once, then every 20 calls.
			if (--repathTicks <= 0) {
				repathTicks = 20;
				net.minecraft.class_2338 hp = bot.homePos;
				if (hp != null) {
					bot.method_5942().method_6337(hp.method_10263() + 0.5, hp.method_10264(), hp.method_10260() + 0.5, speed);
				}
			}
		}

		@Override
		public void method_6270() {
			repathTicks = 0;
		}
	}

	/**
	 * Juggernaut channel while below max health with no live, non-method_7325 class_1657 within 20
	 * of its box. After 32 calls it applies two effects and stamps lastMinionSpawn.
	 */
	static class ChannelGoal extends class_1352 {
		private final BotEntity bot;
		private int ticks = 0;
		private net.minecraft.class_1799 savedStack = net.minecraft.class_1799.field_8037;

		public ChannelGoal(BotEntity bot) {
			this.bot = bot;
			this.method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			if (!bot.method_5752().contains("juggernaut_bot")) return false;
			if (bot.method_6032() >= bot.method_6063()) return false;
			// Uses method_8510, not the server time used for the other cooldowns.
			if (bot.method_37908().method_8510() - bot.lastMinionSpawn < 400L) return false;

			return bot.method_37908().method_8390(net.minecraft.class_1657.class, bot.method_5829().method_1014(20.0), p -> p.method_5805() && !p.method_7325()).isEmpty();
		}

		@Override
		public void method_6269() {
			bot.method_5942().method_6340();
			ticks = 0;
			savedStack = bot.method_6047().method_7972();
			bot.method_5673(class_1304.field_6173, new net.minecraft.class_1799(net.minecraft.class_1802.field_8463));
			bot.method_6019(class_1268.field_5808);
		}

		@Override
		public boolean method_6266() {
			// Ends after the 32nd call or once health is full; an ended channel stamps nothing, so
			// it can start again at once.
			return ticks < 32 && bot.method_6032() < bot.method_6063();
		}

		@Override
		public void method_6268() {
			ticks++;
			if (ticks % 4 == 0 && bot.method_37908() instanceof class_3218) {
				((class_3218)bot.method_37908()).method_8396(null, bot.method_24515(), net.minecraft.class_3417.field_20614, net.minecraft.class_3419.field_15251, 1.0f, 1.0f);
			}
			if (ticks >= 32) {
				bot.method_6021();
				if (bot.method_37908() instanceof class_3218) {
					((class_3218)bot.method_37908()).method_8396(null, bot.method_24515(), net.minecraft.class_3417.field_19149, net.minecraft.class_3419.field_15251, 1.0f, 1.0f);
				}
				bot.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5924, 100, 1));
				bot.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5898, 120*20, 0));
                bot.lastMinionSpawn = bot.method_37908().method_8510();
			}
		}

		@Override
		public void method_6270() {
			// Ends the use and puts back the saved stack whether the channel finished or not.
			bot.method_6021();
			if (!savedStack.method_7960()) {
				bot.method_5673(class_1304.field_6173, savedStack.method_7972());
				savedStack = net.minecraft.class_1799.field_8037;
			}
			ticks = 0;
		}
	}
}

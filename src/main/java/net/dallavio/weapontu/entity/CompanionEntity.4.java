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
 */
package net.dallavio.weapontu.entity;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.ArmadilloDetonatorHandler;
import net.dallavio.weapontu.handler.NecroHandler;
import net.dallavio.weapontu.handler.PufferfishCannonHandler;
import net.dallavio.weapontu.handler.VoidStaffHandler;
import net.dallavio.weapontu.util.TeleportUtil;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1667;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2183;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * An owner-bound mob whose whole behaviour lives in the tick override below. Apart from the static
 * teleport map, every field is per-instance state that survives between ticks.
 */
public class CompanionEntity extends class_1321 {

    // Last failed teleport-to-owner attempt per companion, in server ticks
    private static final Map<UUID, Long> LAST_TP_ATTEMPT = new ConcurrentHashMap<>();

    /**
     * While positive, this counts down by one each server tick. At -1 or 0 there is no expiry.
     * When it reaches zero the companion is removed and unregistered from NecroHandler.
     */
    private int ticksUntilDespawn = -1;

    /**
     * A positive value is the number of ticks the guardian laser has been firing. A negative value
     * is a cooldown that counts up by one per tick toward 0. Zero means idle and ready to start.
     */
    public int guardianLaserTicks = 0;
    /**
     * Draw progress for bows, which fire at 20, and for the sonic crossbow, which fires after
     * reaching 40. The sonic crossbow branch also uses -1 as a held state for shadow clones.
     */
    public int bowChargeTicks = 0;

    /**
     * Server tick of the last dragon crystal summon. It starts at 0, so the first crystal waits
     * until the server tick count passes 60.
     */
    private long lastCrystalSummonTick = 0;

    /**
     * Read only by the shadow-clone sprint step. While this is false, a clone without a live
     * target never sprints.
     */
    private boolean shadowCloneMimicSprinting = false;
    /**
     * On shadow clones this counts down by one per tick and stops at 0.
     */
    private int shadowCloneActionTicks = 0;

    /**
     * Shared charge countdown for the pufferfish cannon, harpoon launcher, shrink ray, beehive
     * blaster and ribbit reel. It is set to 40 when a charge starts, decremented on each eligible
     * tick, fires on reaching 0, and is reset to 0 whenever the range or cooldown check fails.
     * While it is above 0, the juggernaut never breaks blocks.
     */
    public int supportChargeTicks = 0;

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
                    WeaponTuState.setCooldown(this.method_5667(), WeaponKind.SHADOW_BLADE, currentTime + 300L);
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
                            net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.POSEIDON_TRIDENT, currentTime + 160L);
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
                            class_1667 arrow = (class_1667) net.minecraft.class_1299.field_6122.method_5883(sw);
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
                            class_1667 arrow = (class_1667) net.minecraft.class_1299.field_6122.method_5883(sw);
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
                            class_1667 arrow = (class_1667) net.minecraft.class_1299.field_6122.method_5883(sw);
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
                // With no usable target, a running laser count is cleared to 0 without calling
                // stopLaserCharge, while a negative cooldown keeps counting up toward 0.
                this.guardianLaserTicks = 0;
            } else if (this.guardianLaserTicks < 0) {
                this.guardianLaserTicks++;
            }
        }
    }

}

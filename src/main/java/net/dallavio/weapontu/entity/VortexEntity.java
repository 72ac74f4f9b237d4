/*
 * Runs a living-entity-pulling vortex in two phases, both driven by synced tracker values. In the
 * flight phase it either follows a tracked arrow or moves along a fixed velocity set by launch().
 * In the stopped phase it pulls, spins and periodically damages nearby living entities until its
 * lifetime runs out. setTrackedArrow() or launch() starts flight, and stopAt() ends it, either
 * from method_5773 on landing, collision or timeout, or from outside code. STOPPED and
 * TRACKED_ARROW_ID let both sides agree on the phase and the arrow, while velocity changes,
 * damage, sounds and particles happen only on the server; isOwnerOrAlly and isAlly exempt the
 * owner and allies.
 */
package net.dallavio.weapontu.entity;

import java.util.UUID;

import net.dallavio.weapontu.handler.TeamHandler;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1665;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2743;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * The tracker default for STOPPED is true, so a vortex spawned without setTrackedArrow or launch
 * goes straight to pull mode on its first tick.
 */
public class VortexEntity extends class_1297 {
    /**
     * Lifetime of the pull phase in ticks, kept in the data tracker so both sides compare
     * tickAlive against the same limit; the default of 100 is registered in method_5693.
     */
    private static final class_2940<Integer> MAX_TICKS = class_2945.method_12791(VortexEntity.class, class_2943.field_13327);
    /** Entity ID of the arrow being tracked (-1 = none). */
    private static final class_2940<Integer> TRACKED_ARROW_ID = class_2945.method_12791(VortexEntity.class, class_2943.field_13327);
    /** True once the vortex has locked onto its landing/hit spot. */
    private static final class_2940<Boolean> STOPPED = class_2945.method_12791(VortexEntity.class, class_2943.field_13323);

    /**
     * Counts pull-mode ticks only: every flight tick and every stopAt() reset it to 0, so the
     * MAX_TICKS lifetime starts when the vortex stops.
     */
    private int tickAlive = 0;
    /**
     * Each damage hit deals half of this value every 10 ticks, so the default 2.0 gives 1.0 per
     * hit, twice a second.
     */
    private float damagePerSecond = 2.0f;

    /**
     * Only ownerUuid is written to NBT, so after a reload this reference is null until setOwner is
     * called again.
     */
    private class_1309 owner;
    private UUID ownerUuid;

    /** Reference to the tracked arrow while in projectile mode. */
    private class_1297 trackedArrow;
    /** True once the projectile has stopped and pull-mode is active. */
    private boolean stopped = true;

    /** Ticks this vortex has been in projectile mode. */
    private int inFlightTicks = 0;

    /** Custom velocity for straight-line projectile (set by launch()). Null = follow arrow. */
    private class_243 flightVelocity = null;
    /** Max ticks the projectile flies before auto-stopping. */
    private int maxFlightTicks = 60;

    public VortexEntity(class_1299<?> type, class_1937 world) {
        super((class_1299<? extends class_1297>) type, world);
        this.field_5960 = true;
    }

    /**
     * A null owner clears the reference but leaves any earlier ownerUuid in place.
     */
    public void setOwner(class_1309 owner) {
        this.owner = owner;
        if (owner != null) {
            this.ownerUuid = owner.method_5667();
        }
    }

    public class_1309 getOwner() {
        return this.owner;
    }

    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    public int getTickAlive() {
        return this.tickAlive;
    }

    public void setDamagePerSecond(float dps) {
        this.damagePerSecond = dps;
    }

    public float getDamagePerSecond() {
        return this.damagePerSecond;
    }

    /**
     * Writes the tracker so the client sees the same limit; method_5749 also routes the saved
     * value through here.
     */
    public void setMaxTicks(int ticks) {
        this.field_6011.method_12778(MAX_TICKS, ticks);
    }

    public int getMaxTicks() {
        return this.field_6011.method_12789(MAX_TICKS);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(MAX_TICKS, 100); // 5 seconds default
        builder.method_56912(TRACKED_ARROW_ID, -1);
        builder.method_56912(STOPPED, true);
    }

    /**
     * Each key is optional, and a missing one keeps the current value. Flight state is not stored,
     * so a reloaded vortex keeps the tracker default STOPPED = true and resumes in pull mode.
     */
    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("TickAlive")) {
            this.tickAlive = nbt.method_10550("TickAlive");
        }
        if (nbt.method_10545("MaxTicks")) {
            this.setMaxTicks(nbt.method_10550("MaxTicks"));
        }
        if (nbt.method_25928("OwnerUuid")) {
            this.ownerUuid = nbt.method_25926("OwnerUuid");
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        // Key names must match the ones read back in method_5749.
        nbt.method_10569("TickAlive", this.tickAlive);
        nbt.method_10569("MaxTicks", this.getMaxTicks());
        if (this.ownerUuid != null) nbt.method_25927("OwnerUuid", this.ownerUuid);
    }

    /**
     * Switches to tracking mode, following the given arrow.
     */
    public void setTrackedArrow(class_1297 arrow) {
        // A null arrow stores id -1 with no flightVelocity, so the next tick takes the last branch
        // of method_5773 and stops where the vortex stands.
        this.trackedArrow = arrow;
        this.flightVelocity = null; // use arrow tracking
        this.stopped = false;
        int id = (arrow != null) ? arrow.method_5628() : -1;
        this.field_6011.method_12778(TRACKED_ARROW_ID, id);
        this.field_6011.method_12778(STOPPED, false);
        this.tickAlive = 0;
        this.inFlightTicks = 0;
    }

    /**
     * Launch the vortex in a custom direction.
     * maxTicks: ticks before auto-stop
     */
    public void launch(class_243 velocity, int maxTicks) {
        // Clearing the arrow and id makes method_5773 take the fixed-velocity branch. maxTicks
        // limits only the flight and is separate from MAX_TICKS.
        this.trackedArrow = null;
        this.flightVelocity = velocity;
        this.maxFlightTicks = maxTicks;
        this.stopped = false;
        this.field_6011.method_12778(TRACKED_ARROW_ID, -1);
        this.field_6011.method_12778(STOPPED, false);
        this.tickAlive = 0;
        this.inFlightTicks = 0;
        // Position is still advanced manually each tick by adding flightVelocity in method_5773;
        // this call only records the same velocity on the entity.
        this.method_18799(velocity);
        this.field_6037 = true;
    }

    /** Force-stop the vortex at a world position (also callable from external impact). */
    public void stopAt(class_243 pos) {
        // Setting STOPPED in the tracker is what makes the next tick skip all flight logic,
        // because isStopped() reads the tracker and not the stopped field.
        this.stopped = true;
        this.trackedArrow = null;
        this.flightVelocity = null;
        this.field_6011.method_12778(TRACKED_ARROW_ID, -1);
        this.field_6011.method_12778(STOPPED, true);
        this.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        // Previous coordinates are set to the new position as well, so the jump to the impact
        // point is not interpolated from the old spot.
        this.field_6014 = pos.field_1352; this.field_6036 = pos.field_1351; this.field_5969 = pos.field_1350;
        this.method_18799(class_243.field_1353);
        this.field_6037 = true;
        // Restarts the pull lifetime from zero at the stop point.
        this.tickAlive = 0;
    }

    /**
     * Reading the synced value keeps client and server on the same branch of method_5773.
     */
    public boolean isStopped() {
        return this.field_6011.method_12789(STOPPED);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // ── Projectile mode ────────────────────────────────────────────────
        boolean isStopped = isStopped();
        if (!isStopped) {
            // Counts ticks across every flight branch, and setTrackedArrow, launch and the arrow
            // timeouts all depend on it.
            inFlightTicks++;

            // ── Read the arrow entity ──────────────────────────────────────
            int arrowId = this.field_6011.method_12789(TRACKED_ARROW_ID);
            // When no reference is held but the tracker carries an id, as on a side where
            // setTrackedArrow was not called, the arrow is looked up by id and cached. A failed
            // lookup leaves the id in place so it is retried next tick.
            class_1297 arrow = trackedArrow;
            if (arrow == null && arrowId != -1) {
                arrow = this.method_37908().method_8469(arrowId);
                trackedArrow = arrow;
            }

            // ── PATH A: tracking arrow ────────────────────────────────────────
            if (arrow != null && arrow.method_5805() && !arrow.method_31481()) {
                // Keep following while the arrow is still flying
                if (inFlightTicks <= 2 || (!arrow.method_24828() && !(arrow.method_18798().method_1027() < 0.001))) {
                    // Sync vortex position to arrow (also works on client for smooth rendering)
                    double ax = arrow.method_23317(), ay = arrow.method_23318() - 0.8, az = arrow.method_23321();
                    // On the client the previous coordinates are copied from the arrow with the
                    // same 0.8 offset, so both move together smoothly. On the server the vortex's
                    // own position before the move becomes the previous one.
                    if (this.method_37908().method_8608()) {
                        this.field_6014 = arrow.field_6014; this.field_6036 = arrow.field_6036 - 0.8; this.field_5969 = arrow.field_5969;
                    } else {
                        this.field_6014 = this.method_23317(); this.field_6036 = this.method_23318(); this.field_5969 = this.method_23321();
                    }
                    this.method_5814(ax, ay, az);
                    tickAlive = 0; // projectile mode must never self-expire before arrow lands

                    // ── Server-side: arrow control + pull ───────────────
                    if (!this.method_37908().method_8608()
                            && this.method_37908() instanceof class_3218 sw) {

                        // ── Arrow flight physics ──
                        // Slightly accelerate the arrow horizontally and partly offset gravity.
                        if (arrow instanceof class_1665) {
                            // Worked example: v = (1.5, -0.1, 0) has hSpeed 1.5 > 0.05, so nhx =
                            // 1.515 and ny = -0.067. Then newSpeed 1.515 exceeds the cap, f ≈
                            // 0.880 and nhx becomes 1.3333. The cap scales only the horizontal
                            // part. Arrows with hSpeed of 0.05 or less are left untouched.
                            class_243 v = arrow.method_18798();
                            double hSpeed = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
                            if (hSpeed > 0.05) {
                                double nhx = v.field_1352 * 1.0101;
                                double nhz = v.field_1350 * 1.0101;
                                double ny = v.field_1351 + 0.033; // compensate ~2/3 of gravity
                                // Cap at ~1.33 blocks/tick
                                double newSpeed = Math.sqrt(nhx * nhx + nhz * nhz);
                                double capSpeed = 1.3333333333333333;
                                if (newSpeed > capSpeed) {
                                    double f = capSpeed / newSpeed;
                                    nhx *= f; nhz *= f;
                                }
                                arrow.method_18800(nhx, ny, nhz);
                                arrow.field_6037 = true;
                            }
                        }

                        // Stop after 140 ticks (~7s).
                        if (inFlightTicks >= 140) {
                            // At 140 flight ticks the vortex stops where the arrow is and the
                            // arrow is removed. The return skips pull mode for this tick.
                            stopAt(arrow.method_19538());
                            arrow.method_31472(); // despawn permanently
                            return;
                        }

                        // ── Flight particle trail ────────────────────────────────
                        if (inFlightTicks % 2 == 0) {
                            // Trail particles fire on even flight ticks only.
                            sw.method_14199(class_2398.field_11204,
                                method_23317(), method_23318() + 0.4, method_23321(), 4, 0.4, 0.4, 0.4, 0.02);
                            sw.method_14199(class_2398.field_47494,
                                method_23317(), method_23318() + 1.2, method_23321(), 2, 0.3, 0.3, 0.3, 0.02);
                        }

                        // ── Dynamic enemy pull during flight ────────────────────
                        // Uses the vortex position (synced above) for the bounding box.
                        class_243 localFly = this.method_19538();
                        arrow.method_18798();

                        // Box is 6 blocks wide and spans 1.5 below to 4.5 above the vortex; the
                        // horizontal circle test inside the loop trims its corners.
                        class_238 flightPullBox = new class_238(
                                localFly.field_1352 - 3.0, localFly.field_1351 - 1.5, localFly.field_1350 - 3.0,
                                localFly.field_1352 + 3.0, localFly.field_1351 + 4.5, localFly.field_1350 + 3.0);

                        for (class_1309 enemy : sw.method_18467(class_1309.class, flightPullBox)) {
                            // Skips the owner and allies via isOwnerOrAlly, dead entities, and
                            // class_1531 instances.
                            if (isOwnerOrAlly(enemy) || enemy.method_29504() || enemy instanceof class_1531) continue;

                            class_243 toVortex = this.method_19538().method_1020(enemy.method_19538());
                            double distHoriz = Math.sqrt(toVortex.field_1352 * toVortex.field_1352 + toVortex.field_1350 * toVortex.field_1350);

                            if (distHoriz > 3.0) continue;
                            // Entities within 0.1 are skipped so the division by distHoriz never
                            // uses a near-zero length.
                            if (distHoriz <= 0.1) continue;

                            // Inward pull toward vortex
                            double pullSpeed = 0.35;
                            // Replaces the enemy's velocity instead of adding to it. Example: an
                            // enemy 2 blocks east of the vortex has toVortex x = -2 and distHoriz
                            // = 2, giving velocity (-0.35, 0.15, 0).
                            enemy.method_18799(new class_243(
                                    toVortex.field_1352 / distHoriz * pullSpeed,
                                    0.15, // Subtle upward lift
                                    toVortex.field_1350 / distHoriz * pullSpeed
                            ));
                            enemy.field_6037 = true;
                            if (enemy instanceof class_3222 sp) {
                                // Players also get a class_2743 built from them after the new
                                // velocity is set, sent through their field_13987.
                                sp.field_13987.method_14364(new class_2743(sp));
                            }
                        }

                        // Safety cap - if somehow still alive after 200 ticks, stop
                        if (inFlightTicks > 200) {
                            stopAt(this.method_19538());
                        }
                    }
                    return; // Don't run pull-mode or particle logic below
                }

                // Arrow landed or stalled: stop at its position and fall through to pull-mode
                if (!this.method_37908().method_8608()) {
                    // Only the server stops here, and the client follows once STOPPED syncs.
                    // Because isStopped was false at the start of this tick, execution continues
                    // into pull mode, and tickAlive goes from 0 to 1.
                    stopAt(arrow.method_19538());
                }
            }

            // ── PATH B: custom direction projectile ───────────────
            else if (flightVelocity != null) {
                // Everything in this branch is server-only; on the client the branch just returns
                // without moving.
                if (!this.method_37908().method_8608() && this.method_37908() instanceof class_3218 sw) {
                    class_243 currentPos = this.method_19538();
                    class_243 nextPos    = currentPos.method_1019(flightVelocity);

                    // Check block collision
                    class_3965 bhr = sw.method_17742(new class_3959(
                        currentPos, nextPos,
                        class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, this));

                    // Check entity collision
                    class_238 hitBox = new class_238(
                        nextPos.field_1352 - 1.2, nextPos.field_1351 - 0.5, nextPos.field_1350 - 1.2,
                        nextPos.field_1352 + 1.2, nextPos.field_1351 + 2.5, nextPos.field_1350 + 1.2);
                    class_1309 hitEntity = null;
                    for (class_1309 le : sw.method_18467(class_1309.class, hitBox)) {
                        if (!isOwnerOrAlly(le) && le.method_5805() && !(le instanceof class_1531)) {
                            hitEntity = le;
                            break;
                        }
                    }

                    // Priority is block hit, then entity hit, then timeout. Each stops at a
                    // different point: the block hit location, the entity's position, or nextPos.
                    // With the default maxFlightTicks of 60, the 60th flight tick ends flight at
                    // nextPos.
                    if (bhr.method_17783() != class_239.class_240.field_1333) {
                        stopAt(bhr.method_17784());
                        return;
                    } else if (hitEntity != null) {
                        stopAt(hitEntity.method_19538());
                        return;
                    } else if (inFlightTicks >= maxFlightTicks) {
                        stopAt(nextPos);
                        return;
                    } else {
                        // Move manually
                        this.field_6014 = this.method_23317(); this.field_6036 = this.method_23318(); this.field_5969 = this.method_23321();
                        this.method_5814(nextPos.field_1352, nextPos.field_1351, nextPos.field_1350);
                        tickAlive = 0; // prevent self-expiry while flying

                        // Flight particles
                        if (inFlightTicks % 2 == 0) {
                            sw.method_14199(class_2398.field_11204,
                                method_23317(), method_23318() + 0.4, method_23321(), 4, 0.4, 0.4, 0.4, 0.02);
                            sw.method_14199(class_2398.field_47494,
                                method_23317(), method_23318() + 1.2, method_23321(), 2, 0.3, 0.3, 0.3, 0.02);
                        }

                        // Flight pull
                        class_238 flightPullBox = new class_238(
                            method_23317() - 3.0, method_23318() - 1.0, method_23321() - 3.0,
                            method_23317() + 3.0, method_23318() + 3.5, method_23321() + 3.0);
                        // Same pull as the arrow branch but measured from the new position, with a
                        // vertical span of 1.0 below to 3.5 above.
                        for (class_1309 enemy : sw.method_18467(class_1309.class, flightPullBox)) {
                            if (isOwnerOrAlly(enemy) || enemy.method_29504() || enemy instanceof class_1531) continue;
                            double fdx = method_23317() - enemy.method_23317(), fdz = method_23321() - enemy.method_23321();
                            double fdist = Math.sqrt(fdx*fdx + fdz*fdz);
                            if (fdist > 0.1 && fdist <= 3.0) {
                                enemy.method_18799(new class_243(
                                    fdx/fdist * 0.35, 0.15, fdz/fdist * 0.35));
                                enemy.field_6037 = true;
                                if (enemy instanceof class_3222 sp) {
                                    sp.field_13987.method_14364(new class_2743(sp));
                                }
                            }
                        }
                    }
                }
                // Returns on both sides, so pull mode never runs on a tick spent in this branch.
                return;
            }

            // ── PATH C: tracked arrow gone / flightVelocity cleared — stop where we are ──
            else {
                // Reached when the arrow is dead or removed, or when there is neither an arrow nor
                // a flightVelocity. The server stops in place, and this tick then carries on into
                // pull mode.
                if (!this.method_37908().method_8608()) {
                    stopAt(this.method_19538());
                }
                // fall through to pull-mode below
            }
        }

        // ── Pull mode (after stopping) ─────────────────────────────────────
        tickAlive++;
        // Runs on both sides. With the default 100, removal happens on the 100th pull tick, so
        // pulling runs on ticks 1 to 99.
        if (tickAlive >= this.getMaxTicks()) {
            this.method_31472();
            return;
        }

        if (!this.method_5770().method_8608() && this.method_5770() instanceof class_3218 sw) {
            // The box below spans the same vertical window as the dy check: 1.5 below to 4.5
            // above.
            final double RADIUS = 3.5;
            // Vertical window: within 1.5 blocks below or 4.5 above
            class_238 box = new class_238(
                    method_23317() - RADIUS, method_23318() - 1.5, method_23321() - RADIUS,
                    method_23317() + RADIUS, method_23318() + 4.5, method_23321() + RADIUS);

            for (class_1309 entity : sw.method_18467(class_1309.class, box)) {
                // Pull mode exempts through isOwnerOrAlly, which also checks the stored owner UUID,
                // and by the stored UUID's allies while the owner reference is unresolved.
                if (isOwnerOrAlly(entity) || entity.method_29504() || entity instanceof class_1531) continue;

                if (owner != null && (entity.method_5722(owner) || isAlly(owner, entity))) continue;
                if (owner == null && ownerUuid != null && entity instanceof class_3222
                        && TeamHandler.areAllies(ownerUuid, entity.method_5667())) continue;

                double dx = method_23317() - entity.method_23317();
                double dz = method_23321() - entity.method_23321();
                double dy = entity.method_23318() - method_23318(); // positive = entity is above us
                double distHoriz = Math.sqrt(dx * dx + dz * dz);

                // Both checks trim the box: the first cuts its square corners to a circle, and the
                // second repeats the vertical window exactly.
                if (distHoriz > RADIUS) continue;
                if (dy < -1.5 || dy > 4.5) continue; // outside vertical window

                class_243 pullDir, spinDir;
                double pullSpeed, spinSpeed;

                // spinDir is pullDir turned a quarter turn in the horizontal plane, so adding it
                // makes entities circle the centre. Example: an entity 2 blocks east has pullDir
                // (-1, 0, 0) and spinDir (0, 0, -1), and pullSpeed = min(0.42, max(0.12, 0.44)) =
                // 0.42, giving velocity x -0.42 and z -0.22. At a distance of 0.5 the pull clamps
                // up to 0.12.
                if (distHoriz > 0.25) {
                    pullDir  = new class_243(dx / distHoriz, 0, dz / distHoriz);
                    spinDir  = new class_243(-pullDir.field_1350, 0, pullDir.field_1352);
                    pullSpeed = Math.min(0.42, Math.max(0.12, distHoriz * 0.22));
                    spinSpeed = 0.22;
                } else {
                    // Inside 0.25 the raw offsets are not normalised, so the push shrinks toward
                    // the centre. Example: dx = 0.2, dz = 0 gives an x pull of 0.1 and a z spin of
                    // 0.03.
                    pullDir   = new class_243(dx, 0, dz);
                    spinDir   = new class_243(-dz, 0, dx);
                    pullSpeed = 0.50;
                    spinSpeed = 0.15;
                }

                // ── Vertical: hold entity near a fixed height above the vortex ──────
                double currentRelY = entity.method_23318() - this.method_23318();
                double lift;
                // Height is measured against the vortex's own y, with a band from 0.6 to 1.8 where
                // the entity only drifts up by 0.05.
                if (currentRelY < 0.6) {
                    lift = 0.22;   // too low / on ground → lift gently
                } else if (currentRelY > 1.8) {
                    lift = -0.12;  // too high → pull down
                } else {
                    lift = 0.05;   // already at good height → drift up slightly
                }

                // Replaces the entity's velocity every tick, so other motion does not build up
                // while it is caught.
                entity.method_18799(new class_243(
                    pullDir.field_1352 * pullSpeed + spinDir.field_1352 * spinSpeed,
                    lift,
                    pullDir.field_1350 * pullSpeed + spinDir.field_1350 * spinSpeed
                ));
                entity.field_6037 = true;
                if (entity instanceof class_3222 sp) {
                    sp.field_13987.method_14364(new class_2743(sp));
                }

                // ── Damage ticks: half of damagePerSecond every 10 ticks ──────────
                if (tickAlive % 10 == 0) {
                    float tickDmg = damagePerSecond * 0.5f;
                    entity.field_6008 = 0;
                    class_1282 dmgSrc =
                            owner != null
                                    ? sw.method_48963().method_48815(this, owner)
                                    : sw.method_48963().method_48831();
                    entity.method_5643(dmgSrc, tickDmg);
                }
            }

            // ── Stopped-state activation sound (every 1 second) ──────────
            if (tickAlive % 20 == 1) {
                sw.method_43128(null, method_23317(), method_23318(), method_23321(),
                        class_3417.field_14572,
                        class_3419.field_15248, 0.9f, 1.3f);
            }

            // ── Active particles (every 2 ticks) ────────────────────────
            if (tickAlive % 2 == 0) {
                // Wider spread than the flight trail, on even pull ticks only.
                sw.method_14199(class_2398.field_11204,
                        method_23317(), method_23318() + 0.4, method_23321(), 5, 1.1, 0.4, 1.1, 0.03);
                sw.method_14199(class_2398.field_47494,
                        method_23317(), method_23318() + 1.8, method_23321(), 2, 0.7, 0.9, 0.7, 0.02);
            }
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    /**
     * Returns true if {@code target} is the owner (by reference or UUID),
     * a teammate of the owner, or an ally of the owner via TeamHandler.
     */
    private boolean isOwnerOrAlly(class_1309 target) {
        // Checks run in order: reference, the owner's UUID, method_5722, then the team check. The
        // stored ownerUuid is checked even with a null owner, so the owner stays exempt during
        // flight after a reload.
        if (target == null) return false;
        if (owner != null) {
            if (target == owner) return true;
            // UUID check: handles "same entity, different reference" edge cases
            if (target.method_5667().equals(owner.method_5667())) return true;
            if (target.method_5722(owner)) return true;
            if (isAlly(owner, target)) return true;
        }
        // Also check by stored UUID (in case owner reference hasn't resolved yet)
        if (ownerUuid != null && target.method_5667().equals(ownerUuid)) return true;
        return false;
    }

    /**
     * Only a pair of class_3222 entities can be allies, decided by TeamHandler.areAllies on their
     * UUIDs; every other pairing returns false.
     */
    private static boolean isAlly(class_1309 e1, class_1309 e2) {
        if (e1 instanceof class_3222 p1
                && e2 instanceof class_3222 p2) {
            return TeamHandler.areAllies(p1.method_5667(), p2.method_5667());
        }
        return false;
    }
}

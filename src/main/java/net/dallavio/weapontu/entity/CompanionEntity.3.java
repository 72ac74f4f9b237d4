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
 */
package net.dallavio.weapontu.entity;

import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1811;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

/**
 * Most behaviour is gated on tag strings checked every tick; an instance with none of the tags
 * still runs the golem hammer, wand, chakram, weapon-combat and Wither Sickles blocks, which
 * depend only on the held item and the current target.
 */
public class CompanionEntity extends class_1321 {

    // ── Juggernaut bot state ─────────────────────────────────────────────
    public boolean juggPhase2Announced = false;
    /**
     * Counts down once per tick for juggernaut-tagged bots; from 400 it reaches zero after 400
     * ticks, and from then on juggComboReady is set true on every following tick.
     */
    public int juggComboTimer = 400;
    public boolean juggComboReady = false;
    public boolean juggPhase2 = false;
    /**
     * Position and UUID of the nearest hunter within 20 blocks, refreshed every 10 ticks by the
     * juggernaut tracking block; they keep their last values when no hunter is that close.
     */
    public class_2338 juggLastKnownPos = null;
    public UUID juggLastKnownUuid = null;

    /**
     * Game time stamped when a weapon is handed back after a water bucket or harpoon swap.
     */
    private long lastBotAttackTick = 0;
    /**
     * Counts down only while the target is within melee range; it is set back to 10 after a landed
     * hit and whenever the target is out of range.
     */
    private int attackDelayCounter = 10; // Đồng hồ đếm ngược (0.5 giây)

    // Cache line of sight tới target
    private boolean lastCanSeeTarget = false;
    /**
     * lastCanSeeTarget holds the result of the last method_6057 call; the counter spaces those
     * calls so one runs on the first close tick and then every 10th tick.
     */
    private int canSeeTickCounter = 0;

    // Cache trạng thái bot
    private int waterBucketCooldown = 0;
    /**
     * Empty means nothing is waiting to be restored after a hazard escape; waterPlacedPos is the
     * spot where that escape put water, kept so it can be removed 12 ticks later.
     */
    private class_1799 savedMainHand = class_1799.field_8037;
    private class_2338 waterPlacedPos = null;

    // ── Stall detection: bot không di chuyển nhưng có target ──────────────
    private double lastStallX, lastStallY, lastStallZ;
    /**
     * Consecutive ticks the bot moved less than 0.05 blocks while it had a live target it was not
     * both close to and able to see.
     */
    private int stallTicks = 0;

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

}

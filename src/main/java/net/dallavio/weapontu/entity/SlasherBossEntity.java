/*
 * A boss mob with 350 health that fights at close range, answers hits with a blood-rain ability
 * behind a shared 600-step cooldown, and summons five hounds when its health first drops to half
 * or below. Server logic runs in the attack, damage, target and method_5773 overrides; the client
 * only receives status bytes 104–106 from method_6121 and turns them into one of three timed
 * attack animations exposed through IKillerAnimated. Hypnosis is looked up in HypnosisHandler by
 * UUID and copied into a synced flag on every server update. Both sources stop it from picking
 * player targets, dropping its boss item and running the inherited drop hooks. The cooldown and
 * summon latch persist in NBT, and the hounds are tied back to this boss through its UUID.
 */
package net.dallavio.weapontu.entity;

import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.handler.BloodRainHandler;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Slasher Boss
 * 350 HP, uses Blood Rain & Summon Hounds.
 * On death, unless hypnotized, drops either a Slasher Mask Fragment or Slasher Blood (50/50).
 */
public class SlasherBossEntity extends class_1588 implements IKillerAnimated {

    /**
     * Defaults to false in method_5693 and is overwritten on every server-side method_5773 from
     * HypnosisHandler, so the value also lives in field_6011 and not only in the handler's lookup.
     */
    private static final class_2940<Boolean> HYPNOTIZED =
            class_2945.method_12791(SlasherBossEntity.class, class_2943.field_13323);

    private final class_3213 bossBar = (class_3213)(Object) new class_3213(
            class_2561.method_43470("§4⚔ §c§lSLASHER §8[ §e350 §7/ §e350 §c❤ §8] §4⚔"),
            class_1259.class_1260.field_5784, class_1259.class_1261.field_5791
    ).method_5406(false);

    // Ability cooldowns
    private int bloodRainCooldown = 0;
    /**
     * Latch for the half-health summon. It is set when hounds appear and cleared in method_5773
     * once health is back above half, so a boss that heals and falls again summons another wave of
     * five.
     */
    private boolean summonedHounds = false;

    // Combat animations state
    private int attackAnimType = 0;
    /**
     * Client-side counters: method_5711 sets attackAnimType, resets attackAnimTicks to 0 and picks
     * maxAttackAnimTicks. method_5773 counts attackAnimTicks up to that max, then clears the type
     * back to 0.
     */
    private int attackAnimTicks = 0;
    private int maxAttackAnimTicks = 0;

    public SlasherBossEntity(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
        this.method_5665(class_2561.method_43470("§c§lSlasher"));
        this.method_5880(true);
        this.field_6194 = 100;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Starts false, so until the first server update copies HypnosisHandler's state in,
        // isHypnotized() reports false.
        builder.method_56912(HYPNOTIZED, false);
    }

    /**
     * Reads only the synced flag. The server-side checks below also ask HypnosisHandler directly,
     * because the flag is refreshed only once per method_5773.
     */
    public boolean isHypnotized() {
        return this.field_6011.method_12789(HYPNOTIZED);
    }

    /**
     * The 350.0 matches the boss bar title, and the 64.0 matches method_27299(64) on
     * ModEntities.SLASHER_BOSS. It is used once, by ModEntities.register().
     */
    public static class_5132.class_5133 createBossAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 350.0)
                .method_26868(class_5134.field_23719, 0.33)
                .method_26868(class_5134.field_23721, 12.0)
                .method_26868(class_5134.field_23718, 0.6)
                .method_26868(class_5134.field_47761, 1.5)
                .method_26868(class_5134.field_23717, 64.0);
    }

    /**
     * The priority 2 player-targeting goal rejects players for which method_5722 holds and rejects
     * every player while either hypnosis source is true. A hypnotized boss therefore only gains
     * targets through the priority 1 class_1399 goal or through direct method_5980 calls.
     */
    protected void method_5959() {
        this.field_6201.method_6277(1, new class_1347(this));
        this.field_6201.method_6277(2, new class_1366(this, 1.3, false) {
            @Override
            protected void method_6288(class_1309 target) {
                // The attack needs method_6057 to pass and method_5858 to be at most 18. Only when
                // method_28347 allows does it call method_28346 and then this boss's own
                // method_6121, where the animation, bonus damage and hound orders happen.
                if (!SlasherBossEntity.this.method_6057(target)) return;
                if (SlasherBossEntity.this.method_5858(target) <= 18 && this.method_28347()) {
                    this.method_28346();
                    SlasherBossEntity.this.method_6121(target);
                }
            }
        });
        this.field_6201.method_6277(5, new class_1394(this, 1.0));
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 16f));
        this.field_6201.method_6277(7, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this).method_6318());
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, 10, true, false, 
            (target) -> !this.method_5722(target) && !HypnosisHandler.isHypnotized(this.method_5667()) && !isHypnotized()
        ));
    }

    /**
     * Never attacks a living target that method_5722 marks as allied. After a successful hit on
     * the server, it broadcasts a random animation, deals a second hit, sends its hounds after the
     * target, and may cast blood rain.
     */
    @Override
    public boolean method_6121(class_1297 target) {
        if (target instanceof class_1309 living && this.method_5722(living)) {
            return false;
        }
        boolean attacked = super.method_6121(target);
        if (attacked && !this.method_37908().method_8608()) {
            // Trigger a random attack animation (status 104-106)
            int[] anims = {4, 5, 6};
            // method_43048(3) picks index 0, 1 or 2. For example, index 1 gives anim 5 and status
            // 105, which method_5711 turns into a 14-tick animation.
            int anim = anims[this.field_5974.method_43048(anims.length)];
            this.method_37908().method_8421(this, (byte)(100 + anim));

            if (target instanceof class_1309 livingTarget) {
                // Extra hit that ignores invulnerability frames: 1 + 1% of max health (at least 1)
                livingTarget.method_6032();
                float maxHp = livingTarget.method_6063();
                // Worked example: a target with 20 max health gives 0.2, which the floor raises to
                // 1.0, so totalExtra is 2.0. A target with 350 max health gives 3.5, so totalExtra
                // is 4.5.
                float onePercent = Math.max(1.0f, maxHp * 0.01f);
                float totalExtra = 1.0f + onePercent; // 1% + 1 Base Bonus
                // The zeroing has to come before the method_5643 call; done afterwards, the second
                // hit would still meet the window left by the first.
                livingTarget.field_6008 = 0;
                livingTarget.method_5643(this.method_37908().method_48963().method_48831(), totalExtra);

                // Instruct nearby Hounds to target this entity
                if (this.method_37908() instanceof class_3218 sw) {
                    // Hounds are matched by getParentSlasherUuid() within 48 of this boss's box,
                    // so only hounds carrying this boss's UUID respond. Each still has to pass its
                    // own method_18395, which for example skips a hypnotizer's allies.
                    java.util.List<SlasherHoundEntity> hounds = sw.method_8390(SlasherHoundEntity.class, this.method_5829().method_1014(48.0),
                            h -> h.method_5805() && this.method_5667().equals(h.getParentSlasherUuid()));
                    for (SlasherHoundEntity hound : hounds) {
                        if (hound.method_18395(livingTarget)) {
                            hound.method_5980(livingTarget);
                            hound.method_29513(livingTarget.method_5667());
                            hound.method_29514(400);
                        }
                    }
                }
            }
            // Offensive blood rain needs a zero cooldown and a passed 0.5 roll, so about half of
            // eligible hits cast it. castBloodRain then resets the cooldown to 600.
            if (target instanceof class_1309 && target != this && bloodRainCooldown <= 0) {
                if (this.field_5974.method_43057() < 0.5f) {
                    castBloodRain();
                }
            }
        }
        return attacked;
    }

    /**
     * Every target change, including one made by a goal, is forwarded to the boss's living hounds
     * using the same 48 radius and UUID filter as method_6121. A null target only clears the
     * boss's own target.
     */
    @Override
    public void method_5980(class_1309 target) {
        super.method_5980(target);
        if (target != null && target.method_5805() && this.method_37908() instanceof class_3218 sw) {
            java.util.List<SlasherHoundEntity> hounds = sw.method_8390(SlasherHoundEntity.class, this.method_5829().method_1014(48.0),
                    h -> h.method_5805() && this.method_5667().equals(h.getParentSlasherUuid()));
            for (SlasherHoundEntity hound : hounds) {
                if (hound.method_18395(target)) {
                    hound.method_5980(target);
                    hound.method_29513(target.method_5667());
                    hound.method_29514(400);
                }
            }
        }
    }

    /**
     * Unlike method_6121, there is no random roll here: any successful server-side hit from
     * another living attacker casts blood rain whenever the cooldown is zero. The summon check
     * runs in the same call, so the hit that brings health to half summons immediately.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean hurt = super.method_5643(source, amount);
        if (hurt && !this.method_37908().method_8608()) {
            class_1297 attacker = source.method_5529();
            if (attacker instanceof class_1309 && attacker != this && bloodRainCooldown <= 0) {
                castBloodRain();
            }
            checkHoundSummon();
        }
        return hurt;
    }

    /**
     * The cooldown is decremented once per method_5773, so at most one cast happens per 600
     * updates. The rain itself is handed to BloodRainHandler with this boss, its position and 200.
     */
    private void castBloodRain() {
        this.bloodRainCooldown = 600;
        BloodRainHandler.trigger(this, this.method_19538(), 200);
        if (this.method_37908() instanceof class_3218 sw) {
            // Thiêu đốt hiện tượng rung trời và âm vang quái vật khi bắt đầu triệu hồi mưa thầm lặng
            sw.method_8396(null, this.method_24515(), 
                class_3417.field_14588, class_3419.field_15251, 1.5f, 0.6f);
            
            // Aura màu đỏ máu linh động xung quanh thân thể Slasher
            sw.method_14199(class_2398.field_22248, this.method_23317(), this.method_23318() + 1.5, this.method_23321(), 
                    40, 0.5, 0.5, 0.5, 0.1);
        }
    }

    private void checkHoundSummon() {
        // Fires once per latch when health is at most half of max; for example, 175 of 350
        // triggers it, while 176 does not.
        if (!summonedHounds && this.method_6032() <= this.method_6063() * 0.5f) {
            summonedHounds = true;
            if (this.method_37908() instanceof class_3218 sw) {
                // Sấm sét hiện hình của các Sát thủ khuyển điên cuồng
                sw.method_8396(null, this.method_24515(), 
                    class_3417.field_14733, class_3419.field_15251, 2.0f, 0.8f);
                sw.method_8396(null, this.method_24515(), 
                    class_3417.field_14575, class_3419.field_15251, 2.0f, 0.5f);
                
                // Hiệu ứng triệu hồi quái vật quanh Slasher
                sw.method_14199(class_2398.field_11221, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 
                        1, 0.0, 0.0, 0.0, 0.0);
                
                // If HypnosisHandler maps this boss to an owner and method_14602 finds that
                // player, the hounds join the team name that TeamHandler returns for that owner.
                // Otherwise teamName stays null and no team is assigned.
                UUID ownerId = HypnosisHandler.getOwnerId(this.method_5667());
                class_3222 owner = ownerId != null ? sw.method_8503().method_3760().method_14602(ownerId) : null;
                String teamName = owner != null ? TeamHandler.getOrSetupPlayerTeam(owner) : null;

                for (int i = 0; i < 5; i++) {
                    // The five hounds sit 72 degrees apart on a circle of radius 3.5 at the boss's
                    // height. For example, i = 2 gives 144 degrees, an offset of about −2.83 in x
                    // and 2.06 in z.
                    double angle = i * Math.PI * 2 / 5;
                    double ox = this.method_23317() + Math.cos(angle) * 3.5;
                    double oz = this.method_23321() + Math.sin(angle) * 3.5;
                    SlasherHoundEntity hound = new SlasherHoundEntity(ModEntities.SLASHER_HOUND, sw);
                    hound.method_5808(ox, this.method_23318(), oz, (float) Math.toDegrees(angle), 0.0f);
                    // The parent UUID must be set before the method_18395 check below, because
                    // that filter uses it to exclude this boss, sibling hounds and the
                    // hypnotizer's side.
                    hound.setParentSlasherUuid(this.method_5667());
                    
                    // A new hound copies the boss's current target only if its own filter accepts
                    // it; otherwise it starts without one.
                    if (this.method_5968() != null && hound.method_18395(this.method_5968())) {
                        hound.method_5980(this.method_5968());
                        hound.method_29513(this.method_5968().method_5667());
                        hound.method_29514(400);
                    }
                    sw.method_8649(hound);

                    if (teamName != null) {
                        // The team entry is looked up by hound.method_5820() after the hound has
                        // been added with method_8649.
                        sw.method_8503().method_3845().method_1172(hound.method_5820(), sw.method_8503().method_3845().method_1153(teamName));
                    }

                    // Tỏa khói ở chân Hound vừa xuất thế
                    sw.method_14199(class_2398.field_11233, ox, this.method_23318() + 0.5, oz, 
                            15, 0.2, 0.2, 0.2, 0.05);
                }
            }
        }
    }

    /**
     * The cooldown counts down on both sides. The server also re-arms the latch above half health
     * and re-checks the summon each update. For example, a boss loaded from NBT below half health
     * with SummonedHounds false summons on its first update, even without taking damage.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        if (bloodRainCooldown > 0) bloodRainCooldown--;
        if (!this.method_37908().method_8608()) {
            if (summonedHounds && this.method_6032() > this.method_6063() * 0.5f) summonedHounds = false;
            checkHoundSummon();

            boolean isHypno = HypnosisHandler.isHypnotized(this.method_5667());
            this.field_6011.method_12778(HYPNOTIZED, isHypno);

            // method_14094 runs only while the bar's method_14092 list is non-empty.
            if (this.bossBar.method_14092().size() > 0) {
                this.bossBar.method_14094();
            }
        } else {
            if (attackAnimTicks < maxAttackAnimTicks) {
                attackAnimTicks++;
            } else {
                attackAnimType = 0;
            }
        }
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        super.method_6078(damageSource);
        // Server only. The boss item is a coin flip between SLASHER_MASK_FRAGMENT and
        // SLASHER_BLOOD and is skipped if either hypnosis source is true; the sound and particles
        // play either way.
        if (!this.method_37908().method_8608()) {
            this.bossBar.method_14094();
            boolean isHypno = HypnosisHandler.isHypnotized(this.method_5667()) || isHypnotized();
            if (!isHypno) {
                // Only drop a boss item when not hypnotized
                if (this.field_5974.method_43056()) {
                    this.method_5706(ModItems.SLASHER_MASK_FRAGMENT);
                } else {
                    this.method_5706(ModItems.SLASHER_BLOOD);
                }
            }
            if (this.method_37908() instanceof class_3218 sw) {
                // Sấm sét boss nát tan
                sw.method_8396(null, this.method_24515(), 
                    class_3417.field_15136, class_3419.field_15251, 1.5f, 0.8f);
                
                // Hiệu ứng hạt khi boss chết
                sw.method_14199(class_2398.field_23114, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 
                        60, 0.8, 1.0, 0.8, 0.1);
            }
        }
    }

    @Override
    protected void method_16077(class_1282 damageSource, boolean causedByPlayer) {
        // The same two-source hypnosis check as in method_6078 skips the inherited method_16077
        // behaviour.
        if (!HypnosisHandler.isHypnotized(this.method_5667()) && !isHypnotized()) {
            super.method_16077(damageSource, causedByPlayer);
        }
    }

    @Override
    protected void method_6099(class_3218 world, class_1282 source, boolean causedByPlayer) {
        // The same two-source check skips the inherited method_6099 behaviour as well.
        if (!HypnosisHandler.isHypnotized(this.method_5667()) && !isHypnotized()) {
            super.method_6099(world, source, causedByPlayer);
        }
    }

    @Override
    public void method_5837(class_3222 player) {
        super.method_5837(player);
    }

    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
    }

    /**
     * Persists the cooldown and the latch, so a reload does not reset blood rain or allow a second
     * wave before health recovers. HYPNOTIZED and the animation counters are not saved; the flag
     * is rebuilt from HypnosisHandler on the next server update.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("BloodRainCooldown", this.bloodRainCooldown);
        nbt.method_10556("SummonedHounds", this.summonedHounds);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.bloodRainCooldown = nbt.method_10550("BloodRainCooldown");
        this.summonedHounds = nbt.method_10577("SummonedHounds");
    }

    // Client-side animation state maintenance
    @Override
    public void method_5711(byte status) {
        // Status 104–106 becomes type 4–6, which reverses the 100 + anim sent from method_6121.
        // Every other status byte falls through to super.
        if (status >= 104 && status <= 106) {
            this.attackAnimType = status - 100;
            this.attackAnimTicks = 0;
            // Type 5 is longer (14 ticks), others are 10 ticks
            this.maxAttackAnimTicks = (this.attackAnimType == 5) ? 14 : 10;
        } else {
            super.method_5711(status);
        }
    }

    /**
     * A value of 0 means no attack animation is playing.
     */
    @Override
    public int getAttackAnimType() {
        return this.attackAnimType;
    }

    @Override
    public float getAttackAnimProgress(float tickDelta) {
        // Returns 0 until a first animation sets the max. For example, tick 7 of 14 with tickDelta
        // 0.5 gives 7.5 / 14 ≈ 0.54, and the result is capped at 1.0 when the ticks reach the max.
        if (this.maxAttackAnimTicks == 0) return 0.0f;
        return Math.min(1.0f, (this.attackAnimTicks + tickDelta) / this.maxAttackAnimTicks);
    }
}

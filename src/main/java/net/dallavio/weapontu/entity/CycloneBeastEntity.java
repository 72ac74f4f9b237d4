/*
 * Defines a flying boss mob with three attacks. It has melee swings where every fourth counted
 * attempt hits twice as hard and throws the target upward, a wind ball shot, and a vortex skill
 * with a long cooldown. A nested combat goal reads the beast's private cooldown counters each tick
 * and chooses among these attacks by distance and line of sight. The server-side tick counts those
 * cooldowns down, ends the active skill, keeps the boss bar in step with health and triggers a
 * one-way enrage at half health. Skill, skill tick and enrage live in tracked data so clients can
 * read them, while cooldowns and the hit counter are server fields saved to NBT.
 */
package net.dallavio.weapontu.entity;

import java.util.EnumSet;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1331;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1395;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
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
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class CycloneBeastEntity extends class_1588 {

    /**
     * Values stored in DATA_SKILL; any value other than SKILL_NONE counts as an active skill in
     * the tick loop.
     */
    public static final int SKILL_NONE = 0;
    public static final int SKILL_CYCLONE = 1;

    /**
     * Tracked entries registered against this class and given defaults in the data-tracker setup
     * below; the client reads DATA_ENRAGED to pick its spin speed.
     */
    private static final class_2940<Integer> DATA_SKILL = class_2945.method_12791(CycloneBeastEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DATA_SKILL_TICK = class_2945.method_12791(CycloneBeastEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> DATA_ENRAGED = class_2945.method_12791(CycloneBeastEntity.class, class_2943.field_13323);

    private final class_3213 bossBar;
    /**
     * Server-only countdowns, lowered by one per server tick down to zero; the combat goal acts
     * only at zero, so the first vortex waits 100 ticks and the first wind ball 40.
     */
    private int skillCooldown = 100;
    private int rangedCooldown = 40;
    /**
     * Counts melee attempts that pass the swing cooldown, whether or not they deal damage; it is
     * cleared only when an empowered hit lands.
     */
    private int normalHitCount = 0;

    // Cooldown của đòn đánh cận chiến
    private int attackCooldown = 0;

    // Animation fields for 3D models
    public float spin;
    public float spinO;

    public CycloneBeastEntity(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
        // The title starts as 240/240 to match the max health attribute; the server tick rewrites
        // text and progress from real health afterward.
        this.bossBar = (class_3213) new class_3213(
                class_2561.method_43469("bossbar.weapontu.cyclone_beast.title", 240, 240),
                class_1259.class_1260.field_5786,
                class_1259.class_1261.field_5795
        ).method_5406(false);

        this.method_5665(class_2561.method_43471("entity.weapontu.cyclone_beast").method_27695(class_124.field_1075, class_124.field_1067));
        this.method_5880(true);
        this.field_6194 = 200;

        // Cấu hình bay lượn cho Boss
        this.field_6207 = new class_1331(this, 15, true);
        this.field_6189 = new class_1407(this, world);
        this.method_5875(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DATA_SKILL, SKILL_NONE);
        builder.method_56912(DATA_SKILL_TICK, 0);
        builder.method_56912(DATA_ENRAGED, false);
    }

    /**
     * Max health here should stay equal to the 240 in the boss bar's first title. The melee code
     * uses its own literal 8 rather than reading the attack damage attribute, so changing that
     * attribute alone does not change melee damage.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 240.0)
                .method_26868(class_5134.field_23719, 0.26)
                .method_26868(class_5134.field_23720, 0.26)
                .method_26868(class_5134.field_23721, 8.0)
                .method_26868(class_5134.field_23717, 48.0)
                .method_26868(class_5134.field_23718, 0.7)
                .method_26868(class_5134.field_23724, 6.0);
    }

    // Điều hướng bay lượn
    @Override
    protected class_1408 method_5965(class_1937 world) {
        // The beast path-finds through the air with this navigator instead of walking paths.
        class_1407 birdNavigation = new class_1407(this, world);
        birdNavigation.method_6332(false);
        birdNavigation.method_6354(true);
        birdNavigation.method_6331(true);
        return birdNavigation;
    }

    // Chống fall damage
    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        // Returning false means the beast never takes fall damage, whatever the distance.
        return false;
    }

    @Override
    protected void method_5959() {
        // Lower numbers win, so the combat goal at 1 pre-empts wandering and looking goals
        // whenever it can start.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new CycloneBeastCombatGoal(this));
        this.field_6201.method_6277(5, new class_1395(this, 1.0));
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 24.0F));
        this.field_6201.method_6277(7, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this).method_6318());
        // Players are chosen only when they are not teammates and this beast is not hypnotized;
        // the hypnosis check uses the beast's own UUID, so a hypnotized beast picks no player at
        // all.
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, 10, true, false, target -> !this.method_5722(target) && !HypnosisHandler.isHypnotized(this.method_5667())));
    }

    public int getSkill() { return this.field_6011.method_12789(DATA_SKILL); }
    public void setSkill(int skill) { this.field_6011.method_12778(DATA_SKILL, skill); }
    public int getSkillTick() { return this.field_6011.method_12789(DATA_SKILL_TICK); }
    public void setSkillTick(int tick) { this.field_6011.method_12778(DATA_SKILL_TICK, tick); }
    public boolean isEnraged() { return this.field_6011.method_12789(DATA_ENRAGED); }
    public void setEnraged(boolean enraged) { this.field_6011.method_12778(DATA_ENRAGED, enraged); }

    @Override
    public void method_5773() {
        super.method_5773();

        // Runs before the side split so client and server both advance the spin.
        this.spinO = this.spin;
        // Tốc độ quay tăng lên khi ở trạng thái Enraged
        this.spin += this.isEnraged() ? 0.2F : 0.12F;

        if (!this.method_37908().method_8608()) {
            // Đồng bộ thanh máu và tên trên bossbar
            float currentHp = this.method_6032();
            float maxHp = this.method_6063();

            // Progress is health over max, clamped to 0..1; at 119.2 of 240 it is about 0.497 and
            // the title shows ceil 120 over 240.
            this.bossBar.method_5408(class_3532.method_15363(currentHp / maxHp, 0f, 1f));
            this.bossBar.method_5413(class_2561.method_43469("bossbar.weapontu.cyclone_beast.title", (int)Math.ceil(currentHp), (int)maxHp));

            // Fires once: the flag is checked first and never cleared, so healing above half keeps
            // the beast enraged. At 240 max the trigger is 120 health or less.
            if (!this.isEnraged() && currentHp <= maxHp * 0.5f) {
                this.setEnraged(true);
                if (this.method_37908() instanceof class_3218 serverWorld) {
                    serverWorld.method_8396(null, this.method_24515(), class_3417.field_14671, class_3419.field_15251, 2.0F, 0.9F);
                    serverWorld.method_14199(class_2398.field_49140, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        } else {
            // Hiệu ứng gió xoáy quanh thân phía Client
            if (this.field_5974.method_43048(3) == 0) {
                this.method_37908().method_8406(class_2398.field_47494,
                        this.method_23317() + (this.field_5974.method_43058() - 0.5) * 1.8,
                        this.method_23318() + this.field_5974.method_43058() * 2.0,
                        this.method_23321() + (this.field_5974.method_43058() - 0.5) * 1.8,
                        0.0D, 0.05D, 0.0D);
            }
            return; // Client không cần chạy logic bên dưới
        }

        // All countdowns below run only on the server because the client branch returned above.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        if (this.skillCooldown > 0) this.skillCooldown--;
        if (this.rangedCooldown > 0) this.rangedCooldown--;

        int currentSkill = this.getSkill();
        // A skill lasts 35 ticks: the cast sets tick 0, each tick adds one, and on reaching 35
        // both skill and tick reset to none and 0.
        if (currentSkill != SKILL_NONE) {
            int nextTick = this.getSkillTick() + 1;
            if (nextTick >= 35) {
                this.setSkill(SKILL_NONE);
                this.setSkillTick(0);
            } else {
                this.setSkillTick(nextTick);
            }
        }

        // Hạt gió quanh thân mỗi 4 tick
        if (this.field_6012 % 4 == 0 && this.method_37908() instanceof class_3218 serverWorld) {
            serverWorld.method_14199(class_2398.field_11204,
                    this.method_23317() + (this.field_5974.method_43058() - 0.5) * 2.0,
                    this.method_23318() + this.field_5974.method_43058() * 2.5,
                    this.method_23321() + (this.field_5974.method_43058() - 0.5) * 2.0,
                    2,
                    0.1D, 0.1D, 0.1D, 0.02D);
        }
    }

    // Cứ đến đòn đánh thứ 4 sẽ gây sát thương gấp đôi và hất mục tiêu lên cao
    @Override
    public boolean method_6121(class_1297 target) {
        // Refuses to hit teammates, and refuses all living targets while the beast itself is
        // hypnotized.
        if (target instanceof class_1309 livingEntity && (this.method_5722(livingEntity) || HypnosisHandler.isHypnotized(this.method_5667()))) {
            return false;
        }

        if (this.attackCooldown > 0) return false;

        // Set before the damage call, so even a failed hit starts the 20-tick wait.
        this.attackCooldown = 20; // Mất 1 giây (20 ticks) để vung vũ khí đánh lại lần tiếp theo
        this.normalHitCount++;

        // Attempts 1 to 3 deal 8 and the fourth deals 16. If the fourth does not land, the count
        // stays at 4 or more, so the next attempt is empowered too.
        boolean isEmpowered = this.normalHitCount >= 4;
        float baseDmg = 8.0f;
        float finalDmg = isEmpowered ? baseDmg * 2.0f : baseDmg;

        boolean success = false;
        if (this.method_37908() instanceof class_3218 serverWorld) {
            class_1282 source = serverWorld.method_48963().method_48812(this);
            // Damage is applied only on the server; on the client success stays false.
            success = target.method_5643(source, finalDmg);

            if (success) {
                this.method_6114(target);
                this.method_6104(class_1268.field_5808); // Vung tay khi đánh trúng

                if (isEmpowered) {
                    // Reset happens only inside the success branch, starting the next cycle of
                    // four.
                    this.normalHitCount = 0;
                    serverWorld.method_8396(null, target.method_24515(), class_3417.field_49049.comp_349(), class_3419.field_15251, 1.6F, 0.8F);
                    serverWorld.method_8396(null, target.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 1.2F, 1.4F);

                    // Hiệu ứng khi đánh đòn cường hóa
                    serverWorld.method_14199(class_2398.field_49140, target.method_23317(), target.method_23318() + 0.5, target.method_23321(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    serverWorld.method_14199(class_2398.field_11227, target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 4, 0.4D, 0.4D, 0.4D, 0.0D);

                    class_243 vel = target.method_18798();
                    // Hất mục tiêu bay lên cao
                    target.method_18800(vel.field_1352 * 1.2, Math.max(0.4, vel.field_1351 + 0.35), vel.field_1350 * 1.2);
                    // Marks the velocity as changed so the new motion is sent out instead of being
                    // left only on the server copy.
                    target.field_6037 = true;

                    if (target instanceof class_3222 serverPlayer) {
                        serverPlayer.method_7353(class_2561.method_43471("message.weapontu.cyclone_beast.empowered"), true);
                    }
                } else {
                    serverWorld.method_8396(null, target.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.1F, 1.1F);
                    serverWorld.method_14199(class_2398.field_11227, target.method_23317(), target.method_23318() + 0.8, target.method_23321(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }
        return success;
    }

    public void castCycloneSkill(class_1309 target) {
        // Does nothing off the server or against a missing or dead target, and in that case leaves
        // the cooldown untouched.
        if (!(this.method_37908() instanceof class_3218 serverWorld) || target == null || !target.method_5805()) return;

        // Starts the 300-tick cooldown and the 35-tick skill window counted in the tick loop.
        this.skillCooldown = 300;
        this.setSkill(SKILL_CYCLONE);
        this.setSkillTick(0);

        class_243 origin = this.method_19538().method_1031(0.0, 1.2, 0.0);
        // Aims at the target's mid-height, capped at one block; a 1.8-tall target is aimed at +0.9
        // and a 3-tall one at +1.0.
        class_243 targetCenter = target.method_19538().method_1031(0.0, Math.min(1.0, target.method_17682() * 0.5), 0.0);
        // Normalising then scaling gives a direction of length 0.95 whatever the distance.
        class_243 dir = targetCenter.method_1020(origin).method_1029().method_1021(0.95);

        // The vortex is set up with owner, 3.2 damage per second and a 100-tick life before it is
        // placed, launched and added to the world.
        VortexEntity vortex = new VortexEntity(ModEntities.VORTEX, serverWorld);
        vortex.setOwner(this);
        vortex.setDamagePerSecond(3.2f);
        vortex.setMaxTicks(100);
        vortex.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        vortex.launch(dir, 50);
        serverWorld.method_8649(vortex);

        serverWorld.method_8396(null, this.method_24515(), class_3417.field_47195, class_3419.field_15251, 1.5F, 0.8F);
        serverWorld.method_8396(null, this.method_24515(), class_3417.field_49049.comp_349(), class_3419.field_15251, 1.4F, 1.2F);
        serverWorld.method_14199(class_2398.field_47494, origin.field_1352, origin.field_1351, origin.field_1350, 10, 0.5, 0.5, 0.5, 0.08);

        // Only player targets get the action-bar notice.
        if (target instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43471("message.weapontu.cyclone_beast.cyclone"), true);
        }
    }

    public void shootWindBall(class_1309 target) {
        if (!(this.method_37908() instanceof class_3218 serverWorld) || target == null || !target.method_5805()) return;

        // The wind ball has its own 50-tick cooldown and does not touch the skill state, so it can
        // fire during a vortex.
        this.rangedCooldown = 50;
        class_243 origin = this.method_19538().method_1031(0.0, 1.5, 0.0);
        double dx = target.method_23317() - origin.field_1352;
        double dy = target.method_23323(0.5D) - origin.field_1351;
        double dz = target.method_23321() - origin.field_1350;

        CycloneWindBallEntity windBall = new CycloneWindBallEntity(serverWorld, this, origin.field_1352, origin.field_1351, origin.field_1350);
        // Aims along the raw offset to the target's mid-height at speed 1.15 with 1.0 inaccuracy;
        // the offset length does not affect the speed.
        windBall.method_7485(dx, dy, dz, 1.15F, 1.0F);
        serverWorld.method_8649(windBall);

        serverWorld.method_8396(null, this.method_24515(), class_3417.field_47195, class_3419.field_15251, 1.4F, 1.1F);
        serverWorld.method_14199(class_2398.field_49139, origin.field_1352, origin.field_1351, origin.field_1350, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        // On the server the boss bar is cleared of players before any drops.
        super.method_6078(damageSource);
        if (!this.method_37908().method_8608()) {
            this.bossBar.method_14094();
            boolean isHypno = HypnosisHandler.isHypnotized(this.method_5667());

            // A hypnotized beast drops nothing. Otherwise it drops one core, 1 to 3 of the first
            // vanilla item and 2 to 4 of the second, because nextInt(3) yields 0 to 2.
            if (!isHypno) {
                this.method_5706(ModItems.CYCLONE_CORE);
                int breezeRods = 1 + this.field_5974.method_43048(3);
                for (int i = 0; i < breezeRods; i++) this.method_5706(class_1802.field_49821);
                int windCharges = 2 + this.field_5974.method_43048(3);
                for (int i = 0; i < windCharges; i++) this.method_5706(class_1802.field_49098);
            }

            if (this.method_37908() instanceof class_3218 serverWorld) {
                serverWorld.method_8396(null, this.method_24515(), class_3417.field_47199, class_3419.field_15251, 1.8F, 0.8F);
                serverWorld.method_14199(class_2398.field_49140, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 2, 0.5, 0.5, 0.5, 0.0);
                serverWorld.method_14199(class_2398.field_11204, this.method_23317(), this.method_23318() + 1.5, this.method_23321(), 40, 1.0, 1.0, 1.0, 0.1);
            }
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

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Skill and skill tick are not written, so a loaded beast starts with no active skill
        // while its cooldowns carry over.
        nbt.method_10569("SkillCooldown", this.skillCooldown);
        nbt.method_10569("RangedCooldown", this.rangedCooldown);
        nbt.method_10569("NormalHitCount", this.normalHitCount);
        nbt.method_10569("AttackCooldown", this.attackCooldown);
        nbt.method_10556("Enraged", this.isEnraged());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Each key is optional; a missing one leaves the field at its initial value.
        if (nbt.method_10545("SkillCooldown")) this.skillCooldown = nbt.method_10550("SkillCooldown");
        if (nbt.method_10545("RangedCooldown")) this.rangedCooldown = nbt.method_10550("RangedCooldown");
        if (nbt.method_10545("NormalHitCount")) this.normalHitCount = nbt.method_10550("NormalHitCount");
        if (nbt.method_10545("AttackCooldown")) this.attackCooldown = nbt.method_10550("AttackCooldown");
        if (nbt.method_10545("Enraged")) this.setEnraged(nbt.method_10577("Enraged"));
    }

    /**
     * Runs while a live non-teammate target exists and decides each tick between vortex, wind
     * ball, chasing and melee.
     */
    private static class CycloneBeastCombatGoal extends class_1352 {
        private final CycloneBeastEntity beast;
        public CycloneBeastCombatGoal(CycloneBeastEntity beast) {
            this.beast = beast;
            // Claims movement and look control, so lower-priority goals that need either cannot
            // run at the same time.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = beast.method_5968();
            return target != null && target.method_5805() && !beast.method_5722(target);
        }

        @Override
        public void method_6268() {
            class_1309 target = beast.method_5968();
            if (target == null || !target.method_5805()) return;

            // Turns toward the target by up to 30 degrees per tick on each axis.
            beast.method_5988().method_6226(target, 30.0F, 30.0F);
            double distSq = beast.method_5858(target);
            double dist = Math.sqrt(distSq);

            // The vortex wins when ready and ends the tick early, skipping the wind ball, the move
            // and the melee for that tick. Both ranged options need 3.5 to 24 blocks and a clear
            // line of sight.
            if (beast.skillCooldown <= 0 && dist >= 3.5 && dist <= 24.0 && beast.method_6057(target)) {
                beast.castCycloneSkill(target);
                return;
            }

            if (beast.rangedCooldown <= 0 && dist >= 3.5 && dist <= 24.0 && beast.method_6057(target)) {
                beast.shootWindBall(target);
            }

            // Moves toward a point 0.8 above the target's feet, so the flyer hovers near its body.
            beast.method_5962().method_6239(target.method_23317(), target.method_23318() + 0.8, target.method_23321(), 1.0);

            // Đòn đánh Melee của Boss khi mục tiêu ở gần
            if (dist <= 3.5 && beast.method_6057(target)) {
                if (beast.attackCooldown <= 0) {
                    beast.method_6121(target);
                }
            }
        }
    }
}

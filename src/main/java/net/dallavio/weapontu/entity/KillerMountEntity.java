/*
 * A ground mob owned by a player that fights beside them and can carry the owner or an ally as its
 * single rider. Its AI goals cover melee, following the owner and retaliation. Each server tick
 * lowers a 14-tick attack cooldown, teleports the mob to the owner beyond 24 blocks, and drops the
 * owner or allies as targets. Three attack paths (attack, onRiderSwing and the AI's method_6121)
 * broadcast a status byte from 4 to 6, which the client turns into a timed animation exposed
 * through IKillerAnimated. Every hit goes through applyDamage, and death stores a 60-second mask
 * cooldown.
 */
package net.dallavio.weapontu.entity;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.SlasherMaskHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.handler.VillagerWandHandler;
import net.dallavio.weapontu.mixin.LivingEntityAccessor;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2709;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

public class KillerMountEntity extends class_1314 implements IKillerAnimated {
    private UUID ownerUuid;
    /**
     * Counted in ticks. Only attack and onRiderSwing check it and set it to 14; the AI path
     * method_6121 ignores it. It is not saved to NBT.
     */
    private int attackCooldown;

    // Animation state (client-side, synced via entity status)
    private int attackAnimType = 0;   // 0=none, 4=Sweep, 5=Slam, 6=Reach
    private int attackAnimTicks = 0;
    private int maxAttackAnimTicks = 0;

    public KillerMountEntity(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        // Sets five attribute values on top of the parent builder. The field_23719 value is read
        // back in method_6091 as the ridden movement speed.
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 40.0)
                .method_26868(class_5134.field_23719, 0.32)
                .method_26868(class_5134.field_23721, 10.0)
                .method_26868(class_5134.field_47761, 1.0)
                .method_26868(class_5134.field_23717, 32.0);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(1, new class_1347(this));
        // This anonymous goal replaces the attack check so it strikes only when
        // method_6057(target) holds and the squared distance is at most 16, that is within 4
        // blocks.
        this.field_6201.method_6277(2, new class_1366(this, 1.25D, false) {
            @Override
            protected void method_6288(class_1309 target) {
                if (!KillerMountEntity.this.method_6057(target)) {
                    return;
                }
                double d = KillerMountEntity.this.method_5858(target);
                // Very tight range for animated killers
                if (d <= 16.0D && this.method_28347()) {
                    this.method_28346();
                    KillerMountEntity.this.method_6121(target);
                }
            }
        });
        // The follow goal uses a 3-block stop distance and a 10-block start distance.
        this.field_6201.method_6277(6, new KillerFollowOwnerGoal(this, 1.25D, 3.0f, 10.0f));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0f));
        this.field_6201.method_6277(8, new class_1376(this));

        // Retaliate against attackers
        this.field_6185.method_6277(1, new class_1399(this).method_6318());
    }

    public void setOwner(UUID uuid) {
        this.ownerUuid = uuid;
    }

    @Nullable
    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    @Nullable
    public class_3222 getOwnerPlayer() {
        // Returns null when there is no owner, no server, or the owner is not online.
        if (ownerUuid != null && this.method_5682() != null) {
            return this.method_5682().method_3760().method_14602(ownerUuid);
        }
        return null;
    }

    @Override
    public boolean method_5947() {
        return true;
    }

    public boolean canBeRiddenInWater() {
        return true;
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        // Only one rider at a time: a second passenger is refused while the first is seated.
        return this.method_5685().isEmpty();
    }

    @Nullable
    @Override
    public class_1309 method_5642() {
        // Only the first passenger can control the mob, and only if it is the owner or no owner is
        // set. An ally riding gives no control, so method_6091 falls back to AI movement.
        class_1297 first = this.method_31483();
        if (first instanceof class_1309 livingFirst) {
            if (ownerUuid == null || livingFirst.method_5667().equals(ownerUuid)) {
                return livingFirst;
            }
        }
        return null;
    }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        if (!this.method_5626(passenger)) {
            return;
        }
        // Seat the rider above the killer's head
        class_243 offset = new class_243(0.0, 1.85, -0.21).method_1024(-this.method_36454() * ((float) Math.PI / 180f));
        positionUpdater.accept(passenger, this.method_23317() + offset.field_1352, this.method_23318() + offset.field_1351, this.method_23321() + offset.field_1350);
    }

    @Override
    public class_243 method_24829(class_1309 passenger) {
        // A rider who leaves is placed 2.4 blocks above the mob's feet, at its horizontal
        // position.
        return new class_243(this.method_23317(), this.method_23318() + 2.4, this.method_23321());
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        // Reduce fall distance by 2 blocks
        float effectiveFall = Math.max(0.0f, fallDistance - 2.0f);
        return super.method_5747(effectiveFall, damageMultiplier, damageSource);
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Boarding happens only on the server, only when an owner is set, and only for the owner
        // or an allied server player who is not already riding this mob.
        if (!this.method_37908().method_8608() && ownerUuid != null && (ownerUuid.equals(player.method_5667()) || (player instanceof class_3222 sp && TeamHandler.areAllies(ownerUuid, sp.method_5667()))) && !this.method_5626(player)) {
            if (player.method_5765()) {
                player.method_5848();
            }
            player.method_5873(this, true);
            player.method_7353(class_2561.method_43471("message.weapontu.slasher.mount"), true);
            return class_1269.field_5812;
        }
        return super.method_5992(player, hand);
    }

    @Override
    public void method_6091(class_243 movementInput) {
        class_1309 controller = this.method_5642();
        if (controller instanceof class_1657 player) {
            // When a player controls the mob, the same navigation call the follow goal uses when
            // it stops is made here, and the rider's yaw is copied to the body and head.
            this.method_5942().method_6340();

            // Follow the rider's look direction (pitch halved)
            this.method_36456(player.method_36454());
            this.field_5982 = this.method_36454();
            this.method_36457(player.method_36455() * 0.5F);
            this.method_5710(this.method_36454(), this.method_36455());
            this.field_6283 = this.method_36454();
            this.field_6241 = this.method_36454();

            // Strafe input is halved and backward input quartered: for example, strafe 1 becomes
            // 0.5 and back -1 becomes -0.25.
            float sidewaysSpeed = player.field_6212 * 0.5F;
            float forwardSpeed = player.field_6250;
            if (forwardSpeed <= 0.0F) {
                forwardSpeed *= 0.25F; // Slow down backward movement
            }

            // Spacebar jumping
            if (((LivingEntityAccessor) player).isJumping() && this.method_24828()) {
                // The jump sets only the vertical velocity to 0.55 and keeps the current
                // horizontal velocity.
                this.method_18800(this.method_18798().field_1352, 0.55D, this.method_18798().field_1350);
                this.field_6037 = true;
            }

            this.method_6125((float) this.method_45325(class_5134.field_23719));

            // Move with the rider's input
            super.method_6091(new class_243(sidewaysSpeed, movementInput.field_1351, forwardSpeed));
            return;
        }
        // Without a player controller, the mob moves with its normal AI input.
        super.method_6091(movementInput);
    }

    public void attack(class_1297 target, class_3222 owner) {
        if (this.attackCooldown > 0) return;
        this.attackCooldown = 14;

        // Adds 4 to method_43048(3), giving a status of 4, 5 or 6, which method_5711 turns into an
        // animation on clients.
        byte animId = (byte)(4 + this.field_5974.method_43048(3));
        this.method_37908().method_8421(this, animId);
        this.method_5783(class_3417.field_14706, 1.0f, 0.7f);

        if (target instanceof class_1309 livingTarget && livingTarget.method_5805()) {
            // With no owner the held item is the empty stack. With the villager wand, onHit runs
            // first and damage follows only if the target survives; otherwise damage comes first
            // and onPostHit then gets the owner's held item.
            class_1799 mainHand = owner != null ? owner.method_6047() : class_1799.field_8037;
            if (owner != null && mainHand.method_31574(ModItems.VILLAGER_WAND)) {
                VillagerWandHandler.onHit(owner, livingTarget, owner.method_51469().method_8503().method_3780());
                if (livingTarget.method_5805()) {
                    applyDamage(livingTarget, owner);
                }
            } else {
                applyDamage(livingTarget, owner);
                if (owner != null) {
                    WeaponTuState.onPostHit(owner, mainHand, livingTarget);
                }
            }
        }
    }

    /** Sweeping attack in front of the killer, triggered by the rider's swing. */
    public void onRiderSwing(class_3222 owner) {
        if (this.attackCooldown > 0) return;
        this.attackCooldown = 14;

        byte animId = (byte)(4 + this.field_5974.method_43048(3));
        this.method_37908().method_8421(this, animId);
        this.method_5783(class_3417.field_14706, 1.0f, 0.7f);

        class_243 look = owner.method_5720();
        // The search box is centred at mid-height, 2 blocks along the owner's look vector, so the
        // sweep lands in front of where the rider is looking.
        class_243 center = this.method_19538().method_1031(0, this.method_17682() * 0.5, 0).method_1019(look.method_1021(2.0));
        class_238 box = class_238.method_30048(center, 4.0D, 3.2D, 4.0D);

        List<class_1309> targets = this.method_37908().method_8390(
                class_1309.class, box,
                entity -> entity != this && entity != owner && entity.method_5805()
                        && !TeamHandler.areAllies(owner, entity));

        class_1799 mainHand = owner.method_6047();
        // The time is read once, so every target in one sweep is passed the same tick.
        long now = owner.method_51469().method_8503().method_3780();

        for (class_1309 target : targets) {
            if (mainHand.method_31574(ModItems.VILLAGER_WAND)) {
                VillagerWandHandler.onHit(owner, target, now);
                if (target.method_5805()) {
                    applyDamage(target, owner);
                }
            } else {
                applyDamage(target, owner);
                WeaponTuState.onPostHit(owner, mainHand, target);
            }
            // Knockback
            target.method_6005(0.4, -look.field_1352, -look.field_1350);
        }
    }

    @Override
    public boolean method_6121(class_1297 target) {
        // Trigger attack animation — even on miss
        byte animId = (byte)(4 + this.field_5974.method_43048(3));
        this.method_37908().method_8421(this, animId);
        this.method_5783(class_3417.field_14706, 1.0f, 0.7f);

        if (target instanceof class_1309 livingTarget && livingTarget.method_5805()) {
            class_3222 owner = getOwnerPlayer();
            applyDamage(livingTarget, owner);
            return true;
        }
        return false;
    }

    /** Deals 1 + 1% of the target's current HP, then 5 normal damage. */
    private void applyDamage(class_1309 target, @Nullable class_3222 owner) {
        class_1937 world = this.method_37908();
        // 1% of target's CURRENT HP + flat 1
        float currentHpDmg = target.method_6032() * 0.01f;
        float trueDmg = 1.0f + currentHpDmg;
        float normalDmg = 5.0f;

        if (owner != null) {
            WeaponTuState.damageWithNotify(target,
                    world.method_48963().method_48815(owner, owner),
                    trueDmg, owner);
            // The counter is reset between the two hits in both branches, so the second hit in the
            // same tick is not blocked by the first.
            target.field_6008 = 0; // Bypass i-frames
            WeaponTuState.damageWithNotify(target,
                    world.method_48963().method_48802(owner),
                    normalDmg, owner);
        } else {
            // With no online owner, both damage sources name this mob as the cause.
            target.method_5643(world.method_48963().method_48815(this, this), trueDmg);
            target.field_6008 = 0;
            target.method_5643(world.method_48963().method_48812(this), normalDmg);
        }

        // Make the target turn on the killer
        if (target instanceof class_1308 mobTarget && target.method_5805()) {
            mobTarget.method_6015(this);
            mobTarget.method_5980(this);
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608()) {
            // Client-side: tick the animation counter
            if (this.attackAnimType > 0) {
                this.attackAnimTicks++;
                // Worked example: a Slam lasts 26 ticks and then the type returns to 0, so
                // getAttackAnimType reports no animation.
                if (this.attackAnimTicks >= this.maxAttackAnimTicks) {
                    this.attackAnimType = 0;
                }
            }
        } else {
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
            // Keep up with the owner when not ridden
            class_3222 owner = getOwnerPlayer();
            if (owner != null && !this.method_5626(owner)) {
                // The squared distance is compared with 576, so the mob teleports onto the owner's
                // position only when more than 24 blocks away, keeping its own rotation.
                if (this.method_5858(owner) > 24.0 * 24.0) {
                    this.method_48105((class_3218) this.method_37908(), owner.method_23317(), owner.method_23318(), owner.method_23321(), EnumSet.noneOf(class_2709.class), this.method_36454(), this.method_36455());
                }

                // Never keep the owner or an ally as target
                class_1309 currentTarget = this.method_5968();
                // This runs only while the owner is online and not riding, and clears any target
                // that is the owner or an ally of the mob.
                if (currentTarget != null && (currentTarget == owner || TeamHandler.areAllies(this, currentTarget))) {
                    this.method_5980(null);
                }
            }
        }
    }

    @Override
    public void method_5711(byte status) {
        // Statuses 4 to 6 are handled here and never reach the parent; all other statuses pass
        // through.
        if (status >= 4 && status <= 6) {
            // Client receiving animation status from server
            this.attackAnimType = status;
            this.attackAnimTicks = 0;
            // Sweep(4)=18t, Slam(5)=26t, Reach(6)=20t
            this.maxAttackAnimTicks = (status == 5) ? 26 : (status == 4 ? 18 : 20);
        } else {
            super.method_5711(status);
        }
    }

    // ---- IKillerAnimated implementation ----
    @Override public int getAttackAnimType() { return attackAnimType; }
    @Override public float getAttackAnimProgress(float tickDelta) {
        // Returns 0 before any animation has played, which also avoids dividing by zero. Worked
        // example: 13 ticks into a 26-tick Slam with delta 0.5 gives 13.5/26 ≈ 0.52. The result is
        // clamped at 1.
        if (maxAttackAnimTicks == 0) return 0;
        return Math.min(1.0f, (attackAnimTicks + tickDelta) / maxAttackAnimTicks);
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        super.method_6078(damageSource);
        if (!this.method_37908().method_8608() && ownerUuid != null && this.method_5682() != null) {
            long now = this.method_5682().method_3780();
            // The death cooldown is 60 × 20 = 1200 ticks. SlasherMaskHandler is told about the
            // death even when the owner is offline.
            long cdTicks = 60L * 20L;
            WeaponTuState.COOLDOWNS.computeIfAbsent(ownerUuid, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(WeaponKind.SLASHER_MASK, now + cdTicks);
            class_3222 owner = this.method_5682().method_3760().method_14602(ownerUuid);
            if (owner != null) {
                owner.method_7357().method_7906(ModItems.SLASHER_MASK, (int) cdTicks);
                owner.method_7353(class_2561.method_43471("message.weapontu.slasher.died"), true);
            }
            SlasherMaskHandler.onKillerDied(this.method_5667());
        }
    }

    @Override
    protected void method_16077(class_1282 damageSource, boolean causedByPlayer) {}

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The owner is written only when set. On load it is restored only if the key exists.
        if (ownerUuid != null) {
            nbt.method_25927("OwnerUUID", ownerUuid);
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("OwnerUUID")) {
            this.ownerUuid = nbt.method_25926("OwnerUUID");
        }
    }

    /**
     * The goal starts only when the owner is online and at least 10 blocks away, and keeps going
     * while farther than 3 blocks. The gap between the two distances stops it from switching on
     * and off at one distance.
     */
    private static class KillerFollowOwnerGoal extends class_1352 {
        private final KillerMountEntity killer;
        private final double speed;
        private final float minDistance;
        private final float maxDistance;
        private int updateCountdownTicks;

        public KillerFollowOwnerGoal(KillerMountEntity killer, double speed, float minDistance, float maxDistance) {
            this.killer = killer;
            this.speed = speed;
            this.minDistance = minDistance;
            this.maxDistance = maxDistance;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            if (killer.method_5782()) return false;
            class_3222 owner = killer.getOwnerPlayer();
            if (owner != null && !owner.method_7325()) {
                return killer.method_5858(owner) >= maxDistance * maxDistance;
            }
            return false;
        }

        @Override
        public boolean method_6266() {
            if (killer.method_5782()) return false;
            class_3222 owner = killer.getOwnerPlayer();
            if (owner != null && !owner.method_7325()) {
                if (killer.method_5942().method_6357()) return false;
                return killer.method_5858(owner) > minDistance * minDistance;
            }
            return false;
        }

        @Override
        public void method_6269() {
            // Resetting to 0 makes the first tick path to the owner at once.
            this.updateCountdownTicks = 0;
        }

        @Override
        public void method_6270() {
            this.killer.method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            class_3222 owner = killer.getOwnerPlayer();
            if (owner == null) return;
            
            killer.method_5988().method_6226(owner, 10.0F, killer.method_5978());
            
            // The mob turns its head toward the owner every tick but repaths only every 10 ticks,
            // to keep pathfinding infrequent.
            if (--this.updateCountdownTicks <= 0) {
                this.updateCountdownTicks = 10;
                killer.method_5942().method_6335(owner, this.speed);
            }
        }
    }
}

/*
 * A flying mount owned by one player UUID that seats up to four riders, one at each corner of its
 * body. The owner or a team ally boards it by interacting with it. Each server tick it counts down
 * its fireball cooldown and removes itself once the owner is not among its passengers, after a
 * 20-tick grace period. The controlling rider steers it in three dimensions from their input and
 * pitch, and tryShoot fires a fireball on an 8-second cooldown. Both dismissal and death store a
 * whistle cooldown in WeaponTuState and mirror it onto the owner's item cooldown bar; on dismissal
 * the length grows with lost health.
 */
package net.dallavio.weapontu.entity;

import java.util.List;
import java.util.UUID;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.mixin.LivingEntityAccessor;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1571;
import net.minecraft.class_1657;
import net.minecraft.class_1674;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

public class GhastlyMountEntity extends class_1571 {
    /**
     * Stays null until setOwner or an NBT load. With a null owner no passenger UUID can match, so
     * the tick logic dismisses the mount once the grace period ends, and no cooldown is stored.
     */
    private UUID ownerUuid;
    /**
     * Counted in ticks. tryShoot sets it to 160 and the server tick lowers it by one. It is never
     * written to NBT, so it starts again at zero after a reload.
     */
    private int shootCooldown = 0;

    public GhastlyMountEntity(class_1299<? extends class_1571> entityType, class_1937 world) {
        super(entityType, world);
        this.method_5977(true);
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from the parent's attribute builder and overrides one attribute, field_23716, to
        // 26.0.
        return class_1571.method_26913()
                .method_26868(class_5134.field_23716, 26.0D);
    }

    public void setOwner(UUID uuid) {
        this.ownerUuid = uuid;
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public boolean method_5947() {
        return true;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Ownerless mounts are saved without the key. Loading then leaves ownerUuid as it is,
        // because the read below only runs when the key is present.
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

    @Override
    protected boolean method_5818(class_1297 passenger) {
        // A new passenger is accepted only while fewer than four ride, which matches the four seat
        // indices 0..3 handled in method_5865.
        return this.method_5685().size() < 4;
    }

    public boolean canBeRiddenInWater() {
        return true;
    }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        if (!this.method_5626(passenger)) {
            return;
        }
        // The seat follows the passenger's position in the passenger list, so seats shift when an
        // earlier rider leaves. An index outside 0..3 leaves both offsets at 0 and seats the rider
        // at the centre.
        int index = this.method_5685().indexOf(passenger);

        // Base mounting height on the main hitbox height, but slightly hover so feet don't intersect
        double yOffset = this.method_17682() + 0.1D;

        // Up to 4 seats, one at each corner
        double xOffset = 0;
        double zOffset = 0;

        switch (index) {
            case 0:
                xOffset = 0.8D;
                zOffset = 0.8D;
                break;
            case 1:
                xOffset = -0.8D;
                zOffset = 0.8D;
                break;
            case 2:
                xOffset = 0.8D;
                zOffset = -0.8D;
                break;
            case 3:
                xOffset = -0.8D;
                zOffset = -0.8D;
                break;
        }

        // The local corner offset is turned by the mount's yaw, converted to radians, so the four
        // seats stay fixed relative to the way the body faces.
        class_243 offset = new class_243(xOffset, yOffset, zOffset).method_1024(-this.method_36454() * ((float) Math.PI / 180f));
        positionUpdater.accept(passenger, this.method_23317() + offset.field_1352, this.method_23318() + offset.field_1351, this.method_23321() + offset.field_1350);
    }

    @Override
    public class_243 method_24829(class_1309 passenger) {
        // Riders who leave are placed at the mount's horizontal centre, not at their corner seat,
        // using the y value field_1325 taken from method_5829().
        return new class_243(this.method_23317(), this.method_5829().field_1325, this.method_23321());
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Boarding is handled only on the server and only while a seat is free. Players who are
        // neither the owner nor a server player allied with the owner fall through to the parent's
        // behaviour.
        if (!this.method_37908().method_8608() && this.method_5685().size() < 4) {
            if (player.method_5667().equals(ownerUuid) || (player instanceof class_3222 sp && TeamHandler.areAllies(ownerUuid, sp.method_5667()))) {
                player.method_5804(this);
                return class_1269.field_5812;
            }
        }
        return super.method_5992(player, hand);
    }

    @Nullable
    public class_1309 method_5642() {
        List<class_1297> passengers = this.method_5685();
        if (passengers.isEmpty()) {
            return null;
        }
        for (class_1297 pass : passengers) {
            // The owner is preferred as the controller whatever seat they hold. Otherwise control
            // goes to the first passenger if it is living, else to nobody.
            if (pass.method_5667().equals(ownerUuid) && pass instanceof class_1309 livingPassenger) {
                return livingPassenger;
            }
        }
        // If owner isn't on, return first passenger
        return passengers.get(0) instanceof class_1309 livingPassenger ? livingPassenger : null;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // All of this runs only on the server. The client does nothing extra here.
        if (!this.method_37908().method_8608()) {
            if (shootCooldown > 0) {
                shootCooldown--;
            }

            // Dismiss the mount once the owner is no longer riding it
            boolean ownerIsRiding = false;
            for (class_1297 passenger : this.method_5685()) {
                if (passenger.method_5667().equals(ownerUuid)) {
                    ownerIsRiding = true;
                    break;
                }
            }

            // Once the mount is more than 20 ticks old, the owner leaving removes it in the same
            // tick through dismissAndApplyCooldown, along with every other passenger's mount.
            if (!ownerIsRiding && this.field_6012 > 20) { // Give a tiny grace period for spawning
                dismissAndApplyCooldown();
            }
            
            return;
        }
    }

    @Override
    protected void method_49481(class_1657 controllingPlayer, class_243 movementInput) {
        // Copy rider's rotation first so body always follows where the player is looking
        this.method_36456(controllingPlayer.method_36454());
        this.field_5982 = this.method_36454();
        this.method_36457(controllingPlayer.method_36455());
        this.method_5847(this.method_36454());
        this.field_6283 = this.method_36454();

        float speed = 0.5f;

        // Calculate velocity directly from input vectors for 3D flying
        float moveForward = controllingPlayer.field_6250;
        float moveStrafe = controllingPlayer.field_6212;

        // Slow down backward movement
        if (moveForward <= 0) {
            // Backward input is cut to a quarter: for example, -1 becomes -0.25. Its sign is still
            // used to choose the vertical direction below.
            moveForward *= 0.25f;
        }

        class_243 motion = new class_243(moveStrafe, 0, moveForward);
        boolean isJumping = ((LivingEntityAccessor) controllingPlayer).isJumping();

        if (motion.method_1027() > 0 || isJumping) {
            double motionY;
            if (isJumping) {
                motionY = speed;
            } else {
                // Climb or dive along the rider's pitch, in the direction of forward movement
                motionY = (-controllingPlayer.method_36455() / 90.0) * speed * (moveForward > 0 ? 1 : (moveForward < 0 ? -1 : 0));
            }

            if (motion.method_1027() > 0) {
                // Horizontal input is normalised to length 0.5, or 0.125 while moving backward,
                // then rotated by the yaw into world axes. When only jump is held, the motion
                // stays zero and the velocity becomes (0, 0.5, 0).
                motion = motion.method_1029().method_1021(moveForward < 0 ? speed * 0.25f : speed);
                motion = motion.method_1024(-this.method_36454() * ((float) Math.PI / 180f));
            }

            this.method_18800(motion.field_1352, motionY, motion.field_1350);
        } else {
            // With no input, the velocity is halved every tick: for example 0.4, then 0.2, then
            // 0.1.
            this.method_18799(this.method_18798().method_1021(0.5D)); // Passive deceleration
        }

        this.field_6037 = true;
    }

    public void tryShoot(class_1657 player) {
        if (shootCooldown <= 0) {
            // 160 ticks is 8 seconds at 20 ticks per second. The timer is set before spawning, so
            // any further calls within those ticks do nothing.
            shootCooldown = 160; // 8 second cooldown

            class_243 look = player.method_5720();
            // Spawn the fireball well ahead so it clears the mount's hitbox
            // and doesn't detonate on the mount itself
            class_243 pos = this.method_19538().method_1019(look.method_1021(3.0)).method_1031(0, this.method_17682() / 2.0, 0);

            // Normalized look direction at speed 1.3
            class_243 boostedLook = look.method_1029().method_1021(1.3D);

            class_1674 fireball = new class_1674(this.method_37908(), this, boostedLook, 3);
            fireball.method_33574(pos);
            fireball.method_18799(boostedLook);
            fireball.method_5780("ghastly_fireball");

            this.method_37908().method_8649(fireball);
            this.method_5783(class_3417.field_15231, 1.0f, 1.0f);

            if (player instanceof class_3222 sp) {
                // Show cooldown bar for the fireball ability on the Ghastly Whistle HUD
                sp.method_7357().method_7906(ModItems.GHASTLY_WHISTLE, 160);
            }
        }
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        super.method_6078(damageSource);
        if (!this.method_37908().method_8608() && ownerUuid != null) {
            long now = this.method_5682().method_3780();
            // The death cooldown is 300 × 20 = 6000 ticks, the same as the longest dismissal
            // cooldown. WeaponTuState stores the absolute end tick, while the item bar takes the
            // relative length.
            long cdTicks = 300L * 20L;
            WeaponTuState.COOLDOWNS.computeIfAbsent(ownerUuid, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(WeaponKind.GHASTLY_WHISTLE, now + cdTicks);

            // An owner who is offline gets only the stored cooldown, with no item bar and no
            // message.
            class_3222 owner = this.method_5682().method_3760().method_14602(ownerUuid);
            if (owner != null) {
                owner.method_7357().method_7906(ModItems.GHASTLY_WHISTLE, (int) cdTicks);
                owner.method_7353(class_2561.method_43471("message.weapontu.ghastly.died"), true);
            }
        }
    }

    @Override
    protected void method_16077(class_1282 damageSource, boolean causedByPlayer) {
        // No loot drops
    }

    public void dismissAndApplyCooldown() {
        if (ownerUuid != null && this.method_5682() != null) {
            // Worked example: at 13 of 26 health the ratio is 0.5, so 30 + 270·0.5 = 165 s = 3300
            // ticks. At full health it is 30 s = 600 ticks. The cast drops any fractional seconds.
            float hpRatio = this.method_6032() / this.method_6063();
            // 30 seconds at full HP, 300 seconds at zero HP (P = 30 + 270*(1-ratio))
            long cdSeconds = (long) (30 + 270 * (1.0D - hpRatio));
            long cdTicks = cdSeconds * 20L;

            long now = this.method_5682().method_3780();
            WeaponTuState.COOLDOWNS.computeIfAbsent(ownerUuid, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(WeaponKind.GHASTLY_WHISTLE, now + cdTicks);

            // Explicitly set the cooldown on the client for the HUD
            class_3222 owner = this.method_5682().method_3760().method_14602(ownerUuid);
            if (owner != null) {
                owner.method_7357().method_7906(ModItems.GHASTLY_WHISTLE, (int) cdTicks);
                // The message gets the cooldown in whole seconds as its format argument.
                owner.method_7353(class_2561.method_43469("message.weapontu.ghastly.dismount", cdSeconds), true);
            }
        }
        // Remove the entity
        this.method_31472();
    }
}

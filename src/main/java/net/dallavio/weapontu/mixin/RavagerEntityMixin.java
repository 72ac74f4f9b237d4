/*
 * Makes this mob rideable and steerable by a player passenger. The controller override returns the
 * first passenger when it is a player. The travel override then stops pathfinding, sets yaw to the
 * rider's and pitch to half the rider's, applies the speed attribute, handles jumping on ground
 * and rising in water or lava, and passes scaled input to the superclass. The other overrides
 * apply the same halved-strafe and quarter-reverse rules and yaw snapping on the superclass's own
 * ridden-movement path.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1584;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_3417;
import net.minecraft.class_5134;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1584.class)
public abstract class RavagerEntityMixin extends class_1588 {
    protected RavagerEntityMixin(class_1299<? extends class_1588> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Return the player as controller so that mount-state checks work correctly.
     */
    @Override
    public class_1309 method_5642() {
        class_1297 firstPassenger = method_31483();
        if (firstPassenger instanceof class_1657 passenger) {
            return passenger;
        }
        return super.method_5642();
    }

    /**
     * Slower player controls: halved strafe input and slowed reverse movement.
     */
    @Override
    protected class_243 method_49482(class_1657 controllingPlayer, class_243 movementInput) {
        float sidewaysSpeed = controllingPlayer.field_6212 * 0.5f;
        float forwardSpeed  = controllingPlayer.field_6250;
        // Example: strafe 1.0 becomes 0.5, forward -1.0 becomes -0.25, and forward 1.0 stays
        // unchanged.
        if (forwardSpeed <= 0f) forwardSpeed *= 0.25f;
        return new class_243(sidewaysSpeed, 0, forwardSpeed);
    }

    /** @return the movement speed attribute value. */
    @Override
    protected float method_49485(class_1657 controllingPlayer) {
        // The speed comes straight from the attribute, with no extra multiplier while ridden.
        return (float) method_45325(class_5134.field_23719);
    }

    /** 
     * Rider's pitch at 50% and the rider's yaw.
     */
    protected class_241 getControlledRotation(class_1309 passenger) {
        // Called by the override below. A rider pitch of 40 gives 20, and yaw passes through
        // unchanged.
        return new class_241(passenger.method_36455() * 0.5f, passenger.method_36454());
    }

    @Override
    protected void method_49481(class_1657 controllingPlayer, class_243 movementInput) {
        // The superclass runs first, so its own rotation handling is overwritten by the snap that
        // follows.
        super.method_49481(controllingPlayer, movementInput);

        // Snap head and body yaw to the player's controlled rotation
        class_241 rot = this.getControlledRotation(controllingPlayer);
        this.method_5710(rot.field_1342, rot.field_1343);
        float bodyYaw = this.method_36454();
        // All three fields take the new yaw together, so the model faces the rider's heading at
        // once instead of turning toward it.
        this.field_5982 = bodyYaw; this.field_6283 = bodyYaw; this.field_6241 = bodyYaw;
    }

    @Override public void method_6091(class_243 movementInput) {
        class_1309 controller = this.method_5642();
        if (controller instanceof class_1657 player) {
            // Disable vanilla pathfinding as soon as we have a player passenger
            this.method_5942().method_6340();

            // Lock body yaw to player yaw and set pitch at 50% for bending
            this.method_36456(player.method_36454());
            this.field_5982 = this.method_36454();
            this.method_36457(player.method_36455() * 0.5f);
            this.method_5710(this.method_36454(), this.method_36455());
            this.field_6283 = this.method_36454(); this.field_6241 = this.method_36454();

            float speed = (float) method_45325(class_5134.field_23719);
            this.method_6125(speed);

            // Jump from the ground, or rise while in water or lava
            if (controller instanceof net.dallavio.weapontu.mixin.LivingEntityAccessor accessor && accessor.isJumping()) {
                if (this.method_24828()) {
                    // A jump from the ground sets vertical velocity to 0.55, while a rise in fluid
                    // below sets 0.15; horizontal velocity is kept in both cases.
                    this.method_18800(this.method_18798().field_1352, 0.55, this.method_18798().field_1350);
                    this.field_6007 = true;
                    this.method_5783(class_3417.field_14929, 1.0f, 0.8f);
                } else if (this.method_5799() || this.method_5771()) {
                    this.method_18800(this.method_18798().field_1352, 0.15, this.method_18798().field_1350);
                    this.field_6007 = true;
                }
            }
            
            // Let LivingEntity handle movement normally, so it uses our modified rotation/speed
            super.method_6091(new class_243(player.field_6212 * 0.5f, movementInput.field_1351, player.field_6250 > 0 ? player.field_6250 : player.field_6250 * 0.25f));
        } else {
            // Without a player controller, the mob's normal movement input is used unchanged.
            super.method_6091(movementInput);
        }
    }
}

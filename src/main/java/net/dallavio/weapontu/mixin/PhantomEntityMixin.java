/*
 * Lets a player riding as first passenger steer this mount directly. The controller override
 * returns that player, and the controlled-movement override copies the rider's yaw and pitch onto
 * the mount, then sets velocity from the rider's input at a fixed speed of 0.65. Looking up or
 * down makes it climb or dive, and the jump key makes it rise straight up.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1307;
import net.minecraft.class_1309;
import net.minecraft.class_1593;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1593.class)
public abstract class PhantomEntityMixin extends class_1307 {

    protected PhantomEntityMixin(class_1299<? extends class_1307> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_1309 method_5642() {
        class_1297 firstPassenger = method_31483();
        if (firstPassenger instanceof class_1657 passenger) {
            return passenger;
        }
        return super.method_5642();
    }

    @Override
    protected void method_49481(class_1657 controllingPlayer, class_243 movementInput) {
        this.method_36456(controllingPlayer.method_36454());
        this.field_5982 = this.method_36454();
        this.method_36457(controllingPlayer.method_36455());
        this.method_5847(this.method_36454());
        this.field_6283 = this.method_36454();

        float speed = 0.65f;
        float forward = controllingPlayer.field_6250;
        float strafing = controllingPlayer.field_6212;
        // Backward input is cut to a quarter, so holding back at -1.0 gives -0.25.
        if (forward <= 0.0f) forward *= 0.25f;

        class_243 velocity = new class_243(strafing, 0, forward);
        boolean isJumping = ((LivingEntityAccessor) controllingPlayer).isJumping();

        if (velocity.method_1027() > 0.0 || isJumping) {
            double yVel = 0;
            if (isJumping) {
                yVel = speed;
            } else {
                // Pitch sets vertical speed. Looking straight down (90) while moving forward gives
                // -90/90*0.65*1 = -0.65, a dive, and looking up at -90 gives +0.65. Backward input
                // flips the sign, and pure strafing gives 0.
                yVel = -controllingPlayer.method_36455() / 90.0 * speed * (forward > 0 ? 1 : (forward < 0 ? -1 : 0));
            }

            if (velocity.method_1027() > 0) {
                velocity = velocity.method_1029().method_1021(forward < 0 ? speed * 0.25f : speed);
                // The input is first scaled to length 0.65, or 0.1625 while moving backward, so
                // diagonal input is no faster than straight input, then rotated into world space
                // by the mount's yaw in radians.
                velocity = velocity.method_1024(-this.method_36454() * ((float)Math.PI / 180F));
            }
            this.method_18800(velocity.field_1352, yVel, velocity.field_1350);
        } else {
            // With no input and no jump, the whole velocity halves on every call (0.4, 0.2, 0.1),
            // so the mount coasts to a stop.
            this.method_18799(this.method_18798().method_1021(0.5));
        }

        this.field_6037 = true;
    }
}

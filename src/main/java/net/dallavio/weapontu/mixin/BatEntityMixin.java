/*
 * Lets a player fly a bat they ride. method_5642 returns a player first passenger as the
 * controller, and method_49481 then turns that player's look direction and movement input into bat
 * velocity each tick. The jump state comes from the private jumping flag, read through
 * LivingEntityAccessor.
 */
package net.dallavio.weapontu.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1420;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1420.class)
public abstract class BatEntityMixin extends class_1308 {

    protected BatEntityMixin(class_1299<? extends class_1308> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_1309 method_5642() {
        class_1297 firstPassenger = this.method_31483();
        if (firstPassenger instanceof class_1657 player) {
            return player;
        }
        return super.method_5642();
    }

    protected void method_49481(class_1657 controllingPlayer, class_243 movementInput) {
        // Copies the rider's yaw into the current, previous, head and body yaw, and the rider's
        // pitch into the bat, so every yaw value matches where the rider looks.
        this.method_36456(controllingPlayer.method_36454());
        this.field_5982 = this.method_36454();
        this.method_36457(controllingPlayer.method_36455());
        this.method_5847(this.method_36454());
        this.field_6283 = this.method_36454();

        float speed = 0.6f; 

        float forward = controllingPlayer.field_6250;
        float strafe = controllingPlayer.field_6212;

        // Backward input is slowed to a quarter: forward -1 becomes -0.25, while forward input
        // keeps full strength.
        if (forward <= 0.0f) {
            forward *= 0.25f;
        }

        class_243 motion = new class_243(strafe, 0.0, forward);
        boolean jumping = ((LivingEntityAccessor) controllingPlayer).isJumping();
        
        if (motion.method_1027() > 0.0 || jumping) {
            double upVel = 0.0;
            if (jumping) {
                upVel = speed;
            } else {
                // Without jump, climb follows pitch and the sign of forward. Pitch -45 while
                // moving forward gives -(-45/90)*0.6*1 = 0.3 upward, and pure strafing gives 0, so
                // height holds.
                upVel = -(controllingPlayer.method_36455() / 90.0) * speed * (forward > 0 ? 1 : (forward < 0 ? -1 : 0));
            }

            if (motion.method_1027() > 0.0) {
                // Normalises so diagonal input is no faster than straight input, scales to 0.6,
                // or 0.15 while moving backward, then rotates by the bat's yaw converted from
                // degrees to radians into world space.
                motion = motion.method_1029().method_1021(forward < 0 ? speed * 0.25f : speed);
                motion = motion.method_1024(-this.method_36454() * 0.017453292f);
            }
            
            this.method_18800(motion.field_1352, upVel, motion.field_1350);
        } else {
            // With no input, the existing velocity halves each tick, so the bat drifts to a stop.
            this.method_18799(this.method_18798().method_1021(0.5));
        }
        
        this.field_6037 = true;
    }
}

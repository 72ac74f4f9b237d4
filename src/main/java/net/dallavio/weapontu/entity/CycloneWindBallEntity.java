/*
 * Defines the boss's wind-charge projectile, which explodes with power 1.4 on the server and adds
 * a flat 3 damage to a living thing it strikes directly. The extra damage spares the owner and,
 * when the owner is living, the owner's teammates.
 */
package net.dallavio.weapontu.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3417;
import net.minecraft.class_3966;
import net.minecraft.class_9236;

/**
 * Quả cầu gió đặc biệt của Cyclone Beast
 */
public class CycloneWindBallEntity extends class_9236 {

    public CycloneWindBallEntity(class_1299<? extends class_9236> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Passes the owner to the parent and sets it again, so hit checks can find the shooter through
     * the owner getter.
     */
    public CycloneWindBallEntity(class_1937 world, class_1309 owner, double x, double y, double z) {
        super(ModEntities.CYCLONE_WIND_BALL, world, owner, x, y, z);
        this.method_7432(owner);
    }

    @Override
    protected void method_55055(class_243 pos) {
        // Only the server makes the explosion; the power is 1.4 and the trailing arguments choose
        // the particles and sound.
        if (!this.method_37908().method_8608()) {
            // Tạo hiệu ứng nổ mạnh hơn của WindCharge
            this.method_37908().method_8454(this, null, field_50137,
                    pos.method_10216(), pos.method_10214(), pos.method_10215(), 1.4F, false,
                    class_1937.class_7867.field_51779, class_2398.field_49139, class_2398.field_49140, class_3417.field_49049);
        }
    }

    @Override
    protected void method_7454(class_3966 entityHitResult) {
        super.method_7454(entityHitResult);
        if (!this.method_37908().method_8608()) {
            class_1297 hitEntity = entityHitResult.method_17782();
            class_1297 owner = this.method_24921();
            if (hitEntity instanceof class_1309 livingEntity && hitEntity != owner) {
                if (!(owner instanceof class_1309 living) || !living.method_5722(livingEntity)) {
                    // Clears the target's post-hit immunity timer so these 3 damage are not
                    // swallowed by the hit the parent just dealt.
                    livingEntity.field_6008 = 0;
                    livingEntity.method_5643(method_37908().method_48963().method_48831(), 3.0F);
                }
            }
        }
    }
}

/*
 * Renders CompanionEntity mobs with a player body model plus armor and held-item layers, textured
 * with a player skin when one can be found. Before each render pass, the shared model's arm poses
 * and sneak flag are set from the companion's charge ticks, active hand and item use. It also
 * replaces the base death tilt with its own side-fall rotation. The skin comes from the
 * companion's skin UUID, falling back to method_6139, looked up first in the client's player list
 * and then among world players, with a default skin as the last choice.
 */
package net.dallavio.weapontu.client.render;

import java.util.UUID;

import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1068;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_8136;
import net.minecraft.class_8685;
import net.minecraft.class_909;
import net.minecraft.class_9334;
import net.minecraft.class_970;
import net.minecraft.class_989;

public class CompanionEntityRenderer extends class_909<class_1308, class_591<class_1308>> {

    /**
     * The final false argument and the 0.5f shadow size are passed straight to the base classes.
     */
    public CompanionEntityRenderer(class_5617.class_5618 ctx) {
        // Player model used for a mob entity
        super(ctx, new class_591<>(ctx.method_32167(class_5602.field_27577), false), 0.5f);
        
        // Player armor and held item layers
        this.method_4046(new class_970<>(this, 
            new class_8136<>(ctx.method_32167(class_5602.field_27579)),
            new class_8136<>(ctx.method_32167(class_5602.field_27580)),
            ctx.method_48481()));
        this.method_4046(new class_989<>(this, ctx.method_43338()));
    }

    @Override
    public void method_4054(class_1308 entity, float entityYaw, float partialTicks, class_4587 matrixStack, class_4597 vertexConsumers, int light) {
        // The pose is written into the single model this renderer owns, so it must be set before
        // the super call that draws it. Entities that are not companions keep whatever pose was
        // last written.
        if (entity instanceof CompanionEntity ce) {
            setModelPose(ce);
        }
        super.method_4054(entity, entityYaw, partialTicks, matrixStack, vertexConsumers, light);
    }

    private void setModelPose(CompanionEntity entity) {
        class_591<class_1308> model = this.method_4038();
        model.field_3395 = this.computeArmPose(entity, class_1268.field_5808);
        model.field_3399 = this.computeArmPose(entity, class_1268.field_5810);
        
        // Both branches assign the flag because the model is shared between entities; a sneak
        // state left over from another companion would otherwise persist.
        if (entity.method_18276()) {
            model.field_3400 = true;
        } else {
            model.field_3400 = false;
        }
    }

    /**
     * Checks run in priority order: an empty hand, then any of the three charge timers (main hand
     * only), then the active hand's use action, then the charged item case, then the default.
     * bowChargeTicks counts only from 1 to 39, so from 40 on the pose falls through to the later
     * checks.
     */
    private class_572.class_573 computeArmPose(CompanionEntity entity, class_1268 hand) {
        class_1799 itemStack = entity.method_5998(hand);
        if (itemStack.method_7960()) {
            return class_572.class_573.field_3409;
        }
        
        if (hand == class_1268.field_5808 && (entity.supportChargeTicks > 0 
                || (entity.bowChargeTicks > 0 && entity.bowChargeTicks < 40) 
                || entity.guardianLaserTicks > 0)) {
            return class_572.class_573.field_3405;
        }

        if (entity.method_6058() == hand && entity.method_6014() > 0) {
            class_1839 useAction = itemStack.method_7976();
            if (useAction == class_1839.field_8949) {
                return class_572.class_573.field_3406;
            }
            if (useAction == class_1839.field_8953) {
                return class_572.class_573.field_3403;
            }
            if (useAction == class_1839.field_8951) {
                return class_572.class_573.field_3407;
            }
            if (useAction == class_1839.field_8947 && hand == entity.method_6058()) {
                return class_572.class_573.field_3405;
            }
        } else if (!entity.field_6252 && itemStack.method_31574(class_1802.field_8399) && class_1764.method_7781(itemStack)) {
            return class_572.class_573.field_3408;
        }

        return class_572.class_573.field_3410;
    }

    @Override
    protected float method_4045(class_1308 entity, float tickDelta) {
        // Returns zero once method_29504 holds, so the base value does not apply alongside the
        // custom death rotation below.
        if (entity.method_29504()) {
            return 0.0F;
        }
        return super.method_4045(entity, tickDelta);
    }

    @Override
    protected void method_4058(class_1308 entity, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta, float scale) {
        super.method_4058(entity, matrices, animationProgress, bodyYaw, tickDelta, scale);

        if (entity.method_29504() && entity.field_6213 > 0) {
            // The rotation reaches 90 degrees about 13.5 ticks into field_6213. For example,
            // field_6213 = 5 with tickDelta 0 gives (5-1)/20×1.6 = 0.32, which is 28.8 degrees.
            float deathProgress = ((float) entity.field_6213 + tickDelta - 1.0F) / 20.0F * 1.6F;
            deathProgress = Math.min(deathProgress, 1.0F);
            matrices.method_22907(class_7833.field_40718.rotationDegrees(deathProgress * 90.0F));
            matrices.method_46416(0.0f, -0.1f, 0.0f); // Slightly sink when lying down
        }
    }

    @Override
    public class_2960 method_3931(class_1308 entity) {
        if (entity instanceof CompanionEntity ce) {
            class_8685 skinTextures = getSkinTextures(ce);
            if (skinTextures != null) {
                return skinTextures.comp_1626();
            }
            // When no player skin is found, the default skin is chosen from the entity's own UUID,
            // so each companion keeps the same fallback look.
            return class_1068.method_4648(entity.method_5667()).comp_1626();
        }
        return class_1068.method_4649();
    }

    private class_8685 getSkinTextures(CompanionEntity entity) {
        // orElse evaluates method_6139 even when a skin UUID is present. A null result skips both
        // lookups and returns null.
        UUID targetUuid = entity.getSkinUuid().orElse(entity.method_6139());
        if (targetUuid != null) {
            class_310 client = class_310.method_1551();
            // The player-list entry is tried first. The world player is only a fallback and must
            // be a class_742 to supply skin textures.
            if (client.method_1562() != null) {
                class_640 entry = client.method_1562().method_2871(targetUuid);
                if (entry != null) {
                    return entry.method_52810();
                }
            }
            
            class_1657 playerEntity = client.field_1687 != null
                ? client.field_1687.method_18470(targetUuid)
                : null;
            if (playerEntity instanceof class_742 player) {
                return player.method_52814();
            }
        }
        return null;
    }
}

/*
 * Draws the item by posing and rendering an entity model. The model is baked on the first render
 * and kept in a field until reset() clears it. Each call resets the pose, reads walk speed and
 * position from the holder when the item is in one of four hand modes, and poses limbs, head and
 * tendrils from those values plus a clock-driven idle wave. It then draws the model twice, first
 * lit normally and then as a full-bright glow.
 */
package net.dallavio.weapontu.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_811;

/**
 * Dynamic item renderer for the Dolly Warden, drawing {@link DollyWardenModel} with a walking
 * animation while held and a pulsing glow layer on top.
 */
public class DollyWardenItemRenderer implements BuiltinItemRendererRegistry.DynamicItemRenderer {
    private static final class_2960 TEX = class_2960.method_60655("weapontu", "textures/item/dolly_warden.png");
    private static final class_2960 GLOW = class_2960.method_60655("weapontu", "textures/item/dolly_warden_glow.png");
    private DollyWardenModel model;

    public void reset() { // drop the cached model so it is rebuilt on the next render
        this.model = null;
    }

    @Override
    public void render(class_1799 stack, class_811 mode, class_4587 matrices,
                       class_4597 vcp, int light, int overlay) {
        class_310 mc = class_310.method_1551();
        if (this.model == null) { // lazy: bake the entity model on first use
            this.model = new DollyWardenModel(mc.method_31974().method_32072(DollyWardenModel.LAYER));
        }
        // Every part in the tree is reset, not only the ones posed below, so nothing is left over
        // from the last frame.
        this.model.root.method_32088().forEach(class_630::method_41923);

        boolean inHand = mode == class_811.field_4321 || mode == class_811.field_4322
                || mode == class_811.field_4323 || mode == class_811.field_4320;
        // Milliseconds divided by 50 give a tick-rate clock that drives the idle motion in every
        // mode.
        float t = class_156.method_658() / 50.0F;
        float dt = mc.method_60646().method_60637(false);
        float speed = 0.0F, swingPos = 0.0F;
        if (inHand) {
            // Falls back to the local player when the stack has no living holder. Outside the hand
            // modes speed stays 0, so only the idle wave moves the model.
            class_1309 user = stack.method_27319() instanceof class_1309 living ? living : mc.field_1724;
            if (user != null) {
                speed = Math.min(1.0F, user.field_42108.method_48570(dt));
                swingPos = user.field_42108.method_48572(dt);
            }
        }
        float ws = swingPos * 0.6662F;
        float swing = class_3532.method_15362(ws) * speed;
        float idle = class_3532.method_15374(t * 0.12F);

        // pose the entity model into a cute walking cycle while held
        this.model.armA.field_3654 = swing * 0.9F;
        this.model.armB.field_3654 = -swing * 0.9F;
        this.model.armA.field_3674 = this.model.armB.field_3674 = idle * 0.05F + speed * class_3532.method_15374(ws * 2.0F) * 0.08F;
        this.model.legA.field_3654 = -swing * 0.6F;
        this.model.legB.field_3654 = swing * 0.6F;
        this.model.head.field_3674 = class_3532.method_15374(ws * 0.5F) * 0.12F * speed + idle * 0.03F;
        this.model.head.field_3654 = class_3532.method_15362(ws * 2.0F) * 0.06F * speed + idle * 0.02F;
        float flap = class_3532.method_15374(t * 0.15F) * 0.12F + speed * class_3532.method_15374(ws * 2.0F) * 0.35F;
        this.model.tendrilA.field_3674 = flap;
        this.model.tendrilB.field_3674 = -flap;

        // abs(cos) peaks twice per swing cycle, giving up to 0.025 of lift at full speed.
        float bob = Math.abs(class_3532.method_15362(ws)) * 0.025F * speed; // vertical bounce
        float wag = class_3532.method_15374(ws) * 0.10F * speed + idle * 0.02F; // side-to-side sway

        matrices.method_22903();
        matrices.method_22904(0.5D, 0.47D + bob, 0.5D); // centred; slight upward rest
        matrices.method_22907(class_7833.field_40718.rotation(wag));
        matrices.method_22905(1.0F, -1.0F, -1.0F); // model space is Y-down; flip to Y-up world
        this.model.root.method_22698(matrices,
                vcp.getBuffer(class_1921.method_23578(TEX)), light, overlay);
        // fullbright glow layer on top with pulsing alpha
        int ga = (int) (255.0F * (0.65F + 0.35F * class_3532.method_15374(t * 0.1F)));
        // 15728880 is the maximum packed light, so the glow ignores the light value passed in.
        this.model.root.method_22699(matrices,
                vcp.getBuffer(class_1921.method_42600(GLOW)), 15728880, class_4608.field_21444, (ga << 24) | 0xFFFFFF);
        // This pop matches the earlier push, so the translate, rotation and flip don't leak into
        // later rendering.
        matrices.method_22909();
    }
}

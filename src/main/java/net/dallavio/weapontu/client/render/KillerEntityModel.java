/*
 * Builds the part tree for a two-armed figure with a weapon in each hand and poses it every frame
 * from the entity's walk, look and attack state. getTexturedModelData defines the boxes, pivots
 * and UVs, and the constructor pulls the same named parts back out of the baked root. method_2819
 * first writes fixed base angles to every joint. It then adds idle breathing, a walk cycle and
 * body sway. If the entity reports an attack type, it finally hands off to applyAttackAnimation.
 * Every step after the base angles adds with +=, so those angles must be written first, and each
 * attack phase is an offset on the already swayed pose.
 */
package net.dallavio.weapontu.client.render;

import net.dallavio.weapontu.entity.IKillerAnimated;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_5597;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

/**
 * Custom model for the killer entities.
 * A two-armed figure holding a weapon in each hand.
 *
 * Part hierarchy (all texture UVs on a 64×64 sheet):
 *   root
 *   ├── body   (pivot 0, 11, 0)               — torso
 *   │   ├── head (pivot 0, -12, -1)           — head
 *   │   ├── arm_r_upper (pivot -6.5, -11, 0)  — right upper arm
 *   │   │   └── arm_r_lower (pivot 0, 8, 0)   — right forearm
 *   │   │       └── weapon_r (pivot 0, 8, 0) — right weapon
 *   │   ├── arm_l_upper (pivot 6.5, -11, 0)   — left upper arm
 *   │   │   └── arm_l_lower (pivot 0, 8, 0)   — left forearm
 *   │   │       └── weapon_l (pivot 0, 8, 0) — left weapon
 *   ├── leg_r (pivot -2, 11, 0)              — right leg
 *   └── leg_l (pivot  2, 11, 0)              — left leg
 */
public class KillerEntityModel<T extends class_1309 & IKillerAnimated> extends class_5597<T> {

    /**
     * Both renderers in this document pass this key (weapontu:killer_mount, layer main) to get
     * their baked root, so the definition behind it must contain every part name the constructor
     * reads.
     */
    public static final class_5601 LAYER_LOCATION =
            new class_5601(class_2960.method_60655("weapontu", "killer_mount"), "main");

    private final class_630 root;
    /**
     * Child parts are cached so method_2819 can set rotations each frame without name lookups;
     * because arms, forearms and weapons are nested, rotating an upper arm also carries its
     * forearm and weapon.
     */
    private final class_630 body;
    private final class_630 head;
    private final class_630 armRUpper;
    private final class_630 armRLower;
    private final class_630 weaponR;
    private final class_630 armLUpper;
    private final class_630 armLLower;
    private final class_630 weaponL;
    private final class_630 legR;
    private final class_630 legL;

    /**
     * Rest pitches in radians. The head's 30° sits on top of the body's 16° because the head is a
     * body child; each forearm's -10° adds to its upper arm's -24°, and each weapon's -75° is
     * relative to its forearm.
     */
    private static final float BODY_BASE_PITCH = (float) Math.toRadians(16.0);
    private static final float HEAD_BASE_PITCH = (float) Math.toRadians(30.0);
    private static final float ARM_R_BASE_PITCH = (float) Math.toRadians(-24.0);
    private static final float ARM_R_LOWER_BASE_PITCH = (float) Math.toRadians(-10.0);
    private static final float WEAPON_R_BASE_PITCH = (float) Math.toRadians(-75.0);
    private static final float ARM_L_BASE_PITCH = (float) Math.toRadians(-24.0);
    private static final float ARM_L_LOWER_BASE_PITCH = (float) Math.toRadians(-10.0);
    private static final float WEAPON_L_BASE_PITCH = (float) Math.toRadians(-75.0);

    /**
     * Each lookup walks the same nesting the definition builds (body, then arm, then forearm, then
     * weapon), so renaming or moving a part there without matching it here breaks construction.
     */
    public KillerEntityModel(class_630 root) {
        this.root = root;
        this.body      = root.method_32086("body");
        this.head      = body.method_32086("head");
        this.armRUpper = body.method_32086("arm_r_upper");
        this.armRLower = armRUpper.method_32086("arm_r_lower");
        this.weaponR   = armRLower.method_32086("weapon_r");
        this.armLUpper = body.method_32086("arm_l_upper");
        this.armLLower = armLUpper.method_32086("arm_l_lower");
        this.weaponL   = armLLower.method_32086("weapon_l");
        this.legR      = root.method_32086("leg_r");
        this.legL      = root.method_32086("leg_l");
    }

    // ================================================================
    //  Model Data
    // ================================================================

    public static class_5607 getTexturedModelData() {
        // Each method_32097 call gives a box's corner offset from its pivot and then its width,
        // height and depth, with y growing downward. The torso runs from y -13 up to its hip
        // pivot, and the arms pivot 2 units below its top. Each forearm pivot sits 8 down, at the
        // end of its 8-tall upper arm, and each weapon pivot sits at the forearm's end, so the
        // joints line up. The legs span y 11 to 24.
        class_5609 mesh = new class_5609();
        // Body, head and both arm chains nest under body, but the legs attach straight to root, so
        // leg swing is unaffected by the body's pitch, breathing and sway.
        class_5610 root = mesh.method_32111();

        // ---- Body: torso, pivot at hip level y=11 ----
        class_5610 body = root.method_32117("body",
                class_5606.method_32108()
                        .method_32101(0, 16).method_32097(-4.5F, -13.0F, -2.5F, 9.0F, 13.0F, 5.0F),
                class_5603.method_32090(0.0F, 11.0F, 0.0F));

        // ---- Head: pivot near the top of the torso ----
        body.method_32117("head",
                class_5606.method_32108()
                        .method_32101(0, 0).method_32097(-4.0F, -7.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .method_32101(32, 0).method_32097(-4.5F, -7.5F, -6.0F, 9.0F, 9.0F, 2.0F),
                class_5603.method_32090(0.0F, -12.0F, -1.0F));

        // ====================================================
        //  RIGHT ARM CHAIN
        // ====================================================

        // Right upper arm
        class_5610 armRUpper = body.method_32117("arm_r_upper",
                class_5606.method_32108()
                        .method_32101(28, 16).method_32097(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                class_5603.method_32090(-6.5F, -11.0F, 0.0F));

        // Right forearm
        class_5610 armRLower = armRUpper.method_32117("arm_r_lower",
                class_5606.method_32108()
                        .method_32101(28, 28).method_32097(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                class_5603.method_32090(0.0F, 8.0F, 0.0F));

        // Right weapon: blade plus grip
        armRLower.method_32117("weapon_r",
                class_5606.method_32108()
                        .method_32101(32, 40).method_32097( -0.5F, 2.0F, -2.0F, 1.0F, 11.0F, 4.0F)
                        .method_32101(42, 40).method_32097( -1.0F, -2.0F, -1.0F, 2.0F,  4.0F, 2.0F),
                class_5603.method_32090(0.0F, 8.0F, 0.0F));

        // ====================================================
        //  LEFT ARM CHAIN
        // ====================================================

        // Left upper arm
        class_5610 armLUpper = body.method_32117("arm_l_upper",
                class_5606.method_32108()
                        .method_32101(44, 16).method_32097(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                class_5603.method_32090(6.5F, -11.0F, 0.0F));

        // Left forearm
        class_5610 armLLower = armLUpper.method_32117("arm_l_lower",
                class_5606.method_32108()
                        .method_32101(44, 28).method_32097(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                class_5603.method_32090(0.0F, 8.0F, 0.0F));

        // Left weapon: blade plus grip
        armLLower.method_32117("weapon_l",
                class_5606.method_32108()
                        .method_32101(50, 40).method_32097( -0.5F, 2.0F, -1.5F,  1.0F,  8.0F, 3.0F)
                        .method_32101(42, 47).method_32097( -1.0F, -1.0F, -1.0F,  2.0F,  3.0F, 2.0F),
                class_5603.method_32090(0.0F, 8.0F, 0.0F));

        // ====================================================
        //  LEGS: pivots at y=11 (hip level)
        // ====================================================

        // Right leg: x -4~0
        root.method_32117("leg_r",
                class_5606.method_32108()
                        .method_32101(0, 34).method_32097(-2.0F, 0.0F, -2.0F, 4.0F, 13.0F, 4.0F),
                class_5603.method_32090(-2.0F, 11.0F, 0.0F));

        // Left leg: x 0~4
        root.method_32117("leg_l",
                class_5606.method_32108()
                        .method_32101(16, 34).method_32097(-2.0F, 0.0F, -2.0F, 4.0F, 13.0F, 4.0F),
                class_5603.method_32090(2.0F, 11.0F, 0.0F));

        // UV offsets given to method_32101 are pixel positions on this 64 by 64 sheet; a resized
        // or added box must keep its unfolded faces inside this size.
        return class_5607.method_32110(mesh, 64, 64);
    }

    // ================================================================
    //  Root part
    // ================================================================

    @Override
    public class_630 method_32008() {
        // The base model draws from this single part, which reaches every child through the tree.
        return root;
    }

    // ================================================================
    //  Animation Setup
    // ================================================================

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance,
                          float animationProgress, float headYaw, float headPitch) {

        // ---- Reset all parts to the base pose ----
        body.field_3654 = BODY_BASE_PITCH; body.field_3675 = 0f; body.field_3674 = 0f;
        // The head follows only half of the look angles, converted from degrees: headYaw 40 gives
        // a 20° yaw, about 0.35 rad.
        head.field_3654 = HEAD_BASE_PITCH + (float) Math.toRadians((headPitch * 0.5f)); head.field_3675 = (float) Math.toRadians(headYaw * 0.5f); head.field_3674 = 0f;

        // Right chain
        armRUpper.field_3654 = ARM_R_BASE_PITCH; armRUpper.field_3675 = 0f; armRUpper.field_3674 = 0f;
        armRLower.field_3654 = ARM_R_LOWER_BASE_PITCH; armRLower.field_3675 = 0f; armRLower.field_3674 = 0f;
        weaponR.field_3654 = WEAPON_R_BASE_PITCH; weaponR.field_3675 = 0f; weaponR.field_3674 = 0f;

        // Left chain
        armLUpper.field_3654 = ARM_L_BASE_PITCH; armLUpper.field_3675 = 0f; armLUpper.field_3674 = 0f;
        armLLower.field_3654 = ARM_L_LOWER_BASE_PITCH; armLLower.field_3675 = 0f; armLLower.field_3674 = 0f;
        weaponL.field_3654 = WEAPON_L_BASE_PITCH; weaponL.field_3675 = 0f; weaponL.field_3674 = 0f;

        // Legs
        legR.field_3654 = 0f; legR.field_3675 = 0f; legR.field_3674 = 0f;
        // Yaw and roll are zeroed even where nothing later sets them, because parts keep their
        // angles between frames and later steps add with +=; without this, offsets would pile up
        // each frame.
        legL.field_3654 = 0f; legL.field_3675 = 0f; legL.field_3674 = 0f;

        // ---- Idle breathing / body sway ----
        float breath = class_3532.method_15374(animationProgress * 0.08f);
        // breath cycles between -1 and 1 about every 78.5 progress units (2π / 0.08), so body
        // pitch swings at most 0.035 rad around its base.
        body.field_3654 += breath * 0.035f;
        head.field_3654 += breath * 0.02f;
        // Head yaw drifts on a slower cosine (period about 126 units, 2π / 0.05), out of step with
        // the breathing.
        head.field_3675 += class_3532.method_15362(animationProgress * 0.05f) * 0.04f;
        armRUpper.field_3654 += breath * 0.02f;
        // The arms breathe in opposite directions: at breath 1 the right upper arm gains 0.02 rad
        // and the left loses 0.02.
        armLUpper.field_3654 -= breath * 0.02f;

        // ---- Walk cycle ----
        legR.field_3654 = class_3532.method_15362(limbAngle * 0.6662f) * 1.4f * limbDistance;
        // The +π shift mirrors the legs: at limbAngle 0 and limbDistance 1, legR pitches 1.4 rad
        // and legL -1.4. At limbDistance 0 both are 0, and these lines overwrite rather than add.
        legL.field_3654 = class_3532.method_15362(limbAngle * 0.6662f + (float) Math.PI) * 1.4f * limbDistance;
        // Each arm takes the phase of the opposite leg, so the right arm swings with the left leg;
        // it moves at half the leg amplitude (0.7 vs 1.4), added to its breathing offset.
        armRUpper.field_3654 += class_3532.method_15362(limbAngle * 0.6662f + (float) Math.PI) * 0.7f * limbDistance;
        armLUpper.field_3654 += class_3532.method_15362(limbAngle * 0.6662f) * 0.7f * limbDistance;

        // ---- Side-to-side sway and forward lean while walking ----
        body.field_3675 += class_3532.method_15374(limbAngle * 0.6662f) * 0.08f * limbDistance;
        // The absolute value keeps this term non-negative, so it peaks twice per stride and never
        // lowers the body pitch below its swayed value.
        body.field_3654 += Math.abs(class_3532.method_15362(limbAngle * 0.6662f)) * 0.05f * limbDistance;

        // ---- Attack Animations ----
        int animType = entity.getAttackAnimType();
        // Zero or negative types skip the call; positive types the switch does not handle also
        // leave the pose unchanged.
        if (animType > 0) {
            // The attack phases assume this progress lies between 0 and 1.
            float p = entity.getAttackAnimProgress(0f);
            applyAttackAnimation(animType, p);
        }
    }

    // ================================================================
    //  Attack Animations
    // ================================================================

    /**
     * Adds the attack animation offsets on top of the current pose.
     * Unknown animation types leave the pose unchanged.
     */
    private void applyAttackAnimation(int type, float p) {
        // Each case splits p into phases and rescales it to a local t running 0 to 1 per phase.
        // method_16439(t, a, b) then blends from a at t 0 to b at t 1.
        switch (type) {

            // ── 4: right-arm cleave ──────────────────
            case 4 -> {
                // 0.0–0.25: raise the right arm and turn the body
                // 0.25–0.55: swing down, turning the body back and leaning forward
                // 0.55–1.0: return to the base pose
                if (p < 0.25f) {
                    // t reaches 1 as p reaches 0.25, leaving the upper arm at -120° and the
                    // forearm at -45°, which are the values the next phase starts from.
                    float t = p / 0.25f;
                    armRUpper.field_3654 += class_3532.method_16439(t, 0f, (float) Math.toRadians(-120));
                    armRLower.field_3654 += class_3532.method_16439(t, 0f, (float) Math.toRadians(-45));
                    body.field_3675      += class_3532.method_16439(t, 0f, (float) Math.toRadians(14));
                } else if (p < 0.55f) {
                    // This phase spans 0.3 of the animation. For example, p 0.4 gives t 0.5 and an
                    // upper-arm offset halfway from -120° to -10°, i.e. -65°.
                    float t = (p - 0.25f) / 0.3f;
                    armRUpper.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(-120), (float) Math.toRadians(-10));
                    armRLower.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(-45),  (float) Math.toRadians(-5));
                    weaponR.field_3654   += class_3532.method_16439(t, 0f,    (float) Math.toRadians(-20));
                    // Body yaw carries on from the 14° reached in the raise across to -20°,
                    // twisting the torso through the swing.
                    body.field_3675      += class_3532.method_16439(t, (float) Math.toRadians(14), (float) Math.toRadians(-20));
                    body.field_3654      += class_3532.method_16439(t, 0f,    (float) Math.toRadians(22));  // lean forward
                } else {
                    // The last 0.45 blends the parts it touches from their swing-end values down
                    // to 0, so at p 1 none of these offsets remain.
                    float t = (p - 0.55f) / 0.45f;
                    armRUpper.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(-10), 0f);
                    weaponR.field_3654   += class_3532.method_16439(t, (float) Math.toRadians(-20), 0f);
                    body.field_3654      += class_3532.method_16439(t, (float) Math.toRadians(22),  0f);
                    body.field_3675      += class_3532.method_16439(t, (float) Math.toRadians(-20), 0f);
                }
            }

            // ── 5: left strike, then right strike ───────────────
            case 5 -> {
                if (p < 0.5f) {
                    // First half: left arm strike
                    float t = p / 0.5f;
                    // sin(t·π) is 0 at both ends of each half and 1 in the middle, so each strike
                    // returns without a separate phase. At p 0.25 the left upper arm gets its full
                    // -90°, and at p 0.5 both halves give 0, so the right strike starts from no
                    // offset.
                    float swing = class_3532.method_15374(t * (float) Math.PI); // rises and falls back to zero
                    armLUpper.field_3654 += swing * (float) Math.toRadians(-90);
                    armLLower.field_3654 += swing * (float) Math.toRadians(-35);
                    body.field_3675      += swing * (float) Math.toRadians(-16);
                } else {
                    // Second half: right arm strike
                    float t = (p - 0.5f) / 0.5f;
                    float swing = class_3532.method_15374(t * (float) Math.PI);
                    armRUpper.field_3654 += swing * (float) Math.toRadians(-95);
                    armRLower.field_3654 += swing * (float) Math.toRadians(-40);
                    // The right strike is a little larger than the left (-95° vs -90°) and twists
                    // the body the other way (+18° vs -16°).
                    body.field_3675      += swing * (float) Math.toRadians(18); 
                }
            }

            // ── 6: two-handed slash ───────────
            case 6 -> {
                if (p < 0.35f) {
                    // Pull both arms back
                    float t = p / 0.35f;
                    // Blending 0 to 1 just returns t, so the pull-back grows linearly. At p 0.35
                    // the upper arms are at +35° and the forearms at -70°, where the swing phase
                    // starts.
                    float spread = class_3532.method_16439(t, 0f, 1f);
                    armRUpper.field_3654 += spread * (float) Math.toRadians(35);
                    armRLower.field_3654 += spread * (float) Math.toRadians(-70);
                    armLUpper.field_3654 += spread * (float) Math.toRadians(35);
                    armLLower.field_3654 += spread * (float) Math.toRadians(-70);
                } else if (p < 0.7f) {
                    // Swing both weapons forward and lean in
                    float t = (p - 0.35f) / 0.35f;
                    // Both chains get identical offsets, so the weapons swing in step. Upper arms
                    // go from +35° to -90° and forearms from -70° to +5°, while the weapons tilt
                    // 30° and the body leans 25° by p 0.7.
                    armRUpper.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(35), (float) Math.toRadians(-90));
                    armRLower.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(-70), (float) Math.toRadians(5));
                    weaponR.field_3654   += class_3532.method_16439(t, 0f, (float) Math.toRadians(30));
                    armLUpper.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(35), (float) Math.toRadians(-90));
                    armLLower.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(-70), (float) Math.toRadians(5));
                    weaponL.field_3654   += class_3532.method_16439(t, 0f, (float) Math.toRadians(30));
                    body.field_3654      += class_3532.method_16439(t, 0f, (float) Math.toRadians(25));
                } else {
                    // Return to the base pose
                    float t = (p - 0.7f) / 0.3f;
                    // The final 0.3 unwinds the upper arms, weapons and body lean from their
                    // swing-end values to 0.
                    armRUpper.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(-90), 0f);
                    armLUpper.field_3654 += class_3532.method_16439(t, (float) Math.toRadians(-90), 0f);
                    weaponR.field_3654   += class_3532.method_16439(t, (float) Math.toRadians(30), 0f);
                    weaponL.field_3654   += class_3532.method_16439(t, (float) Math.toRadians(30), 0f);
                    body.field_3654      += class_3532.method_16439(t, (float) Math.toRadians(25), 0f);
                }
            }

            // Any type other than 4, 5 or 6 adds nothing, leaving the idle and walk pose as drawn.
            default -> {}
        }
    }
}

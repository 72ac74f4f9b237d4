/*
 * Builds and animates an entity model made of three stacked boxes that widen toward the top, a
 * head, two hanging arms and three rings of crossed blades. getTexturedModelData defines the parts
 * and pivots once, and the constructor then looks up each part by name from the baked root, so the
 * names in both places must match. Every frame method_2819 first restores all parts to their baked
 * pose, then writes rotations, pivot heights and scales from the entity's spin, walk amount, age,
 * attack swing, rage state and current skill.
 */
package net.dallavio.weapontu.client.render;

import net.dallavio.weapontu.entity.CycloneBeastEntity;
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

public class CycloneBeastModel extends class_5597<CycloneBeastEntity> {
    public static final class_5601 LAYER_LOCATION = new class_5601(class_2960.method_60655("weapontu", "cyclone_beast"), "main");

    /**
     * These are the baked pivot heights, and method_2819 reuses them: it adds the bob to HEAD_Y
     * and ARM_Y and writes the RING values back, so changing one moves both the rest pose and the
     * animated pose.
     */
    private static final float HEAD_Y = -16.0F;
    private static final float ARM_Y = -12.0F;
    private static final float RING1_Y = 16.0F;
    private static final float RING2_Y = 4.0F;
    private static final float RING3_Y = -8.0F;

    private final class_630 root;
    private final class_630 layer1;
    private final class_630 layer2;
    private final class_630 layer3;
    private final class_630 head;
    private final class_630 armL;
    private final class_630 armR;
    private final class_630 ring1;
    private final class_630 ring2;
    private final class_630 ring3;

    public CycloneBeastModel(class_630 root) {
        this.root = root;
        this.layer1 = root.method_32086("layer1");
        this.layer2 = root.method_32086("layer2");
        this.layer3 = root.method_32086("layer3");
        this.head = root.method_32086("head");
        this.armL = root.method_32086("arm_left");
        this.armR = root.method_32086("arm_right");
        this.ring1 = root.method_32086("ring1");
        this.ring2 = root.method_32086("ring2");
        this.ring3 = root.method_32086("ring3");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();

        // Model Y grows downward, so the parts stack from the bottom up: layer1 covers Y 12 to 24,
        // layer2 -2 to 12, layer3 -16 to -2 and the head -26 to -16. Texture offsets are packed so
        // footprints don't overlap: the 12-cube uses 12+12=24 rows, so layer2 starts at v 24,
        // layer3 at 24+14+20=58 and the head at 58+14+30=102.
        root.method_32117("layer1", class_5606.method_32108()
                .method_32101(0, 0).method_32097(-6.0F, -12.0F, -6.0F, 12.0F, 12.0F, 12.0F),
                class_5603.method_32090(0.0F, 24.0F, 0.0F));
        root.method_32117("layer2", class_5606.method_32108()
                .method_32101(0, 24).method_32097(-10.0F, -14.0F, -10.0F, 20.0F, 14.0F, 20.0F),
                class_5603.method_32090(0.0F, 12.0F, 0.0F));
        root.method_32117("layer3", class_5606.method_32108()
                .method_32101(0, 58).method_32097(-15.0F, -14.0F, -15.0F, 30.0F, 14.0F, 30.0F),
                class_5603.method_32090(0.0F, -2.0F, 0.0F));

        root.method_32117("head", class_5606.method_32108()
                .method_32101(0, 102).method_32097(-5.0F, -10.0F, -5.0F, 10.0F, 10.0F, 10.0F),
                class_5603.method_32090(0.0F, HEAD_Y, 0.0F));

        root.method_32117("arm_left", class_5606.method_32108()
                .method_32101(48, 0).method_32097(-3.0F, 0.0F, -3.0F, 6.0F, 16.0F, 6.0F),
                class_5603.method_32090(18.0F, ARM_Y, 0.0F));
        root.method_32117("arm_right", class_5606.method_32108()
                .method_32101(76, 0).method_32097(-3.0F, 0.0F, -3.0F, 6.0F, 16.0F, 6.0F),
                class_5603.method_32090(-18.0F, ARM_Y, 0.0F));

        addRing(root, "ring1", RING1_Y);
        addRing(root, "ring2", RING2_Y);
        addRing(root, "ring3", RING3_Y);

        return class_5607.method_32110(modelData, 128, 128);
    }

    // Two crossed blades forming a spinning ring at the given height
    private static void addRing(class_5610 root, String name, float y) {
        // The ring part has no box of its own and only carries the pivot height, so rotating or
        // scaling it moves both blades together.
        class_5610 ring = root.method_32117(name, class_5606.method_32108(),
                class_5603.method_32090(0.0F, y, 0.0F));
        // Both blades share one builder and so the same texture area at (40, 102), which spans
        // 2*(38+5)=86 columns and ends at u 126, inside the 128 width.
        class_5606 blade = class_5606.method_32108()
                .method_32101(40, 102).method_32097(-19.0F, -0.5F, -2.5F, 38.0F, 1.0F, 5.0F);
        ring.method_32117("blade_a", blade, class_5603.field_27701);
        ring.method_32117("blade_b", blade, class_5603.method_32092(0.0F, 1.5707964F, 0.0F));
    }

    public class_630 method_32008() {
        return root;
    }

    @Override
    public void method_2819(CycloneBeastEntity entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        // The reset is required because later steps use += and because layer scales are only
        // written during skill 1; without it, offsets and enlarged layers would carry over into
        // the next frame.
        this.root.method_41923();
        this.layer1.method_41923();
        this.layer2.method_41923();
        this.layer3.method_41923();
        this.head.method_41923();
        this.armL.method_41923();
        this.armR.method_41923();
        this.ring1.method_41923();
        this.ring2.method_41923();
        this.ring3.method_41923();

        float age = animationProgress;
        // With no entity, spin comes from age alone, e.g. age 50 gives 5.
        float spin = entity != null ? entity.spin : age * 0.1F;
        float walk = class_3532.method_15363(limbDistance, 0.0F, 1.0F);

        this.layer1.field_3675 = spin * 1.6F;
        this.layer2.field_3675 = -spin * 1.1F;
        this.layer3.field_3675 = spin * 0.7F;
        this.layer3.field_3674 = class_3532.method_15374(age * 0.07F) * 0.03F;

        // walk is clamped to 0..1, so lean peaks at 0.18 rad on layer3, 0.126 on layer2 and 0.072
        // on layer1, and the upper layers tilt more.
        float lean = walk * 0.18F;
        this.layer1.field_3654 = lean * 0.4F;
        this.layer2.field_3654 = lean * 0.7F;
        this.layer3.field_3654 = lean;

        float bob = class_3532.method_15374(age * 0.1F) * 0.8F;
        this.head.field_3656 = HEAD_Y + bob;
        this.armL.field_3656 = ARM_Y + bob;
        this.armR.field_3656 = ARM_Y + bob;

        // degrees to radians
        this.head.field_3675 = headYaw * 0.017453292F;
        this.head.field_3654 = headPitch * 0.017453292F;

        float swing = class_3532.method_15362(limbAngle * 0.6662F) * walk;
        // The arms rest rolled outward by 0.12 rad, varying between 0.08 and 0.16; the left arm
        // takes the negated value to mirror the right.
        float idleArm = 0.12F + class_3532.method_15362(age * 0.09F) * 0.04F;
        this.armR.field_3654 = swing * 0.8F;
        this.armL.field_3654 = -swing * 0.8F;
        this.armR.field_3674 = idleArm;
        this.armL.field_3674 = -idleArm;

        boolean enraged = entity != null && entity.isEnraged();
        // Enraged rings grow by 10%, e.g. ring1 goes from 0.55 to 0.605 before any skill boost.
        float ringBase = enraged ? 1.1F : 1.0F;
        float ring1Scale = 0.55F * ringBase;
        float ring2Scale = 0.8F * ringBase;
        float ring3Scale = 1.0F * ringBase;
        this.ring1.field_3675 = spin * 2.0F;
        this.ring2.field_3675 = -spin * 2.6F;
        this.ring3.field_3675 = spin * 3.1F;
        this.ring2.field_3654 = class_3532.method_15374(age * 0.05F) * 0.08F;
        this.ring1.field_3656 = RING1_Y;
        this.ring2.field_3656 = RING2_Y;
        this.ring3.field_3656 = RING3_Y;

        if (entity != null) {
            float attackProgress = entity.method_6055(0.0F);
            if (attackProgress > 0.0F) {
                // sin(progress*pi) rises from 0 to 1 at mid-swing and falls back to 0, so at
                // mid-swing the right arm pitches an extra -2.0 rad.
                float pulse = class_3532.method_15374(attackProgress * 3.1415927F);
                this.armR.field_3654 += -2.0F * pulse;
                this.armL.field_3654 += -1.6F * pulse;
                this.layer3.field_3654 += 0.25F * pulse;
                this.head.field_3654 += 0.2F * pulse;
            }

            int skill = entity.getSkill();
            float t = entity.getSkillTick();
            if (skill == 1) {
                // w ramps in over ticks 0 to 15 and out over 25 to 35: t=7.5 gives 0.5, t from 15
                // to 25 gives 1, and t of 35 or more gives 0.
                float w = smooth(0.0F, 15.0F, t) * (1.0F - smooth(25.0F, 35.0F, t));
                this.armL.field_3674 += -1.35F * w;
                this.armR.field_3674 += 1.35F * w;
                // Only the x and z scales are raised, so the layers widen without growing taller.
                this.layer2.field_37938 = this.layer2.field_37940 = 1.0F + 0.1F * w;
                this.layer3.field_37938 = this.layer3.field_37940 = 1.0F + 0.12F * w;
                this.layer3.field_3674 += class_3532.method_15374(age * 0.9F) * 0.06F * w;
                ring1Scale *= 1.0F + 0.35F * w;
                ring2Scale *= 1.0F + 0.35F * w;
                ring3Scale *= 1.0F + 0.35F * w;
            }
        }

        // Ring scales are written last so the rage factor and the skill boost combine, e.g.
        // enraged at full skill gives ring3 1.1*1.35=1.485.
        this.ring1.field_37940 = this.ring1.field_37938 = ring1Scale;
        this.ring2.field_37940 = this.ring2.field_37938 = ring2Scale;
        this.ring3.field_37940 = this.ring3.field_37938 = ring3Scale;
    }

    // Smoothstep of value between from and to
    private static float smooth(float from, float to, float value) {
        // Clamping before the cubic 3t²-2t³ makes values outside the range return a flat 0 or 1;
        // with from 0 and to 15, a value of 3.75 gives t 0.25 and a result of 0.15625.
        float t = class_3532.method_15363((value - from) / (to - from), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}

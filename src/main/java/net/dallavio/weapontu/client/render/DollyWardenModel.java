/*
 * Defines a small figure with a head, body, two arms with sensor nubs, two legs and two head
 * tendrils, and keeps references to the parts the item renderer animates. getTexturedModelData
 * describes the part tree, and once that layer is baked the constructor looks up parts by the same
 * names.
 */
package net.dallavio.weapontu.client.render;

import net.minecraft.class_2960;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

/**
 * Chibi Dolly Warden body parts, used by the in-hand dynamic item renderer.
 */
public class DollyWardenModel {
    public static final String MOD_ID = "weapontu";
    public static final class_5601 LAYER = new class_5601(class_2960.method_60655(MOD_ID, "dolly_warden"), "main");

    /**
     * The sensors are not stored because they are children of the arms and follow them.
     */
    public final class_630 root, head, body, armA, armB, legA, legB, tendrilA, tendrilB;

    public DollyWardenModel(class_630 root) {
        this.root = root; // have to unpack to save each part in handheld renderer
        this.head = root.method_32086("head");
        this.body = root.method_32086("body");
        this.armA = root.method_32086("arm_a");
        this.armB = root.method_32086("arm_b");
        this.legA = root.method_32086("leg_a");
        this.legB = root.method_32086("leg_b");
        // The tendrils are children of the head, so they must be looked up from head rather than
        // root, and they take on the head's rotation.
        this.tendrilA = this.head.method_32086("tendril_a");
        this.tendrilB = this.head.method_32086("tendril_b");
    }

    // 64x64; each part's texOrigin sets its UV so the baked cuboid skins the matching PNG slot.
    public static class_5607 getTexturedModelData() {
        class_5609 data = new class_5609();
        class_5610 r = data.method_32111();

        // UV areas tile without overlap: the 10x8x8 head at (0,0) takes 36 columns and 16 rows, so
        // the body starts at v 16 and the arms at u 36, and each 3x6x3 arm takes 12 by 9, which
        // puts arm_b at u 48 and the legs at v 9.
        r.method_32117("body", class_5606.method_32108().method_32101(0, 16)
                        .method_32097(-4.0F, 0.0F, -2.5F, 8.0F, 5.0F, 5.0F),
                class_5603.method_32090(0.0F, 0.0F, 0.0F));

        // Y grows downward, so the head box from -8 to 0 sits on top of the body box from 0 to 5.
        class_5610 head = r.method_32117("head", class_5606.method_32108().method_32101(0, 0)
                        .method_32097(-5.0F, -8.0F, -4.0F, 10.0F, 8.0F, 8.0F),
                class_5603.method_32090(0.0F, 0.0F, 0.0F));
        // Each tendril pivots at the head's side edge (x ±5) and extends 5 units outward, so
        // rolling it flaps the tip.
        head.method_32117("tendril_a", class_5606.method_32108().method_32101(36, 14)
                        .method_32097(0.0F, -2.5F, -0.5F, 5.0F, 5.0F, 1.0F),
                class_5603.method_32090(5.0F, -5.0F, 0.0F));
        head.method_32117("tendril_b", class_5606.method_32108().method_32101(48, 14)
                        .method_32097(-5.0F, -2.5F, -0.5F, 5.0F, 5.0F, 1.0F),
                class_5603.method_32090(-5.0F, -5.0F, 0.0F));

        class_5610 armA = r.method_32117("arm_a", class_5606.method_32108().method_32101(36, 0)
                        .method_32097(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                class_5603.method_32090(5.5F, 0.0F, 0.0F));
        // The sensor sits on top of the arm (Y -1 to 0) at its pivot; sensor_b is shifted one unit
        // the other way to mirror sensor_a.
        armA.method_32117("sensor_a", class_5606.method_32108().method_32101(36, 20)
                .method_32097(-0.5F, -1.0F, -1.0F, 2.0F, 1.0F, 2.0F), class_5603.field_27701);

        class_5610 armB = r.method_32117("arm_b", class_5606.method_32108().method_32101(48, 0)
                        .method_32097(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                class_5603.method_32090(-5.5F, 0.0F, 0.0F));
        armB.method_32117("sensor_b", class_5606.method_32108().method_32101(44, 20)
                .method_32097(-1.5F, -1.0F, -1.0F, 2.0F, 1.0F, 2.0F), class_5603.field_27701);

        // Legs pivot at Y 5, the bottom of the body, and hang 2 units below it.
        r.method_32117("leg_a", class_5606.method_32108().method_32101(36, 9)
                .method_32097(-1.5F, 0.0F, -1.5F, 3.0F, 2.0F, 3.0F), class_5603.method_32090(2.5F, 5.0F, 0.0F));
        r.method_32117("leg_b", class_5606.method_32108().method_32101(48, 9)
                .method_32097(-1.5F, 0.0F, -1.5F, 3.0F, 2.0F, 3.0F), class_5603.method_32090(-2.5F, 5.0F, 0.0F));

        return class_5607.method_32110(data, 64, 64);
    }
}

// Stand-in for Minecraft's WindChargeEntityRenderer (class_8987): draws wind charges (registered, never drawn here).
package net.minecraft;

public class class_8987 extends class_897<class_9236> {
    public class_8987(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(class_9236 entity) {
        return class_2960.method_60656("textures/entity/projectiles/wind_charge.png");
    }
}

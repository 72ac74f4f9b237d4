// Stand-in for Minecraft's FluidBlock (class_2404): the block form of water and lava.
package net.minecraft;

public class class_2404 extends class_2248 {
    public class_2404(class_3611 fluid, class_4970.class_2251 settings) {
        super(settings);
        settings.fluid = fluid;
        settings.liquid = true;
        settings.collidable = false;
        settings.opaque = false;
        settings.replaceable = true;
    }
}

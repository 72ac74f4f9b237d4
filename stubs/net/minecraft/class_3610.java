// Stand-in for Minecraft's FluidState (class_3610): the fluid held in a block position.
package net.minecraft;

public class class_3610 {
    private final class_3611 fluid;

    public class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }


    public boolean method_15769() {
        return fluid == class_3612.field_15906;
    }

    public boolean method_39360(class_3611 other) {
        return fluid == other;
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return tag.includes(class_2960.method_60656(fluid.toString()));
    }
}

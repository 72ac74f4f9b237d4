// Stand-in for Minecraft's ArmadilloEntity (class_9069): the armadillo, with its rolled-up state.
package net.minecraft;

public class class_9069 extends class_1296 {
    private class_9070 state = class_9070.field_47791;

    public class_9069(class_1299<? extends class_9069> type, class_1937 world) {
        super(type, world);
    }

    public void method_55713(class_9070 state) {
        this.state = state;
    }

    /** State: idle or rolled up. */
    public enum class_9070 {
        field_47791,
        field_47792;
    }
}

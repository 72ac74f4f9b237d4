// Stand-in for Minecraft's EndCrystalEntity (class_1511): an end crystal, with or without its bedrock base.
package net.minecraft;

public class class_1511 extends class_1297 {
    private boolean showBottom = true;

    public class_1511(class_1299<? extends class_1511> type, class_1937 world) {
        super(type, world);
    }

    public void method_6839(boolean showBottom) {
        this.showBottom = showBottom;
    }

    public boolean method_6836() {
        return this.showBottom;
    }
}

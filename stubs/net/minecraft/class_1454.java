// Stand-in for Minecraft's PufferfishEntity (class_1454): a pufferfish and how puffed up it is (0 to 2).
package net.minecraft;

public class class_1454 extends class_1314 {
    private int puffState;

    public class_1454(class_1299<? extends class_1454> type, class_1937 world) {
        super(type, world);
    }

    public int method_6594() {
        return this.puffState;
    }

    public void method_6596(int puffState) {
        this.puffState = puffState;
    }
}

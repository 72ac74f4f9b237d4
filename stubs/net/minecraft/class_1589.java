// Stand-in for Minecraft's MagmaCubeEntity (class_1589): a magma cube and its size.
package net.minecraft;

public class class_1589 extends class_1308 implements class_1569 {
    private int size = 1;

    public class_1589(class_1299<? extends class_1589> type, class_1937 world) {
        super(type, world);
    }

    /** Sets the size; with heal the cube gets the full health of that size. */
    public void method_7161(int size, boolean heal) {
        this.size = Math.max(1, Math.min(size, 127));
        if (heal) {
            this.method_6033(this.method_6063());
        }
    }

    public int method_7152() {
        return this.size;
    }
}

// Stand-in for Minecraft's SnowballEntity (class_1680): a snowball; it breaks when it hits something.
package net.minecraft;

public class class_1680 extends class_1676 {
    public class_1680(class_1299<? extends class_1680> type, class_1937 world) {
        super(type, world);
    }

    /** A snowball breaks (is removed) when it hits an entity. */
    @Override
    protected void method_7454(class_3966 entityHitResult) {
        method_31472();
    }

    /** A snowball breaks (is removed) when it runs into a block. */
    @Override
    protected void onBlockHit(class_2338 pos, class_243 hitPos) {
        method_31472();
    }
}

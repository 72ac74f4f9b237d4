// Stand-in for Minecraft's WindChargeEntity (class_8956): the wind charge a player throws.
package net.minecraft;

public class class_8956 extends class_9236 {
    public class_8956(class_1299<? extends class_8956> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_55055(class_243 pos) {
        this.method_37908().method_8454(this, null, field_50137, pos.field_1352, pos.field_1351, pos.field_1350,
                1.2f, false, class_1937.class_7867.field_51779, null, null, null);
    }
}

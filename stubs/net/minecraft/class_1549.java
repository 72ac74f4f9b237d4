// Stand-in for Minecraft's CaveSpiderEntity (class_1549): a cave spider.
package net.minecraft;

public class class_1549 extends class_1588 {
    public class_1549(class_1299<? extends class_1549> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Unlike Minecraft's cave spider, this stub gives no goal for pouncing on its target.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(1, new class_1347(this));
        this.field_6201.method_6277(2, new class_1366(this, 1.0, false));
        this.field_6201.method_6277(7, new class_1394(this, 0.8));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }
}

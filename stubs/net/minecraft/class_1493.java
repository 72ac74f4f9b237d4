// Stand-in for Minecraft's WolfEntity (class_1493): a tameable wolf that sits, fights for its owner and can be angered.
package net.minecraft;

import java.util.UUID;

public class class_1493 extends class_1321 implements class_5354 {
    private int angerTime;
    private UUID angryAt;
    private class_6880<?> variant;

    public class_1493(class_1299<? extends class_1493> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 method_26897() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23716, 8.0)
                .method_26868(class_5134.field_23721, 4.0);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(1, new class_1347(this));
        this.field_6201.method_6277(2, new class_1386(this));
        this.field_6201.method_6277(4, new class_1359(this, 0.4f));
        this.field_6201.method_6277(5, new class_1366(this, 1.0, true));
        this.field_6201.method_6277(8, new class_1394(this, 1.0));
        this.field_6201.method_6277(10, new class_1376(this));
        this.field_6185.method_6277(1, new class_1403(this));
        this.field_6185.method_6277(2, new class_1406(this));
        this.field_6185.method_6277(3, new class_1399(this).method_6318());
    }

    @Override
    public int method_29507() {
        return this.angerTime;
    }

    @Override
    public void method_29514(int angerTime) {
        this.angerTime = angerTime;
    }

    @Override
    public UUID method_29508() {
        return this.angryAt;
    }

    @Override
    public void method_29513(UUID angryAt) {
        this.angryAt = angryAt;
    }

    /** The wolf's coat variant (a registry entry; none unless set). */
    public class_6880<?> method_58062() {
        return this.variant;
    }

    public void method_58063(class_6880<?> variant) {
        this.variant = variant;
    }

    /** A pup of this wolf's type; a tamed parent passes its owner on. */
    public class_1493 method_6717(class_3218 world, class_1296 mate) {
        // The mate is ignored in this stub, unlike Minecraft, where the pup takes its coat variant
        // from one parent or the other at random.
        class_1299<?> type = this.method_5864();
        class_1297 child = type.method_5883(world);
        if (!(child instanceof class_1493 pup)) {
            return null;
        }
        if (this.method_6181() && this.method_6139() != null) {
            pup.method_6174(this.method_6139());
            pup.method_6173(true, true);
        }
        return pup;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.angerTime > 0 && --this.angerTime == 0) {
            this.method_29922();
        }
    }
}

// Stand-in for Minecraft's LightningEntity (class_1538): a lightning bolt that lives a few ticks; unless cosmetic it burns and hurts living entities close by.
package net.minecraft;

public class class_1538 extends class_1297 {
    private boolean cosmetic;
    private int ticksLeft = 2;
    private boolean struck;

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) {
        super(type, world);
    }

    public void method_29498(boolean cosmetic) {
        this.cosmetic = cosmetic;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608()) {
            return;
        }
        if (!this.struck) {
            this.struck = true;
            if (!this.cosmetic) {
                for (class_1309 entity : this.method_37908().method_8390(class_1309.class, this.method_5829().method_1009(3.0, 3.0, 3.0),
                        e -> e.method_5805())) {
                    entity.method_20803(Math.max(entity.method_20802(), 160));
                    entity.method_5643(this.method_37908().method_48963().method_48794(), 5.0f);
                }
            }
        }
        if (--this.ticksLeft < 0) {
            this.method_31472();
        }
    }
}

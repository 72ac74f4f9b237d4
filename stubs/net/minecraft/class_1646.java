// Stand-in for Minecraft's VillagerEntity (class_1646): a villager and its brain.
package net.minecraft;

public class class_1646 extends class_1296 {
    private final class_4095<class_1646> brain = new class_4095<>();

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public class_4095<class_1646> method_18868() {
        return this.brain;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!this.method_37908().method_8608() && this.method_37908() instanceof class_3218 world) {
            this.brain.method_18900(world, this);
        }
    }
}

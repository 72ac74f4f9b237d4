// Stand-in for Minecraft's WardenEntity (class_7260): the warden, its brain and its anger at suspects.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_7260 extends class_1588 {
    private final class_4095<class_7260> brain = new class_4095<>();
    private final AngerManager angerManager = new AngerManager();

    public class_7260(class_1299<? extends class_7260> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(1, new class_1347(this));
        this.field_6201.method_6277(2, new class_1366(this, 1.2, false));
        this.field_6201.method_6277(7, new class_1394(this, 0.8));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    @Override
    public class_4095<class_7260> method_18868() {
        return this.brain;
    }

    public AngerManager method_42216() {
        return this.angerManager;
    }

    /** Raises the anger at an entity by the amount. */
    public void method_42212(class_1297 entity, int amount, boolean listening) {
        if (entity == null || entity == this || !entity.method_5805()) {
            return;
        }
        this.angerManager.increase(entity, amount);
    }

    /** Forgets an entity as suspect, and as attack target if it was one. */
    public void method_42211(class_1297 entity) {
        if (this.method_5968() == entity) {
            this.method_5980(null);
        }
        if (this.brain.method_18904(class_4140.field_22355).orElse(null) == entity) {
            this.brain.method_18875(class_4140.field_22355);
        }
        this.angerManager.method_42178(entity);
    }

    /** The living entity the warden is angriest at. */
    public Optional<class_1309> method_42215() {
        return this.angerManager.primeSuspect();
    }

    /** Makes the target the warden's attack target. */
    public void method_43274(class_1309 target) {
        this.brain.method_18875(class_4140.field_38108);
        this.brain.method_18878(class_4140.field_22355, target);
        this.method_5980(target);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!this.method_37908().method_8608() && this.method_37908() instanceof class_3218 world) {
            this.brain.method_18900(world, this);
        }
    }

    /** The warden's anger per suspect (WardenAngerManager). */
    public static class AngerManager {
        private final Map<class_1297, Integer> anger = new LinkedHashMap<>();

        void increase(class_1297 entity, int amount) {
            this.anger.merge(entity, amount, (a, b) -> Math.min(150, a + b));
        }

        /** Forgets the entity as suspect. */
        public void method_42178(class_1297 entity) {
            this.anger.remove(entity);
        }

        public int getAngerFor(class_1297 entity) {
            return this.anger.getOrDefault(entity, 0);
        }

        Optional<class_1309> primeSuspect() {
            this.anger.keySet().removeIf(e -> !e.method_5805());
            return this.anger.entrySet().stream()
                    .filter(e -> e.getKey() instanceof class_1309)
                    .max(Map.Entry.comparingByValue())
                    .map(e -> (class_1309) e.getKey());
        }
    }
}

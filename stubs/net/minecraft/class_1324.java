// Stand-in for Minecraft's EntityAttributeInstance (class_1324): one entity's base value and modifiers of an attribute.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private final Consumer<class_1324> updateCallback;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private final Set<class_2960> persistent = new LinkedHashSet<>();
    private double baseValue;

    public class_1324(class_6880<class_1320> attribute, Consumer<class_1324> updateCallback) {
        this.attribute = attribute;
        this.updateCallback = updateCallback;
        this.baseValue = attribute.comp_349().method_6169();
    }

    public class_6880<class_1320> method_6198() {
        return attribute;
    }

    public double method_6201() {
        return baseValue;
    }

    public void method_6192(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            changed();
        }
    }

    public Set<class_1322> method_6195() {
        return Set.copyOf(modifiers.values());
    }

    public class_1322 method_6199(class_2960 id) {
        return modifiers.get(id);
    }

    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }

    public void method_26837(class_1322 modifier) {
        if (modifiers.containsKey(modifier.comp_2447())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.comp_2447(), modifier);
        changed();
    }

    public void method_26835(class_1322 modifier) {
        method_26837(modifier);
        persistent.add(modifier.comp_2447());
    }

    public void method_55696(class_1322 modifier) {
        modifiers.put(modifier.comp_2447(), modifier);
        changed();
    }

    public void method_60770(class_1322 modifier) {
        method_55696(modifier);
        persistent.add(modifier.comp_2447());
    }

    public boolean method_6200(class_2960 id) {
        persistent.remove(id);
        boolean removed = modifiers.remove(id) != null;
        if (removed) {
            changed();
        }
        return removed;
    }

    public void method_6202(class_1322 modifier) {
        method_6200(modifier.comp_2447());
    }

    public void method_6203() {
        modifiers.clear();
        persistent.clear();
        // Fires the callback even when there were no modifiers, whereas Minecraft removes
        // modifiers one at a time and notifies only for each removal.
        changed();
    }

    /** Base value, plus ADD_VALUE amounts, times (1 + ADD_MULTIPLIED_BASE amounts), times each (1 + ADD_MULTIPLIED_TOTAL); clamped. */
    public double method_6194() {
        // Recomputed on every call, whereas Minecraft caches the value and recomputes only after
        // an update marks it dirty.
        double value = baseValue;
        for (class_1322 m : modifiers.values()) {
            if (m.comp_2450() == class_1322.class_1323.field_6328) value += m.comp_2449();
        }
        double result = value;
        for (class_1322 m : modifiers.values()) {
            if (m.comp_2450() == class_1322.class_1323.field_6330) result += value * m.comp_2449();
        }
        for (class_1322 m : modifiers.values()) {
            if (m.comp_2450() == class_1322.class_1323.field_6331) result *= 1.0 + m.comp_2449();
        }
        return attribute.comp_349().method_6165(result);
    }

    /**
     * Only forwards to the callback; Minecraft's update also marks the cached value as dirty.
     */
    private void changed() {
        if (updateCallback != null) {
            updateCallback.accept(this);
        }
    }
}

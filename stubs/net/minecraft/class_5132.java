// Stand-in for Minecraft's DefaultAttributeContainer (class_5132): an entity type's default attribute base values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_6880<class_1320>, Double> baseValues;

    public class_5132(Map<class_6880<class_1320>, Double> baseValues) {
        this.baseValues = new LinkedHashMap<>(baseValues);
    }

    public boolean method_27310(class_6880<class_1320> attribute) {
        return baseValues.containsKey(attribute);
    }

    public double method_26864(class_6880<class_1320> attribute) {
        // An attribute that was never added falls back to its own default here, where the game
        // throws.
        Double value = baseValues.get(attribute);
        return value != null ? value : attribute.comp_349().method_6169();
    }

    public double method_26862(class_6880<class_1320> attribute) {
        return method_26864(attribute);
    }

    /** Builder of default attributes. */
    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> baseValues = new LinkedHashMap<>();

        public class_5133 method_26867(class_6880<class_1320> attribute) {
            baseValues.put(attribute, attribute.comp_349().method_6169());
            return this;
        }

        public class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        public class_5132 method_26866() {
            return new class_5132(baseValues);
        }
    }
}

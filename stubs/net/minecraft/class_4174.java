// Stand-in for Minecraft's FoodComponent (class_4174): what eating an item gives (hunger, saturation, effects).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_4174(int comp_2491, float comp_2492, boolean comp_2493, float comp_2494, List<class_9423> comp_2495) {

    /**
     * This stub rounds and keeps at least one tick, while the game truncates, so 0.01 seconds
     * gives 1 here and 0 there.
     */
    public int method_57295() {
        return Math.max(1, Math.round(comp_2494 * 20.0f));
    }

    /** StatusEffectEntry: an effect given with a probability. */
    public record class_9423(class_1293 effect, float comp_2497) {
        public class_1293 comp_2496() {
            return new class_1293(effect);
        }
    }

    /** Builder of a food component. */
    public static class class_4175 {
        private int nutrition;
        private float saturationModifier;
        private boolean alwaysEdible;
        private float eatSeconds = 1.6f;
        private final List<class_9423> effects = new ArrayList<>();

        public class_4175 method_19238(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public class_4175 method_19237(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public class_4175 method_19240() {
            this.alwaysEdible = true;
            return this;
        }

        public class_4175 method_19241() {
            this.eatSeconds = 0.8f;
            return this;
        }

        public class_4175 method_19239(class_1293 effect, float probability) {
            effects.add(new class_9423(effect, probability));
            return this;
        }

        public class_4174 method_19242() {
            return new class_4174(nutrition, nutrition * saturationModifier * 2.0f, alwaysEdible, eatSeconds, List.copyOf(effects));
        }
    }
}

// Stand-in for Minecraft's AbstractBlock (class_4970): block settings (class_2251) and the state behaviour (class_4971).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    // Block settings: hardness and the plain physical flags a state answers from.
    public static class class_2251 {
        float hardness = 0.0f;
        boolean opaque = true;
        boolean collidable = true;
        boolean replaceable = false;
        boolean air = false;
        boolean liquid = false;
        class_3611 fluid = null;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /**
         * Sets only hardness; the game's strength(float) sets blast resistance as well.
         */
        public class_2251 method_9632(float strength) {
            this.hardness = strength;
            return this;
        }

        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        public class_2251 method_9634() {
            this.collidable = false;
            this.opaque = false;
            return this;
        }
    }

    // A block with property values; states are values (equal when block and properties are equal).
    public abstract static class class_4971 {
        protected final class_2248 block;
        protected final Map<class_2769<?>, Comparable<?>> values;

        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
            this.block = block;
            this.values = values;
        }

        protected abstract class_2680 withValues(Map<class_2769<?>, Comparable<?>> values);

        public class_2248 method_26204() {
            return block;
        }

        public boolean method_27852(class_2248 other) {
            return block == other;
        }

        public boolean method_26164(class_6862<class_2248> tag) {
            return tag.includes(class_7923.field_41175.method_10221(block));
        }

        public boolean method_26215() {
            return block.settings.air;
        }

        public boolean method_45474() {
            return block.settings.replaceable;
        }

        public boolean method_51176() {
            return block.settings.liquid;
        }

        public boolean method_51366() {
            return block.settings.collidable && !block.settings.air && !block.settings.liquid;
        }

        public boolean method_26225() {
            return block.settings.opaque && block.settings.collidable;
        }

        public boolean method_31709() {
            return block.hasBlockEntity();
        }

        public float method_26214(class_1922 world, class_2338 pos) {
            return block.settings.hardness;
        }

        public class_3610 method_26227() {
            return block.settings.fluid == null ? class_3612.field_15906.method_15785() : block.settings.fluid.method_15785();
        }

        /**
         * Only a full cube or an empty shape comes out here, while in the game each block supplies
         * its own collision shape.
         */
        public class_265 method_26220(class_1922 world, class_2338 pos) {
            return block.settings.collidable ? class_259.method_1077() : class_259.method_1073();
        }

        public boolean method_26212(class_1922 world, class_2338 pos) {
            return method_26225();
        }

        public boolean method_26234(class_1922 world, class_2338 pos) {
            return block.settings.collidable && !block.settings.air;
        }

        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
            // The side is ignored here; the game tests that face of the state's shape.
            return block.settings.collidable && !block.settings.air;
        }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
            return (T) value;
        }

        public boolean method_28498(class_2769<?> property) {
            return values.containsKey(property);
        }

        public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
            // A property the state lacks is simply added here, where the game throws.
            Map<class_2769<?>, Comparable<?>> copy = new HashMap<>(values);
            copy.put(property, value);
            return withValues(copy);
        }

        // Turns every direction-valued property by the rotation.
        public class_2680 method_26186(class_2470 rotation) {
            // The game's rotate defers to the block, whose default leaves the state unchanged;
            // here direction values always turn.
            Map<class_2769<?>, Comparable<?>> copy = new HashMap<>(values);
            for (Map.Entry<class_2769<?>, Comparable<?>> e : copy.entrySet()) {
                if (e.getValue() instanceof class_2350 dir) e.setValue(rotation.method_10503(dir));
            }
            return withValues(copy);
        }

        @Override
        public boolean equals(Object o) {
            // States compare by value here, while the game keeps one shared instance per state and
            // compares by identity.
            return o instanceof class_4971 s && s.block == block && s.values.equals(values);
        }

        @Override
        public int hashCode() {
            return Objects.hash(block, values);
        }

        @Override
        public String toString() {
            return block + (values.isEmpty() ? "" : values.toString());
        }
    }
}

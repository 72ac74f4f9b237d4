// Stand-in for Minecraft's AttributeModifiersComponent (class_9285): the attribute modifiers an item gives
// while held or worn, each with its attribute and slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_9285(List<class_9287> comp_2393, boolean comp_2394) {
    public class_9285 {
        comp_2393 = List.copyOf(comp_2393);
    }

    public static class_9286 method_57480() {
        return new class_9286();
    }

    public class_9285 method_57484(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
        List<class_9287> list = new ArrayList<>(comp_2393);
        list.add(new class_9287(attribute, modifier, slot));
        return new class_9285(list, comp_2394);
    }

    /** Entry: one modifier on one attribute for one slot. */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397) {
    }

    /** Builder of the component. */
    public static class class_9286 {
        private final List<class_9287> entries = new ArrayList<>();

        public class_9286 method_57487(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
            entries.add(new class_9287(attribute, modifier, slot));
            return this;
        }

        public class_9285 method_57486() {
            return new class_9285(entries, true);
        }
    }
}

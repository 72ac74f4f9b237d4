// Stand-in for Minecraft's StructureAccessor (class_5138): the structure starts a world holds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5138 {
    private final List<class_3449> starts = new ArrayList<>();

    public void addStart(class_3449 start) {
        if (start != null && start.method_16657()) starts.add(start);
    }

    public List<class_3449> getStarts() {
        return starts;
    }

    // The start of that structure whose box holds pos, else the empty start.
    public class_3449 method_28388(class_2338 pos, class_3195 structure) {
        for (class_3449 start : starts) {
            if (start.getStructure() == structure && start.method_14969().method_14662(pos)) {
                return start;
            }
        }
        return class_3449.field_16713;
    }
}

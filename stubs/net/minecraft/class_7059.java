// Stand-in for Minecraft's StructureSet (class_7059): weighted structures sharing one placement.
package net.minecraft;

import java.util.List;

public record class_7059(List<class_7060> comp_510, class_6874 comp_511) {
    // One structure of a set and its weight.
    public record class_7060(class_6880<class_3195> comp_512, int comp_513) {
    }
}

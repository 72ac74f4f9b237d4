// Stand-in for Minecraft's ConcentricRingsStructurePlacement (class_6871): starts at the chunk positions the calculator lists for it.
package net.minecraft;

import java.util.List;

public class class_6871 extends class_6874 {
    @Override
    protected boolean isStartChunk(class_7869 calculator, int chunkX, int chunkZ) {
        List<class_1923> positions = calculator.method_46707(this);
        if (positions == null) return false;
        for (class_1923 pos : positions) {
            if (pos.field_9181 == chunkX && pos.field_9180 == chunkZ) return true;
        }
        return false;
    }
}

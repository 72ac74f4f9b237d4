// Stand-in for Minecraft's VoxelShape (class_265): here a single box, or empty.
package net.minecraft;

public class class_265 {
    private final class_238 box;

    public class_265(class_238 box) {
        this.box = box;
    }

    public boolean method_1110() {
        return box == null;
    }
}

// Stand-in for Minecraft's ShapeContext (class_3726): who a block shape is computed for.
package net.minecraft;

public interface class_3726 {
    boolean method_17785(class_1792 item);
}

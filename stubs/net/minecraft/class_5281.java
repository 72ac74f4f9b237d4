// Stand-in for Minecraft's StructureWorldAccess (class_5281): the world a structure piece writes into.
package net.minecraft;

public interface class_5281 extends class_1922 {
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    class_5819 method_8409();

    class_5455 method_30349();

    class_1266 method_8404(class_2338 pos);

    class_3218 method_8410();

    void method_30771(class_1297 entity);
}

// Stand-in for Minecraft's Recipe (class_1860): a recipe and the stack it makes.
package net.minecraft;

public interface class_1860 {
    class_1799 method_8110(class_7225.class_7874 registries);

    default class_2371<class_1856> method_8117() {
        return class_2371.method_10213(0, class_1856.field_9017);
    }
}

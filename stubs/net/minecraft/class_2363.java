// Stand-in for Minecraft's AbstractFurnaceBlock (class_2363): furnace, blast furnace and smoker, facing a side.
package net.minecraft;

public class class_2363 extends class_2248 {
    public static final class_2769<class_2350> field_11104 = new class_2769<>("facing", class_2350.class);

    public class_2363(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11104, class_2350.field_11043));
    }

    /** A furnace block holds a furnace block entity (its input, fuel and output slots). */
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2609(pos, state) {
        };
    }
}

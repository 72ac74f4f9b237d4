// Stand-in for Minecraft's ChestBlock (class_2281): a facing chest (single or double half) with a chest block entity.
package net.minecraft;

public class class_2281 extends class_2248 {
    public static final class_2769<class_2350> field_10768 = new class_2769<>("facing", class_2350.class);
    public static final class_2769<class_2745> field_10770 = new class_2769<>("type", class_2745.class);

    public class_2281(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10768, class_2350.field_11043).method_11657(field_10770, class_2745.field_12569));
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2595(pos, state);
    }

    @Override
    boolean hasBlockEntity() {
        return true;
    }
}

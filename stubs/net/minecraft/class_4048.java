// Stand-in for Minecraft's EntityDimensions (class_4048): an entity's width and height, and the box they make at a position.
package net.minecraft;

public record class_4048(float comp_2185, float comp_2186, boolean comp_2188) {

    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height, false);
    }

    public static class_4048 method_18384(float width, float height) {
        return new class_4048(width, height, true);
    }

    public class_238 method_30231(double x, double y, double z) {
        double half = comp_2185 / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + comp_2186, z + half);
    }

    public class_238 method_30757(class_243 pos) {
        return method_30231(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public class_4048 method_19539(float ratio) {
        return new class_4048(comp_2185 * ratio, comp_2186 * ratio, comp_2188);
    }
}

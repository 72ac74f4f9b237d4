// Stand-in for Minecraft's RaycastContext (class_3959): the segment, shape and fluid modes of a block raycast.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;
    final class_3960 shapeType;
    final class_242 fluidHandling;
    final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    public enum class_3960 {
        field_17558,
        field_17559,
        field_23142
    }

    public enum class_242 {
        field_1348,
        field_1345,
        field_1347
    }
}

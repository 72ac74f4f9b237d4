// Stand-in for Minecraft's StatusEffect (class_1291): an effect kind with its category and color.
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final int color;

    protected class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    public class_4081 method_18792() {
        return category;
    }

    public int method_5556() {
        return color;
    }

    public boolean method_5573() {
        return category == class_4081.field_18271;
    }

    public String method_5567() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        // Unlike Minecraft, a missing id gives effect.unregistered, not
        // effect.unregistered_sadface, and slashes in the path stay.
        return id == null ? "effect.unregistered" : "effect." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_5560() {
        return class_2561.method_43471(method_5567());
    }

    @Override
    public String toString() {
        return method_5567();
    }
}

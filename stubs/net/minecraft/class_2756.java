// Stand-in for Minecraft's DoubleBlockHalf (class_2756): upper or lower block of a door or tall plant.
package net.minecraft;

public enum class_2756 {
    field_12609("upper"),
    field_12607("lower");

    private final String name;

    class_2756(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

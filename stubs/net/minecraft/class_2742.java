// Stand-in for Minecraft's BedPart (class_2742): head or foot of a bed.
package net.minecraft;

public enum class_2742 {
    field_12560("foot"),
    field_12557("head");

    private final String name;

    class_2742(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

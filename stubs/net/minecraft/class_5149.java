// Stand-in for Minecraft's HorseColor (class_5149): the coat colour of a horse.
package net.minecraft;

public enum class_5149 {
    field_23816("white"),
    field_23817("creamy"),
    field_23818("chestnut"),
    field_23819("brown"),
    field_23820("black"),
    field_23821("gray"),
    field_23822("dark_brown");

    private final String name;

    class_5149(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

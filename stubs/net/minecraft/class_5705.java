// Stand-in for Minecraft's SculkSensorPhase (class_5705): inactive, active or cooldown.
package net.minecraft;

public enum class_5705 {
    field_28121("inactive"),
    field_28122("active"),
    field_28123("cooldown");

    private final String name;

    class_5705(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Minecraft's SpawnGroup (class_1311): monster, creature, misc and the other spawn groups.
package net.minecraft;

public enum class_1311 {
    field_6302("monster", 70, false),
    field_6294("creature", 10, true),
    field_17715("misc", -1, true);

    private final String name;
    private final int capacity;
    private final boolean peaceful;

    class_1311(String name, int capacity, boolean peaceful) {
        this.name = name;
        this.capacity = capacity;
        this.peaceful = peaceful;
    }

    public String method_6133() {
        return name;
    }

    public int method_6134() {
        return capacity;
    }

    public boolean method_6135() {
        return peaceful;
    }
}

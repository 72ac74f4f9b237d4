// Stand-in for Minecraft's Property (class_2769): a named block state property (facing, lit, half...).
package net.minecraft;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    public class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return name;
    }
}

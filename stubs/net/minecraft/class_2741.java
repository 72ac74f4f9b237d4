// Stand-in for Minecraft's Properties (class_2741): shared block state properties.
package net.minecraft;

public final class class_2741 {
    public static final class_2769<Boolean> field_12546 = new class_2769<>("field_12546", Boolean.class);

    private class_2741() {
    }
}

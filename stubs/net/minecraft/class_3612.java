// Stand-in for Minecraft's Fluids (class_3612): empty, water, lava and flowing lava.
package net.minecraft;

public final class class_3612 {
    public static final class_3611 field_15906 = new class_3611("empty");
    public static final class_3611 field_15910 = new class_3611("water");
    public static final class_3611 field_15908 = new class_3611("lava");
    public static final class_3611 field_15907 = new class_3611("flowing_lava");

    private class_3612() {
    }
}

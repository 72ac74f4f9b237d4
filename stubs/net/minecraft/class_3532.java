// Stand-in for Minecraft's MathHelper (class_3532): small float/double math helpers.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /**
     * This stub uses exact Math.sin and Math.cos, while Minecraft's MathHelper reads a precomputed
     * sine table, so its results differ slightly.
     */
    public static float method_15374(float value) {
        return (float) Math.sin(value);
    }

    public static float method_15362(float value) {
        return (float) Math.cos(value);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    public static int method_15384(double value) {
        return (int) Math.ceil(value);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double method_15349(double y, double x) {
        return Math.atan2(y, x);
    }

    // Hue, saturation and value in 0..1 to a packed 0xRRGGBB colour.
    public static int method_15369(float hue, float saturation, float value) {
        return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }
}

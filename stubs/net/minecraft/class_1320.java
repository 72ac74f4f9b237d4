// Stand-in for Minecraft's EntityAttribute (class_1320): a named attribute with its default value and range.
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;
    private final double min;
    private final double max;
    private boolean tracked;

    public class_1320(String translationKey, double fallback, double min, double max) {
        this.translationKey = translationKey;
        this.fallback = fallback;
        this.min = min;
        this.max = max;
    }

    public double method_6169() {
        return fallback;
    }

    /**
     * Clamps to min and max, with NaN giving min, as Minecraft's ClampedEntityAttribute does;
     * Minecraft's base attribute class returns the value unchanged.
     */
    public double method_6165(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    public String method_26830() {
        return translationKey;
    }

    public boolean method_26834() {
        return tracked;
    }

    public class_1320 method_26829(boolean tracked) {
        this.tracked = tracked;
        return this;
    }

    @Override
    public String toString() {
        return translationKey;
    }
}

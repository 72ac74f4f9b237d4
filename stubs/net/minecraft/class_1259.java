// Stand-in for Minecraft's BossBar (class_1259): a boss bar's name, fill, color, style and flags.
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    private final UUID uuid;
    protected class_2561 name;
    protected float percent;
    protected class_1260 color;
    protected class_1261 style;
    protected boolean darkenSky;

    public class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        this.uuid = uuid;
        this.name = name;
        this.color = color;
        this.style = style;
        this.percent = 1.0f;
    }

    public class_2561 method_5414() {
        return this.name;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public float method_5412() {
        return this.percent;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }

    public class_1259 method_5406(boolean darkenSky) {
        this.darkenSky = darkenSky;
        return this;
    }

    /** Bar colors. */
    public enum class_1260 {
        /**
         * There are three colors here, where Minecraft's BossBar has seven, and two styles below,
         * where it has five.
         */
        field_5782,
        field_5784,
        field_5786
    }

    /** Bar styles (plain or notched). */
    public enum class_1261 {
        field_5791,
        field_5795
    }
}

// Stand-in for Minecraft's StatusEffectInstance (class_1293): an effect on an entity with duration and amplifier.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean showParticles;
    private boolean showIcon;

    public class_1293(class_6880<class_1291> type) {
        this(type, 0, 0);
    }

    public class_1293(class_6880<class_1291> type, int duration) {
        this(type, duration, 0);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(type, duration, amplifier, ambient, showParticles, showParticles);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_1293(class_1293 other) {
        this(other.type, other.duration, other.amplifier, other.ambient, other.showParticles, other.showIcon);
    }

    public class_6880<class_1291> method_5579() {
        return type;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    public boolean method_5591() {
        return ambient;
    }

    public boolean method_5581() {
        return showParticles;
    }

    public boolean method_5592() {
        return showIcon;
    }

    /** -1 means the effect does not run out. */
    public boolean method_48559() {
        return duration == -1;
    }

    public boolean method_48557(int ticks) {
        return !method_48559() && duration < ticks;
    }

    public String method_5586() {
        return type.comp_349().method_5567();
    }

    /** Takes over a stronger or longer effect of the same type; true when something changed. */
    public boolean method_5590(class_1293 other) {
        // Unlike Minecraft, when a stronger effect replaces a weaker one that would have lasted
        // longer, the weaker one is not kept hidden to come back once the stronger one ends. Here
        // it is simply lost.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && (other.method_48559() || (!method_48559() && other.duration > duration))) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.showParticles != showParticles || other.showIcon != showIcon) {
            ambient = other.ambient;
            showParticles = other.showParticles;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** One tick of the effect: false once it has run out. */
    public boolean tickStandin() {
        // This tick exists only in this stub. It counts the duration down and does nothing else,
        // while Minecraft's tick also applies the effect to the entity that carries it.
        if (method_48559()) {
            return true;
        }
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1293 other && type.equals(other.type) && duration == other.duration
                && amplifier == other.amplifier && ambient == other.ambient;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + duration * 7 + amplifier;
    }

    @Override
    public String toString() {
        return method_5586() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}

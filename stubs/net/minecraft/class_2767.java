// Stand-in for Minecraft's PlaySoundS2CPacket (class_2767): a sound played to one client at a position.
package net.minecraft;

public class class_2767 implements class_2596<Object> {
    private final class_6880<class_3414> sound;
    private final class_3419 category;
    /**
     * Each coordinate is kept here as a full double, unlike Minecraft, which stores it as an int
     * of eight times the value.
     */
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;
    private final long seed;

    public class_2767(class_6880<class_3414> sound, class_3419 category, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound;
        this.category = category;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    /** getSound */
    public class_6880<class_3414> method_11894() {
        return sound;
    }

    /** getCategory */
    public class_3419 method_11888() {
        return category;
    }

    @Override
    public String toString() {
        return "PlaySound[" + sound.comp_349() + ", " + category + " at " + x + ", " + y + ", " + z + ", volume " + volume + ", pitch " + pitch + "]";
    }
}

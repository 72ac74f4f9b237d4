// Stand-in for Minecraft's WardenBrain (class_7261): re-picks a warden's activity from its memories (activities are not modelled here).
package net.minecraft;

public final class class_7261 {
    private class_7261() {
    }

    public static void method_42228(class_7260 warden) {
    }
}

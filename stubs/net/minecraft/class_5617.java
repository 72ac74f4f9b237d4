// Stand-in for Minecraft's class_5617 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_5617 {
    public static class class_5618 {
    }
}

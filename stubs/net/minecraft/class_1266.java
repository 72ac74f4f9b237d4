// Stand-in for Minecraft's LocalDifficulty (class_1266): the difficulty at a place, handed to a mob's initialize (no state here).
package net.minecraft;

public class class_1266 {
    public class_1266() {
    }
}

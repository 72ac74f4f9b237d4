// Stand-in for Minecraft's ExplosionBehavior (class_5362): how an explosion treats blocks and entities (default here).
package net.minecraft;

public class class_5362 {
    public class_5362() {
    }
}

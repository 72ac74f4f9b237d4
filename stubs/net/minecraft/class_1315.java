// Stand-in for Minecraft's EntityData (class_1315): data shared by mobs spawned together (passed through initialize).
package net.minecraft;

public interface class_1315 {
}

// Stand-in for Minecraft's ResourceManager (class_3300): the loaded resources; the stand-in holds none.
package net.minecraft;

public interface class_3300 {
}

// Stand-in for Minecraft's Element (class_364): a part of a screen, as the screen lists its children.
package net.minecraft;

public interface class_364 {
}

// Stand-in for Minecraft's HeightLimitView (class_5539): something with a vertical block range (here only a parameter type).
package net.minecraft;

public interface class_5539 {
}

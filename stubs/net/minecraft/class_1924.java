// Stand-in for Minecraft's EntityView (class_1924): a view of a world's entities (World implements it).
package net.minecraft;

public interface class_1924 {
}

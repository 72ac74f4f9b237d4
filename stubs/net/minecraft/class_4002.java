// Stand-in for Minecraft's SpriteProvider (class_4002): the sprite set of a particle type (no textures are loaded here).
package net.minecraft;

public interface class_4002 {
}

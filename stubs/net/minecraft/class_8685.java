// Stand-in for Minecraft's SkinTextures (class_8685): a player's skin, cape and elytra texture ids.
package net.minecraft;

public record class_8685(class_2960 comp_1626, class_2960 comp_1627, class_2960 comp_1628) {
}

// Stand-in for Minecraft's PlayerModelPart (class_1664): the skin layers a player can show.
package net.minecraft;

public enum class_1664 {
    field_7559
}

// Stand-in for Minecraft's DataFixTypes (class_4284): the data-fix kind of a persistent state (unused here).
package net.minecraft;

public enum class_4284 {
    field_19212
}

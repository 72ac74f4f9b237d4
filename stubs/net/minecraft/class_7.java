// Stand-in for Minecraft's PathNodeType (class_7): the path node kinds a mob can be given a penalty for.
package net.minecraft;

public enum class_7 {
    field_18,
    field_4
}

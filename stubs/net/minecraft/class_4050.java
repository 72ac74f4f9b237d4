// Stand-in for Minecraft's EntityPose (class_4050): the pose an entity is in.
package net.minecraft;

public enum class_4050 {
    field_18076,
    field_18077,
    field_18078,
    field_18079,
    field_18080,
    field_18081,
    field_40118,
    field_18082,
    field_38100;
}

// Stand-in for Minecraft's SpawnReason (class_3730): why a mob is being initialized.
package net.minecraft;

public enum class_3730 {
    field_16462,
    field_16467,
    field_16474
}

// Stand-in for Minecraft's EntityAnchorArgumentType (class_2183): only its EntityAnchor enum (feet or eyes) is used.
package net.minecraft;

public class class_2183 {
    /** EntityAnchor: which point of an entity a look-at aims from. */
    public enum class_2184 {
        field_9853, // FEET
        field_9851  // EYES
    }
}

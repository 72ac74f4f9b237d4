// Stand-in for Minecraft's Equipment (class_5151): an item that is worn in an equipment slot.
package net.minecraft;

public interface class_5151 {
    class_1304 method_7685();
}

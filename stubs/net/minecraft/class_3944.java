// Stand-in for Minecraft's OpenScreenS2CPacket (class_3944): tells a client to open a screen (sync id, handler type, title).
package net.minecraft;

public record class_3944(int syncId, class_3917<?> screenHandlerType, class_2561 title) implements class_2596<Object> {
}

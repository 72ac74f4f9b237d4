// Stand-in for Minecraft's HandSwingC2SPacket (class_2879): a client swung its hand.
package net.minecraft;

public class class_2879 implements class_2596<Object> {
}

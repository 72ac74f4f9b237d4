// Stand-in for Minecraft's InteractionEntity (class_8150): an invisible box that players can attack or use.
package net.minecraft;

public class class_8150 extends class_1297 {
    public class_8150(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}

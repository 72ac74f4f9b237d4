// Stand-in for Minecraft's SnifferEntity (class_8153): a sniffer.
package net.minecraft;

public class class_8153 extends class_1296 {
    public class_8153(class_1299<? extends class_8153> type, class_1937 world) {
        super(type, world);
    }
}

// Stand-in for Minecraft's EnderChestBlock (class_2336): the ender chest block.
package net.minecraft;

public class class_2336 extends class_2248 {
    public class_2336(class_4970.class_2251 settings) {
        super(settings);
    }
}

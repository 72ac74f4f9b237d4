// Stand-in for Minecraft's class_2420 (a block kind the mod's companion avoids breaking).
package net.minecraft;

public class class_2420 extends class_2248 {
    public class_2420(class_4970.class_2251 settings) {
        super(settings);
    }
}

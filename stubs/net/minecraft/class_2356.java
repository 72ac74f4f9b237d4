// Stand-in for Minecraft's class_2356 (a plant block kind the mod's companion avoids breaking).
package net.minecraft;

public class class_2356 extends class_2261 {
    public class_2356(class_4970.class_2251 settings) {
        super(settings);
    }
}

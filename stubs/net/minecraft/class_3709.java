// Stand-in for Minecraft's class_3709: a container block the mod lets players open inside protected areas.
package net.minecraft;

public class class_3709 extends class_2248 {
    public class_3709(class_4970.class_2251 settings) {
        super(settings);
    }
}

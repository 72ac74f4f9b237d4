// Stand-in for Minecraft's BucketItem (class_1755): a bucket (empty or holding a fluid).
package net.minecraft;

public class class_1755 extends class_1792 {
    public class_1755(class_1792.class_1793 settings) {
        super(settings);
    }
}

// Stand-in for Minecraft's PhantomEntity (class_1593): a phantom.
package net.minecraft;

public class class_1593 extends class_1307 implements class_1569 {
    public class_1593(class_1299<? extends class_1593> type, class_1937 world) {
        super(type, world);
    }
}

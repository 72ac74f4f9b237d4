// Stand-in for Minecraft's GrindstoneScreenHandler (class_3803): the grindstone's screen handler (only its type is tested here).
package net.minecraft;

public abstract class class_3803 extends class_1703 {
    protected class_3803(class_3917<?> type, int syncId) {
        super(type, syncId);
    }
}

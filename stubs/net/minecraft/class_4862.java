// Stand-in for Minecraft's SmithingScreenHandler (class_4862): the smithing table's screen handler (only its type is tested here).
package net.minecraft;

public abstract class class_4862 extends class_1703 {
    protected class_4862(class_3917<?> type, int syncId) {
        super(type, syncId);
    }
}

// Stand-in for Minecraft's VerticalBlockSample (class_4966): the block states of one column.
package net.minecraft;

public class class_4966 {
    private final int bottomY;
    private final class_2680[] states;

    public class_4966(int bottomY, class_2680[] states) {
        this.bottomY = bottomY;
        this.states = states;
    }

    public class_2680 method_32892(int y) {
        int i = y - bottomY;
        if (i < 0 || i >= states.length) return class_2246.field_10124.method_9564();
        return states[i];
    }
}

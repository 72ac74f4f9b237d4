// Stand-in for Minecraft's PoolStructurePiece (class_3790): a jigsaw piece placed at a position.
package net.minecraft;

public abstract class class_3790 extends class_3443 {
    private final class_2338 pos;

    protected class_3790(class_3773 type, class_2338 pos, class_3341 boundingBox) {
        super(type, 0, boundingBox);
        this.pos = pos;
    }

    public class_2338 method_16648() {
        return pos;
    }
}

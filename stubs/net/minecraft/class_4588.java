// Stand-in for Minecraft's VertexConsumer (class_4588): where geometry would be written; the stand-in draws nothing.
package net.minecraft;

public interface class_4588 {
    class_4588 NONE = new class_4588() {
    };
}

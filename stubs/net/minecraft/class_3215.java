// Stand-in for Minecraft's ServerChunkManager (class_3215): here only the world's chunk generator.
package net.minecraft;

public class class_3215 {
    private final class_2794 generator;

    public class_3215(class_2794 generator) {
        this.generator = generator;
    }

    public boolean method_12123(int chunkX, int chunkZ) {
        return true;
    }

    public class_2794 method_12129() {
        return generator;
    }
}

// Stand-in for Minecraft's StructurePlacement (class_6874): where the starts of a structure set may go.
package net.minecraft;

public abstract class class_6874 {
    // The block position a start in that chunk is located at (its corner, at y 0).
    public class_2338 method_41636(class_1923 chunkPos) {
        return new class_2338(chunkPos.method_8326(), 0, chunkPos.method_8328());
    }

    public boolean method_41639(class_7869 calculator, int chunkX, int chunkZ) {
        return isStartChunk(calculator, chunkX, chunkZ);
    }

    protected abstract boolean isStartChunk(class_7869 calculator, int chunkX, int chunkZ);
}

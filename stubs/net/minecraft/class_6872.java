// Stand-in for Minecraft's RandomSpreadStructurePlacement (class_6872): one start per spacing-sized region, at a seeded spot at least separation from the region's far edge.
package net.minecraft;

import java.util.Random;

public class class_6872 extends class_6874 {
    private final int spacing;
    private final int separation;
    private final int salt;

    public class_6872(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int method_41632() {
        return spacing;
    }

    public int method_41633() {
        return separation;
    }

    // The start chunk of the region holding (chunkX, chunkZ).
    public class_1923 method_40169(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(seed + regionX * 341873128712L + regionZ * 132897987541L + salt);
        int range = Math.max(1, spacing - separation);
        return new class_1923(regionX * spacing + random.nextInt(range), regionZ * spacing + random.nextInt(range));
    }

    @Override
    protected boolean isStartChunk(class_7869 calculator, int chunkX, int chunkZ) {
        class_1923 start = method_40169(calculator.method_46714(), chunkX, chunkZ);
        return start.field_9181 == chunkX && start.field_9180 == chunkZ;
    }
}

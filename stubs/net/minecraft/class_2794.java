// Stand-in for Minecraft's ChunkGenerator (class_2794): no terrain is generated; a flat surface height, empty columns, and structure search over the starts a world holds.
package net.minecraft;

import com.mojang.datafixers.util.Pair;

public class class_2794 {
    private final int surfaceY;

    public class_2794() {
        this(64);
    }

    public class_2794(int surfaceY) {
        this.surfaceY = surfaceY;
    }

    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        return surfaceY;
    }

    // A column of air (nothing is generated).
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        return new class_4966(0, new class_2680[0]);
    }

    // The nearest start of one of the structures within radius chunks of center, or null.
    public Pair<class_2338, class_6880<class_3195>> method_12103(class_3218 world, class_6885<class_3195> structures,
            class_2338 center, int radius, boolean skipReferencedStructures) {
        Pair<class_2338, class_6880<class_3195>> best = null;
        double bestDist = Double.MAX_VALUE;
        double maxDist = (radius * 16.0 + 16.0) * (radius * 16.0 + 16.0);
        for (class_3449 start : world.method_27056().getStarts()) {
            for (class_6880<class_3195> entry : structures) {
                if (entry.comp_349() != start.getStructure()) continue;
                class_2338 pos = start.method_14969().method_22874();
                double dx = pos.method_10263() - center.method_10263();
                double dz = pos.method_10260() - center.method_10260();
                double dist = dx * dx + dz * dz;
                if (dist <= maxDist && dist < bestDist) {
                    bestDist = dist;
                    best = Pair.of(pos, entry);
                }
            }
        }
        return best;
    }
}

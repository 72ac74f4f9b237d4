// Stand-in for Minecraft's StructurePlacementCalculator (class_7869): a world's structure sets, seed, noise config, biome source and ring positions.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_7869 implements net.dallavio.weapontu.mixin.StructurePlacementCalculatorAccessor {
    private final List<class_6880<class_7059>> structureSets;
    private final class_7138 noiseConfig;
    private final class_1966 biomeSource;
    private final long structureSeed;
    private final Map<class_6871, List<class_1923>> ringPositions = new HashMap<>();

    public class_7869(List<class_6880<class_7059>> structureSets, class_7138 noiseConfig, class_1966 biomeSource,
            long structureSeed) {
        this.structureSets = List.copyOf(structureSets);
        this.noiseConfig = noiseConfig;
        this.biomeSource = biomeSource;
        this.structureSeed = structureSeed;
    }

    public List<class_6880<class_7059>> method_46697() {
        return structureSets;
    }

    /**
     * Gives only what setRingPositions stored, or an empty list; the game computes ring positions
     * itself from the seed, noise config and biome source.
     */
    public List<class_1923> method_46707(class_6871 placement) {
        return ringPositions.getOrDefault(placement, List.of());
    }

    public void setRingPositions(class_6871 placement, List<class_1923> positions) {
        ringPositions.put(placement, List.copyOf(positions));
    }

    public class_7138 method_46713() {
        return noiseConfig;
    }

    public long method_46714() {
        return structureSeed;
    }

    @Override
    public class_1966 weapontu$getBiomeSource() {
        return biomeSource;
    }
}

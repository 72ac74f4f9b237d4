// Stand-in for Minecraft's BiomeSource (class_1966): one biome everywhere.
package net.minecraft;

public class class_1966 {
    private final class_6880<class_1959> biome;

    public class_1966(class_6880<class_1959> biome) {
        this.biome = biome;
    }

    // Biome at biome coordinates (block >> 2).
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler) {
        return biome;
    }
}

// Stand-in for Minecraft's BiomeCoords (class_5742): block to biome coordinates (4 blocks a cell).
package net.minecraft;

public final class class_5742 {
    private class_5742() {
    }

    public static int method_33100(int blockCoord) {
        return blockCoord >> 2;
    }
}

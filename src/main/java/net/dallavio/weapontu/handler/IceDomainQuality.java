/*
 * Presets that set how many pieces IceCastleDomainShape.build produces, plus per-update snow,
 * spark and glow counts and crystal settings. next() cycles through them in declaration order, so
 * HIGH wraps back to LOW.
 */
package net.dallavio.weapontu.handler;

/** Các mức chất lượng (preset) của vòm băng. */
public enum IceDomainQuality {
    /**
     * Arguments follow the constructor order: ribs, ribSteps, ringElev, panelsAround,
     * icicleStride, clusters, towers, snow, spark, glow, crystalChance, maxCrystals. ringElev must
     * ascend within 0..90 because buildPanels uses its values as band edges.
     */
    LOW(8, 8, new double[]{30, 60}, 16, 4, false, true, 5, 2, 3, 0.25, 8),
    MEDIUM(12, 10, new double[]{22, 45, 68}, 24, 2, true, true, 10, 4, 6, 0.50, 16),
    HIGH(16, 12, new double[]{18, 36, 54, 72}, 32, 1, true, true, 16, 6, 10, 0.70, 24);

    public final int ribs, ribSteps, panelsAround, icicleStride;
    public final int snowPerUpdate, sparkPerUpdate, glowPerUpdate;
    public final double[] ringElev;
    public final boolean clusters, towers;
    public final double crystalChance;
    public final int maxCrystals;

    IceDomainQuality(int ribs, int ribSteps, double[] ringElev, int panelsAround,
                     int icicleStride, boolean clusters, boolean towers,
                     int snow, int spark, int glow, double crystalChance, int maxCrystals) {
        this.ribs = ribs; this.ribSteps = ribSteps; this.ringElev = ringElev;
        this.panelsAround = panelsAround; this.icicleStride = icicleStride;
        this.clusters = clusters; this.towers = towers;
        this.snowPerUpdate = snow; this.sparkPerUpdate = spark; this.glowPerUpdate = glow;
        this.crystalChance = crystalChance; this.maxCrystals = maxCrystals;
    }

    /** Mức kế tiếp, quay vòng về LOW sau HIGH. */
    public IceDomainQuality next() { return values()[(ordinal() + 1) % values().length]; }
}

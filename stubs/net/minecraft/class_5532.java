// Stand-in for Minecraft's NoPenaltyTargeting (class_5532): picks a spot for a mob to run to, away from a position.
package net.minecraft;

public final class class_5532 {
    private class_5532() {
    }

    // A point horizontalRange blocks from the mob, directly away from start, shifted up or down by at most verticalRange.
    public static class_243 method_31511(class_1314 entity, int horizontalRange, int verticalRange, class_243 start) {
        class_243 pos = entity.method_19538();
        double dx = pos.field_1352 - start.field_1352;
        double dz = pos.field_1350 - start.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        class_5819 random = entity.method_59922();
        if (len < 1.0E-4) {
            double angle = random.method_43058() * Math.PI * 2.0;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
            len = 1.0;
        }
        double dy = verticalRange > 0 ? random.method_43048(2 * verticalRange + 1) - verticalRange : 0;
        return new class_243(pos.field_1352 + dx / len * horizontalRange, pos.field_1351 + dy,
                pos.field_1350 + dz / len * horizontalRange);
    }
}

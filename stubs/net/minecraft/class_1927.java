// Stand-in for Minecraft's Explosion (class_1927): centre, power and cause; it damages and pushes the living entities near it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Only entities are hit: nothing fills toBlow, so method_8346 stays empty, while Minecraft's
 * explosion lists the blocks it breaks.
 */
public class class_1927 {
    private final class_1937 field_9187;
    private final class_1297 entity;
    private final class_1282 damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final class_1937.class_7867 sourceType;
    private final List<class_2338> toBlow = new ArrayList<>();

    public class_1927(class_1937 world, class_1297 entity, class_1282 damageSource, double x, double y, double z,
                      float power, class_1937.class_7867 sourceType) {
        this.field_9187 = world;
        this.entity = entity;
        this.damageSource = damageSource;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        this.sourceType = sourceType;
    }

    public List<class_2338> method_8346() {
        return toBlow;
    }

    // Living entities within twice the power take damage falling off with distance and are pushed away.
    void explode() {
        if (field_9187.method_8608() || power <= 0.0f) return;
        double reach = power * 2.0;
        class_243 center = new class_243(x, y, z);
        class_238 box = new class_238(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        class_1282 source = damageSource != null ? damageSource : field_9187.method_48963().method_48819(entity, entity);
        for (class_1309 living : field_9187.method_8390(class_1309.class, box, e -> true)) {
            double dist = living.method_19538().method_1022(center) / reach;
            if (dist > 1.0) continue;
            // Blocks in between never shield here; Minecraft scales this by the entity's exposure.
            double impact = 1.0 - dist;
            float amount = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            living.method_5643(source, amount);
            class_243 push = living.method_19538().method_1020(center).method_1029().method_1021(impact);
            living.method_18799(living.method_18798().method_1019(push));
        }
    }
}

// Stand-in for Minecraft's ProjectileUtil (class_1675): finds the first entity a line segment passes through.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /**
     * The entity (other than the given one) in the box, accepted by the predicate, whose bounding box
     * the segment min..max enters first; null when none is within maxDistance (squared) of min.
     */
    public static class_3966 method_18075(class_1297 entity, class_243 min, class_243 max, class_238 box,
                                          Predicate<class_1297> predicate, double maxDistance) {
        return firstHit(entity, min, max, box, predicate, maxDistance, 0.0);
    }

    /** The same search with the boxes grown by a margin (0.3 for flying projectiles). */
    static class_3966 firstHit(class_1297 entity, class_243 min, class_243 max, class_238 box,
                               Predicate<class_1297> predicate, double maxDistance, double margin) {
        double best = maxDistance;
        class_1297 hit = null;
        class_243 hitPos = null;
        for (class_1297 other : entity.method_37908().method_8390(class_1297.class, box, predicate)) {
            if (other == entity) {
                continue;
            }
            class_238 otherBox = other.method_5829().method_1014(margin);
            if (otherBox.method_1006(min)) {
                if (best >= 0.0) {
                    hit = other;
                    hitPos = min;
                    best = 0.0;
                }
                continue;
            }
            Optional<class_243> point = otherBox.method_992(min, max);
            if (point.isPresent()) {
                double dist = min.method_1025(point.get());
                if (dist < best) {
                    hit = other;
                    hitPos = point.get();
                    best = dist;
                }
            }
        }
        return hit == null ? null : new class_3966(hit, hitPos);
    }
}

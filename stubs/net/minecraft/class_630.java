// Stand-in for Minecraft's ModelPart (class_630): a baked part with pivot, rotation, scale, visibility, its boxes and
// named children. Rendering draws nothing.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

public final class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    public boolean field_3665 = true;

    private final List<class_5606.Cuboid> cuboids;
    private final Map<String, class_630> children;
    private final boolean lenient;
    private class_5603 defaultTransform = class_5603.field_27701;

    public class_630(List<class_5606.Cuboid> cuboids, Map<String, class_630> children) {
        this(cuboids, children, false);
    }

    private class_630(List<class_5606.Cuboid> cuboids, Map<String, class_630> children, boolean lenient) {
        this.cuboids = cuboids;
        this.children = new LinkedHashMap<>(children);
        this.lenient = lenient;
    }

    /** A part without a definition (a vanilla layer the stand-in does not describe): children appear on demand. */
    public static class_630 lenientRoot() {
        return new class_630(List.of(), Map.of(), true);
    }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) {
            if (!lenient) throw new NoSuchElementException("Can't find part " + name);
            // Lenient parts exist only in this stub: an unknown name makes and keeps an empty
            // lenient child, while Minecraft throws.
            child = new class_630(List.of(), Map.of(), true);
            children.put(name, child);
        }
        return child;
    }

    /** This part and all its descendants, parents first. */
    public Stream<class_630> method_32088() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(class_630::method_32088));
    }

    public void method_33425(class_5603 transform) {
        this.defaultTransform = transform;
        method_41923();
    }

    /** Back to the baked transform, scale 1. */
    public void method_41923() {
        field_3657 = defaultTransform.field_27702;
        field_3656 = defaultTransform.field_27703;
        field_3655 = defaultTransform.field_27704;
        field_3654 = defaultTransform.field_27705;
        field_3675 = defaultTransform.field_27706;
        field_3674 = defaultTransform.field_27707;
        field_37938 = 1.0F;
        field_37939 = 1.0F;
        field_37940 = 1.0F;
    }

    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        method_22699(matrices, vertices, light, overlay, -1);
    }

    /**
     * Draws nothing here, while Minecraft's ModelPart transforms the matrices and emits the
     * vertices of its boxes and visible children.
     */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
    }
}

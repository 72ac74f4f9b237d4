// Stand-in for Minecraft's StructureStart (class_3449): a generated structure and its pieces.
package net.minecraft;

import java.util.List;

public class class_3449 {
    // The start of "no structure here": no pieces.
    public static final class_3449 field_16713 = new class_3449(null, null, List.of());

    private final class_3195 structure;
    private final class_1923 pos;
    private final List<class_3443> children;

    public class_3449(class_3195 structure, class_1923 pos, List<class_3443> children) {
        this.structure = structure;
        this.pos = pos;
        this.children = List.copyOf(children);
    }

    public class_3195 getStructure() {
        return structure;
    }

    public class_1923 getPos() {
        return pos;
    }

    public List<class_3443> method_14963() {
        return children;
    }

    public boolean method_16657() {
        return !children.isEmpty();
    }

    // The box holding every piece.
    public class_3341 method_14969() {
        // An empty start gives an all-zero box here, while Minecraft's StructureStart throws
        // because it cannot bound a list with no pieces.
        if (children.isEmpty()) return new class_3341(0, 0, 0, 0, 0, 0);
        class_3341 first = children.get(0).method_14935();
        class_3341 box = new class_3341(first.method_35415(), first.method_35416(), first.method_35417(),
                first.method_35418(), first.method_35419(), first.method_35420());
        for (class_3443 piece : children) box.encompass(piece.method_14935());
        return box;
    }
}

// Stand-in for Minecraft's AffineTransformation (class_4590): translation, left rotation, scale, right rotation.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_4590 {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public class_4590(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = translation != null ? new Vector3f(translation) : new Vector3f();
        this.leftRotation = leftRotation != null ? new Quaternionf(leftRotation) : new Quaternionf();
        this.scale = scale != null ? new Vector3f(scale) : new Vector3f(1.0f, 1.0f, 1.0f);
        this.rightRotation = rightRotation != null ? new Quaternionf(rightRotation) : new Quaternionf();
    }

    // From a matrix: its translation, its rotation (left) and the lengths of its axes (scale).
    public class_4590(Matrix4f matrix) {
        // This stub reads the rotation and axis lengths directly and leaves the right rotation at
        // identity, while the game splits the matrix with a singular value decomposition, so
        // sheared or unevenly scaled matrices come out differently.
        this(matrix.getTranslation(new Vector3f()), matrix.getNormalizedRotation(new Quaternionf()),
                matrix.getScale(new Vector3f()), null);
    }

    public static class_4590 identity() {
        return new class_4590(null, null, null, null);
    }

    public Vector3f translation() {
        return new Vector3f(translation);
    }

    public Quaternionf leftRotation() {
        return new Quaternionf(leftRotation);
    }

    public Vector3f scale() {
        return new Vector3f(scale);
    }

    public Quaternionf rightRotation() {
        return new Quaternionf(rightRotation);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_4590 t)) return false;
        return translation.equals(t.translation) && leftRotation.equals(t.leftRotation)
                && scale.equals(t.scale) && rightRotation.equals(t.rightRotation);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(translation, leftRotation, scale, rightRotation);
    }

    @Override
    public String toString() {
        return "AffineTransformation[translation=" + translation + ", left=" + leftRotation
                + ", scale=" + scale + ", right=" + rightRotation + "]";
    }
}

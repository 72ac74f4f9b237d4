// Stand-in for Minecraft's AbstractNbtNumber (class_2514): an NBT number (byte, int, long, float, double).
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract Number numberValue();

    @Override
    public String toString() {
        return method_10714();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && numberValue().equals(((class_2514) o).numberValue());
    }

    @Override
    public int hashCode() {
        return numberValue().hashCode();
    }
}

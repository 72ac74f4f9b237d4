// Stand-in for Minecraft's NbtLongArray (class_2501): an NBT long[] value.
package net.minecraft;

import java.util.Arrays;

public class class_2501 implements class_2520 {
    private final long[] value;

    public class_2501(long[] value) {
        // Copies the array here and in values(); Minecraft's tag keeps and returns the caller's
        // array itself.
        this.value = value.clone();
    }

    public long[] values() {
        return value.clone();
    }

    @Override
    public byte method_10711() {
        return 12;
    }

    @Override
    public class_2520 method_10707() {
        return new class_2501(value);
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) sb.append(i == 0 ? "" : ",").append(value[i]).append('L');
        return sb.append("]").toString();
    }

    @Override
    public String toString() {
        return method_10714();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2501 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}

// Stand-in for Minecraft's NbtIntArray (class_2495): an NBT int[] value (UUIDs are stored this way).
package net.minecraft;

import java.util.Arrays;

public class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        // Copies the array here and in values(); Minecraft's tag keeps and returns the caller's
        // array itself.
        this.value = value.clone();
    }

    public int[] values() {
        return value.clone();
    }

    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public class_2520 method_10707() {
        return new class_2495(value);
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) sb.append(i == 0 ? "" : ",").append(value[i]);
        return sb.append("]").toString();
    }

    @Override
    public String toString() {
        return method_10714();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}

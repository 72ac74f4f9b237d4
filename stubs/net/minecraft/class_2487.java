// Stand-in for Minecraft's NbtCompound (class_2487): named NBT values kept in insertion order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * A LinkedHashMap keeps keys in insertion order for iteration and printing; Minecraft's
     * compound uses a HashMap, so its key order is not insertion order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        for (Map.Entry<String, class_2520> e : entries.entrySet()) copy.entries.put(e.getKey(), e.getValue().method_10707());
        return copy;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : class_2519.method_23256(k).toString()).append(':');
            class_2520 v = e.getValue();
            sb.append(v instanceof class_2519 ? v.toString() : v.method_10714());
        }
        return sb.append('}').toString();
    }

    @Override
    public String toString() {
        return method_10714();
    }

    @Override
    public boolean equals(Object o) {
        // Entry values compare with their own equals, and the stub's number tags keep Object's
        // identity equality, so two compounds holding equal numbers built separately are unequal
        // here, while Minecraft's number tags compare by value.
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    // --- keys ---
    public Set<String> method_10541() {
        return entries.keySet();
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        if (e == null) return false;
        if (e.method_10711() == type) return true;
        return type == 99 && e instanceof class_2514;
    }

    public class_2487 method_10543(class_2487 other) {
        for (Map.Entry<String, class_2520> e : other.entries.entrySet()) {
            class_2520 v = e.getValue();
            if (v instanceof class_2487 sub && entries.get(e.getKey()) instanceof class_2487 mine) {
                mine.method_10543(sub);
            } else {
                entries.put(e.getKey(), v.method_10707());
            }
        }
        return this;
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    // --- put ---
    public class_2520 method_10566(String key, class_2520 value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return entries.put(key, value);
    }

    public void method_10567(String key, byte value) {
        entries.put(key, class_2481.method_23233(value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, class_2497.method_23247(value));
    }

    public void method_10544(String key, long value) {
        entries.put(key, class_2503.method_23251(value));
    }

    public void method_10548(String key, float value) {
        entries.put(key, class_2494.method_23244(value));
    }

    public void method_10549(String key, double value) {
        entries.put(key, class_2489.method_23241(value));
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, class_2481.method_23233((byte) (value ? 1 : 0)));
    }

    public void method_10582(String key, String value) {
        entries.put(key, class_2519.method_23256(value));
    }

    public void method_10564(String key, long[] value) {
        entries.put(key, new class_2501(value));
    }

    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        entries.put(key, new class_2495(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    // --- get ---
    private Number number(String key) {
        return entries.get(key) instanceof class_2514 n ? n.numberValue() : null;
    }

    public byte method_10571(String key) {
        Number n = number(key);
        return n == null ? 0 : n.byteValue();
    }

    public int method_10550(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    public long method_10537(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    public float method_10583(String key) {
        Number n = number(key);
        return n == null ? 0f : n.floatValue();
    }

    public double method_10574(String key) {
        Number n = number(key);
        return n == null ? 0.0 : n.doubleValue();
    }

    public boolean method_10577(String key) {
        return method_10571(key) != 0;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    public long[] method_10565(String key) {
        return entries.get(key) instanceof class_2501 a ? a.values() : new long[0];
    }

    public int[] method_10561(String key) {
        return entries.get(key) instanceof class_2495 a ? a.values() : new int[0];
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) return list;
        return new class_2499();
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 a && a.values().length == 4;
    }

    public UUID method_25926(String key) {
        int[] a = method_10561(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
}

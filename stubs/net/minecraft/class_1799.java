// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and the stack's data components
// (damage, custom data, name, lore, enchantments...), starting from the item's defaults.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps one flat component map that starts as a copy of the item's defaults, so a removed default
 * is just a missing key and encoding finds changes by comparing against those defaults; Minecraft
 * instead layers the stack's own changes over the item's default component map.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0, new LinkedHashMap<>());

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;
    private class_1297 holder;

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item == null ? null : item.method_8389(), count,
                new LinkedHashMap<>(item == null ? Map.of() : item.method_8389().method_57347().asMap()));
    }

    public class_1799(class_6880<class_1792> item) {
        this(item.comp_349(), 1);
    }

    // --- item and count ---
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return tag.includes(class_7923.field_41178.method_10221(method_7909()));
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    public int method_7914() {
        return method_57825(class_9334.field_50071, 1);
    }

    public boolean method_7946() {
        return method_7914() > 1 && (!method_7963() || !method_7986());
    }

    // --- copies ---
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        return new class_1799(item, count, new LinkedHashMap<>(components));
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.method_7909() == b.method_7909() && a.components.equals(b.components);
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a == b) return true;
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    // --- components ---
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        if (this == field_8037) return null;
        return (T) components.remove(type);
    }

    public class_9323 method_57353() {
        return new class_9323(components);
    }

    public void method_57365(class_9323 changes) {
        if (this != field_8037) components.putAll(changes.asMap());
    }

    // --- damage ---
    public boolean method_7963() {
        return method_57826(class_9334.field_50072) && !method_57826(class_9334.field_49630) && method_57826(class_9334.field_49629);
    }

    public boolean method_7986() {
        return method_7963() && method_7919() > 0;
    }

    public int method_7919() {
        return Math.max(0, Math.min(method_57825(class_9334.field_49629, 0), method_7936()));
    }

    public void method_7974(int damage) {
        method_57379(class_9334.field_49629, Math.max(0, Math.min(damage, method_7936())));
    }

    public int method_7936() {
        return method_57825(class_9334.field_50072, 0);
    }

    /** Damages the stack by amount; at its max damage it breaks (count drops by one). */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        // The slot argument is ignored and the amount is applied as given, whereas Minecraft lets
        // the Unbreaking enchantment lower it and uses the slot to tell the entity that its item
        // broke.
        if (!method_7963() || amount <= 0) return;
        if (entity instanceof class_1657 player && player.method_7337()) return;
        int damage = method_7919() + amount;
        if (damage >= method_7936()) {
            method_7934(1);
            method_7974(0);
        } else {
            method_7974(damage);
        }
    }

    // --- enchantments ---
    public boolean method_7942() {
        class_9304 enchantments = method_57824(class_9334.field_49633);
        return enchantments != null && !enchantments.method_57543();
    }

    public boolean method_7958() {
        Boolean override = method_57824(class_9334.field_49641);
        return override != null ? override : method_7909().method_7886(this);
    }

    public void method_7978(class_6880<class_1887> enchantment, int level) {
        class_9304.class_9305 builder = new class_9304.class_9305(method_57825(class_9334.field_49633, class_9304.field_49385));
        builder.method_57550(enchantment, level);
        method_57379(class_9334.field_49633, builder.method_57549());
    }

    // --- use ---
    public class_1799 method_7910(class_1937 world, class_1309 user) {
        return method_7909().method_7861(this, world, user);
    }

    public void method_7949(class_1937 world, class_1309 user, int remainingUseTicks) {
        method_7909().method_7840(this, world, user, remainingUseTicks);
    }

    public void method_7917(class_1937 world, class_1297 entity, int slot, boolean selected) {
        method_7909().method_7888(this, world, entity, slot, selected);
    }

    public class_1839 method_7976() {
        return method_7909().method_7853(this);
    }

    public int method_7935(class_1309 user) {
        return method_7909().method_7881(this, user);
    }

    public class_1297 method_27319() {
        return holder;
    }

    public void method_27320(class_1297 holder) {
        if (!method_7960()) this.holder = holder;
    }

    // --- names ---
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7864(this);
    }

    // --- NBT ---
    /** Encodes the stack as {id, count, components: {changed components; "!id" for removed ones}}. */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(method_7909())));
        nbt.method_10569("count", count);
        Map<class_9331<?>, Object> defaults = method_7909().method_57347().asMap();
        class_2487 comps = new class_2487();
        for (Map.Entry<class_9331<?>, Object> e : components.entrySet()) {
            class_9331<?> type = e.getKey();
            if (type.persistent() && !Objects.equals(e.getValue(), defaults.get(type))) {
                comps.method_10566(type.id().toString(), type.encode(e.getValue(), registries));
            }
        }
        for (class_9331<?> type : defaults.keySet()) {
            if (type.persistent() && !components.containsKey(type)) comps.method_10566("!" + type.id(), new class_2487());
        }
        if (!comps.method_33133()) nbt.method_10566("components", comps);
        return nbt;
    }

    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null || item == class_1802.field_8162) return field_8037;
        class_1799 stack = new class_1799(item, nbt.method_10545("count") ? nbt.method_10550("count") : 1);
        class_2487 comps = nbt.method_10562("components");
        for (String key : comps.method_10541()) {
            boolean removed = key.startsWith("!");
            class_2960 typeId = class_2960.method_12829(removed ? key.substring(1) : key);
            class_9331<?> type = typeId == null ? null : class_9334.byId(typeId);
            if (type == null || !type.persistent()) continue;
            if (removed) stack.components.remove(type);
            else stack.components.put(type, type.decode(comps.method_10580(key), registries));
        }
        return stack;
    }

    public static java.util.Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 nbt) {
        if (!(nbt instanceof class_2487 compound)) return java.util.Optional.empty();
        class_1799 stack = method_57359(registries, compound);
        return stack.method_7960() ? java.util.Optional.empty() : java.util.Optional.of(stack);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}

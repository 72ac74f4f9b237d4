// Stand-in for Minecraft's DataComponentTypes (class_9334): the component types the mod reads and writes,
// each with its NBT form where it is saved with the stack.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public final class class_9334 {
    private class_9334() {
    }

    private static final Map<class_2960, class_9331<?>> BY_ID = new LinkedHashMap<>();

    private static <T> class_9331<T> type(String name) {
        return type(name, null, null);
    }

    private static <T> class_9331<T> type(String name, BiFunction<T, class_7225.class_7874, class_2520> encoder,
            BiFunction<class_2520, class_7225.class_7874, T> decoder) {
        class_9331<T> type = new class_9331<>(class_2960.method_60656(name), encoder, decoder);
        BY_ID.put(type.id(), type);
        return type;
    }

    /** The component type with this id, or null. */
    static class_9331<?> byId(class_2960 id) {
        return BY_ID.get(id);
    }

    static Map<class_2960, class_9331<?>> all() {
        return Collections.unmodifiableMap(BY_ID);
    }

    private static class_9331<Integer> intType(String name) {
        return type(name, (v, r) -> class_2497.method_23247(v), (n, r) -> n instanceof class_2514 num ? num.numberValue().intValue() : 0);
    }

    /**
     * The slot index is written into each stack's own compound; Minecraft's container saves
     * separate slot and item entries, and its charged projectiles a plain list of stacks.
     */
    private static class_2520 stacksToNbt(List<class_1799> stacks, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).method_7960()) continue;
            class_2487 entry = (class_2487) stacks.get(i).method_57358(registries);
            entry.method_10569("slot", i);
            list.add(entry);
        }
        return list;
    }

    private static List<class_1799> stacksFromNbt(class_2520 nbt, class_7225.class_7874 registries) {
        List<class_1799> stacks = new ArrayList<>();
        if (!(nbt instanceof class_2499 list)) return stacks;
        for (class_2520 element : list) {
            if (!(element instanceof class_2487 entry)) continue;
            int slot = entry.method_10545("slot") ? entry.method_10550("slot") : stacks.size();
            while (stacks.size() <= slot) stacks.add(class_1799.field_8037);
            stacks.set(slot, class_1799.method_57359(registries, entry));
        }
        return stacks;
    }

    /**
     * Only the levels are written; Minecraft's saved form of enchantments also carries
     * show_in_tooltip.
     */
    private static class_2520 enchantmentsToNbt(class_9304 enchantments, class_7225.class_7874 registries) {
        class_2487 levels = new class_2487();
        for (Map.Entry<class_6880<class_1887>, Integer> e : enchantments.method_57539()) {
            e.getKey().method_40230().ifPresent(key -> levels.method_10569(key.method_29177().toString(), e.getValue()));
        }
        class_2487 nbt = new class_2487();
        nbt.method_10566("levels", levels);
        return nbt;
    }

    private static class_9304 enchantmentsFromNbt(class_2520 nbt, class_7225.class_7874 registries) {
        class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
        if (nbt instanceof class_2487 compound) {
            class_2487 levels = compound.method_10562("levels");
            class_7225.class_7226<class_1887> lookup = registries.method_46762(class_7924.field_41265);
            for (String key : levels.method_10541()) {
                class_2960 id = class_2960.method_12829(key);
                if (id == null) continue;
                lookup.method_46746(class_5321.method_29179(class_7924.field_41265, id))
                        .ifPresent(entry -> builder.method_57547(entry, levels.method_10550(key)));
            }
        }
        return builder.method_57549();
    }

    private static class_2520 foodToNbt(class_4174 food, class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        nbt.method_10569("nutrition", food.comp_2491());
        nbt.method_10548("saturation", food.comp_2492());
        nbt.method_10556("can_always_eat", food.comp_2493());
        nbt.method_10548("eat_seconds", food.comp_2494());
        return nbt;
    }

    /**
     * Food effects are neither saved nor read back here, so every decoded food has none;
     * Minecraft's food codec keeps them.
     */
    private static class_4174 foodFromNbt(class_2520 nbt, class_7225.class_7874 registries) {
        class_2487 c = nbt instanceof class_2487 compound ? compound : new class_2487();
        return new class_4174(c.method_10550("nutrition"), c.method_10583("saturation"), c.method_10577("can_always_eat"),
                c.method_10545("eat_seconds") ? c.method_10583("eat_seconds") : 1.6f, List.of());
    }

    public static final class_9331<class_9279> field_49628 = type("custom_data",
            (v, r) -> v.method_57461(), (n, r) -> class_9279.method_57456(n instanceof class_2487 c ? c : new class_2487()));
    public static final class_9331<Integer> field_50071 = intType("max_stack_size");
    public static final class_9331<Integer> field_50072 = intType("max_damage");
    public static final class_9331<Integer> field_49629 = intType("damage");
    public static final class_9331<class_9300> field_49630 = type("unbreakable",
            (v, r) -> {
                class_2487 nbt = new class_2487();
                nbt.method_10556("show_in_tooltip", v.comp_2417());
                return nbt;
            },
            (n, r) -> new class_9300(!(n instanceof class_2487 c) || !c.method_10545("show_in_tooltip") || c.method_10577("show_in_tooltip")));
    /**
     * Names here and lore lines below are saved as plain strings and read back as literal text,
     * dropping any styling; Minecraft's codecs keep the full text components.
     */
    public static final class_9331<class_2561> field_49631 = type("custom_name",
            (v, r) -> class_2519.method_23256(v.getString()), (n, r) -> class_2561.method_43470(n.method_10714()));
    public static final class_9331<class_9290> field_49632 = type("lore",
            (v, r) -> {
                class_2499 list = new class_2499();
                for (class_2561 line : v.comp_2400()) list.add(class_2519.method_23256(line.getString()));
                return list;
            },
            (n, r) -> {
                List<class_2561> lines = new ArrayList<>();
                if (n instanceof class_2499 list) for (class_2520 e : list) lines.add(class_2561.method_43470(e.method_10714()));
                return new class_9290(lines);
            });
    public static final class_9331<class_9304> field_49633 = type("enchantments", class_9334::enchantmentsToNbt, class_9334::enchantmentsFromNbt);
    /**
     * Attribute modifiers, written book content and profile get no NBT form here, so they are not
     * saved with the stack, unlike Minecraft, where each of them has a codec.
     */
    public static final class_9331<class_9285> field_49636 = type("attribute_modifiers");
    public static final class_9331<class_9280> field_49637 = type("custom_model_data",
            (v, r) -> class_2497.method_23247(v.comp_2382()), (n, r) -> new class_9280(n instanceof class_2514 num ? num.numberValue().intValue() : 0));
    public static final class_9331<Integer> field_49639 = intType("repair_cost");
    public static final class_9331<Boolean> field_49641 = type("enchantment_glint_override",
            (v, r) -> class_2481.method_23233((byte) (v ? 1 : 0)), (n, r) -> n instanceof class_2514 num && num.numberValue().intValue() != 0);
    public static final class_9331<class_9304> field_49643 = type("stored_enchantments", class_9334::enchantmentsToNbt, class_9334::enchantmentsFromNbt);
    public static final class_9331<class_4174> field_50075 = type("food", class_9334::foodToNbt, class_9334::foodFromNbt);
    public static final class_9331<class_9302> field_49606 = type("written_book_content");
    public static final class_9331<class_9278> field_49649 = type("charged_projectiles",
            (v, r) -> stacksToNbt(v.method_57437(), r), (n, r) -> class_9278.method_57441(stacksFromNbt(n, r)));
    public static final class_9331<class_9288> field_49622 = type("container",
            (v, r) -> stacksToNbt(v.stacks(), r), (n, r) -> class_9288.method_57493(stacksFromNbt(n, r)));
    public static final class_9331<class_9296> field_49617 = type("profile");
    /**
     * Rarity is saved as the enum constant's name and an unknown name decodes to a fallback, while
     * Minecraft writes lowercase names.
     */
    public static final class_9331<class_1814> field_50073 = type("rarity",
            (v, r) -> class_2519.method_23256(v.name()), (n, r) -> {
                try {
                    return class_1814.valueOf(n.method_10714());
                } catch (IllegalArgumentException e) {
                    return class_1814.field_8906;
                }
            });
}

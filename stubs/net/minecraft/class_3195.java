// Stand-in for Minecraft's Structure (class_3195): a structure kind with its config (valid biomes) that finds where a start goes and its pieces.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class class_3195 {
    protected final class_7302 config;

    protected class_3195(class_7302 config) {
        this.config = config;
    }

    public static <S extends class_3195> MapCodec<S> method_42699(Function<class_7302, S> factory) {
        return new MapCodec<>(config -> factory.apply((class_7302) config));
    }

    public class_6885<class_1959> method_41607() {
        return config.biomes();
    }

    protected abstract Optional<class_7150> method_38676(class_7149 context);

    public abstract class_7151<?> method_41618();

    // Puts the start at the chunk's centre, on the surface the generator reports for that heightmap.
    protected static Optional<class_7150> method_41612(class_7149 context, class_2902.class_2903 heightmap,
            Consumer<class_6626> generator) {
        int x = context.comp_568().method_33940();
        int z = context.comp_568().method_33942();
        int y = context.comp_562().method_16397(x, z, heightmap, context.comp_569(), context.comp_564());
        return Optional.of(new class_7150(new class_2338(x, y, z), generator));
    }

    // Runs the structure at a chunk: the start with its collected pieces, or the empty start.
    public class_3449 createStructureStart(class_7149 context) {
        Optional<class_7150> position = method_38676(context);
        if (position.isEmpty()) return class_3449.field_16713;
        class_6626 collector = new class_6626();
        position.get().generator().accept(collector);
        if (collector.pieces().isEmpty()) return class_3449.field_16713;
        return new class_3449(this, context.comp_568(), collector.pieces());
    }

    // What a structure finds its place with.
    public record class_7149(class_2794 comp_562, class_7138 comp_564, class_5819 comp_566, class_1923 comp_568,
            class_5539 comp_569) {
    }

    // Where a start goes and how its pieces are collected.
    public record class_7150(class_2338 position, Consumer<class_6626> generator) {
    }

    // A structure's config: the biomes it may start in.
    public record class_7302(class_6885<class_1959> biomes) {
    }
}

// Stand-in for Minecraft's EntityArgumentType (class_2186): a player by name or UUID, or a selector
// (@s, @p, @r, @a with [...] filters accepted and ignored), resolved on the source's server.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    /** The parsed selector text (name, UUID or @x[...]). */
    public record Selector(String text) {
    }

    private final boolean single;

    private class_2186(boolean single) {
        this.single = single;
    }

    /** player(): exactly one player. */
    public static class_2186 method_9305() {
        return new class_2186(true);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        while (reader.canRead() && (depth > 0 || reader.peek() != ' ')) {
            char c = reader.read();
            if (c == '[') depth++;
            else if (c == ']') depth--;
            sb.append(c);
        }
        String text = sb.toString();
        if (text.isEmpty()) throw new CommandSyntaxException("Expected a player", reader.getString(), start);
        if (text.startsWith("@")) {
            char kind = text.length() > 1 ? text.charAt(1) : ' ';
            if ("sprae".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '" + text + "'", reader.getString(), start);
            }
            if (single && (kind == 'a' || kind == 'e')) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one", reader.getString(), start);
            }
        }
        return new Selector(text);
    }

    /** getPlayer */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        // Selectors are resolved here at any permission level, while Minecraft refuses @ selectors
        // to a source below permission level 2 ("Selector not allowed").
        List<class_3222> players = resolve(context.getSource(), context.getArgument(name, Selector.class).text());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players.get(0);
    }

    private static List<class_3222> resolve(class_2168 source, String text) {
        List<class_3222> online = new ArrayList<>(source.method_9211().method_3760().method_14571());
        List<class_3222> out = new ArrayList<>();
        if (!text.startsWith("@")) {
            class_3222 p = source.method_9211().method_3760().method_14566(text);
            if (p == null) {
                try {
                    p = source.method_9211().method_3760().method_14602(UUID.fromString(text));
                } catch (IllegalArgumentException ignored) {
                    // not a UUID either
                }
            }
            if (p != null) out.add(p);
            return out;
        }
        switch (text.charAt(1)) {
            case 's' -> {
                if (source.method_44023() != null) out.add(source.method_44023());
            }
            case 'p' -> {
                class_3222 best = null;
                double bestDist = Double.MAX_VALUE;
                for (class_3222 p : online) {
                    double d = p.method_19538().method_1025(source.method_9222());
                    if (d < bestDist) {
                        bestDist = d;
                        best = p;
                    }
                }
                if (best != null) out.add(best);
            }
            case 'r' -> {
                if (!online.isEmpty()) out.add(online.get(new java.util.Random().nextInt(online.size())));
            }
            default -> out.addAll(online);
        }
        return out;
    }
}

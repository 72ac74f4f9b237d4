// Stand-in for Minecraft's Vec3ArgumentType (class_2277): three coordinates, absolute or ~relative to the
// source's position (whole absolute x and z are centred on the block, as the game does).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2277 implements ArgumentType<class_2277.Coordinates> {
    /** The parsed coordinates; relative[i] marks a ~ value. */
    public record Coordinates(double[] values, boolean[] relative) {
        public class_243 resolve(class_243 origin) {
            double x = relative[0] ? origin.field_1352 + values[0] : values[0];
            double y = relative[1] ? origin.field_1351 + values[1] : values[1];
            double z = relative[2] ? origin.field_1350 + values[2] : values[2];
            return new class_243(x, y, z);
        }
    }

    private class_2277() {
    }

    /** vec3() */
    public static class_2277 method_9737() {
        return new class_2277();
    }

    /** getVec3 */
    public static class_243 method_9736(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().method_9222());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), start);
                }
                reader.skip();
            }
            String word = reader.readUnquotedString();
            // A leading ^ is read here exactly like ~, as an offset along the world axes, whereas
            // the game treats ^ as a local offset from the source's facing and refuses to mix it
            // with ~ or absolute values.
            if (word.startsWith("~") || word.startsWith("^")) {
                relative[i] = true;
                word = word.substring(1);
            }
            try {
                // An empty coordinate with no ~ reads as 0 (then 0.5 for x or z); the game instead
                // fails with an expected-number error.
                values[i] = word.isEmpty() ? 0 : Double.parseDouble(word);
            } catch (NumberFormatException e) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Invalid coordinate '" + word + "'", reader.getString(), start);
            }
            if (!relative[i] && i != 1 && !word.contains(".")) values[i] += 0.5;
        }
        return new Coordinates(values, relative);
    }
}

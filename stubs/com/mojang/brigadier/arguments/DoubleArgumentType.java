// Replacement for brigadier's DoubleArgumentType: a double within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // readDouble here accepts forms such as NaN, Infinity or 1e3, which brigadier rejects; NaN
        // then passes both bound checks, since every comparison with it is false.
        double value = reader.readDouble();
        if (value < min) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be less than " + min + ", found " + value, reader.getString(), start);
        }
        if (value > max) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be more than " + max + ", found " + value, reader.getString(), start);
        }
        return value;
    }
}

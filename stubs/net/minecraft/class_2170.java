// Stand-in for Minecraft's CommandManager (class_2170): the server's command dispatcher; creating it fires
// Fabric's CommandRegistrationCallback; runs a command line for a source and reports failures to it.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/**
 * Registers only playsound, execute and tp/teleport before firing Fabric's
 * CommandRegistrationCallback, where Minecraft's CommandManager registers the whole vanilla
 * command set; playsound here takes any text and plays nothing.
 */
public class class_2170 {
    /** RegistrationEnvironment */
    public enum class_5364 {
        field_25419, // ALL
        field_25420, // DEDICATED
        field_25421  // INTEGRATED
    }

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /**
     * Defaults to the dedicated environment; Minecraft's CommandManager has no such no-argument
     * constructor.
     */
    public class_2170() {
        this(class_5364.field_25420, new class_7157());
    }

    public class_2170(class_5364 environment, class_7157 registryAccess) {
        registerVanilla();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    /**
     * The few vanilla commands the mod runs itself: playsound (sounds are dropped here) and
     * execute [as <entity>] [in <dimension>] [positioned <x y z>] run <command>, with tp <target> <x y z>.
     */
    private void registerVanilla() {
        dispatcher.register(method_9247("playsound").requires(s -> s.method_9259(2))
                .then(method_9244("args", StringArgumentType.greedyString()).executes(ctx -> 1)));
        dispatcher.register(method_9247("execute").requires(s -> s.method_9259(2))
                .then(method_9244("chain", StringArgumentType.greedyString())
                        .executes(ctx -> runExecute(ctx.getSource(), StringArgumentType.getString(ctx, "chain")))));
        for (String name : new String[]{"tp", "teleport"}) {
            dispatcher.register(method_9247(name).requires(s -> s.method_9259(2))
                    .then(method_9244("target", class_2186.method_9305())
                            .then(method_9244("location", class_2277.method_9737())
                                    .executes(ctx -> teleport(ctx.getSource(), ctx.getArgument("target", class_2186.Selector.class).text(),
                                            class_2277.method_9736(ctx, "location"))))));
        }
    }

    /**
     * execute arrives as one greedy string split on spaces, so only as, at, in, positioned and run
     * are understood, each naming one entity, unlike Minecraft, which also parses facing, rotated,
     * if, unless and store.
     */
    private int runExecute(class_2168 source, String chain) throws CommandSyntaxException {
        String[] words = chain.split(" ");
        int i = 0;
        while (i < words.length) {
            switch (words[i]) {
                case "as" -> {
                    class_1297 entity = findEntity(source, words[i + 1]);
                    if (entity == null) throw new CommandSyntaxException("No entity was found");
                    source = source.method_9232(entity);
                    i += 2;
                }
                case "at" -> {
                    class_1297 entity = findEntity(source, words[i + 1]);
                    if (entity == null) throw new CommandSyntaxException("No entity was found");
                    if (entity.method_37908() instanceof class_3218 w) source = source.method_9227(w);
                    source = source.method_9208(entity.method_19538());
                    i += 2;
                }
                case "in" -> {
                    class_3218 world = null;
                    for (class_3218 w : source.method_9211().method_3738()) {
                        // Compares the full identifier text, so "in minecraft:the_nether" matches
                        // but "in the_nether" does not, where Minecraft fills in the minecraft
                        // namespace.
                        if (w.method_27983().method_29177().toString().equals(words[i + 1])) world = w;
                    }
                    if (world == null) throw new CommandSyntaxException("Unknown dimension '" + words[i + 1] + "'");
                    source = source.method_9227(world);
                    i += 2;
                }
                case "positioned" -> {
                    class_243 at = source.method_9222();
                    source = source.method_9208(new class_243(coord(words[i + 1], at.field_1352), coord(words[i + 2], at.field_1351), coord(words[i + 3], at.field_1350)));
                    i += 4;
                }
                case "run" -> {
                    return dispatcher.execute(String.join(" ", java.util.Arrays.copyOfRange(words, i + 1, words.length)), source);
                }
                default -> throw new CommandSyntaxException("Unknown execute part '" + words[i] + "'");
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }

    /**
     * Only ~ relative offsets are handled; Minecraft also accepts ^ local coordinates.
     */
    private static double coord(String word, double base) {
        return word.startsWith("~") ? base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0) : Double.parseDouble(word);
    }

    /** @s, a player name, or an entity UUID (looked up in every world). */
    private static class_1297 findEntity(class_2168 source, String text) {
        if (text.equals("@s")) return source.method_9228();
        class_3222 player = source.method_9211().method_3760().method_14566(text);
        if (player != null) return player;
        try {
            java.util.UUID uuid = java.util.UUID.fromString(text);
            for (class_3218 w : source.method_9211().method_3738()) {
                class_1297 e = w.method_14190(uuid);
                if (e != null) return e;
            }
        } catch (IllegalArgumentException ignored) {
            // not a UUID
        }
        return null;
    }

    private static int teleport(class_2168 source, String target, class_243 pos) throws CommandSyntaxException {
        class_1297 entity = findEntity(source, target);
        if (entity == null) throw new CommandSyntaxException("No entity was found");
        entity.method_48105(source.method_9225(), pos.field_1352, pos.field_1351, pos.field_1350,
                java.util.EnumSet.noneOf(class_2709.class), entity.method_36454(), entity.method_36455());
        source.method_9226(() -> class_2561.method_43469("commands.teleport.success.location.single",
                entity.method_5477(), pos.field_1352, pos.field_1351, pos.field_1350), true);
        return 1;
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /** executeWithPrefix: a leading '/' is dropped. */
    public void method_44252(class_2168 source, String command) {
        execute(source, command);
    }

    /** Runs the line; returns the command's result, 0 when it failed (the reason goes to the source as an error). */
    public int execute(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
            return 0;
        }
    }
}

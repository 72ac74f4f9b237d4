// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command (entity or console), where
// (world, position), with which permission level; keeps what was sent back (feedback, errors, messages).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    /** One line sent back to the source; error marks sendError. */
    public record Sent(class_2561 text, boolean error) {
        @Override
        public String toString() {
            return (error ? "[error] " : "") + text.getString();
        }
    }

    /**
     * Where a source's lines go, shared by the sources derived from it (withPosition, withWorld...): the player
     * that ran the command gets them as chat messages, the console prints them; all are kept in order.
     */
    private static final class Output {
        final List<Sent> sent = new ArrayList<>();
        final class_3222 player;
        Consumer<Sent> printer;

        Output(class_3222 player) {
            this.player = player;
        }
    }

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int level;
    private final String name;
    private final boolean silent;
    private final Output output;

    private class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity, int level,
                       String name, boolean silent, Output output) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.level = level;
        this.name = name;
        this.silent = silent;
        this.output = output;
    }

    /** The server's own source (console): level 4, the overworld, at the origin. */
    public class_2168(MinecraftServer server) {
        this(server, server.method_30002(), new class_243(0, 0, 0), null, 4, "Server", false, new Output(null));
    }

    /** An entity's source: its server, world and position, with the given permission level. */
    public class_2168(class_1297 entity, int level) {
        this(entity.method_5682(), entity.method_37908() instanceof class_3218 w ? w : null, entity.method_19538(),
                entity, level, entity.method_5820(), false, new Output(entity instanceof class_3222 p ? p : null));
    }

    private class_2168 with(class_3218 world, class_243 position, class_1297 entity, int level, boolean silent) {
        return new class_2168(server, world, position, entity, level, name, silent, output);
    }

    /** withSilent: feedback of commands run with it is dropped. */
    public class_2168 method_9217() {
        return with(world, position, entity, level, true);
    }

    /** withPosition */
    public class_2168 method_9208(class_243 pos) {
        return with(world, pos, entity, level, silent);
    }

    /** withWorld */
    public class_2168 method_9227(class_3218 world) {
        return with(world, position, entity, level, silent);
    }

    /** withEntity */
    public class_2168 method_9232(class_1297 entity) {
        return with(world, position, entity, level, silent);
    }

    /** withLevel */
    public class_2168 method_9206(int level) {
        return with(world, position, entity, level, silent);
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getWorld */
    public class_3218 method_9225() {
        return world;
    }

    /** getPosition */
    public class_243 method_9222() {
        return position;
    }

    /** getEntity (null for the console) */
    public class_1297 method_9228() {
        return entity;
    }

    /** getPlayer: the player running the command, or null. */
    public class_3222 method_44023() {
        return entity instanceof class_3222 p ? p : null;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getName */
    public String method_9214() {
        return name;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int required) {
        return level >= required;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSilent() {
        return silent;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) record(new Sent(feedback.get(), false));
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        if (!silent) record(new Sent(message, true));
    }

    /** sendMessage */
    public void method_45068(class_2561 message) {
        if (!silent) record(new Sent(message, false));
    }

    private void record(Sent line) {
        output.sent.add(line);
        if (output.printer != null) {
            output.printer.accept(line);
        } else if (output.player != null) {
            output.player.method_7353(line.error() ? line.text().method_27661().method_27692(class_124.field_1061) : line.text(), false);
        } else {
            System.out.println("[Server] " + line);
        }
    }

    /** Everything sent back to this source (and to those derived from it), in order. */
    public List<Sent> getSent() {
        return output.sent;
    }

    /** Called with each line as it is sent, instead of the default delivery (player chat or console). */
    public class_2168 setPrinter(Consumer<Sent> printer) {
        output.printer = printer;
        return this;
    }

    @Override
    public String toString() {
        return "CommandSource[" + name + ", level " + level + "]";
    }
}

// Stand-in for Minecraft's MinecraftServer: the overworld, nether and end, the player manager, the tick
// counter, the command manager, scoreboard, game rules and the tasks queued with execute(), all in memory.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1863;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer implements Executor {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager;
    private final class_1928 gameRules = new class_1928();
    private final class_2995 scoreboard;
    private final class_3312 userCache;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_2170 commandManager;
    private class_1863 recipeManager;
    private final Object tickLock = new Object();
    private volatile Thread serverThread;
    private int ticks;
    private boolean running = true;

    public MinecraftServer() {
        this.serverThread = Thread.currentThread();
        this.playerManager = new class_3324(this);
        this.scoreboard = new class_2995(this);
        this.userCache = new class_3312(this);
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180));
        worlds.put(class_1937.field_25181, new class_3218(this, class_1937.field_25181));
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public Iterable<class_3218> method_3738() {
        return new ArrayList<>(worlds.values());
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public int method_3788() {
        return playerManager.method_14571().size();
    }

    public int method_3780() {
        return ticks;
    }

    public class_1928 method_3767() {
        return gameRules;
    }

    public class_2995 method_3845() {
        return scoreboard;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    public class_5455 method_30611() {
        return class_5455.shared();
    }

    public class_2170 method_3734() {
        if (commandManager == null) commandManager = new class_2170();
        return commandManager;
    }

    public class_2168 method_3739() {
        return new class_2168(this);
    }

    public class_1863 method_3772() {
        if (recipeManager == null) recipeManager = new class_1863();
        return recipeManager;
    }

    public boolean method_3806() {
        return running;
    }

    public boolean method_18854() {
        return Thread.currentThread() == serverThread;
    }

    // The server's own messages go to the console.
    public void method_43496(class_2561 message) {
        System.out.println("[Server] " + message.getString());
    }

    // Runs the task at once on the server thread (never during another thread's tick); from another thread it
    // waits for the start of the next tick.
    @Override
    public void execute(Runnable task) {
        if (method_18854()) {
            synchronized (tickLock) {
                task.run();
            }
        } else {
            tasks.add(task);
        }
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // One server tick: queued tasks, every world (time and entity ticks), then END_SERVER_TICK.
    public void method_3748(BooleanSupplier shouldKeepTicking) {
        synchronized (tickLock) {
            serverThread = Thread.currentThread();
            ticks++;
            runTasks();
            for (class_3218 world : worlds.values()) world.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        }
    }

    // Stops the server; the worlds' persistent states are saved (in memory).
    public void method_3747(boolean waitForShutdown) {
        running = false;
        for (class_3218 world : worlds.values()) world.method_17983().method_125();
    }
}

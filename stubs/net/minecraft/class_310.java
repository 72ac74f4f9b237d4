// Stand-in for Minecraft's MinecraftClient (class_310): the client: its player, world, options, current screen,
// HUD, text renderer, connection, entity model loader and renderers. Tasks given to execute() run at once (the
// stand-in has one thread). connect()/disconnect()/tick()/renderFrame() are the host's joining and leaving a world,
// a client tick and a frame.
package net.minecraft;

import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_636 field_1761;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329();
    /** The scaled window size that screens are laid out in. */
    public int windowWidth = 854;
    public int windowHeight = 480;

    private class_634 networkHandler;
    private final class_5599 entityModelLoader = new class_5599();
    private final class_759 heldItemRenderer = new class_759();
    private final class_898 entityRenderDispatcher = new class_898(heldItemRenderer);
    private final class_918 itemRenderer = new class_918();
    private final class_776 blockRenderManager = new class_776();
    private final class_3300 resourceManager = new class_3300() {
    };
    private final class_9779 renderTickCounter = ignoreFreeze -> 1.0F;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        if (instance == null) new class_310();
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, windowWidth, windowHeight);
    }

    /** The connection while in a world (made on first use when the host set the world directly), else null. */
    public class_634 method_1562() {
        if (networkHandler == null && field_1687 != null) networkHandler = new class_634(this);
        return networkHandler;
    }

    public class_5599 method_31974() {
        return entityModelLoader;
    }

    public class_9779 method_60646() {
        return renderTickCounter;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_918 method_1480() {
        return itemRenderer;
    }

    public class_776 method_1541() {
        return blockRenderManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    /** Host: one client tick (Fabric's END_CLIENT_TICK). */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host: one frame: the HUD, then the current screen, drawn into a fresh draw context that is returned. */
    public class_332 renderFrame() {
        class_332 context = new class_332(windowWidth, windowHeight);
        float tickDelta = renderTickCounter.method_60637(false);
        field_1705.method_1753(context, renderTickCounter);
        if (field_1755 != null) field_1755.method_25394(context, 0, 0, tickDelta);
        return context;
    }

    /** Host: the client joins the given (server) world as the player with this profile. */
    public class_746 connect(class_1937 world, GameProfile profile) {
        this.field_1687 = new class_638(world);
        this.networkHandler = new class_634(this);
        this.field_1761 = new class_636();
        this.field_1724 = new class_746(this, field_1687, profile);
        return field_1724;
    }

    /** Host: the client leaves the world (Fabric's DISCONNECT fires first). */
    public void disconnect() {
        class_634 handler = method_1562();
        if (handler != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        method_1507(null);
        this.networkHandler = null;
        this.field_1724 = null;
        this.field_1687 = null;
        this.field_1761 = null;
    }
}

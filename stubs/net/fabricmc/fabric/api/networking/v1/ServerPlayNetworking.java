// Stand-in for Fabric API's ServerPlayNetworking: payloads travel through their codecs between the
// server and the client that the stand-in runs in the same process.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Where server-to-client payloads go after the wire: the stand-in client, when one runs. */
    public static BiConsumer<class_3222, class_8710> clientSink = (player, payload) -> { };

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        clientSink.accept(player, PayloadTypeRegistry.transmit(PayloadTypeRegistry.playS2C(), payload));
    }

    /** A client-to-server payload from the given player: through the codec, then to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.transmit(PayloadTypeRegistry.playC2S(), payload);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(received.method_56479());
        if (handler == null) return;
        MinecraftServer server = player.method_5682();
        handler.receive(received, new Context() {
            public MinecraftServer server() {
                return server;
            }

            public class_3222 player() {
                return player;
            }
        });
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}

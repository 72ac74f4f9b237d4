// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers by payload id. The host hands a
// server-to-client payload (already through its codec) to deliver(); send() goes to the server through the codec.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Where client-to-server payloads go; null: to the server player of the same UUID as the client's player. */
    public static Consumer<class_8710> serverSink;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static void send(class_8710 payload) {
        if (serverSink != null) {
            serverSink.accept(payload);
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || client.field_1687.method_8503() == null) {
            throw new IllegalStateException("Cannot send a payload while not in game");
        }
        class_3222 player = client.field_1687.method_8503().method_3760().method_14602(client.field_1724.method_5667());
        if (player == null) throw new IllegalStateException("The server has no player for the client");
        ServerPlayNetworking.receive(player, payload);
    }

    /** A server-to-client payload arriving at this client: runs the receiver registered for its id. */
    @SuppressWarnings("unchecked")
    public static boolean deliver(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return false;
        class_310 client = class_310.method_1551();
        handler.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return client.field_1724;
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}

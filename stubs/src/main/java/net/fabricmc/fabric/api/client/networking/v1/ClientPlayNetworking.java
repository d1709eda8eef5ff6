/*
 * Stand-in for Fabric API's client networking: receivers by payload id, run on the client thread,
 * and sending to the server, whose receiver gets the payload on the server thread after it went
 * through its codec.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {

    /** The server's player for this game client while it is connected, else null; set by the host. */
    public static volatile class_3222 connection;

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
                                                                        PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /** Whether this client takes this payload type from the server. */
    public static boolean receives(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id.comp_2242());
    }

    /** True while connected to a server that takes this payload type. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        return connection != null && ServerPlayNetworking.receives(id);
    }

    public static void send(class_8710 payload) {
        class_3222 player = connection;
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        class_8710 received = PayloadTypeRegistry.roundTrip(PayloadTypeRegistry.playC2S(), payload);
        player.method_5682().execute(() -> ServerPlayNetworking.receive(player, received));
    }

    /** Hands a payload from the server to its receiver; called on the client thread. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (h != null) h.receive(payload, class_310::method_1551);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}

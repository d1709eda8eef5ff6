/*
 * Stand-in for Fabric API's server networking: receivers by payload id, run on the server thread,
 * and sending to the one game client, whose receivers get the payload on the client thread after
 * it went through its codec.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
                                                                        PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /** Whether the server takes this payload type from clients. */
    public static boolean receives(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id.comp_2242());
    }

    /** True only for the player at the game client, and for a type that client receives. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player == ClientPlayNetworking.connection && ClientPlayNetworking.receives(id);
    }

    /** Sends to the game client; a client that can't receive this type gets nothing. */
    public static void send(class_3222 player, class_8710 payload) {
        if (!canSend(player, payload.method_56479())) return;
        class_8710 received = PayloadTypeRegistry.roundTrip(PayloadTypeRegistry.playS2C(), payload);
        class_310.method_1551().execute(() -> ClientPlayNetworking.receive(received));
    }

    /** Hands a payload from a player's client to its receiver; called on the server thread. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (h != null) h.receive(payload, () -> player);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}

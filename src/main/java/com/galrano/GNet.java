/*
 * Answers the companion client's two packet types with guild snapshots. A request only triggers a
 * snapshot, while an action runs through GService.act on the GService.IO executor and its result
 * or error message goes into the snapshot. The finished snapshot is sent from the server thread.
 * Both handlers first drop the packet when guilds are disabled or tooFast throttles the sender,
 * using the LAST map shared by all players.
 */
package com.galrano;

import com.galrano.net.GPackets;
import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Server side of the companion protocol. */
final class GNet {

    /**
     * Last packet time per player UUID; tooFast overwrites it for every packet, dropped ones
     * included.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    private GNet() {}

    static void register() {
        ServerKey.receiver(GPackets.RequestGuild.ID, (payload, context) -> {
            class_3222 p = context.player();
            if (!GConfig.enabled() || tooFast(p)) return;
            // ok true with an empty message makes this a plain refresh, built off-thread by reply.
            reply(p, payload.seq(), true, "");
        });

        ServerKey.receiver(GPackets.GuildAction.ID, (payload, context) -> {
            class_3222 p = context.player();
            if (!GConfig.enabled() || tooFast(p)) return;

            // Everything player-identity related is read on the game thread.
            UUID player = p.method_5667();
            String name = p.method_7334().getName();
            MinecraftServer server = p.method_5682();
            UUID inviteTarget = null;
            // Only invites need a target UUID, looked up here on the game thread from online
            // players, then the profile cache; a name found in neither leaves target null for act.
            if (payload.type().equals("invite")) {
                class_3222 online = server.method_3760().method_14566(payload.a());
                if (online != null) inviteTarget = online.method_5667();
                else {
                    Optional<GameProfile> cached = server.method_3793().method_14515(payload.a());
                    if (cached.isPresent()) inviteTarget = cached.get().getId();
                }
            }
            UUID target = inviteTarget;

            GService.IO.execute(() -> {
                String msg;
                boolean ok = true;
                try {
                    msg = GService.act(player, name, payload.type(), payload.a(), payload.b(),
                            payload.n(), payload.mask(), target);
                } catch (Model.GuildException e) {
                    msg = e.getMessage();
                    ok = false;
                } catch (Throwable t) {
                    Guilds.LOGGER.warn("guild action '{}' failed: {}", payload.type(), t.toString());
                    msg = "Algo deu errado. Tente de novo.";
                    ok = false;
                }
                // send runs after act returns, still on the IO executor, so the snapshot already
                // reflects the action; the packet's seq goes back unchanged.
                send(p, server, payload.seq(), ok, msg);
            });
        });
    }

    /** Drops packets arriving less than 60 ms after the player's previous one. */
    private static boolean tooFast(class_3222 p) {
        long now = System.currentTimeMillis();
        Long last = LAST.put(p.method_5667(), now);
        // Example: packets at 1000, 1050 and 1100 ms; the second is dropped (50 < 60), and because
        // its time was stored, so is the third.
        return last != null && now - last < 60;
    }

    private static void reply(class_3222 p, int seq, boolean ok, String message) {
        MinecraftServer server = p.method_5682();
        // send is queued on the IO executor because building the snapshot calls GService; the
        // network send itself still happens on the server thread.
        GService.IO.execute(() -> send(p, server, seq, ok, message));
    }

    /** Builds the snapshot off-thread and sends it from the server thread. */
    private static void send(class_3222 p, MinecraftServer server, int seq, boolean ok,
                             String message) {
        GPackets.GuildSnapshot snap;
        try {
            snap = GService.snapshot(p.method_5667(), seq, ok, message);
        } catch (Model.GuildException e) {
            // Failures still yield a snapshot carrying the request's seq, so each accepted packet
            // gets one answer unless the player has left.
            snap = GService.emptySnapshot(seq, e.getMessage());
        } catch (Throwable t) {
            Guilds.LOGGER.warn("could not build the guild snapshot: {}", t.toString());
            snap = GService.emptySnapshot(seq, "Guildas indisponíveis no momento.");
        }
        GPackets.GuildSnapshot out = snap;
        server.execute(() -> {
            if (p.method_14239()) return;  // disconnected meanwhile
            ServerPlayNetworking.send(p, out);
        });
    }
}

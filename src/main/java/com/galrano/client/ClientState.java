/*
 * Holds the latest snapshot and a counter. GuildsClient replaces snapshot and increments stamp
 * together each time one arrives.
 */
package com.galrano.client;

import com.galrano.net.GPackets;

/**
 * Estado do cliente para a interface de guildas: o ultimo {@link GPackets.GuildSnapshot} recebido e um
 * contador que sobe a cada atualizacao.
 */
public final class ClientState {

    public static GPackets.GuildSnapshot snapshot;
    public static int stamp;

    private ClientState() {
    }
}

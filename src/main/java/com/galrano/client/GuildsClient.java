/*
 * Registers the two server-to-client receivers. OpenGuild opens a new GuildScreen, and
 * GuildSnapshot replaces ClientState.snapshot and bumps stamp.
 */
package com.galrano.client;

import com.galrano.net.GPackets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Parte cliente da mod: registra o receptor do pacote que abre a interface e guarda
 * o ultimo estado recebido do servidor.
 */
public class GuildsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(GPackets.OpenGuild.ID, (payload, ctx) -> {
            class_310 client = class_310.method_1551();
            client.execute(() -> client.method_1507(new GuildScreen()));
        });

        ClientPlayNetworking.registerGlobalReceiver(GPackets.GuildSnapshot.ID, (payload, ctx) ->
                class_310.method_1551().execute(() -> {
                    ClientState.snapshot = payload;
                    ClientState.stamp++;
                }));
    }
}

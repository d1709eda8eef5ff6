/*
 * Sets the mod up at load time: it reads the config, registers packets, network handlers, commands
 * and the chat hook, and ties GService to server start and stop. Each player join, when enabled,
 * queues GService.onJoin on the GService.IO executor.
 */
package com.galrano;

import com.galrano.net.GPackets;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Guilds implements ModInitializer {

    public static final String MOD_ID = "guilds";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        GConfig.load();
        GPackets.register();
        GNet.register();
        GCommand.register();
        CarbonHook.register();
        ServerLifecycleEvents.SERVER_STARTED.register(GService::start);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> GService.stop());
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            // Enabled is checked on each join, and the values are read here so that only they
            // reach the IO task.
            if (GConfig.enabled()) {
                GService.IO.execute(() -> GService.onJoin(player.method_5667(),
                        player.method_7334().getName()));
            }
        });
    }
}

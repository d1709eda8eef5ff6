/*
 * Installs guild chat only when a mod with the id checked below is loaded; otherwise it logs that
 * guild chat is off and returns.
 */
package com.galrano;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

/** Wires guild chat into CarbonChat when it is installed. */
final class CarbonHook {

    private CarbonHook() {}

    static void register() {
        // The check runs once, at registration, so nothing is hooked later if the mod is missing
        // then.
        if (!FabricLoader.getInstance().isModLoaded("carbonchat")) {
            Guilds.LOGGER.info("CarbonChat not found: guild chat is disabled (everything else works)");
            return;
        }
        GuildChat.install();
        // install() is called again while the server is starting and once it has started.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> GuildChat.install());
        ServerLifecycleEvents.SERVER_STARTED.register(server -> GuildChat.install());
    }
}

/*
 * Keeps the mod's settings in one Data object. load reads it from config.json in the guilds config
 * directory, fills in a server id and writes the file back. The synchronized getters read that
 * object and clamp or null-guard its values, and enabled() also requires ServerKey.ok().
 */
package com.galrano;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/** Settings stored in config/guilds/config.json. */
public final class GConfig {

    private GConfig() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Field initializers are the defaults; Gson keeps them for keys missing from the file because
     * it builds Data through its no-argument constructor.
     */
    private static final class Data {
        String serverId = "";
        String mongoUri = "";
        String database = "";
        int maxMembers = 30;
        int inviteExpirySeconds = 300;
        int motdMax = 80;
        int descriptionMax = 120;
        boolean enabled = true;
    }

    private static Data data = new Data();

    public static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("guilds");
    }

    public static void load() {
        Path file = dir().resolve("config.json");
        try {
            if (Files.exists(file)) {
                Data d = GSON.fromJson(Files.readString(file), Data.class);
                // fromJson gives null for an empty file, and the earlier values then stay.
                if (d != null) data = d;
            }
        } catch (Exception e) {
            Guilds.LOGGER.warn("config.json unreadable, using defaults: {}", e.toString());
            // Returning here skips the server id and the write-back, so an unreadable file is left
            // untouched and the defaults are used.
            return;
        }
        if (data.serverId == null || data.serverId.isBlank()) {
            // Eight characters of a random UUID, saved below, so the same id is read on later
            // loads.
            data.serverId = UUID.randomUUID().toString().substring(0, 8);
        }
        try {
            Files.createDirectories(dir());
            Files.writeString(file, GSON.toJson(data));
        } catch (IOException e) {
            Guilds.LOGGER.warn("could not write config.json: {}", e.toString());
        }
    }

    public static synchronized String serverId() { return data.serverId; }
    public static synchronized String mongoUri() { return data.mongoUri == null ? "" : data.mongoUri; }
    public static synchronized String database() { return data.database == null ? "" : data.database; }
    /**
     * Clamped at read time: a zero or negative value in the file gives 1 here and 30 seconds for
     * invite expiry.
     */
    public static synchronized int maxMembers() { return Math.max(1, data.maxMembers); }
    public static synchronized int inviteExpirySeconds() { return Math.max(30, data.inviteExpirySeconds); }
    public static synchronized int motdMax() { return Math.max(1, data.motdMax); }
    public static synchronized int descriptionMax() { return Math.max(1, data.descriptionMax); }

    public static synchronized boolean configEnabled() { return data.enabled; }

    /** Config switch AND a valid server key. */
    public static synchronized boolean enabled() { return data.enabled && ServerKey.ok(); }
}

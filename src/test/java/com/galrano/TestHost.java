/*
 * Test helper: one host for the whole run, started in a temporary folder with its MongoDB on a free
 * port, as the game would load the mod. Tests begin behind the server key by setting its state
 * here; no licence is written.
 */
package com.galrano;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;

import stubs.Host;

final class TestHost {

    private static Host host;

    private TestHost() {
    }

    /** Runs host lines in turn and returns all they printed. */
    static synchronized List<String> run(String... lines) throws Exception {
        if (host == null) {
            host = new Host(Files.createTempDirectory("guilds"), 0, line -> { });
            key(true);
        }
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.run(line));
        return out;
    }

    /** Sets the server key's state, as the key check would. */
    static void key(boolean ok) throws Exception {
        Field f = ServerKey.class.getDeclaredField("ok");
        f.setAccessible(true);
        f.setBoolean(null, ok);
    }

    /** Joins the player at the game client, which has the mod, in place of whoever sat there; null leaves it empty. */
    static void seat(String name) throws Exception {
        run("");
        class_3222 at = ClientPlayNetworking.connection;
        if (at != null) run("quit " + at.method_7334().getName());
        if (name != null) run("join " + name);
    }

    static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static void has(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), "no \"" + text + "\" in " + out);
    }

    static void lacks(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(l -> l.contains(text)), "\"" + text + "\" in " + out);
    }
}

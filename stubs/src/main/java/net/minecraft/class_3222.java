/* Stand-in for Minecraft's server-side player (class_3222): its profile, server and chat. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 {

    private final MinecraftServer server;
    private final GameProfile profile;
    private volatile boolean disconnected;
    public final class_3244 field_13987 = new class_3244(this);

    public class_3222(MinecraftServer server, GameProfile profile) {
        this.server = server;
        this.profile = profile;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public boolean method_14239() {
        return disconnected;
    }

    /** Marks the player as gone; the host calls it when the player quits. */
    public void disconnect() {
        disconnected = true;
    }

    /** Shows a message to the player. */
    public void method_7353(class_2561 message, boolean overlay) {
        server.out.accept("[" + profile.getName() + "] " + message.getString());
    }
}

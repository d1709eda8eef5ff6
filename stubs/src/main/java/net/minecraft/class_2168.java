/*
 * Stand-in for Minecraft's command source (class_2168): a player or the console, with a permission
 * level. Feedback goes to the player, or to the console as "[console] text".
 */
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {

    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public class_3222 method_44023() {
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public boolean method_9259(int required) {
        return level >= required;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        if (player != null) player.method_7353(text, false);
        else server.out.accept("[console] " + text.getString());
    }

    /** Sends an error, as the game does for a command that fails to parse. */
    public void method_9213(class_2561 error) {
        method_9226(() -> error, false);
    }
}

/*
 * Stand-in for Minecraft's server: a server thread that runs what execute is given, the player
 * list and the profile cache. What players and the console are told goes to out.
 */
package net.minecraft.server;

import java.util.function.Consumer;

import net.minecraft.class_3312;
import net.minecraft.class_3324;

import stubs.GameThread;

public class MinecraftServer {

    /** Where the lines shown to players and to the console are written. */
    public final Consumer<String> out;
    private final class_3324 players = new class_3324();
    private final class_3312 profiles = new class_3312();
    /** The server thread. */
    public final GameThread thread = new GameThread("Server thread");

    public MinecraftServer(Consumer<String> out) {
        this.out = out;
    }

    /** Runs the task on the server thread. */
    public void execute(Runnable task) {
        thread.execute(task);
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_3312 method_3793() {
        return profiles;
    }
}

/*
 * Stand-in for Minecraft's server: a server thread that runs what execute is given, the player
 * list and the profile cache. What players and the console are told goes to out.
 */
package net.minecraft.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.class_3312;
import net.minecraft.class_3324;

public class MinecraftServer {

    /** Where the lines shown to players and to the console are written. */
    public final Consumer<String> out;
    private final class_3324 players = new class_3324();
    private final class_3312 profiles = new class_3312();
    private final AtomicLong run = new AtomicLong();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Server thread");
        t.setDaemon(true);
        return t;
    });

    public MinecraftServer(Consumer<String> out) {
        this.out = out;
    }

    /** Runs the task on the server thread; a failing task is reported and the thread goes on. */
    public void execute(Runnable task) {
        thread.execute(() -> {
            run.incrementAndGet();
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /** How many tasks the server thread has started. */
    public long tasksRun() {
        return run.get();
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_3312 method_3793() {
        return profiles;
    }
}

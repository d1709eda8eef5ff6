/*
 * Stand-in for Minecraft's game client (class_310): a client thread that runs what execute is
 * given and ticks the open screen 20 times a second, the text renderer and the open screen in a
 * window of 854 by 480.
 */
package net.minecraft;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class class_310 {

    private static final class_310 INSTANCE = new class_310();

    public final class_327 field_1772 = new class_327();
    /** The local player while connected, else null; set by the host. */
    public volatile class_746 field_1724;
    /** The open screen, or null. */
    public volatile class_437 field_1755;
    private final AtomicLong run = new AtomicLong();
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Render thread");
        t.setDaemon(true);
        return t;
    });

    private class_310() {
        thread.scheduleAtFixedRate(() -> {
            try {
                class_437 screen = field_1755;
                if (screen != null) screen.method_25393();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
    }

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** Runs the task on the client thread; a failing task is reported and the thread goes on. */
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

    /** How many tasks given to execute the client thread has started. */
    public long tasksRun() {
        return run.get();
    }

    /** Opens a screen sized to the window, or closes the open one with null. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, 854, 480);
    }
}

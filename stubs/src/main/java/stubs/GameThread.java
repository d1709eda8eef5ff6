/*
 * Stand-in for the game's thread executors (the server thread and the client's render thread): a
 * daemon thread that runs the tasks given to it in order, reports a failing one and goes on, and
 * counts them so that the host can wait until the threads are idle.
 */
package stubs;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class GameThread implements Executor {

    private final ScheduledExecutorService thread;
    private final AtomicInteger pending = new AtomicInteger();
    private final AtomicLong done = new AtomicLong();

    public GameThread(String name) {
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public void execute(Runnable task) {
        pending.incrementAndGet();
        thread.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                done.incrementAndGet();
                pending.decrementAndGet();
            }
        });
    }

    /** Runs the task every period, uncounted, as the game's tick loop does. */
    public void every(long millis, Runnable task) {
        thread.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, millis, millis, TimeUnit.MILLISECONDS);
    }

    /** How many tasks given to execute have finished. */
    public long done() {
        return done.get();
    }

    /** Whether every task given to execute has finished. */
    public boolean idle() {
        return pending.get() == 0;
    }
}

/*
 * Stand-in for Minecraft's game client (class_310): a client thread that runs what execute is
 * given and ticks the open screen 20 times a second, the text renderer and the open screen in a
 * window of 854 by 480.
 */
package net.minecraft;

import stubs.GameThread;

public class class_310 {

    private static final class_310 INSTANCE = new class_310();

    public final class_327 field_1772 = new class_327();
    /** The local player while connected, else null; set by the host. */
    public volatile class_746 field_1724;
    /** The open screen, or null. */
    public volatile class_437 field_1755;
    /** The client thread. */
    public final GameThread thread = new GameThread("Render thread");

    private class_310() {
        thread.every(50, () -> {
            class_437 screen = field_1755;
            if (screen != null) screen.method_25393();
        });
    }

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** Runs the task on the client thread. */
    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** Opens a screen sized to the window, or closes the open one with null. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, 854, 480);
    }
}

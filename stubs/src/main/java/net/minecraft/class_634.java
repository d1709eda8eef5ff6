/* Stand-in for Minecraft's client play network handler (class_634): sends chat commands to the server. */
package net.minecraft;

import java.util.function.Consumer;

public class class_634 {

    private final Consumer<String> commands;

    public class_634(Consumer<String> commands) {
        this.commands = commands;
    }

    /** Sends a command, without its slash, to be run as this player. */
    public void method_45730(String command) {
        commands.accept(command);
    }
}

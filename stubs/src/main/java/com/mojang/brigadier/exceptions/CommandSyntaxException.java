/* Stand-in for Brigadier's syntax error: input that does not parse. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}

/* Stand-in for Brigadier's literal node: a fixed word. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        String rest = reader.getRemaining();
        if (!rest.startsWith(literal) || rest.length() > literal.length() && rest.charAt(literal.length()) != ' ') {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        reader.setCursor(reader.getCursor() + literal.length());
        return null;
    }

    @Override
    public List<String> suggest(CommandContext<S> context, String typed) {
        // The prefix match is case-sensitive here; Brigadier lowercases both the literal and the
        // typed text before comparing.
        return literal.startsWith(typed) ? List.of(literal) : List.of();
    }
}

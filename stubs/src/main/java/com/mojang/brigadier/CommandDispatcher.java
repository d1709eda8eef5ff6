/*
 * Stand-in for Brigadier's dispatcher: it parses input against the registered trees, word by word,
 * runs the command where the input ends, and lists completions for a partly typed command.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // A second literal with the same name is kept as its own root and tried after the first;
        // Brigadier merges it into the existing node.
        roots.add(command);
    }

    /** Parses the input (without its slash) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return walk(roots, input, 0, new HashMap<>(), source);
    }

    private int walk(List<ArgumentBuilder<S, ?>> nodes, String input, int cursor,
                     Map<String, Object> args, S source) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        // Each node that meets its requirement is tried in order, and the first full match wins;
        // Brigadier skips argument nodes when a literal matches the word.
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Object value;
            try {
                value = node.parse(reader);
            } catch (CommandSyntaxException e) {
                if (!(node instanceof LiteralArgumentBuilder)) error = e;
                continue;
            }
            Map<String, Object> next = new HashMap<>(args);
            if (value != null) next.put(node.getName(), value);
            if (!reader.canRead()) {
                if (node.getCommand() != null) return node.getCommand().run(new CommandContext<>(source, next));
                error = new CommandSyntaxException("Unknown or incomplete command");
            } else if (input.charAt(reader.getCursor()) != ' ') {
                error = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            } else {
                try {
                    return walk(node.getChildren(), input, reader.getCursor() + 1, next, source);
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command");
    }

    /** The completions of the last, partly typed word of the input (without its slash). */
    public List<String> getCompletionSuggestions(String input, S source) {
        TreeSet<String> out = new TreeSet<>();
        suggest(roots, input, 0, new HashMap<>(), source, out);
        return new ArrayList<>(out);
    }

    private void suggest(List<ArgumentBuilder<S, ?>> nodes, String input, int cursor,
                         Map<String, Object> args, S source, TreeSet<String> out) {
        String typed = input.substring(cursor);
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            try {
                Object value = node.parse(reader);
                if (reader.canRead() && input.charAt(reader.getCursor()) == ' ') {
                    Map<String, Object> next = new HashMap<>(args);
                    if (value != null) next.put(node.getName(), value);
                    suggest(node.getChildren(), input, reader.getCursor() + 1, next, source, out);
                    continue;
                }
            } catch (CommandSyntaxException ignored) {
                // a partly typed word may not parse yet
            }
            if (!typed.contains(" ")) out.addAll(node.suggest(new CommandContext<>(source, args), typed));
        }
    }
}

// Stand-in for brigadier's CommandDispatcher (not brigadier's code): the command tree, and parsing and running a typed line.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the line (words separated by single spaces, no leading slash) against the nodes the
     * source may use and runs the command of the node it ends on.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = parse(root, reader, source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return node.getCommand();
            throw reader.error("Unknown or incomplete command", reader.getCursor());
        }
        if (node != root) {
            if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument", reader.getCursor());
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            Map<String, Object> parsed = new LinkedHashMap<>(arguments);
            try {
                if (!child.parse(reader, parsed)) continue;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument", reader.getCursor());
                }
                Command<S> command = parse(child, reader, source, parsed);
                arguments.clear();
                arguments.putAll(parsed);
                // Returns at the first child whose rest of the line parses; brigadier parses every
                // relevant child and keeps the best-ranked result.
                return command;
            } catch (CommandSyntaxException e) {
                // Keeps the error that got furthest into the line.
                if (failure == null || e.getCursor() > failure.getCursor()) failure = e;
                reader.setCursor(start);
            }
        }
        if (failure != null) throw failure;
        throw reader.error("Unknown or incomplete command", start);
    }
}

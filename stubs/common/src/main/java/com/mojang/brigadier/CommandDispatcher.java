// Stand-in for Brigadier's CommandDispatcher, not the real library: holds the command tree, parses and runs lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    /** Adds the literal's tree under the root; registering the same literal again merges into it. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        for (CommandNode<S> child : root.getChildren()) {
            if (child.getName().equals(command.getLiteral())) return child;
        }
        throw new IllegalStateException();
    }

    public CommandNode<S> getRoot() { return root; }

    /**
     * Parses the line word by word against the tree (a leading '/' is ignored): a literal matches its
     * word, an argument parses through its type; nodes whose requirement the source fails are skipped.
     * Runs the command of the last node reached.
     */
    public int execute(String line, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(line.startsWith("/") ? line.substring(1) : line);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw error("Expected whitespace", reader);
                reader.skip();
            }
            node = step(node, reader, source, arguments);
        }
        if (node == root || node.getCommand() == null) throw error("Unknown or incomplete command", reader);
        return node.getCommand().run(new CommandContext<>(source, reader.getString(), arguments));
    }

    private CommandNode<S> step(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() != null || !child.canUse(source)) continue;
            reader.setCursor(start);
            if (reader.readUnquotedString().equals(child.getName())) return child;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') throw error("Expected whitespace", reader);
                arguments.put(child.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        reader.setCursor(start);
        if (failure != null) throw error(failure.getMessage(), reader);
        throw error("Unknown or incomplete command", reader);
    }

    private static CommandSyntaxException error(String message, StringReader reader) {
        return new CommandSyntaxException(message + " at position " + reader.getCursor() + ": "
                + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}

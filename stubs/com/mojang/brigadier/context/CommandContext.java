/* Stand-in for Brigadier: CommandContext, with only the members the mod uses. */
package com.mojang.brigadier.context;

import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/** What a parsed command line holds: its source, its arguments by name and the command to run. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final CommandNode<S> node;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, CommandNode<S> node) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.node = node;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The last node the input reached. */
    public CommandNode<S> getNode() {
        return node;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!type.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass() + ", not " + type);
        return type.cast(value);
    }
}

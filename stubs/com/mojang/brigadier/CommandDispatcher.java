/* Stand-in for Brigadier: CommandDispatcher, with only the members the mod uses. */
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

/** A tree of commands: parses a line word by word down the tree, runs the command reached, and completes words. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, s -> true);

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getException() != null) throw parse.getException();
            String message = parse.getContext().getNode() == root ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(message, reader.getString(), reader.getCursor());
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContext<>(source, input, Map.of(), null, root));
    }

    /** Tries each usable child at the cursor; a whole parse wins, else the one that got furthest. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContext<S> context) {
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> arguments = new LinkedHashMap<>(context.getArguments());
            try {
                child.parse(r, arguments);
                if (r.canRead() && r.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", r.getString(), r.getCursor());
                }
            } catch (CommandSyntaxException e) {
                // Only the first child's failure is kept. Brigadier keeps every child's failure
                // and rethrows one only when exactly one child failed; otherwise it reports an
                // unknown command or an incorrect argument.
                if (error == null) error = e;
                continue;
            }
            CommandContext<S> next = new CommandContext<>(context.getSource(), context.getInput(), arguments, child.getCommand(), child);
            ParseResults<S> result;
            if (r.canRead(2)) {
                r.skip();
                result = parseNodes(child, r, next);
            } else {
                result = new ParseResults<>(next, r, null);
            }
            if (!result.getReader().canRead()) return result;
            if (best == null || result.getReader().getCursor() > best.getReader().getCursor()) best = result;
        }
        return best != null ? best : new ParseResults<>(context, reader, error);
    }

    /** Completions for the last word of the parsed line (the text after its last space). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        // The word to complete starts after the last space, and the node to complete from comes
        // from re-parsing the line up to that space. Brigadier instead finds the node before the
        // cursor in the parse it was given.
        int start = input.lastIndexOf(' ') + 1;
        ParseResults<S> head = parse(input.substring(0, Math.max(0, start - 1)), source);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        if (head.getReader().canRead()) return builder.buildFuture();
        for (CommandNode<S> child : head.getContext().getNode().getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                child.listSuggestions(head.getContext(), builder);
            } catch (CommandSyntaxException ignored) {
                // an argument that cannot suggest here offers nothing
            }
        }
        return builder.buildFuture();
    }
}

// Stand-in for brigadier's CommandDispatcher: registers command trees, parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader r = new StringReader(input);
        CommandContext<S> ctx = new CommandContext<>(source, input);
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        CommandNode<S> node = root;
        // Follows one path: at each word it takes the first usable child that parses, literals
        // before arguments, and never backtracks. Brigadier instead tries each relevant child and
        // keeps the best parse, so an ambiguous tree can resolve differently here.
        while (r.canRead()) {
            CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node, next = null;
            int start = r.getCursor();
            for (int pass = 0; pass < 2 && next == null; pass++) {
                for (CommandNode<S> child : from.getChildren()) {
                    if ((child instanceof LiteralCommandNode) != (pass == 0) || !child.canUse(source)) continue;
                    r.setCursor(start);
                    try {
                        if (!child.parse(r, ctx)) continue;
                        if (r.canRead() && r.peek() != ' ')
                            throw new CommandSyntaxException(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"), input, r.getCursor());
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        errors.put(child, e);
                    }
                }
            }
            if (next == null) {
                r.setCursor(start);
                break;
            }
            errors.clear();
            node = next;
            if (r.canRead()) r.skip();
        }
        return new ParseResults<>(ctx, r, errors, node);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader r = parse.getReader();
        if (r.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            String msg = parse.node == root ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(new LiteralMessage(msg), r.getString(), r.getCursor());
        }
        CommandNode<S> node = parse.node;
        Command<S> command = node.getCommand();
        if (command == null)
            throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command"), r.getString(), r.getCursor());
        return command.run(parse.getContext());
    }
}

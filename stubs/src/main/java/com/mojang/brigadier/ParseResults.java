// Stand-in for brigadier's ParseResults: the outcome of parsing a command line, ready to execute.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;
    /**
     * Holds where parsing stopped. Brigadier's ParseResults has no such field and holds a context
     * builder instead.
     */
    final CommandNode<S> node;

    ParseResults(CommandContext<S> context, StringReader reader, Map<CommandNode<S>, CommandSyntaxException> exceptions, CommandNode<S> node) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
        this.node = node;
    }

    public CommandContext<S> getContext() { return context; }
    public StringReader getReader() { return reader; }
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }
}

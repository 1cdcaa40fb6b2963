// Stand-in for brigadier's ArgumentCommandNode: a node whose word is parsed by an ArgumentType and stored by name.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(command, requirement, redirect);
        this.name = name;
        this.type = type;
    }

    @Override public String getName() { return name; }

    @Override
    public boolean parse(StringReader reader, CommandContext<S> ctx) throws CommandSyntaxException {
        // Only the value is kept, while brigadier also records the argument's cursor range and
        // this node.
        ctx.putArgument(name, type.parse(reader));
        return true;
    }
}

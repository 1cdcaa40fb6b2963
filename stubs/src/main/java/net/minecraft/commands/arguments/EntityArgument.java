// Stand-in for the game's EntityArgument: a player named in a command, resolved among the online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only a plain word is read, while the game also parses selectors such as @p and @a and
        // player UUIDs.
        return reader.readUnquotedString();
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String wanted = ctx.getArgument(name, String.class);
        for (ServerPlayer p : ctx.getSource().m_81377_().players()) {
            if (p.m_36316_().getName().equalsIgnoreCase(wanted)) return p;
        }
        throw NO_PLAYER.create();
    }
}

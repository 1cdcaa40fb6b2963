// Stand-in for the game's CommandSourceStack: who runs a command (a player or the console), with its permission level and output.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final MinecraftServer server;
    private final int permission;
    private final String name;
    @Nullable
    private final ServerPlayer player;

    public CommandSourceStack(CommandSource source, MinecraftServer server, int permission, String name, @Nullable ServerPlayer player) {
        this.source = source;
        this.server = server;
        this.permission = permission;
        this.name = name;
        this.player = player;
    }

    @Override
    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** sendSuccess: to the source, and to the other operators as well when broadcast is set */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        source.m_213846_(text);
        // The game also checks the source's acceptsSuccess and the sendCommandFeedback and
        // logAdminCommands rules here, and this stub checks none of them.
        if (!broadcastToOps) return;
        for (ServerPlayer op : server.players()) {
            if (op != player && op.m_20310_(2)) {
                op.m_213846_(Component.m_237113_("[" + name + ": " + text.getString() + "]").m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // The game sends this only when the source accepts failure output.
        source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}

// Stand-in for the game's Commands: the server's command dispatcher, with the host's own /give, /stop and /deop.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** An item id (minecraft: when no namespace is given) of a registered item. */
    private static final ArgumentType<Item> ITEM = r -> {
        // The game's item argument also takes an SNBT tag after the id; this one reads the id
        // alone.
        int start = r.getCursor();
        String id = r.readUnquotedString();
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key != null && ForgeRegistries.ITEMS.containsKey(key)) return ForgeRegistries.ITEMS.getValue(key);
        r.setCursor(start);
        throw new CommandSyntaxException(new LiteralMessage("Unknown item '" + id + "'"), r.getString(), start);
    };

    /** The host's own commands: /give &lt;player&gt; &lt;item&gt; [count], /stop and /deop &lt;player&gt;. */
    public Commands() {
        dispatcher.register(m_82127_("give").requires(s -> s.m_6761_(2))
                .then(m_82129_("targets", EntityArgument.m_91466_()).then(m_82129_("item", ITEM).executes(c -> give(c, 1))
                        .then(m_82129_("count", LongArgumentType.longArg(1)).executes(c -> give(c, LongArgumentType.getLong(c, "count")))))));
        dispatcher.register(m_82127_("stop").requires(s -> s.m_6761_(4)).executes(c -> {
            c.getSource().m_288197_(() -> Component.m_237113_("Stopping the server"), true);
            c.getSource().m_81377_().m_7570_(false);
            return 1;
        }));
        dispatcher.register(m_82127_("deop").requires(s -> s.m_6761_(3)).then(m_82129_("targets", EntityArgument.m_91466_()).executes(c -> {
            ServerPlayer p = EntityArgument.m_91474_(c, "targets");
            c.getSource().m_81377_().deop(p.m_36316_());
            c.getSource().m_288197_(() -> Component.m_237113_("Made " + p.m_36316_().getName() + " no longer a server operator"), true);
            return 1;
        })));
    }

    /** Gives the items through the inventory, a stack at a time; what does not fit is lost (there is no ground to drop it on). */
    private static int give(CommandContext<CommandSourceStack> c, long count) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(c, "targets");
        Item item = c.getArgument("item", Item.class);
        ItemStack one = new ItemStack(item);
        for (long left = count; left > 0; ) {
            ItemStack stack = new ItemStack(item, (int) Math.min(left, one.m_41741_()));
            left -= stack.m_41613_();
            // The game drops what does not fit at the player's feet; here it is not given.
            p.m_150109_().m_36054_(stack);
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + one.m_41786_().getString() + "] to " + p.m_36316_().getName()), true);
        return (int) count;
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performPrefixedCommand: runs a command line (a leading / is dropped); a syntax error is sent to the source as a failure */
    public int m_230957_(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}

/*
 * Registers the /shop command with its admin-only reload and autosetup branches and, when the
 * economy flag is on, the /balance, /bal, /sell, /pay and /eco commands. Each handler reads
 * players and arguments from the command context, changes the shop or balances, then tells clients
 * through Net: invalidateAll after the shop itself changes, pushBalance for every player whose
 * money may have moved. Handlers return 1 when the action succeeded and 0 after sending an error
 * message, so the result count reflects success.
 */
package com.cyvito.bazaar.command;

import com.cyvito.bazaar.Bazaar;
import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.Money;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.economy.BalanceData;
import com.cyvito.bazaar.logic.AutoSetup;
import com.cyvito.bazaar.logic.ShopService;
import com.cyvito.bazaar.net.Net;
import com.cyvito.bazaar.net.Packets;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** {@code /shop} and, when enabled, the economy commands. */
public final class ShopCommands {

    private ShopCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("shop")
                .executes(ctx -> {
                    // Only sends the executing player an AskOpen packet; no server-side shop or
                    // balance state is touched here.
                    Net.toPlayer(ctx.getSource().m_81375_(), new Packets.AskOpen());
                    return 1;
                })
                .then(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ctx -> {
                    ShopManager.load();
                    // A file that could not be read keeps the shop in memory; that is no reload.
                    if (ShopManager.loadFailed) {
                        ctx.getSource().m_81352_(Component.m_237113_("Could not read shop.json, the shop in memory is kept. See the server log."));
                        return 0;
                    }
                    // Clients are invalidated only after a successful load, so a failed read
                    // leaves them holding the same shop the server kept.
                    Net.invalidateAll(ctx.getSource().m_81377_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Shop reloaded."), true);
                    return 1;
                }))
                // Auto setup: add (the default), all, or replace.
                .then(Commands.m_82127_("autosetup").requires(s -> s.m_6761_(2))
                        .executes(c -> setup(c, AutoSetup.Mode.ADD))
                        .then(Commands.m_82127_("all").executes(c -> setup(c, AutoSetup.Mode.ALL)))
                        .then(Commands.m_82127_("replace").executes(c -> setup(c, AutoSetup.Mode.REPLACE)))));

        // The flag is read once, at registration, so when it is off none of the economy commands
        // exist in the dispatcher at all.
        if (!BazaarConfig.ECONOMY_COMMANDS.get()) return;

        LiteralCommandNode<CommandSourceStack> balance = d.register(Commands.m_82127_("balance")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Balance: "
                            + Money.fmt(BalanceData.get(p.f_8924_).get(p.m_20148_()))), false);
                    return 1;
                })
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> {
                            ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    p.m_36316_().getName() + " has "
                                    + Money.fmt(BalanceData.get(p.f_8924_).get(p.m_20148_()))), false);
                            return 1;
                        })));
        // /bal is an alias that forwards to the /balance node, including its player argument; a
        // redirect runs no command of its own, so a bare /bal takes the one of /balance.
        d.register(Commands.m_82127_("bal").executes(balance.getCommand()).redirect(balance));

        // Mode 0 sells the held stack, 1 calls sellAll with true and 2 with false; sellCmd maps
        // these numbers, so they must stay in step.
        d.register(Commands.m_82127_("sell")
                .then(Commands.m_82127_("hand").executes(ctx -> sellCmd(ctx, 0)))
                .then(Commands.m_82127_("all").executes(ctx -> sellCmd(ctx, 1)))
                .then(Commands.m_82127_("everything").executes(ctx -> sellCmd(ctx, 2))));

        d.register(Commands.m_82127_("pay")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                .executes(ShopCommands::pay))));

        // Unlike /pay, these amounts may be 0; the numeric mode passed to eco selects give, take
        // or set.
        d.register(Commands.m_82127_("eco").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("give").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(0))
                                .executes(c -> eco(c, 0)))))
                .then(Commands.m_82127_("take").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(0))
                                .executes(c -> eco(c, 1)))))
                .then(Commands.m_82127_("set").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(0))
                                .executes(c -> eco(c, 2))))));
    }

    private static int sellCmd(CommandContext<CommandSourceStack> ctx, int mode) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        // The held item's name is read before the sale runs, so the {item} placeholder names what
        // was held when the command started.
        String name = p.m_21205_().m_41786_().getString();
        ShopService.Result r = switch (mode) {
            case 0 -> ShopService.sellHand(p);
            case 1 -> ShopService.sellAll(p, true);
            default -> ShopService.sellAll(p, false);
        };
        // The balance is pushed whether or not the sale succeeded, which keeps the client display
        // current either way.
        Net.pushBalance(p);
        String msg = r.message().replace("{item}", name);
        if (r.ok()) ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        else ctx.getSource().m_81352_(Component.m_237113_(msg));
        return r.ok() ? 1 : 0;
    }

    /**
     * Runs the auto-fill. Wraps the whole thing so a failure is logged and reported instead of
     * propagating out of the command.
     */
    private static int setup(CommandContext<CommandSourceStack> ctx, AutoSetup.Mode mode) {
        CommandSourceStack src = ctx.getSource();
        try {
            AutoSetup.Report report = AutoSetup.run(src.m_81377_(), mode, null);
            // Reached only if run returns normally; a thrown failure skips the client invalidation
            // and the success message.
            Net.invalidateAll(src.m_81377_());
            src.m_288197_(() -> Component.m_237113_("Auto setup (" + mode.name().toLowerCase()
                    + "): added " + report.entries() + " items in " + report.categories()
                    + " new categories. Adjust prices in the shop with Edit mode."), true);
            return 1;
        } catch (Throwable t) {
            Bazaar.LOG.error("Bazaar: auto setup failed", t);
            src.m_81352_(Component.m_237113_("Auto setup failed, see the server log."));
            return 0;
        }
    }

    private static int pay(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer from = ctx.getSource().m_81375_();
        // Each argument is resolved before any check, so an unresolvable player ends the command
        // before money moves.
        ServerPlayer to = EntityArgument.m_91474_(ctx, "player");
        long amt = LongArgumentType.getLong(ctx, "amount");
        // Compares the resolved player objects by identity.
        if (from == to) {
            ctx.getSource().m_81352_(Component.m_237113_("You cannot pay yourself."));
            return 0;
        }
        BalanceData bal = BalanceData.get(from.f_8924_);
        // take runs before give, so when the payer lacks the funds the method returns before the
        // recipient is credited and no money is created.
        if (!bal.take(from.m_20148_(), amt)) {
            ctx.getSource().m_81352_(Component.m_237113_("You only have "
                    + Money.fmt(bal.get(from.m_20148_())) + "."));
            return 0;
        }
        bal.give(to.m_20148_(), amt);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Paid " + Money.fmt(amt)
                + " to " + to.m_36316_().getName() + "."), false);
        // The recipient also gets a chat message, separate from the feedback shown to the payer.
        to.m_213846_(Component.m_237113_(from.m_36316_().getName()
                + " paid you " + Money.fmt(amt) + "."));
        // Both sides are pushed because both balances changed.
        Net.pushBalance(from);
        Net.pushBalance(to);
        return 1;
    }

    private static int eco(CommandContext<CommandSourceStack> ctx, int mode) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
        long amt = LongArgumentType.getLong(ctx, "amount");
        BalanceData bal = BalanceData.get(p.f_8924_);
        switch (mode) {
            case 0 -> bal.give(p.m_20148_(), amt);
            // Take subtracts by setting the current balance minus the amount instead of calling
            // take, so this path makes no funds check of its own; for example a balance of 50 with
            // /eco take 20 is set to 30.
            case 1 -> bal.set(p.m_20148_(), bal.get(p.m_20148_()) - amt);
            default -> bal.set(p.m_20148_(), amt);
        }
        Net.pushBalance(p);
        // The reported amount is read back from BalanceData after the change, so it shows the
        // stored result rather than the requested amount.
        ctx.getSource().m_288197_(() -> Component.m_237113_(p.m_36316_().getName()
                + " now has " + Money.fmt(bal.get(p.m_20148_())) + "."), true);
        return 1;
    }
}

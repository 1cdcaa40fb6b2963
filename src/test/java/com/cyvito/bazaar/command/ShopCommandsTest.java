/*
 * Checks the mod's chat commands end to end. Each test makes a fresh server in a temp directory,
 * joins Player and Bob, and registers ShopCommands into the server's dispatcher with the
 * ECONOMY_COMMANDS setting forced on or off. It then runs command lines as a player or as the
 * console. The tests check each command's return code (1 for success, 0 for failure), the balances
 * in BalanceData, and what each receiver was told, which is captured through server.messages.
 */
package com.cyvito.bazaar.command;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.economy.BalanceData;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands ShopCommands registers, run through the server's dispatcher. */
class ShopCommandsTest {
    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer player;
    ServerPlayer bob;
    BalanceData bank;
    /** What each receiver was told, as "name: text", with "!" before failures. */
    final List<String> said = new ArrayList<>();

    @BeforeEach
    void setUp() {
        server = new MinecraftServer(dir.resolve("world"));
        player = server.join("Player", true);
        bob = server.join("Bob", false);
        bank = BalanceData.get(server);
        // A message counts as a failure only if it is a MutableComponent styled red; each message
        // is recorded with the receiver's name.
        server.messages = (name, c) -> said.add((c instanceof MutableComponent m && m.style().contains(ChatFormatting.RED) ? "!" : "")
                + name + ": " + c.getString());
    }

    void register(boolean economy) {
        // The setting is read only while the commands are registered, so restoring it in the
        // finally block keeps other tests unaffected without undoing what was registered.
        boolean was = BazaarConfig.ECONOMY_COMMANDS.get();
        BazaarConfig.ECONOMY_COMMANDS.set(economy);
        try {
            ShopCommands.register(server.m_129892_().m_82094_());
        } finally {
            BazaarConfig.ECONOMY_COMMANDS.set(was);
        }
    }

    int run(ServerPlayer p, String line) {
        // A null player runs the line from the server's own source, which is how the console case
        // is tested.
        return server.m_129892_().m_230957_(p == null ? server.m_129893_() : server.sourceOf(p), line);
    }

    /** Which of the mod's commands the dispatcher has (the host has its own too). */
    List<String> names() {
        var root = server.m_129892_().m_82094_().getRoot();
        // Only the mod's six command names are checked, so the host's built-in commands don't
        // affect the list.
        return List.of("bal", "balance", "eco", "pay", "sell", "shop").stream().filter(n -> root.getChild(n) != null).toList();
    }

    @Test
    void economyCommandsFollowTheSetting() {
        register(false);
        assertEquals(List.of("shop"), names());
        // /pay is not registered when economy commands are off, so the line fails and Bob keeps
        // his starting 100.
        assertEquals(0, run(player, "/pay Bob 25"));
        assertEquals(100, bank.get(bob.m_20148_()));
        // /shop needs a player: from the console it fails.
        assertEquals(0, run(null, "shop"));
        assertTrue(said.get(said.size() - 1).startsWith("!Server: "), said.toString());
        assertEquals(1, run(player, "shop"));

        // A second server gives a fresh dispatcher, so the true registration is seen without the
        // commands left from the first one.
        server = new MinecraftServer(dir.resolve("world2"));
        register(true);
        assertEquals(List.of("bal", "balance", "eco", "pay", "sell", "shop"), names());
    }

    @Test
    void payMovesMoneyAndRefusesSelfAndOverdraft() {
        register(true);
        // Both players start with 100: paying 25 leaves 75 and 125, and each side gets its own
        // message.
        assertEquals(1, run(player, "/pay Bob 25"));
        assertEquals(75, bank.get(player.m_20148_()));
        assertEquals(125, bank.get(bob.m_20148_()));
        assertEquals(List.of("Player: Paid $25 to Bob.", "Bob: Player paid you $25."), said);

        said.clear();
        assertEquals(0, run(player, "/pay Player 5"));
        // 76 is one more than the 75 left, so the payment is refused; the message quotes the
        // current balance and nothing moves.
        assertEquals(0, run(player, "/pay Bob 76"));
        assertEquals(List.of("!Player: You cannot pay yourself.", "!Player: You only have $75."), said);
        assertEquals(75, bank.get(player.m_20148_()));
        assertEquals(125, bank.get(bob.m_20148_()));
    }
}

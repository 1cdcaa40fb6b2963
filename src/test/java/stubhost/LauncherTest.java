/*
 * Runs the mod's server through stubhost's Launcher in a temporary game folder, feeds it command
 * lines and compares the printed lines. Going by the senders in the expected output, a bare line
 * runs as Player, "Name: " runs as that player and "> " runs as the console. End of input stops
 * and saves the server, so a second start reads what the first one saved. The ShopManager statics
 * and the static config values outlive a test, so they are set or reset around each one.
 */
package stubhost;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.data.ShopManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started by the launcher's server on a temporary game folder, fed typed lines. */
class LauncherTest {
    @TempDir
    Path game;

    @BeforeEach
    void gameFolder() {
        System.setProperty("bazaar.gameDir", game.toString());
        // These ShopManager statics live as long as the JVM, so each test sets them to the values
        // it expects.
        ShopManager.fileOverride = null;
        ShopManager.persist = true;
    }

    @AfterEach
    void defaults() {
        System.clearProperty("bazaar.gameDir");
        // Config values are static and one test loads them from a file, so each is set back to its
        // default here.
        BazaarConfig.SPEC.getValues().forEach(LauncherTest::reset);
    }

    private static <T> void reset(ForgeConfigSpec.ConfigValue<T> v) {
        v.set(v.getDefault());
    }

    /** Starts a server, runs the lines to the end of input (which stops and saves it) and returns what was printed. */
    private List<String> start(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Using UTF-8 for both writing and reading keeps the euro sign intact in the captured
        // output.
        Launcher.startServer(Dist.DEDICATED_SERVER, new PrintStream(out, true, UTF_8))
                .run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return out.toString(UTF_8).lines().toList();
    }

    @Test
    void firstStartFillsTheShopAndBalancesSurviveARestart() throws Exception {
        // Player starts with $100, sells 64 cobblestone for $64 to reach $164 and pays Bob $25,
        // leaving $139. Bob goes from $100 to $125. The $100 start is confirmed in
        // commandRulesRefuse.
        assertEquals(List.of(
                "[Player] Gave 64 [Cobblestone] to Player",
                "[Player] Sold 64x Cobblestone for $64",
                "[Player] Paid $25 to Bob.",
                "[Bob] Player paid you $25.",
                "[Bob] Balance: $125"), start("/give Player cobblestone 64", "Player: /sell hand", "/pay Bob 25", "Bob: /balance"));
        assertTrue(Files.exists(game.resolve("config/bazaar/shop.json")) && Files.exists(game.resolve("config/bazaar/needs-review.txt")));
        // The starter shop has four categories, as configFileSetsTheEconomy shows, so more than
        // four means auto setup ran.
        assertTrue(ShopManager.categories().size() > 4, "auto setup, not the starter shop");
        assertTrue(Files.readString(game.resolve("world/data/bazaar_balances.dat")).contains("Amount:139L"));
        // A mod the shop does not know yet (examplemod's entries and its knownMods line taken out) is added on the next start.
        Path shop = game.resolve("config/bazaar/shop.json");
        JsonObject json = JsonParser.parseString(Files.readString(shop)).getAsJsonObject();
        json.getAsJsonArray("knownMods").remove(new JsonPrimitive("examplemod"));
        json.getAsJsonArray("categories").asList().removeIf(c -> c.getAsJsonObject().get("id").getAsString().contains("examplemod"));
        Files.writeString(shop, json.toString());

        // stop is unknown to Bob, and Player's /stop ends the run, so the last /balance prints
        // nothing. The balances of $139 and $125 come back from the saved file.
        assertEquals(List.of(
                "[Bob] ! Unknown command: stop",
                "[Player] Balance: $139",
                "[Player] Bob has $125",
                "[Player] Stopping the server"), start("Bob: /stop", "/bal", "/balance Bob", "/stop", "/balance"));
        assertTrue(ShopManager.knownMods.contains("examplemod") && ShopManager.findCategory("auto_examplemod_example_tab").entries.size() == 4);
    }

    @Test
    void commandRulesRefuse() throws Exception {
        // In order, the refusals are: paying oneself; paying more than the $100 start; eco, which
        // is unknown to Bob; a literal Bob may not use ("shop " is five characters, so the error
        // sits at 5); bal with a name; and balance from the console. The console's eco set
        // succeeds and Player sees it in brackets.
        assertEquals(List.of(
                "[Player] ! You cannot pay yourself.",
                "[Player] ! You only have $100.",
                "[Bob] ! Unknown command: eco give Bob 5",
                "[Bob] ! Incorrect argument for command at position 5: shop <--[HERE]",
                "[Bob] ! Incorrect argument for command at position 4: bal <--[HERE]",
                "[Server] ! A player is required to run this command here",
                "[Server] Bob now has $150.",
                "[Player] [Server: Bob now has $150.]"),
                start("/pay Player 5", "/pay Bob 101", "Bob: /eco give Bob 5", "Bob: /shop autosetup", "Bob: /bal Player",
                        "> balance", "> eco set Bob 150"));
    }

    @Test
    void configFileSetsTheEconomy() throws Exception {
        Path file = Files.createDirectories(game.resolve("config")).resolve("bazaar-common.toml");
        // The file sets a euro symbol and a 500 start, gives maxItemsPerTrade 0, which is outside
        // its allowed range, and turns off filling on the first run.
        Files.writeString(file, "currencySymbol = \"€\"\nstartingBalance = 500\nmaxItemsPerTrade = 0\n[autosetup]\nfillOnFirstRun = false\n");
        assertEquals(List.of("[Player] Balance: €500"), start("/balance"));
        assertEquals(2304, BazaarConfig.MAX_ITEMS_PER_TRADE.get(), "a value out of range keeps its default");
        assertEquals(4, ShopManager.categories().size(), "the starter shop");

        Files.writeString(file, "registerEconomyCommands = false\n");
        // With the economy commands off, /balance is unknown while /shop reload still works.
        assertEquals(List.of("[Player] ! Unknown command: balance", "[Player] Shop reloaded."), start("/balance", "/shop reload"));
        // A broken shop.json is no reload.
        Files.writeString(game.resolve("config/bazaar/shop.json"), "{\"categories\": [");
        assertEquals(List.of("[Player] ! Could not read shop.json, the shop in memory is kept. See the server log."), start("/shop reload"));
    }
}

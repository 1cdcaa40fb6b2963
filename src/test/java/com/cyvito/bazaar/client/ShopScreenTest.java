package com.cyvito.bazaar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shop screen driven as the README's client start drives it: keys and clicks in, the screen's texts out. Each start has
 * its own JVM, as a game has one side; the first start fills the shop from the stand-in's tabs, Building Blocks first.
 */
class ShopScreenTest {
    /** The first card of the grid, and the Save button of the item editor, in screen coordinates. */
    static final String CARD = " 170 60", SAVE = "click 125 185";

    @TempDir
    Path game;

    /** The screen prints of a client start fed these lines; each print is joined into one string. */
    List<String> client(String... lines) throws Exception {
        // Each start runs in its own JVM on the same class path, with its game directory under the
        // temp dir; stderr is thrown away so only screen prints are read.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dbazaar.gameDir=" + game,
                "-cp", System.getProperty("java.class.path"), "stubhost.Launcher", "client")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing the writer ends the input, so the client stops after the last line and waitFor
        // can return.
        try (Writer w = p.outputWriter()) {
            w.write(String.join("\n", lines));
        }
        List<String> prints = new ArrayList<>();
        p.inputReader().lines().forEach(l -> {
            // A line starting with a space continues the previous print; the first line must not
            // start with one, as there is no print yet to join it to.
            if (l.startsWith(" ")) prints.set(prints.size() - 1, prints.get(prints.size() - 1) + "\n" + l);
            else prints.add(l);
        });
        // Exit code 0 is required, so a crash fails the test even when the prints matched.
        assertEquals(0, p.waitFor());
        return prints;
    }

    @Test
    void keyOpensTheShopAndClicksTrade() throws Exception {
        // Prints come in order: the /give echo, then one per "screen". A left click on a card buys
        // one, a right click sells one, and the second card's right click is refused since none is
        // carried.
        List<String> out = client("/give Player oak_log 2", "press b", "wait 4", "screen", "click" + CARD, "wait 3", "screen",
                "click" + CARD + " right", "wait 3", "screen", "click 250 60 right", "screen", "click 80 46", "wait 3", "click" + CARD + " right", "wait 3", "screen", "key escape", "screen");
        assertEquals("[Player] Gave 2 [Oak Log] to Player", out.get(0));
        assertTrue(out.get(1).matches("(?s)\\[screen] ShopScreen\n.*Edit.*\\$100.*Oak Log.*Buy \\$5.*Sell \\$2.*"), out.get(1));
        assertTrue(out.get(2).contains("Bought 1x Oak Log for $5") && out.get(2).contains("$95") && out.get(2).contains("You have 3"));
        assertTrue(out.get(3).contains("Sold 1x Oak Log for $2") && out.get(3).contains("$97") && out.get(3).contains("You have 2"));
        assertTrue(out.get(4).contains("You do not have any."), "a refused trade says why");
        assertTrue(out.get(5).contains("Sold 2x Oak Log for $4") && out.get(5).contains("Nothing you are carrying"), "the sell tab: " + out.get(5));
        assertEquals("[screen] none", out.get(6), "Escape closes the screen");
    }

    @Test
    void editsComeBackAsDeltasAndANonOpIsRefused() throws Exception {
        // Backspace removes the last digit of the buy price 5 before typing 9, so the saved price
        // is $9; the second save comes after /deop and goes to the server anyway.
        List<String> out = client("/shop", "wait 4", "click 310 18", "click" + CARD, "key backspace", "type 9", SAVE, "screen",
                "click" + CARD, "/deop Player", SAVE, "screen", "key escape", "/shop", "screen");
        assertTrue(out.get(0).contains("Saved Oak Log.") && out.get(0).contains("Buy $9"), out.get(0));
        assertEquals("[Player] Made Player no longer a server operator", out.get(1));
        assertTrue(out.get(2).contains("You need to be an opera"), "the server refuses the admin packet: " + out.get(2));
        // The reopened screen shows $9 from the applied delta, and the admin flag from the new
        // head hides Edit.
        assertTrue(out.get(3).contains("Buy $9") && !out.get(3).contains("Edit"), "no Edit button for a non-op: " + out.get(3));
    }
}

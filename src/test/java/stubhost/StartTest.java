/*
 * Starts stubhost.Launcher in a fresh JVM for each test, using this JVM's java and class path,
 * with the game folder and one start flag passed as system properties. It keeps only the log lines
 * that hold a marker. Stdin is closed at once, so the run sees end of input and must exit with
 * status 0.
 */
package stubhost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's starts with the mod's own start flags, each in its own JVM (a game has one side), read from the log. */
class StartTest {
    @TempDir
    Path game;

    /** The log lines of a start with no input that contain the marker. */
    List<String> log(String mode, String flag, String marker) throws Exception {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dbazaar.gameDir=" + game,
                flag, "-cp", System.getProperty("java.class.path"), "stubhost.Launcher", mode).redirectErrorStream(true).start();
        p.getOutputStream().close();
        // Cutting each line at the marker drops whatever log prefix comes before it. All output is
        // read before waitFor, so a full pipe cannot block the child.
        List<String> lines = p.inputReader().lines().filter(l -> l.contains(marker)).map(l -> l.substring(l.indexOf(marker))).toList();
        assertEquals(0, p.waitFor());
        return lines;
    }

    @Test
    void selfTestFailsOnlyTheChecksThatNeedAFullGame() throws Exception {
        List<String> out = log("server", "-Dbazaar.selftest=true", "SELFTEST ");
        assertEquals(List.of("SELFTEST FAILED: auto setup filled the shop", "SELFTEST FAILED: tagged variants included",
                "SELFTEST FAILED: item sources were read"), out.stream().filter(l -> l.startsWith("SELFTEST FAILED")).toList());
        // The summary is the last marked line: 67 passed, plus the three failures listed above.
        assertEquals("SELFTEST FAIL (67 passed, 3 failed)", out.get(out.size() - 1));
    }

    @Test
    void shotBotWalksTheShopScreenToTheEnd() throws Exception {
        List<String> out = log("client", "-Dbazaar.shot=true", "SHOTBOT ").stream().filter(l -> !l.contains(" saved ")).toList();
        // The item counts trace the edits. Adding one item turns 115 into 116, deleting a category
        // of 16 items leaves 8 categories and 100 items, and auto-fill adds 15 items in one
        // category to get back to 9 and 115.
        assertEquals(List.of("SHOTBOT rebound Open Shop to K and pressed it",
                "SHOTBOT the rebound key opened the shop: true",
                "SHOTBOT before add: 9 categories, 115 items",
                "SHOTBOT after add: 116 items, first item of the first category is 'Cactus', screen: popup=EDIT_ENTRY, status='Added the item.', editing=Cactus",
                "SHOTBOT first category icon is now minecraft:diamond_block",
                "SHOTBOT after deleting a category: 8 categories, 100 items",
                "SHOTBOT after Auto-fill: 9 categories, 115 items, screen: popup=NONE, status='Added 15 items in 1 new categories. Check the prices in Edit mode.', editing=Cactus",
                "SHOTBOT Open Shop is bound to B in category key.categories.bazaar",
                "SHOTBOT DONE"), out);
    }
}

/*
 * Checks the client's mirror of the server shop as it is built from messages that pass through the
 * wire format. Net.chunks splits ShopManager's categories into chunks, and each chunk is encoded
 * and decoded before ClientShop.onChunk sees it. ClientShop.onHead announces the version,
 * currency, balance, admin flag and chunk count. After that, deltas built from ShopManager's
 * current state are round-tripped the same way and applied by onDelta. ShopManager and ClientShop
 * keep their state in statics shared by every test, so each test resets both before and after it
 * runs.
 */
package com.cyvito.bazaar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.logic.ShopService.AdminOp;
import com.cyvito.bazaar.net.Net;
import com.cyvito.bazaar.net.Packets;
import io.netty.buffer.Unpooled;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client's copy of the shop: assembled from a head and its chunks, then kept by deltas, all read off the wire. */
class ClientShopTest {
    ShopCategory tools = cat("tools"), food = cat("food");
    /**
     * Captured when the instance is built, because delta() bumps the global ShopManager.version;
     * teardown puts the value back so later tests start from the same number.
     */
    long serverVersion = ShopManager.version;

    @BeforeEach
    void client() {
        // A client instance is made before ClientShop is reset, so every test begins with no copy
        // (version -1).
        new Minecraft(new File("."));
        ClientShop.reset();
    }

    @AfterEach
    void reset() {
        ShopManager.setCategories(new ArrayList<>());
        ShopManager.version = serverVersion;
        ClientShop.reset();
    }

    static ShopCategory cat(String id) {
        // Every category gets the same icon and the display name "The " + id; only the id matters
        // to the assertions.
        return new ShopCategory(id, "The " + id, new ResourceLocation("minecraft:stone"));
    }

    static ShopEntry entry(String id, String item, long buy) {
        var e = new ShopEntry(id, new ResourceLocation("minecraft", item));
        e.buy = buy;
        return e;
    }

    /**
     * Encoding and then decoding makes the client receive only what survives the packet format,
     * never the server's own objects.
     */
    static Packets.Chunk wire(Packets.Chunk c) {
        var b = new FriendlyByteBuf(Unpooled.buffer());
        Packets.Chunk.encode(c, b);
        return Packets.Chunk.decode(b);
    }

    /** The server's change as a delta from its state now, carried over the wire and applied by the client. */
    static void delta(AdminOp op, String ref) {
        var b = new FriendlyByteBuf(Unpooled.buffer());
        // Java evaluates arguments left to right, so the delta runs from the current version to
        // the bumped one. For example, if the version is 5, the delta is built from 5 to 6 and
        // ShopManager.version is left at 6.
        Packets.Delta.encode(Packets.Delta.forOp(op, ShopManager.version, ++ShopManager.version, ref), b);
        ClientShop.onDelta(Packets.Delta.decode(b));
    }

    static List<String> ids(String cat) {
        // Entry ids of one client category, in display order, so the tests can check where entries
        // were placed.
        return ClientShop.category(cat).entries.stream().map(e -> e.id).toList();
    }

    @Test
    void loggingOutClearsTheCopy() {
        // Registers the listeners first; without them the posted LoggingOut event would reach
        // nothing and the copy would stay.
        ClientEvents.register();
        // Puts a copy in place by hand, so the test can see that logging out clears both the
        // version and the categories.
        ClientShop.version = 7;
        ClientShop.categories.add(tools);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(-1, ClientShop.version);
        assertTrue(ClientShop.categories.isEmpty());
    }

    @Test
    void headAndChunksMakeTheCopyOnceAllArrived() {
        // CHUNK_ITEMS + 1 entries force tools across two chunks; each entry's buy price is its
        // index.
        for (int i = 0; i < Packets.CHUNK_ITEMS + 1; i++) tools.entries.add(entry("t" + i, "stone", i));
        ShopManager.setCategories(new ArrayList<>(List.of(tools, food)));
        List<Packets.Chunk> chunks = Net.chunks(ShopManager.categories());
        assertEquals(3, chunks.size(), "tools over two chunks, the empty food category in one");

        // This chunk arrives before any head, so it must be dropped rather than stored for later.
        ClientShop.onChunk(wire(chunks.get(0)));
        // The head announces version 7, "€", a balance of 40, the admin flag true and 3 expected
        // chunks.
        ClientShop.onHead(new Packets.Head(7, "€", 40, true, false, chunks.size()));
        ClientShop.onChunk(wire(chunks.get(0)));
        ClientShop.onChunk(wire(chunks.get(1)));
        assertEquals(-1, ClientShop.version, "a chunk before the head is ignored and a partial copy is not shown");
        assertTrue(ClientShop.categories.isEmpty());
        // The third chunk completes the count given in the head, and only now does the copy and
        // its version 7 appear.
        ClientShop.onChunk(wire(chunks.get(2)));
        assertEquals(7, ClientShop.version);
        assertEquals(List.of("tools", "food"), ClientShop.categories.stream().map(c -> c.id).toList());
        assertEquals(Packets.CHUNK_ITEMS + 1, ClientShop.category("tools").entries.size());
        // fmt puts the head's currency symbol before the amount: "€" and 40 give "€40".
        assertEquals("€40", ClientShop.fmt(ClientShop.balance));

        // A head with zero chunks updates only the currency, the balance and the admin flag, and
        // leaves the categories already received.
        ClientShop.onHead(new Packets.Head(7, "$", 55, false, false, 0));
        assertEquals(2, ClientShop.categories.size(), "a head with no chunks keeps the copy");
        assertEquals("$55", ClientShop.fmt(ClientShop.balance));
        assertFalse(ClientShop.admin);
    }

    @Test
    void eachDeltaKindChangesTheCopyAndAGapIsSkipped() {
        tools.entries.addAll(List.of(entry("pick", "iron_pickaxe", 150), entry("axe", "iron_axe", 140)));
        food.entries.add(entry("bread", "bread", 5));
        ShopManager.setCategories(new ArrayList<>(List.of(tools, food)));
        List<Packets.Chunk> chunks = Net.chunks(ShopManager.categories());
        // The head carries the server's real version, so the first delta's from-version matches
        // what the client holds.
        ClientShop.onHead(new Packets.Head(ShopManager.version, "$", 0, true, false, chunks.size()));
        chunks.forEach(c -> ClientShop.onChunk(wire(c)));

        // The server state is changed first, because delta() reads the changed entry from
        // ShopManager when it builds the packet.
        tools.entries.add(entry("shears", "shears", 30));
        delta(AdminOp.ADD_ENTRY, "shears");
        assertEquals(List.of("shears", "pick", "axe"), ids("tools"), "a new entry comes first");
        ShopEntry pick = ShopManager.findEntry("pick");
        pick.buy = 99;
        delta(AdminOp.EDIT_ENTRY, "pick");
        assertEquals(99, ClientShop.find("pick").buy);
        assertEquals(List.of("shears", "pick", "axe"), ids("tools"), "an edit stays in place");
        tools.entries.remove(pick);
        // On the server the moved entry is appended after bread, yet the client shows it first,
        // the same as a newly added entry.
        food.entries.add(pick);
        delta(AdminOp.EDIT_ENTRY, "pick");
        assertEquals(List.of("shears", "axe"), ids("tools"), "a moved entry leaves its old category");
        assertEquals(List.of("pick", "bread"), ids("food"));
        tools.entries.removeIf(e -> e.id.equals("axe"));
        delta(AdminOp.REMOVE_ENTRY, "axe");
        assertEquals(List.of("shears"), ids("tools"));

        ShopCategory gems = cat("gems");
        ShopManager.categories().add(gems);
        // The category is added to the server list first, so the delta can find it by id.
        delta(AdminOp.ADD_CATEGORY, "gems");
        gems.name = "Gems";
        gems.icon = new ResourceLocation("minecraft:diamond");
        delta(AdminOp.EDIT_CATEGORY, "gems");
        assertEquals("Gems minecraft:diamond", ClientShop.category("gems").name + " " + ClientShop.category("gems").icon);
        // Removing the category on the client must also drop its entries, as the null result for
        // bread checks.
        ShopManager.categories().remove(food);
        delta(AdminOp.REMOVE_CATEGORY, "food");
        assertEquals(List.of("tools", "gems"), ClientShop.categories.stream().map(c -> c.id).toList());
        assertNull(ClientShop.find("bread"), "its entries go with it");
        assertEquals(ShopManager.version, ClientShop.version);

        // Skips one version, so the next delta starts from a version the client never held. The
        // client must ignore that delta and stay two behind the server.
        ShopManager.version++;
        delta(AdminOp.REMOVE_ENTRY, "shears");
        assertEquals(List.of("shears"), ids("tools"), "a delta from a version the client never had is skipped");
        assertEquals(ShopManager.version - 2, ClientShop.version);
    }
}

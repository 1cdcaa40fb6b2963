/*
 * Checks that shop categories, chunks and deltas come back unchanged after being encoded into and
 * decoded from one FriendlyByteBuf. trip runs any encoder and decoder pair and requires the
 * decoder to consume every byte, and entries are compared by their toJson text. ShopManager's
 * category list is static and shared, so only the delta test fills it, and it is emptied after
 * each test.
 */
package com.cyvito.bazaar.net;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.logic.ShopService.AdminOp;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Shop entries and categories survive the wire: the category lists, chunks and deltas. */
class WireTest {

    @AfterEach
    void reset() {
        ShopManager.setCategories(new ArrayList<>());
    }

    static ShopEntry entry(String id, String item, long buy, long sell) {
        var e = new ShopEntry(id, new ResourceLocation("minecraft", item));
        e.buy = buy;
        e.sell = sell;
        return e;
    }

    /** A category with a plain entry, a 16-pack and an entry carrying NBT. */
    static ShopCategory category(String id, int n) {
        var c = new ShopCategory(id, "Gear " + id, new ResourceLocation("minecraft:diamond"));
        c.entries.add(entry(id + "a", "diamond", 140, 56));
        var pack = entry(id + "b", "arrow", 30, ShopEntry.OFF);
        pack.count = 16;
        c.entries.add(pack);
        var named = entry(id + "c", "diamond_sword", 900, 300);
        named.nbt = new CompoundTag();
        named.nbt.m_128405_("Damage", 3);
        named.nbt.m_128359_("Owner", "Bob");
        c.entries.add(named);
        // Filler entries run from index 3 to n - 1, so n is the total entry count. For example,
        // category("c2", 5) has the three fixed entries plus stone at prices 3 and 4, and any n of
        // 3 or less gives only the fixed three.
        for (int i = 3; i < n; i++) c.entries.add(entry(id + i, "stone", i, 1));
        return c;
    }

    static List<String> json(List<ShopEntry> es) {
        return es.stream().map(e -> e.toJson().toString()).toList();
    }

    /**
     * A fresh unpooled buffer holds the encoded bytes for the decoder. The zero-readable-bytes
     * check fails any decoder that stops short of what the encoder wrote, which would misalign
     * whatever follows it.
     */
    static <M> M trip(BiConsumer<M, FriendlyByteBuf> enc, Function<FriendlyByteBuf, M> dec, M m) {
        var b = new FriendlyByteBuf(Unpooled.buffer());
        enc.accept(m, b);
        M out = dec.apply(b);
        assertEquals(0, b.readableBytes(), "decode reads exactly what encode wrote");
        return out;
    }

    @Test
    void categoriesSurviveAndUnknownItemsAreSkippedInStep() {
        var a = category("c1", 3);
        var b = category("c2", 5);
        // An entry whose item this side does not know sits between two known ones.
        a.entries.add(1, entry("gone", "no_such_item", 5, 1));
        // The decoder has to drop the unknown entry and still read in step, or the entries after
        // it and the whole second category would come back wrong.
        var back = trip((m, buf) -> ShopCategory.writeAll(buf, m), ShopCategory::readAll, List.of(a, b));
        // With the unknown entry taken out again, a's remaining entries are the expected result.
        a.entries.remove(1);
        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            var want = List.of(a, b).get(i);
            var got = back.get(i);
            assertEquals(want.id, got.id);
            assertEquals(want.name, got.name);
            assertEquals(want.icon, got.icon);
            assertEquals(json(want.entries), json(got.entries));
        }
    }

    @Test
    void chunksSurvive() {
        var c = category("c1", 4);
        c.entries.add(entry("gone", "no_such_item", 5, 1));
        // c holds five entries (three fixed, one stone, one unknown), well under 500, so chunks
        // gives a single chunk that opens the category.
        var sent = Net.chunks(List.of(c)).get(0);
        var got = trip(Packets.Chunk::encode, Packets.Chunk::decode, sent);
        assertTrue(got.newCat);
        assertEquals(List.of(c.id, c.name, c.icon), List.of(got.catId, got.name, got.icon));
        // subList(0, 4) leaves out the unknown-item entry appended last, which the decoder drops.
        assertEquals(json(c.entries.subList(0, 4)), json(got.entries));
    }

    @Test
    void deltasSurvive() {
        var c = category("c1", 3);
        ShopManager.setCategories(new ArrayList<>(List.of(c)));
        var nbt = c.entries.get(2);
        // Only the entry id is passed. The category id and the full entry must come from the
        // category installed above, and 7 and 8 come back as prev and next.
        var up = trip(Packets.Delta::encode, Packets.Delta::decode, Packets.Delta.forOp(AdminOp.EDIT_ENTRY, 7, 8, nbt.id));
        assertEquals(Packets.DeltaOp.ENTRY_UPSERT, up.op);
        assertEquals(List.of(7L, 8L), List.of(up.prev, up.next));
        assertEquals(c.id, up.catId);
        assertEquals(nbt.id, up.entryId);
        assertEquals(nbt.toJson().toString(), up.entry.toJson().toString());

        var cat = trip(Packets.Delta::encode, Packets.Delta::decode, Packets.Delta.forOp(AdminOp.EDIT_CATEGORY, 8, 9, c.id));
        assertEquals(Packets.DeltaOp.CAT_UPSERT, cat.op);
        assertEquals(List.of(c.id, c.name, c.icon), List.of(cat.catId, cat.name, cat.icon));
        assertNull(cat.entry);

        // A removal carries just the id, so "xyz", which matches no entry, still comes back as
        // given.
        var rm = trip(Packets.Delta::encode, Packets.Delta::decode, Packets.Delta.forOp(AdminOp.REMOVE_ENTRY, 9, 10, "xyz"));
        assertEquals(Packets.DeltaOp.ENTRY_REMOVE, rm.op);
        assertEquals("xyz", rm.entryId);
    }

    @Test
    void chunksSplitLargeCategoriesAndKeepEmptyOnes() {
        var big = category("big", 1200);
        var empty = new ShopCategory("empty", "Empty", new ResourceLocation("minecraft:chest"));
        var chunks = Net.chunks(List.of(big, empty));
        // The 1200 entries split into chunks of at most 500, giving 500, 500 and 200. The empty
        // category still gets one chunk with no entries, and newCat is true only on the first
        // chunk of each category.
        assertEquals(List.of(500, 500, 200, 0), chunks.stream().map(c -> c.entries.size()).toList());
        assertEquals(List.of(true, false, false, true), chunks.stream().map(c -> c.newCat).toList());
        assertEquals(List.of("big", "big", "big", "empty"), chunks.stream().map(c -> c.catId).toList());
        var joined = new ArrayList<ShopEntry>();
        chunks.subList(0, 3).forEach(c -> joined.addAll(c.entries));
        // The first three chunks, joined in order, give back big's entries exactly.
        assertEquals(big.entries, joined);
    }
}

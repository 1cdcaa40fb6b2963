package com.cyvito.bazaar.data;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shop entries in JSON, and shop.json saved and loaded by ShopManager. */
class ShopDataTest {
    @TempDir
    Path dir;
    Path file;

    @BeforeEach
    void setUp() {
        file = dir.resolve("bazaar").resolve("shop.json");
        // All saving goes to the temp dir; persist is on so save() really writes.
        ShopManager.fileOverride = file;
        ShopManager.persist = true;
        ShopManager.loadFailed = false;
        ShopManager.setCategories(new ArrayList<>());
        ShopManager.knownMods.clear();
        ShopManager.hasKnownMods = false;
    }

    @AfterEach
    void reset() {
        // Clears the statics the same way setUp does, then lifts the override so no other test
        // writes into this directory.
        setUp();
        ShopManager.fileOverride = null;
    }

    static ShopEntry entry(String id, String item, long buy, long sell) {
        var e = new ShopEntry(id, new ResourceLocation("minecraft", item));
        e.buy = buy;
        e.sell = sell;
        return e;
    }

    static String dump(List<ShopCategory> cats) {
        var sb = new StringBuilder();
        for (var c : cats) {
            sb.append(c.id).append('|').append(c.name).append('|').append(c.icon).append('\n');
            // Entries are compared by their JSON text, so a round trip must keep every field and
            // the order of categories and entries.
            for (var e : c.entries) sb.append(' ').append(e.toJson()).append('\n');
        }
        return sb.toString();
    }

    static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    void entriesSurviveJsonAndUnknownOrBrokenOnesAreDropped() {
        var e = entry("abc", "diamond_sword", 900, ShopEntry.OFF);
        e.count = 2;
        e.nbt = new CompoundTag();
        e.nbt.m_128405_("Damage", 7);
        var back = ShopEntry.fromJson(e.toJson(), "fallback");
        assertEquals(e.toJson(), back.toJson());
        // OFF has to survive the round trip as OFF, not be read back as a price.
        assertEquals(ShopEntry.OFF, back.sell);

        assertNull(ShopEntry.fromJson(obj("{\"id\":\"x\",\"item\":\"minecraft:no_such_item\",\"buy\":5}"), "f"));
        // An nbt string that does not parse drops the whole entry rather than keeping it without
        // its tag.
        assertNull(ShopEntry.fromJson(obj("{\"id\":\"x\",\"item\":\"minecraft:stone\",\"nbt\":\"{oops\"}"), "f"));
        // A plain tag is stored as none, and a missing id takes the fallback.
        var plain = ShopEntry.fromJson(obj("{\"item\":\"minecraft:iron_pickaxe\",\"nbt\":\"{Damage:0}\",\"buy\":3}"), "f");
        assertNull(plain.nbt);
        assertEquals("f", plain.id);
    }

    @Test
    void saveThenLoadGivesTheSameShop() {
        var c = new ShopCategory("c1", "Gems", new ResourceLocation("minecraft:diamond"));
        c.entries.add(entry("e1", "diamond", 140, 56));
        var named = entry("e2", "diamond_sword", 800, 10);
        named.nbt = new CompoundTag();
        named.nbt.m_128359_("Owner", "Bob");
        c.entries.add(named);
        var empty = new ShopCategory("c2", "Empty", new ResourceLocation("minecraft:chest"));
        ShopManager.setCategories(new ArrayList<>(List.of(c, empty)));
        // The known-mods set is saved with the shop and must come back both as contents and as the
        // hasKnownMods flag.
        ShopManager.hasKnownMods = true;
        ShopManager.knownMods.addAll(Set.of("minecraft", "examplemod"));
        String before = dump(ShopManager.categories());
        ShopManager.save();

        ShopManager.setCategories(new ArrayList<>());
        ShopManager.knownMods.clear();
        ShopManager.hasKnownMods = false;
        ShopManager.load();
        assertEquals(before, dump(ShopManager.categories()));
        assertTrue(ShopManager.hasKnownMods);
        assertEquals(Set.of("minecraft", "examplemod"), ShopManager.knownMods);
        assertFalse(ShopManager.freshInstall);
        assertFalse(ShopManager.loadFailed);
    }

    @Test
    void missingFileIsAFreshInstall() {
        ShopManager.setCategories(new ArrayList<>(List.of(new ShopCategory("c", "Old", new ResourceLocation("minecraft:chest")))));
        ShopManager.load();
        assertTrue(ShopManager.freshInstall);
        assertTrue(ShopManager.categories().isEmpty());
        assertFalse(ShopManager.hasKnownMods);
        // Loading a missing file must not create one.
        assertFalse(Files.exists(file));
    }

    @Test
    void brokenFileKeepsTheShopIsCopiedAndIsNotOverwritten() throws Exception {
        Files.createDirectories(file.getParent());
        String broken = "{\"categories\": [ {\"name\": ";
        Files.writeString(file, broken);
        var kept = new ArrayList<ShopCategory>(List.of(new ShopCategory("c", "Kept", new ResourceLocation("minecraft:chest"))));
        ShopManager.setCategories(kept);

        ShopManager.load();
        assertTrue(ShopManager.loadFailed);
        // On a failed load the very list held in memory stays, not a copy and not an empty one.
        assertSame(kept, ShopManager.categories());
        // The unreadable text is kept beside the original as shop.json.broken.
        assertEquals(broken, Files.readString(file.resolveSibling("shop.json.broken")));
        ShopManager.save();
        // While loadFailed is set, save() leaves the broken file untouched so nothing the admin
        // could repair is lost.
        assertEquals(broken, Files.readString(file));

        // Once fixed, a load works again and clears the flag.
        Files.writeString(file, "{\"categories\":[]}");
        ShopManager.load();
        assertFalse(ShopManager.loadFailed);
        assertTrue(ShopManager.categories().isEmpty());

        // Deleting the broken file and loading again lifts the block on saving too.
        Files.writeString(file, broken);
        ShopManager.load();
        // A load with no file present clears loadFailed, which is what lets the save below write.
        Files.delete(file);
        ShopManager.load();
        ShopManager.save();
        assertTrue(Files.exists(file));
    }

    @Test
    void missingIdsAreGeneratedAndWrittenBack() throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"categories\":[{\"name\":\"Hand made\",\"entries\":["
                + "{\"item\":\"minecraft:stone\",\"buy\":6},{\"id\":\"keep\",\"item\":\"minecraft:dirt\",\"buy\":2}]}]}");
        // Ids missing from the file are generated on load and saved back at once; an existing id
        // is kept as written.
        ShopManager.load();
        var c = ShopManager.categories().get(0);
        var stone = c.entries.get(0);
        assertFalse(c.id.isEmpty());
        assertFalse(stone.id.isEmpty());
        assertEquals("keep", c.entries.get(1).id);

        var saved = obj(Files.readString(file)).getAsJsonArray("categories").get(0).getAsJsonObject();
        assertEquals(c.id, saved.get("id").getAsString());
        assertEquals(stone.id, saved.getAsJsonArray("entries").get(0).getAsJsonObject().get("id").getAsString());
        // The written ids stay the same on the next load.
        ShopManager.load();
        assertEquals(stone.id, ShopManager.categories().get(0).entries.get(0).id);
    }
}

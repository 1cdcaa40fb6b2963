package com.cyvito.bazaar.logic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvito.bazaar.Bazaar;

import java.io.Reader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Where do items actually come from in this modpack?
 *
 * This gathers the union of every item that the loot tables, loot modifiers and
 * recipes of the running server mention. An item outside that set has no known way
 * to be obtained.
 */
final class ItemSources {

    private ItemSources() {}

    /**
     * Returns the set of items any loot table, loot modifier or recipe file names, or null when
     * reading them failed as a whole. A single unreadable file is skipped by read and does not
     * make the result null.
     */
    static Set<Item> mentionedIn(MinecraftServer server) {
        try {
            long start = System.currentTimeMillis();
            Set<Item> out = new HashSet<>();
            int files = 0;
            ResourceManager rm = server.m_177941_();

            // Loot tables only name their items in "name" fields.
            for (Resource r : rm.m_214159_("loot_tables",
                    p -> p.m_135815_().endsWith(".json")).values()) {
                // Loot tables are read with anyString false, so only "name" fields count and free
                // text such as function arguments is not taken as an item.
                read(r, out, false);
                files++;
            }
            for (Resource r : rm.m_214159_("loot_modifiers",
                    p -> p.m_135815_().endsWith(".json")).values()) {
                // Modifiers name their items as plain strings, not as objects, so we
                // take every string and ask after the fact whether it was an item.
                read(r, out, true);
                files++;
            }
            for (Resource r : rm.m_214159_("recipes",
                    p -> p.m_135815_().endsWith(".json")).values()) {
                read(r, out, true);
                files++;
            }
            // The count covers all three folders together; a file that failed to parse is still
            // counted.
            Bazaar.LOG.info("Bazaar: checked {} recipe and loot files in {} ms to find items nobody can obtain",
                    files, System.currentTimeMillis() - start);
            return out;
        } catch (Throwable t) {
            // Returning null means "unknown", and "unknown" must be treated as
            // "assume it's fine".
            Bazaar.LOG.warn("Bazaar: could not read the loot tables and recipes ({}), "
                    + "so items nobody can obtain are not detected", t.toString());
            // Callers treat null as "assume obtainable", so a failure here can only make fewer
            // items unobtainable, never more.
            return null;
        }
    }

    /**
     * Parse one file and add what it names to out; any error in this file is swallowed so one bad
     * file cannot stop the scan of the rest.
     */
    private static void read(Resource r, Set<Item> out, boolean anyString) {
        try (Reader in = r.m_215508_()) {
            scan(JsonParser.parseReader(in), out, anyString);
        } catch (Throwable ignored) {}
    }

    /** Collect item names from whichever json fields look like item references. */
    private static void scan(JsonElement el, Set<Item> out, boolean anyString) {
        if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) scan(e, out, anyString);
            return;
        }
        if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            // A missing or non-primitive "type" becomes the empty string, which never ends in
            // "tag".
            String type = o.has("type") && o.get("type").isJsonPrimitive()
                    ? o.get("type").getAsString() : "";
            for (var e : o.entrySet()) {
                JsonElement v = e.getValue();
                String key = e.getKey();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    // The "type" value names a serializer or condition, not an item, so it is
                    // skipped even when every string counts.
                    if (key.equals("type")) continue;
                    // Unless every string counts, only "name" fields are read as items.
                    if (anyString || key.equals("name")) {
                        // A value is a tag when its key is "tag" or the object's type
                        // ends in "tag".
                        add(v.getAsString(), key.equals("tag") || type.endsWith("tag"), out);
                    }
                } else {
                    scan(v, out, anyString);
                }
            }
            return;
        }
        // A bare string inside an array is only taken when anyString is set; loot tables never
        // reach this branch.
        if (anyString && el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            add(el.getAsString(), false, out);
        }
    }

    private static void add(String id, boolean tag, Set<Item> out) {
        // Read it as a tag when the field says so or it starts with "#", otherwise as
        // an item; a miss costs nothing.
        boolean hash = id.startsWith("#");
        // An id that does not parse gives null and is dropped; a leading "#" is stripped first so
        // "#ns:path" resolves as the tag "ns:path".
        ResourceLocation rl = ResourceLocation.m_135820_(hash ? id.substring(1) : id);
        if (rl == null) return;
        if (tag || hash) {
            ITagManager<Item> tags = ForgeRegistries.ITEMS.tags();
            // Every member of the tag is added; an unknown tag adds nothing.
            if (tags != null) for (Item it : tags.getTag(TagKey.m_203882_(Registries.f_256913_, rl))) out.add(it);
        } else if (ForgeRegistries.ITEMS.containsKey(rl)) {
            out.add(ForgeRegistries.ITEMS.getValue(rl));
        }
    }
}

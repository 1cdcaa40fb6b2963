// Stand-in for Forge's ForgeRegistry: a defaulted registry in registration order, with tags read from data/*/tags/<folder>/.
package net.minecraftforge.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final MappedRegistry<V> entries = new MappedRegistry<>();
    private final ResourceLocation defaultKey;
    private final String tagFolder;
    private Map<ResourceLocation, Set<V>> tags;

    public ForgeRegistry(ResourceLocation defaultKey, String tagFolder) {
        this.defaultKey = defaultKey;
        this.tagFolder = tagFolder;
    }

    public V register(ResourceLocation key, V value) {
        return entries.register(key, value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return entries.m_7745_(key) != null;
    }

    /** An unknown key gives the default value, as for a defaulted registry. */
    @Override
    public V getValue(ResourceLocation key) {
        V v = entries.m_7745_(key);
        return v != null ? v : entries.m_7745_(defaultKey);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return entries.m_7981_(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return entries.m_6566_();
    }

    @Override
    public Iterator<V> iterator() {
        return entries.iterator();
    }

    @Override
    public synchronized ITagManager<V> tags() {
        // Tags are built once, on the first call, and kept; unlike Forge, they are not rebuilt
        // when data packs reload.
        if (tags == null) {
            Map<ResourceLocation, JsonObject> files = new HashMap<>();
            // Tag files are keyed by location, so there is one file per tag and the "replace" flag
            // is ignored; vanilla instead merges a tag's files from all data packs.
            for (Map.Entry<ResourceLocation, Resource> e : new ResourceManager().m_214159_("tags/" + tagFolder, p -> p.m_135815_().endsWith(".json")).entrySet()) {
                String path = e.getKey().m_135815_();
                try (var r = e.getValue().m_215508_()) {
                    files.put(new ResourceLocation(e.getKey().m_135827_(), path.substring(tagFolder.length() + 6, path.length() - 5)),
                            JsonParser.parseReader(r).getAsJsonObject());
                } catch (Exception ex) {
                    throw new IllegalStateException("Bad tag file " + e.getKey(), ex);
                }
            }
            tags = new HashMap<>();
            for (ResourceLocation id : files.keySet()) resolve(id, files, new LinkedHashSet<>());
        }
        return key -> new TagView(tags.getOrDefault(key.location(), Set.of()));
    }

    private Set<V> resolve(ResourceLocation id, Map<ResourceLocation, JsonObject> files, Set<ResourceLocation> path) {
        Set<V> done = tags.get(id);
        if (done != null) return done;
        Set<V> out = new LinkedHashSet<>();
        JsonObject file = files.get(id);
        if (file == null || !path.add(id)) return out;
        for (JsonElement v : file.getAsJsonArray("values")) {
            String ref = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
            if (ref.startsWith("#")) {
                out.addAll(resolve(new ResourceLocation(ref.substring(1)), files, path));
            } else if (containsKey(new ResourceLocation(ref))) {
                out.add(entries.m_7745_(new ResourceLocation(ref)));
            }
        }
        tags.put(id, out);
        return out;
    }

    private final class TagView implements ITag<V> {
        private final Set<V> members;

        TagView(Set<V> members) {
            this.members = members;
        }

        @Override
        public boolean contains(V value) {
            return members.contains(value);
        }

        @Override
        public boolean isEmpty() {
            return members.isEmpty();
        }

        @Override
        public Iterator<V> iterator() {
            return members.iterator();
        }
    }
}

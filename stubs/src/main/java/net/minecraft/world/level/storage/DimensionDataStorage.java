// Stand-in for the game's DimensionDataStorage: one SavedData instance per name, read from and saved to <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path f = file(n);
            if (!Files.exists(f)) return create.get();
            // The file is text NBT, not the game's compressed NBT, and a read failure throws here,
            // where the game logs it and creates fresh data.
            try {
                return load.apply(TagParser.m_129359_(Files.readString(f, StandardCharsets.UTF_8)).m_128469_("data"));
            } catch (Exception e) {
                throw new IllegalStateException("Could not read saved data " + f, e);
            }
        });
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    /** save: writes every dirty saved data */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            try {
                data.m_77757_(file(name));
            } catch (IOException e) {
                throw new IllegalStateException("Could not save " + name, e);
            }
        });
    }
}

// Stand-in for Forge's ModList: the loaded mods' ids and display names, read from every META-INF/mods.toml and stub/mods.json on the classpath.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.packs.resources.ResourceManager;

public class ModList {
    private static ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public record ModInfo(String modId, String displayName) {
        public String getDisplayName() {
            return displayName;
        }
    }

    public record ModContainer(ModInfo info) {
        public String getModId() {
            return info.modId();
        }

        public ModInfo getModInfo() {
            return info;
        }
    }

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
            try {
                for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                    try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Config mod : new TomlParser().parse(r).<java.util.List<Config>>get("mods")) {
                            instance.add(mod.get("modId"), mod.getOrElse("displayName", (String) mod.get("modId")));
                        }
                    }
                }
                for (URL url : ResourceManager.classpathFiles("stub", p -> p.endsWith("/mods.json")).values()) {
                    try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                            instance.add(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the mod list", e);
            }
        }
        return instance;
    }

    private void add(String id, String name) {
        // A repeated id keeps its first entry without complaint, whereas Forge's loader refuses
        // duplicate mod ids.
        mods.putIfAbsent(id, new ModContainer(new ModInfo(id, name)));
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public java.util.Collection<ModContainer> getMods() {
        return mods.values();
    }
}

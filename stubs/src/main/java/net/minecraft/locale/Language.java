// Stand-in for the game's Language: en_us names read from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    private static Language instance;
    private final Map<String, String> names = new HashMap<>();

    /** getInstance */
    public static synchronized Language m_128107_() {
        // This instance is built once and never replaced; the game's Language can be swapped with
        // Language.inject when the language changes.
        if (instance == null) {
            instance = new Language();
            for (URL url : ResourceManager.classpathFiles("assets", p -> p.endsWith("/lang/en_us.json")).values()) {
                try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                        instance.names.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (Exception ex) {
                    throw new IllegalStateException("Bad language file " + url, ex);
                }
            }
        }
        return instance;
    }

    /** has */
    public boolean m_6722_(String key) {
        return names.containsKey(key);
    }

    public String getOrDefault(String key) {
        return names.getOrDefault(key, key);
    }
}

// Stand-in for the game's BuiltInRegistries: the creative tabs, read from stub/tabs.json.
package net.minecraft.core.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * tabs.json: "ns:tab": {"title": lang key, "type": category (default) or another CreativeModeTab.Type,
 * "icon": item id, "items": ["ns:item" or "ns:item{snbt}", ...]}.
 */
public final class BuiltInRegistries {
    /** CREATIVE_MODE_TAB */
    public static final Registry<CreativeModeTab> f_279662_ = tabs();

    private BuiltInRegistries() {
    }

    private static Registry<CreativeModeTab> tabs() {
        MappedRegistry<CreativeModeTab> reg = new MappedRegistry<>();
        // The game registers tabs in code and then freezes the registry; here every matching
        // classpath file is read once, at class load, and a tab id that repeats replaces the
        // earlier tab.
        for (URL url : ResourceManager.classpathFiles("stub", p -> p.endsWith("/tabs.json")).values()) {
            try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                    JsonObject o = e.getValue().getAsJsonObject();
                    List<String> items = new ArrayList<>();
                    if (o.has("items")) o.getAsJsonArray("items").forEach(i -> items.add(i.getAsString()));
                    String icon = o.get("icon").getAsString();
                    reg.register(new ResourceLocation(e.getKey()), new CreativeModeTab(Component.m_237115_(o.get("title").getAsString()),
                            CreativeModeTab.Type.valueOf(o.has("type") ? o.get("type").getAsString().toUpperCase(Locale.ROOT) : "CATEGORY"),
                            () -> stack(icon), () -> items.stream().map(BuiltInRegistries::stack).filter(s -> !s.m_41619_()).toList()));
                }
            } catch (Exception ex) {
                throw new IllegalStateException("Bad tab list " + url, ex);
            }
        }
        return reg;
    }

    private static ItemStack stack(String spec) {
        int brace = spec.indexOf('{');
        String id = brace < 0 ? spec : spec.substring(0, brace);
        ItemStack s = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
        if (brace >= 0) {
            try {
                s.m_41751_(TagParser.m_129359_(spec.substring(brace)));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Bad item tag in " + spec, ex);
            }
        }
        return s;
    }
}

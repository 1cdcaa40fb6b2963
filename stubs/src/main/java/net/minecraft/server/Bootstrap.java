// Stand-in for the game's Bootstrap: registers the stand-in world's items from stub/items.json, air first.
package net.minecraft.server;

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

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Each entry of items.json is "ns:path": {properties}; a property left out takes the game's default.
 * stack (64), durability (0; above 0 the stack size is 1), rarity (common), food [nutrition, effect...],
 * block (destroy time; -1 unbreakable), bucket (true).
 */
public final class Bootstrap {
    private static ForgeRegistry<Item> items;

    private Bootstrap() {
    }

    public static synchronized ForgeRegistry<Item> items() {
        if (items == null) {
            items = new ForgeRegistry<>(new ResourceLocation("minecraft:air"), "items");
            items.register(new ResourceLocation("minecraft:air"), new Item(64, 0, Rarity.COMMON, null));
            for (URL url : ResourceManager.classpathFiles("stub", p -> p.endsWith("/items.json")).values()) {
                try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                        items.register(new ResourceLocation(e.getKey()), item(e.getValue().getAsJsonObject()));
                    }
                } catch (Exception ex) {
                    throw new IllegalStateException("Bad item list " + url, ex);
                }
            }
        }
        return items;
    }

    private static Item item(JsonObject o) {
        int stack = o.has("stack") ? o.get("stack").getAsInt() : 64;
        Rarity rarity = o.has("rarity") ? Rarity.valueOf(o.get("rarity").getAsString().toUpperCase(Locale.ROOT)) : Rarity.COMMON;
        if (o.has("block")) return new BlockItem(new Block(o.get("block").getAsFloat()), stack, rarity);
        if (o.has("bucket")) return new BucketItem(stack, rarity);
        FoodProperties food = null;
        if (o.has("food")) {
            var arr = o.getAsJsonArray("food");
            List<String> effects = new ArrayList<>();
            for (int i = 1; i < arr.size(); i++) effects.add(arr.get(i).getAsString());
            food = new FoodProperties(arr.get(0).getAsInt(), effects);
        }
        return new Item(stack, o.has("durability") ? o.get("durability").getAsInt() : 0, rarity, food);
    }
}

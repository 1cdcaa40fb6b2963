// Stand-in for the game's RecipeManager: parses the vanilla-format recipe files under data/<ns>/recipes/.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOG = LoggerFactory.getLogger("RecipeManager");
    private final List<Recipe<?>> recipes = new ArrayList<>();

    public RecipeManager(ResourceManager resources) {
        // Files whose Forge "conditions" are false are still loaded here; the game's manager skips
        // them.
        for (Map.Entry<ResourceLocation, Resource> e : resources.m_214159_("recipes", p -> p.m_135815_().endsWith(".json")).entrySet()) {
            String path = e.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(e.getKey().m_135827_(), path.substring("recipes/".length(), path.length() - 5));
            try (var r = e.getValue().m_215508_()) {
                Recipe<?> recipe = parse(id, JsonParser.parseReader(r).getAsJsonObject());
                if (recipe != null) recipes.add(recipe);
            } catch (Exception ex) {
                LOG.error("Parsing error loading recipe {}", id, ex);
            }
        }
        LOG.info("Loaded {} recipes", recipes.size());
    }

    private static Recipe<?> parse(ResourceLocation id, JsonObject o) {
        String type = new ResourceLocation(o.get("type").getAsString()).toString();
        RecipeType<?> kind = new RecipeType<>(type);
        switch (type) {
            case "minecraft:crafting_shaped": {
                List<Ingredient> slots = new ArrayList<>();
                JsonObject key = o.getAsJsonObject("key");
                // There is no check on row widths, grid size or unused keys, which the game's
                // shaped recipe enforces; a symbol missing from the key fails in parsing and is
                // logged.
                for (JsonElement row : o.getAsJsonArray("pattern")) {
                    for (char c : row.getAsString().toCharArray()) {
                        slots.add(c == ' ' ? Ingredient.f_43901_ : Ingredient.m_43917_(key.get(String.valueOf(c))));
                    }
                }
                return new ShapedRecipe(id, kind, slots, result(o.get("result")));
            }
            case "minecraft:crafting_shapeless": {
                List<Ingredient> slots = new ArrayList<>();
                for (JsonElement i : o.getAsJsonArray("ingredients")) slots.add(Ingredient.m_43917_(i));
                return new ShapelessRecipe(id, kind, slots, result(o.get("result")));
            }
            case "minecraft:smelting", "minecraft:blasting", "minecraft:smoking", "minecraft:campfire_cooking":
                return new AbstractCookingRecipe(id, kind, List.of(Ingredient.m_43917_(o.get("ingredient"))), result(o.get("result")));
            case "minecraft:stonecutting": {
                ItemStack out = result(o.get("result"));
                if (o.has("count")) out.m_41764_(o.get("count").getAsInt());
                return new SingleItemRecipe(id, kind, List.of(Ingredient.m_43917_(o.get("ingredient"))), out);
            }
            case "minecraft:smithing_transform":
                return new SmithingTransformRecipe(id, kind, Ingredient.m_43917_(o.get("template")), Ingredient.m_43917_(o.get("base")),
                        Ingredient.m_43917_(o.get("addition")), result(o.get("result")));
            // Types the game handles, such as minecraft:smithing_trim and
            // minecraft:crafting_decorated_pot, land here and are dropped with a warning.
            default:
                if (type.startsWith("minecraft:crafting_special_")) return new CustomRecipe(id, kind);
                LOG.warn("Unknown recipe type {} in {}", type, id);
                return null;
        }
    }

    /** A result: an item id, or {"item": id, "count": n}. */
    private static ItemStack result(JsonElement json) {
        boolean plain = json.isJsonPrimitive();
        var id = new ResourceLocation(plain ? json.getAsString() : json.getAsJsonObject().get("item").getAsString());
        if (!ForgeRegistries.ITEMS.containsKey(id)) throw new IllegalArgumentException("Unknown item '" + id + "'");
        int count = plain || !json.getAsJsonObject().has("count") ? 1 : json.getAsJsonObject().get("count").getAsInt();
        return new ItemStack(ForgeRegistries.ITEMS.getValue(id), count);
    }

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_() {
        return Collections.unmodifiableList(recipes);
    }
}

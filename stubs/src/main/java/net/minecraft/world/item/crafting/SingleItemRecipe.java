// Stand-in for the game's SingleItemRecipe: a stonecutting recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Concrete here; the game's is abstract.
 */
public class SingleItemRecipe extends BaseRecipe {
    public SingleItemRecipe(ResourceLocation id, RecipeType<?> type, List<Ingredient> ingredients, ItemStack result) {
        super(id, type, ingredients, result);
    }
}

// Stand-in for the game's ShapelessRecipe: a shapeless crafting recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe extends BaseRecipe {
    public ShapelessRecipe(ResourceLocation id, RecipeType<?> type, List<Ingredient> ingredients, ItemStack result) {
        super(id, type, ingredients, result);
    }
}

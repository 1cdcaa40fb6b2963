// Stand-in for the game's ShapedRecipe: a shaped crafting recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe extends BaseRecipe {
    public ShapedRecipe(ResourceLocation id, RecipeType<?> type, List<Ingredient> ingredients, ItemStack result) {
        super(id, type, ingredients, result);
    }
}

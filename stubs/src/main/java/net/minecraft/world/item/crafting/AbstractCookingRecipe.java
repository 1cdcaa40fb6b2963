// Stand-in for the game's AbstractCookingRecipe: a smelting, blasting, smoking or campfire recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class AbstractCookingRecipe extends BaseRecipe {
    public AbstractCookingRecipe(ResourceLocation id, RecipeType<?> type, List<Ingredient> ingredients, ItemStack result) {
        super(id, type, ingredients, result);
    }
}

// Stand-in part of the game's recipe classes: what every parsed recipe holds.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Has no matching or assembling: a recipe here only reports its id, type, ingredients and result.
 */
public abstract class BaseRecipe implements Recipe<Object> {
    private final ResourceLocation id;
    private final RecipeType<?> type;
    private final NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
    private final ItemStack result;

    protected BaseRecipe(ResourceLocation id, RecipeType<?> type, List<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.type = type;
        this.ingredients.addAll(ingredients);
        this.result = result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return type;
    }
}

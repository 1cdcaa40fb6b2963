// Stand-in for the game's CustomRecipe: a special crafting recipe worked out in code, with no ingredients or result in its file.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class CustomRecipe extends BaseRecipe {
    public CustomRecipe(ResourceLocation id, RecipeType<?> type) {
        super(id, type, List.of(), ItemStack.f_41583_);
    }
}

// Stand-in for the game's SmithingTransformRecipe: template, base and addition kept in private fields; its ingredient list is empty.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SmithingTransformRecipe extends BaseRecipe {
    /** template */
    private final Ingredient f_265949_;
    /** base */
    private final Ingredient f_265888_;
    /** addition */
    private final Ingredient f_265907_;

    public SmithingTransformRecipe(ResourceLocation id, RecipeType<?> type, Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        super(id, type, List.of(), result);
        this.f_265949_ = template;
        this.f_265888_ = base;
        this.f_265907_ = addition;
    }
}

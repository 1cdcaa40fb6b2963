// Stand-in for the game's RecipeType: the kind of a recipe, named by its id.
package net.minecraft.world.item.crafting;

public record RecipeType<T>(String id) {
    @Override
    public String toString() {
        return id;
    }
}

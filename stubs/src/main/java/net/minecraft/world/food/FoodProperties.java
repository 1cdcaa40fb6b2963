// Stand-in for the game's FoodProperties: nutrition and the effects eating gives.
package net.minecraft.world.food;

import java.util.List;

public class FoodProperties {
    private final int nutrition;
    private final List<String> effects;

    public FoodProperties(int nutrition, List<String> effects) {
        this.nutrition = nutrition;
        this.effects = effects;
    }

    /** getNutrition */
    public int m_38744_() {
        return nutrition;
    }

    /** getEffects */
    public List<String> m_38749_() {
        return effects;
    }
}

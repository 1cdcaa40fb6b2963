// Stand-in for the game's Item: the properties the mod reads, set from the stand-in world's items.json.
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    @Nullable
    private final FoodProperties food;

    public Item(int maxStackSize, int maxDamage, Rarity rarity, @Nullable FoodProperties food) {
        this.maxStackSize = maxDamage > 0 ? 1 : maxStackSize;
        this.maxDamage = maxDamage;
        this.rarity = rarity;
        this.food = food;
    }

    /** getFoodProperties */
    @Nullable
    public FoodProperties m_41473_() {
        return food;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Rarity getRarity() {
        return rarity;
    }

    /** getDescriptionId: item.ns.path */
    public String m_5524_() {
        var key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
    }

    /**
     * toString gives the full registry id with its namespace here, where the game's Item gives
     * only the path.
     */
    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(this));
    }
}

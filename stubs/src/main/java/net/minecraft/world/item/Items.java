// Stand-in for the game's Items: the item fields the mod names, looked up in the stand-in world's registry.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41852_ = get("air");
    public static final Item f_41905_ = get("stone");
    public static final Item f_41829_ = get("bedrock");
    public static final Item f_42009_ = get("chest");
    public static final Item f_42329_ = get("dirt");
    public static final Item f_42385_ = get("iron_pickaxe");
    public static final Item f_42388_ = get("diamond_sword");
    public static final Item f_42398_ = get("stick");
    public static final Item f_42412_ = get("arrow");
    public static final Item f_42415_ = get("diamond");
    public static final Item f_42418_ = get("netherite_ingot");
    public static final Item f_42419_ = get("netherite_scrap");
    public static final Item f_42446_ = get("bucket");
    public static final Item f_42454_ = get("leather");
    public static final Item f_42455_ = get("milk_bucket");
    public static final Item f_42616_ = get("emerald");
    public static final Item f_151050_ = get("raw_iron");
    public static final Item f_151058_ = get("bundle");

    private Items() {
    }

    private static Item get(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        // A missing id fails static init of Items here; the game's Items never lacks these.
        if (!ForgeRegistries.ITEMS.containsKey(id)) throw new IllegalStateException("The stand-in world has no item " + id);
        return ForgeRegistries.ITEMS.getValue(id);
    }
}

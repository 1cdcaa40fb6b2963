// Stand-in for Forge's ForgeRegistries: the item registry, filled from the stand-in world.
package net.minecraftforge.registries;

import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = Bootstrap.items();

    private ForgeRegistries() {
    }
}

// Stand-in for Forge's ItemHandlerHelper: gives a player items; what does not fit would drop at its feet (the stand-in has no world, so it is lost).
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    public static void giveItemToPlayer(Player player, ItemStack stack) {
        player.m_150109_().m_36054_(stack);
    }
}

// Stand-in for Forge's IItemHandler: an inventory seen as slots.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * Forge's IItemHandler also has isItemValid; this stub does not.
 */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** What did not fit is returned. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);
}

// Stand-in for the game's BlockItem: an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, int maxStackSize, Rarity rarity) {
        super(maxStackSize, 0, rarity, null);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() {
        return block;
    }

    /** block descriptions are block.ns.path in the game */
    @Override
    public String m_5524_() {
        return super.m_5524_().replaceFirst("^item\\.", "block.");
    }
}

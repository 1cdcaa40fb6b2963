// Stand-in for the game's BucketItem: an empty or filled bucket.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(int maxStackSize, Rarity rarity) {
        super(maxStackSize, 0, rarity, null);
    }
}

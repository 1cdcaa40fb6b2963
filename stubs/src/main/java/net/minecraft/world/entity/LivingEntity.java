// Stand-in for the game's LivingEntity: the hands.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    /** getItemInHand */
    public abstract ItemStack m_21120_(InteractionHand hand);

    /** setItemInHand */
    public abstract void m_21008_(InteractionHand hand, ItemStack stack);
}

// Stand-in for Forge's ItemStackHandler: an IItemHandler over its own slots.
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    protected final NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) {
        stacks = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack have = stacks.get(slot);
        // There is no isItemValid check here, so any stack is accepted, while Forge's handler
        // refuses stacks its isItemValid rejects.
        if (!have.m_41619_() && !ItemStack.m_150942_(have, stack)) return stack;
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_()) - have.m_41613_();
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.m_41613_());
        // No onContentsChanged hook fires after a change, unlike Forge's ItemStackHandler.
        if (!simulate) {
            ItemStack put = stack.m_41777_();
            put.m_41764_(have.m_41613_() + moved);
            stacks.set(slot, put);
        }
        if (moved == stack.m_41613_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        rest.m_41764_(stack.m_41613_() - moved);
        return rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack have = stacks.get(slot);
        if (amount <= 0 || have.m_41619_()) return ItemStack.f_41583_;
        int n = Math.min(amount, Math.min(have.m_41613_(), have.m_41741_()));
        ItemStack out = have.m_41777_();
        out.m_41764_(n);
        if (!simulate) {
            if (n == have.m_41613_()) stacks.set(slot, ItemStack.f_41583_);
            else have.m_41774_(n);
        }
        return out;
    }
}

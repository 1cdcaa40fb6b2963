// Stand-in for the game's Inventory: 36 main slots (0 to 8 the hotbar), the offhand and the selected slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** selected */
    public int f_35977_;

    /** getSelected */
    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /** getMaxStackSize */
    public int m_6893_() {
        return 64;
    }

    /**
     * add: merges into matching stacks (the selected slot and the offhand first), then fills empty main
     * slots; the stack shrinks by what was taken, and the result says whether anything was.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        int max = Math.min(stack.m_41741_(), m_6893_());
        merge(f_35974_, f_35977_, stack, max);
        merge(f_35976_, 0, stack, max);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) merge(f_35974_, i, stack, max);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int n = Math.min(max, stack.m_41613_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(n);
                f_35974_.set(i, put);
                stack.m_41774_(n);
            }
        }
        // The game also zeroes a creative-mode player's leftover and returns true; this stub keeps
        // the leftover.
        return stack.m_41613_() < before;
    }

    private static void merge(NonNullList<ItemStack> slots, int i, ItemStack stack, int max) {
        ItemStack have = slots.get(i);
        if (stack.m_41619_() || have.m_41619_() || !ItemStack.m_150942_(have, stack)) return;
        int n = Math.min(stack.m_41613_(), max - have.m_41613_());
        if (n <= 0) return;
        have.m_41769_(n);
        stack.m_41774_(n);
    }

    /** clearContent */
    public void m_6211_() {
        f_35974_.clear();
        f_35975_.clear();
        f_35976_.clear();
    }
}

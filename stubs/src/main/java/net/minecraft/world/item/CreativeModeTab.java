// Stand-in for the game's CreativeModeTab: title, icon and the items it lists once its contents are built.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    public enum Type {
        CATEGORY, INVENTORY, HOTBAR, SEARCH
    }

    private final Component title;
    private final Type type;
    private final Supplier<ItemStack> icon;
    private final Supplier<List<ItemStack>> contents;
    private List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component title, Type type, Supplier<ItemStack> icon, Supplier<List<ItemStack>> contents) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.contents = contents;
    }

    /** getType */
    public Type m_257962_() {
        return type;
    }

    /** getDisplayName */
    public Component m_40786_() {
        return title;
    }

    /** getIconItem */
    public ItemStack m_40787_() {
        return icon.get();
    }

    /** getDisplayItems: empty until the contents are built */
    public Collection<ItemStack> m_260957_() {
        return displayItems;
    }

    /** buildContents */
    public void m_269498_() {
        displayItems = new ArrayList<>(contents.get());
    }
}

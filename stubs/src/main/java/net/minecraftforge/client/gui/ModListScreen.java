// Stand-in for Forge's ModListScreen: the loaded mods, one row each; a click selects a row and shows its id.
package net.minecraftforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

public class ModListScreen extends Screen {
    private static final int TOP = 35;
    private static final int ROW = 30;
    private final Screen parent;
    private final List<ModList.ModContainer> mods = new ArrayList<>(ModList.get().getMods());
    private int selected = -1;

    public ModListScreen(Screen parent) {
        super(Component.m_237113_("Mods"));
        this.parent = parent;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.m_280137_(f_96547_, title.getString(), f_96543_ / 2, 8, -1);
        for (int i = 0; i < mods.size(); i++) {
            g.m_280056_(f_96547_, (i == selected ? "> " : "") + mods.get(i).getModInfo().getDisplayName(), 10, TOP + i * ROW, -1, false);
        }
        if (selected >= 0) g.m_280056_(f_96547_, "Mod id: " + mods.get(selected).getModId(), 140, TOP, -1, false);
    }

    /**
     * Rows do not scroll, and there is no search field, config button or mod description panel as
     * in Forge's screen.
     */
    @Override
    public boolean m_6375_(double x, double y, int button) {
        int row = (int) ((y - TOP + ROW / 2.0) / ROW);
        if (x > 130 || row < 0 || row >= mods.size()) return false;
        selected = row;
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}

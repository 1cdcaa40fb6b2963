// Stand-in for the game's KeyBindsScreen: lists the options' key mappings with their keys, by category; scrolling moves the list.
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends Screen {
    private final Screen parent;
    private final Options options;
    private int scroll;

    public KeyBindsScreen(Screen parent, Options options) {
        super(Component.m_237113_("Key Binds"));
        this.parent = parent;
        this.options = options;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.m_280137_(f_96547_, title.getString(), f_96543_ / 2, 8, -1);
        int y = 24 - scroll;
        // Mappings appear in list order with the category on each row, while the game's screen
        // sorts them and heads each category once.
        for (KeyMapping m : options.keyMappings) {
            Language lang = Language.m_128107_();
            g.m_280056_(f_96547_, lang.getOrDefault(m.m_90858_()) + ": " + lang.getOrDefault(m.m_90860_()) + " = "
                    + m.m_90863_().getString(), 20, y, -1, false);
            y += 20;
        }
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        scroll = Math.max(0, Math.min(scroll - (int) delta * 20, Math.max(0, options.keyMappings.size() * 20 - 20)));
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}

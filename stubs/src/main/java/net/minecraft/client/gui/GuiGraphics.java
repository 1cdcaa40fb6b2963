// Stand-in for the game's GuiGraphics: draws nothing, but records each text drawn and where, so the console can print a screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record Text(int x, int y, String text) {
    }

    private final PoseStack pose = new PoseStack();
    /**
     * This record exists only in the stub: the game's GuiGraphics draws to the screen and keeps no
     * list of texts, and fill, renderItem and blit here draw and record nothing.
     */
    public final List<Text> texts = new ArrayList<>();

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    private void record(int x, int y, String s) {
        float[] at = pose.apply(x, y);
        if (!s.isEmpty()) texts.add(new Text(Math.round(at[0]), Math.round(at[1]), s));
    }

    /** drawString */
    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) {
        record(x, y, s);
        return x + font.m_92895_(s);
    }

    /** drawString */
    public int m_280614_(Font font, Component c, int x, int y, int color, boolean shadow) {
        return m_280056_(font, c.getString(), x, y, color, shadow);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String s, int x, int y, int color) {
        m_280056_(font, s, x - font.m_92895_(s) / 2, y, color, true);
    }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) m_280614_(font, lines.get(i), x + 12, y - 12 + i * 10, -1, true);
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** blit */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {
    }
}

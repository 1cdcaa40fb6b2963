// Stand-in for the game's Screen: size, font, input handlers (Escape closes it) and the modifier-key checks.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class Screen {
    protected final Component title;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;

    protected Screen(Component title) {
        this.title = title;
    }

    /** init(Minecraft, int, int) */
    public void m_6575_(Minecraft mc, int width, int height) {
        // The game's Screen also clears its widgets and calls the no-argument init here, while
        // this stub does neither.
        f_96541_ = mc;
        f_96547_ = mc.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
    }

    /** render */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics g) {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** mouseClicked */
    public boolean m_6375_(double x, double y, int button) {
        return false;
    }

    /** mouseScrolled */
    public boolean m_6050_(double x, double y, double delta) {
        return false;
    }

    /** keyPressed: Escape closes the screen */
    public boolean m_7933_(int key, int scan, int mods) {
        // The game also checks shouldCloseOnEsc and handles Tab and arrow-key focus moves here.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** charTyped */
    public boolean m_5534_(char c, int mods) {
        return false;
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        return InputConstants.held.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.held.contains(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return InputConstants.held.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.held.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** isPaste: Ctrl+V without Shift */
    public static boolean m_96630_(int key) {
        // The game also requires Alt to be up.
        return key == GLFW.GLFW_KEY_V && m_96637_() && !m_96638_();
    }

    /** getTooltipFromItem: the item's name */
    public static List<Component> m_280152_(Minecraft mc, ItemStack stack) {
        List<Component> out = new ArrayList<>();
        out.add(stack.m_41786_());
        return out;
    }
}

// Stand-in for the game's Minecraft: the client, with its player, screen, font, window and a queue of main-thread work.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** gameDirectory */
    public final File f_91069_;
    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    /** screen */
    @Nullable
    public Screen f_91080_;
    private final SoundManager sounds = new SoundManager();
    private final Window window = new Window(427, 240);
    private final RenderTarget mainTarget = new RenderTarget();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return sounds;
    }

    /** setScreen: the new screen gets the window's size and the font; null closes the screen */
    public void m_91152_(@Nullable Screen screen) {
        // Null only closes here; the game shows its title screen when no level is loaded. The old
        // screen's removed() is not called.
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainTarget;
    }

    /** stop */
    public void m_91395_() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** execute: queue work for the client's main loop */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    /** runAllTasks */
    public void m_18699_() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}

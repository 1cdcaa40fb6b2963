// Stand-in for the game's Screenshot: nothing is drawn, so no pixels are saved; the callback is told so.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    /** grab */
    public static void m_92295_(File gameDir, String name, RenderTarget target, Consumer<Component> done) {
        done.accept(Component.m_237113_("No screenshot saved as " + name + ": the stand-in draws nothing"));
    }
}

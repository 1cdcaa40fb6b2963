/*
 * Client-side hooks. register() adds the key mapping registration to the mod bus and the tick and
 * logout listeners to the Forge bus, plus ShotBot when the bazaar.shot system property is true.
 * Each client tick end handles presses of the open key by asking the server for the shop. Logging
 * out clears the cached shop so the next session starts empty.
 */
package com.cyvito.bazaar.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@OnlyIn(Dist.CLIENT)
public final class ClientEvents {

    public static final KeyMapping OPEN = new KeyMapping("key.bazaar.open",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_B, "key.categories.bazaar");

    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ClientEvents::registerKeys);
        MinecraftForge.EVENT_BUS.addListener(ClientEvents::tick);
        MinecraftForge.EVENT_BUS.addListener(ClientEvents::loggedOut);
        if (Boolean.getBoolean("bazaar.shot")) {
            ShotBot.register();
        }
    }

    private static void registerKeys(RegisterKeyMappingsEvent e) {
        e.register(OPEN);
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so presses are checked once per tick.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Looping until m_90859_ returns false handles every queued press in this tick. A request
        // is sent only while f_91074_ is set and f_91080_ is null.
        while (OPEN.m_90859_()) {
            if (mc.f_91074_ != null && mc.f_91080_ == null) {
                ClientShop.requestOpen(true);
            }
        }
    }

    private static void loggedOut(ClientPlayerNetworkEvent.LoggingOut e) {
        ClientShop.reset();
    }

    private ClientEvents() {
    }
}

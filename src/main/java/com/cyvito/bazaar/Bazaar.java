/*
 * Mod entry point that wires the common config, the network channel and the client-only hooks at
 * construction, then reacts to server events. Commands are registered on RegisterCommandsEvent.
 * ShopManager.load runs at server starting, so freshInstall and knownMods are already filled when
 * setupShop reads them at server started. setupShop either fills a fresh install, by auto setup or
 * with a small starter shop, or adds items only for mods missing from the recorded known set.
 */
package com.cyvito.bazaar;

import com.cyvito.bazaar.client.ClientEvents;
import com.cyvito.bazaar.command.ShopCommands;
import com.cyvito.bazaar.data.ShopDefaults;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.logic.AutoSetup;
import com.cyvito.bazaar.net.Net;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(Bazaar.ID)
public final class Bazaar {

    public static final String ID = "bazaar";
    public static final Logger LOG = LogUtils.getLogger();

    public Bazaar() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, BazaarConfig.SPEC);
        Net.init();
        MinecraftForge.EVENT_BUS.register(this);

        // The supplier-of-method-reference form keeps ClientEvents from being loaded at all on a
        // dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientEvents::register);
    }

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        ShopCommands.register(e.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent e) {
        ShopManager.load();
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent e) {
        // Catching Throwable means a broken setup is only logged: server start continues and the
        // self test below still runs.
        try {
            setupShop(e.getServer());
        } catch (Throwable t) {
            LOG.error("Bazaar: shop setup failed", t);
        }
        // Boolean.getBoolean reads a JVM system property, so this runs only when started with
        // -Dbazaar.selftest=true.
        if (Boolean.getBoolean("bazaar.selftest")) {
            SelfTest.run(e.getServer());
        }
    }

    private static void setupShop(MinecraftServer server) {
        if (ShopManager.freshInstall) {
            // Cleared before any work, so the flag is false whichever path follows, including a
            // failed auto setup.
            ShopManager.freshInstall = false;
            int added = 0;
            if (BazaarConfig.AUTO_SETUP_FIRST_RUN.get()) {
                try {
                    long t0 = System.currentTimeMillis();
                    AutoSetup.Report r = AutoSetup.run(server, AutoSetup.Mode.ADD, null);
                    added = r.entries();
                    LOG.info("Bazaar: first run, filled the shop with {} items in {} categories ({} ms)",
                            r.entries(), r.categories(), System.currentTimeMillis() - t0);
                } catch (Throwable t) {
                    LOG.error("Bazaar: first run auto setup failed, using the small starter shop instead", t);
                }
            }
            // Zero covers three cases: auto setup turned off, auto setup threw, or it found
            // nothing. The present mods are recorded as known here too, so the next start does not
            // treat every mod as new.
            if (added == 0) {
                ShopManager.setCategories(ShopDefaults.create());
                ShopManager.knownMods.addAll(AutoSetup.presentMods());
                ShopManager.hasKnownMods = true;
                ShopManager.bump();
                ShopManager.save();
                LOG.info("Bazaar: wrote a small starter shop, use /shop autosetup to fill it from every mod");
            }
            return;
        }
        if (!BazaarConfig.AUTO_ADD_NEW_MODS.get()) {
            return;
        }
        Set<String> present = AutoSetup.presentMods();
        if (!ShopManager.hasKnownMods) {
            // No known mods recorded yet: remember the current mods as the baseline
            // without adding anything.
            ShopManager.knownMods.addAll(present);
            ShopManager.hasKnownMods = true;
            ShopManager.save();
            return;
        }
        // Copied into a TreeSet so present stays untouched and the logged ids are sorted; e.g.
        // present {a,b,c} minus known {a,b} leaves {c}, and only c's items are passed to
        // AutoSetup.
        Set<String> fresh = new TreeSet<>(present);
        fresh.removeAll(ShopManager.knownMods);
        if (!fresh.isEmpty()) {
            // Not wrapped in its own try: a failure here reaches the catch in onServerStarted.
            AutoSetup.Report r = AutoSetup.run(server, AutoSetup.Mode.ADD, fresh);
            LOG.info("Bazaar: new mods {} added {} items to the shop", fresh, r.entries());
        }
    }
}

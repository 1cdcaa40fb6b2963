package com.cyvito.bazaar.client;

import com.cyvito.bazaar.Bazaar;
import com.cyvito.bazaar.data.ShopCategory;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Self-contained, single-threaded client test bot used purely for iterating on the UI.
 *
 * <p>It runs from an end-of-tick client handler only and never creates a thread. It walks
 * through a fixed script of clicks and key presses on the shop screen, saving a screenshot at
 * each interesting point, and stops the game when the script is done or a step fails.
 * Screenshots land in the game directory.
 */
@OnlyIn(Dist.CLIENT)
final class ShotBot {

    /**
     * Index of the next scripted step to run. It is incremented before the step body runs, so a
     * failure log reports the step after the one that failed.
     */
    private static int step;
    /**
     * Ticks left before the next step. The initial 120 gives the world and client time to settle
     * before anything is clicked.
     */
    private static int wait = 120;

    static void register() {
        MinecraftForge.EVENT_BUS.addListener(ShotBot::tick);
    }

    /**
     * This runs once per client tick, at the end phase only, and does nothing until both the
     * player and the level exist. Each call runs at most one step and then waits the number of
     * ticks that step asked for.
     */
    private static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // The countdown happens here rather than inside the steps, so a step only sets wait and
        // returns.
        if (wait > 0) { wait--; return; }
        try {
            run(mc);
        } catch (Throwable t) {
            Bazaar.LOG.error("SHOTBOT failed at step " + step, t);
            mc.m_91395_();
        }
    }

    /**
     * Counts entries across all client categories. It is used to log how adding an item, deleting
     * a category or Auto-fill changed the count. With no categories it returns 0.
     */
    private static int totalItems() {
        int sum = 0;
        for (ShopCategory c : ClientShop.categories) sum += c.entries.size();
        return sum;
    }

    /**
     * Fails the step when the current screen is not a ShopScreen, so every click or key press
     * below is guarded against acting on another screen.
     */
    private static ShopScreen screen(Minecraft mc) {
        if (mc.f_91080_ instanceof ShopScreen ss) return ss;
        throw new IllegalStateException("the shop screen is not open");
    }

    /** Click at local-panel coordinates, like the real player. */
    private static void click(Minecraft mc, double px, double py, int button) {
        ShopScreen ss = screen(mc);
        ss.m_6375_(ss.rawX(px), ss.rawY(py), button);
    }

    /**
     * Sends one character event per char, with modifiers 0. An empty string sends nothing.
     */
    private static void type(Minecraft mc, String s) {
        // The screen is looked up again for each character, so typing stops with an error as soon
        // as the shop screen closes.
        for (char c : s.toCharArray()) screen(mc).m_5534_(c, 0);
    }

    private static void key(Minecraft mc, int keyCode) {
        screen(mc).m_7933_(keyCode, 0, 0);
    }

    /**
     * The file name is given a .png suffix. The callback is empty, so the only trace of the save
     * is the log line below, which is written whether or not the save worked.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.m_92295_(mc.f_91069_, name + ".png", mc.m_91385_(), c -> {});
        Bazaar.LOG.info("SHOTBOT saved {}", name);
    }

    /**
     * Each case sets wait for the tick delay it needs before the next case. Any step number past
     * the last case ends the game.
     */
    private static void run(Minecraft mc) {
        switch (step++) {
            // Rebind the Open Shop key, then press it, to prove the rebound key works.
            case 0 -> {
                InputConstants.Key rebound = InputConstants.m_84851_("key.keyboard.k");
                ClientEvents.OPEN.m_90848_(rebound);
                // Rebuilds the key lookup so the new binding takes effect before the click below
                // is queued.
                KeyMapping.m_90854_();
                // Queue a click on the new key, as a real key press would.
                KeyMapping.m_90835_(rebound);
                Bazaar.LOG.info("SHOTBOT rebound Open Shop to {} and pressed it",
                        ClientEvents.OPEN.m_90863_().getString());
                // The 80 ticks let the queued key press be handled and the screen open.
                wait = 80;
            }
            case 1 -> {
                Bazaar.LOG.info("SHOTBOT the rebound key opened the shop: {}",
                        mc.f_91080_ instanceof ShopScreen);
                // Fails this step if the rebound key did not open the shop.
                screen(mc);
                shot(mc, "01_open");
                wait = 10;
            }
            // Try to buy.
            case 2 -> { click(mc, 164, 72, 0); wait = 50; }
            case 3 -> {
                shot(mc, "02_after_buy");
                // Switch to sell mode and search.
                click(mc, 58, 49, 0); wait = 20;
            }
            case 4 -> { shot(mc, "03_sell_tab"); click(mc, 58, 73, 0); wait = 10; }
            case 5 -> { click(mc, 200, 42, 0); type(mc, "diamond"); wait = 12; }
            case 6 -> {
                shot(mc, "04_search");
                click(mc, 58, 73, 0);
                wait = 10;
            }
            // Toggle Edit mode from the title bar; its button sits left of the balance display.
            case 7 -> {
                // Width of the balance display: the formatted balance text plus 28. The button
                // positions below are counted leftwards from 410 using this width, so they follow
                // the balance's text length.
                int bw = mc.f_91062_.m_92895_(ClientShop.fmt(ClientShop.balance)) + 28;
                // The Edit toggle sits 6 + 23 to the left of the balance display. For example,
                // with bw = 100 the click lands at x = 281.
                click(mc, 410 - bw - 6 - 23, 15, 0); wait = 10;
            }
            case 8 -> { shot(mc, "05_edit_mode"); click(mc, 164, 72, 0); wait = 12; }
            case 9 -> {
                shot(mc, "06_price_editor");
                // Turn the buy switch off in the price editor.
                click(mc, 104, 102, 0); wait = 10;
            }
            case 10 -> {
                shot(mc, "07_buy_switch_off");
                // the Auto price button
                click(mc, 178, 214, 0); wait = 40;
            }
            case 11 -> {
                shot(mc, "08_after_auto_price");
                // Escape the editor.
                key(mc, GLFW.GLFW_KEY_ESCAPE); wait = 6;
            }
            // Add an item, type its display name, and confirm.
            case 12 -> {
                Bazaar.LOG.info("SHOTBOT before add: {} categories, {} items",
                        ClientShop.categories.size(), totalItems());
                click(mc, 376, 42, 0); wait = 30;
            }
            case 13 -> {
                shot(mc, "09_item_picker");
                type(mc, "cactus"); wait = 12;
            }
            case 14 -> {
                click(mc, 39, 73, 0); wait = 70;
            }
            case 15 -> {
                Bazaar.LOG.info("SHOTBOT after add: {} items, first item of the first category"
                                + " is '{}', screen: {}",
                        totalItems(),
                        ClientShop.categories.isEmpty() || ClientShop.categories.get(0).entries.isEmpty()
                                ? "none" : ClientShop.categories.get(0).entries.get(0).name(),
                        screen(mc).debugState());
                shot(mc, "09b_item_added");
                key(mc, GLFW.GLFW_KEY_ESCAPE); wait = 8;
            }
            // Open the category editor and change its icon through the item picker.
            case 16 -> {
                click(mc, 58, 217, 0); wait = 12;
            }
            case 17 -> {
                shot(mc, "09c_edit_category");
                click(mc, 205, 133, 0); wait = 20;
            }
            case 18 -> {
                type(mc, "diamond"); wait = 12;
            }
            // Choose the first search result as the icon.
            case 19 -> { click(mc, 39, 73, 0); wait = 10; }
            // Save the editor, then reopen it and delete the category.
            case 20 -> { shot(mc, "09d_icon_chosen"); click(mc, 132, 183, 0); wait = 50; }
            case 21 -> {
                Bazaar.LOG.info("SHOTBOT first category icon is now {}",
                        ClientShop.categories.get(0).icon);
                click(mc, 58, 217, 0); wait = 12;
            }
            // This is clicked twice on purpose: the first click arms the delete and the second
            // confirms it.
            case 22 -> { click(mc, 211, 183, 0); click(mc, 211, 183, 0); wait = 50; }
            // The category is gone, together with its items.
            case 23 -> {
                Bazaar.LOG.info("SHOTBOT after deleting a category: {} categories, {} items",
                        ClientShop.categories.size(), totalItems());
                shot(mc, "09e_category_deleted");
                // Click Auto-fill in the title bar.
                int bw = mc.f_91062_.m_92895_(ClientShop.fmt(ClientShop.balance)) + 28;
                // The Auto-fill button sits further left than Edit: 6 + 46 + 4 + 31 from the
                // balance display. With bw = 100 that gives x = 223.
                click(mc, 410 - bw - 6 - 46 - 4 - 31, 15, 0); wait = 100;
            }
            case 24 -> {
                Bazaar.LOG.info("SHOTBOT after Auto-fill: {} categories, {} items, screen: {}",
                        ClientShop.categories.size(), totalItems(), screen(mc).debugState());
                shot(mc, "09f_after_autofill");
                wait = 4;
            }
            // Toggle Edit mode off again.
            case 25 -> {
                shot(mc, "10_edit_mode_sidebar");
                int bw = mc.f_91062_.m_92895_(ClientShop.fmt(ClientShop.balance)) + 28;
                click(mc, 410 - bw - 6 - 23, 15, 0); wait = 8;
            }
            // Sell mode, then Sell All, which asks for confirmation.
            case 26 -> { click(mc, 58, 49, 0); wait = 10; }
            case 27 -> { click(mc, 254, 42, 0); wait = 10; }
            case 28 -> { shot(mc, "11_sell_all_ready"); click(mc, 352, 42, 0); wait = 8; }
            case 29 -> { shot(mc, "12_sell_all_confirm"); click(mc, 352, 42, 0); wait = 50; }
            case 30 -> { shot(mc, "13_sold_everything"); key(mc, GLFW.GLFW_KEY_ESCAPE); wait = 6; }
            // Rebind Open Shop to B and open the controls screen.
            case 31 -> {
                ClientEvents.OPEN.m_90848_(InputConstants.m_84851_("key.keyboard.b"));
                KeyMapping.m_90854_();
                // Opens the controls screen directly with no parent screen, so leaving it returns
                // to no screen.
                mc.m_91152_(new KeyBindsScreen(null, mc.f_91066_));
                wait = 10;
            }
            // Scroll the key list down.
            case 32 -> {
                // Sixty scroll steps of -10 at the window centre move the list well down, toward
                // the mod's key category.
                for (int i = 0; i < 60; i++) {
                    mc.f_91080_.m_6050_(mc.m_91268_().m_85445_() / 2.0,
                            mc.m_91268_().m_85446_() / 2.0, -10.0);
                }
                wait = 8;
            }
            case 33 -> {
                shot(mc, "14_controls_screen");
                Bazaar.LOG.info("SHOTBOT Open Shop is bound to {} in category {}",
                        ClientEvents.OPEN.m_90863_().getString(),
                        ClientEvents.OPEN.m_90858_());
                mc.m_91152_(null);
                wait = 4;
            }
            // Open the mod list, select a row, and screenshot it.
            case 34 -> {
                mc.m_91152_(new ModListScreen(null));
                wait = 20;
            }
            case 35 -> {
                wait = 4;
            }
            case 36 -> {
                // Select the second row.
                mc.f_91080_.m_6375_(60, 95, 0);
                wait = 12;
            }
            case 37 -> {
                shot(mc, "15_mod_list");
                mc.m_91152_(null);
                wait = 4;
            }
            default -> {
                Bazaar.LOG.info("SHOTBOT DONE");
                mc.m_91395_();
            }
        }
    }

    private ShotBot() {}
}

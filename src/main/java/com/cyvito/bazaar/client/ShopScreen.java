/*
 * Draws and runs a client-side shop panel. Each frame, m_88315_ recomputes the panel's scale and
 * offset, maps the mouse into panel coordinates and rebuilds the clickable rectangles and the
 * tooltip. It then draws the header, category sidebar, item grid and trade bar, plus at most one
 * popup on top. Clicks are matched against the rectangles from the most recent frame, so input
 * only works after a frame has been drawn. Trades and admin edits only go to the server as
 * packets. When dataChanged is called with fresh ClientShop data, the screen realigns its tab,
 * selection and open editor, and typed input reaches whichever TextField holds focus.
 */
package com.cyvito.bazaar.client;

import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.logic.ShopService;
import com.cyvito.bazaar.net.Net;
import com.cyvito.bazaar.net.Packets;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.IntPredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * The shop, drawn entirely by hand on one rounded panel that scales as a whole.
 *
 * Hover glides and the panel settles in when opened. A long name shrinks to fit, a long list
 * scrolls, a disabled button says why in a tooltip.
 */
@OnlyIn(Dist.CLIENT)
public class ShopScreen extends Screen {

    // ---- layout (panel scales as a whole when the window is small) ----
    private static final int W = 420;
    /**
     * Logical panel size; all drawing and hit testing uses these coordinates, and the render pass
     * scales them down to fit a small window but never enlarges them.
     */
    private static final int H = 272;
    /**
     * Upper bound for the quantity box; quantity() and setQty both clamp into 1..99999, which also
     * matches the five-character limit on the qty field.
     */
    private static final int MAX_UNITS = 99999;

    // ---- palette ----
    private static final int PANEL = 0xFF12151C, EDGE = 0xFF2A3142, WELL = 0xFF171B26;
    /**
     * Every colour is ARGB with a full alpha byte; mix() forces alpha back to opaque and the
     * status fade replaces only the top byte.
     */
    private static final int CARD = 0xFF1C212E, CARD_HOV = 0xFF283048;
    private static final int SEL_BG = 0xFF232B40;
    private static final int HOV_BG = 0xFF1E2435;
    private static final int TEXT = 0xFFE8ECF4, MUTED = 0xFF8A93A8, ACCENT = 0xFF4ADE80;
    private static final int ACCENT_DIM = 0xFF2F8F57, GOLD = 0xFFFBBF24, RED = 0xFFF87171;
    private static final int BLUE = 0xFF60A5FA, FIELD = 0xFF0D1017, BTN = 0xFF2A3245;
    private static final int OFF_BG = 0xFF222836, OFF_TX = 0xFF5B647A;
    private static final int DARK_TX = 0xFF0B1610, DIALOG = 0xFF181C27;


    /**
     * Pseudo category id for the Sell tab, stored in catId like a real id; dataChanged tests for
     * it before the category lookup so a refresh does not reset the tab.
     */
    private static final String SELL_TAB = "@sell";

    /**
     * Selected tab: a category id, SELL_TAB, or null when there are no categories.
     */
    private String catId;
    /**
     * The selection is kept by id as well as by object so dataChanged can look the entry up again
     * after fresh data replaces the objects.
     */
    private String selId;
    private ShopEntry selEntry;

    private ShopEntry editEntry;
    /**
     * Id of a category just requested from the server; dataChanged switches the tab to it once it
     * shows up in ClientShop.
     */
    private String pendingCatId;

    /**
     * catScroll is the index of the first visible sidebar row, counting the Sell tab as row 0;
     * gridRow is the first visible row of the item grid. Both are clamped during drawing, so the
     * scroll handler can push them out of range freely.
     */
    private boolean editMode;
    private int catScroll;
    private int gridRow;

    /**
     * The search box accepts any printable character up to 32; the quantity box accepts digits
     * only, up to five.
     */
    private final TextField search = new TextField("Search the shop...", 32, null);
    private final TextField qty = new TextField("1", 5, Character::isDigit);
    /**
     * The field that receives typed characters and editing keys, compared by identity; null means
     * nothing is focused.
     */
    private TextField focus;

    // ---- popups ----
    private enum Popup {NONE, EDIT_ENTRY, EDIT_CAT, PICKER}

    /**
     * Only one popup can be open; while it is not NONE the shop beneath is still drawn, but it
     * registers no hover or hits.
     */
    private Popup popup = Popup.NONE;

    // ---- geometry + input plumbing ----
    private float sc = 1f;
    /**
     * Panel top-left in screen pixels, the mouse in panel coordinates, and the seconds since the
     * previous frame, all refreshed at the start of every render.
     */
    private int ox, oy;
    private double lx, ly;
    private float dt;

    /**
     * Nanosecond clock readings; lastNanos feeds the per-frame delta, and openedAt stays fixed to
     * drive the settle-in animation.
     */
    private long lastNanos = Util.m_137569_();
    private final long openedAt = Util.m_137569_();

    /**
     * A clickable rectangle in panel coordinates with a left-click action, an optional right-click
     * action, and a flag that suppresses the click sound.
     */
    private record Hit(int x, int y, int w, int h, Runnable action, Runnable right, boolean quiet) {
        boolean contains(double px, double py) {
            // Half-open bounds, so two adjacent rectangles never both claim the pixel on their
            // shared edge.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Rebuilt each frame in draw order; the click handler walks it backwards so the element drawn
     * last, the topmost, wins.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * True while the shop is drawn beneath an open popup; hov() and hit() check it so covered
     * widgets neither light up nor take clicks.
     */
    private boolean under;
    /**
     * Tooltip for this frame, set by whichever element assigns it while drawing and shown after
     * everything else.
     */
    private List<Component> tip;

    /**
     * Per-entry hover animation value from 0 to 1, keyed by entry id, so the glide continues
     * across frames and list changes.
     */
    private final Map<String, Float> hover = new HashMap<>();
    /**
     * Item types found in the inventory this frame; the Sell tab uses it as a quick filter before
     * counting matches.
     */
    private Set<Item> invItems = Set.of();
    /**
     * Memo for currentEntries, keyed by tab, search text and ClientShop.stamp.
     */
    private String cachedKey = "";
    private List<ShopEntry> cachedList = List.of();
    private String status = "";
    private boolean statusOk;
    private long statusAt;
    /**
     * Millisecond times for the trade debounce and for the sell-all confirmation window;
     * sellAllArmedAt of 0 means disarmed.
     */
    private long lastTrade;
    private long sellAllArmedAt;
    /**
     * Static, so the hotbar choice outlives this screen and applies the next time the shop is
     * opened in the same client run.
     */
    private static boolean keepHotbar = true;
    /**
     * The picker grid is 20 by 10 cells of 18 px, 360 by 180, which fits inside the 372 by 236
     * picker dialog.
     */
    private static final int PICK_COLS = 20;
    private static final int PICK_ROWS = 10;

    public ShopScreen() {
        super(Component.m_237113_("Shop"));
        // The field starts with empty text and only "1" as its hint, so the real text is set here
        // for quantity() to read 1 right away.
        qty.text = "1";
        // Opens on the first real category rather than the Sell tab; with no categories catId
        // stays null.
        if (!ClientShop.categories.isEmpty()) {
            catId = ClientShop.categories.get(0).id;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Called whenever fresh categories or balance arrive, so edits show live.
     */
    public void dataChanged() {
        // If the selected category vanished and this is not the Sell tab, fall back to the first
        // category, or null when the shop is empty.
        if (!SELL_TAB.equals(catId) && ClientShop.category(catId) == null) {
            catId = ClientShop.categories.isEmpty() ? null : ClientShop.categories.get(0).id;
        }
        // A category created from this screen becomes the tab once the refreshed list contains it;
        // until then pendingCatId waits across calls.
        if (pendingCatId != null && ClientShop.category(pendingCatId) != null) {
            catId = pendingCatId;
            pendingCatId = null;
        }
        // Fresh data may hold new objects, so the selection is looked up again by id and dropped
        // if the entry was removed.
        selEntry = selId == null ? null : ClientShop.find(selId);
        if (selEntry == null) {
            selId = null;
        }
        // The entry editor follows the live entry and closes if it was deleted. After autoPrice,
        // awaitAuto makes only the next refresh copy the server's suggested prices into the
        // fields; later refreshes leave typed text alone.
        if (popup == Popup.EDIT_ENTRY) {
            editEntry = ClientShop.find(editEntryId);
            if (editEntry == null) {
                closePopup();
            } else if (awaitAuto) {
                fillFields(editEntry);
                awaitAuto = false;
            }

        }
        // The category editor closes if its category was deleted; the new-category dialog, with a
        // null editCatId, is unaffected.
        if (popup == Popup.EDIT_CAT && editCatId != null && ClientShop.category(editCatId) == null) {
            closePopup();
        }
        // After an add from the picker or the held item, the new entry's id waits here until the
        // data contains it; then the search is cleared, the grid scrolls to the top and the editor
        // opens on it.
        if (pendingEditId != null) {
            ShopEntry e = ClientShop.find(pendingEditId);
            if (e != null) {
                pendingEditId = null;
                search.text = "";
                gridRow = 0;
                openEditEntry(e);
            }
        }
    }

    /**
     * Shows a status message in the header and plays a sound matching the outcome.
     */
    public void toast(String msg, boolean ok) {
        // statusAt is a millisecond reading; drawHeader shows the message for 4 seconds and fades
        // it over the last 800 ms.
        status = msg;
        statusOk = ok;
        statusAt = Util.m_137550_();
        // The sound event and pitch both depend on ok: one event at pitch 1.4 for success, another
        // at 1.0 for failure.
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(ok ? SoundEvents.f_11871_ : SoundEvents.f_12507_, ok ? 1.4f : 1f));
    }

    // ====================================================================================
    //                                     Data helpers
    // ====================================================================================

    private boolean onSellTab() {
        // The Sell tab only counts while the search is empty, because a search spans every
        // category and overrides the tab.
        return SELL_TAB.equals(catId) && search.text.trim().isEmpty();
    }

    private List<ShopEntry> currentEntries() {
        String q = search.text.trim().toLowerCase(Locale.ROOT);
        boolean sellTab = onSellTab();
        // The key includes ClientShop.stamp, so a data refresh invalidates the memo even when tab
        // and query are unchanged.
        String key = catId + "\n" + q + "\n" + ClientShop.stamp;
        // The Sell tab is never served from or stored in the memo, because its contents depend on
        // the inventory, which changes without touching the stamp.
        if (!sellTab && key.equals(cachedKey)) {
            return cachedList;
        }

        List<ShopEntry> out = new ArrayList<>();
        if (!q.isEmpty()) {
            // Searching looks across the whole shop and ignores the tab.
            for (ShopCategory c : ClientShop.categories) {
                for (ShopEntry e : c.entries) {
                    if (e.searchKey().contains(q)) {
                        out.add(e);
                    }
                }
            }
        } else if (sellTab) {
            for (ShopCategory c : ClientShop.categories) {
                for (ShopEntry e : c.entries) {
                    // Listed only when the shop buys it, its item type is in the inventory, and
                    // the player holds at least one full bundle.
                    if (e.sell >= 0 && invItems.contains(e.display().m_41720_()) && owned(e) >= e.count) {
                        out.add(e);
                    }
                }
            }
            // Sorted by value of whole bundles owned, highest first. For example sell 5, owned
            // 130, count 64 gives 2 units, worth 10. times() saturates, so huge values sort as the
            // maximum instead of wrapping negative.
            out.sort((a, b) -> Long.compare(times(b.sell, owned(b) / b.count), times(a.sell, owned(a) / a.count)));
        } else {
            ShopCategory c = ClientShop.category(catId);
            if (c != null) {
                out.addAll(c.entries);
            }
        }
        // Only non-Sell results are stored, matching the cache check above.
        if (!sellTab) {
            cachedKey = key;
            cachedList = out;
        }
        return out;
    }

    private long owned(ShopEntry e) {
        // Counts every matching item, hotbar and second list included.
        return ownedIn(e, false);
    }

    private long ownedIn(ShopEntry e, boolean skipHotbar) {
        // Returns 0 when there is no local player.
        Player p = Minecraft.m_91087_().f_91074_;
        if (p == null) {
            return 0;
        }
        long n = 0;
        List<ItemStack> items = p.m_150109_().f_35974_;
        // Starting at slot 9 skips the first nine slots of the main list, which the hotbar tooltip
        // calls the hotbar.
        for (int i = skipHotbar ? 9 : 0; i < items.size(); i++) {
            if (e.matches(items.get(i))) {
                n += items.get(i).m_41613_();
            }
        }
        // The second inventory list is also left out when skipping; the sell-all tooltip describes
        // this as leaving the off hand alone.
        if (!skipHotbar) {
            for (ItemStack s : p.m_150109_().f_35976_) {
                if (e.matches(s)) {
                    n += s.m_41613_();
                }
            }
        }
        return n;
    }

    public int rawX(double logical) {
        // Maps a panel coordinate to a screen pixel using the last frame's scale and offset: with
        // scale 0.5 and ox 100, logical 40 gives 120. It ignores the settle-in factor.
        return (int) Math.round(ox + logical * sc);
    }

    public int rawY(double logical) {
        return (int) Math.round(oy + logical * sc);
    }

    private int quantity() {
        try {
            // Empty or non-numeric text gives 1; numbers are clamped to 1..99999.
            return Mth.m_14045_(Integer.parseInt(qty.text), 1, MAX_UNITS);
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    private void setQty(long v) {
        // Clamped as a long before conversion, so a Max computed from a large balance still ends
        // up as 99999.
        qty.text = String.valueOf(Math.max(1, Math.min(v, MAX_UNITS)));
    }

    /**
     * Saturating multiply: clamps to Long.MAX_VALUE instead of wrapping.
     */
    private static long times(long a, long b) {
        // Used for every price total, so a huge price times a quantity shows as Long.MAX_VALUE
        // rather than a wrapped negative number.
        try {
            return Math.multiplyExact(a, b);
        } catch (ArithmeticException ex) {
            return Long.MAX_VALUE;
        }
    }

    // ====================================================================================
    //                                        Render
    // ====================================================================================

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        long now = Util.m_137569_();
        // Capped at 0.1 s so a long stall advances the hover glide by at most one capped step.
        dt = Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        m_280273_(g);

        // The scale leaves a 6 px margin on each side and never exceeds 1. In a 300 by 200 window:
        // min(288/420, 188/272) is about 0.686, and ox = round((300 - 288) / 2) = 6.
        sc = Math.min(1f, Math.min((f_96543_ - 12f) / W, (f_96544_ - 12f) / H));
        ox = Math.round((f_96543_ - W * sc) / 2f);
        oy = Math.round((f_96544_ - H * sc) / 2f);
        // Same conversion as tx/ty, done once per frame so hov() can test panel coordinates
        // directly.
        lx = (mx - ox) / sc;
        ly = (my - oy) / sc;
        // Clicks that arrive before the next frame are matched against the rectangles collected
        // below.
        hits.clear();
        tip = null;
        // The shop is drawn as covered whenever a popup is open; under is reset to false just
        // before the popup draws.
        under = popup != Popup.NONE;

        Player pl = Minecraft.m_91087_().f_91074_;
        // Collected once per frame from the same two inventory lists that ownedIn scans.
        Set<Item> items = new HashSet<>();
        if (pl != null) {
            for (ItemStack s : pl.m_150109_().f_35974_) {
                if (!s.m_41619_()) {
                    items.add(s.m_41720_());
                }
            }
            for (ItemStack s : pl.m_150109_().f_35976_) {
                if (!s.m_41619_()) {
                    items.add(s.m_41720_());
                }
            }
        }
        invItems = items;

        // Settle in: 140ms, out-quad.
        float t = Mth.m_14036_((now - openedAt) / 140_000_000f, 0f, 1f);
        // Ease-out over 140 ms from 0.94 to 1: halfway, t = 0.5 gives 1 - 0.25 = 0.75 and k =
        // 0.985.
        float k = 0.94f + 0.06f * (1f - (1f - t) * (1f - t));

        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        // Shifts by half the width and height lost to k so the shrinking panel stays centred.
        ps.m_252880_(ox + W * sc * (1f - k) / 2f, oy + H * sc * (1f - k) / 2f, 0f);
        ps.m_85841_(sc * k, sc * k, 1f);

        // frame: soft drop shadow, edge, panel
        rr(g, -2, 0, W + 4, H + 3, 7, 0x28000000);
        rr(g, -1, -1, W + 2, H + 2, 6, EDGE);
        rr(g, 0, 0, W, H, 5, PANEL);

        // Computed before drawing because drawBrowser needs the list, and the Sell tab also needs
        // invItems from above.
        List<ShopEntry> list = currentEntries();

        // Draw order matters for input: later sections add hits later, so they win where
        // rectangles overlap.
        drawHeader(g);
        drawSidebar(g);
        drawBrowser(g, list);
        drawBar(g);

        // The popup is pushed forward in depth so it covers the item icons drawn beneath it, then
        // the whole panel is dimmed.
        if (popup != Popup.NONE) {
            ps.m_85836_();
            ps.m_252880_(0f, 0f, 200f);
            under = false;
            rr(g, 0, 0, W, H, 5, 0xC8000000); // dim the shop
            switch (popup) {
                case EDIT_ENTRY -> drawEditEntry(g);
                case EDIT_CAT -> drawEditCat(g);
                case PICKER -> drawPicker(g);
            }
            ps.m_85849_();
        }

        ps.m_85849_();

        // Drawn after the pose is popped, in raw screen coordinates at the mouse, so tooltips stay
        // full size.
        if (tip != null) {
            g.m_280666_(f_96547_, tip, mx, my);
        }
    }

    // ---------------------------------------------------------------- header

    private static final ResourceLocation LOGO = new ResourceLocation("bazaar", "textures/gui/logo.png");

    private void drawHeader(GuiGraphics g) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Draws the whole 64 by 64 texture scaled into a 20 by 20 square.
        g.m_280411_(LOGO, 10, 5, 20, 20, 0.0F, 0.0F, 64, 64, 64, 64);

        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(36f, 9f, 0f);
        ps.m_85841_(1.25f, 1.25f, 1f);
        g.m_280614_(f_96547_, Component.m_237113_("Shop").m_130940_(ChatFormatting.BOLD), 0, 0, TEXT, false);
        ps.m_85849_();

        // coin pill, right aligned
        String bal = ClientShop.fmt(ClientShop.balance);
        // The pill leaves 19 px before the text for the coin and 9 px after it.
        int bw = f_96547_.m_92895_(bal) + 28;
        int bx = W - 10 - bw;
        rr(g, bx - 1, 6, bw + 2, 18, 5, 0xFF5A4716);
        rr(g, bx, 7, bw, 16, 4, 0xFF1B1710);
        rr(g, bx + 6, 11, 8, 8, 4, GOLD);
        rr(g, bx + 8, 13, 4, 4, 2, 0xFFB98A10);
        text(g, bal, bx + 19, 11, GOLD);

        // right tracks the left edge of the rightmost header widget, so the status text can be cut
        // off 8 px short of it.
        int right = bx;
        if (ClientShop.admin) {
            int ex = bx - 6 - 46;
            button(g, ex, 7, 46, 16, editMode ? "Editing" : "Edit", editMode ? BLUE : BTN,
                    editMode ? DARK_TX : TEXT, true, null, () -> {
                        editMode = !editMode;
                        // Switching mode resets the grid scroll because edit mode changes the
                        // grid's content and outlines.
                        gridRow = 0;
                    });
            right = ex;
            if (editMode) {
                int ax = ex - 4 - 62;
                button(g, ax, 7, 62, 16, "Auto-fill", BTN, BLUE, true, null, this::autoFill);
                if (hov(ax, 7, 62, 16)) {
                    tip = List.of(Component.m_237113_("Add every item from every installed mod"),
                            Component.m_237113_("that is not in the shop yet, with starting prices."),
                            Component.m_237113_("Nothing you already set up is changed.").m_130940_(ChatFormatting.GRAY));
                }
                right = ax;
            }
        }

        // status toast: fades its alpha over the last 800ms
        long age = Util.m_137550_() - statusAt;
        // Alpha stays 255 until 3200 ms, then falls linearly to 0 at 4000 ms; at 3600 ms it is
        // 127. Values of 8 or less are not drawn.
        if (!status.isEmpty() && age < 4000) {
            int alpha = age > 3200 ? (int) (255 * (1f - (age - 3200) / 800f)) : 255;
            if (alpha > 8) {
                int col = (Math.min(alpha, 255) << 24) | ((statusOk ? ACCENT : RED) & 0x00FFFFFF);
                // The message starts at x 76 and is cut off so it ends 8 px before the first
                // header widget to its right.
                text(g, trunc(status, right - 8 - 76), 76, 11, col);
            }
        }
    }

    // ---------------------------------------------------------------- sidebar

    private void drawSidebar(GuiGraphics g) {
        // Rows are 24 px, so 224 / 24 gives 9 rows; edit mode keeps the last 2 for its buttons.
        int sx = 8, sy = 34, sw = 100, sh = 230;
        rr(g, sx, sy, sw, sh, 4, WELL);
        List<ShopCategory> cats = ClientShop.categories;
        int total = 1 + cats.size(); // virtual Sell tab first
        int rows = (sh - 6) / 24;
        int listRows = editMode ? rows - 2 : rows;
        // Clamped so the last page is full: 12 categories make 13 rows, and with 9 visible rows
        // catScroll is at most 4.
        catScroll = Mth.m_14045_(catScroll, 0, Math.max(0, total - listRows));

        boolean searching = !search.text.trim().isEmpty();
        for (int i = 0; i < listRows; i++) {
            int idx = catScroll + i;
            if (idx >= total) {
                break;
            }
            int y = sy + 4 + i * 24;
            if (idx == 0) {
                // No tab looks selected while searching, because the search overrides the tab.
                boolean sel = !searching && SELL_TAB.equals(catId);
                sideRow(g, sx + 4, y, sw - 8, new ItemStack(Items.f_42616_), "Sell items", sel, GOLD, () -> pickTab(SELL_TAB));
            } else {
                // Row 0 is the Sell tab, so category rows are offset by one.
                ShopCategory c = cats.get(idx - 1);
                boolean sel = !searching && c.id.equals(catId);
                sideRow(g, sx + 4, y, sw - 8, c.iconStack(), c.name, sel, TEXT, () -> pickTab(c.id));
            }
        }

        if (editMode) {
            // Edit category is disabled while searching or on the Sell tab, since neither has a
            // real category to edit.
            ShopCategory current = searching ? null : ClientShop.category(catId);
            button(g, sx + 4, sy + 4 + listRows * 24, sw - 8, 22, "Edit category", BTN, BLUE, current != null,
                    "Pick a category first", () -> openEditCat(current));
            button(g, sx + 4, sy + 4 + (listRows + 1) * 24, sw - 8, 22, "+ Category", BTN, BLUE, true, null,
                    () -> openEditCat(null));
        }
        scrollbar(g, sx + sw - 4, sy + 4, listRows * 24 - 2, total, listRows, catScroll);
    }

    private void sideRow(GuiGraphics g, int x, int y, int w, ItemStack icon, String label, boolean sel, int color, Runnable click) {
        boolean h = hov(x, y, w, 22);
        if (sel) {
            rr(g, x, y, w, 22, 3, SEL_BG);
        } else if (h) {
            rr(g, x, y, w, 22, 3, HOV_BG);
        }
        // The accent stripe on the left edge marks the selected row.
        if (sel) {
            g.m_280509_(x, y + 4, x + 2, y + 18, ACCENT);
        }
        g.m_280480_(icon, x + 6, y + 3);
        fitText(g, label, x + 26, y + 7, w - 30, sel ? color : (h ? TEXT : MUTED));
        hit(x, y, w, 22, click, false);
    }

    private void pickTab(String id) {
        // Switching tabs clears the search, selection, scroll and focus so the new tab starts
        // fresh.
        catId = id;
        search.text = "";
        selId = null;
        selEntry = null;
        gridRow = 0;
        focus = null;
    }

    private void autoFill() {
        // Only the request is sent here; the status is set directly, without toast's sound, and
        // new data arrives later through dataChanged.
        Net.CHANNEL.sendToServer(new Packets.Setup(0));
        status = "Filling the shop, this can take a few seconds...";
        statusOk = true;
        statusAt = Util.m_137550_();
    }

    // ---------------------------------------------------------------- browser

    private void drawBrowser(GuiGraphics g, List<ShopEntry> list) {
        // Grid area: x 116 to 412, 296 wide.
        int mx0 = 116, mw = W - 8 - mx0; // 296
        boolean sellTab = onSellTab();
        boolean canAdd = editMode && ClientShop.category(catId) != null;
        boolean sellAll = sellTab && !list.isEmpty();
        // The search box shrinks to make room for + Add item (72 + 4 px), or for the hotbar toggle
        // and Sell all (68 + 120 + 8 px), which leaves 100 px.
        int sw = canAdd ? mw - 76 : sellAll ? mw - 124 - 72 : mw;
        field(g, search, mx0, 34, sw, 16);
        if (canAdd) {
            button(g, mx0 + mw - 72, 34, 72, 16, "+ Add item", BTN, BLUE, true, null, this::openPicker);
        }

        if (sellAll) {
            long total = 0;
            for (ShopEntry e : list) {
                // Totals only whole bundles and, when keepHotbar is set, leaves out the hotbar and
                // second list, matching what SellAll(keepHotbar) is asked to sell.
                total += times(e.sell, ownedIn(e, keepHotbar) / e.count);
            }
            // The hotbar toggle only exists on the sell-all page that uses it.
            int hx = mx0 + mw - 120 - 4 - 68;
            button(g, hx, 34, 68, 16, keepHotbar ? "Hotbar: kept" : "Hotbar: sold", BTN,
                    keepHotbar ? ACCENT : RED, true, null, () -> keepHotbar = !keepHotbar);
            if (hov(hx, 34, 68, 16)) {
                tip = List.of(
                        Component.m_237113_(keepHotbar ? "Sell all leaves your hotbar and off hand alone." : "Sell all also sells your hotbar and off hand."),
                        Component.m_237113_("Click to switch.").m_130940_(ChatFormatting.GRAY));
            }

            // The first click arms the button for 3 seconds; a second click inside that window
            // sends SellAll and disarms it.
            boolean armed = Util.m_137550_() - sellAllArmedAt < 3000;
            button(g, mx0 + mw - 120, 34, 120, 16, (armed ? "Sure? " : "Sell all ") + ClientShop.fmt(total),
                    armed ? RED : GOLD, DARK_TX, total > 0, "Nothing to sell outside your hotbar", () -> {
                if (!armed) {
                    sellAllArmedAt = Util.m_137550_();
                    return;
                }
                sellAllArmedAt = 0;
                Net.CHANNEL.sendToServer(new Packets.SellAll(keepHotbar));
            });
            if (!armed && total > 0 && hov(mx0 + mw - 120, 34, 120, 16)) {
                tip = List.of(Component.m_237113_("Click twice to confirm."));
            }
        }

        int gx = mx0, gy = 54;
        int cols = 3, gap = 4, ch = 36;
        int visRows = 4;
        // Card width (296 - 8) / 3 = 96.
        int cw = (mw - gap * (cols - 1)) / cols;
        int totalRows = (list.size() + cols - 1) / cols;
        // Clamped so the last page is full: 13 entries make 5 rows, so with 4 visible rows gridRow
        // is at most 1.
        gridRow = Mth.m_14045_(gridRow, 0, Math.max(0, totalRows - visRows));

        // An empty shop offers admins the fill button in place of an empty message.
        if (ClientShop.categories.isEmpty() && ClientShop.admin) {
            // Empty shop + admin: one button that fills everything.
            g.m_280137_(f_96547_, "The shop is empty.", gx + mw / 2, gy + 40, MUTED);
            button(g, gx + mw / 2 - 100, gy + 58, 200, 22, "Fill with every item from every mod", ACCENT, DARK_TX,
                    true, null, this::autoFill);
            centerFit(g, "Adds all items with starting prices. You can edit them after.", gx + mw / 2, gy + 88, OFF_TX);
        } else if (list.isEmpty()) {
            // Messages in priority order: search, Sell tab, empty shop, empty category.
            String m;
            if (!search.text.trim().isEmpty()) {
                m = "Nothing matches that search.";
            } else if (sellTab) {
                m = "Nothing you are carrying can be sold here.";
            } else if (ClientShop.categories.isEmpty()) {
                m = "The shop is empty.";
            } else {
                m = editMode ? "Empty category. Use + Add item." : "Nothing here yet.";
            }
            centerFit(g, m, gx + mw / 2, gy + 60, MUTED);
        }

        int first = gridRow * cols;
        int last = Math.min(list.size(), first + visRows * cols);
        // Draws only the visible page; 4 rows of 3 means at most 12 cards.
        for (int i = first; i < last; i++) {
            int col = (i - first) % cols, row = (i - first) / cols;
            drawCard(g, list.get(i), gx + col * (cw + gap), gy + row * (ch + gap), cw, ch, sellTab);
        }
        scrollbar(g, W - 6, gy, visRows * ch + (visRows - 1) * gap, totalRows, visRows, gridRow);
    }

    private void drawCard(GuiGraphics g, ShopEntry e, int x, int y, int w, int h, boolean sellTab) {
        boolean hovered = hov(x, y, w, h);
        float a = hover.getOrDefault(e.id, 0f);
        // Moves a fixed share of the remaining distance toward the target each frame; at 60 fps
        // that is about 27%, so the glide eases out.
        a += ((hovered ? 1f : 0f) - a) * Math.min(1f, dt * 16f); // glide
        hover.put(e.id, a);
        // The green outline marks the selection only outside edit mode; in edit mode every card
        // gets a blue outline.
        boolean sel = !editMode && e.id.equals(selId);
        if (sel) {
            rr(g, x - 1, y - 1, w + 2, h + 2, 4, ACCENT);
        } else if (editMode) {
            rr(g, x - 1, y - 1, w + 2, h + 2, 4, 0xFF33507A);
        }

        rr(g, x, y, w, h, 3, mix(CARD, CARD_HOV, a));

        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(x + 5, y + 6, 0f);
        ps.m_85841_(1.5f, 1.5f, 1f);
        g.m_280480_(e.display(), 0, 0);
        ps.m_85849_();
        // The bundle badge is drawn forward in depth so it sits over the enlarged icon,
        // right-aligned at x + 30 using its 0.75-scaled width.
        if (e.count > 1) {
            String c = "x" + e.count;
            ps.m_85836_();
            ps.m_252880_(x + 30 - f_96547_.m_92895_(c) * 0.75f, y + 24, 200f);
            ps.m_85841_(0.75f, 0.75f, 1f);
            g.m_280056_(f_96547_, c, 0, 0, TEXT, true);
            ps.m_85849_();
        }

        int tx = x + 34, tw = w - 37;
        fitText(g, e.name(), tx, y + 5, tw, TEXT);
        if (sellTab) {
            fit(g, "Have " + owned(e), tx, y + 15, tw, MUTED);
            fit(g, "Sell " + ClientShop.fmt(e.sell), tx, y + 25, tw, GOLD);
        } else {
            fit(g, e.buy >= 0 ? "Buy " + ClientShop.fmt(e.buy) : "Buy -", tx, y + 15, tw, e.buy >= 0 ? ACCENT : OFF_TX);
            fit(g, e.sell >= 0 ? "Sell " + ClientShop.fmt(e.sell) : "Sell -", tx, y + 25, tw, e.sell >= 0 ? GOLD : OFF_TX);
        }

        // Adds the card tooltip only if nothing earlier in the frame has set one.
        if (hovered && tip == null) {
            List<Component> t = new ArrayList<>(Screen.m_280152_(Minecraft.m_91087_(), e.display()));
            t.add(Component.m_237119_());
            if (e.count > 1) {
                t.add(Component.m_237113_("Sold in bundles of " + e.count).m_130940_(ChatFormatting.GRAY));
            }
            t.add(Component.m_237113_(e.buy >= 0 ? "Buy: " + ClientShop.fmt(e.buy) : "Not for sale")
                    .m_130940_(e.buy >= 0 ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
            t.add(Component.m_237113_(e.sell >= 0 ? "Sell: " + ClientShop.fmt(e.sell) : "The shop does not buy this")
                    .m_130940_(e.sell >= 0 ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
            if (editMode) {
                t.add(Component.m_237113_("Click to edit").m_130940_(ChatFormatting.AQUA));
            } else if (sellTab) {
                t.add(Component.m_237113_("Left click: sell a stack   Right click: sell all").m_130940_(ChatFormatting.AQUA));
            } else {
                t.add(Component.m_237113_("Left click: buy 1   Right click: sell 1").m_130940_(ChatFormatting.AQUA));
            }
            tip = t;
        }

        // Registers both actions; right-click goes through the same method with right set.
        hit(x, y, w, h, () -> cardClick(e, sellTab, false), () -> cardClick(e, sellTab, true), false);
    }

    private void cardClick(ShopEntry e, boolean sellTab, boolean right) {
        // In edit mode a left click opens the editor and a right click does nothing.
        if (editMode) {
            if (!right) {
                openEditEntry(e);
            }
            return;
        }
        selId = e.id;
        selEntry = e;
        // Whole bundles carried, so a partial bundle counts as zero.
        long haveUnits = owned(e) / e.count;
        // Bundles per full stack, at least 1: a max stack of 64 with bundles of 5 gives 12.
        long stackUnits = Math.max(1, e.display().m_41741_() / e.count);
        boolean sell = sellTab || right;
        // On the Sell tab, left sells a stack and right sells everything; elsewhere a click trades
        // a single unit.
        long units = sellTab ? (right ? haveUnits : stackUnits) : 1;
        if (sell) {
            if (e.sell < 0) {
                toast("The shop does not buy this.", false);
            } else if (haveUnits < 1) {
                toast("You do not have any.", false);
            } else {
                // Never asks to sell more bundles than are held.
                trade(true, e, (int) Math.max(1, Math.min(units, haveUnits)));
            }
        } else {
            if (e.buy < 0) {
                toast("That is not for sale.", false);
                return;
            }
            Player p = Minecraft.m_91087_().f_91074_;
            // A price of zero puts no limit on buying.
            long affordable = e.buy == 0 ? units : ClientShop.balance / e.buy;
            // Free space in items, split into whole bundles.
            long room = p == null ? 0 : (ShopService.freeSpace(p.m_150109_(), e.display()) / e.count);
            if (affordable < 1) {
                toast("You need " + ClientShop.fmt(e.buy) + " for that.", false);
            } else if (room < 1) {
                toast("Your inventory is full.", false);
            } else {
                // Buys the smallest of the requested, affordable and fitting amounts.
                trade(false, e, (int) Math.min(units, Math.min(affordable, room)));
            }
        }
    }

    // ---------------------------------------------------------------- bottom bar

    private void drawBar(GuiGraphics g) {
        // The bar sits below the 4 grid rows (54 + 4 * 36 + 3 * 4 = 210) and shares the grid's x
        // range.
        int bx = 116, by = 218, bw = W - 8 - bx, bh = 46;
        rr(g, bx, by, bw, bh, 4, WELL);
        ShopEntry e = selEntry;
        // In edit mode the bar shows only instructions.
        if (editMode) {
            centerFit(g, "Click an item to set its price, buy or sell.", bx + bw / 2, by + 9, MUTED);
            centerFit(g, "New items start with a suggested price.", bx + bw / 2, by + 21, OFF_TX);
            centerFit(g, "Press Editing again to go back to shopping.", bx + bw / 2, by + 33, OFF_TX);
            return;
        }
        if (e == null) {
            centerFit(g, onSellTab() ? "Left click to sell a stack, right click to sell all of it."
                    : "Left click to buy, right click to sell.", bx + bw / 2, by + 19, MUTED);
            return;
        }

        int q = quantity();
        long have = owned(e);
        long haveUnits = have / e.count;
        // Totals saturate instead of overflowing; with a negative price they go negative, but the
        // Why strings below disable those buttons first.
        long buyTotal = times(e.buy, q);
        long sellTotal = times(e.sell, q);

        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(bx + 8, by + 7, 0f);
        ps.m_85841_(2f, 2f, 1f);
        g.m_280480_(e.display(), 0, 0);
        ps.m_85849_();
        fitText(g, e.name(), bx + 46, by + 9, 96, TEXT);
        text(g, "You have " + have, bx + 46, by + 20, MUTED);
        if (e.count > 1) {
            text(g, "Bundle of " + e.count, bx + 46, by + 31, OFF_TX);
        }

        // Quantity controls: - at 262, field 278 to 314, + at 316; presets at 262, 280 and 298;
        // Max at 316.
        int qx = 262;
        button(g, qx, 226, 14, 14, "-", BTN, TEXT, true, null, () -> setQty(quantity() - 1));
        field(g, qty, qx + 16, 226, 36, 14);
        button(g, qx + 54, 226, 14, 14, "+", BTN, TEXT, true, null, () -> setQty(quantity() + 1));
        int[] presets = {1, 16, 64};
        for (int i = 0; i < 3; i++) {
            int v = presets[i];
            button(g, qx + i * 18, 244, 16, 13, String.valueOf(v), BTN, MUTED, true, null, () -> setQty(v));
        }
        // Max: everything carried when the shop buys it, otherwise everything affordable.
        boolean hoverMax = hov(qx + 54, 244, 16, 13);
        // If the shop buys it and the player holds a bundle, Max takes everything held; otherwise,
        // with a positive price, as many as the balance pays for; otherwise 64. setQty clamps the
        // result.
        button(g, qx + 54, 244, 16, 13, "Max", BTN, GOLD, true, null, () -> {
            long m = e.sell >= 0 && haveUnits >= 1 ? haveUnits
                    : e.buy > 0 ? ClientShop.balance / e.buy : 64;
            setQty(m);
        });
        if (hoverMax) {
            tip = List.of(
                    Component.m_237113_("Everything you carry (to sell),"),
                    Component.m_237113_("or everything you can afford (to buy)."));
        }

        // A null reason enables the button; otherwise the reason is its disabled tooltip.
        String buyWhy = e.buy < 0 ? "Not for sale" : buyTotal > ClientShop.balance ? "You need " + ClientShop.fmt(buyTotal)
                : null;
        String sellWhy = e.sell < 0 ? "The shop does not buy this"
                : (haveUnits < q ? (have == 0 ? "You do not have any" : "You only have " + have) : null);
        button(g, 336, 224, 70, 16, e.buy < 0 ? "Buy" : "Buy " + ClientShop.fmt(buyTotal), ACCENT, DARK_TX,
                buyWhy == null, buyWhy, () -> trade(false, e, q));
        button(g, 336, 244, 70, 16, e.sell < 0 ? "Sell" : "Sell " + ClientShop.fmt(sellTotal), GOLD, DARK_TX,
                sellWhy == null, sellWhy, () -> trade(true, e, q));
    }

    private void trade(boolean sell, ShopEntry e, int q) {
        // Drops any trade within 120 ms of the previous one, buy or sell, so repeated clicks do
        // not send duplicate packets. The result is not applied locally.
        long now = Util.m_137550_();
        if (now - lastTrade < 120) {
            return; // ignore repeated clicks within 120ms
        }
        lastTrade = now;
        Net.CHANNEL.sendToServer(new Packets.Trade(sell, e.id, q));
    }

    /**
     * Summary of the open popup, the status line and the entry being edited.
     */
    public String debugState() {
        // The name is included only while an entry is being edited.
        return "popup=" + popup + ", status='" + status + "', editing=" + (editEntry == null ? "none" : editEntry.name());
    }

    // ====================================================================================
    //                                  Admin: entry editor
    // ====================================================================================

    private String editEntryId;
    /**
     * Price fields take up to 13 digits and fCount up to 4; countValue clamps the count to 2304.
     */
    private final TextField fBuy = new TextField("off", 13, Character::isDigit);
    private final TextField fSell = new TextField("off", 13, Character::isDigit);
    private final TextField fCount = new TextField("1", 4, Character::isDigit);
    /**
     * buyOn and sellOn hold each switch apart from its text, so a price typed earlier is kept
     * while the switch is off.
     */
    private boolean buyOn, sellOn, awaitAuto;
    private String editCatId;
    /**
     * Name field limited to ShopService.MAX_NAME characters.
     */
    private final TextField fName = new TextField("Category name", ShopService.MAX_NAME, null);
    private String catIconId = "";
    private boolean pickForIcon; // the picker is choosing the category icon, not an entry
    private final TextField pickSearch = new TextField("Search items...", 32, null);
    /**
     * pickAll and pickKeys are parallel lists built once on first use; pickView is the filtered
     * subset the grid shows.
     */
    private List<ItemStack> pickAll, pickView = List.of();
    private List<String> pickKeys;
    private int pickRow;
    private String pendingEditId;
    /**
     * Shared by the entry and category delete buttons; each open and close resets it, so the
     * second click has to follow in the same dialog.
     */
    private boolean confirmDelete;

    private void closePopup() {
        // Clears the picker mode, popup, focus and delete confirmation together.
        pickForIcon = false;
        popup = Popup.NONE;
        focus = null;
        confirmDelete = false;
    }

    private void openEditEntry(ShopEntry e) {
        editEntryId = e.id;
        editEntry = e;
        fillFields(e);
        confirmDelete = false;
        awaitAuto = false;
        popup = Popup.EDIT_ENTRY;
        // Focuses the sell price only when just selling is on; otherwise the buy price.
        focus = e.buy < 0 && e.sell >= 0 ? fSell : fBuy;
    }

    private void fillFields(ShopEntry e) {
        buyOn = e.buy >= 0;
        sellOn = e.sell >= 0;
        // A side that is off gets empty text, so the field shows its hint.
        fBuy.text = buyOn ? String.valueOf(e.buy) : "";
        fSell.text = sellOn ? String.valueOf(e.sell) : "";
        fCount.text = String.valueOf(e.count);
    }

    private static long price(String s) {
        // Empty or unparseable text, including a number too long for a long, gives OFF.
        if (s.isEmpty()) {
            return ShopEntry.OFF;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ex) {
            return ShopEntry.OFF;
        }
    }

    private boolean pricesValid() {
        // Only switched-on sides are checked; each must parse to zero or more.
        return (!buyOn || price(fBuy.text) >= 0) && (!sellOn || price(fSell.text) >= 0);
    }

    private int countValue() {
        try {
            // Empty or bad text gives 1; "0" gives 1 and "5000" gives 2304.
            return Mth.m_14045_(Integer.parseInt(fCount.text), 1, 2304);
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    private void saveEntry() {
        if (!pricesValid()) {
            return;
        }
        // A side that is switched off is sent as OFF whatever its text says; the popup closes
        // without waiting for the server.
        Net.CHANNEL.sendToServer(new Packets.Admin(ShopService.AdminOp.EDIT_ENTRY, "", editEntryId, "", false,
                buyOn ? price(fBuy.text) : ShopEntry.OFF, sellOn ? price(fSell.text) : ShopEntry.OFF, countValue(), ""));
        closePopup();
    }

    private void autoPrice() {
        // Both prices are sent as AUTO and the popup stays open; the next dataChanged fills the
        // fields with what the server chose.
        awaitAuto = true;
        Net.CHANNEL.sendToServer(new Packets.Admin(ShopService.AdminOp.EDIT_ENTRY, "", editEntryId, "", false, ShopEntry.AUTO, ShopEntry.AUTO,
                countValue(), ""));
    }

    private void switchOn(boolean isBuy) {
        if (isBuy) {
            buyOn = true;
            if (fBuy.text.isEmpty()) {
                // Turning a side on with an empty field seeds "1", so Save does not stay disabled.
                fBuy.text = "1";
            }
        } else {
            sellOn = true;
            if (fSell.text.isEmpty()) {
                fSell.text = "1";
            }
        }
    }

    private void toggle(boolean isBuy) {
        if (isBuy ? buyOn : sellOn) {
            if (isBuy) {
                buyOn = false;
            } else {
                sellOn = false;
            }
        } else {
            switchOn(isBuy);
        }
    }

    private void bump(boolean isBuy, int mode) {
        TextField f = isBuy ? fBuy : fSell;
        // Bad text counts as 0. With 250, -10% gives 225 and +10% gives 275; with 5 the step is at
        // least 1, giving 4 and 6.
        long v = Math.max(0, price(f.text));
        long nv = switch (mode) {
            case 0 -> v - Math.max(1, v / 10); // -10%
            case 1 -> v + Math.max(1, v / 10); // +10%
            case 2 -> v * 2; // x2
            // Mode 3 takes 40% of the buy field: buy 250 gives 100, and buy 2 gives 0, which the
            // clamp raises to 1.
            default -> Math.max(0, price(fBuy.text)) * 40 / 100; // 40% of the buy price
        };
        // Clamped to 1..10^12; the input is at most 13 digits, so doubling cannot overflow a long.
        f.text = String.valueOf(Math.max(1, Math.min(nv, 1_000_000_000_000L)));
        if (isBuy) {
            buyOn = true;
        } else {
            sellOn = true;
        }
    }

    private void nudge(TextField f, int dir) {
        // The step is 100, 10 or 1 depending on which Screen modifier check holds.
        long step = Screen.m_96637_() ? 100 : Screen.m_96638_() ? 10 : 1;
        long v = Math.max(0, price(f.text));
        // Floors at 0, unlike bump, which floors at 1.
        f.text = String.valueOf(Math.max(0, Math.min(v + dir * step, 1_000_000_000_000L)));
        if (f == fBuy) {
            buyOn = true;
        } else if (f == fSell) {
            sellOn = true;
        }
    }

    private void priceRow(GuiGraphics g, int x, int y, boolean isBuy) {
        boolean on = isBuy ? buyOn : sellOn;
        TextField f = isBuy ? fBuy : fSell;
        // switch
        rr(g, x, y, 34, 14, 6, on ? ACCENT : OFF_BG);
        // The knob sits on the right when the switch is on and on the left when it is off.
        rr(g, on ? x + 22 : x + 2, y + 2, 10, 10, 5, on ? DARK_TX : OFF_TX);
        hit(x, y, 34, 14, () -> toggle(isBuy), false);
        text(g, isBuy ? "Players can buy this" : "Shop buys this from players", x + 42, y + 3, on ? TEXT : MUTED);

        text(g, "Price", x, y + 22, MUTED);
        field(g, f, x + 34, y + 18, 84, 16);
        if (!on) {
            rr(g, x + 34, y + 18, 84, 16, 2, 0x99171B26); // greyed out
        }
        // Registered after field() adds its own hit on the same rectangle; the click handler
        // checks later hits first, so clicking the box both focuses it and switches its side on.
        hit(x + 34, y + 18, 84, 16, () -> {
            focus = f;
            switchOn(isBuy);
        }, true);

        int cx = x + 124;
        button(g, cx, y + 18, 34, 16, "-10%", BTN, TEXT, true, null, () -> bump(isBuy, 0));
        button(g, cx + 36, y + 18, 34, 16, "+10%", BTN, TEXT, true, null, () -> bump(isBuy, 1));
        if (isBuy) {
            button(g, cx + 72, y + 18, 28, 16, "x2", BTN, TEXT, true, null, () -> bump(true, 2));
        } else {
            button(g, cx + 72, y + 18, 40, 16, "40%", BTN, GOLD, true, null, () -> bump(false, 3));
            if (hov(cx + 72, y + 18, 40, 16)) {
                tip = List.of(Component.m_237113_("40% of the buy price"));
            }
        }
    }

    private void drawEditEntry(GuiGraphics g) {
        ShopEntry e = editEntry;
        if (e == null) {
            return;
        }
        // The dialog is centred in the panel: x 75, y 41.
        int pw = 270, ph = 190, px = (W - pw) / 2, py = (H - ph) / 2;
        dialog(g, px, py, pw, ph);
        text(g, "Edit item", px + 12, py + 10, TEXT);
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(px + 12, py + 22, 0f);
        ps.m_85841_(1.5f, 1.5f, 1f);
        g.m_280480_(e.display(), 0, 0);
        ps.m_85849_();
        text(g, trunc(e.name(), pw - 62), px + 44, py + 26, TEXT);
        // The item's id sits under its display name, both cut off to fit.
        text(g, trunc(e.item.toString(), pw - 62), px + 44, py + 37, OFF_TX);

        priceRow(g, px + 12, py + 54, true);
        priceRow(g, px + 12, py + 98, false);

        text(g, "Items per unit", px + 12, py + 148, MUTED);
        field(g, fCount, px + 100, py + 144, 50, 16);
        text(g, "1 = one at a time", px + 158, py + 148, OFF_TX);

        int by = py + ph - 26;
        // Save stays disabled until every switched-on side has a valid price.
        button(g, px + 12, by, 52, 18, "Save", ACCENT, DARK_TX, pricesValid(), "Type a price for each switch that is on",
                this::saveEntry);
        button(g, px + 70, by, 66, 18, "Auto price", BTN, BLUE, true, null, this::autoPrice);
        if (hov(px + 70, by, 66, 18)) {
            tip = List.of(Component.m_237113_("Fill in a suggested price from the item's recipe and rarity"));
        }
        button(g, px + 142, by, 58, 18, confirmDelete ? "Really?" : "Remove", confirmDelete ? RED : BTN,
                confirmDelete ? DARK_TX : RED, true, null, () -> {
            // The first click only asks for confirmation; the second sends REMOVE_ENTRY and
            // closes.
            if (!confirmDelete) {
                confirmDelete = true;
                return;
            }
            Net.CHANNEL.sendToServer(new Packets.Admin(ShopService.AdminOp.REMOVE_ENTRY, "", editEntryId, "", false, 0, 0, 1, ""));
            closePopup();
        });
        button(g, px + 206, by, 52, 18, "Cancel", BTN, TEXT, true, null, this::closePopup);
    }

    // ====================================================================================
    //                                  Admin: category editor
    // ====================================================================================

    private void openEditCat(ShopCategory c) {
        // A null category means creating a new one.
        editCatId = c == null ? null : c.id;
        fName.text = c == null ? "" : c.name;
        Player p = Minecraft.m_91087_().f_91074_;
        if (c != null) {
            catIconId = c.icon.toString();
        } else if (p != null && !p.m_21205_().m_41619_()) {
            catIconId = String.valueOf(ForgeRegistries.ITEMS.getKey(p.m_21205_().m_41720_()));
        } else {
            catIconId = "";
        }
        confirmDelete = false;
        popup = Popup.EDIT_CAT;
        focus = fName;
    }

    private static ItemStack iconStack(String id) {
        // An empty id, an id with no registered item, or Items.f_41852_ falls back to
        // Items.f_42009_, so the icon slot always shows something.
        ResourceLocation rl = id.isEmpty() ? null : ResourceLocation.m_135820_(id);
        Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        return new ItemStack(it == null || it == Items.f_41852_ ? Items.f_42009_ : it);
    }

    private void saveCat() {
        // A blank name sends nothing.
        if (fName.text.trim().isEmpty()) {
            return;
        }
        // New categories get a fresh random id here, so the screen knows the id before the server
        // answers.
        String id = editCatId == null ? newId() : editCatId;
        Net.CHANNEL.sendToServer(new Packets.Admin(editCatId == null ? ShopService.AdminOp.ADD_CATEGORY : ShopService.AdminOp.EDIT_CATEGORY,
                id, "", catIconId, false, 0, 0, 1, fName.text.trim()));
        // After an add, the tab switches to the new category once dataChanged sees it, with search
        // and selection cleared so it shows right away.
        if (editCatId == null) {
            pendingCatId = id;
            search.text = "";
            selId = null;
            selEntry = null;
        }
        closePopup();
    }

    private void drawEditCat(GuiGraphics g) {
        int pw = 250, ph = 128, px = (W - pw) / 2, py = (H - ph) / 2;
        dialog(g, px, py, pw, ph);
        text(g, editCatId == null ? "New category" : "Edit category", px + 12, py + 10, TEXT);

        text(g, "Name", px + 12, py + 33, MUTED);
        field(g, fName, px + 52, py + 29, pw - 64, 16);

        Player p = Minecraft.m_91087_().f_91074_;
        // The held item is read at draw time and captured by the button below.
        ItemStack held = p == null ? ItemStack.f_41583_ : p.m_21205_();
        text(g, "Icon", px + 12, py + 58, MUTED);
        g.m_280480_(iconStack(catIconId), px + 52, py + 53);
        button(g, px + 78, py + 53, 84, 16, "Choose item", BLUE, DARK_TX, true, null, this::openIconPicker);
        button(g, px + 166, py + 53, 72, 16, "Held item", BTN, TEXT, !held.m_41619_(), "Hold an item to use it",
                () -> catIconId = String.valueOf(ForgeRegistries.ITEMS.getKey(held.m_41720_())));

        int by = py + ph - 26;
        button(g, px + 12, by, 70, 18, "Save", ACCENT, DARK_TX, !fName.text.trim().isEmpty(), "Type a name first", this::saveCat);
        // Delete appears only for an existing category, with the same two-click confirmation as
        // removing an entry.
        if (editCatId != null) {
            button(g, px + 88, by, 76, 18, confirmDelete ? "Really?" : "Delete", confirmDelete ? RED : BTN,
                    confirmDelete ? DARK_TX : RED, true, null, () -> {
                if (!confirmDelete) {
                    confirmDelete = true;
                    return;
                }
                Net.CHANNEL.sendToServer(new Packets.Admin(ShopService.AdminOp.REMOVE_CATEGORY, editCatId, "", "", false, 0, 0, 1, ""));
                closePopup();
            });
        }
        button(g, px + pw - 12 - 60, by, 60, 18, "Cancel", BTN, TEXT, true, null, this::closePopup);
    }

    // ====================================================================================
    //                                  Admin: item picker
    // ====================================================================================

    private void openPicker() {
        // pickForIcon decides where a picked item goes: a new entry, or the category icon.
        pickForIcon = false;
        popup = Popup.PICKER;
        pickSearch.text = "";
        focus = pickSearch;
        buildPicker();
    }

    private void openIconPicker() {
        pickForIcon = true;
        popup = Popup.PICKER;
        pickSearch.text = "";
        focus = pickSearch;
        buildPicker();
    }

    private void backToCategory() {
        // Returns to the category dialog without touching fName or catIconId, so the typed name
        // survives a trip through the picker.
        pickForIcon = false;
        popup = Popup.EDIT_CAT;
        focus = fName;
    }

    private void pickItem(ItemStack s) {
        if (pickForIcon) {
            catIconId = String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_()));
            backToCategory();
        } else {
            addFromPicker(s);
        }
    }

    private void heldInPicker() {
        if (!pickForIcon) {
            addHeld();
            return;
        }
        Player p = Minecraft.m_91087_().f_91074_;
        if (p != null && !p.m_21205_().m_41619_()) {
            catIconId = String.valueOf(ForgeRegistries.ITEMS.getKey(p.m_21205_().m_41720_()));
            backToCategory();
        } else {
            toast("Hold the item you want to use.", false);
        }
    }

    private void buildPicker() {
        // The registry is scanned once per screen; later calls only filter.
        if (pickAll == null) {
            pickAll = new ArrayList<>();
            pickKeys = new ArrayList<>();
            for (Item it : ForgeRegistries.ITEMS) {
                if (it == Items.f_41852_) {
                    continue;
                }
                ItemStack s = new ItemStack(it);
                String nm;
                // A display name that throws is treated as empty, so the item can still be found
                // by its id.
                try {
                    nm = s.m_41786_().getString();
                } catch (Exception ex) {
                    nm = "";
                }
                pickAll.add(s);
                // Search key: lowercase display name, a space, then the registry id.
                pickKeys.add((nm + " " + ForgeRegistries.ITEMS.getKey(it)).toLowerCase(Locale.ROOT));
            }
        }
        String q = pickSearch.text.trim().toLowerCase(Locale.ROOT);
        List<ItemStack> view = new ArrayList<>();
        for (int i = 0; i < pickAll.size(); i++) {
            // Substring match; an empty query keeps everything. The view resets to the top on each
            // rebuild.
            if (q.isEmpty() || pickKeys.get(i).contains(q)) {
                view.add(pickAll.get(i));
            }
        }
        pickView = view;
        pickRow = 0;
    }

    private void addFromPicker(ItemStack s) {
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        String id = newId();
        // Added to the current tab with AUTO prices and a count of 1; pendingEditId opens the
        // editor when the entry arrives.
        Net.CHANNEL.sendToServer(new Packets.Admin(ShopService.AdminOp.ADD_ENTRY, catId, id, String.valueOf(rl), false, ShopEntry.AUTO, ShopEntry.AUTO, 1, ""));
        pendingEditId = id;
        closePopup();
    }

    private void addHeld() {
        Player p = Minecraft.m_91087_().f_91074_;
        if (p == null || p.m_21205_().m_41619_()) {
            toast("Hold the item you want to add.", false);
            return;
        }
        String id = newId();
        // Sends no item id; the boolean flag is set in its place.
        Net.CHANNEL.sendToServer(new Packets.Admin(ShopService.AdminOp.ADD_ENTRY, catId, id, "", true, ShopEntry.AUTO, ShopEntry.AUTO, 1, ""));
        pendingEditId = id;
        closePopup();
    }

    private void drawPicker(GuiGraphics g) {
        int pw = 372, ph = 236, px = (W - pw) / 2, py = (H - ph) / 2;
        dialog(g, px, py, pw, ph);
        ShopCategory c = ClientShop.category(catId);
        text(g, pickForIcon ? "Choose an icon for the category" : "Add item to " + (c == null ? "?" : trunc(c.name, 140)), px + 12, py + 10, TEXT);
        // The count shows matches for the current search, not the size of the registry.
        String count = pickView.size() + " items";
        text(g, count, px + pw - 12 - f_96547_.m_92895_(count), py + 10, OFF_TX);

        field(g, pickSearch, px + 12, py + 24, 200, 16);
        button(g, px + pw - 12 - 46 - 4 - 70, py + 24, 70, 16, "Held item", BTN, BLUE, true, null, this::heldInPicker);
        // Close goes back to the category dialog when choosing an icon, and closes the popup
        // otherwise.
        button(g, px + pw - 12 - 46, py + 24, 46, 16, "Close", BTN, TEXT, true, null, pickForIcon ? this::backToCategory : this::closePopup);

        int gx = px + 6, gy = py + 46;
        int totalRows = (pickView.size() + PICK_COLS - 1) / PICK_COLS;
        // Clamped like the shop grid, 20 items per row and 10 rows per page.
        pickRow = Mth.m_14045_(pickRow, 0, Math.max(0, totalRows - PICK_ROWS));
        int first = pickRow * PICK_COLS;
        int last = Math.min(pickView.size(), first + PICK_COLS * PICK_ROWS);
        for (int i = first; i < last; i++) {
            // Cell position from the index within the page: index 25 is column 5, row 1.
            int sx = gx + ((i - first) % PICK_COLS) * 18, sy = gy + ((i - first) / PICK_COLS) * 18;
            ItemStack s = pickView.get(i);
            boolean h = hov(sx, sy, 18, 18);
            if (h) {
                rr(g, sx, sy, 18, 18, 3, CARD_HOV);
                if (tip == null) {
                    tip = List.of(s.m_41786_(),
                            Component.m_237113_(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_()))).m_130940_(ChatFormatting.DARK_GRAY));
                }
            }
            g.m_280480_(s, sx + 1, sy + 1);
            hit(sx, sy, 18, 18, () -> pickItem(s), false);
        }
        if (pickView.isEmpty()) {
            g.m_280137_(f_96547_, "No items match.", px + pw / 2, gy + 70, MUTED);
        }
        scrollbar(g, px + pw - 8, gy, PICK_ROWS * 18, totalRows, PICK_ROWS, pickRow);
    }

    private void dialog(GuiGraphics g, int px, int py, int pw, int ph) {
        // Edge and body of a popup, drawn like the main panel frame.
        rr(g, px - 1, py - 1, pw + 2, ph + 2, 6, EDGE);
        rr(g, px, py, pw, ph, 5, DIALOG);
    }

    // ====================================================================================
    //                                  Input + widgets
    // ====================================================================================

    private double tx(double mx) {
        // Inverse of rawX using the current scale; the settle-in factor is ignored.
        return (mx - ox) / sc;
    }

    private double ty(double my) {
        return (my - oy) / sc;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only left and right clicks are handled here.
        if (button == 0 || button == 1) {
            // Translate through the same scale the renderer draws at.
            double x = tx(mx), y = ty(my);
            // Clicking clears focus first; a field's own hit sets it again if the click landed on
            // a field.
            focus = null;
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (h.contains(x, y)) {
                    Runnable run = button == 0 ? h.action() : h.right();
                    // A hit with no action for this button still consumes the click, silently.
                    if (run == null) {
                        return true;
                    }
                    if (!h.quiet()) {
                        Minecraft.m_91087_().m_91106_()
                                .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
                    }
                    run.run();
                    return true;
                }
            }
            // Left and right clicks are always consumed, even on empty space.
            return true; // the panel swallows clicks so nothing falls through it
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        double x = tx(mx);
        // Scrolling up gives -1; each notch moves the sidebar by two rows and the grid or picker
        // by one, and the next frame clamps the result.
        int d = delta > 0 ? -1 : 1;
        // Only the picker scrolls while a popup is open; the edit dialogs ignore the wheel.
        if (popup == Popup.PICKER) {
            pickRow += d;
        } else if (popup == Popup.NONE) {
            if (x < 112) {
                catScroll += d * 2;
            } else {
                gridRow += d;
            }
        }
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Escape backs out one layer at a time: icon picker to category dialog, popup closed,
        // focus cleared, and only then the base handler.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape inside the icon picker returns to the category dialog.
            if (popup == Popup.PICKER && pickForIcon) {
                backToCategory();
                return true;
            }
            if (popup != Popup.NONE) {
                closePopup();
                return true;
            }
            if (focus != null) {
                focus = null;
                return true;
            }
            return super.m_7933_(key, scan, mods);
        }
        if (popup == Popup.EDIT_ENTRY) {
            // Tab cycles buy, sell, count, buy, and switches on the side it lands on.
            if (key == GLFW.GLFW_KEY_TAB) {
                focus = focus == fBuy ? fSell : focus == fSell ? fCount : fBuy;
                if (focus == fBuy) {
                    switchOn(true);
                } else if (focus == fSell) {
                    switchOn(false);
                }
                return true;
            }
            // Up and Down nudge only the price fields.
            if ((key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) && (focus == fBuy || focus == fSell)) {
                nudge(focus, key == GLFW.GLFW_KEY_UP ? 1 : -1);
                return true;
            }
        }
        if (focus != null) {
            // Enter saves the open dialog; elsewhere it only clears focus.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                if (popup == Popup.EDIT_ENTRY) {
                    saveEntry();
                } else if (popup == Popup.EDIT_CAT) {
                    saveCat();
                } else {
                    focus = null;
                }
                return true;
            }
            // Backspace and paste go to the field; a handled key triggers the same follow-up as
            // typing.
            if (focus.key(key)) {
                fieldChanged();
                return true;
            }
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        if (focus != null) {
            // Every character is consumed while a field is focused, even one the field rejects.
            if (focus.type(c)) {
                fieldChanged();
            }
            return true;
        }
        return super.m_5534_(c, mods);
    }

    private void fieldChanged() {
        // A new search resets the grid scroll; a new picker query rebuilds the filtered view.
        if (focus == search) {
            gridRow = 0;
        } else if (focus == pickSearch) {
            buildPicker();
        }
    }

    private boolean hov(int x, int y, int w, int h) {
        // Always false under a popup, so covered widgets never light up.
        return !under && lx >= x && lx < x + w && ly >= y && ly < y + h;
    }

    private void hit(int x, int y, int w, int h, Runnable action, boolean quiet) {
        hit(x, y, w, h, action, null, quiet);
    }

    private void hit(int x, int y, int w, int h, Runnable action, Runnable right, boolean quiet) {
        // Covered widgets register no hit, so clicks cannot reach them through a popup.
        if (!under) {
            hits.add(new Hit(x, y, w, h, action, right, quiet));
        }
    }

    private void text(GuiGraphics g, String s, int x, int y, int color) {
        g.m_280056_(f_96547_, s, x, y, color, false);
    }

    /**
     * Text that never overflows: shrinks to fit, down to 60% size.
     */
    private void fit(GuiGraphics g, String s, int x, int y, int maxW, int color) {
        // Shrinks the text to no less than 0.6 scale; below that it would overflow, which is why
        // fitText truncates first.
        int w = f_96547_.m_92895_(s);
        if (w <= maxW) {
            text(g, s, x, y, color);
            return;
        }
        float k = Math.max(0.6f, maxW / (float) w);
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        // The vertical shift keeps the shrunk 8 px line centred: width 120 into 96 gives k 0.8 and
        // a 0.8 px shift.
        ps.m_252880_(x, y + (1 - k) * 4f, 0f);
        ps.m_85841_(k, k, 1f);
        g.m_280056_(f_96547_, s, 0, 0, color, false);
        ps.m_85849_();
    }

    private void centerFit(GuiGraphics g, String s, int cx, int y, int color) {
        // Width capped at 288, just inside the 296 px browser area.
        int w = Math.min(f_96547_.m_92895_(s), 288);
        fit(g, s, cx - w / 2, y, 288, color);
    }

    private void fitText(GuiGraphics g, String s, int x, int y, int maxW, int color) {
        // Cut off to maxW / 0.6 first, so fit() never needs a scale below 0.6: maxW 96 allows 160
        // px of text.
        fit(g, trunc(s, (int) (maxW / 0.6f)), x, y, maxW, color);
    }

    private String trunc(String s, int maxW) {
        if (f_96547_.m_92895_(s) <= maxW) {
            return s;
        }
        // Cut to the room left after the ellipsis, then the ellipsis is appended.
        return f_96547_.m_92834_(s, maxW - f_96547_.m_92895_("...")) + "...";
    }

    private void button(GuiGraphics g, int x, int y, int w, int h, String label, int base, int labelColor,
                        boolean enabled, String disabledTip, Runnable action) {
        boolean hovered = hov(x, y, w, h);
        // Disabled buttons use the off colours; hovering blends the base 18% toward white.
        int bg = !enabled ? OFF_BG : hovered ? mix(base, 0xFFFFFFFF, 0.18f) : base;
        rr(g, x, y, w, h, 3, bg);
        int color = enabled ? labelColor : OFF_TX;
        // Labels that fit are centred; longer ones are cut off and shrunk from the left.
        if (f_96547_.m_92895_(label) <= w - 4) {
            text(g, label, x + (w - f_96547_.m_92895_(label)) / 2, y + (h - 8) / 2, color);
        } else {
            fitText(g, label, x + 2, y + (h - 8) / 2, w - 4, color);
        }
        // A disabled button registers no hit; hovering it shows the reason as a tooltip, if one is
        // given.
        if (enabled) {
            if (action != null) {
                hit(x, y, w, h, action, false);
            }
        } else if (hovered && disabledTip != null) {
            tip = List.of(Component.m_237113_(disabledTip));
        }
    }

    private void field(GuiGraphics g, TextField f, int x, int y, int w, int h) {
        boolean foc = focus == f;
        rr(g, x - 1, y - 1, w + 2, h + 2, 3, foc ? ACCENT_DIM : EDGE);
        rr(g, x, y, w, h, 2, FIELD);
        int ty = y + (h - 8) / 2;
        // The hint shows only while the field is empty and unfocused.
        if (f.text.isEmpty() && !foc) {
            text(g, trunc(f.hint, w - 8), x + 4, ty, OFF_TX);
        } else {
            String shown = f_96547_.m_92837_(f.text, w - 10, true); // show the tail while typing
            text(g, shown, x + 4, ty, TEXT);
            // The cursor blinks at 500 ms intervals and follows the visible tail of the text.
            if (foc && (Util.m_137550_() / 500) % 2 == 0) {
                int cx = x + 4 + f_96547_.m_92895_(shown);
                g.m_280509_(cx, y + 3, cx + 1, y + h - 3, TEXT);
            }
        }
        // A quiet hit, so focusing a field plays no click sound.
        hit(x, y, w, h, () -> focus = f, true);
    }

    private void scrollbar(GuiGraphics g, int x, int y, int h, int total, int visible, int first) {
        // Nothing is drawn when everything fits.
        if (total <= visible) {
            return;
        }
        rr(g, x, y, 3, h, 1, 0xFF1F2533);
        // Thumb size is proportional, at least 10 px: h 150, total 5, visible 4 gives 120, and
        // first 1 puts it at y + 30.
        int th = Math.max(10, h * visible / total);
        int ty = y + (h - th) * first / Math.max(1, total - visible);
        rr(g, x, ty, 3, th, 1, 0xFF4A5470);
    }

    private static String newId() {
        // Random in [2^40, 2^41); since 36^7 < 2^40 and 2^41 < 36^8, the base-36 result always has
        // 8 characters.
        return Long.toString(ThreadLocalRandom.current().nextLong(1L << 40, 1L << 41), 36);
    }

    private static int mix(int a, int b, float t) {
        // Each colour channel is interpolated linearly and alpha is forced opaque: channel 0x10
        // toward 0x30 at 0.5 gives 0x20.
        int r = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * t);
        int gr = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * t);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
        return 0xFF000000 | (r << 16) | (gr << 8) | bl;
    }

    private static void rr(GuiGraphics g, int x, int y, int w, int h, int r, int color) {
        // Zero or negative sizes draw nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Radius is capped at half the shorter side, and a zero radius gives a plain rectangle.
        r = Math.min(r, Math.min(w, h) / 2);
        if (r <= 0) {
            g.m_280509_(x, y, x + w, y + h, color);
            return;
        }
        // The middle band is filled, then each corner row is inset by the circle: r 5, row 0 has
        // dy 4.5, sqrt(25 - 20.25) is about 2.18, so the inset is round(3.02) = 3.
        g.m_280509_(x, y + r, x + w, y + h - r, color);
        for (int i = 0; i < r; i++) {
            double dy = r - i - 0.5;
            // A radius of 1 just clips one pixel from each corner.
            int inset = r == 1 ? 1 : (int) Math.round(r - Math.sqrt((double) r * r - dy * dy) + 0.2);
            g.m_280509_(x + inset, y + i, x + w - inset, y + i + 1, color);
            g.m_280509_(x + inset, y + h - 1 - i, x + w - inset, y + h - i, color);
        }
    }

    /**
     * A tiny single-line text box. Good enough for a shop.
     */
    private static final class TextField {
        /**
         * hint shows when the text is empty, max caps the length in characters, and a null filter
         * accepts any printable character.
         */
        final String hint;
        final int max;
        final IntPredicate filter;
        String text = "";

        TextField(String hint, int max, IntPredicate filter) {
            this.hint = hint;
            this.max = max;
            this.filter = filter;
        }

        boolean type(char c) {
            // Control characters and DEL are not accepted.
            if (c < 32 || c == 127) {
                return false;
            }
            if (filter != null && !filter.test(c)) {
                return false;
            }
            // A character that passes the filter still counts as accepted when the field is full;
            // it is dropped without a sound.
            if (text.length() < max) {
                text += c;
            }
            return true;
        }

        boolean key(int key) {
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                // Backspace clears the whole text when the Screen modifier check holds, and
                // otherwise deletes the last character.
                if (Screen.m_96637_()) {
                    text = "";
                } else if (!text.isEmpty()) {
                    text = text.substring(0, text.length() - 1);
                }
                return true;
            }
            if (Screen.m_96630_(key)) {
                // Each character of the string read from the client's f_91068_ goes through
                // type(), so the filter and length limit apply to pasted text too.
                for (char c : Minecraft.m_91087_().f_91068_.m_90876_().toCharArray()) {
                    type(c);
                }
                return true;
            }
            return false;
        }
    }
}

/*
 * Client copy of the shop, filled by server packets. requestOpen sends the local version. The
 * server replies with a Head and, when the head announces chunks, that many Chunk packets; these
 * are assembled into a pending list and swapped in only once complete. Delta packets patch the
 * copy in place, but only when their base version equals the local one. stamp rises on every
 * change, so a screen can spot a new copy, and Result packets update the balance and may show a
 * toast.
 */
package com.cyvito.bazaar.client;

import com.cyvito.bazaar.Money;
import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.net.Net;
import com.cyvito.bazaar.net.Packets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public final class ClientShop {

    public static List<ShopCategory> categories = new ArrayList<>();
    public static String symbol = "$";
    public static long balance;
    public static boolean admin;
    /** Version of the local copy; -1 when nothing has been received this session. */
    public static long version = -1;
    /** Bumped on every change to the local copy. */
    public static int stamp;

    /**
     * Transfer state: pendingHead and pending are non-null only while a chunked copy is arriving,
     * and received counts its chunks.
     */
    private static Packets.Head pendingHead;
    private static List<ShopCategory> pending;
    private static int received;

    private ClientShop() {
    }

    /** Asks the server for the shop data; {@code open} opens the screen once it arrives. */
    public static void requestOpen(boolean open) {
        Net.CHANNEL.sendToServer(new Packets.Open(version, open));
    }

    public static void reset() {
        categories = new ArrayList<>();
        version = -1;
        pendingHead = null;
        pending = null;
        // Raising stamp lets anything holding the old value notice the cleared copy.
        stamp++;
    }

    public static void onInvalidate() {
        // Forget the version so the next request pulls a full copy.
        version = -1;
        // A request is sent again only if a ShopScreen is open; otherwise the fresh copy waits for
        // the next requestOpen.
        if (Minecraft.m_91087_().f_91080_ instanceof ShopScreen) {
            requestOpen(false);
        }
    }

    public static void onHead(Packets.Head m) {
        symbol = m.symbol;
        balance = m.balance;
        admin = m.admin;
        // With zero chunks the categories and version are left as they are; any transfer in
        // progress is dropped and the screen is refreshed or opened.
        if (m.chunks == 0) {
            pendingHead = null;
            pending = null;
            finish(m);
            return;
        }
        pendingHead = m;
        // A new head discards any partial transfer that was still arriving.
        pending = new ArrayList<>();
        received = 0;
    }

    public static void onChunk(Packets.Chunk c) {
        if (pendingHead == null || pending == null) {
            return; // a chunk with no head is ignored
        }
        // A chunk starts a new category when it is flagged newCat or is the first; otherwise its
        // entries join the last category. For example, chunks [A new, A more, B new] build two
        // categories, A holding two chunks of entries.
        if (c.newCat || pending.isEmpty()) {
            pending.add(new ShopCategory(c.catId, c.name, c.icon));
        }
        pending.get(pending.size() - 1).entries.addAll(c.entries);
        received++;
        // Chunks are counted, not indexed, so they are used in arrival order.
        if (received < pendingHead.chunks) {
            return;
        }
        // The whole list is swapped in only after the last chunk, so a half-received copy is never
        // visible.
        categories = pending;
        version = pendingHead.version;
        stamp++;
        // Kept in a local because the fields are cleared before finish uses it.
        Packets.Head head = pendingHead;
        pendingHead = null;
        pending = null;
        finish(head);
    }

    /** Refreshes an open screen, or opens one if the head asked for it. */
    private static void finish(Packets.Head m) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ShopScreen s) {
            s.dataChanged();
        } else if (m.open) {
            mc.m_91152_(new ShopScreen());
        }
    }

    public static void onDelta(Packets.Delta d) {
        // With local version 5, a delta with prev 5 and next 6 applies; one with prev 4 is ignored
        // and the version stays 5.
        if (d.prev != version) {
            return; // a delta from a base we never received
        }
        switch (d.op) {
            case CAT_UPSERT -> {
                ShopCategory c = category(d.catId);
                if (c == null) {
                    categories.add(new ShopCategory(d.catId, d.name, d.icon));
                } else {
                    c.name = d.name;
                    c.icon = d.icon;
                    c.touch();
                }
            }
            // Removing a category also drops all of its entries.
            case CAT_REMOVE -> categories.removeIf(c -> c.id.equals(d.catId));
            case ENTRY_UPSERT -> {
                // A missing or invalid entry, or an unknown home category, only leaves the switch;
                // the version below still advances.
                if (d.entry == null || !d.entry.valid()) {
                    break;
                }
                ShopCategory home = category(d.catId);
                if (home == null) {
                    break;
                }
                // An entry can move between categories: drop it from every other category
                // and replace it in its home, or insert it there if it was not present.
                boolean done = false;
                for (ShopCategory c : categories) {
                    for (int i = 0; i < c.entries.size(); i++) {
                        if (c.entries.get(i).id.equals(d.entry.id)) {
                            if (c == home) {
                                c.entries.set(i, d.entry);
                            } else {
                                c.entries.remove(i);
                                break;
                            }
                            done = true;
                            break;
                        }
                    }
                }
                // Not replaced in its home, so it is inserted at the front of the home category,
                // including when it was just removed from another one.
                if (!done) {
                    home.entries.add(0, d.entry);
                }
            }
            case ENTRY_REMOVE -> {
                for (ShopCategory c : categories) {
                    // Stops at the first category that held the id, so ids are expected to be
                    // unique across categories.
                    if (c.entries.removeIf(e -> e.id.equals(d.entryId))) {
                        break;
                    }
                }
            }
        }
        // The version advances even when the operation changed nothing.
        version = d.next;
        stamp++;
        if (Minecraft.m_91087_().f_91080_ instanceof ShopScreen s) {
            s.dataChanged();
        }
    }

    public static void onResult(Packets.Result m) {
        balance = m.balance;
        // An empty message updates only the balance; nothing is shown.
        if (m.message.isEmpty()) {
            return;
        }
        if (Minecraft.m_91087_().f_91080_ instanceof ShopScreen s) {
            ShopEntry e = find(m.entryId);
            // Shown only when a ShopScreen is open; {item} becomes the entry's name, or "the item"
            // when the id is not in the local copy.
            s.toast(m.message.replace("{item}", e == null ? "the item" : e.name()), m.ok);
        }
    }

    @Nullable
    public static ShopEntry find(@Nullable String id) {
        if (id == null) {
            return null;
        }
        for (ShopCategory c : categories) {
            for (ShopEntry e : c.entries) {
                if (e.id.equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    @Nullable
    public static ShopCategory category(@Nullable String id) {
        if (id == null) {
            return null;
        }
        for (ShopCategory c : categories) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public static String fmt(long v) {
        // Uses the symbol from the last head rather than the local config value.
        return Money.fmt(symbol, v);
    }
}

/*
 * Defines each shop message as a small class with an encode, a matching decode and a handle, all
 * registered on the channel by Net.init. Client-to-server handlers (Open, Trade, SellAll, Admin,
 * Setup) queue their work, ignore packets without a sending player, call Net or ShopService and
 * answer with a Result; Admin and Setup first require m_20310_(2). Server-to-client handlers pass
 * the decoded message to ClientShop. After an accepted Admin change the server saves, bumps
 * ShopManager.version and broadcasts either a Delta built by Delta.forOp or an Invalidate.
 */
package com.cyvito.bazaar.net;

import com.cyvito.bazaar.Bazaar;
import com.cyvito.bazaar.client.ClientShop;
import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.logic.AutoSetup;
import com.cyvito.bazaar.logic.ShopService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * All packets of the mod. Client-to-server packets are handled on the server thread; server-to-client
 * packets are passed to the client-only {@link ClientShop} via {@link DistExecutor}.
 */
public final class Packets {
    private Packets() {}

    /*
     * ---- client -> server ----
     */

    /** Request to open the shop. Carries the client's schema version so an up-to-date client gets no chunks. */
    public static final class Open {
        /**
         * Shop version the client already holds; Net.open sends no chunks when it equals
         * ShopManager.version.
         */
        public final long version;
        /**
         * Passed through Net.open into Head.open unchanged.
         */
        public final boolean open;

        public Open(long version, boolean open) {
            this.version = version;
            this.open = open;
        }

        /**
         * Field order here must match decode exactly, since the buffer carries no field names; the
         * same holds for every packet below.
         */
        public static void encode(Open m, FriendlyByteBuf b) {
            b.writeLong(m.version);
            b.writeBoolean(m.open);
        }

        public static Open decode(FriendlyByteBuf b) {
            return new Open(b.readLong(), b.readBoolean());
        }

        public static void handle(Open m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            // getSender is read inside the queued body and is null when no player sent the packet,
            // in which case nothing is sent back.
            ctx.enqueueWork(() -> {
                ServerPlayer p = ctx.getSender();
                if (p != null) Net.open(p, m.version, m.open);
            });
            // The packet is marked handled at once, before the queued work has run.
            ctx.setPacketHandled(true);
        }
    }

    /** Buy or sell a number of units of an entry; {@code sell} picks the direction. */
    public static final class Trade {
        public final boolean sell;
        public final String entryId;
        public final int units;

        public Trade(boolean sell, String entryId, int units) {
            this.sell = sell;
            this.entryId = entryId;
            this.units = units;
        }

        public static void encode(Trade m, FriendlyByteBuf b) {
            b.writeBoolean(m.sell);
            b.m_130072_(m.entryId, 64);
            b.m_130130_(m.units);
        }

        public static Trade decode(FriendlyByteBuf b) {
            return new Trade(b.readBoolean(), b.m_130136_(64), b.m_130242_());
        }

        public static void handle(Trade m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> {
                ServerPlayer p = ctx.getSender();
                if (p == null) return;
                // Both directions produce a ShopService.Result, and it goes back to the player
                // whether or not the trade succeeded, along with the balance after the attempt.
                ShopService.Result r = m.sell ? ShopService.sell(p, m.entryId, m.units)
                        : ShopService.buy(p, m.entryId, m.units);
                Net.result(p, r);
            });
            ctx.setPacketHandled(true);
        }
    }

    /** One-shot sell-everything-sellable. */
    public static final class SellAll {
        public final boolean keepHotbar;

        public SellAll(boolean keepHotbar) {
            this.keepHotbar = keepHotbar;
        }

        public static void encode(SellAll m, FriendlyByteBuf b) {
            b.writeBoolean(m.keepHotbar);
        }

        public static SellAll decode(FriendlyByteBuf b) {
            return new SellAll(b.readBoolean());
        }

        public static void handle(SellAll m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> {
                ServerPlayer p = ctx.getSender();
                // keepHotbar goes straight to ShopService.sellAll, and the reply travels through
                // Net.result like a single trade.
                if (p != null) Net.result(p, ShopService.sellAll(p, m.keepHotbar));
            });
            ctx.setPacketHandled(true);
        }
    }

    /** An op's wish to change the shop schema. {@code entryId}'s meaning depends on {@code op}. */
    public static final class Admin {
        public final ShopService.AdminOp op;
        public final String catId;
        public final String entryId;
        /**
         * Item location as text; an empty string reaches ShopService.admin as null.
         */
        public final String item;
        public final boolean useHeld;
        public final long buy;
        public final long sell;
        public final int count;
        public final String name;

        public Admin(ShopService.AdminOp op, String catId, String entryId, String item, boolean useHeld,
                     long buy, long sell, int count, String name) {
            this.op = op;
            this.catId = catId;
            this.entryId = entryId;
            this.item = item;
            this.useHeld = useHeld;
            this.buy = buy;
            this.sell = sell;
            this.count = count;
            this.name = name;
        }

        public static void encode(Admin m, FriendlyByteBuf b) {
            // The op enum is written first, and decode reads it first with m_130066_ and
            // AdminOp.class.
            b.m_130068_(m.op);
            b.m_130072_(m.catId, 64);
            b.m_130072_(m.entryId, 64);
            b.m_130072_(m.item, 128);
            b.writeBoolean(m.useHeld);
            b.writeLong(m.buy);
            b.writeLong(m.sell);
            b.m_130130_(m.count);
            b.m_130072_(m.name, 64);
        }

        public static Admin decode(FriendlyByteBuf b) {
            return new Admin(b.m_130066_(ShopService.AdminOp.class), b.m_130136_(64), b.m_130136_(64), b.m_130136_(128),
                    b.readBoolean(), b.readLong(), b.readLong(), b.m_130242_(), b.m_130136_(64));
        }

        public static void handle(Admin m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> {
                ServerPlayer p = ctx.getSender();
                if (p == null) return;
                // When m_20310_(2) is false the request ends with an error Result and the shop is
                // left untouched.
                if (!p.m_20310_(2)) {
                    Net.result(p, new ShopService.Result(false, "You need to be an operator to edit the shop.", null));
                    return;
                }
                // Empty text means no item and passes null; any other text becomes a
                // ResourceLocation through m_135820_.
                ResourceLocation rl = m.item.isEmpty() ? null : ResourceLocation.m_135820_(m.item);
                ShopService.Result r = ShopService.admin(p, m.op, m.catId, m.entryId, rl, m.useHeld, m.buy, m.sell,
                        m.count, m.name);
                // The outcome reaches the op before any save or broadcast, and a failed op stops
                // here with the version unchanged.
                Net.result(p, r);
                if (!r.ok()) return;
                // After a successful op the schema is saved, then prev is read before bump so the
                // Delta names both the version it builds on and the one it produces.
                ShopManager.save();
                long prev = ShopManager.version;
                long next = ShopManager.bump();
                Delta d = Delta.forOp(m.op, prev, next, r.entryId());
                // A null from forOp means the change can't be sent as a Delta, so every client is
                // told to invalidate instead.
                if (d != null) Net.broadcast(p.f_8924_, d);
                else Net.invalidateAll(p.f_8924_);
            });
            ctx.setPacketHandled(true);
        }
    }

    /** An op's request to run the auto setup. */
    public static final class Setup {
        public final int mode;

        public Setup(int mode) {
            this.mode = mode;
        }

        public static void encode(Setup m, FriendlyByteBuf b) {
            b.m_130130_(m.mode);
        }

        public static Setup decode(FriendlyByteBuf b) {
            return new Setup(b.m_130242_());
        }

        public static void handle(Setup m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> {
                ServerPlayer p = ctx.getSender();
                if (p == null) return;
                if (!p.m_20310_(2)) {
                    Net.result(p, new ShopService.Result(false, "You need to be an operator to set up the shop.", null));
                    return;
                }
                try {
                    // The wire value is clamped into the index range: with N modes, -3 picks index
                    // 0 and any value of N or more picks N-1, so no value can index out of bounds.
                    AutoSetup.Mode mode = AutoSetup.Mode.values()
                            [Math.max(0, Math.min(m.mode, AutoSetup.Mode.values().length - 1))];
                    AutoSetup.Report r = AutoSetup.run(p.f_8924_, mode, null);
                    // Clients are invalidated rather than sent a Delta, even when the report shows
                    // zero entries.
                    Net.invalidateAll(p.f_8924_);
                    // Zero entries gives "Nothing new to add."; otherwise the counts are spliced
                    // in, so 40 entries in 3 categories reads "Added 40 items in 3 new categories.
                    // Check the prices in Edit mode."
                    Net.result(p, new ShopService.Result(true,
                            r.entries() == 0 ? "Nothing new to add."
                                    : "Added " + r.entries() + " items in " + r.categories()
                                    + " new categories. Check the prices in Edit mode.", null));
                } catch (Throwable t) {
                    Bazaar.LOG.error("Bazaar: auto setup failed", t);
                    Net.result(p, new ShopService.Result(false, "Auto setup failed, see the server log.", null));
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /*
     * ---- server -> client ----
     */

    /** Server asks the client to open the shop. */
    public static final class AskOpen {
        /**
         * Carries no fields: the registered id alone is the message.
         */
        public static void encode(AskOpen m, FriendlyByteBuf b) {}

        public static AskOpen decode(FriendlyByteBuf b) {
            return new AskOpen();
        }

        public static void handle(AskOpen m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            // The nested supplier keeps the ClientShop reference inside a lambda that runs only on
            // the client dist, so a server never has to load that class.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientShop.requestOpen(true)));
            ctx.setPacketHandled(true);
        }
    }

    /** Tells the client its cached shop is stale. */
    public static final class Invalidate {
        public static void encode(Invalidate m, FriendlyByteBuf b) {}

        public static Invalidate decode(FriendlyByteBuf b) {
            return new Invalidate();
        }

        public static void handle(Invalidate m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            // Same client-only dispatch as the other downstream packets, written with a method
            // reference.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientShop::onInvalidate));
            ctx.setPacketHandled(true);
        }
    }

    /** Reply to Open: version + small scalars + the number of {@link Chunk}s that are following. */
    public static final class Head {
        public final long version;
        public final String symbol;
        /**
         * Read from BalanceData when Net.open builds the Head.
         */
        public final long balance;
        /**
         * Result of m_20310_(2) for the player, computed on the server.
         */
        public final boolean admin;
        public final boolean open;
        /**
         * Number of Chunk packets Net.open sends right after this Head; zero when the client's
         * version was current.
         */
        public final int chunks;

        public Head(long version, String symbol, long balance, boolean admin, boolean open, int chunks) {
            this.version = version;
            this.symbol = symbol;
            this.balance = balance;
            this.admin = admin;
            this.open = open;
            this.chunks = chunks;
        }

        public static void encode(Head m, FriendlyByteBuf b) {
            b.writeLong(m.version);
            b.m_130072_(m.symbol, 16);
            b.writeLong(m.balance);
            b.writeBoolean(m.admin);
            b.writeBoolean(m.open);
            b.m_130130_(m.chunks);
        }

        public static Head decode(FriendlyByteBuf b) {
            return new Head(b.readLong(), b.m_130136_(16), b.readLong(), b.readBoolean(), b.readBoolean(),
                    b.m_130242_());
        }

        public static void handle(Head m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientShop.onHead(m)));
            ctx.setPacketHandled(true);
        }
    }

    /**
     * A bounded slice of the schema: either the start of a category ({@code newCat}, carrying the
     * category's meta) or a continuation of it (same id), so a category can arrive over several
     * chunks. Invalid entries are dropped on decode.
     */
    public static final class Chunk {
        public final boolean newCat;
        public final String catId;
        public final String name;
        public final ResourceLocation icon;
        public final List<ShopEntry> entries;

        public Chunk(boolean newCat, String catId, String name, ResourceLocation icon, List<ShopEntry> entries) {
            this.newCat = newCat;
            this.catId = catId;
            this.name = name;
            this.icon = icon;
            this.entries = entries;
        }

        public static void encode(Chunk m, FriendlyByteBuf b) {
            b.writeBoolean(m.newCat);
            b.m_130072_(m.catId, 64);
            b.m_130072_(m.name, 64);
            b.m_130085_(m.icon);
            b.m_130130_(m.entries.size());
            for (ShopEntry e : m.entries) e.write(b);
        }

        public static Chunk decode(FriendlyByteBuf b) {
            boolean newCat = b.readBoolean();
            String id = b.m_130136_(64);
            String name = b.m_130136_(64);
            ResourceLocation icon = b.m_130281_();
            int n = b.m_130242_();
            // n only presizes the list; entries failing valid() are still read in full, keeping
            // the buffer aligned for the next one, but are not kept, so the list can end up
            // shorter than n.
            List<ShopEntry> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                ShopEntry e = ShopEntry.read(b);
                if (e.valid()) list.add(e);
            }
            return new Chunk(newCat, id, name, icon, list);
        }

        public static void handle(Chunk m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientShop.onChunk(m)));
            ctx.setPacketHandled(true);
        }
    }

    /** Kinds of a single structural change, sent with the versions before and after it. */
    public enum DeltaOp { ENTRY_UPSERT, ENTRY_REMOVE, CAT_UPSERT, CAT_REMOVE }

    /**
     * One structural change broadcast after an admin op; op decides which fields carry data, and
     * entry is set only for ENTRY_UPSERT.
     */
    public static final class Delta {
        public final DeltaOp op;
        public final long prev;
        public final long next;
        public final String catId;
        public final String name;
        public final ResourceLocation icon;
        @Nullable
        public final ShopEntry entry;
        public final String entryId;

        Delta(DeltaOp op, long prev, long next, String catId, String name, ResourceLocation icon,
              @Nullable ShopEntry entry, String entryId) {
            this.op = op;
            this.prev = prev;
            this.next = next;
            this.catId = catId;
            this.name = name;
            this.icon = icon;
            this.entry = entry;
            this.entryId = entryId;
        }

        /** Translate an applied structural op into a delta against the post-op schema, or null to force a refetch. */
        @Nullable
        public static Delta forOp(ShopService.AdminOp op, long prev, long next, String ref) {
            // encode always writes icon, so ops without category meta still need a non-null
            // location here.
            ResourceLocation none = new ResourceLocation("minecraft:chest");
            switch (op) {
                case ADD_ENTRY:
                case EDIT_ENTRY: {
                    // The entry is looked up in the post-op schema by ref; if it or its category
                    // can't be found, null comes back and the caller invalidates all clients
                    // instead.
                    ShopEntry e = ShopManager.findEntry(ref);
                    ShopCategory c = e == null ? null : ShopManager.categoryOf(e);
                    if (e == null || c == null) return null;
                    return new Delta(DeltaOp.ENTRY_UPSERT, prev, next, c.id, "", none, e, e.id);
                }
                case REMOVE_ENTRY:
                    // Built from ref alone without a lookup; catId and name stay empty and entry
                    // stays null.
                    return new Delta(DeltaOp.ENTRY_REMOVE, prev, next, "", "", none, null, ref);
                case ADD_CATEGORY:
                case EDIT_CATEGORY: {
                    ShopCategory c = ShopManager.findCategory(ref);
                    if (c == null) return null;
                    // Category upserts carry the current name and icon but no entries.
                    return new Delta(DeltaOp.CAT_UPSERT, prev, next, c.id, c.name, c.icon, null, "");
                }
                case REMOVE_CATEGORY:
                    // ref travels as catId here, unlike ENTRY_REMOVE, which sends it as entryId.
                    return new Delta(DeltaOp.CAT_REMOVE, prev, next, ref, "", none, null, "");
                // Any other AdminOp value yields null, which the Admin handler turns into a full
                // invalidate.
                default:
                    return null;
            }
        }

        public static void encode(Delta m, FriendlyByteBuf b) {
            b.m_130068_(m.op);
            b.writeLong(m.prev);
            b.writeLong(m.next);
            b.m_130072_(m.catId, 64);
            b.m_130072_(m.name, 64);
            b.m_130085_(m.icon);
            // A presence flag precedes the optional entry so decode knows whether to call
            // ShopEntry.read.
            b.writeBoolean(m.entry != null);
            if (m.entry != null) m.entry.write(b);
            b.m_130072_(m.entryId, 64);
        }

        public static Delta decode(FriendlyByteBuf b) {
            DeltaOp op = b.m_130066_(DeltaOp.class);
            long prev = b.readLong();
            long next = b.readLong();
            String catId = b.m_130136_(64);
            String name = b.m_130136_(64);
            ResourceLocation icon = b.m_130281_();
            ShopEntry e = b.readBoolean() ? ShopEntry.read(b) : null;
            return new Delta(op, prev, next, catId, name, icon, e, b.m_130136_(64));
        }

        public static void handle(Delta m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientShop.onDelta(m)));
            ctx.setPacketHandled(true);
        }
    }

    /** Outcome of a trade or an admin op; carries a fresh balance and the affected entry id (empty if none). */
    public static final class Result {
        public final boolean ok;
        public final String message;
        public final long balance;
        public final String entryId;

        public Result(boolean ok, String message, long balance, @Nullable String entryId) {
            this.ok = ok;
            this.message = message;
            this.balance = balance;
            // Null becomes "" so encode always has a string to write and readers never see null.
            this.entryId = entryId == null ? "" : entryId;
        }

        public static void encode(Result m, FriendlyByteBuf b) {
            b.writeBoolean(m.ok);
            b.m_130072_(m.message, 256);
            b.writeLong(m.balance);
            b.m_130072_(m.entryId, 64);
        }

        public static Result decode(FriendlyByteBuf b) {
            // An empty entryId read off the wire stays empty; only a null passed to the
            // constructor is converted.
            return new Result(b.readBoolean(), b.m_130136_(256), b.readLong(), b.m_130136_(64));
        }

        public static void handle(Result m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientShop.onResult(m)));
            ctx.setPacketHandled(true);
        }
    }

    /* Maximum number of entries per chunk. */
    public static final int CHUNK_ITEMS = 500;
}

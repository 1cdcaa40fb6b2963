/*
 * Sets up one Forge SimpleChannel for the shop and wraps sending on it: init registers every
 * packet type with a sequential id and a direction, and the static helpers turn server state into
 * packets for one player or for everyone. open sends a Head carrying the current version, currency
 * symbol, balance and chunk count, then the category Chunks built by chunks, skipping them when
 * the client's version already matches ShopManager.version. result and pushBalance reply with a
 * Result whose balance is read fresh from BalanceData at send time.
 */
package com.cyvito.bazaar.net;

import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.economy.BalanceData;
import com.cyvito.bazaar.logic.ShopService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Central registration and sending helpers for the Bazaar network channel. */
public final class Net {
    private static final String PROTOCOL = "2";

    /**
     * The version supplier and both acceptance predicates all use PROTOCOL, so client and server
     * connect on this channel only when they report the same protocol string.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("bazaar", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    public static void init() {
        // Ids come from call order, so both sides must register the same messages in the same
        // order; inserting one in the middle shifts every later id. Messages given up are accepted
        // only client to server, those given down only server to client.
        int id = 0;
        Optional<NetworkDirection> up = Optional.of(NetworkDirection.PLAY_TO_SERVER);
        Optional<NetworkDirection> down = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
        CHANNEL.registerMessage(id++, Packets.Open.class, Packets.Open::encode, Packets.Open::decode, Packets.Open::handle, up);
        CHANNEL.registerMessage(id++, Packets.Trade.class, Packets.Trade::encode, Packets.Trade::decode, Packets.Trade::handle, up);
        CHANNEL.registerMessage(id++, Packets.SellAll.class, Packets.SellAll::encode, Packets.SellAll::decode, Packets.SellAll::handle, up);
        CHANNEL.registerMessage(id++, Packets.Admin.class, Packets.Admin::encode, Packets.Admin::decode, Packets.Admin::handle, up);
        CHANNEL.registerMessage(id++, Packets.Setup.class, Packets.Setup::encode, Packets.Setup::decode, Packets.Setup::handle, up);
        CHANNEL.registerMessage(id++, Packets.AskOpen.class, Packets.AskOpen::encode, Packets.AskOpen::decode, Packets.AskOpen::handle, down);
        CHANNEL.registerMessage(id++, Packets.Invalidate.class, Packets.Invalidate::encode, Packets.Invalidate::decode, Packets.Invalidate::handle, down);
        CHANNEL.registerMessage(id++, Packets.Head.class, Packets.Head::encode, Packets.Head::decode, Packets.Head::handle, down);
        CHANNEL.registerMessage(id++, Packets.Chunk.class, Packets.Chunk::encode, Packets.Chunk::decode, Packets.Chunk::handle, down);
        CHANNEL.registerMessage(id++, Packets.Delta.class, Packets.Delta::encode, Packets.Delta::decode, Packets.Delta::handle, down);
        CHANNEL.registerMessage(id++, Packets.Result.class, Packets.Result::encode, Packets.Result::decode, Packets.Result::handle, down);
    }

    public static void toPlayer(ServerPlayer p, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg);
    }

    public static void broadcast(MinecraftServer server, Object msg) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }

    /**
     * Send the shop state: a head carrying the version and small scalars, then every category as
     * chunks. No chunks are sent when the client already holds the current version.
     */
    public static void open(ServerPlayer p, long clientVersion, boolean open) {
        // A matching version yields an empty list and the Head reports zero chunks: a client at
        // version 7 when ShopManager.version is 7 gets only the Head, while one at 6 gets every
        // chunk.
        List<Packets.Chunk> chunks = clientVersion == ShopManager.version ? List.of() : chunks(ShopManager.categories());
        // The head is always sent, even when no chunks follow.
        toPlayer(p, new Packets.Head(ShopManager.version, BazaarConfig.SYMBOL.get(), BalanceData.get(p.f_8924_).get(p.m_20148_()),
                p.m_20310_(2), open, chunks.size()));
        // Chunks follow the Head as separate packets, in category order and, within a category, in
        // entry order.
        for (Packets.Chunk c : chunks) toPlayer(p, c);
    }

    /**
     * Split the categories' entries into bounded {@link Packets.Chunk}s (a chunk opens a category
     * with {@code newCat}, continuation chunks reuse the category id) so a large shop never produces
     * one oversized packet.
     */
    public static List<Packets.Chunk> chunks(List<ShopCategory> cats) {
        List<Packets.Chunk> out = new ArrayList<>();
        for (ShopCategory c : cats) {
            List<ShopEntry> all = c.entries;
            int n = all.size();
            int from = 0;
            boolean first = true;
            // The do-while runs at least once, so a category with no entries still yields one
            // newCat chunk with an empty list. Worked case: 1200 entries with CHUNK_ITEMS 500 give
            // slices 0-500, 500-1000 and 1000-1200, and only the first has newCat true.
            do {
                int to = Math.min(n, from + Packets.CHUNK_ITEMS);
                // The subList is copied into a new ArrayList, so the chunk holds its own list
                // rather than a view onto c.entries.
                out.add(new Packets.Chunk(first, c.id, c.name, c.icon, new ArrayList<>(all.subList(from, to))));
                first = false;
                from = to;
            } while (from < n);
        }
        return out;
    }

    /**
     * Used when a change has no Delta form, so every client drops its cached shop.
     */
    public static void invalidateAll(MinecraftServer server) {
        broadcast(server, new Packets.Invalidate());
    }

    /**
     * Pairs the result's ok flag, message and entry id with the player's balance as read after the
     * operation.
     */
    public static void result(ServerPlayer p, ShopService.Result r) {
        toPlayer(p, new Packets.Result(r.ok(), r.message(),
                BalanceData.get(p.f_8924_).get(p.m_20148_()), r.entryId()));
    }

    /**
     * A Result carrying only a balance update: ok true, an empty message and a null entry id,
     * which Result turns into "".
     */
    public static void pushBalance(ServerPlayer p) {
        toPlayer(p, new Packets.Result(true, "", BalanceData.get(p.f_8924_).get(p.m_20148_()), null));
    }

    private Net() {}
}

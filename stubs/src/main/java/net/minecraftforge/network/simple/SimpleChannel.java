// Stand-in for Forge's SimpleChannel: encodes each message with its registered encoder, carries the bytes to the other side in this JVM, decodes and handles it there.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOG = LoggerFactory.getLogger("SimpleChannel");
    /** The client's end of its connection to the server, set when a client joins; null on a dedicated server. */
    @Nullable
    public static Connection clientConnection;

    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        // Tests the channel's own version against both predicates once, at creation, whereas Forge
        // applies them to the version the other side reports when a connection is made.
        if (!clientAccepts.test(version.get()) || !serverAccepts.test(version.get())) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + version.get());
        }
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Message<M> m = new Message<>(id, type, encoder, decoder, handler, direction);
        if (byId.putIfAbsent(id, m) != null) throw new IllegalArgumentException("Message id " + id + " is taken on " + name);
        byType.put(type, m);
    }

    /** To the players the target picks; a player with no client has nothing on the other end. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players().get()) {
            if (p.f_8906_ != null) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, p.f_8906_.clientThread());
        }
    }

    public <M> void sendToServer(M message) {
        Connection c = clientConnection;
        if (c == null) throw new IllegalStateException("Not connected to a server");
        deliver(message, NetworkDirection.PLAY_TO_SERVER, c.player(), c.player().f_8924_::m_6937_);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, @Nullable ServerPlayer sender, Executor mainThread) {
        Message<M> out = (Message<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(out.id());
        out.encoder().accept(message, buf);

        Message<Object> in = (Message<Object>) byId.get(buf.readUnsignedByte() & 0xff);
        if (in.direction().isPresent() && in.direction().get() != direction) {
            LOG.error("Refused {} on {}: it may only travel {}", in.type().getSimpleName(), name, in.direction().get());
            return;
        }
        LOG.debug("{} {} ({} bytes)", direction, in.type().getSimpleName(), buf.writerIndex());
        Object decoded = in.decoder().apply(buf);
        if (buf.readableBytes() > 0) LOG.warn("{} left {} bytes unread", in.type().getSimpleName(), buf.readableBytes());
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender, mainThread);
        // The handler runs at once on the sending thread, while in Forge it runs on the receiving
        // side's network thread, so game work must still go through enqueueWork.
        in.handler().accept(decoded, () -> ctx);
    }
}

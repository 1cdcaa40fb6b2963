// Stand-in for Forge's PacketDistributor: picks the connected players a message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /**
     * Only two of Forge's targets are offered here; Forge also has SERVER, DIMENSION, NEAR and
     * entity-tracking ones.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> List.copyOf(ServerLifecycleHooks.getCurrentServer().players()));

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> arg) {
        return new PacketTarget(() -> players.apply(arg.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> players.apply(null));
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }
}

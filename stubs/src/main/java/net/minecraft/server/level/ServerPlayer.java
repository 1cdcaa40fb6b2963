// Stand-in for the game's ServerPlayer: a player on the server, with its connection to a client (null when none).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection: the client on the other end, null for a player without one */
    @Nullable
    public Connection f_8906_;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile, new Inventory());
        this.f_8924_ = server;
    }

    @Override
    protected int permissionLevel() {
        return f_8924_.m_129944_(m_36316_());
    }

    @Override
    public void m_213846_(Component message) {
        // The message goes to the server's message hook, not to the client as a packet.
        f_8924_.deliver(m_36316_().getName(), message);
    }
}

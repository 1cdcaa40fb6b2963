// Stand-in for the game's LocalPlayer: the client's player; it shares its server player's inventory, which stands in for the game's inventory sync.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ServerPlayer server) {
        super(server.m_36316_(), server.m_150109_());
        this.server = server;
    }

    @Override
    protected int permissionLevel() {
        return server.f_8924_.m_129944_(m_36316_());
    }

    @Override
    public void m_213846_(Component message) {
        server.m_213846_(message);
    }
}

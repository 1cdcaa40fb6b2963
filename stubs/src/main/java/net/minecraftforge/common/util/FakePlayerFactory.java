// Stand-in for Forge's FakePlayerFactory: the server's one fake player, which is on the server but has no client.
package net.minecraftforge.common.util;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FakePlayerFactory {
    private static final Map<ServerLevel, ServerPlayer> PLAYERS = new WeakHashMap<>();

    private FakePlayerFactory() {
    }

    public static ServerPlayer getMinecraft(ServerLevel level) {
        return PLAYERS.computeIfAbsent(level, l -> l.m_7654_().join("[Minecraft]", false));
    }
}

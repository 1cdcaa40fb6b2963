// Stand-in for the game's Connection: links a server player to its client in the same JVM; work for the client runs on the client's main loop.
package net.minecraft.network;

import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public record Connection(ServerPlayer player, Executor clientThread) {
}

// Stand-in for the game's ServerLevel: the overworld, which holds the world's saved data.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage storage;

    public ServerLevel(MinecraftServer server, DimensionDataStorage storage) {
        this.server = server;
        this.storage = storage;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return storage;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }
}

// Stand-in for the game's Entity: a UUID, a permission level, and messages sent to it.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSource;

public abstract class Entity implements CommandSource {
    /** getUUID */
    public abstract UUID m_20148_();

    protected abstract int permissionLevel();

    /** hasPermissions */
    public boolean m_20310_(int level) {
        return permissionLevel() >= level;
    }
}

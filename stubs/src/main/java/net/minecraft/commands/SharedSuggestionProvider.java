// Stand-in for the game's SharedSuggestionProvider: the permission check of a command source.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
    /** hasPermission */
    boolean m_6761_(int level);
}

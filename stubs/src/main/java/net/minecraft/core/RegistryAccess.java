// Stand-in for the game's RegistryAccess: the server's registries (the stand-in's live in static registries).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    interface Frozen extends RegistryAccess {
    }

    Frozen EMPTY = new Frozen() {
    };
}

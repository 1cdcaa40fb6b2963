// Stand-in for the game's Options: the client's settings (the stand-in keeps none beyond the key mappings).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** The key mappings the controls screen lists: the mods add theirs in RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}

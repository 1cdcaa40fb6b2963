// Stand-in for the game's CreativeModeTabs: builds every tab's contents.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
    private static FeatureFlagSet builtFor;

    private CreativeModeTabs() {
    }

    /** tryRebuildTabContents: rebuilds when the features changed or asked to; says whether it did */
    public static boolean m_269226_(FeatureFlagSet features, boolean hasPermissions, HolderLookup.Provider registries) {
        // Ignores hasPermissions and registries, which the game also compares before rebuilding.
        if (features.equals(builtFor)) return false;
        builtFor = features;
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) tab.m_269498_();
        return true;
    }
}

// Stand-in for the game's WorldData: the world's settings the mod reads.
package net.minecraft.world.level.storage;

import java.util.Set;

import net.minecraft.world.flag.FeatureFlagSet;

public class WorldData {
    /**
     * Always vanilla only in this stub; the game reports the world's own enabled features.
     */
    private final FeatureFlagSet features = new FeatureFlagSet(Set.of("minecraft:vanilla"));

    /** enabledFeatures */
    public FeatureFlagSet m_247623_() {
        return features;
    }
}

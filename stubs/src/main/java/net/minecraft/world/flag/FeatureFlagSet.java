// Stand-in for the game's FeatureFlagSet: the world's enabled features (the stand-in world has only vanilla's).
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
}

// Stand-in for the game's Registry: ids to values, in registration order.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    /** getKey */
    @Nullable
    ResourceLocation m_7981_(T value);

    /** get */
    @Nullable
    T m_7745_(@Nullable ResourceLocation id);
}

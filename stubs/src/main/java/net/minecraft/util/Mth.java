// Stand-in for the game's Mth: the clamps the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }
}
